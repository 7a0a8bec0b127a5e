/*
 * Adapts a FileAccessor to InputStream by keeping its own int position and reading at that offset
 * on each call, so the accessor itself needs no cursor. mark and reset just save and restore the
 * position with no read limit, and SQLExceptions are rethrown as IOExceptions carrying only the
 * message.
 */
package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * InputStream that reads from a FileAccessor starting at the current position and supports mark and reset.
 */

class LobInputStream extends InputStream {
    private FileAccessor source;

    protected byte[] oneByte = new byte[1];
    protected int position;
    protected int mark = 0;

    // ==================== CONSTRUCTOR ====================

    protected LobInputStream(FileAccessor source) {
        this.source = source;
    }

    // ==================== INPUTSTREAM IMPLEMENTATION ====================

    public int read() throws IOException {
        // Reads through the one-byte buffer; any count other than 1, such as end of data or 0,
        // gives -1, and the byte is masked to 0 to 255.
        int result = (read(oneByte) == 1 ? (oneByte[0] & 0xff) : -1);
        return result;
    }

    public int read(byte[] b) throws IOException {
        return read(b, 0, b.length);
    }

    public int read(byte[] data, int offset, int length) throws IOException {
        try {
            int result = source.read(position, data, offset, length);
            if (result > 0) position += result;
            return result;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    public long skip(long n) throws IOException {
        try {
            // n is clamped to the bytes left, so size 100, position 90 and n 50 give 10. A
            // negative n, or a position already past the end, skips nothing and returns 0.
            if (position + n > source.size()) {
                n = (int) (source.size() - position);
            }
            if (n < 0) n = 0;
            else position += (int) n;
            return n;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    public int available() throws IOException {
        try {
            return (int) (source.size() - position);
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    public void close() throws IOException {
        // Only drops the reference; the accessor itself is not closed here.
        source = null;
    }

    // ==================== MARKABLE INPUTSTREAM IMPLEMENTATION ====================

    public synchronized void mark(int readlimit) {
        mark = position;
    }

    public synchronized void reset() throws IOException {
        position = mark;
    }

    public boolean markSupported() {
        return true;
    }
}
