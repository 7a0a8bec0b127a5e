package com.valsalia.sql.paradox;

import com.valsalia.concurrent.DbFile;
import com.valsalia.concurrent.InstanceFactory;
import com.valsalia.concurrent.TableContext;

import java.sql.SQLException;

/**
 * Creates ParadoxTable2 instances. The tableFactory argument must be a DbFile, or the cast fails.
 */
final class ParadoxValueFactory implements InstanceFactory {

	/**
	 * Open a paradox table and create a ParadoxTable2.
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
		return new ParadoxTable2(tableName,
                                           (DbFile)tableFactory,
                                           tableOpenMode,
                                           tableType,
                                           instance
                                           	.openOptions,
                                           instance.settings,
                                           instance.properties);
	}

	/**
	 * Constructs a value factory for creating ParadoxTable2
	 */
	protected ParadoxValueFactory() {}

}
