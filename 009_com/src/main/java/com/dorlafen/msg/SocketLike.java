/*
 * Minimal socket contract: connection state, close, timeout setting, and access to the
 * ClientConnection used for input.
 */
package com.dorlafen.msg;

import java.io.IOException;
import java.net.SocketException;

public abstract interface SocketLike {

    public abstract boolean isConnected();

    public abstract void close() throws IOException;

    public abstract ClientConnection getInput() throws IOException;

    public abstract void setTimeout(int socket_timeout) throws SocketException;
}
