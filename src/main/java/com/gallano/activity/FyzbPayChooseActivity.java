/*
 * Lets the user pay for a gold purchase either through the Alipay SDK in the app or through a web
 * payment page. onCreate reads the amount and, when opened from the record list, an existing trade
 * number. The radio buttons set isWapPay, and the confirm button runs OrderDetailsTask to get
 * order data from the server. onPostExecute parses that data and either opens WapAlipayActivity
 * with a query URL or calls payFYZBOrder. payFYZBOrder pays on a worker thread and posts the
 * result string to AlipayHandler, which reacts on the main thread.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.android.app.sdk.AliPay;
import com.gallano.gamble.alipay.AlipayOrder;
import com.gallano.gamble.alipay.AlipayUtils;
import com.gallano.gamble.alipay.UserGambleManager;
import com.gallano.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

public class FyzbPayChooseActivity extends Activity {

	/**
	 * The what code of the message the pay thread posts, and the only case handleMessage acts on.
	 */
	private static final int RQF_PAY = 1;

	private static final int RQF_LOGIN = 2;

	/**
	 * Holds the last parsed pay result, which supplies the toast text when the payment does not
	 * succeed.
	 */
	private com.gallano.gamble.alipay.Result result;

	private View mTitleBar;
	private TextView mTitle;
	private Button leftBtn;
	private PayBTNListener listener;

	private AlipayHandler alipayHandler;

	private TextView gold_num;
	private TextView pay_money;
	/**
	 * payMoney is the amount as a string and must parse as an integer, because gold and order
	 * fields are derived from it. tradeNum is set only in record mode.
	 */
	private String payMoney;
	private String tradeNum;
	private TextView sure_btn;

	private RadioButton alipay_apk_rb;
	private RadioButton alipay_wap_rb;
	/**
	 * The default of false matches the SDK button checked in onCreate. The flag is read only when
	 * the order task finishes, so a toggle made while the request runs still changes the path.
	 */
	private boolean isWapPay = false;

	private boolean isFromRecord = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_choose_activity);
		Intent intent = getIntent();
		isFromRecord = intent.getBooleanExtra("isFromRecord", false);
		payMoney = intent.getStringExtra("money");
		if (isFromRecord) {
			tradeNum = intent.getStringExtra("tradeNum");
		}
		Resources res = getResources();
		mTitleBar = findViewById(R.id.fyzb_title_bar);
		listener = new PayBTNListener();
		alipayHandler = new AlipayHandler();

		leftBtn = (Button) mTitleBar.findViewById(R.id.fyzb_title_btn_left);
		leftBtn.setOnClickListener(listener);
		mTitle = (TextView) mTitleBar.findViewById(R.id.fyzb_title_bar_title);
		leftBtn.setVisibility(View.VISIBLE);

		mTitle.setText(res.getString(R.string.alipay_pay_order));

		gold_num = (TextView) findViewById(R.id.pay_choose_gold_num);
		// The gold shown is the integer amount times 1000, so "5" displays 5000. A non-integer
		// extra makes Integer.valueOf throw here.
		gold_num.setText(res.getString(R.string.alipay_gold_num)
				+ Integer.valueOf(payMoney) * 1000);

		pay_money = (TextView) findViewById(R.id.pay_choose_money);
		pay_money.setText(res.getString(R.string.alipay_need_to_pay) + payMoney
				+ "元");

		sure_btn = (TextView) findViewById(R.id.sure_btn);
		sure_btn.setOnClickListener(listener);

		alipay_apk_rb = (RadioButton) findViewById(R.id.alipay_apk_rb);
		alipay_wap_rb = (RadioButton) findViewById(R.id.alipay_wap_rb);

		alipay_apk_rb.setButtonDrawable(R.drawable.btn_pay_yellow_custom);
		alipay_wap_rb.setButtonDrawable(R.drawable.btn_pay_yellow_custom);
		
		alipay_apk_rb.setOnClickListener(listener);
		alipay_wap_rb.setOnClickListener(listener);
		
		// Sets both buttons explicitly so the visible choice starts in step with isWapPay being
		// false.
		alipay_wap_rb.setChecked(false);
		alipay_apk_rb.setChecked(true);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	class PayBTNListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.fyzb_title_btn_left:
				finish();

			case R.id.alipay_apk_rb:
				// The two radio buttons are kept exclusive by hand, and isWapPay follows whichever
				// one was clicked.
				alipay_wap_rb.setChecked(false);
				alipay_apk_rb.setChecked(true);
				isWapPay = false;
				break;
				
			case R.id.alipay_wap_rb:
				alipay_apk_rb.setChecked(false);
				alipay_wap_rb.setChecked(true);
				isWapPay = true;
				break;
				
			case R.id.sure_btn:
				// Each tap starts a new task with the amount, so repeated taps send repeated order
				// requests.
				new OrderDetailsTask().execute(payMoney);
				break;

			default:
				break;
			}
		}

	}

	/**
	 * Created in onCreate on the main thread, so messages from the pay thread are handled on the
	 * UI thread where the toasts can be shown.
	 */
	class AlipayHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case RQF_PAY:
				result = new com.gallano.gamble.alipay.Result(msg.obj.toString());
				// Success is decided only by this string prefix. Any other result shows the
				// message parsed by Result.
				if (msg.obj.toString().startsWith("resultStatus={9000}")) {
					Toast.makeText(FyzbPayChooseActivity.this,
							"购买成功,正在为您充值,请耐心等待", Toast.LENGTH_SHORT).show();
					// After a success, refreshes the user's recharge information.
					UserGambleManager.instance()
					.updateRechargeUserInteractInfo();
				} else {
					Toast.makeText(FyzbPayChooseActivity.this,
							result.getResult(), Toast.LENGTH_SHORT).show();
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * Builds the order string on the calling thread, so an exception from getNewOrderInfo shows
	 * the failure toast. The blocking pay call runs on its own thread, outside this try block.
	 */
	private void payFYZBOrder(final AlipayOrder order) {

		try {
			String info = AlipayUtils.instance().getNewOrderInfo(order);
			final String orderInfo = info;

			Thread payThread = new Thread() {
				@Override
				public void run() {
					AliPay alipay = new AliPay(FyzbPayChooseActivity.this,
							alipayHandler);
					// Blocks until the SDK returns its result string, which is why this runs off
					// the main thread.
					String result = alipay.pay(orderInfo);
					Message msg = new Message();
					msg.what = RQF_PAY;
					msg.obj = result;
					alipayHandler.sendMessage(msg);
				}
			};

			payThread.start();

		} catch (Exception e) {
			Toast.makeText(FyzbPayChooseActivity.this,
					"支付失败,请稍后重试", Toast.LENGTH_SHORT).show();
		}
	}

	class OrderDetailsTask extends
			AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String rel = null;
			Map<String, String> para = new HashMap<String, String>();
			// A new purchase creates an order from the amount. Record mode asks the server to sign
			// the existing trade number instead.
			if (!isFromRecord) {
				// num is the gold count and fee is the amount, so "10" sends num=10000 and fee=10.
				para.put("num", "" + Integer.valueOf(params[0]) * 1000);
				para.put("fee", params[0]);
				para.put("from", "android");

				rel = HttpUtil.getRequest("http://user.live.example/pay/createorder", para);
			}else {
				para.put("tradeno", tradeNum);
				para.put("from", "android");
				rel = HttpUtil.getRequest("http://user.live.example/pay/getordersign", para);
			}
			return rel;
		}

		@Override
		protected void onPostExecute(String result) {

			// Runs on the main thread with the raw server response, and the parsed order feeds
			// both payment paths.
			AlipayOrder order = AlipayUtils.instance().parseAlipayOrder(result);
			
			if (isWapPay) {
				Intent wapPayIntent = new Intent(FyzbPayChooseActivity.this, WapAlipayActivity.class);
				// The trade number, subject and fee are URL-encoded into the query. String.valueOf
				// turns a null field into the text "null".
				wapPayIntent.putExtra("url", "http://user.live.example/pay/alipaywapapi"
						+"?WIDout_trade_no=" + Uri.encode(String.valueOf(order.getTradeNo()))
						+"&WIDsubject=" + Uri.encode(String.valueOf(order.getSubject()))
						+"&WIDtotal_fee=" + Uri.encode(String.valueOf(order.getFee())));
				startActivity(wapPayIntent);
				
			}else {
				payFYZBOrder(order);
			}

		}

	}

}
