/*
 * Server-side session for one connected client: it takes read buffers from the host's context,
 * hands whole messages and payload requests to the host ConnectionServer, and removes itself from
 * the host when closed. It also counts as disconnected once the host is closed.
 */
package com.valsalia.sql.server;

import com.valsalia.global.ByteArrayBuilder;
import com.valsalia.sql.common.RemoteSession;
import com.valsalia.sql.common.SocketLayer;

import java.sql.SQLException;

public class ClientSession
    extends RemoteSession {
  short sequence = 0;
  protected ConnectionServer host;

  protected boolean isRemoteClient() {
    return true;
  }


  protected ByteArrayBuilder newReadBuffer() {
    return host.context.acquireBuffer();
  }

  protected void onMessage(ByteArrayBuilder buffer) {
    host.forwardMessage(buffer);
  }

  protected void onPayload(byte[] buffer, int offset, int length, ByteArrayBuilder pendingData) {
    host.handleRequest(new Request(this,buffer,offset,length,pendingData));
  }

  /**
   * The session counts as disconnected when its own link is gone or the
   * server has been closed.
   *
   * @return boolean
   */
  protected boolean isDisconnected() {
    return super.isDisconnected() || host.isClosed();
  }


  public void markClosed() {
    super.markClosed();
    host.removeStream(this);
  }

  public ClientSession(ConnectionServer host, SocketLayer layer) throws SQLException {
    super(layer);
    this.host = host;
    // The handshake runs first, so if it fails the constructor throws before the session is handed
    // to the idle monitor.
    handshake();
    host.context.idleMonitor.execute(this);
   }

   protected int nextIdleTimeout(int secs) {
     return secs;
  }
}
