/*
 * Shows a list of exchange records fetched from the server and offers a contact dialog from the
 * title bar. onCreate sets up the title bar and views, then getMarketHosity fetches the records on
 * an AsyncTask and parses them into buyHositylist. BuyHosityAdapter reads that list directly for
 * every row. While loading, the list is hidden behind a progress bar, and it is replaced by the
 * empty view when the reply is empty or parses to no records. The right title button shows the
 * contact number from Constants and can launch an installed app while copying that number to the
 * clipboard.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.gallano.Constants;
import com.gallano.gamble.market.BuyHosityBean;
import com.gallano.gamble.market.MarketGoodsDateManger;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.HttpUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

@SuppressLint("NewApi")
public class FyzbMarketPayHosityActivity extends FyzbBaseActivity {
    private Button mBtnLeft;
    private TextView mBtnRight;
    private ListView lv_market_hositys;
    private LinearLayout emptyView;
    /**
     * Parsed records, assigned only in onPostExecute; the adapter reading them is attached only
     * after this list proves non-empty.
     */
    private List<BuyHosityBean> buyHositylist;
    /**
     * Raw reply, written on the background thread and read in onPostExecute.
     */
    private String jsonString;
    private ProgressBar progressBar;
    public View mTitleBar;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_market_hosity);
        initTitleBar();
        initView();
        // The fetch starts after initView, so the progress bar and list references exist when
        // onPreExecute runs.
        getMarketHosity();
        FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, "customplay");
    }

    private void initTitleBar() {
        mTitleBar = findViewById(R.id.fyzb_title_bar);
        TextView titleTv = (TextView) findViewById(R.id.fyzb_title_bar_title);
        titleTv.setText(R.string.tab_market_hosity);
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
            // Refreshed from Constants on each click and kept in a field, so the nested dialog
            // listener copies the same value that the message showed.
            private String qqnumber;

            @Override
            public void onClick(View v) {
                qqnumber = Constants.SERVICE.GET_MARKET_QQ;
                if (!BasicToolUtil.isFastClick()) {
                    // An empty number means no dialog is shown at all.
                    if (!StringUtils.isEmpty(qqnumber)) {
                        AlertDialog.Builder builder = null;
                        if (android.os.Build.VERSION.SDK_INT > 11) {
                            // 当前版本大于Android 3.0
                            builder = new AlertDialog.Builder(FyzbMarketPayHosityActivity.this,
                                    R.style.Theme_Fyzb_AlertDialog);
                        } else {
                            builder = new AlertDialog.Builder(FyzbMarketPayHosityActivity.this);
                        }
                        builder.setTitle(getResources().getString(R.string.tip_market_dialog_title));
                        // The number is appended directly after the message resource text, with no
                        // separator added.
                        builder.setMessage(getResources().getString(R.string.tip_market_dialog_message) + qqnumber);
                        builder.setPositiveButton(R.string.tip_market_dialog_startqq,
                                new android.content.DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int which) {
                                        // The launch intent is fetched only when the package is
                                        // installed; otherwise the not-installed toast is shown.
                                        if (BasicToolUtil.checkInstelledAPK(FyzbMarketPayHosityActivity.this,
                                                "com.tencent.mobileqq")) {
                                            try {
                                                Intent intent = new Intent();
                                                // getLaunchIntentForPackage returns null when the
                                                // package has no launcher entry; startActivity then
                                                // throws, and the catch shows the failure toast
                                                // without touching the clipboard.
                                                intent = getPackageManager().getLaunchIntentForPackage(
                                                        "com.tencent.mobileqq");
                                                startActivity(intent);
                                                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                                // The number is copied only if startActivity
                                                // returned without throwing.
                                                clip.setText(qqnumber);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                UIUtils.showToast(FyzbMarketPayHosityActivity.this,
                                                        R.string.tip_market_dialog_fail);
                                            }
                                        } else {
                                            UIUtils.showToast(FyzbMarketPayHosityActivity.this,
                                                    R.string.tip_market_dialog_uninstallqq);
                                        }
                                    }

                                }).setNegativeButton(R.string.tip_market_dialog_cancel, new DialogInterface.OnClickListener() {
                            // Empty handler: the button only dismisses the dialog.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setCancelable(true).show();
                    }
                }
            }
        });

    }

    private void initView() {
        lv_market_hositys = (ListView) findViewById(R.id.iv_lv_market_hosity);
        emptyView = (LinearLayout) findViewById(R.id.emptyView);
        progressBar = (ProgressBar) findViewById(R.id.loading_view);
    }

    private void getMarketHosity() {
        // onPreExecute and onPostExecute run on the UI thread; doInBackground only performs the
        // blocking GET.
        new AsyncTask<Object, Object, Object>() {
            @Override
            protected Object doInBackground(Object... params) {
                jsonString = HttpUtil.getRequest("http://control.gm.service.example/gamble/shop/goodsrecordByuid?&s=0&n=1000", null);
                return null;
            }

            @Override
            protected void onPreExecute() {
                // INVISIBLE keeps the list's layout space while the progress bar is shown.
                lv_market_hositys.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onPostExecute(Object result) {
                progressBar.setVisibility(View.GONE);
                if (StringUtils.isNotEmpty(jsonString)) {
                    // An empty parsed list hides the ListView and shows emptyView, the same as the
                    // empty-reply branch below.
                    buyHositylist = MarketGoodsDateManger.getBuyHosity(jsonString);
                    if (buyHositylist.size() > 0) {
                        // The divider is removed before the adapter is set, then the list switches
                        // from INVISIBLE to VISIBLE.
                        lv_market_hositys.setDivider(null);
                        lv_market_hositys.setAdapter(new BuyHosityAdapter());
                        lv_market_hositys.setVisibility(View.VISIBLE);
                    } else {
                        lv_market_hositys.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    lv_market_hositys.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }.execute();
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity by default, and the transition set after it animates the
        // exit.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @Override
    protected void onDestroy() {
        // Ends the page-stay event started in onCreate with the same enum and label.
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
     * Reads buyHositylist from the enclosing activity on every call, so it must be attached only
     * once that list is non-null.
     */
    class BuyHosityAdapter extends BaseAdapter {
        LayoutInflater mInflater = LayoutInflater.from(FyzbMarketPayHosityActivity.this);

        @Override
        public int getCount() {
            return buyHositylist.size();
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions return null instead of throwing.
            if (position >= 0 && position < buyHositylist.size()) {
                return buyHositylist.get(position);
            } else {
                return null;
            }
        }

        @Override
        public long getItemId(int position) {
            // The position itself serves as the row id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Holder pattern: a new row is inflated with attachToRoot false, so the parent
            // supplies only layout params, and its holder is stored in the tag; recycled rows
            // reuse that holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.layout_market_hosity_item, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // An exception while binding is only logged; the row is returned with whatever text
            // was set before the failure, which on a recycled row can belong to another record.
            try {
                BuyHosityBean buyHosityBean = buyHositylist.get(position);
                holder.tv_buyhosity_id.setText(getResources().getString(R.string.tip_market_hosity_exchage_id)
                        + buyHosityBean.get_id());
                if (buyHosityBean.getIsSend()) {
                    holder.tv_buyhosity_state.setText(getResources().getString(
                            R.string.tip_market_hosity_exchage_statetrue));
                } else {
                    holder.tv_buyhosity_state.setText(getResources().getString(
                            R.string.tip_market_hosity_exchage_statefalse));
                }
                // ctime is converted with Long.valueOf and formatted as milliseconds since the
                // epoch in the device's default time zone; e.g. 0 gives "1970-01-01 00:00" in UTC.
                DateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                String formattime = format1.format(Long.valueOf(buyHosityBean.getCtime()));
                holder.tv_buyhosity_time.setText(formattime);
                holder.tv_buyhosity_price.setText(buyHosityBean.getPrice());
                holder.tv_buyhosity_content.setText(buyHosityBean.getContact());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Caches the five TextViews of one row, so getView looks them up only when a row is inflated.
     */
    class ViewHolder {
        private TextView tv_buyhosity_id = null;
        private TextView tv_buyhosity_state = null;
        private TextView tv_buyhosity_time = null;
        private TextView tv_buyhosity_content = null;
        private TextView tv_buyhosity_price = null;

        public ViewHolder(View view) {
            tv_buyhosity_id = (TextView) view.findViewById(R.id.tv_buyhosity_id);
            tv_buyhosity_state = (TextView) view.findViewById(R.id.tv_buyhosity_state);
            tv_buyhosity_time = (TextView) view.findViewById(R.id.tv_buyhosity_time);
            tv_buyhosity_content = (TextView) view.findViewById(R.id.tv_buyhosity_content);
            tv_buyhosity_price = (TextView) view.findViewById(R.id.tv_buyhosity_price);
        }
    }

}
