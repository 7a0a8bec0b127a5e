package com.dorlafen.concurrent;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/** Reads one large value's bytes from its side file, piece after piece, as a stream. */
public class SegmentInputStream extends InputStream {
    private final FileHandle file;
    private final SegmentList segments;
    private long position;

    public SegmentInputStream(FileHandle file, SegmentList segments) {
        this.file = file;
        this.segments = segments;
    }

    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        if (position >= segments.getLength()) {
            return -1;
        }
        try {
            int n = segments.readBytes((int) position, b, off, len, file);
            position += n;
            return n;
        } catch (SQLException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
