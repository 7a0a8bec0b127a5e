package com.dorlafen.msg;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts plain TCP connections on a port; ADDRESS null listens on every address.
 */
public class TcpServerChannel extends ServerSocketAcceptor {
    public TcpServerChannel(int port, int backlog, InetAddress address) throws IOException {
        super(new ServerSocket(port, backlog <= 0 ? 50 : backlog, address));
    }

    @Override
    protected Peer wrap(Socket socket) throws IOException {
        return new PlainSocket(socket);
    }
}
