package com.valsalia.sql;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.sql.SerializableRowSet;
import com.valsalia.concurrent.ObjectCache;
import com.valsalia.concurrent.PooledFile;

import java.sql.SQLException;

/**
 * The rows of a stored query, kept as a SerializableRowSet under the table's name; a
 * CursorResultSet reads a copy of them. ResultSetOpener builds it, and builds the cursor of a
 * view from the view's SELECT.
 */
class CachedTable extends PooledFile {
	private SerializableRowSet rows;

	CachedTable(String tableName, String label, SerializableRowSet rows, int accessMode, int lockTimeout, int delayMillis)
			throws SQLException {
		super(tableName, label, accessMode, lockTimeout, delayMillis);
		this.rows = rows;
	}

	Object getRows() {
		return rows;
	}

	/** The rows are dropped with the table. */
	public void close() throws SQLException {
		rows = null;
	}

	/** Opened for one cursor at a time, not kept in an object cache. */
	protected ObjectCache getPool() {
		return null;
	}

	/** A view read as a table source: its SELECT runs through ResultSetOpener. */
	static AbstractMetaDataSet openTableByName(JdbcConnection connection, QualifiedName name, String sql) throws SQLException {
		return (AbstractMetaDataSet) new ResultSetOpener().create(name.toString(), 6, new Object[] {connection, name, sql}, 0,
				connection.getStorageConfig(), null);
	}
}
