package com.gallano.activity;

import android.support.v4.app.FragmentActivity;

import com.gallano.stat.FyzbStatProxy;

/**
 * Base of the app's screens: reports each screen's resume and pause to the stat SDKs.
 */
public class FyzbBaseActivity extends FragmentActivity {

	@Override
	protected void onResume() {
		super.onResume();
		FyzbStatProxy.instance().onResumeReal(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		FyzbStatProxy.instance().onPauseReal(this);
	}
}
