/*
 * Presents a delimited text file as a read-only SQL table by keeping an index of where every field
 * starts, without copying the data. Construction skips any charset signature and the configured
 * comment lines, takes column names from the first record or generates them, then fills the index
 * inline, or on a background thread for files over 32768 bytes. readRecord appends one line's
 * offsets, buildIndex repeats it and evens out row widths, and readValue decodes a field from two
 * neighbouring offsets. Row counts, maximum lengths, type scanning and close wait on or poll the
 * loading flag. The mapped buffer's position is shared state guarded by the object lock.
 */
package com.valsalia.sql.text;

import com.valsalia.archive.ArchiveSettings;
import com.valsalia.archive.DiskFile;
import com.valsalia.archive.ResourceRegistry;
import com.valsalia.archive.ScheduledResource;
import com.valsalia.buffer.IntBiMap;
import com.valsalia.global.ByteConverter;
import com.valsalia.global.ColumnIndex;
import com.valsalia.global.ExpressionCodec;
import com.valsalia.global.SQLState;
import com.valsalia.global.TypeCandidates;
import com.valsalia.sql.BaseResultSet;
import com.valsalia.sql.Column;
import com.valsalia.sql.ColumnSpec;
import com.valsalia.sql.RowSource;
import com.valsalia.sql.common.QualifiedName;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * Implements Runnable so the constructor can hand itself to a thread that runs buildIndex.
 */
class TextFileTable extends ScheduledResource implements Runnable, MaxLengthSource
{
    protected TableInfo info = null;
    private byte delimiter;
    protected String charset;
    protected RandomAccessFile file;
    protected MappedByteBuffer buffer = null;
    /**
     * Set while buildIndex runs; volatile so threads polling in waitForLoad and scanColumns see
     * the indexing thread clear it.
     */
    private volatile boolean loading = false;
    // Holds one 8-byte start offset per field; each row ends with an extra entry.
    private com.valsalia.archive.TempFileBuffer offsetIndex;
    /**
     * Scratch bytes for one offset, shared by readOffset and writeOffset, which also lock on it.
     */
    private byte[] longBuf = new byte[8];
    /**
     * Reused field buffer for readValue; it starts at 1024 bytes and grows to the longest field
     * met.
     */
    private byte[] valueBuf = new byte[1024];
    /**
     * A quarter of the configured maximum cache, raised to at least 262144; e.g. 400000 gives
     * 100000, which becomes 262144.
     */
    private int cacheSize;
    /**
     * Maps column names to table column indexes; columns named _StuffedColumn are left out.
     */
    private ColumnIndex columnIndex = null;
    /**
     * Pairs each table column index with its position among used columns, so lookups can convert
     * in both directions.
     */
    private IntBiMap columnMap = null;
    /**
     * Index of the charset signature detected at the start of the file; when it is not negative,
     * that charset overrides the one callers pass.
     */
    private int charsetIndex;

    protected ResourceRegistry getRegistry()
    {
        return TextResources.getRegistry();
    }

    protected void setPosition(long newPosition) throws SQLException
    {
        // Casts to int, so positions must fit the mapped buffer; open maps only files up to
        // 1073741823 bytes.
        buffer.position((int)newPosition);
    }

    protected long getPosition()
    {
        return buffer.position();
    }

    protected SQLException toSQLException(IOException e)
    {
        // Also closes the files, chaining any close failure to the returned exception so neither
        // is lost.
        SQLException s = SQLState.SQLException(e.toString(), 393216);

        try
        {
            closeFiles();
        }
        catch (SQLException se)
        {
            s.setNextException(se);
        }
        return s;
    }

    /**
     * Sleeps in 10 ms steps until buildIndex clears loading; interrupts are swallowed, so the wait
     * continues.
     */
    private void waitForLoad()
    {
        while (loading)
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    protected int getRowCount(boolean immediate)
    {
        if (immediate)
            waitForLoad();
        // Each row takes columns+1 offset entries, e.g. 3 columns and 20 entries give 5 rows;
        // without immediate, only rows indexed so far are counted.
        return getEntryCount() / (info.columns.length + 1);
    }

    /**
     * Computes the value once and caches it in the column; a negative maxLength means it is not
     * yet known.
     */
    public int getMaxLength(int column)
    {
        int maxLengthFound = info.columns[column].maxLength;
        if (maxLengthFound < 0)
        {
            maxLengthFound = 0;
            waitForLoad();
            // Entry i starts the next field, so the field length is that start minus this start
            // minus the separator byte; for column 1 of 3, i is 2, 6, 10, and offsets 0,2,5,8 give
            // 5-2-1 = 2. Padded -1 entries give negative lengths and are ignored.
            for (int i = column + 1; i < getEntryCount(); i += info.columns.length + 1)
            {
                int len = (int)(readOffset(i) - readOffset(i - 1) - 1);
                if (len > maxLengthFound)
                {
                    maxLengthFound = len;
                }
            }
            info.columns[column].maxLength = maxLengthFound;
        }
        return maxLengthFound;
    }

    private int getEntryCount()
    {
        try
        {
            // Each entry is 8 bytes; a failure becomes an Error because callers do not declare
            // SQLException.
            return (int)(this.offsetIndex.length() / 8L);
        }
        catch (SQLException s)
        {
            throw new Error(s);
        }
    }

    private long readOffset(int location)
    {
        // The indexing thread writes entries while reader threads read them, so the shared scratch
        // buffer is locked.
        synchronized (this.longBuf)
        {
            try
            {
                this.offsetIndex.read(location * 8, this.longBuf, 0, 8);
                return ByteConverter.readLong(this.longBuf, 0, 8);
            }
            catch (SQLException s)
            {
                throw new Error(s);
            }
        }
    }

    private void writeOffset(long value) throws SQLException
    {
        synchronized (this.longBuf)
        {
            ByteConverter.putNumber(value, this.longBuf, 0, 8);
            // Always appends at the current end of the index.
            this.offsetIndex.write(this.offsetIndex.length(), this.longBuf, 0, 8);
        }
    }

    private void seekIndex(long entryCount) throws SQLException
    {
        // Truncates or extends the index to entryCount entries; readRecord and buildIndex use it
        // to drop trailing entries.
        this.offsetIndex.setLength(entryCount * 8L);
    }

    // Records the field offsets of one line and returns its field count, or -1 at end of data.
    private synchronized int readRecord(long position) throws SQLException
    {
        // The first field's start is recorded before any byte is read.
        setPosition(position);
        int value = 0;
        writeOffset(getPosition());
        try
        {
            while (true)
            {
                byte b = this.buffer.get();
                if (b == this.delimiter)
                {
                    value++;
                    writeOffset(getPosition());
                }
                else if ((b == 13) || (b == 10))
                {
                    // A CR or LF ends the line, and the buffer is then just past that byte.
                    break;
                }
            }
            // A line that holds only its line-end byte, such as a blank line or the LF of a CR LF
            // pair, is dropped and reading resumes after it. For example, for a, CR, LF at 0, the
            // first call records 0 and 2, and the next records 2, sees position 3 equal 2+1 and
            // drops it.
            if ((value == 0) && (readOffset(getEntryCount() - 1) + 1L == getPosition()))
            {
                seekIndex(getEntryCount() - 1);
                return readRecord(getPosition());
            }
            // The closing entry points just past the line end, so each field's length is the next
            // offset minus its start minus one; for a,bc and LF at 0 the entries are 0, 2, 5,
            // giving lengths 1 and 2.
            value++;
            writeOffset(getPosition());
            return value;
        }
        catch (BufferUnderflowException b)
        {
            // The data ran out: if nothing followed the line's start entry there is no line, so
            // that entry is removed and -1 signals end of data.
            if ((value == 0) && (readOffset(getEntryCount() - 1) == getPosition()))
            {
                seekIndex(getEntryCount() - 1);
                return -1;
            }
            // A last line without a line end gets an end one byte past the data, so the length
            // arithmetic still holds.
            value++;
            writeOffset(getPosition() + 1L);
            return value;
        }
    }

    private synchronized String readValue(int dataType, int entryNumber, String charset) throws SQLException
    {
        long start = readOffset(entryNumber);
        long end = readOffset(entryNumber + 1);
        int length = (int)(end - start - 1L);
        // Empty fields and padded ones (end -1) give null; only a real empty field read with
        // dataType -1 gives an empty string.
        if (length <= 0)
        {
            if ((end > 0L) && (dataType == -1))
            {
                return "";
            }
            return null;
        }
        if (length > this.valueBuf.length)
        {
            this.valueBuf = new byte[length];
        }
        // This moves the shared buffer position, which is why readValue and readRecord both
        // synchronize on this object.
        setPosition(start);
        this.buffer.get(this.valueBuf, 0, length);
        // Without a charset, the platform default charset decodes the bytes.
        if (charset == null)
        {
            return new String(this.valueBuf, 0, length);
        }
        try
        {
            return new String(this.valueBuf, 0, length, charset);
        }
        catch (UnsupportedEncodingException e)
        {
        }
        // Charset names that Java does not support are decoded by ExpressionCodec instead.
        return ExpressionCodec.decode(this.valueBuf, 0, length, charset);
    }

    protected TextFileTable(String name, DiskFile file, TableInfo info, int globalIndex, ArchiveSettings settings, RandomAccessFile rafile, MappedByteBuffer buffer, long length)
            throws SQLException
    {
        super(name, file.getPath(), globalIndex, settings.scheduleMode);

        this.cacheSize = (settings.maxCacheSize / 4);
        if (this.cacheSize < 262144)
            this.cacheSize = 262144;
        this.file = rafile;
        this.buffer = buffer;
        this.info = info;
        this.charset = settings.charset;
        info.dataStart = 0;
        // Reads the first four bytes to detect a charset signature; an IOException here is ignored
        // and construction goes on.
        byte[] leader = new byte[4];
        try
        {
            rafile.seek(0L);
            rafile.read(leader);
            this.charsetIndex = CharsetSignature.detect(leader);
            if (this.charsetIndex >= 0)
            {
                byte[] sig = CharsetSignature.getSignature(this.charsetIndex);
                // Data then starts after the signature bytes, and the signature's charset replaces
                // the configured one.
                if (sig != null)
                    info.dataStart += sig.length;
                this.charset = CharsetSignature.getCharsetName(this.charsetIndex);
            }
        }
        catch (IOException ex)
        {
        }
        // Skips the configured number of comment lines, each ended by LF or CR.
        if (info.options.commentLines > 0)
        {
            int lc = 0;
            int pos = info.dataStart;
            int b;
            try
            {
                setPosition(pos);
                while (lc < info.options.commentLines)
                {
                    b = this.buffer.get();
                    pos++;
                    if (b == 10)
                    {
                        lc++;
                    }
                    else if (b == 13)
                    {
                        lc++;
                        // One more byte is read after a CR: if it is another CR it is rewound so
                        // it ends the next line; any other byte is counted into this line's
                        // ending, as with CR LF.
                        b = this.buffer.get();
                        if (b == 13)
                            setPosition(pos);
                        else
                            pos++;
                    }
                }
            }
            catch (BufferUnderflowException be)
            {
            }
            // Running out of data before every comment line is found is an error.
            if (lc < info.options.commentLines)
            {
                throw SQLState.SQLException("Failed to find predefined comment", 139264);
            }
            info.dataStart = pos;
        }
        // The offset index lives in a temporary file buffer in the configured temp directory.
        this.offsetIndex = new com.valsalia.archive.TempFileBuffer(settings.getTempDir(), this.cacheSize);
        try
        {

        this.delimiter = info.options.delimiter;
        // With no declared columns, the first record sets the column count and, if a header is
        // expected, the names.
        if (info.columns == null)
        {
            ColumnSpec v = new ColumnSpec(null, -1, 0, 0, 0, null);
            int ret = readRecord(info.dataStart);
            // An empty file gets 25 columns and no header.
            if (ret <= 0)
            {
                ret = 25;
                info.options.hasHeader = false;
            }
            else if (info.options.hasHeader)
            {
                // Rows then start after the header line.
                info.dataStart = (int)getPosition();
            }
            info.columns = new ColumnInfo[ret];
            for (int i = 0; i < info.columns.length; i++)
            {
                v.name = null;
                // Names that readValue returns as null become column1, column2 and so on, by
                // position.
                if ((info.options.hasHeader) && (getEntryCount() > i + 1))
                {
                    v.name = readValue(v.getSqlType(), i, this.charset);
                }
                if (v.name == null)
                {
                    v.name = ("column" + (i + 1));
                }
                info.columns[i] = new ColumnInfo(v, this.charset);
                info.columns[i].index = i;
            }
        }
        else if (info.options.hasHeader)
        {
            // With declared columns, the header line is only skipped.
            readRecord(info.dataStart);
            info.dataStart = (int)getPosition();
        }
        this.columnIndex = new ColumnIndex(info.columns.length, true);
        this.columnMap = new IntBiMap(info.columns.length);
        info.usedColumns = 0;
        for (int i = 0; i < info.columns.length; i++)
        {
            // Columns named _StuffedColumn in any case get the canonical spelling and stay out of
            // name lookup and the used count; e.g. a, _stuffedcolumn, b maps table column 0 to 0
            // and table column 2 to 1.
            if ("_StuffedColumn".equalsIgnoreCase(info.columns[i].columnName))
            {
                info.columns[i].columnName = "_StuffedColumn";
            }
            else
            {
                this.columnIndex.put(info.columns[i].columnName, info.columns[i].index);
                this.columnMap.put(i, info.usedColumns);
                info.usedColumns++;
            }
        }
        if (info.usedColumns > 0)
        {
            if (length > 32768L)
            {
                // loading is set before the thread starts, so waitForLoad and scanColumns, called
                // right after, cannot miss it.
                this.loading = true;
                new Thread(this).start();
            }
            else
            {
                buildIndex();
            }
            // Types are scanned now unless scanning is deferred; a negative maxRows turns scanning
            // off.
            if ((!info.options.deferScan) && (info.options.maxRows >= 0))
            {
                scanColumns(this.charset);
            }
        }
        }
        catch (Throwable t)
        {
            // Any failure closes the file and the offset index before the exception leaves.
            closeFiles();
            throw t;
        }
    }

    private void scanColumns(String charset) throws SQLException
    {
        // A maxRows of 0 means scanning up to 32767 rows.
        int maxRows = info.options.maxRows;
        if (maxRows == 0)
        {
            maxRows = 32767;
        }
        // Every column starts with six candidate java.sql.Types codes: INTEGER, BIGINT, DOUBLE,
        // DATE, TIME and TIMESTAMP; a column whose set becomes empty is no longer read.
        TypeCandidates[] col2 = TypeCandidates.createArray(info.columns.length, 6);
        for (int i = 0; i < col2.length; i++)
        {
            col2[i].add(4);
            col2[i].add(-5);
            col2[i].add(8);
            col2[i].add(91);
            col2[i].add(92);
            col2[i].add(93);
        }
        // While indexing runs, this polls until more than maxRows rows are indexed, so the scan
        // need not wait for the whole file.
        while ((loading) && (getEntryCount() / (info.columns.length + 1) <= maxRows))
        {
            try
            {
                Thread.sleep(10);
            }
            catch (InterruptedException e)
            {
            }
        }
        // At most the rows indexed by now are scanned.
        if (maxRows > getEntryCount() / (info.columns.length + 1))
        {
            maxRows = getEntryCount() / (info.columns.length + 1);
        }
        int null_times = 0;
        for (int count = 1; count <= maxRows; count++)
        {
            int null_count = 0;
            for (int i = 0; i < info.columns.length; i++)
            {
                null_times++;
                if (col2[i].size() == 0)
                {
                    null_count++;
                }
                else
                {
                    // Rows are 1-based; the field sits at entry (count-1)*(columns+1)+index, e.g.
                    // row 2, column 1 of 3 is entry 5.
                    String raw = readValue(this.info.columns[i].getSqlType(), (count - 1) * (info.columns.length + 1) + info.columns[i].index, charset);
                    if (raw != null)
                    {
                        ColumnInfo.validateValues(col2[i], raw, charset);
                    }
                }
            }
            // Stops early once no column has any candidates left.
            if (null_count == info.columns.length)
            {
                break;
            }
        }
        // Lays the columns out one after another: each offset is the sum of the earlier lengths,
        // and columns with candidates left take the type detectType picks.
        info.rowBytes = 0;
        for (int i = 0; i < info.columns.length; i++)
        {
            ColumnInfo c = info.columns[i];
            c.offset = info.rowBytes;
            if (col2[i].size() > 0)
            {
                ColumnInfo.configure(c, ColumnInfo.detectType(col2[i]));
            }
            info.rowBytes += c.getLength();
        }
    }

    /**
     * Body of the indexing thread; errors cannot propagate, so they are printed to standard error,
     * and buildIndex still clears loading.
     */
    public void run()
    {
        try
        {
            buildIndex();
        }
        catch (SQLException ex)
        {
            System.err.println(ex);
        }
    }

    private void buildIndex() throws SQLException
    {
        this.loading = true;
        try
        {
            int ret;
            // Starts from an empty index, discarding offsets left from reading the header or the
            // first record.
            seekIndex(0L);
            long position = info.dataStart;
            while (true)
            {
                // Reading a record and taking the position under one lock stops a readValue on
                // another thread from moving the buffer between the two steps.
                synchronized (this)
                {
                    ret = readRecord(position);
                    if (ret < 0)
                        return;
                    position = getPosition();
                }
                // Pad short rows and cut long ones so every row has the same number of entries.
                int delta = info.columns.length - ret;
                if (delta > 0)
                {
                    for (int i = 0; i < delta; i++)
                    {
                        // Padded -1 entries read back as null fields.
                        writeOffset(-1L);
                    }
                }
                else if (delta < 0)
                {
                    // Cutting the index back to columns+1 entries leaves the first extra field's
                    // start as the row end, so the last kept field ends at its delimiter.
                    seekIndex(getEntryCount() + delta);
                }
            }
        }
        finally
        {
            // Cleared on every exit, including end of data and failure, so waiting threads are
            // released.
            this.loading = false;
        }
    }

    public void close() throws SQLException
    {
        // The index thread still writes to the files until it ends.
        waitForLoad();
        closeFiles();
    }

    protected void closeFiles() throws SQLException
    {
        if (this.file != null)
        {
            try
            {
                this.file.close();
            }
            catch (IOException ex)
            {
            }
            finally
            {
                // The reference is dropped even if closing fails, so a later call skips the file.
                this.file = null;
            }
        }
        if (this.offsetIndex != null)
        {
            this.offsetIndex.close();
            this.offsetIndex = null;
        }
    }

    /**
     * Returns the column's position among used columns, or the negative lookup result for an
     * unknown name.
     */
    protected int findColumn(String colName) throws SQLException
    {
        int r = this.columnIndex.indexOf(colName);
        if (r >= 0)
        {
            return this.columnMap.getValue(r);
        }
        return r;
    }

    /**
     * Here row is a used-column position; columnMap.getKey turns it back into the table column
     * index.
     */
    protected Column createCursor(BaseResultSet sr, int row, String charset) throws SQLException
    {
        return createCell(sr, row, sr, this.columnMap.getKey(row), charset);
    }

    /**
     * Unlike findColumn, returns the table column itself, indexed by table position.
     */
    private ColumnInfo getColumn(String colName) throws SQLException
    {
        int r = this.columnIndex.indexOf(colName);
        if (r >= 0)
        {
            return this.info.columns[r];
        }
        return null;
    }

    protected CellValue createCell(RowSource sr, int row, QualifiedName full, int col, String charset) throws SQLException
    {
        // A charset taken from the file's signature wins over the caller's.
        if (this.charsetIndex >= 0)
        {
            charset = this.charset;
        }
        CellValue v = new CellValue(this, sr, row, full, this.info.columns[col], charset);
        v.setMode(1);
        return v;
    }

    protected Object readCellValue(int row, ColumnInfo c, String charset) throws SQLException
    {
        if (this.charsetIndex >= 0)
        {
            charset = this.charset;
        }
        // For example, with 4 columns, row 3 and column index 2 read entry 12.
        return readValue(c.getSqlType(), (row - 1) * (info.columns.length + 1) + c.index, charset);
    }

    protected static TextFileTable open(String name, DiskFile file, TableInfo info, int globalIndex, ArchiveSettings settings)
            throws SQLException
    {
        try
        {
            final RandomAccessFile rfile = file.openRandomAccess("r");
            try
            {
            final long length = file.getLength();

            // Files up to 1073741823 bytes are mapped read-only in one piece, since buffer
            // positions are ints; larger ones go to LargeTextFile.
            if (length <= 1073741823L)
            {
                final FileChannel fc = rfile.getChannel();
                return new TextFileTable(name, file, info, globalIndex, settings, rfile, fc.map(FileChannel.MapMode.READ_ONLY, 0L, length), length);
            }
            return new LargeTextFile(name, file, info, globalIndex, settings, rfile, length);
            }
            catch (Throwable t)
            {
                // On any failure the random-access file is closed before rethrowing, since no
                // table took ownership of it.
                try
                {
                    rfile.close();
                }
                catch (IOException ce)
                {
                }
                throw t;
            }
        }
        catch (IOException ioe)
        {
            // IOExceptions from opening the file become SQLExceptions.
            throw SQLState.SQLException(ioe.toString(), 393216);
        }
    }
}
