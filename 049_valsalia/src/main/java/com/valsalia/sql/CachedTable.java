/*
 * Wraps a cached value as an entry in one static EntryCache, which all CachedTable instances share
 * and which is built with a TableLoader. openTable keys that cache by the statement metadata's
 * string form and asks it to get or create an entry, passing the connection, column metadata and
 * statement metadata. It then wraps the entry in a ResultSetHandle using the connection's read
 * mode. releaseCache only drops the held value.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.CacheEntry;
import com.valsalia.concurrent.EntryCache;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

public class CachedTable extends CacheEntry {
	private Object cachedValue;

	private static transient EntryCache tableCache = new EntryCache(
			new TableLoader());

	protected CachedTable(String s, String s1, Object value, int i, int j, int k)
			throws SQLException {
		super(s, s1, i, j, k);
		cachedValue = value;
	}

	public Object getCachedValue() {
		return cachedValue;
	}

	public void releaseCache() throws SQLException {
		cachedValue = null;
	}

	protected EntryCache getManager() {
		return tableCache;
	}

	public static final ResultSetHandle openTable(
			BaseConnection connection, ColumnMeta columnmeta,
			StatementMetaData statementmeta) throws SQLException {
		// The string form of the statement metadata is the only part of the request used as the
		// cache key.
		String s = statementmeta.toString();
		CachedTable cachedtable = (CachedTable) tableCache
				.getOrCreate(s, 4096, new Object[] {
						connection, columnmeta, statementmeta }, 6,
						connection.getFileOptions());
		// A null from getOrCreate is reported as the open having taken longer than the
		// connection's file-options timeout.
		if (cachedtable == null) {
			throw SQLState
					.SQLException((new StringBuffer())
							.append("Timeout Interrupted Exception: beyond ")
							.append(connection.getFileOptions().timeout)
							.append(" msecs to open a table of ")
							.append(columnmeta.getTable())
							.append(".")
							.toString(), 721152);
		}
		return new ResultSetHandle(columnmeta,
				cachedtable, connection
						.getFileOptions().readMode);
	}
}
