package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Creates the entry an ObjectCache holds under a key the first time it is asked for: the key, the
 * caller's token, what the entry is opened from, the open flag, the connection's settings, and an
 * extra value. Written from AccessTableFactory and ObjectResolver.
 */
public interface EntryFactory {
	Object create(String key, int token, Object source, int flag, ConnectionInfo c, Object extra) throws SQLException;
}
