package com.valsalia.sql.common;

import java.io.IOException;
import java.net.ServerSocket;

/** The listening end of the message protocol. */
public abstract class ServerSocketLayer {
    protected final ServerSocket serverSocket;

    protected ServerSocketLayer(ServerSocket serverSocket) {
        this.serverSocket = serverSocket;
    }

    public abstract SocketLayer accept() throws IOException;

    public void setSoTimeout(int millis) throws IOException {
        serverSocket.setSoTimeout(millis);
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    public boolean isClosed() {
        return serverSocket.isClosed();
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }
}
