package com.gallano.task;

import com.gallano.util.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 上报自定义频道：sends a channel the user added to the custom play list (name and address) to
 * the server.
 */
public class UploadCustomPlayNewItemTask extends FyzbTask {
	/** The code names no address for it; it sits beside the key-URL reports. */
	private static final String UPLOAD_URL = "http://settings.example/MobileConfig/customplay";

	private final String name;
	private final String url;

	public UploadCustomPlayNewItemTask(String name, String url) {
		this.name = name;
		this.url = url;
	}

	@Override
	public void run() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("url", url);
		HttpUtil.postRequest(UPLOAD_URL, params);
	}
}
