/*
 * Reads, appends, rewrites and deletes rows on one data page of a database file, and converts
 * column values between their stored bytes and Java objects. The page starts with a header,
 * followed by a table of two-byte row entries that grows forward from indexStart. Row bodies are
 * packed backwards from the page end. Each entry holds a 13-bit row start and flag bits on top.
 * Row lookups depend on indexStart and recordCount as set by readHeader, and the mutators call
 * prepareForUpdate, rewrite pageData on a writable copy and pass the page to writePage. Columns
 * are decoded one at a time through readColumnOf, or all at once through a CursorState filled by
 * parseRowLayout; decodeValue and encodeValue map the numeric type codes to and from bytes and
 * follow long values through rows on other pages.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.ByteArrayWriter;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.LittleEndian;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.SqlException;
import com.dorlafen.global.ValueParser;
import com.dorlafen.lang.TextValue;
import com.valsalia.concurrent.SegmentList;
import com.valsalia.concurrent.SharedFile;
import com.valsalia.sql.SegmentedBlob;
import com.dorlafen.global.ByteArrays;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Time;
import java.util.Date;
import java.util.HashSet;

class DataPage
        extends AccessPage
{
    /**
     * Bytes between the end of the entry table and the start of the lowest row. readHeader
     * recomputes it from the entries, and the mutators keep it in step with header bytes 2 and 3.
     */
    int freeSpace;
    /**
     * Four-byte field read from header bytes 4 to 7; buildEmptyPage fills it with either the
     * table's page number or the signature constant.
     */
    int pageOwner;
    /**
     * Number of entries in the row table, deleted ones included; row indexes run from 0 to
     * recordCount - 1.
     */
    int recordCount;
    /**
     * Byte position of entry 0, so entry n sits at indexStart + 2n. It is 10, or 14 when fileFlags
     * is nonzero.
     */
    int indexStart;
    /**
     * Cached count of entries without the deleted flag. -1 means unknown: countLiveRowsUpTo then
     * recounts, and adjustLiveRowCount leaves it alone.
     */
    protected            int liveRowCount     = -1;
    private static final int OFFSET_MASK      = 8191;
    /**
     * Same value that buildEmptyPage writes as the owner of signed pages.
     */
    protected static final int PAGE_SIGNATURE = 1279350348;
    /**
     * 2 to the 63rd, used to lift a negative long back to its unsigned value.
     */
    private static final BigInteger TWO_POW_63_BIG = new BigInteger("8000000000000000", 16);

    /**
     * 2 to the 32nd, the word base that encodeNumeric splits the magnitude by.
     */
    private static final BigInteger TWO_POW_32         = new BigInteger("100000000", 16);
    /**
     * 2 to the 64th, the weight of the high half in decodeNumeric.
     */
    private static final BigDecimal TWO_POW_64         = new BigDecimal("18446744073709551616");
    private static final BigDecimal TWO_POW_63         = new BigDecimal("9223372036854775808");

    /**
     * Lazily filled cache of 10^n for n from 0 to 63, indexed by n and guarded by locking the
     * array in powerOfTen.
     */
    private static final BigDecimal[]        POWERS_OF_TEN      = new BigDecimal[64];

    protected DataPage(AccessPage owner, int pageIndex, byte[] data)
            throws SQLException
    {
        super(owner, pageIndex, data);
    }

    /**
     * Acts only when the database keeps page caches. The page goes through writeBackPage, and then
     * its header fields are parsed again and the cached live count is dropped, so both match the
     * bytes the page holds afterwards.
     */
    protected void prepareForUpdate(AccessDatabaseFile dbFile, SharedFile file)
            throws SQLException
    {
        if (dbFile.pageCaches != null) {
            dbFile.writeBackPage(this, file);
            readHeader();
            this.liveRowCount = -1;
        }
    }

    protected void readHeader()
            throws SQLException
    {
        // Only page types 1 and 9 are parsed; any other type raises an error.
        switch (getPageType()) {
            case 1:
            case 9:
                this.freeSpace = LittleEndian.readInt(this.pageData, 2, 2);
                this.pageOwner = LittleEndian.readInt(this.pageData, 4, 4);
                int position = 8;
                // Nonzero fileFlags add four header bytes before the record count, which moves the
                // entry table from 10 to 14.
                if (isNonZero(this.fileFlags)) {
                    position += 4;
                }
                this.recordCount = LittleEndian.readInt(this.pageData, position, 2);
                position += 2;
                this.indexStart = position;

                // The free gap is recomputed as the lowest row's start minus the end of the entry
                // table, and that value replaces the stored one. Example: indexStart 14 with three
                // rows and the lowest row at 3900 puts the end of the entries at 20, so freeSpace
                // is 3880.
                int entryPosition = getRowEntryPosition(this.recordCount);
                int rowEnd = getRowEnd(this.recordCount);
                if (this.freeSpace != rowEnd - entryPosition) {
                    this.freeSpace = (rowEnd - entryPosition);
                }
                break;
            default:
                throw SqlException.create("An invalid Access data page " + this.pageNumber, 139264);
        }
    }

    /**
     * Counting through the last row is the case that uses and fills the cache in
     * countLiveRowsUpTo.
     */
    protected int countLiveRows()
    {
        return countLiveRowsUpTo(this.recordCount - 1);
    }

    /**
     * Keeps a known cached count in step with a flag change. An unknown count (-1) stays unknown
     * until the next full recount.
     */
    private void adjustLiveRowCount(boolean increment) { if (this.liveRowCount >= 0) {
            if (increment) {
                this.liveRowCount += 1;
            } else {
                this.liveRowCount -= 1;
            }
        } }

    /**
     * Counts the entries without the deleted flag (bit 15) among rows 0 to lastRow. An index past
     * the end is clamped to the last row. Only a count through the last row is cached, under the
     * page's lock; partial counts are recomputed on every call. A negative lastRow counts nothing
     * and returns 0.
     */
    protected int countLiveRowsUpTo(int lastRow) {
        if (lastRow >= this.recordCount) {
            lastRow = this.recordCount - 1;
        }
        int i = 0;
        if (lastRow == this.recordCount - 1)
            synchronized (this) {
                // The cache is filled only while unknown; later full counts return it without
                // scanning.
                if (this.liveRowCount < 0) {
                    this.liveRowCount = 0;
                    for (int j = 0; j <= lastRow; j++) {
                        if ((getRowEntry(j) & 0x8000) == 0) {
                            this.liveRowCount += 1;
                        }
                    }
                }
                return this.liveRowCount;
            }
        for (int j = 0; j <= lastRow; j++) {
            if ((getRowEntry(j) & 0x8000) == 0) {
                i++;
            }
        }
        return i;
    }

    /**
     * Only the deleted flag decides this; a pointer entry without it counts as active.
     */
    protected boolean isRowActive(int rowIndex)
    {
        return (getRowEntry(rowIndex) & 0x8000) == 0;
    }

    /**
     * Builds a page of table.pageSize bytes with no rows: both type bytes set to 1, the owner
     * field, a zero record count, and free space covering everything after the header. Example: a
     * 4096-byte page with nonzero fileFlags puts the count at 12 and gives free space 4096 - 14 =
     * 4082.
     */
    protected static byte[] buildEmptyPage(AccessTable table, boolean signed) {
        byte[] page = new byte[table.pageSize];
        page[0] = 1;
        page[1] = 1;
        // Signed pages carry the signature constant instead of the table's page number.
        LittleEndian.writeInt(signed ? 1279350348 : table.pageNumber, page, 4, 4);

        int position = 8;
        if (isNonZero(table.fileFlags)) {
            position += 4;
        }
        LittleEndian.writeInt(0, page, position, 2);
        position += 2;
        LittleEndian.writeInt(page.length - position, page, 2, 2);

        return page;
    }

    /**
     * Reads a live row by page and row index. The result is null for a deleted or missing row, and
     * a pointer entry is followed to its target.
     */
    protected static byte[] readRow(int pageIndex, int rowIndex, AccessDatabaseFile dbFile, SharedFile file) throws SQLException
    {
        return readRowFrom(pageIndex, rowIndex, false, dbFile, dbFile, file);
    }

    /**
     * Loads the page through the database file, with owner as its parent, and reads the row from
     * it. includeDeleted lets a pointer reach a target whose own entry is flagged deleted.
     */
    private static byte[] readRowFrom(int pageIndex, int rowIndex, boolean includeDeleted, AccessPage owner, AccessDatabaseFile dbFile, SharedFile file)
            throws SQLException
    {
        DataPage dataPage = AccessDatabaseFile.loadDataPage(pageIndex, owner, dbFile, file);
        return dataPage.readRowData(rowIndex, includeDeleted, dbFile, file);
    }

    protected byte[] getRowBytes(int rowIndex, AccessDatabaseFile dbFile, SharedFile file) throws SQLException
    {
        return readRowData(rowIndex, false, dbFile, file);
    }

    /**
     * Returns a copy of the row's bytes. It returns null for an index out of range, a deleted
     * entry (unless includeDeleted is set), a pointer shorter than four bytes, or an all-ones
     * count marker. A pointer entry is followed to its target row, which is read with
     * includeDeleted set, so targets stored as deleted rows are still reached.
     */
    private byte[] readRowData(int rowIndex, boolean includeDeleted, AccessDatabaseFile dbFile, SharedFile file) throws SQLException
    {
        if ((rowIndex < 0) || (rowIndex >= this.recordCount)) {
            return null;
        }
        int entry = getRowEntry(rowIndex);

        // 0x8000 marks a deleted row
        if (((entry & 0x8000) != 0) && (!includeDeleted)) {
            return null;
        }
        // The low 13 bits of the entry are the row start; the end comes from the previous entry.
        int start = entry & 0x1FFF;

        int end = getRowEnd(rowIndex);
        try
        {
            // 0x4000 marks a pointer to a row stored on another page
            if ((entry & 0x4000) != 0)
            {
                // A pointer holds the target row index in its first byte and the target page index
                // in the next three bytes. The target entry is read by the same method, so a
                // target that is itself a pointer is followed again.
                if (end - start >= 4) {
                    return readRowFrom(LittleEndian.readInt(this.pageData, start + 1, 3), LittleEndian.unsignedByte(this.pageData[start]), true, this, dbFile, file);
                }

                if (end == start)
                {
                    return null;
                }

                return null;
            }

        // The row starts with its column count, two bytes or one depending on fileFlags. An
        // all-ones count marks a row with no usable data and yields null.
        if (isNonZero(this.fileFlags)) {
            if (LittleEndian.readInt(this.pageData, start, 2) == 65535) {
                return null;
            }
        }
        else if (LittleEndian.unsignedByte(this.pageData[start]) == 255) {
            return null;
        }

        return PrimitiveArrays.copyRange(this.pageData, start, end - start);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SqlException.wrap("Please email us invalid overflow data from " + (this.pageNumber * this.pageSize + start) + " to " + (this.pageNumber * this.pageSize + end) + " in " + file + ". If possible, you can email us data from " + this.pageNumber * this.pageSize + " to " + (this.pageNumber + 1) * this.pageSize, e, 139264);
        }
    }

    /**
     * Marks a live row deleted, closes the gap its bytes leave, and returns the row as read before
     * deletion, or null if it was already deleted. The entry's offset becomes the old end, so the
     * deleted row has length 0, and every row stored below it moves up by the released length.
     */
    protected byte[] removeRow(int rowIndex, AccessTable table, SharedFile file)
            throws SQLException
    {
        int entry = getRowEntry(rowIndex);
        if ((entry & 0x8000) != 0)
        {
            return null;
        }

        this.pageData = PrimitiveArrays.writableCopy(this.pageData);

        prepareForUpdate(table.database, file);

        // The row must be read before its entry gets the deleted flag, because readRowData returns
        // null for deleted entries.
        byte[] row = getRowBytes(rowIndex, table.database, file);

        int end = getRowEnd(rowIndex);

        // Sets both top flags and puts the offset at the old end, which leaves a zero-length
        // deleted entry.
        LittleEndian.writeInt(end | 0xC000, this.pageData, getRowEntryPosition(rowIndex), 2);
        adjustLiveRowCount(false);

        int start = entry & 0x1FFF;

        // Example: a row spanning 3900 to 4000 releases 100 bytes. The next row, stored at 3800 to
        // 3900, moves to 3900 to 4000, and its entry becomes 3900 with its flags kept.
        int released = end - start;
        if (released > 0)
        {
            this.freeSpace += released;

            LittleEndian.writeInt(this.freeSpace, this.pageData, 2, 2);

            // shift the following rows up into the released space
            for (int n = rowIndex + 1; n < this.recordCount; n++) {
                int previousStart = start;

                start = getRowOffset(n);

                // A row that is already zero-length has start equal to previousStart, so it has no
                // bytes to move and only its entry is shifted.
                if (start < previousStart) {
                    ByteArrays.move(this.pageData, start, start + released, previousStart - start);
                }

                LittleEndian.writeInt(start + released | getRowFlags(n), this.pageData, getRowEntryPosition(n), 2);
            }

            table.database.writePage(this, file);
        }

        return row;
    }

    /**
     * Appends a row as entry recordCount, placing its bytes just below the lowest existing row,
     * and returns the packed id of the page number and the new row index. The row needs its length
     * plus two bytes for the new entry, and less free space raises an error. A row inserted with
     * deleted set is stored but not counted as live.
     */
    protected long insertRow(byte[] row, boolean deleted, AccessDatabaseFile dbFile, SharedFile file)
            throws SQLException
    {
        prepareForUpdate(dbFile, file);

        if (this.freeSpace < 2 + row.length)
        {
            throw SqlException.create("There is only free space " + this.freeSpace + " for inserting new row" + " with length " + row.length + " into " + " Access data page " + this.pageNumber, 139264);
        }

        this.pageData = PrimitiveArrays.writableCopy(this.pageData);

        // Example: an empty 4096-byte page and a 100-byte row give start 3996, and free space
        // drops by 102.
        int start = getRowEnd(this.recordCount) - row.length;

        if (deleted) {
            LittleEndian.writeInt(start | 0x8000, this.pageData, getRowEntryPosition(this.recordCount), 2);
        }
        else
        {
            LittleEndian.writeInt(start, this.pageData, getRowEntryPosition(this.recordCount), 2);

            adjustLiveRowCount(true);
        }

        System.arraycopy(row, 0, this.pageData, start, row.length);

        this.freeSpace -= row.length + 2;

        LittleEndian.writeInt(this.freeSpace, this.pageData, 2, 2);

        this.recordCount += 1;

        // The count lives at byte 8 or 12, matching the header layout that readHeader parses.
        LittleEndian.writeInt(this.recordCount, this.pageData, this.fileFlags == 0 ? 8 : 12, 2);

        dbFile.writePage(this, file);

        return AccessTable.packRowId(this.pageNumber, this.recordCount - 1);
    }

    /**
     * Replaces a row's bytes on this page, keeping the row's end fixed and moving its start. It
     * returns -1 when the row is deleted and undelete is not requested, 0 when the growth exceeds
     * free space, and 1 once the new bytes and entry are written. deleted and overflow set the
     * matching entry flags. undelete first clears both flags of a deleted row and raises an error
     * on a live one.
     */
    protected int updateRowInPlace(int rowIndex, byte[] row, boolean deleted, boolean overflow, boolean undelete, AccessDatabaseFile dbFile, SharedFile file)
            throws SQLException
    {
        prepareForUpdate(dbFile, file);

        int entry = getRowEntry(rowIndex);

        // With deleted set, a deleted entry is overwritten as deleted without needing undelete.
        if (((entry & 0x8000) != 0) && (!deleted))
        {
            if (!undelete) {
                return -1;
            }

            // 16383 is 0x3FFF, which clears the deleted and pointer flags and keeps the offset.
            entry &= 16383;
            LittleEndian.writeInt(entry, this.pageData, getRowEntryPosition(rowIndex), 2);
            adjustLiveRowCount(true);
        }
        else if (undelete)
        {
            throw SqlException.create("Failed to undelete a deleted row" + " at " + " Access data page " + this.pageNumber, 139264);
        }

        int start = entry & 0x1FFF;

        int end = getRowEnd(rowIndex);

        // Positive growth means the row needs more bytes; negative growth means it shrinks and
        // frees space.
        int growth = row.length - (end - start);
        if (this.freeSpace < growth)
        {
            // The cleared flag is already in pageData, so the page is saved even though the new
            // bytes do not fit.
            if (undelete) {
                dbFile.writePage(this, file);
            }

            return 0;
        }

        this.pageData = PrimitiveArrays.writableCopy(this.pageData);

        // Example: a row at 3900 to 4000 replaced by 130 bytes has growth 30 and newStart 3870.
        // The rows stored below it move down 30 bytes, and their entries drop by 30.
        int newStart = end - row.length;

        // Rows with later entries are stored below this one; the last row has none, so it skips
        // the move.
        if ((growth != 0) && (rowIndex < this.recordCount - 1)) {
            int lastStart = getRowOffset(this.recordCount - 1);

            // The block from the lowest row's start up to this row's old start holds every later
            // row, and it is shifted by -growth in one move.
            ByteArrays.move(this.pageData, lastStart, lastStart - growth, start - lastStart);

            for (int n = this.recordCount - 1; n > rowIndex; n--) {
                LittleEndian.writeInt(getRowFlags(n) | getRowOffset(n) - growth, this.pageData, getRowEntryPosition(n), 2);
            }

        }

        int newEntry = newStart;
        // Turning a live row into a deleted one lowers the cached live count; a row that was
        // already deleted leaves the count unchanged.
        if (deleted) {
            newEntry |= 32768;
            if ((entry & 0x8000) == 0) {
                adjustLiveRowCount(false);
            }
        }
        // overflow sets the pointer flag, so readers take the new bytes as a link to a row on
        // another page.
        if (overflow) {
            newEntry |= 16384;
        }
        LittleEndian.writeInt(newEntry, this.pageData, getRowEntryPosition(rowIndex), 2);

        System.arraycopy(row, 0, this.pageData, newStart, row.length);

        if (growth != 0) {
            this.freeSpace -= growth;

            LittleEndian.writeInt(this.freeSpace, this.pageData, 2, 2);
        }

        dbFile.writePage(this, file);

        return 1;
    }

    /**
     * Returns {target page index, target row index} for a live pointer entry of at least four
     * bytes, decoded the same way readRowData follows it. It returns null otherwise.
     */
    protected int[] getOverflowPointers(int rowIndex)
    {
        if ((rowIndex < 0) || (rowIndex >= this.recordCount))
        {
            return null;
        }

        int entry = getRowEntry(rowIndex);

        if ((entry & 0x8000) != 0) {
            return null;
        }
        int start = entry & 0x1FFF;

        int end = getRowEnd(rowIndex);
        if (((entry & 0x4000) != 0) && (end - start >= 4))
        {
            return new int[] { LittleEndian.readInt(this.pageData, start + 1, 3), LittleEndian.unsignedByte(this.pageData[start]) };
        }

        return null;
    }

    /**
     * Counts the row's full stored bytes whatever its flags; a row deleted by removeRow gives 0.
     */
    protected int getRowLength(int rowIndex)
    {
        return getRowEnd(rowIndex) - getRowOffset(rowIndex);
    }

    /**
     * + binds tighter than &, so the two little-endian bytes are joined before masking. Example:
     * bytes 0x9C and 0x8F form 0x8F9C, which gives offset 3996 here and flags 0x8000 in
     * getRowFlags.
     */
    private int getRowOffset(int rowIndex) {
        int position = this.indexStart + (rowIndex << 1);
        return (this.pageData[position] & 0xFF) + ((this.pageData[position + 1] & 0xFF) << 8) & 0x1FFF;
    }

    /**
     * Keeps the top three bits in place so they can be ORed back onto a new offset.
     */
    private int getRowFlags(int rowIndex) {
        int position = this.indexStart + (rowIndex << 1);
        return (this.pageData[position] & 0xFF) + ((this.pageData[position + 1] & 0xFF) << 8) & 0xE000;
    }

    // rows are stored from the page end downwards, so a row ends where the previous one starts
    private int getRowEnd(int rowIndex) {
        int end;
        if (rowIndex == 0) {
            end = this.pageSize;
        } else {
            rowIndex--;
            end = getRowOffset(rowIndex);
        }
        return end;
    }

    /**
     * Raw two-byte little-endian entry, with flags and offset together.
     */
    private int getRowEntry(int rowIndex)
    {
        int position = this.indexStart + (rowIndex << 1);
        return (this.pageData[position] & 0xFF) + ((this.pageData[position + 1] & 0xFF) << 8);
    }

    private int getRowEntryPosition(int rowIndex)
    {
        return this.indexStart + (rowIndex << 1);
    }

    /**
     * A null row counts every column as null.
     */
    protected static boolean isColumnNull(AccessTable table, int columnIndex, byte[] row)
    {
        return row == null ? true : isNullBitSet(table, columnIndex, row, 0, row.length);
    }

    /**
     * The null mask fills the last (columnTotal + 7) / 8 bytes of the row, with one bit per column
     * number, and columnTotal is read from the row start. The method returns true when the bit is
     * clear. Example: 10 columns give a 2-byte mask at end - 2, and column 9 is bit 1 of its
     * second byte.
     */
    private static boolean isNullBitSet(AccessTable table, int columnIndex, byte[] row, int start, int end)
    {
        int columnTotal;
        if (isNonZero(table.fileFlags)) {
            columnTotal = LittleEndian.readInt(row, start, 2);
        }
        else {
            columnTotal = LittleEndian.unsignedByte(row[start]);
        }

        int nullMaskStart = end - (columnTotal + 7) / 8;

        Column column = table.columns[columnIndex];
        return (row[(nullMaskStart + column.getColumnNumber() / 8)] & 1 << column.getColumnNumber() % 8) == 0;
    }

    /**
     * Reads one column, looked up by its position in table.columns, from a row held in bytes start
     * to end.
     */
    protected static Object readColumnValue(int columnIndex, byte[] row, int start, int end, AccessTable table, SharedFile file)
            throws SQLException
    {
        Column column = table.columns[columnIndex];
        return readColumnOf(column, row, start, end, table, file);
    }

    /**
     * Finds one column without a CursorState. It reads the row's column count and checks the
     * column's null bit, then finds a fixed column by fixedOffset or a var column through the
     * offset table stored below the null mask. It returns null for a column the row has no slot
     * for.
     */
    protected static Object readColumnOf(Column column, byte[] row, int start, int end, AccessTable table, SharedFile file)
            throws SQLException
    {
        int i = start;
        int j = end;
        int k;
        if (isNonZero(table.fileFlags)) {
            k = LittleEndian.readInt(row, i, 2);
            i += 2;
        }
        else {
            k = LittleEndian.unsignedByte(row[i]);
            i++;
        }

        // Column numbers at or beyond the row's count have no bit and no data in this row.
        if (column.getColumnNumber() >= k)

        {
            return null;
        }

        // m starts at the null mask and then moves down over the var-column count and the offsets.
        int m = j - (k + 7) / 8;

        if ((row[(m + column.getColumnNumber() / 8)] & 1 << column.getColumnNumber() % 8) == 0)

        {
            // A clear null bit: decodeValue turns this into false for boolean types and null for
            // all others.
            return decodeValue(column, true, null, 0, 0, null, null, null);
        }

        int n = 0;

        // The var-column count sits just below the null mask, in two bytes or one.
        if (table.varColumnCount > 0) {
            if (isNonZero(table.fileFlags)) {
                m -= 2;

                n = LittleEndian.readInt(row, m, 2);
            }
            else {
                m--;

                n = LittleEndian.unsignedByte(row[m]);
            }

        }

        if (column.fixedWidth) {
            // k - n is the row's fixed column count. fixedIndex indexes the fixed columns, and
            // fixedOffset is the data offset past the column count.
            if (column.fixedIndex < k - n) {
                return decodeValue(column, false, row, i + column.fixedOffset, column.getLength(), table, table, file);
            }

        }
        else if (column.varIndex < n) {
            // varIndex + 2 offsets are read: the column's own start and the next offset, which is
            // its end.
            int[] varOffsets = new int[column.varIndex + 2];

            if (table.varColumnCount > 0)
                if (isNonZero(table.fileFlags)) {
                    for (int offsetIndex = 0; offsetIndex < column.varIndex + 2; offsetIndex++) {
                        m -= 2;

                        varOffsets[offsetIndex] = LittleEndian.readInt(row, m, 2);
                    }

                }
                else
                {
                    // one-byte offsets carry their high byte in a separate jump table
                    int jumpCount = (j - start - 1) / 256;

                    // m was at the var-count byte. The jump table starts just below it, and the
                    // offset bytes follow jumpCount bytes further down.
                    int jumpTable = --m;

                    int offsetArea = m - jumpCount;
                    if ((offsetArea - start - n) / 256 < jumpCount) {
                        jumpCount--;
                    }

                    // jumps counts the jump entries matched so far. Each adds 256 to the current
                    // offset and to all later ones.
                    int jumps = 0;
                    for (int offsetIndex = 0; offsetIndex < column.varIndex + 2; offsetIndex++) {
                        while ((jumps < jumpCount) && (offsetIndex == LittleEndian.unsignedByte(row[(jumpTable - jumps)])))
                        {
                            jumps++;
                        }

                        varOffsets[offsetIndex] = LittleEndian.unsignedByte(row[(offsetArea - offsetIndex)]);
                        varOffsets[offsetIndex] += jumps * 256;
                    }

                }
            // The column's bytes run from its offset to the next offset, both counted from start.
            return decodeValue(column, false, row, start + varOffsets[column.varIndex], varOffsets[(column.varIndex + 1)] - varOffsets[column.varIndex], table, table, file);
        }
        return null;
    }

    /**
     * Decodes a long value from its 12-byte reference. The top bits of the first four-byte word
     * choose one of three forms: inline bytes after the reference, one row on another page, or a
     * chain of rows that each start with a link to the next. Fixed-width columns return their raw
     * bytes. Text from files with nonzero fileFlags goes through decodeTextBytes.
     */
    protected static Object readOverflowValue(Column column, byte[] bytes, int offset, int length, AccessPage page, AccessTable table, SharedFile file)
            throws SQLException
    {
        if (column.fixedWidth) {
            return PrimitiveArrays.copyRange(bytes, offset, length);
        }
        // Anything shorter than the 12-byte reference yields null.
        if (length < 12)
        {
            return null;
        }
        int header = LittleEndian.readInt(bytes, offset, 4);

        // the value follows the 12-byte header inline
        if ((header & 0x80000000) != 0)
        {
            length -= 12;
            if (length == 0) {
                return null;
            }

            byte[] inline = PrimitiveArrays.copyRange(bytes, offset + 12, length);

            if ((isNonZero(page.fileFlags)) && (column.getSqlType() == -1))
            {
                return decodeTextBytes(inline, true);
            }
            return inline;
        }

        // Bytes 4 to 7 of the reference locate the first row: one byte of row index, then three
        // bytes of page index. A page index of 0 means there is no data.
        int pageIndex = LittleEndian.readInt(bytes, offset + 5, 3);
        int rowIndex = LittleEndian.unsignedByte(bytes[(offset + 4)]);

        if (pageIndex == 0)
        {
            return null;
        }

        // the value is stored in a single row on another page
        if ((header & 0x40000000) != 0)
        {
            byte[] single = readRowFrom(pageIndex, rowIndex, false, page, table.database, file);

            if ((isNonZero(page.fileFlags)) && (column.getSqlType() == -1))
            {
                return decodeTextBytes(single, true);
            }

            return single;
        }

        boolean encrypted = table != null && table.database.pageCipher != null;
        // Values from an unencrypted file, with a header value of at least 65536 and a non-text
        // type, are not copied; their row ranges are collected as file segments instead.
        if ((!encrypted) && (header >= 65536) && (column.getSqlType() != -1))
        {
            // large unencrypted values are read lazily from the file segments
            SegmentList segments = new SegmentList();
            HashSet visited = new HashSet();
            // The visited set stops a chain that loops back to a row already seen.
            while (visited.add(new Long(AccessTable.packRowId(pageIndex, rowIndex)))) {
                DataPage dataPage = table.loadPage(pageIndex, file);
                int rowLength = dataPage.getRowLength(rowIndex);
                if (rowLength >= 4) {
                    int rowOffset = dataPage.getRowOffset(rowIndex);

                    // Each row's first four bytes are the link to the next row, so the segment
                    // starts four bytes in, at the row's absolute file offset.
                    segments.add(dataPage.pageNumber * dataPage.pageSize + rowOffset + 4, rowLength - 4);

                    pageIndex = LittleEndian.readInt(dataPage.pageData, rowOffset + 1, 3);
                    if (pageIndex != 0) {
                        rowIndex = LittleEndian.unsignedByte(dataPage.pageData[rowOffset]);
                        continue;
                    }
                }
                break;
            }
            return new SegmentedBlob(file, segments);

        }

        // The header value, limited to the page size and to at least 0, only sizes the buffer's
        // starting capacity.
        ByteArrayWriter writer = new ByteArrayWriter(Math.max(0, Math.min(header, page.pageSize)));
        HashSet visitedRows = new HashSet();
        byte[] chunk;
        // The chain ends on a repeated row, a row that readRowFrom cannot return, a chunk shorter
        // than four bytes, or a next page index of 0. Example: two rows of 2004 and 1004 bytes add
        // 2000 and 1000 bytes of value.
        while (visitedRows.add(new Long(AccessTable.packRowId(pageIndex, rowIndex))) && (chunk = readRowFrom(pageIndex, rowIndex, false, page, table.database, file)) != null)
        {
            if ((chunk == null) || (chunk.length < 4)) {
                break;
            }

            writer.write(chunk, 4, chunk.length - 4);

            pageIndex = LittleEndian.readInt(chunk, 1, 3);
            if (pageIndex == 0) {
                break;
            }

            rowIndex = LittleEndian.unsignedByte(chunk[0]);
        }

        byte[] value = writer.toByteArray();
        if ((isNonZero(page.fileFlags)) && (column.getSqlType() == -1))
        {
            return decodeTextBytes(value, true);
        }
        return value;
    }

    /**
     * Fills values in table column order after loadRowLayout parses the row. When no row was
     * parsed, or the row has zero columns, values is left as it was.
     */
    protected void readRowValues(Object[] values, CursorState state, int rowIndex, AccessTable table, SharedFile file)
            throws SQLException
    {
        loadRowLayout(state, rowIndex, table, file);

        // version holds the row's column count as parseRowLayout reads it; loadRowLayout resets it
        // to 0 first.
        if (state.version > 0)
            for (int i = 0; i < table.columnCount; i++) {
                Column column = table.columns[i];

                int j = column.getColumnNumber();

                // The state arrays are indexed by column number, not by position in table.columns.
                values[i] = decodeValue(column, state.nullFlags[j], state.data, state.offsets[j], state.sizes[j], this, table, file);
            }
    }

    /**
     * Parses row rowIndex into state and returns true. It returns false for an empty page, an
     * index past the end, a deleted entry, or a pointer that is shorter than four bytes or whose
     * target cannot be read. A stored row is parsed in place in pageData. A pointer loads the
     * target page into state.page and its row index into state.pageId, then parses the target's
     * bytes from 0.
     */
    protected boolean loadRowLayout(CursorState state, int rowIndex, AccessTable table, SharedFile file)
            throws SQLException
    {
        // Clearing version first means a false return leaves readRowValues no column count to
        // decode.
        state.dirty = false;
        state.version = 0;

        if ((this.recordCount == 0) || (rowIndex >= this.recordCount))
        {
            return false;
        }

        int entry = getRowEntry(rowIndex);

        if ((entry & 0x8000) != 0) {
            return false;
        }
        int start = entry & 0x1FFF;

        int end = getRowEnd(rowIndex);
        byte[] row;
        try
        {
            if ((entry & 0x4000) == 0)
            {
                parseRowLayout(state, table, this.pageData, start, end);

                return true;
            }

        if (end - start >= 4)
        {
            state.page = AccessDatabaseFile.loadDataPage(LittleEndian.readInt(this.pageData, start + 1, 3), table, table.database, file);

            state.pageId = LittleEndian.unsignedByte(this.pageData[start]);

            row = state.page.readRowData(state.pageId, true, table.database, file);

            if (row == null) {
                return false;
            }

            parseRowLayout(state, table, row, 0, row.length);

            return true;
        }

        if (end != start)
        {
            return false;
        }

        return false;
        } catch (ArrayIndexOutOfBoundsException e) {
            throw SqlException.wrap("Please email us invalid data from " + (this.pageNumber * this.pageSize + start) + " to " + (this.pageNumber * this.pageSize + end) + " in " + file + ". If possible, you can email us data from " + this.pageNumber * this.pageSize + " to " + (this.pageNumber + 1) * this.pageSize, e, 139264);
        }
    }

    /**
     * Fills state with the row's column count (in version), its null flags, and each column's
     * offset and size, without copying: state.data refers to row itself. Offsets are absolute
     * within row, so decodeValue can read straight from state.data.
     */
    protected static void parseRowLayout(CursorState state, AccessTable table, byte[] row, int start, int end)
            throws SQLException
    {
        state.data = row;
        state.dataOffset = start;
        state.length = (end - start);

        int i = start;
        int j = end;
        if (isNonZero(table.fileFlags)) {
            state.version = LittleEndian.readInt(row, i, 2);
            i += 2;
        }
        else {
            state.version = LittleEndian.unsignedByte(row[i]);
            i++;
        }

        // k and m both start at the null mask. m stays there for the null bits while k walks down
        // over the var count and the offset table.
        int k = j - (state.version + 7) / 8;
        int m = k;

        int n = 0;

        if (table.varColumnCount > 0) {
            if (isNonZero(table.fileFlags)) {
                k -= 2;

                n = LittleEndian.readInt(row, k, 2);
            }
            else {
                k--;

                n = LittleEndian.unsignedByte(row[k]);
            }

            // A var count above table.columnBits is treated as no var columns, so every var column
            // then reads as null.
            if (n > table.columnBits) {
                n = 0;
            }
        }

        // fixedCount is the number of fixed columns stored in this row: its column count less its var
        // columns.
        int fixedCount = state.version - n;

        if (table.varColumnCount > 0)
            if (isNonZero(table.fileFlags)) {
                // n + 1 offsets are read so the last var column also has an end.
                for (int offsetIndex = 0; offsetIndex < n + 1; offsetIndex++) {
                    k -= 2;

                    state.lengths[offsetIndex] = LittleEndian.readInt(row, k, 2);
                }

            }
            else
            {
                // one-byte offsets carry their high byte in a separate jump table
                int jumpCount = (end - start - 1) / 256;

                // The var-count byte sits at k. The jump table runs backwards from the byte just
                // below it, and the offset bytes start jumpCount bytes further down, also running
                // backwards.
                int jumpTable = --k;

                int offsetArea = k - jumpCount;
                if ((offsetArea - start - n) / 256 < jumpCount) {
                    jumpCount--;
                }

                // jumps counts the jump entries passed so far. Each jump entry that holds an offset
                // index adds 256 to that offset and to every later one. Example: a 600-byte row
                // has up to two entries; entries 2 and 5 add 256 to offset 2 and 512 to offsets 5
                // and up.
                int jumps = 0;
                for (int offsetIndex = 0; offsetIndex < n + 1; offsetIndex++) {
                    while ((jumps < jumpCount) && (offsetIndex == LittleEndian.unsignedByte(row[(jumpTable - jumps)])))
                    {
                        jumps++;
                    }

                    state.lengths[offsetIndex] = LittleEndian.unsignedByte(row[(offsetArea - offsetIndex)]);
                    
                    state.lengths[offsetIndex] += jumps * 256;
                }

            }
        // Every table column gets its slots set. Anything not placed below falls through to the
        // null defaults at the end of the loop.
        for (int index = 0; index < table.columnCount; index++) {
            Column column = table.columns[index];

            int columnNumber = column.getColumnNumber();
            if (column.getColumnNumber() < state.version) {
                state.nullFlags[columnNumber] = ((row[(m + column.getColumnNumber() / 8)] & 1 << column.getColumnNumber() % 8) == 0);
                if (!state.nullFlags[columnNumber]) {
                    if (column.fixedWidth) {
                        // fixedIndex and fixedOffset are the fixed column's index and its byte
                        // offset past the column count. A fixed column whose index is not below fixedCount
                        // is absent from this row.
                        if (column.fixedIndex < fixedCount) {
                            state.offsets[columnNumber] = (i + column.fixedOffset);

                            state.sizes[columnNumber] = column.getLength();

                            continue;
                        }

                    }
                    else if (column.varIndex < n) {
                        // state.lengths holds offsets from the row start. A var column spans from
                        // its own entry, chosen by varIndex, to the next entry.
                        state.offsets[columnNumber] = (start + state.lengths[column.varIndex]);
                        state.sizes[columnNumber] = (state.lengths[(column.varIndex + 1)] - state.lengths[column.varIndex]);

                        // A negative size, from offsets out of order, falls back to the span from
                        // the column's offset to the row end. If that is negative too, the column
                        // is reported null.
                        if (state.sizes[columnNumber] >= 0)
                            continue;
                        state.sizes[columnNumber] = (state.length - state.lengths[column.varIndex]);

                        if (state.sizes[columnNumber] >= 0)
                            continue;

                    }

                }

            }

            // Reached for columns that are absent, null or could not be placed.
            state.nullFlags[columnNumber] = true;
            state.offsets[columnNumber] = 0;
            state.sizes[columnNumber] = 0;
        }
    }

    /**
     * Maps a column's type code and bytes to a Java value. Boolean codes 16 and -7 depend only on
     * the null flag, which matches encodeValue storing them there; for every other code a null
     * flag gives null. Long values go through readOverflowValue, decimal codes through
     * decodeNumeric with the column's scale, and a code not listed raises an error.
     */
    protected static Object decodeValue(Column column, boolean isNull, byte[] bytes, int offset, int length, AccessPage page, AccessTable table, SharedFile file)
            throws SQLException
    {
        switch (column.getSqlType()) {
            case 16:
            case -7:
                return isNull ? Boolean.FALSE : Boolean.TRUE;
        }

        if (isNull) {
            return null;
        }
        switch (column.getSqlType()) {
            case 4:
            case 1118:
                return ValueParser.integerOf(LittleEndian.readInt(bytes, offset, 4));
            case -6:
            case 1116:
                // The byte is read unsigned, so values run from 0 to 255.
                return new Short((short) LittleEndian.unsignedByte(bytes[offset]));
            case -1:
            case 1114:
                return readOverflowValue(column, bytes, offset, length, page, table, file);
            case 1:
            case 12:
                // Zero fileFlags keep raw bytes for text; otherwise decodeText converts them.
                if (isZero(table.fileFlags)) {
                    return PrimitiveArrays.copyRange(bytes, offset, length);
                }

                return decodeText(bytes, offset, length, true);
            case -5:
                return ValueParser.longOf(LittleEndian.readLong(bytes, offset, 8));
            case -3:
                // Trailing zero bytes are trimmed from this type's value.
                return PrimitiveArrays.trimTrailingBytes(PrimitiveArrays.copyRange(bytes, offset, length), (byte)0);
            case -2:
            case 1117:
                return PrimitiveArrays.copyRange(bytes, offset, length);
            case 8:
                // Bounds are checked before reading, so a short row gives null rather than an
                // exception.
                if ((offset < 0) || (offset + length > bytes.length)) {
                    return null;
                }
                return new Double(Double.longBitsToDouble(LittleEndian.readLong(bytes, offset, length)));
            case 93:
                // days since 1899-12-30 converted to milliseconds since 1970-01-01
                return ValueParser.timestampOf(DateUtil.adjustMillis((long)(Double.longBitsToDouble(LittleEndian.readLong(bytes, offset, length)) * 8.64E+07D + 0.5D) - 2209161600000L));
            case 2:
            case 3:
                return decodeNumeric(bytes, offset, length, column.getScale());
            case 5:
                // The cast keeps the two bytes as a signed value.
                return new Short((short)LittleEndian.readInt(bytes, offset, 2));
            case 1112:
                // Only an exact 8-byte value is decoded; any other length gives null.
                if (length != 8) {
                    return null;
                }
                return ValueParser.currencyOf(LittleEndian.readLong(bytes, offset, length));

        case 7:
                if ((offset < 0) || (offset + length > bytes.length)) {
                    return null;
                }
                return new Float(Float.intBitsToFloat(LittleEndian.readInt(bytes, offset, length)));
        }

        throw SqlException.create("Unknown data type: " + column.getSqlType(), 139264);
    }

    /**
     * Decodes a value from a type code and fileFlags alone, without a Column. Unlike decodeValue,
     * it reads booleans from their bytes, trims trailing spaces from text and reads empty text as
     * null. A code not listed returns the bytes with trailing zeros trimmed instead of raising an
     * error.
     */
    protected static Object decodeValueOfType(int fileFlags, int sqlType, byte[] bytes, int offset, int length, String encoding)
            throws SQLException
    {
        switch (sqlType) {
            case 16:
            case -7:
                // Any nonzero stored value is TRUE.
                return LittleEndian.readUnsigned(bytes, offset, length) == 0 ? Boolean.FALSE : Boolean.TRUE;

            case 4:
                return ValueParser.integerOf(LittleEndian.readInt(bytes, offset, 4));
            case -6:
            case 1116:
                return new Short((short) LittleEndian.unsignedByte(bytes[offset]));
            case -1:
            case 1:
            case 12:
                if (isZero(fileFlags)) {
                    byte[] text = PrimitiveArrays.trimTrailingBytes(PrimitiveArrays.copyRange(bytes, offset, length), (byte)32);

                    // Compared by reference against the shared empty constant, so that empty text
                    // becomes null before toText.
                    if (text == JdbcTypes.EMPTY_BYTES) {
                        text = null;
                    }
                    return ValueParser.toText(text, encoding);
                }
                // With nonzero fileFlags, text is read as two-byte characters.
                char[] chars = PrimitiveArrays.trimTrailingChars(decodeUnicodeChars(bytes, offset, length), ' ');
                if (chars == JdbcTypes.EMPTY_CHARS) {
                    return null;
                }
                return ValueParser.stringOf(chars);
            case -5:
                return ValueParser.longOf(LittleEndian.readLong(bytes, offset, 8));
            case -2:
            case 1117:
                return PrimitiveArrays.copyRange(bytes, offset, length);
            case 8:
                if ((offset < 0) || (offset + length > bytes.length)) {
                    return null;
                }
                return new Double(Double.longBitsToDouble(LittleEndian.readLong(bytes, offset, length)));
            case 93:
                return ValueParser.timestampOf(DateUtil.adjustMillis((long)(Double.longBitsToDouble(LittleEndian.readLong(bytes, offset, length)) * 8.64E+07D + 0.5D) - 2209161600000L));
            case 5:
                return new Short((short)LittleEndian.readInt(bytes, offset, 2));
            case 1112:
                if (length != 8) {
                    return null;
                }
                return ValueParser.currencyOf(LittleEndian.readLong(bytes, offset, length));
            case 7:
                if ((offset < 0) || (offset + length > bytes.length)) {
                    return null;
                }
                return new Float(Float.intBitsToFloat(LittleEndian.readInt(bytes, offset, length)));
        }

        return PrimitiveArrays.trimTrailingBytes(PrimitiveArrays.copyRange(bytes, offset, length), (byte)0);
    }

    /**
     * Writes one value as a two-byte length followed by its bytes, converting the value to the
     * type chosen by sqlType. A TextValue is turned into a String first, and a null date writes
     * only a zero length. Codes not listed write the value's bytes with trailing zeros trimmed.
     */
    protected static void writeValueOfType(int fileFlags, int sqlType, ByteArrayWriter writer, Object value, String encoding)
            throws SQLException
    {
        if ((value instanceof TextValue)) {
            value = value.toString();
        }

        byte[] bytes = null;

        switch (sqlType) {
            case -7:
            case 16:
                // Each case writes the length its payload takes: 1 here, 4 for ints and floats, 8
                // for longs and doubles.
                writer.writeShort(1);
                writer.writeByte(ValueParser.toBoolean(value, encoding) ? (byte)1 : (byte)0);
                return;
            case 4:
                writer.writeShort(4);
                writer.writeInt(ValueParser.toInt(value, encoding));
                return;
            case -6:
            case 1116:
                writer.writeShort(1);
                writer.writeByte((byte)ValueParser.toShort(value, encoding));
                return;
            case -1:
            case 1:
            case 12:
                if (isZero(fileFlags)) {
                    // Trailing spaces are trimmed before the length is taken.
                    bytes = PrimitiveArrays.trimTrailingBytes(ValueParser.toBytes(value, encoding), (byte)32);

                    writer.writeShort(bytes == null ? 0 : bytes.length);

                    writer.write(bytes);
                    return;
                }
                bytes = encodeString(ValueParser.toText(value, encoding));
                writer.writeShort(bytes == null ? 0 : bytes.length);
                writer.write(bytes);
                return;
            case -5:
                writer.writeShort(8);
                writer.writeLong(ValueParser.toLong(value, encoding));
                return;
            case -2:
            case 1117:
                bytes = ValueParser.toBytes(value, encoding);
                writer.writeShort(bytes == null ? 0 : bytes.length);
                writer.write(bytes);
                return;
            case 93:
                Date date = ValueParser.toDate(value, encoding);
                if (date != null) {
                    long millis = DateUtil.getMillis(date);
                    // A Time keeps only the fraction of its day; other dates count days from the
                    // base that the decoder subtracts. Example: noon, 43200000 ms, stores 0.5.
                    double d = date instanceof Time ? millis % 86400000L / 8.64E+07D : (millis + 2209161600000L) / 8.64E+07D;

                    writer.writeShort(8);
                    writer.writeLong(Double.doubleToLongBits(d));
                }
                else {
                    writer.writeShort(0);
                }
                return;
            case 1112:
                writer.writeShort(8);
                // Stored as the value times 10000, cut toward zero by the cast. Example: 2.5
                // writes 25000.
                writer.writeLong((long)(10000.0D * ValueParser.toDouble(value, encoding, null)));

                return;
            case 7:
                writer.writeShort(4);
                writer.writeInt(Float.floatToIntBits(ValueParser.toFloat(value, encoding)));

                return;
            case 8:
                writer.writeShort(8);
                writer.writeLong(Double.doubleToLongBits(ValueParser.toDouble(value, encoding, null)));

                return;
            case 5:
                writer.writeShort(2);
                writer.writeShort(ValueParser.toShort(value, encoding));
                return;
        }

        bytes = PrimitiveArrays.trimTrailingBytes(ValueParser.toBytes(value, encoding), (byte)0);

        writer.writeShort(bytes == null ? 0 : bytes.length);
        writer.write(bytes);
    }

    /**
     * Encodes a value into the bytes stored for a column in a row, or returns null when the column
     * should be marked null. A true boolean encodes as empty bytes and a false one as null, so a
     * boolean's value lives only in the null bit. Text, binary and other cases that break out of
     * the switch are cut to the column length when it is positive; fixed-width text and binary are
     * padded up to it.
     */
    protected static byte[] encodeValue(Column column, Object value, AccessPage page, String encoding)
            throws SQLException
    {
        if (value == null)
        {
            return null;
        }

        byte[] bytes = null;
        switch (column.getSqlType()) {
            case -7:
            case 16:
                if (ValueParser.toBoolean(value, encoding)) {
                    return JdbcTypes.EMPTY_BYTES;
                }
                return null;
            case 4:
            case 1118:
                bytes = new byte[4];
                LittleEndian.writeInt(ValueParser.toInt(value, encoding), bytes, 0, 4);
                return bytes;
            case -6:
            case 1116:
                return new byte[] { (byte)ValueParser.toShort(value, encoding) };
            case -4:
            case 1114:
                bytes = ValueParser.toBytes(value, encoding);
                return bytes;
            case 1:
            case 12:
                if (isNonZero(page.fileFlags)) {
                    // Nonzero fileFlags store characters through encodeCharsWithOptions, which is
                    // also given the column.
                    bytes = encodeCharsWithOptions(ValueParser.toChars(value, encoding), column);
                }
                else {
                    bytes = ValueParser.toBytes(value, encoding);
                }

                if ((column.fixedWidth) && (bytes != null) && (bytes.length < column.getLength()))
                {
                    // pad fixed-width text with spaces
                    int i = bytes.length;
                    bytes = PrimitiveArrays.copyToLength(bytes, 0, bytes.length, column.getLength());

                    if (isNonZero(page.fileFlags)) {
                        // Only every other byte from the old end gets 32, which is the low byte of
                        // each two-byte space in little-endian order. Example: 6 bytes in a
                        // 10-byte column set bytes 6 and 8.
                        for (int j = i; j < bytes.length; j += 2)
                            bytes[j] = 32;
                    }
                    else {
                        for (int j = i; j < bytes.length; j++)
                            bytes[j] = 32;
                    }
                }
                break;

            case 2:
            case 3:
                return encodeNumeric(value, encoding, column.getScale());
            case -5:
                bytes = new byte[8];
                LittleEndian.writeLong(ValueParser.toLong(value, encoding), bytes, 0, 8);
                return bytes;
            case -2:
            case 1117:
                bytes = ValueParser.toBytes(value, encoding);
                if ((column.fixedWidth) && (bytes != null) && (bytes.length < column.getLength()))
                {
                    return PrimitiveArrays.copyToLength(bytes, 0, bytes.length, column.getLength());
                }

                break;

            case -3:
                bytes = ValueParser.toBytes(value, encoding);
                if ((column.fixedWidth) && (bytes != null) && (bytes.length < column.getLength()))
                {
                    return PrimitiveArrays.copyToLength(bytes, 0, bytes.length, column.getLength());
                }

                break;

            case -1:
            case 1132:
            case 1133:
            case 2003:
            case 2009:
                if (isNonZero(page.fileFlags)) {
                    char[] chars = ValueParser.toChars(value, encoding);
                    if (chars != null) {
                        // Text of up to 64 characters goes through encodeCharsWithOptions; longer
                        // text is encoded over its whole range with encodeCharRange.
                        if (chars.length <= 64)
                            bytes = encodeCharsWithOptions(chars, column);
                        else {
                            bytes = encodeCharRange(chars, 0, chars.length);
                        }
                    }
                }
                else
                {
                    bytes = ValueParser.toBytes(value, encoding);
                }
                // Empty bytes count as null for these types, and these values are returned without
                // being cut to the column length.
                return bytes == null ? null : bytes.length == 0 ? null : bytes;
            case 93:
                Date date = ValueParser.toDate(value, encoding);
                if (date != null) {
                    long millis = DateUtil.getMillis(date);
                    double d = date instanceof Time ? millis % 86400000L / 8.64E+07D : (millis + 2209161600000L) / 8.64E+07D;

                    bytes = new byte[8];
                    LittleEndian.writeLong(Double.doubleToLongBits(d), bytes, 0, 8);
                    return bytes;
                }
                return null;
            case 1112:
                bytes = new byte[8];
                // Unlike writeValueOfType, this uses toCurrencyLong to get the stored long.
                LittleEndian.writeLong(ValueParser.toCurrencyLong(value, encoding), bytes, 0, 8);
                return bytes;
            case 7:
                bytes = new byte[4];
                LittleEndian.writeInt(Float.floatToIntBits(ValueParser.toFloat(value, encoding)), bytes, 0, 4);
                return bytes;
            case 8:
                bytes = new byte[8];
                LittleEndian.writeLong(Double.doubleToLongBits(ValueParser.toDouble(value, encoding, null)), bytes, 0, 8);
                return bytes;
            case 5:
                bytes = new byte[2];
                LittleEndian.writeInt(ValueParser.toShort(value, encoding), bytes, 0, 2);
                return bytes;
            default:
                throw SqlException.create("Unknown data type: " + column.getSqlType(), 139264);
        }

        if (bytes == null) {
            return null;
        }
        // Bytes longer than a positive column length are cut. Example: 60 bytes for a 50-byte
        // column keep the first 50.
        if ((bytes.length <= column.getLength()) || (column.getLength() <= 0)) {
            return bytes;
        }
        return PrimitiveArrays.copyRange(bytes, 0, column.getLength());
    }

    /**
     * Reads a long as an unsigned 64-bit value: a negative long becomes 2^63 plus its low 63 bits.
     * Example: -1 becomes 2^64 - 1.
     */
    private static BigInteger toUnsignedBigInteger(long value) {
        if (value >= 0L) {
            return new BigInteger(value + "");
        }

        return TWO_POW_63_BIG.add(new BigInteger((value & 0x7FFFFFFFFFFFFFFFL) + ""));
    }

    /**
     * Same unsigned reading as toUnsignedBigInteger, but producing a BigDecimal.
     */
    private static BigDecimal toUnsignedBigDecimal(long value) {
        BigDecimal result = null;

        if (value >= 0L)
            result = new BigDecimal(value + "");
        else {
            result = TWO_POW_63.add(new BigDecimal((value & 0x7FFFFFFFFFFFFFFFL) + ""));
        }

        return result;
    }

    /**
     * Returns 10^exponent from the cache, building it on first use; exponent must be 0 to 63.
     * Below 10 the power fits an int, up to 18 it is a long built up from 10^9, and from 19 on it
     * is a product of cached 10^18 factors and one smaller power. The lock on the array is
     * reentrant, so the recursive calls made while holding it do not block.
     */
    private static final BigDecimal powerOfTen(int exponent)
    {
        synchronized (POWERS_OF_TEN) {
            if (POWERS_OF_TEN[exponent] == null)
            {
                if (exponent < 10) {
                    int i = 1;
                    for (int j = 0; j < exponent; j++) {
                        i *= 10;
                    }
                    POWERS_OF_TEN[exponent] = new BigDecimal(i + "");
                }
                else
                {
                    long l;
                    // Example: exponent 40 starts at 10^18, multiplies by 10^18 leaving 4, then
                    // multiplies by 10^4.
                    if (exponent >= 19) {
                        l = 1000000000000000000L;
                        BigDecimal power = powerOfTen(18);
                        int k = exponent - 18;
                        while (k > 0) {
                            if (k <= 18) {
                                power = power.multiply(powerOfTen(k));

                                break;
                            }
                            power = power.multiply(powerOfTen(18));

                            k -= 18;
                        }
                        POWERS_OF_TEN[exponent] = power;
                    }
                    else {
                        l = 1000000000L;
                        for (int j = 9; j < exponent; j++) {
                            l *= 10L;
                        }
                        POWERS_OF_TEN[exponent] = new BigDecimal(l + "");
                    }
                }
            }

            return POWERS_OF_TEN[exponent];
        }
    }

    // 17-byte layout: sign byte, then the high and low 64-bit halves as 32-bit words
    private static Object decodeNumeric(byte[] bytes, int offset, int length, int scale)
            throws SQLException
    {
        // Bit 7 of the first byte is the sign; the 128-bit magnitude is unsigned.
        int negative = (bytes[offset] & 0x80) != 0 ? 1 : 0;
        long low = LittleEndian.readLong(bytes, offset + 9, 4) << 32 | LittleEndian.readLong(bytes, offset + 13, 4);

        long high = LittleEndian.readLong(bytes, offset + 1, 4) << 32 | LittleEndian.readLong(bytes, offset + 5, 4);

        BigDecimal decimal = null;
        // With a zero high half and scale 0, the result is the smallest fitting type. Values below
        // 2147483647 return as Integer, so that exact value comes back as a Long. Values up to
        // 2^63 - 1 return as Long, and larger ones as BigInteger. Example: low 42 with the sign
        // bit set returns -42.
        if (high == 0L) {
            if (scale == 0) {
                if (low >= 0L) {
                    if (low < 2147483647L) {
                        return ValueParser.integerOf(negative != 0 ? -(int)low : (int)low);
                    }

                    return ValueParser.longOf(negative != 0 ? -low : low);
                }

                BigInteger integer = toUnsignedBigInteger(low);
                if (negative != 0) {
                    integer = integer.negate();
                }
                return integer;
            }

            decimal = toUnsignedBigDecimal(low);
        }
        else {
            // A nonzero high half gives high * 2^64 + low, even for scale 0, so such values come
            // back as BigDecimal.
            decimal = toUnsignedBigDecimal(high).multiply(TWO_POW_64).add(toUnsignedBigDecimal(low));
        }

        if (scale > 0) {
            // Rounding mode 6 is half-even. Dividing by a power of ten to scale digits is exact,
            // so it never rounds. Example: 12345 at scale 2 gives 123.45.
            decimal = decimal.divide(powerOfTen(scale), scale, 6);
        }

        if (negative != 0) {
            decimal = decimal.negate();
        }
        return decimal;
    }

    /**
     * Writes the inverse of decodeNumeric's layout: the sign bit, then the magnitude scaled by
     * 10^scale as four 32-bit words, least significant at offset 13 and most significant at offset
     * 1. toBigInteger truncates digits beyond the scale, and at most four words are written.
     * Example: 123.45 at scale 2 becomes 12345, written at 13 alone.
     */
    protected static byte[] encodeNumeric(Object value, String encoding, int scale)
            throws SQLException
    {
        byte[] bytes = new byte[17];

        BigDecimal decimal = ValueParser.toBigDecimal(value, scale, encoding);

        if (decimal.signum() < 0) {
            bytes[0] = (byte)(bytes[0] | 0x80);

            decimal = decimal.negate();
        }

        if (scale > 0) {
            decimal = decimal.multiply(powerOfTen(scale));
        }

        BigInteger integer = decimal.toBigInteger();

        // The loop stops once the remaining magnitude is 0, leaving the higher words zero.
        for (int i = 13; (i >= 1) && (integer.signum() > 0); i -= 4) {
            LittleEndian.writeLong(integer.remainder(TWO_POW_32).longValue(), bytes, i, 4);

            integer = integer.divide(TWO_POW_32);
        }

        return bytes;
    }

}
