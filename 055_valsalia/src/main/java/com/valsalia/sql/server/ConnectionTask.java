package com.valsalia.sql.server;

import com.valsalia.sql.common.SocketLayer;

import java.io.IOException;
import java.sql.SQLException;

/**
 * ConnectionTask opens a client session on an accepted socket layer and
 * registers it with the server.
 */
class ConnectionTask implements Runnable {

  SocketLayer layer;

  ConnectionServer host;

  protected ConnectionTask(SocketLayer layer, ConnectionServer host) {
    this.layer = layer;
    this.host = host;
  }

  public final void run() {
    try {
      ClientSession stream = new ClientSession(host, layer);
      host.addStream(stream);
    }
    catch (SQLException ex) {
      try {
        layer.close();
      }
      catch (IOException ex2) {
        System.err.println(ex2);
      }
    }
    layer = null;
    host = null;
  }

}
