/*
 * Manages an index file whose header block is read into keyBuffer by refresh and written back by
 * setOption only when marked dirty. The header holds bytes 0-3 row count, 4-7 free-list head, 8-11
 * last block offset, 12-13 the value read into position, 14 flags, 15 language, 16-235 the key
 * expression, 236-455 the source expression and 457-458 the block size. createFile writes a fresh
 * header in this layout, and nextKey and setPosition change the free-list and last-block fields in
 * memory before a later setOption persists them. buildKey turns column values into byte keys,
 * choosing an encoding by the SQL type taken from the key expression.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.DateUtils;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.LongValue;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.sql.SqlValues;
import com.valsalia.concurrent.AbstractByteStore;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.value.ExternalSorter;

public class HeaderedTable extends IndexedCommand {

    static final int NULL_OFFSET = -1;
    /**
     * Also the block size refresh falls back to when the stored one is unusable.
     */
    protected static final int HEADER_SIZE = 512;
    protected int blockSize;
    protected int recordSize = 0;
    protected int recordCount = 0; // 每个存储块能容纳的记录数
    protected int flags3 = 0;
    protected int language = 0;

    /**
     * The initial value marks the type as not yet computed; getSqlType replaces it on its first
     * call.
     */
    private int signature = -80298029;
    /**
     * Computed once by collectTypes on first request and cached.
     */
    private int[] columnOffsets = null;
    /**
     * Set whenever header bytes in keyBuffer change; setOption writes the buffer and clears it.
     */
    private boolean dirty = false;
    /**
     * -1 means no free block; refresh maps a stored 0 to -1.
     */
    private long freeListHead = 0L;
    private long lastBlock = 0L;
    protected short type;


    /**
     * Returns a fixed bound for each listed code value and 0 for any other value; e.g. 4 gives
     * 1073741824.
     */
    public long getOffset(int i) {
        switch (i) {
            case 1:
            case 2:
            case 32:
            case 128:
            case 2048:
                return 2147483646L;
            case 4:
            case 64:
            case 1024:
                return 1073741824L;
            case 8:
            case 16:
            case 256:
                return 999999999L;
            case 512:
                return 1073741822L;
            default:
                return 0L;
        }
    }

    /**
     * Returns a fixed length for each listed code value and 1024 otherwise; e.g. 8 gives 2.
     */
    public int getKeyLength(int i) {
        switch (i) {
            case 1:
            case 2:
            case 32:
            case 128:
            case 512:
            case 2048:
                return 1;
            case 4:
            case 64:
            case 1024:
                return 1073741823;
            case 8:
            case 16:
            case 256:
                return 2;
            default:
                return 1024;
        }
    }


    //header-----------------------------
    public final int getBlockSize() {
        return blockSize;
    }

    /**
     * Derives the SQL type from the key expression returned by getData on first call and caches
     * it.
     */
    public int getSqlType() {
        if (signature == -80298029) {
            signature = SqlValues.getSqlType(getData());
        }
        return signature;
    }

    protected int[] getColumnOffsets() {
        if (columnOffsets == null) {
            columnOffsets = collectTypes(this);
        }
        return columnOffsets;
    }

    /**
     * Only the in-memory header changes here; setOption must run later to persist the updated
     * bytes 4-7 or 8-11.
     */
    public synchronized long nextKey() throws SQLException {
        long returned;
        // A waiting free block is handed out only when the table is not lockable, and the free
        // list is then marked empty with -1.
        if (freeListHead != -1L && !lockable) {
            returned = freeListHead;
            freeListHead = -1L;
            ByteCodec.writeLongLE(freeListHead, keyBuffer, 4, 4);
            dirty = true;
        }
        else {
            // Otherwise a new block is allocated and its end becomes lastBlock; e.g. an allocation
            // at 4096 with block size 1024 stores 5120.
            returned = allocateAligned(blockSize);
            lastBlock = returned + blockSize;
            ByteCodec.writeLongLE(lastBlock, keyBuffer, 8, 4);
            dirty = true;
        }
        return returned;
    }

    /**
     * Makes the given offset the free-list head and marks the header dirty only when the value
     * actually changes.
     */
    public synchronized void setPosition(int offset) {
        if (this.freeListHead != offset) {
            this.freeListHead = offset;
            ByteCodec.writeLongLE(freeListHead, keyBuffer, 4, 4);
            dirty = true;
        }
    }

    /**
     * Writes all 512 header bytes at recordOffset when dirty and returns whether a write happened.
     */
    public synchronized boolean setOption(boolean ignore) throws SQLException {
        if (dirty) {
            getCurrentIndex().writeFully(recordOffset, keyBuffer);
            dirty = false;
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Relies on refresh having installed an IndexNode2 as indexHandler.
     */
    public void load(ExternalSorter key) throws
            SQLException {
        ( (IndexNode2) indexHandler).buildFrom(key);
    }

    //header-----------------------------

    protected HeaderedTable(AbstractByteStore[] f, int buf, int
                           size, byte[] sign,
                           int timeout, short type,
                           StorageConfig options, String label) throws SQLException {
        // refresh runs before setIndexName, so when sign is null the index is named from the key
        // expression just read from the header.
        super(f, buf, size, sign, timeout, options,label);
        this.type = type;

        refresh();
        if (sign == null) {
            setIndexName(errorText);
        }
    }

    /**
     * Reads the header block and recomputes the layout values.
     */
    public void refresh() throws SQLException {
        // A fresh buffer is read each time, discarding unsaved header changes.
        keyBuffer = new byte[HEADER_SIZE];
        getCurrentIndex().readAt(recordOffset, keyBuffer);
        rowCount = ByteCodec.readUnsignedLE(keyBuffer, 0, 4);
        freeListHead = ByteCodec.readUnsignedLE(keyBuffer, 4, 4);
        lastBlock = ByteCodec.readUnsignedLE(keyBuffer, 8, 4);
        position = ByteCodec.readUnsignedLE(keyBuffer, 12, 2);
        blockSize = ByteCodec.readUnsignedLE(keyBuffer, 457, 2);

        // A stored block size is accepted only when it is a nonzero multiple of 512, which also
        // marks the index unique; otherwise 512 is used.
        if (blockSize != 0 && blockSize % 512 == 0) {
            setUnique(true);
        }
        else {
            blockSize = 512;
        }

        // isUnique, set just above, feeds the flag choice below, so the block size must be read
        // first.
        recordSize = position + getPointerLength();
        recordCount = getBlockSize() / recordSize;
        flags3 = keyBuffer[14];
        // Header flag bit 4 selects setFlags(4) only for types 48, 49, 50 or a unique index;
        // otherwise bit 1 selects 2, and anything else gives 1.
        if ( (flags3 & 4) != 0 &&
            (this.type == 48 || this.type == 49 ||
             this.type == 50 || isUnique())
        ) {
            setFlags(4);
        }
        else if ( (flags3 & 1) != 0) {
            setFlags(2);
        }
        else {
            setFlags(1);
        }

        if (freeListHead == 0L) {
            freeListHead = -1L;
        }

        language = keyBuffer[15];
        // Holds one false flag and one length equal to position.
        flagArray = new boolean[]{false};
        intArray = new int[]{position};

        // the key expression is stored zero-terminated at offset 16
        int end;
        for (end = 16; end < 236 && keyBuffer[end] != 0; end++) {}
        // errorText is replaced only when the stored expression is non-empty, so an empty field
        // keeps the previous value.
        if (end > 16) {
            errorText = StringUtil.newString(keyBuffer, 16, end - 16, label);
        }
        // The source expression is read only when flag bit 8 is set, which createFile sets when
        // the column has meta data.
        if ( (flags3 & 8) != 0) {
            int sourceEnd;
            for (sourceEnd = 236; sourceEnd < 456 && keyBuffer[sourceEnd] != 0; sourceEnd++) {}
            if (sourceEnd > 236) {
                sourceName = StringUtil.newString(keyBuffer, 236, sourceEnd - 236, label);
            }
        }
        // Overrides the earlier recordCount, leaving 12 bytes per block outside the records; e.g.
        // block size 512 with recordSize 14 gives 500 / 14 = 35.
        recordCount = (blockSize - 12) / recordSize;
        int fileLength = (int) getCurrentIndex().getEnd();
        // A lastBlock of 0 or more than one block away from the file length is recomputed; e.g.
        // file length 5120 with block size 1024 gives (4608 / 1024) * 1024 + 512 = 4608.
        if (lastBlock == 0L || lastBlock > fileLength + blockSize || lastBlock < fileLength - blockSize) {
            lastBlock = (fileLength - 512) / blockSize * blockSize + 512;
        }
        // The expression is parsed only after the header strings are read, and a new IndexNode2
        // replaces the handler on each refresh.
        parseIndexExpression(label, true);
        indexHandler = new IndexNode2(this);
    }

    /**
     * The 220-byte limit is the size of each header slot, 16-235 for the key expression and
     * 236-455 for the source.
     */
    public void writeExpressions() throws SQLException {
        byte[] expression = StringUtil.getBytes(getData().toString(), label);
        byte[] source = getMeta() != null ? StringUtil.getBytes(getMeta().toString(), label) : null;
        if (expression.length > 220 || (source != null && source.length > 220)) {
            throw SqlErrors.createSqlException("the length of " + getData() + " expression is over 220 bytes limitation.",
                                           139264);
        }
        // Slots are zero-filled before copying so a shorter expression keeps its terminator; the
        // source slot is left unchanged when there is no meta data.
        Arrays.fill(keyBuffer, 16, 236, (byte) 0);
        ArrayUtil.copy(expression, keyBuffer, 16, expression.length);
        if (source != null) {
            Arrays.fill(keyBuffer, 236, 456, (byte) 0);
            ArrayUtil.copy(source, keyBuffer, 236, source.length);
        }
        dirty = true;
        setOption(false);
    }

    /**
     * Chooses the block size from the value length: up to 32 gives 1024, up to 64 gives 2048, and
     * e.g. 40 gives 2048.
     */
    protected static int getBlockSizeFor(int valueLength) {
        if (valueLength <= 32) {
            return 1024;
        }
        else if (valueLength <= 64) {
            return 2048;
        }
        else {
            return 4096;
        }
    }

    /**
     * Helper method to create the new table. The caller has to ensure according locking.
     *
     */
    public final static void createFile(boolean isFreeList, AbstractByteStore storage, boolean
                                 doNotStoreVersion, ColumnInfo column,
                                 String text) throws SQLException {
        // A free-list file uses 512, otherwise the size follows column.position.
        int blockSize = isFreeList ? 512 : getBlockSizeFor(column.position);
        int hdrLen = HEADER_SIZE;
        // For block sizes above 512 the header is padded to one full block; e.g. 1024 gives 512 /
        // 1024 + 1024 = 1024.
        if (hdrLen % blockSize != 0) {
            hdrLen = hdrLen / blockSize + blockSize;
        }
        byte[] buf = new byte[hdrLen];

        // Bytes 4-7 get -1 for an empty free list, and bytes 8-11 the end of the first block after
        // the header; e.g. block size 1024 gives 1024 and 2048.
        ByteCodec.writeIntLE(hdrLen, buf, 0, 4);
        ByteCodec.writeIntLE( -1, buf, 4, 4);
        ByteCodec.writeIntLE(hdrLen + blockSize, buf, 8, 4);

        ByteCodec.writeIntLE(column.position, buf, 12, 2);
        // Flag bit 1 is set when doNotStoreVersion or column flag 2 is set; otherwise bit 4 copies
        // column flag 4.
        if (!doNotStoreVersion && (column.getFlags() & 2) == 0) {
            if (( column.getFlags() & 4) != 0) {
                buf[14] |= 4;
            }
        }
        else {
            buf[14] |= 1;
        }

        if (column.getMeta() != null) {
            buf[14] |= 8;
        }

        // Language byte read back by refresh.
        buf[15] = 1;
        byte[] rel = StringUtil.getBytes(column.errorText, text);
        if (rel.length > 220) {
            throw SqlErrors.createSqlException("the length of " + column.errorText + " expression is over 220 bytes limitation.",
                                           139264);
        }
        ArrayUtil.copy(rel, buf, 16);

        if (column.getMeta() != null) {
            rel = StringUtil.getBytes(column.sourceName, text);
            if (rel.length > 220) {
                throw SqlErrors.createSqlException("the length of " + column.sourceName + " expression is over 220 bytes limitation.",
                                               139264);
            }
            ArrayUtil.copy(rel, buf, 236);
        }
        // A free-list file stores no block size, so refresh falls back to 512 for it.
        if (!isFreeList) {
            ByteCodec.writeIntLE(blockSize, buf, 457, 2);
        }

        // A second HEADER_SIZE buffer holds the initial node pointers and is written together with
        // the header at offset 0.
        byte[] nj = new byte[HEADER_SIZE];
        IndexNode.writeNodePointers(nj, 3, 0, -1L, -1L);
        storage.writePairAt(0L, buf, nj);

    }

    /**
     * Converts a value into its sortable key bytes according to the column's SQL type.
     */
    protected byte[] buildKey(int to, Object subTable, String targetName) throws SQLException {
        // A null value yields a zero-filled key of length to, with the first byte 0x80 only for
        // type 91.
        int type = getSqlType();
        if (subTable == null) {
            byte[] returned = new byte[to];
            switch (type) {
               case 91:
                   returned[0] = (byte) 0x80;
                   break;
               default:
                   break;
            }
            return returned;
        }
        switch (type) {
            // Booleans become one byte, 0x54 for true and 0x46 for false.
            case -7:
            case 16:
                {
                    byte[] returned = new byte[1];
                    if (ValueConverter.toBoolean(subTable, targetName)) {
                        returned[0] = (byte) 0x54;
                    }
                    else {
                        returned[0] = (byte) 0x46;
                    }
                    return returned;
                }
            case -6:
            case -5:
            case 4:
            case 5:
                {
                    int value = ValueConverter.toInt(subTable, targetName);
                    int key;
                    // The sign bit is flipped so that, read as unsigned values, negatives sort
                    // below non-negatives: -1 becomes 0x7FFFFFFF, 0 becomes 0x80000000 and 5
                    // becomes 0x80000005.
                    if (value >= 0) {
                        key = value | 0x80000000;
                    }
                    else {
                        key = value & 0x7fffffff;
                    }
                    return ByteCodec.intToBytes(key);
                }
            case -4:
            case -3:
            case -2:
            case -1:
            case 1:
            case 12:
                {
                    // Byte values of exactly length to are returned as is; others are space-padded
                    // on the left when the key expression is boolean and on the right otherwise.
                    byte[] xyz = ValueConverter.toBytes(subTable, targetName);
                    if (xyz.length == to) {
                        return xyz;
                    }
                    if (IndexedCommand.isBooleanExpression(getData())) {
                        return padLeft(xyz, to, (byte) ' ');
                    }
                    return padRight(xyz, to, (byte) ' ');
                }
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
                {
                    // Positive doubles get the sign bit set and negatives have every byte
                    // inverted, keeping numeric order; e.g. 1.0 becomes 0xBFF0000000000000 and
                    // -1.0 becomes 0x400FFFFFFFFFFFFF.
                    byte[] returned = ByteCodec.longToBytes(Double.doubleToLongBits(ValueConverter.toDoubleWithFallbacks(subTable, targetName, null)));
                    if ( (returned[0] & 0x80) == 0) {
                        returned[0] |= 0x80;
                    }
                    else {
                        for (int i = 0; i < returned.length; i++) {
                            returned[i] ^= 0xff;
                        }
                    }
                    return returned;
                }
            case 91:
            case 92:
            case 93:
                {
                    long date = DateUtils.toLocalMillis((Date)
                        ValueConverter.toUtilDate(subTable, targetName));
                    // A zero date is kept as 0 and then encodes as 0x8000000000000000.
                    if (date != 0L) {
                        if (type == 93) {
                            // For type 93 the seconds of the day are scaled and rounded up only
                            // when the last digit is 8 or 9; e.g. 43200 seconds gives scaled 58240
                            // and rounded 5824.
                            long seconds = date % 86400000L / 1000L;
                            long scaled = seconds * 116480L / 86399L;
                            long rounded;
                            if (scaled % 10L > 7L) {
                                rounded = scaled / 10L + 1L;
                            }
                            else {
                                rounded = scaled / 10L;
                            }
                            // The day count is shifted left by 31 before the constant and, for
                            // type 93, the time part are added.
                            date = (date / 86400000L << 31) + (4702495534168932352L + (seconds * 24855L + rounded));
                        }
                        else {
                            date = (date / 86400000L << 31) + 4702495534168932352L;
                        }
                    }
                    // Non-negative values get the sign bit set and negative ones are bit-inverted,
                    // so the key bytes follow date order.
                    long key;
                    if (date >= 0L) {
                        key = date | 0x8000000000000000L;
                    }
                    else {
                        key = ~date;
                    }
                    return ByteCodec.longToBytes(key);
                }
            case 1112:
                {
                    // A LongValue is read directly; other values go through ValueConverter, then
                    // take the same sign-bit flip as the int case.
                    long value = subTable instanceof LongValue ? ((LongValue) subTable).getValue()
                            : ValueConverter.toLong(subTable, targetName);
                    long key;
                    if (value >= 0L) {
                        key = value | 0x8000000000000000L;
                    }
                    else {
                        key = value & 0x7fffffffffffffffL;
                    }
                    return ByteCodec.longToBytes(key);
                }
            // Any SQL type not listed above makes the conversion fail with the value's class and
            // text in the message.
            default:
                throw SqlErrors.createSqlException("Failed to transfer class " +
                                           subTable.getClass().getName() +
                                           ": " + subTable +
                                           " to byte[] because data type is " +
                                           type + ".",
                                           139264);
        }
    }




    //only write the meta info into header
    protected void build(ResourcePath path, AbstractByteStore rai, AbstractIndexKey[] columns, String dataName,
                                AbstractTable table) throws SQLException {
        // The store is emptied first and then given a free-list header, which has a 512 block size
        // and no stored size, built from the first key and the table's charset.
        rai.truncate(0L);
        createFile(true, rai,false, columns[0],table.getCharset());
    }
}
