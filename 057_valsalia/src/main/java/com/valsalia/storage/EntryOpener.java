package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Opens the entry a HandleCache files under a key.
 */
public interface EntryOpener
{
	/**
	 * Opens the entry for the key, given what the cache held under it before (or null), and
	 * returns it; null when it can't be opened.
	 */
	public Object open(String key, int level, Object param, int retry, ArchiveConfig config, Object found) throws SQLException;
}
