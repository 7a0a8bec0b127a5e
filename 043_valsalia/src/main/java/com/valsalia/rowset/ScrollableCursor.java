package com.valsalia.rowset;

import java.sql.SQLException;

/**
 * Scrollable row position shared by byte and LOB cursors.
 */
public interface ScrollableCursor {

	public void rewind() throws SQLException;

	// Positions the cursor after the last row.
	public void mark() throws SQLException;

	public int getPosition() throws SQLException;

	public int getRowCount();

	public boolean move(int dir) throws SQLException;
}
