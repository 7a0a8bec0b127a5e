package com.dorlafen.msg;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLServerSocketFactory;

/** A TLS listening socket from the JVM's default SSL server socket factory. The timeout bounds each accept. */
public class SslServerSocket extends ServerSocketBase {
    public SslServerSocket(int port, int timeout, InetAddress bind) throws IOException {
        super(SSLServerSocketFactory.getDefault().createServerSocket(port, 50, bind));
        setTimeout(timeout);
    }
}
