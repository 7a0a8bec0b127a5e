package com.valsalia.sql.common;

import java.io.IOException;

/**
 * A listening socket that hands each accepted connection out as a SocketLayer.
 */
public abstract class ServerSocketLayer {
    public abstract SocketLayer accept() throws IOException;

    public abstract void setSoTimeout(int millis) throws IOException;

    public abstract void close() throws IOException;

    public abstract boolean isClosed();
}
