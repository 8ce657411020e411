/*
 * Fetches an ad configuration as JSON over HTTP, caches it in SharedPreferences, and parses it
 * into a sorted list of AdRation entries plus an AdExtraStyle. getInternetConfig is the entry
 * point. It loads the stored timestamp into AdInstlManager.mLastConfigTime, calls ConfigFromServer
 * when an update is due, and falls back to the cached string. It then hands the text to
 * parseConfigurationOnOrOff, which picks the china_cfg or foreign_cfg section and runs
 * parseConfig. parseConfig sets shared static values (isadFill, configVer, afpRatio, dispatchMode)
 * before parseExtra and parseRations fill extra, rationList, rolloverIterator and totalWeight,
 * which getRation, getRollover and getExtra then read under the instance lock.
 */
package com.calleren.screen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.alleno.util.AdUtils;
import com.calleren.AdViewTargeting;
import com.calleren.util.codec.StringUtil;
import com.calleren.util.AdLog;
import com.calleren.util.model.AdExtraStyle;
import com.calleren.util.model.AdRation;
import com.calleren.screen.interstitial.AdInstlManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdInstlConfigManager {

	/** 屏幕宽度及高度*/
	public int width;
	public int height;
	public String keyAdView;

	/**
	 * Sum of ration weights from the last parseRations call. getRation scales its random draw by
	 * it, and getExtra returns null when it is zero or less, so a config with no weighted rations
	 * reads as no config.
	 */
	private double totalWeight= 0.0;

	public boolean bLocationForeign= false;
	/** TODO 纪录定位*/
	public String mLocation= "";
	/** 设备ID*/
	public String mDeviceid= "";

	private AdExtraStyle extra;
	/** 应用上下文引用*/
	private SoftReference contextReference;

	/**
	 * Seconds (20 * 60 = 1200); AdViewManager uses it as the delay before the next scheduled
	 * config fetch.
	 */
	public final static int CONFIGEXPIRETIMEOUT= 20 * 60;
	/** TODO 判断是否模拟器*/
	public static int mSimulator= 0;
	/** 是否已从服务器获取到配置文件*/
	public static boolean bGetConfig= false;
	public static int configVer= 0;


	/** 配置文件获取时间间隔限制为5分钟*/
	public final static int CONFIG_SERVER_LIMIT_MSTIME= 5 * 60;

	/**
	 * Reads device id, screen size, emulator flag and location from the context once, so the
	 * SoftReference must still hold a context here. mLocation becomes "china" or "foreign" and is
	 * later formatted into the config URL.
	 */
	public AdInstlConfigManager(SoftReference context,String keyAdView){
		Log.i("Android", "Creating get ConfigClass ...");
		this.contextReference= context;
		this.keyAdView= keyAdView;

		AdViewTargeting.UpdateMode mode= AdViewTargeting.getUpdateMode();
		mode= AdViewTargeting.UpdateMode.DEFAULT;

		mDeviceid= AdLog.getDeviceID((Context) contextReference.get());
		width= AdLog.getScreenWidth((Context) context.get());
		height= AdLog.getScreenHeight((Context) context.get());
		mSimulator= AdLog.getSimulator((Context) context.get());
		bLocationForeign= AdLog.isLocationForeign((Context) context.get());
		if (!bLocationForeign) {
			mLocation= "china";
		} else {
			mLocation= "foreign";
		}

	}

	public int getConfigExpiereTimeout() {
		return CONFIGEXPIRETIMEOUT;
	}

	/**
	 * Appends "\n" after every line, so the result always ends with a newline; returns null on
	 * IOException, which ConfigFromServer treats like an empty response. The caller closes the
	 * underlying stream.
	 */
	private static String readStreamToString(InputStream in) {
		BufferedReader reader= new BufferedReader(new InputStreamReader(in), 8192);
		StringBuilder content= new StringBuilder();
		String line= null;
		try {
			while ((line= reader.readLine()) != null) {
				content.append(line + "\n");
			}
			line= content.toString();
			return line;
		} catch (IOException e) {
			return null;
		}
	}

	/**TODO 创建补余广告*/
	public synchronized AdRation getAdFill(int adType) {
		// Builds a synthetic ration with the fixed type 997 and no other fields set; resetRollover
		// searches for that type to remove earlier copies.
		AdRation pRation= new AdRation();
		pRation.type= 997;
		pRation.adType= adType;
		return pRation;
	}

	/** TODO 进行规则轮播列表排序*/
	private synchronized void parseRations(JSONArray rationsArray, int adType) {
		// Builds a fresh list and sums weights as it goes; for example, weights 30, 50 and 20 give
		// trafficSum 100. Collections.sort needs AdRation to be Comparable.
		List rationList= new ArrayList();
		double trafficSum= 0.0;
		JSONObject jsonRation= null;
		AdRation ration= null;
		try {
			for (int i= 0; i < rationsArray.length(); i++) {
				jsonRation= rationsArray.getJSONObject(i);
				if (jsonRation != null) {
					ration= new AdRation();
					ration.nid= jsonRation.optString("nid");
					ration.type= jsonRation.optInt("type");
					ration.name= jsonRation.optString("nname");
					ration.weight= jsonRation.optInt("weight");
					ration.priority= jsonRation.optInt("priority");
					ration.key= jsonRation.optString("key");
					ration.key2= jsonRation.optString("key2");
					ration.key3= jsonRation.optString("key3");
					ration.logo= jsonRation.optString("logo");

					ration.adType= adType;
					rationList.add(ration);
					trafficSum+= ration.weight;
				}
			}
		} catch( JSONException e ) {
			// A malformed entry stops the loop, but the rations read so far are still sorted and
			// installed below.
			e.printStackTrace();
		}
		// Sorting happens before the fill ration is added, so the fill entry stays last, or is the
		// only entry when the list is empty.
		Collections.sort(rationList);
		this.rationList= rationList;
		if (AdInstlManager.isadFill) {
			// 当不存在任何网络广告时
			if (this.rationList.isEmpty()) {
				this.rationList.add(0, getAdFill(adType));
				// With only the fill ration present, a total of 100 keeps getExtra from returning
				// null, and getRation still lands on the single entry.
				trafficSum= 100;
			} else {
				this.rationList.add(rationList.size(), getAdFill(adType));
			}
		}
		// Reset so getRollover walks the new list from the top.
		rolloverIterator= this.rationList.iterator();
		totalWeight= trafficSum;
	}

	/** 解析广告附加参数*/
	private synchronized void parseExtra(JSONObject jsonExtra) {
		// Fields are filled on a new object that is assigned to extra only at the end. Missing
		// colour objects leave those fields at AdExtraStyle's defaults. The report URL is pushed
		// to AdLog at once.
		AdExtraStyle newExtra= new AdExtraStyle();
		newExtra.cycleTime= jsonExtra.optInt("cycle_time");
		jsonExtra.optInt("loacation_on");
		jsonExtra.optInt("transition");
		newExtra.report= jsonExtra.optString("report");
		AdLog.setReportUrl(newExtra.report);

		JSONObject extBgColorRgb= jsonExtra.optJSONObject("background_color_rgb");
		if (extBgColorRgb != null) {
			newExtra.bgRed= extBgColorRgb.optInt("red");
			newExtra.bgGreen= extBgColorRgb.optInt("green");
			newExtra.bgBlue= extBgColorRgb.optInt("blue");
			extBgColorRgb.optInt("alpha");
		}

		JSONObject extTextColorRgb= jsonExtra.optJSONObject("text_color_rgb");
		if (extTextColorRgb != null) {
			newExtra.textRed= extTextColorRgb.optInt("red");
			newExtra.textGreen= extTextColorRgb.optInt("green");
			newExtra.textBlue= extTextColorRgb.optInt("blue");
			extTextColorRgb.optInt("alpha");
		}

		extra= newExtra;

	}

	//TODO 判断网络传过来的配置文件是否符合规范
	private static boolean isValidConfig(String jsonString) {
		// True only when the text parses as a JSON object holding both "extra" and "rations" at
		// its top level. Error text is logged only in TEST run mode.
		boolean oRet= false;
		String errorInfo= null;
		boolean bShowTrackerInfo= (AdViewTargeting.getRunMode() == AdViewTargeting.RunMode.TEST);
		try {
			JSONObject json= new JSONObject(jsonString);

			// 配置文件是否包含额外参数
			oRet= ((json.has("extra")) && (json.has("rations")));

		} catch( NullPointerException npe ) {
			if (bShowTrackerInfo) {
				errorInfo= npe.toString();
			}
		} catch( JSONException e ) {
			if (bShowTrackerInfo) {
				errorInfo= e.toString();
			}
		}

		if (errorInfo != null)
			AdLog.logError(errorInfo);

		return oRet;
	}

	//TODO 解析配置文件
	private void parseConfig(JSONObject replyJson, int adType) {
		try {
			// 判断服务器中是否存在广告类型
			configVer= replyJson.optInt("version", 0);
			if ((replyJson.has("adFill")) && (!replyJson.getString("adFill").equals("0"))) {
				AdInstlManager.isadFill= true;
			} else {
				AdInstlManager.isadFill= false;
			}

			parseExtra(replyJson.getJSONObject("extra"));
			parseRations(replyJson.getJSONArray("rations"), adType);

			//判断服务器中是否有afp字段
			//直投广告比例，n%
			if( replyJson.has("afp") ){
				// The value is normalised by StringUtil and divided by 100, so "30" becomes 0.3. A
				// parse failure jumps to the outer catch after extra and rations are already
				// installed.
				AdLog.afpRatio = Double.parseDouble(StringUtil.normalize(replyJson.getString("afp"))) / 100;
			}

			//判断服务器中是否存在dispatch字段
			//广告轮播顺序，0：随机，1：固定
			if(replyJson.has("dispatch")){
				// getInt throws for a non-numeric value, which the outer catch handles. A value of
				// 0 makes getRation pick by weight, and any other value makes it step through
				// rolloverIterator.
				int dispatchTmp = replyJson.getInt("dispatch");
				try {
					AdLog.dispatchMode = dispatchTmp;
				} catch( Exception e ) {
					e.printStackTrace();
					AdLog.dispatchMode = 0;
				}
			}

		} catch( Exception e ) {
		    // 如果解析post配置文件出错，输出错误，所以此处不应该有异常抛出
			e.printStackTrace();

			// Whatever parseExtra and parseRations installed before the failure stays in place.
			return;
		}
	}

	/**
	 * 判断是否需要从服务器获取配置文件
	 */
	public boolean fetchConfigFromServer() {
		// 如果处于EVERYTIME更新模式，则总是返回true
		if (AdViewTargeting.getUpdateMode() == AdViewTargeting.UpdateMode.EVERYTIME) {
			return true;
		}
		// 否则只有如果当前配置文件已经过期超过5分钟，才返回true
		return (System.currentTimeMillis() - AdInstlManager.mLastConfigTime > (CONFIG_SERVER_LIMIT_MSTIME * 1000));
	}

	//TODO 从服务器获取配置文件
	public String ConfigFromServer(int instlOrspread) {
		// Returns null when throttled, on a non-200 status or an I/O error. A body that fails
		// isValidConfig is still returned, but it is neither cached nor timestamped.
		String pJsonConfig= null;
		if (fetchConfigFromServer()) {
			SharedPreferences oPref= null;
			if (instlOrspread == 0) {
				// One preference file per key and mode: keyAdView + "AdInstl" or keyAdView +
				// "AdSpread", opened with mode 0 (MODE_PRIVATE).
				oPref= ((Context) contextReference.get()).getSharedPreferences(keyAdView + "AdInstl", 0);
			} else {
				oPref= ((Context) contextReference.get()).getSharedPreferences(keyAdView + "AdSpread", 0);
			}

			HttpClient httpClient= new DefaultHttpClient();
			// Client-wide timeouts are 3000 ms to connect and 5000 ms for the socket; the
			// request-level parameter set below raises the connect timeout for this request to
			// 5000 ms.
			httpClient.getParams().setParameter("http.connection.timeout", 3000);
			httpClient.getParams().setParameter("http.socket.timeout", 5000);
			HttpGet oReq= null;
			String oCfgUrl= "";
			if (instlOrspread == 0) {
				// The URL template is filled with key, AdUtils.appId, mSimulator, mLocation and
				// appId again, so it must take these five arguments in that order.
				oCfgUrl= String.format(AdLog.instlConfigUrl, this.keyAdView, AdUtils.appId, mSimulator, mLocation, AdUtils.appId);
			} else {
				oCfgUrl= String.format(AdLog.spreadConfigUrl, this.keyAdView, AdUtils.appId, mSimulator, mLocation, AdUtils.appId);
			}

			oReq= new HttpGet(oCfgUrl);

		try{
			// 设置连接超时
			oReq.getParams().setParameter("http.connection.timeout", 5000);
			HttpResponse oResp= httpClient.execute(oReq);
			if (oResp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity= oResp.getEntity();
				if (entity != null) {
					InputStream oRawResponse= entity.getContent();
					pJsonConfig= readStreamToString(oRawResponse);
					oRawResponse.close();
					// Only a non-empty, valid body is cached. Updating mLastConfigTime here is
					// what makes fetchConfigFromServer and needUpdateConfig hold off later
					// fetches.
					if ((pJsonConfig != null) && (pJsonConfig.length() > 0) && (isValidConfig(pJsonConfig))) {
						SharedPreferences.Editor editor= oPref.edit();
						if (instlOrspread != 1) {
							editor.putString("AdInstlconfig", pJsonConfig);
							editor.putLong("AdInstltimestamp", System.currentTimeMillis());
						} else {
							editor.putString("AdInstlconfig", pJsonConfig);
							editor.putLong("AdInstltimestamp", System.currentTimeMillis());
						}
						AdInstlManager.mLastConfigTime= System.currentTimeMillis();
						bGetConfig= true;
						editor.commit();
					}
				}
			}
		} catch( ClientProtocolException e ) {
			AdLog.logError(e.toString());
		} catch( IOException ecp ) {
			AdLog.logError(ecp.toString());
		}
		// Runs after both success and the handled exceptions, releasing the client's connections.
		httpClient.getConnectionManager().shutdown();
		}
		return pJsonConfig;
	}

	//TODO 定时获取服务器配置文件
	public void getInternetConfig(int instlOrspread) {
		// Nothing happens once the context has been collected. Loading the stored timestamp first
		// means that a restart within 20 minutes of a cached fetch uses the cache instead of the
		// network.
		Context context= (Context) contextReference.get();
		if (context != null) {
			SharedPreferences oPref= null;
			if (instlOrspread != 1) {
				oPref= context.getSharedPreferences(keyAdView + "AdInstl", 0);
				//获取之前配置文件存储时间
				AdInstlManager.mLastConfigTime= oPref.getLong("AdInstltimestamp", 0);
			} else {
				oPref= context.getSharedPreferences(keyAdView + "AdSpread", 0);
				//获取之前配置文件存储时间
				AdInstlManager.mLastConfigTime= oPref.getLong("AdInstltimestamp", 0);
			}

			String pJsonConfig= null;
			// For example, a cache stored 25 minutes ago triggers a fetch, which also passes
			// ConfigFromServer's own 5-minute check.
			if (AdInstlManager.needUpdateConfig()) {//作判断当前时间与之前存储的配置文件时间是否已经过期
				pJsonConfig= ConfigFromServer(instlOrspread);
			}

			//服务器连接不成功就从本地读取信息
			if (pJsonConfig == null) {
				pJsonConfig= oPref.getString("AdInstlconfig", null);
			}
			AdLog.logError(pJsonConfig);
			if (pJsonConfig != null) {
				// The instlOrspread value is passed on as adType, so rations are tagged 0 for
				// interstitial and 1 for spread.
				parseConfigurationOnOrOff(pJsonConfig, instlOrspread);
			}
		}
	}

	//TODO 是否显示广告，同时开启国内广告还是国外广告
	public void parseConfigurationOnOrOff(String pJsonConfig,int adType) {
		// The location section for the current region wins when present; otherwise the whole
		// object is parsed. Malformed JSON is printed and leaves the previous state unchanged.
		try {
			JSONObject json= new JSONObject(pJsonConfig);

			JSONObject locationjson= null;
			if (!bLocationForeign) {
				locationjson= json.optJSONObject("china_cfg");
			} else {
				locationjson= json.optJSONObject("foreign_cfg");
			}
			if (locationjson == null) {
				//如果locationjson空则用原配置文件查看是否解析
				parseConfig(json,adType);
			} else {
				parseConfig(locationjson,adType);
			}
		} catch( JSONException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-creates rolloverIterator so getRollover starts again from the first entry. When isadFill
	 * is set, it first removes type-997 entries and inserts one fill ration: at the front when the
	 * list is empty, and otherwise at a position chosen from AdLog.requestCount and afpRatio.
	 */
	public synchronized void resetRollover(int adType) {
		// 添加补余广告
		if (AdInstlManager.isadFill) {
			int fillCount= 0;
			int requestCount= AdLog.requestCount;

			//查找轮播列表中是否存在第三方补充广告
			for (int i= 0; i < rationList.size(); i++){
				if (((AdRation) rationList.get(i)).type == 997){
					rationList.remove(i);
				}
			}

			if( requestCount != 0 ){
				if( !(fillCount / requestCount > AdLog.afpRatio) || rationList.isEmpty() ){//没有达到指定填充率,如果轮播列表为空
					this.rationList.add(0, getAdFill(adType));
				}else{
					this.rationList.add(this.rationList.size(), getAdFill(adType));
				}
			}else{
				this.rationList.add(rationList.isEmpty() ? 0 : rationList.size(), getAdFill(adType));
			}
		}
		rolloverIterator= this.rationList.iterator();
	}

	/**
	 * Needs rationList set by parseRations. An iterator taken before clear() throws
	 * ConcurrentModificationException on its next use, so resetRollover has to follow before
	 * getRollover. totalWeight is not changed.
	 */
	public void setTestRationsList(AdRation pRation) {
		rationList.clear();
		rationList.add(pRation);
	}

	/**
	 * Cursor shared by getRollover and by getRation in sequential mode; each call advances it.
	 */
	private Iterator rolloverIterator;

	//TODO 按顺序获取下一个广告
	public synchronized AdRation getRollover() {
		// Null before any config has been parsed, or once every entry has been handed out.
		if (rolloverIterator != null) {
			if (rolloverIterator.hasNext()) {
				return (AdRation) rolloverIterator.next();
			}
		}
		return null;
	}

	/**
	 * Null until parseRations runs; getRation, resetRollover and setTestRationsList dereference
	 * it.
	 */
	private List rationList;
	//TODO 按权重随机或按顺序获取广告
	public synchronized AdRation getRation() {
		// With dispatchMode 0, a random point in [0, totalWeight) is matched against running sums.
		// For example, weights 30, 50 and 20 with rand 65 give sums 30 and then 80, so the second
		// ration is picked. Otherwise the next entry of rolloverIterator is returned, so
		// consecutive calls step through the list, giving null once it is used up.
		Random oGenerator= new Random();
		double rand= (oGenerator.nextDouble() * this.totalWeight);
		double sum= 0;
		AdRation ration= null;

		Iterator iter_random;
		if(AdLog.dispatchMode==0)
			iter_random = rationList.iterator();
		else
			iter_random = this.rolloverIterator;//顺序轮播

		// 轮播列表已排序，总是自顶向下轮播
		while (iter_random.hasNext()) {
			ration= (AdRation) iter_random.next();
			if(AdLog.dispatchMode!=0)
				break;//顺序轮播
			sum+= ration.weight;
			if (sum >= rand)
				break;
		}

		return ration;
	}

	/* Getter methods */
	public List getRationList() {
		return rationList;
	}

	/**
	 * RequestAdTask treats a null result as a failed config load.
	 */
	public synchronized AdExtraStyle getExtra() {
		if (totalWeight <= 0){
			return null;
		}
		return extra;
	}

}
