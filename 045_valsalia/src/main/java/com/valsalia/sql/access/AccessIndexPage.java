/*
 * Reads and changes one page of an index tree held in pageData. The page has header fields, a
 * bitmap of entry boundaries decoded into slotOffsets, and entries that may share a common prefix
 * stored only in the first entry. traverseAll, traverseKeys and searchRows walk from a page into
 * child pages, named by the last 4 bytes of entries on type 3 pages and by lastChildPage, and
 * collect row ids from entries on type 4 pages. insertEntry and deleteEntry recurse the same way;
 * a split hands two new parent entries back up, while insertBytes and removeSlot keep freeSpace,
 * slotOffsets and the bitmap in step with pageData. parseHeader has to run before the entry
 * methods, which depend on slotOffsets and prefixBytes.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ByteArrayBuilder;
import com.dorlafen.global.ByteNumbers;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SortedEntries;
import com.dorlafen.global.SqlException;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.KeySpec;
import com.valsalia.sql.SearchSpec;
import com.dorlafen.global.ByteArrays;
import com.valsalia.util.ByteArrayList;

import java.sql.SQLException;
import java.sql.Types;

/**
 * An Access index/key page.
 */
class AccessIndexPage extends AccessPage implements SortedEntries {

    /**
     * Mirrors the count in bytes 2-3 of pageData; insertBytes lowers it and removeSlot raises it,
     * and each writes the new value back.
     */
    int freeSpace;
    int totalSize;
    // offset of the left, right and last-child page pointers
    int headerOffset;
    /**
     * Page numbers stored at headerOffset, +4 and +8; a lastChildPage of 0 means the page has no
     * last child.
     */
    int leftPage;
    int rightPage;
    int lastChildPage;
    /**
     * Number of leading bytes that entries after the first share with the first entry; stored as
     * two bytes at 24 with non-zero flags, otherwise one byte at 20.
     */
    int prefixLength;
    /**
     * Holds the prefix; it is refreshed whenever entry 0 is read through readPageBytes, and
     * loadKeyEntry and loadEntryCursor rely on it for later entries.
     */
    byte[] prefixBytes;
    /**
     * Stored in the byte after the prefix length; a root split raises it by one, and a root that
     * becomes type 4 resets it to zero.
     */
    short updateCount;
    /**
     * Boundaries of the entries in pageData, one more than the number of entries: entry i spans
     * from get(i) to get(i + 1), and get(0) is the start of the entry area.
     */
    IntList slotOffsets;

    /**
     * Inverts any descending column values in the given key so that a search using the key can be
     * done in the correct order in the index.
     */
    protected static KeySpec invertDescendingKey(AccessTable table, Index index, KeySpec key) {
        // Builds a copy of the key whose descending columns use complemented bytes and a swapped
        // comparison code; ascending columns share their type and byte arrays with the original
        // key. key.types and key.keyBytes are indexed in step with index.descending, so the index
        // must have at least as many columns as the key.
        int[] sqlTypes = new int[key.types.length];

        for(int i = 0; i < sqlTypes.length; ++i) {
            if(!index.descending[i]) {
                sqlTypes[i] = key.types[i];
            } else {

                // swap the comparison direction for descending columns
                switch(key.types[i]) {
                // Both pairs are exchanged in both directions, so inverting a key twice gives
                // these codes back.
                case 1031:
                    sqlTypes[i] = 1032;
                    break;
                case 1032:
                    sqlTypes[i] = 1031;
                    break;
                case 1033:
                    sqlTypes[i] = 1034;
                    break;
                case 1034:
                    sqlTypes[i] = 1033;
                    break;
                // These codes are kept as they are; only their bytes are complemented further
                // down.
                case 1035:
                case 1036:
                case 1037:
                case 1071:
                case 1078:
                case 1081:
                case 1082:
                case 1093:
                    sqlTypes[i] = key.types[i]; // unchanged
                    break;
                default:
                    break;
                }
            }
        }

        // keyBytes of the new key is filled column by column below, either shared with the
        // original or rebuilt.
        KeySpec newKey = new KeySpec(sqlTypes, key.columnIndexes, key.values,
                index.getKeyOptions());

        for(int i = 0; i < key.keyBytes.length; ++i) {
            if(!index.descending[i]) {
                newKey.keyBytes[i] = key.keyBytes[i];
            } else {

                // A fresh outer array keeps the original key's values untouched; null values stay
                // null in the copy.
                newKey.keyBytes[i] = new byte[key.keyBytes[i].length][];
                for(int j = 0; j < key.keyBytes[i].length; ++j) {
                    if(key.keyBytes[i][j] == null) {
                        continue;
                    }

                    // The column is found in two steps: the key position picks an index column,
                    // which picks the table column.
                    int len = key.keyBytes[i][j].length;
                    switch(table.columns[index.columnIndexes[key.columnIndexes[i]]]
                            .getType()) {
                    case Types.LONGVARCHAR:
                    case Types.VARCHAR:

                        // room for a trailing zero byte
                        if(!isZero(table.fileFlags)) {
                            ++len;
                        }
                        break;
                    default:
                        break;
                    }

                    // For text columns with non-zero flags the array is one byte longer than the
                    // value, and the loop complements only the original length, so the last byte
                    // stays 0; a 3-byte text value becomes three complemented bytes plus a 0.
                    newKey.keyBytes[i][j] = new byte[len];
                    for(int k = 0; k < key.keyBytes[i][j].length; ++k) {
                        newKey.keyBytes[i][j][k] = (byte)~key.keyBytes[i][j][k];
                    }
                }

                // For codes 1078 and 1081 the complemented values are also reversed by swapping
                // from both ends; with 5 values, pairs (0,4) and (1,3) swap and value 2 stays in
                // place.
                switch(key.types[i]) {
                case 1078:
                case 1081:
                    // reverse the order of the values
                    for(int j = 0; j < key.keyBytes[i].length / 2; ++j) {
                        byte[] temp = newKey.keyBytes[i][j];
                        newKey.keyBytes[i][j] = newKey.keyBytes[i][key.keyBytes[i].length
                                - 1 - j];
                        newKey.keyBytes[i][key.keyBytes[i].length - 1 - j] = temp;
                    }
                    break;
                default:
                    break;
                }
            }
        }

        return newKey;
    }

    /**
     * Matches the given decoded entry against the leading columns of the given key. Bit 1 stays
     * set while all compared columns match; the other flags of the first column are kept.
     */
    private static int matchKeyPrefix(RecordBuffer record, AccessTable table, Index index,
            KeySpec search) throws SQLException {
        // Calls ColumnSpec.match once per searched column, treating a negative stored length as
        // null. Only the first column's flags are merged into the result; later columns can only
        // clear bit 1 or end the loop. Example: if the first column returns 5 the result is 5, and
        // if the second then returns 0, bit 1 is cleared and 4 is returned. If the first returns
        // 3, the loop stops at once with 3.
        int result = 1;
        for(int i = 0; i < search.columnIndexes.length; ++i) {
            int columnNumber = search.columnIndexes[i];
            int rc = ColumnSpec.match(
                    record.lengths[columnNumber] < 0 ? null : record.buffer,
                    record.offsets[columnNumber],
                    record.lengths[columnNumber], search.keyBytes[i],
                    search.types[i]);
            if(i == 0) {
                result |= rc;
            }
            // Bit 1 is known to be set here, so subtracting one clears exactly that bit.
            if((rc & 1) == 0) {
                if((result & 1) != 0) {
                    result--;
                }
                break;
            }
            // Bit 2 from any column ends the comparison without changing the result.
            if((rc & 2) != 0) {
                break;
            }
        }
        return result;
    }

    /**
     * Passing the entry count returns the end of the last entry, because slotOffsets holds one
     * more boundary than there are entries.
     */
    public int pageOffset(int which) {
        return slotOffsets.get(which);
    }

    /**
     * pageOffset and this method are what the page supplies as the SortedEntries passed to
     * binarySearch and findInsertPosition. The comparison looks only at the stored bytes, so an
     * entry stored without the shared prefix is not compared as its full key.
     */
    public int computeChecksum(byte[] buffer, int delta, byte[] prefix) {
        // compares the bytes at the given offset with the given key
        return PrimitiveArrays.compare(buffer, delta, prefix.length,
                prefix, 0, prefix.length);
    }

    /**
     * Returns a new array with the full bytes of one entry, trailing pointer bytes included. On a
     * prefix page, entries after the first are stored without the prefix, so prefixBytes is placed
     * in front of them; entry 0 is stored whole. Example: with prefix 3, an entry stored in 5
     * bytes gives an 8-byte result.
     */
    private static byte[] readPageBytes(AccessIndexPage page, int entry) throws SQLException {
        try {
            int start = page.pageOffset(entry);
            int end = page.pageOffset(entry + 1);
            byte[] data;
            if(page.prefixLength == 0) {
                data = new byte[end - start];
                PrimitiveArrays.copy(page.pageData, start, data, 0, end - start);
            } else if(entry == 0) {
                // the first entry holds the common prefix
                data = new byte[end - start];
                PrimitiveArrays.copy(page.pageData, start, data, 0, end - start);
                // Reading entry 0 also refreshes prefixBytes from its leading bytes; parseHeader
                // and splitPage load the prefix this way, and later entries need it to be current.
                PrimitiveArrays.copy(data, 0, page.prefixBytes, 0,
                        page.prefixLength);
            } else {
                data = new byte[end - start + page.prefixLength];
                PrimitiveArrays.copy(page.prefixBytes, 0, data, 0,
                        page.prefixLength);
                PrimitiveArrays.copy(page.pageData, start, data,
                        page.prefixLength, end - start);
            }
            return data;
        } catch(ArrayIndexOutOfBoundsException ex) {
            // Slot offsets outside pageData surface as an SqlException instead of an array error.
            throw SqlException.create("An invalid index: " + ex, 786692);
        }
    }

    /**
     * Decodes one entry into record: the buffer, an offset and length for each index column, and
     * the offset of the trailing 4 bytes. buffer must hold the page prefix, as prefixBytes does
     * after parseHeader, or be filled first by loading entry 0, because later entries of a prefix
     * page are rebuilt from it.
     */
    private static void loadKeyEntry(RecordBuffer record, AccessTable table, Index index,
            byte[] buffer, AccessIndexPage page, int entry) throws SQLException {
        record.buffer = page.pageData;
        int start = page.pageOffset(entry);
        int end = page.pageOffset(entry + 1);

        if(page.prefixLength > 0) {
            if(entry == 0) {
                // Entry 0 carries the prefix, so an entry 0 shorter than prefixLength is reported
                // as an invalid page.
                if(end - start < page.prefixLength) {
                    throw SqlException.create(
                            "An invalid Access compressed index page "
                                    + page.pageNumber,
                            139264);
                }
                // keep the prefix for the following entries
                PrimitiveArrays.copy(record.buffer, start, buffer, 0,
                        page.prefixLength);
            } else {
                // prepend the common prefix
                int size = page.prefixLength + end - start;
                // record.header is reused as scratch space and only ever grown, so bytes past size
                // may hold leftovers; record.buffer then points at it instead of pageData.
                if(record.header == null || record.header.length < size) {
                    record.header = new byte[size];
                }
                record.buffer = record.header;
                PrimitiveArrays.copy(buffer, 0, record.buffer, 0,
                        page.prefixLength);
                PrimitiveArrays.copy(page.pageData, start, record.buffer,
                        page.prefixLength, end - start);
                // From here on, positions are relative to the scratch array, which starts at 0.
                start = 0;
                end = size;
            }
        }

        // the last 4 bytes hold the row pointer
        record.offset = (end - 4);
        // record.offset marks the last 4 bytes, which traverseKeys reads as a child page number on
        // type 3 pages; on those pages the key bytes end 8 bytes before the entry end.
        end -= 4;

        // node pages also have child page pointers
        if(page.getPageType() == 3) {
            end -= 4;
        }

        // unpack the stored index data
        for(int i = 0; i < index.columnIndexes.length; ++i) {
            Column column = table.columns[index.columnIndexes[i]];
            // Each offset points just past the one-byte flag that opens the column value.
            record.offsets[i] = start + 1;

            if(!index.descending[i]) {
                // An ascending column with flag 0 is null (length -1); a descending column with
                // flag 0xFF gets length 0. Either marker takes one byte and has no data.
                if(record.buffer[start] == 0) {
                    record.lengths[i] = -1;
                    ++start;
                    continue;
                }
            } else if(record.buffer[start] == (byte)-1) {
                record.lengths[i] = 0;
                ++start;
                continue;
            }
            ++start;
            switch(column.getType()) {
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            {
                int size;
                // A text value that is not the last column runs up to and including its zero
                // terminator, so bytes 41 42 00 give size 3; the last column takes all remaining
                // key bytes.
                if(i < index.columnIndexes.length - 1) {
                    // non-terminal text values end with a zero byte
                    size = 0;
                    while(record.buffer[start + size] != 0) {
                        ++size;
                    }
                    ++size;
                } else {
                    size = end - start;
                }

                record.lengths[i] = size;
                start += size;
            }
            break;

            default:
                // Other types use the column's fixed length and have no terminator.
                record.lengths[i] = column.getLength();
                start += column.getLength();
                break;
            }
        }
    }

    /**
     * Prepares cursor for a byte-range comparison: the buffer, the start of the key bytes, the
     * offset of the trailing 4 bytes, and a length covering the first cursor.columnCount columns
     * with their flag bytes. Prefix handling matches loadKeyEntry, so the same rule holds for
     * entry 0 and the prefix array.
     */
    private static void loadEntryCursor(RecordBuffer cursor, AccessTable table, Index index, byte[] prefix, AccessIndexPage page, int entry) throws SQLException {
        cursor.buffer = page.pageData;
        int start = page.pageOffset(entry);
        int end = page.pageOffset(entry + 1);

        if(page.prefixLength > 0) {
            if(entry == 0) {
                if(end - start < page.prefixLength) {
                    throw SqlException.create(
                            "An invalid Access compressed index page "
                                    + page.pageNumber,
                            139264);
                }

                PrimitiveArrays.copy(cursor.buffer, start, prefix, 0,
                        page.prefixLength);
            } else {

                // entry is stored without the prefix, so copy both to a new buffer
                int size = page.prefixLength + end - start;
                if(cursor.header == null
                        || cursor.header.length < size) {
                    cursor.header = new byte[size];
                }
                cursor.buffer = cursor.header;
                PrimitiveArrays.copy(prefix, 0, cursor.buffer, 0,
                        page.prefixLength);
                PrimitiveArrays.copy(page.pageData, start, cursor.buffer,
                        page.prefixLength, end - start);
                start = 0;
                end = size;
            }
        }

        // the last 4 bytes hold the row pointer
        cursor.start = start;
        cursor.offset = (end - 4);
        end -= 4;

        // node pages also have child page pointers
        if(page.getPageType() == 3) {
            end -= 4;
        }

        cursor.start = start;

        // pre-compute the byte length of the compared columns
        if(index.columnIndexes.length == cursor.columnCount) {
            cursor.length = (end - start);
            return;
        }

        // Each column adds its flag byte plus its data, and a null marker adds one byte; comparing
        // one fixed 4-byte column of a two-column index gives length 5.
        cursor.length = 0;
        for(int i = 0; i < cursor.columnCount; ++i) {
            Column column = table.columns[index.columnIndexes[i]];
            if(!index.descending[i]) {
                if(cursor.buffer[start] == 0) {
                    ++cursor.length;
                    ++start;
                    continue;
                }
            } else if(cursor.buffer[start] == (byte)-1) {
                ++cursor.length;
                ++start;
                continue;
            }
            ++start;
            switch(column.getType()) {
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
            {
                int size;
                if(i < index.columnIndexes.length - 1) {
                    // non-terminal text values end with a zero byte
                    size = 0;
                    while(cursor.buffer[start + size] != 0) {
                        ++size;
                    }
                    ++size;
                } else {
                    size = end - start;
                }

                // add one for the flag byte
                cursor.length += (1 + size);
                start += size;
            }
            break;

            default:
                // add one for the flag byte
                cursor.length += (1 + column.getLength());
                start += column.getLength();
                break;
            }
        }
    }

    /**
     * Writes back only the 12 header bytes at headerOffset, which hold the three page pointers;
     * other changes in pageData are not written by this call. The pointer setters below update
     * both the field and pageData, so they pair with it.
     */
    private void writePageTo(AccessDatabaseFile database,
            com.valsalia.concurrent.SharedFile globals) throws SQLException {
        // write the left, right and last-child pointers only
        database.writePageRange(this, headerOffset, 12, globals);
    }

    /**
     * Each pointer setter keeps the field and its 4 bytes in pageData equal; the right pointer
     * sits at headerOffset + 4 and the last child at + 8.
     */
    private void setLeftPage(int leftPage) {
        this.leftPage = leftPage;
        ByteNumbers.writeInt(this.leftPage, pageData,
                headerOffset, 4);
    }

    private void setRightPage(int rightPage) {
        this.rightPage = rightPage;
        ByteNumbers.writeInt(this.rightPage, pageData,
                headerOffset + 4, 4);
    }

    private void setLastChild(int lastChild) {
        this.lastChildPage = lastChild;
        ByteNumbers.writeInt(this.lastChildPage, pageData,
                headerOffset + 8, 4);
    }

    /**
     * The one-byte field used with zero flags is why compactPrefix caps the prefix at 255 in that
     * case.
     */
    private void setPrefixLength(int prefixLength) {
        this.prefixLength = prefixLength;
        if(isNonZero(fileFlags)) {
            ByteNumbers.writeInt(this.prefixLength, pageData, 24, 2);
        } else {
            pageData[20] = (byte)this.prefixLength;
        }
    }

    /**
     * Constructor for existing index page, data specified later.
     */
    protected AccessIndexPage(AccessPage page, int pageNumber, byte[] pageData) throws SQLException {
        super(page, pageNumber, pageData);
    }

    /**
     * Decodes the header and slot bitmap into fields and rejects page types other than 3, 4 and 9.
     * All header positions after byte 8 move 4 bytes further when the file flags are non-zero:
     * left, right and last child are at 8, 12 and 16, or at 12, 16 and 20.
     */
    protected void parseHeader() throws SQLException {
        switch(getPageType()) {
        case 3:
        case 4:
        case 9:
            break;
        default:
            throw SqlException.create("An invalid Access index page "
                    + pageNumber, 139264);
        }

        // Bytes 2-3 hold the free byte count that insertBytes and removeSlot keep updated.
        freeSpace = ByteNumbers.readInt(pageData, 2, 2);

        totalSize = ByteNumbers.readInt(pageData, 4, 4);

        int offset = 8;
        if(isNonZero(fileFlags)) {
            offset += 4;
        }

        this.headerOffset = offset;
        leftPage = ByteNumbers.readInt(pageData, offset, 4);
        offset += 4;

        rightPage = ByteNumbers.readInt(pageData, offset, 4);
        offset += 4;

        lastChildPage = ByteNumbers.readInt(pageData, offset, 4);
        offset += 4;

        // With non-zero flags the prefix length is two bytes at 24 and the update count is at 26;
        // otherwise they take one byte each, at 20 and 21.
        if(isNonZero(fileFlags)) {
            prefixLength = ByteNumbers.readInt(pageData, offset, 2);
            offset += 2;
            updateCount = ByteNumbers.toUnsigned(pageData[offset]);
        } else {
            prefixLength = ByteNumbers.toUnsigned(pageData[offset]);
            ++offset;
            updateCount = ByteNumbers.toUnsigned(pageData[offset]);
        }

        slotOffsets = new IntList(200);

        // The bitmap starts right after the header, at 22 or 27, and runs to the start of the
        // entry area, 248 or 480, which is also where the first entry begins.
        int startPos;
        int endPos;
        int valuePos;
        if(isZero(fileFlags)) {
            startPos = 22;
            endPos = 248;
            valuePos = 248;
        } else {
            startPos = 27;
            endPos = 480;
            valuePos = 480;
        }

        // each set bit of the bitmap marks the start of an entry
        slotOffsets.add(valuePos);
        // Bit b of each bitmap byte marks the boundary valuePos + b, and valuePos advances by 8
        // per byte. With zero flags, byte 22 = 0 and byte 23 = 0x02 add 248 + 8 + 1 = 257, giving
        // one entry from 248 to 257. Boundaries come out in ascending order.
        for(int j, i = startPos; i < endPos; ++i) {
            j = ByteNumbers.toUnsigned(pageData[i]);
            byte b = 0;
            while(j != 0) {
                if((j & 1) != 0) {
                    slotOffsets.add(valuePos + b);
                }
                j >>= 1;
                ++b;
            }
            valuePos += 8;
        }
        prefixBytes = new byte[prefixLength];
        // load the common prefix from the first entry
        if(prefixLength > 0 && slotOffsets.size() > 2) {
            readPageBytes(this, 0);
        }
    }

    /**
     * Returns a zeroed page-sized array with a fresh header. It sets the type, a 1 in byte 1, the
     * given page's number at 4, and the three pointers, prefix length and update count where
     * parseHeader reads them. It also records the whole entry area as free. The bitmap stays zero,
     * so parseHeader finds no entries.
     */
    protected static byte[] newPageBytes(AccessPage page, byte pageType, int left,
            int right, int lastChild, int common, short splits) {
        byte[] data = new byte[page.pageSize];

        data[0] = pageType;
        data[1] = 1;

        // write index header
        ByteNumbers.writeInt(page.pageNumber, data, 4, 4);
        int offset = 8;
        if(isNonZero(page.fileFlags)) {
            offset += 4;
        }
        ByteNumbers.writeInt(left, data, offset, 4);
        offset += 4;
        ByteNumbers.writeInt(right, data, offset, 4);
        offset += 4;
        ByteNumbers.writeInt(lastChild, data, offset, 4);
        offset += 4;

        if(isNonZero(page.fileFlags)) {
            ByteNumbers.writeInt(common, data, offset, 2);
            offset += 2;
            data[offset] = (byte)splits;
            ++offset;
        } else {
            data[offset] = (byte)common;
            ++offset;
            data[offset] = (byte)splits;
            ++offset;
        }

        // Free space is everything after the start of the entry area; a 2048-byte page with zero
        // flags gives 2048 - 248 = 1800.
        ByteNumbers.writeInt(page.pageSize
                - (isZero(page.fileFlags) ? 248 : 480), data,
                2, 2);

        return data;
    }

    /**
     * Reads the last 4 bytes of an entry as a big-endian page number directly from pageData; the
     * prefix is not needed because these bytes sit at the entry's stored end.
     */
    private int readChildPointer(int entry) {
        return ByteNumbers.readIntBigEndian(pageData, slotOffsets.get(entry + 1) - 4, 4);
    }

    /**
     * Visits the subtree depth-first and passes one cursor down. The cursor is reloaded from this
     * page's entry before each child, because the child overwrites it. Each page other than the
     * index root is released after all of its children have finished.
     */
    protected synchronized void traverseAll(RecordBuffer cursor, Index index, AccessTable table, com.valsalia.concurrent.SharedFile globals) throws SQLException {
        if(getPageType() == 3) {
            // traverse through all child nodes first
            int i = 0;
            while(i < slotOffsets.size() - 1) {
                loadEntryCursor(cursor, table, index, prefixBytes, this, i);
                // On a type 3 page, the big-endian int at cursor.offset names the child page of
                // that entry.
                AccessIndexPage child = AccessDatabaseFile.loadIndexPage(ByteNumbers.readIntBigEndian(cursor.buffer, cursor.offset,
                        4), this, table, globals);
                child.traverseAll(cursor, index, table, globals);
                ++i;
            }
        }

        // traverse through last child node
        if(lastChildPage != 0) {
            AccessIndexPage child = AccessDatabaseFile.loadIndexPage(lastChildPage, this, table, globals);
            child.traverseAll(cursor, index, table, globals);
        }

        // release the page after all children are done
        if(pageNumber != index.rootPageNumber) {
            IndexSet.releaseRow(this, index, table, globals);
        }
    }

    /**
     * Adds to keys the row id of each type 4 entry that matchKeyPrefix marks with bit 1, and
     * descends into the children of type 3 entries. Entries are scanned from 0 without binary
     * search, so prefix pages work too. The record is shared with the recursion, and the row id is
     * read right after its own entry is loaded.
     */
    protected synchronized void traverseKeys(LongList keys, KeySpec search, RecordBuffer record, Index index,
            AccessTable table, com.valsalia.concurrent.SharedFile globals)
            throws SQLException {
        int rc = 0, i = 0;
        while(i < slotOffsets.size() - 1) {
            loadKeyEntry(record, table, index, prefixBytes, this, i);
            rc = matchKeyPrefix(record, table, index, search);
            // Bit 4 skips this entry's child; otherwise the child is searched before this entry's
            // own flags are checked.
            if((rc & 4) == 0
                    && getPageType() == 3) {
                AccessIndexPage child = AccessDatabaseFile.loadIndexPage(ByteNumbers.readIntBigEndian(record.buffer,
                        record.offset, 4), this, table, globals);
                child.traverseKeys(
                        keys, search, record, index, table, globals);
            }
            // Bit 2 ends the scan of this page and skips its last child; the caller then carries
            // on with its own loop.
            if((rc & 2) != 0) {
                return;
            } else if((rc & 1) != 0
                    && getPageType() == 4) {
                keys.add(record.readRowId());
            }
            ++i;
        }

        // traverse through last child node
        if(lastChildPage != 0) {
            AccessIndexPage child = AccessDatabaseFile.loadIndexPage(lastChildPage, this, table, globals);
            child.traverseKeys(keys, search, record, index, table, globals);
        }
    }

    /**
     * Works like traverseKeys, but compares each entry's measured byte range against
     * search.keyBytes in one ColumnSpec.match call, using the length loadEntryCursor computed for
     * cursor.columnCount columns.
     */
    protected synchronized void searchRows(LongList keys, SearchSpec search, RecordBuffer cursor, Index index, AccessTable table, com.valsalia.concurrent.SharedFile globals)
            throws SQLException {
        int begin = 0;
        int end = slotOffsets.size() - 1;
        // For search type 1036 on a page without a prefix, the start slot is found by binary
        // search over the stored entries; prefix pages are scanned from 0 because their stored
        // entries lack the prefix. A negative result -1 - p means insertion point p, so -3 becomes
        // 2.
        if(search.type == 1036
                && prefixLength == 0) {
            // find the first candidate entry by binary search
            begin = PrimitiveArrays.binarySearch(pageData, 0, end, this,
                    search.keyBytes[0]);
            begin = (begin < 0 ? (-1 - begin) : begin);
            // With a unique index and a search covering all of its columns, only the found slot is
            // scanned.
            if(index.isUnique() && begin < end) {
                if(search.columnIndexes.length == index.columnIndexes.length) {
                    end = begin + 1;
                }
            }
        }

        for(int i = begin; i < end; ++i) {
            loadEntryCursor(cursor, table, index, prefixBytes, this, i);

            // The flag bits are handled as in traverseKeys: bit 4 skips the child, bit 2 stops,
            // and bit 1 records a row id on type 4 pages.
            int rc = ColumnSpec.match(cursor.buffer, cursor.start,
                    cursor.length, search.keyBytes,
                    search.type);
            if((rc & 4) == 0
                    && getPageType() == 3) {
                AccessIndexPage child = AccessDatabaseFile.loadIndexPage(ByteNumbers.readIntBigEndian(cursor.buffer, cursor.offset,
                        4), this, table, globals);
                child.searchRows(keys, search, cursor, index, table, globals);
            }
            if((rc & 2) != 0) {
                return;
            } else if((rc & 1) != 0
                    && getPageType() == 4) {
                keys.add(cursor.readRowId());
            }
        }
        if(lastChildPage != 0) {
            AccessIndexPage child = AccessDatabaseFile.loadIndexPage(lastChildPage, this, table, globals);
            child.searchRows(keys, search, cursor, index, table, globals);
        }
    }

    /**
     * Builds the encoded index key of the given row, using the index's default comparison.
     */
    protected static SearchSpec loadIndexRow(Index index, byte[] decoded,
            AccessTable table, com.valsalia.concurrent.SharedFile globals, String charset) throws SQLException {
        // Unique indexes use code 1033 and other indexes 1031; decoded is the row whose index
        // column values are read.
        return encodeIndexKey((index.isUnique()
                ? 1033
                : 1031), index, decoded, table,
                globals, charset);
    }

    /**
     * Encode an index key value indexed on the given columns and compatible with the current file.
     */
    protected static SearchSpec encodeIndexKey(int sqlType, Index index, byte[] rowid, AccessTable table,
            com.valsalia.concurrent.SharedFile globals, String charset) throws SQLException {
        // read/decode key values
        SearchSpec search = decodeIndexRow(sqlType, index, rowid, table, globals);
        // Reads the row's index column values, encodes each with Index.encodeColumnValue, and
        // joins them into one array in search.keyBytes[0], in the layout that loadKeyEntry and
        // loadEntryCursor read back.
        int cols = index.columnIndexes.length;

        // encode key values according to index columns
        ByteArrayBuilder stream = new ByteArrayBuilder(10);

        for(int col = 0; col < cols; ++col) {
            byte[] b = Index.encodeColumnValue(sqlType, index, col, search.values[col], charset);

            if(!index.descending[col]) {
                // Ascending: a null or empty value becomes the single byte 0; otherwise flag 127
                // comes before the encoded bytes, so {0x10, 0x20} becomes 7F 10 20.
                if(b == null || b.length == 0) {
                    stream.append((byte)0);
                } else {
                    stream.append((byte)127);
                    stream.write(b);
                }
            } else { // descending

                // Descending: a null or empty value becomes 0xFF; otherwise flag 0x80 comes before
                // the complemented bytes, so {0x10, 0x20} becomes 80 EF DF, followed by 00 for
                // text columns when the flags are non-zero.
                if(b == null || b.length == 0) {
                    stream.append((byte)-1);
                } else {
                    stream.append((byte)-128);

                    // write complements byte-by-byte
                    for(int i = 0; i < b.length; ++i) {
                        stream.append((byte)~b[i]);
                    }

                    switch(index.table.columns[index.columnIndexes[col]].getType()) {
                    case Types.LONGVARCHAR:
                    case Types.VARCHAR:

                        // write string terminator
                        if(!isZero(table.fileFlags)) {
                            stream.append((byte)0);
                        }
                        break;
                    default:
                        break;
                    }
                }
            }
        }

        // Any key bytes the SearchSpec had before are replaced by this single combined array.
        search.keyBytes = new byte[][] { stream.toByteArray() };
        return search;
    }

    /**
     * Reads the values of the index columns from the given row.
     */
    private static SearchSpec decodeIndexRow(int sqlType, Index index, byte[] rowid, AccessTable table,
            com.valsalia.concurrent.SharedFile globals) throws SQLException {
        // Builds a SearchSpec with column positions 0 to cols - 1 and values read from the row
        // bytes for each index column; with a null row every value stays null.
        int cols = index.columnIndexes.length;
        int[] indices = new int[cols];
        Object[] values = new Object[cols];

        for(int j = 0; j < cols; ++j) {
            indices[j] = j;
            if(rowid != null) {
                values[j] = DataPage.readColumnValue(
                        index.columnIndexes[j],
                        rowid, 0, rowid.length, table, globals);
            }
        }
        return new SearchSpec(sqlType, indices, values,
                index.getKeyOptions());
    }

    /**
     * Returns the last entry of this page's subtree, without a trailing child page pointer.
     */
    private byte[] readPageContent(AccessTable table, com.valsalia.concurrent.SharedFile globals) throws SQLException {
        // Follows lastChildPage downward until a page has none, then returns that page's last
        // entry in full; splitPage uses this to get the last key of each new half for the parent.
        if(lastChildPage > 0) {
            // take the entry from the last child instead

            AccessIndexPage child = AccessDatabaseFile.loadIndexPage(lastChildPage, this, table, globals);

            return child.readPageContent(table, globals);
        }

        // slotOffsets.size() - 2 is the index of the last entry.
        byte[] data = readPageBytes(this, slotOffsets.size() - 2);

        if(getPageType() == 3) {
            // drop the child page pointer
            data = PrimitiveArrays.subArray(data, 0, data.length - 4);
        }
        return data;
    }

    /**
     * Inserts an entry into this subtree. On a type 4 page the entry goes to its slot, with a
     * split if it does not fit. On a type 3 page it goes to the child of the first entry with bit
     * 1, or else to the last child. Returns null when this page did not split, or the two entries
     * (last key plus page number) for the two halves.
     */
    protected byte[][] insertEntry(byte[][] insertEntry, RecordBuffer cursor, Index index, AccessTable table, com.valsalia.concurrent.SharedFile globals)
            throws SQLException {
        int rc = 0;
        int start = 0;
        int end = slotOffsets.size() - 1;
        // Pages without a prefix start the scan at the sorted insert position; prefix pages are
        // scanned from 0.
        if(prefixLength == 0) {
            start = PrimitiveArrays.findInsertPosition(pageData, 0, end,
                    this, insertEntry[0]);
            start = (start < 0 ? (-1 - start) : start);
        }
        int index2;
        for(index2 = start; index2 < end; ++index2) {
            loadEntryCursor(cursor, table, index, prefixBytes, this, index2);
            // The four bytes after the measured key length also take part in the comparison; the
            // first entry with bit 1 is where the new entry goes.
            rc = ColumnSpec.match(cursor.buffer, cursor.start,
                    cursor.length + 4, insertEntry,
                    1031);
            if((rc & 1) != 0) {
                break;
            }
        }

        if(getPageType() == 4) {
            // Index types 2 and 4 reject an entry whose match result has bit 8; every other case
            // inserts at index2. The error names the row id of the last entry loaded into cursor.
            if((index.getIndexType() != 2 && index.getIndexType() != 4)
                    || (rc & 8) == 0) {
                return splitPage(index2, insertEntry[0], index, table, globals);
            }
            throw SqlException
                    .create("Failed to insert a duplicate key for conflict with row "
                            + cursor.readRowId(),
                            143360);
        }

        int nextPageNumber;
        // When the scan stopped at an entry, cursor still holds that entry, so its child pointer
        // can be read from cursor.offset.
        if(index2 < slotOffsets.size() - 1) {
            nextPageNumber = ByteNumbers.readIntBigEndian(cursor.buffer, cursor.offset, 4);
        } else {
            // insert in the last child; take it from the last entry if none is set
            if(lastChildPage == 0 && slotOffsets.size() > 1) {
                setLastChild(readChildPointer(slotOffsets.size() - 2));
                removeSlot(slotOffsets.size() - 2);
                table.database.writePage(this, globals);
            }
            nextPageNumber = lastChildPage;
        }

        AccessIndexPage next = AccessDatabaseFile.loadIndexPage(nextPageNumber, this, table, globals);
        byte[][] result = next.insertEntry(insertEntry, cursor,
                index, table, globals);

        // A non-null result means the child split: result[0] names the first half and result[1]
        // the second.
        if(result != null) {
            // When the last child split, lastChildPage becomes the second half, and the first
            // half's entry is inserted at index2, which may split this page as well.
            if(nextPageNumber == lastChildPage) {
                setLastChild(ByteNumbers.readIntBigEndian(result[1], result[1].length - 4, 4));
                result = splitPage(index2, result[0], index, table, globals);
            } else {
                // Otherwise the entry at index2, which pointed at the old child, is replaced by
                // result[0], and result[1] is added after it. At slot 0 the entry keeps its full
                // bytes, because entry 0 carries the prefix.
                byte[] splitData = ((index2 == 0) ? result[0] : compactPrefix(
                        result[0], table, globals));

                // If the replacement outgrows the old entry by more than the free space, or slot 0
                // of a prefix page is involved, the old entry is removed and both new entries go
                // in through splitPage, which may split this page.
                if((index2 == 0 && prefixLength != 0)
                        || (splitData.length
                                - (slotOffsets.get(index2 + 1) - slotOffsets
                                        .get(index2)) > freeSpace)) {
                    removeEntry(index2);
                    byte[][] split = splitPage(index2, result[1], index, table, globals);
                    // With no split, result[1] fitted and result[0] goes in front of it. After a
                    // split, result[0] goes to whichever half now holds slot index2, with the
                    // first half's last child counted as a slot, and the split pair is passed up.
                    if(split == null) {
                        result = splitPage(index2, result[0], index, table, globals);
                    } else {
                        AccessIndexPage page = AccessDatabaseFile.loadIndexPage(ByteNumbers.readIntBigEndian(split[0], split[0].length - 4, 4),
                                this, table, globals);
                        int last = page.slotOffsets.size() - 1;
                        if(page.getPageType() == 3 && page.lastChildPage > 0) {
                            ++last;
                        }

                        if(last >= index2) {
                            page.splitPage(index2, result[0], index, table, globals);
                        } else {
                            AccessDatabaseFile.loadIndexPage(
                                    ByteNumbers.readIntBigEndian(split[1], split[1].length - 4, 4), this, table, globals)
                                    .splitPage(index2 - last, result[0], index, table, globals);
                        }
                        result = split;
                    }
                } else {
                    // With enough room, the entry is swapped in place and result[1] is added right
                    // after it; that second insert can still split.
                    removeSlot(index2);
                    replaceEntry(index2, splitData);
                    result = splitPage(index2 + 1, result[1], index, table, globals);
                }
            }
        }
        return result;
    }

    /**
     * Introduces or applies the common prefix of this page to the given entry.
     */
    private byte[] compactPrefix(byte[] result, AccessTable table, com.valsalia.concurrent.SharedFile globals)
            throws SQLException {
        // Shortens an entry as far as this page allows. If the entry does not fit and the page has
        // no prefix, the common start of the first and last entries becomes the page prefix
        // through rebuildPage. Then, if the entry begins with the page prefix and is longer, the
        // prefix is cut off. An unchanged entry comes back as the same array object, which
        // splitPage tests with ==.
        if(freeSpace < result.length && prefixLength == 0) {
            byte[] first = readPageBytes(this, 0);
            byte[] last = readPageBytes(this, (slotOffsets
                    .size() - 2));
            // Example: a first entry 41 42 43 and a last entry 41 42 44 share j = 2 bytes.
            int j = 0;
            while(first.length > j && last.length > j
                    && first[j] == last[j]) {
                ++j;
            }

            // keep the trailing pointer bytes out of the prefix
            if(getPageType() == 4) {
                // If the shared run reaches into the trailing pointer area, it is cut back by 4 on
                // type 4 pages and by 7 otherwise; a 10-byte first entry with j = 8 on a type 4
                // page gets j = 4.
                if(j + 4 > first.length) {
                    j -= 4;
                }
            } else {
                if(j + 7 > first.length) {
                    j -= 7;
                }
            }
            // With zero flags the prefix length field is a single byte, so 255 is the largest
            // value it can store.
            if(j > 255 && isZero(fileFlags)) {
                j = 255; // max prefix
            }
            if(j > 0) {
                rebuildPage(first, j, table, globals);
            }
        }
        // The prefix is stripped only when the page has one, the entry is longer than it, and the
        // entry's first prefixLength bytes equal prefixBytes.
        if(!(prefixLength <= 0 || result.length <= prefixLength || PrimitiveArrays
                .compare(prefixBytes, 0, prefixLength, result, 0, prefixLength) != 0)) {
            byte[] buffer = new byte[result.length - prefixLength];
            PrimitiveArrays.copy(result, prefixLength, buffer, 0,
                    buffer.length);
            result = buffer;
        }
        return result;
    }

    /**
     * Rewrites an index page using a new prefix length
     */
    private void rebuildPage(byte[] result, int length, AccessTable table, com.valsalia.concurrent.SharedFile globals)
            throws SQLException {
        // remove all entries after the first, from last to first
        ByteArrayList array = new ByteArrayList(slotOffsets.size() - 1);

        // Full copies of entries 1 and up are taken before anything is removed.
        for(int i = 1; i < slotOffsets.size() - 1; ++i) {
            array.add(readPageBytes(this, i));
        }
        // Removing from the end leaves no later entries to shift, so the indexes still to remove
        // stay valid. Once only entry 0 is left, removeSlot also resets any non-zero prefix length
        // before the new one is set.
        for(int i = slotOffsets.size() - 2; i > 0; --i) {
            removeSlot(i);
        }

        // insert reconstructed entries
        setPrefixLength(length);
        // prefixBytes takes the first length bytes of the given entry; entry 0 itself stays stored
        // whole.
        prefixBytes = new byte[prefixLength];
        PrimitiveArrays.copy(result, 0, prefixBytes, 0, prefixLength);

        // Each saved entry goes back into its old slot without its first length bytes; a 12-byte
        // entry with prefix 5 is stored in 7 bytes.
        for(int i = 0; i < array.size(); ++i) {
            byte[] entry = array.get(i);
            byte[] data = new byte[entry.length - prefixLength];
            PrimitiveArrays.copy(entry, prefixLength, data, 0,
                    data.length);
            replaceEntry(i + 1, data);
        }
        // The whole page is written, since the bitmap, free space, prefix length and entries have
        // all changed.
        table.database.writePage(this, globals);
    }

    /**
     * Inserts the entry at the given slot, splitting the page if it does not fit. Returns null, or
     * the last keys of the two halves with their page numbers appended.
     */
    private byte[][] splitPage(int width, byte[] split, Index index, AccessTable table, com.valsalia.concurrent.SharedFile globals)
            throws SQLException {
        // Places split at slot width. If its compacted form fits, it is inserted and null is
        // returned. Otherwise the old entries and the new one are divided between two pages, and
        // the two entries for the parent are returned.
        byte[] splitData = compactPrefix(split, table, globals);
        // On a prefix page the entry is inserted only if compaction shortened it, because every
        // entry after the first is stored without the prefix.
        if(freeSpace >= splitData.length
                && (prefixLength == 0 || splitData.length < split.length)) {
            // At slot 0 of a prefix page, the old first entry is taken out and stored again
            // without the prefix. The new entry, kept whole, is then placed in front of it and
            // becomes the one carrying the prefix.
            if(prefixLength == 0 || width > 0) {
                replaceEntry(width, splitData);
            } else
            // the first entry keeps the full prefix
            {
                byte[] splitBytes = readPageBytes(this, width);
                removeSlot(width);
                splitBytes = compactPrefix(splitBytes, table, globals);
                replaceEntry(width, splitBytes);
                replaceEntry(width, split);
            }

            table.database.writePage(this, globals);
            return null;
        }

        // allocate new pages
        int pageNumber1;
        // A root keeps its page number, so both halves get new pages; a non-root page reuses its
        // own number for the first half.
        if(pageNumber == index.rootPageNumber) {
            pageNumber1 = IndexSet.allocateRow(index, table, globals);
        } else {
            pageNumber1 = pageNumber;
            table.database.releasePage(this);
        }
        int pageNumber2 = IndexSet.allocateRow(index, table, globals);

        int splitPoint;
        // The page normally splits in the middle, so 9 entries give splitPoint 4. Inserting at the
        // end, or an entry that compaction left unchanged on a prefix page, puts the split at
        // width.
        if(((width == (slotOffsets.size() - 1))
                || (prefixLength > 0 && split == splitData))) {
            splitPoint = width;
        } else {
            splitPoint = (slotOffsets.size() - 1) / 2;
        }

        // If the new entry falls in the second half, the split point moves up until the second
        // half's bytes plus the entry are below the entry-area size. Otherwise it moves down until
        // the first half's end offset plus the entry is below the page size.
        if(width >= splitPoint && splitPoint != 0) {
            // adjust split point up
            int available = pageSize - (isZero(fileFlags) ? 248
                    : 480);
            int lastEnd = slotOffsets.get(slotOffsets.size() - 1);
            while(width >= splitPoint
                    && lastEnd - slotOffsets.get(splitPoint)
                            + (width == splitPoint ? split : splitData).length >= available) {
                ++splitPoint;
            }
        } else {
            // adjust split point down
            while(width < splitPoint
                    && slotOffsets.get(splitPoint)
                            + (width == splitPoint ? split : splitData).length >= pageSize) {
                --splitPoint;
            }
        }

        // The first half takes the old left pointer and points right to the second half. It keeps
        // the prefix length unless the new entry lands in it uncompressed or it receives no old
        // entries.
        byte[] buffer = newPageBytes(table, getPageType(), leftPage,
                pageNumber2, 0, (width < splitPoint && split == splitData)
                        || splitPoint == 0 ? 0 : prefixLength,
                        updateCount);
        table.database.writePageData(pageNumber1, buffer, globals);

        // write first index half
        AccessIndexPage page1 = AccessDatabaseFile.loadIndexPageForUpdate(pageNumber1, this, table, globals);
        // If the first half drops the prefix, its entries are copied in full. Otherwise the stored
        // bytes are copied as they are, except that the old first entry loses its leading
        // prefixLength bytes when the new entry takes slot 0.
        if(page1.prefixLength == 0 && prefixLength > 0) {
            for(int i = 0; i < splitPoint; ++i) {
                page1.replaceEntry(i, readPageBytes(this, i));
            }
        } else {
            for(int i = 0; i < splitPoint; ++i) {
                if(i == 0 && width == 0) {
                    page1.insertBytes(i, pageData, slotOffsets.get(i)
                            + prefixLength, slotOffsets.get(i + 1)
                            - slotOffsets.get(i) - prefixLength);
                } else {
                    page1.insertBytes(i, pageData, slotOffsets.get(i), slotOffsets
                            .get(i + 1) - slotOffsets.get(i));
                }
            }
        }

        // write second index half
        buffer = newPageBytes(table, getPageType(), pageNumber1,
                rightPage, lastChildPage,
                splitPoint == (slotOffsets.size() - 1)
                        ? 0
                        : prefixLength, updateCount);
        // The second half takes the old right and last-child pointers and points left to the first
        // half; it drops the prefix when it receives no old entries.
        table.database.writePageData(pageNumber2, buffer, globals);

        AccessIndexPage page2 = AccessDatabaseFile.loadIndexPageForUpdate(pageNumber2, this, table, globals);

        if(splitPoint != slotOffsets.size() - 1) {
            int i = splitPoint;
            // The old entry at splitPoint becomes the second half's first entry and is stored
            // whole; when the new entry takes that place instead, the old one is copied as stored
            // after it.
            if(width != splitPoint) {
                page2.replaceEntry(0, readPageBytes(this, splitPoint));
                ++i;
            }
            for(; i < slotOffsets.size() - 1; ++i) {
                page2.insertBytes(i - splitPoint, pageData, slotOffsets.get(i), slotOffsets
                        .get(i + 1) - slotOffsets.get(i));
            }
        }

        // insert new/updated entry
        if(width >= splitPoint && splitPoint != 0) {
            // The new entry is stored whole when it is the first entry of a half, and compacted
            // otherwise.
            page2.replaceEntry(width - splitPoint, width == splitPoint
                    ? split
                            : splitData);
        } else {
            page1.replaceEntry(width, width == 0
                    ? split
                            : splitData);
        }

        // reload the common prefixes
        if(page1.prefixLength > 0) {
            // Reading entry 0 reloads each half's prefixBytes from its first entry.
            readPageBytes(page1, 0);
        }
        if(page2.prefixLength > 0) {
            readPageBytes(page2, 0);
        }

        // The last key of each half's subtree is taken before any pointer is moved and becomes
        // that half's parent entry. A type 3 half without a last child then makes the pointer of
        // its final entry the last child.
        buffer = page1.readPageContent(table, globals);
        byte[] buffer2 = page2.readPageContent(table, globals);

        if((page1.getPageType() == 3)
                && page1.lastChildPage == 0) {
            // take the last child from the last entry
            page1.setLastChild(page1.readChildPointer((page1.slotOffsets.size() - 2)));
            page1.removeSlot(page1.slotOffsets.size() - 2);
        }
        if((page2.getPageType() == 3)
                && page2.lastChildPage == 0) {
            page2.setLastChild(page2.readChildPointer((page2.slotOffsets.size() - 2)));
            page2.removeSlot(page2.slotOffsets.size() - 2);
        }

        // write new pages
        table.database.writePage(page1, globals);
        table.database.writePage(page2, globals);

        // setup parent page or update right page left pointer
        if(pageNumber == index.rootPageNumber) {
            // A split root keeps its page number and becomes a type 3 page: one entry points to
            // the first half, the second half is its last child, and its update count goes up by
            // one.
            byte[] rootData = newPageBytes(table, (byte)3, 0, 0,
                    pageNumber2, 0, ++updateCount);
            table.database.writePageData(pageNumber, rootData, globals);
            table.database.releasePage(this);

            // reload self with new data
            pageData = rootData;
            // parseHeader rebuilds slotOffsets and the prefix fields from the new empty data
            // before the entry is added.
            parseHeader();

            replaceEntry(0, appendPageId(buffer, pageNumber1));

            table.database.writePage(this, globals);
        } else if(rightPage > 0) {
            // For a non-root split, the old right neighbour now points left to the second half;
            // only its header pointers are written.
            AccessIndexPage right = AccessDatabaseFile.loadIndexPageForUpdate(rightPage, this, table,
                    globals);
            right.setLeftPage(pageNumber2);

            right.writePageTo(table.database, globals);
        }

        // Both entries get their page number added as big-endian bytes so the parent can store
        // them as child pointers.
        return new byte[][] { appendPageId(buffer, pageNumber1), appendPageId(buffer2, pageNumber2) };
    }

    /**
     * Appends given page id to the buffer and returns a new buffer
     */
    private static byte[] appendPageId(byte[] pageData, int pageNumber) {
        // Example: a 6-byte key and page 258 give 10 bytes, the last four being 00 00 01 02.
        int length = pageData.length + 4;
        byte[] buffer = PrimitiveArrays.copyOf(pageData, 0, pageData.length, length);
        ByteNumbers.writeIntBigEndian(pageNumber,
                buffer, length - 4, 4);
        return buffer;
    }

    /**
     * Inserts the whole value as the entry at the given slot.
     */
    private void replaceEntry(int appendAt, byte[] value) {
        // Nothing is removed: the value is inserted before the current entry at appendAt, and that
        // entry and all later ones shift.
        insertBytes(appendAt, value, 0, value.length);
    }

    /**
     * Opens a gap of length bytes at the start of entry appendAt by moving the rest of the entry
     * area right, copies the data in, and updates freeSpace, slotOffsets and the bitmap. length
     * must fit within freeSpace; this method does not check it. Example: offsets [248, 258, 270]
     * with 5 bytes at slot 1 become [248, 258, 263, 275].
     */
    private void insertBytes(int appendAt, byte[] data, int start, int length) {
        freeSpace -= length;
        ByteNumbers.writeInt(freeSpace, pageData, 2, 2);

        int entryLen = length;
        int loc = slotOffsets.get(appendAt);
        int lastEnd = slotOffsets.get(slotOffsets.size() - 1);

        // When inserting at the end of the entry area there is nothing to move.
        if(lastEnd > loc) {
            ByteArrays.move(pageData, loc, loc + entryLen, lastEnd - loc);
        }
        PrimitiveArrays.copy(data, start, pageData, loc, length);

        // state change
        for(int i = appendAt; i < slotOffsets.size(); ++i) {
            slotOffsets.set(i, slotOffsets.get(i) + entryLen);
        }

        // Shifting first, including the old offset at appendAt, and then inserting loc keeps the
        // list in ascending order.
        slotOffsets.insert(appendAt, loc);

        rebuildSlotBitmap();
    }

    /**
     * Clears the bitmap and sets one bit per boundary, the reverse of the decoding in parseHeader.
     */
    private void rebuildSlotBitmap() {
        int skipEnd, bitmapStart, bitmapEnd;

        if(isZero(fileFlags)) {
            skipEnd = 248;
            bitmapStart = 22;
            bitmapEnd = 248;
        } else {
            skipEnd = 480;
            bitmapStart = 27;
            bitmapEnd = 480;
        }
        for(int i = bitmapStart; i < bitmapEnd; ++i) {
            pageData[i] = 0;
        }
        // start from 1: the first offset is the start of the entry area
        for(int i = 1; i < slotOffsets.size(); ++i) {
            // Example with zero flags: boundary 257 gives j = 9, so bit 1 of byte 23 is set.
            int j = slotOffsets.get(i) - skipEnd;
            pageData[bitmapStart + (j / 8)] |= (1 << (j % 8));
        }
    }

    /**
     * Deletes the given row entry from the given nodes
     */
    protected boolean deleteEntry(SearchSpec predicate, long longPointer, RecordBuffer cursor, Index index, AccessTable table, com.valsalia.concurrent.SharedFile globals)
            throws SQLException {
        // Removes the entry that matches predicate and whose row pointer equals longPointer,
        // searching like searchRows, and returns true once it is removed. Children left empty are
        // unlinked from their siblings and released, and a root left empty becomes a type 4 page.
        int rc = 0;
        int start = 0;
        int end = slotOffsets.size() - 1;
        // On pages without a prefix the scan starts at the binary-search position, and a unique
        // index checks only that slot.
        if(prefixLength == 0) {
            start = PrimitiveArrays.binarySearch(pageData, 0, end,
                    this, predicate.keyBytes[0]);
            start = (start < 0 ? (-1 - start) : start);
            if(index.isUnique() && start < end) {
                end = start + 1;
            }
        }

        for(int i = start; i < end; ++i) {
            loadEntryCursor(cursor, table, index, prefixBytes, this, i);
            rc = ColumnSpec.match(cursor.buffer, cursor.start,
                    cursor.length, predicate.keyBytes,
                    predicate.type);

            if(getPageType() == 4) {
                // Bit 2 ends the scan of this type 4 page without removing anything.
                if((rc & 2) != 0) {
                    break;
                } else if((rc & 1) != 0
                        && (AccessTable.getPageNumber(longPointer) == ByteNumbers
                                .readIntBigEndian(cursor.buffer, cursor.offset, 3))
                                && (AccessTable.getRowIndex(longPointer) == ByteNumbers
                                        .toUnsigned(cursor.buffer[cursor.offset + 3]))) {
                    // The row pointer matches when its first 3 big-endian bytes equal the page
                    // number of longPointer and its fourth byte equals the row index.
                    removeEntry(i);
                    table.database.writePage(this, globals);
                    return true;
                }
            } else {
                // On a type 3 page the entry's last 4 bytes name its child.
                int entry = ByteNumbers.readIntBigEndian(cursor.buffer, cursor.offset, 4);
                if((rc & 4) == 0) {
                    AccessIndexPage child = AccessDatabaseFile.loadIndexPage(entry, this, table,
                            globals);
                    if(child.deleteEntry(predicate, longPointer, cursor, index, table,
                            globals)) {
                        // remove the child if it became empty
                        if(child.slotOffsets.size() == 1
                                && child.lastChildPage == 0) {
                            // A child left with no entries and no last child loses its entry here,
                            // and its neighbours are linked to each other around it.
                            removeEntry(i);

                            // link the left sibling to the right sibling
                            if(child.leftPage > 0) {
                                AccessIndexPage left = AccessDatabaseFile.loadIndexPageForUpdate(child.leftPage,
                                        this, table, globals);
                                left.setRightPage(child.rightPage);
                                left.writePageTo(table.database, globals);
                            }

                            // link the right sibling to the left sibling
                            if(child.rightPage > 0) {
                                AccessIndexPage right = AccessDatabaseFile.loadIndexPageForUpdate(child.rightPage,
                                        this, table, globals);
                                right.setLeftPage(child.leftPage);
                                right.writePageTo(table.database, globals);
                            }
                            IndexSet.releaseRow(child, index, table, globals);

                            // The root becomes type 4 and its update count is zeroed, in byte 26
                            // or 21, the update-count position for each header layout.
                            if(pageNumber == index.rootPageNumber && slotOffsets.size() == 1 && lastChildPage == 0) {
                                // an empty root becomes a leaf
                                pageData[0] = 4;
                                updateCount = 0;
                                if(isNonZero(fileFlags)) {
                                    pageData[26] = 0;
                                } else {
                                    pageData[21] = 0;
                                }
                            }

                            table.database.writePage(this, globals);
                        }
                        // True is returned whenever the child removed the entry, whether or not
                        // the child became empty.
                        return true;
                    }
                }
                // Bit 2 stops the search, and the last child is not visited.
                if((rc & 2) != 0) {
                    return false;
                }
            }
        }

        // last child node
        if(lastChildPage != 0) {
            AccessIndexPage child = AccessDatabaseFile.loadIndexPage(lastChildPage, this, table, globals);
            if(child.deleteEntry(predicate, longPointer, cursor, index, table,
                    globals)) {
                if(child.slotOffsets.size() == 1
                        && child.lastChildPage == 0) {
                    // If the last child became empty: with no entries left, or on a type 4 page,
                    // the pointer is cleared. Otherwise the child of the final entry becomes the
                    // last child, its right pointer is set to 0, and that entry is removed.
                    if(slotOffsets.size() == 1 || getPageType() == 4) {
                        setLastChild(0);
                    } else {
                        setLastChild(readChildPointer(slotOffsets.size() - 2));
                        AccessIndexPage last = AccessDatabaseFile.loadIndexPageForUpdate(readChildPointer(slotOffsets
                                .size() - 2), this, table, globals);
                        last.setRightPage(0);
                        last.writePageTo(table.database, globals);
                        removeSlot(slotOffsets.size() - 2);
                    }
                    // link the left sibling to the right sibling
                    if(child.leftPage > 0) {
                        AccessIndexPage left = AccessDatabaseFile.loadIndexPageForUpdate(child.leftPage, this,
                                table, globals);
                        left.setRightPage(child.rightPage);
                        left.writePageTo(table.database, globals);
                    }
                    // link the right sibling to the left sibling
                    if(child.rightPage > 0) {
                        AccessIndexPage right = AccessDatabaseFile.loadIndexPageForUpdate(child.rightPage, this,
                                table, globals);
                        right.setLeftPage(child.leftPage);
                        right.writePageTo(table.database, globals);
                    }
                    IndexSet.releaseRow(child, index, table, globals);

                    if(pageNumber == index.rootPageNumber && slotOffsets.size() == 1 && lastChildPage == 0) {
                        // an empty root becomes a leaf
                        pageData[0] = 4;
                        updateCount = 0;
                        if(isNonZero(fileFlags)) {
                            pageData[26] = 0;
                        } else {
                            pageData[21] = 0;
                        }
                    }

                    table.database.writePage(this, globals);
                }
                return true;
            }
        }
        // The entry was not found in this subtree.
        return false;
    }

    /**
     * Removes an entry; when the first entry of a prefix-compressed page is removed, the next
     * entry is stored with the full prefix.
     */
    private void removeEntry(int entryNumber) throws SQLException {
        // Example: prefix 3, entry 0 at 248..258 and entry 1 stored in 5 bytes at 258..263. Entry
        // 1 is rebuilt to 8 bytes and written at 255..263, over the tail of entry 0, whose end
        // moves to 255; removing entry 0 then frees 7 bytes.
        if(prefixLength > 0 && entryNumber == 0 && slotOffsets.size() > 2) {
            byte[] newPrefix = readPageBytes(this, entryNumber + 1);
            slotOffsets.set(entryNumber + 1, slotOffsets
                    .get(entryNumber + 1) - prefixLength);
            PrimitiveArrays.copyInto(newPrefix, pageData, slotOffsets
                    .get(entryNumber + 1));
        }
        removeSlot(entryNumber);
    }

    /**
     * Removing an index entry
     */
    private void removeSlot(int entryNumber) {
        // Closes the gap left by one entry: frees its bytes, moves later entries left, shifts
        // their offsets and rebuilds the bitmap. Example: [248, 258, 263, 275] without slot 1
        // becomes [248, 258, 270].
        freeSpace += slotOffsets.get(entryNumber + 1)
                - slotOffsets.get(entryNumber);
        ByteNumbers.writeInt(freeSpace, pageData, 2, 2);

        // shift the following entries down over the removed entry
        int loc = slotOffsets.get(entryNumber);
        int nextloc = slotOffsets.get(entryNumber + 1);
        int lastEnd = slotOffsets.get(slotOffsets.size() - 1);

        if(lastEnd > nextloc) {
            ByteArrays.move(pageData, nextloc, loc, lastEnd - nextloc);
        }

        // state change
        int entryLen = (nextloc - loc);
        // Later boundaries move down by the removed length, and then the removed entry's own
        // offset is dropped.
        for(int i = entryNumber + 1; i < slotOffsets.size(); ++i) {
            slotOffsets.set(i, slotOffsets.get(i) - entryLen);
        }

        slotOffsets.removeAt(entryNumber);
        rebuildSlotBitmap();

        // With at most one entry left nothing is shared, so the prefix length is reset both in the
        // field and in the header.
        if(prefixLength > 0 && slotOffsets.size() <= 2) {
            // no longer have any prefix
            setPrefixLength(0);
        }
    }
}
