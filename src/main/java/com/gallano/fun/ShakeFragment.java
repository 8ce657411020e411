/*
 * Runs the shake screen. A detected shake plays an icon animation and a vibration, then posts
 * messages to a handler. The handler logs stats, asks the adapter to load channels, and after the
 * adapter reports data, shows the results in a sliding drawer. Tapping a result plays the channel
 * and removes it from the list. The handler exists only between onResume and onDestroyView. Shake
 * detection runs only while the fragment is selected and resumed, and it is paused for two seconds
 * after each accepted shake.
 */
package com.gallano.fun;

import air.fyzb3.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;

import com.gallano.FyzbEventControler;
import com.gallano.activity.FyzbMainActivity2;
import com.gallano.fragment.DataRequestCallBack;
import com.gallano.fragment.FyzbBaseFragment;
import com.gallano.fragment.ShakeAdpter;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.FyzbLocation;
import com.gallano.util.GlobalConfig;
import com.gallano.util.UIUtils;

/**
 * NewApi is suppressed because setBackground is called only behind an SDK_INT >= 16 check.
 */
@SuppressLint("NewApi")
public class ShakeFragment extends FyzbBaseFragment {
	/**
	 * 开始摇一摇事件,发送
	 */
	private final static int SHAKING_START = 1;

	/***
	 * 摇一摇事件结束
	 */
	private final static int SHAKING_EVENT = 2;
	/**
	 * Posted from the adapter callback two seconds after data arrives; it restores the idle tip
	 * and opens the drawer.
	 */
	private final static int SHAKING_END = 3;
	private ShakeAdpter mAdpter;

	private SlidingDrawer mDrawer;
	private ImageView mDrawerBtn;
	private ImageView mShakeIcon;
	private ListView mList;
	/**
	 * Created in onResume and set to null in onDestroyView, so every use checks for null first.
	 */
	private android.os.Handler mHandler;
	private View mShakeTip, mShakingTip;
	private Vibrator mVibrator;
	/**
	 * Written only by switchState; it gates onShake and decides whether SHAKING_EVENT restarts the
	 * listener.
	 */
	private boolean canVibrator = false;
	/**
	 * Time of the last shake seen, accepted or not, used by the debounce in onShake.
	 */
	private long lastShakeTime = 0L;

	private ShakeListener mShakeListener = null;
	/**
	 * 如果摇一摇fragment是处于当前显示fragment下那么isShakeFragmentSelected就为true
	 */
	private boolean isShakeFragmentSelected = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layout_shake, container, false);
		mShakeIcon = (ImageView) view.findViewById(R.id.fyzb_shake_icon);
		mDrawer = (SlidingDrawer) view.findViewById(R.id.slidingDrawer);
		mShakeTip = view.findViewById(R.id.fyzb_shake_tip);
		mShakingTip = view.findViewById(R.id.fyzb_shaking_tip);
		mDrawerBtn = (ImageView) view.findViewById(R.id.handle);
		mDrawerBtn.setBackgroundResource(R.drawable.shake_btn_up);
		mList = (ListView) view.findViewById(R.id.fyzb_shake_content);
		mAdpter = new ShakeAdpter(getActivity());
		mAdpter.setCallback(new DataRequestCallBack() {

			@Override
			public void onFinish(boolean state) {
				// After onDestroyView the handler is null, so a late result is dropped, including
				// the empty-result toast.
				if (mHandler != null) {
					if (state) {// 如果摇到数据,就延迟2秒,显示摇到的数据
						mHandler.sendEmptyMessageDelayed(SHAKING_END, 2000);
					} else {// 如果没有摇到数据
						UIUtils.showToast(GlobalConfig.instance()
								.getApplicationContext(),
								R.string.tip_shake_empty);
					}

				}
			}
		});
		mList.setAdapter(mAdpter);
		mList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShakeRecord entity = mAdpter.getItem(position);
				FyzbStatService.instance().onPageView("chooseShake");
				// An item leaves the list only when playChannel reports success; the drawer closes
				// once the last item is gone.
				if (FyzbEventControler.playChannel(getActivity(), entity, true)) {
					FyzbStatProxy.instance().onEvent(getActivity(),
							StatEnum.PLAYER, "player_from_shake");
					mAdpter.removeItem(position);
					if (mAdpter.getCount() == 0) { // 如果列表为空了，则收起菜单
						if (mDrawer.isOpened()) {
							mDrawer.animateToggle();
						}
					}
				}
				if (entity != null) {
					FyzbStatProxy.instance()
							.onEvent(getActivity(), StatEnum.SHAKING,
									entity.getTag());
					FyzbStatProxy.instance().onEvent(getActivity(),
							StatEnum.SHAKING,
							"playing" + BasicToolUtil.getTimeLabel());

					FyzbStatProxy.instance().onEvent(getActivity(),
							StatEnum.SHAKING_PLAY, entity.getChannelID());
				}
			}
		});
		// Must run after the views above are found, because init attaches listeners to mDrawer.
		init();
		return view;
	}

	private void init() {

		mVibrator = (Vibrator) getActivity().getApplication().getSystemService(
				Context.VIBRATOR_SERVICE);

		mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {
			@Override
			public void onDrawerOpened() {
				// View.setBackground exists only from API 16, so older devices use the deprecated
				// setBackgroundDrawable.
				if (Build.VERSION.SDK_INT < 16) {
					mDrawerBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shake_btn_down));
				} else {
					mDrawerBtn.setBackground(getResources().getDrawable(
							R.drawable.shake_btn_down));
				}
				((FyzbMainActivity2) getActivity()).hideTitleBar();
			}
		});
		mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {
			@Override
			public void onDrawerClosed() {
				if (Build.VERSION.SDK_INT < 16) {
					mDrawerBtn.setBackgroundDrawable(getResources()
							.getDrawable(R.drawable.shake_btn_up));
				} else {
					mDrawerBtn.setBackground(getResources().getDrawable(
							R.drawable.shake_btn_up));
				}

				((FyzbMainActivity2) getActivity()).resumeTitleBar();
			}
		});

		mShakeListener = new ShakeListener();
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {

			@Override
			public void onShake() {
				// A shake is ignored unless this fragment is selected, shaking is enabled and the
				// activity is on top.
				if (!isShakeFragmentSelected || !canVibrator
						|| !BasicToolUtil.isActivityAtTop(getActivity())) { // 不在摇一摇界面下，不摇
					return;
				}

				long now = System.currentTimeMillis();
				// SHAKING_EVENT (2) doubles as a seconds count, giving a 2000 ms window. A
				// rejected shake still resets lastShakeTime. With shakes at 0 ms (accepted) and
				// 1500 ms (rejected), the next accepted shake must come at 3500 ms or later.
				if ((now - lastShakeTime) < (SHAKING_EVENT * 1000)) {
					lastShakeTime = now;
					return;
				} else {
					lastShakeTime = now;
				}

				if (mDrawer.isOpened()) {
					mDrawer.animateToggle();
				}
				startAnim();
				// Stopping the listener blocks new shakes while the animation and vibration run;
				// SHAKING_EVENT restarts it.
				mShakeListener.stop();
				startVibrato();
				// If the handler is null, no restart message is posted, and the listener stays
				// stopped until switchState(true).
				if (mHandler != null) {
					mHandler.sendEmptyMessage(SHAKING_START);
					mHandler.sendEmptyMessageDelayed(SHAKING_EVENT,
							SHAKING_EVENT * 1000); // 两秒后摇一摇结束
				}
			}
		});
	}

	private void startAnim() {
		// Swings the icon to -30 degrees about its bottom centre.
		RotateAnimation anim = new RotateAnimation(0f, -30f, // 起始和结束的角度
				Animation.RELATIVE_TO_SELF, 0.5f, // 旋转的基准X轴坐标
				Animation.RELATIVE_TO_SELF, 1); // 旋转的基准Y轴坐标

		// Three reversed repeats give four 500 ms passes, so the swing lasts about 2000 ms,
		// matching the SHAKING_EVENT delay.
		anim.setRepeatCount(3); // 重复次数
		anim.setRepeatMode(Animation.REVERSE);
		anim.setDuration(500);
		mShakeIcon.startAnimation(anim);
	}

	private void startVibrato() {
		// Vibrator patterns alternate off and on times: wait 500, buzz 200, wait 500, buzz 200.
		// The -1 means the pattern does not repeat.
		long[] pattern = { 500, 200, 500, 200 };
		mVibrator.vibrate(pattern, -1);
	}

	/**
	 * 选择本Fragment
	 */
	public void selectFragment(boolean isSelected) {
		// The selection flag persists across pause and resume, so onResume can restart shaking for
		// the visible tab.
		isShakeFragmentSelected = isSelected;
		switchState(isSelected);
		if (isSelected) {
			if (mDrawer != null) {
				// 关闭Drawer,并恢复标题栏
				if (mDrawer.isOpened()) {
					mDrawer.close();
				}
			}
		}
	}

	/**
	 * 启动或停止摇一摇
	 */
	public void switchState(boolean canShake) {
		canVibrator = canShake;
		// The listener is null before init and after onDestroyView; the flag is still recorded.
		if (mShakeListener != null) {
			if (canShake) {
				mShakeListener.start();
			} else {
				mShakeListener.stop();
			}
		}
	}

	@Override
	public void onDestroyView() {
		if (mShakeListener != null) {
			if (mHandler != null) {
				// Removing the pending SHAKING_EVENT keeps the handler from restarting a listener
				// that is being released below.
				mHandler.removeMessages(SHAKING_EVENT);
			}
			mShakeListener.stop();
			mShakeListener.setOnShakeListener(null);
			mShakeListener = null;
		}

		mHandler = null;
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only shaking stops here; isShakeFragmentSelected is kept so that onResume can turn
		// shaking back on.
		switchState(false);
	}

	@Override
	public void onResume() {
		// A new handler is built on every resume, replacing the one from the previous resume.
		mHandler = new android.os.Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				default:
					break;
				case SHAKING_START:
					FyzbStatProxy.instance().onEvent(getActivity(),
							StatEnum.SHAKING, "shaking_count");
					FyzbStatProxy.instance().onEvent(
							getActivity(),
							StatEnum.SHAKING,
							"shaking_" + BasicToolUtil.getTimeLabel());
					// A missing location is still counted, with a null city.
					FyzbLocation location = GlobalConfig.instance()
							.getLocation();
					if (location != null) {
						FyzbStatProxy.instance().onEvent(getActivity(),
								StatEnum.CITY_SHAKE, location.getCity());
					} else {
						FyzbStatProxy.instance().onEvent(getActivity(),
								StatEnum.CITY_SHAKE, null);
					}
					if (mAdpter != null) {
						mShakeTip.setVisibility(View.GONE);
						mShakingTip.setVisibility(View.VISIBLE);
						// Loads channel data, which ends in the adapter's onFinish callback above,
						// which posts SHAKING_END or shows a toast.
						mAdpter.updateChannelData();
					}
					break;
				case SHAKING_EVENT:
					if (mVibrator != null) {
						mVibrator.cancel();
					}
					// not while paused or on another tab: switchState restarts it there
					if (mShakeListener != null && canVibrator) {
						mShakeListener.start();
					}
					break;
				case SHAKING_END:
					if (mDrawer != null) {
						mShakingTip.setVisibility(View.GONE);
						mShakeTip.setVisibility(View.VISIBLE);
						// The drawer opens only if the user is still on this tab; otherwise just
						// the tips are reset.
						if (isShakeFragmentSelected && !mDrawer.isOpened()) {
							mDrawer.animateToggle();
						}
					}
					break;
				}
			}
		};

		if (isShakeFragmentSelected) {
			switchState(true);
		}
		if (mDrawer != null) {
			// A drawer left open keeps the title bar hidden after returning, as onDrawerOpened
			// does.
			if (mDrawer.isOpened()) {
				((FyzbMainActivity2) getActivity()).hideTitleBar();
			}
		}
		super.onResume();
	}

}
