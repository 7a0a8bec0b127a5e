/*
 * Base for named, cached objects guarded by a ShareLock: the constructor builds the lock with the
 * given mode and acquires it at once. release gives up a mode and, when the lock then has no
 * holders and no waiters, calls onLastRelease, which by default passes the object to its
 * ResourceCache's putEntry under its key. close goes through the manager, while unlock closes the
 * ShareLock itself so later acquire and lock calls fail in checkOpen.
 */
package com.valsalia.concurrent;

import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * 可锁定对象。
 * 
 */
public abstract class LockableObject implements Lockable
{

    private String name = null;
    private String key = null;

    protected abstract ResourceCache getManager ();

    protected ShareLock lock = null;

    protected int timeout;

    public String getName2 ()
    {
        return name;
    }

    public String getKey ()
    {
        return key;
    }

    protected String getTypeName ()
    {
        return "object";
    }

    public LockableObject (String key, String name, int timeout, int lockMode)
            throws SQLException
    {
        this.key = key;
        this.name = name;
        this.timeout = timeout;
        this.lock = new ShareLock(lockMode);
        this.acquire(timeout);
    }

    protected void finalize () throws SQLException
    {
        close();
    }

    public void checkOpen () throws SQLException
    {
        // Looks only at the ShareLock's closed flag, which unlock sets; a closed object fails with
        // an SQLException naming its type and name.
        if (lock.isClosed())
            throw SQLState.SQLException(new StringBuffer().append(
                    "Failed to access ").append(getTypeName()).append(" ")
                    .append(name).append(" for it has been closed.")
                    .toString(), 393216);
    }

    public void acquire (int lockState) throws SQLException
    {
        checkOpen();
        try
        {
            lock.acquire(lockState);
        } catch (InterruptedException e)
        {
            throw SQLState.SQLException(new StringBuffer().append(
                    e.getMessage()).append(" to acquire ").append(
                    getTypeName()).append(" ").append(name).toString(),
                    721152);
        }
    }

    /**
     * lockCount is not used here; it is only handed to onLastRelease.
     */
    public synchronized void release (int lockState, int lockCount)
            throws SQLException
    {
        if (lock != null)
        {
            lock.release(lockState);
            if (lock.isFree())
                onLastRelease(lockCount);
        }
    }

    protected void onLastRelease (int lockCount) throws SQLException
    {
        // Runs only after the release that leaves the lock free of holders and waiters.
        unregister();
    }

    protected void unregister () throws SQLException
    {
        getManager().putEntry(key, this);
    }

    public boolean isClosed ()
    {
        return lock.isClosed();
    }

    public void close () throws SQLException
    {
        // Closing asks the manager to release the object; it is unlock that marks the lock closed.
        getManager().release(this);
    }

    public synchronized void unlock ()
    {
        lock.close();
    }

    public boolean isFree ()
    {
        return lock.isFree();
    }

    public void lock (int from, int to) throws SQLException
    {
        checkOpen();
        try
        {
            // ShareLock.lock releases mode from before acquiring mode to, so if the acquire is
            // interrupted the old mode is already gone.
            lock.lock(from, to);
        } catch (InterruptedException e)
        {
            throw SQLState.SQLException(e.getMessage(),
                    721152);
        }
    }

    public Object getAttachment ()
    {
        return null;
    }

}
