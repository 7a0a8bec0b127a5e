package com.valsalia.sql;

import com.dorlafen.sql.AbstractColumn;

import java.sql.SQLException;

/**
 * A table or view whose columns can be listed.
 */
public interface TableSource extends TableCursor {
    AbstractColumn[] getColumns() throws SQLException;
}
