/*
 * Stores large objects in a block file whose 512-byte header describes the chunk size and, for
 * each block level, a free chain of reusable blocks. readHeader must run before any write, because
 * it sets chunkSize, chainCount, chainCapacities and nextOffset. Data is written as linked blocks
 * whose sizes are multiples of chunkSize, and the root block may be compressed; close writes back
 * any free-chain state that changed. writeCustom streams Blob, Clob, Reader and InputStream values
 * into a chain and records its head and tail pointers. readCustom walks a chain into segments and
 * wraps them as read-only blob, clob, stream or reader objects.
 */
package com.valsalia.sql;

import com.dorlafen.global.BufferPool;
import com.dorlafen.global.ByteUtil;
import com.dorlafen.global.Context;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.LobCodec;
import com.dorlafen.global.SerialBuffer;
import com.dorlafen.global.StringCodec;
import com.valsalia.storage.PositionedStorage;
import com.valsalia.storage.EntryReader;
import com.valsalia.storage.SegmentList;
import com.valsalia.storage.StorageFactory;
import com.valsalia.storage.StorageInputStream;
import com.valsalia.storage.VfsEntry;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.SQLException;

public class LobStorage implements Context {
    protected static final byte[] HEADER = "Large Object File\r\nExemplar\r\n".getBytes();
    /**
     * Header fields are read relative to this index. At +1 is the block size (2 bytes), at +3 the
     * chunk size (2 bytes) and at +60 the level count. From +61 come 18-byte level entries: two
     * state bytes followed by two 8-byte pointers.
     */
    protected static final byte HEADER_TYPE_INDEX = 30;
    protected static final int BLOCK_SIZE = 512;
    /**
     * The number of bytes read as a block header; it is also the smallest chunk size readHeader
     * accepts.
     */
    protected static final int HEADER_LENGTH = 24;
    protected static final int MAX_CHUNK = 256;
    /**
     * Used only as a threshold: compression is tried for more than 64 bytes.
     */
    protected static final int MAX_LEVELS = 64;
    /**
     * A block of level i is (i + 1) * chunkSize bytes long, so maxBlockSize is the size of the top
     * level.
     */
    protected int chunkSize, maxBlockSize, chainCount;
    /**
     * The two state bytes of each level entry. They are equal when the level is unchanged since
     * readHeader; reusing a block increments the second byte, and close rewrites the entries whose
     * bytes differ.
     */
    protected byte[][] chainTable;// per-level chain state
    /**
     * The head and tail offsets of each level's free list; 0 in the head means the list is empty.
     */
    protected long[][] chainPointers;
    /**
     * How many bytes a block of each level uses for its size field.
     */
    protected int[] chainCapacities;
    protected static final int MODE_READ = 0, MODE_WRITE = 1;
    protected byte[] header = new byte[BLOCK_SIZE];
    protected PositionedStorage file = null;
    protected VfsEntry connection = null;
    /**
     * The end of the file, where new blocks are reserved; it is updated inside synchronized(this).
     */
    protected long nextOffset;
    protected BufferPool bufferPool = new BufferPool();
    /**
     * Holds a flag byte plus an 8-byte next pointer, and is shared under its own lock in readNext.
     */
    private byte[] pointerBuffer = new byte[9];

    protected byte getHeaderType() {
        return header[HEADER_TYPE_INDEX];
    }

    public VfsEntry getConnection() {
        return connection;
    }

    protected int flushConnection() throws SQLException {
        // The file is closed before the entry is deleted; the method returns 1.
        close();
        connection.delete();
        return 1;
    }

    protected int writeString(String name) throws SQLException {
        // The file is closed first, then the entry is re-pointed at a sibling with the given name
        // and the same extension.
        close();
        connection.assignFrom(connection.sibling(name, connection.getExtension()));
        return 1;
    }

    public LobStorage(VfsEntry entry, int mode, int flags) throws SQLException {
        connection = entry;
        file = StorageFactory.openWithDefaultBuffer(entry, mode, flags, entry.getSource());
    }

    /**
     * Example: chunkSize 64 and chainCount 4 give maxBlockSize 256, and the level table ends at 91
     * + 4 * 18 = 163, within the 512-byte block. A chunk size outside 24..256, fewer than two
     * levels or a table that overflows the block is rejected.
     */
    protected void readHeader() throws SQLException {
        file.readAt(0, header);
        int blockSize = ByteUtil.readUnsigned(header, HEADER_TYPE_INDEX + 1, 2);
        chunkSize = ByteUtil.readUnsigned(header, HEADER_TYPE_INDEX + 3, 2);
        chainCount = header[HEADER_TYPE_INDEX + 60];
        maxBlockSize = chunkSize * chainCount;
        if (header[HEADER_TYPE_INDEX] != getHeaderType() || (blockSize != BLOCK_SIZE || chunkSize < HEADER_LENGTH || chunkSize > MAX_CHUNK || chainCount < 2 || HEADER_TYPE_INDEX + 61 + chainCount * 18 > blockSize)) {
            throw ErrorFactory.create("Doesn't know that kind large object file.", 786689);
        }
        // length of resource
        nextOffset = connection.getLength();
        chainTable = new byte[chainCount][2];
        chainPointers = new long[chainCount][2];
        chainCapacities = new int[chainCount];
        // Pointers are loaded only for entries whose two state bytes are equal; other levels keep
        // 0 and so start with an empty free list.
        int pos = HEADER_TYPE_INDEX + 61;
        for (int i = 0; i < chainCount; i++) {
            chainTable[i][0] = header[pos++];
            chainTable[i][1] = header[pos++];
            if (chainTable[i][0] == chainTable[i][1]) {
                chainPointers[i][0] = ByteUtil.readLong(header, pos, 8);
                pos += 8;
                chainPointers[i][1] = ByteUtil.readLong(header, pos, 8);
                pos += 8;
            } else {
                pos += 16;
            }
            chainCapacities[i] = LobCodec.capacityFor((i + 1) * chunkSize);
        }
    }

    @Override
    protected void finalize() throws SQLException {
        // close is also called from finalize.
        close();
    }

    /**
     * Writes level entries starting at the same header offset readHeader used. Setting file to
     * null makes a second close do nothing.
     */
    public synchronized void close() throws SQLException {
        if (file != null) {
            int pos = HEADER_TYPE_INDEX + 61;
            for (int i = 0; i < chainCount; i++) {
                if (chainTable[i][0] != chainTable[i][1]) {
                    file.writeByteAt(pos++, chainTable[i][1]);
                    file.writeByteAt(pos++, chainTable[i][1]);
                    file.writeLongAt(pos, chainPointers[i][0]);
                    pos += 8;
                    file.writeLongAt(pos, chainPointers[i][1]);
                    pos += 8;
                } else {
                    pos += 18;
                }
            }
            file.close();
            file = null;
        }
    }

    /**
     * @param append           when true, the data is appended to the chain at pointer
     * @param updateFirstBlock only used when appending
     * @param compress         only applied to the first block of a new chain
     * @throws SQLException
     */
    public long[] writeBlock(long pointer, byte[] data, int from, int length, boolean append, boolean updateFirstBlock, boolean compress, int maxOrder) throws SQLException {
        // Appending returns {0, new tail}, while a fresh write returns {head, tail} of the new
        // chain.
        if (append) {
            long[] result = new long[2];
            result[1] = writeFirstBlock(pointer, updateFirstBlock, data, from, length, compress, maxOrder);
            return result;
        }
        return writeRootChain(data, from, length, compress, maxOrder);
    }

    /**
     * Update of first value
     */
    private long writeFirstBlock(long pointer, boolean updateFirstBlock, byte data[], int from, int len, boolean compress, int maxOrder) throws SQLException {
        // Tops up the spare space of the block at pointer when updateFirstBlock is set and the
        // block is not dirty. Bytes that do not fit go to a new chain linked from this block. The
        // result is the new tail, or the same pointer when everything fit.
        SerialBuffer buffer = bufferPool.acquire();
        file.readIntoAt(pointer, buffer, 0, HEADER_LENGTH);
        byte[] bytes = buffer.getBuffer();
        if (updateFirstBlock && !LobCodec.isDirty(bytes[0])) {
            int pos = 0;
            byte flag = bytes[pos++];
            int bc = LobCodec.getChainCount(flag) + 1, pb = LobCodec.getPrefixLength(flag);
            pos += 8;
            int total = ByteUtil.readUnsigned(bytes, pos, bc);
            int start = pos + bc;
            // total size-pointer size-chain size
            int dataSize = total - 9 - bc;
            if (pb > 0) {
                int space = ByteUtil.readUnsigned(bytes, start, pb);
                // Example: total 128, bc 2, pb 1 and space 20 give dataSize 117 and used 96. New
                // bytes are then written at start + 1 + 96, and the stored space shrinks by the
                // amount written.
                int used = dataSize - (pb + space);
                if (space > 0) { // there's buffer space
                    int count = space > len ? len : space;
                    // write remaining space after prefixSize
                    file.writeIntWidthAt(pointer + start, space - count, pb);
                    // write new space data
                    file.writeAt(pointer + (start + (pb + used)), data, from, count);
                    from += count;
                    len -= count;
                }
            }
        }
        if (len > 0) {
            long[] result = new long[2];
            writeChain(result, data, from, len, compress, maxOrder);
            // for new data block
            bytes[0] = LobCodec.setFlag(bytes[0], 0);
            // update new link
            ByteUtil.writeLong(result[0], bytes, 1, 8);
            file.writeAt(pointer, bytes, 0, 9);
            pointer = result[1];
        }
        bufferPool.release(buffer);
        return pointer;
    }

    private void writeChain(long result[], byte[] data, int from, int len, boolean compress, int maxOrder) throws SQLException {
        writeChainLevel(result, data, from, len, compress, maxOrder, 0);
    }

    private void writeChainLevel(long result[], byte[] data, int from, int len, boolean compress, int maxOrder, int level) throws SQLException {
        int mods = 0;
        // Compression is tried only where the caller asks for it (recursive calls pass false), and
        // it is kept only when the output is under five sixths of the input. For example, 600
        // bytes must compress below 500.
        if (compress && len > MAX_LEVELS) {
            SerialBuffer buffer = bufferPool.acquire();
            SerialBuffer raw = bufferPool.acquire();
            ByteUtil.compressInto(data, from, len, raw, buffer);
            if (buffer.size() < len * 5 / 6) { // compress with ratio,save more
                mods = 1;
                data = buffer.toByteArray();
                from = 0;
                len = data.length;
            }
            bufferPool.release(buffer);
            bufferPool.release(raw);
        }
        // whole block size
        int size = (9 + chainCapacities[chainCapacities.length - 1] + chainCapacities[1] + len + chunkSize - 1) / chunkSize * chunkSize; // max possible block size
        if (size > maxBlockSize) {
            size = maxBlockSize;
        }
        int order = size / chunkSize - 1; // new block level
        long offset;
        long[] ptrs = chainPointers[order];
        // A freed block of this level is reused when one exists. Marking the level as changed
        // makes close persist it; the list empties when head equals tail and otherwise advances to
        // the block's stored next pointer.
        synchronized (ptrs) {
            offset = ptrs[0]; // first
            if (offset > 0) { // reuse a freed block
                // upgrade the chain
                if (chainTable[order][0] == chainTable[order][1]) {
                    chainTable[order][1]++;
                    file.writeByteAt(HEADER_TYPE_INDEX + 61 + 18 * order + 1, chainTable[order][1]);
                }
                // advance the free list to the next block
                if (ptrs[0] == ptrs[1]) {
                    ptrs[1] = 0;
                    ptrs[0] = 0;
                } else {
                    ptrs[0] = readNext(offset);
                }
            }
        }
        // Growing the file reserves size bytes at the old end, and writing the new last byte
        // extends the file.
        if (offset <= 0) { // need to allocate more block
            synchronized (this) {
                offset = nextOffset;
                nextOffset += size; // expand the file size
                file.writeByteAt(nextOffset - 1, 0);// make sure physical space allocated. with -1
            }
        }
        // block data size
        int dataSize = size - 9 - chainCapacities[order];
        int continued, left;
        // A block that cannot hold everything is filled, and left is -1. Otherwise left records
        // the unused space, minus its own field, as prefix space later appends can fill.
        if (len >= dataSize) {
            continued = dataSize;
            left = -1;
        } else {
            continued = len;
            left = dataSize - (continued + chainCapacities[1]);
        }
        SerialBuffer buffer = bufferPool.acquire();
        byte[] bytes = buffer.ensureBuffer(HEADER_LENGTH);
        int pos = 0;
        byte flag = 0;
        // The flag packs the size-field width, a link bit when data continues, and the prefix
        // width when spare space is kept. The root block also gets flag 6, plus flag 7 when its
        // data was compressed.
        flag |= (chainCapacities[order] - 1) << 1;
        if (len > continued) {
            flag = LobCodec.setFlag(flag, 0);
        } else if (left >= 0) { // has space block, contains the prefix data
            flag |= chainCapacities[1] << 4;
        }
        if (level == 0) {
            flag = LobCodec.setFlag(flag, 6);
            if (mods != 0) {
                flag = LobCodec.setFlag(flag, 7);
            }
        }
        bytes[pos++] = flag;
        pos += 8; // pointer,size=8
        ByteUtil.writeInt(size, bytes, pos, chainCapacities[order]);
        pos += chainCapacities[order];
        if (left >= 0) { // left space, prefix size
            ByteUtil.writeInt(left, bytes, pos, chainCapacities[1]);
            pos += chainCapacities[1];
        }
        // The payload goes in first. The header is written last because its link is known only
        // after the remaining blocks are written.
        file.writeAt(offset + pos, data, from, continued);
        if (len > continued) {
            // The rest is written uncompressed. The deeper call leaves its own offset in
            // result[0], which becomes this block's link, and the deepest block sets result[1] to
            // the tail.
            writeChainLevel(result, data, from + continued, len - continued, false, maxOrder, level + 1);
            ByteUtil.writeLong(result[0], bytes, 1, 8);
        } else {
            result[1] = offset;
            ByteUtil.writeLong(0L, bytes, 1, 8);
        }
        file.writeAt(offset, bytes, 0, pos);
        // After the recursion unwinds, result[0] holds the root offset, that is, the head.
        result[0] = offset;
        bufferPool.release(buffer);
    }

    /**
     * Reads the next block pointer stored in the block at pointer, or 0 if there is none.
     */
    private long readNext(long pointer) throws SQLException {
        long next;
        // The shared 9-byte buffer is locked so that concurrent free-list walks do not mix their
        // reads.
        synchronized (pointerBuffer) {
            file.readFullyAt(pointer, pointerBuffer, 0, 9);
            next = LobCodec.hasNextBlock(pointerBuffer[0]) ? ByteUtil.readLong(pointerBuffer, 1, 8) : 0L;
        }
        return next;
    }

    /**
     * Writes the data as a new chain.
     */
    private long[] writeRootChain(byte[] data, int from, int len, boolean compress, int maxOrder) throws SQLException {
        // Returns {head, tail}, which writeCustom keeps as the root of a new value.
        long[] result = new long[2];
        writeChain(result, data, from, len, compress, 0);
        return result;
    }

    public long writeColumns(long pointer, boolean updateFirstBlock, Column[] columns, Object values[], boolean compress, int maxOrder) throws SQLException {
        // Only virtual columns are serialized, each as its size followed by its value, with the
        // fallback writer as context. The bytes are then appended through writeFirstBlock, and the
        // new tail is returned.
        SerialBuffer buffer = bufferPool.acquire();
        for (int i = 0; i < columns.length; i++) {
            if (columns[i].isVirtual()) {
                buffer.writeInteger(((VirtualColumn) columns[i]).getSize());
                buffer.serialize(values[i], this.fallbackWriter);
            }
        }
        long offsets = writeFirstBlock(pointer, updateFirstBlock, buffer.getBuffer(), 0, buffer.size(), compress, 0);
        bufferPool.release(buffer);
        return offsets;
    }

    /**
     * Appends each block's payload to simpleStream, starting at pointer. It stops at baseOffset or
     * at a block without a link. variables[1] counts final-marked blocks, and variables[0] is the
     * cut mark passed to truncate, updated at each final block. Recursion depth equals the chain
     * length.
     */
    protected int findLastBlock(long pointer, long baseOffset, SerialBuffer simpleStream, int[] variables) throws SQLException {
        SerialBuffer buffer = bufferPool.acquire();
        file.readIntoAt(pointer, buffer, 0, HEADER_LENGTH);
        byte[] bytes = buffer.getBuffer();
        int pos = 0;
        byte flag = bytes[pos++];
        boolean more = pointer != baseOffset && LobCodec.hasNextBlock(flag);
        int bc = LobCodec.getChainCount(flag) + /* chain size*/1, pb = LobCodec.getPrefixLength(flag);
        boolean last = LobCodec.isFinal(flag);
        boolean dirty = LobCodec.isDirty(flag);
        if (last) { // reach the last blocks
            truncate(simpleStream, variables[0]);
            variables[0] = dirty ? simpleStream.size() : -1;
            variables[1]++;
        }
        long poi = more ? ByteUtil.readLong(bytes, pos, 8) : 0;
        pos += 8;
        int total = ByteUtil.readUnsigned(bytes, pos, bc);
        pos += bc;
        // total size-pointer size-chain size
        int dataSize = total - 9 - bc;
        if (pb > 0) {
            // Spare prefix space is excluded, so only written bytes are read.
            dataSize -= pb + ByteUtil.readUnsigned(bytes, pos, pb); // exclude the prefix buffer length
            pos += pb;
        }
        int read = file.readIntoAt(pointer + pos, simpleStream, simpleStream.size(), dataSize);
        // The stream size grows only by what was actually read.
        if (read > 0) {
            simpleStream.setSize(simpleStream.size() + read);
        }
        bufferPool.release(buffer);
        return more ? findLastBlock(poi, baseOffset, simpleStream, variables) : variables[0];
    }

    protected void truncate(SerialBuffer buffer, int max) throws SQLException {
        // Bytes past max are moved to a pooled buffer, the stream is cut to max, and the moved
        // bytes are appended again; a negative max leaves the stream unchanged.
        if (max >= 0 && buffer.size() > max) {
            SerialBuffer pushback = bufferPool.acquire();
            ByteUtil.copyBytes(buffer.getBuffer(), max, buffer.size() - max, pushback);
            buffer.setSize(max);
            buffer.appendBuffer(pushback);
            bufferPool.release(pushback);
        }
    }

    //--- external inputstream support ---//
    private static final int TYPE_NONE = 0;
    protected static final int FLAG_TRUE = 1;

    /**
     * Receives values that are not lobs and is the serialization context used by writeColumns.
     */
    protected Context fallbackWriter;

    public void setLongWriter(Context writer) {
        this.fallbackWriter = writer;
    }

    /**
     * Returns the lob type code of a stream, reader, blob or clob value, or 0 for any other value.
     */
    public static byte typeOf(Object value) {
        // Stream and reader are tested before Blob and Clob.
        if (value instanceof InputStream) {
            return 63;
        } else if (value instanceof Reader) {
            return 64;
        } else if (value instanceof Blob) {
            return 61;
        } else if (value instanceof Clob) {
            return 62;
        } else {
            return 0;
        }
    }

    /**
     * A Number in values[0] gives the type code; otherwise the value's class decides it. The first
     * write builds a root chain with result = {head, tail}, and each later write appends at
     * result[1] and updates the tail. A lob with no bytes leaves values[0] null, and every
     * positive type returns true.
     */
    @Override
    public boolean writeCustom(SerialBuffer subbuffer, Object values[], Object value) throws SQLException {
        byte type;
        if (values[0] instanceof Number) {
            type = ((Number) values[0]).byteValue();
        } else {
            type = typeOf(value);
        }
        if (type > 0) {
            // Example: chunkSize 100 gives 1000 per read, capped at maxBlockSize.
            int chunk = 1024 / this.chunkSize * this.chunkSize; // big block size for per IO
            if (chunk > this.maxBlockSize) {
                chunk = this.maxBlockSize;
            }
            long[] result = new long[2];
            boolean hit = false;
            switch (type) {
            case 61: {
                Blob blob = (Blob) value;
                byte[] bytes;
                // JDBC Blob positions start at 1, and the step is the number of bytes returned.
                for (long b = 1; b <= blob.length(); b += bytes.length) {
                    bytes = blob.getBytes(b, chunk);
                    long[] poi = this.writeBlock(result[1], bytes, 0, bytes.length, hit, false, false, connection.getSource().blockFlags);
                    if (hit) {
                        result[1] = poi[1];
                    } else {
                        hit = true;
                        result = poi;
                    }
                }
                break;
            }
            case 62: {
                Clob clob = (Clob) value;
                values[0] = null;
                String content;
                // The chunk counts characters, so the UTF-8 encoded bytes may be longer than
                // chunk.
                for (long b = 1; b <= clob.length(); b += content.length()) {
                    content = clob.getSubString(b, chunk);
                    byte[] bytes = StringCodec.encode(content, "UTF-8");
                    long[] poi = this.writeBlock(result[1], bytes, 0, bytes.length, hit, false, false, connection.getSource().blockFlags);
                    if (hit) {
                        result[1] = poi[1];
                    } else {
                        hit = true;
                        result = poi;
                    }
                }
                break;
            }
            case 64: {
                Reader reader = (Reader) value;
                values[0] = null;
                char[] cs = new char[1024];
                try {
                    // read returns -1 at end of input; zero-length reads write nothing.
                    for (int i; (i = reader.read(cs)) >= 0;) {
                        if (i > 0) {
                            byte[] bytes = StringCodec.encode(new String(cs, 0, i), "UTF-8");
                            long[] poi = this.writeBlock(result[1], bytes, 0, bytes.length, hit, false, false, connection.getSource().blockFlags);
                            if (hit) {
                                result[1] = poi[1];
                            } else {
                                hit = true;
                                result = poi;
                            }
                        }
                    }
                } catch (IOException e) {
                    throw ErrorFactory.create("Failed to read reader value " + e.getMessage(), 139264);
                }
                break;
            }
            case 63: {
                InputStream stream = (InputStream) value;
                SerialBuffer streamBuffer = this.bufferPool.acquire();
                byte[] bytes = streamBuffer.ensureBuffer(1024);
                try {
                    for (int i; (i = stream.read(bytes, 0, 1024)) >= 0;) {
                        if (i > 0) {
                            long[] poi = this.writeBlock(result[1], bytes, 0, i, hit, false, false, connection.getSource().blockFlags);
                            if (hit) {
                                result[1] = poi[1];
                            } else {
                                hit = true;
                                result = poi;
                            }
                        }
                    }
                } catch (IOException e) {
                    throw ErrorFactory.create("Failed to read lob value " + e.getMessage(), 139264);
                } finally {
                    this.bufferPool.release(streamBuffer);
                }
                break;
            }
            // An unknown positive type writes nothing, which leaves values[0] null.
            default:
            }
            values[0] = result[0] == 0 ? null : result;
            return true;
        }
        if (fallbackWriter != null) {
            // Values that are not lobs go to the fallback writer with no values array.
            return fallbackWriter.writeCustom(subbuffer, null, value);
        } else {
            return false;
        }
    }

    /**
     * The flag byte is consumed. For any other byte, pos is stepped back so the fallback reader
     * sees it unconsumed, and UNHANDLED is returned when there is no fallback.
     */
    @Override
    public Object readCustom(byte[] bytes, int[] pos) throws SQLException {
        byte flag = bytes[pos[0]++];
        switch (flag) {
        case 61:
        case 62:
        case 63:
        case 64: {
            // The serialized value is the head and tail pair produced by writeCustom.
            long[] poi = (long[]) SerialBuffer.deserialize(bytes, pos);
            if (poi == null) {
                return null;
            }
            return readLob(flag, poi);
        }
        default:
            pos[0]--;
            return fallbackWriter != null ? fallbackWriter.readCustom(bytes, pos) : SerialBuffer.UNHANDLED;
        }
    }

    protected Object readLob(byte flag, long[] poi) throws SQLException {
        // The returned wrapper matches the codes from typeOf. Character types decode as UTF-8, the
        // charset writeCustom encodes with.
        SegmentList list = new SegmentList();
        readLobInto(flag, poi[0], poi[1], list);
        switch (flag) {
        case 61:
            return new ReadOnlyBlob(this.file, list);
        case 62:
            return new ReadOnlyClob(this.file, list, "UTF-8");
        case 63:
            return new StorageInputStream(this.file, list);
        case 64:
            return new EntryReader(this.file, list, "UTF-8");
        default:
            throw ErrorFactory.create("Dirty lob data type " + flag, 139264);
        }
    }

    private void readLobInto(byte flag, long offset, long base, SegmentList list) throws SQLException {
        // Follows links from offset and stops at base, the tail, even if that block still has a
        // link bit. Each block adds its payload, which excludes header and spare space, as one
        // segment; a dirty block aborts the read.
        SerialBuffer buffer = bufferPool.acquire();
        file.readIntoAt(offset, buffer, 0, 24);
        byte[] bytes = buffer.getBuffer();
        int pos = 0;
        byte c = bytes[pos++];
        boolean more = offset != base && LobCodec.hasNextBlock(c);
        int bc = LobCodec.getChainCount(c) + 1;
        int pb = LobCodec.getPrefixLength(c);
        boolean last = LobCodec.isFinal(c);
        if (LobCodec.isDirty(c)) {
            throw ErrorFactory.create("Dirty lob data", 139264);
        }
        long poi = more ? ByteUtil.readLong(bytes, pos, 8) : 0;
        pos += 8;// header
        int total = ByteUtil.readUnsigned(bytes, pos, bc);
        pos += bc;
        // total size-pointer size-chain size
        int dataSize = total - 9 - bc;
        if (pb > 0) {
            dataSize -= pb + ByteUtil.readUnsigned(bytes, pos, pb);
            pos += pb;
        }
        list.addSegment(flag, offset + pos, dataSize, last);
        bufferPool.release(buffer);
        if (more) {
            readLobInto(flag, poi, base, list);
        }
    }
}
