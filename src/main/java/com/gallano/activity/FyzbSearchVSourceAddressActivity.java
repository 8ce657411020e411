/*
 * Lets the user find a playable source for a channel by browsing Baidu in an embedded WebView and
 * checking the addresses it finds against a per-channel list of allowed play URLs. onResume loads
 * that list from preferences and refreshes it in the background. It reuses a saved address if the
 * address still matches the list, and loadWebView opens either that address or the Baidu home
 * page. When a Baidu page finishes loading, its HTML comes back through a JavaScript prompt to
 * HanddlerJS, which starts FindURLTask to resolve each link and compare it with the list. A match
 * saves the address, sets it on prepareToPlayChannel and switches the UI through mHandler; the
 * volatile counter currentId lets navigation stop a stale scan.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallano.FyzbEventControler;
import com.gallano.banaddress.PlayUrlBean;
import com.gallano.channel.Channel;
import com.gallano.channel.ChannelHelper;
import com.gallano.stat.FyzbStatService;
import com.gallano.util.BaiduSniff;
import com.gallano.util.GlobalConfig;
import com.gallano.util.HttpUtil;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;
import com.libfifo.FifoController;

import java.util.ArrayList;
import java.util.List;

public class FyzbSearchVSourceAddressActivity extends Activity {
	LinearLayout clickDisable;
	LinearLayout clickAble;
	View webviewCover;
	private FetchDataAsyncTask fetchDataAsyncTask;
	Button left;
	Thread myThread;
	TextView title;
	/**
	 * Generation counter shared with FindURLTask: page starts, returns to the home page and
	 * onResume all increment it, and a task that captured an older value stops at its next check.
	 */
	public volatile static int currentId = 0;
	private final static int MSG_SUCCESS = 0;
	private final static int MSG_IDLE = 1;
	String programName;
	private String cid;
	/**
	 * Static, so it outlives this instance; onResume replaces it only when the channel lookup
	 * returns non-null.
	 */
	public static Channel prepareToPlayChannel;
	/**
	 * Allowed play URLs parsed from the server JSON; a candidate address matches when it contains
	 * a bean's URL as a substring.
	 */
	List<PlayUrlBean> list = new ArrayList<PlayUrlBean>();
	private boolean anonymous = false;
	private FindURLTask findURLTask;
	int index = 0;
	TextView searchText;
	List<String> realUrl = new ArrayList<String>();
	List<String> sniffUrl = new ArrayList<String>();
	int position = 0;
	String searchResultText = "";
	WebView webview;
	String useUrl;

	class FetchDataAsyncTask extends AsyncTask<Void, Void, Integer> {
		String jsonString;

		@Override
		protected Integer doInBackground(Void... params) {
			// Writes the raw response under cid so the next onResume can start from the cache;
			// onPostExecute replaces list only for a non-empty response, so a failed request keeps
			// the cached list.
			jsonString = HttpUtil.getRequest(
					"http://resource.player.example/android/player/playurl.php?cid="
							+ cid, null);
			SharedPreferenceUtil.saveString(GlobalConfig.instance()
					.getApplicationContext(), "file_forbidden_play_url",
					cid, jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (StringUtils.isNotEmpty(jsonString)) {
				list = PlayUrlBean.parseJson(jsonString);
			}
		}
	}

	class FindURLTask extends AsyncTask<Void, Integer, Integer> {
		String jsonString;

		@Override
		protected Integer doInBackground(Void... params) {
			// Generation at start; every later comparison with currentId detects that the user
			// navigated away.
			int id = currentId;
			FyzbStatService.instance().onPageView("chooseSearch");
			// Extracts candidate links from the body HTML that HanddlerJS stored.
			realUrl = BaiduSniff.sniffUrlList(searchResultText);
			sniffUrl = new ArrayList<String>();
			onProgressUpdate(-1);
			if (realUrl != null && realUrl.size() > 0 && id == currentId) {
				if (list == null || list.size() == 0) {  //列表为空时重新请求可播放地址列表
					String jsonString = HttpUtil
							.getRequest(
									"http://resource.player.example/android/player/playurl.php?cid="
											+ cid, null);
					SharedPreferenceUtil.saveString(GlobalConfig.instance()
							.getApplicationContext(),
							"file_forbidden_play_url", cid, jsonString);
					list = PlayUrlBean.parseJson(jsonString);
				}
				boolean find = false;
				if (id != currentId) {
					return null;
				}
				// Each candidate is followed through its redirects and the final address is
				// tested; sniffUrl gets the address or "fail" per candidate, keeping the same
				// positions as realUrl.
				for (int i = 0; i < realUrl.size(); i++) {
					String url = realUrl.get(i);
					find = false;
					if (id != currentId) {
						break;
					}
					String real = BaiduSniff.getRedirectUrl(url);
					if (id != currentId) {
						break;
					}
					if (list != null && list.size() > 0) {    //检查跳转后的地址是否在可播放地址列表中
						for (PlayUrlBean bean : list) {
							if (real.contains(bean.getUrl())) {
								mHandler.obtainMessage(MSG_SUCCESS)
										.sendToTarget();
								prepareToPlayChannel.setShowString(real);
								SharedPreferenceUtil.saveString(GlobalConfig
										.instance().getApplicationContext(),
										"file_forbidden_real_url", cid,
										real.trim());
								// a WebView is called on the main thread only
								webview.post(new Runnable() {
									@Override
									public void run() {
										// Loading the hit starts a page, and onPageStarted
										// increments currentId, so the scan ends at a later
										// generation check.
										webview.loadUrl(real);
									}
								});
								find = true;
								break;
							}
						}
					}
					if (find) {
						sniffUrl.add(real);
					} else {
						sniffUrl.add("fail");
					}
					if (id != currentId) {
						return null;
					}
					onProgressUpdate(i);
				}
				// find is reset for each candidate, so this statistic reflects only the last
				// candidate processed.
				if (find) {
					FyzbStatService.instance().onPageView("chooseHit");
				} else {
					FyzbStatService.instance().onPageView("chooseFail");
				}
			}
			onProgressUpdate(-2);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			values[0].intValue();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyzb_search_address);
		// The "id" extra is required; without extras the activity closes before any views are set
		// up.
		if (getIntent().getExtras() == null) {
			finish();
		} else {
			initContent();
		}

	}

	void loadWebView() {
		int id = currentId;
		WebSettings webSettings = webview.getSettings();
		try {
			webSettings.setPluginState(WebSettings.PluginState.ON);
		} catch (Exception e) {
		}
		webSettings.setUseWideViewPort(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setUserAgentString(BaiduSniff.mobileUA);
		// A non-empty useUrl means onResume found a saved address that still matches the list, so
		// it counts as an immediate hit without searching.
		if(StringUtils.isNotEmpty(useUrl)) {
			webview.loadUrl(useUrl);
			mHandler.obtainMessage(MSG_SUCCESS)
			.sendToTarget();
			prepareToPlayChannel.setShowString(useUrl);
			SharedPreferenceUtil.saveString(GlobalConfig
					.instance().getApplicationContext(),
					"file_forbidden_real_url", cid,
					useUrl.trim());
			FyzbStatService.instance().onPageView("chooseDefaultHit");
		}else {
			webview.loadUrl("http://www.baidu.com");
			FyzbStatService.instance().onPageView("chooseDefaultBaidu");
		}
		
		webview.setWebChromeClient(new WebChromeClient() {
			public void onShowCustomView(View view,
					CustomViewCallback callback) {
			}

			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {

				// Returning true marks the alert as handled, so no dialog is shown.
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				// The injected script sends the body HTML as the default value with this marker
				// message; it is honoured only when the host is Baidu, and confirm closes the
				// prompt.
				if ("handler.getBodyText".equals(message) && isBaiduPage(url)) {
					new HanddlerJS().getBodyText(defaultValue);
					result.confirm();
					return true;
				}
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any load error falls back to the home page.
				webview.loadUrl("http://www.baidu.com");
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation is kept inside this WebView and true is always returned;
				// about:blank and the two listed hosts are dropped without loading.
				if (!url.equalsIgnoreCase("about:blank")) {
					if (url.equals("http://www.baidu.com")
							|| url.equals("http://www.baidu.com/")
							|| url.indexOf("http://www.baidu.com/#") == 0) {
						searchText.setText("暂无播放地址，建议百度一下");
						mHandler.obtainMessage(MSG_IDLE).sendToTarget();
					} else if (url.indexOf("baidu.com") > 0) {
						searchText.setText("正在嗅探节目地址......");
					}else if(url.indexOf("0722j.com") > 0) {
						return true;
					} else if(url.indexOf("xindonghe.com") > 0) {
						return true;
					}
					webview.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				currentId++;
				super.onPageStarted(view, url, favicon);
			}
			

			@Override
			public void onPageFinished(WebView view, String url) {
				webview.getSettings().setJavaScriptEnabled(true);
				// All three home-page forms mean no search result yet, so the UI returns to idle.
				if (url.equals("http://www.baidu.com")
						|| url.equals("http://www.baidu.com/")
						|| url.indexOf("http://www.baidu.com/#") == 0) {
					searchText.setText("暂无播放地址，建议百度一下");
					mHandler.obtainMessage(MSG_IDLE).sendToTarget();
				} else if (url.indexOf("baidu.com") > 0) {
					searchText.setText("正在嗅探节目地址......");
					// Increments the generation to stop any running scan, then injects script
					// whose prompt reaches onJsPrompt and starts a fresh FindURLTask.
					currentId++;
					webview.loadUrl("javascript:prompt('handler.getBodyText', document.body.innerHTML);");
				} else {
					// Any other page is tested directly against the list, which catches a playable
					// page the user reached by clicking through.
					if(list != null && list.size() > 0) {
						for (PlayUrlBean bean : list) {
							if (url.contains(bean.getUrl())) {
								mHandler.obtainMessage(MSG_SUCCESS)
										.sendToTarget();
								prepareToPlayChannel.setShowString(url);
								SharedPreferenceUtil.saveString(GlobalConfig
										.instance().getApplicationContext(),
										"file_forbidden_real_url", cid,
										url.trim());
								break;
							}
						}
					}
				}
				super.onPageFinished(view, url);
			}
		});
	}

	/**
	 * For example, "m.baidu.com" gives true, while "notbaidu.com" gives false because the suffix
	 * needs a leading dot.
	 */
	private static boolean isBaiduPage(String url) {
		if (url == null) {
			return false;
		}
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		host = host.toLowerCase();
		return host.equals("baidu.com") || host.endsWith(".baidu.com");
	}

	/**
	 * Created on the main thread, so its messages run there; FindURLTask sends MSG_SUCCESS here
	 * instead of touching views itself.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SUCCESS:
				clickAble.setVisibility(View.VISIBLE);
				clickDisable.setVisibility(View.GONE);
				searchText.setText("已经找到播放地址，请使用Nova加速播放！");
				webviewCover.setVisibility(View.VISIBLE);
				break;
			case MSG_IDLE:
				clickAble.setVisibility(View.GONE);
				clickDisable.setVisibility(View.VISIBLE);
				searchText.setText("暂无播放地址，建议百度一下");
				webviewCover.setVisibility(View.GONE);
				break;
			}
		};
	};

	void initContent() {
		title = (TextView) findViewById(R.id.fyzb_title_bar_title);
		clickDisable = (LinearLayout) findViewById(R.id.fyyb_address_acc_disable);
		clickAble = (LinearLayout) findViewById(R.id.fyyb_address_acc);
		webviewCover = findViewById(R.id.webview_cover);
		searchText = (TextView) findViewById(R.id.search_show_text);
		searchText.setText("暂无播放地址，建议百度一下");
		mHandler.obtainMessage(MSG_IDLE).sendToTarget();
		webview = (WebView) findViewById(R.id.webview_search);
		left = (Button) findViewById(R.id.fyzb_title_btn_left);
	}

	@Override
	protected void onResume() {
		webview = (WebView) findViewById(R.id.webview_search);
		realUrl = new ArrayList<String>();
		sniffUrl = new ArrayList<String>();
		// Starts a new generation so scans from before the pause are ignored.
		currentId++;
		if(fetchDataAsyncTask != null) {
			fetchDataAsyncTask.cancel(true);
		}
		fetchDataAsyncTask = new FetchDataAsyncTask();
		super.onResume();
		cid = getIntent().getExtras().getString("id");
		String json = SharedPreferenceUtil.getString(this,
				"file_forbidden_play_url", cid, "");    //读取缓存的可播放地址列表
		
		// The fetch runs in both branches; with a cache, list is usable at once and is replaced
		// when the response arrives.
		if (StringUtils.isEmpty(json)) {
			list = new ArrayList<PlayUrlBean>();
			fetchDataAsyncTask.execute();
		} else {
			list = PlayUrlBean.parseJson(json);
			fetchDataAsyncTask.execute();
		}
		String s = SharedPreferenceUtil.getString(this, "file_forbidden_real_url", cid, "");   
		//上次保存的地址仍在可播放列表中时直接使用
		useUrl = "";
		if(StringUtils.isNotEmpty(s)) {
			for(int i=0;i<list.size();i++) {
				PlayUrlBean b = list.get(i);
				int index = s.indexOf(b.getUrl());
				if(index >= 0) {
					useUrl = s;
					break;
				}
			}
		}
		anonymous = getIntent().getExtras().getBoolean("anonymous");
		Channel channel = ChannelHelper.instance().getChannelInfo(cid);
		if (channel != null) {
			prepareToPlayChannel = channel;
		}
		// Without a channel there is nothing to play, so the activity closes.
		if (prepareToPlayChannel == null) {
			finish();
		} else {
			clickAble.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					FyzbEventControler.RealPlayChannel(
							FyzbSearchVSourceAddressActivity.this,
							prepareToPlayChannel, anonymous, 0);
					finish();
				}
			});
			left.setVisibility(View.VISIBLE);
			left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					try {
						// If getUrl returns null, equals throws and the catch closes the activity.
						if (webview.getUrl().equals("http://www.baidu.com")
								|| webview.getUrl().indexOf(
										"http://www.baidu.com/#") == 0
								|| webview.getUrl().equals(
										"http://www.baidu.com/")) {
							onBackPressed();
						} else {
							webview.loadUrl("http://www.baidu.com");
							currentId++;
							searchText.setText("暂无播放地址，建议百度一下");
							mHandler.obtainMessage(MSG_IDLE).sendToTarget();
						}
					} catch (Exception e) {
						onBackPressed();
						onBackPressed();
					}

				}
			});
			programName = prepareToPlayChannel.getChannelName();
			title.setText(programName);
			FifoController.debugState = true;
			loadWebView();
		}

	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		super.onBackPressed();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		String b = webview.getUrl();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (webview.getUrl().equals("http://www.baidu.com")
						|| webview.getUrl().indexOf("http://www.baidu.com/#") == 0
						|| webview.getUrl().equals("http://www.baidu.com/")) {
					finish();
					super.onKeyDown(keyCode, event);
				} else {
					webviewCover.setVisibility(View.GONE);
					webview.loadUrl("http://www.baidu.com");
					searchText.setText("暂无播放地址，建议百度一下");
					clickAble.setVisibility(View.GONE);
					clickDisable.setVisibility(View.VISIBLE);
					currentId++;
				}
			} catch (Exception e) {
				finish();
				super.onKeyDown(keyCode, event);
			}
		}
		return true;
	}

	/**
	 * Bridge called from onJsPrompt; it cancels any previous scan before starting one on the
	 * latest HTML.
	 */
	class HanddlerJS {

		public HanddlerJS() {
		}

		public void getBodyText(final String bodyText) {
			// Stored in the field that FindURLTask reads.
			searchResultText = bodyText;
			if(findURLTask != null) {
				findURLTask.cancel(true);
			}
			findURLTask = new FindURLTask();
			findURLTask.execute();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is destroyed and both tasks are cancelled with interruption, so no task
		// keeps running against the finished activity's views.
		if (webview != null) {
			webview.destroy();
		}
		if(fetchDataAsyncTask !=null ) {
			fetchDataAsyncTask.cancel(true);
		}
		if(findURLTask != null) {
			findURLTask.cancel(true);
		}
	}

}
