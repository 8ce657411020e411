/*
 * Returns the current ignore-activate flag from GlobalConfig, then replaces it with args[0] as a
 * boolean when an argument is given.
 */
package com.app.anenativeapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.base.GlobalConfig;

public class ANF_IgnoreActivate implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			// The flag is read before it is written, so the caller gets the value it had before
			// this call.
			result = FREObject.newObject(GlobalConfig.instance().ignoreActivate());
		} catch (Exception e1) {
		}
		
		try{
			if(args.length > 0){
				GlobalConfig.instance().setIgnoreActivate(args[0].getAsBool());
			}
		}catch (Exception e) {
		}
		return result;
	}
	
}
