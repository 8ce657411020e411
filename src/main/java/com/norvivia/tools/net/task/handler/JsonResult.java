/*
 * Shared helpers that turn a JSONObject into a handler's reply string, and wrap a numeric code in
 * a JSONObject when there is no usable reply.
 */
package com.norvivia.tools.net.task.handler;

import org.json.JSONObject;

public abstract class JsonResult implements JsonResponse {

	protected ResultDispatcher dispatcher;
	protected com.norvivia.tools.sdk.main.api.task.model.TaskModel resultCode;

	/**
	 * A null input or a failing toString falls back to the code-3 error string.
	 */
	static String toJsonString(JSONObject j) {

		if (j != null) {
			try {
				return j.toString();
			} catch (Throwable e) {
			}
		}

		return buildErrorString(3);
	}

	public static JSONObject buildErrorJson(int c) {
		JSONObject j = null;
		try {
			j = new JSONObject();
			j.put("", c);
		} catch (Throwable e) {
			j = null;
		}
		return j;
	}

	/**
	 * Returns an empty string if the error object could not be built.
	 */
	public static String buildErrorString(int c) {

		String ret = "";

		try {
			JSONObject j = buildErrorJson(c);
			if (j != null) {
				ret = j.toString();
			}
		} catch (Throwable e) {
		}

		return ret;
	}
	
	@Override
	public void setResultCode(com.norvivia.tools.sdk.main.api.task.model.TaskModel resultCode) {
		this.resultCode = resultCode;
	}
	
	@Override
	public void setDispatcher(ResultDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}
}
