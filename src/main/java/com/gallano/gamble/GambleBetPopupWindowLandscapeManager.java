/*
 * Builds and shows a centred landscape popup for placing one bet on a match option, either an
 * ordinary balance bet or a championship bet drawn from a tournament allowance. showBetWindow
 * inflates three pages (top-up prompt, amount entry, result), stores the match, handicap, option
 * and balances in shared fields, and opens the popup. switchWindowMode then moves the pager
 * between those pages. BetManagerClickListener and the seek bar listener change mBetCount, keeping
 * it between 0 and leftMoney. Confirming sends the bet through GambleManager, and the result
 * callback, run on the UI thread, picks the result page and its message.
 */
package com.gallano.gamble;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.gallano.activity.AlipayActivity;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.gamble.alipay.UserGambleManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.ui.FyzbMarqueeTextView;
import com.gallano.ui.NoScrollViewPager;
import com.gallano.util.GlobalConfig;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 
 * 横屏下注窗口管理器。
 */
@SuppressLint("NewApi")
public class GambleBetPopupWindowLandscapeManager {

	/**
	 * The single shared manager, so every field below is overwritten each time a window is shown.
	 */
	private static GambleBetPopupWindowLandscapeManager instance = null;
	private GambleBetPopupWindowLandscapeManager(){};
	/**
	 * The first call creates the manager and stores it; every later call returns that stored
	 * object.
	 */
	public static GambleBetPopupWindowLandscapeManager instance(){
		GambleBetPopupWindowLandscapeManager gambleBetPopuWindowManager =null;
		if(instance==null){
			gambleBetPopuWindowManager =new GambleBetPopupWindowLandscapeManager();
			instance=gambleBetPopuWindowManager;
		}else{
			gambleBetPopuWindowManager =instance;
		}
		return gambleBetPopuWindowManager;
	}
	/**
	 * Reassigned from the caller's context on each showBetWindow call before any page is inflated.
	 */
	private static LayoutInflater inflater = null;
	private Context mContext;
	private GambleHandicap mCurrentHandicap;
	private GambleMatch mCurrentMatch;
	private GambleMatchOption mCurrentMatchOption;
	private PopupWindow gamblePopupWindow=null;
	private NoScrollViewPager pager;
	private List<View> betViews = null;
	/**
	 * 视图
	 * */
	private View bet_need_more_ore;
	private View bet_input_money;
	private View bet_result;
	private Resources r;
	/**
	 * Upper bound for a bet and the value that seek bar percentages scale. For normal bets it is
	 * the balance capped at BET_NORMAL_MAX_NUM; for tournaments it is the championship's remaining
	 * allowance.
	 */
	private int leftMoney=0;
	/**
	 * Balance shown in the amount page. Unlike leftMoney it is never capped, so a balance of 8000
	 * shows 8000 while bets stop at 5000.
	 */
	private int userMoney=0;
	/**
	 * 一些控件
	 * */
	private TextView gamble_need_more_ore_go_to_bet;
	private TextView gamble_need_more_ore_go_to_recharge;
	private TextView gamble_free_times;
	private TextView freeMoney;
	private ProgressBar gamble_free_loading_view;
	private RelativeLayout gamble_bet_need_more_ore_footer;
	private ProgressBar viewLoading;
	private TextView gamble_free_recharge;
	private TextView gamble_bet_input_money_footer_btn;
	private ImageView gamble_result_championship_tag_landscape;
	private FyzbMarqueeTextView gamble_bet_input_money_header_my_bet;
	private TextView gamble_bet_result_footer_btn;
	private ImageView gamble_input_championship_tag_landscape;
	private RelativeLayout gamble_bet_input_money_footer;
	private ImageView chip_iv;
	private ImageView gold_iv;
	
	private TextView user_gold_num;
	private ImageView bet_decrease;
	private ImageView bet_increase;
	private TextView gamble_bet_details;
	private SeekBar bet_num_seek;
	private TextView gamble_all_in_btn;
	private RelativeLayout need_more_ore_footer_ask_recharge;
	private RelativeLayout need_more_ore_footer_free_ore;
	private ImageView gamble_bet_result_footer_iv_succeed;
	private ImageView gamble_bet_result_footer_iv_failed;
	private TextView gamble_bet_result_footer_tv;
	private FyzbMarqueeTextView gamble_bet_result_header_my_bet;
	
	/**
	 * Amount currently chosen. It is changed by the seek bar, the plus and minus buttons and
	 * all-in, and the confirm button sends it.
	 */
	private int mBetCount;
	private BetManagerClickListener listener;

	/**
	 * Mode codes accepted by switchWindowMode. FREE_ORE and ASK_RECHARGE use page 0,
	 * GOLD_NUM_SCROLL uses page 1, and the two result codes use page 2.
	 */
	public static final int FREE_ORE = 10001; // 免费滚珠
	public static final int ASK_RECHARGE = 10002; //申请充值
	public static final int BET_SUCCEED = 10003; //下注成功
	public static final int BET_FAILED = 10004; // 下注失败
	public static final int GOLD_NUM_INPUT = 10005; //金额输入
	public static final int GOLD_NUM_SCROLL = 10006; //滚动条输入
	/**
	 * Values compared with the caller's from argument and stored in currentBetType to choose the
	 * tournament or normal path.
	 */
	public static final String BET_NORMAL="normal"; //普通赔率下注
	public static final String BET_TOURNAMENT="tournament"; //锦标赛赔率下注
	/**
	 * The showBetWindow parameter of the same name hides this field inside that method. The
	 * page-view statistics read GambleBetPopupWindowManager.from instead.
	 */
	public static String from="";
	public static final String THEME_PLAYER = "theme_player";
	public static final String THEME_DISCOVER = "theme_discover";
	/**
	 * Set from the theme argument on each show, and read only when choosing the login screen's
	 * from tag.
	 */
	public static String currentTheme = THEME_PLAYER;
	public static final String DISCOVER = "discover";
	public static final String PLAY = "play";
	private String mChampionshipId;
	private int mBetType;
	private String currentBetType=BET_NORMAL;
	
	/**
	 * Match id mapped to the System.currentTimeMillis() of the last successful instant-type bet.
	 * Because it is static, the interval check still applies after the window is closed and
	 * reopened.
	 */
	private static HashMap<String, Long> betRecordMap = new HashMap<String, Long>();

	/**
	 * Cap on a normal bet, and the amount that makes the "cannot exceed 5000" toast appear.
	 */
	private static final int BET_NORMAL_MAX_NUM = 5000; 
	
	/**
	 * 下注窗口三个页面的适配器
	 * */
	PagerAdapter adapter = new PagerAdapter() {
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so the key object and the view are
			// compared by identity.
			return arg0 == arg1;
		}
		@Override
		public int getCount() {
			// betViews is null until showBetWindow builds it, so the adapter must only be attached
			// after the list is filled, as done below.
			return betViews.size();
		}
		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			// Pages are removed from the container but kept in betViews, so the same view objects
			// are added back when the pager returns to them.
			container.removeView(betViews.get(position));
		}
		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page view that was inflated in showBetWindow rather than creating a new
			// one, so field references to its widgets stay valid.
			container.addView(betViews.get(position));
			return betViews.get(position);
		}
	};
	/**
	 * Whether the confirm button may send a bet. It is recomputed on every show and only becomes
	 * false for instant matches still inside the bet interval.
	 */
	private boolean canBet=true;
	/**
	 * True for matches whose gamble type is "instant". Tournament bets force it to false, so they
	 * never enter or check betRecordMap.
	 */
	private boolean isInstant = false;
	/**
	 * 全屏滚动窗口模式窗口内容初始化
	 * @param context
	 * @param theme
	 * @param parent
	 * @param mask
	 * @param m
	 * @param championShipId
	 * @param h
	 * @param o
	 * @param betType
	 * @param defauleNum
	 * @param from
	 * @param championshipInfo
	 */
	public void showBetWindow(Context context,String theme,View parent,final View mask,GambleMatch m,String championShipId,GambleHandicap h,GambleMatchOption o,int betType,float defauleNum,String from,GambleMyChampisonshipInfo championshipInfo){
		// Every shown view and callback below reads these fields, so they are all assigned before
		// any layout is inflated.
		inflater = LayoutInflater.from(context);
		mContext=context;
		mCurrentMatch=m;
		mCurrentHandicap=h;
		mCurrentMatchOption=o;
		mChampionshipId=championShipId;
		mBetType=betType;
		currentTheme = theme;
		// mCurrentMatch must not be null, since its gamble type is read here before any null
		// check.
		isInstant = "instant".equals(mCurrentMatch.getGambleType());
		r = GlobalConfig.instance().getResources();
		// Here `from` is the parameter, not the static field. Tournament mode needs a non-null
		// championshipInfo, because its getLeft() sets both balances.
		if(StringUtils.isEquals(from, BET_TOURNAMENT)){//如果是锦标赛
			/**
			 * 初始化用户信息
			 * */
			isInstant=false;
			leftMoney=championshipInfo.getLeft();
			userMoney=leftMoney;
			currentBetType=BET_TOURNAMENT;
			/**
			 * 初始化三个视图
			 */
			bet_input_money = inflater.inflate(R.layout.gamble_bet_input_money_landscape, null, false);
			bet_result = inflater.inflate(R.layout.gamble_bet_result_landscape, null, false);
			bet_need_more_ore = inflater.inflate(R.layout.gamble_bet_need_more_ore_landscape, null, false);
			
		}else{
			// Example: a balance of 8000 gives leftMoney 5000 and userMoney 8000; a balance of
			// 3000 gives 3000 for both.
			leftMoney = (GlobalConfig.instance().getUserInteractInfo().getMoney() > BET_NORMAL_MAX_NUM) ? BET_NORMAL_MAX_NUM
					: GlobalConfig.instance().getUserInteractInfo().getMoney();
			userMoney = GlobalConfig.instance().getUserInteractInfo().getMoney();
			currentBetType=BET_NORMAL;
			bet_input_money = inflater.inflate(R.layout.gamble_bet_input_money_landscape, null, false);
			bet_result = inflater.inflate(R.layout.gamble_bet_result_landscape, null, false);
			bet_need_more_ore = inflater.inflate(R.layout.gamble_bet_need_more_ore_landscape, null, false);
		}
		
		/**
		 * 设置主视图
		 */
		View view = inflater.inflate(R.layout.player_gamble_bet_popupwindow_public, null);
				
		// The last argument makes the popup focusable. A background drawable is set as well, so
		// touches outside the popup can dismiss it on older platform versions.
		gamblePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		gamblePopupWindow.setOutsideTouchable(true);
		gamblePopupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		// 初始化所有的用户点击事件.统一放一个点击事件管理类.
		listener = new BetManagerClickListener();
		// Each of these four buttons shares one listener, which tells them apart by view id.
		gamble_need_more_ore_go_to_bet = (TextView) bet_need_more_ore.findViewById(R.id.gamble_need_more_ore_go_to_bet); 
		gamble_need_more_ore_go_to_recharge = (TextView) bet_need_more_ore.findViewById(R.id.gamble_need_more_ore_go_to_recharge); 
		gamble_bet_input_money_footer_btn = (TextView) bet_input_money.findViewById(R.id.gamble_bet_input_money_footer_btn); 
		gamble_bet_result_footer_btn = (TextView) bet_result.findViewById(R.id.gamble_bet_result_footer_btn); 
		gamble_need_more_ore_go_to_bet.setOnClickListener(listener);
		gamble_need_more_ore_go_to_recharge.setOnClickListener(listener);
		gamble_bet_input_money_footer_btn.setOnClickListener(listener);
		gamble_bet_result_footer_btn.setOnClickListener(listener);
		// 滚珠不够提示窗口初始化控件
		gamble_free_times = (TextView) bet_need_more_ore.findViewById(R.id.gamble_free_times);
		gamble_bet_need_more_ore_footer = (RelativeLayout) bet_need_more_ore.findViewById(R.id.gamble_bet_need_more_ore_footer);
		gamble_free_loading_view= (ProgressBar) bet_need_more_ore.findViewById(R.id.loading_view);
		freeMoney = (TextView) bet_need_more_ore.findViewById(R.id.free_money);
		gamble_free_recharge = (TextView) bet_need_more_ore.findViewById(R.id.gamble_free_recharge) ;
		need_more_ore_footer_free_ore=(RelativeLayout) bet_need_more_ore.findViewById(R.id.need_more_ore_footer_free_ore);
		need_more_ore_footer_ask_recharge=(RelativeLayout) bet_need_more_ore.findViewById(R.id.need_more_ore_footer_ask_recharge);
		// Underlines the top-up text so it reads as a link. Tapping it opens the recharge screen
		// without closing the popup.
		gamble_free_recharge.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);  
		//在滚珠不够时提示,点击这个文字就跳转到充值页面
		gamble_free_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(mContext,AlipayActivity.class);
				mContext.startActivity(intent);
			}
		});
		
		// 初始化下注窗口控件
		gamble_bet_input_money_header_my_bet = (FyzbMarqueeTextView) bet_input_money.findViewById(R.id.gamble_bet_input_money_header_my_bet);
		user_gold_num = (TextView) bet_input_money.findViewById(R.id.user_gold_num);
		gamble_bet_details= (TextView) bet_input_money.findViewById(R.id.gamble_bet_details);
		bet_decrease= (ImageView) bet_input_money.findViewById(R.id.bet_decrease);
		bet_increase= (ImageView) bet_input_money.findViewById(R.id.bet_increase);
		bet_decrease.setOnClickListener(listener);
		bet_increase.setOnClickListener(listener);
		gamble_all_in_btn= (TextView) bet_input_money.findViewById(R.id.gamble_all_in_btn);
		chip_iv=(ImageView) bet_input_money.findViewById(R.id.chip_iv);
		gold_iv=(ImageView) bet_input_money.findViewById(R.id.gold_iv);
		gamble_input_championship_tag_landscape=(ImageView) bet_input_money.findViewById(R.id.gamble_input_championship_tag_landscape);
		// 普通下注隐藏锦标赛标签和全押按钮
		if (StringUtils.isEquals(currentBetType, BET_NORMAL)) {
			gamble_input_championship_tag_landscape.setVisibility(View.GONE);
			gamble_all_in_btn.setVisibility(View.INVISIBLE);
		} else {
			gamble_input_championship_tag_landscape.setVisibility(View.VISIBLE);
			gamble_all_in_btn.setVisibility(View.VISIBLE);
		}
		
		/**
		 * 滚珠赛逻辑设置  只有当比赛类型是滚珠赛并且距上次下注的时间大于下注间隔才能可以下注
		 * */
		if(isInstant){
			// For an instant match bet on before, it compares the milliseconds since the stored
			// time with GambleManager's interval. For example, a bet stored 30000 ms ago with an
			// interval of 60000 gives canBet false. A match with no record, or any other kind of
			// match, can always be bet on.
			if(betRecordMap.containsKey(mCurrentMatch.get_id())){	
				//比赛库里已经包含了这场比赛 判断距离上次下注的时间是否大于下注间隔
				if(System.currentTimeMillis() - betRecordMap.get(mCurrentMatch.get_id()) < GambleManager.getInstance().getIntervalTime()){
					canBet = false;
				}else{
					canBet = true;
				}
			}else{
				canBet = true;
			}
		}else{
			canBet = true;
		}
		
		// The confirm button's look and label follow canBet. The click handler checks canBet
		// again, so a greyed button still only shows a toast.
		if(canBet){
			gamble_bet_input_money_footer_btn.setText("确定");
			// View.setBackground exists from API 16; older versions need the deprecated
			// setBackgroundDrawable.
			if(Build.VERSION.SDK_INT<16){
				gamble_bet_input_money_footer_btn.setBackgroundDrawable(r.getDrawable(R.drawable.personal_login_selector));
			}else{
				gamble_bet_input_money_footer_btn.setBackground(r.getDrawable(R.drawable.personal_login_selector));
			}
		}else{
			if(Build.VERSION.SDK_INT<16){
				gamble_bet_input_money_footer_btn.setBackgroundDrawable(r.getDrawable(R.drawable.gamble_input_null));
			}else{
				gamble_bet_input_money_footer_btn.setBackground(r.getDrawable(R.drawable.gamble_input_null));
			}
			gamble_bet_input_money_footer_btn.setText("暂不能下注");
		}
		
		gamble_all_in_btn.setOnClickListener(listener);
		viewLoading= (ProgressBar) bet_input_money.findViewById(R.id.loading_view);
		gamble_bet_input_money_footer= (RelativeLayout) bet_input_money.findViewById(R.id.gamble_bet_input_money_footer);
		gamble_bet_input_money_footer.setVisibility(View.VISIBLE);
		viewLoading.setVisibility(View.GONE);
		bet_num_seek = (SeekBar)bet_input_money.findViewById(R.id.bet_num_seek);

		bet_num_seek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				//获取当前值的百分比,并且乘以用户金币数就是所对应的下注值
				mBetCount = Math.round(((seekBar.getProgress()) / 100f) * leftMoney);
				// The amount is computed only when the drag ends, as progress percent times
				// leftMoney. Example: progress 37 with leftMoney 5000 gives round(1850.0) = 1850.
				// A normal bet lands exactly on 5000 only when leftMoney is 5000 and progress is
				// 100, which shows the cap toast.
				if (StringUtils.isEquals(currentBetType, BET_NORMAL) && mBetCount==BET_NORMAL_MAX_NUM) {
						UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "普通下注金额不能超出5000,大额下注请参与锦标赛。");
				} 
				changeBetDetails(mBetCount);
				changeSureBtnState();
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			}
		});
		
		
		/**
		 * 下注成功或失败窗口初始化控件
		 * */
		gamble_bet_result_header_my_bet = (FyzbMarqueeTextView)bet_result.findViewById(R.id.gamble_bet_result_header_my_bet);
		gamble_bet_result_footer_iv_succeed = (ImageView)bet_result.findViewById(R.id.gamble_bet_result_footer_iv_succeed);
		gamble_bet_result_footer_iv_failed = (ImageView)bet_result.findViewById(R.id.gamble_bet_result_footer_iv_failed);
		gamble_bet_result_footer_tv = (TextView)bet_result.findViewById(R.id.gamble_bet_result_footer_tv);
		gamble_result_championship_tag_landscape=(ImageView) bet_result.findViewById(R.id.gamble_result_championship_tag_landscape);
		// The result page shows the championship tag only in tournament mode, matching the amount
		// page above.
		if (StringUtils.isEquals(currentBetType, BET_NORMAL)) {
			gamble_result_championship_tag_landscape.setVisibility(View.GONE);
		}else {
			gamble_result_championship_tag_landscape.setVisibility(View.VISIBLE);
		}
		
		// 加入控件列表.初始化显示内容.
		pager = (NoScrollViewPager) view.findViewById(R.id.gamble_bet_window_viewpager);
		// The list order fixes the page indexes used by switchWindowMode: 0 is the top-up prompt,
		// 1 is the amount entry and 2 is the result.
		betViews = new ArrayList<View>();
		betViews.add(bet_need_more_ore);
		betViews.add(bet_input_money);
		betViews.add(bet_result);
		pager.setAdapter(adapter);
		
		// 主面板的一些属性.
		gamblePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clears the caller's mask and drops the window reference, so it is null until the
				// next showBetWindow.
				mask.setVisibility(View.GONE);
				gamblePopupWindow = null;
			}
		});
		gamblePopupWindow.setAnimationStyle(R.style.GambleAnim);
		gamblePopupWindow.setFocusable(true);
		gamblePopupWindow.update();
		// The mask passed in is shown together with the popup and hidden only by the dismiss
		// listener above.
		gamblePopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);
		mask.setVisibility(View.VISIBLE);
		
		// Tournament mode goes straight to the amount page with chip icons. Normal mode shows gold
		// icons and, with less than 50, first asks the server for free money. A from value
		// matching neither constant leaves the pager on its initial page.
		if (StringUtils.isEquals(from,BET_TOURNAMENT)) {
			switchWindowMode(GOLD_NUM_SCROLL, "", 0);
			gold_iv.setVisibility(View.INVISIBLE);//设置隐藏
			chip_iv.setVisibility(View.VISIBLE);
		}else if (StringUtils.isEquals(from,BET_NORMAL)) {
			gold_iv.setVisibility(View.VISIBLE);
			chip_iv.setVisibility(View.INVISIBLE);//设置隐藏
			// The loading spinner replaces the top-up footer until the free-money reply picks a
			// page. The popup is already visible while waiting.
			if (leftMoney < 50) {
				gamble_free_loading_view.setVisibility(View.VISIBLE); 
				gamble_bet_need_more_ore_footer.setVisibility(View.INVISIBLE);
				/**
				 * 当余额不足50的时候需要进行判定用户是否有免费滚珠可领取，如果有则领取，如果没有就提示余额不足请充值
				 * */
				GambleManager.getInstance().getFreeMoney(new GambleGetFreeMoneyResultListener() {
					@Override
					public void onResult(final GambleGetFreeMoneyResult result) {
						((Activity)mContext).runOnUiThread(new Runnable() {
							@Override
							public void run() {
								/**
								 * 根据返回结果显示不同页面
								 * */
								switch (result.getRet()) {
								// Result codes from the free-money request, handled on the UI
								// thread, which needs mContext to be an Activity for the cast.
								// Code 0 shows the gift page with the grant count and amount,
								// stores the new balance and broadcasts the change. leftMoney is
								// not refreshed here; "go to bet" recomputes it.
								case 0:
									switchWindowMode(FREE_ORE, "系统第" + result.getNumber() + "次(每天" + result.getMaxNumber() + "次)赠送您", result.getCount());
									// 更新个用户交互信息持久化信息.
									GlobalConfig.instance().getUserInteractInfo().setMoney(result.getMoney());
									Intent intent = new Intent();
									intent.setAction("android.intent.action.user_noney_changed");
									intent.putExtra("reason", "user_money_changed");
									GlobalConfig.instance().getApplicationContext().sendBroadcast(intent);
									break;
								// This code shows the recharge prompt, and no balance is stored.
								case -1234:
									switchWindowMode(ASK_RECHARGE, "", 0);
									break;
								// This code opens the amount page and still stores the returned
								// balance and broadcasts it. leftMoney keeps the value computed
								// before the request.
								case -2:
									switchWindowMode(GOLD_NUM_SCROLL, "", 0);
									// 更新个用户交互信息持久化信息.
									GlobalConfig.instance().getUserInteractInfo().setMoney(result.getMoney());
									Intent intent2 = new Intent();
									intent2.setAction("android.intent.action.user_noney_changed");
									intent2.putExtra("reason", "user_money_changed");
									GlobalConfig.instance().getApplicationContext().sendBroadcast(intent2);
									break;
								// With any balance left the user can still bet. Only an empty
								// balance leads to the recharge prompt.
								case -3:
									if (leftMoney == 0) {
										switchWindowMode(ASK_RECHARGE, "", 0);
									}else {
										switchWindowMode(GOLD_NUM_SCROLL, "", 0);
									}
									break;
								default:
									break;
								}
								
							}
						});
						

					}
				});
				
			} else {
				switchWindowMode(GOLD_NUM_SCROLL, "", 0);
			}
		}
		
		/**
		 * 两种下注模式的默认下注额计算方式不同
		 * */
		if (StringUtils.isEquals(from,BET_TOURNAMENT)) {
			// Tournament default is the allowance times the caller's fraction, truncated. Example:
			// left 2000 and defauleNum 0.3 give 600.
			mBetCount = (int)(championshipInfo.getLeft()*defauleNum);
		}else if (StringUtils.isEquals(from,BET_NORMAL)) {
			// Normal default is half the capped balance, truncated. Example: leftMoney 5001 cannot
			// happen because of the cap, while 3001 gives 1500.
			mBetCount = (int)(leftMoney*0.5);//默认大小为最大数的一半
		}
		
		changeBetDetails(mBetCount);
		// Places the thumb at the default's percentage of leftMoney. Example: 600 of 2000 gives
		// 30, and 2500 of 5000 gives 50.
		bet_num_seek.setProgress(Math.round(((mBetCount + 0f)/leftMoney  * 100)));
		
		//打开窗口统计
		if(GambleBetPopupWindowManager.from.equals(DISCOVER)){
			FyzbStatService.instance().onPageView("discoverBetOpen");
		}else if(GambleBetPopupWindowManager.from.equals(PLAY)){
			FyzbStatService.instance().onPageView("playLandScapeBetOpen");
		}
	}

	/**
	 * A zero amount always greys the confirm button. A non-zero amount uses the normal selector
	 * only while canBet holds, so the button always reflects both conditions.
	 */
	private void changeSureBtnState() {
		if(mBetCount==0){
			if(Build.VERSION.SDK_INT<16){
				gamble_bet_input_money_footer_btn.setBackgroundDrawable(r.getDrawable(R.drawable.gamble_input_null));
			}else{
				gamble_bet_input_money_footer_btn.setBackground(r.getDrawable(R.drawable.gamble_input_null));
			}
		}else{
			if(canBet){
				if(Build.VERSION.SDK_INT<16){
					gamble_bet_input_money_footer_btn.setBackgroundDrawable(r.getDrawable(R.drawable.personal_login_selector));
				}else{
					gamble_bet_input_money_footer_btn.setBackground(r.getDrawable(R.drawable.personal_login_selector));
				}
			}else{
				if(Build.VERSION.SDK_INT<16){
					gamble_bet_input_money_footer_btn.setBackgroundDrawable(r.getDrawable(R.drawable.gamble_input_null));
				}else{
					gamble_bet_input_money_footer_btn.setBackground(r.getDrawable(R.drawable.gamble_input_null));
				}
			}
		}
	}

	/**
	 * The rate is stored as thousandths. Example: rate 1850 shows odds 1.85, and a bet of 1000
	 * shows a payout of round(1.0 * 1850) = 1850.
	 */
	private void changeBetDetails(int myBet) {
		gamble_bet_details.setText("下注"+myBet+",赔率"+mCurrentMatchOption.getRate()/1000.0+",猜对则获得"+Math.round((myBet/1000.0) * mCurrentMatchOption.getRate()));
	}

	/**
	 * 切换窗口显示模式
	 * */
	public void switchWindowMode(int MODE,String msg,int money){
		// Only the pager page and the widgets of that page change. Mode codes not listed here do
		// nothing.
		switch (MODE) {
		// Refreshes the option name and the uncapped balance. It does not reset mBetCount or the
		// seek bar, so callers set the amount themselves.
		case GOLD_NUM_SCROLL:
			pager.setCurrentItem(1,false);
			gamble_bet_input_money_header_my_bet.setText(mCurrentMatchOption.getName());
			
			user_gold_num.setText(""+userMoney);
			bet_num_seek.setVisibility(View.VISIBLE);
			
			break;
		// Success and failure share page 2 and differ only in which icon is visible and in the
		// message text.
		case BET_SUCCEED:
			pager.setCurrentItem(2,false);
			// 选中的投注.
			gamble_bet_input_money_header_my_bet.setText(mCurrentMatchOption.getName());
			gamble_bet_result_footer_iv_succeed.setVisibility(View.VISIBLE);
			gamble_bet_result_footer_iv_failed.setVisibility(View.INVISIBLE);
			// 下注提示
			gamble_bet_result_footer_tv.setText(msg);
			gamble_bet_result_header_my_bet.setText(mCurrentMatchOption.getName());
			break;
		case BET_FAILED:
			pager.setCurrentItem(2,false);
			// 选中的投注.
			gamble_bet_input_money_header_my_bet.setText(mCurrentMatchOption.getName());
			gamble_bet_result_footer_iv_succeed.setVisibility(View.INVISIBLE);
			gamble_bet_result_footer_iv_failed.setVisibility(View.VISIBLE);
			// 下注提示
			gamble_bet_result_footer_tv.setText(msg);
			gamble_bet_result_header_my_bet.setText(mCurrentMatchOption.getName());
			break;
		// msg is the grant description and money is the amount granted. The spinner is hidden and
		// the footer with its buttons is shown again.
		case FREE_ORE:
			pager.setCurrentItem(0,false);
			need_more_ore_footer_free_ore.setVisibility(View.VISIBLE);
			need_more_ore_footer_ask_recharge.setVisibility(View.INVISIBLE);
			gamble_free_times.setText(msg);
			freeMoney.setText(""+money);
			gamble_free_loading_view.setVisibility(View.INVISIBLE);
			gamble_bet_need_more_ore_footer.setVisibility(View.VISIBLE);
			break;
		// Shows the recharge footer in place of the free-money one. msg and money are not used.
		case ASK_RECHARGE:
			pager.setCurrentItem(0,false);
			need_more_ore_footer_free_ore.setVisibility(View.INVISIBLE);
			need_more_ore_footer_ask_recharge.setVisibility(View.VISIBLE);
			gamble_free_loading_view.setVisibility(View.INVISIBLE);
			gamble_bet_need_more_ore_footer.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	/**
	 * 处理窗口内所有的用户操作
	 * */
	class BetManagerClickListener implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Every button wired with this listener ends in one of these cases, matched by the
			// view ids assigned in showBetWindow.
			switch (v.getId()) {
			case R.id.gamble_need_more_ore_go_to_bet://去猜点
				//按用户金币重新计算可下注额度,上限为5000
				leftMoney=GlobalConfig.instance().getUserInteractInfo().getMoney()<=BET_NORMAL_MAX_NUM?GlobalConfig.instance().getUserInteractInfo().getMoney():BET_NORMAL_MAX_NUM;
				userMoney=GlobalConfig.instance().getUserInteractInfo().getMoney();
				mBetCount=(leftMoney/2);//mBetCount等于最大值的一半
				// Progress 50 matches the leftMoney/2 default set just above. Example: a balance
				// of 300 gives a bet of 150.
				bet_num_seek.setProgress(50);
				changeBetDetails(mBetCount);
				switchWindowMode(GOLD_NUM_SCROLL, "", 0);
				break;
			case R.id.gamble_need_more_ore_go_to_recharge: //去充值
				// The popup is closed before the recharge screen is started. After that the
				// dismiss listener has cleared the window field.
				gamblePopupWindow.dismiss();
				Intent intent =new Intent(mContext,AlipayActivity.class);
				mContext.startActivity(intent);
				break;
			case R.id.bet_decrease:
				// Each tap takes 100 off. Any amount below 100, such as 80, drops to 0 with a
				// toast instead of going negative.
				if (mBetCount - 100 >= 0) {
					mBetCount = mBetCount - 100;
					bet_num_seek.setProgress(Math.round(((mBetCount - 0f)/leftMoney  * 100)));
				} else {
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "少年,不能再少了..");
					mBetCount=0;
					bet_num_seek.setProgress(0);//设置成零
				}
				changeBetDetails(mBetCount);
				changeSureBtnState();
				break;
			case R.id.bet_increase:
				// A step stays strictly below leftMoney. Otherwise the amount snaps to leftMoney,
				// for example 4950 becomes 5000. The toast says either the 5000 cap or low
				// balance, depending on the mode.
				if (mBetCount + 100 < leftMoney) {
					mBetCount = mBetCount + 100;
					bet_num_seek.setProgress(Math.round(((mBetCount + 0f)/leftMoney  * 100)));
				} else {
					mBetCount=leftMoney;
					bet_num_seek.setProgress(100);
					if (StringUtils.isEquals(currentBetType, BET_NORMAL)) {
						if (leftMoney >= BET_NORMAL_MAX_NUM) {
							UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "普通下注金额不能超出5000,大额下注请参与锦标赛。");
						}
					}else {
						UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "亲,你的余额不足..");
					}
				}
				changeBetDetails(mBetCount);
				changeSureBtnState();
				break;
			case R.id.gamble_all_in_btn:
				// All-in sets the amount to leftMoney without refreshing the confirm button's
				// background.
				mBetCount=leftMoney;//最大数了
				bet_num_seek.setProgress(100);
				if (StringUtils.isEquals(currentBetType, BET_NORMAL) && leftMoney >= BET_NORMAL_MAX_NUM) {
						UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), "普通下注金额不能超出5000,大额下注请参与锦标赛。");
				}
				changeBetDetails(mBetCount);
				break;
			case R.id.gamble_bet_input_money_footer_btn://确认
				// Checked in this order: the instant-match interval, then a non-zero amount, then
				// login. The first failure returns with a toast.
				if(!canBet){
					UIUtils.showToast(mContext, "滚球盘下注间隔为一分钟,请稍后下注");
					return;
				}
				if(mBetCount==0){
					UIUtils.showToast(mContext, "亲,请选择下注金额..");
					return;
				}
				// If the user is logged in, the bet is sent. If not, the popup closes and the
				// login screen opens.
				if(GlobalConfig.instance().getUserInfo().checkLogin()){
					
					if(GambleBetPopupWindowManager.from.equals(DISCOVER)){
						FyzbStatService.instance().onPageView("discoverBetForward");
					}else if(GambleBetPopupWindowManager.from.equals(PLAY)){
						FyzbStatService.instance().onPageView("playLandScapeBetForward");
					}
					
					// The footer is hidden while a request is in flight. Only the default result
					// case brings it back; other results switch to the result page.
					gamble_bet_input_money_footer.setVisibility(View.INVISIBLE);
					viewLoading.setVisibility(View.VISIBLE);
					// A missing match, handicap or option shows the failed page without sending
					// anything.
					if (mCurrentMatch != null && mCurrentHandicap != null && mCurrentMatchOption != null) {
						// Both branches pass the same match, handicap, rate, option, amount and
						// bet type. The tournament call also carries the championship id.
						if (StringUtils.isEquals(currentBetType, BET_TOURNAMENT)) {
							GambleManager.getInstance().doChampionshipBet(mCurrentMatch.get_id(), mChampionshipId, mCurrentHandicap.getId(),
									mCurrentMatchOption.getRate(), mCurrentMatchOption.getId(), mBetCount, mBetType, new GambleDoBetResultListener() {
										@Override
										public void onDoBetResult(final int resultCode, int type, int moneyLeft) {
											((Activity)mContext).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													// Runs on the UI thread via the Activity. Success
													// logs a statistic, shows the success page,
													// refreshes user info and, for instant matches,
													// records the time that the next interval check
													// uses.
													switch (resultCode) {
													case GambleDoBetResult.RESULT_SUCCESS:
														//下注成功统计
														if(GambleBetPopupWindowManager.from.equals(DISCOVER)){
															FyzbStatService.instance().onPageView("discoverBetSuccess");
														}else if(GambleBetPopupWindowManager.from.equals(PLAY)){
															FyzbStatService.instance().onPageView("playLandScapeBetSuccess");
														}
														switchWindowMode(BET_SUCCEED, "等着好运的降临吧!", 0);
														UserGambleManager.instance().updateUserInteractInfo();
														if (isInstant) {
															// 滚珠赛 存入记录表
															betRecordMap.put(mCurrentMatch.get_id(), System.currentTimeMillis());
														}
														break;
													case GambleDoBetResult.RESULT_MALICIOUS_BET:
														switchWindowMode(BET_FAILED, "滚球盘下注间隔为一分钟,请稍后下注.", 0);
														break;
													case GambleDoBetResult.DO_BET_RESULT_UNUSUAL_ERROR:
														switchWindowMode(BET_FAILED, "sorry,出错了,请联系客服.", 0);
														break;
													case GambleDoBetResult.RESULT_HANDICAP_UNAVAIL:
														switchWindowMode(BET_FAILED, "盘不在了,下次早点哦!", 0);
														break;
													case GambleDoBetResult.RESULT_PARAM_WRONG:
														switchWindowMode(BET_FAILED, "下注失败,请稍后重试.", 0);
														break;
													case GambleDoBetResult.RESULT_MATCH_NOT_EXIST:
														switchWindowMode(BET_FAILED, "比赛不存在了,下次早点哦!", 0);
														break;
													// Besides showing the failure, this case asks for
													// fresh user info so later windows start from the
													// server balance.
													case GambleDoBetResult.RESULT_MONEY_NOT_ENOUGH:
														switchWindowMode(BET_FAILED, "您的余额不足,请检查余额.", 0);
														// 更新个用户交互信息持久化信息.
														UserGambleManager.instance().updateUserInteractInfo();
														break;
													case GambleDoBetResult.RESULT_REQUEST_ERROR:
														switchWindowMode(BET_FAILED,"服务器开小差了,请稍后重试.", 0);
														break;
													// Unlisted codes keep the amount page and restore
													// the confirm footer, so the user can try again.
													default:
														gamble_bet_input_money_footer.setVisibility(View.VISIBLE);
														viewLoading.setVisibility(View.INVISIBLE);
														break;
													}
												}
											});
										}
									});
						} else if (StringUtils.isEquals(currentBetType, BET_NORMAL)) {
							// The normal bet path handles results exactly like the tournament
							// branch above, with the same messages and the same instant-match
							// record.
							GambleManager.getInstance().doBet(mCurrentMatch.get_id(), mCurrentHandicap.getId(),
									mCurrentMatchOption.getRate(), mCurrentMatchOption.getId(), mBetCount, mBetType, new GambleDoBetResultListener() {
										@Override
										public void onDoBetResult(final int resultCode, int type, int moneyLeft) {
											((Activity)mContext).runOnUiThread(new Runnable() {
												@Override
												public void run() {
													switch (resultCode) {
													case GambleDoBetResult.RESULT_SUCCESS:
														//下注成功统计
														if(GambleBetPopupWindowManager.from.equals(DISCOVER)){
															FyzbStatService.instance().onPageView("discoverBetSuccess");
														}else if(GambleBetPopupWindowManager.from.equals(PLAY)){
															FyzbStatService.instance().onPageView("playLandScapeBetSuccess");
														}
														switchWindowMode(BET_SUCCEED, "等着好运的降临吧!", 0);
														UserGambleManager.instance().updateUserInteractInfo();
														if (isInstant) {
															// 滚珠赛 存入记录表
															betRecordMap.put(mCurrentMatch.get_id(), System.currentTimeMillis());
														}
														break;
													case GambleDoBetResult.RESULT_MALICIOUS_BET:
														switchWindowMode(BET_FAILED, "滚球盘下注间隔为一分钟,请稍后下注.", 0);
														break;
													case GambleDoBetResult.DO_BET_RESULT_UNUSUAL_ERROR:
														switchWindowMode(BET_FAILED, "sorry,出错了,请联系客服.", 0);
														break;
													case GambleDoBetResult.RESULT_HANDICAP_UNAVAIL:
														switchWindowMode(BET_FAILED, "盘不在了,下次早点哦!", 0);
														break;
													case GambleDoBetResult.RESULT_PARAM_WRONG:
														switchWindowMode(BET_FAILED, "下注失败,请稍后重试.", 0);
														break;
													case GambleDoBetResult.RESULT_MATCH_NOT_EXIST:
														switchWindowMode(BET_FAILED, "比赛不存在了,下次早点哦!", 0);
														break;
													case GambleDoBetResult.RESULT_MONEY_NOT_ENOUGH:
														switchWindowMode(BET_FAILED, "您的余额不足,请检查余额.", 0);
														// 更新个用户交互信息持久化信息.
														UserGambleManager.instance().updateUserInteractInfo();
														break;
													case GambleDoBetResult.RESULT_REQUEST_ERROR:
														switchWindowMode(BET_FAILED, "服务器开小差了,请稍后重试.", 0);
														break;
													default:
														gamble_bet_input_money_footer.setVisibility(View.VISIBLE);
														viewLoading.setVisibility(View.INVISIBLE);
														break;
													}
												}
											});
										}
									});
						}
					} else {
						// The message means the system is busy. The loading spinner is left as it
						// is because the result page replaces the amount page.
						switchWindowMode(BET_FAILED, "系统繁忙，请稍后再试。", 0);
					}
				}else{
					gamblePopupWindow.dismiss();
					// The login screen's static from tag depends on the theme: the player theme
					// gives "guess" and any other theme gives "guessPlay".
					if (StringUtils.notEquals(currentTheme, THEME_PLAYER)) {
						FyzbLoginActivity.from="guessPlay";
					} else {
						FyzbLoginActivity.from="guess";
					}
					mContext.startActivity(new Intent(mContext, FyzbLoginActivity.class));
				}
				break;
			case R.id.gamble_bet_result_footer_btn://关闭窗口
				// Closing from the result page runs the dismiss listener, which hides the mask and
				// clears the window field.
				gamblePopupWindow.dismiss();
				break;
			}
		}
	}
}
