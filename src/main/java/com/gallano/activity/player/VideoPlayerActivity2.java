/*
 * Full-screen player for a user-defined channel: it plays the current CustomPlayItem from
 * CustomPlayDataManager in an IjkVideoView, starting at the item's stored position in its URL list
 * and moving to another URL of the item when the player reports an error. The lifecycle drives
 * playback: onResume registers the network receiver, loads the URL, shows the loading cover and
 * arms a 15-second timeout, and onPause stops playback and reports how long it played. One
 * weak-referenced handler carries all delayed work (overlay, info text, locker and navigation-bar
 * fade-outs, the loading timeout), so showing any element means cancelling and re-posting its
 * message. Touch gestures change volume or window brightness and toggle the overlay; a locker
 * button turns them off.
 */
package com.gallano.activity.player;

import air.fyzb3.R;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.UncaughtExceptionHandler;
import com.gallano.activity.FyzbBaseActivity;
import com.gallano.WeakHandler;
import com.gallano.customplay.CustomPlayDataManager;
import com.gallano.customplay.CustomPlayItem;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.KeyURLReport;
import com.gallano.stat.StatEnum;
import com.gallano.util.AndroidUtil;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.UIUtils;

import java.lang.reflect.Method;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * 用户自定义播放
 */
public class VideoPlayerActivity2 extends FyzbBaseActivity implements IMediaPlayer.OnVideoSizeChangedListener,
		IMediaPlayer.OnInfoListener, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnErrorListener,
		IMediaPlayer.OnCompletionListener {

	public final static String TAG = "VLC/VideoPlayerActivity";

	private IjkVideoView mIjkVideoView;
	private String mLocation;
	private TextView mTitle;
	private FrameLayout mSurfaceFrame;
	private AudioManager mAudioManager;
	private int mAudioMax;
	private View mBufferingIndicator;

	private View loadingContainer;
	private View loadingLogo;
	private View loadingLogo2;
	private View mOverlayHeader;
	private TextView tv_next_url;

	/** Overlay */
	private static final int OVERLAY_TIMEOUT = 4000;
	private static final int OVERLAY_INFINITE = 3600000;
	/**
	 * Message codes for mHandler; each must stay distinct from the other codes VideoPlayerHandler
	 * switches on, including SURFACE_SIZE and PLAYER_ERROR.
	 */
	private static final int FADE_OUT = 1;
	private static final int FADE_OUT_INFO = 4;
	private static final int SHOW_PROGRESS = 2;
	private static final int CHECK_PLAYER_DATA = 104;
	private static final int FADE_OUT_LOCKER = 111;
	private static final int FADE_OUT_NAVBAR = 112;
	private static final int REFRESH_PROGRESS = 105;

	/** 各种UI元素的Timeout */
	private static final int LOADING_WAIT = 15 * 1000; // wait for loading 15s
	/**
	 * Delays in milliseconds: the locker hides 4 s after it was last shown, the navigation bar is
	 * dimmed again 2 s after it reappears while locked, and once shown it is not dimmed until 1 s
	 * has passed.
	 */
	private static final int LOCKER_TIMEOUT = 4 * 1000;
	private static final int NAVBAR_TIMEOUT = 2 * 1000;
	private static final int NAVBAR_TOLERATE = 1 * 1000;

	/**
	 * Whether the header overlay is shown (PLAYER) or hidden (INVISIBLE); ToPlayerOverlay and
	 * ToNoneOverlay keep this in step with the header view.
	 */
	private static final int OVERLAY_STATE_INVISIBLE = 200;
	private static final int OVERLAY_STATE_PLAYER = 201;

	private TextView mInfo;
	/**
	 * Added to the longer decor side in changeSurfaceSize.
	 */
	private int navigationBarHeight = 0;
	/**
	 * Last size from onVideoSizeChanged; while either is 0, changeSurfaceSize returns without
	 * touching the layout.
	 */
	private int mVideoHeight;
	private int mVideoWidth;
	private int mSarDen;
	private int mSarNum;
	private boolean mEnableBrightnessGesture;
	/**
	 * Reset to false each time a URL is handed to the player; the first buffering update after
	 * that sets it and counts as playback having started.
	 */
	private boolean mHasVout = false;

	/** Surface sizes */
	private final static int SURFACE_FILL = 1;
	/**
	 * Fit modes cycled by the size button in the order FILL, 16_9, 4_3, ORIGINAL;
	 * changeSurfaceSize maps each to an IjkVideoView aspect-ratio index.
	 */
	private final static int SURFACE_16_9 = 2;
	private final static int SURFACE_4_3 = 3;
	private final static int SURFACE_ORIGINAL = 4;
	/**
	 * Used as a handler message code that re-runs changeSurfaceSize, not as a fit mode.
	 */
	private final static int SURFACE_SIZE = 3;
	private int mCurrentSize = SURFACE_FILL;

	private ImageButton mBackBtn;
	private int mOverlayState = OVERLAY_STATE_PLAYER;
	/**
	 * Starts at -1 so the first system UI visibility callback always differs from it and is
	 * processed.
	 */
	private int mUiVisibility = -1;

	/** Locker */
	private ImageView iv_locker;

	/** size button */
	private ImageButton mSize;
	/** Touch events */
	private static final int TOUCH_NONE = 0;
	private static final int TOUCH_VOLUME = 1;
	private static final int TOUCH_BRIGHTNESS = 2;
	private static final int TOUCH_SEEK = 3;

	/**
	 * Raw screen position of the last ACTION_DOWN and the music stream volume at that moment; move
	 * events measure from these, so a drag changes volume relative to where it started.
	 */
	private float mTouchX, mTouchY, mVol;
	/**
	 * Gesture claimed by the current touch; once volume or brightness has it, the other is ignored
	 * until the next ACTION_DOWN.
	 */
	private int mTouchAction;

	/**
	 * Shorter screen side in pixels, set on the first touch; a vertical drag of this length spans
	 * the whole volume range.
	 */
	private int mSurfaceYDisplayRange;

	private static final double d3_4 = (double) 3 / 4;
	private static final double d9_16 = (double) 9 / 16;
	private static final int ENSURE_PICTURE_OUT = 99;

	private boolean mDisplayRemainingTime = false;
	private boolean mIsLocked = false;
	private boolean mIsFirstBrightnessGesture = true;
	private long playTime = 0;
	private int duration = 0;
	private static final int PLAYER_ERROR = 103;

	/**
	 * Mirrors window focus; while unfocused, ToPlayerOverlay shows only the locker.
	 */
	private boolean isFocus = true;
	/**
	 * Set when a lost network or a mobile-only connection paused playback; while set, onPause and
	 * onResume leave the receiver registered so it can hear the network return, and onDestroy
	 * unregisters it instead.
	 */
	private boolean isStopByNetwork = false;
	/**
	 * True between onStart and onStop; the receiver resumes playback only while this holds.
	 */
	private boolean isStarted = false;
	private BroadcastReceiver mDataChangeReceiver;
	/**
	 * Status bar height measured once by dimStatusBar and used as the header's top padding.
	 */
	private int sbHeight = 0;

	/**
	 * Item being played, fetched in loadPlayer; StartPos is the URL index this session began with,
	 * which encounteredError uses to detect that retries have come back round to it.
	 */
	private CustomPlayItem currentItem;
	private int StartPos;
	/**
	 * When dimStatusBar(false) last showed the system bars; ToNoneOverlay waits until
	 * NAVBAR_TOLERATE has passed since then before hiding them.
	 */
	private long lastOpenNavBar;

	/**
	 * Set by the locker button; while true, drag gestures and the header overlay are off, but the
	 * locker icon still appears.
	 */
	private boolean isLocked = false;

	private static final String PLAY_FROM_VIDEOGRID = "org.videolan.vlc.gui.video.PLAY_FROM_VIDEOGRID";

	/**
	 * Single handler for every delayed UI message; it reaches the activity through WeakHandler, so
	 * queued messages do not keep a finished activity alive.
	 */
	private final Handler mHandler = new VideoPlayerHandler(this);

	/**
	 * Size button: advance the fit mode and restart the 4 s fade-out so the overlay stays up while
	 * the user cycles.
	 */
	private final View.OnClickListener mSizeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ChangeToNextFitMode();
			delayFadeOut();
		}
	};
	/**
	 * Flips mDisplayRemainingTime and re-shows the overlay.
	 */
	private final View.OnClickListener mRemainingTimeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mDisplayRemainingTime = !mDisplayRemainingTime;
			ToPlayerOverlay();
		}
	};

	/**
	 * timeoutAlertDialog is shared by the timeout and failure dialogs, so each checks it and only
	 * one is shown at a time; waitForLoadingCount counts how often the user chose to keep waiting.
	 */
	private boolean isBeginPlaying = false;
	private AlertDialog timeoutAlertDialog = null;
	private int waitForLoadingCount = 0;

	@Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Installs a process-wide default handler for uncaught exceptions on any thread.
		Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler());
		// Marks custom play as the global play mode; onDestroy sets it back to none.
		FyzbEventControler.CurrentPlayMode = FyzbEventControler.FYZB_PLAY_MODE_CUSTOM_PLAY;
		// The action-bar overlay feature has to be requested before setContentView, which is why
		// this comes first.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			this.requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY); // For
																			// 3.0
																			// and
																			// up

		setContentView(R.layout.vlc_player2);

		PreferenceManager.getDefaultSharedPreferences(this);

		// On ICS and later, when the system bars come back while the overlay is hidden, the
		// overlay is shown again; if locked, ToPlayerOverlay shows only the locker and
		// FADE_OUT_NAVBAR dims the bars again after NAVBAR_TIMEOUT.
		if (AndroidUtil.isICSOrLater())
            getWindow().getDecorView().findViewById(android.R.id.content)
                    .setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                        public void onSystemUiVisibilityChange(int visibility) {
                            if (visibility != mUiVisibility) {
                                if (visibility == View.SYSTEM_UI_FLAG_VISIBLE
                                        && mOverlayState == OVERLAY_STATE_INVISIBLE) {
                                    ToPlayerOverlay();
                                    if (isLocked)
                                        mHandler.sendEmptyMessageDelayed(
                                                FADE_OUT_NAVBAR,
                                                NAVBAR_TIMEOUT);
                                }
                                mUiVisibility = visibility;
                            }
                        }
                    });

		loadingContainer = findViewById(R.id.progressView);
		loadingLogo = findViewById(R.id.player_loading_bg);
		loadingLogo2 = findViewById(R.id.player_loading_base);
		mOverlayHeader = findViewById(R.id.player_overlay_header);
		tv_next_url = (TextView)findViewById(R.id.tv_next_url);
		tv_next_url.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( BasicToolUtil.isFastClick() ) {
					return;
				}
				// Manual retry: moves the item to its next URL position and makes that the new
				// StartPos, so automatic retries in encounteredError are counted from here.
				StartPos = currentItem.addLastPlayPositon();
				FyzbStatProxy.instance().onEvent(VideoPlayerActivity2.this, StatEnum.CUSTOMPLAY, "play_retry_manual");
				changeUrl(StartPos);
			}
		});
		mBackBtn = (ImageButton) findViewById(R.id.player_back_btn);
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ( BasicToolUtil.isFastClick() ) {
					return;
				}
				FyzbStatProxy.instance().onEvent(VideoPlayerActivity2.this, StatEnum.PLAYER,
						"player_back_button");
				finish();
				delayFadeOut();
			}
		});

		mTitle = (TextView) findViewById(R.id.player_overlay_channel);

		mSize = (ImageButton) findViewById(R.id.player_overlay_size);
		mSize.setOnClickListener(mSizeListener);

		iv_locker = (ImageView) findViewById(R.id.iv_locker);
		iv_locker.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleLocker();
			}
		});
		mInfo = (TextView) findViewById(R.id.player_overlay_info);

		// Brightness gestures on: the left half of the screen sets brightness, the right half
		// volume.
		mEnableBrightnessGesture = true;

		// initPlayer only wires listeners; the URL is set later by loadPlayer in onResume.
		initPlayer();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//网络监听
		mDataChangeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				intent.getStringExtra("reason");

				// No connected network pauses and shows a no-network dialog; a mobile connection
				// pauses when wifi-only play is on; any other connection resumes only if the
				// network caused the pause and the activity is started. onPause and onResume are
				// called directly to reuse their unload and load steps.
				if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					try {
						ConnectivityManager connManager = (ConnectivityManager) context
								.getSystemService(Context.CONNECTIVITY_SERVICE);
						NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
						//被移除时 和 关闭wifi 数据都会收到
						if (activeNetInfo != null
								&& NetworkInfo.State.CONNECTED == activeNetInfo.getState()) {
							switch (activeNetInfo.getType()) {
								case ConnectivityManager.TYPE_MOBILE:
								case ConnectivityManager.TYPE_MOBILE_DUN:
								case ConnectivityManager.TYPE_MOBILE_HIPRI:
								case ConnectivityManager.TYPE_MOBILE_MMS:
								case ConnectivityManager.TYPE_MOBILE_SUPL:
									if ( GlobalConfig.instance().getFyzbSettings().isPlayer_enableOnlyInWifiPlay() ) {
										isStopByNetwork = true;
										VideoPlayerActivity2.this.onPause();
									} else {
										if ( isStopByNetwork && isStarted ) {
											isStopByNetwork = false;
											VideoPlayerActivity2.this.onResume();
										}
									}
									break;
								default:
									if ( isStopByNetwork && isStarted ) {
										isStopByNetwork = false;
										VideoPlayerActivity2.this.onResume();
									}
									break;
							}
						} else {
							isStopByNetwork = true;
							VideoPlayerActivity2.this.onPause();
							UIUtils.showNotNetworkDialog(VideoPlayerActivity2.this, R.drawable.appicon);
						}
					} catch (Exception ex) {
						//do nothing , just avoid Crash
					}
				}
			}
		};
		
		// Resets the fit mode to FILL.
		LoadSettings();
	}

	private void initPlayer() {
		mIjkVideoView = (IjkVideoView) findViewById(R.id.ijkVideoView);
		mSurfaceFrame = (FrameLayout) findViewById(R.id.player_surface_frame);
		mBufferingIndicator = findViewById(R.id.buffering_indicator);
		mBufferingIndicator.setVisibility(View.GONE);
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		mAudioMax = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// No media controller is attached; the activity's header overlay, locker and gestures are
		// its only controls.
		mIjkVideoView.setMediaController(null);
		mIjkVideoView.setMediaBufferingIndicator(mBufferingIndicator);
		mIjkVideoView.setOnVideoSizeChangedListener(this);
		mIjkVideoView.setOnBufferingUpdateListener(this);
		mIjkVideoView.setOnInfoListener(this);
		mIjkVideoView.setOnErrorListener(this);
		mIjkVideoView.setOnCompletionListener(this);
		mIjkVideoView.requestFocus();
		mIjkVideoView.start();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isStarted = true;
		ToPlayerOverlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback stops on every pause, whether from the lifecycle or the network receiver;
		// onResume loads the URL again from the item's stored position.
		unloadPlayer();
		
		mHandler.removeMessages(ENSURE_PICTURE_OUT);
		FyzbStatProxy.instance().onPause(this);
		stopExitTimer();
		try {
			if ( !isStopByNetwork ) {
				unregisterReceiver(mDataChangeReceiver);
			}
		} catch (Exception e) {
			// do nothing , just avoid Crash
		}
		// Time since playTime, which onResume sets and the first picture resets; e.g. 95000 ms is
		// reported as 95 s.
		duration = (int) (System.currentTimeMillis() - playTime);
		FyzbStatProxy.instance().onEventDuration(this, StatEnum.CUSTOM_PLAY_DURATION, null, duration);
		FyzbStatService.onPlayReport("self", duration / 1000);
		KeyURLReport.onKeyURLReport("cstmplayover_" + String.valueOf(duration / 1000));
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStarted = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if ( isStopByNetwork ) {
			try {
				unregisterReceiver(mDataChangeReceiver);
			} catch (Exception e) {
				// do nothing , just avoid Crash
			}
		}
		
		mHandler.removeMessages(ENSURE_PICTURE_OUT);
		hideLoading();
		stopExitTimer();
		mAudioManager = null;
		FyzbEventControler.CurrentPlayMode = FyzbEventControler.FYZB_PLAY_MODE_NONE;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Wifi-only mode on a non-wifi network ends the activity before anything is registered or
		// loaded.
		if ( !BasicToolUtil.isWifiState(this) && GlobalConfig.instance().getFyzbSettings().isPlayer_enableOnlyInWifiPlay() ) {
			UIUtils.showToast(this, R.string.tip_using_mobile_network);
			finish();
		} else {
			FyzbStatProxy.instance().onResume(this);
			if ( !isStopByNetwork ) {
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.addAction("android.intent.action.Fyzb_Update_Channel_data");
				registerReceiver(mDataChangeReceiver, filter);
			}
			loadPlayer();
			// Half a second after loading, playback is paused if the screen is behind the
			// keyguard.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (mIjkVideoView.isPlaying()) {
						KeyguardManager km = null;
						km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
						if (km.inKeyguardRestrictedInputMode()) {
							mIjkVideoView.pause();
						}
					}
				}
			}, 500);
			// Arms two timers: the overlay fades after 4 s, and if no buffering update arrives
			// within 15 s, PLAYER_ERROR opens the timeout dialog.
			mHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
			playTime = System.currentTimeMillis();
			startExitTimer(LOADING_WAIT);
			showLoading();
		}
	}

	/**
	 * Convenience launchers; all delegate to the six-argument version, passing position -1 and
	 * false for any flag not given.
	 */
	public static void start(Context context, String location) {
		start(context, location, null, -1, false, false);
	}

	public static void start(Context context, String location, Boolean fromStart) {
		start(context, location, null, -1, false, fromStart);
	}

	public static void start(Context context, String location, String title, Boolean dontParse) {
		start(context, location, title, -1, dontParse, false);
	}

	public static void start(Context context, String location, String title, int position, Boolean dontParse) {
		start(context, location, title, position, dontParse, false);
	}

	/**
	 * Packs location, title, position and both flags as extras; dontParse also launches into a
	 * new, separate task. loadPlayer takes its URL from CustomPlayDataManager, not from these
	 * extras.
	 */
	public static void start(Context context, String location, String title, int position, Boolean dontParse,
			Boolean fromStart) {
		Intent intent = new Intent(context, VideoPlayerActivity2.class);
		intent.setAction(PLAY_FROM_VIDEOGRID);
		intent.putExtra("itemLocation", location);
		intent.putExtra("itemTitle", title);
		intent.putExtra("dontParse", dontParse);
		intent.putExtra("fromStart", fromStart);
		intent.putExtra("itemPosition", position);

		if (dontParse) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		}

		context.startActivity(intent);
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		// Any trackball input shows the overlay and is consumed.
		ToPlayerOverlay();
		return true;

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Re-fits the surface frame when orientation or screen size changes.
		changeSurfaceSize();
		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Shows the text and schedules FADE_OUT_INFO after duration ms, replacing any fade still
	 * pending.
	 */
	private void showInfo(String text, int duration) {

		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mHandler.removeMessages(FADE_OUT_INFO);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	private void showInfo(int textid, int duration) {

		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(textid);
		mHandler.removeMessages(FADE_OUT_INFO);
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, duration);
	}

	/**
	 * Schedules no fade: the text stays until hideInfo or a timed showInfo.
	 */
	private void showInfo(String text) {
		mInfo.setVisibility(View.VISIBLE);
		mInfo.setText(text);
		mHandler.removeMessages(FADE_OUT_INFO);

	}

	private void hideInfo(int delay) {
		mHandler.sendEmptyMessageDelayed(FADE_OUT_INFO, delay);
	}

	private void hideInfo() {
		hideInfo(0);
	}

	private void fadeOutInfo() {
		// Animates only when visible, then always sets INVISIBLE.
		if (mInfo.getVisibility() == View.VISIBLE)
			mInfo.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.fade_out));
		mInfo.setVisibility(View.INVISIBLE);
	}

	private void endReached() {
		/* Exit player when reaching the end */
		finish();
	}

	private void encounteredError() {
		/* Encountered Error, try the next address or report the failure */
		int pos = currentItem.addLastPlayPositon();
		// addLastPlayPositon returns the next position to try; if it equals the position this
		// session started at, playback stops and the failure dialog opens, otherwise that URL is
		// tried. E.g. StartPos 0 and a returned 1 plays URL 1.
		if ( pos != StartPos ) {
			FyzbStatProxy.instance().onEvent(this, StatEnum.CUSTOMPLAY, "play_retry");
			changeUrl(pos);
		} else {
			mIjkVideoView.stopPlayback();
			playfailed();
		}
	}

	private void changeSurfaceSize() {
		// get screen size
		int dw = getWindow().getDecorView().getWidth();
		int dh = getWindow().getDecorView().getHeight();
		// Waits until the window is laid out and the video size is known; a zero product covers
		// either side being 0.
		if (dw * dh == 0 || mVideoWidth * mVideoHeight == 0)
			return;

		// The navigation bar height is added to the longer side.
		if (dw > dh) {
			dw += navigationBarHeight;
		} else {
			dh += navigationBarHeight;
		}

		double d = (float) mVideoHeight / mVideoWidth;

		// Swap without a temporary so dw is always the longer side: a 1080x1920 portrait decor
		// becomes dw=1920, dh=1080, sizing the frame for landscape.
		if (dw < dh) {
			dw += dh;
			dh = dw - dh;
			dw -= dh;
		}

		// Fit mode to IjkVideoView aspect-ratio index: FILL 1, 16_9 3, 4_3 4, ORIGINAL 0.
		switch (mCurrentSize) {
			case SURFACE_FILL:
				mIjkVideoView.setCurrentAspectRatio(1);
				break;
			case SURFACE_16_9:
				mIjkVideoView.setCurrentAspectRatio(3);
				break;
			case SURFACE_4_3:
				mIjkVideoView.setCurrentAspectRatio(4);
				break;
			case SURFACE_ORIGINAL:
				mIjkVideoView.setCurrentAspectRatio(0);
				break;
		}

		// The frame gets the landscape-ordered size computed above.
		ViewGroup.LayoutParams lp = mSurfaceFrame.getLayoutParams();
		lp.width = dw;
		lp.height = dh;
		mSurfaceFrame.setLayoutParams(lp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		/** Handle touch action **/
		DisplayMetrics screen = new DisplayMetrics();

		getWindowManager().getDefaultDisplay().getMetrics(screen);
		// Measured once, on the first touch.
		if (mSurfaceYDisplayRange == 0)
			mSurfaceYDisplayRange = Math.min(screen.widthPixels, screen.heightPixels);

		// Deltas from the last ACTION_DOWN; coef is the slope |dy/dx|, and above 2 means a mostly
		// vertical drag. E.g. dx=10, dy=-40 gives 4. A zero dx yields float infinity, which also
		// counts as vertical.
		float y_changed = event.getRawY() - mTouchY;
		float x_changed = event.getRawX() - mTouchX;
		float coef = Math.abs(y_changed / x_changed);
		float xgesturesize = ((x_changed / screen.xdpi) * 2.54f);
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:

				mTouchY = event.getRawY();
				mVol = (float) mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
				mTouchAction = TOUCH_NONE;
				mTouchX = event.getRawX();
				break;
			case MotionEvent.ACTION_MOVE:
				// Vertical drags do nothing while locked. The right half, or the whole screen when
				// brightness gestures are off, sets volume; the left half sets brightness.
				if (coef > 2 && !isLocked) {
					// Volume (Up or Down - Right side)
					if (!mEnableBrightnessGesture || mTouchX > (screen.widthPixels / 2))
						doVolumeTouch(y_changed);
					// Brightness (Up or Down - Left side)
					if (mEnableBrightnessGesture && mTouchX < (screen.widthPixels / 2))
						doBrightnessTouch(y_changed);
					// Keep the overlay shown on devices with a navigation bar
					if (AndroidUtil.hasNavBar()){
						ToPlayerOverlay();
					} 
				}
				break;
			case MotionEvent.ACTION_UP:
				// Audio or Brightness
				if (mTouchAction == TOUCH_NONE) {
					if (mOverlayState == OVERLAY_STATE_INVISIBLE) {
						ToPlayerOverlay();
					} else {
						ToNoneOverlay(true);
						HideLocker();
					}
				}
				break;
		}
		// The event is consumed only once a volume or brightness gesture has claimed it.
		return mTouchAction != TOUCH_NONE;
	}

	private void doVolumeTouch(float y_changed) {
		if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_VOLUME) return;
		// A drag over the full mSurfaceYDisplayRange changes volume by mAudioMax, and moving up
		// (negative dy) raises it. E.g. range 1080, max 15, dy -216: delta 3, volume 7 becomes 10,
		// shown as 10*100/15 = 66%.
		int delta = -(int) ((y_changed / mSurfaceYDisplayRange) * mAudioMax);
		int vol = (int) Math.min(Math.max(mVol + delta, 0), mAudioMax);
		if (delta != 0) {
			mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
			mTouchAction = TOUCH_VOLUME;
			showInfo(getString(R.string.volume) + "\u00A0" + Integer.toString(vol * 100 / mAudioMax) + "%", 1000);
		}
	}

	private void initBrightnessTouch() {
		// Seeds window brightness from the system setting (0–255 scaled to 0–1, e.g. 128 gives
		// about 0.50), or 0.01 if it can't be read; runs once, before the first brightness drag.
		float brightnesstemp = 0.01f;
		try {
			brightnesstemp = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
		} catch (Exception e) {
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.screenBrightness = brightnesstemp;
		getWindow().setAttributes(lp);
		mIsFirstBrightnessGesture = false;
	}

	private void doBrightnessTouch(float y_changed) {
		if (mTouchAction != TOUCH_NONE && mTouchAction != TOUCH_BRIGHTNESS) return;
		if (mIsFirstBrightnessGesture)
			initBrightnessTouch();
		mTouchAction = TOUCH_BRIGHTNESS;
		// Set delta : 0.07f is arbitrary
		float delta = -((y_changed / mSurfaceYDisplayRange) * 0.07f);
		if (delta != 0) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + delta, 0.01f), 1);
			getWindow().setAttributes(lp);
			showInfo(
					getString(R.string.brightness) + "\u00A0" + Math.round(lp.screenBrightness * 100)
							+ "%", 1000);
		}
	}

	private void ChangeToNextFitMode() {
		// Cycles 1, 2, 3, 4, then back to 1.
		if(mCurrentSize < SURFACE_ORIGINAL){
			mCurrentSize++;
		}else {
			mCurrentSize = SURFACE_FILL;
		}
		changeSurfaceSize();
		switch (mCurrentSize) {
			case SURFACE_FILL:
				showInfo(R.string.surface_fill, 1000);
				break;
			case SURFACE_16_9:
				showInfo(R.string.surface_16_9, 1000);
				break;
			case SURFACE_4_3:
				showInfo(R.string.surface_4_3, 1000);
				break;
			case SURFACE_ORIGINAL:
				showInfo(R.string.surface_original, 1000);
				break;
		}

		ToPlayerOverlay();
		FyzbStatProxy.instance().onEvent(this, StatEnum.PLAYER, "play_scale");
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void dimStatusBar(boolean dim) {
		// Dimming hides the navigation bar, or only lowers its profile when hasCombBar reports a
		// combined bar; undimming makes the system UI visible.
		if (AndroidUtil.isHoneycombOrLater() && AndroidUtil.hasNavBar()) {
			mIjkVideoView
					.setSystemUiVisibility(dim ? AndroidUtil.hasCombBar(getApplicationContext()) ? View.SYSTEM_UI_FLAG_LOW_PROFILE
							: View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							: View.SYSTEM_UI_FLAG_VISIBLE);
		}
		if (dim) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// Status bar height comes from the top of the visible display frame; a top of 0 leaves it
		// unmeasured so a later call tries again.
		if (sbHeight == 0) {
			GlobalConfig.instance().getScreenHeight();
			Rect rectgle = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rectgle);
			if (rectgle.top > 0)
				sbHeight = rectgle.top;
		}
		// Padding is applied only while still 0, so it is set once.
		if (mOverlayHeader.getPaddingTop() == 0)
			mOverlayHeader.setPadding(0, sbHeight, 0, 0);

		// Showing the bars stamps lastOpenNavBar for the tolerance check in ToNoneOverlay.
		if (!dim)
			lastOpenNavBar = System.currentTimeMillis();
	}

	private void loadPlayer() {
		currentItem = CustomPlayDataManager.instance().getCurrentPlayItem();
		// Starts at the URL index stored in the item; that index becomes StartPos for retry
		// counting.
		StartPos = currentItem.getLastPlayPositon();
		//取上次播放位置的地址
		mLocation = currentItem.getmUrls().get(StartPos);
		mHasVout = false;
		mIjkVideoView.setVideoPath(mLocation);
		mIjkVideoView.setKeepScreenOn(true);
		if (mTitle != null)
			mTitle.setText(currentItem.getmName());
	}
	
	private void unloadPlayer() {
		mIjkVideoView.stopPlayback();
	}

	/**
	 * Uses Display.getRotation by reflection on FROYO and later, falling back to 0 if that fails,
	 * and getOrientation before FROYO.
	 */
	private int getScreenRotation() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int rotation;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			rotation = 0;
			try {
				Method m = display.getClass().getDeclaredMethod("getRotation");
				rotation = (Integer) m.invoke(display);
			} catch (Exception e) {
			}
		} else
			rotation = display.getOrientation();
		return rotation;
	}

	/**
	 * Detect the current screen orientation.
	 * 
	 * @return int The matching ActivityInfo screen orientation.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private int getScreenOrientation() {
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		int rot = getScreenRotation();
		// defaultWide is whether the display is now wider than tall, flipped for 90 or 270
		// rotation to give the device's natural shape. E.g. a phone held sideways: 1920x1080 at
		// ROTATION_90 flips to not wide, and the second switch has no case for 90, so LANDSCAPE is
		// returned.
		boolean defaultWide = display.getWidth() > display.getHeight();
		if (rot == Surface.ROTATION_90 || rot == Surface.ROTATION_270) {
			defaultWide = !defaultWide;
		}
		if (defaultWide) {
			switch (rot) {
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				else
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			default:
				break;
			}
		} else {
			switch (rot) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				else
					orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				else
					orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			default:
				break;
			}
		}
		return orientation;
	}

	public void showAdvancedOptions(View v) {
	}

	@Override
	public void onBackPressed() {
		FyzbStatProxy.instance().onEvent(this, StatEnum.PLAYER, "player_back");
		super.onBackPressed();
	}

	/**
	 * Stores the flag under enable_iomx in the default preferences; commit writes synchronously.
	 */
	public static void setHardwareDecoding(Context context, boolean iomx) {
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean("enable_iomx", iomx);
		editor.commit();
	}

	/**
	 * Starts for a result so the caller can receive result code 32 and channel_name from the
	 * failure dialog's delete option. No URL extra is added; the activity plays whatever item
	 * CustomPlayDataManager holds, and nothing starts if there is none.
	 */
	public static void startWithCustomPlayItem(Activity context, int requestCode) {
		if (context == null) {
			return;
		}
		CustomPlayItem item = CustomPlayDataManager.instance().getCurrentPlayItem();
		if (item == null) {
			return;
		}
		boolean dontParse = false;
		boolean fromStart = false;

		Intent intent = new Intent(context, VideoPlayerActivity2.class);
		intent.setAction(PLAY_FROM_VIDEOGRID);
		intent.putExtra("dontParse", dontParse);
		intent.putExtra("fromStart", fromStart);

		if (dontParse) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		}

		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Called with true on the first buffering update: restarts playTime so the reported duration
	 * leaves out loading, cancels the loading timeout and closes an open timeout dialog.
	 */
	private void setBeginPlaying(boolean status) {
		isBeginPlaying = status;
		if ( status ) {
			playTime = System.currentTimeMillis();
			stopExitTimer();
			if ( timeoutAlertDialog != null && timeoutAlertDialog.isShowing() ) {
				try {
					timeoutAlertDialog.dismiss();
				} catch (Exception ex) {
					//do nothing , just avoid Crash
				}
			}
		}
	}

	/**
	 * Shows the loading cover and both logos over a black background.
	 */
	private void showLoading() {
		if (loadingContainer != null) {
			loadingContainer.setVisibility(View.VISIBLE);
			loadingContainer.setBackgroundColor(getResources().getColor(android.R.color.black));
			if (loadingLogo != null)
				loadingLogo.setVisibility(View.VISIBLE);
			if (loadingLogo2 != null)
				loadingLogo2.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		if (loadingContainer != null && loadingContainer.isShown()) {
			loadingContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * Any pending timeout is replaced, so the 15 s count restarts now.
	 */
	private void startExitTimer(int delay) {
		mHandler.removeMessages(PLAYER_ERROR);
		mHandler.sendEmptyMessageDelayed(PLAYER_ERROR, delay);
	}

	private void stopExitTimer() {
		mHandler.removeMessages(PLAYER_ERROR);
	}

	private void playerTimeout() {
		try {
			// Returns if the timeout or failure dialog is already showing.
			if (timeoutAlertDialog != null && timeoutAlertDialog.isShowing())
				return;
			AlertDialog.Builder builder;
			// The themed builder constructor is used on SDK levels above 11.
			if (Build.VERSION.SDK_INT > 11) {
				builder = new AlertDialog.Builder(this, R.style.Theme_Fyzb_AlertDialog);
			} else {
				builder = new AlertDialog.Builder(this);
			}
			builder.setTitle(R.string.tip_player_timeout);
			builder.setMessage(R.string.tip_player_timeout_msg);
			builder.setCancelable(false);
			// Waiting restarts the 15 s timer and counts the choice; giving up finishes the
			// activity.
			builder.setPositiveButton(R.string.button_wait, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						startExitTimer(LOADING_WAIT);
						dialog.dismiss();
						FyzbStatProxy.instance().onEvent(VideoPlayerActivity2.this, StatEnum.CUSTOM_PLAY_STUCK,
								"play_wait_for_loading");
						waitForLoadingCount++;
					}
				}
			});
			builder.setNegativeButton(R.string.button_can_not_bear, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}
					FyzbStatProxy.instance().onEvent(VideoPlayerActivity2.this, StatEnum.CUSTOM_PLAY_STUCK,
							"play_leave_loading");
					finish();
				}
			});
			timeoutAlertDialog = builder.create();
			timeoutAlertDialog.getWindow().setGravity(Gravity.CENTER);
			timeoutAlertDialog.show();
		} catch (Exception ex) {

		}
	}

	@Override
	public void onWindowFocusChanged(boolean focus) {
		this.isFocus = focus;

		// Losing focus cancels the pending overlay fade; regaining it schedules a new one 4 s out.
		if (false == focus) {
			mHandler.removeMessages(FADE_OUT);
		} else {
			Message msg = mHandler.obtainMessage(FADE_OUT);
			mHandler.sendMessageDelayed(msg, OVERLAY_TIMEOUT);
		}

	}

	public void delayFadeOut() {
		if (mHandler != null) {
			mHandler.removeMessages(FADE_OUT);
			mHandler.sendEmptyMessageDelayed(FADE_OUT, OVERLAY_TIMEOUT);
		}
	}

	private void ToPlayerOverlay() {
		// The locker is shown even when locked so unlocking is always reachable; the rest is
		// skipped when locked or unfocused.
		ShowLocker();
		if (isLocked || false == isFocus) 
			return;

		mHandler.removeMessages(FADE_OUT);

		mHandler.removeMessages(FADE_OUT_NAVBAR);
		// The header fades in only if it was hidden; the 4 s FADE_OUT is then re-armed, so
		// repeated calls keep the overlay up.
		if (mOverlayState != OVERLAY_STATE_PLAYER && !mIsLocked) {
			Animation Animation_fade_in;
			Animation_fade_in = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
			Animation_fade_in.setDuration(150);

			mOverlayHeader.startAnimation(Animation_fade_in);

			mOverlayHeader.setVisibility(View.VISIBLE);
			dimStatusBar(false);
		}
		Message msg = mHandler.obtainMessage(FADE_OUT);
		mHandler.sendMessageDelayed(msg, OVERLAY_TIMEOUT);
		mOverlayState = OVERLAY_STATE_PLAYER;

	}

	private void ToNoneOverlay(boolean force) {
		mHandler.removeMessages(FADE_OUT);

		Animation Animation_fade_out;
		Animation_fade_out = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		Animation_fade_out.setDuration(150);

		if (mOverlayState == OVERLAY_STATE_PLAYER && !mIsLocked) {
			mOverlayHeader.startAnimation(Animation_fade_out);

			mOverlayHeader.setVisibility(View.INVISIBLE);
		}
		long time = System.currentTimeMillis();
		// System bars are hidden only when they were shown at least NAVBAR_TOLERATE ago; otherwise
		// dimming is deferred for the remainder. E.g. shown 400 ms ago: FADE_OUT_NAVBAR fires in
		// 600 ms.
		if (time - lastOpenNavBar >= NAVBAR_TOLERATE)
			dimStatusBar(true);
		else
			mHandler.sendEmptyMessageDelayed(FADE_OUT_NAVBAR, lastOpenNavBar + NAVBAR_TOLERATE - time);
		mOverlayState = OVERLAY_STATE_INVISIBLE;
	}

	void LoadSettings() {
		if (GlobalConfig.instance().getFyzbSettings().isPlayer_enableFullScreen()) {
		}
		mCurrentSize = SURFACE_FILL;
	}

	private void ShowLocker() {
		// Each call restarts the 4 s hide timer.
		iv_locker.setVisibility(View.VISIBLE);
		mHandler.removeMessages(FADE_OUT_LOCKER);

		Message msg = mHandler.obtainMessage(FADE_OUT_LOCKER);
		mHandler.sendMessageDelayed(msg, LOCKER_TIMEOUT);
	}

	private void HideLocker() {
		iv_locker.setVisibility(View.INVISIBLE);
		mHandler.removeMessages(FADE_OUT_LOCKER);
	}

	private void toggleLocker() {
		if (isLocked)
			doUnlock();
		else
			doLock();
	}

	private void doLock() {
		// Locking hides the overlay and the system bars; unlocking shows them again.
		isLocked = true;
		iv_locker.setImageResource(R.drawable.locker_locked);
		ToNoneOverlay(true);
		FyzbStatProxy.instance().onEvent(this, StatEnum.PLAYER, "player_lock");
	}

	private void doUnlock() {
		isLocked = false;
		iv_locker.setImageResource(R.drawable.locker_unlock);
		ToPlayerOverlay();
		FyzbStatProxy.instance().onEvent(this, StatEnum.PLAYER, "player_unlock");
	}

	private void playfailed() {
		try {
			// Returns if the timeout or failure dialog is already showing.
			if (timeoutAlertDialog != null && timeoutAlertDialog.isShowing())
				return;
			AlertDialog.Builder builder;
			if (Build.VERSION.SDK_INT > 11) {
				builder = new AlertDialog.Builder(this, R.style.Theme_Fyzb_AlertDialog);
			} else {
				builder = new AlertDialog.Builder(this);
			}
			builder.setTitle(R.string.custom_play_failed);
			builder.setMessage(R.string.custom_url_expiry_date);
			builder.setCancelable(false);
			// Quitting only closes the dialog; the dismiss listener below finishes the activity
			// for either button.
			builder.setPositiveButton(R.string.button_quit, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
						FyzbStatProxy.instance().onEvent(VideoPlayerActivity2.this, StatEnum.CUSTOMPLAY, "play_quit");
					}
				}
			});
			// Sets result code 32 with the channel name, for a caller that launched through
			// startWithCustomPlayItem.
			builder.setNegativeButton(R.string.button_quit_and_delete_channel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
						Intent intent = new Intent();
						intent.putExtra("channel_name", currentItem.getmName());
						setResult(32, intent);
						FyzbStatProxy.instance().onEvent(VideoPlayerActivity2.this, StatEnum.CUSTOMPLAY, "play_quit_delete");
					}
				}
			});
			FyzbStatProxy.instance().onEvent(this, StatEnum.CUSTOMPLAY, "play_failed");
			timeoutAlertDialog = builder.create();
			timeoutAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});
			timeoutAlertDialog.getWindow().setGravity(Gravity.CENTER);
			timeoutAlertDialog.show();
		} catch (Exception ex) {

		}
	}

	private void changeUrl(int pos) {
		Context context = GlobalConfig.instance().getApplicationContext();
		Resources r = context.getResources();
		int total = currentItem.getmUrls().size();
		// Accepts only a valid index of an item with more than one URL; e.g. with 3 URLs, pos 2
		// plays and the toast shows 3, while a single-URL item always gets the failure toast. A
		// new URL resets mHasVout and restarts the 15 s timeout.
		if ( pos >= 0 && 1 != total && pos < total ) {
			UIUtils.showToast(this, String.format(r.getString(R.string.custom_change_url), pos + 1));
			String url = currentItem.getmUrls().get(pos);
			showLoading();
			stopExitTimer();
			mHasVout = false;
			mIjkVideoView.setVideoPath(url);
			startExitTimer(LOADING_WAIT);
		} else {
			UIUtils.showToast(this, r.getString(R.string.custom_change_url_failed));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards activity results to the login helper.
		FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		// Reaching the end of the stream closes the player.
		endReached();
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		// Returning true reports the error as handled; retry or failure follows in
		// encounteredError.
		setBeginPlaying(false);
		encounteredError();
		return true;
	}

	@Override
	public void onBufferingUpdate(IMediaPlayer mp, int percent) {
		// Only the first update after each new URL counts: it cancels ENSURE_PICTURE_OUT, stops
		// the loading timeout and hides the loading cover.
		if (!mHasVout) { // 第一次出画面
            mHandler.removeMessages(ENSURE_PICTURE_OUT);
            setBeginPlaying(true);
			hideLoading();
			mHasVout = true;
		}
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		// Info events are left unhandled.
		return false;
	}

	@Override
	public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
		// Stores the size and sample aspect ratio, then re-fits the frame.
		mVideoHeight = height;
		mVideoWidth = width;
		mSarNum = sar_num;
		mSarDen = sar_den;
		changeSurfaceSize();
	}
	
	/**
	 * Routes each delayed message code to the activity method that carries it out.
	 */
	private static class VideoPlayerHandler extends WeakHandler<VideoPlayerActivity2> {
        public VideoPlayerHandler(VideoPlayerActivity2 owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayerActivity2 activity = getOwner();
            if(activity == null) // WeakReference could be GC'ed early
                return;

            switch (msg.what) {
			// PLAYER_ERROR is the 15 s loading timeout, not the player's error callback.
			case PLAYER_ERROR: {
				activity.playerTimeout();
			}
			break;
            case FADE_OUT:
                activity.ToNoneOverlay(false);
                break;
            case FADE_OUT_INFO:
            	activity.fadeOutInfo();
                break;
            case FADE_OUT_LOCKER:
                activity.HideLocker();
                break;
            case FADE_OUT_NAVBAR:
                activity.dimStatusBar(true);
                break;
            case SURFACE_SIZE:
                activity.changeSurfaceSize();
                break;
            }
        }
    }

}
