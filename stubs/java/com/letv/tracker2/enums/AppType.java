/*
 * Stand-in for the Letv tracker SDK (Agnes), an analytics service that is not rebuilt here:
 * the app types it knows by name.
 */
package com.letv.tracker2.enums;

public enum AppType {
	Unknown;

	public static boolean isExsited(String name) {
		for (AppType t : values()) {
			if (t.name().equals(name)) {
				return true;
			}
		}
		return false;
	}
}
