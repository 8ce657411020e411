/*
 * Shows the user's payment history from the server as a list and lets the user reopen unpaid
 * orders for payment. onCreate wires the views and starts PayRecordGetTask. On completion the task
 * parses the response into recordList, which PayRecordAdapter reads, and then shows either the
 * list or the empty view. Rows whose order is still waiting carry their record as a tag, and
 * ContentClickListener uses that tag to start FyzbPayChooseActivity in record mode. The right
 * title button offers to open QQ and copies a contact number to the clipboard.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.Constants;
import com.gallano.gamble.alipay.FyzbPayRecord;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.HttpUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class FyzbPayRecordActivity extends FyzbBaseActivity {
	
	private Button fyzb_title_btn_left;
	private TextView fyzb_title_btn_right;
	
	private ListView payRecordListView;
	
	private LayoutInflater inflater;
	private Resources res;
	
	private ContentClickListener contentListener;
	
	/**
	 * Stays null until the fetch succeeds. The adapter is created only after it is filled, so
	 * getCount never reads it while it is null.
	 */
	private LinkedList<FyzbPayRecord> recordList;

	private PayRecordAdapter adapter;
	
	private View progressView;
	private View emptyView;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyzb_pay_record_activity);
		inflater = LayoutInflater.from(this);
		res = getResources();
		ClickListener linstener = new ClickListener();
		contentListener = new ContentClickListener();
		fyzb_title_btn_right= (TextView) findViewById(R.id.fyzb_title_btn_right);
		fyzb_title_btn_left = (Button) findViewById(R.id.fyzb_title_btn_left);
		fyzb_title_btn_right.setOnClickListener(linstener);
		fyzb_title_btn_left.setOnClickListener(linstener);
		
		payRecordListView = (ListView) findViewById(R.id.pay_record_listview);
		progressView = findViewById(R.id.progressbar);
		emptyView = findViewById(R.id.emptyView);
		
		// The records are fetched once per creation of this activity; nothing in this class
		// fetches them again.
		new PayRecordGetTask().execute();

	};
	
	class ClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.fyzb_title_btn_left:
				finish();
				break;
			case R.id.fyzb_title_btn_right:
				// This number is both shown in the dialog text and copied to the clipboard.
				String qqNum = Constants.HARDCODES.GUESS_MARKET_QQ;
				// 弹出打开QQ号对话框
				AlertDialog.Builder builder;
				// The themed builder is used only when SDK_INT is above 11; otherwise the builder
				// gets the default dialog theme.
				if (Build.VERSION.SDK_INT > 11) {
					builder = new AlertDialog.Builder(
							FyzbPayRecordActivity.this, R.style.Theme_Fyzb_AlertDialog);
				} else {
					builder = new AlertDialog.Builder(
							FyzbPayRecordActivity.this);
				}
				builder.setTitle(getResources().getString(
						R.string.tip_market_dialog_title));
				builder.setMessage(getResources().getString(
						R.string.tip_market_dialog_message)
						+ qqNum);
				builder.setPositiveButton(
						R.string.tip_market_dialog_startqq,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// The app is launched only if the QQ package is installed;
								// otherwise a toast says it is not installed.
								if (BasicToolUtil.checkInstelledAPK(
										FyzbPayRecordActivity.this,
										"com.tencent.mobileqq")) {
									try {
										new Intent();

										// 通过包名直接获取要跳转的QQ的对象
										Intent intent = getPackageManager()
												.getLaunchIntentForPackage(
														"com.tencent.mobileqq");
										// The app is launched first and the number is copied after
										// it. Any exception from either step shows the failure
										// toast instead.
										startActivity(intent);

										ClipboardManager clip = (ClipboardManager) getSystemService(
												Context.CLIPBOARD_SERVICE);
										clip.setText(qqNum);
									} catch (Exception e) {
										e.printStackTrace();
										UIUtils.showToast(
												FyzbPayRecordActivity.this,
												R.string.tip_market_dialog_fail);
									}
								} else {
									UIUtils.showToast(
											FyzbPayRecordActivity.this,
											R.string.tip_market_dialog_uninstallqq);
								}
							}
						});
				builder.setNegativeButton(
						R.string.tip_market_dialog_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
							}
						}).setCancelable(true).show();

				break;

			default:
				break;
			}

		}
	}
	
	/**
	 * Caches the row's child views once per inflated view and is stored as that view's tag, so
	 * recycled rows skip findViewById.
	 */
	class ViewHolder {
		private RelativeLayout content; 
		private TextView orderNum;
		private TextView orderTime;
		private TextView goldNum;
		private TextView payMoney;
		private TextView orderStatus;
		
		public ViewHolder(View view) {
			content = (RelativeLayout)view.findViewById(R.id.pay_order_content);
			orderNum = (TextView)view.findViewById(R.id.pay_order_record_num);
			orderTime= (TextView)view.findViewById(R.id.pay_time);
			goldNum = (TextView)view.findViewById(R.id.pay_record_gold_num);
			payMoney = (TextView)view.findViewById(R.id.record_pay_money);
			orderStatus = (TextView)view.findViewById(R.id.record_order_status);
		}
	}
	
	/**
	 * Reads recordList directly, and uses the position as the item id.
	 */
	class PayRecordAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return recordList.size();
		}

		@Override
		public Object getItem(int pos) {
			return recordList.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			View view = convertView;
			ViewHolder viewHolder = null;
			// Inflates a row only when no recycled view is given; otherwise it reuses the holder
			// from the view's tag.
			if (view == null) {
				view = inflater.inflate(R.layout.fyzb_pay_record_item, parent, false);
				viewHolder = new ViewHolder(view);
				view.setTag(viewHolder);
			}else {
				viewHolder = (ViewHolder) view.getTag();
			}
			
			FyzbPayRecord record = recordList.get(pos);
			// Drops the last 8 characters of the order number, so a 20-character number shows its
			// first 12. A number shorter than 8 characters makes substring throw.
			viewHolder.orderNum.setText(res.getString(R.string.order_number) + record.getOrderNum().substring(0, record.getOrderNum().length() - 8));
			viewHolder.orderTime.setText(record.getPayTime());
			viewHolder.goldNum.setText(res.getString(R.string.alipay_gold_num) + record.getGoldNum());
			viewHolder.payMoney.setText(res.getString(R.string.alipay_rmb) + record.getMoney() + "元");

			// 复用的视图不保留上一条记录的点击
			viewHolder.content.setTag(null);
			viewHolder.content.setOnClickListener(null);
			
			//已付款
			if (StringUtils.notEquals(record.getAlipayStatus(), "no")) {
				//游戏币已充
				if (StringUtils.notEquals(record.getGameStatus(), "no")) {
					viewHolder.orderStatus.setText(res.getString(R.string.order_succeed));
				}else {
					viewHolder.orderStatus.setText(res.getString(R.string.order_charging));
				}
				
			}else {
				
				if (StringUtils.notEquals(record.getGameStatus(), "no")) {
					viewHolder.orderStatus.setText(res.getString(R.string.order_error));
				}else {
					viewHolder.orderStatus.setText(res.getString(R.string.order_waiting));
					// Only waiting rows get a tag and a listener, so ContentClickListener always
					// finds a record in the tag.
					viewHolder.content.setTag(record);
					viewHolder.content.setOnClickListener(contentListener);
				}
			}
			
			
			return view;
		}
		
	}
	
	
	/**
	 * Opens the choose screen in record mode, passing the record's money and full order number,
	 * from which that screen requests a signature for the existing order.
	 */
	class ContentClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			FyzbPayRecord record = (FyzbPayRecord) view.getTag();
			Intent intent = new Intent(FyzbPayRecordActivity.this, FyzbPayChooseActivity.class);
			intent.putExtra("isFromRecord", true);
			intent.putExtra("money", record.getMoney());
			intent.putExtra("tradeNum", record.getOrderNum());
			startActivity(intent);
		}

		
	}
	
	class PayRecordGetTask extends
	AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String rel = null;
			Map<String, String> para = new HashMap<String, String>();
			// All records come from this one request with fixed parameters.
			para.put("ok", "");
			para.put("s", "0");
			para.put("n", "1000");
			rel = HttpUtil.getRequest("http://user.live.example/admins/userpayjson", para);
			return rel;
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null or empty response and an empty parsed list both show the empty view, and the
			// progress view is hidden in every case.
			if (StringUtils.isNotEmpty(result)) {
				recordList = FyzbPayRecord.parsePayRecords(result);
				if (recordList.size()>0) {
					// A new adapter is set on each successful load and reads the list just
					// assigned.
					adapter = new PayRecordAdapter();
					payRecordListView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					payRecordListView.setVisibility(View.VISIBLE);
					emptyView.setVisibility(View.GONE);
				}else {
					payRecordListView.setVisibility(View.GONE);
					emptyView.setVisibility(View.VISIBLE);
				}
			}else {
				payRecordListView.setVisibility(View.GONE);
				emptyView.setVisibility(View.VISIBLE);
			}
			
			progressView.setVisibility(View.GONE);
		}
	}
}
