package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Positional read and write access to in-memory or in-file <code>byte[]</code> data.
 */
public abstract class RandomAccessIo {
    /**
     * Fetch the size of data that can be seen through this device.
     *
     * @return long File size.
     * @throws SQLException Failed to get file size.
     */
    public abstract long size() throws SQLException;

    /**
     * Read up to <tt>length</tt> bytes starting from the specified position.
     *
     * @param position The position to read from the device.
     * @param buffer   buffer to hold read bytes.
     * @param offset   offset in buffer before putting result.
     * @param length   read length of buffer after <tt>offset</tt>
     * @return Number of bytes read.
     * @throws SQLException Failed to read data from file.
     */
    public abstract int read(long position, byte[] buffer, int offset,
        int length)
        throws SQLException;

    /**
     * Callers cannot see a failure here, since no SQLException is declared.
     */
    public abstract void flush();

    /**
     * Set the size of data.
     *
     * @param size New size.
     * @throws SQLException Failed to set file size because of errors encountered.
     */
    public abstract void setSize(long size) throws SQLException;

    /**
     * Write <tt>length</tt> number bytes starting from the device location <tt>position</tt>.
     *
     * @param position position to write to it.
     * @param buffer   the byte buffer.
     * @param offset   the offset on buffer.
     * @param length   the length to read size from buffer.
     */
    public abstract void write(long position, byte[] buffer, int offset,
        int length)
        throws SQLException;

    /**
     * Memory connections get a ByteStore and ignore writeBackSize. All other connections get a
     * WriteBackBuffer of that size. options must not be null.
     */
    public static RandomAccessIo create(ConnectionInfo options,
        int writeBackSize) {
        if (options.isMemory()) {
            return new ByteStore();
        }
        else {
            return new WriteBackBuffer(options, writeBackSize);
        }
    }
}
