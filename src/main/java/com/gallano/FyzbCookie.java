package com.gallano;

import android.content.Context;
import android.util.Base64;

import com.gallano.util.GlobalConfig;
import com.gallano.util.LogOut;
import com.gallano.util.SharedPreferenceUtil;
import com.gallano.util.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Name/value pairs sent to the server as a cookie. yid and uid are also persisted in the
 * "fyzb_cookie" prefs.
 */
public class FyzbCookie {
	// 这是发送给服务器的明文数据对
	private Map<String, String> mNameValuePair = new HashMap<String, String>();

	public String getCookie() {
		// Map pairs are joined with ';' in HashMap order. Device fields are always appended after
		// them, each prefixed with ';'. Example: map {uid=7} gives "uid=7;platform=...". An empty
		// map gives ";platform=...".
		String cookieValue = "";
		Set set = mNameValuePair.entrySet();
		Iterator it = set.iterator();
		Map.Entry entry;
		while (it.hasNext()) {
			entry = (Map.Entry) it.next();
			if (!"".equals(cookieValue)) {
				cookieValue += ";";
			}
			cookieValue += entry.getKey() + "=" + entry.getValue();
		}

		cookieValue += ";platform=" + GlobalConfig.instance().getPlatform();
		cookieValue += ";deviceId=" + GlobalConfig.instance().getDeviceID();
		cookieValue += ";sg=" + GlobalConfig.instance().getSigNature();
		cookieValue += ";mc_id=" + GlobalConfig.instance().getMacAddress();
		cookieValue += ";im_id=" + GlobalConfig.instance().getImei();
		cookieValue += ";num=" + GlobalConfig.instance().getContactNum();
		cookieValue += ";qudao=" + GlobalConfig.instance().getChannelName();

		try {
			String addr = GlobalConfig.instance().getAddr();
			// Flag 3 is NO_PADDING plus NO_WRAP.
			String addrBS64 = Base64.encodeToString(addr.getBytes("UTF-8"),
					3);// 进行base64编码并不换行
			cookieValue += ";location=" + addrBS64;
		} catch (Exception e) {
			// If encoding fails or addr is null, location is left out, but the rest of the cookie
			// is still returned.
			e.printStackTrace();
		}
		return cookieValue;
	}

	public void clearCookie() {
		// 清理内存
		uid = "";
		yid = "";
		mNameValuePair.clear();

		// 清理文件
		Context con = GlobalConfig.instance().getApplicationContext();
		SharedPreferenceUtil.removeKey(con, "fyzb_cookie", "y_id");
		SharedPreferenceUtil.removeKey(con, "fyzb_cookie", "uid");
		SharedPreferenceUtil.removeKey(con, "fyzb_cookie", "u");
		SharedPreferenceUtil.removeKey(con, "fyzb_cookie", "p");
		SharedPreferenceUtil.removeKey(con, "fyzb_cookie", "debug");
	}

	public void removeCookie(String key) {
		// The prefs entry is removed only when the key was present in the map.
		if (!StringUtils.isEmpty(key)) {
			String ret = mNameValuePair.remove(key);
			if (ret != null) {
				Context con = GlobalConfig.instance().getApplicationContext();
				SharedPreferenceUtil.removeKey(con, "fyzb_cookie", key);

			}
		}
	}

	public void init(Context c) {
		// Values already in memory win over stored ones. debug always overwrites its map entry.
		if (c != null) {
			// 从文件读取用户的yid/uid
			String yid = SharedPreferenceUtil.getString(c,
					"fyzb_cookie", "y_id", null);
			String uid = SharedPreferenceUtil.getString(c,
					"fyzb_cookie", "uid", null);
			String debug = SharedPreferenceUtil.getString(c,
					"fyzb_cookie", "debug", null);
			if (yid != null && this.yid == null) {
				this.yid = yid;
				mNameValuePair.put("y_id", yid);
			}
			if (uid != null && this.uid == null) {
				this.uid = uid;
				mNameValuePair.put("uid", uid);
			}
			if (debug != null) {
				mNameValuePair.put("debug", debug);
			}

		}
	}

	// !!与服务器通信缓存的cookie与这两个变量有关
	private String yid;

	private String uid;

	private void store(String name, String vlu) {

		// Only y_id, uid and debug enter the map. u and p go to user info only, and any other name
		// is dropped. y_id and uid are written to prefs only when the value changed.
		boolean bAddToList = true;

		if (name.equals("y_id")
				&& !StringUtils.isEmpty(vlu)) // GUID设置
		{
			if (StringUtils.notEquals(this.yid, vlu)) {
				this.yid = vlu;

				// 将yid保存到文件
				SharedPreferenceUtil.saveString(GlobalConfig.instance()
						.getApplicationContext(), "fyzb_cookie",
						"y_id", vlu);
			}
		} else if (name.equals("uid")
				&& !StringUtils.isEmpty(vlu)) {
			if (StringUtils.notEquals(this.uid, vlu)) {
				this.uid = vlu;

				// 将uid保存到文件
				SharedPreferenceUtil.saveString(GlobalConfig.instance()
						.getApplicationContext(), "fyzb_cookie",
						"uid", vlu);
			}
		} else if (name.equals("debug")
				&& !StringUtils.isEmpty(vlu)) {
			// 记录debug值
			SharedPreferenceUtil.saveString(GlobalConfig.instance()
					.getApplicationContext(), "fyzb_cookie",
					"debug", vlu);
		} else if (name.equals("u")
				&& !StringUtils.isEmpty(vlu)) {
			GlobalConfig.instance().getUserInfo().setU(vlu);
			bAddToList = false;
		} else if (name.equals("p") && !StringUtils.isEmpty(vlu)) {
			GlobalConfig.instance().getUserInfo().setP(vlu);
			bAddToList = false;
		} else {
			bAddToList = false;
		}

		if (bAddToList) {
			mNameValuePair.put(name, vlu);
		}
	}

	public void addNameValuePair(String name, String vlu) {

		// An empty name or value is logged and nothing is stored.
		if (StringUtils.isEmpty(name) || StringUtils.isEmpty(vlu)) {
			LogOut.trace("不忍直视  ");
		} else {
			store(name, vlu);
		}
	}

	public String getUid() {
		return uid;
	}

	public String getYid() {
		return yid;
	}

}
