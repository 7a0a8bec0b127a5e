package com.valsalia.sql.common;

import com.valsalia.global.ObjectList;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Properties;

/**
 * The connections' base, written from BaseConnection: the options the connection was opened
 * with, its closed state and the data sources it holds.
 */
public abstract class AbstractConnection {
	/** The options the connection was opened with; null once it is closed. */
	protected FileOptions fileOptions;
	/** Set once by close; every use after it fails in checkNotClosed. */
	protected volatile boolean closed;
	/** The data sources the connection holds, read under their own lock. */
	protected final ObjectList connections = new ObjectList();
	/**
	 * Hears this connection's transaction events (200 opened, 201 closed, 202 and 203 around a
	 * statement batch, 300 a cursor opened); none unless one is set.
	 */
	protected AbstractConnection listener;

	protected AbstractConnection(FileOptions options, Properties info, Object locationInfo) throws SQLException {
		this.fileOptions = options;
	}

	/** Hands a transaction event of source on to the listener, where there is one. */
	public void doTransaction(int event, Object source) throws SQLException {
		if (listener != null)
			listener.doTransaction(event, source);
	}

	/** Fails once the connection is closed, with the message the connection calls use. */
	public void checkNotClosed() throws SQLException {
		if (closed)
			throw SQLState.SQLException("Failed to use a closed connection object " + this, 32771);
	}
}
