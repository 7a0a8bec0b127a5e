package com.dorlafen.msg;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The listening socket of a service host: accept hands each client over as a Transport. When the
 * accept timeout passes with no client, accept throws an InterruptedIOException, which the
 * daemon's loop takes as a chance to check whether it was closed.
 */
public abstract class ServerSocketBase {
    protected final ServerSocket socket;

    protected ServerSocketBase(ServerSocket socket) {
        this.socket = socket;
    }

    public void setTimeout(int millis) throws IOException {
        socket.setSoTimeout(millis);
    }

    public Transport accept() throws IOException {
        return new SocketTransport(socket.accept());
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public void close() throws IOException {
        socket.close();
    }
}
