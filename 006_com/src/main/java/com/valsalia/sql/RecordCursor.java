/*
 * Acts as a result-set cursor whose rows are identified by int positions, which are passed around
 * as byte keys. Every move, read, insert, update and delete goes to the ResultSetLoader held in
 * statement, together with the cursor's RecordBuffer state.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

import com.dorlafen.global.ByteUtils;

public class RecordCursor extends com.valsalia.sql.BaseResultSet {
	protected transient RecordBuffer state;

	protected RecordCursor(ResultSetLoader tw, String bs) {
		super(tw, bs);
		state = null;
	}

	protected AbstractGrid getGrid() {
		return state;
	}

	/**
	 * The position the loader reports for state serves as the current row's key.
	 */
	public byte[] getBytes() throws SQLException {
		return ByteUtils.toBytes(intValue());
	}

	public int intValue() throws SQLException {
		return ((ResultSetLoader) statement).getPosition(state);
	}

	public void moveBeforeFirst() throws SQLException {
		((ResultSetLoader) statement).reset(state);
	}

	public void moveLast() throws SQLException {
		((ResultSetLoader) statement).moveToEnd(state);
	}

	public boolean moveRelative(int step) throws SQLException {
		return ((ResultSetLoader) statement).advance(state, step);
	}

	public boolean moveToRowBytes(byte[] key) throws SQLException {
		// Both moveToRowBytes and seek decode a position and go through advanceTo with flag 1.
		int pos = ByteUtils.toInt(key);
		return seekPosition(pos, 1);
	}

	public boolean seek(com.valsalia.base.LobLocator locator)
			throws SQLException {
		int pos = locator.getInt();
		return seekPosition(pos, 1);
	}

	private boolean seekPosition(int pos, int flag) throws SQLException {
		return ((ResultSetLoader) statement).advanceTo(pos, state, flag);
	}

	protected int probeRow(Column[] cs, ResultSet result) throws SQLException {
		return ((ResultSetLoader) statement).loadFromResultSet(cs, result);
	}

	protected byte[] buildKeyBytes(Column[] cs, Object[] ss, ColumnFilter filter)
			throws SQLException {
		int key = ((ResultSetLoader) statement).insertRow(cs, ss, filter);
		return ByteUtils.toBytes(key);
	}

	protected byte[] encodeRecord(byte[] key, Object filter, Object[] source,
			Object[] valueSet, int[] pos, boolean mount) throws SQLException {
		// The key is decoded to a position and the loader's updateRow result is re-encoded. A
		// result of zero or below gives null.
		int position = ByteUtils.toInt(key);
		position = ((ResultSetLoader) statement).updateRow(
				position, filter, source, valueSet, pos, mount);
		return position > 0 ? ByteUtils.toBytes(position) : null;
	}

	protected boolean searchBytes(byte[] key, boolean dd) throws SQLException {
		int position = ByteUtils.toInt(key);
		return deleteAt(position, dd);
	}

	protected boolean seekCurrent(boolean dd) throws SQLException {
		int position = intValue();
		return deleteAt(position, dd);
	}

	private boolean deleteAt(int position, boolean dd) throws SQLException {
		// state.state is reset to 0 in finally, so the reset happens even when setRowFlag throws.
		try {
			return ((ResultSetLoader) statement).setRowFlag(position, dd);
		} finally {
			state.state = 0;
		}
	}

	public Object readValue(
			com.valsalia.sql.ColumnFactory col,
			int type, String charS)
			throws SQLException {
		return ((ResultSetLoader) statement).getValue(state,
				(ObjectColumn) col, type, charS);
	}

	/** Whether the current row is the null row, as its table tells (RowNumberTable.isNullRow). */
	public boolean hasMore() throws SQLException {
		return ((ResultSetLoader) statement).getTable().isNullRow(state.rows[state.position]);
	}

	public boolean isLocked() throws SQLException {
		int position = intValue();
		return ((ResultSetLoader) statement).hasRow(position);
	}
}
