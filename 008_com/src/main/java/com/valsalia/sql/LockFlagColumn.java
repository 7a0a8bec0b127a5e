/*
 * Exposes a table's locked state as a column: each read ignores its arguments and returns a
 * Boolean from the WritableTable's isLocked.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class LockFlagColumn extends SourceColumn {
    LockFlagColumn(WritableTable writableTable) throws SQLException {
        super(writableTable, writableTable, -16777218, "_LockFlag_", -7, 1, 1, 0, 0, null);
    }

    @Override
    public Object getValue(int i, String s) throws SQLException {
        return ((WritableTable) this.getTable()).isLocked() ? Boolean.TRUE : Boolean.FALSE;
    }
}
