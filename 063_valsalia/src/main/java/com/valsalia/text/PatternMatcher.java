package com.valsalia.text;

/**
 * SQL LIKE matching as DatabaseMetaData patterns use it: % any run of characters, _ one
 * character, a backslash makes the next one literal.
 */
public final class PatternMatcher {
    private PatternMatcher() {
    }

    public static boolean matches(String value, String pattern) {
        return match(value, 0, pattern, 0);
    }

    private static boolean match(String v, int vi, String p, int pi) {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            if (c == '%') {
                while (pi < p.length() && p.charAt(pi) == '%')
                    pi++;
                if (pi == p.length())
                    return true;
                for (int k = vi; k <= v.length(); k++)
                    if (match(v, k, p, pi))
                        return true;
                return false;
            }
            if (vi >= v.length())
                return false;
            if (c == '\\' && pi + 1 < p.length()) {
                pi++;
                if (v.charAt(vi) != p.charAt(pi))
                    return false;
            } else if (c != '_' && c != v.charAt(vi)) {
                return false;
            }
            vi++;
            pi++;
        }
        return vi == v.length();
    }
}
