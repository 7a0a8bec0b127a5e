/*
 * Keeps one logical connection per server type, host, port and timeout, and spreads requests from
 * RemoteObject handles over up to 20 socket channels. getConnection hands out cached instances.
 * sendPacket borrows an idle channel or opens one, writes a framed request, then puts the channel
 * back on the idle list. Each channel's reader stores replies in responseCache, and sendRequest
 * polls that cache for the reply matching handle, request id and function. Registered statements
 * keep the connection open; after the last one leaves, a shared CacheCleaner calls release after a
 * delay, which closes the connection if it is still idle.
 */
package com.valsalia.msg.remote;

import com.valsalia.collect.CacheCleaner;
import com.valsalia.collect.CacheKey;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.ByteBuilder;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.ObjectPool;
import com.valsalia.collect.Response;
import com.valsalia.collect.ResponseKey;
import com.valsalia.collect.RowCache;
import com.valsalia.sql.common.DirectSocketLayer;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslSocketLayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * remote client connection
 * <p/>
 */
public class RemoteConnection implements CacheKey {
    /**
     * Empty until the first 0x6001 reply on this connection fills it with the first four bytes of
     * that result; RemoteObject.ping only sends when it is non-empty.
     */
    byte[] buffer = new byte[0];
    /**
     * RemoteObjects registered on this connection; also the lock for the lazy creation of the
     * shared reconnectTimer.
     */
    ObjectPool statements = new ObjectPool();
    protected static final int TYPE_PRIMARY = 1;
    /**
     * Shared by all connections and created on first use in removeStatement.
     */
    private static transient CacheCleaner reconnectTimer = null;
    private static final transient Object lock = new Object();
    /**
     * Request ids are drawn from this one counter for every connection, guarded by lock.
     */
    private static int requestCounter = 0;
    private ObjectPool writerPool = new ObjectPool();
    /**
     * Filled by the channels' readers; entries are removed by findResponse.
     */
    private RowCache responseCache = new RowCache(3000);
    private ObjectPool bufferPool = new ObjectPool();
    /**
     * Maps each key to a String placeholder while its connection is being created, then to a
     * WeakReference, so a connection no caller holds can be garbage collected.
     */
    private static final RowCache connectionCache = new RowCache(10, true);
    private String key, host, port;
    private int serverType;
    private String socketLayerClass;
    protected int timeout;
    /**
     * Channels in use plus idle channels in the list, raised by openChannel before the channel
     * exists and capped at 20 by sendPacket; guarded by channels.
     */
    private int openCount = 0;
    /**
     * Holds idle channels only, since a channel is taken off while a packet is written on it;
     * close sets it to null, which is what isClosed tests.
     */
    private ObjectList channels = new ObjectList();

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    protected void addStatement(RemoteObject o) {
        synchronized (statements) {
            statements.add(o);
        }
    }

    protected void removeStatement(RemoteObject o) {
        synchronized (statements) {
            statements.remove(o);
        }
        // schedule closing once no statement uses this connection
        if (statements.size() < 1) {
            int delay = 1200;
            synchronized (statements) {
                if (reconnectTimer == null)
                    reconnectTimer = new CacheCleaner();
            }
            // Enqueued outside the statements lock, so a statement registered before the cleaner
            // fires makes release keep the connection open.
            reconnectTimer.enqueue(this, TYPE_PRIMARY, delay, true);
        }
    }

    /**
     * Returns true while statements are registered, which here means the connection must stay
     * open; any type other than TYPE_PRIMARY gives false.
     */
    public boolean canRelease(int type) {
        if (type != TYPE_PRIMARY) return false;
        synchronized (statements) {
            return statements.size() > 0;
        }
    }

    public void release(int type) {
        if (type != TYPE_PRIMARY) return;
        // Called by the cleaner after the delay. A connection with statements stays open. The
        // recheck under the cache lock catches statements added meanwhile; for an idle one the
        // cache entry is removed before it closes.
        if (!canRelease(type)) {
            synchronized (connectionCache) {
                if (canRelease(type)) return;
                connectionCache.remove(key);
            }
        } else {
            return;
        }
        try {
            close();
        } catch (SQLException e) {
        }
    }

    /*----------------- handle request and response -----------------*/
    protected static int nextRequestId() {
        // Ids run 1 up to Integer.MAX_VALUE and then start again at 1: at MAX_VALUE the counter is
        // reset to 0 and the pre-increment returns 1, so 0 and negative ids are never issued.
        synchronized (lock) {
            if (requestCounter == Integer.MAX_VALUE)
                requestCounter = 0;
            return ++requestCounter;
        }
    }

    /*----------------- writer pool -----------------*/
    protected ByteBuilder borrowWriter() {
        synchronized (writerPool) {
            // Reuses a pooled builder or makes a new one of capacity 1024; callers reset it before
            // writing, as RemoteObject.sendRequest does.
            if (writerPool.size() == 0)
                return new ByteBuilder(1024);
            return (ByteBuilder) writerPool.pop();
        }
    }

    /**
     * Also receives response readers once RemoteObject has read them, so the pool holds both
     * request and reply builders.
     */
    public void releaseWriter(ByteBuilder w) {
        synchronized (writerPool) {
            writerPool.push(w);
        }
    }

    protected void storeResponse(Response response) {
        // The response is its own key; findResponse later looks it up with a ResponseKey built
        // from handle, request id and function.
        this.responseCache.put(response, response);
    }

    protected void recycleBuffer(ByteBuilder r) {
        synchronized (bufferPool) {
            bufferPool.push(r);
        }
    }

    public ByteBuilder takeBuffer() {
        synchronized (bufferPool) {
            // Returns null rather than allocating when the pool is empty.
            return (ByteBuilder) (bufferPool.size() > 0 ? bufferPool.pop()
                    : null);
        }
    }

    protected Response findResponse(ResponseKey key) {
        // Removing rather than reading means each reply is handed out once.
        return (Response) responseCache.remove(key);
    }

    protected Response sendRequest(RemoteObject r, int requestId, int function) throws SQLException {
        int timeout = this.timeout;
        Response rpt;
        ResponseKey key = new ResponseKey(r.handle, requestId, function);
        // Each 1 ms sleep lowers a local copy of timeout, so timeout 3000 allows up to 3000 polls
        // before the error. With timeout 0 or less the cache is checked once, the loop condition
        // fails and the exception is thrown.
        do {
            rpt = findResponse(key);
            if (rpt != null)
                return rpt;
            if (timeout <= 0)
                continue;
            try {
                Thread.sleep(1);
                timeout--;
            } catch (InterruptedException e) {
            }
        } while (timeout > 0);
        throw ErrorFactory
                .createException(
                        "Timeout Interrupted Exception: beyond "
                                + this.timeout
                                + " msecs to get result for a remote request, but that request should have been executed by remote server.",
                        721152);
    }

    /*----------------- server connection requetst -----------------*/
    public static RemoteConnection getConnection(int serverType, String host, String port, String socketLayerClass, int timeout) throws SQLException {
        switch (serverType) {
            case -1:
            case TYPE_PRIMARY: {
                // Kept for the error message, because timeout is counted down while waiting.
                int initialTimeout = timeout;
                // For example, type 1, host db1, port 9000 and timeout 500 give "1@db1:9000&500",
                // so the same server with another timeout gets its own connection.
                String key = serverType + "@" + host + ":" + port + "&" + timeout;
                do {
                    // a String value means another thread is opening this connection
                    Object o = connectionCache.putIfAbsent(key, key);
                    if (o == null) {
                        // Only stores its settings; no socket is opened until the first
                        // sendPacket.
                        RemoteConnection conn = new RemoteConnection(key, serverType, host, port, socketLayerClass, timeout);
                        WeakReference ref = new WeakReference(conn);
                        connectionCache.put(key, ref);
                        return conn;
                    }
                    if (o instanceof String) {
                        // Waits in 5 ms steps for the opening thread to replace the placeholder,
                        // about 100 tries for timeout 500; with timeout 0 or less the loop ends at
                        // once and the timeout error is thrown.
                        if (timeout > 0) {
                            try {
                                Thread.sleep(5);
                                timeout -= 5;
                            } catch (InterruptedException e) {
                            }
                        }
                    } else {
                        WeakReference ref = (WeakReference) o;
                        RemoteConnection conn = (RemoteConnection) (ref.get());
                        if (conn != null && !conn.isClosed()) {
                            return conn;
                        }
                        // A collected or closed connection is dropped, so the next pass can create
                        // a fresh one under the same key.
                        connectionCache.remove(key);
                    }
                } while (timeout > 0);
                throw ErrorFactory.createException("Timeout Interrupted Exception: beyond "
                                + initialTimeout
                                + " msecs to open remote connection at " + host + ":"
                                + port + ".",
                        721152);
            }
            default:
                throw ErrorFactory.createException(
                                "Unsupported remote connection server type:" + serverType
                                        + ".",
                                393216);
        }
    }

    protected String getHost() {
        return host;
    }

    protected String getPort() {
        return port;
    }

    /*----------------- physic connection communicate split -----------------*/
    private RemoteConnection(String key, int serverType, String host,
                            String port, String socketLayerClass, int timeout) {
        this.key = key;
        this.serverType = serverType;
        this.host = host;
        this.port = port;
        this.socketLayerClass = socketLayerClass;
        this.timeout = timeout;
    }

    public boolean isClosed() {
        // Only close sets channels to null, and nothing sets it back.
        return channels == null;
    }

    protected void finalize() throws SQLException {
        close();
    }

    public void close() throws SQLException {
        if (isClosed()) return;
        synchronized (channels) {
            // Every channel is disconnected, and the list is cleared even if a disconnect throws.
            if (channels != null) {
                try {
                    for (int i = 0; i < channels.size(); i++) {
                        RemoteChannel ch = (RemoteChannel) channels.get(i);
                        ch.disconnect();
                    }
                } finally {
                    channels.clear();
                }
            }
        }
        // After this, isClosed is true, so every channel of this connection also reports itself
        // stopped.
        writerPool.clear();
        channels = null;
    }

    protected void sendPacket(byte[] buffer, int offset) throws SQLException {
        RemoteChannel ch = null;
        do {
            synchronized (channels) {
                // Takes channels from the head of the idle list. Stopped ones are dropped and dead
                // ones disconnected, each lowering openCount, until a usable channel is found or
                // the list is empty.
                while (channels.size() > 0) {
                    ch = (RemoteChannel) channels.remove(0);
                    if (ch.isStopped()) {
                        ch = null;
                        openCount--;
                        continue;
                    }
                    if (!ch.isAlive()) {
                        ch.disconnect();
                        ch = null;
                        openCount--;
                        continue;
                    }
                    break;
                }
            }
            // Opens a new channel only while fewer than 20 are counted, else sleeps 5 ms and scans
            // again; openChannel returns null when other channels are still counted, which also
            // repeats the loop.
            if (ch == null && openCount < 20) {
                ch = openChannel();
            } else {
                try {
                    Thread.currentThread();
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                }
            }
        } while (ch == null);
        try {
            // offset is the number of bytes to send from the start of buffer.
            ch.write(buffer, 0, offset);
        } catch (SQLException se) {
            // try again, maybe we can open a new connection
            ch.disconnect();
            // The channel was taken off the idle list, so releaseChannel inside disconnect finds
            // nothing to remove, and the count has to be lowered here.
            synchronized (channels) {
                openCount--;
            }
            // Only one retry is made, on a fresh channel; a second failure is rethrown.
            ch = openChannel();
            if (ch == null) {
                throw se;
            }
            try {
                ch.write(buffer, 0, offset);
            } catch (SQLException se2) {
                ch.disconnect();
                synchronized (channels) {
                    openCount--;
                }
                throw se2;
            }
        }
        synchronized (channels) {
            // A healthy channel goes back on the idle list for the next request; a stopped one
            // only gives up its slot.
            if (!ch.isStopped()) {
                channels.add(ch);
            } else {
                openCount--;
            }
        }
    }

    private RemoteChannel openChannel() throws SQLException {
        SocketLayer layer;
        try {
            synchronized (channels) {
                // Counted before the socket exists, so concurrent sendPacket calls respect the
                // 20-channel cap.
                openCount++;
            }
            // null, an empty string or the text "null" select DirectSocketLayer and "ssl" selects
            // SslSocketLayer; anything else is taken as a class name with a (String, int)
            // constructor.
            if (socketLayerClass == null || socketLayerClass.length() == 0 || "null".equalsIgnoreCase(socketLayerClass)) {
                layer = new DirectSocketLayer(host, Integer.parseInt(port));
            } else if ("ssl".equalsIgnoreCase(socketLayerClass)) {
                layer = new SslSocketLayer(host, Integer.parseInt(port));
            } else {
                // a server socket class name is turned into its client socket class name
                if (socketLayerClass.lastIndexOf("ServerSocket") >= 0) {
                    // For example, net.demo.TcpServerSocket becomes net.demo.TcpSocket and
                    // ServerSocketLayer becomes SocketLayer; the rewritten name is stored in the
                    // field, so later calls skip this step.
                    int index = socketLayerClass.lastIndexOf("ServerSocket");
                    if (index >= 0) {
                        if (index == 0)
                            socketLayerClass = socketLayerClass
                                    .substring("Server".length());
                        else
                            socketLayerClass = socketLayerClass
                                    .substring(0, index)
                                    + socketLayerClass.substring(index
                                    + "Server".length());
                    }
                }
                try {
                    Constructor constructor =
                            Class.forName(socketLayerClass).getConstructor(String.class, Integer.TYPE);
                    // The port string becomes an Integer for the int parameter. An exception
                    // thrown by the constructor is reported with its target exception, and any
                    // other reflective failure is wrapped with the same code.
                    layer = (SocketLayer) constructor.newInstance(host,
                            new Integer(port));
                } catch (InvocationTargetException e) {
                    throw ErrorFactory.createException(e.toString() + ":"
                            + e.getTargetException(), 393216);
                } catch (Exception e) {
                    throw ErrorFactory.wrapException(e, 393216);
                }
            }

            return new RemoteChannel(this, layer);
        } catch (IOException e) {
            // the channel could not be created, so undo the count
            boolean last;
            synchronized (channels) {
                openCount--;
                last = openCount < 1;
            }
            // The failure is reported only when no other channel is counted; otherwise null tells
            // sendPacket to wait and retry on the remaining channels.
            if (last) {
                throw ErrorFactory.createException(
                        "Failed to get response from  remote server: " + e
                        , 655616);
            } else {
                return null;
            }
        } catch (SQLException e) {
            // The count is undone on every failure path, so openCount matches the channels that
            // actually exist.
            synchronized (channels) {
                openCount--;
            }
            throw e;
        } catch (RuntimeException e) {
            synchronized (channels) {
                openCount--;
            }
            throw e;
        }
    }

    protected void releaseChannel(RemoteChannel ch) {
        synchronized (channels) {
            // Only channels on the idle list are counted off here; a channel in use was already
            // taken off the list, so its caller lowers openCount itself.
            if (channels.removeElement(ch)) {
                openCount--;
            }
        }
    }
}
