/*
 * Holds a growable array of int rows, with slots past size unused, plus a cursor that moves over
 * them like a result set: -1 sits before the first row and size after the last. Rows are stored
 * and returned by reference, so changing an added or returned array changes the list.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public class IntRowList {
    private transient int size;
    private transient int[][] rows;

    private transient int cursor = -1;

    public int getSize() {
        return size;
    }
    public int[][] getRows() {
        return rows;
    }

    public IntRowList(int capacity) {
        this.rows = new int[capacity][];
    }

    public IntRowList(IntRowList other) {
        synchronized(other) {
            size = other.size;
            rows = new int[size][];
            // Only the row references are copied, and the new array holds exactly size rows, so
            // the next add grows it.
            System.arraycopy(other.rows, 0, rows, 0, size); // shallow copy
        }
    }

    public synchronized int[] getRow(int i) {
        return rows[i];
    }

    public void addPair(int key, int value) {
        add(new int[]{key,value});
    }

    public synchronized void add(int[] row) {
        ensureCapacity(size + 1);
        rows[size++] = row;
    }

    public synchronized void setRow(int i, int[] row) {
        if (i >= 0 && i < size) {
            rows[i] = row;
        }
    }

    /**
     * Only the count is reset; the old row references stay in the array until they are
     * overwritten.
     */
    public synchronized void clear() {
        size = 0;
    }

    public synchronized int[] removeRow(int i) {
        int[] old = rows[i];
        int numMoved = size - i - 1;
        if (numMoved > 0){ 
            System.arraycopy(rows, i+1, rows, i, numMoved);
        }
        rows[--size] = null; // let gc to it's work
        return old;
    }
    /**
     * Removes rows from fromIndex up to but not including toIndex. With size 5, removing 1..3
     * moves rows 3 and 4 down to 1 and 2, then clears slots 4 and 3 until size is 3.
     */
    public synchronized void removeRange(int fromIndex, int toIndex) {
        int numMoved = size - toIndex; 
        System.arraycopy(rows, toIndex, rows, fromIndex, numMoved);
        int newSize = size - (toIndex-fromIndex);
        while (size != newSize){
        	rows[--size] = null;
        }
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = rows.length;
        if (minCapacity > oldCapacity) {
            Object oldData = rows;
            // Grows by half plus one, so 4 slots become 7 and an empty array becomes 1; a larger
            // request wins if that growth falls short.
            int newCapacity = (oldCapacity * 3)/2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            this.rows = (int[][])ArrayUtil.copyRange(oldData, 0, size, newCapacity);
        }
    }

    public void resetCursor() {
        this.cursor = -1;
    }
    public void moveToEnd() throws SQLException {
        this.cursor = getSize();
    }
    /**
     * Reports the cursor as a 1-based position, so the slot before the first row gives 0.
     */
    public int getPosition() throws SQLException {
        return this.cursor + 1;
    }
    /**
     * Moves by offset and clamps a miss to -1 or size. With size 3 and the cursor at -1, an offset
     * of 1 reaches row 0 and returns true, while an offset of 5 leaves the cursor at 3 and returns
     * false.
     */
    public boolean moveCursor(int offset) {
        this.cursor += offset;
        if (this.cursor >= 0 && this.cursor < getSize()) {
            return true;
        } else {
            if (this.cursor < 0) {
                this.cursor = -1;
            } else {
                this.cursor = getSize();
            }
            return false;
        }
    }
    public byte[] getCellBytes(int columnIdx) throws SQLException {
        // Reads from the row under the cursor, so the cursor must be on a row.
        return ByteCodec.intToBytes(getRow(cursor)[columnIdx]);
    }

    public synchronized int[] getColumn(int idx) {
        int[] columns = new int[size];
        // The index advances inside the assignment, so each pass reads rows[i][idx] and then moves
        // on.
        for (int i = 0; i < size; columns[i] = rows[i++][idx]);
        return columns;
    }
    public synchronized int[][] copyRows() {
        int[][] ret = new int[size][];
        for (int i = 0; i < size; i++){
        	ret[i] = ArrayUtil.copyOf(rows[i]);
		}
        return ret;
    }

    public void flush() {
    }
    
    public void applyMask(int[] index, boolean[] mask){
    	ArrayUtil.sort(rows, 0, size, index, mask);
    }
}
