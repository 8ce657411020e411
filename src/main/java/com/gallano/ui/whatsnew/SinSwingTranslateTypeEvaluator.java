/*
 * Swings a value around orgion by one full sine cycle of amplitude R: orgion+R at fraction 0.25,
 * orgion-R at 0.75, and back to orgion at 1.
 */
package com.gallano.ui.whatsnew;

import com.nineoldandroids.animation.TypeEvaluator;

public class SinSwingTranslateTypeEvaluator implements TypeEvaluator<Float>{
	float orgion;
	float R;
	public SinSwingTranslateTypeEvaluator(float orgion,float R) {
		this.R = R;
		this.orgion = orgion;
	}
	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		return orgion + (float) (Math.sin(2 * Math.PI * fraction) * R) ;
	}
}
