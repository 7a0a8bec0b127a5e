/*
 * Caches whole pages of another store in an LruCache keyed by page number, with its own position
 * that seek merely records. Reads are served page by page: a missing page is loaded from the
 * underlying store and kept only when a full page came back. Writes always go through to the
 * underlying store. Cached pages they touch are patched in place, and a missing full page is added
 * only while the cache holds fewer than 50 pages. writeParts joins two buffers into one write
 * under acquireLock, and setLength and release empty the cache.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

import com.valsalia.global.LruCache;

class PageCachingFile extends StoreWrapper 
{
    private int pageSize;
    private byte[] pageBuffer;
    private LruCache pageCache;
    private long position = -1L;

    public PageCachingFile(AbstractStore file, int pageSize) throws SQLException 
    {
        this(file, pageSize, 350);
    }

    public PageCachingFile(AbstractStore file, int pageSize, int cacheCapacity) throws SQLException 
    {
        super(file);
        // The first argument is four thirds of the capacity with integer division, for example 466
        // for 350.
        pageCache = new LruCache(cacheCapacity * 4 / 3, cacheCapacity);
        this.pageSize = pageSize;
        pageBuffer = new byte[pageSize];
    }

    protected void release() throws SQLException 
    {
        super.release();
        pageCache.clear();
    }

    public void writeParts(long pos, byte[] buf1, byte[] buf2)throws SQLException 
    {
        acquireLock();
        try 
        {
            seek(pos);
            // Parts that fit in one page are joined in the shared pageBuffer, used only while the
            // lock is held, and written with one call (100 and 200 bytes with pageSize 4096);
            // otherwise two writes follow each other, each advancing position.
            if (buf1.length + buf2.length <= pageSize) 
            {
                System.arraycopy(buf1, 0, pageBuffer, 0, buf1.length);
                System.arraycopy(buf2, 0, pageBuffer, buf1.length, buf2.length);
                write(pageBuffer, 0, buf1.length + buf2.length);
            } 
            else 
            {
                write(buf1, 0, buf1.length);
                write(buf2, 0, buf2.length);
            }
        } 
        finally 
        {
            releaseLock();
        }
    }
    
    public void seek(long pos) throws SQLException 
    {
        this.position = pos;
    }

    public int read(byte buf[], int offset, int len) throws SQLException 
    {
        int ret = readPage(position, buf, offset, len);
        if(ret > 0)
        {
            position += ret;
        }
        return ret;
    }

    public void write(byte buf[], int offset, int len) throws SQLException 
    {
        int off = offset; 
        int pos = 0;
        // Rounds position down to its page: pageSize 4096 and position 5000 give blockStart 4096,
        // so the first partial piece is 4096-904=3192 bytes, capped at len.
        long blockStart = (position / pageSize) * pageSize;
        if (blockStart != position) {
            int l = pageSize - (int) (position - blockStart);
            if (l > len) {
                l = len;
            }
            int pageNum = (int) (blockStart / pageSize);
            byte[] page = (byte[]) pageCache.get(pageNum);
            // A partial page is patched only if it is already cached; it is never created, since
            // the rest of it is not in buf.
            if (page != null) {
                System.arraycopy(buf, off, page, (int) (position
                        - blockStart), l);
            }
            pos += l;
            off += l;
            blockStart += pageSize;
        }

        while (pos < len) {
            int l = pageSize;
            if (l > len - pos) {
                l = len - pos;
            }
            int pageNum = (int) (blockStart / pageSize);
            byte[] page = (byte[]) pageCache.get(pageNum);
            if (page != null) {
                System.arraycopy(buf, off, page, 0, l);
            } else {
                // Only full pages are added, and only while the cache holds fewer than 50, so one
                // write never pushes the count past 50.
                if (l == pageSize && pageCache.size() < 50) {
                    page = new byte[pageSize];
                    System.arraycopy(buf, off, page, 0, l);
                    pageCache.put(pageNum, page);
                }
            }
            pos += l;
            off += l;
            blockStart += pageSize;
        }
        // The whole range goes to the store in one call after the cache is updated; position then
        // advances by len.
        underlying.seek(position);
        underlying.write(buf, offset, len);
        position += len;
    }

    protected void setLength(long where) throws SQLException 
    {
        // Cleared first so no page beyond the new length stays readable.
        pageCache.clear();
        super.setLength(where);
    }
    
    private int readPage(long where, byte buf[], int offset, int len)throws SQLException 
    {
        long blockStart = (where / pageSize) * pageSize;
        int pageNum = (int) (blockStart / pageSize);
        byte[] page = (byte[]) pageCache.get(pageNum);
        int pageLen;
        boolean cache = true;
        if (page == null) 
        {
            page = new byte[pageSize];
            underlying.seek(blockStart);
            pageLen = underlying.read(page, 0, pageSize);
            // Only a full page is cached; a short read marks the end of data, so this page serves
            // only this call and the read goes no further.
            if (pageLen == pageSize) 
            {
                pageCache.put(pageNum, page);
            } 
            else if (pageLen < 0) 
            {
                return -1;
            }
            else
            {
                cache = false;
            }
        } 
        else
        {
            pageLen = pageSize;
        }
        // Bytes available from where to the end of the loaded data; a negative value means where
        // lies past it, e.g. pageLen 100 at blockStart 8192 with where 8300 gives -8.
        int l = (int) (blockStart + pageLen - where);
        if (l < 0) 
        {
            return -1;
        }
        if (l >= len) 
        {
            l = len;
        }
        System.arraycopy(page, (int) (where - blockStart), buf, offset, l);
        // Continues into the next page only when this one is full; a recursive result of 0 or -1
        // keeps the bytes already copied.
        if (l < len && cache) 
        {
            int l2 = readPage(where + l, buf, offset + l, len - l);
            if (l2 > 0) 
            {
                l += l2;
            } 
            else 
            {
                return l;
            }
        }
        return l;
    }
}
