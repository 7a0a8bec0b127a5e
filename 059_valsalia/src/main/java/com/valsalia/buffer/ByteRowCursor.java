/*
 * Extends the row cursor with reading a column as bytes, appending a typed value and closing.
 */
package com.valsalia.buffer;

import java.sql.SQLException;

public interface ByteRowCursor extends RowCursor {
    	
    public byte[] getBytes(int column) throws SQLException;
    
    public void addValue(byte[] data, int type, String column) throws SQLException;

    public void close();
}
