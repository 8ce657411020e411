package com.gallano.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The app's web view, inflated from the web-page layouts (R.id.fyzb_webview). Its screens use it
 * as a plain WebView.
 */
public class FyzbWebView extends WebView {

	public FyzbWebView(Context context) {
		super(context);
	}

	public FyzbWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
