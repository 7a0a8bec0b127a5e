/*
 * Holds an entry list and an object cache for subclasses, plus static helpers that compare and
 * list '/'-separated names without regard to case.
 */
package com.valsalia.storage;

class PathHelper {
    protected com.valsalia.global.ObjectList entries;
    protected com.valsalia.global.ObjectCache cache = new com.valsalia.global.ObjectCache(100, true);

    protected PathHelper() {
        entries = new com.valsalia.global.ObjectList(100);
    }

    /**
     * Returns the direct children of rPath among all, the names without '/' when rPath is null, or
     * null when none match. With d/x and d/y/z under rPath D, only x is returned.
     */
    protected static String[] listChildren(com.valsalia.global.ObjectList all, String rPath) {
        String[] table = null;
        if (all.size() > 0) {
            String pattern = (rPath != null) ? (rPath + '/') : null;
            com.valsalia.global.ObjectList list = new com.valsalia.global.ObjectList(all.size());
            for (int i = 0; i < all.size(); i++) {
                String name = (String) all.get(i);
                if (pattern == null) {
                    if (name.indexOf('/') < 0) {
                        list.add(name);
                    }
                } else if (name.toUpperCase().startsWith(pattern.toUpperCase())) {
                    String remain = name.substring(pattern.length());
                    if (remain.length() > 0 && remain.indexOf('/') < 0) {
                        list.add(remain);
                    }
                }
            }
            if (list.size() > 0) {
                table = new String[list.size()];
                list.toArray(table);
            }
        }
        return table;
    }

    /**
     * Removes at most one trailing '/'; path must be non-empty, since charAt(-1) throws for an
     * empty string.
     */
    protected static String stripTrailingSlash(String path) {
        String ret = path;
        if (ret.charAt(ret.length() - 1) == '/') {
            ret = ret.substring(0, ret.length() - 1);
        }
        return ret;
    }

    /**
     * Null equals only null; other pairs are compared after upper-casing both.
     */
    protected static boolean equalsIgnoreCase(String a, String b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.toUpperCase().equals(b.toUpperCase());
    }

    protected static boolean startsWithIgnoreCase(String a, String b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        // A shorter a can never start with b, so it is rejected before upper-casing.
        if (a.length() < b.length()) {
            return false;
        }
        return a.toUpperCase().startsWith(b.toUpperCase());
    }
}
