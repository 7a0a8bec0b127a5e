/*
 * A Cursor that keeps a byte array per slot next to preallocated RowValue objects, so each row's
 * bytes are saved, read and set with its value.
 */
package com.valsalia.sql;

public class RowArray extends Cursor {
    public byte[][] rows = null;

    public Object getRow(int offset) {
        return rows[offset];
    }

    public byte[] getCurrentBytes() {
        return rows[position];
    }

    public RowArray(int capacity, int mode, int itemCount) {
        super(capacity, mode);
        this.rows = new byte[capacity][];
        this.values = new RowValue[capacity];
        for (int i = 0; i < capacity; i++) this.values[i] = new RowValue(itemCount);
    }

    protected void saveRow(Cursor cursor) {
        super.saveRow(cursor);
        this.rows[this.position] = cursor.getCurrentBytes();
    }

    /**
     * Sets the slot's bytes from the entry's row index, then its key.
     */
    protected void setRowValue(int offset, RowEntry rowValue) {
        this.rows[offset] = RowIds.toBytes(rowValue.getRowIndex());
        setKey(offset, rowValue.rowIndex);
    }
}
