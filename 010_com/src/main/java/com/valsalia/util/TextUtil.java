package com.valsalia.util;

import java.util.ArrayList;

import com.dorlafen.global.ObjectUtil;

/**
 * Text helpers of the file layer.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** The parts of S between the SEPARATOR chars; an empty part stays. */
    public static String[] split(String s, char separator) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == separator) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    /** S in CHARSET; null gives no bytes. */
    public static byte[] getBytes(String s, String charset) {
        return s == null ? new byte[0] : ObjectUtil.encode(s, charset);
    }

    /** The text of a setting as it is written: its escapes resolved, null as empty. */
    public static String formatString(String s, String charset) {
        return s == null ? "" : ObjectUtil.unescapeString(s, charset);
    }
}
