/*
 * RMI socket factory that opens plain client sockets and, when RMI asks for a server socket on
 * port 0, binds it to the port given at construction; a port outside 1 to 65535 leaves 0, so the
 * system then picks one.
 */
package com.valsalia.sql.server;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

public class FixedPortSocketFactory
    extends RMISocketFactory {
  int port = 0;

  public FixedPortSocketFactory(int port) {
    if (port > 0 && port <= 65535) {
      this.port = port;
    }
  }

  public Socket createSocket(String host, int port) throws IOException {
    return new Socket(host, port);
  }

  public ServerSocket createServerSocket(int port) throws IOException {
    if (port == 0) {
      port = this.port;
    }
    return new ServerSocket(port);
  }
}
