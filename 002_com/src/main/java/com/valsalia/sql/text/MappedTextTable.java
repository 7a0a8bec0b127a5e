/*
 * Builds and serves a slot index over a delimited text file that is mapped read-only into memory,
 * then reads cells through that index. The constructor skips a byte-order mark and a set number of
 * comment lines, and can derive the column count and names from the first lines. It then indexes
 * every line with scanRecord, inline or on a daemon thread when the file is over 32768 bytes. Each
 * row takes columns.length + 1 slots: the row's start byte, then the byte just past each field's
 * terminator; the first memoryLimit slots sit in a LongList and the rest in an overflow store.
 * Readers spin while the loader runs, and seeking the shared mapped buffer is serialized by the
 * object's monitor; open picks this class for files up to 1073741823 bytes and LargeTextTable
 * otherwise.
 */
package com.valsalia.sql.text;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.CharsetUtil;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntIndexMap;
import com.valsalia.collect.IntList;
import com.valsalia.collect.LongList;
import com.valsalia.concurrent.AbstractReader;
import com.valsalia.concurrent.ArchiveData;
import com.valsalia.concurrent.LocalFile;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.ResourceCache;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.FilterSource;
import com.valsalia.sql.HandleTable;
import com.valsalia.sql.ResultValue;
import com.valsalia.sql.SqlStatement;
import com.valsalia.sql.common.ColumnDef;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.BufferUnderflowException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.sql.SQLException;

/**
 * Runnable so the constructor can pass itself to a loader thread; resolve answers the IntResolver
 * lookup with a column's measured byte width.
 */
class MappedTextTable extends AbstractReader implements Runnable, IntResolver {
    /**
     * Borrowed by each TextResultSet while it is open and written back by its closeCursor.
     */
    protected transient HandleTable cache;
    /**
     * Bytes that end a line; CR/LF style separators are replaced by Session.ANY_LINE_END in the
     * constructor.
     */
    private byte[] lineSeparator;
    /**
     * First byte of the session's field separator; only this one byte is compared while scanning.
     */
    private byte rowTerminator;
    protected String encoding;
    protected java.io.RandomAccessFile file;
    protected MappedByteBuffer mappedBuffer;
    /**
     * Set before the loader thread starts and cleared in run's finally block; the wait loops poll
     * it.
     */
    private boolean loading;
    /**
     * Number of slots kept in memoryOffsets (100000); later slots go to overflowFile at 8 bytes
     * each.
     */
    private int memoryLimit;
    private LongList memoryOffsets;
    private ArchiveData overflowFile;
    /**
     * Shared 8-byte scratch array; its monitor also serializes overflow reads and writes.
     */
    private byte[] longBuffer;
    /**
     * Reused decode buffer, grown when a cell is longer than it.
     */
    private byte[] lineBuffer;
    private int chunkSize;
    private static final int[] sqlTypes;
    /**
     * Maps column names to file positions (DbColumn.scale); columns named _StuffedColumn are not
     * added.
     */
    private volatile ColumnIndex columnIndex;
    /**
     * Links each file column that is not _StuffedColumn to its visible result index.
     */
    private IntIndexMap columnMap;
    /**
     * Negative when no byte-order mark was found; otherwise the mark's encoding overrides any
     * caller encoding on reads.
     */
    private int bomType;
    protected com.valsalia.sql.TableFile connection;
    protected ColumnMeta tableInfo;

    /**
     * Shares the ResourceCache from FixedWidthTextTable instead of holding its own.
     */
    protected ResourceCache createLock() {
        return FixedWidthTextTable.getResourceCache();
    }

    protected void seekTo(final long offset) throws SQLException {
        // The cast to int holds because open maps only files up to 1073741823 bytes.
        this.mappedBuffer.position((int)offset);
    }

    protected long position() {
        return this.mappedBuffer.position();
    }

    protected SQLException toSQLException(final IOException ex) {
        // Any IOException becomes error code 393216 and the file and overflow store are released
        // before returning; a failure while closing is chained as the next exception.
        final SQLException create = ErrorFactory.create(ex.toString(), 393216);
        try {
            this.closeFile();
        }
        catch (SQLException nextException) {
            create.setNextException(nextException);
        }
        return create;
    }

    /**
     * Busy-waits in 1 ms steps while the background loader runs and fewer than minRows rows are indexed.
     * Interrupts are swallowed.
     */
    private void waitForBuffer(final int minRows) {
        // Indexed rows are the slot count divided by slots per row, so a partly scanned row is not
        // counted.
        while (this.loading && this.getRecordCount() / (this.tableInfo.columns.length + 1) < minRows) {
            try {
                Thread.sleep(1L);
            }
            catch (InterruptedException ex) {}
        }
    }

    protected int getRowCount() {
        // The target is so high that the wait ends only when the loader finishes, so the count
        // covers the whole file.
        this.waitForBuffer(2147483646);
        return this.getRecordCount() / (this.tableInfo.columns.length + 1);
    }

    protected boolean hasRow(final int row) throws SQLException {
        this.waitForBuffer(row);
        // Rows are 1-based, so a row equal to the indexed row count is the last valid one; row 0
        // also passes here, and moveToRow screens it out.
        return row <= this.getRecordCount() / (this.tableInfo.columns.length + 1);
    }

    /**
     * Returns the widest byte length of column columnNo over the indexed rows and caches it in sizeHint.
     * A negative hint means not yet measured, and a width of 0 falls back to 20.
     */
    public int resolve(final int columnNo) {
        int sizeHint = this.tableInfo.columns[columnNo].sizeHint;
        if (sizeHint < 0) {
            sizeHint = 0;
            int sampleRows = this.tableInfo.session.maxScanRows;
            // maxScanRows 0 means no limit, capped here at Short.MAX_VALUE rows to wait for.
            if (sampleRows == 0) {
                sampleRows = Short.MAX_VALUE;
            }
            // Waits only for sampleRows rows, but the loop then scans every slot indexed by that
            // time, which can cover more rows.
            this.waitForBuffer(sampleRows);
            // Slot i is the end offset of column columnNo in each row, so the step is one row of slots.
            for (int i = columnNo + 1; i < this.getRecordCount(); i += this.tableInfo.columns.length + 1) {
                // Each end slot points one past the terminator, hence the -1: for the line ab,c
                // followed by a newline at byte 0 the slots are 0, 3 and 5, giving widths 2 and 1.
                // Padding slots of -1 give negative widths that never raise the maximum.
                final int width = (int)(this.readOffset(i) - this.readOffset(i - 1) - 1L);
                if (width > sizeHint) {
                    sizeHint = width;
                }
            }
            // Caching stops later calls from scanning again; a column whose cells are all empty
            // stores 0, and only the returned value becomes 20.
            this.tableInfo.columns[columnNo].sizeHint = sizeHint;
        }
        if (sizeHint == 0) {
            sizeHint = 20;
        }
        return sizeHint;
    }

    private int getRecordCount() {
        int count = this.memoryOffsets.getSize();
        // The overflow store holds slots only once memory is full, so its length is read only
        // then, at 8 bytes per slot.
        if (count >= this.memoryLimit) {
            try {
                count += (int)(this.overflowFile.getLength() / 8L);
            }
            catch (SQLException ex) {
                // Wrapped in Error because callers such as getRowCount and resolve declare no
                // SQLException.
                throw new Error(ex);
            }
        }
        return count;
    }

    private long readOffset(final int slot) {
        if (slot < this.memoryLimit) {
            return this.memoryOffsets.get(slot);
        }
        // Offsets beyond the in-memory limit are stored as 8-byte values in the overflow file
        final int overflowSlot = slot - this.memoryLimit;
        // Locked on longBuffer because readOffset and writeOffset share that scratch array, and
        // reads can run while the loader thread writes.
        synchronized (this.longBuffer) {
            try {
                this.overflowFile.readAt(overflowSlot * 8, this.longBuffer, 0, 8);
                return ByteCodec.readLong(this.longBuffer, 0, 8);
            }
            catch (SQLException ex) {
                throw new Error(ex);
            }
        }
    }

    private void writeOffset(final long offset) throws SQLException {
        // Slots are appended in order: memory fills first, and once it holds memoryLimit slots
        // each later slot goes to the end of the overflow store.
        if (this.memoryOffsets.getSize() < this.memoryLimit) {
            this.memoryOffsets.add(offset);
        }
        else {
            synchronized (this.longBuffer) {
                ByteCodec.writeLong(offset, this.longBuffer, 0, 8);
                this.overflowFile.writeAt(this.overflowFile.getLength(), this.longBuffer, 0, 8);
            }
        }
    }

    /**
     * Keeps the first count offsets. When count is below memoryLimit and memory holds no more than count, the
     * overflow file is emptied as well.
     */
    private void truncate(final long count) throws SQLException {
        // Memory still holds slots past count, so only memory is cut.
        if (this.memoryOffsets.getSize() > count) {
            this.memoryOffsets.truncate((int)count);
        }
        else {
            // With memoryLimit 100000 and count 100003 the overflow store keeps 3 slots (24
            // bytes); with count 99990 it is emptied and memory keeps 99990.
            final long overflowCount = count - this.memoryLimit;
            if (overflowCount >= 0L) {
                this.overflowFile.setLength(overflowCount * 8L);
            }
            else {
                this.overflowFile.setLength(0L);
                this.memoryOffsets.truncate(this.memoryLimit + (int)overflowCount);
            }
        }
    }

    /**
     * Indexes one line starting at byte start and returns its field count (at least 1), or -1 when no
     * bytes remain.
     */
    private synchronized int scanRecord(final long start) throws SQLException {
        // Writes the row's start slot first, then one slot per field end; callers read position()
        // afterwards as the start of the next line.
        this.seekTo(start);
        int fields = 0;
        this.writeOffset(this.position());
        try {
            while (true) {
                final byte value = this.mappedBuffer.get();
                // A field separator ends a field, and its end slot is the byte after it.
                if (value == this.rowTerminator) {
                    ++fields;
                    this.writeOffset(this.position());
                }
                else {
                    if (!Session.isTerminator(this.lineSeparator, value)) {
                        continue;
                    }
                    // An empty line directly after the previous one is skipped
                    if (fields == 0 && this.readOffset(this.getRecordCount() - 1) + 1L == this.position()) {
                        // The empty line's start slot is dropped before the recursive call writes
                        // a fresh start slot at the following byte, so the empty line yields no
                        // row.
                        this.truncate(this.getRecordCount() - 1);
                        return this.scanRecord(this.position());
                    }
                    // Counts the last field; its end slot is one past the line terminator, like
                    // the field-separator slots.
                    ++fields;
                    this.writeOffset(this.position());
                    return fields;
                }
            }
        }
        catch (BufferUnderflowException ex) {
            // End of the mapped bytes with nothing read since start: the start slot is removed and
            // -1 signals that no line is left.
            if (fields == 0 && this.readOffset(this.getRecordCount() - 1) == this.position()) {
                this.truncate(this.getRecordCount() - 1);
                return -1;
            }
            ++fields;
            // No terminator follows the final field, so its end slot is set one past the last byte
            // to keep end - start - 1 equal to the field length.
            this.writeOffset(this.position() + 1L);
            return fields;
        }
    }

    private synchronized String readCell(final int sqlType, final int slot, final String encoding) throws SQLException {
        final long offset = this.readOffset(slot);
        // Slot and slot + 1 bound one field, and the length leaves out its terminator byte.
        final long offset2 = this.readOffset(slot + 1);
        return this.readText(sqlType, offset, offset2, (int)(offset2 - offset - 1L), encoding);
    }

    private synchronized String readText(final int sqlType, final long start, final long end, final int length, final String encoding) throws SQLException {
        // Zero length is an empty cell, and a negative length comes from -1 padding offsets. Only
        // an empty real cell (end > 0) of a LONGVARCHAR (-1) column yields "".
        if (length <= 0) {
            if (end > 0L && sqlType == -1) {
                return "";
            }
            return null;
        }
        else {
            // The buffer only grows; it is never shrunk.
            if (length > this.lineBuffer.length) {
                this.lineBuffer = new byte[length];
            }
            this.seekTo(start);
            this.mappedBuffer.get(this.lineBuffer, 0, length);
            if (encoding == null) {
                // With no encoding, the platform default charset decodes the bytes.
                return new String(this.lineBuffer, 0, length);
            }
            try {
                return new String(this.lineBuffer, 0, length, encoding);
            }
            catch (UnsupportedEncodingException ex) {
                // An encoding name the JVM does not support is handed to
                // CharsetUtil.decodeWithFallback.
                return CharsetUtil.decodeWithFallback(this.lineBuffer, 0, length, encoding);
            }
        }
    }

    protected MappedTextTable(final String name, final LocalFile localFile, final ColumnMeta tableInfo, final int mode, final OpenOptions openOptions, final java.io.RandomAccessFile file, final MappedByteBuffer mappedBuffer, final long fileLength) throws SQLException {
        // Order matters below: the mark and comment lines set dataOffset, the index storage and
        // rowTerminator must exist before the first scanRecord, and columns must be known before
        // loading starts.
        super(name, localFile.getCanonicalPath(), mode, openOptions.timeout, openOptions.delayedCloseMillis);
        this.cache = new HandleTable();
        this.loading = false;
        this.memoryLimit = 100000;
        this.longBuffer = new byte[8];
        this.lineBuffer = new byte[1024];
        this.columnIndex = null;
        this.columnMap = null;
        this.tableInfo = null;
        // The overflow chunk size is a quarter of maxCacheSize, but at least 262144 bytes.
        this.chunkSize = openOptions.maxCacheSize / 4;
        if (this.chunkSize < 262144) {
            this.chunkSize = 262144;
        }
        this.file = file;
        this.mappedBuffer = mappedBuffer;
        this.tableInfo = tableInfo;
        this.lineSeparator = tableInfo.session.lineSeparator;
        // An empty separator is replaced by CR and LF, either ending a line (Session.ANY_LINE_END,
        // as the platform's separator on the release's home platform). So is one that starts with
        // CR or LF and is either one byte long or has CR or LF as its second byte.
        if (this.lineSeparator == ErrorFactory.noTerminator() || (this.lineSeparator[0] == 13 || this.lineSeparator[0] == 10) && (this.lineSeparator.length == 1 || this.lineSeparator[1] == 13 || (this.lineSeparator[1] & 0xFF) == 0xA)) {
            this.lineSeparator = Session.ANY_LINE_END;
        }
        this.encoding = openOptions.encoding;
        // dataOffset counts the bytes before the first data row; the mark, the comment lines and
        // the header line each move it forward.
        tableInfo.dataOffset = 0;
        final byte[] array = new byte[4];
        try {
            file.seek(0L);
            file.read(array);
            this.bomType = CharsetUtil.detectBomType(array);
            // A non-negative type both skips the mark's bytes and replaces the configured encoding
            // with the mark's.
            if (this.bomType >= 0) {
                final byte[] bomBytes = CharsetUtil.bomBytes(this.bomType);
                if (bomBytes != null) {
                    tableInfo.dataOffset += bomBytes.length;
                }
                this.encoding = CharsetUtil.bomEncoding(this.bomType);
            }
        }
        catch (IOException ex) {}
        // Skip the configured number of leading comment lines
        if (tableInfo.session.commentLines > 0) {
            int i = 0;
            int offset = tableInfo.dataOffset;
            try {
                this.seekTo(offset);
                while (i < tableInfo.session.commentLines) {
                    final byte value = this.mappedBuffer.get();
                    ++offset;
                    // A byte matching the separator's last byte ends a line. A first-byte match
                    // also ends one and consumes the next byte when it is the separator's last
                    // byte; any other byte is left to the following line.
                    if (value == this.lineSeparator[this.lineSeparator.length - 1]) {
                        ++i;
                    }
                    else {
                        if (value != this.lineSeparator[0]) {
                            continue;
                        }
                        ++i;
                        if (this.mappedBuffer.get() != this.lineSeparator[this.lineSeparator.length - 1]) {
                            this.seekTo(offset);
                        }
                        else {
                            ++offset;
                        }
                    }
                }
            }
            catch (BufferUnderflowException ex2) {}
            // Reaching the end of the file before every comment line was seen fails the open.
            if (i < tableInfo.session.commentLines) {
                throw ErrorFactory.create("Failed to find predefined comment", 139264);
            }
            tableInfo.dataOffset = offset;
        }
        // The index storage is created only now because the scanRecord calls below write into it.
        this.memoryOffsets = new LongList(100);
        this.overflowFile = ArchiveData.create(openOptions, this.chunkSize);
        this.rowTerminator = tableInfo.session.separator[0];
        if (tableInfo.columns == null) {
            // Reused as a template for every discovered column, with its name reset on each pass.
            final ColumnInfo columnInfo = new ColumnInfo(-1, 0, 0, null);
            // The first line gives the starting column count; its slots stay in the index from
            // slot 0 until loadAll clears it, which lets the header cells be read below.
            int columnCount = this.scanRecord(tableInfo.dataOffset);
            if (columnCount <= 0) {
                // An empty file takes its column count from the session and cannot have a header.
                columnCount = tableInfo.session.emptyFileColumnCount;
                tableInfo.session.header = false;
            }
            else if (tableInfo.session.header) {
                tableInfo.dataOffset = (int)this.position();
            }
            // Negative means a fixed count of its absolute value, 0 means scan every line, and a
            // positive value caps the lines examined including the first: 3 scans the first line
            // and two more, keeping the widest count.
            int scanLines = tableInfo.session.maxScanRowsForColumnCount;
            if (scanLines >= 0) {
                if (scanLines == 0) {
                    scanLines = Integer.MAX_VALUE;
                }
                for (int j = 1; j < scanLines; ++j) {
                    final int record = this.scanRecord(this.position());
                    if (record < 0) {
                        break;
                    }
                    if (columnCount < record) {
                        columnCount = record;
                    }
                }
            }
            else {
                columnCount = -scanLines;
            }
            tableInfo.columns = new DbColumn[columnCount];
            for (int k = 0; k < tableInfo.columns.length; ++k) {
                columnInfo.setColumnName(null);
                // A header cell is read only when slot k + 1 is indexed; if no cell is read or it
                // reads as null, the name falls back to columnN, numbered from 1.
                if (tableInfo.session.header && this.getRecordCount() > k + 1) {
                    String cell = this.readCell(columnInfo.getSqlType(), k, this.encoding);
                    if (cell != null) {
                        cell = cell.trim();
                    }
                    columnInfo.setColumnName(cell);
                }
                if (columnInfo.getColumnName() == null) {
                    columnInfo.setColumnName(new StringBuffer().append("column").append(k + 1).toString());
                }
                (tableInfo.columns[k] = new DbColumn(columnInfo, tableInfo, this.encoding)).scale = k;
            }
        }
        else if (tableInfo.session.header) {
            // Columns are already defined, so the header line is only stepped over.
            this.scanRecord(tableInfo.dataOffset);
            tableInfo.dataOffset = (int)this.position();
        }
        this.columnIndex = new ColumnIndex(tableInfo.columns.length << 2, true);
        this.columnMap = new IntIndexMap(tableInfo.columns.length);
        int visibleCount = 0;
        for (int l = 0; l < tableInfo.columns.length; ++l) {
            // Columns named _StuffedColumn in any letter case get that exact spelling and are kept
            // out of the name index and the visible count, so they cannot be found by name.
            if ("_StuffedColumn".equalsIgnoreCase(tableInfo.columns[l].columnName)) {
                tableInfo.columns[l].columnName = "_StuffedColumn";
            }
            else {
                this.columnIndex.put(tableInfo.columns[l].columnName, tableInfo.columns[l].scale);
                this.columnMap.put(l, visibleCount++);
            }
        }
        // columnCount counts visible columns only, while columns.length, which sets the slots per
        // row, still includes _StuffedColumn entries.
        tableInfo.columnCount = visibleCount;
        // With no visible columns nothing is indexed or typed.
        if (tableInfo.columnCount > 0) {
            // Files over 32768 bytes are indexed on a daemon thread so the constructor can return
            // early; loading is set before start so waiters block from the outset.
            if (fileLength > 32768L) {
                final Thread thread = new Thread(this);
                thread.setDaemon(true);
                this.loading = true;
                thread.start();
            }
            else {
                this.loadAll();
            }
            if (!tableInfo.session.checkHeaderMatch && tableInfo.session.maxScanRows >= 0) {
                this.sampleColumns(this.encoding);
            }
        }
    }

    /**
     * Narrows each column's candidate types from sampled rows, then sets the type, size and
     * precision of every column and the total record length.
     */
    private void sampleColumns(final String encoding) throws SQLException {
        int sampleRows = this.tableInfo.session.maxScanRows;
        if (sampleRows == 0) {
            sampleRows = Short.MAX_VALUE;
        }
        // Every column starts with all seven candidate types, which the DbColumn calls below may
        // remove.
        final IntList[] candidates = IntList.createArray(this.tableInfo.columns.length, 6);
        for (int i = 0; i < candidates.length; ++i) {
            candidates[i].addAll(MappedTextTable.sqlTypes);
        }
        while (this.loading && this.getRecordCount() / (this.tableInfo.columns.length + 1) < sampleRows) {
            try {
                Thread.sleep(1L);
            }
            catch (InterruptedException ex) {}
        }
        // Clamps the sample to the rows actually indexed when the file is shorter.
        if (sampleRows > this.getRecordCount() / (this.tableInfo.columns.length + 1)) {
            sampleRows = this.getRecordCount() / (this.tableInfo.columns.length + 1);
        }
        int cellCount = 0;
        int[][] precisions = null;
        // maxScanRows 0 selects precision mode, where each column keeps a two-int precision record
        // updated from every cell's byte length.
        if (this.tableInfo.session.maxScanRows == 0) {
            precisions = new int[this.tableInfo.columns.length][2];
        }
        // Rows are 1-based: (j - 1) * (columns.length + 1) is the row's first slot and scale picks
        // the field within it.
        for (int j = 1; j <= sampleRows; ++j) {
            int exhaustedColumns = 0;
            for (int k = 0; k < this.tableInfo.columns.length; ++k) {
                ++cellCount;
                if (candidates[k].getSize() == 0) {
                    ++exhaustedColumns;
                }
                else if (precisions == null) {
                    DbColumn.parseStringValue(candidates[k], this.readCell(this.tableInfo.columns[k].getSqlType(), (j - 1) * (this.tableInfo.columns.length + 1) + this.tableInfo.columns[k].scale, encoding), encoding, this.tableInfo);
                }
                else {
                    final int slot = (j - 1) * (this.tableInfo.columns.length + 1) + this.tableInfo.columns[k].scale;
                    final long offset = this.readOffset(slot);
                    final long offset2 = this.readOffset(slot + 1);
                    final int length = (int)(offset2 - offset - 1L);
                    DbColumn.adjustPrecision(candidates[k], precisions[k], length, this.readText(this.tableInfo.columns[k].getSqlType(), offset, offset2, length, encoding), encoding, this.tableInfo);
                }
            }
            // Stops early once no column has candidates left.
            if (exhaustedColumns == this.tableInfo.columns.length) {
                break;
            }
        }
        this.tableInfo.recordLength = 0;
        for (int l = 0; l < this.tableInfo.columns.length; ++l) {
            final DbColumn dbColumn = this.tableInfo.columns[l];
            // precision is first set to the running record length, the column's offset within the
            // record, before initByType runs.
            dbColumn.precision = this.tableInfo.recordLength;
            // A type is picked only when sampling removed some but not all candidates; an
            // untouched or emptied list keeps the column's type, unless precision mode forces
            // VARCHAR (12) with the measured precision.
            if (candidates[l].getSize() > 0 && candidates[l].getSize() < MappedTextTable.sqlTypes.length) {
                DbColumn.initByType(dbColumn, DbColumn.selectType(candidates[l]), (precisions == null) ? null : precisions[l], this.tableInfo);
            }
            else if (precisions != null) {
                DbColumn.initByType(dbColumn, 12, precisions[l], this.tableInfo);
            }
            this.tableInfo.recordLength += dbColumn.getSize();
        }
    }

    public void run() {
        try {
            this.loadAll();
        }
        catch (SQLException ex) {
            // Failures are printed rather than thrown because run has no caller to report to;
            // loading is still cleared so waiting readers return.
            System.err.println(ex);
        }
        finally {
            this.loading = false;
        }
    }

    private void loadAll() throws SQLException {
        // Clears the slots left by column discovery so the index starts at the first data row.
        this.truncate(0L);
        long dataOffset = this.tableInfo.dataOffset;
        while (true) {
            final int scanRecord;
            // Scanning and reading position share one lock so a concurrent cell read cannot move
            // the mapped buffer between them.
            synchronized (this) {
                scanRecord = this.scanRecord(dataOffset);
                if (scanRecord < 0) {
                    break;
                }
                dataOffset = this.position();
            }
            // Pad short records and cut long ones to the column count
            final int missing = this.tableInfo.columns.length - scanRecord;
            if (missing > 0) {
                for (int i = 0; i < missing; ++i) {
                    this.writeOffset(-1L);
                }
            }
            else {
                if (missing >= 0) {
                    continue;
                }
                this.truncate(this.getRecordCount() + missing);
            }
        }
    }

    public void release() throws SQLException {
        this.closeFile();
    }

    protected void closeFile() throws SQLException {
        // file is set to null even when close fails, and the overflow store is released once, so a
        // second call does nothing.
        if (this.file != null) {
            try {
                this.file.close();
            }
            catch (IOException ex) {}
            finally {
                this.file = null;
            }
        }
        if (this.overflowFile != null) {
            this.overflowFile.release();
            this.overflowFile = null;
        }
    }

    protected int findColumn(final String name) throws SQLException {
        // columnIndex yields a file position that columnMap turns into the result index; a
        // negative value means the name is unknown and is returned as it is.
        final int value = this.columnIndex.get(name);
        if (value >= 0) {
            return this.columnMap.resolveIndex(value);
        }
        return value;
    }

    protected ResultValue getColumnValue(final SqlStatement sqlStatement, final int column, final String encoding) throws SQLException {
        // columnMap.get turns the result column into the file column that picks the DbColumn.
        return this.createResultValue(sqlStatement, column, sqlStatement, this.columnMap.get(column), encoding);
    }

    protected TextIndexEntry createResultValue(final FilterSource filterSource, final int column, final ColumnDef columnDef, final int fileColumn, final String encoding) throws SQLException {
        String effectiveEncoding = encoding;
        // A file with a byte-order mark is always decoded in the mark's encoding.
        if (this.bomType >= 0) {
            effectiveEncoding = this.encoding;
        }
        final TextIndexEntry textIndexEntry = new TextIndexEntry(this, filterSource, column, columnDef, this.tableInfo.columns[fileColumn], effectiveEncoding);
        textIndexEntry.setNullable(1);
        return textIndexEntry;
    }

    protected Object readColumnValue(final int row, final DbColumn dbColumn, final String encoding) throws SQLException {
        String effectiveEncoding = encoding;
        if (this.bomType >= 0) {
            effectiveEncoding = this.encoding;
        }
        // With 3 columns, row 2 and scale 1 read slots 5 and 6.
        return this.readCell(dbColumn.getSqlType(), (row - 1) * (this.tableInfo.columns.length + 1) + dbColumn.scale, effectiveEncoding);
    }

    protected static MappedTextTable open(final String name, final LocalFile localFile, final ColumnMeta columnMeta, final int mode, final OpenOptions openOptions) throws SQLException {
        try {
            final java.io.RandomAccessFile openRandomAccessFile = localFile.openRandomAccessFile("r");
            try {
                final long length = localFile.length();
                // Mapping is limited to files below 2^30 bytes so buffer positions fit in an int;
                // larger files go to LargeTextTable.
                if (length <= 1073741823L) {
                    return new MappedTextTable(name, localFile, columnMeta, mode, openOptions, openRandomAccessFile, openRandomAccessFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0L, length), length);
                }
                return new LargeTextTable(name, localFile, columnMeta, mode, openOptions, openRandomAccessFile, length);
            }
            catch (SQLException ex) {
                // A failed construction closes the file before the error propagates; after a
                // successful return the table owns it.
                try {
                    openRandomAccessFile.close();
                }
                catch (IOException ignored) {
                }
                throw ex;
            }
        }
        catch (IOException ex) {
            throw ErrorFactory.create(ex.toString(), 393216);
        }
    }

    static {
        // java.sql.Types INTEGER, BIGINT, DOUBLE, DATE, TIME, TIMESTAMP and BIT, the candidates
        // each column starts with during sampling.
        sqlTypes = new int[] { 4, -5, 8, 91, 92, 93, -7 };
    }
}
