/*
 * Base for cursors holding a row, column, label and SQL type, with abstract value lookup and
 * insertion.
 */
package com.valsalia.sql;

import java.sql.SQLException;

abstract class ValueCursor {
    public int rowIndex;
    public int columnIndex;
    public String label;
    public int sqlType;

    public abstract boolean containsValue(Object value) throws SQLException;

    public abstract void putValue(Object value) throws SQLException;
}
