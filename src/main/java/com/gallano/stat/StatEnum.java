/*
 * Defines the statistic keys as enum constants, each holding the string used as its key, and maps
 * a received string back to a constant. createStatEnum recognizes only a fixed subset of keys;
 * every other string falls back to OTHER.
 */
package com.gallano.stat;

import com.gallano.util.StringUtils;

/**
 * 新统计TKEY
 */
public enum  StatEnum {
    STRANGE("strange"), //陌生用户
    JPUSH("jpush"), //极光推送
    GAMBLE("gamble"),
    FLOAT("float"), //点击切换

    AD_MONGO("admongo"), //广告点击

    SHAKING_PLAY("shakingplay"), //摇一摇每日次数
    PLAYING_CHANEG_CHANNEL("playing_change_channel"),

    CUSTOMPLAY("customplay"),
    APPBAR("appbar"),
    SEARCH_KEY("search_key"),

    CITY_SHAKE("city_shake"),
    CITY_USER("city_user"),
    CHANNEL_LIST("channel_list"),//日常频道列表热度统计
    CUSTOM_CHANNEL_LIST("custom_channel_list"),//自定义频道列表热度统计
    SELECT_POSITION_HISTORY("select_position_history"), //历史
    SELECT_POSITION_FAVORITE("select_position_favor"), //收藏
    SELECT_POSITION_DAQUAN("select_position_daquan"), //播放大全
    SELECT_POSITION_HOME("select_position_home"), //首页
    SELECT_POSITION_SEARCH("select_position_search"), //搜索
    SELECT_POSITION_DANMAKU("select_position_danmaku"), //弹幕


    BANNER("banner"),
    BANNER_DETAIL("banner_detail"),
    SHAKING("shaking"),
    CHURN_RATE("churn_rate"),
    DATA_ERROR("data_error"),
    CUSTOM_PLAY_STUCK("custom_play_stuck"),
    PLAY_STUCK("play_stuck"),
    CLICK_EVENT("click_event"),
    NATIVE_ERROR("native_error"),
    UPDATE_APP("update_app"),
    CRASH("crash_count"),
    LAUNCH_COUNT("launch_cout"),
    STANDING_APP("standing_app"),

    CUSTOM_PLAY_DURATION("custom_play_duration"),
    PLAY_DURATION("play_duration"),

    SWITCH_TAB("switch_tab"),
    STANDING_PAGE("standing_page"),
    PLAYER("player"),
    HISTORY("history"),
    FAVORITE("favorite"),
    SEARCH("search"),
    FEEDBACK("feedback"),
    ACCOUNT("account"),
    PROGRAM("program"),
    SHARE("share"),
    SETTINGS("settings"),
    DANMAKU("danmaku"),
    REMIND("remind"),

    USER0("user0"),
    USER1("user1"),
    USER2("user2"),
    USER3("user3"),
    USER4("user4"),
    USER5("user5"),
    USERREST("userrest"),
    USERUNKNOW("userunknow"),

    /**
     * The fallback constant that createStatEnum returns for empty or unrecognized keys.
     */
    OTHER("other"),
    ;

    /**
     * The exact string compared in createStatEnum. It need not match the constant name:
     * LAUNCH_COUNT holds "launch_cout".
     */
    private String statKey;

    StatEnum(String statKey) {
        this.statKey = statKey;
    }

    /**
     * Returns the string given at construction.
     */
    public String getKey() {
        return statKey;
    }

    /**
     * Checks CRASH, LAUNCH_COUNT, STANDING_APP and PLAY_DURATION, then SWITCH_TAB through REMIND,
     * in that order, using exact case-sensitive equality. Empty input, and any key outside that
     * list, gives OTHER. For example, "crash_count" yields CRASH, but "crash", "jpush" and
     * "custom_play_duration" all yield OTHER.
     */
    public static StatEnum createStatEnum(String statKey) {
        return StringUtils.isEmpty(statKey)
                ? OTHER
                : statKey.equals(StatEnum.CRASH.getKey())
                ? StatEnum.CRASH
                : statKey.equals(StatEnum.LAUNCH_COUNT.getKey())
                ? StatEnum.LAUNCH_COUNT
                : statKey.equals(StatEnum.STANDING_APP.getKey())
                ? StatEnum.STANDING_APP
                : statKey.equals(StatEnum.PLAY_DURATION.getKey())
                ? StatEnum.PLAY_DURATION
                : statKey.equals(StatEnum.SWITCH_TAB.getKey())
                ? StatEnum.SWITCH_TAB
                : statKey.equals(StatEnum.STANDING_PAGE.getKey())
                ? StatEnum.STANDING_PAGE
                : statKey.equals(StatEnum.PLAYER.getKey())
                ? StatEnum.PLAYER
                : statKey.equals(StatEnum.HISTORY.getKey())
                ? StatEnum.HISTORY
                : statKey.equals(StatEnum.FAVORITE.getKey())
                ? StatEnum.FAVORITE
                : statKey.equals(StatEnum.SEARCH.getKey())
                ? StatEnum.SEARCH
                : statKey.equals(StatEnum.FEEDBACK.getKey())
                ? StatEnum.FEEDBACK
                : statKey.equals(StatEnum.ACCOUNT.getKey())
                ? StatEnum.ACCOUNT
                : statKey.equals(StatEnum.PROGRAM.getKey())
                ? StatEnum.PROGRAM
                : statKey.equals(StatEnum.SHARE.getKey())
                ? StatEnum.SHARE
                : statKey.equals(StatEnum.SETTINGS.getKey())
                ? StatEnum.SETTINGS
                : statKey.equals(StatEnum.DANMAKU.getKey())
                ? StatEnum.DANMAKU
                : statKey.equals(StatEnum.REMIND.getKey())
                ? StatEnum.REMIND
                : StatEnum.OTHER;
    }
}
