/*
 * Holds a FileAccessor's contents in memory in a ByteBuilder, created with 4096 when none is
 * given; long positions are cast to int, so only int-range offsets can be addressed.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.ByteBuilder;

public class ByteBufferStream extends FileAccessor {

    private ByteBuilder buffer = null;

    public ByteBufferStream() {
        this(new ByteBuilder(4096));
    }

    public ByteBufferStream(ByteBuilder buffer) {
        this.buffer = buffer;
    }	

    /**
     * Drops the buffer, so any later call fails with a NullPointerException.
     */
    public void close() {
        buffer = null;
    }

    public long size() throws SQLException {
        return buffer.size();
    }

    /**
     * Resizes the buffer to length rather than moving a cursor.
     */
    public synchronized void seek(long length) throws SQLException {
        buffer.setSize((int) length);
    }

    public synchronized void write(long position, byte[] array, int fromIndex, int len) throws SQLException {
        buffer.overwriteAt((int) position, array, fromIndex, len);
    }

    public synchronized int read(long position, byte[] array, int fromIndex, int len) throws SQLException {
        return buffer.readInto((int) position, array, fromIndex, len);
    }
}
