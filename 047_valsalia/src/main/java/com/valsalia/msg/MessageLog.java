package com.valsalia.msg;

import java.sql.SQLException;

/**
 * Told of a connection's events, as AbstractConnection sends them: 200 opened, 201 closed, 202 a
 * statement starts, 203 it ends, 300 a table is opened (the target is then its cursor handle).
 * Written from AbstractConnection, which is handed one when it opens.
 */
public interface MessageLog {
	void doTransaction(int event, Object target) throws SQLException;
}
