/*
 * A ByteBlock that also keeps one int counter per column, sized by columnCount and starting at
 * zero.
 */
package com.valsalia.sql;

public class IntArrayBuffer extends ByteBlock {
    public int[] counts;

    protected IntArrayBuffer(int columnCount, int columnIndex, int arrayIndex) {
        super(columnCount, columnIndex, arrayIndex);
        counts = new int[columnCount];
    }
}
