/*
 * Wraps a listening socket made by the default SSLServerSocketFactory and hands each accepted
 * connection to SocketLayerImpl.
 */
package com.valsalia.sql.common;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocketFactory;

public class SslServerSocketLayer extends ServerSocketLayer {

    public SslServerSocketLayer(int port, int backlog,
                                   InetAddress localAddress) throws IOException {
        super(SSLServerSocketFactory.getDefault().createServerSocket(port,
                backlog, localAddress));
    }

    /**
     * An SSLException from accept closes the listening socket before it is rethrown, so any later
     * accept call on this layer fails too.
     */
    public SocketLayer accept() throws IOException {
        try {
            return new SocketLayerImpl(serverSocket.accept());
        } catch (SSLException ex) {
            // output error information
            System.err.println(ex);
            serverSocket.close();
            throw ex;
        }
    }


}
