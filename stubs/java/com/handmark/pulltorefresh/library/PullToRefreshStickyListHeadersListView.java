/*
 * Stand-in for the app's pull-to-refresh variant over the sticky-headers list (see
 * PullToRefreshBase): a StickyListHeadersListView with the pull header as its first header row.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

public class PullToRefreshStickyListHeadersListView extends PullToRefreshBase<StickyListHeadersListView> {

	public PullToRefreshStickyListHeadersListView(Context context) {
		super(context);
	}

	public PullToRefreshStickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected StickyListHeadersListView createRefreshableView(Context context, AttributeSet attrs) {
		StickyListHeadersListView list = new StickyListHeadersListView(context, attrs);
		list.setId(android.R.id.list);
		return list;
	}
}
