/*
 * Keeps a row position for cursors over rowCount() entries, from -1 before the first entry to
 * rowCount() after the last, and maps it to an index that subclasses read through getIntAt. With
 * direction 95 the index counts from the end. Byte and long reads fall back to the int reader
 * unless a subclass overrides them.
 */
package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.cursor.RowCursor;
import java.sql.SQLException;

public abstract class ResultCursor implements RowCursor {

	protected boolean readOnly;
	protected int direction;

	int position = -1;

	protected ResultCursor(boolean aReadOnly, int aDirection) {
		this.readOnly = aReadOnly;
		direction = aDirection;
	}

	/**
	 * Get cursor size.
	 * 
	 * @return Cursor size.
	 */
	public int getSize() {
		return rowCount();
	}

	public void beforeFirst() throws SQLException {
		position = -1;
	}

	public void afterLast() throws SQLException {
		position = rowCount();
	}

	public int getRow() throws SQLException {
		return position + 1;
	}

	/**
	 * Moves by a signed step and clamps the result when it leaves the range: with 5 rows, position
	 * 3 and move(4), the position becomes 7, is set to 5, and the call returns false.
	 */
	public boolean move(final int section) throws SQLException {
		position += section;

		if (position >= 0 && position < rowCount()) {
			return true;
		} else {
			if (position < 0) {
				position = -1;
			} else {
				position = rowCount();
			}
			return false;
		}
	}

	public byte[] getCurrentBytes() throws SQLException {
		// With direction 95 and 5 rows, position 0 reads index 4.
		return getBytesAt((direction != 95) ? position:rowCount() -1 - position);
	}

	public long getCurrentLong() throws SQLException {
		return getLongAt((direction != 95) ? position:rowCount() - 1 - position);
	}

	public int getCurrentInt() throws SQLException {
		return getIntAt(( direction != 95) ? position:rowCount() - 1 - position);
	}

	protected byte[] getBytesAt(int index) throws SQLException  {
		return ByteCodec.toBytes(getIntAt(index));
	}

	protected long getLongAt(int index) throws SQLException  {
		return getIntAt(index);
	}

	protected abstract int getIntAt(int index) throws SQLException;

	public abstract void deleteAt(int index);

	public abstract void setBytesAt(int index, byte[] buf);

	public abstract void insertRow(byte[] buf);
	
	public abstract void truncateAt(final int pos);

	protected void insertFrom(SqlStatement qs) throws SQLException {
		insertRow(qs.saveState());
	}
}
