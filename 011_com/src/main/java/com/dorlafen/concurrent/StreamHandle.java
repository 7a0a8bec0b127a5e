package com.dorlafen.concurrent;

import java.io.IOException;

/**
 * Random access to a file on a server, opened in a mode ("r", "rw", "w").
 */
public interface StreamHandle {
    void close() throws IOException;

    void reopen(StreamSource source, String mode) throws IOException;

    void seek(long position) throws IOException;

    void setLength(long length) throws IOException;

    int read(byte[] buf, int off, int len) throws IOException;

    void write(byte[] buf, int off, int len) throws IOException;
}
