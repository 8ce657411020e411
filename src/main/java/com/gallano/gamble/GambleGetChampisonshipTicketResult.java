package com.gallano.gamble;

import org.json.JSONObject;

/**
 * Result of championship/get, claiming a championship prize: ret and the cash coupons got.
 */
public class GambleGetChampisonshipTicketResult {

	private int ret;
	private int get;

	/** Null when the text is not JSON; missing keys stay 0. */
	public static GambleGetChampisonshipTicketResult parseJson(String result) {
		JSONObject json;
		try {
			json = new JSONObject(result);
		} catch (Exception e) {
			return null;
		}
		GambleGetChampisonshipTicketResult r = new GambleGetChampisonshipTicketResult();
		r.ret = json.optInt("ret");
		r.get = json.optInt("get");
		return r;
	}

	public int getRet() {
		return ret;
	}

	public void setRet(int ret) {
		this.ret = ret;
	}

	public int getGet() {
		return get;
	}

	public void setGet(int get) {
		this.get = get;
	}
}
