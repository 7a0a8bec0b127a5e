/*
 * Runs one client connection over a Transport for a ChannelDaemon: control buffers are passed to
 * the daemon as notices, and data frames are wrapped in ServerBuffers for the daemon's
 * processIncoming. The constructor handshakes before scheduling the session on the owner's async
 * runner, so a failed handshake throws before the session ever runs.
 */
package com.dorlafen.msg.server;

import com.dorlafen.global.ByteBuilder;
import com.dorlafen.msg.MessageChannel;
import com.dorlafen.msg.Transport;

import java.sql.SQLException;

public class ClientSession
  extends MessageChannel
{
  short mode = 0;
  protected ChannelDaemon server;
  
  protected boolean isClient() {return true; }
  
  protected void handleControl(ByteBuilder buffer) {
    this.server.sendNotice(buffer); }
  
  protected void handleData(byte[] bytes, int offset, int length, ByteBuilder pooledBuffer)
  {
    this.server.processIncoming(new ServerBuffer(
      this, bytes, offset, length, pooledBuffer));
  }
  
  public boolean isClosed() {
    return super.isClosed() || this.server.isClosed();
  }
  
  public void close() { super.close();
    this.server.removeResponseWatcher(this);
  }
  
  public ClientSession(ChannelDaemon server, Transport transport) throws SQLException
  {
    super(transport);
    this.server = server;
    handshake();
    server.owner.runAsync(this);
  }
  
  protected int backoff(int attempt) {
    return attempt;
  }
}
