/*
 * Row cursor that can be placed before the first or after the last row, moves by a relative
 * offset, and reports its row number and the row count.
 */
package com.valsalia.paradox;

import java.sql.SQLException;

public interface Cursor
{
    void beforeFirst() throws SQLException;
    
    void afterLast() throws SQLException;
    
    long getRowNumber() throws SQLException;
    
    long getRowCount();
    
    boolean move(final long offset) throws SQLException;
}
