/*
 * Stores variable-length byte records in a file of fixed-size blocks that follows a 256-byte
 * header; from offset 128 the header holds a marker and three 4-byte ints: the data offset, the
 * block size and the next free block index. The constructor opens the storage and validates this
 * header. writeBlock appends one record under an exclusive storage lock and returns its first
 * block index, and readInto takes that index, reads the block header and follows any sub-block
 * pointers. Indexes start at 1. truncate resets the next free index to 1 and cuts the storage back
 * to the data offset.
 */
package com.dorlafen.io;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BinaryBuffer;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.SqlErrors;

import java.sql.SQLException;


public class LargeObjectFile {
    /**
     * Copied to offset 0 of every template header, ahead of the marker at offset 128.
     */
    private static final byte[] FILE_HEADER =
            "ACME's Large Object File\r\nPlease don't modify manually any byte, otherwise it's possible to lose data!\r\n".getBytes();
    private final static byte FILE_MARKER = 29;
    /**
     * HEADER_SIZE is the only data offset the constructor accepts. BLOCK_ALIGN (0x40) serves as
     * the target size in the pointer-size loop, the default block size, the compression threshold
     * and the sub-block flag bit. BLOCK_HEADER_FLAG marks compressed records.
     */
    private static final int HEADER_SIZE = 0x100,
            BLOCK_ALIGN = 0x40,
            BLOCK_HEADER_FLAG = 0x80;


    private AbstractLobStream storageHandle = null;
    private ArchiveNode file = null;
    private int dataOffset, blockSize, blockCount, pointerSize;
    /**
     * Scratch buffer shared by the constructor, readInto and writeBlock for the file header and
     * block headers; the two methods are synchronized, so they do not overwrite each other's
     * contents.
     */
    private byte[] headerBuffer = new byte[20];

    public ArchiveNode getFile() {
        return this.file;
    }

    /**
     * Reserves enough whole blocks for raw_len bytes, starting at the next free index, and returns
     * that index. For example, with blockCount 5, blockSize 64 and raw_len 130 it returns 5 and
     * sets blockCount to 5 + 2 + 1 = 8.
     */
    private int allocateBlocks(int raw_len) {
        int result = blockCount;
        blockCount = blockCount + raw_len / blockSize;
        if (raw_len % blockSize != 0) blockCount++;
        return result;
    }

    @Override
    protected void finalize() throws SQLException {
        // close makes this call do nothing once the object has already been closed explicitly.
        close();
    }

    // Header info at offset 128: marker, data offset (129), block size (133), block count (137).
    public synchronized void close() throws SQLException {
        // The first call nulls the stream and the file, so any later call, including the one from
        // finalize, does nothing.
        if (storageHandle != null) {
            storageHandle.close();
            storageHandle = null;
            file = null;
        }
    }

    /**
     * Locks the first four bytes of the storage, shared or exclusive, and reports any failure as a
     * locked-file error. The caller must close the returned handle, as writeBlock does in its
     * finally block.
     */
    protected CloseableHandle lockStorage(boolean shared, int timeout) throws SQLException {
        try {
            return storageHandle.openHandle(null, 0L, 4L, shared, timeout);
        } catch (SQLException ex) {
            throw SqlErrors.create("Large Object File " + storageHandle + " has been locked by another process", 721152);
        }

    }

    public LargeObjectFile(ArchiveNode file, int mode, int access, ConnectionSettings storage) throws SQLException {
        this.file = file;
        this.storageHandle = StorageFactory.openForRead(file, mode, access, storage);
        this.storageHandle.readAt(128L, this.headerBuffer);
        this.dataOffset = ByteCodec.readInt(this.headerBuffer, 1, 4);
        this.blockSize = ByteCodec.readInt(this.headerBuffer, 5, 4);
        this.blockCount = ByteCodec.readInt(this.headerBuffer, 9, 4);

        // Accepts only a matching marker, a data offset of exactly 0x100, a positive block size
        // and a block count of at least 1, which is the value createTemplateHeader writes.
        if (this.headerBuffer[0] != FILE_MARKER
                || this.dataOffset != HEADER_SIZE
                || blockSize < 1 || this.blockCount <= 0)
            throw SqlErrors.create("ACME doesn't know that kind large object file.",
                    786689);
        // pointerSize ends as the fewest blocks that cover BLOCK_ALIGN bytes: 1 for a block size
        // of 64 or more, 2 for 40, 64 for 1. The block-size check above guarantees that the loop
        // ends.
        this.pointerSize = 0;
        do {
            this.pointerSize++;
        } while (this.pointerSize * this.blockSize < BLOCK_ALIGN);
    }

    public synchronized void setBlockCount(int mid) throws SQLException {
        // Passes mid straight to the stream; the in-memory blockCount is not changed.
        storageHandle.setCapacity(mid);
    }

    public static final byte[] createTemplateHeader(int blockSize) throws SQLException {
        // Block sizes of 20 or less fall back to 64. The header starts with block count 1, so the
        // first record gets index 1 at offset 0x100.
        if (blockSize <= 20)
            blockSize = BLOCK_ALIGN;
        byte[] comp = new byte[HEADER_SIZE];
        ArrayUtil.copyBytesIntoAt(FILE_HEADER, comp, 0);
        comp[128] = FILE_MARKER;
        ByteCodec.writeLong(HEADER_SIZE, comp, 129, 4);
        ByteCodec.writeLong(blockSize, comp, 133, 4);
        ByteCodec.writeLong(1, comp, 137, 4);
        return comp;
    }

    public ArchiveNode createTemplate(int blocks, ConnectionSettings ss) throws SQLException {
        // Creates a sibling file named TMPL with the same extension and writes into it a fresh
        // header for this file's block size, with blocks passed on to StorageFactory.
        ArchiveNode pe = file.createFile("TMPL", file.getExtension());
        StorageFactory.writeAll(pe, createTemplateHeader((short) blockSize), blocks, ss);
        return pe;
    }

    private long blockPosition(int blockIndex) {
        // Index 1 maps to dataOffset; with dataOffset 256 and blockSize 64, index 3 starts at 256
        // + 2 * 64 = 384. The long cast keeps large indexes from overflowing int.
        return dataOffset + ((long) (blockIndex - 1)) * blockSize;
    }


    public byte[] readBytes(int index) throws SQLException {
        // Indexes below 1 are never allocated, so they give null rather than an error.
        if (index < 1) return null;
        BinaryBuffer mo = new BinaryBuffer();
        readInto(mo, index);
        return mo.toByteArray();
    }

    public synchronized void readInto(BinaryBuffer mo, int index) throws SQLException {
        long consider = blockPosition(index);
        storageHandle.readAt(consider, headerBuffer);
        // Header byte 0 holds two 3-bit byte counts (bits 0-2 and 3-5), 0x80 for compressed and
        // 0x40 for a following sub-block pointer. The destination buffer takes the larger of the
        // stored and the plain length, as compressed data is kept even when it is the longer.
        byte lengthSize = (byte) (headerBuffer[0] & 0x07),
                positionSize = (byte) ((headerBuffer[0] >>> 3) & 0x07);
        boolean Compressed = (headerBuffer[0] & BLOCK_HEADER_FLAG) != 0;
        boolean hasSubBlock = (headerBuffer[0] & BLOCK_ALIGN) != 0;
        ByteCodec.readInt(headerBuffer, 2, 2);
        int off = 4;
        // The lengths start at byte 4, after the two flag bytes and the 2-byte representation. The
        // stored length takes lengthSize bytes and the plain length takes positionSize bytes;
        // header byte 0x12, for example, gives 2 and 2, so the data starts at offset 8.
        int length = ByteCodec.readInt(headerBuffer, off, lengthSize);
        int position = ByteCodec.readInt(headerBuffer, off + lengthSize, positionSize);
        off = off + lengthSize + positionSize;
        // A sub-block pointer takes 4 more bytes after the lengths; the loop reads it back from
        // just before the data offset.
        if (hasSubBlock) off += 4;
        int pos = readBlock(storageHandle, consider + off, Compressed, mo.bufferWithCapacity(Math.max(position, length)), 0, length);
        if (hasSubBlock) do {
            int subblock = ByteCodec.readInt(headerBuffer, off - 4, 4);
            // A pointer of zero or less ends the chain.
            if (subblock <= 0)
                break;
            consider = blockPosition(subblock);
            storageHandle.writeAt(consider, headerBuffer, 0, 13);
            lengthSize = (byte) (headerBuffer[0] & 0x07);
            Compressed = (headerBuffer[0] & BLOCK_HEADER_FLAG) != 0;
            off = 2;

            length = ByteCodec.readInt(headerBuffer, off, lengthSize);
            off += 4;
            pos = readBlock(storageHandle, consider + off, Compressed, mo.getBuffer(), pos, length);
        } while (true);
        // pos counts the bytes placed in the buffer across every block, and it becomes the record
        // length.
        mo.setLength(pos);
    }

    /**
     * Calls writeAt for length bytes at offset consider, with dest at pos, and adds the returned
     * count to pos. For a compressed block, those bytes are decoded into a temporary buffer and
     * the decoded bytes are copied back over dest from pos. A count of zero or less leaves pos
     * unchanged.
     */
    private static int readBlock(AbstractLobStream storageHandle, long consider, boolean compressed, byte[] dest, int pos, int length) throws SQLException {
        int stored = storageHandle.writeAt(consider, dest, pos, length);
        if (stored > 0) {
            if (compressed) {
                BinaryBuffer t2 = new BinaryBuffer(length);
                stored = ByteCodec.decodeBytesInto(dest, pos, stored, t2);
                if (stored > 0) {
                    ArrayUtil.copyBytesIntoLimited(t2.getBuffer(), dest, pos, stored);
                    pos += stored;
                }
            } else {
                pos += stored;
            }

        }
        return pos;
    }

    /**
     * Returns the fewest bytes that hold a non-negative value: 0 for 0, 1 for 255, 2 for 256.
     * Negative values also give 0.
     */
    private static final int byteCountOf(int xint) {
        int clen = 0;
        while (xint > 0) {
            clen++;
            xint >>>= 8;
        }
        return clen;
    }

    /**
     * The whole write runs under an exclusive lock, released in finally: the block count is read
     * from the header under it and saved there before it is released. representation is stored
     * in header bytes 2-3 and the first allocated block index is returned.
     */
    public synchronized int writeBlock(int representation, byte[] bo, int off, int orglen, boolean introCompression, int timeout) throws SQLException {
        int length = orglen;
        boolean compressed = false;
        CloseableHandle pe = lockStorage(false, timeout);
        try {
            // Reads the next free index again under the lock, so blocks taken by other holders of
            // the lock since this object last looked are not reused.
            storageHandle.readAt(128L, headerBuffer);
            blockCount = ByteCodec.readInt(headerBuffer, 9, 4);
            // Compression is tried only for records over 64 bytes. The range from
            // ByteCodec.copyRange is used when it is shorter than the original plus a third of a
            // block; with 100 bytes and blockSize 64, that allows up to 120.
            if (introCompression && orglen > BLOCK_ALIGN) {
                byte[] content = ByteCodec.copyRange(bo, off, length);
                if (content.length < orglen + blockSize / 3)
                {
                    compressed = true;
                    bo = content;
                    off = 0;
                    length = content.length;
                }
            }

            int len = byteCountOf(length), raw = byteCountOf(orglen);
            // Each byte count must fit a 3-bit field of header byte 0.
            if (len > 7 || raw > 7)
                throw SqlErrors.create(orglen + " bytes is too big to store in large object file.", 139264);
            // A 200-byte record stored as 150 bytes gives len 1 and raw 1, so byte 0 is 0x09, or
            // 0x89 with the compression flag, and the header takes 4 + 1 + 1 = 6 bytes.
            headerBuffer[0] = (byte) (len + (raw << 3));
            if (compressed) headerBuffer[0] |= BLOCK_HEADER_FLAG;
            headerBuffer[1] = 0;
            ByteCodec.writeLong(representation, headerBuffer, 2, 2);
            int pptr = 4;
            ByteCodec.writeLong(length, headerBuffer, pptr, len);
            pptr += len;
            ByteCodec.writeLong(orglen, headerBuffer, pptr, raw);
            pptr += raw;
            // Blocks are allocated for the header and the data together, and representation now
            // becomes the first allocated index; the value written into bytes 2-3 keeps the
            // caller's argument.
            representation = allocateBlocks(pptr + length);
            long pos = blockPosition(representation);
            storageHandle.writeAt2(pos, headerBuffer, 0, pptr);
            storageHandle.writeAt2(pos + pptr, bo, off, length);
            storageHandle.writeIntAt(137L, blockCount);
        } finally {
            CloseableHandle.closeHandle(pe);
        }
        return representation;
    }

    public synchronized int truncate() throws SQLException {
        // Every record is dropped, and the next write starts again at index 1.
        blockCount = 1;
        storageHandle.writeIntAt(137L, blockCount);
        storageHandle.truncate(dataOffset);
        return 1;
    }
}
