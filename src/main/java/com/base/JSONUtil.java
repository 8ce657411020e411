/*
 * Reports whether a string parses as a JSON array or object by building one with org.json and
 * discarding it. Null input and any JSONException give false, and the result is a boxed Boolean.
 */
package com.base;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONUtil {
	/**
	 * 检查字符串内容是否可以转换为合法的JSONArray
	 * @param content
	 * @return
	 */
	public static Boolean isValidJSONArray(String content) {
		if(content == null)return false;
		try {
			new JSONArray(content);
		} catch (JSONException e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 检查字符串内容是否可以转换为合法的JSONObject
	 * @param content
	 * @return
	 */
	public static Boolean isValidJSONObject(String content) {
		if(content == null)return false;
		try {
			new JSONObject(content);
		} catch (JSONException e) {
			return false;
		}
		
		return true;
	}
}
