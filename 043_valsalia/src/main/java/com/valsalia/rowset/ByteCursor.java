/*
 * Scrollable cursor that adds reading a column as bytes, appending from a byte buffer, and
 * release.
 */
package com.valsalia.rowset;

import java.sql.SQLException;

public interface ByteCursor extends ScrollableCursor {

	public byte[] getBytes(int colIndex) throws SQLException;

	public void appendBytes(byte[] buf, int offset, String name)
			throws SQLException;

	public void release();
}
