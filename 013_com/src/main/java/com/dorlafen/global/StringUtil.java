package com.dorlafen.global;

/**
 * Operations on strings.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** The text with every occurrence of target replaced. */
    public static String replace(String text, String target, String replacement) {
        return text.replace(target, replacement);
    }
}
