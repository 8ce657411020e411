package com.base;

import com.log.LogOut;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * HTTP for the AIR screens. Each call returns the body of a 200 reply, and null on any other
 * status or failure. Connections are built by the app's HttpUtil, without its cookie.
 */
public class HttpUtil {

	/** GET; a gzip-encoded reply is unpacked. */
	public static String downloadDataWIthGzip(String url) {
		return request(url, null);
	}

	public static String getRequest(String url) {
		return request(url, null);
	}

	/** POST of the form fields, URL-encoded. */
	public static String postRequest(String url, Map<String, String> form) {
		return request(url, com.gallano.util.HttpUtil.encodeUrl(form));
	}

	private static String request(String url, String form) {
		HttpURLConnection conn = null;
		try {
			conn = com.gallano.util.HttpUtil.buildConnection(url, "", null, com.gallano.util.HttpUtil.READ_TIMEOUT);
			if (form != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(form.getBytes("UTF-8"));
				out.close();
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			String encoding = conn.getContentEncoding();
			if (encoding != null && encoding.contains("gzip")) {
				in = new GZIPInputStream(in);
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			LogOut.log("HttpUtil", url + ": " + e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
