package com.valsalia.sql;

import java.sql.SQLException;
import com.dorlafen.codec.Base64;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.BitUtils;
import com.dorlafen.global.ByteBuilder;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.CustomTypeHandler;
import com.dorlafen.global.IntHashMap;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectList;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ValueCodec;
import com.dorlafen.global.ValueList;
import com.dorlafen.json.SchemaIndex;
import com.dorlafen.sql.DbValue;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.ResourcePath;
import com.valsalia.concurrent.StorageConfig;
import com.valsalia.paradox.ByteArrays;

/**
 A lob storage that keeps small row value maps inline in the row bytes and
 moves larger ones out into referenced blocks of the file.
 */
public class LobRowWriter extends LobStorage {

    // nested lob storage
    private LobStorage delegate;

    /**
     * the mapping between column names and column indexes.
     */
    private SchemaIndex columnMap;

    /**
     * the row value map stored in the header block
     */
    private ValueBytes row;

    /**
     * the second row value map stored in the header block
     */
    private ValueBytes auxRow;

    /**
     no values are stored
     */
    protected static final byte MODE_NONE = 0x00;

    /**
     the value map is stored inline, after its length
     */
    protected static final byte MODE_INLINE = 0x01;

    /**
     the value map is stored in a referenced block, position and length inline
     */
    protected static final byte MODE_REFERENCE = 0x02;

    /**
     the marker byte of an empty base64 lob reference
     */
    protected static final byte NULL_MARKER = '0';

    /**
     the marker byte of a base64 encoded lob reference
     */
    protected static final byte LOB_MARKER = '3';

    /**
     the maximum number of cached value maps
     */
    private int maxCacheSize = 10000;

    /**
     the block reference is stored base64 encoded
     */
    protected static final byte MODE_LOB = 0x03;

    /**
     value maps cached by their block reference
     */
    private ObjectHashMap cache;

    protected static final int DEFAULT_LIMIT = 10;

    public LobRowWriter(ResourcePath path, int mode, int mbSize) throws SQLException {
        super(path, mode, mbSize);
    }

    protected void readHeader() throws SQLException {
        super.readHeader();
        cache = new ObjectHashMap(100);
        // The second row sits at 0x2f, and its 17 bytes end just before the flag byte at 0x40.
        auxRow = createRow(this.headerBlock, 0x2f);
        loadLobRow();
    }

    private void loadLobRow() throws SQLException {
        // Header layout: the flag byte is at 64 (bit 0 is the lob flag), the 4-byte max index at
        // 65 and the 17 row bytes at 69.
        int maxIndex = ByteCodec.readUnsigned(headerBlock, 65, 4);
        row = createRow(headerBlock, 69);
        columnMap = new SchemaIndex(row.locator.owner, maxIndex, true);
        columnMap.setReady(BitUtils.hasBit0(headerBlock[64]));
    }

    /**
     * @see LobStorage#close()
     */
    public synchronized void close() throws SQLException {
        super.close();
        if (delegate != null) {
            delegate.close();
            delegate = null;
        }
    }

    /**
     * Truncate table.
     * @throws SQLException In case of failure
     * @return 1 ok, 2 if the nested lob storage was truncated too
     */
    protected int truncateStorage() throws SQLException {
        // Returns 2 when the nested storage was truncated as well; the delegate is dropped
        // afterwards.
        super.truncateStorage();
        if (delegate != null) {
            delegate.truncateStorage();
            delegate = null;
            return 2;
        }
        return 1;
    }

    protected int writeText(String path) throws SQLException {
        // Returns 2 when the nested storage was written as well; the delegate is dropped
        // afterwards.
        super.writeText(path);
        if (delegate != null) {
            delegate.writeText(path);
            delegate = null;
            return 2;
        }
        return 1;
    }

    public void setFallbackHandler(CustomTypeHandler customTypeHandler) {
        super.setFallbackHandler(customTypeHandler);
        if (delegate != null) {
            delegate.setFallbackHandler(customTypeHandler);
        }
    }

    public boolean tryWriteCustom(ByteBuilder buffer, Object[] bytes, Object value) throws SQLException {
        byte lobTypeCode = getLobType(value);

        if (lobTypeCode > 0) {
            bytes = new Object[1];
            bytes[0] = new Byte(lobTypeCode);
            if (delegate != null) {
                delegate.tryWriteCustom(buffer, bytes, value);
                // The record is the 0x3c tag, the lob type and the encoded bytes[0]. readCustom
                // reads them back in the same order.
                buffer.writeRawByte((byte) 0x3c);
                buffer.writeRawByte(lobTypeCode);
                ValueCodec.writeValue(buffer, bytes[0]);
                return true;
            }
        }
        return super.tryWriteCustom(buffer, bytes, value);
    }

    public Object readCustom(byte[] buffer, int[] pos) throws SQLException {
        switch (buffer[pos[0]++]) {
            case 0x3c:
                try {
                    byte type = buffer[pos[0]++];
                    long[] values = (long[]) ValueCodec.readBytes(buffer, pos);
                    // With no delegate this call throws, and the catch turns that into the missing
                    // lob4lob file error.
                    return delegate.readLob(type, values);
                } catch (Exception e) {
                    if (delegate == null) {
                        throw SqlErrors.createSqlException("Failed to find lob4lob file.", 139264);
                    }
                    throw SqlErrors.createSqlException("Dirty lob data" + e.getMessage(), 139264);
                }
            default:
                // Step back so the superclass reads the tag byte itself.
                pos[0]--;
                return super.readCustom(buffer, pos);
        }
    }

    public void setLobFlag(boolean hasLobData) {
        if (hasLobData)
            headerBlock[64] = BitUtils.setBit(headerBlock[64], 0);
        else
            headerBlock[64] = BitUtils.clearBit(headerBlock[64], 0);
    }

    protected IntHashMap getValueMap() {
        return row.locator.owner;
    }

    public int setColumnValue(String oldName, String newName) {
        // Integer.MIN_VALUE marks a name that is not mapped. Nothing changes then, and that value
        // is returned.
        final int index = columnMap.getKeyIndex().remove(oldName);
        if (index != Integer.MIN_VALUE) {
            Object o = columnMap.valueAt(index);
            // An entry made by initFromColumns is {name, attributes}, so only the name slot is
            // replaced.
            if (o instanceof Object[])
                ((Object[]) o)[0] = newName;
            else {
                o = newName;
                columnMap.getValues().put(index, o);
            }
            columnMap.getKeyIndex().put(newName, index);
            columnMap.setDirty(true);
            row.setAttribute(index, o);
        }
        return index;
    }

    protected void writeRow() throws SQLException {
        writeRowBody(false, row, columnMap.getMaxIndex());
    }

    private ValueBytes createRow(byte[] headers, int writeIndex) throws SQLException {
        // The row bytes are 17 wide, so a map stays inline only if 1 + length bytes + data fits in
        // 17.
        byte[] bytes = new byte[17];
        System.arraycopy(headers, writeIndex, bytes, 0, bytes.length);
        ValueBytes ret = new ValueBytes(bytes);
        parseRow(ret, 0);
        return ret;
    }

    public synchronized void setFetchSize(int chunkSize) throws SQLException {
        blockFile.setSize(chunkSize);
    }

    /**
     * Signature at the start of the header, before the type byte at 0x1e. Its text is not in this
     * part; readHeader does not check it, so these bytes are left zero.
     */
    private static final byte[] FILE_SIGNATURE = new byte[0];

    private static final byte[] buildHeader(byte type, int maxRangeSize, boolean header) throws SQLException {
        byte[] bs = new byte[512];
        ArrayUtil.copy(FILE_SIGNATURE, bs, 0);
        bs[0x1e] = type;
        ByteCodec.writeIntBE(512, bs, 0x1f, 0x02);
        // The range size is clamped to 24..256, so 10 becomes 24 and 300 becomes 256.
        if (maxRangeSize < 24)
            maxRangeSize = 24;
        else if (maxRangeSize > 256)
            maxRangeSize = 256;
        ByteCodec.writeIntBE(maxRangeSize, bs, 0x21, 0x02);
        if (header)
            bs[0x40] |= 0x01;
        // The max index starts at -1, meaning no columns.
        ByteCodec.writeIntBE(-1, bs, 0x41, 0x04);
        bs[0x5a] = 12;
        return bs;
    }

    /**
     * Creates a temporary resource path holding the row map of this file.
     * @throws SQLException thrown on failure.
     * @param mode mode passed on to the new file.
     * @return the temporary resource path.
     */
    public ResourcePath createTemplate(int mode, StorageConfig options) throws SQLException {
        ResourcePath path = FileFactory.createMemory("TMPL", options);
        writeBlock(path, row, columnMap.getMaxIndex(), BitUtils.hasBit0(headerBlock[64]), chunkSize, mode);
        return path;
    }

    /**
     Returns whether the column's value is the string "dynamic".
     @param column the column to check the metadata of
     @return true if dynamic
     */
    public static boolean isDynamicLob(DbValue column) {
        Object obj = column.getObject();
        if (obj instanceof String) {
            return "dynamic".equalsIgnoreCase(((String) obj));
        }
        return false;
    }


    public static void initFromColumns(ResourcePath path, ObjectList columns, int mode) throws SQLException {
        ValueBytes glob = new ValueBytes(0x11);
        glob.locator = new IndexState();
        glob.locator.values = new long[]{0, 00};
        glob.locator.owner = new IntHashMap();
        int maxBufferIndex = -1;
        boolean dynamic = false;
        ColumnMap names = new ColumnMap(16, true);
        for (int i = 0; i < columns.length(); i++) {
            DbValue column = (DbValue) columns.get(i);
            // The _LobNoSQL_ column is not stored as a column; it only sets the lob flag of the
            // header.
            if ("_LobNoSQL_".equalsIgnoreCase(column.getString()))
                dynamic = isDynamicLob(column);
            else {
                int index = names.get(column.getString());
                if (index == Integer.MIN_VALUE)
                    names.put(column.getString(), index = ++maxBufferIndex);
                // The attributes are count, precision, scale, radix and a default flag of 1 or 0.
                glob.setAttribute(index, new Object[]{column.getString(),
                        new int[]{column.count(), column.getPrecision(), column.getScale(), column.getRadix(), column.isDefault() ? 1 : 0}});
            }
        }
        writeBlock(path, glob, maxBufferIndex, dynamic, 24, mode);
    }

    /**
     * Writes a new file header and, if given, the row map.
     * @param path path to write to
     * @param glob value bytes to write out, or null
     * @param maxBufferIndex the highest column index
     * @param hasLobData the lob flag of the header
     * @param maxRangeSize range size, kept within 24 and 256
     * @param mode mode passed on to the file
     * @throws SQLException
     */
    public static void writeBlock(ResourcePath path, ValueBytes glob, int maxBufferIndex, boolean hasLobData, int maxRangeSize, int mode) throws SQLException {
        FileFactory.writeAll(path, buildHeader((byte) 30, maxRangeSize, hasLobData), mode, path.getOptions());
        if (glob != null) {
            LobRowWriter wr = new LobRowWriter(path, 1, mode);
            wr.readHeader();
            wr.writeRowBody(true, glob, maxBufferIndex);
            wr.close();
        }
    }

    /**
     * Rewrites the header block and writes the current row map back into it.
     * @throws SQLException thrown on failure.
     * @return always 1
     */
    public int flush() throws SQLException {
        // The row and max index are saved first because readHeader rebuilds them from the blank
        // header, which holds max index -1 and an empty type byte. It also replaces the cache.
        ValueBytes tmpRow = row;
        int len = columnMap.getMaxIndex();
        byte[] newHeader = buildHeader(getType(), chunkSize, BitUtils.hasBit0(headerBlock[64]));
        blockFile.writeFully(0, newHeader);
        blockFile.truncate(newHeader.length);
        readHeader();
        if (tmpRow != null) {
            writeRowBody(true, tmpRow, len);
            loadLobRow();
        }
        return 1;
    }

    private void writeRowBody(boolean full, ValueBytes tmpRow, int len) throws SQLException {
        if (writeRowImpl(full, this, tmpRow, 0, tmpRow.getBytes().length, 0, database.getOptions())) {
            ByteCodec.writeIntBE(len, headerBlock, 65, 4);
            System.arraycopy(tmpRow.getBytes(), 0, headerBlock, 69, tmpRow.getBytes().length);
            // The 22 bytes from offset 64 are the flag byte, the 4-byte max index at 65 and the 17
            // row bytes at 69.
            blockFile.writeBytesAt(64, headerBlock, 64, 22);
        }
    }

    /**
     Caches a value map under its block reference.
     @param handles the block position and length
     @param values the value map
     */
    public void cacheRow(long[] handles, IntHashMap values) {
        // Shrinking before the insert keeps the cache at about maxCacheSize entries.
        cache.shrinkTo(maxCacheSize);
        cache.put(handles, values);
    }

    public void uncacheRow(long[] handles) {
        cache.remove(handles);
    }

    protected static boolean writeRow(LobRowWriter wr, ValueBytes glob, int maxIndex, int index, int mode, StorageConfig mbSize) throws SQLException {
        return writeRowImpl(false, wr, glob, maxIndex, index, mode, mbSize);
    }

    /**
     * Writes the pending values of a row together with its stored ones, either
     * inline into the row bytes or into a referenced block.
     *
     * @param full if to write even when no values are pending
     * @param wr the storage
     * @param tmpRow the row bytes and value maps
     * @param dataIdx offset of the row data in the row bytes
     * @param dataLen space available for inline data
     * @param maxIndex nonzero if stored value maps must be copied before changing
     * @param mbSize storage options
     * @return false if nothing was written
     */
    protected static boolean writeRowImpl(boolean full, LobRowWriter wr, ValueBytes tmpRow, int dataIdx, int dataLen, int maxIndex, StorageConfig mbSize) throws SQLException {
        if (tmpRow.locator == null)
            wr.parseRow(tmpRow, dataIdx);
        // A non-full write with nothing pending changes nothing and returns false, so the caller
        // writes no header bytes.
        if (!full && tmpRow.attributes == null)
            return false;
        // Appending in place is only tried for non-full writes, and, unless stored maps must be
        // copied, only while the block's append count is below DEFAULT_LIMIT. After 10 appends the
        // next write rewrites the whole map, dropping overwritten and deleted entries.
        boolean inlineMode = !full && (maxIndex != 0 || (tmpRow.locator.indexPair != null && tmpRow.locator.indexPair[1] < DEFAULT_LIMIT));
        ByteBuilder cur2 = wr.bufferPool.acquire();
        int length = 0;
        IntHashMap kv = null;
        if (tmpRow.attributes != null)
            writeValues(cur2, tmpRow.attributes, true, wr.fallbackHandler);
        byte mode2 = 0x00;
        // Storage kinds 4 and 6 always store the reference base64 encoded, whatever the current
        // type byte says.
        switch (mbSize.kind) {
            case 4:
            case 6:
                mode2 = MODE_LOB;
                break;
            default:
                mode2 = wr.readTypeCode(tmpRow, dataIdx);
        }
        switch (mode2) {
            case 0x00:
            case 0x01:
                int len = tmpRow.locator.getIndex();
                // len is the byte count already stored inline. New entries go after it, so the
                // length field covers the old and new bytes together.
                length = cur2.size() + len;
                boolean fits = inlineMode && encodedSize(length) <= dataLen;
                if ((!inlineMode || !fits)
                        && tmpRow.locator.owner != null && tmpRow.locator.owner.size() > 0) {
                    // rewrite the whole map
                    kv = (IntHashMap) tmpRow.locator.owner.clone();
                    if (tmpRow.attributes != null)
                        kv.putAll(tmpRow.attributes);
                    ByteBuilder newValue = wr.bufferPool.acquire();
                    writeValues(newValue, kv, false, wr.fallbackHandler);
                    fits = encodedSize(newValue.size()) <= dataLen;
                    wr.bufferPool.release(cur2);
                    cur2 = newValue;
                    len = 0;
                    length = cur2.size();
                }
                // When the merged map still does not fit the inline space there is no break here:
                // control falls through to the default branch, which moves the whole map out into
                // a referenced block.
                if (!fits) {
                    inlineMode = false;
                } else {
                    byte[] bytes = tmpRow.getBytes();
                    if (cur2.size() == 0) {
                        bytes[dataIdx] = 0x00;
                        tmpRow.locator = new IndexState();
                        tmpRow.attributes = null;
                    } else {
                        // The length field size minus one goes into bits 2 to 4. For a length
                        // needing two bytes the type byte is 0x01 | 0x04 = 0x05.
                        int lenSize = BitUtils.intByteLength(length);
                        int i = dataIdx;
                        if (kv != null) {
                            bytes[i] = 0x01;
                            bytes[i] |= (lenSize - 1) << 2;
                            tmpRow.locator.owner = kv;
                        } else {
                            // The old length field size is read from bits 2 to 4 before the type
                            // byte is overwritten, because the stored bytes must move when the new
                            // length needs more or fewer bytes.
                            int oldLen = BitUtils.getBits2To4(bytes[i]) + 1;
                            bytes[i] = 0x01;
                            if (oldLen != lenSize) {
                                bytes[i] |= (lenSize - 1) << 2;
                                // shift the existing data to the new length size
                                ByteArrays.move(bytes, i + 1 + oldLen, i + 1 + lenSize, len);
                            }
                            if (tmpRow.locator.owner == null)
                                tmpRow.locator.owner = tmpRow.attributes;
                            else {
                                // Copying keeps a map that is also held elsewhere, such as in the
                                // cache under its block reference, from being changed in place.
                                if (maxIndex != 0) {
                                    tmpRow.locator.owner = (IntHashMap) tmpRow.locator.owner.clone();
                                }
                                tmpRow.locator.owner.putAll(tmpRow.attributes);
                            }
                        }
                        tmpRow.attributes = null;
                        i++;
                        ByteCodec.writeIntBE(length, bytes, i, lenSize);
                        // i is advanced past the length field inside the initializer, so values[0]
                        // is the data offset and the copy below lands after the len existing
                        // bytes.
                        tmpRow.locator.values = new long[]{
                                i += lenSize, len + cur2.size()};
                        ArrayUtil.copy(cur2.rawBuffer(), bytes, i + len, cur2.size());
                    }
                    break;
                }
            default:
                // kv is already set when the inline branch merged the map and then found it too
                // big, so the map is not serialized twice.
                if (!inlineMode && kv == null && tmpRow.locator.owner != null && tmpRow.locator.owner.size() > 0) {
                    kv = (IntHashMap) tmpRow.locator.owner.clone();
                    if (tmpRow.attributes != null) {
                        kv.putAll(tmpRow.attributes);
                    }
                    ByteBuilder newValue = wr.bufferPool.acquire();
                    writeValues(newValue, kv, false, wr.fallbackHandler);
                    wr.bufferPool.release(cur2);
                    cur2 = newValue;
                }
                byte[] bytes = tmpRow.getBytes();
                if (!inlineMode && cur2.size() == 0) {
                    // An empty map leaves no block: the type byte is cleared, or set to the '0'
                    // marker in base64 mode.
                    bytes[dataIdx] = (mode2 == MODE_LOB) ? NULL_MARKER : 0x00;
                    tmpRow.locator = new IndexState();
                    tmpRow.attributes = null;
                } else {
                    long oldPosition = tmpRow.locator.getValue();
                    // Only a block positioned at or beyond the header block length is appended to;
                    // otherwise the whole map is written as a new block.
                    inlineMode &= oldPosition >= wr.bufferLength();
                    long[] ids = wr.writeBlock(oldPosition, cur2.rawBuffer(), 0, cur2.size(), inlineMode, maxIndex == 0, !inlineMode, mbSize.chunkLimit);
                    if (inlineMode) {
                        if (tmpRow.locator.owner == null)
                            tmpRow.locator.owner = tmpRow.attributes;
                        else {
                            if (maxIndex != 0) {
                                tmpRow.locator.owner = (IntHashMap) tmpRow.locator.owner.clone();
                            }
                            if (tmpRow.attributes != null)
                                tmpRow.locator.owner.putAll(tmpRow.attributes);
                        }
                        // After an append only the stored length changes, and the append count
                        // moves toward DEFAULT_LIMIT.
                        tmpRow.locator.setValue(ids[1]);
                        if (tmpRow.locator.indexPair != null)
                            tmpRow.locator.indexPair[1]++;
                    } else {
                        // A full write takes the new position and length, caches the map under
                        // them and resets the append count to 0.
                        tmpRow.locator.owner = kv == null ? tmpRow.attributes : kv;
                        tmpRow.locator.values = ids;
                        wr.cacheRow(ids, tmpRow.locator.owner);
                        tmpRow.locator.indexPair = new int[]{-1, 0};
                    }
                    tmpRow.attributes = null;
                    if (mode2 == MODE_LOB) {
                        // position and length as base64 text
                        bytes[dataIdx++] = LOB_MARKER;
                        // Position and length are two 8-byte big-endian longs, and parseRow
                        // rejects anything that does not decode to exactly these 16 bytes.
                        byte[] lob = new byte[16];
                        ByteCodec.writeLongBE(tmpRow.locator.values[0], lob, 0, 8);
                        ByteCodec.writeLongBE(tmpRow.locator.values[1], lob, 8, 8);
                        ArrayUtil.copy(StringUtil.getBytes(Base64.encodeToString(lob), "ISO8859_1"), bytes, dataIdx);
                    } else {
                        // byte counts of position and length in the type byte
                        bytes[dataIdx] = MODE_REFERENCE;
                        // For example, a position and a length needing two bytes each give 0x02 |
                        // 0x04 | 0x20 = 0x26, followed by four bytes, five in all.
                        int lenSize0 = BitUtils.longByteLength(tmpRow.locator.values[0]);
                        int lenSize1 = BitUtils.longByteLength(tmpRow.locator.values[1]);
                        bytes[dataIdx] |= (lenSize0 - 1) << 2;
                        bytes[dataIdx++] |= (lenSize1 - 1) << 5;
                        ByteCodec.writeLongBE(tmpRow.locator.values[0], bytes, dataIdx, lenSize0);
                        ByteCodec.writeLongBE(tmpRow.locator.values[1], bytes, dataIdx + lenSize0, lenSize1);
                        dataIdx += lenSize0 + lenSize1;
                    }
                }
        }
        wr.bufferPool.release(cur2);
        return true;
    }

    /**
     * Serializes the entries of a map as key and value pairs.
     *
     * @param buffer the target buffer
     * @param kv the map
     * @param clear whether null values are written too
     * @param fallbackHandler handler for custom values
     *
     * @throws SQLException
     */
    public static void writeValues(ByteBuilder buffer, IntHashMap kv, boolean clear, CustomTypeHandler fallbackHandler) throws SQLException {
        int[] keys = kv.keys();
        for (int i = 0; i < keys.length; i++) {
            Object val = kv.get(keys[i]);
            // Null values are written only when clear is true. Pending entries keep their nulls,
            // so an appended null removes the key when it is read back, while a full rewrite just
            // leaves deleted keys out.
            if (val != null || clear) {
                buffer.writeCompactInt(keys[i]);
                ValueCodec.writeValueWith(buffer, val, fallbackHandler);
            }
        }
    }

    public void loadLobData(IndexState indexState, long handleOne, long handleTwo) throws SQLException {
        long[] gIndex = new long[]{handleOne, handleTwo};
        IntHashMap map = (IntHashMap) cache.get(gIndex);
        if (map == null) {
            ByteBuilder buffer = this.bufferPool.acquire();
            // A block freshly read from the file starts with an append count of 0.
            indexState.indexPair = new int[]{-1, 0};
            truncateBuffer(buffer, readLengthAt(handleOne, handleTwo, buffer, indexState.indexPair));
            IntHashMap glob2 = new IntHashMap();
            indexState.owner = glob2;
            int[] tmpAt = ValueCodec.newCursor();
            while (buffer.hasMore(tmpAt)) {
                int key = buffer.readCompactInt(tmpAt);
                Object val = ValueCodec.readBytesWith(buffer.rawBuffer(), tmpAt, fallbackHandler);
                if (val == null)
                    glob2.remove(key);
                else
                    glob2.put(key, val);
            }
            indexState.values = gIndex;
            cacheRow(gIndex, glob2);
            this.bufferPool.release(buffer);
        } else {
            indexState.values = gIndex;
            indexState.owner = map;
        }
    }

    protected static void setValue(ValueBytes tmpRow, int key, Object val) {
        if (tmpRow.attributes == null)
            tmpRow.attributes = new IntHashMap();
        tmpRow.attributes.put(key, val);
    }

    protected int bufferLength() {
        return headerBlock.length;
    }

    protected byte readTypeCode(ValueBytes tmpRow, int dataIdx) throws SQLException {
        return (byte) BitUtils.lowTwoBits(tmpRow.getBytes()[dataIdx]);
    }

    protected void parseRow(ValueBytes tmpRow, int dataIdx) throws SQLException {
        byte[] bytes = tmpRow.getBytes();
        byte mode = bytes[dataIdx++];
        int typeCode = BitUtils.lowTwoBits(mode);
        tmpRow.locator = new IndexState();
        switch (typeCode) {
            case MODE_NONE:
                break;
            case MODE_INLINE:
                try {
                    int len = BitUtils.getBits2To4(mode) + 1;
                    int size = ByteCodec.readUnsigned(bytes, dataIdx, len);
                    dataIdx += len;
                    IntHashMap kv1 = new IntHashMap();
                    tmpRow.locator.owner = kv1;
                    int at[] = ValueCodec.newCursor();
                    ByteBuilder.setPosition(at, dataIdx);
                    tmpRow.locator.values = new long[]{dataIdx, size};
                    // Entries are applied in order, so a later entry for a key overrides an
                    // earlier one and a null removes it. In-place appends depend on this.
                    for (int end = size + dataIdx; ByteBuilder.isPositionBefore(at, end);) {
                        int key = ByteBuilder.readNumber(bytes, at);
                        Object val = ValueCodec.readBytesWith(bytes, at, fallbackHandler);
                        if (val == null)
                            kv1.remove(key);
                        else
                            kv1.put(key, val);
                    }
                } catch (SQLException self) {
                    // In error modes 1 and 2 a damaged map is skipped and the row keeps whatever
                    // was read before the failure. Any other mode rethrows.
                    switch (database.getOptions().errorMode) {
                        case 1:
                        case 2:
                            break;
                        default:
                            throw self;
                    }
                }
                break;
            default:
                try {
                    long value0, value1;
                    if (typeCode == MODE_REFERENCE) {
                        int len = BitUtils.getBits2To4(mode) + 1;
                        int len2 = BitUtils.getBits5To7(mode) + 1;
                        value0 = ByteCodec.readLongBE(bytes, dataIdx, len);
                        dataIdx += len;
                        value1 = ByteCodec.readLongBE(bytes, dataIdx, len2);
                        dataIdx += len2;
                    } else {
                        byte[] data = Base64.decodeRange(bytes, dataIdx, 64);
                        if (data.length != 0x10)
                            throw SqlErrors.createSqlException("Found invalid NoSQL values.", 139264);
                        int[] at = ValueCodec.newCursor();
                        value0 = ByteBuilder.readLong(data, at);
                        value1 = ByteBuilder.readLong(data, at);
                    }
                    loadLobData(tmpRow.locator, value0, value1);
                } catch (SQLException self) {
                    switch (database.getOptions().errorMode) {
                        case 1:
                        case 2:
                            break;
                        default:
                            throw self;
                    }
                }
        }
    }

    /**
     * Size of an inline block: type byte, length bytes and data.
     */
    protected static int encodedSize(int size) {
        // For example, 12 data bytes with a one-byte length need 1 + 1 + 12 = 14 bytes.
        return 1 + BitUtils.intByteLength(size) + size;
    }

    /**
     * Returns the value of the named column, pending values first.
     *
     * @param wr the storage
     * @param tmpRow the row
     * @param rowIdx offset of the row data
     * @param name the column name
     *
     * @return the value looked up
     *
     * @throws SQLException
     */
    protected final static Object getValueByName(LobRowWriter wr, ValueBytes tmpRow, int rowIdx, String name) throws SQLException {
        int ord = wr.columnMap.indexOf(name);
        if (tmpRow.attributes != null) {
            // A pending null counts as a deleted value and is returned, not looked up in the
            // stored map.
            Object val = tmpRow.attributes.getOrAbsent(ord);
            if (val != IntHashMap.ABSENT)
                return val;
        }
        Object val = null;
        if (tmpRow.locator == null)
            wr.parseRow(tmpRow, rowIdx);
        if (tmpRow.locator.owner != null)
            val = tmpRow.locator.owner.get(ord);
        return val;
    }

    /**
     * Moves special columns and the _LobNoSQL_ column out of the field list
     * and adds the lob column if any columns are to be stored in it.
     *
     * @param fields the field list
     * @param output columns already collected, or null
     * @param xfield the _LobNoSQL_ column, or null
     * @param changed if to scan the field list
     * @param mbSize storage options
     *
     * @return the collected columns, or null
     *
     * @throws SQLException
     */
    public static ObjectList resolveColumns(ValueList fields, ObjectList output, DbValue xfield, boolean changed, StorageConfig mbSize) throws SQLException {
        if (changed) {
            for (int i = 0; i < fields.length(); i++) {
                Object field = fields.get(i);
                if (!(field instanceof DbValue))
                    continue;
                DbValue column = (DbValue) field;
                if (column.isSpecial())
                    (output == null ? (output = new ObjectList()) : output).add(column);
                else if (column.isLobNoSql())
                    xfield = column;
                else
                    continue;
                fields.getOrNull(i);
                // Stepping back keeps the field now at i from being skipped.
                i--;
            }
        }
        // The else binds to the inner if. With no collected columns, a list is returned only for a
        // dynamic _LobNoSQL_ column; otherwise the result is null and no lob column is added.
        if (output == null || output.length() == 0)
            if (xfield != null && isDynamicLob(xfield)) {
                if (output == null)
                    output = new ObjectList();
            } else
                output = null;
        if (output != null) {
            DbValue lob = wrapLobColumn(xfield, false, mbSize);
            fields.add(lob);
            output.add(lob);
        }
        return output;
    }

    public static DbValue wrapLobColumn(DbValue xfield, boolean empty, StorageConfig mbSize) {
        // 17 matches the row bytes. Kinds 4 and 6 need 65 for the base64 reference, since parseRow
        // reads up to 64 bytes of it after the marker.
        int width = 17;
        switch (mbSize.kind) {
            case 4:
            case 6:
                width = 65;
        }
        Object value = null;
        // A DataType column is replaced unless its count is -3 and its precision reaches width.
        // Its value moves to the new column.
        if (xfield instanceof DataType)
            if (xfield.count() != -3 || xfield.getPrecision() < width) {
                value = xfield.getObject();
                xfield = null;
            }
        // With empty set, any remaining column is replaced too, and its precision becomes the
        // width.
        if (empty && xfield != null) {
            value = xfield.getObject();
            width = xfield.getPrecision();
            xfield = null;
        }
        if (xfield == null) {
            DataType lobColumn = new DataType(-3, width, 0, null);
            lobColumn.setColumnLabel("_LobNoSQL_");
            lobColumn.setDefault(true);
            lobColumn.setObject(value);
            xfield = lobColumn;
        }
        return xfield;
    }
}
