package com.valsalia.sql.remote;

import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectQueue;
import com.valsalia.global.ReleaseTimer;
import com.valsalia.global.RequestKey;
import com.valsalia.global.ResultEntry;
import com.valsalia.global.SQLState;
import com.valsalia.global.TimerClient;
import com.valsalia.sql.common.ConnectionOptions;
import com.valsalia.sql.common.PlainSocketLayer;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslSocketLayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

/**
 * A remote connection. This would handle communication with the remote
 * server, and therefore can be instantiated once for multiple remote data
 * driver connections
 */
public class RemoteConnection implements TimerClient {
	
	/**
	 * Handed to every RemoteJdbcClient made by connect.
	 */
	byte [] payload = new byte[0];

  /**
   * The registered requests; the connection is released once none remain
   */
  ObjectQueue listeners = new ObjectQueue();

  /**
   * The types of connections
   */
  protected static final int TYPE_DATA = 1;

  private transient static ReleaseTimer timer = null;

  /**
   * Guards the sequence counter
   */
  private final static transient Object sequenceLock = new Object();
  /**
   * This wraps to 0 at Integer.MAX_VALUE, so issued numbers stay in 1..MAX_VALUE.
   */
  private static int sequence = 0;

  /**
   * The buffer cache
   */
  private ObjectQueue bufferPool = new ObjectQueue();

  /**
   * The result cache
   */
  private ObjectCache resultCache = new ObjectCache(3000);

  /**
   * The pending responses from the server
   */
  private ObjectQueue pendingResponses = new ObjectQueue();

  /**
   * Each entry holds the key String while a connection is being opened, then a WeakReference to
   * that connection.
   */
  private static final ObjectCache connectionCache = new ObjectCache(10, true);

  private String cacheKey;

  /**
   * The server type
   */
  private int serverType;

  /**
   * The name of the host
   */
  private String host;

  /**
   * The port to connect on the host
   */
  private int port;

	/**
	 * The socket layer class name, or "ssl"
	 */
	private String connectionClass;

  /**
   * The default response time out
   */
  protected int timeout;

  /**
   * The number of open connections
   */
  private int activeConnections = 0;

  /**
   * The pool of connections
   */
  private ObjectList connections = new ObjectList();

  public byte [] getPayload () {
	  return payload;
  }

  public void setPayload (byte[] payload) {
	  this.payload = payload;
  }

  /**
   * Registers a request using this connection.
   *
   * @param rc the request
   */
  protected void addListener(RemoteRequest rc) {
    synchronized (listeners) {
    	listeners.add(rc);
    }
  }



  /**
   * Unregisters a request; once none remain, a delayed release is scheduled.
   *
   * @param rc the request
   */
  protected void removeListener(RemoteRequest rc) {
    synchronized (listeners) {
    	listeners.remove(rc);
    }

    // The size is read outside the lock. release() rechecks for registered requests before
    // closing, so a request added within the delay keeps the connection.
    if (listeners.size() < 1) {
      int delay = 1200;

      synchronized (RemoteConnection.class) {
        if (timer == null) {
          timer = new ReleaseTimer();
        }
      }

      // Scheduled for every removal that leaves the queue empty.
      timer.schedule(this, TYPE_DATA, delay, false);
    }
  }

  /**
   * Tells whether requests are still registered.
   *
   * @param type the connection type
   * @return true if requests are registered for the data type
   */
  public boolean isActive(int type) {
    // Only TYPE_DATA is tracked; any other type counts as inactive.
    if (type == TYPE_DATA) {
      boolean active;
      synchronized (listeners) {
        active = listeners.size() > 0;
      }
      return active;
    }
    return false;
  }

  /**
   * Closes the connections once no request is registered any more.
   *
   * @param type the connection type
   */
  public void release(int type) {
    if (type == TYPE_DATA) {
      boolean activeListeners;
      // The cache entry is dropped only if no request has appeared under the cache lock; if one
      // has, nothing is closed.
      synchronized (connectionCache) {
        activeListeners = isActive(type);
        if (!activeListeners && !isClosed()) {
          connectionCache.remove(cacheKey);
        }
      }
      if (activeListeners) {

        return;
      }
      try {
        closeConnections();
      } catch (SQLException se) {
        // Swallow the exception - no handlers registered to handle
        // it anyway
      }
    }
  }

  /**
   * Method to return the next sequence number
   *
   * @return The next sequence number
   */
  protected static int nextSequence() {
	synchronized (sequenceLock) {
	    if (sequence == Integer.MAX_VALUE) sequence = 0;
	    return ++sequence;
	}
  }

  /**
   * Takes a buffer from the pool, or creates a new one.
   *
   * @return buffer the buffer to use
   */
  protected ByteArrayBuffer borrowBuffer() {
    // The pool is unbounded; a new 1024-byte buffer is created only when it is empty.
    synchronized (bufferPool) {
      if (bufferPool.size() == 0) {
        return new ByteArrayBuffer(1024);
      }

      return (ByteArrayBuffer) bufferPool.pop();
    }
  }

  /**
   * Method to return a byte buffer for reuse
   *
   * @param buffer 用于重复使用的字节缓存
   */
	public void returnBuffer(ByteArrayBuffer buffer) {
	    synchronized (bufferPool) {
	    	bufferPool.push(buffer);
	    }
	}

  /**
   * Stores a result received from the server.
   *
   * @param rc the result
   */
  protected void putResult(ResultEntry rc) {
    // The entry is stored with itself as the key. getResult looks it up by RequestKey, so the two
    // must match as keys.
    resultCache.put(rc, rc);
  }

  /**
   * Queues a response buffer.
   *
   * @param buffer the response
   */
  protected void queueResponse(ByteArrayBuffer buffer) {
    synchronized (pendingResponses) {
    	pendingResponses.push(buffer);
    }
  }

  /**
   * Takes a queued response buffer.
   *
   * @return the response, or null if none is queued
   */
  public ByteArrayBuffer takeResponse() {
    ByteArrayBuffer buffer = null;
    synchronized (pendingResponses) {
      if (pendingResponses.size() > 0) {
        buffer = (ByteArrayBuffer) pendingResponses.pop();
      }

      return buffer;
    }
  }

  /**
   * Removes and returns the result stored for a key.
   *
   * @param di the key of the result
   * @return the result, or null if it has not arrived
   */
  protected ResultEntry getResult(RequestKey di) {
	  // Removal means each result can be taken only once.
	  return (ResultEntry) resultCache.remove(di);
  }

  /**
   * Method to return a result in response to a request
   *
   * @param request The request
   * @return The result of the request
   */
  protected ResultEntry waitForResult(RemoteRequest request, int type, int serialNumber) throws SQLException {
    // Polls every 2 ms for up to timeout ms; for example, 30000 gives about 15000 polls. With
    // timeout 0 it checks once, then throws. Interrupts do not end the wait.
    ResultEntry result = null;

    int monitor = timeout;

    RequestKey di = new RequestKey(request.id, type, serialNumber);

    // Poll until the result arrives or the timeout runs out
    do {
      result = getResult(di);
      if (result != null) {
        return result;
      }

      // Suspend the thread for a period of time
      if (monitor > 0) {
        try {
          Thread.sleep(2);
          monitor -= 2;
        } catch (InterruptedException ie) {

        }
      }
    } while ((monitor) > 0);

    throw SQLState.SQLException(
      "Timeout Interrupted Exception: beyond "
      + timeout
	  + " msecs to get result for a remote request, but that request should have been executed by remote server."
      , 721152);
  }

  /**
   * Opens a shared remote connection, or returns the open one for the same settings.
   *
   * @param serverType the server type
   * @param host the host name
   * @param port the port
   * @param connectionClass 指定由用户自行实现的网络连接类（可以实现数据加密等功能）
   * @param timeout the timeout in milliseconds
   * @return the remote connection
   * @throws SQLException
   */
  public static RemoteConnection open(
    int serverType, String host, int port, String connectionClass, int timeout) throws
    SQLException {
    RemoteConnection connection;

    switch (serverType) {
      case 1:
      case -1:
    	  // Connections are shared per server type, host, port and timeout. connectionClass is not
    	  // part of the key, so the first opener's class is used.
    	  String key = new StringBuffer()
    	  .append(serverType).append("@")
    	  .append(host).append(":")
    	  .append(port).append("&").append(timeout)
    	  .toString();

    	  int monitor = timeout;

    	  do {
    		  // A String placeholder reserves the key, so only one thread constructs the
    		  // connection.
    		  Object obj = connectionCache.putIfAbsent(key, key);
    		  if(obj == null) {
    			  connection = new RemoteConnection(
    					  key, serverType, host, port, connectionClass, timeout);
    			  // The entry doesn't exist so add it into the map
    			  WeakReference reference = new WeakReference(connection);
    			  connectionCache.put(key, reference);
    			  return connection;
    		  }
    		  // Other threads wait in 5 ms steps until the timeout runs out.
    		  if(obj instanceof String) {
    			  // Another thread is opening this connection
    			  if (monitor > 0) {
    				  // Suspend the thread for a period of time
    				  try {
    					  Thread.sleep(5);
    					  monitor -= 5;
    				  } catch (InterruptedException ie) {
    					  // This should not happen
    				  }
    			  }
    			  continue;
    		  }

    		  // A cleared or closed reference is removed, and the loop tries again.
    		  connection = (RemoteConnection) ((WeakReference)obj).get();
    		  if (connection != null && !connection.isClosed()) {
    			  return connection;
    		  }
    		  // Drop the stale entry and try again
    		  connectionCache.remove(key);

      } while (monitor > 0);
      throw SQLState.SQLException(
        "Timeout Interrupted Exception: beyond "
        + timeout
		+ " msecs to open remote connection at "
		+ host + ":" + port + "."
        , 721152);
    default:
      throw SQLState.SQLException(
        "Unsupported remote connection server type:"
        + serverType
		+ "."
        , 393216);
    }
  }

  /**
   * Opens a client connection over a shared remote connection.
   *
   * @param config 配置
   * @param request 请求
   * @return the client connection
   */
	public static RemoteJdbcConnection connect(ConnectionInfo config
			, ConnectionOptions request, String connectionClass) throws SQLException {
		String key;

		key = "serverType";
		int type = SQLState.getServerType(config.properties.getProperty(key));

		// Get the general lock timeout value
		int timeout = 30000;

		// Set the general lock timeout value with a trap for an incorrect value (the value must be at least 8000)
		key = "lockTimeout";

		String timeoutObj = config.properties.getProperty(key);
		// The default is 30000, and lower values are raised to 8000. A non-numeric value throws
		// NumberFormatException.
		if (timeoutObj != null) {
		  timeout = Integer.parseInt(timeoutObj);
		  if (timeout < 8000) {
		    timeout = 8000;
		  }
		}
		
		RemoteConnection remoteConnection = open(type, config.host,
			config.port, connectionClass, timeout);
		
		RemoteJdbcClient connection = new RemoteJdbcClient(remoteConnection.payload);
		connection.setRemoteConnection(remoteConnection);
		return RemoteJdbcClient.connect(connection, config, request);
	}

  /**
   * Method to get the host to which this object is connected
   *
   * @return The host name to which we are connected
   */
  protected String getHost() {
    return host;
  }

  /**
   * Method to get the port to which this object is connected
   *
   * @return The port number to which we are connected
   */
  protected int getPort() {
    return port;
  }

  /**
   * Constructor to create a remote connection
   *
   * @param cacheKey The key in the connection cache
   * @param serverType The server type
   * @param host The remote host name
   * @param port The remote port number
   * @param connectionClass The socket layer class name
   * @param timeout The response timeout
   */
  private RemoteConnection(String cacheKey, int serverType, String host, int port, String connectionClass, int timeout) {

	this.cacheKey = cacheKey;	  
    this.serverType = serverType;

    this.host = host;
    this.port = port;
    this.connectionClass = connectionClass;
    this.timeout = timeout;
  }
  
  /**
   * Method to test if this instance has closed.
   *
   * @return true if the connection is closed, otherwise returns false
   */
  public boolean isClosed() {
    // Closed is marked only by connections being null.
    return (connections == null);
  }

  protected void finalize() throws SQLException {
    // Closes the pooled sessions if this instance is collected once the cache's weak reference is
    // its only link.
    closeConnections();
  }

  /**
   * Closes all pooled sessions and marks this instance as closed.
   */
  public void closeConnections() throws SQLException {
    if (isClosed()) return;
    
    synchronized (connections) {
      if (connections != null) {
        try {
          // Loop through the connections closing them
          for (int i = 0; i < connections.size(); i++) {
            ((RemoteSession) connections.get(i)).close();
          }
        }
        finally {
          connections.clear();
        }
      }
    }

    // Throw away all the buffers
    bufferPool.clear();

    // Null the connections cache
    connections = null;
  }

  /**
   * Method to send a request to the server
   *
   * @param data The data to send
   * @param length The length of data to send
   * @exception SQLException 异常
   * if a valid response is not received
   */
  protected void sendRequest(byte[] data, int length) throws SQLException {
    // Takes the first open, usable session from the pool; closed ones are dropped and unusable
    // ones closed. New sessions are made only while fewer than 20 are active, otherwise it sleeps
    // 5 ms and retries, with no overall timeout.
    RemoteSession cn = null;

    do {
      boolean created = false;
      // After the loop, we should have a valid connection to the server
      synchronized (connections) {
        while (connections.size() > 0) {
          cn = (RemoteSession)connections.removeAt(0);

          // Drop sessions that have been closed
          if (cn.isClosed()) {
            cn = null;
            activeConnections--;
            continue;
          }

          // Test if this session is usable, if not close it and keep looking
          if (cn.isUsable()) {
            break;
          }

          // Kill the connection and remove it from the bag
          cn.close();
          cn = null;
          activeConnections--;
        }

        // Allocate a new connection if one remains unassigned
        if (cn == null && activeConnections < 20) {
          cn = createConnection();
          created = true;
        }
      }

      if (!created) {
        // Otherwise loop again after some sleep
        try {
          Thread.currentThread().sleep(5);
        }
        catch (InterruptedException ie) {
          // Receives
        }
      }
    } while (cn == null); //We may wait for 5 msec and try again again and again

	// If the connection is broken, then create a new connection
    try {
      // On failure, the session is closed and one retry is made on a new session; a second failure
      // propagates.
      cn.send(data, 0, length);
    }
    catch (SQLException sqle) {
      cn.close();
      synchronized (connections) {
        activeConnections--;
      }

      // Try to allocate a new connection
      cn = createConnection();
      if (cn == null) {
    	  throw sqle;
      }

      cn.send(data, 0, length);
    }

    // Put the connection into the connection pool
    synchronized (connections) {
      // The session goes back to the pool for reuse; a closed one lowers the active count instead.
      if (!cn.isClosed()) {
        connections.add(cn);
      }
      else {
        // Reduce the number of active connections
        activeConnections--;
      }
    }
  }

  /**
   * Method to create a new connection
   *
   * @exception SQLException 异常
   */
  private RemoteSession createConnection() throws SQLException {
    try {
      // Counted before the socket opens; a failure to open it undoes the count.
      synchronized (connections) {
        activeConnections++;
      }

		SocketLayer socket;
		if(connectionClass == null || connectionClass.length() == 0 || "null".equalsIgnoreCase(connectionClass)) {

			socket = new PlainSocketLayer(host, port);

		} else if("ssl".equalsIgnoreCase(connectionClass)) {
			
			socket = new SslSocketLayer(host, port);

		} else {
			int className_idx;
			// For example, "a.MyServerSocket" becomes "a.MySocket". The field itself is
			// overwritten, so this runs only once.
			if ((className_idx = connectionClass.lastIndexOf("ServerSocket")) >= 0) {
				// Strip "Server" so that "ServerSocket" becomes "Socket"
				if (className_idx == 0) connectionClass = connectionClass.substring(6);
				else connectionClass = connectionClass.substring(0, className_idx) + connectionClass.substring(className_idx + 6);
			}
			try {
				Class socketLayerClass= Class.forName(connectionClass);

				// The class needs a public constructor taking (String, int).
				Class [] parameterTypes = new Class[]{ String.class, int.class };
				Object [] initargs = new Object[]{ host, new Integer(port) };
				socket = (SocketLayer) socketLayerClass.getConstructor(parameterTypes).newInstance(initargs);

			} catch ( InvocationTargetException  e ) {
				synchronized (connections) {
					activeConnections--;
				}
				throw SQLState.SQLException(e.toString() + ":" + e.getTargetException(), 393216);
			}
			catch ( Exception e ) {
				synchronized (connections) {
					activeConnections--;
				}
				throw SQLState.SQLException(e.toString(), 393216);
			}
		}

      RemoteSession session = new RemoteSession(this, socket);
      return session;
    }
    catch (IOException ioe) {
      // Remove the connection from the pool of active connections
      synchronized (connections) {
        activeConnections--;
      }

      // If there are no pending connections, then reconnection probably won't be successful
      if (activeConnections < 1) {
        throw SQLState.SQLException(
          "Failed to get response from " +
          " remote server: " + ioe, 655616);
      }
    }

    return null;

  }

  /**
   * 把连接返回到连接池中
   *
   * @param session 连接
   */
  protected void returnConnection(RemoteSession session) {
    synchronized (connections) {
      // Only a session still in the pool lowers the count.
      if (connections.remove(session)) {
        activeConnections--;
      }
    }
  }
}
