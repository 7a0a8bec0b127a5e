package com.dorlafen.msg;

import java.io.IOException;
import java.sql.SQLException;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * A SocketConnection whose socket comes from the default SSL socket factory. The server's
 * certificate must name the host connected to.
 */
public class SslConnection extends SocketConnection {
    public SslConnection(String address, int port) throws IOException, SQLException {
        super(identifyEndpoint((SSLSocket) SSLSocketFactory.getDefault().createSocket(address, port)));
    }

    private static SSLSocket identifyEndpoint(SSLSocket socket) {
        SSLParameters sslParams = socket.getSSLParameters();
        sslParams.setEndpointIdentificationAlgorithm("HTTPS");
        socket.setSSLParameters(sslParams);
        return socket;
    }
}
