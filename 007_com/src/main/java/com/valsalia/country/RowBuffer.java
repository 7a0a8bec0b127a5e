/*
 * Holds rows as byte arrays or object arrays, with index picking the row that getObject reads a
 * column from; clearRows drops both arrays.
 */
package com.valsalia.country;

public class RowBuffer {
    public int index = 0;
    public byte[][] byteRows;
    public Object[][] objectRows;

    public Object getObject(int index) {
        return this.objectRows[this.index][index];
    }

    public void clearRows() {
        this.byteRows = (byte[][]) null;
        this.objectRows = (Object[][]) null;
    }

    protected void finalize() {
        clearRows();
    }
}
