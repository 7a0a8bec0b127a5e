package com.valsalia.expr;

import java.io.Serializable;
import java.sql.SQLException;

/**
 * A parameter marker (?) of the SQL text, numbered from 1 in the order the scanner meets them, as
 * the parser's actions take it for a value or a name. It evaluates as the value bound to it for
 * the current execution, which is unknown while the statement is prepared.
 */
public final class PlaceholderRef implements RecordSource, Serializable {

    private final int index;

    private transient Object value;

    public PlaceholderRef(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public Object eval(int type, String charset) throws SQLException {
        return ValueOps.convertValue(value, type, charset);
    }

    public int getValueLength(int type) throws SQLException {
        int length = ValueOps.fixedLength(size());
        return length > 0 ? length : ValueOps.valueLength(value, type);
    }

    public int size() {
        return ValueOps.resolveType(value);
    }

    public String getKeyName() {
        return "?" + index;
    }

    public String toString() {
        return "?";
    }
}
