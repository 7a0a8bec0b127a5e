package com.valsalia.base;

/**
 * A sequence of row positions a cursor walks: its size bounds the cursor's position; the row
 * number and the key bytes at the current position.
 */
public interface LobLocator {
	public int size();

	public int getInt() throws java.sql.SQLException;

	public byte[] getBytes() throws java.sql.SQLException;

	/** Moves by step positions; false, parked at an edge, when that leaves the sequence. */
	public boolean move(int step) throws java.sql.SQLException;

	/** Goes back before the first position. */
	public void reset() throws java.sql.SQLException;

	/** Goes after the last position, where a backward walk starts. */
	public void moveToEnd() throws java.sql.SQLException;
}
