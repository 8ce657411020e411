/*
 * Base for QQ auth callbacks: each outcome shows a success, failure or cancel toast, and only
 * success passes the response, cast to JSON, on to the subclass's doComplete.
 */
package com.gallano.account.sns;

import air.fyzb3.R;

import android.content.Context;

import com.gallano.util.UIUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public abstract class QQBaseUiListener implements IUiListener{

	private Context applicationContext;
	
	public QQBaseUiListener(Context appContext){
		this.applicationContext = appContext;
	}
	
	@Override
	public void onComplete(Object response) {
		UIUtils.showToast(applicationContext, R.string.auth_successful);
		// Assumes the response is a JSONObject; a response of any other type makes this cast
		// throw.
		JSONObject jsonObj = (JSONObject) response;
		doComplete(jsonObj);
	}
	
	@Override
	public void onError(UiError e) {
		UIUtils.showToast(applicationContext, R.string.auth_fail);
	}
	
	@Override
	public void onCancel() {
		UIUtils.showToast(applicationContext, R.string.auth_cancel);
	}
	
	abstract public void doComplete(JSONObject json);
}
