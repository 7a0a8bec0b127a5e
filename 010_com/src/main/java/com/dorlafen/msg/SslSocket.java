package com.dorlafen.msg;

import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * An SSL end of a connection, made with the JVM's default SSL settings. A client end checks that
 * the server's certificate names the host connected to.
 */
public class SslSocket extends Peer {
    public SslSocket(Socket socket) throws IOException {
        super(socket);
    }

    public SslSocket(String host, int port) throws IOException {
        super(identifyEndpoint((SSLSocket) SSLSocketFactory.getDefault().createSocket(host, port)));
    }

    private static SSLSocket identifyEndpoint(SSLSocket socket) {
        SSLParameters sslParams = socket.getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(sslParams);
        return socket;
    }
}
