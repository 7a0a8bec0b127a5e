/*
 * Stores a text table as fixed-length byte records after a header of record.dataOffset bytes, and
 * serves reads, inserts, updates, deletes, packing, truncation, index rebuilds and column changes
 * over them. loadTable picks how the data file is read: a plain ChunkBuffer, a TextRecordFile when
 * the layout has a session, or a VariableLengthCursor. It also builds the column lookup, the blank
 * record and the list of default-expression columns that the write methods share. Each write
 * updates the index set, then the data bytes, then the memory index; with autoCommit off it is
 * also recorded as a RecordChange, which commitChange or rollbackChange later applies or undoes
 * for buffered record sets. A state field moves between idle, loading, loaded and closing so
 * ensureLoaded runs loadTable once, and tables are shared through one static ResourceCache keyed
 * by file and open mode.
 */
package com.valsalia.sql.text;

import com.valsalia.aggregate.ExprUtil;
import com.valsalia.aggregate.RecordPageBuffer;
import com.valsalia.collect.AbstractObjectList;
import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ColumnIndex;
import com.valsalia.collect.Constants;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntIndexMap;
import com.valsalia.collect.IntList;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.collect.ObjectList;
import com.valsalia.collect.RowCache;
import com.valsalia.collect.TypeConverter;
import com.valsalia.concurrent.BaseFile;
import com.valsalia.concurrent.ChunkBuffer;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.FileOpener;
import com.valsalia.concurrent.FileContent;
import com.valsalia.concurrent.LargeObjectFile;
import com.valsalia.concurrent.MemoryStorage;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.OperationState;
import com.valsalia.concurrent.ResourceCache;
import com.valsalia.concurrent.ResourceHandle;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BaseRecordSet;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.BufferedRecordSet;
import com.valsalia.sql.CacheEntry;
import com.valsalia.sql.ColumnDef;
import com.valsalia.sql.ColumnFilter;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.ResultValue;
import com.valsalia.sql.ConnectionHandle;
import com.valsalia.sql.FileContext;
import com.valsalia.sql.FilterSource;
import com.valsalia.sql.HandleTable;
import com.valsalia.sql.IndexCatalog;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.IndexMaintainer;
import com.valsalia.sql.Record;
import com.valsalia.sql.RecordChange;
import com.valsalia.sql.RecordCursor;
import com.valsalia.sql.ResultSetBase;
import com.valsalia.sql.RowIndexSet;
import com.valsalia.sql.StatementBase;
import com.valsalia.sql.SubqueryValue;
import com.valsalia.codec.ArrayShifter;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Types;

/**
 * A fixed-width text table. Records are byte images found at headerLength + (n - 1) *
 * recordLength. Stuffed files go through TextRecordFile and variable-length files through
 * VariableLengthCursor. LOB values live inline in the record or in a LargeObjectFile.
 */
class FixedWidthTextTable extends BaseTable {

    // Resource cache should be persistent, won't change
    // during a whole application's running time
    private static transient ResourceCache resourceCache = new ResourceCache(new CursorFactory());
    /**
     * Opened by ensureIndexes only for a non-stuffed table on a real file; closeIndexes closes it
     * and sets it back to null, and every write method skips index work while it is null.
     */
    protected TextIndexSet indexSet; //the current indexFiles
    /** The indexes kept in memory; none is built in this release (null). */
    protected MemoryIndex memoryIndex;

    // the data file
    private ChunkBuffer dataBuffer = null;

    /**
     * The table layout: columns with their offsets, record length, data offset and flags. It is
     * handed out as the cached structure, and loadTable and alterTable change its columns in
     * place.
     */
    protected ColumnMeta record = null;
    /**
     * Made once by loadTable and kept across reloads; writeLobColumns keys it to a record before
     * default expressions run, holding its monitor while it does so, because the one context is
     * shared by all callers.
     */
    private FileContext fileContext = null;
    /**
     * Numbers of the columns whose default expression loadTable bound for evaluation on each new
     * record; null when no column has one.
     */
    private int[] lobColumns = null;
    /**
     * One flag per column, indexed like record.columns; a set flag makes writeLobColumns pass over
     * that column once and clear the flag.
     */
    private boolean[] skipFlags = null;
    // Column Index
    private volatile ColumnIndex columnIndex = null;
    /**
     * Filled by loadTable with each real column number paired with its visible number; the visible
     * numbers leave out _StuffedColumn.
     */
    private IntIndexMap columnMap = null;//Column Index Mapping Real Column Number

    /**
     * This is 2^30 - 1. It is used as rowCount when the file length cannot give the record count
     * (stuffed and variable-length files); zap and readRecords check for it and replace it with a
     * real count.
     */
    private final static int MAX_ROW_NUMBER = 1073741823;
    private int rowCount = 0;//The current number of records
    // The highest row number handed out by nextRowNumber since the last load or zap
    private int reservedRow = 0;

    // 1 idle, 2 loading, 3 loaded, 4 closing
    private int state = 1;

    /**
     * Holds LOB values of 20 bytes or more. It is a .lob sibling of the data file when
     * needsLobFile is true, else a memory file that closeResources deletes. It stays null when the
     * layout has neither LOB columns nor variable-length records.
     */
    protected LargeObjectFile lobStore = null;

    //////////////////////DBTable Cache//////////////////////
    protected ResourceCache getPool() {
        // Every instance answers the one class-wide cache.
        return resourceCache;
    }

    protected static ResourceCache getResourceCache() {
        return resourceCache;
    }

    /**
     * The layout may be shared from the cache only when it has no session or its session is marked
     * shareable; otherwise null is returned and nothing is shared.
     */
    public Object getCachedStructure() {
        return record == null ? null :
                (record.session == null || record.session.shareable) ? record : null;
    }

    /**
     * Empties the shared cache for every table of this class, not just this instance.
     */
    protected static final void clearResourceCache() {
        resourceCache.clear();
    }

    /**
     * Looks the table up in, or opens it through, the shared cache under a key built from the file
     * and open mode i; the file, session and metadata travel to the cache's factory as one
     * argument array. The cache answers with a table, the Constants.TIMEOUT sentinel once
     * options.timeout has passed, or anything else when no structure is known for the file.
     */
    protected final static Object openTable(int i, FileNode f, Session session,
            TextDatabaseMetaData dbMeta, int i1, OpenOptions options)
            throws SQLException {
        String key = AbstractTable.buildPrefixKey(f, i);
        Object t = resourceCache.loadEntry(key, i,
                new Object[]{f, session, dbMeta}, i1, options);
        if (t instanceof FixedWidthTextTable){
            return (FixedWidthTextTable)t;
        }else if (t instanceof MappedTextTable){
            return (MappedTextTable)t;
        }else if (t == Constants.TIMEOUT) {
            throw ErrorFactory
                    .create("Timeout Interrupted Exception: beyond " +
                            options.timeout + " msecs to open a table of " +
                            f.getCanonicalPath() + ".",
                            721152);
        } else {
            throw ErrorFactory
                    .create("The table structure of Text Table " +
                            f +
                            " is unknown. " +
                            "Please use CREATE TABLE to define a table structure once.",
                            212992);
        }
    }

    /**
     * To close this Database Table
     */
    public void close() throws SQLException {
        // dataFile, columnIndex and handleTable are dropped even when closing fails.
        try {
            // The base class closes first; the table's own buffers, LOB store and indexes follow.
            super.close();
            closeResources();
        } finally {
            dataFile = null;
            columnIndex = null;
            handleTable = null;
        }
    }

    private synchronized void closeResources() throws SQLException {
        try {
            // State 4 marks closing, so ensureLoaded polls instead of loading while it is set; the
            // finally block returns the state to idle even when a close step throws.
            state = 4;
            if (dataBuffer != null) {
                try {
                    dataBuffer.close();
                } finally {
                    // Cleared even when close fails, so getOpenBuffer reports the table as closed
                    // rather than handing out a dead buffer.
                    dataBuffer = null;
                }
            }
            if (lobStore != null) {
                try {
                    // The handle is taken before closing so the file can still be deleted
                    // afterwards.
                    FileNode f = lobStore.getHandle();
                    lobStore.close();
                    // Without a .lob companion (stuffed table, memory storage, or variable-length
                    // records only), the store lives in the memory file that loadTable created,
                    // and that file is deleted here. Close and delete errors are ignored.
                    if (!needsLobFile()) {
                        f.delete();
                    }
                } catch (Exception e) {
                } finally {
                    lobStore = null;
                }
            }
            closeIndexes();
        } finally {
            state = 1;
        }
    }

    protected void closeIndexes() {
        // Closes this table's TextIndexSet, ignoring its errors, before the base class closes its
        // own indexes; the reference is cleared either way.
        if (indexSet != null) {
            try {
                indexSet.close();
            } catch (Exception e) {
            } finally {
                indexSet = null;
            }
        }
        super.closeIndexes();
    }

    /** Whether the table is virtual: its layout made from the CSV settings alone, for a directory, not read from a data file (ColumnMeta.synthetic). */
    protected boolean isVirtual() {
        return record.synthetic;
    }

    protected boolean isIndexed() {
        // A session in the layout selects the stuffed format: loadTable then wraps the data in
        // TextRecordFile, ensureIndexes opens no TextIndexSet, and most branches below test this.
        return record.session != null;
    }

    /**
     * Evaluates the default expressions of the columns in lobColumns into datas. fileContext is
     * first keyed to record i and datas so the bound expressions read this record. A column whose
     * skipFlags entry is set is passed over once and its flag cleared; with no such columns
     * nothing happens.
     */
    private void writeLobColumns(int i, byte[] datas, String preamble) throws SQLException {
        if (lobColumns != null) {
            synchronized (fileContext) {
                fileContext.setKey(i, datas, 0, getRecordLength());
                for (int i1 = 0; i1 < lobColumns.length; i1++) {
                    int col = lobColumns[i1];
                    if (skipFlags[col]) {
                        skipFlags[col] = false;
                        continue;
                    }
                    DbColumn c = record.columns[col];
                    DbColumn.writeValue(
                            datas, c.precision,
                            c.getSize(), c, 32, preamble);
                }
            }
        }
    }

    protected int indexOfColumn(ColumnFilter f, String columnName) throws SQLException {
        // findColumn answers the number stored with the name in columnIndex; columnMap then
        // translates it between real and visible column numbers. A negative miss is returned
        // unchanged.
        int i = findColumn(columnName);
        return i >= 0 ? columnMap.getValue(i) : i;
    }

    protected ResultValue buildPlan(ColumnFilter fs, int i, String columnName) throws SQLException {
        // The column index for record.columns is taken from columnMap's key for position i.
        return buildFilteredPlan(fs, i, fs, columnMap.getKey(i),
                columnName);
    }

    protected int findColumn(String columnName) {
        // Exact lookup first. On a miss, a name with a leading or trailing space is trimmed and
        // looked up again, so " price " finds "price". A null or empty name, or one without outer
        // spaces, returns the negative miss.
        int i = columnIndex.indexOf(columnName);
        return (i < 0 && columnName != null && columnName.length() > 0 &&
                (columnName.charAt(0) == ' ' ||
                        columnName.charAt(columnName.length() - 1) == ' ')) ?
                findColumn(columnName.trim()) : i;
    }

    protected Object readValue(byte[] datas, int i, int i1, com.valsalia.sql.common.ColumnBase field, int i2,
            String preamble)
            throws SQLException {
        // A TextIndexEntry is unwrapped to its column context first, so index plan entries and
        // plain columns decode through the same path.
        if (field instanceof TextIndexEntry) {
            field = ((TextIndexEntry) field).context;
        }
        return decodeColumn(datas, i, (DbColumn) field, i2, preamble);
    }

    /**
     * Decodes a LOB slot by its first byte. 0 means null. A negative tag means the bytes sit in
     * the stuffed data file, with an 8-byte offset at i+1 and a 3-byte length at i+9. A tag from 1
     * to 19 is the length of bytes stored inline right after it. Any other value means a 4-byte
     * LargeObjectFile id follows.
     */
    private byte[] readLobBytes(byte[] datas, int i) throws SQLException {
        byte[] data;
        int len;
        switch (datas[i]) {
            case 0:
                data = null;
                break;
            default:
                // Example: with a negative tag, the 8 bytes from i+1 give the offset and the 3
                // bytes from i+9 the length in the stuffed file, so the slot spans 12 bytes.
                if (datas[i] < 0) { //STUFF
                    long off = ByteCodec.readLong(datas, i + 1, 8);
                    len = ByteCodec.readInt(datas, i + 9, 3);
                    data = ((TextRecordFile)dataBuffer).readRawBytes(off, len);
                } else if (datas[i] < 20) {
                    data = ArrayOps.copyRange(datas, i + 1,
                            datas[i]);
                } else {
                    // writeLobValue writes tag 20 for this case, followed by the block id that
                    // LargeObjectFile.write returned.
                    data =
                            lobStore.readBlock(ByteCodec.readInt(datas, i + 1, 4));
                }
                break;
        }
        return data;
    }

    private Object decodeColumn(byte[] datas, int i, DbColumn field, int i1,
            String preamble)
            throws SQLException {
        Object value;
        // checkOpen runs first, so a closed table raises an error instead of decoding. The offset
        // is then moved to the column's start (precision).
        checkOpen();
        i = i + field.precision;
        if (field.lobType) {
            byte[] bytes = readLobBytes(datas, i);
            // The four long and LOB SQL types return their raw bytes; any other LOB-stored column
            // holds a serialized object, which is deserialized.
            switch (field.getSqlType()) {
                case Types.LONGVARBINARY:
                case Types.LONGVARCHAR:
                case Types.BLOB:
                case Types.CLOB:
                    return bytes;
                default:
                    value = TypeConverter.deserialize(bytes);
            }
        } else {
            // Non-LOB columns are decoded in place from the column's offset and size.
            value = DbColumn.decodeValue(datas, i,
                    field.getSize(), field, i1,
                    preamble);
        }
        return value;
    }

    //////////////////////Real Database Table//////////////////////////
    protected FixedWidthTextTable(String name, FileNode f, ColumnMeta record, int accessMode,
            int lockType, int memoryIndexMode,
            int realMemoryIndexMode, int rowCacheMode) throws SQLException {
        // Only stores the layout; no file is opened until ensureLoaded calls loadTable.
        super(name, f, accessMode, lockType, memoryIndexMode, realMemoryIndexMode, rowCacheMode);
        this.record = record;
    }

    protected synchronized void ensureLoaded(OpenOptions options) throws SQLException {
        // loadTable runs only from idle (1). State 2 is set first, and the finally block resets it
        // to 1 when loadTable throws, so a later call retries. In any other state the method
        // sleeps 20 ms at a time and fails once more than options.timeout ms have passed; with
        // timeout 100 it fails after the sixth sleep, at 120 ms.
        checkOpen();
        int timeMs = 0;
        while (state != 3) {
            if (state == 1) {
                state = 2;
                try {
                    loadTable(options);
                    state = 3;
                } finally {
                    if (state == 2) {
                        state = 1;
                    }
                }
                break;
            } else {
                try {
                    Thread.sleep(20);
                    timeMs += 20;
                } catch (InterruptedException e) {
                }
                if (timeMs > options.timeout) {
                    throw ErrorFactory
                            .create("Timeout Interrupted Exception: beyond " +
                                    options.timeout + " msecs to initialize a table of "
                                    + getTableName() + ".",
                                    721152);
                }
            }
        }
    }

    public synchronized boolean upgradeAccessMode(int accessMode) throws SQLException {
        try {
            if (this.accessMode == accessMode) {
                return true;
            }
            // The data buffer decides whether the new mode is possible; on refusal nothing changes
            // and false is returned.
            if (dataBuffer.canAccessMode(accessMode)) {
                checkOpen();
                this.accessMode = accessMode;
                // The LOB store follows the new mode before the index cache is resized.
                if (lobStore != null) {
                    lobStore.setMode(accessMode);
                }
                if (indexSet != null) {
                    indexSet.setCacheSize(accessMode);//after accessMode is set
                }
                return true;
            }
            return false;
        } catch (SQLException e) {
            // Any SQLException, including checkOpen's, is wrapped with a message that names the
            // move from read to read-write.
            throw ErrorFactory
                    .wrap("Failed to upgrade the access mode of " +
                            getTableName() +
                            " table from \"r\" to \"rw\"",
                            e);
        }
    }

    /** No record follows the data offset (the header and comment lines): the TextTable view's isEmpty. */
    protected boolean isEmpty() throws SQLException {
        return dataBuffer.length() <= record.dataOffset;
    }

    /**
     * Every change to rowCount goes through here: loads, scans that reach the end, row reservation
     * and zap.
     */
    private void setRowCount(int i) {
        rowCount = i;
    }

    protected int getRecordLength() {
        return record.recordLength;
    }

    public int getColumnCount() {
        // After loadTable this count leaves out _StuffedColumn, while record.columns still
        // includes it.
        return record.columnCount;
    }

    protected boolean needsLobFile() {
        // A separate .lob file is used only for a non-stuffed table with LOB columns stored on
        // disk; the other cases keep LOB values in a memory file or have none.
        return !isIndexed() && record.hasLob &&
                !(getTableFile() instanceof MemoryStorage);
    }

    private void loadTable(OpenOptions options) throws SQLException {
        FileNode f;

        try {
            // A LOB store is needed for LOB columns and for variable-length records; stuffed
            // tables also get one, passed to TextRecordFile.
            if (record.hasLob || record.variableLength) {
                if (needsLobFile()) {
                    f = getTableFile().withExtension("lob");
                    lobStore = new LargeObjectFile(f, accessMode, lockType, options);
                } else { //memory lob storage
                    f = FileOpener.createMemoryFile("MEMLOB", options);
                    FileOpener.create(f, FileContent.ofLength(0), 3, options);
                    lobStore = new LargeObjectFile(f, 3, lockType, options);
                }
            }
            // Reservations restart with each load, so nextRowNumber counts from the file again.
            reservedRow = 0;
            encoding = options.encoding;
            // The raw buffer is opened first and then wrapped, so the wrappers read through it.
            dataBuffer = FileOpener.open(dataFile, accessMode, lockType, options);
            if (isIndexed()) {
                dataBuffer =
                        new TextRecordFile(dataBuffer, dataFile, record,
                                lobStore, accessMode, lockType, options,
                                false);
                // The row count of a stuffed or variable-length file cannot be derived from its
                // length, so MAX_ROW_NUMBER is used as an upper bound until readRecords finds the
                // real end.
                setRowCount(MAX_ROW_NUMBER);
            } else if (record.variableLength) {
                dataBuffer =
                        new VariableLengthCursor(dataBuffer, dataFile, record,
                                lobStore, accessMode, lockType,
                                options);
                setRowCount(MAX_ROW_NUMBER);
            } else {
                // Fixed-length files count their rows from the file length now.
                getMaxLength(true, options.timeout);
            }

            //Initialize the blank Record and Blob Record
            blankRecord = new byte[record.recordLength];
            // With lightStructure, the last byte of each record is the deletion flag; a space here
            // leaves new records undeleted, while deleteOrRecall writes '*'.
            if (record.lightStructure) {
                blankRecord[record.recordLength - 1] = 32;
            }

            //Initialize the FileContext
            if (fileContext == null) {
                fileContext = new FileContext(this);
            }

            //Initialize column definition information
            columnIndex = new ColumnIndex(record.columns.length << 2, true);
            columnMap = new IntIndexMap(record.columns.length);
            int i = 0;
            // Check again for Internal Stuffed Column
            for (int i1 = 0; i1 < record.columns.length; i1++) {
                // Any case of _StuffedColumn is normalised to that exact literal and kept out of
                // the name lookup and columnMap, so it never counts in columnCount. Example:
                // columns id, name, _stuffedcolumn give columnCount 2. The reference comparisons
                // in isRecordEmpty and isBlankBytes rely on this literal.
                if ("_StuffedColumn"
                        .equalsIgnoreCase(record.columns[i1].columnName)) {
                    record.columns[i1].columnName = "_StuffedColumn";
                    continue;
                }
                columnIndex.put(record.columns[i1].columnName,
                        record.columns[i1].scale);
                columnMap.put(i1, i++);
            }
            record.columnCount = i;

            // Columns whose values come from default expressions
            IntList temp = new IntList(record.columns.length);
            com.valsalia.sql.common.ColumnDef columnDef =
                    new com.valsalia.sql.common.ColumnDef(getTableName());
            for (int i1 = 0; i1 < record.columns.length; i1++) {
                DbColumn fieldContext = record.columns[i1];
                // Columns with lobValueSet get neither a default expression nor a preset value.
                if (fieldContext.lobValueSet) {
                    continue;
                }
                // A default that is a separate expression is bound to fileContext and later
                // evaluated for each new record by writeLobColumns. A plain stored value is copied
                // once into blankRecord at the column's offset (precision).
                if (fieldContext.getDefaultValue() != null &&
                        fieldContext.getDefaultValue() != fieldContext.value) {
                    temp.add(i1);
                    IndexMaintainer.bindExpression(fieldContext.getDefaultValue(),
                            fileContext, this, columnDef);
                } else if (fieldContext.value != null) {
                    System.arraycopy(fieldContext.value, 0, blankRecord,
                            record.columns[i1].
                                    precision,
                            fieldContext.value.length);
                }
            }
            if (temp.getSize() > 0) {
                // lobColumns stays null when no column has an expression default, which makes
                // writeLobColumns do nothing.
                lobColumns = temp.toArray();
            }
            // One flag per column, all false to start.
            skipFlags = new boolean[record.columns.length];
        } catch (SQLException e) {
            throw ErrorFactory
                    .wrap("Failed to load table " + getTableName() +
                            ": " +
                            e.getMessage(),
                            e);
        }
    }

    /**
     * Cuts the file back to its header and clears LOB storage and all indexes. Returns the row
     * count from before the cut, counted first while it is still the MAX_ROW_NUMBER bound.
     */
    protected int zap(String preamble) throws SQLException {
        checkOpen();
        try {
            int i = getMaxLength(rowCount == MAX_ROW_NUMBER, 0);
            // Truncating at dataOffset keeps the header and comment lines and drops every record.
            dataBuffer.truncateAt(record.dataOffset);
            setRowCount(0);
            reservedRow = 0;
            // The LOB store restarts empty, since no record refers to it any longer.
            if (lobStore != null) {
                lobStore.initialize();
            }
            if (indexSet != null) {
                // Every index file is rebuilt, now over an empty table.
                int[] index = new int[indexSet.fileHandles.length];
                for (int i1 = 0; i1 < index.length; i1++) {
                    index[i1] = i1;
                }
                indexSet.rebuildIndexes(index, lockType,
                        preamble);
            }
            if (memoryIndex != null) {
                memoryIndex.reset();
            }
            return i;
        } catch (SQLException e) {
            throw ErrorFactory
                    .wrap("Failed to zap table " + getTableName() + ":" +
                            e.getMessage(),
                            e);
        }
    }

    protected final static int truncateTable(boolean exists, FileNode f,
            Session session,
            TextDatabaseMetaData dbMeta, int openMode, OpenOptions options,
            String preamble)
            throws SQLException {
        // A missing file counts as 0 rows when exists is set and is an error otherwise; a
        // directory is always an error.
        if (!f.exists()) {
            if (exists) {
                return 0;
            } else {
                throw ErrorFactory
                        .create("Failed to truncate table " + f +
                                " because it doesn't exist.",
                                212992);
            }
        } else if (!f.isFile()) {
            throw ErrorFactory
                    .create("Failed to truncate table " + f +
                            " because it is a directory, not a file.",
                            212992);
        }

        FixedWidthTextTable table = null;
        try {
            String key = AbstractTable.buildPrefixKey(f, openMode);
            // A table missing from the metadata's table cache has no known structure here, so 0 is
            // reported without opening it.
            if (dbMeta.tableCache.get(key) == null) {
                return 0;
            }
            table = (FixedWidthTextTable) openTable(openMode, f, session, dbMeta, 1,
                    options);
            // Loading comes before opening the indexes, so zap finds both the data buffer and the
            // index set it rebuilds.
            table.ensureLoaded(options);
            table.ensureIndexes(true, options);
            return table.zap(preamble);
        } finally {
            if (table != null) {
                // The table goes back to the shared cache even when zap throws.
                table.release(1, -1);
                table = null;
            }
        }
    }

    protected int packRecords(String preamble, int lineFeed, RecordCursor cursor,
            OpenOptions options) throws SQLException {
        checkOpen();
        FileNode fileNode = null;
        LargeObjectFile newLobStore = null;
        FileNode f = null;
        ChunkBuffer tempData = null;
        try {
            //add the lob file if needed
            int[] cols = null;
            // With LOB storage, a fresh store is made from a template file, and cols collects the
            // LOB column numbers (trimmed to their count). Only the values of kept records are
            // copied into the new store.
            if (lobStore != null) {
                fileNode = lobStore.createTemplate(lockType, options);
                newLobStore = new LargeObjectFile(fileNode, accessMode, lockType, options);
                cols = new int[record.columns.length];
                int count = 0;
                for (int i = 0; i < record.columns.length; i++) {
                    if (record.columns[i].lobType) {
                        cols[count++] = i;
                    }
                }
                if (cols.length != count) {
                    cols = ArrayOps.subArray(cols, 0, count);
                }
            }

            long off = 0;
            // Kept records go to a temporary data file. The header bytes (dataOffset) are copied
            // first so record offsets keep the same meaning.
            f = dataFile.createTempFile("TMPP", "bin");
            tempData = FileOpener.open(f, 0, lockType,
                    options);
            if (record.dataOffset > 0) {
                byte[] bytes = new byte[record.dataOffset];
                dataBuffer.readRange(0, bytes, 0, record.dataOffset);
                off = tempData.appendAt(off, bytes);
            }
            // The temporary file is wrapped the same way as the live one, so it is written in the
            // same format.
            if (isIndexed()) {
                tempData = new TextRecordFile(tempData, f, record,
                        newLobStore, accessMode, lockType, options,
                        false);
            } else if (record.variableLength) {
                tempData = new VariableLengthCursor(tempData, f, record,
                        newLobStore, accessMode, lockType, options);
            }
            int ptr_n = 0;
            int final_n = 0;
            int me;
            int me_n;
            int length;
            // n is the live row count; before the last batch it is taken again, so records
            // appended during the pack are included.
            int n = getMaxLength(true, options.timeout);
            for (int i = 1; i <= n; i += lineFeed) {
                if (i + lineFeed > n) {
                    n = getMaxLength(true, options.timeout);
                }
                // A null handle skips lock checks and reads bytes directly; me is the number of
                // records read, at most lineFeed.
                me = readRecords(null, i, lineFeed, cursor, 0);
                length = 0;
                me_n = 0;
                int t = 0;
                for (int j = 0; j < me; j++, t += record.recordLength) {
                    // Empty or deleted records are counted in ptr_n and left out; each kept record
                    // slides to the front of cursor.data.
                    if (isRecordEmpty(cursor, j)) {
                        ptr_n++;
                        continue;
                    }
                    // Example with lineFeed 3 and record 2 empty: record 3 moves from offset
                    // 2*recordLength to recordLength, and length ends at 2*recordLength.
                    ArrayShifter.move(cursor.data, t, length,
                            record.recordLength);
                    me_n++;
                    final_n++;
                    length += record.recordLength;
                }

                //to add new lob references
                if (cols != null) {
                    t = 0;
                    for (int i1 = 0; i1 < me_n; i1++, t += record.recordLength) {
                        for (int k = 0; k < cols.length; k++) {
                            // Each LOB slot is decoded through the old stores, which dataBuffer
                            // and lobStore still point at, and written again through the new store
                            // into the compacted bytes.
                            byte[] value = readLobBytes(cursor.data, t + record.columns[cols[k]].precision);
                            writeLobValue(cursor.data, t, newLobStore,
                                    record.columns[cols[k]], value, options.timeout);
                        }
                    }
                }

                // The compacted batch is appended at off, which then advances by its length.
                tempData.writeRange(off, cursor.data, 0, length);
                off += length;
            }
            // Both the temporary buffer and the old buffer are closed before any file is deleted
            // or renamed.
            tempData.close();
            tempData = null;

            dataBuffer.close();
            dataBuffer = null;
            // A stuffed table always takes the new file, and so does a table whose old LOB file is
            // longer than the new one, even when no record was removed.
            if (ptr_n == 0 && isIndexed()) {
                ptr_n++;
            }
            if (ptr_n == 0 && lobStore != null &&
                    lobStore.getHandle().length() > fileNode.length()) {
                ptr_n++;
            }

            // The data file is replaced only when something changed; otherwise the temporary copy
            // is deleted. The LOB files follow the same choice.
            if (ptr_n > 0) {
                dataFile.delete();
                f.renameTo(dataFile);
            } else {
                f.delete();
            }
            f = null;

            if (lobStore != null) {
                FileNode nLobFile = lobStore.getHandle();
                lobStore.close();
                lobStore = null;
                newLobStore.close();
                newLobStore = null;
                if (ptr_n > 0) {
                    nLobFile.delete();
                    fileNode.renameTo(nLobFile);
                } else {
                    fileNode.delete();
                }
                fileNode = null;
                nLobFile = null;
            }

            // The reload reopens the files now in place and recounts rows. Indexes are rebuilt and
            // refilled by reindexAll only when the files were swapped.
            loadTable(options);
            if (ptr_n > 0) {
                if (indexSet != null) {
                    int[] index = new int[indexSet.fileHandles.length];
                    for (int i = 0; i < index.length; i++) {
                        index[i] = i;
                    }
                    indexSet.rebuildIndexes(index, lockType, options.encoding);
                    reindexAll(indexSet.fileHandles, lockType, options);
                }
                if (memoryIndex != null) {
                    memoryIndex.reset();
                }
            }
            // Returns the number of removed records, or at least 1 when the files were swapped for
            // a stuffed or LOB reason.
            return ptr_n;
        } catch (SQLException e) {
            try {
                if (tempData != null) {
                    tempData.close();
                }
            } catch (Exception e1) {
            }
            try {
                if (newLobStore != null) {
                    newLobStore.close();
                }
            } catch (Exception e1) {
            }
            // The new files are deleted only while the old ones are still in place; once an old
            // file is gone, its new file holds the only copy of the data.
            try {
                if (f != null && dataBuffer != null) {
                    f.delete();
                }
                if (fileNode != null && lobStore != null) {
                    fileNode.delete();
                }
            } catch (Exception e1) {
            }
            throw ErrorFactory
                    .wrap("Failed to pack table " + getTableName() + ":" +
                            e.getMessage(),
                            e);
        }
    }

    protected void reindexAll(FileNode[] files, int lockMode,
            OpenOptions options) throws SQLException {
        checkOpen();
        // Open indexes are closed first. Their files are reopened here as a temporary TextIndexSet
        // in mode 1 and refilled one by one; ensureIndexes is called at the end.
        closeIndexes();

        TextIndexSet table = null;
        int numberOfRecords;
        try {
            table = new TextIndexSet(this, null, files,
                    1,
                    lockMode, options);
            // The row count is taken once from the file length and used as the upper bound for
            // every index scan.
            numberOfRecords = getMaxLength(true, options.timeout);
            byte[] newValues = new byte[getRecordLength()];

            for (int i = 0; i < table.pages.length; i++) {
                for (int i1 = 0; i1 < table.pages[i].length; i1++) {
                    IndexFile indexFile = table.pages[i][i1];
                    int recordNo;
                    // Each index file rescans the data from the first record, reading records in
                    // sequence.
                    dataBuffer.seek(record.dataOffset);
                    int[] startPointers = Constants.START_POINTERS;
                    // Each sort entry is the key bytes followed by a 4-byte record number.
                    byte[] indexRecord = new byte[4 +
                            indexFile.keySize];
                    RecordPageBuffer buffer =
                            new RecordPageBuffer(
                            indexFile.kindCode(),
                            4 +
                                    indexFile.keySize,
                            indexFile.keySize,
                            null, null, null, 4, startPointers,
                            null,
                            new OperationState(""),
                            options, options.encoding);
                    for (int i2 = 1; i2 <= numberOfRecords; i2++) {
                        recordNo = dataBuffer.readRaw(newValues, 0,
                                getRecordLength());
                        // A short read marks the end of the data: the real row count is recorded
                        // and this index's scan stops.
                        if (recordNo <
                                getRecordLength()) {
                            setRowCount(i2 - 1);
                            break;
                        } else {
                            // The lock target is keyed to this record so the filter and key
                            // expressions evaluate against it.
                            table.lockTarget.setKey(i2, newValues, 0,
                                    getRecordLength());
                            // Blank or deleted records are left out, and so are records for which
                            // the index's defaultValue expression is not true.
                            if (isBlankBytes(newValues, 0, getRecordLength()) ||
                                    (indexFile.defaultValue != null &&
                                    !ExprUtil.isTrue(indexFile.defaultValue,
                                    options.contextId,
                                    options.encoding))) {
                                continue;
                            }
                            byte[] value =
                                    indexFile.serialize(ExprUtil.
                                    evaluate(indexFile.
                                    expression,
                                    options.contextId,
                                    options.
                                    encoding),
                                    options.contextId,
                                    options.
                                    encoding);

                            // Example with keySize 8: an 8-byte key fills bytes 0-7, and the
                            // record number i2 goes to bytes 8-11.
                            System.arraycopy(value, 0, indexRecord,
                                    0, value.length);
                            ByteCodec.writeInt(i2, indexRecord,
                                    value.length, 4);
                            buffer.appendRecord(indexRecord,
                                    options.contextId);
                        }
                    }
                    buffer.flush(
                            options.contextId);
                    // The index's cached nodes are dropped and it is reloaded only when at least
                    // one key was collected. A unique index sorts its keys as distinct ones (96).
                    if (buffer.getRecordCount() > 0) {
                        indexFile.clearCache();
                        indexFile.bindRecordPages(buffer);
                    }
                    buffer.close();
                }
            }
        } catch (SQLException e) {
            throw ErrorFactory
                    .wrap("Failed to reindex table " + getTableName() + ":" +
                            e.getMessage(),
                            e);
        } finally {
            if (table != null) {
                // The temporary index set is closed even when a rebuild fails.
                table.close();
            }
        }
        ensureIndexes(true, options);
    }

    private synchronized int nextRowNumber(int timeout) throws SQLException {
        // The next number lies past both the rows in the file and any number already reserved but
        // not yet written. Example: 10 records on file with 12 already handed out gives 13. Being
        // synchronized, two callers never get the same number.
        int rowNumber = Math.max(getMaxLength(true, timeout), reservedRow) + 1;
        reservedRow = rowNumber;
        setRowCount(rowNumber);
        return rowNumber;
    }

    //////////////////////Real DML Operations//////////////////////
    protected int insertRecord(BaseRecordSet recordSet, int[] col_n, Object[] newValues,
            Object[] row, OpenOptions options,
            String preamble)
            throws SQLException {
        checkOpen();
        int timeMs = options.timeout;
        ConnectionHandle handle = recordSet.getOwner();
        // The new record starts from the blank template, and only the given columns are then
        // encoded into it.
        byte[] datas = new byte[getRecordLength()];
        fillBlank(datas);
        for (int i = 0; i < col_n.length; i++) {
            encodeColumn(datas, col_n[i], newValues[i],
                    timeMs, preamble);
        }

        // -----------------------------phase 2--------------------------------
        ResourceHandle lock;
        boolean notify;
        int recordNo;
        // Buffered record sets (session ids 2, 4, 8) with autoCommit off take a number from the
        // record set and lock nothing; their write waits for commitChange. With autoCommit on they
        // fall through to the default branch, which starts the write, reserves the next row number
        // and locks that record.
        switch (recordSet.getSessionId()) {
            case 2:
            case 4:
            case 8:
                if (!handle.autoCommit) {
                    notify = false;
                    BufferedRecordSet rs = (BufferedRecordSet) recordSet;
                    recordNo = rs.nextTempIndex();
                    lock = null;
                    break;
                } //or with default to lock the resources
            default:
                notify = true;
                beginWrite(recordSet);
                recordNo = nextRowNumber(timeMs);
                lock = acquireLock(handle, recordNo, false,
                        timeMs);
        }
        // -----------------------------phase 3--------------------------------
        try {
            // Default expressions are evaluated last, so they see the values just encoded.
            writeLobColumns(recordNo, datas, preamble);

            // insertEntries is called for every insert, including deferred ones, before any data
            // is written.
            if (indexSet != null) {
                indexSet.insertEntries(recordSet, recordNo, null, 0, 0, datas, 0,
                        getRecordLength(), timeMs,
                        options.contextId, preamble);
            }
            // The index insert and the file write happen only for a positive record number; for
            // deferred inserts of buffered sets, commitChange reserves a fresh number and writes
            // them then.
            if (recordNo > 0) {
                if (indexSet != null) {
                    try {
                        indexSet.insertRecord(recordNo, datas, 0, getRecordLength(), options.contextId,
                                timeMs, preamble);
                    } catch (SQLException e) {
                        // An index refusal, such as a duplicate key, stops the insert before the
                        // data bytes are written, so the file gets no record that its indexes
                        // lack.
                        SQLException se = ErrorFactory
                                .create("Failed to insert new record into table " +
                                        getTableName() +
                                        " because of duplicate key or corrupted index file:" +
                                        e.getMessage(),
                                        143360);
                        se.setNextException(e);
                        throw se;
                    }
                }
                dataBuffer.writeAt(recordOffset(recordNo), datas);
                if (memoryIndex != null) {
                    memoryIndex.
                            insert(recordNo, datas, 0,
                            getRecordLength(),
                            options.contextId, preamble);
                }
            }
            // With autoCommit off the change is recorded. Buffered sets store the new bytes and
            // fall through to case 1, and both cases hand the lock to the RecordChange; other
            // session ids record nothing.
            if (!handle.autoCommit) {
                switch (recordSet.getSessionId()) {
                    case 2:
                    case 4:
                    case 8:
                        BufferedRecordSet rs = (BufferedRecordSet) recordSet;
                        rs.storeRecord(73,
                                new Record(recordNo, blankRecord, datas));
                    case 1:
                        handle.addOperation(new RecordChange(recordSet, lock,
                                73,
                                recordNo, null, datas,
                                options.contextId, timeMs, preamble));
                        // Clearing the local reference keeps the finally block from releasing a
                        // lock the change now owns.
                        lock = null; //lock release by change.
                }
                // endWrite pairs with the beginWrite of the default branch above.
                if (notify) {
                    endWrite(recordSet);
                }
            }
            //-----phase five, containing generated keys----------------
            if (row != null) {
                // For generated keys, row[0] receives a one-row result set whose single INTEGER
                // column _rowid_ holds the record number.
                ObjectList table = new ObjectList(1);
                table.add(new Object[]{
                            TypeConverter.integerObjectOf(recordNo)
                        });
                com.valsalia.sql.common.ColumnInfo[] cols =
                        new com.valsalia.sql.common.ColumnInfo[]{
                            new com.valsalia.sql.common.ColumnInfo(null, 0,
                                    "_rowid_",
                                    Types.INTEGER,
                                    0, 11, 0, 0, null)
                        };
                row[0] = new com.valsalia.sql.common.CachedResultSet(cols, table,
                        null);
            }
            return recordNo;
        } catch (SQLException e) {
            throw ErrorFactory
                    .wrap("Failed to insert a new record into  table " +
                            getTableName() + ":" +
                            e.getMessage(), e);
        } finally {
            // Releases the lock unless a RecordChange took it; in that case, as in the buffered
            // branch, releaseLock is given null.
            releaseLock(recordNo, lock);
        }
    }

    /**
     * The long cast keeps large record numbers from overflowing int. Example: record 3 with
     * dataOffset 100 and recordLength 52 starts at 100 + 2*52 = 204.
     */
    private long recordOffset(int recordNo) {
        return record.dataOffset + (long) (recordNo - 1) * record.recordLength;
    }

    public RecordCursor createCursor(StatementBase st, int batchSize)
            throws SQLException {
        return super.createCursor(st, batchSize);
    }

    protected int readRecords(ConnectionHandle handle, int recordNo, int le,
            RecordCursor cursor, int timeout) throws SQLException {
        checkOpen();
        if (handle != null) {
            // In transaction modes 2, 4 and 8, every record in the range is checked before
            // reading, and the first one locked by another holder fails the whole read.
            switch (handle.transactionMode) {
                case 2:
                case 4:
                case 8:
                    // A query that reads _LockFlag_ marks its cursor busy and reads locked
                    // records too.
                    if (cursor.busy) {
                        break;
                    } //else lock them
                    for (int i = 0; i < le; i++) {
                        if (isLockedByOther(handle, recordNo + i, timeout)) {
                            throw ErrorFactory
                                    .create("Failed to read Record of " +
                                            (recordNo + i) + " in " +
                                            getTableName() +
                                            " since it has been locked by another process",
                                            721152);
                        }
                    }
                    break;
                default:
                    break;
            }
        }


        try {
            int i;
            // Bulk loading through TextRecordFile, with the connection the files' only user
            // (soloMode), is used only when a connection handle is given.
            // Internal scans with a null handle read raw bytes.
            if (handle != null && isIndexed() && record.session.soloMode) {
                i = ((TextRecordFile) dataBuffer).loadRows(recordNo, le,
                        cursor,
                        record.columns,
                        32,
                        null);
            } else if (record.session == null) {
                // non-stuffed table: the last record may lack its two trailing bytes
                long off = recordOffset(recordNo);
                // Plain and variable-length tables read raw bytes at the record offsets; me is the
                // byte count actually read.
                int me = dataBuffer.readRange(off, cursor.data, 0, le *
                        record.recordLength);
                // This is the same two-byte allowance as in getMaxLength, and it applies only
                // with no header and a trailing 2-byte _StuffedColumn. Example with recordLength
                // 52 and two records asked for: a 102-byte read is taken as 104 bytes, which is
                // two full records.
                if (me % record.recordLength != 0 &&
                        (me + 2) % record.recordLength == 0 &&
                        record.dataOffset == 0 &&
                        record.columns[record.columns.length - 1].getSize() ==
                        2 &&
                        record.columns[record.columns.length - 1].getName()
                        .equals("_StuffedColumn")) {
                    me += 2;
                }
                // A trailing partial record is dropped by the division; 130 bytes at recordLength
                // 52 give 2 rows.
                i = me /
                        record.recordLength;
            } else {
                // Stuffed tables read without a handle or outside solo mode come here and read
                // through TextRecordFile at the same offsets, counting whole records only.
                i = dataBuffer.readRange(recordOffset(recordNo), cursor.data, 0, le *
                        record.recordLength) /
                        record.recordLength;
            }
            // The cursor is positioned on the i rows read, with the same solo-mode test as the
            // branch choice above.
            standOnRecords(cursor, recordNo, i, handle != null && isIndexed() && record.session.soloMode);
            // An empty read at recordNo means the file ends before it, so rowCount drops to
            // recordNo - 1; an empty read at 41 sets 40. This is how the MAX_ROW_NUMBER bound is
            // replaced.
            if (i < 1) {
                setRowCount(recordNo - 1);
            } else if (isIndexed()) {
                // Warnings that TextRecordFile collected are moved onto the cursor and cleared, so
                // each one is reported once.
                SQLWarning warning = ((TextRecordFile) dataBuffer).getWarnings();
                if (warning != null) {
                    cursor.addWarning(warning);
                    ((TextRecordFile) dataBuffer)
                            .clearWarnings();
                }
            }
            return i;
        } catch (SQLException e) {
            throw ErrorFactory
                    .wrap("Failed to go Record " + recordNo +
                            " of table " + getTableName() + ":" +
                            e.getMessage(),
                            e);
        }
    }

    public void commitChange(RecordChange change) throws SQLException {
        // Only buffered record sets (session ids 2, 4, 8) deferred their writes; for any other
        // owner the data was written when the change was recorded, so nothing is left to do.
        switch (change.owner.getSessionId()) {
            case 2:
            case 4:
            case 8:
                break;
            default:
                return;
        }

        checkOpen();
        beginWrite(change.owner);
        // The temporary number is kept so a failed insert can restore it.
        int oldPos = change.index;
        if (change.opType == 73) {
            // reserve a new record number and lock it
            change.index = nextRowNumber(change.timeout);
            change.handle = acquireLock(change.owner.getOwner(),
                    change.index,
                    false,
                    change.timeout);
        }
        try {
            if (indexSet != null) {
                try {
                    // insertEntries runs for every kind but 77, with the old and new bytes. Then
                    // 73 and -77 add index entries for the new bytes, 76 updates them from old to
                    // new bytes, and 77 passes the old bytes to insertRecordAll, the same call
                    // deleteOrRecall makes when deleting.
                    if (change.opType != 77) {
                        indexSet.insertEntries(change.owner, oldPos, change.firstBytes, 0,
                                getRecordLength(), change.secondBytes, 0,
                                getRecordLength(), change.timeout,
                                change.contextId, change.encoding);
                    }
                    switch (change.opType) {
                        case 73:
                        case -77:
                            indexSet.insertRecord(change.index, change.secondBytes, 0,
                                    getRecordLength(), change.contextId,
                                    change.timeout, change.encoding);
                            break;
                        case 76:
                            indexSet.updateRecord(change.index, change.secondBytes, 0,
                                    getRecordLength(), change.firstBytes, 0,
                                    getRecordLength(), change.timeout,
                                    change.contextId, change.encoding);
                            break;
                        case 77:
                            indexSet.insertRecordAll(change.index, change.firstBytes, 0,
                                    getRecordLength(), change.timeout,
                                    change.contextId, change.encoding);
                            break;
                    }
                } catch (SQLException e) {
                    SQLException se = ErrorFactory
                            .create("Failed to commit Record " +
                                    change.index +
                                    " of table " +
                                    getTableName() +
                                    " because of index issues:" +
                                    e.getMessage(),
                                    262144);
                    se.setNextException(e);
                    throw se;
                }
            }

            // new_n stays 0 unless a stuffed write moves the updated record.
            int new_n = 0;
            switch (change.opType) {
                case -77:
                case 73:
                case 77:
                    // Inserts write their new bytes; 77 writes secondBytes, the blanked or flagged
                    // image that deleteOrRecall stored.
                    dataBuffer.writeRange(recordOffset(change.index), change.secondBytes, 0,
                            record.recordLength);
                    break;
                case 76:
                    if (isIndexed()) {
                        synchronized (this) {
                            dataBuffer.
                                    writeRange(recordOffset(change.index), change.secondBytes,
                                    0, record.recordLength);
                            // A positive lastRowNumber after the write is the number the record
                            // now lives under. It is read and reset inside the table's lock, so no
                            // other update sees the value.
                            if (((TextRecordFile) dataBuffer).lastRowNumber > 0) {
                                new_n = ((TextRecordFile) dataBuffer).lastRowNumber;
                                ((TextRecordFile) dataBuffer).
                                        lastRowNumber = 0;
                            }
                        }
                    } else {
                        dataBuffer.writeRange(recordOffset(change.index), change.secondBytes, 0,
                                record.recordLength);
                    }
                    break;
            }

            endWrite(change.owner);
            // The memory index is updated after the data write and after endWrite.
            if (memoryIndex != null) {
                switch (change.opType) {
                    case -77:
                    case 73:
                        memoryIndex.insert(change.index, change.secondBytes, 0,
                                getRecordLength(), change.contextId,
                                change.encoding);
                        break;
                    case 76:
                        // A moved record leaves the memory index as a removal at the old number
                        // plus an insert at new_n; otherwise the entry is updated in place.
                        if (new_n > 0) {
                            memoryIndex.remove(change.index, change.firstBytes, 0,
                                    getRecordLength(), change.contextId,
                                    change.encoding);
                            memoryIndex.insert(new_n, change.secondBytes, 0,
                                    getRecordLength(), change.contextId,
                                    change.encoding);
                        } else { //update the Record
                            memoryIndex.update(change.index, change.firstBytes, 0,
                                    getRecordLength(), change.secondBytes, 0,
                                    getRecordLength(), change.contextId,
                                    change.encoding);
                        }
                        break;
                    case 77:
                        memoryIndex.remove(change.index, change.firstBytes, 0,
                                getRecordLength(), change.contextId,
                                change.encoding);
                        break;
                }
            }
        } catch (SQLException e) {
            // A failed deferred insert releases the lock on its reserved number and gets its
            // temporary number back, so the change holds what it held before this call.
            if (change.opType == 73) {
                //unlock the record
                releaseLock(change.index, change.handle);
                change.handle = null;
                change.index = oldPos;
            }
            SQLException se = ErrorFactory
                    .create("Failed to commit Record " + change.index +
                            " of table " + getTableName() +
                            ":" + e.getMessage(),
                            262144);
            se.setNextException(e);
            throw se;
        }
    }

    public void rollbackChange(RecordChange change, boolean exceptInsert)
            throws SQLException {
        // A buffered record set's change that was never written is only dropped from the set and
        // unlocked. When exceptInsert is set, or for any other owner, the method goes on to undo a
        // change that reached the file.
        switch (change.owner.getSessionId()) {
            case 2:
            case 4:
            case 8:
                if (!exceptInsert) {
                    BufferedRecordSet rs =
                            (BufferedRecordSet) change.owner;
                    rs.flushRecord(change);
                    //unlock the file
                    releaseLock(change.index, change.handle);
                    change.handle = null;
                    return;
                }
            default:
                break;
        }

        // The open check and the write section come after the buffered shortcut, which touches
        // neither the file nor the indexes.
        checkOpen();
        beginWrite(change.owner);
        try {
            if (indexSet != null) {
                try {
                    // Each kind is undone with the opposite index call: inserts are removed
                    // through insertRecordAll, as a delete is, 76 is updated back from new to old
                    // bytes, and 77 has its old entries inserted again.
                    if (change.opType != 73 &&
                            change.opType != -77) {
                        indexSet.insertEntries(change.owner, change.index, change.secondBytes,
                                0, getRecordLength(),
                                change.firstBytes, 0,
                                getRecordLength(), change.timeout,
                                change.contextId, change.encoding);
                    }
                    switch (change.opType) {
                        case -77:
                        case 73:
                            indexSet.insertRecordAll(change.index,
                                    change.secondBytes, 0,
                                    getRecordLength(), change.timeout,
                                    change.contextId, change.encoding);
                            break;
                        case 76:
                            indexSet.updateRecord(change.index,
                                    change.firstBytes, 0,
                                    getRecordLength(), change.secondBytes,
                                    0, getRecordLength(), change.timeout,
                                    change.contextId, change.encoding);
                            break;
                        case 77:
                            indexSet.insertRecord(change.index,
                                    change.firstBytes, 0,
                                    getRecordLength(), change.contextId,
                                    change.timeout, change.encoding);
                            break;
                    }
                } catch (SQLException e) {
                    SQLException se = ErrorFactory
                            .create("Failed to rollback Record " +
                                    change.index +
                                    " of table " +
                                    getTableName() +
                                    " because of index issues:" +
                                    e.getMessage(),
                                    262144);
                    se.setNextException(e);
                    throw se;
                }
            }

            // Inserted records are overwritten with blankRecord; updated and deleted records get
            // their old bytes back.
            switch (change.opType) {
                case -77:
                case 73:
                    dataBuffer.writeRange(recordOffset(change.index),
                            blankRecord, 0,
                            record.recordLength);
                    break;
                case 76:
                case 77:
                    dataBuffer.writeRange(recordOffset(change.index),
                            change.firstBytes,
                            0, record.recordLength);
                    break;
            }

            endWrite(change.owner);
            // The memory index is reversed the same way, keyed by the same record number.
            if (memoryIndex != null) {
                switch (change.opType) {
                    case -77:
                    case 73:
                        memoryIndex.remove(change.index, change.secondBytes, 0,
                                getRecordLength(), change.contextId,
                                change.encoding);
                        break;
                    case 76:
                        memoryIndex.update(change.index, change.secondBytes, 0,
                                getRecordLength(), change.firstBytes,
                                0,
                                getRecordLength(), change.contextId,
                                change.encoding);
                        break;
                    case 77:
                        memoryIndex.insert(change.index, change.firstBytes, 0,
                                getRecordLength(), change.contextId,
                                change.encoding);
                        break;
                }
            }
        } catch (SQLException e) {
            SQLException se = ErrorFactory
                    .create("Failed to rollback Record " + change.index +
                            " of table " + getTableName() +
                            ":" + e.getMessage(),
                            262144);
            se.setNextException(e);
            throw se;
        } finally {
            //unlock the file
            releaseLock(change.index, change.handle);
            change.handle = null;
        }
    }

    protected boolean updateRecord(BaseRecordSet recordSet, int pos, RecordCursor cursor,
            Object columns, Object[] re, Object[] row,
            int[] condition_n, boolean hasWhere,
            OpenOptions options, String preamble) throws SQLException {
        // With a WHERE clause, deleteOrRecall(pos, false) checks the record number (throwing for a
        // bad one unless the write is deferred) and reads the record, returning false. When re is
        // empty, that false is the result.
        if (hasWhere) {
            boolean x = deleteOrRecall(recordSet,
                    pos,
                    false, options, preamble);
            if (re.length ==
                    0) {
                return x;
            }
        }
        checkOpen();
        ConnectionHandle handle = recordSet.getOwner();
        // old_datas keeps the record as read, for the indexes, the memory index and the change
        // history; new_datas is edited in place.
        byte[] old_datas = new byte[getRecordLength()];
        byte[] new_datas = new byte[getRecordLength()];

        // -----------------------------phase  2--------------------------------
        boolean notify;
        // The same split as in insertRecord: deferred buffered sets skip beginWrite, and
        // everything else starts a write section now.
        switch (recordSet.getSessionId()) {
            case 2:
            case 4:
            case 8:
                if (!handle.autoCommit) {
                    notify = false;
                    break;
                }
            default:
                notify = true;
                beginWrite(recordSet);
        }

        // -----------------------------phase  3--------------------------------
        ResourceHandle lock = null;
        // An out-of-range number is an error only when writing now; a deferred buffered set goes
        // on unlocked and gets its bytes from the record set.
        if (pos < 1 || !fitsLength(pos, options)) {
            if (notify) {
                throw ErrorFactory
                        .create("Failed to update data because of an invalid record number: " +
                                pos + "!",
                                393216);
            }
        } else {
            lock = acquireLock(handle, pos, false, options.timeout);
        }

        try {
            // The record set is given notify as lockNow, so deferred sets read through the
            // buffered record set.
            readRecordBuffer(recordSet,
                    pos,
                    new_datas, notify);
            System.arraycopy(new_datas, 0, old_datas, 0,
                    old_datas.length);
            // The cursor's current row is refreshed with the stored bytes and its decoded values
            // cleared; updateAllRecords below reads the old bytes from there.
            System.arraycopy(new_datas, 0, cursor.data,
                    cursor.currentRow *
                    getRecordLength(),
                    getRecordLength());
            cursor.clearRows(cursor.currentRow, 1);
            int[] col_n;
            // An int[] is a plain list of target columns. condition_n lists the positions in row
            // that hold expressions still to evaluate into re.
            if (columns instanceof int[]) {
                col_n = (int[]) columns;
                if (condition_n != null) {
                    for (int i1 = 0; i1 < condition_n.length; i1++) {
                        re[condition_n[i1]] = ExprUtil.evaluate(row[condition_n[i1]],
                                options.contextId,
                                preamble);
                    }
                }
            } else {
                // An int[][] groups columns for row-value assignments; a subquery value yields as
                // many values as its group has columns.
                int[][] group = (int[][]) columns;
                if (condition_n != null) {
                    for (int i1 = 0; i1 < condition_n.length; i1++) {
                        if (row[condition_n[i1]] instanceof SubqueryValue) {
                            SubqueryValue func = (SubqueryValue) row[condition_n[i1]];
                            re[condition_n[i1]] = func.getRowValues(group[condition_n[i1]].length,
                                    options.contextId, preamble);
                        } else {
                            re[condition_n[i1]] =
                                    ExprUtil.evaluate(row[condition_n[i1]],
                                    options.contextId,
                                    preamble);
                        }
                    }
                }
                // The groups flatten into parallel column and value lists. Example: groups {{2},
                // {3, 4}} with re {v, [x, y]} give col_n {2, 3, 4} and re {v, x, y}. A group of
                // two paired with a non-array or a three-element array raises an error.
                IntList t1 = new IntList(group.length *
                        group[0].length);
                ObjectList v1 = new ObjectList(group.length *
                        group[0].length);
                for (int i1 = 0; i1 < group.length; i1++) {
                    if (group[i1].length == 1) {
                        t1.add(group[i1][0]);
                        v1.add(re[i1]);
                    } else {
                        if (!(re[i1] instanceof Object[])) {
                            throw ErrorFactory
                                    .create("Update batch column list need " +
                                            group[i1].length +
                                            " values",
                                            139299);
                        }
                        Object[] array = (Object[]) re[i1];
                        if (array.length != group[i1].length) {
                            throw ErrorFactory
                                    .create("The value count of update batch column list should be " +
                                            group[i1].length +
                                            ", not " + array.length,
                                            139299);
                        }
                        for (int i2 = 0; i2 < group[i1].length; i2++) {
                            t1.add(group[i1][i2]);
                            v1.add(array[i2]);
                        }
                    }
                }
                col_n = t1.toArray();
                re = v1.toArray();
            }

            //remove the same values
            for (int i1 = 0; i1 < col_n.length; i1++) {
                // A value equal to the stored one after conversion drops its column, and the index
                // steps back so the element shifted into this slot is checked too.
                Object old_n =
                        decodeColumn(old_datas, 0,
                        record.columns[col_n[i1]], options.contextId,
                        preamble);
                if (TypeConverter.valuesEqualConverted(old_n, re[i1],
                        preamble)) {
                    col_n =
                            ArrayOps.remove(col_n, i1);
                    re = ArrayOps.remove(re, i1);
                    i1--;
                }
            }
            // With nothing left to change, or when the encoded bytes equal the old ones, the
            // update counts as done and nothing is written.
            if (col_n.length == 0) {
                return true;
            }
            for (int i1 = 0; i1 < col_n.length; i1++) {
                encodeColumn(new_datas, col_n[i1],
                        re[i1],
                        options.timeout, preamble);
            }
            if (ArrayOps.sameBytes(old_datas, new_datas)) {
                return true;
            }

            // ---------------------------phase  5--------------------------------
            if (indexSet != null) {
                // Index entries for the change are registered before any data is written.
                indexSet.insertEntries(recordSet, pos, old_datas, 0,
                        getRecordLength(), new_datas,
                        0,
                        getRecordLength(), options.timeout,
                        options.contextId, preamble);
            }

            int new_n = 0;

            // Writing now: only the indexes selected for the changed columns are updated, then the
            // bytes are written.
            if (notify) {
                if (indexSet != null) {
                    indexSet.updateAllRecords(indexSet.selectIndexes(this, col_n, true),
                            pos,
                            cursor.data, cursor.currentRow *
                            getRecordLength(),
                            getRecordLength(), new_datas,
                            0,
                            getRecordLength(), options.timeout,
                            options.contextId, preamble);
                }
                // A stuffed write may move the record; the new number is read from lastRowNumber
                // and reset inside the table's lock.
                if (isIndexed()) {
                    synchronized (this) {
                        dataBuffer.writeAt(recordOffset(pos), new_datas);
                        if (((TextRecordFile) dataBuffer).lastRowNumber > 0) {
                            new_n = ((TextRecordFile) dataBuffer).lastRowNumber;
                            ((TextRecordFile) dataBuffer).
                                    lastRowNumber = 0;
                        }
                    }
                } else {
                    dataBuffer.writeAt(recordOffset(pos), new_datas);
                }
                // With the record moved, the memory index drops pos and adds new_n; otherwise only
                // the entries over the changed columns are updated in place.
                if (memoryIndex != null) {
                    if (new_n > 0) {
                        memoryIndex.remove(pos, old_datas, 0,
                                getRecordLength(), options.contextId,
                                preamble);
                        memoryIndex.insert(new_n, new_datas, 0,
                                getRecordLength(), options.contextId,
                                preamble);
                    } else { //update the Record
                        memoryIndex.updateSelected(memoryIndex.select(this,
                                col_n, false),
                                pos, cursor.data, cursor.currentRow *
                                getRecordLength(),
                                getRecordLength(), new_datas, 0,
                                getRecordLength(),
                                options.contextId, preamble);
                    }
                }
            }

            // For the change history, a moved record is stored as a 77 at pos and a 73 at new_n,
            // each with its own lock (new_n is locked here); otherwise it is stored as one 76 with
            // the old and new bytes. Session ids other than 1, 2, 4 and 8 leave the labelled block
            // without recording anything, and the lock stays for the finally block to release.
            if (!handle.autoCommit) {
                addChanges:
                {
                    switch (recordSet.getSessionId()) {
                        case 1:
                            break;
                        case 2:
                        case 4:
                        case 8:
                            BufferedRecordSet rs =
                                    (BufferedRecordSet) recordSet;
                            if (new_n > 0) {
                                rs.storeRecord(77,
                                        new Record(pos,
                                        old_datas, blankRecord));
                                rs.storeRecord(73,
                                        new Record(new_n,
                                        blankRecord, new_datas));
                                break;
                            }
                            rs.storeRecord(76,
                                    new Record(pos, old_datas, new_datas));
                            break;
                        default:
                            break addChanges;
                    }
                    if (new_n > 0) {
                        handle.addOperation(new RecordChange(
                                recordSet, lock,
                                77,
                                pos, old_datas,
                                blankRecord,
                                options.contextId,
                                options.timeout,
                                preamble));
                        handle.addOperation(new RecordChange(
                                recordSet,
                                acquireLock(handle,
                                new_n,
                                false,
                                options.timeout),
                                73,
                                new_n, null,
                                new_datas,
                                options.contextId,
                                options.timeout,
                                preamble));
                    } else { //update the Record
                        handle.addOperation(new RecordChange(recordSet, lock,
                                76,
                                pos, old_datas,
                                new_datas, options.contextId,
                                options.timeout,
                                preamble));
                    }
                    lock =
                            null; //lock release by change.
                }
                if (notify) {
                    endWrite(recordSet);
                }
            }
            return true;
        } finally {
            // Releases the lock unless a RecordChange took it over.
            releaseLock(pos, lock);
        }
    }

    protected boolean deleteOrRecall(BaseRecordSet recordSet, int pos, boolean yn,
            OpenOptions options,
            String preamble) throws SQLException {
        checkOpen();
        ConnectionHandle handle = recordSet.getOwner();
        byte[] old_datas = new byte[getRecordLength()];
        byte[] new_datas = new byte[getRecordLength()];

        boolean notify;
        // The same split as in insertRecord: deferred buffered sets skip beginWrite, and
        // everything else starts a write section now.
        switch (recordSet.getSessionId()) {
            case 2:
            case 4:
            case 8:
                if (!handle.autoCommit) {
                    notify = false;
                    break;
                }
            default:
                notify = true;
                beginWrite(recordSet);
        }

        ResourceHandle lock = null;
        // An invalid number is an error only when writing now; deferred sets read through their
        // record set without a lock.
        if (pos < 1 || !fitsLength(pos, options)) {
            if (notify) {
                throw ErrorFactory
                        .create("Failed to " +
                                (yn ?
                                "delete" : "recall") +
                                " because of an invalid record number: " +
                                pos + "!",
                                393216);
            }
        } else {
            lock = acquireLock(handle, pos, false, options.timeout);
        }

        try {
            readRecordBuffer(recordSet,
                    pos,
                    new_datas, notify);
            // With yn false, and when deleting an already blank or flagged record, the method
            // returns at once; the finally block then releases the lock taken above.
            if (!yn || isBlankBytes(new_datas, 0, getRecordLength())) {
                return yn;
            }
            System.arraycopy(new_datas, 0, old_datas, 0,
                    old_datas.length);

            // A lightStructure record keeps its bytes, and only its last byte becomes '*'
            // (variable-length ones are blanked first); other records are overwritten with
            // blankRecord.
            if (record.lightStructure) {
                if (record.variableLength) {
                    System.arraycopy(blankRecord, 0,
                            new_datas, 0,
                            new_datas.length);
                }
                new_datas[getRecordLength() - 1] =
                        (byte) (yn ? '*' : ' ');
            } else {
                System.arraycopy(blankRecord, 0,
                        new_datas, 0,
                        new_datas.length);
            }

            if (notify) {
                if (indexSet != null) {
                    try {
                        // The index entries of the old bytes go through insertRecordAll before the
                        // file write, so an index failure stops the delete with the file
                        // untouched.
                        indexSet.insertRecordAll(pos,
                                old_datas, 0,
                                getRecordLength(), options.timeout,
                                options.contextId, preamble);
                    } catch (SQLException e) {
                        SQLException se = ErrorFactory
                                .create("Failed to " +
                                        (yn ?
                                        "delete" : "recall") +
                                        " Record " +
                                        pos + " of table " +
                                        getTableName() +
                                        " because of index issues:" +
                                        e.getMessage(),
                                        143360);
                        se.setNextException(e);
                        throw se;
                    }
                }
                // The memory index entry is removed only after the bytes are on file.
                dataBuffer.writeAt(recordOffset(pos), new_datas);
                if (memoryIndex != null) {
                    memoryIndex.remove(pos, old_datas, 0,
                            getRecordLength(), options.contextId,
                            preamble);
                }
            }

            if (!handle.autoCommit) {
                switch (recordSet.getSessionId()) {
                    case 2:
                    case 4:
                    case 8:
                        BufferedRecordSet rs = (BufferedRecordSet) recordSet;
                        // Buffered sets store the change and fall through to case 1; both hand the
                        // lock to the RecordChange.
                        rs.storeRecord((yn ? 77 : -77),
                                new Record(pos, old_datas,
                                new_datas));
                    case 1:
                        handle.addOperation(new RecordChange(recordSet, lock,
                                (yn ? 77 : -77),
                                pos, old_datas, new_datas,
                                options.contextId,
                                options.timeout,
                                preamble));
                        lock =
                                null; //lock release by change.
                        break;
                    default:
                        break;
                }
                if (notify) {
                    endWrite(recordSet);
                }
            }
            return true;
        } catch (SQLException e) {
            throw ErrorFactory
                    .wrap("Failed to " +
                            (yn ? "delete" : "recall") +
                            " Record " + pos +
                            " of table " + getTableName() + ":" +
                            e.getMessage(),
                            e);
        } finally {
            releaseLock(pos, lock);
        }
    }

    /**
     * Writes a LOB slot at the column's offset within the record that starts at i, in the layout
     * readLobBytes decodes: tag 0 for null, a length tag 1-19 followed by the bytes, or tag 20
     * followed by the 4-byte block id from lobStore. Example: a 25-byte value goes to lobStore,
     * and if it returns id 7 the slot holds 20 and the four bytes of 7. An empty array also gets
     * tag 0, so it reads back as null.
     */
    private static void writeLobValue(byte[] datas, int i,
            LargeObjectFile lobStore,
            DbColumn column, byte[] value,
            int timeout)
            throws SQLException {
        i = i + column.precision;
        if (value == null) {
            datas[i] = 0;
        } else if (value.length < 20) {
            datas[i] = (byte) value.length;
            System.arraycopy(value, 0, datas, i + 1, value.length);
        } else {
            int n = lobStore.write(column.getSqlType(), value, 0, value.length,
                    false, timeout);
            datas[i] = 20;
            System.arraycopy(ByteCodec.toBytes(n), 0, datas, i + 1, 4);
        }
    }

    /**
     * LOB columns are turned into bytes by toColumnBytes and stored through this table's lobStore
     * at offset 0 of datas, so datas must hold exactly one record. Other columns are written by
     * DbColumn.writeObject at the column's offset and size.
     */
    private void encodeColumn(byte[] datas, int col, Object value,
            int timeout,
            String preamble) throws SQLException {
        if (record.columns[col].lobType) {
            writeLobValue(datas, 0, lobStore,
                    record.columns[col],
                    toColumnBytes(value,
                    record.columns[col].
                    columnName,
                    record.columns[col].
                    getSqlType(), preamble),
                    timeout);
        } else {
            DbColumn column = record.columns[col];
            DbColumn.writeObject(datas, column.precision, column.getSize(), column,
                    value, preamble);
        }
    }

    /**
     * Turns a value for a LOB column of SQL type yn into bytes. Null stays null for the long, LOB
     * and JAVA_OBJECT types, and a byte array passes through unchanged whatever the type. Long and
     * LOB types convert through TypeConverter.toBytes, and JAVA_OBJECT serializes a Serializable
     * value or else tries toBytes. A failure or any other type raises an error that names the
     * column.
     */
    private final static byte[] toColumnBytes(Object value, String columnName,
            int yn, String preamble)
            throws SQLException {
        byte[] bytes = null;
        if (value == null) {
            switch (yn) {
                case Types.LONGVARBINARY:
                case Types.LONGVARCHAR:
                case Types.JAVA_OBJECT:
                case Types.BLOB:
                case Types.CLOB:
                    break;
                default:
                    throw ErrorFactory
                            .create("column " + columnName +
                                    " can't accept " + value +
                                    " as value because it has an unkown type '" +
                                    yn + "'.",
                                    139264);
            }
        } else if (value instanceof byte[]) {
            bytes = (byte[]) value;
        } else {
            switch (yn) {
                case Types.LONGVARBINARY:
                case Types.LONGVARCHAR:
                case Types.BLOB:
                case Types.CLOB:
                    try {
                        bytes = TypeConverter.toBytes(value, preamble);
                    } catch (SQLException e) {
                        throw ErrorFactory
                                .create("column " +
                                        columnName +
                                        " can't accept " +
                                        value.getClass().getName() +
                                        ": " + value +
                                        " as value.",
                                        139264);
                    }
                    break;
                case Types.JAVA_OBJECT:
                    if (value instanceof Serializable) {
                        bytes = TypeConverter.serialize((Serializable) value, 1024);
                    } else {
                        try {
                            bytes = TypeConverter.toBytes(value,
                                    preamble);
                        } catch (SQLException e) {
                        }
                    }

                    if (bytes == null) {
                        throw ErrorFactory
                                .create("column " +
                                        columnName +
                                        " can't accept " +
                                        value.getClass().getName() +
                                        ": " + value +
                                        " as value.",
                                        139264);
                    }
                    break;
                default:
                    throw ErrorFactory
                            .create("column " + columnName +
                                    " can't accept " + value +
                                    " as value because it has an unkown type '" +
                                    yn + "'.",
                                    139264);
            }
        }
        return bytes;
    }

    protected TextIndexSet getIndexSet(OpenOptions options) throws SQLException {
        // Makes sure the handle table and index set exist before the index set is returned, which
        // can still be null.
        ensureIndexes(true, options);
        return indexSet;
    }

    /**
     * Does nothing when condition is false. The handle table and a 200-entry row cache are made on
     * first use. While the handle table is empty it is seeded with RECNO() and _rowid_, and for a
     * non-stuffed table on a real file the TextIndexSet is opened from disk; once filled, later
     * calls return without reopening.
     */
    protected void ensureIndexes(boolean condition, OpenOptions options) throws SQLException {
        if (!condition) {
            return;
        }
        if (handleTable == null) {
            handleTable = new HandleTable();
            objectCache = new RowCache(200);
        }
        if (condition && handleTable.size() == 0) {
            checkOpen();
            synchronized (handleTable) {
                handleTable.clear();
                handleTable.put("RECNO()", -2);
                handleTable.put("_rowid_", -1);
                if (getTableFile().isFile() && !isIndexed() &&
                        !(getTableFile() instanceof MemoryStorage)) {
                    indexSet = TextIndexSet.openIndexSet(this,
                            handleTable, accessMode, lockType, options);
                }
            }
        }
    }

    protected ObjectList getIndexInfo(int tlx, boolean indexName) throws SQLException {
        // A table without an index set reports an empty list instead of null.
        return indexSet == null ?
                new ObjectList(0) :
                indexSet.getIndexInfo(tlx, indexName);
    }

    /**
     * Recomputes rowCount from the data file length only when mem is true (a text file's record
     * view, BaseFile.getFileLength, the length of its fixed-length records). With false it returns
     * the cached value, which can still be MAX_ROW_NUMBER for stuffed or variable-length files.
     */
    public int getMaxLength(boolean mem, int timeout) throws SQLException {
        if (mem) {
            // A BaseFile answers its own file length; other buffers answer their buffer length.
            long length = dataBuffer instanceof BaseFile ? ((BaseFile) dataBuffer).getFileLength() : dataBuffer.length();
            // Example: dataOffset 0, recordLength 52 and 102 bytes give 1 by division; 102 is not
            // a multiple of 52 but 104 is, so with a trailing 2-byte _StuffedColumn the count
            // becomes 2.
            int count = (int) ((length -
                    record.dataOffset) /
                    record.recordLength);
            // the last record may lack the two bytes of the stuffed column
            if (record.session == null &&
                    record.dataOffset == 0 &&
                    record.columns[record.columns.length - 1].getSize() ==
                    2 &&
                    record.columns[record.columns.length - 1].getName()
                    .equals(
                    "_StuffedColumn") &&
                    dataBuffer.length() %
                    record.recordLength !=
                    0 &&
                    (dataBuffer.length() + 2) %
                    record.recordLength ==
                    0) {
                count += 1;
            }
            // A file shorter than its header would give a negative count, so the count is clamped
            // to 0.
            if (count < 0) {
                count = 0;
            }
            setRowCount(count);
        }
        return rowCount;
    }

    protected boolean canReach(int pos, RowState f, OpenOptions options)
            throws SQLException {
        // Stuffed files check the row themselves. Otherwise pos is compared with the cached row
        // count without a recount, so rows added since the last count are out of reach.
        return dataBuffer instanceof TextRecordFile ?
                ((TextRecordFile) dataBuffer).ensureRow(pos, f) :
                pos <= getMaxLength(false, options.timeout);
    }

    /**
     * Whether row of cursor holds a record: one of the rows the cursor read, neither empty nor
     * deleted (TextTable.isOnRow).
     */
    protected boolean isValidPosition(RecordCursor cursor, int row) throws SQLException {
        return row >= 0 && row < cursor.rowCount && !isRecordEmpty(cursor, row);
    }

    /**
     * Decides from the row's bytes in cursor.data together with the values the cursor loaded. A
     * lightStructure record is empty only when flagged '*'. A stuffed record is empty when no
     * column has a loaded value and every column without one has empty bytes. A plain record is
     * tested the same way but ignores _StuffedColumn.
     */
    protected final boolean isRecordEmpty(RecordCursor cursor, int record)
            throws SQLException {
        byte[] result = cursor.data;
        int i = record * getRecordLength();

        //1.Check the deletion flag
        if (this.record.lightStructure) {
            return result[i + this.record.recordLength - 1] == '*';
        } else if (isIndexed()) {

            //2.Check STUFFED column
            for (int i1 = 0; i1 < this.record.columns.length; i1++) {
                DbColumn fs = this.record.columns[i1];
                if ((cursor.nullFlags[record][i1] &&
                        cursor.values[record][i1] != null)) {
                    return false;
                }
                // A value the text view loaded (TextRecordFile.loadRows) stands for its column: its
                // record bytes are not written then.
                if (cursor.nullFlags[record][i1]) {
                    continue;
                }
                if (!DbColumn.isEmptyValue(result,
                        i + fs.precision,
                        fs.getSize(), fs)) {
                    return false;
                }
            }
            return true;
        } else {
            //3.Check ordinary column
            for (int i1 = 0; i1 < this.record.columns.length; i1++) {
                DbColumn fs = this.record.columns[i1];
                if (fs.columnName == "_StuffedColumn") {
                    continue;
                }
                if ((cursor.nullFlags[record][i1] &&
                        cursor.values[record][i1] != null) ||
                        !DbColumn.isEmptyValue(result,
                        i + fs.precision,
                        fs.getSize(), fs)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * The same three tests as isRecordEmpty, but on bytes alone starting at offset i, always over
     * the layout's record length. A null array counts as blank.
     */
    protected boolean isBlankBytes(byte[] result, int i, int le)
            throws SQLException {
        if (result == null) {
            return true;
        }

        //1.Check the deletion flag
        if (record.lightStructure) {
            return result[i + record.recordLength - 1] == '*';
        } else if (isIndexed()) {
            //2.Check STUFF column
            for (int i1 = 0; i1 < record.columns.length; i1++) {
                DbColumn fs = record.columns[i1];
                if (!DbColumn.isEmptyValue(result,
                        i + fs.precision, fs.getSize(),
                        fs)) {
                    return false;
                }
            }
            return true;
        } else {
            //3.Check ordinary column
            for (int i1 = 0; i1 < record.columns.length; i1++) {
                DbColumn fs = record.columns[i1];
                if (fs.columnName == "_StuffedColumn") {
                    continue;
                }
                if (!DbColumn.isEmptyValue(result,
                        i + fs.precision, fs.getSize(),
                        fs)) {
                    return false;
                }
            }
            return true;
        }
    }

    protected com.valsalia.sql.common.ColumnBase getField(int i) {
        return record.columns[i];
    }

    /** Column i as a result column, the table's field of that position. */
    protected com.valsalia.sql.common.ColumnInfo getColumnInfo(int i) {
        com.valsalia.sql.common.ColumnBase field = getField(i);
        return new com.valsalia.sql.common.ColumnInfo(null, i, field.getName(), field);
    }

    ////////////////Create ResultColumn////////////////
    protected ResultValue buildFilteredPlan(FilterSource filterSource, int pos,
            com.valsalia.sql.common.ColumnDef columnDef, int index,
            String preamble)
            throws SQLException {
        // A preamble set on the stuffed file overrides the caller's, so values decode with the
        // file's own.
        checkOpen();
        if (dataBuffer instanceof TextRecordFile) {
            if (((TextRecordFile) dataBuffer).preamble !=
                    null) {
                preamble = ((TextRecordFile) dataBuffer).preamble;
            }
        }
        // The entry links the stuffed file (null for other formats), the filter source and the
        // column record.columns[index], and is marked nullable.
        TextIndexEntry v = new TextIndexEntry(
                dataBuffer instanceof TextRecordFile ?
                (TextRecordFile) dataBuffer : null, filterSource,
                pos, columnDef,
                record.columns[index], preamble);
        v.setNullable(1);
        return v;
    }

    protected ResourceHandle lockRecord(Object owner, int pos, boolean shared,
            int timeout) throws SQLException {
        // Locks the region that lockStart and lockEnd give for pos on the open data buffer,
        // exclusively unless shared is asked for.
        return getOpenBuffer().
                lockRegion(owner, lockStart(pos), lockEnd(pos), !shared,
                timeout);
    }

    private long lockStart(int pos) throws SQLException {
        // Only lock type 4096 is handled. pos 0 gives 1000000001, and any other pos gives
        // 1000000000 + pos, so record 5 gives 1000000005.
        switch (lockType) {
            case 4096:
                return (pos == 0) ?
                        1000000001L :
                        1000000000L + pos;
            default:
                throw ErrorFactory
                        .create("An unknown lock type:" + lockType,
                                393216);
        }
    }

    private long lockEnd(int pos) throws SQLException {
        // For lock type 4096, pos 0 gives 1000000000 and any other pos gives 1; other lock types
        // raise an error.
        switch (lockType) {
            case 4096:
                return (pos == 0) ?
                        1000000000L : 1L;
            default:
                throw ErrorFactory
                        .create("An unknown lock type:" + lockType,
                                393216);
        }
    }

    private ChunkBuffer getOpenBuffer() throws SQLException {
        // A closed table or a released buffer raises an error here before any lock call is made.
        if (isClosed() || dataBuffer == null) {
            throw ErrorFactory
                    .create("Failed to access table " +
                            getTableName() +
                            " for it has been closed.",
                            393216);
        }
        return dataBuffer;
    }

    protected boolean isLocked(int pos) throws SQLException {
        checkOpen();
        // Locks the base class tracks answer first; otherwise the file region is tested with the
        // same bounds lockRecord uses.
        if (super.isLocked(pos)) {
            return true;
        }
        return dataBuffer.isRegionLocked(lockStart(pos), lockEnd(pos),
                true);
    }

    /**
     * Handles backed by a result set are served by the base class. Index files are searched under
     * a shared lock that the finally block releases. Type 95 is used for a unique index, else 94.
     */
    protected CacheEntry getIndexEntry(int index, ColumnDef columnDef,
            Object[] value,
            String preamble,
            OpenOptions options,
            String string) throws
            SQLException {
        Object index_n = handleTable.get(index);
        if (index_n instanceof ResultSetBase) {
            return super.getIndexEntry(index, columnDef, value,
                    preamble, options, string);
        }
        int type = 94;
        IndexFile file = (IndexFile) index_n;
        if (file.isUnique()) {
            type = 95;
        }
        ResourceHandle lock = file.lockIndex(true, options.timeout); //shared lock
        try {
            // value is cast to byte[][] for the lookup, which runs while the shared lock is held.
            return new RowIndexSet(preamble,
                    file.lookup(columnDef, (byte[][]) value), type);
        } finally {
            ResourceHandle.release(lock);
        }
    }

    /**
     * A statement's lookup of a named index on the table (StatementBase.executeUpdate, as a row
     * source's setParamValue looks one up): 0 without index handles, 2 for RECNO() and _rowid_,
     * the kind of an open index, else the base's dispatch of the name and values (executeCall).
     */
    protected int executeFunction(int handle, String indexName, Object[] outCursor)
            throws
            SQLException {
        checkOpen();
        // Before ensureIndexes has run there is no handle table, and the answer is 0.
        if (handleTable == null) {
            return 0;
        }
        int i = handleTable.indexOf(indexName);
        if (i < 0) {
            // -2 and -1 match the entries that ensureIndexes puts for RECNO() and _rowid_.
            if (i == -2 || i == -1) {
                return 2;
            }
            if (outCursor != null) {
                return executeCall(handle, indexName,
                        outCursor);
            }
            return 0;
        } else {
            // A found handle is either an open IndexFile or a result-set index, and either one
            // answers its own type.
            Object index = handleTable.get(i);
            if (index instanceof IndexFile) {
                return ((IndexFile) index).getType();
            } else { //ResultSetBase

                return ((ResultSetBase) index).getType();
            }
        }
    }

    /**
     * When writing now, a full read refreshes the record through refreshRecord; a short read
     * leaves datas as it was. When deferred, the file copy is read for a positive pos and then
     * passed with the same number to the buffered record set's readRecord.
     */
    private void readRecordBuffer(BaseRecordSet recordSet, int pos, byte[] datas,
            boolean lockNow)
            throws SQLException {
        int le = getRecordLength();
        if (lockNow) {
            if (dataBuffer.readRange(recordOffset(pos),
                    datas, 0, le) ==
                    le) {
                refreshRecord(pos, datas, le);
            }
        } else {
            if (pos > 0) {
                dataBuffer.readRange(recordOffset(pos),
                        datas, 0, le);
            }
            BufferedRecordSet rs = (BufferedRecordSet) recordSet;
            rs.readRecord(pos, datas, le);
        }
    }

    protected final static int dropIndexes(FileNode f, Session session,
            TextDatabaseMetaData dbMeta,
            boolean exists, String indexName,
            ObjectList indexFiles, int tableId,
            OpenOptions options, String preamble)
            throws SQLException {
        FixedWidthTextTable table = null;
        try {
            Object table_n = openTable(tableId, f, session,
                    dbMeta,
                    1, options);
            // Only a table opened as FixedWidthTextTable has index files to drop here. Anything else
            // reports 0.
            if (table_n instanceof FixedWidthTextTable){
                table = (FixedWidthTextTable)table_n;
            }else{
                return 0;
            }
            // The table is loaded and its indexes closed so their files can be deleted.
            table.ensureLoaded(options);
            table.closeIndexes();
            ObjectList files = new ObjectList(5);
            // Only a table without a session on real storage picks any file; otherwise files stays
            // empty and 0 is returned.
            if (session == null) {
                if (!(table.getTableFile() instanceof MemoryStorage)) {
                    String name = indexName;
                    // With no name and no list, every companion index file of the table is
                    // collected; with no name but a list, the list's first entry plus ".tnx" is
                    // used.
                    if (name == null) {
                        if (indexFiles == null) {
                            TextTable.collectCompanionFiles(files, f,
                                    tableId,
                                    options,
                                    true);
                        } else {
                            name = (String) indexFiles.get(0) + "." +
                                    "tnx";
                        }
                    } else if (name.length() < 5 ||
                            name.charAt(name.length() -
                            4) != '.') {
                        name = name + "." + "tnx";
                    }
                    if (name != null) {
                        FileNode fileNode = f.getSibling(name, null);
                        if (!fileNode.exists()) {
                            if (exists) {
                                return 0;
                            } else {
                                throw ErrorFactory
                                        .create("Failed to drop index from " +
                                                fileNode +
                                                " because it doesn't exist.",
                                                393216);
                            }
                        }
                        // With a list of index files, only the whole file of a single entry may be
                        // dropped; naming an index or listing more than one is refused.
                        if (indexFiles != null) {
                            if (indexName != null ||
                                    indexFiles.getCount() !=
                                    1) {
                                throw ErrorFactory
                                        .create("Now Text can't remove one index name from an index file",
                                        393216);
                            }
                        }
                        files.add(fileNode);
                        // The catalog beside the data file (its .tns sibling) is called with the
                        // index file and table id before deletion.
                        IndexCatalog
                                .
                                locateEntry(f.withExtension("tns"),
                                fileNode,
                                tableId,
                                options.encoding);
                    }
                }
            }
            // Files are deleted only after every check has passed, and the number of collected
            // files is returned.
            for (int i = 0; i < files.getCount(); i++) {
                ((FileNode) files.get(i)).delete();
            }
            return files.getCount();
        } catch (SQLException se) {
            throw ErrorFactory
                    .wrap("Failed to drop index file for " +
                            se.getMessage(), se);
        } finally {
            if (table != null) {
                table.release(1, -1);
                table = null;
            }
        }
    }

////////////////Column Adjust////////////////
    private DbColumn findColumnRef(String columnName) throws SQLException {
        int pos = findColumn(columnName);
        if (pos >= 0) {
            return record.columns[pos];
        } else {
            return null;
        }
    }

    protected int alterTable(Session session, TextDatabaseMetaData dbMeta,
            IntObjectMap alterMetaInfo,
            int tableId, OpenOptions options)
            throws SQLException {
        checkOpen();
        AbstractObjectList renameColumns =
                (AbstractObjectList) alterMetaInfo.get(124);
        AbstractObjectList addColumns =
                (AbstractObjectList) alterMetaInfo.get(122);
        AbstractObjectList modifyColumns =
                (AbstractObjectList) alterMetaInfo.get(126);
        AbstractObjectList dropColumns =
                (AbstractObjectList) alterMetaInfo.get(78);
        // With no rename, add, modify or drop list there is nothing to do, and 1 is returned.
        if (renameColumns == null && addColumns == null && modifyColumns == null &&
                dropColumns == null) {
            return 1;
        }

        //Check alterings First
        ObjectList changers = new ObjectList(
                record.columns.length + 5);
        ColumnIndex tempColumnIndex = new ColumnIndex(5, true);
        for (int i = 0; i < record.columns.length; i++) {
            changers.add(new Object[]{
                        null, record.columns[i]
                    });
        }
        if (renameColumns != null) {
            for (int i = 0; i < renameColumns.getCount(); i++) {
                String[] names = (String[]) renameColumns.get(i);
                DbColumn f = findColumnRef(names[0]);
                if (f == null) {
                    throw ErrorFactory
                            .create("Invalid column: " + names[0],
                                    213249);
                }
                if (findColumnRef(names[1]) != null) {
                    throw ErrorFactory
                            .create("Duplicated column name: " + names[1],
                                    213249);
                }
                // The rename is applied in place in the live layout and registered under the new
                // name in the lookup.
                f.setColumnName(names[1]);
                columnIndex.put(names[1], f.scale);
            }
        }
        if (addColumns != null) {
            for (int i = 0; i < addColumns.getCount(); i++) {
                ColumnInfo field = (ColumnInfo) addColumns.get(i);
                if (findColumnRef(field.getName()) != null) {
                    throw ErrorFactory
                            .create("Refuse to add an existed column " +
                                    field.getName(),
                                    213249);
                }
                // A second add of the same name replaces the earlier pending definition instead of
                // adding another slot.
                int pos = tempColumnIndex.indexOf(field.getName());
                if (pos < 0) {
                    tempColumnIndex.put(field.getName(),
                            changers.getCount());
                    changers.add(new Object[]{
                                field, null
                            });
                } else {
                    ((Object[]) changers.get(pos))[0] =
                            field;
                }
            }
        }
        if (modifyColumns != null) {
            for (int i = 0; i < modifyColumns.getCount(); i++) {
                ColumnInfo field = (ColumnInfo) modifyColumns.get(i);
                DbColumn f = findColumnRef(field.getName());
                Object[] change;
                // An existing column's slot is chosen by its scale; a pending added column's slot
                // comes from tempColumnIndex.
                if (f != null) {
                    change =
                            (Object[]) changers.get(f.scale);
                } else {
                    int pos = tempColumnIndex.indexOf(field.
                            getName());
                    if (pos < 0) {
                        throw ErrorFactory
                                .create("Refuse to modify an inexistent column " +
                                        field.getName(),
                                        213249);
                    }
                    change = (Object[]) changers.get(pos);
                }
                change[0] = field;
            }
        }
        if (dropColumns != null) {
            for (int i = 0; i < dropColumns.getCount(); i++) {
                String columnName = (String) dropColumns.get(i);
                DbColumn f = findColumnRef(columnName);
                Object[] change;
                if (f != null) {
                    change = (Object[]) changers.get(f.scale);
                } else {
                    int pos = tempColumnIndex.indexOf(columnName);
                    if (pos < 0) {
                        throw ErrorFactory
                                .create("Refuse to drop an inexistent column " +
                                        columnName,
                                        213249);
                    }
                    change = (Object[]) changers.get(pos);
                }

                // A dropped column has both halves of its slot cleared, whether it existed or was
                // only added in this call.
                change[1] = null;
                change[0] = null;
            }
        }

        // Emptied slots are removed from the end backwards, so the positions still to be visited
        // do not shift.
        for (int i = changers.getCount() - 1; i >= 0; i--) {
            Object[] change = (Object[]) changers.get(i);
            if (change[0] == null && change[1] == null) {
                changers.removeAt(i);
            }
        }
        // Dropping every column leaves no layout, and -1 is returned.
        if (changers.getCount() == 0) {
            return -1;
        }

        //Now let's make contraings

        AbstractObjectList columns =
                new ObjectList(changers.getCount());
        IntList old_rdeficient =
                new IntList(
                record.columns.length);
        IntList new_rdeficient =
                new IntList(
                record.columns.length);

        // Existing columns keep a copy of themselves or take their new definition; their new
        // positions go to new_rdeficient and their scales to old_rdeficient. Example: columns a,
        // b, c with scales 0, 1, 2, b dropped and d added, give the layout a, c, d, new positions
        // {0, 1} and old scales {0, 2}.
        for (int i = 0; i < changers.getCount(); i++) {
            Object[] change = (Object[]) changers.get(i);
            if (change[1] != null) { //original
                DbColumn f = (DbColumn) change[1];
                if (change[0] == null) { //clone the original
                    columns.add(new DbColumn(f));
                } else {
                    columns.add(change[0]);
                }
                new_rdeficient.add(i);
                old_rdeficient.add(f.scale);
            } else {
                columns.add(change[0]);
            }
        }

        int[] rdeficient = new_rdeficient.toArray();
        Object[] lob_values = new Object[rdeficient.length];

        //Construct an empty temp table
        FileNode f =
                dataFile.createTempFile("TMPA",
                dataFile.getExtension());
        // The new layout is defined on a temporary file beside the data file, and the value
        // returned by defineTableView is what this method returns.
        int technology = TextTable.defineTableView(true, true, f, session, dbMeta,
                columns, tableId,
                options);

        //Copy all Record into this new temp table
        FixedWidthTextTable table = null;
        try {
            table = (FixedWidthTextTable) openTable(tableId, f, session,
                    dbMeta, 1, options);
            table.ensureLoaded(options);
            // Records are read one at a time through this table's cursor.
            RecordCursor cursor = createCursor(null, 1);
            int numberOfRecords = getMaxLength(false, options.timeout);
            int recordNo, index;
            byte[] datas = new byte[table.getRecordLength()];
            table.fillBlank(datas);
            // The count is taken again before the last record, so records appended meanwhile are
            // copied too.
            for (int i = 1; i <= numberOfRecords; i++) {
                if (i + 1 > numberOfRecords) {
                    numberOfRecords =
                            getMaxLength(true, options.timeout);
                }
                recordNo = readRecords(null, i, 1, cursor, 0);
                if (recordNo > 0) {
                    for (int i1 = 0;
                            i1 < old_rdeficient.getSize(); i1++) {
                        DbColumn originate =
                                record.columns[old_rdeficient.get(i1)];
                        // Each kept column is decoded from the old layout; a byte array is
                        // converted when the new column's SQL type differs from the old one.
                        lob_values[i1] = decodeColumn(cursor.data, 0,
                                originate, options.contextId,
                                encoding);
                        if (lob_values[i1] instanceof byte[] &&
                                table.record.columns[rdeficient[i1]].getSqlType() !=
                                originate.getSqlType()) { //String To Binary
                            lob_values[i1] =
                                    ExprUtil.convert(table.record.columns[
                                    rdeficient[i1]].getSqlType(),
                                    lob_values[i1],
                                    1,
                                    options.encoding);
                        }
                    }
                    for (int i1 = 0; i1 < rdeficient.length; i1++) {
                        table.encodeColumn(datas,
                                rdeficient[i1],
                                lob_values[i1],
                                options.timeout, options.encoding);
                    }
                    // The copy gets the next row number of the new table, so removed records do
                    // not leave gaps there.
                    index = table.nextRowNumber(options.timeout);
                    // Default expressions of the new layout fill columns that were not copied.
                    table.writeLobColumns(index, datas,
                            options.encoding);

                    //this table is a local table with no need to lock it
                    table.dataBuffer.writeAt(table.recordOffset(index), datas);
                }
            }

            //Remove the old lob file
            if (lobStore != null) {
                // The old LOB file is removed, and the new table's LOB file is renamed to the data
                // file's base name with its own extension.
                FileNode lobFile = lobStore.getHandle();
                lobStore.close();
                lobStore = null;
                lobFile.delete();
            }
            if (table.lobStore != null) {
                FileNode lobFile = table.lobStore.getHandle();
                table.lobStore.close();
                table.lobStore = null;
                lobFile.renameTo(dataFile.getSibling(dataFile.getBaseName(),
                        lobFile.getExtension()));
            }
        } finally {
            // The temporary table goes back to the cache before its file replaces the data file.
            if (table != null) {
                table.release(1, -1);
                table = null;
            }
        }
        // The old data file is closed and deleted, and the temporary file takes its name; the
        // caller gets the value from defineTableView.
        dataBuffer.close();
        dataBuffer = null;
        dataFile.delete();
        f.renameTo(dataFile);
        f = null;
        return technology;
    }

}
