/*
 * Builds and runs one page of the home screen pager for a single classify tag: a pull-to-refresh
 * list of live, combined-live and scheduled programs, with a banner above it that can fold away
 * and a day timeline. The constructor and updateData both load program and topic lists from
 * MainPageChannelProgramData. They put combined-live and live items in front of the scheduled
 * ones, and buildMainPageData then inserts marker rows whose positions it stores in coolAppPos,
 * postbarTopicsPos and gotoLivePositon. HomePageProgramAdapter reads those positions and
 * mProgramList to pick a layout for each row. initSectionIndices splits the list into days, which
 * feed both the section headers and the TimeLineView. Scroll, touch and pull events fold or reveal
 * the banner through switchBannerVisiable, and a pull broadcasts a refresh request and starts a 9
 * second timer that ends the spinner.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.gallano.FyzbEventControler;
import com.gallano.God;
import com.gallano.activity.FyzbCombinedPlayActivity;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.activity.FyzbPostBarTopicesActivity;
import com.gallano.channel.ChannelHelper;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.postbar.datamanager.entityclass.MainPageTopicItem;
import com.gallano.program.ChannelProgramUpgrade;
import com.gallano.program.MainPageChannelProgramData;
import com.gallano.push.PushManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.ui.BannerV5.BannerDataManagerV5;
import com.gallano.ui.BannerV5.BannerGalleryV5;
import com.gallano.ui.OffcutView;
import com.gallano.ui.PageIndicatorView;
import com.gallano.ui.TimeLineView;
import com.gallano.ui.postbar.MainPagePostbarGallery;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshStickyListHeadersListView;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 对应于首页ViewPager的代理
 */
public class MainPageViewProxy implements HomePageUpdatableViewProxyInterface {

    /**
     * Row view types returned by getItemViewType. getViewTypeCount returns 6, so these six values
     * 0..5 must stay distinct and stay below that count, or recycled rows get the wrong holder.
     */
    private static final int LIST_TYPE_LIVE = 0;
    private static final int LIST_TYPE_FEATURE = 1;
    private static final int LIST_TYPE_APP = 2;
    private static final int LIST_TYPE_POSTBAR_TOPICS = 3;
    private static final int LIST_TYPE_GOTO_LIVE = 4;
    private static final int LIST_TYPE_COMBINED_LIVE = 5;
    /**
     * States kept in PositonState. DOWN means the banner is shown and UP means it is folded away.
     * MOVING makes switchBannerVisiable ignore calls until the running animation's end callback
     * sets a settled state.
     */
    public static final int POSITON_STATE_DOWN = -1;
    public static final int POSITON_STATE_MOVING = 0;
    public static final int POSITON_STATE_UP = 1;
    public int PositonState = POSITON_STATE_DOWN;
    /**
     * Raw Y of the last touch event. The touch listener compares it with the next move event to
     * get SpeedUp.
     */
    private int lastY = 0;
    /**
     * Upward distance in pixels between two move events, positive when the finger moves up.
     * Example: lastY 500 and a move to 496 give 4, which is at least THRESHOLD, so the banner
     * folds.
     */
    private float SpeedUp = 0.0f;
    /**
     * Minimum upward move between two touch events, in pixels, that folds the banner, both on move
     * and when a touch scroll starts.
     */
    private final int THRESHOLD = 2;
    private HomePageFragmentV5 owner;
    private LayoutInflater inflater;
    private PullToRefreshStickyListHeadersListView mainPagePull2RefreshListView;
    private TimeLineView tlv_main;
    private LinearLayout rl_root;
    private RelativeLayout rl_banner;
    private BannerGalleryV5 bannerView;

    private StickyListHeadersListView innerList;
    private View mContentView;
    /**
     * Height in the layout params of rl_banner, read once in the constructor. It works only if the
     * layout gives the banner an explicit size, since wrap or match values are negative constants.
     */
    private int bannerHeigh;
    /**
     * Distance that rl_root slides up or down when the banner is folded or shown. It is set equal
     * to bannerHeigh.
     */
    private int offset = 0;

    private String classifyTag;
    /**
     * Rows shown by the adapter, in order: combined-live items, live items, the marker rows that
     * buildMainPageData inserts, then scheduled feature programs. Each row position is also an
     * index into this list.
     */
    private ArrayList<ChannelProgramUpgrade> mProgramList;
    /**
     * After loading, this list also holds the combined-live items at its front, so its size is the
     * count of all live rows of both kinds. Marker rows and header rules use that size as the
     * boundary.
     */
    private ArrayList<ChannelProgramUpgrade> mLiveProgramList = new ArrayList<ChannelProgramUpgrade>();
    private ArrayList<ChannelProgramUpgrade> mLiveCombinedProgramList = new ArrayList<ChannelProgramUpgrade>();

    private ArrayList<MainPageTopicItem> mainPageTopics;

    private HomePageRemindListener homePageRemindListener;
    private HomePagePlayBtnListener homePagePlayBtnListener;
    private HomePageCombinedBtnListener homePageCombinedBtnListener;
    private DownloadBtnListener downloadListener;
    private HomePageProgramAdapter homePageProgramAdapter;
    //提醒dialog    显示登录
    private PopupWindow mLoginPopup;
    /**
     * Mask view passed to FyzbLoginUtil.showLoginWindow when an unlogged user taps a clock icon.
     */
    private View main_page_popupwindow_mask;
    /**
     * List position where each distinct day first appears, in ascending order. sections holds the
     * same values boxed for getSections. Both stay null if the constructor saw an empty list.
     */
    private int[] sectionIndices;
    private Integer[] sections;
    private DisplayImageOptions ops, ops2;//cool app

    /**
     * firstVisibleItem from the previous onScroll call. A larger new value means the list moved
     * up, which folds the banner.
     */
    private int firstItem = 0;

    /**
     * Day-of-month labels such as "5日". initSectionIndices appends one label for each new day it
     * finds.
     */
    private ArrayList<String> dateList;
    /**
     * The same section start positions as sectionIndices, kept as a list for the timeline position
     * math in onScroll.
     */
    private ArrayList<Integer> programIndices;

    /**
     * -100 means no such row. A negative value never equals a list position, so getItemViewType
     * never picks the matching special type for it. buildMainPageData resets all three before each
     * build.
     */
    private int coolAppPos = -100;
    private int postbarTopicsPos = -100;
    private int gotoLivePositon = -100;

    /**
     * Holds at most one pending refresh timeout. onRefresh cancels the old timer and task before
     * it schedules new ones, and destory cancels them for good.
     */
    private Timer mTimer;
    private MyTimerTask mTimerTask;
    /**
     * Delay in milliseconds after a pull before MyTimerTask forces the refresh spinner to close.
     */
    private static final int updateTimeout = 9 * 1000;//9s
    /**
     * Page index given by the owner. It is appended to statistics event names so events can be
     * told apart per page.
     */
    private int curentIndex = 0;

    /**
     * Data is loaded and mProgramList is assembled before any view exists, because the section
     * indices and timeline days below are computed from it. All listeners are attached before
     * setAdapter and updateBanner run at the end.
     */
    public MainPageViewProxy(HomePageFragmentV5 owner,
            LayoutInflater inflater,
            ViewGroup container,
            int classify_view_height,
            String classifyTag,
            int index) {
        this.curentIndex = index;
        this.owner = owner;
        this.inflater = inflater;
        this.classifyTag = classifyTag;

        // Each list comes from the shared MainPageChannelProgramData singleton, keyed by the
        // classify tag of this page.
        mProgramList = MainPageChannelProgramData.instance().getProgramClassifyFeature(classifyTag);
        mainPageTopics = MainPageChannelProgramData.instance().getTopicsByType(classifyTag);
        mLiveProgramList = MainPageChannelProgramData.instance().getProgramClassifyLive(classifyTag);
        // The live list is replaced by what channelProgramUpgradeCompletion returns, and later
        // code keeps working on that returned list.
        mLiveProgramList = ChannelHelper.instance().channelProgramUpgradeCompletion(mLiveProgramList);

       // 获取  合并直播的节目数据
        mLiveCombinedProgramList = MainPageChannelProgramData.instance().getProgramClassifyLiveCombined(classifyTag);

        // Inserting at index 0 puts combined-live items first, and the next line puts the whole
        // live list in front of the features. Example: 2 combined, 3 live and 10 features give 15
        // rows: 0-1 combined, 2-4 live, 5-14 features, before any markers are added.
        mLiveProgramList.addAll(0, mLiveCombinedProgramList);

        mProgramList.addAll(0, mLiveProgramList);
       // 首页网络通过data 重新得到mProgramList
        buildMainPageData();
        //cool app
        if (StringUtils.isEquals(classifyTag, "推荐")) {
            // The receiver is created only for the "推荐" tag. The data-changed action only reloads
            // the list. The update action first asks CoolAppDownloadManager to refresh its cool
            // app data, then reloads.
            mCoolAppReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("fyzb_cool_app_data_changed")) {
                        updateData();
                    } else if (intent.getAction().equals("android.intent.action.update_coolapp")) {
                        CoolAppDownloadManager.getInstance().updateCoolAppData();
                        updateData();
                    }
                }
            };
        }
        // The filter carries the same two actions that onReceive tests for, so no other broadcast
        // reaches updateData through this receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("fyzb_cool_app_data_changed");
        filter.addAction("android.intent.action.update_coolapp");

        // destory unregisters this receiver, so destory must be called before the activity goes
        // away.
        owner.getActivity().registerReceiver(mCoolAppReceiver, filter);

        ops = ImageLoaderUtil.getDisplayCoolAppImageOptions();
        // Inflated with attachToRoot false. getContentView hands this view to the owner, which
        // adds it to the pager.
        mContentView = inflater.inflate(R.layout.main_page_vp_item_view, container, false);

       // 遮罩
        main_page_popupwindow_mask = mContentView.findViewById(R.id.main_page_popupwindow_mask);

        homePageRemindListener = new HomePageRemindListener();
       // stick list view
        mainPagePull2RefreshListView = (PullToRefreshStickyListHeadersListView)
                mContentView.findViewById(R.id.fyzb_sticky_list_home_page);

        // Hides the pull indicator, removes dividers and scroll bar, and turns off sticky headers,
        // so day headers scroll away with their rows.
        mainPagePull2RefreshListView.setShowIndicator(false);
        innerList = mainPagePull2RefreshListView.getRefreshableView();
        innerList.setDividerHeight(0);
        innerList.setVerticalScrollBarEnabled(false);
        innerList.setAreHeadersSticky(false);

        // Must exist before initSectionIndices runs a few lines down, because that method appends
        // day labels to dateList.
        dateList = new ArrayList<String>();
        // 播放 点击监听
        homePagePlayBtnListener = new HomePagePlayBtnListener();
        homePageCombinedBtnListener = new HomePageCombinedBtnListener();
        downloadListener = new DownloadBtnListener();

        tlv_main = (TimeLineView) mContentView.findViewById(R.id.tlv_main);
        // Sections and timeline days are built only for a non-empty list. Otherwise sectionIndices
        // stays null, which the day-selected callback checks for.
        if (mProgramList != null && mProgramList.size() != 0) {
            //判断日期
            sectionIndices = initSectionIndices();
            sections = initSections(sectionIndices);

            tlv_main.initDays(initTimeLineViewDays());

        }

        //点击 选择时间回调
        tlv_main.setOnDaySelected(new TimeLineView.OnDaySelectedListener() {
            @Override
            public void onSelected(int index) {
                // The index comes from the TimeLineView. An index past the known sections, or a
                // missing section array, is ignored.
                if (sectionIndices != null && index < sectionIndices.length) {
                    //点击添加一个位移 去定位到时间点
                    innerList.setSelection(sectionIndices[index] + 1);
                }
            }
        });
        // Root of the list content. It is the view that switchBannerVisiable slides up and down by
        // offset.
        rl_root = (LinearLayout) mContentView.findViewById(R.id.main_page_content);//items root

        // The banner gets its page indicator, caption text and OffcutView from this same content
        // view.
        bannerView = (BannerGalleryV5) mContentView.findViewById(R.id.mybanner);
        bannerView.setInfoView(

                (
                        PageIndicatorView
                )
                        mContentView.findViewById(R.id.indicator), (

                                TextView
                        ) mContentView.findViewById(R.id.tv_message),
                (
                        OffcutView
                )mContentView.findViewById(R.id.offcutView)

        );

        // Banner pages advance by themselves every 8000 ms.
        bannerView.setAutoPlayTime(8000);

        // 广告条
        rl_banner = (RelativeLayout) mContentView.findViewById(R.id.rl_banner);
        bannerHeigh = rl_banner.getLayoutParams().height;
        // The negative bottom margin below lets rl_root reach past the bottom by one banner
        // height, so that when it slides up by offset the bottom of the list is not left empty.
        offset = bannerHeigh;

        ((ViewGroup.MarginLayoutParams) rl_root.getLayoutParams()).bottomMargin = -offset;


        // Its constructor also sets ops2, which getView uses for live thumbnails.
        homePageProgramAdapter = new HomePageProgramAdapter();

        //下拉刷新时间调接口。
        mainPagePull2RefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<StickyListHeadersListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<StickyListHeadersListView> refreshView) {
                // Shows the current time in short form as the pull header's last-updated label.
                String label = DateUtils.formatDateTime(
                        GlobalConfig.instance().getApplicationContext(),
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                label = "上次更新于" + label;

                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                // 发送全局消息  此消息也会刷自己的界面。
                Intent intent2 = new Intent();
                // The global refresh broadcast carries "refresh_homepage" as its reason extra, so
                // receivers can tell it came from a home page pull.
                intent2.setAction("android.intent.action.Fyzb_refresh_data");
                intent2.putExtra("reason", "refresh_homepage");
                owner.getActivity().sendBroadcast(intent2);

                // Cancels any earlier timeout so that repeated pulls restart the 9 second window
                // instead of stacking tasks.
                if (mTimerTask != null) {
                    mTimerTask.cancel();
                    mTimerTask = null;
                }
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                    mTimer = null;
                }
                // A cancelled java.util.Timer cannot schedule again, so a new Timer and a new task
                // are made for each pull.
                mTimer = new Timer();
                mTimerTask = new MyTimerTask();
                mTimer.schedule(mTimerTask, updateTimeout);
            }
        });


        mainPagePull2RefreshListView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener() {
            @Override
            public void onPullEvent(final PullToRefreshBase refreshView,
                                    final PullToRefreshBase.State state,
                                    final PullToRefreshBase.Mode direction) {
                // Only the PULL_TO_REFRESH state shows the banner. Other pull states leave it as
                // it is.
                if (state == PullToRefreshBase.State.PULL_TO_REFRESH) {
                    // 下拉时显示广告条
                    switchBannerVisiable(false);
                }
            }
        });


        mainPagePull2RefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When a touch scroll starts right after a fast upward move, counted from the
                // touch listener's last SpeedUp, the banner folds.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    if (SpeedUp >= THRESHOLD) {
                        switchBannerVisiable(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The list moved up since the last call, so the banner folds. Moving down does not
                // show it here; only a pull does.
                if (firstVisibleItem > firstItem) {
                    // 上滑
                    switchBannerVisiable(true);
                }
                firstItem = firstVisibleItem;

                // Maps the first visible row to a day index and the fraction through that day. The
                // -1 undoes the +1 used in onSelected. Example: programIndices [0,5,12] and
                // firstVisibleItem 9 give last_day_index 8. At i=2 the value 12 is above 8, so day
                // 1 and percent (8-5)/(12-5) ≈ 0.43. A row past the last section start keeps the
                // last day with percent 0.
                if (programIndices != null) {
                    int day_index = programIndices.size() - 1;
                    float percent = 0;
                    int last_day_index = firstVisibleItem - 1;
                    int len = programIndices.size();
                    for (int i = 1; i < len; i++) {
                        if (programIndices.get(i) > last_day_index) {
                            day_index = i - 1;
                            percent = ((float) (last_day_index - programIndices.get(i - 1))) / (float) (programIndices.get(i) - programIndices.get(i - 1));
                            break;
                        }
                    }
                    tlv_main.setPostion(day_index, percent);
                }
            }
        });

        // Only tracks finger motion to measure SpeedUp. It returns false so the list still handles
        // the scroll itself.
        mainPagePull2RefreshListView.getRefreshableView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        // Records the release point. SpeedUp keeps its last move value, which
                        // onScrollStateChanged may read later.
                        lastY = (int) event.getRawY();
                        break;

                    case MotionEvent.ACTION_DOWN:
                        // A new touch resets SpeedUp, so an old fast move cannot fold the banner
                        // after this touch starts.
                        lastY = (int) event.getRawY();
                        SpeedUp = 0;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        SpeedUp = lastY - event.getRawY();//这个速度有正有负
                        lastY = (int) event.getRawY();
                        // Each move event that went up by THRESHOLD or more pixels folds the
                        // banner right away.
                        if (SpeedUp >= THRESHOLD) {
                            //标题显示
                            switchBannerVisiable(true);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }

        });

        // The adapter is set after the listeners and after sectionIndices is built, because the
        // header callbacks read sectionIndices.
        mainPagePull2RefreshListView.setAdapter(homePageProgramAdapter);
        updateBanner();
    }

    /**
     * Gives one value per section, taken from getDate().getDay() of the first program of that
     * section. It needs sectionIndices to be non-null and built from the current mProgramList.
     */
    private int[] initTimeLineViewDays() {
        int[] days = new int[sectionIndices.length];
        for (int i = 0; i < sectionIndices.length; i++) {
            ChannelProgramUpgrade program = mProgramList.get(sectionIndices[i]);
            days[i] = program.getDate().getDay();
        }
        return days;
    }

    /**
     * Reloads banner items for this page's classify tag. Returns false only when the banner view
     * is missing.
     */
    @Override
    public boolean updateBanner() {
        if (bannerView != null) {
            bannerView.updateData(BannerDataManagerV5.instance().getItemsByTypeString(classifyTag));
            return true;
        } else {
            return false;
        }
    }

    /**
     * Gate read by buildMainPageData. The cool-app row is inserted only when this returns true.
     */
    private boolean showAppADS() {
        return false;
    }

    // 重新读取并刷新列表数据
    @Override
    public boolean updateData() {
        // Repeats the constructor's loading and merge steps, then rebuilds the markers and
        // sections from scratch. It is called by the cool-app receiver and through the
        // HomePageUpdatableViewProxyInterface.
        mProgramList = MainPageChannelProgramData.instance().getProgramClassifyFeature(classifyTag);

        // topic
        mainPageTopics = MainPageChannelProgramData.instance().getTopicsByType(classifyTag);
        mLiveProgramList = MainPageChannelProgramData.instance().getProgramClassifyLive(classifyTag);
        mLiveProgramList = ChannelHelper.instance().channelProgramUpgradeCompletion(mLiveProgramList);

        //合并直播的节目数据
        mLiveCombinedProgramList = MainPageChannelProgramData.instance().getProgramClassifyLiveCombined(classifyTag);
        // Same order as in the constructor: combined-live first, then live, then features.
        mLiveProgramList.addAll(0, mLiveCombinedProgramList);
        mProgramList.addAll(0, mLiveProgramList);

        buildMainPageData();
        // Unlike the constructor, this runs without an emptiness check. An empty list gives empty
        // section arrays and an empty day array for the timeline.
        sectionIndices = initSectionIndices();
        sections = initSections(sectionIndices);

        tlv_main.initDays(initTimeLineViewDays());
        homePageProgramAdapter.notifyDataSetChanged();

        // Ends the pull spinner as soon as data is in. The pending timeout may still fire later
        // and call onRefreshComplete again.
        mainPagePull2RefreshListView.onRefreshComplete();
        return true;
    }

   //新建 点击 类
    class DownloadBtnListener implements View.OnClickListener {
        /**
         * Handles the cool-app row's icon, titles and button. Each of them carries the CoolApp as
         * its tag, set in getView.
         */
        public void onClick(View v) {
            final CoolApp app = (CoolApp) v.getTag();
            // Quick repeat taps are dropped before any install or dialog step.
            if (BasicToolUtil.isFastClick()) {
                return;
            }
            if (app != null) {
                // A positive getDownload() value leads straight to install. Otherwise the package
                // status decides: status 2 only shows a toast, and any other status asks for
                // confirmation before downloading.
                if (app.getDownload() > 0) {
                    CoolAppDownloadManager.getInstance().installApp(app);
                } else {
                    int state = CoolAppDownloadManager.getInstance().getDownloadedAppStatus(app.getCoolAppPackageName());
                    if (state == 2) {
                        Toast.makeText(GlobalConfig.instance().getApplicationContext(), "下载中暂时不能下载", Toast.LENGTH_SHORT).show();
                    } else {
                        AlertDialog.Builder builder = null;
                        // API levels above 11 build the dialog with the app's own alert theme, and
                        // older levels use the default.
                        if (Build.VERSION.SDK_INT > 11) {
                            builder = new AlertDialog.Builder(owner.getActivity(), R.style.Theme_Fyzb_AlertDialog);
                        } else {
                            builder = new AlertDialog.Builder(owner.getActivity());
                        }
                        builder.setIcon(R.drawable.icon_discovery_app)//
                            .setTitle("应用下载提示")//
                                .setMessage("是否下载" + app.getCoolAppTitle() + "?")//
                                .setPositiveButton("下载",//
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                                // The dialog is dismissed first, then the download
                                                // is handed to CoolAppDownloadManager together with
                                                // the activity.
                                                CoolAppDownloadManager.getInstance().downloadApp(app,
                                                        3,
                                                        owner.getActivity());
                                            }
                                        }//
                                ).setNegativeButton("取消",//
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                }//
                        ).setCancelable(true);
                        AlertDialog dialog = builder.create();
                        if (dialog != null && dialog.isShowing()) {
                            try {
                                dialog.dismiss();
                            } catch (Exception e) {
                            }
                        }
                        // Centres the dialog window before showing it.
                        dialog.getWindow().setGravity(Gravity.CENTER);
                        dialog.show();
                    }
                }
            }
        }
    }

    /**
     * Opens FyzbCombinedPlayActivity for a combined-live row. The row's ChannelProgramUpgrade
     * comes from the tag that getView set on the row mask.
     */
    class HomePageCombinedBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // 获取点击控件的tag
            ChannelProgramUpgrade channelProgram = (ChannelProgramUpgrade) v.getTag();
            // Logs the tap for every click, with the page index in the event name, even when the
            // activity then does not start.
            FyzbStatService.instance().onPageView("enterCombined_" + curentIndex);
            // 跳到合并直播落地页，需要传数据
            Intent intent = new Intent(owner.getActivity(), FyzbCombinedPlayActivity.class);
            intent.putExtra("title", channelProgram.titleDown);
            //合并直播的频道们
            FyzbCombinedPlayActivity.realChannels = channelProgram.realChannels;
            if (channelProgram.realChannels != null && channelProgram.realChannels.size() > 0) {
                owner.getActivity().startActivity(intent);
            }

        }
    }

    /**
     * Plays the channel of a live row. The program's cid is resolved to channel info through
     * ChannelHelper, and false is passed to FyzbEventControler.playChannel.
     */
    class HomePagePlayBtnListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            ChannelProgramUpgrade channelProgram = (ChannelProgramUpgrade) v.getTag();
            FyzbStatService.instance().onPageView("chooseHome_" + curentIndex);
            FyzbEventControler.playChannel(owner.getActivity(),
                    ChannelHelper.instance().getChannelInfo(channelProgram.getCid()), false);
        }
    }

    /**
     * Shared by the feature row body and its clock icon. Both carry the row position as an Integer
     * tag, so pos indexes mProgramList directly.
     */
    class HomePageRemindListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // The cast needs the Integer tag set in getView. A view of another type with this
            // listener would fail here.
            int pos = (Integer) view.getTag();
            switch (view.getId()) {
                // Works only when God.getShowBar() is true. It opens the post bar of the program's
                // first bar id, or shows a toast when the program has none.
                case R.id.main_page_feature_program_content:
                    if (God.getShowBar()) {
                        if (mProgramList.get(pos).getBarIDs().size() > 0) {
                            String postbarId = mProgramList.get(pos).getBarIDs().get(0);
                            Intent intent = new Intent(owner.getActivity(), FyzbPostBarTopicesActivity.class);
                            intent.putExtra("postbarId", postbarId);
                            // The bar name is passed as fixed text and not taken from the program.
                            intent.putExtra("postbarName", "未知吧");
                            owner.getActivity().startActivity(intent);
                            //统计
                            FyzbStatService.instance().onPageView("bar");
                            FyzbStatService.instance().onPageView("bar_norealtime" + postbarId);
                            FyzbStatService.instance().onPageView("barFromHome");
                            FyzbStatService.instance().onPageView("barFromHome_norealtime" + postbarId);

                        } else {
                            UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "该节目暂时无对应的讨论吧.");
                        }
                    }

                    break;
                // Needs a network connection. A logged-in user toggles the push subscription, and
                // an unlogged user gets the login window.
                case R.id.clock:
                    if (!BasicToolUtil.isConnectingToInternet(owner.getActivity())) {
                        UIUtils.showToast(owner.getActivity(), "网络连接异常,请检查网络连接.");
                    } else {
                        if (GlobalConfig.instance().getUserInfo().checkLogin()) {
                            // The tap flips the subscription. refreshClockState then reads
                            // needPush for every row again from PushManager's current tags, so the
                            // icons follow the tag set.
                            if(mProgramList.get(pos).isNeedPush()){
                                PushManager.getInstance().removeTagIfNeed(mProgramList.get(pos).getPushTag());
                                mProgramList.get(pos).setNeedPush(false);
                                refreshClockState();
                            }else{
                                FyzbStatService.instance().onPageView("playBillSubType_" + curentIndex);
                                // The header id of a row is its day section index, so this logs
                                // which day's schedule was subscribed.
                                FyzbStatService.instance().onPageView("playBillSubDay_" + homePageProgramAdapter.getHeaderId(pos));
                                PushManager.getInstance().addTagIfNeed(mProgramList.get(pos).getPushTag());
                                mProgramList.get(pos).setNeedPush(true);
                                refreshClockState();
                            }


                        }else{
                            FyzbStatService.instance().onPageView("playBillSubTypeUnlg_" + curentIndex);
                            // Sets the login screen's static origin before the window shows, so
                            // the login flow can see where it started.
                            FyzbLoginActivity.from = "playbill";
                            FyzbLoginUtil.instance().showLoginWindow(
                                    main_page_popupwindow_mask,
                                    owner.getActivity(),
                                    tlv_main
                            );
                        }
                    }

                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Inserts marker rows into mProgramList just after the live rows, stores their positions in
     * the sentinel fields, then sets needPush on every row. It expects mProgramList to be freshly
     * loaded, since it adds rows and does not remove old ones.
     */
    private void buildMainPageData() {

        ArrayList<CoolApp> feature_apps = new ArrayList<CoolApp>();
        HashMap<String, CoolApp> feature_apps_map = new HashMap<String, CoolApp>();

        ChannelProgramUpgrade point_program = null;
        // All positions are reset because the list was just rebuilt, so old marker positions no
        // longer apply.
        gotoLivePositon = -100;
        postbarTopicsPos = -100;
        coolAppPos =-100;
        boolean hastopics = true;

        // Only the "推荐" tag, and only with live rows, gets the go-to-live marker. Index L-1 is the
        // last live row, whose play time the marker copies. It is inserted at L, so with L=5 the
        // marker sits at position 5.
        if (StringUtils.isEquals(classifyTag,"推荐") && mLiveProgramList.size() > 0) {
          if (mLiveProgramList.size() > 0) {
              point_program = new ChannelProgramUpgrade(""+ mProgramList.get(mLiveProgramList.size() - 1).getPlayTime(),
                      System.currentTimeMillis() + "topic");
              point_program.setPlayTime(mProgramList.get(mLiveProgramList.size() - 1).getPlayTime());
          } else {
              point_program = new ChannelProgramUpgrade(System.currentTimeMillis() + "",
                      System.currentTimeMillis() + "topic");
              point_program.setPlayTime(System.currentTimeMillis());
          }

          mProgramList.add(mLiveProgramList.size(), point_program);
          gotoLivePositon = mLiveProgramList.size();
      }

        // 讨论吧
        if (hastopics && mLiveProgramList.size() > 0) {
            if (mLiveProgramList.size() > 0) {
                point_program = new ChannelProgramUpgrade(
                        "" + mProgramList.get(mLiveProgramList.size() - 1).getPlayTime(),
                        System.currentTimeMillis() + "goto_live");
                point_program.setPlayTime(mProgramList.get(mLiveProgramList.size() - 1).getPlayTime());
            } else {
                point_program = new ChannelProgramUpgrade(System.currentTimeMillis() + "",
                        System.currentTimeMillis() + "goto_live");
                point_program.setPlayTime(System.currentTimeMillis());
            }
            // The marker holds an empty topic list. Its row shows mainPageTopics in getView.
            point_program.setTopics(new ArrayList<>());

            if (StringUtils.isEquals(classifyTag,"推荐")) {//如果是推荐，则讨论吧的位置在下一位，否则按原来规则
                mProgramList.add(mLiveProgramList.size() + 1, point_program);
                postbarTopicsPos =mLiveProgramList.size() + 1;
            }else {
                mProgramList.add(mLiveProgramList.size(), point_program);
                postbarTopicsPos =mLiveProgramList.size() ;
            }

        }

        // Cool app data is refreshed on every build, before the feature-app check below reads it.
        CoolAppDownloadManager.getInstance().updateCoolAppData();
        if (showAppADS()) {//core app
            // The app row's position comes from getHomePage5() and is clamped to the range 0..L.
            // Inserting it at or before L moves both marker rows down one place, so their stored
            // positions are raised by one. A -100 sentinel becomes -99, which still matches no
            // row.
            ChannelProgramUpgrade app_program = new ChannelProgramUpgrade(
                    "" + mProgramList.get(mLiveProgramList.size() - 1).getPlayTime(),
                    "" + System.currentTimeMillis());
            app_program.setCoolApp(CoolAppDownloadManager.getInstance().getFeatureApp());
            coolAppPos = CoolAppDownloadManager.getInstance().getFeatureApp().getHomePage5();
            if (coolAppPos > mLiveProgramList.size() || coolAppPos < 0) {
                coolAppPos = mLiveProgramList.size();
            }
            mProgramList.add(coolAppPos, app_program);

            postbarTopicsPos++;
            gotoLivePositon++;
        }
        // Starts each row's needPush from whether PushManager's current tags contain that row's
        // push tag.
        for(int i = 0; i < mProgramList.size(); i++){
            mProgramList.get(i).setNeedPush(PushManager.getInstance().getCurrentTags().contains(mProgramList.get(i).getPushTag()));
        }
    }

    /**
     * Assigned only for the "推荐" tag. The constructor registers it and destory unregisters it.
     */
    private BroadcastReceiver mCoolAppReceiver;
    public BannerGalleryV5 getBannerView() {
        return bannerView;
    }

    @Override
    public View getContentView() {
        return mContentView;
    }

    /**
     * Recomputes needPush for every row from PushManager's tags and redraws the list, so clock
     * icons match the real subscriptions.
     */
    public void refreshClockState() {
        for(int i = 0; i < mProgramList.size(); i++){
            mProgramList.get(i).setNeedPush(PushManager.getInstance().getCurrentTags().contains(mProgramList.get(i).getPushTag()));
        }
        homePageProgramAdapter.notifyDataSetChanged();
    }

    /**
     * Shows mProgramList with six row layouts and day headers. Its section methods read the outer
     * sectionIndices and sections, so these must be rebuilt whenever the list changes.
     */
    class HomePageProgramAdapter extends BaseAdapter implements StickyListHeadersAdapter, SectionIndexer {
        /**
         * Sets the outer ops2, the display options for live and combined-live thumbnails.
         */
        public HomePageProgramAdapter() {
            ops2 = ImageLoaderUtil.getDisplayImageOptions();
        }

        @Override
        public int getCount() {
            return mProgramList.size();
        }

        @Override
        public Object getItem(int position) {
            return mProgramList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across rebuilds.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 6;
        }

        /**
         * With no cool app (coolAppPos -100), C combined rows and L live rows in all: rows below C
         * are combined, rows from C up to L are live, and rows from L on are topics, go-to-live
         * (only for "推荐") or feature. Example C=2, L=5 with "推荐": 0-1 combined, 2-4 live, 5
         * go-to-live, 6 topics, 7 onward feature. A cool-app row moves the boundaries by one.
         */
        @Override
        public int getItemViewType(int position) {
            int type = LIST_TYPE_LIVE;
            //判断是否是广告
            if (position == coolAppPos) {
                type = LIST_TYPE_APP;
            } else if (position < ((coolAppPos > 0 && coolAppPos < mLiveCombinedProgramList.size()) ? 1 : 0) + mLiveCombinedProgramList.size()) {
                type = LIST_TYPE_COMBINED_LIVE;
            } else if (position >= ((coolAppPos >= 0) ? 1 : 0) + mLiveProgramList.size()) {
                if (position == postbarTopicsPos) {
                    type = LIST_TYPE_POSTBAR_TOPICS;
                } else if (position == gotoLivePositon && StringUtils.isEquals(classifyTag,"推荐")) {
                    type = LIST_TYPE_GOTO_LIVE;
                } else {
                    type = LIST_TYPE_FEATURE;
                }
            }
            return type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolderApp viewHolderApp = null;
            ViewHolderLive viewHolderLive = null;
            ViewHolderFeature viewHolderFeature = null;
            ViewHolderTopics viewHolderTopics = null;
            ViewHolderGotoLive viewHolderGotoLive = null;
            ViewHolderLiveCombined viewHolderLiveCombined = null;
            int type = 0;
            // Each bound item records its current position through setPosition.
            ChannelProgramUpgrade item = mProgramList.get(position);
            item.setPosition(position);
            type = getItemViewType(position);
            // Fresh rows are inflated by type. A recycled convertView is assumed to carry the
            // holder of the same type, which ListView ensures by recycling per getItemViewType.
            if (convertView == null) {
                if (type == LIST_TYPE_LIVE) {
                    convertView = inflater.inflate(R.layout.main_page_live_program_item, parent, false);
                    viewHolderLive = new ViewHolderLive(convertView);
                    convertView.setTag(viewHolderLive);
                } else if (type == LIST_TYPE_FEATURE) {
                    convertView = inflater.inflate(R.layout.main_page_playbill_item, parent, false);
                    viewHolderFeature = new ViewHolderFeature(convertView);
                    convertView.setTag(viewHolderFeature);
                } else if (type == LIST_TYPE_APP) {
                    convertView = inflater.inflate(R.layout.main_page_coolapp_item, parent, false);
                    viewHolderApp = new ViewHolderApp(convertView);
                    convertView.setTag(viewHolderApp);
                } else if (type == LIST_TYPE_POSTBAR_TOPICS) {
                    convertView = inflater.inflate(R.layout.main_page_postbar_topics_gallery, parent, false);
                    viewHolderTopics = new ViewHolderTopics(convertView);
                    convertView.setTag(viewHolderTopics);
                } else if (type == LIST_TYPE_GOTO_LIVE) {
                    convertView = inflater.inflate(R.layout.main_page_list_goto_live_item, parent, false);
                    viewHolderGotoLive = new ViewHolderGotoLive(convertView);
                    convertView.setTag(viewHolderGotoLive);
                } else if (type == LIST_TYPE_COMBINED_LIVE) {
                    convertView = inflater.inflate(R.layout.main_page_live_combined_program_item, parent, false);
                    viewHolderLiveCombined = new ViewHolderLiveCombined(convertView);
                    convertView.setTag(viewHolderLiveCombined);
                }
            } else {
                if (type == LIST_TYPE_LIVE) {
                    viewHolderLive = (ViewHolderLive) convertView.getTag();
                } else if (type == LIST_TYPE_FEATURE) {
                    viewHolderFeature = (ViewHolderFeature) convertView.getTag();
                } else if (type == LIST_TYPE_APP) {
                    viewHolderApp = (ViewHolderApp) convertView.getTag();
                } else if (type == LIST_TYPE_POSTBAR_TOPICS) {
                    viewHolderTopics = (ViewHolderTopics) convertView.getTag();
                } else if (type == LIST_TYPE_GOTO_LIVE) {
                    viewHolderGotoLive = (ViewHolderGotoLive) convertView.getTag();
                } else if (type == LIST_TYPE_COMBINED_LIVE) {
                    viewHolderLiveCombined = (ViewHolderLiveCombined) convertView.getTag();
                }
            }

            // Combined rows use titleShow as their name and hide the online count. Their mask
            // opens the combined play page with the item as tag.
            if (type == LIST_TYPE_COMBINED_LIVE) {
                // 设置直播频道显示名
                viewHolderLiveCombined.channelName.setText(item.titleShow);
                String textUp = item.getTitleUp();
                String textDown = item.getTitleDown();
                if (StringUtils.isEmpty(textUp)) {
                    viewHolderLiveCombined.titleUp.setVisibility(View.GONE);
                } else {
                    viewHolderLiveCombined.titleUp.setVisibility(View.VISIBLE);
                    viewHolderLiveCombined.titleUp.setText(textUp);
                }
                if (StringUtils.isEmpty(textDown)) {
                    viewHolderLiveCombined.titleDown.setVisibility(View.GONE);
                } else {
                    viewHolderLiveCombined.titleDown.setVisibility(View.VISIBLE);
                    viewHolderLiveCombined.titleDown.setText(textDown);
                }

                //直播频道缩略图
                if (StringUtils.isNotEmpty(item.getThumbUrl())) {
                    ImageLoader.getInstance().displayImage(item.getThumbUrl(), viewHolderLiveCombined.thumb, ops2);
                } else {
                    viewHolderLiveCombined.thumb.setImageResource(R.drawable.no_thumb_bg);
                }
                // 合并直播的在线人数隐藏
                viewHolderLiveCombined.onLine.setVisibility(View.GONE);
                viewHolderLiveCombined.home_page_live_item_mask.setTag(item);
                viewHolderLiveCombined.home_page_live_item_mask.setOnClickListener(homePageCombinedBtnListener);
            } else if (type == LIST_TYPE_LIVE) {
                //直播频道显示名
                viewHolderLive.channelName.setText(item.getChannelName());
                String textUp = item.getTitleUp();
                String textDown = item.getTitleDown();

                if (StringUtils.isEmpty(textUp)) {
                    viewHolderLive.titleUp.setVisibility(View.GONE);
                } else {
                    viewHolderLive.titleUp.setVisibility(View.VISIBLE);
                    viewHolderLive.titleUp.setText(textUp);
                }

                if (StringUtils.isEmpty(textDown)) {
                    viewHolderLive.titleDown.setVisibility(View.GONE);
                } else {
                    viewHolderLive.titleDown.setVisibility(View.VISIBLE);
                    viewHolderLive.titleDown.setText(textDown);
                }

                //直播频道缩略图
                if (StringUtils.isNotEmpty(item.getThumbUrl())) {
                    ImageLoader.getInstance().displayImage(item.getThumbUrl(), viewHolderLive.thumb, ops2);
                } else {
                    viewHolderLive.thumb.setImageResource(R.drawable.no_thumb_bg);
                }

                //在线人数
                viewHolderLive.onLine.setText(item.getOnLine());
                viewHolderLive.home_page_live_item_mask.setTag(item);
                viewHolderLive.home_page_live_item_mask.setOnClickListener(homePagePlayBtnListener);
            } else if (type == LIST_TYPE_FEATURE) {
                String textUp = item.getTitleUp();
                String textDown = item.getTitleDown();
                String channelName = item.getChannelName();
                if (StringUtils.isEmpty(textUp)) {
                    viewHolderFeature.program_info_title_up.setVisibility(View.INVISIBLE);
                } else {
                    viewHolderFeature.program_info_title_up.setVisibility(View.VISIBLE);
                    viewHolderFeature.program_info_title_up.setText(textUp.trim());
                }

                if (StringUtils.isEmpty(textDown)) {
                    viewHolderFeature.program_info_title_down.setVisibility(View.GONE);
                } else {
                    viewHolderFeature.program_info_title_down.setVisibility(View.VISIBLE);
                    viewHolderFeature.program_info_title_down.setText(textDown.trim());
                }
                if (StringUtils.isEmpty(channelName)) {
                    viewHolderFeature.program_info_cname.setVisibility(View.GONE);
                } else {
                    viewHolderFeature.program_info_cname.setVisibility(View.VISIBLE);
                    viewHolderFeature.program_info_cname.setText(channelName.trim());
                }
                //讨论吧角标显示逻辑
                if (God.getShowBar()) {
                    if (item.getBarIDs().size() > 0) {
                        viewHolderFeature.fyzb_postbar_flag.setVisibility(View.VISIBLE);
                    } else {
                        viewHolderFeature.fyzb_postbar_flag.setVisibility(View.INVISIBLE);
                    }
                } else {
                    viewHolderFeature.fyzb_postbar_flag.setVisibility(View.INVISIBLE);
                }
                String time = item.getTime24Hour();
                viewHolderFeature.time.setText(time);

                // Both tags hold the row position, which HomePageRemindListener uses to index
                // mProgramList.
                viewHolderFeature.clock.setTag(position);
                viewHolderFeature.main_page_feature_program_content.setTag(position);
                // The rank number is shortened by getRank, for example 12345 shows as "1.2万".
                viewHolderFeature.program_info_rank.setText(getRank(item.getFakeRank()));
                // The icon follows isNeedPush, which buildMainPageData and refreshClockState keep
                // in line with the push tags.
                viewHolderFeature.clock.setImageResource(item.isNeedPush() ? R.drawable.clock_selected : R.drawable.clock_unselected);
                viewHolderFeature.main_page_feature_program_content.setOnClickListener(homePageRemindListener);
                viewHolderFeature.clock.setOnClickListener(homePageRemindListener);
            } else if (type == LIST_TYPE_APP) {
                String textUp = item.getCoolApp().getCoolAppTitle();
                String textDown = item.getCoolApp().getCoolAppDescription();
                if (StringUtils.isEmpty(textUp)) {
                    viewHolderApp.program_info_title_up.setVisibility(View.INVISIBLE);
                } else {
                    viewHolderApp.program_info_title_up.setVisibility(View.VISIBLE);
                    viewHolderApp.program_info_title_up.setText(textUp.trim());
                }
                if (StringUtils.isEmpty(textDown)) {
                    viewHolderApp.program_info_title_down.setVisibility(View.GONE);
                } else {
                    viewHolderApp.program_info_title_down.setVisibility(View.VISIBLE);
                    viewHolderApp.program_info_title_down.setText(textDown.trim());
                }
                ImageLoader.getInstance().displayImage(item.getCoolApp().getCoolAppIconUrl(), viewHolderApp.appIcon, ops);
                viewHolderApp.downloadBtn.setTag(item.getCoolApp());
                viewHolderApp.downloadBtn.setOnClickListener(downloadListener);
                viewHolderApp.appIcon.setTag(item.getCoolApp());
                viewHolderApp.appIcon.setOnClickListener(downloadListener);
                viewHolderApp.program_info_title_down.setTag(item.getCoolApp());
                viewHolderApp.program_info_title_down.setOnClickListener(downloadListener);
                viewHolderApp.program_info_title_up.setTag(item.getCoolApp());
                viewHolderApp.program_info_title_up.setOnClickListener(downloadListener);
            } else if (type == LIST_TYPE_POSTBAR_TOPICS) {
                // 设置讨论吧
                if (mainPageTopics.size() > 0) {
                    viewHolderTopics.mainPagePostbarGallery.bindData(mainPageTopics);
                    //如果不为0
                    viewHolderTopics.mainPagePostbarGallery.setVisibility(View.VISIBLE);
                    viewHolderTopics.pageIndicatorView.setVisibility(View.VISIBLE);
                    viewHolderTopics.main_page_item_custom_divider.setVisibility(View.VISIBLE);
                    viewHolderTopics.main_page_postbar_gallery_divider_bottom.setVisibility(View.VISIBLE);
                    viewHolderTopics.mainPagePostbarGallery.initPageIndicatorView(viewHolderTopics.pageIndicatorView);
                } else {
                    viewHolderTopics.mainPagePostbarGallery.setVisibility(View.GONE);
                    viewHolderTopics.pageIndicatorView.setVisibility(View.GONE);
                    viewHolderTopics.main_page_item_custom_divider.setVisibility(View.GONE);
                    viewHolderTopics.main_page_postbar_gallery_divider_bottom.setVisibility(View.GONE);
                }
            } else if (type == LIST_TYPE_GOTO_LIVE) {//去直播
                // Shows the count in ChannelHelper.goodChannelsNum. A tap asks the owner to scroll
                // to its old main page.
                viewHolderGotoLive.gotoLiveText.setText("还有" + ChannelHelper.instance().goodChannelsNum + "个节目正在直播，随便看看.");
                viewHolderGotoLive.home_page_goto_live_item_mask.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        owner.scrollToOldMainPage();
                    }
                });
            }
            return convertView;
        }

        /**
         * Rows before L, the live and combined rows, get an empty View and so no date header.
         * Other rows get a header with month+1 and the date. Example: getMonth() 0 and getDate() 5
         * give "1月5日".
         */
        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            View view = null;
            if (position == 0 || position < mLiveProgramList.size()) {
                view = new View(owner.getActivity());
            } else {
                ChannelProgramUpgrade item = mProgramList.get(position);
                view = inflater.inflate(R.layout.main_page_playbill_section_view, parent, false);
                TextView text = (TextView) view.findViewById(R.id.section_date);
                text.setText((item.getDate().getMonth() + 1) + "月" + item.getDate().getDate() + "日");
            }
            return view;
        }

        /**
         * The header id is the day section index, so rows of the same day share one header.
         */
        @Override
        public long getHeaderId(int position) {
            return getSectionForPosition(position);
        }

        /**
         * An out-of-range section is clamped to the first or last section before it is looked up.
         */
        @Override
        public int getPositionForSection(int section) {
            if (section >= sectionIndices.length) {
                section = sectionIndices.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return sectionIndices[section];
        }

        /**
         * Returns the last section whose start is at or before the position. Example [0,5,12]:
         * position 7 stops at i=2 and returns 1, and position 20 returns 2. It needs
         * sectionIndices to be non-null.
         */
        @Override
        public int getSectionForPosition(int position) {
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
    }

    // 以动画收起或展开广告条，状态改变时返回true
    public boolean switchBannerVisiable(boolean flag) {
        // true folds the banner and false shows it. Each direction works only from the opposite
        // settled state, so calls during MOVING or in the same state return false.
        if (flag && PositonState == POSITON_STATE_DOWN) {
            PositonState = POSITON_STATE_MOVING;
            // API levels above 14 move rl_root up by offset with ViewPropertyAnimator. The end
            // callback marks the state UP.
            if (Build.VERSION.SDK_INT > 14) {
                ViewPropertyAnimator.animate(rl_root)
                        .yBy(-offset)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                PositonState = POSITON_STATE_UP;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            } else {
                // Older levels use a view animation, which does not move the layout. On end the
                // animation is cleared and the banner height is set to 0, so the content really
                // takes the freed space.
                TranslateAnimation anim = new TranslateAnimation(0, 0, 0, -offset);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        PositonState = POSITON_STATE_UP;
                        rl_root.clearAnimation();
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rl_banner.getLayoutParams();
                        params.height =0;

                        rl_banner.setLayoutParams(params);
                    }
                });
                anim.setDuration(500);
                rl_root.startAnimation(anim);
            }
        } else if (!flag && PositonState == POSITON_STATE_UP) {
            PositonState = POSITON_STATE_MOVING;

            // Moves rl_root back down by offset. The end callback marks the state DOWN.
            if (Build.VERSION.SDK_INT > 14) {
                ViewPropertyAnimator.animate(rl_root)
                        .yBy(offset)
                        .setListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                PositonState = POSITON_STATE_DOWN;
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
            } else {
                // First gives the banner back its height of offset, then animates the content from
                // -offset to 0, so it starts where the folded layout drew it and slides down.
                TranslateAnimation anim = new TranslateAnimation(0, 0, -offset, 0);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        PositonState = POSITON_STATE_DOWN;
                    }
                });
                anim.setDuration(500);
                rl_banner.getLayoutParams().height = offset;
                rl_banner.requestLayout();

                rl_root.startAnimation(anim);
            }
        } else {
            return false;
        }
        return true;
    }


    /**
     * Scans rows in order and records the first position of each distinct getDay() value. As side
     * effects it sets programIndices and appends day labels. Example days A,A,B,B,B,C give
     * [0,2,5]. A day seen before does not start a new section even if it appears again later.
     */
    private int[] initSectionIndices() {
        Map<String, Integer> sectionMap = new HashMap<String, Integer>();
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (int i = 0; i < mProgramList.size(); i++) {
            ChannelProgramUpgrade item = mProgramList.get(i);
            String day = item.getDay();
            if (!sectionMap.containsKey(day)) {
                sectionMap.put(day, i);
                indices.add(i);
                dateList.add((mProgramList.get(i).getDate().getDate() + "日"));
            }
        }
        programIndices = indices;
        int[] sections = new int[indices.size()];

        for (int i = 0; i < sections.length; i++) {
            sections[i] = indices.get(i);
        }
        return sections;

    }

    /**
     * Boxes the section starts for getSections, keeping the same order.
     */
    private Integer[] initSections(int[] sectionIndices) {
        Integer[] sections = new Integer[sectionIndices.length];

        for (int i = 0; i < sectionIndices.length; i++) {
            sections[i] = sectionIndices[i];
        }

        return sections;
    }

    /**
     * Holds the views of the topics row: the gallery, its page indicator and two dividers that are
     * shown or hidden together.
     */
    private static class ViewHolderTopics {
        MainPagePostbarGallery mainPagePostbarGallery;
        PageIndicatorView pageIndicatorView;
        View main_page_item_custom_divider;
        View main_page_postbar_gallery_divider_bottom;

        public ViewHolderTopics(View view) {
            mainPagePostbarGallery = (MainPagePostbarGallery) view.findViewById(R.id.main_page_postbar_gallery);
            pageIndicatorView = (PageIndicatorView) view.findViewById(R.id.indicator);
            main_page_item_custom_divider = view.findViewById(R.id.main_page_item_custom_divider);
            main_page_postbar_gallery_divider_bottom = view.findViewById(R.id.main_page_postbar_gallery_divider_bottom);
        }
    }

    /**
     * Jumps the list back to its first row.
     */
    @Override
    public void clearScrollState() {
        if (innerList != null) {
            innerList.setSelection(0);
        }

    }

    @Override
    public void stopADBanner() {
    }

    /**
     * Must be called when the page is discarded. It unregisters the receiver from the constructor,
     * stops the banner, and cancels any pending refresh timeout so no late callback runs.
     */
    @Override
    public void destory() {
        if (mCoolAppReceiver != null) {
            this.owner.getActivity().unregisterReceiver(mCoolAppReceiver);
        }
        if (bannerView != null) {
            bannerView.OnDestroy();
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Uses the same view ids as ViewHolderLive but in the combined-live layout. The online view is
     * found here but hidden in getView.
     */
    private static class ViewHolderLiveCombined {
        View home_page_live_item_mask;
        ImageView thumb;
        TextView titleUp;
        TextView channelName;
        TextView onLine;
        TextView titleDown;

        public ViewHolderLiveCombined(View view) {
            home_page_live_item_mask = view.findViewById(R.id.home_page_live_item_mask);
            thumb = (ImageView) view.findViewById(R.id.v5_main_page_item_thumb);
            titleUp = (TextView) view.findViewById(R.id.v5_main_page_item_title_up);
            channelName = (TextView) view.findViewById(R.id.v5_main_page_item_channel_name);
            onLine = (TextView) view.findViewById(R.id.v5_main_page_item_online);
            titleDown = (TextView) view.findViewById(R.id.v5_main_page_item_title_down);
        }
    }

    /**
     * Holds the views of the cool-app row. All four get the CoolApp tag and the download listener.
     */
    private static class ViewHolderApp {
        ImageView appIcon;
        TextView program_info_title_up;//标题
        TextView program_info_title_down;//详情
        TextView downloadBtn;

        public ViewHolderApp(View view) {
            appIcon = (ImageView) view.findViewById(R.id.cool_app_icon);
            program_info_title_up = (TextView) view.findViewById(R.id.program_info_title_up);
            program_info_title_down = (TextView) view.findViewById(R.id.program_info_title_down);
            downloadBtn = (TextView) view.findViewById(R.id.cool_app_download_btn);

        }
    }

    /**
     * Holds the views of a scheduled program row. The content view and the clock are the targets
     * for HomePageRemindListener.
     */
    private static class ViewHolderFeature {
        View main_page_feature_program_content;
        ImageView fyzb_postbar_flag;
        TextView time;//时间
        TextView program_info_title_up;//标题
        TextView program_info_title_down;//详情
        TextView program_info_cname;//频道名
        ImageView clock;
        TextView program_info_rank;//人气


        public ViewHolderFeature(View view) {
            main_page_feature_program_content = view.findViewById(R.id.main_page_feature_program_content);
            fyzb_postbar_flag = (ImageView) view.findViewById(R.id.fyzb_postbar_flag);
            time = (TextView) view.findViewById(R.id.program_info_time);
            program_info_title_up = (TextView) view.findViewById(R.id.program_info_title_up);
            program_info_title_down = (TextView) view.findViewById(R.id.program_info_title_down);
            program_info_cname = (TextView) view.findViewById(R.id.program_info_cname);
            clock = (ImageView) view.findViewById(R.id.clock);
            program_info_rank = (TextView) view.findViewById(R.id.program_info_rank);

        }
    }

    /**
     * Holds the views of a live channel row, whose mask plays the channel.
     */
    private static class ViewHolderLive {
        View home_page_live_item_mask;
        ImageView thumb;
        TextView titleUp;
        TextView channelName;
        TextView onLine;
        TextView titleDown;

        public ViewHolderLive(View view) {
            home_page_live_item_mask = view.findViewById(R.id.home_page_live_item_mask);
            thumb = (ImageView) view.findViewById(R.id.v5_main_page_item_thumb);
            titleUp = (TextView) view.findViewById(R.id.v5_main_page_item_title_up);
            channelName = (TextView) view.findViewById(R.id.v5_main_page_item_channel_name);
            onLine = (TextView) view.findViewById(R.id.v5_main_page_item_online);
            titleDown = (TextView) view.findViewById(R.id.v5_main_page_item_title_down);
        }
    }

    /**
     * Holds the text and click mask of the go-to-live marker row.
     */
    private static class ViewHolderGotoLive {
        TextView gotoLiveText;
        View home_page_goto_live_item_mask;

        public ViewHolderGotoLive(View view) {
            gotoLiveText = (TextView) view.findViewById(R.id.main_page_goto_live);
            home_page_goto_live_item_mask = view.findViewById(R.id.home_page_goto_live_item_mask);

        }
    }


    /**
     * Runs on the Timer thread, so it posts onRefreshComplete to the UI thread. It does nothing
     * once the owner has no activity.
     */
    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            if (owner != null && owner.getActivity() != null) {
                owner.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mainPagePull2RefreshListView != null) {
                            mainPagePull2RefreshListView.onRefreshComplete();
                        }
                    }
                });
            }
        }
    }

    /**
     * Up to 9999 the number is shown as is. Up to 99999 it is shown in 万 with one decimal, for
     * example 12345 gives "1.2万". Up to 9999999 it uses whole 万 by integer division, for example
     * 123456 gives "12万". Above that it uses 千万 with one decimal, for example 12345678 gives
     * "1.2千万".
     */
    private String getRank(int mRank) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setMaximumFractionDigits(1);
        if (mRank <= 9999) {
            return mRank + "";
        } else if (mRank > 9999 && mRank <= 99999) {
            return nf.format((mRank + 0.0) / 10000) + "万";
        } else if (mRank > 99999 && mRank <= 9999999) {
            return mRank / 10000 + "万";
        }

        return nf.format((mRank + 0.0) / 10000000) + "千万";

    }
}
