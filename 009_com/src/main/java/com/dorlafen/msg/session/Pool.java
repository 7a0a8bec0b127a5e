/*
 * A ClientSession that also keeps a lazily created ThreadPool, a registry of SessionHolder objects
 * looked up by id, and a Dispatcher thread carrying outgoing MessageFrames. The Dispatcher starts
 * on the first send() or attachChannel(), and its loop returns once isClosed() reports true;
 * close() shuts down the thread pool and leaves the rest to closeResources().
 */
package com.dorlafen.msg.session;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ThreadPool;
import com.dorlafen.global.ValueHook;
import com.dorlafen.msg.Channel;
import com.dorlafen.msg.ClientSession;
import com.dorlafen.msg.ConnectionSettings;
import com.dorlafen.msg.MessageFrame;
import com.dorlafen.msg.TransactionListener;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public abstract class Pool extends ClientSession {
    private ThreadPool resource;

    public synchronized ThreadPool getResource() {
        // Created on first use while open, and dropped again on close.
        if (resource == null && !closed)
            resource = new ThreadPool(0, 0);
        return resource;
    }

    private boolean closed = false;

    public boolean isClosed() throws SQLException {
        return closed;
    }

    /**
     * The body runs once; a second call finds closed already set and does nothing.
     */
    public final synchronized void close() throws SQLException {
        if (!closed) {
            closed = true;
            if (resource != null) {
                resource.shutdown();
                resource = null;
            }
            closeResources();
        }
    }

    // Close all resources
    protected abstract void closeResources() throws SQLException;

    /**
     * Null here; Dispatcher passes this key to MessageFrame.writeRequest, so a subclass overrides
     * it to supply one.
     */
    protected ValueHook getCipherKey() {
        return null;
    }

    protected ObjectArrayList connections = new ObjectArrayList(100);

    /**
     * Remote settings keep strong references; otherwise holders are wrapped in a WeakReference, so
     * the list alone does not keep them alive. settings.remote must not change, since
     * findConnection unwraps entries by the same test.
     */
    protected void addConnection(SessionHolder obj) {
        if (settings.remote)
            synchronized (connections) {
                connections.add(obj);
            }
        else {
            WeakReference wr = new WeakReference(obj);
            synchronized (connections) {
                connections.add(wr);
            }
        }
    }

    public void removeConnection(SessionHolder obj) {
        synchronized (connections) {
            connections.removeObject(obj);
        }
    }

    /**
     * Scans newest first and returns the first holder with the id, skipping cleared weak
     * references; returns null when none matches.
     */
    public SessionHolder findConnection(int id) {
        int idx;
        SessionHolder conn = null;
        synchronized (connections) {
            for (idx = connections.size() - 1; idx >= 0; idx--) {
                if (settings.remote)
                    conn = (SessionHolder) connections.get(idx);
                else {
                    WeakReference wr = (WeakReference) connections.get(idx);
                    conn = (SessionHolder) wr.get();
                }
                if (conn != null && conn.getId() == id)
                    break;
                conn = null;
            }
        }
        return conn;
    }

    public Pool(ConnectionSettings settings_arg, TransactionListener listener_arg) {
        super(settings_arg, listener_arg);
    }

    public Pool(int sessionId, int txId, ConnectionSettings settings_arg, TransactionListener listener_arg) {
        super(sessionId, txId, settings_arg, listener_arg);
    }

    private Dispatcher dispatcher;

    public void attachChannel(Channel channel) {
        ensureDispatcher();
        if (dispatcher != null)
            dispatcher.setChannel(channel);
    }

    public Channel getChannel2() {
        return dispatcher != null ? dispatcher.getChannel() : null;
    }

    /**
     * Double-checked under this lock, so only one Dispatcher thread is created.
     */
    private void ensureDispatcher() {
        if (dispatcher == null)
            synchronized (this) {
                if (dispatcher == null) {
                    dispatcher = new Dispatcher(this);
                    new Thread(dispatcher).start();
                }
            }
    }

    /**
     * Starts the Dispatcher if needed; the result is the flag from enqueue() telling whether a
     * message was replaced.
     */
    public boolean send(MessageFrame msg) {
        ensureDispatcher();
        return dispatcher.enqueue(msg);
    }

    /**
     * Has no effect before the Dispatcher exists, that is, before the first send() or
     * attachChannel().
     */
    public void setWaitTimeout(int timeout) {
        if (dispatcher != null)
            dispatcher.setWaitTimeout(timeout);
    }
}
