/*
 * Holds one connection for an XA branch together with a status code, an id and flags. commit and
 * rollback each end by closing the connection, after which it is null and both do nothing. Status
 * and connection go through the instance lock, and ids come from a shared static counter under its
 * own lock.
 */
package com.valsalia.sql;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.xa.Xid;

/**
 * XA transaction
 */
public class XaTransaction
{
	private static final transient Object lock = new Object();
	private static transient int counter = 0;

	protected Connection connection;
	private int id;
	private int status;

	protected Xid xid;
	protected long timeout;
	protected boolean suspended;
	protected boolean active;
	
	private static int nextId()
	{
		synchronized(lock)
		{
			// The counter restarts after Integer.MAX_VALUE, so ids run from 1 to MAX_VALUE and
			// never overflow to negative.
			if(counter == Integer.MAX_VALUE)
			{
				counter = 0;
			}
			counter++;
			return counter;
		}
	}
		
	public XaTransaction(Connection connection)
	{
		this.connection = connection;
		this.id = nextId();
		this.status = 6; // STATUS_NO_TRANSACTION
	}

	synchronized int getStatus()
	{
		return status;
	}

	synchronized void setStatus(int status)
	{
		this.status = status;
	}

	protected synchronized void commit() throws SQLException
	{
		if(connection != null)
		{
			// If commit throws, the connection stays open and status keeps its value.
			connection.commit();
			closeConnection();
			status = 3; // STATUS_COMMITTED
		}
	}

	protected synchronized void closeConnection()
	{
		try
		{
			connection.close();
		}
		catch (SQLException e)
		{
		}
		connection = null;
	}

	protected synchronized void rollback()
	{
		if(connection != null)
		{
			// Status changes only if rollback succeeds; the connection is closed either way and
			// errors from both calls are dropped.
			try
			{
				connection.rollback();
				status = 4; // STATUS_ROLLEDBACK
			}
			catch (SQLException e)
			{
			}
			closeConnection();
		}
	}
}
