package com.valsalia.archive;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeSet;

/**
 * The memory file system: nodes maps each memory file's path to its FileNode, and names holds
 * every registered path (files and directories) for listings.
 */
class FileContext {

    private static final FileContext CONTEXT = new FileContext();

    final Map nodes = Collections.synchronizedMap(new HashMap());

    final Names names = new Names();

    static FileContext forFile(MemoryFile file) {
        return CONTEXT;
    }

    FileNode createNode() {
        return new FileNode();
    }

    /** The names directly under dir (the root when dir is null). */
    static String[] listNames(Names names, String dir) {
        String prefix = dir == null ? "" : dir + "/";
        ArrayList result = new ArrayList();
        synchronized (names) {
            for (Iterator it = names.paths.iterator(); it.hasNext(); ) {
                String path = (String) it.next();
                if (path.length() > prefix.length() && path.startsWith(prefix)) {
                    String child = path.substring(prefix.length());
                    int slash = child.indexOf('/');
                    if (slash >= 0) {
                        child = child.substring(0, slash);
                    }
                    if (!result.contains(child)) {
                        result.add(child);
                    }
                }
            }
        }
        return (String[]) result.toArray(new String[result.size()]);
    }

    static class Names {
        private final TreeSet paths = new TreeSet();

        synchronized void updateName(String path) {
            paths.add(path);
        }

        /** Takes the path out of the listings. */
        synchronized void reserveName(String path) {
            paths.remove(path);
        }

        /** True when the path or anything under it is registered. */
        synchronized boolean hasEntries(String path) {
            String prefix = path + "/";
            for (Iterator it = paths.tailSet(path).iterator(); it.hasNext(); ) {
                String p = (String) it.next();
                if (p.equals(path) || p.startsWith(prefix)) {
                    return true;
                }
                if (!p.startsWith(path)) {
                    return false;
                }
            }
            return false;
        }
    }
}
