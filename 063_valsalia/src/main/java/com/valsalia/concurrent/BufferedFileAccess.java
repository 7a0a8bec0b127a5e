/*
 * Keeps one block of the underlying source in memory to serve small sequential reads. Writes go
 * straight through to the source and are merged into the cached block when they land inside it. A
 * private position cursor advances by the bytes read or written, and every access seeks the source
 * first. Truncation trims the cached block so it never holds bytes past the new end.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class BufferedFileAccess extends RecordBuffer {
    private byte[] buffer;
    private int blockSize;
    /**
     * bufferStart and bufferLength describe the cached bytes; a length of 0 means nothing is
     * cached.
     */
    private long bufferStart = 0;
    private int bufferLength = 0;
    private long position = 0;

    public BufferedFileAccess(LargeObjectAccess delegate, int blockSize) throws SQLException {
        super(delegate);
        this.blockSize = blockSize;
        buffer = new byte[this.blockSize];
    }

    public void seek(long position) throws SQLException {
        this.position = position;
    }

    public int readBytes(byte[] buf, int off, int len) throws SQLException {
        int count = readBlocks(position, buf, off, len);
        if (count > 0) {
            position += count;
        }
        return count;
    }

    public void writeBytes(byte[] buf, int off, int len) throws SQLException {
        writeBlock(position, buf, off, len);
        position += len;
    }

    protected void truncateUnlocked(long size) throws SQLException {
        // A block that lies wholly at or past the new size is dropped, and one that straddles it
        // is cut. Example: start 4096, length 2048, size 5000 leaves a length of 904.
        if (bufferStart >= size) {
            bufferStart = 0;
            bufferLength = 0;
        } else if (bufferStart + bufferLength > size) {
            bufferLength = (int) (size - bufferStart);
        }
        super.truncateUnlocked(size);
    }

    private int readBlocks(long position, byte[] dest, int off, int len) throws SQLException {
        int bufOffset = (int) (position - bufferStart);

        // Reads larger than one block, and a read at 0 while the cache sits further on, go
        // directly to the source and leave the cache untouched.
        if ( (position == 0 && bufOffset < 0) ||
            len > blockSize) {
            source.seek(position);
            return source.readBytes(dest, off, len);
        } else {
            // continue the block reading
            boolean shouldContinue = true;
            if (bufOffset < 0 || bufOffset >= bufferLength) {
                // load the block that contains position
                long blockStart = (position / blockSize) * blockSize;

                source.seek(blockStart);
                bufferLength = source.readBytes(buffer, 0, blockSize);

                bufferStart = blockStart;
                bufOffset = (int) (position - bufferStart);

                // -1 signals end of data, when the block is empty or ends before the requested
                // position.
                if (bufferLength < 0 || bufOffset >= bufferLength) {
                    return -1;
                } else if (bufferLength < blockSize) {
                    // A short block means the source ended, so no further block is read.
                    shouldContinue = false;
                }
            }

            int copied = bufferLength - bufOffset;
            if (copied >= len) {
                copied = len;
            }
            System.arraycopy(buffer, bufOffset, dest, off, copied);

            // Continues from the end of the cached block. The recursive call loads the next block,
            // and a -1 it returns is ignored so the bytes already copied are still returned.
            if (copied < len && shouldContinue) {
                int count = readBlocks(bufferStart + bufferLength, dest, off + copied, len - copied);
                if (count > 0) {
                    copied += count;
                }
            }
            return copied;
        }
    }

    private void writeBlock(long position, byte[] src, int off, int len) throws SQLException {
        source.seek(position);
        source.writeBytes(src, off, len);

        int bufOffset = (int) (position - bufferStart);

        // Merging is allowed only when the write starts inside or right after the cached bytes and
        // ends within one block. Otherwise the cache is emptied so it never holds stale data.
        if (bufOffset < 0 || bufOffset > bufferLength ||
            blockSize < (bufOffset + len)) {
            // can't merge
            bufferStart = 0;
            bufferLength = 0;
        } else {
            System.arraycopy(src, off, buffer, bufOffset, len);
            if ( (bufOffset + len) > bufferLength) {
                bufferLength = bufOffset + len;
            }
        }
    }
}
