/*
 * Names objects under string keys in two separate maps. tables is guarded by this object's monitor
 * and is searched by glob-style patterns. tableCache is guarded by its own lock, so cache calls do
 * not wait on table calls. matchesLike turns a glob with * and ? into a SQL LIKE pattern and
 * evaluates it.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class TableRegistry {
    private com.dorlafen.global.ObjectHashtable tables = new com.dorlafen.global.ObjectHashtable(2, true);
    private com.dorlafen.global.ObjectHashtable tableCache = new com.dorlafen.global.ObjectHashtable(50, true);

    /**
     * Returns 0 and leaves the table unchanged only when the name exists and ifNotExists is set.
     * Otherwise it stores or replaces the object and returns 1.
     */
    public synchronized int createTable(boolean ifNotExists, String number, Object obj) throws SQLException {
        if (this.tables.get(number) != null && ifNotExists) {
            return 0;
        }
        this.tables.put(number, obj);
        return 1;
    }

    /**
     * Returns 1 when a table was removed and 0 when it was missing with ifExists set. A missing
     * table without ifExists raises error 212992.
     */
    public synchronized int dropTable(boolean ifExists, String number) throws SQLException {
        if (this.tables.remove(number) == null) {
            if (ifExists) {
                return 0;
            }
            throw com.dorlafen.global.ErrorFactory.create(new StringBuffer().append("Failed to drop table ").append(number).append(" because it doesn't exist.").toString(), 212992);
        }
        return 1;
    }

    /**
     * Each stored name is treated as the pattern and s as the value. The first name in keys()
     * order that matches wins, and null is returned when none does.
     */
    public synchronized Object findByPattern(String s) throws SQLException {
        Object o;
        if (this.tables.size() > 0) {
            Object[] keys = this.tables.keys();
            int i = 0;
            while (true) {
                if (i >= keys.length) {
                    o = null;
                    break;
                } else if (matchesLike(s, (String) keys[i])) {
                    o = this.tables.get(keys[i]);
                    break;
                } else {
                    i++;
                }
            }
        } else {
            o = null;
        }
        return o;
    }

    /**
     * Same rule as createTable: ignore suppresses replacing an existing entry and returns 0.
     */
    public int putCached(boolean ignore, String number, Object obj) throws SQLException {
        synchronized (this.tableCache) {
            if (this.tableCache.get(number) != null && ignore) {
                return 0;
            }
            this.tableCache.put(number, obj);
            return 1;
        }
    }

    public Object getCached(String number) {
        Object o;
        synchronized (this.tableCache) {
            o = this.tableCache.get(number);
        }
        return o;
    }

    public Object removeCached(String number) {
        Object o;
        synchronized (this.tableCache) {
            o = this.tableCache.remove(number);
        }
        return o;
    }

    /**
     * True when the name contains '*' or '?'.
     */
    public static final boolean hasWildcard(String number) {
        return number.indexOf(42) >= 0 || number.indexOf(63) >= 0;
    }

    /**
     * x is the value and y the glob pattern.
     */
    public static final boolean matchesLike(String x, String y) throws SQLException {
        Character s = null;
        // Literal % and _ in the glob are escaped with a backslash first. The escape character is
        // set only when one occurs.
        if (y.indexOf(37) >= 0) {
            s = new Character('\\');
            y = y.replace("%", "\\%");
        }
        if (y.indexOf(95) >= 0) {
            if (s == null) {
                s = new Character('\\');
            }
            y = y.replace("_", "\\_");
        }
        // The glob wildcards are converted only after escaping, so the % and _ they produce stay
        // live. For example, "ord*_x" becomes "ord%\_x".
        if (y.indexOf(42) >= 0) {
            y = y.replace("*", "%");
        }
        if (y.indexOf(63) >= 0) {
            y = y.replace("?", "_");
        }
        // The match counts only when the evaluated LIKE returns exactly Boolean.TRUE.
        return com.valsalia.data.RowSource.createLike(1072, x, y, s, null).readValue(96, null) == Boolean.TRUE;
    }
}
