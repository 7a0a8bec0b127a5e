package com.valsalia.sql;

import java.sql.SQLException;

/**
 * Subclasses apply a row operation. The delete flag and count go unchanged to ResultCursor.
 */
abstract class AbstractCursorOperation extends ResultCursor {

    protected AbstractCursorOperation(boolean delete, int count) {
        super(delete, count);
    }

    protected abstract void applyTo(Operation table);

    protected abstract Object getResult() throws SQLException;

    protected abstract int matchKey(Object value,
                                          SqlStatement sps) throws SQLException;
}
