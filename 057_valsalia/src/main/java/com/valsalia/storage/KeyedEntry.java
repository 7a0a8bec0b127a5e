package com.valsalia.storage;

import java.sql.SQLException;

/**
 * An open entry filed in a HandleCache under its key. Once closed, its replacement, if any, takes
 * over the key.
 */
public abstract class KeyedEntry
{
	public String key;

	private boolean closed;

	public abstract void close() throws SQLException;

	/** The entry that takes over the key once this one is closed, or null. */
	public abstract Object getReplacement();

	public boolean isClosed()
	{
		return closed;
	}

	public void markClosed()
	{
		closed = true;
	}
}
