/*
 * Pools up to 20 socket layers to one remote host and port, and shares them among callers that
 * open with the same server type, host, port and timeout. openConnection first stores the key
 * string itself in a static cache as a placeholder, so concurrent callers wait instead of building
 * a duplicate; the winner then replaces it with a WeakReference. sendRequest takes an idle socket
 * or opens one, writes the request, and returns the socket to the pool. waitForResult polls a
 * result cache until the connection timeout runs out. While handles are pending, releaseType keeps
 * the connection; otherwise it leaves the cache and closes its sockets.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.LinkedList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.RequestKey;
import com.valsalia.global.ResourceKey;
import com.valsalia.global.ResultEntry;
import com.valsalia.global.SQLState;
import com.valsalia.global.TaskScheduler;
import com.valsalia.global.UrlInfo;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslSocketLayer;
import com.valsalia.sql.common.SocketConnection;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public class RemoteConnection implements ResourceKey {
    /**
     * Created lazily by the first enqueueTask that finds nothing pending, and shared by every
     * instance.
     */
    private static transient TaskScheduler scheduler = null;

    // task requests
    byte[] payload = new byte[0];
    /**
     * Handles with work in flight; hasPendingTasks reads its size to decide whether releaseType
     * may drop the connection.
     */
    LinkedList pendingList = new LinkedList();

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] bs) {
        payload = bs;
    }

    protected void addPendingTask(RemoteHandle t) {
        synchronized (pendingList) {
            pendingList.add(t);
        }
    }

    /**
     * Removes the handle and, if nothing else is pending, schedules this connection with type
     * PRIMARY_TYPE and period 1200. The scheduler is created on first need under the class lock.
     */
    protected void enqueueTask(RemoteHandle t) {
        synchronized (pendingList) {
            pendingList.removeElement(t);
        }
        int task = RemoteConnection.PRIMARY_TYPE;
        int period = 1200;
        if (pendingList.size() < 1) {
            synchronized (RemoteConnection.class) {
                if (scheduler == null) {
                    scheduler = new TaskScheduler();
                }
            }
            scheduler.schedule(this, task, period, false);
        }
    }

    /**
     * The only task type this class acts on; hasPendingTasks and releaseType ignore every other
     * type.
     */
    protected static final int PRIMARY_TYPE = 1;

    public boolean hasPendingTasks(int type) {
        if (type == PRIMARY_TYPE) {
            synchronized (pendingList) {
                return pendingList.size() > 0;
            }
        }
        return false;
    }

    /**
     * Checks for pending tasks once without the cache lock as a quick exit, then again under it,
     * so a handle added before the second check still keeps the connection. Only after that is the
     * cache entry removed and the sockets closed; close failures are ignored.
     */
    public void releaseType(int type) {
        if (type == PRIMARY_TYPE) {
            if (hasPendingTasks(type)) {
                return;
            }
            synchronized (connectionCache) {
                if (hasPendingTasks(type)) {
                    return;
                }
                connectionCache.remove(cacheKey);
            }
            try {
                closeConnections();
            } catch (SQLException e) {
                //no code here
            }
        }
    }

    // request id
    private Object counterLock = new Object();
    private int requestId = 0;

    /**
     * Returns ids from 1 up to Integer.MAX_VALUE and then starts again at 1, so 0 is never handed
     * out. For example, after MAX_VALUE the counter is set to 0 and the increment returns 1.
     */
    protected int nextRequestId() {
        synchronized (counterLock) {
            if (requestId == Integer.MAX_VALUE) {
                requestId = 0;
            }
            requestId++;
            return requestId;
        }
    }

    // buffer pool
    private LinkedList bufferPool = new LinkedList();

    /**
     * releaseBuffer appends at the tail and this takes from the head. When the pool is empty, a
     * new buffer with capacity 1024 is created.
     */
    protected ByteArrayBuilder obtainBuffer() {
        synchronized (bufferPool) {
            if (bufferPool.size() == 0) {
                return new ByteArrayBuilder(1024);
            }
            return (ByteArrayBuilder) bufferPool.removeFirst();
        }
    }

    public void releaseBuffer(ByteArrayBuilder bb) {
        synchronized (bufferPool) {
            bufferPool.offerLast(bb);
        }
    }

    // result cache table
    private ObjectHashTable resultCache = new ObjectHashTable(3000);

    /**
     * The entry is its own key, so takeResult finds it only with a RequestKey that the table
     * treats as equal to it.
     */
    protected void putResult(ResultEntry r) {
        resultCache.put(r, r);
    }

    // cached results
    private LinkedList outputQueue = new LinkedList();

    /**
     * The output queue is first in, first out: queueOutput appends, and pollOutput removes from
     * the head or returns null when the queue is empty.
     */
    protected void queueOutput(ByteArrayBuilder bb) {
        synchronized (outputQueue) {
            outputQueue.offerLast(bb);
        }
    }

    public ByteArrayBuilder pollOutput() {
        synchronized (outputQueue) {
            return outputQueue.size() > 0 ? (ByteArrayBuilder) outputQueue.removeFirst() : null;
        }
    }

    protected ResultEntry takeResult(RequestKey key) {
        return (ResultEntry) resultCache.remove(key);
    }

    // polls the result cache every 2 msecs until the result arrives or the timeout is used up
    protected ResultEntry waitForResult(RemoteHandle handle, int requestId, int flags) throws SQLException {
        // The key combines the handle's SQL, the request id and the flags, and must match the
        // stored entry. With a timeout of 30000, about 15000 polls are made. An interrupted sleep
        // does not reduce remaining, and a timeout of 0 or less still makes one attempt before
        // throwing.
        int remaining = this.timeout;
        RequestKey key = new RequestKey(handle.sql, requestId, flags);
        do {
            ResultEntry result = takeResult(key);
            if (result != null) {
                return result;
            }
            if (remaining > 0) {
                try {
                    Thread.sleep(2);
                    remaining -= 2;
                } catch (InterruptedException e) {
                    //No code here
                }
            }
        } while (remaining > 0);
        throw (SQLState.SQLException("Timeout Interrupted Exception: beyond " + this.timeout + " msecs to get result for a remote request, but that request should have been executed by remote server.", 721152));
    }

    // property
    private static final ObjectHashTable connectionCache = new ObjectHashTable(10, /*weak=*/true);
    /**
     * The key this instance was stored under; releaseType uses it to remove its own cache entry.
     */
    private String cacheKey;
    private int serverType;
    private String host;
    private int port;
    private String socketClass;

    /**
     * Only server types -1 and 1 are accepted. A caller that sees a placeholder sleeps 5 and
     * retries, using up its timeout, so with a timeout of 8000 it gives up after about 1600
     * retries. A caller that finds a live connection shares it. A cleared or closed connection is
     * removed without spending timeout, so the next pass can rebuild it.
     */
    public static RemoteConnection openConnection(int serverType, String host, int port, String socketClass, int timeout) throws SQLException {
        switch (serverType) {
            case -1:
            case 1:
                break;
            default:
                throw (SQLState.SQLException("Unsupported remote connection server type:" + serverType + ".", 393216));
        }
        int initialTimeout = timeout;
        int delay = 5;
        // The key joins server type, host, port and timeout, for example 1@db:2638&30000, so
        // callers that differ only in timeout get separate connections.
        String k = serverType + "@" + host + ":" + port + "&" + timeout;
        while (true) {
            Object con = connectionCache.putIfAbsent(k, k);
            if (con == null) {
                RemoteConnection result = new RemoteConnection(k, serverType, host, port, socketClass, initialTimeout);
                WeakReference ref = new WeakReference(result);
                connectionCache.put(k, ref);
                return result;
            } else if (con instanceof String) {
                // another caller is opening the same connection
                if (timeout > 0) {
                    try {
                        Thread.sleep(delay);
                        timeout -= delay;
                    } catch (InterruptedException e2) {
                        //No code here
                    }
                }
            } else {
                WeakReference rr = (WeakReference) con;
                RemoteConnection result = (RemoteConnection) rr.get();
                if (result != null && !result.isClosed()) {
                    return result;
                }
                connectionCache.remove(k);
            }
            if (timeout <= 0) break;
        }
        throw (SQLState.SQLException("Timeout Interrupted Exception: beyond " + initialTimeout + " msecs to open remote connection at " + host + ":" + port + ".", 721152));
    }

    // This is only for JDBC remote connection
    public static RemoteSocketConnection createSession(UrlInfo inf, ConnectionContext dep, String socketClass) throws SQLException {
        // The lock timeout property, when present, replaces the 30 * 1000 default but is raised to
        // at least 8 * 1000, so 5000 becomes 8000. A non-numeric value makes parseInt throw
        // NumberFormatException. The shared connection's payload seeds a new protocol object,
        // which is bound to the connection before the session is opened.
        int serverType = SQLState.getServerType(inf.properties.getProperty("serverType"));
        int timeout = 30 * 1000;
        String value = inf.properties.getProperty("lockTimeout");
        if (value != null) {
            timeout = Integer.parseInt(value);
            if (timeout < 8 * 1000) {
                timeout = 8 * 1000;
            }
        }
        RemoteConnection con = openConnection(serverType, inf.host, inf.port, socketClass, timeout);
        RemoteProtocol connector = new RemoteProtocol(con.payload);
        connector.bind(con);
        return RemoteProtocol.open(connector, inf, dep);
    }

    protected String getHost() {
        return host;
    }

    protected int getPort() {
        return port;
    }

    /**
     * Private, so instances come only from openConnection, which registers them in the cache.
     */
    private RemoteConnection(String cacheKey, int serverType, String host, int port, String socketClass, int timeout) {
        this.cacheKey = cacheKey;
        this.serverType = serverType;
        this.host = host;
        this.port = port;
        this.socketClass = socketClass;
        this.timeout = timeout;
    }

    // socket connection
    protected int timeout;
    /**
     * Counts sockets opened and not yet given up, including those checked out by sendRequest. It
     * is guarded by the sockets lock and capped at 20.
     */
    private int connectionCount = 0;
    /**
     * Idle pooled sockets; closeConnections sets this to null, and isClosed reports exactly that.
     */
    private ObjectArrayList sockets = new ObjectArrayList();

    public boolean isClosed() {
        return sockets == null;
    }

    protected void finalize() throws SQLException {
        closeConnections();
    }

    /**
     * Closes each idle pooled socket and clears the list even if a close throws. It then empties
     * the buffer pool and marks the connection closed by dropping the list.
     */
    public void closeConnections() throws SQLException {
        if (!isClosed()) {
            synchronized (sockets) {
                if (sockets != null) {
                    try {
                        for (int k = 0; k < sockets.size(); k++) {
                            ((PooledSocket) sockets.get(k)).close();
                        }
                    } finally {
                        sockets.clear();
                    }
                }
            }
            bufferPool.clear();
            sockets = null;
        }
    }

    // takes a pooled socket or opens a new one (at most 20), then sends the request
    protected void sendRequest(byte[] b, int len) throws SQLException {
        // Pooled sockets that turn out to be closed are discarded during the search. When all 20
        // slots are taken, it sleeps 5 and tries again.
        PooledSocket ltn = null;
        do {
            boolean opening = false;
            synchronized (sockets) {
                while (sockets.size() > 0) {
                    ltn = (PooledSocket) sockets.removeAt(0);
                    if (!ltn.isClosed()) break;
                    ltn = null;
                }
                // The slot is reserved under the lock, and the socket is then opened outside it,
                // so other callers cannot go past 20 while this one is still connecting. Each
                // failure path below gives the slot back.
                if (ltn == null && connectionCount < 20) {
                    connectionCount++;
                    opening = true;
                }
            }
            if (opening) {
                try {
                    SocketLayer con;
                    // An empty socket class, null, or the text null selects a plain socket
                    // connection, and ssl selects the SSL layer. Any other name is loaded by class
                    // name through a (String, int) constructor.
                    if (socketClass == null || socketClass.length() == 0 || "null".equalsIgnoreCase(socketClass)) {
                        con = new SocketConnection(host, port);
                    } else if ("ssl".equalsIgnoreCase(socketClass)) {
                        con = new SslSocketLayer(host, port);
                    } else {
                        // Six characters are cut out at the last occurrence of ServerSocket, which
                        // turns it into Socket, so a.b.MyServerSocket becomes a.b.MySocket. The
                        // field itself is rewritten, so later sockets use the changed name.
                        if (socketClass.lastIndexOf("ServerSocket") >= 0) {
                            int ss = socketClass.lastIndexOf("ServerSocket");
                            if (ss >= 0) {
                                if (ss == 0) {
                                    socketClass = socketClass.substring(6);
                                } else {
                                    socketClass = socketClass.substring(0, ss) + socketClass.substring(ss + 6);
                                }
                            }
                        }
                        try {
                            con = (SocketLayer) Class.forName(socketClass).getConstructor(String.class, int.class).newInstance(host, new Integer(port));
                        } catch (InvocationTargetException e) {
                            synchronized (sockets) { connectionCount--; }
                            throw (SQLState.SQLException(e.toString() + ":" + e.getTargetException(), 393216));
                        } catch (Exception e) {
                            synchronized (sockets) { connectionCount--; }
                            throw (SQLState.SQLException(e.toString(), 393216));
                        }
                    }
                    ltn = new PooledSocket(this, con);
                } catch (IOException e) {
                    // An open failure throws only when no other socket is still counted; otherwise
                    // ltn stays null and the loop tries again.
                    int counted;
                    synchronized (sockets) {
                        connectionCount--;
                        counted = connectionCount;
                    }
                    if (counted < 1) {
                        throw (SQLState.SQLException("Failed to get response from  remote server: " + e, 655616));
                    }
                }
            } else {
                try {
                    Thread.currentThread();
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    //No code here
                }
            }
        } while (ltn == null);
        // The socket is written while it is out of the pool, so no other caller writes to it at
        // the same time. Afterwards it goes back at the tail of the list, or its slot is freed if
        // it has been closed.
        ltn.write(b, 0, len);
        synchronized (sockets) {
            if (!ltn.isClosed()) {
                sockets.add(ltn);
            } else {
                connectionCount--;
            }
        }
    }

    /**
     * Frees a slot only when the socket was idle in the pool; a socket not in the list leaves the
     * count unchanged.
     */
    protected void releaseSocket(PooledSocket ltn) {
        synchronized (sockets) {
            if (sockets.removeElement(ltn)) {
                connectionCount--;
            }
        }
    }
}
