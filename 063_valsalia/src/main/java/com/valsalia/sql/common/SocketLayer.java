package com.valsalia.sql.common;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * One connected socket as the remote driver and its server use it.
 */
public interface SocketLayer {
    boolean isClosed();

    void close() throws IOException;

    void write(byte[] bytes, int off, int len) throws IOException;

    void flush() throws IOException;

    int read(byte[] bytes, int off, int len) throws IOException;

    int getSoTimeout() throws SocketException;

    void setSoTimeout(int timeout) throws SocketException;

    InetAddress getLocalAddress();

    int getLocalPort();

    InetAddress getInetAddress();

    int getPort();
}
