/*
 * Listens on a socket from the default SSLServerSocketFactory and otherwise accepts connections as
 * ServerListener does.
 */
package com.dorlafen.msg;

public class SslServerListener extends ServerListener {
	public SslServerListener(int port, int backlog, java.net.InetAddress bindAddr) throws java.io.IOException {
		super(((javax.net.ssl.SSLServerSocketFactory) javax.net.ssl.SSLServerSocketFactory.getDefault())
				.createServerSocket(port, backlog, bindAddr));
	}

	@Override
	public ClientConnection getInput() throws java.io.IOException {
		try {
			return new SocketConnection(serverSocket.accept());
		} catch (javax.net.ssl.SSLException e) {
        	System.err.println(e);
			serverSocket.close();
			throw e;
        }
    }
}
