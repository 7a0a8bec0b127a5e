/*
 * Keeps stream data in a BinaryBuffer (4096 bytes unless another is passed in) and serves
 * positional reads and writes from it. readAt first calls awaitBytes so the requested range has
 * been pumped in before it copies. Positions and lengths are cast to int, so the buffer covers
 * only int-sized offsets. close drops the buffer, after which isSequential reports true.
 */
package com.dorlafen.io;

import com.dorlafen.global.BinaryBuffer;
import java.sql.SQLException;

public class BufferedFile extends StreamPump {
    private BinaryBuffer buffer = null;

    public BufferedFile() {
        this(new BinaryBuffer(4096));
    }

    public BufferedFile(BinaryBuffer buf) {
        buffer = buf;
    }

    @Override
    public void close() {
        buffer = null;
    }

    @Override
    public boolean isSequential() {
        return buffer == null;
    }

    @Override
    public long getSize() throws SQLException {
        if (!isClosed()) {
            if (limit == Long.MAX_VALUE) {
                awaitBytes(limit);
            }
            return limit;
        } else {
            return buffer.getLength();
        }
    }

    @Override
    public synchronized void setLength(long value) throws SQLException {
        buffer.setLength((int)value);
    }

    @Override
    public synchronized void writeAt(
        long position,
        byte[] bytes,
        int offset,
        int length)
        throws SQLException {
        buffer.writeAtPosition((int)position, bytes, offset, length);
    }

    @Override
    public synchronized int readAt(
        long position,
        byte[] bytes,
        int offset,
        int length)
        throws SQLException {
        // Waits until position + length bytes are available; for example, reading 10 bytes at 100
        // waits for 110.
        awaitBytes(position + length);
        return buffer.copyTo((int)position, bytes, offset, length);
    }

}
