/*
 * Stand-in for the Letv tracker SDK (Agnes), an analytics service that is not rebuilt here:
 * the version of a reported app.
 */
package com.letv.tracker.msg.bean;

public class Version {
	private String version;

	public void setVersion(String version) {
		this.version = version;
	}
}
