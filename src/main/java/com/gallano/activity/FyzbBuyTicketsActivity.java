/*
 * Lets a logged-in user pick a ticket purchase and passes the choice to
 * FyzbBuyTicketsChooseActivity in a string extra named money. Four preset buttons send fixed
 * values. The custom option sends a ticket count typed into an edit field, whose watcher rejects a
 * leading zero, caps the count at 100 and shows the price at 5 per ticket. A user who is not
 * logged in is sent to FyzbLoginActivity, and this activity finishes.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.gallano.util.GlobalConfig;
import com.gallano.util.UIUtils;

public class FyzbBuyTicketsActivity extends Activity {

	private TextView mTitle;
	private Button mBackBtn;
	private BtnClickListener mBtnListener;
	
	private TextView pay_5;
	private TextView pay_10;
	private TextView pay_20;
	private TextView pay_50;
	private TextView pay_custom;
	
	private EditText customPayEditText;
	private TextView customPayGold;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden when the screen opens, even though the layout has an edit
		// field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
			FyzbLoginActivity.from = "buyticket";
			Intent intent = new Intent(FyzbBuyTicketsActivity.this, FyzbLoginActivity.class);
			startActivity(intent);
			finish();
		}

		setContentView(R.layout.fyzb_buy_tickets_activity);

		mBtnListener = new BtnClickListener();
		mBackBtn = (Button) findViewById(R.id.fyzb_title_btn_left);
		mBackBtn.setOnClickListener(mBtnListener);

		pay_5 = (TextView) findViewById(R.id.pay_5);//支付5元
		pay_10 = (TextView) findViewById(R.id.pay_10);//支付10元
		pay_20 = (TextView) findViewById(R.id.pay_20);//支付20元
		pay_50 = (TextView) findViewById(R.id.pay_50);//支付50元
		pay_custom = (TextView) findViewById(R.id.pay_custom);
		
		pay_5.setOnClickListener(mBtnListener);
		pay_10.setOnClickListener(mBtnListener);
		pay_20.setOnClickListener(mBtnListener);
		pay_50.setOnClickListener(mBtnListener);
		
		customPayGold = (TextView) findViewById(R.id.custom_pay_gold);
		pay_custom.setOnClickListener(mBtnListener);
		customPayEditText = (EditText) findViewById(R.id.custom_pay_edittext);
		customPayEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// payMoney holds the ticket count. It stays 0 for empty text, so clearing the
				// field shows ￥0元.
				int payMoney = 0;
				if (s.length() > 0) {
					if (s.toString().startsWith("0")) { // 首位数字不能为0
						UIUtils.showToast(FyzbBuyTicketsActivity.this, "输入入场券张数有误!");
						// setText re-enters afterTextChanged with empty text, which resets the
						// price label to ￥0元 before this call returns.
						customPayEditText.setText("");
						return;
					}
					int i = Integer.valueOf(s.toString());
					if (i <= 100) {
						payMoney = i;
					} else { // 张数不能大于100张
						UIUtils.showToast(FyzbBuyTicketsActivity.this, "每次只能购买100张票哦！");
						payMoney = 100;
						// For input 150 the field is rewritten to 100. That nested callback shows
						// ￥500元, and this call then sets the same label.
						customPayEditText.setText("" + payMoney);
					}
				} 
				// Example: a count of 12 shows ￥60元.
				customPayGold.setText("￥" + payMoney * 5 + "元");
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * One listener serves the back button and all pay buttons, and it picks the action by view id.
	 */
	class BtnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fyzb_title_btn_left:
				FyzbBuyTicketsActivity.this.finish();
				break;
			// Each preset sends its own fixed string in money. The custom case below sends the
			// typed count instead.
			case R.id.pay_5:
				Intent intent5 = new Intent(FyzbBuyTicketsActivity.this,FyzbBuyTicketsChooseActivity.class);
				intent5.putExtra("money", "1");
				startActivity(intent5);
				break;
			case R.id.pay_10:
				Intent intent10 = new Intent(FyzbBuyTicketsActivity.this,FyzbBuyTicketsChooseActivity.class);
				intent10.putExtra("money", "2");
				startActivity(intent10);
				break;
			case R.id.pay_20:
				Intent intent20 = new Intent(FyzbBuyTicketsActivity.this,FyzbBuyTicketsChooseActivity.class);
				intent20.putExtra("money", "4");
				startActivity(intent20);
				break;
			case R.id.pay_50:
				Intent intent50 = new Intent(FyzbBuyTicketsActivity.this,FyzbBuyTicketsChooseActivity.class);
				intent50.putExtra("money", "10");
				startActivity(intent50);
				break;
			case R.id.pay_custom:
				// A custom purchase needs a count of at least 5. The watcher has already capped it
				// at 100, so the typed digits are passed on as they are.
				if (customPayEditText.getText().length() > 0) {
					if(Integer.valueOf(customPayEditText.getText().toString())<5){
						UIUtils.showToast(FyzbBuyTicketsActivity.this, "自定义购买最少购买5张哦！");
						return;
					}
					Intent intentCustom = new Intent(FyzbBuyTicketsActivity.this,FyzbBuyTicketsChooseActivity.class);
					intentCustom.putExtra("money",customPayEditText.getText().toString());
					startActivity(intentCustom);
				} else {
					UIUtils.showToast(FyzbBuyTicketsActivity.this, "请输入购买入场券张数..");
				}
				break;
			default:
				break;
			}

		}
	}
}
