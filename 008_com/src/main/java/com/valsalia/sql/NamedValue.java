package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.Boxing;

/**
 * Name plus row ID. getValue returns the boxed row ID rather than the stored value.
 */
public class NamedValue extends BinaryBase {

    String name;
    public transient long rowId;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getValue() {
        return Boxing.box(rowId);
    }

    @Override
    public long getRowId() {
        return rowId;
    }

    @Override
    public long getPosition() {
        return rowId;
    }

    public NamedValue(String name) {
        super(null);
        this.name = name;
    }

    @Override
    public void setRow(long row, Object value) {
        this.rowId = row;
        this.value = value;
    }

    @Override
    public boolean isNull() throws SQLException {
        return this.value == null;
    }

    /**
     * Returns null unless value is an Object[] and the column index lies within it. A negative
     * index also yields null.
     */
    @Override
    public Object getColumnValue(Expression2 column, int flags, String encoding) throws SQLException {
        Object o = null;
        if (this.value instanceof Object[]) {
            Object[] os = (Object[]) this.value;
            if (os.length > column.getColumnIndex() && column.getColumnIndex() >= 0) {
                o = os[column.getColumnIndex()];
            }
        }
        return o;
    }

}
