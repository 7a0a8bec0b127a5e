package com.dorlafen.msg.remote;

import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.ObjectMap;
import com.dorlafen.global.RequestKey;
import com.dorlafen.global.ResponseMessage;
import com.dorlafen.global.ScheduledTask;
import com.dorlafen.global.TaskScheduler;
import com.dorlafen.global.TypeHandler;
import com.dorlafen.msg.MessageConnection;
import com.dorlafen.msg.RemoteChannel;
import com.dorlafen.msg.SocketTransport;
import com.dorlafen.msg.SslTransport;
import com.dorlafen.msg.Transport;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Shares connections, buffers and results of all remote sessions to one server.
 */
public class RemoteAgent implements RemoteChannel, ScheduledTask
{
	/**
	 * Empty until the first key arrives. Sessions treat an empty key as not yet connected.
	 */
	byte[] sessionKey = new byte[0];
	ObjectList activeSessions = new ObjectList();
	/**
	 * Holds only push-receiving sessions, keyed by session id.
	 */
	ObjectMap sessionMap = new ObjectMap();
	protected final static int TASK_KEEP_ALIVE = 1;
	private static transient TaskScheduler timer = null;

	/**
	 * gets sessionKey for all remote sessions
	 */
	public byte[] getSessionKey()
	{
		return sessionKey;
	}

	/**
	 * sets sessionKey for all remote sessions
	 */
	public void setSessionKey(byte[] id)
	{
		sessionKey = id;
	}

	protected void registerSession(RemoteSession session)
	{
		synchronized (activeSessions)
		{
			activeSessions.add(session);
			if (session.receivesPushMessages())
			{
				sessionMap.put(
					session.getSessionId(), session);
			}
		}
	}

	protected void unregisterSession(RemoteSession session)
	{
		synchronized (activeSessions)
		{
			activeSessions.remove(session);
			if (session.receivesPushMessages())
			{
				sessionMap.remove(session.getSessionId());
			}
		}
		// When the last session leaves, a keep-alive task is scheduled with delay 1200. If
		// sessions have registered again by the time it runs, the agent stays open.
		if (activeSessions.size() < 1)
		{
			int delay = 1200;
			synchronized (activeSessions)
			{
				if (timer == null)
				{
					// One scheduler is shared by all agents and created on first need.
					timer = new TaskScheduler();
				}
			}
			timer.schedule(this,
				TASK_KEEP_ALIVE, delay,
				true);
		}
	}

	public boolean isTaskCancelled(int taskId)
	{
		return false;
	}

	public boolean isTaskDeferred(int taskId)
	{
		if (taskId == TASK_KEEP_ALIVE)
		{
			synchronized (activeSessions)
			{
				return activeSessions.size() > 0;
			}
		}
		return false;
	}

	public void runTask(int taskId)
	{
		if (taskId == TASK_KEEP_ALIVE)
		{
			// An agent with sessions stays open. The recheck under the cache lock catches sessions
			// registered meanwhile; for an idle one the cache entry is removed before closing.
			if (!isTaskDeferred(taskId))
			{
				synchronized (connectionCache)
				{
					if (isTaskDeferred(taskId))
					{
						return;
					}
					else
					{
						connectionCache.remove(cacheKey);
					}
				}
			}
			else
			{
				return;
			}
			try
			{
				closeAll();
			}
			catch (SQLException e)
			{
			}
		}
	}

	/**
	 * request id generator
	 */
	private final static transient Object idLock = new Object();
	private static int lastId = 0;

	/**
	 * gets next request id
	 */
	protected static int nextRequestId()
	{
		synchronized (idLock)
		{
			// Ids wrap from Integer.MAX_VALUE back to 1, never reaching 0 or negative. They are
			// shared by all agents.
			if (lastId == Integer.MAX_VALUE)
			{
				lastId = 0;
			}
			return ++lastId;
		}
	}

	private BufferPool bufferPool = new BufferPool();

	protected BinaryWriter getBuffer()
	{
		return bufferPool.acquire();
	}

	public void releaseBuffer(BinaryWriter buffer)
	{
		bufferPool.release(buffer);
	}

	/**
	 * buffered results
	 */
	private ObjectMap resultCache = new ObjectMap(3000);
	private ObjectList pendingBuffers = new ObjectList();

	protected void dispatch(ResponseMessage result)
	{
		// Negative codes are server pushes, routed by session id. Pushes for sessions not in
		// sessionMap are dropped.
		if (result.code < 0)
		{ // pushed message from server
			RemoteSession session = (RemoteSession)sessionMap.get(
				result.getSessionId());
			if (session != null)
			{
				result.code = -result.code;// convert to positive value for dispatching
				session.receive(result);
			}
		}
		else
		{
			synchronized (resultCache)
			{
				resultCache.addEntry(result);
				// Wakes one waiter; other waiters find the reply on their next 10 ms poll.
				resultCache.notify();
			}
		}
	}

	protected void addPending(BinaryWriter buffer)
	{
		synchronized (pendingBuffers)
		{
			pendingBuffers.append(buffer);
		}
	}

	public BinaryWriter pollPending()
	{
		synchronized (pendingBuffers)
		{
			return pendingBuffers.size() > 0
				? (BinaryWriter)pendingBuffers.removeFirst() : null;
		}
	}

	protected ResponseMessage findResult(RequestKey key)
	{
		return (ResponseMessage)resultCache.remove(key);
	}

	/**
	 * waits for the result of a request
	 * @param session session that sent the request
	 * @param reqId request id
	 * @param reqMask operation code
	 */
	protected final ResponseMessage waitResult
		(RemoteSession session, int reqId,
		int reqMask) throws SQLException
	{
		// The budget is counted in 10 ms steps, not by clock time, so timeout 3000 allows at most
		// 300 waits. With a timeout of 0 or less the cache is checked once before throwing.
		int timeLeft = timeout;
		// Replies are matched by session id, request id and op code together.
		RequestKey key = new RequestKey
			(session.getSessionId(), reqId, reqMask);
		do
		{
			ResponseMessage result = findResult(key);
			if (result != null)
			{
				return result;
			}
			if (timeLeft > 0)
			{
				synchronized (resultCache)
				{
					try
					{
						resultCache.wait(10); //waited 10ms
						timeLeft -= 10;
					}
					catch (InterruptedException e)
					{
						Thread.currentThread().interrupt();
						timeLeft = 0;
					}
				}
			}
		}
		while (timeLeft > 0);
		throw ErrorUtil.
			create(
			"Timeout Interrupted Exception: beyond "
			+ timeout + " msecs to get result for a remote request"
			+ ", but that request should have been executed by remote server.",
					721152);
	}

	/**
	 * static connection cache
	 */
	private final static ObjectMap connectionCache = new ObjectMap
		(10, true);
	private String cacheKey;
	private int serverType;
	private String host;
	private String port;
	private String connectionType;
	protected int timeout;
	private TypeHandler clientContext;
	private TransportFactory factory;

	/**
	 * Opens an agent or returns a currently opened agent for the same server type/host/port/timeout.
	 * @return an agent to server
	 */
	public static RemoteAgent open(TransportFactory factory, int serverType,
		String host, String port,
		String connectionType, int timeout,
		TypeHandler clientContext) throws SQLException
	{
		switch (serverType)
		{
		case -1:
		case 1:
			// Produces a key such as "1@host:7000&3000". Connection type and factory are not part
			// of it, so agents differing only in those are shared.
			String key = new StringBuffer().append(serverType).append("@")
				.append(host).append(":").append(port).append("&").append(timeout).toString();
			// The requested timeout is kept for the new agent and for the error message; the local
			// variable becomes the wait budget.
			int sessionId = timeout;
			do
			{
				// The key string itself is a placeholder while the first caller builds the agent.
				// Others see a String and retry every 5 ms until the budget runs out.
				Object extInt = connectionCache.putIfAbsent(key, key);
				if (extInt == null)
				{ // the key was put as a placeholder
					RemoteAgent agent = new RemoteAgent(factory, key, serverType,
						host, port, connectionType, sessionId,
						clientContext);
					// The cache holds only a weak reference, so it alone does not keep an unused
					// agent alive.
					WeakReference reference = new WeakReference(agent);
					connectionCache.put(key, reference);
					return agent;
				}
				else if (extInt instanceof String)
				{
					if (timeout > 0)
					{
						try
						{
							Thread.sleep(5);
							timeout -= 5;
						}
						catch (InterruptedException e)
						{
						}
					}
				}
				else
				{
					RemoteAgent agent = (RemoteAgent)((WeakReference)extInt).get();
					if (agent != null && ! agent.isClosed())
					{
						return agent;
					}
					else
					{
						// A cleared or closed agent is removed, and the next pass may build a new
						// one.
						connectionCache.remove(key);
					}
				}
			}
			while (timeout > 0);
			throw ErrorUtil.
				create(
				"Timeout Interrupted Exception: beyond "
				+ sessionId
				+ " msecs to open remote connection at "
				+ host + ":" + port + ".",
					721152);
		default:
			throw ErrorUtil.
				create("Unsupported remote connection server type:"
				+ serverType + ".",
					393216);
		}
	}

	public String getHost()
	{
		return host;
	}

	public String getPort()
	{
		return port;
	}

	public TypeHandler getClientContext()
	{
		return clientContext;
	}

	private RemoteAgent(TransportFactory factory, String cacheKey,
		int serverType, String host, String port,
		String connectionType, int timeout,
		TypeHandler clientContext)
	{
		this.factory = factory;
		this.cacheKey = cacheKey;
		this.serverType = serverType;
		this.host = host;
		this.port = port;
		this.connectionType = connectionType;
		this.timeout = timeout;
		this.clientContext = clientContext;
	}

	public boolean isClosed()
	{
		// closeAll sets connections to null, which also makes every RemoteConnection of this agent
		// report closed.
		return connections == null;
	}

	protected void finalize() throws SQLException
	{
		closeAll();
	}

	/**
	 * Force closing all connections in the pool and free resources with these connections.
	 * @exception SQLException if closing fails
	 */
	public void closeAll() throws SQLException
	{
		if (!isClosed())
		{
			synchronized (connections)
			{
				if (connections != null)
				{
					try
					{
						for (int i = 0; i < connections.size(
							); i++)
						{
							( (RemoteConnection)connections.
								getChecked(i)).close();
						}
					}
					finally
					{
						// The pool is cleared even if one close throws.
						connections.clear();
					}
				}
			}
			bufferPool.clear();
			connections = null;
		}
	}

	/**
	 * pool for connections
	 */
	private int maxConnections = 20;
	private int connectionCount = 0;
	private ObjectArrayList connections = new ObjectArrayList
		();

	private void adjustConnectionCount(int delta)
	{
		ObjectArrayList pool = connections;
		if (pool == null)
		{
			connectionCount += delta;
			return;
		}
		synchronized (pool)
		{
			connectionCount += delta;
		}
	}

	/**
	 * Gets a ready connection from the pool, or creates one while the pool is below its limit.
	 * @return a connection to a server
	 */
	public MessageConnection acquireConnection() throws SQLException
	{
		RemoteConnection connection = null;
		do
		{
			synchronized (connections)
			{
				// Closed pooled connections are discarded and ones that are not ready are closed.
				// The loop has no time limit and ends only when a connection is obtained.
				while (connections.size() > 0)
				{
					connection = (RemoteConnection)connections.
						removeAt(0);
					if (connection.isClosed())
					{
						connection = null;
					}
					else if (connection.isReady())
					{
						break;
					}
					else
					{
						connection.close();
						connection = null;
					}
				}
			}
			// no pooled connection, create new
			if (connection == null
				&& connectionCount < maxConnections)
			{
				// New connections are created only below maxConnections (20).
				connection = createConnection();
			}
			else
			{
				try
				{
					Thread.currentThread();
					Thread.sleep(5);
				}
				catch (InterruptedException
					e)
				{
				}
			}
		}
		while (connection == null);
		return connection;
	}

	/**
	 * Put a connection back into the pool if it is not closed; otherwise only count it as gone.
	 * @param connection a connection to a server
	 */
	public void releaseConnection(MessageConnection connection)
	{
		if (connection != null)
		{
			synchronized (connections)
			{
				if (!connection.isClosed())
				{
					// Open connections return to the pool; closed ones only lower the count so a
					// replacement can be created.
					connections.add(connection);
				}
				else
				{
					connectionCount--;
				}
			}
		}
	}

	/**
	 * Writes a message through a pooled connection, retrying once on a new connection if the write fails.
	 */
	public void send(byte msgType, int sessionId,
		int patitionId, byte[] payload, int payloadOffset,
		int payloadLen) throws SQLException
	{
		MessageConnection connection = null;
		try
		{
			connection = acquireConnection();
			connection.write(msgType, sessionId,
				patitionId, payload, payloadOffset,
				payloadLen);
		}
		catch (SQLException e)
		{
			if (connection != null)
			{
				// RemoteConnection.close hands the connection back as closed, which lowers the
				// count.
				connection.close();
			}
			if (! isClosed())
			{
				// Only one retry, on a fresh connection. A second failure propagates, and a null
				// connection rethrows the first error.
				connection = createConnection();
			}
			if (connection == null)
			{
				throw e;
			}
			else
			{
				try
				{
					connection.write(msgType, sessionId,
						patitionId, payload, payloadOffset,
						payloadLen);
				}
				catch (SQLException e2)
				{
					connection.close();
					throw e2;
				}
			}
		}
		releaseConnection(connection);
	}

	protected void sendBuffer(byte[] payload, int length)
		throws SQLException
	{
		// Type 1 with session and partition 0; the frame itself carries the session id.
		send((byte) 1, 0, 0, payload,
			0, length);
	}

	/**
	 * Creates a new connection to the server.
	 * @return connection to the server, or null if it failed while other connections remain
	 */
	private RemoteConnection createConnection() throws SQLException
	{
		try
		{
			// Counted before creation so concurrent creators respect the limit; undone on failure.
			adjustConnectionCount(1);
			Transport transport = null;
			if (factory != null)
			{
				transport = factory.create(host, port,
					connectionType, timeout,
					getClientContext());
			}
			// Transport order: the factory first. Then an empty, null or "null" type gives a plain
			// socket and "ssl" gives SslTransport. Any other type is a class name needing a
			// (String, int) constructor.
			if (transport == null)
			{
				if (connectionType != null
					&& connectionType.length() != 0
					&& ! "null".
					equalsIgnoreCase(
					connectionType))
				{
					if ("ssl".
						equalsIgnoreCase(
						connectionType))
					{
						transport = new SslTransport
							(host,
							Integer.
							parseInt(port));
					}
					else
					{
						// turn a ...ServerSocket class name into ...Socket
						if (connectionType.
							lastIndexOf(
							"ServerSocket")
							>= 0)
						{
							// Drops the six characters "Server" at the match:
							// "com.x.MyServerSocket" becomes "com.x.MySocket", and "ServerSocket"
							// becomes "Socket".
							int sequence = connectionType.
								lastIndexOf(
								"ServerSocket");
							if (sequence >= 0)
							{
								if (sequence == 0)
								{
									connectionType = connectionType.substring(
										6);
								}
								else
								{
									connectionType = connectionType.substring(0,
										sequence) +
										connectionType.substring(
										sequence + 6);
								}
							}
						}
						try
						{
							transport = (Transport)
								Class.
								forName(
								connectionType).
								getConstructor(new Class[]
											   {String.class,
											   int.class}).newInstance(new Object[]
							{host, new Integer(port)});
						}
						catch (InvocationTargetException ex)
						{
							throw ErrorUtil.
								create(ex.toString() + ":" + ex.getTargetException(),
										393216);
						}
						catch (Throwable ex)
						{
							throw ErrorUtil.create(
								ex, 393216);
						}
					}
				}
				else
				{
					Socket socket
						= new Socket(
						host,
						Integer
						.parseInt(port));
					transport = new SocketTransport(
						socket);
				}
			}
			return new RemoteConnection(this,
				transport);

		}
		catch (Throwable ex)
		{
			adjustConnectionCount(-1);
			// Returning null while other connections exist lets callers fall back to those; the
			// last connection failing throws code 655616.
			if (connectionCount < 1)
			{
				throw ErrorUtil.
					create("Failed to get response from "
					+ " remote server: " + ex,
						655616);
			}
			return null;
		}
	}

	/**
	 * Removes a connection from current connection pool
	 * @param connection the connection to remove
	 */
	protected void removeConnection
		(RemoteConnection connection)
	{
		if (connections != null)
		{
			synchronized (connections)
			{
				if (connections.removeObject(connection)
					>= 0)
				{ // the connection was still pooled
					// The count drops only if the connection was still pooled, so a connection is
					// not counted twice.
					connectionCount--;
				}
			}
		}
	}
}
