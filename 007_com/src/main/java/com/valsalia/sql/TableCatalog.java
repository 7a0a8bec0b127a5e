/*
 * Maps table names to table objects and keeps a separate name-keyed cache. Methods on the tables
 * map synchronize on the catalog, while cache methods synchronize on the cache map, so the two
 * never share a lock. findTable reads each stored name as a wildcard pattern, where * means any
 * run of characters and ? means one character, and matchesLike rewrites that pattern into an SQL
 * LIKE expression for evaluation.
 */
package com.valsalia.sql;

import java.sql.SQLException;

/**  tables mapping.
 *
 */
public class TableCatalog
{
	private com.dorlafen.global.ObjectMap tables;
	private com.dorlafen.global.ObjectMap cache;

	public TableCatalog ()
	{
		super ();

		tables = new com.dorlafen.global.ObjectMap (2, true);
		cache  = new com.dorlafen.global.ObjectMap (50, true);
	}

	public int getTableCount ()
	{
		return tables.size ();
	}

	/* Adds a table; returns 0 without replacing when ignoreExisting is set and the name is already present.
	 */
	public synchronized int addTable (boolean ignoreExisting, String tableName, Object subject) throws SQLException
	{
		if (tables.get (tableName) != null  &&  ignoreExisting)
			return 0;
		// Without ignoreExisting an existing entry is replaced, and 1 is still returned.
		tables.put (tableName, subject);
		return 1;
	}

	// Delete the table.
	public synchronized int dropTable (boolean ignoreNotFound, String tableName) throws SQLException
	{
		if (tables.remove (tableName) == null)
		{
			if (ignoreNotFound)
				return 0;
			throw com.dorlafen.global.ExceptionFactory.create ("Failed to drop table "+tableName+" because it doesn't exist.", 212992);
		}
		return 1;
	}

	/* Returns the first table whose stored name, read as a pattern, matches tableName.
	*/
	public synchronized Object findTable (String tableName) throws SQLException
	{
		Object ret = null;
		if (tables.size () > 0)
		{
			// Keys are tested in the map's own order and the first match is returned; with no
			// match the result is null.
			Object[] names = tables.keys ();
			for (int i = 0;  i < names.length;  i++)
			{
				if (matchesLike (tableName, (String) names[i]))
				{
					return tables.get (names[i]);
				}
			}
		}
		return ret;
	}

	public int addToCache (boolean ignoreExisting, String tableName, Object subject) throws SQLException
	{
		synchronized (cache)
		{
			if (cache.get (tableName) != null  &&  ignoreExisting)
				return 0;
			cache.put (tableName, subject);
			return 1;
		}
	}
	public Object getFromCache (String tableName)
	{
		synchronized (cache) {
			return cache.get (tableName);
		}
	}
	public Object peekCache (String tableName)
	{
		synchronized (cache) {
			// The entry is removed as well as returned, so a second call for the same name gives
			// null.
			return cache.remove (tableName);
		}
	}

	public static final boolean hasWildcard (String s)
	{
		return s.indexOf ('*') >= 0  ||  s.indexOf ('?') >= 0;
	}

	public static final boolean matchesLike (String tableName, String pattern) throws SQLException
	{
		Character ESCAPE = null;
		// Literal % and _ are escaped with a backslash before * and ? are turned into % and _, so
		// only the converted wildcards act as LIKE wildcards; "T_*" becomes "T\_%", which matches
		// "T_1" but not "TX1".
		if (pattern.indexOf ('%') >= 0) {
			ESCAPE = new Character ('\\');
			pattern = com.dorlafen.global.StringUtil.replace (pattern, "%", "\\%");
		}
		if (pattern.indexOf ('_') >= 0) {
			if (ESCAPE == null)
				ESCAPE = new Character ('\\');
			pattern = com.dorlafen.global.StringUtil.replace (pattern, "_", "\\_");
		}
		if (pattern.indexOf ('*') >= 0) {
			pattern = com.dorlafen.global.StringUtil.replace (pattern, "*", "%");
		}
		if (pattern.indexOf ('?') >= 0) {
			pattern = com.dorlafen.global.StringUtil.replace (pattern, "?", "_");
		}
		// A match is only a result identical to Boolean.TRUE, so any other outcome counts as no
		// match.
		return (com.valsalia.country.SqlExpr.createLike (1072, tableName, pattern, ESCAPE, null).evaluate (96, null) == Boolean.TRUE);
	}
}
