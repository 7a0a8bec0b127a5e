package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * The source DatabaseConnection.newScanSource builds for READ COMMITTED over a table of keyed byte
 * rows: a TableResultSet whose rows are read through the steps FilteredRowSet (the higher levels)
 * lays its PendingChanges over. Here each step gives the table's rows as they are.
 */
public class IndexedScanSource extends TableResultSet {

	public IndexedScanSource(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
		super(conn, alias, db, type, settings);
	}

	/** Takes table as the one this source reads. */
	public void attach(BaseTable table) {
		setHandle(table);
	}

	/** The table's row count. */
	protected int getRowLimit(boolean fetch) throws SQLException {
		return getHandle().getRowCount(fetch, connectionParams.timeout);
	}

	/** Whether rows read now are the table's own (nothing laid over them). */
	protected boolean isStable() {
		return true;
	}

	/** The keys of the rows that satisfy condition, column as the table selected them. */
	protected ColumnVector selectRows(ColumnVector column, RowBuffer2 buffer, Condition condition, int limit,
			String location) throws SQLException {
		return column;
	}

	/** The buffer's rows as the table read them. */
	protected void mergeRows(RowBuffer2 buffer) throws SQLException {
	}

	/** The bytes of the row of key, row as the table read it. */
	public byte[] lookupRow(byte[] key, byte[] row) throws SQLException {
		return row;
	}

	/** Puts entry's row in the buffer as its one row, so a condition reads it. */
	protected void loadRow(RowBuffer2 buffer, ByteArrayKey entry) {
		buffer.rowCount = 1;
		buffer.keys[0] = entry.id;
		buffer.setRowBytes(0, entry.nonce);
	}
}
