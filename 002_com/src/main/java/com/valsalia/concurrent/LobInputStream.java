package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads a large object from its first byte to its last, through the buffer that holds it.
 */
public class LobInputStream extends InputStream {
    private final ChunkBuffer buffer;
    private final LobSource source;
    private long position;

    public LobInputStream(ChunkBuffer buffer, LobSource source) {
        this.buffer = buffer;
        this.source = source;
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == 1 ? one[0] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        try {
            long left = source.length() - position;
            if (left <= 0)
                return -1;
            int n = source.read(position, b, off, (int) Math.min(len, left), buffer);
            if (n > 0)
                position += n;
            return n;
        }
        catch (SQLException e) {
            throw new IOException(e);
        }
    }
}
