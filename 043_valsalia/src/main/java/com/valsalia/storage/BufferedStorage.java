package com.valsalia.storage;

import java.sql.SQLException;

/**
 * Keeps one cached block for reads over a wrapped storage. Writes always go through to the
 * delegate, and the cached copy is patched where it overlaps. The logical position lives here; the
 * delegate's cursor is set before each delegate call.
 */
class BufferedStorage extends CursorWrapper {

    // A cache area
    private byte[] buffer;

    // Size of the cache block
    private int blockSize;

    // Offset of the buffer start in the wrapped file
    private long bufferStart = 0;

    // Length of the data in the buffer
    private int bufferLength = 0;

    // The current logical position in the buffered file
    private long position = 0;

    /**
     * Creates a caching buffer from the wrapped Storage object.
     *
     * @param s the Storage accessed via the caching buffer
     */
    public BufferedStorage(Storage s, int bsize) throws SQLException {
        super(s);

        this.blockSize = bsize;
        buffer = new byte[bsize];
    }

    /**
     * Sets the logical position used by the next read or write.
     *
     * @param position the desired file position, in bytes.
     */
    public void setPosition(long position) throws SQLException {
        // Only the logical position changes; the delegate is not touched until the next read or
        // write.
        this.position = position;
    }

    // if it is read access,read buffer_size bytes into a buffer,
    // and then copy the real size needed into the buffer.
    // Possibly read from a cached buffer if that exists and hold
    // the same data.

    /**
     * Reads <code>count</code> bytes from the buffer into the array b,
     * starting at the current file pointer position.
     *
     * @param b an array of bytes.
     * @param off an offset in the array b.
     * @param count the length of the buffer.
     * @return the number of bytes actually read.
     */
    public int read(byte[] b, int off, int count)
            throws SQLException {
        int result = readBuffered(position, b, off, count);
        if (result > 0) {
            // The position moves only by bytes actually read, so -1 at the end leaves it
            // unchanged.
            position += result;
        }
        return result;
    }

    /**
     * Writes <code>len</code> bytes from the specified byte array
     * starting at offset <code>off</code> to this file starting
     * at the current file pointer position.
     *
     * @param b an array of bytes.
     * @param off an offset in the array b.
     * @param len the length of the buffer.
     */
    public void write(byte[] b, int off, int len)
            throws SQLException {
        writeBuffered(position, b, off, len);
        // Writes pass straight through, so the position always moves by the full len.
        position += len;
    }

    /**
     * Truncate the storage to <code>length</code> bytes.
     */
    protected void truncate(long length)
            throws SQLException {
        // The cached block is dropped only when it starts at or beyond the new length.
        if (bufferStart >= length) {
            bufferStart = 0;
            bufferLength = 0;
        } else if (bufferStart + bufferLength > length) {
            bufferLength = (int) (length - bufferStart);
        }
        super.truncate(length);
    }

    // ----------------------------------------------------------------------
    // Utility methods follow

    /**
     * Reads the requested bytes through the cache.
     */
    private int readBuffered(long startAt, byte[] b, int off, int len)
            throws SQLException {

        // pos is negative when the request starts before the cached block.
        int pos = (int) (startAt - bufferStart);

        // Requests longer than one block bypass the cache and leave it unchanged.
        if ((startAt == 0 && pos < 0) || len > blockSize) {
            // The request does not fit into one block; read it directly.
            delegate.setPosition(startAt);
            return delegate.read(b, off, len);
        }

        boolean fill = true;
        if (pos < 0 || pos >= bufferLength) {
            // Have to fill the read buffer with the block that contains
            // the first requested byte.
            long off2 = (startAt / blockSize) * blockSize;
            delegate.setPosition(off2);
            bufferLength = delegate.read(buffer, 0, blockSize);
            bufferStart = off2;

            // Request EOF if the new block does not contain what we need
            pos = (int) (startAt - bufferStart);
            // Returns -1 when the delegate is at its end or the block ends before the requested
            // byte.
            if (bufferLength < 0 || pos >= bufferLength) {
                return -1;
            }

            // If the buffer was not fully filled, then we have reached the
            // latest block and can not read ahead.
            if (bufferLength < blockSize) {
                // A short block means end of data, so no read-ahead into a next block.
                fill = false;
            }
        }

        int availableBytes = bufferLength - pos;
        if (availableBytes >= len) {
            availableBytes = len;

        }

        System.arraycopy(buffer, pos, b, off, availableBytes);

        // A request spanning two blocks reads the rest from the next block's start. With blockSize
        // 2048, startAt 4000 and len 200, block 2048 gives 96 bytes and block 4096 gives 104.
        if (availableBytes < len && fill) { // more block to read
            long npos = bufferStart + bufferLength;
            int r = readBuffered(npos, b, off + availableBytes, len - availableBytes);
            if (r > 0) availableBytes += r;
        }
        return availableBytes;
    }

    /**
     * Writes through the cache.
     */
    private void writeBuffered(long startAt, byte[] b, int off, int len)
            throws SQLException {
        delegate.setPosition(startAt);
        delegate.write(b, off, len);
        int pos = (int) (startAt - bufferStart);
        // The cache is patched only if the write starts inside the cached data or right at its
        // end, and stays within the block. Otherwise it is emptied. Appending at pos ==
        // bufferLength grows bufferLength.
        if (pos < 0 || pos > bufferLength || blockSize < pos + len) {
            bufferStart = 0;
            bufferLength = 0;
        } else {
            System.arraycopy(b, off, buffer, pos, len);
            if (pos + len > bufferLength) bufferLength = pos + len;
        }
    }

}
