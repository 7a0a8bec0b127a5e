/*
 * Holds the current batch of rows as byte and object arrays, with rowIndex selecting the row that
 * getValue reads from objectRows.
 */
package com.valsalia.aggregate;

public class RowBuffer {

    public int rowIndex = 0;
    public byte[][] byteRows;
    public Object[][] objectRows;

    public Object getValue(int column) {
        return objectRows[rowIndex][column];
    }

    public void clear() {
        byteRows = null;
        objectRows = null;
    }

    @Override
    protected void finalize() {
        clear();
    }
}
