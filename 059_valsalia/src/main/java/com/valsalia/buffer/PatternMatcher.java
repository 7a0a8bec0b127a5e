package com.valsalia.buffer;

/**
 * SQL LIKE patterns as the metadata calls take them: '%' matches any run of characters, '_' any
 * one character, and '\' makes the next character literal.
 */
public final class PatternMatcher {

    private PatternMatcher() {
    }

    public static boolean matches(String text, String pattern) {
        return matches(text, 0, pattern, 0);
    }

    private static boolean matches(String text, int t, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '%') {
                for (int i = t; i <= text.length(); i++) {
                    if (matches(text, i, pattern, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (c == '\\' && p + 1 < pattern.length()) {
                c = pattern.charAt(++p);
            } else if (c == '_') {
                if (t >= text.length()) {
                    return false;
                }
                t++;
                p++;
                continue;
            }
            if (t >= text.length() || text.charAt(t) != c) {
                return false;
            }
            t++;
            p++;
        }
        return t == text.length();
    }
}
