/*
 * Stand-in for the PhotoView library (a zoomable ImageView): pinching scales the picture between
 * 1x and 3x while zooming is on.
 */
package uk.co.senab.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class PhotoView extends ImageView {
	private boolean mZoomable = true;
	private float mScale = 1f;
	private final ScaleGestureDetector mDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				mScale = Math.max(1f, Math.min(3f, mScale * detector.getScaleFactor()));
				setScaleX(mScale);
				setScaleY(mScale);
				return true;
			}
		});
	}

	public void setZoomable(boolean zoomable) {
		mZoomable = zoomable;
		if (!zoomable) {
			mScale = 1f;
			setScaleX(1f);
			setScaleY(1f);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mZoomable)
			return super.onTouchEvent(event);
		mDetector.onTouchEvent(event);
		return true;
	}
}
