/*
 * Produces a damped sine wobble around endScale. Because the offset shrinks linearly to zero,
 * fractions 0 and 1 both give exactly endScale.
 */
package com.gallano.ui.whatsnew;

import com.nineoldandroids.animation.TypeEvaluator;

public class SinScaleTypeEvaluator implements TypeEvaluator<Float>{

	private float maxScaleOffset;
	private float endScale;
	private int times;

	public SinScaleTypeEvaluator(int times,float endScale,float maxScaleOffset) {
		this.times = times;
		this.endScale = endScale;
		this.maxScaleOffset = maxScaleOffset;
	}

	@Override
	public Float evaluate(float fraction, Float startValue, Float endValue) {
		// times counts quarter periods of the sine. With times 4, the sine completes one full
		// cycle over the animation.
		return (float) (endScale + maxScaleOffset * (1.0 - fraction ) * Math.sin(fraction * (0.5 * times * Math.PI)));
	}

}
