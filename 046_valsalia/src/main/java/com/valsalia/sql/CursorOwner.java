package com.valsalia.sql;

import java.sql.SQLException;

/**
 * A cursor on a table that the columns it hands out read their values from.
 */
public interface CursorOwner {
    /** The value of column source at the current record; encoding is that of text kept as bytes. */
    Object getObject(ValueSource source, int column, String encoding) throws SQLException;
}
