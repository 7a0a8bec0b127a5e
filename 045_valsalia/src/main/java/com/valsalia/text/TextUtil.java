package com.valsalia.text;

/**
 * Text helpers of the value reads.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** text without the pad characters at its end. */
    public static String trimTrailing(String text, char pad) {
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == pad) {
            end--;
        }
        return text.substring(0, end);
    }
}
