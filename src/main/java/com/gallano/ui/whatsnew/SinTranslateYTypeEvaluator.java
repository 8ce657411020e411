/*
 * Returns orgion + R(1 - cos 2πf). It starts and ends at orgion and peaks at orgion + 2R when the
 * fraction is 0.5.
 */
package com.gallano.ui.whatsnew;

import com.nineoldandroids.animation.TypeEvaluator;

public class SinTranslateYTypeEvaluator implements TypeEvaluator<Float>{
	float orgion;
	float R;
	public SinTranslateYTypeEvaluator(float orgion,float R) {
		this.R = R;
		this.orgion = orgion;
	}
	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		return R + orgion + (float) (Math.sin(2 * Math.PI * fraction - 0.5 * Math.PI) * R) ;
	}
}
