package com.valsalia.sql;

public class BinaryRowBuffer2 extends GridBuffer {
    public byte[][] backupValues;
    public byte[][] values2;


    /**
     * With n3 > 0, each of the n slots is preallocated to n3 bytes. Otherwise the slots start null
     * and setValue fills them.
     */
    public BinaryRowBuffer2(final int n, final int n2, final int n3) {
        super(n, n2, n3);
        this.backupValues = null;
        this.values2 = null;
        this.backupValues = new byte[n][];
        if (n3 > 0) {
            this.values2 = new byte[n][n3];
        }
        else {
            this.values2 = new byte[n][];
        }
    }

    protected void setValue(final int n, final byte[] array) {
        if (this.elemSize > 0) {
            // Copies exactly elemSize bytes into the existing slot. A shorter array throws
            // IndexOutOfBoundsException.
            System.arraycopy(array, 0, this.values2[n], 0, this.elemSize);
        }
        else {
            // Stores a copy, so later changes to the caller's array do not reach the buffer.
            this.values2[n] = com.valsalia.global.ArrayUtil.copyOf(array);
        }
        this.clearRange(n, 1);
    }
}
