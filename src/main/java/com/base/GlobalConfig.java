/*
 * Holds one process-wide GlobalConfig that answers resource lookups, telephony queries, screen
 * metrics, storage paths and a few playback and channel values kept only in memory. Callers get it
 * through instance() and must call one of the two init overloads first. Until then the static
 * isInit flag is false, and most getters return fixed defaults such as "", 0, null or "UNKNOWN"
 * instead of reading the platform. init(FREContext) routes resource ID lookups through the
 * FREContext. init(Context) captures the application context, version name, TelephonyManager and
 * display metrics that the other getters read.
 */
package com.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.adobe.fre.FREContext;

import java.io.File;

/**
 * 一些全局配置信息<br>
 * 注意：使用前必须调用init()函数，否则获取的配置<b>全部</b>都是默认值
 *
 */
public class GlobalConfig {
	/**
	 * Created on the first instance() call. isInit and isAne are static, so they describe the
	 * process rather than one object.
	 */
	private static GlobalConfig mInstance = null;
	
	/**
	 * 是否已经初始化
	 */
	private static boolean isInit = false;
	
	/**
	 * 请求周期（毫秒）
	 **/
	public final static int REQUEST_CYCLE_TIME = 24 * 60 * 60*1000;

	/**
	 * 离线收藏
	 **/
	public final static String favInfoFileName = "favInfo";
	public final static String nofavInfo = "nofavInfo";
	/**
	 * 时间戳
	 **/
	private long timestamp;
	
	/**
	 * 是否在ane环境里面
	 */
	private static boolean isAne = false;
	/**
	 * Empty until setAppID is called; getUserId returns it in place of a device ID before init.
	 */
	private String appID = "";
	/**
	 * Stays "0" if init(Context) never runs or the package lookup throws.
	 */
	private String curVersion = "0";
	private TelephonyManager tm;
	private Context mApplicationContext;
	// ANE环境
	private FREContext mFreContext;
	/**
	 * These three are written by setPreTab, setPreChannelID and setPreChannelName and live only in
	 * memory, so a new process starts them empty.
	 */
	private String preChannelKey = "";
	private String preChannelID = "";
	private String preChannelName = "";
	
	/**
	 * Backing field for ignoreActivate() and setIgnoreActivate().
	 */
	private boolean aneToPlay = false;
	// 是否正在播放
	private boolean isPlaying = false;
	
	/**
	 * Filled once by initScreenParam during init(Context). They stay 0 after an ANE-only init and
	 * are not refreshed later.
	 */
	private int screenWidth;
	private int screenHeight;
	private float screenDensity;
	private int screenDensityDpi;
	
	private GlobalConfig(){}
	
	
	/**
	 * 返回时间戳
	 * @return
	 */
	public long getTimestamp() {
		return timestamp;
	}


	/**
	 * 设置时间戳
	 * @param timestamp
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}


	/**
	 * 得到全局配置类实例
	 * @return
	 */
	public static GlobalConfig instance() {
		// The first call creates the single instance, and every later call returns that same
		// object.
		if(mInstance == null) {
			mInstance = new GlobalConfig();
		}
		return mInstance;
	}
	
	/**
	 * 初始化ANE环境
	 * @param context
	 */
	public void init(FREContext context) {
		// A null context is ignored, leaving the flags and fields as they were.
		if(context != null) {
			isAne = true;
			isInit = true;
			this.mFreContext = context;
		}
	}
	
	/**
	 * 初始化安卓环境
	 * @param context
	 */
	public void init(Context context) {
		if(context != null) {
			// Clearing isAne means a later Android init overrides an earlier ANE init for
			// getResourceId.
			isAne = false;
			isInit = true;
			// Stores the application context rather than the caller's, so the kept reference
			// outlives the calling component.
			mApplicationContext = context.getApplicationContext();
			String pName = mApplicationContext.getPackageName();
			// Both lookups share one try. If getPackageInfo throws NameNotFoundException, tm is
			// never assigned and curVersion keeps "0".
			try {
				curVersion = mApplicationContext.getPackageManager()
					.getPackageInfo(pName, 0).versionName;
				tm = (TelephonyManager) mApplicationContext
						.getSystemService(Context.TELEPHONY_SERVICE);
			} catch (PackageManager.NameNotFoundException e) {
			}
			// The metrics are read from the caller's context resources at this moment, so this is
			// a snapshot.
			initScreenParam(context.getResources().getDisplayMetrics());
		}
	}
	
	/**
	 * 得到ANE环境
	 * @return
	 */
	public FREContext getFREContext() {
		return mFreContext;
	}
	
	/**
	 * 得到安卓环境
	 * @return
	 */
	public Context getApplicationContext() {
		return mApplicationContext;
	}

	/**
	 * 返回Resource<br>
	 * <b>必须</b>在调用init()之后调用
	 * @return
	 * @throws IllegalStateException 当没有调用init()即调用此函数时抛出
	 */
	public Resources getResource() throws IllegalStateException {
		// Unlike the typed getters below, this one throws instead of returning a default.
		if(!isInit)throw new IllegalStateException();
		return mApplicationContext.getResources();
	}

	/**
	 * 根据给定的资源ID（格式如：type.id即R.type.id）返回Resource Id<br>
	 * <b>必须</b>在调用init()之后调用
	 * @param resTypeDotId
	 * @return
	 * @throws Resource.NotFoundException 当给定ID没有找到时抛出
	 * @throws IllegalArgumentException 当给定的ID为空或为null时抛出
	 * @throws IllegalStateException 当没有调用init()即调用此函数时抛出
	 */
	public int getResourceId(String resTypeDotId) throws Resources.NotFoundException, IllegalArgumentException, IllegalStateException {
		if(!isInit)throw new IllegalStateException();
		// Only null is rejected here. An empty string passes and fails later in the split.
		if(resTypeDotId == null )throw new IllegalArgumentException();
		int ret;
		if(isAne) {
			// In ANE mode the whole "type.id" string goes to the FREContext unchanged.
			ret = mFreContext.getResourceId(resTypeDotId);
		} else {
			try {
				// "drawable.default_bg" splits into {"drawable", "default_bg"}, and getIdentifier
				// takes (name, type, package), so res[1] is passed first. A string with no dot
				// makes res[1] throw, and the catch turns that into IllegalArgumentException. An
				// unknown name makes getIdentifier return 0 rather than throw.
				String[] res = resTypeDotId.split("\\.");
				ret = mApplicationContext.getResources().getIdentifier(res[1],res[0], mApplicationContext.getPackageName());
			} catch (Exception e) {
				throw new IllegalArgumentException();
			}
		}
		
		return ret;
	}
	
	/**
	 * 根据给定的资源ID（格式如：type.id即R.type.id）返回字符串<br>
	 * <b>必须</b>在调用init()之后调用
	 * @param resTypeDotId
	 * @return
	 * @throws Resource.NotFoundException 当给定ID没有找到时抛出
	 * @throws IllegalArgumentException 当给定的ID为空或为null时抛出
	 * @throws IllegalStateException 当没有调用init()即调用此函数时抛出
	 */
	public String getString(String resTypeDotId) {
		// Before init this returns "" instead of letting getResourceId throw
		// IllegalStateException. After init, an ID of 0 makes getString throw
		// Resources.NotFoundException.
		if(!isInit) return "";
		return mApplicationContext.getString(getResourceId(resTypeDotId));
	}
	
	/**
	 * 根据给定的资源ID（格式如：type.id即R.type.id）返回浮点数<br>
	 * <b>必须</b>在调用init()之后调用
	 * @param resTypeDotId
	 * @return
	 * @throws Resource.NotFoundException 当给定ID没有找到时抛出
	 * @throws IllegalArgumentException 当给定的ID为空或为null时抛出
	 * @throws IllegalStateException 当没有调用init()即调用此函数时抛出
	 */
	public float getDimension(String resTypeDotId) {
		// Same pattern as getString: 0 before init, otherwise the resolved ID is read from the
		// application resources.
		if(!isInit) return 0;
		return mApplicationContext.getResources().getDimension(getResourceId(resTypeDotId));
	}
	
	/**
	 * 根据给定的资源ID（格式如：type.id即R.type.id）返回整数<br>
	 * <b>必须</b>在调用init()之后调用
	 * @param resTypeDotId
	 * @return
	 * @throws Resource.NotFoundException 当给定ID没有找到时抛出
	 * @throws IllegalArgumentException 当给定的ID为空或为null时抛出
	 * @throws IllegalStateException 当没有调用init()即调用此函数时抛出
	 */
	public int getInteger(String resTypeDotId) {
		if(!isInit) return 0;
		return mApplicationContext.getResources().getInteger(getResourceId(resTypeDotId));
	}
	
	/**
	 * 根据给定的资源ID（格式如：type.id即R.type.id）返回Drawable<br>
	 * <b>必须</b>在调用init()之后调用
	 * @param resTypeDotId
	 * @return
	 * @throws Resource.NotFoundException 当给定ID没有找到时抛出
	 * @throws IllegalArgumentException 当给定的ID为空或为null时抛出
	 * @throws IllegalStateException 当没有调用init()即调用此函数时抛出
	 */
	public Drawable getDrawable(String resTypeDotId) {
		// Returns null before init, so callers must check for it.
		if(!isInit) return null;
		return mApplicationContext.getResources().getDrawable(getResourceId(resTypeDotId));
	}
	
	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
	}
	
	public boolean ignoreActivate() {
		return aneToPlay;
	}

	public void setIgnoreActivate(boolean ignoreActivate) {
		this.aneToPlay = ignoreActivate;
	}

	public String getPreChannelName() {
		return preChannelName;
	}

	public void setPreChannelName(String preChannelName) {
		this.preChannelName = preChannelName;
	}

	public String getPreChannelID() {
		return preChannelID;
	}

	public void setPreChannelID(String currentChannel) {
		this.preChannelID = currentChannel;
	}

	public String getPreChannelKey() {
		return preChannelKey;
	}

	public void setPreTab(String currentTab) {
		this.preChannelKey = currentTab;
	}

	/**
	 * 设置应用的ID
	 * @param appId
	 */
	public void setAppID(String appId) {
		appID = appId;
	}
	
	/**
	 * 返回应用的ID
	 * @return
	 */
	public String getAppID() {
		return appID;
	}

	/**
	 * 返回当前客户端版本
	 * @return
	 */
	public String getClientVersion() {
		return curVersion;
	}
	
	/**
	 * 得到用户ID（设备ID），未初始化时返回应用ID
	 * @return
	 */
	public String getUserId() {
		// After init the value comes from TelephonyManager.getDeviceId().
		if(!isInit) return appID;
		return tm.getDeviceId();
	}
	
	/**
	 * 得到网络类型
	 * @return
	 */
	public String getNetworkType() {
		if(!isInit)return "UNKNOWN";
		String networkFeature;
		switch (tm.getNetworkType()) {
		case TelephonyManager.NETWORK_TYPE_1xRTT:
			networkFeature = "1xRTT";
			break;
		case TelephonyManager.NETWORK_TYPE_CDMA:
			networkFeature = "CDMA";
			break;
		case TelephonyManager.NETWORK_TYPE_EDGE:
			networkFeature = "EDGE";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
			networkFeature = "EVDO_0";
			break;
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
			networkFeature = "EVDO_A";
			break;
		case TelephonyManager.NETWORK_TYPE_GPRS:
			networkFeature = "GPRS";
			break;
		case TelephonyManager.NETWORK_TYPE_HSPA:
			networkFeature = "HSPA";
			break;
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		// HSDPA falls through to the HSUPA case, so both report "HSUPA".
		case TelephonyManager.NETWORK_TYPE_HSUPA:
			networkFeature = "HSUPA";
			break;
		case TelephonyManager.NETWORK_TYPE_UMTS:
			networkFeature = "UMTS";
			break;
		default:
			// Every other code, including unknown types, is passed to
			// BasicToolUtil.getNetworkTypeName with the application context.
			networkFeature = BasicToolUtil.getNetworkTypeName(mApplicationContext);
			break;
		}
		return networkFeature;
	}
	
	/**
	 * 得到手机号
	 * @return
	 */
	public String getContactNum() {
		if(!isInit)return "UNKNOWN";
		String num = tm.getLine1Number();
		// getLine1Number can return null, and that case is reported as "UNKNOWN" like the
		// uninitialised one.
		return num == null? "UNKNOWN" : num;
	}
	
	/**
	 * 得到收藏文件
	 * @return
	 */
	public String getFavoriteFile() {
		if(!isInit)return "";
		// The path sits in the app's private files directory, for example <filesDir>/favInfo.
		return  mApplicationContext.getFilesDir().getAbsolutePath()+ File.separator + favInfoFileName;
	}
	
	/**
	 * 得到更新目录，优先放到内存卡目录中，如果内存卡空间不足，则放到私有空间目录里面
	 * 20MB空间
	 * @return
	 */
	public String getUpdateClientFile() {
		if(!isInit)return "";
		// External storage is used only when it is mounted and has more than 20 MB free.
		if (Environment.getExternalStorageState().equals(
		        android.os.Environment.MEDIA_MOUNTED)) {
			File path = Environment.getExternalStorageDirectory();
		    StatFs stat = new StatFs(path.getPath());
		    long blockSize = stat.getBlockSize();
		    long availableBlocks = stat.getAvailableBlocks();
		    // Both factors are longs, so the product of block count and block size does not
		    // overflow int on large cards.
		    long ava = availableBlocks * blockSize;
		    //内存卡空间大于20M，则放到内存卡目录中
		    if(ava > 1024 * 1024 * 20) {
		    	return  Environment.getExternalStorageDirectory() + File.separator + "fengyunzhibo.apk";    
		    }
		} 
		
		// The fallback uses a literal "/", which matches File.separator on Android.
		return  mApplicationContext.getFilesDir().getAbsolutePath()+ "/fengyunzhibo.apk";    
	}
	
	/**
	 * 初始化屏幕参数
	 */
	private void initScreenParam(DisplayMetrics metric) {
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		screenDensity = metric.density;
		screenDensityDpi = metric.densityDpi;
	}
	
	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	public float getScreenDensity() {
		return screenDensity;
	}

	public int getScreenDensityDpi() {
		return screenDensityDpi;
	}
	
}
