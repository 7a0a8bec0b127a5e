/*
 * Keeps one shared table entry per key in a static ObjectCache built with a CachedTableFactory,
 * and gives callers result-set wrappers over it. Both openTable overloads look their key up
 * through cache.get, passing the connection, source and third argument as factory input, and turn
 * a timeout into an SQLException. release only drops the owner reference.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.SharedResource;
import com.valsalia.global.ConversionErrors;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

public class CachedTable extends SharedResource {

	private Object owner;

	protected CachedTable(String name, String path, Object owner, int type, int mode, int flags) throws SQLException {
		super(name, path, type, mode, flags);
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	@Override
	public void release() throws SQLException {
		// Clears only the owner; this method does not touch the cache.
		this.owner = null;
	}

	@Override
	protected ObjectCache getCache() {
		return cache;
	}
	/**
	 * Static, so every CachedTable shares this one cache, which getCache hands to SharedResource.
	 */
	private static transient ObjectCache cache = new ObjectCache(new CachedTableFactory());

	public static final WrappedResultSet openTable(AbstractConnection connection, TableName source, ProcedureMetadata procedure) throws SQLException {
		String key = procedure.toString();
		Object entry = cache.get(key, 4096, new Object[] { connection, source, procedure }, 6, connection.getConfig());
		// The TIMEOUT sentinel is compared by identity, and the message reports the configured
		// timeoutMillis.
		if (entry == com.valsalia.global.Sentinel.TIMEOUT)
			throw ConversionErrors.create("Timeout Interrupted Exception: beyond " + connection.getConfig().timeoutMillis + " msecs to open a table of " + source.getPathName() + ".", 721152);
		return new WrappedResultSet(source,(CachedTable)entry,connection.getConfig(),connection.getConfig().charset);
	}

	public static final WrappedResultSet openTable(AbstractConnection connection, TableName source, String tableName) throws SQLException {
		String key = tableName.toString();
		Object entry = cache.get(key, 4096, new Object[] { connection, source, tableName }, 6, connection.getConfig());
		if (entry == com.valsalia.global.Sentinel.TIMEOUT)
			throw ConversionErrors.create("Timeout Interrupted Exception: beyond " + connection.getConfig().timeoutMillis + " msecs to open a table of " + source.getPathName() + ".", 721152);
		return ((WrappedResultSet) entry);
	}

}
