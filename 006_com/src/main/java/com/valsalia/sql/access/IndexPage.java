package com.valsalia.sql.access;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.ErrorFactory;
import com.valsalia.data.RowSource;
import com.valsalia.sql.ColumnCondition;
import com.valsalia.sql.RowCodec;
import com.valsalia.sql.RowKeyEncoder;
import com.valsalia.sql.ValueRowCodec;

import java.sql.SQLException;

/**
 * An index page (tag 3, a node, or 4, a leaf) of an Access index's B-tree: entries packed from 248
 * (Jet3) or 480 onward, each a key followed by a 4-byte pointer (a row on a leaf, a child page on a
 * node), a bitmap in the header marking each boundary, the prev, next and child page links, and
 * the prefix the entries after the first share on a compressed page. Its searches, inserts and
 * removals, and the conditions and keys they take, are written as the sibling release has them
 * (047 IndexPage); the key comparisons are the engine's (ColumnCondition.searchCompare).
 */
class IndexPage extends AccessBase {
    int freeSpace;
    int ownerPage;
    int headerOffset;
    int prevPage;
    int nextPage;
    int childPage;
    int prefixLength;
    byte[] prefixBytes;
    short flags;
    /**
     * offsets[0] is the start of the entry area. Entry i spans offsets[i] to offsets[i+1], so a
     * page has offsets.size() - 1 entries.
     */
    com.dorlafen.global.IntList offsets;

    protected IndexPage(AccessBase parsedPage, int pageNumber, byte[] bytes)
        throws SQLException {
        super(parsedPage, pageNumber, bytes);
    }

    /**
     * A condition whose key columns each have their own operator, as a descending key column
     * needs it (TableDefPage.buildFieldValue, when the index has one): a descending column's
     * comparison turned around (greater for less, at least for at most), as its entries hold its
     * values inverted; encodeConditions inverts the values alike.
     */
    protected static ValueRowCodec adaptRow(TableDefPage table,
        IndexDef set, ValueRowCodec codec) {
        int[] operators = new int[codec.operators.length];
        for (int i = 0; i < operators.length; i++) {
            operators[i] = codec.operators[i];
            if (set.descending[codec.columnNos[i]])
                operators[i] = reverseOperator(codec.operators[i]);
        }
        return new ValueRowCodec(operators, codec.columnNos, codec.params);
    }

    private static int reverseOperator(int operator) {
        switch (operator) {
            case 1031:
                return 1032;
            case 1032:
                return 1031;
            case 1033:
                return 1034;
            case 1034:
                return 1033;
            default:
                return operator;
        }
    }

    /**
     * The values of a condition with an operator per key column as its entries hold them: each
     * value as its column's key bytes (Relationships.encodeKeyPart; none for a null), inverted for
     * a descending column, a list (IN, the bounds of BETWEEN) in ascending byte order.
     */
    private static byte[][][] encodeConditions(ValueRowCodec codec, IndexDef set,
        String encoding) throws SQLException {
        byte[][][] values = new byte[codec.columnNos.length][][];
        for (int i = 0; i < values.length; i++)
            values[i] = encodeValues(codec.operators[i], set, codec.columnNos[i],
                codec.params[i], encoding);
        return values;
    }

    private static byte[][] encodeValues(int operator, IndexDef set, int keyColumn,
        Object value, String encoding) throws SQLException {
        Object[] list = value instanceof Object[] ? (Object[]) value : new Object[] { value };
        byte[][] values = new byte[list.length][];
        for (int j = 0; j < list.length; j++) {
            byte[] bytes = Relationships.encodeKeyPart(operator, set, keyColumn, list[j], encoding);
            if (bytes != null && set.descending[keyColumn])
                for (int m = 0; m < bytes.length; m++)
                    bytes[m] = (byte) ~bytes[m];
            values[j] = bytes == null ? new byte[0] : bytes;
        }
        java.util.Arrays.sort(values, java.util.Arrays::compareUnsigned);
        return values;
    }

    /**
     * The keys a condition of one operator over the leading key columns is compared with, as the
     * entries hold them (the flag byte and value bytes of each column, as buildTypedResult writes
     * them): one key of all its values, or for IN and BETWEEN on one column one key a value, in
     * ascending byte order; kept in the condition (RowKeyEncoder.keyBytes).
     */
    private static byte[][] encodeKeys(RowKeyEncoder codec, IndexDef set, TableDefPage table,
        String encoding) throws SQLException {
        if (codec.keyBytes == null) {
            Object[] values = codec.params;
            byte[][] keys;
            if (codec.columnNos.length == 1 && values[0] instanceof Object[]) {
                Object[] list = (Object[]) values[0];
                keys = new byte[list.length][];
                for (int j = 0; j < list.length; j++)
                    keys[j] = encodeKey(codec.tableId, set, new Object[] { list[j] }, table, encoding);
                java.util.Arrays.sort(keys, java.util.Arrays::compareUnsigned);
            } else
                keys = new byte[][] { encodeKey(codec.tableId, set, values, table, encoding) };
            codec.keyBytes = keys;
        }
        return codec.keyBytes;
    }

    /** The comparison of a one-operator condition on entries whose first column may be descending. */
    private static int keyOperator(RowKeyEncoder codec, IndexDef set) {
        return set.descending[0] ? reverseOperator(codec.tableId) : codec.tableId;
    }

    private static int matchKeys(RowBuffer reader, byte[][][] values, ValueRowCodec codec)
        throws SQLException {
        // Bit 1 starts set, and the first column's bits are ORed in. A non-matching column clears
        // bit 1 and stops the scan. Bit 2 also stops the scan, but only the first column's bit 2
        // appears in the result. A null key column compares as no bytes.
        int result = 1;
        for (int i = 0; i < codec.columnNos.length; i++) {
            int colIdx = codec.columnNos[i];
            int v = ColumnCondition.searchCompare(reader.data, reader.offsets[colIdx],
                Math.max(reader.lengths[colIdx], 0), values[i], codec.operators[i]);
            if (i == 0)
                result |= v;
            if ((v & 1) == 0) {
                if ((result & 1) != 0)
                    result -= 1;
                break;
            } else if ((v & 2) != 0) {
                break;
            }
        }
        return result;
    }

    protected int getOffset(int index) {
        return offsets.get(index);
    }

    /**
     * The first entry from 0 to count whose bytes are not below key (compared over key's length),
     * as its index when equal, else -(its index + 1); only for a page without a prefix.
     */
    private int searchEntries(int count, byte[] key) {
        int lo = 0, hi = count;
        while (lo < hi) {
            int mid = (lo + hi) >>> 1;
            int start = getOffset(mid);
            int end = Math.min(start + key.length, getOffset(mid + 1));
            if (java.util.Arrays.compareUnsigned(pageData, start, end, key, 0, key.length) < 0)
                lo = mid + 1;
            else
                hi = mid;
        }
        if (lo < count && getOffset(lo) + key.length <= getOffset(lo + 1)
            && java.util.Arrays.equals(pageData, getOffset(lo), getOffset(lo) + key.length, key, 0, key.length))
            return lo;
        return -1 - lo;
    }

    private static byte[] readEntryBytes(IndexPage page, int entryIndex)
        throws SQLException {
        try {
            int begin = page.getOffset(entryIndex);
            int end = page.getOffset(entryIndex + 1);
            byte[] result;
            if (page.prefixLength == 0) {
                result = new byte[end - begin];
                System.arraycopy(page.pageData, begin, result, 0, end - begin);
            } else if (entryIndex == 0) {
                result = new byte[end - begin];
                System.arraycopy(page.pageData, begin, result, 0, end - begin);
                // Entry 0 of a prefix page stores its key in full, and its first prefixLength
                // bytes are copied into prefixBytes here. Every read of entry 0 therefore also
                // refreshes the page's shared prefix.
                System.arraycopy(result, 0, page.prefixBytes, 0,
                    page.prefixLength);
            } else {
                result = new byte[end - begin + page.prefixLength];
                System.arraycopy(page.prefixBytes, 0, result, 0,
                    page.prefixLength);
                System.arraycopy(page.pageData, begin, result,
                    page.prefixLength, end - begin);
            }
            return result;
        } catch (ArrayIndexOutOfBoundsException e) {
            // A bitmap boundary that points outside the page surfaces here as an SQLException.
            throw ErrorFactory.create("An invalid index: " + e,
                786692);
        }

    }

    private static void loadRecordEntry(RowBuffer reader,
        TableDefPage table, IndexDef set, byte[] bytes,
        IndexPage indexPage, int entryNo) throws SQLException {
        reader.data = indexPage.pageData;
        int begin = indexPage.getOffset(entryNo);
        int end = indexPage.getOffset(entryNo + 1);
        if (indexPage.prefixLength > 0) {
            if (entryNo == 0) {
                if (end - begin < indexPage.prefixLength)
                    throw ErrorFactory.create("An invalid Access compressed index page "
                        + indexPage.pageNumber, 139264);
                System.arraycopy(reader.data, begin, bytes, 0,
                    indexPage.prefixLength);
            } else {
                // Entries after the first hold only their tail. The full key is rebuilt in
                // rawBlock, which is reused and only replaced when too small.
                int len = indexPage.prefixLength + end - begin;
                if (reader.rawBlock == null || reader.rawBlock.length < len)
                    reader.rawBlock = new byte[len];
                reader.data = reader.rawBlock;
                System.arraycopy(bytes, 0, reader.data, 0,
                    indexPage.prefixLength);
                System.arraycopy(indexPage.pageData, begin, reader.data,
                    indexPage.prefixLength, end - begin);
                begin = 0;
                end = len;
            }
        }
        // The last 4 bytes of an entry are its pointer. On an index page (type 3) the key columns
        // end 8 bytes before the entry end; on a leaf page they end 4 bytes before.
        reader.offset = end - 4;
        end -= 4;
        if (indexPage.getPageType() == 3)
            end -= 4;
        for (int i = 0; i < set.columnNumbers.length; i++) {
            Column field = table.columns[set.columnNumbers[i]];
            // Each column starts with one flag byte. An ascending 0 or a descending -1 marks null
            // and takes no value bytes. The offset recorded here points just past the flag.
            reader.offsets[i] = begin + 1;
            if (!set.descending[i]) {
                if (reader.data[begin] == 0) {
                    reader.lengths[i] = -1;
                    begin++;
                    continue;
                }
            } else if (reader.data[begin] == -1) {
                reader.lengths[i] = 0;
                begin++;
                continue;
            }
            begin++;
            switch (field.getSqlType()) {
                case -1:
                case 12: {
                    int strlen;
                    // A text column that is not last runs to its 0 terminator, and the terminator
                    // is counted. The last column takes every byte up to the end of the key.
                    if (i < set.columnNumbers.length - 1) {
                        for (strlen = 0; reader.data[begin + strlen] != 0; strlen++)
                            ;
                        strlen++;
                    } else {
                        strlen = end - begin;
                    }
                    reader.lengths[i] = strlen;
                    begin += strlen;
                    break;
                }
                default: {
                    reader.lengths[i] = field.getIndexSize();
                    begin += field.getIndexSize();
                    break;
                }
            }
        }

    }

    private static void loadCursorEntry(ValueBuffer tempBlock,
        TableDefPage table, IndexDef set, byte[] bytes,
        IndexPage indexPage, int entryIndex) throws SQLException {
        tempBlock.data = indexPage.pageData;
        int begin = indexPage.getOffset(entryIndex);
        int end = indexPage.getOffset(entryIndex + 1);
        if (indexPage.prefixLength > 0) {
            if (entryIndex == 0) {
                if (end - begin < indexPage.prefixLength)
                    throw ErrorFactory.create("An invalid Access compressed index page "
                        + indexPage.pageNumber, 139264);
                System.arraycopy(tempBlock.data, begin, bytes, 0,
                    indexPage.prefixLength);
            } else {
                int len = indexPage.prefixLength + end - begin;
                if (tempBlock.buffer == null || tempBlock.buffer.length < len)
                    tempBlock.buffer = new byte[len];
                tempBlock.data = tempBlock.buffer;
                System.arraycopy(bytes, 0, tempBlock.data, 0,
                    indexPage.prefixLength);
                System.arraycopy(indexPage.pageData, begin, tempBlock.data,
                    indexPage.prefixLength, end - begin);
                begin = 0;
                end = len;
            }
        }
        tempBlock.start = begin;
        tempBlock.offset = end - 4;
        end -= 4;
        if (indexPage.getPageType() == 3)
            end -= 4;
        tempBlock.start = begin;
        // When kind covers every key column, length spans the whole key. Otherwise it adds up only
        // the first kind columns, counting each flag byte.
        if (set.columnNumbers.length == tempBlock.kind) {
            tempBlock.length = end - begin;
        } else {
            tempBlock.length = 0;
            for (int i = 0; i < tempBlock.kind; i++) {
                Column field = table.columns[set.columnNumbers[i]];
                if (!set.descending[i]) {
                    if (tempBlock.data[begin] == 0) {
                        tempBlock.length++;
                        begin++;
                        continue;
                    }
                } else if (tempBlock.data[begin] == -1) {
                    tempBlock.length++;
                    begin++;
                    continue;
                }
                begin++;
                switch (field.getSqlType()) {
                    case -1:
                    case 12: {
                        int strlen;
                        if (i < set.columnNumbers.length - 1) {
                            for (strlen = 0; tempBlock.data[begin + strlen] != 0; strlen++)
                                ;
                            strlen++;
                        } else {
                            strlen = end - begin;
                        }
                        tempBlock.length += 1 + strlen;
                        begin += strlen;
                        break;
                    }
                    default: {
                        tempBlock.length += 1 + field.getIndexSize();
                        begin += field.getIndexSize();
                        break;
                    }
                }
            }
        }
    }

    /**
     * This writes only the 12 bytes of prev, next and child links to storage. It is used after a
     * set*Page call on a sibling.
     */
    private void readNode(AccessDatabase database, com.valsalia.concurrent.AbstractStore store)
        throws SQLException {
        database.writePageRegion(this, headerOffset, 12, store);
    }

    private void setPrevPage(int page) {
        prevPage = page;
        ByteUtils.writeInt(prevPage, pageData, headerOffset, 4);
    }

    private void setNextPage(int page) {
        nextPage = page;
        ByteUtils.writeInt(nextPage, pageData, headerOffset + 4, 4);
    }

    private void setChildPage(int page) {
        childPage = page;
        ByteUtils.writeInt(childPage, pageData, headerOffset + 8, 4);
    }

    /**
     * The prefix length goes in 2 bytes at offset 24 or in 1 byte at offset 20, matching the
     * layout that readIndexHeader reads.
     */
    private void setPrefixLength(int length) {
        prefixLength = length;
        if (isJet4OrLater(formatVersion))
            ByteUtils.writeInt(prefixLength, pageData, 24, 2);
        else
            pageData[20] = (byte) prefixLength;
    }

    /**
     * Header layout is decided by the format. Jet3: links at 8, prefix length in 1 byte at 20,
     * flags at 21, bitmap from 22, entries from 248. Later formats: links at 12, prefix length in
     * 2 bytes at 24, flags at 26, bitmap from 27, entries from 480.
     */
    protected void readIndexHeader() throws SQLException {
        // page type 4 is a leaf page, 3 an intermediate index page
        if (getPageType() != 4
            && getPageType() != 3)
            throw ErrorFactory.create("An invalid Access index page " + pageNumber, 139264);
        freeSpace = ByteUtils.getIntSwapped(pageData, 2, 2);
        ownerPage = ByteUtils.getIntSwapped(pageData, 4, 4);
        int offset = 8;
        if (isJet4OrLater(formatVersion))
            offset += 4;
        headerOffset = offset;
        prevPage = ByteUtils.getIntSwapped(pageData, offset, 4);
        offset += 4;
        nextPage = ByteUtils.getIntSwapped(pageData, offset, 4);
        offset += 4;
        childPage = ByteUtils.getIntSwapped(pageData, offset, 4);
        offset += 4;
        if (isJet4OrLater(formatVersion)) {
            prefixLength = ByteUtils.getIntSwapped(pageData, offset, 2);
            offset += 2;
            flags = ByteUtils.unsigned(pageData[offset]);
        } else {
            prefixLength = ByteUtils.unsigned(pageData[offset]);
            offset++;
            flags = ByteUtils.unsigned(pageData[offset]);
        }
        offsets = new com.dorlafen.global.IntList(200);
        int offs;
        int start;
        int end;
        if (isJet3(formatVersion)) {
            offs = 248;
            start = 22;
            end = 0xf8;
        } else {
            offs = 480;
            start = 0x1b;
            end = 480;
        }
        offsets.add(offs);
        // each set bit marks an entry boundary within the page
        for (int i = start; i < end; i++) {
            // Bitmap byte k covers entry-area positions offs + 8k up to offs + 8k + 7. Example
            // in a later format: bit 2 of byte 28 is position 480 + 8 + 2 = 490.
            int bits = ByteUtils.unsigned(pageData[i]);
            int times = 0;
            while (bits != 0) {
                if ((bits & 1) != 0)
                    offsets.add(offs + times);
                bits >>= 1;
                times++;
            }
            offs += 8;
        }
        // prefixBytes is allocated even when empty so that copies into it never see null.
        prefixBytes = new byte[prefixLength];
        if (prefixLength > 0) {
            // This call exists to fill prefixBytes from entry 0 and to turn a bad bitmap into an
            // SQLException. The returned copy is not used.
            if (offsets.size() > 2)
                readEntryBytes(this, 0);
        }
    }

    /**
     * The owner field (bytes 4 to 7) receives ref's page number. splitPage passes the table, so
     * new pages point at it.
     */
    protected static byte[] createPage(AccessBase ref, byte pageType,
        int headerPrevPage, int headerNextPage, int headerChildPage,
        int prefixLength, short flags) {
        byte[] dataBuffer = new byte[ref.pageSize];
        dataBuffer[0] = pageType;
        dataBuffer[1] = 1;
        ByteUtils.writeInt(ref.pageNumber, dataBuffer, 4, 4);
        int offset = 8;
        if (isJet4OrLater(ref.formatVersion))
            offset += 4;
        ByteUtils.writeInt(headerPrevPage, dataBuffer, offset, 4);
        offset += 4;
        ByteUtils.writeInt(headerNextPage, dataBuffer, offset, 4);
        offset += 4;
        ByteUtils.writeInt(headerChildPage, dataBuffer, offset, 4);
        offset += 4;
        if (isJet4OrLater(ref.formatVersion)) {
            ByteUtils.writeInt(prefixLength, dataBuffer, offset, 2);
            offset += 2;
            dataBuffer[offset] = (byte) flags;
            offset++;
        } else {
            dataBuffer[offset] = (byte) prefixLength;
            offset++;
            dataBuffer[offset] = (byte) flags;
            offset++;
        }
        // Free space starts as the whole entry area. Example: pageSize 4096 in a later format
        // gives 4096 - 480 = 3616.
        ByteUtils.writeInt(ref.pageSize
            - (isJet3(ref.formatVersion) ? 248 : 480),
            dataBuffer, 2, 2);
        return dataBuffer;
    }

    /**
     * This reads the last 4 bytes of an entry, which on an index page is the number of its
     * subpage.
     */
    private int readOffsetValue(int index) {
        return ByteUtils.getInt(pageData, offsets.get(index + 1) - 4, 4);
    }

    /**
     * Every subpage, including childPage, is visited before this page. Each page's usage is
     * released except the root at set.rootRef.
     */
    protected synchronized void updateChildren(ValueBuffer extraValueBuffer1,
        IndexDef set, TableDefPage table, com.valsalia.concurrent.AbstractStore store) throws SQLException {
        if (getPageType() == 3) {
            for (int i = 0; i < offsets.size() - 1; i++) {
                loadCursorEntry(extraValueBuffer1, table, set, prefixBytes, this,
                    i);
                int chcld = ByteUtils.getInt(extraValueBuffer1.data,
                    extraValueBuffer1.offset, 4);
                AccessDatabase.readIndexPage(chcld, this, table, store).updateChildren(extraValueBuffer1, set, table, store);
            }
        }
        if (childPage != 0)
            AccessDatabase.readIndexPage(childPage, this, table, store)
                .updateChildren(extraValueBuffer1, set, table, store);
        if (pageNumber != set.rootRef)
            Relationships.releaseUsage(this, set, table, store);
    }

    /**
     * Adds to container the row pointers of the leaf entries that meet a condition with an
     * operator per key column (TableDefPage.buildFieldValue), searching down from this page.
     */
    protected void filter(com.valsalia.collection.IntVector container,
        ValueRowCodec codec, RowBuffer extraReader1, IndexDef set,
        TableDefPage table, com.valsalia.concurrent.AbstractStore store) throws SQLException {
        searchKeys(container, codec, encodeConditions(codec, set, null), extraReader1, set, table, store);
    }

    private synchronized void searchKeys(com.valsalia.collection.IntVector container,
        ValueRowCodec codec, byte[][][] values, RowBuffer extraReader1, IndexDef set,
        TableDefPage table, com.valsalia.concurrent.AbstractStore store) throws SQLException {
        for (int i = 0; i < offsets.size() - 1; i++) {
            loadRecordEntry(extraReader1, table, set, prefixBytes, this, i);
            int v = matchKeys(extraReader1, values, codec);
            // Callers stop on bit 2, take the entry on bit 1, and do not descend on bit 4. A
            // return on bit 2 also skips childPage.
            if ((v & 4) == 0
                && getPageType() == 3) {
                int offset = extraReader1.offset;
                int node = ByteUtils.getInt(extraReader1.data,
                    offset, 4);
                AccessDatabase.readIndexPage(node, this, table, store)
                    .searchKeys(container, codec, values, extraReader1, set, table, store);
            }
            if ((v & 2) != 0)
                return;
            if ((v & 1) != 0) {
                if (getPageType() == 4)
                    container.add(extraReader1.readBlock());
            }
        }
        // childPage holds the keys that sort after the last entry, so it is searched last.
        if (childPage != 0)
            AccessDatabase.readIndexPage(childPage, this, table, store)
                .searchKeys(container, codec, values, extraReader1, set, table, store);
    }

    /**
     * Adds to container the row pointers of the leaf entries whose leading key columns meet a
     * condition of one operator (TableDefPage.buildFieldValue), searching down from this page.
     */
    protected void filter(com.valsalia.collection.IntVector container,
        RowKeyEncoder codec, ValueBuffer extraValueBuffer2, IndexDef set,
        TableDefPage table, com.valsalia.concurrent.AbstractStore store) throws SQLException {
        searchRecords(container, encodeKeys(codec, set, table, null), keyOperator(codec, set),
            codec.columnNos.length, extraValueBuffer2, set, table, store);
    }

    private synchronized void searchRecords(com.valsalia.collection.IntVector container,
        byte[][] keys, int operator, int keyCount, ValueBuffer extraValueBuffer2, IndexDef set,
        TableDefPage table, com.valsalia.concurrent.AbstractStore store) throws SQLException {
        int s = 0;
        int offset = offsets.size() - 1;
        // Binary search on raw page bytes is only valid when no prefix is stripped from the
        // entries.
        if (operator == 1036 && prefixLength == 0) {
            s = searchEntries(offset, keys[0]);
            // A negative result is -(insertion point) - 1. It is turned back into the insertion
            // point.
            if (s < 0)
                s = -1 - s;
            // For a unique index with every key column supplied, only the entry at the found
            // position is scanned.
            if (set.isUnique() && s < offset)
                if (keyCount == set.columnNumbers.length)
                    offset = s + 1;
        }
        for (int i = s; i < offset; i++) {
            loadCursorEntry(extraValueBuffer2, table, set, prefixBytes, this, i);
            int v = ColumnCondition.searchCompare(extraValueBuffer2.data,
                extraValueBuffer2.start, extraValueBuffer2.length,
                keys, operator);
            if ((v & 4) == 0
                && getPageType() == 3) {
                int chcld = ByteUtils.getInt(extraValueBuffer2.data,
                    extraValueBuffer2.offset, 4);
                AccessDatabase.readIndexPage(chcld, this, table, store)
                    .searchRecords(container, keys, operator, keyCount, extraValueBuffer2, set, table, store);
            }
            if ((v & 2) != 0)
                return;
            if ((v & 1) != 0) {
                if (getPageType() == 4)
                    container.add(extraValueBuffer2.readBytes());
            }
        }
        if (childPage != 0)
            AccessDatabase.readIndexPage(childPage, this, table, store)
                .searchRecords(container, keys, operator, keyCount, extraValueBuffer2, set, table, store);
    }

    /**
     * The key of a stored row in an index (Relationships, as it keeps the index's entries and
     * checks a unique index): its key columns' values read from the row's bytes and encoded.
     */
    protected static byte[] buildRowKey(IndexDef set, byte[] row,
        TableDefPage table, com.valsalia.concurrent.AbstractStore store, String encoding) throws SQLException {
        Object[] values = new Object[set.columnNumbers.length];
        for (int i = 0; i < values.length; i++)
            values[i] = DataPage.readField(table.columns[set.columnNumbers[i]],
                row, 0, row.length, table, store);
        return encodeKey(set.isUnique() ? 1033 : 1031, set, values, table, encoding);
    }

    /**
     * The key of values of the leading key columns as the entries hold it: for each column a flag
     * byte and its bytes (Relationships.encodeKeyPart). Ascending: 0 for null or empty, otherwise
     * 0x7f and the bytes. Descending: -1, otherwise 0x80 and the inverted bytes. Example: 01 02
     * becomes 7F 01 02 ascending and 80 FE FD descending.
     */
    private static byte[] encodeKey(int operator, IndexDef set, Object[] values,
        TableDefPage table, String encoding) throws SQLException {
        com.dorlafen.global.ByteBuffer temp = new com.dorlafen.global.ByteBuffer(10);
        for (int i = 0; i < values.length; i++) {
            byte[] buf = Relationships.encodeKeyPart(operator, set, i,
                values[i], encoding);
            if (!set.descending[i]) {
                if (buf == null || buf.length == 0)
                    temp.writeByte(0);
                else {
                    temp.writeByte(0x7f);
                    temp.write(buf);
                }
            } else {
                if (buf == null || buf.length == 0)
                    temp.writeByte(-1);
                else {
                    temp.writeByte(0x80);
                    for (int j = 0; j < buf.length; j++) {
                        temp.writeByte(~buf[j]);
                    }
                    switch (table.columns[set.columnNumbers[i]]
                        .getSqlType()) {
                        case -1:
                        case 1:
                        case 12: {
                            // After Jet3, descending text parts end with a 0 byte.
                            if (!isJet3(table.formatVersion))
                                temp.writeByte(0);
                            break;
                        }
                    }
                }
            }
        }
        return temp.toByteArray();
    }

    /**
     * The condition an index is searched with for a column's comparison (AccessTable.openIndex):
     * the operand taken as the operator reads it; an index of several columns takes an Object[]
     * of one value each. A condition of one operator over the whole key (RowKeyEncoder) when the
     * index has no descending column, else one operator per column (ValueRowCodec).
     */
    protected static RowCodec buildIndexCursor(int operator, IndexDef set,
        Object objKeys, String encoding) throws SQLException {
        int keysNumber = set.columnNumbers.length == 1 || !(objKeys instanceof Object[]) ? 1
            : ((Object[]) objKeys).length;
        int[] columnNos = new int[keysNumber];
        Object[] keys = new Object[keysNumber];
        for (int i = 0; i < keysNumber; i++) {
            columnNos[i] = i;
            // A single key uses objKeys as it is. Several keys require an Object[]; anything else
            // is an error.
            if (keysNumber == 1)
                keys[i] = RowSource.convert(operator, objKeys,
                    set.table.columns[set.columnNumbers[i]].getSqlType(), encoding);
            else if (keysNumber <= set.columnNumbers.length)
                keys[i] = RowSource.convert(operator, ((Object[]) objKeys)[i],
                    set.table.columns[set.columnNumbers[i]].getSqlType(), encoding);
            else
                throw ErrorFactory.create("Inner error on query optimization with index expression",
                    393216);
        }
        if (!set.hasNullColumns) {
            return new RowKeyEncoder(operator, columnNos, keys);
        }

        int[] types = new int[keysNumber];
        for (int i = 0; i < keysNumber; i++)
            types[i] = operator;
        return new ValueRowCodec(types, columnNos, keys);
    }

    /**
     * This follows childPage down to the rightmost page and returns its last key in full, minus
     * the 4-byte pointer on an index page. It serves as a separator in the parent.
     */
    private byte[] getNodeBytes(TableDefPage table, com.valsalia.concurrent.AbstractStore store)
        throws SQLException {
        if (childPage > 0) {
            return AccessDatabase.readIndexPage(childPage, this, table, store)
                .getNodeBytes(table, store);
        } else {
            byte[] bytes = readEntryBytes(this, offsets.size() - 2);
            if (getPageType() == 3)
                bytes = ByteArrayUtil.copyRange(bytes, 0,
                    bytes.length - 4);
            return bytes;
        }
    }

    protected byte[][] insertKey(byte[][] key, ValueBuffer block,
                                 IndexDef set, TableDefPage table, com.valsalia.concurrent.AbstractStore store)
            throws SQLException {

        int rel = 0;
        int scope = 0;
        int i = 0;
        int offset = offsets.size() - 1;
        if (prefixLength == 0) {
            i = searchEntries(offset, key[0]);
            if (i < 0)
                i = -1 - i;
        }
        for (; i < offset; i++) {
            loadCursorEntry(block, table, set, prefixBytes, this, i);
            // The extra 4 bytes bring the bytes after the key columns into the comparison, not
            // just the key columns.
            rel = ColumnCondition.searchCompare(block.data, block.start, block.length + 4,
                    key, 1031);
            if ((rel & 1) != 0)
                break;
        }
        // A unique index's duplicate keys are refused before the row is stored
        // (Relationships.applyIndexChange).
        if (getPageType() == 4) {
            return splitPage(i, key[0], set, table, store);
        }
        int subPage;
        if (i < offsets.size() - 1) {
            subPage = ByteUtils.getInt(block.data, block.offset, 4);
        } else {
            // Keys past the last entry go to childPage. If there is none yet, the last entry's
            // pointer becomes childPage and that entry is dropped.
            if (childPage == 0 && offsets.size() > 1) {
                setChildPage(readOffsetValue(offsets.size() - 2));
                removeEntry(offsets.size() - 2);
                table.pageFile.writePage(this, store);
            }

            subPage = childPage;
        }
        byte[][] inserted = AccessDatabase.readIndexPage(subPage, this,
                table, store).insertKey(key, block, set, table, store);
        // A non-null result means the subpage split. The existing pointer must be replaced by the
        // two separators from the split.
        if (inserted != null) {
            if (subPage == childPage) {
                setChildPage(ByteUtils.getInt(inserted[1],
                        inserted[1].length - 4, 4));
                inserted = splitPage(i, inserted[0], set, table, store);
            } else {
                // Entry 0 keeps its full key. Other positions store the key without the page
                // prefix.
                byte[] keySection = (i == 0 ? inserted[0]
                        : trimPrefix(inserted[0], table, store));

                // Replacing in place is possible only if the size increase fits in freeSpace, and
                // never at entry 0 of a prefix page. Otherwise the entry is removed and both
                // separators go through splitPage.
                if ((i == 0 && prefixLength != 0)
                        || keySection.length
                        - (offsets.get(i + 1) - offsets.get(i)) > freeSpace) {
                    prepareRemove(i);
                    byte[][] instead = splitPage(i, inserted[1], set, table,
                            store);
                    if (instead == null)
                        inserted = splitPage(i, inserted[0], set, table,
                                store);
                    else {
                        IndexPage child = AccessDatabase.readIndexPage(
                                ByteUtils.getInt(instead[0],
                                                instead[0].length - 4, 4), this,
                                table, store);
                        // Here count is the number of positions the new left page offers: its
                        // entries, plus one for an index page whose childPage is set. It decides
                        // which new half receives the left separator.
                        int count = child.offsets.size() - 1;
                        if (child.getPageType() == 3
                                && child.childPage > 0)
                            count++;
                        if (count >= i)
                            child.splitPage(i, inserted[0], set, table,
                                    store);
                        else
                            AccessDatabase.readIndexPage(ByteUtils.getInt(instead[1],
                                            instead[1].length - 4, 4), this,
                                    table, store).splitPage(i - count,
                                    inserted[0], set, table, store);
                        inserted = instead;
                    }
                } else {
                    // In-place case: the left separator replaces entry i, and the right separator
                    // is inserted just after it.
                    removeEntry(i);
                    insertEntry(i, keySection);
                    inserted = splitPage(i + 1, inserted[1], set, table,
                            store);
                }
            }
        }
        return inserted;
    }

    private byte[] trimPrefix(byte[] key, TableDefPage table, com.valsalia.concurrent.AbstractStore store)
        throws SQLException {
        // A key that does not fit on a page without a prefix triggers prefix compression. The
        // prefix is the run of leading bytes that the first and last entries share.
        if (freeSpace < key.length && prefixLength == 0) {
            byte[] firstKey = readEntryBytes(this, 0);
            byte[] lastKey = readEntryBytes(this, offsets.size() - 2);
            int i;
            for (i = 0; firstKey.length > i && lastKey.length > i
                && firstKey[i] == lastKey[i]; i++)
                ;
            // If the shared run reaches into the trailing bytes of an entry, it is shortened by 4
            // on a leaf page and by 7 on an index page. Example: two identical 10-byte leaf
            // entries give i = 10, then 10 + 4 > 10, so the prefix is 6 bytes.
            if (getPageType() == 4) {
                if (i + 4 > firstKey.length)
                    i -= 4;
            } else {
                if (i + 7 > firstKey.length)
                    i -= 7;
            }
            // In Jet3 the prefix length is stored in a single byte, so it is capped at
            // 255.
            if (i > 0xff && isJet3(formatVersion))
                i = 0xff;
            if (i > 0)
                storePrefix(firstKey, i, table, store);
        }
        // Only keys longer than the prefix that also start with it are shortened. Every other key
        // is returned as it came, and callers detect this by comparing length or reference.
        if (prefixLength > 0) {
            if (key.length > prefixLength) {
                if (java.util.Arrays.equals(prefixBytes, 0, prefixLength, key, 0,
                    prefixLength)) {
                    byte[] continuousKey = new byte[key.length - prefixLength];
                    System.arraycopy(key, prefixLength, continuousKey, 0,
                        continuousKey.length);
                    key = continuousKey;
                }
            }
        }
        return key;
    }

    /**
     * Entries 1 to n-1 are read in full before the prefix is set, then stored again without their
     * first prefixLength bytes. Entry 0 keeps the whole key.
     */
    private void storePrefix(byte[] commonPrefix, int prefixLength,
        TableDefPage table, com.valsalia.concurrent.AbstractStore store) throws SQLException {
        com.valsalia.collection.IntVector li = new com.valsalia.collection.IntVector(offsets.size() - 1);
        for (int i = 1; i < offsets.size() - 1; i++)
            li.add(readEntryBytes(this, i));
        // Removing from the end keeps the lower indexes valid during the loop.
        for (int i = offsets.size() - 2; i > 0; i--)
            removeEntry(i);
        setPrefixLength(prefixLength);
        prefixBytes = new byte[this.prefixLength];
        System.arraycopy(commonPrefix, 0, prefixBytes, 0,
            this.prefixLength);
        for (int i = 0; i < li.size(); i++) {
            byte[] bs1 = li.get(i);
            byte[] bs2 = new byte[bs1.length - this.prefixLength];
            System.arraycopy(bs1, this.prefixLength, bs2, 0, bs2.length);
            insertEntry(i + 1, bs2);
        }
        table.pageFile.writePage(this, store);
    }

    private byte[][] splitPage(int insertIdx, byte[] keys,
        IndexDef pset, TableDefPage table, com.valsalia.concurrent.AbstractStore store) throws SQLException {

        byte[] preKey = trimPrefix(keys, table, store);

        // The page splits when the trimmed key does not fit. It also splits when the key does not
        // start with the page prefix: trimPrefix then returns it unshortened, and a prefix page
        // can only hold keys that share prefixBytes.
        if (freeSpace < preKey.length
                || (prefixLength != 0 && preKey.length >= keys.length)) {

            int newPageNum, leftIndex, leftOffset;
            // The root keeps its page number, so its left half moves to a new page. Any other
            // page's left half reuses this page number, and the cached copy is evicted because its
            // bytes are about to be replaced.
            if (pageNumber == pset.rootRef) {

                newPageNum = Relationships.allocateUsagePage(pset, table, store);
            } else {

                newPageNum = pageNumber;
                table.pageFile.evictPage(this);
            }
            int newRightPage = Relationships.allocateUsagePage(pset, table, store);

            // Appending at the end, or inserting a key that did not share the prefix, splits
            // exactly at the insert point. Otherwise the split starts from the middle entry.
            if (insertIdx == offsets.size() - 1
                    || (prefixLength > 0 && keys == preKey))
                leftIndex = insertIdx;
            else
                leftIndex = (offsets.size() - 1) / 2;

            int half = pageSize
                    - (isJet3(formatVersion) ? 248
                            : 480);

            // If the new key goes to the right half, leftIndex moves up until the bytes after it,
            // plus the key, fit in one page's entry area. Otherwise leftIndex moves down until the
            // left half plus the key ends before pageSize.
            if (insertIdx >= leftIndex && leftIndex != 0) {
                leftOffset = offsets.get(offsets.size() - 1);
                while (!(insertIdx < leftIndex || leftOffset
                        - offsets.get(leftIndex)
                        + (insertIdx == leftIndex ? keys : preKey).length < half))
                    leftIndex++;
            } else {
                while (!(insertIdx >= leftIndex || offsets.get(leftIndex)
                        + (insertIdx == leftIndex ? keys : preKey).length < pageSize))
                    leftIndex--;
            }

            // The left half drops the prefix when it is empty, or when it receives the key that
            // did not share the prefix.
            byte[] laft = createPage(table, getPageType(), prevPage,
                    newRightPage, 0, insertIdx < leftIndex
                            && keys == preKey
                            || leftIndex == 0 ? 0 : prefixLength, flags);

            table.pageFile.writePageBytes(newPageNum, laft, store);
            IndexPage left = AccessDatabase.readIndexPageNoCount(
                    newPageNum, this, table, store);

            if (left.prefixLength == 0 && prefixLength > 0)
                for (int i = 0; i < leftIndex; i++)
                    left.insertEntry(i, readEntryBytes(this, i));
            else
                for (int i = 0; i < leftIndex; i++)
                    if (i == 0 && insertIdx == 0)
                        left.insertBytes(i, pageData,
                                offsets.get(i) + this.prefixLength,
                                offsets.get(i + 1) - offsets.get(i)
                                        - this.prefixLength);
                    else
                        left.insertBytes(i, pageData, offsets.get(i),
                                offsets.get(i + 1) - offsets.get(i));

            // The right half takes over the old next link and childPage, so the rightmost subtree
            // stays rightmost. It has no prefix when it receives no old entries.
            byte[] right = createPage(table, getPageType(), newPageNum,
                    nextPage, childPage,
                    leftIndex == offsets.size() - 1 ? 0 : prefixLength, flags);
            table.pageFile.writePageBytes(newRightPage, right, store);
            IndexPage rightPage = AccessDatabase.readIndexPageNoCount(
                    newRightPage, this, table, store);

            if (leftIndex != offsets.size() - 1) {
                int startIndex = leftIndex;
                // The right page's first entry must be a full key. readEntryBytes restores the
                // prefix unless the new untrimmed key lands at that position.
                if (insertIdx != leftIndex) {
                    rightPage.insertEntry(0, readEntryBytes(this, leftIndex));
                    startIndex++;
                }
                for (int i = startIndex; i < offsets.size() - 1; i++)
                    rightPage.insertBytes(i - leftIndex, pageData, offsets.get(i),
                            offsets.get(i + 1) - offsets.get(i));
            }

            if (insertIdx >= leftIndex && leftIndex != 0)
                rightPage.insertEntry(insertIdx - leftIndex,
                        (insertIdx == leftIndex ? keys : preKey));
            else
                left.insertEntry(insertIdx,
                        (insertIdx == 0 ? keys : preKey));

            // Reading entry 0 reloads each new page's prefixBytes from its own first entry.
            if (left.prefixLength > 0)
                readEntryBytes(left, 0);
            if (rightPage.prefixLength > 0)
                readEntryBytes(rightPage, 0);

            byte[] leftKey = left.getNodeBytes(table, store);
            byte[] rightKey = rightPage.getNodeBytes(table, store);

            // An index page with no childPage turns its last entry into the childPage pointer.
            // insertKey follows the same rule before it descends.
            if (left.getPageType() == 3 && left.childPage == 0) {
                left.setChildPage(left.readOffsetValue(left.offsets.size() - 2));
                left.removeEntry(left.offsets.size() - 2);
            }
            if (rightPage.getPageType() == 3
                    && rightPage.childPage == 0) {
                rightPage.setChildPage(rightPage.readOffsetValue(rightPage.offsets.size() - 2));
                rightPage.removeEntry(rightPage.offsets.size() - 2);
            }
            table.pageFile.writePage(left, store);
            table.pageFile.writePage(rightPage, store);

            // The root is rebuilt in place as an index page. It has one entry (left separator plus
            // left page number), childPage set to the right half, and flags incremented.
            // readIndexHeader then reloads the fields and offsets from the new bytes.
            if (pageNumber == pset.rootRef) {
                byte[] dataPage = createPage(table, (byte) 3,
                        0, 0, newRightPage, 0, ++flags);
                table.pageFile.writePageBytes(pageNumber, dataPage, store);
                table.pageFile.evictPage(this);
                pageData = dataPage;
                readIndexHeader();
                insertEntry(0, appendPageNumber(leftKey, newPageNum));
                table.pageFile.writePage(this, store);
            } else if (nextPage > 0) {
                IndexPage following = AccessDatabase.readIndexPageNoCount(nextPage, this, table, store);
                following.setPrevPage(newRightPage);
                following.readNode(table.pageFile, store);
            }

            // Each element is a separator key followed by the 4-byte number of the page it leads
            // to: [0] for the left half, [1] for the right.
            return new byte[][] { appendPageNumber(leftKey, newPageNum),
                    appendPageNumber(rightKey, newRightPage) };
        }
        // The key fits without a split. At index 0 of a prefix page the first entry must hold the
        // full key, so the old entry 0 is stored again in trimmed form and the untrimmed key goes
        // in front of it.
        if (prefixLength != 0 && insertIdx <= 0) {

            byte[] old = readEntryBytes(this, insertIdx);
            int oldPrefixLength = prefixLength;
            removeEntry(insertIdx);
            setPrefixLength(oldPrefixLength);
            insertEntry(insertIdx, trimPrefix(old, table, store));
            insertEntry(insertIdx, keys);
        } else {
            insertEntry(insertIdx, preKey);
        }
        table.pageFile.writePage(this, store);
        return null;

    }

    /**
     * Example: a 10-byte key becomes 14 bytes, with the page number at bytes 10 to 13.
     */
    private static byte[] appendPageNumber(byte[] key, int pageNum) {
        int newLength = key.length + 4;
        byte[] bs = java.util.Arrays.copyOf(key, newLength);

        ByteUtils.putInt(pageNum, bs, newLength - 4, 4);
        return bs;
    }

    private void insertEntry(int addIdx, byte[] section) {
        insertBytes(addIdx, section, 0, section.length);
    }

    /**
     * Example: inserting 6 bytes at index 1 with offsets [480, 490, 500] moves bytes 490..499 to
     * 496..505. The offsets become [480, 490, 496, 506]. freeSpace is not checked here.
     */
    private void insertBytes(int splitIdx, byte[] source, int offset, int length) {
        freeSpace -= length;
        ByteUtils.writeInt(freeSpace, this.pageData, 2, 2);

        int off = offsets.get(splitIdx);
        int newEnd = offsets.get(offsets.size() - 1);
        if (newEnd > off)
            System.arraycopy(this.pageData, off, this.pageData, off + length, newEnd - off);
        System.arraycopy(source, offset, this.pageData, off, length);

        for (int i = splitIdx; i < offsets.size(); i++)
            offsets.set(i, offsets.get(i) + length);
        offsets.add(0);
        for (int i = offsets.size() - 1; i > splitIdx; i--)
            offsets.set(i, offsets.get(i - 1));
        offsets.set(splitIdx, off);
        rebuildBitmap();
    }

    private void rebuildBitmap() {
        int offs;
        int start;
        int end;
        if (isJet3(formatVersion)) {
            offs = 248;
            start = 22;
            end = 248;
        } else {
            offs = 480;
            start = 0x1b;
            end = 480;

        }
        for (int i = start; i < end; i++)
            pageData[i] = 0;
        // The first offset is the fixed start of the entry area and gets no bit. Example in a
        // later format: 490 sets bit 2 of byte 28.
        for (int i = 1; i < offsets.size(); i++) {
            int offset = offsets.get(i) - offs;
            pageData[start + offset / 8] |= 1 << (offset % 8);
        }
    }

    /**
     * This finds the leaf entry whose key matches and whose reference equals recordReference,
     * removes it, and returns true. Emptied subpages are unlinked and released on the way back up.
     */
    protected boolean findAndInsert(byte[][] entry, int operator, byte[] recordReference,
        ValueBuffer block, IndexDef set, TableDefPage table, com.valsalia.concurrent.AbstractStore store)
        throws SQLException {
        int s = 0;
        int offset = offsets.size() - 1;
        if (prefixLength == 0) {
            s = searchEntries(offset, entry[0]);
            if (s < 0)
                s = -1 - s;
            if (set.isUnique() && s < offset)
                offset = s + 1;
        }
        for (int i = s; i < offset; i++) {
            loadCursorEntry(block, table, set, prefixBytes, this, i);
            int v = ColumnCondition.searchCompare(block.data, block.start, block.length,
                entry, operator);
            if (getPageType() == 4) {
                if ((v & 2) != 0)
                    break;
                // The reference is a 3-byte page number followed by a 1-byte row number at the
                // entry's pointer position.
                if ((v & 1) != 0
                    && TableDefPage.readPageNumber(recordReference) == ByteUtils.getInt(block.data, block.offset, 3)
                    && (TableDefPage.readPageOffset(recordReference) == ByteUtils.unsigned(block.data[block.offset + 3]))) {
                    prepareRemove(i);
                    table.pageFile.writePage(this, store);
                    return true;
                }
            } else {
                int offsetL = block.offset;
                int cpno = ByteUtils.getInt(block.data, offsetL, 4);
                if ((v & 4) == 0) {
                    IndexPage cp = AccessDatabase.readIndexPage(cpno, this, table, store);
                    if (cp.findAndInsert(entry, operator, recordReference, block, set, table, store)) {
                        // An emptied child is taken out of its sibling chain, its entry is
                        // dropped, and its page is released.
                        if (cp.offsets.size() == 1 && cp.childPage == 0) {
                            prepareRemove(i);
                            if (cp.prevPage > 0) {
                                IndexPage bp = AccessDatabase.readIndexPageNoCount(
                                    cp.prevPage, this, table, store);
                                bp.setNextPage(cp.nextPage);
                                bp.readNode(table.pageFile, store);
                            }
                            if (cp.nextPage > 0) {
                                IndexPage np = AccessDatabase.readIndexPageNoCount(
                                    cp.nextPage, this, table, store);
                                np.setPrevPage(cp.prevPage);
                                np.readNode(table.pageFile, store);
                            }
                            Relationships.releaseUsage(cp, set, table, store);

                            // A root with no entries and no childPage is marked as a leaf (type 4)
                            // again.
                            if (this.pageNumber == set.rootRef
                                && this.offsets.size() == 1 && this.childPage == 0) {
                                pageData[0] = 4;
                            }
                            table.pageFile.writePage(this, store);
                        }
                        return true;
                    }
                }
                if ((v & 2) != 0)
                    return false;
            }
        }
        if (childPage != 0) {
            IndexPage child = AccessDatabase.readIndexPage(childPage, this, table, store);
            if (child.findAndInsert(entry, operator, recordReference, block, set, table, store)) {
                if (child.offsets.size() == 1 && child.childPage == 0) {
                    // The page of the last entry becomes the new rightmost child, so its next link
                    // is cleared.
                    if (offsets.size() != 1 && getPageType() != 4) {
                        setChildPage(readOffsetValue(offsets.size() - 2));
                        IndexPage cp = AccessDatabase.readIndexPageNoCount(
                            readOffsetValue(offsets.size() - 2), this, table, store);
                        cp.setNextPage(0);
                        cp.readNode(table.pageFile, store);
                        removeEntry(offsets.size() - 2);
                    } else
                        setChildPage(0);
                    if (child.prevPage > 0) {
                        IndexPage bp = AccessDatabase.readIndexPageNoCount(
                            child.prevPage, this, table, store);
                        bp.setNextPage(child.nextPage);
                        bp.readNode(table.pageFile, store);
                    }
                    if (child.nextPage > 0) {
                        IndexPage np = AccessDatabase.readIndexPageNoCount(
                            child.nextPage, this, table, store);
                        np.setPrevPage(child.prevPage);
                        np.readNode(table.pageFile, store);
                    }
                    Relationships.releaseUsage(child, set, table, store);

                    if (pageNumber == set.rootRef
                        && offsets.size() == 1 && childPage == 0) {
                        pageData[0] = 4;
                    }
                    table.pageFile.writePage(this, store);
                }
                return true;
            }
        }
        return false;
    }

    private void prepareRemove(int removeIdx) throws SQLException {
        // When entry 0 of a prefix page is removed, entry 1 must become a full-length first entry.
        // Its boundary moves back by prefixLength and its full key is written over the tail of
        // entry 0. This needs entry 0 to be at least prefixLength bytes long. The page's used size
        // stays the same until entry 0 itself is removed.
        if (prefixLength > 0 && removeIdx == 0 && offsets.size() > 2) {
            byte[] preKey = readEntryBytes(this, removeIdx + 1);
            offsets.set(removeIdx + 1, offsets.get(removeIdx + 1)
                - prefixLength);
            System.arraycopy(preKey, 0, pageData, offsets.get(removeIdx + 1), preKey.length);
        }
        removeEntry(removeIdx);
    }

    private void removeEntry(int removeIdx) {
        freeSpace += offsets.get(removeIdx + 1) - offsets.get(removeIdx);
        ByteUtils.writeInt(freeSpace, this.pageData, 2, 2);

        int off = offsets.get(removeIdx);
        int nend = offsets.get(removeIdx + 1);
        int newEnd = offsets.get(offsets.size() - 1);
        if (newEnd > nend)
            System.arraycopy(this.pageData, nend, this.pageData, off, newEnd
                - nend);
        for (int i = removeIdx + 1; i < offsets.size(); i++)
            offsets.set(i, offsets.get(i) - (nend - off));
        offsets.removeAt(removeIdx);
        rebuildBitmap();
        // With at most one entry left, the prefix length is reset to 0. prefixBytes is left as it
        // is.
        if (prefixLength > 0 && offsets.size() <= 2) {
            setPrefixLength(0);
        }
    }

}
