/*
 * Turns an accepted Transport into a ClientSession registered as a response watcher on the daemon;
 * if the handshake throws SQLException, the transport is disconnected instead.
 */
package com.dorlafen.msg.server;

import com.dorlafen.msg.Transport;

import java.io.IOException;
import java.sql.SQLException;

class IncomingSocketTask
  implements Runnable
{
  Transport socket;
  ChannelDaemon service;
  
  protected IncomingSocketTask(Transport socket, ChannelDaemon service)
  {
    this.socket = socket;
    this.service = service;
  }
  
  public final void run()
  {
    try
    {
      ClientSession session = new ClientSession(this.service, this.socket);
      this.service.addResponseWatcher(session);
    }
    catch (SQLException ex)
    {
      try
      {
        this.socket.disconnect();
      }
      catch (IOException ex1)
      {
        System.err.println(new StringBuffer().append("IncommingSocketTask:").append(ex1).toString());
      }
    }
    // Dropping both references after run keeps the finished task from holding the socket or the
    // daemon.
    this.socket = null;
    this.service = null;
  }
}
