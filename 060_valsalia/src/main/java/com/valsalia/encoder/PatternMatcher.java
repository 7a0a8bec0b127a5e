package com.valsalia.encoder;

/**
 * SQL LIKE patterns: '%' stands for any run of characters, '_' for any one character, every
 * other character for itself.
 */
public class PatternMatcher {
    public static boolean matches(String value, String pattern) {
        return matches(value, 0, pattern, 0);
    }

    private static boolean matches(String value, int v, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '%') {
                while (p < pattern.length() && pattern.charAt(p) == '%') {
                    p++;
                }
                if (p == pattern.length()) {
                    return true;
                }
                for (int i = v; i < value.length(); i++) {
                    if (matches(value, i, pattern, p)) {
                        return true;
                    }
                }
                return false;
            }
            if (v >= value.length() || (c != '_' && c != value.charAt(v))) {
                return false;
            }
            v++;
            p++;
        }
        return v == value.length();
    }
}
