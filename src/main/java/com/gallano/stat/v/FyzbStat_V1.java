package com.gallano.stat.v;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.gallano.stat.FyzbDirectionEnum;
import com.gallano.stat.StatEnum;

/**
 * The stat calls the app makes; FyzbStatProxy is the implementation.
 */
public interface FyzbStat_V1 {
    void onViewClick(Activity activity, String pageLabel, View view, String label, String addition);
    void onViewLongClick(Activity activity, String pageLabel, View view, String label, String addition);
    void onItemClick(Activity activity, String pageLabel, View groupView, String groupLabel, View itemView, String itemLabel, String addition);
    void onItemLongClick(Activity activity, String pageLabel, View groupView, String groupLabel, View itemView, String itemLabel, String addition);
    void onScrollStart(Activity activity, String pageLabel, View scrollView, String label, FyzbDirectionEnum directionEnum, String addition);
    void onScrollEnd(Activity activity, String pageLabel, View scrollView, String label, FyzbDirectionEnum directionEnum, String addition);
    void onPageStart(Activity activity, String label, String addition);
    void onPageEnd(Activity activity, String label, String addition);
    void onScreenTouch(Activity activity, int x, int y, String addition);
    void onDragStart(Activity activity, String pageLabel, View view, String label, FyzbDirectionEnum directionEnum, String addition);
    void onDragEnd(Activity activity, String pageLabel, View view, String label, FyzbDirectionEnum directionEnum, String addition);
    void onFunctionTrigger(Activity activity, String pageLabel, String functionLabel, String addition);
    void onEvent(Context context, StatEnum statEnum, String label, int times);
    void onEvent(Context context, StatEnum statEnum, String label);
    void onEventStart(Context context, StatEnum statEnum, String label);
    void onEventEnd(Context context, StatEnum statEnum, String label);
    void onResume(Activity activity);
    void onPause(Activity activity);
    void onEventDuration(Context context, StatEnum statEnum, String label, int durationTime);
}
