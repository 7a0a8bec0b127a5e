package com.valsalia.sql;

/**
 * A row's contents as a caller reads them again and again into the same holder.
 */
public class RowValue {
    public byte[] bytes;
    /** Room for the values of a row of itemCount columns. */
    public Object[] items;

    public RowValue() {
    }

    public RowValue(int itemCount) {
        items = new Object[itemCount];
    }

    /** Takes the contents of a row (a ByteRow or its bytes). */
    public void load(Object row) {
        bytes = ByteRow.toBytes(row);
    }
}
