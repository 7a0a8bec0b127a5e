/*
 * Adapts the socket reading loop of SocketReader to a RemoteSession: responses are taken from the
 * session, while requests and byte chunks are queued on it. The loop runs on a daemon thread
 * started by the constructor, and startSession hands this reader to the session once the base
 * session has started.
 */
package com.valsalia.sql.remote;

import com.valsalia.global.ByteBuffer;
import com.valsalia.global.ByteChunk;
import com.valsalia.sql.common.SocketLayer;
import com.valsalia.sql.common.SocketReader;

import java.sql.SQLException;

public class RemoteReader extends SocketReader {
  private RemoteSession protocol;

  protected boolean isBusy() {
    return false;
  }

  protected ByteBuffer readResponse() {
    return protocol.nextResponse();
  }

  protected void sendRequest(ByteBuffer buff) {
    protocol.queueRequest(buff);
  }

  protected void sendBytes(byte[] src, int srcOffset, int length,
                           ByteBuffer buff) {
    protocol.queueChunk(new ByteChunk(src, srcOffset, length, buff));
  }

  protected boolean hasMore() {
    // Work remains while the base reader has input or the session still holds queued items.
    return super.hasMore() || protocol.hasPending();
  }

  public void startSession() {
    super.startSession();
    protocol.setReader(this);
  }

  public RemoteReader(RemoteSession protocol, SocketLayer socket) throws
      SQLException {
    super(socket);
    this.protocol = protocol;
    // Initialization runs before the thread starts, so the loop never sees a half-built reader.
    initialize();
    // The reader loop runs on its own daemon thread.
    Thread thread = new Thread(this);
    thread.setDaemon(true);
    thread.start();
  }

  protected int echo(int evaluatedTimes) {
    // Returns its argument unchanged.
    return evaluatedTimes;
  }
}
