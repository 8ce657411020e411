/*
 * Shows the channels of one primary category, picked by the "id" intent extra, in a
 * pull-to-refresh list, optionally beside an index of secondary categories that follows the scroll
 * position. onCreate loads channels from ChannelHelper's category manager, builds the index
 * through updateSecondaryCategorys, and registers a receiver for channel-update broadcasts that
 * reloads the same data and ends any running refresh. A pull sends a refresh broadcast and starts
 * an eight-second timer that ends the refresh animation if no update arrives first. Tapping a
 * row's mask logs page views and hands the channel to FyzbEventControler for playback.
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
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.PrimaryCategory;
import com.gallano.channel.SecondaryCategory;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Timer;
import java.util.TimerTask;

public class AllChannelCategoryActivity extends FyzbBaseActivity {
	private View mTitleView;

	private TextView mTitle;

	private Button btnLeft;

	private TextView empty_view;

	/**
	 * Read from the "id" extra; key for every category-manager lookup in this screen.
	 */
	private String primaryId = "";

	private LinearLayout all_channel_content;

	private LinkedList<Channel> channels = new LinkedList<Channel>();

	private PrimaryCategory primaryCategory;

	protected PullToRefreshListView pullrefreshchannelList;

	protected ListView channelList;

	private ChannelDataAdapter channelDataAdapter = null;

	private DisplayImageOptions ops;

	private ListView fyzb_channels_index;

	/**
	 * Maps each secondary category to the channels index of its first channel; insertion order
	 * follows the channel list.
	 */
	private LinkedHashMap<SecondaryCategory, Integer> categoryMap = new LinkedHashMap<SecondaryCategory, Integer>();

	/**
	 * Index rows in order of first appearance, so a row's position equals its section number.
	 */
	private LinkedList<SecondaryCategory> secondaryCategoryList = new LinkedList<SecondaryCategory>();

	private CategoryAdapter categoryAdapter;

	/**
	 * Index row drawn with the selected background by CategoryAdapter; set by index taps and by
	 * user scrolling.
	 */
	private int mSelectedItem = 0;

	/**
	 * One entry per channel giving the index row that channel belongs under; rebuilt together with
	 * categoryMap and secondaryCategoryList.
	 */
	private int[] categorySections;

	private PlayBtnListener listener;

	private Timer mTimer;

	private MyTimerTask mTimerTask;

	/**
	 * Eight seconds (8000 ms) before a pending refresh animation is ended by MyTimerTask.
	 */
	private static final int updateTimeout = 1000 * 8;

	/**
	 * Decides both whether the index is shown and which row layout newly inflated channel rows
	 * use.
	 */
	private boolean hasSecondary;

	private BroadcastReceiver mDataChangeReceiver;

	/**
	 * Set on touch scroll and cleared on idle, so jumps made by index taps do not feed back into
	 * the index selection.
	 */
	private boolean channelScrolling = false;

	/**
	 * Read from the "order" extra and appended to the second page-view name on play.
	 */
	private int order = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The three try blocks each catch and ignore their own exceptions, so a failure while
		// binding views does not stop channel loading or receiver registration.
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.layout_all_channel_activity);

			mTitleView = this.findViewById(R.id.fyzb_title_bar);
			mTitle = (TextView) mTitleView.findViewById(R.id.fyzb_title_bar_title);
			btnLeft = (Button) mTitleView.findViewById(R.id.fyzb_title_btn_left);

			primaryId = getIntent().getStringExtra("id");

			order = getIntent().getIntExtra("order", 0);

			// When no category matches, the title stays unset and hasSecondary stays false, so the
			// index is hidden.
			primaryCategory = ChannelHelper.getCategoryManager().getPrimaryCategoryBytPrimaryId(primaryId);

			if (primaryCategory != null) {
				hasSecondary = primaryCategory.hasSecondaryCategories();

				mTitle.setText(primaryCategory.getName());
			}
			btnLeft.setVisibility(View.VISIBLE);

			ops = ImageLoaderUtil.getDisplayImageOptions();

			listener = new PlayBtnListener();

			fyzb_channels_index = (ListView) this.findViewById(R.id.fyzb_channels_index);

			all_channel_content = (LinearLayout) this.findViewById(R.id.all_channel_content);

			empty_view = (TextView) this.findViewById(R.id.empty_view);

			pullrefreshchannelList = (PullToRefreshListView) findViewById(R.id.all_channel_none_sub_list);
			channelList = pullrefreshchannelList.getRefreshableView();

			pullrefreshchannelList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// Label shows only the current time, abbreviated.
					String label = DateUtils.formatDateTime(GlobalConfig.instance().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);

					// Update the LastUpdatedLabel
					label = "上次更新于" + label;
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

					Intent intent = new Intent();
					intent.setAction("android.intent.action.Fyzb_refresh_data");
					intent.putExtra("reason", "refresh_homepage");
					sendBroadcast(intent);
					// Cancelling the previous task and timer keeps a single timeout pending when
					// the user pulls repeatedly.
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

		} catch (Exception e) {
		}

		try {
			// A null result shows the empty view instead of the content area.
			channels = ChannelHelper.getCategoryManager().getChannelsByPrimaryId(primaryId);
			if (channels != null) {
				all_channel_content.setVisibility(View.VISIBLE);
				empty_view.setVisibility(View.GONE);
				updateSecondaryCategorys();

				channelDataAdapter = new ChannelDataAdapter();
				channelList.setAdapter(channelDataAdapter);
				channelDataAdapter.notifyDataSetChanged();
			} else {

				all_channel_content.setVisibility(View.GONE);
				empty_view.setVisibility(View.VISIBLE);

			}
		} catch (Exception e) {
		}

		try {
			mDataChangeReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {

					String action = intent.getAction();

					if (action.equals("android.intent.action.Fyzb_Update_Channel_data")) {
						// 读取数据
						String reason = intent.getStringExtra("reason");
						// Only updates with reason "all_channels" reload this screen; other
						// reasons are ignored.
						if (reason != null && reason.equals("all_channels")) {

							channels = ChannelHelper.getCategoryManager().getChannelsByPrimaryId(primaryId);

							if (channels != null) {
								all_channel_content.setVisibility(View.VISIBLE);
								empty_view.setVisibility(View.GONE);
								// Category structure is re-read because it may have changed with
								// the new data; already inflated rows keep their old layout until
								// recycled views run out.
								hasSecondary = ChannelHelper.getCategoryManager().getPrimaryCategoryBytPrimaryId(primaryId).hasSecondaryCategories();
								updateSecondaryCategorys();

								// The adapter is missing when the first load in onCreate returned
								// null channels.
								if (channelDataAdapter == null) {
									channelDataAdapter = new ChannelDataAdapter();
									channelList.setAdapter(channelDataAdapter);
								}

								channelDataAdapter.notifyDataSetChanged();
							} else {

								all_channel_content.setVisibility(View.GONE);
								empty_view.setVisibility(View.VISIBLE);

							}

							// Ends the spinner as soon as data arrives instead of waiting for the
							// timer.
							if (pullrefreshchannelList != null) {
								pullrefreshchannelList.onRefreshComplete();
							}

						}

					}
				}
			};

			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.intent.action.Fyzb_Update_Channel_data");
			registerReceiver(mDataChangeReceiver, intentFilter);

		} catch (Exception e) {
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate.
		unregisterReceiver(mDataChangeReceiver);
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * When hasSecondary is set, wires index taps and scroll syncing and rebuilds the category
	 * structures from channels; otherwise just hides the index.
	 */
	private void updateSecondaryCategorys() {
		if (hasSecondary) {
			// 设置正常的list
			fyzb_channels_index.setVisibility(View.VISIBLE);

			if (android.os.Build.VERSION.SDK_INT >= 11) {
				fyzb_channels_index.setVerticalScrollbarPosition(View.SCROLLBAR_POSITION_LEFT);
			}
			fyzb_channels_index.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, final View view, int pos, long id) {

					// Jumps the channel list one row past the first channel of the tapped
					// category; e.g. a first channel at data index 4 selects row 5.
					channelList.setSelection(categoryMap.get(secondaryCategoryList.get(pos)) + 1);
					mSelectedItem = pos;
					categoryAdapter.notifyDataSetChanged();
				}
			});

			channelList.setOnScrollListener(new AbsListView.OnScrollListener() {

				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {

					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
						channelScrolling = true;
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						channelScrolling = false;
						break;

					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					// 1. 修改选定的下边项
					if (channelScrolling) {
						int position = 0;

						// The same one-row offset as the index tap: with firstVisibleItem 5 the
						// section of channels entry 4 is used; row 0 falls back to entry 0.
						if (firstVisibleItem < 1) {
							position = categorySections[firstVisibleItem];
						} else {
							position = categorySections[firstVisibleItem - 1];
						}

						if (-1 != position && position != mSelectedItem) {
							mSelectedItem = position;
							// 2.使左边对应的索引滚动到合适的位置
							if (android.os.Build.VERSION.SDK_INT < 16 && android.os.Build.VERSION.SDK_INT > 10) {
								fyzb_channels_index.setSelection(position);
							} else {
								fyzb_channels_index.smoothScrollToPosition(position);
							}
							categoryAdapter.notifyDataSetChanged();
						}
					}

				}
			});

			// Structures are built in locals and swapped in together, so the adapters and
			// listeners never see a half-built set.
			LinkedHashMap<SecondaryCategory, Integer> mCategoryMap = new LinkedHashMap<SecondaryCategory, Integer>();
			LinkedList<SecondaryCategory> mSecondaryCategoryList = new LinkedList<SecondaryCategory>();
			int[] mCategorySections = new int[channels.size()];
			if (channels != null) {

				for (int i = 0; i < channels.size(); i++) {
					String secondId = ChannelHelper.getCategoryManager().getSecondIdByPrimaryId(primaryId, channels.get(i).getCategoryInfo());
					SecondaryCategory sc = ChannelHelper.getCategoryManager().getSecondCategoryBySecondeId(secondId);

					if (!mCategoryMap.containsKey(sc)) {
						mCategoryMap.put(sc, i);
						mSecondaryCategoryList.add(sc);
					}

					// Records the most recently added row, which equals the channel's own row when
					// channels are grouped by category; e.g. categories A,A,B,B give map
					// {A:0,B:2}, list [A,B] and sections [0,0,1,1].
					mCategorySections[i] = mSecondaryCategoryList.size() - 1;
				}

				categoryMap = mCategoryMap;
				secondaryCategoryList = mSecondaryCategoryList;
				categorySections = mCategorySections;
			}

			// Created once and reused; later rebuilds only notify it.
			if (categoryAdapter == null) {
				categoryAdapter = new CategoryAdapter();
				fyzb_channels_index.setAdapter(categoryAdapter);
			}

			categoryAdapter.notifyDataSetChanged();
		} else {
			// 所有的都放到list中
			fyzb_channels_index.setVisibility(View.GONE);
		}
	}

	/**
	 * Caches a channel row's child views in the row's tag so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		ImageView goto_play_btn;

		View home_page_live_item_mask;

		ImageView thumb;

		TextView titleUp;

		TextView onLine;

		TextView titleDown;

		public ViewHolder(View view) {
			goto_play_btn = (ImageView) view.findViewById(R.id.goto_play_btn);
			home_page_live_item_mask = view.findViewById(R.id.all_channel_live_item_mask);
			thumb = (ImageView) view.findViewById(R.id.all_channel_item_thumb);
			titleUp = (TextView) view.findViewById(R.id.all_channel_item_title_up);
			onLine = (TextView) view.findViewById(R.id.all_channel_item_online);
			titleDown = (TextView) view.findViewById(R.id.all_channel_item_title_down);
		}
	}

	class ChannelDataAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return channels.size();
		}

		@Override
		public Object getItem(int pos) {
			return channels.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Layout is chosen only on inflate; a recycled view keeps whichever layout it was
			// created with.
			if (convertView == null) {

				if (hasSecondary) {
					convertView = getLayoutInflater().inflate(R.layout.all_channel_item_layout_has_secondary, parent, false);
				} else {
					convertView = getLayoutInflater().inflate(R.layout.all_channel_item_layout, parent, false);
				}

				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Channel channel = channels.get(pos);

			if (StringUtils.isNotEmpty(channel.getImgUrl())) {
				ImageLoader.getInstance().displayImage(channel.getImgUrl(), holder.thumb, ops);
			} else {
				holder.thumb.setImageResource(R.drawable.no_thumb_bg);
			}

			holder.home_page_live_item_mask.setOnClickListener(listener);
			// The channel rides on the mask's tag so the shared PlayBtnListener knows which
			// channel was tapped.
			holder.home_page_live_item_mask.setTag(channel);

			holder.titleUp.setText(channel.getChannelName());

			if (StringUtils.isEmpty(channel.getProgram())) {
				holder.titleDown.setVisibility(View.GONE);
			} else {
				holder.titleDown.setVisibility(View.VISIBLE);
				holder.titleDown.setText(channel.getProgram());
			}
			holder.onLine.setText(channel.getOnline());
			// Status "bad" only swaps the play icon to the disabled image; the click listener is
			// attached either way.
			if (StringUtils.isEquals("bad", channel.getStatus())) {
				holder.goto_play_btn.setImageResource(R.drawable.play_btn_disable);
			} else {
				holder.goto_play_btn.setImageResource(R.drawable.v5_main_page_item_play_btn);
			}

			return convertView;
		}

	}

	/**
	 * One instance serves every row; it reads the Channel from the clicked view's tag, logs
	 * "chooseAll" and "chooseAll_" plus order (e.g. order 2 gives "chooseAll_2"), then starts
	 * playback.
	 */
	class PlayBtnListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Channel channel = (Channel) v.getTag();

			FyzbStatService.instance().onPageView("chooseAll");

			FyzbStatService.instance().onPageView("chooseAll_" + order + "");

			FyzbEventControler.playChannel(AllChannelCategoryActivity.this, channel);

		}

	}

	/**
	 * Caches the text view of an index row in that row's tag.
	 */
	private static class CategoryHolder {
		TextView category;

		public CategoryHolder(View view) {
			category = (TextView) view.findViewById(R.id.tv_content);
		}
	}

	/**
	 * Lists secondaryCategoryList; the row at mSelectedItem gets the selected background, so
	 * callers notify it after changing that field.
	 */
	class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return secondaryCategoryList.size();
		}

		@Override
		public Object getItem(int pos) {
			return secondaryCategoryList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			CategoryHolder holder;

			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.tv1_item_category_list, parent, false);
				holder = new CategoryHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (CategoryHolder) convertView.getTag();
			}

			holder.category.setText(secondaryCategoryList.get(pos).getName());

			if (pos == mSelectedItem) {
				convertView.setBackgroundResource(R.drawable.fyzb_all_left_item_bg_selected);
			} else {
				convertView.setBackgroundResource(R.drawable.fyzb_all_left_item_bg);
			}

			return convertView;
		}

	}

	/**
	 * Runs on the Timer's thread, so the refresh completion is posted to the UI thread, where the
	 * list view must be touched.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (pullrefreshchannelList != null) {

						pullrefreshchannelList.onRefreshComplete();

					}
				}
			});
		}
	}

}
