/*
 * Reads, searches and edits one index B-tree page held in the byte array data. The page has a
 * one-byte page type, a link header with previous, next and child page numbers, an optional shared
 * key prefix, and a bitmap marking where each packed entry ends. parseHeader turns the header and
 * bitmap into fields and the offsets list; insertBytes and removeEntry move entry bytes, update
 * freeSpace and rebuild the bitmap, so the byte image and the fields stay in step. Searches and
 * edits walk down from the page at set.position through per-entry child pointers and the rightmost
 * childPage, loading pages with AccessDatabase.getIndexPage. insertKey and splitPage return the
 * two separator keys of a split so the parent can store them, and findAndInsert removes a record's
 * entry and unlinks pages left empty.
 */
package com.valsalia.sql.access;

import com.valsalia.sql.Cursor;
import com.valsalia.sql.QueryResult;
import com.valsalia.sql.RecordMatcher;
import com.valsalia.sql.RowDescriptor;

import java.sql.SQLException;

/**
 * Implements IndexedKeys through getOffset and compareKeyBytes, so ByteArrays.binarySearch, which
 * receives this page, can search the entries directly in data when no prefix is stored.
 */
class IndexPage extends AccessPage implements com.valsalia.global.IndexedKeys {
    /**
     * Bytes still free in the entry area, mirrored at data bytes 2-3 by every insertBytes and
     * removeEntry call; splitPage compares it with a key's length to decide whether the page must
     * split.
     */
    int freeSpace;
    /**
     * Read from bytes 4-7; createPageBytes fills that slot with the page number of the page passed
     * as ref.
     */
    int ownerPage;
    /**
     * Byte position of the prevPage slot: 8, or 12 when isNonZero(options). nextPage and childPage
     * follow at +4 and +8, and readNode writes these 12 bytes back.
     */
    int headerOffset;
    /**
     * Sibling links at the same tree level; splitPage and findAndInsert rewrite them on
     * neighbouring pages so the chain skips freed pages and includes new ones.
     */
    int prevPage;
    int nextPage;
    /**
     * Page number of the rightmost subtree, which holds keys after the last entry; 0 when there is
     * none. Searches visit it after all entries unless a match result with bit 2 stops them
     * earlier.
     */
    int childPage;
    /**
     * Count of leading bytes shared by all entries: entry 0 stores them in full, and every later
     * entry stores only the bytes that follow them.
     */
    int prefixLength;
    /**
     * Copy of the shared prefix, refreshed as a side effect whenever readEntryBytes reads entry 0
     * of a page with a prefix.
     */
    byte[] prefixBytes;
    short flags;
    /**
     * Entry boundaries as absolute positions in data: offsets.get(0) is the start of the entry
     * area and entry k spans offsets.get(k) up to offsets.get(k + 1), so there are size() - 1
     * entries.
     */
    com.valsalia.global.IntList offsets;

    protected IndexPage(AccessPage parsedPage, int pageNumber, byte[] bytes)
        throws SQLException {
        super(parsedPage, pageNumber, bytes);
    }

    /**
     * Builds a copy of rowDesc for columns stored in descending order. For each descending column
     * the type code is swapped (1031 with 1032, 1033 with 1034), a listed set of codes is kept,
     * and each value is bitwise complemented, matching how buildTypedResult stores descending key
     * bytes. Ascending columns keep their type and values. A type code outside the switch leaves 0
     * in types.
     */
    protected static RowDescriptor toDescendingKeys(TableDefinition table,
        ParameterSet set, RowDescriptor rowDesc) {
        int[] types = new int[rowDesc.types.length];
        for (int i = 0; i < types.length; i++) {
            if (!set.descending[i]) {
                types[i] = rowDesc.types[i];
                continue;
            }
            switch (rowDesc.types[i]) {
                case 1031: {
                    types[i] = 1032;
                    break;
                }
                case 1032: {
                    types[i] = 1031;
                    break;
                }
                case 1033: {
                    types[i] = 1034;
                    break;
                }
                case 1034: {
                    types[i] = 1033;
                    break;
                }
                case 1035:
                case 1036:
                case 1037:
                case 1071:
                case 1078:
                case 1081:
                case 1082:
                case 1093: {
                    types[i] = rowDesc.types[i];
                    break;
                }
            }
        }
        RowDescriptor descKeys = new RowDescriptor(types,
            rowDesc.paramIndexes, rowDesc.labels);
        // Values are handled per column; a null value in a descending column stays null in the new
        // array.
        for (int i = 0; i < rowDesc.values.length; i++) {
            if (!set.descending[i]) {
                descKeys.values[i] = rowDesc.values[i];
                continue;
            }
            descKeys.values[i] = new byte[rowDesc.values[i].length][];
            for (int j = 0; j < rowDesc.values[i].length; j++) {
                if (rowDesc.values[i][j] == null)
                    continue;
                int len = rowDesc.values[i][j].length;
                // Text check through the parameter's column index. For column types -1 and 12,
                // when isZero(table.options) is false, the complemented value gets one extra
                // trailing byte that stays 0, matching the 0 byte buildTypedResult appends after a
                // descending text value.
                switch (table.columns[set.columnIndexes[rowDesc
                    .paramIndexes[i]]].getColumnType()) {
                    case -1:
                    case 12: {
                        if (!isZero(table.options))
                            len++;
                        break;
                    }
                }
                descKeys.values[i][j] = new byte[len];
                // Only the original length is complemented, so the extra byte from the text case
                // keeps its value 0. Example: bytes {0x41} become {0xBE, 0x00} in that case.
                for (int m = 0; m < rowDesc.values[i][j].length; m++) {
                    descKeys.values[i][j][m] = (byte) ~rowDesc.values[i][j][m];
                }
            }
            // For type codes 1078 and 1081 the complemented value list is reversed in place: with
            // three values [x, y, z] the loop runs 3 / 2 = 1 time and gives [~z, ~y, ~x].
            switch (rowDesc.types[i]) {
                case 1078:
                case 1081: {
                    for (int j = 0; j < rowDesc.values[i].length / 2; j++) {
                        byte[] bs = descKeys.values[i][j];
                        descKeys.values[i][j] = descKeys.values[i][rowDesc
                            .values[i].length
                            - 1 - j];
                        descKeys.values[i][rowDesc.values[i].length - 1 - j] = bs;
                    }
                    break;
                }
            }
        }
        return descKeys;
    }

    /**
     * Compares the columns loaded into reader with rowDesc column by column and folds the
     * RecordMatcher bit flags into one result. result starts with bit 1 set and takes all bits of
     * the first column's flags; a column without bit 1 clears bit 1 and ends the loop, and a
     * column with bit 2 ends it too. Example: first column returns 5 and second returns 0, so
     * result goes from 1 to 5 and then to 4. Callers read bit 1 as a match, bit 2 as stop scanning
     * and bit 4 as skip the entry's subtree.
     */
    private static int matchKeys(BlockReader reader, TableDefinition table,
        ParameterSet set, RowDescriptor rowDesc) throws SQLException {
        int result = 1;
        for (int i = 0; i < rowDesc.paramIndexes.length; i++) {
            int colIdx = rowDesc.paramIndexes[i];
            // A negative length marks a null column, for which null is passed in place of the data
            // array.
            int v = RecordMatcher.match(reader.lengths[colIdx] < 0 ? null
                : reader.data, reader.offsets[colIdx], reader.lengths[colIdx],
                rowDesc.values[i], rowDesc.types[i]);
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

    /**
     * Start position of entry index in data; the binary search uses it together with
     * compareKeyBytes.
     */
    @Override
    public int getOffset(int index) {
        return offsets.get(index);
    }

    @Override
    public int compareKeyBytes(byte[] bytes, int start, byte[] reference) {
        return com.valsalia.global.ByteArrays.compareRange(bytes, start, reference.length,
            reference, 0, reference.length);
    }

    /**
     * Returns the full key bytes of one entry with any shared prefix restored. With no prefix the
     * stored bytes are copied. Entry 0 already holds the prefix, so it is copied as stored and its
     * first prefixLength bytes are also copied into page.prefixBytes. Any later entry gets
     * prefixBytes put in front of its stored bytes; for example prefix "ab" and stored "cd" give
     * "abcd". A bad index or offset surfaces as ArrayIndexOutOfBoundsException and is rethrown as
     * an SQLException.
     */
    private static byte[] readEntryBytes(IndexPage page, int entryIndex)
        throws SQLException {
        try {
            int begin = page.getOffset(entryIndex);
            int end = page.getOffset(entryIndex + 1);
            byte[] result;
            if (page.prefixLength == 0) {
                result = new byte[end - begin];
                com.valsalia.global.ArrayUtil.copy(page.data, begin, result, 0, end - begin);
            } else if (entryIndex == 0) {
                result = new byte[end - begin];
                com.valsalia.global.ArrayUtil.copy(page.data, begin, result, 0, end - begin);
                com.valsalia.global.ArrayUtil.copy(result, 0, page.prefixBytes, 0,
                    page.prefixLength);
            } else {
                result = new byte[end - begin + page.prefixLength];
                com.valsalia.global.ArrayUtil.copy(page.prefixBytes, 0, result, 0,
                    page.prefixLength);
                com.valsalia.global.ArrayUtil.copy(page.data, begin, result,
                    page.prefixLength, end - begin);
            }
            return result;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw com.valsalia.global.ConversionErrors.create("An invalid index: " + e,
                786692);
        }

    }

    /**
     * Loads entry entryNo into reader for column-wise matching, filling reader.offsets and
     * reader.lengths with each key column's position and length. Entry 0 must be at least
     * prefixLength long, and its leading bytes are copied into bytes, which callers pass as
     * prefixBytes. A later entry is rebuilt as prefix plus stored bytes in the reusable
     * reader.rawBlock, so positions then count from 0. reader.data ends up pointing at either the
     * page or rawBlock.
     */
    private static void loadRecordEntry(BlockReader reader,
        TableDefinition table, ParameterSet set, byte[] bytes,
        IndexPage indexPage, int entryNo) throws SQLException {
        reader.data = indexPage.data;
        int begin = indexPage.getOffset(entryNo);
        int end = indexPage.getOffset(entryNo + 1);
        if (indexPage.prefixLength > 0) {
            if (entryNo == 0) {
                if (end - begin < indexPage.prefixLength)
                    throw com.valsalia.global.ConversionErrors.create("An invalid Access compressed index page "
                        + indexPage.pageNumber, 139264);
                com.valsalia.global.ArrayUtil.copy(reader.data, begin, bytes, 0,
                    indexPage.prefixLength);
            } else {
                int len = indexPage.prefixLength + end - begin;
                if (reader.rawBlock == null || reader.rawBlock.length < len)
                    reader.rawBlock = new byte[len];
                reader.data = reader.rawBlock;
                com.valsalia.global.ArrayUtil.copy(bytes, 0, reader.data, 0,
                    indexPage.prefixLength);
                com.valsalia.global.ArrayUtil.copy(indexPage.data, begin, reader.data,
                    indexPage.prefixLength, end - begin);
                begin = 0;
                end = len;
            }
        }
        // The last 4 bytes of an entry are read through reader.offset: the record reference on a
        // leaf, or the child page number on an intermediate page. Intermediate entries carry both,
        // so 4 more bytes are cut from the key span when the page type is 3.
        reader.offset = end - 4;
        end -= 4;
        if (indexPage.getPageType() == 3)
            end -= 4;
        // Each key column starts with a marker byte. A 0 on an ascending column, or -1 on a
        // descending one, marks null; the marker is then the whole column and the length is -1.
        // Otherwise the value starts right after the marker, which is why offsets[i] is begin + 1.
        for (int i = 0; i < set.columnIndexes.length; i++) {
            AccessColumn field = table.columns[set.columnIndexes[i]];
            reader.offsets[i] = begin + 1;
            if (!set.descending[i]) {
                if (reader.data[begin] == 0) {
                    reader.lengths[i] = -1;
                    begin++;
                    continue;
                }
            } else if (reader.data[begin] == -1) {
                reader.lengths[i] = -1;
                begin++;
                continue;
            }
            begin++;
            switch (field.getColumnType()) {
                case -1:
                case 12: {
                    int strlen;
                    // A text value in any column but the last runs up to its 0 terminator, which
                    // is counted in the length; the last column takes every remaining byte up to
                    // end. Example: bytes 41 42 00 give length 3.
                    if (i < set.columnIndexes.length - 1) {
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
                    // Every other column type takes exactly the column's fixed byte size.
                    reader.lengths[i] = field.getByteSize();
                    begin += field.getByteSize();
                    break;
                }
            }
        }

    }

    /**
     * Loads entry entryIndex into tempBlock for whole-block matching. It rebuilds the prefix the
     * same way as loadRecordEntry, but uses tempBlock.buffer as scratch space. tempBlock.start
     * marks the first key byte, tempBlock.offset the trailing 4-byte reference or child number,
     * and tempBlock.length the span of key bytes to compare.
     */
    private static void loadCursorEntry(ByteBlock tempBlock,
        TableDefinition table, ParameterSet set, byte[] bytes,
        IndexPage indexPage, int entryIndex) throws SQLException {
        tempBlock.data = indexPage.data;
        int begin = indexPage.getOffset(entryIndex);
        int end = indexPage.getOffset(entryIndex + 1);
        if (indexPage.prefixLength > 0) {
            if (entryIndex == 0) {
                if (end - begin < indexPage.prefixLength)
                    throw com.valsalia.global.ConversionErrors.create("An invalid Access compressed index page "
                        + indexPage.pageNumber, 139264);
                com.valsalia.global.ArrayUtil.copy(tempBlock.data, begin, bytes, 0,
                    indexPage.prefixLength);
            } else {
                int len = indexPage.prefixLength + end - begin;
                if (tempBlock.buffer == null || tempBlock.buffer.length < len)
                    tempBlock.buffer = new byte[len];
                tempBlock.data = tempBlock.buffer;
                com.valsalia.global.ArrayUtil.copy(bytes, 0, tempBlock.data, 0,
                    indexPage.prefixLength);
                com.valsalia.global.ArrayUtil.copy(indexPage.data, begin, tempBlock.data,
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
        // When tempBlock.kind equals the number of key columns, the whole key span is used.
        // Otherwise length covers only the first kind columns, each counted as its marker byte
        // plus its value. Example: kind 1 with a first text column holding 41 00 gives length 1 +
        // 2 = 3, while a null there gives length 1.
        if (set.columnIndexes.length == tempBlock.kind) {
            tempBlock.length = end - begin;
        } else {
            tempBlock.length = 0;
            for (int i = 0; i < tempBlock.kind; i++) {
                AccessColumn field = table.columns[set.columnIndexes[i]];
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
                switch (field.getColumnType()) {
                    case -1:
                    case 12: {
                        int strlen;
                        if (i < set.columnIndexes.length - 1) {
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
                        tempBlock.length += 1 + field.getByteSize();
                        begin += field.getByteSize();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes the 12 link-header bytes at headerOffset (prev, next and child page numbers) through
     * database.writePagePart. Called after a setter changed a link on a page that is not otherwise
     * rewritten.
     */
    private void readNode(AccessDatabase database, com.valsalia.concurrent.ConcurrentFile emptyArgs)
        throws SQLException {
        database.writePagePart(this, headerOffset, 12, emptyArgs);
    }

    /**
     * Each setter updates both the field and its 4-byte slot in data, so a later write of the page
     * or of the link header carries the new value.
     */
    private void setPrevPage(int page) {
        prevPage = page;
        com.valsalia.global.BigEndianWriter.writeInt(prevPage, data, headerOffset, 4);
    }

    private void setNextPage(int page) {
        nextPage = page;
        com.valsalia.global.BigEndianWriter.writeInt(nextPage, data, headerOffset + 4, 4);
    }

    private void setChildPage(int page) {
        childPage = page;
        com.valsalia.global.BigEndianWriter.writeInt(childPage, data, headerOffset + 8, 4);
    }

    /**
     * The prefix length slot is 2 bytes at 24 when isNonZero(options) and 1 byte at 20 otherwise,
     * which is where parseHeader reads it after the link header. Only data changes here; the
     * caller updates prefixBytes.
     */
    private void setPrefixLength(int length) {
        prefixLength = length;
        if (isNonZero(options))
            com.valsalia.global.BigEndianWriter.writeInt(prefixLength, data, 24, 2);
        else
            data[20] = (byte) prefixLength;
    }

    /**
     * Decodes the header of data into the fields and rebuilds offsets from the entry bitmap,
     * throwing for any page type other than 3 or 4. It must run again whenever data is replaced,
     * as splitPage does for the root.
     */
    protected void parseHeader() throws SQLException {
        // page type 4 is a leaf page, 3 an intermediate index page
        if (getPageType() != 4
            && getPageType() != 3)
            throw com.valsalia.global.ConversionErrors.create("An invalid Access index page " + pageNumber, 139264);
        // Free space sits at bytes 2-3 and the owner page number at bytes 4-7; the link header
        // starts 4 bytes later when isNonZero(options).
        freeSpace = com.valsalia.global.BigEndianWriter.readInt(data, 2, 2);
        ownerPage = com.valsalia.global.BigEndianWriter.readInt(data, 4, 4);
        int offset = 8;
        if (isNonZero(options))
            offset += 4;
        headerOffset = offset;
        prevPage = com.valsalia.global.BigEndianWriter.readInt(data, offset, 4);
        offset += 4;
        nextPage = com.valsalia.global.BigEndianWriter.readInt(data, offset, 4);
        offset += 4;
        childPage = com.valsalia.global.BigEndianWriter.readInt(data, offset, 4);
        offset += 4;
        // After the link header come the prefix length (2 bytes or 1) and one flags byte. With the
        // wider layout the bitmap then starts at 27 (0x1b); with the narrower one it starts at 22.
        if (isNonZero(options)) {
            prefixLength = com.valsalia.global.BigEndianWriter.readInt(data, offset, 2);
            offset += 2;
            flags = com.valsalia.global.BigEndianWriter.unsignedByte(data[offset]);
        } else {
            prefixLength = com.valsalia.global.BigEndianWriter.unsignedByte(data[offset]);
            offset++;
            flags = com.valsalia.global.BigEndianWriter.unsignedByte(data[offset]);
        }
        offsets = new com.valsalia.global.IntList(200);
        int offs;
        int start;
        int end;
        // The entry area starts at 248 or 480, right where the bitmap ends, and each bitmap byte
        // covers 8 byte positions of that area.
        if (isZero(options)) {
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
            // Bit b of bitmap byte i records a boundary at entry-area start + 8 * (i - start) + b.
            // Example: in the narrow layout, byte 22 holding 0x20 and no other bits gives offsets
            // {248, 253}, one entry of 5 bytes.
            int bits = com.valsalia.global.BigEndianWriter.unsignedByte(data[i]);
            int times = 0;
            while (bits != 0) {
                if ((bits & 1) != 0)
                    offsets.add(offs + times);
                bits >>= 1;
                times++;
            }
            offs += 8;
        }
        // prefixBytes is filled only when there are at least two entries, by readEntryBytes
        // copying the leading bytes of entry 0; with one entry it stays all zero bytes.
        prefixBytes = new byte[prefixLength];
        if (prefixLength > 0) {
            if (offsets.size() > 2)
                readEntryBytes(this, 0);
        }
    }

    /**
     * Builds a blank index page image of ref.pageSize bytes with the given type, links, prefix
     * length and flags, the owner slot set to ref.pageNumber, and an empty bitmap. Free space is
     * the whole entry area; for example a 4096-byte page in the narrow layout gets 4096 - 248 =
     * 3848. Callers write the image with writePageData and load it back to get a parsed IndexPage.
     */
    protected static byte[] createPageBytes(AccessPage ref, byte pageType,
        int headerPrevPage, int headerNextPage, int headerChildPage,
        int prefixLength, short flags) {
        byte[] dataBuffer = new byte[ref.pageSize];
        dataBuffer[0] = pageType;
        dataBuffer[1] = 1;
        com.valsalia.global.BigEndianWriter.writeInt(ref.pageNumber, dataBuffer, 4, 4);
        int offset = 8;
        if (isNonZero(ref.options))
            offset += 4;
        com.valsalia.global.BigEndianWriter.writeInt(headerPrevPage, dataBuffer, offset, 4);
        offset += 4;
        com.valsalia.global.BigEndianWriter.writeInt(headerNextPage, dataBuffer, offset, 4);
        offset += 4;
        com.valsalia.global.BigEndianWriter.writeInt(headerChildPage, dataBuffer, offset, 4);
        offset += 4;
        if (isNonZero(ref.options)) {
            com.valsalia.global.BigEndianWriter.writeInt(prefixLength, dataBuffer, offset, 2);
            offset += 2;
            dataBuffer[offset] = (byte) flags;
            offset++;
        } else {
            dataBuffer[offset] = (byte) prefixLength;
            offset++;
            dataBuffer[offset] = (byte) flags;
            offset++;
        }
        com.valsalia.global.BigEndianWriter.writeInt(ref.pageSize
            - (isZero(ref.options) ? 248 : 480),
            dataBuffer, 2, 2);
        return dataBuffer;
    }

    /**
     * Reads the last 4 bytes of entry index, the child page number on an intermediate page,
     * straight from the stored bytes, so a prefix does not affect it.
     */
    private int readOffsetValue(int index) {
        return com.valsalia.global.ByteCodec.readInt(data, offsets.get(index + 1) - 4, 4);
    }

    /**
     * Visits the whole subtree under this page: each entry's child on an intermediate page, then
     * childPage. It recurses first, then passes each page other than the one at set.position to
     * PageUtil.releaseUsage, so children are handled before their parent and the page at
     * set.position is kept.
     */
    protected synchronized void updateChildren(ByteBlock extraByteBlock1,
        ParameterSet set, TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs) throws SQLException {
        if (getPageType() == 3) {
            for (int i = 0; i < offsets.size() - 1; i++) {
                loadCursorEntry(extraByteBlock1, table, set, prefixBytes, this,
                    i);
                int chcld = com.valsalia.global.ByteCodec.readInt(extraByteBlock1.data,
                    extraByteBlock1.offset, 4);
                AccessDatabase.getIndexPage(chcld, this, table, emptyArgs).updateChildren(extraByteBlock1, set, table, emptyArgs);
            }
        }
        if (childPage != 0)
            AccessDatabase.getIndexPage(childPage, this, table, emptyArgs)
                .updateChildren(extraByteBlock1, set, table, emptyArgs);
        if (pageNumber != set.position)
            PageUtil.releaseUsage(this, set, table, emptyArgs);
    }

    /**
     * Collects into container the record blocks of leaf entries matching rowDesc, in entry order.
     * On an intermediate page each entry's subtree is searched unless the match has bit 4. After
     * that, bit 2 ends this page's scan at once and skips childPage, and on a leaf bit 1 adds the
     * entry's block. childPage is searched last. Being synchronized, each nested call also locks
     * its child page, so a walk holds the locks of every page on its current path.
     */
    protected synchronized void searchKeys(com.valsalia.util.ByteArrayList container,
        RowDescriptor rowDesc, BlockReader extraReader1, ParameterSet set,
        TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs) throws SQLException {
        for (int i = 0; i < offsets.size() - 1; i++) {
            loadRecordEntry(extraReader1, table, set, prefixBytes, this, i);
            int v = matchKeys(extraReader1, table, set, rowDesc);
            if ((v & 4) == 0
                && getPageType() == 3) {
                int offset = extraReader1.offset;
                int node = com.valsalia.global.ByteCodec.readInt(extraReader1.data,
                    offset, 4);
                AccessDatabase.getIndexPage(node, this, table, emptyArgs)
                    .searchKeys(container, rowDesc, extraReader1, set, table, emptyArgs);
            }
            if ((v & 2) != 0)
                return;
            if ((v & 1) != 0) {
                if (getPageType() == 4)
                    container.add(extraReader1.readBlock());
            }
        }
        if (childPage != 0)
            AccessDatabase.getIndexPage(childPage, this, table, emptyArgs)
                .searchKeys(container, rowDesc, extraReader1, set, table, emptyArgs);
    }

    /**
     * Works like searchKeys, but compares each entry as one byte block against recordSet.values.
     * For type 1036 the scan starts at the binary-search position; a negative result -1 - p maps
     * back to insertion point p, so -4 gives 3. When the set is ascending and every key column is
     * given, only that one entry is scanned before childPage.
     */
    protected synchronized void searchRecords(com.valsalia.util.ByteArrayList container,
        QueryResult recordSet, ByteBlock extraByteBlock2, ParameterSet set,
        TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs) throws SQLException {
        int s = 0;
        int offset = offsets.size() - 1;
        // The binary search needs entries that store whole keys, so a page with a prefix is
        // scanned from entry 0.
        if (recordSet.type == 1036 && prefixLength == 0) {
            s = com.valsalia.global.ByteArrays.binarySearch(data, 0, offset, this,
                recordSet.values[0]);
            if (s < 0)
                s = -1 - s;
            if (set.isAscending() && s < offset)
                if (recordSet.paramIndexes.length == set.columnIndexes.length)
                    offset = s + 1;
        }
        for (int i = s; i < offset; i++) {
            loadCursorEntry(extraByteBlock2, table, set, prefixBytes, this, i);
            int v = RecordMatcher.match(extraByteBlock2.data,
                extraByteBlock2.start, extraByteBlock2.length,
                recordSet.values, recordSet.type);
            if ((v & 4) == 0
                && getPageType() == 3) {
                int chcld = com.valsalia.global.ByteCodec.readInt(extraByteBlock2.data,
                    extraByteBlock2.offset, 4);
                AccessDatabase.getIndexPage(chcld, this, table, emptyArgs)
                    .searchRecords(container, recordSet, extraByteBlock2, set, table, emptyArgs);
            }
            if ((v & 2) != 0)
                return;
            if ((v & 1) != 0) {
                if (getPageType() == 4)
                    container.add(extraByteBlock2.readBytes());
            }
        }
        if (childPage != 0)
            AccessDatabase.getIndexPage(childPage, this, table, emptyArgs)
                .searchRecords(container, recordSet, extraByteBlock2, set, table, emptyArgs);
    }

    /**
     * Builds the key for set from the primary-key buffer, with type code 1033 for an ascending set
     * and 1031 otherwise.
     */
    protected static QueryResult buildResult(ParameterSet set, byte[] pkBuf,
        TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs, String encoding) throws SQLException {
        return buildTypedResult(set.isAscending() ? 1033
            : 1031, set, pkBuf, table, emptyArgs, encoding);
    }

    /**
     * Decodes the key column values from pkBuf and encodes them into one index-key byte array in
     * values[0], in the format loadRecordEntry and loadCursorEntry parse. An ascending column is 0
     * for null or empty, else 0x7f followed by its bytes. A descending column is -1 for null or
     * empty, else 0x80 followed by each byte complemented, plus a 0 byte after column types -1, 1
     * and 12 when isZero(table.options) is false. Example: ascending bytes 41 42 give 7F 41 42.
     */
    protected static QueryResult buildTypedResult(int rowsDataType,
        ParameterSet set, byte[] pkBuf, TableDefinition table,
        com.valsalia.concurrent.ConcurrentFile emptyArgs, String encoding) throws SQLException {
        QueryResult rows = buildRows(rowsDataType, set, pkBuf, table, emptyArgs);
        int keysNum = set.columnIndexes.length;
        com.valsalia.global.ByteBuilder temp = new com.valsalia.global.ByteBuilder(10);
        for (int i = 0; i < keysNum; i++) {
            byte[] buf = PageUtil.encodeKeyPart(rowsDataType, set, i,
                rows.labels[i], encoding);
            if (!set.descending[i]) {
                if (buf == null || buf.length == 0)
                    temp.appendByte((byte) 0);
                else {
                    temp.appendByte((byte) 0x7f);
                    temp.write(buf);
                }
            } else {
                if (buf == null || buf.length == 0)
                    temp.appendByte((byte) -1);
                else {
                    temp.appendByte((byte) 0x80);
                    for (int j = 0; j < buf.length; j++) {
                        temp.appendByte((byte) ~buf[j]);
                    }
                    switch (set.table.columns[set.columnIndexes[i]]
                        .getColumnType()) {
                        case -1:
                        case 1:
                        case 12: {
                            if (!isZero(table.options))
                                temp.appendByte((byte) 0);
                            break;
                        }
                    }
                }
            }
        }
        rows.values = new byte[][] { temp.toByteArray() };
        return rows;
    }

    /**
     * Decodes each key column of set from keys with DataPage.readColumnValue, labelled 0 to n-1;
     * when keys is null every value stays null.
     */
    private static QueryResult buildRows(int rowsDataType, ParameterSet set,
        byte[] keys, TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs) throws SQLException {
        int keysNum = set.columnIndexes.length;
        int[] labels = new int[keysNum];
        Object[] values = new Object[keysNum];
        for (int i = 0; i < keysNum; i++) {
            labels[i] = i;
            if (keys != null)
                values[i] = DataPage.readColumnValue(set.columnIndexes[i],
                    keys, 0, keys.length, table, emptyArgs);
        }
        return new QueryResult(rowsDataType, labels, values);
    }

    /**
     * Converts objKeys to one value per parameter of set. A single parameter takes objKeys itself,
     * several parameters need an Object[] with one element each, and anything else throws. It
     * returns a QueryResult when the column count equals the parameter count and set.nullable is
     * false; otherwise a RowDescriptor that gives every column the type rowsDataType.
     */
    protected static Cursor buildCursor(int rowsDataType, ParameterSet set,
        Object objKeys, String encoding) throws SQLException {
        int keysNumber = set.getParameterCount();
        int[] labels = new int[keysNumber];
        Object[] keys = new Object[keysNumber];
        for (int i = 0; i < keysNumber; i++) {
            labels[i] = i;
            if (keysNumber == 1)
                keys[i] = com.valsalia.aggregate.TypeConversion.convert(rowsDataType,
                    objKeys, 7, encoding);
            else if (objKeys instanceof Object[])
                keys[i] = com.valsalia.aggregate.TypeConversion.convert(rowsDataType,
                    ((Object[]) objKeys)[i], 7, encoding);
            else
                throw com.valsalia.global.ConversionErrors.create("Inner error on query optimization with index expression",
                    393216);
        }
        if (set.getColumnCount() == keysNumber && !set.nullable) {
            return new QueryResult(rowsDataType, labels, keys);
        }

        int[] types = new int[keysNumber];
        for (int i = 0; i < keysNumber; i++) {
            types[i] = rowsDataType;
            labels[i] = i;
        }
        return new RowDescriptor(types, labels, keys);
    }

    /**
     * Returns the last key of the subtree under this page. It follows childPage while that is
     * positive, then takes the last entry with its prefix restored. On an intermediate page the
     * trailing 4-byte child number is dropped, leaving the key and record reference; splitPage
     * uses these as separator keys.
     */
    private byte[] getNodeBytes(TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs)
        throws SQLException {
        if (childPage > 0) {
            return AccessDatabase.getIndexPage(childPage, this, table, emptyArgs)
                .getNodeBytes(table, emptyArgs);
        } else {
            byte[] bytes = readEntryBytes(this, offsets.size() - 2);
            if (getPageType() == 3)
                bytes = com.valsalia.global.ArrayUtil.copyRange(bytes, 0,
                    bytes.length - 4);
            return bytes;
        }
    }

    /**
     * Inserts the encoded key key[0] into the subtree under this page. It returns null when no
     * page above needs changing. When this page split, it returns two separators: the left half's
     * last key plus its page number, and the right half's last key plus its page number. The scan
     * stops at the first entry whose match has bit 1, so the insert position i is that entry or
     * the end.
     */
    protected byte[][] insertKey(byte[][] key, ByteBlock block,
                                 ParameterSet set, TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs)
            throws SQLException {

        int rel = 0;
        int scope = 0;
        int i = 0;
        int offset = offsets.size() - 1;
        // With no prefix the scan starts at the binary-search insertion point instead of entry 0.
        if (prefixLength == 0) {
            i = com.valsalia.global.ByteArrays.binarySearch(data, 0, offset, this,
                    key[0]);
            if (i < 0)
                i = -1 - i;
        }
        for (; i < offset; i++) {
            loadCursorEntry(block, table, set, prefixBytes, this, i);
            // Adding 4 to length extends the compared span over the 4-byte reference that follows
            // the key columns.
            rel = RecordMatcher.match(block.data, block.start, block.length + 4,
                    key, 1031);
            if ((rel & 1) != 0)
                break;
        }
        if (getPageType() == 4) {
            // For conflict actions 2 and 4, a match with bit 8 is reported as a duplicate, showing
            // the matching entry's bytes in hex.
            if ((set.conflictAction == 2 || set.conflictAction == 4)
                    && (rel & 8) != 0)
                throw com.valsalia.global.ConversionErrors.create("Failed to insert a duplicate key for conflict with record "
                                + com.valsalia.global.ArrayUtil.toHexString(block.readBytes()),
                        143360);
            return splitPage(i, key[0], set, table, emptyArgs);
        }
        int subPage;
        // An entry found before the end sends the key to that entry's child; past the end the key
        // goes to childPage. When there is no childPage yet, the last entry's child number is
        // moved into childPage and that entry removed, so the rightmost subtree is reached through
        // childPage.
        if (i < offsets.size() - 1) {
            subPage = com.valsalia.global.ByteCodec.readInt(block.data, block.offset, 4);
        } else {
            if (childPage == 0 && offsets.size() > 1) {
                setChildPage(readOffsetValue(offsets.size() - 2));
                removeEntry(offsets.size() - 2);
                table.database.writePage(this, emptyArgs);
            }

            subPage = childPage;
        }
        byte[][] inserted = AccessDatabase.getIndexPage(subPage, this,
                table, emptyArgs).insertKey(key, block, set, table, emptyArgs);
        if (inserted != null) {
            // When childPage split, the right half becomes the new childPage and the left
            // separator is added at the end of this page, which may split this page too.
            if (subPage == childPage) {
                setChildPage(com.valsalia.global.ByteCodec.readInt(inserted[1],
                        inserted[1].length - 4, 4));
                inserted = splitPage(i, inserted[0], set, table, emptyArgs);
            } else {
                // Otherwise entry i, which pointed at the old child, is replaced by the left
                // separator and the right separator goes after it. keySection stays whole at index
                // 0, which must carry the full key, and loses the shared prefix at any other
                // index.
                byte[] keySection = (i == 0 ? inserted[0]
                        : trimPrefix(inserted[0], table, emptyArgs));

                // A direct rewrite needs free space for keySection's length minus entry i's stored
                // length. Example: a 12-byte entry, a 20-byte keySection and freeSpace 5 give
                // growth 8, which exceeds 5. In that case, or at index 0 on a prefixed page, entry
                // i is removed and both separators go through splitPage.
                if ((i == 0 && prefixLength != 0)
                        || keySection.length
                        - (offsets.get(i + 1) - offsets.get(i)) > freeSpace) {
                    prepareRemove(i);
                    byte[][] instead = splitPage(i, inserted[1], set, table,
                            emptyArgs);
                    // If inserting the right separator did not split, the left separator goes in
                    // at i ahead of it. If it did split, the left separator goes into whichever
                    // new half holds position i. count is the left half's entries, plus one for
                    // its childPage on an intermediate page, and positions beyond count fall to
                    // the right half at i - count. This page's result is then the split pair.
                    if (instead == null)
                        inserted = splitPage(i, inserted[0], set, table,
                                emptyArgs);
                    else {
                        IndexPage child = AccessDatabase.getIndexPage(
                                com.valsalia.global.ByteCodec
                                        .readInt(instead[0],
                                                instead[0].length - 4, 4), this,
                                table, emptyArgs);
                        int count = child.offsets.size() - 1;
                        if (child.getPageType() == 3
                                && child.childPage > 0)
                            count++;
                        if (count >= i)
                            child.splitPage(i, inserted[0], set, table,
                                    emptyArgs);
                        else
                            AccessDatabase.getIndexPage(com.valsalia.global.ByteCodec
                                    .readInt(instead[1],
                                            instead[1].length - 4, 4), this,
                                    table, emptyArgs).splitPage(i - count,
                                    inserted[0], set, table, emptyArgs);
                        inserted = instead;
                    }
                } else {
                    // With enough room, entry i is replaced in place; inserting the right
                    // separator at i + 1 may still split the page.
                    removeEntry(i);
                    insertEntry(i, keySection);
                    inserted = splitPage(i + 1, inserted[1], set, table,
                            emptyArgs);
                }
            }
        }
        return inserted;
    }

    /**
     * Returns key with this page's shared prefix cut off when key starts with that prefix,
     * otherwise the same array unchanged. Callers compare the result with the input by reference
     * to learn whether a cut happened. First, on a page with no prefix and too little room for
     * key, it tries to create a prefix from the bytes shared by the first and last entries.
     */
    private byte[] trimPrefix(byte[] key, TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs)
        throws SQLException {
        if (freeSpace < key.length && prefixLength == 0) {
            byte[] firstKey = readEntryBytes(this, 0);
            byte[] lastKey = readEntryBytes(this, offsets.size() - 2);
            int i;
            for (i = 0; firstKey.length > i && lastKey.length > i
                && firstKey[i] == lastKey[i]; i++)
                ;
            // The common length is reduced by 4 on a leaf, or by 7 on an intermediate page, when
            // it reaches within that many bytes of the first key's end. Example: a 10-byte first
            // key with 8 common bytes on a leaf gives 8 + 4 > 10, so the prefix becomes 4 bytes.
            if (getPageType() == 4) {
                if (i + 4 > firstKey.length)
                    i -= 4;
            } else {
                if (i + 7 > firstKey.length)
                    i -= 7;
            }
            // The narrow layout stores the prefix length in one byte, so it is capped at 255
            // there.
            if (i > 0xff && isZero(options))
                i = 0xff;
            if (i > 0)
                storePrefix(firstKey, i, table, emptyArgs);
        }
        if (prefixLength > 0) {
            // A key no longer than the prefix is returned whole.
            if (key.length > prefixLength) {
                if (com.valsalia.global.ArrayUtil.compareRegion(prefixBytes, key, 0,
                    prefixLength) == 0) {
                    byte[] continuousKey = new byte[key.length - prefixLength];
                    com.valsalia.global.ArrayUtil.copy(key, prefixLength, continuousKey, 0,
                        continuousKey.length);
                    key = continuousKey;
                }
            }
        }
        return key;
    }

    /**
     * Converts this page to prefix storage. Entries 1 to n-1 are read, removed and reinserted
     * without their first prefixLength bytes, while entry 0 stays whole as the holder of the
     * prefix; the page is then written. The entries are read before setPrefixLength, so
     * readEntryBytes still returns their stored bytes unchanged.
     */
    private void storePrefix(byte[] commonPrefix, int prefixLength,
        TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs) throws SQLException {
        com.valsalia.util.ByteArrayList li = new com.valsalia.util.ByteArrayList(offsets.size() - 1);
        for (int i = 1; i < offsets.size() - 1; i++)
            li.add(readEntryBytes(this, i));
        for (int i = offsets.size() - 2; i > 0; i--)
            removeEntry(i);
        setPrefixLength(prefixLength);
        prefixBytes = new byte[this.prefixLength];
        com.valsalia.global.ArrayUtil.copy(commonPrefix, 0, prefixBytes, 0,
            this.prefixLength);
        for (int i = 0; i < li.size(); i++) {
            byte[] bs1 = li.get(i);
            byte[] bs2 = new byte[bs1.length - this.prefixLength];
            com.valsalia.global.ArrayUtil.copy(bs1, this.prefixLength, bs2, 0, bs2.length);
            insertEntry(i + 1, bs2);
        }
        table.database.writePage(this, emptyArgs);
    }

    /**
     * Inserts keys at insertIdx, splitting the page when needed, and returns null when the key fit
     * or the separator pair for the parent when it split. A split happens when freeSpace is below
     * the trimmed key's length, or when the page has a prefix and trimPrefix left the key uncut.
     */
    private byte[][] splitPage(int insertIdx, byte[] keys,
        ParameterSet pset, TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs) throws SQLException {

        byte[] preKey = trimPrefix(keys, table, emptyArgs);

        if (freeSpace < preKey.length
                || (prefixLength != 0 && preKey.length >= keys.length)) {

            int newPageNum, leftIndex, leftOffset;
            // The root at set.position keeps its page number, so its left half moves to a fresh
            // page and the root is rebuilt further down. Any other page is passed to evictPage and
            // its number reused for the left half. The right half always gets a new page.
            if (pageNumber == pset.position) {

                newPageNum = PageUtil.allocateUsagePage(pset, table, emptyArgs);
            } else {

                newPageNum = pageNumber;
                table.database.evictPage(this);
            }
            int newRightPage = PageUtil.allocateUsagePage(pset, table, emptyArgs);

            // The split point is insertIdx when appending at the end or when the key did not match
            // the prefix; otherwise it is the middle entry.
            if (insertIdx == offsets.size() - 1
                    || (prefixLength > 0 && keys == preKey))
                leftIndex = insertIdx;
            else
                leftIndex = (offsets.size() - 1) / 2;

            // half is the whole entry area: pageSize minus the start of the entry area.
            int half = pageSize
                    - (isZero(options) ? 248
                            : 480);

            // When the key goes right, the split point moves right until the entries from
            // leftIndex to the end plus the key fit in the area. When the key goes left, the split
            // point moves left until the left part's end position plus the key stays below
            // pageSize. Both loops stop once the split point passes insertIdx.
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

            // The left half keeps the old prevPage, links forward to the new right page and has no
            // childPage. It drops the prefix when it holds no old entries, or when an uncut key
            // goes into it.
            byte[] laft = createPageBytes(table, getPageType(), prevPage,
                    newRightPage, 0, insertIdx < leftIndex
                            && keys == preKey
                            || leftIndex == 0 ? 0 : prefixLength, flags);

            table.database.writePageData(newPageNum, laft, emptyArgs);
            IndexPage left = AccessDatabase.releaseIndexPage(
                    newPageNum, this, table, emptyArgs);

            // A left half without a prefix, copied from a prefixed page, takes every entry in
            // full. Otherwise stored bytes are copied unchanged, except that when the new key goes
            // to index 0 the old entry 0 loses its prefix bytes, since the new key will hold the
            // full key there.
            if (left.prefixLength == 0 && prefixLength > 0)
                for (int i = 0; i < leftIndex; i++)
                    left.insertEntry(i, readEntryBytes(this, i));
            else
                for (int i = 0; i < leftIndex; i++)
                    if (i == 0 && insertIdx == 0)
                        left.insertBytes(i, data,
                                offsets.get(i) + this.prefixLength,
                                offsets.get(i + 1) - offsets.get(i)
                                        - this.prefixLength);
                    else
                        left.insertBytes(i, data, offsets.get(i),
                                offsets.get(i + 1) - offsets.get(i));

            // The right half takes over the old next link and childPage, so the rightmost subtree
            // stays rightmost. It has no prefix when it receives no old entries, or when it
            // starts with the key that did not share the prefix.
            boolean fullRight = prefixLength > 0 && insertIdx == leftIndex
                    && leftIndex != 0 && keys == preKey;
            byte[] right = createPageBytes(table, getPageType(), newPageNum,
                    nextPage, childPage,
                    leftIndex == offsets.size() - 1 || fullRight ? 0 : prefixLength, flags);
            table.database.writePageData(newRightPage, right, emptyArgs);
            IndexPage rightPage = AccessDatabase.releaseIndexPage(
                    newRightPage, this, table, emptyArgs);

            if (leftIndex != offsets.size() - 1) {
                int startIndex = leftIndex;
                if (fullRight) {
                    for (int i = startIndex; i < offsets.size() - 1; i++)
                        rightPage.insertEntry(i - leftIndex, readEntryBytes(this, i));
                } else {
                    if (insertIdx != leftIndex) {
                        // The right half's first old entry must hold the full key, so it is read
                        // with the prefix restored. When the new key lands at index 0 of the right
                        // half, it takes that role and every old entry is copied as stored.
                        rightPage.insertEntry(0, readEntryBytes(this, leftIndex));
                        startIndex++;
                    }
                    for (int i = startIndex; i < offsets.size() - 1; i++)
                        rightPage.insertBytes(i - leftIndex, data, offsets.get(i),
                                offsets.get(i + 1) - offsets.get(i));
                }
            }

            // The new key lands at insertIdx - leftIndex in the right half or at insertIdx in the
            // left half, whole when it becomes entry 0 of its half and trimmed at any other index.
            if (insertIdx >= leftIndex && leftIndex != 0)
                rightPage.insertEntry(insertIdx - leftIndex,
                        (insertIdx == leftIndex ? keys : preKey));
            else
                left.insertEntry(insertIdx,
                        (insertIdx == 0 ? keys : preKey));

            // Reading entry 0 refreshes each half's prefixBytes, which parseHeader left as zeros
            // on the newly written image.
            if (left.prefixLength > 0)
                readEntryBytes(left, 0);
            if (rightPage.prefixLength > 0)
                readEntryBytes(rightPage, 0);

            // The separators are the last key of each half's subtree, taken before the last-entry
            // promotion below.
            byte[] leftKey = left.getNodeBytes(table, emptyArgs);
            byte[] rightKey = rightPage.getNodeBytes(table, emptyArgs);

            // An intermediate half with no childPage moves its last entry's child number into
            // childPage and drops that entry, as insertKey does.
            if (left.getPageType() == 3 && left.childPage == 0) {
                left.setChildPage(left.readOffsetValue(left.offsets.size() - 2));
                left.removeEntry(left.offsets.size() - 2);
            }
            if (rightPage.getPageType() == 3
                    && rightPage.childPage == 0) {
                rightPage.setChildPage(rightPage.readOffsetValue(rightPage.offsets.size() - 2));
                rightPage.removeEntry(rightPage.offsets.size() - 2);
            }
            table.database.writePage(left, emptyArgs);
            table.database.writePage(rightPage, emptyArgs);

            // The root is rebuilt as an empty intermediate page whose childPage is the right half,
            // with flags incremented, and then given one entry: the left separator with the left
            // page number. Its data is replaced, so parseHeader runs again before insertEntry.
            if (pageNumber == pset.position) {
                byte[] dataPage = createPageBytes(table, (byte) 3,
                        0, 0, newRightPage, 0, ++flags);
                table.database.writePageData(pageNumber, dataPage, emptyArgs);
                table.database.evictPage(this);
                data = dataPage;
                parseHeader();
                insertEntry(0, appendPageNumber(leftKey, newPageNum));
                table.database.writePage(this, emptyArgs);
            } else if (nextPage > 0) {
                IndexPage following = AccessDatabase.releaseIndexPage(nextPage, this, table, emptyArgs);
                following.setPrevPage(newRightPage);
                following.readNode(table.database, emptyArgs);
            }

            return new byte[][] { appendPageNumber(leftKey, newPageNum),
                    appendPageNumber(rightKey, newRightPage) };
        }
        // Without a split, inserting at index 0 of a prefixed page takes the old entry 0 out in
        // full, reinserts it trimmed, and puts the new key in front with its full bytes. The
        // prefix length is set again because removeEntry clears it when at most one entry remains.
        if (prefixLength != 0 && insertIdx <= 0) {

            byte[] old = readEntryBytes(this, insertIdx);
            int oldPrefixLength = prefixLength;
            removeEntry(insertIdx);
            setPrefixLength(oldPrefixLength);
            insertEntry(insertIdx, trimPrefix(old, table, emptyArgs));
            insertEntry(insertIdx, keys);
        } else {
            insertEntry(insertIdx, preKey);
        }
        table.database.writePage(this, emptyArgs);
        return null;

    }

    /**
     * Returns a copy of key lengthened by 4 bytes that hold pageNum, the form of an
     * intermediate-page entry. Example: a 6-byte key becomes 10 bytes, with the page number at
     * positions 6 to 9.
     */
    private static byte[] appendPageNumber(byte[] key, int pageNum) {
        int newLength = key.length + 4;
        byte[] bs = com.valsalia.global.ArrayUtil.copyBytes(key, 0, key.length, newLength);

        com.valsalia.global.ByteCodec.writeInt(pageNum, bs, newLength - 4, 4);
        return bs;
    }

    /**
     * Inserts all of section as entry addIdx.
     */
    private void insertEntry(int addIdx, byte[] section) {
        insertBytes(addIdx, section, 0, section.length);
    }

    /**
     * Inserts length bytes from data at offset as entry splitIdx. Later entry bytes move right by
     * length, every following boundary grows by length, and the new entry's start is added as a
     * boundary. Example: offsets {248, 258, 270} and 5 bytes at index 1 give {248, 258, 263, 275},
     * with old bytes 258 to 269 moved to 263 to 274.
     */
    private void insertBytes(int splitIdx, byte[] data, int offset, int length) {
        freeSpace -= length;
        com.valsalia.global.BigEndianWriter.writeInt(freeSpace, this.data, 2, 2);

        int off = offsets.get(splitIdx);
        int newEnd = offsets.get(offsets.size() - 1);
        if (newEnd > off)
            com.valsalia.global.ArrayUtil.copy(this.data, off, this.data, off + length, newEnd - off);
        com.valsalia.global.ArrayUtil.copy(data, offset, this.data, off, length);

        for (int i = splitIdx; i < offsets.size(); i++)
            offsets.set(i, offsets.get(i) + length);
        offsets.insert(splitIdx, off);
        rebuildBitmap();
    }

    /**
     * Clears the bitmap and sets one bit per entry end, measured from the entry-area start.
     * Example: boundary 263 in the narrow layout is 15 past 248, so bit 7 of byte 22 + 1 = 23 is
     * set. The area start itself is never marked; parseHeader adds it.
     */
    private void rebuildBitmap() {
        int offs;
        int start;
        int end;
        if (isZero(options)) {
            offs = 248;
            start = 22;
            end = 248;
        } else {
            offs = 480;
            start = 0x1b;
            end = 480;

        }
        for (int i = start; i < end; i++)
            data[i] = 0;
        for (int i = 1; i < offsets.size(); i++) {
            int offset = offsets.get(i) - offs;
            data[start + offset / 8] |= 1 << (offset % 8);
        }
    }

    /**
     * Removes from the subtree the leaf entry for recordReference whose key matches entry,
     * returning true once it is removed. A leaf entry qualifies when the match has bit 1 and its
     * trailing reference equals the record's page number (3 bytes) and row number (1 byte). As in
     * searchRecords, the scan starts at the binary-search position when there is no prefix and,
     * for an ascending set, covers only that entry before childPage.
     */
    protected boolean findAndInsert(QueryResult entry, byte[] recordReference,
        ByteBlock block, ParameterSet set, TableDefinition table, com.valsalia.concurrent.ConcurrentFile emptyArgs)
        throws SQLException {
        int s = 0;
        int offset = offsets.size() - 1;
        if (prefixLength == 0) {
            byte[][] values = entry.values;
            s = com.valsalia.global.ByteArrays
                .binarySearch(data, 0, offset, this, values[0]);
            if (s < 0)
                s = -1 - s;
            if (set.isAscending() && s < offset)
                offset = s + 1;
        }
        for (int i = s; i < offset; i++) {
            loadCursorEntry(block, table, set, prefixBytes, this, i);
            byte[][] values = entry.values;
            int v = RecordMatcher.match(block.data, block.start, block.length,
                values, entry.type);
            if (getPageType() == 4) {
                if ((v & 2) != 0)
                    break;
                if ((v & 1) != 0
                    && TableDefinition
                        .getPageNumber(recordReference) == com.valsalia.global.ByteCodec
                        .readInt(block.data, block.offset, 3)
                    && (TableDefinition
                        .getRowNumber(recordReference) == com.valsalia.global.BigEndianWriter
                        .unsignedByte(block.data[block.offset + 3]))) {
                    prepareRemove(i);
                    table.database.writePage(this, emptyArgs);
                    return true;
                }
            } else {
                int offsetL = block.offset;
                int cpno = com.valsalia.global.ByteCodec.readInt(block.data, offsetL, 4);
                // On an intermediate page each entry's child is searched unless the match has bit
                // 4. If the child is then empty with no childPage, its pointer entry is removed,
                // its neighbours are linked to each other and it is released. A root left with
                // nothing gets type byte 4.
                if ((v & 4) == 0) {
                    IndexPage cp = AccessDatabase.getIndexPage(cpno, this, table, emptyArgs);
                    if (cp.findAndInsert(entry, recordReference, block, set, table, emptyArgs)) {
                        if (cp.offsets.size() == 1 && cp.childPage == 0) {
                            prepareRemove(i);
                            if (cp.prevPage > 0) {
                                IndexPage bp = AccessDatabase.releaseIndexPage(
                                    cp.prevPage, this, table, emptyArgs);
                                bp.setNextPage(cp.nextPage);
                                bp.readNode(table.database, emptyArgs);
                            }
                            if (cp.nextPage > 0) {
                                IndexPage np = AccessDatabase.releaseIndexPage(
                                    cp.nextPage, this, table, emptyArgs);
                                np.setPrevPage(cp.prevPage);
                                np.readNode(table.database, emptyArgs);
                            }
                            PageUtil.releaseUsage(cp, set, table, emptyArgs);

                            if (this.pageNumber == set.position
                                && this.offsets.size() == 1 && this.childPage == 0) {
                                data[0] = 4;
                            }
                            table.database.writePage(this, emptyArgs);
                        }
                        return true;
                    }
                }
                // Bit 2 ends the search as not found, without trying childPage.
                if ((v & 2) != 0)
                    return false;
            }
        }
        if (childPage != 0) {
            IndexPage child = AccessDatabase.getIndexPage(childPage, this, table, emptyArgs);
            if (child.findAndInsert(entry, recordReference, block, set, table, emptyArgs)) {
                // If childPage becomes empty, the last entry's child takes its place as childPage;
                // that page is now rightmost, so its nextPage link is cleared and written. With no
                // entries, or on a leaf, childPage is simply cleared. The emptied page is then
                // unlinked from its siblings and released.
                if (child.offsets.size() == 1 && child.childPage == 0) {
                    if (offsets.size() != 1 && getPageType() != 4) {
                        setChildPage(readOffsetValue(offsets.size() - 2));
                        IndexPage cp = AccessDatabase.releaseIndexPage(
                            readOffsetValue(offsets.size() - 2), this, table, emptyArgs);
                        cp.setNextPage(0);
                        cp.readNode(table.database, emptyArgs);
                        removeEntry(offsets.size() - 2);
                    } else
                        setChildPage(0);
                    if (child.prevPage > 0) {
                        IndexPage bp = AccessDatabase.releaseIndexPage(
                            child.prevPage, this, table, emptyArgs);
                        bp.setNextPage(child.nextPage);
                        bp.readNode(table.database, emptyArgs);
                    }
                    if (child.nextPage > 0) {
                        IndexPage np = AccessDatabase.releaseIndexPage(
                            child.nextPage, this, table, emptyArgs);
                        np.setPrevPage(child.prevPage);
                        np.readNode(table.database, emptyArgs);
                    }
                    PageUtil.releaseUsage(child, set, table, emptyArgs);

                    if (pageNumber == set.position
                        && offsets.size() == 1 && childPage == 0) {
                        data[0] = 4;
                    }
                    table.database.writePage(this, emptyArgs);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Removes an entry, first keeping prefix storage valid. When entry 0 of a prefixed page goes
     * and another entry follows, entry 1 is rewritten with its full bytes so it can become entry
     * 0: its start boundary moves back by prefixLength and the full key is written there over the
     * tail of entry 0. Example: prefix 3 and entries 248 to 258 and 258 to 264 put entry 1's 9
     * full bytes at 255 to 263, then 248 to 255 is removed.
     */
    private void prepareRemove(int removeIdx) throws SQLException {
        if (prefixLength > 0 && removeIdx == 0 && offsets.size() > 2) {
            byte[] preKey = readEntryBytes(this, removeIdx + 1);
            offsets.set(removeIdx + 1, offsets.get(removeIdx + 1)
                - prefixLength);
            com.valsalia.global.ArrayUtil.copyTo(preKey, data,
                offsets.get(removeIdx + 1));
        }
        removeEntry(removeIdx);
    }

    /**
     * Removes entry removeIdx: its length is added to freeSpace, later bytes move left over it and
     * every following boundary drops by that length. Once at most one entry remains, the prefix
     * length is set to 0, since a lone entry 0 holds its full key anyway.
     */
    private void removeEntry(int removeIdx) {
        freeSpace += offsets.get(removeIdx + 1) - offsets.get(removeIdx);
        com.valsalia.global.BigEndianWriter.writeInt(freeSpace, this.data, 2, 2);

        int off = offsets.get(removeIdx);
        int nend = offsets.get(removeIdx + 1);
        int newEnd = offsets.get(offsets.size() - 1);
        if (newEnd > nend)
            com.valsalia.global.ArrayUtil.copy(this.data, nend, this.data, off, newEnd
                - nend);
        for (int i = removeIdx + 1; i < offsets.size(); i++)
            offsets.set(i, offsets.get(i) - (nend - off));
        offsets.removeAt(removeIdx);
        rebuildBitmap();
        if (prefixLength > 0 && offsets.size() <= 2) {
            setPrefixLength(0);
        }
    }

}
