/*
 * Stores variable-length records in a file made of fixed-size blocks that follow a 256-byte
 * header. The header holds a text banner, then at byte 128 a marker byte and three ints: the
 * offset of block 1, the block size and the next free block number. Blocks are numbered from 1 and
 * are handed out only by advancing nextFreeBlock, which close and reset write back at byte 137.
 * Each record starts with a small header of flags and variable-width lengths, followed by its
 * data, which may be compressed.
 */
package com.valsalia.concurrent;

import com.valsalia.global.ArrayUtils;
import com.valsalia.global.NumberCodec;
import com.valsalia.global.SQLState;

import java.sql.SQLException;

public class LargeObjectFile {

    private static final byte HEADER[] = "Examplesoft's Large Object File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes();

    private static final byte FILE_MARKER = (byte) 29;

    private static final int EXPECTED_BLOCK_SIZE = 256;

    private static final int MIN_CHUNK = 64, MAX_CHUNK = 128;

    private LargeObjectAccess file = null;

    private AbstractFile owner = null;

    private int firstBlock, blockSize;

    private int nextFreeBlock, blocksPerEntry;

    /**
     * Holds a record header when writing and the first 20 bytes of a record when reading; it is
     * reused by the read and write methods, which are synchronized on this object.
     */
    private byte headerBuffer[] = new byte[20];

    public AbstractFile getOwner() {
        return owner;
    }

    private IntPair nextChunk() {
        IntPair chunk = new IntPair(nextFreeBlock, blocksPerEntry);
        nextFreeBlock += blocksPerEntry;
        return chunk;
    }

    /**
     * Rounds up to whole blocks: with blockSize 64, a 70-byte record takes 2 blocks and
     * nextFreeBlock moves on by 2; the first of those blocks is returned.
     */
    private int reserveBlocks(int size) {
        int blockNumber = nextFreeBlock;
        nextFreeBlock += size / blockSize;
        if (size % blockSize != 0) {
            nextFreeBlock++;
        }
        return blockNumber;
    }

    protected void finalize() throws SQLException {
        close();
    }

    public synchronized void close() throws SQLException {
        if (file != null) {
            file.writeIntAt(137L, nextFreeBlock);
            file.close();
            file = null;
            owner = null;
        }
    }

    /**
     * Locks the first four bytes of the file as a whole-file lock, shared or exclusive. Any
     * failure is reported as the file being held by another process.
     */
    protected DataRegion lock(boolean shared, int timeout) throws SQLException {
        try {
            return file.lockRegion(null, 0L, 4L, shared, timeout);
        } catch (SQLException ex) {
            throw SQLState.SQLException("Large Object File " + file + " has been locked by another process", 270338);
        }
    }

    public LargeObjectFile(AbstractFile owner, int mode, int shared, OpenOptions options) throws SQLException {
        this.owner = owner;
        file = FileAccessFactory.open(owner, mode, shared, options);
        file.readAt(MIN_CHUNK * 2, headerBuffer);
        firstBlock = NumberCodec.getInt(headerBuffer, 1, 4);
        blockSize = NumberCodec.getInt(headerBuffer, 5, 4);
        nextFreeBlock = NumberCodec.getInt(headerBuffer, 9, 4);
        // Rejects the file unless the marker byte matches, block 1 starts right after the 256-byte
        // header, the block size is positive and the next free block is at least 1. The handle is
        // closed before the error is thrown.
        if (headerBuffer[0] != FILE_MARKER || firstBlock != EXPECTED_BLOCK_SIZE || blockSize < 1 || nextFreeBlock <= 0) {
            file.close();
            file = null;
            throw SQLState.SQLException("Examplesoft doesn't know that kind large object file.", 786689);
        }
        blocksPerEntry = 0;
        // Finds the smallest block count whose total reaches MIN_CHUNK: with blockSize 20 it is 4
        // (80 bytes), and with blockSize 256 it is 1.
        do {
            blocksPerEntry++;
        } while (blocksPerEntry * blockSize < MIN_CHUNK);
    }

    public synchronized void truncate(int size) throws SQLException {
        file.truncateTo(size);
    }

    /**
     * Builds the 256-byte header for a new file: block 1 at offset 256, the given block size
     * (sizes up to 20 become 64) and next free block 1.
     */
    public static final byte[] createHeader(int size) throws SQLException {
        if (size <= 20) {
            size = 64;
        }
        byte header[] = new byte[EXPECTED_BLOCK_SIZE];
        ArrayUtils.copyBytesAt(HEADER, header, 0);
        header[MIN_CHUNK * 2] = FILE_MARKER;
        NumberCodec.putInt(EXPECTED_BLOCK_SIZE, header, MIN_CHUNK * 2 + 1, 4);
        NumberCodec.putInt(size, header, MIN_CHUNK * 2 + 5, 4);
        NumberCodec.putInt(1, header, MIN_CHUNK * 2 + 9, 4);
        return header;
    }

    public AbstractFile createTemplate(int mode, OpenOptions options) throws SQLException {
        AbstractFile result = owner.createTempFile("TMPL", owner.getExtension());
        FileAccessFactory.initialize(result, createHeader((short) blockSize), mode, options);
        return result;
    }

    /**
     * Block 1 starts at firstBlock; with firstBlock 256 and blockSize 64, block 3 starts at 256 +
     * 2 * 64 = 384.
     */
    private long blockOffset(int pos) {
        return firstBlock + (pos - 1) * blockSize;
    }

    public synchronized byte[] readBlock(int blockNumber) throws SQLException {
        if (blockNumber < 1) {
            return null;
        }
        // head
        long filePos = this.blockOffset(blockNumber);
        file.readAt(filePos, headerBuffer);
        // In the first header byte, the low three bits give the byte width of the stored length
        // and the next three the width of the uncompressed length; 0x80 marks compressed data and
        // 0x40 a link to a further block.
        byte length = (byte) (headerBuffer[0] & 7);
        byte uncompressed = (byte) (headerBuffer[0] >>> 3 & 7);
        boolean zip = (headerBuffer[0] & 0x80) != 0;
        boolean linked = (headerBuffer[0] & 0x40) != 0;
        NumberCodec.getNumber(headerBuffer, 2, 2);
        int att = 4; // skip flags, reserved byte and block number
        int flength = NumberCodec.getInt(headerBuffer, att, length);
        att += length;
        int funcmp = NumberCodec.getInt(headerBuffer, att, uncompressed);
        att += uncompressed;
        // body
        if (linked)
            att += 4; // link
        byte b[] = new byte[funcmp]; // uncompressed size
        int pos = readChunk(file, filePos + att, zip, b, 0, flength);
        if (linked) {
            for (;;) {
                // Follows the chain of linked blocks, reading each one's length and flags and
                // appending its data at pos, until a link of zero or less ends it.
                int linkedBlock = NumberCodec.getInt(headerBuffer, att - 4, 4);
                if (linkedBlock <= 0) {
                    break;
                }
                filePos = blockOffset(linkedBlock);
                file.readRange(filePos, headerBuffer, 0, 13);
                length = (byte) (headerBuffer[0] & 7);
                zip = (headerBuffer[0] & 0x80) != 0;
                att = 2;
                flength = NumberCodec.getInt(headerBuffer, att, length);
                att += 4; // link
                pos = readChunk(file, filePos + att, zip, b, pos, flength);
            }
        }

        return b;
    }

    private static int readChunk(LargeObjectAccess file, long position, boolean zip, byte b[], int offset, int size) throws SQLException {
        int pos;
        if (zip) {
            byte temp[] = new byte[size];
            file.readRange(position, temp, 0, size);
            pos = NumberCodec.decompress(temp, b, offset);
        } else {
            pos = offset + file.readRange(position, b, offset, size);
        }
        return pos;
    }

    public int read(int blockNumber, byte b[], int length) throws SQLException {
        return write(blockNumber, b, 0, b.length, true, length);
    }

    /**
     * Counts the bytes needed to hold a non-negative value: 300 needs 2, 255 needs 1 and 0 needs
     * 0.
     */
    private static final int bytesNeeded(int value) {
        int count = 0;
        while (value > 0) {
            count++;
            value >>>= 8;
        }
        return count;
    }

    public synchronized int write(int blockNumber, byte b[], int offset, int length, boolean zip, int timeout) throws SQLException {
        DataRegion lock = lock(false, timeout);
        try {
            return writeChunk(blockNumber, b, offset, length, zip);
        } finally {
            DataRegion.release(lock);
        }
    }

    private int writeChunk(int blockNumber, byte b[], int offset, int length, boolean zip) throws SQLException {
        int ucmp = length;
        int fcmp = length;
        byte x = 0;
        // Only records longer than MIN_CHUNK are offered for compression.
        if (zip && length > MIN_CHUNK) {
            byte zip2[] = NumberCodec.compress(b, offset, fcmp, new byte[1024]);
            if (zip2.length < length + blockSize / 3) {
                x = (byte) 0x80;
                b = zip2;
                offset = 0;
                fcmp = zip2.length;
            }
        }
        int flength = bytesNeeded(fcmp);
        int funcmp = bytesNeeded(ucmp);
        // For a 300-byte record that is not compressed, both widths are 2, so the flag byte is 2 +
        // (2 << 3) = 18 and the record header is 4 + 2 + 2 = 8 bytes.
        headerBuffer[0] = (byte) (flength + (funcmp << 3) + x);
        headerBuffer[1] = 0; // reserved
        NumberCodec.putInt(blockNumber, headerBuffer, 2, 2);
        int attr = 4;
        NumberCodec.putInt(fcmp, headerBuffer, attr, flength);
        attr += flength;
        NumberCodec.putInt(ucmp, headerBuffer, attr, funcmp);
        attr += funcmp;
        // body
        int link = reserveBlocks(attr + fcmp);
        // Header and data are reserved together as one contiguous run of blocks, and the first
        // block number is returned as the record's handle.
        long filePos = blockOffset(link);
        file.writeBytesAt(filePos, headerBuffer, 0, attr);
        file.writeBytesAt(filePos + attr, b, offset, fcmp);
        return link;
    }

    /**
     * Discards every record by setting the allocator back to block 1 and cutting the file back to
     * the end of the header.
     */
    public synchronized int reset() throws SQLException {
        nextFreeBlock = 1;
        file.writeIntAt(137L, nextFreeBlock);
        file.truncate(firstBlock);
        return 1;
    }
}
