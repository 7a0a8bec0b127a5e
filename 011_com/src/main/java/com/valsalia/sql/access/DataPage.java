/*
 * Reads and edits the rows of one Access data page held in pageBytes. parseHeader fills rowCount,
 * rowIndexStart and freeSpace, and the other methods rely on those fields. The row offset table
 * after the header has one 2-byte entry per row: its low 13 bits give the row start, 0x8000 marks
 * the row deleted and 0x4000 marks it as an overflow pointer. Rows are packed from the end of the
 * page downward, so each row ends where the row before it starts. Readers turn a row into column
 * values through the null bitmap and the fixed and variable offset tables, following overflow
 * pointers and long-value chains onto other pages. Writers call prepareForWrite, work on a copy of
 * pageBytes and then pass the page to writePageThroughCipher.
 */
package com.valsalia.sql.access;

import com.dorlafen.concurrent.ByteRangeList;
import com.dorlafen.concurrent.ChunkReader;
import com.dorlafen.global.ArrayCopier;
import com.dorlafen.global.BinaryWriter;
import com.dorlafen.global.Calendars;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.NumberCodec;
import com.dorlafen.global.ByteArrays;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.table.TextValue;
import com.dorlafen.concurrent.StorageInputStream;
import com.dorlafen.global.ByteArrays;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Date;

/** 
 * A data page of an Access database file.
 */
class DataPage extends AccessPage {

    /** Cached number of rows not marked deleted, or -1 when unknown. */
    protected int liveRowCount = -1;

    /** Number of entries in the row offset table. */
    int rowCount;

    /** Start of the row offset table. */
    int rowIndexStart;

    /** 
     * The table that owns this page.
     */
    int ownerPage;

    /** The current free space on this page */
    int freeSpace;

    /** The tag written into the owner field instead of a table page number. */
    protected static final int DATA_PAGE_TAG = 1279350348;

    /**
     * Keeps the 13-bit start offset of a row offset entry, 0 to 8191; the three upper bits are
     * flags that getRowFlags preserves when offsets are rewritten.
     */
    private static final int OFFSET_MASK = 0x1fff;
    /**
     * 2^63 as a BigInteger, added back when a long with its sign bit set is read as an unsigned
     * 64-bit value.
     */
    private static final BigInteger TWO_63_UNSIGNED_BIAS = new BigInteger("8000000000000000", 0x10);
    /**
     * 2^32, the base used by encodeDecimal to split a magnitude into 32-bit words.
     */
    private static final BigInteger TWO_32 = new BigInteger("100000000", 0x10);
    /**
     * 2^64, the weight of the upper 64-bit half of a 128-bit decimal magnitude in readDecimal.
     */
    private static final BigDecimal TWO_64 = new BigDecimal("18446744073709551616");
    /**
     * 2^63 as a BigDecimal, the BigDecimal counterpart of TWO_63_UNSIGNED_BIAS.
     */
    private static final BigDecimal TWO_63 = new BigDecimal("9223372036854775808");
    /**
     * Lazily filled cache for powerOfTen, indexed by exponent; only exponents 0 to 63 fit, and any
     * larger one throws ArrayIndexOutOfBoundsException.
     */
    private static final BigDecimal[] POWERS_OF_TEN = new BigDecimal[64];

    protected DataPage(AccessPage page, int pageNumber, byte[] bytes)
            throws SQLException {
        super(page, pageNumber, bytes);
    }

    /**
     * Does nothing unless the file handle has a page locker; otherwise it hands the page to
     * writePageOf, then re-reads the header and drops the cached live-row count, because the row
     * table may now differ from what was parsed before.
     */
    protected void prepareForWrite(AccessDatabase database, ChunkReader reader)
            throws SQLException {
        if (!(database.fileHandle.pageLocker != null)) return;
        database.writePageOf(this, reader);
        // Re-reading the header brings rowCount, rowIndexStart and freeSpace back in step with
        // pageBytes, so later offset arithmetic uses current values.
        parseHeader();
        // forces a recount of live rows
        liveRowCount = -1;
    }

    /**
     * Accepts only page types 1 and 0x09 and throws an SQLException for any other. It reads free
     * space from bytes 2-3 and the owner from bytes 4-7. The row count sits at 0x08, or at 0x0c
     * when the version is nonzero, and the offset table starts right after it. Free space is then
     * recomputed as the gap between the end of the offset table and the start of the lowest row.
     * Example: version zero, page size 2048, 3 rows, last row starting at 1500 gives rowIndexStart
     * 10, table end 16 and free space 1484.
     */
    protected void parseHeader() throws SQLException {
        switch (getPageType()) {
        case 1:
        case 0x09:
            break;
        default:
            throw ErrorUtil.create("An invalid Access data page " + pageNumber,
                    139264);
        }
        freeSpace = NumberCodec.readInt(pageBytes, 0x02, 2);
        ownerPage = NumberCodec.readInt(pageBytes, 0x04, 4);
        int offset = 0x08;
        // A nonzero version adds four header bytes before the row count, which moves every offset
        // after it.
        if (isNonZero(databaseVersion)) {
            offset += 4;
        }
        rowCount = NumberCodec.readInt(pageBytes, offset, 2);
        offset += 2;
        rowIndexStart = offset;
        // Passing rowCount rather than a real row gives the first byte after the table and the
        // start of the lowest row; with no rows the latter is pageSize.
        int indexEntry = getRowIndexOffset(rowCount);
        int rowEnd = getRowEnd(rowCount);
        // Only the in-memory value is replaced; pageBytes keeps the stored number until a writer
        // rewrites bytes 2-3.
        if (freeSpace != (rowEnd - indexEntry)) {
            // recompute the free space from the row offset table
            freeSpace = (rowEnd - indexEntry);
        }
    }

    /** 
     * @return the number of rows on this page that are not marked deleted
     */
    protected int getLiveRowCount() {
        // Passing the last row index makes countLiveRows use and fill the cache.
        return countLiveRows(rowCount - 1);
    }

    /**
     * A count of -1 means unknown and is left alone, so the next full count rescans the table
     * instead of adjusting a value that was never computed.
     */
    private void adjustLiveRowCount(boolean increment) {
        if (liveRowCount >= 0) {
            if (increment) {
                ++liveRowCount;
            } else {
                --liveRowCount;
            }
        }
    }

    /**
     * A lastRow past the end is clamped to rowCount - 1. Only a count that covers every row is
     * cached, and it is filled under the page's monitor so concurrent callers see one scan. A
     * partial count scans rows 0..lastRow each time. Example: entries 0x0700, 0x8600 and 0x0500
     * give 1 for lastRow 1 and 2 for the whole page. With no rows, lastRow -1 takes the cached
     * path and yields 0.
     */
    protected int countLiveRows(int lastRow) {
        if (lastRow >= rowCount) lastRow = rowCount - 1;
        if (lastRow == rowCount - 1) {
            synchronized (this) {
                if (liveRowCount < 0) {
                    liveRowCount = 0;
                    for (int i = 0; i <= lastRow; i++) {
                        if ((getRowHeader(i) & 0x8000) == 0) liveRowCount++;
                    }
                }
            }
            return liveRowCount;
        }
        int row = 0;
        for (int i = 0; i <= lastRow; i++) {
            if ((getRowHeader(i) & 0x8000) == 0) row++;
        }
        return row;
    }

    /**
     * Expects 0 <= rowNumber < rowCount; no range check is made before the entry is read.
     */
    protected boolean isRowActive(int rowNumber) {
        // check for the row not being in the deleted state
        return (getRowHeader(rowNumber) & 0x8000) == 0;
    }

    /**
     * Builds a blank page: bytes 0 and 1 are set to 1, so parseHeader accepts the type. The owner
     * field holds DATA_PAGE_TAG when newDataPage is set, otherwise the table's page number. The
     * row count is zero, and free space is everything after the header. Example: nonzero version
     * and page size 4096 give a 14-byte header and free space 4082.
     */
    protected static byte[] newPageBytes(TablePage table, boolean newDataPage) {
        byte[] bytes = new byte[table.pageSize];
        bytes[0] = 1;
        bytes[1] = 0x01;
        NumberCodec.writeInt(newDataPage ? DATA_PAGE_TAG : table.pageNumber, bytes,
                0x04, 4);
        int offset = 0x08;
        if (isNonZero(table.databaseVersion)) {
            offset += 0x04;
        }
        // no rows yet
        NumberCodec.writeInt(0, bytes, offset, 2);
        offset += 2;
        // determine the empty space of the page
        int pageSize = bytes.length;
        NumberCodec.writeInt(pageSize - offset, bytes, 0x02, 2);
        return bytes;
    }

    /**
     * Returns a copy of row ref on page ownerPage, or null when the row is out of range, deleted
     * or not readable. The database serves as both the page context and the database.
     */
    protected static byte[] fetchPage(int ownerPage, int ref, 
            AccessDatabase database, ChunkReader reader) throws SQLException {
        return fetchPageData(ownerPage, ref, false, database, database, reader);
    }

    /**
     * With includeDeleted set, a row marked deleted is still returned; readRow sets it when it
     * follows an overflow pointer.
     */
    private static byte[] fetchPageData(int ownerPage, int ref, boolean includeDeleted,
            AccessPage page, AccessDatabase database, ChunkReader reader)
            throws SQLException {
        DataPage dataPage = AccessDatabase.readDataPage(ownerPage, page, database, reader);
        return dataPage.readRow(ref, includeDeleted, database, reader);
    }

    protected byte[] getRow(int ref, AccessDatabase database, ChunkReader reader)
            throws SQLException {
        return readRow(ref, false, database, reader);
    }

    /**
     * Returns a copy of a row's bytes, or null when ref is outside 0..rowCount-1, the row is
     * deleted and includeDeleted is false, an overflow entry is shorter than 4 bytes, or the row
     * starts with the 0xff or 0xffff marker. An overflow entry holds the target row number in byte
     * 0 and the page number in bytes 1-3. The pointer is followed recursively with includeDeleted
     * set, so each hop reads a new page.
     */
    private byte[] readRow(int ref, boolean includeDeleted, AccessDatabase database,
            ChunkReader reader) throws SQLException {
        if (!(ref >= 0 && ref < rowCount)) return null;
        // make sure rowNumber is valid
        int rowHeader = getRowHeader(ref);
        boolean deleted = (rowHeader & 0x8000) != 0;
        if (deleted && !includeDeleted) {
            return null; // deleted row
        }
        int rowStart = rowHeader & OFFSET_MASK;
        int rowEnd = getRowEnd(ref);
        try {
            if ((rowHeader & 0x4000) != 0) {
                // overflow row
                if (rowEnd - rowStart >= 4) {
                    int pageNumber = NumberCodec.readInt(pageBytes, rowStart + 1, 3);
                    int rowNumber = NumberCodec
                            .unsignedByte(pageBytes[rowStart]);
                    return fetchPageData(pageNumber, rowNumber, true, this, database, reader);
                }
                if (rowEnd == rowStart) {
                    return null;
                }
                return null;
            } else {
                // normal data row
                if (!isNonZero(databaseVersion)) {
                    // For version zero a first byte of 0xff means no data is copied; for other
                    // versions the first two bytes are checked against 0xffff.
                    if (NumberCodec.unsignedByte(pageBytes[rowStart]) != 0xff) return ArrayCopier.copyOfRange(pageBytes,
                            rowStart, rowEnd - rowStart);
                } else {
                    if (NumberCodec.readInt(pageBytes, rowStart, 2) != 0xffff) return ArrayCopier.copyOfRange(pageBytes,
                            rowStart, rowEnd - rowStart);
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // An index error while reading is rethrown as an SQLException that gives file byte
            // positions. Example: page 3, page size 4096 and rowStart 4000 report position 16288.
            throw ErrorUtil.create("Please email us invalid overflow data from "
                    + (pageNumber * pageSize + rowStart) + " to "
                    + (pageNumber * pageSize + rowEnd) + " in " + reader
                    + ". If possible, you can email us data from " + (pageNumber * pageSize)
                    + " to " + ((pageNumber + 1) * pageSize), e,
                    139264);
        }
        return null;
    }

    /**
     * Returns {page, row} for an overflow entry of at least 4 bytes, read the same way readRow
     * reads it. A null result means the row is out of range, deleted, stored on this page, or too
     * short to hold a pointer.
     */
    protected int[] getForwardRef(int ref) {
        if (!(ref >= 0 && ref < rowCount)) return null;
        int rowHeader = getRowHeader(ref);
        boolean deleted = (rowHeader & 0x8000) != 0;
        if (deleted) return null; // deleted row
        int rowStart = rowHeader & OFFSET_MASK;
        int rowEnd = getRowEnd(ref);
        if ((rowHeader & 0x4000) != 0) {
            // overflow row
            if (rowEnd - rowStart >= 4) {
                int pageNumber = NumberCodec.readInt(pageBytes, rowStart + 1, 3);
                int rowNumber = NumberCodec.unsignedByte(pageBytes[rowStart]);
                return new int[] { pageNumber, rowNumber };
            }
        }
        return null;
    }

    /**
     * Derived only from the offset table. A row deleted by deleteRow has its start set equal to
     * its end, so its length becomes zero.
     */
    protected int getRowLength(int ref) {
        return getRowEnd(ref) - getRowStart(ref);
    }

    /**
     * Entries are little-endian: low byte first, then high byte. Example: bytes 0x00 and 0x8F form
     * 0x8F00, whose masked start is 0x0F00, which is 3840.
     */
    private int getRowStart(int ref) {
        int refOffset = rowIndexStart + (ref << 1);
        return (((pageBytes[refOffset] & 0xff) + ((pageBytes[refOffset + 1] & 0xff) << 8)) & OFFSET_MASK);
    }

    /**
     * Returns only the flag bits of an entry, so a row can be moved by writing its flags OR'ed
     * with a new start.
     */
    private int getRowFlags(int ref) {
        int refOffset = rowIndexStart + (ref << 1);
        return (((pageBytes[refOffset] & 0xff) + ((pageBytes[refOffset + 1] & 0xff) << 8)) & 0xE000);
    }

    /**
     * Row 0 ends at the end of the page; any other row ends where the previous row starts. With
     * ref equal to rowCount this gives the lowest used byte, where the next inserted row must end.
     */
    private int getRowEnd(int ref) {
        int rowEnd;
        if (ref == 0) {
            rowEnd = pageSize;
        } else {
            rowEnd = getRowStart(ref - 1);
        }
        return rowEnd;
    }

    /**
     * Returns the raw 16-bit entry, flags included; callers mask it themselves.
     */
    private int getRowHeader(int ref) {
        int refOffset = rowIndexStart + (ref << 1);
        return ((pageBytes[refOffset] & 0xff) + ((pageBytes[refOffset + 1] & 0xff) << 8));
    }

    /**
     * Each entry takes two bytes, so ref equal to rowCount gives the slot for the next inserted
     * row.
     */
    private int getRowIndexOffset(int ref) {
        return rowIndexStart + (ref << 1);
    }

    /**
     * A missing row counts as null. A clear null-bitmap bit also means null, because a set bit
     * marks a value as present.
     */
    protected static boolean isNullValue(TablePage table, int column, byte[] bytes) {
        return bytes == null ? true : checkNullBit(table, column, bytes, 0, bytes.length);
    }

    /**
     * The null bitmap fills the last (columnCount + 7) / 8 bytes of the row, and bit n % 8 of byte
     * n / 8 belongs to column n. The mask position is computed from length alone, so offset must
     * be 0, as isNullValue passes it. Example: with 10 columns the bitmap is the last 2 bytes, and
     * column 9 is bit 1 of the second byte.
     */
    private static boolean checkNullBit(TablePage table, int column, byte[] bytes, int offset,
            int length) {
        // check for a NULL column
        int columnCount;
        if (isNonZero(table.databaseVersion)) {
            columnCount = NumberCodec.readInt(bytes, offset, 2);
        } else {
            columnCount = NumberCodec.unsignedByte(bytes[offset]);
        }
        int nullMaskOffset = length - (columnCount + 7) / 8;
        ColumnDef colInfo = table.columns[column];
        return ((bytes[nullMaskOffset + (colInfo.getColumnNumber() / 8)] & (1 << (colInfo                .getColumnNumber() % 8))) == 0);
    }

    protected static Object readColumn(int column, byte[] bytes, int offset, int length,
            TablePage table, ChunkReader reader) throws SQLException {
        return readColumnValue(table.columns[column], bytes, offset, length, table, reader);
    }

    /**
     * Decodes one column straight from row bytes without building a RowState. length is used as
     * the end index of the row, which equals the length when offset is 0. Column numbers at or
     * past the stored column count give null. Fixed columns are read at rowOffset plus
     * fixedOffset. Variable columns are read between consecutive entries of an offset table that
     * grows backward from just before the bitmap.
     */
    protected static Object readColumnValue(ColumnDef column, byte[] bytes, int offset, int length,
            TablePage table, ChunkReader reader) throws SQLException {
        int rowOffset = offset;

        int columnCount;
        // how many columns in this row?
        if (isNonZero(table.databaseVersion)) {
            columnCount = NumberCodec.readInt(bytes, rowOffset, 2);
            rowOffset += 2;
        } else {
            columnCount = NumberCodec.unsignedByte(bytes[rowOffset]);
            rowOffset += 1;
        }
        if (column.getColumnNumber() >= columnCount) {
            // check to see if this column comes after columnCount
            return null;
        }
        // off starts at the null bitmap and is moved backward as the variable count and offset
        // entries are read.
        int off = length - ((columnCount + 7) / 8);

        if ((bytes[off + (column.getColumnNumber() / 8)] & (1 << (column.getColumnNumber() % 8))) == 0) {
            // A clear bit still goes through decodeColumn, so boolean columns yield FALSE rather
            // than null.
            return decodeColumn(column, true, null, 0, 0, null, null, null);
        }
        int varColumnCount = 0;
        // The variable-column count sits just before the bitmap only when table.fixedColumnCount
        // is positive; otherwise it stays 0 and no variable column is found.
        if (table.fixedColumnCount > 0) {
            if (isNonZero(table.databaseVersion)) {
                off -= 2;
                varColumnCount = NumberCodec.readInt(bytes, off, 2);
            } else {
                off -= 1;
                varColumnCount = NumberCodec.unsignedByte(bytes[off]);
            }
        }
        if (column.fixedLength) {
            // A fixed column is present only if its index is below the number of fixed values in
            // the row, which is the column count minus the variable count; older rows with fewer
            // columns fall through to null.
            if (column.fixedIndex < columnCount - varColumnCount) {
                // read fixed column data
                int size = column.getSize();
                return decodeColumn(column, false, bytes, rowOffset + column.fixedOffset,
                        size, table, table, reader);
            }
        } else if (column.varIndex < varColumnCount) {
            // Two more entries than varIndex are read, so the start of the next column bounds this
            // column's length.
            int[] columnOffsets = new int[column.varIndex + 2];
            if (table.fixedColumnCount > 0) {
                if (isNonZero(table.databaseVersion)) {
                    for (int i = 0; i < column.varIndex + 2; ++i) {
                        off -= 2;
                        columnOffsets[i] = NumberCodec.readInt(bytes, off, 2);
                    }
                } else {
                    // single byte offsets, with jump entries for every 256 bytes
                    int doff = (length - offset - 1) / 256;
                    int start = off - 1;
                    int end = start - doff;
                    if (((end - offset - varColumnCount) / 256) < doff) {
                        --doff;
                    }
                    for (int j = 0, i = 0; i < column.varIndex + 2; ++i) {
                        while (j < doff && i == NumberCodec.unsignedByte(bytes[start - j])) {
                            ++j;
                        }
                        // Offsets are read from end downward, one byte per column, below the jump
                        // bytes.
                        columnOffsets[i] = NumberCodec.unsignedByte(bytes[end - i])
                                + (j * 256);
                    }
                }
            }
            // read dynamic column data
            return decodeColumn(column, 
                    false,
                    bytes, 
                    offset + columnOffsets[column.varIndex],
                    columnOffsets[column.varIndex + 1] - columnOffsets[column.varIndex],
                    table, 
                    table, 
                    reader);
        }

        // Reached when the column is absent from this row, for example a variable column whose
        // index is not below the stored variable count.
        return null;
    }

    /**
     * Turns the bytes of one column into a Java value by SQL type. Boolean columns carry no data;
     * their value is the null bit itself. Every other type yields null when isNull is set. Unknown
     * type codes throw an SQLException. REAL and DOUBLE return null instead of reading outside the
     * array.
     */
    protected static Object decodeColumn(ColumnDef column, boolean isNull, byte[] bytes, int offset,
            int length, AccessPage page, TablePage table, ChunkReader reader)
            throws SQLException {
        switch (column.getSqlType()) {
        case Types.BIT:
        case Types.BOOLEAN:
            // the value of a boolean is its null bit
            return isNull ? Boolean.FALSE : Boolean.TRUE;
        }
        if (isNull) return null;
        // read based on the sqlType
        switch (column.getSqlType()) {
        case Types.TINYINT:
        case 1116:
            // The byte is read unsigned, so values range from 0 to 255 and are returned as a
            // Short.
            return new Short((short) NumberCodec.unsignedByte(bytes[offset]));
        case Types.BIGINT:
            return ValueConverter.toLongValue(NumberCodec.readLong(bytes, offset, 8));
        case Types.VARBINARY:
            // VARBINARY drops trailing zero bytes; BINARY and 1117 keep the padded bytes.
            return ArrayCopier.trimTrailing(ArrayCopier.copyOfRange(bytes, offset, length), (byte) 0);
        case Types.BINARY:
        case 1117:
            return ArrayCopier.copyOfRange(bytes, offset, length);
        case Types.LONGVARCHAR:
        case 1114:
            // long value, possibly stored on other pages
            return readLongValue(column, bytes, offset, length, page, table, reader);
        case Types.CHAR:
        case Types.VARCHAR:
            // Version zero returns the raw bytes with no character decoding; other versions decode
            // the string.
            if (isZero(table.databaseVersion))
                return ArrayCopier.copyOfRange(bytes, offset, length);
            return AccessPage.decodeString(bytes, offset, length, true);
        case Types.NUMERIC:
        case Types.DECIMAL:
            return readDecimal(bytes, offset, length, column.getScale());
        case Types.INTEGER:
        case 1118:
            return ValueConverter.toInteger(NumberCodec.readInt(bytes, offset, 4));
        case Types.SMALLINT:
            return new Short((short) NumberCodec.readInt(bytes, offset, 2));
        case Types.REAL:
            if (offset >= 0 && offset + length <= bytes.length) return new Float(
                    Float.intBitsToFloat(NumberCodec.readInt(bytes, offset, length)));
            return null;
        case Types.DOUBLE:
            if (offset >= 0 && offset + length <= bytes.length) return new Double(
                    Double.longBitsToDouble(NumberCodec.readLong(bytes, offset, length)));
            return null;
        case Types.TIMESTAMP:
            // days since 1899-12-30 stored as a double
            return ValueConverter.toDateValue(Calendars.fromMillis((long) (Double.longBitsToDouble(
                    NumberCodec.readLong(bytes, offset, length)) * 8.64E07 + 0.5) - 2209161600000L));
        case 1112:
            // Only an 8-byte value is decoded; any other length gives null.
            return length != 8 ? null : ValueConverter.toTimestamp(NumberCodec.readLong(bytes, offset, length));
        default:
            throw ErrorUtil.create("Unknown data type: " + column.getSqlType(),
                    139264);
        }
    }

    /**
     * Decodes a value from its type code alone, without column metadata, for callers that have
     * just a type and a charset. Booleans are true for any nonzero value of the given length. Text
     * loses trailing spaces. Unknown types fall back to raw bytes without trailing zeros instead
     * of throwing.
     */
    protected static Object decodeColumnByType(int databaseVersion, int sqlType, byte[] bytes, int offset,
            int length, String charset) throws SQLException {
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            return NumberCodec.readLong(bytes, offset, length) == 0 ? Boolean.FALSE : Boolean.TRUE;
        case Types.TINYINT:
        case 1116:
            return new Short((short) NumberCodec.unsignedByte(bytes[offset]));
        case Types.BIGINT:
            return ValueConverter.toLongValue(NumberCodec.readLong(bytes, offset, 8));
        case Types.BINARY:
        case 1117:
            return ArrayCopier.copyOfRange(bytes, offset, length);
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
            if (isZero(databaseVersion)) {
                byte[] bytes1 = ArrayCopier.trimTrailing(ArrayCopier.copyOfRange(bytes, offset, length), (byte) 32);
                // If trimming leaves the shared empty array, null goes to decodeBytes, so an
                // all-space value decodes from null rather than from empty bytes.
                if (bytes1 == ByteArrays.EMPTY) bytes1 = null;
                return ValueConverter.decodeBytes(bytes1, charset);
            }
            char[] chars = ArrayCopier.trimTrailing(AccessPage.decodeChars(bytes, offset, length), ' ');
            // Text that trims to the shared empty char array is returned as null.
            if (chars == ByteArrays.EMPTY_CHARS) return null;
            return ValueConverter.toStringValue(chars);
        case Types.INTEGER:
            return ValueConverter.toInteger(NumberCodec.readInt(bytes, offset, 4));
        case Types.SMALLINT:
            return new Short((short) NumberCodec.readInt(bytes, offset, 2));
        case Types.REAL:
            if (offset >= 0 && offset + length <= bytes.length) return new Float(
                    Float.intBitsToFloat(NumberCodec.readInt(bytes, offset, length)));
            return null;
        case Types.DOUBLE:
            if (offset >= 0 && offset + length <= bytes.length) return new Double(
                    Double.longBitsToDouble(NumberCodec.readLong(bytes, offset, length)));
            return null;
        case Types.TIMESTAMP:
            return ValueConverter.toDateValue(Calendars.fromMillis((long) (Double.longBitsToDouble(
                    NumberCodec.readLong(bytes, offset, length)) * 8.64E07 + 0.5) - 2209161600000L));
        case 1112:
            return length != 8 ? null : ValueConverter.toTimestamp(NumberCodec.readLong(bytes, offset, length));
        default:
            return ArrayCopier.trimTrailing(ArrayCopier.copyOfRange(bytes, offset, length), (byte) 0);
        }
    }

    /**
     * Writes a 2-byte length prefix followed by the value bytes, converting the value with the
     * given charset. The length matches the width of each type: 1 for boolean and TINYINT, 2, 4 or
     * 8 for numbers, the byte count for binary and text. A TextValue is turned into a String first
     * so the converters see plain text.
     */
    protected static void writeColumnByType(int databaseVersion, int sqlType, BinaryWriter writer, Object value, String charset)
            throws SQLException {
        if (value instanceof TextValue) {
            value = value.toString();
        }
        switch (sqlType) {
        case Types.BIT:
        case Types.BOOLEAN:
            writer.writeShort(1);
            writer.writeByte(ValueConverter.toBoolean(value, charset) ? (byte) 1
                    : (byte) 0);
            return;
        case Types.TINYINT:
        case 1116:
            writer.writeShort(1);
            writer.writeByte((byte) ValueConverter.toShort(value, charset));
            return;
        case Types.BIGINT:
            writer.writeShort(8);
            writer.writeLong(ValueConverter.toLong(value, charset));
            return;
        case Types.BINARY:
        case 1117: {
            byte[] bytes = ValueConverter.toBytes(value, charset);
            writer.writeShort(bytes == null ? 0 : bytes.length);
            writer.write(bytes);
            return;
        }
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR: {
            if (isZero(databaseVersion)) {
                byte[] bytes = ArrayCopier.trimTrailing(ValueConverter.toBytes(value, charset),
                        (byte) 32);
                // Version zero stores text as charset bytes with trailing spaces removed; other
                // versions use the character encoding from AccessPage.
                writer.writeShort(bytes == null ? 0 : bytes.length);
                writer.write(bytes);
                return;
            }
            byte[] bytes = AccessPage.encodeChars(ValueConverter.toChars(value, charset));
            writer.writeShort(bytes == null ? 0 : bytes.length);
            writer.write(bytes);
            return;
        }
        case Types.INTEGER:
            writer.writeShort(4);
            writer.writeInt(ValueConverter.toInt(value, charset));
            return;
        case Types.SMALLINT:
            writer.writeShort(2);
            writer.writeShort(ValueConverter.toShort(value, charset));
            return;
        case Types.REAL:
            writer.writeShort(4);
            writer.writeInt(Float.floatToIntBits(ValueConverter.toFloat(value, charset)));
            return;
        case Types.DOUBLE:
            writer.writeShort(8);
            writer.writeLong(Double.doubleToLongBits(ValueConverter.toDouble(value, charset, null)));
            return;
        case Types.TIMESTAMP: {
            Date date = ValueConverter.toDate(value, charset);
            if (date != null) {
                long milliSeconds = Calendars.toMillis(date);
                double time;
                // A Time keeps only its time of day as a fraction of a day: milliseconds modulo
                // 86400000 divided by 86400000, so 12:00 is stored as 0.5. Other dates are stored
                // as days since 1899-12-30.
                if (date instanceof Time) {
                    time = milliSeconds % 86400000L / 8.64E07;
                } else {
                    time = (milliSeconds + 2209161600000L) / 8.64E07;
                }
                writer.writeShort(8);
                writer.writeLong(Double.doubleToLongBits(time));
            } else {
                // A null date is written as length 0 with no data bytes.
                writer.writeShort(0);
            }
            return;
        }
        case 1112:
            writer.writeShort(8);
            // Type 1112 is written as the double value times 10000, truncated to a long.
            writer.writeLong((long) (ValueConverter.toDouble(value, charset, null) * 10000.0));
            return;
        default: {
            byte[] bytes = ArrayCopier.trimTrailing(ValueConverter.toBytes(value, charset), (byte) 0);
            writer.writeShort(bytes == null ? 0 : bytes.length);
            writer.write(bytes);
            return;
        }
        }
    }

    /**
     * Builds the stored bytes for one column value, or null when the value should be stored as
     * null. Booleans mirror decodeColumn: true gives an empty array, so only the null bit records
     * it, and false gives null. Fixed-length binary and text values shorter than the column size
     * are resized to it. Types that break out of the switch are cut to the column size when
     * longer. Example: 300 bytes in a 255-byte column keep the first 255.
     */
    protected static byte[] encodeColumn(ColumnDef column, Object value, AccessPage page,
            String charset) throws SQLException {
        if (value == null) return null;
        byte[] bytes = null;
        byte[] data;
        // encode based on the sqlType
        switch (column.getSqlType()) {
        case Types.BIT:
        case Types.BOOLEAN:
            if (ValueConverter.toBoolean(value, charset))
                return ByteArrays.EMPTY;
            return null;
        case Types.TINYINT:
        case 1116:
            return new byte[] { (byte) ValueConverter.toShort(value, charset) };
        case Types.BIGINT:
            bytes = new byte[8];
            NumberCodec.writeLong(ValueConverter.toLong(value, charset), bytes, 0, 8);
            return bytes;
        case Types.LONGVARBINARY:
        case 1114:
            return ValueConverter.toBytes(value, charset);
        case Types.VARBINARY:
        case Types.BINARY:
        case 1117:
            data = ValueConverter.toBytes(value, charset);
            if (column.fixedLength && data != null && data.length < column.getSize()) {
                return ArrayCopier.copyResized(data, 0, data.length, column.getSize());
            }
            break;
        case Types.LONGVARCHAR:
        case 1132:
        case 1133:
        case 1134:
        case 2003:
        case 2009:
            // memo type values
            if (isNonZero(page.databaseVersion)) {
                char[] chars = ValueConverter.toChars(value, charset);
                if (chars != null) {
                    if (chars.length <= 64)
                        bytes = AccessPage.encodeCharsWith(chars, column);
                    else
                        bytes = AccessPage.encodeChars(chars, 0, chars.length);
                }
            } else {
                bytes = ValueConverter.toBytes(value, charset);
            }
            return bytes != null && bytes.length != 0 ? bytes : null;
        case Types.CHAR:
        case Types.VARCHAR:
            if (isNonZero(page.databaseVersion)) {
                data = AccessPage.encodeCharsWith(ValueConverter.toChars(value, charset), column);
            } else {
                data = ValueConverter.toBytes(value, charset);
            }
            // When version is nonzero, only every second byte from the old length gets a space.
            // Example: 6 data bytes in a 10-byte column set bytes 6 and 8 to 32.
            if (column.fixedLength && data != null && data.length < column.getSize()) {
                int length = data.length;
                byte[] newBytes = ArrayCopier.copyResized(data, 0, data.length, column.getSize());
                // pad with spaces
                if (isNonZero(page.databaseVersion)) {
                    for (int i = length; i < newBytes.length; i += 2) {
                        newBytes[i] = 32;
                    }
                } else {
                    for (int i = length; i < newBytes.length; i++) {
                        newBytes[i] = 32;
                    }
                }
                return newBytes;
            }
            break;
        case Types.NUMERIC:
        case Types.DECIMAL:
            // Returns the 17-byte layout that readDecimal reads.
            return encodeDecimal(value, charset, column.getScale());
        case Types.INTEGER:
        case 1118:
            bytes = new byte[4];
            NumberCodec.writeInt(ValueConverter.toInt(value, charset), bytes, 0, 4);
            return bytes;
        case Types.SMALLINT:
            bytes = new byte[2];
            NumberCodec.writeInt(ValueConverter.toShort(value, charset), bytes, 0, 2);
            return bytes;
        case Types.REAL:
            bytes = new byte[4];
            NumberCodec.writeInt(Float.floatToIntBits(ValueConverter.toFloat(value, charset)), bytes, 0, 4);
            return bytes;
        case Types.DOUBLE:
            bytes = new byte[8];
            NumberCodec.writeLong(Double.doubleToLongBits(ValueConverter.toDouble(value, charset, null)), bytes, 0, 8);
            return bytes;
        case Types.TIMESTAMP: {
            Date date = ValueConverter.toDate(value, charset);
            if (date != null) {
                long milliSeconds = Calendars.toMillis(date);
                double time;
                if (date instanceof Time) {
                    time = milliSeconds % 86400000L / 8.64E07;
                } else {
                    time = (milliSeconds + 2209161600000L) / 8.64E07;
                }
                bytes = new byte[8];
                NumberCodec.writeLong(Double.doubleToLongBits(time), bytes, 0, 8);
                return bytes;
            }
            return null;
        }
        case 1112:
            bytes = new byte[8];
            // Type 1112 stores epoch milliseconds here, while writeColumnByType stores the double
            // times 10000.
            NumberCodec.writeLong(ValueConverter.toEpochMillis(value, charset), bytes, 0, 8);
            return bytes;
        default:
            throw ErrorUtil.create("Unknown data type: " + column.getSqlType(),
                    139264);
        }
        // truncate to the column size
        if (data != null && data.length > column.getSize() && column.getSize() > 0) {
            data = ArrayCopier.copyOfRange(data, 0, column.getSize());
        }
        return data;
    }

    /**
     * Decodes a long value from its 12-byte header. Bit 31 of the first 4-byte word means the data
     * follows the header inline. Bit 30 means it fills a single row on another page. Otherwise the
     * word is the total length and the data is chained over several rows. The pointer holds the
     * row in byte 4 and the page in bytes 5-7, and page 0 yields null. LONGVARCHAR values are
     * decoded to strings when the version is nonzero; other types are returned as bytes or as a
     * stream.
     */
    protected static Object readLongValue(ColumnDef colInfo, byte[] bytes, int offset,
            int length, AccessPage page, TablePage table, ChunkReader reader) throws SQLException {
        if (colInfo.fixedLength) {
            return ArrayCopier.copyOfRange(bytes, offset, length);
        }
        // Fewer than 12 bytes cannot hold the header, so no value is decoded.
        if (length < 12) return null;
        int type = NumberCodec.readInt(bytes, offset, 4);
        if ((type & 0x80000000) != 0) {
            // the value is stored inline after the 12 byte header
            length -= 12;
            // An inline value with no bytes after the header is returned as null.
            if (length == 0) return null;
            byte[] data = ArrayCopier.copyOfRange(bytes, offset + 12, length);
            if (isNonZero(page.databaseVersion) && colInfo.getSqlType() == Types.LONGVARCHAR) {
                return AccessPage.decodeString(data, true);
            }
            return data;
        }

        int longColumnPageNumber = NumberCodec.readInt(bytes, offset + 5, 3);
        int longColumnRowNumber = NumberCodec.unsignedByte(bytes[offset + 4]);
        if (longColumnPageNumber == 0) {
            return null;
        }
        if ((type & 0x40000000) != 0) {
            // the value is stored in a single row of another page
            byte[] data = fetchPageData(longColumnPageNumber, longColumnRowNumber, false, 
                    page, table.database, reader);
            if (isNonZero(page.databaseVersion) && colInfo.getSqlType() == Types.LONGVARCHAR) {
                return AccessPage.decodeString(data, true);
            }
            return data;
        }
        // ok, we have a multi-datapage long value
        boolean useLinkedList = table != null && 
            table.database.pageEncryptor != null;
        // Large non-text chains are returned as a stream over file ranges instead of being copied
        // into memory. Each chained row starts with a 4-byte link: byte 0 is the next row and
        // bytes 1-3 the next page, and page 0 ends the chain. Example: a 500-byte row at start
        // 1000 on page 7 with page size 4096 adds a range at 29676 of 496 bytes.
        if (!useLinkedList && type >= 65536
                && colInfo.getSqlType() != Types.LONGVARCHAR) {
            // collect the file ranges of the chained rows instead of reading them
            ByteRangeList rangeList = new ByteRangeList();
            DataPage iPage = null;
            while (true) {
                iPage = table.getPage(longColumnPageNumber, reader);
                int rowLength = iPage.getRowLength(longColumnRowNumber);
                if (rowLength >= 4) {
                    int rowStart = iPage.getRowStart(longColumnRowNumber);
                    rangeList.appendRange(iPage.pageNumber*iPage.pageSize + rowStart + 4, 
                            rowLength - 4);
                    longColumnPageNumber = NumberCodec.readInt(iPage.pageBytes, rowStart + 1, 3);
                    if (longColumnPageNumber != 0) {
                        longColumnRowNumber = NumberCodec.unsignedByte(iPage.pageBytes[rowStart]);
                        continue;
                    }
                }
                // Also reached when a chained row is shorter than its 4-byte link, which ends the
                // range list early.
                return new StorageInputStream(reader, rangeList);
            }
        }
        int memoLength = type;
        byte[] memoData;
        // The buffer starts at the declared length but no larger than one page, so a damaged
        // length word cannot force a huge allocation.
        BinaryWriter writer = new BinaryWriter(Math.min(memoLength, page.pageSize)); // save a few resizes
        while ((memoData = fetchPageData(longColumnPageNumber, longColumnRowNumber, false, 
                page, table.database, reader)) != null) {
            // A row too short for its link header ends the chain; the bytes already collected are
            // returned.
            if (memoData == null || memoData.length < 4) break;
            writer.write(memoData, 4, memoData.length - 4);
            longColumnPageNumber = NumberCodec.readInt(memoData, 1, 3);
            if (longColumnPageNumber == 0) break;
            longColumnRowNumber = NumberCodec.unsignedByte(memoData[0]);
        }
        memoData = writer.toByteArray();
        if (isNonZero(page.databaseVersion) && colInfo.getSqlType() == Types.LONGVARCHAR) {
            return AccessPage.decodeString(memoData, true);
        }
        return memoData;
    }

    /**
     * Reads a signed long as an unsigned 64-bit number: a negative value becomes 2^63 plus its low
     * 63 bits. Example: -1 becomes 18446744073709551615.
     */
    private static BigInteger toUnsignedBigInteger(long signedLong) {
        if (signedLong >= 0)
            return new BigInteger(signedLong + "");
        else
            return TWO_63_UNSIGNED_BIAS.add(new BigInteger((signedLong & 0x7FFFFFFFFFFFFFFFL)+ ""));
    }

    /**
     * The BigDecimal form of the same unsigned conversion, used to build decimal magnitudes.
     */
    private static BigDecimal toUnsignedBigDecimal(long signedLong) {
        BigDecimal bigDecimal;
        if (signedLong >= 0)
            bigDecimal = new BigDecimal(signedLong + "");
        else
            bigDecimal = TWO_63.add(new BigDecimal((signedLong & 0x7FFFFFFFFFFFFFFFL) + ""));
        return bigDecimal;
    }

    /**
     * Returns 10^exponent for exponents 0 to 63 and caches each result under the array's lock. The
     * lock is reentrant, so the recursive calls for larger exponents do not block. Below 10 an int
     * is used, from 10 to 18 a long starting at 10^9, and from 19 up products of 10^18 pieces.
     * Example: exponent 40 gives 10^18 times 10^18 times 10^4.
     */
    private static final BigDecimal powerOfTen(int exponent) {
        synchronized (POWERS_OF_TEN) {
            if (POWERS_OF_TEN[exponent] == null) {
                if (exponent < 10) {
                    int value = 1;
                    for (int i = 0; i < exponent; i++) 
                        value *= 10;
                    POWERS_OF_TEN[exponent] = new BigDecimal(value + "");
                } else if (exponent >= 19) {
                    long jj = 0x0DE0B6B3A7640000L;
                    BigDecimal value = powerOfTen(18);
                    for (int i = exponent - 18; i > 0; i -= 18) {
                        if (i <= 18) {
                            value = value.multiply(powerOfTen(i));
                            break;
                        } else {
                            value = value.multiply(powerOfTen(18));
                        }
                    }
                    POWERS_OF_TEN[exponent] = value;
                } else {
                    long value = 1000000000l;
                    for (int i = 9; i < exponent; i++) 
                        value *= 10;
                    POWERS_OF_TEN[exponent] = new BigDecimal(value + "");
                }
            }
        }
        return POWERS_OF_TEN[exponent];
    }

    /**
     * Reads the 17-byte decimal layout. Byte 0 holds the sign in bit 7. Bytes 1-8 form the upper
     * 64 bits and bytes 9-16 the lower 64 bits, each built from two 4-byte words. The magnitude is
     * upper times 2^64 plus lower, read as unsigned, then divided by 10^scale. Example: magnitude
     * 12345 at scale 2 gives 123.45, rounded half-even at 2 digits.
     */
    private static Object readDecimal(byte[] bytes, int offset, int length, int scale)
            throws SQLException {
        boolean negative = (bytes[offset] & 0x80) != 0;
        long lowPart = (NumberCodec.readLong(bytes, offset + 9, 4) << 32)
                | NumberCodec.readLong(bytes, offset + 13, 4);
        long middlePart = (NumberCodec.readLong(bytes, offset + 1, 4) << 32)
                | NumberCodec.readLong(bytes, offset + 5, 4);
        BigDecimal va;
        if (middlePart == 0) {
            // Whole numbers skip BigDecimal: an Integer below Integer.MAX_VALUE, otherwise a Long.
            // A lower half with its top bit set becomes an unsigned BigInteger, with the sign
            // applied after.
            if (scale == 0) {
                if (lowPart >= 0) {
                    if (lowPart < Integer.MAX_VALUE) {
                        return ValueConverter.toInteger(negative ? (-(int) (lowPart)) : (int) (lowPart));
                    } else {
                        return ValueConverter.toLongValue(negative ? -lowPart : lowPart);
                    }
                } else {
                    BigInteger bi = toUnsignedBigInteger(lowPart);
                    if (negative) {
                        bi = bi.negate();
                    }
                    return bi;
                }
            }
            va = toUnsignedBigDecimal(lowPart);
        } else {
            va = 
                toUnsignedBigDecimal(middlePart).multiply(TWO_64).add(toUnsignedBigDecimal(lowPart));
        }
        if (scale > 0) {
            va = va.divide(powerOfTen(scale), scale, BigDecimal.ROUND_HALF_EVEN);
        }
        if (negative) {
            va = va.negate();
        }
        return va;
    }

    /**
     * Writes the layout readDecimal reads. The sign goes to bit 7 of byte 0, and the magnitude is
     * scaled by 10^scale to a whole number. It is stored as 32-bit words from the least
     * significant at bytes 13-16 up through 9-12, 5-8 and 1-4. The loop stops at zero or after
     * four words, so at most 128 bits are stored. Example: 123.45 at scale 2 stores 12345 in bytes
     * 13-16 and leaves the rest zero.
     */
    protected static byte[] encodeDecimal(Object value, String charset, int scale) throws SQLException {
        byte[] bytes = new byte[17];
        BigDecimal va = ValueConverter.toScaledBigDecimal(value, scale, charset);
        int signum = va.signum();
        if (signum < 0) {
            bytes[0] |= 0x80;
            va = va.negate();
        }
        if (scale > 0) {
            va = va.multiply(powerOfTen(scale));
        }
        BigInteger bigInt = va.toBigInteger();
        int i = 13;
        while (i >= 1 && bigInt.signum() > 0) {
            long uint = bigInt.remainder(TWO_32).longValue();
            NumberCodec.writeLong(uint, bytes, i, 4);
            bigInt = bigInt.divide(TWO_32);
            i -= 4;
        }
        return bytes;
    }

    /**
     * Locates every column of row ref in rowstate without decoding values, returning true on
     * success. position is reset to 0 first, so a false result leaves no column count from an
     * earlier row. Empty pages, ref not below rowCount and deleted rows give false. An overflow
     * row is read from its target page, including a target marked deleted, and laid out from index
     * 0 of the copied bytes. A normal row is laid out in place in pageBytes between rowStart and
     * rowEnd.
     */
    protected boolean readRowLayout(RowState rowstate, int ref, TablePage table, ChunkReader reader)
            throws SQLException {
        rowstate.exhausted = false;
        rowstate.position = 0;
        if (!(rowCount != 0 && ref < rowCount)) return false;
        // make sure rowNumber is valid
        int rowHeader = getRowHeader(ref);
        boolean deleted = (rowHeader & 0x8000) != 0;
        if (deleted) return false;
        int rowStart = rowHeader & OFFSET_MASK;
        int rowEnd = getRowEnd(ref);
        try {
            if ((rowHeader & 0x4000) != 0) {
                // overflow row
                if (rowEnd - rowStart >= 4) {
                    rowstate.page = AccessDatabase.readDataPage(NumberCodec.readInt(pageBytes,
                            rowStart + 1, 3), table, table.database, reader);
                    // The target page and row index are kept in rowstate so callers know where the
                    // row's bytes came from.
                    rowstate.index = NumberCodec.unsignedByte(pageBytes[rowStart]);
                    byte[] bytes = rowstate.page.readRow(rowstate.index, true, table.database, reader);
                    if (bytes == null) return false;
                    decodeRowLayout(rowstate, table, bytes, 0, bytes.length);
                    return true;
                }
                if (rowEnd != rowStart) {
                    return false;
                }
            } else {
                decodeRowLayout(rowstate, table, pageBytes, rowStart, rowEnd);
                return true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            // Index errors while reading the row become an SQLException that reports file byte
            // positions, as in readRow.
            throw ErrorUtil.create("Please email us invalid data from "
                    + (pageNumber * pageSize + rowStart) + " to "
                    + (pageNumber * pageSize + rowEnd) + " in " + reader
                    + ". If possible, you can email us data from " + (pageNumber * pageSize)
                    + " to " + ((pageNumber + 1) * pageSize), e,
                    139264);
        }
        return false;
    }

    /**
     * Fills state with the position and size of each column so values can be decoded later without
     * re-reading the row tables. length is the end index in bytes, and offsets stored in state are
     * absolute indexes into that array. position receives the stored column count. The state
     * arrays must be large enough for every column number and for one more entry than the variable
     * count.
     */
    protected static void decodeRowLayout(RowState state, TablePage table, 
            byte[] bytes, int offset, int length) throws SQLException {
        state.buffer = bytes;
        state.offset = offset;
        state.length = length - offset;
        int rowOffset = offset;
        int rowLength = length;
        int columnCount;
        // how many columns in this row?
        if (isNonZero(table.databaseVersion)) {
            columnCount = NumberCodec.readInt(bytes, rowOffset, 2);
            rowOffset += 2;
        } else {
            columnCount = NumberCodec.unsignedByte(bytes[rowOffset]);
            rowOffset += 1;
        }
        state.position = columnCount;
        int off = rowLength - ((columnCount + 7) / 8);
        // nullBitmap stays at the start of the bitmap, while off walks backward over the count and
        // offset entries.
        int nullBitmap = off;
        int fixedColumsCount = 0;
        if (table.fixedColumnCount > 0) {
            if (isNonZero(table.databaseVersion)) {
                off -= 2;
                // The count read just before the bitmap is the same value readColumnValue calls
                // varColumnCount. A count larger than table.fixedColumnCount is treated as 0, so
                // no variable column is located.
                fixedColumsCount = NumberCodec.readInt(bytes, off, 2);
            } else {
                off -= 1;
                fixedColumsCount = NumberCodec.unsignedByte(bytes[off]);
            }
            if (fixedColumsCount > table.fixedColumnCount) fixedColumsCount = 0;
        }
        // The stored column count minus the variable count gives how many fixed values the row
        // holds, which limits fixed columns below.
        int fixColumnCount = columnCount - fixedColumsCount;
        if (table.fixedColumnCount > 0) {
            // dynamic columns are present in the row
            if (isNonZero(table.databaseVersion)) {
                // Two-byte offsets are read backward, one more than the count, so each column has
                // both its start and its end.
                for (int i = 0; i < fixedColumsCount + 1; ++i) {
                    off -= 2;
                    state.starts[i] = NumberCodec.readInt(bytes, off, 2);
                }
            } else {
                // single byte offsets, with jump entries for every 256 bytes
                int doff = (rowLength - offset - 1) / 256;
                int start = off - 1;
                int end = start - doff;
                if (((end - offset - fixedColumsCount) / 256) < doff) {
                    --doff;
                }
                for (int j = 0, i = 0; i < fixedColumsCount + 1; ++i) {
                    while (j < doff && i == NumberCodec.unsignedByte(bytes[start - j])) {
                        ++j;
                    }
                    state.starts[i] = NumberCodec.unsignedByte(bytes[end - i])
                            + (j * 256);
                }
            }
        }

        for (int i = 0; i < table.columnTotal; ++i) {
            ColumnDef colInfo = table.columns[i];
            int columnIndex = colInfo.getColumnNumber();
            // Columns the row does not store, for example ones added after the row was written,
            // are reported as null.
            if (!(columnIndex < columnCount)) {
                state.nullFlags[columnIndex] = true;
                state.offsets[columnIndex] = 0;
                state.sizes[columnIndex] = 0;
            } else {
                state.nullFlags[columnIndex] = ((bytes[nullBitmap
                        + (colInfo.getColumnNumber() / 8)] & (1 << (colInfo.getColumnNumber() % 8))) == 0);
                if (state.nullFlags[columnIndex]) {
                    state.offsets[columnIndex] = 0;
                    state.sizes[columnIndex] = 0;
                    continue;// NULL
                }

                if (colInfo.fixedLength) {
                    // The fixed check here uses colInfo.ordinal against the fixed count, whereas
                    // readColumnValue uses fixedIndex.
                    if (colInfo.ordinal < fixColumnCount) {
                        // read fixed column data
                        state.offsets[columnIndex] = rowOffset + colInfo.fixedOffset;
                        state.sizes[columnIndex] = colInfo.getSize();
                        continue;
                    }
                } else if (colInfo.varIndex < fixedColumsCount) {
                    // read dynamic column data
                    state.offsets[columnIndex] = offset
                            + state.starts[colInfo.varIndex];
                    state.sizes[columnIndex] = state.starts[colInfo.varIndex + 1]
                            - state.starts[colInfo.varIndex];
                    // A negative size means the next start lies below this one. The span to the
                    // end of the row is tried instead, and if that is also negative the column
                    // falls through to null.
                    if (state.sizes[columnIndex] >= 0) {
                        continue;
                    } else {
                        state.sizes[columnIndex] = state.length
                                - state.starts[colInfo.varIndex];
                        if (state.sizes[columnIndex] >= 0) {
                            continue;
                        }
                    }
                }
                // Any column that could not be located is reported as null with zero offset and
                // size.
                state.nullFlags[columnIndex] = true;
                state.offsets[columnIndex] = 0;
                state.sizes[columnIndex] = 0;
            }
        }
    }

    /** Decodes the column values of a row into values. */
    protected void readRowValues(Object[] values, RowState rowstate, int ref, TablePage table, ChunkReader reader)
            throws SQLException {
        // The boolean result is not checked; position stays 0 for a missing or deleted row, so the
        // loop is skipped and values keeps its earlier contents.
        readRowLayout(rowstate, ref, table, reader);
        if (rowstate.position > 0) {
            for (int i = 0; i < table.columnTotal; ++i) {
                ColumnDef colInfo = table.columns[i];
                // This page is passed as the page context even when the row bytes came from an
                // overflow target, so long values use this page's version and page size.
                values[i] = decodeColumn(colInfo, rowstate.nullFlags[colInfo.getColumnNumber()], 
                        rowstate.buffer, 
                        rowstate.offsets[colInfo.getColumnNumber()], 
                        rowstate.sizes[colInfo.getColumnNumber()], this, table, reader);
            }
        }
    }

    /**
     * Replaces row ref with new bytes and returns 1 when written, 0 when the page lacks room, and
     * -1 for a deleted row that was not expected. A forwarded row must currently be deleted and
     * must be written as not deleted; its deleted and overflow flags are cleared first. Any other
     * combination with forwardedRow throws. The new data ends where the old row ended, and rows
     * stored below it are moved by the size difference.
     */
    protected int updateRow(int ref, byte[] bytes, boolean deleted, boolean toOverflow,
            boolean forwardedRow, AccessDatabase database, ChunkReader reader) throws SQLException {
        prepareForWrite(database, reader);
        // make sure rowNumber is valid
        int rowHeader = getRowHeader(ref);
        if ((rowHeader & 0x8000) != 0 && !deleted) {
            if (!forwardedRow) return -1;
            // clear the deleted flag
            rowHeader = rowHeader & 0x3fff;
            NumberCodec.writeInt(rowHeader, pageBytes, getRowIndexOffset(ref), 2);
        } else if (forwardedRow) throw ErrorUtil.create(
                        "Failed to undelete a deleted row at " + " Access data page "
                                + pageNumber, 139264);
        int rowStart = rowHeader & OFFSET_MASK;
        int rowEnd = getRowEnd(ref);
        // see if this row will fit in the space of the current row
        int rowLen = bytes.length;
        int oldRowLen = rowEnd - rowStart;
        int extraRowSpace = rowLen - oldRowLen;
        // No new offset entry is added, so only the growth of the row has to fit in the free
        // space.
        if (freeSpace < extraRowSpace) {
            // no room on this page
            if (forwardedRow) {
                // write back the cleared deleted flag
                database.writePageThroughCipher(this, reader);
            }
            return 0;
        }
        // a little more work to do, but there is room on this page
        pageBytes = ArrayCopier.copyOf(pageBytes);
        int newRowStart = rowEnd - rowLen;
        // The last row needs no shift, since the free gap lies directly below it.
        if (extraRowSpace != 0) {
            // we need to move all of the rows before this row up so that the
            // row data is contiguous
            if (ref < rowCount - 1) {
                // Rows after ref sit lower on the page. The block from the lowest row start to the
                // old rowStart moves by -extraRowSpace, and each entry is rewritten with its flags
                // kept. Example: a row growing by 20 moves them 20 bytes toward the header, and
                // shrinking by 20 moves them up.
                int lastRowStart = getRowStart(rowCount - 1);
                ByteArrays.shift(pageBytes, lastRowStart, lastRowStart - extraRowSpace,
                        rowStart - lastRowStart);
                for (int i = rowCount - 1; i > ref; i--) {
                    NumberCodec.writeInt(getRowFlags(i)
                            | (getRowStart(i) - extraRowSpace), pageBytes,
                            getRowIndexOffset(i), 2);
                }
            }
        }
        // The entry is rebuilt from the new start, so any earlier flags on it are replaced by the
        // deleted and toOverflow arguments.
        rowHeader = newRowStart;
        if (deleted) rowHeader |= 0x8000;
        if (toOverflow) rowHeader |= 0x4000;
        NumberCodec.writeInt(rowHeader, pageBytes, getRowIndexOffset(ref), 2);
        // finally, copy the new row data to the page
        System.arraycopy(bytes, 0, pageBytes, newRowStart, bytes.length);
        // write out the updated free space
        if (extraRowSpace != 0) {
            // freeSpace shrinks when the row grows and grows when the row shrinks, and the header
            // bytes 2-3 are kept in step.
            freeSpace -= extraRowSpace;
            NumberCodec.writeInt(freeSpace, pageBytes, 2, 2);
        }
        database.writePageThroughCipher(this, reader);
        return 1;
    }

    protected long insertRow(byte[] bytes, boolean deleted, AccessDatabase database, ChunkReader reader)
            throws SQLException {
        prepareForWrite(database, reader);
        // The new offset entry takes two more bytes, so the data plus two must fit. Otherwise an
        // SQLException is thrown and the page is not changed.
        if (freeSpace < bytes.length + 2) { // add two for new row pointer
            throw ErrorUtil.create("There is only free space " + freeSpace
                    + " for inserting new row with length " + bytes.length
                    + " into " + " Access data page " + pageNumber,
                    139264);
        }
        pageBytes = ArrayCopier.copyOf(pageBytes);
        // The new row ends at the start of the current lowest row. Example: version zero, rowCount
        // 3, lowest start 1500 and a 100-byte row place it at 1400, with its entry at byte 16.
        int rowLocation = getRowEnd(rowCount) - (bytes.length);
        if (deleted) {
            NumberCodec.writeInt(rowLocation | 0x8000, pageBytes,
                    getRowIndexOffset(rowCount), 2);
        } else {
            NumberCodec.writeInt(rowLocation, pageBytes, getRowIndexOffset(rowCount),
                    2);
            // Only a live row raises the cached count; a row inserted as deleted leaves it as is.
            adjustLiveRowCount(true);
        }
        System.arraycopy(bytes, 0, pageBytes, rowLocation, bytes.length);
        // update free space, including the new row pointer
        freeSpace -= bytes.length + 2;
        NumberCodec.writeInt(freeSpace, pageBytes, 0x02, 2);
        // update row count
        rowCount++;
        // The row count goes to 0x08 for version 0 and to 0x0c otherwise, the slot parseHeader
        // reads it from.
        NumberCodec.writeInt(rowCount, pageBytes, (databaseVersion == 0 ? 0x08 : 0x0c),
                2);
        database.writePageThroughCipher(this, reader);
        // The new row's index is rowCount - 1; it is packed with this page number into the
        // returned reference.
        return TablePage.packRef(this.pageNumber, rowCount - 1);
    }

    /**
     * Marks row ref deleted and returns the row's bytes as read just before deletion, or null when
     * it was already deleted. For an overflow row these are the target row's bytes. The freed
     * bytes go back to freeSpace, and rows stored below are moved up so the free gap stays in one
     * piece.
     */
    protected byte[] deleteRow(int ref, TablePage table, ChunkReader reader) throws SQLException {
        int rowHeader = getRowHeader(ref);
        if ((rowHeader & 0x8000) != 0) {
            return null;
        }
        // make sure we can work on this page        
        pageBytes = ArrayCopier.copyOf(pageBytes);
        prepareForWrite(table.database, reader);
        // The row is read before its entry changes, because afterwards getRow would see it as
        // deleted and return null.
        byte[] bytesOfDeletedRow = getRow(ref, table.database, reader);
        int rowEnd = getRowEnd(ref);
        // mark the row deleted, pointing at its end
        NumberCodec.writeInt(0xC000 | rowEnd, pageBytes, getRowIndexOffset(ref), 2);
        adjustLiveRowCount(false);
        int rowStart = rowHeader & OFFSET_MASK;
        int extraSpace = rowEnd - rowStart;
        // The page is handed to writePageThroughCipher only inside this branch, that is, when the
        // row had at least one byte.
        if (extraSpace > 0) {
            freeSpace += extraSpace;
            NumberCodec.writeInt(freeSpace, pageBytes, 0x02, 2);
            // now update the pointers for rows which are located earlier on the page
            for (int i = ref + 1; i < rowCount; i++) {
                // rowStart carries the previous row's old start, which is where row i's data used
                // to end. Example: deleting 3000-3200 frees 200, and a row at 2900-3000 moves to
                // 3100 with its entry set to 3100.
                int origRowEnd = rowStart;
                rowStart = getRowStart(i);
                if (rowStart < origRowEnd) {
                    // shuffle earlier row location later
                    ByteArrays.shift(pageBytes, rowStart, rowStart + extraSpace, origRowEnd
                            - rowStart);
                }
                NumberCodec.writeInt(getRowFlags(i)
                        | (rowStart + extraSpace), pageBytes, getRowIndexOffset(i), 2);
            }
            table.database.writePageThroughCipher(this, reader);
        }
        return bytesOfDeletedRow;
    }
}
