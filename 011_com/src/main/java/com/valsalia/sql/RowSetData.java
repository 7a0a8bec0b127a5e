package com.valsalia.sql;

/**
 * A batch of row buffers a cursor reads rows into, the current one being the row set's value.
 */
public class RowSetData implements RowSet {
    public Object[] rows;
    private Object value;

    public RowSetData(int count) {
        rows = new Object[count];
    }

    public int getCount() {
        return rows.length;
    }

    public void setValue(Object row) {
        this.value = row;
    }

    public Object getValue() {
        return value;
    }

    public boolean isNull() {
        return value == null;
    }
}
