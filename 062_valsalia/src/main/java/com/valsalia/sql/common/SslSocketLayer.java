package com.valsalia.sql.common;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A TLS connection to a remote server, made with the JVM's default SSL settings.
 */
public class SslSocketLayer extends SocketLayer {
    public SslSocketLayer(String host, int port) throws IOException {
        super(SSLSocketFactory.getDefault().createSocket(host, port));
    }
}
