/*
 * Declares the storage contract that database code uses to read and write a file through
 * SQLException-throwing calls. It combines stream-style seek, read and write with positioned read
 * and write calls, record and entry writers, size control, and byte-range locking, all of which
 * subclasses implement. The few concrete methods build on these primitives: the byte and int
 * helpers go through read and write, readFully and writeFully delegate to readAt and writeAt, and
 * countLines loops over readFully.
 */
package com.valsalia.concurrent;

import com.valsalia.util.ByteBuilder;
import com.valsalia.util.ByteCodec;

import java.sql.SQLException;

public abstract class FileAccess {
    public abstract void seek(long offset) throws SQLException;

    public abstract int read(byte[] buf, int off, int len) throws SQLException;

    public abstract void write(byte[] buf, int off, int len) throws SQLException;

    /**
     * Scratch buffer shared by readByte, writeByte and writeInt, so a value placed here lasts only
     * until the next helper call on this instance.
     */
    private byte[] buf = new byte[4];

    protected final byte readByte() throws SQLException {
        this.read(this.buf, 0, 1);
        return this.buf[0];
    }

    protected final void writeByte(int value) throws SQLException {
        this.buf[0] = (byte) value;
        this.write(this.buf, 0, 1);
    }

    protected final void writeInt(int value) throws SQLException {
        // ByteCodec.writeIntBE fills all four scratch bytes, and they are then written with one
        // write call.
        ByteCodec.writeIntBE(value, this.buf, 0, 4);
        this.write(this.buf, 0, 4);
    }

    /**
     * Default hook that ignores the hint; subclasses may override it to react to an expected size.
     */
    public void onSizeHint(int newSize) {
    }

    /**
     * Returns whatever readAt returns, so the caller must check the count rather than assume the
     * whole array was filled.
     */
    public final int readFully(long offset, byte[] buf) throws SQLException {
        return this.readAt(offset, buf, 0, buf.length);
    }

    public final void writeFully(long offset, byte[] buf) throws SQLException {
        this.writeAt(offset, buf, 0, buf.length);
    }

    public abstract void writeIntAt(long offset, int data) throws SQLException;

    public abstract int readAt(long offset, byte[] buf, int off, int len)
            throws SQLException;

    public abstract void writeAt(long offset, byte[] buf, int off, int len)
            throws SQLException;

    public abstract byte readByteAt(long offset) throws SQLException;

    public abstract void writeByteAt(long offset, int data) throws SQLException;

    public abstract void readEntry(long offset, byte[] key, byte[] sub)
            throws SQLException;

    public abstract void writeEntry(long offset, byte[] key, byte[] sub)
            throws SQLException;

    public abstract void writeRecord(long offset, int xlen, int ylen, byte[] data)
            throws SQLException;

    public abstract void writeFill(long offset, byte[] data, byte b)
            throws SQLException;

    public abstract void allocate(int delta) throws SQLException;

    public abstract boolean hasRecord(int rowIndex) throws SQLException;

    public abstract void flush() throws SQLException;

    public abstract void truncate(long newSize) throws SQLException;

    public abstract long size() throws SQLException;

    public abstract void close() throws SQLException;

    // Copies bytes up to the first line break into buffer and returns the
    // number of bytes consumed, line break included
    public int countLines(long offset, ByteBuilder buffer) throws SQLException {
        // Counts every byte consumed, not lines; for "ab\r\nc" the buffer gets "ab" and the method
        // returns 4 (a, b, CR, LF).
        int lines = 0;
        byte[] block = new byte[512];
        boolean stop = false;
        int len;
        // Reads 512-byte blocks and moves offset past each one; the next read happens before stop
        // is tested, and then the loop exits.
        while ((len = this.readFully(offset, block)) >= 0 && !stop) {
            offset += len;
            int blkOff = 0;
            while (blkOff < len) {
                ++lines;
                if (block[blkOff] == '\r' || block[blkOff] == '\n') {
                    stop = true;
                    // After a CR, an LF that follows directly is consumed and counted as well, so
                    // CRLF counts as two bytes.
                    if (block[blkOff] == '\r') {
                        ++blkOff;
                        // The CR was the last byte of the block, so the next block is read and the
                        // check looks at its first byte.
                        if (blkOff == len) {
                            blkOff = 0;
                            len = this.readFully(offset, block);
                        }
                        if (len > 0 && block[blkOff] == '\n')
                            ++lines;
                    }
                    break;
                } else {
                    buffer.append(block, blkOff, 1);
                }
                ++blkOff;
            }
        }
        return lines;
    }

    public abstract LockRegion lockRange(long pos, long len, boolean shared,
            int timeoutSec) throws SQLException;

    public abstract boolean tryLockRange(long pos, long len, boolean shared,
            int timeoutSec) throws SQLException;

    public abstract LockRegion lockRegion(long pos, long len, boolean shared)
            throws SQLException;

    protected abstract boolean unlockRange(long pos, long len)
            throws SQLException;
}
