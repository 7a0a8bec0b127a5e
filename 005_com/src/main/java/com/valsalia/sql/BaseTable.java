package com.valsalia.sql;

import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.StorageConfig;

import java.sql.SQLException;

/**
 * A table whose rows are addressed by key bytes instead of record numbers, read and written
 * through CachedTableAccess (engine kind 8 in JdbcConnection.openQueryResult). The table class of
 * that engine is not in this part; it implements these members.
 */
public abstract class BaseTable extends AbstractTable {
	protected BaseTable(String regFileName, String oid, int mode, int complexKeyType, int schemaCode, int schemaVersion)
			throws SQLException {
		super(regFileName, oid, mode, complexKeyType, schemaCode, schemaVersion);
	}

	/** Whether the row with this key may be changed without taking its lock. */
	protected abstract boolean isValid(byte[] key) throws SQLException;

	/** The key of the row the given number of rows away from rowRef, or null past either end. */
	protected abstract byte[] readBlock(AbstractTableQuery query, Object rowRef, long rows) throws SQLException;

	/** Prepares the table for rows that are about to be inserted. */
	protected abstract void beginLoad() throws SQLException;

	/** Inserts a row and gives its key. */
	protected abstract byte[] readRecords(AbstractTableQuery query, DbValue[] columns, Object[] values, ResultHolder holder,
			StorageConfig config, String tableName) throws SQLException;

	/** Updates the row with this key. */
	protected abstract Object readRowsFast(AbstractTableQuery query, byte[] key, Object field, Object[] values, Object[] oldValues,
			int[] types, boolean tolerant, StorageConfig config, String tableName) throws SQLException;

	/** Deletes the row with this key. */
	protected abstract boolean writeRow(AbstractTableQuery query, byte[] key, boolean tolerant, StorageConfig config, String tableName)
			throws SQLException;

	protected abstract boolean isDeleted(Object rowRef) throws SQLException;

	/** Key before the first row. */
	protected abstract byte[] buildIndexKey() throws SQLException;

	/** Key after the last row. */
	protected abstract byte[] buildKey() throws SQLException;
}
