package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * The tables a connection keeps in memory, with no file: their definitions by name. Their names
 * begin with "_memory_", in any case.
 */
public class TableHelper {
    private static final String MEMORY_PREFIX = "_memory_";
    private final HashMap<String, Object> tables = new HashMap<String, Object>();

    public static boolean isSystemTable(String name) {
        return name != null && name.regionMatches(true, 0, MEMORY_PREFIX, 0, MEMORY_PREFIX.length());
    }

    /** The definition of the table of that name; null when there is none. */
    public synchronized Object lookup(String name) {
        return tables.get(name);
    }

    /** Defines a table: 1, or 0 when ifNotExists finds it defined already. */
    public synchronized int defineTable(boolean ifNotExists, String name, Object definition) {
        if (ifNotExists && tables.containsKey(name)) {
            return 0;
        }
        tables.put(name, definition);
        return 1;
    }

    /** Drops a table: 1, or 0 when ifExists finds none. */
    public synchronized int dropSystemTable(boolean ifExists, String name) throws SQLException {
        if (tables.remove(name) != null) {
            return 1;
        }
        if (ifExists) {
            return 0;
        }
        throw SQLState.SQLException("Failed to drop table " + name + " because it doesn't exist.", 212992);
    }
}
