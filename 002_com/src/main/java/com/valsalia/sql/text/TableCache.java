package com.valsalia.sql.text;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The layouts of a connection's text tables by cache key (file name and open mode), and the views
 * a wildcard name defines over several files, by their path.
 */
class TableCache {
    private final Map<String, Object> entries = new HashMap<>();

    /** A name with '*' or '?' names several files. */
    static boolean hasWildcard(String name) {
        return name != null && (name.indexOf('*') >= 0 || name.indexOf('?') >= 0);
    }

    /** Matches a file name against a wildcard pattern ('*' any run, '?' one character), ignoring case. */
    static boolean matches(String name, String pattern) {
        return matchAt(name.toLowerCase(), 0, pattern.toLowerCase(), 0);
    }

    private static boolean matchAt(String name, int n, String pattern, int p) {
        for (; p < pattern.length(); p++, n++) {
            char c = pattern.charAt(p);
            if (c == '*') {
                for (int k = n; k <= name.length(); k++)
                    if (matchAt(name, k, pattern, p + 1))
                        return true;
                return false;
            }
            if (n >= name.length() || c != '?' && c != name.charAt(n))
                return false;
        }
        return n == name.length();
    }

    synchronized Object get(String key) {
        return entries.get(key);
    }

    /** A union keeps a layout already cached under the key. */
    synchronized void put(boolean union, String key, Object layout) {
        if (!union || !entries.containsKey(key))
            entries.put(key, layout);
    }

    /** A view is only a layout in the cache; no file is created. */
    synchronized int defineView(boolean union, String path, Object layout) {
        put(union, path, layout);
        return 0;
    }

    /** The paths of the views defined so far: the cached keys with a wildcard name. */
    synchronized String[] viewPaths() {
        return entries.keySet().stream().filter(TableCache::hasWildcard).toArray(String[]::new);
    }

    /** The count of cached entries whose file name matches the pattern, dropped when execute. */
    synchronized int drop(boolean execute, String pattern) {
        int count = 0;
        for (Iterator<String> i = entries.keySet().iterator(); i.hasNext();) {
            String key = i.next();
            String name = key.substring(Math.max(key.lastIndexOf('/'), key.lastIndexOf('\\')) + 1);
            if (name.equalsIgnoreCase(pattern) || matches(name, pattern)) {
                count++;
                if (execute)
                    i.remove();
            }
        }
        return count;
    }
}
