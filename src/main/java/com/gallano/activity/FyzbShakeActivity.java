/*
 * Runs a shake-to-discover screen. A shake, when listening is enabled and this activity is on top,
 * may play a sound and vibrate (both tied to the sound switch), rotates the icon and pauses the
 * listener. It then posts SHAKING_START, which asks the adapter for fresh channels, and
 * SHAKING_EVENT two seconds later, which stops vibration and resumes listening. When the adapter
 * reports data, its callback posts SHAKING_END, which opens the drawer holding the results. The
 * Handler exists only between onResume and onDestroy, and the sound switch is kept in shared
 * preferences.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.FyzbEventControler;
import com.gallano.fragment.DataRequestCallBack;
import com.gallano.fragment.ShakeAdpter;
import com.gallano.fun.FunTagEnum;
import com.gallano.fun.ShakeListener;
import com.gallano.fun.ShakeRecord;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.ui.SensorMoveRelativeLayout;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.UIUtils;

import java.io.IOException;

@SuppressLint("NewApi")
public class FyzbShakeActivity extends FyzbBaseActivity {
	
	/**
	 * Fetched in init; SHAKING_EVENT cancels any vibration still running.
	 */
	private Vibrator			mVibrator;
	/**true can shake**/
	private boolean	 			canVibrator = false;
	private ListView			mList;
	private ShakeAdpter			mAdpter;
	
	/**
	 * Handler message codes: START refreshes the results, EVENT ends the vibration and restarts
	 * listening, END swaps the tips back and opens the drawer.
	 */
	private static final int SHAKING_START = 0x01;
	private static final int SHAKING_EVENT = 0x02;
	private static final int SHAKING_END = 0x03;

	/**
	 * Rebuilt on every onResume and set to null in onDestroy; the callbacks check it for null
	 * before posting, so late work after destroy is dropped.
	 */
	private Handler				mHandler;
	private ShakeListener 		mShakeListener = null;
	
	private SlidingDrawer		mDrawer;
	private View 				mShakeTip;
	private View				mShakingTip;
	private Button				mBtnRight;
	private ImageView			mDrawerBtn,mShakeIcon;
	public View 				mTitleBar;
	private SensorMoveRelativeLayout smrl_cloud;
	/**
	 * Lets hideTitleBar and resumeTitleBar change the view only when the state really changes.
	 */
	private boolean isTitleBarVisible = true;
	
	private MediaPlayer mediaPlayer;//音频播放
	private AssetManager assetManager;
	/**
	 * Read from preferences in onCreate, defaulting to true; it gates both the shake sound and the
	 * vibration.
	 */
	private boolean isShakeSoundOn = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.layout_shake);
		
		//云彩浮动效果
		smrl_cloud = (SensorMoveRelativeLayout) this.findViewById(R.id.smrl_cloud);
		smrl_cloud.SetSmoothness(8);
		smrl_cloud.SetMoveRadius(UIUtils.getPixels(1, 20));
		
		mTitleBar = findViewById(R.id.fyzb_title_bar);
		
		// One Toast is reused for every sound-switch tap, so a fast second tap can cancel the one
		// that is showing.
		toast = new Toast(getApplicationContext());
		
		////初始化摇一摇声音
		assetManager = getAssets();
		// An IOException while opening or preparing the asset is swallowed, so the screen still
		// opens.
		try {
			AssetFileDescriptor afd = assetManager.openFd("shakesound.mp3");
			mediaPlayer = new MediaPlayer();
			
			// The offset and length are passed because openFd gives a region inside the APK, not a
			// standalone file.
			mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			afd.close();
			mediaPlayer.prepare();
		} catch (IOException e) {
		}
		
		inflater = getLayoutInflater();
		isShakeSoundOn = SharedPreferenceUtil.getBoolean(this, "fyzb_shake", "shake_sound_switch", true);
		
		((TextView)findViewById(R.id.fyzb_title_bar_title)).setText(R.string.tab_shake);
		findViewById(R.id.fyzb_title_btn_left).setVisibility(View.VISIBLE);
		mBtnRight = (Button) findViewById(R.id.fyzb_title_btn_right);
		mBtnRight.setVisibility(View.VISIBLE);
		mBtnRight.setBackgroundResource(isShakeSoundOn ? R.drawable.shake_sound_on : R.drawable.shake_sound_off);
		mBtnRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// On a fast repeat tap the visible toast is cancelled and the sound setting is
				// left as it was.
				if(BasicToolUtil.isFastClick()){
					toast.cancel();
				}else{
					FyzbShakeActivity.this.switchShakeSound();
					mBtnRight.setBackgroundResource(isShakeSoundOn ? R.drawable.shake_sound_on : R.drawable.shake_sound_off);
					// A fresh toast view is inflated each time, so its icon and text match the
					// state just switched to.
					toastView = inflater.inflate(R.layout.shake_toast, null);
					shake_sound_image = (ImageView) toastView.findViewById(R.id.shake_sound_image);
					shake_sound_text = (TextView) toastView.findViewById(R.id.shake_sound_text);
					
					shake_sound_image.setBackgroundResource(isShakeSoundOn ? R.drawable.shake_toast_sound_on : R.drawable.shake_toast_sound_off);
					shake_sound_text.setText(isShakeSoundOn ? R.string.tip_shake_sound_on : R.string.tip_shake_sound_off);
					
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 200);
					toast.setDuration(android.widget.Toast.LENGTH_SHORT);
					toast.setView(toastView);
					toast.show();
				}
			}
		});
		
		mShakeIcon = (ImageView) findViewById(R.id.fyzb_shake_icon);
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		mShakeTip = findViewById(R.id.fyzb_shake_tip);
		mShakingTip = findViewById(R.id.fyzb_shaking_tip);
		mDrawerBtn = (ImageView) findViewById(R.id.handle);
		mDrawerBtn.setBackgroundResource(R.drawable.shake_btn_up);

		mList = (ListView) findViewById(R.id.fyzb_shake_content);		
		mAdpter = new ShakeAdpter(this);		
		mAdpter.setCallback(new DataRequestCallBack() {			
			@Override
			public void onFinish(boolean hasData) {
				// Null after onDestroy, so results that arrive after the screen is gone are
				// ignored.
				if(mHandler == null){
					return;
				}
				if(hasData){
					// The two-second delay lets the shaking tip stay on screen before SHAKING_END
					// opens the drawer; with no data only the empty toast is shown.
					mHandler.sendEmptyMessageDelayed(SHAKING_END, 2000);
				} else {
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.tip_shake_empty);
				}
			}
		});
		mList.setAdapter(mAdpter);
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				ShakeRecord record = mAdpter.getItem(pos);
				record.getTag().contains(FunTagEnum.XXX.name());
				FyzbStatService.instance().onPageView("chooseShake");
				// The item is removed only when playChannel reports success; if that empties the
				// list, the open drawer is closed.
				if(FyzbEventControler.playChannel(FyzbShakeActivity.this, record, true)) {
					FyzbStatProxy.instance().onEvent(FyzbShakeActivity.this, StatEnum.PLAYER, "player_from_shake");
					
					mAdpter.removeItem(pos);
					if(mAdpter.getCount() == 0 && mDrawer.isOpened()){
						mDrawer.animateToggle();
					}
				}
				if(null != record){
					FyzbStatProxy.instance().onEvent(FyzbShakeActivity.this, StatEnum.SHAKING, record.getTag());
					FyzbStatProxy.instance().onEvent(FyzbShakeActivity.this, StatEnum.SHAKING, "playing"+BasicToolUtil.getTimeLabel());
				}
			}
		});
		// Runs after the drawer, its handle and the adapter are bound, because the listeners set
		// up there use them.
		init();
		
		// Paired with onEventEnd in onDestroy under the same FRACTION_SHAKE label.
		FyzbStatProxy.instance().onEventStart(this, StatEnum.STANDING_PAGE, FRACTION_SHAKE);
	}
	
	private void init(){
		
		mVibrator = (Vibrator) getApplication().getSystemService(Service.VIBRATOR_SERVICE);
		
		// Opening swaps the handle icon and hides the title bar; closing reverses both. Below API
		// 16 setBackgroundDrawable is used, since setBackground needs API 16.
		mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				if(Build.VERSION.SDK_INT < 16){
					mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_btn_down));
				} else {
					mDrawerBtn.setBackground(getResources().getDrawable(R.drawable.shake_btn_down));
				}
				//hide title bar
				hideTitleBar();
			}
		});
		
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				if(Build.VERSION.SDK_INT < 16){
					mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.shake_btn_up));
				} else {
					mDrawerBtn.setBackground(getResources().getDrawable(R.drawable.shake_btn_up));
				}
				//resume title bar
				resumeTitleBar();
			}
		});
		
		mShakeListener = new ShakeListener();
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			
			@Override
			public void onShake() {
				// Ignored unless switchState(true) enabled listening and this activity is the top
				// one.
				if(canVibrator && BasicToolUtil.isActivityAtTop(FyzbShakeActivity.this)){
					long curTime = System.currentTimeMillis() ;
					// Each shake, accepted or not, moves lastShakeTime, so steady shaking keeps
					// the window open. Example: shakes at 1000, 2500 and 4600 ms give gaps of 1500
					// (ignored, time becomes 2500) and 2100 (accepted).
					if ( curTime - lastShakeTime <2000 ){
						lastShakeTime = curTime;
						return;
					}
					lastShakeTime = curTime;
					if (mDrawer.isOpened()){
						mDrawer.animateToggle();
					}
					if(isShakeSoundOn){//判断手机摇一摇声音开关是否打开
						// Vibration comes with the sound only, so switching the sound off also
						// silences vibration.
						mediaPlayer.start();
						startVibrato(); //开始 震动
						FyzbStatProxy.instance().onEvent(FyzbShakeActivity.this, StatEnum.SHAKING, "shake_sound_on"+BasicToolUtil.getTimeLabel());
					}
					startAnim();
					
					//停用摇一摇
					mShakeListener.stop();
					
					// The listener was stopped above; only SHAKING_EVENT, two seconds later,
					// starts it again.
					if(mHandler != null) {
						// 构入摇一摇计算任务
						mHandler.sendEmptyMessage(SHAKING_START);
						//两秒后停止震动并恢复摇一摇
						mHandler.sendEmptyMessageDelayed(SHAKING_EVENT, 2000);
					}
				}
			}
		});
	}
	
	//执行摇一摇动画
	private void startAnim() {		
		// Swings the icon from 0 to -30 degrees about its bottom centre (x 0.5, y 1.0 of its own
		// size).
		RotateAnimation animation = new RotateAnimation(0, -30, 
				RotateAnimation.RELATIVE_TO_SELF, 0.5f, 
				RotateAnimation.RELATIVE_TO_SELF, 1.0f);
		// A repeat count of 3 with REVERSE gives four 500 ms passes, 2000 ms in all, matching the
		// delay before SHAKING_EVENT.
		animation.setRepeatCount(3);
		animation.setRepeatMode(Animation.REVERSE);
		animation.setDuration(500);
		mShakeIcon.startAnimation(animation);
	}
	/*
	 * 开始震动发生摇一摇动作
	 */
	private void startVibrato(){
		// Waits and buzzes add up to 500+200+500+200 = 1400 ms, so the pattern ends before
		// SHAKING_EVENT cancels it at 2000 ms.
		mVibrator.vibrate( new long[]{500, 200, 500, 200}, -1); //第一个｛｝里面是节奏数组， 第二个参数是重复次数，-1为不重复，非-1从pattern的指定下标开始重复
	}

	/**
	 * Called with true from onResume and false from onPause; canVibrator gates onShake even when
	 * the listener still fires.
	 */
	public void switchState(boolean isOpen){
		canVibrator = isOpen;
		if(null != mShakeListener){
			if (isOpen){
				mShakeListener.start();
			} else {
				mShakeListener.stop();
			}
		}
	}
	
	/**
	 * Only a pending SHAKING_EVENT is removed, so the listener is not restarted; the listener is
	 * detached and the player released.
	 */
	protected void onDestroy() {
		FyzbStatProxy.instance().onEventEnd(this, StatEnum.STANDING_PAGE, FRACTION_SHAKE);
		if(null != mShakeListener){
			if(mHandler != null) {
				mHandler.removeMessages(SHAKING_EVENT);
			}
			mShakeListener.stop();
			mShakeListener.setOnShakeListener(null);
			mShakeListener = null;
		}

		mHandler = null;
		if(mediaPlayer != null){
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onDestroy();
	}
	
	public void onPause() {
		super.onPause();
		//当用户按home键的情况下，解决释放他们与其它模块的一些联系的问题。
		if(mHandler != null) {
			// Removing SHAKING_EVENT keeps a pending restart from turning listening back on while
			// the screen is in the background.
			mHandler.removeMessages(SHAKING_EVENT);
		}
		switchState(false);
	}

	public void onResume() {
		// Bound to the main thread, where the adapter callback and the shake path post to it.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case SHAKING_START:
					FyzbStatProxy.instance().onEvent(FyzbShakeActivity.this, StatEnum.SHAKING, "shaking_count");
					FyzbStatProxy.instance().onEvent(FyzbShakeActivity.this, StatEnum.SHAKING, "shaking_"+BasicToolUtil.getTimeLabel());
					if(mAdpter != null) { // 先显示搜索图标，搜索结果上来之后显示头图，保证过程中没有空白图片片区域阻碍用户操作
						mShakeTip.setVisibility(View.GONE);
						mShakingTip.setVisibility(View.VISIBLE);
						mAdpter.updateChannelData();
					}
					break;
				// Runs two seconds after an accepted shake: stops vibration and resumes shake
				// detection.
				case SHAKING_EVENT:
					if(mVibrator!= null) {
						mVibrator.cancel();
					}
					if(null != mShakeListener){
						mShakeListener.start();
					}
					break;
				// Swaps the shaking tip back to the idle tip and opens the drawer if it is not
				// already open.
				case SHAKING_END:
					if(mDrawer!=null){
						mShakingTip.setVisibility(View.GONE);
						mShakeTip.setVisibility(View.VISIBLE);
						if(!mDrawer.isOpened()) {
							mDrawer.animateToggle();
						}
					}
					break;
				}
			}
		};
		
		// Turns on shake detection each time the screen returns to the front.
		switchState(true);
		
		//hide title bar
		if(mDrawer!=null && mDrawer.isOpened()){
			// Keeps the title bar hidden when the screen comes back with the drawer still open.
			hideTitleBar();
		}
		super.onResume();
	}
	       
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first; only with the drawer closed does it leave, sliding out
		// to the right.
		if(mDrawer!=null && mDrawer.isOpened()){
			mDrawer.animateToggle();
		}else{
			super.onBackPressed();
			this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);	
		}
	}
	
	//摇一摇提示
	private Toast toast;
	/**
	 * Inflater and views for the custom sound-switch toast, set up in onCreate and the
	 * right-button click handler.
	 */
	private LayoutInflater inflater ;
	private View toastView ;
	private ImageView shake_sound_image ;
	private TextView shake_sound_text;
	//隐藏标题栏
	public void hideTitleBar(){
		if(isTitleBarVisible){
			mTitleBar.setVisibility(View.GONE);		
			isTitleBarVisible = false;
		}
	}
	///恢复标题栏
	public void resumeTitleBar(){
		if(!isTitleBarVisible){
			mTitleBar.setVisibility(View.VISIBLE);		
			isTitleBarVisible = true;
		}
	}
	
	/**
	 * Flips the flag and saves it under the same file and key that onCreate reads.
	 */
	private void switchShakeSound(){
		if(isShakeSoundOn){
			isShakeSoundOn = false;
		}else{
			isShakeSoundOn = true;
		}
		SharedPreferenceUtil.saveBoolean(getApplicationContext(), "fyzb_shake", "shake_sound_switch", isShakeSoundOn);
	}
	
	/**
	 * Starting at 0 means the first shake always passes the two-second check.
	 */
	private long lastShakeTime = 0 ;
	
	/**
	 * Label for the page-stay statistic, started in onCreate and ended in onDestroy.
	 */
	private final static String FRACTION_SHAKE = "shake";
}
