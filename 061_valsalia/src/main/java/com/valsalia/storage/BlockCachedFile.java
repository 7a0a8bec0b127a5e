/*
 * Keeps a cursor and a cache of fixed-size blocks, keyed by block index, in front of a delegate
 * file. Reads go through readCached, which loads whole blocks from the delegate and serves bytes
 * from them, moving on to the next block by recursion when a request spans blocks. Writes patch
 * any cached blocks they overlap, may add new full blocks, and then always write through to the
 * delegate at the same position. setLength and releaseResources clear the cache, and the cursor
 * starts at -1, so callers set it with setPosition before reading or writing.
 */
package com.valsalia.storage;

import com.valsalia.global.RefCountedCache;

import java.sql.SQLException;

/**
 * Adds a block cache over the reads and writes of an underlying <code>FileWriter</code>.
 */
class BlockCachedFile extends WrappingFile {

    /**
     * Maps a block index (offset / blockSize) to a CacheBlock whose data holds that block's bytes;
     * lookups go through retain.
     */
    private RefCountedCache blockCache;

    private int blockSize;

    /**
     * Reads add new blocks only while the cache is below this size; at the limit readCached
     * refills a block taken from evictUnused instead. Writes use a separate limit of 50.
     */
    private static final int MAX_CACHED_BLOCKS = 350;

    // cache file pointer
    private long position = -1;

    /**
     * One block long; writeTwoBuffers uses it to join two small buffers into a single write.
     */
    private byte[] blockBuffer;

    public BlockCachedFile(FileWriter wr, int blocksize)
                throws SQLException {
        super(wr);
        blockCache = new RefCountedCache(497);
        blockSize = blocksize;
        blockBuffer = new byte[blocksize];
    }

    protected void releaseResources() throws SQLException {
        super.releaseResources();
        blockCache.clear();
    }

    public void writeTwoBuffers(long ofs, byte[] headBuf, byte[] tailBuf)
                throws SQLException {
        beginOperation();

        try {
            setPosition(ofs);
            // The buffers are joined only when together they fit in one block: with a block of
            // 4096, a 100-byte head and a 200-byte tail become one 300-byte write. Otherwise each
            // is written on its own, the tail following the head because writeBytes advances the
            // cursor.
            if (headBuf.length + tailBuf.length <= blockSize) {
                System.arraycopy(headBuf, 0, blockBuffer, 0, headBuf.length);
                System.arraycopy(tailBuf, 0, blockBuffer, headBuf.length, tailBuf.length);
                writeBytes(blockBuffer, 0, headBuf.length + tailBuf.length);
            } else {
                writeBytes(headBuf, 0, headBuf.length);
                writeBytes(tailBuf, 0, tailBuf.length);
            }
        } finally {
            endOperation();
        }
    }

    public void setPosition(long offset) throws SQLException {
        position = offset;
    }

    public int readBytes(byte[] tmpBuf, int offset, int length) throws SQLException {
        int ret = readCached(this.position, tmpBuf, offset, length);

        // Only a positive count advances the cursor, so a -1 at end of file leaves it where it
        // was.
        if (ret > 0)
            this.position += ret;

        return ret;
    } // read

    public void writeBytes(byte[] data, int off, int len) throws SQLException {
        int bufOffset = off;

        int total = 0;

        long pos = 0;
        // pos is the cursor rounded down to its block start. If they differ, the write starts
        // mid-block: with a block of 4096 and a cursor at 5000, pos is 4096, the offset into the
        // block is 904, and at most 3192 bytes go into that block.
        if ((pos = this.position / this.blockSize * this.blockSize) != this.position) {
            int subLen = this.blockSize - (int) (this.position - pos);
            subLen = subLen > len ? len : subLen;
            int key = (int) (pos / this.blockSize);
            CacheBlock block = (CacheBlock) blockCache.retain(key);
            // A partial head block is patched only if it is already cached; it is never added,
            // since it would hold only part of the block.
            if (block != null)
                System.arraycopy(data, bufOffset, block.data, (int) (this.position - pos), subLen);

            total += subLen;
            bufOffset += subLen;
            pos += this.blockSize;
        }

        while (total < len) {
            int subLen = this.blockSize;
            subLen = subLen > len - total ? len - total : subLen;
            int key = (int) (pos / this.blockSize);
            CacheBlock block = (CacheBlock) blockCache.retain(key);
            // A cached block gets the slice copied at its start. An uncached block is added only
            // when the slice fills the whole block and the cache holds fewer than 50 entries, so
            // partly written blocks never enter the cache.
            if (block != null) {
                System.arraycopy(data, bufOffset, block.data, 0, subLen);
            } else if (subLen == this.blockSize && blockCache.size() < 50) {
                // cache a full block

                CacheBlock entry = new CacheBlock(new byte[this.blockSize]);
                System.arraycopy(data, bufOffset, entry.data, 0, subLen);
                blockCache.put(key, entry);
            }

            total += subLen;
            bufOffset += subLen;
            pos += this.blockSize;
        }

        //write physically
        delegate.setPosition(this.position);
        // The cache updates above change no bytes in the file; the full range is always written to
        // the delegate at the original cursor, and the cursor then moves past it.
        delegate.writeBytes(data, off, len);
        this.position += len;
    }

    /**
     * setLength
     * 
     * @param length
     *            long
     */
    public void setLength(long length) throws SQLException {
        // drop cached blocks
        blockCache.clear();
        // The cache is cleared first so that no block holding bytes from before the resize is
        // served afterwards.
        super.setLength(length);
    }

    private int readCached(long position, byte[] buffer, int offset, int length)
                throws SQLException {
        // pos is the start of the block that holds the position, and key is its index: with a
        // block of 4096 and a position of 10000, pos is 8192 and key is 2.
        long pos = position / blockSize * blockSize;
        int key = (int) (pos / blockSize);
        int read = blockSize;
        boolean shouldFillCache = true;
        CacheBlock block = (CacheBlock) blockCache.retain(key);
        if (block == null) {
            if (blockCache.size() < MAX_CACHED_BLOCKS) {
                block = new CacheBlock(new byte[blockSize]);
            } else {
                block = (CacheBlock) blockCache.evictUnused();
            }

            delegate.setPosition(pos);
            read = delegate.readBytes(block.data, 0, blockSize);
            // Only a full block enters the cache. A shorter last block is used for this call only,
            // and a -1 from the delegate ends the read.
            if (read == blockSize) {
                blockCache.put(key, block);
            } else if (read < 0) {
                return -1;
            } else // read < block size so don't fill the cache
                shouldFillCache = false;
        }

        // read can be less than block size if it was the last chunk
        int available = (int) (pos + read - position);
        // available counts the bytes from the position to the end of what the block holds. With
        // pos 8192, read 1000 and position 9500, it is -308, so the position lies past the data.
        if (available < 0)
            return -1;
        int len = available < length ? available : length;
        // read from buffer
        System.arraycopy(block.data, (int) (position - pos), buffer, offset, len);

        // When the request runs past this block, the rest is read from the next block start by
        // recursion. A short block stops this, since it marks end of file, and a -1 from the
        // recursion leaves len unchanged.
        if (len < length && shouldFillCache) {
            int ret = readCached(position + len, buffer, offset + len, length - len);
            if (ret > 0)
                len += ret;
        }

        return len;
    }
}
