/*
 * Keeps named tables and temporary tables in two separate maps, with all access synchronized on
 * the registry. Put methods return 1 on store and 0 when ifNotExists finds the name present; a
 * plain put replaces an existing table. findMatchingTable looks tables up by a wildcard pattern,
 * and temporary tables are reached only through getTempTable.
 */
package com.valsalia.sql;

import com.valsalia.expr.Expression;
import com.valsalia.global.IndexResolver;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;

import java.sql.SQLException;

public class TableRegistry {

	/** 以表名为key，注册存放所有的表。 */
	private IndexResolver tables;

	/** 以表名为key，存放临时表。 */
	private IndexResolver tempTables;

	public TableRegistry() {
		tables = new IndexResolver(2, true);
		tempTables = new IndexResolver(50, true);
	}

	public synchronized int putTable(boolean ifNotExists, String tbname, Object table)
			throws SQLException {
		if (tables.get(tbname) != null && ifNotExists) {
			return 0;
		} else {
			tables.put(tbname, table);
			return 1;
		}
	}

	/**
	 * Returns 1 after removing; a missing name returns 0 with ifExists, otherwise throws.
	 */
	public synchronized int dropTable(boolean ifExists, String tbname) throws SQLException {
		if (tables.remove(tbname) == null) {
			if (ifExists) {
				return 0;
			} else {
				throw SQLState.SQLException("Failed to drop table " + tbname
						+ " because it doesn't exist.", 212992);
			}
		} else {
			return 1;
		}
	}

	/**
	 * Returns the first key, in keys() order, that matches the pattern, or null when none does or
	 * the map is empty.
	 */
	public synchronized Object findMatchingTable(String tbnameexpr) throws SQLException {
		Object table = null;
		if (tables.size() > 0) {
			Object keys[] = tables.keys();
			for (int i = 0; i < keys.length; i++)
				if (matchesLike((String) keys[i], tbnameexpr)) {
					table = tables.get(keys[i]);
					break;
				}

		}
		return table;
	}

	public synchronized int putTempTable(boolean ifNotExists, String tbname, Object table)
			throws SQLException {
		if (tempTables.get(tbname) != null && ifNotExists) {
			return 0;
		} else {
			tempTables.put(tbname, table);
			return 1;
		}
	}

	public synchronized Object getTempTable(String tbname) {
		return tempTables.get(tbname);
	}

	/**
	 * Only '*' and '?' count as wildcards, matching the pattern syntax matchesLike accepts.
	 */
	public static final boolean hasWildcard(String s) {
		return s.indexOf('*') >= 0 || s.indexOf('?') >= 0;
	}

	/**
	 * Literal '%' and '_' are escaped with a backslash before '*' and '?' are turned into '%' and
	 * '_'; the reverse order would escape the wildcards just made. Example: "ord*" becomes "ord%"
	 * and matches "orders", while "a_b" becomes "a\_b" and matches only literally.
	 */
	private static final boolean matchesLike(String s, String s1) throws SQLException {
		Character character = null;
		if (s1.indexOf('%') >= 0) {
			character = new Character('\\');
			s1 = StringUtil.replace(s1, "%", "\\%");
		}
		if (s1.indexOf('_') >= 0) {
			if (character == null) {
				character = new Character('\\');
			}
			s1 = StringUtil.replace(s1, "_", "\\_");
		}
		if (s1.indexOf('*') >= 0) {
			s1 = StringUtil.replace(s1, "*", "%");
		}
		if (s1.indexOf('?') >= 0) {
			s1 = StringUtil.replace(s1, "?", "_");
		}
		// Only a result of Boolean.TRUE counts as a match, so a false or null result does not.
		return Expression.newIlike(s, s1, character, null).evaluate(32, null) == Boolean.TRUE;
	}

}
