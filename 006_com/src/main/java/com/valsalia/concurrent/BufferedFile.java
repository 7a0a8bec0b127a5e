/*
 * Puts a single fixed-size read buffer in front of another store, and keeps its own position so
 * that seek only records where the next read or write starts. Reads fill the buffer from an offset
 * aligned to bufferSize and copy out of it. When a request runs past the bytes held, the read
 * chains on to the next aligned block. Writes go straight to the underlying store, and the buffer
 * takes a copy only when the write lands inside its valid bytes or directly after them; otherwise
 * the buffer is emptied. setLength trims or empties the buffer before passing the new length on.
 */
package com.valsalia.concurrent;

import java.sql.SQLException;

public class BufferedFile extends StoreWrapper 
{
    private int bufferSize;
    private byte[] buffer;
    private long bufferStart = 0;    // where the buffer starts
    private int bufferValid = 0;     // number of valid bytes in buffer.
    /**
     * Logical position of the next transfer; the underlying store is seeked only when data moves,
     * so its own position can differ from this one.
     */
    private long position = 0L;

    public BufferedFile(AbstractStore file, int bufferSize) throws SQLException 
    {
        super(file);
        this.bufferSize = bufferSize;
        buffer = new byte[this.bufferSize];
    }

    public void seek(long pos) throws SQLException 
    {
	    this.position = pos;
    }

    public int read(byte buf[], int offset, int len) throws SQLException 
    {
	    // Position advances only by the bytes actually returned, so a -1 end-of-data result leaves
	    // it unchanged.
	    int ret = readBuffered(position, buf, offset, len);
        if(ret > 0)
        {
            position += ret;
        }
	    return ret;
    }

    public void write(byte buf[], int offset, int len) throws SQLException 
    {
        writeBuffered(position, buf, offset, len);
	    // The full len is added because writeBuffered either writes every byte or throws before
	    // this line runs.
	    position += len;
    }

    protected void setLength(long where) throws SQLException 
    {
        // Truncating at or below the buffer start discards the buffer. Truncating inside the
        // cached range keeps only the bytes before the new end: bufferStart 4096, bufferValid 1000
        // and where 4500 leave 404 valid bytes.
        if (bufferStart >= where) 
        {
            bufferStart = 0;
            bufferValid = 0;
        }
        else if (bufferStart + bufferValid > where)
        {
            bufferValid = (int) (where - bufferStart);
        }
	    super.setLength(where);
    }

    private int readBuffered(long where, byte buf[], int offset, int len)throws SQLException 
    {
        long diff = where - bufferStart;
        // Gaps that do not fit in an int become -1, so they count as outside the buffer.
        int start = (diff < Integer.MIN_VALUE || diff > Integer.MAX_VALUE) ? -1 : (int) diff;
        // Requests larger than the buffer bypass it, as do reads at offset 0 while the buffer lies
        // beyond 0.
        if ((where == 0 && start < 0) || len > bufferSize) 
        {
            underlying.seek(where);
            return underlying.read(buf, offset, len);
        }
        boolean mightReadBeyond = true;
        if (start < 0 || start >= bufferValid) 
        {
            // Refills from the aligned block that holds where: bufferSize 4096 and where 5000 read
            // from 4096, giving start 904.
            long readAt = (where / bufferSize) * bufferSize;
            underlying.seek(readAt);
            bufferValid = underlying.read(buffer, 0, bufferSize);
            bufferStart = readAt;
            start = (int) (where - bufferStart);
            // A negative count, or a target past the bytes obtained, means end of data.
            if (bufferValid < 0 || start >= bufferValid) 
            {
                return -1;
            } 
            else if (bufferValid < bufferSize) 
            {
                // A short fill means the store ended inside this block, so the tail read below is
                // skipped.
                mightReadBeyond = false;
            }
        }
        int endDiff = bufferValid - start;
        if (endDiff >= len) 
            endDiff = len;
        System.arraycopy(buffer, start, buf, offset, endDiff);
        // Recurses from just past the cached bytes, which refills with the next block; a result of
        // 0 or -1 keeps the bytes already copied.
        if (endDiff < len && mightReadBeyond) 
        {
            int l2 = readBuffered(bufferStart + bufferValid, buf, offset + endDiff, len - endDiff);
            if (l2 > 0) 
            {
                endDiff += l2;
            }
        }
        return endDiff;
    }

    private void writeBuffered(long where, byte buf[], int offset, int len) throws SQLException 
    {
        // The store is written first, so if it throws, the buffer is left untouched.
        underlying.seek(where);
        underlying.write(buf, offset, len);
        long diff = where - bufferStart;
        int start = (diff < Integer.MIN_VALUE || diff > Integer.MAX_VALUE) ? -1 : (int) diff;
        // A write is cached only if it starts inside or at the end of the valid range and fits, so
        // the valid bytes stay contiguous: bufferValid 100, start 100 and len 50 give bufferValid
        // 150.
        if (start >= 0 && start <=bufferValid && bufferSize >= (start + len)) 
        {
            System.arraycopy(buf, offset, buffer, start, len);
            if (start + len > bufferValid) 
            {
                bufferValid = start + len;
            }
        } 
        else
        {
            // Dropping the buffer here means no stale copy of the overwritten bytes survives.
            bufferStart = 0;
            bufferValid = 0;
        }
    }
}
