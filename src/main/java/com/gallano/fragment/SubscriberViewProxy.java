/*
 * Builds the subscription page: a pull-to-refresh list with an empty tip view, backed by
 * SubscriberAdapter, whose callback rewrites the tip when no channels come back. A pull-to-refresh
 * sends a refresh broadcast and starts a timer that ends the refresh animation if updateData has
 * not run first; updateData reloads the adapter, ends the refresh and drops the timer. A touch
 * listener measures upward finger movement between move events, and fast upward movement or a
 * downward pull makes the owner activity's ScrollPageTo run with this page's Index.
 * clearScrollState resets that movement tracking.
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
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.activity.FyzbPersonalPageActivity;
import com.gallano.util.GlobalConfig;
import com.gallano.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Timer;
import java.util.TimerTask;

public class SubscriberViewProxy {
	protected String TAG =" SubscriberViewProxy";
	
	public SubscriberAdapter mAdapter;
	
	private PullToRefreshListView channelList;
	private View mContentView;

	private FyzbPersonalPageActivity mOwner;
	/**
	 * Passed to the owner's ScrollPageTo; stays -1 until SetFragmentIndex is called.
	 */
	private int Index = -1;
	private boolean mHasData = true;

	private View emptyView;
	private ListView actualListView;
	private boolean isLogin;
	
	/**
	 * At most one pending timeout; replaced on each refresh and cleared by updateData or by the
	 * task once it fires.
	 */
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	
	/**
	 * Delays in milliseconds; a user who is not logged in gets the shorter one.
	 */
	private final static int updateTimeout = 8000;
	private final static int UnLoginupdateTimeout = 3000;
	
	/**
	 * lastY is the raw y of the last touch event, SpeedUp the upward pixels moved between the last
	 * two move events.
	 */
	private int lastY = 0;
	private float SpeedUp = 0.0f;
	private static final int THRESHOLD = 2;

	public SubscriberViewProxy(FyzbPersonalPageActivity owner,
			LayoutInflater inflater, ViewGroup container) {
		mOwner = owner;
		lastY = 0;
		SpeedUp = 0.0f;

		
		mContentView = inflater.inflate(R.layout.view_subscribe_list, container, false);
		// Inflated without a parent because the list attaches it as its empty view.
		emptyView = inflater.inflate(R.layout.view_subscriber_tip, null);
		channelList = (PullToRefreshListView) mContentView
				.findViewById(R.id.fyzb_channels);
		channelList.setEmptyView(emptyView);
		channelList.setShowIndicator(false);
		
		mAdapter = new SubscriberAdapter(mOwner);
		mAdapter.setCallBack(new DataRequestCallBack(){

			@Override
			public void onFinish(boolean hasData) {
				// The tip is rewritten only when the list is empty: logged in shows the no-channel
				// text and hides the second line with GONE, logged out shows the login tip and
				// keeps that line's space with INVISIBLE.
				mHasData = hasData;
				if(!mHasData)
				{
					isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
					((TextView)emptyView.findViewById(R.id.subscribe_info)).setText(isLogin ? R.string.subscribe_no_channel_info : R.string.subscribe_not_login_tip);
					((TextView)emptyView.findViewById(R.id.subscribe_info)).setTextColor(mOwner.getResources().getColor(isLogin?R.color.fyzb_text_1:R.color.fyzb_text_2));
					((TextView)emptyView.findViewById(R.id.subscribe_nothing_info)).setVisibility(isLogin ? View.GONE : View.INVISIBLE);				
				}
			}
		});
		
		// The callback is set before this first load so the empty view gets its text at once.
		mAdapter.updateChannelData();
		
		actualListView = channelList.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		actualListView.setDividerHeight(2);
		
		
		RegisterListener();
		initContentView();
	}

	public View GetContentView() {
		return mContentView;
	}

	public void SetFragmentIndex(int index) {
		Index = index;
	}

	public void clearScrollState() {
		lastY = 0;
		SpeedUp = 0.0f;
	}

	public void updateData() {
		if(mAdapter != null) {
			mAdapter.updateChannelData();
		}
		
		if(channelList != null) {
			// Ends the refresh animation even if no refresh was running.
			channelList.onRefreshComplete();
		}
		
		// Cancelling the timer stops a pending timeout from firing later.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
			mTimerTask = null;
		}
	}
	
	private void initContentView(){
		
	}
	
	class MyTimerTask extends TimerTask{
		@Override
		public void run() {
		// Runs on the timer thread, so the view work is posted to the UI thread.
		if(mOwner != null && mOwner != null) {
				mOwner.runOnUiThread(new Runnable() {
					public void run() {
						if(channelList != null){
							channelList.onRefreshComplete();
						}
						// Fields are cleared only if this task is still current, so a timer
						// started by a newer refresh is left running.
						if(mTimerTask == MyTimerTask.this && mTimer != null){
							mTimer.cancel();
							mTimer = null;
							mTimerTask = null;
						}
					}
				});
			}			
		}
	}
	
	private void RegisterListener() {
		channelList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(GlobalConfig
						.instance().getApplicationContext(), System
						.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				int time = updateTimeout;
				if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
					UIUtils.showToast(
							mOwner,
							mOwner.getResources().getString(
									R.string.tip_not_logged_in));
					time = UnLoginupdateTimeout;
				}
				
				// Only a broadcast is sent here; the list changes when updateData is called.
				Intent intent = new Intent();
				intent.setAction("android.intent.action.Fyzb_refresh_data");
				intent.putExtra("reason", "refresh_subscriber");
				mOwner.sendBroadcast(intent);
				
				// Any earlier timeout is cancelled so only the one scheduled below can fire.
				if(mTimerTask != null){
					mTimerTask.cancel();
					mTimerTask = null;
				}
				
				if(mTimer != null){
					mTimer.cancel();
					mTimer.purge();
					mTimer = null;
				}
				
				// Ends the refresh animation if no update arrives in time
				mTimer = new Timer();
				mTimerTask = new MyTimerTask();
				mTimer.schedule(mTimerTask, time);
			}
		});
		
		channelList.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener(){

			@Override
			public void onPullEvent(PullToRefreshBase refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
				// Pulling down toward a refresh calls ScrollPageTo with false.
				if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
					mOwner.ScrollPageTo(false, Index);
				}
			}
		});
		
		channelList.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When the user starts dragging the list, any swiped-open row is closed, and a
				// last upward step of at least THRESHOLD also calls ScrollPageTo with true.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					mAdapter.CloseScrollView();
					if (SpeedUp >= THRESHOLD)
						mOwner.ScrollPageTo(true, Index);
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}

		});
		
		
		actualListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = (int)event.getRawY();
					SpeedUp = 0.0f;
					break;
				case MotionEvent.ACTION_MOVE:
					// Example: lastY 500 and a move to 496 give SpeedUp 4, which reaches THRESHOLD
					// 2 and calls ScrollPageTo(true); a move to 501 gives -1 and does nothing.
					SpeedUp = lastY - event.getRawY();
					lastY = (int)event.getRawY();
					if (SpeedUp >= THRESHOLD)
						mOwner.ScrollPageTo(true, Index);
					
					break;
				case MotionEvent.ACTION_UP:
					lastY = (int)event.getRawY();
					break;
				}
				// Returning false lets the list still scroll and handle its own touches.
				return false;
			}

		});
	}
}
