/*
 * Holds a list of entry paths and a keyed cache for file system classes, together with static
 * helpers for slash-separated paths that compare text ignoring case. listChildren picks the direct
 * children of a folder out of a flat list of full paths. The other helpers strip one trailing
 * slash and test case-insensitive equality or prefix, which CompressedFile uses for its identity
 * checks.
 */
package com.valsalia.storage;

import com.valsalia.global.KeyedCache;
import com.valsalia.global.ObjectArrayList;

/**
 * Contains support methods for file systems.
 */
class FileSystemBase {

    /**
     * All the entry paths.
     */
    protected ObjectArrayList entries;

    /** Cache. */
    protected KeyedCache cache = new KeyedCache(100, true);

    protected FileSystemBase() {
        entries = new ObjectArrayList(100);
    }

    /**
     * Returns entries in directory.
     * Build Entry List
     */
    protected static String[] listChildren(ObjectArrayList entries, String dirPath) {
        // Returns null, not an empty array, when the list is empty or nothing matches.
        String[] names = null;
        if (entries.size() > 0) {
            if (dirPath != null) {
                // The separator is added so that a folder "a" becomes "a/", and "ab/x" is not
                // taken as a child of it.
                dirPath = new StringBuffer().append(dirPath).append('/').toString();
            }

            ObjectArrayList tmp = new ObjectArrayList(entries.size());
            for (int ii = 0; ii < entries.size(); ii++) {
                String path = (String) entries.get2(ii);
                // With no folder given, only paths without any slash count as top-level names.
                if (dirPath == null) {
                    // Root directory, make sure there are no path separators.
                    if (path.indexOf('/') < 0) {
                        tmp.add((Object) path);
                    }
                } else {
                    String check = path.toUpperCase();
                    if (check.startsWith(dirPath.toUpperCase())) {
                        check = path.substring(dirPath.length());
                        // Only a non-empty remainder with no further slash is a direct child:
                        // under "a/", the path "a/b" yields "b", while "a/b/c" and "a/" itself are
                        // skipped.
                        if (check.length() > 0 && check.indexOf('/') < 0) {
                            tmp.add((Object) check);
                        }
                    }
                }
            }

            if (tmp.size() > 0) {
                names = new String[tmp.size()];
                tmp.copyTo(names);
            }
        }

        return names;
    }

    /**
     * Strip trailing slash of a path
     */
    protected static String stripTrailingSlash(String path) {
        String normalized = path;
        // The path must not be empty, or charAt throws. Only one trailing slash is removed, so
        // "a//" gives "a/".
        int index = normalized.charAt(normalized.length() - 1);
        if (index == '/') {
            normalized = normalized.substring(0, normalized.length() - 1);
        }

        return normalized;
    }

    protected static boolean pathEquals(String path1, String path2) {
        // Identical references, including two nulls, are equal; a single null is not.
        if (path1 == path2) {
            return true;
        } else {
            if (path1 == null || path2 == null) {
                return false;
            } else {
                return path1.toUpperCase().equals(path2.toUpperCase());
            }
        }
    }

    /**
     * @param path1
     *            full path
     * @param path2
     *            part name
     */
    protected static boolean pathStartsWith(String path1, String path2) {
        if (path1 == path2) {
            return true;
        } else {
            if (path1 == null || path2 == null) {
                return false;
            } else {
                // Tests whether path1 begins with path2, ignoring case, so "Dir/File" starts with
                // "dir". A shorter path1 returns false without comparing.
                if (path1.length() < path2.length()) {
                    return false;
                } else {
                    return path1.toUpperCase().startsWith(path2.toUpperCase());
                }
            }
        }
    }// startsWith
}
