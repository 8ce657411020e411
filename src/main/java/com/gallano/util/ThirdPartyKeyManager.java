package com.gallano.util;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keys of the third-party SDKs, by id (1001: Baidu stat). They come from the JSON object saved in
 * prefs third_party_key/key_third_party_key; isOnlineInit tells whether the online keys were
 * received.
 */
public class ThirdPartyKeyManager {
	private static final ThirdPartyKeyManager instance = new ThirdPartyKeyManager();

	private final Map<Integer, String> keys = new HashMap<Integer, String>();
	private boolean onlineInit = false;

	public static ThirdPartyKeyManager i() {
		return instance;
	}

	public void InitKeys(Context context) {
		onlineInit = SharedPreferenceUtil.getBoolean(context, SharedPreferenceUtil.FILE_THIRDPARTYKEY,
				SharedPreferenceUtil.KEY_HAS_ONLINE_THIRDPARTYKEY, false);
		String saved = SharedPreferenceUtil.getString(context, SharedPreferenceUtil.FILE_THIRDPARTYKEY,
				SharedPreferenceUtil.KEY_THIRDPARTYKEY, null);
		if (StringUtils.isEmpty(saved)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(saved);
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String id = it.next();
				keys.put(Integer.valueOf(id), json.getString(id));
			}
		} catch (Exception e) {
			LogOut.trace("InitKeys", e);
		}
	}

	public boolean isOnlineInit() {
		return onlineInit;
	}

	public String getKey(int id) {
		return keys.get(id);
	}
}
