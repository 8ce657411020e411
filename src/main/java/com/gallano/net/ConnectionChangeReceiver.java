/*
 * Reacts to connectivity broadcasts by recording the active network kind in GlobalConfig and
 * showing toasts about it. It reads the active NetworkInfo and maps its type to a NetworkTypeEnum
 * value. For mobile data it also checks the FyzbConfig setting and the radio technology. Any
 * exception thrown along the way is swallowed, so a failure leaves the previously recorded type in
 * place.
 */
package com.gallano.net;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.gallano.config.FyzbConfig;
import com.gallano.util.GlobalConfig;
import com.gallano.util.UIUtils;

/**
 * 接收网络状态改变的Receiver
 *
 */
public class ConnectionChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent loIntent) {
        try {
            ConnectivityManager loConnectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo loNetInfo = loConnectivity.getActiveNetworkInfo();
            if (loNetInfo != null) {
                // The disconnected toast fires for any state other than CONNECTED, yet the type
                // below is still recorded from this NetworkInfo.
                if(NetworkInfo.State.CONNECTED != loNetInfo.getState()) {
                    UIUtils.showToast(context, R.string.tip_network_has_disconnected);
                }
                switch (loNetInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:// 手机网络
                    case ConnectivityManager.TYPE_MOBILE_MMS:
                    case ConnectivityManager.TYPE_MOBILE_SUPL:
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE_HIPRI:
                        GlobalConfig.instance().setActiveNetworkType(NetworkTypeEnum.MOBILE);
                        
                        // When FyzbConfig does not allow mobile data, only the mobile-network
                        // warning is shown. Otherwise a GPRS or EDGE connection triggers the
                        // slow-network toast instead.
                        if(!FyzbConfig.instance().useMobileNetwork())
                        	UIUtils.showToast(context, R.string.tip_using_mobile_network);
                        else{
                        	// Failures while reading the telephony network type are ignored, so
                        	// the MOBILE type already recorded is kept.
                        	try {
	                        	TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	                            switch (telephonyManager.getNetworkType()) {  
	                            	case TelephonyManager.NETWORK_TYPE_GPRS:
	                            	case TelephonyManager.NETWORK_TYPE_EDGE:  
	                            		UIUtils.showToast(context, R.string.tip_using_slow_network);
	                                 break;  
	                            }
                        	} catch (Exception e) {
                        		
                        	}
                        }
                        break;
                    case ConnectivityManager.TYPE_ETHERNET://网线
                    	GlobalConfig.instance().setActiveNetworkType(NetworkTypeEnum.ETHERNET);
                    	break;
                    case ConnectivityManager.TYPE_WIFI:// WIfi
                    // Wi-Fi and every type not listed above, including unknown ones, are recorded
                    // as WIFI.
                    default:
                        GlobalConfig.instance().setActiveNetworkType(NetworkTypeEnum.WIFI);
                        break;
                }
            } else {
                // No active network at all maps to NONE and always shows the disconnected toast.
                GlobalConfig.instance().setActiveNetworkType(NetworkTypeEnum.NONE);
                UIUtils.showToast(context, R.string.tip_network_has_disconnected);
            }
        } catch (Exception e) {
            return;
        }
    }
}
