package com.dorlafen.core;

import java.sql.SQLException;

/**
 * A lazily resolved value that stands in an SQL expression (RowData): it is evaluated through
 * getValue, and written in SQL through appendTo.
 */
public interface RowValue extends com.valsalia.country.Expression {
    Object getValue(int collationMode, String encoding) throws SQLException;

    default Object evaluate(int collationMode, String encoding) throws SQLException {
        return getValue(collationMode, encoding);
    }
}
