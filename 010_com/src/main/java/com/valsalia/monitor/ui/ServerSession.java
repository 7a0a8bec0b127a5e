/*
 * Holds a monitored session's metadata and its connection handle. The closed flag flips once. On
 * that first close the owning connection is told through dispatch with code 301 and this session.
 */
package com.valsalia.monitor.ui;

import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.Server;
import com.valsalia.monitor.SessionHandle;
import com.valsalia.monitor.StatementInfo;

import java.sql.ResultSet;
import java.sql.SQLException;

public class ServerSession extends StatementInfo implements SessionHandle
{
	private MessageConnection server = null;
	private int id;
	private boolean closed = false;


	public ServerSession(int connectionId,String url,String logFile,String createTime,String createUser,MessageConnection handle)
	{
		super(createTime);
		this.id = connectionId;
		setCreateUser(createUser);
		setUrl(url);
		setLogFile(logFile);
		server=handle;
	}
	@Override
	public MessageConnection getConnection()
	{
		return server;
	}
	@Override
	public String getStatus()
	{
		return closed ? "CLOSED":"OPEN";
	}
	@Override
	public Server getServer()
	{
		// This delegates to the handle, so it needs the non-null connection given to the
		// constructor.
		return server.getServer();
	}
	@Override
	public int getId2()
	{
		return id;
	}
	@Override
	public boolean isClosed()
	{
		return closed;
	}

	@Override
	public void close() throws SQLException
	{
		if(!closed)
		{
			// The flag is set before dispatch, so a repeated or re-entrant close sends the event
			// only once.
			closed=true;
			server.dispatch(301,this);
		}
	}
	@Override
	public ResultSet getRecordLocks() throws SQLException
	{
		throw new UnsupportedOperationException("Method getRecordLocks() not yet implemented.");
	}
}
