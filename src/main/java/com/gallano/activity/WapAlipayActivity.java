/*
 * Loads an Alipay WAP payment page from the intent's "url" extra, with JavaScript and cookies
 * enabled. AlipayWebPlayerClient loads each navigated URL in the same WebView. When the URL is the
 * asynchronous payment-result page, it has UserGambleManager refresh the user's recharge info.
 */
package com.gallano.activity;

import air.fyzb3.R;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.gallano.gamble.alipay.UserGambleManager;

public class WapAlipayActivity extends Activity {

	private WebView wapPayWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fyzb_wap_alipay);

		String payUrl = getIntent().getStringExtra("url");
		wapPayWebView = (WebView) findViewById(R.id.wap_alipay);
		WebSettings settings = wapPayWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setBuiltInZoomControls(false);
		settings.setBlockNetworkImage(false);

		CookieManager.getInstance().setAcceptCookie(true);
		wapPayWebView.loadUrl(payUrl);

		wapPayWebView.setWebViewClient(new AlipayWebPlayerClient());
		wapPayWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
			};
		});
		wapPayWebView.requestFocus();

	}

	class AlipayWebPlayerClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			wapPayWebView.loadUrl(url);
			// Refreshes only when the URL starts with the cashier's result address; other pages
			// just load.
			if (url.startsWith("http://wapcashier.alipay.com/cashier/asyn_payment_result.htm")) {
				UserGambleManager.instance().updateRechargeUserInteractInfo();
			}
			return false;
		}
	}

}
