package com.valsalia.sql.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/**
 * ServerSocketLayer over a java.net.ServerSocket; a null address listens on all interfaces.
 */
public class PlainServerSocketLayer extends ServerSocketLayer {
    protected final ServerSocket serverSocket;

    public PlainServerSocketLayer(int port, int backlog, InetAddress bindAddress) throws IOException {
        this(new ServerSocket(port, backlog, bindAddress));
    }

    protected PlainServerSocketLayer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public SocketLayer accept() throws IOException {
        return new PlainSocketLayer(serverSocket.accept());
    }

    public void setSoTimeout(int millis) throws IOException {
        serverSocket.setSoTimeout(millis);
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }
}
