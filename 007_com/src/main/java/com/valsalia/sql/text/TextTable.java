/*
 * Reads a delimited text file through a memory-mapped buffer. Each record is scanned once for the
 * byte offsets where its fields start and end, and those offsets are appended to a DataSource as a
 * 4-byte bound count followed by 8-byte bounds, with rowOffsets holding where each row's entry
 * begins. Field values are later decoded straight from the mapped bytes between two bounds.
 * Construction skips a BOM and leading lines, derives the columns from the first records, scans
 * all records (on a daemon thread for files over 32 MiB) and samples rows to infer column types,
 * while readers needing an unscanned row wait for the loader.
 */
package com.valsalia.sql.text;

import com.dorlafen.concurrent.BaseHandle;
import com.dorlafen.concurrent.ConnectOptions;
import com.dorlafen.concurrent.DataSource;
import com.dorlafen.concurrent.LocalFile;
import com.dorlafen.concurrent.ObjectPool;
import com.dorlafen.global.StringUtil;
import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.ColumnRef;
import com.dorlafen.global.ExceptionFactory;
import com.dorlafen.global.Expression;
import com.dorlafen.global.IntList;
import com.dorlafen.global.LongList;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.DbfTable;
import com.valsalia.sql.ResultCursor;
import com.valsalia.sql.ResultSource;
import com.valsalia.sql.ResultValue;
import com.valsalia.sql.SqlCache;
import com.valsalia.sql.ValueMap;
import com.valsalia.sql.WrappedColumn;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.sql.Types;

class TextTable extends BaseHandle implements Runnable, RowEvaluator
{
    /**
     * Borrowed by TextCursor while open and written back when it closes.
     */
    protected ResultCursor connection;

    protected transient ValueMap cache = new ValueMap();

    /**
     * Its rowCount field holds the number of columns, set at the end of the constructor.
     */
    protected TextTableInfo metadata = null;
    private TextFormatOptions descriptor;

    /**
     * When set, any line-break byte ends a record instead of matching lineSeparator.
     */
    private boolean singleByteMode;

    private byte[] lineSeparator;
    /**
     * Field delimiter: the first character of the first columnNames entry, cast to a byte.
     */
    private byte separatorByte;
    protected String charset;

    protected RandomAccessFile file;
    protected MappedByteBuffer buffer = null;
    /**
     * True while the background loader runs; waitForPosition and cacheAllRows spin on it.
     */
    private boolean loading = false;
    /**
     * Entry i is the DataSource offset of 0-based row i's bound list; its size is the number of
     * rows scanned so far.
     */
    private LongList rowOffsets;
    private DataSource pageReader;
    /**
     * Reused by loadColumnOffsets for one row's bounds at a time; callers hold its lock while they
     * read it.
     */
    private LongList columnOffsets = new LongList(100L);
    /**
     * Eight-byte buffer for DataSource reads and writes, guarded by locking on itself.
     */
    private byte[] scratch = new byte[8];
    /**
     * Bounds of the record scanRecord is working on: the record start, the position after each
     * delimiter, then the position after the line break.
     */
    private LongList recordBounds = new LongList(100L);
    private byte[] stringBuffer = new byte[1024];
    private int chunkSize;
    /**
     * Candidate SQL types for inference in cacheAllRows.
     */
    private static final int[] typeCodes =
    { Types.INTEGER,
      Types.BIGINT,
      Types.NUMERIC,
      Types.DATE,
      Types.TIME,
      Types.TIMESTAMP,
      Types.BIT };
	/**
	 * Result of StringUtil.detect on the first four bytes; negative when no BOM was found,
	 * otherwise the table charset overrides callers'.
	 */
	private int bomType;

    protected ObjectPool defaultConfig()
    {
    	return IndexedTextTable.getSharedTableCache();
    }
    
    protected void setPosition(long lPosition) throws SQLException
    {
        // The int cast limits positions to what a mapped buffer can address; open only maps files
        // up to Integer.MAX_VALUE >> 1 bytes.
        buffer.position((int) lPosition);
    }

    protected long getPosition()
    {
        return buffer.position();
    }

    protected SQLException wrapIOException(IOException ex)
    {
        SQLException sqlException = ExceptionFactory.create(ex.toString(), 393216);
        // The file is closed before returning, and a failure while closing is chained to the
        // returned exception rather than thrown.
        try
        {
            closeFile();
        }
        catch (SQLException e)
        {
            sqlException.setNextException(e);
        }
        return sqlException;
    }

    private void waitForPosition(long lPosition)
    {
        // Polls every millisecond until the loader has scanned the requested number of rows or
        // stops; an interrupt ends the wait early, so callers still compare against the loaded
        // count.
        while (loading && lPosition > getLoadedRowCount())
        {
            try
            {
                Thread.sleep(1);
            }
            catch (InterruptedException ex)
            {
                break;
            }
        }
    }

    protected int getRowCount()
    {
        // A target no row count reaches makes this wait for the loader to finish, unless
        // interrupted.
        waitForPosition(Integer.MAX_VALUE - 1);
        return getLoadedRowCount();
    }

    
    protected boolean isRowAvailable(long rowNum) throws SQLException
    {
        waitForPosition(rowNum);
        // rowNum is 1-based: row 3 exists once three records are scanned.
        return rowNum <= getLoadedRowCount();
    }    
    
    public int evaluate(Column column)
    {
        // A negative index means the width hasn't been measured; the measured maximum is cached
        // back into column.index, so the scan runs once.
        int i = column.index;
        if (i < 0)
        {
            i = 0;
            boolean isStringValue = false;
            switch (column.getSqlType())
            {
            case Types.LONGVARBINARY:
            case Types.VARBINARY:
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                isStringValue = true;
                break;
            }
            // lineWidth picks the sample size: 0 means every row for string and binary types and
            // 32767 rows otherwise, and a negative value means 10 rows.
            int iTestRecords = descriptor.lineWidth;
            if (iTestRecords == 0)
                iTestRecords = isStringValue ? Integer.MAX_VALUE - 1 : 0x7FFF;
            else if (iTestRecords < 0)
                iTestRecords = 10;
            waitForPosition(iTestRecords);
            if (iTestRecords > getLoadedRowCount())
                iTestRecords = getLoadedRowCount();
            long[] fieldStart = new long[] { 0 };
            long[] fieldEnd = new long[] { 0 };
            for (int k = 0; k < iTestRecords; k++)
            {
                readFieldBounds(fieldStart, fieldEnd, k, column.getFieldIndex());
                if (fieldStart[0] >= 0)
                {
                    // Width excludes the delimiter or line-break byte ending the field: bounds 3
                    // and 8 give 4.
                    int length = (int) (fieldEnd[0] - fieldStart[0] - 1);
                    if (length > i)
                        i = length;
                }
            }
            column.index = i;
        }
        // A column with no non-empty sample values reports 20; the cached 0 keeps it from being
        // measured again.
        if (i == 0)
            i = 20;
        return i;
    }

    private int getLoadedRowCount()
    {
        return rowOffsets.size();
    }

    private void loadColumnOffsets(long rowOffset)
    {
        // Reads a row's entry from the DataSource into columnOffsets: a 4-byte count, then that
        // many 8-byte bounds. The list is shared, so callers lock columnOffsets around the call
        // and their reads.
        long start = rowOffsets.get(rowOffset);
        columnOffsets.setSize(0);
        synchronized (scratch)
        {
            try
            {
                pageReader.read(start, scratch, 0, 4);
                int fieldCount = ByteCodec.toInt(scratch, 0, 4);
                start += 4;
                for (int i = 0; i < fieldCount; i ++)
                {
                    pageReader.read(start, scratch, 0, 8);
                    columnOffsets.add(ByteCodec.toLong(scratch, 0, 8));
                    start += 8;
                }
            }
            catch (SQLException ex)
            {
                // DataSource failures surface as Error because the method declares no checked
                // exceptions.
                throw new Error(ex);
            }
        }
    }

    private void readFieldBounds(long[] fieldStart, long[] fieldEnd, long rowNum, int fieldIndex)
    {
        // Seeks straight to bound fieldIndex at offset + 4 + 8 * fieldIndex and reads it and the
        // next bound; when the stored count isn't above fieldIndex both outputs become -1, which
        // readString turns into null.
        long offset = rowOffsets.get(rowNum);
        synchronized (scratch)
        {
            try
            {
                pageReader.read(offset, scratch, 0, 4);
                if (ByteCodec.toInt(scratch, 0, 4) > fieldIndex)
                {
                    long fieldOffset = offset + 4 + fieldIndex * 8;
                    pageReader.read(fieldOffset, scratch, 0, 8);
                    fieldStart[0] = ByteCodec.toLong(scratch, 0, 8);
                    pageReader.read(fieldOffset + 8, scratch, 0, 8);
                    fieldEnd[0] = ByteCodec.toLong(scratch, 0, 8);
                    return;
                }
            }
            catch (SQLException ex)
            {
                throw new Error(ex);
            }
        }
        fieldStart[0] = fieldEnd[0] = -1;
    }

    private synchronized int scanRecord(long lOffset) throws SQLException
    {
        // Returns the field count, 0 for an empty line or -1 at end of data. Synchronized with
        // readString because both move the shared buffer position.
        setPosition(lOffset);
        recordBounds.setSize(0);
        recordBounds.add(getPosition());
        try
        {
            for (;;)
            {
                byte byt = buffer.get();
                boolean bDone = false;
                // A delimiter records the next field's start, so a record with n delimiters ending
                // in a line break stores n + 2 bounds.
                if (byt == separatorByte)
                {
                	recordBounds.add(getPosition());
                    continue;
                }
                if (singleByteMode)
                    bDone = StringUtil.isLineBreak(byt);
                else if (byt == lineSeparator[0])
                {
                    if (lineSeparator.length == 1)
                        bDone = true;
                    else
                    {
                        lOffset = getPosition();
                        bDone = true;
                        // For a multi-byte separator the following bytes must match too; on a
                        // mismatch the scan resumes just after the first byte, treating it as
                        // data.
                        for (int i = 1; i < lineSeparator.length; i ++)
                        {
                            if (buffer.get() != lineSeparator[i])
                            {
                                bDone = false;
                                setPosition(lOffset);
                                break;
                            }
                        }
                    }
                }
                if (bDone)
                {
                	// A line break right after the record start is an empty line and keeps only
                	// the start bound, so nothing is stored. In single-byte mode a CR LF pair ends
                	// a record after the CR, then the LF reads as an empty line.
                	if (recordBounds.size() == 1 && recordBounds.get(recordBounds.size() - 1) + 1 == getPosition())
                        break;
                    recordBounds.add(getPosition());
                    break;
                }
            }
        }
        catch (BufferUnderflowException ex)
        {
            // Running out of bytes with only the start bound means no more records; otherwise the
            // end bound is set one past the data end, as if a line break followed. A final 'a,b'
            // at offsets 0 to 2 gives bounds 0, 2, 4, so both fields have length 1.
            if (recordBounds.size() == 1)
                return -1;
            recordBounds.add(getPosition() + 1);
        }
        // Only records with at least one field are stored; rowOffsets gets the DataSource length
        // before the writes, which is where this entry begins.
        if (recordBounds.size() > 1)
        {
            rowOffsets.add(pageReader.length());
            synchronized (scratch)
            {
                ByteCodec.write(recordBounds.size(), scratch, 0, 4);
                pageReader.write(pageReader.length(), scratch, 0, 4);
                for (int i = 0; i < recordBounds.size(); i ++)
                {
                    ByteCodec.write(recordBounds.get(i), scratch, 0, 8);
                    pageReader.write(pageReader.length(), scratch, 0, 8);
                }
            }
        }
        // recordBounds keeps this record's bounds; scanAllRecords reads the last one to find the
        // next record.
        return (recordBounds.size() - 1);
    }

    private synchronized String readString(int iSqlType, long start, long end, String charset) throws SQLException
    {
        // Bounds enclose the field plus its one terminating byte, hence the - 1.
        int length = (int) (end - start - 1);
        // An empty field reads as "" only for LONGVARCHAR with a positive end bound; missing
        // fields, whose end is -1, and other types read as null.
        if (length <= 0)
            return end > 0 && iSqlType == Types.LONGVARCHAR ? "" : null;
        // The buffer only grows and is reused across calls, one more reason the method is
        // synchronized.
        if (length > stringBuffer.length)
            stringBuffer = new byte[length];
        setPosition(start);
        buffer.get(stringBuffer, 0, length);
        if (charset == null)
            return new String(stringBuffer, 0, length);
        try
        {
            return new String(stringBuffer, 0, length, charset);
        }
        catch (UnsupportedEncodingException ex)
        {
            // When the JVM does not know the charset, decoding falls back to StringUtil.
            return StringUtil.decode(stringBuffer, 0, length, charset  );
        }
    }

    protected TextTable(String sURL, LocalFile fname, TextTableInfo ti,
            int iConnectionID, ConnectOptions options,
            RandomAccessFile mappedFile, MappedByteBuffer buffer, long fileSize)
            throws SQLException
    {
        super(sURL, fname.getPath(), iConnectionID, options.accessMode,options.lockMode);
        // The DataSource chunk size is a quarter of the buffer size, but at least 256 KiB.
        chunkSize = options.bufferSize / 4;
        if (chunkSize < 256 * 1024)
            chunkSize = 256 * 1024;
        this.file = mappedFile;
        this.buffer = buffer;
        this.metadata = ti;
        descriptor = ti.formatOptions;
        this.charset = options.encoding;
        // Skip BOM if present.
        ti.fieldIndex = 0;
		byte[] src = new byte[4];
        try {
			mappedFile.seek(0);
			mappedFile.read(src);
	        bomType = StringUtil.detect(src);
	        if (bomType >= 0) {
	        	byte[] bs = StringUtil.getBytes(bomType);
	        	if (bs != null)
	        		ti.fieldIndex += bs.length;
	        	this.charset = StringUtil.getCharset(bomType);
	        }
		} catch (IOException e) {
		}
        // Any line-break byte ends a record only when the format name is auto and there is no BOM
        // or the BOM type is 0.
        singleByteMode = StringUtil.isAuto(descriptor.formatName)
				&& (bomType < 0 || bomType == 0);
        lineSeparator = StringUtil.encode(descriptor.formatName, this.charset);
		// Skip the predefined comment lines.
        if (descriptor.codePage > 0)
        {
			// descriptor.codePage is the count of leading lines to skip; last tracks the byte
			// after those consumed and becomes the data start. A first-separator byte followed by
			// another one is counted as a separate line by rewinding to it; any other following
			// byte is consumed with it.
			int comments = 0, last = ti.fieldIndex;
            try
            {
            	setPosition(ti.fieldIndex);
                for (; comments < descriptor.codePage; last++)
                {
                	byte ch = buffer.get();
                    if (ch == lineSeparator[lineSeparator.length - 1])
                        comments++;
                    else if (ch == lineSeparator[0])
                    {
                        comments++;
                        if (buffer.get() == lineSeparator[0])
                        	setPosition(last + 1);
                        else
                            last++;
                    }
                }
            }
            catch (BufferUnderflowException ex)
            {
            }
            // Running out of data before enough lines are seen fails construction.
            if (comments < descriptor.codePage)
                throw ExceptionFactory.create("Failed to find predefined comment", 139264);
            ti.fieldIndex = last;
        }
        rowOffsets = new LongList(100L);
        pageReader = DataSource.create(options, chunkSize);
        separatorByte = (byte)descriptor.columnNames[0].charAt(0);
        // Without predefined columns the first record gives the column count; if it has no fields,
        // the descriptor's columnCount is used and the first record isn't taken as a header.
        if (ti.columns == null)
        {
            ColumnSpec spec = new ColumnSpec(-1, 0, 0,  null);
            int count = scanRecord(ti.fieldIndex);
            if (count <= 0)
            {
                count = descriptor.columnCount;
                ti.readOnly = false;
            }
            else if (ti.readOnly)
                ti.fieldIndex = (int)getPosition();
            // delimiterIndex picks how many records to sample for the widest one: 0 means all, a
            // positive n means n - 1 more records, and a negative value fixes the count at its
            // absolute value.
            int iTestRecords = descriptor.delimiterIndex;
            if (iTestRecords >= 0)
            {
                if (iTestRecords == 0)
                    iTestRecords = Integer.MAX_VALUE;
                for (int i = 1; i < iTestRecords; i++)
                {
                    // These scans append to rowOffsets; row 0 stays the first record, read for
                    // header names below, and scanAllRecords clears the list later.
                    int nextCount = scanRecord(getPosition());
                    if (nextCount < 0)
                        break;
                    if (count < nextCount)
                        count = nextCount;
                }
            }
            else
                count = -iTestRecords;
            ti.columns = new Column[count];
            for (int i = 0; i < ti.columns.length; i++)
            {
                spec.setLabel((String) null);
                // For readOnly tables the first record's trimmed fields name the columns; columns
                // past its end or with null values are named columnN, such as column3.
                if (ti.readOnly)
                {
                    if (i == 0)
                        loadColumnOffsets(0);
                    if (columnOffsets.size() > i + 1)
                    {
                        long start = columnOffsets.get(i);
                        long end = columnOffsets.get(i + 1);
                        String value = readString(spec.getSqlType(), start, end, this.charset);
                        if (value != null)
                            value = value.trim();
                        spec.setLabel(value);
                    }
                }
                if (spec.getLabel() == null)
                    spec.setLabel("column" + (i + 1));
                ti.columns[i] = new Column(spec, ti, this.charset);
                ti.columns[i].setIndex(i);
            }
        }
        else if (ti.readOnly)
        {
            // With predefined columns a readOnly table still steps over its first record.
            scanRecord(ti.fieldIndex);
            ti.fieldIndex = (int)getPosition();
        }
        // Columns named _StuffedColumn in any letter case are normalized to that spelling and
        // hidden.
        for (int i = 0; i < ti.columns.length; i++)
        	if ("_StuffedColumn".equalsIgnoreCase(ti.columns[i].getName()))
        	{
        		ti.columns[i].setName("_StuffedColumn");
        		ti.columns[i].setHidden(true);
        	}
        getColumnIndex().setColumns(ti.columns, this.charset);
        // The column index is created here, before findColumn and the other lookups that read the
        // field directly; its count goes into rowCount.
        metadata.rowCount = getColumnIndex().getColumnCount();
        if (metadata.rowCount > 0)
        {
            // Files over 32 MiB are scanned on a daemon thread; loading is set before start so
            // waiters never see false before the thread runs.
            if (fileSize > 32 * 1024 * 1024)
            {
                Thread thread = new Thread(this);
                thread.setDaemon(true);
                loading = true;
                thread.start();
            }
            else
                scanAllRecords();
            // Type inference is skipped in stuffed mode and when lineWidth is negative.
            if (ti.stuffedMode == false && descriptor.lineWidth >= 0)
                cacheAllRows(this.charset);
        }
    }

    private void cacheAllRows(String charset) throws SQLException
    {
		// Samples the first lineWidth rows, or 32767 when it is 0, waiting for the loader as
		// needed.
		int iTestRecords = descriptor.lineWidth;
        if (iTestRecords == 0)
            iTestRecords = 0x7FFF;
        IntList[] recCounters = IntList.createArray(metadata.columns.length, 6);
        for (int i = 0; i < recCounters.length; i ++)
        	recCounters[i].setCandidates(typeCodes);
        while (loading && iTestRecords > getLoadedRowCount())
        {
            try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				break;
			}
        }
        if (iTestRecords > getLoadedRowCount())
            iTestRecords = getLoadedRowCount();
        // With lineWidth 0, lengths are also tracked per column through scanValueType; otherwise
        // each value is only checked against the type candidates.
        int[][] lengthCounters = descriptor.lineWidth == 0 ? new int[metadata.columns.length][2] : null;
        for (int i = 1; i <= iTestRecords; i++)
        {
            // Locked because columnOffsets is shared with getRowValues.
            synchronized (columnOffsets)
            {
                loadColumnOffsets(i - 1);
                for (int j = 0; j < metadata.columns.length; j++)
                    if (j + 1 < columnOffsets.size() )
                    {
                        long start = columnOffsets.get(j);
                        long end = columnOffsets.get(j + 1);
                        if (lengthCounters == null)
                            DbfTable.validateTypeCandidates(recCounters[j], readString(metadata.columns[j].getSqlType(), start, end, charset), charset, metadata);
                        else
                            DbfTable.scanValueType(recCounters[j], lengthCounters[j], readString(metadata.columns[j].getSqlType(), start, end, charset), true, charset, metadata);
                    }
            }
        }
        // metadata.lineNumber is reused as a running total: each column's offset is the sum of the
        // lengths before it, so lengths 10 and 5 give offsets 0 and 10 and a total of 15.
        metadata.lineNumber = 0;
        for (int j = 0; j < metadata.columns.length; j++)
        {
            Column column = metadata.columns[j];
            column.offset = metadata.lineNumber;
            // A type is chosen only when the counter size is between 1 and 6, below the seven
            // candidates; otherwise a column with observed lengths becomes VARCHAR and the rest
            // keep their type.
            if (recCounters[j].size() > 0 && recCounters[j].size() < typeCodes.length)
                Column.applySqlType(column, DbfTable.chooseType(recCounters[j], false), lengthCounters == null ? null : lengthCounters[j], metadata);
            else if (lengthCounters != null && lengthCounters[j][0] > 0)
                Column.applySqlType(column, Types.VARCHAR, lengthCounters[j], metadata);
            metadata.lineNumber += column.getLength();
        }
    }

    public void run()
    {
        try
        {
            scanAllRecords();
        }
        catch (SQLException ex)
        {
            System.err.println(ex);
        }
        finally
        {
            // Cleared even on failure so waiting readers stop spinning; errors are only printed.
            loading = false;
        }
    }

    private void scanAllRecords() throws SQLException
    {
        // Starts at the data start past the BOM, skipped lines and any header; rowOffsets is
        // cleared so the constructor's header and sampling scans don't count as rows.
        long position = metadata.fieldIndex;
        long end;
        try
        {
            end = file.length();
        }
        catch (IOException ex)
        {
            throw wrapIOException(ex);
        }
        rowOffsets.setSize(0);
        for (int nextSize; (nextSize = scanRecord(position)) >= 0; )
        {
            // An empty line stores no bounds, so the scan steps one byte past it. Otherwise the
            // next record starts at the last bound, but not past the end of data: a last record
            // without a line break has its bound one byte past the end.
            if (recordBounds.size() == 1)
                position ++;
            else
                position = Math.min(recordBounds.get(recordBounds.size() - 1), end);
        }
    }

    public void release() throws SQLException
    {
        closeFile();
    }

    protected void closeFile() throws SQLException
    {
        if (file != null)
            try
            {
                file.close();
            }
            catch (IOException ex)
            {
            }
            finally
            {
                // Nulled even if close fails, so a second call skips the file.
                file = null;
            }
        if (pageReader != null)
        {
            pageReader.close();
            pageReader = null;
        }
    }

    /**
     * Created lazily by getColumnIndex; the lookups below use the field directly and rely on the
     * constructor having created it.
     */
    private volatile SqlCache columnIndex;

    protected SqlCache getColumnIndex() throws SQLException
    {
        if (columnIndex == null)
            columnIndex = new SqlCache();
        return columnIndex;
    }

    protected com.dorlafen.sql.Column findColumn(ColumnRef columnLabel, ConnectOptions options) throws SQLException
    {
        return columnIndex.findColumn(columnLabel.toString(), options);
    }

    protected final com.dorlafen.sql.Column getColumnByIndex(int index)
    {
        return columnIndex.getColumn(index);
    }

    protected final int indexOfColumn(com.dorlafen.sql.Column column)
    {
        return columnIndex.indexOf(column);
    }

    protected ResultValue createReader(ResultSource handle, Expression sqlOrExpr,
    		int i1, com.dorlafen.sql.Column columnDecl,
    		String charset, ConnectOptions options)
        throws SQLException
    {
        // With a BOM, the table's charset, taken from the BOM, overrides the caller's.
        if (bomType >= 0)
			charset = this.charset;
        CountingStatement cs = new CountingStatement(
            this, handle, sqlOrExpr, i1,
            WrappedColumn.restoreHyphens(columnDecl.getName(), options),
            columnDecl, charset);
        cs.setNullable(1);
        return cs;
    }

    protected Object getValue(long iRow, com.dorlafen.sql.Column columnDecl, String charset)
        throws SQLException
    {
        if (bomType >= 0)
			charset = this.charset;
        long[] fieldStart = new long[] { 0 };
        long[] fieldEnd = new long[] { 0 };
        // Rows are 1-based here and 0-based in rowOffsets.
        readFieldBounds(fieldStart, fieldEnd, iRow - 1, columnDecl.getFieldIndex());
        return readString(columnDecl.getSqlType(), fieldStart[0], fieldEnd[0], charset);
    }

    protected Object[] getRowValues(long iRow, int iMaxChars, String charset)
        throws SQLException
    {
        if (bomType >= 0)
			charset = this.charset;
        synchronized (columnOffsets)
        {
            Object[] fields = null;
            loadColumnOffsets(iRow - 1);
            // Each field spans two consecutive bounds, so n bounds give n - 1 strings, all decoded
            // as VARCHAR; fewer than two bounds give null.
            int fieldCount = columnOffsets.size();
            if (fieldCount > 1)
            {
                fields = new Object[fieldCount - 1];
                for (int i = 1; i < fieldCount; i ++)
                    fields[i - 1] = readString(Types.VARCHAR,
                        columnOffsets.get(i - 1),
                        columnOffsets.get(i), charset );
            }
            return fields;
        }
    }

    protected static TextTable open(String sURL, LocalFile fname,
            TextTableInfo ti,
            int connectionId, ConnectOptions options)
            throws SQLException
    {
        try
        {
            RandomAccessFile mappedFile = fname.open("r");
            FileChannel channel = null;
            MappedByteBuffer buf = null;
            long fileLength = fname.length();
            if (fileLength > 0) {
            	byte[] src = new byte[4];
            	mappedFile.seek(0);
            	mappedFile.read(src);
            	int bomType = StringUtil.detect(src);
            	// Files whose BOM type is anything but 0 aren't opened as a table; null is
            	// returned.
            	if (bomType >= 0 && bomType != 0)
            		return null;
            }
            // Files up to Integer.MAX_VALUE >> 1 bytes are mapped whole and read-only; larger ones
            // go to MappedTextFileReader with no mapped buffer.
            if (fileLength <= Integer.MAX_VALUE >> 1)
            {
                channel = mappedFile.getChannel();
                buf = channel.map(FileChannel.MapMode.READ_ONLY, 0L, fileLength);
                return new TextTable(sURL, fname, ti, connectionId, options, mappedFile, buf, fileLength);
            }
            return new MappedTextFileReader(sURL, fname, ti, connectionId, options, mappedFile, fileLength);
        }
        catch (IOException ex)
        {
            // I/O failures become SQLExceptions with the same code wrapIOException uses.
            throw ExceptionFactory.create(ex.toString(), 393216);
        }
    }

}
