/*
 * Wraps a ServerSocket as a SocketLike source: each getInput call blocks in accept and wraps the
 * new socket in a SocketConnection. setTimeout bounds that wait.
 */
package com.dorlafen.msg;

import java.net.InetAddress;
import java.net.ServerSocket;

public class ServerListener implements SocketLike {
	public ServerListener(int port, int backlog, InetAddress bindAddr) throws java.io.IOException {
		this(new ServerSocket(port, backlog, bindAddr));
	}

	public ServerListener(ServerSocket svr) throws java.io.IOException {
		serverSocket = svr;
	}

	@Override
	public boolean isConnected() {
		// ServerSocket.getLocalPort returns -1 while unbound, so this is true only for a bound
		// listener that has not been closed through this wrapper.
		return !closed && serverSocket.getLocalPort() > 0;
	}

	@Override
	public void close() throws java.io.IOException {
		closed = true;
		serverSocket.close();
	}

	@Override
	public ClientConnection getInput() throws java.io.IOException {
        return new SocketConnection(serverSocket.accept());
    }

	@Override
	public void setTimeout(int value) throws java.net.SocketException {
		serverSocket.setSoTimeout(value);
	}

	protected ServerSocket serverSocket;
	private boolean closed = false;
}
