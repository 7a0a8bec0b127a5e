package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A cursor over a table's rows that its columns read their values from.
 */
public interface CursorContext {
    /** The value of column source at the current row; encoding is that of text kept as bytes. */
    Object getValue(ValueSource source, int column, String encoding) throws SQLException;
}
