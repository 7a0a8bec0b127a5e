package com.valsalia.sql;

import com.dorlafen.concurrent.DataSource;
import com.dorlafen.concurrent.ObjectCache;
import com.dorlafen.concurrent.RegionLockHandle;
import com.dorlafen.concurrent.StoreConfig;
import com.dorlafen.global.ErrorUtil;
import com.dorlafen.global.FieldRef;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.TableRef;
import com.dorlafen.sql.AbstractColumn;

import java.sql.SQLException;

/**
 * An open table of a file database: its column and row access, the row locks and changes of the
 * statements writing it, and the caches of its indexes. A database driver's table class gives the
 * storage format; this class keeps the bookkeeping every format shares.
 */
public abstract class BaseTable extends DatabaseConnection {
    protected final Lifecycle lifecycle = new Lifecycle();
    protected String schemaName;
    protected PageCache resultCache;
    private ResultCache cache;
    private RowListener rowListener;
    private long rowNumber;
    private Object indexContext;

    protected BaseTable(String key, String tableName, int level, int openMode, int cacheMode, int delayedClose)
            throws SQLException {
        super(key, tableName, level, openMode, cacheMode, delayedClose);
    }

    // ---- what the format gives ----

    protected abstract ObjectCache getBufferPool();

    protected ObjectCache getPool() {
        return getBufferPool();
    }

    /** The table's current definition; the format reloads it when it changed. */
    protected abstract Object getCurrentState() throws SQLException;

    /** The table's columns in the order they are shown. */
    public abstract AbstractColumn[] getColumns() throws SQLException;

    protected abstract void syncIndexes(boolean openIndex, boolean refresh, int mode, StoreConfig config)
            throws SQLException;

    protected abstract IndexInfo getStatistics() throws SQLException;

    protected abstract AbstractColumn getFieldValue(ConnectionContext source, FieldRef field) throws SQLException;

    protected abstract StatementColumn createStatement(StatementOwner source, TableRef table, int position,
            AbstractColumn column, String accessMode, StoreConfig options) throws SQLException;

    protected abstract int getBatchSize() throws SQLException;

    protected abstract int getSkipCount();

    protected abstract RegionLockHandle lockRecord(Object ownerId, long rowRef, boolean forWrite, int accessMode)
            throws SQLException;

    protected abstract Object getDataStore() throws SQLException;

    public abstract DataSource getLockHolder();

    public abstract boolean isUpdatable();

    public abstract long getRowIdentity(boolean forInsert, int accessMode) throws SQLException;

    protected abstract Object decodeColumnValue(Object rowValues, AbstractColumn column, int opening, String charset)
            throws SQLException;

    protected abstract boolean isNullRow(long rowRef);

    public abstract boolean isEndOfRows(long rowRef, StoreConfig options) throws SQLException;

    protected abstract long getBaseRowId();

    protected abstract long getEndRowId(int accessMode);

    protected abstract long getRangeCount(ConnectionContext source, long endPos, long startPos) throws SQLException;

    protected abstract long getRowNumber(long rowRef) throws SQLException;

    protected abstract void fetchRow(ConnectionContext source, long rowRef, RowSet fields, int opening,
            StoreConfig options) throws SQLException;

    protected abstract boolean deleteRow(WriteContext wf, long rowRef, boolean delete, StoreConfig options,
            String charset) throws SQLException;

    protected abstract long insertRow(WriteContext wf, long rowRef, AbstractColumn[] columns, Object[] values,
            BatchContext bf, StoreConfig options, String charset) throws SQLException;

    protected abstract long updateRow(WriteContext wf, long rowRef, Object initValues, Object[] oldValues,
            Object[] values, int[] valueIndexes, boolean delete, StoreConfig options, String charset)
            throws SQLException;

    public abstract void commitRow(RowChange change) throws SQLException;

    public abstract void rollbackRow(RowChange change, boolean sendUpdate) throws SQLException;

    protected abstract int getColumnWidth(int giveError, String columnName, Object[] parameters) throws SQLException;

    protected abstract int getColumnCount() throws SQLException;

    protected abstract IndexHandle getColumn(int index) throws SQLException;

    public abstract void setAccessMode(int accessMode) throws SQLException;

    protected abstract Object getAutoNumber(String charset) throws SQLException;

    protected abstract ObjectArrayList getIndexCursor(int expr, boolean dir, String charset) throws SQLException;

    // ---- shared bookkeeping ----

    /** Row buffers for a cursor reading batches of getBatchSize rows. */
    public RowSet loadRowSet(ConnectionContext source, int accessMode) throws SQLException {
        return new RowSetData(Math.max(1, getBatchSize()));
    }

    /** A row read back is valid while it is a row at all. */
    public boolean checkRow(Object rowValues) throws SQLException {
        return rowValues != null;
    }

    public RowListener getRowListener() {
        return rowListener;
    }

    public void setRowListener(RowListener listener) {
        this.rowListener = listener;
    }

    /** The row last written, for the statement's generated keys. */
    protected void setRowNumber(long rowRef) {
        this.rowNumber = rowRef;
    }

    public long getLastRowNumber() {
        return rowNumber;
    }

    protected ResultCache getResultCache() {
        return cache;
    }

    protected void setCache(ResultCache cache) {
        this.cache = cache;
    }

    /** What the table's indexes are opened with. */
    protected Object getIndexContext() {
        if (indexContext == null) {
            indexContext = this;
        }
        return indexContext;
    }

    /** A constraint on the named column; this format keeps none apart from its indexes. */
    protected ConstraintInfo findConstraint(String columnName, boolean computed) throws SQLException {
        return null;
    }

    /** The width of an expression over the table's columns: the widest of its parameters' texts. */
    protected int computeColumnWidth(int giveError, String columnName, Object[] parameters, int start)
            throws SQLException {
        int width = 0;
        for (int i = start; parameters != null && i < parameters.length; i++) {
            if (parameters[i] != null) {
                width = Math.max(width, String.valueOf(parameters[i]).length());
            }
        }
        if (width == 0 && giveError != 0) {
            throw ErrorUtil.create("Failed to find column " + columnName + " in table " + getTableName(), 0x42000);
        }
        return width;
    }

    /** A write context may only write while its transaction holds no error. */
    protected void checkTableState(WriteContext wf) throws SQLException {
        checkOpen();
        if (wf == null) {
            throw ErrorUtil.create("No statement writes table " + getTableName(), 0x25000);
        }
    }

    /** After a row is written the table must still be open. */
    protected void checkRowState(WriteContext wf) throws SQLException {
        checkOpen();
    }

    /** Takes the lock of a row for a transaction. */
    protected RegionLockHandle lockPage(RowLock owner, long rowRef, boolean forWrite, int accessMode)
            throws SQLException {
        return lockRecord(owner, rowRef, forWrite, accessMode);
    }

    /** Gives a row lock back; a null lock is ignored. */
    protected void unlockRecord(long rowRef, RegionLockHandle lock) throws SQLException {
        RegionLockHandle.release(lock);
    }

    /** Waits until no other transaction holds the row, taking its lock for a moment. */
    protected void awaitRowLock(RowLock owner, long rowRef, int accessMode) throws SQLException {
        RegionLockHandle.release(lockRecord(owner, rowRef, false, accessMode));
    }

    protected void releaseResources() throws SQLException {
        lifecycle.detach();
        closeLock();
    }

    public void close() throws SQLException {
        if (cache != null) {
            cache.clear();
        }
        if (resultCache != null) {
            resultCache.clear();
        }
    }
}
