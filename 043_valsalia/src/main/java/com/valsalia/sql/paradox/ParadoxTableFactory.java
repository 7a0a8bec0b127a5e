/*
 * Creates a ParadoxTableFile for each table that is opened, taking its open, lock and buffer modes
 * from the connection configuration.
 */
package com.valsalia.sql.paradox;

import com.valsalia.storage.TableFactory;
import com.valsalia.storage.StorageFile;
import com.valsalia.storage.ConnectionConfig;

import java.sql.SQLException;

final class ParadoxTableFactory implements TableFactory {
	public Object create(String name, int error, Object table,
			int mode, ConnectionConfig config, Object cache) throws SQLException {
		// The table argument must be a StorageFile; any other object makes the cast throw.
		return new ParadoxTableFile(name, (StorageFile) table, mode,
				error, config.openMode,
				config.lockMode, config.bufferMode);
	}

	protected ParadoxTableFactory() {
	}
}
