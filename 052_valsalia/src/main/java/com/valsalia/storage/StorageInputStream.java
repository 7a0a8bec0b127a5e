/*
 * Presents the window of limit bytes that starts at startOffset of a storage as an InputStream,
 * with position counted from startOffset. Each read goes to the storage at an absolute offset, and
 * an SQLException becomes an IOException carrying only its message.
 */
package com.valsalia.storage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class StorageInputStream extends InputStream {

    // input variables
    AbstractStorage storage;
    long startOffset;
    long limit;

    // internal variables
    long position;
    long markPosition;

    public StorageInputStream(AbstractStorage storage, long startOffset, long limit) {

        this.storage     = storage;
        this.startOffset = startOffset;
        this.limit       = limit;
        this.markPosition = 0;
        this.position    = 0;
    }

    public int read() throws IOException {

        try {
            if (position >= limit) {
                return -1;
            }

            int v = storage.readByteAt(startOffset + position);

            if (v >= 0) {
                position++;
            }
            return v;
        } catch(SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int read(byte b[], int off, int len) throws IOException {

        if (position >= limit) {
            return -1;
        }

        // Caps the request at what is left: with limit 100, position 90 and len 50, 10 bytes are
        // read.
        if (len > limit - position) {
            len = (int)(limit - position);
        }

        try {
            int bytesRead =
                storage.readRangeAt(startOffset + position, b, off, len);

            if (bytesRead > 0) {
                position += bytesRead;
            }

            return bytesRead;
        } catch(SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    public long skip(long n) throws IOException {

        // Skipping only moves position, clamped to the window. A negative n, or a position already
        // at or past limit, returns 0 and moves nothing.
        if (n > limit - position) {
            n = limit - position;
        }

        if (n < 0) {
            n = 0;
        } else {
            position += n;
        }
        return n;
    }

    public int available() throws IOException {
        return (int)Math.min(limit - position, Integer.MAX_VALUE);
    }

    public void close() throws IOException {
        storage = null;
    }

    public synchronized void mark(int readLimit) {
        markPosition = position;
    }

    /**
     * Without an earlier mark this returns to startOffset, since markPosition starts at 0.
     * readLimit is ignored, so a mark never expires.
     */
    public synchronized void reset() throws IOException {
        position = markPosition;
    }

    public boolean markSupported() {
        return true;
    }
}
