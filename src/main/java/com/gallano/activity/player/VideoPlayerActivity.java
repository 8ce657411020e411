package com.gallano.activity.player;

import air.fyzb3.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.FyzbIJKplayerControl;
import com.gallano.FyzbIJKplayerControlConstant;
import com.gallano.WeakHandler;
import com.gallano.activity.FyzbBaseActivity;
import com.gallano.ad.FyzbExitAdsControl;
import com.gallano.activity.player.viewproxy.ChatViewProxy;
import com.gallano.activity.player.viewproxy.PortraitGambleViewProxy;
import com.gallano.activity.player.viewproxy.gamble.GridAdsAdapter;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.channel.VSource;
import com.gallano.danmaku.DanmakuHotwordsManager;
import com.gallano.danmaku.DanmakuManager;
import com.gallano.danmaku.DanmakuView;
import com.gallano.danmaku.HotWordsListAdapter;
import com.gallano.danmaku.updateHotwordsListener;
import com.gallano.gamble.GambleBetPopupWindowLandscapeManager;
import com.gallano.gamble.GambleBetPopupWindowManager;
import com.gallano.gamble.GambleHandicap;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.GambleMatch;
import com.gallano.gamble.GambleMatchOption;
import com.gallano.program.ChangeChannelCallBack;
import com.gallano.program.SwitchChannelViewPagerAdapter;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.FyzbSettings;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.ArrayList;
import java.util.LinkedList;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * 直播播放
 * The live player: plays a channel through FyzbIJKplayerControl (kernel -> play address ->
 * IjkVideoView), shows the loading progress and the channel-switch panel, and takes part in the
 * play-mode broadcasts (quit for the float window, channel switch). The channel itself comes
 * through GlobalConfig's current channel, which FyzbEventControler sets before every start.
 */
public class VideoPlayerActivity extends FyzbBaseActivity implements IMediaPlayer.OnInfoListener,
		IMediaPlayer.OnErrorListener, ChangeChannelCallBack {

	public static final String ACTION_QUIT_PLAY = "android.intent.action.Fyzb_Action_Quit_Play";
	public static final String ACTION_QUIT_PLAY_COMPLETE = "android.intent.action.Fyzb_Action_Quit_Play_Complete";
	public static final String ACTION_QUIT_PLAY_CLOSE_FIFO = "android.intent.action.Fyzb_Action_Quit_Play_Close_Fifo";
	public static final String ACTION_SWITCH_PLAY_CHANNEL = "android.intent.action.Fyzb_Switch_Play_Channel";

	private IjkVideoView mIjkVideoView;
	// FifoEventHandler holds the controller only weakly: the player keeps it.
	private final FyzbIJKplayerControl mPlayerControl = new FyzbIJKplayerControl();
	private final Handler mHandler = new PlayerHandler(this);
	private String mChannelId;
	private boolean anonymous;
	private int vsourceIndex;
	private boolean cleanModel;
	/** Set once the controller is let go; the lifecycle then leaves it to the next player. */
	private boolean mQuit = false;

	private View loadingContainer;
	private TextView tv_progress;
	private TextView mTitle;
	private TextView mInfo;
	private View mSwitchPanel;
	private TextView tv_switch_type;
	private SwitchChannelViewPagerAdapter mSwitchAdapter;
	private AlertDialog timeoutAlertDialog;
	private PortraitGambleViewProxy mGambleViewProxy;
	private FyzbExitAdsControl exitAds;

	// 弹幕: the flying comments, the portrait chat panel and the hot words
	private static final float[] DANMAKU_REGION_END = { 1.0f, 0.5f, 0.25f }; // 全屏, 上半屏, 顶部
	private DanmakuManager mDanmakuManager;
	private DanmakuHotwordsManager mHotwordsManager;
	private ChatViewProxy mChatViewProxy;
	private DanmakuView mDanmakuView;
	private EditText mDanmakuInput;

	private final BroadcastReceiver mPlayModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ACTION_QUIT_PLAY.equals(action)) {
				// 切换播放模式: quit, then the receiver continues in the requested mode
				quitPlayer();
				finish();
				Intent complete = new Intent(ACTION_QUIT_PLAY_COMPLETE);
				complete.putExtra("anonymous", anonymous);
				complete.setPackage(getPackageName());
				sendBroadcast(complete);
			} else if (ACTION_QUIT_PLAY_CLOSE_FIFO.equals(action)) {
				quitPlayer();
				finish();
			} else if (ACTION_SWITCH_PLAY_CHANNEL.equals(action)) {
				changeChannel(intent.getStringExtra("channel_id"));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FyzbEventControler.CurrentPlayMode = FyzbEventControler.FYZB_PLAY_MODE_ACTIVITY;
		setContentView(R.layout.video_player);
		initExitPopup();

		Intent intent = getIntent();
		mChannelId = intent.getStringExtra("channelID");
		anonymous = intent.getBooleanExtra("anonymous", false);
		vsourceIndex = intent.getIntExtra("vsourceIndex", -1);
		cleanModel = intent.getBooleanExtra("cleanModel", false);

		loadingContainer = findViewById(R.id.progressView);
		tv_progress = (TextView) findViewById(R.id.tv_progress_percent);
		mTitle = (TextView) findViewById(R.id.player_overlay_channel);
		mInfo = (TextView) findViewById(R.id.player_overlay_info);
		mIjkVideoView = (IjkVideoView) findViewById(R.id.ijkVideoView);
		mIjkVideoView.setMediaBufferingIndicator(findViewById(R.id.buffering_indicator));
		mIjkVideoView.setOnInfoListener(this);
		mIjkVideoView.setOnErrorListener(this);

		findViewById(R.id.player_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.player_float_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FyzbEventControler.SwitchToFloatWindow(VideoPlayerActivity.this, anonymous);
			}
		});
		initSwitchPanel();
		// The chat (danmaku) and gamble panels go into R.id.player_panel_container.
		initGamblePanel();
		initDanmaku();

		IntentFilter filter = new IntentFilter(ACTION_QUIT_PLAY);
		filter.addAction(ACTION_QUIT_PLAY_CLOSE_FIFO);
		filter.addAction(ACTION_SWITCH_PLAY_CHANNEL);
		registerReceiver(mPlayModeReceiver, filter);

		mPlayerControl.init(this, mChannelId, mIjkVideoView, mHandler);
		showTitle();
		showLoading();
		FyzbIJKplayerControl.startRefreshProgressTimer();
		FyzbIJKplayerControl.loadPlayer();
		FyzbIJKplayerControl.startExitTimer(FyzbIJKplayerControlConstant.LOADING_WAIT);
	}

	/** The channel-switch panel: subscriptions, history and each type, shown by its button. */
	private void initSwitchPanel() {
		View switchBtn = findViewById(R.id.player_switch_btn);
		mSwitchPanel = findViewById(R.id.player_switch_panel);
		if (cleanModel) {
			switchBtn.setVisibility(View.GONE);
			return;
		}
		tv_switch_type = (TextView) findViewById(R.id.tv_switch_type);
		final ViewPager pager = (ViewPager) findViewById(R.id.vp_switch_channel);
		mSwitchAdapter = new SwitchChannelViewPagerAdapter(this, this);
		pager.setAdapter(mSwitchAdapter);
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				mSwitchAdapter.SetSelectPage(position);
				tv_switch_type.setText(mSwitchAdapter.GetTypeByIndex(position));
			}
		});
		tv_switch_type.setText(mSwitchAdapter.GetTypeByIndex(0));
		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSwitchPanel.setVisibility(mSwitchPanel.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!mQuit) {
			mIjkVideoView.start();
		}
		exitAds.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		exitAds.onStop();
	}

	@Override
	public void onBackPressed() {
		exitAds.showADS(findViewById(R.id.player_surface_frame), findViewById(R.id.player_gamble_mask));
	}

	/** The exit popup that back opens: an ad, an own app or a joke, and "退出播放". */
	private void initExitPopup() {
		exitAds = new FyzbExitAdsControl(this, FyzbExitAdsControl.FROM_VIDEOPLAYER);
		exitAds.setOnButtonClickListener(new FyzbExitAdsControl.OnButtonClickListener() {
			@Override
			public void onClick() {
				finish();
			}
		});
		exitAds.setOnADShowErrorListener(new FyzbExitAdsControl.OnADShowErrorListener() {
			@Override
			public void onError() {
				finish();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (!mQuit) {
			FyzbIJKplayerControl.unloadPlayer("pause");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mPlayModeReceiver);
		unregisterReceiver(mLoginRequestReceiver);
		if (timeoutAlertDialog != null && timeoutAlertDialog.isShowing()) {
			timeoutAlertDialog.dismiss();
		}
		GambleManager.getInstance().stopTraceGambleMatch();
		endDanmaku();
		quitPlayer();
		mHandler.removeCallbacksAndMessages(null);
	}

	private void quitPlayer() {
		if (mQuit) {
			return;
		}
		mQuit = true;
		mHandler.removeMessages(FyzbIJKplayerControlConstant.CHECK_PLAYER_DATA);
		FyzbIJKplayerControl.stopRefreshProgressTimer();
		FyzbIJKplayerControl.stopExitTimer();
		FyzbIJKplayerControl.stopBufferExitTimer();
		FyzbIJKplayerControl.quit();
	}

	// 切换频道 (from the switch panel); the player takes it through Fyzb_Switch_Play_Channel
	@Override
	public void changeto(Channel channel) {
		if (!anonymous) {
			ChannelHelper.instance().updateHistoryRecord(channel, System.currentTimeMillis());
		}
		FyzbEventControler.ChangeNormalLandscapeChannel(this, channel.getChannelID(), anonymous);
	}

	private void changeChannel(String cid) {
		Channel current = GlobalConfig.instance().getCurrentChannel();
		Channel channel = current != null && StringUtils.isEquals(current.getChannelID(), cid) ? current
				: ChannelHelper.instance().getChannelInfo(cid);
		if (!mQuit && FyzbIJKplayerControl.changeChannel(channel)) {
			mChannelId = cid;
			vsourceIndex = -1;
			showTitle();
			if (mGambleViewProxy != null) {
				mGambleViewProxy.show(cid);
			}
			mSwitchPanel.setVisibility(View.GONE);
			changeDanmakuChannel(cid);
		}
	}

	/** The gamble panel under the portrait player: the gamble bound to the channel, or all of them. */
	private void initGamblePanel() {
		registerReceiver(mLoginRequestReceiver, new IntentFilter("android.intent.aciton.request_login"));
		if (cleanModel) {
			return;
		}
		ViewGroup container = (ViewGroup) findViewById(R.id.player_panel_container);
		mGambleViewProxy = new PortraitGambleViewProxy(this, container, GlobalConfig.instance().isCanShowAD(), mChannelId,
				new GridAdsAdapter());
		// the middle third: the chat panel keeps the bottom of the screen
		container.addView(mGambleViewProxy.getContentView(), new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 3,
				Gravity.CENTER_VERTICAL));
	}

	/** The bet window of an option from the gamble panel, in the player's landscape form when turned. */
	public void ShowBetWindow(GambleMatch match, String championshipId, GambleHandicap handicap, GambleMatchOption option,
			float defaultRatio) {
		View mask = findViewById(R.id.player_gamble_mask);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			GambleBetPopupWindowLandscapeManager.from = GambleBetPopupWindowLandscapeManager.PLAY;
			GambleBetPopupWindowLandscapeManager.instance().showBetWindow(this, GambleBetPopupWindowLandscapeManager.THEME_PLAYER,
					mIjkVideoView, mask, match, championshipId, handicap, option, 0, defaultRatio,
					GambleBetPopupWindowLandscapeManager.BET_NORMAL, null);
		} else {
			GambleBetPopupWindowManager.from = GambleBetPopupWindowManager.PLAY;
			GambleBetPopupWindowManager.instance().showBetWindow(this, GambleBetPopupWindowManager.THEME_PLAYER, mIjkVideoView,
					mask, match, championshipId, handicap, option, 0, defaultRatio, GambleBetPopupWindowManager.BET_NORMAL, null);
		}
	}

	/** A signed-out bet from the bet window asks for the login here. */
	private final BroadcastReceiver mLoginRequestReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			FyzbLoginUtil.instance().showLoginWindow(findViewById(R.id.player_gamble_mask), VideoPlayerActivity.this,
					findViewById(R.id.player_panel_container));
		}
	};

	private void showTitle() {
		Channel channel = FyzbIJKplayerControl.getmChannel();
		if (channel == null) {
			return;
		}
		mTitle.setText(channel.getChannelName());
		String info = channel.getProgram();
		ArrayList<VSource> sources = channel.getvSources();
		if (sources != null && vsourceIndex >= 0 && vsourceIndex < sources.size()) {
			info = sources.get(vsourceIndex).getName() + "  " + info;
		}
		mInfo.setText(info);
	}

	private void showLoading() {
		tv_progress.setText("");
		loadingContainer.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingContainer.setVisibility(View.GONE);
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		// The first frame ends the loading: progress, exit timer and cover go, data checks start.
		if (FyzbIJKplayerControl.onInfoCall(what)) {
			FyzbIJKplayerControl.setmHasVout(true);
			FyzbIJKplayerControl.stopRefreshProgressTimer();
			FyzbIJKplayerControl.stopExitTimer();
			hideLoading();
			mHandler.removeMessages(FyzbIJKplayerControlConstant.CHECK_PLAYER_DATA);
			mHandler.sendEmptyMessage(FyzbIJKplayerControlConstant.CHECK_PLAYER_DATA);
		}
		return true;
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		FyzbIJKplayerControl.stopExitTimer();
		mHandler.sendEmptyMessage(FyzbIJKplayerControlConstant.PLAYER_ERROR);
		return true;
	}

	/** Loading failed or took too long: wait (play again, switching kernel) or leave. */
	private void playerTimeout() {
		if (timeoutAlertDialog != null && timeoutAlertDialog.isShowing()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_Fyzb_AlertDialog);
		builder.setTitle(R.string.tip_player_timeout);
		builder.setMessage(R.string.tip_player_timeout_msg);
		builder.setCancelable(false);
		builder.setPositiveButton(R.string.button_wait, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				FyzbIJKplayerControl.reStartPlayer(false);
			}
		});
		builder.setNegativeButton(R.string.button_can_not_bear, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		timeoutAlertDialog = builder.create();
		timeoutAlertDialog.show();
	}

	/** The danmaku panel (drawing layer, chat list, input, hot words) and the chat client of this channel. */
	private void initDanmaku() {
		ViewGroup container = (ViewGroup) findViewById(R.id.player_panel_container);
		View panel = getLayoutInflater().inflate(R.layout.view_player_danmaku, container, false);
		container.addView(panel);
		ViewGroup chatSlot = (ViewGroup) panel.findViewById(R.id.danmaku_chat_slot);
		mChatViewProxy = new ChatViewProxy(this, chatSlot);
		chatSlot.addView(mChatViewProxy.GetContentView());

		FyzbSettings settings = GlobalConfig.instance().getFyzbSettings();
		mDanmakuView = (DanmakuView) panel.findViewById(R.id.danmaku_view);
		mDanmakuManager = new DanmakuManager(GlobalConfig.instance().getScreenWidth(),
				GlobalConfig.instance().getScreenHeight(), mDanmakuView.getDisplayer(), null);
		mDanmakuManager.setBackgroundHandler(mChatViewProxy.mDanmakuMessageHandler);
		mDanmakuManager.setShowMode(settings.isDanmaku_enableDisplay());
		mDanmakuManager.setDanmakuDisplayRegion(0f, DANMAKU_REGION_END[settings.getDanmaku_dispalyRegion_Index()]);
		mDanmakuManager.setCurrentChannelId(mChannelId);
		mDanmakuView.setManager(mDanmakuManager);
		mDanmakuManager.StartShow();

		mDanmakuInput = (EditText) panel.findViewById(R.id.danmaku_input);
		panel.findViewById(R.id.danmaku_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendDanmaku();
			}
		});
		final ListView hotwordsList = (ListView) panel.findViewById(R.id.danmaku_hotwords_list);
		final HotWordsListAdapter hotwordsAdapter = new HotWordsListAdapter(this);
		hotwordsList.setAdapter(hotwordsAdapter);
		hotwordsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDanmakuInput.setText(hotwordsAdapter.getItem(position));
				mDanmakuInput.setSelection(mDanmakuInput.length());
				hotwordsList.setVisibility(View.GONE);
			}
		});
		panel.findViewById(R.id.danmaku_hotwords_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hotwordsList.setVisibility(hotwordsList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
			}
		});
		mHotwordsManager = new DanmakuHotwordsManager(mChannelId);
		mHotwordsManager.setUpdateHotwordsListener(new updateHotwordsListener() {
			@Override
			public void updateHotwords(final LinkedList<String> hotwords) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hotwordsAdapter.updateHotwordsData(hotwords);
						hotwordsAdapter.notifyDataSetChanged();
					}
				});
			}
		});
	}

	/** Refused when the channel has comments off; a too-long one stays in the input (the manager tells why). */
	private void sendDanmaku() {
		String text = mDanmakuInput.getText().toString();
		if (!mDanmakuManager.sendDanmaku(text)) {
			UIUtils.showToast(this, R.string.danmaku_closed);
		} else if (text.length() <= getResources().getInteger(R.integer.fyzb_danmaku_maxLenght)) {
			mDanmakuInput.setText("");
		}
	}

	private void changeDanmakuChannel(String cid) {
		mChatViewProxy.cleanChat();
		mDanmakuManager.clear();
		mDanmakuManager.changeChannel(cid);
		mHotwordsManager.changeChannel(cid);
	}

	private void endDanmaku() {
		mHotwordsManager.stop();
		mDanmakuView.setManager(null);
		mDanmakuManager.EndShow();
	}

	private static class PlayerHandler extends WeakHandler<VideoPlayerActivity> {
		PlayerHandler(VideoPlayerActivity owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			VideoPlayerActivity activity = getOwner();
			if (activity == null || activity.mQuit) {
				return;
			}
			switch (msg.what) {
			case FyzbIJKplayerControlConstant.PLAYER_ERROR:
				activity.playerTimeout();
				break;
			case FyzbIJKplayerControlConstant.CHECK_PLAYER_DATA:
				FyzbIJKplayerControl.checkPlayerData();
				sendEmptyMessageDelayed(FyzbIJKplayerControlConstant.CHECK_PLAYER_DATA, 1000);
				break;
			case FyzbIJKplayerControlConstant.REFRESH_PROGRESS:
				int progress = FyzbIJKplayerControl.refreshProgress();
				if (progress >= 0) {
					activity.tv_progress.setText(progress + "%");
				}
				break;
			case FyzbIJKplayerControlConstant.BUFFER_RESTART:
				FyzbIJKplayerControl.reStartPlayer(false);
				break;
			case FyzbIJKplayerControlConstant.SHOW_LOAD:
				activity.showLoading();
				FyzbIJKplayerControl.startRefreshProgressTimer();
				break;
			}
		}
	}

	public static void startWithChannelID(Activity activity, String channelID, boolean anonymous) {
		startWithChannelID(activity, channelID, anonymous, -1);
	}

	/** vsourceIndex: the source picked in FyzbSelectVSourceActivity, -1 for none. */
	public static void startWithChannelID(Activity activity, String channelID, boolean anonymous, int vsourceIndex) {
		Intent intent = buildIntentWithChannelId(activity, channelID, anonymous);
		intent.putExtra("vsourceIndex", vsourceIndex);
		activity.startActivity(intent);
	}

	public static Intent buildIntentWithChannelId(Context context, String channelID, boolean anonymous) {
		Intent intent = new Intent(context, VideoPlayerActivity.class);
		intent.putExtra("channelID", channelID);
		intent.putExtra("anonymous", anonymous);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return intent;
	}

	/** Back from the float window to full screen, on the channel it was playing. */
	public static void startFromFloat(Context context, boolean anonymous) {
		Channel channel = GlobalConfig.instance().getCurrentChannel();
		if (channel != null) {
			context.startActivity(buildIntentWithChannelId(context, channel.getChannelID(), anonymous));
		}
	}
}
