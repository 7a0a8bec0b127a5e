package com.dorlafen.msg;

import java.io.IOException;
import java.net.InetAddress;
import javax.net.ssl.SSLServerSocketFactory;

/** A TLS listening socket from the JVM's default SSL settings (its key store). */
public class SslServerSocket extends ServerSocketWrapper {
    public SslServerSocket(int port, int backlog, InetAddress address) throws IOException {
        super(SSLServerSocketFactory.getDefault().createServerSocket(port, backlog, address));
    }
}
