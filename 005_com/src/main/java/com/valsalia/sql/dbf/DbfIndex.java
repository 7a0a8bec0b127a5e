/*
 * Reads and writes a multi-index file made of 512-byte blocks. A root object parses the file
 * header and its table of index entries. One child object per entry parses that index's own header
 * and creates a DbfIndexNode2 handler with the node geometry. openIndexes builds the root first
 * and then the children; each child copies the root's block size and blocks-per-node and keeps the
 * root as parent. Children route node allocation (nextKey), release (setPosition) and header
 * flushes (setOption) through the root, so the root's allocation mark and single free slot are
 * shared by every index in the file. Header fields are cached in keyBuffer, edited in place and
 * marked dirty until setOption writes them back.
 */
package com.valsalia.sql.dbf;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.paradox.KeyBytes;
import com.valsalia.sql.AbstractIndexKey;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.IndexedCommand;
import com.valsalia.value.ColumnRef2;
import com.valsalia.value.ExternalSorter;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.util.Date;

class DbfIndex
        extends IndexedCommand {
    /**
     * Per-index counter kept at header bytes 4-7; nextKey adds and setPosition subtracts
     * blocksPerNode, so it moves by whole nodes' worth of blocks.
     */
    private int numRecords;
    /**
     * Root node offset of a child index, read from and written to header byte 248.
     */
    protected long rootOffset;
    /**
     * Free-list value at header byte 252 of a child index.
     */
    protected long freeListOffset;
    /**
     * Bytes per block: fixed at 512 by the root's refresh and copied to each child by the
     * constructor.
     */
    protected int blockSize;
    /**
     * First byte of the root header; the value 3 selects the entry table at byte 555 with 33-byte
     * names, any other value the table at 544 with 11-byte names.
     */
    protected int fileType;
    /**
     * Per-key entry size from child header bytes 18-19, as writeFieldDef computes it: key length
     * rounded up to four, plus four.
     */
    protected int entrySize = 0;
    /**
     * Keys per node from child header bytes 14-15.
     */
    protected int maxKeys = 0;
    /**
     * Null for the root; each child points at the root that owns block allocation.
     */
    protected DbfIndex parent = null;
    protected short collation;
    /**
     * Left at this value when header byte 9 holds none of the handled type codes; buildKey then
     * throws for every non-null value.
     */
    private int dataType = -80298029;
    /**
     * Index names from the root's entry table, one per entry, cut at the first zero byte.
     */
    private byte[][] nodeData;
    /**
     * Byte offset of each index header: the entry's block number times blockSize.
     */
    private int[] nodeOffsets;
    /**
     * Blocks per node from root header bytes 20-21; refresh rejects the header unless this times
     * 512 equals the size at bytes 22-23.
     */
    private int blocksPerNode;
    /**
     * Set whenever keyBuffer is edited; setOption writes keyBuffer back and clears it.
     */
    private boolean dirty = false;
    /**
     * Root only: the next block number to hand out, mirrored at root header byte 32.
     */
    private int allocatedNodes;
    static final int DEFAULT_FLAG = 0;
    /**
     * Root only: one freed node offset kept at header byte 36, or 0 when there is none; nextKey
     * reuses it at most once.
     */
    private int freeHead = 0;

    /**
     * Case order does not affect dispatch: 4 and 1024 return the first value, the ten listed flags
     * fall out of the switch to the last return, and any other value takes default and returns 0.
     */
    public long getOffset(int flags) {
        switch (flags) {
            case 4:
            case 1024:
                return 1073741824;
            default:
                return 0;
            case 1:
            case 2:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            case 256:
            case 512:
            case 2048:
        }
        return 4026531838L;
    }

    /**
     * Same dispatch as getOffset: 4 and 1024 give 1073741823, the ten listed flags reach the final
     * return of 1, and anything else returns 1024 from default.
     */
    public int getKeyLength(int flags) {
        switch (flags) {
            case 4:
            case 1024:
                return 1073741823;
            default:
                return 1024;
            case 1:
            case 2:
            case 8:
            case 16:
            case 32:
            case 64:
            case 128:
            case 256:
            case 512:
            case 2048:
        }
        return 1;
    }

    /**
     * Keeps the cached count and header bytes 4-7 in step; the header reaches storage only on the
     * next setOption.
     */
    private void adjustRecordCount(int delta) {
        numRecords += delta;
        ByteCodec.writeIntLE(numRecords, keyBuffer, 4, 4);
        dirty = true;
    }

    protected void setRootOffset(long rootOffset) {
        this.rootOffset = rootOffset;
        ByteCodec.writeLongLE(this.rootOffset, keyBuffer, 248, 4);
        dirty = true;
    }

    protected void setFreeListOffset(long freeListOffset) {
        this.freeListOffset = freeListOffset;
        ByteCodec.writeLongLE(this.freeListOffset, keyBuffer, 252, 4);
        dirty = true;
    }

    /**
     * Stores the byte size as a block count: rowCount 4096 with blockSize 512 writes 8 at byte 0,
     * and refresh multiplies it back by blockSize.
     */
    protected void setNodeCount(long rowCount) {
        this.rowCount = rowCount;
        ByteCodec.writeLongLE(this.rowCount / blockSize, keyBuffer, 0, 4);
        dirty = true;
    }

    /**
     * Node size in bytes, e.g. 512 × 2 = 1024 when the root header declares two blocks per node.
     */
    public int getBlockSize() {
        return blockSize * blocksPerNode;
    }

    /**
     * For a child, blockSize and blocksPerNode must be copied from parent before refresh, because
     * the child's refresh sizes keyBuffer as two blocks and scales offsets by blockSize.
     */
    protected DbfIndex(AbstractByteStore[] stores, int option, int nodeOffset, DbfIndex parent, byte[] buf, int nodeNumber, StorageConfig config, String name, short collation)
            throws SQLException {
        super(stores, option, nodeOffset, buf, nodeNumber, config, name);
        // A zero collation is replaced by the code page derived from label, when label is set.
        if (collation == 0 && this.label != null) {
            collation = DbfTable.charsetToCodePage(this.label);
        }
        this.collation = collation;
        if (parent != null) {
            this.parent = parent;
            this.blockSize = parent.blockSize;
            this.blocksPerNode = parent.blocksPerNode;
        }
        refresh();
    }

    /**
     * Picks the comparison by the index's SQL type: type 2 uses the packed numeric order and
     * ignores length, type 91 compares raw key bytes, and every other type goes through
     * DbfCollator with this index's collation.
     */
    public int compareRange(byte[] key, int offset, int length, byte[] other) {
        switch (getSqlType()) {
            case 2:
                return compareWithFlags(key, offset, other, 0);
            case 91:
                return KeyBytes.compare(key, offset, length, other, 0, other.length);
        }
        return DbfCollator.compare(this.collation, key, offset, length, other, 0, other.length);
    }

    // Compares two numeric keys; the sign bit lives in the high bit of the second byte.
    private static final int compareWithFlags(byte[] left, int leftOff, byte[] right, int rightOff) {
        // Both keys non-negative: the larger exponent byte wins, then the ten packed digit bytes
        // decide. Byte 0 is 52 plus the decimal exponent from doubleToBytes, so 12.5 (54) sorts
        // above 9 (53).
        if ((left[(leftOff + 1)] & 0x80) == 0) {
            if ((right[(rightOff + 1)] & 0x80) == 0) {
                if (left[leftOff] == right[rightOff]) {
                    return ArrayUtil.compare(left, leftOff + 2, 10, right, rightOff + 2, 10);
                }
                if (left[leftOff] < right[rightOff]) {
                    return -1;
                }
                return 1;
            }
        }
        // Both negative: the same tests with the results inverted, since a larger magnitude is the
        // smaller number.
        if ((left[(leftOff + 1)] & 0x80) == (right[(rightOff + 1)] & 0x80)) {
            if (left[leftOff] == right[rightOff]) {
                return -ArrayUtil.compare(left, leftOff + 2, 10, right, rightOff + 2, 10);
            }
            if (left[leftOff] < right[rightOff]) {
                return 1;
            }
            return -1;
        }
        // Signs differ: the negative key is the smaller one.
        if ((left[(leftOff + 1)] & 0x80) != 0) {
            return -1;
        }
        return 1;
    }

    /**
     * Parses the header at recordOffset into fields: the root reads the 512-byte file header and
     * its entry table, a child reads its own two-block index header.
     */
    public void refresh()
            throws SQLException {
        int off;
        if (this.parent == null) {
            byte[] buf = new byte[512];
            getCurrentIndex().readAt(this.recordOffset, buf);
            this.keyBuffer = ArrayUtil.copyRange(buf, 0, 512);
            this.fileType = buf[0];
            this.blockSize = 512;
            this.blocksPerNode = ByteCodec.readUnsignedLE(buf, 20, 2);
            int declaredNodeSize = ByteCodec.readUnsignedLE(buf, 22, 2);
            // E.g. two blocks per node requires 1024 at bytes 22-23; any mismatch aborts opening.
            if (this.blocksPerNode * this.blockSize != declaredNodeSize) {
                throw SqlErrors.createSqlException(
                        new StringBuffer().append("Invalid node size: ").append(declaredNodeSize).toString(),
                        139264);
            }
            int entryStride = ByteCodec.readUnsigned(buf, 26, 1);
            int entryCount = ByteCodec.readUnsigned(buf, 28, 1);
            this.allocatedNodes = ByteCodec.readUnsignedLE(buf, 32, 4);
            this.freeHead = ByteCodec.readUnsignedLE(this.keyBuffer, 36, 4);
            // The entry table can exceed 512 bytes: 40 entries of 32 bytes need 1280, so buf grows
            // before the second read.
            if (buf.length < entryStride * entryCount) {
                buf = new byte[entryStride * entryCount];
            }
            // writeHeader puts the first entry at 512 + 32 = 544, which is where the table is read
            // for any fileType other than 3.
            getCurrentIndex().readAt(this.recordOffset + (this.fileType == 3 ? 555 : 544), buf);
            off = 0;
            this.nodeData = new byte[entryCount][];
            this.nodeOffsets = new int[entryCount];
            for (int n = 0; n < entryCount; n++) {
                // Each entry starts with its index header's block number, turned into a byte
                // offset, followed by the name.
                int nodeBlocks = ByteCodec.readUnsignedLE(buf, off, 4);
                this.nodeOffsets[n] = (nodeBlocks * this.blockSize);
                this.nodeData[n] = ArrayUtil.copyUntil(buf, off + 4, this.fileType == 3 ? 33 : 11, (byte) 0);
                off += entryStride;
            }
        } else {
            // With 512-byte blocks the header spans 1024 bytes, because the filter text sits at
            // bytes 762-1023.
            this.keyBuffer = new byte[this.blockSize * 2];
            getCurrentIndex().readAt(this.recordOffset, this.keyBuffer);
            // Byte 0 holds a block count; setNodeCount writes it the same way.
            this.rowCount = (ByteCodec.readUnsignedLE(this.keyBuffer, 0, 4) * this.blockSize);
            this.numRecords = ByteCodec.readUnsignedLE(this.keyBuffer, 4, 4);
            // Bit 0x40 of byte 8 selects flag 2, otherwise flag 1; a non-zero byte 23 can still
            // force flag 2 below, and writeFieldDef sets both together.
            if ((this.keyBuffer[8] & 0x40) != 0) {
                setFlags(2);
            } else {
                setFlags(1);
            }
            // Maps the stored type code to the SQL type that buildKey and compareRange switch on;
            // an unknown code leaves dataType at its initial value.
            switch (this.keyBuffer[9]) {
                case 43:
                case 73:
                    this.dataType = 4;
                    break;
                case 67:
                    this.dataType = 12;
                    break;
                case 68:
                    this.dataType = 91;
                    break;
                case 78:
                    this.dataType = 2;
                    break;
                case 64:
                    this.dataType = 93;
            }
            // Key length in bytes, capped at 100 by writeFieldDef; intArray exposes the same
            // value.
            this.position = ByteCodec.readUnsignedLE(this.keyBuffer, 12, 2);
            this.maxKeys = ByteCodec.readUnsignedLE(this.keyBuffer, 14, 2);
            this.entrySize = ByteCodec.readUnsignedLE(this.keyBuffer, 18, 2);
            if ((getFlags() != 2)
                    && (this.keyBuffer[23] != 0)) {
                setFlags(2);
            }
            // The key expression is zero-terminated within bytes 24-243 and decoded with label as
            // charset.
            int end = 24;
            while ((end < 244) &&
                    (this.keyBuffer[end] != 0)) {
                end++;
            }
            if (end > 24) {
                this.errorText = StringUtil.newString(this.keyBuffer, 24, end - 24, this.label);
            }
            // Byte 245 set to 1 marks a filter expression stored zero-terminated from byte 762.
            if (this.keyBuffer[245] == 1) {
                int doEnd = 762;
                while ((doEnd < 1024) &&
                        (this.keyBuffer[doEnd] != 0)) {
                    doEnd++;
                }
                if (doEnd > 762) {
                    this.sourceName = StringUtil.newString(this.keyBuffer, 762, doEnd - 762, this.label);
                }
            }
            this.rootOffset = ByteCodec.readUnsignedLE(this.keyBuffer, 248, 4);
            this.freeListOffset = ByteCodec.readUnsignedLE(this.keyBuffer, 252, 4);
            // Bit 0x08 of byte 8, which writeFieldDef sets from the column's flagArray[0].
            this.flagArray = new boolean[]{
                    (this.keyBuffer[8] & 0x8) != 0
            };
            this.intArray = new int[]{
                    this.position
            };
            parseIndexExpression(this.label, false);
            this.indexHandler = new DbfIndexNode2(this, this.blocksPerNode, this.blockSize);
        }
    }

    /**
     * Writes a new file: a 512-byte header, one 32-byte entry per column from byte 544,
     * zero-filled blocks after the entry table, and, through writeFieldDef, a two-block header
     * plus an empty root node per column.
     */
    protected static final void writeHeader(boolean hasMdx, AbstractByteStore store, String tableName, boolean isMdx, ColumnInfo[] columns, short recordSize, boolean isSorted, String charset)
            throws SQLException {
        int position = 0;
        byte[] header = new byte[512];
        header[0] = 2;
        Date date = new Date(DateUtils.currentMillis());
        ByteCodec.writeIntBE(com.valsalia.paradox.DateUtil.getYear(date) % 100 + 100, header, 1, 1);
        ByteCodec.writeIntBE(com.valsalia.paradox.DateUtil.getMonth(date), header, 2, 1);
        ByteCodec.writeIntBE(com.valsalia.paradox.DateUtil.getDayOfMonth(date), header, 3, 1);
        ArrayUtil.copy(StringUtil.getBytes(tableName, charset), header, 4, 8);
        int blockSize = 512;
        int maxWidth = 0;
        // The widest column's position picks blocks per node: up to 32 gives 1, 33-64 gives 2,
        // 65-100 gives 4, above 100 gives 8; e.g. a widest width of 40 makes 1024-byte nodes.
        for (int idx = 0; idx < columns.length; idx++) {
            if (maxWidth < columns[idx].position) {
                maxWidth = columns[idx].position;
            }
        }
        int blockFactor;
        if (maxWidth > 32) {
            if (maxWidth > 64) {
                if (maxWidth > 100) {
                    blockFactor = 8;
                } else {
                    blockFactor = 4;
                }
            } else {
                blockFactor = 2;
            }
        } else {
            blockFactor = 1;
        }
        ByteCodec.writeIntLE(blockFactor, header, 20, 2);
        ByteCodec.writeIntLE(blockSize * blockFactor, header, 22, 2);
        header[24] = (hasMdx ? (byte) 1 : (byte) 0);
        header[25] = 48;
        int fieldCount = columns.length;
        // Entry stride 32 and entry count, the same fields refresh reads at bytes 26 and 28.
        ByteCodec.writeIntBE(32, header, 26, 1);
        ByteCodec.writeIntBE(fieldCount, header, 28, 1);
        header[30] = ((byte) (fieldCount + 1));
        header[31] = ((byte) recordSize);
        // First free block: column headers start at block 4 and take two blocks each, then root
        // nodes take blockFactor blocks each; three columns with factor 2 give 4 + 6 + 6 = 16.
        ByteCodec.writeIntLE(4 + 2 * fieldCount + blockFactor * fieldCount, header, 32, 4);
        header[44] = header[1];
        header[45] = header[2];
        header[46] = header[3];
        store.writeFully(position, header);
        // The buffer is reused for the entry table; its first 32 bytes stay zero apart from byte
        // 17, so the first entry lands at file byte 544.
        ArrayUtil.clear(header);
        header[17] = 1;
        int bufPos = 32;

        // Column header blocks and root node blocks are counted in parallel, so each column's
        // entry and header point to the matching pair.
        int fieldOffset = 4;
        int exprOffset = fieldOffset + columns.length * 2;
        for (int f = 0; f < columns.length; f++) {
            // A full 512-byte chunk is flushed, and the next entries continue from the start of a
            // fresh chunk.
            if (bufPos >= header.length) {
                position += header.length;
                store.writeFully(position, header);
                ArrayUtil.clear(header);
                bufPos = 0;
            }
            ByteCodec.writeIntLE(fieldOffset, header, bufPos, 4);
            ArrayUtil.copy(ValueConverter.toBytes(columns[f].getIndexName(charset), charset), header, bufPos + 4, 11);
            int fieldType = SqlValues.getSqlType(columns[f].getData());
            DbfIndexCursor cursor = null;
            // A column backed by a DbfIndexCursor marks byte 15 of its entry and enables the
            // auto-increment and timestamp codes below.
            if ((columns[f].getData() instanceof ColumnRef2)) {
                Object value = ((ColumnRef2) columns[f].getData()).getValue();
                if ((value instanceof DbfIndexCursor)) {
                    cursor = (DbfIndexCursor) ((ColumnRef2) columns[f].getData()).getValue();
                    header[(bufPos + 15)] = 16;
                }
            }
            header[(bufPos + 19)] = 2;
            int typeCode = 67;
            int fieldLength = 10;
            // Integer types get a 4-byte integer code only when isSorted is set, otherwise they
            // fall through to the 12-byte numeric code; time and timestamp types get the 8-byte
            // timestamp code only with isSorted and a cursor, otherwise the 8-byte date code.
            // Types not listed keep code 67 and length 10.
            switch (fieldType) {
                case 4:
                case 5:
                case -6:
                    if (isSorted) {
                        typeCode = 73;
                        if ((cursor != null) && (cursor.isAutoIncrement())) {
                            typeCode = 43;
                        }
                        fieldLength = 4;
                        break;
                    }
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                case 1112:
                case -5:
                    typeCode = 78;
                    fieldLength = 12;
                    break;
                case 1:
                case 12:
                case -1:
                case -2:
                case -3:
                case -4:
                    typeCode = 67;
                    fieldLength = columns[f].position;
                    break;
                case 92:
                case 93:
                    if ((isSorted) && (cursor != null)) {
                        typeCode = 64;
                        fieldLength = 8;
                        break;
                    }
                case 91:
                    typeCode = 68;
                    fieldLength = 8;
                    break;
            }
            header[(bufPos + 20)] = ((byte) typeCode);
            bufPos += 32;
            writeFieldDef(store, fieldOffset, exprOffset, blockFactor, blockSize, isMdx, columns, f, (byte) typeCode, fieldLength, recordSize, charset);
            fieldOffset += 2;
            exprOffset += blockFactor;
        }
        // Writes the last partial chunk, then zero blocks until one past byte 1024 is written:
        // with a single chunk, zeros land at 1024 and 1536.
        int end = position + header.length;
        store.writeFully(end, header);
        ArrayUtil.clear(header);
        while (end <= 1024) {
            end += 512;
            store.writeFully(end, header);
        }
    }

    /**
     * Writes one column's two-block index header at block slotPosition and an empty root node of
     * blockFactor blocks at blockNumber, which bytes 0, 248 and 252 all point to.
     */
    private static final void writeFieldDef(AbstractByteStore store, int slotPosition, int blockNumber, int blockFactor, int blockSize, boolean isMdx, ColumnInfo[] columns, int index, byte typeCode, int fieldLength, short recordLength, String charset)
            throws SQLException {
        ColumnInfo column = columns[index];
        byte[] def = new byte[blockSize * 2];

        ByteCodec.writeIntLE(blockNumber, def, 0, 4);
        ByteCodec.writeIntLE(2, def, 4, 4);
        def[8] = ((byte) (def[8] | 0x10));
        // Bit 0x40 in bytes 8 and 23 is set for an MDX file or a column with flag 0x2; otherwise a
        // column with flag 0x4 is refused.
        if ((isMdx) || ((column.getFlags() & 0x2) != 0)) {
            def[8] = ((byte) (def[8] | 0x40));
        } else if ((column.getFlags() & 0x4) != 0) {
            throw SqlErrors.createSqlException("MDX index files can't support PRIMARY KEY", 270337);
        }
        if (column.flagArray[0]) {
            def[8] = ((byte) (def[8] | 0x8));
        }
        def[9] = ((byte) (def[9] | typeCode));
        def[11] = ((byte) recordLength);
        // Entries are the key rounded up to a multiple of four plus four bytes: length 10 gives 12
        // + 4 = 16, and with one 512-byte block (512 - 12) / 16 = 31 keys fit in a node.
        if (fieldLength > 100) {
            fieldLength = 100;
        }
        ByteCodec.writeIntLE(fieldLength, def, 12, 2);
        int entryLength = fieldLength / 4 * 4;
        if (entryLength != fieldLength) {
            entryLength += 4;
        }
        entryLength += 4;
        ByteCodec.writeIntLE((blockSize * blockFactor - 8 - 4) / entryLength, def, 14, 2);

        ByteCodec.writeIntLE(entryLength, def, 18, 2);

        def[20] = 4;

        if ((isMdx) || ((column.getFlags() & 0x2) != 0)) {
            def[23] = ((byte) (def[23] | 0x40));
        } else if ((column.getFlags() & 0x4) != 0) {
            throw SqlErrors.createSqlException("MDX and NDX index files can't support PRIMARY KEY", 270337);
        }
        // The expression must fit the 220 bytes from offset 24, and the filter the 262 bytes from
        // 762 to the end of the 1024-byte header.
        byte[] exprBytes = StringUtil.getBytes(column.errorText, charset);
        if (exprBytes.length > 220) {
            throw SqlErrors.createSqlException(new StringBuffer().append("the length of ").append(column.errorText).append(" expression is over 220 bytes limitation.").toString(), 139264);
        }
        ArrayUtil.copy(exprBytes, def, 24);
        if (column.getMeta() != null) {
            byte[] filterBytes = StringUtil.getBytes(column.sourceName, charset);
            if (filterBytes.length > 262) {
                throw SqlErrors.createSqlException(new StringBuffer().append("the length of ").append(column.errorText).append(" for ").append(column.sourceName).append(" expression is over 262 bytes limitation.").toString(), 139264);
            }
            def[245] = 1;
            ArrayUtil.copy(filterBytes, def, 762);
        }
        def[246] = 1;
        def[480] = 1;

        ByteCodec.writeIntLE(blockNumber, def, 248, 4);
        ByteCodec.writeIntLE(blockNumber, def, 252, 4);

        Date date = new Date(DateUtils.currentMillis());
        ByteCodec.writeIntBE(com.valsalia.paradox.DateUtil.getYear(date) % 100 + 100, def, 257, 1);
        ByteCodec.writeIntBE(com.valsalia.paradox.DateUtil.getMonth(date), def, 258, 1);
        ByteCodec.writeIntBE(com.valsalia.paradox.DateUtil.getDayOfMonth(date), def, 259, 1);

        store.writeFully(slotPosition * blockSize, def);
        // With blockFactor 2 the cleared two-block buffer already has the node size; otherwise a
        // zero buffer of blockFactor blocks is allocated.
        if (blockFactor == 2) {
            ArrayUtil.clear(def);
        } else {
            def = new byte[blockSize * blockFactor];
        }
        store.writeFully(blockNumber * blockSize, def);
    }


    /**
     * Truncates the store and rewrites an empty file. The MDX flag is set when the path's parent
     * name equals name ignoring case; the table's codePageId is passed as recordSize and
     * extendedHeader as isSorted.
     */
    protected void build(ResourcePath path, AbstractByteStore store, AbstractIndexKey[] indexes, String name, AbstractTable table)
            throws SQLException {
        store.truncate(0L);
        boolean isMdx = path.getParentPath().equalsIgnoreCase(name);
        writeHeader(isMdx, store, name, false, indexes, ((DbfTable) table).codePageId, ((DbfTable) table).extendedHeader, table.getCharset());
    }

    public void reset()
            throws SQLException {
        // The expression and filter regions are cleared and the new bytes copied in; setOption(false)
        // then flushes the header because dirty is set.
        byte[] bytes = StringUtil.getBytes(getData().toString(), this.label);

        // When getMeta is null, byte 245 is cleared, so refresh skips the filter text.
        byte[] bytes1 = getMeta() != null ? StringUtil.getBytes(getMeta().toString(), this.label) : null;
        ArrayUtil.clear(this.keyBuffer, 24, 220);
        ArrayUtil.copy(bytes, this.keyBuffer, 24, bytes.length);
        ArrayUtil.clear(this.keyBuffer, 762, 262);
        this.keyBuffer[245] = (byte) (bytes1 != null ? 1 : 0);
        if (bytes1 != null) {
            ArrayUtil.copy(bytes1, this.keyBuffer, 762, bytes1.length);
        }
        this.dirty = true;
        setOption(false);
    }

    public int getSqlType() {
        return this.dataType;
    }

    /**
     * Builds the root at offset 0, then one child per entry at its stored offset, passing the
     * entry's name bytes and numbering the children from 1.
     */
    protected static IndexedCommand[] openIndexes(AbstractByteStore[] stores, int option, StorageConfig config, String name, short collation)
            throws SQLException {
        DbfIndex root = new DbfIndex(stores, option, 0, null, null, 0, config, name, collation);
        IndexedCommand[] indexes = new IndexedCommand[root.nodeOffsets.length];
        for (int i = 0; i < root.nodeOffsets.length; i++) {
            indexes[i] = new DbfIndex(stores, option, root.nodeOffsets[i], root, root.nodeData[i], i + 1, config, name, collation);
        }
        return indexes;
    }

    /**
     * The root reuses the saved free node when one exists and lockable is false; otherwise it
     * takes an offset from allocateAligned and moves the mark past it: offset 8192 with 512-byte
     * blocks and two blocks per node stores 16 + 2 = 18 at byte 32. A child first grows its own
     * count, then asks the root.
     */
    public synchronized long nextKey()
            throws SQLException {
        if (this.parent == null) {
            int offset;
            if ((this.freeHead != 0) &&
                    (!this.lockable)) {
                offset = this.freeHead;
                this.freeHead = 0;
                ByteCodec.writeIntLE(this.freeHead, this.keyBuffer, 36, 4);
                this.dirty = true;
            } else {
                offset = allocateAligned(this.blockSize);
                this.allocatedNodes = (offset / this.blockSize + this.blocksPerNode);
                ByteCodec.writeIntLE(this.allocatedNodes, this.keyBuffer, 32, 4);
                this.dirty = true;
            }
            return offset;
        }
        adjustRecordCount(this.blocksPerNode);
        return this.parent.nextKey();
    }

    /**
     * Releases a node: the root records head as its single free slot, replacing any earlier one,
     * and marks byte 36 dirty only on change; a child lowers its count before delegating.
     */
    public synchronized void setPosition(int head)
            throws SQLException {
        if (this.parent == null) {
            if (this.freeHead != head) {
                this.freeHead = head;
                ByteCodec.writeIntLE(this.freeHead, this.keyBuffer, 36, 4);
                this.dirty = true;
            }
        } else {
            adjustRecordCount(-this.blocksPerNode);
            this.parent.setPosition(head);
        }
    }

    /**
     * A child flushes the root first; when lockable and flag are both true, it bumps the counter
     * at byte 20 and writes that one byte at once. A dirty keyBuffer is then written whole. The
     * result is true if this header or the root's header was written.
     */
    public synchronized boolean setOption(boolean flag)
            throws SQLException {
        boolean result = false;
        if (this.parent != null) {
            result = this.parent.setOption(flag);
            if ((this.lockable) &&
                    (flag)) {
                this.keyBuffer[20] = ((byte) (this.keyBuffer[20] + 1));
                getCurrentIndex().writeBytesAt(this.recordOffset + 20L, this.keyBuffer, 20, 1);
            }
        }
        if (this.dirty) {
            getCurrentIndex().writeFully(this.recordOffset, this.keyBuffer);
            this.dirty = false;
            return true;
        }
        return result;
    }

    /**
     * Rereads the first 24 bytes of this header over keyBuffer, replacing the cached copies, and
     * reports whether the counter at byte 20 changed.
     */
    protected boolean needsSync() throws SQLException {
        IndexedCommand index = this;
        // Byte 20 is the counter setOption advances, so a differing value means the stored counter
        // moved since keyBuffer was last read.
        byte before = index.keyBuffer[20];
        getCurrentIndex().readRange(this.recordOffset, index.keyBuffer, 0, 24);
        return before != index.keyBuffer[20];
    }

    /**
     * Leaves the index and the sorter untouched.
     */
    public void load(ExternalSorter sorter)
            throws SQLException {
    }

    /**
     * length is honoured for null keys, integers and strings; booleans always give one byte and
     * numbers twelve.
     */
    protected byte[] buildKey(int length, Object value, String charset)
            throws SQLException {
        int type = getSqlType();
        // Null keys: booleans get the false byte 70, numbers the zero encoding (52, 1) that
        // doubleToBytes gives for 0.0, strings all spaces, and other types all zero bytes.
        if (value == null) {
            byte[] bytes = new byte[length];
            switch (type) {
                case -7:
                case 16:
                    bytes[0] = 70;
                    break;
                case 2:
                case 3:
                case 6:
                case 7:
                case 8:
                case 1112:
                    bytes[0] = 52;
                    bytes[1] = 1;
                    break;
                case -4:
                case -3:
                case -2:
                case -1:
                case 1:
                case 12:
                    for (int k = 0; k < length; k++) {
                        bytes[k] = 32;
                    }
            }
            return bytes;
        }
        switch (type) {
            case -7:
            case 16:
                byte[] return_bytes = new byte[1];
                if (ValueConverter.toBoolean(value, charset)) {
                    return_bytes[0] = 84;
                } else {
                    return_bytes[0] = 70;
                }
                return return_bytes;
            case -6:
            case -5:
            case 4:
            case 5:
                byte[] bytes = new byte[length];

                int intValue = ValueConverter.toInt(value, charset);
                // Flip the sign bit so that keys sort correctly as unsigned bytes.
                int encoded;
                // E.g. 0 becomes 0x80000000 and -1 becomes 0x7FFFFFFF, so big-endian unsigned
                // order matches signed order.
                if (intValue >= 0) {
                    encoded = intValue | 0x80000000;
                } else {
                    encoded = intValue & 0x7FFFFFFF;
                }
                ByteCodec.writeIntBE(encoded, bytes, 0, length);
                return bytes;
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
                byte[] bytes1 = ValueConverter.toBytes(value, charset);
                // Strings of exactly the right length pass through; others go through padLeft for
                // a boolean-expression index and padRight otherwise, with spaces.
                if (bytes1.length == length) {
                    return bytes1;
                }
                if (IndexedCommand.isBooleanExpression(getData())) {
                    return padLeft(bytes1, length, (byte) 32);
                }
                return padRight(bytes1, length, (byte) 32);
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 1112:
                // Numbers ignore length and always yield the 12-byte form that compareRange's
                // numeric path expects.
                double value_d = ValueConverter.toDoubleWithFallbacks(value, charset, null);

                return doubleToBytes(value_d);
            case 91:
            case 92:
                // Dates become the Julian day's bytes in reverse order.
                byte[] date_bytes = KeyBytes.toBytes(com.valsalia.paradox.DateUtil.toJulianDay(ValueConverter.toDateWithFallbacks(value, charset, null)));

                byte[] reversed = new byte[date_bytes.length];
                for (int k = 0; k < date_bytes.length; k++) {
                    reversed[k] = date_bytes[(date_bytes.length - 1 - k)];
                }
                return reversed;
            case 93:
                return DbfTable.encodeDate(ValueConverter.toTimestampWithFallbacks(value, charset, null));
        }
        // Any other type, including the unset dataType, reaches here with a non-null value.
        throw SqlErrors.createSqlException(
                new StringBuffer().append("Failed to transfer class ").append(value.getClass().getName()).append(": ").append(value).append(" to byte[] because data type is ").append(type).append(".").toString(),
                139264);
    }

    // Encodes a number as a 12-byte key: exponent byte, length/sign byte and packed decimal digits.
    private static byte[] doubleToBytes(double value) {
        // N marks the decimal point: integer digits fill leftward from N - 1 and fraction digits
        // rightward from N.
        final int N = 1024;
        int negative = value < 0.0D ? 1 : 0;
        if (negative != 0) {
            value = -value;
        }
        // The sign is handled separately, so the digits hold the magnitude; e.g. 12.5 keeps whole
        // 12 and fraction 0.5.
        double fraction = value % 1.0D;
        byte[] digits = new byte[2112];


        int pos = N - 1;
        // Exact digits past the long range; NaN and infinity (value - fraction is NaN) still give none.
        for (BigInteger whole = Double.isNaN(value - fraction) ? BigInteger.ZERO : new BigDecimal(value - fraction).toBigInteger();
                whole.signum() != 0; whole = whole.divide(BigInteger.TEN)) {
            if (pos < 0) {
                break;
            }
            digits[(pos--)] = ((byte) whole.mod(BigInteger.TEN).intValue());
        }
        // Fraction digits come from repeated multiplication by ten: 0.5 gives digit 5 and leaves
        // 0.
        for (int fracPos = N; (fraction > 0.0D) &&
                (fracPos < digits.length); fracPos++) {
            fraction *= 10.0D;
            digits[fracPos] = ((byte) (int) fraction);
            if (digits[fracPos] >= 1) {
                fraction -= digits[fracPos];
            }
        }
        // first indexes the leading non-zero digit, and the exponent counts the digits before the
        // point: for 12.5, first = 1022 and exponent 2; all-zero input gives exponent 0.
        int first;
        for (first = 0; (first < digits.length) &&
                (digits[first] == 0); first++) {
        }
        int exponent;
        if (first == digits.length) {
            exponent = 0;
            first = 0;
        } else {
            exponent = N - first;
        }
        // Twenty digits are kept; if the twenty-first is at least 5, one is added at the twentieth
        // and carried left. A carry out of the first digit fills digits[first - 1], so first moves
        // left and the exponent grows by one, as when twenty nines round up to 1 followed by
        // zeros.
        if (digits[(first + 20)] >= 5) {
            int idx = 19;
            do {
                digits[(first + idx)] = ((byte) (digits[(first + idx)] + 1));
                if (digits[(first + idx)] < 10) {
                    break;
                }
                digits[(first + idx)] = 0;
            }
            while (idx-- >= 0);

            if (idx < 0) {
                first--;
                exponent++;
            }
        }
        byte[] result = new byte[12];
        // Digits are packed two per byte into bytes 2-11: 12.5 gives 0x12, 0x50 and zeros, and
        // byte 0 becomes 52 + 2 = 54.
        for (int pair = 0; pair < 20; pair += 2) {
            result[(2 + pair / 2)] = ((byte) ((digits[(first + pair)] << 4) + digits[(first + pair + 1)]));
        }
        result[0] = ((byte) (52 + exponent));
        // significant counts digits up to the last non-zero one: 0x50 in byte 3 gives 4, minus 1
        // for the empty low nibble, so 3.
        int significant = 0;
        for (int digitIdx = 9; digitIdx >= 0; digitIdx--) {
            if (result[(2 + digitIdx)] != 0) {
                significant = (digitIdx + 1) * 2;
                if ((result[(2 + digitIdx)] & 0xF) == 0) {
                    significant--;
                }
                break;
            }
        }
        // Up to five significant digits with a value below 32768 store 41 in byte 1, others store
        // significant × 4 + 1; 12.5 reads 125 and gets 41, 1234567 gets 7 × 4 + 1 = 29, and 0.0
        // gets 1.
        int isSmall = 0;
        if (significant > 0) {
            if (significant < 6) {
                int acc = 0;
                for (int k = 0; k < significant; k++) {
                    acc = acc * 10 + digits[(first + k)];
                }
                isSmall = acc < 32768 ? 1 : 0;
            }
        }
        if (isSmall != 0) {
            result[1] = 41;
        } else {
            result[1] = ((byte) (significant * 4 + 1));
        }
        // The sign goes in the high bit of byte 1, the bit compareWithFlags tests: −12.5 gives 41
        // | 0x80 = 169.
        if (negative != 0) {
            result[1] = ((byte) (result[1] | 0xFFFFFF80));
        }
        return result;
    }
}
