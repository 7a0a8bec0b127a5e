/*
 * Runs one framed binary connection over a MessageSocket on its own thread. A subclass calls
 * handshake to exchange signature, version and connection id. run then reads length-prefixed
 * frames into one reusable buffer and dispatches each to handleRequest or handleMessage according
 * to its first byte. The write methods send on the same socket, and any I/O failure marks the
 * connection closed and surfaces as an SQLException. Once closed, the run loop ends and
 * closeStream sends a last frame and closes the socket.
 */
package com.dorlafen.msg;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DateTimeUtil;
import com.dorlafen.global.SqlErrors;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.sql.SQLException;

public abstract class ProtocolConnection implements Runnable {
  private static final transient Object LOCK = new Object();

  private static transient int idCounter = (int) DateTimeUtil.currentMillis() &
      0x7fffffff;

  private int id;

  /**
   * handshake and run share this buffer, and both read into it from index 0.
   */
  private BinaryBuffer buffer = new BinaryBuffer(32768);

  private MessageSocket connection;

  private boolean closed = false;

  private Thread runnerThread;

  /**
   * Every write and every successful read reset this to 0; while reads time out, it accumulates
   * socket idle intervals through adjustIdleTime.
   */
  private int idleCount = 0;

  private static int nextId() {
    synchronized (LOCK) {
      if (idCounter == Integer.MAX_VALUE) {
        idCounter = 0;
      }
      return ++idCounter;
    }
  }

  public int getId() {
    return id;
  }

  protected abstract boolean isClient();

  protected abstract void handleRequest(BinaryBuffer apckt);

  protected abstract void handleMessage(byte[] header, int code, int sequence,
                                        BinaryBuffer apckt);

  /**
   * Once closed is true it is no longer read from the socket, so the state only ever moves from
   * open to closed.
   */
  public boolean isFinished() {
    if (!closed) {
      closed = connection.isClosed();
    }
    return closed;
  }

  protected abstract int adjustIdleTime(int difference);

  public void close() {
    closed = true;
  }

  @Override
  protected void finalize() throws SQLException {
    close();
    closeStream();
  }

  /**
   * Clears the field before writing, so a second call finds null and does nothing. A final frame
   * is attempted and flushed, and I/O errors from it and from close are ignored.
   */
  private void closeStream() {
    if (connection != null) {
      MessageSocket soc = connection;
      connection = null;
      try {
        soc.writeFrame(MessagePacket.TYPE_NEW, 0, 0, ByteCodec.toBytes(4), 0, 4);
        soc.flush();
      }
      catch (IOException ex) {
      }
      try {
        soc.close();
      }
      catch (IOException ex1) {
      }
    }
  }

  public void writeBytes(byte[] bytes, int offset, int length) throws
      SQLException {
    writeFrame(MessagePacket.TYPE_NEW, 0, 0, bytes, offset, length);
  }

  /**
   * Once closed, the write and flush are skipped without error. An IOException closes the
   * connection and becomes an SQLException whose text depends on isClient.
   */
  public void writeFrame(byte type, int code, int sequence, byte[] bytes,
                         int offset, int length) throws
      SQLException {
    try {
      idleCount = 0;
      if (!closed) {
        connection.writeFrame(type, code, sequence, bytes, offset, length);
      }

      if (!closed) {
        connection.flush();
      }
    }
    catch (IOException e) {
      close();

      if (isClient()) {
        throw SqlErrors.create("Failed to write request to remote client",
                             655616);

      }
      else {
        throw SqlErrors.create("Failed to write response to remote server",
                             655616);

      }
    }
  }

  public void writeFrameNoFlush(byte type, int code, int sequence, byte[] bytes,
                                int offset, int length) throws
      SQLException {
    try {
      idleCount = 0;
      if (!closed) {
        connection.writeFrame(type, code, sequence, bytes, offset, length);
      }
    }
    catch (IOException e) {
      close();

      if (isClient()) {
        throw SqlErrors.create("Failed to write request to remote client",
                             655616);

      }
      else {
        throw SqlErrors.create("Failed to write response to remote server",
                             655616);

      }
    }
  }

  public void flush() throws SQLException {
    try {
      idleCount = 0;
      if (!closed) {
        connection.flush();
      }
    }
    catch (IOException e) {
      close();

      if (isClient()) {
        throw SqlErrors.create("Failed to write request to remote client",
                             655616);

      }
      else {
        throw SqlErrors.create("Failed to write response to remote server",
                             655616);

      }
    }
  }

  /**
   * Returns early without error if the connection finishes mid-read, leaving the array partly
   * filled, so callers check isFinished or closed afterwards.
   */
  private void readFully(byte[] bytes, int offset, int length) throws
      SQLException {
    int rc;
    if (length > 0) {
      idleCount = 0;
      try {
        while (!isFinished()) {
          try {
            rc = connection.read(bytes, offset, length);
          }
          catch (InterruptedIOException e) {
            rc = 0;
          }
          if (isFinished()) {
            break;
          }
          if (rc <= 0) {
            // A zero-byte read, including a socket timeout, adds the idle interval and lets the
            // subclass adjust the total, then waits 50 ms before retrying. With an interval of
            // 3000, the first call gets 3000 and the next gets whatever that returned plus 3000.
            if (rc == 0) {
              int interval = connection.getIdleInterval();
              idleCount = adjustIdleTime(idleCount + interval);
              try {
                Thread.sleep(50);
              }
              catch (InterruptedException ex) {
              }
            }
            else {
              if (isClient()) {
                throw SqlErrors.create(
                    "Failed to get request from remote client",
                    655616);

              }
              else {
                throw SqlErrors.create(
                    "Failed to get response from remote server",
                    655616);

              }
            }
            continue;
          }
          idleCount = 0;
          //subtract bytes
          length -= rc;
          // The offset advances only while bytes are still missing; a complete read leaves the
          // loop at once.
          if (length <= 0) {
            break;
          }
          offset += rc;
        }
      }
      catch (IOException e) {
        if (isClient()) {
          throw SqlErrors.create("Failed to get request from remote client" +
                               ": " + e,
                               655616);
        }
        else {
          throw SqlErrors.create(
              "Failed to get response from remote server" + ": " + e,
              655616);
        }
      }
    }
  }

  public boolean isRunning() {
    return runnerThread != null && runnerThread.isAlive();
  }

  /**
   * Each pass reads one frame: a 4-byte length that counts itself, then the body. Any exception,
   * including one thrown by a handler, is printed and closes the connection, which ends the loop.
   */
  @Override
  public final void run() {
    runnerThread = Thread.currentThread();
    int apckt_len;
    while (!isFinished()) {
      //read frame
      try {
        readFully(buffer.getBuffer(), 0, 4);

        if (!isFinished()) {
          // The prefix counts its own four bytes, so a prefix of 20 means a 16-byte body. A body
          // of 0 or less, or over 2,097,152 bytes (1 GiB / 512), closes the connection.
          apckt_len = buffer.getIntAt(0) - 4;
          if (apckt_len <= 0 || apckt_len > 1024 * 1024 * 1024 / 512) {
            close();
            continue;
          }

          // The body is read to index 0 of the buffer, overwriting the prefix, so every offset
          // below is relative to the body.
          readFully(buffer.bufferWithCapacity(apckt_len), 0,
                    apckt_len);
          if (!closed) {
            byte messageChannel;

            // The first body byte picks the layout: TYPE_NEW marks a request, and any other value
            // is the length of a message header.
            messageChannel = buffer.getBuffer()[0];
            if (messageChannel == MessagePacket.TYPE_NEW) {
              // A request drops its first two bytes, so a 16-byte body hands the 14 bytes from
              // index 2 to handleRequest.
              apckt_len -= 2;
              if (apckt_len <= 0) {
                close();
                continue;
              }

              handleRequest(new BinaryBuffer(buffer.subArray(2, apckt_len)));
            }
            else {
              // frame with a header of messageChannel bytes, code and sequence
              apckt_len -= 9 + messageChannel;
              // The header length must be 0 to 64. For a 3-byte header and a 30-byte body, the
              // header is bytes 1 to 3, the code is at 4, the sequence at 8, and the 18-byte
              // payload starts at 12.
              if (apckt_len < 0 || messageChannel < 0 || messageChannel > 64) {
                close();
                continue;
              }

              byte[] header = new byte[messageChannel];
              System.arraycopy(buffer.getBuffer(), 1, header, 0,
                               messageChannel);

              handleMessage(header, buffer.getIntAt(1 + messageChannel),
                            buffer.getIntAt(5 + messageChannel),
                            new BinaryBuffer(buffer.subArray(9 +
                  messageChannel, apckt_len)));
            }
          }
        }
      }
      catch (Throwable ex) {
        ex.printStackTrace();
        close();
      }
    }
    // Reached only after the loop sees the connection finished, so the reading thread itself
    // closes the socket.
    closeStream();
  }

  /**
   * Only stores the socket; the id stays 0 until handshake runs.
   */
  public ProtocolConnection(MessageSocket connection) throws SQLException {
    this.connection = connection;
  }

  /**
   * Both sides send the same signature and version bytes. When isClient() is true, this side first
   * checks the peer's signature and version, then answers with its own plus a new id. Otherwise it
   * sends first, checks the reply, and takes the id from the four bytes that follow. The socket
   * timeout is 30,000 during the exchange and 3,000 afterwards, and a mismatch or I/O error raises
   * an SQLException.
   */
  protected void handshake() throws SQLException {
    try {
      BinaryBuffer binaryBuffer = new BinaryBuffer(ProtocolHeader.
          SIGNATURE.
          length + ProtocolHeader.VERSION.length);
      binaryBuffer.write(ProtocolHeader.SIGNATURE);
      binaryBuffer.write(ProtocolHeader.VERSION);
      if (isClient()) {
        connection.setTimeout(1000 * 30);
        readFully(buffer.getBuffer(), 0, ProtocolHeader.SIGNATURE.length);
        if (ArrayUtil.compareBytesAt(buffer.getBuffer(), 0,
                                      ProtocolHeader.SIGNATURE) != 0) {
          throw SqlErrors.create(
              "Failed to find out expectable remote client to port " +
              connection.getLocalPort() + "of " + connection.getLocalHost() + ".",
              655616);
        }
        readFully(buffer.getBuffer(), ProtocolHeader.SIGNATURE.length,
                  ProtocolHeader.VERSION.length);
        if (ArrayUtil.compareBytesAt(buffer.getBuffer(),
                                         ProtocolHeader.SIGNATURE.length,
                                         ProtocolHeader.VERSION) != 0) {
          throw SqlErrors.create(
              "A remote client without expectable version to port " +
              connection.getLocalPort() + " of " + connection.getLocalHost() +
              ".", 655616);
        }
        // Each peer gets the next id from this class's wrapping counter, appended as four bytes
        // after the version.
        id = nextId();
        binaryBuffer.write(ByteCodec.toBytes(id), 0, 4);
        writeBytes(binaryBuffer.getBuffer(), 0,
                   binaryBuffer.getLength());

        connection.setTimeout(1000 * 3);
      }
      else {
        connection.setTimeout(1000 * 30);
        writeBytes(binaryBuffer.getBuffer(), 0,
                   binaryBuffer.getLength());

        readFully(buffer.getBuffer(), 0, ProtocolHeader.SIGNATURE.length);
        if (ArrayUtil.compareBytesAt(buffer.getBuffer(), 0,
                                      ProtocolHeader.SIGNATURE) != 0) {
          throw SqlErrors.create(
              "Failed to find out expectable remote server on port " +
              connection.getRemotePort() + " of " + connection.getRemoteHost() +
              ".", 655616);

        }
        readFully(buffer.getBuffer(), ProtocolHeader.SIGNATURE.length,
                  ProtocolHeader.VERSION.length);
        if (ArrayUtil.compareBytesAt(buffer.getBuffer(),
                                         ProtocolHeader.SIGNATURE.length,
                                         ProtocolHeader.VERSION) != 0) {
          throw SqlErrors.create(
              "A remote server without expectable version on port " +
              connection.getRemotePort() + "of " + connection.getRemoteHost() +
              ".", 655616);
        }
        readFully(buffer.getBuffer(), ProtocolHeader.SIGNATURE.length +
                  ProtocolHeader.VERSION.length, 4);
        // Reads the id just after the signature and version, where the other side appended it.
        id = ByteCodec.readInt(buffer.getBuffer(), ProtocolHeader.SIGNATURE.length +
                               ProtocolHeader.VERSION.length, 4);

        connection.setTimeout(1000 * 3);
      }
    }
    catch (IOException ex) {
      if (isClient()) {
        throw SqlErrors.create("Failed to get request from  remote client" +
                             ": " + ex,
                             655616);
      }
      else {
        throw SqlErrors.create(
            "Failed to get response from  remote server" + ": " + ex,
            655616);
      }
    }
  }

  private Thread readerThread = null;
}
