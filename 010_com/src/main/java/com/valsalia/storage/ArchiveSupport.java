package com.valsalia.storage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.dorlafen.global.EncodingMap;

/**
 * The registry of the in-memory file system: the paths that exist, and the entries made for
 * them.
 */
public class ArchiveSupport {
    /** The paths of the files and directories that exist. */
    final Set<String> entries = java.util.Collections.synchronizedSet(new HashSet<String>());
    /** The entries made for paths. */
    final EncodingMap buffer = new EncodingMap(64, false);

    public static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** Whether PATH starts with PREFIX, case ignored. */
    public static boolean startsWithIgnoreCase(String path, String prefix) {
        return path != null && prefix != null && path.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /** The names of the paths of ENTRIES directly below DIR (the root when null). */
    public static String[] listEntries(Set<String> entries, String dir) {
        String prefix = dir == null || dir.length() == 0 ? "" : dir + "/";
        Set<String> names = new java.util.TreeSet<String>();
        synchronized (entries) {
            for (String p : entries) {
                if (p != null && p.length() > prefix.length() && startsWithIgnoreCase(p, prefix)) {
                    String rest = p.substring(prefix.length());
                    int slash = rest.indexOf('/');
                    names.add(slash >= 0 ? rest.substring(0, slash) : rest);
                }
            }
        }
        return new ArrayList<String>(names).toArray(new String[0]);
    }
}
