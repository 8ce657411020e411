/*
 * Reads and writes single values in Android SharedPreferences files, each addressed by a file name
 * and a key, and defines string constants prefixed FILE_ and KEY_ for those names. The save
 * methods and removeKey open the file in mode 0, change one entry and call commit, and they let
 * any exception propagate. The getters catch all exceptions and return the caller's default, or
 * null for getFile. A value must be read with the getter of the type it was saved with, because
 * SharedPreferences does not convert between types.
 */
package com.gallano.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * A key only has meaning inside its file, so the same key string in two files holds two separate
 * values.
 */
public class SharedPreferenceUtil {

    // 键值对的格式 file_name, key, content
    // 主页导航栏相关设置
    public static final String FILE_BAR_CONTROL = "bar_control";// 主页底tab控制字段
    /**
     * Same string as FILE_BAR_CONTROL. One names a file and the other an entry, so they never
     * clash.
     */
    public static final String KEY_BAR_CONTROL = "bar_control";// 主页底tab控制字段
    public static final String FILE_GAMBLE_CONTROL = "gamble_control";// 竞猜js控制字段
    public static final String KEY_GAMBLE_LANDSCAPE_CONTROL = "gamble_landscape_control";// 竞猜

    // 解锁竞猜页面的控制字段
    public static final String KEY_GAMBLE_UNLOCK_CHAMPIONSHIP_CONTROL = "gamble_unlock_championship_control";// 竞猜解锁的控制字段
    public static final String FILE_GAMBLE = "gamble";// 竞猜
    public static final String KEY_GAMBLE_IS_FRIST_ENTER = "key_gamble_is_first_enter";// 竞猜首次加载标识
    public static final String KEY_GAMBLE_CLASSIFY = "key_gamble_classify";// 竞猜分类
    public static final String KEY_GAMBLE_LAST_SAW_RECORD_TIME = "key_gamble_last_saw_record_time";// 最后一次查看记录的时间

    public static final String FILE_APP_BAR = "app_bar";// 主页底部栏文件
    public static final String KEY_WEBVIEW_COOL_APP_DATA = "webview_cool_app_data";// 主页底部栏key内容
    public static final String FILE_SELECT_VSOURCE = "select_vsource";// 记忆可选的线路
    public static final String KEY_APP_BAR_CLICK_COUNT = "app_bar_click_count";// app点击次数
    public static final String FILE_RESUME_COUNT = "resume_count";// 进入前台次数
    public static final String KEY_RESUME_COUNT = "key_resume_count";// 点击次数key
    public static final String FILE_COOKIE = "fyzb_cookie";// cookie
    public static final String KEY_DANMAKU_COOKIE = "danmaku_cookie";// danmaku_cookie

    public static final String FILE_FORBIDDEN_PLAY_URL = "file_forbidden_play_url";// 地址禁止文件
    /**
     * Ends with an underscore, like KEY_DATA_PREFIX and KEY_SYNC_TIME_PREFIX further down.
     */
    public static final String KEY_ADVIEW_ID = "adview_id_";
    public static final String FILE_FORBIDDEN_REAL_URL = "file_forbidden_real_url";// 地址禁止文件
    public static final String FILE_SEARCH_FORBIDDEN = "search_forbidden_text";// 搜索禁止关键字

    // 推送消息记录时的key
    public static final String FILE_POSTBAR_MESSAGE = "file_postbar_message";// 文件名
    public static final String KEY_POSTBAR_MESSAGE = "key_postbar_message";// 贴吧消息的key
    /**
     * Keys are compared case-sensitively, so the upper-case part of this value makes it a
     * different key from any all-lower-case spelling.
     */
    public static final String KEY_POSTBAR_IS_FRIST_ENTER = "key_POSTBAR_is_first_enter";// 首次加载标识

    // 贴吧换皮相关存储
    public static final String FILE_THIRDPARTYKEY = "third_party_key";// 贴吧换皮相关存储
    public static final String KEY_THIRDPARTYKEY = "key_third_party_key";// 贴吧换皮相关存储
    public static final String KEY_HAS_ONLINE_THIRDPARTYKEY = "key_has_online_third_party_key";// 获取到线上的键值

    public static final String FILE_PUSH = "push";// 推送 相关存标识

    /* 最后一次打开客户端时的版本号 */
    public static final String KEY_LAST_OPEN_VERSION = "last_open_version";

    public static final String FILE_UI_PARAMETER = "ui_parameter";
    public static final String KEY_FY_ID = "fy_id";
    public static final String KEY_USE_BAIDU_NATIVE = "baidu_native";

    public static final String KEY_SETTINGS_MEDIACODEC_GLOBAL = "ijkplayer_usingMediaCodec_Global";// 全局硬解码开关
    public static final String KEY_SETTINGS_MEDIACODEC_LOCAL = "ijkplayer_usingMediaCodec_Local";// 本机是否支持MediaCodec

    public static final String KEY_SETTINGS_PUSH_POSTBAR = "push_postbar";// 贴友互动
    public static final String KEY_SETTINGS_PUSH_GAMBLE = "push_gamble"; // 赛事竞猜
    public static final String KEY_SETTINGS_PUSH_PLAYBILL = "push_playbill";// 直播日程
    public static final String KEY_SETTINGS_PUSH_PLAYRECOMMEND = "push_playrecommend";// 直播推荐

    //ad
    public static final String KEY_KP_ADS_URL = "ky_ads_url";					//广告链接
    public static final String KEY_KP_ADS_REPORT_KEY = "kp_ads_report_key";		//上传参考键
    public static final String KEY_AD_DOWNLOADING_ID = "key_ad_downloading_id";			//广告下载id
    public static final String KEY_AD_DOWNLOADING_POSTION = "key_ad_downloading_position";		//广告键
    public static final String KEY_AD_FILE_NAME = "key_ad_file_name";			//广告文件名
    public static final String KEY_AD_LAST_SHOW_TIME = "key_ad_last_show_time";			//上一次广告播放的时间
    public static final String KEY_AD_SHOW_HEIGHT = "key_ad_show_height";			//广告显示高度
    public static final String KEY_AD_SHOW_WIDTH = "key_ad_show_width";			    //广告显示宽度
    public static final String FILE_AD_CONFIG = "ad_config";
    public static final String FILE_AD_SHOW = "fyzb_ad_show";

    //移动网络下是否播放
    public static final String KEY_SETTINGS_USE_MOBILE_NETWORK = "use_mobile_network";

    //是否开启掌娱
    public static final String KEY_SETTINGS_ZHANGYU_PLAY = "zhangyu_play";

    // 仅在WiFi下播放
    public static final String KEY_SETTINGS_PLAYER_ONLY_INWIFI_PLAY = "player_onlyinwifiplay";

    //自动刷新图片
    public static final String KEY_SETTINGS_AUTO_REFRESH_IMG = "autoRefreshImg";
    //自动刷新频道
    public static final String KEY_SETTINGS_AUTO_REFRESH_CHANNELLIST = "autoRefreshChannellist";

    // 精确比例
    public static final String KEY_SETTINGS_PLAYER_RATIO = "player_ratio";

    //弹幕相关
    public static final String KEY_SETTINGS_DANMAKU_ENABLE_DISPLAY = "danmaku_enable_display";			//弹幕开关
    public static final String KEY_SETTINGS_DANMAKU_TEXT_SPEED = "danmaku_enable_speed";				//弹幕速度
    public static final String KEY_SETTINGS_DANMAKU_ENABLE_SHADOW = "danmaku_enable_shadow";				//弹幕阴影
    public static final String KEY_SETTINGS_DANMAKU_ENABLE_BIGTEXT = "danmaku_enable_bigtext";				//弹幕字体
    public static final String KEY_SETTINGS_DANMAKU_ENABLE_NICKNAME = "danmaku_enable_nickname";		//弹幕账户名
    public static final String KEY_SETTINGS_DANMAKU_DISPLAY_REGION = "danmaku_enable_display_region";	//弹幕显示区域

    public static final String KEY_SETTINGS_PLAYER_ENABLE_ADVANCED_PLAYER = "player_enable_advanced_player";//强制流畅模式

    public static final String FILE_CUSTOM_PLAY_DATA = "fyzb_custom_play_data";
    public static final String KEY_CUSTOMPLAY_ITEM = "customplay_item";
    public static final String KEY_CUSTOMPLAY_MAX_LENGTH = "customplay_max_length";

    // 最后请求版本数据的时间
    public static final String KEY_LAST_VERSION = "last_version";

    // 分享次数
    public static final String KEY_CLICK_VERSION = "clickVersion";
    public static final String KEY_CLICK_ERROR = "clickError";
    public static final String KEY_CLICK_CYCLE = "clickCycle";
    public static final String KEY_CLICK_NEXT_CYCLE = "nextClickCycle";


    public static final String FILE_IJKPLAYER = "fyzb_ijkplayer";
    public static final String KEY_OTHERS_CLIENT_VERSION_NUMBER = "key_others_client_version_number";
    public static final String KEY_IS_V5 = "key_is_v5";
    public static final String KEY_SHORTCUT_ADDED = "key_shortcut_added";
    public static final String KEY_INSTALL_APP_REPORT_DAY = "key_install_app_report_day";

    // 缓存跟进相关
    public static final String FILE_SUBSCRIBER = "fyzb_subscriber";
    public static final String KEY_SUB_CATEGORY_ID = "sub_category_id";
    public static final String KEY_SUB_CATEGORY_NAME = "sub_category_name";
    public static final String KEY_SUB_CATEGORY_DATA = "sub_category_data";
    public static final String KEY_SYNC_TIME_SUBSCRIBER = "subscriber_sync_time";
    public static final String KEY_DATA_SUBSCRIBER = "subscriber_data";
    public static final String KEY_SYNC_TIME_HOMEPAGE = "sub_category_homepage";

    // 搜索历史记录
    public static final String FILE_SEARCH = "fyzb_search";
    public static final String KEY_DATA_SEARCH_RECORD = "search_data";
    public static final String KEY_LAST_PLAY_TIME = "last_play_time";

    // 浏览历史相关
    public static final String FILE_HISTORY = "fyzb_history";
    public static final String KEY_SYNC_TIME_HISTORY_RECORD = "history_sync_time";
    public static final String KEY_DATA_HISTORY_RECORD = "history_data";

    // 用户收藏的节目以及预约的节目
    public static final String FILE_WATCHED_PROGRAMS = "fyzb_watched_programs";
    public static final String KEY_DATA_WATCHED_PROGRAMS = "watched_programs_data";
    public static final String KEY_REMIND_PLAYBILL = "programs";
    public static final String KEY_DATA_MAIN_PAGE_PROGRAM = "main_page_program";
    public static final String KEY_UI_USER_GUIDER_FIRST_TIME = "user_guider_first_time";

    public static final String KEY_SHAKE_SOUND_SWITCH = "shake_sound_switch";

    // 是否保存过程序的控制字段
    public static final String FILE_SAVE_LOG = "fyzb_save_log";
    public static final String KEY_SAVE_LOG_DEBUG = "save_log_debug";

    public static final String KEY_LOCATION_STAT = "location_stat";
    /**
     * Same string as KEY_LOCATION_STAT. As with the bar-control pair, a file name and a key do not
     * collide.
     */
    public static final String FILE_LOCATION_STAT = "location_stat";
    // 频道数据相关文件
    public static final String FILE_BRIEF_DATA = "brief_data";

    public static final String FILE_DAQUAN_CHANNELS = "fyzb_channels";

    public static final String FILE_ALL_CHANNELS = "fyzb_all_channels";
    public static final String KEY_DATA_ALL_CHANNELS = "all_channels_data";
    public static final String KEY_SYNC_TIME_ALL_CHANNELS = "all_channels_sync_time";

    // 通用前缀
    public static final String KEY_DATA_PREFIX = "prefix_data_";
    public static final String KEY_SYNC_TIME_PREFIX = "prefix_sync_time_";

    // 用户信息相关文件
    public static final String FILE_USER_DATA = "fyzb_user_data";
    public static final String KEY_USER_DATA_ADDR = "user_data_addr";
    public static final String KEY_USER_DATA_CONFIG = "user_data_config";
    public static final String KEY_USER_DATA_DEBUG = "user_data_debug";
    public static final String KEY_USER_DATA_SHOWAD = "user_data_sad";
    public static final String KEY_USER_DATA_SHOW_SCORE_WALL = "user_data_ssw";

    // 客户端联网修改时间相关存储
    public static final String FILE_SYNC_RECORD = "sync_record";
    public static final String KEY_SYNC_TIME_CHECK_UPDATE = "check_update_sync_time";
    public static final String KEY_SYNC_TIME_FEEDBACK = "feedback_sync_time";

    public static final String FILE_SHAKE = "fyzb_shake";
    public static final String KEY_DATA_SHAKE_RECORD = "shake_data";
    public static final String KEY_DATA_SHAKE_RECORD_INDEX = "shake_data_index";

    // 轮播图相关
    public static final String KEY_SYNC_TIME_BANNER = "banner_sync_time";
    public static final String KEY_DATA_BANNER = "banner_data";

    public static final String FILE_MAIN_PAGE_PROGRAM = "fyzb_main_page_program";

    public static final String KEY_CONTACT_READ_TIME = "contact_read_time";

    // 动画FILE名
    public static final String FILE_COOL_APP = "cool_app";
    public static final String KEY_COOL_APP_FILE_PATH = "cool_app_file_down_path";
    public static final String KEY_COOL_APP_FIRST_LAUNCH = "cool_app_first_launch";

    // 下载动画key
    public static final String KEY_COOL_APP_DOWNLOADING = "cool_app_downloading";
    public static final String KEY_COOL_APP_DOWNLOAD_COMPLETE = "cool_app_download_complete";

    // 动画更新相关控制字段
    public static final String FILE_COOL_APP_MODIFIED_TIME = "cool_app_modify_time";
    public static final String KEY_COOL_APP_BANNER_DOWNLOADING = "cool_app_banner_downloading";
    public static final String KEY_COOL_APP_BANNER_DOWNLOAD_COMPLETE = "cool_app_banner_download_complete";
    public static final String KEY_COOL_APP_PROGRAM_DOWNLOADING = "cool_app_program_downloading";
    public static final String KEY_COOL_APP_PROGRAM_DOWNLOAD_COMPLETE = "cool_app_program_download_complete";

    // 动画展现的应用关键字段
    public static final String FILE_COOL_APP_EXHIBIT_HISTORY = "cool_app_exhibit_history";
    public static final String FILE_COOL_APP_DOWNLOAD_APP = "cool_app_download_app";
    public static final String FILE_COOL_APP_DOWNLOAD_HISTORY = "cool_app_download_history";
    public static final String FILE_DOWNLOAD_COOL_APP = "download_cool_app";

    // 动画数据相关字段
    public static final String KEY_COOL_APP_DATA = "cool_app_data";

    // 标签控制
    public static final String FILE_MARKET = "market";
    public static final String KEY_MARKET_IS_FRIST_ENTER = "key_market_is_first_enter";
    public static final String FILE_FREE_GOLD_WALL = "free_glod_wall";
    public static final String KEY_FREE_WALL_IS_FRIST_ENTER = "key_free_wall_is_first_enter";
    public static final String KEY_GAIN_MONEY_IS_FRIST_ENTER = "key_gain_money_is_first_enter";
    public static final String KEY_SHOP_IS_FRIST_ENTER = "key_shop_is_first_enter";

    public static final String FILE_REMIND_PLAYBILL = "remind_playbill";
    public static final String FILE_REMIND_EXPIRE = "expire_data";
    public static final String KEY_REMIND_ALARM_COUNT = "remind_alarm_count";

    public static final String KEY_PUSH_DATA_JSON = "key_push_data_json";
    public static final String KEY_PUSH_LAST_INIT = "push_l_init";
    public static final String KEY_PUSH_LAST_INIT2 = "push_l_init2";

    // fytpad
    public static final String FILE_FYTPAD = "fytpad";
    public static final String KEY_AD_OPEN = "ad_open";
    public static final String KEY_AD_VIDEO_SHOW = "video_show";
    public static final String KEY_AD_FS_READY = "5_ready";
    public static final String KEY_AD_VIDEO_READY = "video_ready";

    public static final String KEY_DEVICE_ID = "device_id";

    /**
     * Removing a key that is absent leaves the file unchanged. There is no try block, so a null
     * context throws out of this method.
     */
    public static void removeKey(Context context, String filename, String key) {
        // Mode 0 is Context.MODE_PRIVATE, so only this app can read the file.
        SharedPreferences preferences = context.getSharedPreferences(filename, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        // commit blocks until the write finishes and returns whether it succeeded. That result is
        // not passed back to the caller.
        editor.commit();
    }

    /**
     * Passing null as value makes putString act like remove, so a later getString returns its
     * default.
     */
    public static void saveString(Context context, String filename, String key, String value) {
        SharedPreferences preferences = context.getSharedPreferences(filename, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns defValue when the key is missing and also when anything throws. Examples are a
     * ClassCastException when the key holds a non-String, or a NullPointerException from a null
     * context. The empty catch makes these cases indistinguishable to the caller.
     */
    public static String getString(Context context, String filename, String key, String defValue) {
        // Starts as the default so that the catch path returns it.
        String str = defValue;
        try {
            SharedPreferences sp = context.getSharedPreferences(filename, 0);
            str = sp.getString(key, defValue);
        } catch (Exception e) { }
        return str;
    }

    /**
     * Must be read back with getlong. getInt on the same key fails its cast inside the try and
     * returns that call's default.
     */
    public static void savelong(Context context, String filename, String key, long value) {
        SharedPreferences preferences = context.getSharedPreferences(filename, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.commit();
    }

    /**
     * Example: after saveInt(ctx, "f", "k", 5), the call getlong(ctx, "f", "k", 0L) finds an
     * Integer. The cast fails inside the try, and 0 is returned rather than 5.
     */
    public static long getlong(Context context, String filename, String key, long defValue) {
        long value = defValue;
        try {
            SharedPreferences sp = context.getSharedPreferences(filename, 0);
            value = sp.getLong(key, defValue);
        } catch (Exception e) { }
        return value;
    }

    /**
     * Stores a 32-bit int, so a value that needs more than 32 bits has to go through savelong
     * instead.
     */
    public static void saveInt(Context context, String filename, String key, int value) {
        SharedPreferences preferences = context.getSharedPreferences(filename, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Follows the same rule as getString: a missing key, a key saved as another type, or any
     * exception returns defValue.
     */
    public static int getInt(Context context, String filename, String key, int defValue) {
        int value = defValue;
        try {
            SharedPreferences sp = context.getSharedPreferences(filename, 0);
            value = sp.getInt(key, defValue);
        } catch (Exception e) { }
        return value;
    }

    /**
     * Stored at float precision. A double such as 0.1 is narrowed by the caller and comes back as
     * 0.10000000149011612 once widened again.
     */
    public static void saveFloat(Context context, String filename, String key, float value) {
        SharedPreferences preferences = context.getSharedPreferences(filename, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(key, value);
        editor.commit();
    }

    /**
     * A key saved with saveInt is not widened to float. getFloat throws inside the try, and
     * defValue comes back.
     */
    public static float getFloat(Context context, String filename, String key, float defValue) {
        float value = defValue;
        try {
            SharedPreferences preferences = context.getSharedPreferences(filename, 0);
            value = preferences.getFloat(key, defValue);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Once written, getBoolean ignores its defValue for this key until removeKey or clearFile
     * deletes the entry.
     */
    public static void saveBoolean(Context context, String filename, String key,
                                   boolean value) {
        SharedPreferences preferences = context.getSharedPreferences(filename, 0);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * For a missing key the answer is whatever default this call site passes. Two call sites with
     * different defaults can therefore disagree about the same unset key.
     */
    public static boolean getBoolean(Context context, String filename, String key,
                                     boolean defValue) {
        boolean value = defValue;
        try {
            SharedPreferences preferences = context.getSharedPreferences(filename, 0);
            value = preferences.getBoolean(key, defValue);
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Returns every entry of the file as a map from key to stored value. The map is empty when the
     * file has no entries and null only when an exception was caught, so callers have to check for
     * null.
     */
    public static Map<String, ?> getFile(Context context, String filename) {
        // Starts as null so that the catch path returns null rather than an empty map.
        Map<String, ?> map = null;
        try {
            SharedPreferences preferences = context.getSharedPreferences(filename, 0);
            map = preferences.getAll();
        } catch (Exception e) {
        }
        return map;
    }

    /**
     * Deletes every entry in the file and commits synchronously. Unlike removeKey, it swallows any
     * exception and returns quietly on failure.
     */
    public static void clearFile(Context context, String filename) {
        try {
            SharedPreferences preferences = context.getSharedPreferences(filename, 0);
            preferences.edit().clear().commit();
        } catch (Exception e) {
        }
    }

}
