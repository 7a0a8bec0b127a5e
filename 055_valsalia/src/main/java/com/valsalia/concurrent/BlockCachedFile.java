/*
 * Layers a cache of fixed-size blocks over a delegate storage, keyed by each block's aligned start
 * offset in a RefCountCache. Reads and writes share one current position that seek sets. A read
 * fills blocks from the delegate on a miss. A write patches any cached copies and then always
 * writes through to the delegate, so cached blocks hold the same bytes the delegate has. probeKey
 * and joinBuffer are single reused instances shared by all calls.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/** BlockCachedFile wraps a storage with a cache of fixed-size blocks.
 * Read/write is all processed at the current position.
 */
class BlockCachedFile extends FileWrapper {

    private com.valsalia.global.RefCountCache blockCache;

    private int blockSize;

    /**
     * Reads cache up to 150 blocks before recycling a victim; writes add new blocks only while
     * fewer than 50 (150 / 3) are cached.
     */
    private final static int MAX_CACHED_BLOCKS = 150;

    private long position = -1;

    private BlockKey probeKey;

    private byte[] joinBuffer;

    public BlockCachedFile(AbstractStorage raw, int blockSize) throws SQLException {
        super(raw);
        blockCache = new com.valsalia.global.RefCountCache(253); // 253 is prime
        this.blockSize = blockSize;

        // Reusable lookup key whose blockId is overwritten before each acquire, so a lookup
        // allocates nothing; the initial id is never looked up.
        probeKey = new BlockKey(-1234567890, null);

        // blockSize bytes suffice because writePairAt uses this buffer only when b1 and b2
        // together fit in one block.
        joinBuffer = new byte[blockSize];
    }

    protected void doClose() throws SQLException {
        super.doClose();
        // Cached blocks are dropped so nothing is served after the delegate is closed.
        blockCache.reset();
    }

    public void writePairAt(long position, byte[] b1, byte[] b2) throws SQLException {
        beginOp();
        try {
            seek(position);
            // When both parts fit in one block, they are joined in joinBuffer and written with a
            // single call. b1 always comes first.
            if (b1.length + b2.length <= this.blockSize) {
                System.arraycopy(b1, 0, joinBuffer, 0, b1.length);
                System.arraycopy(b2, 0, joinBuffer, b1.length, b2.length);
                write(joinBuffer, 0, b1.length + b2.length);
            } else {
                write(b1, 0, b1.length);
                write(b2, 0, b2.length);
            }
        } finally {
            endOp();
        }
    }

    public void seek(long position) throws SQLException {
        this.position = position;
    }

    public int read(byte[] b, int off, int len) throws SQLException {
        int rs = readBlock(position, b, off, len);
        // The position moves only by a positive count, so -1 at end of data leaves it unchanged.
        if (rs > 0) position += rs;
        return rs;
    }

    public void write(byte[] b, int off, int len) throws SQLException {
        int off2 = off;
        int cont = 0;
        // With blockSize 512 and position 1300, startBlock is 1024, and clampLen = 512 - 276 = 236
        // bytes patch the tail of that block, capped at len.
        long startBlock = (position / blockSize) * blockSize;
        if (startBlock != position) {
            int clampLen = blockSize - (int) (position - startBlock);
            if (clampLen > len) clampLen = len;

            probeKey.blockId = startBlock;
            BlockKey blockData = (BlockKey) blockCache.acquire(probeKey);
            // An unaligned first block is patched only if it is already cached; it is never added,
            // because its bytes before the write offset are unknown here.
            if (blockData != null) {
                System.arraycopy(b, off2, blockData.data, (int) (this.position - startBlock), clampLen);
            }

            cont += clampLen;
            off2 += clampLen;
            startBlock += blockSize;
        }

        // update cached blocks; whole new blocks are cached while the cache is small
        while (cont < len) {
            int clampLen = blockSize;
            if (clampLen > len - cont) clampLen = len - cont;

            probeKey.blockId = startBlock;
            BlockKey blockData = (BlockKey) blockCache.acquire(probeKey);
            if (blockData != null) {
                System.arraycopy(b, off2, blockData.data, 0, clampLen);
            } else if (clampLen == blockSize && blockCache.size() < MAX_CACHED_BLOCKS / 3) {
                blockData = new BlockKey(startBlock, new byte[blockSize]);
                System.arraycopy(b, off2, blockData.data, 0, clampLen);
                blockCache.put(blockData);
            }

            cont += clampLen;
            off2 += clampLen;
            startBlock += blockSize;
        }

        // The delegate always receives the full write, whatever the cache held.
        delegate.seek(position);
        delegate.write(b, off, len);
        position += len;
    }

    protected void truncate(long size) throws SQLException {
        // The cache is cleared so blocks beyond the new size cannot be read back.
        blockCache.reset();
        super.truncate(size);
    }

    private int readBlock(long position, byte[] b, int off, int len) throws SQLException {
        // With blockSize 512 and position 1300, block is 1024 and copying starts 276 bytes into
        // it.
        long block = (position / blockSize) * blockSize;
        probeKey.blockId = block;
        BlockKey blockData = (BlockKey) blockCache.acquire(probeKey);
        int bn = blockSize;
        boolean cache = true;
        if (blockData == null) {
            // At the cap, the victim's block object is reused and relabelled instead of allocating
            // a new one.
            if (blockCache.size() < MAX_CACHED_BLOCKS) blockData = new BlockKey(block, new byte[blockSize]); else {
                blockData = (BlockKey) blockCache.selectVictim();
                blockData.blockId = block;
            }

            delegate.seek(block);
            bn = delegate.read(blockData.data, 0, blockSize);
            // Only a full block is cached. A short read at end of data is served once and not
            // cached, and cache=false stops the read from moving on to a following block.
            if (bn == blockSize) blockCache.put(blockData); else if (bn < 0) {
                return -1;
            } else {
                cache = false;
            }
        }

        // The bytes left in this block from position; this is negative when position lies past the
        // end of a short last block, which yields -1.
        int readLen = (int) (block + bn - position);
        if (readLen < 0) return -1;
        if (readLen >= len) readLen = len;

        System.arraycopy(blockData.data, (int) (position - block), b, off, readLen);

        // A request that crosses a block boundary continues recursively at the next block; a
        // non-positive result there adds nothing.
        if (readLen < len && cache) {
            int n = readBlock(position + readLen, b, off + readLen, len - readLen);
            if (n > 0) readLen += n;
        }

        return readLen;
    }

}
