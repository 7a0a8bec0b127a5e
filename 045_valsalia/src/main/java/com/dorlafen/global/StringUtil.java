package com.dorlafen.global;

/**
 * Text helpers of the connections' settings.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** The parts of text between separators, in order ("a,,b" gives a, "", b). */
    public static ObjectList split(String text, char separator) {
        ObjectList parts = new ObjectList();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, end));
            start = end + 1;
        }
        parts.add(text.substring(start));
        return parts;
    }
}
