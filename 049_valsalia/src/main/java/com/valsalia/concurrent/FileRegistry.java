package com.valsalia.concurrent;

import com.valsalia.global.ObjectList;

import java.util.Hashtable;

/**
 * Names of files or archive entries, in the order they were added, and the object kept for each
 * name. Paths use '/' and are compared with case ignored.
 */
class FileRegistry {
    protected ObjectList names = new ObjectList();
    protected Hashtable entries = new Hashtable();

    /** The entry name with '/' separators and no trailing '/', as names and entries keep it. */
    protected static String isArchive(String name) {
        name = name.replace('\\', '/');
        while (name.length() > 1 && name.endsWith("/")) {
            name = name.substring(0, name.length() - 1);
        }
        return name;
    }

    static boolean pathEquals(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    /** True where path is parent itself or lies under it. */
    static boolean startsWithPath(String path, String parent) {
        if (path == null || parent == null) {
            return path == parent;
        }
        return pathEquals(path, parent)
            || path.toUpperCase().startsWith(parent.toUpperCase() + '/');
    }

    /** The names directly under parent (all names without a '/' for a null parent), without the parent part. */
    static String[] listChildren(ObjectList paths, String parent) {
        ObjectList result = new ObjectList();
        String prefix = parent == null || parent.length() == 0 ? "" : parent.toUpperCase() + '/';
        for (int i = 0; i < paths.size(); i++) {
            String s = (String) paths.get(i);
            if (s != null && s.length() > prefix.length() && s.toUpperCase().startsWith(prefix)) {
                String child = s.substring(prefix.length());
                if (child.indexOf('/') < 0 && !result.contains(child)) {
                    result.add(child);
                }
            }
        }
        return toStrings(result);
    }

    /** The names ending with "." and ext, case ignored; all names where ext is null or empty. */
    static String[] filterByExtension(ObjectList paths, String ext) {
        ObjectList result = new ObjectList();
        for (int i = 0; paths != null && i < paths.size(); i++) {
            String s = (String) paths.get(i);
            if (ext == null || ext.length() == 0
                || s.toUpperCase().endsWith("." + ext.toUpperCase())) {
                result.add(s);
            }
        }
        return toStrings(result);
    }

    private static String[] toStrings(ObjectList list) {
        String[] result = new String[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (String) list.get(i);
        }
        return result;
    }
}
