/*
 * Stand-in for the Letv CDE helper, a local streaming service (P2P/CDN engine) that is not in the
 * project. start() "binds" it: the connection callback follows on the main thread. The linkshell
 * address is the channel's CDE address itself; getPlayUrlSync asks that address (the stand-in
 * server answers {"playUrl","errCode"}) and returns the reply, or "" when it can't be had;
 * getPlayUrl returns the linkshell address as it stands.
 */
package com.letv.pp.func;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.letv.pp.listener.OnServiceConnectionListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CdeHelper {
	private static CdeHelper instance;

	private OnServiceConnectionListener listener;
	private boolean ready;

	private CdeHelper() {
	}

	public static synchronized CdeHelper getInstance(Context context, String params, boolean startService) {
		if (instance == null) {
			instance = new CdeHelper();
		}
		return instance;
	}

	public void setOnServiceConnectionListener(OnServiceConnectionListener l) {
		listener = l;
	}

	public void start() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ready = true;
				if (listener != null) {
					listener.onServiceConnected();
				}
			}
		});
	}

	public boolean isReady() {
		return ready;
	}

	public String getLinkshellUrl2(String url) {
		return url;
	}

	public String getPlayUrlSync(String linkshellUrl) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(linkshellUrl).openConnection();
			c.setConnectTimeout(10000);
			c.setReadTimeout(10000);
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	public String getPlayUrl(String linkshellUrl) {
		return linkshellUrl;
	}

	public void stopPlay(String linkshellUrl) {
	}
}
