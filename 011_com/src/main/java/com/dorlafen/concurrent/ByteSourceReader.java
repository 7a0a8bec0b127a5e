package com.dorlafen.concurrent;

import java.sql.SQLException;

/**
 * Reads a ByteSource through the reader of its temp file, unpacking the entry up to each read's
 * end first.
 */
public class ByteSourceReader extends DelegatingHandle {
    private final ByteSource source;
    private long position;

    public ByteSourceReader(ChunkReader reader, ByteSource source, StoreConfig config) throws SQLException {
        super(reader);
        this.source = source;
    }

    public void seek(long p) throws SQLException {
        position = p;
        delegate.seek(p);
    }

    public int read(byte[] buf, int off, int len) throws SQLException {
        source.fill(position + len);
        delegate.seek(position);
        int n = delegate.read(buf, off, len);
        if (n > 0) {
            position += n;
        }
        return n;
    }

    public void write(byte[] buf, int off, int len) throws SQLException {
        source.fill(source.length());
        delegate.seek(position);
        delegate.write(buf, off, len);
        position += len;
    }

    protected long getLength() {
        return source.length();
    }
}
