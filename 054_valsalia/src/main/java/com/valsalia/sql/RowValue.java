package com.valsalia.sql;

import java.sql.SQLException;

/** Rows a statement found by key; getRow gives the one of a key. */
public interface RowValue {

    RowValue getRow(Object rowKey) throws SQLException;
}
