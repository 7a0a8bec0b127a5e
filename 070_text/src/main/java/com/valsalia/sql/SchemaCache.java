package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Table definitions a connection knows without reading them from a file: those of tables it
 * created, by table key, and those of in-memory tables, by name.
 */
public class SchemaCache {
  /** In-memory tables are named with this prefix, in any case, and have no file. */
  public static final String MEMORY_PREFIX = "_memory_";
  private final HashMap<String, Object> tables = new HashMap<>();

  public static boolean isCached(String name) {
    return name != null && name.regionMatches(true, 0, MEMORY_PREFIX, 0, MEMORY_PREFIX.length());
  }

  public synchronized Object lookup(String key) {
    return tables.get(key);
  }

  /** Adds an in-memory table: 1, or 0 when checkExistence finds it there already. */
  public synchronized int register(boolean checkExistence, String name, Object definition) {
    if (checkExistence && tables.containsKey(name)) {
      return 0;
    }
    tables.put(name, definition);
    return 1;
  }

  /** Records the definition of a table created under key, keeping an existing one if asked. */
  public synchronized void update(boolean keepExisting, String key, Object definition) {
    if (keepExisting && tables.containsKey(key)) {
      return;
    }
    tables.put(key, definition);
  }

  public synchronized int drop(boolean ifExists, String name) throws SQLException {
    if (tables.remove(name) != null) {
      return 1;
    }
    if (ifExists) {
      return 0;
    }
    throw SQLState.SQLException("Failed to drop table " + name + " because it doesn't exist.", 212992);
  }

  /** The names of the in-memory tables. */
  public synchronized List<String> memoryTables() {
    List<String> names = new ArrayList<>();
    for (String key : tables.keySet()) {
      if (isCached(key)) {
        names.add(key);
      }
    }
    return names;
  }
}
