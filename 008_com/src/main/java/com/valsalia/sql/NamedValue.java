/*
 * Row entry holding a name, a row id and a row key; getKey, getKeyLong and nextRowId all report
 * the row id that setValue stores alongside the key.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ValueConverter;

/**
 * Name plus row ID. getKey returns the boxed row ID rather than the stored value.
 */
public class NamedValue extends BinaryBase {

    String name;
    public transient long rowId;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Object getKey() {
        return ValueConverter.boxLong(rowId);
    }

    @Override
    public long getKeyLong() {
        return rowId;
    }

    @Override
    public long nextRowId() {
        return rowId;
    }

    public NamedValue(String name) {
        super(null);
        this.name = name;
    }

    @Override
    public void setValue(long row, Object value) {
        this.rowId = row;
        this.rowKey = value;
    }

    @Override
    public boolean hasNextRow() throws SQLException {
        // Reports a next row only while no row key has been set.
        return this.rowKey == null;
    }

    @Override
    public Object fetchValue(SourceColumn column, int flags, String encoding) throws SQLException {
        // Returns the element at the column's index when the row key is an Object array and that
        // index is within it, otherwise null.
        Object o = null;
        if (this.rowKey instanceof Object[]) {
            Object[] os = (Object[]) this.rowKey;
            if (os.length > column.getColumnIndex() && column.getColumnIndex() >= 0) {
                o = os[column.getColumnIndex()];
            }
        }
        return o;
    }

}
