/*
 * Shows every channel in a sticky-header list, with a side category index kept in step in both
 * directions. onCreate wires up the views, builds adapters and listeners through initContentView,
 * and registers a receiver that reloads data when a channel-update broadcast arrives. A pull to
 * refresh sends a refresh broadcast and starts a timer that stops the spinner after updateTimeout
 * milliseconds. Dragging the channel list moves the category selection, and tapping a category
 * jumps the channel list to that section.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.channel.ClassifyObject;
import com.gallano.fragment.CategoryListAdapter;
import com.gallano.fragment.DataRequestCallBack;
import com.gallano.fragment.StickyListAdapter;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;

import java.util.Timer;
import java.util.TimerTask;

public class OldAllChannelCategoryActivity extends FyzbBaseActivity{
	/**
	 * Milliseconds the pull-to-refresh spinner may run before MyTimerTask ends it.
	 */
	private static final int updateTimeout = 8000;
	
	//ui
	private TextView mTitle;
	private View mTitleView;
	private Button btnLeft;
	protected ListView categoryList;
	protected PullToRefreshStickyListHeadersListView pullrefreshchannelList;
	protected StickyListHeadersListView channelList;
	protected StickyListAdapter mAdapter;
	protected CategoryListAdapter mCategoryListAdapter;
	
	//是否继续滚动左侧的listview
	private boolean channelScrolling = false;
	protected View loadingView;
	protected View contentView;
	private BroadcastReceiver mDataChangeReceiver;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.old_all_channel_layout);
		mTitleView = findViewById(R.id.fyzb_title_bar);
		mTitle = (TextView) mTitleView.findViewById(R.id.fyzb_title_bar_title);
		btnLeft = (Button) mTitleView.findViewById(R.id.fyzb_title_btn_left);
		
		String title = getIntent().getStringExtra("title");
		mTitle.setText(title);
		btnLeft.setVisibility(View.VISIBLE);		
		loadingView = findViewById(R.id.loading_view);
		contentView = findViewById(R.id.channel_list_ex_content);		
		categoryList = (ListView) findViewById(R.id.fyzb_channels_index);
		// setVerticalScrollbarPosition is available only from API 11.
		if(Build.VERSION.SDK_INT >= 11)
			categoryList.setVerticalScrollbarPosition(1);
		pullrefreshchannelList = (PullToRefreshStickyListHeadersListView) findViewById(R.id.fyzb_channels);
		pullrefreshchannelList.setShowIndicator(false);
		channelList = pullrefreshchannelList.getRefreshableView();		
		
		// Must run before the receiver is registered, because the receiver calls updateChannels,
		// which uses both adapters created here.
		initContentView();
		showContentView();
			
		mDataChangeReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(
						"android.intent.action.Fyzb_Update_Channel_data")) {
					String reason = intent.getStringExtra("reason");
					// Only broadcasts whose reason is "all_channels" reload this screen; other
					// update reasons are ignored.
					if (reason != null && reason.equals("all_channels")) {
						showContentView();
						updateChannels();						
					}

				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.Fyzb_Update_Channel_data");
		registerReceiver(mDataChangeReceiver, filter);
	}
	
	
	/**
	 * Reloads the channel adapter first so the category index is rebuilt from the fresh sections,
	 * then ends any running refresh.
	 */
	public void updateChannels() {
		mAdapter.updateData();
		mCategoryListAdapter.updateChannelData(mAdapter.getSections());
		if (pullrefreshchannelList != null) {
			pullrefreshchannelList.onRefreshComplete();
		}
	}
	

	protected void hideContentView() {
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.VISIBLE);
	}
	
	
	protected void showContentView() {
		loadingView.setVisibility(View.GONE);
		contentView.setVisibility(View.VISIBLE);
	}
	
	
	protected void initContentView() {
		pullrefreshchannelList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<StickyListHeadersListView> refreshView) {
						// Do work to refresh the list here.
						String label = DateUtils.formatDateTime(GlobalConfig
								.instance().getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_ABBREV_ALL);
						label = "上次更新于" + label;
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// The list itself reloads only when an update broadcast with reason
						// "all_channels" reaches the receiver.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.Fyzb_refresh_data");
						intent.putExtra("reason", "refresh_daquan");
						sendBroadcast(intent);

						// Cancels any earlier timeout so repeated pulls leave a single pending
						// task; a new Timer is created because a cancelled java.util.Timer cannot
						// schedule again.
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
						mTimer.schedule(mTimerTask, updateTimeout);
					}
				});

		mAdapter = new StickyListAdapter(this, -2);
		// Shows the content on success and the loading view on failure.
		mAdapter.setCallBack(new DataRequestCallBack() {
			@Override
			public void onFinish(boolean bIsSuccess) {
				if (bIsSuccess) {
					showContentView();
				} else {
					hideContentView();
				}
			}
		});
		channelList.fixHeaderView(false);
		channelList.setClipChildren(false);
		channelList.setAdapter(mAdapter);		
		channelList.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					channelScrolling = false;
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					channelScrolling = true;
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				try {
					// Maps the first visible row to its section, then that section to a category
					// index; -1 means no match. The selection is updated only when it changes, and
					// any exception, such as a bad section index, is dropped.
					int index = firstVisibleItem;
					if (channelScrolling) {
						int section = mAdapter.getSectionForPosition(index);
						ClassifyObject[] sections = mAdapter.getSections();
						int result = mCategoryListAdapter
								.caclSelectedPosition(sections[section]);

						if (-1 != result) {
							if (result != mCategoryListAdapter
									.getSelectedItemPosition()) {
								mCategoryListAdapter.setSelectedItem(result);
								// API levels 11 to 15 jump straight to the row; other levels
								// scroll smoothly.
								if (Build.VERSION.SDK_INT < 16
										&& Build.VERSION.SDK_INT > 10) {
									categoryList.setSelection(result);
								} else {
									categoryList.smoothScrollToPosition(result);
								}
							}
						}
					}
				} catch (Exception e) {
					// 异常不用打印
				}
			}
		});
		mCategoryListAdapter = new CategoryListAdapter(this);
		// Built after mAdapter so the category list starts from the channel adapter's sections.
		mCategoryListAdapter.updateChannelData(mAdapter.getSections());
		categoryList.setDivider(null);
		categoryList.setAdapter(mCategoryListAdapter);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Clicks that come too quickly in a row are ignored.
				if (!BasicToolUtil.isFastClick()) {
					try {
						mCategoryListAdapter.setSelectedItem(position);
						ClassifyObject obj = mCategoryListAdapter
								.getItem(position);
						// Header views count as list positions, so a section starting at 12 with
						// one header is selected at 13.
						channelList.setSelection(mAdapter
								.getPositionForSection(obj)
								+ channelList.getHeaderViewsCount());

					} catch (Exception e) {
						// 异常不用打印
					}
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDataChangeReceiver);
		// Cancelling the timer stops a pending timeout from running against the destroyed screen.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	
	/**
	 * Runs on the Timer's own thread, so it posts onRefreshComplete to the UI thread.
	 */
	class MyTimerTask extends TimerTask {

		@Override
		public void run() {
			OldAllChannelCategoryActivity.this.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (pullrefreshchannelList != null) {
						pullrefreshchannelList.onRefreshComplete();
					}
				}
			});
		}
	}
	
	
	/**
	 * Replaced on each pull to refresh and cancelled in onDestroy.
	 */
	private Timer mTimer;
	private MyTimerTask mTimerTask;
}
