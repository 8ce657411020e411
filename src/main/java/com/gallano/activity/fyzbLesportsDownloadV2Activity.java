/*
 * Shows a channel-image screen with a popup that pretends to download the Lesports plugin, then
 * offers an install button. onCreate builds the layout, the popup and a Handler, but only when the
 * channel image URL for the "cid" extra is found. The popup is shown later, in
 * onWindowFocusChanged. There it starts a one-second scale animation on the progress bar and a
 * Handler loop that fills in a matching "xKb/yKb" counter from startTime. When the animation ends
 * the install button is enabled, and any dismissal of the popup finishes the activity.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.gallano.channel.ChannelHelper;
import com.gallano.lesports.LesportsHelper;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

public class fyzbLesportsDownloadV2Activity extends FyzbBaseActivity {
	PopupWindow popupWindow;
	private static final int ANIMATION_TIME = 1000;
	private static final int UPDATE_TEXT = 1;
	private TextView tv_progress_percent;
	private TextView tv_title;
	private View progress_up;
	private Handler handler;
	Button btn_install;
	private String cid = null;
	private String imageUrl = null;
	/**
	 * Set when the popup appears; the Handler measures elapsed time from it, so it must be
	 * assigned before the first UPDATE_TEXT message.
	 */
	private long startTime = 0L;
	/**
	 * This default only survives if imageUrl is null, and in that case nothing is displayed.
	 */
	private int apkKbs = 21344;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FyzbStatService.instance().onPageView("lesports_install_pageV2_show");
		
		// Any exception here, such as no channel info for the cid, leaves imageUrl null, so no
		// layout or popup is built and the screen stays empty.
		try{
		cid = getIntent().getStringExtra("cid");
		imageUrl = ChannelHelper.instance().getChannelInfo(cid).getImgUrl();
		}catch(Exception e){}

		if (imageUrl != null) {
			apkKbs = LesportsHelper.getLesportsApkKbSize(this);
			// A size of 0 is replaced by 102400 so the counter still has a total to count toward.
			if (apkKbs == 0)
				apkKbs = 102400;

			this.setContentView(R.layout.activty_download_lesports_v2);
			ImageView iv_video = (ImageView) findViewById(R.id.iv_video);
			ImageLoader.getInstance().displayImage(imageUrl,iv_video,ImageLoaderUtil.getDisplayChannelIconImageOptions());
			
			View popView = getLayoutInflater().inflate(R.layout.view_download_lesports_v2,	null);
			tv_title = (TextView) popView.findViewById(R.id.tv_title);
			tv_title.setText("正在为您下载播放插件");
			tv_progress_percent = (TextView) popView.findViewById(R.id.tv_progress_percent);
			tv_progress_percent.setText("0Kb/" + apkKbs + "Kb");
			btn_install = (Button) popView.findViewById(R.id.btn_install);
			// Stays disabled until the progress animation ends, so install can't be pressed during
			// the fake download.
			btn_install.setEnabled(false);
			progress_up = popView.findViewById(R.id.progress_up);
			
            int width = GlobalConfig.instance().getScreenWidth();
            // The popup spans 80% of the screen width; for example, 1080 px gives 1080 * 8 / 10 =
            // 864 px.
            width = width * 8 / 10;
			popupWindow = new PopupWindow(popView,width, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			// Every way the popup closes (an outside tap, back, or the install button) ends the
			// activity.
			popupWindow.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					fyzbLesportsDownloadV2Activity.this.finish();
				}
			});
			
			
			handler = new Handler() {
				public void dispatchMessage(Message msg) {
					if (msg.what == UPDATE_TEXT) {
						// Fraction of the one-second animation that has elapsed, from 0 to 1. For
						// example, 500 ms with apkKbs 102400 shows "51200Kb/102400Kb".
						double percent = (System.currentTimeMillis() - startTime) / 1000.0;
						if (percent < 1.0) {
							tv_progress_percent.setText((int) (apkKbs* percent) + "Kb/" + apkKbs + "Kb");
						    // Reposts itself with no delay, so the counter keeps updating until a
						    // full second has passed; 1 equals UPDATE_TEXT.
						    handler.sendEmptyMessage(1);
						} else {
							// The last pass pins the counter to the full size so it never shows
							// more than the total.
							tv_progress_percent.setText(apkKbs+ "Kb/" + apkKbs + "Kb");
						}
					}
				};
			};
			btn_install.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					FyzbStatService.instance().onPageView("lesports_install_page_installV2_app");
					LesportsHelper.goToInstall(fyzbLesportsDownloadV2Activity.this);
					// Dismissing the popup finishes the activity through its dismiss listener.
					popupWindow.dismiss();
				}
			});
		}
	}

	boolean shown;

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// the popup only exists when the channel image was found
		if (popupWindow == null)
			return;
		// The shown flag limits this to the first time focus is gained, so the popup and animation
		// don't restart when focus returns. Waiting for focus means the anchor view is attached to
		// a window.
		if (!shown && hasFocus && !popupWindow.isShowing()) {
			popupWindow.showAtLocation((View) findViewById(R.id.iv_bottom),Gravity.CENTER, 0, 0);
			// Scales X from 0 to 1 with Y fixed, pivoting at the left edge, so the bar grows
			// rightward over ANIMATION_TIME and fillAfter keeps it full.
			ScaleAnimation animation = new ScaleAnimation(0f, 1f, 1f, 1f, 0f, 0f);// 设置动画
			animation.setDuration(ANIMATION_TIME);// 设置动画持续时间
			animation.setRepeatCount(0);// 设置重复次数
			animation.setFillAfter(true);// 动画执行完后是否停留在执行完的状态
			animation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Runs after the same one second the counter uses, so the button and the
					// "downloaded" title appear as the counter reaches full.
					btn_install.setEnabled(true);
					tv_title.setText("乐视体育下载好了，安装可立即播放");
				}
			});
			progress_up.startAnimation(animation);
			startTime = System.currentTimeMillis();
			handler.sendEmptyMessage(UPDATE_TEXT);
			shown = true;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any queued counter message so the Handler doesn't touch views after the activity
		// is gone; handler is null when the layout was never built.
		if (handler != null)
			handler.removeMessages(UPDATE_TEXT);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
