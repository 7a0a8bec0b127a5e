package com.valsalia.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * Reads length bytes of a store from start, as a stream.
 */
public class RangeInputStream extends InputStream {
    private final AccessBase source;
    private long position;
    private final long end;

    public RangeInputStream(AccessBase source, long start, long length) {
        this.source = source;
        this.position = start;
        this.end = start + length;
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) <= 0 ? -1 : one[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (len == 0) return 0;
        if (position >= end) return -1;
        len = (int) Math.min(len, end - position);
        try {
            int n = source.readAtRange(position, b, off, len);
            if (n <= 0) return -1;
            position += n;
            return n;
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public int available() {
        return (int) Math.min(Integer.MAX_VALUE, end - position);
    }
}
