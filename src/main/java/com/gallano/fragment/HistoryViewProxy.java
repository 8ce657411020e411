/*
 * Wraps a pull-to-refresh list with sticky headers that shows history entries for
 * FyzbPersonalPageActivity, which takes the view from GetContentView and tells it its page index.
 * Pulling to refresh sends a refresh broadcast and starts a one-shot timer that ends the spinner
 * after 8 s, or 3 s when logged out; updateData ends it sooner when called. Touch and scroll
 * listeners share lastY and SpeedUp to measure how fast the finger moves up. A fast upward drag
 * calls ScrollPageTo(true, Index) on the owner, and the start of a pull-down calls
 * ScrollPageTo(false, Index).
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.activity.FyzbPersonalPageActivity;
import com.gallano.history.HistoryAdapter;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;

import java.util.Timer;
import java.util.TimerTask;

public class HistoryViewProxy
{
	protected String TAG = " HistoryViewProxy";
	private FyzbPersonalPageActivity mOwner;
	private View mContentView ;
	private View emptyView ;
	/**
	 * Stays -1 until SetFragmentIndex is called; it is only passed to the owner's ScrollPageTo.
	 */
	private int Index = -1;
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	/**
	 * Refresh timeouts in milliseconds, chosen in onRefresh by login state.
	 */
	private static final int updateTimeout=8*1000;
	private static final int UnLoginupdateTimeout = 3*1000;
	private PullToRefreshStickyListHeadersListView channelRefreshStickyListHeadersListView;
	private StickyListHeadersListView channelList;
	/**
	 * Minimum upward movement in pixels between two move events that counts as a fast upward drag.
	 */
	private static final int THRESHOLD = 2;
	private int lastY =0;
	/**
	 * Pixels the finger moved up since the last touch event; negative when it moves down.
	 */
	private float SpeedUp = 0;
	public HistoryAdapter mAdapter;
	public HistoryViewProxy(FyzbPersonalPageActivity owner, LayoutInflater inflater,ViewGroup container)
	{
		this.mOwner = owner;
		LogOut.d(TAG + " onCreateView");
		lastY =0;
		SpeedUp =0;
		mContentView = inflater.inflate(R.layout.view_sticky_list, container, false);
		// Inflated without a parent; the pull-to-refresh view shows it when the adapter has no
		// rows.
		emptyView = inflater.inflate(R.layout.view_empty, null);
		TextView mEmptyTxt = (TextView) emptyView.findViewById(R.id.empty_info);
		mEmptyTxt.setText(R.string.history_nodata);
		channelRefreshStickyListHeadersListView = (PullToRefreshStickyListHeadersListView) mContentView.findViewById(R.id.fyzb_sticky_channels);
		channelRefreshStickyListHeadersListView.setEmptyView(emptyView);

		channelRefreshStickyListHeadersListView.setShowIndicator(false);
		channelList = channelRefreshStickyListHeadersListView.getRefreshableView();
		channelList.setDivider(owner.getResources().getDrawable(R.drawable.fyzb_list_divider));
		channelList.setDividerHeight(2);
		mAdapter = new HistoryAdapter(owner);
		channelList.setAdapter(mAdapter);
		// Loads history right away, so the list has data before any pull.
		mAdapter.updateData();
		RegisterListener();
		initContentView();
	}
	public View GetContentView()
	{
		return mContentView;
	}
	public void SetFragmentIndex(int index)
	{
		Index = index;
	}
	//清除滑动状态
	public void clearScrollState() {
		lastY =0;
		SpeedUp =0;
	}
	/**
	 * Refreshes the adapter and ends the pull spinner at once; the timer is not cancelled, so it
	 * may still call onRefreshComplete later on an already finished refresh.
	 */
	public void updateData()
	{
		if(mAdapter!=null)
		{
			mAdapter.updateData();
		}
		if(channelList!=null)
		{
			channelRefreshStickyListHeadersListView.onRefreshComplete();
		}
	}

	private void initContentView()
	{
	}

	private void RegisterListener()
	{
		channelRefreshStickyListHeadersListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView)
			{
				String label = DateUtils.formatDateTime(GlobalConfig.instance().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// 8000 ms when logged in; logged-out users get 3000 ms plus a toast.
				int time = updateTimeout;
				if (!GlobalConfig.instance().getUserInfo().checkLogin())
				{
					time = UnLoginupdateTimeout;
					UIUtils.showToast(mOwner,mOwner.getResources().getString(R.string.tip_not_logged_in));
				}
				
				// Asks whoever listens for this action to reload data, tagged with the reason
				// "refresh_history".
				Intent intent = new Intent();
				intent.setAction("android.intent.action.Fyzb_refresh_data");
				intent.putExtra("reason","refresh_history");
				mOwner.sendBroadcast(intent);

				// Cancels the task and timer from an earlier pull, so only the latest pull's
				// timeout ends the spinner.
				if (mTimerTask != null) {
					mTimerTask.cancel();
					mTimerTask = null;
				}
				if (mTimer != null) {
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				mTimer = new Timer();
				mTimerTask = new MyTimerTask();
				// One-shot: the task runs once after the chosen delay and is not repeated.
				mTimer.schedule(mTimerTask, time);
			}
		});

		channelRefreshStickyListHeadersListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener() {
			public void onPullEvent(PullToRefreshBase refreshView, PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Fires as the pull-down gesture starts, before the refresh is released.
				if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
					mOwner.ScrollPageTo(false,Index);
				}
			}
		});
		
        channelRefreshStickyListHeadersListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
			@Override
			public void onScrollStateChanged(AbsListView view,
					int scrollState) {
				// At the start of a finger drag, the adapter closes its open scroll view, and a
				// SpeedUp left from the last move can scroll the page up.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {//用户手指滑动
					mAdapter.CloseScrollView();

					if(SpeedUp >= HistoryViewProxy.THRESHOLD)
					{
						mOwner.ScrollPageTo(true, Index);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
        });

		// 监听手指触摸list，接受手指触摸滑动
		channelList.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				switch (event.getAction())
				{
					case MotionEvent.ACTION_DOWN:
					{
						// A new touch resets the baseline so movement from an earlier gesture is
						// not counted.
						lastY =(int)event.getRawY();
						SpeedUp = 0f;
						break;
					}
					case MotionEvent.ACTION_MOVE:
					{
						// With lastY 500 and rawY 496, SpeedUp is 4, which is at least 2 and
						// scrolls the page; rawY 499 gives 1 and does nothing.
						SpeedUp = lastY -event.getRawY();
						lastY =(int)event.getRawY();
						if(SpeedUp >= HistoryViewProxy.THRESHOLD)
						{
							mOwner.ScrollPageTo(true, Index);
						}
						break;
					}
					case MotionEvent.ACTION_UP:
						lastY =(int)event.getRawY();
						break;
				}
				// Returns false so the list still handles the touch and scrolls normally.
				return false;
			}
		});
	}
	/**
	 * Runs on the Timer thread, so view work is posted to the UI thread.
	 */
	class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if(mOwner!=null)
			{
				if(mOwner!=null)
				{
					mOwner.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (channelRefreshStickyListHeadersListView != null) {
								channelRefreshStickyListHeadersListView.onRefreshComplete();
							}
							// Clears the fields only if this task is still the current one, so it
							// never cancels a newer pull's timer.
							if (mTimerTask == MyTimerTask.this && mTimer != null) {
								mTimer.cancel();
								mTimer = null;
								mTimerTask = null;
							}
						}
					});
				}
			}
        }
    }
}
