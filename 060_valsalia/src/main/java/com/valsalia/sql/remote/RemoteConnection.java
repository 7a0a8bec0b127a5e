/*
 * Pools sockets to one remote server and matches replies to pending requests. openConnection
 * shares one instance per server type, host, port and timeout through a static cache of weak
 * references, and connect wraps that instance in a RemoteProtocol. send takes a live idle socket
 * or opens a new one, up to 20 at once. Replies stored by cacheResult are collected by
 * waitForResult under a request key. When the last pending request is removed, the connection is
 * handed to a shared scheduler. closeIfUnused drops the connection from the cache and closes it
 * only while no request is pending.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.global.ConnectionInfo;
import com.valsalia.global.ObjectList;
import com.valsalia.global.RecordList;
import com.valsalia.sql.remote.RemoteResult;
import com.valsalia.global.ResultKey;
import com.valsalia.global.SQLState;
import com.valsalia.global.ScheduledTask;
import com.valsalia.global.TableCache;
import com.valsalia.global.TaskScheduler;
import com.valsalia.sql.common.ConnectionContext;
import com.valsalia.sql.common.PlainSocketLayer;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslSocketLayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public class RemoteConnection
  implements ScheduledTask
{
  /**
   * Array passed to each RemoteProtocol that connect builds.
   */
  byte[] buffer = new byte[0];
  /**
   * Requests still waiting, guarded by the list's own monitor. When removeRequest empties it,
   * scheduling is triggered.
   */
  ObjectList requests = new ObjectList();
  protected static final int CHECK_TYPE = 1;
  /**
   * One scheduler shared by all connections, created on first need under counterLock.
   */
  private static transient TaskScheduler timer = null;
  private static final transient Object counterLock = new Object();
  /**
   * Last value handed out by nextCounter, in the range 1..2147483647.
   */
  private static int counter = 0;
  private ObjectList bufferPool = new ObjectList();
  private TableCache resultCache = new TableCache(3000);

  private ObjectList outBuffers = new ObjectList();
  /**
   * Maps each connection key to either a String placeholder, while a connection is being opened,
   * or a WeakReference to the open RemoteConnection.
   */
  private static final TableCache connectionCache = new TableCache(10, true);
  private String key;
  private int serverType;
  private String host;
  private int port;
  private String socketClass;
  protected int timeout;
  /**
   * Counts sockets that are open or being opened, whether idle or in use. send opens another
   * socket only while this count is under 20.
   */
  private int activeSockets = 0;
  /**
   * Idle sockets ready for reuse, or null once closed, which is what isClosed tests. Its monitor
   * also guards activeSockets.
   */
  private RecordList sockets = new RecordList();

  public byte[] getBuffer()
  {
    return this.buffer;
  }

  public void setBuffer(byte[] buffer)
  {
    this.buffer = buffer;
  }

  protected void addRequest(PendingRequest request)
  {
    synchronized (this.requests) {
      this.requests.add(request);
    }
  }

  protected void removeRequest(PendingRequest request)
  {
    synchronized (this.requests) {
      this.requests.remove(request);
    }

    // Schedule an idle check once no request is pending
    if (this.requests.size() < 1) {
      int k = 1200;

      // The shared timer is created lazily, at most once.
      synchronized (counterLock) {
        if (timer == null) {
          timer = new TaskScheduler();
        }
      }
      // Hands this connection to the shared scheduler as a ScheduledTask with the arguments 1,
      // equal to CHECK_TYPE, and 1200.
      timer.schedule(this, 1, k, false);
    }
  }

  public boolean hasRequests(int type)
  {
    // Only type 1 (CHECK_TYPE) is answered; any other type reports no requests.
    if (type == 1) {
      synchronized (this.requests) {
        return this.requests.size() > 0;
      }
    }
    return false;
  }

  public void closeIfUnused(int type)
  {
    if (type == 1) {
      if (!hasRequests(type)) {
        synchronized (connectionCache) {
          // Checked again under the cache lock, so a request added after the first check keeps the
          // connection open. Removing the key makes the next openConnection build a new instance.
          if (!hasRequests(type))
          {
            connectionCache.remove(this.key);
          }
          else
            return;
        }
      }
      else
        return;
      try {
        // Close failures are ignored because the connection has already left the cache.
        close();
      }
      catch (SQLException localSQLException)
      {
      }
    }
  }

  protected static int nextCounter() { synchronized (counterLock) {
      // Wraps to 1 after 2147483647, so the result is never zero or negative.
      if (counter == 2147483647)
        counter = 0;
      counter += 1;
      return counter;
    } }

  protected ByteArrayBuilder borrowBuffer()
  {
    synchronized (this.bufferPool) {
      if (this.bufferPool.size() == 0) {
        // An empty pool yields a fresh 1024-byte builder; otherwise a returned builder is reused.
        return new ByteArrayBuilder(1024);
      }
      return (ByteArrayBuilder)this.bufferPool.pop();
    }
  }

  public void returnBuffer(ByteArrayBuilder buffer)
  {
    synchronized (this.bufferPool) {
      this.bufferPool.push(buffer);
    }
  }

  protected void cacheResult(RemoteResult result)
  {
    this.resultCache.put(result, result);
  }

  protected void queueOutBuffer(ByteArrayBuilder buffer)
  {
    synchronized (this.outBuffers) {
      this.outBuffers.push(buffer);
    }
  }

  public ByteArrayBuilder pollOutBuffer()
  {
    synchronized (this.outBuffers) {
      // Returns null when nothing is queued.
      if (this.outBuffers.size() > 0) {
        return (ByteArrayBuilder)this.outBuffers.pop();
      }
    }
    return null;
  }

  protected RemoteResult getCachedResult(ResultKey key)
  {
    // Removing rather than reading means each cached result is handed out once.
    return (RemoteResult)this.resultCache.remove(key);
  }

  protected RemoteResult waitForResult(PendingRequest request, int operation, int msgId)
    throws SQLException
  {
    // t counts the 1 ms polls left: a timeout of 8000 allows about 8000 polls, and an interrupted
    // sleep does not use one up. A timeout of 0 or less checks once and then throws.
    int t = this.timeout;
    ResultKey key = new ResultKey(request.id, operation, msgId);
    while (true) {
      RemoteResult result = getCachedResult(key);
      if (result != null) {
        return result;
      }
      if (t > 0) {
        try {
          Thread.sleep(1L);
          t--;
        }
        catch (InterruptedException localInterruptedException)
        {
        }
      }

      if (t <= 0)
      {
        break;
      }
    }

    throw SQLState.SQLException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(this.timeout).append(" msecs to get result for a remote request, but that request should have been executed by remote server.").toString(), 721152);
  }

  public static RemoteConnection openConnection(int serverType, String host, int port, String socketClass, int timeout)
    throws SQLException
  {
    switch (serverType)
    {
    case -1:
    case 1:
      // Builds a key such as "1@h:9000&30000", so the same host with another timeout gets its own
      // instance.
      String key = new StringBuffer().append(serverType).append("@").append(host).append(":").append(port).append("&").append(timeout).toString();

      int t = timeout;
      while (true)
      {
        // The key itself is stored as a placeholder while another thread is opening the connection
        Object o = connectionCache.putIfAbsent(key, key);
        if (o == null) {
          // Built with the caller's full timeout t, while the timeout parameter counts down the
          // wait below.
          RemoteConnection conn = new RemoteConnection(key, serverType, host, port, socketClass, t);

          WeakReference ref = new WeakReference(conn);
          connectionCache.put(key, ref);
          return conn;
        }
        if ((o instanceof String)) {
          // Waits 5 ms per round for the thread that is opening the connection, drawing on the
          // timeout parameter.
          if (timeout > 0) {
            try {
              Thread.sleep(5L);
              timeout -= 5;
            }
            catch (InterruptedException localInterruptedException)
            {
            }
          }
        }
        else
        {
          RemoteConnection c = (RemoteConnection)((WeakReference)o).get();
          if ((c != null) && (!c.isClosed())) {
            return c;
          }
          // A collected or closed instance is evicted and the loop retries, so a later round can
          // open a fresh one.
          connectionCache.remove(key);
        }

        if (timeout <= 0)
        {
          throw SQLState.SQLException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(t).append(" msecs to open remote connection at ").append(host).append(":").append(port).append(".").toString(), 721152);
        }
      }

    default:
      // Only server types -1 and 1 are accepted.
      throw SQLState.SQLException(new StringBuffer().append("Unsupported remote connection server type:").append(serverType).append(".").toString(), 393216);
    }
  }

  public static ProtocolConnection connect(ConnectionInfo rtci, ConnectionContext location, String socketClass)
    throws SQLException
  {
    int serverType = SQLState.getServerType(rtci.properties.getProperty("serverType"));

    // lockTimeout overrides the 30000 ms default, raised to 8000 if lower: "3000" becomes 8000. A
    // non-numeric value makes Integer.parseInt throw NumberFormatException.
    int timeout = 30000;
    String timeoutProp = rtci.properties.getProperty("lockTimeout");
    if (timeoutProp != null) {
      timeout = Integer.parseInt(timeoutProp);
      if (timeout < 8000) {
        timeout = 8000;
      }

    }

    RemoteConnection remoteConnection = openConnection(serverType, rtci.host, rtci.port, socketClass, timeout);

    RemoteProtocol remoteProtocol = new RemoteProtocol(remoteConnection.buffer);
    remoteProtocol.setConnection(remoteConnection);

    return RemoteProtocol.open(remoteProtocol, rtci, location);
  }

  protected String getHost() {
    return this.host; }

  protected int getPort() {
    return this.port; }

  private RemoteConnection(String key, int serverType, String host, int port, String socketClass, int timeout)
  {
    this.key = key;
    this.serverType = serverType;
    this.host = host;
    this.port = port;
    this.socketClass = socketClass;
    this.timeout = timeout;
  }

  public boolean isClosed()
  {
    return this.sockets == null;
  }

  protected void finalize() throws SQLException {
    close();
  }

  public void close() throws SQLException {
    if (isClosed())
      return;
    // Each pooled socket is closed, and the list is cleared even if one close throws. Setting
    // sockets to null then marks the connection closed, so isClosed and later close calls see it.
    synchronized (this.sockets)
    {
      if (this.sockets != null)
        try {
          for (int i = 0; i < this.sockets.size(); i++)
            ((PooledSocket)this.sockets.get(i)).close();
        }
        finally
        {
          this.sockets.clear();
        }
    }
    this.bufferPool.clear();
    this.sockets = null;
  }

  protected void send(byte[] bytes, int len) throws SQLException
  {
    PooledSocket socket = null;
    do {
      synchronized (this.sockets) {
        // Scans idle sockets from the front. Closed sockets and ones failing isAlive are dropped
        // and counted out, and the first live one is taken.
        while (this.sockets.size() > 0) {
          socket = (PooledSocket)this.sockets.removeAt(0);
          if (socket.isClosed()) {
            socket = null;
            this.activeSockets -= 1;
          } else {
            if (socket.isAlive())
              break;
            socket.close();
            socket = null;
            this.activeSockets -= 1;
          }
        }

      }

      // A new socket is opened only when no live idle one was found and fewer than 20 are active;
      // otherwise the thread sleeps 5 ms. A null socket, including a null from createSocket, makes
      // the loop retry.
      if ((socket == null) && (this.activeSockets < 20)) {
        socket = createSocket();
      }
      else {
        try {
          Thread.currentThread(); Thread.sleep(5L);
        }
        catch (InterruptedException localInterruptedException)
        {
        }
      }
    }while (socket == null);
    try
    {
      socket.send(bytes, 0, len);
    } catch (SQLException e) {
      // On a failed send the socket is discarded and one fresh socket gets a single retry. If none
      // can be made, the original exception is rethrown; a second failure propagates.
      socket.close();
      lowerActiveSockets();

      socket = createSocket();
      if (socket == null) {
        throw e;
      }
      socket.send(bytes, 0, len);
    }
    synchronized (this.sockets) {
      // A socket still open goes back to the idle pool; a closed one is counted out.
      if (!socket.isClosed())
        this.sockets.add(socket);
      else
        this.activeSockets -= 1;
    }
  }

  private PooledSocket createSocket()
    throws SQLException
  {
    try
    {
      // The count is raised before opening and lowered again if opening fails.
      synchronized (this.sockets) {
        this.activeSockets += 1;
      }
      SocketLayer socket;
      // A missing or empty class name, or "null", selects a plain socket, and "ssl" selects an SSL
      // one. Any other value names a SocketLayer class that is loaded by reflection.
      if ((this.socketClass == null) || (this.socketClass.length() == 0) || ("null".equalsIgnoreCase(this.socketClass)))
      {
        socket = new PlainSocketLayer(this.host, this.port);
      } else if ("ssl".equalsIgnoreCase(this.socketClass)) {
        socket = new SslSocketLayer(this.host, this.port);
      }
      else
      {
        // Drops "Server" from a class name ending in "ServerSocket"
        int p = this.socketClass.lastIndexOf("ServerSocket");
        if (p >= 0) {
          p = this.socketClass.lastIndexOf("ServerSocket");
          if (p >= 0) {
            // For example, "pkg.MyServerSocket" becomes "pkg.MySocket". The field itself is
            // rewritten, so later calls use the new name.
            if (p == 0)
              this.socketClass = this.socketClass.substring(6);
            else {
              this.socketClass = new StringBuffer().append(this.socketClass.substring(0, p)).append(this.socketClass.substring(p + 6)).toString();
            }
          }
        }
        try {
          // The named class needs a public constructor taking a host String and an int port. Any
          // reflection failure lowers the count and becomes an SQLException, which includes the
          // target exception's text when the constructor itself threw.
          socket = (SocketLayer)Class.forName(this.socketClass).getConstructor(new Class[] { String.class, Integer.TYPE }).newInstance(new Object[] { this.host, new Integer(this.port) });
        }
        catch (InvocationTargetException e)
        {
          lowerActiveSockets();
          throw SQLState.SQLException(new StringBuffer().append(e.toString()).append(":").append(e.getTargetException()).toString(), 393216);
        }
        catch (Exception e)
        {
          lowerActiveSockets();
          throw SQLState.SQLException(e.toString(), 393216);
        }
      }

      return new PooledSocket(this, socket);
    } catch (IOException e) {
      // An I/O failure is thrown only while no other socket is active; otherwise null is returned
      // and send waits and retries.
      lowerActiveSockets();
      if (this.activeSockets < 1) {
        throw SQLState.SQLException(new StringBuffer().append("Failed to get response from  remote server: ").append(e).toString(), 655616);
      }
    }

    return null;
  }

  private void lowerActiveSockets()
  {
    synchronized (this.sockets) {
      this.activeSockets -= 1;
    }
  }

  protected void releaseSocket(PooledSocket socket)
  {
    synchronized (this.sockets) {
      // The count is lowered only if the socket was in the idle pool, so releasing the same socket
      // twice lowers it once.
      if (this.sockets.remove(socket))
        this.activeSockets -= 1;
    }
  }
}
