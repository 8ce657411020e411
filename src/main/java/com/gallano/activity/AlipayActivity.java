/*
 * Recharge screen where fixed amount buttons (5, 10, 20, 50) or a checked custom amount open
 * FyzbPayChooseActivity with the amount as a string "money" extra, and a title button opens the
 * pay record screen. A text watcher keeps the custom amount between 1 and 10000 and shows it
 * multiplied by DEFAULT_RATIO. On create, an AsyncTask fetches the rate config off the UI thread
 * and hands the response to the AlipayUtils singleton.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallano.gamble.alipay.AlipayUtils;
import com.gallano.util.HttpUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

/**
 * 支付界面
 * 
 */
public class AlipayActivity extends Activity {

	private static final int RQF_RATIO_GETTED = 3;
	private static final int DEFAULT_RATIO = 1000; // 默认金矿比率，1000

	private Button mBackBtn;
	private TextView mTitle;
	private TextView mPayRecordBtn;

	private BtnClickListener mBtnListener;
	private TextView pay_5;
	private TextView pay_10;
	private TextView pay_20;
	private TextView pay_50;
	private TextView pay_custom;
	private EditText customPayEditText;
	private TextView customPayGold;

	/**
	 * Set only once the ratio fetch returns a non-empty response.
	 */
	private boolean isRatioGetted = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gold_ore_pay);
		mBtnListener = new BtnClickListener();
		mBackBtn = (Button) findViewById(R.id.fyzb_title_btn_left);
		mPayRecordBtn = (TextView) findViewById(R.id.fyzb_title_btn_right);

		mPayRecordBtn.setOnClickListener(mBtnListener);
		mBackBtn.setOnClickListener(mBtnListener);
		mPayRecordBtn.setOnClickListener(mBtnListener);

		pay_5 = (TextView) findViewById(R.id.pay_5);
		pay_10 = (TextView) findViewById(R.id.pay_10);
		pay_20 = (TextView) findViewById(R.id.pay_20);
		pay_50 = (TextView) findViewById(R.id.pay_50);
		pay_custom = (TextView) findViewById(R.id.pay_custom);

		pay_5.setOnClickListener(mBtnListener);
		pay_10.setOnClickListener(mBtnListener);
		pay_20.setOnClickListener(mBtnListener);
		pay_50.setOnClickListener(mBtnListener);

		customPayGold = (TextView) findViewById(R.id.custom_pay_gold);
		pay_custom.setOnClickListener(mBtnListener);

		customPayEditText = (EditText) findViewById(R.id.custom_pay_edittext);
		// Each edit re-checks the whole text; the setText calls below re-enter this watcher before
		// the outer call resumes.
		customPayEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				int payMoney = 0;
				if (s.length() > 0) {
					// Rejects any leading zero, including a lone "0"; clearing the text re-enters
					// the watcher with empty input, which resets the label to 0.
					if (s.toString().startsWith("0")) {
						UIUtils.showToast(AlipayActivity.this, R.string.money_input_error);
						customPayEditText.setText("");
						return;
					}
					int i;
					try {
						i = Integer.valueOf(s.toString());
					} catch (NumberFormatException e) {
						// Text that is not a number, or that is past int range, is sent down the
						// over-limit path below.
						i = Integer.MAX_VALUE;
					}
					if (i <= 10000) {
						payMoney = i;
					} else {
						// over the limit: drop the last typed digit
						UIUtils.showToast(AlipayActivity.this, R.string.money_input_more);
						// For example, typing 10001 gives 10001 > 10000, so the text becomes 1000
						// and the label shows 1000 * 1000 = 1000000.
						String money = s.subSequence(0, s.length() - 1)
								.toString();
						customPayEditText.setText(money);
						payMoney = Integer.valueOf(customPayEditText.getText().toString());
						customPayEditText.setSelection(customPayEditText.length());
					}
				}
				// Empty input leaves payMoney at 0, so the label then shows 0.
				customPayGold.setText(("金矿" + payMoney * DEFAULT_RATIO));
			}
		});

		// Gives initial focus to the record button rather than to the custom amount field.
		mPayRecordBtn.setFocusable(true);
		mPayRecordBtn.setFocusableInTouchMode(true);
		mPayRecordBtn.requestFocus();
		mPayRecordBtn.requestFocusFromTouch();

		// The fetch runs in the background, so the screen is usable before the ratio arrives.
		new OrderRatioTask().execute();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		// The slide animation is set after finish so the screen leaves with a right-side
		// transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	class OrderRatioTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			return HttpUtil.getRequest("http://control.example/gamble/util/rateconf", null);
		}

		@Override
		protected void onPostExecute(String result) {
			// Null or empty responses are ignored, leaving the ratio unparsed and isRatioGetted
			// false.
			if(StringUtils.isNotEmpty(result)
					){
				AlipayUtils.instance().parseRatio(result);
				isRatioGetted = true;
			}
		}

	}

	class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.fyzb_title_btn_left:
				AlipayActivity.this.onBackPressed();
				break;
			case R.id.fyzb_title_btn_right:
				Intent intent = new Intent(AlipayActivity.this,
						FyzbPayRecordActivity.class);

				startActivity(intent);
				break;
			case R.id.pay_5:
				Intent intent5 = new Intent(AlipayActivity.this,
						FyzbPayChooseActivity.class);
				// Every pay button passes its amount as a string under the same "money" key.
				intent5.putExtra("money", "5");
				startActivity(intent5);
				break;
			case R.id.pay_10:
				Intent intent10 = new Intent(AlipayActivity.this,
						FyzbPayChooseActivity.class);
				intent10.putExtra("money", "10");
				startActivity(intent10);
				break;
			case R.id.pay_20:
				Intent intent20 = new Intent(AlipayActivity.this,
						FyzbPayChooseActivity.class);
				intent20.putExtra("money", "20");
				startActivity(intent20);
				break;
			case R.id.pay_50:
				Intent intent50 = new Intent(AlipayActivity.this,
						FyzbPayChooseActivity.class);
				intent50.putExtra("money", "50");
				startActivity(intent50);
				break;
			case R.id.pay_custom:
				// The custom amount must be non-empty and at least 5; the watcher already caps it
				// at 10000, so the value forwarded as typed lies in 5 to 10000.
				if(customPayEditText.getText().length() > 0){
					if(Integer.valueOf(customPayEditText.getText().toString()) >= 5){
						Intent intentCustom = new Intent(AlipayActivity.this,
								FyzbPayChooseActivity.class);
						intentCustom.putExtra("money", customPayEditText.getText().toString());
						startActivity(intentCustom);
					}else{
						UIUtils.showToast(AlipayActivity.this, R.string.money_input_less);
					}
				}else{
					// Pressing custom pay with an empty field only shows a toast and starts
					// nothing.
					UIUtils.showToast(AlipayActivity.this, R.string.money_input_null);
				}
				break;
			}
		}
	}
}
