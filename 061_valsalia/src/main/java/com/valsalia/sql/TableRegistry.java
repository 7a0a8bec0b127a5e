package com.valsalia.sql;

import com.valsalia.expr.LikePredicate;
import com.valsalia.global.KeyedCache;
import com.valsalia.global.SQLState;
import com.valsalia.util.LikeMatcher;

import java.sql.SQLException;

/**
 * Registry of named tables and other cached objects.
 */

public class TableRegistry {

    /**
     * Map between tablename and the table itself.
     */
    private KeyedCache tables = new KeyedCache(2, true);

    private KeyedCache cache = new KeyedCache(50, true);

    public TableRegistry() {
    }

    /**
     * @return <code>1</code> if a table has been added<br> <code>0</code> if a table with the
     * same <code>name</code> already exists and ignoreExist is set on <code>true</code>
     * @throws SQLException
     */
    public synchronized int createTable(boolean ignoreExist, String name, Object table)
            throws SQLException {
        // 如果已经存在，则忽略
        if (tables.get(name) != null && ignoreExist) {
            // Without ignoreExist an existing table is replaced silently and 1 is returned.
            return 0;
        }

        tables.put(name, table);
        return 1;
    }

    /**
     * @return <code>1</code> if a table has been deleted<br> <code>0</code> if the table
     * doesn't exist and ignoreNotExist is set on <code>true</code>
     * @throws SQLException
     */
    public synchronized int dropTable(boolean ignoreNotExist, String name)
            throws SQLException {
        // A missing name makes remove return null. That is either reported as 0 or thrown,
        // depending on ignoreNotExist.
        if (tables.remove(name) == null) {
            if (ignoreNotExist) {
                return 0;
            } else {
                throw SQLState.SQLException(
                        "Failed to drop table " + name + " because it doesn't exist.",
                        212992);
            }
        }
        return 1;
    }

    /**
     * 支持通配符
     *
     * @param tableName table name matched against the registered names
     * @throws SQLException
     */
    public synchronized Object findTable(String tableName) throws SQLException {
        Object tab = null;
        // 模糊匹配
        if (tables.size() > 0) {
            // Registered names act as the patterns and tableName is the text tested. The first
            // match in keys() order wins, and the result is null when none match.
            Object[] ttables = tables.keys();
            for (int i = 0; i < ttables.length; i++) {
                if (matchesLike(tableName, (String) ttables[i])) {
                    tab = tables.get(ttables[i]);
                    return tab;
                }
            }
        }
        return tab;
    }

    public synchronized int putObject(boolean ignoreExist, String key, Object obj)
            throws SQLException {
        // 如果已经存在，则忽略
        if (cache.get(key) != null && ignoreExist) {
            // Without ignoreExist an existing entry is replaced and 1 is returned.
            return 0;
        }

        cache.put(key, obj);
        return 1;
    }

    public synchronized Object getObject(String key) {
        return cache.get(key);
    }

    /**
     * Only * and ? count as wildcards here. % and _ do not.
     */
    public static final boolean hasWildcard(String s) {
        return (s.indexOf('*') >= 0) || (s.indexOf('?') >= 0);
    }

    // turns a '*'/'?' wildcard name into a LIKE pattern and matches it
    private static final boolean matchesLike(String tableName, String m) throws SQLException {
        Character like_escape = null;
        // Literal % and _ are escaped with a backslash before * and ? are translated, so only the
        // latter act as wildcards. For example, a_* becomes a\_%.
        if (m.indexOf('%') >= 0) {
            like_escape = new Character('\\');
            m = LikeMatcher.replace(m, "%", "\\%");
        }
        if (m.indexOf('_') >= 0) {
            if (like_escape == null) {
                like_escape = new Character('\\');
            }
            m = LikeMatcher.replace(m, "_", "\\_");
        }
        if (m.indexOf('*') >= 0) {
            m = LikeMatcher.replace(m, "*", "%");
        }
        if (m.indexOf('?') >= 0) {
            m = LikeMatcher.replace(m, "?", "_");
        }
        LikePredicate like = LikePredicate.create(tableName, m, like_escape, null);
        // Anything other than Boolean.TRUE, including null, counts as no match.
        return like.evaluate(0, null) == Boolean.TRUE;
    }

}
