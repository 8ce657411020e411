/*
 * Integer codes shared by player-control code: three status values, message codes for starting,
 * errors, data checks, progress refresh, the loading indicator and buffer restart, plus a wait
 * value.
 */
package com.gallano;

public class FyzbIJKplayerControlConstant {
    public static final int STATUS_IDLE = 1;
    public static final int STATUS_PLAY = 2;
    public static final int STATUS_CARD = 3;

    public static final int PLAYER_START = 101;         //准备中
    public static final int PLAYER_ERROR = 103;         //错误
    public static final int CHECK_PLAYER_DATA = 104;    //数据检查
    public static final int REFRESH_PROGRESS = 105;     //刷新进度

    public static final int SHOW_LOAD = 300;            //显示加载条

    public static final int BUFFER_RESTART = 206;

    public static final int LOADING_WAIT = 20000;
}
