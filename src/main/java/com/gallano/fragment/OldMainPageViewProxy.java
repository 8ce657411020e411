/*
 * Shows the live channel list as a pull-to-refresh grid: a DataChannelAdapter wrapped in a
 * GridAdapter that lays channels out in columns, two by default. A tap tries to play the channel
 * and logs statistics only when playing starts; a long press subscribes to it. A pull does not
 * load data itself. It broadcasts a refresh request and arms a 5-second Timer, and the spinner
 * ends when the owning fragment calls updateData or when the timer fires, whichever comes first.
 * The timer fields are shared between the pull handler and destory, which cancels any pending
 * task.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.gallano.FyzbEventControler;
import com.gallano.channel.Channel;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.ui.GridAdapter;
import com.gallano.util.GlobalConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Timer;
import java.util.TimerTask;

public class OldMainPageViewProxy implements HomePageUpdatableViewProxyInterface {

	/**
	 * Milliseconds before a pull refresh is ended even if no data has arrived.
	 */
	private static final int updateTimeout = 5000; // 子线程超过5s提前结束pull刷新

	/**
	 * -1 means no column count was set, and the grid then uses 2.
	 */
	protected int NumColumns = -1;
	protected DataChannelAdapter mAdapter;
	/**
	 * Passed to the data adapter; the homepage play statistics are sent only while it is -1.
	 */
	protected int mChannelType = -1;
	protected PullToRefreshListView pullToRefreshList;
	protected ListView channelList;

	private HomePageFragmentV5 owner;
	private View mContentView;
	private Timer mTimer;
	private MyTimerTask mTimerTask;
	private String  pull_refresh_lastupdate;
	
	/**
	 * Pager position of this page, used as the suffix of the click statistic tag.
	 */
	protected int curentIndex = 0;
	
	/**
	 * @todo 此Fragment显示分类直播
	 * @param owner
	 * @param inflater
	 * @param container
	 * @param index
	 */
	public OldMainPageViewProxy(HomePageFragmentV5 owner, LayoutInflater inflater,
			ViewGroup container, int index) {
		curentIndex = index;
		this.owner = owner;
		pull_refresh_lastupdate = owner.getResources().getString(R.string.pull_refresh_lastupdate);
		
		if(pull_refresh_lastupdate == null)
		{
			pull_refresh_lastupdate = "";
		}
		
		mContentView = inflater.inflate(R.layout.layout_homepage_live, container, false);
		pullToRefreshList = (PullToRefreshListView) mContentView.findViewById(R.id.fyzb_channels);
		pullToRefreshList.setShowIndicator(false);
		channelList = pullToRefreshList.getRefreshableView();

		initContentView();
	}

	protected void initContentView() {

		// The grid and the data adapter are always given the same column count, so both agree on
		// how channels map to rows.
		mAdapter = new DataChannelAdapter(this.owner.getActivity(), mChannelType, false);

		channelList.setClipChildren(false); // 能pading显示出效果
		channelList.setDivider(null); // 去除分割线
		int leftPadding = owner.getResources().getDimensionPixelSize(R.dimen.channels_list_right_left_padding);
		int rightPadding = leftPadding;
		GridAdapter<DataChannelAdapter> adapter = new GridAdapter<DataChannelAdapter>(
				owner.getActivity(), mAdapter);
		adapter.setPaddingLeft(leftPadding); // 设置left paddding
		adapter.setPaddingRight(rightPadding); // 设置right padding

		adapter.setHorizontalSpace(owner.getResources().getDimensionPixelSize(R.dimen.channels_horizontal_spacing));
		
		if(NumColumns == -1) {
			adapter.setNumColumns(2); // 设置grid列数
			mAdapter.setNumColumns(2); // 同步数据适配器的列数
		}else {
			adapter.setNumColumns(NumColumns); // 设置grid列数
			mAdapter.setNumColumns(NumColumns); // 同步数据适配器的列数
		}
		
		adapter.setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {
			@Override
			public void onItemClick(int index, int realIndex) {
				// realIndex is the channel's position in the data adapter; it is used both to
				// fetch the channel and in the position statistic.
				if(FyzbEventControler.playChannel(owner.getActivity(),mAdapter.getItem(realIndex), false)){
					
					//每页点击统计
					FyzbStatService.instance().onPageView("chooseHome_"+curentIndex);		
					
					if (mChannelType == -1)
					{
						FyzbStatProxy.instance().onEvent(owner.getActivity(),
								StatEnum.PLAYER, "play_from_homepage");						
						// 位置统计
						FyzbStatProxy.instance().onEvent(owner.getActivity(), StatEnum.SELECT_POSITION_HOME, "homepage__" + realIndex);
					}				
				}
			}
		});
		
		adapter.setOnItemLongClickListener(new GridAdapter.OnGridItemLongClickListener() {
			@Override
			public void onItemLongClick(int index, int realIndex) {
				Channel channel = mAdapter.getItem(realIndex);
				if (channel != null) {
					FyzbEventControler.subscribeChannel(owner.getActivity(),channel);
					
					FyzbStatProxy.instance().onEvent(owner.getActivity(), StatEnum.FAVORITE, "favorite_from_page");
				}
			}
		});
		
		channelList.setAdapter(adapter);

		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// Builds a label such as the last-update prefix followed by the current time,
				// shown in the refresh header.
				String label = DateUtils.formatDateTime(
						GlobalConfig.instance().getApplicationContext(),
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
				
				label = pull_refresh_lastupdate+label;
				
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				Intent intent = new Intent();
				// Other parts of the app act on this broadcast; the pull ends through updateData
				// or the timeout task.
				intent.setAction("android.intent.action.Fyzb_refresh_data");
				intent.putExtra("reason", "refresh_homepage");
				owner.getActivity().sendBroadcast(intent);

				// Cancels any earlier pending timeout so that repeated pulls leave only one. A
				// cancelled Timer cannot schedule again, so a new one is created.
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

		// Fills the list once at construction with unavailable channels hidden.
		mAdapter.showUnavailableData = false;
		mAdapter.updateChannelData();
	}

	public View getContentView() {
		return mContentView;
	}

	public boolean updateData() {
		mAdapter.showUnavailableData = false;		
		mAdapter.updateChannelData();
		// Ends a pull in progress now that new data has arrived.
		pullToRefreshList.onRefreshComplete();
		return true;
	}

	public boolean updateBanner() {
		// This page has no banner, so it reports false.
		return false;
	}

	@Override
	public void clearScrollState() {
		//滚动回第一项
		channelList.setSelection(0);
	}

	@Override
	public void destory() {
		// Same cleanup as a new pull, so no timeout fires after teardown.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public void stopADBanner() {
	}

	class MyTimerTask extends TimerTask {
		/**
		 * Runs on the Timer thread. It quits if the fragment has no activity, and otherwise posts
		 * the spinner reset to the UI thread.
		 */
		public void run() {
			// 在UI线程结束下拉刷新
			Activity activity = owner.getActivity();
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pullToRefreshList != null) {
						pullToRefreshList.onRefreshComplete();
					}
				}
			});
		}
	}
}
