/*
 * Stand-in for Android-PullToRefresh (com.handmark.pulltorefresh.library), which Maven Central
 * serves only as an apklib: a layout holding the refreshable view. Pulling down while that view
 * is at its top shows a loading line (its state and the last-updated label); pulled far enough
 * and released, it turns to refreshing and calls the refresh listener until onRefreshComplete.
 * No indicator, no animation.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING
	}

	/** The direction of a pull; the stand-in pulls from the start only. */
	public enum Mode {
		PULL_FROM_START
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private final T refreshableView;
	/** Holds the refreshable view (and an empty view beside it). */
	protected final FrameLayout wrapper;
	/** The loading line: hidden while the state is RESET. */
	protected final TextView loadingLine;
	private final int touchSlop;
	private State state = State.RESET;
	private CharSequence lastUpdated;
	private float downY = -1;
	private OnRefreshListener<T> refreshListener;
	private OnPullEventListener<T> pullListener;

	private final ILoadingLayout loadingLayout = new ILoadingLayout() {
		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			lastUpdated = label;
			showState();
		}
	};

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		loadingLine = new TextView(context);
		loadingLine.setGravity(Gravity.CENTER);
		loadingLine.setVisibility(GONE);
		refreshableView = createRefreshableView(context);
		wrapper = new FrameLayout(context);
		wrapper.addView(refreshableView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public T getRefreshableView() {
		return refreshableView;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return loadingLayout;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		pullListener = listener;
	}

	/** Shows the refreshing state and calls the refresh listener, as a released pull does. */
	public void setRefreshing(boolean doScroll) {
		setState(State.REFRESHING);
	}

	public void onRefreshComplete() {
		setState(State.RESET);
	}

	/** A pull starts only while the refreshable view cannot scroll further up. */
	protected boolean isReadyForPull() {
		return !refreshableView.canScrollVertically(-1);
	}

	/** How far a pull must go before a release refreshes. */
	private int refreshDistance() {
		return Math.max(touchSlop * 4, getHeight() / 6);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = state != State.REFRESHING && isReadyForPull() ? ev.getY() : -1;
			return false;
		case MotionEvent.ACTION_MOVE:
			return downY >= 0 && ev.getY() - downY > touchSlop;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (downY < 0) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			setState(ev.getY() - downY > refreshDistance() ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			setState(state == State.RELEASE_TO_REFRESH ? State.REFRESHING : State.RESET);
			break;
		}
		return true;
	}

	private void setState(State newState) {
		if (newState == state) {
			return;
		}
		state = newState;
		showState();
		if (pullListener != null && (state == State.PULL_TO_REFRESH || state == State.RELEASE_TO_REFRESH)) {
			pullListener.onPullEvent(this, state, Mode.PULL_FROM_START);
		}
		if (state == State.REFRESHING && refreshListener != null) {
			refreshListener.onRefresh(this);
		}
	}

	private void showState() {
		String text = state == State.PULL_TO_REFRESH ? "下拉刷新"
				: state == State.RELEASE_TO_REFRESH ? "松开刷新" : "正在刷新…";
		loadingLine.setText(lastUpdated == null ? text : text + "\n" + lastUpdated);
		loadingLine.setVisibility(state == State.RESET ? GONE : VISIBLE);
	}
}
