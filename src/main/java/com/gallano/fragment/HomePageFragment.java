/*
 * Shows one channel page: a pull-to-refresh list whose header is an auto-playing banner and whose
 * rows come from a GridAdapter wrapped around a DataChannelAdapter. A tapped cell either starts
 * the ad app's install or download flow or plays the channel, and a long press subscribes to it.
 * Pulling down broadcasts a refresh request and starts a one-shot timer that ends the spinner if
 * updateChannels has not already done so. onResume reloads channel and banner data, and onPause
 * and onDestroy stop the banner and the timer. Instances should come from newInstance, because
 * onCreate reads the arguments bundle unchecked.
 */
package com.gallano.fragment;

import air.fyzb3.R;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.FyzbEventControler;
import com.gallano.channel.Channel;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.ui.Banner.BannerDataManager;
import com.gallano.ui.Banner.BannerGallery;
import com.gallano.ui.GridAdapter;
import com.gallano.ui.OffcutView;
import com.gallano.ui.PageIndicatorView;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.Timer;

public class HomePageFragment extends FyzbBaseFragment {

    protected DataChannelAdapter mAdapter;
    /**
     * onCreate prefixes this with the channel key, so log lines read like "news Fragment
     * onCreate".
     */
    protected String             TAG      = " Fragment";
    public static final String   KEY_NAME = "CHANNEL_NAME";
    public static final String   KEY_TYPE = "CHANNEL_TYPE";

    protected BannerGallery      mBanner;
    protected ListView           channelList;
    /**
     * Milliseconds, used both as the banner's auto-play interval and as the longest time a
     * pull-to-refresh spinner stays open.
     */
    private static final int     updateTimeout = 8000;
    protected PullToRefreshListView pullToRefreshList;
    /**
     * Each pull replaces this task. MyTimerTask compares itself against this field to tell whether
     * it is still the current timeout.
     */
    private MyTimerTask          mTimerTask;
    private Timer                mTimer;
    protected View               loadingView;

    /** pull_refresh_lastupdate */
    private String               pull_refresh_lastupdate;

    protected String             mChannelKey;
    protected int                mChannelType;

    /**
     * Packs key and type into the arguments bundle so that onCreate can read them back, including
     * when Android recreates the fragment from its saved arguments.
     */
    public static HomePageFragment newInstance(String channelKey, int channelType) {
        LogOut.d("ChannelFragment newInstance");
        HomePageFragment fragment = new HomePageFragment();
        Bundle args = new Bundle();
        args.putString(KEY_NAME, channelKey);
        args.putInt(KEY_TYPE, channelType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The bundle is expected to hold KEY_NAME and KEY_TYPE. Missing values fall back to the
     * defaults applied in onCreate.
     */
    public static HomePageFragment newInstance(Bundle bundle) {
        LogOut.d("ChannelFragment newInstance");
        HomePageFragment fragment = new HomePageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * -1 means no count was set, and initContentView then uses two columns.
     */
    protected int NumColumns = -1;

    /**
     * Takes effect only if called before onCreateView, because the count is read once, in
     * initContentView.
     */
    public void SetNumNumber(int num) {
        NumColumns = num;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is non-null when built through a factory. A missing string key yields
        // null and a missing int key yields 0, and both are normalised below.
        mChannelKey = getArguments().getString(KEY_NAME);
        mChannelType = getArguments().getInt(KEY_TYPE);

        if (mChannelKey == null) {
            mChannelKey = "";
        }
        // An absent or zero type becomes -1. The click handler logs homepage statistics only for
        // -1.
        if (mChannelType == 0) {
            mChannelType = -1;
        }
        TAG = mChannelKey + TAG;

        pull_refresh_lastupdate = getActivity().getResources()
                .getString(R.string.pull_refresh_lastupdate);
        // Guards the label prefix so the refresh label never starts with "null".
        if (pull_refresh_lastupdate == null) {
            pull_refresh_lastupdate = "";
        }

        LogOut.d(TAG + " onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogOut.d(TAG + " onCreateView");

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.layout_homepage, container, false);

        pullToRefreshList = (PullToRefreshListView) view.findViewById(R.id.fyzb_channels);
        pullToRefreshList.setShowIndicator(false);
        // The inner ListView is what receives the banner header and the grid adapter.
        channelList = pullToRefreshList.getRefreshableView();

        loadingView = view.findViewById(R.id.loading_view);

        // Must run after pullToRefreshList, channelList and loadingView are assigned, because it
        // wires all three and its data callback toggles their visibility.
        initContentView();

        CoolAppDownloadManager.getInstance().updateCoolAppData();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        LogOut.d(TAG + " onActivityCreated");
        super.onActivityCreated(savedInstanceState);
    }

    protected void initContentView() {

        // The third argument is false only when the configured channel name equals "anzhi", and
        // true for every other name.
        mAdapter = new DataChannelAdapter(getActivity(), mChannelType, GlobalConfig
                .instance().getChannelName().equals("anzhi") ? false : true);

        // When a load has data the list is shown. Otherwise the loading view replaces it.
        mAdapter.setCallBack(new DataRequestCallBack() {
            @Override
            public void onFinish(boolean hasMoreData) {
                if (hasMoreData) {
                    showContentView();
                } else {
                    hideContentView();
                }
            }
        });

        // Lets list children draw outside their own bounds instead of being clipped.
        channelList.setClipChildren(false);

        // view banner
        View bannerContent = LayoutInflater.from(getActivity()).inflate(R.layout.view_banner, null);
        mBanner = (BannerGallery) bannerContent.findViewById(R.id.mybanner);
        mBanner.setInfoView(
                (PageIndicatorView) bannerContent.findViewById(R.id.indicator),
                (TextView) bannerContent.findViewById(R.id.tv_program),
                (TextView) bannerContent.findViewById(R.id.tv_message),
                (OffcutView) bannerContent.findViewById(R.id.offcut));
        mBanner.setAutoPlayTime(updateTimeout);
        // The header is added before setAdapter is called further down, an order that older
        // ListView versions require.
        channelList.addHeaderView(bannerContent);
        channelList.setDivider(null);
        // The same padding is applied on the left and the right.
        int val = getResources().getDimensionPixelSize(R.dimen.channels_list_right_left_padding);
        GridAdapter gridAdapter = new GridAdapter<DataChannelAdapter>(getActivity(), mAdapter);
        gridAdapter.setPaddingLeft(val);
        gridAdapter.setPaddingRight(val);
        gridAdapter.setHorizontalSpace(getResources().getDimensionPixelSize(
                R.dimen.channels_horizontal_spacing));
        // The column count goes to both adapters so that the grid's rows and the data adapter's
        // item math agree, for example two columns by default.
        if (NumColumns == -1) {
            gridAdapter.setNumColumns(2);
            mAdapter.setNumColumns(2);
        } else {
            gridAdapter.setNumColumns(NumColumns);
            mAdapter.setNumColumns(NumColumns);
        }
        gridAdapter.setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {
            @Override
            public void onItemClick(int position, int itemViewPosition) {
                // Ad cells hold a CoolApp rather than a Channel.
                if (mAdapter.isAds(itemViewPosition)) {
                    final CoolApp app = mAdapter.getAds();
                    if (app != null) {
                        // A positive download value installs immediately with no prompt. Otherwise
                        // the current download status decides between a toast and a confirmation
                        // dialog.
                        if (app.getDownload() > 0) {
                            CoolAppDownloadManager.getInstance().installApp(app);
                        } else {
                            int download_status = CoolAppDownloadManager.getInstance()
                                    .getDownloadedAppStatus(app.getCoolAppPackageName());
                            // 2 means the app is still downloading
                            if (download_status == 2) {
                                // The toast tells the user the app is already downloading and
                                // cannot be downloaded again yet.
                                Toast.makeText(
                                        GlobalConfig.instance().getApplicationContext(),
                                        "下载中暂时不能下载",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                android.app.AlertDialog.Builder adb = null;
                                // The themed dialog constructor is used only above SDK 11, and the
                                // plain one otherwise.
                                if (Build.VERSION.SDK_INT > 11) {
                                    adb = new android.app.AlertDialog.Builder(getActivity(),
                                            R.style.Theme_Fyzb_AlertDialog);
                                } else {
                                    adb = new android.app.AlertDialog.Builder(getActivity());
                                }
                                // The dialog cannot be cancelled with Back, so the user must pick
                                // a button. The positive button dismisses and starts the download,
                                // and the negative button only dismisses.
                                adb.setIcon(R.drawable.icon_discovery_app)
                                        .setTitle("应用下载提示")
                                        .setMessage("是否下载" + app.getCoolAppTitle() + "?")
                                        .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (dialog != null)
                                                    dialog.dismiss();
                                                CoolAppDownloadManager.getInstance().downloadApp(
                                                        app, 3, getActivity());
                                            }
                                        })
                                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (dialog != null)
                                                    dialog.dismiss();
                                            }
                                        }).setCancelable(false);
                                android.app.AlertDialog dlg = adb.create();
                                if (dlg != null && dlg.isShowing()) {
                                    try {
                                        dlg.dismiss();
                                    } catch (Exception e) {
                                    }
                                }
                                // Centers the dialog window before showing it.
                                dlg.getWindow().setGravity(Gravity.CENTER);
                                dlg.show();
                            }
                        }
                    }
                } else {

                    // The page view is counted on every channel tap, before and regardless of
                    // whether playback starts.
                    FyzbStatService.instance().onPageView("chooseAll_v4");

                    // Play statistics are sent only when playChannel returns true on the homepage
                    // type -1. The position label looks like "homepage__5" for item index 5.
                    if (FyzbEventControler.playChannel(getActivity(),
                            mAdapter.getItem(itemViewPosition), false)) {
                        if (-1 == mChannelType) {
                            FyzbStatProxy.instance().onEvent(getActivity(), StatEnum.PLAYER,
                                    "play_from_homepage");

                            FyzbStatProxy.instance().onEvent(getActivity(),
                                    StatEnum.SELECT_POSITION_HOME,
                                    "homepage__" + itemViewPosition);
                        }
                    }

                }
            }
        });
        gridAdapter.setOnItemLongClickListener(new GridAdapter.OnGridItemLongClickListener() {
            @Override
            public void onItemLongClick(int position, int itemViewPosition) {
                // A null item makes the long press do nothing, with no subscription and no event.
                Channel item = mAdapter.getItem(itemViewPosition);
                if (item != null) {
                    FyzbEventControler.subscribeChannel(getActivity(), item);
                    FyzbStatProxy.instance().onEvent(getActivity(), StatEnum.FAVORITE,
                            "favorite_from_page");
                }
            }
        });

        channelList.setAdapter(gridAdapter);

        pullToRefreshList
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                    @Override
                    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                        // 刷新data
                        String label = DateUtils.formatDateTime(GlobalConfig.instance()
                                .getApplicationContext(), System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_ABBREV_ALL);
                        // Builds labels such as the localized prefix followed by a short time like
                        // "3:42 PM".
                        label = pull_refresh_lastupdate + label;
                        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

                        // Data reloading is requested through this broadcast. The list spinner is
                        // closed either by updateChannels or by the timer below.
                        Intent intent = new Intent();
                        intent.setAction("android.intent.action.Fyzb_refresh_data");
                        intent.putExtra("reason", "refresh_daquan");
                        getActivity().sendBroadcast(intent);

                        // Any pending timeout from an earlier pull is cancelled first, so repeated
                        // pulls leave exactly one timer scheduled.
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
                        // One-shot: after 8000 ms MyTimerTask closes the spinner if nothing else
                        // has.
                        mTimer.schedule(mTimerTask, updateTimeout);
                    }
                });
    }

    /**
     * Swaps the list out for the loading placeholder.
     */
    protected void hideContentView() {
        pullToRefreshList.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    protected void showContentView() {
        loadingView.setVisibility(View.GONE);
        pullToRefreshList.setVisibility(View.VISIBLE);
    }

    /**
     * Skips the update once onDestroy has released the banner.
     */
    public void updateBanner() {
        if (mBanner != null) {
            mBanner.updateData(BannerDataManager.instance().getItems());
        }
    }

    /**
     * Clears showUnavailableData, reloads the adapter for the given type, and then ends the
     * pull-to-refresh spinner.
     */
    public void updateChannels(int type) {
        mAdapter.showUnavailableData = false;

        mAdapter.updateChannelData(type);
        pullToRefreshList.onRefreshComplete();
    }

    @Override
    public void onStart() {
        LogOut.d(TAG + " onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        LogOut.d(TAG + " onResume");

        // Starts the standing-page timing for this channel key. onPause ends it with the same key.
        FyzbStatProxy.instance().onEventStart(getActivity(), StatEnum.STANDING_PAGE, mChannelKey);

        // Every resume reloads the channel data with unavailable entries hidden.
        mAdapter.showUnavailableData = false;
        mAdapter.updateChannelData();

        // Refreshes the banner items before resuming its auto-play.
        mBanner.updateData(BannerDataManager.instance().getItems());
        mBanner.onResume();
        super.onResume();

    }

    @Override
    public void onPause() {
        LogOut.d(TAG + " onPause");

        FyzbStatProxy.instance().onEventEnd(getActivity(), StatEnum.STANDING_PAGE, mChannelKey);
        // Stops the banner's auto-play while the page is not visible.
        mBanner.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        LogOut.d(TAG + " onStop");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        LogOut.d(TAG + " onDestroyView");
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        LogOut.d(TAG + " onDestroy");
        // Detaches the adapter, releases the banner and cancels the timer, so no refresh timeout
        // fires after destruction.
        if (channelList != null) {
            channelList.setAdapter(null);
        }
        if (mBanner != null) {
            mBanner.OnDestroy();
            mBanner = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
            mTimerTask = null;
        }
        super.onDestroy();
    }

    /**
     * run() is called on the Timer's background thread, so the spinner work is posted to the UI
     * thread. It is skipped when the fragment has no activity.
     */
    class MyTimerTask extends java.util.TimerTask {

        @Override
        public void run() {
            if (HomePageFragment.this == null)
                return;
            if (HomePageFragment.this.getActivity() == null)
                return;
            HomePageFragment.this.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (pullToRefreshList != null) {
                        pullToRefreshList.onRefreshComplete();
                    }
                    // Only the task that is still current clears the shared fields. A task
                    // replaced by a newer pull leaves that pull's timer alone.
                    if (mTimerTask == MyTimerTask.this) {
                        mTimer.cancel();
                        mTimer = null;
                        mTimerTask = null;
                    }
                }
            });
        }
    }
}
