/*
 * Opens pooled connections for one remote file and hands out sessions for it. open builds a key
 * from host, delimiter, port, user and access mode, then asks the static shared pool for a
 * matching connection, waiting at least 30 seconds. Each connection keeps a stack of idle
 * PooledSessions behind the idleSessions monitor. acquire reuses the newest idle session, or
 * creates one while fewer than 30 are active. release parks a session, or closes it when enough
 * are idle. requestState and setState track an int mode with fixed transition rules.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class FtpFile extends BaseConnection
{

	private ConnectionOptions settingsRef;
	private ConnectionInfo openParams;
	/**
	 * Shared by every FtpFile, so clearPool empties it for all of them.
	 */
	private static transient ObjectCache pool = new ObjectCache(
			new SessionFactory());

	/**
	 * Starts at 6, which requestState handles in its default branch.
	 */
	private int state = 6;
	private com.valsalia.global.ObjectArrayList idleSessions = new com.valsalia.global.ObjectArrayList();

	/**
	 * Counts sessions handed out by acquire and not yet released; it changes only under the
	 * idleSessions monitor.
	 */
	int activeCount = 0;

	protected String getTypeName()
	{
		return "ftp file";
	}

	protected FtpFile(String name, OpenParams parms, int accessMode,
			int openFlags, ConnectionInfo params) throws SQLException
	{
		// A negative timeout falls back to 10000.
		super(name, parms, accessMode, openFlags, params,
				params.timeout < 0 ? 10000 : params.timeout);

		settingsRef = parms.options;
		openParams = params;
		attach(params);
	}

	protected ObjectCache getPool()
	{
		return pool;
	}

	protected static final void clearPool()
	{
		pool.clear();
	}

	public static final FtpFile open(OpenParams openParams) throws SQLException
	{
		int accessMode = 4096;
		int openFlags = defaultFlags;

		StringBuffer idBuffer = new StringBuffer();
		idBuffer.append(openParams.options.host);
		idBuffer.append('|');
		idBuffer.append((char) openParams.options.delimiter);
		idBuffer.append('|');
		idBuffer.append(openParams.options.port);
		idBuffer.append('|');
		idBuffer.append(openParams.options.user);
		// The access mode goes in as a single char with no separator, so each mode gets its own
		// pool key.
		idBuffer.append((char) accessMode);
		String connectionId = idBuffer.toString();

		// Wait at least 30 seconds for a pooled connection
		int timeout = openParams.getConnectionInfo().loginTimeout;
		// Example: a loginTimeout of 5000 waits 30000, and 60000 stays 60000; the error message
		// below still reports loginTimeout.
		if (timeout < 30000)
		{
			timeout = 30000;
		}

		Object result = pool.getOrCreate(connectionId, accessMode, openParams,
				openFlags, openParams.getConnectionInfo(), timeout);

		// The pool reports a timeout by returning a sentinel value instead of throwing.
		if (result == com.valsalia.global.Constants.TIMED_OUT)
		{
			throw com.valsalia.global.ErrorFactory.create(
					"Timeout Interrupted Exception: beyond "
							+ openParams.getConnectionInfo().loginTimeout
							+ " msecs to open a database of "
							+ openParams.getDescription() + ".", 721152);
		}
		return (FtpFile) result;
	}

	protected void initSession(ConnectionInfo params) throws SQLException
	{
		// Acquiring and then releasing creates a session when none is idle and parks it for later
		// use.
		PooledSession session = acquire();
		release(session);
	}

	/**
	 * Returns true only when it calls setState, after ensureOpen and the equal-state check. From 0
	 * or 2, requests for 0 to 3 are refused, 5 or 6 become 3, and anything else is applied. From 1
	 * or 3, every request is refused. From any other state, such as the initial 6, requests for 0
	 * to 3 become 3, 5 and 6 are refused, and the rest are applied. Example: state 6 with a
	 * request for 1 sets state 3 and returns true.
	 */
	public synchronized boolean requestState(int newState) throws SQLException
	{
		ensureOpen();

		if (state == newState)
		{
			return false;
		}

		switch (state)
		{
		case 0:
		case 2:

			switch (newState)
			{

			case 0:
			case 1:
			case 2:
			case 3:
				return false;

			case 5:
			case 6:
				newState = 3;
				setState(newState);
				return true;

			default:
				setState(newState);
				return true;
			}

		case 1:
		case 3:
			return false;

		default:

			switch (newState)
			{

			case 0:
			case 1:
			case 2:
			case 3:
				newState = 3;
				setState(newState);
				return true;

			case 5:
			case 6:
				return false;

			default:
				setState(newState);
				return true;
			}
		}

	}

	/**
	 * Only a default case exists, so any different value is stored without checks.
	 */
	public void setState(int newState) throws SQLException
	{
		if (state == newState)
		{
			return;
		}

		switch (state)
		{
		default:
			state = newState;
			break;
		}
	}

	public void shutdown() throws SQLException
	{
		try
		{
			// Status stays 4 while the idle sessions close; the finally sets it to 1 even if a
			// close throws.
			status = 4;

			if (idleSessions == null)
			{
				return;
			}

			synchronized (idleSessions)
			{
				// Removing from the end keeps the remaining indexes valid.
				for (int i = idleSessions.size() - 1; i >= 0; i--)
				{
					PooledSession session = (PooledSession) idleSessions
							.removeAt(i);
                    
                    session.close();
				}
			}
		}
		finally
		{
			status = 1;
		}
	}

	protected PooledSession acquire() throws SQLException
	{
		synchronized (idleSessions)
		{
			// The most recently released session is reused first.
			if (idleSessions.size() > 0)
			{
				activeCount++;
				return (PooledSession) idleSessions
						.removeAt(idleSessions.size() - 1);
			}

			// Too many sessions in use: wait until one is given back
			while (activeCount >= 30)
			{
				try
				{
					idleSessions.wait(5);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					throw new SQLException("Interrupted while waiting for a free session", e);
				}
			}

			activeCount++;
			return new PooledSession(settingsRef, openParams);
		}
	}

	protected void release(PooledSession session)
	{
		synchronized (idleSessions)
		{
			activeCount--;

			// Keep only a few idle sessions; close the rest
			if (idleSessions.size() > 5)
			{
				session.close();

				idleSessions.notifyAll();
			}
			else
			{
				idleSessions.add(session);
			}
		}
	}

}
