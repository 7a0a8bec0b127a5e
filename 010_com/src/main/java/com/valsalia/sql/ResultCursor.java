/*
 * Row cursor whose current rows live in a BytesResultTable obtained from the table handle. Every
 * navigation, key seek, filter, update and fetch is forwarded to the inherited database object
 * cast to QueryTable, and that table buffer is passed along. openCursor must run before the other
 * operations, because the buffer starts out null.
 */
package com.valsalia.sql;

import com.valsalia.util.BlockWriter;
import com.valsalia.filter.FilterCondition;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultCursor extends AbstractCursor {
	/**
	 * Being transient, the buffer is not kept when the cursor is serialized.
	 */
	private transient BytesResultTable cursor = null;

	protected ResultCursor(QueryTable tableHandle, String currentTable) {
		super(tableHandle, currentTable);
	}

	@Override
	protected ResultTable getRow() {
		return this.cursor;
	}

	protected void openCursor(int readRows) throws SQLException {
		cursor = (BytesResultTable) database.getTableHandle().getCursor(database, readRows);
	}

	@Override
	protected int getRowIdType() {
		return -2;
	}

	@Override
	public void rewind() throws SQLException {
		( (QueryTable) this.database).resetToFirstBlock(this.cursor);
	}

	@Override
	public void moveAfterLast() throws SQLException {
		( (QueryTable) this.database).resetToLastBlock(this.cursor);
	}

	@Override
	public boolean moveRelative(long offset) throws SQLException {
		return ( (QueryTable) this.database).advanceBy(this.cursor, offset);
	}

	@Override
	public boolean seekByKey(Object buffer) throws SQLException {
		// Key seeks and filters both end up in loadBlock with type 1. Only the byte source
		// differs: the converted key in one case, the filter's own bytes in the other.
		return this.writeBytes(ValueUtil.toByteArray(buffer), 1);
	}

	@Override
	public boolean acceptsFilter(FilterCondition buffer) throws SQLException {
		return this.writeBytes(buffer.getBytes(), 1);
	}

	private boolean writeBytes(byte[] buffer, int type) throws SQLException {
		return ( (QueryTable) database).loadBlock(buffer, cursor, type);
	}

	@Override
	protected int bindResult(Column[] cols, ResultSet result) throws SQLException {
		return ( (QueryTable) this.database).loadFromResultSet(cols, result);
	}

	@Override
	protected Object evaluate(Column[] cols, Object[] funcs, ResultHolder holder) throws SQLException {
		return ( (QueryTable) this.database).encodeRow(cols, funcs, holder);
	}

	@Override
	protected Object processRow(Object pk, Object cd, Object[] so, Object[] ss, int[] serial, boolean regen) throws SQLException {
		try {
			return( (QueryTable) this.database).updateRow(ValueUtil.toByteArray(pk), cd, so, ss, serial, regen);
		}
		finally {
			// Resetting state in finally clears the buffer's state whether updateRow returns
			// normally or throws.
			cursor.state = 0;
		}
	}

	@Override
	public Object fetch(ColumnValue templ, int seq, String cond) throws SQLException {
		return ( (QueryTable) this.database).fetchValue(cursor, (HandledElement) templ, seq, cond);
	}

	@Override
	protected void writeBlock(BlockWriter buffer, byte[] objs, int locks) throws SQLException {
		// The current row is converted to bytes by the table buffer and written together with the
		// caller's objs and locks.
		buffer.write(getRow().currentBytes(), objs, locks);
	}
}
