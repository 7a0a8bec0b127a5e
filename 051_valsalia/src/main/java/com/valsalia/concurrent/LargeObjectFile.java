/*
 * Stores variable-length byte records in a block file: a 256-byte header with marker, data start,
 * block size and next free block number at offset 128 is followed by fixed-size blocks numbered
 * from 1. writeRecordAt locks the header region, reloads the next free block number, appends the
 * record, compressed when that pays, into whole consecutive blocks and stores the advanced number
 * back, returning the record's first block number. readRecord takes that number, decodes the
 * record header and reads the value, following chained blocks when the chain flag is set. reset
 * empties the store back to block 1.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ByteArrayCopier;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.OpenOptions;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

/**
 * 非结构化的文件块存储类。
 * 
 */
public class LargeObjectFile
{

    /**
     * Written at offset 0 by createHeader; the constructor checks only the fields at
     * HEADER_OFFSET, never this text.
     */
    private static final byte[] HEADER = "Acme's Large Object File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n"
            .getBytes();
    private static final byte MARKER_BYTE = 0x1d;
    /**
     * Serves both as the header size and as the only accepted data start, so block 1 begins right
     * after the header.
     */
    private static final int EXPECTED_BLOCK_SIZE = 256;
    /**
     * Values of 64 bytes or less are never compressed, and header block sizes of 20 or less are
     * replaced by this value.
     */
    private static final int MIN_INLINE_SIZE = 64;
    private static final int HEADER_OFFSET = 128;
    public DbFile getLob()
    {
        return lob;
    }

    private FileAccess storage = null;
    private DbFile lob = null;
    private int dataStart;
    private int blockSize;
    /**
     * Next free block number, held at byte 137. Each write reads it again under the file lock and
     * stores it back.
     */
    private int length;
    /**
     * Fewest blocks that hold MIN_INLINE_SIZE bytes, set in the constructor and read only by
     * allocateRange.
     */
    private int recordBlocks;
    /**
     * Scratch for the header fields and for record headers; every user runs under the object's
     * monitor or in the constructor, since reads and writes overwrite it.
     */
    private byte[] buffer = new byte[20];

    private IntPair allocateRange()
    {
        IntPair range = new IntPair(length, recordBlocks);
        length += recordBlocks;
        return range;
    }

    /**
     * Reserves ceil(byteCount / blockSize) blocks at the end and returns the first one's number;
     * e.g. 106 bytes with blockSize 64 take 2 blocks, so length 5 becomes 7 and 5 is returned.
     */
    private int blocksFor(int byteCount)
    {
        int start = length;
        length += byteCount / blockSize;
        if (byteCount % blockSize != 0)
            length++;
        return start;
    }

    protected void finalize() throws SQLException
    {
        close();
    }

    public synchronized void close() throws SQLException
    {
        if (this.storage != null)
        {
            this.storage.release();
            this.storage = null;
            lob = null;
        }
    }

    protected FileRegionLock lock(boolean shared, int timeout)
            throws SQLException
    {
        try
        {
            // The 4 bytes at offset 0 are the region writers lock around the header update; any
            // SQLException from lockRange, not only contention, is reported as locked by another
            // process.
            return storage.lockRange(null, 0, 4, shared, timeout);
        } catch (SQLException e)
        {
            throw SQLState
                    .SQLException(
                            new StringBuffer()
                                    .append("Large Object File ")
                                    .append(storage)
                                    .append(" has been locked by another process")
                                    .toString(), 270338);
        }
    }

    public LargeObjectFile(DbFile lob, int mode, int accessMode, OpenOptions opt)
            throws SQLException
    {
        this.lob = lob;
        storage = DbFile.open(lob, mode, accessMode, opt);
        storage.readAt(HEADER_OFFSET, buffer);
        // Buffer offsets 1, 5 and 9 are file offsets 129, 133 and 137: data start, block size and
        // next free block number.
        dataStart = ByteConverter.readInt(buffer, 1, 4);
        blockSize = ByteConverter.readInt(buffer, 5, 4);
        length = ByteConverter.readInt(buffer, 9, 4);
        if (buffer[0] != MARKER_BYTE || dataStart != EXPECTED_BLOCK_SIZE
                || blockSize < 1 || length <= 0)
            throw SQLState
                    .SQLException(
                            "Acme doesn't know that kind large object file.",
                            786689);
        // Smallest count with count * blockSize >= 64, at least 1: blockSize 20 gives 4, blockSize
        // 256 gives 1.
        recordBlocks = 0;
        do
            recordBlocks++;
        while (recordBlocks * blockSize < MIN_INLINE_SIZE);
    }

    public synchronized void setMode(int mode) throws SQLException
    {
        storage.setMode(mode);
    }

    public static final byte[] createHeader(int blockSize) throws SQLException
    {
        // The header is one 256-byte block whose next free block number is 1, so the first record
        // lands at file offset 256.
        if (blockSize <= 20)
            blockSize = MIN_INLINE_SIZE;
        byte[] bytes = new byte[EXPECTED_BLOCK_SIZE];
        ByteArrayCopier.copy(HEADER, bytes, 0);
        bytes[HEADER_OFFSET] = MARKER_BYTE;
        ByteConverter.writeInt(EXPECTED_BLOCK_SIZE, bytes, HEADER_OFFSET + 1, 4);
        ByteConverter.writeInt(blockSize, bytes, HEADER_OFFSET + 5, 4);
        ByteConverter.writeInt(1, bytes, HEADER_OFFSET + 9, 4);
        return bytes;
    }

    public DbFile createTemplate(int accessMode, OpenOptions opt)
            throws SQLException
    {
        // Makes a TMPL file beside this one with the same extension and writes only a fresh header
        // with this file's block size, so it holds no records.
        DbFile template = DbFile.of("TMPL", lob.getExtension(), lob.getParentFile());
        DbFile.writeAll(template, createHeader((short) blockSize), accessMode, opt);
        return template;
    }

    private long offsetOf(int recordNum)
    {
        // Block numbers start at 1: block 1 sits at dataStart, block 3 with blockSize 64 at 256 +
        // 128 = 384.
        return dataStart + (recordNum - 1) * blockSize;
    }

    public synchronized byte[] readRecord(int recordNum) throws SQLException
    {
        if (recordNum < 1)
            return null;
        long recordStart = offsetOf(recordNum);
        storage.readAt(recordStart, buffer);
        // Flag byte: bits 0-2 give the byte width of the stored length, bits 3-5 the width of the
        // original length, bit 6 marks a chained record and bit 7 compression; bytes 2-3 hold the
        // type id and the lengths start at 4.
        byte countByteCount = (byte) (buffer[0] & 0x07);
        byte lengthByteCount = (byte) (buffer[0] >>> 3 & 0x07);
        boolean isCompressed = (buffer[0] & 0x80) != 0;
        boolean hasChainedRecord = (buffer[0] & 0x40) != 0;
        ByteConverter.readShort(buffer, 2, 2);
        int countStart = 4;
        int countEnd = countStart + countByteCount;
        // dataLength is the stored, possibly compressed, byte count; recordLength is the original
        // count and sizes the result.
        int dataLength = ByteConverter.readInt(buffer, countStart, countByteCount);
        int recordLength = ByteConverter.readInt(buffer, countEnd, lengthByteCount);
        int valueStart = countEnd + lengthByteCount;
        if (hasChainedRecord)
            valueStart += 4;
        // Rejects a header that runs past the bytes in buffer, a negative length, or stored data
        // that would not fit the result, allowing compressed data the blockSize / 3 slack that
        // writeBlock permits.
        if (valueStart > buffer.length || recordLength < 0
                || !fitsInto(isCompressed, dataLength, 0, recordLength))
            throw damagedRecord(recordNum);
        byte[] result = new byte[recordLength];
        int copied = readInto(storage, recordStart + valueStart, isCompressed,
                result, 0, dataLength);
        int chained;
        // Follows next-block numbers while they are positive; each chained block has its own flag
        // byte, a length at offset 2 and its value from offset 6, appended at copied.
        if (hasChainedRecord)
            while ((chained = ByteConverter.readInt(buffer, valueStart - 4,
                    4)) > 0)
            {
                long chunkStart = offsetOf(chained);
                storage.readAt(chunkStart, buffer, 0, 13);
                byte valueLengthBytes = (byte) (buffer[0] & 0x07);
                isCompressed = (buffer[0] & 0x80) != 0;
                int valueLength = ByteConverter.readInt(buffer, 2,
                        valueLengthBytes);
                if (copied < 0 || copied > recordLength
                        || !fitsInto(isCompressed, valueLength, copied,
                                recordLength))
                    throw damagedRecord(recordNum);
                valueStart = 6;
                copied = readInto(storage, chunkStart + valueStart,
                        isCompressed, result, copied, valueLength);
            }
        return result;
    }

    private boolean fitsInto(boolean isCompressed, int dataLength, int off,
            int capacity)
    {
        if (dataLength < 0)
            return false;
        long limit = (long) capacity - off;
        // Compressed data may exceed the space it expands into by up to blockSize / 3, the same
        // margin writeBlock accepts; blockSize 256 allows 85 extra bytes.
        if (isCompressed)
            limit += blockSize / 3;
        return dataLength <= limit;
    }

    private SQLException damagedRecord(int recordNum)
    {
        return SQLState.SQLException(new StringBuffer()
                .append("Large object ").append(recordNum).append(" of ")
                .append(lob).append(" is damaged.").toString(), 786689);
    }

    private static int readInto(FileAccess storage, long startsAt,
            boolean isCompressed, byte[] r, int off, int length)
            throws SQLException
    {
        int bytes;
        if (isCompressed)
        {
            byte[] cbuf = new byte[length];
            storage.readAt(startsAt, cbuf, 0, length);
            bytes = ByteConverter.decompress(cbuf, r, off);
        } else
        {
            // Adding off makes the return the end index in r rather than the count, which
            // readRecord carries on as copied.
            bytes = storage.readAt(startsAt, r, off, length);
            bytes += off;
        }
        return bytes;
    }

    public int writeRecord(int typeId, byte[] value, int timeout)
            throws SQLException
    {
        return writeRecordAt(typeId, value, 0, value.length, true, timeout);
    }

    private static final int byteLength(int value)
    {
        // Bytes needed for a value: 0 for 0 or any negative, 1 for 255, 2 for 256.
        int count = 0;
        for (; value > 0; value >>>= 8)
            count++;
        return count;
    }

    public synchronized int writeRecordAt(int typeId, byte[] value, int off,
            int len, boolean canCompress, int timeout) throws SQLException
    {
        // Taken with shared false and held from the header re-read until the new next free block
        // number is stored; the finally releases it even when a write fails.
        FileRegionLock lock = lock(false, timeout);
        try
        {
            storage.readAt(HEADER_OFFSET, buffer);
            length = ByteConverter.readInt(buffer, 9, 4);
            int index = writeBlock(typeId, value, off, len, canCompress);
            storage.writeIntAt(137, length);
            return index;
        } finally
        {
            FileRegionLock.releaseLock(lock);
        }
    }

    private int writeBlock(int typeId, byte[] value, int off, int len,
            boolean canCompress) throws SQLException
    {
        int originalSize = len;
        int size = len;
        boolean isCompressed = false;
        // Compression is tried only above 64 bytes and kept while shorter than len + blockSize /
        // 3, so the stored form may be longer than the original: blockSize 256 and len 100 accept
        // up to 184 bytes.
        if (canCompress && len > MIN_INLINE_SIZE)
        {
            byte[] dbuf = new byte[1024];
            dbuf = ByteConverter.compress(value, off, size, dbuf);
            if (dbuf.length < len + blockSize / 3)
            {
                isCompressed = true;
                off = 0;
                size = dbuf.length;
                value = dbuf;
            }
        }
        int valueByteCount = byteLength(size);
        int valueLengthByteCount = byteLength(originalSize);
        // Bit 0x40 is never set here, so a written record occupies consecutive blocks and
        // readRecord reads its value with one contiguous read.
        buffer[0] = (byte) (valueByteCount + (valueLengthByteCount << 3));
        if (isCompressed)
            buffer[0] |= 0x80;
        buffer[1] = 0;
        ByteConverter.writeInt(typeId, buffer, 2, 2);
        int bufPos = 4;
        ByteConverter.writeInt(size, buffer, bufPos, valueByteCount);
        bufPos += valueByteCount;
        ByteConverter.writeInt(originalSize, buffer, bufPos, valueLengthByteCount);
        bufPos += valueLengthByteCount;
        // Header and value take whole blocks at the end: 100 bytes written with canCompress false
        // get a 6-byte header, 106 bytes in all, which is 2 blocks of 64.
        int index = blocksFor(bufPos + size);
        long writeAt = offsetOf(index);
        storage.writeAt(writeAt, buffer, 0, bufPos);
        storage.writeAt(writeAt + bufPos, value, off, size);
        return index;
    }

    public synchronized int reset() throws SQLException
    {
        length = 1;
        // The next free block number returns to 1 and the file is cut to dataStart, leaving only
        // the header.
        storage.writeIntAt(137, length);
        storage.setLengthSyncTo(dataStart);
        return 1;
    }

}
