/*
 * Holds process-wide app state in a lazily created singleton: device identifiers, version, channel
 * and platform, screen metrics, connection type, user objects, and many public tuning values for
 * ads and promotion. init(Context) must run first with a non-null context. It stores the
 * application context, reads the package version and the telephony and Wi-Fi identifiers, derives
 * and persists a device UUID and a random app id, and records screen metrics and the active
 * connection type. The device UUID then feeds getDeviceID, getSigNature, getUnloginAlias and
 * userTab. The ad, score-wall and address values are mirrored into shared preferences so they
 * survive restarts.
 */
package com.gallano.util;

import air.fyzb3.R;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.gallano.FyzbCookie;
import com.gallano.FyzbVersionEnum;
import com.gallano.account.UserFavorInfo;
import com.gallano.account.UserInfo;
import com.gallano.account.UserInteractInfo;
import com.gallano.channel.Channel;
import com.gallano.net.NetworkTypeEnum;
import com.gallano.stat.FyzbStatProxy;
import com.gallano.stat.StatEnum;
import com.gallano.update.Updater;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class GlobalConfig{

	/**
	 * Created on the first instance() call; every caller then shares this object and its mutable
	 * fields.
	 */
	private static GlobalConfig mInstance = null;
	/**
	 * Static, so the setup block in init runs only for the first call made with a non-null
	 * context; getResources, getContactNum, getNetworkType and getUpdateClientFile check it.
	 */
	private static boolean isInit = false;

	private Context mApplicationContext;
	private String curVersion = "0";

	private int versionCode = 0;

	private String userAgent;

	private NetworkTypeEnum network;
	public static final int THEME = R.style.Theme_Fyzb_CustomTheme_Slide_Vertical;
	public long serverTime = 0; // 服务器时间
	/**
	 * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000, which still fits in an int.
	 */
	public static final int REQUEST_CYCLE_TIME = 24 * 60 * 60 * 1000;
	public static final FyzbVersionEnum VERSIONTYPE = FyzbVersionEnum.PHONE;

	private boolean enable_iomx = false;// 表示是否启用自带解码器，默认不启用

	private UserInfo userInfo = null;
	private UserInteractInfo userInteractInfo = null;

	private UserFavorInfo userFavorInfo = null;

	private String channelName = null;
	private UUID deviceID = null;
	private String imei = null;
	private String macAddress = null;
	private String fyId = null;
	private String phoneNumber = null;

	private FyzbLocation location = null;

	private String platform = null;

	private String debugBucketId = "";

	private String UnloginAlias = "";

	/**
	 * The getters return these list objects themselves, and the setters keep the reference they
	 * are given.
	 */
	private ArrayList<String> marketSentences = new ArrayList<String>();
	private ArrayList<String> marketTitles = new ArrayList<String>();

	/**
	 * Cached alias: the 32-hex-character MD5 of the device ID string, keeping only the last 16
	 * characters (substring from index 16). It is rebuilt whenever the field is empty.
	 */
	public String getUnloginAlias() {
		if (StringUtils.isEmpty(UnloginAlias)) {
			String id = getDeviceID();
			UnloginAlias = stringToMD5(id);
			if (UnloginAlias != null) {
				UnloginAlias = UnloginAlias.substring(16, UnloginAlias.length());
			}
		}
		return UnloginAlias;
	}

	/**
	 * Returns lowercase hex, two characters per digest byte, so an MD5 always yields 32
	 * characters. Any exception, including a null argument failing in getBytes, is caught and
	 * yields null.
	 */
	public static String stringToMD5(String string) {
		byte[] hash;

		try {
			hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// The byte is masked to 0..255; values below 0x10 get a leading zero, so 0x0a becomes
			// "0a" rather than "a" and the length stays fixed.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}

		return hex.toString();
	}
	
	/**
	 * Returns a constant false and does not consult shwoCoolApp or showCoolAppConfig.
	 */
	public boolean getShowCoolApp(){
		return false;
	}

	/**
	 * The channel default is true except for the three channel names listed. Example: a listed
	 * channel gives false, but showCoolAppConfig = 1 turns it back to true, while -1 forces false
	 * for any channel.
	 */
	public boolean shwoCoolApp() {
		boolean show = true;
		if (instance().getChannelName().equals("anzhi") || instance().getChannelName().equals("mycheering")
				|| instance().getChannelName().equals("xiaomi")) {
			show = false;
		}
		// a non-zero server config overrides the channel default
		if (showCoolAppConfig != 0) {
			if (showCoolAppConfig > 0) {
				show = true;
			} else {
				show = false;
			}
		}
		return show;
	}

	public void setMarketSentences(ArrayList<String> l) {
		marketSentences = l;
	}

	public ArrayList<String> getMarketSentences() {
		return marketSentences;
	}
	public void setMarketTitles(ArrayList<String> l) {
		marketTitles = l;
	}

	public ArrayList<String> getMarketTitles() {
		return marketTitles;
	}

	/**
	 * Also persists the location's address, so getAddr can still return it after a restart when no
	 * location is set; the argument must be non-null.
	 */
	public void setLocation(FyzbLocation location) {
		this.location = location;
		setAddr(location.getAddr());
	}

	private String webCode = "";

	/**
	 * Each call appends "fyzb" to privateKey and resets it to "fyzb" once it passes 100
	 * characters; getSigNature reads privateKey only when it first computes the signature. The
	 * channel is read lazily from the manifest meta-data, with the same lookup init performs. A
	 * lookup that fails leaves channelName null, so the next call tries again.
	 */
	public String getChannelName() {
		privateKey +="fyzb";
		if(privateKey.length()>100){
			privateKey = "fyzb";
		}

		if (channelName == null) {
			if (mApplicationContext != null) {
				ApplicationInfo appInfo = null;
				try {
					appInfo = mApplicationContext.getPackageManager().getApplicationInfo(mApplicationContext.getPackageName(), PackageManager.GET_META_DATA);
				} catch (Exception e) {

				}
				try {
					if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey("BaiduMobAd_CHANNEL")) {
						channelName = String.valueOf(appInfo.metaData.get("BaiduMobAd_CHANNEL"));
						String[] limitQD = mApplicationContext.getResources().getStringArray(R.array.qd_config);
						if (limitQD != null) {
							for (String qd : limitQD) {
								// A channel listed in the qd_config string array switches platform
								// to "mobileios", and getPlatform then returns that value instead
								// of the VERSIONTYPE default.
								if (qd.equals(channelName)) {
									platform = "mobileios";
									break;
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}
		return channelName;
	}

	/**
	 * Returns a fixed string but, like getChannelName, grows privateKey by "fyzb" on each call.
	 */
	public String getDevice() {
		privateKey +="fyzb";
		if(privateKey.length()>100){
			privateKey = "fyzb";
		}
		return "android_phone";
	}

	/**
	 * A platform already set by the channel lookup wins; otherwise the VERSIONTYPE value is cached
	 * on first use.
	 */
	public String getPlatform() {
		privateKey +="fyzb";
		if(privateKey.length()>100){
			privateKey = "fyzb";
		}

		if (platform == null) {
			platform = GlobalConfig.VERSIONTYPE.getPlatform();
		}
		return platform;
	}

	/**
	 * Created empty on first access, so callers never get null; getUserFavorInfo, by contrast, has
	 * no such fallback.
	 */
	public UserInfo getUserInfo() {
		if (userInfo == null) {
			userInfo = new UserInfo();
		}
		return userInfo;
	}

	public UserInteractInfo getUserInteractInfo() {
		if (userInteractInfo == null) {
			userInteractInfo = new UserInteractInfo();
		}
		return userInteractInfo;
	}

	public void SetUserInteractInfo(UserInteractInfo info) {
		this.userInteractInfo = info;
	}

	public UserFavorInfo getUserFavorInfo() {
		return userFavorInfo;
	}

	public void setUserFavorInfo(UserFavorInfo userFavorInfo) {
		this.userFavorInfo = userFavorInfo;
	}

	public boolean enableIomx() {
		return this.enable_iomx;
	}

	public void setEnableIomx(boolean enableIomx) {
		this.enable_iomx = enableIomx;
	}

	/**
	 * Suffix hashed with the device ID in getSigNature. The constructor sets "prvt", init appends
	 * "Fy", and getSigNature appends "zb", so with no other calls in between the hashed suffix is
	 * "prvtFyzb". The "fyzb" appends in getChannelName, getDevice and getPlatform, or
	 * setPrivateKey, change it if they happen first.
	 */
	private String privateKey = "";

	public void setPrivateKey(String key) {
		this.privateKey = key;
	}

	public static GlobalConfig instance() {
		if (mInstance == null) {
			mInstance = new GlobalConfig();
		}
		return mInstance;
	}

	/**
	 * Sets the starting privateKey and creates the cookie holder; init reads both stored flags
	 * again once the application context is stored.
	 */
	private GlobalConfig() {
		privateKey = "prvt";
		mCookie = new FyzbCookie();
		idNumber[0] = 0;
		idNumber[1] = 0;
		idNumber[2] = 0;
		idNumber[3] = 0;
		canShowAD = SharedPreferenceUtil.getBoolean(getApplicationContext(),"fyzb_user_data","user_data_sad", true);
		canShowScoreWall = SharedPreferenceUtil.getBoolean(getApplicationContext(),"fyzb_user_data","user_data_ssw", false);
	}

	/**
	 * Only the first call with a non-null context runs the setup block; every call, repeated ones
	 * included, still reaches getSigNature and the saveLog check at the end.
	 */
	public void init(Context context) {
		if (context != null && !isInit) {

			isInit = true;

			mApplicationContext = context.getApplicationContext();
			canShowAD = SharedPreferenceUtil.getBoolean(mApplicationContext,"fyzb_user_data","user_data_sad", true);
			canShowScoreWall = SharedPreferenceUtil.getBoolean(mApplicationContext,"fyzb_user_data","user_data_ssw", false);

			final String pkgName = mApplicationContext.getPackageName();

			try {
				// On failure curVersion keeps "0" and versionCode keeps 0.
				PackageInfo info = mApplicationContext.getPackageManager().getPackageInfo(pkgName, 0);
				curVersion = info.versionName;
				versionCode = info.versionCode;
			} catch (Exception e) {
			}

			try {
				TelephonyManager tm = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);
				phoneNumber = tm.getLine1Number();
				imei = tm.getDeviceId();
			} catch (Exception e) {

			}

			try {
				WifiManager wifi = (WifiManager) mApplicationContext.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				macAddress = info.getMacAddress();
			} catch (Exception e) {
			}

			// A stored ID always wins, so the device UUID stays the same across launches once it
			// has been saved.
			try {
				String id = SharedPreferenceUtil.getString(context, "ui_parameter", "device_id", null);
				if (id != null) {
					this.deviceID = UUID.fromString(id);
				} else {
					// A present IMEI that is not the all-zero string gives a name-based UUID from
					// IMEI plus MAC; string concatenation turns a null MAC into the text "null".
					if (imei != null && !StringUtils.isEquals("000000000000000", imei)) {
						deviceID = UUID.nameUUIDFromBytes((imei + macAddress).getBytes("utf8"));
						// known shared IDs produced by bogus device data are replaced by random ones
						if (StringUtils.isEquals(deviceID.toString(), "4ba36d23-a78c-3393-b490-0ef38019d8ff")) {
							deviceID = UUID.randomUUID();
							FyzbStatProxy.instance().onEvent(getApplicationContext(), StatEnum.STRANGE, "imei=" + imei);
						}else if(StringUtils.isEquals(deviceID.toString(), "a739e25e-1b02-3ac2-89d8-f5d10fbc8856")){
							deviceID = UUID.randomUUID();
							FyzbStatProxy.instance().onEvent(getApplicationContext(), StatEnum.STRANGE, "imei=" + imei);
						}
					} else {
						// Without a usable IMEI the Android ID plus MAC is used instead, and the
						// single fixed Android ID value tested here gets a random UUID.
						String androidID = Settings.Secure.getString(context.getContentResolver(), "android_id");
						try {
							if ("9774d56d682e549c".equals(androidID)) {
								deviceID = UUID.randomUUID();
							} else {
								deviceID = UUID.nameUUIDFromBytes((androidID + macAddress).getBytes("utf8"));
							}
						} catch (Exception ex) {
						}
					}
				}
				// One more fixed UUID value is swapped for a random one before saving; an
				// exception anywhere above skips the save entirely.
				if (deviceID.toString().equals("d41d8cd9-8f00-3204-a980-0998ecf8427e")) {
					deviceID = UUID.randomUUID();
				}
				SharedPreferenceUtil.saveString(context, "ui_parameter", "device_id", deviceID.toString());
			} catch (Exception e) {
			}

			// Second step in building privateKey, after the constructor's "prvt".
			privateKey += "Fy";
			try {
				// A random UUID string is generated only when none is stored, then saved so later
				// launches reuse it.
				fyId = SharedPreferenceUtil.getString(context, "ui_parameter", "fy_id", null);
				if (fyId == null) {
					fyId = UUID.randomUUID().toString();
				}
				SharedPreferenceUtil.saveString(context, "ui_parameter", "fy_id", fyId);

			} catch (Exception e) {
			}

			// Screen metrics are captured once here; getScreenSize and the screen getters return
			// them unchanged afterwards.
			initScreenParam(context.getResources().getDisplayMetrics());

			mCookie.init(mApplicationContext);

			// Same channel and platform lookup as getChannelName, done eagerly here so channelName
			// is already set after init.
			try {
				ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				if (appInfo != null && appInfo.metaData != null && appInfo.metaData.containsKey("BaiduMobAd_CHANNEL")) {
					channelName = String.valueOf(appInfo.metaData.get("BaiduMobAd_CHANNEL"));
					String[] limitQD = this.mApplicationContext.getResources().getStringArray(R.array.qd_config);
					if (limitQD != null) {
						for (String qd : limitQD) {
							if (qd.equals(channelName)) {
								platform = "mobileios";
								break;
							}
						}
					}
				}
			} catch (Exception e) {
			}

			String device = getDeviceID();
			String buildDevice = "";
			if (device == null || !device.equals("000000000000000")) {
				buildDevice = Build.DEVICE;
			}

			// Fixed browser-style prefix with the version name appended, so curVersion "5.1.6"
			// makes the string end in "/5.1.6)".
			userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/43.0.2357.130 Safari/" + curVersion + ")";

			// Mobile, Wi-Fi and Ethernet map directly, and any other connection type is recorded
			// as WIFI and logged. With no active network the field keeps its previous value until
			// setActiveNetworkType changes it.
			ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

			if (connectivity != null) {
				NetworkInfo info = connectivity.getActiveNetworkInfo();
				if (info != null) {
					switch (info.getType()) {
					case ConnectivityManager.TYPE_MOBILE:
						network = NetworkTypeEnum.MOBILE;
						break;
					case ConnectivityManager.TYPE_WIFI:
						network = NetworkTypeEnum.WIFI;
						break;
					case ConnectivityManager.TYPE_ETHERNET:
						network = NetworkTypeEnum.ETHERNET;
						break;
					default:
						network = NetworkTypeEnum.WIFI;
						LogOut.trace("不忍直视  " + info.getType());
						break;
					}
				}

			}
		}

		// saveLog turns on only when the stored debug value equals exactly "open save log"; any
		// other value, including the empty default, turns it off.
		getSigNature();
		if (StringUtils.isEquals(SharedPreferenceUtil.getString(context, "fyzb_save_log", "save_log_debug", ""), "open save log")) {
			saveLog = true;
		} else {
			saveLog = false;
		}
	}
	
    public void setWebCode(String code) {
        webCode = code;
    }

    public String getWebCode() {
        return webCode;
    }

	public String lastShowMarketVersion = "5.1.6";
	
	public String jokeURL = "";

	/**
	 * The live location takes priority; otherwise the persisted address is returned, or "unknow"
	 * when none was saved.
	 */
	public String getAddr() {
		if (location != null) {
			return location.getAddr();
		} else {
			return SharedPreferenceUtil.getString(getApplicationContext(),"fyzb_user_data","user_data_addr", "unknow");
		}
	}

	public void setAddr(String addr) {
		SharedPreferenceUtil.saveString(getApplicationContext(),"fyzb_user_data","user_data_addr", addr);
	}

	public FyzbLocation getLocation() {
		return location;
	}

    public Context getApplicationContext() {
        return mApplicationContext;
    }

    /**
     * Throws IllegalStateException until init has run with a non-null context.
     */
    public Resources getResources() throws IllegalStateException {
        if (!isInit)
            throw new IllegalStateException();

        return mApplicationContext.getResources();
    }

    private FyzbCookie mCookie;

    private boolean canShowAD = true;

	public double ourAdRatio = 0.05;

	private boolean canShowScoreWall = false;

	public Boolean cpXZUseVideoPause = true;

	private Boolean cpUseBaiduNativeInited = false;
	private Boolean cpUseBaiduNative = true;

	public Boolean getCPUseBaiduNative(){
			return true;
	}

    private Channel currentChannel = null;

    public Channel getCurrentChannel() {
        return currentChannel;
    }

    public void setCurrentChannel(Channel currentChannel) {
        this.currentChannel = currentChannel;
    }

    public String getClientVersion() {
        return curVersion;
    }

    public int getClientVersionCode() {
        return versionCode;
    }

    public FyzbCookie getGlobalCookie() {

        return mCookie;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setActiveNetworkType(NetworkTypeEnum type) {
        this.network = type;
    }

    public NetworkTypeEnum getActiveNetworkType() {

        return network;
    }

    /**
     * Returns the UUID string that init derived, so it relies on init having run.
     */
    public String getDeviceID() {
        return deviceID.toString();
    }

    public String getImei() {
        if (imei == null) {
            return "";
        }
        return imei;
    }

    /**
     * Colons are stripped, so "01:23:45:67:89:ab" becomes "0123456789ab"; an unknown MAC gives "".
     */
    public String getMacAddress() {
        if (macAddress == null) {
            return "";
        }

        return macAddress.replaceAll(":", "");
    }

    /**
     * Returns "" before init or when the line number could not be read.
     */
    public String getContactNum() {
        if (!isInit) {
            return "";
        }

        if (phoneNumber == null) {
            return "";
        }

        return phoneNumber;
    }

    private String signature = null;

    /**
     * Computed once: MD5 of the device UUID string plus privateKey, after appending "zb". Later
     * changes to privateKey do not alter the cached value, and the "zb" append happens only on
     * that first computation.
     */
    public String getSigNature() {
        if (signature == null) {
            privateKey += "zb";
            signature = stringToMD5(deviceID.toString() + privateKey);
        }
        return signature;
    }

    public String getFYID() {
        return fyId;
    }

	public int adsShowTime_video = 6000;

	public Boolean useCombinedApp = false;
	public Boolean adviewOpt = true;// adview

	public int appTipsInterval = 10;// 广告试探时间间隔
	public int appTipsCount = 3;// 广告试探次数
	public String appTipsContent = "主人，您已经下载好的APPNAME还没有安装呢，现在安装吗？";

	/**
	 * Maps the radio type to a short name, with HSDPA and HSUPA both reported as "HSUPA". Unlisted
	 * types defer to BasicToolUtil, and "UNKNOWN" is returned before init.
	 */
	public String getNetworkType() {
		String networkType;
		if (isInit) {
			TelephonyManager tm = (TelephonyManager) mApplicationContext.getSystemService(Context.TELEPHONY_SERVICE);

			switch (tm.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_CDMA:
				networkType = "CDMA";
				break;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				networkType = "EDGE";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				networkType = "EVDO_0";
				break;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				networkType = "EVDO_A";
				break;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				networkType = "GPRS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				networkType = "HSUPA";
				break;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				networkType = "UMTS";
				break;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				networkType = "HSPA";
				break;
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				networkType = "1xRTT";
				break;
			default:
				networkType = BasicToolUtil.getNetworkTypeName(mApplicationContext);
				break;
			}

		} else {
			networkType = "UNKNOWN";
		}

		return networkType;
	}

	public int adView_weight = 3000;
	public int xiaozi_weight = 3000;
	public int xunfei_weight = 1000;

	public int xz_tp_ratio = 0; // 发起次拍的概率
	public int tp_ratio = 0; // 显示次拍的概率
	public String tpCTypes = "";
	public int default_tp_type = 1;
	public boolean saveLog = false;
	/**
	 * Maps a channel type to a type value; getTpType accepts only 0, 1 or 2 from here.
	 */
	public HashMap<Integer, Integer> tpTypeMap = new HashMap<Integer, Integer>();

	public int shouldInstallYoumiTpAppNum = 0;

	private Boolean isChinese = null;

	private int screenSize = 0;
	/**
	 * Sign-based override read by shwoCoolApp: positive forces showing, negative forces hiding,
	 * zero keeps the channel default.
	 */
	public int showCoolAppConfig = 0;
	public int defaultForbidType = 0;
	public int defaultNoForbidType = 541;
	public HashMap<String, Integer> cidTypes = new HashMap<String, Integer>();
	public int[] idNumber = new int[4];

	/**
	 * Example: an entry of 5 mapped to 7 fails the 0/1/2 check and yields default_tp_type, which
	 * itself is returned without that check.
	 */
	public int getTpType(int channeltype) {
		int tpType = default_tp_type;
		if (tpTypeMap.containsKey(channeltype)) {
			tpType = tpTypeMap.get(channeltype);
		}
		if (tpType != 0 && tpType != 1 && tpType != 2) {
			tpType = default_tp_type;
		}
		return tpType;
	}

	/**
	 * A per-cid entry wins; otherwise isForbid chooses between the two defaults. If anything
	 * throws, such as unboxing a null isForbid, the catch returns defaultNoForbidType (541 unless
	 * changed).
	 */
	public int getTypeByCid(String cid, Boolean isForbid) {
		int defaultType = defaultNoForbidType;

		try {
			if (cidTypes.containsKey(cid)) {
				defaultType = cidTypes.get(cid);
			} else {
				if (isForbid) {
					defaultType = defaultForbidType;
				} else {
					defaultType = defaultNoForbidType;
				}

			}
		} catch (Exception ex) {
		}
		return defaultType;
	}

	/**
	 * Computed once from the default locale's language code, so later locale changes in the same
	 * process are not seen.
	 */
	public boolean isChinese() {
		if (isChinese == null) {
			Locale locale = Locale.getDefault();
			isChinese = locale.getLanguage().equals("zh");
		}
		return isChinese;
	}

	/**
	 * Buckets users by the first hex character of the UUID string: "0" gives USER0, "1" USER1,
	 * "2"-"3" USER2, "4"-"5" USER3, "6"-"9" USER4, "a"-"d" USER5, and "e"-"f" USERREST. For
	 * example, a UUID starting with "7" gives USER4.
	 */
	public StatEnum userTab() {
		StatEnum se;
		if (deviceID != null && deviceID.toString().length() >= 2) {
			String tab = deviceID.toString().substring(0, 1).toLowerCase();

			if (tab.compareTo("0") <= 0) {
				se = StatEnum.USER0;
			} else if (tab.compareTo("1") <= 0) {
				se = StatEnum.USER1;
			} else if (tab.compareTo("3") <= 0) {
				se = StatEnum.USER2;
			} else if (tab.compareTo("5") <= 0) {
				se = StatEnum.USER3;
			} else if (tab.compareTo("9") <= 0) {
				se = StatEnum.USER4;
			} else if (tab.compareTo("d") <= 0) {
				se = StatEnum.USER5;
			} else {
				se = StatEnum.USERREST;
			}
		} else {
			se = StatEnum.USERUNKNOW;
		}
		return se;
	}

	/**
	 * Diagonal in pixels divided by dpi, rounded. Example: 1080x1920 at 480 dpi gives
	 * sqrt(4,852,800) ≈ 2202.9, then 2202.9 / 480 ≈ 4.59, which rounds to 5. Before init all
	 * values are zero, 0.0/0 is NaN, Math.round gives 0, and nothing is cached.
	 */
	public int getScreenSize() {
		if (screenSize == 0) {
			int dpi = getScreenDensityDpi();
			int width = getScreenWidth();
			int height = getScreenHeight();
			screenSize = (int) Math.round(Math.sqrt(Math.pow(width, 2) + Math.pow(height, 2)) / dpi);
		}
		return screenSize;
	}

	/**
	 * Prefers mounted external storage with more than 40 MiB free, with block size times free
	 * blocks computed in long so the product cannot overflow an int; otherwise the app's internal
	 * files directory is used. Returns "" before init.
	 */
	public String getUpdateClientFile() {
		if (!isInit) {
			return "";
		}

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
			if (((long) stat.getBlockSize() * (long) stat.getAvailableBlocks()) > (40 * 1024 * 1024)) {
				return Environment.getExternalStorageDirectory() + File.separator + "fengyunzhibo." + "apk";
			}
		}

		return mApplicationContext.getFilesDir().getAbsolutePath() + "/" + "fengyunzhibo." + "apk";
	}

	private Updater updater = null;

	public Updater getUpdater() {
		return updater;
	}

	public void setUpdater(Updater updater) {
		this.updater = updater;
	}

	/**
	 * Called only from init; before that all four metrics stay zero.
	 */
	private void initScreenParam(DisplayMetrics metric) {
		screenWidth = metric.widthPixels;
		screenHeight = metric.heightPixels;
		screenDensity = metric.density;
		screenDensityDpi = metric.densityDpi;
	}

	private int screenWidth;

	private int screenHeight;

	private float screenDensity;

	private int screenDensityDpi;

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

	public FyzbSettings getFyzbSettings() {
		return FyzbSettings.instance();
	}
	
	public void setBucketId(String bucketId){
		debugBucketId=bucketId;
	}
	public String getBucketId(){
		return debugBucketId;
	}

	public boolean isCanShowScoreWall() {
		return canShowScoreWall;
	}

	/**
	 * Updates the in-memory flag and persists it under the same key the constructor and init read
	 * back.
	 */
	public void setCanShowScoreWall(boolean scoreWall) {
		this.canShowScoreWall = scoreWall;
		SharedPreferenceUtil.saveBoolean(getApplicationContext(),"fyzb_user_data", "user_data_ssw", scoreWall);
	}

	public boolean isCanShowAD() {
		return this.canShowAD;
	}

	/**
	 * Same pattern as setCanShowScoreWall, so the ad flag survives a restart.
	 */
	public void setCanShowAD(boolean canShowAD) {
		this.canShowAD = canShowAD;
		SharedPreferenceUtil.saveBoolean(getApplicationContext(),"fyzb_user_data", "user_data_sad", canShowAD);
	}
}
