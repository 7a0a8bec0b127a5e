package com.valsalia.util;

/**
 * SQL LIKE patterns as the metadata calls take them: '%' any text, '_' one character, and '\' (the
 * driver's search string escape) before a character that is then matched as itself.
 */
public final class Wildcard {
    private Wildcard() {
    }

    public static boolean matches(String text, String pattern) {
        return matches(text, 0, pattern, 0);
    }

    private static boolean matches(String text, int t, String pattern, int p) {
        while (p < pattern.length()) {
            char c = pattern.charAt(p);
            if (c == '%') {
                for (int k = t; k <= text.length(); k++) {
                    if (matches(text, k, pattern, p + 1)) {
                        return true;
                    }
                }
                return false;
            }
            boolean any = c == '_';
            if (c == '\\' && p + 1 < pattern.length()) {
                c = pattern.charAt(++p);
                any = false;
            }
            if (t >= text.length() || (!any && c != text.charAt(t))) {
                return false;
            }
            t++;
            p++;
        }
        return t == text.length();
    }
}
