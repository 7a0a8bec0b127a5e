/*
 * Supplies static case-insensitive helpers for slash-separated relative paths: listing the direct
 * children of a prefix, stripping one trailing slash, and comparing or prefix-testing two paths.
 * Each instance also carries a names list and a BucketTable, both with capacity 100.
 */
package com.valsalia.concurrent;

/**
 * Some core methods for operating on path
 */
class PathUtil {

    protected com.valsalia.global.ObjectArrayList names;

    protected com.valsalia.global.BucketTable cache = new com.valsalia.global.BucketTable(100, true);

    protected PathUtil() {
        names = new com.valsalia.global.ObjectArrayList(100);
    }

    /**
     * Lists the names directly under prefix (case-insensitive), or the top-level
     * names if prefix is null; null if there are none.
     */
    protected static String[] listChildren(com.valsalia.global.ObjectArrayList names, String prefix) {
        String[] ll = null;
        if (names.size() > 0) {
            // "dir" becomes "dir/", so only names inside that directory match and "dir2/x" does
            // not.
            if (prefix != null) prefix = new StringBuffer().append(prefix).append('/').toString();
            com.valsalia.global.ObjectArrayList files = new com.valsalia.global.ObjectArrayList(names.size());

            for (int i = 0; i < names.size(); i++) {
                String n = (String) names.get(i);
                if (prefix == null) {
                    int idx = n.indexOf('/');
                    // At top level, any name containing '/' is skipped.
                    if (idx >= 0) continue;
                    if (files.indexOf(n) < 0) files.add(n);
                } else {
                    if (n.toUpperCase().startsWith(prefix.toUpperCase())) {
                        // With prefix "a", names "a/x", "A/y/z" and "a/" give "x"; "y/z" is
                        // skipped as deeper, and "a/" leaves an empty name that is skipped.
                        // Duplicates are removed with indexOf, which is case-sensitive.
                        String n2 = n.substring(prefix.length());
                        if (n2.length() > 0) {
                            int idx = n2.indexOf('/');
                            if (idx >= 0) continue;
                            if (files.indexOf(n2) < 0) files.add(n2);
                        }
                    }
                }
            }

            if (files.size() > 0) {
                ll = new String[files.size()];
                files.copyInto(ll);
            }
        }
        return ll;
    }

    /** @return without '/' at the end of path
     */
    protected static String stripTrailingSlash(String s) {
        String t = s;
        // s must be non-empty, since charAt(-1) throws on an empty string. Only one slash is
        // removed, so "a//" gives "a/".
        if (t.charAt(t.length() - 1) == '/') {
            t = t.substring(0, t.length() - 1);
        }
        return t;
    }

    protected static boolean equalsIgnoreCase(String a, String b) {
        // Two nulls are equal; a single null never matches.
        if (a == b) return true;
        if (a != null && b != null) return a.toUpperCase().equals(b.toUpperCase());
        return false;
    }

    protected static boolean startsWithIgnoreCase(String a, String b) {
        if (a == b) return true;
        if (a != null && b != null) {
            // A shorter a cannot start with b, so the uppercase copies are skipped.
            if (a.length() < b.length()) return false;
            return a.toUpperCase().startsWith(b.toUpperCase());
        }
        return false;
    }
}
