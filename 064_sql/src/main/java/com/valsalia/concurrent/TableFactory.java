package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Creates the shared table object of a pool (ResourcePool) for a file.
 */
public interface TableFactory {
	/**
	 * @param tableName the key of the table in the pool
	 * @param type options of the statement that opens it
	 * @param instance the table's file
	 * @param tableFlags access mode of the table's files
	 * @param config the opening connection's settings
	 */
	Object create(String tableName, int type, Object instance, int tableFlags, Session config, Object param)
			throws SQLException;
}
