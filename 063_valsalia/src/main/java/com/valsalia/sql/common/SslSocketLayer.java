package com.valsalia.sql.common;

import java.io.IOException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A client socket over SSL, with the JVM's default SSL settings.
 */
public class SslSocketLayer extends SocketConnection {
    public SslSocketLayer(String host, int port) throws IOException {
        super(SSLSocketFactory.getDefault().createSocket(host, port));
    }
}
