package com.valsalia.concurrent;

import com.valsalia.global.RecordList;
import com.valsalia.global.TableCache;

/**
 * Where a set of files lives that has no directory of its own on disk (an archive's entries, the
 * memory files): their names in order, and what each name stands for. Paths are '/'-separated and
 * compared without regard to case.
 */
abstract class CacheFactoryBase {
    /** The entry names, in the order they came. */
    protected RecordList names = new RecordList();
    /** Entry name (any case) to its object. */
    protected TableCache table = new TableCache(50, true);

    static boolean pathEquals(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True when child is parent or lies below it; everything lies below the root (null). */
    static boolean isUnderPath(String child, String parent) {
        if (parent == null) {
            return true;
        }
        if (child == null) {
            return false;
        }
        return child.equalsIgnoreCase(parent)
                || (child.length() > parent.length() && child.charAt(parent.length()) == '/'
                        && child.regionMatches(true, 0, parent, 0, parent.length()));
    }

    /** An archive entry's name as a path: '\' as '/', no leading or trailing '/'. */
    static String toEntryPath(String name) {
        name = name.replace('\\', '/');
        while (name.startsWith("/")) {
            name = name.substring(1);
        }
        while (name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    /**
     * The names at the top of the list (without '/'), and only those ending in "." + ext when ext
     * is given.
     */
    static String[] toNameArray(RecordList names, String ext) {
        return listChildren(names, null, ext);
    }

    /** The names directly below parent (null: the top), ending in "." + ext when ext is given. */
    static String[] listChildren(RecordList names, String parent) {
        return listChildren(names, parent, null);
    }

    private static String[] listChildren(RecordList names, String parent, String ext) {
        RecordList found = new RecordList();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            String rest;
            if (parent == null) {
                rest = name;
            } else if (name.length() > parent.length() + 1 && isUnderPath(name, parent)) {
                rest = name.substring(parent.length() + 1);
            } else {
                continue;
            }
            if (rest.indexOf('/') >= 0 || found.contains(rest)) {
                continue;
            }
            if (ext != null && !rest.toUpperCase().endsWith("." + ext.toUpperCase())) {
                continue;
            }
            found.add(rest);
        }
        String[] result = new String[found.size()];
        found.toArray(result);
        return result;
    }
}
