package com.valsalia.sql;

import com.valsalia.data.RecordCursor;
import com.valsalia.global.ComparableValue;

import java.sql.SQLException;
import java.util.Arrays;

/**
 * A table cursor over one table a statement handle reads (AccessResultSet): the handle (cursor),
 * whose table (a RowIdTable) gives the columns, bound in this cursor as they are first asked for,
 * and the row count; the row read now, by its row id (the cursor's state), fetched into the
 * table's row buffer, from which its values are read. Written from AccessResultSet.
 */
public abstract class AbstractResultSet extends BaseLob {
	protected TableCursor cursor;
	protected LobTarget[] columns;
	protected RowBuffer rowBuffer;

	protected AbstractResultSet(TableCursor cursor, String tableName) {
		super(cursor, tableName);
		this.cursor = cursor;
	}

	/** The kind of table read (4 for an Access table). */
	protected abstract int getTableKind() throws SQLException;

	/** The next value of the named auto-increment column, null when the table has none. */
	protected abstract Object getAutoIncrementValue(String autoIncName) throws SQLException;

	/** The catalog of the statement the table is read for. */
	protected String getDatabaseName() throws SQLException {
		return this.cursor.getCatalogName();
	}

	/** The row read now, null before the first. */
	private byte[] rowId;

	private RowIdTable getTable() throws SQLException {
		return (RowIdTable) this.cursor.getTable();
	}

	@Override
	public byte[] saveState() {
		return this.rowId;
	}

	/** Reads the row of the id into the buffer; false, before the first row, when it holds none. */
	@Override
	public boolean restoreState(byte[] state) throws SQLException {
		RowIdTable table = getTable();
		byte[][] ids = new byte[1][];
		this.rowId = null;
		if (state == null || !table.isRowValid(state)
				|| table.fetchRecords(this.cursor, state, 1, ids, this.rowBuffer, 0) != 1 || !Arrays.equals(ids[0], state))
			return false;
		((RecordBuffer) this.rowBuffer).position = 0;
		this.rowId = state;
		return true;
	}

	/** Moves to the row of that number, counted from the first. */
	@Override
	public boolean seekTo(RecordCursor key) throws SQLException {
		RowIdTable table = getTable();
		return restoreState(table.getRowIdAt(this.cursor, table.firstRowId(), key.getRecordNumber()));
	}

	@Override
	public boolean isLocked() throws SQLException {
		return this.rowId != null && getTable().isRowLocked(this.rowId);
	}

	@Override
	public int getRowNumber() throws SQLException {
		return this.rowId == null ? 0 : getTable().getRowPosition(this.rowId);
	}

	/** The column's value in the row read now; null before the first row. */
	@Override
	public Object getValue(LobTarget column, int absIndex, String charset) throws SQLException {
		return getTable().getColumnValue(this.rowId == null ? null : this.rowBuffer, column,
				this.session == null ? 0 : this.session.conversionMode, charset);
	}

	/** The columns, each bound in this cursor by the table once. */
	private LobTarget[] bindColumns() throws SQLException {
		for (int i = 0; i < this.columns.length; i++) {
			if (this.columns[i] == null) {
				this.columns[i] = getTable().buildBinding(this, i, this.session == null ? null : this.session.charset);
			}
		}
		return this.columns;
	}

	@Override
	protected int getColumnCount() throws SQLException {
		return bindColumns().length;
	}

	@Override
	protected LobTarget getColumn(int idx) {
		return this.columns[idx];
	}

	@Override
	protected LobTarget findColumn(ComparableValue name) throws SQLException {
		int index = getTable().indexOfKey(name);
		return index < 0 ? null : bindColumns()[index];
	}

	@Override
	public int getRowCount(boolean exact) throws SQLException {
		return getTable().computeRowCount(exact, 0);
	}

	/**
	 * The cursor reads no more; its handle stays with the session that keeps it for the table (it
	 * gives it back itself, AbstractConnection.openTable and SessionState.close).
	 */
	@Override
	protected void releaseResources(int option) {
		this.active = false;
		this.rowId = null;
	}
}
