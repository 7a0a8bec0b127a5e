/*
 * Wraps another storage with one block-sized read cache and a position of its own. seek only
 * records the position, and read and write pass it to readCached and writeCached, which seek the
 * wrapped storage themselves on each access. Every write goes through to the target at once and
 * also patches the cached block when it lands inside the block or right at its end; otherwise the
 * block is dropped. truncateImpl trims or drops the block before truncating the target, so no
 * bytes past the new size stay cached.
 */
package com.valsalia.storage;

import java.sql.SQLException;

class CachingStorage extends ForwardingStorage{
    private byte[] buffer;

    private int bufferSize;

    private long bufferStart = 0;

    private int bufferLength = 0;

    private long position = 0;


    public CachingStorage(AbstractStorage target_, int bufferSize_) throws SQLException {
        super(target_);
        bufferSize = bufferSize_;
        buffer = new byte[bufferSize];
    }

    public void seek(long position_) throws SQLException {
        position = position_;
    }

    public int read(byte b[], int offset_, int length_) throws SQLException {
        int len = readCached(position, b, offset_, length_);
        if(len > 0){
            position += len;
        }
        return len;
    }

    public void write(byte b[], int offset_, int length_) throws SQLException {
        writeCached(position, b, offset_, length_);
        position += length_;
    }

    /**
     * The cached block is discarded only when it starts at or past the new size. A block that
     * straddles the cut is shortened to end at the new size.
     */
    protected void truncateImpl(long size_) throws SQLException {
        if (bufferStart >= size_) {
            bufferStart = 0;
            bufferLength = 0;
        } else if (bufferStart + bufferLength > size_) {
            bufferLength = (int)(size_ - bufferStart);
        }
        super.truncateImpl(size_);
    }

    private int readCached(long position_, byte b[], int offset_, int length_) throws SQLException {
        int len;
        // A negative value, or one at or past bufferLength, means the position lies outside the
        // cached block.
        int bufPos = (int)(position_ - bufferStart);

        // reads larger than the buffer go straight to the underlying storage
        if((position_ == 0 && bufPos < 0) || length_ > bufferSize) {
            target.seek(position_);
            len = target.read(b, offset_, length_);
        }else{
            boolean full = true;

            if( bufPos < 0 || bufPos >= bufferLength ) {

                // Blocks are aligned to multiples of bufferSize: with bufferSize 2048 and position
                // 5000, newStart is 4096 and bufPos becomes 904.
                long newStart = (position_ / bufferSize) * bufferSize;

                target.seek(newStart);

                bufferLength = target.read(buffer, 0, bufferSize);
                bufferStart = newStart;
                bufPos = (int)(position_ - bufferStart);

                // The target has no data at or after the requested position, so end of data is
                // reported.
                if(bufferLength < 0 || bufPos >= bufferLength)
                    return -1;
                // A short block marks the end of the data, so no read into a following block is
                // tried.
                full = bufferLength >= bufferSize;
            }

            len = bufferLength - bufPos;

            if( len >= length_ ) {
                len = length_;
            }

            System.arraycopy(buffer, bufPos, b, offset_, len);

            // The request ran past the block end. The rest is read from the next block by
            // recursion: bufferLength 2048, bufPos 2000 and length 100 copies 48 bytes here, then
            // asks for 52 from bufferStart + 2048.
            if (len < length_ && full) {
                int readLen = readCached(bufferStart + bufferLength, b, offset_ + len, length_ - len);
                if(readLen > 0)
                    len += readLen;
            }
        }
        return len;
    }

    private void writeCached(long position_, byte[] b, int offset_, int length_) throws SQLException {
        target.seek(position_);

        target.write(b, offset_, length_);

        int offset = (int)(position_ - bufferStart);

        // The write must start inside the cached data or right at its end, and must fit in the
        // buffer. With bufferStart 4096, bufferLength 100 and a 50-byte write at 4196, offset is
        // 100 and the block grows to 150 bytes.
        if(offset >= 0 && offset <= bufferLength && bufferSize >= offset + length_) {

            System.arraycopy(b, offset_, buffer, offset, length_);

            if (offset + length_ > bufferLength)
                bufferLength = offset + length_;
        } else {
            // The block is dropped so that later reads reload from the target instead of serving
            // bytes this write replaced.
            bufferStart = 0;
            bufferLength = 0;
        }
    }
}
