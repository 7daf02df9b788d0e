/* Stand-in for the Baidu navigation SDK's com.baidu.navisdk.util.common.StringUtils (not served): the one member the app calls. */
package com.baidu.navisdk.util.common;

public final class StringUtils {
    private StringUtils() {
    }

    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }
}
