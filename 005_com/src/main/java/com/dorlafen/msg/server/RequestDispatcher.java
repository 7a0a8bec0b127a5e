/*
 * Serves requests and internal events for a ChannelDaemon on its own thread, which the constructor
 * starts on the owner's async runner. Other code fills two queues: requests holds ServerBuffers,
 * and events holds command buffers or IntArrayResults. Each pass of the run loop takes one event
 * ahead of any request. A request either runs inline, where the routed target goes through the
 * subclass's processRequest and buildReply and the packet is written back, or is handed to a
 * RequestTask. Replies and events are encoded in buffers borrowed from a shared pool and returned
 * in finally blocks.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.CircularLinkedList;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.msg.AbstractChannel;
import com.dorlafen.msg.ConnectionPool;
import com.dorlafen.msg.ErrorCodeBase;
import com.dorlafen.msg.IntArrayResult;
import com.dorlafen.msg.Packet;
import com.dorlafen.msg.client.PendingRequest;
import com.dorlafen.msg.client.RequestRegistry;

import java.sql.SQLException;

public abstract class RequestDispatcher
  implements Runnable
{
  /**
   * ServerBuffers waiting for run; additions and removals lock this list.
   */
  private CircularLinkedList requests = new CircularLinkedList();
  
  /**
   * Holds ByteBuilder commands and IntArrayResult events, both served before any queued request.
   */
  private CircularLinkedList events = new CircularLinkedList();
  protected ChannelDaemon server;
  /**
   * Volatile because close is called from other threads while run polls this flag.
   */
  private volatile boolean closed = false;
  private BufferPool bufferPool = new BufferPool();
  
  public abstract boolean canHandle(int paramInt);
  
  /**
   * Default false; a subclass returning true keeps that request inline in run.
   */
  protected boolean isDeferred(ServerBuffer request)
  {
    return false;
  }
  
  protected abstract Object processRequest(ServiceHost paramServiceHost, ServerBuffer paramServerBuffer, Object paramObject);
  
  protected abstract Object buildReply(ServerBuffer paramServerBuffer, Object paramObject)
    throws SQLException;
  
  /**
   * Resolves the routed target to its channel: a channel directly, a registry through getChannel,
   * and a pending request through its registry. A pending request with no registry, or any other
   * type, gives null.
   */
  protected AbstractChannel findSession(ServerBuffer request)
  {
    Object target = this.server.routeRequest(request);
    if (target != null)
    {
      if ((target instanceof AbstractChannel))
        return (AbstractChannel)target;
      if ((target instanceof RequestRegistry))
        return ((RequestRegistry)target).getChannel();
      if ((target instanceof PendingRequest))
        try {
          return ((PendingRequest)target).getRegistry().getChannel();
        } catch (NullPointerException ex) {
          return null;
        }
    }
    return null;
  }
  
  protected void enqueueRequest(ServerBuffer request) {
    synchronized (this.requests) {
      this.requests.addLast(request);
    }
  }
  
  protected void enqueueBuffer(ByteBuilder buffer) {
    synchronized (this.events) {
      this.events.addLast(buffer);
    }
  }
  
  protected void enqueueEvent(IntArrayResult event)
  {
    synchronized (this.events) {
      this.events.addLast(event);
    }
  }
  
  protected RequestDispatcher(ChannelDaemon server) {
    this.server = server;
    server.owner.runAsync(this);
  }
  
  protected void finalize() throws SQLException
  {
    close();
    this.requests = null;
    this.events = null;
  }
  
  public boolean isClosed() { return this.closed; }
  
  /**
   * Setting closed ends run after its current pass, and the loop then empties both queues.
   */
  public void close()
  {
    this.closed = true;
    this.bufferPool.clear();
  }
  
  public final void run() {
    while (!this.closed) {
      Object item = null;
      synchronized (this.events) {
        if (this.events.size() > 0) {
          item = this.events.removeFirst();
        }
      }
      if (item != null)
      {
        if ((item instanceof ByteBuilder)) {
          ByteBuilder buffer = (ByteBuilder)item;
          try {
            handleCommand(buffer, this.server.getSink());
          } catch (Exception ex) {
            // A failed command becomes an event with code 999 carrying the exception, so it is
            // sent out on a later pass.
            enqueueEvent(new IntArrayResult(999, null, ex));
            
            System.err.println(ex);
          }
        } else {
          try {
            sendEvent((IntArrayResult)item);
          } catch (SQLException ex) {
            System.err.println(ex);
          }
        }
      } else {
        ServerBuffer request = null;
        synchronized (this.requests) {
          if (this.requests.size() > 0) {
            request = (ServerBuffer)this.requests.removeFirst();
          }
        }
        if (request != null) {
          // Run inline unless other work is waiting and the owner's queue still has room
          if ((ErrorCodeBase.isImmediate(request.hash)) || 
            (isDeferred(request)) || canHandle(request.hash) || 
            (this.requests.size() + this.events.size() <= 0) || 
            (this.server.owner.getQueueSize() > 600)) {
            try {
              // An SQLException here is sent back as the reply for the request.
              executeRequest(request);
            } catch (SQLException ex) {
              sendErrorReply(request, ex);
            }
          } else {
            // Handed off to a RequestTask, which receives this dispatcher and the request.
            new RequestTask(this, request);
          }
        }
        // Sleeps 1 ms only when both queues are empty, so a backlog is drained without pause.
        if (this.requests.size() + this.events.size() <= 0) {
          try {
            Thread.sleep(1L);
          }
          catch (InterruptedException ex) {}
        }
      }
    }
    this.requests.clearAll();
    this.events.clearAll();
  }
  
  /**
   * Copies bytes into an array four bytes longer and writes length into the last four with
   * ByteCodec.writeIntBE; for example, 5 bytes and length 300 give a 9-byte array whose bytes 5 to
   * 8 encode 300.
   */
  protected byte[] appendLength(byte[] bytes, int length) {
    byte[] result = new byte[bytes.length + 4];
    System.arraycopy(bytes, 0, result, 0, bytes.length);
    ByteCodec.writeIntBE(length, result, bytes.length, 4);
    return result; }
  
  /**
   * A null route means the target is gone, so closedReply replaces the processed reply; either way
   * buildReply shapes it and the packet goes to request.server. SQLExceptions from buildReply or
   * the write reach run, which answers through sendErrorReply.
   */
  protected void executeRequest(ServerBuffer request) throws SQLException {
    Object target = this.server.routeRequest(request);
    Object reply = null;
    if (target == null) {
      reply = closedReply(request);
    }
    else {
      reply = processRequest(this.server.owner, 
        request, target);
    }
    Object result = buildReply(request, reply);
    ByteBuilder buffer = this.bufferPool.acquire();
    try {
      Packet.writeRequest(request.getData(), request.length, request.hash, result, buffer, this.server.getSink());
      request.server.write(buffer.rawBuffer(), 0, buffer.size());
    } finally {
      this.bufferPool.release(buffer);
    }
  }
  
  /**
   * Builds the reply from the exception itself; any failure here is only printed, so the client
   * then gets no answer for this request.
   */
  void sendErrorReply(ServerBuffer request, SQLException error) {
    ByteBuilder buffer = this.bufferPool.acquire();
    try {
      Object result = buildReply(request, error);
      Packet.writeRequest(request.getData(), request.length, request.hash, result, buffer, this.server.getSink());
      request.server.write(buffer.rawBuffer(), 0, buffer.size());
    } catch (Exception ex) {
      System.err.println(ex);
    } finally {
      this.bufferPool.release(buffer);
    }
  }
  
  /**
   * The first int picks the command. The value decoded from offset 4 is an int array for 100, 101,
   * 103 and 201, and for 102 and 104 it is an object array whose second element is the service
   * state. Commands not listed are ignored.
   */
  protected void handleCommand(ByteBuilder buffer, CustomTypeHandler handler) throws SQLException {
    int command = buffer.readIntAt(0);
    int[] offsets = ValueCodec.newCursor();
    offsets[0] = 4;
    Object value = ValueCodec.readBytesWith(buffer.rawBuffer(), 
      offsets, handler);
    switch (command) {
    case 100: 
      // Start and stop (100, 101) skip silently when no pool has the id.
      ConnectionPool pool = this.server.owner.findById(((int[])value)[0]);
      if (pool != null) {
        pool.start();
      }
      break;
    case 101: 
      pool = this.server.owner.findById(((int[])value)[0]);
      if (pool != null) {
        pool.stop();
      }
      break;
    case 102: 
      this.server.owner.restoreService((Object[])((Object[])value)[1]);
      break;
    case 104: 
      // As for 102, the ints are null and the service's state follows; its first ints hold the id.
      Object[] state = (Object[])((Object[])value)[1];
      pool = this.server.owner.findById(((int[])state[0])[0]);
      this.server.owner.applyServiceState(pool, state);
      break;
    case 103: 
      pool = this.server.owner.findById(((int[])value)[0]);
      this.server.owner.addServiceInternal(pool);
      break;
    case 200: 
      int[] ids = (int[])value;
      ConnectionPool pool1 = this.server.owner.findById(ids[0]);
      if (pool1 == null);
      break;
    case 201: 
      ids = (int[])value;
      pool1 = this.server.owner.findById(ids[0]);
      if (pool1 != null) {
        // Command 201 closes the channel whose id is the second int, inside the pool named by the
        // first.
        AbstractChannel session = pool1.findItem(ids[1]);
        if (session != null) {
          session.close();
        }
      }
      break;
    }
  }
  
  /**
   * Does nothing when the server has no handlers, so events raised then are dropped. The statement
   * id is sent negated, so 7 goes out as -7.
   */
  private void sendEvent(IntArrayResult event) throws SQLException
  {
    if (this.server.hasHandlers()) {
      ByteBuilder buffer = this.bufferPool.acquire();
      try {
        IntArrayResult.writeExecute(buffer, this.server.getSink(),
          -event.statementId, event.values, event.extra);
        
        this.server.deliverData(buffer.rawBuffer(), 0, buffer.size());
      } finally {
        this.bufferPool.release(buffer);
      }
    }
  }
  
  /**
   * Hash 1027 answers null and 1028 answers TRUE. Otherwise the data length names the closed
   * layer: 2 gives control, up to 4 gives server, up to 8 gives connection, up to 12 gives
   * statement, and longer gives resultSet. For example, 6 bytes yield "Remote connection has been
   * closed."
   */
  protected static Object closedReply(ServerBuffer request) {
    if (request.hash == 1027) {
      return null;
    }
    
    if (request.hash == 1028) {
      return Boolean.TRUE;
    }
    
    String name = null;
    if (request.getData().length == 2) {
      name = "control";
    }
    else if (request.getData().length <= 4) {
      name = "server";
    }
    else if (request.getData().length <= 8) {
      name = "connection";
    }
    else if (request.getData().length <= 12) {
      name = "statement";
    } else
      name = "resultSet";
    return SqlErrors.createSqlException(
      new StringBuffer().append("Remote ").append(name).append(" has been closed.").toString(), 393216);
  }
  
  /**
   * Resolves the target as findSession does, then stores the error on the channel's pool and
   * raises event 999 on the pool's parent. Any Throwable along the way, such as a missing pool or
   * parent, is swallowed.
   */
  protected static void reportError(Object target, Throwable error)
  {
    try {
      AbstractChannel channel = null;
      if ((target instanceof AbstractChannel)) {
        channel = (AbstractChannel)target;
      } else if ((target instanceof RequestRegistry)) {
        channel = ((RequestRegistry)target).getChannel();
      } else if ((target instanceof PendingRequest)) {
        channel = ((PendingRequest)target).getRegistry().getChannel();
      }
      if (channel != null) {
        ConnectionPool pool = channel.getPool();
        pool.setError(error);
        pool.getParent().handleEvent(999, pool);
      }
    }
    catch (Throwable ex) {}
  }
}
