package com.dorlafen.concurrent;

import java.sql.SQLException;

/** The bytes of a file from start up to end. */
public class RangeSource extends ByteSource {
    private final FileHandle file;
    private long position;
    private final long end;

    public RangeSource(FileHandle file, long start, long end) {
        this.file = file;
        this.position = start;
        this.end = end;
    }

    public int read(byte[] b, int off, int len) throws SQLException {
        if (position >= end) {
            return -1;
        }
        int n = file.readAt(position, b, off, (int) Math.min(len, end - position));
        if (n > 0) {
            position += n;
        }
        return n;
    }
}
