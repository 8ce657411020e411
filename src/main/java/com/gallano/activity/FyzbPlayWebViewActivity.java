/*
 * Shows a web page in a WebView whose URL and screen orientation come from intent extras, and lets
 * that page start channel playback or ticket buying. Before the page loads and before each
 * followed link, synCookies writes device and user identity cookies into the shared CookieManager
 * for two cookie domains. Page script calls handler.recall with a JSON string: type "play" builds
 * a Channel and passes it to FyzbEventControler.playChannel, and type "mkfbuy" opens
 * FyzbBuyTicketsActivity. Downloads are handed to another app through an ACTION_VIEW intent.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.gallano.FyzbEventControler;
import com.gallano.channel.Channel;
import com.gallano.channel.VSource;
import com.gallano.stat.FyzbStatService;
import com.gallano.ui.FyzbWebView;
import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.StringUtils;
import com.gallano.util.UIUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FyzbPlayWebViewActivity extends FyzbBaseActivity {
	private FyzbWebView mWebView = null;
	/**
	 * Page address taken from the KEY_URL extra; it is loaded again on every onResume.
	 */
	private String url;

	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onResume();
		}
		// Cookies are rewritten before the load so the page sees the current identity, and loading
		// on each resume gives a fresh page after returning from playback or ticket buying.
		synCookies(this);
		mWebView.loadUrl(url);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取传过来的URL
		Bundle data = getIntent().getExtras();
		// getExtras returns the extras bundle the intent carries; a missing or empty KEY_URL
		// closes the activity before any view is built.
		url = data.getString("KEY_URL");
		if (StringUtils.isEmpty(url)) {
			finish();
		} else {
			// A missing KEY_IS_LANDSCAPE extra reads as false, so the default is portrait.
			if (data.getBoolean("KEY_IS_LANDSCAPE")) {
				// 强制横屏
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				// 强制竖屏
				this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			setContentView(R.layout.layout_webview);
			findViewById(R.id.fyzb_title_bar_title).setVisibility(View.GONE);
			// The left title button acts as back, which first steps through the page's own history
			// (see onBackPressed).
			findViewById(R.id.fyzb_title_btn_left).setVisibility(View.VISIBLE);
			findViewById(R.id.fyzb_title_btn_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			Button rightButton = (Button) findViewById(R.id.fyzb_title_btn_right);
			rightButton.setVisibility(View.GONE);
	        mWebView = (FyzbWebView) findViewById(R.id.fyzb_webview);
			// 设置WebView属性，能够执行Javascript脚本
			WebSettings webSettings = mWebView.getSettings();
			// JavaScript must be on for page script to reach the "handler" object registered
			// below.
			webSettings.setJavaScriptEnabled(true);
	        mWebView.setDownloadListener(new MyWebViewDownLoadListener());
	        // Page script sees the Handler instance as window.handler; only its
	        // @JavascriptInterface method recall is callable.
	        mWebView.addJavascriptInterface(new Handler(), "handler");
	        mWebView.setWebViewClient(new WebViewClient() {
	            @Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            	if (view != null) {
	            		synCookies(FyzbPlayWebViewActivity.this);
	            		view.loadUrl(url);
	            	}
	                return true;
	            }
	            @Override
	            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	            	// Any load error only shows a toast; the activity stays open.
	            	UIUtils.showToast(FyzbPlayWebViewActivity.this, R.string.webview_error);
	            }
	        });
		}
	}
	
	/**
	 * Writes four cookies (deviceId, y_id, p, u) to each of two domains, read from GlobalConfig at
	 * call time; Max-Age=600 makes each expire after 600 seconds unless this runs again.
	 */
	public static void synCookies(Context context) {
	    CookieSyncManager.createInstance(context);
	    CookieManager cookieManager = CookieManager.getInstance();
	    cookieManager.setAcceptCookie(true);
	    // Drops existing cookies that have no expiry; the cookies written below all carry Max-Age,
	    // so they are not session cookies.
	    cookieManager.removeSessionCookie();
	    String cookieString = "deviceId=" + GlobalConfig.instance().getDeviceID()+";Max-Age=600";
	    cookieManager.setCookie(".streamhost.example", cookieString);
	    cookieString = "y_id=" + GlobalConfig.instance().getGlobalCookie().getYid()+";Max-Age=600";
	    cookieManager.setCookie(".streamhost.example", cookieString);
	    cookieString = "p=" + GlobalConfig.instance().getUserInfo().getP()+";Max-Age=600";
	    cookieManager.setCookie(".streamhost.example", cookieString);
	    cookieString = "u=" + GlobalConfig.instance().getUserInfo().getUid()+";Max-Age=600";
	    cookieManager.setCookie(".streamhost.example", cookieString);
	    
	    // Same four values again for the second domain; the leading dot in each domain covers its
	    // subdomains too.
	    cookieString = "deviceId=" + GlobalConfig.instance().getDeviceID()+";Max-Age=600";
	    cookieManager.setCookie(".mediaplay.example", cookieString);
	    cookieString = "y_id=" + GlobalConfig.instance().getGlobalCookie().getYid()+";Max-Age=600";
	    cookieManager.setCookie(".mediaplay.example", cookieString);
	    cookieString = "p=" + GlobalConfig.instance().getUserInfo().getP()+";Max-Age=600";
	    cookieManager.setCookie(".mediaplay.example", cookieString);
	    cookieString = "u=" + GlobalConfig.instance().getUserInfo().getUid()+";Max-Age=600";
	    cookieManager.setCookie(".mediaplay.example", cookieString);
	    // Flushes the cookie changes made above to storage.
	    CookieSyncManager.getInstance().sync();
	}
	@Override
	public void onBackPressed() {
		// Back walks the web history first and leaves the activity only when there is no earlier
		// page.
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
			return;
		}
		super.onBackPressed();
	}
	@Override
	protected void onStop() {
		if (mWebView != null) {
			// Pauses the WebView while hidden; onResume resumes it.
			mWebView.onPause();
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.stopLoading();
			mWebView.removeAllViews();
			mWebView.destroy();
			// Nulling the field makes the null checks in onBackPressed and onStop skip the
			// destroyed view.
			mWebView = null;
		}
		super.onDestroy();
	}
	public class Handler {  
        @JavascriptInterface  
        public void recall(String jsonString) {
        	JSONObject wholeJsonObject;
        	JSONObject infoJsonObject;
        	String type;
        	try {            		
        		wholeJsonObject = new JSONObject(jsonString).getJSONObject("android");
        		type = wholeJsonObject.getJSONObject("action").getString("type");
        	} catch (Exception e) {
        		return;
        	}
        	if (StringUtils.isEquals(type, "play")) {
        		Channel nChannel = new Channel();
            	try {            		
            		// cid and channelName are required; if either is missing, nothing is played.
            		infoJsonObject = wholeJsonObject.getJSONObject("info");
        			nChannel.setChannelID(infoJsonObject.getString("cid"));
        			nChannel.setChannelName(infoJsonObject.getString("channelName"));
            	} catch (Exception e) {
            		return;
            	}
            	try{
            		// programName is optional; a missing value leaves the program unset.
            		nChannel.setProgram(infoJsonObject.getString("programName"));
            	} catch (Exception e) {
            		
            	}
            	try {          
            		// otherSources is optional; if any entry fails to parse, setvSources is never
            		// reached and the channel keeps no sources at all.
            		JSONArray vsourcejsonArray = infoJsonObject.getJSONArray("otherSources");
        			ArrayList<VSource> arrayList = new ArrayList<VSource>();
        			int len = vsourcejsonArray.length();
        			for (int j = 0; j < len; j++) {
        				arrayList.add(VSource.parseJson(vsourcejsonArray.getJSONObject(j)));
        			}
        			nChannel.setvSources(arrayList);
            	} catch (Exception e) {
            		
            	}
            	// Records a page view, then starts playback of the channel built from the page's
            	// data.
            	FyzbStatService.instance().onPageView("chooseWebviw");
            	FyzbEventControler.playChannel(FyzbPlayWebViewActivity.this, nChannel, true);
        	}
        	// Checked separately from "play"; any other type value is ignored.
        	if (StringUtils.isEquals(type, "mkfbuy")) {
        		Intent buytickets = new Intent(FyzbPlayWebViewActivity.this, FyzbBuyTicketsActivity.class);
        		startActivity(buytickets);
        	}
        }  
	}
	private class MyWebViewDownLoadListener implements DownloadListener {
        
		// 下载时交给系统处理该链接
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            LogOut.d(" download,url="+url);
        	LogOut.d(" download,userAgent="+userAgent);
        	LogOut.d(" download,contentDisposition="+contentDisposition);
        	LogOut.d(" download,mimetype="+mimetype);
        	LogOut.d(" download,contentLength="+contentLength);
            // The download URL is not fetched here; it is passed to whichever app handles
            // ACTION_VIEW for it.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
        
    }
}
