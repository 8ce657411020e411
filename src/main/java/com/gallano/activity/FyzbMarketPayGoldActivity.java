/*
 * Confirms and submits an exchange of cash tickets for a goods item of type goldmine, using the
 * goods id, type, price and real price passed as Intent extras. onCreate reads those extras,
 * builds the title bar and the confirmation text, and attaches GotopayClickList to the pay button.
 * A click checks login, then compares the price with the ticket balance held in GlobalConfig. If
 * the balance is enough, a POST runs on an AsyncTask, and the reply updates the stored tickets and
 * money before a result dialog closes the page. The title bar's right button opens
 * FyzbMarketPayHosityActivity for logged-in users and the login window for everyone else.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class FyzbMarketPayGoldActivity extends FyzbBaseActivity {
    private Button mBtnLeft;
    private TextView mBtnRight;
    /**
     * Login state cached from GlobalConfig; both click listeners re-read it at the start of each
     * click, so the stored value is always fresh where it is tested.
     */
    private boolean isLogin;
    private Button bt_gold_gotopay;
    private TextView tv_pay_gold;
    private View login_popup_window_mask;
    /**
     * One listener instance, created with the activity and attached to the pay button in initView.
     */
    private GotopayClickList gotopaylister = new GotopayClickList();
    /**
     * Intent extra keys; callers must put all four values as Strings, because onCreate reads them
     * with getString.
     */
    public static final String GOODS_ID = "goods_id";
    public static final String GOODS_TYPE = "goods_type";
    public static final String GOODS_PRICE = "goods_price";
    public static final String GOODS_REALPRICE = "goods_realprice";
    private String goods_id;
    private String goods_price;
    private String goods_realprice;
    private String goods_type;
    /**
     * Progress bar that is visible only while the exchange request is in flight.
     */
    private ProgressBar loading_view;
    public View mTitleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_market_pay_gold);
        login_popup_window_mask = findViewById(R.id.login_popup_window_mask);
        // A missing extras Bundle throws on the first read and is only logged, leaving all four
        // goods fields null; a Bundle without a key gives null for that field alone.
        try {
            goods_id = getIntent().getExtras().getString(GOODS_ID);
            goods_price = getIntent().getExtras().getString(GOODS_PRICE);
            goods_realprice = getIntent().getExtras().getString(GOODS_REALPRICE);
            goods_type = getIntent().getExtras().getString(GOODS_TYPE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // initTitleBar sets mTitleBar, which both click paths later pass to the login window as
        // its anchor.
        initTitleBar();
        initView();
        // The page-stay event started here is ended in onDestroy with the same enum and label, so
        // the two calls must stay paired.
        FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, "customplay");
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.fyzb_title_bar);
        TextView titleTv = (TextView) findViewById(R.id.fyzb_title_bar_title);
        titleTv.setText(R.string.tab_market_title);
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
                // Login is checked at click time, not in onCreate, so a login completed through
                // the popup counts on the next tap.
                isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
                // When isFastClick reports a rapid repeat tap, the click is ignored entirely.
                if (!BasicToolUtil.isFastClick()) {
                    if (isLogin) {
                        startActivity(new Intent(FyzbMarketPayGoldActivity.this, FyzbMarketPayHosityActivity.class));
                    } else {
                        // The static origin marker is set before the login window is shown.
                        FyzbLoginActivity.from = "market";
                        FyzbLoginUtil.instance().showLoginWindow(login_popup_window_mask, FyzbMarketPayGoldActivity.this, mTitleBar);
                    }
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        FyzbLoginUtil.instance().onAuthActivityResult(arg0, arg1, arg2);
    }

    private void initView() {
        bt_gold_gotopay = (Button) findViewById(R.id.bt_gold_gotopay);
        tv_pay_gold = (TextView) findViewById(R.id.tv_pay_gold);
        loading_view = (ProgressBar) findViewById(R.id.loading_view);
        // With both prices present, every 'M' in the string resource becomes goods_price and then
        // every 'N' becomes goods_realprice; for example, price "100" and real price "5" turn "M
        // ... N" into "100 ... 5".
        if (StringUtils.isNotEmpty(goods_realprice) && StringUtils.isNotEmpty(goods_price)) {
            String tip = getResources().getString(R.string.tip_market_pay_gold_tiptext);
            tv_pay_gold.setText(tip.replace("M", goods_price).replace("N", goods_realprice));
        } else {
            // Otherwise goods_realprice is forced to an empty string, so the POST's contact field
            // is an empty string rather than null.
            goods_realprice = "";
            tv_pay_gold.setText("确定将" + goods_price + "现金劵兑换成金矿吗?");
        }
        bt_gold_gotopay.setOnClickListener(gotopaylister);
    }

    @Override
    public void onBackPressed() {
        // finish() after super makes sure the page closes, and overridePendingTransition right
        // after it sets the slide-out exit animation.
        super.onBackPressed();
        finish();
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

    /**
     * Handles the pay button through a fixed chain: login gate, goods-type check, balance check,
     * then the exchange request.
     */
    class GotopayClickList implements View.OnClickListener {
        /**
         * Last parsed goods price; each checkMoney call overwrites it before it is compared.
         */
        private int price;

        public void onClick(View v) {
            isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
            if (!BasicToolUtil.isFastClick()) {
                if (!isLogin) {
                    FyzbLoginActivity.from = "market";
                    FyzbLoginUtil.instance().showLoginWindow(login_popup_window_mask, FyzbMarketPayGoldActivity.this, mTitleBar);
                } else {
                    // Only the exact type "goldmine" goes on to checkMoney; any other type makes a
                    // logged-in click do nothing.
                    if (StringUtils.isNotEmpty(goods_type) && StringUtils.isEquals(goods_type, "goldmine")) {
                        checkMoney();
                    }
                }
            }
        }

        /**
         * goods_price must be a decimal integer string because Integer.parseInt throws on anything
         * else; an empty price skips the whole check silently.
         */
        private void checkMoney() {
            if (StringUtils.isNotEmpty(goods_price)) {
                price = Integer.parseInt(goods_price);
                // A price equal to the balance is allowed. Only a strictly greater price, e.g. 120
                // against 100 tickets, shows the insufficient-balance dialog with the current
                // balance and sends nothing.
                if (price > GlobalConfig.instance().getUserInteractInfo().getTickets()) {
                    AlertDialog.Builder builder = null;
                    int sdkVersion = android.os.Build.VERSION.SDK_INT;
                    // The themed Builder constructor exists from API 11; this test uses it only
                    // above 11, so API 11 itself gets the default theme.
                    if (sdkVersion > 11) {
                        builder = new AlertDialog.Builder(FyzbMarketPayGoldActivity.this, R.style.Theme_Fyzb_AlertDialog);
                    } else {
                        builder = new AlertDialog.Builder(FyzbMarketPayGoldActivity.this);
                    }
                    String mesString = String.format(getResources().getString(R.string.tip_charge_dialog_message), GlobalConfig.instance().getUserInteractInfo().getTickets());
                    builder.setTitle(getResources().getString(R.string.tip_charge_dialog_title));
                    builder.setMessage(mesString);
                    builder.setPositiveButton(getResources().getString(R.string.tip_charge_dialog_button_cancel), new android.content.DialogInterface.OnClickListener() {

                        // Empty handler: pressing the button only dismisses the dialog, which
                        // AlertDialog does by default.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).setCancelable(true).show();

                } else {
                    // Runs the request off the UI thread; jsonString is written in doInBackground
                    // and read in onPostExecute, which runs on the UI thread.
                    new AsyncTask<Object, Object, Object>() {
                        private String jsonString;

                        protected Object doInBackground(Object... params) {
                            Map<String, String> maps = new HashMap<String, String>();
                            // Form fields: receiver and address carry fixed text, contact carries
                            // goods_realprice, and count is always one item.
                            maps.put("goodid", goods_id);
                            maps.put("receiver", "移动端上线版金矿兑换");
                            maps.put("address", "移动端上线版金矿兑换");
                            maps.put("contact", goods_realprice);
                            maps.put("count", "1");
                            jsonString = HttpUtil.postRequest("http://control.gm.service.example/gamble/shop/updateGoodsRecord", maps);
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            loading_view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        protected void onPostExecute(Object result) {
                            loading_view.setVisibility(View.GONE);
                            // An empty reply, or one that is not a JSON object, only hides the
                            // spinner; no dialog is shown and the balances stay unchanged.
                            boolean empty = StringUtils.isEmpty(jsonString);
                            try {
                                if (!empty && JSONUtil.isValidJSONObject(jsonString)) {
                                    JSONObject json = new JSONObject(jsonString);
                                    // getString throws when "ret" is absent, and the outer catch
                                    // swallows it, so such a reply also shows nothing.
                                    String ret = json.getString("ret");
                                    if (StringUtils.isNotEmpty(ret) && ret.equals("0")) {
                                        // The remaining ticket balance from the server replaces
                                        // the local one. A missing "left" key throws to the outer
                                        // catch before any dialog appears.
                                        String left = json.getString("left");
                                        if (StringUtils.isNotEmpty(left)) {
                                            int tickets = Integer.parseInt(left);
                                            GlobalConfig.instance().getUserInteractInfo().setTickets(tickets);
                                        }
                                        // money is optional: its own try keeps a missing or
                                        // malformed value from stopping the success dialog.
                                        try {
                                            String money = json.getString("money");
                                            if (StringUtils.isNotEmpty(money)) {
                                                int usermoney = Integer.parseInt(money);
                                                GlobalConfig.instance().getUserInteractInfo().setMoney(usermoney);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        AlertDialog.Builder builder = null;
                                        int sdkVersion = android.os.Build.VERSION.SDK_INT;
                                        if (sdkVersion > 11) {
                                            builder = new AlertDialog.Builder(FyzbMarketPayGoldActivity.this, R.style.Theme_Fyzb_AlertDialog);
                                        } else {
                                            builder = new AlertDialog.Builder(FyzbMarketPayGoldActivity.this);
                                        }
                                        // Reads money after the update above, so the dialog shows
                                        // the value just stored.
                                        String mesString = String.format(getResources().getString(R.string.tip_charge_dialog_gold_message), GlobalConfig.instance().getUserInteractInfo().getMoney());
                                        builder.setTitle("兑换完成");
                                        builder.setMessage(mesString);
                                        builder.setPositiveButton(getResources().getString(R.string.tip_charge_dialog_button_cancel), new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                // Closing the result dialog also leaves the page
                                                // through onBackPressed, which finishes the
                                                // activity.
                                                onBackPressed();
                                            }
                                        }).setCancelable(true).show();
                                    } else {
                                        // Any ret other than "0" is treated as a failed exchange;
                                        // this dialog also closes the page when confirmed.
                                        AlertDialog.Builder builder = null;
                                        int sdkVersion = android.os.Build.VERSION.SDK_INT;
                                        if (sdkVersion > 11) {
                                            builder = new AlertDialog.Builder(FyzbMarketPayGoldActivity.this, R.style.Theme_Fyzb_AlertDialog);
                                        } else {
                                            builder = new AlertDialog.Builder(FyzbMarketPayGoldActivity.this);
                                        }
                                        builder.setTitle("兑换失败");
                                        builder.setMessage("兑换失败，请您重新兑换。");
                                        builder.setPositiveButton(getResources().getString(R.string.tip_charge_dialog_button_cancel), new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                onBackPressed();
                                            }
                                        }).setCancelable(true).show();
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
}
