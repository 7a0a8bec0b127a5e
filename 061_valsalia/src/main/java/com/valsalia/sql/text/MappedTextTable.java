/*
 * Indexes a delimited text file that is read through a memory-mapped buffer, so that any field of
 * any row can be read by its position. The constructor looks for a byte-order mark, skips comment
 * lines and any header, and infers columns when none are given. indexLines then calls scanLines on
 * each line, writing the start offset of every field to indexFile, with columns.length + 1 entries
 * per row. readField and decodeField turn a pair of adjacent entries back into a string, and
 * scanLines, readField and decodeField all lock the table because they share the buffer position.
 * open sends files over 0x3fffffff bytes to LargeTextTable, which maps one window of the file at a
 * time.
 */
package com.valsalia.sql.text;

import com.valsalia.data.IntPairMap;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.SQLState;
import com.valsalia.sql.AbstractTable2;
import com.valsalia.sql.ColumnDef;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.common.ConnectionInfo;
import com.valsalia.storage.SharedFile;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.RootFileEntry;
import com.valsalia.storage.StorageCache;
import com.valsalia.storage.IndexFile;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.sql.SQLException;

class MappedTextTable extends SharedFile implements Runnable, RecordSource {

    /**
     * Bytes that end a line; a byte equal to any of them ends a scanned line, and the constructor
     * turns CR/LF-style settings into CRLF.
     */
    private byte[] lineSeparator;
    /**
     * Only the first byte of the configured separator splits fields.
     */
    private byte delimiterByte;
    /**
     * Charset for decoding fields: the configured charset, replaced by the charset of a byte-order
     * mark when one is found.
     */
    protected String encoding;
    protected RandomAccessFile file;
    protected MappedByteBuffer buffer = null;
    /**
     * True while indexLines runs; row counts, column widths and prefetchColumns poll it every 10
     * ms.
     */
    private boolean scanning = false;
    // Start offsets of fields, 8 bytes each, columns.length + 1 entries per row
    private IndexFile indexFile;
    /**
     * Scratch space for one 8-byte offset, shared by readIndexOffset and appendIndex, which both
     * lock on it.
     */
    private byte offsetBuffer[] = new byte[8];
    /**
     * Grows to the longest field read so far, starting at 1024 bytes.
     */
    private byte lineBuffer[] = new byte[0x400];
    /**
     * Cache size handed to IndexFile: a quarter of cacheSize, but at least 0x40000 bytes.
     */
    private int bufferSize;
    /**
     * Candidate types that each column starts with in prefetchColumns.
     */
    private static final int columnTypes[] = {
        4, -5, 8, 91, 92, 93, -7
    };
    /**
     * Maps a visible column name to its column index; columnIndexMap then maps that index to the
     * column's position among visible columns.
     */
    private volatile NameIndexMap columnNames;
    private IntPairMap columnIndexMap;
    /**
     * Code of the byte-order mark at the start of the file, or negative when there is none; when
     * set, its charset overrides any charset a caller passes.
     */
    private int encodingMark;

    protected com.valsalia.sql.TempIndexManager connection;
    protected transient NameIndexMap cache = new NameIndexMap(5);
    protected transient Object rowBuffer[] = null;
    protected TableInfo tableInfo = null;;
    protected StorageCache getDefaultLayout()
    {
        return SharedTextTable.getSharedOpener();
    }
    /**
     * The position is cast to int; a whole-file mapping holds at most 0x3fffffff bytes, so every
     * offset fits.
     */
    protected void seekTo(long l) throws SQLException
    {
        buffer.position((int)l);
    }
    protected long position()
    {
        return (long)buffer.position();
    }
    /**
     * Closing the files leaves the table unusable after an I/O failure; a failure while closing is
     * chained to the returned exception.
     */
    protected SQLException toSQLException(IOException ioexception)
    {
        SQLException sqlexception = SQLState.SQLException(ioexception.toString(), 0x60000);
        try
        {
            closeFiles();
        }
        catch(SQLException sqlexception1)
        {
            sqlexception.setNextException(sqlexception1);
        }
        return sqlexception;
    }

    private void waitWhileScanning()
    {
        while(scanning) 
            try
            {
                Thread.sleep(10L);
            }
            catch(InterruptedException _ex) { }
    }

    /**
     * Each row takes columns.length + 1 index entries, so 3 columns and 12 entries give 3 rows;
     * without waiting, the count covers only the rows indexed so far.
     */
    protected int getRowCount(boolean waitForScan)
    {
        if(waitForScan)
            waitWhileScanning();
        return getIndexCount() / (tableInfo.columns.length + 1);
    }

    /**
     * A negative displayWidth is computed once, as the longest field of column i over all rows,
     * and then cached. With a row size of 4, column 1 compares entries 2 and 1, then 6 and 5, and
     * so on. Padding entries of -1 give negative lengths, which never win, and a width of 0 is
     * reported as 20.
     */
    public int getColumnWidth(int i)
    {
        int j = tableInfo.columns[i].displayWidth;
        if(j < 0)
        {
            int k = 0;
            waitWhileScanning();
            for(int l = i + 1; l < getIndexCount(); l += tableInfo.columns.length + 1)
            {
                int i1 = (int)(readIndexOffset(l) - readIndexOffset(l - 1) - 1L);
                if(i1 > k)
                    k = i1;
            }

            j = k;
            tableInfo.columns[i].displayWidth = k;
        }
        if(j == 0)
            j = 20;
        return j;
    }

    private int getIndexCount()
    {
        try
        {
            return (int)(indexFile.length() / 8L);
        }
        catch(SQLException sqlexception)
        {
            throw new Error(sqlexception);
        }
    }

    /**
     * Reads entry i; an index-file failure is rethrown as an Error, as getIndexCount also does.
     */
    private long readIndexOffset(int i)
    {
        synchronized(offsetBuffer)
        {
            try
            {
                indexFile.read(i * 8, offsetBuffer, 0, 8);
                return ByteUtil.readLong(offsetBuffer, 0, 8);
            }
            catch(SQLException sqlexception)
            {
                throw new Error(sqlexception);
            }
        }
    }

    /**
     * Writes at the current end of the index file, so entries stay in scan order.
     */
    private void appendIndex(long l) throws SQLException
    {
        synchronized(offsetBuffer)
        {
            ByteUtil.writeLong(l, offsetBuffer, 0, 8);
            indexFile.write(indexFile.length(), offsetBuffer, 0, 8);
        }
    }

    /**
     * Truncates the index to l entries; 0 empties it.
     */
    private void setIndexPosition(long l)
        throws SQLException
    {
        indexFile.setLength(l * 8L);
    }

    /**
     * Reads one line from l and appends its start offset, the offset after each delimiter and the
     * offset after the line's end. Field k therefore runs from entry k to one byte before entry
     * k+1. Returns the number of fields, or -1 when no bytes remain at l.
     */
    private synchronized int scanLines(long l)
        throws SQLException
    {
        seekTo(l);
        int i = 0;
        appendIndex(position());
        try
        {
            do
            {
                byte byte0 = buffer.get();
                if(byte0 == delimiterByte)
                {
                    appendIndex(position());
                    i++;
                } else
                if(CsvSettings.contains(lineSeparator, byte0))
                {
                    // A separator right at the line start, as on an empty line or the LF of a CRLF
                    // pair, replaces the start entry with the next position and the scan goes on,
                    // so blank lines make no row. For a, CR, LF, b the line after a starts at 2,
                    // and reading the LF moves its start to 3.
                    if(i == 0 && readIndexOffset(getIndexCount() - 1) + 1L == position())
                    {
                        setIndexPosition(getIndexCount() - 1);
                        // No move for a whole-file mapping; LargeTextTable may map a new window
                        // here, so a long run of separators stays inside one window.
                        seekTo(position());
                        appendIndex(position());
                        continue;
                    }
                    i++;
                    appendIndex(position());
                    return i;
                }
            } while(true);
        }
        catch(BufferUnderflowException _ex)
        {
            // End of data with nothing read since the line start removes the start entry and ends
            // the scan with -1.
            if(i == 0 && readIndexOffset(getIndexCount() - 1) == position())
            {
                setIndexPosition(getIndexCount() - 1);
                return -1;
            }
            i++;
            // A last line without a separator gets an end entry one past its last byte, as if a
            // separator followed. For a,b the entries are 0, 2 and 4, and b spans 4 - 2 - 1 = 1
            // byte.
            appendIndex(position() + 1L);
            return i;
        }
    }

    /**
     * Field j comes from entries j and j+1; decodeField only compares the type code i with -1.
     */
    private synchronized String readField(int i, int j, String s)
        throws SQLException
    {
        long l = readIndexOffset(j);
        long l1 = readIndexOffset(j + 1);
        return decodeField(i, l, l1, (int)(l1 - l - 1L), s);
    }

    private synchronized String decodeField(int i, long l, long l1, int j, String s)
        throws SQLException
    {
        // An empty field reads as the empty string when i is -1 and the end entry is positive, and
        // otherwise as null; padding entries of -1 make every missing field null.
        if(j <= 0)
        {
            if(l1 > 0L && i == -1)
                return "";
            else
                return null;
        }
        if(j > lineBuffer.length)
            lineBuffer = new byte[j];
        seekTo(l);
        buffer.get(lineBuffer, 0, j);
        // A null charset decodes with the platform default; a charset name that String rejects is
        // handed to CharsetUtil.decode.
        if(s == null)
            return new String(lineBuffer, 0, j);
        try
        {
            return new String(lineBuffer, 0, j, s);
        }
        catch(UnsupportedEncodingException _ex)
        {
            return CharsetUtil.decode(lineBuffer, 0, j, s);
        }
    }

    /**
     * l is the file length in bytes; mappedbytebuffer is null for LargeTextTable, whose seekTo
     * maps on demand.
     */
    protected MappedTextTable(String s, RootFileEntry rootfileentry, TableInfo tableinfo, int i, DatabaseConfig databaseconfig, RandomAccessFile randomaccessfile, 
            MappedByteBuffer mappedbytebuffer, long l)
        throws SQLException
    {
        super(s, rootfileentry.getPath(), i, databaseconfig.options, databaseconfig.timeout);
        columnNames = null;
        columnIndexMap = null;
        bufferSize = databaseconfig.cacheSize / 4;
        if(bufferSize < 0x40000)
            bufferSize = 0x40000;
        file = randomaccessfile;
        buffer = mappedbytebuffer;
        tableInfo = tableinfo;
        lineSeparator = tableinfo.format.eol;
        // Any CR/LF style separator is handled as CRLF
        if(lineSeparator == SQLState.getEOL() || (lineSeparator[0] == 13 || lineSeparator[0] == 10) && (lineSeparator.length == 1 || lineSeparator[1] == 13 || lineSeparator[1] == 10))
            lineSeparator = SQLState.CRLF;
        encoding = databaseconfig.charset;
        tableinfo.dataOffset = 0;
        // Up to four bytes are read to find a byte-order mark. When one is found, data starts
        // after it and its charset replaces the configured one; a read failure leaves both
        // unchanged.
        byte abyte0[] = new byte[4];
        try
        {
            file.seek(0L);
            file.read(abyte0);
            encodingMark = CharsetUtil.detectBom(abyte0);
            if(encodingMark >= 0)
            {
                byte abyte1[] = CharsetUtil.getBom(encodingMark);
                if(abyte1 != null)
                    tableinfo.dataOffset += abyte1.length;
                encoding = CharsetUtil.getCharsetName(encodingMark);
            }
        }
        catch(IOException ioexception) {
        }
        // Skips commentCount lines after the mark. A byte equal to the separator's last byte ends
        // a line, and so does one equal to its first byte, whose following byte is consumed unless
        // it repeats the first byte, in which case it is read again. With CRLF, CR LF counts as
        // one line and CR CR as two.
        if(tableinfo.format.commentCount > 0)
        {
            int j = 0;
            int i1 = tableinfo.dataOffset;
            try
            {
                seekTo(i1);
                while(j < tableinfo.format.commentCount)
                {
                    byte byte1 = buffer.get();
                    i1++;
                    if(byte1 == lineSeparator[lineSeparator.length - 1])
                    {
                        j++;
                        continue;
                    }
                    if(byte1 == lineSeparator[0])
                    {
                        j++;
                        if(buffer.get() == lineSeparator[0])
                        {
                            seekTo(i1);
                            continue;
                        }
                        i1++;
                    }
                }
            }
            catch(BufferUnderflowException _ex) { }
            // Running out of data before commentCount line ends is an error.
            if(j < tableinfo.format.commentCount)
                throw SQLState.SQLException("Failed to find predefined comment", 0x22000);
            tableinfo.dataOffset = i1;
        }
        // Set only once construction succeeds; otherwise the finally block closes the file and the
        // index.
        boolean built = false;
        try
        {
        indexFile = new IndexFile(databaseconfig, bufferSize);
        delimiterByte = tableinfo.format.separator[0];
        if(tableinfo.columns == null)
        {
            com.valsalia.sql.ColumnInfo columninfo = new com.valsalia.sql.ColumnInfo(-1, 0, 0, null);
            // The first line sets the starting column count. An empty file takes emptyColumnCount
            // and cannot have a header; with a header, data starts after that line.
            int k = scanLines(tableinfo.dataOffset);
            if(k <= 0)
            {
                k = tableinfo.format.emptyColumnCount;
                tableinfo.format.header = false;
            } else
            if(tableinfo.format.header)
                tableinfo.dataOffset = (int)position();
            // maxScanRows4ColumnCount 0 scans every line for the widest row, and a positive value scans up to
            // that many lines including the first. A negative value fixes the count at its
            // magnitude.
            int j1 = tableinfo.format.maxScanRows4ColumnCount;
            if(j1 >= 0)
            {
                if(j1 == 0)
                    j1 = 0x7fffffff;
                // These scans only size the column count; indexLines later empties the index and
                // scans again from dataOffset.
                for(int l1 = 1; l1 < j1; l1++)
                {
                    int k1 = scanLines(position());
                    if(k1 < 0)
                        break;
                    if(k < k1)
                        k = k1;
                }

            } else
            {
                k = -j1;
            }
            tableinfo.columns = new TextColumn[k];
            for(int i2 = 0; i2 < tableinfo.columns.length; i2++)
            {
                // The single columninfo is reused for every column, so its name is cleared at the
                // start of each pass.
                columninfo.setTableName(null);
                // Header names come from the first line's fields, and entry i2+1 must exist to end
                // field i2. Surrounding double quotes are dropped when no quoter is set and the
                // name is longer than two characters, then blanks are trimmed. A column without a
                // name becomes column1, column2 and so on.
                if(tableinfo.format.header && getIndexCount() > i2 + 1)
                {
                    String headerName = readField(columninfo.getSqlType(), i2, encoding);
                    if(tableinfo.format.quoter == null && headerName != null && headerName.length() > 2 && headerName.charAt(0) == '"' && headerName.charAt(headerName.length() - 1) == '"')
                        headerName = headerName.substring(1, headerName.length() - 1);
                    if(headerName != null)
                        headerName = headerName.trim();
                    columninfo.setTableName(headerName);
                }
                if(columninfo.getTableName() == null)
                    columninfo.setTableName((new StringBuffer()).append("column").append(i2 + 1).toString());
                tableinfo.columns[i2] = new TextColumn(columninfo, tableinfo, encoding);
                tableinfo.columns[i2].index = i2;
            }

        } else
        if(tableinfo.format.header)
        {
            // With known columns and a header, the first line is scanned only to find where the
            // data starts.
            scanLines(tableinfo.dataOffset);
            tableinfo.dataOffset = (int)position();
        }
        // _StuffedColumn, matched in any case, keeps its slot in columns but gets no name lookup
        // and is not counted. For A, _stuffedcolumn, B, columnNames holds A and B, columnIndexMap
        // maps 0 to 0 and 2 to 1, and columnCount is 2.
        columnNames = new NameIndexMap(tableinfo.columns.length << 2, true);
        columnIndexMap = new IntPairMap(tableinfo.columns.length);
        tableinfo.columnCount = 0;
        for(int j2 = 0; j2 < tableinfo.columns.length; j2++)
        {
            boolean stuffed = "_StuffedColumn".equalsIgnoreCase(tableinfo.columns[j2].name);
            if(stuffed)
                tableinfo.columns[j2].name = "_StuffedColumn";
            else
            {
                columnNames.put(tableinfo.columns[j2].name, tableinfo.columns[j2].index);
                columnIndexMap.put(j2, tableinfo.columnCount);
                tableinfo.columnCount++;
            }
        }

        if(tableinfo.columnCount > 0)
        {
            if(l > 0x8000L)
                (new Thread(this)).run();
            else
                indexLines();
            // Types are sampled only when the format is not indexed and indexRows is not negative.
            if(!tableinfo.format.indexed && tableinfo.format.indexRows >= 0)
                prefetchColumns(encoding);
        }
        built = true;
        }
        finally
        {
            if(!built)
                try
                {
                    closeFiles();
                }
                catch(SQLException _ex) { }
        }
    }

    /**
     * Infers column types from the first indexRows rows, or from 0x7fff rows when indexRows is 0,
     * which also tracks field widths. Each column's list starts with all seven columnTypes
     * candidates, and TextColumn.inferType or inferTypeAndWidth updates it with each sampled
     * value.
     */
    private void prefetchColumns(String s)
        throws SQLException
    {
        int i = tableInfo.format.indexRows;
        if(i == 0)
            i = 0x7fff;
        IntList aintlist[] = IntList.createArray(tableInfo.columns.length, 6);
        for(int k = 0; k < aintlist.length; k++)
            aintlist[k].appendArray(columnTypes);

        // While indexing still runs, waits until more than i rows exist or the scan ends; i is
        // then cut to the number of rows indexed.
        while(scanning && getIndexCount() / (tableInfo.columns.length + 1) <= i)
            try
            {
                Thread.sleep(10L);
            }
            catch(InterruptedException _ex) { }
        if(i > getIndexCount() / (tableInfo.columns.length + 1))
            i = getIndexCount() / (tableInfo.columns.length + 1);
        int l = 0;
        // Width pairs are kept only when indexRows is 0.
        int ai[][] = tableInfo.format.indexRows != 0 ? null : new int[tableInfo.columns.length][2];
        // Rows are 1-based, and row k1 starts at entry (k1 - 1) * (columns.length + 1).
        for(int k1 = 1; k1 <= i; k1++)
        {
            int l1 = 0;
            for(int i2 = 0; i2 < tableInfo.columns.length; i2++)
            {
                l++;
                if(aintlist[i2].size() == 0)
                    l1++;
                else
                if(ai == null)
                    TextColumn.inferType(aintlist[i2], readField(tableInfo.columns[i2].getSqlType(), (k1 - 1) * (tableInfo.columns.length + 1) + tableInfo.columns[i2].index, s), s, tableInfo);
                else
                {
                    int j3 = (k1 - 1) * (tableInfo.columns.length + 1) + tableInfo.columns[i2].index;
                    long l2 = readIndexOffset(j3);
                    long l3 = readIndexOffset(j3 + 1);
                    int j2 = (int)(l3 - l2 - 1L);
                    TextColumn.inferTypeAndWidth(aintlist[i2], ai[i2], j2, decodeField(tableInfo.columns[i2].getSqlType(), l2, l3, j2, s), s, tableInfo);
                }
            }

            // Sampling stops early once every column's candidate list is empty.
            if(l1 == tableInfo.columns.length)
                break;
        }

        tableInfo.recordLength = 0;
        for(int j1 = 0; j1 < tableInfo.columns.length; j1++)
        {
            TextColumn columninfo = tableInfo.columns[j1];
            // Columns sit back to back: sizes 10 and 5 give starts 0 and 10 and a recordLength of
            // 15.
            columninfo.offset = tableInfo.recordLength;
            // A list that still holds all seven candidates, or none, yields no inferred type; when
            // widths are tracked, such a column gets type 12 and its width pair.
            if(aintlist[j1].size() > 0 && aintlist[j1].size() < columnTypes.length)
                TextColumn.applyType(columninfo, TextColumn.resolveType(aintlist[j1]), ai != null ? ai[j1] : null, tableInfo);
            else
            if(ai != null)
                TextColumn.applyType(columninfo, 12, ai[j1], tableInfo);
            tableInfo.recordLength += columninfo.getWidth();
        }

    }

    /**
     * Failures are rethrown as an Error, because run cannot throw SQLException.
     */
    public void run()
    {
        try
        {
            indexLines();
        }
        catch(SQLException sqlexception)
        {
            throw new Error(sqlexception);
        }
    }

    /**
     * Rebuilds the index from dataOffset, padding each row with -1 entries or cutting it so that
     * every row has exactly columns.length + 1 entries. With 3 columns, a,b appends 3 entries plus
     * one -1, and a,b,c,d,e appends 6 entries and then drops 2.
     */
    private void indexLines()
        throws SQLException
    {
        scanning = true;
        try
        {
            setIndexPosition(0L);
            long l = tableInfo.dataOffset;
            do
            {
                int i;
                int j;
                // scanLines and the position read after it share one lock, so a concurrent
                // readField cannot move the buffer between them.
                synchronized(this)
                {
                    i = scanLines(l);
                    if(i < 0)
                        break;
                    l = position();
                }
                j = tableInfo.columns.length - i;
                if(j > 0)
                {
                    for(int k = 0; k < j; k++)
                        appendIndex(-1L);

                } else
                if(j < 0)
                    setIndexPosition(getIndexCount() + j);
            } while(true);
        }
        finally
        {
            // Cleared even on failure, so the waits in getRowCount, getColumnWidth and
            // prefetchColumns end.
            scanning = false;
        }
    }

    public void closeResources()
        throws SQLException
    {
        closeFiles();
    }

    /**
     * Each reference is nulled after closing, so a repeated call does nothing.
     */
    protected void closeFiles()
        throws SQLException
    {
        if(file != null)
            try
            {
                file.close();
            }
            catch(IOException _ex) { }
            finally
            {
                file = null;
            }
        if(indexFile != null)
        {
            indexFile.close();
            indexFile = null;
        }
    }

    /**
     * Turns a column name into its position among visible columns; a negative lookup result is
     * returned as is.
     */
    protected int findColumnIndex(String s)
        throws SQLException
    {
        int i = columnNames.get(s);
        if(i >= 0)
            return columnIndexMap.get(i);
        else
            return i;
    }

    /**
     * i is a visible position; columnIndexMap.getKey turns it back into the column's index in
     * columns.
     */
    protected ColumnDef createCell(AbstractTable2 abstracttable2, int i, String s)
        throws SQLException
    {
        return newCell(abstracttable2, i, abstracttable2, columnIndexMap.getKey(i), s);
    }

    protected IndexCursor newCell(RowSource rowsource, int i, ConnectionInfo connectioninfo, int j, String s)
        throws SQLException
    {
        // When a byte-order mark was found, its charset replaces s.
        if(encodingMark >= 0)
            s = encoding;
        IndexCursor cursor = new IndexCursor(this, rowsource, i, connectioninfo, tableInfo.columns[j], s);
        cursor.setStorageType(1);
        return cursor;
    }

    /**
     * Row i is 1-based; with 3 columns, row 2 and column index 1 read entries 5 and 6.
     */
    protected Object readValue(int i, TextColumn columninfo, String s)
        throws SQLException
    {
        if(encodingMark >= 0)
            s = encoding;
        return readField(columninfo.getSqlType(), (i - 1) * (tableInfo.columns.length + 1) + columninfo.index, s);
    }

    /**
     * Files up to 0x3fffffff bytes are mapped whole and larger ones go to LargeTextTable. If
     * construction throws, the file opened here is closed before the failure passes on.
     */
    protected static MappedTextTable open(String s, RootFileEntry rootfileentry, TableInfo tableinfo, int i, DatabaseConfig databaseconfig)
        throws SQLException
    {
        try
        {
            RandomAccessFile randomaccessfile = rootfileentry.openFile("r");
            MappedTextTable table = null;
            try
            {
                long l = rootfileentry.getLength();
                if(l <= 0x3fffffffL)
                    table = new MappedTextTable(s, rootfileentry, tableinfo, i, databaseconfig, randomaccessfile, randomaccessfile.getChannel().map(java.nio.channels.FileChannel.MapMode.READ_ONLY, 0L, l), l);
                else
                    table = new LargeTextTable(s, rootfileentry, tableinfo, i, databaseconfig, randomaccessfile, l);
            }
            finally
            {
                if(table == null)
                    try
                    {
                        randomaccessfile.close();
                    }
                    catch(IOException _ex) { }
            }
            return table;
        }
        catch(IOException ioexception)
        {
            throw SQLState.SQLException(ioexception.toString(), 0x60000);
        }
    }

    /**
     * A table whose file is too large to map at once (over 0x3fffffff bytes, as open hands it
     * on): the file is mapped a window at a time, up to 0x3fffffff bytes from where a read starts.
     * A seek outside the window, or into its second half while the file goes on past it, maps a
     * new window from there, so the line or field read from a position lies inside the window.
     */
    static class LargeTextTable extends MappedTextTable
    {
        /** The file offset the window starts at; first set by seekTo, which the constructor calls. */
        private long windowStart;

        protected LargeTextTable(String s, RootFileEntry rootfileentry, TableInfo tableinfo, int i, DatabaseConfig databaseconfig, RandomAccessFile randomaccessfile, long l)
            throws SQLException
        {
            super(s, rootfileentry, tableinfo, i, databaseconfig, randomaccessfile, null, l);
        }

        protected void seekTo(long l) throws SQLException
        {
            try
            {
                long length = file.length();
                if(buffer == null || l < windowStart || l > windowStart + buffer.limit()
                    || windowStart + buffer.limit() < length && l - windowStart > 0x1fffffffL)
                {
                    windowStart = l;
                    // The window runs to the end of the file or for 0x3fffffff bytes, whichever is
                    // less. At or past the end it is empty, so the next get underflows, which
                    // scanLines takes as the end of data.
                    buffer = file.getChannel().map(java.nio.channels.FileChannel.MapMode.READ_ONLY, l, Math.max(0L, Math.min(length - l, 0x3fffffffL)));
                }
                buffer.position((int)(l - windowStart));
            }
            catch(IOException ioexception)
            {
                throw SQLState.SQLException(ioexception.toString(), 0x60000);
            }
        }

        protected long position()
        {
            // Adds the window start back, so callers always see file offsets.
            return windowStart + (long)buffer.position();
        }
    }
}
