/*
 * Declares the receiver for strings that page script passes back through the JavaScript bridge.
 */
package com.gallano.webview;

public interface LocalJavaScriptCallback {
    /**
     * 接收网页脚本回传的结果
     *
     * @param result
     */
    public void resolveResult(String result);
}
