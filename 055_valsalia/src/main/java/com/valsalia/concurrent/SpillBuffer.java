/*
 * Stores fixed-size blocks that are appended in order and read back by number, in an in-memory
 * buffer of blockCount blocks. When the buffer is full, its contents go to a TempFile and the
 * buffer is reused. After a spill the buffer acts as a window onto the file: reads flush pending
 * appends and reload the window when the requested block lies outside it. count is the total
 * number of blocks appended.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtil;

import java.io.File;
import java.sql.SQLException;

/**
 * Buffer of fixed-size blocks which spills to a temporary file when it is full.
 */
public class SpillBuffer {

    private TempFile tempFile = null;

    public int getCount() {
        return count;
    }

    protected transient int count;

    private File file;
    private byte[] buffer;
    private int blockCount;
    private int fill = 0;
    private boolean dirty = false;
    private int blockStart = 0;
    private int blockSize;

    /**
     * Copies only the block size, spill directory and block count, not any stored data.
     */
    public SpillBuffer(SpillBuffer sb2) {
        this(sb2.blockSize, sb2.file, sb2.blockCount);
    }

    public SpillBuffer(int blockSize, File file, int blockCount) {
        this.blockSize = blockSize;
        this.file = file;
        this.blockCount = blockCount;
        buffer = new byte[blockSize * blockCount];
    }

    public void append(byte[] block) throws SQLException {
        appendAt(block, 0);
    }

    private void appendAt(byte[] block, int offset) throws SQLException {
        // With blockSize 100 and blockCount 4, the fifth append flushes blocks 0-3 to file offset
        // 0, then starts a new window with blockStart 4.
        if (fill == buffer.length) {
            flush();
            fill = 0;
            blockStart = count;
        }
        // Exactly blockSize bytes are copied from offset, so block must hold at least that many.
        System.arraycopy(block, offset, buffer, fill, blockSize);
        fill += blockSize;
        dirty = true;
        count++;
    }

    private void flush() throws SQLException {
        if (dirty) {
            if (tempFile == null) {
                tempFile = new TempFile(file);
            }
            // The window is written at blockStart * blockSize, computed in int arithmetic.
            tempFile.write(blockStart * blockSize, buffer, 0, fill);
            dirty = false;
        }
    }

    public void read(int blockNo, byte[] data) throws SQLException {
        readInto(blockNo, 0, data, 0, data.length);
    }

    private void readInto(int blockNo, int offset, byte[] dst, int dst_offset, int len) throws SQLException {
        if (tempFile == null) {
            // Before any spill, every block is in buffer at blockNo * blockSize.
            System.arraycopy(buffer, blockNo * blockSize + offset, dst, dst_offset, len);
        } else {
            flush();
            // The window holds blocks blockStart through blockStart + fill / blockSize - 1. Any
            // other block reloads a full buffer from the file starting at blockNo, and fill
            // becomes the number of bytes read.
            if (blockStart > blockNo || blockStart + fill / blockSize <= blockNo) {
                fill = tempFile.read(blockNo * blockSize, buffer, 0, buffer.length);
                blockStart = blockNo;
            }
            System.arraycopy(buffer, (blockNo - blockStart) * blockSize + offset, dst, dst_offset, len);
        }
    }

    protected void finalize() {
        close();
    }

    public void close() {
        if (tempFile != null) {
            tempFile.cleanup();
            tempFile = null;
            file = null;
        }

        // With buffer null, the object cannot be used after close.
        buffer = null;
    }

    public void reset() {
        if (tempFile != null) {
            tempFile.cleanup();
            tempFile = null;
        }
        ArrayUtil.clear(buffer);
        count = 0;
        // blockCount is recomputed from the buffer length.
        blockCount = buffer.length / blockSize;
        fill = 0;
        dirty = false;
        blockStart = 0;
    }
}
