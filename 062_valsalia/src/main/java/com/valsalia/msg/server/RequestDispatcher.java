/*
 * Runs one polling loop over two queues: items on the response queue (control buffers and error
 * events) are handled first, and at most one inbound request is taken per pass. Each request is
 * resolved to its target connection, statement or result set and executed. The result is reshaped
 * by call code so that new statements and result sets get an extended path. It is then serialized
 * with the request's path, sequence and code and written back to the request's owner. Requests
 * that may run concurrently are handed to RequestTask, so processRequest can run on several
 * threads at once. Failures are queued as 9999 events and later sent through sendErrorEvent.
 */
package com.valsalia.msg.server;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.CallContext;
import com.valsalia.global.DoublyLinkedList;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.SerialBuffer;
import com.valsalia.msg.RemoteConnection;
import com.valsalia.msg.ServiceImpl;
import com.valsalia.sql.BaseConnection;
import com.valsalia.sql.CallInterface;
import com.valsalia.sql.DataResultSet;
import com.valsalia.sql.PreparedStatementImpl;
import com.valsalia.sql.JdbcStatement;
import com.valsalia.sql.common.AbstractResultSet;
import com.valsalia.sql.common.CallCodes;
import com.valsalia.sql.common.BroadcastTask;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class RequestDispatcher implements Runnable {
   /**
    * Inbound requests, guarded by their own monitor; run takes one per pass and only when the
    * response queue is empty.
    */
   private DoublyLinkedList requestQueue = new DoublyLinkedList();
   /**
    * Holds both SerialBuffer control messages and BroadcastTask events; run tells them apart with
    * instanceof.
    */
   private DoublyLinkedList responseQueue = new DoublyLinkedList();
   protected ServerHost context;
   /**
    * Volatile so that a stop() call from another thread ends the loop at its next check.
    */
   private volatile boolean stopped = false;

   protected void addRequest(InboundPacket request) {
      synchronized (this.requestQueue) {
         this.requestQueue.add(request);
      }
   }

   protected void addResponse(SerialBuffer response) {
      synchronized (this.responseQueue) {
         this.responseQueue.add(response);
      }
   }

   /**
    * Shares the response queue with control buffers, so an event is sent ahead of any request
    * still waiting.
    */
   protected void addEvent(BroadcastTask event) {
      synchronized (this.responseQueue) {
         this.responseQueue.add(event);
      }
   }

   protected RequestDispatcher(ServerHost context) {
      this.context = context;
      // The dispatcher submits itself to the server manager's executor, so the loop may begin
      // before a subclass constructor finishes.
      context.serverManager.execute(this);
   }

   @Override
   protected void finalize() throws SQLException {
      this.stop();
      this.requestQueue = null;
      this.responseQueue = null;
   }

   public boolean isStopped() {
      return this.stopped;
   }

   public void stop() {
      this.stopped = true;
   }

   @Override
   public final void run() {
      while(!this.stopped) {
         Object eventOrBuffer = null;
         // Responses are drained before requests, one item per pass.
         synchronized (this.responseQueue) {
            if (this.responseQueue.size() > 0) {
               eventOrBuffer = this.responseQueue.removeFirst();
            }
         }

         if (eventOrBuffer != null) {
            if (eventOrBuffer instanceof SerialBuffer) {
               SerialBuffer buffer = (SerialBuffer)eventOrBuffer;

               try {
                  this.handleControl(buffer);
               } catch (Exception e) {
                  // A failed control message becomes a 9999 event on this same queue, to be sent
                  // on a later pass.
                  this.addEvent(new BroadcastTask(9999, null, e));
                  System.err.println(e);
               } finally {
                  // The buffer goes back to the pool whether or not handling succeeded.
                  this.context.serverManager.returnBuffer(buffer);
               }
            } else {
               try {
                  this.sendErrorEvent((BroadcastTask)eventOrBuffer);
               } catch (SQLException e) {
                  System.err.println(e);
               }
            }
         } else {
            InboundPacket request = null;
            synchronized (this.requestQueue) {
               if (this.requestQueue.size() > 0) {
                  request = (InboundPacket)this.requestQueue.removeFirst();
               }
            }

            if (request != null) {
               // Requests that may run concurrently go to a pooled task while other work is waiting;
               // the rest run in order on this thread.
               if (!CallCodes.isSequential(request.code) && !this.isInTransaction(request) && !CallCodes.isExclusive(request.code) && this.requestQueue.size() + this.responseQueue.size() > 0 && this.context.serverManager.getPoolSize() <= 600) {
                  // A request whose connection has auto-commit off, or whose auto-commit state
                  // cannot be read, stays on this thread, and so does every request once the pool
                  // size passes 600.
                  new RequestTask(this, request);
               } else {
                  try {
                     this.processRequest(request);
                  } catch (SQLException e) {
                     this.addEvent(new BroadcastTask(9999, null, e));
                     System.err.println(e);
                  }
               }
            }

            // The loop sleeps 1 ms only when both queues are empty, so it does not spin while
            // idle.
            if (this.requestQueue.size() + this.responseQueue.size() <= 0) {
               try {
                  Thread.sleep(1L);
               } catch (InterruptedException e) {
               }
            }
         }
      }

      // Anything still queued at stop is dropped without being handled.
      this.requestQueue.clear();
      this.responseQueue.clear();
   }

   /**
    * Treats a failed getAutoCommit as being in a transaction, which keeps the request sequential.
    */
   private boolean isInTransaction(InboundPacket request) {
      Connection conn = this.getConnectionFor(request);

      try {
         return conn != null && !conn.getAutoCommit();
      } catch (SQLException e) {
         return true;
      }
   }

   /**
    * Walks from the request's target to its connection: directly, through a statement, or through
    * a result set's statement; a result set with no statement gives null through the
    * NullPointerException catch.
    */
   private Connection getConnectionFor(InboundPacket request) {
      Object obj = this.context.findTarget(request);
      if (obj != null) {
         if (obj instanceof BaseConnection) {
            return (BaseConnection)obj;
         }

         if (obj instanceof JdbcStatement) {
            try {
               return ((JdbcStatement)obj).getConnection();
            } catch (SQLException e) {
               return null;
            }
         }

         if (obj instanceof AbstractResultSet) {
            try {
               return ((AbstractResultSet)obj).getStatement().getConnection();
            } catch (SQLException e) {
               return null;
            } catch (NullPointerException e) {
               return null;
            }
         }
      }

      return null;
   }

   /**
    * Copies the array and appends n as four bytes; for example, an 8-byte connection path plus a
    * statement id gives a 12-byte path, which buildClosedError reports as "statement".
    */
   private byte[] appendIntBytes(byte[] by, int n) {
      byte[] newBy = new byte[by.length + 4];
      System.arraycopy(by, 0, newBy, 0, by.length);
      ByteCodec.writeInt(n, newBy, by.length, 4);
      return newBy;
   }

   protected void processRequest(InboundPacket request) throws SQLException {
      Object obj = this.context.findTarget(request);
      Object result;
      // A missing target means the object was already closed, so the reply comes from
      // buildClosedError rather than from an execution.
      if (obj == null) {
         result = buildClosedError(request);
      } else {
         result = executeCall(this.context.serverManager, request.code, request.payload, obj);
      }

      new CallContext(request.path, request.sequence, request.code, this.context.serverManager.borrowBuffer());
      switch(request.code) {
      // The new statement is returned as its path, the parent path extended by the statement id,
      // so later calls can address it.
      case 8193:
         if (result instanceof JdbcStatement) {
            JdbcStatement remoteDbStatement = (JdbcStatement)result;
            result = this.appendIntBytes(request.path, remoteDbStatement.getStatementId());
         }
         break;
      // Prepared statements also return their statement type, packed in a one-element int array
      // beside the new path.
      case 8194:
         if (result instanceof PreparedStatementImpl) {
            PreparedStatementImpl statement = (PreparedStatementImpl)result;
            result = new Object[]{
               this.appendIntBytes(request.path, statement.getStatementId()),
               new int[]{statement.getStatementType()}
            };
         }
         break;
      case 8261:
         // Here the result must be both a PreparedStatementImpl and a CallableStatement to be
         // reshaped; otherwise it passes through unchanged.
         if (result instanceof PreparedStatementImpl && result instanceof CallableStatement) {
            PreparedStatementImpl statement = (PreparedStatementImpl)result;
            result = new Object[]{
               this.appendIntBytes(request.path, statement.getStatementId()),
               new int[]{statement.getStatementType()}
            };
         }
         break;
      case 16385:
      case 16386:
         // For array results, each result set element is replaced in place by its wrapped form,
         // and the other elements are left as they are.
         if (result instanceof Object[]) {
            Object[] result2 = (Object[])result;
            if (result2 != null) {
               for(int i = 0; i < result2.length; ++i) {
                  if (result2[i] instanceof AbstractResultSet) {
                     result2[i] = this.wrapResult(request, (AbstractResultSet)result2[i]);
                  }
               }
            }
         }
         break;
      case 28673:
         if (result instanceof AbstractResultSet) {
            result = this.wrapResult(request, (AbstractResultSet)result);
         }
      }

      // The buffer is returned in finally even if the owner's write throws.
      SerialBuffer buffer = this.context.serverManager.borrowBuffer();
      try {
         writeResponse(request, result, buffer);
         request.owner.write(buffer.getBuffer(), 0, buffer.size());
      } finally {
         this.context.serverManager.returnBuffer(buffer);
      }
   }

   /**
    * Decides how a result set is sent: a MemoryResultSet goes as it is; a DataResultSet with a
    * snapshot sends the snapshot and closes the live set; otherwise the client gets an extended
    * path, column metadata, the type name (null if not a DataResultSet) and the concurrency.
    */
   private Object wrapResult(InboundPacket request, AbstractResultSet resultSet) throws SQLException {
      Object result = null;
      if (resultSet instanceof MemoryResultSet) {
         result = resultSet;
      } else {
         if (resultSet instanceof DataResultSet) {
            result = ((DataResultSet)resultSet).getSnapshot();
         }

         if (result != null) {
            resultSet.close();
         } else {
            String columnClassName = null;
            if (resultSet instanceof DataResultSet) {
               columnClassName = ((DataResultSet)resultSet).getTypeName();
            }

            result = new Object[]{
               this.appendIntBytes(request.path, resultSet.getConcurrencyMode()),
               resultSet.getColumnMetas(),
               columnClassName,
               new int[]{resultSet.getConcurrency()}
            };
         }
      }

      return result;
   }

   /**
    * Reserves the first four bytes, writes the header of path length byte, path, sequence and
    * code, then the payload, and finally stores the total size at offset 0 as the length prefix.
    */
   protected static void writeResponse(InboundPacket request, Object responseData, SerialBuffer out) {
      out.reset();
      out.setPosition(4);
      out.writeRawByte((byte)request.path.length);
      out.write(request.path);
      out.appendInt(request.sequence);
      out.appendInt(request.code);

      try {
         out.writeObject(responseData);
      } catch (SQLException e) {
         // If the result can't be serialized, the exception is sent in its place; should that also
         // fail, the reply holds only the header.
         try {
            out.writeObject(e);
         } catch (SQLException e2) {
         }
      }

      out.putInt(0, out.size());
   }

   /**
    * Reads the command code from offset 0 and decodes the first argument object with params[0]
    * seeded to 4, just past the code.
    */
   protected void handleControl(SerialBuffer buffer) throws SQLException {
      int code = buffer.getInt(0);
      int[] params = new int[3];
      params[0] = 4;
      Object maybeArgs = SerialBuffer.decodeObject(buffer.getBuffer(), params);
      ServiceImpl server;
      switch(code) {
      case 100:
         params = (int[])maybeArgs;
         server = this.context.serverManager.findServiceById(params[0]);
         if (server != null) {
            server.enable();
         }
         break;
      case 101:
         params = (int[])maybeArgs;
         server = this.context.serverManager.findServiceById(params[0]);
         if (server != null) {
            server.disable();
         }
         break;
      case 102:
         // Creating and updating a service decode a second object from the buffer, passing the
         // same params array used for the first.
         this.context.serverManager.createService((Object[])SerialBuffer.decodeObject(buffer.getBuffer(), params));
         break;
      case 103:
         params = (int[])maybeArgs;
         server = this.context.serverManager.findServiceById(params[0]);
         // Unlike the other service commands, refresh is called even when no service matches the
         // id.
         this.context.serverManager.refreshService(server);
         break;
      case 104:
         // The task's key holds the service id; its value, the next object, the service's new state.
         server = this.context.serverManager.findServiceById(((int[])maybeArgs)[0]);
         this.context.serverManager.updateService(server, (Object[])SerialBuffer.decodeObject(buffer.getBuffer(), params));
         break;
      case 200:
         params = (int[])maybeArgs;
         server = this.context.serverManager.findServiceById(params[0]);
         if (server != null) {
            DriverManager.getConnection(server.getJdbcUrl());
         }
         break;
      case 201:
         params = (int[])maybeArgs;
         server = this.context.serverManager.findServiceById(params[0]);
         if (server != null) {
            // The second int argument selects the connection to close on the service named by the
            // first.
            RemoteConnection connection = server.getConnection(params[1]);
            if (connection != null) {
               connection.close();
            }
         }
      }
   }

   /**
    * Does nothing when the context is not open; the command is sent negated, so a 9999 event goes
    * out as -9999.
    */
   private void sendErrorEvent(BroadcastTask event) throws SQLException {
      if (this.context.isOpen()) {
         SerialBuffer buffer = this.context.serverManager.borrowBuffer();
         try {
            BroadcastTask.encode(buffer, -event.command, event.key, event.value);
            this.context.sendBytes(buffer.getBuffer(), 0, buffer.size());
         } finally {
            this.context.serverManager.returnBuffer(buffer);
         }
      }
   }

   /**
    * Dispatches on the target's type; a PendingRequest with code 4099 is dispatched and yields
    * null, and any other code on one goes to the server manager.
    */
   private static Object executeCall(ServerManager serverManager, int callCode, SerialBuffer params, Object context) {
      Object result = null;

      try {
         if (context instanceof BaseConnection) {
            result = CallInterface.response(callCode, params, (BaseConnection)context);
         } else if (context instanceof JdbcStatement) {
            result = CallInterface.response(callCode, params, (JdbcStatement)context);
         } else if (context instanceof AbstractResultSet) {
            result = CallInterface.response(callCode, params, (AbstractResultSet)context);
         } else if (!(context instanceof PendingRequest)) {
            result = CallInterface.response(callCode, params);
         } else if (callCode == 4099) {
            ((PendingRequest)context).dispatch();
         } else {
            result = serverManager.callFunction(callCode, params);
         }
      } catch (SQLException e) {
         // The SQLException becomes the result, so the client receives it as the reply rather than
         // as a thrown error.
         result = e;

         try {
            BaseConnection conn = null;
            if (context instanceof BaseConnection) {
               conn = (BaseConnection)context;
            } else if (context instanceof JdbcStatement) {
               conn = (BaseConnection)((JdbcStatement)context).getConnection();
            } else if (context instanceof AbstractResultSet) {
               conn = (BaseConnection)((JdbcStatement)((AbstractResultSet)context)
                  .getStatement())
                  .getConnection();
            }

            // Records the error on the owning service and runs its transaction handler with 9999;
            // any failure in this step is ignored, so the original error is still returned.
            if (conn != null) {
               ServiceImpl sc = conn.getServer();
               sc.recordError(e);
               sc.getTransactionHandler().doTransaction(9999, sc);
            }
         } catch (Exception e2) {
         }
      }

      return result;
   }

   /**
    * Code 4099 gets null and 4100 gets TRUE; for other codes the object is named by path length,
    * for example 2 gives "control", 6 gives "connection" and 16 gives "resultSet".
    */
   protected static Object buildClosedError(InboundPacket request) {
      if (request.code == 4099) {
         return null;
      } else {
         return (Object)(request.code == 4100 ? Boolean.TRUE : ErrorFactory.create("Remote " + (request.path.length == 2 ? "control" : (request.path.length <= 4 ? "server" : (request.path.length <= 8 ? "connection" : (request.path.length <= 12 ? "statement" : "resultSet")))) + " has been closed.", 393216));
      }
   }
}
