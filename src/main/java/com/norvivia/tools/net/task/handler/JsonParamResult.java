/*
 * Base for handlers that parse the string parameter, take a nested JSONObject out of it with
 * JsonUtils.optObject, and pass that object to the subclass's buildJson.
 */
package com.norvivia.tools.net.task.handler;

import com.norvivia.tools.sdk.base.json.JsonUtils;

import org.json.JSONObject;

/**
 * 需要接收传递的参数，根据参数构建一个JSONObject
 * 
 *
 */
public abstract class JsonParamResult extends JsonResult {

	@Override
	public String handle(ShareOperations handler,
			TaskExecutor executor, String param) {
		String result = "";
		try {
			// A null parameter, a null parse result or a missing nested object each return error
			// code 2 before buildJson runs; exceptions give code 3.
			if (param == null) {
				return buildErrorString(2);
			}
			JSONObject json = JsonUtils.parse(param);
			if (json == null) {
				return buildErrorString(2);
			}
			json = JsonUtils.optObject(json, "", (JSONObject) null);
			if (json == null) {
				return buildErrorString(2);
			}
			result = toJsonString(buildJson(handler, executor, json));
		} catch (Throwable e) {
			result = buildErrorString(3);
		}
		return result;
	}

	protected abstract JSONObject buildJson(ShareOperations handler,
			TaskExecutor executor, JSONObject param);

}
