package com.valsalia.sql;

import com.valsalia.concurrent.ConcurrentTable;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.ObjectPool;
import com.valsalia.concurrent.OpenContext;
import com.valsalia.concurrent.RegionLock;
import com.valsalia.global.KeyCache;
import com.valsalia.global.NameIndexMap;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.BaseColumn;
import com.valsalia.sql.common.ColumnScope;

import java.sql.SQLException;
import java.util.HashMap;

/**
 * A table file that the connections of this VM share: its records, its indexes and its record
 * locks. A driver's table class reads and writes the records through the hooks below.
 */
public abstract class TableBase extends ConcurrentTable {
    protected FileNode tableFile;
    protected final int lockTimeout;
    protected final int cacheSize;
    /** Character set of the table's text. */
    protected String defaultEncoding;
    /** A record with every column empty or at its default, which new records start from. */
    protected byte[] blankRecord;
    /** The table's indexes by ordinal, file (IndexTag) and memory (MemoryIndex) ones alike, and their names. */
    protected Object[] indexes;
    protected NameIndexMap indexNames;
    protected KeyCache keyCache;
    /** The index the records are walked in; null for record order. */
    protected Object indexOrder;
    /** The memory indexes, kept up to date with the records; null until a search makes one. */
    protected MemoryIndexSet recordCache;
    private final HashMap<Integer, Object> recordLocks = new HashMap<Integer, Object>();

    protected TableBase(String key, FileNode file, int cursorType, int accessMode, int lockType,
                        int lockTimeout, int cacheSize) {
        super(key, file.getPath(), cursorType, accessMode, lockType);
        this.tableFile = file;
        this.lockTimeout = lockTimeout;
        this.cacheSize = cacheSize;
    }

    protected ObjectPool getDefaults() {
        return getTableCache();
    }

    /** The pool the driver keeps its open tables in. */
    protected abstract ObjectPool getTableCache();

    /** Whether the table is a CSV file (else a fixed- or variable-length one). */
    public abstract boolean isCsvFormat();

    /** The table's file, beside which its LOB and index files are kept. */
    public FileNode getLocation() {
        return tableFile;
    }

    protected void checkOpen() throws SQLException {
        if (isClosed()) {
            throw SQLState.SQLException("Failed to access table " + getTableName() + " for it has been closed.", 393216);
        }
    }

    /** Starts a new record from the blank one. */
    protected void fillBlank(byte[] record) {
        System.arraycopy(blankRecord, 0, record, 0, record.length);
    }

    /** A cursor on the table for a connection handle, before the first record. */
    public RowHandle createCursor(ConnectionHandle holder, int cursorType) throws SQLException {
        checkOpen();
        return new RowHandle();
    }

    /** Whether the cursor's position lies past the last record. */
    public boolean isAfterLast(RowHandle cursor, int position) throws SQLException {
        return position > getRecordCount(false, lockTimeout);
    }

    /** A record read whole must be one of the table's records. */
    protected void readAtRecord(int recordNumber, byte[] record) throws SQLException {
        if (recordNumber < 1 || recordNumber > getRecordCount(false, lockTimeout)) {
            throw SQLState.SQLException("Record " + recordNumber + " of table " + getTableName() + " doesn't exist.", 393216);
        }
    }

    /** A direct write needs the file open for writing. */
    protected void checkWritable(ConnectionHandle connection) throws SQLException {
        checkOpen();
        if (accessMode > 3) {
            setAccessMode(3);
            if (accessMode > 3) {
                throw SQLState.SQLException("Table " + getTableName() + " is read-only.", 393216);
            }
        }
    }

    /**
     * Locks record recordNumber (0 for the whole table) for the transaction, shared or (to change
     * it) exclusive. Returns null when the
     * transaction holds it already, so the caller releases only what it took.
     */
    protected RegionLock acquireRecordLock(TransactionContext transaction, int recordNumber, boolean shared,
                                           int timeout) throws SQLException {
        synchronized (recordLocks) {
            Object holder = recordLocks.get(recordNumber);
            if (holder == transaction) {
                return null;
            }
            if (holder != null) {
                throw SQLState.SQLException("Record " + recordNumber + " of table " + getTableName() + " is locked by another transaction.", 721152);
            }
            RegionLock lock = lockRecord(transaction, recordNumber, shared, timeout);
            recordLocks.put(recordNumber, transaction);
            return lock;
        }
    }

    protected void releaseRecordLock(int recordNumber, RegionLock lock) throws SQLException {
        if (lock != null) {
            synchronized (recordLocks) {
                recordLocks.remove(recordNumber);
            }
            RegionLock.release(lock);
        }
    }

    /** Whether a transaction of this VM holds the record. */
    protected boolean isRecordLocked(int recordNumber) throws SQLException {
        synchronized (recordLocks) {
            return recordLocks.containsKey(recordNumber);
        }
    }

    protected boolean isLockedByOther(TransactionContext transaction, int recordNumber, int wait) throws SQLException {
        synchronized (recordLocks) {
            Object holder = recordLocks.get(recordNumber);
            if (holder != null) {
                return holder != transaction;
            }
        }
        return isRecordLocked(recordNumber);
    }

    /**
     * Makes a memory index for a column that a search names: it is filled from the records there
     * are now and kept up to date from then on.
     */
    protected void loadIndex(String name, Object[] values) throws SQLException {
        checkOpen();
        int column = indexOfColumn(name);
        if (column < 0 || indexNames == null) {
            return;
        }
        if (recordCache == null) {
            recordCache = new MemoryIndexSet(this);
        }
        MemoryIndex index = new MemoryIndex(name, column, getColumn(column));
        recordCache.add(index, defaultEncoding);
        Object[] all = new Object[indexes == null ? 1 : indexes.length + 1];
        if (indexes != null) {
            System.arraycopy(indexes, 0, all, 0, indexes.length);
        }
        all[all.length - 1] = index;
        indexes = all;
        indexNames.put(name, all.length - 1);
    }

    /** Adds the memory indexes made so far to the indexes found in the index files. */
    protected void addIndexes(ObjectList found, OpenContext settings) {
        if (indexes == null) {
            return;
        }
        for (int i = 0; i < indexes.length; i++) {
            if (indexes[i] instanceof MemoryIndex) {
                found.add(indexes[i]);
            }
        }
    }

    /**
     * The indexes whose keys the columns change: for the file indexes, the positions of all of
     * them in the table's order (their keys are expressions); for the memory ones, those over
     * any of the columns.
     */
    protected int[] columnMask(int[] columns, boolean fileIndexes) {
        if (!fileIndexes) {
            return recordCache == null ? new int[0] : recordCache.select(columns);
        }
        int n = 0;
        for (int i = 0; indexes != null && i < indexes.length; i++) {
            if (indexes[i] instanceof IndexTag) {
                n++;
            }
        }
        int[] all = new int[n];
        for (int i = 0; i < n; i++) {
            all[i] = i;
        }
        return all;
    }

    /** Binds the default expression of a column to the evaluator that works it out for each new record. */
    protected static void registerFormula(Object expression, FormulaEvaluator evaluator, TableBase table, ColumnScope scope) {
        evaluator.register(expression, scope);
    }

    // The hooks a table class fills in.

    public abstract void setAccessMode(int accessMode) throws SQLException;

    public abstract int getRecordCount(boolean takeFast, int timeout) throws SQLException;

    protected abstract int getRecordSize();

    public abstract int getColumnCount();

    protected abstract BaseColumn getColumn(int i);

    /** The column at place column among the visible ones, as the cursor statement shows it. */
    protected abstract ValueSource newRowSet(RecordBase statement, int column, String encoding) throws SQLException;

    protected abstract int indexOfColumn(String name);

    protected abstract int readRecords(TransactionContext transaction, int recordNumber, int count,
                                       RowBuffer buffer, int wait) throws SQLException;

    protected abstract boolean isBlankRecord(byte[] record, int offset) throws SQLException;

    protected abstract Object readColumnValue(byte[] record, int offset, BaseColumn column, int recordNumber,
                                              String encoding) throws SQLException;

    protected abstract RegionLock lockRecord(Object owner, int recordNumber, boolean shared, int timeout)
            throws SQLException;
}
