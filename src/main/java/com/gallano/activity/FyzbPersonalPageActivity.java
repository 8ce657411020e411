/*
 * Shows the user's personal page: a title bar, a collapsible top area with the avatar, nickname,
 * signature and gold balance, and three tabs (reminders, subscriptions, history) paged through a
 * NoScrollViewPager. Each tab's view comes from a view proxy, and AdapterVpMain hands those views
 * to the pager by position. init wires every control, fills the user area through updateUser, and
 * registers a BroadcastReceiver that refreshes single parts when other screens broadcast changes;
 * onDestroy unregisters it. ScrollPageTo slides the whole page up or down by the top area's height
 * and tracks progress in PositonState, so only one slide runs at a time.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallano.account.UserFavorInfo;
import com.gallano.account.UserInteractInfo;
import com.gallano.activity.settings.FyzbSettingsActivity;
import com.gallano.fragment.HistoryViewProxy;
import com.gallano.fragment.RemindViewProxy;
import com.gallano.fragment.SubscriberViewProxy;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.ui.CircleBorderImageView;
import com.gallano.ui.NoScrollViewPager;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.Animator.AnimatorListener;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Activity behind the personal page; every refresh path (onResume, broadcasts, tab clicks) goes
 * through updateUser, updateData, updateRemindData or SelectTabIndex.
 */
public class FyzbPersonalPageActivity extends FyzbBaseActivity {
    public static String subscriberFragmentTag = null;
    public static String historyFragmentTag = null;
    public static String customFragmentTag = null;

    /**
     * These three indices are also the pager positions used by AdapterVpMain and the cases in
     * SelectTabIndex, so the three must stay in step.
     */
    public static final int INDEX_CUSTOM_FRAGMENT = 0;
    public static final int INDEX_SUBSCRIBER_FRAGMENT = 1;
    public static final int INDEX_HISTORY_FRAGMENT = 2;
	
    private final static int REQUEST_FOR_CROP_IMAGE = 1;
    private final static int REQUEST_FOR_SELECT_IMAGE = 2;
	
    protected String TAG = " FyzbPersonalPageActivity";

    private RelativeLayout fyzb_personal_shop_area;
    private RelativeLayout fyzb_personal_btn_field;
    private TextView fyzb_personal_btn;
    private TextView fyzb_personal_shop_btn;
    private TextView fyzb_personal_gain_money_btn;
    private TextView fyzb_personal_charge_btn;


    /**
     * Slide state of the top area: DOWN (expanded), MOVING (animation running) or UP (collapsed).
     * It can start at DOWN before that constant's declaration because the constant is a
     * compile-time static final.
     */
    public int PositonState = POSITON_STATE_DOWN;

    private HistoryViewProxy historyViewProxy;
    private RemindViewProxy remindViewProxy;
    private SubscriberViewProxy subscriberViewProxy;
    private TextView tv_top_nickname;
    private CircleBorderImageView iv_head; // 头像控件
    private View rl_top;
    private View rl_root;
    private Button btn_subscriber;
    private Button btn_history;
    private Button btn_custom;
    private NoScrollViewPager vp_main;
    private TextView user_signature;  //个性签名
    private BroadcastReceiver userDataChangedReceiver;
    private RelativeLayout userLogin;
    private RelativeLayout userUnLogin;
    private TextView userGoldNum;  //金币余额.

    public static final int POSITON_STATE_DOWN = -1;  // 下边
    public static final int POSITON_STATE_MOVING = 0;  // 正在移动
    public static final int POSITON_STATE_UP = 1;   // 上边

    /**
     * Pixel height of the top area, read from a dimension resource in init; it is both the slide
     * distance in ScrollPageTo and the height restored to rl_top on the older-platform expand
     * path.
     */
    private int offset = 0;

    /**
     * Index of the visible tab; ScrollPageTo ignores requests from any other tab.
     */
    private int currentSelect = INDEX_CUSTOM_FRAGMENT;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LogOut.d(TAG + " onCreate");
        super.onCreate(savedInstanceState);
        // The layout must be set before init, because init looks up every view by id.
        this.setContentView(R.layout.activity_personal_page);
        init();
    }

    private void init() {
        Button mBtnRight = (Button) findViewById(R.id.fyzb_title_btn_right);
        Button mBtnLeft = (Button) findViewById(R.id.fyzb_title_btn_left);
        mBtnLeft.setVisibility(View.VISIBLE);
        mBtnRight.setVisibility(View.VISIBLE);
        mBtnRight.setBackgroundResource(R.drawable.fyzb_setting_btn_inverse);
        mBtnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(FyzbPersonalPageActivity.this,
                        FyzbSettingsActivity.class));
            }
        });
        mBtnLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        fyzb_personal_shop_area=(RelativeLayout)findViewById(R.id.fyzb_personal_shop_area);
        fyzb_personal_btn_field=(RelativeLayout)findViewById(R.id.fyzb_personal_btn_field);

        // The top area starts expanded on every creation.
        PositonState = POSITON_STATE_DOWN;
        
        fyzb_personal_btn=(TextView)findViewById(R.id.fyzb_personal_btn);
        fyzb_personal_shop_btn=(TextView)findViewById(R.id.fyzb_personal_shop_btn);
        fyzb_personal_gain_money_btn=(TextView)findViewById(R.id.fyzb_personal_gain_money_btn);
        fyzb_personal_charge_btn=(TextView)findViewById(R.id.fyzb_personal_charge_btn);

        fyzb_personal_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				userLogin();
			}
		});
        
        fyzb_personal_shop_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(FyzbPersonalPageActivity.this,
						FyzbMarketActivity.class);
				startActivity(intent);
			}
		});

        fyzb_personal_gain_money_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FyzbPersonalPageActivity.this,FyzbGainMoneyActivity.class);
				startActivity(intent);
			}
		});
        
        fyzb_personal_charge_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FyzbPersonalPageActivity.this,AlipayActivity.class);
				startActivity(intent);
			}
		});

        userLogin = (RelativeLayout) findViewById(R.id.user_login);
        userUnLogin = (RelativeLayout) findViewById(R.id.user_unlogin);  //未登录
        userGoldNum = (TextView) findViewById(R.id.user_gold_num);
        
        user_signature = (TextView) findViewById(R.id.user_signature);
        // First fill of the signature and gold text from the global config; updateUser below
        // overwrites both when a user is logged in.
        UserFavorInfo userFavorInfo = GlobalConfig.instance().getUserFavorInfo();
        if(userFavorInfo != null){
        	user_signature.setText(GlobalConfig.instance().getUserFavorInfo().getSignature());
        }

        UserInteractInfo userInteractInfo = GlobalConfig.instance().getUserInteractInfo();
        if(userInteractInfo != null){
        	// Balance text is the resource prefix followed by the raw money value, e.g. prefix
        	// plus 120.
        	userGoldNum.setText(getResources().getString(R.string.alipay_gold_num)+userInteractInfo.getMoney());
        }

        rl_root = findViewById(R.id.rl_root);
        rl_top = findViewById(R.id.rl_top);
        btn_subscriber = (Button) findViewById(R.id.btn_subscriber);
        btn_history = (Button) findViewById(R.id.btn_history);
        btn_custom = (Button) findViewById(R.id.btn_custom);
        // Pixel size of the top area's height dimension, kept in offset for ScrollPageTo.
        offset = getResources().getDimensionPixelSize(R.dimen.personal_page_top_height);

        iv_head = (CircleBorderImageView) findViewById(R.id.iv_top_head);
        iv_head.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                userLogin();
            }
        });
        // Border width comes from UIUtils.getPixels with the arguments 1 and 2f.
        iv_head.SetBorderSize(UIUtils.getPixels(1, 2f));
        
        tv_top_nickname = (TextView) findViewById(R.id.tv_top_nickname);
        
        // Runs before the pager and proxies exist; updateUser touches only the header views, which
        // are all looked up by this point.
        updateUser();

        vp_main = (NoScrollViewPager) findViewById(R.id.vp_main);
        // The adapter reads the proxy fields each time it builds a page, so the proxies assigned
        // below must exist before the pager creates its pages.
        vp_main.setAdapter(new AdapterVpMain());
        LayoutInflater inflater = LayoutInflater.from(FyzbPersonalPageActivity.this);
        this.subscriberViewProxy = new SubscriberViewProxy(this, inflater, null);
        this.historyViewProxy = new HistoryViewProxy(this, inflater, null);
        this.remindViewProxy = new RemindViewProxy(this, inflater, null);
        // Each proxy is given its own tab index, the same value passed to ScrollPageTo, so that
        // only the visible tab's scroll requests are honored.
        subscriberViewProxy.SetFragmentIndex(INDEX_SUBSCRIBER_FRAGMENT);
        historyViewProxy.SetFragmentIndex(INDEX_HISTORY_FRAGMENT);
        remindViewProxy.setFragmentIndex(INDEX_CUSTOM_FRAGMENT);
        
        // Click listeners go in first, then the reminders tab is selected, which also sets
        // currentSelect and the button states.
        this.initContentView();
        SelectTabIndex(INDEX_CUSTOM_FRAGMENT);
        
        //注册金币监听广播
        userDataChangedReceiver = new BroadcastReceiver(){

			@Override
			public void onReceive(Context context, Intent intent) {
				// The action picks which part to refresh, and the string extra "reason" narrows it
				// further.
				String intentAction = intent.getAction();
				String reason = intent.getStringExtra("reason");
				// All three money reasons do the same thing: re-read the balance from the global
				// config and rewrite the gold text.
				if("android.intent.action.user_noney_changed".equals(intentAction)){
					if(reason.equals("user_recharge_money_changed")){
						userGoldNum.setText(getResources().getString(R.string.alipay_gold_num)+GlobalConfig.instance().getUserInteractInfo().getMoney());
					}else if(reason.equals("user_switch_accout")){
						userGoldNum.setText(getResources().getString(R.string.alipay_gold_num)+GlobalConfig.instance().getUserInteractInfo().getMoney());
					}else if(reason.equals("user_money_changed")){
						userGoldNum.setText(getResources().getString(R.string.alipay_gold_num)+GlobalConfig.instance().getUserInteractInfo().getMoney());
					}
				}else if("android.intent.action.Fyzb_User_Change".equals(intentAction)){
					// Login and logout refresh only the reminders list; refresh_user (the negated
					// notEquals check) also refreshes the signature.
					if(reason.equals("logout")||reason.equals("login")){
						remindViewProxy.updateData();
				 	}else if(!StringUtils.notEquals(reason, "refresh_user")){
				 		remindViewProxy.updateData();
				 		UserFavorInfo userFavorInfo = GlobalConfig.instance().getUserFavorInfo();
						if (userFavorInfo != null) {
							user_signature.setText(userFavorInfo.getSignature());
						}
				 	}
				}else if("android.intent.action.Fyzb_Update_Channel_data".equals(intentAction)){
					// Channel-data reasons map to updateData codes: subscriber to -4, history to
					// -3. Any other reason is ignored.
					if(StringUtils.isEquals(reason, "subscriber")){
						updateData(-4);
					}else if(reason.equals("history")){
						updateData(-3);
					}
				}else if("android.intent.action.update_remind_data".equals(intentAction)){
					if("refresh_remind_data".equals(reason)){
						updateRemindData();
					}
				}else if("android.intent.action.Fyzb_refresh_data".equals(intentAction)){
					if("refresh_user".equals(reason)){
						updateUser();
					}
				}
			}
        };
		// These are the same five actions tested in onReceive; an action added in one place must
		// be added in the other.
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.user_noney_changed"); // 金币的监听
		filter.addAction("android.intent.action.Fyzb_User_Change"); // 用户登录状态变化
		filter.addAction("android.intent.action.Fyzb_Update_Channel_data"); //更新historyfragment和subscriberfragment
		filter.addAction("android.intent.action.update_remind_data"); //更新关注
		filter.addAction("android.intent.action.Fyzb_refresh_data");
		// Registered here and unregistered in onDestroy, so it stays active for the activity's
		// whole lifetime, including while it is in the background.
		registerReceiver(userDataChangedReceiver,filter);
    }

    @Override
    public void onBackPressed() {
        // Ends the activity directly, the same as the left title button.
        finish();
    }

    /**
     * Switches the header between logged-in and logged-out views. It does nothing when iv_head is
     * null, which is the case after onDestroy clears it.
     */
    public void updateUser() {
        if (iv_head != null) {
            // Logged in: load the avatar from its URL, show the name, show the shop area and the
            // logged-in panel, and hide the login button field.
            if (GlobalConfig.instance().getUserInfo().checkLogin()) {
            	ImageLoader.getInstance().displayImage(GlobalConfig.instance()
    					.getUserInfo().getFigureUrl(), iv_head);
            	tv_top_nickname.setText(GlobalConfig.instance()
    					.getUserInfo().getUserName());
                userLogin.setVisibility(View.VISIBLE);
                userUnLogin.setVisibility(View.GONE);
                rl_top.setBackgroundResource(R.drawable.bg_person_page_login);
                fyzb_personal_shop_area.setVisibility(View.VISIBLE);
                fyzb_personal_btn_field.setVisibility(View.GONE);
                
                UserFavorInfo userFavorInfo = GlobalConfig.instance().getUserFavorInfo();
                if(userFavorInfo != null){
                	// An empty signature is replaced by a fixed placeholder text. If there is no
                	// favor info at all, the signature view keeps whatever it showed before.
                	if(StringUtils.isEmpty(GlobalConfig.instance().getUserFavorInfo().getSignature())){
                		user_signature.setText("这个人很懒,什么也没留下..");
                	}else{
                		user_signature.setText(GlobalConfig.instance().getUserFavorInfo().getSignature());
                	}
                }
                 
                UserInteractInfo userInteractInfo = GlobalConfig.instance().getUserInteractInfo();
             	if(userInteractInfo != null){
            		userGoldNum.setText(getResources().getString(R.string.alipay_gold_num)+userInteractInfo.getMoney());
            	}
                
            } else {
                // Logged out: hide the shop area, show the login button, reset the avatar to the
                // default bitmap and the signature to the placeholder.
                fyzb_personal_shop_area.setVisibility(View.GONE);
                fyzb_personal_btn_field.setVisibility(View.VISIBLE);
                fyzb_personal_btn.setText("点此登录");
                iv_head.setImageBitmap(((BitmapDrawable) getResources()
                        .getDrawable(R.drawable.head_default)).getBitmap());
                tv_top_nickname.setText(R.string.press_head_to_log);
                rl_top.setBackgroundResource(R.drawable.bg_person_page);
                userLogin.setVisibility(View.GONE);
                userUnLogin.setVisibility(View.VISIBLE);
                user_signature.setText("这个人很懒,什么也没留下..");	
            }
        }
    }

    /**
     * Binds the three tab buttons. Each click switches the tab and reports a SWITCH_TAB stat event
     * with the tab's label (remind, subscribe or history).
     */
    protected void initContentView() {

        btn_custom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectTabIndex(0);
                FyzbStatProxy.instance().onEvent(FyzbPersonalPageActivity.this, StatEnum.SWITCH_TAB,"remind");
            }
        });
        btn_subscriber.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectTabIndex(1);
                FyzbStatProxy.instance().onEvent(FyzbPersonalPageActivity.this, StatEnum.SWITCH_TAB,"subscribe");
            }
        });
        btn_history.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                SelectTabIndex(2);
                FyzbStatProxy.instance().onEvent(FyzbPersonalPageActivity.this, StatEnum.SWITCH_TAB,"history");
            }
        });
    }

    @Override
    protected void onResume() {
        // Subscriptions, history and the user header are reloaded every time the page returns to
        // the front; reminders are refreshed only through broadcasts.
        super.onResume();
        subscriberViewProxy.updateData();
        historyViewProxy.updateData();
        updateUser();
    }
    
    /**
     * Dispatch on the codes the receiver sends: -4 reloads subscriptions, -3 reloads history, and
     * any other value does nothing.
     */
    public void updateData(int count) {
        switch (count) {
            case -4:
                subscriberViewProxy.updateData();
                break;
            case -3:
            	historyViewProxy.updateData();
                break;
        }
    }

    public void updateRemindData(){
    	remindViewProxy.updateData();
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Pairs with the registerReceiver call in init, so broadcasts no longer reach this
		// destroyed page.
		unregisterReceiver(userDataChangedReceiver);
		
        // Clearing iv_head turns any later updateUser call into a no-op. Only the reminders proxy
        // gets an explicit destroy call.
        this.iv_head = null;
        if (this.remindViewProxy != null) {
            this.remindViewProxy.destoryProxy();
        }
	}
    
    
    /**
     * Marks only the chosen tab button as selected, resets that proxy's scroll state and jumps the
     * pager without smooth scrolling. Subscriptions and history also reload their data; reminders
     * does not. An index other than 0 to 2 changes nothing.
     */
    public void SelectTabIndex(int selectIndex) {
        switch (selectIndex) {
            case 0:
                currentSelect = INDEX_CUSTOM_FRAGMENT;
                btn_subscriber.setSelected(false);
                btn_history.setSelected(false);
                btn_custom.setSelected(true);
                this.remindViewProxy.clearScrollState();
                vp_main.setCurrentItem(0, false);
                break;
            case 1:
                currentSelect = INDEX_SUBSCRIBER_FRAGMENT;
                btn_subscriber.setSelected(true);
                btn_history.setSelected(false);
                btn_custom.setSelected(false);
                this.subscriberViewProxy.clearScrollState();
                subscriberViewProxy.updateData();
                vp_main.setCurrentItem(1, false);
                break;
            case 2:
                currentSelect = INDEX_HISTORY_FRAGMENT;
                btn_subscriber.setSelected(false);
                btn_history.setSelected(true);
                btn_custom.setSelected(false);
                this.historyViewProxy.clearScrollState();
                historyViewProxy.updateData();
                vp_main.setCurrentItem(2, false);
                break;
        }

    }
    
    //跳转到登录界面
    private void userLogin() {
        // Fast repeated clicks are dropped, and the login screen opens only while no user is
        // logged in.
        if (!BasicToolUtil.isFastClick()) {
            if (!GlobalConfig.instance().getUserInfo().checkLogin()) {
            	// The static from field is set before the login screen starts, so it can tell the
            	// request came from the personal page.
            	FyzbLoginActivity.from = "person";
            	startActivity(new Intent(FyzbPersonalPageActivity.this,FyzbLoginActivity.class));
                FyzbStatProxy.instance().onEvent(this, StatEnum.ACCOUNT, "want_login");
            }
        }
    }
    
    /**
     * 收起或展开顶部区域
     */
    public boolean ScrollPageTo(boolean movingUp, int currentSelect) {
        // A request from a tab that isn't currently shown is refused and reports false.
        if (currentSelect != this.currentSelect) {
            return false;
        }
        boolean isScrolled = false;
        // Collapsing is allowed only from DOWN. While MOVING, both branches are skipped, so
        // overlapping requests return false until the running slide finishes.
        if (movingUp && PositonState == POSITON_STATE_DOWN) {
            PositonState = POSITON_STATE_MOVING;
            isScrolled = true;
            // On API levels above 14 the property animator moves rl_root's y by offset pixels, and
            // the end callback sets the final state.
            if (Build.VERSION.SDK_INT > 14) {
                ViewPropertyAnimator.animate(rl_root).yBy(-offset)
                        .setListener(new AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                PositonState = POSITON_STATE_UP;
                            }


                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
            } else {
                // Older path: a view animation from 0 to -offset over 500 ms, which moves only
                // where rl_root is drawn, not its layout.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
                        -offset);
                animation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        PositonState = POSITON_STATE_UP;
                        // At the end, the drawn shift is dropped and rl_top's height is set to 0,
                        // so the layout ends up where the animation left it. For example, with
                        // offset 200, the page is drawn 200 px higher, then the 200 px top area is
                        // removed from the layout and the content stays in place.
                        rl_root.clearAnimation();
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rl_top
                                .getLayoutParams();
                        lp.height = 0;
                        rl_top.setLayoutParams(lp);
                    }
                });
                animation.setDuration(500L);
                rl_root.startAnimation(animation);
            }
        } else if ((!movingUp) && PositonState == POSITON_STATE_UP) {
            PositonState = POSITON_STATE_MOVING;
            isScrolled = true;
            if (Build.VERSION.SDK_INT > 14) {
                ViewPropertyAnimator.animate(rl_root).yBy(offset)
                        .setListener(new AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                PositonState = POSITON_STATE_DOWN;
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
            } else {
                // Older path: rl_top first gets its full offset height back, which pushes the
                // content down, and the animation then starts drawn at -offset and moves to 0, so
                // the content appears to slide rather than jump.
                TranslateAnimation animation = new TranslateAnimation(0, 0,
                        -offset, 0);
                animation.setAnimationListener(new AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        PositonState = POSITON_STATE_DOWN;
                    }
                });
                animation.setDuration(500L);
                rl_top.getLayoutParams().height = offset;
                rl_top.requestLayout();
                rl_root.startAnimation(animation);
            }
        }
        return isScrolled;
    }

    /**
     * Pager adapter with exactly three pages; each page's view is the content view that the
     * matching proxy already owns.
     */
    private class AdapterVpMain extends PagerAdapter {
        public AdapterVpMain() {
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            View view = null;
            switch (position) {
                case 0:
                    view=remindViewProxy.getContentView();
                    break;
                case 1:
                    view = subscriberViewProxy.GetContentView();
                    break;

                case 2:
                    view = historyViewProxy.GetContentView();
                    break;
                default:
                	view=remindViewProxy.getContentView();
            }
            ((ViewPager) container).addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            View view = null;
            switch (position) {
                case 0:
                    view = remindViewProxy.getContentView();
                    break;
                case 1:
                    view = subscriberViewProxy.GetContentView();
                    break;
                case 2:
                    view = historyViewProxy.GetContentView();
                    break;
                default:
                    break;
            }
            if (view != null)
                ((ViewPager) container).removeView(view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works by identity because instantiateItem returns the view itself as the page
            // object.
            return view == object;
        }
    }
}
