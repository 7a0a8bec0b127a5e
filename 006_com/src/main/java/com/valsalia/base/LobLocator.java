package com.valsalia.base;

/**
 * A sequence of row positions a cursor walks: its size bounds the cursor's position; the row
 * number and the key bytes at the current position.
 */
public interface LobLocator {
	public int size();

	public int getInt() throws java.sql.SQLException;

	public byte[] getBytes() throws java.sql.SQLException;
}
