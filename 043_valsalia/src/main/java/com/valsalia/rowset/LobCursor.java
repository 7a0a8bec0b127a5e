/*
 * Scrollable cursor that also exposes its whole data and length.
 */
package com.valsalia.rowset;

import java.sql.SQLException;

public interface LobCursor extends ScrollableCursor {
	public byte[] getData() throws SQLException;

	public int getLength() throws SQLException;
}
