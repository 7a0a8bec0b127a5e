package com.valsalia.global;

/**
 * Text helpers.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /**
     * The text as a new String (a copy of the given one).
     */
    public static String convert(String s) {
        return s == null ? null : new String(s);
    }
}
