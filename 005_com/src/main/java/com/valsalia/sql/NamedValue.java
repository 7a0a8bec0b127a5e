/*
 * Value node that carries a name and a numeric id. setIdAndValue sets the id together with the
 * inherited data. getValue, getId and getOffset all report the same id. getColumnValue picks an
 * element from array data using the column's cached hash as the index.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ValueConverter;

public class NamedValue extends ValueNode {
    String name;
    /**
     * Assigned only through setIdAndValue; it keeps its default of 0 until then.
     */
    public transient long id;

    public String getName() {
        return name;
    }

    public Object getValue() {
        return ValueConverter.newLong(id);
    }

    public long getId() {
        return id;
    }

    public long getOffset() {
        return id;
    }

    public NamedValue(String value) {
        super(null);
        // data是继承
        name = value;
    }

    public void setIdAndValue(long offset, Object value) {
        id = offset;
        data = value;
    }

    public boolean isNull() throws SQLException {
        return data == null;
    }

    public Object getColumnValue(ColumnDescriptor col, int type, String arrayIndices) throws SQLException {
        Object value = null;

        if (data instanceof Object[]) {
            Object array[] = (Object[]) data;

            // Data that is not an Object[], or an index that is negative or past the end, gives
            // null rather than an exception.
            if (array.length > col.getCachedHash() && col.getCachedHash() >= 0) {
                value = array[col.getCachedHash()];
            }
        }
        return value;
    }
}
