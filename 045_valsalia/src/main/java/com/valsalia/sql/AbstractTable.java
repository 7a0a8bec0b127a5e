package com.valsalia.sql;

import com.dorlafen.global.Identifier;
import com.dorlafen.global.SqlException;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.concurrent.SharedFile;

import java.sql.SQLException;

/**
 * The base of an open table of a file database, which the connections' table handles share: its
 * name and file, the access mode, kind, lock wait and open option it was opened with, the
 * collation (the encoding its names and text are compared in), its index map, and whether it is
 * closed. A driver's table reads and writes its own storage.
 */
public abstract class AbstractTable implements TableSource {
    /**
     * Told of each row a table wrote, once the change is in the table: the row id, its contents
     * (bytes, or a ByteRow) and the value mode and encoding of the change.
     */
    public interface ChangeListener {
        void rowInserted(long rowId, Object row, int mode, String encoding) throws SQLException;

        void rowUpdated(long rowId, Object oldRow, Object newRow, int mode, String encoding) throws SQLException;

        void rowDeleted(long rowId, Object row, int mode, String encoding) throws SQLException;
    }

    private final String tableName;
    protected final String fileName;
    protected final int accessMode;
    protected final int type;
    protected final int waitForLock;
    protected final int openOption;
    /** The encoding the table's names and text are compared in (the connection's encoding). */
    protected String collation;
    private IndexMap indexMap;
    /** The listener the table's row changes are told to, null for none. */
    protected ChangeListener changeListener;
    private volatile boolean closed;

    protected AbstractTable(String tableName, String fileName, int accessMode, int type, int waitForLock, int openOption) {
        this.tableName = tableName;
        this.fileName = fileName;
        this.accessMode = accessMode;
        this.type = type;
        this.waitForLock = waitForLock;
        this.openOption = openOption;
    }

    public String getTableName() {
        return tableName;
    }

    /** The encoding of the table's names and text (its collation). */
    public String getCharsetName() {
        return collation;
    }

    /** What the table's row changes synchronize on: the table itself, as its own reads do. */
    public Object getLock() {
        return this;
    }

    public boolean isClosed() {
        return closed;
    }

    /** Fails once the table is closed. */
    /**
     * Whether a table command (its statement type) has a file to work on: a missing one is
     * nothing to do (false) where the statement says IF EXISTS, else an error.
     */
    public static boolean canOperate(int type, boolean ignoreErrors, com.valsalia.concurrent.DbFile file) throws SQLException {
        if (file.exists()) {
            return true;
        }
        if (ignoreErrors) {
            return false;
        }
        throw SqlException.create(SqlStatement.commandName(type) + " failed for " + file + " because it doesn't exist.", 0x3d000);
    }

    protected void checkOpen() throws SQLException {
        if (closed) {
            throw SqlException.create("Failed to access table " + tableName + " for it has been closed.", 393216);
        }
    }

    public void close() throws SQLException {
        closed = true;
    }

    public ChangeListener getChangeListener() {
        return changeListener;
    }

    protected IndexMap getIndexMap() {
        return indexMap;
    }

    protected void setIndexMap(IndexMap indexMap) {
        this.indexMap = indexMap;
    }

    /**
     * Locks the row for owner, shared or exclusive, waiting as mode says; null where no lock is
     * taken.
     */
    protected abstract LockHandle lockRecord(Object owner, long rowId, boolean exclusive, int mode) throws SQLException;

    /** The lock a change of the row holds for the transaction: exclusive unless readOnly. */
    protected LockHandle lockRowForWrite(TransactionState owner, long rowId, boolean readOnly, int wait) throws SQLException {
        return lockRecord(owner, rowId, !readOnly, wait);
    }

    /** The shared lock a read of the row takes for the transaction. */
    protected LockHandle lockRowForRead(TransactionState owner, long rowId, int wait) throws SQLException {
        return lockRecord(owner, rowId, false, wait);
    }

    /** Gives back a row lock (none where lock is null). */
    protected void releaseRowLock(long rowId, LockHandle lock) throws SQLException {
        LockHandle.release(lock);
    }

    /** Makes a change the transaction logged final in the table. */
    public abstract void commitChange(ChangeRecord change) throws SQLException;

    /**
     * Undoes a change the transaction logged; applyToTable undoes a cached change in the table
     * too (else only in its row set, the table having never been written for it).
     */
    public abstract void rollbackChange(ChangeRecord change, boolean applyToTable) throws SQLException;

    /** The file the table's rows are read and written through. */
    protected abstract SharedFile getIoContext() throws SQLException;

    /** The storage the table belongs to. */
    protected abstract Object getStore() throws SQLException;

    /** Loads the table's indexes and takes it for writing, as the connection's settings say. */
    protected abstract void lockForWrite(boolean lock, boolean indexed, int mode, ConnectionConfig settings) throws SQLException;

    /** Opens the table again with another access mode (reading, or reading and writing). */
    public abstract void setAccessMode(int mode) throws SQLException;

    public abstract boolean isUpdatable();

    /**
     * Reads up to maxRows rows from rowId into rows (their keys and count), under the read lock
     * the connection's transaction needs.
     */
    protected abstract void readRow(DbConnection connection, long rowId, RowBuffer rows, int maxRows,
            ConnectionConfig settings) throws SQLException;

    /** The number of the table's columns. */
    protected abstract int getColumnCount() throws SQLException;

    /** The first row's id (startOffset) or the id after offset. */
    public abstract long nextRowId(boolean startOffset, int offset) throws SQLException;

    /** The id of the row offset rows after id, as the row set reads it. */
    protected abstract long getNextRowId(DbConnection connection, long id, long offset) throws SQLException;

    /** The number of the row at offset. */
    protected abstract long getRowSize(long offset) throws SQLException;

    /** The number of rows one fetch reads. */
    protected abstract int getFetchSize() throws SQLException;

    /** The cursor a handle reads the table through: one fetch's rows, for the fetch mode. */
    public Cursor createRecordSet(DbConnection connection, int mode) throws SQLException {
        return new RowBuffer(getFetchSize(), mode);
    }

    /** Whether the row id names no live row. */
    protected abstract boolean isDeleted(long id);

    /** Whether a row set's pending row is deleted: it has no contents. */
    public boolean isDeleted(Object row) {
        return row == null;
    }

    /** Whether a row id lies at or past the end of the table's rows. */
    public abstract boolean isRowEnd(long offset, ConnectionConfig settings) throws SQLException;

    /** The row id past the table's last row. */
    protected abstract long getMaxRowId(int i);

    /** Whether the current row of a row set's cursor is no live row (none, or deleted). */
    protected boolean checkRow(Object cursor) throws SQLException {
        Cursor c = (Cursor) cursor;
        return c.count == 0 || isDeleted(c.rowKeys[c.position]);
    }

    /**
     * Makes a row, by its key and contents, the one the table's bound expressions read, as a
     * row set evaluates its pending rows.
     */
    public void updateRow(Object key, Object row) {
        currentKey = key;
        currentRow = row;
    }

    protected Object currentKey;
    protected Object currentRow;

    /** Whether a statement's current row (its key) is past the table's rows: none, or at the end. */
    public boolean isEof(Object current) throws SQLException {
        return current == null || isRowEnd(RowIds.toRowId(current), null);
    }

    /** Whether a cursor holds no row or is past the table's rows. */
    public boolean isAtEnd(Cursor cursor) throws SQLException {
        return cursor.count == 0 || isRowEnd(cursor.getPosition(), null);
    }

    /** The column a name names, null for none. */
    protected abstract ColumnRef resolveColumn(DbConnection connection, Identifier id) throws SQLException;

    /** The lock wait monitor of the table's database; null for none. */
    public com.valsalia.concurrent.Monitor getMonitor() {
        return null;
    }

    /** The in-memory row locks of the table, made when its indexes are first loaded (lockForWrite). */
    protected LockTable lockTable;

    /** The handle whose change the table is writing (beginChange), until the change is done (endChange). */
    protected DbConnection writer;

    protected void beginChange(DbConnection connection) {
        writer = connection;
    }

    protected void endChange(DbConnection connection) {
        if (writer == connection) {
            writer = null;
        }
    }

    /** A row was written at rowId: where it is the row the bound expressions read, that copy is dropped. */
    protected void refreshRow(long rowId) {
        if (currentKey != null && RowIds.toRowId(currentKey) == rowId) {
            currentKey = null;
            currentRow = null;
        }
    }

    /** Lets go of what a closed table holds: its listener, staged row and row locks. */
    protected void releaseResources() {
        changeListener = null;
        currentKey = null;
        currentRow = null;
        if (lockTable != null) {
            lockTable.reset();
        }
    }

    /** The index a condition on the columns key can use, beyond those found by name; none in this base. */
    protected IndexMatch findIndexMatch(String key, boolean exact) throws SQLException {
        return null;
    }

    /** How many rows a condition on key with values picks at most, by scan: one per value. */
    protected int estimateSelectivity(int limit, String key, Object[] values, int from) throws SQLException {
        int n = values.length - from;
        return limit > 0 && n > limit ? limit : n;
    }

    /** The collation the table's index keys are read in. */
    public String getSession() {
        return collation;
    }

    /** The database file the table is in. */
    public String getDatabase() {
        return fileName;
    }

    /** The SQL type a column's values are read as. */
    public int getColumnType(ColumnRef column) {
        return column.getSqlType();
    }

    /** The value of column in the row that row holds, read as sqlType. */
    public ColumnProxy resolveValue(RecordHolder row, com.valsalia.expr.Operand table, int sqlType, ColumnRef column, String collation) {
        return new ColumnProxy(this, row, sqlType, column);
    }

    /** A column's value from a row's contents (raw), read as sqlType; column is a ColumnProxy. */
    protected abstract Object decodeValue(Object raw, ColumnRef column, int sqlType, String encoding) throws SQLException;

    /** The table's columns, by name and in order. */
    protected abstract ColumnIndexMap getMetaData() throws SQLException;

    /** Inserts a row (columns and values); its row id. */
    protected abstract long insertRow(DbConnection rowSet, long rowNumber, ColumnRef[] columns, Object[] values,
            GeneratedKeys generatedKeys, ConnectionConfig settings, String encoding) throws SQLException;

    /** Whether the table has rows. */
    public boolean hasMoreRows() throws SQLException {
        return nextRowId(false, 0) > 0;
    }

    /** The value of the column named columnName in the row the table's bound expressions read. */
    public Object getFieldValue(String columnName) throws SQLException {
        ColumnRef column = resolveColumn(null, new Identifier(columnName));
        if (column == null) {
            throw SqlException.create("Column not found: " + columnName, 0x2a000);
        }
        return decodeValue(currentRow, new ColumnProxy(this, null, column.getSqlType(), column), column.getSqlType(), collation);
    }

    /** Rows by a WHERE text need the SQL parser, whose tables are not in this release. */
    public com.dorlafen.global.ObjectList queryRows(int top, boolean percent, String where) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("Queries are not supported in this release: " + where);
    }

    /** Table commands (ALTER TABLE, reindex) queued on the table are not in this release. */
    public void addOperation(StatementBase statement, int sqlType, com.dorlafen.global.ObjectList operations,
            com.dorlafen.global.ObjectList constraints, int maxTries, com.valsalia.concurrent.CommandListener listener) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("Table commands are not supported in this release");
    }

    /** The number of the table's rows, counted. */
    public long getTotalRows(Cursor cursor) throws SQLException {
        return nextRowId(true, 0);
    }

    /** The filter the table's rows pass to a statement, null for none. */
    protected com.valsalia.concurrent.RowFilter rowFilter;

    public boolean applyFilter(com.valsalia.concurrent.RowFilter filter) throws SQLException {
        rowFilter = filter;
        return true;
    }

    /** The table's index rows (direction 51) or primary-key rows (52), unique indexes only where asked. */
    protected abstract com.dorlafen.global.ObjectList getRowsByIndex(int direction, boolean unique, String encoding) throws SQLException;

    /** Takes the table for a table command (ALTER TABLE, reindex): its indexes loaded for writing. */
    public void lock(int mode, ConnectionConfig settings) throws SQLException {
        lockForWrite(true, true, mode, settings);
    }

    /** Gives the table back after a table command; lock holds nothing beyond the table's own locks. */
    public void unlock(int mode, int wait) throws SQLException {
    }

    /** ALTER TABLE on the table's file is not in this release. */
    public int alter(com.valsalia.expr.Operand name, com.dorlafen.global.ObjectMap outputs, int mode, AbstractConnection connection) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("ALTER TABLE is not supported in this release");
    }

    /** Rebuilding the table's indexes is not in this release. */
    public int rebuild(AbstractConnection connection, ConnectionConfig settings) throws SQLException {
        throw new java.sql.SQLFeatureNotSupportedException("REINDEX is not supported in this release");
    }

    /** Opens the table for a statement: the connection's settings taken, and the statement's cursor made (setRow). */
    public void open(StatementBase statement, int mode, int fetchSize, int maxRows, ConnectionConfig settings, boolean showDeleted) throws SQLException {
        checkOpen();
        applySettings(mode, settings);
        if (statement != null) {
            statement.setRow(mode);
        }
    }

    /** Takes the connection's settings (its collation) as a statement opens the table. */
    protected void applySettings(int mode, ConnectionConfig settings) throws SQLException {
        collation = settings.encoding;
    }

    /** The result column a statement reads column by; a driver's table makes its own kind. */
    public ResultColumn createColumn(StatementResource statement, com.valsalia.expr.Operand table, int ordinal, ColumnRef column) throws SQLException {
        return new ResultColumn(statement, table, ordinal, column.lookup(null), column, null);
    }
}
