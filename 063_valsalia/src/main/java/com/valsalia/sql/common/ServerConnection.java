package com.valsalia.sql.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketException;

public class ServerConnection
    implements ServerSocketLayer {

  protected ServerSocket serverSocket;
  private boolean closed = false;

  public ServerConnection(int port, int backlog, InetAddress bindAddr) throws
      IOException {
    this(new ServerSocket(port, backlog, bindAddr));
  }

  protected ServerConnection(ServerSocket serverSocket) throws IOException {
    this.serverSocket = serverSocket;
  }

  public boolean isClosed() {
    // Also reports closed when the socket is unbound, because getLocalPort returns -1 then.
    return (this.closed || serverSocket.getLocalPort() <= 0);
  }

  public void close() throws IOException {
    closed = true;
    serverSocket.close();
  }

  /**
   * Blocks until a client connects or the timeout set by setSoTimeout expires.
   */
  public SocketLayer accept() throws IOException {
    return new SocketConnection(serverSocket.accept());
  }

  public void setSoTimeout(int timeout) throws SocketException {
    serverSocket.setSoTimeout(timeout);
  }
}
