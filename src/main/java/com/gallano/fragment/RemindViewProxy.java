/*
 * Builds the reminder page: a pull-to-refresh sticky-header list backed by RemindProgramAdapter
 * inside an inflated layout. A pull asks PushManager to reload reminder data, then a Timer task
 * rebinds the adapter and closes the refresh indicator after a fixed delay. Touch and pull events
 * call the owning activity's ScrollPageTo, passing this page's index, when the finger moves up
 * fast enough or a pull begins. destoryProxy cancels the Timer, and no refresh can be scheduled
 * after that.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.activity.FyzbPersonalPageActivity;
import com.gallano.push.PushManager;
import com.gallano.util.GlobalConfig;
import com.gallano.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;

import java.util.Timer;
import java.util.TimerTask;

public class RemindViewProxy {

	/**
	 * Delay in milliseconds before closing a refresh when the user is not logged in.
	 */
	private static final int UnLoginupdateTimeout = 3000;
	/**
	 * Delay in milliseconds before closing a refresh for a logged-in user.
	 */
	private static final int updateTimeout = 8000;
	
	public RemindProgramAdapter mAdapter;
	private PullToRefreshStickyListHeadersListView channelRefreshStickyListHeadersListView;
	private StickyListHeadersListView customProgramsList;
	private View emptyView;		
	private View mContentView;
	private FyzbPersonalPageActivity owner;
	private MyTimerTask mTimerTask;	
	private Timer mTimer;
	private static final int THRESHOLD = 2;
	/**
	 * Page index passed to ScrollPageTo; it stays -1 until setFragmentIndex is called.
	 */
	private int Index = -1;
	private int lastY = 0;
	/**
	 * Upward finger travel in pixels between the last two move events; it is reset to 0 on each
	 * touch down.
	 */
	private float SpeedUp = 0;
	
	public RemindViewProxy(FyzbPersonalPageActivity owner, LayoutInflater inflater, ViewGroup container) {
		this.owner = owner;
		mTimer = new Timer();
		lastY = 0;
		SpeedUp = 0;
		mContentView = inflater.inflate(R.layout.personal_page_listview, container, false);
		emptyView = inflater.inflate(R.layout.view_empty, null);
		channelRefreshStickyListHeadersListView = (PullToRefreshStickyListHeadersListView) mContentView
				.findViewById(R.id.fyzb_sticky_item);
		channelRefreshStickyListHeadersListView.setEmptyView(emptyView);
		channelRefreshStickyListHeadersListView.setShowIndicator(false);
		mAdapter = new RemindProgramAdapter(owner);
		customProgramsList = channelRefreshStickyListHeadersListView
				.getRefreshableView();
		customProgramsList.setAdapter(mAdapter);
		mAdapter.updateData(true);
		registListener();
		mAdapter.notifyDataSetChanged();
	}
	
	public View getContentView() {
		return mContentView;
	}
	
	public void setFragmentIndex(int index) {
		Index = index;
	}
	
	public void clearScrollState() {
		lastY = 0;
		SpeedUp = 0;
	}
	
	/**
	 * Cancelling the Timer drops any pending refresh task; scheduling on it afterwards throws
	 * IllegalStateException.
	 */
	public void destoryProxy(){
		mTimer.cancel();
		
	}

	public void updateData() {
		if (channelRefreshStickyListHeadersListView != null) {
			channelRefreshStickyListHeadersListView.onRefreshComplete();
		}
		mAdapter.updateData(true);
    }

	private void registListener(){
		channelRefreshStickyListHeadersListView
		.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<StickyListHeadersListView> refreshView) {
				String label = DateUtils.formatDateTime(GlobalConfig.instance()
						.getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy()
						.setLastUpdatedLabel(label);
				// Only the delay differs between logged-in and logged-out users; the reload
				// request is sent either way.
				int time = updateTimeout;
				if(!GlobalConfig.instance().getUserInfo().checkLogin()){
					UIUtils.showToast(owner,owner.getResources().getString(R.string.tip_not_logged_in));
					time = UnLoginupdateTimeout;
				}
				// Cancelling the previous task keeps one pending refresh, so repeated pulls give
				// one delayed rebind.
				if(mTimerTask != null){
					mTimerTask.cancel();
				}
				mTimerTask = new MyTimerTask();
				mTimer.schedule(mTimerTask,time);
				// Requests the reload only after the timer is scheduled; the adapter reads the new
				// data when the task fires.
				PushManager.getInstance().initUserRemindDate();
			}
		});
		channelRefreshStickyListHeadersListView
		.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener() {

					@Override
					public void onPullEvent(PullToRefreshBase refreshView,
							PullToRefreshBase.State state, PullToRefreshBase.Mode direction) {
						if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
							// When a pull starts, the owner is asked to scroll the page the other
							// way (false).
							owner.ScrollPageTo(false, Index);
						}
					}
				});
		channelRefreshStickyListHeadersListView
				.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Repeats the touch listener's speed check when a finger-driven scroll
						// begins.
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							if (SpeedUp >= THRESHOLD) {
								owner.ScrollPageTo(true, Index);
							}
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {

					}
				});
		customProgramsList.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
	            case MotionEvent.ACTION_DOWN:
	            {
	            	lastY = (int) event.getRawY();
	            	SpeedUp = 0;
	            }            
	                break;
	            case MotionEvent.ACTION_UP:
	            	lastY = (int) event.getRawY();
	                break;
	            case MotionEvent.ACTION_MOVE:    	
	        	{
	        		// Positive when the finger moves up; from lastY 500 to rawY 497 gives 3, which
	        		// reaches THRESHOLD 2 and calls ScrollPageTo.
	        		SpeedUp = lastY - event.getRawY();
	        		lastY = (int) event.getRawY();
	        		if (SpeedUp >= THRESHOLD) {
	        			owner.ScrollPageTo(true, Index);
	        		}
	        	}

	            break;
	        }
	        // Returning false leaves the event to the list, so normal scrolling and pulling still
	        // work.
	        return false;
			}
		});
	}
	
	class MyTimerTask extends TimerTask{

		@Override
		public void run() {	
			if(owner != null){
				// The task runs on the Timer thread, so the adapter and refresh view are updated
				// on the UI thread.
				owner.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mAdapter.updateData(true);
						channelRefreshStickyListHeadersListView.onRefreshComplete();
					}
				});
			}
		}		
	}
}
