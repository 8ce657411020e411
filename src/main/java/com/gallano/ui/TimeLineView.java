/*
 * Draws a strip of equally wide day cells, with a 3 dp indicator bar along the bottom that slides
 * under the selected day. initDays inflates one cell for each entry. The first cell is labelled
 * "today", and each other cell gets a weekday name from its value modulo 7, where 0 is Sunday.
 * setPostion moves the selection to a cell index plus a fraction toward the next cell: it shrinks
 * the old cell's background and grows the new one's, then slides the indicator. A tap selects its
 * cell and tells the OnDaySelectedListener. onMeasure sizes the indicator to one cell width, so
 * its position is right only after a layout.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallano.util.UIUtils;

public class TimeLineView extends FrameLayout {
	/**
	 * Length of both scale animations, in milliseconds.
	 */
	private final int SCALE_TIME = 200;

	int mDays = 0;
	/**
	 * Index of the selected cell; initDays sets it to -1, so the first setPostion call counts as a
	 * change.
	 */
	private int currentDay;
	private float currentOffset;
	private int mWidth;
	FrameLayout fl_index;
	ImageView iv_index;
	private int mIndexWidth;
	LinearLayout ll_time;
	private FrameLayout lastSelectView;
	private static final String[] chineseWeek = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

	private OnDaySelectedListener mOnDaySelectedListener;

	public TimeLineView(Context context) {
		super(context);
		init();
	}

	public TimeLineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TimeLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mWidth = getMeasuredWidth();
		if (mDays != 0) {
			// The indicator is one cell wide. At 700 px and 7 days, that is 100 px; padding then
			// centres the 24 sp image in that width.
			mIndexWidth = mWidth / mDays;
			iv_index.getLayoutParams().width = mIndexWidth;
			int padding = (mIndexWidth - UIUtils.getPixels(TypedValue.COMPLEX_UNIT_SP, 24)) / 2;
			iv_index.setPadding(padding, 0, padding, 0);
		}
	}

	private void init() {
		ll_time = new LinearLayout(getContext());
		ll_time.setOrientation(LinearLayout.HORIZONTAL);
		ll_time.setBackgroundColor(0xffdadada);
		// -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
		addView(ll_time, new LayoutParams(-1, -1));

		fl_index = new FrameLayout(getContext());
		
		fl_index.setBackgroundColor(0);
		addView(fl_index, new LayoutParams(-1, UIUtils.getPixels(TypedValue.COMPLEX_UNIT_DIP, 3), Gravity.BOTTOM));

		iv_index = new ImageView(getContext());
		fl_index.addView(iv_index, new LayoutParams(-2, -1));
		iv_index.setImageResource(R.drawable.timelineitem_index);
		int padding = UIUtils.getPixels(TypedValue.COMPLEX_UNIT_DIP, 9);
		iv_index.setPadding(padding, 0, padding, 0);
	}

	public void initDays(int[] days) {
		// A null or empty array leaves the current cells unchanged.
		if (days != null && days.length > 0) {
			mDays = days.length;
			ll_time.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(getContext());
			for (int i = 0; i < mDays; i++) {
				FrameLayout fl_main = (FrameLayout) inflater.inflate(R.layout.timelineview_item, null);
				ViewHolder holder = new ViewHolder(i, fl_main);
				fl_main.setTag(holder);
				fl_main.setOnClickListener(timeClickListener);
				if (i == 0) {
					holder.tv_day.setText("今日");
				} else {
					holder.tv_day.setText(chineseWeek[days[i] % 7]);
				}
				ll_time.addView(fl_main, i, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			}
			// After a new initDays, setPostion(0, 0) is a change, even if day 0 with offset 0 was
			// already set.
			currentDay = -1;
			lastSelectView = (FrameLayout) ll_time.getChildAt(0);
			// Asks for a new measure, so onMeasure sizes the indicator for the new number of days.
			requestLayout();
			setPostion(0, 0);
		}
	}

	public void setPostion(int index, float offset) {
		// A call with the same cell and nearly the same offset does nothing.
		if (mDays == 0||(currentDay == index&&(Math.abs(offset-currentOffset)<0.0001))) {
			return;
		}
		offset = offset > 0 ? offset : 0;
		int indexBefore = currentDay;
		if (offset < 0) {
			currentOffset = 0;
		} else if (offset > 1) {
			currentOffset = 1;
		} else {
			currentOffset = offset;
		}
		if (index < 0) {
			currentDay = 0;
		} else if (index > mDays - 1) {
			currentDay = mDays - 1;
			currentOffset = 0;
		} else {
			currentDay = index;
		}
		currentOffset = offset;
		// The selected state and the animations swap only when the cell changes; an offset change
		// alone only moves the indicator.
		if (indexBefore != currentDay) {
			lastSelectView.setSelected(false);
			zoomOut(((ViewHolder) lastSelectView.getTag()).v_background);
			lastSelectView = (FrameLayout) ll_time.getChildAt(currentDay);
			lastSelectView.setSelected(true);
			zoomIn(((ViewHolder) lastSelectView.getTag()).v_background);
		}

		updatePos();
	}

	@Override
	protected void onAttachedToWindow() {
		// Only the selected cell's background is left visible when the view is attached.
		super.onAttachedToWindow();
		int count = ll_time.getChildCount();
		for (int i = 0; i < count; i++) {
			if (currentDay != i) {
				((ViewHolder) ll_time.getChildAt(i).getTag()).v_background.setVisibility(View.INVISIBLE);
			} else {
				((ViewHolder) ll_time.getChildAt(i).getTag()).v_background.setVisibility(View.VISIBLE);
			}
		}
	}

	private void updatePos() {
		int offset = 0;
		// Indicator x is the cell's left edge plus that fraction of a cell: a cell at 200 px with
		// width 100 and offset 0.5 gives 250. scrollTo(-250) then shifts the bar 250 px to the
		// right.
		offset = (int) (offset + ll_time.getChildAt(currentDay).getLeft() + mIndexWidth * currentOffset);
		fl_index.scrollTo(-offset, 0);
	}

	/**
	 * Each cell's ViewHolder tag gives its index; the selection is set before the listener is
	 * told.
	 */
	private final OnClickListener timeClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int index = ((ViewHolder) v.getTag()).index;
			setPostion(index, 0);
			if (mOnDaySelectedListener != null) {
				mOnDaySelectedListener.onSelected(index);
			}
		}
	};

	public void setOnDaySelected(OnDaySelectedListener onDaySelectedListener) {
		mOnDaySelectedListener = onDaySelectedListener;
	}

	public interface OnDaySelectedListener {
		public void onSelected(int index);
	}

	/**
	 * Cached views of one cell and its index, stored as the cell's tag.
	 */
	class ViewHolder {
		TextView tv_day;
		View v_background;
		int index;

		ViewHolder(int _index, View view) {
			index = _index;
			tv_day = (TextView) view.findViewById(R.id.tv_day);
			v_background = view.findViewById(R.id.v_background);
		}
	}

	private void zoomOut(final View view) {
		view.setVisibility(View.VISIBLE);
		// Starts the shrink from the scale the grow animation has reached: 100 ms into a 200 ms
		// grow gives 0.5, and the value is capped at 1.
		final Animation animation = view.getAnimation();
		float currentScale = 1;
		if (animation != null) {
			long starttime = animation.getStartTime();
			if (starttime != Animation.START_ON_FIRST_FRAME) {
				currentScale = (SystemClock.uptimeMillis() - starttime) / (float) SCALE_TIME;
			} else {
				currentScale = 1;
			}
			if(currentScale > 1){
				currentScale = 1;
			}
		}
		ScaleAnimation scaleAnimation = new ScaleAnimation(currentScale, 0, currentScale, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(SCALE_TIME);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Hidden at the end, so the shrunken background doesn't stay drawn.
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(scaleAnimation);
	}

	private void zoomIn(final View view) {
		// Any running animation is cleared, so the grow always starts from 0.
		view.clearAnimation();
		view.setVisibility(View.VISIBLE);
		// The animation is started on lastSelectView's background, which setPostion has just set
		// to the cell being selected.
		ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		scaleAnimation.setDuration(SCALE_TIME);
		scaleAnimation.setFillAfter(true);
		scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		((ViewHolder) lastSelectView.getTag()).v_background.startAnimation(scaleAnimation);
	}
}
