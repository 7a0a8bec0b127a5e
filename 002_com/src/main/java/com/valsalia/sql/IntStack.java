/*
 * Row window that adds one int per slot in entries, next to the rows, values and nullFlags arrays
 * it inherits from RowWindow; RowCursor keeps row ids there.
 */
package com.valsalia.sql;

public class IntStack extends RowWindow {


    protected int[] entries;

    public    IntStack(int capacity, int struct) {
        super(capacity, struct);
        this.entries= new int[capacity];
    }

    protected int getLength(int subscript) {
        return this.entries[subscript];
    }

    protected void setLength(int subscript, int length){
        this.entries[subscript]= length;
    }

    /** Makes room for length rows from row start, the rows before start kept. */
    protected void ensureCapacity(int start, int length) {
        int need = start + length;
        if (need <= entries.length)
            return;
        entries = java.util.Arrays.copyOf(entries, need);
        rows = java.util.Arrays.copyOf(rows, need);
        values = java.util.Arrays.copyOf(values, need);
        nullFlags = java.util.Arrays.copyOf(nullFlags, need);
        // Arrays.copyOf pads object arrays with null, so slots from the old fetchSize up to need
        // get fresh value and null-flag arrays of columnCount width; with fetchSize 10, start 8
        // and length 5, need is 13 and slots 10 to 12 are filled.
        for (int i = fetchSize; i < need; i++) {
            values[i] = new Object[columnCount];
            nullFlags[i] = new boolean[columnCount];
        }
        fetchSize = need;
    }
}
