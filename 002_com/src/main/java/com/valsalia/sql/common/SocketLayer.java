package com.valsalia.sql.common;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/** One end of a connection of the message protocol: a socket, plain or secured. */
public abstract class SocketLayer {
    public abstract InputStream getInputStream() throws IOException;

    public abstract OutputStream getOutputStream() throws IOException;

    public abstract void close() throws IOException;

    public abstract boolean isClosed();

    public abstract InetAddress getInetAddress();

    public abstract int getPort();
}
