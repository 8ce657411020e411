/*
 * Stand-in for the app's pull-to-refresh sticky-header list, which sat in the Android-PullToRefresh
 * package (see PullToRefreshBase): a pull-to-refresh StickyListHeadersListView.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

public class PullToRefreshStickyListHeadersListView extends PullToRefreshAdapterViewBase<StickyListHeadersListView> {

	public PullToRefreshStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context) {
		return new StickyListHeadersListView(context);
	}
}
