/*
 * Stand-in for Android-PullToRefresh (not served by Maven Central): a vertical layout holding an
 * indicator line and the refreshable view. Pulling down by more than PULL_DISTANCE while the view
 * is scrolled to its top, or setRefreshing(), shows the indicator and calls the OnRefreshListener;
 * onRefreshComplete hides it. The OnPullEventListener hears PULL_TO_REFRESH when a pull starts.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	private static final int PULL_DISTANCE = 100;

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	public enum State {
		PULL_TO_REFRESH
	}

	public enum Mode {
		PULL_FROM_START
	}

	public interface OnPullEventListener<V extends View> {
		void onPullEvent(PullToRefreshBase<V> refreshView, State state, Mode direction);
	}

	private final T refreshableView;
	private final TextView indicator;
	private OnRefreshListener<T> listener;
	private OnPullEventListener<T> pullListener;
	private boolean refreshing;
	private boolean showIndicator = true;
	private float downY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		indicator = new TextView(context);
		indicator.setVisibility(GONE);
		addView(indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		refreshableView = createRefreshableView(context, attrs);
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

	public void onRefreshComplete() {
		refreshing = false;
		indicator.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = isReadyForPull() ? event.getY() : -1;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			boolean pull = downY >= 0 && event.getY() - downY > PULL_DISTANCE;
			if (pull && pullListener != null) {
				pullListener.onPullEvent(this, State.PULL_TO_REFRESH, Mode.PULL_FROM_START);
			}
			return pull;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0 && event.getY() - downY > PULL_DISTANCE) {
			downY = -1;
			setRefreshing();
		}
		return true;
	}
}
