package com.dorlafen.concurrent;

import java.io.InputStream;

/** Reads the contents of a {@link DataSource} from the start, for an upload. */
public class UploadStream extends InputStream {
    private final DataSource source;
    private long position;

    public UploadStream(DataSource source, boolean unused) {
        this.source = source;
    }

    public int read() throws java.io.IOException {
        byte[] b = new byte[1];
        return read(b, 0, 1) == 1 ? b[0] & 0xff : -1;
    }

    public int read(byte[] b, int off, int len) throws java.io.IOException {
        if (len == 0) {
            return 0;
        }
        int n;
        try {
            n = source.read(position, b, off, len);
        } catch (java.sql.SQLException e) {
            throw new java.io.IOException(e.getMessage(), e);
        }
        if (n > 0) {
            position += n;
        }
        return n;
    }

    public int available() {
        return (int) Math.min(Integer.MAX_VALUE, source.length() - position);
    }
}
