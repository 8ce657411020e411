/*
 * Shifts the music stream volume by the step in args[0], keeping it within the device's range, and
 * always returns null.
 */
package com.app.anenativeapp;

import android.content.Context;
import android.media.AudioManager;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

public class ANF_Adjust_Sound implements FREFunction {
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {
		FREObject result = null;
		try{
			AudioManager mAudioManager = (AudioManager) context.getActivity().getSystemService(Context.AUDIO_SERVICE);
			int maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int deltaVolume = 0;
			if(args.length > 0 ){
				deltaVolume = args[0].getAsInt();
			}
			int curVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			// Clamped to 0..max, e.g. current 14, step +3 and max 15 give 15, while current 2 with
			// step -5 gives 0.
			curVolume = Math.min(Math.max(curVolume + deltaVolume, 0), maxVolume);
			// FLAG_PLAY_SOUND plays the system feedback tone at the new level.
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, curVolume, AudioManager.FLAG_PLAY_SOUND);
		}catch (Exception e) {
		}
		return result;
	}

}
