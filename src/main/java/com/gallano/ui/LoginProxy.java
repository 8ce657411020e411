/*
 * Runs the email sign-in screen inflated from a ViewStub in the owning login activity and wires
 * its buttons. Close goes back, the two social icons hand off to the SnsLoginProxy, register
 * switches the activity's mode, and login checks the fields and then starts a LoginTask. The task
 * posts the username, password and device id off the main thread and routes the reply to
 * mCallback, which reads the uid, stores the user info and asks the owner to finish. The show and
 * hide methods only toggle visibility, with or without a slide animation, and onDestory drops the
 * references to the owner, view and social proxy.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.gallano.RemoteCallback;
import com.gallano.account.sns.FyzbSnsManager;
import com.gallano.account.sns.SnsLoginProxy;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.util.AutoCompleteText;
import com.gallano.util.BasicToolUtil;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.JSONUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class LoginProxy {
	
	private ImageView login_with_sina;
	private ImageView login_with_qq;
	private ImageButton bt_login_close;
	private ProgressBar loading_view;
	private AutoCompleteText emailText;
	private EditText pwdText;

	private FyzbLoginActivity mOwner;
	private SnsLoginProxy mSnsProxy;
	private View mContentView;
	private String email;
	private String pwd;

	/**
	 * Email and password are copied in at construction, so later edits to the fields don't affect
	 * a running request; the callback arrives as the execute argument.
	 */
	private class LoginTask extends AsyncTask<RemoteCallback, Object, String> {
		private String email;
		private String pwd;
		private RemoteCallback callback;

		public LoginTask(String email, String pwd) {
			this.email = email;
			this.pwd = pwd;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the spinner appears before the
			// request starts.
			loading_view.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(RemoteCallback... params) {
			// Only the first callback is kept; with none, the reply is dropped once the spinner
			// hides.
			if (params.length > 0) {
				callback = params[0];
			}
			return login(email, pwd);
		}

		@Override
		protected void onPostExecute(String ret) {
			// Runs on the main thread, so it may touch views and show the callback's toasts.
			loading_view.setVisibility(View.GONE);
			if (callback != null) {
				// A non-empty reply goes to success, which still rejects bodies that aren't a JSON
				// object; an empty reply goes to fail.
				if (StringUtils.isNotEmpty(ret) || "SUCCESS".equals(ret)) {
					callback.success(ret);
				} else {
					callback.fail(ret);
				}
			}
		}
		
		
		/**
		 * Blocking HTTP POST that returns the body from HttpUtil; it is called from
		 * doInBackground, so it stays off the main thread.
		 */
		public String login(String email, String pwd) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("username", email);
			params.put("password", pwd);
			params.put("deviceId", GlobalConfig.instance().getDeviceID());
			return HttpUtil.postRequest("https://user.live-app.example/login", params);
		}
	}
	
	private RemoteCallback mCallback = new RemoteCallback() {
		
		@Override
		public void success(String ret) {

			try {
				// A reply that isn't a JSON object, or one without "uid" (which makes getString
				// throw), ends in the catch and shows the failure toast instead of finishing.
				if (!JSONUtil.isValidJSONObject(ret)) {
					throw new IllegalArgumentException(
							"error happen when udpate products data");
				}
				JSONObject jsonString = new JSONObject(ret);
				String uid = jsonString.getString("uid");
				FyzbStatProxy.instance().onEvent(mOwner, StatEnum.ACCOUNT, "login_email");
				UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.login_successful_tip);
				// optString lets a reply without "y_id" still finish, unlike the required "uid".
				String yid = jsonString.optString("y_id");
				// the account's nickname and picture, as a social sign-in keeps them
				FyzbSnsManager.keepUserInfo(GlobalConfig.instance().getApplicationContext(), ret);
				mOwner.doFinish(uid, yid);
			} catch (Exception e) {
				LogOut.trace("不忍直视  ", e);
				UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.login_failed_tip);
			}
		}

		@Override
		public void fail(String failedCode) {
			UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.login_error_tip);
		}
	};

	public LoginProxy(FyzbLoginActivity owner, SnsLoginProxy snsProxy) {
		mOwner = owner;
		mSnsProxy = snsProxy;
		// A ViewStub inflates once and then leaves the hierarchy, so only one LoginProxy can be
		// built per activity layout.
		mContentView = ((ViewStub) mOwner.findViewById(R.id.viewstub_login_content)).inflate();
		// 点击空白处收起软键盘
		mContentView.findViewById(R.id.fyzb_login_content).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) mOwner.getSystemService(Context.INPUT_METHOD_SERVICE);  
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
			}
		});
		emailText = (AutoCompleteText) mContentView.findViewById(R.id.login_email);
		pwdText = (EditText) mContentView.findViewById(R.id.login_passwd);
		login_with_sina = (ImageView) mContentView.findViewById(R.id.login_with_sina);
		login_with_qq = (ImageView) mContentView.findViewById(R.id.login_with_qq);
		bt_login_close = (ImageButton) mContentView.findViewById(R.id.bt_login_close);
		loading_view = (ProgressBar) mContentView.findViewById(R.id.loading_view);
		bt_login_close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				mOwner.onBackPressed();
			}
		});
		login_with_sina.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSnsProxy != null) {
					mSnsProxy.loginWithWeibo();
				}
			}
		});
		login_with_qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mSnsProxy != null) {
					mSnsProxy.loginWithQQ();
				}
			}
		});
		
		mContentView.findViewById(R.id.login_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeated fast taps return early, so one press starts one request.
				if (BasicToolUtil.isFastClick()) {
					return;
				}
				email = emailText.getText().toString();
				pwd = pwdText.getText().toString();
				// An empty email or password shows a tip and starts no request.
				if(StringUtils.isEmpty(email)){
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.email_empty_tip);
					return;
				}
				if(StringUtils.isEmpty(pwd)){
					UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.pwd_error_tip);
					return;
				}
				new LoginTask(email, pwd).execute(mCallback);
			}
		});
		ImageView registBtn = (ImageView) mContentView.findViewById(R.id.login_register);
		registBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOwner.swithMode();
			}
		});
		mContentView.setVisibility(View.VISIBLE);
	}
	
	public void hideContentViewWithOutAnim() {
		mContentView.setVisibility(View.GONE);
	}
	
	public void showContentViewWithOutAnim() {
		mContentView.setVisibility(View.VISIBLE);
	}

	public void showLoginView() {
		mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.slide_right_in));
		mContentView.setVisibility(View.VISIBLE);
	}

	public void hideLoginView() {
		mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.slide_left_out));
		mContentView.setVisibility(View.GONE);
	}

	public void onDestory() {
		// Must come last: the show and hide methods dereference mContentView, and mCallback
		// dereferences mOwner.
		mOwner = null;
		mContentView = null;
		mSnsProxy = null;
	}

}
