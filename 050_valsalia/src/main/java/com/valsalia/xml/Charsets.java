package com.valsalia.xml;

/**
 * The XML document helpers of the driver: how element and attribute names match.
 */
public final class Charsets {
    private Charsets() {
    }

    /** Whether two names are the same; with ignoreCase, case aside. Null matches only null. */
    public static boolean equalNames(String a, String b, boolean ignoreCase) {
        if (a == null || b == null)
            return a == b;
        return ignoreCase ? a.equalsIgnoreCase(b) : a.equals(b);
    }
}
