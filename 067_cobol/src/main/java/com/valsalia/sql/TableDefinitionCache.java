package com.valsalia.sql;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/**
 * The table definitions a connection read from source files or was given, by the table file's
 * key. Views defined on virtual paths are known by name to every connection.
 */
public class TableDefinitionCache {
	private static final HashSet<String> viewNames = new HashSet<String>();

	private final Map<String, Object> definitions = new HashMap<String, Object>();

	/** Keeps a definition; an existing one is replaced only when replace. Returns 1 if kept. */
	public synchronized int put(boolean replace, String key, Object definition) {
		if (!replace && definitions.containsKey(key))
			return 0;
		definitions.put(key, definition);
		return 1;
	}

	public synchronized Object findByName(String name) {
		return definitions.get(name);
	}

	public synchronized Object findByKey(String key) {
		return definitions.get(key);
	}

	/** Drops a definition; without ifExists, an unknown name is an error. Returns the count dropped. */
	public synchronized int remove(boolean ifExists, String name) throws java.sql.SQLException {
		Object old = definitions.remove(name);
		synchronized (viewNames) {
			viewNames.remove(name);
		}
		if (old == null && !ifExists)
			throw com.valsalia.global.SQLState.SQLException("Table " + name + " isn't defined.", 212992);
		return old == null ? 0 : 1;
	}

	/** Defines a view on a virtual path. */
	public int defineView(boolean ifNotExists, String path, Object definition) throws java.sql.SQLException {
		synchronized (viewNames) {
			if (viewNames.contains(path)) {
				if (ifNotExists)
					return 0;
				throw com.valsalia.global.SQLState.SQLException("View " + path + " exists.", 245760);
			}
			viewNames.add(path);
		}
		return put(true, path, definition);
	}

	/** Whether a view of that name is defined. */
	public static boolean contains(String name) {
		synchronized (viewNames) {
			return viewNames.contains(name);
		}
	}
}
