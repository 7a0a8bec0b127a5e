package com.valsalia.util;

/**
 * A metadata name pattern as DatabaseMetaData takes it: % stands for any run of characters, _ for
 * one character, and the other characters stand for themselves. Written from
 * BaseConnection.matchesPattern, which upper-cases both sides first.
 */
public final class PatternMatcher {
    private PatternMatcher() {
    }

    public static boolean matches(String s, String pattern) {
        return matches(s, 0, pattern, 0);
    }

    private static boolean matches(String s, int i, String p, int j) {
        for (; j < p.length(); j++) {
            char c = p.charAt(j);
            if (c == '%') {
                for (int k = i; k <= s.length(); k++)
                    if (matches(s, k, p, j + 1))
                        return true;
                return false;
            }
            if (i >= s.length() || (c != '_' && c != s.charAt(i)))
                return false;
            i++;
        }
        return i == s.length();
    }
}
