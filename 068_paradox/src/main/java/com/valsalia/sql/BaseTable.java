package com.valsalia.sql;

import java.sql.SQLException;

import com.valsalia.global.ObjectVector;
import com.valsalia.global.SQLState;

/**
 * A connection's cursor on a table: the storage that holds the shared table file, the columns a
 * statement has bound, and the rows fetched. The hooks are what the driver's cursor class gives.
 */
public abstract class BaseTable implements TableCursor {
	protected final TableStorage storage;
	private final String tableName;
	protected DataColumn[] columns;
	protected RowBuffer rowCursor;
	private boolean closed;

	protected BaseTable(TableStorage storage, String tableName) {
		this.storage = storage;
		this.tableName = tableName;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	/** The name the table's operations report it under. */
	protected String getOwner() {
		return tableName;
	}

	/** The table file behind the cursor. */
	protected AbstractTable getTable() {
		return storage.getFile();
	}

	/**
	 * Index rows of the table: kind 3 as DatabaseMetaData.getIndexInfo gives them (only unique
	 * indexes when uniqueOnly), kind 4 as getPrimaryKeys gives them.
	 */
	protected abstract ObjectVector getIndexInfo(int kind, boolean uniqueOnly, String encoding) throws SQLException;

	protected abstract void writeRecords(int mode, ObjectVector rows, ObjectVector columns, int type, boolean use64BitLengths) throws SQLException;

	protected abstract int getRowCount() throws SQLException;

	protected abstract Object getProperty(String token) throws SQLException;

	/**
	 * Reads the current row anew into buffer; false when there is none or it has been deleted.
	 */
	protected boolean refreshBuffer(byte[] buffer, boolean deleted) throws SQLException {
		if (deleted || rowCursor == null || rowCursor.rowids[rowCursor.position] == null)
			return false;
		AbstractTable t = getTable();
		RowBuffer rows = new RowBuffer(1, buffer.length);
		rows.records[0] = buffer;
		return t.readRows((TransactionLog) null, rowCursor.rowids[rowCursor.position], 1, new byte[1][], rows, 1) > 0;
	}

	@Override
	public void close(int code) throws SQLException {
		if (closed)
			return;
		closed = true;
		AbstractTable t = storage.getFile();
		if (t != null) {
			storage.setFile(null);
			t.release(1, code);
		}
	}

	protected void checkOpen() throws SQLException {
		if (closed)
			throw SQLState.SQLException("Table " + tableName + " has been closed.", 393216);
	}
}
