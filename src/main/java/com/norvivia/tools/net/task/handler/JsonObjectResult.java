/*
 * Base for handlers that ignore the passed parameter and return the JSONObject a subclass builds,
 * as a string.
 */
package com.norvivia.tools.net.task.handler;

import org.json.JSONObject;

/**
 * 不需要参数，只需返回一个JSONObject
 * 
 */
public abstract class JsonObjectResult extends JsonResult {

	@Override
	public String handle(ShareOperations handler,
			TaskExecutor executor, String param) {
		String result = "";
		try {
			result = toJsonString(buildJson(handler, executor));
		} catch (Throwable e) {
			// Any failure while building yields error code 3; a null JSONObject from buildJson
			// also does, through toJsonString.
			result = buildErrorString(3);
		}
		return result;
	}

	protected abstract JSONObject buildJson(ShareOperations handler,
			TaskExecutor executor);

}
