package com.valsalia.storage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * This class represents an input stream over a <code>DataSource</code>.
 */
class FileDataInputStream extends InputStream {
    private DataSource source;

    protected byte[] singleByte = new byte[1];

    protected int position;

    /**
     * Starts at 0, so reset without a prior mark returns to the beginning.
     */
    protected int markPosition = 0;

    /**
     * Constructs a stream over the specified data source.
     * 
     * @param source
     *            data source
     */
    protected FileDataInputStream(DataSource source) {
        this.source = source;
    }

    /**
     * Get a byte from current position, then advance current position
     */
    public int read() throws IOException {
        int status = read(singleByte);
        // Masking with 0xFF turns byte -1 into 255, so -1 only means no byte was read.
        return status == 1 ? (singleByte[0] & 0xFF) : -1;
    }

    /**
     * Read data from current position, then advance current position. Return actually read bytes.
     */
    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    /**
     * Get data within specified interval, from current position, then advance current position.
     * Return actually read bytes.
     */
    public int read(byte[] b, int off, int len) throws IOException {
        try {
            // Reads pass their own position to readAt, so each stream keeps its own place in the
            // source.
            int n = source.readAt(position, b, off, len);
            if (n > 0)
                position += n;

            return n;
        } catch (SQLException e) {
            // Only the message of the SQLException is kept in the IOException.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Skips a number of bytes, at most up to the end of the source. Return actually skipped bytes.
     */
    public long skip(long n) throws IOException {
        try {
            // Clamps to the remaining bytes; size 100, position 90 and n 50 skip 10. A position
            // past the end skips 0.
            if (position + n > source.size()) {
                n = (int) (source.size() - position);
            }

            if (n < 0)
                return 0;

            position += n;
            return n;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    } // skip

    /**
     * Get remaining bytes.
     * 
     * @return how many bytes can be read
     */
    public int available() throws IOException {
        try {
            return (int) (source.size() - position);
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Close the stream
     */
    public void close() throws IOException {
        source = null;
    }

    /**
     * Remember the current position
     */
    public synchronized void mark(int readlimit) {
        // readlimit is ignored; reset can return any distance because reads are positioned.
        markPosition = position;
    }

    /**
     * Positions current position to old position remembered last time.
     */
    public synchronized void reset() throws IOException {
        position = markPosition;
    }

    public boolean markSupported() {
        return true;
    }
}
