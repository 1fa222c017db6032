/*
 * Null-tolerant string checks: null counts as empty and can be swapped for an empty string.
 */
package com.elbevo.cryptowallet.utils;

public class StringUtils {
    public static boolean isEmpty(String str) {
        return null == str || str.isEmpty();
    }

    public static String defaultString(String str) {
        return null == str ? "" : str;
    }
}
