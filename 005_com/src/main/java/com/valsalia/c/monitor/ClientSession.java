/*
 * Holds one client session: its numeric id, plus catalog, schema, account and host stored in the
 * inherited qualified-name fields, together with the channel it belongs to and a closed flag.
 * cancel sets the flag once and reports event 301 to that channel with the session as source.
 * After that, isExpired returns true and getPassword reports "CLOSED".
 */
package com.valsalia.c.monitor;

import com.dorlafen.global.QualifiedName;
import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.ResultSource;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Client session attached to a channel.
 */
public class ClientSession extends QualifiedName implements ResultSource
{
	private int sessionId;
	private AbstractChannel connection;

	private boolean closed = false;

	public ClientSession(int sessid, String catalog, String schema, String host, String account, AbstractChannel conn)
	{
		// The host is what reaches the superclass constructor; the account is stored separately as
		// the qualifier.
		super(host);
		sessionId = sessid;
		setQualifier(account);
		setCatalog(catalog);
		setSchema(schema);
		connection = conn;
	}

	public AbstractChannel getChannel()
	{
		return connection;
	}

	/**
	 * Return session status (OPEN or CLOSED)
	 */
	public String getPassword()
	{
		return closed ? "CLOSED" : "OPEN";
	}

	/**
	 * Returns the pool of the channel.
	 */
	public ConnectionPool getPool()
	{
		return connection.getPool();
	}

	public int getId()
	{
		return sessionId;
	}

	public boolean isExpired()
	{
		return closed;
	}

	/**
	 * Closes the session once and notifies the channel.
	 */
	public void cancel() throws SQLException
	{
		// The guard means only the first cancel notifies the channel; later calls change nothing
		// and send no event.
		if (!closed)
		{
			closed = true;
			connection.handleEvent(301, this);
		}
	}

	public ResultSet getResultSet() throws SQLException
	{
		throw new UnsupportedOperationException("Method getRecordLocks() not yet implemented.");
	}

}
