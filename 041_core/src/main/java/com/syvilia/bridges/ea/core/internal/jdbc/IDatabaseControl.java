package com.syvilia.bridges.ea.core.internal.jdbc;

import com.syvilia.bridges.ea.core.jdbc.IDatabaseAccess;

/**
 * The database of an EA resource, with transaction and connection control.
 */
public interface IDatabaseControl extends IDatabaseAccess {

	boolean supportsTransactions();

	/**
	 * @return whether anything was committed
	 */
	boolean commit();

	/**
	 * Closes the connection; uncommitted changes are dropped.
	 */
	void close();

	/**
	 * Commits, closes and opens the connection again.
	 * 
	 * @return whether the connection works afterwards
	 */
	boolean resetConnection();

	/**
	 * @return the database type name of the column, or <code>null</code>
	 */
	String getColumnType(String table, String column);
}
