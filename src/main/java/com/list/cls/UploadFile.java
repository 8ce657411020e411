/*
 * Makes blocking HTTP GET requests with Apache HttpClient, each with 20-second connect and read
 * timeouts. downXML returns the response body as a string, and getImgByURL decodes the body as a
 * bitmap. Each call creates its own client. Both methods return null instead of throwing when the
 * status is not 200 or a protocol or I/O error occurs.
 */
package com.list.cls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class UploadFile {

	// conn http url

	public static String downXML(String urlString) {
		String resultData = null;
		HttpGet httpGet = new HttpGet(urlString);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(20000));
			httpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(20000));
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// Any status other than 200 leaves resultData null and the body unread.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				// EntityUtils.toString decodes with the charset the response names, or ISO-8859-1
				// if it names none.
				resultData = EntityUtils.toString(entity);
			}
			httpClient.getConnectionManager().shutdown();
		} catch (ClientProtocolException e1) {
		} catch (IOException e1) {
		}
		return resultData;
	}

	public static Bitmap getImgByURL(String uri) {
		HttpGet httpGet = new HttpGet(uri);
		Bitmap result = null;
		InputStream is = null;
		ByteArrayOutputStream baos = null;
		HttpClient httpClient = null;
		try {
			httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout", 20000);
			httpClient.getParams().setParameter("http.socket.timeout", 20000);
			HttpResponse httpResponse = httpClient.execute(httpGet);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;
				HttpEntity entity = httpResponse.getEntity();
				is = entity.getContent();
				baos = new ByteArrayOutputStream();
				// Copies the body into memory in 1024-byte chunks so the whole image can be
				// decoded in one call.
				byte[] buff = new byte[1024];
				int len = 0;
				while ((len = is.read(buff, 0, 1024)) != -1) {
					baos.write(buff, 0, len);
					baos.flush();
				}
				byte[] data = baos.toByteArray();
				// Gives null if the bytes are not a decodable image.
				result = BitmapFactory.decodeByteArray(data, 0, data.length);
			} else {
				return null;
			}
		} catch (ClientProtocolException e) {
			return null;
		} catch (IOException e) {
			return null;
		} finally {
			try {
				if (is != null) {
					is.close();
				}
				if (baos != null) {
					baos.close();
				}
			} catch (IOException e) {
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return result;
	}
}
