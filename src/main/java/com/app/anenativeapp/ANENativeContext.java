package com.app.anenativeapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * The extension's context: maps the names ActionScript calls to the native functions. Each name
 * is its function's class name.
 */
public class ANENativeContext extends FREContext {

	@Override
	public Map<String, FREFunction> getFunctions() {
		Map<String, FREFunction> map = new HashMap<String, FREFunction>();
		map.put("ANENativeFunction1", new ANENativeFunction1());
		map.put("ANF_Adjust_Brightness", new ANF_Adjust_Brightness());
		map.put("ANF_Adjust_Sound", new ANF_Adjust_Sound());
		map.put("ANF_IgnoreActivate", new ANF_IgnoreActivate());
		map.put("ANF_IsPlaying", new ANF_IsPlaying());
		return map;
	}

	@Override
	public void dispose() {
	}
}
