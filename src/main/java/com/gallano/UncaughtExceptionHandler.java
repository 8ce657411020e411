package com.gallano;

import air.fyzb3.R;

import android.content.Context;
import android.content.Intent;

import com.gallano.activity.FyzbMainActivity2;
import com.gallano.util.GlobalConfig;
import com.gallano.util.UIUtils;

public class UncaughtExceptionHandler implements java.lang.Thread.UncaughtExceptionHandler {
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Context c = GlobalConfig.instance().getApplicationContext();
		UIUtils.showToast(c, R.string.error_unknown);

		Intent i = new Intent(c, FyzbMainActivity2.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(i);
	}
}
