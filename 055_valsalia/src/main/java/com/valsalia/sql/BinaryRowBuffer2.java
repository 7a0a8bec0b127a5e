package com.valsalia.sql;

public class BinaryRowBuffer2 extends GridBuffer {
    public byte[][] backupValues;
    public byte[][] values2;


    /**
     * With elementSize > 0, each of the rowCount slots is preallocated to elementSize bytes. Otherwise the slots start null
     * and setValue fills them.
     */
    public BinaryRowBuffer2(final int rowCount, final int columnCount, final int elementSize) {
        super(rowCount, columnCount, elementSize);
        this.backupValues = null;
        this.values2 = null;
        this.backupValues = new byte[rowCount][];
        if (elementSize > 0) {
            this.values2 = new byte[rowCount][elementSize];
        }
        else {
            this.values2 = new byte[rowCount][];
        }
    }

    protected void setValue(final int row, final byte[] value) {
        if (this.elemSize > 0) {
            // Copies exactly elemSize bytes into the existing slot. A shorter array throws
            // IndexOutOfBoundsException.
            System.arraycopy(value, 0, this.values2[row], 0, this.elemSize);
        }
        else {
            // Stores a copy, so later changes to the caller's array do not reach the buffer.
            this.values2[row] = com.valsalia.global.ArrayUtil.copyOf(value);
        }
        this.clearRange(row, 1);
    }
}
