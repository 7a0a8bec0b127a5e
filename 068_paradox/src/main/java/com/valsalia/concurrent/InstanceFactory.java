package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Opens the shared object of a table file the first time a TableCache is asked for it.
 */
public interface InstanceFactory {
	Object create(String tableName, int tableType, Object tableFactory, int tableOpenMode, TableContext instance, Object stat) throws SQLException;
}
