/*
 * Shares one connection per client type, host, port and timeout through a static cache, and lends
 * out pooled RemoteChannel objects to send frames. open() reserves the cache key with a String
 * placeholder while it builds the connection, then replaces the placeholder with a weak reference;
 * other callers either wait on the placeholder or reuse a live connection. writeFrame borrows a
 * channel with getHandler and gives it back with setHandler. Channels pass incoming frames to
 * dispatchResponse, which either hands them to a cached statement or queues them for
 * awaitResponse. When no statement is active, a delayed task calls release, which closes the
 * connection and drops its cache entry.
 */
package com.dorlafen.msg.remote;

import com.dorlafen.global.Buffer;
import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteSegment;
import com.dorlafen.global.ConnectionProperties;
import com.dorlafen.global.ContextualSegment;
import com.dorlafen.global.DelayedFlushTask;
import com.dorlafen.global.DoublyLinkedList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlExceptions;
import com.dorlafen.global.Store;
import com.dorlafen.msg.Link;
import com.dorlafen.msg.ProtocolHandler;
import com.dorlafen.msg.SocketLink;
import com.dorlafen.msg.SslLink;
import com.dorlafen.msg.Transport;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Shared connection to a remote server. It keeps a pool of {@link RemoteChannel}s, each wrapping a {@link Link},
 * and routes responses to the waiting {@link RemoteStatement}s.
 */

public class RemoteConnection implements Transport, Store {

    /**
     * Stays empty until a successful command 769 in RemoteStatement copies four bytes into it.
     * RemoteStatement.cancel only sends anything once it is non-empty.
     */
    byte[] serverInfo = new byte[0];
    DoublyLinkedList activeStatements = new DoublyLinkedList();
    /**
     * Keyed by statement payload. Only statements whose isFinished() is true at registration are
     * stored; dispatchResponse looks them up here.
     */
    ObjectHashMap statementCache = new ObjectHashMap(); // caching

    protected static final int PING_TYPE = 1;
    private static transient DelayedFlushTask cleanupTimer = null;
    private final static transient Object idLock = new Object();
    /**
     * One counter is shared by every connection and is guarded by idLock.
     */
    private static int requestCounter = 0;

    private BufferPool bufferPool = new BufferPool();
    /**
     * Holds responses from channels until awaitResponse removes them. Its monitor also serves for
     * wait/notify between reader threads and waiting callers.
     */
    private ObjectHashMap responseCache = new ObjectHashMap(3000);
    private DoublyLinkedList freeBuffers = new DoublyLinkedList();
    /**
     * Each value is either the key String itself, a placeholder while open() builds the
     * connection, or a WeakReference to the built connection.
     */
    private final static ObjectHashMap connectionCache = new ObjectHashMap(10, true); // configured
    private String cacheKey; // "type@host:port&timeout"
    private int type;
    private String host;
    private String port;
    private String connectionClass; // loaded to :channel creation

    protected int timeout;
    private ConnectionProperties properties; // external configuration
    private ConnectionFactory factory; // external configuration

    /**
     * Counts channels created and not yet given up, whether idle or lent out. It is changed under
     * the idleChannels lock, and channel creation is refused once it reaches 20.
     */
    private int pendingCount = 0;
    /**
     * Set to null by closeConnection; isClosed() tests exactly that.
     */
    private ObjectList idleChannels = new ObjectList();

    /*----------------------------- Store standard methods -------------------------------------------------*/
    @Override
    public byte[] getBuffer() {
       return serverInfo;
    }

    public void setData(byte[] data) {
	this.serverInfo = data;
    }

    /**
     * Registers the given statement as <i>active</i>; finished statements are also cached by their payload.
     */
    protected void registerStatement(RemoteStatement statement) {
	synchronized (activeStatements) {
	    this.activeStatements.add(statement);
	    if (statement.isFinished()) {
		statementCache.put(statement.getPayload(), statement);
	    }
	}
    }

    /**
     * Unregisters the given statement; once no statement is active, a delayed release of this connection is
     * scheduled.
     */
    protected void unregisterStatement(RemoteStatement statement) {
	synchronized (activeStatements) {
	    this.activeStatements.remove(statement);
	    if (statement.isFinished()) {
		statementCache.remove(statement.getPayload());
	    }
	}
	// When the last active statement leaves, a PING_TYPE cleanup is queued for 1200 ms later;
	// release() then decides whether the connection really closes.
	if (this.activeStatements.size() < 1) {
	    int timeoutMillis = 1200;
	    // A single timer serves all connections and is created once, under the class lock.
	    synchronized (RemoteConnection.class) { // lazy init the timer
							   // task if required.
		if (cleanupTimer == null) {
		    cleanupTimer = new DelayedFlushTask();
		}
	    }
	    cleanupTimer.enqueue(this, PING_TYPE, timeoutMillis, true);
	}
    }

    @Override
    public boolean supports(int capacity) {
	return false;
    }

    @Override
    public boolean hasPending(int num) {
	// Only PING_TYPE is tracked; any other kind reports nothing pending.
	if (num == PING_TYPE) {
	    synchronized (this.activeStatements) {
		return this.activeStatements.size() > 0;
	    }
	}
	return false;
    }

    @Override
    public void release(int num) {
	if (num == PING_TYPE) {
	    // A connection with active statements stays open. The recheck under the cache lock catches
	    // statements registered meanwhile; for an idle one the cache entry is removed before closing.
	    if (!hasPending(num)) {
		synchronized (connectionCache) {
		    if (hasPending(num))
			return;
		    connectionCache.remove(cacheKey);
		}
	    } else {
		return;
	    }
	    try {
		closeConnection();
	    } catch (SQLException ignored) {
	    }
	}
    }

    /*----------------------------- protocol methods -------------------------------------------------*/

    protected static int nextRequestId() {
	synchronized (idLock) {
	    // Once the counter reaches Integer.MAX_VALUE it restarts at 0, so the next id is 1 and ids
	    // stay positive.
	    if (requestCounter == Integer.MAX_VALUE) requestCounter = 0;
	    requestCounter++;
	    return requestCounter;
	}
    }

    protected Buffer borrowBuffer() {
	return bufferPool.take();
    }

    public void returnBuffer(Buffer buffer) {
	bufferPool.give(buffer);
    }

    protected void dispatchResponse(ContextualSegment context) {
	// A negative offset marks a frame for a cached statement. The offset is negated back, e.g. -12
	// becomes 12, before handleResult. A frame whose statement is not cached gets no further
	// handling here.
	if (context.offset < 0) {
	    RemoteStatement statement = (RemoteStatement) statementCache.get(context.getBytes());
	    if (statement != null) {
		context.offset = -context.offset;
		statement.handleResult(context);
	    }
	} else {
	    synchronized (responseCache) {
		responseCache.add(context);
		// notify wakes only one waiter, but awaitResponse re-polls every 10 ms, so other waiters
		// still find their entries.
		responseCache.notify();// wake the waiting thread
	    }
	}
    }

    /**
     * Receives buffers from RemoteChannel.onRequest; takeFreeBuffer hands them back out in
     * first-in order and returns null when none are left.
     */
    protected void recycleBuffer(Buffer buffer) {
	synchronized (freeBuffers) {
	    freeBuffers.addLast(buffer);
	}
    }

    public Buffer takeFreeBuffer() {
	synchronized (freeBuffers) {
	    return freeBuffers.size() > 0 ? (Buffer) freeBuffers.removeFirst() : null;
	}
    }

    /**
     * Removes and returns the response matching the given key, if any.
     */
    protected ContextualSegment findResponse(ByteSegment payload) {
	return (ContextualSegment) responseCache.remove(payload);
    }

    protected ContextualSegment awaitResponse(RemoteStatement source, int requestID, int command) throws SQLException {
	int timeout = this.timeout;
	// The key combines payload, request id and command, so concurrent requests from different
	// statements on one connection each pick up their own response.
	ByteSegment payload = new ByteSegment(source.getPayload(), requestID, command);

	// The loop waits in 10 ms slices and counts 10 ms per wait, not the real elapsed time; for
	// example 5000 ms allows up to 500 waits. With a timeout of 0 or less there is a single lookup
	// before the exception. An interrupted wait ends the loop.
	do {
	    ContextualSegment result = findResponse(payload);
	    if (result != null) {
		return result;
	    } else if (timeout > 0) {
		synchronized (responseCache) {
		    try {
			responseCache.wait(10);
			timeout -= 10; // subtract some timeout
		    } catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			timeout = 0;
		    }
		}
	    }
	} while (timeout > 0);
	throw SqlExceptions
		.create("Timeout Interrupted Exception: beyond " + this.timeout
			+ " msecs to get result for a remote request, but that request should have been executed by remote server.",
			721152);
    }

    /*----------------------------- constructor -------------------------------------------------*/

    /**
     * get a connected remote connection which contains cached underlaying link.
     */
    public static RemoteConnection open(ConnectionFactory factory, int clientType, String host, String port,
	    String connectionClass, int timeout, ConnectionProperties p) throws SQLException {
	String key;
	int orgTimeout = 0;
	switch (clientType) {
	case -1:
	case 1:
	    // Example: type 1, host db, port 5000, timeout 3000 gives the key "1@db:5000&3000".
	    // Connections with different timeouts are therefore never shared.
	    key = clientType + "@" + host + ":" + port + "&" + timeout;
	    orgTimeout = timeout;
	    boolean evicted;
	    // Loops while wait time remains, or once more right after evicting a dead entry, even with
	    // no time left.
	    do {
		evicted = false;
		// A null result means this caller stored the placeholder and must build the connection.
		// Every other caller sees the String until the put below replaces it.
		Object cachedValue = connectionCache.putIfAbsent(key, key);
		if (cachedValue == null) {
		    RemoteConnection connection = new RemoteConnection(factory, key, clientType, host, port,
			    connectionClass, orgTimeout, p);
		    WeakReference weak = new WeakReference(connection);
		    connectionCache.put(key, weak); // override
		    return connection;
		} else if (cachedValue instanceof String) { // busy wait
		    // Each retry sleeps 5 ms and takes 5 ms off the budget. With a timeout of 0, a
		    // placeholder ends the loop at once and the timeout exception follows.
		    if (timeout > 0) {
			try {
			    Thread.sleep(5);
			    timeout -= 5;
			} catch (InterruptedException ignored) {
			}
		    }
		} else {
		    // A cleared weak reference or a closed connection is removed, so the next pass can
		    // reserve the key anew.
		    RemoteConnection p0 = (RemoteConnection) ((WeakReference) cachedValue).get();
		    if (p0 != null && !p0.isClosed()) {
			return p0;
		    }
		    connectionCache.remove(key);
		    evicted = true;
		}
	    } while (timeout > 0 || evicted);
	    throw SqlExceptions.create("Timeout Interrupted Exception: beyond " + orgTimeout
		    + " msecs to open remote connection at " + host + ":" + port + ".",
		    721152);
	// Any type other than -1 or 1 is rejected before the cache is touched.
	default:
	    throw SqlExceptions.create("Unsupported remote connection server type:" + clientType + ".",
		    393216);
	}

    }

    protected String getHost() {
	return host;
    }

    protected String getPort() {
	return port;
    }

    @Override
    public ConnectionProperties getOutput() {
	return properties;
    }

    private RemoteConnection(ConnectionFactory factory, String cacheKey, int type, String host, String port,
	    String connectionClass, int timeout, ConnectionProperties p) {
	this.factory = factory;
	this.cacheKey = cacheKey;
	this.type=type;
	this.host = host;
	this.port = port;
	this.connectionClass = connectionClass;
	this.timeout = timeout;
	this.properties = p;
    }

    public boolean isClosed() {
	return idleChannels == null;
    }

    @Override
    protected void finalize() throws SQLException {
	closeConnection();
    }

    /**
     * Stops all idle channels and releases the buffer pool.
     */
    public void closeConnection() throws SQLException {
	// Keeps a local copy so that synchronizing cannot fail if another thread sets the field to
	// null; the field is checked again inside the lock. Only channels in the idle list are stopped
	// here.
	ObjectList channels = idleChannels;
	if (channels == null) return;
	synchronized (channels) {
	    if (idleChannels != null) {
		try {
		    for (int i = 0; i < idleChannels.size(); i++)
			((RemoteChannel) idleChannels.getAt(i)).stop();
		} finally {
		    idleChannels.clear();
		}
	    }
	}
	bufferPool.close();
	idleChannels = null;
    }

    @Override
    public ProtocolHandler getHandler() throws SQLException {
	// Reuses idle channels from the front of the list, dropping stopped ones and stopping any that
	// are no longer running, and frees a slot for each one dropped. With no usable channel and
	// fewer than 20 outstanding, it creates one; otherwise it sleeps 5 ms and tries again until a
	// channel turns up.
	RemoteChannel handler = null;
	while (true) {
	    synchronized (idleChannels) {
		while (idleChannels.size() > 0) {
		    handler = (RemoteChannel) idleChannels.fetchAt(0);
		    if (handler.isStopped()) {
			handler = null;
			pendingCount--;
			continue;
		    }
		    if (handler.isRunning()) break;
		    handler.stop();
		    handler = null;
		    pendingCount--;
		}
	    }
	    if (handler == null && pendingCount < 20) { // caps the number of channels
		handler = createChannel();
	    } else {
		try {
		    Thread.currentThread().sleep(5);
		} catch (InterruptedException ignored) {
		}
	    }
	    if (handler != null) break;
	}
	return handler;
    }

    @Override
    public void setHandler(ProtocolHandler handler) {
	synchronized (idleChannels) {
	    // A stopped channel is not put back; its slot is freed instead.
	    if (!handler.isStopped()) idleChannels.add(handler);
	    else pendingCount--;
	}
    }

    @Override
    public void writeFrame(byte code, int sesstionID, int requestID, byte[] payload, int offset, int length)
	    throws SQLException {
	// If a write fails, the channel is stopped, its slot freed, and the frame sent once more over
	// a new channel. If that write fails too, the new channel is stopped and setHandler frees its
	// slot. If no new channel is available, the first exception is rethrown.
	ProtocolHandler handler = getHandler();
	try {
	    handler.writeFrame(code, sesstionID, requestID, payload, offset, length);
	} catch (SQLException e) {
	    handler.stop();
	    synchronized (idleChannels) {
		pendingCount--;
	    }
	    handler = createChannel();
	    if (handler == null) // throw exception
		throw e;
	    try {
		handler.writeFrame(code, sesstionID, requestID, payload, offset, length);
	    } catch (SQLException e2) {
		handler.stop();
		setHandler(handler);
		throw e2;
	    }
	}
	setHandler(handler);
    }

    protected void sendBytes(byte[] payload, int length) throws SQLException {
	// Always uses frame code 1 with session and request id 0; the real request id travels inside
	// the payload built by RemoteStatement.
	this.writeFrame((byte) 1, 0, 0, payload, 0, length);
    }

    private RemoteChannel createChannel() throws SQLException {
	try {
	    // Reserves a slot before connecting, so concurrent callers cannot go past 20 channels; any
	    // failure below releases the slot again.
	    synchronized (idleChannels) {
		if (pendingCount >= 20) return null;
		pendingCount++;
	    }
	    Link link = null;
	    // A factory link is tried first. Otherwise an empty or "null" class name means a plain
	    // socket, "ssl" means SslLink, and anything else is loaded by name through a (String, int)
	    // constructor.
	    if (factory != null) {
		link = factory.connect(this.host, this.port, this.connectionClass, this.timeout, this.getOutput());
	    }
	    if (link == null) {
		if (connectionClass == null || connectionClass.length() == 0 || "null".equalsIgnoreCase(connectionClass)) {
		    Socket socket = new Socket(host, Integer.parseInt(port));
		    link = new SocketLink(socket);
		} else if ("ssl".equalsIgnoreCase(connectionClass)) {
		    link = new SslLink(host, Integer.parseInt(port));
		} else {
		    // Example: "a.MyServerSocketLink" loses the six letters "Server" and becomes
		    // "a.MySocketLink". The field itself is rewritten, so later channels load the new name
		    // directly.
		    if (connectionClass.lastIndexOf("ServerSocket") >= 0) {
			int orgLength = connectionClass.lastIndexOf("ServerSocket");
			if (orgLength >= 0) {
			    // drop the "Server" part of the class name
			    if (orgLength == 0) connectionClass = connectionClass.substring(6);
			    else connectionClass = connectionClass.substring(0, orgLength)
				    + connectionClass.substring(orgLength + 6);
			}
		    }
		    try {
			link = (Link) Class.forName(connectionClass).getConstructor(String.class, int.class).newInstance(
				host, new Integer(port));
		    } catch (InvocationTargetException e) {
			throw SqlExceptions.create(e.toString() + ":" + e.getTargetException(),
				393216);
		    } catch (Throwable e) {
			throw SqlExceptions.create(e, 393216);
		    }
		}
	    }
	    return new RemoteChannel(this, link);
	} catch (Throwable e) {
	    synchronized (idleChannels) {
		--pendingCount;
	    }
	    // Failure is only raised when no other channel is outstanding; otherwise null is returned,
	    // so callers keep working with the existing channels.
	    if (pendingCount < 1) { // The last one try to get the connection.
		throw SqlExceptions.create("Failed to get response from  remote server: " + e,
			655616);
	    }
	}
	return null;
    }

    protected void releaseChannel(RemoteChannel channel) {
	synchronized (idleChannels) {
	    // The count only drops when the channel was found in the idle list.
	    if (idleChannels.removeObject(channel)) pendingCount--;
	}
    }
}
