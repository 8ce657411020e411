/*
 * Drives the sign-up screen of the login activity. It inflates the registration layout from a stub
 * and, when the commit button is tapped, checks the nickname, email and password locally. Only if
 * all three pass does it start a RegisterTask. The task asks the server in turn whether the
 * nickname and the email are free, then posts the registration and hands the reply to mCallback on
 * the UI thread. mCallback shows a toast and either passes the new uid and y_id to the owner
 * activity or reports which check failed. The owner shows and hides the screen through the show
 * and hide methods, and calls onDestory when it goes away, after which late replies are ignored.
 */
package com.gallano.ui;

import air.fyzb3.R;

import android.os.AsyncTask;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.gallano.RemoteCallback;
import com.gallano.account.sns.FyzbSnsManager;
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

public class RegisterProxy {

    /**
     * Host activity: every view lookup, system service and finish call goes through it, and
     * onDestory sets it to null.
     */
    private FyzbLoginActivity mOwner;

    private View mContentView;

    private EditText nickText;
    private AutoCompleteText emailText;
    private EditText pwdText;

    private String nick;
    private String email;
    private String pwd;

    private ProgressBar loading_view;
    private ImageButton bt_register_back;
    private ImageButton bt_register_close;

    public RegisterProxy(FyzbLoginActivity owner) {
        mOwner = owner;

        // A ViewStub replaces itself with the inflated layout, so this lookup only succeeds once
        // per activity.
        mContentView = ((ViewStub)mOwner.findViewById(R.id.viewstub_register_content)).inflate();

        // Tapping empty space in the form dismisses the soft keyboard, using the window token of
        // the tapped view to identify its window.
        mContentView.findViewById(R.id.fyzb_register_content).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)mOwner.getSystemService(mOwner.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
        nickText = (EditText)mContentView.findViewById(R.id.register_nick);

        emailText = (AutoCompleteText)mContentView.findViewById(R.id.register_email);
        
        pwdText = (EditText)mContentView.findViewById(R.id.register_passwd);

        loading_view = (ProgressBar)mContentView.findViewById(R.id.loading_view);

        mContentView.findViewById(R.id.register_commit).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // A tap that BasicToolUtil.isFastClick reports as fast does nothing at all, not
                // even read the fields.
                if(!BasicToolUtil.isFastClick()){
                nick = nickText.getText().toString();
                email = emailText.getText().toString();
                pwd = pwdText.getText().toString();

                // The checks run in the order nickname, email, password and stop at the first
                // failure with a toast. The nickname must be non-empty and 2 to 14 characters
                // inclusive, the email non-empty and accepted by checkEmailaddress, and the
                // password at least 6 characters. For example, nick "a" gets the wrong-length
                // toast before the email is looked at, and password "abc12" (5 characters) gets
                // the password toast.
                if (StringUtils.isEmpty(nick)) {
                    UIUtils.showToast(GlobalConfig
                            .instance().getApplicationContext(),
                            R.string.nick_empty_tip);
                } else if (nick.length() >= 2 && nick.length() <= 14) {
                    if (StringUtils.isEmpty(email)) {
                        UIUtils.showToast(GlobalConfig
                                .instance().getApplicationContext(),
                        		R.string.email_empty_tip);

                    } else {
                    	if(BasicToolUtil.checkEmailaddress(email)){
                    		if (StringUtils.isEmpty(pwd) || pwd.length()<6) {
                    			UIUtils.showToast(GlobalConfig
                    					.instance().getApplicationContext(),
                    					R.string.pwd_error_tip);
                    		} else {

                    			// Each tap creates a new task, since an AsyncTask runs only once;
                    			// mCallback goes in as the first parameter and becomes the task's
                    			// receiver.
                    			new RegisterTask(nick,email,pwd).execute(mCallback);

                    		}
                    	}else{
                    		UIUtils.showToast(GlobalConfig
                                    .instance().getApplicationContext(),
                            		R.string.email_empty_error);
                    	}
                    }


                } else {
                    UIUtils.showToast(GlobalConfig
                            .instance().getApplicationContext(),
                            R.string.nick_wrong_length_tip);
                }
                }
            }
        });

        bt_register_back = (ImageButton)mContentView.findViewById(R.id.bt_register_back);
        bt_register_close = (ImageButton)mContentView.findViewById(R.id.bt_register_close);

        bt_register_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mOwner.onBackPressed();
            }
        });
        bt_register_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                mOwner.onFinish();
            }
        });

        mContentView.setVisibility(View.GONE);
    }

    public void showRegisterView() {

        mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.slide_left_in));
        mContentView.setVisibility(View.VISIBLE);
    }

    public void hideRegisterView() {
        mContentView.startAnimation(AnimationUtils.loadAnimation(mOwner, R.anim.slide_right_out));
        mContentView.setVisibility(View.GONE);
    }

    /**
     * After this, any method that touches mOwner or mContentView would throw a
     * NullPointerException, so the callback ignores results that arrive later.
     */
    public void onDestory() {
        mOwner = null;
        mContentView = null;
    }

    /**
     * Receives the task's outcome on the UI thread from onPostExecute: success gets a reply not
     * marked as an error, and fail gets null or an error marker.
     */
    public RemoteCallback mCallback = new RemoteCallback() {
        public void success(String ret) {

            if (mOwner == null || mContentView == null) {
                return;
            }
            try {
                // A reply that is not a JSON object, or one without a uid (getString throws),
                // lands in the catch block and becomes fail(null), the generic register-failed
                // toast. The y_id is optional, because optString does not throw when the key is
                // missing.
                if (JSONUtil.isValidJSONObject(ret)) {

                    JSONObject jsonString = new JSONObject(ret);
                    String uid = jsonString.getString("uid");
                    FyzbStatProxy.instance().onEvent(mOwner, StatEnum.ACCOUNT, "register");

                    UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), R.string.register_successful_tip);
                    String yid = jsonString.optString("y_id");
                    // the account's nickname and picture, as a social sign-in keeps them
                    FyzbSnsManager.keepUserInfo(GlobalConfig.instance().getApplicationContext(), ret);
                    mOwner.doFinish(uid, yid);

                } else {
                    throw new IllegalArgumentException("error happen when udpate products data");
                }
            } catch (Exception e) {
                LogOut.trace("不忍直视  ", e);
                this.fail(null);
            }

        }

        public void fail(String ret) {

            // Only mContentView is checked, because the toast text is read through its resources.
            // Only null, "nameError" and "emailError" produce a toast; any other string shows
            // nothing.
            if (mContentView == null) {
                return;
            }
            if (ret == null) {
                UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), mContentView
                        .getResources().getString(R.string.register_failed_tip));

            } else if (ret.equals("nameError")) {
                UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), mContentView
                        .getResources().getString(R.string.register_name_error));
            } else if (ret.equals("emailError")) {
                UIUtils.showToast(GlobalConfig.instance().getApplicationContext(), mContentView
                        .getResources().getString(R.string.register_email_error));
            }

        }

    };

    /**
     * Runs the two availability checks and the registration request off the UI thread and delivers
     * the raw reply, or an error marker, back on it. As an inner class it reaches the enclosing
     * proxy's loading_view.
     */
    public class RegisterTask extends AsyncTask<RemoteCallback, Object, String> {

        private String nick, email, pwd;

        public RegisterTask(String n, String e, String p) {
            this.nick = n;
            this.email = e;
            this.pwd = p;
        }

        /**
         * Taken from the first execute argument in doInBackground and read in onPostExecute; with
         * no argument the result is dropped.
         */
        private RemoteCallback callback;

        @Override
        protected void onPreExecute() {
            // The spinner stays visible from before the first request until onPostExecute,
            // whatever the outcome.
            loading_view.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(RemoteCallback... params) {

            if (params.length > 0) {
                callback = params[0];
            }

            // The requests run one after another and stop at the first refusal. A null reply or
            // the text "FAIL" from the nickname check returns "nameError" without sending the
            // email check or the registration. Any other reply counts as available.
            String nickcheck = this.checkNickName(this.nick);

            if (nickcheck == null || "FAIL".equals(nickcheck)) {
                return "nameError";
            }

            String emailcheck = this.checkEmail(email);

            if (emailcheck == null || "FAIL".equals(emailcheck)) {
                return "emailError";
            }

            // The registration reply is returned unchanged, so its text decides between success
            // and fail in onPostExecute.
            return this.register(this.nick, this.email, this.pwd);

        }

        @Override
        protected void onPostExecute(String ret) {

            loading_view.setVisibility(View.GONE);

            if (callback != null) {
                // a failed request yields null, reported as a general failure
                if (ret == null || ret.contains("emailError") || ret.contains("nameError")) {
                    this.callback.fail(ret);
                } else {
                    this.callback.success(ret);
                }

            }
        }

        /**
         * Builds the account as a JSON object sent in the data form field, alongside the insert
         * operation and the device id, and returns the server's reply text as is.
         */
        public String register(String n, String e, String p) {
            Map<String, String> params = new HashMap<String, String>();
            JSONObject json = new JSONObject();
            try {
                json.put("uname", n);
                json.put("upass", p);
                json.put("email", e);
                // 表明是android的平台
                json.put("platform", "android");

            } catch (Exception ex) {
                // If a put throws, only this log line marks it, and the request is still sent with
                // the fields added so far.
                LogOut.trace("Error while regist");
            }
            params.put("op", "insert");
            params.put("piccode", "8888");
            params.put("data", json.toString());
            params.put("deviceId", GlobalConfig.instance().getDeviceID());

            return HttpUtil.postRequest("https://user.livetv.example/usermanager", params);

        }

        /**
         * 检测邮箱是否存在 op:emailCheck checkValue::email
         * 
         * @param email
         */
        public String checkEmail(String email) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("op", "emailCheck");
            params.put("checkValue", email);
            return HttpUtil.postRequest("https://user.livetv.example/regist", params);
        }

        /**
         * 检测用户名是否可用 op:unameCheck checkValue:昵称
         * 
         * @param nick
         */
        public String checkNickName(String nick) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("op", "unameCheck");
            params.put("checkValue", nick);
            return HttpUtil.postRequest("https://user.livetv.example/regist", params);
        }

    }

    
    public void hideContentViewWithOutAnim() {
        mContentView.setVisibility(View.GONE);
    }

    
    /**
     * The back button is made INVISIBLE, so it keeps its space in the layout, and nothing in this
     * class makes it visible again.
     */
    public void showContentViewWithOutAnim() {
        mContentView.setVisibility(View.VISIBLE);
        bt_register_back.setVisibility(View.INVISIBLE);
    }
}
