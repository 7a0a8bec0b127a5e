package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.InstanceFactory;
import com.valsalia.concurrent.TableContext;

import java.sql.SQLException;

/**
 * Creates ParadoxTableFile instances. The tableFactory argument must be a DbFile, or the cast fails.
 */
final class ParadoxValueFactory implements InstanceFactory {

	/**
	 * Open a paradox table and create a ParadoxTableFile.
	 */
	@Override
	public java.lang.Object create(
	        final String tableName,
	        final int tableType,
	        final java.lang.Object tableFactory,
	        final int tableOpenMode,
	        final TableContext instance,
	        final Object stat
	        )
		throws SQLException {
		// The open mode is passed before the table type, the reverse of this method's parameter
		// order.
		return new ParadoxTableFile(tableName,
                                           (DbFile)tableFactory,
                                           tableOpenMode,
                                           tableType,
                                           instance
                                           	.openOptions,
                                           instance.settings,
                                           instance.properties);
	}

	/**
	 * Constructs a value factory for creating ParadoxTableFile
	 */
	protected ParadoxValueFactory() {}

}
