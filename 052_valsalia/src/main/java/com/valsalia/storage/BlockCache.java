package com.valsalia.storage;

import com.valsalia.global.ArrayUtils;

import java.io.File;
import java.sql.SQLException;

/**
 * Holds fixed-size blocks appended in order. Up to pendingCount blocks stay in memory; earlier
 * ones are written to a temporary file.
 */
public class BlockCache {

    protected transient int blockCount;

    public int getBlockCount() {
        return blockCount;
    }

    private int blockSize;
    private byte[] buffer;
    private int pendingCount;
    private int bufferPos = 0;

    private File file;
    private TempFile tempFile = null;

    private boolean dirty = false;
    private int flushedBlock = 0;

    /**
     * Constructs a new BlockCache with the same settings as another one.
     *
     * @param src the cache whose settings are copied
     */
    public BlockCache(BlockCache src) {
        this(src.blockSize, src.file, src.pendingCount);
    }

    /**
     * Constructs a new BlockCache.
     *
     * @param blockSize    the size of the block
     * @param file         the location used for the temp file
     * @param pendingCount the number of blocks to keep in memory before storing to a temp file.
     */
    public BlockCache(int blockSize, File file, int pendingCount) {
        this.blockSize = blockSize;
        this.file = file;
        this.pendingCount = pendingCount;
        // Example: blockSize 512 and pendingCount 8 give a 4096-byte buffer.
        this.buffer = new byte[blockSize * pendingCount];
    }

    /**
     * @param b the block of data
     */
    public void append(byte[] b) throws SQLException {
        this.appendAt(b, 0);
    }

    private void appendAt(byte[] b, int off) throws SQLException {
        // A full buffer is written out and reused. flushedBlock becomes the number of the first
        // block it now holds. With 8 blocks per buffer, the ninth append flushes blocks 0 to 7 and
        // sets flushedBlock to 8.
        if (bufferPos == buffer.length) {
            flushBuffer();
            bufferPos = 0;
            flushedBlock = blockCount;
        }
        // Always copies blockSize bytes, so b must hold at least off + blockSize bytes.
        System.arraycopy(b, off, buffer, bufferPos, blockSize);
        bufferPos += blockSize;
        dirty = true;
        blockCount++;
    }

    private void flushBuffer() throws SQLException {
        if (dirty) {
            if (tempFile == null) {
                tempFile = new TempFile(file);
            }
            // The file offset of the buffer's first block. Example: flushedBlock 8 with blockSize
            // 512 writes at 4096.
            tempFile.write(flushedBlock * blockSize, buffer, 0, bufferPos);
            dirty = false;
        }
    }

    public void readBlock(int blockNum, byte[] dest) throws SQLException {
        readInto(blockNum, 0, dest, 0, dest.length);
    }

    private void readInto(int blockNum, int srcPos, byte[] dest, int destPos, int length) throws SQLException {
        if (tempFile == null) {
            // Without a temporary file every block is still in the buffer, so the block number
            // maps straight to a buffer offset.
            System.arraycopy(buffer, blockNum * blockSize + srcPos, dest, destPos, length);
        } else {
            // Unsaved blocks are written first so the reload below cannot lose them.
            flushBuffer();
            //what range the cached block in
            if (flushedBlock > blockNum || flushedBlock + bufferPos / blockSize <= blockNum) {
                // Reloads a full buffer starting at blockNum when that block lies outside the
                // buffered range.
                bufferPos = tempFile.read(blockNum * blockSize, buffer, 0, buffer.length);
                flushedBlock = blockNum;
            }
            System.arraycopy(buffer, (blockNum - flushedBlock) * blockSize + srcPos, dest, destPos, length);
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
        buffer = null;// Help GC
    }

    public void reset() {
        if (tempFile != null) {
            tempFile.cleanup();
            tempFile = null;
        }
        ArrayUtils.clear(buffer);
        blockCount = 0;
        bufferPos = 0;
        dirty = false;
        flushedBlock = 0;
    }


}
