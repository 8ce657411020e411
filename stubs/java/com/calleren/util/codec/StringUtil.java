/* Stand-in for the AdView mediation SDK's string helper. */
package com.calleren.util.codec;

public class StringUtil {
	/** The number in a config value such as " 25% ". */
	public static String normalize(String s) {
		return s == null ? "" : s.replace("%", "").trim();
	}
}
