package com.valsalia.aggregate;

import java.sql.SQLException;

/**
 * Where a cursor writes a blob of its current row (AbstractTableCursor.writeBlob): the row's saved
 * position, the blob's tag and its size. Written from AbstractTableCursor.
 */
public interface LobInfo {
	void write(byte[] rowState, byte[] tag, int size) throws SQLException;
}
