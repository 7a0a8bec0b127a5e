package com.valsalia.concurrent;

import java.sql.SQLException;

/**
 * Cache latest used file block
 * 
 */
public class BlockCacheStream extends FilterAccess {

    private byte[] cache;
    private int blockSize;

    private boolean dirty = false;
    private long cacheStart = Long.MAX_VALUE; // > cacheEnd as there's no data initially
    private long cacheEnd = -1;
    private long position = -1; // absolute offset expected in the next call, -1 to indicate that it has not been initialized

    public BlockCacheStream(FileAccessBase file) throws SQLException {
        super(file);
        this.blockSize = 2 * 1024; // cache 2 * 1024 bytes
        this.cache = new byte[this.blockSize];
    }

    public BlockCacheStream(FileAccessBase file, int cacheSize) throws SQLException {
        super(file);
        this.blockSize = cacheSize;
        this.cache = new byte[this.blockSize];
    }

    protected void closeFile() throws SQLException {
        writeBackCache();
        super.closeFile();
    }

    public void seek(long pos) throws SQLException {
        position = pos;
    }

    public int read(byte[] b, int off, int len) throws SQLException {
        int ret = readCached(position, b, off, len);
        if (ret > 0) {
            position += ret;
        }
        return ret;
    }


    public void write(byte[] b, int off, int len) throws SQLException {
        writeCached(position, b, off, len);
        position = position + len;
    }

    protected void setLengthNative(long len) throws SQLException {
        if (cacheStart < len) { // may overlap with the cache
            writeBackCache();
            cacheEnd = Math.min(cacheEnd, len - 1);
        } else {
            dirty = false;
            cacheStart = Long.MAX_VALUE;
            cacheEnd = -1;
        }
        super.setLengthNative(len);
    }

    protected long lengthNative() throws SQLException {
        writeBackCache();
        return super.lengthNative();
    }

    // write back dirty cache 
    private void writeBackCache() throws SQLException {
        if (dirty) { // write back
            inner.seek(cacheStart);
            inner.write(cache, 0, (int) (cacheEnd - cacheStart) + 1);
            dirty = false;
        }
    }

    private int readCached(long off, byte[] b, int off2, int len2) throws SQLException {

        writeBackCache(); // write back cache

        // load cache
        if (len2 > blockSize) { // larger than the cache: read directly
            inner.seek(off);
            return inner.read(b, off2, len2);
        }
        if (off < cacheStart || off > cacheEnd) {
            long cacheStart = off / blockSize * blockSize; // seek a cache
            inner.seek(cacheStart);
            int read = inner.read(cache, 0, blockSize);
            this.cacheStart = cacheStart;
            this.cacheEnd = cacheStart + read - 1;
            // return the end of file
            if (off < this.cacheStart || off > this.cacheEnd) { // end-of-file
                return -1;
            }
        }
        // read out of cache
        // total number of bytes read, can be less than len if not
        // enough bytes are left in the cache
        int total = (int) (cacheEnd - off) + 1;
        if (total >= len2) {
            total = len2;
        }
        System.arraycopy(cache, (int) (off - cacheStart), b, off2, total);
        if (total < len2) { // read across the cache
            int ret = readCached(cacheEnd + 1, b, off2 + total, len2 - total);
            // if any more bytes read from above
            if (ret > 0) {
                total += ret;
            }
        }
        return total;
    }

    // write out of cache
    private void writeCached(long off, byte[] b, int off2, int len2) throws SQLException {
        if (!dirty) {
            inner.seek(off);
            inner.write(b, off2, len2);
            if (off <= cacheEnd && off + len2 > cacheStart) { // written region overlaps the cache
                cacheEnd = -1; // cache no longer valid
                cacheStart = -1;
            }
        } else {
            if (off < cacheStart || off > cacheEnd + 1 || blockSize < (int) (off - cacheStart) + len2) {
                writeBackCache();
                inner.seek(off);
                inner.write(b, off2, len2);
                // out of cache region
                if (off <= cacheEnd && off + len2 > cacheStart) { // written region overlaps the cache
                    cacheEnd = -1; // cache no longer valid
                    cacheStart = -1;
                }
            } else { // the region to rewritten covers or extends the cached region
                System.arraycopy(b, off2,
                                 cache, (int) (off - cacheStart),
                                 len2);
                if (off + len2 - 1 > cacheEnd) { // extend the cache
                    cacheEnd = off + len2 - 1;
                }
            }
        }

    }

}
