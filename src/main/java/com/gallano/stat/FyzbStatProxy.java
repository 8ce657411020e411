/*
 * Lazily created singleton implementation of FyzbStat_V1 whose view, item, scroll, drag, page,
 * touch and function callbacks do nothing. Event, duration and activity lifecycle calls are
 * forwarded to ThirdPartyStat while statImplClass is null. The interface's onResume and onPause
 * are empty, so callers that want lifecycle tracking use onResumeReal and onPauseReal instead.
 */
package com.gallano.stat;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.gallano.stat.v.FyzbStat_V1;

public class FyzbStatProxy implements FyzbStat_V1 {
    private FyzbStatProxy(){

    }

    private static FyzbStatProxy instance=null;

    private Class statImplClass=null;

    private Object statImplObject=null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static FyzbStatProxy instance(){
        if(instance==null){
            instance=new FyzbStatProxy();
        }
        return instance;
    }

    /**
     * The interaction callbacks from here through onFunctionTrigger accept their arguments and
     * discard them.
     */
    @Override
    public void onViewClick(Activity activity, String pageLabel, View view, String label, String addition) {
    }

    @Override
    public void onViewLongClick(Activity activity, String pageLabel, View view, String label, String addition) {
    }

    @Override
    public void onItemClick(Activity activity, String pageLabel, View groupView, String groupLabel, View itemView, String itemLabel, String addition) {
    }

    @Override
    public void onItemLongClick(Activity activity, String pageLabel, View groupView, String groupLabel, View itemView, String itemLabel, String addition) {
    }

    @Override
    public void onScrollStart(Activity activity, String pageLabel, View scrollView, String label, FyzbDirectionEnum directionEnum, String addition) {
    }

    @Override
    public void onScrollEnd(Activity activity, String pageLabel, View scrollView, String label, FyzbDirectionEnum directionEnum, String addition) {
    }

    @Override
    public void onPageStart(Activity activity, String label, String addition) {
    }

    @Override
    public void onPageEnd(Activity activity, String label, String addition) {
    }

    @Override
    public void onScreenTouch(Activity activity, int x, int y, String addition) {
    }

    @Override
    public void onDragStart(Activity activity, String pageLabel, View view, String label, FyzbDirectionEnum directionEnum, String addition) {
    }

    @Override
    public void onDragEnd(Activity activity, String pageLabel, View view, String label, FyzbDirectionEnum directionEnum, String addition) {
    }

    @Override
    public void onFunctionTrigger(Activity activity, String pageLabel, String functionLabel, String addition) {
    }

    @Override
    public void onEvent(Context context, StatEnum statEnum, String label, int times) {
        // Forwards only while statImplClass is null; once it is set, the event is dropped.
        if(statImplClass==null){
                ThirdPartyStat.onEvent(context, statEnum, label, times);
        }
    }

    @Override
    public void onEvent(Context context, StatEnum statEnum, String label) {
        if(statImplClass==null){
            ThirdPartyStat.onEvent(context, statEnum, label);
        }
    }

    @Override
    public void onEventStart(Context context, StatEnum statEnum, String label) {
        if(statImplClass==null){
            ThirdPartyStat.onEventStart(context, statEnum, label);
        }
    }

    @Override
    public void onEventEnd(Context context, StatEnum statEnum, String label) {
        if(statImplClass==null){
            ThirdPartyStat.onEventEnd(context, statEnum, label);
        }
    }

    /**
     * Left empty; lifecycle forwarding happens only through onResumeReal.
     */
    @Override
    public void onResume(Activity activity) {

    }

    /**
     * Passes the activity to ThirdPartyStat.onResume under the same statImplClass check as the
     * event methods.
     */
    public void onResumeReal(Activity activity){
        if(statImplClass==null){
            ThirdPartyStat.onResume(activity);
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    /**
     * Counterpart of onResumeReal for pauses, under the same check.
     */
    public void onPauseReal(Activity activity){
        if(statImplClass==null){
            ThirdPartyStat.onPause(activity);
        }
    }

    /**
     * Forwards a duration the caller has already measured, instead of pairing onEventStart with
     * onEventEnd.
     */
    @Override
    public void onEventDuration(Context context, StatEnum statEnum, String label, int durationTime) {
        if(statImplClass==null){
            ThirdPartyStat.onEventDuration(context, statEnum, label, durationTime);
        }
    }

}
