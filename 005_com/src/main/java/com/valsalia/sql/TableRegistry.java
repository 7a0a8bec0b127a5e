/*
 * Keeps two name-keyed maps of table objects: one guarded by this instance, the other by the
 * lockedTables map itself. The add methods return 1 when they store the entry, and 0 when the flag
 * is set and the name is already present. Without the flag, an existing entry is replaced.
 * findTable treats each registered name as a pattern.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.valsalia.value.ExprNode;

public class TableRegistry {

	private ObjectHashMap tables = new ObjectHashMap(2, true);
	private ObjectHashMap lockedTables = new ObjectHashMap(50, true);

	public int tableCount() {
		return tables.size();
	}

	public synchronized int addTable(boolean isExists, String tableName, Object data)
			throws SQLException {
		if (tables.get(tableName) != null && isExists) {
			return 0;
		}
		tables.put(tableName, data);
		return 1;
	}

	public synchronized int dropTable(boolean isExists, String tableName)
			throws SQLException {
		Object t = tables.remove(tableName);
		if (t == null) {
			if (isExists) {
				return 0;
			}
			// Dropping an absent name returns 0 when isExists is set, otherwise it throws with
			// code 212992.
			throw SqlErrors.createSqlException("Failed to drop table " + tableName + " because it doesn't exist."
					, 212992);
		} else {
			return 1;
		}
	}

	// registered names are treated as patterns
	public synchronized Object findTable(String tableName) throws SQLException {
		// The first key in iteration order whose pattern matches wins; the result is null when
		// none match or the map is empty.
		Object t = null;
		if (tables.size() > 0) {
			Object[] keys = tables.keys();
			for (int i = 0; i < keys.length; i++) {
				if (matchesLike(tableName, (String) keys[i])) {
					return tables.get(keys[i]);
				}
			}
			return t;
		}
		return t;
	}

	public int addSharedTable(boolean shared, String tableName, Object data)
			throws SQLException {
		synchronized (lockedTables) {
			if (lockedTables.get(tableName) != null && shared) {
				return 0;
			}
			lockedTables.put(tableName, data);
			return 1;
		}
	}

	public Object getSharedTable(String tableName) {
		synchronized (lockedTables) {
			return lockedTables.get(tableName);
		}
	}

	public Object findSharedTable(String tableName) {
		synchronized (lockedTables) {
			// Unlike getSharedTable, this removes the entry it returns.
			return lockedTables.remove(tableName);
		}
	}

	public static final boolean hasWildcards(String tableOrFile) {
		return tableOrFile.indexOf('*') >= 0
				|| tableOrFile.indexOf('?') >= 0;
	}

	public static final boolean matchesLike(String tableOrFile, String p2)
			throws SQLException {
		// Registered patterns use * and ? as wildcards. Literal % and _ are escaped with a
		// backslash first, then * becomes % and ? becomes _. For example, "ord_*" turns into
		// "ord\_%", which matches "ord_a1" but not "ordx1".
		Character esc = null;
		if (p2.indexOf('%') >= 0) {
			esc = new Character('\\');
			p2 = StringUtil.replace(p2, "%", "\\%");
		}
		if (p2.indexOf('_') >= 0) {
			if (esc == null) {
				esc = new Character('\\');
			}
			p2 = StringUtil.replace(p2, "_", "\\_");
		}


		if (p2.indexOf('*') >= 0) {
			p2 = StringUtil.replace(p2, "*", "%");
		}
		if (p2.indexOf('?') >= 0) {
			p2 = StringUtil.replace(p2, "?", "_");
		}
		return ExprNode.createLike(1072, tableOrFile, p2, esc, null)
				.getValue(96, null) == Boolean.TRUE;
	}

}
