/*
 * Table wrapper that holds a key object and shares one static ObjectCache, built with a
 * CacheLoader, across all instances. The two static open methods acquire an entry from that cache
 * under a string key, passing the context, schema and identity or title as loader arguments. Both
 * turn an SQLID.TimeoutFlag result into an SQLException with code 721152 naming the timeout in
 * milliseconds and the table.
 */
package com.valsalia.sql;

import com.dorlafen.global.SqlExceptions;
import com.valsalia.core.ObjectCache;
import com.valsalia.core.TableBase;
import com.valsalia.global.SQLID;

import java.sql.SQLException;

public class CachedTable extends TableBase
{
	private Object tableKey;
	private static transient ObjectCache sharedCache = new ObjectCache(
			new CacheLoader());

	protected CachedTable(String name, String alias, Object tableKey, int rowIndex, int affectedRows, int mode)
			throws SQLException {
		super(name, alias, rowIndex, affectedRows, mode);
		this.tableKey = tableKey;
	}

	public Object getHandle() {
		return this.tableKey;
	}

	@Override
	public void release() throws SQLException
	{
		// Only this instance's key is cleared; the shared cache and its entries are left as they
		// are.
		this.tableKey = null;
	}

	@Override
	protected ObjectCache getCache()
	{
		return sharedCache;
	}

	public static final TableHandle openTable(OpenContext context, com.valsalia.model.TableDef schema, TableIdentity identity)
			throws SQLException {
		String key = identity.toString();
		Object obj = sharedCache.acquire(key, 4096,
				new Object[] { context, schema, identity }, 6,
				context.getSettings());
		if (obj == SQLID.TimeoutFlag)
			throw SqlExceptions.create("Timeout Interrupted Exception: beyond "
					+ context.getSettings().timeoutMillis
					+ " msecs to open a table of " + schema.getTableName()
					+ ".", 721152);
		// openTable wraps the cached CachedTable in a new TableHandle, whereas openTableByName
		// casts the cached object itself to TableHandle.
		return new TableHandle(schema, (CachedTable) obj,
				context.getSettings(), context.getSettings().flags);
	}

	public static final TableHandle openTableByName(OpenContext context, com.valsalia.model.TableDef schema, String title)
			throws SQLException {
		String key = title.toString();
		Object obj = sharedCache.acquire(key, 4096,
				new Object[] { context, schema, title }, 6,
				context.getSettings());
		if (obj == SQLID.TimeoutFlag) {
			throw SqlExceptions.create("Timeout Interrupted Exception: beyond "
					+ context.getSettings().timeoutMillis
					+ " msecs to open a table of " + schema.getTableName()
					+ ".", 721152);
		}
		return (TableHandle) obj;
	}
}
