package com.dorlafen.msg;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts the connections of a service.
 */
public abstract class ServerSocketAcceptor {
    protected final ServerSocket serverSocket;

    protected ServerSocketAcceptor(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    /** The msecs accept waits before it gives an InterruptedIOException. */
    public void setTimeout(int millis) throws IOException {
        serverSocket.setSoTimeout(millis);
    }

    /** The next connection's end. */
    public Peer accept() throws IOException {
        return wrap(serverSocket.accept());
    }

    protected abstract Peer wrap(Socket socket) throws IOException;

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }

    public void close() throws IOException {
        serverSocket.close();
    }
}
