/*
 * Changes the activity window's brightness by a step given in percent by args[0], keeping it
 * within a visible range, and always returns null.
 */
package com.app.anenativeapp;

import android.provider.Settings;
import android.view.WindowManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ANF_Adjust_Brightness implements FREFunction {

	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		// The step is a hundredth per unit, e.g. an argument of 20 gives 0.2 and -10 gives -0.1.
		float percent = 0.01f;
		try{
			if(args.length > 0){
				percent *= args[0].getAsInt();
			}
			WindowManager.LayoutParams params = context.getActivity().getWindow().getAttributes();
			float current = params.screenBrightness;
			// A negative value means the window follows the system setting, so the system level (0
			// to 255) is scaled to 0 to 1 to get a real starting point.
			if(current < 0){
				current = Settings.System.getInt(context.getActivity().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
			}
			// Clamped to [0.01, 1.0], e.g. 0.95 + 0.2 gives 1.0 and 0.05 - 0.1 gives 0.01.
			params.screenBrightness = Math.min(Math.max(current + percent, 0.01f), 1.0f);
			context.getActivity().getWindow().setAttributes(params);
		}catch (Exception e) {
		}
		return result;
	}
	
}
