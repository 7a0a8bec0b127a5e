package com.valsalia.util;

/**
 * String helpers of the LIKE comparison, written from their callers: replace swaps every
 * occurrence of a literal, matches tests a text against a LIKE pattern ('%' any run of
 * characters, '_' one character, the escape character making the next one literal).
 */
public final class LikeMatcher {

    private LikeMatcher() {
    }

    public static String replace(String s, String from, String to) {
        return s.replace(from, to);
    }

    public static boolean matches(String text, String pattern, Character escape) {
        return matches(text, 0, pattern, 0, escape == null ? -1 : escape.charValue());
    }

    private static boolean matches(String text, int t, String pattern, int p, int escape) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == escape && p + 1 < pattern.length()) {
                if (t >= text.length() || text.charAt(t) != pattern.charAt(p + 1)) {
                    return false;
                }
                t++;
                p += 2;
            } else if (c == '%') {
                for (int k = t; k <= text.length(); k++) {
                    if (matches(text, k, pattern, p + 1, escape)) {
                        return true;
                    }
                }
                return false;
            } else {
                if (t >= text.length() || (c != '_' && text.charAt(t) != c)) {
                    return false;
                }
                t++;
                p++;
            }
        }
        return t == text.length();
    }
}
