/*
 * Presents a WriteRangeList as a sequential InputStream. It passes the AbstractByteStore given at
 * construction to each readByte or read call and keeps a long cursor that read, skip and reset
 * move. SQLExceptions from the source are rethrown as IOExceptions carrying only the message. mark
 * stores the cursor whatever the read limit, and reset returns to it, or to 0 if mark was never
 * called.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Exposes a WriteRangeList as an InputStream instance.
 *
 */
public class DataSourceInputStream extends InputStream {

    AbstractByteStore file;

    WriteRangeList source;

    long position;

    long markPosition;

    public DataSourceInputStream(AbstractByteStore storage,
            WriteRangeList source) {
        this.file = storage;
        this.source = source;

        this.markPosition = 0L;
        this.position = 0L;
    }

    public int read() throws IOException {
        int b = -1;

        // At or past the source length this returns -1 without calling the source.
        if (position < source.getLength()) {
            try {
                b = source.readByte(position, file);
                // Only a non-negative byte advances the cursor, so a -1 from the source leaves
                // position unchanged.
                if (b >= 0) {
                    position++;
                }
            } catch (SQLException e) {
                throw new IOException(e.getMessage());
            }
        }
        return b;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#read(byte[], int, int)
     */
    public int read(byte[] b, int off, int l) throws IOException {
        if (position < source.getLength()) {
            // Clamps the request to what remains: with length 100, position 90 and l 50, l becomes
            // 10; the int cast fits because the clamped value is below l.
            if (l > (source.getLength() - position)) {
                l = (int) (source.getLength() - position);
            }

            try {
                int readCount = source.read(position, b, off, l, file);
                if (readCount > 0) {
                    position += readCount;
                }
                return readCount;
            } catch (SQLException e) {
                throw new IOException(e.getMessage());
            }
        } else {
            return -1;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#skip(long)
     */
    public long skip(long n) throws IOException {
        if (n > source.getLength() - position) {
            n = (int) (source.getLength() - position);
        }

        // A negative n, or a cursor already past the end, returns 0 without moving the cursor.
        if (n < 0) {
            n = 0;
        } else {
            position += n;
        }
        return n;
    }

    public int available() throws IOException {
        return (int) (source.getLength() - position);
    }

    public void close() throws IOException {
        // Only the store reference is dropped; source and position are kept.
        file = null;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#mark(int)
     */
    public synchronized void mark(int discard) {
        markPosition = position;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#reset()
     */
    public synchronized void reset() throws IOException {
        position = markPosition;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.io.InputStream#markSupported()
     */
    public boolean markSupported() {
        return true;
    }
}
