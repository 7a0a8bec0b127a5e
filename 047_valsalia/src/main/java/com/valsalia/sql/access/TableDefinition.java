/*
 * Reads, rebuilds and uses an Access table-definition page. parseTableDefinition joins the chain
 * of definition pages into data, then decodes header counts, column definitions and names, index
 * definitions and per-column usage-map references into columns, PageUtil and usage-map objects.
 * writeTableDefinition serializes the same model into a new definition, creating empty usage-map
 * rows and index root pages, and writeDefinitionPages spreads that byte stream over pages. At run
 * time rows are addressed by 4-byte pointers holding a 3-byte page and a 1-byte slot. The
 * owned-page map drives cursor moves, counting and reads, while the free-page map and
 * findLongValuePage choose pages for inserts and long values.
 */
package com.valsalia.sql.access;

import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.ConversionErrors;
import com.valsalia.sql.Cursor;
import com.valsalia.sql.IndexRange;
import com.valsalia.sql.QueryResult;
import com.valsalia.sql.RecordMatcher;
import com.valsalia.sql.RecordBuffer;
import com.valsalia.sql.CursorState;
import com.valsalia.sql.RowDescriptor;

import java.sql.SQLException;

/**
 * In-memory model of one table: it keeps the raw definition bytes in data and holds the decoded
 * columns and indexes. It reads, inserts, updates and deletes rows through DataPage, and keeps the
 * stored row count and counter in step with the page on disk.
 */
class TableDefinition extends AccessPage
{
    /**
     * The page geometry getters read header fields of database, which is null until
     * parseTableDefinition assigns it, so they must not be called before parsing.
     */
    protected int getPageSize()
    {
        return database.headerField58;
    }

    protected int getHeaderSize()
    {
        return database.headerField56;
    }

    protected int getFreeSpace()
    {
        return database.headerField60;
    }

    protected int getPageLimit()
    {
        return database.headerField110;
    }

    /**
     * Start of the per-index area in data: 43 when options is zero, 63 otherwise, which is where
     * the fixed header ends in both layouts written by writeTableDefinition.
     */
    protected static int getHeaderOffset(TableDefinition table)
    {
        return isZero(table.options) ? 43 : 63;
    }

    /**
     * Size of the first per-index block, which holds 8 bytes per index when options is zero and 12
     * otherwise. With 3 indexes and options zero this is 24.
     */
    protected static int getIndexDefLength(TableDefinition table)
    {
        return table.indexCount * (isZero(table.options) ? 8 : 12);
    }

    /**
     * The page walk runs only when synced is true and no count is cached. Otherwise the stored
     * totalRows is returned as read from the header or as kept by increment/decrementRowCount. The
     * check is repeated inside the lock so that two threads arriving together sum the pages only
     * once.
     */
    protected int countRows(com.valsalia.concurrent.ConcurrentFile context, boolean synced)
        throws SQLException
    {
        if(!synced || rowCountCached)
            return totalRows;
        synchronized(this)
        {
            if(rowCountCached)
                return totalRows;
            int page = 0;
            int count = 0;
            do
            {
                // Passing 0 gets the first page of the owned-page map, and each later call returns
                // the page after the previous one until endOfChain.
                page = ownedPageMap.nextRow(page, database, context);
                if(page == endOfChain)
                    break;
                count += getPage(page, context).getActiveRowCount();
            } while(true);
            totalRows = count;
            rowCountCached = true;
            return totalRows;
        }
    }

    /**
     * Column numbers are kept in AccessColumn.length, and after parsing the columns array is
     * sorted by them. This maps a stored column number to its array position by a linear search.
     * An unknown number makes the definition invalid and throws.
     */
    protected int findPageIndex(int i)
        throws SQLException
    {
        for(int j = 0; j < columns.length; j++)
            if(columns[j].length == i)
                return j;

        throw ConversionErrors.create("An invalid Access table definition page " + pageNumber, 139264);
    }

    /**
     * Reads one unsigned byte from column definition i. It skips the fixed header and the
     * per-index block, then 18 or 25 bytes per earlier column, then 1 or 5 bytes into the entry.
     * Example with options zero, 2 indexes and i = 1: 43 + 16 + 18 + 1 = 78.
     */
    protected static int readIndexFlags(TableDefinition table, int i)
    {
        int j = getHeaderOffset(table) + getIndexDefLength(table) + i * (isZero(table.options) ? 18 : 25) + (isZero(table.options) ? 1 : 5);
        return BigEndianWriter.toUnsigned(table.data[j]);
    }

    protected static int getColumnDefsLength(TableDefinition table)
    {
        return table.columnCount * (isZero(table.options) ? 18 : 25);
    }

    /**
     * Walks the column-name list that starts at offset i. Each name has a 1-byte length prefix
     * when options is zero and a 2-byte one otherwise, and the method returns the bytes covered.
     * Example with options zero and names of 3 and 5 bytes: 1+3+1+5 = 10.
     */
    protected static int getColumnNamesLength(TableDefinition table, int i)
    {
        int j = i;
        for(int k = 0; k < table.columnCount; k++)
        {
            int l;
            if(isZero(table.options))
                l = BigEndianWriter.toUnsigned(table.data[j++]);
            else
            {
                l = BigEndianWriter.readInt(table.data, j, 2);
                j += 2;
            }
            j += l;
        }

        return j - i;
    }

    protected static int getIndexDefsLength(TableDefinition table)
    {
        return table.indexCount * (isZero(table.options) ? 39 : 52);
    }

    protected static int getIndexEntriesLength(TableDefinition table)
    {
        return table.indexEntryCount * (isZero(table.options) ? 20 : 28);
    }

    /**
     * Same walk as getColumnNamesLength, but over indexEntryCount index names.
     */
    protected static int getIndexNamesLength(TableDefinition table, int i)
    {
        int j = i;
        for(int k = 0; k < table.indexEntryCount; k++)
        {
            int l;
            if(isZero(table.options))
                l = BigEndianWriter.toUnsigned(table.data[j++]);
            else
            {
                l = BigEndianWriter.readInt(table.data, j, 2);
                j += 2;
            }
            j += l;
        }

        return j - i;
    }

    /**
     * Size of the block at the end of the definition that describes nullable columns: 10 bytes for
     * each column whose nullable flag is set, plus 2. Three such columns give 32.
     */
    protected static int getVariableColumnsOffset(TableDefinition table)
    {
        int i = 0;
        for(int j = 0; j < table.columns.length; j++)
            if(table.columns[j].nullable)
                i++;

        return i * 10 + 2;
    }

    /**
     * recordCount holds the definition length minus 8, so this counts back from that end by the
     * block size, then forward 10 bytes per entry i, and reads a 2-byte value there.
     */
    protected static int readVariableColumnOffset(TableDefinition table, int i)
    {
        int j = table.recordCount - getVariableColumnsOffset(table) + i * 10;
        return BigEndianWriter.readInt(table.data, j, 2);
    }

    /**
     * Adds to setofkeys the name of every index that has column among its keys. An index name
     * already in the list is skipped, so calling this for several columns collects each name once.
     */
    protected static void registerColumnIndexes(com.valsalia.global.ObjectArrayList setofkeys, TableDefinition table, int column, String charset) throws SQLException
    {
        if(table.indexSet != null)
        {
            for(int j = 0; j < table.indexSet.indexes.length; j++)
            {
                ParameterSet index = table.indexSet.indexes[j];
                String indexName = index.getName(charset);
                if(setofkeys.indexOf(indexName) < 0)
                {
                    for(int k = 0; k < index.columnIndexes.length; k++)
                    {
                        if(column != index.columnIndexes[k])
                            continue;
                        setofkeys.add(indexName);
                        break;
                    }

                }
            }

        }
    }

    /**
     * The lookup caches and pending-value arrays start empty. The model stays unfilled until
     * parseTableDefinition or load runs on the page bytes.
     */
    protected TableDefinition(AccessPage owner, int page, byte bytes[])
        throws SQLException
    {
        super(owner, page, bytes);
        columnNameMap = null;
        ordinalMap = null;
        inProgress = false;
        cachedRowValues = null;
        defaultValues = null;
        lookupValues = null;
        pendingValues = null;
        hasLongTextColumn = false;
    }

    /**
     * Decodes the whole definition. Because every offset depends on the one before it, the
     * sections have to be read in order: the header, the index counts, the column definitions, the
     * column names, the index keys, the index entries, the index names and the usage-map list.
     * Format differences are driven by options: zero selects the smaller layout with 1-byte name
     * lengths, and any other value adds padding fields and 2-byte lengths. Invalid counts, cycles
     * or sizes throw the same conversion error.
     */
    protected void parseTableDefinition(AccessDatabase database, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        this.database = database;
        // The page must have type 2. When options is zero, bytes 2 and 3 must hold the fixed
        // values that writeTableDefinition also writes.
        if(getPageType() != 2)
            throw ConversionErrors.create("An invalid Access table definition page " + pageNumber, 139264);
        switch(options)
        {
        case 0: // '\0'
            if(data[2] != 86 || data[3] != 67)
                throw ConversionErrors.create("An invalid Access table definition page at " + pageNumber, 139264);
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 5: // '\005'
            // For the other known formats, bytes 2-3 hold the free-space value that
            // writeDefinitionPages stores, and headerSize is that value plus 8.
            headerSize = (short)BigEndianWriter.readInt(data, 2, 2) + 8;
            break;

        case 4: // '\004'
        default:
            break;
        }
        // Bytes 4-7 link to a continuation page, and 0 ends the chain. Each continuation adds its
        // bytes after its own 8-byte header to data. With 4096-byte pages, data grows by 4088 per
        // page, so all later offsets can treat the definition as one array.
        int nextPage = BigEndianWriter.readInt(data, 4, 4);
        visitedPages = new com.valsalia.global.IntList(5);
        while(nextPage != 0)
        {
            // A page number seen twice means the chain loops, which would otherwise append pages
            // forever. visitedPages is also kept so that writeDefinitionPages can reuse the same
            // pages when rewriting.
            if(visitedPages.contains(nextPage))
                throw ConversionErrors.create("An invalid Access table definition page " + nextPage, 139264);
            visitedPages.add(nextPage);
            byte[] pageBuf = new byte[pageSize];
            database.readPage(nextPage, pageBuf, context);
            if(pageBuf[0] != 2)
                throw ConversionErrors.create("Failed to find table definition page " + nextPage, 139264);
            nextPage = BigEndianWriter.readInt(pageBuf, 4, 4);
            data = com.valsalia.global.ArrayUtil.resizeBytes(data, 0, data.length, data.length + pageSize - 8);
            com.valsalia.global.ArrayUtil.copy(pageBuf, 8, data, data.length - pageSize + 8, pageSize - 8);
        }

        int pos = 8;
        // Header fields in order: total definition length, row count, and the counter that
        // buildRecord increments. When options is zero they sit at 8, 12 and 16, and with the
        // extra 4-byte field they sit at 8, 16 and 20. decrementRowCount and buildRecord write
        // back to those same offsets.
        recordCount = BigEndianWriter.readInt(data, pos, 4);
        pos += 4;
        if(isNonZero(options))
            pos += 4;
        totalRows = BigEndianWriter.readInt(data, pos, 4);
        pos += 4;
        dataPageNumber = BigEndianWriter.readInt(data, pos, 4);
        pos += 4;
        if(isNonZero(options))
            pos += 16;
        // Only the table types 'N' and 'S' are accepted, and any other byte throws.
        tableType = data[pos];
        switch(tableType)
        {
        default:
            throw ConversionErrors.create("An unknown Access database page " + pageNumber, 139264);

        case 78: // 'N'
        case 83: // 'S'
            break;
        }
        pos++;
        nullBitCount = BigEndianWriter.readInt(data, pos, 2);
        pos += 2;
        variableColumnCount = BigEndianWriter.readInt(data, pos, 2);
        pos += 2;
        columnCount = BigEndianWriter.readInt(data, pos, 2);
        pos += 2;
        indexEntryCount = BigEndianWriter.readInt(data, pos, 4);
        pos += 4;
        indexCount = BigEndianWriter.readInt(data, pos, 4);
        pos += 4;
        // The null-bit count must cover every column and every variable column, there must be at
        // least one column, and index entries cannot be fewer than indexes.
        if(nullBitCount < variableColumnCount || nullBitCount < columnCount || indexEntryCount < indexCount || columnCount < 1 || indexCount < 0)
            throw ConversionErrors.create("An invalid Access table definition page " + pageNumber, 139264);
        // Lower bound on the bytes the sections need, computed in long so that huge counts cannot
        // overflow. Example with options zero, 1 index, 2 columns and 1 entry: 8 + 47 + 36 + 20 =
        // 111 bytes must remain after pos.
        long requiredLength = 8L + (long)indexCount * (isZero(options) ? 8 + 39 : 12 + 52)
                + (long)columnCount * (isZero(options) ? 18 : 25)
                + (long)indexEntryCount * (isZero(options) ? 20 : 28);
        if(requiredLength > (long)data.length - pos)
            throw ConversionErrors.create("An invalid Access table definition page " + pageNumber, 139264);
        // Two 4-byte references follow. The first is the owned-page map that lists the table's
        // data pages, and the second is the map that findLongValuePage and deleteRow treat as
        // pages with free space.
        ownedPageMap = new UsageMapPage(data, pos, database, context);
        pos += 4;
        secondaryPageMap = new RowBuffer(data, pos, database, context);
        pos += 4;
        ParameterSet indexDefs[] = new ParameterSet[indexCount];
        for(int m = 0; m < indexCount; m++)
        {
            indexDefs[m] = new ParameterSet(this);
            // rowCount records where this index's block starts in data. It is followed by two
            // counts that must not be negative.
            indexDefs[m].rowCount = pos;
            indexDefs[m].fieldCount = BigEndianWriter.readInt(data, pos, 4);
            pos += 4;
            indexDefs[m].keyCount = BigEndianWriter.readInt(data, pos, 4);
            if(indexDefs[m].fieldCount < 0 || indexDefs[m].keyCount < 0)
                throw ConversionErrors.create("An invalid Access table definition page " + pageNumber, 139264);
            pos += 4;
            if(isNonZero(options))
                pos += 4;
        }

        columns = new AccessColumn[columnCount];
        columnNameMap = null;
        for(int j = 0; j < columnCount; j++)
        {
            columns[j] = new AccessColumn();
            // Each definition is 18 bytes when options is zero and 25 otherwise. While reading,
            // the wider format notes whether any column has SQL type 1118.
            ColumnMeta.readColumnDef(options, columns[j], data, pos);
            if(isZero(options))
                pos += 18;
            else
            {
                pos += 25;
                if(!hasLongTextColumn && columns[j].getSqlType() == 1118)
                    hasLongTextColumn = true;
            }
        }

        for(int col = 0; col < columnCount; col++)
        {
            int nameLength;
            if(isZero(options))
            {
                nameLength = BigEndianWriter.toUnsigned(data[pos++]);
            } else
            {
                nameLength = BigEndianWriter.readInt(data, pos, 2);
                pos += 2;
            }
            // When options is zero, names are kept as raw bytes and decoded later with a charset.
            // Otherwise they are decoded here as text.
            if(isZero(options))
                columns[col].setName(com.valsalia.global.ArrayUtil.copyRange(data, pos, nameLength));
            else
                columns[col].setName(decodeTextRange(data, pos, nameLength, false));
            pos += nameLength;
        }

        int ids[] = new int[columnCount];
        for(int col = 0; col < columnCount; col++)
            ids[col] = columns[col].length;

        // The columns are sorted by stored column number, and precision is then set to each
        // column's array position. Later code uses precision as the column's slot in rows and
        // snapshots. autoIncrementColumn is only set for a column flagged auto-increment that has
        // SQL type 4 (INTEGER). If several qualify, the last one wins.
        com.valsalia.global.ArrayUtil.sortByKeys(ids, columns, 0, columnCount);
        autoIncrementColumn = -1;
        for(int col = 0; col < columnCount; col++)
        {
            AccessColumn column = columns[col];
            column.precision = col;
            if(column.isAutoIncrement() && column.getSqlType() == 4)
                autoIncrementColumn = col;
        }

        // Columns whose autoIncrement flag is set are laid out in the fixed part of a row. A
        // column that has no stored offset (radix 0) gets the running offset. fixedDataLength sums
        // all their sizes, and flags numbers these columns in order.
        int offset = 0;
        fixedDataLength = 0;
        int fixedIndex = 0;
        for(int col = 0; col < columnCount; col++)
        {
            if(!columns[col].autoIncrement)
                continue;
            if(columns[col].radix == 0)
            {
                columns[col].radix = offset;
                offset += columns[col].getColumnSize();
            }
            fixedDataLength += columns[col].getColumnSize();
            columns[col].flags = fixedIndex++;
        }

        // Each index has 10 key slots of 3 bytes each: a 2-byte column number and a flag byte.
        // Column number 65535 ends the list early. After the slots come the root-page usage map, a
        // 4-byte position and a type byte, with extra padding in the wider format.
        for(int k = 0; k < indexCount; k++)
        {
            if(isNonZero(options))
                pos += 4;
            com.valsalia.global.IntList fArray = new com.valsalia.global.IntList();
            boolean keyFlags[] = new boolean[10];
            for(int key = 0; key < 10; key++)
            {
                int columnNumber = BigEndianWriter.readInt(data, pos + key * 3, 2);
                if(columnNumber == 65535)
                    break;
                fArray.add(findPageIndex(columnNumber));
                // A key whose flag bit 0 is clear is marked descending, and the whole index is
                // marked nullable.
                if((BigEndianWriter.toUnsigned(data[pos + key * 3 + 2]) & 1) == 0)
                {
                    indexDefs[k].nullable = true;
                    keyFlags[key] = true;
                }
            }

            pos += 30;
            indexDefs[k].columnIndexes = fArray.toArray();
            indexDefs[k].descending = new boolean[indexDefs[k].columnIndexes.length];
            indexDefs[k].columnSizes = new int[indexDefs[k].columnIndexes.length];
            indexDefs[k].keyLength = 0;
            indexDefs[k].offsets = new int[indexDefs[k].columnIndexes.length];
            // Keys are packed one after another. offsets gives each key's start within the index
            // key and keyLength gives the total. Example: key columns of 4 and 8 bytes give
            // offsets 0 and 4 and keyLength 12.
            for(int key = 0; key < indexDefs[k].columnIndexes.length; key++)
            {
                indexDefs[k].descending[key] = keyFlags[key];
                indexDefs[k].offsets[key] = indexDefs[k].keyLength;
                indexDefs[k].columnSizes[key] = columns[indexDefs[k].columnIndexes[key]].getByteSize();
                indexDefs[k].keyLength += indexDefs[k].columnSizes[key];
            }

            indexDefs[k].page = new UsageMapPage(data, pos, database, context);
            pos += 4;
            indexDefs[k].position = BigEndianWriter.readInt(data, pos, 4);
            pos += 4;
            if(isZero(options))
            {
                indexDefs[k].typeCode = data[pos];
                pos++;
            } else
            {
                pos += 4;
                indexDefs[k].typeCode = data[pos];
                pos++;
                pos += 5;
            }
        }

        // map links an entry number to its index number. Only the entries recorded in it later get
        // to name the index and set its kind. An entry is recorded when its lengthType is zero, or
        // when map.findKey(indexNumber) reports no match.
        com.valsalia.global.IntMap map = new com.valsalia.global.IntMap(indexEntryCount);
        indexEntryIndexes = new int[indexEntryCount];
        for(int entry = 0; entry < indexEntryCount; entry++)
        {
            if(isNonZero(options))
                pos += 4;
            pos += 4;
            int indexNumber = BigEndianWriter.readInt(data, pos, 4);
            // The referenced index number must be within range, because it is used directly as an
            // array index.
            if(indexNumber < 0 || indexNumber >= indexCount)
                throw ConversionErrors.create("An invalid Access table definition page " + pageNumber, 139264);
            indexEntryIndexes[entry] = indexNumber;
            pos += 4;
            indexDefs[indexNumber].lengthType = data[pos];
            boolean fromLengthType = indexDefs[indexNumber].lengthType != 0;
            pos++;
            boolean isContains = !fromLengthType || map.findKey(indexNumber) < 0;
            if(isContains)
                map.put(entry, indexNumber);
            indexDefs[indexNumber].offset = BigEndianWriter.readInt(data, pos, 4);
            pos += 4;
            indexDefs[indexNumber].count = BigEndianWriter.readInt(data, pos, 4);
            pos += 4;
            indexDefs[indexNumber].flags = (short)BigEndianWriter.readInt(data, pos, 2);
            pos += 2;
            indexDefs[indexNumber].mode = data[pos];
            // The kind is worked out from the flag bits. Bit 0 of the entry's mode byte gives 4,
            // otherwise bit 0 of the index type code gives 2, and otherwise it is 1. Kind 4 later
            // marks a primary key and kind 2 marks unique.
            if(isContains)
            {
                if((data[pos] & 1) != 0)
                    indexDefs[indexNumber].kind = 4;
                else
                if((indexDefs[indexNumber].typeCode & 1) != 0)
                    indexDefs[indexNumber].kind = 2;
                else
                    indexDefs[indexNumber].kind = 1;
            }
            pos++;
            if(isNonZero(options))
                pos += 4;
        }

        // Unique and primary-key flags are pushed down to columns only for single-column indexes.
        // A multi-column index leaves its columns unchanged.
        for(int k = 0; k < indexCount; k++)
            if(indexDefs[k].columnIndexes.length == 1)
                switch(indexDefs[k].kind)
                {
                case 2: // '\002'
                    columns[indexDefs[k].columnIndexes[0]].setUnique(true);
                    break;

                case 4: // '\004'
                    columns[indexDefs[k].columnIndexes[0]].setPrimaryKey(true);
                    break;
                }

        for(int entry = 0; entry < indexEntryCount; entry++)
        {
            int nameLength;
            if(isZero(options))
            {
                nameLength = BigEndianWriter.toUnsigned(data[pos++]);
            } else
            {
                nameLength = BigEndianWriter.readInt(data, pos, 2);
                pos += 2;
            }
            // Name bytes are always consumed to keep pos in step. They are only stored on entries
            // that map recorded.
            int indexNumber = map.get(entry);
            if(indexNumber >= 0)
                if(isZero(options))
                    indexDefs[indexNumber].setName(com.valsalia.global.ArrayUtil.copyRange(data, pos, nameLength));
                else
                    indexDefs[indexNumber].setName(decodeTextRange(data, pos, nameLength, false));
            pos += nameLength;
        }

        // indexSet stays null for a table with no indexes. Insert, delete and update all skip
        // index maintenance when it is null.
        if(indexDefs.length != 0)
            indexSet = new PageUtil(indexDefs, this, context);
        // The closing list pairs a 2-byte column number with two 4-byte usage-map references,
        // which are kept in the column's index and format fields. It ends at 65535, and every
        // listed column must have its nullable flag set.
        do
        {
            int columnNumber = BigEndianWriter.readInt(data, pos, 2);
            pos += 2;
            if(columnNumber == 65535)
                break;
            int col = findPageIndex(columnNumber);
            if(!columns[col].nullable)
                throw ConversionErrors.create("An invalid Access table definition page " + pageNumber, 139264);
            columns[col].index = new UsageMapPage(data, pos, database, context);
            pos += 4;
            columns[col].format = new RowBuffer(data, pos, database, context);
            pos += 4;
        } while(true);
        // ordinalMap takes array position to rank by stored ordinal, and column.position gets the
        // same rank. Example: ordinals {2, 0, 1} at positions 0..2 give 1→0, 2→1, 0→2.
        ordinalMap = new com.valsalia.global.IntMap(columnCount);
        Integer ordinals[] = new Integer[columnCount];
        for(int col = 0; col < columnCount; col++)
        {
            ids[col] = columns[col].ordinal;
            ordinals[col] = new Integer(col);
        }

        com.valsalia.global.ArrayUtil.sortByKeys(ids, ordinals, 0, columnCount);
        for(int col = 0; col < columnCount; col++)
        {
            ordinalMap.put(ordinals[col].intValue(), col);
            columns[ordinals[col].intValue()].position = col;
        }

    }

    /**
     * Writes a fresh definition for this table into target. It creates new empty usage-map rows
     * and index root pages, so the result refers to none of the source table's data pages. The
     * layout follows target.options rather than this table's own options. resetCounter writes 0
     * instead of the current counter. Offsets of index entries with a nonzero count are handed to
     * linker, so they can be rewritten once the definition page number is known.
     */
    protected void writeTableDefinition(int catalogReference, AccessDatabase target, com.valsalia.concurrent.ConcurrentFile context,
            com.valsalia.concurrent.SessionOptions settings, PendingWriteQueue linker, boolean resetCounter)
        throws SQLException
    {
        com.valsalia.global.ByteBuilder out = new com.valsalia.global.ByteBuilder(target.pageSize);
        out.writeByte(data[0]);
        out.writeByte((byte)1);
        switch(target.options)
        {
        case 0: // '\0'
            out.writeByte((byte)86);
            out.writeByte((byte)67);
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 5: // '\005'
            out.writeShort(4025);
            break;

        default:
            break;
        }
        // Header fields are written in the order that parseTableDefinition reads them. The row
        // count is written as 0 because the new table has no rows yet.
        out.writeInt(0);
        switch(target.options)
        {
        case 0: // '\0'
            out.writeInt(43);
            break;

        case 1: // '\001'
        case 2: // '\002'
        case 3: // '\003'
        case 5: // '\005'
            out.writeInt(63);
            break;

        default:
            break;
        }
        if(isNonZero(target.options))
            out.writeInt(1625);
        out.writeInt(0);
        out.writeInt(resetCounter ? 0 : dataPageNumber);
        if(isNonZero(target.options))
        {
            out.writeInt(1);
            out.writeInt(0);
            out.writeInt(0);
            out.writeInt(0);
        }
        out.writeByte((byte)tableType);
        out.writeShort(nullBitCount);
        out.writeShort(variableColumnCount);
        out.writeShort(columnCount);
        out.writeInt(indexEntryCount);
        out.writeInt(indexCount);
        // This 4-byte placeholder ends up at offset 35, or 55 in the wider layout: 4+4+4+4+4+1+6+8
        // = 35 when options is zero. It is overwritten below with the reference to the owned-page
        // map row. The next placeholder, at 39 or 59, gets the free-page map row. After both, the
        // output is 43 or 63 bytes long, which matches getHeaderOffset.
        out.writeInt(0);
        byte[] emptyRow = new byte[isZero(target.options) ? 133 : 69];
        DataPage firstPage = findPageWithSpace(emptyRow.length, null, null, target, context);
        byte[] firstPointer = firstPage.insertRow(emptyRow, false, target, context);
        byte[] ref = new byte[4];
        // Usage-map references put the slot in byte 0 and the 3-byte page in bytes 1-3. This is
        // the reverse of the row-pointer layout that getPageNumber reads.
        BigEndianWriter.writeInt(getRowNumber(firstPointer), ref, 0, 1);
        BigEndianWriter.writeInt(getPageNumber(firstPointer), ref, 1, 3);
        com.valsalia.global.ArrayUtil.copyTo(ref, out.getBuffer(), isZero(target.options) ? 35 : 55);
        out.writeInt(0);
        // The second row is placed on the first row's page if that page still has room, so that
        // the two map rows usually share a page.
        DataPage secondPage = findPageWithSpace(emptyRow.length, firstPage, null, target, context);
        byte[] secondPointer = secondPage.insertRow(emptyRow, false, target, context);
        BigEndianWriter.writeInt(getRowNumber(secondPointer), ref, 0, 1);
        BigEndianWriter.writeInt(getPageNumber(secondPointer), ref, 1, 3);
        com.valsalia.global.ArrayUtil.copyTo(ref, out.getBuffer(), isZero(target.options) ? 39 : 59);
        for(int idx = 0; idx < indexCount; idx++)
        {
            out.writeInt(0);
            out.writeInt(0);
            if(isNonZero(target.options))
                out.writeInt(0);
        }

        for(int col = 0; col < columnCount; col++)
        {
            AccessColumn column = columns[col];
            out.writeByte(column.sqlType);
            if(isNonZero(target.options))
                out.writeInt(1625);
            out.writeShort(column.length);
            out.writeShort(column.decimalDigits);
            out.writeShort(column.ordinal);
            if(isZero(target.options))
            {
                out.writeShort(0);
                // For types other than NUMERIC (2) and DECIMAL (3), fixed precision and scale
                // bytes of 4 and 8 are written. Numeric columns carry their own values.
                out.writeByte((byte)(column.getSqlType() != 2 && column.getSqlType() != 3 ? 4 : column.getPrecision()));
                out.writeByte((byte)(column.getSqlType() != 2 && column.getSqlType() != 3 ? 8 : column.getScale()));
                out.writeShort(43011);
            } else
            {
                out.writeByte((byte)(column.getSqlType() != 2 && column.getSqlType() != 3 ? 4 : column.getPrecision()));
                out.writeByte((byte)(column.getSqlType() != 2 && column.getSqlType() != 3 ? 8 : column.getScale()));
                out.writeShort(0);
            }
            out.writeByte(column.byteSize);
            if(isNonZero(target.options))
            {
                byte extraFlags = 0;
                // The wider layout adds a flag byte: bit 0x01 when the column is read-only and bit
                // 0x20 when it is unique.
                if(column.readOnly)
                    extraFlags |= 1;
                if(column.unique)
                    extraFlags |= 0x20;
                out.writeByte(extraFlags);
                out.writeInt(0);
            }
            out.writeShort(column.radix);
            out.writeShort(column.getColumnSize());
        }

        for(int col = 0; col < columnCount; col++)
        {
            String name = columns[col].getLabel();
            Object value = null;
            byte[] nameBytes;
            if(isZero(target.options))
            {
                // Names are written with a 1-byte length when options is zero and a 2-byte length
                // otherwise. Nothing here limits column name length.
                nameBytes = com.valsalia.global.CharsetCodec.encode(name, settings.charset);
                out.writeByte((byte)nameBytes.length);
            } else
            {
                nameBytes = encodeText(name);
                out.writeShort((short)nameBytes.length);
            }
            out.write(nameBytes);
        }

        DataPage indexPage = null;
        for(int idx = 0; idx < indexCount; idx++)
        {
            if(isNonZero(target.options))
                out.writeInt(1923);
            for(int key = 0; key < indexSet.indexes[idx].columnIndexes.length; key++)
            {
                out.writeShort(columns[indexSet.indexes[idx].columnIndexes[key]].length);
                // The flag byte is 0 for a descending key and 1 otherwise, which is what
                // parseTableDefinition reads back as bit 0. Unused slots up to 10 get column
                // number -1 (65535) and flag 0.
                out.writeByte((byte)(indexSet.indexes[idx].descending[key] ? 0 : 1));
            }

            for(int key = indexSet.indexes[idx].columnIndexes.length; key < 10; key++)
            {
                out.writeShort(-1);
                out.writeByte((byte)0);
            }

            // Each index gets a new empty root page and a usage-map row that refers to it.
            // Later rows stay on the previous row's page while it still has room.
            byte[] rootPageBytes = IndexPage.createPageBytes(target, (byte)4, 0, 0, 0, 0, (short)0);
            int rootPage = target.allocatePage(context);
            target.writePageData(rootPage, rootPageBytes, context);
            byte[] rootEntry = createIndexRootEntry(target, rootPage);
            indexPage = findPageWithSpace(rootEntry.length, indexPage, null, target, context);
            byte[] entryPointer = indexPage.insertRow(rootEntry, false, target, context);
            int rowNumber = getRowNumber(entryPointer);
            int page = getPageNumber(entryPointer);
            byte[] usageRef = new byte[4];
            usageRef[0] = (byte)rowNumber;
            BigEndianWriter.writeInt(page, usageRef, 1, 3);
            out.write(usageRef);
            out.writeInt(rootPage);
            if(isNonZero(target.options))
                out.writeInt(0);
            out.writeByte(indexSet.indexes[idx].typeCode);
            if(isNonZero(target.options))
            {
                out.writeByte((byte)0);
                out.writeInt(0);
            }
        }

        // Collects, for each nonzero count, the output offsets where that count is written,
        // because the final file position of those offsets depends on the page the definition
        // lands on.
        com.valsalia.global.IntObjectMap links = new com.valsalia.global.IntObjectMap(32);
        for(int entry = 0; entry < indexEntryCount; entry++)
        {
            if(isNonZero(target.options))
                out.writeInt(1923);
            out.writeInt(entry);
            out.writeInt(indexEntryIndexes[entry]);
            ParameterSet index = indexSet.indexes[indexEntryIndexes[entry]];
            out.writeByte(index.lengthType);
            out.writeInt(index.offset);
            if(index.count != 0)
                PendingWriteQueue.addToList(links, index.count, out.size());
            out.writeInt(index.count);
            out.writeShort(index.flags);
            out.writeByte(index.mode);
            if(isNonZero(target.options))
                out.writeInt(0);
        }

        for(int entry = 0; entry < indexEntryCount; entry++)
        {
            ParameterSet index = indexSet.indexes[indexEntryIndexes[entry]];
            Object value = null;
            byte[] nameBytes;
            if(isZero(target.options))
            {
                nameBytes = com.valsalia.global.CharsetCodec.encode(index.getName(settings.charset), settings.charset);
                // Index names longer than 128 encoded bytes are cut to 128. The cut is a plain
                // byte cut and can split a multibyte character.
                if(nameBytes.length > 128)
                    nameBytes = com.valsalia.global.ArrayUtil.copyRange(nameBytes, 0, 128);
                out.writeByte((byte)nameBytes.length);
            } else
            {
                nameBytes = encodeText(index.getName(settings.charset));
                if(nameBytes.length > 128)
                    nameBytes = com.valsalia.global.ArrayUtil.copyRange(nameBytes, 0, 128);
                out.writeShort((short)nameBytes.length);
            }
            out.write(nameBytes);
        }

        // Per-column usage-map pairs go after the names, followed by the 65535 terminator and two
        // zero bytes. parseTableDefinition stops at that terminator.
        writeColumnUsageMaps(out, secondPage, target, columns, context, settings);
        out.writeShort(-1);
        out.writeByte(0);
        out.writeByte(0);
        // With null as the table, the definition is written to newly allocated pages. The returned
        // number is the page holding its first part.
        int definitionPage = writeDefinitionPages(null, -1, out.toByteArray(), target, context, settings.charset);
        if(links.size() != 0)
        {
            int[] keys = links.keys();
            for(int k = 0; k < keys.length; k++)
            {
                com.valsalia.global.LongList offsets = (com.valsalia.global.LongList)links.get(keys[k]);
                for(int j = 0; j < offsets.size(); j++)
                    linker.addEntry(definitionPage * target.pageSize + offsets.get(j), keys[k], context);

            }

        }
        // The low 24 bits of catalogReference are replaced with the definition page and the high
        // byte is kept. Example: 0x05000010 with page 0x42 gives 0x05000042.
        linker.writeEntries(catalogReference, catalogReference & ~0xffffff | definitionPage, context);
    }

    protected String[] getIndexColumnNames(ParameterSet index, String charset)
    {
        String[] names = new String[index.columnIndexes.length];
        for(int i = 0; i < names.length; i++)
            names[i] = columns[index.columnIndexes[i]].getName(charset);

        return names;
    }

    /**
     * Returns null when the owned-page map has no page after page, which is how row scans detect
     * the end of the table.
     */
    protected DataPage getNextDataPage(int page, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        int next = ownedPageMap.nextRow(page, database, context);
        if(next == 8388607)
            return null;
        return getPage(next, context);
    }

    protected synchronized DataPage getPage(int page, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        return AccessDatabase.getDataPage(page, this, database, context);
    }

    /**
     * Fills five 2- or 4-byte slots of a static field template, starting at slot 9 in the small
     * layout and slot 11 in the wider one. The slots receive capacity, capacity minus used,
     * capacity, count and count, and the template is then packed. Because the static array is
     * changed in place, the values remain there until the next call.
     */
    protected static byte[] buildPageHeader(AccessDatabase target, int capacity, int used, int count)
    {
        int[][] template = isZero(target.options) ? pageHeaderTemplate : pageHeaderTemplateV2;
        int slot = 9;
        if(isNonZero(target.options))
            slot = 11;
        template[slot++][1] = capacity;
        template[slot++][1] = capacity - used;
        template[slot++][1] = capacity;
        template[slot++][1] = count;
        template[slot++][1] = count;
        return SharedAccessDatabase.packFields(template);
    }

    /**
     * Builds an empty usage-map row of 133 or 69 bytes, the same size as the empty rows used
     * elsewhere. Bytes 1-4 hold the root page and byte 5 is set to 1.
     */
    protected static byte[] createIndexRootEntry(AccessPage page, int rootPage)
    {
        byte[] entry = new byte[isZero(page.options) ? 133 : 69];
        BigEndianWriter.writeInt(rootPage, entry, 1, 4);
        entry[5] = 1;
        return entry;
    }

    /**
     * For each column with the nullable flag, writes its 2-byte column number and two 4-byte
     * references to new empty map rows. page is carried from one column to the next, so the rows
     * fill a page before a new one is allocated.
     */
    protected static void writeColumnUsageMaps(com.valsalia.global.ByteBuilder out, DataPage page, AccessDatabase target,
            AccessColumn[] columnDefs, com.valsalia.concurrent.ConcurrentFile context,
            com.valsalia.concurrent.SessionOptions settings)
        throws SQLException
    {
        for(int col = 0; col < columnDefs.length; col++)
        {
            AccessColumn column = columnDefs[col];
            if(column.nullable)
            {
                byte[] ref = new byte[4];
                byte[] emptyRow = new byte[isZero(target.options) ? 133 : 69];
                out.writeShort((short)column.length);
                DataPage ownedPage = findPageWithSpace(emptyRow.length, page, null, target, context);
                byte[] ownedPointer = ownedPage.insertRow(emptyRow, false, target, context);
                BigEndianWriter.writeInt(getRowNumber(ownedPointer), ref, 0, 1);
                BigEndianWriter.writeInt(getPageNumber(ownedPointer), ref, 1, 3);
                out.write(ref);
                page = findPageWithSpace(emptyRow.length, ownedPage, null, target, context);
                byte[] freePointer = page.insertRow(emptyRow, false, target, context);
                BigEndianWriter.writeInt(getRowNumber(freePointer), ref, 0, 1);
                BigEndianWriter.writeInt(getPageNumber(freePointer), ref, 1, 3);
                out.write(ref);
            }
        }

    }

    /**
     * Sends the definition bytes to pages. A positive page must be the table's own definition
     * page, with its visitedPages reused for continuations. -1 means allocate a new first page.
     * Any other pairing of arguments throws. Continuations are cut from the end, so each one can
     * store the link to the page written just before it.
     */
    protected static int writeDefinitionPages(TableDefinition table, int page, byte[] bytes, AccessDatabase target,
            com.valsalia.concurrent.ConcurrentFile context, String charset)
        throws SQLException
    {
        if(page < 0 && table != null || page > 0 && table == null || page > 0 && page != table.pageNumber)
            throw ConversionErrors.create("call parameter error ", 217353);
        int written = 0;
        int nextPage = 0;
        int chunk = target.pageSize - 8;
        int first = 1;
        int totalLength = bytes.length - 8;
        int reused = 0;
        com.valsalia.global.IntList pages = null;
        if(table != null)
            pages = table.visitedPages;
        while(bytes.length > target.pageSize)
        {
            int pageFlag = 1;
            byte[] pageBytes = new byte[target.pageSize];
            pageBytes[0] = 2;
            pageBytes[1] = 1;
            int last = bytes.length - 1;
            int spare = 0;
            // Takes the last partial chunk that lies beyond the first page. Example: pageSize
            // 4096, chunk 4088 and 10000 bytes give last 9999 and start 4096 + 1*4088 = 8184, so
            // 1816 bytes are moved. The next pass moves bytes 4096-8183, and the first page keeps
            // the first 4096.
            int start = target.pageSize + (last - target.pageSize) / chunk * chunk;
            int length = last - start + 1;
            com.valsalia.global.ArrayUtil.copy(bytes, start, pageBytes, 8, length);
            BigEndianWriter.writeInt(nextPage, pageBytes, 4, 4);
            // Only the first page written holds the free-space value in bytes 2-3, and that page
            // carries the tail of the definition.
            if(first != 0)
            {
                BigEndianWriter.writeInt(target.pageSize - length, pageBytes, 2, 2);
                first = 0;
            }
            // Continuation pages from an earlier parse are reused in order, and new pages are
            // allocated once those run out.
            if(page >= 0 && pages.size() > reused)
                nextPage = pages.get(reused);
            else
                nextPage = target.allocatePage(context);
            target.writePageData(nextPage, pageBytes, context);
            bytes = com.valsalia.global.ArrayUtil.copyRange(bytes, 0, start);
            reused++;
        }
        byte[] pageBytes = new byte[target.pageSize];
        com.valsalia.global.ArrayUtil.copyTo(bytes, pageBytes, 0);
        BigEndianWriter.writeInt(nextPage, pageBytes, 4, 4);
        if(isNonZero(target.options))
            BigEndianWriter.writeInt(target.pageSize - bytes.length, pageBytes, 2, 2);
        // The total length minus 8 goes at offset 8, which is the value parseTableDefinition reads
        // back into recordCount.
        BigEndianWriter.writeInt(totalLength, pageBytes, 8, 4);
        if(page == -1)
            page = target.allocatePage(context);
        target.writePageData(page, pageBytes, context);
        return page;
    }

    /**
     * Chooses a data page that can take size bytes plus 2 and has fewer than 255 rows. It tries
     * candidate first, then the usage-map pages of the table's indexes (each checked once), then
     * the table's own map pages. Failing those, it formats a new page of type 1 whose initial free
     * space is the page size minus 10 or minus 14.
     */
    protected static DataPage findPageWithSpace(int size, DataPage candidate, TableDefinition table, AccessDatabase target,
            com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        size += 2;
        if(candidate != null && candidate.freeSpace >= size && candidate.rowCount < 255)
            return candidate;
        PageUtil indexSet = null;
        if(table != null)
            indexSet = table.indexSet;
        Object value = null;
        com.valsalia.global.IntList checked = new com.valsalia.global.IntList(5);
        byte[] pageBytes = new byte[target.pageSize];
        for(int idx = 0; indexSet != null && idx < indexSet.indexes.length; idx++)
        {
            int root = indexSet.indexes[idx].page.dataPage;
            if(!checked.contains(root))
            {
                checked.add(root);
                DataPage page = AccessDatabase.getDataPage(root, table, target, context);
                if(page.freeSpace >= size && page.rowCount < 255)
                    return page;
            }
        }

        if(table != null)
        {
            DataPage page = AccessDatabase.getDataPage(table.ownedPageMap.dataPage, table, target, context);
            if(page.freeSpace >= size && page.rowCount < 255)
                return page;
            if(table.secondaryPageMap.dataPage != table.ownedPageMap.dataPage)
            {
                DataPage freePage = AccessDatabase.getDataPage(table.secondaryPageMap.dataPage, table, target, context);
                if(freePage.freeSpace >= size && freePage.rowCount < 255)
                    return freePage;
            }
        }
        pageBytes[0] = 1;
        pageBytes[1] = 1;
        BigEndianWriter.writeInt(isZero(target.options) ? target.pageSize - 10 : target.pageSize - 14, pageBytes, 2, 2);
        int newPage = target.allocatePage(context);
        target.writePageData(newPage, pageBytes, context);
        return AccessDatabase.getDataPage(newPage, target, target, context);
    }

    /**
     * Picks the page for a row or long value of size bytes, using the column's maps when column is
     * given and the table's maps otherwise. Pages with 255 rows or under 6 free bytes are removed
     * from the free map as they are met, and free-space values are cached in rowCache. The chosen
     * page is kept in freeMap.pageIndex as the starting point of the next call.
     */
    private static int findLongValuePage(int size, AccessColumn column, TableDefinition table, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        size += 2;
        boolean forColumn = column != null;
        UsageMapPage ownedMap;
        RowBuffer freeMap;
        if(forColumn)
        {
            ownedMap = column.index;
            freeMap = column.format;
        } else
        {
            ownedMap = table.ownedPageMap;
            freeMap = table.secondaryPageMap;
        }
        int page = freeMap.pageIndex;
        if(forColumn)
            page = size <= (isZero(table.options) ? 2032 : 4076) ? 0 : 8388607;
        else
        if(page > 0)
        {
            DataPage dataPage = table.getPage(page, context);
            if(dataPage.rowCount != 255 && dataPage.freeSpace >= 6)
            {
                freeMap.rowCache.put(page, dataPage.freeSpace);
                if(dataPage.freeSpace >= size)
                    return page;
            } else
            {
                UsageMapPage.setRowUsed(page, false, freeMap, table.database, context);
                freeMap.rowCache.put(page, 0);
            }
        }
        while(true)
        {
            page = freeMap.nextRow(page, table.database, context);
            if(page == 8388607)
            {
                // When the free map holds no suitable page, a new empty page is allocated and
                // marked in both the owned and the free map, so that later scans see it.
                page = table.database.allocatePage(context);
                table.database.writePageData(page, DataPage.createEmptyPage(table, forColumn), context);
                UsageMapPage.setRowUsed(page, true, ownedMap, table.database, context);
                UsageMapPage.setRowUsed(page, true, freeMap, table.database, context);
                break;
            }
            // The cached free space is only trusted when no lock file is in use, since another
            // process may change pages behind a lock file. A cached value below size skips the
            // page without reading it.
            if(table.database.lockHolder.lockFile == null)
            {
                int knownSpace = freeMap.rowCache.get(page);
                if(knownSpace >= 0 && knownSpace < size)
                    continue;
            }
            DataPage dataPage = table.getPage(page, context);
            if(dataPage.rowCount == 255 || dataPage.freeSpace < 6)
            {
                UsageMapPage.setRowUsed(page, false, freeMap, table.database, context);
                freeMap.rowCache.put(page, 0);
                continue;
            }
            freeMap.rowCache.put(page, dataPage.freeSpace);
            if(dataPage.freeSpace >= size)
                break;
        }
        freeMap.pageIndex = page;
        return page;
    }

    /**
     * The name hash is built lazily with capacity columns*4, using the names decoded without a
     * charset. When options is zero and the exact lookup fails, names are compared again without
     * case after decoding with charset. -1 means no match.
     */
    protected synchronized int findColumnIndex(String name, String charset)
    {
        int index;
        synchronized(this)
        {
            if(columnNameMap == null)
            {
                columnNameMap = new com.valsalia.global.StringIntHash(columns.length << 2, true);
                for(int col = 0; col < columns.length; col++)
                    columnNameMap.put(columns[col].getName(null), col);

            }
            index = columnNameMap.get(name);
        }
        if(index < 0 && isZero(options) && charset != null)
        {
            for(int col = 0; col < columns.length; col++)
                if(name.equalsIgnoreCase(columns[col].getName(charset)))
                    return col;

        }
        return index;
    }

    protected synchronized AccessColumn findColumn(String name, String charset)
        throws SQLException
    {
        int index = findColumnIndex(name, charset);
        if(index >= 0)
            return columns[index];
        return null;
    }

    /**
     * Bytes 0-2 are a big-endian page number and byte 3 is the slot. Example: {0,1,2,5} gives page
     * 258 and row 5. Page values above endOfChain come back negated, so callers that test page <=
     * 0 treat them like the before-first pointer. Null or short arrays give page 0.
     */
    protected static int getPageNumber(byte[] pointer)
    {
        if(pointer != null && pointer.length >= 4)
        {
            int page = (pointer[2] & 0xff) + ((pointer[1] & 0xff) << 8) + ((pointer[0] & 0xff) << 16);
            if(page > 8388607)
                page = -page;
            return page;
        }
        return 0;
    }

    protected static int getRowNumber(byte[] pointer)
    {
        if(pointer != null && pointer.length >= 4)
            return pointer[3] & 0xff;
        return 0;
    }

    /**
     * The inverse of getPageNumber and getRowNumber: createRowPointer(258, 5) is {0,1,2,5}. Only
     * the low 24 bits of page and the low 8 bits of row are kept.
     */
    protected static byte[] createRowPointer(int page, int row)
    {
        return new byte[] {
            (byte)(page >>> 16), (byte)(page >>> 8), (byte)page, (byte)row
        };
    }

    /**
     * Moves a cursor pointer by offset active rows, with 0 returning the pointer itself. A pointer
     * before the first row moves forward from the table start: offset 1 gives the first active
     * row. A pointer at or past endOfChain can only move backward, and moves out of range stop at
     * zeroBytes or maxBoundBytes.
     */
    protected byte[] moveRowPointer(byte[] pointer, int offset, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        int page = getPageNumber(pointer);
        int row = getRowNumber(pointer);
        if(page <= 0)
        {
            if(offset <= 0)
                return zeroBytes;
            return moveForward(0, -1, offset - 1, context);
        }
        if(page >= 8388607)
        {
            if(offset >= 0)
                return maxBoundBytes;
            return moveBackward(8388607, Integer.MAX_VALUE, offset, context);
        }
        return offset >= 0 ? moveForward(page, row, offset, context) : moveBackward(page, row, offset, context);
    }

    /**
     * Decrementing page makes the first nextRow call return the pointer's own page when it is in
     * the map. Starting at row r: remaining 0 returns r, 1 returns the next active slot after r,
     * and 2 the second. A row of -1 means "start of page", so the first active slot is counted as
     * one step.
     */
    private byte[] moveForward(int page, int row, int remaining, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        if(page > 0)
            page--;
        while(true)
        {
            page = ownedPageMap.nextRow(page, database, context);
            if(page == 8388607)
                return maxBoundBytes;
            DataPage dataPage = getPage(page, context);
            if(row < 0)
            {
                row = 0;
            } else
            {
                if(remaining == 0)
                    return createRowPointer(page, row);
                row++;
                remaining--;
            }
            // When the whole page lies before the target it is skipped using its active-row count,
            // without testing each slot. This is safe because active rows never exceed rowCount,
            // so remaining stays at least 0.
            if(row == 0 && remaining >= dataPage.rowCount)
            {
                remaining -= dataPage.getActiveRowCount();
            } else
            {
                for(int slot = row; slot < dataPage.rowCount; slot++)
                    if(dataPage.isActiveRow(slot) && --remaining < 0)
                        return createRowPointer(page, slot);

            }
            row = -1;
        }
    }

    /**
     * Mirrors moveForward with a negative remaining. prevRow walks the pages down toward 0. A row
     * past the page's last slot, such as Integer.MAX_VALUE, is clamped to the last slot and counts
     * as the first step, so offset -1 lands on the last active row at or before that slot.
     */
    private byte[] moveBackward(int page, int row, int remaining, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        if(page < 8388607)
            page++;
        while(true)
        {
            page = ownedPageMap.prevRow(page, database, context);
            if(page == 0)
                return zeroBytes;
            DataPage dataPage = getPage(page, context);
            if(row >= dataPage.rowCount)
            {
                row = dataPage.rowCount - 1;
            } else
            {
                if(remaining == 0)
                    return createRowPointer(page, row);
                row--;
            }
            if(row == dataPage.rowCount - 1 && remaining + dataPage.rowCount < 0)
            {
                remaining += dataPage.getActiveRowCount();
            } else
            {
                for(int slot = row; slot >= 0; slot--)
                    if(dataPage.isActiveRow(slot) && ++remaining >= 0)
                        return createRowPointer(page, slot);

            }
            row = Integer.MAX_VALUE;
        }
    }

    /**
     * Turns an out-of-range slot into a position on a later page by subtracting each page's slot
     * count. Example: row 12 on a page with 10 slots becomes row 2 on the next page. Running past
     * the last page gives maxBoundBytes, and pointers before the start give zeroBytes.
     */
    private byte[] normalizeRowPointer(byte[] pointer, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        int page = getPageNumber(pointer);
        if(page <= 0)
            return zeroBytes;
        if(page >= 8388607)
            return maxBoundBytes;
        int row = getRowNumber(pointer);
        DataPage dataPage = getPage(page, context);
        if(dataPage.rowCount > row)
            return pointer;
        while(dataPage.rowCount <= row)
        {
            row -= dataPage.rowCount;
            dataPage = getNextDataPage(page, context);
            if(dataPage == null)
                break;
            page = dataPage.pageNumber;
            if(row < dataPage.rowCount)
                break;
        }

        if(dataPage == null)
            return maxBoundBytes;
        return createRowPointer(page, row);
    }

    /**
     * The position is the number of active rows on earlier pages plus what countActiveRowsUpTo
     * reports for the slots before row. Before-first gives 0, and past-end gives the row count
     * plus 1. The pages are walked from the start on each call.
     */
    protected int getRowPosition(byte[] pointer, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        byte[] normalized = normalizeRowPointer(pointer, context);
        if(normalized == zeroBytes)
            return 0;
        if(normalized == maxBoundBytes)
            return countRows(context, true) + 1;
        int targetPage = getPageNumber(normalized);
        int row = getRowNumber(normalized);
        int page = 0;
        int count = 0;
        while(true)
        {
            page = ownedPageMap.nextRow(page, database, context);
            if(page == 8388607)
                return countRows(context, true) + 1;
            DataPage dataPage = getPage(page, context);
            if(page == targetPage)
                return count + dataPage.countActiveRowsUpTo(row - 1);
            count += dataPage.getActiveRowCount();
        }
    }

    /**
     * Reads up to limit active rows starting at pointer into batch, moving to the next pages as
     * needed, and fills pointers when it is non-null. When nothing is read, pointers[0] gets
     * maxBoundBytes, or the boundary pointer itself when the start was already a boundary. This
     * lets the caller see that the scan has ended.
     */
    protected int readRows(byte[] pointer, byte[][] pointers, int limit, RecordBuffer batch, com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        byte[] start = normalizeRowPointer(pointer, context);
        if(start != zeroBytes && start != maxBoundBytes)
        {
            int page = getPageNumber(start);
            int row = getRowNumber(start);
            DataPage dataPage = getPage(page, context);
            int found = 0;
            CursorState[] rows = batch.snapshots;
            while(true)
            {
                // Rows are filled into batch.snapshots, which must hold at least limit CursorSnapshot
                // objects. Inactive slots are skipped.
                for(int slot = row; slot < dataPage.rowCount && found < limit; slot++)
                {
                    if(dataPage.loadRowLayout((CursorSnapshot)rows[found], slot, this, context))
                    {
                        batch.states[found] = com.valsalia.global.RowState.FOUND;
                        if(pointers != null)
                            pointers[found] = createRowPointer(page, slot);
                        found++;
                    }
                }

                if(found >= limit || (dataPage = getNextDataPage(page, context)) == null)
                    break;
                page = dataPage.pageNumber;
                row = 0;
            }
            if(found == 0 && pointers != null)
                pointers[0] = maxBoundBytes;
            return found;
        }
        if(pointers != null)
            pointers[0] = start;
        return 0;
    }

    /**
     * Returns the removed row bytes, or null for boundary pointers or when DataPage.resizeRow
     * removes nothing. Index keys are deleted using the removed bytes, after which the page is
     * marked in the free-page map again once it has row and space capacity.
     */
    protected synchronized byte[] deleteRow(byte[] pointer, com.valsalia.concurrent.ConcurrentFile context, String charset)
        throws SQLException
    {
        int page = getPageNumber(pointer);
        if(page <= 0)
            return null;
        if(page >= 8388607)
            return null;
        int row = getRowNumber(pointer);
        DataPage dataPage = getPage(page, context);
        byte[] removed = dataPage.resizeRow(row, this, context);
        if(removed != null)
        {
            if(indexSet != null)
            {
                try
                {
                    indexSet.deleteKeys(pointer, removed, this, context, charset);
                }
                catch(SQLException e)
                {
                    throw e;
                }
            }
            decrementRowCount(context);
            if(dataPage.rowCount <= 254 & dataPage.freeSpace > 5)
            {
                UsageMapPage.setRowUsed(page, true, secondaryPageMap, database, context);
                secondaryPageMap.rowCache.put(page, 0);
            }
        }
        return removed;
    }

    /**
     * Lowers the cached count and writes it straight back to offset 12 or 16 of the definition
     * page. A count of 0 is left unchanged, so it never goes negative.
     */
    private void decrementRowCount(com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        if(totalRows > 0)
        {
            totalRows--;
            int offset = isZero(options) ? 12 : 16;
            BigEndianWriter.writeInt(totalRows, data, offset, 4);
            database.writePagePart(this, offset, 4, context);
        }
    }

    private void incrementRowCount(com.valsalia.concurrent.ConcurrentFile context)
        throws SQLException
    {
        if(totalRows >= 0)
        {
            totalRows++;
            int offset = isZero(options) ? 12 : 16;
            BigEndianWriter.writeInt(totalRows, data, offset, 4);
            database.writePagePart(this, offset, 4, context);
        }
    }

    protected byte[] insertRow(byte[] row, AccessTable session, com.valsalia.concurrent.ConcurrentFile context, String charset)
        throws SQLException
    {
        return storeRow(row, false, session, context, charset);
    }

    /**
     * Writes value at offset 8. For 4096-byte pages it also stores the matching free space at
     * offset 2: a value of 100 gives 4096-100-8 = 3988.
     */
    protected static void setPageLink(byte[] pageBytes, int value)
    {
        BigEndianWriter.writeInt(value, pageBytes, pageLinkOffset, 4);
        if(pageBytes.length == 4096)
            BigEndianWriter.writeInt(4096 - value - 8, pageBytes, pageFreeSpaceOffset, 2);
    }

    /**
     * Places row on a page chosen by findLongValuePage and locks that page for the session while
     * inserting. overflow marks a row that holds an updated record moved off its page: it neither
     * adds index keys nor changes the row count. If adding index keys fails, the new row is
     * removed again before the error is rethrown.
     */
    protected synchronized byte[] storeRow(byte[] row, boolean overflow, AccessTable session, com.valsalia.concurrent.ConcurrentFile context,
            String charset)
        throws SQLException
    {
        int page = findLongValuePage(row.length, null, this, context);
        com.valsalia.concurrent.DataLock lock = null;
        if(session != null)
            lock = database.lockHolder.lockPage(session, page, false);
        try
        {
            DataPage dataPage = getPage(page, context);
            byte[] pointer = dataPage.insertRow(row, overflow, database, context);
            if(pointer != null)
            {
                if(!overflow)
                {
                    if(indexSet != null)
                    {
                        try
                        {
                            indexSet.insertKeys(pointer, row, this, context, charset);
                        }
                        catch(SQLException e)
                        {
                            dataPage.resizeRow(getRowNumber(pointer), this, context);
                            throw e;
                        }
                    }
                    incrementRowCount(context);
                }
                // A page that now has 255 rows or under 6 free bytes is taken out of the free-page
                // map so that later inserts skip it.
                if(dataPage.rowCount == 255 || dataPage.freeSpace < 6)
                    UsageMapPage.setRowUsed(page, false, secondaryPageMap, database, context);
            }
            return pointer;
        }
        finally
        {
            com.valsalia.concurrent.DataLock.unlock(lock);
        }
    }

    /**
     * Updates in three steps. First it tries in place when the growth fits the page's free space.
     * Next it tries the row's existing overflow target. Otherwise it stores newRow as a new
     * overflow row and writes a 4-byte link, holding the slot and then the page, into the original
     * slot. A negative result from DataPage means the update failed and false is returned. A null
     * oldRow adds index keys instead of updating them.
     */
    protected synchronized boolean updateRow(byte[] pointer, byte[] oldRow, byte[] newRow, AccessTable session,
            com.valsalia.concurrent.ConcurrentFile context, String charset)
        throws SQLException
    {
        int page = getPageNumber(pointer);
        int row = getRowNumber(pointer);
        DataPage dataPage = getPage(page, context);
        int result = 0;
        if(newRow.length - dataPage.getRowLength(row) < dataPage.freeSpace)
            result = dataPage.updateRowInPlace(row, newRow, false, false, oldRow == null, database, context);
        if(result < 0)
            return false;
        if(result == 0)
        {
            int[] overflow = dataPage.getOverflowPointer(row);
            if(overflow != null)
                result = AccessDatabase.getDataPage(overflow[0], this, database, context).updateRowInPlace(overflow[1], newRow, true, false, false, database, context);
            if(result < 0)
                return false;
            if(result == 0)
            {
                byte[] overflowPointer = storeRow(newRow, true, session, context, charset);
                byte[] link = new byte[4];
                link[0] = (byte)getRowNumber(overflowPointer);
                BigEndianWriter.writeInt(getPageNumber(overflowPointer), link, 1, 3);
                result = dataPage.updateRowInPlace(row, link, false, true, false, database, context);
            }
        }
        if(result > 0 && indexSet != null)
        {
            if(oldRow == null)
                indexSet.insertKeys(pointer, newRow, this, context, charset);
            else
                indexSet.updateKeys(pointer, oldRow, newRow, this, context, charset);
        }
        return true;
    }

    /**
     * Completes the caller's column/value arrays before encoding. It assigns the counter value to
     * the auto-increment column, stores values kept outside the row and replaces them with keys,
     * adds defaults for new rows, and enforces not-null and zero-length rules. current is the
     * existing row for an update, and null for an insert.
     */
    protected byte[] buildRecord(int[] columnIds, Object[] values, CursorSnapshot current, AccessTable session, int mode, String charset)
        throws SQLException
    {
        if(autoIncrementColumn >= 0)
        {
            // With a lock file the counter is re-read from the file first, so values given out by
            // other connections are seen. The same 16/20 offset holds the counter in both reads
            // and writes.
            if(database.lockHolder.lockFile != null)
            {
                int offset = isNonZero(options) ? 20 : 16;
                session.getAccessor().readBytes(pageNumber * pageSize + offset, data, offset, 4);
                dataPageNumber = BigEndianWriter.readInt(data, offset, 4);
            }
            int previous = dataPageNumber;
            int position = com.valsalia.global.ArrayUtil.indexOf(columnIds, autoIncrementColumn);
            // For an insert, a missing or null auto-increment value takes the next counter value,
            // and an explicit value larger than the counter raises the counter. Example: counter
            // 41 and no value gives 42. An explicit 100 leaves 100 and moves the counter to 100.
            // The counter is written back only when it changed.
            if(current == null)
            {
                if(position < 0)
                {
                    columnIds = com.valsalia.global.ArrayUtil.append(columnIds, autoIncrementColumn);
                    values = com.valsalia.global.ArrayUtil.resizeObjects(values, 0, values.length, values.length + 1);
                    values[values.length - 1] = new Integer(++dataPageNumber);
                } else
                if(values[position] == null)
                    values[position] = new Integer(++dataPageNumber);
                else
                if(dataPageNumber < ((Number)values[position]).intValue())
                    dataPageNumber = ((Number)values[position]).intValue();
                if(previous != dataPageNumber)
                {
                    int offset = isNonZero(options) ? 20 : 16;
                    BigEndianWriter.writeInt(dataPageNumber, data, offset, 4);
                    database.writePagePart(this, offset, 4, session.getAccessor());
                }
            }
        }
        if(updatedColumnIndexes != null)
        {
            int previous = dataPageNumber;
            boolean copyPending = true;
            // The same counter supplies keys for values stored through
            // SharedAccessDatabase.writeAttachmentValue. Any change is persisted once, after the loop.
            for(int u = 0; u < updatedColumnIndexes.length; u++)
            {
                int position = com.valsalia.global.ArrayUtil.indexOf(columnIds, updatedColumnIndexes[u]);
                if(position >= 0 && values[position] != null)
                {
                    AccessColumn column = columns[updatedColumnIndexes[u]];
                    if(column.primary)
                    {
                        AccessColumn keyColumn = findColumn(column.table.path, charset);
                        int key;
                        // A linked column takes its key from the target column (its catalog entry's path) of the current row.
                        // Otherwise it creates a key and appends it as the target column's value.
                        if(current != null && !current.deleted[keyColumn.precision])
                        {
                            key = com.valsalia.global.ValueConverter.toInt(DataPage.decodeFieldValue(keyColumn, current.deleted[keyColumn.precision], current.data,
                                    current.offsets[keyColumn.precision], current.lengths[keyColumn.precision], this, this, session.getAccessor()), charset);
                        } else
                        {
                            columnIds = com.valsalia.global.ArrayUtil.append(columnIds, keyColumn.precision);
                            values = com.valsalia.global.ArrayUtil.resizeObjects(values, 0, values.length, values.length + 1);
                            key = ++dataPageNumber;
                            values[values.length - 1] = new Integer(key);
                            copyPending = false;
                        }
                        SharedAccessDatabase.writeAttachmentValue(column, key, values[position], session.database, true);
                    } else
                    if(column.defaultValue != null)
                    {
                        if(current != null && !current.deleted[column.precision])
                            values[position] = DataPage.decodeFieldValue(column, current.deleted[column.precision], current.data,
                                    current.offsets[column.precision], current.lengths[column.precision], this, this, session.getAccessor());
                        else
                            values[position] = null;
                    } else
                    {
                        boolean created = false;
                        int key;
                        if(current != null && !current.deleted[column.precision])
                        {
                            key = com.valsalia.global.ValueConverter.toInt(DataPage.decodeFieldValue(column, current.deleted[column.precision], current.data,
                                    current.offsets[column.precision], current.lengths[column.precision], this, this, session.getAccessor()), charset);
                        } else
                        {
                            created = true;
                            key = ++dataPageNumber;
                        }
                        SharedAccessDatabase.writeAttachmentValue(column, key, values[position], session.database, created);
                        // the caller's array is copied once before the first replacement
                        if(copyPending)
                        {
                            values = com.valsalia.global.ArrayUtil.copyOf(values);
                            copyPending = false;
                        }
                        values[position] = new Integer(key);
                    }
                }
            }

            if(previous != dataPageNumber)
            {
                int offset = isNonZero(options) ? 20 : 16;
                BigEndianWriter.writeInt(dataPageNumber, data, offset, 4);
                database.writePagePart(this, offset, 4, session.getAccessor());
            }
        }
        // Only inserts get defaults. A column with a default that the caller did not supply is
        // appended. Type 1117 gets a 16-byte value built from the page number, the row count and
        // the current time. Other types get the default value, which is evaluated first if it is a
        // ValueSource.
        if(current == null)
        {
            for(int col = 0; col < columnCount; col++)
            {
                AccessColumn column = columns[col];
                // This sentinel means the column position has not been looked up yet. It lets the
                // null check below find the position only when it is needed.
                int position = -80298029;
                if(column.hasDefault() && column.getDefaultValue() != null)
                {
                    position = com.valsalia.global.ArrayUtil.indexOf(columnIds, col);
                    if(position < 0)
                    {
                        position = columnIds.length;
                        columnIds = com.valsalia.global.ArrayUtil.resizeInts(columnIds, 0, position, position + 1);
                        columnIds[position] = col;
                        values = com.valsalia.global.ArrayUtil.resizeObjects(values, 0, position, position + 1);
                        if(column.getSqlType() == 1117)
                        {
                            byte[] id = new byte[16];
                            BigEndianWriter.writeLong(pageNumber, id, 0, 4);
                            BigEndianWriter.writeLong(totalRows, id, 4, 4);
                            BigEndianWriter.writeLong(System.currentTimeMillis(), id, 8, 8);
                            values[position] = id;
                        } else
                        {
                            values[position] = column.getDefaultValue();
                            if(values[position] instanceof com.valsalia.global.ValueSource)
                                values[position] = com.valsalia.aggregate.ExpressionUtil.evaluate(values[position], mode, charset);
                        }
                    }
                }
                if(column.getNullability() == 0 || !column.visible)
                {
                    Object value = null;
                    if(position == -80298029)
                        position = com.valsalia.global.ArrayUtil.indexOf(columnIds, col);
                    if(position >= 0)
                        value = values[position];
                    // Nullability 0 is treated as "no nulls", so a missing or null value throws. A
                    // column that is not visible additionally rejects the empty string for VARCHAR
                    // (12) and LONGVARCHAR (-1).
                    if(column.getNullability() == 0 && value == null)
                        throw ConversionErrors.create(column.getLabel() + " column doesn't allow null value.", 143360);
                    if(!column.visible && (value instanceof String) && ((String)value).length() == 0
                            && (column.getSqlType() == 12 || column.getSqlType() == -1))
                        throw ConversionErrors.create(column.getLabel() + " column doesn't allow zero length.", 143360);
                }
            }

        }
        return encodeRecord(columnIds, values, current, session.getAccessor(), charset);
    }

    /**
     * Builds a row image. It holds the column count in 1 or 2 bytes, then fixed-width columns at
     * their radix offsets, then variable columns with their offset table and count, and finally
     * the null mask. Columns not in columnIds are copied from current when present. A set bit in
     * the mask, at the column number held in length, means the column has a value. Example: column
     * number 10 sets bit 2 of mask byte 1.
     */
    protected byte[] encodeRecord(int[] columnIds, Object[] values, CursorSnapshot current, com.valsalia.concurrent.ConcurrentFile context, String charset)
        throws SQLException
    {
        com.valsalia.global.ByteBuilder out = new com.valsalia.global.ByteBuilder(400);
        int start = 0;
        if(isZero(options))
        {
            out.ensureCapacity(start + 1)[start] = (byte)nullBitCount;
            start++;
        } else
        {
            BigEndianWriter.writeInt(nullBitCount, out.ensureCapacity(start + 2), start, 2);
            start += 2;
        }
        byte[] nullMask = new byte[(nullBitCount + 7) / 8];
        int fixedEnd = 0;
        for(int col = 0; col < columnCount; col++)
        {
            AccessColumn column = columns[col];
            if(column.autoIncrement)
            {
                int position = com.valsalia.global.ArrayUtil.indexOf(columnIds, col);
                if(position >= 0)
                {
                    byte[] encoded = DataPage.encodeFieldValue(column, values[position], this, charset);
                    if(encoded != null)
                    {
                        com.valsalia.global.ArrayUtil.copy(encoded, 0, out.ensureCapacity(start + column.radix + encoded.length), start + column.radix, encoded.length);
                        nullMask[column.length / 8] |= 1 << column.length % 8;
                    }
                } else
                if(current != null && !current.deleted[col])
                {
                    com.valsalia.global.ArrayUtil.copy(current.data, current.offsets[col], out.ensureCapacity(start + column.radix + current.lengths[col]),
                            start + column.radix, current.lengths[col]);
                    nullMask[column.length / 8] |= 1 << column.length % 8;
                }
                // fixedEnd is the end of the furthest fixed column, so the fixed area is sized to
                // cover every fixed column even when some are null.
                if(fixedEnd < column.radix + column.getColumnSize())
                    fixedEnd = column.radix + column.getColumnSize();
            }
        }

        int end = start + fixedEnd;
        out.ensureCapacity(end);
        if(variableColumnCount > 0)
        {
            int[][] variable = new int[variableColumnCount][];
            for(int col = 0; col < columnCount; col++)
            {
                AccessColumn column = columns[col];
                // Variable columns are slotted by their variable index (decimalDigits). Each slot
                // keeps the column and its position in columnIds, or -1 when it is absent.
                if(!column.autoIncrement)
                    variable[column.decimalDigits] = new int[] {
                        col, com.valsalia.global.ArrayUtil.indexOf(columnIds, col)
                    };
            }

            int[] offsets = new int[variableColumnCount + 1];
            int[] lengths = new int[variableColumnCount];
            offsets[0] = end;
            for(int v = 0; v < variableColumnCount; v++)
            {
                if(variable[v] != null)
                {
                    int col = variable[v][0];
                    AccessColumn column = columns[col];
                    offsets[column.decimalDigits] = end;
                    int position = variable[v][1];
                    if(position >= 0)
                    {
                        byte[] encoded = DataPage.encodeFieldValue(column, values[position], this, charset);
                        if(encoded != null)
                        {
                            // Values of columns with the nullable flag are passed through
                            // writeLongValue, which stores them inline or on long-value pages and
                            // returns what goes into the row.
                            if(column.nullable)
                                encoded = writeLongValue(end, encoded, column, context, charset);
                            com.valsalia.global.ArrayUtil.copy(encoded, 0, out.ensureCapacity(end + encoded.length), end, encoded.length);
                            lengths[column.decimalDigits] = encoded.length;
                            end += encoded.length;
                            nullMask[column.length / 8] |= 1 << column.length % 8;
                        }
                    } else
                    if(current != null && !current.deleted[col])
                    {
                        com.valsalia.global.ArrayUtil.copy(current.data, current.offsets[col], out.ensureCapacity(end + current.lengths[col]), end, current.lengths[col]);
                        lengths[column.decimalDigits] = current.lengths[col];
                        end += current.lengths[col];
                        nullMask[column.length / 8] |= 1 << column.length % 8;
                    }
                }
            }

            // Absent variable columns leave an offset of 0, and they are given the end of the
            // previous column, which means zero length. Example: offsets [30, 0] with lengths [15,
            // 0] make offsets[1] 45.
            for(int v = 1; v < offsets.length - 1; v++)
                if(offsets[v] < offsets[v - 1])
                    offsets[v] = offsets[v - 1] + lengths[v - 1];

            offsets[offsets.length - 1] = end;
            if(isZero(options))
            {
                // The offsets are written in reverse order after the data. With one-byte offsets
                // only the low byte of each is kept, which is why a jump table is needed past 256
                // bytes.
                for(int v = offsets.length - 1; v >= 0; v--)
                {
                    out.ensureCapacity(end + 1)[end] = (byte)offsets[v];
                    end++;
                }

                // one-byte offsets need a jump table once the record crosses 256 bytes
                if(end + 1 + nullMask.length > 256)
                {
                    int jumps = offsets[offsets.length - 1] >> 8;
                    // An extra 0xFF byte is written when adding the offset table, the null mask
                    // and the jump bytes would carry the record across one more 256-byte boundary
                    // than the data alone does.
                    if(jumps < offsets[offsets.length - 1] + variableColumnCount + jumps + 1 + nullMask.length >> 8)
                    {
                        out.ensureCapacity(end + 1)[end] = -1;
                        end++;
                    }
                    int jumpPosition = end;
                    out.setPosition(end);
                    int block = 0;
                    // For each offset, one jump byte holding v is inserted at the same spot for
                    // every further 256-byte block it reaches. Later insertions therefore sit
                    // before earlier ones.
                    for(int v = 0; v < offsets.length; v++)
                    {
                        for(int relative = offsets[v] - block * 256; relative > 255;)
                        {
                            relative -= 256;
                            out.insertByte(jumpPosition, (byte)v);
                            block++;
                        }

                    }

                    end = out.size();
                }
                out.ensureCapacity(end + 1)[end] = (byte)variableColumnCount;
                end++;
            } else
            {
                for(int v = offsets.length - 1; v >= 0; v--)
                {
                    BigEndianWriter.writeInt(offsets[v], out.ensureCapacity(end + 2), end, 2);
                    end += 2;
                }

                BigEndianWriter.writeInt(variableColumnCount, out.ensureCapacity(end + 2), end, 2);
                end += 2;
            }
        }
        out.setPosition(end);
        out.write(nullMask);
        return out.toByteArray();
    }

    /**
     * Returns the bytes that stand in the row for a long value. A value of at most 32 bytes that
     * ends within the first eighth of a page is inlined after a 12-byte header with 0x80 in byte
     * 3, so 10 bytes become 22. Otherwise the value goes to pages and a 12-byte header points to
     * it.
     */
    private byte[] writeLongValue(int rowOffset, byte[] value, AccessColumn column, com.valsalia.concurrent.ConcurrentFile context, String charset)
        throws SQLException
    {
        if(value == null)
            return null;
        if(value.length <= 32 && rowOffset + value.length < pageSize / 8)
        {
            byte[] inlineValue = new byte[12 + value.length];
            BigEndianWriter.writeInt(value.length, inlineValue, 0, 4);
            inlineValue[3] |= 0x80;
            com.valsalia.global.ArrayUtil.copy(value, 0, inlineValue, 12, value.length);
            return inlineValue;
        }
        switch(column.getSqlType())
        {
        case -1:
            // In the wider layout, LONGVARCHAR text that carries a Unicode byte-order mark is
            // decoded and re-encoded with encodeText before it is stored.
            if(isNonZero(options) && isUnicodeBom(value))
                value = encodeText(com.valsalia.global.ValueConverter.toStr(decodeText(value, true), charset));
            break;

        default:
            break;
        }
        byte[] header = new byte[12];
        if(value.length >= 1073741824)
            throw ConversionErrors.create("OLE length can't beyond a maximum length of 1073741824.", 139264);
        BigEndianWriter.writeInt(value.length, header, 0, 4);
        int chunk = isZero(options) ? 2032 : 4076;
        // A value of up to one chunk plus 4 bytes goes into a single row, and byte 3 of the header
        // gets 0x40. Header byte 4 holds the row and bytes 5-7 the page.
        if(value.length <= chunk + 4)
        {
            header[3] |= 0x40;
            int page = findLongValuePage(value.length, column, this, context);
            DataPage dataPage = getPage(page, context);
            byte[] pointer = dataPage.insertRow(value, false, database, context);
            if(dataPage.rowCount == 255 || dataPage.freeSpace < 6)
                UsageMapPage.setRowUsed(page, false, column.format, database, context);
            header[4] = (byte)getRowNumber(pointer);
            BigEndianWriter.writeInt(getPageNumber(pointer), header, 5, 3);
        } else
        {
            // Larger values are split over a chain of pages. All pages are reserved first, and
            // each is removed from the column's free map so that the next reservation cannot
            // return it again. With options zero and 5000 bytes the chunk is 2032, so 3 pages are
            // used and the last one holds 5000 % 2032 = 936 bytes.
            if(isNonZero(options))
                chunk -= 4;
            com.valsalia.global.IntList pages = new com.valsalia.global.IntList();
            for(int reserved = 0; reserved < value.length; reserved += chunk)
            {
                int page = findLongValuePage(4 + chunk, column, this, context);
                UsageMapPage.setRowUsed(page, false, column.format, database, context);
                pages.add(page);
            }

            int copied = 0;
            int partLength = chunk;
            byte[] part = new byte[4 + partLength];
            for(int p = 0; p < pages.size(); p++)
            {
                int page = pages.get(p);
                int next;
                if(p == pages.size() - 1)
                {
                    next = 0;
                    partLength = value.length % chunk;
                    if(partLength == 0)
                        partLength = chunk;
                    else
                        part = new byte[4 + partLength];
                } else
                {
                    next = pages.get(p + 1);
                }
                DataPage dataPage = getPage(page, context);
                // Each part begins with 4 bytes, whose bytes 1-3 hold the next page, or 0 on the
                // last part. The header's bytes 5-7 hold the first page of the chain.
                BigEndianWriter.writeInt(next, part, 1, 3);
                com.valsalia.global.ArrayUtil.copy(value, copied, part, 4, partLength);
                dataPage.insertRow(part, false, database, context);
                copied += partLength;
            }

            header[4] = 0;
            BigEndianWriter.writeInt(pages.get(0), header, 5, 3);
        }
        return header;
    }

    /**
     * Collects the row ranges that an index search finds, from either a QueryResult or a
     * RowDescriptor condition. When something is found on a text key (VARCHAR or LONGVARCHAR) and
     * flag bit 8 is clear, matcher.needsRecheck is set, so the rows are compared again. The range
     * is returned with code 79 when the first key is descending and 78 otherwise.
     */
    protected IndexRange createIndexRange(int indexNumber, RecordMatcher matcher, Cursor condition, String name,
            com.valsalia.concurrent.ConcurrentFile context, int flags)
        throws SQLException
    {
        com.valsalia.global.ObjectArrayList ranges = new com.valsalia.global.ObjectArrayList(5);
        ParameterSet index = indexSet.indexes[indexNumber];
        if(condition instanceof QueryResult)
        {
            QueryResult query = (QueryResult)condition;
            ByteBlock keys = new ByteBlock(query.paramIndexes.length);
            com.valsalia.util.ByteArrayList found = new com.valsalia.util.ByteArrayList(5);
            indexSet.indexReaders[indexNumber].searchRecords(found, query, keys, index, this, context);
            for(int f = 0; f < found.size(); f++)
                ranges.add(found.get(f));
            // For a QueryResult only the key column of the last parameter is tested, whereas the
            // RowDescriptor branch tests every parameter's key column.
            if(ranges.size() > 0 && query.type != 1093)
            {
                switch(columns[index.columnIndexes[query.paramIndexes[query.paramIndexes.length - 1]]].getSqlType())
                {
                case -1:
                case 12: // '\f'
                    if((flags & 8) == 0)
                        matcher.needsRecheck = true;
                    break;

                default:
                    break;
                }
            }
        } else
        {
            RowDescriptor descriptor = (RowDescriptor)condition;
            // The condition is adjusted first when the index has keys marked nullable (descending):
            // their comparison operators are reversed.
            if(index.nullable)
                descriptor = IndexPage.toDescendingKeys(this, index, descriptor);
            BlockReader keys = new BlockReader(index.columnIndexes.length);
            com.valsalia.util.ByteArrayList found = new com.valsalia.util.ByteArrayList(5);
            indexSet.indexReaders[indexNumber].searchKeys(found, descriptor, keys, index, this, context);
            for(int f = 0; f < found.size(); f++)
                ranges.add(found.get(f));
            if(ranges.size() > 0 && descriptor.types[0] != 1093)
            {
                for(int k = 0; k < descriptor.paramIndexes.length; k++)
                {
                    switch(columns[index.columnIndexes[descriptor.paramIndexes[k]]].getSqlType())
                    {
                    case -1:
                    case 12: // '\f'
                        if((flags & 8) == 0)
                            matcher.needsRecheck = true;
                        break;

                    default:
                        break;
                    }
                }

            }
        }
        return new IndexRange(name, ranges, index.descending[0] ? 79 : 78);
    }

    /**
     * Parses the definition and applies the catalog entry's properties when entry is given.
     * inProgress is cleared only after parsing succeeded.
     */
    protected void load(AccessDatabase target, TableMetadata entry, com.valsalia.concurrent.ConcurrentFile context, String charset)
        throws SQLException
    {
        parseTableDefinition(target, context);
        if(entry != null)
        {
            // A table is read-only when its type is 1 and neither bit 0x80000000 nor bit 0x2 of
            // flags is set.
            readOnly = entry.type == 1 && (entry.flags & 0x80000002) == 0;
            target.applyProperties(this, entry.rawName, charset);
        }
        inProgress = false;
    }

    /**
     * Row pointer for "before the first row". It has page 0, which getRowPosition turns into
     * position 0.
     */
    protected static final byte zeroBytes[] = {
        0, 0, 0, 0
    };
    /**
     * Row pointer for "after the last row". It has page 0x7FFFFF (endOfChain) and slot 0.
     */
    protected static final byte maxBoundBytes[] = {
        127, -1, -1, 0
    };
    protected static final int NULL_PAGE = 0;
    /**
     * Largest 3-byte page number that getPageNumber returns without negating. Usage maps return it
     * to mean "no more pages".
     */
    protected static final int endOfChain = 8388607;
    private volatile com.valsalia.global.StringIntHash columnNameMap;
    protected com.valsalia.global.IntMap ordinalMap;
    private static int pageLinkOffset = 8;
    private static int pageFreeSpaceOffset = 2;
    protected AccessDatabase database;
    boolean readOnly;
    int headerSize;
    com.valsalia.global.IntList visitedPages;
    int recordCount;
    /**
     * Row count as stored in the header. increment/decrementRowCount keep it and the page bytes in
     * step, and countRows may recompute it once.
     */
    private int totalRows;
    private boolean rowCountCached = false;
    /**
     * Despite its name, this holds the counter from the header that buildRecord uses for
     * auto-increment values and keys.
     */
    int dataPageNumber;
    int autoIncrementColumn = -1;
    int columnOrder[] = null;
    int tableType;
    int nullBitCount;
    int variableColumnCount;
    int columnCount;
    /**
     * Sorted by stored column number. Each column's precision is its position here, and its
     * position field is its rank by stored ordinal.
     */
    AccessColumn columns[];
    PageUtil indexSet;
    int indexEntryCount;
    /**
     * For each index entry, the index it refers to. writeTableDefinition writes the entries back
     * in this order.
     */
    int indexEntryIndexes[];
    int indexCount;
    UsageMapPage ownedPageMap;
    RowBuffer secondaryPageMap;
    int fixedDataLength;
    /**
     * The foreign-key groups AccessTable loads once per definition (keysLoaded) from the
     * connection's exported and imported keys and checks rows against.
     */
    boolean keysLoaded;
    Object[] restrictKeys;
    Object[] cascadeUpdateKeys;
    Object[] cascadeDeleteKeys;
    Object[] importedKeys;
    /**
     * Field template for the small layout's header page. Each pair is a byte width and a value,
     * and buildPageHeader fills slots 9 to 13.
     */
    private static int pageHeaderTemplate[][] = {
        new int[] {
            1, 2
        }, new int[] {
            1, 1
        }, new int[] {
            1, 86
        }, new int[] {
            1, 67
        }, new int[] {
            4, 0
        }, new int[] {
            4, 43
        }, new int[] {
            4, 0
        }, new int[] {
            4, 0
        }, new int[] {
            1, 78
        }, new int[] {
            2, 0
        }, 
        new int[] {
            2, 0
        }, new int[] {
            2, 0
        }, new int[] {
            4, 0
        }, new int[] {
            4, 0
        }, new int[] {
            4, 0
        }, new int[] {
            4, 0
        }
    };
    protected static final int jetMarker = 1625;
    /**
     * Field template for the wider layout. buildPageHeader fills slots 11 to 15, after the 12-byte
     * padding slot.
     */
    private static int pageHeaderTemplateV2[][] = {
        new int[] {
            1, 2
        }, new int[] {
            1, 1
        }, new int[] {
            2, 4025
        }, new int[] {
            4, 0
        }, new int[] {
            4, 63
        }, new int[] {
            4, 1625
        }, new int[] {
            4, 0
        }, new int[] {
            4, 0
        }, new int[] {
            4, 1
        }, new int[] {
            12, 0
        }, 
        new int[] {
            1, 78
        }, new int[] {
            2, 0
        }, new int[] {
            2, 0
        }, new int[] {
            2, 0
        }, new int[] {
            4, 0
        }, new int[] {
            4, 0
        }, new int[] {
            4, 0
        }, new int[] {
            4, 0
        }
    };
    protected boolean inProgress;
    protected Object cachedRowValues[];
    protected Object defaultValues[];
    protected Object lookupValues[];
    protected Object pendingValues[];
    protected boolean hasLongTextColumn;
    /**
     * Column positions whose values buildRecord stores through
     * SharedAccessDatabase.writeAttachmentValue and replaces with keys. null means there are none.
     */
    protected int updatedColumnIndexes[];

}
