/*
 * Stand-in for the Letv tracker SDK (Agnes), an analytics service that is not rebuilt here:
 * holds the start id that the reports carry.
 */
package com.letv.tracker.msg;

public class RequestBuilder {
	private static String startId = "";

	public static String getStartId() {
		return startId;
	}

	public static void setStartId(String id) {
		startId = id;
	}
}
