/*
 * Collects a feedback text and an optional contact, packs them with device and client details into
 * one JSON string, and posts it on a background thread. A Handler created on the main thread turns
 * the outcome into a toast. Blank feedback is refused with a prompt and nothing is sent; otherwise
 * both input fields are cleared before the request starts.
 */
package com.app.anenativeapp;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.base.BasicToolUtil;
import com.base.GlobalConfig;
import com.base.HttpUtil;
import com.log.LogOut;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
	EditText message;
	EditText contact;
	Button btn;
	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
	String feedbackUrl = "http://feedback.app.example/datamonitor/feedbackUpdate?platform=android&partner=fyzb3";
	/**
	 * Form fields for the POST; the map is reused across clicks, so each submit copies it into
	 * postParams before the thread reads it.
	 */
	Map<String, String> params = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(FyzbMainActivity.freContext.getResourceId("layout.layout_feedback"));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar actionBar = getActionBar();
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setDisplayUseLogoEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setBackgroundDrawable(getResources().getDrawable(FyzbMainActivity.freContext.getResourceId("drawable.titlebar_bg")));
		}

		message = (EditText) findViewById(FyzbMainActivity.freContext.getResourceId("id.feedback"));
		contact = (EditText) findViewById(FyzbMainActivity.freContext.getResourceId("id.contact"));
		btn = (Button) findViewById(FyzbMainActivity.freContext.getResourceId("id.submit"));
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String suggestion = message.getText().toString().trim();
				if (!suggestion.equals("")) {
					LogOut.log("FeedbackActivity id",FyzbMainActivity.appID);
					nameValuePairs.clear();
					String contactText = contact.getText().toString().trim();
					if (contactText.equals("")) {
						// An empty contact is sent as the literal text "null".
						contactText = "null";
					}

					// Collapses each run of whitespace, and also of '|' characters because '|'
					// sits inside the character class, into one space, so "a\n\n b" becomes "a b".
					Pattern pattern = Pattern.compile("[\\s|\t|\r|\n]+");
					suggestion = pattern.matcher(suggestion).replaceAll(" ");
					contactText = pattern.matcher(contactText).replaceAll(" ");
					JSONObject json = new JSONObject();
					// If a put fails, the error is logged and the JSON is sent with whatever
					// fields were added before it.
					try {
						json.put("id", GlobalConfig.instance().getUserId());
						json.put("version", GlobalConfig.instance().getClientVersion());
						json.put("suggestion", suggestion);
						json.put("contact", contactText);
						json.put("model", android.os.Build.MODEL);
						json.put("device", android.os.Build.DEVICE);
						json.put("product", android.os.Build.PRODUCT);
						json.put("sdk", android.os.Build.VERSION.SDK_INT);
						json.put("release", android.os.Build.VERSION.RELEASE);
						json.put("network", GlobalConfig.instance().getNetworkType());
						json.put("cpuName", getCpuInfo());
						json.put("resolution", getResolution());
						json.put("totalmemory", BasicToolUtil.getTotalMemory());
						json.put("totalRomSize", BasicToolUtil.getTotalRomMemroy());
						json.put("availableRomSize", BasicToolUtil.getAvailableRomMemroy());
					} catch (JSONException e) {
						LogOut.log("FeedbackActivity",e.getMessage());
					}
					params.put("app", "android");
					params.put("data", json.toString());
					final Map<String, String> postParams = new HashMap<String, String>(params);

					message.setText("");
					contact.setText("");

					// Created on the main thread inside the click, so the toasts run there; 0x5678
					// means no response and 0x6789 means any non-null response.
					final Handler myhandler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							if (msg.what == 0x5678) {
								Toast.makeText(getApplicationContext(), "网络异常，请重试", Toast.LENGTH_SHORT).show();
							} else if (msg.what == 0x6789) {
								Toast.makeText(getApplicationContext(), "提交成功", Toast.LENGTH_SHORT).show();
							}
							super.handleMessage(msg);
						}
					};

					new Thread() {
						@Override
						public void run() {
							// Only a null result from postRequest counts as a network failure; any
							// other string, whatever it contains, counts as success.
							String ret = HttpUtil.postRequest(feedbackUrl, postParams);
							if (ret == null) {
								Message msg = new Message();
								msg.what = 0x5678;
								myhandler.sendMessage(msg);
							} else {
								Message msg = new Message();
								msg.what = 0x6789;
								myhandler.sendMessage(msg);
							}
							super.run();
						}
					}.start();

				} else {
					Toast.makeText(getApplicationContext(), "请输入反馈内容", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow closes the screen, and the call still falls through to super.
		case android.R.id.home:
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Returns the text after the first colon and its following spaces on the first line of
	 * /proc/cpuinfo; for example, "Processor\t: ARMv7" gives "ARMv7". It returns "" if the file
	 * can't be read or the line has no such separator.
	 */
	public String getCpuInfo() {
		String path = "/proc/cpuinfo";
		String line = "";
		String[] cpuInfo = null;
		try {
			FileReader fr = new FileReader(path);
			BufferedReader reader = new BufferedReader(fr);
			line = reader.readLine();
			reader.close();
			cpuInfo = line.split(":\\s+", 2);
			for (int i = 0; i < cpuInfo.length; i++)
				;
		} catch (Exception e) {
			LogOut.log("FeedbackActivity",e.getMessage());

		}

		if (cpuInfo == null || cpuInfo.length < 2) {
			return "";
		}
		LogOut.log("FeedbackActivity cpu",cpuInfo[1]);
		return cpuInfo[1];
	}
	/**
	 * Width and height in pixels joined by '*', for example "1080*1920".
	 */
	public String getResolution(){
		DisplayMetrics displaysMetrics = new DisplayMetrics();    
        getWindowManager().getDefaultDisplay().getMetrics(displaysMetrics);
        String size = displaysMetrics.widthPixels+"*"+displaysMetrics.heightPixels;
        LogOut.log("FeedbackActivity res",size);
		return size;
	}
}
