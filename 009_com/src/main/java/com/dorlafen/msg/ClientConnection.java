/*
 * Abstracts one accepted client link for the message server. It covers framed writes with flush,
 * raw reads under a socket timeout, the closed state, and the local and remote addresses.
 * SocketConnection implements it over a socket, and ServerListener.getInput returns it.
 */
package com.dorlafen.msg;

import java.io.OutputStream;
import java.net.InetAddress;

public interface ClientConnection {
    public boolean isClosed();

    public void close() throws java.io.IOException;

    public OutputStream getOutputStream() throws java.io.IOException;

    public void writeFrame(byte type, int status, int requestId, byte[] data, int offset, int length)
            throws java.io.IOException;

    public void flush() throws java.io.IOException;

    public int read(byte[] buffer, int offset, int length) throws java.io.IOException;

    public int getSoTimeout() throws java.net.SocketException;

    public void setSoTimeout(int timeout) throws java.net.SocketException;

    public InetAddress getLocalAddress();

    public int getLocalPort();

    public InetAddress getRemoteAddress();

    public int getRemotePort();
}
