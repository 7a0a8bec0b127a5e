package com.dorlafen.msg.remote;

import com.dorlafen.global.BufferPool;
import com.dorlafen.global.Context;
import com.dorlafen.global.EncodingMap;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ExpiryCleaner;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectCache;
import com.dorlafen.global.Response;
import com.dorlafen.global.ResponseKey;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.msg.RemoteLinkConnection;
import com.dorlafen.msg.Peer;
import com.dorlafen.msg.PlainSocket;
import com.dorlafen.msg.RemoteLink;
import com.dorlafen.msg.SslSocket;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.Socket;
import java.sql.SQLException;

/**
 * Shared connection to a remote server that pools its sockets and matches
 * responses to the requests of its clients.
 */
public class RemoteConnection implements RemoteLink, ObjectCache
{

  /**
   * General data storage
   */
  byte[] data = new byte[0];

  @Override
  public byte[] getData()
  {
    return this.data;
  }

  public void setData(final byte[] data)
  {
    this.data = data;
  }

  /**
   * Request queue
   */
  LinkedObjectList requestQueue = new LinkedObjectList();

  /**
   * Keyed by the request's data bytes. It holds only tracked requests, which receive pushed
   * responses.
   */
  EncodingMap sentRequests = new EncodingMap();

  protected static final int READ_TYPE = 1;

  private static transient ExpiryCleaner timer = null;

  private static final transient Object idLock = new Object();

  private static int counter = 0;

  /**
   * Queues a client's request; tracked requests are also indexed by their key.
   */
  protected void trackRequest(final RemoteClient req)
  {
    synchronized (this.requestQueue)
    {
      // Both structures change under the queue lock, so a lookup never sees one without the other.
      this.requestQueue.add(req);
      if (req.isTracked())
      {
        this.sentRequests.put(req.getData(), req);
      }
    }
  }

  protected void removeRequest(final RemoteClient req)
  {
    synchronized (this.requestQueue)
    {
      this.requestQueue.removeObject(req);
      if (req.isTracked())
      {
        this.sentRequests.remove(req.getData());
      }
    }
    // When the last request leaves, an expiry check is scheduled on the shared timer, which is
    // created on first use.
    if (this.requestQueue.getSize() < 1)
    {
      int interval = 1200;
      synchronized (idLock)
      {
        if (timer == null)
        {
          timer = new ExpiryCleaner();
        }
      }
      timer.schedule(this, READ_TYPE, interval, true);
    }
  }

  @Override
  public boolean isChanged(int type)
  {
    return false;
  }

  @Override
  public boolean isOwnerClosed(int type)
  {
    if (type == RemoteConnection.READ_TYPE)
    {
      synchronized (this.requestQueue)
      {
        return this.requestQueue.getSize() > 0;
      }
    }
    return false;
  }

  @Override
  public void expire(int type)
  {
    // A connection with queued requests stays open. The recheck under the cache lock catches
    // requests queued meanwhile; for an idle one the cache entry is dropped before it closes.
    if (type == RemoteConnection.READ_TYPE)
    {
      if (this.isOwnerClosed(type) == false)
      {
        synchronized (connectionCache)
        {
          if (this.isOwnerClosed(type) == false)
          {
            connectionCache.remove(this.key);
          }
          else
          {
            return;
          }
        }
      }
      else
      {
        return;
      }
      try
      {
        this.close();
      }
      catch (SQLException e)
      {

      }
    }
  }

  protected static int nextId()
  {
    int id;
    synchronized (idLock)
    {
      // Ids run from 1 to Integer.MAX_VALUE and then restart at 1, never 0 or negative.
      if (counter == Integer.MAX_VALUE)
      {
        counter = 0;
      }
      counter++;
      id = counter;
    }
    return id;
  }

  private BufferPool inbox = new BufferPool();

  private EncodingMap responses = new EncodingMap(3000);

  protected SerialBuffer getInbox()
  {
    return this.inbox.borrow();
  }

  public void setInbox(final SerialBuffer sb)
  {
    this.inbox.store(sb);
  }

  protected void dispatchResponse(final Response response)
  {
    // Negative codes are pushed to a tracked request and made positive first. Other responses are
    // stored for awaitResponse, and one waiter is woken.
    if (response.code < 0)
    {
      final RemoteClient request = (RemoteClient) this.sentRequests.get(response.getKey());
      if (request != null)
      {
        response.code = -response.code;
        request.deliver(response);
      }
    }
    else
    {
      synchronized (this.responses)
      {
        this.responses.add(response);
        this.responses.notify();
      }
    }
  }

  /**
   * Queued messages, taken in FIFO order.
   */
  private LinkedObjectList outbox = new LinkedObjectList();

  protected void queueMessage(final SerialBuffer sb)
  {
    synchronized (this.outbox)
    {
      this.outbox.addLast(sb);
    }
  }

  public SerialBuffer pollMessage()
  {
    SerialBuffer sb;
    synchronized (this.outbox)
    {
      sb = this.outbox.getSize() > 0 ? (SerialBuffer) this.outbox.removeFirst()
          : null;
    }
    return sb;
  }

  protected Response findResponse(ResponseKey key)
  {
    return (Response) this.responses.remove(key);
  }

  /**
   * Waits for the response to a client's request, checking every 10 msecs
   * until the timeout has passed.
   * 
   * @return Response
   * @throws SQLException
   */
  protected Response awaitResponse(final RemoteClient request, final int type, int schemaVer) throws SQLException
  {
    Response response;
    int remainder = this.timeout;
    ResponseKey key = new ResponseKey(request.getData(), type, schemaVer);
    for (;;)
    {
      response = this.findResponse(key);
      if (response != null)
      {
        return response;
      }

      if (remainder > 0)
      {
        synchronized (this.responses)
        {
          try
          {
            this.responses.wait(10);
            // Each wait counts a full 10 msecs even when woken early; an interrupt ends the
            // wait. A timeout of 0 or less checks once and then throws.
            remainder -= 10;
          }
          catch (final InterruptedException ie)
          {
            Thread.currentThread().interrupt();
            remainder = 0;
          }
        }
      }
      // Timed out
      if (remainder <= 0)
      {
        break;
      }
    }
    throw ErrorFactory.create("Timeout Interrupted Exception: beyond "
        + this.timeout + " msecs to get result for a remote request, but"
        + " that request should have been executed by remote server.", 721152);
  }

  /**
   * Shared connections by key.
   */
  private static final EncodingMap connectionCache = new EncodingMap(10, true);

  private String key;

  private int type;

  private String host, port, protocol;

  protected int timeout;

  private Context context;

  private RemoteOwner owner;

  public static RemoteConnection open(final RemoteOwner owner, final int type,
      final String host, final String port,
      final String protocol, int timeout, final Context ctx)
      throws SQLException
  {
    WeakReference ref;
    RemoteConnection connection;

    String key;
    int begin = timeout;
    switch (type)
    {
      case -1:
      case 1:
        // Example: type 1, host "h", port "80" and timeout 500 give "1@h:80&500", so different
        // timeouts get separate connections.
        key = type + "@" + host + ":" + port + "&" + timeout;
        for (;;)
        {
          // Reserve the key with a placeholder unless a value is already stored
          final Object o = connectionCache.putIfAbsent(key, key);
          // A String value marks a connection still being built by another thread. A WeakReference
          // marks a finished one, so an unused connection can be collected, and its finalizer
          // closes it.
          if (o == null)
          {
            // Opened with the caller's original timeout, which is also the response timeout.
            connection = new RemoteConnection(owner, key, type, host, port, protocol, begin, ctx);
            ref = new WeakReference(connection);
            connectionCache.put(key, ref);
            return connection;
          }
          else if (o instanceof String)
          {// The other thread for the key is active, try again until timeout.
            // Only waiting on a placeholder uses up the timeout; cleared or closed entries are
            // removed and retried at once.
            if (timeout > 0)
            {
              try
              {
                Thread.sleep(5);
                timeout -= 5;
              }
              catch (final InterruptedException e)
              {
              }
            }
          }
          else
          {
            connection = (RemoteConnection) ((WeakReference) o).get();
            if (connection == null || connection.isClosed())
            {
              connectionCache.remove(key);
            }
            else
            {
              break;
            }
          }
          // Timed out
          if (timeout <= 0)
          {
            throw ErrorFactory.create("Timeout Interrupted Exception: beyond "
                + begin + " msecs to open remote connection at " + host + ":"
                + port + ".", 721152);
          }
        }

        return connection;
      // Only types -1 and 1 are supported.
      default:
        throw ErrorFactory.create("Unsupported remote connection server type:"
            + type + ".", 393216);
    }
  }

  protected String getHost()
  {
    return this.host;
  }

  protected String getPort()
  {
    return this.port;
  }

  @Override
  public Context getContext()
  {
    return this.context;
  }

  private RemoteConnection(final RemoteOwner owner, final String key, final int type,
      final String host, final String port, final String protocol, final int timeout, final Context ctx)
  {
    super();
    this.owner = owner;
    this.key = key;
    this.type = type;
    this.host = host;
    this.port = port;
    this.protocol = protocol;
    this.timeout = timeout;
    this.context = ctx;
  }

  public boolean isClosed()
  {
    // A null pool is the closed state; close() sets it after releasing every pooled socket.
    return this.connections == null;
  }

  @Override
  protected void finalize() throws SQLException
  {
    this.close();
  }

  /**
   * Disconnects from the remote server.
   * 
   * @throws SQLException
   */
  public void close() throws SQLException
  {
    if (this.isClosed() == false)
    {
      synchronized (this.connections)
      {
        if (this.connections != null)
        {
          try
          {
            for (int i = 0; i < this.connections.getSize(); i++)
            {
              ((PooledConnection) this.connections.getElement(i)).release();
            }
          }
          finally
          {
            this.connections.clear();
          }
        }
      }
      this.inbox.clear();
      this.connections = null;
    }
  }

  private int connectionCount = 0;

  private ObjectArrayList connections = new ObjectArrayList();

  @Override
  public RemoteLinkConnection acquireConnection() throws SQLException
  {
    PooledConnection connection = null;
    do
    {
      boolean opening = false;
      synchronized (this.connections)
      {
        // Closed sockets are dropped, and unavailable ones are released before the next is tried.
        while (this.connections.getSize() > 0)
        {
          connection = (PooledConnection) this.connections.removeIndex(0);
          if (connection.isClosed())
          {
            connection = null;
            continue;
          }
          if (connection.isAvailable())
          {
            break;
          }
          else
          {
            connection.release();
            connection = null;
          }
        }
        // At most 20 sockets are created, each counted here under the lock before it is opened.
        // Otherwise it waits 5 msecs and retries, with no time limit, until a socket returns to
        // the pool.
        if (connection == null && this.connectionCount < 20)
        {
          this.connectionCount++;
          opening = true;
        }
      }
      if (opening)
      {
        connection = this.createConnection();
      }
      else
      {
        try
        {
          Thread.currentThread();
          Thread.sleep(5);
        }
        catch (final InterruptedException ie)
        {
          // Ignore
        }
      }
    }
    while (connection == null);
    return connection;
  }

  @Override
  public void releaseConnection(final RemoteLinkConnection c)
  {
    synchronized (this.connections)
    {
      if (c.isClosed() == false)
      {
        this.connections.add(c);
      }
      else
      {
        // Lets a replacement socket be created in place of the closed one.
        this.connectionCount--;
      }
    }
  }

  @Override
  public void send(final byte cmd, final int part, final int start,
      final byte[] buffer, final int offset, final int len) throws SQLException
  {
    RemoteLinkConnection conn = this.acquireConnection();
    try
    {
      conn.send(cmd, part, start, buffer, offset, len);
    }
    catch (SQLException e)
    {
      // Force close current socket connection.
      conn.release();
      // Retried once on a fresh socket; when none can be made, the original error is rethrown.
      conn = this.createConnection();
      if (conn == null)
      {
        throw e;
      }
      try
      {
        conn.send(cmd, part, start, buffer, offset, len);
      }
      catch (SQLException e2)
      {
        conn.release();
        this.releaseConnection(conn);
        throw e2;
      }
    }
    this.releaseConnection(conn);
  }

  protected void sendBytes(final byte[] payload, final int length)
      throws SQLException
  {
    this.send((byte) 1, 0, 0, payload, 0, length);
  }

  private PooledConnection createConnection() throws SQLException
  {
    PooledConnection sock;
    try
    {
      // Counted by the caller before opening (send's retry takes the failed socket's count);
      // undone on failure.
      Peer peer = null;
      if (this.owner != null)
      {
        peer = this.owner.open(host, port, protocol, timeout, this.getContext());
      }
      if (peer == null)
      {
        // An owner-supplied peer wins. Otherwise null, empty or "null" means plain TCP, "ssl"
        // means SslSocket, and any other value names a class with a public (String, int)
        // constructor.
        if (this.protocol == null || this.protocol.length() == 0 || "null".equalsIgnoreCase(this.protocol))
        {
          Socket socket = new Socket(host, Integer.parseInt(port));
          peer = new PlainSocket(socket);
        }
        else if ("ssl".equalsIgnoreCase(this.protocol))
        {
          peer = new SslSocket(host, Integer.parseInt(port));
        }
        else
        {
          Class cls;
          Class[] paramTypes;
          Object[] params;
          if (this.protocol != null)
          {
            // Six characters, "Server", are removed: "a.b.ServerSocket" becomes "a.b.Socket". The
            // port must parse as a decimal int.
            int serverIndex = this.protocol.lastIndexOf("ServerSocket");
            if (serverIndex >= 0)
            {
              if (serverIndex == 0)
              {
                this.protocol = this.protocol.substring(6);
              }
              else
              {
                this.protocol = this.protocol.substring(0, serverIndex) + this.protocol.substring(serverIndex + 6);
              }
            }
          }
          try
          {
            cls = Class.forName(this.protocol);
            paramTypes = new Class[] { String.class, int.class };
            Constructor cons = cls.getConstructor(paramTypes);
            params = new Object[] { host, new Integer(port) };
            peer = (Peer) cons.newInstance(params);
          }
          catch (final InvocationTargetException e)
          {
            throw ErrorFactory.create(e.toString() + ":" + e.getTargetException(), 393216);
          }
          catch (final Exception e)
          {
            throw ErrorFactory.create(e, 393216);
          }
        }
      }
      sock = new PooledConnection(this, peer);
      return sock;
    }
    catch (final Exception e)
    {
      int counted;
      synchronized (this.connections)
      {
        counted = --this.connectionCount;
      }
      // Throws only when no other socket remains; otherwise returns null and the caller keeps
      // waiting on the pool.
      if (counted < 1)
      {
        throw ErrorFactory.create("Failed to get response from  remote server: " + e, 655616);
      }
    }
    return null;
  }

  protected void returnConnection(final PooledConnection sock)
  {
    synchronized (this.connections)
    {
      // Counted down only when the socket was still in the pool.
      if (this.connections.removeObject(sock))
      {
        this.connectionCount--;
      }
    }

  }

}
