/*
 * Puts a single-page read cache, aligned to multiples of bufferSize, in front of a delegate
 * storage, and keeps its own cursor so seek does no I/O. Reads come from the cached page and
 * reload it from the delegate on a miss. Writes always go straight to the delegate and then patch
 * or drop the page, so the cache never holds bytes the delegate lacks.
 */
package com.valsalia.storage;

import java.sql.SQLException;

class BufferedStorage extends DelegatingLobStream {

    private byte buffer[];
    private int bufferSize;
    private long bufferStart = 0L;
    private int bufferLength = 0;
    private long position = 0;

    public BufferedStorage(AbstractStorage storage, int bufferSize)
                            throws SQLException {
        super(storage);
        this.bufferSize = bufferSize;
        buffer = new byte[this.bufferSize];
    }

    public void seek(long pos) throws SQLException {
        this.position = pos;
    }

    public int read(byte buf[], int start, int len) throws SQLException {
        int bytes = readCached(position, buf, start, len);
        if (bytes > 0) {
            position += bytes;
        }
        return bytes;
    }

    public void write(byte buf[], int start, int len) throws SQLException {
        writeCached(position, buf, start, len);
        position += len;
    }

    protected void setLength(long len) throws SQLException {
        // Trims the page to the new length. With bufferStart 4096, 2048 cached bytes and a new
        // length of 5000, 904 bytes stay valid; a length at or below bufferStart empties the page.
        if (bufferStart >= len) {
            bufferStart = 0L;
            bufferLength = 0;
        } else if (bufferStart + bufferLength > len) {
            bufferLength = (int)(len - bufferStart);
        }
        super.setLength(len);
    }

    //num:   bytes to read at most.
    //return: bytes actually read.
    private int readCached(long pos, byte[] buf, int start, int num)
                           throws SQLException {
        // Clamps the page offset to the int range before casting, so a far-away pos stays out of
        // range instead of wrapping into a bogus in-page index.
        int bufPos = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, pos - bufferStart));
        // Requests larger than a page, and reads at offset 0 when the page starts later, bypass
        // the cache and leave it untouched.
        if (pos == 0 && bufPos < 0 || num > bufferSize) {
            delegate.seek(pos);
            return delegate.read(buf, start, num);
        }
        // false once a freshly read page came back short
        boolean readMore = true;
        //not yet read from delegate storage/stream.
        if (bufPos < 0 || bufPos >= bufferLength) {
            //page size alignment
            long readPos = (pos / bufferSize) * bufferSize;

            // A miss loads the page that holds pos: with bufferSize 2048 and pos 5000, the page
            // starts at 4096 and pos lies 904 bytes into it.
            delegate.seek(readPos);
            bufferLength = delegate.read(buffer, 0, bufferSize);
            bufferStart = readPos;
            bufPos = (int)(pos - bufferStart);

            //failed to read from delegate storage.
            if (bufferLength < 0 || bufPos >= bufferLength) {
                // -1 covers both a failed delegate read and a pos at or past the bytes the page
                // actually holds.
                return -1;
            }
            if (bufferLength < bufferSize) {
                readMore = false;
            }
        }
        //bytes NR to read: see if the cache is enough.
        int toRead = (bufferLength - bufPos) >= num ? num
                                                    : (bufferLength - bufPos);


        //copy from cache to output
        System.arraycopy(buffer, bufPos, buf, start, toRead);

        // A short copy continues into the following page only if the page just loaded was full,
        // since a partial page means the data ends there.
        if ((toRead < num) && readMore) {
            int extra = readCached(bufferStart + bufferLength, buf,
                                   start + toRead, num - toRead);
            if (extra > 0) {
                toRead += extra;
            }
        }


        return toRead;
    }

    private void writeCached(long pos, byte buf[], int start, int len)
                            throws SQLException {
        delegate.seek(pos);
        delegate.write(buf, start, len);

        int bufPos = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, pos - bufferStart));

        // Write outside the cached page: drop the cache
        if ((bufPos < 0) ||
            (bufPos > bufferLength) ||
            (bufferSize < bufPos + len)) {
            // A write that starts past the cached bytes or runs beyond the page end simply
            // invalidates the cache.
            bufferStart = 0;
            bufferLength = 0;
        } else {
            // Overwrite buffer partially or appending to buffer
            System.arraycopy(buf, start, buffer, bufPos, len);
            if (bufPos + len > bufferLength) {
                bufferLength = bufPos + len;
            }
        }
    }

}
