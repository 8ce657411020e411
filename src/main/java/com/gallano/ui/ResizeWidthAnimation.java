package com.gallano.ui;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout width from its width at the start to the target width.
 */
public class ResizeWidthAnimation extends Animation {

	private final View view;
	private final int targetWidth;
	private int startWidth;

	public ResizeWidthAnimation(View view, int targetWidth) {
		this.view = view;
		this.targetWidth = targetWidth;
		this.startWidth = view.getWidth();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		view.getLayoutParams().width = (int) (startWidth + (targetWidth - startWidth) * interpolatedTime);
		view.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
