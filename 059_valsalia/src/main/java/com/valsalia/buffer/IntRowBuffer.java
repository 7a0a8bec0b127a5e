/*
 * Stores rows of ints in a growable array plus a row count, and also acts as a byte cursor over
 * those rows. Rows come in through addRow, addPair or addValue, and can be removed, read whole or
 * read one column at a time. Methods that change or read the row array lock the instance. The
 * cursor starts at -1, before the first row; advance moves it, and getBytes turns the int at the
 * cursor's row and column into bytes with ByteConverter.
 */
package com.valsalia.buffer;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteConverter;

import java.sql.SQLException;

public class IntRowBuffer implements com.valsalia.buffer.ByteRowCursor {

    public int getRowCount() {
        return rowCount;
    }

    public int[][] getRows() {
        return rows;
    }

    public IntRowBuffer(int intialSize) {
        rows = new int[intialSize][];
    }
    
    /**
     * Locks the original so the count and array are read together. Only row references are copied,
     * so both buffers share the same int[] rows. The new array is exactly rowCount long, so the
     * next add grows it.
     */
    public IntRowBuffer(IntRowBuffer original) {
        synchronized(original) {
            rowCount = original.rowCount;
            rows = new int[rowCount][];
            System.arraycopy(original.rows, 0, rows, 0, rowCount);
        }
    }

    public synchronized int[] getRow(int idx) {
        return rows[idx];
    }
    
    /**
     * Type and column are ignored; the value becomes a one-column row.
     */
    public void addValue(byte[] value, int type, String column) throws SQLException {
    	this.addRow(new int[] { ByteConverter.toInt(value) });
    }

    public void addPair(int id0, int id1) {
        this.addRow(new int[] { id0, id1 });
    }

    public synchronized void addRow(int[] row) {
        ensureCapacity(rowCount + 1);
        rows[rowCount++] = row;
    }
    
    /**
     * Only the count is reset; old row references stay in the array until later adds overwrite
     * them.
     */
    public synchronized void clear() {
        rowCount = 0;
    }

    /**
     * Later rows shift left by one; e.g. with rowCount 5 and idx 1, delta is 3, rows 2..4 move to
     * 1..3, and slot 4 is nulled.
     */
    public synchronized int[] removeRow(int idx) {
        int[] ret = rows[idx];
        int delta = rowCount - idx - 1;
        if (delta > 0)
            System.arraycopy(rows, idx + 1, rows, idx, delta);
        rows[--rowCount] = null;
        return ret;
    }
    
    /**
     * Grows by about half: length 10 needing 11 becomes 16, and length 0 needing 1 becomes 1,
     * because the minimum wins. Only the live range 0..rowCount is handed to the grow call.
     */
    private void ensureCapacity(int capacity) {
        int oldCapacity = rows.length;
        if (capacity > oldCapacity) {
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < capacity)
                newCapacity = capacity;
            rows = (int[][])ArrayUtil.grow(rows, 0, rowCount, newCapacity);
        }
    }

    private transient int rowCount;
    private transient int[][] rows;

    /**
     * -1 means before the first row and getRowCount() means after the last; getPosition reports
     * cursor + 1.
     */
    private transient int cursor = -1;

    public void rewind() {
		cursor = -1;
	}

    public void moveToEnd() throws SQLException {
		cursor = getRowCount();
	}
    
    public int getPosition() throws SQLException {
		return cursor + 1;
	}

	// Moves the cursor; when it leaves the rows it is parked before the first or after the last row.
	public boolean advance(int delta) {
		cursor += delta;
		// With 3 rows and cursor 1, advance(5) gives 6, which is parked at 3 and returns false.
		if (cursor >= 0 && cursor < getRowCount())
			return true;
	
		if (cursor < 0)
			cursor = -1;
		else
			cursor = getRowCount();
		return false;
	}
    
    /**
     * Valid only while the cursor is on a row, as after advance returned true.
     */
    public byte[] getBytes(int column) throws SQLException {
    	return ByteConverter.toBytes(getRow(cursor)[column]);
	}

    /**
     * Every row must have at least idx + 1 entries.
     */
    public synchronized int[] getColumn(int idx) {
        int[] ret = new int[rowCount];
        for (int i = 0; i < rowCount; i++)
            ret[i] = rows[i][idx];
        return ret;
    }

	public void close() {
	}

	public synchronized void selectRows(int[] filteredIndex, boolean[] filteredUsed) {
		ArrayUtil.select(rows, 0, rowCount, filteredIndex, filteredUsed);
	}
}
