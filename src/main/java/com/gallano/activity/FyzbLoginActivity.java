/*
 * Hosts the login and register screens and turns QQ (Tencent SDK) and Sina Weibo (Umeng social
 * SDK) sign-ins into a login against the app's own server. Each platform path gathers profile
 * fields and calls mSnsLoginProxy.loginWithSNSAccount, which posts them on a worker thread and
 * hands the raw reply to mHandler as LOGIN_WITH_SNS_EDN. mHandler runs on the thread that built
 * the activity, stores the user info, and doFinish returns the uid, broadcasts a user change and
 * closes. inRegisterMode records which proxy's view is up; back, the home button and a downward
 * fling all check it. SDK callbacks arrive only because onActivityResult forwards results to both
 * the Tencent instance and the Umeng SSO handler.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.account.sns.FyzbSnsManager;
import com.gallano.account.sns.QQBaseUiListener;
import com.gallano.account.sns.SnsLoginProxy;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.FyzbStatService;
import com.gallano.stat.StatEnum;
import com.gallano.ui.LoginProxy;
import com.gallano.ui.RegisterProxy;
import com.gallano.util.CustomShareBoard;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;
import com.tencent.connect.UserInfo;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class FyzbLoginActivity extends FyzbBaseActivity {
	/**
	 * Appended to statistics page names, so with the default value onResume records
	 * "loginShow_default".
	 */
	public static String from = "default";
	// loginWithSNSAccount 请求结束
	private static final int LOGIN_WITH_SNS_EDN = 513;

	private static final int WEIBO_REQUEST_EDN = 257;// 新浪微博获取userInfo

	private static final int QQ_NEED_REAUTH = 1;
	private static final int QQ_REQUEST_EDN = 2;

	/**
	 * False while the login view is showing; only swithMode flips it.
	 */
	private boolean inRegisterMode = false;

	private LoginProxy mLoginProxy;
	private RegisterProxy mRegisterProxy;

	private GestureDetector mGestureDetector;

	// QQ登录相关
	private Tencent mTencent;
	private UMSocialService mController;

	private Button bt_login_close;
	private LinearLayout layout_login;
	private ProgressDialog mProgressDialog;

	private TextView mTitle;
	private Button mLeftBtn;
	private Button mRightBtn;

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Adds the uid to the global cookie, returns result code -2 with uid and y_id extras,
	 * announces the change with reason "login", then closes; setResult must run before finish for
	 * the caller to receive it.
	 */
	public void doFinish(String uid, String yid) {
		GlobalConfig.instance().getGlobalCookie().addNameValuePair("uid", uid);
		Intent intent = new Intent();// Create intent object
		intent.putExtra("uid", uid);
		intent.putExtra("y_id", yid);
		this.setResult(-2, intent);// Put the data you
									// wouldlike to return to the parent to the
									// intent and
									// finish the Activity

		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("android.intent.action.Fyzb_User_Change");
		broadcastIntent.putExtra("reason",
				"login");
		this.sendBroadcast(broadcastIntent);

		finish();
	}

	/**
	 * values is the Tencent login result; reading access_token or openid throws if either is
	 * missing, and then no profile request starts. The profile call runs on a new thread with the
	 * SDK token, and only a reply with ret 0 reaches mHandler.
	 */
	private void loginWithQQComplete(final JSONObject values) {
		if (values != null) {
			FyzbSnsManager.keepAccessTokenForQQ(
					this.getApplicationContext(), values);
			try {
				final String accessToken = values.getString("access_token");
				final String openid = values.getString("openid");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							UserInfo qqUserInfo = new UserInfo(
									FyzbLoginActivity.this,
									mTencent.getQQToken());

							qqUserInfo.getUserInfo(new QQBaseUiListener(
									FyzbLoginActivity.this) {
								@Override
								public void doComplete(JSONObject response) {
									try {
										int ret = response.getInt("ret");
										if (ret == 0) {
											// The handler reads "access_token" and "id" from this
											// object, so the token and openid are copied into the
											// profile reply before it is posted.
											response.put("access_token",
													accessToken);
											response.put("id", openid);
											Message msg = mHandler
													.obtainMessage();
											msg.what = QQ_REQUEST_EDN;
											msg.obj = response;
											mHandler.sendMessage(msg);
										}

									} catch (JSONException e) {
										LogOut.trace(response.toString(), e);
									}

								};
							});
						} catch (Exception e) {

						}

					}
				}).start();
			} catch (JSONException e) {
			}

		}
	}

	/**
	 * Shared entry point for every platform: LoginProxy gets it in onCreate, and the Weibo
	 * callbacks and mHandler call loginWithSNSAccount on it.
	 */
	private SnsLoginProxy mSnsLoginProxy = new SnsLoginProxy() {
		@Override
		public void loginWithSNSAccount(final String openid,
				final String accessToken, final String nickname,
				final String figureurl, final String gender,
				final String signature, String location, String homepage,
				final String plateform) {
			// 针对微博用户，在返回的openid之前拼接字符串“sina_”
			String openidString = "";
			// Only Weibo ids are prefixed: openid "12345" with plateform "sina" is sent as
			// "sina_12345", while a QQ openid is sent unchanged.
			if ("sina".equals(plateform)) {
				openidString = plateform + "_" + openid;
			} else {
				openidString = openid;
			}
			final String openid_send = openidString;

			JSONObject json = new JSONObject();
			try {
				json.put("accessToken", StringUtils.ensureNoNull(accessToken));
				json.put("nickname", StringUtils.ensureNoNull(nickname));
				json.put("figureurl", StringUtils.ensureNoNull(figureurl));
				// Gender is stored as given; a null value leaves the key out, since JSONObject.put
				// with null removes the mapping.
				json.put("gender", gender);
				json.put("signature", StringUtils.ensureNoNull(signature));
				json.put("location", StringUtils.ensureNoNull(location));
				json.put("homepage", StringUtils.ensureNoNull(homepage));
				// Form fields for the server: the possibly prefixed openid, the profile as a JSON
				// string, the platform name and the device id.
				final Map<String, String> params = new HashMap<String, String>();
				params.put("openid", StringUtils.ensureNoNull(openid_send));
				params.put("data", json.toString());
				params.put("plateform", StringUtils.ensureNoNull(plateform));
				params.put("deviceId", GlobalConfig.instance().getDeviceID());

				// The post runs off the main thread; its reply, which may be empty or "FAIL", goes
				// to mHandler as a String in obj.
				new Thread(new Runnable() {
					@Override
					public void run() {
						String response = HttpUtil
								.postRequestStrive(
										"https://user.vendor.example/login/openregist",
										params);
						Message msg = mHandler.obtainMessage();
						msg.what = LOGIN_WITH_SNS_EDN;
						msg.obj = response;
						mHandler.sendMessage(msg);
					}
				}).start();

			} catch (Exception e) {
				LogOut.trace("Error while user feedback");
			}
		}

		// Creates the Tencent instance once and reuses it for reAuth and onActivityResult; the
		// listener passes the login result on to loginWithQQComplete.
		@Override
		public void loginWithQQ() {
			try {
				if (mTencent == null) {
					mTencent = Tencent.createInstance(
							"YOUR_QQ_APP_ID",
							getApplicationContext());
				}
				mTencent.login(
						FyzbLoginActivity.this,
						"get_user_info,get_simple_userinfo,"
								+ "get_user_profile,get_app_friends,"
								+ "add_share,add_topic,list_album,"
								+ "upload_pic,add_album,set_user_face,get_vip_info,"
								+ "get_vip_rich_info,get_intimate_friends_weibo,"
								+ "match_nick_tips_weibo",
						new QQBaseUiListener(getApplicationContext()) {
							@Override
							public void doComplete(JSONObject values) {
								loginWithQQComplete(values);
							}
						});
			} catch (Exception e) {

			}

		}

		@Override
		public void loginWithWeibo() {

			// Weibo goes through Umeng OAuth instead of the Tencent SDK.
			login(SHARE_MEDIA.SINA);

		}

		// A non-empty "uid" in the returned bundle counts as authorised and starts the profile
		// fetch; errors and cancellation do nothing, so the user sees no message.
		private void login(SHARE_MEDIA platform) {
			mController.doOauthVerify(FyzbLoginActivity.this, platform,
					new SocializeListeners.UMAuthListener() {
						@Override
						public void onStart(SHARE_MEDIA platform) {

						}

						@Override
						public void onError(SocializeException e,
								SHARE_MEDIA platform) {
						}

						@Override
						public void onComplete(Bundle value,
								SHARE_MEDIA platform) {
							String uid = value.getString("uid");
							if (!TextUtils.isEmpty(uid)) {
								getUserInfo(platform);
								Toast.makeText(FyzbLoginActivity.this,
										"授权成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(FyzbLoginActivity.this,
										"授权失败", Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onCancel(SHARE_MEDIA platform) {
						}
					});
		}

		/**
		 * 获取授权平台的用户信息
		 */
		private void getUserInfo(SHARE_MEDIA platform) {
			// Copies every info value into a JSON object as a string, then reads seven keys; a
			// missing key throws, and the server login, storage and statistics call are all
			// skipped. Gender is passed raw here, unlike the WEIBO_REQUEST_EDN case, which maps it
			// to "1" or "0".
			mController.getPlatformInfo(FyzbLoginActivity.this, platform,
					new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
						}

						@Override
						public void onComplete(int status, Map<String, Object> info) {
							if (info != null) {
								LogOut.d("info keys:" + info.keySet());
								JSONObject json = new JSONObject();
								Set<String> keySet = info.keySet();
								for (String key : keySet) {
									try {
										json.put(key, info.get(key).toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
								LogOut.d("json keys:" + keySet);
								try {
									String openID = json.getString("uid");
									String accessToken = json
											.getString("access_token");
									String nickName = json
											.getString("screen_name");
									String figureurl = json
											.getString("profile_image_url");
									String genderString = json
											.getString("gender");
									String signature = json
											.getString("description");
									String location = json
											.getString("location");
									mSnsLoginProxy.loginWithSNSAccount(openID,
											accessToken, nickName, figureurl,
											genderString, signature, location,
											null, "sina");
									FyzbSnsManager.keepUserInfoForWeibo(
											getApplicationContext(), json);
									FyzbStatProxy.instance().onEvent(
											FyzbLoginActivity.this,
											StatEnum.ACCOUNT, "login_sina");
								} catch (JSONException e) {
									e.printStackTrace();
								}

							} 
						}
					});
		}
	};
	/**
	 * Overrides dispatchMessage, so every message goes through this switch on the handler's
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_WITH_SNS_EDN:
				try {
					String ret = (String) msg.obj;
					// A null, empty or literal "FAIL" reply counts as failure: a toast and a
					// statistics event are sent and RESULT_OK is set, but the screen stays open.
					// On success the raw reply is saved, and if uid or y_id cannot be parsed the
					// exception is logged and doFinish is not reached.
					if (StringUtils.isEmpty(ret) || "FAIL".equals(ret)) {
						UIUtils.showToast(FyzbLoginActivity.this,
								R.string.login_failed_tip);
						FyzbStatService.instance().onPageView("loginFail_" + from);
						setResult(RESULT_OK);
					} else {
						UIUtils.showToast(FyzbLoginActivity.this,
								R.string.login_successful_tip);
						FyzbStatService.instance().onPageView("loginSuc_" + from);
						FyzbSnsManager.keepUserInfo(getApplicationContext(),
								ret);
						JSONObject json = new JSONObject(ret);
						String uid = json.getString("uid");
						String y_id = json.getString("y_id");
						doFinish(uid, y_id);
					}
				} catch (Exception e) {
					LogOut.trace(e);
				}

				// Runs after either outcome, so the dialog created in onCreate is closed on
				// failure too.
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case WEIBO_REQUEST_EDN:
				try {
					// Any obj that is not a JSONObject is ignored.
					if (msg.obj instanceof JSONObject) {
						JSONObject json = (JSONObject) msg.obj;

						String openID = json.getString("id");
						String accessToken = json.getString("access_token");
						String nickName = json.getString("name");
						String figureurl = json.getString("profile_image_url");
						String genderString = json.getString("gender");
						String signature = json.getString("description");
						String location = json.getString("location");
						String homepage = json.getString("url");

						// Weibo gender "m" becomes "1" and any other value "0".
						mSnsLoginProxy.loginWithSNSAccount(openID, accessToken,
								nickName, figureurl, "m".equals(genderString) ? "1"
										: "0", signature, location, homepage,
								"sina");
						FyzbSnsManager.keepUserInfoForWeibo(
								getApplicationContext(), json);
						FyzbStatProxy.instance().onEvent(
								FyzbLoginActivity.this, StatEnum.ACCOUNT,
								"login_sina");
					}
				} catch (Exception e) {
					LogOut.trace(e);
				}

				break;
			case QQ_REQUEST_EDN:
				try {
					if (msg.obj instanceof JSONObject) {
						JSONObject json = (JSONObject) msg.obj;
						String accessToken = json.getString("access_token");
						String openID = json.getString("id");
						String nickName = json.getString("nickname");
						String figureurl = json.getString("figureurl_qq_1");
						String genderString = json.getString("gender");
						// QQ gender "男" becomes "1" and anything else "0"; QQ gives no signature,
						// location or homepage, so empty strings are sent.
						mSnsLoginProxy.loginWithSNSAccount(openID, accessToken,
								nickName, figureurl, "男".equals(genderString) ? "1"
										: "0", "", "", "", "qq");
						// The QQ profile goes through the same Weibo storage call.
						FyzbSnsManager.keepUserInfoForWeibo(
								getApplicationContext(), json);
						FyzbStatProxy.instance().onEvent(
								FyzbLoginActivity.this, StatEnum.ACCOUNT,
								"login_qq");
					}
				} catch (Exception e) {
					LogOut.trace(e);
				}

				break;
			// Scope defaults to "all"; a non-String obj throws on the cast and keeps the default,
			// while a null obj, as sent by showResult, sets scope to null. mTencent must already
			// exist, so loginWithQQ has to have run first.
			case QQ_NEED_REAUTH:
				String scope = "all";
				try {
					scope = (String) msg.obj;
				} catch (Exception e) {

				}
				mTencent.reAuth(FyzbLoginActivity.this, scope,
						new QQBaseUiListener(getApplicationContext()) {
							@Override
							public void doComplete(JSONObject values) {
								loginWithQQComplete(values);
							};
						});
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Home in register mode switches back and consumes the event; outside register mode it
	 * finishes and still returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() != 0) {

			if (item.getItemId() == android.R.id.home) {
				if (inRegisterMode) {
					swithMode();
					return true;
				} else {
					finish();
				}

			}
		}
		return false;
	}

	/**
	 * Swaps which proxy's view is showing, then flips the flag so the two stay in step.
	 */
	public void swithMode() {
		if (inRegisterMode) {
			mRegisterProxy.hideRegisterView();
			mLoginProxy.showLoginView();
		} else {
			mLoginProxy.hideLoginView();
			mRegisterProxy.showRegisterView();
		}
		inRegisterMode = !inRegisterMode;
	}

	/**
	 * In register mode back returns to login; otherwise the screen closes and slides up out.
	 */
	@Override
	public void onBackPressed() {
		if (inRegisterMode) {
			swithMode();
		} else {
			finish();
			overridePendingTransition(0, R.anim.slide_up_out);
		}
	}

	/**
	 * Closes with the same slide-up exit but ignores register mode.
	 */
	public void onFinish() {
		finish();
		overridePendingTransition(0, R.anim.slide_up_out);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_login);

		mRegisterProxy = new RegisterProxy(this);
		mProgressDialog = new ProgressDialog(this);
		mLoginProxy = new LoginProxy(this, mSnsLoginProxy);

		// Flings with a vertical speed under 100 px/s are consumed and ignored. A downward drag
		// over 200 px acts as back: start y 300, end y 600 at 800 px/s gives diff 300, so
		// onBackPressed runs. An upward drag over 200 px is consumed with no action, and anything
		// else falls back to the default.
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						if (Math.abs(velocityY) < 100) {
							return true;
						}
						float diff = e2.getRawY() - e1.getRawY();
						if (diff > 200) {
							onBackPressed();
						} else if (e1.getRawY() - e2.getRawY() > 200) {
						} else {
							return super
									.onFling(e1, e2, velocityX, velocityY);
						}

						return true;
					}
				}

		);

		// 下面的逻辑是为了在Activity打开的时候，就进入注册模式
		boolean isRegist = getIntent().getBooleanExtra("isRegistMode", false);
		// Opens straight into the register view without animation when the caller asks for it.
		if (isRegist == true) {

			mRegisterProxy.showContentViewWithOutAnim();
			mLoginProxy.hideContentViewWithOutAnim();
		}
		// QQ微博授权相关
		CustomShareBoard shareBoard = new CustomShareBoard(FyzbLoginActivity.this);
		// mController must be set here before any Weibo login or onActivityResult uses it.
		mController = shareBoard.setShareConfig();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// mTencent exists only after a QQ login attempt, hence the null check.
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		/** 使用SSO授权必须添加如下代码 */
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
				requestCode);
		// A null handler means the request code does not belong to an Umeng SSO flow.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onDestroy() {
		// The proxies are torn down before the base class's onDestroy.
		mRegisterProxy.onDestory();
		mLoginProxy.onDestory();
		super.onDestroy();
	}

	/**
	 * Ignores both arguments and posts QQ_NEED_REAUTH with no obj, so the reauth case falls to a
	 * null scope.
	 */
	private void showResult(String base, String msg) {
		mHandler.sendEmptyMessage(QQ_NEED_REAUTH);
	}

	/**
	 * IRequestListener where every exception callback goes to showResult. onComplete passes to
	 * doComplete, which reads "ret" and, for 100030 when reauth is needed, obtains a
	 * QQ_NEED_REAUTH message with the scope as obj.
	 */
	private class BaseApiListener implements IRequestListener {
		private String mScope = "all";
		private Boolean mNeedReAuth = false;

		public BaseApiListener(String scope, boolean needReAuth) {
			mScope = scope;
			mNeedReAuth = needReAuth;
		}

		@Override
		public void onComplete(JSONObject response) {
			doComplete(response);

		}

		protected void doComplete(JSONObject response) {
			try {
				int ret = response.getInt("ret");
				if (ret == 100030) {
					if (mNeedReAuth) {
						Message msg = mHandler.obtainMessage();
						msg.what = QQ_NEED_REAUTH;
						msg.obj = mScope;
					}
				}

			} catch (JSONException e) {
				LogOut.trace(response.toString(), e);
			}
		}

		@Override
		public void onIOException(IOException e) {
			showResult("IRequestListener.onIOException:", e.getMessage());
		}

		@Override
		public void onMalformedURLException(MalformedURLException e) {
			showResult("IRequestListener.onMalformedURLException",
					e.toString());
		}

		@Override
		public void onJSONException(JSONException e) {
			showResult("IRequestListener.onJSONException:", e.getMessage());
		}

		@Override
		public void onConnectTimeoutException(ConnectTimeoutException e) {
			showResult("IRequestListener.onConnectTimeoutException:",
					e.getMessage());
		}

		@Override
		public void onSocketTimeoutException(SocketTimeoutException e) {
			showResult("IRequestListener.SocketTimeoutException:",
					e.getMessage());
		}

		@Override
		public void onUnknowException(Exception e) {
			showResult("IRequestListener.onUnknowException:", e.getMessage());
		}

		@Override
		public void onHttpStatusException(HttpUtils.HttpStatusException e) {
			showResult("IRequestListener.HttpStatusException:", e.getMessage());
		}

		@Override
		public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
			showResult("IRequestListener.onNetworkUnavailableException:",
					e.getMessage());
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/**
	 * Feeds the detector every event before child views see it, so flings that start over buttons
	 * are still detected.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onResume() {
		// Records a page view with the from suffix on every resume, not just the first.
		FyzbStatService.instance().onPageView("loginShow_" + from);
		FyzbStatProxy.instance().onResume(this);
		super.onResume();
	}
	@Override
	protected void onPause() {
		FyzbStatProxy.instance().onPause(this);
		super.onPause();
	}
}
