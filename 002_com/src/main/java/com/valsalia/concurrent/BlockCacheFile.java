/*
 * Serves reads of an underlying rawFile through a single in-memory block of blockSize bytes and
 * writes through to rawFile. A read outside the cached block reloads the block from a
 * blockSize-aligned offset and copies from it, continuing into the next block when the request
 * crosses a full block. A write always reaches rawFile first and then patches the cached copy only
 * when it fits, otherwise it drops the cache. Truncation shrinks or drops the cached block so it
 * never holds bytes past the new end.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

class BlockCacheFile extends BaseFile {
    private byte[] buffer;
    private int blockSize;
    private long blockStart = 0L;
    private int validLength = 0;
    /**
     * Logical cursor kept apart from rawFile's own position, since every cached access seeks
     * rawFile explicitly.
     */
    private long position = 0L;

    public BlockCacheFile(ChunkBuffer target, int blockSize) throws SQLException {
        super(target);
        this.blockSize = blockSize;
        buffer = new byte[this.blockSize];
    }

    public void seek(long start) throws SQLException {
        position = start;
    }

    public int readRaw(byte[] buf, int offset, int length) throws SQLException {
        int count = readCached(position, buf, offset, length);

        if (count > 0) {
            position += count;
        }

        return count;
    }

    public void writeRaw(byte[] buf, int offset, int length) throws SQLException {
        writeCached(position, buf, offset, length);
        position += length;
    }

    protected void truncate(long value) throws SQLException {
        // Example: block at 4096 with 4096 valid bytes, truncating to 5000 keeps 904 of them;
        // truncating to 4096 or less drops the block.
        if (blockStart >= value) {
            blockStart = 0L;
            validLength = 0;
        } else if ((value - blockStart) < validLength) {
            validLength = (int) (value - blockStart);
        }

        super.truncate(value);
    }

    private int readCached(long finalPosition, byte[] buf, int off, int length)
            throws SQLException {
        int i = (int) (finalPosition - blockStart);

        // Requests longer than a block, or a read at 0 while the cached block starts later, go
        // straight to rawFile.
        if (((finalPosition == 0l) && (i < 0)) || (length > blockSize)) {
            // read directly, bypassing the block cache
            rawFile.seek(finalPosition);

            return rawFile.readRaw(buf, off, length);
        }

        boolean flag = true;

        if ((i < 0) || (i >= validLength)) {
            // Aligns to the block boundary, e.g. blockSize 4096 and position 10000 give blockStart
            // 8192 and i 1808.
            long newBlockStart = (finalPosition / blockSize) * blockSize;
            rawFile.seek(newBlockStart);
            validLength = rawFile.readRaw(buffer, 0, blockSize);
            blockStart = newBlockStart;
            i = (int) (finalPosition - blockStart);

            if ((validLength < 0) || (i >= validLength)) {
                return -1;
            }

            // A short block means the end of rawFile was reached, so no recursion into a following
            // block.
            if (validLength < blockSize) {
                flag = false;
            }
        }

        // now at least one char is in the buffer

        int j = (validLength - i);

        if (j >= length) {
            j = length;
        }

        System.arraycopy(buffer, i, buf, off, j);

        if ((j < length) && flag) {
            // Continues from the end of this block for the remaining bytes, each level reloading
            // one block.
            int count = readCached((blockStart + validLength),
                    buf, (off + j), (length - j));

            if (count > 0) {
                j += count;
            }
        }

        return j;
    }

    private void writeCached(long finalPosition, byte[] buf, int off, int length)
            throws SQLException {
        rawFile.seek(finalPosition);
        rawFile.writeRaw(buf, off, length);

        int i = (int) (finalPosition - blockStart);

        // The cache is patched only if the write starts inside or right after the valid bytes and
        // ends within the block, so the valid region stays contiguous.
        if ((i >= 0) && (i <= validLength) && ((i + length) <= blockSize)) {
            System.arraycopy(buf, off, buffer, i, length);

            if ((i + length) > validLength) {
                validLength = (i + length);
            }
        } else {
            blockStart = 0L;
            validLength = 0;
        }
    }
}
