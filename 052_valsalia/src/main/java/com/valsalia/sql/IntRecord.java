/*
 * Column buffer that also holds one int per row, sized at construction.
 */
package com.valsalia.sql;

public class IntRecord extends ByteColumnBuffer {

    public int[] values;

    protected IntRecord(int size, int maxSize, int flag) {
        super(size, maxSize, flag);
        this.values = new int[size];
    }

}
