package com.gallano.util;

/**
 * String checks used all over the app; all of them accept null. isEmpty comes from
 * com.base.StringUtils (blank counts as empty).
 */
public class StringUtils extends com.base.StringUtils {

	public static boolean isNotEmpty(String source) {
		return !isEmpty(source);
	}

	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean notEquals(String a, String b) {
		return !isEquals(a, b);
	}

	/** null becomes "", for JSON and form values. */
	public static String ensureNoNull(String source) {
		return source == null ? "" : source;
	}
}
