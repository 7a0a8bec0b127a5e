package com.valsalia.msg;

import java.sql.SQLException;

/**
 * A connection as its tables and statements reach it: the server it came through and the
 * transaction events they send it.
 */
public interface MessageChannel {
	/** Event of a statement that let its table go. */
	int TABLE_RELEASED = 301;

	/** The driver server the connection came through; null for an embedded connection. */
	MessageServer getServer();

	void doTransaction(int event, Object member) throws SQLException;
}
