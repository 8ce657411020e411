/*
 * Holds the current user's identity plus the u and p values that are persisted in the
 * "fyzb_cookie" preferences. The constructor loads u and p, while restoreFromCookie and
 * storeToCookie move name and figureUrl between memory and preferences. logout wipes both memory
 * and preferences, then broadcasts the change. Login state depends only on yid, which this class
 * never persists.
 */
package com.gallano.account;

import android.content.Context;
import android.content.Intent;

import com.gallano.util.GlobalConfig;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

public class UserInfo {
	/**
	 * Fields start as empty strings, not null, so each getter returns "" until its field is set.
	 */
	private String uid = "";
	private String yid = "";
	private String userName = "";
	private String figureUrl = "";
	private String u = "";
	private String p = "";

	public UserInfo() {
		Context c = GlobalConfig.instance().getApplicationContext();
		// When the application context is not yet available, loading is skipped and u and p stay
		// empty.
		if (c != null) {
			u = SharedPreferenceUtil.getString(c, "fyzb_cookie", "u", "");
			p = SharedPreferenceUtil.getString(c, "fyzb_cookie", "p", "");
		}
	}

	public boolean checkLogin() {
		// The user counts as logged in only when yid is non-empty and not "0"; for example, both
		// "0" and "" count as logged out.
		return !"0".equals(yid) && !StringUtils.isEmpty(yid);
	}

	public void login() {
	}

	/**
	 * Clears every in-memory field and removes u, p, name and figureUrl from preferences, so a new
	 * UserInfo starts empty. Listeners get the broadcast with reason "logout".
	 */
	public void logout() {
		u = "";
		p = "";
		uid = "";
		yid = "";
		userName = "";
		figureUrl = "";
		
		Context c = GlobalConfig.instance().getApplicationContext();
		SharedPreferenceUtil.removeKey(c, "fyzb_cookie", "u");
		SharedPreferenceUtil.removeKey(c, "fyzb_cookie", "p");
		SharedPreferenceUtil.removeKey(c, "fyzb_cookie", "name");
		SharedPreferenceUtil.removeKey(c, "fyzb_cookie", "figureUrl");
		
		Intent i = new Intent();
		i.setAction("android.intent.action.Fyzb_User_Change");
		i.putExtra("reason", "logout");
		c.sendBroadcast(i);
	}

	public void keepConnection() {

	}

	public void setU(String u) {
		// Write-once: the value is stored and saved only while the current u is empty. A later
		// call with a different value is ignored until logout clears u.
		if(StringUtils.isEmpty(this.u) && StringUtils.isNotEmpty(u)){
			this.u = u;
			SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_cookie", "u", u);
		}
	}

	public void setP(String p) {
		// Follows the same write-once rule as setU, keyed on p.
		if(StringUtils.isEmpty(this.p) && StringUtils.isNotEmpty(p)){
			this.p = p;
			SharedPreferenceUtil.saveString(GlobalConfig.instance().getApplicationContext(), "fyzb_cookie", "p", p);
		}
	}

	public String getP() {
		return p;
	}

	public String getU() {
		return u;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getYid() {
		return yid;
	}

	public void setYid(String yid) {
		this.yid = yid;
	}

	public String getFigureUrl() {
		return figureUrl;
	}

	public void setFigureUrl(String url) {
		this.figureUrl = url;
	}

	public void restoreFromCookie(Context context) {
		// Missing keys fall back to "", so restoring after logout yields an empty name and url.
		userName = SharedPreferenceUtil.getString(context, "fyzb_cookie", "name", "");
		figureUrl = SharedPreferenceUtil.getString(context, "fyzb_cookie", "figureUrl" , "");
	}

	public void storeToCookie(Context context) {
		// Empty values are not written, so an empty name leaves any previously stored name in
		// place.
		if(StringUtils.isNotEmpty(userName))
			SharedPreferenceUtil.saveString(context, "fyzb_cookie", "name", userName);
		if(StringUtils.isNotEmpty(figureUrl))
			SharedPreferenceUtil.saveString(context, "fyzb_cookie", "figureUrl" , figureUrl);
	}
	
}
