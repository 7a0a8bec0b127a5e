/*
 * Runs one end of a framed socket protocol over a SocketLayer. isRemoteClient chooses between the
 * side serving a remote client and the side talking to a remote server. handshake first exchanges
 * protocol header, version and session id. run then loops on its own thread, reading
 * length-prefixed frames into a reused buffer and handing each one to onMessage or onPayload as a
 * copy. sendBytes writes from any thread under writeLock, which closeSocket also holds. Once the
 * closed flag is set, reading stops and further writes are dropped.
 */
package com.valsalia.sql.common;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.RemoteConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.DateUtil;
import com.valsalia.global.ByteArrayBuilder;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

public abstract class RemoteSession implements Runnable {
   private static final transient Object idLock = new Object();
   /**
    * Seeded from the clock with the sign bit cleared.
    */
   private static transient int sessionCounter = (int)DateUtil.currentMillis() & Integer.MAX_VALUE;
   private int sessionId;
   private ByteArrayBuilder inputBuffer = new ByteArrayBuilder(32768);
   private SocketLayer socket;
   private boolean closed = false;
   private Thread worker;
   private int idleMillis = 0;
   private Object writeLock = new Object();
   private Thread readerThread = null;

   /**
    * Wraps from Integer.MAX_VALUE to 0 before incrementing, so ids stay in 1..Integer.MAX_VALUE.
    * The lock stops concurrent sessions from getting the same id.
    */
   private static int nextSessionId() {
      synchronized(idLock) {
         if (sessionCounter == Integer.MAX_VALUE) {
            sessionCounter = 0;
         }

         ++sessionCounter;
         return sessionCounter;
      }
   }

   public int getSessionId() {
      return this.sessionId;
   }

   protected abstract boolean isRemoteClient();

   protected abstract ByteArrayBuilder newReadBuffer();

   protected abstract void onMessage(ByteArrayBuilder message);

   protected abstract void onPayload(byte[] key, int firstInt, int secondInt, ByteArrayBuilder message);

   /**
    * Once closed is set it stays set; until then, the socket is asked again on each call.
    */
   protected boolean isDisconnected() {
      if (!this.closed) {
         this.closed = this.socket.isClosed();
      }

      return this.closed;
   }

   protected abstract int nextIdleTimeout(int idleMillis);

   public void markClosed() {
      this.closed = true;
   }

   /**
    * Lets garbage collection close a session that was never closed explicitly.
    */
   protected void finalize() throws SQLException {
      this.markClosed();
      this.closeSocket();
   }

   /**
    * Runs its body at most once, because the socket field is cleared under writeLock. It first
    * writes the int 4 as a bare length header, which a peer's run loop reads as a body length of 0
    * and handles by closing. Errors are ignored because the socket is being dropped.
    */
   private void closeSocket() {
      synchronized(this.writeLock) {
         if (this.socket != null) {
            SocketLayer closing = this.socket;
            this.socket = null;

            try {
               closing.write(ByteUtils.toBytes(4), 0, 4);
               closing.flush();
            } catch (IOException e) {
               ;
            }

            try {
               closing.close();
            } catch (IOException e) {
               ;
            }

         }
      }
   }

   /**
    * Resets the idle time, then writes and flushes under writeLock so that frames from different
    * threads never interleave. After close, data is dropped without error. A write failure marks
    * the session closed before throwing.
    */
   public void sendBytes(byte[] bytes, int offset, int length) throws SQLException {
      try {
         this.idleMillis = 0;
         synchronized(this.writeLock) {
            if (!this.closed) {
               this.socket.write(bytes, offset, length);
            }

            if (!this.closed) {
               this.socket.flush();
            }
         }
      } catch (IOException e) {
         this.markClosed();
         if (this.isRemoteClient()) {
            throw SQLState.SQLException("Failed to write request to remote client", 655616);
         } else {
            throw SQLState.SQLException("Failed to write response to remote server", 655616);
         }
      }
   }

   /**
    * Blocks until length bytes arrive at buffer[offset..]. A read timeout counts as zero bytes:
    * the socket timeout is added to the idle time and nextIdleTimeout returns the new value. With
    * a 3000 ms timeout, two quiet reads pass 3000 and then the previous result plus 3000. End of
    * stream throws. If the session closes in the meantime, the method returns quietly with the
    * data incomplete, so callers check the closed state afterwards.
    */
   private void readFully(byte[] buffer, int offset, int length) throws SQLException {
      if (length > 0) {
         this.idleMillis = 0;

         try {
            while(!this.isDisconnected()) {
               int count;
               try {
                  count = this.socket.read(buffer, offset, length);
               } catch (InterruptedIOException e) {
                  count = 0;
               }

               if (this.isDisconnected()) {
                  return;
               }

               if (count <= 0) {
                  if (count == 0) {
                     this.idleMillis = this.nextIdleTimeout(this.idleMillis + this.socket.getSoTimeout());
                     continue;
                  }

                  if (this.isRemoteClient()) {
                     throw SQLState.SQLException("Failed to get request from remote client", 655616);
                  }

                  throw SQLState.SQLException("Failed to get response from remote server", 655616);
               }

               this.idleMillis = 0;
               length -= count;
               offset += count;
               if (length <= 0) {
                  return;
               }
            }
         } catch (IOException e) {
            if (this.isRemoteClient()) {
               throw SQLState.SQLException(new StringBuffer().append("Failed to get request from remote client: ").append(String.valueOf(e)).toString(), 655616);
            }

            throw SQLState.SQLException(new StringBuffer().append("Failed to get response from remote server: ").append(String.valueOf(e)).toString(), 655616);
         }
      }
   }

   /**
    * True only while the thread that entered run is still alive; false before run starts.
    */
   public boolean isRunning() {
      return this.readerThread != null && this.readerThread.isAlive();
   }

   public final void run() {
      this.readerThread = Thread.currentThread();

      while(!this.isDisconnected()) {
         try {
            this.readFully(this.inputBuffer.getBuffer(), 0, 4);
            if (this.isDisconnected()) {
               break;
            }

            // The length header counts its own four bytes. A header of 4 (body length 0) closes
            // the session, as does any length above 2 MiB. markClosed makes the loop condition
            // false, so continue ends the loop.
            int length = this.inputBuffer.getInt(0) - 4;
            if (length <= 0 || length > 2097152) {
               this.markClosed();
               continue;
            }

            // The body is read over the start of inputBuffer, replacing the header, so the body
            // offsets below start at 0.
            this.readFully(this.inputBuffer.ensureCapacity(length), 0, length);
            if (this.closed) {
               break;
            }

            // Type 1 frames carry a message; otherwise the first byte is the length of a key followed by two ints
            byte tag = this.inputBuffer.getBuffer()[0];
            ByteArrayBuilder message;
            int payloadLength;
            byte[] key;
            // A tag-1 body holds the tag, one more byte, then the message, which must be
            // non-empty.
            if (tag == 1) {
               payloadLength = length - 2;
               if (payloadLength <= 0) {
                  this.markClosed();
               } else {
                  message = this.newReadBuffer();
                  System.arraycopy(this.inputBuffer.getBuffer(), 2, message.ensureCapacity(payloadLength), 0, payloadLength);
                  message.setCount(payloadLength);
                  this.onMessage(message);
               }
            } else {
               // Otherwise the tag is a key length from 0 to 64, followed by the key, two ints and
               // the payload. Tag 8 with body length 30 puts the ints at 9 and 13 and a 13-byte
               // payload at 17. Negative byte tags, and bodies too short for the key and ints,
               // close the session.
               payloadLength = length - 9 - tag;
               if (payloadLength >= 0 && tag >= 0 && tag <= 64) {
                  key = new byte[tag];
                  System.arraycopy(this.inputBuffer.getBuffer(), 1, key, 0, tag);
                  int firstInt = this.inputBuffer.getInt(1 + tag);
                  int secondInt = this.inputBuffer.getInt(5 + tag);
                  message = this.newReadBuffer();
                  System.arraycopy(this.inputBuffer.getBuffer(), 9 + tag, message.ensureCapacity(payloadLength), 0, payloadLength);
                  message.setCount(payloadLength);
                  this.onPayload(key, firstInt, secondInt, message);
               } else {
                  this.markClosed();
               }
            }
         } catch (SQLException e) {
            // A read or frame error ends the session instead of escaping the thread.
            this.markClosed();
         }
      }

      // Reached only after the loop ends, so the close notice goes out after the session is marked
      // closed.
      this.closeSocket();
   }

   /**
    * Only stores the socket; the session id stays 0 until handshake runs.
    */
   public RemoteSession(SocketLayer socket) throws SQLException {
      this.socket = socket;
   }

   /**
    * The serving side reads the client's header and version first, then replies with its own and a
    * new session id. The client side sends first, then reads header, version and the 4-byte id
    * into consecutive slots of inputBuffer, so neither end waits on the other. Both ends then
    * switch to a 3000 ms read timeout, which readFully's idle counting uses afterwards.
    */
   protected void handshake() throws SQLException {
      try {
         if (this.isRemoteClient()) {
            this.socket.setSoTimeout(8000);
            this.readFully(this.inputBuffer.getBuffer(), 0, RemoteConstants.PROTOCOL_HEADER.length);
            this.readFully(this.inputBuffer.getBuffer(), RemoteConstants.PROTOCOL_HEADER.length, RemoteConstants.PROTOCOL_VERSION.length);
            this.sendBytes(RemoteConstants.PROTOCOL_HEADER, 0, RemoteConstants.PROTOCOL_HEADER.length);
            this.sendBytes(RemoteConstants.PROTOCOL_VERSION, 0, RemoteConstants.PROTOCOL_VERSION.length);
            this.sessionId = nextSessionId();
            this.sendBytes(ByteUtils.toBytes(this.sessionId), 0, 4);
            this.socket.setSoTimeout(3000);
            if (ArrayUtil.compareBytes(this.inputBuffer.getBuffer(), 0, RemoteConstants.PROTOCOL_HEADER) != 0) {
               throw SQLState.SQLException(new StringBuffer().append("Failed to find out expectable remote client to port ").append(this.socket.getLocalPort()).append("of ").append(String.valueOf(this.socket.getLocalAddress())).append(".").toString(), 655616);
            }

            if (ArrayUtil.compareBytes(this.inputBuffer.getBuffer(), RemoteConstants.PROTOCOL_HEADER.length, RemoteConstants.PROTOCOL_VERSION) != 0) {
               throw SQLState.SQLException(new StringBuffer().append("A remote client without expectable version to port ").append(this.socket.getLocalPort()).append(" of ").append(String.valueOf(this.socket.getLocalAddress())).append(".").toString(), 655616);
            }
         } else {
            this.socket.setSoTimeout(30000);
            this.sendBytes(RemoteConstants.PROTOCOL_HEADER, 0, RemoteConstants.PROTOCOL_HEADER.length);
            this.sendBytes(RemoteConstants.PROTOCOL_VERSION, 0, RemoteConstants.PROTOCOL_VERSION.length);
            this.readFully(this.inputBuffer.getBuffer(), 0, RemoteConstants.PROTOCOL_HEADER.length);
            this.readFully(this.inputBuffer.getBuffer(), RemoteConstants.PROTOCOL_HEADER.length, RemoteConstants.PROTOCOL_VERSION.length);
            this.readFully(this.inputBuffer.getBuffer(), RemoteConstants.PROTOCOL_HEADER.length + RemoteConstants.PROTOCOL_VERSION.length, 4);
            this.socket.setSoTimeout(3000);
            if (ArrayUtil.compareBytes(this.inputBuffer.getBuffer(), 0, RemoteConstants.PROTOCOL_HEADER) != 0) {
               throw SQLState.SQLException(new StringBuffer().append("Failed to find out expectable remote server on port ").append(this.socket.getPort()).append(" of ").append(String.valueOf(this.socket.getInetAddress())).append(".").toString(), 655616);
            }

            if (ArrayUtil.compareBytes(this.inputBuffer.getBuffer(), RemoteConstants.PROTOCOL_HEADER.length, RemoteConstants.PROTOCOL_VERSION) != 0) {
               throw SQLState.SQLException(new StringBuffer().append("A remote server without expectable version on port ").append(this.socket.getPort()).append("of ").append(String.valueOf(this.socket.getInetAddress())).append(".").toString(), 655616);
            }

            this.sessionId = ByteUtils.readIntAt(this.inputBuffer.getBuffer(), RemoteConstants.PROTOCOL_HEADER.length + RemoteConstants.PROTOCOL_VERSION.length, 4);
         }
      } catch (IOException e) {
         if (this.isRemoteClient()) {
            throw SQLState.SQLException(new StringBuffer().append("Failed to get request from  remote client: ").append(String.valueOf(e)).toString(), 655616);
         } else {
            throw SQLState.SQLException(new StringBuffer().append("Failed to get response from  remote server: ").append(String.valueOf(e)).toString(), 655616);
         }
      }
   }
}
