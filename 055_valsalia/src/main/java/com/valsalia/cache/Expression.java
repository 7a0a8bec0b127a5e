package com.valsalia.cache;

import java.sql.SQLException;

/**
 * A value that is worked out when it is read: a column of the current row, a function call, a
 * subquery, a sequence value, an operation on other values.
 */
public interface Expression {
    /** The value at row index (the reader's current row for a column), with restriction the charset. */
    Object evaluate(int index, String restriction) throws SQLException;

    /** The bytes the value takes when stored as sqlType. */
    int byteLength(int sqlType) throws SQLException;

    /** The SQL type code of the value. */
    int getSqlType();

    /** Writes the expression as SQL text. */
    StringBuffer appendTo(StringBuffer buffer);
}
