package com.valsalia.sql.common;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A connected stream socket as the remote protocol uses it: byte reads and writes with a read
 * timeout.
 */
public abstract class SocketLayer {
    public abstract int read(byte[] buffer, int offset, int length) throws IOException;

    public abstract void write(byte[] buffer, int offset, int length) throws IOException;

    public abstract void flush() throws IOException;

    public abstract void close() throws IOException;

    public abstract boolean isClosed();

    public abstract void setSoTimeout(int millis) throws IOException;

    public abstract int getSoTimeout() throws IOException;

    public abstract int getLocalPort();

    public abstract InetAddress getLocalAddress();

    public abstract int getPort();

    public abstract InetAddress getInetAddress();
}
