package com.dorlafen.msg;

import java.io.IOException;
import java.sql.SQLException;

import javax.net.ssl.SSLSocketFactory;

/**
 * A SocketConnection whose socket comes from the default SSL socket factory.
 */
public class SslConnection extends SocketConnection {
    public SslConnection(String address, int port) throws IOException, SQLException {
        super(SSLSocketFactory.getDefault().createSocket(address, port));
    }
}
