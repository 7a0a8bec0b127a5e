package com.valsalia.sql.common;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.global.ConversionErrors;
import com.valsalia.msg.MessageLog;

import java.sql.SQLException;
import java.util.Properties;
import java.util.Vector;

/**
 * What every connection of the driver holds: its settings, whether it is closed, the cursor
 * handles of the tables it opened and the log told of its events. Written from AbstractConnection.
 */
public abstract class BaseConnection {
	protected ConnectionInfo connInfo;
	protected volatile boolean closed;
	protected final Vector cursors = new Vector();
	protected MessageLog listener;

	protected BaseConnection(ConnectionInfo connInfo, Properties props, MessageLog log) throws SQLException {
		this.connInfo = connInfo;
		this.listener = log;
	}

	public void ensureOpen() throws SQLException {
		if (closed) {
			throw ConversionErrors.createException("Failed to use a closed connection object " + this, 32771);
		}
	}

	/** The SQL the connection runs now, which the log reads when told of it (event 202). */
	private volatile String lastSql;

	public void setLastSql(String sql) {
		this.lastSql = sql;
	}

	public String getLastSql() {
		return this.lastSql;
	}

	/** The connection's id in messages: its session's id. */
	public int getId() {
		return connInfo.sessionId;
	}

	/**
	 * The lock a caller holds the connection's work under, with which AbstractConnection opens a
	 * table reading uncommitted rows; none, as no class of this release sets one.
	 */
	protected Object getFetchOverride() {
		return null;
	}

	/** Tells the log that the connection is open. */
	public void ensureReady() throws SQLException {
		doTransaction(200, this);
	}

	/** Keeps the cursor handle of a table opened (300) and tells the log, if any, of the event. */
	public void doTransaction(int event, Object target) throws SQLException {
		if (event == 300) {
			cursors.addElement(target);
		}
		if (listener != null) {
			listener.doTransaction(event, target);
		}
	}

	/** Adds this connection's cursor handles to the groups of the cursors they read. */
	public abstract void groupByTarget(Vector targets);
}
