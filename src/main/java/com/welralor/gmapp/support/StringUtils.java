package com.welralor.gmapp.support;

public class StringUtils {

    /**
     * True for null or "". Spaces count as text, so callers trim first.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
