/*
 * Builds and drives one home-page tab for a game classification. The tab is a pull-to-refresh list
 * with date headers: live programs laid out two per row come first, then an optional row of
 * post-bar topics, then dated feature programs. The constructor and updateData load the three
 * lists for classifyTag from MainPageChannelProgramData. buildMainPageData splits the live
 * programs into left and right columns and prepends the left column to mProgramList, and
 * initSectionIndices and initSections derive the date sections the adapter reads. The adapter,
 * listeners and rebuild methods all share mProgramList, mLiveSize, postbarTopicsPos and the
 * section arrays, so every rebuild must be followed by recomputing the sections and calling
 * notifyDataSetChanged.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.content.Intent;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.Constants;
import com.gallano.FyzbEventControler;
import com.gallano.God;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.activity.FyzbPostBarTopicesActivity;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.SecondaryCategory;
import com.gallano.postbar.datamanager.entityclass.MainPageTopicItem;
import com.gallano.program.ChannelProgramUpgrade;
import com.gallano.program.ChannelProgramUpgradeCategory;
import com.gallano.program.MainPageChannelProgramData;
import com.gallano.push.PushManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.ui.PageIndicatorView;
import com.gallano.ui.postbar.MainPagePostbarGallery;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainPageGameViewProxy implements HomePageUpdatableViewProxyInterface {

	/**
	 * View type ids returned by getItemViewType. They must stay distinct and below the 3 reported
	 * by getViewTypeCount, because the list recycles row views per type and getView casts the
	 * recycled view's tag by type.
	 */
	private static final int LIST_TYPE_LIVE = 0;
	private static final int LIST_TYPE_FEATURE = 1;
	private static final int LIST_TYPE_POSTBAR_TOPICS = 2;

	/**
	 * Hosting fragment. Its activity supplies resources, display width, broadcasts and navigation,
	 * and the adapter constructor already reads it, so the fragment must be attached when this
	 * proxy is built.
	 */
	private HomePageFragmentV5 owner;
	private LayoutInflater inflater;
	private View mContentView;// 当前View的rootView

	private PullToRefreshStickyListHeadersListView mainPagePull2RefreshListView;
	private StickyListHeadersListView innerList;

	private HomePagePlayBtnListener homePagePlayBtnListener;
	private ClassifyClickListener classifyClickListener;
	private HomePageRemindListener homePageRemindListener;

	/**
	 * Live programs split by index parity: even indices fill the left column and odd indices the
	 * right. buildLiveData replaces both lists on every build.
	 */
	private ArrayList<ChannelProgramUpgrade> mLeftHandPrograms = new ArrayList<ChannelProgramUpgrade>();
	private ArrayList<ChannelProgramUpgrade> mRightHandPrograms = new ArrayList<ChannelProgramUpgrade>();

	/**
	 * The list rows in order: left-column live programs, then the topics placeholder when live
	 * rows exist, then the feature programs for classifyTag. Adapter positions index straight into
	 * this list.
	 */
	private ArrayList<ChannelProgramUpgrade> mProgramList;
	private ArrayList<MainPageTopicItem> mainPageTopics;
	/**
	 * Full live list for classifyTag after channel completion. buildMainPageData tags each entry
	 * with a category, and the classify filter later matches on that tag.
	 */
	private ArrayList<ChannelProgramUpgrade> mLiveProgramList = new ArrayList<ChannelProgramUpgrade>();
	/**
	 * The three secondary categories shown in the classify bar. A live program whose category is
	 * not among them is tagged "other".
	 */
	private ArrayList<SecondaryCategory> mainSecondaryCategorys = new ArrayList<SecondaryCategory>();
	private ArrayList<String> dateList;// 存放各个节目单日期的集合
	private String classifyTag;

	private TextView classify_all;
	private TextView classify_1;
	private TextView classify_2;
	private TextView classify_3;
	private TextView classify_other;

	private LinearLayout main_page_view_classify_1_content;
	private LinearLayout main_page_view_classify_2_content;
	private LinearLayout main_page_view_classify_3_content;

	private ImageView main_page_view_classify_1_img;
	private ImageView main_page_view_classify_2_img;
	private ImageView main_page_view_classify_3_img;

	private View main_page_popupwindow_mask;
	private LinearLayout main_page_view_classify_field;

	/**
	 * Position of the topics row in mProgramList. -100 can never be a list position, so no row
	 * counts as topics until buildMainPageData sets a real index.
	 */
	private int postbarTopicsPos = -100;

	/**
	 * sectionIndices holds the first row position of each distinct day, and sections boxes the
	 * same values for SectionIndexer.getSections. Both must be recomputed after every change to
	 * mProgramList.
	 */
	private int[] sectionIndices;
	private Integer[] sections;

	/**
	 * Milliseconds after a pull-to-refresh before MyTimerTask closes the refresh indicator,
	 * whether or not new data has arrived.
	 */
	private static final int updateTimeout = 9000;
	private Timer mTimer;
	private MyTimerTask mTimerTask;

	private DisplayImageOptions ops;

	private HomePageProgramAdapter homePageProgramAdapter;

	/**
	 * Tab index, appended to statistics event names such as "chooseHome_" and "playBillSubType_".
	 */
	private int curentIndex = 0;
	/**
	 * Number of live rows, equal to the left column size. 5 live programs give 3 rows, and the
	 * last row shows only a left cell. Positions below this value render as live rows.
	 */
	private int mLiveSize = 0;

	/**
	 * Inflates the tab layout, looks up the classify bar views and loads the three lists for
	 * classifyTag. Rows and sections are built only when feature programs exist; pull-to-refresh
	 * is then wired and the adapter attached last.
	 */
	public MainPageGameViewProxy(final HomePageFragmentV5 owner,
			LayoutInflater inflater, ViewGroup container,
			int classify_view_height, String classifyTag, int index) {
		this.owner = owner;
		this.inflater = inflater;
		this.classifyTag = classifyTag;
		this.curentIndex = index;
		this.mContentView = inflater.inflate(
				R.layout.main_page_game_proxy_view, container, false);

		classify_all = (TextView) mContentView
				.findViewById(R.id.main_page_view_classify_all);
		classify_1 = (TextView) mContentView
				.findViewById(R.id.main_page_view_classify_1);
		classify_2 = (TextView) mContentView
				.findViewById(R.id.main_page_view_classify_2);
		classify_3 = (TextView) mContentView
				.findViewById(R.id.main_page_view_classify_3);
		classify_other = (TextView) mContentView
				.findViewById(R.id.main_page_view_classify_other);

		main_page_view_classify_1_content = (LinearLayout) mContentView
				.findViewById(R.id.main_page_view_classify_1_content);

		main_page_view_classify_2_content = (LinearLayout) mContentView
				.findViewById(R.id.main_page_view_classify_2_content);

		main_page_view_classify_3_content = (LinearLayout) mContentView
				.findViewById(R.id.main_page_view_classify_3_content);

		main_page_view_classify_1_img = (ImageView) mContentView
				.findViewById(R.id.main_page_view_classify_1_img);

		main_page_view_classify_2_img = (ImageView) mContentView
				.findViewById(R.id.main_page_view_classify_2_img);

		main_page_view_classify_3_img = (ImageView) mContentView
				.findViewById(R.id.main_page_view_classify_3_img);

		main_page_popupwindow_mask = mContentView
				.findViewById(R.id.main_page_popupwindow_mask);
		main_page_view_classify_field = (LinearLayout) mContentView
				.findViewById(R.id.main_page_view_classify_field);

		mainPagePull2RefreshListView = (PullToRefreshStickyListHeadersListView) mContentView
				.findViewById(R.id.fyzb_sticky_list_home_page);

		// Dividers are removed and headers are not sticky, so the date headers scroll away with
		// their rows.
		mainPagePull2RefreshListView.setShowIndicator(false);
		innerList = mainPagePull2RefreshListView.getRefreshableView();
		innerList.setDividerHeight(0);
		innerList.setAreHeadersSticky(false);

		// The adapter is created before the data is built. Its constructor reads the display width
		// from owner's activity and sets the shared image options in ops.
		homePageProgramAdapter = new HomePageProgramAdapter();
		homePageRemindListener = new HomePageRemindListener();
		homePagePlayBtnListener = new HomePagePlayBtnListener();
		classifyClickListener = new ClassifyClickListener();
		dateList = new ArrayList<String>();
		mProgramList = MainPageChannelProgramData.instance()
				.getProgramClassifyFeature(classifyTag);

		mainPageTopics = MainPageChannelProgramData.instance()
				.getTopicsByType(classifyTag);

		mLiveProgramList = MainPageChannelProgramData.instance()
				.getProgramClassifyLive(classifyTag);

		// The completed list replaces the raw live list, so splitting and category tagging work on
		// the completed entries.
		mLiveProgramList = ChannelHelper.instance()
				.channelProgramUpgradeCompletion(mLiveProgramList);

		// With no feature programs nothing is built, and mLiveSize stays 0.
		if (mProgramList != null && mProgramList.size() != 0) {

			buildMainPageData(null);

			sectionIndices = initSectionIndices();
			sections = initSections(sectionIndices);
		}
		mainPagePull2RefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<StickyListHeadersListView> refreshView) {
						// Sets the pull header's label to the current time, for example "上次更新于"
						// followed by a short time string.
						String label = DateUtils.formatDateTime(GlobalConfig
								.instance().getApplicationContext(), System
								.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_ABBREV_ALL);
						label = "上次更新于" + label;
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Requests a data reload by broadcast. The reloaded data comes back later
						// through updateData, not through this callback.
						Intent intent = new Intent();
						intent.setAction("android.intent.action.Fyzb_refresh_data");
						intent.putExtra("reason", "refresh_homepage");
						owner.getActivity().sendBroadcast(intent);
						// Cancels any timeout left from an earlier refresh first, so only the
						// latest refresh owns a live timer.
						if (null != mTimerTask) {
							mTimerTask.cancel();
							mTimerTask = null;
						}
						if (null != mTimer) {
							mTimer.cancel();
							mTimer.purge();
							mTimer = null;
						}
						// Starts a fresh timer that closes the indicator after updateTimeout (9 s)
						// in case no update arrives.
						mTimer = new Timer();
						mTimerTask = new MyTimerTask();
						mTimer.schedule(mTimerTask, updateTimeout);
					}
				});
		mainPagePull2RefreshListView.setAdapter(homePageProgramAdapter);

	}

	@Override
	public boolean updateBanner() {
		return false;
	}

	@Override
	public boolean updateData() {
		mProgramList = MainPageChannelProgramData.instance()
				.getProgramClassifyFeature(classifyTag);

		mainPageTopics = MainPageChannelProgramData.instance()
				.getTopicsByType(classifyTag);

		mLiveProgramList = MainPageChannelProgramData.instance()
				.getProgramClassifyLive(classifyTag);

		mLiveProgramList = ChannelHelper.instance()
				.channelProgramUpgradeCompletion(mLiveProgramList);

		buildMainPageData(null);

		sectionIndices = initSectionIndices();
		sections = initSections(sectionIndices);
		homePageProgramAdapter.notifyDataSetChanged();
		mainPagePull2RefreshListView.onRefreshComplete();

		classify_all
				.setBackgroundResource(R.drawable.main_page_classify_checked_bg);
		main_page_view_classify_1_content
				.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
		main_page_view_classify_2_content
				.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
		main_page_view_classify_3_content
				.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
		classify_other
				.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
		// White text marks the selected button, and dark blue marks the others, the same colours
		// ClassifyClickListener uses.
		classify_all.setTextColor(0xffffffff);
		classify_1.setTextColor(0xff253b73);
		classify_1.setTextColor(0xff253b73);
		classify_2.setTextColor(0xff253b73);
		classify_3.setTextColor(0xff253b73);
		classify_other.setTextColor(0xff253b73);
		return true;
	}

	@Override
	public View getContentView() {
		return mContentView;
	}

	@Override
	public void stopADBanner() {

	}

	@Override
	public void clearScrollState() {

	}

	@Override
	public void destory() {

	}

	/**
	 * Runs on the Timer's own thread, so it posts its work to the UI thread, where list views may
	 * be touched.
	 */
	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			if (null != owner && null != owner.getActivity()) {
				owner.getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (null != mainPagePull2RefreshListView)
							mainPagePull2RefreshListView.onRefreshComplete();
						// Clears the shared timer fields only if this task is still the current
						// one. A task replaced by a newer refresh may already have posted this
						// runnable, and it must not cancel the newer timer.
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

	/**
	 * Views of one live row. The right cell is hidden when the row has no right-column program.
	 */
	private static class ViewHolderLive {
		LinearLayout left_hand_item;
		ImageView leftHandImg;
		TextView leftHandTitle;
		TextView left_hand_item_online;
		LinearLayout right_hand_item;
		ImageView rightHandImg;
		TextView rightHandTitle;
		TextView right_hand_item_online;

		public ViewHolderLive(View view) {
			left_hand_item = (LinearLayout) view
					.findViewById(R.id.left_hand_item);
			leftHandImg = (ImageView) view
					.findViewById(R.id.left_hand_item_img);
			leftHandTitle = (TextView) view.findViewById(R.id.left_hand_title);
			left_hand_item_online = (TextView) view
					.findViewById(R.id.left_hand_item_online);
			right_hand_item = (LinearLayout) view
					.findViewById(R.id.right_hand_item);
			rightHandImg = (ImageView) view
					.findViewById(R.id.right_hand_item_img);
			rightHandTitle = (TextView) view
					.findViewById(R.id.right_hand_title);
			right_hand_item_online = (TextView) view
					.findViewById(R.id.right_hand_item_online);

		}

	}

	/**
	 * Views of one feature-program row: titles, channel name, time, rank, reminder clock and
	 * post-bar flag.
	 */
	private static class ViewHolderFeature {
		View main_page_feature_program_content;
		ImageView fyzb_postbar_flag;
		TextView time;
		TextView program_info_title_up;
		TextView program_info_title_down;
		TextView program_info_cname;
		ImageView clock;
		TextView program_info_rank;

		public ViewHolderFeature(View view) {
			main_page_feature_program_content = view
					.findViewById(R.id.main_page_feature_program_content);
			fyzb_postbar_flag = (ImageView) view
					.findViewById(R.id.fyzb_postbar_flag);
			time = (TextView) view.findViewById(R.id.program_info_time);
			program_info_title_up = (TextView) view
					.findViewById(R.id.program_info_title_up);
			program_info_title_down = (TextView) view
					.findViewById(R.id.program_info_title_down);
			program_info_cname = (TextView) view
					.findViewById(R.id.program_info_cname);
			clock = (ImageView) view.findViewById(R.id.clock);
			program_info_rank = (TextView) view
					.findViewById(R.id.program_info_rank);
		}

	}

	/**
	 * Views of the topics row: the gallery, its page indicator and two dividers, all shown or
	 * collapsed together.
	 */
	private static class ViewHolderTopics {
		MainPagePostbarGallery mainPagePostbarGallery;
		PageIndicatorView pageIndicatorView;
		View main_page_item_custom_divider;
		View main_page_postbar_gallery_divider_bottom;

		public ViewHolderTopics(View view) {
			mainPagePostbarGallery = (MainPagePostbarGallery) view
					.findViewById(R.id.main_page_postbar_gallery);
			pageIndicatorView = (PageIndicatorView) view
					.findViewById(R.id.indicator);
			main_page_item_custom_divider = view
					.findViewById(R.id.main_page_item_custom_divider);
			main_page_postbar_gallery_divider_bottom = view
					.findViewById(R.id.main_page_postbar_gallery_divider_bottom);
		}
	}

	/**
	 * 
	 * <p>
	 * Title: HomePageProgramAdapter
	 * </p>
	 * <p>
	 * Description:内容适配器
	 * </p>
	 */
	class HomePageProgramAdapter extends BaseAdapter implements
			StickyListHeadersAdapter, SectionIndexer {

		/**
		 * Pixel height for live thumbnails, computed once from the screen width.
		 */
		int imageHeight;

		public HomePageProgramAdapter() {
			imageHeight = 0;
			ops = ImageLoaderUtil.getDisplayImageOptions();
			int spaceWidth = owner
					.getActivity()
					.getResources()
					.getDimensionPixelSize(
							R.dimen.main_page_game_twoway_space_with);
			// Each live cell gets half of the screen width minus the spacing, and the image height
			// keeps a 16:9 ratio. Example: width 1080 and spacing 30 give (1080-30)/2 = 525, then
			// 525/16 = 32 and 32*9 = 288. Dividing first floors the height to a multiple of 9.
			int width = (owner.getActivity().getWindowManager()
					.getDefaultDisplay().getWidth() - spaceWidth) / 2;

			imageHeight = width / 16 * 9;
		}

		@Override
		public int getCount() {
			// Counts every row, including live rows and the topics placeholder, because all of
			// them are entries in mProgramList.
			return mProgramList.size();
		}

		@Override
		public Object getItem(int position) {
			return mProgramList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public int getItemViewType(int position) {
			// Live positions are checked first, then the topics slot. Example: with mLiveSize 3,
			// positions 0–2 are live, 3 is topics and 4 onward are feature rows. With mLiveSize 0,
			// postbarTopicsPos stays -100 and every row is a feature row.
			int res = (position < mLiveSize) ? LIST_TYPE_LIVE
					: (position == postbarTopicsPos) ? LIST_TYPE_POSTBAR_TOPICS
							: LIST_TYPE_FEATURE;
			return res;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolderFeature viewHolderFeature = null;
			ViewHolderLive viewHolderLive = null;
			ViewHolderTopics viewHolderTopics = null;
			final ChannelProgramUpgrade channelProgramUpgrade = mProgramList
					.get(position);
			// Writes the row's current position back onto the program object.
			channelProgramUpgrade.setPosition(position);

			int type = getItemViewType(position);
			// The list hands back a recycled view only of the same view type, so the holder read
			// from its tag matches the type chosen here.
			if (convertView == null) {
				if (type == LIST_TYPE_LIVE) {
					// 直播
					convertView = inflater.inflate(
							R.layout.main_page_game_twoway_listview_item,
							parent, false);

					viewHolderLive = new ViewHolderLive(convertView);
					convertView.setTag(viewHolderLive);
				} else if (type == LIST_TYPE_FEATURE) {
					// 特色推荐
					convertView = inflater.inflate(
							R.layout.main_page_playbill_item, parent, false);
					viewHolderFeature = new ViewHolderFeature(convertView);
					convertView.setTag(viewHolderFeature);
				} else if (type == LIST_TYPE_POSTBAR_TOPICS) {
					// 贴吧话题
					convertView = inflater.inflate(
							R.layout.main_page_postbar_topics_gallery, parent,
							false);
					viewHolderTopics = new ViewHolderTopics(convertView);
					convertView.setTag(viewHolderTopics);
				}

			} else {
				if (type == LIST_TYPE_LIVE) {
					// 直播
					viewHolderLive = (ViewHolderLive) convertView.getTag();
				} else if (type == LIST_TYPE_FEATURE) {
					// 特色推荐
					viewHolderFeature = (ViewHolderFeature) convertView.getTag();
				} else if (type == LIST_TYPE_POSTBAR_TOPICS) {
					// 贴吧话题
					viewHolderTopics = (ViewHolderTopics) convertView.getTag();
				}

			}

			if (type == LIST_TYPE_LIVE) {
				// 直播
				ChannelProgramUpgrade programUpgrade;
				ChannelProgramUpgrade programUpgradeRight;

				// A new params object per call, shared by both images, fixes their height to
				// imageHeight.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.FILL_PARENT, imageHeight);

				// The right cell appears only when the right column has an entry at this row
				// index. With 5 live programs the right column has 2 entries, so row 2 hides its
				// right cell; INVISIBLE keeps its space in the layout.
				if (mRightHandPrograms.size() > position) {
					viewHolderLive.right_hand_item.setVisibility(View.VISIBLE);
					// The left cell shows this row's own mProgramList entry, which equals
					// mLeftHandPrograms at the same index because the left column was prepended.
					programUpgrade = channelProgramUpgrade;
					if (StringUtils.isNotEmpty(programUpgrade.getThumbUrl())) {
						ImageLoader.getInstance().displayImage(
								programUpgrade.getThumbUrl(),
								viewHolderLive.leftHandImg, ops);
					} else {
						viewHolderLive.leftHandImg
								.setImageResource(R.drawable.no_thumb_bg);
					}

					viewHolderLive.leftHandImg.setLayoutParams(params);
					viewHolderLive.leftHandTitle.setText(programUpgrade
							.getTitleUp());
					// The cell's tag is the program that HomePagePlayBtnListener reads to start
					// playback.
					viewHolderLive.left_hand_item.setTag(programUpgrade);
					viewHolderLive.left_hand_item
							.setOnClickListener(homePagePlayBtnListener);
					viewHolderLive.left_hand_item_online.setText(programUpgrade
							.getOnLine());

					programUpgradeRight = mRightHandPrograms.get(position);

					if (StringUtils.isNotEmpty(programUpgradeRight
							.getThumbUrl())) {
						ImageLoader.getInstance().displayImage(
								programUpgradeRight.getThumbUrl(),
								viewHolderLive.rightHandImg, ops);

					} else {
						viewHolderLive.rightHandImg
								.setImageResource(R.drawable.no_thumb_bg);
					}

					viewHolderLive.rightHandTitle
							.setText(programUpgradeRight.getTitleUp());
					viewHolderLive.rightHandImg.setLayoutParams(params);
					viewHolderLive.right_hand_item.setTag(programUpgradeRight);
					viewHolderLive.right_hand_item
							.setOnClickListener(homePagePlayBtnListener);
					viewHolderLive.right_hand_item_online
							.setText(programUpgradeRight.getOnLine());

				} else {
					viewHolderLive.right_hand_item
							.setVisibility(View.INVISIBLE);
					programUpgrade = channelProgramUpgrade;

					if (StringUtils.isNotEmpty(programUpgrade.getThumbUrl())) {
						ImageLoader.getInstance().displayImage(
								programUpgrade.getThumbUrl(),
								viewHolderLive.leftHandImg, ops);
					} else {
						viewHolderLive.leftHandImg
								.setImageResource(R.drawable.no_thumb_bg);
					}

					viewHolderLive.leftHandTitle.setText(programUpgrade
							.getTitleUp());
					viewHolderLive.leftHandImg.setLayoutParams(params);

					viewHolderLive.left_hand_item.setTag(programUpgrade);
					viewHolderLive.left_hand_item
							.setOnClickListener(homePagePlayBtnListener);
					viewHolderLive.left_hand_item_online.setText(programUpgrade
							.getOnLine());

				}
			} else if (type == LIST_TYPE_FEATURE) {
				// 特色推荐
				String titleUp = channelProgramUpgrade.getTitleUp();
				String titleDown = channelProgramUpgrade.getTitleDown();

				String cname = channelProgramUpgrade.getChannelName();

				// A missing upper title keeps its space (INVISIBLE), while a missing lower title
				// or channel name collapses (GONE). Present text is trimmed.
				if (StringUtils.isEmpty(titleUp)) {
					viewHolderFeature.program_info_title_up
							.setVisibility(View.INVISIBLE);
				} else {
					viewHolderFeature.program_info_title_up
							.setVisibility(View.VISIBLE);
					viewHolderFeature.program_info_title_up.setText(titleUp
							.trim());
				}

				if (StringUtils.isEmpty(titleDown)) {
					viewHolderFeature.program_info_title_down
							.setVisibility(View.GONE);
				} else {
					viewHolderFeature.program_info_title_down
							.setVisibility(View.VISIBLE);
					viewHolderFeature.program_info_title_down.setText(titleDown
							.trim());
				}

				if (StringUtils.isEmpty(cname)) {
					viewHolderFeature.program_info_cname
							.setVisibility(View.GONE);
				} else {
					viewHolderFeature.program_info_cname
							.setVisibility(View.VISIBLE);
					viewHolderFeature.program_info_cname.setText(cname.trim());
				}

				// The post-bar flag shows only when bars are enabled and the program has at least
				// one bar id, the same test HomePageRemindListener makes before opening a bar.
				if (God.getShowBar()
						&& channelProgramUpgrade.getBarIDs().size() > 0) {
					viewHolderFeature.fyzb_postbar_flag
							.setVisibility(View.VISIBLE);
				} else {
					viewHolderFeature.fyzb_postbar_flag
							.setVisibility(View.INVISIBLE);
				}

				viewHolderFeature.time.setText(channelProgramUpgrade
						.getTime24Hour());
				// Both clickable views carry the row position, which HomePageRemindListener uses
				// to index mProgramList.
				viewHolderFeature.clock.setTag(position);
				viewHolderFeature.main_page_feature_program_content
						.setTag(position);
				viewHolderFeature.program_info_rank
						.setText(getRank(channelProgramUpgrade.getFakeRank()));

				// The clock icon follows isNeedPush, which refreshClockState re-syncs from the
				// push manager.
				viewHolderFeature.clock
						.setImageResource(channelProgramUpgrade.isNeedPush() ? R.drawable.clock_selected
								: R.drawable.clock_unselected);
				viewHolderFeature.main_page_feature_program_content
						.setOnClickListener(homePageRemindListener);
				viewHolderFeature.clock.setOnClickListener(homePageRemindListener);

			} else if (type == LIST_TYPE_POSTBAR_TOPICS) {
				// 贴吧话题
				if (mainPageTopics.size() > 0) {
					viewHolderTopics.mainPagePostbarGallery
							.bindData(mainPageTopics);
					viewHolderTopics.mainPagePostbarGallery
							.setVisibility(View.VISIBLE);
					viewHolderTopics.pageIndicatorView
							.setVisibility(View.VISIBLE);
					viewHolderTopics.main_page_item_custom_divider
							.setVisibility(View.VISIBLE);
					viewHolderTopics.main_page_postbar_gallery_divider_bottom
							.setVisibility(View.VISIBLE);
					// The indicator is attached after bindData, once the gallery holds the topics.
					viewHolderTopics.mainPagePostbarGallery
							.initPageIndicatorView(viewHolderTopics.pageIndicatorView);
				} else {
					viewHolderTopics.mainPagePostbarGallery
							.setVisibility(View.GONE);
					viewHolderTopics.pageIndicatorView
							.setVisibility(View.GONE);
					viewHolderTopics.main_page_item_custom_divider
							.setVisibility(View.GONE);
					viewHolderTopics.main_page_postbar_gallery_divider_bottom
							.setVisibility(View.GONE);
				}

			}

			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {
			// Clamps out-of-range section numbers. With 3 sections, section 7 maps to 2 and -1
			// maps to 0.
			if (section >= sectionIndices.length) {
				section = sectionIndices.length - 1;
			} else if (section < 0) {
				section = 0;
			}
			return sectionIndices[section];
		}

		@Override
		public int getSectionForPosition(int position) {
			// Finds the last section start not greater than position. With starts [0,4,9],
			// position 6 stops at i=2 (6<9) and returns 1, and position 12 falls through to 2.
			for (int i = 0; i < sectionIndices.length; i++) {
				if (position < sectionIndices[i]) {
					return i - 1;
				}
			}
			return sectionIndices.length - 1;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		@Override
		public View getHeaderView(int position, View convertView,
				ViewGroup parent) {
			View view = null;
			// Position 0 gets a blank view, so no date header appears above the first row. Other
			// positions inflate a new header each call, labelled month and day; getMonth is
			// zero-based, hence +1, so 5 March reads "3月5日".
			if (position != 0) {
				ChannelProgramUpgrade program = mProgramList.get(position);
				view = inflater.inflate(R.layout.main_page_playbill_section_view, parent, false);
				TextView tv = (TextView) view.findViewById(R.id.section_date);
				tv.setText((program.getDate().getMonth()+1)+"月"+program.getDate().getDate()+"日");
			} else {
				// 第一个位置不显示日期头
				view = new View(owner.getActivity());
			}
			return view;
		}

		// return the section index of current position
		@Override
		public long getHeaderId(int position) {
			// The header id equals the section index, so rows of the same day share one id.
			return getSectionForPosition(position);
		}

	}

	/**
	 * 
	 * <p>
	 * Title: HomePageRemindListener
	 * </p>
	 * <p>
	 * Description:监听节目及闹铃点击事件
	 * </p>
	 */
	class HomePageRemindListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// Both the program area and the clock carry the row position as an Integer tag, set in
			// getView.
			int pos = (Integer) (view.getTag());
			switch (view.getId()) {
			case R.id.main_page_feature_program_content:
				// A program click opens the program's first bar, only when bars are enabled. When
				// bars are enabled and the program has no bar, a toast is shown instead.
				if (God.getShowBar()) {
					if (mProgramList.get(pos).getBarIDs().size() > 0) {
						String barID = mProgramList.get(pos).getBarIDs().get(0);
						Intent intent = new Intent(owner.getActivity(),
								FyzbPostBarTopicesActivity.class);
						intent.putExtra("postbarId", barID);
						intent.putExtra("postbarName", "未知吧");
						owner.getActivity().startActivity(intent);

						// Logs four page views, two of them carrying the bar id.
						FyzbStatService.instance().onPageView("bar");
						FyzbStatService.instance().onPageView("bar_norealtime"+barID);
						FyzbStatService.instance().onPageView("barFromHome");
						FyzbStatService.instance().onPageView("barFromHome_norealtime"+barID);
					} else {
						UIUtils.showToast(GlobalConfig.instance()
								.getApplicationContext(), "该节目暂时无对应的讨论吧.");
					}
				}
				break;
			case R.id.clock:

				// The reminder needs a network connection and a logged-in user. Without a login,
				// the login window is shown using the popup mask and the classify bar.
				if (BasicToolUtil.isConnectingToInternet(owner.getActivity())) {
					if (GlobalConfig.instance().getUserInfo().checkLogin()) {
						// Toggles the reminder by removing or adding the program's push tag.
						// refreshClockState then re-reads every row's flag from PushManager's
						// current tags, so the icons follow the push manager.
						if (mProgramList.get(pos).isNeedPush()) {
							PushManager.getInstance().removeTagIfNeed(
									mProgramList.get(pos).getPushTag());
							mProgramList.get(pos).setNeedPush(false);
							refreshClockState();
						} else {
							FyzbStatService.instance().onPageView("playBillSubType_"+curentIndex);
							// getHeaderId(pos) is the section index, so the event name carries the
							// day section, for example "playBillSubDay_1" for the second day.
							FyzbStatService.instance().onPageView("playBillSubDay_"+homePageProgramAdapter.getHeaderId(pos));
							PushManager.getInstance().addTagIfNeed(
									mProgramList.get(pos).getPushTag());
							mProgramList.get(pos).setNeedPush(true);
							refreshClockState();
						}
					} else {
						FyzbStatService.instance().onPageView("playBillSubTypeUnlg_"+curentIndex);
						// Marks where the login came from before showing the window.
						FyzbLoginActivity.from = "playbill";
						FyzbLoginUtil.instance().showLoginWindow(
								main_page_popupwindow_mask,
								owner.getActivity(),
								main_page_view_classify_field);
					}
				} else {
					UIUtils.showToast(owner.getActivity(), "网络连接异常,请检查网络连接.");
				}

				break;
			default:
				break;
			}
		}
	}

	/**
	 * 
	 * <p>
	 * Title: HomePagePlayBtnListener
	 * </p>
	 * <p>
	 * Description:监听播放点击事件
	 * </p>
	 */
	class HomePagePlayBtnListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// The tag is the ChannelProgramUpgrade placed on the live cell in getView. The channel
			// is resolved by its cid, and a statistics event with the tab index is logged first.
			ChannelProgramUpgrade program = (ChannelProgramUpgrade) v.getTag();

			FyzbStatService.instance().onPageView("chooseHome_"+curentIndex);
			FyzbEventControler.playChannel(owner.getActivity(),
					ChannelHelper.instance().getChannelInfo(program.getCid()),
					false);
		}
	}

	/**
	 * Splits live programs into the two column lists. A null argument means the full
	 * mLiveProgramList; otherwise the given filtered list is used. Example: [a,b,c,d,e] gives left
	 * [a,c,e] and right [b,d]. New lists replace the fields each time.
	 */
	private void buildLiveData(ArrayList<ChannelProgramUpgrade> programsList) {
		if (programsList == null) {

			ArrayList<ChannelProgramUpgrade> leftHandPrograms = new ArrayList<ChannelProgramUpgrade>();
			ArrayList<ChannelProgramUpgrade> rightHandPrograms = new ArrayList<ChannelProgramUpgrade>();
			for (int i = 0; i < mLiveProgramList.size(); i++) {
				// (i + 2) % 2 equals i % 2 for non-negative i, so even indices go left.
				if ((i + 2) % 2 == 0) {
					leftHandPrograms.add(mLiveProgramList.get(i));
				} else {
					rightHandPrograms.add(mLiveProgramList.get(i));
				}
			}
			mLeftHandPrograms = leftHandPrograms;
			mRightHandPrograms = rightHandPrograms;

		} else {
			ArrayList<ChannelProgramUpgrade> leftHandPrograms = new ArrayList<ChannelProgramUpgrade>();
			ArrayList<ChannelProgramUpgrade> rightHandPrograms = new ArrayList<ChannelProgramUpgrade>();
			for (int i = 0; i < programsList.size(); i++) {
				if ((i + 2) % 2 == 0) {
					leftHandPrograms.add(programsList.get(i));
				} else {
					rightHandPrograms.add(programsList.get(i));
				}
			}
			mLeftHandPrograms = leftHandPrograms;
			mRightHandPrograms = rightHandPrograms;
		}
	}

	/**
	 * Order matters: split the columns, count the live rows, prepend the left column, set up the
	 * classify bar and tag categories, then insert the topics row after the live rows. Callers
	 * assign mProgramList from MainPageChannelProgramData before each call, because this method
	 * adds rows to it.
	 */
	private void buildMainPageData(ArrayList<ChannelProgramUpgrade> programsList) {

		buildLiveData(programsList);

		// Each live row holds one left program, so the left column size is the live row count.
		mLiveSize = mLeftHandPrograms.size();

		// Inserting at index 0 puts the live rows at positions 0 to mLiveSize-1, which
		// getItemViewType relies on.
		mProgramList.addAll(0, mLeftHandPrograms);

		// 构造分类
		if (mLiveProgramList != null && mLiveProgramList.size() > 0
				&& ChannelHelper.getCategoryManager()
						.getPrimaryCategoryBytPrimaryId(
								Constants.HARDCODES.GAME_PRIMARY_ID) != null) {

			LinkedList<SecondaryCategory> secondaryCategories = ChannelHelper
					.getCategoryManager()
					.getPrimaryCategoryBytPrimaryId(
							Constants.HARDCODES.GAME_PRIMARY_ID)
					.getSecondaryCategories();

			// The first three secondary categories, in their stored order, fill the three buttons.
			// Fewer than three hides the bar.
			if (secondaryCategories.size() >= 3) {
				ArrayList<SecondaryCategory> sList = new ArrayList<SecondaryCategory>();
				sList.add(secondaryCategories.get(0));
				sList.add(secondaryCategories.get(1));
				sList.add(secondaryCategories.get(2));

				mainSecondaryCategorys = sList;
				main_page_view_classify_field.setVisibility(View.VISIBLE);
				String classify1Name = secondaryCategories.get(0).getName()
						.trim();
				String classify2Name = secondaryCategories.get(1).getName()
						.trim();
				String classify3Name = secondaryCategories.get(2).getName()
						.trim();

				// Icons are chosen by exact name match, with the listed case variants. Any other
				// name hides the icon. Only the third slot also accepts "Dota2".
				if (StringUtils.isEquals(classify1Name, "英雄联盟")
						|| StringUtils.isEquals(classify1Name, "lol")
						|| StringUtils.isEquals(classify1Name, "LOL")) {
					main_page_view_classify_1_img.setVisibility(View.VISIBLE);
					main_page_view_classify_1_img
							.setImageResource(R.drawable.game_classify_lol);
				} else if (StringUtils.isEquals(classify1Name, "DOTA2")
						|| StringUtils.isEquals(classify1Name, "dota2")) {
					main_page_view_classify_1_img.setVisibility(View.VISIBLE);
					main_page_view_classify_1_img
							.setImageResource(R.drawable.game_classify_dota2);
				} else if (StringUtils.isEquals(classify1Name, "炉石传说")) {
					main_page_view_classify_1_img.setVisibility(View.VISIBLE);
					main_page_view_classify_1_img
							.setImageResource(R.drawable.game_classify_lushi);
				} else {
					main_page_view_classify_1_img.setVisibility(View.GONE);
				}
				if (StringUtils.isEquals(classify2Name, "英雄联盟")
						|| StringUtils.isEquals(classify2Name, "lol")
						|| StringUtils.isEquals(classify2Name, "LOL")) {
					main_page_view_classify_2_img.setVisibility(View.VISIBLE);
					main_page_view_classify_2_img
							.setImageResource(R.drawable.game_classify_lol);
				} else if (StringUtils.isEquals(classify2Name, "DOTA2")
						|| StringUtils.isEquals(classify2Name, "dota2")) {
					main_page_view_classify_2_img.setVisibility(View.VISIBLE);
					main_page_view_classify_2_img
							.setImageResource(R.drawable.game_classify_dota2);
				} else if (StringUtils.isEquals(classify2Name, "炉石传说")) {
					main_page_view_classify_2_img.setVisibility(View.VISIBLE);
					main_page_view_classify_2_img
							.setImageResource(R.drawable.game_classify_lushi);
				} else {
					main_page_view_classify_2_img.setVisibility(View.GONE);
				}
				if (StringUtils.isEquals(classify3Name, "英雄联盟")
						|| StringUtils.isEquals(classify3Name, "lol")
						|| StringUtils.isEquals(classify3Name, "LOL")) {
					main_page_view_classify_3_img.setVisibility(View.VISIBLE);
					main_page_view_classify_3_img
							.setImageResource(R.drawable.game_classify_lol);
				} else if (StringUtils.isEquals(classify3Name, "DOTA2")
						|| StringUtils.isEquals(classify3Name, "dota2")
						|| StringUtils.isEquals(classify3Name, "Dota2")) {
					main_page_view_classify_3_img.setVisibility(View.VISIBLE);
					main_page_view_classify_3_img
							.setImageResource(R.drawable.game_classify_dota2);
				} else if (StringUtils.isEquals(classify3Name, "炉石传说")) {
					main_page_view_classify_3_img.setVisibility(View.VISIBLE);
					main_page_view_classify_3_img
							.setImageResource(R.drawable.game_classify_lushi);
				} else {
					main_page_view_classify_3_img.setVisibility(View.GONE);
				}

				classify_1.setText(classify1Name);
				classify_2.setText(classify2Name);
				classify_3.setText(classify3Name);

				classify_all.setOnClickListener(classifyClickListener);

				// Each category button's tag is its secondary id, and the other button's tag is
				// "other". switchListContentByClassify compares these tags with the live programs'
				// category IDs.
				main_page_view_classify_1_content.setTag(secondaryCategories
						.get(0).getId());
				main_page_view_classify_1_content
						.setOnClickListener(classifyClickListener);

				main_page_view_classify_2_content.setTag(secondaryCategories
						.get(1).getId());
				main_page_view_classify_2_content
						.setOnClickListener(classifyClickListener);

				main_page_view_classify_3_content.setTag(secondaryCategories
						.get(2).getId());
				main_page_view_classify_3_content
						.setOnClickListener(classifyClickListener);

				classify_other.setTag("other");
				classify_other.setOnClickListener(classifyClickListener);
			} else {
				main_page_view_classify_field.setVisibility(View.GONE);
			}
			// Tags every entry of the full live list, not just the filtered one. An unknown
			// channel or a secondary category outside the three gives "other"; otherwise the entry
			// gets that category's id and name. The filter reads these tags.
			for (int i = 0; i < mLiveProgramList.size(); i++) {
				Channel channel = ChannelHelper.instance().getChannelInfo(
						mLiveProgramList.get(i).getCid());
				if (channel == null) {
					mLiveProgramList.get(i)
							.setChannelProgramUpgradeCategory(
									new ChannelProgramUpgradeCategory("other",
											"其他"));
				} else {

					final String secondId = ChannelHelper
							.getCategoryManager()
							.getSecondIdByPrimaryId(
									Constants.HARDCODES.GAME_PRIMARY_ID,
									channel.getCategoryInfo());

					SecondaryCategory sc = ChannelHelper.getCategoryManager()
							.getSecondCategoryBySecondeId(secondId);
					if (mainSecondaryCategorys.contains(sc)) {
						mLiveProgramList.get(i).setChannelProgramUpgradeCategory(
								new ChannelProgramUpgradeCategory(sc.getId(), sc
										.getName()));
					} else {
						mLiveProgramList.get(i)
								.setChannelProgramUpgradeCategory(
										new ChannelProgramUpgradeCategory(
												"other", "其他"));
					}
				}
			}

		} else {// 没有直播节目或没有游戏分类时
			// 隐藏分类
			main_page_view_classify_field.setVisibility(View.GONE);
		}

		// Reset before possibly inserting, so a build without live rows leaves no stale topics
		// position.
		postbarTopicsPos = -100;
		// 构建热门吧数据
		if (mLiveSize > 0) {
			ChannelProgramUpgrade topicProgram = new ChannelProgramUpgrade(""
					+ mProgramList.get(mLiveSize - 1).getPlayTime(),
					System.currentTimeMillis() + "goto_live");
			topicProgram.setPlayTime(mProgramList.get(mLiveSize - 1)
					.getPlayTime());
			topicProgram.setTopics(new ArrayList<>());
			mProgramList.add(mLiveSize, topicProgram);
			postbarTopicsPos = mLiveSize;

		}
	}

	/**
	 * Records the first position of each distinct getDay key, in order of first appearance. Keys
	 * [A,A,B,B,C] give [0,2,4]. Position 0 is always recorded for a non-empty list, and an empty
	 * list gives an empty array.
	 */
	private int[] initSectionIndices() {
		Map<String, Integer> indiceMap = new HashMap<String, Integer>();
		ArrayList<Integer> indices = new ArrayList<Integer>();
		ArrayList<String> dates = new ArrayList<String>();
		for (int i = 0; i < mProgramList.size(); i++) {
			String key = mProgramList.get(i).getDay();
			if (!indiceMap.containsKey(key)) {
				indiceMap.put(key, i);
				indices.add(i);
				// Also collects each section's day of month with "日" into dateList, in the same
				// order as the indices.
				dates.add(mProgramList.get(i).getDate().getDate() + "日");// 日期
			}
		}
		this.dateList = dates;
		int[] sectionIndices = new int[indices.size()];
		for (int i = 0; i < sectionIndices.length; i++) {
			sectionIndices[i] = indices.get(i);
		}
		return sectionIndices;
	}

	/**
	 * Boxes the indices one to one for getSections.
	 */
	private Integer[] initSections(int[] sectionIndices) {
		Integer[] sections = new Integer[sectionIndices.length];
		for (int i = 0; i < sectionIndices.length; i++) {
			sections[i] = sectionIndices[i];
		}
		return sections;
	}

	/**
	 * Recomputes every row's reminder flag from PushManager's current tags, not from the clicked
	 * row alone, then redraws the list.
	 */
	public void refreshClockState() {
		for (int i = 0; i < mProgramList.size(); i++) {
			mProgramList.get(i).setNeedPush(
					PushManager.getInstance().getCurrentTags()
							.contains(mProgramList.get(i).getPushTag()));
		}
		homePageProgramAdapter.notifyDataSetChanged();
	}

	/**
	 * Each button filters the list, then marks itself checked with white text and the other four
	 * unchecked with dark blue text. The selection exists only in these backgrounds and colours.
	 */
	class ClassifyClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.main_page_view_classify_all:
				switchListContentByClassify("ALL");

				classify_all
						.setBackgroundResource(R.drawable.main_page_classify_checked_bg);
				main_page_view_classify_1_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_2_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_3_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				classify_other
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);

				classify_all.setTextColor(0xffffffff);
				classify_1.setTextColor(0xff253b73);
				classify_1.setTextColor(0xff253b73);
				classify_2.setTextColor(0xff253b73);
				classify_3.setTextColor(0xff253b73);
				classify_other.setTextColor(0xff253b73);

				break;
			case R.id.main_page_view_classify_1_content:
				switchListContentByClassify((String) v.getTag());

				classify_all
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_1_content
						.setBackgroundResource(R.drawable.main_page_classify_checked_bg);
				main_page_view_classify_2_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_3_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				classify_other
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);

				classify_all.setTextColor(0xff253b73);
				classify_1.setTextColor(0xffffffff);
				classify_2.setTextColor(0xff253b73);
				classify_3.setTextColor(0xff253b73);
				classify_other.setTextColor(0xff253b73);

				break;

			case R.id.main_page_view_classify_2_content:
				switchListContentByClassify((String) v.getTag());

				classify_all
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_1_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_2_content
						.setBackgroundResource(R.drawable.main_page_classify_checked_bg);
				main_page_view_classify_3_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				classify_other
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);

				classify_all.setTextColor(0xff253b73);
				classify_1.setTextColor(0xff253b73);
				classify_2.setTextColor(0xffffffff);
				classify_3.setTextColor(0xff253b73);
				classify_other.setTextColor(0xff253b73);
				break;
			case R.id.main_page_view_classify_3_content:
				switchListContentByClassify((String) v.getTag());

				classify_all
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_1_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_2_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_3_content
						.setBackgroundResource(R.drawable.main_page_classify_checked_bg);
				classify_other
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);

				classify_all.setTextColor(0xff253b73);
				classify_1.setTextColor(0xff253b73);
				classify_2.setTextColor(0xff253b73);
				classify_3.setTextColor(0xffffffff);
				classify_other.setTextColor(0xff253b73);
				break;
			case R.id.main_page_view_classify_other:
				switchListContentByClassify((String) v.getTag());

				classify_all
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_1_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_2_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				main_page_view_classify_3_content
						.setBackgroundResource(R.drawable.main_page_classify_unchecked_bg);
				classify_other
						.setBackgroundResource(R.drawable.main_page_classify_checked_bg);

				classify_all.setTextColor(0xff253b73);
				classify_1.setTextColor(0xff253b73);
				classify_2.setTextColor(0xff253b73);
				classify_3.setTextColor(0xff253b73);
				classify_other.setTextColor(0xffffffff);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * "ALL" rebuilds from the full live list, and any other id keeps only live programs whose
	 * category ID equals it. Example: "other" keeps programs whose channel was unknown or outside
	 * the three categories. Both branches reload the feature list first because buildMainPageData
	 * prepends rows; afterwards the sections are recomputed, the list redrawn and scrolled to the
	 * top.
	 */
	private void switchListContentByClassify(String classifyID) {

		if (StringUtils.isEquals(classifyID, "ALL")) {
			mProgramList = MainPageChannelProgramData.instance()
					.getProgramClassifyFeature(classifyTag);
			buildMainPageData(null);
		} else {
			mProgramList = MainPageChannelProgramData.instance()
					.getProgramClassifyFeature(classifyTag);
			ArrayList<ChannelProgramUpgrade> programsList = new ArrayList<ChannelProgramUpgrade>();
			// The filter reads the category tags from the previous build. The buttons get
			// listeners only in the branch of buildMainPageData that also assigns those tags.
			for (int i = 0; i < mLiveProgramList.size(); i++) {
				if (StringUtils.isEquals(mLiveProgramList.get(i)
						.getChannelProgramUpgradeCategory().getCategoryID(),
						classifyID)) {
					programsList.add(mLiveProgramList.get(i));
				}

			}
			buildMainPageData(programsList);
		}
		sectionIndices = initSectionIndices();
		sections = initSections(sectionIndices);
		homePageProgramAdapter.notifyDataSetChanged();
		mainPagePull2RefreshListView.onRefreshComplete();
		innerList.setSelection(0);
	}
	
	/**
	 * Formats a rank count. Up to 9999 it is printed as is, and negatives also fall in this
	 * branch. 10000–99999 become ten-thousands with at most one decimal (12345 → "1.2万");
	 * 100000–9999999 become whole ten-thousands by integer division (123456 → "12万"); anything
	 * larger becomes tens of millions with one decimal (12345678 → "1.2千万").
	 */
	private String getRank(int mRank) {
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(1);
		return mRank <= 9999 ? "" + mRank : (mRank > 9999 && mRank <= 99999) ? nf
				.format(((mRank + 0.0) / 10000.0)) + "万"
				: (mRank > 99999 && mRank <= 9999999) ? mRank / 10000 + "万"
						: nf.format(((mRank + 0.0) / 10000000.0)) + "千万";
	}

}
