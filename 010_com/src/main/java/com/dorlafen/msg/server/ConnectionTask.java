/*
 * Runs a server whose activity follows a ServerChannel obtained from the ServiceHost. start()
 * connects and registers this task as a watcher, stop() unregisters it, and isActive() derives the
 * server's state from that channel. A background loop is posted to the host once and calls
 * closeIdleSessions() every 30 seconds until the server is no longer active. start, stop, isActive
 * and the loop's exit check all synchronize on one lock.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.MessageContext;
import com.dorlafen.msg.MessageListener;
import com.dorlafen.msg.Server;

import java.sql.SQLException;

public class ConnectionTask extends Server
    implements Runnable
{
    private ServiceHost serviceHost;
    private ServerChannel worker;
    /**
     * Guards worker, loopPosted and the inherited state, so start, stop and the loop's exit check
     * never interleave.
     */
    private Object lock = new Object();
    /**
     * True while a run() loop has been posted and has not yet exited; it keeps a repeated start()
     * from posting a second loop.
     */
    private boolean loopPosted;

    public ConnectionTask(ServiceHost host, int id, int type, int options, MessageContext context, MessageListener listener, String name, boolean enabled, boolean shared, String extra)
    {
        super(id, type, options, context, listener, name, enabled, shared, extra);
        serviceHost = host;
    }

    @Override
    public void run()
    {
        while (true)
        {
            // An SQLException thrown anywhere in the inner loop is caught here, and the outer loop
            // starts the checks again.
            try
            {
                while (true)
                {
                    synchronized (lock)
                    {
                        if (!isActive())
                        {
                            // Clearing the flag under the lock lets the next start() post a fresh
                            // loop once this one has returned.
                            loopPosted = false;
                            return;
                        }
                    }
                    try
                    {
                        // An interrupt only cuts the wait short, and the pass goes on to
                        // closeIdleSessions() early.
                        Thread.sleep(30000L);
                    }
                    catch (InterruptedException e)
                    {
                    }
                    closeIdleSessions();
                }
            }
            catch (SQLException e)
            {
            }
        }
    }

    @Override
    public void start()
        throws SQLException
    {
        synchronized (lock)
        {
            switch (getConfig().mode)
            {
                default:
                    // The connection and watcher are set up only when inactive, the loop only
                    // when none still runs, and super.start() runs either way.
                    if (!isActive())
                    {
                        worker = serviceHost.connect(getConfig().host, getConfig().port);
                        worker.addWatcher(this);
                        if (!loopPosted)
                        {
                            loopPosted = true;
                            // The host runs run() on its own task, so start() returns without
                            // waiting for the first sweep.
                            serviceHost.postTask((Runnable) this);
                        }
                    }

                    super.start();
            }
        }
    }

    @Override
    public void stop()
        throws SQLException
    {
        synchronized (lock)
        {
            switch (getConfig().mode)
            {
                default:
                    if (isActive())
                    {
                        // A null worker is skipped here, but it is still cleared below.
                        if (worker != null)
                        {
                            worker.removeWatcher(this);
                        }

                        worker = null;
                    }

                    super.stop();

                    break;
            }
        }
    }

    @Override
    public boolean isActive()
        throws SQLException
    {
        synchronized (lock)
        {
            // A state of 0 means activity is not yet derived. A live worker stores 1 and returns
            // true, while a missing or stopped worker stores 3 and returns false. Any later call
            // with a non-zero state defers to super.isActive().
            if (state == 0)
            {
                switch (getConfig().mode)
                {
                    default:
                        boolean active = ((worker != null) && (!worker.isStopped()));
                        state = (active ? 1 : 3);
                        return active;
                }
            }

            return super.isActive();
        }
    }
}
