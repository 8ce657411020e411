/*
 * Resolves a starting URL to a final address with GET requests that send a mobile User-Agent and
 * have automatic redirects turned off. It follows 302 Location headers by hand, and on a 200 page
 * it follows a quoted m.siteapp.baidu.com link that contains src=. It stops issuing requests once
 * FyzbSearchVSourceAddressActivity.currentId changes. sniffUrlList pulls quoted m.baidu.com/from=
 * links out of HTML and drops links that share the same order= value.
 */
package com.gallano.util;

import com.gallano.activity.FyzbSearchVSourceAddressActivity;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class BaiduSniff {
	public static String mobileUA = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 4 Build/KOT49H) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";
	public static String pcUA = "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0; Trident/4.0) IE8 on Windows 7";

	public static String getRedirectUrl(String targetUrl) {
		// oldId snapshots currentId. If it changes during resolution, the remaining loop
		// iterations do nothing and the URL reached so far is returned.
		int oldId = FyzbSearchVSourceAddressActivity.currentId;
		HttpGet httpResponse = new HttpGet(targetUrl);

		HttpClient client = new DefaultHttpClient();
		HttpParams params = new BasicHttpParams();
		// With redirect handling off, the 302 responses reach this code, so each Location can be
		// read and followed explicitly.
		params.setParameter("http.protocol.handle-redirects", false);
		httpResponse.setParams(params);
		httpResponse.setHeader("User-Agent", mobileUA);
		httpResponse.setHeader("Accept-Charset", "UTF-8");
		httpResponse.setHeader("Accept", "*/*");

		try {
			HttpResponse response = client.execute(httpResponse);
			StatusLine sline = response.getStatusLine();
			// At most four responses are handled. A status other than 302 or 200 leaves the loop
			// idle, and the last URL reached is returned even if more hops remain.
			for (int i = 0; i < 4; i++) {
				// Any RuntimeException during a hop returns the URL reached so far. An IOException
				// from execute skips straight to the final return.
				try {
					if(oldId == FyzbSearchVSourceAddressActivity.currentId){
						if (sline.getStatusCode() == HttpStatus.SC_MOVED_TEMPORARILY) {
							Header header = response.getFirstHeader("Location");
							// A 302 without a Location header ends the loop and keeps the current
							// URL.
							if (header == null) {
								break;
							}
							targetUrl = header.getValue();
							// abort releases the previous response's connection before the next
							// request runs on the same client.
							httpResponse.abort();
							httpResponse = new HttpGet(targetUrl);
							httpResponse.setParams(params);
							httpResponse.setHeader("User-Agent", mobileUA);
							httpResponse.setHeader("Accept-Charset", "UTF-8");
							httpResponse.setHeader("Accept", "*/*");
							response = client.execute(httpResponse);
							sline = response.getStatusLine();
						} else if (sline.getStatusCode() == HttpStatus.SC_OK) {
							String htmlStr = EntityUtils.toString(response.getEntity());
							int idx = 0;
							String idx1 = targetUrl;
							while(true){
								int start = htmlStr.indexOf("\"http://m.siteapp.baidu.com/", idx);
								if(start < 0){
									break;
								}
								// The search for the closing quote starts at start + 6, inside the
								// link, so it cannot match the opening quote.
								int end = htmlStr.indexOf("\"", start + 6);
								if(end < 0){
									break;
								}
								String tmpUrl = htmlStr.substring(start + 1, end);
								tmpUrl = tmpUrl.replaceAll("&lt;", "<")
										.replaceAll("&gt;", ">")
										.replaceAll("&amp;", "&")
										.replaceAll("&euro;", "€")
										.replaceAll("&nbsp;", " ")
										.replaceAll("&quot;", "\"");
								// Only a link with src= after its first character is accepted. The
								// first such link in page order wins.
								if(tmpUrl.indexOf("src=")>0){
									idx1 = tmpUrl;
									break;
								}
								// The scan resumes 20 characters past the closing quote.
								idx = end + 20;
							}
							// If no link matched, idx1 still equals targetUrl and the loop ends. A
							// matched link is requested only if it contains baidu.com after its
							// first character; otherwise it becomes the result without a request.
							if(!idx1.equals(targetUrl)){
								targetUrl = idx1;
								httpResponse.abort();
								if(targetUrl.indexOf("baidu.com") > 0){
									httpResponse = new HttpGet(targetUrl);
									httpResponse.setParams(params);
									httpResponse.setHeader("User-Agent", mobileUA);
									httpResponse.setHeader("Accept-Charset", "UTF-8");
									httpResponse.setHeader("Accept", "*/*");
									response = client.execute(httpResponse);
									sline = response.getStatusLine();
								}else{
									break;
								}
							}else{
								break;
							}
						}
					}
				} catch (RuntimeException ex) {
					// 抛出 HTTP exception
					return targetUrl;
				}
			}
			try {
				httpResponse.abort();
			} catch (RuntimeException ex) {
				// 取消请求失败时忽略
			}
		} catch (IOException e) {
			// 网络异常时返回当前地址
		} finally {
			// Shutting down the connection manager closes the client's connections on every exit
			// path, including the early return.
			client.getConnectionManager().shutdown();
		}

		return targetUrl;
	}
	public static ArrayList<String> sniffUrlList(String htmlStr){
		ArrayList<String> urlList = new ArrayList<String>();
		ArrayList<String> urlList2 = new ArrayList<String>();
		int start = 0;
		while(true){
			// Each quoted m.baidu.com/from= link is collected in page order, with the same HTML
			// entities decoded.
			start = htmlStr.indexOf("\"http://m.baidu.com/from=", start);
			if(start < 0){
				break;
			}
			int end = htmlStr.indexOf("\"", start + 6);
			if(end < 0){
				break;
			}
			urlList.add(htmlStr.substring(start + 1, end).replaceAll("&lt;", "<")
					.replaceAll("&gt;", ">")
					.replaceAll("&amp;", "&")
					.replaceAll("&euro;", "€")
					.replaceAll("&nbsp;", " ")
					.replaceAll("&quot;", "\""));
			start = end + 20;
		}
		for (String surl : urlList) {
			// Only non-empty links that still start with the prefix after decoding are kept.
			if (StringUtils.isNotEmpty(surl) && surl.startsWith("http://m.baidu.com/from=")) {
				urlList2.add(surl);
			}
		}
		if(urlList2 != null && urlList2.size() > 0){
			// Links are compared by the nine characters starting at order=, so "…order=12&p=1"
			// compares as "order=12&"; a link without order= is compared whole. Later duplicates
			// are removed so the first occurrence survives, and j-- rechecks the element that
			// shifted into index j.
			for(int i=0; i<urlList2.size(); i++ ){
				String surl = urlList2.get(i);
				int start1 = surl.indexOf("order=");
				if(start1 > 0){
					surl = surl.substring(start1, Math.min(start1 + 9, surl.length()));
				}
				for(int j=i+1; j<urlList2.size(); j++){
					String surl1 = urlList2.get(j);
					int start2 = surl1.indexOf("order=");
					if(start2 > 0){
						surl1 = surl1.substring(start2, Math.min(start2 + 9, surl1.length()));
					}
					if( surl.equals(surl1)){
						urlList2.remove(j);
						j--;
					}
				}
			}
		}
		return urlList2;
	}
}
