package com.valsalia.storage;

import com.valsalia.global.SQLState;

import java.sql.SQLException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A database handle that a HandleCache keeps under its key and shares among its users. The last
 * user's release closes it after a delay, unless it is opened again meanwhile.
 */
abstract class HandleBase extends KeyedEntry
{
    private static final Timer closer = new Timer("delayed close", true);

    protected final String name;

    protected final String path;

    protected int accessMode;

    protected final int timeout;

    private int users = 1;

    protected HandleBase(String name, String path, int accessMode, int timeout)
    {
	this.name = name;
	this.path = path;
	this.accessMode = accessMode;
	this.timeout = timeout;
    }

    /** The cache that holds this handle. */
    protected abstract HandleCache getCache();

    /** What the handle opens, for messages. */
    protected abstract String getDescription();

    public Object getReplacement()
    {
	return null;
    }

    public String getDatabaseName()
    {
	return name;
    }

    protected void ensureOpen() throws SQLException
    {
	if (isClosed())
	    throw SQLState.SQLException("Failed to access " + getDescription() + " " + path + " for it has been closed.", 393216);
    }

    /** Takes the handle for one more user; false when it has been closed already. */
    protected synchronized boolean reuse()
    {
	if (isClosed() || users < 0)
	    return false;
	users++;
	return true;
    }

    /**
     * Releases one user. The last one's release closes the handle after delay milliseconds, or
     * at once when delay isn't positive; retry is the cache's open retry count, which the close
     * doesn't use.
     */
    protected void delayedClose(int retry, int delay) throws SQLException
    {
	synchronized (this)
	{
	    if (--users > 0)
		return;
	}
	if (delay <= 0)
	{
	    getCache().closeEntry(this);
	    return;
	}
	closer.schedule(new TimerTask()
	{
	    public void run()
	    {
		synchronized (HandleBase.this)
		{
		    if (users > 0 || isClosed())
			return;
		    users = -1;
		}
		try
		{
		    getCache().closeEntry(HandleBase.this);
		}
		catch (SQLException e)
		{
		}
	    }
	}, delay);
    }
}
