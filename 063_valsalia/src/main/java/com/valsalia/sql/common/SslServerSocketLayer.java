package com.valsalia.sql.common;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLServerSocketFactory;

/**
 * A listening socket over SSL, with the JVM's default SSL settings (its key store).
 */
public class SslServerSocketLayer extends ServerConnection {
    public SslServerSocketLayer(int port, int backlog, InetAddress bindAddr) throws IOException {
        super(SSLServerSocketFactory.getDefault().createServerSocket(port, backlog, bindAddr));
    }
}
