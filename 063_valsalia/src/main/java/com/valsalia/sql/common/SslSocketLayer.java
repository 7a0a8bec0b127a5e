package com.valsalia.sql.common;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A client socket over SSL, with the JVM's default SSL settings.
 */
public class SslSocketLayer extends SocketConnection {
    public SslSocketLayer(String host, int port) throws IOException {
        super(verifyHost(SSLSocketFactory.getDefault().createSocket(host, port)));
    }

    // The server's certificate must name the host connected to.
    private static Socket verifyHost(Socket socket) {
        SSLParameters sslParams = ((SSLSocket) socket).getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(sslParams);
        return socket;
    }
}
