package com.valsalia.sql;

import java.sql.SQLException;

import javax.transaction.xa.XAException;
import javax.transaction.xa.Xid;

import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ValueConverter;

/**
 * @exclude
 */
public class HxttXADataSource extends HxttDataSource implements javax.sql.XADataSource
{
	/**
	 * Maps each Xid to its XaTransaction. Its size is what maxConnections limits.
	 */
	private ObjectHashMap connectionPool;
	/**
	 * Assigned only by snapshotConnections, which runs when a connection property changes.
	 */
	private ObjectHashMap suspendedConnections; 
	private int transactionTimeout;
	private int maxConnections;
	/**
	 * Both are milliseconds, because they are passed to wait(long).
	 */
	private long maxWaitTime = 300000;
	public long deadLockRetryWait = 10000;

	public HxttXADataSource()
	{
		applyXaProperties(null);
	}

	public HxttXADataSource(javax.naming.Reference ref) throws Exception
	{
		super(ref);
		applyXaProperties(ref);
	}

	public HxttXADataSource(java.util.Properties info) throws Exception
	{
		super(info);
		applyXaProperties(info);
	}

	private void applyXaProperties(Object info)
	{
		try
		{
			if (info != null)
			{
				String s = lookupString(info, "transactionTimeout");
				if (s != null)
				{
					try
					{
						setTransactionTimeout(Integer.parseInt(s));
					}
					catch (Exception noop)
					{
					}
				}
				s = lookupString(info, "maxConnectionNumber");
				if (s != null)
				{
					try
					{
						setMaxConnectionNumber(Integer.parseInt(s));
					}
					catch (Exception noop)
					{
					}
				}
			}
		}
		finally
		{
			// Created in finally, so the pool exists even if the property lookup throws.
			// Unparseable values are ignored and the defaults kept.
			connectionPool = new ObjectHashMap(100);
		}
	}

	/**
	 * Gets the transaction expire.
	 */
	public int getTransactionTimeout()
	{
		return transactionTimeout;
	}

	/**
	 * Sets the transaction expire. This value will affect on a new transaction.
	 */
	public void setTransactionTimeout(int sec) throws javax.transaction.xa.XAException
	{
		// Negative values fail with XAER_INVAL. Zero is accepted.
		if (sec < 0) throw new javax.transaction.xa.XAException(XAException.XAER_INVAL);
		transactionTimeout = sec;
	}

	/**
	 * Gets the max connection number of connectionPool
	 */
	public int getMaxConnectionNumber()
	{
		return maxConnections;
	}

	/**
	 * Sets the max connection number of connectionPool. Values not above zero are ignored.
	 */
	public void setMaxConnectionNumber(int max)
	{
		if (max > 0) maxConnections = max;
	}

	/**
	 * Returns an XAConnection to the database using this HxttXADataSource object's currently set user
	 * and password.
	 */
	public javax.sql.XAConnection getXAConnection() throws SQLException
	{
		return getXAConnection(getUser(), getPassword());
	}

	/**
	 * Returns an XAConnection to the database using this HxttXADataSource object's currently set property
	 * values and the specified username and password.
	 */
	public synchronized javax.sql.XAConnection getXAConnection(String user, String password) throws SQLException
	{
		return new PooledXAConnection(this, user, password);
	}

	public javax.naming.Reference getReference() throws javax.naming.NamingException
	{
		javax.naming.Reference ref = super.getReference();
		// Zero values are left out, so a source rebuilt from this reference keeps its defaults.
		// The address names must match the ones applyXaProperties reads.
		if (transactionTimeout != 0)
		{
			javax.naming.RefAddr addr = new javax.naming.StringRefAddr("transactionTimeout", "" + transactionTimeout);
			ref.add(addr);
		}
		if (maxConnections != 0)
		{
			javax.naming.RefAddr addr = new javax.naming.StringRefAddr("maxConnectionNumber", "" + maxConnections);
			ref.add(addr);
		}
		return ref;
	}

	/**
	 * When expectFound is true, a missing xid throws XAER_NOTA. When it is false, an existing xid
	 * throws XAER_DUPID. The result is null only in the latter case when the xid is absent.
	 */
	protected synchronized XaTransaction findXAConnection(javax.transaction.xa.Xid xid, boolean expectFound) throws javax.transaction.xa.XAException
	{
		XaTransaction xac = (XaTransaction)connectionPool.get(xid);
		if (xac == null)
		{
			if (expectFound) throw new XAException(XAException.XAER_NOTA);
		}
		else
		{
			if (!expectFound) throw new XAException(XAException.XAER_DUPID);
		}
		return xac;
	}

	protected synchronized void registerConnection(XaTransaction xac) throws javax.transaction.xa.XAException
	{
		// Registering an xid that is already present neither waits nor replaces the entry.
		if (!connectionPool.containsKey(xac.xid))
		{
			// The wait inside releases this monitor even though it is held reentrantly, so
			// releaseConnection can run meanwhile.
			waitForConnection();
			connectionPool.put(xac.xid, xac);
		}
	}

	protected synchronized void releaseConnection(javax.transaction.xa.Xid xid)
	{
		XaTransaction xac = (XaTransaction)connectionPool.remove(xid);

		// Transactions registered before the last property change have their connections closed.
		// The others are kept open and set to state 6.
		if(suspendedConnections != null && suspendedConnections.containsKey(xid))
		{
			suspendedConnections.remove(xid);
			try
			{
				xac.connection.close();
			}
			catch (SQLException e)
			{
			}
		}
		else xac.setState(6);
		// Wakes one thread blocked in waitForConnection, since the pool just shrank.
		notify();
	}

	/**
	 * Rolls back transactions whose timeout is strictly before time. Returns the earliest
	 * remaining nonzero timeout, or 0 if there is none. With timeouts 5, 8 and 12 at time 6, it
	 * releases 5 and returns 8.
	 */
	protected synchronized long rollbackExpired(long time) throws java.sql.SQLException
	{
		long nexttime = 0;
		Object[] xalist = connectionPool.values();
		for (int i = 0; i < xalist.length; i++)
		{
			XaTransaction xac = (XaTransaction)xalist[i];
			if ((xac.timeout != 0) && (time > xac.timeout))
			{
				xac.connection.rollback();
				xac.joined = true;
				releaseConnection(xac.xid);
			}
			else if ((xac.timeout != 0) && (xac.timeout < nexttime || nexttime == 0)) nexttime = xac.timeout;
		}
		return nexttime;
	}

	protected synchronized Xid[] getPreparedXids()
	{
		Object[] xalist = connectionPool.values();
		ObjectList xids = new ObjectList(xalist.length);

		for (int i = 0; i < xalist.length; i++)
		{
			XaTransaction xac = (XaTransaction)xalist[i];
			// Only states 2 and 7 are reported for recovery.
			if (xac.getState() == 2 || xac.getState() == 7)
			{
				xids.add(xac.xid);
			}
		}
		Xid[] result = new Xid[xids.length()];
		xids.setElements(result);
		return result;
	}
	/**
	 * Marks every transaction registered now, so that its connection is closed on release instead
	 * of being kept.
	 */
	private synchronized void snapshotConnections()
	{
		suspendedConnections=new ObjectHashMap();
		suspendedConnections.putAll(connectionPool);
	}

	public void setSubprotocol(String subprotocol)
	{
		if (!ValueConverter.stringsEqual(getSubprotocol(), subprotocol, false))
		{
			super.setSubprotocol(subprotocol);
			snapshotConnections();

		}
	}

	public void setHost(String host)
	{
		if (!ValueConverter.stringsEqual(getHost(), host, false))
		{
			super.setHost(host);
			snapshotConnections();
		}
	}

	public void setPort(String port)
	{
		// Compares by reference first, then with equals, so null to null counts as no change.
		if (getPort() != port && (port == null || !port.equals(getPort())))
		{
			super.setPort(port);
			snapshotConnections();
		}
	}

	public void setServerType(String serverType)
	{
		if (!ValueConverter.stringsEqual(getServerType(), serverType, false))
		{
			super.setServerType(serverType);
			snapshotConnections();
		}
	}

	public void setDatabase(String datebase)
	{
		if (!ValueConverter.stringsEqual(getDatabase(), datebase, false))
		{
			super.setDatabase(datebase);
			snapshotConnections();
		}
	}

	public void setUsername(String username)
	{
		if (!ValueConverter.stringsEqual(getUsername(), username, false))
		{
			super.setUsername(username);
			snapshotConnections();
		}
	}

	public void setPassword(String password)
	{

		if (!ValueConverter.stringsEqual(getPassword(), password, false))
		{
			super.setPassword(password);
			snapshotConnections();
		}
	}

	public void setLockType(String lockType)
	{
		if (!ValueConverter.stringsEqual(getLockType(), lockType, false))
		{
			super.setLockType(lockType);
			snapshotConnections();
		}
	}

	public void setUrl(String url)
	{
		if (!ValueConverter.stringsEqual(getUrl(), url, false))
		{
			super.setUrl(url);
			snapshotConnections();
		}
	}
	/**
	 * With maxConnections at 0 there is no limit. Otherwise it waits in deadLockRetryWait slices
	 * until the pool has room. The budget counts slices, not elapsed time: 300000 / 10000 gives at
	 * most 30 waits. Interrupts are swallowed and the loop continues. If the pool is still full,
	 * it throws.
	 */
	private synchronized void waitForConnection() throws XAException
	{
		if (maxConnections != 0)
		{
			for (int i = 0; connectionPool.size() >= maxConnections && i < maxWaitTime; i += deadLockRetryWait)
			{
				try
				{
					synchronized (this) {
					wait(deadLockRetryWait);}
				}
				catch (InterruptedException e)
				{
				};
			}
			if (connectionPool.size() >= maxConnections)
			{
				throw new XAException("Failed to obtain a new xa connection because the max connection limitation");
			}
		}
	}
}
