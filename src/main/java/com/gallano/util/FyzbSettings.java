/*
 * Keeps the app's user settings (player, danmaku, push, decoder switches) in one lazily built
 * shared object whose fields mirror values stored through SharedPreferenceUtil. The constructor
 * reads most fields from the "ui_parameter" group and the two decoder switches from
 * "fyzb_ijkplayer", passing a default with each read. It then loads two resource string arrays
 * that map the region and speed strings to list positions. Getters only return the in-memory copy,
 * and every setter writes both the store and the field, so the two stay in step while changes go
 * through this class.
 */
package com.gallano.util;

import air.fyzb3.R;

import android.content.Context;

public class FyzbSettings {

	// 参数缓存贮藏器
	private static FyzbSettings mInstance = null;

	// 播放器全屏扩展
	private boolean Player_enableFullScreen = true;

	// 自动刷新图片
	private boolean autoRefreshImg = true;

	// 自动刷新直播间列表
	private boolean autoRefreshChannellist = true;

	// 只在Wifi环境才播放
	private boolean Player_enableOnlyInWifiPlay = false;

	// 弹幕 - 开启
	private boolean Danmaku_enableDisplay = true;

	// 弹幕 - 大文字
	private boolean Danmaku_enableBigText = true;

	// 弹幕 - 显示昵称
	private boolean Danmaku_enableNickname = true;

	// 弹幕 - 阴影
	private boolean Danmaku_enableShadow = true;

	// 弹幕 - 显示区域
	private String Danmaku_dispalyRegion = GlobalConfig.instance().getResources()
			.getString(R.string.settings_danmaku_region_default);

	/**
	 * Entries of the danmakudisplayregion resource array, filled by the constructor. The index
	 * methods translate between Danmaku_dispalyRegion and a position in this array.
	 */
	private String[] Danmaku_dispalyRegion_Array = null;

	// 弹幕 - 滚动速度
	private String Danmaku_textSpeed = GlobalConfig.instance().getResources()
			.getString(R.string.settings_danmaku_speed_default);

	/**
	 * Entries of the danmakuspeed resource array, filled by the constructor and used only by the
	 * speed index methods.
	 */
	private String[] Danmaku_textSpeed_Array = null;

	/**
	 * 推送 - 播单推送
	 */
	private boolean Push_enablePlaybill = true;

	/**
	 * 推送 - 推荐推送
	 */
	private boolean Push_enablePlayrecommend = true;

	/**
	 * 推送 - 竞猜推送
	 */
	private boolean Push_enableGamble = true;

	/**
	 * 推送 - 贴吧推送
	 */
	private boolean Push_enablePostbar = true;

	/**
	 * 允许在直播间播放掌娱
	 */
	private boolean EnableZhangyuPlay = true;

	/**
	 * ijkPlayer硬解码开关 - 全局 - 针对所有手机
	 */
	private boolean UseMediaCodec_global = true;

	/**
	 * ijkPlayer硬解码开关 - 局域
	 */
	private boolean UseMediaCodec_local = true;

	/**
	 * The first call builds the object, which reads every stored value once. Later calls return
	 * that same object, and its getters never re-read the store, so values written to the store
	 * elsewhere are not picked up here.
	 */
	public static FyzbSettings instance() {
		if (null == mInstance) {
			mInstance = new FyzbSettings();
		}
		return mInstance;
	}

	/**
	 * 构造函数
	 */
	private FyzbSettings() {
		// init stores raw strings and does not use the arrays, so loading the arrays after it is
		// enough; field initializers have already run, so the region and speed resource defaults
		// exist when init reads them.
		this.init();
		Danmaku_dispalyRegion_Array = GlobalConfig.instance().getApplicationContext().getResources()
				.getStringArray(R.array.danmakudisplayregion);
		Danmaku_textSpeed_Array = GlobalConfig.instance().getApplicationContext().getResources()
				.getStringArray(R.array.danmakuspeed);
	}

	/**
	 * 参数初始化
	 */
	private void init() {
		Context app = GlobalConfig.instance().getApplicationContext();
		// Preference group name used by every read below until it is reassigned for the decoder
		// switches; the setters repeat this literal.
		String PKEY = "ui_parameter";

		// Stored under key "player_ratio" with default true, matching the field initializer.
		Player_enableFullScreen = SharedPreferenceUtil.getBoolean(app, PKEY, "player_ratio", true);// 播放器全屏拉伸

		Player_enableOnlyInWifiPlay = SharedPreferenceUtil.getBoolean(app, PKEY, "player_onlyinwifiplay", false);

		autoRefreshChannellist = SharedPreferenceUtil.getBoolean(app, PKEY, "autoRefreshChannellist", true);
		autoRefreshImg = SharedPreferenceUtil.getBoolean(app, PKEY, "autoRefreshImg", true);

		// The push flags pass the field's current value as the default, so their initializers (all
		// true) decide what is returned when nothing is stored.
		Push_enablePlaybill = SharedPreferenceUtil.getBoolean(app, PKEY, "push_playbill", Push_enablePlaybill);
		Push_enablePlayrecommend = SharedPreferenceUtil.getBoolean(app, PKEY, "push_playrecommend",
				Push_enablePlayrecommend);
		Push_enableGamble = SharedPreferenceUtil.getBoolean(app, PKEY, "push_gamble", Push_enableGamble);
		Push_enablePostbar = SharedPreferenceUtil.getBoolean(app, PKEY, "push_postbar", Push_enablePostbar);

		// 掌娱播放开关
		EnableZhangyuPlay = SharedPreferenceUtil
				.getBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter", "zhangyu_play", true);

		// 开启弹幕
		Danmaku_enableDisplay = SharedPreferenceUtil.getBoolean(app, PKEY, "danmaku_enable_display", true);
		// 大文字
		Danmaku_enableBigText = SharedPreferenceUtil.getBoolean(app, PKEY, "danmaku_enable_bigtext", true);
		// 显示昵称
		Danmaku_enableNickname = SharedPreferenceUtil.getBoolean(app, PKEY, "danmaku_enable_nickname", true);
		// 阴影
		Danmaku_enableShadow = SharedPreferenceUtil.getBoolean(app, PKEY, "danmaku_enable_shadow", true);
		// 显示区域
		Danmaku_dispalyRegion = SharedPreferenceUtil.getString(app, PKEY, "danmaku_enable_display_region",
				Danmaku_dispalyRegion);
		// 滚动速度
		Danmaku_textSpeed = SharedPreferenceUtil.getString(app, PKEY, "danmaku_enable_speed", Danmaku_textSpeed);

		// The decoder switches live in a separate group, and reassigning PKEY makes both reads
		// below use it. The global default here is false while the field initializer says true, so
		// with nothing stored isMediaCodecEnable returns false.
		PKEY = "fyzb_ijkplayer";
		// 硬解码开关-局域
		UseMediaCodec_local = SharedPreferenceUtil.getBoolean(app, PKEY, "ijkplayer_usingMediaCodec_Local", true);
		// 硬解码开关-全局
		UseMediaCodec_global = SharedPreferenceUtil.getBoolean(app, PKEY, "ijkplayer_usingMediaCodec_Global", false);
	}

	/**
	 * 播放器是否全屏
	 *
	 * @return
	 */
	public boolean isPlayer_enableFullScreen() {
		return Player_enableFullScreen;
	}

	/**
	 * 播放器是否全屏
	 *
	 * @param player_enableFullScreen
	 */
	public void setPlayer_enableFullScreen(boolean player_enableFullScreen) {
		// Writes the store before the field. setAutoRefreshImg uses the opposite order, which
		// makes no difference to getters because they read only the field.
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"player_ratio", player_enableFullScreen);
		this.Player_enableFullScreen = player_enableFullScreen;
	}

	/**
	 * 是否图片自动刷新
	 *
	 * @return
	 */
	public boolean isAutoRefreshImg() {
		return autoRefreshImg;
	}

	/**
	 * 是否图片自动刷新
	 * 
	 * @param autoRefreshImg
	 */
	public void setAutoRefreshImg(boolean autoRefreshImg) {
		this.autoRefreshImg = autoRefreshImg;
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"autoRefreshImg", autoRefreshImg);
	}

	/**
	 * 视频列表自动刷新
	 * 
	 * @return
	 */
	public boolean isAutoRefreshChannellist() {
		return autoRefreshChannellist;
	}

	/**
	 * 视频列表自动刷新
	 * 
	 * @param autoRefreshChannellist
	 */
	public void setAutoRefreshChannellist(boolean autoRefreshChannellist) {
		this.autoRefreshChannellist = autoRefreshChannellist;

		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"autoRefreshChannellist", autoRefreshChannellist);
	}

	/**
	 * 只有在Wifi网络才允许播放
	 * 
	 * @return
	 */
	public boolean isPlayer_enableOnlyInWifiPlay() {
		// Returns the flag read from "player_onlyinwifiplay", which defaults to false when nothing
		// is stored.
		return Player_enableOnlyInWifiPlay;
	}

	/**
	 * 只有在Wifi网络才允许播放
	 * 
	 * @param player_enableOnlyInWifiPlay
	 */
	public void setPlayer_enableOnlyInWifiPlay(boolean player_enableOnlyInWifiPlay) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"player_onlyinwifiplay", player_enableOnlyInWifiPlay);
		this.Player_enableOnlyInWifiPlay = player_enableOnlyInWifiPlay;
	}

	/**
	 * 弹幕开关
	 *
	 * @return
	 */
	public boolean isDanmaku_enableDisplay() {
		return Danmaku_enableDisplay;
	}

	/**
	 * 弹幕开关
	 *
	 * @param danmaku_enableDisplay
	 */
	public void setDanmaku_enableDisplay(boolean danmaku_enableDisplay) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"danmaku_enable_display", danmaku_enableDisplay);
		this.Danmaku_enableDisplay = danmaku_enableDisplay;
	}

	/**
	 * 弹幕大文字开关
	 *
	 * @return
	 */
	public boolean isDanmaku_enableBigText() {
		return Danmaku_enableBigText;
	}

	/**
	 * 弹幕大文字开关
	 *
	 * @param danmaku_enableBigText
	 */
	public void setDanmaku_enableBigText(boolean danmaku_enableBigText) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"danmaku_enable_bigtext", danmaku_enableBigText);
		this.Danmaku_enableBigText = danmaku_enableBigText;
	}

	/**
	 * 弹幕显示昵称开关
	 *
	 * @return
	 */
	public boolean isDanmaku_enableNickname() {
		return Danmaku_enableNickname;
	}

	/**
	 * 弹幕显示昵称开关
	 *
	 * @param danmaku_enableNickname
	 */
	public void setDanmaku_enableNickname(boolean danmaku_enableNickname) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"danmaku_enable_nickname", danmaku_enableNickname);
		this.Danmaku_enableNickname = danmaku_enableNickname;
	}

	/**
	 * 弹幕阴影开关
	 */
	public boolean isDanmaku_enableShadow() {
		return Danmaku_enableShadow;
	}

	/**
	 * 弹幕阴影开关
	 *
	 * @param danmaku_enableShadow
	 */
	public void setDanmaku_enableShadow(boolean danmaku_enableShadow) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"danmaku_enable_shadow", danmaku_enableShadow);
		this.Danmaku_enableShadow = danmaku_enableShadow;
	}

	/**
	 * 弹幕显示区域
	 *
	 * @return
	 */
	public int getDanmaku_dispalyRegion_Index() {
		// Scans for the first entry that StringUtils.notEquals does not report as different from
		// the current region string and returns its position. With a three-entry array and a
		// stored string equal to the second entry, the result is 1.
		if (Danmaku_dispalyRegion_Array != null) {
			int len = Danmaku_dispalyRegion_Array.length;
			for (int i = 0; i < len; i++) {
				if (StringUtils.notEquals(Danmaku_dispalyRegion_Array[i], Danmaku_dispalyRegion)) {
					continue;
				} else {
					return i;
				}
			}
			// No entry matched, for example after setDanmaku_dispalyRegion was given a string
			// outside the array, so the first option's position 0 is reported. The null branch
			// below also gives 0.
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * 弹幕显示区域
	 * 
	 * @param index
	 */
	public void setDanmaku_dispalyRegion_Index(int index) {
		// The index is used directly, so it must be from 0 to length minus 1, or Java's array
		// access throws. When the array is null, the call changes nothing, neither store nor
		// field.
		if (Danmaku_dispalyRegion_Array != null) {
			SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
					"danmaku_enable_display_region", Danmaku_dispalyRegion_Array[index]);
			this.Danmaku_dispalyRegion = Danmaku_dispalyRegion_Array[index];
		}
	}

	/**
	 * 获取弹幕显示区域
	 * 
	 * @return
	 */
	public String getDanmaku_dispalyRegion() {
		return Danmaku_dispalyRegion;
	}

	/**
	 * 设置弹幕显示区域
	 *
	 * @param danmaku_dispalyRegion
	 */
	public void setDanmaku_dispalyRegion(String danmaku_dispalyRegion) {
		// Accepts any string without checking it against the array. A value that matches no entry
		// still saves, but reads back as index 0 from getDanmaku_dispalyRegion_Index.
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"danmaku_enable_display_region", danmaku_dispalyRegion);
		this.Danmaku_dispalyRegion = danmaku_dispalyRegion;
	}

	/**
	 * 弹幕滚动速度
	 *
	 * @return
	 */
	public int getDanmaku_textSpeed_Index() {
		// Same lookup as the region index, but over the speed array. If the speed string equals
		// the third entry, the result is 2; if no entry matches, or the array is null, the result
		// is 0.
		if (Danmaku_textSpeed_Array != null) {
			int len = Danmaku_textSpeed_Array.length;
			for (int i = 0; i < len; i++) {
				if (StringUtils.notEquals(Danmaku_textSpeed_Array[i], Danmaku_textSpeed)) {
					continue;
				} else {
					return i;
				}
			}
			return 0;
		} else {
			return 0;
		}
	}

	/**
	 * 弹幕滚动速度
	 *
	 * @param index
	 */
	public void setDanmaku_textSpeed_Index(int index) {
		// Same precondition as the region setter: the index must lie within the speed array, and
		// nothing happens while the array is null.
		if (Danmaku_textSpeed_Array != null) {
			SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
					"danmaku_enable_speed", Danmaku_textSpeed_Array[index]);
			this.Danmaku_textSpeed = Danmaku_textSpeed_Array[index];
		}
	}

	/**
	 * 获取弹幕滚动速度
	 *
	 * @return
	 */
	public String getDanmaku_textSpeed() {
		return Danmaku_textSpeed;
	}

	/**
	 * 设置弹幕滚动速度
	 *
	 * @param danmaku_textSpeed
	 */
	public void setDanmaku_textSpeed(String danmaku_textSpeed) {
		// Like the region string setter, this stores any string, and one outside the speed array
		// maps back to index 0.
		SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"danmaku_enable_speed", danmaku_textSpeed);
		this.Danmaku_textSpeed = danmaku_textSpeed;
	}

	/**
	 * 是否开启播单提醒推送
	 */
	public boolean isPush_enablePlaybill() {
		// Returns the flag read from "push_playbill", true by default through its initializer.
		return Push_enablePlaybill;
	}

	/**
	 * 是否开启播单提醒推送
	 * 
	 * @param push_enablePlaybill
	 */
	public void setPush_enablePlaybill(boolean push_enablePlaybill) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"push_playbill", push_enablePlaybill);
		this.Push_enablePlaybill = push_enablePlaybill;
	}

	/**
	 * Returns the in-memory flag loaded from "push_playrecommend".
	 */
	public boolean isPush_enablePlayrecommend() {
		return Push_enablePlayrecommend;
	}

	/**
	 * 是否开启推荐推送
	 * 
	 * @param push_enablePlayrecommend
	 */
	public void setPush_enablePlayrecommend(boolean push_enablePlayrecommend) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter",
				"push_playrecommend", push_enablePlayrecommend);
		this.Push_enablePlayrecommend = push_enablePlayrecommend;
	}

	/**
	 * Returns the in-memory flag loaded from "push_gamble".
	 */
	public boolean isPush_enableGamble() {
		return Push_enableGamble;
	}

	/**
	 * 是否允许竞猜推送
	 * 
	 * @param push_enableGamble
	 */
	public void setPush_enableGamble(boolean push_enableGamble) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter", "push_gamble",
				push_enableGamble);
		this.Push_enableGamble = push_enableGamble;
	}

	/**
	 * Returns the in-memory flag loaded from "push_postbar".
	 */
	public boolean isPush_enablePostbar() {
		return Push_enablePostbar;
	}

	/**
	 * 是否允许贴吧推送
	 * 
	 * @param push_enablePostbar
	 */
	public void setPush_enablePostbar(boolean push_enablePostbar) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter", "push_postbar",
				push_enablePostbar);
		this.Push_enablePostbar = push_enablePostbar;
	}

	/**
	 * 是否在直播间开启掌娱播放。默认开启
	 * 
	 * @return
	 */
	public boolean isEnableZhangyuPlay() {
		// Loaded from "zhangyu_play" in the "ui_parameter" group, default true.
		return EnableZhangyuPlay;
	}

	/**
	 * 是否在直播间开启掌娱播放。默认开启
	 * 
	 * @param enableZhangyuPlay
	 */
	public void setEnableZhangyuPlay(boolean enableZhangyuPlay) {
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "ui_parameter", "zhangyu_play",
				enableZhangyuPlay);
		this.EnableZhangyuPlay = enableZhangyuPlay;
	}

	/**
	 * 获取ijkplayer硬解码开关<br>
	 * 仅在全局开关以及局域开关同时打开时,为true
	 * 
	 * @return
	 */
	public boolean isMediaCodecEnable() {
		// Both switches must be true. For example, local true (its default) and global false (its
		// stored default) give false, so hardware decoding stays off until the global switch is
		// set.
		return UseMediaCodec_global && UseMediaCodec_local;
	}

	/**
	 * ijkplayer硬解码开关 - 局域
	 * 
	 * @param useMediaCodec_local
	 */
	public void setUseMediaCodec_local(boolean useMediaCodec_local) {
		// Changes only the local switch, writing the field before the store; the effective result
		// from isMediaCodecEnable still depends on the global switch.
		this.UseMediaCodec_local = useMediaCodec_local;
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "fyzb_ijkplayer",
				"ijkplayer_usingMediaCodec_Local", useMediaCodec_local);
	}

	/**
	 * ijkplayer硬解码开关 - 全局
	 * 
	 * @param useMediaCodec_global
	 */
	public void setUseMeidaCodec_global(boolean useMediaCodec_global) {
		// Writes the global switch to the "fyzb_ijkplayer" group under the same key that init
		// reads, so the value survives until the next launch loads it.
		this.UseMediaCodec_global = useMediaCodec_global;
		SharedPreferenceUtil.saveBoolean(GlobalConfig.instance().getApplicationContext(), "fyzb_ijkplayer",
				"ijkplayer_usingMediaCodec_Global", useMediaCodec_global);
	}

}
