package com.valsalia.sql;

import com.valsalia.global.SQLState;

import java.lang.ref.WeakReference;
import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

/**
 * Wraps one physical connection. Each getConnection call returns a new DelegatingConnection held
 * only weakly, so a dropped handle can be garbage-collected.
 */
public class HxttPooledConnection extends ConnectionEventDispatcher
	implements PooledConnection
{
	private Connection connection = null;
	private WeakReference connectionRef;
	
	protected void fireConnectionError(SQLException ex)
	{
		synchronized(listeners)
		{
			if(listeners.size() == 0)
				return;
		}
		fireEvent(new ConnectionEvent(this, ex));
	}
	
	public HxttPooledConnection(Connection delegatedConnection)
	{
		connection = delegatedConnection;
	}
	
	public synchronized void close() throws SQLException
	{
		if(connection != null)
		{
			connection.close();
			connection = null;
		}
		if(connectionRef != null)
		{
			DelegatingConnection c = (DelegatingConnection)connectionRef.get();
			if(c != null)
			{
				c.close();
				c = null;
			}
			connectionRef = null;
		}
		synchronized(listeners)
		{
			listeners.clear();
		}
	}
	
	/**
	 * Exceptions from close are swallowed.
	 */
	protected void finalize()
	{
		try
		{
			close();
		}catch(SQLException _ex) { }
	}
	
	public synchronized Connection getConnection() throws SQLException
	{
		if(connection == null)
		{
			// A closed pooled connection returns null after the error event instead of throwing.
			fireConnectionError(SQLState.SQLException("Try to use a closed pooledConnection.", 32768));
			return null;
		}
		if(connectionRef != null)
		{
			DelegatingConnection c = (DelegatingConnection)connectionRef.get();
			if(c != null)
			{
				// The previous handle is closed before a new one is issued, so at most one handle
				// per pooled connection is live.
				c.doClose(false);
				c = null;
			}
			connectionRef = null;
		}
		DelegatingConnection dc = new DelegatingConnection(connection);
		connectionRef = new WeakReference(dc);
		return dc;
	}
}
