/*
 * Extends the row cursor with access to a byte array and its length.
 */
package com.valsalia.buffer;

import java.sql.SQLException;

public interface StreamRowCursor extends RowCursor {
    	
    public byte[] getData() throws SQLException;

    public int getLength() throws SQLException;
}
