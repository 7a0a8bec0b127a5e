package com.valsalia.sql;

import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.SQLState;
import com.valsalia.expression.Predicate;

import java.sql.SQLException;

public class TableRegistry {

	private ObjectHashTable tables = new ObjectHashTable(2, true);

	private ObjectHashTable aliases = new ObjectHashTable(50, true);

	public synchronized int addTable(boolean ifNotExist, String tableName, Object parent) throws SQLException {
		int r = 1;
		// 0 is returned only when the name exists and ifNotExist is set. Otherwise put replaces
		// any existing entry and 1 is returned.
		if (tables.get(tableName) != null) {
			if (ifNotExist) {
				r = 0;
			}
		}
		if (r == 1)
			tables.put(tableName, parent);
		return r;
	}

	public synchronized int removeTable(boolean acceptNull, String tableName) throws SQLException {
		// A missing table yields 0 when acceptNull is set, and throws otherwise.
		if (tables.remove(tableName) == null) {
			if (acceptNull) {
				return 0;
			} else {
				throw SQLState.SQLException("Failed to drop table " + tableName + " because it doesn't exist.", 212992);
			}
		} else {
			return 1;
		}
	}

	public synchronized Object findMatch(String tableName) throws SQLException {
		Object object = null;
		if (tables.size() > 0) {
			Object[] e = tables.keys();
			for (int i = 0; i < e.length; i++) {
				// Each registered name is used as the pattern and tableName as the text. The first
				// match in key order wins.
				if (matchesPattern(tableName, (String) e[i])) {
					object = tables.get(e[i]);
					break;
				}
			}
		}
		return object;
	}

	public synchronized int addObject(boolean ifNotExist, String name, Object table) throws SQLException {
		int r = 1;
		if (aliases.get(name) != null) {
			if (ifNotExist) {
				r = 0;
			}
		}
		if (r == 1)
			aliases.put(name, table);
		return r;
	}

	public synchronized Object getObject(String name) {
		return aliases.get(name);
	}

	public static final boolean hasWildcard(String patterns) {
		// Only * and ? count as wildcards here.
		return (patterns.indexOf('*') >= 0 || patterns.indexOf('?') >= 0);
	}

	/**
	 * 判断SQL通配符模式
	 * 
	 * @param text
	 * @param sql_pattern
	 * @throws SQLException
	 */
	private static final boolean matchesPattern(String text, String sql_pattern) throws SQLException {
		Character escape = null;

		// Escape % and _ charcter
		if (sql_pattern.indexOf('%') >= 0) {
			escape = new Character('\\');
			sql_pattern = com.valsalia.util.StringUtil.replace(sql_pattern, "%", "\\%");
		}

		if (sql_pattern.indexOf('_') >= 0) {
			if (escape == null) {
				escape = new Character('\\');
			}
			sql_pattern = com.valsalia.util.StringUtil.replace(sql_pattern, "_", "\\_");
		}

		// Replace * to %
		if (sql_pattern.indexOf('*') >= 0) {
			sql_pattern = com.valsalia.util.StringUtil.replace(sql_pattern, "*", "%");
		}
		// Replace ? to _
		if (sql_pattern.indexOf('?') >= 0) {
			sql_pattern = com.valsalia.util.StringUtil.replace(sql_pattern, "?", "_");
		}
		// The match is case-insensitive, and only a Boolean.TRUE result counts as a match.
		return Predicate.newILike(text, sql_pattern, escape, null).evaluate(0, null) == Boolean.TRUE;
	}
}
