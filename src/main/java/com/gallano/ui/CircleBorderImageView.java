package com.gallano.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: draws its image cut to the largest centred circle, ringed by a white border of
 * SetBorderSize pixels.
 */
public class CircleBorderImageView extends ImageView {

	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();
	private int borderSize = 0;

	public CircleBorderImageView(Context context) {
		super(context);
	}

	public CircleBorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetBorderSize(int size) {
		borderSize = size;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f;
		float radius = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, radius, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderSize > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setColor(Color.WHITE);
			borderPaint.setStrokeWidth(borderSize);
			canvas.drawCircle(cx, cy, radius - borderSize / 2f, borderPaint);
		}
	}
}
