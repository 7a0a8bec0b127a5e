/*
 * Declares a row cursor that rewinds, jumps past the end, steps and reports its position and
 * count.
 */
package com.valsalia.buffer;

import java.sql.SQLException;

public interface RowCursor {
    
    public void rewind() throws SQLException;

    public void moveToEnd() throws SQLException;
    
    public int getPosition() throws SQLException;

    public int getRowCount();
    
    public boolean advance(int delta) throws SQLException;
}
