/*
 * Reads one column's value from a row reader on demand, passing the type hint and charset through;
 * while no reader is set, reads yield null.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.resultset.CellSource;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.sql.DbValue;

/**
 * Provide access to a column value through a row reader.
 */
public class ValueAccessor implements CellSource {
    protected transient RowReader owner = null;
    public DbValue getColumn() {
        return column;
    }

    protected transient ColumnDescriptor column;
    public ValueAccessor(RowReader owner, ColumnDescriptor column) {
        this.owner = owner;
        this.column = column;
    }
    /**
     * A NullPointerException becomes null only when owner is null. Any other, such as one from
     * inside getFieldValue, is rethrown as SQLException 393216.
     */
    public Object getValue(int typeIdHint, String charset) throws SQLException {
        try {
            return owner.getFieldValue(column, typeIdHint, charset);
        } catch (NullPointerException ex) {
            //Without an owner there is no value
            if (owner == null) {
                return null;
            }
            throw SqlErrors.createSqlExceptionFromCause(ex, 393216);
        }
    }
}
