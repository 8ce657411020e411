/*
 * Lets a WebView page hand a string back to Java: script calls resolveResult, which forwards it to
 * the registered callback.
 */
package com.gallano.webview;

import android.webkit.JavascriptInterface;

/**
 * 本地 java 接口   让 HTML5 调用
 */
public class InJavaScriptLocalObj {

    private LocalJavaScriptCallback callback = null;

    public void setCallback(LocalJavaScriptCallback callBack) {
        this.callback = callBack;
    }

    @JavascriptInterface
    public void resolveResult(String html) {
        // A result that arrives before setCallback is called, or after it is cleared with null, is
        // dropped.
        if (callback != null) {
            callback.resolveResult(html);
        }
    }
}
