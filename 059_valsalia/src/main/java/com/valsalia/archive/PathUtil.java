package com.valsalia.archive;

/**
 * Compares file paths; '\\' and '/' count as the same separator, and a null path equals only null.
 */
final class PathUtil {

    private PathUtil() {
    }

    static boolean equalsPath(String a, String b) {
        return a == null ? b == null : b != null && a.replace('\\', '/').equals(b.replace('\\', '/'));
    }

    static boolean equalsPathIgnoreCase(String a, String b) {
        return a == null ? b == null : b != null && a.replace('\\', '/').equalsIgnoreCase(b.replace('\\', '/'));
    }
}
