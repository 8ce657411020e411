package com.gallano.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView for use inside a list: expanded, it takes the height of all its rows instead of
 * scrolling; setAutoFit gives it one column per item, three at most.
 */
public class AutoFitGridView extends GridView {

	private static final int MAX_COLUMNS = 3;
	private boolean expanded = false;

	public AutoFitGridView(Context context) {
		super(context);
	}

	public AutoFitGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setExpanded(boolean expanded) {
		this.expanded = expanded;
	}

	/** Call after setAdapter. */
	public void setAutoFit() {
		int count = getAdapter() == null ? 0 : getAdapter().getCount();
		setNumColumns(Math.max(1, Math.min(count, MAX_COLUMNS)));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (expanded) {
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
