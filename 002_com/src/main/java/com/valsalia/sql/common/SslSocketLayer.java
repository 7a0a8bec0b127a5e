package com.valsalia.sql.common;

import java.io.IOException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/** An SSL socket connection to a server, with the JVM's default trust material. */
public class SslSocketLayer extends SocketLayerImpl {
    public SslSocketLayer(String host, int port) throws IOException {
        super(SSLSocketFactory.getDefault().createSocket(host, port));
        SSLParameters sslParams = ((SSLSocket) socket).getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        ((SSLSocket) socket).setSSLParameters(sslParams);
    }
}
