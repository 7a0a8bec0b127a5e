/*
 * Read-side contract of a row producer: a column's value, an end-of-data flag and the current row
 * number.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public interface RowSource
{
    Object getValue( LobTarget column, int absIndex, String tag) throws SQLException ;
    boolean isEndOfData() throws SQLException;
    int getRowNumber() throws SQLException;
}
