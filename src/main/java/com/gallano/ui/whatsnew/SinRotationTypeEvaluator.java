/*
 * Adds one full sine cycle of amplitude R to orgion: orgion+R at fraction 0.25, orgion-R at 0.75,
 * and orgion at 0, 0.5 and 1.
 */
package com.gallano.ui.whatsnew;

import com.nineoldandroids.animation.TypeEvaluator;

public class SinRotationTypeEvaluator implements TypeEvaluator<Float>{
	float orgion;
	float R;
	public SinRotationTypeEvaluator(float orgion,float R) {
		this.R = R;
		this.orgion = orgion;
	}
	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		return orgion + (float) (Math.sin(2 * Math.PI * fraction) * R) ;
	}
}
