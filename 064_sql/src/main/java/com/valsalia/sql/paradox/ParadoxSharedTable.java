/*
 * Implements a Paradox table on top of BaseTable: a data file, an optional primary key table,
 * secondary index files and a memo file for long blob values, with open instances shared through a
 * static ResourcePool keyed by file and mode. Static helpers create, pack, drop and open tables.
 * An opened instance must be initialized, which reads the header and builds the blank record
 * template and memo file, and loadIndexes then opens the index files. Inserts, updates and deletes
 * take a table write lock (updates and deletes also a per-row lock), change the data file first
 * and then mirror the change into each secondary index, appending redo records when logging is on
 * so that rollback can undo them. Blob fields keep a short prefix inside the record and the rest
 * in the memo file behind a descriptor.
 */
package com.valsalia.sql.paradox;

import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.RandomFile;
import com.valsalia.concurrent.ResourcePool;
import com.valsalia.concurrent.Session;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.data.BinaryCodec;
import com.valsalia.expr.Identifier;
import com.valsalia.expr.Evaluator;
import com.valsalia.sql.BaseTable;
import com.valsalia.sql.TableReference;
import com.valsalia.sql.ColumnInfo;
import com.valsalia.sql.DbConnection;
import com.valsalia.sql.Index;
import com.valsalia.sql.IndexRegistry;
import com.valsalia.sql.KeyDefinition;
import com.valsalia.sql.KeyIndex;
import com.valsalia.sql.QueryParams;
import com.valsalia.sql.QueryResult;
import com.valsalia.sql.RedoRecord;
import com.valsalia.sql.RowBuffer;
import com.valsalia.sql.ScanCondition;
import com.valsalia.sql.ValueList;
import com.valsalia.sql.common.ColumnMeta;
import com.valsalia.sql.common.MemoryResultSet;
import com.valsalia.sql.common.NamedTable;
import com.valsalia.sql.common.ResultColumn;
import com.valsalia.util.ArrayUtil;
import com.valsalia.util.BoundedCache;
import com.valsalia.util.ByteArrays;
import com.valsalia.util.Bytes;
import com.valsalia.util.CodePages;
import com.valsalia.util.Convert;
import com.valsalia.util.IntList;
import com.valsalia.util.Markers;
import com.valsalia.util.ObjectList;
import com.valsalia.util.SqlErrors;
import com.valsalia.util.StringCodec;
import com.valsalia.util.SyntaxTree;

import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.sql.Types;

/**
 * Each instance owns the open files of one table and is handed out by openTable from the static
 * pool. initialize must run before header-dependent methods, because loadTable opens the data file
 * before any header value here is read.
 */
class ParadoxSharedTable extends BaseTable {
    /**
     * Pool shared by every instance in the process. openTable acquires from it, and the create
     * methods reserve a key in it so that creation fails while the key cannot be claimed; the
     * reservation is released in a finally block.
     */
    private static transient ResourcePool openTables = new ResourcePool(new SessionFactory());

    /**
     * Primary data file. It also carries the header, the primary key table in its secondary field,
     * and in its own dataFile field the RandomFile used for record locks. It is set to null on
     * close, after which getHandle returns null and getLockManager fails.
     */
    private ParadoxTable dataFile = null;
    /**
     * Load state used by initialize and closeFiles: 1 not loaded, 2 loading, 3 loaded, 4 closing.
     * closeFiles always ends at 1, so a closed instance can be loaded again.
     */
    private int state = 1;
    /**
     * Rebuilt on each load with every field cleared. insertRow starts each new row from a copy, so
     * columns that are not supplied keep their cleared value.
     */
    private byte[] recordBuffer = null; // blank record template
    /**
     * Column ordinal of the INTEGER auto-increment field, or -1 when there is none. When several
     * such fields exist, the last one found by loadTable is used.
     */
    private int autoIncIndex = -1;
    /**
     * Open memo file for blob data that does not fit inline. It is null when the table has no blob
     * fields, or when the memo file was missing and missingMemoMode 1 let loading continue.
     */
    private MemoFile memoFile = null;
    /**
     * Every index the planner may use: position 0 is the data file itself, and later positions are
     * the secondary indexes in the same order. Null means not loaded, which makes loadIndexes and
     * reindex load them.
     */
    private ParadoxTable[] allIndexes = null;
    /**
     * Open secondary index files that every insert, update and delete keeps in step with the data
     * file. Null when none were opened.
     */
    private ParadoxTable[] secondaryIndexes = null;

    /**
     * Returns the data file's store. loadIndexes checks this store for write permission before it
     * opens secondary indexes.
     */
    public VirtualFile getHandle() {
        return dataFile != null ? dataFile.store : null;
    }

    protected ResourcePool getTableCache() {
        return openTables;
    }

    protected final static void closeAllTables() {
        openTables.closeAll();
    }

    /**
     * Gets a shared instance for the file from the pool, waiting up to properties.timeout; the
     * instance still needs initialize. When the pool reports the timeout marker, an SQLException
     * with code 721152 names the table and the wait.
     */
    protected final static ParadoxSharedTable openTable(int mode,
                                                   VirtualFile dbFile, int requiredMode, Session properties)
            throws SQLException {
        String key = cacheKey(dbFile, mode);
        Object t = openTables.acquire(key, mode, dbFile, requiredMode, properties);
        if (t == Markers.TIMED_OUT) { // timeout
            SQLException e = SqlErrors.create(
                    "Timeout Interrupted Exception: beyond "
                            + properties.timeout + " msecs to open a table of "
                            + dbFile.getName() + ".", 721152);
            throw e;
        }
        return (ParadoxSharedTable) t;
    }

    /**
     * Releases base-class state first, then the files. The finally block clears dataFile and the
     * index registry even when closing fails, so later calls see the table as closed.
     */
    public void close() throws SQLException {
        try {
            super.close();
            closeFiles();
        } finally {
            this.dataFile = null;
            indexManager = null;
        }
    }

    /**
     * Closes the data file, then the memo file, then every index. Memo close errors are ignored so
     * the indexes are still released, and state returns to 1 whether or not a step throws.
     */
    private synchronized void closeFiles() throws SQLException {
        // Close table, free fields
        try {
            state = 4;
            if (dataFile != null) {
                try {
                    dataFile.close();
                } finally {
                    dataFile = null;
                }
            }
            if (memoFile != null) {
                try {
                    memoFile.close();
                } catch (Exception e) {
                } finally {
                    memoFile = null;
                }
            }
            releaseIndexes();
        } finally {
            state = 1;
        }
    }

    /**
     * Closes each non-null secondary index. The first exception ends the loop and is ignored, and
     * the array is dropped in either case.
     */
    private void closeSecondaryIndexes() {
        if (secondaryIndexes != null) {
            try {
                for (int i = 0; i < secondaryIndexes.length; i++) {
                    if (secondaryIndexes[i] != null) {
                        secondaryIndexes[i].close();
                        secondaryIndexes[i] = null;
                    }
                }
            } catch (Exception ex) {
            } finally {
                secondaryIndexes = null;
            }
        }
    }

    protected ParadoxTable getDataFile() {
        return dataFile;
    }

    /**
     * Reads through dataFile, so it cannot be used after close has cleared that field.
     */
    protected ParadoxHeader getTableMeta() {
        return dataFile.header;
    }

    /**
     * 
     * @param createOrReplace -
     *            when true, 0 is returned instead of failing if the table
     *            file already exists.
     * 
     */

    protected final static int createTable(boolean createOrReplace,
                                           VirtualFile dbFile, ObjectList fields, ObjectList[] keyFieldInfos, byte keyFieldCount,
                                           int mode, int requiredMode, Session properties) throws SQLException {
        // A regular file at the path either ends the call early or fails with 786710, depending on
        // createOrReplace. A directory at the path always fails with 245760.
        if (dbFile.exists()) {
            if (dbFile.isFile()) {
                if (createOrReplace) {
                    return 0;
                } else if (dbFile.getName().startsWith("TMP")
                        && dbFile.length() <= 0) {
                    // an empty temporary table file may be overwritten
                } else {
                    throw SqlErrors.create("Failed to create table " + dbFile
                            + " because it exists.", 786710);
                }
            } else {
                throw SqlErrors
                        .create("Failed to create table "
                                + dbFile
                                + " because there is a directory with the same name.",
                                245760);
            }
        }

        // The pool key stays reserved for the whole creation and is released in finally on every
        // path. If the key cannot be claimed within the timeout, the failure is reported as the
        // table being open.
        String key = cacheKey(dbFile, requiredMode);
        try {
            if (!openTables.reserve(key, properties.timeout)) {
                throw SqlErrors.create("Failed to create table " + dbFile
                        + " because it's open.", 4097);
            }
            byte autoIncStepDigits = 0;
            // If a .val file sits next to the table, its first byte feeds the header flag bytes
            // through makeFlagBytes; without that file the value stays 0.
            if (dbFile.withExtension("val").isFile()) {
                RandomFile f = FileAccess.open(dbFile, 6,
                        requiredMode, properties);
                try {
                    autoIncStepDigits = (byte) f.readByte(0L); // read the first byte of the .val file
                } finally {
                    f.close();
                    f = null;
                }
            }
            // determine the number of key fields
            int numKeyFields = 0;
            // Reorders fields so the primary key columns come first, in key order, which
            // numKeyFields relies on. Example: fields A,B,C with key C,A: at i=0, C is found at 2
            // and moved to the front, giving C,A,B; at i=1, A is already at 1. A key column found
            // at a position before i is a repeat. It is dropped from the key list, and i steps
            // back so the next key column is checked at the same position.
            if (keyFieldInfos != null && keyFieldInfos[0] != null) {
                ObjectList primaryKeyFields = ((KeyDefinition) keyFieldInfos[0]
                        .get(0)).columns;
                for (int i = 0; i < primaryKeyFields.size(); i++) {
                    int n = KeyDefinition.indexOf(fields, (String) primaryKeyFields
                            .get(i));
                    if (n != i) {
                        // Move the n-th field to position i.
                        if (n < i) {
                            primaryKeyFields.remove(i);
                            i--;
                        } else {
                            fields.insert(i, fields.remove(n));
                        }
                    }
                }
                // Counts the key columns left after repeats were removed. The header takes this as
                // the number of leading fields that form the key.
                numKeyFields = primaryKeyFields.size();
            }

            // create table header properties
            ParadoxHeader header = new ParadoxHeader();
            // Builds the header in memory from the reordered fields, with the table name encoded
            // in the session encoding. Nothing reaches disk until the empty file is created and
            // resetHeader writes this header into it.
            header.create(fields, numKeyFields, (byte) 2,
                    keyFieldCount, mode, ParadoxHeader
                            .makeFlagBytes(autoIncStepDigits), StringCodec.encode(
                    dbFile.getName(), properties.encoding), null, properties.encoding);

            // create empty table file
            FileAccess.create(dbFile, null, requiredMode,
                    properties);

            // write appropriate header information into new table
            {
                RandomFile f = FileAccess.open(dbFile, 0, requiredMode,
                        properties);
                try {
                    ParadoxTable.resetHeader(f, header);
                } finally {
                    f.close();
                    f = null;
                }
            }

            // Counts the files written: the .db file, then the .mb memo file when a blob field
            // exists, then each index file that buildIndexes returns non-null. The total is the
            // method's result.
            int numDBFiles = 1;
            // if table has memo/BLOB fields, create the .MB file
            if (header.hasBlobFields) {
                FileAccess.create(dbFile.withExtension("mb"), LobFile
                        .createFileHeader(), requiredMode, properties);
                numDBFiles++;
            }

            // build array of index fields list
            ObjectList indexFields = null;
            // The primary key index covers the first numKeyFields fields, which the loop above
            // placed at the front.
            if (numKeyFields > 0) {
                indexFields = new ObjectList(numKeyFields);
                indexFields.addRange(fields, 0, numKeyFields);
            }

            // determine the indexes
            ObjectList indexInfos = null;
            // Each secondary index definition becomes a list of copies of its header fields, each
            // with a 1-based field number; a column at ordinal 2 gets fieldNumber 3.
            if (keyFieldInfos != null && keyFieldInfos[1] != null) {
                indexInfos = new ObjectList();
                for (int i = 0; i < keyFieldInfos[1].size(); i++) {
                    KeyDefinition index = (KeyDefinition) keyFieldInfos[1]
                            .get(i);
                    ObjectList fieldsSequence = new ObjectList(1);
                    for (int j = 0; j < index.columns.size(); j++) {
                        int fieldOridinal = KeyDefinition.indexOf(fields, (String) index.columns
                                .get(j));
                        ParadoxField
                                field = new ParadoxField(
                                header.fields[fieldOridinal]);
                        field.fieldNumber = fieldOridinal + 1;
                        fieldsSequence.add(field);
                    }
                    indexInfos.add((Object) fieldsSequence);
                }
            }
            numDBFiles += ArrayUtil.countNonNull(ParadoxIndexes.buildIndexes(createOrReplace,
                    dbFile, header, null, indexFields, indexInfos, null, mode,
                    requiredMode, properties).toArray());

            return numDBFiles;
        } finally {
            openTables.release(key);
        }
    }

    /**
     * Creates a table file whose entire content is copied from the stream. No header is built here
     * and no memo or index files are made, so the result is 1. The existence checks and the pool
     * reservation work as in createTable, except that the key uses mode.
     */
    protected final static int createTableFromStream(
            boolean createOrReplace, VirtualFile dbFile,
            InputStream data, int mode, Session properties)
            throws SQLException {
        if (dbFile.exists()) {
            if (dbFile.isFile()) {
                if (createOrReplace) {
                    return 0;
                } else if (dbFile.getName().startsWith("TMP")
                        && dbFile.length() <= 0) {
                    // an empty temporary table file may be overwritten
                } else {
                    throw SqlErrors.create("Failed to create table " + dbFile
                            + " because it exists.", 786710);
                }
            } else {
                throw SqlErrors
                        .create("Failed to create table "
                                + dbFile
                                + " because there is a directory with the same name.",
                                245760);
            }
        }

        String key = cacheKey(dbFile, mode);
        try {
            if (!openTables.reserve(key, properties.timeout)) {
                throw SqlErrors.create("Failed to create table " + dbFile
                        + " because it's open.", 4097);
            }
            FileAccess.create(dbFile, null, mode,
                    properties);
            RandomFile f = FileAccess.open(
                    dbFile, 0, mode, properties);
            try {
                f.writeFrom(0L, data); // copy the stream into the new file
            } finally {
                f.close();
                f = null;
            }
            return 1;
        } finally {
            openTables.release(key);
        }
    }

    /**
     * Reads one column of a row. rs is either a RowBuffer, whose cursor selects the current
     * record, or a raw record array. A ParadoxColumn is unwrapped to the ParadoxField it refers to
     * before decoding.
     */
    protected Object readValue(Object rs, ColumnMeta col, int record,
                               String charset) throws SQLException {
        byte[] rec;
        if (rs instanceof RowBuffer) {
            RowBuffer
                    cell = (RowBuffer) rs;
            rec = cell.records[cell.cursor];
        } else {
            rec = (byte[]) rs;
        }
        if (col instanceof ParadoxColumn) {
            col = ((ParadoxColumn) col).table;
        }
        return readColumn(rec, (ParadoxField) col, record, charset);
    }

    /**
     * Blob fields go through readColumnValue at offset 0 and may be read from the memo file; other
     * fields are decoded by ParadoxTable.readField. String results are converted from the table
     * charset only when the caller passed no charset and the table has one.
     */
    private Object readColumn(byte[] rec, ParadoxField column, int record,
                              String charset) throws SQLException {

        checkOpen();

        Object colData;
        if (column.blob) { // blob field
            colData = readColumnValue(rec, 0, column, true, charset);
        } else {
            colData = ParadoxTable.readField(rec, 0, column, record,
                    charset);
        }

        // deal with character set
        switch (column.getSqlType()) {
            case Types.LONGVARCHAR:
            case Types.VARCHAR:
                if (tableCharset != null && charset == null) {
                    colData = Convert.convertCharset(colData, tableCharset != null ? tableCharset : charset);
                }
                break;
        }
        return colData;
    }

    /**
     * Returns the raw blob bytes. For LONGVARBINARY and BLOB columns with serialized true, it
     * returns the object Convert.deserialize makes of those bytes instead.
     */
    private final Object readColumnValue(byte[] rec, int record,
                                         ParadoxField column, boolean serialized, String charset)
            throws SQLException {

        Object b = readColumnBytes(rec, record, column, charset);
        if (!serialized) {
            return b;
        }
        switch (column.getSqlType()) {
            case Types.LONGVARBINARY:
            case Types.BLOB:
                b = Convert.deserialize(b);
        }
        return b;
    }

    /**
     * Decodes a blob field whose inline data fills the first size minus 10 bytes, followed by a
     * 10-byte descriptor. Example: a 30-byte field holds up to 20 inline bytes. A stored length of
     * 12 is sliced from the record, while a length of 50 is read from the memo file using the
     * descriptor's index and offset.
     */
    private final Object readColumnBytes(byte[] rec, int record,
                                         ParadoxField column, String charset) throws SQLException {
        int fieldOffset = record + column.offset;
        int fieldSize = column.getSize();
        int fieldType = column.getSqlType();

        // Fields shorter than 10 bytes cannot hold a descriptor, so their bytes are returned
        // directly after BinaryCodec.trim.
        if (fieldSize < 10) {
            return BinaryCodec.trim(rec, fieldOffset,
                    fieldSize, (byte) 0, 32);
        }

        BlobPointer pointer = new BlobPointer(); // parse the blob descriptor

        pointer.parse(rec, fieldOffset, fieldSize);
        if (pointer.index == 255) {
        }

        // Short blob data is stored inline in the record.

        if (pointer.length <= (fieldSize - 10)) {
            // data is stored in table... return null if none
            if (pointer.length == 0) {
                return null;
            }

            // For type 1113, the 8-byte header that toFieldBytes adds is skipped, so the caller
            // gets only the payload. A stored length of 8 or less then yields null.
            if (fieldType == 1113) {
                // skip the 8-byte header
                fieldOffset += 8;
                pointer.length -= 8;
            }

            // The above skip might leave no data at all.
            if (pointer.length <= 0) {
                return null;
            }
            return ByteArrays.slice(rec, fieldOffset,
                    (int) pointer.length);
        }
        // Data that does not fit inline needs the memo file. When that file was missing and not
        // recreated, the value reads as null.
        if (memoFile == null) {
            return null;
        }

        return memoFile.read(column, pointer.index,
                pointer.offset, pointer.length, charset);
    }

    /**
     * Only wraps the file; the data file is opened later, when initialize calls loadTable.
     */
    protected ParadoxSharedTable(
            String productName,
            VirtualFile dbFile, int openMode,
            int requiredMode, int deleteMode, int describePagesCount,
            int activeHoursperDay) throws SQLException {
        super(productName,
                dbFile.getName(), openMode, requiredMode, deleteMode,
                describePagesCount, activeHoursperDay);
        dataFile = new ParadoxTable(dbFile);
    }

    /**
     * Initialize table. This method is required to complete the initialization
     * of a table object. On return from this method, the table is ready to use
     * according to the mode passed into the constructor.
     * 
     * @exception SQLException
     *                thrown if error occurs.
     */
    protected synchronized void initialize(Session properties) throws SQLException {
        checkOpen();
        int sleeptime = 0;
        // In state 1, loading starts here and moves the state to 3 on success, or back to 1 on
        // failure so a later call can retry. Any other state waits in 20 ms sleeps until the state
        // becomes 3. With timeout 100, the wait fails with 721152 once 120 ms have been slept.
        // Interrupts during the sleep are ignored.
        while (state != 3) {
            if (state == 1) {
                state = 2;
                try {
                    loadTable(properties);
                    state = 3;
                } finally {
                    if (state != 3) {
                        state = 1;
                    }
                }
                break;
            }
            try {
                Thread.sleep(20);
                sleeptime += 20;
            } catch (InterruptedException ie) {
            }
            if (sleeptime > properties.timeout) {
                SQLException e = SqlErrors.create(
                        "Timeout Interrupted Exception: beyond "
                                + properties.timeout + " msecs to initialize a table of "
                                + getTableName() + ".", 721152);
                throw e;
            }
        }
    }

    /**
     * Half of the records per block, with 8 used when that is zero or less: 25 records per block
     * give 12, while 1 gives 0 and therefore 8.
     */
    protected int getBlockSize() {
        int blockSize = getTableMeta().recordsPerBlock / 2;
        if (blockSize <= 0) {
            blockSize = 8;
        }
        return blockSize;
    }

    /**
     * Changes the access mode of the table and of its memo and index files.
     * 
     * @param mode
     *            new access mode.
     * @return boolean whether the access mode was changed.
     */
    public synchronized boolean setAccessMode(int mode) throws SQLException {
        // A mode equal to the current one succeeds at once, even on a closed table. Otherwise the
        // data file is asked to switch first, through deleteRecord(mode). Only when it agrees do
        // accessMode, the memo file and each secondary index follow; when it declines, false is
        // returned.
        try {
            if (accessMode == mode) {
                return true;
            }
            checkOpen();
            if (dataFile.deleteRecord(mode)) {
                accessMode = mode;
                if (memoFile != null) {
                    memoFile.setAccessMode(mode);
                }
                if (secondaryIndexes != null) {
                    for (int i = 0; i < secondaryIndexes.length; i++) {
                        secondaryIndexes[i].releaseRecord(mode);
                    }
                }
                return true;
            }
            return false;
        } catch (SQLException e) {
            throw SqlErrors.wrap(
                    "Failed to upgrade the access mode of " + getTableName() + " table from \"r\" to \"rw\"",
                    e);
        }
    }

    public int getColumnCount() {
        return getTableMeta().fields.length;
    }

    protected int getRecordSize() {
        return getTableMeta().recordSize;
    }

    /**
     * Read from the in-memory header, which lockTable with canRead true refreshes from disk.
     */
    public int getRecordCount() {
        return getTableMeta().numRecords;
    }

    /**
     * Runs under initialize while state is 2. Order matters: the header must be read before the
     * charset, record template and blob checks that use it, and the memo file is opened last. Any
     * SQLException is rethrown with the table name prefixed.
     */
    private void loadTable(Session properties)
            throws SQLException {
        try {
            // load up table header properties
            dataFile.open(null, accessMode, lockType, properties);

            // ensure the primary .px file
            VirtualFile indexFile = ParadoxIndexes
                    .ensurePrimaryKeyFile(dataFile, lockType,
                            properties);
            // A primary key file returned by ensurePrimaryKeyFile is opened against the data file.
            // The object is not kept here; later code reaches the primary key table through
            // dataFile.secondary.
            if (indexFile != null) {
                ParadoxTable t = new ParadoxTable(indexFile);
                t.open(dataFile, accessMode, lockType, properties);
            }

            // character set of the table
            tableCharset = CodePages.forCodePage(getTableMeta().codePageId);
            // The code page in the header picks the charset. A code page with no known charset
            // falls back to the session encoding.
            if (tableCharset == null) {
                tableCharset = properties.encoding;
            }

            // create the blank record template
            recordBuffer = new byte[getTableMeta().recordSize];
            // Resets autoIncIndex so that a reload does not keep a stale ordinal, then clears
            // every field into the template and records the INTEGER auto-increment column.
            autoIncIndex = -1;
            for (int i = 0; i < getTableMeta().fields.length; i++) {
                ParadoxTable.clearField(recordBuffer, 0,
                        getTableMeta().fields[i]);

                if (getTableMeta().fields[i].isAutoIncrement()
                        && getTableMeta().fields[i].getSqlType() == Types.INTEGER) {
                    autoIncIndex = i;
                }
            }

            // if there's a memo file for BLOBs, load it up
            if (getTableMeta().hasBlobFields) {
                VirtualFile memoFile = getDataFile().store
                        .withExtension("MB");
                // A missing memo file is handled by missingMemoMode. Mode 1 continues without memo
                // data, so long blob values read as null and writing one fails. Mode 2 clears
                // every record's out-of-line blob descriptors and creates a fresh memo file. Any
                // other value fails the load with 212992.
                if (!memoFile.isAccessible()) {
                    this.memoFile = null;
                    switch (properties.missingMemoMode) {
                        case 1: {
                            break;
                        }
                        case 2: {
                            clearInvalidMemoFields(properties);
                            FileAccess.create(memoFile,
                                    LobFile.createFileHeader(), lockType, properties);
                            break;
                        }
                        default: {
                            SQLException e = SqlErrors.create(
                                    "Failed to find or open the relative memo file for "
                                            + getDataFile().store
                                            + " .", 212992);
                            throw e;
                        }
                    }
                }
                // Checked again because mode 2 may have just created the file. The MemoFile gets
                // the header's encryption key.
                if (memoFile.isAccessible()) {
                    this.memoFile = new MemoFile(getTableMeta().encryptionKey,
                            memoFile, (accessMode), lockType, properties);
                }
            }
        } catch (SQLException e) {
            throw SqlErrors.wrap("Failed to load table "
                    + getTableName() + ":" + e.getMessage(), e);
        }
    }

    /**
     * Runs during loadTable for missingMemoMode 2. It needs write access, so it raises the access
     * mode to 3 before touching any record. A table without blob columns returns right after that.
     */
    private void clearInvalidMemoFields(Session properties) throws SQLException {
        // upgrade the access mode before writing records back
        setAccessMode(3);

        // find the memo columns indices
        IntList _memoColumns = new IntList(
                getTableMeta().fields.length);
        for (int i = 0; i < getTableMeta().fields.length; i++) {
            if (getTableMeta().fields[i].blob) {
                _memoColumns.add(i);
            }
        }
        if (_memoColumns.size() == 0) {
            return;
        }
        final int[] memoColumns = _memoColumns.toArray();

        // data structures to hold records
        ParadoxTable table = this.dataFile;
        byte[] key = ParadoxTable.EMPTY_KEY;
        byte[] record = new byte[recordBuffer.length];
        byte[][] records = new byte[][]{record};
        BlobPointer pointer = new BlobPointer();

        // Walks the rows starting from EMPTY_KEY: seekKey advances one position, fetchRows loads
        // that row, and the loop ends when no row is fetched. Only descriptors whose length
        // exceeds the inline capacity are cleared, so short inline blobs survive; in a 30-byte
        // field, length 25 is cleared and length 15 is kept.
        while (true) {
            // read the next record
            key = seekKey(key, 1);
            if (dataFile.fetchRows(key, (byte[][]) null,
                    1, records, properties.timeout) <= 0) {
                break;
            }

            // clear blob fields that point into the missing memo file
            boolean writeBack = false;
            for (int j = 0; j < memoColumns.length; j++) {
                ParadoxField column = getTableMeta().fields[memoColumns[j]];
                int fieldOffset = column.offset;
                int fieldSize = column.getSize();
                pointer.parse(record, fieldOffset, fieldSize);
                if (pointer.length > (fieldSize - 10)) {
                    writeBack = true;
                    ByteArrays.clear(record, column.offset,
                            column.getSize());
                }
            }

            // write back changes, if any
            if (writeBack) {
                // Only changed rows are written back, through updateRecordBytes at the current
                // key.
                dataFile.updateRecordBytes(key, record);
            }
        }
    }

    /**
     * Calls lockTable with canRead false, which takes no lock and only returns the header's record
     * count. That count, taken before the data file, memo file, secondary indexes and fetcher are
     * flushed, is the result.
     */
    protected int truncate() throws SQLException {
        checkOpen();
        try {
            int numRecordsDeleted = lockTable(false, 0);
            dataFile.flush();
            if (memoFile != null) {
                memoFile.truncate();
            }
            if (secondaryIndexes != null) {
                for (int i = 0; i < secondaryIndexes.length; i++) {
                    secondaryIndexes[i].flush();
                }
            }
            if (fetcher != null) {
                fetcher.flushAll();
            }
            return numRecordsDeleted;
        } catch (SQLException e) {
            throw SqlErrors.wrap(
                    "Failed to truncate table "
                            + getTableName() + ":" + e.getMessage(), e);
        }
    }

    /**
     * Fails with 212992 when the path is missing (unless whateverexist is set, which returns 0) or
     * when the path is a directory. The table is opened with properties as the pool mode, then
     * initialized and indexed before packRecords runs. It is closed in finally whatever happens.
     */
    protected final static int packTable(boolean whateverexist,
                                         VirtualFile dbFile, int properties,
                                         Session session) throws SQLException {
        if (!dbFile.exists()) {
            if (whateverexist) {
                return 0;
            }
            throw SqlErrors.create("Failed to pack table "
                    + dbFile + " because it doesn't exist.",
                    212992);
        } else if (!dbFile.isFile()) {
            throw SqlErrors.create("Failed to pack table "
                    + dbFile + " because it is a directory, not a file.",
                    212992);
        }

        ParadoxSharedTable table = null;
        try {
            table = openTable(properties, dbFile, 1,
                    session);
            table.initialize(session);
            table.loadIndexes(true, session);

            int batchRecordCount = 10;
            Object[] records = new Object[batchRecordCount];
            byte[][] keys = new byte[batchRecordCount * table
                    .getRecordSize()][batchRecordCount];

            return table.packRecords(dbFile.getName(), records, batchRecordCount,
                    keys, session);
        } finally {
            if (table != null) {
                table.closeTable(1, -1);
                table = null;
            }
        }
    }

    protected int packRecords(String sql, Object[] values, int search, byte[][] keys,
                              Session properties)
            throws SQLException {
        return 0;
    }

    /**
     * Every call fails with code 393216; ALTER TABLE is not carried out for this table type.
     */
    protected int alterTable(SyntaxTree tree, int properties, int timeout,
                             Session session) throws SQLException {
        throw SqlErrors
                .create(
                        "HXTT Paradox doesn't support ALTER TABLE statement now. If you need that function, please let us know.",
                        393216);
    }

    protected final int reindex(String indexname, ObjectList requestedIndexes,
                                int operation, int timeout, Session properties,
                                String tablename) throws SQLException {
        // With no loaded indexes, this loads them. If there are still none, a request for all
        // indexes returns 0 and a request naming indexes fails with 393216.
        if (allIndexes == null || allIndexes.length == 0) {
            loadIndexes(true, properties);
            if (allIndexes == null || allIndexes.length == 0) {
                if (requestedIndexes == null) {
                    return 0;
                }
                throw SqlErrors.create("Failed to reindex " + indexname
                        + " because it hasn't any index files.",
                        393216);
            }
        }
        int[] reIdx = null;
        VirtualFile[][] reKey = null;
        // Each selected index is described by the pair of its own store and its secondary's store,
        // which rebuildIndexes uses to reopen it.
        if (requestedIndexes == null) {
            reIdx = new int[allIndexes.length];
            reKey = new VirtualFile[reIdx.length][];
            for (int i = 0; i < reIdx.length; i++) {
                reIdx[i] = i;
                reKey[i] = new VirtualFile[]{
                        this.allIndexes[i].store,
                        this.allIndexes[i].secondary.store};
            }
        } else {
            // Each requested name is resolved against every index's store, and matching either
            // file of a pair selects that index. A name that matches nothing fails with 393216 and
            // names the table.
            reIdx = new int[requestedIndexes.size()];
            reKey = new VirtualFile[reIdx.length][];
            for (int i = 0; i < requestedIndexes.size(); i++) {
                int j = 0;
                for (j = 0; j < this.allIndexes.length; j++) {
                    VirtualFile file = this.allIndexes[j].store
                            .resolve((String) requestedIndexes
                                    .get(i));
                    if (this.allIndexes[j].store.equals(file)
                            || this.allIndexes[j].secondary.store
                            .equals(file)) {
                        reIdx[i] = j;
                        reKey[i] = new VirtualFile[]{
                                this.allIndexes[j].store,
                                this.allIndexes[j].secondary.store};
                        break;
                    }
                }
                if (j >= this.allIndexes.length) {
                    throw SqlErrors.create("Failed to reindex "
                            + requestedIndexes.get(i)
                            + " because it isn't an index file of " + indexname
                            + ".", 393216);
                }
            }
        }

        // Switch the table lock mode while rebuilding.
        this.switchLockMode(operation, 1);
        // The lock mode runs as 1 during the rebuild and goes back to operation in finally. Before
        // rebuilding, the data file entry flushes its primary key table and every other entry
        // flushes itself.
        try {
            setAccessMode(1);
            for (int i = 0; i < reIdx.length; i++) {
                ParadoxTable e = this.allIndexes[reIdx[i]];
                if (e == this.dataFile) {
                    e.secondary.flush();
                } else {
                    e.flush();
                }
            }
            rebuildIndexes(reKey, timeout, properties); // Re-create indexes
        } finally {
            // restore the original lock mode.
            this.switchLockMode(1, operation);
        }
        // Returns how many indexes were rebuilt, one per selected entry.
        return reIdx.length;
    }

    protected void rebuildIndexes(VirtualFile[][] keyFiles, int mode, Session properties)
            throws SQLException {
        checkOpen();
        try {
            // All index files are closed first so that each can be reopened on its own for
            // rebuilding.
            releaseIndexes();
            for (int i = 0; i < keyFiles.length; i++) {
                // Rebuild each requested index.
                ParadoxTable e;
                // An entry with one file, or whose first file is the data file, targets the
                // primary key table. When dataFile.secondary is empty, the table is reopened
                // against the data file, and the following line takes it from dataFile.secondary.
                // Other entries are opened through ParadoxIndexes.openIndex.
                if (keyFiles[i].length == 1
                        || keyFiles[i][0] == this.dataFile.store) {
                    e = dataFile;
                    if (e.secondary == null) {
                        (new ParadoxTable(
                                (keyFiles[i].length == 1 ? keyFiles[i][0]
                                        : keyFiles[i][1])))
                                .open(dataFile, 1,
                                        mode, properties);
                    }
                    e = e.secondary;
                } else {
                    e = ParadoxIndexes.openIndex(
                            keyFiles[i], dataFile,
                            1, mode, properties);
                }
                try {
                    this.dataFile.rebuildFrom(e, properties);
                } finally {
                    // Each rebuilt target is closed, except the primary key table, which stays
                    // attached to the data file.
                    if (e != this.dataFile.secondary) {
                        e.close();
                    }
                }
            }
            // Reloads allIndexes and secondaryIndexes, which releaseIndexes cleared at the start.
            loadIndexes(true, properties);

        } catch (SQLException e) {
            throw SqlErrors.wrap("Failed to reindex table"
                    + getTableName() + ":" + e.getMessage(), e);
        }
    }

    /**
     * Looks the name up as given. On failure, it strips a leading table-name qualifier and
     * retries, renaming expr so later code sees the bare name. Example: table ORDERS and name
     * orders.ID: length 9 exceeds 7, character 6 is a dot and the prefix matches ignoring case, so
     * expr becomes ID. Returns null when neither lookup finds the field.
     */
    protected final static ParadoxField resolveColumn(
            Identifier expr, ParadoxSharedTable tableDesc,
            NamedTable properties) throws SQLException {
        ParadoxField f = null;
        // Accept column names qualified with the table name
        String colName = expr.getName();
        String tableName = tableDesc.getTableName();
        f = tableDesc.dataFile.getField(colName,
                tableDesc.tableCharset);
        if (f == null && colName.length() > (tableName.length() + 1)
                && colName.charAt(tableName.length()) == '.'
                && tableName.equalsIgnoreCase(colName.substring(0,
                tableName.length()))) {
            expr.setName(colName.substring(tableName
                    .length()
                    + 1));
            f = tableDesc.dataFile.getField(
                    expr.getName(), tableDesc.tableCharset);
        }
        return f;
    }

    /**
     * Each insert needs its own copy because writeField changes the buffer in place; writing into
     * recordBuffer would alter the template for later rows.
     */
    private byte[] copyRecordBuffer() {
        // Copy the blank record template
        byte[] record = new byte[recordBuffer.length];
        System.arraycopy(recordBuffer, 0, record, 0, recordBuffer.length);

        return record;
    }

    /**
     * The name is not used. Returns the header's next auto-increment value, or null when the table
     * has no such column.
     */
    protected Object getAutoIncrement(String name) throws SQLException {
        if (autoIncIndex >= 0) {
            return Convert.box(getTableMeta().nextAutoIncrement);
        } else {
            return null;
        }
    }

    /**
     * Builds a row from the blank template, fills the auto-increment column, writes each supplied
     * value and inserts the row. When returnGKI is given, its element 0 holds the requested column
     * ordinals and is replaced by a one-row result set holding the generated key.
     */
    protected byte[] insertRow(TableReference cursor, int[] dataIndex,
                               Object[] data, Object[] returnGKI, Session properties,
                               String ansiClientCharset) throws SQLException {
        int convertMode = properties.timeout;
        // Place data into the record buffer:
        byte[] record = copyRecordBuffer();

        String returnMetaName = "_rowid_";
        int returnOldcurrValue = 0;

        // Handle auto-increment field, if any:
        if (autoIncIndex >= 0) {
            int autoincKey = getTableMeta().nextAutoIncrement;
            // Auto-increment field present. Verify it, if present in
            // data.
            int autoIncDataIndex = ArrayUtil.indexOf(dataIndex, autoIncIndex);
            // A supplied value above the counter is kept and becomes the new counter; otherwise it
            // is replaced by the counter plus one. With the counter at 10, a supplied 15 is stored
            // and the counter becomes 15, while a supplied 7 becomes 11. When the column is not
            // supplied, the index and data arrays grow by one slot, which receives the counter
            // plus one. lastInsertId then takes the counter.
            if (autoIncDataIndex >= 0) {
                int k = Convert.toInt(data[autoIncDataIndex],
                        ansiClientCharset);
                if (k > getTableMeta()
                        .nextAutoIncrement) {
                    getTableMeta().nextAutoIncrement = k;
                } else {
                    // Reset value using next auto-increment value...
                    data[autoIncDataIndex] = new Integer(++getTableMeta()
                            .nextAutoIncrement);
                }
            } else {
                // Value not passed in, extend arrays
                dataIndex = ArrayUtil.append(dataIndex,
                        autoIncIndex);
                data = ArrayUtil.resize(data, 0,
                        data.length, data.length + 1);

                // Set data value
                data[(data.length - 1)] = new Integer(
                        ++getTableMeta().nextAutoIncrement);
            }
            properties.lastInsertId = getTableMeta()
                    .nextAutoIncrement;
        }

        // Fill in provided values into the record (in column order).
        for (int i = 0; i < dataIndex.length; i++) {
            writeField(record, dataIndex[i], data[i], convertMode,
                    ansiClientCharset == null ? tableCharset : ansiClientCharset);
        }

        // Check to see if the user requested a generated key.
        if (autoIncIndex >= 0 && returnGKI != null) {
            // An empty column list asks for the default key, as does a list containing the
            // auto-increment ordinal. In either case the key is the counter value just assigned,
            // reported under that column's name.
            int[] gkColumns = (int[]) returnGKI[0];
            if (gkColumns.length == 0
                    || ArrayUtil.search(gkColumns,
                    autoIncIndex) >= 0) {
                // Put in generated key. If rowId requested, we cannot get
                // it until after it is inserted...

                returnMetaName = getTableMeta().fields[autoIncIndex]
                        .getName(ansiClientCharset);
                returnOldcurrValue = getTableMeta().nextAutoIncrement;
            }
        }
        // No generated key is returned when specific columns were requested
        // but the auto-increment column is not among them.
        if (returnGKI != null && returnMetaName == "_rowid_"
                && ((int[]) returnGKI[0]).length != 0) {
            returnGKI = null;
        }
        if (returnGKI == null) {
            return insertRecord(cursor, record, properties, ansiClientCharset);
        }
        byte[] row = insertRecord(cursor, record, properties, ansiClientCharset);
        ObjectList keyVectors = new ObjectList(1);
        // Without an auto-increment key, the row's position, computed after insertion, is returned
        // under the name _rowid_.
        if (returnMetaName == "_rowid_") {
            returnOldcurrValue = getRecordPosition(row);
        }
        keyVectors.add((Object) new Object[]{Convert
                .box(returnOldcurrValue)});

        // A single INTEGER column named by returnMetaName carries the key value collected in
        // keyVectors.
        ResultColumn[] fields = new ResultColumn[1];
        fields[0] = new ResultColumn(null, 0,
                returnMetaName, Types.INTEGER, 0, 11, 0, 0, null);

        // fill in returnGKI array;
        returnGKI[0] = new MemoryResultSet(fields, keyVectors, null);
        return row;
    }

    /**
     * Delegates to writeNewRecord, passing the session's data mode and timeout, which are stored
     * in the redo record as its mode and convert mode.
     */
    protected byte[] insertRecord(TableReference cursor, byte[] record,
                                  Session properties, String ansiClientCharset)
            throws SQLException {
        return writeNewRecord(cursor, record, properties.dataMode,
                (properties.timeout), ansiClientCharset);
    }

    // Also used to undo a delete during rollback.
    private byte[] writeNewRecord(TableReference cursor, byte[] newRecord,
                                  int openMode, int convertMode, String ansiRedoClientCharset)
            throws SQLException {
        // Order of steps: table write lock, data file insert, listener notice, redo record, then
        // secondary index entries. The index step comes after the data row exists because each
        // entry is built from the new row's record number.
        checkOpen();

        lockTableForWrite(cursor);

        DbConnection conn = cursor.getConnection();
        Object rv = null;
        try {
            // fetchRecord returns either the new row key or an array whose element 0 is that key;
            // the rest of the method uses that key as newRecord2.
            rv = dataFile.fetchRecord(newRecord, secondaryIndexes);
            markModified(cursor);
            ParadoxDatabaseMetaData.updateNetDirectory(cursor, this);
        } catch (SQLException se) {
            throw SqlErrors.wrap("Failed to insert a new record into table "
                    + getTableName() + ":" + se.getMessage(), se);
        }
        byte[] newRecord2 = (byte[]) ((rv instanceof byte[]) ? rv
                : ((Object[]) rv)[0]);

        if (fetcher != null) {
            fetcher.fireByteUpdate(rowIdOf(newRecord2),
                    newRecord, 0, newRecord.length, openMode,
                    ansiRedoClientCharset);
        }

        // Redo operation 73 holds the new row key and its record bytes; rollback turns it into a
        // delete of that row.
        if (conn.logMode == 0 && cursor.getLogLevel() == 1) {
            // append transaction log for VirtualFile!
            conn.appendRedo(new RedoRecord(
                    cursor,
                    null,
                    73,
                    newRecord2,
                    null,
                    newRecord,
                    openMode,
                    convertMode,
                    ansiRedoClientCharset));
        }

        // Each secondary index builds its entry from the record number and the new record, then
        // inserts it. Any failure here, such as a duplicate key, is reported with code 143360 and
        // the cause chained.
        if (secondaryIndexes != null) { // handle secondary indexes
            try {
                KeyBuffer primary = (KeyBuffer) ((Object[]) rv)[1];
                KeyBuffer secondary = (KeyBuffer) ((Object[]) rv)[2];
                int recordNumber = getRecordNumber(newRecord2);

                for (int i = 0; i < secondaryIndexes.length; i++) {
                    byte[] indexRecord = secondaryIndexes[i].extractRecord(
                            recordNumber, newRecord, 0);
                    secondaryIndexes[i].fetchRecord(indexRecord, null);
                }
            } catch (SQLException kve) {
                SQLException e = SqlErrors
                        .create(
                                "Failed to build index for a new inserted record because of duplicate key or corrupted index file:"
                                        + kve.getMessage(),
                                143360);
                e.setNextException(kve);
                throw e;
            }
        }
        return newRecord2;
    }

    public void applyRedo(RedoRecord log2) throws SQLException {
    }

    /**
     * Undoes one redo record. For 73, an insert, it deletes the row. For 76, an update, it writes
     * the old bytes back over the new ones. For 77, a delete, it inserts the old record again. A
     * null from the delete or replace is reported as the row being changed by another transaction.
     * Every error is rethrown with code 262144 and the cause chained.
     */
    public void rollback(RedoRecord log2, boolean ansiClosedClause)
            throws SQLException {
        try {
            switch (log2.operation) {
                case 73:
                    if (deleteRecord(log2.cursor,
                            log2.rowKey,
                            log2.dataMode,
                            log2.timeout,
                            log2.charset) == null) {
                        throw SqlErrors.create("Failed to rollback inserted row "
                                        + getRecordPosition(log2.rowKey)
                                        + " of table "
                                        + getTableName()
                                        + " for that row has been modified by other transaction or process.",
                                262144);
                    }
                    break;
                // The logged new record is passed as the old data and the logged old record as the
                // new data, so secondary index entries are swapped back too.
                case 76:
                    if (replaceRecord(log2.cursor,
                            log2.rowKey,
                            log2.newRecord,
                            log2.oldRecord,
                            log2.dataMode,
                            log2.timeout,
                            log2.charset) == null) {
                        throw SqlErrors.create("Failed to rollback updated row "
                                + getRecordPosition(log2.rowKey)
                                + " of table "
                                + getTableName()
                                + " for that row has been modified by other transaction or process.",
                                262144);
                    }
                    break;
                case 77:
                    writeNewRecord(log2.cursor,
                            log2.oldRecord,
                            log2.dataMode,
                            log2.timeout,
                            log2.charset);
                    break;
            }
            // Listener notices mirror the undo. A removed insert is reported the way
            // deleteRecordOptional reports a deletion, a restored delete the way writeNewRecord
            // reports an insert, and a reverted update as a pair of byte images.
            if (fetcher != null) {
                switch (log2.operation) {
                    case 73:
                    case -77:
                        fetcher.fireByteRows(rowIdOf(log2.rowKey),
                                log2.newRecord, 0, log2.newRecord.length, log2.dataMode,
                                log2.charset);
                        break;
                    case 77:
                        fetcher
                                .fireByteUpdate(rowIdOf(log2.rowKey),
                                        log2.oldRecord, 0, log2.oldRecord.length,
                                        log2.dataMode, log2.charset);
                        break;
                    case 76:
                        fetcher.fireBytePair(rowIdOf(log2.rowKey),
                                log2.newRecord, 0, log2.newRecord.length, log2.oldRecord,
                                0, log2.oldRecord.length, log2.dataMode, log2.charset);
                }
            }
        } catch (SQLException se) {
            SQLException e = SqlErrors.create(
                    "Failed to rollback Record " + (log2.rowKey)
                            + " of table " + getTableName() + ":"
                            + se.getMessage(), 262144);
            e.setNextException(se);
            throw e;
        }
    }

    /**
     * Reads the current row and applies the new values to a copy. It then returns rowID when
     * nothing changed, moves the row when its primary key changed, or replaces it in place. The
     * result is the row key to use afterwards, or null when the row could not be read or written.
     */
    protected byte[] updateRecord(TableReference cursor, byte[] rowID,
                                  RowBuffer blobColumnValues, Object columnIndices,
                                  Object[] writeBuffer, Object[] values,
                                  int[] noUsed, boolean ifDataFramesDeleted,
                                  Session properties, String ansiClientCharset)
            throws SQLException {
        if (ifDataFramesDeleted) {
            if (!deleteRecordOptional(cursor, rowID,
                    false, properties, ansiClientCharset)
                    || writeBuffer.length == 0) {
                return null;
            }
        }

        checkOpen();

        // oldRecord keeps the bytes as read. They are used both to spot an unchanged row and to
        // remove stale secondary index entries. The same bytes are copied into the caller's
        // blobColumnValues slot, which is marked with state 1.
        final byte[] oldRecord = new byte[getTableMeta().recordSize];
        byte[] newRecord = new byte[getTableMeta().recordSize];

        lockTableForWrite(cursor);

        // Fewer than one fetched row means the row is gone, so the update yields null.
        if (dataFile.fetchRows(rowID, (byte[][]) null, 1,
                new byte[][]{newRecord}, properties.timeout) < 1) {
            return null;
        }
        // Copy record data to update buffer.
        System.arraycopy(newRecord, 0, oldRecord, 0, oldRecord.length);
        // copy the record to the blobColumnValues.
        System.arraycopy(newRecord, 0, blobColumnValues.records[blobColumnValues.cursor], 0,
                blobColumnValues.recordLength);
        blobColumnValues.setState(blobColumnValues.cursor,
                1);

        int[] columns;
        // An int[] lists one target column per value. In both forms, the positions in noUsed still
        // hold unevaluated expressions in values, and those are evaluated into writeBuffer here.
        if (columnIndices instanceof int[]) { // Normal update
            // Store ordinals into array.
            columns = (int[]) columnIndices;
            // Evaluate the new values of the listed columns
            if (noUsed != null) {
                for (int i = 0; i < noUsed.length; i++) {
                    writeBuffer[noUsed[i]] = Evaluator
                            .evaluate(values[noUsed[i]],
                                    properties.dataMode, ansiClientCharset);
                }
            }
        } else { // Batch update
            // In the batch form, each frame lists the columns set by one value, and a ValueList
            // value is expanded to as many values as its frame has columns.
            int[][] columnFrames = (int[][]) columnIndices;
            if (noUsed != null) {
                for (int i = 0; i < noUsed.length; i++) {
                    if (values[noUsed[i]] instanceof ValueList) {
                        ValueList
                                ls = (ValueList) (values[noUsed[i]]);
                        Object s = ls.expand(columnFrames[noUsed[i]]
                                .length, properties.dataMode,
                                ansiClientCharset);
                        writeBuffer[noUsed[i]] = s;
                    } else {
                        writeBuffer[noUsed[i]] = (Evaluator.evaluate(
                                values[noUsed[i]], properties.dataMode,
                                ansiClientCharset));
                    }
                }
            }
            // Flattens the frames into parallel column and value lists. Example: frames [2] and
            // [3,5] with values x and an array y,z give columns 2,3,5 and values x,y,z. A
            // multi-column frame needs an array of exactly its length; anything else fails with
            // 139299.
            IntList _columns = new IntList(columnFrames.length
                    * columnFrames[0].length);
            ObjectList _values = new ObjectList(columnFrames.length
                    * columnFrames[0].length);
            for (int i = 0; i < columnFrames.length; i++) {
                if (columnFrames[i].length == 1) {
                    _columns.add(columnFrames[i][0]);
                    _values.add(writeBuffer[i]);
                } else {
                    if (!(writeBuffer[i] instanceof Object[])) {
                        throw SqlErrors.create(
                                "Update batch column list need "
                                        + columnFrames[i].length + " values",
                                139299);
                    } else {
                        Object[] val = (Object[]) writeBuffer[i];
                        if (val.length != columnFrames[i].length) {
                            throw SqlErrors
                                    .create(
                                            "The value count of update batch column list should be "
                                                    + columnFrames[i].length
                                                    + ", not " + val.length,
                                            139299);
                        }
                        for (int j = 0; j < columnFrames[i].length; j++) {
                            _columns.add(columnFrames[i][j]);
                            _values.add(val[j]);
                        }
                    }
                }
            }
            columns = _columns.toArray();
            writeBuffer = _values.toArray();
        }
        for (int i = 0; i < columns.length; i++) {
            writeField(newRecord, columns[i], writeBuffer[i],
                    properties.timeout, ansiClientCharset);
        }
        // Byte-identical rows are not written, so no redo record, index change or listener event
        // is produced.
        if (ByteArrays.sameBytes(oldRecord, newRecord)) {
            return rowID; // no need to replace record
        }

        // A changed primary key moves the record: delete and insert it again.
        if (dataFile.secondary != null) {
            // When a primary key table exists and the leading keyLength bytes differ, the row is
            // deleted and inserted again instead of updated in place. If the caller's buffer held
            // this same rowID array, it is pointed at the new key. A failed delete yields null.
            if (ByteArrays.compare(oldRecord, 0, dataFile.header
                    .keyLength, newRecord, 0, dataFile.header.keyLength) != 0) {
                if (deleteRecordOptional(cursor, rowID,
                        true, properties, ansiClientCharset)) {
                    byte[] record = insertRecord(cursor, newRecord, properties,
                            ansiClientCharset);
                    if (blobColumnValues.rowKeys[blobColumnValues.cursor] == rowID) {
                        blobColumnValues.rowKeys[blobColumnValues.cursor] = record;
                    }
                    return record;
                }
                return null;
            }
        }

        // Otherwise the row is replaced in place. On success, listeners get the old and new bytes
        // for the updated columns.
        byte[] rv = replaceRecord(cursor, rowID, oldRecord, newRecord,
                properties.dataMode, properties.timeout, ansiClientCharset);

        if (rv != null && fetcher != null) {
            fetcher.fireBytePairAll(fetcher.collectIndex(this, columns, false),
                    rowIdOf(rv), oldRecord, 0, oldRecord.length, newRecord,
                    0, newRecord.length, properties.dataMode, ansiClientCharset);
        }

        return rv;
    }

    /**
     * Holds a row lock on rowID for the whole step and releases it in finally. When
     * updateRecordBytes returns null, the method returns null without logging. Otherwise operation
     * 76 is logged with both images, and each secondary index whose entry changed drops the old
     * entry and inserts the new one; unchanged entries are left alone.
     */
    private byte[] replaceRecord(TableReference cursor, byte[] rowID,
                                 byte[] oldRecordData, byte[] newRecordData, int openMode,
                                 int convertMode, String ansiRedoClientCharset)
            throws SQLException {
        DbConnection conn = cursor.getConnection();
        LockHandle lock = acquireRowLock(conn, rowID, false,
                convertMode);
        try {
            byte[] rv = dataFile.updateRecordBytes(rowID, newRecordData);
            markModified(cursor);
            ParadoxDatabaseMetaData.updateNetDirectory(cursor, this);
            if (rv == null) {
                return null;
            }
            if (conn.logMode == 0 && cursor.getLogLevel() == 1) {
                // append transaction log for VirtualFile!
                conn.appendRedo(new RedoRecord(
                        cursor,
                        null,
                        76,
                        rv,
                        oldRecordData,
                        newRecordData,
                        openMode,
                        convertMode,
                        ansiRedoClientCharset));
            }
            if (secondaryIndexes != null) {
                int recordNumber = getRecordNumber(rowID);
                for (int i = 0; i < secondaryIndexes.length; i++) {
                    byte[] indexKey = secondaryIndexes[i].extractRecord(
                            recordNumber, oldRecordData, 0);
                    byte[] indexKey2 = secondaryIndexes[i].extractRecord(
                            recordNumber, newRecordData, 0);
                    // Entries are compared over the index key length. The old entry is removed
                    // with getRecordBytes, the same call deleteRecord uses to remove a data row.
                    if (ByteArrays.compare(indexKey, 0,
                            secondaryIndexes[i].header.keyLength,
                            indexKey2,
                            0,
                            secondaryIndexes[i].header.keyLength) != 0) {
                        // replace indexKey with indexKey2
                        secondaryIndexes[i].getRecordBytes(indexKey);
                        secondaryIndexes[i].fetchRecord(indexKey2,
                                null);
                    }
                }
            }
            return rv;
        } finally {
            releaseRowLock(rowID, lock);
        }
    }

    /**
     * Returns false without deleting when mustDelete is false. Otherwise it deletes the row and,
     * if a row was removed, passes its old bytes to the listener. The result says whether a row
     * was removed.
     */
    protected boolean deleteRecordOptional(TableReference st, byte[] rowId,
                                           boolean mustDelete, Session properties, String ansiClientCharset)
            throws SQLException {
        if (!mustDelete) {
            return false;
        }

        byte[] record = deleteRecord(st, rowId,
                properties.dataMode, (properties.timeout), ansiClientCharset);
        if (record != null) {
            if (fetcher != null) {
                fetcher.fireByteRows(rowIdOf(rowId), record, 0,
                        record.length, properties.dataMode, ansiClientCharset);
            }
        }
        return record != null;
    }

    /**
     * Takes the table write lock and a row lock, then removes the row through getRecordBytes,
     * which returns the old bytes or null. Operation 77 is logged with those bytes, and each
     * secondary index entry built from them is removed; this is why index entries go only after
     * the data row was read. The row lock is released in finally, and errors are rethrown with the
     * row's position.
     */
    private byte[] deleteRecord(TableReference st, byte[] rowId,
                                int openMode, int convertMode, String ansiRedoClientCharset)
            throws SQLException {
        checkOpen();

        lockTableForWrite(st);

        DbConnection conn = st.getConnection();
        LockHandle lock = acquireRowLock(conn, rowId, false,
                convertMode);
        try {
            try {
                byte[] rv = dataFile.getRecordBytes(rowId);
                markModified(st);
                ParadoxDatabaseMetaData.updateNetDirectory(st, this);
                if (rv != null) {
                    if (conn.logMode == 0 && st.getLogLevel() == 1) {
                        // append transaction log for VirtualFile!
                        conn.appendRedo(new RedoRecord(
                                st,
                                null,
                                77,
                                rowId,
                                rv,
                                null,
                                openMode,
                                convertMode,
                                ansiRedoClientCharset));
                    }

                    if (secondaryIndexes != null) {
                        int recordNumber = getRecordNumber(rowId);
                        for (int i = 0; i < secondaryIndexes.length; i++) {
                            byte[] indexKey = secondaryIndexes[i].extractRecord(
                                    recordNumber, rv, 0);
                            secondaryIndexes[i].getRecordBytes(indexKey);
                        }
                    }
                }
                return rv;
            } catch (SQLException se) {
                throw SqlErrors.wrap("Failed to delete Record "
                        + getRecordPosition(rowId) + " of table  " + getTableName()
                        + ":" + se.getMessage(), se);
            }
        } finally {
            releaseRowLock(rowId, lock);
        }
    }

    // The following function writes a memo field to the record buffer
    private static void writeMemoField(byte[] record,
                                       MemoFile memoFile, ParadoxField field, byte[] memoData,
                                       int convertMode, String ansiRedoClientCharset)
            throws SQLException {
        // Stores a blob value as inline bytes plus a descriptor. With a 30-byte field, a 12-byte
        // value is copied inline and the other 8 inline bytes are cleared. A 50-byte value goes to
        // the memo file under the next block number, which is then incremented, and only its first
        // 20 bytes stay inline. The descriptor records the full length, which readColumnBytes
        // compares with the inline capacity to find the data. A null value stores length 0.
        BlobPointer pointer = new BlobPointer();
        pointer.parse(record, field.offset, field.getSize());

        int storedBytes = (memoData == null ? 0 : memoData.length);
        pointer.length = storedBytes;
        if (storedBytes > (field.getSize() - 10)) {
            // Out-of-line data needs the memo file. Without it, the call fails with 139264, and
            // the message points to the repair value of the missing memo setting.
            if (memoFile == null) {
                throw SqlErrors
                        .create(
                                "You should use \"repair\" value for missingMemoFile properity, otherwise you can't write memo value.",
                                139264);
            }
            pointer.modifier = memoFile.header.nextBlock++;

            memoFile.write(pointer, memoData, convertMode);
            // only the leading part stays in the record
            storedBytes = field.getSize() - 10;
        }

        // Write data to record buffer
        if (storedBytes > 0) {
            System.arraycopy(memoData, 0, record, field.offset,
                    storedBytes);
        }

        // Pad data with blanks
        ByteArrays.clear(record, field.offset + storedBytes, field.getSize() - 10 - storedBytes);
        // Write the blob descriptor to the record.
        pointer.store(record, field.offset, field
                .getSize());
    }

    /**
     * Blob columns are converted by toFieldBytes and stored by writeMemoField using the memo file.
     * Other columns are written by ParadoxTable.writeField at offset 0, which does not receive
     * convertMode.
     */
    private void writeField(byte[] record, int currentIndex, Object data,
                            int convertMode, String ansiRedoClientCharset)
            throws SQLException {
        if (getTableMeta().fields[currentIndex].blob) {
            byte[] memoData = null;
            memoData = toFieldBytes(data,
                    dataFile.header.fields[currentIndex],
                    ansiRedoClientCharset);
            writeMemoField(record, memoFile,
                    dataFile.header.fields[currentIndex],
                    memoData, convertMode, ansiRedoClientCharset);
        } else {
            ParadoxTable.writeField(record, 0,
                    getTableMeta().fields[currentIndex], data,
                    ansiRedoClientCharset);
        }
    }

    /**
     * Null stays null and byte arrays are used as given. For LONGVARBINARY and BLOB, serializable
     * objects other than strings are serialized, and other values go through Convert.toBytes,
     * whose failure leaves a null that is checked just below. Other types use Convert.toBytes
     * directly. Values that cannot be converted fail with 139264.
     */
    private final static byte[] toFieldBytes(Object data, ParadoxField column,
                                             String ansiClientCharset) throws SQLException {
        byte[] result = null;
        if (data != null) {
            if (data instanceof byte[]) {
                result = (byte[]) data;
            } else {
                switch (column.getSqlType()) {
                    case Types.LONGVARBINARY:
                    case Types.BLOB: {
                        if (data instanceof Serializable && !(data instanceof String)) {
                            result = Convert.serialize(
                                    (Serializable) data, 1024);
                        } else {
                            try {
                                result = Convert.toBytes(data,
                                        ansiClientCharset);
                            } catch (SQLException se) {
                            }
                        }
                        if (result == null) {
                            throw SqlErrors.create(column.getDisplayName()
                                    + " can't accept "
                                    + data.getClass().getName() + ": " + data
                                    + " as value.", 139264);
                        }
                        break;
                    }
                    default: {
                        try {
                            result = Convert.toBytes(data,
                                    ansiClientCharset);
                        } catch (SQLException se) {
                            throw SqlErrors.create(column.getDisplayName()
                                    + " can't accept "
                                    + data.getClass().getName() + ": " + data
                                    + " as value.", 139264);
                        }
                        break;
                    }
                }
            }
        }

        // values of type 1113 get an 8-byte header
        if (column.getSqlType() == 1113 && result != null && result.length > 0) {
            // Example: a 5-byte value becomes 13 bytes, with the length 5 in the header, and
            // readColumnBytes strips the 8 header bytes again on reading. Null and empty values
            // get no header.
            byte[] newResult = new byte[result.length + 8];
            // bytes 0 and 3 are set to 1
            newResult[3] = (byte) 1;
            newResult[0] = (byte) 1;

            // bytes 4..7 hold the data length
            Bytes.writeInt(result.length, newResult,
                    4, 4);

            // copy the data bytes after the header
            System.arraycopy(result, 0, newResult, 8,
                    result.length);
            result = newResult;
        }
        return result;
    }

    /**
     * Does nothing when useIndexes is false. The registry and a 200-entry key cache are created
     * once. Then, only for file type 0 and when indexes are not yet loaded, secondary indexes are
     * opened if the table file is writable, and allIndexes is built with the data file at 0. Each
     * index is registered and initialized with its position, all under the registry's monitor.
     */
    protected void loadIndexes(boolean useIndexes, Session properties)
            throws SQLException {
        if (!useIndexes) {
            return;
        }
        if (indexManager == null) {
            indexManager = new IndexRegistry();
            keyCache = new BoundedCache(200);
        }
        if (useIndexes && getTableMeta().fileType == 0
                && allIndexes == null) {

            checkOpen();

            synchronized (indexManager) {
                if (getHandle().canWrite()) {
                    secondaryIndexes = ParadoxIndexes.openIndexes(
                            dataFile, accessMode, lockType,
                            properties);
                }
                this.allIndexes = new ParadoxTable[1
                        + (secondaryIndexes == null ? 0
                        : secondaryIndexes.length)];
                indexManager.clear();
                for (int i = 0; i < this.allIndexes.length; i++) {
                    this.allIndexes[i] = (i == 0 ? dataFile
                            : secondaryIndexes[i - 1]);
                    indexManager
                            .register(this.allIndexes[i]);
                    this.allIndexes[i].initIndex(indexManager, i, tableCharset);
                }
            }
        }
    }

    /**
     * Drops every index, including the primary key table attached to the data file. allIndexes is
     * cleared so that the next loadIndexes opens them again.
     */
    protected void releaseIndexes() {
        super.releaseIndexes();
        closeSecondaryIndexes();
        if (dataFile != null && dataFile.secondary != null) {
            dataFile.secondary.close();
            dataFile.secondary = null;
        }
        allIndexes = null;
    }

    /**
     * Decides how a condition text can use an index. It returns 0 for none, 1 for a secondary
     * index or a pattern match, 4 for the data file's own index, or the registered index's access
     * kind. Nothing is indexed while the registry or the data file's page cache is absent.
     */
    protected int checkIndex(int operateType, String sql, Object[] values)
            throws SQLException {
        checkOpen();

        if (indexManager == null || dataFile.pageCache == null) {
            return 0;
        }

        int tindex = indexManager.indexOf(sql);
        if (tindex < 0) {
            // find an index which matches the sql text without values.
            int mindex = -1;
            if (allIndexes != null) {
                mindex = findIndexPattern(sql);
                // A pattern result that is a multiple of 1000, such as 0 or 2000, counts as
                // usable. When values are given and no pattern matched, the decision passes to
                // checkValueIndex.
                if (mindex >= 0 && (mindex % 1000) == 0) {
                    return 1;
                }
            }
            if (values != null && (allIndexes == null || mindex < 0)) {
                // Value based access
                return checkValueIndex(operateType, sql, values);
            }
        }
        if (tindex < 0) {
            return 0; // not indexed, skip
        } else if (allIndexes != null && tindex < allIndexes.length) {
            // For operation types 96 and 99, an index that has a primary reference is not used;
            // isIndexUsable applies the same rule.
            switch (operateType) {
                case 96:
                case 99:
                    if (tindex >= 0
                            && allIndexes[tindex].primary != null) {
                        return 0;
                    }
                    break;
            }
            return (tindex == 0 ? 4
                    : 1);
        } else {
            return ((Index) indexManager
                    .get(tindex)).getAccessKind();
        }
    }

    /**
     * Zero until indexes are loaded and the data file has a page cache, which matches the check in
     * checkIndex.
     */
    protected int getIndexCount() throws SQLException {
        if (allIndexes == null || dataFile.pageCache == null) {
            return 0;
        }
        return allIndexes.length;
    }

    protected KeyIndex getIndex(int i) throws SQLException {
        return allIndexes[i];
    }

    protected boolean hasIndexes() {
        return true;
    }

    protected boolean isIndexUsable(final KeyIndex index) {
        return ((ParadoxTable) index).primary == null;
    }

    /**
     * Builds a scan condition over the index's leading fields: one expression per key segment,
     * each with the query's operator and a value evaluated in mode 1. Example: a two-element value
     * array against an index whose reverseFieldMap starts 4,1 gives field indices 4,1 and two
     * evaluated keys. More expressions than the index has fields fails with 393216, and a single
     * non-array value fills one segment.
     */
    protected ScanCondition openIndexCursor(int tindex, QueryParams query, int params,
            String ansiServerCharset) throws SQLException {
        ParadoxTable index = allIndexes[tindex];

        int exprCount = (query.value instanceof Object[]) ? ((Object[]) query.value).length
                : 1;
        if (exprCount > index.reverseFieldMap.length) {
            throw SqlErrors
                    .create(
                            "Inner error on query optimization with index expression",
                            393216);
        }
        int[] fieldsIndex = new int[exprCount];
        int[] opType = new int[fieldsIndex.length];
        Object[] keySegs = new Object[fieldsIndex.length];
        for (int i = 0; i < fieldsIndex.length; i++) {
            fieldsIndex[i] = index.reverseFieldMap[i];
            opType[i] = (query.operator);
            if (query.value instanceof Object[]) {
                keySegs[i] = Evaluator
                        .evaluate(
                                ((Object[]) query.value)[i], 1,
                                ansiServerCharset);
            } else if (fieldsIndex.length == 1) {
                keySegs[i] = Evaluator.evaluate(
                        (query.value), 1, ansiServerCharset);
            }
        }
        return new ScanCondition(opType, fieldsIndex, keySegs);
    }

    protected boolean matchIndex(int tindex, ScanCondition cursor, int openMode, String ansiServerCharset)
            throws SQLException {
        ParadoxTable index = allIndexes[tindex];
        return index.bindParams(cursor, ansiServerCharset);
    }

    protected QueryResult createIndexRange(int tindex, QueryParams query, ScanCondition condition,
                                           String includeKey, int openMode, String ansiServerCharset)
            throws SQLException {
        ParadoxTable index = allIndexes[tindex];
        return index.queryRows(query, condition,
                includeKey);
    }

    protected ObjectList scanIndex(int tindex, boolean loadRecord, String ansiRedoClientCharset)
            throws SQLException {
        return ParadoxIndexes.getIndexInfo(dataFile.secondary,
                secondaryIndexes, tindex,
                loadRecord, ansiRedoClientCharset);
    }

    /**
     * With canRead false, nothing is locked or read and the cached record count is returned.
     * Otherwise the whole-table lock is taken unless this owner already holds it, the header is
     * reread from disk and the lock is released, so the returned count is current.
     */
    public int lockTable(boolean canRead, int timeout)
            throws SQLException {

        if (canRead) {
            checkOpen();

            // Lock the whole table unless this owner already holds the lock
            LockHandle lock = null;
            if (!tryLockRecord(Markers.TABLE_KEY)) {
                lock = acquireRowLock(null, Markers.TABLE_KEY, true, timeout);
            }
            try {
                dataFile.readHeader();
            } finally {
                LockHandle.release(lock);
            }
        }
        return getTableMeta().numRecords;
    }

    protected int findColumnIndex(TableReference cursor, String name) throws SQLException {
        return this.getColumnIndex(name);
    }

    protected ColumnInfo createKeyCursor(TableReference ps, int properties, String page)
            throws SQLException {
        return createCursor(ps, properties, ps, properties,
                page);
    }

    protected ColumnMeta getColumn(int ordinal) {
        return getTableMeta().fields[ordinal];
    }

    protected int getColumnIndex(String name) {
        return dataFile.findFieldIndex(name, tableCharset);
    }

    /**
     * The field wrapped by the new ParadoxColumn is the one at the ordinal passed as delete.
     */
    protected ColumnInfo createCursor(NamedTable st, int properties,
                                         NamedTable rs, int delete, String ansiClientCharset)
            throws SQLException {
        checkOpen();
        return new ParadoxColumn(st, properties, rs,
                getTableMeta().fields[delete],
                ansiClientCharset);
    }

    /**
     * Record locks are taken on the data file's RandomFile, with a lock id and type derived from
     * lockType.
     */
    protected LockHandle lockRecord(Object owner, byte[] rowId, boolean force,
                                    int timeout) throws SQLException {
        return getLockManager().lock(
                owner, getRecordLockId(rowId), getLockType(),
                force, timeout);
    }

    /**
     * Maps a row to a lock id counting down from 2147483646, so record 10 locks id 2147483636.
     * Only lockType 4096 is accepted; any other fails with 393216.
     */
    private long getRecordLockId(byte[] rowKey) throws SQLException {
        int recordNumber = getRecordNumber(rowKey);
        switch (lockType) {
            case 4096:
                return 2147483646 - recordNumber;
            default:
                SQLException e = SqlErrors.create(
                        "An unknown lock type:" + lockType,
                        393216);
                throw e;
        }
    }

    /**
     * Lock type 4096 maps to 1; any other type fails with 393216.
     */
    private long getLockType() throws SQLException {
        switch (lockType) {
            case 4096:
                return 1L;
            default:
                SQLException e = SqlErrors.create(
                        "An unknown lock type:" + lockType,
                        393216);
                throw e;
        }
    }

    /**
     * Fails with 393216 once the session is closed or the data file or its RandomFile is gone, so
     * locking never reaches a closed file.
     */
    private RandomFile getLockManager() throws SQLException {
        if (session.isClosed() || dataFile == null
                || dataFile.dataFile == null) {
            throw SqlErrors.create(
                    "Failed to access table " + getTableName() + " for it has been closed.",
                    393216);
        }
        return dataFile.dataFile;
    }

    /**
     * Returns true when the base class reports the lock as held. Otherwise it asks the data file
     * whether the record's lock is held.
     */
    protected boolean tryLockRecord(byte[] rowKey)
            throws SQLException {
        checkOpen();

        if (super.tryLockRecord(rowKey)) {
            return true;
        }

        return dataFile.dataFile.hasLock(getRecordLockId(rowKey),
                getLockType(), true);
    }

    protected int getBlockCount() {
        return dataFile.header.numBlocks;
    }

    /**
     * Reads the row id as a big-endian number: keys of up to 4 bytes are read whole, and longer
     * keys use their last 4 bytes. A 10-byte key from encodeRowId yields the value written at
     * bytes 6 to 9.
     */
    protected int rowIdOf(final byte[] keyorRowData) {
        if (keyorRowData.length <= 4) {
            return Bytes.readBigEndian(keyorRowData, 0, keyorRowData.length);
        }
        return Bytes.readBigEndian(keyorRowData, keyorRowData.length - 4, 4);
    }

    /**
     * Builds a key of keyLength plus 4 bytes, with zero key bytes and the row id in the last 4,
     * which rowIdOf reads back. With keyLength 6 the array has 10 bytes.
     */
    protected byte[] encodeRowId(int rowId) {
        byte[] keyornextIndex = new byte[dataFile.header.keyLength + 4];
        Bytes.writeBigEndian(rowId, keyornextIndex,
                dataFile.header.keyLength, 4);
        return keyornextIndex;
    }

    /**
     * Record numbers come from the data file's pointer block lookup and feed lock ids and
     * secondary index entries.
     */
    private int getRecordNumber(byte[] keyornextIndex) {
        return dataFile.pointerBlock(keyornextIndex);
    }

    /**
     * The position is the number of records before the row; insertRow reports it as _rowid_.
     */
    protected int getRecordPosition(byte[] row) throws SQLException {
        return dataFile.countRecordsBefore(row);
    }

    /**
     * Returns the key that is position steps from key; clearInvalidMemoFields steps by 1 to walk
     * the table.
     */
    protected byte[] seekKey(final byte[] key, final int position)
            throws SQLException {
        return dataFile.recordAt(key, position);
    }

    /**
     * Registers a row lock with timeout 100 when the connection has a non-zero isolation level and
     * the buffer allows locking. It then fills buffer.records from row, with the int named key
     * passed as the row count. Errors carry the row key in hex.
     */
    protected int goToRow(final DbConnection ct, final byte[] row,
                          final int key, final byte[][] buffer2, final RowBuffer buffer,
                          final int mode) throws SQLException {
        checkOpen();

        if (ct != null && (ct.isolation != 0)
                && !buffer.noLock) {
            registerRowLock(ct, row, 100);
        }
        try {
            return dataFile.fetchRows(row, buffer2, key,
                    buffer.records, mode);
        } catch (SQLException se) {
            throw SqlErrors.wrap("Failed to go Rowid "
                    + ArrayUtil.toHex(row) + " of table "
                    + getTableName() + ":" + se.getMessage(), se);
        }
    }

    protected boolean isDeleted(final byte[] keyornextIndex) {
        return dataFile.isMaxPointer(keyornextIndex);
    }

    /**
     * EMPTY_KEY pointers mark blank rows and MAX_KEY pointers mark deleted ones; getBlankRecord
     * and getDeletedRecord return these sentinels.
     */
    protected boolean isRecordValid(byte[] rowKey) {
        return !dataFile.isEmptyPointer(rowKey) && !dataFile.isMaxPointer(rowKey);
    }

    protected byte[] getBlankRecord() {
        return ParadoxTable.EMPTY_KEY;
    }

    protected byte[] getDeletedRecord() {
        return ParadoxTable.MAX_KEY;
    }

    /**
     * Opens and initializes the table only to reach its data file. It releases the indexes so
     * their files are closed before dropIndexes removes them, and closes the table in finally.
     * Errors are rethrown with a prefix naming the index drop.
     */
    protected final static int drop(VirtualFile file,
                                    boolean ignoreMissing, String message, ObjectList commandSequence,
                                    int columns, Session properties) throws SQLException {
        // Open the table and drop its index files
        ParadoxSharedTable t = null;
        try {
            t = openTable(columns, file,
                    1, properties);
            t.initialize(properties);
            t.releaseIndexes();
            return ParadoxIndexes.dropIndexes(ignoreMissing,
                    t.getDataFile(), t.getTableName(), message, commandSequence,
                    columns, properties);
        } catch (SQLException e) {
            throw SqlErrors.wrap("Failed to drop index file for "
                    + e.getMessage(), e);
        } finally {
            if (t != null) {
                t.closeTable(1, -1);
                t = null;
            }
        }
    }
}
