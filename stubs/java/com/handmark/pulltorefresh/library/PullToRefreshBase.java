/*
 * Stand-in for Android-PullToRefresh (not served by Maven Central): a vertical layout holding an
 * indicator line and the refreshable view. A pull down while the view is scrolled to its top
 * reports PULL_TO_REFRESH, then RELEASE_TO_REFRESH past PULL_DISTANCE, to the OnPullEventListener;
 * released there, or setRefreshing(), it shows the indicator and calls the OnRefreshListener;
 * onRefreshComplete hides it. A list carries the indicator as its first header row, as the
 * library's list does (item positions count it), and reports when its last item comes into view.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final int PULL_DISTANCE = 100;
	private static final int TOUCH_SLOP = 8;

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
	private final TextView indicator;
	private OnRefreshListener<T> listener;
	private OnPullEventListener<T> pullListener;
	private State pullState = State.RESET;
	private boolean refreshing;
	private boolean showIndicator = true;
	private float downY = -1;
	private OnLastItemVisibleListener lastItemListener;
	private AbsListView.OnScrollListener scrollListener;
	private boolean lastItemVisible;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		indicator = new TextView(context);
		indicator.setVisibility(GONE);
		refreshableView = createRefreshableView(context, attrs);
		if (refreshableView instanceof ListView) {
			FrameLayout header = new FrameLayout(context);
			header.addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			((ListView) refreshableView).addHeaderView(header, null, false);
			((ListView) refreshableView).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int state) {
					if (state == SCROLL_STATE_IDLE && lastItemVisible && lastItemListener != null) {
						lastItemListener.onLastItemVisible();
					}
					if (scrollListener != null) {
						scrollListener.onScrollStateChanged(view, state);
					}
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					lastItemVisible = total > 0 && first + visible >= total - 1;
					if (scrollListener != null) {
						scrollListener.onScroll(view, first, visible, total);
					}
				}
			});
		} else {
			addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True while the view shows its first item at the top. */
	protected abstract boolean isReadyForPull();

	public final T getRefreshableView() {
		return refreshableView;
	}

	public void setShowIndicator(boolean show) {
		showIndicator = show;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setOnPullEventListener(OnPullEventListener<T> listener) {
		pullListener = listener;
	}

	/** The list's scroll listener; the stand-in watches the list's scrolling itself as well. */
	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		scrollListener = listener;
	}

	public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
		lastItemListener = listener;
	}

	/** Shows view in place of the list while the list's adapter is empty. */
	public void setEmptyView(View view) {
		if (view.getParent() == null) {
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		if (refreshableView instanceof AbsListView) {
			((AbsListView) refreshableView).setEmptyView(view);
		}
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				indicator.setText("正在刷新…  " + label);
			}
		};
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		indicator.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	/** As setRefreshing(); the library scrolls to the indicator when doScroll. */
	public void setRefreshing(boolean doScroll) {
		setRefreshing();
	}

	public void onRefreshComplete() {
		refreshing = false;
		indicator.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = isReadyForPull() ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			return downY >= 0 && event.getY() - downY > TOUCH_SLOP;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (downY < 0) {
			return false;
		}
		boolean far = event.getY() - downY > PULL_DISTANCE;
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			pullState(far ? State.RELEASE_TO_REFRESH : State.PULL_TO_REFRESH);
		} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			downY = -1;
			pullState(State.RESET);
			if (far && event.getAction() == MotionEvent.ACTION_UP) {
				setRefreshing();
			}
		}
		return true;
	}

	private void pullState(State state) {
		if (state != pullState) {
			pullState = state;
			if (pullListener != null && state != State.RESET) {
				pullListener.onPullEvent(this, state, Mode.PULL_FROM_START);
			}
		}
	}
}
