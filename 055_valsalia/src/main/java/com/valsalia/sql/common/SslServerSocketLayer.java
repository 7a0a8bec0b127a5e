/*
 * Opens a listening socket from the platform's default SSL server socket factory and hands each
 * accepted connection to the plain socket wrapper.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;

public class SslServerSocketLayer extends PlainServerSocketLayer {

    public SslServerSocketLayer(int port, int backlog,
                                InetAddress bindAddress) throws IOException {
        super(SSLServerSocketFactory.getDefault().createServerSocket(port,
                backlog, bindAddress));
    }

    public SocketLayer accept() throws IOException {
        try {
            return new PlainSocketLayer(serverSocket.accept());
        } catch (SSLException ex) {
            // An SSL failure during accept closes the listening socket before rethrowing, so later
            // accepts fail.
            System.err.println(ex);
            serverSocket.close();
            throw ex;
        }
    }
}
