package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.gallano.gamble.alipay.AlipayUtils;
import com.gallano.gamble.alipay.Result;
import com.gallano.util.HttpUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Checkout for entry tickets, 5 yuan each: shows the count FyzbBuyTicketsActivity chose (extra
 * money, a ticket count) and its price. Confirm asks the pay server for a ticket order and pays it.
 */
public class FyzbBuyTicketsChooseActivity extends Activity {
	/** Yuan per ticket. */
	private static final int TICKET_PRICE = 5;

	private int tickets;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyzb_buy_tickets_choose_activity);
		tickets = Integer.valueOf(getIntent().getStringExtra("money"));

		((TextView) findViewById(R.id.fyzb_title_bar_title)).setText(R.string.tickets_choose_title);
		View back = findViewById(R.id.fyzb_title_btn_left);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.tickets_choose_num)).setText(getString(R.string.tickets_choose_num, tickets));
		((TextView) findViewById(R.id.tickets_choose_money)).setText(getString(R.string.tickets_choose_money,
				tickets * TICKET_PRICE));
		findViewById(R.id.sure_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new TicketOrderTask().execute();
			}
		});
	}

	/** Pays the order ({tradeno, subject, fee, sign, notify_url}) with the Alipay app. */
	private void payOrder(String order) {
		try {
			final String info = AlipayUtils.instance().getNewOrderInfo(AlipayUtils.instance().parseAlipayOrder(order));
			new Thread() {
				@Override
				public void run() {
					String result = new AliPay(FyzbBuyTicketsChooseActivity.this, alipayHandler).pay(info);
					alipayHandler.obtainMessage(0, result).sendToTarget();
				}
			}.start();
		} catch (Exception e) {
			UIUtils.showToast(this, R.string.tickets_order_failed);
		}
	}

	private final Handler alipayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = msg.obj.toString();
			if (result.startsWith("resultStatus={9000}")) {
				UIUtils.showToast(FyzbBuyTicketsChooseActivity.this, R.string.tickets_paid);
			} else {
				UIUtils.showToast(FyzbBuyTicketsChooseActivity.this, new Result(result).getResult());
			}
		}
	};

	class TicketOrderTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			Map<String, String> para = new HashMap<String, String>();
			para.put("num", "" + tickets);
			para.put("fee", "" + tickets * TICKET_PRICE);
			para.put("from", "android");
			return HttpUtil.getRequest("http://user.live.example/pay/createticketorder", para);
		}

		@Override
		protected void onPostExecute(String result) {
			if (StringUtils.isEmpty(result)) {
				UIUtils.showToast(FyzbBuyTicketsChooseActivity.this, R.string.tickets_order_failed);
			} else {
				payOrder(result);
			}
		}
	}
}
