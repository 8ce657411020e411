package com.gallano.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: the picture is cut to a circle, with a white ring of the given border size (px)
 * around it.
 */
public class CircleBorderImageView extends ImageView {
	private int borderSize;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path clip = new Path();

	public CircleBorderImageView(Context context) {
		this(context, null);
	}

	public CircleBorderImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(Color.WHITE);
	}

	public void SetBorderSize(int size) {
		borderSize = size;
		borderPaint.setStrokeWidth(size);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
		clip.reset();
		clip.addCircle(cx, cy, r, Path.Direction.CW);
		canvas.save();
		canvas.clipPath(clip);
		super.onDraw(canvas);
		canvas.restore();
		if (borderSize > 0) {
			canvas.drawCircle(cx, cy, r - borderSize / 2f, borderPaint);
		}
	}
}
