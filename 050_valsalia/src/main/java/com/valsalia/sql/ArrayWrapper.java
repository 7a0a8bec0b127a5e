package com.valsalia.sql;

import com.valsalia.concurrent.ExecutionContext;
import com.valsalia.global.ArrayUtil;
import com.valsalia.sql.common.TableName;

import java.sql.SQLException;

/**
 * The source of a table that a TableBase stores (an XML table): DatabaseConnection.newSelectSource
 * builds it for a transaction without isolation or with READ UNCOMMITTED, and its ResultImpl reads
 * and writes rows through it: an insert is the table's fetchIndexed, an update fetchRecords, a
 * delete lockRecord, each with this source and its settings; a row is read into the result's row
 * holder with loadRow.
 */
public class ArrayWrapper extends BaseTable2 {

	public ArrayWrapper(ConnectionBase conn, String alias, TableName db, int type, ExecutionContext settings) {
		super(conn, alias, db, type, settings);
	}

	public TableBase getTableBase() throws SQLException {
		return (TableBase) getHandle();
	}

	/** Drops the rows the holder has read. */
	protected void clear(IntIndexBase handle) {
		handle.count = 0;
		handle.cursor = 0;
	}

	/** Rows are written to the table as they change (encodeBlock, encodeRow); nothing waits in the holder. */
	protected void flush(IntIndexBase handle) {
	}

	/** Whether the holder has read a row at ordinal what. */
	protected boolean isSet(IntIndexBase handle, int what) {
		return what >= 0 && what < handle.count && handle.rows[what] != null;
	}

	/** The record number of the holder's current row. */
	protected int getRowId(IntIndexBase handle) {
		return handle.toRowNumber(handle.cursor);
	}

	/** Reads the record key and the count rows after it into the holder; whether one was read. */
	protected boolean insert(int key, IntIndexBase handle, int count) throws SQLException {
		return getTableBase().loadRow(tableRef, key, handle, count, connectionParams.timeout);
	}

	/** Appends a row; its record number. */
	protected int encodeRow(int[] columns, Object[] values, Object[] types) throws SQLException {
		return getTableBase().fetchIndexed(this, columns, values, types, connectionParams, location);
	}

	/** Appends the rows of a result (INSERT ... SELECT), its columns in order into columns; how many. */
	protected int readRow(int[] columns, java.sql.ResultSet rows) throws SQLException {
		int count = 0;
		while (rows.next()) {
			Object[] values = new Object[columns.length];
			for (int i = 0; i < values.length; i++)
				values[i] = rows.getObject(i + 1);
			encodeRow(columns, values, null);
			count++;
		}
		return count;
	}

	/** Whether record recno holds a row: one is read from it. */
	protected boolean isActive(int recno) throws SQLException {
		TableBase table = getTableBase();
		return table.readRows(tableRef, recno, 1, new OffsetRange(1, table.getColumnCount()), connectionParams.timeout) > 0;
	}

	/** Updates record recno, whose row the holder reads; peek only asks whether it may. */
	protected int encodeBlock(IntIndexBase handle, int recno, int[] columns, Object[] values, Object[] expressions,
			int[] evalColumns, boolean peek) throws SQLException {
		return getTableBase().fetchRecords(this, recno, handle, columns, values, expressions, evalColumns, peek,
				connectionParams, location);
	}

	/** Deletes record recno. */
	protected boolean setFlag(int recno, boolean delete) throws SQLException {
		return getTableBase().lockRecord(this, recno, delete, connectionParams, location);
	}

	protected Object getColumnValue(IntIndexBase handle, ValueSource column, int mode, String location)
			throws SQLException {
		return getTableBase().evalColumn(handle.rows[handle.cursor], column, mode, location);
	}

	/**
	 * Fills a temporary index just made over this source (IndexedCursor leaves it to the source):
	 * each row of the table put in the index cursor's row handler, and its key added.
	 */
	@Override
	protected void onIndexCreated(IndexAccessor index) throws SQLException {
		TableBase table = getTableBase();
		OffsetRange row = new OffsetRange(1, table.getColumnCount());
		int count = table.getRowCount(true, connectionParams.timeout);
		for (int recno = 1; recno <= count; recno++) {
			if (table.readRows(null, recno, 1, row, 0) > 0) {
				indexCache.writeRow(recno, row.rows[0]);
				index.addKey(com.valsalia.expr.ExpressionUtil.resolveValue(index.getExpression(),
						connectionParams.flags, connectionParams.location), recno, connectionParams.location);
			}
		}
	}

	/** Gives the result's row holder back to its table when the result closes. */
	@Override
	protected void initStatement(BufferKey holder) {
		try {
			getTableBase().releaseRowHolder(holder);
		} catch (SQLException ex) {
			// the table is closed, and its holders with it
		}
	}

	/** Locks the record the row bytes number for owner; a lock held elsewhere throws. */
	@Override
	protected boolean writeValue(Object owner, byte[] row) throws SQLException {
		getTableBase().lockRowid(owner, ArrayUtil.toInt(row), false, connectionParams.timeout);
		return true;
	}

	/** Releases owner's lock on the record the row bytes number. */
	@Override
	protected boolean readValue(Object owner, byte[] row) throws SQLException {
		return getTableBase().unlockByKey(owner, row);
	}
}
