/*
 * Keeps a synchronized map from names to table objects. putTable and dropTable return 1 when they
 * change the map and 0 when their if-(not)-exists flag lets them do nothing. findTable treats each
 * stored name as a wildcard pattern and returns the table of the first stored name that matches
 * the given name, in the hash table's key order, or null if none matches.
 */
package com.valsalia.sql;

import com.valsalia.expr.SqlPredicate;
import com.valsalia.global.SQLState;
import com.valsalia.util.StringUtil;

import java.sql.SQLException;

public class TableCatalog {
  private com.valsalia.global.ObjectHashTable tables = new com.valsalia.global.ObjectHashTable(2, true);

  public TableCatalog() {
    super();
  }

  /**
   * Without ifnotexists, an existing entry is replaced and 1 is returned.
   */
  public synchronized int putTable(boolean ifnotexists, String sys_tables, Object r) throws SQLException {
        if (tables.get(sys_tables) != null) {
            if (ifnotexists) {
                return 0;
            }
        }
        tables.put(sys_tables, r);
        return 1;
    }

    public synchronized int dropTable(boolean ifexists, String a) throws SQLException {
        if (tables.remove(a) == null) {
            if (ifexists) {
                return 0;
            }
            throw SQLState.SQLException("Failed to drop table " + a + " because it doesn't exist.", 212992);
        }
        return 1;
    }

    public synchronized Object findTable(String a) throws SQLException {
        Object result = null;
        if (tables.size() > 0) {
            Object[] keys = tables.keys();
            for (int i = 0; i < keys.length; i++) {
                // The stored key is the pattern and a is the name tested against it, so a stored
                // 'T*' matches 'TABLE1'.
                if (matchPattern(a, (String) keys[i])) {
                    return tables.get(keys[i]);
                }
            }
        }
        return result;
    }

    public static final boolean hasWildcard(String a) {
        return a.indexOf('*') >= 0 || a.indexOf('?') >= 0;
    }

    /**
     * Matches a name against a wildcard pattern that uses '*' and '?'.
     * The pattern is turned into a LIKE pattern: existing '%' and '_' are
     * escaped with '\', then '*' becomes '%' and '?' becomes '_'.
     */
    private static final boolean matchPattern(String a, String sys_tables) throws SQLException {
        Character ctmp = null;
        // The escape character is passed only when some escaping was done; otherwise ctmp stays
        // null. For example, 'a_b*' becomes 'a\_b%', so its underscore matches only itself.
        if (sys_tables.indexOf('%') >= 0) {
            ctmp = new Character('\\');
            sys_tables = StringUtil.replace(sys_tables, "%", "\\%");
        }
        if (sys_tables.indexOf('_') >= 0) {
            if (ctmp == null) {
                ctmp = new Character('\\');
            }
            sys_tables = StringUtil.replace(sys_tables, "_", "\\_");
        }
        if (sys_tables.indexOf('*') >= 0) {
            sys_tables = StringUtil.replace(sys_tables, "*", "%");
        }
        if (sys_tables.indexOf('?') >= 0) {
            sys_tables = StringUtil.replace(sys_tables, "?", "_");
        }

        SqlPredicate expr = SqlPredicate.createILike(a, sys_tables, ctmp, null);
        return expr.evaluate(0, null) == Boolean.TRUE;
    }
}
