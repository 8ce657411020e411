/*
 * Returns GlobalConfig's playing flag, then sets it from args[0] as a boolean when an argument is
 * given.
 */
package com.app.anenativeapp;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.base.GlobalConfig;

public class ANF_IsPlaying implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try {
			// Read before write, so the result is the value from before this call.
			result = FREObject.newObject(GlobalConfig.instance().isPlaying());
		} catch (Exception e1) {
		}
		
		try{
			if(args.length > 0){
				GlobalConfig.instance().setPlaying(args[0].getAsBool());
			}
		}catch (Exception e) {
		}
		return result;
	}
	
}
