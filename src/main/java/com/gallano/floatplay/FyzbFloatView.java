package com.gallano.floatplay;

import air.fyzb3.R;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.FyzbIJKplayerControl;
import com.gallano.FyzbIJKplayerControlConstant;
import com.gallano.WeakHandler;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.sample.widget.media.IjkVideoView;

/**
 * 浮窗播放
 * The float-window player: a small window over other apps that plays the channel through
 * FyzbIJKplayerControl, as the full player does. It takes the same play-mode broadcasts: a quit
 * request (back to full screen) ends it and answers Fyzb_Action_Quit_Play_Complete, and a channel
 * switch changes what it plays. Ending it stops the service that shows it.
 */
public class FyzbFloatView implements IMediaPlayer.OnInfoListener, IMediaPlayer.OnErrorListener {
	private final Service mService;
	private final WindowManager mWindowManager;
	private final WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
	private final View mRoot;
	private final IjkVideoView mIjkVideoView;
	private final View loadingContainer;
	private final TextView tv_progress;
	private final TextView mTitle;
	// FifoEventHandler holds the controller only weakly: the window keeps it.
	private final FyzbIJKplayerControl mPlayerControl = new FyzbIJKplayerControl();
	private final Handler mHandler = new FloatHandler(this);
	private boolean mQuit = false;
	private float mTouchX, mTouchY;

	private final BroadcastReceiver mPlayModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (VideoPlayerActivity.ACTION_QUIT_PLAY.equals(action)) {
				quit();
				// Float plays keep no history, so the full player goes on anonymously too.
				Intent complete = new Intent(VideoPlayerActivity.ACTION_QUIT_PLAY_COMPLETE);
				complete.putExtra("anonymous", true);
				complete.setPackage(mService.getPackageName());
				mService.sendBroadcast(complete);
			} else if (VideoPlayerActivity.ACTION_QUIT_PLAY_CLOSE_FIFO.equals(action)) {
				quit();
			} else if (VideoPlayerActivity.ACTION_SWITCH_PLAY_CHANNEL.equals(action)) {
				String cid = intent.getStringExtra("channel_id");
				Channel current = GlobalConfig.instance().getCurrentChannel();
				Channel channel = current != null && StringUtils.isEquals(current.getChannelID(), cid) ? current
						: ChannelHelper.instance().getChannelInfo(cid);
				if (FyzbIJKplayerControl.changeChannel(channel)) {
					mTitle.setText(channel.getChannelName());
				}
			}
		}
	};

	/**
	 * channelId null plays the current channel (the one the full player was playing).
	 */
	public FyzbFloatView(Service service, String channelId, boolean showTitle, boolean showBottom) {
		mService = service;
		mWindowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		mRoot = LayoutInflater.from(service).inflate(R.layout.fyzb_float_view, null);
		mIjkVideoView = (IjkVideoView) mRoot.findViewById(R.id.ijkVideoView);
		loadingContainer = mRoot.findViewById(R.id.progressView);
		tv_progress = (TextView) mRoot.findViewById(R.id.tv_progress_percent);
		mTitle = (TextView) mRoot.findViewById(R.id.float_title);
		mRoot.findViewById(R.id.float_title_bar).setVisibility(showTitle ? View.VISIBLE : View.GONE);
		mRoot.findViewById(R.id.float_bottom_bar).setVisibility(showBottom ? View.VISIBLE : View.GONE);
		mRoot.findViewById(R.id.float_close).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quit();
			}
		});
		mRoot.findViewById(R.id.float_fullscreen).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FyzbEventControler.SwitchToNormalLandscape(mService, true);
			}
		});
		// 拖动浮窗: the whole window, since the title bar may be hidden
		mRoot.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					mParams.x += (int) (event.getRawX() - mTouchX);
					mParams.y += (int) (event.getRawY() - mTouchY);
					fixViewPostion();
				}
				mTouchX = event.getRawX();
				mTouchY = event.getRawY();
				return true;
			}
		});
		mIjkVideoView.setMediaBufferingIndicator(loadingContainer);
		mIjkVideoView.setOnInfoListener(this);
		mIjkVideoView.setOnErrorListener(this);

		mParams.type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		mParams.format = PixelFormat.RGBA_8888;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.LEFT | Gravity.TOP;
		fixViewPostion();
		mWindowManager.addView(mRoot, mParams);

		IntentFilter filter = new IntentFilter(VideoPlayerActivity.ACTION_QUIT_PLAY);
		filter.addAction(VideoPlayerActivity.ACTION_QUIT_PLAY_CLOSE_FIFO);
		filter.addAction(VideoPlayerActivity.ACTION_SWITCH_PLAY_CHANNEL);
		service.registerReceiver(mPlayModeReceiver, filter);

		Channel current = GlobalConfig.instance().getCurrentChannel();
		String cid = channelId != null ? channelId : current != null ? current.getChannelID() : null;
		mPlayerControl.init(service, cid, mIjkVideoView, mHandler);
		mTitle.setText(FyzbIJKplayerControl.getmChannel().getChannelName());
		FyzbIJKplayerControl.startRefreshProgressTimer();
		FyzbIJKplayerControl.loadPlayer();
		FyzbIJKplayerControl.startExitTimer(FyzbIJKplayerControlConstant.LOADING_WAIT);
	}

	/** Half the screen's width at 16:9, kept inside the screen (also after a rotation). */
	public void fixViewPostion() {
		DisplayMetrics dm = mService.getResources().getDisplayMetrics();
		mParams.width = dm.widthPixels / 2;
		mParams.height = mParams.width * 9 / 16;
		mParams.x = Math.max(0, Math.min(mParams.x, dm.widthPixels - mParams.width));
		mParams.y = Math.max(0, Math.min(mParams.y, dm.heightPixels - mParams.height));
		if (mRoot.getParent() != null) {
			mWindowManager.updateViewLayout(mRoot, mParams);
		}
	}

	private void quit() {
		if (mQuit) {
			return;
		}
		mQuit = true;
		mService.unregisterReceiver(mPlayModeReceiver);
		mHandler.removeCallbacksAndMessages(null);
		FyzbIJKplayerControl.stopRefreshProgressTimer();
		FyzbIJKplayerControl.stopExitTimer();
		FyzbIJKplayerControl.stopBufferExitTimer();
		FyzbIJKplayerControl.quit();
		mWindowManager.removeView(mRoot);
		mService.stopSelf();
	}

	@Override
	public boolean onInfo(IMediaPlayer mp, int what, int extra) {
		if (FyzbIJKplayerControl.onInfoCall(what)) {
			FyzbIJKplayerControl.setmHasVout(true);
			FyzbIJKplayerControl.stopRefreshProgressTimer();
			FyzbIJKplayerControl.stopExitTimer();
			loadingContainer.setVisibility(View.GONE);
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

	private static class FloatHandler extends WeakHandler<FyzbFloatView> {
		FloatHandler(FyzbFloatView owner) {
			super(owner);
		}

		@Override
		public void handleMessage(Message msg) {
			final FyzbFloatView view = getOwner();
			if (view == null || view.mQuit) {
				return;
			}
			switch (msg.what) {
			case FyzbIJKplayerControlConstant.PLAYER_ERROR:
				// No dialog over other apps: the tip stays until the window is tapped to retry.
				view.loadingContainer.setVisibility(View.VISIBLE);
				view.tv_progress.setText(R.string.tip_player_timeout);
				view.loadingContainer.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						v.setOnClickListener(null);
						FyzbIJKplayerControl.reStartPlayer(false);
					}
				});
				break;
			case FyzbIJKplayerControlConstant.CHECK_PLAYER_DATA:
				FyzbIJKplayerControl.checkPlayerData();
				sendEmptyMessageDelayed(FyzbIJKplayerControlConstant.CHECK_PLAYER_DATA, 1000);
				break;
			case FyzbIJKplayerControlConstant.REFRESH_PROGRESS:
				int progress = FyzbIJKplayerControl.refreshProgress();
				if (progress >= 0) {
					view.tv_progress.setText(progress + "%");
				}
				break;
			case FyzbIJKplayerControlConstant.BUFFER_RESTART:
				FyzbIJKplayerControl.reStartPlayer(false);
				break;
			case FyzbIJKplayerControlConstant.SHOW_LOAD:
				view.loadingContainer.setVisibility(View.VISIBLE);
				FyzbIJKplayerControl.startRefreshProgressTimer();
				break;
			}
		}
	}
}
