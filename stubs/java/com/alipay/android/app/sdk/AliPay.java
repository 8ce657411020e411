/*
 * Stand-in for the Alipay app SDK, a billing service that is not rebuilt here. pay() answers as a
 * payment the user did not complete (resultStatus 6001). Only test code sets paid, to answer as a
 * completed payment (9000).
 */
package com.alipay.android.app.sdk;

import android.app.Activity;
import android.os.Handler;

public class AliPay {
	public static volatile boolean paid = false;
	/** The last order string given to pay(). */
	public static volatile String lastOrder;

	public AliPay(Activity activity, Handler handler) {
	}

	public String pay(String orderInfo) {
		lastOrder = orderInfo;
		if (paid) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={用户中途取消};result={}";
	}
}
