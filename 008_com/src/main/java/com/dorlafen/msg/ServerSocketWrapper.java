package com.dorlafen.msg;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The listening socket of a channel daemon: each accepted connection comes as a MessageSocket.
 */
public abstract class ServerSocketWrapper {
    protected final ServerSocket serverSocket;

    protected ServerSocketWrapper(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public MessageSocket accept() throws IOException {
        return new MessageSocket(serverSocket.accept());
    }

    public void setSoTimeout(int millis) throws IOException {
        serverSocket.setSoTimeout(millis);
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }
}
