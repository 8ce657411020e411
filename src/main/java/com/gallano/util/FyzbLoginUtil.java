/*
 * Runs a social-login flow from a bottom popup menu: Sina goes through UMSocialService OAuth and a
 * profile fetch, QQ goes through the Tencent SDK login and a UserInfo query, and the email and
 * register entries open FyzbLoginActivity. Both social paths end in the anonymous SnsLoginProxy's
 * loginWithSNSAccount, which posts the profile on a worker thread and returns the server reply
 * through mHandler. A successful reply is stored, and doFinish sets the activity result and
 * broadcasts a user-change intent. showLoginWindow must run first, because it sets the activity,
 * mask, controller and proxy fields that every later callback reads. The host activity must
 * forward onActivityResult to onAuthActivityResult so the SDKs receive their authorization
 * results.
 */
package com.gallano.util;

import air.fyzb3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gallano.account.sns.FyzbSnsManager;
import com.gallano.account.sns.QQBaseUiListener;
import com.gallano.account.sns.SnsLoginProxy;
import com.gallano.activity.FyzbLoginActivity;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class FyzbLoginUtil {

	/**
	 * Message codes switched on in mHandler.dispatchMessage; they only need to differ from each
	 * other.
	 */
	private final static int WEIBO_REQUEST_EDN = 257;
	private final static int QQ_REQUEST_EDN = 2;
	private final static int QQ_NEED_REAUTH = 1;
	private final static int LOGIN_WITH_SNS_EDN = 513;
	private static FyzbLoginUtil mInstance = null;
	
	/**
	 * Creates the instance on the first call and returns the cached one afterwards, so all callers
	 * share the popup, handler and SDK state held in fields.
	 */
	public static FyzbLoginUtil instance() {
		if (mInstance == null) {
			return mInstance = new FyzbLoginUtil();
		} else {
			return mInstance;
		}
	}
	
	/**
	 * Uses the navigation-bar offset on Lollipop and newer and plain bottom placement on older
	 * releases; the four-argument overload builds its own controller again and overwrites the one
	 * set here.
	 */
	public void showLoginWindow(View mask, Activity activity , View parent) {
		CustomShareBoard mShareBoard = new CustomShareBoard(activity);
		mController = mShareBoard.setShareConfig();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			showLoginWindow(mask, activity, parent, true);
		}else {
			showLoginWindow(mask, activity, parent, false);
		}
	}
	
	/**
	 * Stores the mask and activity for later callbacks, shows the mask, inflates the menu, wires
	 * all five entries to one listener, builds the SNS proxy and then shows the popup; dismissing
	 * the popup hides the mask again.
	 */
	public void showLoginWindow(View mask, Activity activity , View parent,boolean isQmp) {
		popupwindow_mask = mask;
		parentActivity = activity;

		CustomShareBoard mShareBoard = new CustomShareBoard(activity);
		mController = mShareBoard.setShareConfig();
		popupwindow_mask.setVisibility(View.VISIBLE);
		View popupConainer= ((LayoutInflater)(parentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))).inflate(R.layout.main_page_login_menu, null, false);
		LoginMenuClickListener listener=new LoginMenuClickListener();
		TextView fyzb_main_login_regist =(TextView) popupConainer.findViewById(R.id.fyzb_main_login_regist);
		TextView fyzb_main_login_cancel =(TextView) popupConainer.findViewById(R.id.fyzb_main_login_cancel);
		

		TextView login_use_sina=(TextView) popupConainer.findViewById(R.id.login_use_sina);
		TextView login_use_qq=(TextView) popupConainer.findViewById(R.id.login_use_qq);
		TextView login_use_email=(TextView) popupConainer.findViewById(R.id.login_use_email);

		fyzb_main_login_regist.setOnClickListener(listener);
		fyzb_main_login_cancel.setOnClickListener(listener);

		login_use_sina.setOnClickListener(listener);
		login_use_qq.setOnClickListener(listener);
		login_use_email.setOnClickListener(listener);
		
		
		// Both social paths meet in this proxy, and loginWithSNSAccount is called with the
		// platform tag "sina" or "qq".
		mSnsLoginProxy = new SnsLoginProxy(){


			@Override
			public void loginWithWeibo() {
				login(SHARE_MEDIA.SINA);
			}
			
			@Override
			public void loginWithQQ() {
				// On success the listener's doComplete continues with loginWithQQComplete; any
				// exception from creating the SDK or starting the login is swallowed, so the user
				// sees no message.
				try {
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", parentActivity);
					mTencent.login(parentActivity, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", new QQBaseUiListener(parentActivity) {

						@Override
						public void doComplete(JSONObject values) {
							loginWithQQComplete(values);
						}
					});
				} catch (Exception e) {
					//
				}
			}
			
			@Override
			public void loginWithSNSAccount(String openid, String accessToken,
					String nickname, String figureurl, String gender,
					String signature, String location, String homepage,final String plateform) {
				// 3、sina的uid加入平台标示
				if ("sina".equals(plateform)) {
					// Example: a Sina openid "123" becomes "sina_123", while QQ ids are sent
					// unchanged.
					openid = plateform + "_" + openid;
				}
				
				// Profile fields pass through ensureNoNull before going into the JSON "data"
				// parameter; gender is put as given, and JSONObject.put removes the key when the
				// value is null.
				JSONObject json = new JSONObject();
				try {
					json.put("accessToken", StringUtils.ensureNoNull(accessToken));
		            json.put("nickname", StringUtils.ensureNoNull(nickname));
		            json.put("figureurl", StringUtils.ensureNoNull(figureurl));
		            json.put("gender", gender);
		            json.put("signature", StringUtils.ensureNoNull(signature));
		            json.put("location", StringUtils.ensureNoNull(location));
		            json.put("homepage", StringUtils.ensureNoNull(homepage));
	           
		            final Map<String, String> params = new HashMap<String, String>();
					params.put("openid", StringUtils.ensureNoNull(openid));
					params.put("data", json.toString());
					params.put("plateform", StringUtils.ensureNoNull(plateform));
					params.put("deviceId", GlobalConfig.instance().getDeviceID());
					// The network call runs off the main thread; the raw reply, which may be empty
					// or "FAIL", is posted back as LOGIN_WITH_SNS_EDN so the toasts and activity
					// calls run on mHandler's thread.
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							String ret = HttpUtil.postRequestStrive("https://user.example/login/openregist", params);
							Message msg = mHandler.obtainMessage();
							msg.what = LOGIN_WITH_SNS_EDN;
							msg.obj = ret;
							mHandler.sendMessage(msg);
						}
					}).start();
					
				} catch (Exception e) {
					LogOut.trace("Error while user feedback");
				}
			}
		};
		// Width -1 is MATCH_PARENT; focusable plus a non-null background drawable lets outside
		// touches and the back key dismiss the popup.
		mLoginPopup = new PopupWindow(popupConainer, -1, LayoutParams.WRAP_CONTENT, true); 
		mLoginPopup.setOutsideTouchable(true);
		mLoginPopup.setBackgroundDrawable(new BitmapDrawable());
		mLoginPopup.setAnimationStyle(R.style.PostBarShareAnim);
		if(isQmp){
			// Lifts the popup by the navigation bar height so it sits above the bar instead of
			// underneath it.
			mLoginPopup.showAtLocation(parent, Gravity.BOTTOM, 0, getNavigationBarHeight(activity,activity.getResources().getConfiguration().orientation));
		}else{
			mLoginPopup.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
		mLoginPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				popupwindow_mask.setVisibility(View.GONE);
			}
		});		
	}
	
	/**
	 * Looks up the framework dimension by name for the given orientation; an id of 0 means the
	 * resource does not exist, and then 0 is returned.
	 */
	public int getNavigationBarHeight(Context context, int orientation) {
	    Resources resources = context.getResources();
	    int id = resources.getIdentifier(
	            orientation == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height" :
	                    "navigation_bar_height_landscape",
	            "dimen", "android");
	    if (id > 0) {
	        return resources.getDimensionPixelSize(id);
	    }
	    return 0;
	}

	/**
	 * Static, so it holds the last controller built by showLoginWindow; login, getUserInfo and
	 * onAuthActivityResult all read it.
	 */
	public static UMSocialService mController = null;
	private Tencent mTencent;
	private PopupWindow mLoginPopup;
	private SnsLoginProxy mSnsLoginProxy;
	private Activity parentActivity;
	private View popupwindow_mask;
	/**
	 * The no-argument constructor binds the handler to the looper of the thread that creates this
	 * object; dispatchMessage is overridden, so every message is handled in this switch.
	 */
	private Handler mHandler = new Handler () {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			case WEIBO_REQUEST_EDN:
				try {
					if (msg.obj instanceof JSONObject) {
						JSONObject json = (JSONObject)msg.obj;
						String openID = json.getString("id");
						String accessToken = json.getString("access_token");
						String nickName = json.getString("name");
						String figureurl = json.getString("profile_image_url");
						String genderString = json.getString("gender");
						String signature = json.getString("description");
						String location = json.getString("location");
						String homepage = json.getString("url");
						// Sina gender "m" maps to "1" and anything else to "0"; a missing key
						// throws JSONException, and the login is dropped after logging.
						mSnsLoginProxy.loginWithSNSAccount(openID, accessToken, nickName, figureurl, "m".equals(genderString) ? "1" : "0", signature, location, homepage,"sina");
						FyzbSnsManager.keepUserInfoForWeibo(parentActivity, json);
						FyzbStatProxy.instance().onEvent(parentActivity, StatEnum.ACCOUNT, "login_sina");
					}
				}catch (Exception e) {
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
						// QQ reports gender as the text "男", which maps to "1"; signature,
						// location and homepage are not read from QQ and are sent as empty
						// strings.
						mSnsLoginProxy.loginWithSNSAccount(openID, accessToken, nickName, figureurl, "男".equals(genderString) ? "1" : "0", "", "", "","qq");
						// keepUserInfoForWeibo also receives the QQ response, which
						// loginWithQQComplete has already extended with access_token and id.
						FyzbSnsManager.keepUserInfoForWeibo(parentActivity, json);
						FyzbStatProxy.instance().onEvent(parentActivity, StatEnum.ACCOUNT, "login_qq");
					}
				} catch (Exception e) {
					LogOut.trace(e);
				}
				break;

			case QQ_NEED_REAUTH:
				// Keeps "all" only when the cast throws; a null obj casts without error and gives
				// a null scope.
				String scope = "all";
				try {
					scope = (String)msg.obj;
				} catch(Exception exception) {
					//
				}
				mTencent.reAuth(parentActivity, scope, new QQBaseUiListener(parentActivity){

					@Override
					public void doComplete(JSONObject values) {
						loginWithQQComplete(values);
						
					}
				});
				break;
			case LOGIN_WITH_SNS_EDN:
				try {
					String ret = (String) msg.obj;
					// An empty body or the literal "FAIL" counts as failure. Otherwise the success
					// toast shows, the body is stored and then parsed for uid and y_id, and a
					// parse error at that point is only logged.
					if (StringUtils.isEmpty(ret) || "FAIL".equals(ret)) {
						UIUtils.showToast(parentActivity, R.string.login_failed_tip);
						parentActivity.setResult(Activity.RESULT_OK);
					} else {
						UIUtils.showToast(parentActivity, R.string.login_successful_tip);
						// 保存登录信息
						FyzbSnsManager.keepUserInfo(parentActivity, ret);
						// 结束登录流程
						JSONObject values = new JSONObject(ret);
						doFinish(values.getString("uid"),values.getString("y_id"));
					}
				} catch (Exception e) {
					LogOut.trace(e);
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Every click closes the popup first and then routes by view id, so the cancel branch only
	 * repeats that dismissal.
	 */
	class LoginMenuClickListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mLoginPopup.dismiss();
			switch(v.getId()){
			case R.id.login_use_sina:
				login(SHARE_MEDIA.SINA);
				break;
			case R.id.login_use_qq:
				try {
					// Same QQ flow as the proxy's loginWithQQ; mTencent is replaced on each
					// attempt, so onAuthActivityResult forwards to the newest instance.
					mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", parentActivity);
					mTencent.login(parentActivity, "get_user_info,get_simple_userinfo,get_user_profile,get_app_friends,add_share,add_topic,list_album,upload_pic,add_album,set_user_face,get_vip_info,get_vip_rich_info,get_intimate_friends_weibo,match_nick_tips_weibo", new QQBaseUiListener(parentActivity) {

						@Override
						public void doComplete(JSONObject values) {
							loginWithQQComplete(values);
						}
					});
				} catch (Exception e) {
					//
				}
				break;
			case R.id.login_use_email:
				parentActivity.startActivity(new Intent(parentActivity, FyzbLoginActivity.class));
				break;
			case R.id.fyzb_main_login_regist:
				Intent intent=new Intent(parentActivity, FyzbLoginActivity.class);
				// Opens the same activity as the email entry, with the isRegistMode extra set to
				// true.
				intent.putExtra("isRegistMode", true);
				parentActivity.startActivity(intent);
				break;
			case R.id.fyzb_main_login_cancel:
				mLoginPopup.dismiss();
				break;
				
			}
			
		}
		
	}
	

	/**
	 * Forwards the result to the Tencent SDK once a QQ login has created mTencent, and to the
	 * UMSocial SSO handler registered for this request code, if there is one.
	 */
	public void onAuthActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode) ;	
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Only a non-empty uid in the OAuth bundle counts as success and leads on to getUserInfo;
	 * start, error and cancel callbacks do nothing.
	 */
	private void login(SHARE_MEDIA platform){  
		mController.doOauthVerify(parentActivity, platform, new SocializeListeners.UMAuthListener() {
		    @Override
		    public void onStart(SHARE_MEDIA platform) {
		    }
		    @Override
		    public void onError(SocializeException e, SHARE_MEDIA platform) {
		    }
		    @Override
		    public void onComplete(Bundle value, SHARE_MEDIA platform) {
		    	String uid = value.getString("uid");
				if (!TextUtils.isEmpty(uid)){
					getUserInfo(platform);
					Toast.makeText(parentActivity, "授权成功...", Toast.LENGTH_SHORT).show(); 
				} else {
					Toast.makeText(parentActivity, "授权失败...", Toast.LENGTH_SHORT).show();  
				}
				
		    }
		    @Override
		    public void onCancel(SHARE_MEDIA platform) {
		    }

		});
	}
	
	/**
	 * Copies every profile entry into a JSON object as strings and then reads the Sina fields, so
	 * any missing key aborts the login. Gender is passed through unmapped here, unlike the handler
	 * path, and homepage is passed as null to the proxy's ensureNoNull.
	 */
	private void getUserInfo(SHARE_MEDIA platform){  
		mController.getPlatformInfo(parentActivity, platform, new SocializeListeners.UMDataListener() {
		    @Override  
		    public void onStart() {  
		    } 
		    @Override  
		    public void onComplete(int status, Map<String, Object> info) {  
		        if(info!=null) {  
		        	// only the keys are logged, the values hold the access token
		        	LogOut.d("info:" + info.keySet());
		        	JSONObject json = new JSONObject();
		        	Set<String> keySet = info.keySet();
		        	for (String key : keySet) {
						try {
							json.put(key, info.get(key).toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
		        	}
		        	LogOut.d("json:" + json.length());
		        	try {
						String openID = json.getString("uid");
						String accessToken = json.getString("access_token");
						String nickName = json.getString("screen_name");
						String figureurl = json.getString("profile_image_url");
						String genderString = json.getString("gender");
						String signature = json.getString("description");
						String location = json.getString("location");

						mSnsLoginProxy.loginWithSNSAccount(openID, accessToken, nickName, figureurl, genderString, signature, location, null,"sina");
						FyzbSnsManager.keepUserInfoForWeibo(parentActivity, json);
						FyzbStatProxy.instance().onEvent(parentActivity, StatEnum.ACCOUNT, "login_sina");
		        	} catch (JSONException e) {
						e.printStackTrace();
					}
		        }  
		    }
		});
	}
	
	/**
	 * Adds uid to the global cookie, sets result code -2 with uid and y_id extras on the parent
	 * activity, then broadcasts the user-change action with reason "login".
	 */
	public void doFinish(String uid, String yid) {
		GlobalConfig.instance().getGlobalCookie().addNameValuePair("uid", uid);
		Intent intent = new Intent();
		intent.putExtra("uid", uid);
		intent.putExtra("y_id", yid);
		parentActivity.setResult(-2, intent);
		
		Intent intent2 = new Intent();
		intent2.setAction("android.intent.action.Fyzb_User_Change");
		intent2.putExtra("reason", "login");
		parentActivity.sendBroadcast(intent2);
	}
	
	/**
	 * Null values do nothing; a missing access_token or openid also stops the flow silently. The
	 * worker thread queries the profile with mTencent's token, and only ret == 0 posts
	 * QQ_REQUEST_EDN, after adding access_token and id so the handler finds the keys it reads.
	 */
	private void loginWithQQComplete(JSONObject values) {
		if (values != null) {
			FyzbSnsManager.keepAccessTokenForQQ(parentActivity, values);
			// 1、查询qq账号信息
			try {
				final String accessToken = values.getString("access_token");
				final String openid = values.getString("openid");

				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							UserInfo qqUserInfo = new UserInfo(parentActivity, mTencent.getQQToken());
							qqUserInfo.getUserInfo(new QQBaseUiListener(parentActivity) {

								@Override
								public void doComplete(JSONObject response) {
									try {
						        		int ret = response.getInt("ret");
						        		// 通过appid取得用户信息成功
						        		if (ret == 0) {
						        			response.put("access_token", accessToken);
						        			response.put("id", openid);
						        			Message msg = mHandler.obtainMessage();
						        			msg.what = QQ_REQUEST_EDN;
						        			msg.obj = response;
						        			mHandler.sendMessage(msg);
						        		} 
									} catch (JSONException e) {
										LogOut.trace(response.toString(), e);
									}
								}
							});
						} catch (Exception e) {
						}
					}
				}).start();
			} catch (JSONException e) {
			}
		}
	}
}
