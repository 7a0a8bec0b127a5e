/*
 * Keeps a table of values keyed by integer index inside a 17-byte record area of the file header
 * (bytes 69-85), with a name-to-index map built over that table. decodeRecord reads the table
 * either inline from the record bytes or, through loadBlock, from a chain of chunks whose size and
 * offset the record holds; chunk tables are cached by that pair. Changes are queued as pending
 * extras (addPending, updateField), and encodeRecord merges them, chooses inline or chunk storage,
 * and rewrites the record bytes. writeHeaderBytes then copies the record, the next index and the
 * flag byte back into the header and persists bytes 64-85. readHeader must run first, since it
 * creates the cache and the record objects the other methods read; static helpers build new header
 * blocks and write column definitions into a new node.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class LobStore extends LobFile {
    /**
     * Secondary store; when set, writeHeader, flushState and writeEntry forward to it once and
     * then drop the reference, so a second call reaches only this store.
     */
    private LobFile overflowStore;
    /**
     * Name-to-index map over the record's value table; loadHeader builds it with the next free
     * index read from header bytes 65-68.
     */
    private com.dorlafen.json.JsonKeyIndex rowMeta;
    /**
     * Decoded copy of the 17 record bytes at header offset 69; offsets it holds for inline data
     * are relative to its own array.
     */
    private BinaryValue recordHeader;
    /**
     * Decoded from the 17 bytes at header offset 47, just before the flag byte at 64.
     */
    private BinaryValue pageHeader;

    /**
     * Record type codes, taken from the flag byte by typeOf; size-field widths sit in higher bits
     * of the same byte.
     */
    protected static final byte TYPE_EMPTY = 0;
    protected static final byte TYPE_SINGLE = 1;
    protected static final byte TYPE_MULTI = 2;
    protected static final byte TYPE_LOB = 3;
    /**
     * Flag bytes encodeRecord writes in modes 4 and 6: NULL_MARK when there is nothing to store,
     * LOB_MARK before text-encoded chunk coordinates.
     */
    protected static final byte NULL_MARK = 48;
    protected static final byte LOB_MARK = 51;

    // decoded value tables by block location
    private int cacheSize = 10000;
    /**
     * Keyed by the long[]{size, offset} pair of a chunk chain; recreated on every readHeader, so
     * compact drops all cached tables.
     */
    private com.dorlafen.global.ObjectHashMap cache;

    /**
     * encodeRecord keeps inline placement in play only while owner.info[1], the count of in-place
     * chunk rewrites, stays below this.
     */
    protected static final int SMALL_LIMIT = 10;

    /**
     * pc and bufferSize go straight to LobFile; writeRecord passes 1 and its digest.
     */
    public LobStore(com.dorlafen.io.ArchiveNode node, int pc, int bufferSize) throws SQLException {
        super(node, pc, bufferSize);
    }

    @Override
    protected void readHeader() throws SQLException {
        // super fills headerBuf first; the cache has to exist before parseHeader, because decoding
        // a chunk record goes through loadBlock.
        super.readHeader();
        cache = new com.dorlafen.global.ObjectHashMap(100);
        pageHeader = parseHeader(headerBuf, 47);
        loadHeader();
    }

    private void loadHeader() throws SQLException {
        // Bytes 65-68 hold the next free index, byte 64 holds bits that become the map's read-only
        // setting.
        int linkIndex = com.dorlafen.global.ByteCodec.readInt(headerBuf, 65, 4);
        recordHeader = parseHeader(headerBuf, 69);
        // The map is built over recordHeader's own value table, so renames and lookups share one
        // table with the record.
        rowMeta = new com.dorlafen.json.JsonKeyIndex(recordHeader.owner.values, linkIndex, true);
        rowMeta.setReadOnly(com.dorlafen.global.IntArrays.flagsOf(headerBuf[64]));
    }

    @Override
    public synchronized void writeHeader() throws SQLException {
        // Writes this store's header, then the secondary store's header once, and clears the
        // reference.
        super.writeHeader();
        if (overflowStore != null) {
            overflowStore.writeHeader();
            overflowStore = null;
        }
    }

    @Override
    protected int flushState() throws SQLException {
        // Returns 2 when the secondary store was flushed as well, else 1.
        super.flushState();
        int i = 1;
        if (overflowStore != null) {
            overflowStore.flushState();
            overflowStore = null;
            i = 2;
        }
        return i;
    }

    @Override
    protected int writeEntry(String sidx) throws SQLException {
        // Same pattern as flushState: 2 means the entry also went to the secondary store.
        super.writeEntry(sidx);
        int i = 1;
        if (overflowStore != null) {
            overflowStore.writeEntry(sidx);
            overflowStore = null;
            i = 2;
        }
        return i;
    }

    @Override
    public void setFallback(com.dorlafen.global.CustomCodec fallback) {
        super.setFallback(fallback);
        if (overflowStore != null) {
            overflowStore.setFallback(fallback);
        }
    }

    @Override
    public boolean tryWrite(com.dorlafen.global.BinaryBuffer buf, Object[] values, Object fallback) throws SQLException {
        byte type = typeCodeOf(fallback);
        if (type > 0) {
            values = new Object[]{new Byte(type)};
            if (overflowStore != null) {
                overflowStore.tryWrite(buf, values, fallback);
                buf.putByte((byte) 60);
                buf.putByte(type);// type
                com.dorlafen.global.ValueCodec.writeValue(buf, values[0]);
                return true;
            }
        }
        return super.tryWrite(buf, values, fallback);
    }

    @Override
    public Object tryRead(byte[] data, com.dorlafen.global.MutableInt pos) throws SQLException {
        // Reads one byte; 60 is the marker written by tryWrite, any other byte is handed back to
        // the parent.
        switch (data[pos.getAndIncrement()]) {
            case 60:
                try {
                    // Reads the type byte and a long[] of offsets, then has the secondary store
                    // build the object; any failure, including a missing secondary store, becomes
                    // an SQLException whose message depends on whether that store is null.
                    byte type = data[pos.getAndIncrement()];
                    long[] offsets = (long[]) com.dorlafen.global.ValueCodec.readValue(data, pos);
                    return overflowStore.makeLob(type, offsets);
                } catch (Exception e) {
                    if (overflowStore == null) {
                        throw com.dorlafen.global.SqlErrors.create("Failed to find lob4lob file.", 139264);
                    } else {
                        throw com.dorlafen.global.SqlErrors.create("Dirty lob data" + e.getMessage(), 139264);
                    }
                }
            default:
                // Steps back one byte so the parent reader sees the byte this switch consumed.
                pos.decrement();
                return super.tryRead(data, pos);
        }
    }

    /**
     * Changes only bit 0 of headerBuf[64] in memory; it reaches disk when writeHeaderBytes next
     * persists bytes 64-85 after a successful encode.
     */
    public void setFlag(boolean value) {
        if (value) {
            headerBuf[64] = com.dorlafen.global.IntArrays.setBit(headerBuf[64], 0);
        } else {
            headerBuf[64] = com.dorlafen.global.IntArrays.clearBit(headerBuf[64], 0);
        }
    }

    protected com.dorlafen.global.IntKeyHashMap getRecordTable() {
        // Returns the live table the record and rowMeta share, so changes through it bypass the
        // pending-extras path.
        return recordHeader.owner.values;
    }

    /**
     * Renames a column: the old name's index is removed from the map, and Integer.MIN_VALUE (name
     * absent) is returned with nothing changed. For an Object[] entry, as writeColumns builds
     * {name, int[]}, slot 0 is replaced in place; any other entry is replaced by the new name. The
     * new name is mapped to the same index, the map is marked modified, and the entry is queued as
     * a pending extra so the next encode stores it.
     */
    public int updateField(String name, String propertiesn) {
        int ofIdx = rowMeta.getIndexMap().remove(name);
        if (ofIdx != Integer.MIN_VALUE) {
            Object ofInfo = rowMeta.getValue(ofIdx);
            if (ofInfo instanceof Object[]) {
                ((Object[]) ofInfo)[0] = propertiesn;
            } else {
                ofInfo = propertiesn;
                rowMeta.getValues().put(ofIdx, ofInfo);
            }
            rowMeta.getIndexMap().put(propertiesn, ofIdx);
            rowMeta.setModified(true);
            recordHeader.setExtra(ofIdx, ofInfo);
        }
        return ofIdx;
    }

    protected void writeRecordHeader() throws SQLException {
        // fmdSupport is false here, so nothing is written when no extras are pending.
        writeHeaderBytes(false, recordHeader, rowMeta.getNextIndex());
    }

    /**
     * Copies the 17 bytes into a private array so decoding and later in-place encoding do not
     * touch headerBuf directly.
     */
    private BinaryValue parseHeader(byte[] data, int offset) throws SQLException {
        byte[] recorddata = new byte[17];
        System.arraycopy(data, offset, recorddata, 0, recorddata.length);
        BinaryValue recordHeader = new BinaryValue(recorddata);
        decodeRecord(recordHeader, 0);
        return recordHeader;
    }

    /**
     * Delegates to the underlying storage; compact uses it to cut the file back to one header
     * block.
     */
    public synchronized void trimTo(int size) throws SQLException {
        store.trimTo(size);
    }

    /**
     * Builds a 512-byte header: HEADER prefix, flag at byte 30, 512 in bytes 31-32 and the page
     * size in bytes 33-34, clamped to 24..256 (10 becomes 24, 300 becomes 256). Bit 0 of byte 64
     * is set from nobitmap, bytes 65-68 get -1 as the next index, and the record area from byte 69
     * is left zero.
     */
    private static final byte[] buildHeaderBlock(byte flg, int pageSize, boolean nobitmap) throws SQLException {
        byte[] hData = new byte[512];
        com.dorlafen.global.ArrayUtil.copyBytesIntoAt(HEADER, hData, 0);
        hData[30] = flg;// 30
        com.dorlafen.global.ByteCodec.writeLong(512, hData, 31, 2);// 31-32
        if (pageSize < 24) {
            pageSize = 24;
        } else if (pageSize > 256) {
            pageSize = 256;
        }
        com.dorlafen.global.ByteCodec.writeLong(pageSize, hData, 33, 2);// 33
        if (nobitmap) {
            hData[64] |= 1;
        }
        com.dorlafen.global.ByteCodec.writeLong(-1, hData, 65, 4);// rowMeta startIndex offset
        hData[90] = 12;
        return hData;
    }

    /**
     * Writes a copy of this record into a new "TMPL" file: data bytes and value table are cloned,
     * while the offsets array and the pending extras map are shared with the live record.
     */
    public com.dorlafen.io.ArchiveNode createTemplate(int digest, com.dorlafen.io.ConnectionSettings settings) throws SQLException {
        com.dorlafen.io.ArchiveNode node = conn.createFile("TMPL", conn.getExtension());
        BinaryValue copy = new BinaryValue(recordHeader.getData().clone());
        copy.owner = new ValueOwner();
        copy.owner.offsets = recordHeader.owner.offsets;
        copy.owner.values = recordHeader.owner.values == null ? null
                : (com.dorlafen.global.IntKeyHashMap) recordHeader.owner.values.clone();
        copy.extras = recordHeader.extras;
        writeRecord(node, copy, rowMeta.getNextIndex(), com.dorlafen.global.IntArrays.flagsOf(headerBuf[64]),
                pageSize, digest);
        return node;
    }

    /**
     * True only when the column's default value is a String equal to "dynamic", ignoring case.
     */
    public static boolean isDynamicSetting(com.dorlafen.sql.Column columnInfo) {
        Object value = columnInfo.getDefaultValue();
        if (value instanceof String) {
            return "dynamic".equalsIgnoreCase((String) value);
        }
        return false;
    }

    /**
     * Builds a fresh record with an empty table and offsets {0,0} and queues each column as a
     * pending extra {name, int[]{size, precision, scale, decimalDigits, readOnly ? 1 : 0}}. The
     * _LobNoSQL_ column is not stored; its dynamic setting becomes the flag bit. Indices come from
     * indexMap or else the next one after maxIndex: columns A, _LobNoSQL_, B get 0 and 1, and
     * maxIndex 1 is passed on (-1 when no column is stored), with page size 24.
     */
    public static void writeColumns(com.dorlafen.io.ArchiveNode node, com.dorlafen.global.ObjectArrayList td, int digest) throws SQLException {
        BinaryValue recordHeader = new BinaryValue(17);
        recordHeader.owner = new ValueOwner();
        recordHeader.owner.offsets = new long[]{0, 0};
        recordHeader.owner.values = new com.dorlafen.global.IntKeyHashMap();
        int maxIndex = -1;
        boolean flag = false;
        com.dorlafen.global.ObjectIntHashMap indexMap = new com.dorlafen.global.ObjectIntHashMap(16, true);
        for (int i = 0; i < td.size(); i++) {
            com.dorlafen.sql.Column columnInfo = (com.dorlafen.sql.Column) td.get(i);
            String colName = columnInfo.asString();
            if ("_LobNoSQL_".equalsIgnoreCase(colName)) {
                flag = isDynamicSetting(columnInfo);
                continue;
            }
            int kidx = indexMap.getWithHash(columnInfo.hashCode(), columnInfo.asString());
            if (kidx == Integer.MIN_VALUE) {
                kidx = maxIndex + 1;
                maxIndex = kidx;
            }
            Object newLinkInfo = new Object[]{colName, new int[]{columnInfo.size(), columnInfo.getPrecision(),
                    columnInfo.getScale(), columnInfo.getDecimalDigits(), columnInfo.isReadOnly() ? 1 : 0}};
            recordHeader.setExtra(kidx, newLinkInfo);
        }
        LobStore.writeRecord(node, recordHeader, maxIndex, flag, 24, digest);
    }

    public static void writeRecord(com.dorlafen.io.ArchiveNode node, BinaryValue recordHeader, int nextIndex, boolean flag, int pageSize, int digest)
            throws SQLException {
        // Writes the header block first so the LobStore opened next can read a valid header.
        com.dorlafen.io.StorageFactory.writeAll(node, buildHeaderBlock((byte) 30, pageSize, flag), digest, node.getConfig());
        if (recordHeader != null) {
            // readHeader decodes the zeroed record area; fmdSupport true then forces the encode
            // even without extras and keeps null values.
            LobStore store = new LobStore(node, 1, digest);
            store.readHeader();
            store.writeHeaderBytes(true, recordHeader, nextIndex);
            store.writeHeader();
        }
    }

    /**
     * Saves the decoded record and next index before readHeader replaces them, rewrites a fresh
     * header with the current format flag, page size and flag byte, and trims the file to 512
     * bytes, dropping every chunk. The saved record is then encoded again with fmdSupport true, so
     * its full table is written anew, and loadHeader rebuilds rowMeta from the result. Returns 1.
     */
    public int compact() throws SQLException {
        BinaryValue recordHeader = this.recordHeader;
        int linkIndex = rowMeta.getNextIndex();
        byte[] hData = buildHeaderBlock(readFormatFlag(), pageSize,
                com.dorlafen.global.IntArrays.flagsOf(headerBuf[64]));
        store.writeBytesAt(0L, hData);
        trimTo(hData.length);
        readHeader();
        if (recordHeader != null) {
            writeHeaderBytes(true, recordHeader, linkIndex);
            loadHeader();
        }
        return 1;
    }

    private void writeHeaderBytes(boolean fmdSupport, BinaryValue recordHeader, int nextIndex) throws SQLException {
        // Encodes in place in the record's own array; when encodeRecord returns false nothing is
        // persisted, not even the next index.
        if (LobStore.encodeRecord(fmdSupport, this, recordHeader, 0, recordHeader.getData().length, 0, conn.getConfig())) {
            com.dorlafen.global.ByteCodec.writeLong(nextIndex, headerBuf, 65, 4);
            System.arraycopy(recordHeader.getData(), 0, headerBuf, 69, recordHeader.getData().length);
            // One write of 22 bytes from offset 64 covers the flag byte, the next index (65-68)
            // and the 17 record bytes (69-85).
            store.writeAt2(64L, headerBuf, 64, 22);
        }
    }

    public void cacheEntry(long[] offsets, com.dorlafen.global.IntKeyHashMap values) {
        // Shrinks before the put so the cache stays near cacheSize.
        cache.shrinkTo(cacheSize);
        cache.put(offsets, values);
    }

    public void removeCache(long[] offsets) {
        cache.remove(offsets);
    }

    protected int getBodyLength() {
        // encodeRecord compares the old offset with this to decide whether the old data lies
        // beyond the header and can be rewritten in place.
        return headerBuf.length;
    }

    /**
     * Writes each entry as a compact-int key followed by its value, in the order keys() returns.
     * Nulls are skipped unless fmdSupport is true; a written null acts as a delete when read back,
     * since both decoders remove the index on a null value.
     */
    public static void writeValues(com.dorlafen.global.BinaryBuffer buf, com.dorlafen.global.IntKeyHashMap values, boolean fmdSupport, com.dorlafen.global.CustomCodec fallback)
            throws SQLException {
        int[] keys = values.keys();
        for (int i = 0; i < keys.length; i++) {
            Object value = values.get(keys[i]);
            if (value == null && !fmdSupport) {
                continue;
            }
            buf.writeCompactInt(keys[i]);
            com.dorlafen.global.ValueCodec.writeValue(buf, value, fallback);
        }
    }

    protected byte readType(BinaryValue recordHeader, int pos) throws SQLException {
        return (byte) com.dorlafen.global.IntArrays.typeOf(recordHeader.getData()[pos]);
    }

    /**
     * owner is reset first, so a decode that fails in error modes 1 or 2 leaves an empty or
     * partial table instead of throwing.
     */
    protected void decodeRecord(BinaryValue recordHeader, int pos) throws SQLException {
        byte[] pData = recordHeader.getData();
        byte flag = pData[pos++];
        int type = com.dorlafen.global.IntArrays.typeOf(flag);
        recordHeader.owner = new ValueOwner();
        switch (type) {
            case TYPE_EMPTY:
                return;
            case TYPE_SINGLE:
                try {
                    // Inline layout: the flag gives the width of the payload-length field (field
                    // value + 1 bytes), then (index, value) pairs follow; offsets become {start,
                    // length} within this array.
                    int sf = com.dorlafen.global.IntArrays.sizeFieldOf(flag);
                    int size = sf + 1;
                    int count = com.dorlafen.global.ByteCodec.readInt(pData, pos, size);
                    pos += size;
                    com.dorlafen.global.IntKeyHashMap values = new com.dorlafen.global.IntKeyHashMap();
                    recordHeader.owner.values = values;
                    com.dorlafen.global.MutableInt cursor = new com.dorlafen.global.MutableInt();
                    com.dorlafen.global.BinaryBuffer.seek(cursor, pos);
                    recordHeader.owner.offsets = new long[]{pos, count};
                    int dataEnd = pos + count;
                    Object datum;
                    while (com.dorlafen.global.BinaryBuffer.isPastPosition(cursor, dataEnd)) {
                        int idx = com.dorlafen.global.BinaryBuffer.decodeInt(pData, cursor);
                        datum = com.dorlafen.global.ValueCodec.readValue(pData, cursor, fallbackHandler);
                        // Later entries override earlier ones, and a null removes the index;
                        // encodeRecord relies on this when it appends extras after the old
                        // payload.
                        if (datum == null) {
                            values.remove(idx);
                        } else {
                            values.put(idx, datum);
                        }
                    }
                    break;
                } catch (SQLException e) {
                    // Modes 1 and 2 tolerate a corrupt record; any other mode rethrows.
                    switch (conn.getConfig().errorMode) {
                        case 1:
                        case 2:
                            break;
                        default:
                            throw e;
                    }
                }
                break;
            default:
                try {
                    long count;
                    long offset;
                    // Chunk layout: the flag carries two widths, the size and the offset, each
                    // stored as width-1 as encodeRecord writes them, and the two numbers follow.
                    if (type == TYPE_MULTI) {
                        int sf = com.dorlafen.global.IntArrays.sizeFieldOf(flag);
                        int size = sf + 1;
                        int osf = com.dorlafen.global.IntArrays.offsetSizeOf(flag);
                        int osz = osf + 1;
                        count = com.dorlafen.global.ByteCodec.readLong(pData, pos, size);
                        pos += size;
                        offset = com.dorlafen.global.ByteCodec.readLong(pData, pos, osz);
                        pos += osz;
                    } else {
                        // Any other type is read as text that must decode to exactly 16 bytes: two
                        // fixed 8-byte longs, size then offset, the layout encodeRecord packs into
                        // mecod.
                        byte[] buf = com.dorlafen.codec.TextCodec.decode(pData, pos, 64);
                        if (buf.length != 16) {
                            throw com.dorlafen.global.SqlErrors.create("Found invalid NoSQL values.", 139264);
                        }
                        com.dorlafen.global.MutableInt cursor = new com.dorlafen.global.MutableInt();
                        count = com.dorlafen.global.BinaryBuffer.readFixedLong(buf, cursor);
                        offset = com.dorlafen.global.BinaryBuffer.readFixedLong(buf, cursor);
                    }
                    loadBlock(recordHeader.owner, count, offset);
                    break;
                } catch (SQLException e) {
                    switch (conn.getConfig().errorMode) {
                        case 1:
                        case 2:
                            break;
                        default:
                            throw e;
                    }
                }
        }
    }

    /**
     * A cache hit hands the cached table to owner by reference, so later changes to owner.values
     * also change the cached entry. A miss reads the chunk chain into a pooled buffer, trims it to
     * the length read, decodes the index/value pairs with null meaning removal, and caches the
     * table under {size, offset}. owner.info starts as {-1, 0}, and encodeRecord counts in-place
     * rewrites in slot 1.
     */
    public void loadBlock(ValueOwner owner, long size, long offset) throws SQLException {
        long[] offsets = new long[]{size, offset};
        com.dorlafen.global.IntKeyHashMap values = (com.dorlafen.global.IntKeyHashMap) cache.lookup(offsets);
        if (values == null) {
            com.dorlafen.global.BinaryBuffer buf = bufferPool.acquire();
            owner.info = new int[]{-1, 0};
            trimBuffer(buf, readChunkChain(size, offset, buf, owner.info));
            values = new com.dorlafen.global.IntKeyHashMap();
            owner.values = values;
            com.dorlafen.global.MutableInt cursor = new com.dorlafen.global.MutableInt();
            while (buf.hasRemaining(cursor)) {
                int idx = buf.readInt(cursor);
                Object datum = com.dorlafen.global.ValueCodec.readValue(buf.getBuffer(), cursor, fallbackHandler);
                if (datum == null) {
                    values.remove(idx);
                } else {
                    values.put(idx, datum);
                }
            }
            owner.offsets = offsets;
            cacheEntry(offsets, values);
            bufferPool.release(buf);
        } else {
            owner.offsets = offsets;
            owner.values = values;
        }
    }

    /**
     * fmdSupport false: returns false without writing when no extras are pending.
     */
    protected static boolean writeWithFlags(LobStore store, BinaryValue recordHeader, int pos, int len, int digest, com.dorlafen.io.ConnectionSettings conf) throws SQLException {
        return encodeRecord(false, store, recordHeader, pos, len, digest, conf);
    }

    protected static boolean encodeRecord(boolean fmdSupport, LobStore store, BinaryValue recordHeader, int pos, int len, int digest,
                                          com.dorlafen.io.ConnectionSettings conf) throws SQLException {
        // Decodes lazily so the current table and type are known before merging.
        if (recordHeader.owner == null) {
            store.decodeRecord(recordHeader, pos);
        }
        if (!fmdSupport) {
            if (recordHeader.extras == null) {// no detail changed
                return false;
            }
        }
        // Inline placement or in-place chunk rewrite is allowed only without fmdSupport, and only
        // when digest is nonzero or fewer than SMALL_LIMIT in-place rewrites have happened.
        boolean smallLink = !fmdSupport && (digest != 0 || recordHeader.owner.info != null && recordHeader.owner.info[1] < SMALL_LIMIT);
        com.dorlafen.global.BinaryBuffer buf = store.bufferPool.acquire();
        encoded:
        {
            byte type;
            int lobLen = 0;
            com.dorlafen.global.IntKeyHashMap temp = null;

            if (recordHeader.extras != null) {
                // buf first holds only the pending extras, nulls included, so they can be appended
                // after the existing payload.
                writeValues(buf, recordHeader.extras, true, store.fallbackHandler);
            }
            switch (conf.mode) {
                case 4:
                case 6:
                    // Modes 4 and 6 force chunk storage with a text-encoded reference, whatever
                    // the current type.
                    type = TYPE_LOB;
                    break;
                default:
                    type = store.readType(recordHeader, pos);
                    break;
            }
            switch (type) {
                case TYPE_EMPTY://  empty.
                case TYPE_SINGLE:
                    // lobLen is the existing inline payload length; appending keeps it and places
                    // extras after it.
                    lobLen = recordHeader.owner.getLength();
                    int totalLen = buf.getLength() + lobLen;
                    // sizeOf adds the flag byte and the length field; the result must fit in len,
                    // the 17 record bytes when called from writeHeaderBytes.
                    boolean singled = smallLink && sizeOf(totalLen) <= len;
                    if (!smallLink || !singled) {
                        // rebuild the whole value table into a fresh buffer
                        if (recordHeader.owner.values != null && recordHeader.owner.values.size() > 0) {
                            temp = (com.dorlafen.global.IntKeyHashMap) recordHeader.owner.values.clone();
                            if (recordHeader.extras != null) {
                                temp.putAll(recordHeader.extras);
                            }
                            com.dorlafen.global.BinaryBuffer rebuilt = store.bufferPool.acquire();
                            writeValues(rebuilt, temp, false, store.fallbackHandler);
                            singled = sizeOf(rebuilt.getLength()) <= len;
                            store.bufferPool.release(buf);
                            buf = rebuilt;
                            lobLen = 0;
                            totalLen = buf.getLength();
                        }
                    }

                    if (singled) {
                        byte[] pData = recordHeader.getData();
                        int actualSize = buf.getLength();
                        // Nothing left to store: the record becomes TYPE_EMPTY and pending state
                        // is cleared.
                        if (actualSize == 0) {
                            pData[pos] = TYPE_EMPTY;
                            recordHeader.owner = new ValueOwner();
                            recordHeader.extras = null;
                            break encoded;
                        }
                        // Width of the length field for totalLen; it is stored in the flag as
                        // width-1 from bit 2.
                        int bitMask = com.dorlafen.global.IntArrays.headerSizeFor(totalLen);
                        if (temp != null) {
                            pData[pos] = TYPE_SINGLE;
                            pData[pos] |= (bitMask - 1) << 2;
                            recordHeader.owner.values = temp;
                        } else {
                            // When the length field width changes, the old payload is shifted so
                            // it still starts right after the new field, and the extras are copied
                            // behind it at pos + lobLen.
                            int or = com.dorlafen.global.IntArrays.sizeFieldOf(pData[pos]) + 1;// old bitMask
                            pData[pos] = TYPE_SINGLE;
                            if (or != bitMask) {// size field width changed: move the old payload
                                pData[pos] |= (bitMask - 1) << 2;
                                System.arraycopy(pData, pos + 1 + or, pData, pos + 1 + bitMask,
                                        lobLen);
                            }
                            if (recordHeader.owner.values == null) {
                                recordHeader.owner.values = recordHeader.extras;
                            } else {
                                // With a nonzero digest the table is cloned before merging, so the
                                // object held elsewhere, for example in createTemplate's copy or
                                // the cache, is left unchanged.
                                if (digest != 0) {
                                    recordHeader.owner.values = (com.dorlafen.global.IntKeyHashMap) recordHeader.owner.values.clone();
                                }
                                recordHeader.owner.values.putAll(recordHeader.extras);
                            }
                        }
                        recordHeader.extras = null;
                        pos++;
                        // write length of the array
                        com.dorlafen.global.ByteCodec.writeLong(totalLen, pData, pos, bitMask);
                        pos += bitMask;
                        recordHeader.owner.offsets = new long[]{pos, lobLen + buf.getLength()};
                        com.dorlafen.global.ArrayUtil.copyBytesIntoLimited(buf.getBuffer(), pData, pos + lobLen, buf.getLength());
                        break encoded;
                    }
                    // Falling out of the switch means inline did not fit, so chunk storage follows
                    // with no in-place rewrite.
                    smallLink = false;
            }

            // Unless an in-place rewrite is possible, the chunk must hold the full merged table,
            // so it is rebuilt here if not already.
            if (!smallLink && temp == null) {
                if (recordHeader.owner.values != null && recordHeader.owner.values.size() > 0) {
                    temp = (com.dorlafen.global.IntKeyHashMap) recordHeader.owner.values.clone();
                    if (recordHeader.extras != null) {
                        temp.putAll(recordHeader.extras);
                    }
                    com.dorlafen.global.BinaryBuffer rebuilt = store.bufferPool.acquire();
                    writeValues(rebuilt, temp, false, store.fallbackHandler);
                    store.bufferPool.release(buf);
                    buf = rebuilt;
                }
            }

            byte[] pData = recordHeader.getData();
            // Nothing to store: modes 4 and 6 get NULL_MARK, others TYPE_EMPTY.
            if (buf.getLength() == 0 && !smallLink) {
                pData[pos] = type == TYPE_LOB ? NULL_MARK : TYPE_EMPTY;
                recordHeader.owner = new ValueOwner();
                recordHeader.extras = null;// done: clean up
            } else {
                long oldOffset = recordHeader.owner.getOffset();
                // moved is true only when smallLink holds and the old data lies past the header;
                // then only the pending extras go to writeChunks at the old offset.
                boolean moved = smallLink & oldOffset >= store.getBodyLength();
                long[] offsets = store.writeChunks(oldOffset, buf.getBuffer(), 0, buf.getLength(), moved, digest == 0, !moved, conf.syncFlag);
                // New location: the merged table is cached under the new {size, offset} pair and
                // the rewrite counter restarts at 0.
                if (!moved) {
                    recordHeader.owner.values = temp == null ? recordHeader.extras : temp;
                    store.cacheEntry(offsets, recordHeader.owner.values);
                    recordHeader.owner.offsets = offsets;
                    recordHeader.owner.info = new int[]{-1, 0};
                } else {
                    if (recordHeader.owner.values == null) {
                        recordHeader.owner.values = recordHeader.extras;
                    } else {
                        if (digest != 0) {
                            recordHeader.owner.values = (com.dorlafen.global.IntKeyHashMap) recordHeader.owner.values.clone();
                        }
                        if (recordHeader.extras != null) {
                            recordHeader.owner.values.putAll(recordHeader.extras);
                        }
                    }
                    // In-place rewrite: the table is merged in memory, only the offset is updated,
                    // and info[1] is incremented, so after SMALL_LIMIT such writes with a zero
                    // digest, the next encode rebuilds the full table.
                    recordHeader.owner.setOffset(offsets[1]);
                    if (recordHeader.owner.info == null) {
                        recordHeader.owner.info = new int[]{-1, 0};
                    }
                    recordHeader.owner.info[1]++;
                }
                recordHeader.extras = null;
                if (type == TYPE_LOB) {
                    // LOB form: LOB_MARK, then size and offset as two 8-byte values, text-encoded
                    // and copied as ISO8859_1 bytes after the flag.
                    pData[pos++] = LOB_MARK;
                    byte[] mecod = new byte[16];
                    com.dorlafen.global.ByteCodec.writeLong(recordHeader.owner.offsets[0], mecod, 0, 8);
                    com.dorlafen.global.ByteCodec.writeLong(recordHeader.owner.offsets[1], mecod, 8, 8);
                    com.dorlafen.global.ArrayUtil.copyBytesIntoAt(com.dorlafen.global.ByteFormatter.toBytes(com.dorlafen.codec.TextCodec.encode(mecod), "ISO8859_1"),
                            pData, pos);
                } else {
                    // Multi form: for example, widths 2 and 3 give flag 2 | (1 << 2) | (2 << 5) =
                    // 70, followed by 2 size bytes and 3 offset bytes.
                    pData[pos] = TYPE_MULTI;
                    int sizeFlag = com.dorlafen.global.IntArrays.sizeOfLong(recordHeader.owner.offsets[0]);
                    int offsetFlag = com.dorlafen.global.IntArrays.sizeOfLong(recordHeader.owner.offsets[1]);
                    pData[pos] |= (sizeFlag - 1) << 2;// sizeField;
                    pData[pos] |= (offsetFlag - 1) << 5;
                    pos++;
                    com.dorlafen.global.ByteCodec.writeLong(recordHeader.owner.offsets[0], pData, pos, sizeFlag);
                    pos += sizeFlag;
                    com.dorlafen.global.ByteCodec.writeLong(recordHeader.owner.offsets[1], pData, pos, offsetFlag);
                    pos += offsetFlag;
                }
            }
        }
        store.bufferPool.release(buf);
        return true;
    }

    /**
     * Queues a value for the next encode; a null queued here deletes the index, either as a
     * written null that decoders remove or by being skipped when the table is rebuilt.
     */
    protected static void addPending(BinaryValue recordHeader, int linkIndex, Object property) {
        if (recordHeader.extras == null) {
            recordHeader.extras = new com.dorlafen.global.IntKeyHashMap();
        }
        recordHeader.extras.put(linkIndex, property);
    }

    /**
     * Bytes needed inline: one flag byte, the length field for dataLen, and the payload.
     */
    protected static int sizeOf(int dataLen) {
        return 1 + com.dorlafen.global.IntArrays.headerSizeFor(dataLen) + dataLen;
    }

    /**
     * Pending extras win; getOrMarker tells a missing key from a pending null, so a queued null
     * returns null without consulting the stored table.
     */
    protected static final Object getValueByName(LobStore store, BinaryValue recordHeader, int pos, String key) throws SQLException {
        int linkIndex = store.rowMeta.getIndex(key);
        if (recordHeader.extras != null) {
            Object value = recordHeader.extras.getOrMarker(linkIndex);
            if (value != com.dorlafen.global.IntKeyHashMap.NULL_MARKER) {
                return value;
            }
        }
        Object value = null;
        if (recordHeader.owner == null) {
            // Decodes only on first access, after the pending extras had no answer.
            store.decodeRecord(recordHeader, pos);
        }
        if (recordHeader.owner.values != null) {
            value = recordHeader.owner.values.get(linkIndex);
        }
        return value;
    }

    /**
     * With textConverted, array columns move into lobColumns and a NoSQL-lob column becomes
     * dynaColumn, and both are removed from td. Other columns and non-Column entries stay.
     */
    public static com.dorlafen.global.ObjectArrayList extractLobColumns(com.dorlafen.global.ObjectArrayList td, com.dorlafen.global.ObjectArrayList lobColumns, com.dorlafen.sql.Column dynaColumn, boolean textConverted, com.dorlafen.io.ConnectionSettings conf)
            throws SQLException {
        if (textConverted) {
            for (int i = 0; i < td.size(); i++) {
                Object col = td.get(i);
                if (col instanceof com.dorlafen.sql.Column) {
                    com.dorlafen.sql.Column columnInfo = (com.dorlafen.sql.Column) col;
                    if (columnInfo.isArray()) {
                        if (lobColumns == null) {
                            lobColumns = new com.dorlafen.global.ObjectArrayList();
                        }
                        lobColumns.append(columnInfo);
                    } else if (columnInfo.isNoSqlLob()) {
                        dynaColumn = columnInfo;
                    } else {
                        continue;
                    }
                    td.removeAndGet(i);
                    // Steps back so the element shifted into slot i is checked next.
                    i--;
                }
            }
        }
        // With no LOB columns, an empty list survives only when dynaColumn is dynamic; otherwise
        // null is returned and td is left without a marker.
        if (lobColumns == null || lobColumns.size() == 0) {
            if (dynaColumn != null && isDynamicSetting(dynaColumn)) {
                if (lobColumns == null) lobColumns = new com.dorlafen.global.ObjectArrayList();
            } else lobColumns = null;
        }
        if (lobColumns != null) {
            // The marker column is appended to both td and the returned list.
            com.dorlafen.sql.Column lm = createLobMarker(dynaColumn, false, conf);
            td.append(lm);
            lobColumns.append(lm);
        }
        return lobColumns;
    }

    /**
     * Precision 65 in modes 4 and 6, otherwise 17. An existing SqlType is reused only with size -3
     * and enough precision; otherwise its default value moves to a new marker. In mode 4, a
     * SqlType of size -3 and precision 17 is replaced by a new precision-65 marker carrying its
     * default. With all set, the marker is rebuilt using dynaColumn's precision and default. A
     * dynaColumn that is not a SqlType is returned unchanged when all is false.
     */
    public static com.dorlafen.sql.Column createLobMarker(com.dorlafen.sql.Column dynaColumn, boolean all, com.dorlafen.io.ConnectionSettings conf) {
        Object marker = null;
        int precision;
        switch (conf.mode) {
            case 4:
            case 6:
                precision = 65;
                break;
            default:
                precision = 17;
                break;
        }
        if (dynaColumn instanceof SqlType) {
            if (dynaColumn.size() != -3 || dynaColumn.getPrecision() < precision) {
                marker = dynaColumn.getDefaultValue();// transfer
                dynaColumn = null;
            }
        }
        if (all && dynaColumn != null) {
            marker = dynaColumn.getDefaultValue();// transfer
            precision = dynaColumn.getPrecision();
            dynaColumn = null;
        }
        if (dynaColumn == null) {
            // New marker: type -3, named _LobNoSQL_, read-only, carrying any transferred default
            // value.
            SqlType lm = new SqlType(-3, precision, 0, null);
            lm.setName("_LobNoSQL_");
            lm.setReadOnly(true);
            lm.setDefaultValue(marker);
            dynaColumn = lm;
        }
        return dynaColumn;
    }
}
