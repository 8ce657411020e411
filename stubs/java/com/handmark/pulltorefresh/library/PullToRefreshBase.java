/*
 * Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh, served only as an apklib
 * with its own resources). A thin working widget on the framework's views: the refreshable list
 * sits in a frame (with the empty view, if one is set) and carries one header row, the pull
 * header, above its items as the library's list does; dragging down from the top of the list
 * past a threshold, or setRefreshing(), fires the refresh listener, and onRefreshComplete() ends
 * it. Reaching the list's last item fires the last-item listener.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T mRefreshableView;
	private final FrameLayout mFrame;
	private final TextView mHeader;
	private final int mPullDistance;
	private OnRefreshListener<T> mRefreshListener;
	private OnLastItemVisibleListener mLastItemListener;
	private boolean mRefreshing, mLastItemVisible;
	private float mDownY;
	private CharSequence mLastUpdated = "";

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mPullDistance = ViewConfiguration.get(context).getScaledTouchSlop() * 6;
		mRefreshableView = createRefreshableView(context, attrs);
		mFrame = new FrameLayout(context);
		mFrame.addView(mRefreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mHeader = new TextView(context);
		mHeader.setVisibility(View.GONE);
		if (mRefreshableView instanceof ListView) {
			FrameLayout holder = new FrameLayout(context);
			holder.addView(mHeader);
			((ListView) mRefreshableView).addHeaderView(holder, null, false);
			((ListView) mRefreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int state) {
					if (state == SCROLL_STATE_IDLE && mLastItemVisible && mLastItemListener != null)
						mLastItemListener.onLastItemVisible();
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					mLastItemVisible = total > 0 && first + visible >= total - 1;
				}
			});
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mRefreshListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		mLastItemListener = listener;
	}

	/** The library's arrow indicator; this stand-in has none. */
	public void setShowIndicator(boolean show) {
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				mLastUpdated = label == null ? "" : label;
			}
		};
	}

	/** Shows view in place of the list while the list's adapter is empty. */
	public void setEmptyView(View view) {
		if (view.getParent() == null)
			mFrame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (mRefreshableView instanceof AbsListView)
			((AbsListView) mRefreshableView).setEmptyView(view);
	}

	public final boolean isRefreshing() {
		return mRefreshing;
	}

	public final void setRefreshing() {
		setRefreshing(true);
	}

	/** Starts a refresh as a pull does: the refresh listener is called. */
	public final void setRefreshing(boolean doScroll) {
		if (mRefreshing)
			return;
		mRefreshing = true;
		showHeader("正在刷新...");
		if (mRefreshListener != null)
			mRefreshListener.onRefresh(this);
	}

	public final void onRefreshComplete() {
		mRefreshing = false;
		mHeader.setVisibility(View.GONE);
	}

	private void showHeader(String text) {
		mHeader.setText(mLastUpdated.length() == 0 ? text : text + "\n" + mLastUpdated);
		mHeader.setVisibility(View.VISIBLE);
	}

	/** The list is scrolled to its top (or shows its empty view). */
	private boolean isReadyForPull() {
		if (!(mRefreshableView instanceof AbsListView) || mRefreshableView.getVisibility() != View.VISIBLE)
			return true;
		AbsListView list = (AbsListView) mRefreshableView;
		View first = list.getChildAt(0);
		return list.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= list.getPaddingTop());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			mDownY = ev.getY();
		return ev.getAction() == MotionEvent.ACTION_MOVE && !mRefreshing && isReadyForPull()
				&& ev.getY() - mDownY > ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float pulled = ev.getY() - mDownY;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing)
				showHeader(pulled > mPullDistance ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
			if (mRefreshing)
				return true;
			if (pulled > mPullDistance)
				setRefreshing(true);
			else
				mHeader.setVisibility(View.GONE);
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (!mRefreshing)
				mHeader.setVisibility(View.GONE);
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
