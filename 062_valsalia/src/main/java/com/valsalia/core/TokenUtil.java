package com.valsalia.core;

/**
 * Text helpers of the driver: splitting a list setting at its separator, and matching a name
 * against an SQL LIKE pattern ('%' any run of characters, '_' one character), as the metadata
 * calls take table and column patterns.
 */
public final class TokenUtil {
    private TokenUtil() {
    }

    /** The pieces between the separators, empty ones included: "csv,txt" gives {"csv", "txt"}. */
    public static String[] split(String s, char separator) {
        java.util.ArrayList<String> parts = new java.util.ArrayList<>();
        int start = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == separator) {
                parts.add(s.substring(start, i));
                start = i + 1;
            }
        }
        parts.add(s.substring(start));
        return parts.toArray(new String[0]);
    }

    /** True when the whole of s matches the pattern; the caller chooses the case. */
    public static boolean matches(String s, String pattern) {
        return matches(s, 0, pattern, 0, -1);
    }

    /**
     * The same with an escape character (null for none): the character after it stands for
     * itself, so "\\%" matches a '%'.
     */
    public static boolean matches(String s, String pattern, Character escape) {
        return matches(s, 0, pattern, 0, escape == null ? -1 : escape.charValue());
    }

    private static boolean matches(String s, int si, String p, int pi, int escape) {
        while (pi < p.length()) {
            char c = p.charAt(pi);
            boolean literal = c == escape && pi + 1 < p.length();
            if (literal)
                c = p.charAt(++pi);
            if (c == '%' && !literal) {
                for (int k = si; k <= s.length(); k++) {
                    if (matches(s, k, p, pi + 1, escape))
                        return true;
                }
                return false;
            }
            if (si >= s.length() || ((c != '_' || literal) && c != s.charAt(si)))
                return false;
            si++;
            pi++;
        }
        return si == s.length();
    }
}
