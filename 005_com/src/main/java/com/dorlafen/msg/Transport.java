package com.dorlafen.msg;

import java.io.IOException;

/**
 * A connected byte stream between a remote client and the server: framed writes, raw reads with a
 * timeout, and the addresses of both ends.
 */
public interface Transport {
    void writeFrame(byte kind, int offset, int count, byte[] payload, int payloadOffset, int payloadSize) throws IOException;

    void flush() throws IOException;

    /** Reads up to length bytes; 0 when none came before the timeout, -1 at the end of the stream. */
    int read(byte[] buf, int offset, int length) throws IOException;

    /** How long the peer asks the reader to wait before trying again. */
    int getWaitHint();

    void setTimeout(int millis) throws IOException;

    boolean isClosed();

    void close() throws IOException;

    void disconnect() throws IOException;

    boolean isAnonymous();

    String getHost();

    int getPort();

    String getRemoteHost();

    int getRemotePort();
}
