/*
 * Creates a new DBFTable for each call, passing the table name, the storage cast to
 * StorageStrategy, the level, the mode, and the charset name and properties from the options.
 */
package com.valsalia.sql.dbf;

import com.valsalia.c.InstanceFactory;
import com.valsalia.c.StorageStrategy;
import com.valsalia.c.TableOptions;

import java.sql.SQLException;

final class DbfTableFactory implements InstanceFactory {

	@Override
	public Object create(String table, int mode, Object storage,
			int level, TableOptions flag, Object shm) throws SQLException {
		return new DBFTable(table, (StorageStrategy) storage, level, mode, flag.charsetName, flag.properties);
	}

	protected DbfTableFactory() {}
}
