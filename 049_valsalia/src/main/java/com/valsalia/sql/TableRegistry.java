package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A connection's table definitions that stand under a name with no file of their own: a name
 * with wildcards (* and ?) defines the tables of every file whose path it matches. Written from
 * the text and XML connections and their table managers.
 */
public class TableRegistry {
	private final Map<String, Object> tables = new LinkedHashMap<String, Object>();

	/** True for a name holding * or ?. */
	public static boolean hasWildcard(String name) {
		return name != null && (name.indexOf('*') >= 0 || name.indexOf('?') >= 0);
	}

	/** The definition registered under name, or null. */
	public synchronized Object getObject(String name) {
		return tables.get(name);
	}

	/** The definition of the first registered wildcard name that matches path, or null. */
	public synchronized Object lookupByPath(String path) {
		for (Map.Entry<String, Object> e : tables.entrySet()) {
			if (hasWildcard(e.getKey()) && matches(path, 0, e.getKey(), 0))
				return e.getValue();
		}
		return null;
	}

	/**
	 * Registers a definition; a name already registered keeps its definition when skipExisting
	 * is set and is refused otherwise. The update count of the definition is 0.
	 */
	public synchronized int addTable(boolean skipExisting, String name, Object table) throws SQLException {
		if (tables.containsKey(name)) {
			if (skipExisting)
				return 0;
			throw SQLState.SQLException("Failed to create table " + name + " because it exists already.", 245760);
		}
		tables.put(name, table);
		return 0;
	}

	/** Registers a definition; with skipExisting set, one already registered stays. */
	public synchronized void addObject(boolean skipExisting, String name, Object table) {
		if (!skipExisting || !tables.containsKey(name))
			tables.put(name, table);
	}

	/** Removes the definition under name; one that isn't registered is refused. */
	public synchronized int removeTable(boolean logged, String name) throws SQLException {
		if (tables.remove(name) == null)
			throw SQLState.SQLException("Failed to drop table " + name + " because it doesn't exist.", 245760);
		return 0;
	}

	private static boolean matches(String s, int i, String p, int j) {
		for (; j < p.length(); j++) {
			char c = p.charAt(j);
			if (c == '*') {
				for (int k = i; k <= s.length(); k++)
					if (matches(s, k, p, j + 1))
						return true;
				return false;
			}
			if (i >= s.length() || (c != '?' && Character.toLowerCase(c) != Character.toLowerCase(s.charAt(i))))
				return false;
			i++;
		}
		return i == s.length();
	}
}
