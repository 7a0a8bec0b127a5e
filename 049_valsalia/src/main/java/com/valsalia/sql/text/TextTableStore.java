/*
 * Serves a table whose rows are fixed-size records of recordSize bytes stored after a header in
 * one data file, with an optional LOB store and index files. A shared pool hands out one instance
 * per file and access mode, and awaitLoad runs loadTable once to open the files, wrap descriptor
 * or variable-length formats, and build the blank-row template and the column maps. Inserts,
 * updates and deletes write the row at headerSize + (recno - 1) * recordSize and keep TextIndexes
 * and the dataSource listeners in step. At isolation levels 2, 4 and 8 they can instead queue Cell
 * changes, which updateRecord later commits and setRecordLock rolls back. packTable, zap and
 * reindexTable rebuild the data, LOB and index files as a whole and then reload.
 */
package com.valsalia.sql.text;

import com.valsalia.codec.BytesCodec;
import com.valsalia.base.IntIntMap;
import com.valsalia.concurrent.AbstractDataFile;
import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.EntryCache;
import com.valsalia.concurrent.FileFactory;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LobStore;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.SortedFileBuilder;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.BitmapSet;
import com.valsalia.global.CharUtil;
import com.valsalia.global.IntCallback;
import com.valsalia.global.IntHashTable;
import com.valsalia.global.ObjectHashTable;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.AbstractCommand;
import com.valsalia.sql.AbstractRowSet;
import com.valsalia.sql.AbstractTable;
import com.valsalia.sql.BitIndex;
import com.valsalia.sql.BitmapCursor;
import com.valsalia.sql.Cell;
import com.valsalia.sql.BaseRecord;
import com.valsalia.sql.Column;
import com.valsalia.sql.ChangeRecordList;
import com.valsalia.sql.Database;
import com.valsalia.sql.IndexFile;
import com.valsalia.sql.Lockable;
import com.valsalia.sql.QueryClause;
import com.valsalia.sql.RecordCursor;
import com.valsalia.sql.RecordList;
import com.valsalia.sql.StatementSupport;
import com.valsalia.sql.ByteBlock;
import com.valsalia.sql.ScrollableResult;
import com.valsalia.sql.Table;
import com.valsalia.sql.TableCursor;
import com.valsalia.sql.TypedKey;
import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnMeta;

import java.io.Serializable;
import java.sql.SQLException;
import java.sql.SQLWarning;

/**
 * Table object for one data file whose loadState moves from 1 to 2 while loadTable runs, to 3 once
 * it succeeds, and to 4 while releaseResources closes files. Most record methods call checkOpen
 * first and rely on the buffers and column maps that loadTable fills.
 */
class TextTableStore extends AbstractTable {
    /**
     * Shared by every instance, so all openers of a table file get the one pooled entry keyed by
     * buildKey(file, accessMode).
     */
    private static transient EntryCache lockPool = new EntryCache(new CursorResolver());

    /**
     * Set by loadTable and possibly replaced there by a TextTable or VarLengthTable wrapper around
     * the raw file, so casts to those types hold only when hasDescriptor() or
     * definition.variableLength is true.
     */
    private AbstractDataFile dataFile = null;
    /**
     * Column layout and format of the table; hasDescriptor() is true exactly when its format is
     * non-null.
     */
    private CsvTableState definition = null;
    /**
     * Row binder for default expressions, created once in loadTable; decodeDeferred positions it
     * on the row being inserted and locks it while doing so.
     */
    private TableCursor fieldBinder = null;
    /**
     * Shared before-image buffer of recordSize bytes, used only at isolation level 0; other levels
     * allocate fresh buffers, since those buffers are handed to TypedKey and Cell objects.
     */
    private byte[] oldRecord;
    /**
     * Shared working row buffer with the same level-0 rule; updateRecord and setRecordLock also
     * read the file row into it while holding this object's monitor.
     */
    private byte[] recordBuffer;
    /**
     * Indexes of the columns whose defaults decodeDeferred fills on each insert; stays null when
     * no column has such a default.
     */
    private int[] deferredColumns = null;
    /**
     * One flag per column; a set flag makes decodeDeferred skip that column once and clear the
     * flag.
     */
    private boolean[] deferredFlags = null;
    /**
     * Maps visible column names to the value loadTable stores for each, which is the column's
     * maxSize; volatile, and nulled by releaseCache.
     */
    private volatile IntHashTable columnIndex = null;
    /**
     * Maps a column's index in definition.columns to its position among the visible columns, i.e.
     * those not named _StuffedColumn, and keyOf maps back; e.g. columns a, _StuffedColumn, b give
     * 0→0 and 2→1.
     */
    private IntIntMap columnOffsets = null;
    /**
     * Sentinel count that loadTable sets for descriptor and variable-length tables; readRecords
     * treats it as unknown and recounts from the file length.
     */
    private static final int MAX_RECORDS = 1073741823;
    /**
     * Cached record count; readRecords refreshes it, and insertRecords and updateRecord set it to
     * a newly appended record number.
     */
    private int recordCount = 0;
    private int loadState = 1;
    /**
     * LOB store for values of 20 bytes or more; stays null when the definition has neither LOB nor
     * variable-length columns.
     */
    private LobStore lobFile = null;

    protected EntryCache getManager() {
        return lockPool;
    }

    protected static EntryCache sharedLockPool() {
        return lockPool;
    }

    /**
     * Clears every entry in the pool shared by all instances, not only this table's.
     */
    protected static final void resetLocks() {
        lockPool.clearAll();
    }

    /**
     * Returns the pooled TextTableStore or MappedTextTable for the file. Any other non-null result from the
     * pool is reported as a wait beyond options.timeout, and null as a table with no known
     * structure.
     */
    protected static final Object openTable(int accessMode, AbstractFile f, CsvFormat format, TextConnection h, int waitMode, FileOptions options) throws SQLException {
        String name = buildKey(f, accessMode);
        Object r = lockPool.getOrCreate(name, accessMode, new Object[] { f, format, h }, waitMode, options);
        if (r instanceof TextTableStore) {
            return (TextTableStore) r;
        }
        if (r instanceof MappedTextTable) {
            return (MappedTextTable) r;
        }
        if (r != null) {
            throw SQLState.SQLException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(options.timeout).append(" msecs to open a table of ").append(f.getBaseName()).append(".").toString(), 721152);
        }
        throw SQLState.SQLException(new StringBuffer().append("The table structure of Text Table ").append(f).append(" is unknown. Please use CREATE TABLE to define a table structure once.").toString(), 212992);
    }

    /**
     * The finally drops tableFile, the column-name map and scratch even when a release throws, so
     * the next prepareIndexes call creates scratch anew.
     */
    public void releaseCache() throws SQLException {
        try {
            super.releaseCache();
            releaseResources();

        } finally {
            tableFile = null;
            columnIndex = null;
            scratch = null;
        }
    }

    /**
     * Holds loadState at 4 while closing and always leaves it at 1 afterwards, so the next
     * awaitLoad runs loadTable again.
     */
    private synchronized void releaseResources() throws SQLException {
        try {
            loadState = 4;
            if (dataFile != null) {
                try {
                    // dataFile is nulled even if release throws, so getDataFile then reports the
                    // table as closed.
                    dataFile.release();

                } finally {
                    dataFile = null;
                }
            }
            if (lobFile != null) {
                try {
                    // Errors while closing or deleting the LOB file are swallowed so that
                    // closeResources still runs.
                    AbstractFile f = lobFile.getFile();
                    lobFile.close();
                    if (definition != null) {
                        // && binds tighter than ||, so the LOB file is deleted for every
                        // descriptor table and for a variable-length table only when its extension
                        // is VLL; a descriptor table's LOB store is always the temporary one
                        // created in loadTable.
                        if (hasDescriptor() || definition.variableLength && "VLL".equals(f.getExtension())) {
                            f.delete();
                        }
                    }
                } catch (Exception e) {
                } finally {
                    lobFile = null;
                }
            }
            closeResources();

        } finally {
            loadState = 1;
        }
    }

    protected boolean hasDescriptor() {
        return definition.format != null;
    }

    /**
     * Fills per-insert defaults into buffer for record row and does nothing when no column has
     * one. fieldBinder is shared, so it stays locked while it is bound to this buffer. Each
     * deferred column is then filled from its source through copyFromSource, unless its
     * deferredFlags entry is set, in which case the flag is only cleared.
     */
    private void decodeDeferred(byte[] buffer, int row, String c) throws SQLException {
        if (deferredColumns != null) {
            synchronized (fieldBinder) {
                fieldBinder.setRow(row, buffer, 0);
                for (int i = 0; i < deferredColumns.length; i++) {
                    int col = deferredColumns[i];
                    if (deferredFlags[col]) {
                        deferredFlags[col] = false;
                    } else {
                        ColumnValue t = definition.columns[col];
                        ColumnValue.copyFromSource(buffer, t.sizeHint, t.getLength(), t, 0, c);
                    }
                }
            }
        }
    }

    /**
     * Resolves the name through columnIndex; a non-negative result is mapped through
     * columnOffsets, and a negative one is passed back unchanged.
     */
    protected int createIndex(AbstractRowSet rs, String columnName) throws SQLException {
        int col = resolveColumnId(columnName);
        if (col >= 0) {
            return columnOffsets.get(col);
        } else {
            return col;
        }
    }

    /**
     * col is a visible position; keyOf turns it back into the index in definition.columns before
     * the key is built, with rs serving as both source and column metadata.
     */
    protected BaseRecord buildColumn(AbstractRowSet rs, int col, String c) throws SQLException {
        return buildColumnFrom(rs, col, rs, columnOffsets.keyOf(col), c);
    }

    protected int resolveColumnId(String s) {
        return columnIndex.get(s);
    }

    /**
     * An IndexKey stands in for its wrapped column, so it is unwrapped to the ColumnValue that
     * holds the offset and length.
     */
    protected Object decodeValue(byte[] buffer, int row, BaseValue t, int recNO, String c) throws SQLException {
        if (t instanceof IndexKey) {
            t = ((IndexKey) t).index;
        }
        return readColumn(buffer, row, (ColumnValue) t, recNO, c);
    }

    /**
     * Decodes a LOB slot whose first byte is a marker. 0 means null; 1 to 19 means that many bytes
     * follow inline; a negative byte means an 8-byte position and a 3-byte size follow and the
     * bytes come from the TextTable; any other value means a 4-byte id for lobFile follows. For
     * example, marker 5 returns the next five bytes, and marker 20, which writeColumn writes for
     * long values, reads from lobFile.
     */
    private byte[] readLobValue(byte[] row, int offset) throws SQLException {
        byte[] binary;
        byte len = row[offset];
        if (len == (byte) 0) {
            binary = null;
        } else if (len < (byte) 20 && len > 0) {
            binary = ArrayUtil.subArray(row, offset + 1, len);
        } else if (len < (byte) 0) {
            long pos = CharUtil.readLong(row, offset + 1, 8);
            int size = CharUtil.readInt(row, offset + 9, 3);
            // This path casts dataFile to TextTable, so it only applies when the data file is
            // wrapped that way.
            binary = ((TextTable) dataFile).readBytes(pos, size);
        } else {
            binary = lobFile.read(CharUtil.readInt(row, offset + 1, 4));
        }
        return binary;
    }

    /**
     * Adds the column's sizeHint to the row offset to locate the field. LOB columns of types -4,
     * -1, 2004 and 2005 come back as raw bytes and other LOB types are deserialized; non-LOB
     * fields are decoded in place with recNO and charset c.
     */
    private Object readColumn(byte[] rowBuffer, int row, ColumnValue column, int recNO, String c) throws SQLException {
        checkOpen();
        int columnOffset = row + column.sizeHint;
        if (column.isLob) {
            byte[] binary = readLobValue(rowBuffer, columnOffset);
            switch (column.getSqlType()) {
                case -4:
                case -1:
                case 2004:
                case 2005:
                    return binary;
                default:
                    return ValueConverter.deserialize(binary);
            }
        } else {
            return ColumnValue.decodeValue(rowBuffer, columnOffset, column.getLength(), column, recNO, c);
        }
    }

    /**
     * Only stores the definition; the files are opened later by loadTable through awaitLoad.
     */
    protected TextTableStore(String c, AbstractFile dbf, CsvTableState columns, int accessMode, int shareMode, int lockMode, int flags, int cacheMode) throws SQLException {
        super(c, dbf, accessMode, shareMode, lockMode, flags, cacheMode);
        this.definition = columns;
    }

    /**
     * Polls every 20 ms until loadState reaches 3, and the first caller to find state 1 loads the
     * table itself. If loadTable throws, the finally resets the state to 1 so that a later call
     * retries, and the exception escapes before the break. Interrupted sleeps are ignored; the
     * wait fails once the counted time exceeds options.timeout, e.g. a 100 ms timeout gives up
     * after the sixth pause (120 > 100).
     */
    protected synchronized void awaitLoad(FileOptions options) throws SQLException {
        checkOpen();
        int waitedTime = 0;
        while (loadState != 3) {
            if (loadState == 1) {
                loadState = 2;
                try {
                    loadTable(options);
                    loadState = 3;
                } finally {
                    if (loadState != 3) {
                        loadState = 1;
                    }
                }
                break;
            }
            try {
                Thread.sleep(20L);
                waitedTime += 20;
            } catch (InterruptedException interrupted) {
            }
            if (waitedTime > options.timeout) {
                throw SQLState.SQLException(new StringBuffer().append("Timeout Interrupted Exception: beyond ").append(options.timeout).append(" msecs to initialize a table of ").append(getTableName()).append(".").toString(), 721152);
            }
        }
    }

    /**
     * Switches only when the mode differs and the data file accepts it, and the LOB store and
     * indexes follow the new mode. Any SQLException, including one from checkAccess or checkOpen,
     * is wrapped with the r-to-rw message and kept as the next exception.
     */
    public synchronized void upgradeAccessMode(int accessMode) throws SQLException {
        try {
            if (this.accessMode != accessMode && dataFile.checkAccess(accessMode)) {
                checkOpen();
                this.accessMode = accessMode;
                if (lobFile != null) {
                    lobFile.setMode(accessMode);
                }
                if (source != null) {
                    ((TextIndexes) source).setTimeout(accessMode);
                }
            }
        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to upgrade the access mode of ").append(getTableName()).append(" table from \"r\" to \"rw\"").toString(), 393216);
            newSQLEx.setNextException(e);
            throw newSQLEx;
        }
    }

    private void setRecordCount(int recordNumber) {
        recordCount = recordNumber;
    }

    protected int getRecordSize() {
        return definition.recordSize;
    }

    public int getRecordCount() {
        return definition.visibleColumnCount;
    }

    /**
     * Opens the files and builds every per-table structure that the record methods use; it runs
     * through awaitLoad, and packTable calls it again after swapping files. Any SQLException is
     * wrapped with a load-failure message.
     */
    private void loadTable(FileOptions options) throws SQLException {
        try {
            if (definition.hasLob || definition.variableLength) {
                // A persistent LOB sibling file is used only by a table without a descriptor that
                // has LOB columns. Descriptor tables, and variable-length tables without LOB
                // columns, get a temporary store initialized with LobStore.header(0) and opened in
                // mode 3.
                if (!hasDescriptor() && definition.hasLob) {
                    AbstractFile f = getSession().withExtension("LOB");
                    lobFile = new LobStore(f, accessMode, lockType, options);

                } else {
                    AbstractFile f = FileFactory.createTemp("HXTT", options);
                    FileFactory.initialize(f, LobStore.header(0), lockType, options);
                    lobFile = new LobStore(f, 3, lockType, options);
                }
            }
            defaultCharset = options.encoding;
            dataFile = FileFactory.open(tableFile, accessMode, lockType, options);

            // Descriptor and variable-length tables are wrapped and their count left at the
            // MAX_RECORDS sentinel; a plain fixed-length file is counted from its length at once.
            if (hasDescriptor()) {
                dataFile = new TextTable(dataFile, tableFile, definition, lobFile, accessMode, lockType, options);
                setRecordCount(MAX_RECORDS);
            } else if (definition.variableLength) {
                dataFile = new VarLengthTable(dataFile, tableFile, definition, lobFile, accessMode, lockType, options);
                setRecordCount(MAX_RECORDS);
            } else {

                // init internal record counter
                readRecords(true, options.timeout);
            }

            // headerBytes becomes the blank-row template: it starts zero-filled and receives each
            // constant default. seekRecord writes it over deleted rows, and setRecordLock writes
            // it back when undoing a type 69 or -72 change.
            headerBytes = new byte[definition.recordSize];

            if (fieldBinder == null) {
                fieldBinder = new TableCursor(this);
            }
            BatchResult r = new BatchResult(definition.columns.length);
            ColumnMeta meta = new ColumnMeta(getTableName());

            for (int i = 0; i < definition.columns.length; i++) {
                ColumnValue column = definition.columns[i];
                // A default whose bytes are the very same array as valueBytes (reference
                // comparison) is filled per insert by decodeDeferred; other constant defaults are
                // copied once into headerBytes.
                if (!column.hasLobData) {
                    if (column.getValue() != null && column.getValue() == column.valueBytes) {
                        r.add(i);
                        // The default expression is resolved against fieldBinder and a ColumnMeta
                        // for this table before any insert uses it.
                        StatementSupport.resolveDefaultExpr(column.getValue(), fieldBinder, this, meta);
                    } else if (column.valueBytes != null) {
                        System.arraycopy(column.valueBytes, 0, headerBytes, definition.columns[i].sizeHint, definition.columns[i].getLength());
                    }
                }
            }

            // deferredColumns stays null when no column needs a per-insert default, which makes
            // decodeDeferred a no-op.
            if (r.size() > 0) {
                deferredColumns = r.toArray();
            }
            deferredFlags = new boolean[definition.columns.length];

            columnIndex = new IntHashTable(definition.columns.length << 2, true);
            columnOffsets = new IntIntMap(definition.columns.length);
            // visibleColumnCount is reset and recounted here. A column named _StuffedColumn in any
            // letter case is renamed to that exact literal and left out of both maps, so the
            // reference comparisons with the literal in checkFilter and applyBytes match it. For
            // example, columns a, _stuffedcolumn, b give a and b the visible positions 0 and 1.
            for (int i = definition.visibleColumnCount = 0; i < definition.columns.length; i++) {
                if ("_StuffedColumn".equalsIgnoreCase(definition.columns[i].columnName)) {
                    definition.columns[i].columnName = "_StuffedColumn";
                } else {
                    columnIndex.put(definition.columns[i].columnName, definition.columns[i].maxSize);
                    columnOffsets.put(i, definition.visibleColumnCount);
                    definition.visibleColumnCount++;
                }
            }

            // These are the shared buffers used at isolation level 0, each sized to one record.
            oldRecord = new byte[definition.recordSize];
            recordBuffer = new byte[definition.recordSize];

            // Runs after headerBytes is complete so the wrapper receives the final defaults.
            if (hasDescriptor()) {
                ((TextTable) dataFile).setRowBuffer(headerBytes);
            } else if (definition.variableLength) {
                ((VarLengthTable) dataFile).setBlankRow(headerBytes);
            }

        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to load table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 393216);
            newSQLEx.setNextException(e);
            throw newSQLEx;
        }
    }

    /**
     * Counts the records before truncating, so the result is the number of rows removed. The file
     * is cut back to its header, the count set to 0 and the LOB store cleared; every index in
     * source is passed to rebuildEntries, and the dataSource handlers are closed.
     */
    protected int zap(String queryString) throws SQLException {
        checkOpen();
        try {
            int result = readRecords(false, 0);
            dataFile.truncate(definition.headerSize);
            setRecordCount(0);

            if (lobFile != null) {
                lobFile.clear();
            }
            if (source != null) {
                int[] indexIDs = new int[((TextIndexes) source).headers.length];
                for (int i = 0; i < indexIDs.length; i++) {
                    indexIDs[i] = i;
                }
                ((TextIndexes) source).rebuildEntries(indexIDs, lockType, queryString);
            }
            if (dataSource != null) {
                dataSource.closeHandlers();
            }
            return result;

        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to zap table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 393216);
            newSQLEx.setNextException(e);
            throw newSQLEx;
        }
    }

    /**
     * Returns 0 without touching the file when ifExists is set and the file is missing, and also
     * when the connection's indexRegistry holds nothing under the pool key. Otherwise it opens the
     * pooled table, waits for its load, loads its indexes and zaps it, and the finally unlocks the
     * table with unlock(1, -1) once it has been opened.
     */
    protected static final int truncateTable(boolean ifExists, AbstractFile f, CsvFormat format, TextConnection h, int accessMode, FileOptions options, String queryString) throws SQLException {
        if (!f.exists()) {
            if (ifExists) {
                return 0;
            }
            throw SQLState.SQLException(new StringBuffer().append("Failed to truncate table ").append(f).append(" because it doesn't exist.").toString(), 212992);
        }
        if (!f.isUncompressedFile()) {
            throw SQLState.SQLException(new StringBuffer().append("Failed to truncate table ").append(f).append(" because it is a directory, not a file.").toString(), 212992);
        }
        TextTableStore t = null;

        try {
            String name = buildKey(f, accessMode);
            if (h.indexRegistry.getObject(name) == null) {
                return 0;
            }
            t = (TextTableStore) openTable(accessMode, f, format, h, 1, options);
            t.awaitLoad(options);
            t.prepareIndexes(true, options);
            return t.zap(queryString);

        } finally {
            if (t != null) {
                t.unlock(1, -1);
                t = null;
            }
        }
    }

    /**
     * Copies the table into a temporary TMPP/BIN file without the rows that checkFilter finds
     * entirely empty, moving the kept rows' LOB values into a fresh LOB store. Returns the number
     * of dropped rows, or 1 when the file is replaced although none were dropped. Afterwards the
     * table is reloaded and, if anything changed, every index is rebuilt.
     */
    protected int packTable(String queryString, int batchSize, ByteBlock result, FileOptions options) throws SQLException {
        checkOpen();
        AbstractDataFile f = null;
        LobStore oldLobOwner = null;
        try {
            AbstractFile oldLobFile = null;
            int[] oldLobColumns = null;

            // oldLobOwner wraps a new temporary file that receives the kept rows' LOB values;
            // oldLobColumns collects the indexes of the LOB columns, trimmed to the number found.
            if (lobFile != null) {
                oldLobFile = lobFile.createTempFile(lockType, options);
                oldLobOwner = new LobStore(oldLobFile, accessMode, lockType, options);
                oldLobColumns = new int[definition.columns.length];
                int cnt = 0;
                for (int i = 0; i < definition.columns.length; i++) {
                    if (definition.columns[i].isLob) {
                        oldLobColumns[cnt] = i;
                        cnt++;
                    }
                }
                if (oldLobColumns.length != cnt) {
                    oldLobColumns = ArrayUtil.subArray(oldLobColumns, 0, cnt);
                }
            }

            int offset = 0;
            AbstractFile nf = tableFile.createTempFile("TMPP", "BIN");
            f = FileFactory.open(nf, accessMode, lockType, options);

            // The header is copied unchanged first, so records in the new file start at the same
            // headerSize offset.
            if (definition.headerSize > 0) {
                byte[] header = new byte[definition.headerSize];
                dataFile.readRange(0L, header, 0, definition.headerSize);
                f.writeAt(offset, header); // write header
                offset += header.length;
            }
            // The temporary file is wrapped like the live one, with oldLobOwner as its LOB store,
            // so the records written below go through the same format.
            if (hasDescriptor()) {
                f = new TextTable(f, nf, definition, oldLobOwner, accessMode, lockType, options);
            } else if (definition.variableLength) {
                f = new VarLengthTable(f, nf, definition, oldLobOwner, accessMode, lockType, options);
            }

            int pack = 0;
            int skip = 0;

            int maxRecords = readRecords(true, options.timeout);

            byte[] rBuf = result.data;

            // copy the records that are not empty, batch by batch
            for (int previous = 1; previous <= maxRecords; previous += batchSize) {
                // maxRecords is recounted when a batch reaches past it, so the loop also covers
                // rows added meanwhile. With batchSize 100 and 250 records, batches start at 1,
                // 101 and 201, and the recount happens before the third.
                if (previous + batchSize > maxRecords) {
                    maxRecords = readRecords(true, options.timeout);
                }
                // A null list skips lock checks; i is the number of rows actually read into
                // result.data.
                int i = scanRecords(null, previous, batchSize, result, 0);

                int len = 0;
                int len0 = 0;

                // Kept rows slide down in rBuf into a packed prefix of len bytes; pack counts
                // dropped rows and skip counts kept ones.
                for (int program = 0; program < i; program++) {
                    if (checkFilter(result, program)) { // skip
                        pack++;
                    } else {
                        BytesCodec.move(rBuf, program * definition.recordSize, len, definition.recordSize);
                        len0++;
                        skip++;
                        len += definition.recordSize;
                    }
                }
                // Each kept row's LOB fields are read from the live store and written into
                // oldLobOwner, which rewrites their marker and pointer in rBuf before the batch
                // goes to the file.
                if (oldLobColumns != null) {
                    for (int row = 0, rowOffset = 0; row < len0; row++, rowOffset += definition.recordSize) {
                        for (int i1 = 0; i1 < oldLobColumns.length; i1++) {
                            byte[] lobValue = readLobValue(rBuf, rowOffset + definition.columns[oldLobColumns[i1]].sizeHint);
                            writeColumn(rBuf, rowOffset, oldLobOwner, definition.columns[oldLobColumns[i1]], lobValue, options.timeout);
                        }
                    }
                }
                f.writeRange(offset, rBuf, 0, len); // write these qualified records
                offset += len;
            }
            // Both files are released before the delete and rename below.
            f.release();
            f = null;
            dataFile.release();
            dataFile = null;

            // A descriptor table is always replaced even when no row was dropped. A table with a
            // LOB store is replaced when the live LOB file is longer than the compacted copy.
            if (pack == 0 && hasDescriptor()) {
                pack = 1;
            }
            if (pack == 0 && lobFile != null) {
                if (lobFile.getFile().getLength() > oldLobFile.getLength()) {
                    pack = 1;
                }
            }
            if (pack > 0) { // if there is no change, don't do anything.
                tableFile.delete();
                nf.renameTo(tableFile);
            } else {
                nf.delete();
            }
            nf = null;

            // The LOB files swap the same way: on a change the live file is deleted and the
            // compacted one takes its name, otherwise the compacted copy is discarded.
            if (lobFile != null) {
                AbstractFile nlf = lobFile.getFile();
                lobFile.close();
                lobFile = null;
                oldLobOwner.close();
                oldLobOwner = null;
                if (pack > 0) {
                    nlf.delete();
                    oldLobFile.renameTo(nlf);
                } else {
                    oldLobFile.delete();
                }
                oldLobFile = null;
            }
            // Reopens everything from the new files, which also recounts a fixed-length table.
            loadTable(options);

            // reindex
            if (pack > 0) {
                // rebuildEntries receives options.encoding here; reindexTable then refills every
                // index from the packed rows.
                if (source != null) {
                    int[] indexIDs = new int[((TextIndexes) source).headers.length];
                    for (int i = 0; i < indexIDs.length; i++) {
                        indexIDs[i] = i;
                    }
                    ((TextIndexes) source).rebuildEntries(indexIDs, lockType, options.encoding);
                    reindexTable(((TextIndexes) source).headers, lockType, options);
                }

                if (dataSource != null) {
                    dataSource.closeHandlers();
                }
            }
            return pack;

        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to pack table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 393216);
            newSQLEx.setNextException(e);
            throw newSQLEx;

        } finally {
            if (f != null) {
                try {
                    f.release();
                } catch (Exception e) {
                }
            }
            if (oldLobOwner != null) {
                try {
                    oldLobOwner.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Refills each index file in dbf from the data file. For every index entry it scans the
     * records from just past the header, sends key-plus-record-number pairs through a
     * SortedFileBuilder and dumps the sorted run into the index tree. Resources are closed first,
     * and prepareIndexes reloads them at the end.
     */
    protected void reindexTable(AbstractFile[] dbf, int accessMode, FileOptions options) throws SQLException {
        checkOpen();
        closeResources();
        // Open new index file
        TextIndexes newOp = null;
        SortedFileBuilder sorter = null;
        try {
            newOp = new TextIndexes(this, null, null, dbf, 1, accessMode, options);
            int maxRecords = readRecords(true, options.timeout);
            byte[] record = new byte[getRecordSize()];

            for (int i = 0; i < newOp.indexEntries.length; i++) {
                for (int j = 0; j < newOp.indexEntries[i].length; j++) {
                    IndexFile index = newOp.indexEntries[i][j];
                    // Each index starts its own sequential scan at the first record.
                    dataFile.seek(definition.headerSize);

                    int[] ctlBlockSize = ProtocolConstants.EMPTY_INTS;

                    // Build sorter
                    int keyPairLength = index.keyLength + 4;
                    // A key pair is the encoded key followed by a 4-byte record number; keyLength
                    // 10 gives 14-byte pairs with the record number in bytes 10 to 13.
                    byte[] keypair = new byte[keyPairLength];
                    sorter = new SortedFileBuilder(index.indexType == 1 ? 84 : 92, keyPairLength, index.keyLength, 4, ctlBlockSize, null, options);

                    // Fill keys into the sorter
                    for (int recno = 1; recno <= maxRecords; recno++) {
                        // A short read means the file ends early, so the count is trimmed to the
                        // last full record and this index stops scanning.
                        if (dataFile.read(record, 0, getRecordSize()) < getRecordSize()) {
                            setRecordCount(recno - 1);
                            break;
                        }
                        // The row is bound first so that the filter and key expressions read this
                        // record; empty rows and rows whose filter is false get no key.
                        newOp.recordWriter.setRow(recno, record, 0);
                        if (!applyBytes(record, 0) && (index.indexFilter == null || Evaluator.toBoolean(index.indexFilter, 1, options.encoding))) {
                            byte[] ky = index.encodeValue(Evaluator.convertValue(index.keyData, 1, options.encoding), options.encoding);
                            System.arraycopy(ky, 0, keypair, 0, ky.length);
                            CharUtil.writeInt(recno, keypair, ky.length, 4);
                            sorter.write(keypair, 1, options.encoding);
                        }
                    }
                    sorter.finish(1, options.encoding);
                    // The cache is cleared and the tree replaced only when at least one key was
                    // written; otherwise the index file is left as it was.
                    if (sorter.getCount() > 0) {
                        index.clearCache();
                        index.getTree().dumpAll(sorter);
                    }
                    sorter.close();
                    sorter = null;
                }
            }

        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to reindex table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 393216);
            newSQLEx.setNextException(e);
            throw newSQLEx;

        } finally {
            if (sorter != null) {
                try {
                    sorter.close();
                } catch (Exception e) {
                }
            }
            if (newOp != null) {
                newOp.prepare();
            }
        }
        prepareIndexes(true, options);
    }

    /**
     * Adds a new record to the table.
     */
    protected synchronized int insertRecords(ScrollableResult y, int[] columnNo, Object[] value, Object[] result, FileOptions options, String c) throws SQLException {
        checkOpen();
        int timeout = options.timeout;
        RecordList list = y.getRecordList();

        // Level 0 reuses the shared recordBuffer under this object's monitor; other levels need a
        // private buffer, since recordBuf is handed to the TypedKey and Cell built below.
        byte[] recordBuf;
        if (list.isolationLevel == 0) {
            recordBuf = recordBuffer;
        } else {
            recordBuf = new byte[recordBuffer.length];
        }

        // The header copy runs before the given values are encoded, so it cannot overwrite them.
        copyHeader(recordBuf);

        for (int i = 0; i < columnNo.length; i++) {
            encodeField(recordBuf, columnNo[i], value[i], timeout, c);
        }
        LockHandle lock = null;
        int recordNumber;

        // At levels 2, 4 and 8 with list.state 0, the row gets a temporary id from the table and
        // the file is not touched now. Any other level, and those levels with a non-zero state by
        // falling through, locks the table and appends at record count + 1, e.g. 41 when 40
        // records exist.
        switch (list.isolationLevel) {
            case 2:
            case 4:
            case 8:
                if (list.state == 0) {
                    recordNumber = ((Table) y).nextTempId();
                    break;
                }
            default:
                lockTable(y);
                recordNumber = readRecords(true, timeout) + 1;
                setRecordCount(recordNumber);
                lock = acquireLock(list, recordNumber, false, timeout);
                break;
        }

        try {
            // Per-insert defaults are filled after the explicit values, and uniqueness is checked
            // before anything is written.
            decodeDeferred(recordBuf, recordNumber, c);
            if (source != null) {
                ((TextIndexes) source).validateUniqueKeys(y, recordNumber, null, recordBuf, timeout, c);
            }

            // Only a positive record number reaches the index and the file. The index is updated
            // before the write, so a duplicate key stops the insert with the file unchanged.
            if (recordNumber > 0) {
                if (source != null) {
                    try {
                        ((TextIndexes) source).updateRecord(recordNumber, recordBuf, 0, timeout, c);
                    } catch (SQLException e) {
                        SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to insert new record into table ").append(getTableName()).append(" because of duplicate key or corrupted index file. For more information, please use SQLException.getNextException().").toString(), 143360);
                        newSQLEx.setNextException(e);
                        throw newSQLEx;
                    }
                }
                dataFile.writeAt(getRecordOffset(recordNumber), recordBuf);
                if (dataSource != null) {
                    dataSource.updateAll(recordNumber, recordBuf, 0, c);
                }
            }

            // With state 0, level 1 and levels 2, 4 and 8 queue an undo Cell of type 69, and
            // levels 2, 4 and 8 also park the row in the table through putRecord; any other level
            // returns with nothing queued.
            if (list.state == 0) {
                switch (list.isolationLevel) {
                    case 1:
                        break;
                    case 2:
                    case 4:
                    case 8:
                        ((Table) y).putRecord(new TypedKey(recordNumber, headerBytes, recordBuf));
                        break;
                    default:
                        return recordNumber;
                }

                list.addCommand((Lockable) new Cell(y, 69, recordNumber, null, recordBuf, options.cacheMode, options.timeout, c));
            }

            return recordNumber;

        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to insert a new record into  table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 393216);
            newSQLEx.setNextException(e);
            throw newSQLEx;

        } finally {
            // lock stays null on the temporary-id path.
            releaseLock(recordNumber, lock);
        }
    }

    /**
     * The long cast keeps large offsets from overflowing int; with headerSize 64 and recordSize
     * 100, record 3 starts at 64 + 2 * 100 = 264.
     */
    private long getRecordOffset(int recordNumber) {
        return definition.headerSize + (long) (recordNumber - 1) * definition.recordSize;
    }

    /**
     * Reads up to max records starting at startRecNo into result and returns
     * the number of records read.
     */
    protected int scanRecords(RecordList list, int startRecNo, int max, ByteBlock result, int use) throws SQLException {
        // In modes 2, 4 and 8 each requested record is checked for a lock held elsewhere unless
        // the block reads the _LockFlag_ column (modified), and the first locked one fails the read.
        checkOpen();
        if (list != null) {
            switch (list.isolationLevel) {
                case 2:
                case 4:
                case 8:
                    if (result.modified) {
                        // no lock check while the block reads the lock flags
                        break;
                    }
                    for (int i = 0; i < max; i++) {
                        if (waitForLock(list, startRecNo + i, use)) {
                            throw SQLState.SQLException(new StringBuffer().append("Failed to read Record of ").append(startRecNo + i).append(" in ").append(getTableName()).append(" since it has been locked by another process").toString(), 721152);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        try {
            int count;
            // Only a stuffed descriptor format read for a list goes through readRows. Otherwise
            // raw bytes are read and divided by recordSize, which drops a partial tail, so 480
            // bytes of 50-byte records count as 9.
            if (list != null && hasDescriptor() && definition.format.stuffed) {
                count = ((TextTable) dataFile).readRows(startRecNo, max, result, definition.columns, 0, null);
            } else {
                count = dataFile.readRange(getRecordOffset(startRecNo), result.data, 0, max * definition.recordSize) / definition.recordSize;
            }
            // Reading nothing fixes the cached count at startRecNo - 1.
            if (count < 1) {
                setRecordCount(startRecNo - 1);
            } else if (hasDescriptor() && (definition.format.flagE || definition.format.flagD)) {
                SQLWarning w = ((TextTable) dataFile).getWarning();
                if (w != null) {
                    result.addWarning(w);
                    ((TextTable) dataFile).clearWarning();
                }
            }
            return count;
        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to go Record ").append(startRecNo).append(" of table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 393216);
            newSQLEx.setNextException(e);
            throw newSQLEx;
        }
    }

    /**
     * Returns true on every path. Only levels 2, 4 and 8 go on to lock the row, and a Cell of type
     * 69, as queued by insertRecords, needs nothing; the Cell is queued only when a lock was
     * obtained.
     */
    public boolean deleteRecord(Cell y) throws SQLException {
        RecordList list = y.result.getRecordList();
        switch (list.isolationLevel) {
            case 2:
            case 4:
            case 8:
                break;
            default:
                return true;
        }

        checkOpen();
        int i = y.columnIndex;
        if (y.typeCode == 69) {
            return true;
        }

        LockHandle lock = acquireLock(y.result.getRecordList(), y.columnIndex, false, y.flags);
        if (lock != null) {
            list.addCommand((Lockable) y);
        }
        return true;
    }

    /**
     * Applies a pending change to the file and its indexes.
     */
    public synchronized void updateRecord(Cell change) throws SQLException {
        // Only levels 2, 4 and 8 commit here. The Cell's rowBytes must match the current file row,
        // and rowKey is the row that gets written.
        RecordList result = change.result.getRecordList();
        switch (result.isolationLevel) {
            case 2:
            case 4:
            case 8:
                break;
            default:
                return;
        }

        checkOpen();
        lockTable(change.result);

        int i = change.columnIndex;
        // A pending insert (type 69) gets its real record number, count + 1, at this point, while
        // i keeps the old number so a failure can restore it.
        if (change.typeCode == 69) {
            change.columnIndex = readRecords(true, change.flags) + 1;
            setRecordCount(change.columnIndex);
        }
        LockHandle lock = acquireLock(change.result.getRecordList(), change.columnIndex, false, change.flags);
        try {
            // An existing row must still equal rowBytes in the file; any difference means another
            // writer changed it after it was read.
            if (i > 0) {
                writeRecord(change.result, change.columnIndex, recordBuffer, true);
                if (!ArrayUtil.bytesEqual(recordBuffer, change.rowBytes)) {
                    throw SQLState.SQLException(new StringBuffer().append("Failed to commit Record ").append(change.columnIndex).append(" of table ").append(getTableName()).append(" for that row has been modified by other transaction or process.").toString(), 262144);
                }
            }
            if (source != null) {
                try {
                    if (change.typeCode != 72) {
                        ((TextIndexes) source).validateUniqueKeys(change.result, i, change.rowBytes, change.rowKey, change.flags, change.name);
                    }
                    // Types 69 and -72 add the keys of rowKey, 71 replaces the current row's keys
                    // with those of rowKey, and 72 passes the current row to insertRecord;
                    // validation above is skipped for 72.
                    switch (change.typeCode) {
                        case -72:
                        case 69:
                            ((TextIndexes) source).updateRecord(change.columnIndex, change.rowKey, 0, change.flags, change.name);
                            break;
                        case 71:
                            ((TextIndexes) source).replaceRecord(change.columnIndex, recordBuffer, 0, change.rowKey, 0, change.flags, change.name);
                            break;
                        case 72:
                            ((TextIndexes) source).insertRecord(change.columnIndex, recordBuffer, 0, change.flags, change.name);
                            break;
                        default:
                            break;
                    }
                } catch (SQLException e) {
                    SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to commit Record ").append(change.columnIndex).append(" of table ").append(getTableName()).append(" because of index issues. For more information, please use SQLException.getNextException().").toString(), 262144);
                    newSQLEx.setNextException(e);
                    throw newSQLEx;
                }
            }
            // All four change types write rowKey over the record; other types leave the file
            // alone.
            switch (change.typeCode) {
                case -72:
                case 69:
                case 71:
                case 72:
                    dataFile.writeRange(getRecordOffset(change.columnIndex), change.rowKey, 0, definition.recordSize); // write again
                    break;
                default:
                    break;
            }
            if (dataSource != null) {
                switch (change.typeCode) {
                    case -72:
                    case 69:
                        dataSource.updateAll(change.columnIndex, change.rowKey, 0, change.name);
                        break;
                    case 71:
                        dataSource.applyChange(change.columnIndex, recordBuffer, 0, change.rowKey, 0, change.name);
                        break;
                    case 72:
                        dataSource.insertAll(change.columnIndex, recordBuffer, 0, change.name);
                        break;
                    default:
                        break;
                }
            }
        } catch (SQLException e) {
            // On failure, a type 69 Cell gets its original number back.
            if (change.typeCode == 69) {
                change.columnIndex = i;
            }
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to commit Record ").append(change.columnIndex).append(" of table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 262144);
            newSQLEx.setNextException(e);
            throw newSQLEx;

        } finally {
            // A committed insert with a non-negative number is handed back to the ChangeRecordList
            // with its old number, and in that case the lock is not released here.
            if (change.typeCode == 69 && change.columnIndex >= 0) {
                ((ChangeRecordList) change.result.getRecordList()).applyChange(i, change);
            } else {
                releaseLock(i, lock);
            }
        }
    }

    /**
     * Undoes a queued Cell. At levels 2, 4 and 8 without flush, the table applies the Cell through
     * applyUpdate and returns. Otherwise the file row must still equal rowKey, the index changes
     * are reversed by type, and the row is restored: headerBytes for types 69 and -72, rowBytes
     * for 71 and 72.
     */
    public synchronized void setRecordLock(Cell change, boolean flush) throws SQLException {
        switch (change.result.getRecordList().isolationLevel) {
            case 2:
            case 4:
            case 8:
                if (flush) {
                    break;
                }
                ((Table) change.result).applyUpdate(change);
                return;
            default:
                break;
        }
        checkOpen();
        lockTable(change.result);

        LockHandle lock = acquireLock(change.result.getRecordList(), change.columnIndex, false, change.flags);
        try {
            dataFile.readAt(getRecordOffset(change.columnIndex), recordBuffer);
            if (!ArrayUtil.bytesEqual(recordBuffer, change.rowKey)) {
                throw SQLState.SQLException(new StringBuffer().append("Failed to rollback Record ").append(change.columnIndex).append(" of table ").append(getTableName()).append(" for that row has been modified by other transaction or process.").toString(), 262144);
            }
            if (source != null) {
                try {
                    // Validation is skipped for 69 and -72, which restore a blank row.
                    if (change.typeCode != 69 && change.typeCode != -72) {
                        ((TextIndexes) source).validateUniqueKeys(change.result, change.columnIndex, change.rowKey, change.rowBytes, change.flags, change.name);
                    }
                    switch (change.typeCode) {
                        case -72:
                        case 69:
                            ((TextIndexes) source).insertRecord(change.columnIndex, recordBuffer, 0, change.flags, change.name);
                            break;
                        case 71:
                            ((TextIndexes) source).replaceRecord(change.columnIndex, recordBuffer, 0, change.rowBytes, 0, change.flags, change.name);
                            break;
                        case 72:
                            ((TextIndexes) source).updateRecord(change.columnIndex, change.rowBytes, 0, change.flags, change.name);
                            break;
                        default:
                            break;
                    }
                } catch (SQLException e) {
                    SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to rollback Record ").append(change.columnIndex).append(" of table ").append(getTableName()).append(" because of index issues. For more information, please use SQLException.getNextException().").toString(), 262144);
                    newSQLEx.setNextException(e);
                    throw newSQLEx;
                }
            }

            switch (change.typeCode) {
                case -72:
                case 69:
                    dataFile.writeRange(getRecordOffset(change.columnIndex), headerBytes, 0, definition.recordSize); // write again
                    break;
                case 71:
                case 72:
                    dataFile.writeRange(getRecordOffset(change.columnIndex), change.rowBytes, 0, definition.recordSize); // write again
                    break;
                default:
                    break;
            }
            if (dataSource != null) {
                switch (change.typeCode) {
                    case -72:
                    case 69:
                        dataSource.insertAll(change.columnIndex, recordBuffer, 0, change.name);
                        break;
                    case 71:
                        dataSource.applyChange(change.columnIndex, recordBuffer, 0, change.rowBytes, 0, change.name);
                        break;
                    case 72:
                        dataSource.updateAll(change.columnIndex, recordBuffer, 0, change.name);
                        break;
                    default:
                        break;
                }
            }

        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to rollback Record ").append(change.columnIndex).append(" of table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 262144);
            newSQLEx.setNextException(e);
            throw newSQLEx;

        } finally {
            releaseLock(change.columnIndex, lock);
        }
    }

    /**
     * Updates record startRecNo with the given column values and returns true on every path past
     * the early return. With isNumber it first reads the row through seekRecord with rewrite
     * false, and returns that result when there are no values. The old row is copied into
     * result.data at slot result.position and kept for undo. When the new row equals the old one
     * byte for byte, nothing is written.
     */
    protected synchronized boolean searchIndex(ScrollableResult list, int startRecNo, ByteBlock result, int[] columnNo, Object[] value, Object[] replacement, int[] indexToFill, boolean isNumber, FileOptions options, String c) throws SQLException {
        if (isNumber) {
            boolean change = seekRecord(list, startRecNo, false, options, c);
            if (value.length == 0) {
                return change;
            }
        }

        checkOpen();
        LockHandle lock = null;

        RecordList undo = list.getRecordList();
        byte[] oldRecordBuf;
        byte[] recordBuf;

        if (undo.isolationLevel == 0) {
            oldRecordBuf = oldRecord;
            recordBuf = recordBuffer;
        } else {
            oldRecordBuf = new byte[oldRecord.length];
            recordBuf = new byte[recordBuffer.length];
        }

        // Check record number
        boolean updatingThroughCursor; // whether the file is written now
        // Levels 2, 4 and 8 with undo.state 0 defer the write to commit; every other case falls
        // through to default, locks the table and writes now.
        switch (undo.isolationLevel) {
            case 2:
            case 4:
            case 8:
                if (undo.state == 0) {
                    updatingThroughCursor = false;
                    break; // out of switch
                }
            default:
                updatingThroughCursor = true;
                lockTable(list);
                break;
        }
        if (updatingThroughCursor) { // check if the record number is within valid range
            // A direct write needs 1 <= startRecNo <= record count; record 0, or record 41 of a
            // 40-record table, fails before any lock is taken.
            if (startRecNo < 1 || startRecNo > readRecords(false, options.timeout)) {
                throw SQLState.SQLException(new StringBuffer().append("Failed to update data because of an invalid record number: ").append(startRecNo).append("!").toString(), 393216);
            }
            lock = acquireLock(undo, startRecNo, false, options.timeout);
        }

        try {
            writeRecord(list, startRecNo, recordBuf, updatingThroughCursor);

            // backup the old value for rolling back
            System.arraycopy(recordBuf, 0, oldRecordBuf, 0, oldRecordBuf.length);
            // The old row goes to result.position * result.capacity, the slot that the index and
            // listener updates below read as the before image.
            System.arraycopy(recordBuf, 0, result.data, result.position * result.capacity, result.capacity);
            result.clearRange(result.position, 1);

            // Columns listed in indexToFill take their value from replacement, converted with
            // options.cacheMode, before encoding.
            if (indexToFill != null) {
                for (int i = 0; i < indexToFill.length; i++) {
                    value[indexToFill[i]] = Evaluator.convertValue(replacement[indexToFill[i]], options.cacheMode, c);
                }
            }
            for (int i = 0; i < columnNo.length; i++) {
                encodeField(recordBuf, columnNo[i], value[i], options.timeout, c);
            }

            if (ArrayUtil.bytesEqual(oldRecordBuf, recordBuf)) {
                return true;
            }

            if (source != null) {
                ((TextIndexes) source).validateUniqueKeys(list, startRecNo, oldRecordBuf, recordBuf, options.timeout, c);
            }

            if (updatingThroughCursor) {
                // Index entries are replaced only for the changed columns and before the file
                // write, so a key conflict leaves the row on disk unchanged.
                if (source != null) {
                    ((TextIndexes) source).replaceEntries(source.collectRows(this, columnNo, true), startRecNo, result.data, result.position * result.capacity, recordBuf, 0, options.timeout, c);
                }
                dataFile.writeAt(getRecordOffset(startRecNo), recordBuf);
                if (dataSource != null) {
                    dataSource.applyChangeTo(dataSource.collectRows(this, columnNo, false), startRecNo, result.data, result.position * result.capacity, recordBuf, 0, c);
                }
            }
            // The Cell of type 71 carries the old and the new row for a later commit or rollback.
            if (undo.state == 0) {
                switch (undo.isolationLevel) {
                    case 1:
                        break;
                    case 2:
                    case 4:
                    case 8:
                        ((Table) list).putRecord(new TypedKey(startRecNo, oldRecordBuf, recordBuf));
                        break;
                    default:
                        return true;
                }

                undo.addCommand((Lockable) new Cell(list, 71, startRecNo, oldRecordBuf, recordBuf, options.cacheMode, options.timeout, c));
            }
            return true;

        } finally {
            releaseLock(startRecNo, lock);
        }
    }

    /**
     * With rewrite false it only reads the row and returns false. With rewrite true it deletes the
     * row by overwriting it with headerBytes, and a row that is already empty returns true
     * untouched. On the deferred path (levels 2, 4 and 8 with state 0), it records a TypedKey and
     * a Cell of type 72 instead of writing.
     */
    protected synchronized boolean seekRecord(ScrollableResult list, int startRecNo, boolean rewrite, FileOptions options, String c) throws SQLException {
        checkOpen();
        LockHandle lock = null;

        RecordList undo = list.getRecordList();
        byte[] recordBuf;
        byte[] oldBuf;
        if (undo.isolationLevel == 0) {
            recordBuf = recordBuffer;
            // oldBuf is the blank row passed to TypedKey and Cell below; levels other than 0 take
            // a copy of headerBytes.
            oldBuf = headerBytes;
        } else {
            recordBuf = new byte[recordBuffer.length];
            oldBuf = ArrayUtil.copyOf(headerBytes);
        }

        // Check record number
        boolean updatingThroughCursor; // whether the file is written now
        switch (undo.isolationLevel) {
            case 2:
            case 4:
            case 8:
                if (undo.state == 0) {
                    updatingThroughCursor = false;
                    break; // out of switch
                }
            default:
                updatingThroughCursor = true;
                lockTable(list);
                break;
        }
        if (updatingThroughCursor) { // check if the record number is within valid range
            // The message names delete or recall according to rewrite.
            if (startRecNo < 1 || startRecNo > readRecords(false, options.timeout)) {
                throw SQLState.SQLException(new StringBuffer().append("Failed to ").append(rewrite ? "delete" : "recall").append(" because of an invalid record number: ").append(startRecNo).append("!").toString(), 393216);
            }
            lock = acquireLock(undo, startRecNo, false, options.timeout);
        }
        try {
            try {
                writeRecord(list, startRecNo, recordBuf, updatingThroughCursor);
                if (!rewrite || applyBytes(recordBuf, 0)) {
                    return rewrite;
                }

                if (updatingThroughCursor) {
                    if (source != null) {
                        try {
                            ((TextIndexes) source).insertRecord(startRecNo, recordBuf, 0, options.timeout, c);
                        } catch (SQLException e) {
                            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to ").append(rewrite ? "delete" : "recall").append(" Record ").append(startRecNo).append(" of table ").append(getTableName()).append(" because of index issues. For more information, please use SQLException.getNextException().").toString(), 143360);
                            newSQLEx.setNextException(e);
                            throw newSQLEx;
                        }
                    }
                    // headerBytes goes over the row only after its keys are removed.
                    dataFile.writeAt(getRecordOffset(startRecNo), headerBytes); // write again
                    if (dataSource != null) {
                        dataSource.insertAll(startRecNo, recordBuf, 0, c);
                    }
                }

                if (undo.state == 0) {
                    switch (undo.isolationLevel) {
                        case 1: // no need
                            break;
                        case 2:
                        case 4:
                        case 8:
                            ((Table) list).putRecord(new TypedKey(startRecNo, recordBuf, headerBytes));
                            break;
                        default:
                            return true;
                    }

                    undo.addCommand((Lockable) new Cell(list, rewrite ? 72 : -72, startRecNo, recordBuf, oldBuf, options.cacheMode, options.timeout, c));
                }
                return true;

            } catch (SQLException e) {
                SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to ").append(rewrite ? "delete" : "recall").append(" Record ").append(startRecNo).append(" of table ").append(getTableName()).append("! For more information, please use SQLException.getNextException().").toString(), 393216);
                newSQLEx.setNextException(e);
                throw newSQLEx;
            }

        } finally {
            releaseLock(startRecNo, lock);
        }
    }

    // Stores a LOB value inline when shorter than 20 bytes, else in the LOB file
    private static void writeColumn(byte[] table, int row, LobStore lobFile, ColumnValue column, byte[] b, int timeout) throws SQLException {
        // A null or zero-length value writes marker 0, which readLobValue returns as null. A
        // 5-byte value writes marker 5 followed by the bytes, and a 300-byte value goes to lobFile
        // with marker 20 and its 4-byte id; an inline value uses at most 20 bytes of the slot.
        int column_offset = row + column.sizeHint;
        if (b == null) {
            table[column_offset] = 0; // empty
        } else if (b.length < 20) {
            table[column_offset] = (byte) b.length;
            System.arraycopy(b, 0, table, column_offset + 1, b.length);
        } else {
            int offset = lobFile.write(column.getSqlType(), b, 0, b.length, false, timeout);
            table[column_offset] = (byte) 20;
            System.arraycopy(CharUtil.toBytes(offset), 0, table, column_offset + 1, 4);
        }
    }

    /**
     * LOB columns are converted to bytes and stored by writeColumn relative to the start of table;
     * other columns are encoded in place at their sizeHint.
     */
    private void encodeField(byte[] table, int col, Object value, int timeout, String c) throws SQLException {
        if (definition.columns[col].isLob) {
            writeColumn(table, 0, lobFile, definition.columns[col], convertValue(value, definition.columns[col].columnName, definition.columns[col].getSqlType(), c), timeout);
        } else {
            ColumnValue column = definition.columns[col];
            ColumnValue.copyValue(table, column.sizeHint, column.getLength(), column, value, c);
        }
    }

    /**
     * Null is accepted only for types -4, -1, 2000, 2004 and 2005 and gives a null array, and a
     * byte[] value passes through for any type. Types -4, -1, 2004 and 2005 convert through
     * ValueConverter.toBytes. Type 2000 serializes a Serializable value, otherwise tries toBytes
     * and fails if that yields nothing. Every other type is rejected.
     */
    private static final byte[] convertValue(Object value, String columnName, int type, String charEncoding) throws SQLException {
        byte[] b = null;
        if (value == null) {
            switch (type) {
                case -4:
                case -1:
                case 2000:
                case 2004:
                case 2005:
                    break;
                default:
                    throw SQLState.SQLException(new StringBuffer().append("column ").append(columnName).append(" can't accept ").append(value).append(" as value because it has an unkown type '").append(type).append("'.").toString(), 139264);
            }
        } else {
            if (value instanceof byte[]) {
                b = (byte[]) value;
            } else {
                switch (type) {
                    case -4:
                    case -1:
                    case 2004:
                    case 2005:
                        try {
                            b = ValueConverter.toBytes(value, charEncoding);
                        } catch (SQLException e) {
                            throw SQLState.SQLException(new StringBuffer().append("column ").append(columnName).append(" can't accept ").append(value.getClass().getName()).append(": ").append(value).append(" as value.").toString(), 139264);
                        }
                        break;
                    case 2000:
                        if (value instanceof Serializable) {
                            b = ValueConverter.serialize((Serializable) value, 1024);
                        } else {
                            try {
                                b = ValueConverter.toBytes(value, charEncoding);
                            } catch (SQLException e) {
                            }
                        }
                        if (b == null) {
                            throw SQLState.SQLException(new StringBuffer().append("column ").append(columnName).append(" can't accept ").append(value.getClass().getName()).append(": ").append(value).append(" as value.").toString(), 139264);
                        }
                        break;
                    default:
                        throw SQLState.SQLException(new StringBuffer().append("column ").append(columnName).append(" can't accept ").append(value).append(" as value because it has an unkown type '").append(type).append("'.").toString(), 139264);
                }
            }
        }
        return b;
    }

    /**
     * Get Index file.
     */
    protected TextIndexes getIndexFile(FileOptions options) throws SQLException {
        // May return null, e.g. when getSession() is not an uncompressed file and no TextIndexes
        // is loaded.
        prepareIndexes(true, options);
        return (TextIndexes) source;
    }

    /**
     * Load Index info.
     */
    protected synchronized void prepareIndexes(boolean flag, FileOptions options) throws SQLException {
        // Does nothing when flag is false. scratch and pageCache are created once. The index list
        // is loaded only while rowBuffer is null, and scratch is then refilled with the
        // pseudo-names RECNO() as -2 and _rowid_ as -1, which executeUpdate recognizes.
        if (!flag) {
            return;
        }
        if (scratch == null) {
            scratch = new IntHashTable(5);
            pageCache = new ObjectHashTable(200);
        }

        // Load the index files if not loaded yet
        if (flag && rowBuffer == null) {
            checkOpen();
            synchronized (scratch) {
                scratch.clear();

                scratch.put("RECNO()", -2);
                scratch.put("_rowid_", -1);

                ObjectList objectList = new ObjectList(5);
                // Index files are loaded only for an uncompressed file; rowBuffer is set from
                // objectList in either case.
                if (getSession().isUncompressedFile()) {
                    source = TextIndexes.load(this, objectList, scratch, accessMode, lockType, options);
                }
                traceSlowQuery(objectList, options);
                rowBuffer = objectList.toArray();
            }
        }
    }

    /**
     * Returns the index locks.
     */
    protected ObjectList getIndexLocks(int oslot, boolean write) throws SQLException {
        return source == null ? new ObjectList(1) : ((TextIndexes) source).getIndexInfo(oslot, write);
    }

    /**
     * Returns the record count, recounted from the file length when forced.
     */
    public int readRecords(boolean forceReload, int timeout) throws SQLException {
        // Recounts when forced or when the count holds the MAX_RECORDS sentinel. A 1030-byte file
        // with a 30-byte header and 100-byte records gives 10, a partial record is not counted,
        // and a file shorter than its header gives 0.
        if (forceReload || recordCount == MAX_RECORDS) {
            int r = (int) ((dataFile.getLength() - definition.headerSize) / definition.recordSize);
            if (r < 0) {
                r = 0;
            }

            // init internal record counter
            setRecordCount(r);
        }
        return recordCount;
    }

    /**
     * Tests whether all columns of a fetched row are empty.
     */
    protected final boolean checkFilter(ByteBlock x, int row) {
        // A row counts as empty only if every column's bytes are empty and no column has a set
        // flag with a non-null value in x.values; the first non-empty column returns false. Rows
        // start at row * x.capacity.
        byte[] rBuf = x.data;
        int offset = row * x.capacity;
        if (hasDescriptor()) {
            for (int k = 0; k < definition.columns.length; k++) {
                ColumnValue column = definition.columns[k];
                if (x.flags[row][k] && x.values[row][k] != null || !ColumnValue.isEmptyValue(rBuf, offset + column.sizeHint, column.getLength(), column)) {
                    return false;
                }
            }
            return true;

        } else {
            for (int k = 0; k < definition.columns.length; k++) {
                ColumnValue column = definition.columns[k];
                // The != test compares references and matches because loadTable renamed such
                // columns to this exact literal; only non-descriptor tables skip _StuffedColumn.
                if (column.columnName != "_StuffedColumn" && (x.flags[row][k] && x.values[row][k] != null || !ColumnValue.isEmptyValue(rBuf, offset + column.sizeHint, column.getLength(), column))) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Tests whether a record buffer holds only empty columns.
     */
    protected boolean applyBytes(byte[] data, int offset) throws SQLException {
        // Null counts as empty; _StuffedColumn is skipped as in checkFilter.
        if (data == null) {
            return true;
        }
        if (hasDescriptor()) {
            for (int i = 0; i < definition.columns.length; i++) {
                ColumnValue column = definition.columns[i];
                if (!ColumnValue.isEmptyValue(data, offset + column.sizeHint, column.getLength(), column)) {
                    return false;
                }
            }
        } else {
            for (int i = 0; i < definition.columns.length; i++) {
                ColumnValue column = definition.columns[i];
                if (column.columnName != "_StuffedColumn" && !ColumnValue.isEmptyValue(data, offset + column.sizeHint, column.getLength(), column)) {
                    return false;
                }
            }
        }
        return true;
    }

    protected BaseValue findColumn(int col) {
        return definition.columns[col];
    }

    protected BaseRecord buildColumnFrom(Database source, int col, ColumnMeta column, int index, String c) throws SQLException {
        checkOpen();
        // The TextTable's own encoding (from its byte-order mark), when set, overrides c.
        if (dataFile instanceof TextTable) {
            String encoding = ((TextTable) dataFile).encoding;
            if (encoding != null) {
                c = encoding;
            }
        }

        // The key gets the TextTable only when dataFile is one, otherwise null, along with the
        // column at index in definition.columns.
        IndexKey k = new IndexKey(dataFile instanceof TextTable ? (TextTable) dataFile : null, source, col, column, definition.columns[index], c);
        k.setFlags(1);
        return k;
    }

    protected LockHandle createLock(Object x, int i, boolean wait, int wt) throws SQLException {
        // Locks the row's range on the data file with the ids below; getDataFile fails if the
        // table is closed.
        return getDataFile().lockRange(x, getWriteLockId(i), getReadLockId(i), wait, wt);
    }

    /**
     * Only lock type 4096 is accepted. Row 0 maps to 1000000001 and row i to 1000000000 + i, e.g.
     * 1000000005 for row 5.
     */
    private long getWriteLockId(int i) throws SQLException {
        switch (lockType) {
            case 4096:
                return i == 0 ? 1000000001L : 1000000000L + i;
            default:
                throw SQLState.SQLException(new StringBuffer().append("An unknown lock type:").append(lockType).toString(), 393216);
        }
    }

    /**
     * Row 0 gets 1000000000 and every other row gets 1; each is paired with the write id above for
     * lockRange and isRangeFree.
     */
    private long getReadLockId(int i) throws SQLException {
        switch (lockType) {
            case 4096:
                return i == 0 ? 1000000000L : 1L;
            default:
                throw SQLState.SQLException(new StringBuffer().append("An unknown lock type:").append(lockType).toString(), 393216);
        }
    }

    private AbstractDataFile getDataFile() throws SQLException {
        // Fails once the table is closed or the data file has been released.
        if (isClosed() || dataFile == null) {
            throw SQLState.SQLException(new StringBuffer().append("Failed to access table ").append(getTableName()).append(" for it has been closed.").toString(), 393216);
        }
        return dataFile;
    }

    /**
     * The superclass's lock state is checked first; only when it reports none is the data file's
     * range queried with the row's ids, and that result returned.
     */
    protected boolean isLocked(int row) throws SQLException {
        checkOpen();
        if (super.isLocked(row)) {
            return true;
        }
        return dataFile.isRangeFree(getWriteLockId(row), getReadLockId(row), true);
    }

    /**
     * rowBuffer entries come from prepareIndexes and are either AbstractCommand or IndexFile
     * objects, each building the field values for requester in its own way.
     */
    protected Object[] readRecordFields(int k, Object requester, String c) throws SQLException {
        if (rowBuffer[k] instanceof AbstractCommand) {
            return ((AbstractCommand) rowBuffer[k]).splitValues(requester, c);
        } else {
            return ((IndexFile) rowBuffer[k]).computeKeyPair(requester, c);
        }
    }

    /**
     * Opens a cursor through an index key.
     */
    protected Column openCursor(int ci, QueryClause clause, Object[] parameters, String c, FileOptions options, String stub, boolean scrollable) throws SQLException {
        // A scrollable cursor collects hits in a BitmapSet sized to the record count. A forward
        // cursor uses a BatchResult and yields a BitIndex of kind 90, or 91 for a unique index. A
        // command entry fills the result only when dataSource exists; an index entry is scanned
        // under lockIndexFile, which the finally releases.
        IntCallback result;
        if (scrollable) {
            result = new BitmapSet(readRecords(false, options.timeout));
        } else {
            result = new BatchResult(5);
        }

        int type = 90;
        if (rowBuffer[ci] instanceof AbstractCommand) {
            AbstractCommand objectKey = (AbstractCommand) rowBuffer[ci];
            if (dataSource != null) {
                dataSource.start(objectKey, result, clause, parameters, options, stub, scrollable);
            }
        } else {
            IndexFile key = (IndexFile) rowBuffer[ci];
            if (key.unique) {
                type = 91;
            }

            LockHandle lock = key.lockIndexFile(true, options.timeout);
            try {
                key.getTree().scan(result, clause, (byte[][]) parameters);
            } finally {
                LockHandle.release(lock);
            }
        }

        if (scrollable) {
            return new BitmapCursor(c, (BitmapSet) result);
        }
        return new BitIndex(c, (BatchResult) result, type);
    }

    /**
     * Returns the kind of the index registered under the given name.
     */
    protected int executeUpdate(int valueIndex, String c, Object[] value) throws SQLException {
        // Returns 0 before prepareIndexes has run. An unknown name given with values is traced and
        // looked up again. RECNO() and _rowid_ give 2 and other unknown names 0; an IndexFile
        // entry gives its indexType and any other entry 1.
        checkOpen();
        if (scratch == null) {
            return 0;
        }
        int i = scratch.get(c);
        if (i < 0 && value != null) {
            traceCall(c, value);
            i = scratch.get(c);
        }
        if (i < 0) {
            if (i != -2 && i != -1) { // neither RECNO() nor _rowid_
                return 0;
            }
            return 2;
        }
        if (rowBuffer[i] instanceof IndexFile) {
            return ((IndexFile) rowBuffer[i]).indexType;
        }
        return 1;
    }

    // Fills result with record recno, from the file or from the cursor's pending rows
    private void writeRecord(ScrollableResult y, int recno, byte[] result, boolean append) throws SQLException {
        // A direct read hands the row to the change listeners only when a full record came back. Otherwise the file
        // row, read only for recno > 0, is overlaid with the table's pending row.
        if (append) {
            if (dataFile.readAt(getRecordOffset(recno), result) == result.length) {
                notifyListeners(recno, result);
            }
        } else {
            if (recno > 0) {
                dataFile.readAt(getRecordOffset(recno), result);
            }
            ((Table) y).getRecordData(recno, result);
        }
    }

    /**
     * Resolves which index files to delete, then deletes them through the pooled table. With no
     * name and no list, every companion file found by BinaryTableFile is taken; with a list, the
     * first entry plus the format's index suffix is used. A given name keeps its own extension
     * only when its fourth-last character is a dot, so orders.ndx stays as it is while idx gets
     * the suffix appended.
     */
    protected static final int dropIndex(AbstractFile filename, CsvFormat format, TextConnection h, boolean ifExists, String indexFileName, ObjectList string, int accessMode, FileOptions options, String c) throws SQLException {
        boolean hasHeader = format != null;
        ObjectList files = new ObjectList(5);
        if (indexFileName == null) {
            if (string == null) {
                BinaryTableFile.addCompanionFiles(files, filename, hasHeader, accessMode, options, true);
            } else {
                indexFileName = (String) string.get(0) + '.' + TextIndexes.indexSuffix(hasHeader);
            }
        } else {
            if (indexFileName.length() < 5 || indexFileName.charAt(indexFileName.length() - 4) != '.') {
                indexFileName += '.' + TextIndexes.indexSuffix(hasHeader);
            }
        }
        if (indexFileName != null) {
            AbstractFile indexFile = filename.getSibling(indexFileName);
            // A missing file returns 0 under ifExists and fails otherwise; an existing file named
            // through a list also fails, since removing one name from an index file is not
            // supported.
            if (!indexFile.exists()) {
                if (ifExists) {
                    return 0;
                }
                throw SQLState.SQLException(new StringBuffer().append("Failed to drop index from ").append(indexFile).append(" because it doesn't exist.").toString(), 393216);
            } else if (string != null) {
                throw SQLState.SQLException("Now Text can't remove one index name from an index file", 393216);
            }
            files.add(indexFile);
        }
        TextTableStore t = null;
        try {
            // Opens with waitMode 1 as truncateTable does; the finally unlocks the table whenever
            // it was a TextTableStore, and other pooled objects yield 0.
            Object r = openTable(accessMode, filename, format, h, 1, options);
            if (r instanceof TextTableStore) {
                t = (TextTableStore) r;
                t.awaitLoad(options);
                // doDelete runs before the files are deleted. Returns the number of files deleted,
                // or 0 when the pooled table is not a TextTableStore.
                t.closeResources();
                for (int i = 0; i < files.size(); i++) {
                    ((AbstractFile) files.get(i)).delete();
                }
                return files.size();
            }
            return 0;

        } catch (SQLException e) {
            SQLException newSQLEx = SQLState.SQLException(new StringBuffer().append("Failed to drop index file for ").append(e.getMessage()).toString(), 393216);
            newSQLEx.setNextException(e);
            throw newSQLEx;

        } finally {
            if (t != null) {
                t.unlock(1, -1);
                t = null;
            }
        }
    }
}
