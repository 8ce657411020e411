/*
 * Stand-in for the AdView mediation SDK's "ration" (one ad network entry of the config), as
 * AdInstlConfigManager fills it. Rations sort by priority. The SDK's fragments import it from
 * three packages; this one is the one they all use here.
 */
package com.calleren.util.model;

public class AdRation implements Comparable<AdRation> {
	public String nid;
	public int type;
	public String name;
	public int weight;
	public int priority;
	public String key;
	public String key2;
	public String key3;
	public String logo;
	/** 0 interstitial, 1 splash. */
	public int adType;
	/** The shown ad's id in the reports. */
	public String av;

	@Override
	public int compareTo(AdRation other) {
		return priority - other.priority;
	}
}
