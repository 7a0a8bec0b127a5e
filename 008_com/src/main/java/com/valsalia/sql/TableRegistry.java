package com.valsalia.sql;

import com.dorlafen.global.ByteFormatter;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.SqlErrors;
import com.valsalia.expression.ExpressionFactory;
import java.sql.SQLException;

/**
 * In-memory registry of named tables.
 *
 * Registered names may be patterns using `*` (any sequence) and `?`
 * (any single character) wildcards, converted internally to `%` and `_`
 * for SQL pattern matching.
 *
 * A separate cache holds further named objects.
 */
public class TableRegistry {

	/** Registered tables by name. */
	private ObjectHashMap tables = new ObjectHashMap(2, true);
	/** Cache of further named objects. */
	private ObjectHashMap cache = new ObjectHashMap(50, true);

	/** Returns the number of tables registered. */
	public int tableCount() {
		return tables.getCount();
	}

	/**
	 * Registers a table under the given name.
	 *
	 * @param keepExisting if true, an existing entry with the same name is kept
	 * @param name the table name
	 * @param table the table object
	 * @return 0 if an existing entry was kept, 1 on success
	 */
	public synchronized int createTable(boolean keepExisting, String name, Object table) throws SQLException {
		// With keepExisting set, an existing name is left untouched and 0 is returned. Otherwise
		// put replaces any entry.
		if (tables.lookup(name) != null && keepExisting)
			return 0;
		tables.put(name, table);
		return 1;
	}

	/**
	 * Removes a table from the registry.
	 *
	 * @param ignoreMissing if true, silently ignores a missing entry
	 * @param name the table name
	 * @return 0 if not found and ignored, 1 on success
	 */
	public synchronized int dropTable(boolean ignoreMissing, String name) throws SQLException {
		if (tables.remove(name) == null) {
			if (ignoreMissing)
				return 0;
			// A missing name is an error unless ignoreMissing is set.
			throw SqlErrors.create("Failed to drop table " + name + " because it doesn't exist.", 212992);
		}
		return 1;
	}

	/**
	 * Finds the first registered table whose name, read as a wildcard
	 * pattern, matches the given name.
	 *
	 * @param name the name to match
	 * @return the first matching table, or null if none match
	 */
	public synchronized Object findMatching(String name) throws SQLException {
		Object found = null;
		if (tables.getCount() > 0) {
			// Each registered name serves as the pattern and the argument as the subject. When
			// several patterns match, the map's key order decides which table is returned.
			Object[] names = tables.keys();
			for (int i = 0; i < names.length; i++) {
				if (TableRegistry.likeMatch(name, (String) names[i])) {
					return tables.lookup(names[i]);
				}
			}
		}
		return found;
	}

	/**
	 * Stores an object in the cache.
	 *
	 * @param keepExisting if true, an existing entry with the same name is kept
	 * @param name the cache key
	 * @param value the value to cache
	 * @return 0 if an existing entry was kept, 1 on success
	 */
	public int putCached(boolean keepExisting, String name, Object value) throws SQLException {
		// The cache is guarded by its own monitor, apart from the table methods that lock this, so
		// cache and table calls do not block each other.
		synchronized (cache) {
			if (cache.lookup(name) != null && keepExisting)
				return 0;
			cache.put(name, value);
			return 1;
		}
	}

	/** Retrieves a value from the cache. */
	public Object getCached(String name) {
		synchronized (cache) {
			return cache.lookup(name);
		}
	}

	/** Removes a value from the cache. */
	public Object removeCached(String name) {
		synchronized (cache) {
			return cache.remove(name);
		}
	}

	/**
	 * Checks whether the given name contains wildcard characters
	 * ({@code *} or {@code ?}).
	 */
	public static final boolean hasWildcard(String name) {
		return name.indexOf('*') >= 0 || name.indexOf('?') >= 0;
	}

	/**
	 * Matches a name against a pattern. Literal {@code %} and {@code _} in the
	 * pattern are escaped; {@code *} becomes {@code %} (any sequence) and
	 * {@code ?} becomes {@code _} (any single character).
	 */
	public static final boolean likeMatch(String name, String pattern) throws SQLException {
		Character escape = null;
		// Literal % and _ are escaped before * and ? are converted, so the converted wildcards
		// stay unescaped. For example, "a_b*" becomes "a\_b%". The escape character is passed only
		// when something was escaped.
		if (pattern.indexOf('%') >= 0) {
			escape = new Character('\\');
			pattern = ByteFormatter.replace(pattern, "%", "\\%");
		}
		if (pattern.indexOf('_') >= 0) {
			if (escape == null)
				escape = new Character('\\');
			pattern = ByteFormatter.replace(pattern, "_", "\\_");
		}
		if (pattern.indexOf('*') >= 0) {
			pattern = ByteFormatter.replace(pattern, "*", "%");
		}
		if (pattern.indexOf('?') >= 0) {
			pattern = ByteFormatter.replace(pattern, "?", "_");
		}
		// The result is compared to Boolean.TRUE by identity, so any other result, null included,
		// counts as no match.
		return ExpressionFactory.createOperation(1072, name, pattern, escape, null).evaluate(96, null) == Boolean.TRUE;
	}
}
