/*
 * Reads, changes and decodes the rows of one Access data page, and converts single field values
 * between Java objects and stored bytes. A header with free space, next page id and row count is
 * followed by a table of 2-byte row entries, and row bytes are packed from the page end downward.
 * Each entry keeps the row start in its low 13 bits with flag bits above. Changing methods reload
 * the page, edit data and pass it to AccessDatabase.writePage; reading goes through loadRowLayout
 * and parseRowLayout into a CursorSnapshot, then decodeFieldValue for each column.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.SegmentList;
import com.valsalia.concurrent.ConcurrentFile;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ByteBuilder;
import com.valsalia.global.Constants;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.DateTimeFactory;
import com.valsalia.global.ValueConverter;
import com.valsalia.global.ValueSource;
import com.valsalia.sql.SegmentedLob;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;

class DataPage extends AccessPage {
    private static final int OFFSET_MASK = 8191;
    /**
     * Bytes left between the end of the row entry table and the start of the lowest row;
     * readHeader recomputes it, and each change stores the new value at bytes 2..3.
     */
    int freeSpace;
    int nextPageId;
    int rowCount;
    /**
     * Byte position of row 0's entry: 10, or 14 when options is non-zero, since the 2-byte row
     * count sits just before it at 8 or 12.
     */
    int rowOffsetTable;
    /**
     * Count of rows without the deleted bit, cached by countActiveRowsUpTo; -1 means unknown.
     */
    protected int activeRowCount = -1;
    /**
     * These constants read a 64-bit word as unsigned and combine two such words into a 128-bit
     * decimal magnitude.
     */
    private static final BigInteger TWO_POW_63 = new BigInteger("8000000000000000", 16);
    private static final BigInteger TWO_POW_32 = new BigInteger("100000000", 16);
    private static final BigDecimal TWO_POW_64_DECIMAL = new BigDecimal("18446744073709551616");
    private static final BigDecimal TWO_POW_63_DECIMAL = new BigDecimal("9223372036854775808");
    /**
     * Filled lazily by powerOfTen; its length of 64 limits exponents to 0..63.
     */
    private static final BigDecimal[] POWERS_OF_TEN = new BigDecimal[64];

    protected DataPage(AccessPage owner, int pageIndex, byte[] pageData) throws SQLException {
        super(owner, pageIndex, pageData);
    }

    /**
     * Refreshes from the file only while the database's lockHolder has a lockFile; the header is
     * then parsed again and the active count reset to unknown, since the reloaded rows may differ.
     */
    protected void reload(AccessDatabase database, ConcurrentFile file) throws SQLException {
        if (database.lockHolder.lockFile != null) {
            database.reloadPage(this, file);
            this.readHeader();
            this.activeRowCount = -1;
        }

    }

    /**
     * Parses the header of a type-1 page and throws for any other page type.
     */
    protected void readHeader() throws SQLException {
        if (this.getPageType() != 1) {
            throw ConversionErrors.create("An invalid Access data page " + this.pageNumber, 139264);
        } else {
            this.freeSpace = BigEndianWriter.readUnsigned(this.data, 2, 2);
            this.nextPageId = BigEndianWriter.readUnsigned(this.data, 4, 4);
            // The row count follows a header of 8 bytes, or 12 when options is non-zero.
            int offset = 8;
            if (isNonZero(this.options)) {
                offset += 4;
            }

            this.rowCount = BigEndianWriter.readUnsigned(this.data, offset, 2);
            offset += 2;
            this.rowOffsetTable = offset;
            // The stored free space is replaced by the real gap. Example: pageSize 4096, options
            // 0, 3 rows with row 2 starting at 3900: the entry table ends at 10 + 3*2 = 16, so
            // freeSpace becomes 3900 - 16 = 3884. With no rows the gap runs from 10 to the page
            // size.
            int entryEnd = this.getRowEntryPosition(this.rowCount);
            int dataStart = this.getRowEnd(this.rowCount);
            if (this.freeSpace != dataStart - entryEnd) {
                this.freeSpace = dataStart - entryEnd;
            }

        }
    }

    /**
     * Counts over the whole page, so the result comes from or fills the cache.
     */
    protected int getActiveRowCount() {
        return this.countActiveRowsUpTo(this.rowCount - 1);
    }

    /**
     * Keeps a known count in step with an insert or delete; an unknown count stays -1 and is
     * rebuilt on the next full count.
     */
    private void adjustActiveCount(boolean increment) {
        if (this.activeRowCount >= 0) {
            if (increment) {
                ++this.activeRowCount;
            } else {
                --this.activeRowCount;
            }
        }

    }

    /**
     * Counts rows 0..lastRow whose deleted bit is clear. A lastRow beyond the last row is clamped
     * to it; only a count over the whole page is cached, under the page's lock, while shorter
     * ranges are counted afresh on each call. On an empty page lastRow becomes -1, the cached path
     * runs and the count is 0.
     */
    protected int countActiveRowsUpTo(int lastRow) {
        if (lastRow >= this.rowCount) {
            lastRow = this.rowCount - 1;
        }

        if (lastRow == this.rowCount - 1) {
            // the count over the whole page is cached
            synchronized (this) {
                if (this.activeRowCount < 0) {
                    this.activeRowCount = 0;

                    for (int row = 0; row <= lastRow; ++row) {
                        if ((this.getRawRowEntry(row) & '耀') == 0) {
                            ++this.activeRowCount;
                        }
                    }
                }

                return this.activeRowCount;
            }
        } else {
            int count = 0;

            for (int row = 0; row <= lastRow; ++row) {
                if ((this.getRawRowEntry(row) & '耀') == 0) {
                    ++count;
                }
            }

            return count;
        }
    }

    /**
     * The row number is not range-checked here, so it must lie in 0..rowCount-1.
     */
    protected boolean isActiveRow(int row) {
        return (this.getRawRowEntry(row) & '耀') == 0;
    }

    /**
     * Builds a blank type-1 page of table.pageSize bytes with no rows; the free space written at
     * bytes 2..3 is everything past the header. Example: pageSize 4096 with options 0 leaves 4096
     * - 10 = 4086 free.
     */
    protected static byte[] createEmptyPage(TableDefinition table, boolean longValuePage) {
        byte[] page = new byte[table.pageSize];
        page[0] = 1;
        page[1] = 1;
        if (longValuePage) {
            // "LVAL" marker
            page[4] = 76;
            page[5] = 86;
            page[6] = 65;
            page[7] = 76;
        } else {
            // A normal data page records the owning table's page number at bytes 4..7.
            BigEndianWriter.writeBigEndian(table.pageNumber, page, 4, 4);
        }

        int offset = 8;
        if (isNonZero(table.options)) {
            offset += 4;
        }

        BigEndianWriter.writeBigEndian(0, page, offset, 2);
        offset += 2;
        BigEndianWriter.writeBigEndian(page.length - offset, page, 2, 2);
        return page;
    }

    /**
     * Reads a row by page number with the database as owner; deleted rows give null, but a row
     * reached through an overflow pointer is read even if deleted.
     */
    protected static byte[] fetchPage(int pageIndex, int row, AccessDatabase database, ConcurrentFile file) throws SQLException {
        return fetchPageFrom(pageIndex, row, false, database, database, file);
    }

    /**
     * Loads the page through AccessDatabase.getDataPage and reads one row; includeDeleted lets an
     * overflow pointer reach a target row whose own entry carries the deleted bit.
     */
    private static byte[] fetchPageFrom(int pageIndex, int row, boolean includeDeleted, AccessPage owner, AccessDatabase database, ConcurrentFile file) throws SQLException {
        return AccessDatabase.getDataPage(pageIndex, owner, database, file).readRowData(row, includeDeleted, database, file);
    }

    protected byte[] readRow(int row, AccessDatabase database, ConcurrentFile file) throws SQLException {
        return this.readRowData(row, false, database, file);
    }

    /**
     * Returns a copy of a row's bytes, or null for a row number outside 0..rowCount-1, or for a
     * deleted row unless includeDeleted is set.
     */
    private byte[] readRowData(int row, boolean includeDeleted, AccessDatabase database, ConcurrentFile file) throws SQLException {
        if (row >= 0 && row < this.rowCount) {
            int entry = this.getRawRowEntry(row);
            // 0x8000 marks a deleted row, 0x4000 a pointer to the row's real location
            if ((entry & '耀') != 0 && !includeDeleted) {
                return null;
            } else {
                int start = entry & 8191;
                int end = this.getRowEnd(row);

                try {
                    // An overflow row holds a 4-byte pointer: the target row number in its first
                    // byte and the page number in the next three, and the target is fetched with
                    // includeDeleted true. A shorter overflow row gives null.
                    if ((entry & '䀀') != 0) {
                        if (end - start >= 4) {
                            int targetPage = BigEndianWriter.readUnsigned(this.data, start + 1, 3);
                            int targetRow = BigEndianWriter.unsignedByte(this.data[start]);
                            return fetchPageFrom(targetPage, targetRow, true, this, database, file);
                        }

                        if (end == start) {
                            return null;
                        }

                        return null;
                    }

                    return ArrayUtil.copyRange(this.data, start, end - start);
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw ConversionErrors.create("Please email us invalid overflow data from " + (this.pageNumber * this.pageSize + start) + " to " + (this.pageNumber * this.pageSize + end) + " in " + file + ". If possible, you can email us data from " + this.pageNumber * this.pageSize + " to " + (this.pageNumber + 1) * this.pageSize, e, 139264);
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Frees a row's space: its entry gets both flag bits and a start equal to its end, so its
     * length becomes 0, and each later row, which lies lower in the page, moves up by the freed
     * length. Returns the old row bytes, or null when the row was already deleted.
     */
    protected byte[] resizeRow(int row, TableDefinition table, ConcurrentFile file) throws SQLException {
        this.reload(table.database, file);
        int entry = this.getRawRowEntry(row);
        if ((entry & '耀') != 0) {
            return null;
        } else {
            this.data = ArrayUtil.copyBytes(this.data);
            byte[] oldRow = this.readRow(row, table.database, file);
            int rowEnd = this.getRowEnd(row);
            // 49152 is 0x8000 | 0x4000, the deleted and overflow bits together.
            BigEndianWriter.writeBigEndian(49152 | rowEnd, this.data, this.getRowEntryPosition(row), 2);
            this.adjustActiveCount(false);
            int start = entry & 8191;
            // shift is the freed length. Example: row 1 at 3900..4000 and row 2 at 3850..3900:
            // shift is 100, row 2's 50 bytes move to 3950..4000, its entry becomes 3950 and
            // freeSpace grows by 100.
            int shift = rowEnd - start;
            if (shift > 0) {
                this.freeSpace += shift;
                BigEndianWriter.writeBigEndian(this.freeSpace, this.data, 2, 2);

                // previousStart is the unshifted start of the row before, which was the unshifted
                // end of this one, so each row moves exactly into the gap above it; entries keep
                // their flag bits.
                for (int next = row + 1; next < this.rowCount; ++next) {
                    int previousStart = start;
                    start = this.getRowStart(next);
                    if (start < previousStart) {
                        ArrayUtil.copy(this.data, start, this.data, start + shift, previousStart - start);
                    }

                    BigEndianWriter.writeBigEndian(this.getRowFlags(next) | start + shift, this.data, this.getRowEntryPosition(next), 2);
                    int combined = previousStart + start;
                }

                table.database.writePage(this, file);
            }

            return oldRow;
        }
    }

    /**
     * Appends a row as the new last entry: its bytes go just below the lowest row and its entry at
     * the end of the table, costing its length plus 2. Example: freeSpace 3884, lowest row
     * starting at 3900 and a 100-byte row: it is written at 3800, freeSpace becomes 3782 and
     * rowCount goes from 3 to 4. Throws when space is short, and returns a pointer to this page
     * and the new row index.
     */
    protected byte[] insertRow(byte[] row, boolean deleted, AccessDatabase database, ConcurrentFile file) throws SQLException {
        this.reload(database, file);
        if (this.freeSpace < 2 + row.length) {
            throw ConversionErrors.create("There is only free space " + this.freeSpace + " for inserting new row with length " + row.length + " into  Access data page " + this.pageNumber, 139264);
        } else {
            this.data = ArrayUtil.copyBytes(this.data);
            int start = this.getRowEnd(this.rowCount) - row.length;
            // A row inserted as deleted carries the deleted bit and leaves the active count
            // unchanged.
            if (deleted) {
                BigEndianWriter.writeBigEndian(start | '耀', this.data, this.getRowEntryPosition(this.rowCount), 2);
            } else {
                BigEndianWriter.writeBigEndian(start, this.data, this.getRowEntryPosition(this.rowCount), 2);
                this.adjustActiveCount(true);
            }

            System.arraycopy(row, 0, this.data, start, row.length);
            this.freeSpace -= row.length + 2;
            BigEndianWriter.writeBigEndian(this.freeSpace, this.data, 2, 2);
            ++this.rowCount;
            // The position readHeader reads the row count from: 8 when options is 0, else 12.
            BigEndianWriter.writeBigEndian(this.rowCount, this.data, this.options == 0 ? 8 : 12, 2);
            database.writePage(this, file);
            return TableDefinition.createRowPointer(this.pageNumber, this.rowCount - 1);
        }
    }

    /**
     * Replaces a row's bytes while keeping its end. Returns -1 for a deleted row when neither
     * deleted nor undelete is set, 0 when growth exceeds freeSpace, and 1 after writing the page;
     * undelete on a live row throws.
     */
    protected int updateRowInPlace(int row, byte[] newRow, boolean deleted, boolean overflow, boolean undelete, AccessDatabase database, ConcurrentFile file) throws SQLException {
        this.reload(database, file);
        int entry = this.getRawRowEntry(row);
        if ((entry & '耀') != 0 && !deleted) {
            if (!undelete) {
                return -1;
            }

            // Masking with 0x3fff drops the deleted and overflow bits but keeps the start; when
            // space then runs short, the page is still written, so the cleared flags are stored
            // although 0 is returned.
            entry &= 0x3fff;
            BigEndianWriter.writeBigEndian(entry, this.data, this.getRowEntryPosition(row), 2);
        } else if (undelete) {
            throw ConversionErrors.create("Failed to undelete a deleted row at  Access data page " + this.pageNumber, 139264);
        }

        int start = entry & 8191;
        int end = this.getRowEnd(row);
        // growth is the change in length, negative for a shorter row.
        int growth = newRow.length - (end - start);
        if (this.freeSpace < growth) {
            if (undelete) {
                database.writePage(this, file);
            }

            return 0;
        } else {
            this.data = ArrayUtil.copyBytes(this.data);
            int newStart = end - newRow.length;
            // Rows after this one lie below it, so their bytes, from the last row's start up to
            // this row's old start, slide down by growth and their entries follow. Example: row 1
            // at 3900..4000 grows from 100 to 130 bytes: growth 30, row 2 at 3850..3900 moves to
            // 3820..3870, row 1 starts at 3870 and freeSpace drops by 30. The last row needs no
            // move.
            if (growth != 0 && row < this.rowCount - 1) {
                int lastStart = this.getRowStart(this.rowCount - 1);
                ArrayUtil.copy(this.data, lastStart, this.data, lastStart - growth, start - lastStart);

                for (int next = this.rowCount - 1; next > row; --next) {
                    BigEndianWriter.writeBigEndian(this.getRowFlags(next) | this.getRowStart(next) - growth, this.data, this.getRowEntryPosition(next), 2);
                }
            }

            int newEntry = newStart;
            if (deleted) {
                newEntry |= '耀';
            }

            if (overflow) {
                newEntry |= '䀀';
            }

            BigEndianWriter.writeBigEndian(newEntry, this.data, this.getRowEntryPosition(row), 2);
            System.arraycopy(newRow, 0, this.data, newStart, newRow.length);
            if (growth != 0) {
                this.freeSpace -= growth;
                BigEndianWriter.writeBigEndian(this.freeSpace, this.data, 2, 2);
            }

            database.writePage(this, file);
            return 1;
        }
    }

    /**
     * Returns {page, row} for a live overflow entry of at least 4 bytes, read as in readRowData,
     * else null; the target row is not loaded.
     */
    protected int[] getOverflowPointer(int row) {
        if (row >= 0 && row < this.rowCount) {
            int entry = this.getRawRowEntry(row);
            if ((entry & '耀') != 0) {
                return null;
            } else {
                int start = entry & 8191;
                int end = this.getRowEnd(row);
                if ((entry & '䀀') != 0 && end - start >= 4) {
                    return new int[]{BigEndianWriter.readUnsigned(this.data, start + 1, 3), BigEndianWriter.unsignedByte(this.data[start])};
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    /**
     * Computed from the entry table alone with no deleted check, so a row freed by resizeRow reads
     * 0.
     */
    protected int getRowLength(int row) {
        return this.getRowEnd(row) - this.getRowStart(row);
    }

    /**
     * Entries are read low byte first; masking with 8191 keeps the low 13 bits, so a row can start
     * anywhere from 0 to 8191.
     */
    private int getRowStart(int row) {
        int position = this.rowOffsetTable + (row << 1);
        return (this.data[position] & 255) + ((this.data[position + 1] & 255) << 8) & 8191;
    }

    /**
     * The top three bits of an entry, kept when resizeRow and updateRowInPlace rewrite a start.
     */
    private int getRowFlags(int row) {
        int position = this.rowOffsetTable + (row << 1);
        return (this.data[position] & 255) + ((this.data[position + 1] & 255) << 8) & 0xe000;
    }

    /**
     * Row 0 ends at pageSize and each other row ends where the previous one starts; with row count
     * n, getRowEnd(n) is the start of the lowest row, which readHeader and insertRow use as the
     * top of free space.
     */
    private int getRowEnd(int row) {
        int end;
        if (row == 0) {
            end = this.pageSize;
        } else {
            --row;
            end = this.getRowStart(row);
        }

        return end;
    }

    private int getRawRowEntry(int row) {
        int position = this.rowOffsetTable + (row << 1);
        return (this.data[position] & 255) + ((this.data[position + 1] & 255) << 8);
    }

    private int getRowEntryPosition(int row) {
        return this.rowOffsetTable + (row << 1);
    }

    /**
     * A missing row reads every column as null.
     */
    protected static boolean isColumnNull(TableDefinition table, int columnIndex, byte[] row) {
        return row == null ? true : isColumnNullInRow(table, columnIndex, row, 0, row.length);
    }

    /**
     * The null mask takes the last (count + 7) / 8 bytes of the row, one bit per column, and a
     * column's length field is its bit number; a clear bit means null. Example: 10 columns use 2
     * mask bytes, and bit number 9 is bit 1 of the second one. The count is 2 bytes when options
     * is non-zero, else 1.
     */
    private static boolean isColumnNullInRow(TableDefinition table, int columnIndex, byte[] row, int start, int end) {
        int columnCount;
        if (isNonZero(table.options)) {
            columnCount = BigEndianWriter.readUnsigned(row, start, 2);
        } else {
            columnCount = BigEndianWriter.unsignedByte(row[start]);
        }

        int nullMaskStart = end - (columnCount + 7) / 8;
        AccessColumn column = table.columns[columnIndex];
        return (row[nullMaskStart + column.length / 8] & 1 << column.length % 8) == 0;
    }

    /**
     * Decodes one column straight from a row without a CursorSnapshot, using the same layout as
     * parseRowLayout.
     */
    protected static Object readColumnValue(int columnIndex, byte[] row, int start, int end, TableDefinition table, ConcurrentFile file) throws SQLException {
        int position = start;
        int limit = end;
        int columnCount;
        if (isNonZero(table.options)) {
            columnCount = BigEndianWriter.readUnsigned(row, position, 2);
            position += 2;
        } else {
            columnCount = BigEndianWriter.unsignedByte(row[position]);
            ++position;
        }

        AccessColumn column = table.columns[columnIndex];
        // A column whose bit number is not below the row's column count is not stored in this row
        // and reads as null.
        if (column.length >= columnCount) {
            return null;
        }

        int cursor = limit - (columnCount + 7) / 8;
        if ((row[cursor + column.length / 8] & 1 << column.length % 8) == 0) {
            // A clear null bit still goes through decodeFieldValue, so boolean columns become
            // FALSE rather than null.
            return decodeFieldValue(column, true, (byte[]) null, 0, 0, (AccessPage) null, (TableDefinition) null, (ConcurrentFile) null);
        }

        int variableCount = 0;
        // The variable-column count sits just below the null mask, 2 bytes when options is
        // non-zero, else 1.
        if (table.variableColumnCount > 0) {
            if (isNonZero(table.options)) {
                cursor -= 2;
                variableCount = BigEndianWriter.readUnsigned(row, cursor, 2);
            } else {
                --cursor;
                variableCount = BigEndianWriter.unsignedByte(row[cursor]);
            }
        }

        // A column with autoIncrement set is read radix bytes past the count field for
        // getMaxLength bytes, provided its flags value is below the number of fixed columns; for
        // other columns decimalDigits is the slot in the variable offset table.
        if (column.autoIncrement) {
            if (column.flags < columnCount - variableCount) {
                return decodeFieldValue(column, false, row, position + column.radix, column.getMaxLength(), table, table, file);
            }
        } else if (column.decimalDigits < variableCount) {
            // Offsets are read downward from just below the count, slot 0 first, up to the slot
            // after this column's, whose value marks where this column ends.
            int[] offsets = new int[column.decimalDigits + 2];
            if (table.variableColumnCount > 0) {
                if (isNonZero(table.options)) {
                    for (int i = 0; i < column.decimalDigits + 2; ++i) {
                        cursor -= 2;
                        offsets[i] = BigEndianWriter.readUnsigned(row, cursor, 2);
                    }
                } else {
                    // rows longer than 256 bytes keep a jump table that supplies the high byte of each offset
                    int jumpCount = (end - start - 1) / 256;
                    --cursor;
                    int jumpTable = cursor;
                    int offsetTable = cursor - jumpCount;
                    if ((offsetTable - start - variableCount) / 256 < jumpCount) {
                        --jumpCount;
                    }

                    int highByte = 0;

                    for (int i = 0; i < column.decimalDigits + 2; ++i) {
                        // highByte rises by one each time i equals the next jump entry, so with
                        // jump entries 3 and 5, offsets 0..2 add 0, offsets 3..4 add 256 and
                        // offsets from 5 on add 512.
                        while (highByte < jumpCount && i == BigEndianWriter.unsignedByte(row[jumpTable - highByte])) {
                            ++highByte;
                        }

                        offsets[i] = BigEndianWriter.unsignedByte(row[offsetTable - i]) + highByte * 256;
                    }
                }
            }

            // Offsets count from the row start, and the value runs from this column's offset to
            // the next one.
            return decodeFieldValue(column, false, row, start + offsets[column.decimalDigits], offsets[column.decimalDigits + 1] - offsets[column.decimalDigits], table, table, file);
        }

        // Reached when the column's fixed index or slot lies beyond what the row stores.
        return null;
    }

    /**
     * Fills the snapshot with where each column's bytes lie in rowData between start and end,
     * without decoding them: deleted marks a null or absent column, and offsets and lengths place
     * the rest. snapshot.rowCount receives the count read from the row's first bytes, and
     * positions receives the variable offsets. The snapshot refers to rowData itself.
     */
    protected static void parseRowLayout(CursorSnapshot snapshot, TableDefinition table, byte[] rowData, int start, int end) throws SQLException {
        snapshot.data = rowData;
        snapshot.offset = start;
        snapshot.size = end - start;
        int position = start;
        int limit = end;
        if (isNonZero(table.options)) {
            snapshot.rowCount = BigEndianWriter.readUnsigned(rowData, position, 2);
            position += 2;
        } else {
            snapshot.rowCount = BigEndianWriter.unsignedByte(rowData[position]);
            ++position;
        }

        int cursor = limit - (snapshot.rowCount + 7) / 8;
        int nullMaskStart = cursor;
        int variableCount = 0;
        if (table.variableColumnCount > 0) {
            if (isNonZero(table.options)) {
                cursor -= 2;
                variableCount = BigEndianWriter.readUnsigned(rowData, cursor, 2);
            } else {
                --cursor;
                variableCount = BigEndianWriter.unsignedByte(rowData[cursor]);
            }

            // A variable count above table.nullBitCount is taken as 0, so no offsets are read and
            // each column that needs one ends as null.
            if (variableCount > table.nullBitCount) {
                variableCount = 0;
            }
        }

        // Columns with autoIncrement set are placed only when their flags value is below this
        // count.
        int fixedCount = snapshot.rowCount - variableCount;
        if (table.variableColumnCount > 0) {
            if (isNonZero(table.options)) {
                for (int i = 0; i < variableCount + 1; ++i) {
                    cursor -= 2;
                    snapshot.positions[i] = BigEndianWriter.readUnsigned(rowData, cursor, 2);
                }
            } else {
                // rows longer than 256 bytes keep a jump table that supplies the high byte of each offset
                int jumpCount = (end - start - 1) / 256;
                --cursor;
                int jumpTable = cursor;
                int offsetTable = cursor - jumpCount;
                if ((offsetTable - start - variableCount) / 256 < jumpCount) {
                    --jumpCount;
                }

                int highByte = 0;

                for (int i = 0; i < variableCount + 1; ++i) {
                    while (highByte < jumpCount && i == BigEndianWriter.unsignedByte(rowData[jumpTable - highByte])) {
                        ++highByte;
                    }

                    snapshot.positions[i] = BigEndianWriter.unsignedByte(rowData[offsetTable - i]) + highByte * 256;
                }
            }
        }

        // Every path that does not continue ends in the reset below, so null, absent or
        // unplaceable columns all read as deleted with offset and length 0.
        for (int index = 0; index < table.columnCount; ++index) {
            AccessColumn column = table.columns[index];
            if (column.length < snapshot.rowCount) {
                snapshot.deleted[index] = (rowData[nullMaskStart + column.length / 8] & 1 << column.length % 8) == 0;
                if (!snapshot.deleted[index]) {
                    if (column.autoIncrement) {
                        if (column.flags < fixedCount) {
                            snapshot.offsets[index] = position + column.radix;
                            snapshot.lengths[index] = column.getMaxLength();
                            continue;
                        }
                    } else if (column.decimalDigits < variableCount) {
                        snapshot.offsets[index] = start + snapshot.positions[column.decimalDigits];
                        snapshot.lengths[index] = snapshot.positions[column.decimalDigits + 1] - snapshot.positions[column.decimalDigits];
                        // A negative length, from offsets out of order, falls back to the rest of
                        // the row from this column's offset; if that is negative too the column is
                        // treated as null.
                        if (snapshot.lengths[index] >= 0) {
                            continue;
                        }

                        snapshot.lengths[index] = snapshot.size - snapshot.positions[column.decimalDigits];
                        if (snapshot.lengths[index] >= 0) {
                            continue;
                        }
                    }
                }
            }

            snapshot.deleted[index] = true;
            snapshot.offsets[index] = 0;
            snapshot.lengths[index] = 0;
        }

    }

    /**
     * Loads the row layout and decodes every column into values, passing this page as owner. When
     * loadRowLayout finds no row the count stays 0 and values is left untouched.
     */
    protected void fillRowValues(Object[] values, CursorSnapshot snapshot, int row, TableDefinition table, ConcurrentFile file) throws SQLException {
        this.loadRowLayout(snapshot, row, table, file);
        if (snapshot.rowCount > 0) {
            for (int index = 0; index < table.columnCount; ++index) {
                values[index] = decodeFieldValue(table.columns[index], snapshot.deleted[index], snapshot.data, snapshot.offsets[index], snapshot.lengths[index], this, table, file);
            }
        }

    }

    /**
     * Sets up the snapshot for one row and reports whether a row was found; out-of-range rows,
     * deleted rows and overflow rows that are too short or lead to no row give false.
     */
    protected boolean loadRowLayout(CursorSnapshot snapshot, int row, TableDefinition table, ConcurrentFile file) throws SQLException {
        snapshot.ended = false;
        // Reset first, so a false return leaves a count of 0, which fillRowValues checks.
        snapshot.rowCount = 0;
        if (this.rowCount != 0 && row < this.rowCount) {
            int entry = this.getRawRowEntry(row);
            if ((entry & '耀') != 0) {
                return false;
            } else {
                int start = entry & 8191;
                int end = this.getRowEnd(row);

                try {
                    if ((entry & '䀀') != 0) {
                        if (end - start >= 4) {
                            // For an overflow row the snapshot records the target page and row,
                            // and the target is read even if deleted and parsed from offset 0 of
                            // the returned bytes.
                            snapshot.page = AccessDatabase.getDataPage(BigEndianWriter.readUnsigned(this.data, start + 1, 3), table, table.database, file);
                            snapshot.pageIndex = BigEndianWriter.unsignedByte(this.data[start]);
                            byte[] rowData = snapshot.page.readRowData(snapshot.pageIndex, true, table.database, file);
                            if (rowData == null) {
                                return false;
                            } else {
                                parseRowLayout(snapshot, table, rowData, 0, rowData.length);
                                return true;
                            }
                        } else if (end != start) {
                            return false;
                        } else {
                            return false;
                        }
                    } else {
                        // A normal row is parsed in place, so snapshot.data is this page's own
                        // array.
                        parseRowLayout(snapshot, table, this.data, start, end);
                        return true;
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    throw ConversionErrors.create("Please email us invalid data from " + (this.pageNumber * this.pageSize + start) + " to " + (this.pageNumber * this.pageSize + end) + " in " + file + ". If possible, you can email us data from " + this.pageNumber * this.pageSize + " to " + (this.pageNumber + 1) * this.pageSize, e, 139264);
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Turns one field's bytes into a Java value by the column's type code: java.sql.Types numbers
     * such as -7 BIT, 16 BOOLEAN, 4 INTEGER and 93 TIMESTAMP, plus codes above 1000.
     */
    protected static Object decodeFieldValue(AccessColumn column, boolean isNull, byte[] bytes, int offset, int length, AccessPage owner, TableDefinition table, ConcurrentFile file) throws SQLException {
        switch (column.getSqlType()) {
            case -7:
            case 16:
                // Boolean fields store no bytes: the null bit is the value, set meaning TRUE, so
                // these columns never decode to null.
                return isNull ? Boolean.FALSE : Boolean.TRUE;
            default:
                // Every other type returns null for a null field before reading any bytes, which
                // may then be null.
                if (isNull) {
                    return null;
                }

                switch (column.getSqlType()) {
                    case -6:
                    // One unsigned byte, so the value is 0..255.
                    case 1116:
                        return new Short(BigEndianWriter.unsignedByte(bytes[offset]));
                    case -5:
                        return ValueConverter.boxLong(BigEndianWriter.readBigEndianLong(bytes, offset, 8));
                    case -3:
                        return ArrayUtil.padBytes(ArrayUtil.copyRange(bytes, offset, length), (byte) 0);
                    case -2:
                    case 1117:
                        return ArrayUtil.copyRange(bytes, offset, length);
                    case -1:
                    case 1114:
                        return readLongValue(column, bytes, offset, length, owner, table, file);
                    case 1:
                    case 12:
                        // With options 0 text comes back as raw bytes rather than a String;
                        // otherwise decodeTextRange builds it.
                        if (isZero(table.options)) {
                            return ArrayUtil.copyRange(bytes, offset, length);
                        }

                        return decodeTextRange(bytes, offset, length, true);
                    case 2:
                    case 3:
                        return readDecimalValue(bytes, offset, length, column.getDecimalScale());
                    case 4:
                    case 1118:
                        return ValueConverter.boxInt(BigEndianWriter.readUnsigned(bytes, offset, 4));
                    case 5:
                        return new Short((short) BigEndianWriter.readUnsigned(bytes, offset, 2));
                    case 7:
                        // An offset or length outside the array gives null instead of an
                        // exception.
                        if (offset >= 0 && offset + length <= bytes.length) {
                            return new Float(Float.intBitsToFloat(BigEndianWriter.readUnsigned(bytes, offset, length)));
                        }

                        return null;
                    case 8:
                        if (offset >= 0 && offset + length <= bytes.length) {
                            return new Double(Double.longBitsToDouble(BigEndianWriter.readBigEndianLong(bytes, offset, length)));
                        }

                        return null;
                    // The day count is multiplied by milliseconds per day and 0.5 added before
                    // truncating, so a non-negative value rounds to the nearest millisecond: 1.25
                    // days gives 108000000 ms before the constant is subtracted.
                    case 93:
                        // days since 1899-12-30 stored as a double
                        return ValueConverter.timestampFromMillis(DateTimeFactory.fromOleMillis((long) (Double.longBitsToDouble(BigEndianWriter.readBigEndianLong(bytes, offset, length)) * 8.64E07 + 0.5) - 2209161600000L));
                    case 1112:
                        // Only an 8-byte field is read; any other length gives null.
                        return length != 8 ? null : ValueConverter.fromFixed4(BigEndianWriter.readBigEndianLong(bytes, offset, length));
                    default:
                        throw ConversionErrors.create("Unknown data type: " + column.getSqlType(), 139264);
                }
        }
    }

    /**
     * Reads a value by type code alone, without an AccessColumn or null mask, taking a charset for
     * text. Unlike decodeFieldValue, booleans come from their bytes with 0 as FALSE, text is
     * always a String, and unknown codes fall back to raw bytes instead of throwing.
     */
    protected static Object readValueByType(int options, int sqlType, byte[] bytes, int offset, int length, String charset) throws SQLException {
        switch (sqlType) {
            case -7:
            case 16:
                return BigEndianWriter.readBigEndian(bytes, offset, length) == 0 ? Boolean.FALSE : Boolean.TRUE;
            case -6:
            case 1116:
                return new Short(BigEndianWriter.unsignedByte(bytes[offset]));
            case -5:
                return ValueConverter.boxLong(BigEndianWriter.readBigEndianLong(bytes, offset, 8));
            case -2:
            case 1117:
                return ArrayUtil.copyRange(bytes, offset, length);
            case -1:
            case 1:
            case 12:
                if (isZero(options)) {
                    byte[] trimmed = ArrayUtil.padBytes(ArrayUtil.copyRange(bytes, offset, length), (byte) 32);
                    // The shared EMPTY_BYTES and EMPTY_CHARS arrays are compared by identity, so
                    // an empty result from padBytes or padChars becomes null.
                    if (trimmed == Constants.EMPTY_BYTES) {
                        trimmed = null;
                    }

                    return ValueConverter.toStr(trimmed, charset);
                } else {
                    char[] chars = ArrayUtil.padChars(decodeChars(bytes, offset, length), ' ');
                    if (chars == Constants.EMPTY_CHARS) {
                        return null;
                    }

                    return ValueConverter.charsToString(chars);
                }
            case 4:
                return ValueConverter.boxInt(BigEndianWriter.readUnsigned(bytes, offset, 4));
            case 5:
                return new Short((short) BigEndianWriter.readUnsigned(bytes, offset, 2));
            case 7:
                if (offset >= 0 && offset + length <= bytes.length) {
                    return new Float(Float.intBitsToFloat(BigEndianWriter.readUnsigned(bytes, offset, length)));
                }

                return null;
            case 8:
                if (offset >= 0 && offset + length <= bytes.length) {
                    return new Double(Double.longBitsToDouble(BigEndianWriter.readBigEndianLong(bytes, offset, length)));
                }

                return null;
            case 93:
                return ValueConverter.timestampFromMillis(DateTimeFactory.fromOleMillis((long) (Double.longBitsToDouble(BigEndianWriter.readBigEndianLong(bytes, offset, length)) * 8.64E07 + 0.5) - 2209161600000L));
            case 1112:
                return length != 8 ? null : ValueConverter.fromFixed4(BigEndianWriter.readBigEndianLong(bytes, offset, length));
            default:
                return ArrayUtil.padBytes(ArrayUtil.copyRange(bytes, offset, length), (byte) 0);
        }
    }

    /**
     * Writes a value as a 2-byte length followed by its bytes, using the type codes
     * readValueByType reads; a ValueSource is replaced by its string first. Example: an INTEGER 7
     * writes length 4 and then the int.
     */
    protected static void writeValueByType(int options, int sqlType, ByteBuilder out, Object value, String charset) throws SQLException {
        if (value instanceof ValueSource) {
            value = value.toString();
        }

        switch (sqlType) {
            case -7:
            case 16:
                out.writeShort(1);
                out.writeByte(ValueConverter.parseBoolean(value, charset) ? (byte) 1 : (byte) 0);
                return;
            case -6:
            case 1116:
                out.writeShort(1);
                out.writeByte((byte) ValueConverter.toShort(value, charset));
                return;
            case -5:
                out.writeShort(8);
                out.writeLong(ValueConverter.toLongPrimitive(value, charset));
                return;
            case -2:
            case 1117: {
                byte[] bytes = ValueConverter.toBytes(value, charset);
                // A null byte array writes length 0.
                out.writeShort(bytes == null ? 0 : bytes.length);
                out.write(bytes);
                return;
            }
            case -1:
            case 1:
            case 12: {
                if (isZero(options)) {
                    byte[] bytes = ArrayUtil.padBytes(ValueConverter.toBytes(value, charset), (byte) 32);
                    out.writeShort(bytes == null ? 0 : bytes.length);
                    out.write(bytes);
                    return;
                }

                byte[] bytes = encodeText(ValueConverter.toStr(value, charset));
                out.writeShort(bytes == null ? 0 : bytes.length);
                out.write(bytes);
                return;
            }
            case 4:
                out.writeShort(4);
                out.writeInt(ValueConverter.toInt(value, charset));
                return;
            case 5:
                out.writeShort(2);
                out.writeShort(ValueConverter.toShort(value, charset));
                return;
            case 7:
                out.writeShort(4);
                out.writeInt(Float.floatToIntBits(ValueConverter.toFloatPrimitive(value, charset)));
                return;
            case 8:
                out.writeShort(8);
                out.writeLong(Double.doubleToLongBits(ValueConverter.toDoublePrimitive(value, charset, null)));
                return;
            case 93: {
                Date date = ValueConverter.toUtilDate(value, charset);
                if (date != null) {
                    long millis = DateTimeFactory.toMillis(date);
                    double days;
                    // A Time keeps only the time of day as a fraction: 43200000 ms gives 43200000
                    // / 86400000 = 0.5. Other dates are shifted by the constant and divided by
                    // milliseconds per day.
                    if (date instanceof Time) {
                        days = (double) (millis % 86400000L) / 8.64E7D;
                    } else {
                        days = (double) (millis + 2209161600000L) / 8.64E7D;
                    }

                    out.writeShort(8);
                    out.writeLong(Double.doubleToLongBits(days));
                } else {
                    // A null date writes length 0 and no value bytes.
                    out.writeShort(0);
                }
                return;
            }
            case 1112:
                // Leaves the switch for the fixed-point write below; every other case returns
                // inside the switch.
                break;
            default: {
                byte[] bytes = ArrayUtil.padBytes(ValueConverter.toBytes(value, charset), (byte) 0);
                out.writeShort(bytes == null ? 0 : bytes.length);
                out.write(bytes);
                return;
            }
        }

        // currency is stored as a fixed-point value with four decimals
        out.writeShort(8);
        // The product is rounded to the nearest unit. Example: 1.5 becomes 15000.
        out.writeLong(Math.round(ValueConverter.toDoublePrimitive(value, charset, null) * 10000.0D));
    }

    /**
     * Encodes one field into its stored bytes, or null for a null value, a false boolean, an empty
     * text value or a null date. Fixed-width numbers get arrays of exactly their width; binary and
     * character values pass the length check at the end.
     */
    protected static byte[] encodeFieldValue(AccessColumn column, Object value, AccessPage owner, String charset) throws SQLException {
        if (value == null) {
            return null;
        } else {
            byte[] encoded = null;
            byte[] bytes;
            switch (column.getSqlType()) {
                case -7:
                case 16:
                    // True is stored as an empty array and false as null, matching
                    // decodeFieldValue, which reads booleans from the null bit.
                    if (ValueConverter.parseBoolean(value, charset)) {
                        return Constants.EMPTY_BYTES;
                    }

                    return null;
                case -6:
                case 1116:
                    return new byte[]{(byte) ValueConverter.toShort(value, charset)};
                case -5: {
                    byte[] result = new byte[8];
                    BigEndianWriter.writeBigEndianLong(ValueConverter.toLongPrimitive(value, charset), result, 0, 8);
                    return result;
                }
                case -4:
                case 1114:
                    return ValueConverter.toBytes(value, charset);
                case -3:
                case -2:
                case 1117:
                    bytes = ValueConverter.toBytes(value, charset);
                    // With autoIncrement set, a short value is grown to getMaxLength bytes.
                    if (column.autoIncrement && bytes != null && bytes.length < column.getMaxLength()) {
                        return ArrayUtil.resizeBytes(bytes, 0, bytes.length, column.getMaxLength());
                    }
                    break;
                case -1:
                case 1132:
                case 1133:
                case 2003:
                case 2009:
                    // With options non-zero, text of up to 64 chars goes through encodeCharsFor
                    // and longer text through encodeCharRange; otherwise toBytes with the charset.
                    if (isNonZero(owner.options)) {
                        char[] chars = ValueConverter.toCharArray(value, charset);
                        if (chars != null) {
                            if (chars.length <= 64) {
                                encoded = encodeCharsFor(chars, column);
                            } else {
                                encoded = encodeCharRange(chars, 0, chars.length);
                            }
                        }
                    } else {
                        encoded = ValueConverter.toBytes(value, charset);
                    }

                    // An empty encoding is stored as null.
                    return encoded != null && encoded.length != 0 ? encoded : null;
                case 1:
                case 12:
                    if (isNonZero(owner.options)) {
                        bytes = encodeCharsFor(ValueConverter.toCharArray(value, charset), column);
                    } else {
                        bytes = ValueConverter.toBytes(value, charset);
                    }

                    // With autoIncrement set, short text is grown to getMaxLength and the added
                    // bytes set to 32: every byte when options is 0, every other byte from the old
                    // length otherwise. Example: 4 bytes grown to 10 with options non-zero get 32
                    // at 4, 6 and 8, while 5, 7 and 9 stay 0.
                    if (column.autoIncrement && bytes != null && bytes.length < column.getMaxLength()) {
                        int length = bytes.length;
                        byte[] padded = ArrayUtil.resizeBytes(bytes, 0, bytes.length, column.getMaxLength());
                        if (isNonZero(owner.options)) {
                            for (int i = length; i < padded.length; i += 2) {
                                padded[i] = 32;
                            }
                        } else {
                            for (int i = length; i < padded.length; ++i) {
                                padded[i] = 32;
                            }
                        }

                        return padded;
                    }
                    break;
                case 2:
                case 3:
                    return encodeDecimal(value, charset, column.getDecimalScale());
                case 4:
                case 1118: {
                    byte[] result = new byte[4];
                    BigEndianWriter.writeBigEndian(ValueConverter.toInt(value, charset), result, 0, 4);
                    return result;
                }
                case 5: {
                    byte[] result = new byte[2];
                    BigEndianWriter.writeBigEndian(ValueConverter.toShort(value, charset), result, 0, 2);
                    return result;
                }
                case 7: {
                    byte[] result = new byte[4];
                    BigEndianWriter.writeBigEndian(Float.floatToIntBits(ValueConverter.toFloatPrimitive(value, charset)), result, 0, 4);
                    return result;
                }
                case 8: {
                    byte[] result = new byte[8];
                    BigEndianWriter.writeBigEndianLong(Double.doubleToLongBits(ValueConverter.toDoublePrimitive(value, charset, null)), result, 0, 8);
                    return result;
                }
                case 93: {
                    Date date = ValueConverter.toUtilDate(value, charset);
                    if (date != null) {
                        long millis = DateTimeFactory.toMillis(date);
                        double days;
                        if (date instanceof Time) {
                            days = (double) (millis % 86400000L) / 8.64E7D;
                        } else {
                            days = (double) (millis + 2209161600000L) / 8.64E7D;
                        }

                        byte[] result = new byte[8];
                        BigEndianWriter.writeBigEndianLong(Double.doubleToLongBits(days), result, 0, 8);
                        return result;
                    }

                    return null;
                }
                case 1112: {
                    byte[] result = new byte[8];
                    BigEndianWriter.writeBigEndianLong(ValueConverter.toFixed4Long(value, charset), result, 0, 8);
                    return result;
                }
                default:
                    throw ConversionErrors.create("Unknown data type: " + column.getSqlType(), 139264);
            }

            // Only the binary and character cases reach here; a value longer than a positive
            // getMaxLength is cut to it, so 60 bytes with a maximum of 50 keep the first 50.
            if (bytes != null && bytes.length > column.getMaxLength() && column.getMaxLength() > 0) {
                bytes = ArrayUtil.copyRange(bytes, 0, column.getMaxLength());
            }

            return bytes;
        }
    }

    /**
     * Reads a long value field. With autoIncrement set the bytes are returned as they are;
     * otherwise the field starts with a 12-byte header whose first 4 bytes choose the storage and
     * whose bytes 4..7 give a row pointer, and inline data may follow. Fields shorter than 12
     * bytes read as null.
     */
    protected static Object readLongValue(AccessColumn column, byte[] bytes, int offset, int length, AccessPage owner, TableDefinition table, ConcurrentFile file) throws SQLException {
        if (column.autoIncrement) {
            return ArrayUtil.copyRange(bytes, offset, length);
        } else if (length < 12) {
            return null;
        } else {
            int header = BigEndianWriter.readUnsigned(bytes, offset, 4);
            // bit 31: data stored inline, bit 30: data in a single row elsewhere, otherwise a chain of rows
            if ((header & Integer.MIN_VALUE) != 0) {
                // Inline data follows the header; a field of exactly 12 bytes is empty and gives
                // null.
                length -= 12;
                if (length == 0) {
                    return null;
                } else {
                    byte[] inline = ArrayUtil.copyRange(bytes, offset + 12, length);
                    // With options non-zero a -1 (LONGVARCHAR) column is decoded to text; other
                    // types stay bytes.
                    return isNonZero(owner.options) && column.getSqlType() == -1 ? decodeText(inline, true) : inline;
                }
            } else {
                // Row number at byte 4 and page number in bytes 5..7; page 0 means no data.
                int pageIndex = BigEndianWriter.readUnsigned(bytes, offset + 5, 3);
                short row = BigEndianWriter.unsignedByte(bytes[offset + 4]);
                if (pageIndex == 0) {
                    return null;
                } else if ((header & 1073741824) != 0) {
                    byte[] single = fetchPageFrom(pageIndex, row, false, owner, table.database, file);
                    return isNonZero(owner.options) && column.getSqlType() == -1 ? decodeText(single, true) : single;
                } else {
                    boolean encrypted = table != null && table.database.pageCipher != null;
                    // With no page cipher, a header word of 65536 or more and a type other than
                    // -1, the chain is not read into memory: each row's bytes after its 4-byte
                    // next pointer are recorded as a file range for a SegmentedLob.
                    if (!encrypted && header >= 65536 && column.getSqlType() != -1) {
                        SegmentList segments = new SegmentList();

                        while (true) {
                            DataPage page = table.getPage(pageIndex, file);
                            int rowLength = page.getRowLength(row);
                            if (rowLength < 4) {
                                return new SegmentedLob(file, segments);
                            }

                            int rowStart = page.getRowStart(row);
                            // The file position is page number times page size plus the row start
                            // plus 4. Example: page 12, pageSize 4096 and row start 3000 give
                            // 49152 + 3004 = 52156.
                            segments.add(page.pageNumber * page.pageSize + rowStart + 4, rowLength - 4);
                            // Each chain row begins with the next row's pointer; a row shorter
                            // than 4 bytes or a next page of 0 ends the chain.
                            pageIndex = BigEndianWriter.readUnsigned(page.data, rowStart + 1, 3);
                            if (pageIndex == 0) {
                                return new SegmentedLob(file, segments);
                            }

                            row = BigEndianWriter.unsignedByte(page.data[rowStart]);
                        }
                    } else {
                        // Otherwise the chain is read row by row into a buffer sized from the
                        // header word, skipping each row's 4-byte pointer, until a row is missing,
                        // shorter than 4 bytes or points to page 0.
                        ByteBuilder builder = new ByteBuilder(header);

                        byte[] chunk;
                        while ((chunk = fetchPageFrom(pageIndex, row, false, owner, table.database, file)) != null && chunk.length >= 4) {
                            builder.write(chunk, 4, chunk.length - 4);
                            pageIndex = BigEndianWriter.readUnsigned(chunk, 1, 3);
                            if (pageIndex == 0) {
                                break;
                            }

                            row = BigEndianWriter.unsignedByte(chunk[0]);
                        }

                        byte[] result = builder.toByteArray();
                        return isNonZero(owner.options) && column.getSqlType() == -1 ? decodeText(result, true) : result;
                    }
                }
            }
        }
    }

    /**
     * Reads all 64 bits as unsigned: a negative value is 2^63 plus its low 63 bits. Example: -1
     * gives 2^63 + (2^63 - 1) = 2^64 - 1.
     */
    private static BigInteger unsignedLongToBigInteger(long value) {
        return value >= 0L ? new BigInteger(value + "") : TWO_POW_63.add(new BigInteger((value & 9223372036854775807L) + ""));
    }

    /**
     * Same unsigned reading as unsignedLongToBigInteger, producing a BigDecimal.
     */
    private static BigDecimal unsignedLongToBigDecimal(long value) {
        BigDecimal decimal;
        if (value >= 0L) {
            decimal = new BigDecimal(value + "");
        } else {
            decimal = TWO_POW_63_DECIMAL.add(new BigDecimal((value & 9223372036854775807L) + ""));
        }

        return decimal;
    }

    /**
     * Returns 10^exponent, cached in POWERS_OF_TEN under a lock on that array. Below 10 it
     * multiplies in an int, 10..18 in a long starting from 10^9, and 19 or more multiplies 10^18
     * by cached powers in steps of 18. Example: 40 gives 10^18 * 10^18 * 10^4. The nested calls
     * take the same lock again, which Java monitors allow.
     */
    private static final BigDecimal powerOfTen(int exponent) {
        synchronized (POWERS_OF_TEN) {
            if (POWERS_OF_TEN[exponent] == null) {
                if (exponent < 10) {
                    int power = 1;

                    for (int i = 0; i < exponent; ++i) {
                        power *= 10;
                    }

                    POWERS_OF_TEN[exponent] = new BigDecimal(power + "");
                } else if (exponent >= 19) {
                    long power = 1000000000000000000L;
                    BigDecimal decimal = powerOfTen(18);

                    for (int remaining = exponent - 18; remaining > 0; remaining -= 18) {
                        if (remaining <= 18) {
                            decimal = decimal.multiply(powerOfTen(remaining));
                            break;
                        }

                        decimal = decimal.multiply(powerOfTen(18));
                    }

                    POWERS_OF_TEN[exponent] = decimal;
                } else {
                    long power = 1000000000L;

                    for (int i = 9; i < exponent; ++i) {
                        power *= 10L;
                    }

                    POWERS_OF_TEN[exponent] = new BigDecimal(power + "");
                }
            }
        }

        return POWERS_OF_TEN[exponent];
    }

    /**
     * Reads a 17-byte decimal: the top bit of byte 0 is the sign, and bytes 1..16 hold a 128-bit
     * magnitude whose upper half comes from bytes 1..8 and lower half from 9..16. The magnitude is
     * divided by 10^scale with rounding mode 6, BigDecimal.ROUND_HALF_EVEN; example: 5000 with
     * scale 2 gives 50.00.
     */
    private static Object readDecimalValue(byte[] bytes, int offset, int length, int scale) throws SQLException {
        boolean negative = (bytes[offset] & 128) != 0;
        long low = BigEndianWriter.readBigEndianLong(bytes, offset + 9, 4) << 32 | BigEndianWriter.readBigEndianLong(bytes, offset + 13, 4);
        long high = BigEndianWriter.readBigEndianLong(bytes, offset + 1, 4) << 32 | BigEndianWriter.readBigEndianLong(bytes, offset + 5, 4);
        BigDecimal decimal;
        // With scale 0 and an upper half of 0 a smaller type is returned: Integer below
        // 2147483647, Long up to 2^63 - 1, else BigInteger; Integer.MAX_VALUE itself comes back as
        // a Long.
        if (high == 0L) {
            if (scale == 0) {
                if (low >= 0L) {
                    if (low < 2147483647L) {
                        return ValueConverter.boxInt(negative ? -((int) low) : (int) low);
                    } else {
                        return ValueConverter.boxLong(negative ? -low : low);
                    }
                } else {
                    BigInteger integer = unsignedLongToBigInteger(low);
                    if (negative) {
                        integer = integer.negate();
                    }

                    return integer;
                }
            } else {
                decimal = unsignedLongToBigDecimal(low);
            }
        } else {
            // Upper half times 2^64 plus lower half.
            decimal = unsignedLongToBigDecimal(high).multiply(TWO_POW_64_DECIMAL).add(unsignedLongToBigDecimal(low));
        }

        if (scale > 0) {
            decimal = decimal.divide(powerOfTen(scale), scale, 6);
        }

        if (negative) {
            decimal = decimal.negate();
        }

        return decimal;
    }

    /**
     * Writes the layout readDecimalValue reads: sign bit in byte 0, then the magnitude times
     * 10^scale as 4-byte words. Example: -12.34 with scale 2 sets the sign bit and writes 1234
     * into bytes 13..16, leaving bytes 1..12 zero.
     */
    protected static byte[] encodeDecimal(Object value, String charset, int scale) throws SQLException {
        byte[] result = new byte[17];
        BigDecimal decimal = ValueConverter.toScaledBigDecimal(value, scale, charset);
        if (decimal.signum() < 0) {
            result[0] = (byte) (result[0] | Byte.MIN_VALUE);
            decimal = decimal.negate();
        }

        if (scale > 0) {
            decimal = decimal.multiply(powerOfTen(scale));
        }

        // toBigInteger drops any fraction left after scaling.
        BigInteger integer = decimal.toBigInteger();

        // 32-bit words are stored from the least significant one backwards
        for (int position = 13; position >= 1 && integer.signum() > 0; integer = integer.divide(TWO_POW_32)) {
            BigEndianWriter.writeBigEndianLong(integer.remainder(TWO_POW_32).longValue(), result, position, 4);
            position -= 4;
        }

        return result;
    }
}
