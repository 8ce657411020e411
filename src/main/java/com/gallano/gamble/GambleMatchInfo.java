package com.gallano.gamble;

import org.json.JSONObject;

/**
 * The match a gamble is on: the two teams, the league and the time betting stops (epoch ms).
 */
public class GambleMatchInfo {

	private String hostTeam;
	private String guestTeam;
	private String league;
	private long stopTime;

	/** Never returns null; missing keys keep their defaults. */
	public static GambleMatchInfo parseJson(JSONObject json) {
		GambleMatchInfo info = new GambleMatchInfo();
		info.updateJson(json);
		return info;
	}

	/** Overwrites only the fields whose keys are present. */
	public void updateJson(JSONObject json) {
		try {
			hostTeam = json.getString("hostTeam");
		} catch (Exception e) {
		}
		try {
			guestTeam = json.getString("guestTeam");
		} catch (Exception e) {
		}
		try {
			league = json.getString("league");
		} catch (Exception e) {
		}
		try {
			stopTime = json.getLong("stopTime");
		} catch (Exception e) {
		}
	}

	public String getHostTeam() {
		return hostTeam;
	}

	public String getGuestTeam() {
		return guestTeam;
	}

	public String getLeague() {
		return league;
	}

	public long getStopTime() {
		return stopTime;
	}

	@Override
	public String toString() {
		return hostTeam + ":" + guestTeam + "," + league + ",stopTime=" + stopTime;
	}
}
