package com.valsalia.sql.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;

/** A plain listening socket. */
public class PlainServerSocketLayer extends ServerSocketLayer {
    public PlainServerSocketLayer(int port, int backlog, InetAddress localAddress) throws IOException {
        super(new ServerSocket(port, backlog, localAddress));
    }

    public SocketLayer accept() throws IOException {
        return new SocketLayerImpl(serverSocket.accept());
    }
}
