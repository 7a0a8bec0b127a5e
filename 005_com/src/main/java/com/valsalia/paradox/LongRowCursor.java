/*
 * Growable list of long[] rows that also acts as a BinaryCursor over those rows. The position is
 * zero-based, with -1 meaning before the first row and rowCount meaning after the last; move
 * clamps to those two values. readBytes turns one column of the current row into bytes with
 * ByteCodec. Adding, removing or clearing rows does not change the cursor, so the position can end
 * up past the new end.
 */
package com.valsalia.paradox;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;

import java.sql.SQLException;

public class LongRowCursor implements BinaryCursor
{
    private transient int rowCount;
    private transient long[][] rows;
    private transient long cursor;
    
    public long getRowCount() {
        return this.rowCount;
    }
    
    public long[][] getRows() {
        return this.rows;
    }
    
    /**
     * Sets the capacity only; the cursor starts before the first row, with no rows.
     */
    public LongRowCursor(final long size) {
        this.cursor = -1L;
        this.rows = new long[(int)size][];
    }
    
    /**
     * Copies row references under the source's lock. The new cursor starts before the first row
     * whatever the source's position.
     */
    public LongRowCursor(final LongRowCursor cursor) {
        this.cursor = -1L;
        synchronized (cursor) {
            this.rowCount = cursor.rowCount;
            this.rows = new long[this.rowCount][];
            System.arraycopy(cursor.rows, 0, this.rows, 0, this.rowCount);
        }
    }
    
    public synchronized long[] getRow(final long index) {
        return this.rows[(int)index];
    }
    
    public void addPair(final long first, final long second) {
        this.addRow(new long[] { first, second });
    }
    
    public synchronized void addRow(final long[] row) {
        this.ensureCapacity(this.rowCount + 1);
        this.rows[this.rowCount++] = row;
    }
    
    /**
     * Resets only the count; the old row references stay in the array until they are overwritten.
     */
    public synchronized void clearRows() {
        this.rowCount = 0;
    }
    
    /**
     * Shifts the later rows left by one, nulls the freed last slot and returns the removed row.
     */
    public synchronized long[] removeRow(final int index) {
        final long[] ret = this.rows[index];
        final int numMoved = this.rowCount - index - 1;
        if (numMoved > 0) {
            System.arraycopy(this.rows, index + 1, this.rows, index, numMoved);
        }
        this.rows[--this.rowCount] = null;
        return ret;
    }
    
    private void ensureCapacity(final int minCapacity) {
        final int oldCapacity = this.rows.length;
        if (minCapacity > oldCapacity) {
            int newCapacity = oldCapacity * 3 / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            this.rows = (long[][])ArrayUtil.copyRange(this.rows, 0, this.rowCount, newCapacity);
        }
    }
    
    @Override
    public void beforeFirst() {
        this.cursor = -1L;
    }
    
    @Override
    public void afterLast() throws SQLException {
        this.cursor = this.getRowCount();
    }
    
    /**
     * One-based: 0 before the first row and rowCount + 1 after the last.
     */
    @Override
    public long getRowNumber() throws SQLException {
        return this.cursor + 1L;
    }
    
    /**
     * Relative move. With 3 rows and the cursor at -1, move(2) lands on index 1 and returns true.
     * A further move(5) reaches 6, which is clamped to 3 and returns false; move(-10) clamps to
     * -1.
     */
    @Override
    public boolean move(final long offset) {
        this.cursor += offset;
        if (this.cursor < 0L || this.cursor >= this.getRowCount()) {
            if (this.cursor < 0L) {
                this.cursor = -1L;
            }
            else {
                this.cursor = this.getRowCount();
            }
            return false;
        }
        return true;
    }
    
    @Override
    public byte[] readBytes(final int colID) throws SQLException {
        // Needs the cursor on a row, which is when the last move returned true, and colID must be
        // within that row's length.
        return ByteCodec.longToBytes(this.getRow(this.cursor)[colID]);
    }
    
    /**
     * Nothing is buffered, so there is nothing to flush.
     */
    @Override
    public void flush() {
    }
    
    /**
     * Every row must have more than column entries, or the read fails.
     */
    public synchronized long[] getColumn(final int column) {
        final long[] result = new long[this.rowCount];
        for (int i = 0; i < this.rowCount; ++i) {
            result[i] = this.rows[i][column];
        }
        return result;
    }
    
    /**
     * Copies each row array, so the result does not share row storage with this list.
     */
    public synchronized long[][] copyRows() {
        final long[][] x = new long[this.rowCount][];
        for (int i = 0; i < this.rowCount; ++i) {
            x[i] = ArrayUtil.copyOf(this.rows[i]);
        }
        return x;
    }
    
    /**
     * Sorts only the used rows, using the given column order and a per-column sort direction.
     */
    public synchronized void sortRows(final int[] columnMap, final boolean[] sortDirection) {
        ArrayUtil.sort(this.rows, 0, this.rowCount, columnMap, sortDirection);
    }
}
