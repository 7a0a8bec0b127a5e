/*
 * Serves reads of a delegate file in blockSize chunks kept in an ObjectCache keyed by block start
 * offset, loading a whole block from the delegate on a miss, and sends every write straight to the
 * delegate after patching any cached blocks it overlaps. A single position field, set by seek and
 * advanced by read and write, is the file pointer callers see; the delegate is re-seeked before
 * each access because block loads move its own pointer. setLength and close drop the whole cache.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * 对文件的所有读取操作进行缓存，写入操作时至少保证缓存是最近的。
 * 
 */
public class CachingStorage extends FileDelegate
{

    /**
     * Holds CacheKey entries whose data arrays are blockSize long; only blocks read in full are
     * put here.
     */
    private com.valsalia.global.ObjectCache cache;
    private int blockSize;
    private static final int MAX_CACHED_BLOCKS = 128;
    /**
     * Starts at -1, so seek must set it before the first read or write.
     */
    private long position = -1;
    /**
     * One reused lookup key: its position is overwritten before every cache.get, so a lookup
     * allocates nothing.
     */
    private CacheKey probeKey;

    public CachingStorage (FileAccess storage, int blockSize)
            throws SQLException
    {
        super(storage);
        cache = new com.valsalia.global.ObjectCache(512);
        this.blockSize = blockSize;
        probeKey = new CacheKey(-1234567890, null);
    }

    protected void close () throws SQLException
    {
        super.close();
        cache.clear();
    }

    public void seek (long position) throws SQLException
    {
        this.position = position;
    }

    public int read (byte[] b, int off, int len) throws SQLException
    {
        int bytes = readCached(position, b, off, len);
        if (bytes > 0)
            position += bytes;
        return bytes;
    }

    public void write (byte[] b, int off, int len) throws SQLException
    {
        int offset = off;
        int lost = 0;
        // Rounds down to the start of the block holding position; e.g. blockSize 100 and position
        // 250 give 200, so the first chunk is 50 bytes (or len if smaller) copied at offset 50,
        // then whole blocks follow at 300, 400 and so on.
        long newPosition = position / blockSize * blockSize;
        if (newPosition != position)
        {
            int matchedLength = blockSize - (int) (position - newPosition);
            if (matchedLength > len)
                matchedLength = len;
            probeKey.position = newPosition;
            CacheKey cached = (CacheKey)cache.get(probeKey);
            // Only blocks already cached are patched; an uncached block is left for a later read
            // to load from the delegate, which by then holds the new bytes.
            if (cached != null)
            {
                System.arraycopy(b, offset, cached.data, (int) (position
                        - newPosition), matchedLength);
            }
            lost += matchedLength;
            offset += matchedLength;
            newPosition += blockSize;
        }
        while (lost < len)
        {
            int matchedLength = blockSize;
            if (matchedLength > len - lost)
                matchedLength = len - lost;
            probeKey.position = newPosition;
            CacheKey cached = (CacheKey)cache.get(probeKey);
            if (cached != null)
            {
                try
                {
                    System.arraycopy(b, offset, cached.data, 0, matchedLength);
                } catch (ArrayIndexOutOfBoundsException e)
                {
                    int marker = 3;
                }
            }
            lost += matchedLength;
            offset += matchedLength;
            newPosition += blockSize;
        }
        // Re-seek because readCached may have moved the delegate's pointer; the write always
        // reaches the delegate, cached or not.
        delegate.seek(position);
        delegate.write(b, off, len);
        position += len;
    }

    protected void setLength (long newLength) throws SQLException
    {
        // Cached blocks may no longer match the file once it is resized, so all are dropped first.
        cache.clear();
        super.setLength(newLength);
    }

    private int readCached (long position, byte[] b, int off, int len)
            throws SQLException
    {
        long startsAt = position / blockSize * blockSize;
        probeKey.position = startsAt;
        int bytes = blockSize;
        CacheKey data = (CacheKey)cache.get(probeKey);
        if (data == null)
        {
            // Below 128 cached blocks a fresh block is allocated; at the limit an entry from
            // cache.recycle() is reused and given the new start.
            if (cache.size() < MAX_CACHED_BLOCKS)
            {
                data = new CacheKey(startsAt, new byte[blockSize]);
            } else
            {
                data = (CacheKey) cache.recycle();
                data.position = startsAt;
            }
            delegate.seek(startsAt);
            bytes = delegate.read(data.data, 0, blockSize);
            // A short read near end of file is still served from data but not cached, so that
            // block is reloaded on every later read.
            if (bytes == blockSize)
                cache.put(data, data);
        }
        // Bytes available from position to the end of the loaded block: block 200 read fully with
        // position 250 gives 50. If the delegate returned too few bytes to reach position, this is
        // zero or negative and read then leaves position unchanged.
        int newLen = (int) (startsAt + bytes - position);
        if (newLen > 0)
        {
            if (newLen >= len)
                newLen = len;
            System.arraycopy(data.data, (int) (position - startsAt), b, off,
                    newLen);
            // When the request runs past this block, the rest is read from the next block boundary
            // by recursion; a non-positive result from it is ignored and the partial count kept.
            if (newLen < len)
            {
                int addon = readCached(position + newLen, b, off + newLen, len
                        - newLen);
                if (addon > 0)
                {
                    newLen += addon;
                }
            }
        }
        return newLen;
    }

}
