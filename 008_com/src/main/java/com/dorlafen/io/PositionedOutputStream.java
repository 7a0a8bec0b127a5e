/*
 * Appends to an AbstractLobStream through writeAt2, starting at the stream's length at
 * construction and advancing its own position after each write. SQLExceptions are rethrown as
 * IOExceptions carrying only the message.
 */
package com.dorlafen.io;

import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;

public class PositionedOutputStream extends OutputStream
{
    private AbstractLobStream storage;
    protected long position;
    protected byte[] singleByte = new byte[1];

    public PositionedOutputStream(AbstractLobStream lo) throws SQLException {
        position = lo.getLength();
        storage = lo;
    }

    public void write(int i) throws IOException {
    	singleByte[0] = (byte)i;
    	try {
			storage.writeAt2(position, singleByte, 0, 1);
		} catch(SQLException e) {
			throw new IOException(e.getMessage());
		}
    	++position;
    }

    public void write(byte[] arr, int offset, int length) throws IOException {
    	if (arr == null) {
    		throw new NullPointerException();
    	}
    	// The sum check also catches int overflow when offset + length wraps negative.
    	if (offset < 0 || offset > arr.length || length < 0
    			|| (offset + length) > arr.length || (offset + length) < 0) {
    		throw new IndexOutOfBoundsException();
    	}
    	if(length == 0)
    		return;
    	try {
    		storage.writeAt2(position, arr, offset, length);
    	} catch(SQLException e) {
    		throw new IOException(e.getMessage());
    	}
    	// Advanced only after writeAt2 succeeds, so a failed write leaves the position unchanged.
    	position += length;
    }
}
