/*
 * Serves reads from one block-sized buffer that holds an aligned block of the delegate. Writes go
 * through to the delegate and are patched into the buffer when they land inside it. seek sets the
 * position and read and write advance it; setLength trims or drops the buffer so that it never
 * covers bytes past the new length.
 */
package com.dorlafen.concurrent;

import java.sql.SQLException;

public class SingleBufferStream extends DelegatingHandle
{
    private byte[] buffer;
    private int blockSize;
    /**
     * bufferStart and bufferLength describe the buffered range; a length of 0 means nothing is
     * buffered.
     */
    private long bufferStart = 0;
    private int bufferLength = 0;
    private long position = 0;

    public SingleBufferStream(ChunkReader reader, int blockSize)
            throws SQLException
    {
        super(reader);
        this.blockSize = blockSize;
        this.buffer = new byte[this.blockSize];
    }

    public void seek(long p) throws SQLException
    {
        this.position = p;
    }

    public int read(byte bytes[], int off, int len) throws SQLException
    {
        int j = readBuffered(this.position, bytes, off, len);
        if (j > 0)
        {
            this.position += j;
        }
        return j;
    }

    public void write(byte bytes[], int off, int len) throws SQLException
    {
        writeBuffered(this.position, bytes, off, len);
        this.position += len;
    }

    protected void setLength(long p) throws SQLException
    {
        if (this.bufferStart >= p)
        {
            this.bufferStart = 0;
            this.bufferLength = 0;
        }
        else if (this.bufferStart + this.bufferLength > p)
        {
            this.bufferLength = (int) (p - this.bufferStart);
        }
        super.setLength(p);
    }

    private int readBuffered(long position, byte b[], int off, int len)
            throws SQLException
    {
        boolean valid;
        int offset = (int) (position - this.bufferStart);
        int maxLen;
        // requests larger than the buffer go straight to the delegate
        if ((position == 0 && offset < 0) || len > this.blockSize)
        {
            this.delegate.seek(position);
            return this.delegate.read(b, off, len);
        }
        else
        {
            valid = true;
            if (offset < 0 || offset >= this.bufferLength)
            {
                // On a miss the buffer is refilled from the aligned block. With blockSize 512 and
                // position 1300, bytes 1024 to 1535 are read and offset becomes 276.
                long p = (position / this.blockSize) * this.blockSize;
                this.delegate.seek(p);
                this.bufferLength = this.delegate.read(this.buffer, 0,
                        this.blockSize);
                this.bufferStart = p;
                offset = (int) (position - this.bufferStart);
                // -1 means end of data: either the delegate had none, or position lies past the
                // end of a short block.
                if (this.bufferLength < 0 || offset >= this.bufferLength)
                {
                    return -1;
                }
                // A short read marks the last block, so the recursive read below is skipped.
                if (this.bufferLength < this.blockSize)
                {
                    valid = false;
                }
            }
            maxLen = this.bufferLength - offset;
        }
        int cpLen = maxLen < len ? maxLen : len;
        System.arraycopy(this.buffer, offset, b, off, cpLen);
        if ((cpLen < len) && valid)
        {
            int count = readBuffered(this.bufferStart + this.bufferLength, b,
                    off + cpLen, len - cpLen);
            if (count > 0)
            {
                cpLen += count;
            }
        }
        return cpLen;
    }

    private void writeBuffered(long position, byte b[], int off, int len)
            throws SQLException
    {
        this.delegate.seek(position);
        this.delegate.write(b, off, len);
        int offset = (int) (position - this.bufferStart);
        // The buffer is patched only when the write starts inside or right at the end of the
        // buffered data and stays within one block; any other write drops the buffer. With
        // bufferStart 1024 and bufferLength 300, a 100-byte write at 1324 gives offset 300, and
        // bufferLength becomes 400.
        if (offset < 0 || offset > this.bufferLength
                || this.blockSize < offset + len)
        {
            this.bufferStart = 0;
            this.bufferLength = 0;
        }
        else
        {
            System.arraycopy(b, off, this.buffer, offset, len);
            if (offset + len > this.bufferLength)
            {
                this.bufferLength = offset + len;
            }
        }
    }
}
