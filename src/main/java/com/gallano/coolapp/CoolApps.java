/*
 * Holds an app wall's type together with its banner list and main app list. Each setter ignores
 * null, so a null argument keeps the earlier value. The lists stay null until they are first set.
 */
package com.gallano.coolapp;

import java.util.ArrayList;

public class CoolApps {
	protected String wallType = "";
	protected ArrayList<CoolApp> appBannerList;
	protected ArrayList<CoolApp> appList;

	public String getWallType() {
		return wallType;
	}

	public void setWallType(String type) {
		if (type != null) {
			wallType = type;
		}
	}

	public void setBannerApps(ArrayList<CoolApp> bannerList) {
		if (bannerList != null) {
			appBannerList = bannerList;
		}
	}

	public ArrayList<CoolApp> getBannerApps() {
		return appBannerList;
	}

	public ArrayList<CoolApp> getCoolApps() {
		return appList;
	}

	public void setCoolApps(ArrayList<CoolApp> wallList) {
		if (wallList != null) {
			appList = wallList;
		}
	}
}
