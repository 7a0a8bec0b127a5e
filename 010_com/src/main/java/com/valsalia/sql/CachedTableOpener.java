/*
 * Opens tables through one static FileCache, backed by a QueryExecutor and shared by every
 * instance. Both static openers key the cache by a string and pass the connection, the statement
 * info and the key or name as arguments. A result of SQLID.TimeoutFlag becomes an SQLException
 * that names the configured timeout. openTableByKey wraps the cached CachedTableOpener in a new
 * ParamResultSet, while openTableByName returns the cached value itself as a ParamResultSet.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.valsalia.global.SQLID;
import com.valsalia.sql.StatementInfo;
import com.valsalia.storage.AbstractTable;
import com.valsalia.storage.FileCache;

import java.sql.SQLException;

public class CachedTableOpener extends AbstractTable {
	private Object owner;
	private static transient FileCache openCache = new FileCache(new QueryExecutor());

	protected CachedTableOpener(String tn, String cn, Object owner, int slot, int ti, int maxrows)
			throws SQLException {
		super(tn, cn, slot, ti, maxrows);
		this.owner = owner;
	}

	public Object getOwner() {
		return owner;
	}

	/**
	 * Only the owner reference is dropped, so getOwner returns null afterwards.
	 */
	@Override public void clearAll() throws SQLException {
		owner = null;
	}

	@Override protected FileCache getTableCache() {
		return openCache;
	}

	public static final ParamResultSet openTableByKey(AbstractConnection con, StatementInfo plugin, ProcedureDescriber key)
			throws SQLException {
		String keyId = key.toString();
		Object v = openCache.open(keyId, 4096, new Object[] { con, plugin, key },
				6, con.getConfig());
		if (v == SQLID.TimeoutFlag) {
			throw ErrorFactory.create("Timeout Interrupted Exception: beyond "
					+ con.getConfig().timeout + " msecs to open a table of " + plugin.getName()
					+ ".", 721152);
		}
		ParamResultSet buf = new ParamResultSet(plugin, (CachedTableOpener) v, con.getConfig(),
				con.getConfig().encoding);
		return buf;
	}

	public static final ParamResultSet openTableByName(AbstractConnection con, StatementInfo op, String tn)
			throws SQLException {
		String key = tn.toString();
		Object v = openCache
				.open(key, 4096, new Object[] { con, op, tn }, 6, con.getConfig());
		if (v == SQLID.TimeoutFlag) {
			throw ErrorFactory.create("Timeout Interrupted Exception: beyond "
					+ con.getConfig().timeout + " msecs to open a table of " + op.getName()
					+ ".", 721152);
		} else {
			return (ParamResultSet) v;
		}
	}
}
