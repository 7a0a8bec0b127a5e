package com.dorlafen.msg.admin;

import com.dorlafen.msg.MessageHeader;
import com.dorlafen.msg.MessageStatement;
import com.dorlafen.msg.remote.RemoteSession;
import com.dorlafen.msg.server.MessageServer;
import com.dorlafen.msg.server.ServerHandler;

import java.sql.SQLException;

/**
 * An admin environment.
 */
public abstract class AdminConnection extends MessageServer
{
	/**
	 * sets remote session
	 */
	public void setRemote(RemoteSession remote)
	{
		// Only stores the reference; this method neither opens nor closes the session.
		this.remoteSession = remote;
	}

	/**
	 * constructor
	 */
	protected AdminConnection(String name, String user, byte[] extProps,
		String url, ServerHandler handler)
	{
		super(name, user, extProps, url, handler);
	}

	/**
	 * Creates a statement object bound to this connection.
	 * @exception SQLException if the statement cannot be created
	 * @see MessageStatement
	 */
	protected MessageStatement createStatement(int resultSetType,
		int resultSetConcurrency, int extColumns, MessageHeader dbProps,
		String extProps, boolean extTables, boolean extOption,
		String extText) throws SQLException
	{
		// Every statement made here is an AdminStatement bound to this connection, whatever result
		// set type and concurrency are requested.
		return new AdminStatement(resultSetType, resultSetConcurrency,
			extColumns, dbProps, this, extProps, extTables, extOption,
			extText);
	}
}
