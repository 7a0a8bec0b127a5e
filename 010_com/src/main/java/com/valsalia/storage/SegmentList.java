/*
 * Holds an ordered list of LockRange segments, each an offset and a length in a PositionedStorage,
 * plus the sum of their lengths. Together they read as one continuous logical range. addRange
 * appends a piece and merges it into the last segment when LockRange.extend accepts it. copyRange
 * copies a logical sub-range of another list. readBytes maps a logical offset to file offsets and
 * reads through readAt, keeping the last scan point so that reads moving forward do not start
 * over. transferSegments appends whole segments to a SerialBuffer.
 */
package com.valsalia.storage;

import java.sql.SQLException;

import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.SerialBuffer;

/**
 * SegmentList:记录存储中一组数据片段,每个元素表示为:LockRange(起始文件位置与数据长度).
 * 通过它可以把分散的片段当作一段连续数据来读取.
 */
public class SegmentList
{
    // 每个元素表示为:LockRange

    private ObjectArrayList segmentList = new ObjectArrayList();
    /**
     * Logical length: the sum of every length added, merged or not.
     */
    private int totalLength;


    public SegmentList()
    {
    }


    public int getSegmentCount()
    {
        return segmentList.getSize();
    }


    public int length()
    {
        return totalLength;
    }


    public void addSegment(byte tag, long offset, long length, boolean shared)
    {
        // Tag '=' goes to addRange and can merge. Any other tag is kept as its own tagged
        // LockRange, even when it sits right next to the last one. Both paths add to totalLength.
        if (tag == '=')
        {
            addRange(offset, length);
        }
        else
        {
            segmentList.add(new LockRange(tag, offset, length, shared));

            totalLength += length;
        }
    }

    /**
     * 增加一段数据片段,能与最后一段合并时直接扩展它.
     *
     * @param offset 所在区域起始位置
     * @param length 区域内数据尺寸
     */
    public void addRange(long offset, long length)
    {
        // A zero or negative length adds nothing.
        if (length > 0)
        {
            // When extend on the last range returns true, that range has taken in the new piece,
            // so only the total grows.
            if (segmentList.getSize() > 0
                    && ((LockRange) segmentList.elementAt(segmentList.getSize() - 1)).extend(offset, length))
            {
                totalLength += length;
            }
            else
            {
                segmentList.add(new LockRange(offset, length));
                totalLength += length;
            }
        }
    }

    public void copyRange(SegmentList sourceList, long offset, long length)
    {
        if (length > 0)
        {

            // pos is the logical start of segment i. For example, with source (100,10),(500,20),
            // offset 15 and length 8: segment 0 ends at 10 and is skipped. Segment 1 gives off =
            // 500+15-10 = 505 and len = 20-5 = 15, clipped to 8, so addRange(505,8) runs.
            for (int i = 0, pos = 0; i < sourceList.segmentList.getSize() && pos <= offset + length; i++)
            {
                LockRange z = (LockRange) sourceList.segmentList.elementAt(i);

                if (pos + z.length >= offset)
                {
                    long off = z.offset + offset - pos;
                    long len = z.length - (offset - pos);

                    if (len > length)
                    {
                        len = length;
                    }

                    addRange(off, len);

                    length -= len;

                    if (length <= 0)
                    {
                        break;
                    }

                    offset += len;
                }

                pos += z.length;
            }
        }
    }


    /**
     * A Cached Buffer-Byte for Single-Access.
     */
    private byte[] singleByteBuffer = new byte[1];

    /**
     * 读取一个字节,没有数据时返回 -1.
     */
    public synchronized int readByte(long n, PositionedStorage dataFile) throws SQLException
    {
        int len = readBytes(n, singleByteBuffer, 0, 1, dataFile);
        return (len <= 0) ? -1 : singleByteBuffer[0] & 0xff;
    }


    /**
     * Set the startIndex of next block to scan for offset.
     */
    private int cachedOffset = 0;


    /**
     * Set the index of next block to scan for offset.
     */
    private int cachedIndex = 0;


    public synchronized int readBytes(long offset, byte[] buffer, int start, int length, PositionedStorage dataFile) throws SQLException
    {
        int total = 0;
        if (length > 0)
        {
            // The cache only moves forward. A read before the cached segment starts the scan again
            // from segment 0.
            if (cachedOffset > offset)
            {
                cachedOffset = 0;
                cachedIndex = 0;
            }

            // cachedOffset is the logical start of segment cachedIndex. For example, with
            // (100,10),(500,20), reading offset 12 for 5 bytes skips segment 0 and reads
            // readAt(502,…,5). It then breaks before advancing, so the next read from 17 starts at
            // segment 1 again.
            while (cachedIndex < segmentList.getSize() && cachedOffset <= offset + length)
            {
                LockRange z = (LockRange) segmentList.elementAt(cachedIndex);
                // Uses >=, so an offset exactly at a segment's end gives len 0 there and moves on
                // to the next segment.
                if (cachedOffset + z.length >= offset)
                {
                    long off = z.offset + offset - cachedOffset;
                    int len = (int) (z.length - (offset - cachedOffset));

                    if (len > length)
                    {
                        len = length;
                    }

                    dataFile.readAt(off, buffer, start, len);

                    total += len;

                    length -= len;
                    if (length <= 0)
                    {
                        break;
                    }

                    start += len;

                    offset += len;
                }

                cachedOffset += z.length;

                ++cachedIndex;
            }
        }

        return total;
    }


    public int transferSegments(int start, SerialBuffer buffer, PositionedStorage dataFile) throws SQLException
    {
        int index = start;
        while (index < segmentList.getSize())
        {
            LockRange z = (LockRange) segmentList.elementAt(index);

            // Stops before a shared segment unless it is the first one. For example, with A, B
            // (shared), C: start 0 copies only A and returns 0, the index of the last copied
            // segment. Start 1 copies B and C and returns 3, the list size.
            if (z.shared && index > start)
            {
                --index;
                break;
            }

            // ensureBuffer makes room for the whole segment. The data goes in at the current size.
            int len = dataFile.readAt(z.offset, buffer.ensureBuffer(buffer.size() + (int) z.length), buffer.size(), (int) z.length);
            // The size grows by what readAt reports, which may be less than the segment length.
            buffer.setSize(buffer.size() + len);

            ++index;
        }

        return index;
    }
}
