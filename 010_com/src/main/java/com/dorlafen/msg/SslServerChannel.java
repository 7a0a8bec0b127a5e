package com.dorlafen.msg;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * Accepts SSL connections on a port with the JVM's default SSL settings.
 */
public class SslServerChannel extends ServerSocketAcceptor {
    public SslServerChannel(int port, int backlog, InetAddress address) throws IOException {
        super(SSLServerSocketFactory.getDefault().createServerSocket(port, backlog <= 0 ? 50 : backlog, address));
    }

    @Override
    protected Peer wrap(Socket socket) throws IOException {
        return new SslSocket(socket);
    }
}
