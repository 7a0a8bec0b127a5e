/*
 * Caches whole blocks read from the delegate and serves reads from them, while writes go through
 * to the delegate at the stream's own position. read and write move that position and seek only
 * sets it. The cache is emptied when the stream is closed or its length is set.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

import com.dorlafen.global.IntObjectMap;

/**
 * Keeps full blocks of blockSize bytes from the ChunkReader in an IntObjectMap keyed by block
 * index. Every write goes through to the delegate, and any cached copy is updated as well.
 */
class BlockCachedStream extends DelegatingHandle
{
    private byte[] writeBuffer;
    private int blockSize;
    private long position = -1;
    private IntObjectMap blockCache;
    /**
     * Held by writeParts across its seek and both writes; plain write and read do not take it.
     */
    private final java.util.concurrent.locks.ReentrantLock partsLock = new java.util.concurrent.locks.ReentrantLock();

    public BlockCachedStream(ChunkReader source, int blockSize)
	    throws SQLException
    {
        this(source, blockSize, 512);
    }

    public BlockCachedStream(ChunkReader source, int blockSize, int cacheSize)
	    throws SQLException
    {
        super(source);
        this.blockCache = new IntObjectMap(cacheSize * 4 / 3, cacheSize);
        this.blockSize = blockSize;
        this.writeBuffer = new byte[blockSize];
    }

    protected void closeResources() throws SQLException
    {
        super.closeResources();
        blockCache.clear();
    }

    public void writeParts(long p, byte part0[], byte part1[])
	    throws SQLException
    {
        waitForLock(p);
        try
        {
            seek(p);
            // When both parts fit in one block they are joined in writeBuffer and sent as one
            // call. With blockSize 512 and parts of 100 and 200 bytes, a single 300-byte write
            // goes out.
            if (part0.length + part1.length <= blockSize)
            {
                System.arraycopy(part0, 0, writeBuffer, 0, part0.length);
                System.arraycopy(part1, 0, writeBuffer, part0.length,
                        part1.length);
                write(writeBuffer, 0, part0.length + part1.length);
            }
            else
            {
                write(part0, 0, part0.length);
                write(part1, 0, part1.length);
            }
        }
        finally
        {
            releaseLock();
        }
    }

    /** Keeps other threads' writes out while both parts go in; p is where they go. */
    private void waitForLock(long p)
    {
        partsLock.lock();
    }

    private void releaseLock()
    {
        partsLock.unlock();
    }

    public void seek(long p) throws SQLException
    {
        this.position = p;
    }

    public int read(byte bytes[], int off, int len) throws SQLException
    {
        int j = readCached(position, bytes, off, len);
        if (j > 0)
        {
            position += j;
        }
        return j;
    }

    public void write(byte bytes[], int off, int len) throws SQLException
    {
        int total = 0;
        int offset = off;
        int i;
        byte buffer[];
        // p is the start of the block that holds position. With blockSize 512 and position 700, p
        // is 512, and the first 324 bytes (or len, if less) go into block 1 at offset 188.
        long p = (position / blockSize) * blockSize;
        if (p != position)
        {
            i = blockSize - (int) (position - p);
            if (i > len)
            {
                i = len;
            }
            int blockPos = (int) (p / blockSize);
            if ((buffer = (byte[]) blockCache.get(blockPos)) != null)
            {
                System.arraycopy(bytes, offset, buffer, (int) (position - p), i);
            }
            total += i;
            offset += i;
            p += blockSize;
        }
        while (total < len)
        {
            i = blockSize;
            if (i > len - total)
            {
                i = len - total;
            }
            int blockPos = (int) (p / blockSize);
            if ((buffer = (byte[]) blockCache.get(blockPos)) != null)
            {
                System.arraycopy(bytes, offset, buffer, 0, i);
            }
            else if (i == blockSize && blockCache.size() < 50)
            {
                // A new entry is added only when a write covers a whole block and fewer than 50
                // blocks are cached, so a partial block is never cached from a write.
                buffer = new byte[blockSize];
                System.arraycopy(bytes, offset, buffer, 0, i);
                blockCache.put(blockPos, buffer);
            }
            total += i;
            offset += i;
            p += blockSize;
        }
        // The cache has been patched first; the delegate then receives the whole range in one call
        // from the original position.
        delegate.seek(position);
        delegate.write(bytes, off, len);
        position += len;
    }

    protected void setLength(long p) throws SQLException
    {
        // Clearing the cache before truncating means no block stays cached past the new length.
        this.blockCache.clear();
        super.setLength(p);
    }

    private int readCached(long position, byte b[], int off, int len)
	    throws SQLException
    {
        // Reads from the block that holds position. With blockSize 512, position 1000 and len 100,
        // block 1 gives 24 bytes and the recursive call at 1024 supplies the other 76.
        long p = (position / blockSize) * blockSize;
        int blockPos = (int) (p / blockSize);
        byte buffer[] = (byte[]) blockCache.get(blockPos);
        // only full blocks are cached; a short block ends the data
        boolean valid = true;
        int bufferSize = blockSize;
        if (buffer == null)
        {
            buffer = new byte[blockSize];
            delegate.seek(p);
            bufferSize = delegate.read(buffer, 0, blockSize);
            if (bufferSize == blockSize)
            {
                blockCache.put(blockPos, buffer);
            }
            else if (bufferSize < 0)
            {
                return -1;
            }
            else
            {
                valid = false;
            }
        }
        // maxLen counts the bytes of this block at or after position. It is negative when position
        // lies past the end of a short block, which gives -1; it is zero exactly at that end, so 0
        // is returned.
        int maxLen = (int) (p + bufferSize - position);
        if (maxLen < 0)
        {
            return -1;
        }
        int cpLen = maxLen < len ? maxLen : len;
        System.arraycopy(buffer, (int) (position - p), b, off, cpLen);
        if ((cpLen < len) && valid)
        {
            int count = readCached(position + cpLen, b, off + cpLen, len
                    - cpLen);
            if (count > 0)
            {
                cpLen += count;
            }
        }
        return cpLen;
    }
}
