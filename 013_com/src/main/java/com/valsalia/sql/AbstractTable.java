package com.valsalia.sql;

import com.dorlafen.global.IntCollection;
import com.dorlafen.global.NameReference;
import com.dorlafen.global.RowCache;
import com.dorlafen.global.SqlErrors;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.FileLock;
import com.valsalia.concurrent.SharedResource;
import com.valsalia.concurrent.VirtualFile;

import java.sql.SQLException;

/**
 * A table file shared by the cursors of all connections: its records, columns, record locks and
 * indexes. The subclass reads and writes the file's records; what is written here keeps the
 * table's state and locks.
 */
public abstract class AbstractTable extends SharedResource {
    /** Set once the files are open. */
    protected static final int OPEN = 2;

    protected final VirtualFile tableFile;
    /** The charset the files were opened with. */
    protected String encoding;
    /** The record a new row starts from. */
    protected byte[] recordBuffer;
    protected IndexMap indexMap;
    protected RowCache rowCache;
    /** An index kept in memory, when one was built. */
    protected IndexHandle indexListener;
    /** 0 new, 2 open, 4 closing, 1 closed. */
    protected int lifecycleState;
    protected final Status fileStatus = new Status();
    protected final int accessMode;
    protected final int bufferSize;
    private final ColumnRegistry columns = new ColumnRegistry();
    private TableCommand writer;

    /** Whether the table is closed or closing. */
    public final class Status {
        public boolean isClosed() {
            return lifecycleState == 1 || lifecycleState == 4;
        }
    }

    protected AbstractTable(String key, VirtualFile file, int openMode, int lockType, int accessMode, int timeout,
            int bufferSize) {
        super(key, file.getName(), openMode, lockType, timeout);
        this.tableFile = file;
        this.accessMode = accessMode;
        this.bufferSize = bufferSize;
    }

    /** The key a file's table is shared under. */
    public static String lookupKey(VirtualFile file, int lockType) {
        return file.getPath();
    }

    // ---------------------------------------------------------------- what the subclass gives

    /** Opens the files and reads the layout. */
    protected abstract void loadTable(int timeout, ConnectionConfig config) throws SQLException;

    protected abstract int getRowLength();

    /** Whether the records are rows of a text file, one after another, rather than fixed places. */
    protected abstract boolean hasChainedRecords();

    /** The record count, read again from the file when forced. */
    public abstract int refreshRecordCount(boolean force, int timeout) throws SQLException;

    /** The number of columns. */
    public abstract int getRecordLimit();

    protected abstract boolean isEmptyBytes(byte[] bytes, int pos, int length) throws SQLException;

    /** Reads length records from index on into the batch; gives how many were read. */
    protected abstract int fetchRows(TableTransaction session, int index, int length, RowBatch cache, int timeout)
            throws SQLException;

    protected abstract Object readColumn(RecordKey record, ColumnDefinition column, int flags, String encoding)
            throws SQLException;

    /** Writes a value held as text into the record. */
    protected abstract void putColumn(RecordKey record, ColumnDefinition column, Object value, String encoding)
            throws SQLException;

    /** Writes a long value into the record. */
    protected abstract void setColumnValue(RecordKey record, ColumnDefinition column, Object value, int timeout,
            String encoding) throws SQLException;

    protected abstract FileLock lockRecord(Object session, int recordNumber, boolean shared, int timeout)
            throws SQLException;

    // ---------------------------------------------------------------- state

    public String getTableName() {
        return tableFile.getBaseName();
    }

    public VirtualFile getFile() {
        return tableFile;
    }

    public int getLockType() {
        return lockType;
    }

    /** The columns by position and name. */
    protected ColumnRegistry columnLayout() {
        return columns;
    }

    public ColumnDefinition columnByName(String name) {
        return columns.find(new NameReference(name));
    }

    protected ColumnDefinition findColumn(NameResolver callback, NameReference name) throws SQLException {
        return columns.find(name);
    }

    public int getRowCount() throws SQLException {
        return refreshRecordCount(false, timeout);
    }

    /** Opens the files when they aren't open yet. */
    public synchronized void prepare(int mode, ConnectionConfig config) throws SQLException {
        if (lifecycleState != OPEN) {
            loadTable(timeout, config);
            lifecycleState = OPEN;
        }
    }

    protected void ensureOpen() throws SQLException {
        if (lifecycleState != OPEN) {
            throw SqlErrors.create("Table " + getTableName() + " isn't open.", 393216);
        }
    }

    /** The mode the table is used in changes; nothing is kept per mode here. */
    public void changeMode(int oldMode, int newMode) {
    }

    public boolean canWrite(RowBatch cursor, int rowIndex) {
        return accessMode != 1 && tableFile.canWrite();
    }

    public void close() throws SQLException {
        closeIndexSet();
        if (rowCache != null) {
            rowCache.clear();
        }
    }

    public void release() throws SQLException {
        close();
    }

    protected void closeIndexSet() {
        indexListener = null;
    }

    // ---------------------------------------------------------------- records

    protected RecordKey createRecordKey(byte[] template) {
        return new RecordKey(template.clone());
    }

    protected RecordKey newRecordKey() {
        return new RecordKey(getRowLength());
    }

    public boolean isRecordDeleted(RecordKey record) throws SQLException {
        return isEmptyBytes(record.getBytes(), 0, getRowLength());
    }

    protected void cacheRecord(int recordNumber, RecordKey record) {
        if (rowCache != null) {
            rowCache.put(recordNumber, record.clone());
        }
    }

    /** Whether the record number is one of the table's. */
    protected boolean checkRecordNumber(int recordNumber, ConnectionConfig config) throws SQLException {
        return recordNumber >= 1 && recordNumber <= refreshRecordCount(true, config.timeout);
    }

    /** Writes the values into the record, long values as such and the others as text. */
    protected void assignColumns(RecordKey record, ColumnDefinition[] fields, Object[] values, int timeout,
            String encoding) throws SQLException {
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].isLongValue()) {
                setColumnValue(record, fields[i], values[i], timeout, encoding);
            } else {
                putColumn(record, fields[i], values[i], encoding);
            }
        }
    }

    /** Checks a record before it is written: a column that takes no null must hold a value. */
    protected void prepareRecordKey(RecordKey record, int statementType, ConnectionConfig config)
            throws SQLException {
        int n = columns.getSize();
        for (int i = 0; i < n; i++) {
            ColumnDefinition c = columns.get(i);
            if (!c.isNullable() && readColumn(record, c, config.sessionFlags, config.charset) == null) {
                throw SqlErrors.create("Column " + c.getName() + " of " + getTableName() + " can't be null", 143360);
            }
        }
    }

    /** The accessor of a column for a cursor: its values in the cursor's current record. */
    protected Expression openIndexCursor(QueryContext cursor, com.valsalia.table.TableInfo table, int lockType,
            ColumnDefinition column, String encoding) throws SQLException {
        return new RowSetBase(cursor, table, column.index(), null, column, encoding);
    }

    /** A cursor's batch of one record. */
    public RowBatch openCursor(TableOrigin origin, int timeout) throws SQLException {
        RowBatch batch = new ArrayRowBatch(1, getRecordLimit(), getRowLength());
        batch.chained = hasChainedRecords();
        return batch;
    }

    // ---------------------------------------------------------------- locks

    /** The statement writing now, for the records it changes to follow one another. */
    protected synchronized void lockStatement(TableCommand statement) {
        writer = statement;
    }

    protected synchronized void finishStatement(TableCommand statement) {
        if (writer == statement) {
            writer = null;
        }
    }

    protected FileLock acquireRecordLock(TableTransaction session, int recordNumber, boolean shared, int timeout)
            throws SQLException {
        return lockRecord(session, recordNumber, shared, timeout);
    }

    protected void releaseRecordLock(int recordNumber, FileLock lock) {
        FileLock.release(lock);
    }

    /** Whether another session holds a lock on the record. */
    protected boolean isLockedByOther(TableTransaction session, int recordNumber, int timeout) throws SQLException {
        FileLock lock;
        try {
            lock = lockRecord(session, recordNumber, true, 0);
        } catch (SQLException e) {
            return true;
        }
        FileLock.release(lock);
        return false;
    }

    /** Whether this JVM knows the record to be free; the subclass asks the file. */
    protected boolean tryLockRecord(int recordNumber) throws SQLException {
        return false;
    }

    // ---------------------------------------------------------------- indexes

    /** Looks keys up in an index kept in memory. */
    protected RowSetResult openRowSet(int op, RowSetRequest request, Object[] key, String indexName,
            ConnectionConfig config, String columnName) throws SQLException {
        Object index = indexMap == null ? null : indexMap.getEntry(op);
        if (!(index instanceof IndexHandle)) {
            throw SqlErrors.create("No index " + indexName + " on " + getTableName(), 393216);
        }
        IntCollection rows = ((IndexHandle) index).openRowSet(request, key);
        return new RowSetResult(indexName, rows, 78);
    }

    /** How many rows a lookup of the key would give when no index covers the column: none known. */
    protected int lookupIndexByKey(int timeout, String columnName, Object[] key, int flags) throws SQLException {
        return 0;
    }
}
