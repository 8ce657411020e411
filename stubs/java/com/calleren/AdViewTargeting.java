/*
 * Stand-in for the AdView mediation SDK's targeting settings (ad services are not rebuilt): a
 * normal run that updates its config by the default schedule.
 */
package com.calleren;

public class AdViewTargeting {
	public enum RunMode {
		NORMAL, TEST
	}

	public enum UpdateMode {
		DEFAULT, EVERYTIME
	}

	public static RunMode getRunMode() {
		return RunMode.NORMAL;
	}

	public static UpdateMode getUpdateMode() {
		return UpdateMode.DEFAULT;
	}
}
