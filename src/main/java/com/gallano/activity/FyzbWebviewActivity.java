package com.gallano.activity;

import air.fyzb3.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallano.util.StringUtils;

/**
 * A web page under a title: the play web page (KEY_URL) with the page's name, KEY_view_name, in
 * its title bar.
 */
public class FyzbWebviewActivity extends FyzbPlayWebViewActivity {

	/** The extra that holds the title. */
	protected String getTitleKey() {
		return "KEY_view_name";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String title = getIntent().getStringExtra(getTitleKey());
		if (!isFinishing() && StringUtils.isNotEmpty(title)) {
			TextView titleView = (TextView) findViewById(R.id.fyzb_title_bar_title);
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		}
	}
}
