package com.valsalia.sql.common;

import com.valsalia.concurrent.ExecutionContext;

import java.sql.SQLException;

/**
 * A table a connection has open (BaseTable2): its id, the connection it was opened over and that
 * connection's settings, its state, and its close whatever its open count.
 */
public interface OpenTable {
	int getId();

	ConnectionCore getLayout();

	ExecutionContext getStructure();

	void forceClose() throws SQLException;

	boolean isClosed();

	String getState();
}
