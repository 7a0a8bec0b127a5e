/*
 * Reads a delimited text file through a memory-mapped buffer and answers row and column reads from
 * an offset index kept in a temporary BlockBuffer. The constructor skips any byte-order mark and
 * leading lines, takes column names from a header line or makes them up, and then builds the
 * index. Files over 32 KiB are indexed on a background thread, so row counts and statistics wait
 * on the loading flag. Each row takes columns.length + 1 eight-byte offsets. readColumn slices a
 * value between two neighbouring offsets. computeStats samples rows to narrow each column's SQL
 * type and assign byte positions.
 */
package com.valsalia.sql.text;

import com.valsalia.storage.BlockBuffer;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.LocalFile;
import com.valsalia.storage.LockingResource;
import com.valsalia.storage.EntryCache;
import com.valsalia.global.SQLState;
import com.valsalia.global.ConnectionState;
import com.valsalia.global.IntList;
import com.valsalia.global.StringUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ColumnSource;
import com.valsalia.sql.ColumnMeta2;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.util.IntMap;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;
import java.sql.Types;

class BaseFileReader extends LockingResource implements Runnable, TextDatabase
{
    protected ReaderOptions options = null;
    private byte           separator;
    protected String       charsetName;
    protected RandomAccessFile file;
    protected MappedByteBuffer buffer = null;
    private boolean        loading = false;
    private BlockBuffer 	blocks;
    private byte[]         longBuf = new byte[8];
    private byte[]         lineBuf = new byte[1024];
    private int            blockSize;
    private volatile ConnectionState columnIndex = null;
    private IntMap         positions = null;
    private int            bomIndex;
    
    protected EntryCache getRegistry()
    {
        return TextTable.currentPool();
    }
    /**
     * Buffer positions are ints, so the offset is cast; open only maps files up to
     * Integer.MAX_VALUE/2 bytes into this class.
     */
    protected void seekTo(long position) throws SQLException
    {
        buffer.position((int)position);
    }
    protected long currentOffset()
    {        
        return buffer.position();
    }
    /**
     * Builds the SQLException and also closes the file and index. A failure while closing is
     * chained behind the original error rather than replacing it.
     */
    protected SQLException wrapIOException(IOException e)
    {
        SQLException e1 = SQLState.SQLException(e.toString(), 393216);
        try {
            closeFiles();
        } catch (SQLException e2) {
            e1.setNextException(e2);
        }
        return e1;
    }
    
    private void waitWhileLoading()
    {
        while (loading) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }
    
    /**
     * For example, with 3 columns, 12 stored offsets give 3 rows. Passing false returns only the
     * rows indexed so far while a background build is running.
     */
    protected int getRowCount(boolean waitForLoad)
    {
        if (waitForLoad) {
            waitWhileLoading();
        }
        // each row stores one offset per column plus the line end
        return blockCount() / (options.columns.length + 1);
    }
    
    /**
     * Gives a column's widest value in bytes. A negative cursor means not yet measured. The first
     * call waits for the full index, scans every row's pair of offsets for that column and caches
     * the result in cursor.
     */
    public int getMaxColumnWidth(int index)
    {
        int width = options.columns[index].cursor;
        if (width < 0) {
            width = 0;
            waitWhileLoading();
            for (int i2 = index + 1; i2 < blockCount(); i2 += (options.columns.length + 1)) {
                int len = (int)(offsetAt(i2) - offsetAt(i2-1) - 1);
                if (len > width) {
                    width = len;
                }
            }
            options.columns[index].cursor = width;
        }
        return width;
    }
    /**
     * SQLException is rethrown as Error because callers such as getRowCount do not declare it.
     */
    private int blockCount()
    {
        try {
            return (int)(blocks.length()/8);
        } catch (SQLException e) {
            throw new Error(e);
        }
    }
    
    
    // Reads the offset stored at the given index
    private long offsetAt(int index)
    {   
        long offset;
        // longBuf is a shared scratch buffer, so reads and appends lock on it to keep another
        // thread from overwriting the eight bytes between the copy and the decode.
        synchronized(longBuf) {
            try {
                blocks.read(index * 8, longBuf, 0, 8);
                offset = ByteUtil.readLong(longBuf, 0, 8);
            } catch (SQLException e) {
                throw new Error(e);
            }
        }
        return offset;
    }
    
    /**
     * Always appends, so offsets must be written in file order for the row arithmetic to hold.
     */
    private void writeOffset(long offset) throws SQLException
    {
        synchronized(longBuf) {
            ByteUtil.writeLong(offset, longBuf, 0, 8);
            blocks.write(blocks.length(), longBuf, 0, 8);
        }
    }
    
    private void truncateIndex(long count) throws SQLException
    {
        blocks.setLength(count * 8);
    }
    
    /**
     * Appends the start offset of the line at start, then the position just past each separator
     * and just past the terminator, and returns the field count. For "ab,c\n" at 0 it appends 0, 3
     * and 5 and returns 2. A line whose first byte is a terminator is dropped and reading moves
     * on, so blank lines and the second byte of "\r\n" yield no row. Returns -1 when nothing is
     * left.
     */
    private synchronized int readLineAt(long start) throws SQLException
    {
        seekTo(start);
        int count = 0;
        writeOffset(currentOffset());
        try {
            for(;;) {
                byte get = buffer.get();
                if (get == separator) {
                    count++;
                    writeOffset(currentOffset());
                }
                else if (get == '\n' || get == '\r') {
                    break;
                }
            }
            if (count == 0 && offsetAt(blockCount() - 1) + 1 == currentOffset()) {
                truncateIndex(blockCount() - 1);
                return readLineAt(currentOffset());
            }
            count++;
            writeOffset(currentOffset());
            return count;
        } catch (BufferUnderflowException e) {
            // End of file
                if (count == 0 && offsetAt(blockCount() - 1) == currentOffset()) {
                    truncateIndex(blockCount() - 1);
                    return -1;
                }
                count++;
                // The +1 stands in for the missing terminator, so the last value keeps its final
                // byte when readColumn subtracts one.
                writeOffset(currentOffset() + 1);
                return count;
        }
    }
    /**
     * A value spans from offsetAt(position) to one byte before offsetAt(position + 1). With
     * offsets 3 and 5 that is one byte at 3. An empty or padded (-1) slot gives null, except that
     * an empty LONGVARCHAR with a real end offset gives "". lineBuf only grows. Decoding falls
     * back to StringUtil.decode when the JVM lacks the charset.
     */
    private synchronized String readColumn(int typeCode, int position, String encoding) throws SQLException
    {
        long start = offsetAt(position);
        long end = offsetAt(position + 1);
        int len = (int)(end - start - 1);
        if (len <= 0) {
            if (end > 0 && typeCode == Types.LONGVARCHAR) {
                return "";
            }
            return null;
        }
        if (len > lineBuf.length) {
            lineBuf = new byte[len];
        }
        seekTo(start);
        buffer.get(lineBuf, 0, len);
        if (encoding == null) {
            return new String(lineBuf, 0, len);
        }
        try {
            return new String(lineBuf, 0, len, encoding);
        } catch (UnsupportedEncodingException e) {
            return StringUtil.decode(lineBuf, 0, len, encoding);
        }
    }
    
    protected BaseFileReader(String name, LocalFile localFile, ReaderOptions options, int level, DriverConfig config, RandomAccessFile file, MappedByteBuffer buffer, long length) throws SQLException
    {
        // The index block size is a quarter of maxCacheSize but at least 256 KiB. For example, 4
        // MiB gives 1 MiB and 512 KiB gives 256 KiB.
        super(name, localFile.getParent(), level, config.mode, config.delayedCloseMillis);
        blockSize = config.maxCacheSize/4;
        if (blockSize < 256*1024) blockSize = 256*1024;
        this.file = file;
        this.buffer = buffer;
        this.options = options;
        this.charsetName = config.encoding;
        
        options.dataStart = 0;
        byte[] header = new byte[4];
        // A detected byte-order mark moves the data start past the mark and overrides the
        // configured charset. A read failure here just leaves no mark detected.
        try {
            file.seek(0);
            file.read(header);
            bomIndex = CharsetInfo.detectBom(header);
            if (bomIndex >= 0) {
                byte[] bom = CharsetInfo.getBom(bomIndex);
                if (bom != null) options.dataStart += bom.length;
                this.charsetName = CharsetInfo.getCharsetName(bomIndex);
            }            
        } catch (IOException e) {
        }
        
        // Skips charsetId lines before the data. After '\r', the next byte is taken as part of the
        // same break unless it is another '\r', which is left to end the next line. The
        // constructor fails if the file ends before that many breaks.
        if (options.format.charsetId > 0) {
            int lineCount = 0, offset = options.dataStart;
            try {
                seekTo(offset);
                while (lineCount < options.format.charsetId) {
                    byte get = buffer.get();
                    offset += 1;
                    if (get == '\n') {
                        lineCount++;
                    }
                    else if (get == '\r') {
                        lineCount++;
                        if (buffer.get() == '\r') {
                            seekTo(offset);
                        }
                        else {
                            offset += 1;
                        }
                    }
                }
            } catch (BufferUnderflowException e) {
            }
            if (lineCount < options.format.charsetId) {
                throw SQLState.SQLException("Failed to find predefined comment", 139264);
            }
            options.dataStart = offset;
        }
        blocks = new BlockBuffer(config.getTempDir(), blockSize);
        this.separator = options.format.separator;

        // With no declared columns, the first line decides the count and, when a header is on, the
        // names. An empty file falls back to 25 unnamed columns with no header. The header's
        // offsets stay in the index only until buildIndex truncates it to zero.
        if (options.columns == null) {
            int count;
            ColumnInfo info = new ColumnInfo(null, -1, 0, 0, 0, null);
            count = readLineAt(options.dataStart);
            if (count <= 0) {
                count = 25;
                options.format.hasHeader = false;
            }
            else if (options.format.hasHeader) {
                options.dataStart = (int)currentOffset();
            }
            options.columns = new ColumnValue[count];
            for (int i2 = 0; i2 < options.columns.length; i2++) {
                info.columnName = null;
                if (options.format.hasHeader && blockCount() > i2 + 1) {
                    info.columnName = readColumn(info.getSqlType(), i2, charsetName);
                }
                if (info.columnName == null) {
                    info.columnName = new StringBuffer().append("column").append(i2+1).toString();
                }
                // rawLength holds the column's slot within a row's offsets. info is reused, so its
                // name is reset on each pass.
                options.columns[i2] = new ColumnValue(info, charsetName);
                options.columns[i2].rawLength = i2;
            }
        }
        else if (options.format.hasHeader) {
            readLineAt(options.dataStart);
            options.dataStart = (int)currentOffset();
        }
        columnIndex = new ConnectionState(options.columns.length, true);
        positions = new IntMap(options.columns.length);
        options.columnCount = 0;
        // Columns named "_StuffedColumn" in any case are normalized to that spelling, get no name
        // lookup and are left out of columnCount. Each other column maps its raw slot to the next
        // visible index.
        for (int i2 = 0; i2 < options.columns.length; i2++) {
            if ("_StuffedColumn".equalsIgnoreCase(options.columns[i2].columnName)) {
                options.columns[i2].columnName = "_StuffedColumn";
            }
            else {
                columnIndex.put(options.columns[i2].columnName, options.columns[i2].rawLength);
                positions.put(i2, options.columnCount);
                options.columnCount++;
            }
        }
        if (options.columnCount > 0) {
            if (length > 32*1024) {
                // The flag is set before the thread starts so that callers asking at once already
                // wait for the build.
                loading = true;
                new Thread(this).start();
            }
            else {
                buildIndex();
            }
            if (!options.format.useBom && options.format.bomLength >= 0) {
                computeStats(charsetName);
            }
        }
    }
    private static final int[] SQL_TYPES = {
        Types.INTEGER,
        Types.BIGINT,
        Types.DOUBLE,
        Types.DATE,
        Types.TIME,
        Types.TIMESTAMP,
        Types.BIT,
    }; 
    /**
     * Every column starts with all seven SQL_TYPES as candidates, and each sampled non-null value
     * narrows them. Sampling covers the first bomLength rows (0 means 32767) and waits until that
     * many rows are indexed or loading ends. It stops early once every column has no candidates.
     * Only a column whose list was narrowed but not emptied gets a type. byteLength becomes the
     * running sum of earlier widths, so widths 4 and 8 give positions 0 and 4 and a rowWidth of
     * 12.
     */
    private void computeStats(String encoding) throws SQLException
    {
        int limit = options.format.bomLength;// compute from first N lines;
        if (limit == 0) limit = 32767;
        IntList[] lists = IntList.createArray(options.columns.length, 6);
        
        for (int i1 = 0; i1 < lists.length; i1++) {
            for (int i2 = 0; i2 < SQL_TYPES.length; i2++) {
                lists[i1].add(SQL_TYPES[i2]);
            }
        }
        while (loading && blockCount() / (options.columns.length + 1) <= limit) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
        if (limit > blockCount() / (options.columns.length + 1)) {
            limit = blockCount() / (options.columns.length + 1);
        }
        int m=0;
        for (int i2 = 1; i2 <= limit; i2++) {
            int emptyCount = 0;
            for (int i4 = 0; i4 < options.columns.length; i4++) {
                m++;
                if (lists[i4].size() == 0) {
                    emptyCount++;
                }
                else {
                    // Row i2 is 1-based, so its slot for a column is (i2 - 1) * (columns.length +
                    // 1) + rawLength.
                    String value = readColumn(
                        options.columns[i4].getSqlType(), 
                        (i2 - 1) * (options.columns.length + 1) + options.columns[i4].rawLength,
                        encoding
                        );
                    if (value != null) {
                        ColumnValue.narrowCandidates(lists[i4], value, encoding);
                    }
                }
            }
            if (emptyCount == options.columns.length) break;
        }
        options.rowWidth = 0;
        for (int i2 = 0; i2 < options.columns.length; i2++) {
            ColumnValue column = options.columns[i2];
            column.byteLength = options.rowWidth;
            if (lists[i2].size() > 0 && lists[i2].size() < SQL_TYPES.length) {
                ColumnValue.initForType(
                    column, ColumnValue.detectType(lists[i2]) 
                    );
            }
            options.rowWidth += column.getWidth();
        }
    }
    /**
     * Background entry point. A failure can only be printed, because run cannot throw; the flag is
     * still cleared in buildIndex.
     */
    public void run()
    {
        try {
            buildIndex();
        } catch (SQLException e) {
            System.err.println(e);
        }
    }
    /**
     * Indexes every line from dataStart so that each row holds exactly columns.length + 1 offsets.
     * With 3 columns, a 2-field line stores 3 offsets and gets one -1 pad. A 5-field line stores 6
     * and is cut back by 2.
     */
    private void buildIndex() throws SQLException
    {
        loading = true;
        try {
            int count;
            long start;
            start = options.dataStart;
            // A close during a background build releases the index and ends the build; it runs
            // under this lock.
            synchronized(this) {
                if (blocks == null) return;
                truncateIndex(0);
            }
            for(;;) {
                // Reading a line, taking its end position and padding its offsets share one lock,
                // because readColumn moves the same buffer position and a close releases the index.
                synchronized(this) {
                    if (blocks == null) break;
                    count = readLineAt(start);
                    if (count < 0) break;
                    start = currentOffset();
                    int diff = options.columns.length - count;
                    if (diff > 0) {// loss columns
                        for (int i2 = 0; i2 < diff; i2++) {
                            writeOffset(-1L);
                        }
                    }
                    else if (diff < 0) {// surplus columns
                        truncateIndex(blockCount() + diff);
                    }
                }
            }
        } finally {
            loading = false;
        }
    }
    
    public void closeHandle() throws SQLException
    {
        closeFiles();
    }
    
    protected void closeFiles() throws SQLException
    {
        if (file != null) {
            try {
                file.close();
            } catch (IOException e) {
            } finally {
                file = null;
            }
        }
        if (blocks != null) {
            blocks.release();
            blocks = null;
        }
    }
    /**
     * Maps a column name to its raw slot through columnIndex and then through positions; a
     * negative result means no such column.
     */
    protected int indexOfColumn(String name) throws SQLException
    {
        int index = columnIndex.get(name);
        if (index >= 0) index = positions.lookup(index);
        return index;
    }
    protected ColumnMeta2 columnOf(AbstractRowSet rowSet, int index, String encoding) throws SQLException
    {
        return createColumn(rowSet, index, rowSet, positions.get(index), encoding);
    }
    private ColumnValue columnByName(String name) throws SQLException
    {
        int index = columnIndex.get(name);
        if (index >= 0) return options.columns[index];
        return null;
    }
    protected TextIndexRow createColumn(ColumnSource source, int index, QualifiedName name, int position, String encoding) throws SQLException
    {
        if (bomIndex >= 0) encoding = charsetName;
        TextIndexRow row = new TextIndexRow(this, source,
            index, 
            name,
            options.columns[position],
            encoding);
        row.setRadix(1);
        return row;
    }
    /**
     * row is 1-based. A detected byte-order mark's charset wins over the caller's encoding.
     */
    protected Object readValue(int row, ColumnValue column, String encoding) throws SQLException
    {
        if (bomIndex >= 0) encoding = charsetName;
        return readColumn(column.getSqlType(), (row-1) * (options.columns.length + 1) + column.rawLength, encoding);
    }
    /**
     * Files up to Integer.MAX_VALUE/2 bytes are mapped whole into this class; larger ones go to
     * MappedFileReader. If construction throws SQLException the opened file is closed before
     * rethrowing, and an IOException becomes SQLException with code 393216.
     */
    protected static BaseFileReader open(String name, LocalFile localFile, ReaderOptions options, int level, DriverConfig config) throws SQLException
    {
        try {
            RandomAccessFile file = localFile.openRandomAccess("r");
            try {
                long length = localFile.getSize();
                if (length <= Integer.MAX_VALUE/2) {
                    return new BaseFileReader(name, localFile, options, level, config, file, 
                        file.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, length), length);
                }
                else {
                    return new MappedFileReader(name, localFile, options, level, config, file, length);
                }
            } catch (SQLException e) {
                try {
                    file.close();
                } catch (IOException ignored) {
                }
                throw e;
            }
        } catch (IOException e) {
            throw SQLState.SQLException(e.toString(), 393216);
        }
    }
}
