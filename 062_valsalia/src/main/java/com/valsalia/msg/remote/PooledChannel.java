/*
 * Server-side connection that sends buffer requests, buffer returns and received packets to an
 * owning channel of this package's RemoteChannel type. It stops once either it or that owner is
 * closed, and removes itself from the owner when marked closed. Its receive loop runs on a daemon
 * thread started only after a successful handshake.
 */
package com.valsalia.msg.remote;

import com.valsalia.global.PendingResult;
import com.valsalia.global.SerialBuffer;
import com.valsalia.sql.common.SocketLayer;

import java.sql.SQLException;

public class PooledChannel extends com.valsalia.sql.common.RemoteChannel {
  private RemoteChannel channel;

  protected boolean isClient() {
    return false;
  }

  protected SerialBuffer allocBuffer() {
    return channel.takeSendBuffer();
  }

  protected void dispatch(SerialBuffer data) {
    channel.returnReceiveBuffer(data);
  }

  protected void handlePacket(byte[] packet, int offset, int length, SerialBuffer data) {
    channel.storeResult(new PendingResult(packet, offset, length, data));
  }

  protected boolean isDone() {
    return super.isDone() || channel.isClosed();
  }

  public void markClosed() {
    super.markClosed();
    channel.removeConnection(this);
  }

  public PooledChannel(RemoteChannel ps, SocketLayer socket) throws
      SQLException {
    super(socket);
    channel = ps;
      // handshake
      try {
        // On failure the socket is closed before rethrowing, and no thread is started.
        handshake();
      }
      catch (SQLException | RuntimeException e) {
        try {
          socket.close();
        }
        catch (java.io.IOException ignored) {
        }
        throw e;
      }

      // Starts only once the owner is set, since the loop uses it; as a daemon thread it does not
      // keep the JVM alive.
      Thread thread = new Thread(this);
      thread.setDaemon(true);
      thread.start();

  }

  protected int computeTimeout(int timeout) {
    // The timeout is passed through unchanged.
    return timeout;
  }

}
