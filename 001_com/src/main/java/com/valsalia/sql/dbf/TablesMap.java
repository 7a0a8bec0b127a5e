/*
 * Process-wide registry of shared tables keyed by an arbitrary object; every method is
 * synchronized on the class, so lookups, insertions and removals do not interleave.
 */
package com.valsalia.sql.dbf;

import com.valsalia.storage.ShareLock;

import java.sql.SQLException;
import java.util.HashMap;

class TablesMap {
	private static final transient String SHAM_TABLE_MARKER = "Sham sharetable";
	private static transient HashMap tables = new HashMap(200, 0.75F);

	protected synchronized static Object getTable(Object key,
			int accessMode) throws SQLException {
		Object tableObject = tables.get(key);
		// The first lookup reserves the key with a marker string and returns null, so that caller
		// must build the table and put it. Until then, later callers get the marker string back
		// without any lock being taken.
		if (tableObject == null) {
			tables.put(key, SHAM_TABLE_MARKER);
		} else if (tableObject instanceof ShareTable) {
			((ShareTable) tableObject).acquireLock(accessMode);
		}
		return tableObject;
	}

	protected synchronized static void closeAll() {
		Object[] shareTables = tables.values().toArray();
		// The map is emptied before the tables are closed, and a close that throws is ignored so
		// the rest still close.
		tables.clear();
		for (int i = 0; i < shareTables.length; i++)
			if (shareTables[i] instanceof ShareTable)
				try {
					((ShareTable) shareTables[i]).close();
					shareTables[i] = null;
				} catch (SQLException e) {
				}
	}

	protected synchronized static boolean removeIfClosed(ShareLock tableLock,
			Object key) {
		if (tableLock.isLocked()) {
			tables.remove(key);
			return true;
		}
		return false;
	}

	protected synchronized static void remove(Object key) {
		tables.remove(key);
	}

	protected synchronized static void put(Object key, Object table) {
		tables.put(key, table);
	}
}
