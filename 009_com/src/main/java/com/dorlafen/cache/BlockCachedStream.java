package com.dorlafen.cache;

import com.dorlafen.global.ArrayUtil;
import java.io.File;
import java.sql.SQLException;

/**
 * Buffers reads and writes on top of a backing file handler. Written data is
 * kept in memory as a dirty range until it is flushed to the handler.
 */
public class BlockCachedStream extends StreamReader
{
    /**
     * buffer holds stream bytes bufferStart..bufferEnd (inclusive) from index bufferOffset, with
     * -1 meaning empty. Unflushed writes are dirtyStart..dirtyEnd in dirtyBuffer, which is either
     * buffer or scratchBuffer. When it is scratchBuffer, dirtyStart sits at index 0.
     */
    private CacheConfig connection;
    private boolean temporary = true;
    private RandomAccessStore lob = null;

    private byte buffer[];                   // data currently loaded

    private int bufferOffset;                // start to use buffer

    private long bufferStart = -1;                 // stream offset of existing buffer data
    private long bufferEnd = -1;                   // stream offset of end of buffer data

    private boolean dirty = false;                 // the current buffer needs to be flushed
    private byte dirtyBuffer[] = null;       // the buffer holding the dirty data
    private long dirtyStart = -1;                  // follwing are start and end values
    private long dirtyEnd = -1;                    // for a new dirty block.


    private byte scratchBuffer[];            // small scratch buffer used for append

    private int bufferSize;        // size of buffer
    private int maxBufferSize; // the size the buffer may grow to


    /**
     * Open a buffered stream over an existing file.
     *
     * @param file     the file to read and write
     * @param startPos the position passed on to the file handler
     * @throws java.sql.SQLException if opening the handler fails
     */
    public BlockCachedStream(VirtualFile file, int startPos) throws SQLException
    {
        // The buffer starts at 4096 bytes and may grow to 65536 while writing.
        this(file.getOptions(), 65536);
        // the backing file is kept when this stream is released
        temporary = false;
        // Created after this(...) so that the connection field is already set.
        this.lob = DatabaseOpener.createHandler(file.getPath(), file, startPos, 4096, connection, 2048);
    }

    public BlockCachedStream(CacheConfig connection)
    {
        this.connection = connection;
    }

    public BlockCachedStream(CacheConfig _connection, int bufferSize)
    {
        this(_connection);
        this.maxBufferSize = bufferSize;
        setBuffer(new byte[4096], 0, 4096);
    }


    /**
     * Resets the ranges so the new array is treated as holding no stream data.
     */
    public void setBuffer(byte[] buffer, int offset, int length)
    {
        dirtyEnd = -1;
        dirtyStart = -1;
        bufferEnd = -1;
        bufferStart = -1;
        this.buffer = buffer;
        this.bufferOffset = offset;
        this.bufferSize = length;
    }

    @Override
    protected void finalize()
    {
        prepare();
    }


    @Override
    public void prepare()
    {
        // pending writes are flushed only for a kept file. A temporary file is deleted after
        // close, so its File is taken before lob is dropped. Flush and close errors are ignored
        // and lob is cleared either way. A second call finds lob null and only clears the fields.
        if (lob != null)
        {
            synchronized (connection)
            {
                final File _vf = lob.getFile();
                try
                {
                    try
                    {
                        if (!temporary) flushDirty();
                    }
                    finally
                    {
                        lob.close();
                    }
                }
                catch (SQLException ignore)
                {

                }
                lob = null;
                if (temporary)
                {
                    _vf.delete();
                }
            }
        }
        connection = null;
        buffer = null;
    }


    @Override
    public boolean isStreaming()
    {
        // Streaming only while nothing is backed by a file and no writes are pending.
        return lob == null && !dirty;
    }

    @Override
    public File getFile()
    {
        return lob == null ? null : lob.getFile();
    }

    public void flushDirty() throws SQLException
    {
        if (dirty)
        {
            // The temporary handler is created on the first flush.
            if (lob == null) lob = DatabaseOpener.openTemp("TMPX", connection);
            if (dirtyBuffer == scratchBuffer)
            {
                lob.writeRange(dirtyStart, dirtyBuffer, 0, (int) (dirtyEnd - dirtyStart) + 1);
            }
            else
            {
                // The offset into buffer is relative to bufferStart. Example: bufferStart 4096,
                // dirty 4100..4199 and bufferOffset 0 write 100 bytes from index 4.
                lob.writeRange(dirtyStart, buffer, bufferOffset + (int) (dirtyStart - bufferStart), (int) (dirtyEnd - dirtyStart) + 1);
            }
            dirty = false;
        }
    }

    @Override
    public long getLength() throws SQLException
    {
        if (!isClosed())
        {
            if (limit == Long.MAX_VALUE)
            {
                awaitPosition(limit);
            }
            return limit;
        }
        long offset = 0;
        synchronized (connection)
        {
            if (lob != null) offset = lob.fileLength();
        }
        // Unflushed writes may reach past the end of the file, so the dirty end counts toward the
        // length.
        if (dirty && dirtyEnd + 1 > offset) offset = dirtyEnd + 1;
        return offset;
    }

    @Override
    public void seekTo(long offset) throws SQLException
    {
        // check for data in the buffer which will past the new EOF
        if (offset < bufferSize)
        {
            // truncate the buffered data and the backing file
            if (dirty)
            {
                // The offset is compared with bufferSize, not bufferStart. For small offsets the
                // dirty range is cut (dirty 100..199 with offset 150 becomes 100..149; with offset
                // 50 it is dropped), and the backing handler is truncated as well.
                if (dirtyStart + 1 > offset)
                {
                    dirty = false;
                }
                else if (dirtyEnd + 1 > offset)
                {
                    dirtyEnd = offset - 1;
                }
            }
            if (bufferEnd + 1 > offset)
            {
                bufferEnd = offset - 1;
            }
            synchronized (connection)
            {
                if (lob != null)
                {
                    lob.truncateTo(offset);
                }
            }
        }
        else
        {
            flushDirty();

            if (lob != null)
                lob.truncateTo(offset);
        }
    }

    /**
     * Write bytes at the given file offset, keeping them buffered until flushed.
     */
    @Override
    public synchronized void writeAt(long fileOffset, byte[] buffer, int offset, int len) throws SQLException
    {
        // First stage: a write that starts inside bufferStart..bufferEnd+1 goes into buffer.
        // Whatever does not fit goes on to the scratch stage, and a write elsewhere goes there
        // directly.
        if (this.bufferStart < 0)
        {
            if (len <= 0) return;// there is nothing to write!

            // this is the first buffer data
            this.bufferEnd = fileOffset;
            this.bufferStart = fileOffset;
        }

        if (fileOffset >= this.bufferStart && fileOffset <= this.bufferEnd + 1)
        {
            // Only one dirty range is tracked, so scratch data must go out before buffer becomes
            // the dirty buffer.
            if (dirty && dirtyBuffer == scratchBuffer) flushDirty();  // flush scratch buffer to start new one
            long endRange = fileOffset - this.bufferStart + len;  // end of range we want in buffer

            // Headroom added when growing: 8192 bytes, or 32768 for writes over 2048. Example:
            // bufferStart 0, a 200-byte write at 4000 gives endRange 4200, and 4200 + 8192 = 12392
            // is within 65536, so buffer grows to 12392.
            int extra = 8192;
            if (len > 2048) extra = extra << 2;

            // grow the buffer if it is too small and still allowed to grow
            if (this.bufferSize < endRange && this.maxBufferSize >= endRange + extra)
            {
                this.buffer = ArrayUtil.resize(this.buffer, 0, this.bufferSize, (int) endRange + extra);
                dirtyBuffer = this.buffer;
                this.bufferSize = this.buffer.length;
            }

            // A positive interlen is the byte count that does not fit; it is carried into the
            // scratch stage.
            int interlen = (int) (endRange - this.bufferSize);

            if (interlen > 0)
            {
                len = len - interlen;
            }

            if (len > 0)
            {
                System.arraycopy(buffer, offset, this.buffer, this.bufferOffset + (int) (fileOffset - this.bufferStart), len);

                if (fileOffset + len - 1 > this.bufferEnd)
                {
                    this.bufferEnd = fileOffset + len - 1;
                }

                if (dirty)
                {
                    // extend range to cover the new bytes; any gap lies in the valid buffer
                    if (fileOffset < dirtyStart) dirtyStart = fileOffset;
                    if (dirtyEnd + 1 < fileOffset + len) dirtyEnd = fileOffset + len - 1;
                }
                else
                {
                    // make the complete buffer dirty
                    dirtyStart = fileOffset;
                    dirtyEnd = fileOffset + len - 1;
                    dirtyBuffer = this.buffer;
                    dirty = true;
                }
            }
            if (interlen <= 0) return;
            offset = offset + len;
            fileOffset = fileOffset + len;
            len = interlen;
        }

        // Dirty data in buffer is flushed before the scratch buffer takes over the single dirty
        // range.
        if (dirty && dirtyBuffer != scratchBuffer)
        {
            flushDirty();
        }

        if (!dirty)
        {
            dirtyEnd = fileOffset;
            dirtyStart = fileOffset;
        }
        if (fileOffset >= dirtyStart && fileOffset <= dirtyEnd + 1)
        {
            // The scratch buffer holds at most 32768 bytes counted from dirtyStart. The overflow
            // is flushed and written by the recursive call below.
            long endRange = fileOffset - this.dirtyStart + len;

            // lazily create buffer for use in no long term buffer
            if (scratchBuffer == null) scratchBuffer = new byte[32768];

            int interlen = (int) (endRange - scratchBuffer.length);

            if (interlen > 0)
            {
                len = len - interlen;
            }

            if (len > 0)
            {
                System.arraycopy(buffer, offset, scratchBuffer, (int) (fileOffset - this.dirtyStart), len);

                if (fileOffset + len - 1 > this.dirtyEnd)
                {
                    this.dirtyEnd = fileOffset + len - 1;
                }

                if (dirty)
                {
                    if (fileOffset >= dirtyStart && fileOffset <= dirtyEnd + 1)
                    {
                        // extend range
                        if (dirtyEnd + 1 < fileOffset + len) dirtyEnd = fileOffset + len - 1;
                    }
                }
                else
                {
                    // make the complete scratchBuffer dirty
                    dirtyStart = fileOffset;
                    dirtyEnd = fileOffset + len - 1;
                    dirtyBuffer = scratchBuffer;
                    dirty = true;
                }
            }
            if (interlen <= 0) return;
            offset = offset + len;
            fileOffset = fileOffset + len;
            len = interlen;
        }

        flushDirty();
        writeAt(fileOffset, buffer, offset, len);
    }

    /**
     * Read from the file at a certain offset.
     *
     * @param position the offset within the file from which to read
     * @param buf      the buffer to write data into.
     * @param offset   the offset within the buffer receiving the data
     * @param length   the number of bytes to read
     * @return the number of bytes read from the lob.
     * @throws SQLException if there was an error reading from the lob
     */
    @Override
    public synchronized int readAt(long position, byte buf[], int offset, int length) throws SQLException
    {
        // Waits until the requested range is available before reading.
        awaitPosition(position + length);

        // check if we have any data at all
        if (lob == null)
        {
            // Without a handler, only the in-memory range can be read; anything outside it returns
            // -1.
            if (position < this.bufferStart || position > this.bufferEnd)
            {
                return -1;
            }
        }
        else
        {
            // check that we have this read entirely in the buffer
            if (position < this.bufferStart || (position + length - 1) > this.bufferEnd)
            {
                if (dirty)
                {
                    // make sure we flush data if this read would use the dirty data
                    if (position + length > this.dirtyStart &&
                            position <= this.dirtyEnd)
                    {
                        // Dirty bytes overlapping the request are written first, so the handler
                        // read returns them.
                        flushDirty();
                    }
                }

                // check if we need to allocate the buffer
                if (position < this.bufferStart || position > this.bufferEnd)
                {
                    if (dirty)
                    {
                        flushDirty();
                    }

                    // switch back to a small block buffer for reading
                    if (maxBufferSize > 4096 && this.bufferSize != 4096)
                    {
                        // After this, maxBufferSize stays 4096, so later writes no longer grow the
                        // buffer.
                        maxBufferSize = 4096;
                        this.bufferSize = 4096;
                        this.buffer = new byte[this.bufferSize];
                    }

                    // round down to start of block where this read starts
                    long boffset = position / this.bufferSize * this.bufferSize;
                    int len = lob.readRange(boffset, this.buffer, this.bufferOffset, this.bufferSize);
                    this.bufferStart = boffset;
                    this.bufferEnd = boffset + len - 1;

                    // check that we have this read after the lob read
                    if (position < this.bufferStart || position > this.bufferEnd)
                    {
                        return -1;
                    }
                }
            }
        }

        // check how complete this read is from just the buffer
        int len = (int) (this.bufferEnd - position) + 1;
        if (len >= length)
        {
            System.arraycopy(this.buffer, this.bufferOffset + (int) (position - this.bufferStart), buf, offset, length);
            return length;
        }
        else
        {
            // We didn't get all the data we required
            System.arraycopy(this.buffer, this.bufferOffset + (int) (position - this.bufferStart), buf, offset, len);
            // The rest is read from the next block. A -1 from that call is ignored, so the count
            // of bytes copied so far is returned.
            int len2 = readAt(this.bufferEnd + 1, buf, offset + len, length - len);
            if (len2 > 0) len += len2;
        }

        return len;
    }

    /**
     * Load the block holding the given position into the buffer.
     *
     * @param position the offset within the file from which to read
     * @throws java.sql.SQLException if the seek action failed
     */
    public void prefetch(long position) throws SQLException
    {
        // Expects lob to be set. Dirty data is always flushed first so the block read below sees
        // it.
        if (dirty)
        {
            flushDirty();
        }
        // check that we have this read entirely in the buffer
        if (position < this.bufferStart || position > this.bufferEnd)
        {
            // round down to start of block where this read starts
            long boffset = position / this.bufferSize * this.bufferSize;
            int len = lob.readRange(boffset, this.buffer, this.bufferOffset, this.bufferSize);
            this.bufferStart = boffset;
            this.bufferEnd = boffset + len - 1;
        }
    }

}
