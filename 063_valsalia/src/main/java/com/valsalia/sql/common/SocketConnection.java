package com.valsalia.sql.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

public class SocketConnection
    implements SocketLayer {

  private Socket socket;

  private InputStream input;

  private OutputStream output;

  private boolean closed = false;

  public SocketConnection(String host, int port) throws IOException {
    this(new Socket(host, port));
  }

  /**
   * If the streams can't be obtained, the socket is closed before the exception is rethrown, so it
   * is not left open.
   */
  protected SocketConnection(Socket socket) throws IOException  {
    this.socket = socket;
    try {
      input = socket.getInputStream();
      output = socket.getOutputStream();
    }
    catch (IOException ex) {
      socket.close();
      throw ex;
    }
  }

  /**
   * Reflects only calls to close() on this object, not a disconnect by the peer.
   */
  public boolean isClosed() {
    return closed;
  }

  /**
   * The streams are cleared before the socket closes, so read, write and flush fail after close.
   */
  public void close() throws IOException  {
    closed = true;
    input = null;
    output = null;
    socket.close();
  }

  public void write(byte[] bytes, int off, int len) throws IOException {
    output.write(bytes, off, len);
  }

  public void flush() throws IOException {
    output.flush();
  }

  public int read(byte[] bytes, int off, int len) throws IOException {
    return input.read(bytes, off, len);
  }

  public int getSoTimeout() throws SocketException  {
    return socket.getSoTimeout();
  }

  public void setSoTimeout(int timeout) throws SocketException  {
    socket.setSoTimeout(timeout);
  }

  public InetAddress getLocalAddress() {
    return socket.getLocalAddress();
  }

  public int getLocalPort() {
    return socket.getLocalPort();
  }

  public InetAddress getInetAddress() {
    return socket.getInetAddress();
  }

  public int getPort() {
    return socket.getPort();
  }
}
