package com.dorlafen.io;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads a StreamPump from its start (or from where reset puts it), waiting for bytes that are
 * still arriving; closing it closes the store where asked.
 */
public class EntryInputStream extends InputStream {
    private StreamPump store;
    private final boolean closeStore;
    private long position;
    private long mark;

    public EntryInputStream(StreamPump store, boolean closeStore) {
        this.store = store;
        this.closeStore = closeStore;
    }

    /** Reads next from that position. */
    public void reset(long position) {
        this.position = position;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xFF : -1;
    }

    @Override
    public int read(byte[] buf, int offset, int length) throws IOException {
        if (length == 0) {
            return 0;
        }
        try {
            int n = store.readAt(position, buf, offset, length);
            if (n <= 0) {
                return -1;
            }
            position += n;
            return n;
        } catch (SQLException e) {
            throw new IOException(e.getMessage());
        }
    }

    @Override
    public boolean markSupported() {
        return true;
    }

    @Override
    public synchronized void mark(int readLimit) {
        mark = position;
    }

    @Override
    public synchronized void reset() {
        position = mark;
    }

    @Override
    public void close() {
        if (closeStore && store != null) {
            store.close();
        }
        store = null;
    }
}
