/*
 * Holds a persisted two-way split and a control-bar flag as static state. With no stored value
 * (0), judge stores 1 when current millis is even and 2 when odd; later calls reuse the stored
 * value, where 1 sets the flag false and any other value sets it true. setShowBar persists 1 when
 * showing; when hiding it reads the stored value and maps anything below 1 to -1.
 */
package com.gallano;

import android.content.Context;

import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;

/**
 * 统一管理A/v 方案
 */
public class God {

    public static void judge(Context context) {
        int value = SharedPreferenceUtil.getInt(context,"ui_parameter","key_is_v5",0);
        switch (value) {
            case 0:
                if ((System.currentTimeMillis() % 2) == 0) {
                SharedPreferenceUtil.saveInt(context,"ui_parameter","key_is_v5",1);
                isV5 =false;
                } else {
                SharedPreferenceUtil.saveInt(context,"ui_parameter","key_is_v5",2);
                isV5 = true;
                }
                break;
            case 1:
                isV5 =false;
                break;
            default:
                isV5 =true;
                break;
        }

    }

    private static boolean isV5 = false;

    // 上下控制条相关参数
    private static int barControl = 0;

    public static boolean isV5(){
        return true;
    }

    public static void setShowBar(Boolean showOrHide){
        if(showOrHide){
            SharedPreferenceUtil.saveInt(GlobalConfig.instance().getApplicationContext(),"bar_control","bar_control",1);
            barControl = 1;
        }else{
            barControl =
                    SharedPreferenceUtil.getInt(GlobalConfig.instance().getApplicationContext(),"bar_control","bar_control",0);
            // E.g. a stored 0 becomes -1, while a stored 1 stays 1.
            if(barControl < 1){
                barControl = -1;
            }
        }
    }


    public static boolean getShowBar(){
        return true;
    }
}
