/*
 * Shares one connector per server type, host, port and wait budget through a static table of weak
 * references, and spreads requests over up to 20 pooled socket channels. Callers register
 * outstanding requests in requestQueue; when it empties, a shared CacheReaper is asked to call
 * releaseIfIdle later, which drops the table entry and disconnects if the connector is still idle.
 * queueReply and cacheResult store incoming replies and results, which pollReply and waitForResult
 * take out. Reusable byte streams are pooled, and nextSequence hands out positive request numbers.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayKey;
import com.valsalia.global.CacheReaper;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.CacheOwner;
import com.valsalia.global.ExpandableByteStream;
import com.valsalia.global.LinkedDeque;
import com.valsalia.global.ObjectList;
import com.valsalia.global.QueryResult;
import com.valsalia.global.SQLState;
import com.valsalia.global.SyncHashTable;
import com.valsalia.sql.common.TransactionCallback;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;

public class RemoteConnector implements CacheOwner {

	/**
	 * Handed to each RemoteCommands created in connect.
	 */
	byte[] payload = new byte[0];
	/**
	 * Requests still in flight; while this is non-empty the connector is not released.
	 */
	LinkedDeque requestQueue = new LinkedDeque();
	protected final static int ACTION_CLOSE = 1;
	/**
	 * Created on the first idle transition and shared by every connector.
	 */
	private static transient CacheReaper cleanupTimer = null;

	public byte[] getPayload() {
		return payload;
	}

	public void setPayload(byte[] payload) {
		this.payload = payload;
	}

	protected void addRequest(RemoteObject obj) {
		synchronized (requestQueue) {
			requestQueue.addLast(obj);
		}
	}

	/**
	 * Once the queue is empty, schedules ACTION_CLOSE after 20*60 in the reaper's units;
	 * releaseIfIdle rechecks the queue, so a request added in the meantime keeps the connector
	 * alive.
	 */
	protected void completeRequest(RemoteObject obj) {
		synchronized(requestQueue){
			requestQueue.removeFirstOccurrence(obj);
		}
		
		if (requestQueue.size() < 1){
			int lifetime = 20 * 60;

			synchronized(RemoteConnector.class) {
				if(cleanupTimer == null)
					cleanupTimer = new CacheReaper();
			}

			cleanupTimer.enqueue(this, ACTION_CLOSE, lifetime);
		}
	}

	@Override
	public boolean hasPendingRequests(int action) {
		switch (action) {
		case ACTION_CLOSE:
			synchronized (requestQueue) {
				return requestQueue.size() > 0;
			}
		}

		return false;
	}

	@Override
	public void releaseIfIdle(int action) {
		switch (action) {
		case ACTION_CLOSE:
			if(!hasPendingRequests(action)){
				synchronized(openConnections){
					if(!hasPendingRequests(action)){
						openConnections.remove(cacheKey);
					}else{
						return;
					}
				}
			}else{
				return;
			}

			try {
				disconnect();
			} catch (SQLException e) {
			}
		}
	}

	private Object countLock = new Object();
	private int sequence = 0;

	/**
	 * Wraps before overflow: at Integer.MAX_VALUE the counter resets so the next value is 1,
	 * keeping results positive and never 0.
	 */
	protected int nextSequence() {
		synchronized (countLock) {
			if (sequence == Integer.MAX_VALUE)
				sequence = 0;

			return ++sequence;
		}
	}

	private LinkedDeque bufferPool = new LinkedDeque();

	/**
	 * Pooled streams are reused as they are; an empty pool yields a new 1 KiB stream.
	 */
	protected ExpandableByteStream takeBuffer() {
		synchronized (bufferPool) {
			if (bufferPool.size() == 0)
				return new ExpandableByteStream(1024);

			return (ExpandableByteStream) bufferPool.removeFirst();
		}
	}

	public void returnBuffer(ExpandableByteStream esb) {
		synchronized (bufferPool) {
			bufferPool.offerLast(esb);
		}
	}

	private SyncHashTable resultCache = new SyncHashTable(3000);

	/**
	 * Keyed by the result itself; lookups remove the entry, so a result is returned to one waiter
	 * only.
	 */
	protected void cacheResult(QueryResult qr) {
		resultCache.put(qr, qr);
	}

	private LinkedDeque replyBuffers = new LinkedDeque();

	protected void queueReply(ExpandableByteStream adata) {
		synchronized (replyBuffers) {
			replyBuffers.offerLast(adata);
		}
	}

	public ExpandableByteStream pollReply() {
		synchronized (replyBuffers) {
			return replyBuffers.size() > 0 ? (ExpandableByteStream) replyBuffers.removeFirst() : null;
		}
	}

	protected QueryResult findCachedResult(ByteArrayKey wid) {
		return (QueryResult) resultCache.remove(wid);
	}

	/**
	 * Polls the cache every 2 ms for the key built from the request's handle and token until the
	 * timeout budget in ms runs out; with timeout 30000 that is about 15000 checks before the
	 * SQLException.
	 */
	protected QueryResult waitForResult(RemoteObject request, int token_length, int tokenID) throws SQLException {
		int waited = this.timeout;
		ByteArrayKey key = new ByteArrayKey(request.handle, token_length, tokenID);
		for (;;) {
			QueryResult queryResult = findCachedResult(key);

			if (queryResult != null)
				return queryResult;

			if (waited > 0) {
				try {
					Thread.sleep(2);
					waited -= 2;
				} catch (InterruptedException ignored) {
				}
			}

			if (waited <= 0)
				break;
		}

		throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + timeout + " msecs to get result for a remote request, but that request should have been executed by remote server.",
				721152);
	}

	/**
	 * Values are either a String placeholder or a WeakReference to the connector, so an
	 * unreferenced connector can be collected and then replaced.
	 */
	private static final SyncHashTable openConnections = new SyncHashTable(10, true);

	/**
	 * keepAlive is both part of the key and the wait budget in ms while another thread holds the
	 * placeholder; limit keeps the original value for the message. Example: 30000 allows about
	 * 6000 waits of 5 ms. Only server types -1 and 1 are accepted.
	 */
	public static RemoteConnector acquire(int serverType, String host, int port, int keepAlive) throws SQLException {
		switch (serverType) {
		case -1:
		case 1:
			String newCacheKey = serverType + "@" + host + ":" + port + "&" + keepAlive;
			int limit = keepAlive;
			Object foundObj;
			RemoteConnector connector = null;
			do {
				// a String placeholder marks a connector that another thread is still creating
				foundObj = openConnections.putIfAbsent(newCacheKey, newCacheKey);
				if (foundObj == null) {
					connector = new RemoteConnector(newCacheKey, serverType, host, port, limit);
					WeakReference connectorRef = new WeakReference(connector);
					openConnections.put(newCacheKey, connectorRef);
					return connector;
				}

				if (foundObj instanceof String) {
					if (keepAlive > 0) {
						try {
							Thread.sleep(5);
							keepAlive -= 5;
						} catch (InterruptedException e) {
						}
					}
				} else {
					// A collected or disconnected connector is dropped from the table, and while
					// budget remains the next pass creates a new one.
					connector = (RemoteConnector) ((WeakReference) foundObj).get();
					if (connector != null) {
						if (!connector.isDisconnected())
							return connector;
					}
					openConnections.remove(newCacheKey);
				}
			} while (keepAlive > 0);

			throw SQLState.SQLException("Timeout Interrupted Exception: beyond " + limit + " msecs to open remote connection at " + host + ":" + port + ".",
					721152);

		default:
			throw SQLState.SQLException("Unsupported remote connection server type:" + serverType + ".", 393216);
		}
	}

	/**
	 * Port defaults to 1099 and the wait to 30000 ms; an explicit lockTimeout below 8000 is raised
	 * to 8000, so "5000" yields 8000. Because the timeout is part of the key, connections with
	 * different timeouts get different connectors.
	 */
	public static RemoteConnection2 connect(ConnectionConfig config, Properties info, TransactionCallback owner) throws SQLException {
		String atype = info.getProperty("serverType");
		int serverType = SQLState.getServerType(atype);

		String host = info.getProperty("host");

		String portStr = info.getProperty("port");
		int port = portStr == null ? 1099 : Integer.parseInt(portStr);

		int timeout = 30000;
		String timeoutStr = info.getProperty("lockTimeout");
		if (timeoutStr != null) {
			timeout = Integer.parseInt(timeoutStr);
			if (timeout < 8000)
				timeout = 8000;
		}

		RemoteConnector connector = acquire(serverType, host, port, timeout);
		RemoteCommands channel = new RemoteCommands(connector.payload);
		channel.attach(connector);

		try {
			return RemoteCommands.connectRemote(channel, config, info, owner);
		} catch (SQLException e) {
			// a refused connection holds the connector no longer, so it closes once idle
			connector.completeRequest(channel);
			throw e;
		}
	}

	private String cacheKey;
	private int serverType;

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	private String host;
	private int port;
	protected int timeout;

	/**
	 * Channels open or being opened, capped at 20 by sendRequest.
	 */
	private int openCount = 0;
	/**
	 * Idle open channels available for reuse; disconnect sets this to null, which is what
	 * isDisconnected tests.
	 */
	private ObjectList sockets = new ObjectList();

	private RemoteConnector(String newCacheKey, int serverType, String host, int port, int limit) {
		this.cacheKey = newCacheKey;
		this.serverType = serverType;
		this.host = host;
		this.port = port;
		this.timeout = limit;
	}

	public boolean isDisconnected() {
		return sockets == null;
	}

	protected void finalize() throws SQLException {
		disconnect();
	}

	/**
	 * Closes every channel in the list under its lock and clears the buffer pool; the null
	 * assignment then marks the connector disconnected for acquire and isDisconnected.
	 */
	public void disconnect() throws SQLException {
		if (!isDisconnected()) {
			synchronized (sockets) {
				if (sockets != null) {
					try {
						for (int i = 0; i < sockets.size(); i++) {
							RemoteChannel channel = (RemoteChannel) sockets.getRaw(i);
							channel.close();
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

	/**
	 * Takes a channel out of the list, skipping closed ones, so each channel carries one send at a
	 * time. With none idle it reserves a slot and opens a socket if fewer than 20 are counted;
	 * otherwise it sleeps 5 ms and tries again.
	 */
	protected void sendRequest(byte[] buffer, int length) throws SQLException {
		RemoteChannel rs = null;
		do {
			// reuse an idle open channel if there is one
			boolean reserved = false;
			synchronized (sockets) {
				while (sockets.size() > 0) {
					rs = (RemoteChannel) sockets.remove(0);
					if (!rs.isClosed())
						break;
					rs = null;
				}
				if (rs == null && openCount < 20) {
					openCount++;
					reserved = true;
				}
			}

			if (reserved) {
				try {
					rs = new RemoteChannel(this, new Socket(host, port));
				} catch (IOException e) {
					int remaining;
					// A failed socket frees its slot; the call fails only if no other channel is
					// still counted as open, and otherwise keeps waiting for one of those.
					synchronized (sockets) {
						remaining = --openCount;
					}
					if (remaining < 1)
						throw SQLState.SQLException("Failed to get response from  remote server: " + e, 655616);
				}
			} else {
				try {
					Thread.currentThread().sleep(5);
				} catch (InterruptedException ignored) {
				}
			}
		} while (rs == null);

		rs.send(buffer, 0, length);

		// Returns the channel to the list for reuse, or releases its slot if the send closed it.
		synchronized (sockets) {
			if (!rs.isClosed())
				sockets.add(rs);
			else
				openCount--;
		}

	}

}
