package com.valsalia.sql;

import com.valsalia.collect.ByteCodec;
import com.valsalia.collect.ErrorFactory;
import com.valsalia.collect.IntObjectMap;
import com.valsalia.concurrent.FileNode;
import com.valsalia.concurrent.OpenOptions;
import com.valsalia.concurrent.ResourceHandle;

import java.sql.SQLException;

/**
 * A table (an AbstractTable) whose records are read and written by record number (the text table FixedWidthTextTable through
 * BaseTable): its name and data file, the access and lock modes it was opened with, the blank
 * record, its open index handles, and the record locks connections hold on it. A record lock is
 * kept here while the file's own region lock (lockRecord) is held; record 0 stands for the whole
 * table, as in lockRecord.
 */
public abstract class IndexHost extends AbstractTable {
    protected String name;
    protected FileNode dataFile;
    protected int accessMode;
    protected int lockType;
    protected int memoryIndexMode;
    protected int realMemoryIndexMode;
    protected int rowCacheMode;
    protected String encoding;
    /** A record with every column empty. */
    protected byte[] blankRecord;

    private final IntObjectMap recordLocks = new IntObjectMap();

    protected IndexHost() throws SQLException {
        super(null, null, 0, 0, 0, 0, DEFAULT_LIMIT);
    }

    protected IndexHost(String name, FileNode dataFile, int accessMode, int lockType,
                        int memoryIndexMode, int realMemoryIndexMode, int rowCacheMode) throws SQLException {
        super(name, dataFile == null ? null : dataFile.toString(), lockType, 0, 0, 0, DEFAULT_LIMIT);
        this.name = name;
        this.dataFile = dataFile;
        this.accessMode = accessMode;
        this.lockType = lockType;
        this.memoryIndexMode = memoryIndexMode;
        this.realMemoryIndexMode = realMemoryIndexMode;
        this.rowCacheMode = rowCacheMode;
    }

    public String getTableName() {
        return name;
    }

    public FileNode getTableFile() {
        return dataFile;
    }

    /** The table's data file, as AbstractTable asks it (a memory file is synced on release). */
    public FileNode getConnection() {
        return dataFile;
    }

    /** The table's number of columns, as a statement reads it (StatementBase.getRowCount). */
    public int getRecordCount() {
        return getColumnCount();
    }

    // A table without records of its own, the index set TextIndexSet (a BaseTable that shares
    // the index files' code with the text table), keeps the bodies below: it has no columns and no
    // records, and refuses to read or write one. FixedWidthTextTable gives each for its records.

    private SQLException noRecords() {
        return ErrorFactory.create("Table " + name + " holds no records of its own", 393216);
    }

    /**
     * The value of field in a record's bytes (length bytes from offset), for the row index and
     * encoding; the table decodes it by its own layout (FixedWidthTextTable).
     */
    protected Object readValue(byte[] data, int offset, int length, com.valsalia.sql.common.ColumnBase field,
            int index, String encoding) throws SQLException {
        throw noRecords();
    }

    /** Whether a record's bytes (length bytes from offset) are empty or deleted (FixedWidthTextTable). */
    protected boolean isBlankBytes(byte[] data, int offset, int length) throws SQLException {
        return true;
    }

    /** The number of columns of a record. */
    public int getColumnCount() {
        return 0;
    }

    /** The length of a record's bytes. */
    protected int getRecordLength() {
        return 0;
    }

    /** The number of records, exact or as last counted. */
    public int getMaxLength(boolean exact, int timeout) throws SQLException {
        return 0;
    }

    /** Reads count records from record recordNo into cursor; the number read. */
    protected int readRecords(ConnectionHandle handle, int recordNo, int count, RecordCursor cursor, int timeout)
            throws SQLException {
        return 0;
    }

    /**
     * Puts a cursor on the count records read from record recordNo on (FixedWidthTextTable.readRecords): its
     * first row current, each slot numbered by its record (RecordCursor.setRowSize), as its record
     * set moves by them (BaseRecordSet.moveRow); unless parsed is set (the rows' values already
     * loaded, TextRecordFile.loadRows), the values read from them before are dropped.
     */
    protected static void standOnRecords(RecordCursor cursor, int recordNo, int count, boolean parsed) {
        cursor.currentRow = 0;
        cursor.rowCount = Math.max(count, 0);
        for (int r = 0; r < count; r++)
            cursor.setRowSize(r, recordNo + r);
        if (!parsed)
            cursor.clearRows(0, cursor.rowCount);
    }

    /** Whether record pos lies within the table, its cached record count inclusive, as fitsLength tells it. */
    protected boolean hasRow(int pos) throws SQLException {
        return pos <= getMaxLength(false, 0);
    }

    /** A cursor of batchSize records (at least one; a statement's fetch size 0 reads one) for st's reads. */
    public RecordCursor createCursor(StatementBase st, int batchSize) throws SQLException {
        return new RecordCursorState(Math.max(batchSize, 1), getColumnCount(), getRecordLength());
    }

    /** Whether record of cursor is empty or deleted. */
    protected boolean isRecordEmpty(RecordCursor cursor, int record) throws SQLException {
        return true;
    }

    /** Adds a record of recordSet's values; its record number. */
    protected int insertRecord(BaseRecordSet recordSet, int[] columns, Object[] values, Object[] row,
            OpenOptions options, String encoding) throws SQLException {
        throw noRecords();
    }

    protected boolean updateRecord(BaseRecordSet recordSet, int pos, RecordCursor cursor, Object columns,
            Object[] values, Object[] row, int[] conditions, boolean hasWhere, OpenOptions options, String encoding)
            throws SQLException {
        throw noRecords();
    }

    /** Deletes record pos (delete true) or reads it back (false). */
    protected boolean deleteOrRecall(BaseRecordSet recordSet, int pos, boolean delete, OpenOptions options,
            String encoding) throws SQLException {
        throw noRecords();
    }

    public void commitChange(RecordChange change) throws SQLException {
        throw noRecords();
    }

    public void rollbackChange(RecordChange change, boolean exceptInsert) throws SQLException {
        throw noRecords();
    }

    /** The position of the named column, -1 for none. */
    protected int findColumn(String name) throws SQLException {
        return -1;
    }

    /** The handle of the named index for a view, as indexOfColumn gives it; none here. */
    protected int indexOfColumn(ColumnFilter filter, String name) throws SQLException {
        return -1;
    }

    protected ResultValue buildPlan(ColumnFilter filter, int mode, String encoding) throws SQLException {
        throw noRecords();
    }

    protected ResultValue buildFilteredPlan(FilterSource source, int mode, com.valsalia.sql.common.ColumnDef field,
            int flags, String encoding) throws SQLException {
        throw noRecords();
    }

    /** The cache the table is kept in; the text table keeps its own, an index set none. */
    protected com.valsalia.concurrent.ResourceCache getPool() {
        return null;
    }

    /** Fills a new record's bytes with the blank record: every column empty or its constant default. */
    /**
     * The rows a condition on an indexed name selects, cached under the condition and its value
     * (ColumnDef.serialize), as RowHandler resolves a keyed table's: RECNO() and _rowid_ (handles
     * -2 and -1) give record numbers (buildLiteral); another handle gives the rows its index holds
     * for the condition's encoded values (getIndexEntry); of an inverted condition only the rows
     * whose record loads into the context's cursor and meets it are kept.
     */
    protected CacheEntry resolveExpression(Handle context, ColumnDef n, int mode, OpenOptions options, String encoding)
            throws SQLException {
        ensureOpen();
        int keyID = handleTable.indexOf(n.key);
        Object value = ColumnDef.adjustDecimalOperand(n, com.valsalia.aggregate.BinaryValue.convert(n.operator, n.right,
                options.contextId, encoding), options.contextId, encoding);
        String name = ColumnDef.serialize(n, value);
        CacheEntry page = null;
        if (!n.skipCache) {
            page = lookupEntry(name, n.skipCache);
            if (page != null)
                return page;
        }
        boolean literal = false;
        boolean filtering = false;
        try {
            if (keyID == -2 || keyID == -1) {
                literal = true;
                page = buildLiteral(keyID, n, value, name, options);
                return page;
            }
            if (keyID < 0)
                throw ErrorFactory.createException("Inner error on query with index expression", 0x60000);
            byte[][] values = encodeValues(keyID, 0, n.operator, value, mode, encoding);
            if (values == null) {
                page = RowIndexSet.empty(name);
                return page;
            }
            page = getIndexEntry(keyID, n, values, name, options, encoding);
            if (n.inverted && page.getLength() > 0) {
                filtering = true;
                com.valsalia.collect.IntList rows = new com.valsalia.collect.IntList(page.size());
                RecordCursor cursor = (RecordCursor) context;
                page.reset();
                while (page.hasNext()) {
                    int row = page.toInt();
                    if (readRecords(null, row, 1, cursor, options.timeout) > 0
                            && com.valsalia.aggregate.ExprUtil.isTrue(n, mode, encoding))
                        rows.add(row);
                }
                page = new RowIndexSet(name, rows, page.length);
                filtering = false;
            }
            return page;
        } finally {
            if (page != null)
                page.marked = literal;
            if (!n.skipCache && !filtering)
                cacheEntry(name, page);
        }
    }

    /**
     * The rows a temporary index (ResultSetBase) holds for a condition's encoded values (kind 94);
     * FixedWidthTextTable serves its index files' indexes itself.
     */
    protected CacheEntry getIndexEntry(int index, ColumnDef condition, Object[] values, String name,
            OpenOptions options, String encoding) throws SQLException {
        return new RowIndexSet(name, ((ResultSetBase) handleTable.get(index)).createRef(condition, values, 0), 94);
    }

    /** The table's field of column i (a DbColumn of the text table). */
    protected com.valsalia.sql.common.ColumnBase getField(int i) throws SQLException {
        throw noRecords();
    }

    /** Column i as a result column. */
    protected com.valsalia.sql.common.ColumnInfo getColumnInfo(int i) throws SQLException {
        throw noRecords();
    }

    /**
     * The record locks held on the table, one LockInfo each (its owner, the record's locator and
     * number, the table's lock state), as RowHandler lists a keyed table's locks.
     */
    public void fillRows(java.util.Vector rows) throws SQLException {
        if (isClosed())
            return;
        int[] held;
        Object[] locks;
        synchronized (recordLocks) {
            held = recordLocks.keys();
            locks = new Object[held.length];
            for (int i = 0; i < held.length; i++)
                locks[i] = recordLocks.get(held[i]);
        }
        for (int i = 0; i < held.length; i++)
            if (locks[i] != null)
                rows.addElement(new LockInfo(((ResourceHandle) locks[i]).getResource(), this,
                        ByteCodec.encodeInt(held[i]), held[i], getLockState()));
    }

    /**
     * One row per record lock, in RowHandler's layout: the record number, the record's column
     * values (none when it can't be read), the lock state as text and the LockInfo itself.
     */
    protected java.sql.ResultSet buildResultSet(java.util.Vector rows, String name) throws SQLException {
        int status = getRecordCount() + 1;
        com.valsalia.sql.common.ColumnInfo[] columns = new com.valsalia.sql.common.ColumnInfo[status + 2];
        columns[0] = new com.valsalia.sql.common.ColumnInfo(null, 0, "RECORD NUMBER", java.sql.Types.INTEGER, 1, 8, 0, 0, name);
        for (int i = 0; i < getRecordCount(); i++)
            columns[i + 1] = ResultValue.toColumn(getColumnInfo(i), name);
        columns[status] = new com.valsalia.sql.common.ColumnInfo(null, 0, "STATUS", java.sql.Types.VARCHAR, 1, 40, 0, 0, name);
        columns[status + 1] = new com.valsalia.sql.common.ColumnInfo(null, 0, "STATUS", java.sql.Types.JAVA_OBJECT, 1, 40, 0, 0, name);
        com.valsalia.collect.ObjectList list = new com.valsalia.collect.ObjectList(rows.size());
        RecordCursor cursor = rows.size() > 0 ? createCursor(null, 1) : null;
        for (int i = 0; i < rows.size(); i++) {
            LockInfo lock = (LockInfo) rows.elementAt(i);
            Object[] row = new Object[columns.length];
            row[0] = com.valsalia.collect.TypeConverter.integerObjectOf(lock.recordNumber);
            if (readRecords(null, lock.recordNumber, 1, cursor, timeout) > 0)
                for (int j = 0; j < getRecordCount(); j++)
                    row[j + 1] = readValue(cursor.data, 0, getRecordLength(), getField(j), 0, encoding);
            row[status] = lock.getStatus();
            row[status + 1] = lock;
            list.add(row);
        }
        return new com.valsalia.sql.common.CachedResultSet(columns, list, name);
    }

    /**
     * Moves the table's lock mode toward a connection's, as the remote file handles (FtpFile,
     * SftpFile) move theirs: modes 0 to 3 write, 5 and 6 read shared, and crossing between the two
     * groups lands on 3 (shared read/write). From 0 or 2 a write mode is refused and a read mode
     * gives 3; from 1 or 3 nothing changes; from a read mode a write mode gives 3 and another read
     * mode is refused. Whether the mode changed.
     */
    public synchronized boolean trySetState(int mode) throws SQLException {
        checkOpen();
        if (lockMode == mode)
            return false;
        switch (lockMode) {
        case 0:
        case 2:
            if (mode >= 0 && mode <= 3)
                return false;
            setState(mode == 5 || mode == 6 ? 3 : mode);
            return true;
        case 1:
        case 3:
            return false;
        default:
            if (mode == 5 || mode == 6)
                return false;
            setState(mode >= 0 && mode <= 3 ? 3 : mode);
            return true;
        }
    }

    public void setState(int mode) {
        lockMode = mode;
    }

    /** A statement's function on the table, through AbstractTable.executeCall, which dispatches it. */
    protected int executeFunction(int function, String name, Object[] args) throws SQLException {
        return executeCall(function, name, args);
    }

    /**
     * The record numbers among previous's whose record loads into the context's cursor and meets
     * the condition, as RowHandler keeps the keys of a keyed table's rows.
     */
    protected Object evaluateValue(Handle context, CacheEntry previous, com.valsalia.aggregate.BinaryValue column,
            int mode, OpenOptions options, String encoding) throws SQLException {
        com.valsalia.collect.IntList rows = new com.valsalia.collect.IntList(previous.size());
        RecordCursor cursor = (RecordCursor) context;
        previous.reset();
        while (previous.hasNext()) {
            int row = previous.toInt();
            if (readRecords(null, row, 1, cursor, options.timeout) > 0
                    && com.valsalia.aggregate.ExprUtil.isTrue(column, mode, encoding))
                rows.add(row);
        }
        return rows;
    }

    protected void fillBlank(byte[] data) {
        System.arraycopy(blankRecord, 0, data, 0, Math.min(blankRecord.length, data.length));
    }

    /** Whether the table is closed, which drops its data file. */
    public boolean isClosed() {
        return dataFile == null;
    }

    /** Fails once the table is closed. */
    protected void checkOpen() throws SQLException {
        if (isClosed())
            throw ErrorFactory.create("Failed to access table " + name + " for it has been closed.", 393216);
    }

    /** Drops the open index handles; they are opened again on next use. */
    protected void closeIndexes() {
        handleTable = null;
    }

    /**
     * The file's region lock on record pos (0: the whole table); a table whose file takes no
     * record locks (an index set) refuses.
     */
    protected ResourceHandle lockRecord(Object owner, int pos, boolean shared, int timeout)
        throws SQLException {
        throw ErrorFactory.create("Records of " + name + " can't be locked", 393216);
    }

    /**
     * Locks record pos for owner: null when owner already holds it, or holds the table while the
     * record has no lock of its own. Waits up to timeout ms while another owner holds the table.
     */
    protected ResourceHandle acquireLock(Object owner, int pos, boolean shared, int timeout)
        throws SQLException {
        ResourceHandle rh;
        synchronized (recordLocks) {
            rh = (ResourceHandle) recordLocks.get(pos);
        }
        if (rh != null) {
            if (rh.getResource() == owner)
                return null;
        }
        else {
            int waited = 0;
            while ((rh = tableLock()) != null) {
                if (rh.getResource() == owner)
                    return null;
                if (waited > timeout)
                    throw ErrorFactory.create("Table " + name + " has been locked by another process", 721152);
                waited += 5;
                try {
                    Thread.sleep(5);
                }
                catch (InterruptedException ignore) {
                }
            }
        }
        try {
            rh = lockRecord(owner, pos, shared, timeout);
        }
        catch (SQLException e) {
            throw ErrorFactory.create((pos == 0 ? "Table header" : "Record " + pos) + " in " + name
                + " has been locked by another process", 721152);
        }
        synchronized (recordLocks) {
            recordLocks.put(pos, rh);
        }
        return rh;
    }

    /** Releases the lock on record pos; a later lock another owner put there stays. */
    protected void releaseLock(int pos, ResourceHandle lock) throws SQLException {
        if (lock == null)
            return;
        synchronized (recordLocks) {
            Object held = recordLocks.remove(pos);
            if (held != null && held != lock)
                recordLocks.put(pos, held);
        }
        ResourceHandle.release(lock);
    }

    /**
     * Before writer changes records: the table's cached row sets are dropped and its other open
     * cursors moved off them (flushCache).
     */
    protected void beginWrite(StatementBase writer) throws SQLException {
        flushCache(writer);
    }

    /** After writer changed records: the storage has a write to sync. */
    protected void endWrite(StatementBase writer) {
        syncPending = true;
    }

    /**
     * Releases the lock on record pos when owner holds it, as RowHandler acknowledges a key; false
     * only when the release fails.
     */
    protected boolean acknowledge(Object owner, int pos) {
        ResourceHandle rh;
        synchronized (recordLocks) {
            rh = (ResourceHandle) recordLocks.get(pos);
            if (rh == null || rh.getResource() != owner)
                return true;
            recordLocks.remove(pos);
        }
        try {
            ResourceHandle.release(rh);
        }
        catch (SQLException e) {
            return false;
        }
        return true;
    }

    protected boolean matchesBytes(Object owner, byte[] pos) {
        return acknowledge(owner, ByteCodec.toInt(pos));
    }

    /** Releases every record lock owner holds. */
    protected void releaseValue(Object owner) {
        int[] held;
        synchronized (recordLocks) {
            held = recordLocks.keys();
        }
        for (int pos : held)
            acknowledge(owner, pos);
    }

    /** A released statement gives up its record locks. */
    protected void onEvent(StatementBase statement) {
        releaseValue(statement.owner);
    }

    /** A closed view hands back its record cursor (ColumnFilter.closeCursor); none is pooled, so its rows are only cleared. */
    protected void onEvent(Handle cursor) throws SQLException {
        if (cursor != null)
            cursor.reset();
    }

    /** Whether record pos, or the whole table, is locked here. */
    protected boolean isLocked(int pos) throws SQLException {
        synchronized (recordLocks) {
            return recordLocks.get(pos) != null || recordLocks.get(0) != null;
        }
    }

    /**
     * Whether record pos stays locked by another owner after waiting up to timeout ms; a lock
     * owner holds never counts.
     */
    protected boolean isLockedByOther(Object owner, int pos, int timeout) throws SQLException {
        ResourceHandle rh;
        synchronized (recordLocks) {
            rh = (ResourceHandle) recordLocks.get(pos);
        }
        if (rh == null)
            rh = tableLock();
        if (rh != null && rh.getResource() == owner)
            return false;
        while (isLocked(pos)) {
            if (timeout <= 0)
                return true;
            timeout -= 5;
            try {
                Thread.sleep(5);
            }
            catch (InterruptedException ignore) {
            }
        }
        return false;
    }

    private ResourceHandle tableLock() {
        synchronized (recordLocks) {
            return (ResourceHandle) recordLocks.get(0);
        }
    }
}
