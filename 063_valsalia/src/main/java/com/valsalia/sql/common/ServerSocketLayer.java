package com.valsalia.sql.common;

import java.io.IOException;
import java.net.SocketException;

/**
 * A listening socket that hands each client over as a SocketLayer.
 */
public interface ServerSocketLayer {
    boolean isClosed();

    void close() throws IOException;

    SocketLayer accept() throws IOException;

    void setSoTimeout(int timeout) throws SocketException;
}
