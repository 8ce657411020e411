package com.gallano.activity;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * A video's web page (a link in a forum topic) over the whole screen, with the video's name,
 * KEY_VIDEO_NAME, as its title.
 */
public class FyzbFullScreenPlayWebViewActivity extends FyzbWebviewActivity {

	@Override
	protected String getTitleKey() {
		return "KEY_VIDEO_NAME";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
	}
}
