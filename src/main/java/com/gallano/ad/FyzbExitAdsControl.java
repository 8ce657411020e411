/*
 * Shows a full-screen exit popup that fills its ad area with one of four things: a third-party ad
 * from KAdViewsManager's AdInstlManager, BaiduAdsManager or KiflyAdsManager's NativeADDataRef; a
 * promoted CoolApp image; or a joke text. showADS picks a type by weighted random from
 * GlobalConfig. showPopouAdsView then falls back to whichever source really has content, inflates
 * fresh layouts, fills the area through a show* helper, wires the buttons and opens the window.
 * Dismissal removes the ad views, destroys the AdInstlManager and re-requests ads. Show and click
 * events go to FyzbStatService. Callers set both listeners before showADS, because the exit button
 * and the error path invoke them directly.
 */
package com.gallano.ad;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.calleren.screen.interstitial.AdInstlManager;
import com.gallano.activity.FyzbPlayWebViewActivity;
import com.gallano.coolapp.CoolApp;
import com.gallano.coolapp.CoolAppDownloadManager;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.iflytek.voiceads.NativeADDataRef;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

/**
 * Suppresses lint's new-API warnings; each setBackground call in this class sits behind a SDK_INT
 * >= 16 check, with setBackgroundDrawable used on older versions.
 */
@SuppressLint("NewApi")
public class FyzbExitAdsControl {
	
	/**
	 * Hosting Activity; it inflates every layout, starts FyzbPlayWebViewActivity, loads the
	 * fade-out animation and shows toasts.
	 */
	private Activity mContext;
	/**
	 * Root of the popup layout, inflated again on every showPopouAdsView call; the CoolApp click
	 * paths run the fade-out animation on it.
	 */
	private View view;// PopupWindow 界面
	private PopupWindow aDPopupWindow;
	public static final String FROM_MAINACTIVITY = "from_mainactivity";// 来自MAINACTIVITY
	public static final String FROM_VIDEOPLAYER = "from_videoplayer";// 来自播放页面
	public static int currentAdivewId = 0;
	/**
	 * Chooses the exit button's label and the suffix of most stat events. Any value other than the
	 * two constants gets the plain "退出" label and sends no origin-specific events.
	 */
	private String mFromWhere = null;
	private AdInstlManager adInstlManager;
	private KAdViewsManager adViewManager;
	private KYouMiManager youmiManager;
	private KiflyAdsManager kiflyAdsManager;
	private ImageView ImageViewforAds;
	/**
	 * One image container shared by the CoolApp image and the NativeADDataRef image; whichever is
	 * shown gets added into adview_content.
	 */
	private View ImageAdsView;
	/**
	 * close_ads and ib_close_ads are both looked up from R.id.ib_close_ads, so they refer to the
	 * same button.
	 */
	private ImageButton close_ads;// 关闭按钮
	private ImageButton ib_close_ads;// 关闭按钮
	private ImageView iv_ads_left_arrow;// 继续图标
	private TextView rightBtn;// 继续按钮
	/**
	 * Joke layout: a ScrollView sized defaultWidth x defaultHeight that wraps tv_joke_text.
	 */
	private View ourAdsview;
	private ScrollView ourAds_text_layout;
	private TextView tv_joke_text;
	private CoolApp currentApp;
	public OnButtonClickListener mOnClickListener;
	public OnADShowErrorListener mShowErrorListener;
	private View mPopup_gray_background_mask;
	private NativeADDataRef iflyAd;
	
	private int SHOW_ADVIEWS = 1003;
	private int SHOW_JOKE = 1004;
	private int SHOW_OURADS = 1005;
	private int SHOW_XUNFEI = 1006;
	private int SHOW_XIAOZI = 1009;
	/**
	 * Content type of the current popup. The touch and click listeners read it after the window is
	 * shown, so the joke branch of the right button can switch it to SHOW_ADVIEWS while the popup
	 * is open.
	 */
	private int ADS_TYPE = SHOW_ADVIEWS;
	private RelativeLayout adview_content = null;
	private View adView = null;
	/**
	 * Tells onDismiss which provider to re-request. showPopouAdsView clears these flags and then
	 * sets only the one that matches the final type.
	 */
	Boolean adViewNeedRequest = false;
	Boolean NeedSaveWidthDate = true;
	Boolean xiaoZiNeedRequest = true;
	Boolean xunFeiNeedRequest = true;
	private ArrayList<String> jokesArrayList = null;
	/**
	 * Read once per instance, in pixels; defaultWidth and defaultHeight derive from it.
	 */
	private int screenWidth = GlobalConfig.instance().getResources().getDisplayMetrics().widthPixels;
	
	
	private RelativeLayout rl_right_layout;

	/**
	 * Integer math, division first. Example: 1080 px gives 1080/8 = 135, times 7 = 945 wide, and
	 * 945*5/6 = 787 high.
	 */
	private int defaultWidth = screenWidth/8*7;
	private int defaultHeight = defaultWidth * 5 / 6;
	
	
	/**
	 * Initializes the helpers this class relies on. OurAdsJokeTextManager must be initialized
	 * before showADS calls getJokesList, and BaiduAdsManager before isLoadAdReady and ShowAd.
	 */
	public FyzbExitAdsControl(Activity context,String fromwhere){		
		
		mContext = context;
		mFromWhere = fromwhere;
		OurAdsJokeTextManager.init(mContext);
		adViewManager = new KAdViewsManager(mContext);
		CoolAppDownloadManager.getInstance().updateCoolAppData();
		
		youmiManager = new KYouMiManager(context);
		kiflyAdsManager = new KiflyAdsManager(context);
		BaiduAdsManager.init(mContext);
		
	}
	
	
	/**
	 * Shows the gray mask, then picks a preferred content type. showPopouAdsView may still replace
	 * that type when its source has nothing ready.
	 */
	public void showADS(View parent,View gray_background_mask) {
		
		mPopup_gray_background_mask = gray_background_mask;
		mPopup_gray_background_mask.setVisibility(View.VISIBLE);
		
		// Fetched again on each call; the joke fallback indexes into this list at random.
		jokesArrayList = OurAdsJokeTextManager.getJokesList();
		
		//随机广告类型
		if(Math.random() * (GlobalConfig.instance().adView_weight + GlobalConfig.instance().xiaozi_weight + GlobalConfig.instance().xunfei_weight) < GlobalConfig.instance().xunfei_weight){
			// The first draw over the total weight lands in xunfei's share. If it does not, a
			// fresh draw over adView+xiaozi decides between those two. Example: weights 5, 3, 2
			// give xunfei 2/10, xiaozi 0.8*3/8 = 0.3 and adViews 0.5.
			ADS_TYPE = SHOW_XUNFEI;
		}else if (Math.random() * (GlobalConfig.instance().adView_weight + GlobalConfig.instance().xiaozi_weight) < GlobalConfig.instance().xiaozi_weight) {
			ADS_TYPE = SHOW_XIAOZI;
		} else {
			ADS_TYPE = SHOW_ADVIEWS;
		}
		// With all weights at zero or below, neither draw can win, so the joke is forced.
		if(GlobalConfig.instance().adView_weight+GlobalConfig.instance().xiaozi_weight+GlobalConfig.instance().xunfei_weight <= 0)
			ADS_TYPE = SHOW_JOKE;
		
		if(ADS_TYPE == SHOW_ADVIEWS || ADS_TYPE == SHOW_XIAOZI || ADS_TYPE == SHOW_XUNFEI){
			// Promoted-app override. It wins when getVipCount exceeds random/ourAdRatio. Example:
			// with ourAdRatio 0.5 the threshold lies in [0,2), so a count of 1 wins 50% of the
			// time, a count of 2 or more always wins and 0 never does.
			if(CoolAppDownloadManager.getInstance().getVipCount() > (Math.random() * 1.0 / GlobalConfig.instance().ourAdRatio)){
				// Stored in the bitmap field for showCoolAppView. With no bitmap or no current
				// app, the earlier provider choice stands.
				bitmap = OurAdsCoolAppManager.getLoacalBitmap();
				if(bitmap != null){
					currentApp = OurAdsCoolAppManager.getCurrentApp();
					if(currentApp != null){
						ADS_TYPE = SHOW_OURADS;
					}
				}
			}
		}
		showPopouAdsView(parent);
			
	}
	
	private Bitmap bitmap;
	private Boolean isXiaoziReady;

	/**
	 * Static, so it holds the origin of the most recent popup across instances; the xiaozi and
	 * xunfei click events read it instead of mFromWhere.
	 */
	public static String LAST_FPROM = FROM_MAINACTIVITY;
	
	/**
	 * Static timestamp shared by all instances; it is used to tag main-screen ad shows that follow
	 * within 5 seconds.
	 */
	private static long lastShowMain = 0;// 上次弹出广告的时间
	/**
	 * Resolves ADS_TYPE against what each provider has ready, builds and wires the popup, shows
	 * it, then logs the show. Any exception in this sequence goes to mShowErrorListener.
	 */
	private void showPopouAdsView(View parent){

		LAST_FPROM = mFromWhere;
		
		// Cleared first so the flags from a previous popup cannot trigger re-requests for a
		// provider this popup does not use.
		adViewNeedRequest = false;
		xiaoZiNeedRequest = false;
		xunFeiNeedRequest = false;

		try {
			// Takes a snapshot of each provider's readiness; every fallback decision below uses
			// these three values.
			adInstlManager = adViewManager.getAdInstlManager();
			adView = adInstlManager.getContentView();
			isXiaoziReady = BaiduAdsManager.isLoadAdReady();
			iflyAd = KiflyAdsManager.getView();
			// No provider has anything ready, so the joke is used whatever was drawn.
			if(adView == null && !isXiaoziReady && iflyAd == null)
				ADS_TYPE = SHOW_JOKE;
			
			// Fallback chain for a missing AdInstl view. Xiaozi is picked only if its weighted
			// draw beats xunfei's and it is ready; otherwise xunfei, if it has weight and an ad;
			// otherwise the joke.
			if(adView == null &&  ADS_TYPE == SHOW_ADVIEWS){
				if(Math.random()*(GlobalConfig.instance().xiaozi_weight)>(Math.random()*(GlobalConfig.instance().xunfei_weight)) && isXiaoziReady){
					ADS_TYPE = SHOW_XIAOZI;
				}else if(GlobalConfig.instance().xunfei_weight > 0 && iflyAd != null){
					ADS_TYPE = SHOW_XUNFEI;
				}else{
					ADS_TYPE = SHOW_JOKE;	
				}	
			}
			// Each fallback checks readiness before picking a type, so a later block never has to
			// undo an earlier one. After these three blocks the chosen provider type has content.
			if(!isXiaoziReady && ADS_TYPE == SHOW_XIAOZI){
				if((Math.random()*(GlobalConfig.instance().adView_weight))>(Math.random()*(GlobalConfig.instance().xunfei_weight)) && adView != null){
					ADS_TYPE = SHOW_ADVIEWS;
				}else if(GlobalConfig.instance().xunfei_weight > 0 && iflyAd != null){
					ADS_TYPE = SHOW_XUNFEI;
				}else{
					ADS_TYPE = SHOW_JOKE;	
				}	
			}
			// The same pattern for a missing NativeADDataRef; it tries adViews first, then a ready
			// xiaozi.
			if(iflyAd == null &&  ADS_TYPE == SHOW_XUNFEI){
				if((Math.random()*(GlobalConfig.instance().adView_weight))>(Math.random()*(GlobalConfig.instance().xiaozi_weight)) && adView != null){
					ADS_TYPE = SHOW_ADVIEWS;
				}else if(GlobalConfig.instance().xiaozi_weight > 0 && isXiaoziReady){
					ADS_TYPE = SHOW_XIAOZI;
				}else{
					ADS_TYPE = SHOW_JOKE;	
				}	
			}
			
			
			// Marks the single provider whose ad is used, so onDismiss re-requests only that
			// provider; BaiduAdsManager gets a request in every case.
			if(ADS_TYPE == SHOW_ADVIEWS)
				adViewNeedRequest = true;
			if(ADS_TYPE == SHOW_XIAOZI)
				xiaoZiNeedRequest = true;
			if(ADS_TYPE == SHOW_XUNFEI)
				xunFeiNeedRequest = true;
			
			// New views are inflated per popup, so the fields always point at this window's views
			// and not at those of a dismissed one.
			view = mContext.getLayoutInflater().inflate(R.layout.fyzb_ky_ads_popupwindow, null);
			adview_content = (RelativeLayout) view.findViewById(R.id.adview_content);
			rl_right_layout = (RelativeLayout) view.findViewById(R.id.rl_right_layout);
			ib_close_ads = (ImageButton) view.findViewById(R.id.ib_close_ads);
			iv_ads_left_arrow = (ImageView) view.findViewById(R.id.iv_ads_left_arrow);
			close_ads = (ImageButton) view.findViewById(R.id.ib_close_ads);
			rightBtn = (TextView) view.findViewById(R.id.adwindow_btn_right);
			TextView leftBtn = (TextView) view.findViewById(R.id.adwindow_btn_left);			
			ImageAdsView = mContext.getLayoutInflater().inflate(R.layout.fyzb_ky_imageads_popupwindow, null);
			ImageViewforAds = (ImageView) ImageAdsView.findViewById(R.id.iv_ad_imageView);
			ourAdsview = mContext.getLayoutInflater().inflate(R.layout.fyzb_ky_joke_popupwindow, null);
			ourAds_text_layout = (ScrollView) ourAdsview.findViewById(R.id.joke_text_layout);
			tv_joke_text = (TextView) ourAdsview.findViewById(R.id.joke_text);
			// Fixes the joke area at the default size, so every joke shows at the same dimensions.
			ourAds_text_layout.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth,defaultHeight));
			
			if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
				leftBtn.setText("退出应用");
			} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
				leftBtn.setText("退出播放");
			} else {
				leftBtn.setText("退出");
			}
			if(ADS_TYPE == SHOW_ADVIEWS){
				showAdsView(adView);
			}else if(ADS_TYPE == SHOW_OURADS && currentApp != null){
				showCoolAppView(ImageAdsView, ImageViewforAds);
			}else if(ADS_TYPE == SHOW_JOKE){
				// Random index into the joke list. Example: 5 jokes give (int)(r*5) in 0..4.
				showJokeTextView(jokesArrayList.get((int)(Math.random() * jokesArrayList.size())),ourAdsview);
			}else if(ADS_TYPE == SHOW_XIAOZI){
				showBaiduView();
				try {
					// Reaches into the view BaiduAdsManager put in adview_content by fixed child
					// positions. If the tree differs, the cast or lookup throws and the catch
					// leaves the view without this listener.
					WebView mWebView = (WebView) ((RelativeLayout) ((RelativeLayout)adview_content.getChildAt(0)).getChildAt(0)).getChildAt(0);
					mWebView.setOnTouchListener(new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							LogOut.d("adview_content MotionEvent : "+event.getAction()+" "+event.getDownTime());
							// Consuming only ACTION_MOVE keeps the web view from scrolling while
							// taps still reach it.
							return event.getAction() == MotionEvent.ACTION_MOVE;
						}
					});
				} catch (Exception e) {
				}
			}else if(ADS_TYPE == SHOW_XUNFEI){
				showXunFeiView(ImageAdsView);
			}
						
			close_ads.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onDismiss also destroys the AdInstlManager, so it is destroyed twice on this
					// path.
					aDPopupWindow.dismiss();
					adInstlManager.destroy();
					if (mPopup_gray_background_mask != null) {
						mPopup_gray_background_mask.setVisibility(View.GONE);
					}
				}
			});

			//退出应用或者退出播放
			leftBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// The host's exit action runs before the popup closes.
					mOnClickListener.onClick();
					aDPopupWindow.dismiss();
					if (mPopup_gray_background_mask != null) {
						mPopup_gray_background_mask.setVisibility(View.GONE);
					}
				}
			});
			
			// 百度广告时把右侧区域的触摸按比例转发给广告区域
			rl_right_layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if (ADS_TYPE == SHOW_XIAOZI) {
						// Maps the touch point proportionally into the ad area. Example: x = 100
						// in a 200 px right panel becomes 0.5 * 945 = 472.5 px in the ad area.
						// Returning false lets the click listener still fire.
						float x = (e.getX() / rl_right_layout.getWidth()) * adview_content.getWidth();
						float y = (e.getY() / rl_right_layout.getHeight()) * adview_content.getHeight();
						MotionEvent motionEventDownEvent = MotionEvent.obtain(e.getDownTime(), e.getEventTime(),e.getAction(), x, y, e.getMetaState());
						adview_content.dispatchTouchEvent(motionEventDownEvent);
					}
					return false;
				}
			});	
			
			rl_right_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The right button acts according to the current type: it reports or forwards
					// the ad click, draws another joke, or opens the promoted app.
					if (ADS_TYPE == SHOW_ADVIEWS) {
						aDPopupWindow.dismiss();
						adInstlManager.clickAdReport();
						if (mPopup_gray_background_mask != null) {
							mPopup_gray_background_mask.setVisibility(View.GONE);
						}
						if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
							FyzbStatService.instance().onPageView("ADClick_main");
						} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
							FyzbStatService.instance().onPageView("ADClick_video");
						}
						
					} else if (ADS_TYPE == SHOW_JOKE) {
						// One chance in three, when r falls in [1/3, 2/3), provided an ad view
						// exists; the popup then switches from joke to ad in place.
						if ( ((int) (Math.random() * 3) == 1) && (null != adView)) {
							ADS_TYPE = SHOW_ADVIEWS;
							adViewNeedRequest = true;
							showAdsView(adView); //显示广告
						} else {
							try {
								// Refreshes adView so a later tap can switch to an ad that has
								// loaded since the popup opened.
								adInstlManager = adViewManager.getAdInstlManager();
								adView = adInstlManager.getContentView();
							} catch (Exception e) {
								e.printStackTrace();
							}
							ADS_TYPE = SHOW_JOKE;
							// Passing null keeps the joke layout already shown and only replaces
							// its text.
							showJokeTextView(jokesArrayList.get((int) (Math.random() * jokesArrayList.size())), null);
						}
						if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
							FyzbStatService.instance().onPageView("JokeClick_main");
						} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
							FyzbStatService.instance().onPageView("JokeClick_video");
						}		
					} else if (ADS_TYPE == SHOW_OURADS) {
						if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
							FyzbStatService.instance().onPageView("ADClickOurBtn_main");
							CoolApp app = currentApp;
							if (app == null) {
							} else {
								// A native app on the main screen fades out first. Dismissal is
								// posted to a Handler so it runs after the animation callback
								// returns. From the video player the popup stays open.
								if (!app.getIsWebView()) {
									// 淡出动画结束后关闭popupwindow
									Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_fade_out);
									anim.setAnimationListener(new Animation.AnimationListener() {
										@Override
										public void onAnimationStart(Animation animation) {}
										@Override
										public void onAnimationRepeat(Animation animation) {}
										@Override
										public void onAnimationEnd(Animation animation) {
											final Handler handler = new Handler();
											handler.post(new Runnable() {
												@Override
												public void run() {
													aDPopupWindow.dismiss();
												}
											});
										}
									});
									view.startAnimation(anim);
								}
							}
						} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
							FyzbStatService.instance().onPageView("ADClickOurBtn_video");
						}
						// Runs for every origin: it logs the package-specific click and opens or
						// downloads the app.
						showCoolAppDownload();
					} else if (ADS_TYPE == SHOW_XIAOZI) {
						aDPopupWindow.dismiss();
						if (mPopup_gray_background_mask != null) {
							mPopup_gray_background_mask.setVisibility(View.GONE);
						}
						// This config flag chooses between two sets of event names for the same
						// click.
						if(GlobalConfig.instance().getCPUseBaiduNative()){
							if (StringUtils.isEquals(LAST_FPROM, FROM_MAINACTIVITY)) {
								FyzbStatService.instance().onPageView("mobile_ad_baiduClickBtn_main");
							} else if (StringUtils.isEquals(LAST_FPROM, FROM_VIDEOPLAYER)) {
								FyzbStatService.instance().onPageView("mobile_ad_baiduClickBtn_video");
							}
						}else{
							if (StringUtils.isEquals(LAST_FPROM, FROM_MAINACTIVITY)) {
								FyzbStatService.instance().onPageView("xiaoziClickBtn_main");
							} else if (StringUtils.isEquals(LAST_FPROM, FROM_VIDEOPLAYER)) {
								FyzbStatService.instance().onPageView("xiaoziClickBtn_video");
							}
						}
					}else if (ADS_TYPE == SHOW_XUNFEI){
						if(iflyAd != null){
							// Forwards the click to the NativeADDataRef before the popup closes.
							iflyAd.onClicked(v);
						}
						if (StringUtils.isEquals(LAST_FPROM, FROM_MAINACTIVITY)) {
							FyzbStatService.instance().onPageView("XunFeiClickAll_main");
						} else if (StringUtils.isEquals(LAST_FPROM, FROM_VIDEOPLAYER)) {
							FyzbStatService.instance().onPageView("XunFeiClickAll_video");
						}
						aDPopupWindow.dismiss();
						if (mPopup_gray_background_mask != null) {
							mPopup_gray_background_mask.setVisibility(View.GONE);
						}
					}
				}
			});

			// A focusable full-screen window, so it takes key and touch input while shown.
			aDPopupWindow = new PopupWindow(view,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
			aDPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					// Runs however the popup closes. It detaches the ad views, destroys the instl
					// ad and refills only the providers that were used.
					BaiduAdsManager.removeOnAdDismissedListener();
					adview_content.removeView(adView);
					adview_content.removeView(ImageAdsView);
					adInstlManager.destroy();
					if(adViewNeedRequest){
						adViewManager.requestADS(false);
					}
					if(xunFeiNeedRequest){
						kiflyAdsManager.requestADS();
					}
					// Requested on every dismissal, whatever the type.
					BaiduAdsManager.requestADS();
					if (mPopup_gray_background_mask != null) {
						mPopup_gray_background_mask.setVisibility(View.GONE);
					}

				}
			});
			aDPopupWindow.setOutsideTouchable(true); // true:点击PopupWindow外部消失
													// false：点击PopupWindow外部不消失
			aDPopupWindow.setBackgroundDrawable(new BitmapDrawable()); // 使PopUpWindow的Touchable获得响应
			// Stat events are logged only after the window is on screen; an exception before this
			// point skips them.
			aDPopupWindow.showAtLocation(parent, Gravity.CENTER_HORIZONTAL, 0, 0);

			if(ADS_TYPE == SHOW_ADVIEWS){ //广告显示
				if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
					long currentTime = System.currentTimeMillis();
					// The "_f" tag marks a main-screen show within 5000 ms of the previous one.
					// Example: shows at 10000 and 13000 ms are 3000 ms apart, so the second is
					// logged as ADShow_main_f.
					if(currentTime - lastShowMain < 5000){
						FyzbStatService.instance().onPageView("ADShow_main_f");
					}else{
						FyzbStatService.instance().onPageView("ADShow_main");
					}
					lastShowMain = currentTime;
				} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
					FyzbStatService.instance().onPageView("ADShow_video");
				}
			}else if(ADS_TYPE == SHOW_JOKE){ //段子显示
				// The "_noad" variants record that the joke appeared because no AdInstl view
				// existed.
				if(null == adView){
					if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
						FyzbStatService.instance().onPageView("JokeShow_Main_noad");
					} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
						FyzbStatService.instance().onPageView("JokeShow_Video_noad");
					}					
				}else{
					if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
						FyzbStatService.instance().onPageView("JokeShow_Main");
					} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
						FyzbStatService.instance().onPageView("JokeShow_Video");
					}		
				}
			}else if(ADS_TYPE == SHOW_OURADS && currentApp != null){ //自己广告显示
				if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
					// The event name ends with the package name, so shows are counted per promoted
					// app.
					FyzbStatService.instance().onPageView("ADShow_main_" + currentApp.getCoolAppPackageName());
				} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
					FyzbStatService.instance().onPageView("ADShow_video_" + currentApp.getCoolAppPackageName());
				}
			}else if(ADS_TYPE == SHOW_XIAOZI){ //百度广告显示
				if(GlobalConfig.instance().getCPUseBaiduNative()){
					if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
						FyzbStatService.instance().onPageView("mobile_ad_baiduShow_main");
					} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
						FyzbStatService.instance().onPageView("mobile_ad_baiduShow_video");
					}
				}else{
					if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
						FyzbStatService.instance().onPageView("xiaoziShow_main");
					} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
						FyzbStatService.instance().onPageView("xiaoziShow_video");
					}
				}
				
			}else if(ADS_TYPE == SHOW_XUNFEI){ //讯飞广告显示
				if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
					FyzbStatService.instance().onPageView("mobile_ad_xunfeiShow_main");
				} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
					FyzbStatService.instance().onPageView("mobile_ad_xunfeiShow_video");
				}
			}

		} catch (Exception e) {
			// Any failure while choosing, inflating, wiring or showing ends here; the host is told
			// through onError, and the window may not have been shown.
			e.printStackTrace();
			mShowErrorListener.onError();
		}
	}
	
	//显示讯飞广告
	private void showXunFeiView(View mImageView) {
		// Fills the white ad area with the NativeADDataRef image. The image loads asynchronously
		// into ImageViewforAds, which is inside the container passed in.
		adview_content.removeAllViewsInLayout();
		adview_content.setBackgroundColor(Color.WHITE);
		adview_content.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
		if(iflyAd != null){
			ImageLoader.getInstance().displayImage(iflyAd.getImage(), ImageViewforAds, ImageLoaderUtil.getDisplayAdsImageOptions(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					FyzbStatService.instance().onPageView("XunFei_loadStart");
				}
	
				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					FyzbStatService.instance().onPageView("XunFei_loadFail");
				}
	
				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					try{
						FyzbStatService.instance().onPageView("XunFei_success");
						// Exposure is reported only after the image has loaded; failures are
						// counted as "XunFei_viewnull".
						iflyAd.onExposured(adview_content);
					}catch (Exception e) {
						FyzbStatService.instance().onPageView("XunFei_viewnull");
					}
				}
	
				@Override
				public void onLoadingCancelled(String arg0, View arg1) {
					FyzbStatService.instance().onPageView("XunFei_cancel");
				}
			});
			// The container is added at once, so the area is in place before the image arrives.
			adview_content.addView(mImageView);
			rightBtn.setText("去看看");
			iv_ads_left_arrow.setBackgroundResource(R.drawable.exit_ads_arrow);
			ib_close_ads.setBackgroundResource(R.drawable.bg_button_close_ads);
			if(ImageViewforAds != null){
				ImageViewforAds.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						adview_content.setBackgroundColor(Color.TRANSPARENT);
						aDPopupWindow.dismiss();
						if (mPopup_gray_background_mask != null) {
							mPopup_gray_background_mask.setVisibility(View.GONE);
						}
						// The click is forwarded after dismissal has been requested, and the event
						// name uses LAST_FPROM.
						iflyAd.onClicked(v);
						if (StringUtils.isEquals(LAST_FPROM, FROM_MAINACTIVITY)) {
							FyzbStatService.instance().onPageView("mobile_ad_XunFeiClickAll_main");
						} else if (StringUtils.isEquals(LAST_FPROM, FROM_VIDEOPLAYER)) {
							FyzbStatService.instance().onPageView("mobile_ad_XunFeiClickAll_video");
						}
					}
				});
			}
			LogOut.d("--------->show xunfei");
		}
	}
	
	//显示百度广告
	private void showBaiduView() {
		// Hides the close button for this type; dismissal then comes from the exit button, an
		// outside tap, the right panel or BaiduAdsManager's dismiss callback.
		close_ads.setVisibility(View.GONE);
		adview_content.removeAllViewsInLayout();
		adview_content.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
		BaiduAdsManager.ShowAd(adview_content);
		BaiduAdsManager.setOnAdDismissedListener(new BaiduAdsManager.OnAdDismissedListener() {
			@Override
			public void onDismissed() {
				// Closing the popup leads to onDismiss, which removes this listener again.
				adview_content.setBackgroundColor(Color.TRANSPARENT);
				aDPopupWindow.dismiss();
			}
		});
		BaiduAdsManager.setOnAdShowListener(new BaiduAdsManager.OnAdShowListener() {
			@Override
			public void onShow() {
				// The area stays transparent until BaiduAdsManager reports the ad as shown.
				adview_content.setBackgroundColor(Color.WHITE);
				
			}
		});
		rightBtn.setText("去看看");
		iv_ads_left_arrow.setBackgroundResource(R.drawable.exit_ads_arrow);
		ib_close_ads.setBackgroundResource(R.drawable.bg_button_close_ads);
		LogOut.d("--------->show baidu cp use invoke");
	}

	//显示有米
	private void showYouMiView(View YView) {
		adview_content.removeAllViewsInLayout();
		if(YView!= null){
			((ImageView)YView).setScaleType(ImageView.ScaleType.CENTER_CROP);
			YView.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
		}else{
			adview_content.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
		}
		adview_content.addView(YView);
		rightBtn.setText("去看看");
		iv_ads_left_arrow.setBackgroundResource(R.drawable.exit_ads_arrow);
		ib_close_ads.setBackgroundResource(R.drawable.bg_button_close_ads);
		LogOut.d("--------->show youmi");
	}

	//显示广告
	private void showAdsView(View view) {
		// Puts the AdInstl view into the ad area and reports an impression; an impression failure
		// is only logged.
		adview_content.removeAllViewsInLayout();
		try{
			int adswidth = ((ViewGroup)view).getChildAt(0).getLayoutParams().width;
			int adsheight = ((ViewGroup)view).getChildAt(0).getLayoutParams().height;
			// Resizes only when both dimensions exceed the default or both are zero or below,
			// which covers MATCH_PARENT and WRAP_CONTENT. Example: 1000x900 against 945x787 is
			// resized, while 1000x500 is kept.
			if((adswidth > defaultWidth && adsheight > defaultHeight)||(adswidth <= 0 && adsheight <= 0))
			view.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
		}catch (Exception e) {
			// With no first child, or a view that is not a ViewGroup, the default size is used.
			view.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
		}
		try{
			adInstlManager.impressionAdReport();
		}catch (Exception e) {
			e.printStackTrace();
		}
		adview_content.addView(view);
		rightBtn.setText("去看看");
		iv_ads_left_arrow.setBackgroundResource(R.drawable.exit_ads_arrow);
		ib_close_ads.setBackgroundResource(R.drawable.bg_button_close_ads);
		LogOut.d("--------->show ads");
	}

	//显示自己广告 - page
	private void showCoolAppView(View mView,ImageView imageView) {
		// Shows the stored bitmap as the background of the image view at the default size. Its
		// click handler repeats the right button's promoted-app branch but logs the Img event
		// names.
		adview_content.removeAllViewsInLayout();
		imageView.setLayoutParams(new RelativeLayout.LayoutParams(defaultWidth, defaultHeight));
		adview_content.addView(mView);

		rightBtn.setText("去看看");
		iv_ads_left_arrow.setBackgroundResource(R.drawable.exit_ads_arrow);
		ib_close_ads.setBackgroundResource(R.drawable.bg_button_close_ads);
		Drawable drawable = new BitmapDrawable(GlobalConfig.instance().getResources(), bitmap);
		if (Build.VERSION.SDK_INT >= 16) {
			imageView.setBackground(drawable);
		} else {
			imageView.setBackgroundDrawable(drawable);
		}
		
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ADS_TYPE == SHOW_OURADS) {
					if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
						FyzbStatService.instance().onPageView("ADClickOurImg_main");
						CoolApp app = currentApp;
						if (app == null) {
						} else {
							if (!app.getIsWebView()) {
								// 淡出动画结束后关闭popupwindow
								Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.popup_anim_fade_out);
								anim.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationStart(Animation animation) {}
				
									@Override
									public void onAnimationRepeat(Animation animation) {}
				
									@Override
									public void onAnimationEnd(Animation animation) {
										final Handler handler = new Handler();
										handler.post(new Runnable() {
											@Override
											public void run() {
												aDPopupWindow.dismiss();
											}
										});
									}
								});
								view.startAnimation(anim);
							}
						}
					} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
						FyzbStatService.instance().onPageView("ADClickOurImg_video");
					}
					showCoolAppDownload();
				}
			}
		});
		tv_joke_text.setVisibility(View.GONE);
		LogOut.d("--------->show coolapp");
	}
	
	//显示段子图片
	private void showJokeImgView(Bitmap tmpBitmap, View jokeview) {
		adview_content.addView(jokeview);
		Drawable drawable = new BitmapDrawable(GlobalConfig.instance().getResources(), tmpBitmap);
		if (Build.VERSION.SDK_INT >= 16) {
			ourAds_text_layout.setBackground(drawable);
		} else {
			ourAds_text_layout.setBackgroundDrawable(drawable);
		}
		tv_joke_text.setVisibility(View.GONE);

		rightBtn.setText("下一个");
		iv_ads_left_arrow.setBackgroundResource(R.drawable.exit_joke_arrow);
		ib_close_ads.setBackgroundResource(R.drawable.bg_button_close_joke);
	}

	//显示段子
	private void showJokeTextView(String text, View jokeview) {
		// A null jokeview keeps the current content and only swaps the text; the right button's
		// joke branch relies on this.
		if(jokeview != null){
			adview_content.removeAllViewsInLayout();
			adview_content.addView(jokeview);
		}
		tv_joke_text.setText(text);
		ourAds_text_layout.setBackgroundColor(Color.parseColor("#eaeaea"));
		tv_joke_text.setVisibility(View.VISIBLE);

		// The "下一个" label and the joke arrow and close icons mark the joke state; the ad helpers
		// set these back to "去看看" and the ad icons.
		rightBtn.setText("下一个");
		iv_ads_left_arrow.setBackgroundResource(R.drawable.exit_joke_arrow);
		ib_close_ads.setBackgroundResource(R.drawable.bg_button_close_joke);
	}

	/**
	 * Logs the click by package name before the fast-click check, so rapid repeat taps are still
	 * counted. It then either opens the web page or installs or downloads the app.
	 */
	private void showCoolAppDownload() {
		if (StringUtils.isEquals(mFromWhere, FROM_MAINACTIVITY)) {
			FyzbStatService.instance().onPageView("ADClickOur_main_" + currentApp.getCoolAppPackageName());
		} else if (StringUtils.isEquals(mFromWhere, FROM_VIDEOPLAYER)) {
			FyzbStatService.instance().onPageView("ADClickOur_video_" + currentApp.getCoolAppPackageName());
		}
		if(!BasicToolUtil.isFastClick()){
			CoolApp app = currentApp;
			if (app != null) {
				// Web-type apps open their URL in FyzbPlayWebViewActivity under the KEY_URL extra.
				if (app.getIsWebView()) {
					Intent intent = new Intent(mContext, FyzbPlayWebViewActivity.class);
					intent.putExtra("KEY_URL", app.getCoolAppUrl());
					mContext.startActivity(intent);
				} else {
					// A positive getDownload value installs directly. A status of 2 shows the
					// downloading toast and starts nothing. Otherwise a new download starts.
					if (app.getDownload() > 0) {
						CoolAppDownloadManager.getInstance().installApp(app);
					} else if (CoolAppDownloadManager.getInstance().getDownloadedAppStatus(
							app.getCoolAppPackageName()) == 2) {
						Toast.makeText(GlobalConfig.instance().getApplicationContext(), "下载中暂时不能下载", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(mContext,mContext.getString(R.string.cool_app_download_start),Toast.LENGTH_SHORT).show();
						CoolAppDownloadManager.getInstance().downloadApp(app, 4, mContext);
					}
				}
			}
		}
	}
	
	/**
	 * The host's exit action, called when the user taps the exit button.
	 */
	public interface OnButtonClickListener {
		void onClick();
	}

	public void cancelRetry(){
		if(adViewManager != null){
			adViewManager.cancelRetry();
		}
	}
	
	/**
	 * Pre-fetches ads from all three providers; mayShowFirst goes only to KAdViewsManager.
	 */
	public void requestADS(boolean mayShowFirst){
		if(adViewManager != null){
			adViewManager.requestADS(mayShowFirst);
		}
		if(kiflyAdsManager != null){
			kiflyAdsManager.requestADS();
		}
		BaiduAdsManager.requestADS();
		
	}

	public void setOnButtonClickListener(OnButtonClickListener l) {
		mOnClickListener = l;
	}
	public void setOnADShowErrorListener(
			FyzbExitAdsControl.OnADShowErrorListener l){
		mShowErrorListener = l;
	}
	public interface OnADShowErrorListener{
		void onError();
	}
	public void onDestroy(){
	}
	
	/**
	 * Stops KAdViewsManager's pending retries while the host is stopped.
	 */
	public void onStop(){
		cancelRetry();
	}
	
	/**
	 * Starts at -1, so the first onResume always passes the 60-second check.
	 */
	long lastRequestAD = -1;
	public void onResume(){
		long currentTime = System.currentTimeMillis();
		// Throttles refills to one per minute. Example: resumes at t and t+30000 ms request only
		// once, and a resume at t+61000 ms requests again.
		if(GlobalConfig.instance().isCanShowAD() && currentTime - lastRequestAD > 60000){
			lastRequestAD = currentTime;
			requestADS(false);
		}
	}

}
