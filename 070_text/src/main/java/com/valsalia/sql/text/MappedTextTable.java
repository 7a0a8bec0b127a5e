/*
 * Serves a delimited text file, memory-mapped read-only, as rows of string fields located by byte
 * offsets. For each line, countLinesFrom appends the line's start offset and the offset after each
 * field to a temp file as 8-byte longs. indexRows then pads or trims each line to column count
 * plus one entries, so field d of row r (from 1) spans entries (r-1)*(columns+1)+d and the next
 * one. The constructor detects a byte order mark, skips leading lines, derives columns and names
 * by sampling lines when none are given, maps names to visible columns, indexes rows and may
 * detect types. The scanning flag lets readers wait while run() reindexes.
 */
package com.valsalia.sql.text;

import com.valsalia.concurrent.ConnectionInfo;
import com.valsalia.concurrent.SharedTable;
import com.valsalia.concurrent.TablePool;
import com.valsalia.concurrent.TempFile;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ByteCodec;
import com.valsalia.global.CharsetUtil;
import com.valsalia.global.IntMap;
import com.valsalia.global.NameMap;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringUtil;
import com.valsalia.global.TypeDetector;
import com.valsalia.sql.ColumnAccessor;
import com.valsalia.sql.ColumnDefinition;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.common.TableContext;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

class MappedTextTable extends SharedTable implements Runnable, IndexMapper
{

    @Override
    protected TablePool newMetaFactory()
    {
        return TextSharedTable.getSharedPool();
    }

    /**
     * Each MappedTextResultSet saves these three fields when it is built and writes them back when
     * it is released.
     */
    protected ResultSetMetaData metaData;
    protected transient NameMap columnCache;
    protected transient Object rowValues[] = null;
    protected CsvTableInfo format;
    /**
     * Any one of these bytes ends a line in countLinesFrom.
     */
    private byte eolBytes[];
    /**
     * Only this first byte of the configured separator splits fields.
     */
    private byte terminatorByte;
    protected String charset;
    protected RandomAccessFile file;
    protected MappedByteBuffer buffer;
    private boolean scanning;
    private TempFile rowOffsets;
    /**
     * Eight-byte scratch shared by readOffset and writeOffset, which also lock on it.
     */
    private byte longBuf[];
    private byte textBuf[];
    private int bufferSize;
    /**
     * Candidate types each detector starts with in buildColumns; their count also bounds the
     * partly narrowed test there.
     */
    private static final int typeCodes[] = {
        4, -5, 8, 91, 92, 93, -7
    };
    private volatile NameMap columnMap;
    private IntMap columnIndex;
    /**
     * Negative when no byte order mark was found; otherwise the charset taken from the mark
     * overrides any requested encoding in createCell and readColumnValue.
     */
    private int bomKind;

    protected void seekTo(long offset)
        throws SQLException
    {
        // The int cast holds for buffers made by open, which maps only files up to 0x3fffffff
        // bytes.
        buffer.position((int)offset);
    }

    protected long position()
    {
        return buffer.position();
    }

    protected SQLException wrapIoException(IOException e)
    {
        // A failed read also closes the file and the offset index; a failure while closing is
        // chained onto the returned exception.
        SQLException error = SQLState.SQLException(e.toString(), 0x60000);
        try
        {
            closeResources();
        }
        catch(SQLException closeError)
        {
            error.setNextException(closeError);
        }
        return error;
    }

    private void waitWhileScanning()
    {
        // Polls every 10 ms; an interrupt is swallowed and the wait goes on.
        while(scanning) 
            try
            {
                Thread.sleep(10L);
            }
            catch(InterruptedException ignored) { }
    }

    protected int rowCount(boolean flag)
    {
        if(flag)
            waitWhileScanning();
        // Every row holds columns+1 entries, so 3 columns and 40 entries give 10 rows; passing
        // false returns the rows indexed so far.
        return indexSize() / (format.columns.length + 1);
    }

    @Override
    public int mapIndex(int i)
    {
        // A negative precision means unknown. The width is then computed once, after scanning
        // ends, as the longest field across all rows, and stored back. Entry k minus entry k-1,
        // minus one for the separator, is the length, so offsets 0 and 6 for "hello," give 5.
        // Padding entries of -1 yield negative lengths, which are ignored; a width of 0 becomes
        // 20.
        int width = format.columns[i].precision;
        if(width < 0)
        {
            width = 0;
            waitWhileScanning();
            for(int k = i + 1; k < indexSize(); k += format.columns.length + 1)
            {
                int length = (int)((readOffset(k) - readOffset(k - 1)) - 1L);
                if(length > width)
                    width = length;
            }

            format.columns[i].precision = width;
        }
        if(width == 0)
            width = 20;
        return width;
    }

    private int indexSize()
    {
        try
        {
            // Eight bytes per stored offset.
            return (int)(rowOffsets.length() / 8L);
        }
        catch(SQLException e)
        {
            // Wrapped as an Error because rowCount, mapIndex and readOffset declare no
            // SQLException.
            throw new Error(e);
        }
    }

    private long readOffset(int i)
    {
        synchronized(longBuf)
        {
            try
            {
                rowOffsets.read(i * 8, longBuf, 0, 8);
                return ByteCodec.getLong(longBuf, 0, 8);
            }
            catch(SQLException e)
            {
                throw new Error(e);
            }
        }
    }

    private void writeOffset(long offset)
        throws SQLException
    {
        synchronized(longBuf)
        {
            ByteCodec.putLong(offset, longBuf, 0, 8);
            // Each call appends at the current end, so the order of calls defines the index
            // layout.
            rowOffsets.write(rowOffsets.length(), longBuf, 0, 8);
        }
    }

    private void truncateIndex(long count)
        throws SQLException
    {
        rowOffsets.setLength(count * 8L);
    }

    // Records the start offset and the end offset of every field of the line
    // beginning at the given position; returns the field count, or -1 at the end of data.
    private synchronized int countLinesFrom(long start)
        throws SQLException
    {
        seekTo(start);
        int fields = 0;
        // The first entry of a line is its start offset.
        writeOffset(position());
        try
        {
            while(true)
            {
                byte value = buffer.get();
                if(value == terminatorByte)
                {
                    fields++;
                    // The position is already past the separator, so the stored value is the next
                    // field's start; a field's length is the difference minus one.
                    writeOffset(position());
                    continue;
                }
                // With CRLF line ends, the CR closes the line. The LF after it then looks like an
                // empty line and is dropped.
                if(CsvSettings.containsByte(eolBytes, value))
                {
                    // an empty line is dropped and the next one is read instead
                    if(fields == 0 && readOffset(indexSize() - 1) + 1L == position())
                    {
                        // For example, a line starting at 20 that reads only an LF sits at 21, so
                        // entry 20 is removed and 21 is recorded as the new line start.
                        truncateIndex(indexSize() - 1);
                        seekTo(position());
                        writeOffset(position());
                        continue;
                    }
                    fields++;
                    writeOffset(position());
                    return fields;
                }
            }
        }
        catch(BufferUnderflowException e)
        {
            // Underflow with nothing read since the line start means the data is exhausted; the
            // dangling start entry is removed.
            if(fields == 0 && readOffset(indexSize() - 1) == position())
            {
                truncateIndex(indexSize() - 1);
                return -1;
            }
            fields++;
            // The last field has no terminator, so its end is stored one past the data to keep
            // length = end - start - 1. The last line "ab" starting at 100 in a 102-byte buffer
            // stores 103, for a length of 2.
            writeOffset(position() + 1L);
            return fields;
        }
    }

    private synchronized String readField(int type, int index, String encoding)
        throws SQLException
    {
        long start = readOffset(index);
        long end = readOffset(index + 1);
        // Field index i ends where entry i+1 begins, minus the separator byte.
        return readString(type, start, end, (int)((end - start) - 1L), encoding);
    }

    private synchronized String readString(int type, long start, long end, int length, String encoding)
        throws SQLException
    {
        // A zero-length field, or a -1 padding entry that makes the length negative, returns null.
        // It returns "" instead only when the type is -1 and the end offset is positive.
        if(length <= 0)
            if(end > 0L && type == -1)
                return "";
            else
                return null;
        // These methods are synchronized because they move the shared buffer position and reuse
        // textBuf, which grows to the longest field read.
        if(length > textBuf.length)
            textBuf = new byte[length];
        seekTo(start);
        buffer.get(textBuf, 0, length);
        if(encoding == null)
            return new String(textBuf, 0, length);
        try
        {
            return new String(textBuf, 0, length, encoding);
        }
        catch(UnsupportedEncodingException e)
        {
            // Used when the JVM does not recognise the encoding name.
            return StringUtil.decode(textBuf, 0, length, encoding);
        }
    }

    protected MappedTextTable(String s, VirtualFile tableFile, CsvTableInfo tableInfo, int tableId, ConnectionInfo options, RandomAccessFile randomAccessFile, MappedByteBuffer mappedBuffer, 
            long fileLength)
        throws SQLException
    {
        super(s, tableFile.getPath(), tableId, options.accessMode, options.lockType);
        columnCache = new NameMap(5);
        rowValues = null;
        format = null;
        buffer = null;
        scanning = false;
        longBuf = new byte[8];
        textBuf = new byte[1024];
        columnMap = null;
        columnIndex = null;
        // A quarter of the cache size with a 256 KiB floor: 4 MiB gives 1 MiB, and 512 KiB gives
        // 128 KiB, raised to 256 KiB.
        bufferSize = options.cacheSize / 4;
        if(bufferSize < 0x40000)
            bufferSize = 0x40000;
        file = randomAccessFile;
        buffer = mappedBuffer;
        format = tableInfo;
        eolBytes = tableInfo.settings.quoteChars;
        // The platform line end, or one or two bytes that are each CR or LF, become CRLF, so a CR
        // or an LF each end a line.
        if(eolBytes == SQLState.getEOL() || (eolBytes[0] == 13 || eolBytes[0] == 10) && (eolBytes.length == 1 || eolBytes[1] == 13 || eolBytes[1] == 10))
            eolBytes = SQLState.CRLF;
        charset = options.charset;
        // currentColumn holds the byte offset where data starts; it moves past the byte order
        // mark, any skipped lines and the header.
        tableInfo.currentColumn = 0;
        byte bom[] = new byte[4];
        try
        {
            randomAccessFile.seek(0L);
            randomAccessFile.read(bom);
            bomKind = CharsetUtil.detectBom(bom);
            if(bomKind >= 0)
            {
                byte bomBytes[] = CharsetUtil.bomBytes(bomKind);
                if(bomBytes != null)
                    tableInfo.currentColumn += bomBytes.length;
                // The data start moves past the mark, and the mark's charset replaces the
                // requested one.
                charset = CharsetUtil.charsetName(bomKind);
            }
        }
        catch(IOException ignored) { }
        // skip the configured number of leading lines
        if(tableInfo.settings.nameLength > 0)
        {
            int skipped = 0;
            int offset = tableInfo.currentColumn;
            try
            {
                seekTo(offset);
                // A byte equal to the last line-end byte ends a line. A byte equal to the first
                // one also ends a line, and the byte after it is consumed as its pair, unless it
                // is another first byte, which is stepped back so it counts as its own line. For
                // "x\r\ny", the LF after the CR is consumed and the offset lands on 'y' at 3.
                while(skipped < tableInfo.settings.nameLength)
                {
                    byte value = buffer.get();
                    offset++;
                    if(value == eolBytes[eolBytes.length - 1])
                    {
                        skipped++;
                        continue;
                    }
                    if(value == eolBytes[0])
                    {
                        skipped++;
                        if(buffer.get() == eolBytes[0])
                        {
                            seekTo(offset);
                            continue;
                        }
                        offset++;
                    }
                }
            }
            catch(BufferUnderflowException ignored) { }
            // The data ended before the configured number of lines was found.
            if(skipped < tableInfo.settings.nameLength)
                throw SQLState.SQLException("Failed to find predefined comment", 0x22000);
            tableInfo.currentColumn = offset;
        }
        rowOffsets = new TempFile(options, bufferSize);
        terminatorByte = tableInfo.settings.separator[0];
        if(tableInfo.columns == null)
        {
            ColumnDefinition definition = new ColumnDefinition(-1, 0, 0, null);
            // The first line's field count guesses the column count; when the data is empty,
            // maxLineLength is used and the header is turned off.
            int columnTotal = countLinesFrom(tableInfo.currentColumn);
            if(columnTotal <= 0)
            {
                columnTotal = tableInfo.settings.maxLineLength;
                tableInfo.settings.hasHeader = false;
            } else
            if(tableInfo.settings.hasHeader)
                tableInfo.currentColumn = (int)position();
            int sampleRows = tableInfo.settings.rowLimit;
            if(sampleRows >= 0)
            {
                // Zero means no limit; a positive value samples that many lines, counting the
                // first. A negative value fixes the count to its absolute value, so -4 gives 4
                // columns.
                if(sampleRows == 0)
                    sampleRows = 0x7fffffff;
                for(int row = 1; row < sampleRows; row++)
                {
                    int fields = countLinesFrom(position());
                    if(fields < 0)
                        break;
                    if(columnTotal < fields)
                        columnTotal = fields;
                }
            } else
            {
                columnTotal = -sampleRows;
            }
            tableInfo.columns = new ColumnValue[columnTotal];
            for(int j = 0; j < tableInfo.columns.length; j++)
            {
                definition.setName(null);
                // Reads field j from the offsets recorded by the sampling above, trims it, and
                // falls back to "column1", "column2" and so on.
                if(tableInfo.settings.hasHeader && indexSize() > j + 1)
                {
                    String name = readField(definition.getType(), j, charset);
                    if(name != null)
                        name = name.trim();
                    definition.setName(name);
                }
                if(definition.getName() == null)
                    definition.setName("column" + (j + 1));
                tableInfo.columns[j] = new ColumnValue(definition, tableInfo, charset);
                // digits holds the field's position within a line; it drives the offset formula
                // and is the value stored in columnMap.
                tableInfo.columns[j].digits = j;
            }

        } else
        if(tableInfo.settings.hasHeader)
        {
            // With the columns already given, the header line is only skipped.
            countLinesFrom(tableInfo.currentColumn);
            tableInfo.currentColumn = (int)position();
        }
        // Every column named "_StuffedColumn" in any case is normalised and kept out of both maps
        // and the count. For a, _stuffedcolumn, b this gives a→0 and b→1, with columnCount 2.
        columnMap = new NameMap(tableInfo.columns.length << 2, true);
        columnIndex = new IntMap(tableInfo.columns.length);
        tableInfo.columnCount = 0;
        for(int j = 0; j < tableInfo.columns.length; j++)
            if("_StuffedColumn".equalsIgnoreCase(tableInfo.columns[j].columnName))
            {
                tableInfo.columns[j].columnName = "_StuffedColumn";
            } else
            {
                columnMap.put(tableInfo.columns[j].columnName, tableInfo.columns[j].digits);
                columnIndex.put(j, tableInfo.columnCount);
                tableInfo.columnCount++;
            }

        if(tableInfo.columnCount > 0)
        {
            // Indexing runs synchronously here, so scanning has ended when construction returns.
            indexRows();
            if(!tableInfo.settings.autoDetect && tableInfo.settings.fieldCount >= 0)
                buildColumns(charset);
        }
    }

    private void buildColumns(String s)
        throws SQLException
    {
        // Samples fieldCount rows. Zero means 32767 rows, and raw byte widths are collected as
        // well.
        int rowLimit = format.settings.fieldCount;
        if(rowLimit == 0)
            rowLimit = 32767;
        TypeDetector detectors[] = TypeDetector.createArray(format.columns.length, 6);
        for(int j = 0; j < detectors.length; j++)
            detectors[j].setCandidates(typeCodes);

        // Waits only until more rows than the limit are indexed or the scan ends, then clamps the
        // limit to the rows available.
        while(scanning && indexSize() / (format.columns.length + 1) <= rowLimit)
            try
            {
                Thread.sleep(10L);
            }
            catch(InterruptedException ignored) { }

        if(rowLimit > indexSize() / (format.columns.length + 1))
            rowLimit = indexSize() / (format.columns.length + 1);
        int cellCount = 0;
        int widths[][] = format.settings.fieldCount == 0 ? new int[format.columns.length][2] : null;
        for(int row = 1; row <= rowLimit; row++)
        {
            int finished = 0;
            for(int j = 0; j < format.columns.length; j++)
            {
                cellCount++;
                // A detector of size 0 marks its column finished; once every column is finished,
                // sampling stops early.
                if(detectors[j].size() == 0)
                    finished++;
                else
                if(widths == null)
                {
                    ColumnValue.convertString(detectors[j], readField(format.columns[j].getType(), (row - 1) * (format.columns.length + 1) + format.columns[j].digits, s), s, format);
                } else
                {
                    // The width path reads the offsets itself so that it can pass the byte length
                    // along with the text.
                    int index = (row - 1) * (format.columns.length + 1) + format.columns[j].digits;
                    long start = readOffset(index);
                    long end = readOffset(index + 1);
                    int length = (int)((end - start) - 1L);
                    ColumnValue.adjustPrecision(detectors[j], widths[j], length, readString(format.columns[j].getType(), start, end, length, s), s, format);
                }
            }

            if(finished == format.columns.length)
                break;
        }

        // currentRow is reused as a running sum. Each column's scale is the total length of the
        // columns before it, so lengths 5 and 8 give scales 0 and 5.
        format.currentRow = 0;
        for(int j = 0; j < format.columns.length; j++)
        {
            ColumnValue column = format.columns[j];
            column.scale = format.currentRow;
            // The detected type applies when the detector's size is between one and one less than
            // the candidate count; otherwise, when widths were gathered, type 12 is used with the
            // measured width.
            if(detectors[j].size() > 0 && detectors[j].size() < typeCodes.length)
                ColumnValue.applyType(column, ColumnValue.resolveType(detectors[j]), widths == null ? null : widths[j], format);
            else
            if(widths != null)
                ColumnValue.applyType(column, 12, widths[j], format);
            format.currentRow += column.getLength();
        }

    }

    @Override
    public void run()
    {
        try
        {
            // Rebuilds the whole index under the scanning flag; a failure is printed to standard
            // error.
            indexRows();
        }
        catch(SQLException e)
        {
            System.err.println(e);
        }
    }

    private void indexRows()
        throws SQLException
    {
        scanning = true;
        try
        {
            // Clears entries left by the constructor's header and column sampling.
            truncateIndex(0L);
            long offset = format.currentColumn;
            while(true)
            {
                int fields;
                synchronized(this)
                {
                    // Locking this keeps the scanned line and the position read together;
                    // readField also locks this, so readers can only interleave between lines.
                    fields = countLinesFrom(offset);
                    if(fields < 0)
                        return;
                    offset = position();
                }
                // every row keeps exactly one offset more than there are columns
                int missing = format.columns.length - fields;
                // With 4 columns, a 2-field line writes 3 entries and then two -1 entries, giving
                // 5.
                if(missing > 0)
                {
                    for(int k = 0; k < missing; k++)
                        writeOffset(-1L);
                    continue;
                }
                // With 4 columns, a 6-field line writes 7 entries; the last 2 are cut, leaving 5.
                if(missing < 0)
                    truncateIndex(indexSize() + missing);
            }
        }
        finally
        {
            scanning = false;
        }
    }

    @Override
    public void close()
        throws SQLException
    {
        closeResources();
    }

    protected void closeResources()
        throws SQLException
    {
        // Both handles are nulled after closing, so a second call does nothing.
        if(file != null)
            try
            {
                file.close();
            }
            catch(IOException ignored) { }
            finally
            {
                file = null;
            }
        if(rowOffsets != null)
        {
            rowOffsets.close();
            rowOffsets = null;
        }
    }

    protected int findColumn(String s)
        throws SQLException
    {
        // The name maps to its field position, which columnIndex turns into the visible column
        // number; -1 means no such column.
        int i = columnMap.get(s);
        if(i >= 0)
            i = columnIndex.get(i);
        return i;
    }

    protected ColumnAccessor createRow(TableCursor cursor, int i, String s)
        throws SQLException
    {
        // keyOf maps the visible column number back to its position in format.columns.
        return createCell(cursor, i, cursor, columnIndex.keyOf(i), s);
    }

    protected TextCell createCell(TableCursor source, int i, TableContext context, int j, String s)
        throws SQLException
    {
        if(bomKind >= 0)
            s = charset;
        TextCell cell = new TextCell(this, source, i, context, format.columns[j], s);
        cell.setMode(1);
        return cell;
    }

    protected Object readColumnValue(int i, ColumnValue column, String s)
        throws SQLException
    {
        if(bomKind >= 0)
            s = charset;
        // With 3 columns, row 2 and digits 1, the start entry is 1*4+1 = 5.
        return readField(column.getType(), (i - 1) * (format.columns.length + 1) + column.digits, s);
    }

    protected static MappedTextTable open(String s, VirtualFile tableFile, CsvTableInfo tableInfo, int tableId, ConnectionInfo options)
        throws SQLException
    {
        try
        {
            RandomAccessFile randomAccessFile = tableFile.openFile("r");
            try
            {
                long length = tableFile.length();
                // Files up to 0x3fffffff bytes are mapped whole; larger ones get a
                // MappedTextReader built on the open file.
                if(length <= 0x3fffffffL)
                    return new MappedTextTable(s, tableFile, tableInfo, tableId, options, randomAccessFile, randomAccessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, length), length);
                else
                    return new MappedTextReader(s, tableFile, tableInfo, tableId, options, randomAccessFile, length);
            }
            catch(SQLException e)
            {
                // If construction fails, the file is closed before the exception is rethrown.
                try
                {
                    randomAccessFile.close();
                }
                catch(IOException ignored) { }
                throw e;
            }
        }
        catch(IOException e)
        {
            // I/O failures while opening, sizing or mapping the file become an SQLException.
            throw SQLState.SQLException(e.toString(), 0x60000);
        }
    }
}
