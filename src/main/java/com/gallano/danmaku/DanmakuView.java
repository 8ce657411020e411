package com.gallano.danmaku;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The layer over the video that the flying comments are drawn on: each frame moves the manager's
 * showing comments by the time passed and draws them through DrawTask.
 */
public class DanmakuView extends View {
	private final DanmakuClocker mClocker = new DanmakuClocker();
	private final DrawTask mDrawTask;
	private DanmakuManager mManager;

	public DanmakuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDrawTask = new DrawTask(mClocker, 0, 0);
	}

	/** The displayer the manager measures the comments with, the one that draws them. */
	public DanmakuDisplayer getDisplayer() {
		return mDrawTask.mDisplayer;
	}

	/** Null stops the drawing (after EndShow the manager has no lists). */
	public void setManager(DanmakuManager manager) {
		mManager = manager;
		if (manager != null && getWidth() > 0) {
			manager.setSize(getWidth(), getHeight());
		}
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mManager != null) {
			mManager.setSize(w, h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mManager == null) {
			return;
		}
		mManager.goShowingDanmaku(mClocker.update());
		mDrawTask.draw(canvas, mManager.getShowingDanmaku());
		invalidate();
	}
}
