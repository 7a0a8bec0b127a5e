package com.dorlafen.msg;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL end of a connection, made with the JVM's default SSL settings.
 */
public class SslSocket extends Peer {
    public SslSocket(Socket socket) throws IOException {
        super(socket);
    }

    public SslSocket(String host, int port) throws IOException {
        super(SSLSocketFactory.getDefault().createSocket(host, port));
    }
}
