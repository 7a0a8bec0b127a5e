package com.valsalia.expression;

import java.sql.SQLException;

/**
 * A value of an SQL expression that is worked out when it is read: a column or parameter cell, an
 * operator or a function call.
 */
public interface DataValue {
    /**
     * The java.sql.Types code of the value.
     */
    int getType();

    /**
     * The value in the current row. mode is 601 for text as a String, 602 to keep CHAR text as
     * raw bytes; encoding names the charset of the text.
     */
    Object getValue(int mode, String encoding) throws SQLException;

    /**
     * How many bytes the value takes as text, for a column of fieldLength bytes.
     */
    int estimateStringLength(int fieldLength) throws SQLException;

    /**
     * A text that is equal for equal expressions; it keys indexes and result columns.
     */
    String toHashString();
}
