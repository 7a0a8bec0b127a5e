/*
 * Reads the logical range of a SegmentList from its PositionedStorage as an InputStream. position
 * is the logical offset. Each read passes it to readByte or readBytes and then advances it by what
 * came back. skip and available clamp to the list length. mark and reset just save and restore
 * position, whatever readAheadLimit is.
 */
package com.valsalia.storage;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

/**
 * 把块存储内容转换输入流,很方便上下文输入输出的栈操作.<br>
 * 我们可以看到这里使用的SegmentList,需要字节块起始文件位置和数据内容长度来检索.
 */

public class StorageInputStream extends InputStream
{

    PositionedStorage storage;
    SegmentList segments;

    /**
     * Logical offset, from 0 up to segments.length().
     */
    long position;
    /**
     * Starts at 0, so reset without a mark goes back to the start.
     */
    long markPosition;


    public StorageInputStream(PositionedStorage storage, SegmentList segments)
    {
        this.storage = storage;
        this.segments = segments;
        this.markPosition = 0;
        this.position = 0;
    }


    @Override
    public int read() throws IOException
    {
        if (position < segments.length())
        {
            int rt;
            try
            {
                rt = segments.readByte(position, storage);
                if (rt >= 0) ++position;
            }
            catch (SQLException e)
            {
                // The SQLException keeps only its message in the IOException.
                throw new IOException(e.getMessage());
            }

            return rt;
        }
        else
        {
            return -1;
        }
    }

    @Override
    public int read(byte b[], int off, int len) throws IOException
    {
        if (position < segments.length())
        {
            // Clamped to what is left. For example, length 100, position 95 and len 10 read 5.
            if (len > segments.length() - position)
            {
                len = (int) (segments.length() - position);
            }


            int rt;
            try
            {
                rt = segments.readBytes(position, b, off, len, storage);
                // Advances by the bytes reported, which may be fewer than requested.
                if (rt > 0) position += rt;
            }
            catch (SQLException e)
            {
                throw new IOException(e.getMessage());
            }

            return rt;
        }
        else
        {
            return -1;
        }
    }


    @Override
    public long skip(long n) throws IOException
    {
        // For example, length 100, position 95 and n 10 skip 5. A negative n skips nothing.
        if (n > segments.length() - position)
        {
            n = (int) (segments.length() - position);
        }

        if (n < 0)
        {
            n = 0;
        }
        else
        {
            position += n;
        }
        return n;
    }


    @Override
    public int available() throws IOException
    {
        // All remaining bytes, cast to int.
        return (int) (segments.length() - position);
    }

    @Override
    public void close() throws IOException
    {
        // Only drops the storage reference.
        storage = null;
    }


    @Override
    public synchronized void mark(int readAheadLimit)
    {
        // There is no read-ahead limit, so reset can go back any distance.
        markPosition = this.position;
    }

    @Override
    public synchronized void reset() throws IOException
    {
        this.position = markPosition;
    }

    @Override
    public boolean markSupported()
    {
        return true;
    }
}
