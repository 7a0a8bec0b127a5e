/*
 * Presents the bytes from offset to offset + length of an AbstractStorage as an InputStream, with
 * position counted from offset. Reads use the positional readByteAt and readRange calls, so the
 * storage's own seek position plays no part. Each SQLException becomes an IOException with the
 * same message. mark and reset save and restore position, and the read limit is ignored.
 */
package com.valsalia.storage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

public class StorageInputStream extends InputStream {
    AbstractStorage source = null;

    long offset = 0;

    long length;

    long markedPosition;

    long position;

    public StorageInputStream(AbstractStorage source_, long offset_, long length_) {
        source = source_;
        offset = offset_;
        length = length_;
        markedPosition = 0;
        position = 0;
    }

    public int read() throws IOException {
        try {
            if (position >= length) {
                return -1;
            }
            // With offset 100 and position 5 this reads storage byte 105.
            int b = source.readByteAt(offset + position);
            if (b >= 0) {
                position++;
            }
            return b;
        } catch (SQLException se) {
            throw new IOException(se.getMessage());
        }
    }

    public int read(byte b[], int offset_, int length_) throws IOException {
        // The read is clamped to the remaining bytes. At the end, -1 is returned.
        if (length_ > 0 && position >= length) {
            return -1;
        }
        // A length_ of 0 at the end skips the -1 return and reaches readRange with length 0.
        if (length_ > length - position) {
            length_ = (int)(length - position);
        }
        try {
            int len = source.readRange(offset + position, b, offset_, length_);
            if (len > 0) {
                position += len;
            }
            return len;
        } catch (SQLException ex) {
            throw new java.io.IOException(ex.getMessage());
        }
    }

    public long skip(long length_) throws IOException {
        // With length 10 and position 8, skipping 5 moves to 10 and returns 2. A negative request
        // returns 0 and leaves the position unchanged.
        if (length_ > length - position)
            length_ = (int)(length - position);
        if (length_ < 0)
            length_ = 0;
        else
            position += length_;
        return length_;
    }

    public int available() throws IOException {
        return (int)(length - position);
    }

    public void close() throws IOException {
        // Only the reference is dropped; the storage stays open for its owner.
        source = null;
    }

    public synchronized void mark(int readlimit_) {
        markedPosition = position;
    }

    public synchronized void reset() throws IOException {
        position = markedPosition;
    }

    public boolean markSupported() {
        return true;
    }
}
