/*
 * Records per-column sizes in an int array that is indexed directly by column and sized by
 * capacity, not by columnCount.
 */
package com.valsalia.sql;

public class IntArrayBuffer extends RecordBuffer {

    public IntArrayBuffer( int capacity, int columnCount ) {
        super( capacity, columnCount );
        slots = new int[capacity];
    }

    protected int getColumnSize( int column ) {
        return slots[column];
    }

    protected void setColumnSize( int column, int size ) {
        slots[column] = size;
    }

    protected int[] slots;
}
