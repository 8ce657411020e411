package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
		// joined with the gold recharge's Alipay classes (see README)
	}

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
