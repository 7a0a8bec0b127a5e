/*
 * Wraps another store behind its own cursor and keeps one block of blockSize bytes as a read
 * cache. Reads come from the cached block, loading the aligned block on a miss. Writes always go
 * straight to the delegate and then either patch the cache or empty it.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class BlockCachedStorage extends FileWrapper {

    private byte[] buffer;
    private int blockSize;
    private long bufferStart = 0;
    private int bufferFill = 0;

    private long position = 0;

    public BlockCachedStorage(AbstractStorage store, int blockSize)
            throws SQLException {
        super(store);
        this.blockSize = blockSize;
        buffer = new byte[this.blockSize];
    }

    public void seek(long position) throws SQLException {
        this.position = position;
    }

    public int read(byte buf[], int start, int len) throws SQLException {
        int readed = readCached(position, buf, start, len);
        if (readed > 0)
            position += readed;
        return readed;
    }

    public void write(byte[] buf, int start, int len) throws SQLException {
        writeCached(position, buf, start, len);
        position += len;
    }

    protected void truncate(long length) throws SQLException {
        // The cache is dropped if it starts at or past the new length, or its fill is clipped, so
        // reads never see the cut bytes.
        if (bufferStart >= length) {
            bufferStart = bufferFill = 0;
        } else if (bufferStart + bufferFill > length) {
            bufferFill = (int) (length - bufferStart);
        }

        super.truncate(length);
    }

    private int readCached(long position, byte[] dest, int start, int len)
            throws SQLException {
        boolean fixext = true;

        int total = (int) (position - bufferStart);

        // Reads larger than a block go directly to the delegate, as do reads at 0 while the cache
        // starts later.
        if ((position == 0 && total < 0) || len > blockSize) {
            delegate.seek(position);
            return delegate.read(dest, start, len);
        }

        if (total < 0 || total >= bufferFill) {
            // Example: blockSize 2048 and position 3000 load the block at 2048 and copy from
            // offset 952.
            long posStart = (position / blockSize) * blockSize;

            delegate.seek(posStart);

            bufferFill = delegate.read(buffer, 0, blockSize);
            bufferStart = posStart;
            total = (int) (position - bufferStart);

            if (bufferFill < 0 || total >= bufferFill) {
                return -1;
            }

            // A short block means end of data, so no further block is requested.
            if (bufferFill < blockSize) {
                fixext = false;
            }
        }

        total = bufferFill - total;

        if (total >= len)
            total = len;

        System.arraycopy(buffer, (int) (position - bufferStart), dest, start, total);

        // The remainder is fetched recursively from the byte after the cached data.
        if (total < len && fixext) {
            int readed = readCached(bufferStart + bufferFill,
                    dest,
                    start + total,
                    len - total);

            if (readed > 0)
                total += readed;
        }

        return total;
    }

    private void writeCached(long position, byte[] src, int start, int len)
            throws SQLException {
        delegate.seek(position);
        delegate.write(src, start, len);

        int total = (int) (position - bufferStart);

        // The cache is patched only when the write starts inside or right after the cached bytes
        // and ends within the block; otherwise it is emptied.
        if (total < 0 || total > bufferFill || blockSize < (total + len)) {
            bufferStart = bufferFill = 0;
        } else {
            System.arraycopy(src, start, buffer, total, len);
            if ((total + len) > bufferFill)
                bufferFill = total + len;
        }
    }

}
