/*
 * Base for cell values walked with a cursor that starts at -1, before the first entry; subclasses
 * supply entries as ints, which are turned into bytes on read, and direction 81 reads them from
 * the end.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtil;
import com.valsalia.rowset.RowWriter;

import java.sql.SQLException;

public abstract class CellValue implements RowWriter {
	protected CellValue(boolean id, int direction) {
		this.shared = id;
		this.direction = direction;
	}

	public int size() {
		return getColumnCount();
	}

	public void reset() throws SQLException {
		cursor = -1;
	}

	public void release() throws SQLException {
		cursor = getColumnCount();
	}

	public int getRowCount() throws SQLException {
		return cursor + 1;
	}

	/**
	 * Moves the cursor by a relative step; landing outside 0..count-1 clamps it to -1 or count and
	 * returns false. With count 3 and cursor 1, a step of 5 gives 6, so the cursor becomes 3.
	 */
	public boolean isNull(int localId) throws SQLException {
		cursor += localId;
		if (cursor >= 0 && cursor < getColumnCount()) {
			return true;
		} else {
			if (cursor < 0) {
				cursor = -1;
			} else {
				cursor = getColumnCount();
			}
			return false;
		}
	}

	public byte[] getContent() throws SQLException {
		// With direction 81, count 3 and cursor 0, position 2 is read.
		return getBytesAt(direction != 81 ? cursor : (getColumnCount() - 1 - cursor));
	}

	public int getLength() throws SQLException {
		return getEntryInt(direction != 81 ? cursor : (getColumnCount() - 1 - cursor));
	}

	protected byte[] getBytesAt(int pos) throws SQLException {
		return ByteUtil.toBytes(getEntryInt(pos));
	}

	abstract protected int getEntryInt(int pos) throws SQLException;

	abstract public void addValue(int pos);

	abstract public void replaceValue(int pos, byte[] newValue);

	protected boolean shared;
	protected int direction;
	int cursor = -1;
}
