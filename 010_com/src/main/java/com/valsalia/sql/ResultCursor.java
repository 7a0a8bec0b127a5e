package com.valsalia.sql;

import com.valsalia.expression.RowBuffer;
import com.valsalia.lob.LobData;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ResultCursor extends AbstractCursor {
	/**
	 * Transient, so a deserialized cursor has no open block until openCursor runs again.
	 */
	private transient BytesResultTable cursor = null;

	protected ResultCursor(QueryTable tableHandle, String currentTable) {
		super(tableHandle, currentTable);
	}

	/**
	 * Always the block opened by openCursor. It is null before that.
	 */
	@Override
	protected ResultTable getRow() {
		return this.cursor;
	}

	protected void openCursor(int readRows) throws SQLException {
		cursor = (BytesResultTable) database.getTableHandle().getCursor(database, readRows);
	}

	@Override
	protected int getResultType() {
		return -2;
	}

	@Override
	public void flushCursor() throws SQLException {
		( (QueryTable) this.database).resetToFirstBlock(this.cursor);
	}

	@Override
	public void refreshCursor() throws SQLException {
		( (QueryTable) this.database).resetToLastBlock(this.cursor);
	}

	@Override
	public boolean seekRow(long offset) throws SQLException {
		return ( (QueryTable) this.database).advanceBy(this.cursor, offset);
	}

	@Override
	public boolean writeObject(Object buffer) throws SQLException {
		return this.writeBytes(ValueUtil.toByteArray(buffer), 1);
	}

	@Override
	public boolean writeBlob(LobData buffer) throws SQLException {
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
		// The finally resets the cursor state to 0 even when updateRow throws.
		try {
			return( (QueryTable) this.database).updateRow(ValueUtil.toByteArray(pk), cd, so, ss, serial, regen);
		}
		finally {
			cursor.state = 0;
		}
	}

	@Override
	public Object fetch(ColumnValue templ, int seq, String cond) throws SQLException {
		return ( (QueryTable) this.database).fetchValue(cursor, (ColumnTemplate) templ, seq, cond);
	}

	@Override
	protected void fillBuffer(RowBuffer buffer, byte[] objs, int locks) throws SQLException {
		buffer.fill(getRow().currentBytes(), objs, locks);
	}
}
