/*
 * Shows the home page of one post bar, built from a PostBar passed in the launching intent under
 * "bar_bean": its name in the title bar, a header image, a list of label/value rows, a join/leave
 * button, an apply-for-bar-manager button and a share menu. onCreate copies the bean into fields,
 * then initBar wires the views, and the share board is configured last. The isJoined flag is
 * shared by the join button handler, the asynchronous join/exit callbacks and onResume, which
 * repaints the button text from it. Joining or leaving first checks login and shows the login
 * window when there is no logged-in user.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.gallano.postbar.datamanager.PostBarManager;
import com.gallano.postbar.datamanager.entityclass.ExitPostBarResult;
import com.gallano.postbar.datamanager.entityclass.JoinPostBarResult;
import com.gallano.postbar.datamanager.entityclass.PostBar;
import com.gallano.postbar.datamanager.listener.ExitPostBarListener;
import com.gallano.postbar.datamanager.listener.JoinPostBarListener;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.CustomShareBoard;
import com.gallano.util.FyzbLoginUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.ImageLoaderUtil;
import com.gallano.util.StringUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.Map;

/*
 * 贴吧首页
 */
public class FyzbPostBarIndexActivity extends FyzbBaseActivity {

	// 加入贴吧、申请吧主、分享
	private Button mBtnLeft;
	private ImageButton mBtnRight;
	private TextView fyzb_title_bar_title;
	private ImageView iv_header_bg;
	private Button bt_join_bar;
	private Button bt_apply_bar_manager;
	private LinearLayout layout_bar_info;
	/**
	 * Current membership state; onResume and the join/exit callbacks decide the join button's text
	 * from it.
	 */
	public boolean isJoined = false;
	private DisplayImageOptions op;
	//贴吧id
	private String postbarId;
	private String postbarName;
	private boolean isLogin;
	private String headerbg;
	// 弹出分享面板专用
	private UMSocialService mController;
	private CustomShareBoard board;
	// 分享菜单
	private PopupWindow mSharePopup;
	private View login_popup_window_mask;
	/**
	 * Info rows for the header area, keyed by label with the shown value; rendered by loadingInfo.
	 */
	private Map<String, String> hear_info;
	// QQ分享
	private Tencent mTencent;
	// 微信开放平台接口
	private IWXAPI IWXApi = null;
	// 分享相关
	private String shareDesc = "风云直播";
	
	private String shareLink = "http://m.app.example";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_postbar_index);
		op = ImageLoaderUtil.getDisplayCoolAppImageOptions();
		login_popup_window_mask = findViewById(R.id.login_popup_window_mask);

		// With no extras there is no bar to show, so the activity ends before any view is wired.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle == null) {
			this.finish();
		}else{
			PostBar postbarbean = (PostBar) bundle.get("bar_bean");
			// A missing bean leaves postbarId unset, so the empty-id check below decides whether
			// the page opens.
			if(postbarbean != null){
				this.postbarId = postbarbean.get_id();
				this.postbarName = postbarbean.getName();
				this.headerbg = postbarbean.getBackground();
				this.isJoined = postbarbean.isHasJoined();
				this.hear_info = postbarbean.getItems();			}

			if (StringUtils.isEmpty(postbarId)) {
				this.finish();
			} else {
				// 初始化头部贴吧工具区
				this.initBar();
				// 分享面板初始化
				board = new CustomShareBoard(this);
				// mController comes from the board's share config and is the service
				// ShareBtnListener posts through, so it must be set before any share button can be
				// tapped.
				mController = board.setShareConfig();
			}
		}
	}

	private void initBar() {
		this.fyzb_title_bar_title = (TextView) this.findViewById(R.id.fyzb_title_bar_title);
		this.fyzb_title_bar_title.setText(this.postbarName);
		// 返回
		mBtnLeft = (Button) this.findViewById(R.id.fyzb_bar_title_btn_left);
		// 分享
		mBtnRight = (ImageButton) this.findViewById(R.id.fyzb_bar_title_btn_right);
		iv_header_bg = (ImageView) this.findViewById(R.id.iv_header_bg);
		layout_bar_info = (LinearLayout)this.findViewById(R.id.layout_bar_info);
		// The info rows are filled before the header image request, and the title text comes from
		// the bean read in onCreate, so initBar must run after those fields are set.
		this.loadingInfo(this.layout_bar_info, this.hear_info);
		ImageLoader.getInstance().displayImage(headerbg,iv_header_bg,op);

		mBtnLeft.setBackgroundResource(R.drawable.fyzb_btn_back_inverse);
		mBtnLeft.setPadding(0, 0, 0, 0);
		mBtnLeft.setVisibility(View.VISIBLE);

		// 标题栏左区返回按钮点击事件处理
		mBtnLeft.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				FyzbPostBarIndexActivity.this.onBackPressed();
			}
		});
		mBtnRight.setOnClickListener(new OnClickListener() {// 分享
			@Override
			public void onClick(View v) {
				if (!BasicToolUtil.isFastClick()) {
					FyzbPostBarIndexActivity.this.createSharePopupWindow();
				}
			}
		});

		this.bt_join_bar = (Button)this.findViewById(R.id.bt_join_bar);
		this.bt_apply_bar_manager = (Button)this.findViewById(R.id.bt_apply_bar_manager);


		// setJoined reads isJoined before it is flipped here, so it sends the request matching the
		// old state. The flip happens only when setJoined found a logged-in user, and the later
		// callback overwrites it with the server's outcome.
		this.bt_join_bar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isJoined){
					setJoined();
					if(isLogin){
						isJoined = false;
					}
				}else{
					setJoined();
					if(isLogin){
						isJoined = true;
					}
				}
			}
		});
		this.bt_apply_bar_manager.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FyzbPostBarIndexActivity.this,FyzbWebviewActivity.class);
				// The web page is chosen by the bar id passed as the tagid query parameter.
				intent.putExtra("KEY_URL", "http://control.service.example/gamble/topic/joininfopage?tagid="+FyzbPostBarIndexActivity.this.postbarId);
				intent.putExtra("KEY_view_name", "申请吧主");
				FyzbPostBarIndexActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Refreshes isLogin on every call, so the click handler's check afterwards sees the current
	 * login state. Without a user it marks the login as coming from the post bar and shows the
	 * login window over the mask. With a user it calls exit when already joined and join
	 * otherwise.
	 */
	private void setJoined(){
		isLogin = GlobalConfig.instance().getUserInfo().checkLogin();
		if(!isLogin){
			FyzbLoginActivity.from = "postBar";
			FyzbLoginUtil.instance().showLoginWindow(login_popup_window_mask,FyzbPostBarIndexActivity.this,fyzb_title_bar_title);
		}else{
			if(isJoined){
				PostBarManager.getInstance().exitPostBar(postbarId, new ExitPostBarListener() {
					@Override
					public void onResult(ExitPostBarResult exitPostBarResult) {
						// Only ret 0 counts as a successful exit; any other code restores the
						// joined state and its button text.
						if(exitPostBarResult.getRet() == 0){//退出操作成功
							if (FyzbPostBarIndexActivity.this != null && !FyzbPostBarIndexActivity.this.isFinishing()) {
								// The result may arrive off the UI thread, so button updates are
								// posted to it and skipped once the activity is finishing.
								FyzbPostBarIndexActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										bt_join_bar.setText("加入本吧");
										isJoined = false;
									}
								});
							}
						}else{//退出操作失败
							if (FyzbPostBarIndexActivity.this != null && !FyzbPostBarIndexActivity.this.isFinishing()) {
								FyzbPostBarIndexActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										isJoined = true;
										bt_join_bar.setText("退出本吧");
									}
								});
							}
						}
					}
				});
			}else{
				PostBarManager.getInstance().joinPostBar(postbarId, new JoinPostBarListener() {
					@Override
					public void onResult(JoinPostBarResult joinPostBarResult) {
						// A bar the user already belongs to also counts as joined. For example,
						// ret 0 or RET_ALREADY_JOINED both end with isJoined true and the
						// leave-bar label, while any other code resets to the join-bar label.
						if(joinPostBarResult.getRet() == 0 || joinPostBarResult.getRet() == JoinPostBarResult.RET_ALREADY_JOINED){//0 或 -4 视为加入操作成功
							if (FyzbPostBarIndexActivity.this != null && !FyzbPostBarIndexActivity.this.isFinishing()) {
								FyzbPostBarIndexActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										isJoined = true;
										bt_join_bar.setText("退出本吧");
									}
								});
							}
						}else{//加入操作失败
							if (FyzbPostBarIndexActivity.this != null && !FyzbPostBarIndexActivity.this.isFinishing()) {
								FyzbPostBarIndexActivity.this.runOnUiThread(new Runnable() {
									public void run() {
										isJoined = false;
										bt_join_bar.setText("加入本吧");
									}
								});
							}
						}
					}
				});			}

		}
	}

	/**
	 * Rebuilds the rows from scratch on each call, so repeated calls do not stack duplicates. A
	 * null map leaves the layout untouched, and an empty map clears it. Keys are copied into a
	 * list in the map's iteration order, so index i pairs each label with its value. For example,
	 * {"Members": "120"} gives one row reading "Members:" and "120".
	 */
	private void loadingInfo(LinearLayout layout,
			Map<String, String> mapInfo) {
		if(mapInfo != null){
			layout.removeAllViews();
			ArrayList<String> infokey = new ArrayList<String>();
			for (String key : mapInfo.keySet()) {
				infokey.add(key);
			}

			for(int i=0;i<infokey.size();i++){
				View view = ((LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_postbar_index_item, null);
				TextView name = (TextView)view.findViewById(R.id.tv_name);		//名称
				TextView value = (TextView)view.findViewById(R.id.tv_value);	//值
				name.setText(infokey.get(i)+":");
				value.setText(mapInfo.get(infokey.get(i)));
				layout.addView(view);
			}
		}
	}

	// 弹出“分享”选择菜单
		private void createSharePopupWindow() {
			// 一些初始化动作
			View popupConainer = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.layout_postbar_index_share, null, false);
			// The outer container covers the area around the share panel and dismisses the popup
			// when tapped. The inner panel holds the platform buttons.
			LinearLayout shareContainer = (LinearLayout)popupConainer.findViewById(R.id.fyzb_bar_index_share_container);
			LinearLayout share = (LinearLayout)popupConainer.findViewById(R.id.fyzb_bar_index_share);
			// One listener serves all four platform buttons and tells them apart by view id.
			ShareBtnListener shareBtnListener = new ShareBtnListener();

			TextView btnSharePYQ = (TextView) popupConainer.findViewById(R.id.fyzb_bar_index_share_pyq);
			btnSharePYQ.setOnClickListener(shareBtnListener);

			TextView btnShareWeixin = (TextView) popupConainer.findViewById(R.id.fyzb_bar_index_share_weixin);
			btnShareWeixin.setOnClickListener(shareBtnListener);

			TextView btnShareSina = (TextView) popupConainer.findViewById(R.id.fyzb_bar_index_share_sina);
			btnShareSina.setOnClickListener(shareBtnListener);

			TextView btnShareQq = (TextView) popupConainer.findViewById(R.id.fyzb_bar_index_share_qq);
			btnShareQq.setOnClickListener(shareBtnListener);

			// 取消
			Button btnShareCancel = (Button) popupConainer.findViewById(R.id.fyzb_bar_index_share_cancel);
			btnShareCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mSharePopup.dismiss();
				}
			});
			// The mask is shown before the popup and hidden again only in the dismiss listener, so
			// every way of closing the popup (cancel, outside tap, container tap or a share)
			// clears it.
			this.login_popup_window_mask.setVisibility(View.VISIBLE);
			// A new popup is built on every share tap, and mSharePopup always points to the latest
			// one, which the cancel, container and share handlers dismiss.
			mSharePopup = new PopupWindow(popupConainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
			mSharePopup.setOutsideTouchable(true);
			mSharePopup.setBackgroundDrawable(new BitmapDrawable());
			mSharePopup.setAnimationStyle(R.style.PostBarShareAnim);
			mSharePopup.showAtLocation(this.fyzb_title_bar_title, Gravity.BOTTOM, 0, 0);
			mSharePopup.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					login_popup_window_mask.setVisibility(View.GONE);
				}
			});
			//选择退出事件处理
			shareContainer.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
						mSharePopup.dismiss();
				}
			});
			//拦截事件，防止冒泡
			share.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}

			});
		}
	
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// Every result is forwarded to the login helper, since the login window shown by
			// setJoined can start third-party authorization from this activity.
			FyzbLoginUtil.instance().onAuthActivityResult(requestCode, resultCode, data);
		}	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (event.getKeyCode()) {
			case KeyEvent.KEYCODE_BACK://安卓返回键
				// Only the first key-down event of a press triggers back navigation. Repeats from
				// a held key are still consumed by returning true, so nothing runs twice.
				if (event.getRepeatCount() == 0) {
					this.onBackPressed();
				}
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Leaves with RESULT_CANCELED and a slide-right transition.
		this.setResult(Activity.RESULT_CANCELED);
		this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		finish();
	}

	/**
	 * 分享按钮点击监听器
	 *
	 */
	private class ShareBtnListener implements OnClickListener {
		/**
		 * The fast-click guard drops rapid repeat taps, so a double tap does not start two shares.
		 */
		public void onClick(View v) {
			if (!BasicToolUtil.isFastClick()) {
				//根据ID区分是哪一个平台的分享
				GlobalConfig.instance().getResources();
				// Every platform gets the same content: the description and link joined by a
				// space, with the link as the target.
				board.setShareContent(null, shareDesc + " " + shareLink, shareLink);
				// The post listener's callbacks are empty, so share results are not reported back
				// to the page.
				SocializeListeners.SnsPostListener listener = new SocializeListeners.SnsPostListener() {
					@Override
					public void onStart() {
					}

					@Override
					public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {

					}
				};

				switch (v.getId()) {

					// Each branch posts to one platform and then dismisses the popup. An unknown
					// id does neither.
					case R.id.fyzb_bar_index_share_pyq://朋友圈
						mController.postShare(FyzbPostBarIndexActivity.this, SHARE_MEDIA.WEIXIN_CIRCLE, listener);
						mSharePopup.dismiss();
						break;
					case R.id.fyzb_bar_index_share_weixin://微信好友
						mController.postShare(FyzbPostBarIndexActivity.this, SHARE_MEDIA.WEIXIN, listener);
						mSharePopup.dismiss();
						break;

					case R.id.fyzb_bar_index_share_sina://新浪微博
						mController.postShare(FyzbPostBarIndexActivity.this, SHARE_MEDIA.SINA, listener);
						mSharePopup.dismiss();
						break;
					case R.id.fyzb_bar_index_share_qq://QQ好友
						mController.postShare(FyzbPostBarIndexActivity.this, SHARE_MEDIA.QQ, listener);
						mSharePopup.dismiss();
						break;

				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Repaints the join button every time the page returns to the foreground, using
		// bt_join_bar as set up in initBar, so the label matches isJoined after a return from the
		// login window.
		super.onResume();
		// 根据加入状态刷新按钮文字
		if(isJoined){
			this.bt_join_bar.setText("退出本吧");
		}else{
			this.bt_join_bar.setText("加入本吧");	
		}
	}

	}
