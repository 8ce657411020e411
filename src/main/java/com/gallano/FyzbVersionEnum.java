/*
 * Maps each device kind to the platform string returned by getPlatform; e.g. PAD gives
 * android_pad.
 */
package com.gallano;

public enum FyzbVersionEnum {

	PHONE("android"),

	PAD("android_pad"),

	TV("android_tv");

	private String platform;

	private FyzbVersionEnum(String platform) {
		this.platform = platform;
	}

	public String getPlatform() {
		return platform;
	}
}
