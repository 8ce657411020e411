/*
 * Routes user requests to play a channel, toggle a favorite or delete a history record. Each play
 * request goes to one of these targets: a player screen, a source-selection screen, an external
 * app, or a channel-switch broadcast to a running player. Play entries run mostly the same guards
 * (network, null, fast click, channel status, Wi-Fi-only setting). They then read the shared
 * static CurrentPlayMode and GlobalConfig's current channel to pick a route. The Real* methods do
 * direct play; playChannel falls back to RealPlayChannel when the selection screen cannot be
 * started, and most paths record history and stat events after dispatching.
 */
package com.gallano;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;

import com.gallano.activity.FyzbSelectVSourceActivity;
import com.gallano.activity.player.VideoPlayerActivity;
import com.gallano.activity.player.VideoPlayerActivity2;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.customplay.CustomPlayItem;
import com.gallano.lesports.LesportsHelper;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbSettings;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.gallano.zytv.ZYTVHelper;

public class FyzbEventControler {

	public static final int FYZB_PLAY_MODE_NONE = 0;
	public static final int FYZB_PLAY_MODE_ACTIVITY = 1;
	public static final int FYZB_PLAY_MODE_FLOAT_WINDOW = 2;
	public static final int FYZB_PLAY_MODE_INVALID = -1;
	public static final int FYZB_PLAY_MODE_CUSTOM_PLAY = 4;

	/**
	 * Shared play state read by the play methods. In NONE a player screen is started, and in
	 * FLOAT_WINDOW the request becomes a channel-switch broadcast. In any non-NONE mode, a request
	 * for the channel that is already current returns true at once from the channel play methods.
	 */
	public static int CurrentPlayMode = FyzbEventControler.FYZB_PLAY_MODE_NONE;

	/**
	 * Starts VideoPlayerActivity2 at channelIndex; item is only used for the null guard and the
	 * stat label. Returns false on any failed guard or exception, and true once the player is
	 * started and stats are sent. Unlike playChannel, it has no channel-status or same-channel
	 * check.
	 */
	public static boolean playCustomChannel(Activity activity, CustomPlayItem item, int channelIndex) {
		if (!BasicToolUtil.isConnectingToInternet(activity)) {
			UIUtils.showNotNetworkDialog(activity, R.drawable.appicon);
			return false;
		}

		if (item == null) {
			return false;
		}

		// 双击点到后面去了
		if (BasicToolUtil.isFastClick()) {
			return false;
		}

		// Wifi网络才能播放
		if (!BasicToolUtil.isWifiState(activity)
				&& GlobalConfig.instance().getFyzbSettings().isPlayer_enableOnlyInWifiPlay()) {
			UIUtils.showToast(activity, R.string.tip_using_mobile_network);
			return false;
		}

		boolean result = false;

		try {
			if (CurrentPlayMode != FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW) {
				VideoPlayerActivity2.startWithCustomPlayItem(activity, channelIndex);
			}
			else {
				// In float-window mode a broadcast carrying the current mode is sent before the
				// player is started; in other modes the player starts with no broadcast.
				Intent intent = new Intent("android.intent.action.Fyzb_Action_Quit_Play_Close_Fifo");
				intent.putExtra("play_mode", CurrentPlayMode);
				activity.sendBroadcast(intent);

				VideoPlayerActivity2.startWithCustomPlayItem(activity, channelIndex);
			}

			// Stat
			FyzbStatProxy.instance().onEvent(activity, StatEnum.PLAYER, "play_count");
			FyzbStatProxy.instance().onEvent(activity, StatEnum.CUSTOM_CHANNEL_LIST, item.getmName());

			result = true;
		} catch (Exception e) {
			LogOut.trace("不忍直视  ", e);
		}
		return result;
	}

	/**
	 * Delegates with anonymous false, so the direct-play path records history.
	 */
	public static boolean playChannel(Activity activity, Channel channel) {
		return playChannel(activity, channel, false);
	}

	public static boolean playChannel(Activity activity, Channel channel, boolean anonymous) {

		if (!BasicToolUtil.isConnectingToInternet(activity)) {
			UIUtils.showNotNetworkDialog(activity, R.drawable.appicon);
			return false;
		}

		if (channel == null) {
			return false;
		}

		// 双击点到后面去了
		if (BasicToolUtil.isFastClick()) {
			return false;
		}

		// 如果发现当前的频道已经在播放了就不走正常的流程了
		// 且当前的播放模式已经开启了

		// 主播下班状态，不能播放
		if (!"good".equals(channel.getStatus())) {

			// TODO string 需要修改
			UIUtils.showToast(activity, R.string.channel_cannot_play_tip);
			// Comparing from the literal means a null status also lands here and blocks play.
			return false;
		}

		// Wifi网络才能播放
		if (!BasicToolUtil.isWifiState(activity)
				&& GlobalConfig.instance().getFyzbSettings().isPlayer_enableOnlyInWifiPlay()) {
			UIUtils.showToast(activity, R.string.tip_using_mobile_network);
			return false;
		}

		// 当前频道即使被禁止，也可以播放
		if (CurrentPlayMode != FyzbEventControler.FYZB_PLAY_MODE_NONE
				&& GlobalConfig.instance().getCurrentChannel() != null
				&& (!StringUtils.notEquals(GlobalConfig.instance().getCurrentChannel().getChannelID(),
						channel.getChannelID()))) {
			// Same channel already current while a player mode is on: returns true without
			// relaunching, recording history or sending stats. This runs after the status and
			// Wi-Fi checks, so a bad status still fails.
			return true;
		}

		boolean result = false;
		try {
			if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW) {
				// The shared current channel is set before the broadcast; this path adds no
				// history or stats.
				GlobalConfig.instance().setCurrentChannel(channel);
				ChangeFloatWindowChannel(activity, channel.getChannelID(), anonymous);
			}
			else {

				// 掌娱频道统计
				try {
					// Stats only: for this one channel ID, logs which external-app outcome
					// applies. The empty catch keeps a failure here from stopping playback.
					if("155551_1351307902960".equals(channel.getChannelID())){
						if(ZYTVHelper.useZhangyuChannel(channel.getChannelID())){
							if(FyzbSettings.instance().isEnableZhangyuPlay()){
								//支持掌娱播放
								if (ZYTVHelper.isZYTVCanPlay(activity)) {
									//可以播放
									FyzbStatService.instance().onPageView("zyc5_go_play");

								}else{
									if(ZYTVHelper.enableSilenceDownload){
										int versionCode = ZYTVHelper.getZYTVState(activity);
										// State 2 is the same value the routing below uses to open
										// the download page.
										if(versionCode == 2){
											//显示去下载
											FyzbStatService.instance().onPageView("zyc5_show_install");
										}else {
											//不显示标签
											FyzbStatService.instance().onPageView("zyc5_undownload");
										}

									}else{
										//不显示标签
										FyzbStatService.instance().onPageView("zyc5_undownload");
									}
								}

							}else{
								//支持掌娱，不支持掌娱播放
								FyzbStatService.instance().onPageView("zyc5_disable");
							}

						}else{
							//不支持掌娱
							FyzbStatService.instance().onPageView("zyc5_fyzb");
						}

					}
				} catch (Exception e) {

				}

				// Hands off to the external app when its route and setting are enabled and it can
				// play. State 2 with silent download on opens the download page instead. Any other
				// case falls through to the Lesports check and then normal playback.
				if (ZYTVHelper.useZhangyuChannel(channel.getChannelID())) { // 掌娱支持
					if(FyzbSettings.instance().isEnableZhangyuPlay()){
						if (ZYTVHelper.isZYTVCanPlay(activity)) { // 掌娱可以播放
							ZYTVHelper.playByZYTVFromActivity(activity, channel);
							FyzbStatService.instance().onPageView("zhangyu_goto_play");
							return true;
						}
						else {
							if (ZYTVHelper.enableSilenceDownload && ZYTVHelper.getZYTVState(activity) == 2) { // 安装掌娱
								ZYTVHelper.gotoDownloadPageV2FromActivity(activity, channel.getChannelID());
								return true;
							}
						}
					}
				}
				// Lesports channels never reach the in-app player: every branch returns true after
				// playing, opening the silent-download page or opening the plain download page.
				if (LesportsHelper.useLesportsChannel(channel.getChannelID())) {
					if (LesportsHelper.isLesportsInstall(activity)) {
						LesportsHelper.playByLesportsFromActivity(activity, channel);
						FyzbStatService.instance().onPageView("lesports_goto_play");
						return true;
					}
					else {
						if (LesportsHelper.enableSilenceDownload && LesportsHelper.getLesportsState(activity) == 2) { // 安装
																														// Lesports
							LesportsHelper.gotoDownloadPageV2FromActivity(activity, channel.getChannelID());
							return true;
						}
						else { // 普通提示下载 Lesports，可能会被屏蔽
							LesportsHelper.gotoDownloadPageFromActivity(activity);
							return true;
						}
					}
				}

				// 非正常状态 做预处理（选择清晰度）
				if ((channel.getvSources() != null && !channel.getvSources().isEmpty())
						&& !channel.getforbidSpecial()
						&& (channel.getForbidType() & 4) != 0) {
					// Reached only when sources exist, forbidSpecial is false and bit value 4 of
					// forbidType is set; e.g. forbidType 5 (binary 101) qualifies, 3 (binary 011)
					// does not. Both inner branches start the selection screen with the same
					// extras and hand the channel over through the static prepareToPlayChannel.
					// This path sets no current channel, history or stats here.
					try {
						if (channel.getforbidSpecial()) {
							FyzbSelectVSourceActivity.prepareToPlayChannel = channel;
							Intent intent = new Intent(activity, FyzbSelectVSourceActivity.class);
							intent.putExtra("id", channel.getChannelID());
							intent.putExtra("anonymous", anonymous);
							activity.startActivity(intent);
						}
						else {
							FyzbSelectVSourceActivity.prepareToPlayChannel = channel;
							Intent intent = new Intent(activity, FyzbSelectVSourceActivity.class);
							intent.putExtra("id", channel.getChannelID());
							intent.putExtra("anonymous", anonymous);
							activity.startActivity(intent);
						}

					} catch (RuntimeException e) {
						// If the selection screen fails to start, plays directly with vsourceIndex
						// -1; the fallback's result is ignored.
						RealPlayChannel(activity, channel, anonymous, -1);
					}
				}
				else {

					// The current channel is set before dispatch, so later same-channel checks see
					// it.
					GlobalConfig.instance().setCurrentChannel(channel);
					if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_NONE) {
						if (channel.getforbidSpecial()) {
							FyzbSelectVSourceActivity.prepareToPlayChannel = channel;
							Intent intent = new Intent(activity, FyzbSelectVSourceActivity.class);
							intent.putExtra("id", channel.getChannelID());
							intent.putExtra("anonymous", anonymous);
							activity.startActivity(intent);
						}
						else {
							// Channels with forbidSpecial set still go to the selection screen;
							// others open the player by channel ID.
							VideoPlayerActivity.startWithChannelID(activity, channel.getChannelID(), anonymous);
						}
					}
					else if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW) {
						ChangeFloatWindowChannel(activity, channel.getChannelID(), anonymous);
					}
					// In ACTIVITY mode neither branch above runs, so only history and stats are
					// updated.
					if (!anonymous) {
						// 更新历史记录
						ChannelHelper.instance().updateHistoryRecord(channel, System.currentTimeMillis());
					}

					// Stat
					FyzbStatProxy.instance().onEvent(activity, StatEnum.PLAYER, "play_count");
					FyzbStatProxy.instance().onEvent(activity, StatEnum.CHANNEL_LIST, channel.getChannelName());
				}
			}

			// Set on every path that did not return early or throw, so true means no exception
			// rather than confirmed playback.
			result = true;
		} catch (Exception e) {
			LogOut.trace("不忍直视  ", e);
		}
		return result;
	}


	/**
	 * Context variant for callers without an Activity: same guards, but no external-app routing
	 * and no stats. Activity intents it builds itself carry FLAG_ACTIVITY_NEW_TASK, which Android
	 * requires when starting from a non-Activity context. It returns true only from the
	 * direct-play branch; the float-window and selection-screen paths return false. Exceptions
	 * outside the selection block are not caught.
	 */
	public static boolean playChannelFromContext(Context context, Channel channel, boolean anonymous) {

		if (!BasicToolUtil.isConnectingToInternet(context)) {
			UIUtils.showNotNetworkDialog(context, R.drawable.appicon);
			return false;
		}

		if (channel == null) {
			return false;
		}

		// 双击点到后面去了
		if (BasicToolUtil.isFastClick()) {
			return false;
		}

		// 如果发现当前的频道已经在播放了就不走正常的流程了
		// 且当前的播放模式已经开启了

		// 主播下班状态，不能播放
		if (!"good".equals(channel.getStatus())) {
			// TODO string 需要修改
			UIUtils.showToast(context, R.string.channel_cannot_play_tip);
			return false;
		}

		// Wifi网络才能播放
		if (!BasicToolUtil.isWifiState(context)
				&& GlobalConfig.instance().getFyzbSettings().isPlayer_enableOnlyInWifiPlay()) {
			UIUtils.showToast(context, R.string.tip_using_mobile_network);
			return false;
		}

		// 当前频道即使被禁止，也可以播放
		if (CurrentPlayMode != FyzbEventControler.FYZB_PLAY_MODE_NONE
				&& GlobalConfig.instance().getCurrentChannel() != null
				&& (!StringUtils.notEquals(GlobalConfig.instance().getCurrentChannel().getChannelID(),
						channel.getChannelID()))) {
			return true;
		}

		boolean result = false;

		if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW) {
			GlobalConfig.instance().setCurrentChannel(channel);
			ChangeFloatWindowChannel(context, channel.getChannelID(), anonymous);
		}
		else {
			// Unlike playChannel, forbidSpecial alone with bit value 4 of forbidType also routes
			// here even with no sources; e.g. forbidType 4, no sources and forbidSpecial true
			// qualifies.
			if (((channel.getvSources() != null && !channel.getvSources().isEmpty()) || channel.getforbidSpecial())
					&& (channel.getForbidType() & 4) != 0) {
				try {
					if (channel.getforbidSpecial()) {
						FyzbSelectVSourceActivity.prepareToPlayChannel = channel;
						Intent intent = new Intent(context, FyzbSelectVSourceActivity.class);
						intent.putExtra("id", channel.getChannelID());
						intent.putExtra("anonymous", anonymous);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					else {
						FyzbSelectVSourceActivity.prepareToPlayChannel = channel;
						Intent intent = new Intent(context, FyzbSelectVSourceActivity.class);
						intent.putExtra("id", channel.getChannelID());
						intent.putExtra("anonymous", anonymous);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}

				} catch (RuntimeException e) {
					// Fallback when the selection screen fails to start; its result is not used.
					RealPlayChannelFromContext(context, channel, anonymous);
				}
			}
			else {
				GlobalConfig.instance().setCurrentChannel(channel);
				if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_NONE) {
					if (channel.getforbidSpecial()) {
						FyzbSelectVSourceActivity.prepareToPlayChannel = channel;
						Intent intent = new Intent(context, FyzbSelectVSourceActivity.class);
						intent.putExtra("id", channel.getChannelID());
						intent.putExtra("anonymous", anonymous);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
					else {
						Intent intent = VideoPlayerActivity.buildIntentWithChannelId(context, channel.getChannelID(),
								anonymous);

						context.startActivity(intent);
					}
				}
				else if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW) {
					ChangeFloatWindowChannel(context, channel.getChannelID(), anonymous);
				}
				else if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_ACTIVITY) {
					// ACTIVITY mode broadcasts the channel switch here, which playChannel does not
					// do.
					ChangeNormalLandscapeChannel(context, channel.getChannelID(), anonymous);
				}

				if (!anonymous) {
					// 更新历史记录
					ChannelHelper.instance().updateHistoryRecord(channel, System.currentTimeMillis());
				}

				result = true;
			}

		}

		return result;
	}

	// 代理
	public static void subscribeChannel(Activity activity, Channel channel) {

		// Toggles a favorite. A true result from subscriberChannel shows the favorited icon and
		// logs favorite_btn; false shows the normal icon and logs unfavorite_btn. A null channel
		// or a fast click does nothing, and exceptions are only logged.
		if (channel == null) {
			return;
		}

		// 双击点到后面去了
		if (BasicToolUtil.isFastClick()) {
			return;
		}

		try {
			// 收藏
			if (ChannelHelper.instance().subscriberChannel(channel)) {
				UIUtils.showToast(activity, "", activity.getResources().getDrawable(R.drawable.tip_favorited),
						Gravity.CENTER, false, true);

				// Stat
				FyzbStatProxy.instance().onEvent(activity, StatEnum.FAVORITE, "favorite_btn");
			}
			else {
				// 取消
				UIUtils.showToast(activity, "", activity.getResources().getDrawable(R.drawable.tip_favorite_normal),
						Gravity.CENTER, false, true);

				// Stat
				FyzbStatProxy.instance().onEvent(activity, StatEnum.FAVORITE, "unfavorite_btn");
			}
		} catch (Exception e) {
			LogOut.trace("不忍直视  ", e);
		}

	}

	// 代理
	public static void deleteOneHistoryRecord(Activity activity, Channel channel) {

		// Removes the channel's history entry by ID and logs a stat. A null channel or a fast
		// click is ignored, and exceptions are only logged.
		if (channel == null) {
			return;
		}

		// 双击点到后面去了
		if (BasicToolUtil.isFastClick()) {
			return;
		}

		try {
			ChannelHelper.instance().deleteHistoryRecord(channel.getChannelID());

			// Stat
			FyzbStatProxy.instance().onEvent(activity, StatEnum.HISTORY, "history_delete");

		} catch (Exception e) {
			LogOut.trace("不忍直视  ", e);
		}

	}

	/**
	 * Direct play without external-app routing or the selection screen; vsourceIndex is passed to
	 * the player, and playChannel's fallback gives -1. It has no fast-click guard. In ACTIVITY
	 * mode nothing is launched, but history and stats still update.
	 */
	public static boolean RealPlayChannel(Activity activity, Channel channel, boolean anonymous, int vsourceIndex) {

		if (!BasicToolUtil.isConnectingToInternet(activity)) {
			UIUtils.showNotNetworkDialog(activity, R.drawable.appicon);
			return false;
		}

		if (channel == null) {
			return false;
		}

		// 1、主播下班状态，不能播放
		if (!"good".equals(channel.getStatus())) {
			// TODO string 需要修改
			UIUtils.showToast(activity, R.string.channel_cannot_play_tip);
			return false;
		}

		// 2、Wifi网络才能播放
		if (!BasicToolUtil.isWifiState(activity)
				&& GlobalConfig.instance().getFyzbSettings().isPlayer_enableOnlyInWifiPlay()) {
			UIUtils.showToast(activity, R.string.tip_using_mobile_network);
			return false;
		}

		// 4、当前频道即使被禁止，也可以播放
		if (CurrentPlayMode != FyzbEventControler.FYZB_PLAY_MODE_NONE
				&& GlobalConfig.instance().getCurrentChannel() != null
				&& (!StringUtils.notEquals(GlobalConfig.instance().getCurrentChannel().getChannelID(),
						channel.getChannelID()))) {
			return true;
		}

		boolean result = false;
		try {
			GlobalConfig.instance().setCurrentChannel(channel);
			if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_NONE) {
				VideoPlayerActivity.startWithChannelID(activity, channel.getChannelID(), anonymous, vsourceIndex);
			}
			else if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW) {
				ChangeFloatWindowChannel(activity, channel.getChannelID(), anonymous);
			}
			if (!anonymous) {
				// 更新历史记录
				ChannelHelper.instance().updateHistoryRecord(channel, System.currentTimeMillis());
			}

			// Stat
			FyzbStatProxy.instance().onEvent(activity, StatEnum.PLAYER, "play_count");
			FyzbStatProxy.instance().onEvent(activity, StatEnum.CHANNEL_LIST, channel.getChannelName());

			result = true;
		} catch (Exception e) {
			LogOut.trace("不忍直视  ", e);
		}
		return result;
	}

	/**
	 * Minimal path with only network, null and same-channel checks. It always plays anonymously
	 * with source index 0 and cleanModel true, and records no history or stats. Returns true
	 * unless starting or broadcasting throws.
	 */
	public static boolean RealPlayChannelWebview(Activity activity, Channel channel) {

		if (!BasicToolUtil.isConnectingToInternet(activity)) {
			UIUtils.showNotNetworkDialog(activity, R.drawable.appicon);
			return false;
		}

		if (channel == null) {
			return false;
		}

		// 当前频道即使被禁止，也可以播放
		if (CurrentPlayMode != FyzbEventControler.FYZB_PLAY_MODE_NONE
				&& GlobalConfig.instance().getCurrentChannel() != null
				&& (!StringUtils.notEquals(GlobalConfig.instance().getCurrentChannel().getChannelID(),
						channel.getChannelID()))) {
			return true;
		}

		boolean result = false;
		try {
			GlobalConfig.instance().setCurrentChannel(channel);
			if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_NONE) {
				Intent intent = new Intent(activity, VideoPlayerActivity.class);
				intent.putExtra("channelID", channel.getChannelID());
				intent.putExtra("anonymous", true);
				intent.putExtra("vsourceIndex", 0);
				intent.putExtra("cleanModel", true);
				activity.startActivity(intent);
			}
			else if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW) {
				ChangeFloatWindowChannel(activity, channel.getChannelID(), true);
			}

			result = true;
		} catch (Exception e) {
			LogOut.trace("不忍直视  ", e);
		}
		return result;
	}

	/**
	 * Context variant of RealPlayChannel: it adds the fast-click guard, sends channels with
	 * forbidSpecial to the selection screen, broadcasts in ACTIVITY mode and sends no stats.
	 */
	public static boolean RealPlayChannelFromContext(Context context, Channel channel, boolean anonymous) {

		if (!BasicToolUtil.isConnectingToInternet(context)) {
			UIUtils.showNotNetworkDialog(context, R.drawable.appicon);
			return false;
		}

		if (channel == null) {
			return false;
		}

		// 双击点到后面去了
		if (BasicToolUtil.isFastClick()) {
			return false;
		}

		// 主播下班状态，不能播放
		if (!"good".equals(channel.getStatus())) {
			// TODO string 需要修改
			UIUtils.showToast(context, R.string.channel_cannot_play_tip);
			return false;
		}

		// Wifi网络才能播放
		if (!BasicToolUtil.isWifiState(context)
				&& GlobalConfig.instance().getFyzbSettings().isPlayer_enableOnlyInWifiPlay()) {
			UIUtils.showToast(context, R.string.tip_using_mobile_network);
			return false;
		}

		// 当前频道即使被禁止，也可以播放
		if (CurrentPlayMode != FyzbEventControler.FYZB_PLAY_MODE_NONE
				&& GlobalConfig.instance().getCurrentChannel() != null
				&& (!StringUtils.notEquals(GlobalConfig.instance().getCurrentChannel().getChannelID(),
						channel.getChannelID()))) {
			return true;
		}

		boolean result = false;

		try {
			GlobalConfig.instance().setCurrentChannel(channel);
			if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_NONE) {

				if (!channel.getforbidSpecial()) {
					Intent intent = VideoPlayerActivity.buildIntentWithChannelId(context, channel.getChannelID(),
							anonymous);
					context.startActivity(intent);
				}
				else {
					FyzbSelectVSourceActivity.prepareToPlayChannel = channel;
					Intent intent = new Intent(context, FyzbSelectVSourceActivity.class);
					intent.putExtra("id", channel.getChannelID());
					intent.putExtra("anonymous", anonymous);
					// Needed because context may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			else if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW) {
				ChangeFloatWindowChannel(context, channel.getChannelID(), anonymous);
			}
			else if (CurrentPlayMode == FyzbEventControler.FYZB_PLAY_MODE_ACTIVITY) {
				ChangeNormalLandscapeChannel(context, channel.getChannelID(), anonymous);
			}

			if (!anonymous) {
				// 更新历史记录
				ChannelHelper.instance().updateHistoryRecord(channel, System.currentTimeMillis());
			}

			result = true;
		} catch (Exception e) {
			LogOut.trace("不忍直视  ", e);
		}

		return result;
	}


	/**
	 * Asks for a switch to float-window mode; setPackage limits delivery to receivers in this app.
	 */
	public static void SwitchToFloatWindow(Context context, boolean anonymous) {
		Intent intent = new Intent("android.intent.action.Fyzb_Switch_Play_Mode");
		intent.putExtra("play_mode", FyzbEventControler.FYZB_PLAY_MODE_FLOAT_WINDOW);
		intent.putExtra("anonymous", anonymous);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	/**
	 * Same broadcast as SwitchToFloatWindow but carrying the ACTIVITY mode.
	 */
	public static void SwitchToNormalLandscape(Context context, boolean anonymous) {
		Intent intent = new Intent("android.intent.action.Fyzb_Switch_Play_Mode");
		intent.putExtra("play_mode", FyzbEventControler.FYZB_PLAY_MODE_ACTIVITY);
		intent.putExtra("anonymous", anonymous);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}

	// 切换频道
	public static void ChangeFloatWindowChannel(Context context, String channelID, boolean anonymous) {
		// Sent with no package set, so any receiver registered for this action gets it.
		Intent intent = new Intent("android.intent.action.Fyzb_Switch_Play_Channel");
		intent.putExtra("channel_id", channelID);
		intent.putExtra("anonymous", anonymous);
		context.sendBroadcast(intent);
	}

	public static void ChangeNormalLandscapeChannel(Context context, String channelID, boolean anonymous) {
		// Sends the same action and extras as ChangeFloatWindowChannel, so a receiver cannot tell
		// the two apart.
		Intent intent = new Intent("android.intent.action.Fyzb_Switch_Play_Channel");
		intent.putExtra("channel_id", channelID);
		intent.putExtra("anonymous", anonymous);
		context.sendBroadcast(intent);
	}

}
