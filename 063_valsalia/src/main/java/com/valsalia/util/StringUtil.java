package com.valsalia.util;

/**
 * String helpers.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** Replaces every occurrence of from by to. */
    public static String replace(String s, String from, String to) {
        if (s == null || from.length() == 0)
            return s;
        StringBuffer sb = new StringBuffer(s.length());
        int start = 0, i;
        while ((i = s.indexOf(from, start)) >= 0) {
            sb.append(s, start, i).append(to);
            start = i + from.length();
        }
        return sb.append(s.substring(start)).toString();
    }
}
