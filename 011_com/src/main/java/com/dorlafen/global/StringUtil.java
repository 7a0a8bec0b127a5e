package com.dorlafen.global;

/**
 * Plain text helpers: replacing, splitting and trimming.
 */
public final class StringUtil {
    private StringUtil() {
    }

    /** Every occurrence of from replaced by to; null text stays null. */
    public static String replaceAll(String text, String from, String to) {
        if (text == null || from == null || from.length() == 0) {
            return text;
        }
        return text.replace(from, to);
    }

    public static String removeChar(String text, char c) {
        return text == null ? null : text.replace(String.valueOf(c), "");
    }

    /** Trailing c characters dropped. */
    public static String trimTrailing(String text, char c) {
        int n = text.length();
        while (n > 0 && text.charAt(n - 1) == c) {
            n--;
        }
        return text.substring(0, n);
    }

    /** The parts between separators, empty parts kept: "a,,b" gives a, "", b. */
    public static String[] split(String text, char separator) {
        ObjectArrayList parts = splitList(text, separator);
        String[] r = new String[parts.size()];
        parts.copyInto(r);
        return r;
    }

    public static ObjectArrayList splitList(String text, char separator) {
        ObjectArrayList parts = new ObjectArrayList();
        int start = 0;
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                parts.add(text.substring(start, i));
                start = i + 1;
            }
        }
        return parts;
    }
}
