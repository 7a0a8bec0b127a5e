package com.valsalia.sql;

import com.valsalia.global.BucketTable;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;
import java.util.Properties;

import javax.naming.NamingException;
import javax.naming.Reference;
import javax.naming.StringRefAddr;
import javax.sql.XAConnection;
import javax.sql.XADataSource;
import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

/**
 * Tracks open XA transactions keyed by Xid. maxXaConnections caps how many may be open at once,
 * and 0 means no cap.
 */
public class HxttXADataSource extends HxttDataSource
	implements XADataSource
{
	private BucketTable xaConnections;
	private BucketTable xaSnapshot;
	private int transactionTimeout;
	private int maxXaConnections;
	/**
	 * With the default 10000 ms per wait, this allows at most 30 waits before giving up.
	 */
	private long waitLimit = 300000L;
	/**
	 * Milliseconds to wait between checks for a free connection.
	 */
	public long deadLockRetryWait = 10000L;
	
	public HxttXADataSource()
	{
		super();
		xaConnections = new BucketTable(100);
	}
	
	public HxttXADataSource(Properties props) throws Exception
	{
		super(props);
		String timeout = props.getProperty("transactionTimeout");
		if(timeout != null)
			setTransactionTimeout(Integer.parseInt(timeout));
		timeout = props.getProperty("maxConnectionNumber");
		if(timeout != null)
			setMaxConnectionNumber(Integer.parseInt(timeout));
		// xaSnapshot stays null until a connection setting changes.
		xaConnections = new BucketTable(100);
	}
	
	public int getTransactionTimeout()
	{
		return transactionTimeout;
	}
	
	public void setTransactionTimeout(int timeout) throws XAException
	{
		if(timeout < 0)
			throw new XAException(XAException.XAER_INVAL);
		transactionTimeout = timeout;
	}
	
	public int getMaxConnectionNumber()
	{
		return maxXaConnections;
	}
	
	public void setMaxConnectionNumber(int maxConn)
	{
		// Values of 0 or below are ignored, so once a cap is set this setter cannot return it to
		// unlimited.
		if(maxConn > 0)
			maxXaConnections = maxConn;
	}
	
	public XAConnection getXAConnection() throws SQLException
	{
		return getXAConnection(getUser(), getPassword());
	}
	
	public synchronized XAConnection getXAConnection(String username, String password) throws SQLException
	{
		return new PooledXAConnection(this, username, password);
	}
	
	public Reference getReference() throws NamingException
	{
		Reference ref = super.getReference();
		// Zero is the default, so it is left out of the reference.
		if(transactionTimeout != 0)
			ref.add(new StringRefAddr("transactionTimeout", "" + transactionTimeout));
		if(maxXaConnections != 0)
			ref.add(new StringRefAddr("maxConnectionNumber", "" + maxXaConnections));
		return ref;
	}
	
	/**
	 * When shouldExists is true a missing Xid throws XAER_NOTA. When false a present Xid throws
	 * XAER_DUPID, and absence returns null.
	 */
	protected synchronized XaTransaction findXaConnection(Xid xid, boolean shouldExists) throws XAException
	{
		XaTransaction retval = (XaTransaction)xaConnections.get(xid);
		if(retval == null)
		{
			if(shouldExists)
				throw new XAException(XAException.XAER_NOTA);
		}else if(!shouldExists)
			throw new XAException(XAException.XAER_DUPID);
		return retval;
	}
	
	protected synchronized void addXaConnection(XaTransaction xat) throws XAException
	{
		// A duplicate Xid is ignored. The wait releases this monitor, so removeXaConnection can
		// run and notify.
		if(!xaConnections.contains(xat.xid))
		{
			waitForFreeConnection();
			xaConnections.put(xat.xid, xat);
		}
	}
	
	protected synchronized void removeXaConnection(Xid xid)
	{
		XaTransaction xat = (XaTransaction)xaConnections.remove(xid);
		// Transactions that existed when a connection setting changed get their connection closed
		// on removal. Others are marked status 6 and keep it.
		if(xaSnapshot != null && xaSnapshot.contains(xid))
		{
			xaSnapshot.remove(xid);
			try
			{
				xat.connection.close();
			}catch(SQLException _ex) { }
		}else
		{
			xat.setStatus(6);
		}
		// Wakes one thread blocked in waitForFreeConnection.
		notify();
	}
	
	protected synchronized long rollbackExpired(long now) throws SQLException
	{
		Object values[] = xaConnections.values();
		long min = 0L;
		for(int i = 0; i < values.length; i++)
		{
			XaTransaction xat = (XaTransaction)values[i];
			if(xat.startTime != 0L && now > xat.startTime)
			{
				xat.connection.rollback();
				xat.joined = true;
				removeXaConnection(xat.xid);
			}else
			{
				// Returns the smallest start time among the transactions kept, or 0 if none has
				// one.
				if(xat.startTime != 0L && (xat.startTime < min || min == 0L))
					min = xat.startTime;
			}
		}
		return min;
	}
	
	protected synchronized Xid[] recoverXids()
	{
		Object all[] = xaConnections.values();
		ObjectArrayList readyXids = new ObjectArrayList(all.length);
		for(int i = 0; i < all.length; i++)
		{
			XaTransaction xat = (XaTransaction)all[i];
			// Only statuses 2 and 7 are reported for recovery.
			if(xat.getStatus() == 2 || xat.getStatus() == 7)
				readyXids.add(xat.xid);
		}
		
		Xid rtv[] = new Xid[readyXids.size()];
		readyXids.copyInto(rtv);
		return rtv;
	}
	
	private synchronized void refreshSnapshot()
	{
		xaSnapshot = new BucketTable();
		xaSnapshot.putAll(xaConnections);
	}
	
	public void setSubprotocol(String protocol)
	{
		// The snapshot is refreshed only when the value actually changes.
		if(!ValueConverter.valueEquals(getSubprotocol(), protocol))
		{
			super.setSubprotocol(protocol);
			refreshSnapshot();
		}
	}
	
	public void setHost(String host)
	{
		if(!ValueConverter.valueEquals(getHost(), host))
		{
			super.setHost(host);
			refreshSnapshot();
		}
	}
	
	public void setPort(int port)
	{
		if(getPort() != port)
		{
			super.setPort(port);
			refreshSnapshot();
		}
	}
	
	public void setServerType(String serverType)
	{
		if(!ValueConverter.valueEquals(getServerType(), serverType))
		{
			super.setServerType(serverType);
			refreshSnapshot();
		}
	}
	
	public void setDatabase(String database)
	{
		if(!ValueConverter.valueEquals(getDatabase(), database))
		{
			super.setDatabase(database);
			refreshSnapshot();
		}
	}
	
	public void setUsername(String username)
	{
		if(!ValueConverter.valueEquals(getUsername(), username))
		{
			super.setUsername(username);
			refreshSnapshot();
		}
	}
	
	public void setPassword(String password)
	{
		if(!ValueConverter.valueEquals(getPassword(), password))
		{
			super.setPassword(password);
			refreshSnapshot();
		}
	}
	
	public void setLockType(String lockType)
	{
		if(!ValueConverter.valueEquals(getLockType(), lockType))
		{
			super.setLockType(lockType);
			refreshSnapshot();
		}
	}
	
	public void setUrl(String url)
	{
		if(!ValueConverter.valueEquals(getUrl(), url))
		{
			super.setUrl(url);
			refreshSnapshot();
		}
	}
	
	private synchronized void waitForFreeConnection() throws XAException
	{
		if(maxXaConnections == 0)
			return;
		int wait = 0;
		// wait grows by a full deadLockRetryWait per pass even when notify ends the pass early.
		// Interrupts are ignored.
		while(xaConnections.size() >= maxXaConnections && wait < waitLimit)
		{
			try
			{
				synchronized(this)
				{
					wait(deadLockRetryWait);
				}
			}catch(InterruptedException _ex) { }
			wait += deadLockRetryWait;
		}
		// The cap is still reached after waitLimit, so the request fails.
		if(xaConnections.size() >= maxXaConnections)
			throw new XAException("Failed to obtain a new xa connection because the max connection limitation");
		else
			return;
	}
}
