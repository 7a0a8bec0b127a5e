package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text tables a connection defines over many files at once, by a CREATE TABLE whose name holds
 * the wildcard * or ?, written from the text driver's calls: Table.createTable keeps the layout
 * under the name, the driver's DROP TABLE drops it, and TextCursorFactory opens a file that has
 * no layout of its own with the layout of the first name that matches the file's name. The
 * layouts stay with the connection's driver, in the order they were defined.
 */
public class FileNameUtil {
    private final Map<String, Object> tables = new LinkedHashMap<String, Object>();

    /** A name with a wildcard stands for the files it matches. */
    public static boolean isDelegateName(String name) {
        return name.indexOf('*') >= 0 || name.indexOf('?') >= 0;
    }

    /** Keeps the layout under the name: 1, or 0 when acceptExisting and the name has one. */
    public synchronized int createTable(boolean acceptExisting, String name, Object layout) {
        if (acceptExisting && tables.get(name) != null) {
            return 0;
        }
        tables.put(name, layout);
        return 1;
    }

    /** Drops the name's layout: 1, or 0 when ifExists and it has none, else an error. */
    public synchronized int drop(boolean ifExists, String name) throws SQLException {
        if (tables.remove(name) != null) {
            return 1;
        }
        if (ifExists) {
            return 0;
        }
        throw SQLState.SQLException("Failed to drop table " + name + " because it doesn't exist.", 212992);
    }

    /** The layout of the first name that matches the file name, ignoring case; null if none. */
    public synchronized Object lookupOptions(String fileName) {
        for (Iterator<Map.Entry<String, Object>> it = tables.entrySet().iterator(); it.hasNext();) {
            Map.Entry<String, Object> e = it.next();
            if (matches(fileName, 0, e.getKey(), 0)) {
                return e.getValue();
            }
        }
        return null;
    }

    /** * matches any run of characters, ? any one. */
    private static boolean matches(String name, int i, String pattern, int j) {
        for (; j < pattern.length(); i++, j++) {
            char c = pattern.charAt(j);
            if (c == '*') {
                for (int k = i; k <= name.length(); k++) {
                    if (matches(name, k, pattern, j + 1)) {
                        return true;
                    }
                }
                return false;
            }
            if (i >= name.length() || c != '?'
                    && Character.toUpperCase(c) != Character.toUpperCase(name.charAt(i))) {
                return false;
            }
        }
        return i == name.length();
    }
}
