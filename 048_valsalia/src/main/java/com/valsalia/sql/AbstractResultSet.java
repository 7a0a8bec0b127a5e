/*
 * Base for file-backed result sets: it adds row positioning and row-building helpers on top of the
 * file's name and the column access it declares. getTypeName and hashCode both come from the
 * upper-cased toString(), so sets whose text differs only in case hash alike. hasCapacity and
 * buildRowArray are written only in terms of the abstract size, capacity, getSize, hasIndex and
 * wasNull methods, which subclasses supply. finalize closes rows with 0.
 */
package com.valsalia.sql;

import com.valsalia.expr.Predicate;
import com.valsalia.expr.ValueOps;
import com.valsalia.util.Buffer;
import com.valsalia.util.Countable;

import java.sql.SQLException;

abstract class AbstractResultSet
    extends FileInfo
    implements ColumnAccessor, Buffer {

    protected AbstractResultSet(String name) {
        super(name);
    }

    public String getTypeName() {
        return toString().toUpperCase();
    }

    public int hashCode() {
        return getTypeName().hashCode();
    }

    public boolean hasCapacity(int index) throws SQLException {
        // When asked one step ahead and the set is one short of its capacity, an exact getSize
        // call comes first. For example, with size 9 and capacity 10, getSize(true) runs before
        // hasIndex(10) is checked.
        if (index == 1 && size() + 1 == this.capacity()) {
            getSize(true);
        }
        return hasIndex(size() + index);
    }

    protected abstract boolean isValidName(String key) throws SQLException;

    public abstract Object readValue(ColumnInfo column, int field) throws
        SQLException;

    protected abstract Countable filter(Predicate condition) throws SQLException;
    protected abstract void closeRows(int size) throws SQLException;

    protected abstract int getColumnCount();

    protected abstract ColumnInfo getColumn(int index);

    protected abstract ColumnInfo getColumnByName(String name) throws
        SQLException;

    public abstract int size();

    public abstract boolean wasNull() throws SQLException;

    public abstract boolean isAtEnd() throws SQLException;

    public abstract int getSize(boolean exact) throws SQLException;

    public abstract void clear();

    public abstract void compact();

    protected Object[] buildRowArray(boolean result, Object[] values,
                                     int encoding, int pos, String charSet) throws
        SQLException {
        // The size at entry is recorded so that the finally block can pass it back to hasIndex on
        // every exit, including the early null return and a thrown exception.
        int pos0 = size();
        try {
            if (!hasIndex(encoding)) {
                return null;
            }

            // With result true the row gets one extra trailing slot: 3 values give a row of length
            // 4, and slot 3 holds a FlagState built from the requested index and wasNull().
            Object[] row = new Object[values.length + (result ? 1 : 0)];

            ValueOps.convertArrayInto(values, row, pos, charSet);

            if (result) {
                row[values.length] = new FlagState(encoding, wasNull());
            }
            return row;
        }
        finally {
            hasIndex(pos0);
        }
    }

    public abstract boolean hasIndex(int encoding) throws SQLException;

    protected void finalize() throws SQLException {
        closeRows(0);
    }

    public abstract int capacity();

}
