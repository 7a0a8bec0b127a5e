/*
 * Reads a column's value from a ResultReader on demand.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;

/**
 * Value Accessor, Value Read value Accessor
 */

public class ValueAccessor implements com.dorlafen.access.ValueSource {
    protected transient ResultReader accessorSource= null;

    public Column getDescriptor() {
        return column;
    }

    /**
     * A NullPointerException with no source set yields null. One raised while a source is present
     * is rethrown as code 393216, including one thrown inside the reader.
     */
    public Object readValue(int rowline, String tableName) throws SQLException {

        try {
            return accessorSource.readValue(column, rowline, tableName);
        } catch (NullPointerException e) {
            if (accessorSource == null)
                return null;
            else
                throw ErrorFactory.create(e, 393216);
        }
    }


    protected transient ColumnFactory column;

    public ValueAccessor(ResultReader accessorSource,
            ColumnFactory columnFactory) {
        this.accessorSource= accessorSource;
        column= columnFactory;
    }
}
