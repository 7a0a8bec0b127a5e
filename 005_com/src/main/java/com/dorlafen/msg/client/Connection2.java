/*
 * Extends AbstractChannel with a lazily built thread pool, a list of pending request registries
 * and a lazily started Dispatcher thread. Registries are held directly when config.remote is set
 * and through weak references otherwise, so getRequestById unwraps entries by the same rule. close
 * acts once: it shuts the pool down and then calls the subclass hook onClose. Both submit and
 * attachChannel start the dispatcher, so packets can be queued before a channel is attached.
 */
package com.dorlafen.msg.client;

import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.ConnectionProperties;
import com.dorlafen.msg.EventTarget;
import com.dorlafen.msg.Packet;
import com.dorlafen.msg.ProtocolStream;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public abstract class Connection2 extends AbstractChannel
{
    private ThreadPool cache;

    public ThreadPool getCache()
    {
        // Built on first use; close shuts it down and clears it, so a later call builds a new
        // pool.
        if (cache == null)
        {
            cache = new ThreadPool(0, 0);
        }

        return cache;
    }

    private boolean closed = false;

    public boolean isClosed() throws SQLException
    {
        return closed;
    }

    public synchronized final void close() throws SQLException
    {
        // Later calls do nothing, and the method lock ensures onClose runs at most once.
        if (!closed)
        {
            closed = true;

            if (cache != null)
            {
                cache.shutdown();
                cache = null;
            }

            onClose();
        }
    }

    protected abstract void onClose() throws SQLException;

    protected CustomTypeHandler createFilter()
    {
        return null;
    }

    /**
     * The list of pending requests.
     */
    protected ObjectList pending = new ObjectList(100);

    protected void registerRequest(RequestRegistry request)
    {
        // The storage mode is chosen per call from config.remote, and lookups rely on it staying
        // the same.
        if (config.remote)
        {
            synchronized (pending)
            {
                pending.add(request);
            }
        }
        else
        {
            // A weak reference lets a registry nobody else holds be collected; its entry then
            // reads as null in getRequestById.
            WeakReference reference = new WeakReference(request);

            synchronized (pending)
            {
                pending.add(reference);
            }
        }
    }

    public void unregisterRequest(RequestRegistry request)
    {
        synchronized (pending)
        {
            pending.remove(request);
        }
    }

    public RequestRegistry getRequestById(int i)
    {
        synchronized (pending)
        {
            RequestRegistry req;

            // Scans newest to oldest and returns the first entry whose id equals i; returns null
            // if no entry matches or a weakly held entry has been collected.
            for (int i2 = pending.size() - 1; i2 >= 0; i2--)
            {
                if (config.remote)
                    req = (RequestRegistry) pending.get(i2);
                else
                    req = (RequestRegistry) ((WeakReference) pending
                                    .get(i2)).get();

                if (req != null && req.getId() == i)
                    return req;
            }

            return null;
        }
    }

    public Connection2(ConnectionProperties config, EventTarget eventTarget)
    {
        super(config, eventTarget);
    }

    public Connection2(int handle, int connectionType,
                    ConnectionProperties config, EventTarget eventTarget)
    {
        super(handle, connectionType, config, eventTarget);
    }

    /**
     * Volatile so that the unlocked first check in startDispatcher sees a fully built Dispatcher.
     */
    private volatile Dispatcher dispatcher;

    public void attachChannel( ProtocolStream channel )
    {
       startDispatcher();

       if ( dispatcher != null )
       {
          dispatcher.setChannel( channel );
       }
    }

    /**
     * Ignored if no dispatcher has been started yet.
     */
    public void setWaitTimeout( final int waitTimeout )
    {
       if ( dispatcher != null )
       {
          dispatcher.setWaitTimeout( waitTimeout );
       }
    }

    private void startDispatcher()
    {
       if ( dispatcher == null )
       {
          // Checked again under the lock so two threads cannot each start a dispatcher thread.
          synchronized( this )
          {
             if ( dispatcher == null )
             {
                this.dispatcher = new Dispatcher( this );
                (new Thread( this.dispatcher )).start();
             }
          }
       }
    }

    public boolean submit( final Packet packet )
    {
       startDispatcher();
        
       // Returns true when the packet replaced a queued packet with the same offset and count.
       return dispatcher.submit( packet );
    }
}
