/*
 * Multiplexes agents' requests to one host and port over a pool of at most 20 socket connections.
 * open caches channels in a static table under a type, host, port and timeout key, holding them
 * through weak references. Agents take pooled send buffers, write packets through sendRequest and
 * poll awaitResult; replies enter pendingResults through storeResult and are removed once when
 * matched by RequestKey. When the last agent leaves, releaseAgent schedules this channel on a
 * shared ExpiryWorker, and recycle closes it and drops it from the cache only if no agent has
 * joined since. The activeConnections list serves as both the idle-connection pool and the lock
 * for connectionCount.
 */
package com.valsalia.msg.remote;

import com.valsalia.global.CacheKey;
import com.valsalia.global.DoublyLinkedList;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ExpiryWorker;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectHashtable;
import com.valsalia.global.PendingResult;
import com.valsalia.global.RequestKey;
import com.valsalia.global.SerialBuffer;
import com.valsalia.sql.common.PlainSocketLayer;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SslSocketLayer;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.sql.SQLException;

public class RemoteChannel implements CacheKey {
  /**
   * Stays empty until Agent records four bytes from the first reply to command 24577; probe only
   * pings once it is non-empty.
   */
  byte[] token = new byte[0];
  DoublyLinkedList agents = new DoublyLinkedList();

  public byte[] getToken() {
    return token;
  }

  
  public void setToken(byte[] token) {
    this.token = token;
  }

  
  protected void addAgent(Agent agent) {
    synchronized (agents) {
      agents.add(agent);
    }
  }

  /**
   * Scheduling passes state 1, which equals BUSY_STATE, so the later isBusy and recycle calls act
   * on it; the shared timer is created lazily under the class lock so only one ExpiryWorker
   * exists.
   */
  protected void releaseAgent(Agent agent) {
    synchronized (agents) {
      agents.remove(agent);
    }
    // No more object using this proxy any more
    if (agents.size() < 1) {
      int cleanTime = 1200;

      synchronized (RemoteChannel.class) {
        if (idleTimer == null) {
          idleTimer = new ExpiryWorker();
        }
      }

      idleTimer.schedule(this, 1, cleanTime, true);
    }
  }

  private static transient ExpiryWorker idleTimer = null;
  protected static final int BUSY_STATE = 1;

  /**
   * Only BUSY_STATE is checked; the channel stays busy while at least one agent is registered, and
   * every other state reports idle.
   */
  public boolean isBusy(int state) {
    if (state == BUSY_STATE) {
      synchronized (agents) {
        return agents.size() > 0;
      }
    }
    return false;
  }

  /**
   * Busy is checked again under the connections lock because an agent may have registered after
   * the recycle was scheduled; the cache entry is removed only while open, and a failure in close
   * is ignored.
   */
  public void recycle(int state) {
    if (state == BUSY_STATE) {
      // check again and close this proxy
      synchronized (connections) {
        if (isBusy(state)) {
          return;
        }
        if (!isClosed()) {
          connections.remove(key);
        }
      }
      try {
        close();
      }
      catch (SQLException ex) {
      }
    }
  }

  //=====================================================================================
  // Request atomic id
  //=====================================================================================
  private static final transient Object idLock = new Object();
  private static int requestCounter = 0;

  /**
   * The counter is static and shared by all channels; at Integer.MAX_VALUE it resets to 0, so the
   * next id is 1 and ids stay positive.
   */
  protected static int nextRequestId() {
    // Atomic  increment
    synchronized (idLock) {
      if (requestCounter == Integer.MAX_VALUE) {
        requestCounter = 0;
      }
      return ++requestCounter;
    }
  }

  //=====================================================================================
  // Send buffer managenent
  //=====================================================================================
  private DoublyLinkedList sendBuffers = new DoublyLinkedList();

  /**
   * An empty pool yields a new buffer with initial size 1024; the pool grows by whatever
   * returnBuffer receives and never shrinks except when close clears it.
   */
  protected SerialBuffer takeSendBuffer() {
    synchronized (sendBuffers) {
      if (sendBuffers.size() == 0) {
        return new SerialBuffer(1024);
      }
      else {
        return (SerialBuffer)sendBuffers.removeFirst();
      }
    }
  }

  /**
   * Agents also return reply buffers here after reading them, so those join the send pool.
   */
  public void returnBuffer(SerialBuffer sb) {
    synchronized (sendBuffers) {
      sendBuffers.addLast(sb);
    }
  }

  //=====================================================================================
  // Event handling
  //=====================================================================================
  private ObjectHashtable pendingResults = new ObjectHashtable(3000);

  protected void storeResult(PendingResult pendingResult) {
    pendingResults.addKey(pendingResult);
  }

  //=====================================================================================
  // Packet Buffer management
  //=====================================================================================
  private DoublyLinkedList receiveBuffers = new DoublyLinkedList();

  protected void returnReceiveBuffer(SerialBuffer sb) {
    synchronized (receiveBuffers) {
      receiveBuffers.addLast(sb);
    }
  }

  /**
   * Returns null when no buffer is pooled, and never creates one itself.
   */
  public SerialBuffer takeReceiveBuffer() {
    synchronized (receiveBuffers) {
      return receiveBuffers.size() > 0 ? (SerialBuffer)receiveBuffers.removeFirst() : null;
    }
  }

  protected PendingResult findResult(RequestKey requestKey) {
    return (PendingResult)pendingResults.remove(requestKey);
  }

  /**
   * Polls once per millisecond and counts delay down only after a sleep that was not interrupted;
   * a timeout of 500 gives about 500 polls. With a timeout of 0 or less, one lookup is made before
   * the timeout error, code 721152, is thrown.
   */
  protected PendingResult awaitResult(Agent requestor, int requestId,
                                      int commandKey) throws SQLException {
    int delay = timeout;
    RequestKey k = new RequestKey(requestor.sessionKey, requestId, commandKey);

    while (true) {
      PendingResult result = findResult(k);
      if (result != null) {
        return result;
      }
      else if (delay > 0) {
        try {
          Thread.sleep(1);
          --delay;
        }
        catch (InterruptedException ex) {
        }
      }

      if (!(delay > 0)) {
        // Result not found, been wait for client app defined timeout msecond
        throw ErrorFactory.create(
            "Timeout Interrupted Exception: beyond " + timeout +
            " msecs to get result for a remote request, but that request should" +
            " have been executed by remote server.", 721152);
      }
    }
  }

  /**
   * Values are either the key string itself, a placeholder while a channel is being built, or a
   * WeakReference to the built channel.
   */
  private static final transient ObjectHashtable connections = new ObjectHashtable(10,
      true);

  /**
   * Only types -1 and 1 are accepted. The key includes the timeout, so type 1, host db, port 5000
   * and timeout 3000 gives "1@db:5000&3000", and the same host with another timeout gets a
   * separate channel. putIfAbsent reserves the key with a placeholder; other threads that see it
   * sleep in 5 ms steps, and the local timeout shrinks while waitTime keeps the original for the
   * constructor and the error. A dead or closed cached channel is removed and the loop retries.
   * The case block only leaves by return or throw, so it never falls into default.
   */
  public static RemoteChannel open(int type, String host, String port, String socketClass, int
                                   timeout) throws SQLException {
    switch (type) {
      case -1:
      case 1: {
        String key = type + "@" + host + ":" + port + "&" + timeout;

        // wait until value can be used
        int waitTime = timeout; // in this interval, client receive no data, will throw failure.
        while (true) {
          Object old = connections.putIfAbsent(key, key);

          if (old == null) {
            RemoteChannel proxy = new RemoteChannel(key, type, host,
                                                        port, socketClass, waitTime);
            connections.put(key, new WeakReference(proxy));
            return proxy;
          }
          else if (old instanceof String) {
            // wait for key replacement by WeakReference
            if (timeout > 0) {
              try {
                Thread.sleep(5);
                timeout -= 5;
              }
              catch (InterruptedException ex) {
              }
            }
          }
          else {
            WeakReference weakReference = (WeakReference)old;
            RemoteChannel proxy = (RemoteChannel)weakReference.get();
            if (proxy == null || proxy.isClosed()) {
              connections.remove(key);
            }
            else {
              return proxy;
            }
          }

          if (timeout <= 0) {
            throw ErrorFactory.create(
                "Timeout Interrupted Exception: beyond " + waitTime +
                " msecs to open remote connection at " + host + ":" + port +
                ".", 721152);
          }
        }

      }
      default: {
        throw ErrorFactory.create(
            "Unsupported remote connection server type:" + type + ".",
            393216);
      }
    }
  }

  /**
   * Read at the start of each awaitResult call as its poll count; Agent.probe changes it for the
   * length of one request.
   */
  protected int timeout;
  private int type;
  private String key;
  private String host;
  private String port;
  private String socketClass;

  protected String getHost() {
    return host;
  }

  protected String getPort() {
    return port;
  }

  private RemoteChannel(String key, int type, String host, String port,
                            String socketClass, int timeout) {
    this.key = key;
    this.type = type;
    this.host = host;
    this.port = port;
    this.socketClass = socketClass;
    this.timeout = timeout;
  }

  /**
   * Becomes true only when close sets activeConnections to null.
   */
  public boolean isClosed() {
    return activeConnections == null;
  }

  protected void finalize() throws SQLException {
    close();
  }

  /**
   * Idle connections are marked closed from last to first, and the list is cleared in the finally
   * block even if markClosed throws; setting the list to null last is what makes isClosed true.
   */
  public void close() throws SQLException {
    if (!isClosed()) {
      synchronized (activeConnections) {
        if (activeConnections != null) {
          try {
            for (int i = activeConnections.size() - 1; i >= 0; i--) {
              PooledChannel connection = (PooledChannel)activeConnections.
                  get(i);
              connection.markClosed();
            }
          }
          finally {
            activeConnections.clear();
          }
        }
      }
      sendBuffers.clear();
      activeConnections = null;
    }
  }

  /**
   * Counts every connection created and not yet discarded, including one that sendRequest has
   * taken out of the idle list; sendRequest creates new ones only while the count is under 20.
   */
  private int connectionCount = 0;

  /**
   * Takes idle connections from the front of the list, discarding done ones and closing ones that
   * are no longer running. If none is left and fewer than 20 exist, one is created. Any pass that
   * created nothing, including one that reused an idle connection, pauses 5 ms first. A null from
   * newConnection keeps the loop going without that pause.
   */
  protected void sendRequest(byte[] data, int length) throws SQLException {
    PooledChannel connection = null;

    while (true) {
      boolean created = false;
      //====================================== critial is idle connection
      synchronized (activeConnections) {
        while (activeConnections.size() > 0) {
          connection = (PooledChannel)activeConnections.removeAt(0);

          if (connection.isDone()) {
            connection = null;
            --connectionCount;
            continue;
          }
          else if (!connection.isRunning()) {
            connection.markClosed();
            connection = null;
            --connectionCount;
            continue;
          }
          else {
            break;
          }
        }

        if (connection == null && connectionCount < 20) { // no idle connection and active connection less 20

          connection = newConnection();
          created = true;
        }
      }
      //=================================== end critial is idle connection

      if (!created) { // otherwise wait briefly

        try {

          Thread.currentThread();
          Thread.sleep(5);

        } catch (InterruptedException ex) {}

      } // end wait

      // connection != null  branch
      if (connection != null) {
        break;
      }
    } // end while

    // On a failed write the connection is closed and uncounted, and the packet is written once
    // more on a new connection; if none can be made, the original exception is thrown.
    try {
      connection.write(data, 0, length);
    }
    catch (SQLException ex) {
      // retry once on a fresh connection
      connection.markClosed();
      synchronized (activeConnections) {
        --connectionCount;
      }
      connection = newConnection();
      if (connection != null) {
        connection.write(data, 0, length);
      }
      else {
        throw ex;
      }
    }

    // Putting the connection back at the end while taking from the front rotates requests across
    // idle connections; a finished one is only uncounted.
    synchronized (activeConnections) {
      if (!connection.isDone()) {
        activeConnections.add(connection);
      }
      else {
        --connectionCount;
      }
    }
  }

  /**
   * The count goes up before anything is built to reserve a pool slot, and each failure path takes
   * it back. A null, empty or "null" socketClass gives a plain socket, "ssl" gives an SSL socket,
   * and any other value is loaded as a class with a (String, int) constructor. The six characters
   * "Server" are cut at the last "ServerSocket", so "FooServerSocketImpl" becomes "FooSocketImpl".
   */
  private PooledChannel newConnection() throws SQLException {
    try {
      synchronized (activeConnections) {
        ++connectionCount;
      }

      SocketLayer socket = null;

      if (socketClass != null && socketClass.length() != 0 &&
          !"null".equalsIgnoreCase(socketClass)) {
        if ("ssl".equalsIgnoreCase(socketClass)) {
          socket = new SslSocketLayer(host, Integer.parseInt(port));
        }
        else if (socketClass != null) {
          if (socketClass.lastIndexOf("ServerSocket") >= 0) {
            int idx = socketClass.lastIndexOf("ServerSocket");
            if (idx >= 0) {
              if (idx == 0) {
                socketClass = socketClass.substring(6);
              }
              else {
                String sc1 = socketClass.substring(0, idx);
                String sc2 = socketClass.substring(idx + 6);
                socketClass = sc1 + sc2;
              }
            }
          }
          try {
 
            socket = (SocketLayer)Class.forName(socketClass).
                getConstructor(new Class[] {String.class, int.class}).
                newInstance(new Object[] {host, new Integer(port)});


          }
          catch (InvocationTargetException e) {
            synchronized (activeConnections) {
              --connectionCount;
            }
            throw ErrorFactory.create(e.toString() + ":" +
                                      e.getTargetException(),
                                      393216);
          }
          catch (Exception e) {
            synchronized (activeConnections) {
              --connectionCount;
            }
            throw ErrorFactory.create(e, 393216);
          }
        }
      }
      else {
        socket = new PlainSocketLayer(host, Integer.parseInt(port));
      }

      try {
        return new PooledChannel(this, socket);
      }
      catch (SQLException ex) {
        synchronized (activeConnections) {
          --connectionCount;
        }
        throw ex;
      }
    }
    catch (IOException ex) {
      synchronized (activeConnections) {
        --connectionCount;
      }
      if (connectionCount < 1) {
        throw ErrorFactory.create(
            "Failed to get response from " +
            " remote server: " + ex, 655616);
      }
    }

    return null;
  }

  /**
   * The count drops only if the connection was actually in the idle list, so one that sendRequest
   * has taken out is not uncounted twice.
   */
  protected void removeConnection(PooledChannel connection) {
    synchronized (activeConnections) {
      if (activeConnections.remove(connection)) {
        --connectionCount;
      }
    }
  }

  /**
   * Holds idle connections and serves as the lock for connectionCount; close sets it to null.
   */
  private ObjectArrayList activeConnections = new ObjectArrayList();
}
