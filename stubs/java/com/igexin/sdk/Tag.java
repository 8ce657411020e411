/*
 * Stand-in for the Getui push SDK's tag (see PushManager): a name.
 */
package com.igexin.sdk;

public class Tag {
	private String name;

	public void setName(String name) {
		this.name = name;
	}
}
