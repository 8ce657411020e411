/*
 * Shows a purchase form for one shop item whose id, price and type arrive as intent extras,
 * collects a phone number or alipay account, and spends the user's tickets on it through an HTTP
 * post. onCreate reads the extras before initView, because initView picks the hint, input type and
 * lookup watcher from goods_type. For phone items a TextWatcher queries a number-location service
 * once the text passes seven characters, and the contact picker feeds numbers back through
 * onActivityResult. The pay button, handled by GotopayClickList, needs login and a non-empty
 * input, compares the price with the stored ticket count, then posts the order and shows the
 * success panel when the server returns ret 0.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.JSONUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class FyzbMarketPayActivity extends FyzbBaseActivity {
	public static final int REQUEST_PLAY_CHANNEL = 0x10;
	public static final int RESULT_DELETE_CHANNEL = 0x20;
	public static final String GOODS_ID = "goods_id";
	public static final String GOODS_TYPE = "goods_type";
	public static final String GOODS_PRICE = "goods_price";
	private ProgressBar loading_view;
	public View mTitleBar;
	private String mobileNum;
	private Button bt_mobile_gotopay;
	private ImageButton bt_select_phone;
	private EditText mobile_topup_num;
	private TextView tv_number_location;
	private LinearLayout layout_market_charge;
	private LinearLayout layout_charge_success;
	private Button bt_charge_done;
	private Button mBtnLeft;
	private TextView mBtnRight;
	/**
	 * Phase of the hint blink in flickerTask, cycling 0, 1, 2, 3, 0; it is not reset between
	 * flickers, so a new flicker continues from the phase where the last one stopped.
	 */
	private int clo = 0;
	private String goods_id, goods_price, goods_type;
	/**
	 * Refreshed from GlobalConfig on each click before it is used.
	 */
	private boolean isLogin;
	private GotopayClickList gotopaylister = new GotopayClickList();
	private TextView tv_pay_tip_text;
	private View login_popup_window_mask;
	/**
	 * Hint chosen in initView for the goods type; flickerText restores it when the warning blink
	 * ends. Stays null when goods_type is neither alipay nor phone.
	 */
	private String hintTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_market_pay);
		// A failure here, such as a missing extras bundle, leaves the goods fields null; initView
		// then sets up neither input mode, and the pay button does nothing past the empty check.
		try {
			goods_id = getIntent().getExtras().getString(GOODS_ID);
			goods_price = getIntent().getExtras().getString(GOODS_PRICE);
			goods_type = getIntent().getExtras().getString(GOODS_TYPE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initTitleBar();
		initView();
		// Paired with onEventEnd in onDestroy under the same key, so the stat proxy can measure
		// time spent on this page.
		FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, "customplay");
		login_popup_window_mask = findViewById(R.id.login_popup_window_mask);
	}

	private void initTitleBar() {
		mTitleBar = findViewById(R.id.fyzb_title_bar);
		((TextView) findViewById(R.id.fyzb_title_bar_title))
				.setText(R.string.tab_market_title);
		mBtnLeft = (Button) findViewById(R.id.fyzb_title_btn_left);
		mBtnRight = (TextView) findViewById(R.id.fyzb_title_btn_right);
		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
				// Acts only when isFastClick returns false, so rapid repeat taps are ignored.
				if (!BasicToolUtil.isFastClick()) {
					if (isLogin) {
						startActivity(new Intent(FyzbMarketPayActivity.this,
								FyzbMarketPayHosityActivity.class));
					} else {
						// Set before the login window opens; this is static state shared with
						// FyzbLoginActivity.
						FyzbLoginActivity.from = "market";
						FyzbLoginUtil.instance().showLoginWindow(
								login_popup_window_mask,
								FyzbMarketPayActivity.this, mTitleBar);
					}
				}
			}
		});
	}

	private void initView() {
		layout_market_charge = (LinearLayout) findViewById(R.id.layout_market_charge);
		layout_charge_success = (LinearLayout) findViewById(R.id.layout_charge_success);
		layout_market_charge.setVisibility(View.VISIBLE);
		bt_mobile_gotopay = (Button) findViewById(R.id.bt_mobile_gotopay);
		bt_charge_done = (Button) findViewById(R.id.bt_charge_done);
		tv_number_location = (TextView) findViewById(R.id.tv_number_location);
		loading_view = (ProgressBar) findViewById(R.id.loading_view);
		bt_select_phone = (ImageButton) findViewById(R.id.bt_select_phone);
		mobile_topup_num = (EditText) findViewById(R.id.mobile_topup_num);
		tv_pay_tip_text = (TextView) findViewById(R.id.tv_pay_text);
		// alipay items hide the contact picker, since the input is an account rather than a phone
		// number.
		if (StringUtils.isNotEmpty(goods_type)
				&& StringUtils.isEquals(goods_type, "alipay")) {
			hintTip =  getResources()
			.getString(R.string.tip_input_alipay);
			bt_select_phone.setVisibility(View.INVISIBLE);
			mobile_topup_num.setHint(hintTip);
			tv_pay_tip_text.setText(getResources()
					.getString(R.string.tip_market_alipay));
		} else if (StringUtils.isNotEmpty(goods_type)
				&& StringUtils.isEquals(goods_type, "phone")) {
			hintTip =  getResources()
			.getString(R.string.tip_input_mobilenumber);
			mobile_topup_num.setHint(hintTip);
			mobile_topup_num.setInputType(InputType.TYPE_CLASS_PHONE);
			// The watcher is attached before the setText below, so prefilling the device number
			// already runs afterTextChanged and may start a location lookup.
			mobile_topup_num.addTextChangedListener(textWatcher);
			mobile_topup_num.setText(BasicToolUtil.getPhoneNum(this));
		}
		bt_charge_done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		bt_select_phone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!BasicToolUtil.isFastClick()) {
					startActivityForResult(
							new Intent(Intent.ACTION_PICK,
									ContactsContract.Contacts.CONTENT_URI), 0);
				}
			}
		});
		bt_mobile_gotopay.setOnClickListener(gotopaylister);

		// Returning true consumes the touch; a press anywhere on the form hides the keyboard.
		layout_market_charge.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					closeInputMethod();
					break;
				}
				return true;
			}
		});

	}

	private void closeInputMethod() {
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(INPUT_METHOD_SERVICE);
		// isActive reports whether an input method is active at all; only then is the keyboard
		// hidden from the number field's window.
		boolean isOpen = imm.isActive();
		if (isOpen) {
			imm.hideSoftInputFromWindow(mobile_topup_num.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after super so the slide-right animation replaces the default closing transition.
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	@Override
	protected void onDestroy() {
		FyzbStatProxy.instance().onEventEnd(this, StatEnum.STANDING_PAGE, "customplay");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to the login util first, because login flows opened by showLoginWindow
		// also return here; request code 0 is the contact picker started by bt_select_phone.
		FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode,
				data);
		if (requestCode == 0 && resultCode == RESULT_OK) {
			try {
				ContentResolver contentResolver = getContentResolver();
				// 得到联系人的Uri及username
				Uri contactData = data.getData();
				// 查询联系人
				Cursor cursor = managedQuery(contactData, null, null, null,
						null);
				// If the picked contact has no row, the field is left unchanged.
				if (cursor.moveToFirst()) {
					String contactId = cursor.getString(cursor
							.getColumnIndex(Contacts._ID));
					// 得到电话号码的URI及number
					Cursor phone = contentResolver.query(
							Phone.CONTENT_URI,
							null,
							Phone.CONTACT_ID + " = ?",
							new String[] { contactId }, null);
					try {
					// Each phone row overwrites the field, so a contact with several numbers ends
					// with the last one returned. Setting flag before setText lets the watcher run
					// a new location lookup for the picked number.
					while (phone.moveToNext()) {
						flag = true;
						String usernumber = phone.getString(phone
								.getColumnIndex(Phone.NUMBER));
						mobile_topup_num.setText(BasicToolUtil
								.FomatPhoneNum(usernumber));
					}
					} finally {
						// Closed in finally so the cursor is released even if reading a row
						// throws.
						phone.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Any failure while reading the contact clears the field, which also clears the
				// location text through the watcher because the length drops below five.
				mobile_topup_num.setText("");
			}
		}
	}

	/**
	 * Shows a warning hint and blinks its color every 150 ms; called when pay is pressed with an
	 * empty field. Any earlier timer is cancelled first, so two timers never drive the hint at
	 * once.
	 */
	public void flickerText() {
		mobile_topup_num.setHint("\u4e3b\u4eba\uff0c\u8fd9\u91cc\u4e0d\u80fd\u4e3a\u7a7a\u54e6");
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		flickerTask = new TimerTask() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Trace from second = 3: ticks at 2, 1 and 0 toggle the hint color, and
						// the tick reaching -1 restores the normal hint in gray, cancels the timer
						// and sets second to 5, so later flickers toggle five times before
						// restoring.
						second--;
						if (second < 0) {
							mobile_topup_num.setHint(hintTip);
							mobile_topup_num.setHintTextColor(Color.GRAY);
							timer.cancel();
							second = 5;
						} else if (clo == 0) {
							clo = 1;
							mobile_topup_num.setHintTextColor(Color.GRAY);
						} else if (clo == 1) {
							clo = 2;
							mobile_topup_num.setHintTextColor(Color.TRANSPARENT);
						} else if (clo == 2) {
							clo = 3;
							mobile_topup_num.setHintTextColor(Color.GRAY);
						} else {
							clo = 0;
							mobile_topup_num.setHintTextColor(Color.TRANSPARENT);
						}
					}
				});
			}
		};
		// First tick after 1 ms, then every 150 ms; the TimerTask runs on the timer thread, so the
		// view changes go through runOnUiThread.
		timer.schedule(flickerTask, 1, 150);
	}

	private Timer timer;
	private TimerTask flickerTask;
	private int second = 3;
	/**
	 * True while a location lookup may run; set false once a lookup result is shown, and true
	 * again when the text drops below five characters or a contact is picked.
	 */
	boolean flag = true;
	TextWatcher textWatcher = new TextWatcher() {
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
			// Lookups start only above seven characters and only while flag is true, so one result
			// is shown per number; lengths five to seven leave the current location text as it is.
			if (s.length() > 7) {
				mobileNum = mobile_topup_num.getText().toString().trim();
				if (!StringUtils.isEmpty(mobileNum) && flag) {
					new AsyncTask<Object, Object, Object>() {
						private String jsonString, reason, locationString,
								cardtypeString;

						@Override
						protected Object doInBackground(Object... params) {
							String url = "http://www.livetv.example/AppQuery/tel?tel="
									+ mobileNum;
							// Runs off the UI thread; the response is read in onPostExecute on the
							// UI thread.
							jsonString = HttpUtil.getRequest(url, null);
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							// An empty response shows only the no-location text and still sets
							// flag false.
							if (StringUtils.isEmpty(jsonString)) {
								tv_number_location.setText(R.string.tip_no_loaction);
							} else {
								try {
									if (JSONUtil.isValidJSONObject(jsonString)) {
										JSONObject json = new JSONObject(
												jsonString);
										// getString throws if success, location or cardType is
										// missing; the catch below then shows the fallback texts.
										reason = json.getString("success");
										if (StringUtils.isNotEmpty(reason)
												&& (reason.equals("true"))) {
											locationString = json
													.getString("location");
											cardtypeString = json
													.getString("cardType");
										} else {
											locationString = getResources()
													.getString(
															R.string.tip_no_loaction_fail);
											cardtypeString = getResources()
													.getString(
															R.string.tip_no_loaction);
										}
									} else {
										locationString = getResources().getString(
												R.string.tip_no_loaction_fail);
										cardtypeString = getResources().getString(
												R.string.tip_no_loaction);
									}
								} catch (Exception e) {
									locationString = getResources().getString(
											R.string.tip_no_loaction_fail);
									cardtypeString = getResources().getString(
											R.string.tip_no_loaction);
								}
								// Location and card type are joined without a separator.
								tv_number_location
										.setText(locationString
												+ cardtypeString);
							}
							flag = false;
						}
					}.execute();
				}
			} else if (s.length() < 5) {
				tv_number_location.setText("");
				flag = true;
			}
		}
	};

	class GotopayClickList implements View.OnClickListener {
		/**
		 * Keeps its value between clicks; it is reassigned only when goods_price is non-empty.
		 */
		private int price;

		@Override
		public void onClick(View v) {
			isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
			mobileNum = mobile_topup_num.getText().toString().trim();
			if (!BasicToolUtil.isFastClick()) {
				if (!isLogin) {
					FyzbLoginActivity.from = "market";
					FyzbLoginUtil.instance().showLoginWindow(
							login_popup_window_mask, FyzbMarketPayActivity.this,
							mTitleBar);
				} else {
					// An empty field triggers the warning blink; a phone item also needs
					// checkMobileNum to accept the number; any other goods type falls through with
					// no action.
					if (StringUtils.isEmpty(mobileNum)) {
						flickerText();
					} else if (StringUtils.isEquals(goods_type, "phone")
							&& BasicToolUtil.checkMobileNum(
									FyzbMarketPayActivity.this, mobileNum)) {
						checkMoney();
					} else if(StringUtils.isEquals(goods_type, "alipay")){
						checkMoney();
					}
				}
			}
		}

		private void checkMoney() {
			if (StringUtils.isNotEmpty(goods_price)) {
				// Example: goods_price "100" with 80 tickets opens the dialog below; with 120
				// tickets the order is posted.
				price = Integer.parseInt(goods_price);
			}
			if (price > GlobalConfig.instance().getUserInteractInfo()
					.getTickets()) { // 如果购买的价格大于用户拥有的香币，弹出窗口提醒用户
				AlertDialog.Builder builder;
				// The themed builder constructor is used only above API 11; older devices get the
				// default dialog style.
				if (Build.VERSION.SDK_INT > 11) {
					builder = new AlertDialog.Builder(
							FyzbMarketPayActivity.this,
							R.style.Theme_Fyzb_AlertDialog);
				} else {
					builder = new AlertDialog.Builder(
							FyzbMarketPayActivity.this);
				}
				// The message template is filled with the current ticket count.
				String mesString = String.format(									
										getResources()
											.getString(
													R.string.tip_charge_dialog_message),
										GlobalConfig.instance()
												.getUserInteractInfo()
												.getTickets());
				builder.setTitle(getResources().getString(
						R.string.tip_charge_dialog_title));
				builder.setMessage(mesString);
				// The only button has an empty handler, so pressing it just dismisses the dialog.
				builder.setPositiveButton(
						getResources().getString(
								R.string.tip_charge_dialog_button_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setCancelable(true).show();

			} else { // 如果所有验证都通过就扣钱
				new AsyncTask<Object, Object, Object>() {
					private String jsonString;

					@Override
					protected Object doInBackground(Object... params) {
						// Post body: the goods id, a count of one, the entered number or account
						// as contact, and fixed text for receiver and address.
						Map<String, String> maps = new HashMap<String, String>();
						maps.put("goodid", goods_id);
						maps.put("receiver", "移动端上线版充值");
						maps.put("address", "移动端上线版充值");
						maps.put("contact", mobileNum);
						maps.put("count", "1");
						jsonString = HttpUtil
								.postRequest(
										"http://control.shop.example/gamble/shop/updateGoodsRecord",
										maps);
						return null;
					}

					@Override
					protected void onPreExecute() {
						// The spinner is shown before the request and hidden first in
						// onPostExecute, whatever the outcome.
						loading_view.setVisibility(View.VISIBLE);
					}

					@Override
					protected void onPostExecute(Object result) {
						loading_view.setVisibility(View.GONE);
						boolean flag = StringUtils.isNotEmpty(jsonString);
						try {
							if (flag
									&& JSONUtil.isValidJSONObject(jsonString)) {
								JSONObject json = new JSONObject(jsonString);
								String ret = json.getString("ret");
								// Read before the ret check, so a response without left throws
								// into the empty catch and neither the success panel nor the toast
								// appears.
								String left = json.getString("left");
								if (StringUtils.isNotEmpty(ret)
										&& ret.equals("0")) {
									layout_charge_success
											.setVisibility(View.VISIBLE);
									layout_market_charge
											.setVisibility(View.GONE);
								} else {
									UIUtils.showToast(
											FyzbMarketPayActivity.this,
											getResources().getString(
													R.string.tip_charge_fail));
								}
								// The server's remaining balance replaces the stored ticket count
								// whether or not ret was 0, so later checkMoney calls compare
								// against it.
								if (StringUtils.isNotEmpty(left)) {
									int tickets = Integer.parseInt(left);
									GlobalConfig.instance()
											.getUserInteractInfo()
											.setTickets(tickets);
								}
							}
						} catch (Exception e) {
						}
					}
				}.execute();
			}
		}
	}
}
