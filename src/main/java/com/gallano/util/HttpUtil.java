/*
 * Wraps the app's HTTP traffic: GET and POST calls that return text, JSON-validated retries, file
 * download and length checks, a multipart picture upload, long polling, and two Apache HttpClient
 * variants. The GET overloads add default query fields to the caller's map, turn it into a query
 * with encodeUrl and pass the full URL to getRequestwithCookie, which opens its connection through
 * buildConnection. The POST path builds the form body itself and, on status 200, copies Set-Cookie
 * pairs into GlobalConfig's global cookie. That global cookie is also the default Cookie header
 * whenever a caller passes a null cookie. Most failures are logged and reported through return
 * values ("", null, -1 or false) instead of exceptions.
 */
package com.gallano.util;

import android.os.Build;

import com.gallano.FyzbCookie;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Holds only static methods; besides the global cookie and the parameter maps that callers pass
 * in, its methods change no shared state.
 */
public class HttpUtil {
    //6*1000 = 6S 连接超时
    public final static int CONNECT_TIMEOUT = 6000;
    //7*1000 = 7S 读超时
    public final static int READ_TIMEOUT = 7000;

    /**
     * 60 000 ms read timeout, used only by getLongPolling. A long-poll request may therefore wait
     * up to a minute for data, against 7 s for ordinary reads, before the read fails with
     * SocketTimeoutException.
     */
    private static int LONGPOLLING_READ_TIMEOUT = 60000;

    /**
     * Puts a "platform" entry taken from GlobalConfig.VERSIONTYPE only when the key is absent, and
     * returns the same map changed in place, or a new map when given null. An existing value, even
     * an empty one, is kept.
     */
    public static Map<String, String> buildYCHDParams(Map<String, String> params) {
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (!params.containsKey("platform")) {
            params.put("platform", GlobalConfig.VERSIONTYPE.getPlatform());
        }
        return params;
    }
    /**
     * Creates a new DefaultHttpClient on every call, with connect and read timeouts and a header
     * list sent on every request it executes. Callers must shut down its connection manager
     * afterwards, as both HttpClient methods below do in finally. A null cookie means "use the
     * global cookie", while an empty string sends no Cookie header at all.
     */
    private static HttpClient buildClient(String cookie, String backupUrl) {
        BasicHttpParams httpParameters = new BasicHttpParams(); //用于设置请求参数   
        HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECT_TIMEOUT);
        HttpConnectionParams.setSoTimeout(httpParameters, READ_TIMEOUT);
        List<Header> headers = new ArrayList<Header>();
        headers.add(new BasicHeader("User-Agent", GlobalConfig.instance().getUserAgent()));
        headers.add(new BasicHeader("Accept-Charset", "UTF-8"));
        // Kept as a client parameter, not a header: these responses are read without gzip decoding.
        httpParameters.setParameter("Accept-Encoding","gzip,deflate");
        // SDK_INT > 15 adds this header only on API level 16 and above.
        if (Build.VERSION.SDK_INT > 15) headers.add(new BasicHeader("Connection", "close")); // 不复用连接
        headers.add(new BasicHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8"));
        headers.add(new BasicHeader("Accept", "*/*"));
        if (StringUtils.isNotEmpty(backupUrl)) {
            headers.add(new BasicHeader("backupurl", backupUrl));
        }
        if (cookie == null) cookie = GlobalConfig.instance().getGlobalCookie().getCookie();
        if (!StringUtils.isEmpty(cookie)) {
            headers.add(new BasicHeader("Cookie", cookie));
        }
        // The headers are registered as the client's DEFAULT_HEADERS parameter instead of being
        // set on one request, so they apply to every request made with this client.
        httpParameters.setParameter(ClientPNames.DEFAULT_HEADERS, headers);
        return new DefaultHttpClient(httpParameters);

    }

    /**
     * Configures an HttpURLConnection but does not connect it: the same headers as buildClient,
     * the given read timeout, and caches disabled. Any exception, such as a malformed URL, is
     * swallowed, so the result can be null. Callers then fail on their first call on it, and their
     * own catch blocks log and report the failure.
     */
    public static HttpURLConnection buildConnection(String urlS, String cookie, String backupUrl, int readTimeout) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urlS);
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-Agent", GlobalConfig.instance().getUserAgent());
            conn.setRequestProperty("Accept-Charset", "UTF-8");
            conn.setRequestProperty("Accept-Encoding","gzip,deflate");
            if (Build.VERSION.SDK_INT > 15) conn.setRequestProperty("Connection", "close"); // 不复用连接
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            conn.setRequestProperty("Accept", "*/*");
            if (StringUtils.isNotEmpty(backupUrl)) {
                conn.setRequestProperty("backupurl", backupUrl);
            }
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(readTimeout);
            conn.setUseCaches(false);
            // Same cookie rule as buildClient: null falls back to the global cookie's string, and
            // "" leaves the Cookie header unset.
            if (cookie == null) cookie = GlobalConfig.instance().getGlobalCookie().getCookie();
            if (!StringUtils.isEmpty(cookie)) {
                conn.setRequestProperty("Cookie", cookie);
            }
        } catch (Exception e) {
            //Exception igore
        }
        return conn;
    }


    /**
     * Builds a form-encoded query: each key and value is UTF-8 percent-encoded, a null value
     * becomes an empty value, and pairs are joined with '&'. For {a="x y", b=null} the result is
     * "a=x+y&b=", with pairs in the map's iteration order. A null or empty map gives "".
     */
    public static String encodeUrl(Map<String, String> param) {
        String ret = "";
        if (param == null) {
            return ret;
        }

        try {
            for (Map.Entry<String, String> entry : param.entrySet()) {
                ret += "&" + URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8");
            }
            // Every pair was prefixed with '&', so the first character is dropped. The length
            // check leaves the empty string untouched.
            if (ret.length() > 1) {
                ret = ret.substring(1);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * getContentLength sends the request implicitly (GET by default) and reads the Content-Length
     * header. The result is -1 when that header is absent or when any exception occurs, which is
     * logged. The connection is always disconnected.
     */
    public static int getRequestLength(String url) {
        int length = -1;
        HttpURLConnection conn = null;
        try {
            URL realUrl = new URL(url);

            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(false);
            length = conn.getContentLength();
        } catch (Exception e) {
            LogOut.trace("Error while getting length of file " + url, e);
        } finally {
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return length;
    }

    public static String getRequestStrive(String url, Map<String, String> param) {
        return getRequestStrive(url, param, null, null);
    }

    public static String getRequestStrive(String url, Map<String, String> param, String cookie) {
        return getRequestStrive(url, param, cookie, null);
    }

    /**
     * Calls getRequest once. While the body is neither a JSON array nor a JSON object, it retries
     * up to three more times, waiting 1 s, 2 s and 4 s. Trace: four failing attempts spend about 7
     * s waiting and end with "". The first getRequest call adds its default fields to param, so
     * every retry sends the same query.
     */
    public static String getRequestStrive(String url, Map<String, String> param, String cookie, String backupUrl) {
        String jsonString = "";
        // Nothing ever notifies this local object, so wait(wTime) works as a pause of wTime ms.
        // The synchronized block is required, because wait without holding the monitor throws
        // IllegalMonitorStateException.
        Object locker = new Object();
        try {
            jsonString = getRequest(url, param, cookie, backupUrl, READ_TIMEOUT);
            long wTime = 1 * 1000;
            int retryTime = 0;
            while (retryTime < 3 && !JSONUtil.isValidJSONArray(jsonString) && !JSONUtil.isValidJSONObject(jsonString)) {
                try {
                    synchronized (locker) {
                        locker.wait(wTime);
                    }
                } catch (Exception e) {
                    //Exception igore;
                }
                retryTime++;
                // Doubling gives the 1 s, 2 s, 4 s schedule. wTime grows once more after the last
                // wait, but that value is never used.
                wTime *= 2;
                jsonString = getRequest(url, param, cookie, backupUrl, READ_TIMEOUT);
            }
            // Reached after the retries run out or after an early success. An invalid body is
            // discarded, so callers only have to test for "" to detect failure.
            if (!(JSONUtil.isValidJSONArray(jsonString) || JSONUtil.isValidJSONObject(jsonString))) {
                jsonString = "";
            }
        } catch (Exception e) {
            //Exception igore;
        }
        return jsonString;
    }

    public static String postRequestStrive(String url, Map<String, String> param) {
        return postRequestStrive(url, param, null);
    }

    /**
     * Same retry schedule and result rule as getRequestStrive, but over the three-argument
     * postRequest. That path sends param as given, without the default platform, version, device
     * or deviceId fields.
     */
    public static String postRequestStrive(String url, Map<String, String> param, String cookie) {
        String jsonString = "";
        Object locker = new Object();
        try {
            jsonString = postRequest(url, param, cookie);
            long wTime = 1 * 1000;
            int retryTime = 0;
            while (retryTime < 3 && !JSONUtil.isValidJSONArray(jsonString) && !JSONUtil.isValidJSONObject(jsonString)) {
                try {
                    synchronized (locker) {
                        locker.wait(wTime);
                    }
                } catch (Exception e) {
                    //Exception igore;
                }
                retryTime++;
                wTime *= 2;
                jsonString = postRequest(url, param, cookie);
            }
            if (!(JSONUtil.isValidJSONArray(jsonString) || JSONUtil.isValidJSONObject(jsonString))) {
                jsonString = "";
            }
        } catch (Exception e) {
            //Exception igore;
        }
        return jsonString;
    }

    /**
     * Runs a GET on a URL that already carries its query. On status 200 it returns the body's
     * lines joined together. Any other status gives "", and any exception gives null, including
     * the one from a null connection out of buildConnection. The reader and the connection are
     * closed in finally whatever happens.
     */
    private static String getRequestwithCookie(String url, String cookie, String backupUrl, int readTimeout) {
        String result = "";
        BufferedReader bin = null;
        HttpURLConnection conn = null;
        try {
            conn = buildConnection(url, cookie, backupUrl, readTimeout);
            conn.setRequestMethod("GET");
            conn.connect();
            int status = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                String encodString = conn.getContentEncoding();
                // The body is decompressed only when Content-Encoding mentions gzip. Any other
                // value, deflate included, is read as plain UTF-8.
                if (encodString != null && encodString.contains("gzip"))
                    bin = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream()), "UTF-8"));
                else
                    bin = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                // readLine strips line endings, so a body sent over two lines, such as "{" and
                // "}", comes back as "{}" with no separator.
                while ((line = bin.readLine()) != null) {
                    result += line;
                }
            }
        } catch (Exception e) {
            LogOut.trace("Error while get request " + url, e);
            result = null;
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }

    public static String getRequest(String url, Map<String, String> rawParams, int readTimeout) {
        return getRequest(url, rawParams, null, null, readTimeout);
    }

    public static String getRequest(String url, Map<String, String> rawParams) {
        return getRequest(url, rawParams, null, null, READ_TIMEOUT);
    }

    /**
     * Adds platform, version and device to the caller's map (a new map if null) without
     * overwriting keys already present. It appends the encoded query with '&' when the URL already
     * has '?' and with '?' otherwise, then runs the GET with READ_TIMEOUT. Example:
     * ".../list?page=2" with {id=5} becomes ".../list?page=2&id=5&platform=…" in the map's
     * iteration order.
     */
    public static String getRequest(String url, Map<String, String> rawParams, String cookie, String backupUrl) {
        if (url == null) {
            return "";
        }
        if (rawParams == null) {
            rawParams = new HashMap<String, String>();
        }
        if (!rawParams.containsKey("platform")) {
            rawParams.put("platform", GlobalConfig.instance().getPlatform());
        }
        if (!rawParams.containsKey("version")) {
            rawParams.put("version", GlobalConfig.instance().getClientVersion());
        }
        if (!rawParams.containsKey("device")) {
            rawParams.put("device", GlobalConfig.instance().getDevice());
        }
        // deviceId is added only when the URL contains this host fragment and the caller has not
        // supplied one.
        if (url.indexOf("gm.host.example/") >= 0 && !rawParams.containsKey("deviceId")) {
            rawParams.put("deviceId", GlobalConfig.instance().getDeviceID());
        }
        String s = encodeUrl(rawParams);
        if (!StringUtils.isEmpty(s)) {
            if (url.contains("?")) {
                url += "&" + s;
            } else {
                url += "?" + s;
            }
        }
        return getRequestwithCookie(url, cookie, backupUrl, READ_TIMEOUT);
    }

    /**
     * Same steps as the four-argument overload, except that the caller's read timeout reaches the
     * connection. The two- and three-argument overloads and getRequestStrive all come through
     * here.
     */
    public static String getRequest(String url, Map<String, String> rawParams, String cookie, String backupUrl, int readTimeout) {
        if (url == null) {
            return "";
        }
        if (rawParams == null) {
            rawParams = new HashMap<String, String>();
        }
        if (!rawParams.containsKey("platform")) {
            rawParams.put("platform", GlobalConfig.instance().getPlatform());
        }
        if (!rawParams.containsKey("version")) {
            rawParams.put("version", GlobalConfig.instance().getClientVersion());
        }
        if (!rawParams.containsKey("device")) {
            rawParams.put("device", GlobalConfig.instance().getDevice());
        }
        if (url.indexOf("gm.host.example/") >= 0 && !rawParams.containsKey("deviceId")) {
            rawParams.put("deviceId", GlobalConfig.instance().getDeviceID());
        }
        String s = encodeUrl(rawParams);
        if (!StringUtils.isEmpty(s)) {
            if (url.contains("?")) {
                url += "&" + s;
            } else {
                url += "?" + s;
            }
        }
        return getRequestwithCookie(url, cookie, backupUrl, readTimeout);
    }

    /**
     * Unless the map holds "isBinaryData", it adds platform, version and device when absent and
     * always sets deviceId, replacing any value the caller gave. Then it posts with the global
     * cookie. A map containing "isBinaryData" passes through unchanged. This keeps a map whose
     * only key is "isBinaryData" a single entry, which the three-argument overload needs before it
     * sends the value as a raw body.
     */
    public static String postRequest(String url, Map<String, String> rawParams) {

        if (url == null) {
            return "";
        }

        if (rawParams == null) {
            rawParams = new HashMap<String, String>();
        }
        if (!rawParams.containsKey("isBinaryData")) {
            if (!rawParams.containsKey("platform")) {
                rawParams.put("platform", GlobalConfig.instance().getPlatform());
            }
            if (!rawParams.containsKey("version")) {
                rawParams.put("version", GlobalConfig.instance().getClientVersion());
            }
            if (!rawParams.containsKey("device")) {
                rawParams.put("device", GlobalConfig.instance().getDevice());
            }
            rawParams.put("deviceId", GlobalConfig.instance().getDeviceID());
        }
        return postRequest(url, rawParams, null);
    }

    /**
     * Posts rawParams as the body and reads the reply. excookie follows buildConnection's rule:
     * null means the global cookie. It returns the joined body lines on 200, and "" for any other
     * status or any exception. Only on 200 are the response's Set-Cookie pairs stored into the
     * global cookie object.
     */
    public static String postRequest(String url, Map<String, String> rawParams, String excookie) {
        String result = "";
        BufferedReader bin = null;
        HttpURLConnection conn = null;
        try {
            conn = buildConnection(url, excookie, null, READ_TIMEOUT);
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            // A null or empty map sends no body; the connection is simply opened.
            if (rawParams != null && !rawParams.isEmpty()) {
                byte[] bbuf = null;
                try {
                    StringBuilder buffer = new StringBuilder();
                    Iterator iter = rawParams.entrySet().iterator();
                    Boolean firstElement = true;
                    Boolean isBinary = false;
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry) iter.next();
                        // !iter.hasNext() together with firstElement holds only on the first entry
                        // of a one-entry map. If "isBinaryData" sits among other entries, it is
                        // encoded like any other field.
                        if (!iter.hasNext() && firstElement && entry.getKey().equals("isBinaryData")){// 仅有二进制数据时直接作为请求体
                            buffer.append(entry.getValue());
                            isBinary = true;
                            break;
                        }
                        // Keys are appended as they are; only values are URL-encoded. Example:
                        // {a="x y", b=null} builds "a=x+y&b=&", and the step below trims it to
                        // "a=x+y&b=".
                        buffer.append(entry.getKey()).append('=')
                                .append(URLEncoder.encode(entry.getValue() == null ? "" : (String) entry.getValue(), "UTF-8")).append('&');
                        firstElement = false;
                    }
                    // A raw binary body has no trailing '&', so the isBinary guard stops its last
                    // character from being cut off.
                    if (!isBinary && buffer.length() > 1) {
                        buffer.deleteCharAt(buffer.length() - 1);
                    }
                    bbuf = buffer.toString().getBytes();
                } catch (Exception e) {
                    //Exception igore;
                }
                conn.connect();
                // If building the body threw, bbuf stays null and the request still goes out, with
                // no body.
                if (bbuf != null) {
                    OutputStream out = null;
                    OutputStream os = null;
                    try {
                        // The buffered os must be flushed before the response is read. Write
                        // errors are only logged, and the code still goes on to read the status.
                        // An IOException from a close in the finally below escapes to the outer
                        // catch and gives "".
                        out = conn.getOutputStream();
                        os = new DataOutputStream(new BufferedOutputStream(conn.getOutputStream()));
                        os.write(bbuf);
                        os.flush();
                    } catch (Exception e) {
                        LogOut.trace("error happen when post data", e);
                    } finally {
                        if (os != null) {
                            os.close();
                        }
                        if (out != null) {
                            out.close();
                        }
                    }
                }
            } else {
                conn.connect();
            }
            // getResponseCode finishes the request and waits for the status line; the body has
            // already been written.
            int status = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                String encodString = conn.getContentEncoding();
                if (encodString != null && encodString.contains("gzip"))
                    bin = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream()), "UTF-8"));
                else
                    bin = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = bin.readLine()) != null) {
                    result += line;
                }
                FyzbCookie globalCookie = GlobalConfig.instance().getGlobalCookie();
                // Only the part before the first ';' is kept. For example "sid=abc; Path=/" stores
                // name "sid" and value "abc". A value with no ';' is kept whole.
                // The header name is matched in any case: not every connection's map ignores it.
                List<String> cookieStrings = null;
                // The status line appears with a null key. Calling equalsIgnoreCase on the
                // constant returns false for it, so it needs no separate check. If two keys match
                // in different case, the one that comes later in iteration order wins.
                for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet())
                    if ("set-cookie".equalsIgnoreCase(h.getKey())) cookieStrings = h.getValue();
                if (cookieStrings != null) {
                    for (String cookie : cookieStrings) {
                        try {
                            int semi = cookie.indexOf(';');
                            if (semi >= 0) cookie = cookie.substring(0, semi);
                            // The value is all the text after the first '='.
                            String[] splits = cookie.split("=", 2);
                            // A cookie with no '=' gives a one-element array, so splits[1] throws.
                            // Only that cookie is logged and skipped, and the rest are still
                            // stored.
                            globalCookie.addNameValuePair(splits[0], splits[1]);
                        } catch (Exception e1) {
                            LogOut.trace("error happen when keep cookie", e1);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogOut.trace("Error while post request " + url, e);
            // An exception yields "", the same value as a non-200 status, whereas the GET path
            // returns null on exceptions.
            result = "";
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }

    /**
     * 根据url下载文件并保存到filePath，下载的字节数与Content-Length一致时返回true
     *
     * @param url
     * @param filePath
     * @return
     */
    public static boolean download(String url, String filePath) {
        // Compares the bytes written against Content-Length. When that header is missing, fileSize
        // is -1 and never equals total, so the result is false. Example: Content-Length 2048 but
        // the stream ends after 1500 bytes gives false, and the 1500-byte file stays on disk. For
        // status 400 and above, getInputStream throws, which is logged and gives false. An
        // existing file at filePath is overwritten.
        boolean result = false;
        HttpURLConnection conn = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        int fileSize = 0;
        int total = 0;
        try {
            URL realUrl = new URL(url);

            conn = (HttpURLConnection) realUrl.openConnection();
            conn.setConnectTimeout(5000);//设置超时间为5秒
            conn.connect();
            fileSize = conn.getContentLength();
            is = conn.getInputStream();
            bis = new BufferedInputStream(is);
            fos = new FileOutputStream(new File(filePath));
            byte[] buffer = new byte[1024];
            int len = -1;
            while (-1 != (len = bis.read(buffer))) {
                fos.write(buffer, 0, len);
                total += len;
            }
            if (fileSize == total) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            LogOut.trace("Error while download file " + url, e);
            result = false;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing bis");
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing fos");
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }

    /**
     * rawParams must not be null, because it is iterated before the try block. Set-Cookie elements
     * are stored in the global cookie before the status is checked, so an error response can still
     * change the cookie. It returns the trimmed body on 200, otherwise null, and null on any
     * exception, which is logged.
     */
    public static String postRequesFromHttpClient(String url, Map<String, String> rawParams, String cookie, String backupUrl) {
        HttpClient httpClient = buildClient(cookie, backupUrl);

        //1: 请求方法 URL
        HttpPost post = new HttpPost(url);
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String key : rawParams.keySet()) {
            params.add(new BasicNameValuePair(key, rawParams.get(key)));
        }
        try {
            HttpEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
            post.setEntity(entity);

            HttpResponse httpResponse = httpClient.execute(post);
            FyzbCookie globalCookie = GlobalConfig.instance().getGlobalCookie();
            for (Header header : httpResponse.getHeaders("Set-Cookie")) {
                // getElements parses each header. "sid=abc; Path=/" gives one element with name
                // "sid" and value "abc", and "Path=/" becomes a parameter of that element, so
                // attributes are never stored as cookies.
                for (HeaderElement elem : header.getElements()) {
                    globalCookie.addNameValuePair(elem.getName(), elem.getValue());
                }
            }
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(httpResponse.getEntity()).trim();
            }
        } catch (Exception e) {
            LogOut.trace("Error while postRequest" + url, e);
        } finally {
            // Each call creates its own client, so its connection manager is shut down every time,
            // whatever the outcome.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * Runs a GET through HttpClient without the default platform, version or device fields. The
     * query is always joined with '?', so url is expected to carry no query of its own. A null map
     * encodes to "" and adds nothing. Response cookies are not read. It returns the trimmed body
     * on 200, else null.
     */
    public static String getRequestFromClient(String url, Map<String, String> rawParams, String cookie, String backupUrl) {
        String s = encodeUrl(rawParams);
        if (!StringUtils.isEmpty(s)) {
            url += "?" + s;
        }
        HttpClient httpClient = null;
        try {
            HttpGet get = new HttpGet(url);
            // buildClient is called inside the try, so if it throws, httpClient stays null and the
            // finally block's null check skips the shutdown.
            httpClient = buildClient(cookie, backupUrl);
            HttpResponse httpResponse = httpClient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                String result = EntityUtils.toString(httpResponse.getEntity());
                return result.trim();
            }
        } catch (Exception e) {
            LogOut.trace("Error while getRequest" + url, e);
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    /**
     * Uploads one file as multipart/form-data, with no User-Agent, cookie or timeouts from this
     * class. It returns the joined response lines on 200, "" for other statuses, and null on any
     * exception, whose stack trace is printed instead of logged.
     */
    public static String uploadPicture(String uploadURL, File uploadFile) {
        String end = "\r\n";
        String twoHyphens = "--";
        String boundary = "*****";
        String result = "";
        HttpURLConnection con = null;
        DataOutputStream ds = null;
        FileInputStream fStream = null;
        BufferedReader bin = null;
        try {
            URL url = new URL(uploadURL);
            con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            con.setDoOutput(true);

            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");

            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            ds = new DataOutputStream(con.getOutputStream());
            // Body layout: "--*****\r\n", the part headers, a blank line, the file bytes, then
            // "\r\n--*****--\r\n". The extra "--" after the last boundary marks the end of the
            // multipart body.
            ds.writeBytes(twoHyphens + boundary + end);

            // The field name "file1", the filename "useravatar" and the type image/jpg are fixed,
            // whatever the file holds.
            ds.writeBytes("Content-Disposition: form-data; "
                    + "name=\"file1\";filename=\"useravatar\"" + end);
            ds.writeBytes("Content-Type:image/jpg" + end);
            ds.writeBytes(end);

            fStream = new FileInputStream(uploadFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

            // The stream is closed again in finally; closing a FileInputStream a second time does
            // nothing.
            fStream.close();
            ds.flush();
            // The request body is complete and flushed at this point; getResponseCode sends it and
            // waits for the status line.
            int status = con.getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                String encodString = con.getContentEncoding();
                bin = null;
                if (encodString != null && encodString.contains("gzip"))
                    bin = new BufferedReader(new InputStreamReader(new GZIPInputStream(con.getInputStream()), "UTF-8"));
                else
                    bin = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
                String line;
                while ((line = bin.readLine()) != null) {
                    result += line;
                }
            }
            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        } finally {
            if (fStream != null) {
                try {
                    fStream.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing fStream");
                }
            }
            if (ds != null) {
                try {
                    ds.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing ds");
                }
            }
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }

    /**
     * Adds only platform and version when they are absent (no device or deviceId), sends no cookie
     * or backupurl, and reads with LONGPOLLING_READ_TIMEOUT. It returns the joined body on 200 and
     * "" for other statuses. A read timeout gives null without logging, while other errors give
     * null and are logged. url must not be null, because it is used before the try block.
     */
    public static String getLongPolling(String url, Map<String, String> rawParams) {
        String result = "";
        BufferedReader bin = null;
        HttpURLConnection conn = null;
        if (rawParams == null) {
            rawParams = new HashMap<String, String>();
        }
        if (!rawParams.containsKey("platform")) {
            rawParams.put("platform", GlobalConfig.instance().getPlatform());
        }
        if (!rawParams.containsKey("version")) {
            rawParams.put("version", GlobalConfig.instance().getClientVersion());
        }
        String s = encodeUrl(rawParams);
        if (!StringUtils.isEmpty(s)) {
            if (url.contains("?")) {
                url += "&" + s;
            } else {
                url += "?" + s;
            }
        }
        try {//NOSONAR
            // 长轮询连接不带cookie和backupurl
            try {
                URL realUrl = new URL(url);
                conn = (HttpURLConnection) realUrl.openConnection();
                conn.setRequestProperty("User-Agent", GlobalConfig.instance().getUserAgent());
                conn.setRequestProperty("Accept-Charset", "UTF-8");
                conn.setRequestProperty("Accept-Encoding","gzip,deflate");
                if (Build.VERSION.SDK_INT > 15) conn.setRequestProperty("Connection", "close"); // 不复用连接
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                conn.setRequestProperty("Accept", "*/*");
                conn.setConnectTimeout(CONNECT_TIMEOUT);
                conn.setUseCaches(false);
            } catch (Exception e) {
                //Exception igore
            }
            conn.setRequestMethod("GET");
            // The long timeout is set here, outside the inner block, so it is applied to every
            // connection that reaches this line.
            conn.setReadTimeout(LONGPOLLING_READ_TIMEOUT);
            conn.connect();
            int status = conn.getResponseCode();
            if (HttpURLConnection.HTTP_OK == status) {
                String encodString = conn.getContentEncoding();
                if (encodString != null && encodString.contains("gzip"))
                    bin = new BufferedReader(new InputStreamReader(new GZIPInputStream(conn.getInputStream()), "UTF-8"));
                else
                    bin = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
                String line;
                while ((line = bin.readLine()) != null) {
                    result += line;
                }
            }
        } catch (SocketTimeoutException e) {
            //SocketTimeoutException ignore
            result = null;
        } catch (Exception e) {
            LogOut.trace("Error while get request " + url, e);
            result = null;
        } finally {
            if (bin != null) {
                try {
                    bin.close();
                } catch (IOException e) {
                    LogOut.trace("Error while closing inputstream");
                }
            }
            if (conn != null) {
                try {
                    conn.disconnect();
                } catch (Exception e) {
                    LogOut.trace("Error while disconnect HttpURLConnection");
                }
            }
        }
        return result;
    }
}
