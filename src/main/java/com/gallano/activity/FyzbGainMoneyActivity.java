package com.gallano.activity;

import air.fyzb3.R;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.gallano.stat.FyzbStatService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.norvivia.tools.os.tbcy;

/**
 * 赚金矿: the user's gold and the offers wall whose rewards the server pays in gold (the path the
 * Discover tab's free gold takes). The first visit also explains how it works.
 */
public class FyzbGainMoneyActivity extends FyzbBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_gain_money);
		((TextView) findViewById(R.id.fyzb_title_bar_title)).setText(R.string.gain_money_title);
		findViewById(R.id.fyzb_title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		if (SharedPreferenceUtil.getBoolean(this, SharedPreferenceUtil.FILE_FREE_GOLD_WALL,
				SharedPreferenceUtil.KEY_GAIN_MONEY_IS_FRIST_ENTER, true)) {
			findViewById(R.id.gain_money_tip).setVisibility(View.VISIBLE);
			SharedPreferenceUtil.saveBoolean(this, SharedPreferenceUtil.FILE_FREE_GOLD_WALL,
					SharedPreferenceUtil.KEY_GAIN_MONEY_IS_FRIST_ENTER, false);
		}
		findViewById(R.id.gain_money_wall).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FyzbStatService.instance().onPageView("swClickIn");
				// the wall's rewards go to this user, reported to the app's server
				tbcy.getInstance(FyzbGainMoneyActivity.this).bemg(GlobalConfig.instance().getUserInfo().getUid());
				tbcy.beyg(true);
				tbcy.getInstance(FyzbGainMoneyActivity.this).bfag();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.gain_money_gold)).setText(getString(R.string.alipay_gold_num)
				+ GlobalConfig.instance().getUserInteractInfo().getMoney());
	}
}
