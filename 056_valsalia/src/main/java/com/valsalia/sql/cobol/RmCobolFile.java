/*
 * Opens a block-structured record file and serves its rows. open reads the 1024-byte header,
 * checks four signature letters and the size fields, and loads one index-column descriptor per
 * field; it must succeed before anything else is used, because it sets recordLength, compressMode
 * and the scratch buffers. Records are run-length coded when compressMode is 2. compress and
 * decompress share one ByteWriter and lock on it. locateRow turns a block and rowId into an
 * absolute file offset through per-block rowId maps kept in blockCache. loadRowIndex builds those
 * maps under the lock on blockBuffer.
 */
package com.valsalia.sql.cobol;

import com.valsalia.concurrent.PageCache;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.ByteWriter;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.IntMap;
import com.valsalia.global.ParseList;

import java.sql.SQLException;

class RmCobolFile {

    /**
     * Field descriptors follow the header's first 256 bytes, each 0x24 (36) bytes long.
     */
    protected static final int headerSize = 1024;

    byte[] header = new byte[headerSize];

    /**
     * These come from header bytes 16 and 18, two bytes each. maxRecordSize sizes the shared
     * buffer and every row writer in listRows.
     */
    int minRecordSize, maxRecordSize;

    /**
     * spaceByte and zeroByte are the fill values that run codes expand to. They default to ' ' and
     * '0' unless header byte 20 is 2.
     */
    byte spaceByte, zeroByte, headerFlags, compressMode;

    /**
     * recordLength is the block size: both the file offsets and the length check use recordLength
     * * blockNumber.
     */
    int recordLength;

    int blockCount, recordCount, maxRecordCount;

    /**
     * Each row-table entry carries 4 bytes for every indexed field, so this count sets the entry
     * stride.
     */
    int indexedFieldCount;

    RmCobolIndexColumn[] fields = null;

    /**
     * Shared scratch space for compress, compressBounded and decompress; every use resets it and
     * holds its lock.
     */
    ByteWriter buffer;

    com.valsalia.global.IntKeyCache blockCache;

    /**
     * One block's bytes, reused by loadRowIndex only while holding this array's lock.
     */
    byte[] blockBuffer;

    /**
     * Returns null when the header is short or the signature does not match, but throws when a
     * recognised header has a bad tag or bad sizes.
     */
    protected static RmCobolFile open(PageCache file) throws SQLException {
        RmCobolFile rc = new RmCobolFile();
        return rc.readHeader(file) ? rc : null;
    }

    // 1 读取数据
    private boolean readHeader(PageCache file) throws SQLException {
        // Validates and loads the header. A file that is not this format gives false; a damaged
        // file of this format gives error 147456.
        int test;
        // A file shorter than 1024 bytes cannot hold a header, so it is reported as not this
        // format rather than as an error.
        if (file.read(0L, header) != headerSize) {
            return false;
        }
        // Header bytes 6 to 9 must match four fixed letters, each compared without regard to case.
        if ((0xff & header[6]) == 'R' || (0xff & header[6]) == 'r') {
            if ((0xff & header[7]) == 'M' || (0xff & header[7]) == 'm') {
                if ((0xff & header[8]) == 'K' || (0xff & header[8]) == 'k') {
                    if ((0xff & header[9]) != 'F' && (0xff & header[9]) != 'f') {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        // Header byte 1 must be exactly 1.
        test = header[1];
        if (test != 1) {
            throw ErrorFactory.createException("An invalid RMCobol tag information in header node", 147456);
        }
        minRecordSize = ByteUtil.readInt(header, 16, 2);
        maxRecordSize = ByteUtil.readInt(header, 18, 2);
        if (maxRecordSize < minRecordSize) {
            throw ErrorFactory.createException("An invalid RMCobol record size information", 147456);
        }
        // Header byte 20 equal to 2 means the header supplies its own space and zero bytes in
        // bytes 21 and 22.
        if (header[20] == 2) {
            spaceByte = header[21];
            zeroByte = header[22];
        } else {
            spaceByte = ' ';
            zeroByte = '0';
        }
        compressMode = header[23];
        headerFlags = header[24];
        recordLength = ByteUtil.readInt(header, 26, 2);
        blockCount = ByteUtil.readInt(header, 42, 4);
        // The cast to long stops int overflow: 65535 * 40000 = 2,621,400,000, which exceeds
        // Integer.MAX_VALUE. A file that is not a whole number of blocks is rejected.
        if (((long) recordLength) * blockCount != file.length()) {
            throw ErrorFactory.createException("An invalid RMCobol size information", 147456);
        }
        recordCount = ByteUtil.readInt(header, 50, 4);
        maxRecordCount = ByteUtil.readInt(header, 56, 4);
        // A record count above the maximum is only printed; loading continues.
        if (recordCount > maxRecordCount) {
            System.out.println("An invalid RMCobol record count information " + recordCount + ":" + maxRecordCount);
        }
        // 读取索引项
        int fieldCount = ByteUtil.readInt(header, 25, 1);
        // The field count comes from header byte 25. Descriptor i starts at 256 + 36*i; for
        // example, field 2 starts at 328.
        fields = new RmCobolIndexColumn[fieldCount];
        for (int i = 0; i < fieldCount; i++) {
            fields[i] = new RmCobolIndexColumn(header, 256 + (i * 0x24));
            if (fields[i].indexed) {
                indexedFieldCount++;
            }
        }
        buffer = new ByteWriter(maxRecordSize);
        blockCache = new com.valsalia.global.IntKeyCache(500, 1000);
        blockBuffer = new byte[recordLength];
        return true;
    }

    protected void onOpen(PageCache file) throws SQLException {
    }

    // 解压数据
    protected int decompress(byte[] src, int srcOffset, int srcLength, byte[] dest, PageCache file) throws SQLException {
        // Only mode 2 decodes, and it returns the decoded length. In any other mode dest is not
        // written and srcLength is returned unchanged.
        if (compressMode == 2) {
            synchronized (buffer) {
                buffer.setSize(0);
                decompressInto(src, srcOffset, srcLength, buffer, file);
                System.arraycopy(buffer.getBuffer(), 0, dest, srcOffset, buffer.size());
                return buffer.size();
            }
        } else {
            return srcLength;
        }
    }

    /**
     * Decodes one control byte at a time. Values 0 to 127 copy that many following bytes. Values
     * 128 to 191 emit v-126 spaces (131 gives 5). Values 192 to 211 emit v-190 zeros. Values 212
     * to 231 emit v-210 null bytes. Values 232 to 255 repeat the next byte v-229 times (232 gives
     * 3). Returns the number of source bytes consumed.
     */
    private int decompressInto(byte[] src, int srcOffset, int srcLength, ByteWriter dest, PageCache file)
            throws SQLException {
        int srcEnd = srcOffset + srcLength;
        int srcPos = srcOffset;
        int posSrc;
        for (posSrc = srcPos; posSrc < srcEnd; posSrc++) {
            int v = 0xff & src[posSrc];
            if (v <= 127) {// Read-Ahead Non-Repeating String
                // A literal run that would pass srcEnd stops decoding. The returned count then
                // ends at that control byte, so the caller can see the input was cut short.
                if (posSrc + 1 + v > srcEnd) {// 判断是否出界
                    return posSrc - srcOffset;
                } else {
                    dest.write(src, posSrc + 1, v);
                    posSrc += v;
                    continue;
                }
            } else if (v <= 191) {// Repeated spaces
                v -= 126;
                dest.fill(v, spaceByte);
            } else if (v <= 211) {// Repeated zeros
                v -= 190;
                dest.fill(v, zeroByte);
            } else if (v <= 231) {// Repeated nulls
                v -= 210;
                dest.fill(v, (byte) 0);
            } else {// Repeated Characters
                v -= 229;
                // The fill value is the byte after the control byte; the pre-increment consumes
                // it.
                dest.fill(v, src[++posSrc]);
            }
        }
        return posSrc - srcOffset;
    }

    // 压缩数据
    protected int compress(byte[] src, int srcOffset, int srcLength, byte[] dest, int destOffset) {
        // Encodes into the shared buffer, then copies the result to dest at destOffset. dest must
        // have room for the encoded length, which is returned.
        synchronized (buffer) {
            buffer.setSize(0);
            compressInto(src, srcOffset, srcLength, buffer);
            System.arraycopy(buffer.getBuffer(), 0, dest, destOffset, buffer.size());
            return buffer.size();
        }
    }

    // Returns -1 when the compressed size is not within limit - 3 .. limit
    protected int compressBounded(byte[] src, int srcOffset, int srcLength, byte[] dest, int destOffset, int limit) {
        // Encodes first; anything longer than limit is refused straight away.
        synchronized (buffer) {
            buffer.setSize(0);
            compressInto(src, srcOffset, srcLength, buffer);
            if (buffer.size() > limit) {
                return -1;
            }
            // This pass runs only while the output is shorter than limit-3. It reads the high
            // nibble of each control byte. Nibbles 0 and 1 are literal counts, and their data
            // bytes are skipped. The run-code groups from 0x80 upward are rewritten in place to
            // their group's base code.
            for (int posDest = 0; buffer.size() < limit - 3 && posDest < buffer.size(); posDest++) {
                int c = 0xff & buffer.byteAt(posDest);
                int n = c >> 4;
                switch (n) {
                case 0:
                case 1:
                    c++;
                    posDest += c;
                    break;
                case 8:
                case 9: // Repeated spaces
                    buffer.setByteAt(posDest, (byte) -128);
                    break;
                case 10:
                case 11: // Repeated zeros
                    buffer.setByteAt(posDest, (byte) -96);
                    break;
                case 12:
                case 13: // Repeated nulls
                    buffer.setByteAt(posDest, (byte) -64);
                    break;
                case 14:
                case 15: // Repeated Characters
                    buffer.setByteAt(posDest, buffer.byteAt(posDest + 1));
                    buffer.setByteAt(posDest, (byte) -32);
                    posDest += 2;
                    break;
                }
            }
            if (buffer.size() < limit - 3) {
                return -1;
            }
            System.arraycopy(buffer.getBuffer(), 0, dest, destOffset, buffer.size());
            return buffer.size();
        }
    }

    /**
     * For each position it counts the equal bytes that follow. A run of null, space or '0' bytes
     * becomes one code byte. Any other run becomes code 0xe0+repeat plus the byte itself; "AAAA"
     * gives repeat 3, so 0xe3 'A'. Single bytes from 0x20 to 0x7f are written as they are. Other
     * single bytes start a literal group.
     */
    private static int compressInto(byte[] src, int srcOffset, int srcLength, ByteWriter dest) {
        int srcEnd = srcOffset + srcLength;
        int posSrc = srcOffset;
        for (; posSrc < srcEnd; posSrc++) {
            int repeat = 0;
            while ((posSrc + repeat + 1) < srcEnd && src[posSrc] == src[posSrc + repeat + 1]) {
                // The loop breaks after repeat passes 30, so repeat is at most 31. Every run code
                // stays within one byte: 0xe0+31 = 0xff.
                if (++repeat > 30) {
                    break;
                }
            }
            int v = 0xff & src[posSrc];
            if (repeat > 0) {
                switch (src[posSrc]) {
                case 0:
                    dest.writeByte((byte) (0xa0 + repeat));
                    break;
                case ' ':
                    dest.writeByte((byte) (0x80 + repeat));
                    break;
                case '0':
                    dest.writeByte((byte) (0xc0 + repeat));
                    break;
                default:
                    dest.writeByte((byte) (0xe0 + repeat));
                    dest.writeByte(src[posSrc]);
                    break;
                }
                posSrc += repeat;
            } else if (v < 0x20 || v > 0x7f) {
                // The literal group grows until two adjacent bytes are equal. The decrement leaves
                // that pair out, so the next pass encodes it as a run. The group also stops after
                // 31 bytes.
                while (posSrc + repeat + 1 < srcEnd) {
                    if (src[posSrc + repeat] == src[posSrc + repeat + 1]) {
                        repeat--;
                        break;
                    } else {
                        if (++repeat > 30) {
                            break;
                        }
                    }
                }
                // The count byte holds repeat, then repeat+1 bytes follow. For 0x01 0x02 'a' 'a',
                // the loop stops at the 'a' pair with repeat 1, so it writes 0x01, 0x01, 0x02.
                dest.writeByte((byte) repeat);
                dest.write(src, posSrc, repeat + 1);
                posSrc += repeat;
            } else {
                dest.writeByte(src[posSrc]);
            }
        }
        return posSrc - srcOffset;
    }

    /**
     * The table's records in file order: each data block's (tag 6 or 7) row table entries, their
     * bytes decompressed where the file compresses them (compressMode 2); other blocks are passed by.
     */
    protected ParseList listRows(PageCache file) throws SQLException {
        // Each call allocates its own block array, so listRows does not touch blockBuffer or the
        // shared buffer.
        ParseList rows = new ParseList();
        byte[] block = new byte[recordLength];
        // Block 0 begins at file offset 0, where the header lives, so scanning starts at block 1.
        for (int b = 1; b < blockCount; b++) {
            file.read(b * ((long) recordLength), block);
            if (block[1] != 6 && block[1] != 7)
                continue;
            // Bytes 6 and 7 hold the end offset of the row table; entries start at byte 8.
            int end = ByteUtil.readInt(block, 6, 2);
            for (int i = 8; i < end;) {
                // An entry holds a 2-byte rowId, 4 bytes per indexed field, a 2-byte length, then
                // the data. With two indexed fields and an entry at 8, the length is at 18 and the
                // data starts at 20.
                i += 2 + 4 * indexedFieldCount;
                int length = ByteUtil.readInt(block, i, 2);
                i += 2;
                ByteWriter record = new ByteWriter(maxRecordSize);
                if (compressMode == 2)
                    decompressInto(block, i, length, record, file);
                else
                    record.write(block, i, length);
                rows.add(record.toByteArray());
                i += length;
            }
        }
        return rows;
    }

    /**
     * Returns the absolute offset of the row's entry: block * recordLength plus the entry's offset
     * in the block. Block 3 with recordLength 512 and entry offset 40 gives 1576. The first lookup
     * in a block loads and caches that block's map.
     */
    protected long locateRow(PageCache file, int block, int rowId) throws SQLException {
        IntMap m = (IntMap) blockCache.get(block);
        if (m == null) {
            m = loadRowIndex(file, block);
            blockCache.put(block, m);
        }
        // A negative result from the map is treated as an unknown rowId and raises error 147456.
        int offset = m.get(rowId);
        if (offset < 0) {
            throw ErrorFactory.createException(
                    new StringBuffer().append("An invalid RMCobol rowId information in data block ").append(block)
                            .append("：").append(rowId).toString(), 147456);
        }
        return block * ((long) recordLength) + offset;
    }

    /**
     * Maps each rowId to the offset of its entry, stepping through entries with the same layout
     * listRows uses. Entry offsets start at 8, so a positive value from put means the rowId was
     * already present.
     */
    private IntMap loadRowIndex(PageCache file, int block) throws SQLException {
        IntMap m = new IntMap(16);
        // blockBuffer is shared by every call, so it is read and parsed under its own lock.
        synchronized (blockBuffer) {
            file.read(block * ((long) recordLength), blockBuffer);
            if (blockBuffer[1] != 6 && blockBuffer[1] != 7) {
                throw ErrorFactory.createException(new StringBuffer()
                        .append("An invalid RMCobol tag information in data block ").append(block).toString(),
                        147456);
            }
            int offset = ByteUtil.readInt(blockBuffer, 6, 2);
            for (int i = 8; i < offset;) {
                int j = ByteUtil.readInt(blockBuffer, i, 2);
                if (m.put(j, i) > 0) {
                    throw ErrorFactory.createException(new StringBuffer()
                            .append("A duplicated RMCobol rowId information in data block ").append(block).toString(),
                            147456);
                }
                i += 2;
                if (this.indexedFieldCount > 0) {
                    i += 4 * indexedFieldCount;
                }
                i += 2 + ByteUtil.readInt(blockBuffer, i, 2);
            }
        }
        return m;
    }

}
