package com.valsalia.concurrent;

import java.sql.SQLException;

// Read cache over another layer; writes go straight through and update the cached block.
class BufferedFileLayer extends FileLayer {

    private byte[] buffer;
    private int bufferSize;

    // start position of current buffer in file
    private long bufferStart = 0;

    // count of bytes in buffer that have valid content
    // (may be less than actual buffer size e.g. near EOF)
    private int bufferValid = 0;

    /**
     * Position kept by this layer alone. base is re-seeked before every access, so its own
     * position never matters here.
     */
    private long position = 0;

    public BufferedFileLayer(WriteContext base, int bufferSize) throws SQLException {
        super(base);
        this.bufferSize = bufferSize;
        buffer = new byte[this.bufferSize];
    }

    /**
     * Only records the position. No I/O happens until the next read or write.
     */
    public void seek(long pos) throws SQLException {
        position = pos;
    }

    public int read(byte[] buff, int start, int count) throws SQLException {
        int readed = readBuffered(position, buff, start, count);
        if (readed > 0)
            position += readed;
        return readed;
    }

    public void write(byte[] buff, int start, int count) throws SQLException {
        writeBuffered(position, buff, start, count);
        position += count;
    }

    protected void truncate(long to) throws SQLException {
        if (bufferStart >= to) {
            // invalidate caches
            bufferStart = 0;
            bufferValid = 0;
        } else if (bufferStart + bufferValid > to) {
            bufferValid = (int) (to - bufferStart);
        }
        super.truncate(to);
    }

    /**
     * Returns the number of bytes copied, or -1 when start is at or past end of data.
     */
    private int readBuffered(long start, byte[] buff, int offset, int length) throws SQLException {
        int relPos = (int) (start - bufferStart);
        // Requests larger than the buffer, and reads at 0 while a later block is cached, go
        // straight to base and leave the cache untouched.
        if ((start == 0 && relPos < 0) || length > bufferSize) {
            // request larger than the buffer: read directly
            base.seek(start);
            return base.read(buff, offset, length);
        }

        // already buffered?
        boolean mightHaveMore = true;
        if (relPos < 0 || relPos >= bufferValid) {
            // no: fill buffer with the aligned block containing start
            long bufferPos = (start / bufferSize) * bufferSize;
            base.seek(bufferPos);
            bufferValid = base.read(buffer, 0, bufferSize);
            bufferStart = bufferPos;
            // re-calc pos
            relPos = (int) (start - bufferStart);
            // bufferValid < 0 is base reporting end of data. relPos >= bufferValid means start
            // lies past the data in a short last block.
            if (bufferValid < 0 || relPos >= bufferValid) {
                return -1;
            }
            // a short block means end of file was reached
            mightHaveMore = (bufferValid >= bufferSize);
        }
        // copy available chunk (no more than asked for)
        int availCount = bufferValid - relPos;

        // if data is larger than offered buffer, use just as much
        if (availCount >= length) {
            availCount = length;
        }
        System.arraycopy(buffer, relPos, buff, offset, availCount);

        // we have exhausted the buffer contents while more data was requested?
        if (availCount < length && mightHaveMore) {
            // YES: continue with the next block
            int countServed = readBuffered(bufferStart + bufferValid, buff, offset + availCount, length - availCount);
            // The -1 that the recursion returns at end of data is not added, so the partial count
            // is returned instead.
            if (countServed > 0)
                return availCount + countServed;
            else
                return availCount;
        } else {
            // NO: we could serve it from the buffer alone
            return availCount;
        }
    }

    /**
     * Write-through first, then keep the cache consistent with what base now holds.
     */
    private void writeBuffered(long start, byte[] buff, int offset, int length) throws SQLException {
        base.seek(start);
        base.write(buff, offset, length);
        //duplicate to buffer
        int relPos = (int) (start - bufferStart);
        // The cached block is patched only when the write starts inside or directly after its
        // valid data and fits in the buffer. Otherwise the cache is dropped, and the next read
        // reloads from base.
        if (relPos < 0 || relPos > bufferValid || bufferSize < relPos + length) {
            // invalidate buffer
            bufferStart = 0;
            bufferValid = 0;
        } else {
            System.arraycopy(buff, offset, buffer, relPos, length);
            // Appending 10 bytes at relPos 100 when bufferValid is 100 raises bufferValid to 110.
            if (relPos + length > bufferValid) {
                // writing has increased valid buffer contents
                bufferValid = relPos + length;
            }
        }
    }
}
