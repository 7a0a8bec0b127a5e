/*
 * Keeps tables and views in two name-keyed hashtables, and every instance method is synchronized
 * on the registry. Adding replaces an existing entry unless ifnx is set, returning 1 on a change
 * and 0 otherwise. dropTable returns 0 or throws for a missing name, depending on ifex.
 * findMatching turns a glob pattern into a LIKE pattern and returns the data under the first key
 * it matches, in the order tables.keys() gives.
 */
package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class TableRegistry {
    private com.valsalia.global.NameHashtable tables = new com.valsalia.global.NameHashtable(2, true);
    private com.valsalia.global.NameHashtable views = new com.valsalia.global.NameHashtable(50, true);

    /**
     * Add a table with its name. Returns 0 without a change if the name is
     * already used and ifnx is set.
     */
    public synchronized int addTable(boolean ifnx, String name, Object data)
            throws SQLException {
        // Without ifnx an existing entry is replaced and 1 is returned.
        if (tables.get(name) != null &&
                ifnx)
            return 0;
        tables.put(name, data);
        return 1;
    }

    /**
     * Remove a table by its name.
     */
    public synchronized int dropTable(boolean ifex, String name)
            throws SQLException {
        Object ret = tables.remove(name);
        if (ret == null) {
            if (ifex)
                return 0;
            else
                throw SQLState.SQLException("Failed to drop table " +
                        name + " because it doesn't exist.",
                        212992);
        }
        return 1;

    }

    /**
     * Retrieve a table by its name, matching with the '*' and '?' glob
     * characters. Takes the first result.
     *
     * @param pat
     *            the pattern
     * @return the first matching table, or null.
     */
    public synchronized Object findMatching(String pat)
            throws SQLException {
        Object file = null;
        if (tables.size() > 0) {
            Object[] fileNames = tables.keys();
            // Stops at the first match in key order; returns null when the registry is empty or
            // nothing matches.
            for (int i = 0; i < fileNames.length; ++i)
                if (matchesLike((String) fileNames[i], pat)) {
                    file = tables.get(fileNames[i]);
                    break;
                }
        }
        return file;
    }

    public synchronized int addView(boolean ifnx, String name, Object data)
            throws SQLException {
        if (views.get(name) != null &&
                ifnx)
            return 0;
        views.put(name, data);
        return 1;
    }

    public synchronized Object getView(String name) {
        return views.get(name);
    }

    /**
     * Tells whether s contains a '*' or '?' wildcard.
     */
    public static final boolean isPattern(String s) {
        return (s.indexOf('*') >= 0) || (s.indexOf('?') >= 0);
    }

    /**
     * Literal % and _ are first escaped with a backslash, so they match only themselves; then *
     * becomes % and ? becomes _. For example, "a_b*" becomes "a\_b%" with escape '\'. escape stays
     * null when neither literal appears. The result is true only when evaluation returns
     * Boolean.TRUE by identity.
     */
    private static final boolean matchesLike(String given, String like)
            throws SQLException {
        Character escape = null;
        if (like.indexOf('%') >= 0) {
            escape = new Character('\\');
            like = com.valsalia.global.StringUtil.replace(like, "%", "\\%");
        }
        if (like.indexOf('_') >= 0) {
            if (escape == null)
                escape = new Character('\\');
            like =
                    com.valsalia.global.StringUtil.replace(like, "_", "\\_");
        }
        if (like.indexOf('*') >= 0)
            like = com.valsalia.global.StringUtil.replace(like, "*", "%");
        if (like.indexOf('?') >= 0)
            like =
                    com.valsalia.global.StringUtil.replace(like, "?", "_");
        return (com.valsalia.expression.ExpressionUtil.like(given, like, escape, null).
                evaluate(32, null) == Boolean.TRUE);
    }
}
