/*
 * Reads and edits the data pages of an Access database file and converts column values between row
 * bytes and Java objects. readHeader parses the page header and locates the row offset table, and
 * every row accessor depends on the offsetTableStart and rowCount it sets. Rows are packed from
 * the end of the page downward and addressed through two-byte offset entries that also carry flag
 * bits. insertRow, replaceRow and updateRow call refresh first, edit pageData, then hand the page
 * to writePage. The static methods decode and encode column values, follow long-value chains
 * across pages, and pack scaled decimals into a 17-byte form.
 */
package com.valsalia.sql.access;

import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.LobChunkList;
import com.valsalia.sql.ReadOnlyBlob;
import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.ByteBuffer;
import com.dorlafen.global.ByteUtils;
import com.dorlafen.global.DateUtil;
import com.dorlafen.global.DefaultKeyHolder;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.text.TextValue;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * A data page holds the header fields parsed by readHeader and a live-row count cache that is
 * shared by the row-counting and row-editing methods.
 */
class DataPage extends AccessBase
{

    /**
     * Constructor.
     */
    protected DataPage( AccessBase base, int pageNumber, byte[] pages5k ) throws SQLException
    {
        super( base, pageNumber, pages5k );
    }

    /**
     * Reloads the page and its header when the database is shared.
     * 
     * @exception java.sql.SQLException
     *                Throw if the page could not be read
     */
    protected void refresh( AccessDatabase database, AbstractStore store ) throws SQLException
    {
        // A reload happens only when the connection holds a shared lock; otherwise the in-memory
        // page is kept. cachedLiveCount is reset to -1 so the next full count rescans the reloaded
        // offset table.
        if ( database.connection.sharedLock != null )
        {
            database.readPage( this, store );
            readHeader();
            cachedLiveCount = -1;
        }
    }

    /**
     * Reads the header.
     * 
     * @exception java.sql.SQLException
     *                Throw if the page is not a data page.
     */
    protected void readHeader() throws SQLException
    {
        // The first byte of every data page is 0x01, and newPageBytes writes the same value, so
        // any other value rejects the page before the header is parsed.
        if ( getPageType() != 0x01 )
        {
            throw ErrorFactory.create( "An invalid Access data page " + pageNumber, 139264 );
        }

        // Free space is a two-byte little-endian word at offset 2, and the owner id is four bytes
        // at offset 4.
        freeSpace = ByteUtils.getIntSwapped( pageData, 2, 2 );
        ownerId = ByteUtils.getIntSwapped( pageData, 4, 4 );
        int pos = 8;
        // When isJet4OrLater is true, four extra header bytes come before the row count. The
        // offset table therefore starts at 14 instead of 10.
        if ( isJet4OrLater( formatVersion ) )
            pos += 4;
        // offsetTableStart points just past the row count, so entry n of the offset table sits at
        // offsetTableStart + 2n.
        rowCount = ByteUtils.getIntSwapped( pageData, pos, 2 );
        pos += 2;
        offsetTableStart = pos;

        // Recompute the free space from the offset table and the row area
        int remaining = getOffsetEntryPos( rowCount );
        int startOfRows = getRowEnd( rowCount );

        if ( freeSpace != startOfRows - remaining )
            freeSpace = startOfRows - remaining;
    }

    //
    // Row counting
    //

    protected int countRows()
    {
        // Counts the rows on the whole page. Passing the last row index makes countRowsUpTo use,
        // and fill, the cached live count.
        return countRowsUpTo( rowCount - 1 );
    }

    /**
     * Keeps the cached live count in step with an insert or undelete (forward) or a delete. When
     * the cache is -1 it is left alone, so the next full count rebuilds it.
     */
    private void adjustCachedCount( boolean forward )
    {
        if ( cachedLiveCount >= 0 )
        {
            if ( forward )
                cachedLiveCount++;
            else
                cachedLiveCount--;
        }
    }

    /**
     * Counts rows whose offset entry has bit 0x8000 clear, for rows 0 through lastRow. lastRow is
     * clamped to the last row, so a larger value counts the whole page.
     */
    protected int countRowsUpTo( int lastRow )
    {
        int actualRows = 0;

        if ( lastRow >= rowCount )
            lastRow = rowCount - 1;

        // Only a whole-page count is cached. The scan runs under the page's monitor so two threads
        // do not both rebuild cachedLiveCount. Partial counts are recounted on every call.
        if ( lastRow == (rowCount - 1) )
        {
            // Cache the live count for the whole page.
            synchronized ( this )
            {
                if ( cachedLiveCount < 0 )
                {
                    cachedLiveCount = 0;
                    for ( int row = 0; row <= lastRow; row++ )
                    {
                        int rowLength = getRowOffsetField( row );
                        if ( (rowLength & 0x8000) == 0 )
                            cachedLiveCount++;
                    }
                }
            }
            return cachedLiveCount;
        }
        else
        {
            for ( int row = 0; row <= lastRow; row++ )
            {
                int rowLength = getRowOffsetField( row );
                if ( (rowLength & 0x8000) == 0 )
                    actualRows++;
            }
        }

        return actualRows;
    }

    /**
     * Checks if a row is live, i.e. it is not deleted.
     */
    protected boolean isRowLive( int rowID )
    {
        // Bit 0x8000 marks deleted rows and also the overflow target rows that insertRow writes
        // with node set. Neither kind counts as live.
        int rowLength = getRowOffsetField( rowID );
        return (rowLength & 0x8000) == 0;
    }

    /**
     * Builds an empty page of tableDef.pageSize bytes: the page type byte, a second 0x01 byte,
     * either four ASCII marker bytes (first page) or the table definition page number in bytes
     * 4-7, and a zero row count.
     */
    protected static byte[] newPageBytes( TableDefPage tableDef, boolean first )
    {
        byte[] buffer = new byte[tableDef.pageSize];
        buffer[0] = (byte) 0x01;
        buffer[1] = (byte) 0x01;

        if ( first )
        {
            buffer[4] = 'L';
            buffer[5] = 'V';
            buffer[6] = 'A';
            buffer[7] = 'L';
        }
        else
            ByteUtils.writeInt( tableDef.pageNumber, buffer, 4, 4 );

        int pos = 8;
        if ( isJet4OrLater( tableDef.formatVersion ) )
        {
            pos += 4;
        }

        // Writes rows count.
        ByteUtils.writeInt( 0, buffer, pos, 2 );
        pos += 2;

        // Free space is everything after the header. Example: a 4096-byte page with isJet4OrLater
        // true puts the row count at 12, pos ends at 14, and 4082 is stored.
        ByteUtils.writeInt( buffer.length - pos, buffer, 2, 2 );

        return buffer;
    }

    protected static byte[] readRowData( int pageNumber, int rowID, AccessDatabase database,
            AbstractStore store ) throws SQLException
    {
        // Static entry point that reads a visible row. node is false, so rows flagged 0x8000 come
        // back as null.
        return readRowDataFrom( pageNumber, rowID, false, database, database, store );
    }

    /**
     * Reads the raw data for the specified row from the specified page.
     */
    private static byte[] readRowDataFrom( int pageNumber, int rowID, boolean node,
            AccessBase owner, AccessDatabase database, AbstractStore store ) throws SQLException
    {
        // Loads the target page through the database and reads the row there. Overflow pointers
        // use this path to follow a row onto another page.
        return AccessDatabase.readDataPage( pageNumber, owner, database, store )
                .readRowBytes( rowID, node, database, store );
    }

    /**
     * Reads the raw data for the specified row from the current page.
     */
    protected byte[] readRow( int rowID, AccessDatabase database, AbstractStore store ) throws SQLException
    {
        // Reads a row on this page, skipping flagged rows. Overflowed rows are followed to the
        // page they point to.
        return readRowBytes( rowID, false, database, store );
    }

    /**
     * Returns null for an out-of-range row, or for a flagged row unless node is true. Overflow
     * targets are stored flagged, so the pointer-following call must pass node = true to reach
     * them.
     */
    private byte[] readRowBytes( int rowID, boolean node, AccessDatabase database, AbstractStore store )
            throws SQLException
    {
        byte[] rowBuffer = null;

        if ( rowID < 0 || rowID >= rowCount )
            return null;

        int rowField = getRowOffsetField( rowID );
        if ( (rowField & 0x8000) != 0 && !node )
            return null;

        // The low 13 bits of an offset entry are the row start. The row ends where the previous
        // row starts, or at pageSize for row 0. Example: field 0x4F30 gives start 0x0F30 with the
        // 0x4000 flag set.
        int rowStart = rowField & 0x1fff;
        int rowEnd = getRowEnd( rowID );

        try
        {
            // An overflowed row holds a four-byte pointer: byte 0 is the target row number and
            // bytes 1-3 are the little-endian target page number. The target is read recursively
            // with node = true.
            if ( (rowField & 0x4000) != 0 ) // overflow flag.
            {
                if ( (rowEnd - rowStart) >= 4 )
                {
                    // Overflow
                    int rpgPageNum = ByteUtils.getIntSwapped( pageData, rowStart + 1, 3 );
                    int rpgRowNum = ByteUtils.unsigned( pageData[rowStart] );
                    rowBuffer = readRowDataFrom( rpgPageNum, rpgRowNum, true, this, database, store );
                }
                else if ( rowEnd == rowStart )
                {
                    rowBuffer = null;
                }
            }
            else
            {
                // Normal
                rowBuffer = ByteArrayUtil.copyRange( pageData, rowStart, rowEnd - rowStart );
            }
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            // Converts a bad offset into an SQLException that reports absolute file offsets.
            // Example: page 3 with 4096-byte pages and rowStart 100 reports offset 12388.
            throw ErrorFactory.create( "Please email us invalid overflow data from "
                    + (pageNumber * pageSize + rowStart) + " to "
                    + (pageNumber * pageSize + rowEnd) + " in " + store + ". "
                    + "If possible, you can email us data from " + (pageNumber * pageSize)
                    + " to " + ((pageNumber + 1) * pageSize), e, 139264 );
        }
        return rowBuffer;
    }

    /** Called to delete the existing row. */
    protected byte[] updateRow( int rowID, TableDefPage tableDef, AbstractStore store ) throws SQLException
    {
        // Returns null without touching the page when the row is already flagged. Otherwise the
        // row is deleted and its former bytes are returned.
        int rowField = getRowOffsetField( rowID );
        if ( (rowField & 0x8000) != 0 )
            return null;

        pageData = ByteArrayUtil.copy( pageData );

        refresh( tableDef.pageFile, store );

        // The row bytes are captured before the offset entry is rewritten. After that point
        // readRow would return null for this row.
        byte[] rowData = readRow( rowID, tableDef.pageFile, store );

        int end = getRowEnd( rowID );
        // The entry gets both flag bits and a start equal to the row's end. The row's size becomes
        // zero, so later row-end calculations for the next row are unaffected.
        ByteUtils.writeInt( 0xc000 | end, pageData, getOffsetEntryPos( rowID ), 2 );
        adjustCachedCount( false );

        // Remove row from page
        int start = rowField & 0x1fff;
        // rowSize is the number of bytes freed. Rows stored after this one, at lower addresses,
        // are moved up by this amount to close the gap.
        int rowSize = end - start;
        // Check that we're not deleting "empty space"
        if ( rowSize > 0 )
        {
            // Free up space in the footer
            freeSpace += rowSize;
            ByteUtils.writeInt( freeSpace, pageData, 2, 2 );

            // Shift the following rows to close the gap.
            for ( int row = rowID + 1; row < rowCount; row++ )
            {
                // rowPos holds the previous row's old start, which is this row's old end. The
                // block [start, rowPos) is copied to start + rowSize before the offset entry is
                // updated, because getRowStart must still read the old value.
                int rowPos = start;
                start = getRowStart( row );
                if ( start < rowPos )
                    ByteArrayUtil.copy( pageData, start, pageData, start + rowSize, rowPos - start );
                // Keeps the row's flag bits (0xe000) and stores its new start.
                ByteUtils.writeInt( (start + rowSize) | getRowFlags( row ), pageData,
                        getOffsetEntryPos( row ), 2 );
                rowPos += start;
            }

        }

        // Write modified page to disk
        tableDef.pageFile.writePage( this, store );
        return rowData;
    }

    /**
     * Inserts a new row into the database.
     */
    protected byte[] insertRow( byte[] data, boolean node, AccessDatabase database, AbstractStore store )
            throws SQLException
    {
        // Reloads a shared page before checking space, so the check sees the current free space
        // and row count.
        refresh( database, store );

        // A new row needs its data bytes plus two bytes for its offset table entry. Example: a
        // 100-byte row needs at least 102 free bytes.
        if ( freeSpace < (2 + data.length) )
        {
            throw ErrorFactory.create( "There is only free space " + freeSpace
                    + " for inserting new row with length " + data.length
                    + " into  Access data page " + pageNumber, 139264 );
        }

        pageData = ByteArrayUtil.copy( pageData );

        // The new row is placed directly below the lowest existing row, or at the end of the page
        // if there are none. Example: lowest row starting at 3900 and 100 bytes of data gives
        // start 3800.
        int start = getRowEnd( rowCount ) - data.length;
        // Node rows get flag 0x8000 and are left out of the live count. Only plain rows bump the
        // cached count.
        if ( node )
        {
            ByteUtils.writeInt( start | 0x8000, pageData,
                    getOffsetEntryPos( rowCount ), 2 );
        }
        else
        {
            ByteUtils.writeInt( start, pageData, getOffsetEntryPos( rowCount ), 2 );
            adjustCachedCount( true );
        }

        System.arraycopy( data, 0, pageData, start, data.length );
        freeSpace -= (data.length + 2);
        ByteUtils.writeInt( freeSpace, pageData, 2, 2);

        rowCount++;
        // The row count is written at 8 when formatVersion is 0 and at 12 otherwise.
        int pos = (formatVersion == 0) ? 8 : 12;
        ByteUtils.writeInt( rowCount, pageData, pos, 2 );
        database.writePage( this, store );

        // rowCount has already been incremented, so rowCount - 1 is the index of the row just
        // added, and the reference is built from it.
        return TableDefPage.encodePageRef( pageNumber, rowCount - 1 );
    }

    /**
     * Replaces the specified row.
     */
    protected int replaceRow( int rowID, byte[] newRowData, boolean node, boolean overflow,
            boolean fromDeleted, AccessDatabase database, AbstractStore store ) throws SQLException
    {
        // Returns -1 when a flagged row is replaced without fromDeleted or node, 0 when the page
        // lacks room, and 1 after the row is rewritten and the page written.
        refresh( database, store );

        int rowField = getRowOffsetField( rowID );
        if ( ((rowField & 0x8000) != 0) && !node )
        {
            // With fromDeleted, a flagged row is first undeleted. The 0x3fff mask clears bits
            // 0x8000 and 0x4000 but keeps the start, and the live count goes up.
            if ( !fromDeleted )
                return -1;
            // Clear the flags
            rowField = rowField & 0x3fff;
            ByteUtils.writeInt( rowField, pageData, getOffsetEntryPos( rowID ), 2 );
            adjustCachedCount( true );
        }
        else if ( fromDeleted )
            throw ErrorFactory.create( "Failed to undelete a deleted row at  Access data page "
                    + pageNumber, 139264 );

        int rowStart = rowField & 0x1fff;
        int rowEnd = getRowEnd( rowID );
        // A positive spaceDiff means the new data is larger. Example: a 100-byte row replaced by
        // 130 bytes gives spaceDiff 30, which must fit in freeSpace.
        int spaceDiff = newRowData.length - (rowEnd - rowStart);
        // Check that there is room on the page for the new record
        if ( freeSpace < spaceDiff )
        {
            // When there is no room, an undelete that was just written into pageData is still
            // saved to disk before returning 0.
            if ( fromDeleted )
                database.writePage( this, store );
            return 0;
        }

        pageData = ByteArrayUtil.copy( pageData );

        // Move the rows after the changed row, then update the row in place.
        int tableStart = getRowStart( rowCount - 1 );
        // The replaced row keeps its end address and grows or shrinks downward. Example: end 4000
        // with 130 new bytes starts at 3870.
        int curRowStart = rowEnd - newRowData.length;

        // When the row is the last one, nothing sits below it. Only its own entry and the free
        // space change.
        if ( spaceDiff != 0 && rowID < rowCount - 1 )
        {
            ByteArrayUtil.copy( pageData, tableStart, pageData, tableStart - spaceDiff, rowStart - tableStart );
            // Update offsetTable
            for ( int row = rowCount - 1; row > rowID; row-- )
            {
                // Each later row's start moves by -spaceDiff, and its flag bits are kept.
                ByteUtils.writeInt( getRowStart( row ) - spaceDiff
                        | getRowFlags( row ), pageData, getOffsetEntryPos( row ), 2 );
            }
        }

        // The new entry's flags come only from the node and overflow arguments. Flags the row had
        // before are not carried over.
        int newField = curRowStart;
        if ( node )
            newField |= 0x8000;
        if ( overflow )
            newField |= 0x4000;
        ByteUtils.writeInt( newField, pageData, getOffsetEntryPos( rowID ), 2 );

        System.arraycopy( newRowData, 0, pageData, curRowStart, newRowData.length );

        if ( spaceDiff != 0 )
        {
            freeSpace -= spaceDiff;
            ByteUtils.writeInt( freeSpace, pageData, 2, 2 );
        }
        database.writePage( this, store );

        return 1;
    }

    /**
     * Returns the row overflow page and row numbers pointed to by the specified
     * row, or null if the row is not an overflow row.
     */
    protected int[] getOverflowPointer( int rowID )
    {
        // Returns {page, row} read from an overflowed row's four-byte pointer. Returns null for
        // out-of-range rows, flagged rows, rows without the 0x4000 flag, and overflowed rows
        // shorter than four bytes.
        if ( rowID < 0 || rowID >= rowCount )
            return null;

        int offset = getRowOffsetField( rowID );
        if ( (offset & 0x8000) != 0 ) // node flag.
            return null;

        int rowStart = offset & 0x1fff;
        int rowEnd = getRowEnd( rowID );

        if ( (offset & 0x4000) != 0 ) // overflow flag.
        {
            if ( (rowEnd - rowStart) >= 4 )
            {
                // Overflow
                int rpgPageNum = ByteUtils.getIntSwapped( pageData, rowStart + 1, 3 );
                int rpgRowNum = ByteUtils.unsigned( pageData[rowStart] );
                return new int[] { rpgPageNum, rpgRowNum };
            }
            else if ( rowEnd == rowStart )
            {
                return null;
            }
            else
            {
                return null;
            }
        }
        return null;
    }

    //
    // Row offsets
    //

    /**
     * Returns the size of the specified row.
     */
    protected int getRowSize( int row )
    {
        // Size is the distance from this row's start to the previous row's start, or to pageSize
        // for row 0. An entry written by updateRow therefore has size 0.
        return getRowEnd( row ) - getRowStart( row );
    }

    /**
     * Returns the offset within the buffer at which the specified row starts
     */
    private int getRowStart( int row )
    {
        // Offset entries are two-byte little-endian words. The low 13 bits give the start, which
        // caps row offsets at 8191.
        int pos = offsetTableStart + (row << 1);
        return (((pageData[pos] & 0xff) + ((pageData[pos + 1] & 0xff) << 8)) & 0x1fff);
    }

    private int getRowFlags( int row )
    {
        int pos = offsetTableStart + (row << 1);
        // Returns only the three top bits, 0x8000, 0x4000 and 0x2000, so they can be OR-ed back
        // onto a changed start.
        return (((pageData[pos] & 0xff) + ((pageData[pos + 1] & 0xff) << 8)) & 0xe000);
    }

    /**
     * Returns the offset within the buffer at which the specified row ends
     */
    private int getRowEnd( int row )
    {
        int end;
        // Row 0 occupies the top of the page. Every later row ends where the one before it begins.
        if ( row == 0 )
            end = pageSize;
        else
            end = getRowStart( row - 1 );
        return end;
    }

    /**
     * Returns the contents of the row offset table field (including flags) for
     * the specified row.
     */
    private int getRowOffsetField( int row )
    {
        // Unlike getRowStart, the flag bits are kept in the result.
        int pos = offsetTableStart + (row << 1);
        int low = (pageData[pos] & 0xff);
        int high = ((pageData[pos + 1] & 0xff) << 8);
        return low + high;
    }

    private int getOffsetEntryPos( int row )
    {
        // Position of row's two-byte entry in pageData. For row == rowCount this is the first byte
        // past the table, which insertRow fills.
        return offsetTableStart + (row << 1);
    }

    //
    // Field access
    //
    protected static boolean isNotNull( TableDefPage tableDef, int colNumber, byte[] rowBytes )
    {
        // A null row is reported as not null.
        return (rowBytes == null) ? true : isNotNullIn( tableDef, colNumber, rowBytes, 0,
                rowBytes.length );
    }

    private static boolean isNotNullIn( TableDefPage tableDef, int colNumber, byte[] buffer,
            int rowStart, int rowEnd )
    {
        // The column count is read with the same width rule that readField uses.
        boolean isOldVersion = isJet4OrLater( tableDef.formatVersion );

        // Data layout for the current row
        int colCount = 0;
        if ( isOldVersion )
            colCount = ByteUtils.getIntSwapped( buffer, rowStart, 2 );
        else
            colCount = ByteUtils.unsigned( buffer[rowStart] );

        // The null mask fills the last ceil(colCount/8) bytes of the row. Example: 10 columns give
        // 2 mask bytes, and column index 9 is bit 1 of the second byte.
        int nullMaskPos = rowEnd - ((colCount + 7) / 8); // Find null mask

        // Actually read the flags from the table
        Column column = tableDef.columns[colNumber];
        // A set bit means the column has a value. Unlike readField, a columnIndex past colCount is
        // not checked here.
        return (buffer[nullMaskPos + (column.columnIndex / 8)] & (1 << (column
                .columnIndex % 8))) != 0;
    }

    /**
     * Reads the specified column from the row starting/stopping at the given
     * offsets.
     */
    protected static Object readColumnValue( int colNumber, byte[] buffer, int rowStart,
            int rowEnd, TableDefPage tableDef, AbstractStore store ) throws SQLException
    {
        // Looks the column up by position in tableDef.columns, then decodes it with readField.
        return readField( tableDef.columns[colNumber], buffer, rowStart, rowEnd, tableDef, store );
    }

    protected static Object readField( Column column, byte[] buffer, int rowStart, int rowEnd,
            TableDefPage tableDef, AbstractStore store ) throws SQLException
    {
        // Decodes one column from the row at [rowStart, rowEnd). The column count comes first (two
        // bytes when isJet4OrLater, else one), fixed columns follow it, and the null mask,
        // variable count and variable offsets are read backward from the row's end.
        boolean isOldVersion = isJet4OrLater( tableDef.formatVersion );
        int pos = rowStart;

        // Data layout for the current row
        int colCount = 0;
        if ( isOldVersion )
        {
            colCount = ByteUtils.getIntSwapped( buffer, pos, 2 );
            pos += 2;
        }
        else
        {
            colCount = ByteUtils.unsigned( buffer[pos] );
            pos++;
        }

        // A row whose column count is too small to include this column gives null, not an error.
        if ( column.columnIndex >= colCount )
        {
            // There is no value for this column address
            return null;
        }

        int nullMaskPos = rowEnd - ((colCount + 7) / 8); // Find null mask

        // Actually read the flags from the table
        if ( (buffer[nullMaskPos + (column.columnIndex / 8)] & (1 << (column
                .columnIndex % 8))) == 0 )
        {
            // Value is null
            return getColumnValue( column, true, null, 0, 0, null, null, null );
        }
        else
        {
            // When the table has variable columns, the variable-length count sits just before the
            // null mask. isTmpPos keeps walking backward from there into the offset list.
            int isTmpPos = nullMaskPos;
            int endsPos = 0;
            int varLenCnt = 0;

            if ( tableDef.variableColumnCount > 0 )
            {
                if ( isOldVersion )
                {
                    isTmpPos -= 2;
                    varLenCnt = ByteUtils.getIntSwapped( buffer, isTmpPos, 2 );
                }
                else
                {
                    isTmpPos--;
                    varLenCnt = ByteUtils.unsigned( buffer[isTmpPos] );
                }
            }

            if ( column.fixed )
            {
                // Fixed length column
                if ( column.fixedIndex < (colCount - varLenCnt) )
                    return getColumnValue( column, false, buffer, pos + column.fixedOffset,
                            column.getLength(), tableDef, tableDef, store );
            }
            else if ( column.variableOffset < varLenCnt )
            {
                // Variable length column
                int[] rawValues = new int[column.variableOffset + 2];

                // Collect the offsets of the variable length data items in the row.
                if ( tableDef.variableColumnCount > 0 )
                {
                    // In this layout each offset is a two-byte word stored in reverse order before
                    // the variable count.
                    if ( isOldVersion )
                    {
                        for ( endsPos = 0; endsPos < column.variableOffset + 2; endsPos++ )
                        {
                            isTmpPos -= 2;
                            rawValues[endsPos] = ByteUtils.getIntSwapped( buffer, isTmpPos, 2 );
                        }
                    }
                    else
                    {
                        // Number of 256-byte jump entries
                        int multiHi = ((rowEnd - rowStart) - 1) / 256;
                        isTmpPos--;
                        int tmp1Pos = isTmpPos;
                        int tmp2Pos = isTmpPos - multiHi;

                        // Adjust position of tmp2Pos if necessary
                        if (((tmp2Pos - rowStart - varLenCnt) / 256) < multiHi)
                            multiHi--;

                        int multiplier = 0;
                        int value = 0;
                        for ( endsPos = 0; endsPos < column.variableOffset + 2; endsPos++ )
                        {
                            // The multiplier advances past every jump byte equal to the current
                            // index. Example: jump bytes 3 and 5 add 256 to offsets 3 and 4 and
                            // 512 from offset 5 on.
                            for ( ; multiplier < multiHi; multiplier++ )
                            {
                                if ( endsPos != ByteUtils.unsigned( buffer[tmp1Pos
                                        - multiplier] ) )
                                    break;
                            }
                            value = ByteUtils.unsigned( buffer[tmp2Pos - endsPos] )
                                    + multiplier * 256;
                            rawValues[endsPos] = value;
                        }
                    }
                }

                // Offsets are relative to rowStart. The value starts at offset variableOffset, and
                // its length runs to the next offset.
                return getColumnValue( column, false, buffer, rowStart
                        + rawValues[column.variableOffset], rawValues[column.variableOffset + 1]
                        - rawValues[column.variableOffset], tableDef, tableDef, store );
            }
            return null;
        }
    }

    protected static void readRowLayout( RowCursor cursor, TableDefPage tableDef,
            byte[] buffer, int rowStart, int rowEnd ) throws SQLException
    {
        // Fills cursor with each column's null flag, start and length. getColumnValue can then
        // decode any column without parsing the row again. cursor.offsets needs room for
        // varLenCount + 1 entries, and the per-column arrays need tableDef.columnCount entries.
        cursor.data = buffer;
        cursor.rowStart = rowStart;
        cursor.rowLength = rowEnd - rowStart;

        boolean isOldVersion = isJet4OrLater( tableDef.formatVersion );
        int pos = rowStart;

        // Data layout for the current row
        if ( isOldVersion )
        {
            cursor.columnCount = ByteUtils.getIntSwapped( buffer, pos, 2 );
            pos += 2;
        }
        else
        {
            cursor.columnCount = ByteUtils.unsigned( buffer[pos] );
            pos++;
        }

        int nullMaskPos = rowEnd - ((cursor.columnCount + 7) / 8); // Find null
                                                                   // mask
        int tmpPos = nullMaskPos;

        int varLenCount = 0;
        if ( tableDef.variableColumnCount > 0 )
        {
            if ( isOldVersion )
            {
                tmpPos -= 2;
                varLenCount = ByteUtils.getIntSwapped( buffer, tmpPos, 2 );
            }
            else
            {
                tmpPos--;
                varLenCount = ByteUtils.unsigned( buffer[tmpPos] );
            }
            // A variable count above the table's nullFlagCount is treated as zero, so no offsets
            // are read and every variable column comes out null.
            if ( varLenCount > tableDef.nullFlagCount )
            {
                varLenCount = 0;
            }
        }
        // Columns that are not variable are fixed, so fixedIndex values below this are present in
        // the row.
        int fixedLength = cursor.columnCount - varLenCount;

        if ( tableDef.variableColumnCount > 0 )
        {
            if ( isOldVersion )
            {
                // One more offset than there are variable columns is read, because the last offset
                // marks where the final value ends.
                for ( int i = 0; i < varLenCount + 1; i++ )
                {
                    tmpPos -= 2;
                    cursor.offsets[i] = ByteUtils.getIntSwapped( buffer, tmpPos, 2 );
                }
            }
            else
            {
                // Number of 256-byte jump entries
                int multiHi = ((rowEnd - rowStart) - 1) / 256;
                tmpPos--;
                int tmp1Pos = tmpPos;
                int tmp2Pos = tmpPos - multiHi;

                // Adjust position of tmp2Pos if necessary
                if (((tmp2Pos - rowStart - varLenCount) / 256) < multiHi)
                    multiHi--;

                int multiplier = 0;
                for ( int i = 0; i < varLenCount + 1; i++ )
                {
                    // Find multiplier
                    for ( ; multiplier < multiHi; multiplier++ )
                    {
                        if ( i != ByteUtils.unsigned( buffer[tmp1Pos - multiplier] ) )
                            break;
                    }

                    cursor.offsets[i] = ByteUtils.unsigned( buffer[tmp2Pos - i] )
                            + (multiplier * 256);
                }
            }
        }

        for ( int i = 0; i < tableDef.columnCount; i++ )
        {
            Column column = tableDef.columns[i];
            // Actually read the flags from the table
            if ( column.columnIndex < cursor.columnCount )
            {
                cursor.nulls[i] = ((buffer[nullMaskPos + (column.columnIndex / 8)] & (1 << (column
                        .columnIndex % 8))) == 0);
                if ( !cursor.nulls[i] )
                {
                    if ( column.fixed )
                    {
                        // Fixed length column
                        if ( column.fixedIndex < fixedLength )
                        {
                            cursor.starts[i] = pos + column.fixedOffset;
                            cursor.lengths[i] = column.getLength();
                            continue;
                        }
                    }
                    else if ( column.variableOffset < varLenCount )
                    {
                        // Variable length column
                        cursor.starts[i] = rowStart + cursor.offsets[column.variableOffset];
                        cursor.lengths[i] = cursor.offsets[column.variableOffset + 1]
                                - cursor.offsets[column.variableOffset];
                        
                        // A negative length from out-of-order offsets is retried as the distance
                        // to the end of the row. If that is still negative, the column is marked
                        // null.
                        if ( cursor.lengths[i] >= 0 )
                            continue;
                        
                        cursor.lengths[i] = cursor.rowLength - cursor.offsets[column.variableOffset];
                        if ( cursor.lengths[i] >= 0 )
                            continue;
                    }
                }
            }

            // Reached by every column that hits no continue. It is null with start and length
            // zero.
            cursor.nulls[i] = true;
            cursor.starts[i] = 0;
            cursor.lengths[i] = 0;
        }
    }

    protected void readRowValues( Object[] values, RowCursor cursor, int rowID,
            TableDefPage tableDef, AbstractStore store ) throws SQLException
    {
        // The return value of loadRow is not checked. A missing or deleted row leaves columnCount
        // at 0, so values is not written.
        loadRow( cursor, rowID, tableDef, store );
        if ( cursor.columnCount > 0 )
            for ( int col = 0; col < tableDef.columnCount; col++ )
            {
                // Each column is decoded from whichever buffer loadRow chose: this page, or the
                // overflow row's bytes.
                values[col] = getColumnValue( tableDef.columns[col], cursor.nulls[col],
                        cursor.data, cursor.starts[col], cursor.lengths[col], this, tableDef, store );
            }
    }

    /**
     * Loads the layout of the specified row and returns true if the row
     * could be read; returns false for deleted or missing rows.
     * 
     * @param cursor
     *            re-used (modified) for the location and contents of the row
     * @param tableDef
     *            To read overflowed data if necessary
     */
    protected boolean loadRow( RowCursor cursor, int rowID, TableDefPage tableDef,
            AbstractStore store ) throws SQLException
    {
        // Reset first, so a cursor reused from an earlier row does not report that row's column
        // count when this load fails.
        cursor.deleted = false;
        cursor.columnCount = 0;
        if ( rowCount == 0 || rowID >= rowCount )
            return false;

        // Lookup the row offsets
        int rowField = getRowOffsetField( rowID );
        // Deleted rows, and overflow targets that share the 0x8000 flag, are not loaded.
        if ( (rowField & 0x8000) != 0 )
            return false;

        // The first byte of an overflowed row contains a row number
        int rowStart = rowField & 0x1fff;
        int rowEnd = getRowEnd( rowID );

        try
        {
            // A plain row is parsed in place in pageData. An overflowed row is parsed from a
            // separate array, starting at 0.
            if ( (rowField & 0x4000) == 0 )
            {
                // Normal
                readRowLayout( cursor, tableDef, pageData, rowStart, rowEnd );
                return true;
            }
            else // overflow flag.
            {
                if ( (rowEnd - rowStart) >= 4 )
                {
                    // Overflow
                    cursor.overflow = AccessDatabase.readDataPage( ByteUtils.getIntSwapped(
                            pageData, rowStart + 1, 3 ), tableDef, tableDef.pageFile, store );
                    cursor.overflowFlag = ByteUtils.unsigned( pageData[rowStart] );
                    byte[] bufferBytes = cursor.overflow.readRowBytes( cursor.overflowFlag,
                            true, tableDef.pageFile, store );
                    if ( bufferBytes != null )
                    {
                        readRowLayout( cursor, tableDef, bufferBytes, 0, bufferBytes.length );
                        return true;
                    }
                    else
                    {
                        // Byte array is returned as null for deleted rows
                        return false;
                    }
                }
                else if ( rowEnd == rowStart )
                {
                    return false;
                }
            }
        }
        catch ( ArrayIndexOutOfBoundsException e )
        {
            throw ErrorFactory.create( "Please email us invalid data from "
                    + (pageNumber * pageSize + rowStart) + " to "
                    + (pageNumber * pageSize + rowEnd) + " in " + store + ". "
                    + "If possible, you can email us data from " + (pageNumber * pageSize)
                    + " to " + ((pageNumber + 1) * pageSize), e, 139264 );
        }

        // Reached by overflowed rows of 1 to 3 bytes, which hold neither a pointer nor an empty
        // marker.
        return false;
    }

    //
    // Data access
    //

    /**
     * Returns the value of the specified column from the given row bytes.
     * 
     * @exception java.sql.SQLException
     *                Throw upon reading error, conversion error, invalid column
     *                or row data.
     */
    protected static Object getColumnValue( Column column, boolean isNull, byte[] buffer,
            int rowStart, int rowLength, AccessBase base, TableDefPage tableDef,
            AbstractStore store ) throws SQLException
    {
        // BOOLEAN and BIT are checked before the null test, because such a column has no data
        // bytes: the null-mask bit itself is the value, and a clear bit reads as false.
        switch ( column.getSqlType() )
        {
        case Types.BOOLEAN:
        case Types.BIT:
            return (isNull) ? Boolean.FALSE : Boolean.TRUE;
        default:
            if ( isNull )
                return null;
            switch ( column.getSqlType() )
            {
            case Types.TINYINT:
            case 1116:
                // Reads one unsigned byte, 0 to 255, into a Short. Code 1116 shares this path.
                return new Short( ByteUtils.unsigned( buffer[rowStart] ) );
            case Types.SMALLINT:
                return new Short( (short) (ByteUtils
                        .getIntSwapped( buffer, rowStart, 2 )) );
            case Types.INTEGER:
            case 1118:
                return Equality.toInteger( ByteUtils.getIntSwapped( buffer, rowStart, 4 ) );
            case 1112:
                // Code 1112 needs exactly 8 bytes. Any other length gives null, and otherwise the
                // bits go to Equality.toLongFromBits.
                return (rowLength != 8) ? null : Equality.toLongFromBits( ByteUtils
                        .readLong( buffer, rowStart, 8 ) );
            case Types.BIGINT:
                return Equality.toLong( ByteUtils.readLong( buffer, rowStart, 8 ) );
            case Types.REAL:
                // The range check returns null instead of reading past the buffer. The float is
                // rebuilt from rowLength bytes taken as an int bit pattern.
                if ( rowStart < 0 || rowStart + rowLength > buffer.length )
                    return null;
                return new Float( Float.intBitsToFloat( ByteUtils
                        .getIntSwapped( buffer, rowStart, rowLength ) ) );
            case Types.DOUBLE:
                if ( rowStart < 0 || rowStart + rowLength > buffer.length )
                    return null;
                return new Double( Double.longBitsToDouble( ByteUtils
                        .readLong( buffer, rowStart, rowLength ) ) );
            case Types.TIMESTAMP:
                // The stored double counts days. It is multiplied by 86,400,000 ms per day,
                // rounded by adding 0.5 before truncation, and shifted by the fixed millisecond
                // offset that writeValue and toColumnBytes add. Example: 1.5 days gives
                // 129,600,000 ms before the shift.
                return Equality.fromDate( DateUtil.toDate( (long) ((Double
                        .longBitsToDouble( ByteUtils.readLong( buffer, rowStart,
                                rowLength ) ) * 8.64E+07D) + 0.5D)
                        - 2209161600000L ) );
            case Types.VARBINARY:
                return ByteArrayUtil.padBytes( ByteArrayUtil.copyRange( buffer, rowStart, rowLength ),
                        (byte) 0 );
            case Types.BINARY:
            case 1117:
                return ByteArrayUtil.copyRange( buffer, rowStart, rowLength );
            case Types.LONGVARCHAR:
            case 1114:
                return readLongValue( column, buffer, rowStart, rowLength, base, tableDef, store );
            case Types.CHAR:
            case Types.VARCHAR:
                {
                    // For Jet3 formats text comes back as the raw bytes. Other formats decode it
                    // into characters.
                    if ( isJet3( tableDef.formatVersion ) )
                    {
                        return ByteArrayUtil.copyRange( buffer, rowStart, rowLength );
                    }
                    else
                    {
                        return decodeValueRange( buffer, rowStart, rowLength, true );
                    }
                }
            case Types.NUMERIC:
            case Types.DECIMAL:
                // The column's scale sets how many decimal places readNumeric divides out.
                return readNumeric( buffer, rowStart, rowLength, column.getScale() );
            default:
                throw ErrorFactory.create( "Unknown data type: " + column.getSqlType(), 139264 );
            }
        }
    }

    protected static Object convertValue( int format, int type, byte[] bytes,
            int start, int length, String encoding ) throws SQLException
    {
        // Decodes a value by type code alone, using format and encoding for text. Unknown codes
        // come back as bytes padded with 0 through padBytes.
        switch ( type )
        {
        case Types.BOOLEAN:
        case Types.BIT:
            // Here a boolean has stored bytes. Any nonzero integer read from them is true.
            return ( ByteUtils.getIntSwapped( bytes, start, length ) == 0) ? Boolean.FALSE : Boolean.TRUE;

        case Types.TINYINT:
        case 1116:
            return new Short( ByteUtils.unsigned( bytes[start] ) );

        case Types.SMALLINT:
            return new Short( (short) (ByteUtils.getIntSwapped( bytes, start, 2 )) );

        case Types.INTEGER:
            return Equality.toInteger( ByteUtils.getIntSwapped( bytes, start, 4 ) );

        case 1112:
            return (length != 8) ? null : Equality.toLongFromBits( ByteUtils.readLong(
                    bytes, start, 8 ) );

        case Types.BIGINT:
            return Equality.toLong( ByteUtils.readLong( bytes, start, 8 ) );

        case Types.REAL:
            if ( start < 0 || start + length > bytes.length )
                return null;
            return new Float( Float.intBitsToFloat( ByteUtils.getIntSwapped( bytes,
                    start, length ) ) );

        case Types.DOUBLE:
            if ( start < 0 || start + length > bytes.length )
                return null;
            return new Double( Double.longBitsToDouble( ByteUtils
                    .readLong( bytes, start, length ) ) );
            
        case Types.TIMESTAMP:
            return Equality.fromDate( DateUtil.toDate( (long) ((Double
                    .longBitsToDouble( ByteUtils.readLong( bytes, start,
                            length ) ) * 8.64E+07D) + 0.5D)
                    - 2209161600000L ) );

        case Types.BINARY:
        case 1117:
            return ByteArrayUtil.copyRange( bytes, start, length );

        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            {
                // For Jet3, text is decoded with the given encoding after padBytes with spaces.
                // When padBytes returns the shared EMPTY_BYTES array itself, null is returned.
                if ( isJet3( format ) )
                {
                    byte[] bb = ByteArrayUtil.padBytes( ByteArrayUtil.copyRange( bytes, start, length ),
                            (byte) ' ' );
                    return Equality.toStringValue( (bb == DefaultKeyHolder.EMPTY_BYTES) ? null : bb, encoding );
                }
                else
                {
                    // For other formats, characters are decoded and padded the same way. The
                    // shared EMPTY_CHARS array maps to null.
                    char[] cc = ByteArrayUtil.padChars( decodeChars( bytes, start, length ), ' ' );
                    return (cc == DefaultKeyHolder.EMPTY_CHARS) ? null
                            : Equality.fromChars( cc );
                }
            }
        default:
            return ByteArrayUtil.padBytes( ByteArrayUtil.copyRange( bytes, start, length ), (byte) 0 );
        }
    }

    protected static void writeValue( int format, int type, ByteBuffer page, Object value,
            String encoding ) throws SQLException
    {
        // TextValue inputs are converted to String first, so the Equality converters see a plain
        // string.
        if ( value instanceof TextValue )
            value = value.toString();
        // Each value is written as a length int followed by its bytes: 1 for booleans and tiny
        // ints, 2, 4 or 8 for numbers, and the byte count for binary and text.
        switch ( type )
        {
        case Types.BOOLEAN:
        case Types.BIT:
            page.writeInt( 1 );
            page.writeByte( Equality.toBoolean( value, encoding ) ? (byte) 0x01 : (byte) 0x00 );
            break;

        case Types.TINYINT:
        case 1116:
            page.writeInt( 1 );
            page.writeByte( (byte) (Equality.toInt( value, encoding )) );
            break;

        case Types.BIGINT:
            page.writeInt( 8 );
            page.writeLong( Equality.toLong( value, encoding ) );
            break;

        case Types.INTEGER:
            page.writeInt( 4 );
            page.writeInt( Equality.toInteger( value, encoding ) );
            break;

        case Types.SMALLINT:
            page.writeInt( 2 );
            page.writeShort( Equality.toInt( value, encoding ) );
            break;

        case Types.REAL:
            page.writeInt( 4 );
            page.writeInt( Float.floatToIntBits( Equality.toFloat( value, encoding ) ) );
            break;

        case Types.DOUBLE:
            page.writeInt( 8 );
            page.writeLong( Double.doubleToLongBits( Equality.toDouble( value, encoding, null ) ) );
            break;

        case Types.TIMESTAMP:
            // A null date writes only a zero length, with no payload.
            Date d = Equality.toDate( value, encoding, null );
            if ( d != null )
            {
                long t = DateUtil.toMillis( d );
                double dv;
                // A JDBC Time keeps only its fraction of a day. Example: 6:00 is 21,600,000 ms,
                // which gives 0.25.
                if ( d instanceof java.sql.Time )
                { // JDBC Time
                    dv = (t % (24 * 60 * 60 * 1000L)) / (24 * 60 * 60 * 1000.0);
                }
                else
                {
                    // Other dates become fractional days from the same fixed offset that
                    // getColumnValue subtracts.
                    dv = ((double) (t + 2209161600000L)) / (24 * 60 * 60 * 1000.0);
                }
                page.writeInt( 8 );
                page.writeLong( Double.doubleToLongBits( dv ) );
            }
            else
            {
                page.writeInt( 0 );
            }
            break;
        case 1112:
            page.writeInt( 8 );
            // Code 1112 stores the double times 10,000 truncated to a long. Example: 12.34 becomes
            // 123400.
            page.writeLong( (long) (Equality.toDouble( value, encoding, null ) * 10000.0) );
            break;

        case Types.BINARY:
        case 1117:
            byte[] b = Equality.toBytes( value, encoding );
            page.writeInt( (b == null) ? 0 : b.length );
            page.write( b );
            break;

        case Types.CHAR:
        case Types.VARCHAR:
        case Types.LONGVARCHAR:
            // For Jet3 formats, text is written as encoded bytes padded with spaces. Other formats
            // go through encodeString.
            if ( isJet3( format ) )
            {
                byte[] s = ByteArrayUtil.padBytes( Equality.toBytes( value, encoding ), (byte) ' ' );
                page.writeInt( (s == null) ? 0 : s.length );
                page.write( s );
            }
            else
            {
                String s = Equality.toStringValue( value, encoding );
                byte[] bs = encodeString( s );
                page.writeInt( (bs == null) ? 0 : bs.length );
                page.write( bs );
            }
            break;

        case Types.NUMERIC:
        case Types.DECIMAL:
        default:
            // NUMERIC, DECIMAL and unknown types share the plain byte conversion, padded with 0
            // through padBytes.
            b = ByteArrayUtil.padBytes( Equality.toBytes( value, encoding ), (byte) 0 );
            page.writeInt( (b == null) ? 0 : b.length );
            page.write( b );
            break;
        }
    }

    /**
     * Encodes a value as the bytes stored in the row, or null when the column should be left null.
     * Fixed binary and text values are padded to the column length, and those kinds are cut to it
     * after the switch.
     */
    protected static byte[] toColumnBytes( Column column, Object value, AccessBase base,
            String encoding ) throws SQLException
    {
        byte[] b;

        if ( value == null )
        {
            return null;
        }
        switch ( column.getSqlType() )
        {
        case Types.BOOLEAN:
        case Types.BIT:
            // True becomes a zero-length value and false becomes null. This matches
            // getColumnValue, which reads a set null bit as true.
            return Equality.toBoolean( value, encoding ) ? DefaultKeyHolder.EMPTY_BYTES : null;

        case Types.TINYINT:
        case 1116:
            return new byte[] { (byte) (Equality.toInt( value, encoding )) };

        case Types.SMALLINT:
            b = new byte[2];
            ByteUtils.writeInt( Equality.toInt( value, encoding ), b, 0, 2 );
            return b;

        case Types.INTEGER:
        case 1118:
            b = new byte[4];
            ByteUtils.writeInt( Equality.toInteger( value, encoding ), b, 0, 4 );
            return b;

        case 1112:
            b = new byte[8];
            // Each numeric case writes an exact-width buffer through ByteUtils.writeInt, so
            // readers of these bytes expect exactly that width.
            ByteUtils.writeInt( Equality.toLongBits( value, encoding ), b, 0, 8 );
            return b;

        case Types.BIGINT:
            b = new byte[8];
            ByteUtils.writeInt( Equality.toLong( value, encoding ), b, 0, 8 );
            return b;

        case Types.REAL:
            b = new byte[4];
            ByteUtils.writeInt( Float.floatToIntBits( Equality.toFloat( value, encoding ) ),
                    b, 0, 4 );
            return b;

        case Types.DOUBLE:
            b = new byte[8];
            ByteUtils.writeInt( Double.doubleToLongBits( Equality.toDouble( value, encoding, null ) ), b,
                    0, 8 );
            return b;
            
        case Types.TIMESTAMP:
            {
                java.util.Date d = Equality.toDate( value, encoding, null );
                if ( d != null )
                {
                    long t = DateUtil.toMillis( d );
                    double dv;
                    // The same day-fraction conversion as writeValue. A date that Equality.toDate
                    // turns into null gives null, so the column is left null.
                    if ( d instanceof java.sql.Time )
                    { // JDBC Time
                        dv = (t % (24 * 60 * 60 * 1000L)) / (24 * 60 * 60 * 1000.0);
                    }
                    else
                    {
                        dv = ((double) (t + 2209161600000L)) / (24 * 60 * 60 * 1000.0);
                    }

                    b = new byte[8];
                    ByteUtils.writeInt( Double.doubleToLongBits( dv ), b, 0, 8 );
                    return b;
                }
            }
            return null;

        case Types.LONGVARBINARY:
        case 1114:
            return Equality.toBytes( value, encoding );

        case Types.VARBINARY:
        case Types.BINARY:
        case 1117:
            b = Equality.toBytes( value, encoding );
            // Short fixed-length binary values are grown to the column length with
            // ByteArrayUtil.copyOf.
            if ( column.fixed && b != null && b.length < column.getLength() )
            {
                byte[] tmp = (byte[]) ByteArrayUtil.copyOf( b, 0, b.length, column.getLength() );
                b = tmp;
            }
            break;

        case Types.CHAR:
        case Types.VARCHAR:
            if ( isJet4OrLater( base.formatVersion ) )
            {
                b = encodeColumnChars( Equality.toChars( value, encoding ), column );
            }
            else
            {
                b = Equality.toBytes( value, encoding );
            }

            // Short fixed-length text is padded with 0x20. With isJet4OrLater, only every other
            // byte from the old length is set, since the encoded text uses two bytes per
            // character.
            if ( column.fixed && b != null && b.length < column.getLength() )
            {
                int oldLen = b.length;
                byte[] tmp = (byte[]) ByteArrayUtil.copyOf( b, 0, b.length, column.getLength() );
                if ( isJet4OrLater( base.formatVersion ) )
                {
                    for ( int pos = oldLen; pos < tmp.length; pos += 2 )
                    {
                        tmp[pos] = 0x20; // Fill spaces
                    }
                }
                else
                    for ( int pos = oldLen; pos < tmp.length; ++pos )
                    {
                        tmp[pos] = 0x20; // Fill spaces
                    }
                b = tmp;
            }
            break;
        case Types.LONGVARCHAR:
        case 1132:
        case 1133:
        case 2003: // Array
        case 2009: // XML
            if ( isJet4OrLater( base.formatVersion ) )
            {
                char[] cc = Equality.toChars( value, encoding );
                if ( cc != null )
                {
                    // Up to 64 characters go through encodeColumnChars with the column. Longer
                    // text goes through encodeCharRange.
                    if ( cc.length <= 64 )
                        b = encodeColumnChars( cc, column );
                    else
                        b = encodeCharRange( cc, 0, cc.length );
                }
                else
                {
                    b = null;
                }
            }
            else
                b = Equality.toBytes( value, encoding );
            // Long text is returned without the length cut below. An empty result becomes null.
            return ( b == null || b.length == 0 ) ? null : b;

        case Types.NUMERIC:
        case Types.DECIMAL:
            return toNumericBytes( value, encoding, column.getScale() );

        default:
            throw ErrorFactory.create( "Unknown data type: " + column.getSqlType(), 139264 );
        }

        // Cuts over-long values to the column length. A length of 0 or less disables the cut.
        // Example: 14 bytes in a 10-byte column keep the first 10.
        if ( b != null && b.length > column.getLength() && column.getLength() > 0 )
        {
            byte[] tmp2 = ByteArrayUtil.copyRange( b, 0, column.getLength() );
            b = tmp2;
        }
        return b;
    }

    protected static Object readLongValue( Column column, byte[] buffer,
            int rowStart, int rowLength, AccessBase base, TableDefPage tableDef,
            AbstractStore store ) throws SQLException
    {
        // Fixed columns keep their bytes as they are. Other long values start with a 12-byte
        // header: a four-byte word whose top bits choose the storage, then a row number byte and a
        // three-byte page number.
        if ( column.fixed )
            return ByteArrayUtil.copyRange( buffer, rowStart, rowLength );

        // The data is either stored inline or on one or more overflow pages
        if ( rowLength < 12 )
            return null;

        int rowMask = ByteUtils.getIntSwapped( buffer, rowStart, 4 );
        // Bit 31 means inline data. The payload follows the header, and a header with no payload
        // returns null.
        if ( (rowMask & 0x80000000) != 0 )
        {
            // The data is stored immediately after the 12-byte header
            rowLength -= 12;
            if ( rowLength == 0 )
                return null;

            byte[] result = ByteArrayUtil.copyRange( buffer, rowStart + 12, rowLength );
            if ( isJet4OrLater( base.formatVersion ) && (column.getSqlType() == Types.LONGVARCHAR) )
            {
                return decodeValue( result, true );
            }
            else
                return result;
        }

        // There are 3 bytes for the row page, and 1 byte for the row in the
        // page
        int rowPage = ByteUtils.getIntSwapped( buffer, rowStart + 5, 3 );
        // A page number of 0 means no data page is referenced, so null is returned.
        int rowNum = ByteUtils.unsigned( buffer[rowStart + 4] );

        if ( rowPage == 0 )
            return null;

        byte[] result;

        // Bit 30 means the whole value sits in one row on another page, read as a visible row.
        if ( (rowMask & 0x40000000) != 0 )
        {
            // The data is stored in a single row
            result = readRowDataFrom( rowPage, rowNum, false, base,
                    tableDef.pageFile, store );
            if ( isJet4OrLater( base.formatVersion ) && (column.getSqlType() == Types.LONGVARCHAR) )
            {
                return decodeValue( result, true );
            }
            else
                return result;
        }

        // Otherwise the value is a chain of rows. Each row's byte 0 is the next row number, bytes
        // 1-3 the next page number (0 ends the chain), and the payload starts at byte 4.
        boolean scrollOK = ((tableDef != null) && (tableDef.pageFile.pageCipher != null));

        // Without a page cipher, a non-LONGVARCHAR chain whose header word is 65536 or more is
        // not read into memory. Instead it is returned as a ReadOnlyBlob over the file ranges
        // of each row's payload.
        if ( !scrollOK && rowMask >= 0x10000 &&
                column.getSqlType() != Types.LONGVARCHAR )
        {
            // Large values are returned as a list of file segments instead
            // of being read into memory.
            LobChunkList s = new LobChunkList();
            Set visited = new HashSet();
            result = null;
            do
            {
                // Each step records the page and row, so a chain that loops back stops instead of
                // running forever.
                if ( !markVisited( visited, rowPage, rowNum ) )
                    break;
                DataPage page = tableDef.getPage( rowPage, store );
                int rowSize = page.getRowSize( rowNum );
                if ( rowSize < 4 )
                    break;
                rowStart = page.getRowStart( rowNum );
                // Stores the absolute file offset and length of the payload. Example: page 7 with
                // 4096-byte pages, row start 200 and size 500 records offset 28876 with length
                // 496.
                s.add( (page.pageNumber * page.pageSize) + rowStart + 4, rowSize - 4 );
                rowPage = ByteUtils.getIntSwapped( page.pageData, rowStart + 1, 3 );
                if ( rowPage == 0 )
                    break;
                rowNum = ByteUtils.unsigned( page.pageData[rowStart] );
            }
            while ( true );
            result = null;
            return new ReadOnlyBlob( store, s );
        }
        else
        {
            // Otherwise, read the whole chain of rows into memory
            int offset = 0;
            // The header word is used as a size hint, capped at one page, for the buffer that
            // collects the chain.
            ByteBuffer out = new ByteBuffer( Math.min( rowMask, tableDef.pageSize ) );
            Set visited = new HashSet();
            do
            {
                if ( !markVisited( visited, rowPage, rowNum ) )
                    break;
                result = readRowDataFrom( rowPage, rowNum, false, base, tableDef.pageFile,
                        store );
                // A missing row or one too short for its four-byte link ends the chain, and the
                // bytes collected so far are kept.
                if ( result == null || result.length < 4 )
                {
                    break;
                }
                offset = 4;

                out.write( result, offset, result.length - offset );
                rowPage = ByteUtils.getIntSwapped( result, 1, 3 );
                if ( rowPage == 0 )
                    break;
                rowNum = ByteUtils.unsigned( result[0] );
            }
            while ( true );
            result = out.toByteArray();

            // With isJet4OrLater, LONGVARCHAR data is decoded to text. Other types return the raw
            // bytes.
            if ( isJet4OrLater( base.formatVersion ) && (column.getSqlType() == Types.LONGVARCHAR) )
            {
                return decodeValue( result, true );
            }
            else
            {
                return result;
            }
        }
    }
    
    /**
     * Records the given row of a chain and returns false if it was already seen.
     */
    private static boolean markVisited( Set visited, int page, int row )
    {
        // The key puts the page number above the row number's low 8 bits. Example: page 5, row 3
        // gives 1283.
        return visited.add( new Long( (((long) page) << 8) | (row & 0xff) ) );
    }

    private static final int offsetMask = 0x1FFF;

    /**
     * Bytes between the end of the offset table and the lowest row, kept equal to the header word
     * at offset 2.
     */
    int freeSpace;
    int ownerId;      // Owner Table Page Id
    /**
     * Number of entries in the offset table, including deleted and node rows.
     */
    int rowCount;
    int offsetTableStart;
    /**
     * Live-row count for the whole page, or -1 when it must be rebuilt by countRowsUpTo.
     */
    protected int cachedLiveCount = -1;

    private static final BigInteger bigTwo63 = new BigInteger( "8000000000000000", 16 );
    private static final BigInteger bigTwo32 = new BigInteger( "100000000", 16 );
    private static final BigDecimal decimalTwo64 = new BigDecimal( "18446744073709551616" );
    private static final BigDecimal decimalTwo63 = new BigDecimal( "9223372036854775808" );
    /**
     * Holds the powers of ten built so far, indexed by scale, so a scale must be 0 to 63.
     */
    private static final BigDecimal[] scaleCache = new BigDecimal[64];

    private static BigInteger unsignedLongToBigInteger( long value )
    {
        BigInteger result;
        // A negative long stands for a value of 2^63 or more. It is rebuilt as 2^63 plus the low
        // 63 bits. Example: -1 becomes 2^64 - 1.
        if ( value >= 0 )
        {
            result = new BigInteger( value + "" );
        }
        else
        {
            result = bigTwo63.add( new BigInteger( (value & 0x7FFFFFFFFFFFFFFFL) + "" ) );
        }
        return result;
    }

    private static BigDecimal unsignedLongToBigDecimal( long value )
    {
        BigDecimal result;
        if ( value >= 0 )
        {
            result = new BigDecimal( value + "" );
        }
        else
        {
            result = decimalTwo63.add( new BigDecimal( (value & 0x7FFFFFFFFFFFFFFFL) + "" ) );
        }
        return result;
    }

    // Caches BigDecimal powers of ten for the various scales
    private static final BigDecimal powerOfTen( int scale )
    {
        // Builds and caches 10^scale. The recursive calls for scales of 19 and above lock the same
        // monitor again, which Java allows.
        synchronized ( scaleCache )
        {
            if ( scaleCache[scale] == null )
            {
                // Scales below 10 fit an int, and scales up to 18 fit a long starting from 10^9.
                if ( scale < 10 )
                {
                    int v = 1;
                    for ( int i = 0; i < scale; i++ )
                        v *= 10;
                    scaleCache[scale] = new BigDecimal( v + "" );
                }
                else if ( scale >= 19 )
                {
                    long bigv = 1000000000000000000L;
                    BigDecimal b = powerOfTen( 18 );
                    // Large scales multiply 10^18 by more factors of 10^18 and a final remainder.
                    // Example: scale 40 gives 10^18 × 10^18 × 10^4.
                    for ( int i = scale - 18; i > 0; i -= 18 )
                    {
                        if ( i <= 18 )
                        {
                            b = b.multiply( powerOfTen( i ) );
                            break;
                        }
                        else
                        {
                            b = b.multiply( powerOfTen( 18 ) );
                        }
                    }
                    scaleCache[scale] = b;
                }
                else
                {
                    long v = 1000000000L;
                    for ( int i = 9; i < scale; i++ )
                        v *= 10;
                    scaleCache[scale] = new BigDecimal( v + "" );
                }
            }
        }
        return scaleCache[scale];
    }

    /**
     * The 17-byte value has a sign bit in byte 0 and a 128-bit magnitude in four 32-bit words.
     * lVal holds bytes 1-8 (the high half) and uVal holds bytes 9-16.
     */
    private static Object readNumeric( byte[] buffer, int rowStart, int rowLength, int scale )
            throws SQLException
    {
        boolean isNegative = ((buffer[rowStart] & 0x80) != 0);

        // The 32-bit words are stored high word first
        long uVal = ((ByteUtils.readLong( buffer, rowStart + 9, 4 )) << 32)
                | ByteUtils.readLong( buffer, rowStart + 13, 4 );
        long lVal = ((ByteUtils.readLong( buffer, rowStart + 1, 4 )) << 32)
                | ByteUtils.readLong( buffer, rowStart + 5, 4 );
        BigDecimal d;

        if ( lVal == 0 )
        {
            // Integers with a zero high half come back as the smallest fitting type: Integer below
            // Integer.MAX_VALUE, then Long, then BigInteger when uVal's top bit is set.
            if ( scale == 0 )
            {
                // Convert to Integer/Long/BigInteger
                if ( uVal >= 0 )
                {
                    if ( uVal < Integer.MAX_VALUE )
                    {
                        return Equality.toInteger( (isNegative) ? -(int) uVal : (int) uVal );
                    }
                    else
                    {
                        return Equality.toLong( (isNegative) ? -uVal : uVal );
                    }
                }
                else
                {
                    BigInteger b = unsignedLongToBigInteger( uVal );
                    if ( isNegative )
                        b = b.negate();
                    return b;
                }
            }
            else
            {
                d = unsignedLongToBigDecimal( uVal );
            }
        }
        else
        {
            // The full magnitude is lVal × 2^64 + uVal.
            d = unsignedLongToBigDecimal( lVal ).multiply( decimalTwo64 ).add(
                    unsignedLongToBigDecimal( uVal ) );
        }

        if ( scale > 0 )
        {
            // Divides out the scale with half-even rounding at that scale. Example: 12345 with
            // scale 2 gives 123.45.
            d = d.divide( powerOfTen( scale ), scale, BigDecimal.ROUND_HALF_EVEN );
        }
        if ( isNegative )
            d = d.negate();

        return d;
    }

    //
    // Routines dedicated to writing
    //
    protected static byte[] toNumericBytes( Object value, String encoding, int scale )
            throws SQLException
    {
        byte[] buffer = new byte[17]; // A buffer for the new column value

        BigDecimal d = Equality.toDecimal( value, scale, encoding );

        // The sign goes into bit 0x80 of byte 0, and only the magnitude is encoded after that.
        if ( d.signum() < 0 )
        {
            buffer[0] |= 0x80;
            d = d.negate();
        }
        if ( scale > 0 )
        {
            d = d.multiply( powerOfTen( scale ) );
        }
        // Multiplying by 10^scale and truncating gives the stored integer. Example: 123.45 with
        // scale 2 becomes 12345.
        BigInteger bigInt = d.toBigInteger();

        // The 32-bit words are stored high word first
        for ( int pos = 13; pos >= 1; pos -= 4 )
        {
            if ( bigInt.signum() <= 0 )
                break;
            BigInteger[] rem = bigInt.divideAndRemainder( bigTwo32 );
            bigInt = rem[0];
            ByteUtils.writeInt( rem[1].longValue(), buffer, pos, 4 );
        }
        return buffer;
    }
}
