package com.valsalia.text;

import java.util.ArrayList;

/**
 * Splitting of the lines of text layouts.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /** The pieces of s between the separators, empty ones included. */
    public static String[] split(String s, char separator) {
        ArrayList<String> parts = new ArrayList<String>();
        int start = 0;
        for (int i; (i = s.indexOf(separator, start)) >= 0; start = i + 1)
            parts.add(s.substring(start, i));
        parts.add(s.substring(start));
        return parts.toArray(new String[parts.size()]);
    }
}
