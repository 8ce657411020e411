/*
 * Shows a shop screen and buys from it. On create it fetches a goods list in the background, fills
 * in the shop name, description and contact number, and binds the goods to a list whose buy
 * buttons open a payment screen chosen by each item's pay type. The title bar's right action opens
 * purchase history when the user is logged in, or shows the login window otherwise; auth results
 * come back through onActivityResult to the login helper. A help button requests FAQ data and
 * shows it in a full-screen popup over a mask view, which is hidden again on dismiss. The user
 * name and ticket balance are refreshed on create and on every resume, and the stay-time stat
 * begun in onCreate ends in onDestroy.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.Constants;
import com.gallano.gamble.GambleFAQ;
import com.gallano.gamble.GambleFAQItem;
import com.gallano.gamble.GambleFAQListener;
import com.gallano.gamble.GambleManager;
import com.gallano.gamble.market.GoodsBean;
import com.gallano.gamble.market.MarketBean;
import com.gallano.gamble.market.MarketGoodsDateManger;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.JSONUtil;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * View fields are looked up once in initTitleBar and initView; qqnumber, marketGoods and dates
 * stay null until the goods request succeeds.
 */
public class FyzbMarketActivity extends FyzbBaseActivity{
	private Button bt_getMoney ,bt_open_qq,mBtnLeft;
	private TextView tv_shop_description,tv_shop_name,tv_market_user_name,tv_market_user_money,mBtnRight;
	/**
	 * Built anew each time the FAQ popup has items to show, and null until the first such popup.
	 */
	private PopupWindow pw = null;
	private RelativeLayout layout_market_user_info;
	private LinearLayout rl_shop_content;
	private String qqnumber;
	private ProgressBar progressBar;
	private ListView lv_shop_goods;
	private MarketBean marketGoods;
	/**
	 * Overwritten from the global user info at each check instead of being tracked across calls.
	 */
	private boolean isLogin;
	private List<GoodsBean> dates;
	/**
	 * Overlay shown behind the FAQ popup, also handed to the login helper when the login window
	 * opens.
	 */
	private View gamble_popup_window_mask;
	public View mTitleBar;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_market);
	    // The views must be found before getMarketGoods runs, because its onPreExecute touches
	    // rl_shop_content and progressBar straight away.
	    initTitleBar();
	    initView();
	    getMarketGoods();
		FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, "market");
		FyzbStatService.instance().onPageView("MarketExchange");
		// Records in the shared goods manager that the market has been entered.
		MarketGoodsDateManger.getInstance().setFirstEnter(false);
	}
	
	private void initTitleBar() {
		mTitleBar = findViewById(R.id.fyzb_title_bar);
		mBtnLeft = (Button) findViewById(R.id.fyzb_title_btn_left);
		mBtnRight = (TextView) findViewById(R.id.fyzb_title_btn_right);
		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);
		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only taps that isFastClick does not report as rapid repeats take effect.
				if (!BasicToolUtil.isFastClick()) {
					// Login state is read at tap time, so a login finished after onCreate is
					// honoured.
					isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
					if (isLogin) {
						startActivity(new Intent(FyzbMarketActivity.this, FyzbMarketPayHosityActivity.class));
					} else {
						// Stores "market" in a static field of the login activity before the login
						// window is shown.
						FyzbLoginActivity.from = "market";
						FyzbLoginUtil.instance().showLoginWindow(gamble_popup_window_mask, FyzbMarketActivity.this, rl_shop_content);
					}

				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		// Every result is forwarded to the login helper so an auth flow started from the login
		// window can finish; request and result codes are not filtered here.
		FyzbLoginUtil.instance().onAuthActivityResult(arg0, arg1, arg2);
	}
	
	private void initView() {
		bt_open_qq = (Button) findViewById(R.id.bt_open_qq);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		tv_shop_description = (TextView) findViewById(R.id.tv_shop_description);
		bt_getMoney = (Button) findViewById(R.id.bt_getMoney);
		rl_shop_content = (LinearLayout) findViewById(R.id.rl_shop_content);
		progressBar = (ProgressBar) findViewById(R.id.loading_view);
		lv_shop_goods = (ListView) findViewById(R.id.lv_shop_goods);
		gamble_popup_window_mask = findViewById(R.id.gamble_popup_window_mask);
		layout_market_user_info = (RelativeLayout) findViewById(R.id.layout_market_user_info);
		tv_market_user_name = (TextView) findViewById(R.id.tv_market_user_name);
		tv_market_user_money = (TextView) findViewById(R.id.tv_market_user_money);
		// Fills the user box before listeners are attached; onResume calls it again on each
		// return.
		UpdateUserMoneyInfo();
		bt_getMoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!BasicToolUtil.isFastClick()) {
					GambleManager.getInstance().getGambleFAQ(new GambleFAQListener() {
						@Override
						public void onResult(final GambleFAQ gambleFAQ) {
							// createPopupWindow and the toast change views, so the listener's
							// result is posted to the UI thread first.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									 if(null!=gambleFAQ){
										 createPopupWindow(gambleFAQ); 
									 }else{
										 // A null FAQ gives a failure toast instead of a popup.
										 UIUtils.showToast(FyzbMarketActivity.this, "获取失败");
									 }
								}});
							}
					});
							
				}
			}
		});
		bt_open_qq.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				
				/*** 判断是否是双击 */
				if (!BasicToolUtil.isFastClick()) {
					AlertDialog.Builder builder;
					// The constructor that takes a theme is used only above API level 11; older
					// devices get the default builder.
					if (Build.VERSION.SDK_INT > 11) {
						builder = new AlertDialog.Builder(FyzbMarketActivity.this,R.style.Theme_Fyzb_AlertDialog);
					} else {
						builder = new AlertDialog.Builder(FyzbMarketActivity.this);
					}
					builder.setTitle(FyzbMarketActivity.this.getResources().getString(R.string.tip_market_dialog_title));
					// Until the goods request fills qqnumber, string concatenation renders it as
					// "null" in this message.
					builder.setMessage(FyzbMarketActivity.this.getResources().getString(R.string.tip_market_dialog_message)+qqnumber);
					builder.setPositiveButton(R.string.tip_market_dialog_startqq,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// The app is launched only if the package named here is
									// installed; otherwise an explanatory toast is shown.
									if(BasicToolUtil.checkInstelledAPK(FyzbMarketActivity.this, "com.tencent.mobileqq")){
										try {
											Intent localIntent = new Intent();
											// Opens the app through its launch intent, then copies
											// qqnumber to the clipboard so the user can paste it;
											// an exception in either step shows the fail toast.
											Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mobileqq");
											FyzbMarketActivity.this.startActivity(intent);
											 ClipboardManager clip = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
											 clip.setText(qqnumber);
										} catch (Exception e) {
											e.printStackTrace();
											UIUtils.showToast(FyzbMarketActivity.this, R.string.tip_market_dialog_fail);
										}
									}else{
										 UIUtils.showToast(FyzbMarketActivity.this, R.string.tip_market_dialog_uninstallqq);
									}
								}
							}).setNegativeButton(R.string.tip_market_dialog_cancel,new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
								}
							}).setCancelable(true).show();
				}
			}
		});
	}
	
	private void UpdateUserMoneyInfo(){
		// The user box is hidden when nobody is logged in, or when reading or formatting the
		// ticket count throws.
		isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
		if (isLogin) {
			try {
				// The ticket count is formatted into the tip_market_userinfo resource pattern.
				String UserMoneyInfo= String.format(getResources().getString(R.string.tip_market_userinfo),GlobalConfig.instance().getUserInteractInfo().getTickets());
				layout_market_user_info.setVisibility(View.VISIBLE);
				tv_market_user_name.setText(GlobalConfig.instance().getUserInfo().getUserName());
				tv_market_user_money.setText(UserMoneyInfo);
			} catch (Exception e) {
				layout_market_user_info.setVisibility(View.GONE);
			}
		} else {
			layout_market_user_info.setVisibility(View.GONE);
		}
	}
	
	private void getMarketGoods(){
		// doInBackground only stores the raw response string in a field; parsing and all view
		// updates happen in onPostExecute on the UI thread.
		new AsyncTask<Object, Object, Object>() {
			private String jsonString;
			@Override
			protected Object doInBackground(Object... params) {
		    	jsonString = HttpUtil.getRequestStrive("http://control.gm.market.example/gamble/shop/getGoodslistphone", null);
		    	return null;
			}
			@Override
			protected void onPreExecute() {
				// INVISIBLE keeps the content's layout space while the spinner shows.
				rl_shop_content.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPostExecute(Object result) {
				progressBar.setVisibility(View.GONE);
				rl_shop_content.setVisibility(View.VISIBLE);
				// Only a non-empty string that is a valid JSON array is parsed; otherwise the
				// content is shown unfilled, with no message.
				if(StringUtils.isNotEmpty(jsonString) && JSONUtil.isValidJSONArray(jsonString)){
					marketGoods = MarketGoodsDateManger.getMarketGoods(jsonString);
					if(marketGoods != null){
						tv_shop_name.setText(marketGoods.getUname());
						tv_shop_description.setText(marketGoods.getDescription());
						qqnumber = marketGoods.getQq();
						// Copies the number into a static Constants field where other code can
						// read it.
						Constants.SERVICE.GET_MARKET_QQ = qqnumber;
						dates = marketGoods.getGoods();
						lv_shop_goods.setDivider(null);
						lv_shop_goods.setAdapter(new ShopGoodsAdapter(dates));
					}
				}
			}
		}.execute();
	}
	
	/**
	 * Binds each GoodsBean to a row with a title, a price and a buy button, reading from the list
	 * reference passed in.
	 */
	class ShopGoodsAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<GoodsBean> shopDates ;
		/**
		 * One field shared by every getView call; it holds the item bound last.
		 */
		private GoodsBean goodslist;

		public ShopGoodsAdapter(List<GoodsBean> goods) {
			shopDates = goods;
			 mInflater = LayoutInflater.from(FyzbMarketActivity.this);
		}
		@Override
		public int getCount() {
			return shopDates.size();
		}
		@Override
		public Object getItem(int position) {
			return position < 0 || position > shopDates.size() ? null : shopDates.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.layout_market_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(shopDates != null && shopDates.size() > 0) {
				goodslist = shopDates.get(position);
				holder.tv_goods_title.setText(goodslist.getGoodname());
				holder.tv_goods_price.setText(goodslist.getPrice());
				// The click handler reads the index back from the button tag, so a recycled row
				// acts on the item it currently shows.
				holder.bt_goto_pay.setTag(position);
				holder.bt_goto_pay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							int index = (Integer)v.getTag();
							// Dispatch by payType: "phone" and "alipay" open FyzbMarketPayActivity
							// with id, price and type; "goldmine" opens FyzbMarketPayGoldActivity
							// and also passes getRealPrice; any other or empty type shows
							// market_fail_tip. For example, a "goldmine" item at index 2 sends
							// item 2's id, price and real price.
							String payType = shopDates.get(index).getPayType();
							if(StringUtils.isNotEmpty(payType) && payType.equals("phone")){
								Intent intent = new Intent(FyzbMarketActivity.this, FyzbMarketPayActivity.class);
								intent.putExtra("goods_id", shopDates.get(index).getId());
								intent.putExtra("goods_price", shopDates.get(index).getPrice());
								intent.putExtra("goods_type", payType);
								startActivity(intent);
							}else if(StringUtils.isNotEmpty(payType) && payType.equals("alipay")){
								Intent intent = new Intent(FyzbMarketActivity.this, FyzbMarketPayActivity.class);
								intent.putExtra("goods_id", shopDates.get(index).getId());
								intent.putExtra("goods_price", shopDates.get(index).getPrice());
								intent.putExtra("goods_type", payType);
								startActivity(intent);
							}else if(StringUtils.isNotEmpty(payType) && payType.equals("goldmine")){
								Intent intent = new Intent(FyzbMarketActivity.this, FyzbMarketPayGoldActivity.class);
								intent.putExtra("goods_id", shopDates.get(index).getId());
								intent.putExtra("goods_price", shopDates.get(index).getPrice());
								intent.putExtra("goods_realprice", shopDates.get(index).getRealPrice());
								intent.putExtra("goods_type", payType);
								startActivity(intent);
							}else{
								UIUtils.showToast(FyzbMarketActivity.this, FyzbMarketActivity.this.getResources().getString(R.string.market_fail_tip));
							}
						} catch (Exception e) {
							// Any failure while dispatching is only printed; no message reaches
							// the user.
							e.printStackTrace();
						}
					}
				});
			}
			return convertView;
		}
	}
	
	/**
	 * Caches the three row views of a shop item; note the price view's id is tv_goods_prices.
	 */
	class ViewHolder {
		private TextView tv_goods_title = null;
		private TextView tv_goods_price = null;
		private Button bt_goto_pay = null;

		public ViewHolder(View contentView) {
			tv_goods_title = (TextView) contentView.findViewById(R.id.tv_goods_title);
			tv_goods_price = (TextView) contentView.findViewById(R.id.tv_goods_prices);
			bt_goto_pay = (Button) contentView.findViewById(R.id.bt_goto_pay);
		}
	}

	@Override  
	public void onBackPressed() { 
			super.onBackPressed();
			// Slide-out animation applied after finishing; the title bar's back button reaches
			// this too.
			this.overridePendingTransition(R.anim.slide_right_in,
	                    R.anim.slide_right_out); 
	}
	
	@Override
	protected void onDestroy() {
		// Ends the STANDING_PAGE "market" timing started in onCreate.
		FyzbStatProxy.instance().onEventEnd(this, StatEnum.STANDING_PAGE, "market");
		super.onDestroy();
	}
	
	@Override
	public void onPause() {
		FyzbStatProxy.instance().onPause(this);
		super.onPause();
	}
	
	@Override
	public void onResume() {
		FyzbStatProxy.instance().onResume(this);
		// Refreshes name and balance after returning, for example from login or a payment screen.
		UpdateUserMoneyInfo();
		super.onResume();
	}

	private void createPopupWindow(GambleFAQ gambleFAQ) {
		// The mask is shown first and hidden again if there is nothing to list.
		gamble_popup_window_mask.setVisibility(View.VISIBLE);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupConainer = inflater.inflate(R.layout.gamble_bet_popupwindow, null, false);
		ListView lv_popopwindow = (ListView) popupConainer.findViewById(R.id.lv_popopwindow);
		TextView tv_popup_top_title = (TextView) popupConainer.findViewById(R.id.tv_popup_top_title);
		if(gambleFAQ != null) {
			tv_popup_top_title.setText(gambleFAQ.getTitle());
		}
		
		RelativeLayout rl_result_container = (RelativeLayout) popupConainer.findViewById(R.id.layout_coupon_container);
		// The only caller passes a non-null FAQ, which this call depends on.
		ArrayList<GambleFAQItem> faqItems = gambleFAQ.getFAQItems();
		if (faqItems == null || faqItems.size() == 0) {
			gamble_popup_window_mask.setVisibility(View.GONE);
			return;
		}
		lv_popopwindow.setDivider(null);	//去分割线
		if(faqItems != null) {
			try {
				if(faqItems.size()>0){
				lv_popopwindow.setAdapter(new PopopwindAdapter(this,faqItems));
				// Full-screen and focusable; the background drawable lets outside touches and the
				// back key dismiss it.
				pw = new PopupWindow(popupConainer, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, true);
				pw.setOutsideTouchable(true);
				pw.setBackgroundDrawable(new BitmapDrawable());
				pw.setAnimationStyle(R.style.GambleAnim);
				// Centred over the shop content container.
				pw.showAtLocation(rl_shop_content, Gravity.CENTER, 0, 0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (pw != null) {
			// Hides the mask however the popup is dismissed.
			pw.setOnDismissListener(new PopupWindow.OnDismissListener() {
	            @Override
	            public void onDismiss() {
	            	gamble_popup_window_mask.setVisibility(View.GONE);
	            }
	        });
		}
		// Tapping the popup's container closes it and hides the mask.
		rl_result_container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pw.dismiss();
				gamble_popup_window_mask.setVisibility(View.GONE);
			}
		});
	}
	
	/**
	 * Lists FAQ items, prefixing each question with "Q:" and each answer with "A:".
	 */
	class PopopwindAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context mContext;
		private ArrayList<GambleFAQItem> dates;

		public PopopwindAdapter(Context context, ArrayList<GambleFAQItem> faqItems) {
			dates = faqItems;
			mContext = context;
			mInflater = LayoutInflater.from(mContext);
		}
		@Override
		public int getCount() {
			return dates.size();
		}
		@Override
		public Object getItem(int position) {
			return position < 0 || position > dates.size() ? null : dates.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycles rows the same way as the shop adapter, but with its own nested ViewHolder
			// type.
			ViewHolder holder = null;
			if(convertView == null) {
				convertView = mInflater.inflate(R.layout.gamble_bet_popupwindow_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			if(dates != null && dates.size() > 0) {
				GambleFAQItem gambleFAQItem = dates.get(position);
				holder.tv_popup_title.setText("Q:"+gambleFAQItem.getQuestion());
				holder.tv_popup_detail.setText("A:"+gambleFAQItem.getAnswer());
			}
			return convertView;
		}
		
		/**
		 * Shadows the outer ViewHolder inside this adapter, so tags on these rows hold this nested
		 * type.
		 */
		class ViewHolder {
			TextView tv_popup_title = null;
			TextView tv_popup_detail = null;
			public ViewHolder(View contentView) {
				tv_popup_title = (TextView) contentView.findViewById(R.id.tv_popup_title);
				tv_popup_detail = (TextView) contentView.findViewById(R.id.tv_popup_detail);
			}
		}
	}
}
