package com.valsalia.sql;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.PooledConnection;

/**
 * Hands out at most one open logical connection. Asking for a new one closes the previous one
 * first.
 */
public class HxttPooledConnection extends PooledConnectionBase implements PooledConnection
{
	private HxttConnectionPoolDataSource dataSource = null;
	private String user = null, password = null;
	@Override
	protected void onError(SQLException e)
	{
		synchronized (listeners)
		{
			// When there are no listeners, no event is built. The lock is released before firing.
			if (listeners.length() == 0) return;
		}
		fireConnectionEvent(new ConnectionEvent(this, e));
	}

	public HxttPooledConnection(HxttConnectionPoolDataSource dataSource, String user, String password) throws java.sql.SQLException
	{
		this.dataSource=dataSource;
		this.user=user;
		this.password=password;
		// The connection is opened eagerly, so connect failures surface from the constructor.
		getConnection();
	}
	public synchronized void close() throws SQLException
	{
		if(connectionRef!=null)
		{
			ConnectionWrapper cw=(ConnectionWrapper)connectionRef.get();
			if(cw!=null)
			{
				cw.close();
				cw=null;
			}
			connectionRef=null;
		}	
			
		synchronized(listeners)
		{
			listeners.clear();
		}
	}
	protected void finalize()
	{
		try
		{
			close();
		}
		catch(SQLException e){}
	}
	/**
	 * A weak reference, so an abandoned handle can be collected. If it has been collected, there
	 * is nothing left to close.
	 */
	private WeakReference connectionRef;
	public synchronized java.sql.Connection getConnection() throws java.sql.SQLException
	{
		if(connectionRef!=null)
		{
			ConnectionWrapper cw=(ConnectionWrapper)connectionRef.get();
			if(cw!=null)
			{
				cw.close();
				cw=null;
			}
			connectionRef=null;
		}	
		java.sql.Connection con=new ConnectionWrapper(this,dataSource.connectWithCredentials(user, password));
		connectionRef=new WeakReference(con);		
		return (java.sql.Connection)con;
	}
}
