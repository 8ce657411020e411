package com.gallano.activity.settings;

import air.fyzb3.R;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gallano.Constants;
import com.gallano.ParamConstants;
import com.gallano.activity.FyzbBaseActivity;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.LogOut;
import com.gallano.util.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈: the text and a contact, posted with the device's details to the feedback service (as
 * the older version's feedback does) under the native users' table.
 */
public class FeedbackActivity extends FyzbBaseActivity {

	private EditText message;
	private EditText contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_settings_feedback);
		((TextView) findViewById(R.id.fyzb_title_bar_title)).setText(R.string.feedback_title);
		findViewById(R.id.fyzb_title_btn_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		message = (EditText) findViewById(R.id.feedback);
		contact = (EditText) findViewById(R.id.contact);
		findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// runs of white space become one space
		String suggestion = message.getText().toString().trim().replaceAll("\\s+", " ");
		if (suggestion.length() == 0) {
			UIUtils.showToast(this, R.string.feedback_empty);
			return;
		}
		String who = contact.getText().toString().trim().replaceAll("\\s+", " ");
		GlobalConfig config = GlobalConfig.instance();
		JSONObject json = new JSONObject();
		try {
			json.put("id", config.getDeviceID());
			json.put("uid", config.getUserInfo().getUid());
			json.put("version", config.getClientVersion());
			json.put("suggestion", suggestion);
			json.put("contact", who.length() == 0 ? "null" : who);
			json.put("model", Build.MODEL);
			json.put("device", Build.DEVICE);
			json.put("product", Build.PRODUCT);
			json.put("sdk", Build.VERSION.SDK_INT);
			json.put("release", Build.VERSION.RELEASE);
			json.put("network", config.getNetworkType());
			json.put("resolution", config.getScreenWidth() + "*" + config.getScreenHeight());
		} catch (JSONException e) {
			LogOut.trace("feedback", e);
		}
		final Map<String, String> params = new HashMap<String, String>();
		params.put("app", ParamConstants.TAG_USER_FEEDBACK_TABLE_NAME);
		params.put("data", json.toString());
		message.setText("");
		contact.setText("");
		new Thread() {
			@Override
			public void run() {
				String ret = HttpUtil.postRequest(Constants.SERVICE.FEEDBACK_URL, params);
				UIUtils.showToast(getApplicationContext(), ret == null ? R.string.feedback_failed : R.string.feedback_done);
			}
		}.start();
	}
}
