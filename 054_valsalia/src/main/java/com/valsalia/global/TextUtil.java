package com.valsalia.global;

/**
 * Text helpers for strings read from file data.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /** Cuts the text at its first NUL character, where the stored string ends. */
    public static String normalize(String text) {
        int end = text.indexOf('\0');
        return end >= 0 ? text.substring(0, end) : text;
    }
}
