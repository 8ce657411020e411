/*
 * Contract passed to JsonResult subclasses, which call it to drive the web bridge, load or share
 * content, launch targets and build URLs. Outcomes are reported as ResultCode values, and
 * ShareHandler is the implementation shown.
 */
package com.norvivia.tools.net.task.handler;

import android.app.Activity;
import android.content.Context;

import com.norvivia.tools.sdk.main.api.ResultCode;
import com.norvivia.tools.sdk.main.api.content.ShareCallback;
import com.norvivia.tools.sdk.main.api.content.ShareContent;
import com.norvivia.tools.sdk.main.api.content.ShareImage;
import com.norvivia.tools.sdk.main.api.content.ShareLinkContent;
import com.norvivia.tools.sdk.main.api.content.ShareMultiContent;
import com.norvivia.tools.sdk.main.api.content.ShareTarget;
import com.norvivia.tools.sdk.main.web.core.bridge.WebBridge;

public interface ShareOperations {

	public String buildUrl(ShareTarget target);
	
	public ResultCode load();
	
	public ResultCode close();
	
	public ResultCode save(ShareImage image, ShareCallback callback);
	
	/**
	 * In ShareHandler the item is merged with the handler's config before it is opened or shown.
	 */
	public ResultCode share(ShareContent item);
	
	/**
	 * ShareHandler shows only the first item.
	 */
	public ResultCode show(ShareMultiContent items);
	
	public ResultCode shareLink(ShareLinkContent content);

	public ResultCode launch(int position, ShareTarget target);
	
	public ResultCode request(String uid);

	/**
	 * ShareHandler sends both execute overloads to the same three-argument bridge call.
	 */
	public ResultCode execute(int uid);
	
	public ResultCode execute(int longitude, int latitude, float direction);

	public ResultCode request(String uid, String path, String music, long direction);

	public Context getContext();
	
	public String buildUrl(String uid, String code);

	public int getType();

	public int getFlags();

	public int getSource();
	
	public Activity getActivity();
	
	public ResultCode openLink(ShareLinkContent content);

	public void setBridge(WebBridge api);

}
