package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * The source DatabaseConnection.newRowSource builds for READ COMMITTED over a table of
 * fixed-length records: a BlobWrapper whose rows are read through the steps OverlayResultSet (the
 * higher levels) lays its RowOverlay over. Here each step gives the table's rows as they are.
 */
public class BaseResultSet extends BlobWrapper {

	public BaseResultSet(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
		super(conn, alias, db, type, settings);
	}

	public LockingTable getTable() throws SQLException {
		return getLockingTable();
	}

	/** Takes table as the one this source reads. */
	public void registerWith(BaseTable table) {
		setHandle(table);
	}

	/** The table's row count. */
	protected int countRows(boolean implicit) throws SQLException {
		return getHandle().getRowCount(implicit, connectionParams.timeout);
	}

	/** Whether rows read now are the table's own (nothing laid over them). */
	protected boolean isOverlayClean() {
		return true;
	}

	/** The record numbers of the rows that satisfy where, results as the table selected them. */
	protected ColumnVector readOverlayRows(ColumnVector results, IntArrayBuffer sharedBuffer, Condition where,
			int type, String sql) throws SQLException {
		return results;
	}

	/** The buffer holds rows off, off + 1, ... as the table read them. */
	protected void fillOverlayBuffer(int off, IntArrayBuffer buffer) throws SQLException {
	}

	/** The length of row rowId's bytes that buffer holds, value as the table read it. */
	public int readOverlayBytes(int rowId, byte[] buffer, int value) throws SQLException {
		return value;
	}

	/** Puts entry's bytes in the shared buffer as its one row, so a condition reads them. */
	protected void loadEntry(IntArrayBuffer buffer, KeyEntry entry) {
		buffer.firstRow = 0;
		buffer.rowCount = 1;
		System.arraycopy(entry.bytes, 0, buffer.data, 0, entry.bytes.length);
		buffer.lengths[0] = entry.bytes.length;
		buffer.rowStarts[0] = entry.rowId;
	}
}
