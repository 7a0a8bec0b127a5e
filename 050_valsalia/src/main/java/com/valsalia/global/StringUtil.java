package com.valsalia.global;

import java.util.ArrayList;

/** Splitting and replacing in strings. */
public final class StringUtil {
    private StringUtil() {
    }

    /** The parts of s between the separators; empty parts are kept. */
    public static String[] split(String s, char separator) {
        ArrayList<String> parts = new ArrayList<>();
        int start = 0;
        for (int i = s.indexOf(separator); i >= 0; i = s.indexOf(separator, start)) {
            parts.add(s.substring(start, i));
            start = i + 1;
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    /** s with every occurrence of target replaced by replacement; null stays null. */
    public static String replace(String s, String target, String replacement) {
        return s == null ? null : s.replace(target, replacement);
    }
}
