package com.valsalia.sql;

import java.sql.SQLException;

/**
 * The value a cursor collects from the current row of a table: a row id (LongValueHolder) or its
 * bytes (BinaryValue), as the value, a long and bytes.
 */
abstract class ValueAccessor {
    protected abstract Object getValue();

    protected abstract long getLong();

    protected abstract byte[] getBytes();

    /** Takes the value of the current row of TABLE. */
    protected abstract void setFromCell(AbstractTable table) throws SQLException;

    protected abstract void clearValue();

    protected abstract boolean isNull();
}
