package com.gallano.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that counts up to a value, shown as "+12.34".
 */
public class AutoIncreaseTextView extends TextView {

	private static final long DURATION = 1000;

	public AutoIncreaseTextView(Context context) {
		super(context);
	}

	public AutoIncreaseTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setValue(float value) {
		ValueAnimator animator = ValueAnimator.ofFloat(0f, value);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setText(String.format("+%.2f", (Float) animation.getAnimatedValue()));
			}
		});
		setText(String.format("+%.2f", 0f));
		animator.start();
	}
}
