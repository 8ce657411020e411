/*
 * Two deprecated checks that call a string valid JSON whenever StringUtils.isEmpty returns false,
 * without ever parsing the text.
 */
package com.gallano.util;

public class JSONUtil {

    public JSONUtil() {}

    @Deprecated
    public static Boolean isValidJSONArray(String jsonStr) {

        if (StringUtils.isEmpty(jsonStr)) {
            return false;
        }
        return true;
    }

    @Deprecated
    public static Boolean isValidJSONObject(String jsonStr) {
        if (StringUtils.isEmpty(jsonStr)) {
            return false;
        }
        return true;
    }

}
