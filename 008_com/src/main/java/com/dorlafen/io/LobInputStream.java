/*
 * Presents a RangeMap's logical bytes as an InputStream, keeping its own read position and mark
 * and passing the AbstractLobStream along on each read. Reads and skips are clamped to
 * RangeMap.getLength. An SQLException becomes an IOException that carries only the message. reset
 * returns to the last mark, or to 0 if no mark was set.
 */
package com.dorlafen.io;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Expose a Blob to standard Java clients.
 */
public class LobInputStream extends InputStream {

    AbstractLobStream file;

    RangeMap data;

    long position;

    long markPosition;

    public LobInputStream(AbstractLobStream file, RangeMap data) {
        this.file = file;
        this.data = data;
        this.markPosition = 0;
        this.position = 0;
    }

    @Override
    public int read() throws IOException {
        if (position < data.getLength()) {
            try {
                // A negative result leaves position unchanged and is returned as end of data.
                int b = data.readByte(position, file);
                if (b >= 0) {
                    position++;
                }
                return b;
            } catch (SQLException ex) {
                throw new IOException(ex.getMessage());
            }
        }
        return -1;
    }

    @Override
    public int read(byte[] buf, int offset, int length)
            throws IOException {
        if (position < data.getLength()) {
            // Clamps the request to what remains; for example, at position 200 of 250 bytes a
            // request for 100 asks for at most 50.
            if (length > data.getLength() - position) {
                length = (int) (data.getLength() - position);
            }
            try {
                int count = data.readBytes(position, buf, offset, length,
                        file);
                if (count > 0) {
                    position += count;
                }
                return count;
            } catch (SQLException ex) {
                throw new IOException(ex.getMessage());
            }
        }
        return -1;
    }

    @Override
    public long skip(long n) throws IOException {
        // Skipping past the end stops at the end, and a negative n skips nothing and returns 0.
        if (n > data.getLength() - position) {
            n = (int) (data.getLength() - position);
        }
        if (n < 0) {
            n = 0;
        } else {
            position += n;
        }
        return n;
    }

    @Override
    public int available() throws IOException {
        return (int) (data.getLength() - position);
    }

    @Override
    public void close() throws IOException {
        file = null;
    }

    @Override
    public synchronized void mark(int readLimit) {
        // readLimit is ignored, so the mark stays valid for any number of bytes.
        markPosition = position;
    }

    @Override
    public synchronized void reset() throws IOException {
        position = markPosition;
    }

    @Override
    public boolean markSupported() {
        return true;
    }
}
