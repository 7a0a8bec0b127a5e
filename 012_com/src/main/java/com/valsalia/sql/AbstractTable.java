/*
 * Provides the shared behaviour of SQL tables, while subclasses supply record reading, row locking
 * and value conversion. The code here keeps a per-table map of row locks and a small pool of
 * reusable row buffers. Cursor queries run through an index or a scan and are cached under string
 * keys. Query planning ranks index candidates by match count and moves conditions an index can
 * answer out of two parallel lists of expressions and keys. Lob columns live in a separate record
 * store. Altering a table builds a new table in a temporary session, copies the records into it
 * and renames it, and other open cursors can be moved onto a shared row filter so they see
 * changes.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.IntObjectMap;
import com.dorlafen.global.LockKeys;
import com.dorlafen.global.NameKey;
import com.dorlafen.global.ObjectTable;
import com.dorlafen.global.ObjectVector;
import com.dorlafen.global.RowIdBuffer;
import com.dorlafen.global.SyncVector;
import com.dorlafen.global.ValueList;
import com.dorlafen.global.ValueUtil;
import com.dorlafen.msg.Messages;
import com.valsalia.core.BaseTable;
import com.valsalia.core.DatabaseInfo;
import com.valsalia.core.RecordReader;
import com.valsalia.core.RowLock;
import com.valsalia.core.Session;
import com.valsalia.core.VirtualSession;
import com.valsalia.data.RawBuffer;
import com.valsalia.expr.Evaluator;
import com.valsalia.expr.ExprParam;
import com.valsalia.expr.Expression;
import com.valsalia.expr.Operand;
import com.valsalia.global.SQLID;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * queryCursor, getFieldId and matchIndex read the index set without a null check, so setIndexes
 * must run before any query. closeResources and releaseCursor clear the index set again.
 */
public abstract class AbstractTable extends BaseTable implements QueryContext {
    /**
     * Set by the constructor through setMode. It is returned by getMode, handed to the record
     * store and to temporary index locks, and used as the open mode of the table built during
     * alterTable.
     */
    private int openMode;
    protected String alias = null;
    /**
     * Maps each normalized row key to the RowLock held on it. A zero numeric key is stored under
     * the table header key, and any entry there blocks other owners from taking new row locks.
     */
    private ObjectTable rowLocks = new ObjectTable(100);
    /**
     * Idle row buffers waiting for reuse, keyed by short strings of char-encoded numbers.
     * cacheExecution empties the map once it holds more than 50 entries, so it never holds more
     * than 51.
     */
    private ObjectTable statementCache = new ObjectTable();
    private CursorHandler pool;
    /**
     * queryCursor handles NO_INDEX and FULL_SCAN the same way: both choose a table scan instead of
     * an index cursor.
     */
    protected static final int NO_INDEX = -1;
    protected static final int FULL_SCAN = -2;
    /**
     * Cleared by closeResources and releaseCursor, so callers must set it again before the next
     * query.
     */
    private transient IndexSet indexes = null;
    /**
     * joinCursor divides this by 2500 to get its threshold: a previous cursor with 800 rows or
     * fewer is filtered row by row instead of being combined with a second index cursor.
     */
    public static final int MAX_BUFFER_SIZE = 2000000;
    /**
     * Created lazily by getColumnSetImpl and dropped by closeResources, so the next lookup after
     * closing builds an empty set.
     */
    private volatile ColumnSet columnSet;
    /**
     * Only addRef increases this counter, and getCopyIndexesSize reports it.
     */
    private int refCount = 0;
    protected int handle;
    /**
     * openRecordStore does nothing while this is null, and writeLob uses its id as the key column
     * of stored lob values.
     */
    protected SqlTypes keyColumn;
    /**
     * Null when the table has no separate record store. Most store helpers check for null first.
     * endCopy and closeRecordStore set it back to null.
     */
    protected RecordStore recordStore;
    /**
     * Holds cursors already built for a cursor key, so queryCursor and joinCursor can return them
     * directly. isolateCursors clears it whenever rows are about to change.
     */
    protected transient CursorCache resultCache = null;
    /**
     * Cursors currently reading this table, registered with addCursor. isolateCursors moves every
     * one except the writing connection onto a RowFilter.
     */
    private SyncVector openCursors = new SyncVector();
    /**
     * RowFilter instances that receive row events and row-change notices from fireRowEvent and
     * notifyRowChanged.
     */
    private ObjectVector cursorListeners = new ObjectVector();

    protected boolean isCacheable() {
        return true;
    }

    @Override
    protected String getObjectType() {
        return "table";
    }

    /**
     * A closed table reports CLOSED even if it would also count as idle. An open table with no
     * activity reports idle, and a busy one reports an empty string.
     */
    protected String getStatusText() {
        String result;
        if (isClosed()) {
            result = "CLOSED";
        } else if (isIdle()) {
            result = "idle";
        } else {
            result = "";
        }
        return result;
    }

    protected abstract long fetchRecord(RowBuffer rbuffer) throws SQLException;

    /**
     * filterCursor uses this check to drop rows whose raw value is missing. The default treats
     * only a null raw value as a null record.
     */
    protected boolean isRecordNull(RowBuffer rbuffer) throws SQLException {
        return isNullValue(rbuffer.getRaw());
    }

    protected boolean isNullValue(Object rawValue) throws SQLException {
        return rawValue == null;
    }

    public abstract Session getSession();

    protected abstract RecordReader getRecordReader() throws SQLException;

    public boolean hasLogicalName() {
        return true;
    }

    public DatabaseInfo getDatabaseInfo() {
        return getSession().getDatabaseInfo();
    }

    /**
     * Copies the values while holding the map's lock and filters them after releasing it, so the
     * lock is held only for the snapshot. Entries that are not AbstractTable instances are
     * skipped. Each array slot is cleared once it has been read.
     */
    public static Vector collectTables(ObjectTable tables) {
        Object[] objs = null;
        synchronized (tables) {
            objs = tables.values();
        }
        Vector v = new Vector(objs.length);
        for (int i = 0; i < objs.length; i++) {
            if (objs[i] instanceof AbstractTable) {
                v.addElement(objs[i]);
            }
            objs[i] = null;
        }
        objs = null;
        return v;
    }

    /**
     * Only a BaseCursor can resolve the field through its statement's table. Any other cursor type
     * yields 0.
     */
    protected static final int fieldIdOf(AbstractTable2 cursor, String fieldName) throws SQLException {
        if (cursor instanceof BaseCursor) {
            return ((BaseCursor) cursor).statement.getTable().getFieldId(fieldName);
        }
        return 0;
    }

    /**
     * Returns 1 only when the named index exists and is an ExpressionIndex that is not also an
     * IndexImpl. An unknown name or any other index type gives 0.
     */
    protected int getFieldId(String fieldName) {
        int id = indexes.find(fieldName);
        if (id >= 0) {
            Object odef = indexes.get(id);
            if (odef instanceof ExpressionIndex && (odef instanceof IndexImpl) == false) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Looks up the index for the field's expression, builds a lookup key from it, and turns the
     * pair into a cursor key for the result cache. On a cache miss it opens a scan or an index
     * cursor, and when bit 1 of the field's options is set it filters that cursor row by row. The
     * finally block stamps the full-scan flag and, only when bit 1 is set, stores the cursor in
     * the cache. This happens even on the early scan return.
     */
    protected final Cursor queryCursor(Connection cn, RowBuffer rbuffer, FieldInfo field,
            int options, DatabaseInfo dbinfo, String fileEncoding) throws SQLException {
        checkOpen();
        int id = indexes.find(field.expression);
        Object key = ExpressionIndex.makeKey(indexes, id, field, dbinfo, fileEncoding);
        String cursorKey = FieldInfo.cursorKey(field, key);
        // Bit 1 of the field options controls both post-filtering and caching. For example,
        // options 3 filter and cache, while options 2 do neither.
        boolean noFilter = (field.options & 1) == 0;
        Cursor cursor = resultCache.get(cursorKey, noFilter);
        if (cursor != null) {
            return cursor;
        }
        boolean bfullScan = false;
        try {
            // Returning here still runs the finally block, so a scan cursor always leaves with
            // fullScan set to true.
            if (id == FULL_SCAN || id == NO_INDEX) {
                bfullScan = true;
                cursor = scanCursor(cn, field, key, cursorKey, dbinfo);
                return cursor;
            }
            // Only the two scan markers are expected as negative ids. Any other negative id means
            // the index set and the key builder disagree.
            if (id < 0) {
                throw ErrorFactory.create("Inner error on query with index expression", 393216);
            }
            // A non-negative id must refer to an entry that can open its own cursor. Any other
            // entry type would fail the cast.
            cursor = ((CursorFactory) indexes.get(id)).openCursor(this, field, key,
                    cursorKey, options, dbinfo, fileEncoding);
            if ((field.options & 1) != 0) {
                cursor = filterCursor(cursor, cursorKey, rbuffer, field, options,
                        dbinfo, fileEncoding);
            }
            return cursor;
        } finally {
            if (cursor != null) {
                cursor.fullScan = bfullScan;
            }
            if (!noFilter) {
                resultCache.put(cursorKey, cursor);
            }
        }
    }

    /**
     * Joins the session prefix, the field id cast to a char, an ampersand and the expression. For
     * example, prefix "p", fid 65 and expression "X>1" give "pA&X>1". Only the low 16 bits of fid
     * survive the cast.
     */
    public static final String cursorKey(Session cn, int fid, String expression)
            throws SQLException {
        return cn.getKeyPrefix() + (char) fid + "&" + expression;
    }

    /**
     * Builds the same leading part that cursorKey uses, so every key for that field id starts with
     * this prefix.
     */
    public static final String cursorKeyPrefix(Session cn, int fid) throws SQLException {
        return cn.getKeyPrefix() + (char) fid;
    }

    @Override
    public int getMode() {
        return openMode;
    }

    public void setMode(int mode) {
        this.openMode = mode;
    }

    public String getAlias() {
        return alias;
    }

    protected AbstractTable(String name, String type, int handle, int mode, int columnCount, int dbType) throws SQLException {
        super(name, type, handle, columnCount, dbType);
        setMode(mode);
    }

    protected abstract RowLock lockRow(Object owner, Object key, boolean readOnly, int timeout) throws SQLException;

    /**
     * True when the key itself or the whole table header is locked, whoever owns the lock.
     */
    protected boolean hasLock(Object key) throws SQLException {
        return rowLocks.get(key) != null || rowLocks.get(LockKeys.TABLE_HEADER_KEY) != null;
    }

    @Override
    public boolean isIdle() {
        // Held row locks keep the table busy even when the base class would otherwise report it as
        // idle.
        return super.isIdle() && rowLocks.size() == 0;
    }

    @Override
    public void closeResources() throws SQLException {
        columnSet = null;
        resultCache = null;
        indexes = null;
        if (rowLocks.size() > 0) {
            Object[] values;
            synchronized (rowLocks) {
                values = rowLocks.values();
                rowLocks.clear();
            }
            for (int i = 0; i < values.length; i++) {
                try {
                    RowLock.release((RowLock) values[i]);
                } catch (SQLException se) {
                }
            }
        }
        openCursors.clear();
        cursorListeners.clear();
    }

    protected final RowLock lockRowByRowid(Object owner, long rowid,
            boolean readOnly, int timeout) throws SQLException {
        // The row id becomes an object key here. lockRecord then normalizes it, so a numeric zero
        // key locks the table header.
        return lockRecord(owner, ValueUtil.fromLong(rowid), readOnly, timeout);
    }

    /**
     * Any Number whose long value is zero maps to the table header key. For example, Integer 0,
     * Long 0L and Double 0.5 all do, so locking such a key locks the whole table.
     */
    private static final Object normalizeKey(Object key) {
        if (key instanceof Number && ((Number) key).longValue() == 0L) {
            key = LockKeys.TABLE_HEADER_KEY;
        }
        return key;
    }

    /**
     * Returns null, and takes no new lock, when the caller already owns the key or the table
     * header. A caller whose key is free waits first while another owner holds the header. Newly
     * acquired locks are recorded so that later calls and hasLock can see them. Every SQLException
     * raised inside, including the timeout here and any failure from lockRow, is replaced by one
     * conflict error naming the row or the header.
     */
    protected final RowLock lockRecord(Object owner, Object key,
            boolean readOnly, int timeout) throws SQLException {
        try {
            key = normalizeKey(key);
            RowLock lock = (RowLock) rowLocks.get(key);
            if (lock == null) {
                int d = 0;
                RowLock headerLock;
                // Polls every 5 ms and counts the elapsed time in d, and an interrupt does not end
                // the wait. For example, with timeout 20 the checks run at d = 0, 5, 10, 15 and
                // 20, and the error is raised at d = 25, after about 25 ms.
                while ((headerLock = (RowLock) rowLocks.get(LockKeys.TABLE_HEADER_KEY)) != null) {
                    if (headerLock.getOwner() == owner) { //this process is doing writing
                        return null;
                    }
                    if (d > timeout) {
                        throw ErrorFactory.create("Table " + getName() + " has been locked by another process", 721152);
                    }
                    d += 5;
                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException ex) {
                    }
                }
            } else if (lock.getOwner() == owner) { //locked by this process
                return null;
            }
            RowLock newLock = lockRow(owner, key, readOnly, timeout);
            if (newLock != null) {
                // A byte array key is copied before it is stored, so a caller that later reuses
                // its array cannot change the map key.
                if (key instanceof byte[]) { //clone the key if byte[]
                    key = ArrayUtil.copyOf((byte[]) key);
                }
                rowLocks.put(key, newLock);
            }
            return newLock;
        } catch (SQLException se) { //throw error with row or table name
            throw ErrorFactory.create((key == LockKeys.TABLE_HEADER_KEY ? "Table header "
                    : "Rowid " + ValueUtil.describe(key, null))
                    + " in " + getName() + " has been locked by another process", 721152);
        }
    }

    /**
     * @return true if the row is still locked by another owner after the timeout
     */
    protected boolean waitRowLock(LockOwner owner, long rowid, int timeout) throws
            SQLException {
        // Converts the row id to a key the same way lockRowByRowid does, so the row id zero waits
        // on the table header.
        return waitLock(owner, ValueUtil.fromLong(rowid), timeout);
    }

    /**
     * Waits while the key is locked by another owner.
     *
     * @return true if the key is still locked after the timeout
     */
    protected boolean waitLock(LockOwner owner, Object key, int timeout) throws
            SQLException {
        // The caller never waits on a lock it already holds. It also does not wait on the row
        // while it holds the table header and the row is free.
        Object lockKey = normalizeKey(key);
        RowLock lock = (RowLock) rowLocks.get(lockKey);
        if (lock != null) {
            if (lock.getOwner() == owner) {
                return false;
            }
        } else {
            RowLock headerLock = (RowLock) rowLocks.get(LockKeys.TABLE_HEADER_KEY);
            if (headerLock != null && headerLock.getOwner() == owner) {
                return false;
            }
        }
        // Polls every 5 ms, taking 5 from the timeout each time, and an interrupt does not stop
        // it. For example, timeout 12 checks at 12, 7, 2 and -3, so it returns true after three
        // sleeps if the lock is still there. A timeout of 0 or less returns true at once if the
        // key is locked.
        while (hasLock(lockKey)) {
            if (timeout <= 0) {
                return true;
            }
            timeout -= 5;
            try {
                Thread.sleep(5L);
            } catch (InterruptedException ex) {
            }
        }
        return false;
    }

    protected void releaseRowLock(long rowid, RowLock lock) throws SQLException {
        releaseLock(ValueUtil.fromLong(rowid), lock);
    }

    /**
     * A null lock is ignored. Otherwise the entry for the key is removed and put back if it
     * belongs to a different lock, and this happens while the map is locked so other synchronized
     * users see no gap. The given lock is released in every case, even when it was not the one
     * stored in the map.
     */
    protected void releaseLock(Object key, RowLock plock) throws SQLException {
        if (plock != null) {
            Object lockKey = normalizeKey(key);
            synchronized (rowLocks) { //ensure atomic operation
                Object lock = rowLocks.remove(lockKey);
                if (lock != plock && lock != null) { //not owner
                    if (lockKey instanceof byte[]) { //clone the key if byte[]
                        lockKey = ArrayUtil.copyOf((byte[]) lockKey);
                    }
                    rowLocks.put(lockKey, lock);
                }
            }
            RowLock.release(plock);
        }
    }

    /**
     * @return false only if releasing a lock owned by owner failed
     */
    protected boolean unlockIfOwned(Object owner, Object key) {
        // Returns false only when this owner's lock was removed and its release failed. A missing
        // lock or one owned by someone else counts as success, and a lock owned by someone else is
        // put back untouched.
        Object lockKey = normalizeKey(key);
        RowLock lock;
        synchronized (rowLocks) { //ensure atomic operation
            lock = (RowLock) rowLocks.remove(lockKey);
            if (lock != null && lock.getOwner() != owner) { //not owner
                if (lockKey instanceof byte[]) { //clone the key if byte[]
                    lockKey = ArrayUtil.copyOf((byte[]) lockKey);
                }
                rowLocks.put(lockKey, lock); //restore
                lock = null; //can not release the lock
            }
        }
        if (lock != null) {
            try {
                RowLock.release(lock);
            } catch (SQLException se) {
                return false;
            }
        }
        return true;
    }

    /**
     * Works from a snapshot taken without the map's lock. For each lock owned by the session it
     * calls releaseLock, which locks the map itself and leaves any lock that has since replaced
     * the entry. Release failures are ignored so the remaining locks are still processed.
     */
    protected void releaseLocksOf(Object session) {
        if (rowLocks.size() > 0) {
            Object[][] entrys = rowLocks.entries();
            Object[] keys = entrys[0];
            Object[] values = entrys[1];
            for (int i = 0; i < keys.length; i++) {
                RowLock lock = (RowLock) values[i];
                if (lock != null && lock.getOwner() == session) {
                    try {
                        releaseLock(keys[i], lock);
                    } catch (SQLException se) {
                        //ignore
                    }
                }
            }
        }
    }

    public final ResultSet getAllRows() throws SQLException {
        return queryAll(null);
    }

    /**
     * The translate argument becomes the file encoding used to build and decode the columns.
     * getAllRows passes null.
     */
    public final ResultSet queryAll(String translate) throws SQLException {
        Vector lrs = new Vector();
        collectRows(lrs);
        return buildResultSet(lrs, getDatabaseInfo(), translate);
    }

    /**
     * Adds nothing when the table is closed or holds no locks. Otherwise each locked key becomes
     * one LockedRow with its owning lock, this table, the key and the record id that getRecordIdOf
     * works out from the key.
     */
    public final void collectRows(Vector lrs) throws SQLException {
        if (isClosed() == false && rowLocks.size() > 0) {
            Object[][] objs;
            synchronized (rowLocks) {
                objs = rowLocks.entries();
            }
            Object[] keys = objs[0];
            Object[] values = objs[1];
            for (int i = 0; i < keys.length; i++) {
                Object key = keys[i];
                lrs.addElement(new LockedRow((RowLock) values[i], this, key, getRecordIdOf(key)));
            }
        }
    }

    protected abstract long getRecordIdOf(Object lockKey) throws SQLException;

    /**
     * The result has the table's columns wrapped by three extra ones. For example, a 3-column
     * table gives 6 columns: a record number at 0, the table columns at 1 to 3, a status text at 4
     * and the LockedRow object itself at 5. One row buffer, taken with statement id 1, is reused
     * to read every locked row.
     */
    protected final ResultSet buildResultSet(Vector lrows, DatabaseInfo dbinfo, String fileEncoding) throws SQLException {
        int ncolumn = getColumnCount();
        ColumnDescriptor[] columns = new ColumnDescriptor[ncolumn + 3];
        columns[0] = new ColumnDescriptor(null, 0, "RECORD NUMBER", -5, 1, 8, 0, 0, fileEncoding);
        for (int i = 0; i < ncolumn; i++) {
            columns[i + 1] = ColumnInfo.toDescriptor(getColumnAt(null, i), fileEncoding);
        }
        columns[ncolumn + 1] = new ColumnDescriptor(null, 0, "STATUS", 12, 1, 40, 0, 0, fileEncoding);
        columns[ncolumn + 2] = new ColumnDescriptor(null, 0, "LOCK", 2000, 1, 40, 0, 0, fileEncoding);
        ObjectVector rows = new ObjectVector(lrows.size());
        if (lrows.size() > 0) {
            RowBuffer rbuffer = obtainExecution(null, 1);
            for (int i = 0; i < lrows.size(); i++) {
                LockedRow lrow = (LockedRow) lrows.elementAt(i);
                Object[] row = new Object[columns.length];
                row[0] = ValueUtil.toRowKey(lrow.recordNumber);
                // A row that can no longer be read keeps null column values but still appears with
                // its record number, status and lock.
                if (readRecord(null, lrow.key, rbuffer, 1, dbinfo)) {
                    for (int j = 0; j < ncolumn; j++) {
                        row[j + 1] = getValue(rbuffer, columns[j + 1], 96, fileEncoding);
                    }
                }
                row[ncolumn + 1] = lrow.getStatus();
                row[ncolumn + 2] = lrow;
                rows.add(row);
            }
        }
        return new MemoryResultSet(columns, rows, fileEncoding);
    }

    protected abstract int getFieldWidth();

    protected abstract int nextId() throws SQLException;

    /**
     * Clears the buffer before keeping it. The cache key here is built from two chars, the
     * statement id and the field count.
     */
    protected final void cacheExecution(RowBuffer rbuffer) {
        if (rbuffer != null) {
            rbuffer.reset();
            StringBuffer sbuf = new StringBuffer(3);
            sbuf.append((char) rbuffer.statementId);
            sbuf.append((char) rbuffer.fieldCount);
            String key = sbuf.toString();
            synchronized (statementCache) {
                // The whole cache is dropped once it holds more than 50 buffers, instead of
                // evicting entries one at a time.
                if (statementCache.size() > 50) { //no cache large than 50
                    statementCache.clear();
                }
                statementCache.put(key, rbuffer);
            }
        }
    }

    /**
     * A statement id of 0 or less is replaced by nextId. Lookup uses a three-char key of statement
     * id, field count and field width. A cached buffer is removed from the cache, so only one
     * caller holds it at a time. On a miss the buffer class is chosen from the database type: type
     * 8 uses a byte buffer, types 10 to 20 (even) build buffers without a field width, type 16
     * uses an int array record, and any other type uses a width-sized RowBuffer.
     */
    public RowBuffer obtainExecution(Connection cn, int statementId) throws
            SQLException {
        if (statementId <= 0) {
            statementId = nextId();
        }
        StringBuffer sbuf = new StringBuffer(3);
        sbuf.append((char) statementId);
        sbuf.append((char) getFieldCountFor(cn));
        sbuf.append((char) getFieldWidth());
        String key = sbuf.toString();
        RowBuffer rbuffer;
        synchronized (statementCache) {
            rbuffer = (RowBuffer) statementCache.remove(key);
            if (rbuffer == null) {
                switch (getDatabaseInfo().dbType) {
                    case 8:
                        rbuffer = new ByteRowBuffer(statementId, getFieldCountFor(cn), getFieldWidth());
                        break;
                    case 10:
                    case 12:
                    case 14:
                    case 18:
                    case 20:
                        rbuffer = new RowBuffer(statementId, getFieldCountFor(cn));
                        break;
                    case 16:
                        rbuffer = new IntArrayRecord(statementId, getFieldCountFor(cn), getFieldWidth());
                        break;
                    default:
                        rbuffer = new RowBuffer(statementId, getFieldCountFor(cn), getFieldWidth());
                        break;
                }
            }
        }
        return rbuffer;
    }

    protected abstract boolean readRecord(Connection cn, Object key, RowBuffer rbuffer,
            int mode, DatabaseInfo dbinfo) throws SQLException;

    protected abstract Object getValue(Object rawValue, SqlTypes field, int mode,
            String fileEncoding) throws SQLException;

    /**
     * Reads the raw value out of the buffer and hands it to the subclass conversion, so callers
     * can pass a row buffer instead of a raw value.
     */
    protected Object getValue(RowBuffer rbuffer, SqlTypes field, int mode,
            String fileEncoding) throws SQLException {
        return getValue(rbuffer.getRaw(), field, mode, fileEncoding);
    }

    @Override
    public CursorHandler getPool() {
        return pool;
    }

    @Override
    public void setPool(CursorHandler pool) {
        this.pool = pool;
    }

    @Override
    public IndexSet getIndexes() {
        return indexes;
    }

    @Override
    public void setIndexes(IndexSet indexes) {
        this.indexes = indexes;
    }

    /**
     * Closes the cursor handler once and forgets it, and also drops the index set. Later queries
     * therefore need setPool and setIndexes again.
     */
    protected void releaseCursor() {
        if (pool != null) {
            pool.close();
            pool = null;
        }
        indexes = null;
    }

    protected abstract int prepareQuery(int statementId, String fields,
            Object[] values) throws SQLException;

    /**
     * Opens a cursor for the field that index[0] names, then joins the fields named by the
     * remaining index entries onto it in order. Every join uses the first field's join type.
     * Joining stops early once the cursor is empty, and the result is shaped by the first field's
     * result mode.
     */
    protected QueryResult query(Connection cn, RowBuffer rbuffer,
            Object[] field, int[] index, int mode, DatabaseInfo dbinfo, String fileEncoding) throws
            SQLException {
        FieldInfo fieldInfo = (FieldInfo) field[index[0]];
        Cursor cursor = queryCursor(cn, rbuffer, fieldInfo, mode, dbinfo, fileEncoding);
        int join = fieldInfo.joinType;
        // stop joining as soon as no record is left
        for (int i = 1; i < index.length && cursor.getSize() != 0L; i++) {
            cursor = joinCursor(join, cn, rbuffer, cursor, (FieldInfo) field[index[i]], mode,
                    dbinfo, fileEncoding);
        }
        return cursor.toResult(fieldInfo.resultMode);
    }

    /**
     * Chains the previous cursor's key and this field's key with an ampersand, so a cached result
     * is found only for the same sequence of conditions. A small previous cursor is narrowed by
     * reading its candidate rows. A larger one is combined with a separate cursor opened for this
     * field. The result is cached unless the field disables caching.
     */
    private final Cursor joinCursor(int join, Connection cn, RowBuffer rbuffer,
            Cursor lastCursor, FieldInfo field, int options,
            DatabaseInfo dbinfo, String fileEncoding) throws SQLException {
        int cp = SQLID.getCalculateMethod4Key(dbinfo.keyFlags);
        String key = FieldInfo.cursorKey(field, Expression.create(field.operator, field.right, cp,
                fileEncoding));
        String cursorKey = lastCursor.key + "&" + key;
        Cursor cursor = resultCache.get(cursorKey, field.noCache);
        if (cursor != null) {
            return cursor;
        }
        try {
            // For example, a previous cursor of 500 rows is filtered by readCandidates, while one
            // of 801 rows goes through RecordCombiner.
            if (lastCursor.getSize() <= MAX_BUFFER_SIZE / 2500) { //not read too many records, 2000000 / 2500 = 800
                Object obuffer = readCandidates(rbuffer, lastCursor, field, cp, dbinfo, fileEncoding);
                // readCandidates hands back either a buffer of row ids or a vector of keys, and
                // the cursor type is chosen to match.
                if (obuffer instanceof RowIdBuffer) {
                    cursor = new ResultCursor(cursorKey, (RowIdBuffer) obuffer, lastCursor.context);
                } else {
                    cursor = new ListCursor(cursorKey, (ObjectVector) obuffer, lastCursor.context);
                }
            } else {
                // The key comparison method is passed in the position queryCursor uses for its
                // options.
                Cursor nextCursor = queryCursor(cn, rbuffer, field, cp, dbinfo, fileEncoding);
                cursor = RecordCombiner.combine(cursorKey, join, lastCursor, nextCursor);
                cursor.fullScan = nextCursor.fullScan;
            }
            return cursor;
        } finally {
            if (field.noCache == false) {
                resultCache.put(cursorKey, cursor);
            }
        }
    }

    protected abstract Object readCandidates(RowBuffer rbuffer, Cursor lastCursor,
            Expression field, int cp, DatabaseInfo dbinfo, String fileEncoding) throws
            SQLException;

    /**
     * Resets the source cursor and walks it from the start. A row is kept only if it can be read,
     * is not null, and the field condition evaluates true. The kept keys keep their original order
     * in a list cursor that shares the source's context and the given key.
     */
    protected Cursor filterCursor(Cursor lastCursor, String cursorKey, RowBuffer _rbuffer,
            FieldInfo fieldInfo, int kcp, DatabaseInfo dbinfo, String encoding) throws
            SQLException {
        ObjectVector rids = new ObjectVector(200);
        RowBuffer rbuffer = _rbuffer;
        lastCursor.reset();
        while (lastCursor.next()) {
            if (readRecord(null, lastCursor.current(), rbuffer, 1, dbinfo)
                    && isRecordNull(rbuffer) == false
                    && Evaluator.isTrue(fieldInfo, kcp, encoding)) {
                rids.add(lastCursor.current());
            }
        }
        return new ListCursor(cursorKey, rids, lastCursor.context);
    }

    /**
     * Ignores the connection and sizes row buffers by the full column count. Subclasses can
     * override it to narrow the count for a connection.
     */
    public int getFieldCountFor(Connection cn) throws
            SQLException {
        return getColumnCount();
    }

    public abstract int getColumnCount() throws SQLException;

    /**
     * Created on first use, so a table whose column set was dropped by closeResources starts again
     * with an empty set.
     */
    protected ColumnSet getColumnSetImpl() throws SQLException {
        if (columnSet == null) {
            columnSet = new ColumnSet();
        }
        return columnSet;
    }

    /**
     * Return null if the field is not an available field name
     */
    protected SqlTypes findColumn(Connection cn, NameKey field) throws SQLException {
        return getColumnSetImpl().find(field);
    }

    /**
     * Return null if the field is not an available field name
     */
    protected final SqlTypes getColumn(NameKey name) throws SQLException {
        return findColumn(null, name);
    }

    protected final SqlTypes getColumnByLabel(String name) throws SQLException {
        return findColumn(null, new NameKey(name));
    }

    /**
     * Ignores the connection and reads the position straight from the column set.
     */
    protected SqlTypes getColumnAt(Connection cn, int index) throws SQLException {
        return getColumnSetImpl().get(index);
    }

    public int getColumnIndex(SqlTypes field) throws SQLException {
        return getColumnSetImpl().indexOf(field);
    }

    protected abstract ColumnInfo createColumnInfo(RowSource source, RawBuffer rawBuffer,
            int fileEncoding, SqlTypes column, String encoding) throws
            SQLException;

    /**
     * Build Hashtable index if necessary
     */
    protected int buildHashIndex(int statementId, String fileEncoding, Object[] options,
            int offset) throws SQLException {
        // A hash index is built only when options are given and the open mode equals 4096. In
        // every other case the method reports 0.
        if (options != null && getMode() == 4096) {
            return CursorHandler.buildHashIndex(this, statementId, fileEncoding, options, offset);
        }
        return 0;
    }

    /**
     * Serves as the number of index candidates: chooseIndex tries ids 0 up to this value minus
     * one. optimizeConditions does nothing when it is 0, which is the default.
     */
    protected int getRecordCount() throws SQLException {
        return 0;
    }

    /**
     * The default offers no candidates, so chooseIndex skips every id.
     */
    protected IndexCandidate getIndexCandidate(int index) throws
            SQLException {
        return null;
    }

    /**
     * When true, chooseIndex stops at candidate 0 once it has chosen it, and optimizeConditions
     * never uses the single-operator parameter encoding.
     */
    protected boolean needsFullScan() {
        return false;
    }

    /**
     * A candidate reported here becomes the group that every other index group merges in during
     * optimizeConditions.
     */
    protected boolean isMergeTarget(IndexCandidate index) {
        return false;
    }

    /**
     * When true, matchIndex does not take a directly named index as a candidate.
     */
    protected boolean isIndexOnly() {
        return false;
    }

    /**
     * The cursor's data type is cleared while the value is rendered and restored in a finally
     * block, so it comes back even if rendering throws.
     */
    protected static String toExpressionString(AbstractTable2 cursor, Object value) {
        String orgType = cursor.getDataType();
        if (orgType != null) {
            cursor.setDataType(null); //avoid use user data type
        }
        try {
            return Evaluator.appendTo(new StringBuffer(), value).toString();
        } finally {
            if (orgType != null) {
                cursor.setDataType(orgType);
            }
        }
    }

    private static IntList matchFilterIds(AbstractTable2 cursor, int kcp, ObjectVector names,
            ObjectVector index, Object value, boolean showDeleted) {
        // Splits the filter value into its parts and maps each part to its position in the
        // condition lists. Any part without a match makes the whole result null, and so does a
        // filter that splits into nothing. For example, parts matching positions 2 and 5 give [2,
        // 5].
        ObjectVector expressions = Evaluator.split(value, 1042);
        IntList values = null;
        for (int i = 0; i < expressions.size(); i++) {
            String expression = toExpressionString(cursor, expressions.get(i));
            int fieldId = findExpressionId(expression, cursor, kcp, names, index, showDeleted);
            if (fieldId < 0) {
                values = null;
                break;
            }
            if (values == null) {
                values = new IntList();
            }
            // The NOT DELETED() sentinel counts as matched but adds no position, because no
            // condition in the lists stands for it.
            if (fieldId < Integer.MAX_VALUE) {
                values.add(fieldId);
            }
        }
        return values;
    }

    /**
     * Takes the first key whose combined operator equals kcp and whose rendered condition text
     * equals the expression. If none matches, NOT DELETED() still matches when deleted rows are
     * hidden. The result is -1 when nothing matches.
     */
    private static int findExpressionId(String expression, AbstractTable2 cursor, int kcp, ObjectVector names,
            ObjectVector index, boolean showDeleted) {
        int fieldId = -1;
        if (index != null) {
            for (int j = 0; j < index.size(); j++) {
                if (kcp == RecordCombiner.operatorOf(((MultiKey) index.get(j)).operators)
                        && expression.equals(toExpressionString(cursor, names.get(j)))) {
                    fieldId = j;
                    break;
                }
            }
        }
        if (fieldId < 0 && showDeleted == false && "NOT DELETED()".equals(expression)) {
            fieldId = Integer.MAX_VALUE;
        }
        return fieldId;
    }

    private MatchResult matchIndex(IntList exclude, int cp, String field,
            int exprIndex, int side, AbstractTable2 cursor, int kcp, ObjectVector names, ObjectVector index,
            boolean showDeleted) throws SQLException {
        // A field that names an index directly is used as is, unless the compare operator is a key
        // type, in which case the candidates are ranked instead. Such a direct index is taken only
        // if it is an IndexCandidate and the table is not index-only, otherwise the result is
        // null.
        int id = indexes.find(field);
        MatchResult result = null;
        if (id >= 0 && IndexDef.isKeyType(cp) == false) {
            if (indexes.get(id) instanceof IndexCandidate && isIndexOnly() == false) {
                result = MatchResult.first(field, id);
            }
        } else {
            result = chooseIndex(exclude, field, exprIndex, side, cursor, kcp, names, index, showDeleted);
        }
        return result;
    }

    protected MatchResult findIndex(String field, boolean showDeleted) throws SQLException {
        // Ranks candidates without exclusions or expression context, so only the match count and
        // key count decide.
        return chooseIndex(null, field, -1, -1, null, 0, null, null, showDeleted);
    }

    /**
     * Tries candidate ids in a fixed order: the given ids first, without duplicates, and then
     * every other id from 0 upward. A filtered index is skipped when its filter cannot be matched.
     * A count of 0, or a positive count with no expression match yet, competes by lowest count and
     * then by most keys. The result is null when no candidate qualifies.
     */
    private MatchResult chooseIndex(IntList exclude, String field,
            int exprIndex, int side, AbstractTable2 cursor, int kcp, ObjectVector names, ObjectVector index,
            boolean showDeleted) throws SQLException {
        int bestId = Integer.MIN_VALUE;
        int bestCount = Integer.MIN_VALUE;
        int bestCost = Integer.MIN_VALUE;
        String qname = null;
        ExprParam param = null;
        int records = getRecordCount();
        IntList values = new IntList();
        if (exclude != null) {
            for (int i = 0; i < exclude.size(); i++) {
                int id = exclude.get(i);
                if (values.contains(id) == false) {
                    values.add(id);
                }
            }
        }
        for (int i = 0; i < records; i++) {
            if (exclude == null || exclude.contains(i) == false) {
                values.add(i);
            }
        }
        for (int i = 0; i < values.size(); i++) {
            int id = values.get(i);
            IndexCandidate rids = getIndexCandidate(id);
            if (rids != null) {
                if (rids instanceof IndexDef) {
                    Object od = ((IndexDef) rids).getFilter();
                    if (od != null && matchFilterIds(cursor, kcp, names, index, od, showDeleted) == null) {
                        continue; //index is excluded
                    }
                }
                int count = rids.matchCount(field);
                // A negative count, or a positive one after an expression match, is checked only
                // as an expression index. This applies when the current condition's operator
                // equals 1036 and the chosen side is an operand bound to a column. The other
                // side's value becomes the parameter, and bestCount drops to 0.
                if (count != 0 && (count <= 0 || param != null)) {
                    if (bestCount != 0 && names != null && rids instanceof ExpressionIndex) {
                        Object obuffer = names.get(exprIndex);
                        if (obuffer instanceof Expression) {
                            Expression expr = (Expression) obuffer;
                            if (expr.operator == 1036) {
                                Object ovalue = side == 0 ? expr.left : expr.right;
                                if (ovalue instanceof Operand && ((Operand) ovalue).getTarget() instanceof ColumnInfo) {
                                    int cpos = ((ExpressionIndex) rids).baseColumnOf(field); //field on which index expression base
                                    if (cpos >= 0) {
                                        qname = rids.fieldName(0);
                                        param = new ExprParam(cpos, new Object[]{side == 1 ? expr.left : expr.right});
                                        bestId = id;
                                        bestCount = 0;
                                        bestCost = rids.keyCount();
                                    }
                                }
                            }
                        }
                    }
                } else if (bestCount < 0 || count < bestCount
                        || count == bestCount && rids.keyCount() > bestCost) {
                    param = null; //clear expression index record position
                    bestId = id;
                    bestCount = count;
                    bestCost = rids.keyCount();
                    // The search stops at candidate 0 when full scans are needed, or as soon as a
                    // positive count comes from an id the caller already uses.
                    if (id == 0 && needsFullScan() || count > 0 && exclude != null && exclude.contains(id)) {
                        break;
                    }
                }
            }
        }
        MatchResult result = null;
        if (bestId != Integer.MIN_VALUE) {
            result = new MatchResult(field, bestId, bestCount);
            if (param != null) { //match expression equal index
                result.param = param;
                result.qualifiedName = qname;
            }
        }
        return result;
    }

    /**
     * names and index are parallel lists: position i of names holds a condition expression and
     * position i of index its MultiKey, and they are always removed and added together. Conditions
     * that an index can answer are moved out of both lists into groups keyed by MatchResult. The
     * code then rebuilds the groups per index candidate, encodes their values and applies them
     * through IndexGroup.apply. Conditions already implied by a candidate's filter are removed as
     * well.
     */
    protected void optimizeConditions(AbstractTable2 cursor, int kcp, ObjectVector names, ObjectVector index, int cp,
            boolean useHashtable, DatabaseInfo dbinfo) throws SQLException {
        int calc = SQLID.getCalculateMethod4Key(dbinfo.keyFlags);
        int records = getRecordCount();
        if (records == 0) {
            return;
        }
        ObjectTable fieldUses = new ObjectTable(names.size());
        ObjectVector multiUses = new ObjectVector();
        IntList uids = new IntList();
        for (int i = 0; i < names.size(); i++) {
            MultiKey f = (MultiKey) index.get(i);
            if (f.paths != null) {
                int mcp = RecordCombiner.operatorOf(f.operators);
                // Keys whose combined operator is neither of these two constants are matched on
                // their first qualifying path. The two constants themselves are handled in the
                // else branch below.
                if (mcp != -2147483542 && mcp != -2147483543) {
                    if (mcp == kcp || mcp == -2147483541 && f.operators[f.operators.length - 1] == kcp) {
                        // A key with exactly two paths that end in the same element loses its
                        // paths and is not matched.
                        if (f.paths.length == 2 && f.paths[0][f.paths[0].length - 1] == f.paths[1][f.paths[1].length - 1]) {
                            f.paths = (int[][]) null;
                        } else {
                            for (int k = 0; k < f.paths.length; k++) {
                                if (RecordCombiner.operatorOf(f.paths[k]) == kcp) {
                                    // The ids already in use go to matchIndex as exclusions, and
                                    // chooseIndex tries those ids first.
                                    MatchResult rids = matchIndex(uids, f.compareOps[k], f.fieldNames[k], i, k, cursor,
                                            kcp, names, index, dbinfo.showDeleted);
                                    if (rids != null) {
                                        ObjectVector tfields = (ObjectVector) fieldUses.get(rids);
                                        if (tfields != null) {
                                            // Only the first entry of an existing group decides.
                                            // If its operator differs from kcp, that entry moves
                                            // to multiUses and the new condition takes its place.
                                            // Otherwise the new condition is kept in the lists
                                            // with this path's compare operator set to 0.
                                            MultiKey uindex = ((MatchEntry) tfields.get(0)).key; //check only on first index usage
                                            int ocp = RecordCombiner.operatorOf(uindex.operators);
                                            if (ocp != kcp && (ocp != -2147483541
                                                    || uindex.operators[uindex.operators.length - 1] != kcp)) {
                                                multiUses.add(tfields.remove(0));
                                            } else {
                                                f.compareOps[k] = 0;
                                                tfields = null;
                                            }
                                        } else {
                                            tfields = new ObjectVector();
                                        }
                                        if (tfields != null) {
                                            // A match on the second path swaps the expression's
                                            // operands and reverses the key, so the indexed side
                                            // always comes first.
                                            if (k == 1) {
                                                ((Expression) names.get(i)).swapOperands();
                                                f.reverse();
                                            }
                                            MatchEntry record = new MatchEntry();
                                            record.expression = names.remove(i);
                                            record.key = (MultiKey) index.remove(i);
                                            record.fieldName = rids.qualifiedName;
                                            record.param = rids.param;
                                            tfields.add(record);
                                            fieldUses.put(rids, tfields);
                                            // The current element was removed from both lists, so
                                            // the same position is checked again for the element
                                            // that moved into it.
                                            i--;
                                            if (rids.isIndexed() && uids.contains(rids.indexId) == false) {
                                                uids.add(rids.indexId);
                                            }
                                        }
                                        break; //check one key only
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // For keys using the two constant operators, every path whose operator equals
                    // kcp is tried. A match is kept only if it is indexed, or if the key has two
                    // paths and the other path is not the first constant and has a compare
                    // operator of 0 or a key type. In addition, hash tables must be allowed, or
                    // the combined operator must differ from the first constant, or the other path
                    // must qualify with kcp equal to 1.
                    for (int k = 0; k < f.paths.length; k++) {
                        if (kcp == RecordCombiner.operatorOf(f.paths[k])) {
                            MatchResult rids = matchIndex(uids, f.compareOps[k], f.fieldNames[k], i, k, cursor,
                                    kcp, names, index, dbinfo.showDeleted);
                            if (rids != null && (rids.isIndexed() || k == 0 && f.paths.length == 2
                                    && RecordCombiner.operatorOf(f.paths[1]) != -2147483542
                                    && (f.compareOps[1] == 0 || IndexDef.isKeyType(f.compareOps[1])) || k == 1
                                    && f.paths.length == 2 && RecordCombiner.operatorOf(f.paths[0]) != -2147483542
                                    && (f.compareOps[0] == 0 || IndexDef.isKeyType(f.compareOps[0])))
                                    && (useHashtable || mcp != -2147483542 || f.paths.length == 2
                                    && (k == 0 && RecordCombiner.operatorOf(f.paths[1]) != -2147483542
                                    || k == 1 && RecordCombiner.operatorOf(f.paths[0]) != -2147483542)
                                    && kcp == 1)) {
                                ObjectVector tfields;
                                // Only the first condition for a given MatchResult is moved. Later
                                // ones stay in the lists with this path's compare operator set to
                                // 0.
                                if ((ObjectVector) fieldUses.get(rids) != null) {
                                    f.compareOps[k] = 0;
                                    tfields = null;
                                } else {
                                    tfields = new ObjectVector();
                                }
                                if (tfields != null) {
                                    if (k == 1) {
                                        ((Expression) names.get(i)).swapOperands();
                                        f.reverse();
                                    }
                                    MatchEntry record = new MatchEntry();
                                    record.expression = names.remove(i);
                                    record.key = (MultiKey) index.remove(i);
                                    record.fieldName = rids.qualifiedName;
                                    record.param = rids.param;
                                    tfields.add(record);
                                    fieldUses.put(rids, tfields);
                                    i--;
                                    if (rids.isIndexed() && uids.contains(rids.indexId) == false) {
                                        uids.add(rids.indexId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Conditions moved out of a group go back into both lists. Before that, the compare
        // operator of their first non-zero path matching kcp is set to 0.
        for (int i = 0; i < multiUses.size(); i++) {
            MatchEntry m = (MatchEntry) multiUses.get(i);
            names.add(m.expression);
            for (int k = 0; k < m.key.paths.length; k++) {
                if (m.key.compareOps[k] != 0 && RecordCombiner.operatorOf(m.key.paths[k]) == kcp) {
                    m.key.compareOps[k] = 0;
                    break;
                }
            }
            index.add(m.key);
        }
        if (fieldUses.size() != 0) { //record track mode
            IndexGroup table = null;
            ObjectVector results = new ObjectVector(fieldUses.size());
            // Walks the candidates in id order until the first missing one. For each, it takes the
            // group matched on the candidate's first field, or the group tied to its last field.
            for (int i = 0; i < records; i++) {
                IndexCandidate rids = getIndexCandidate(i);
                if (rids == null) {
                    break;
                }
                ObjectVector nues = (ObjectVector) fieldUses.remove(MatchResult.first(rids.fieldName(0), i));
                // When the first field was matched, or no group is tied to the last field, groups
                // found on the individual key fields are returned to the lists with their first
                // compare operator set to 0.
                if (nues != null || fieldUses.get(MatchResult.last(rids.fieldName(0), i)) == null) {
                    for (int k = 0; k < rids.keyCount(); k++) {
                        ObjectVector hlinks = (ObjectVector) fieldUses.remove(new MatchResult(rids.fieldName(k), i,
                                rids.operatorAt(k)));
                        if (hlinks != null) {
                            for (int m = 0; m < hlinks.size(); m++) {
                                MatchEntry hl = (MatchEntry) hlinks.get(m);
                                names.add(hl.expression);
                                hl.key.compareOps[0] = 0;
                                index.add(hl.key);
                            }
                        }
                    }
                }
                IndexGroup offset = null;
                if (nues != null) { //already exist first field
                    offset = rids.newGroup();
                    for (int k = 0; k < nues.size(); k++) {
                        offset.put(0, (MatchEntry) nues.get(k));
                    }
                } else if (fieldUses.get(MatchResult.last(rids.fieldName(0), i)) != null) {
                    offset = rids.newGroup();
                    for (int k = 0; k < rids.keyCount(); k++) {
                        ObjectVector hlinks = (ObjectVector) fieldUses.remove(new MatchResult(rids.fieldName(k), i,
                                rids.operatorAt(k)));
                        if (hlinks != null) {
                            for (int m = 0; m < hlinks.size(); m++) {
                                MatchEntry hl = (MatchEntry) hlinks.get(m);
                                offset.put(rids.positionOf(hl.fieldName), hl);
                            }
                        }
                    }
                }
                if (offset != null) {
                    if (isMergeTarget(rids)) {
                        table = offset;
                    } else {
                        results.add(offset);
                    }
                }
            }
            // Any group not claimed by a candidate stops the method before any group is applied.
            if (fieldUses.size() > 0) { //record count mismatch
                return;
            }
            // The merge target is merged into every other group, or applied alone when it is the
            // only group.
            if (table != null) {
                if (results.size() > 0) {
                    for (int i = 0; i < results.size(); i++) {
                        ((IndexGroup) results.get(i)).merge(table);
                    }
                } else {
                    results.add(table);
                }
            }
            for (int i = 0; i < results.size(); i++) {
                IndexGroup offset = (IndexGroup) results.get(i);
                // Collects the used key positions and their column ids, sorts the ids, and
                // reorders operators and values to match. For example, positions 0 and 2 with
                // column ids 5 and 1 give fids [1, 5], with operators and values taken from
                // position 2 and then position 0.
                IntList fields = new IntList(offset.used.length);
                IntList fieldIds = new IntList(offset.used.length);
                for (int j = 0; j < offset.used.length; j++) {
                    if (offset.used[j]) {
                        fields.add(j);
                        fieldIds.add(offset.getCandidate().columnIdAt(j));
                    }
                }
                int[] fids = fieldIds.toArray();
                ArrayUtil.sort(fids);
                int[] fcps = new int[fids.length];
                Object[] values = new Object[fids.length];
                for (int k = 0; k < fids.length; k++) {
                    int fid = fieldIds.indexOf(fids[k]);
                    fcps[k] = offset.operators[fields.get(fid)];
                    values[k] = offset.values[fields.get(fid)];
                }
                // a single shared operator over a leading run of key columns can be encoded directly
                boolean ok = !needsFullScan() && offset.getCandidate().columnCount() >= fids.length
                        && fids[fids.length - 1] == fids.length - 1;
                if (ok) {
                    // Every operator must equal the first one, and that operator must not be 1081,
                    // 1078 or 1071. Otherwise the per-column parameter list is used.
                    for (int j = 1; j < fcps.length; j++) {
                        if (fcps[0] != fcps[j] || fcps[0] == 1081 || fcps[0] == 1078 || fcps[0] == 1071) {
                            ok = false;
                            break;
                        }
                    }
                }
                ParamBase param;
                if (ok) {
                    param = new ParamEncoder(fcps[0], fids, values, calc);
                } else {
                    param = new ParamList(fcps, fids, values, calc);
                }
                // Passes mode 1 with the single-operator encoder and mode 2 with the per-column
                // list.
                IndexGroup.apply(kcp, names, index, offset, ok ? 1 : 2, param, cp);
                if (offset.getCandidate() instanceof IndexDef) {
                    Object od = ((IndexDef) offset.getCandidate()).getFilter();
                    // Filter conditions that are now implied by the chosen index are removed from
                    // both lists. The loop walks backwards so the positions still to be checked
                    // stay valid.
                    if (od != null) {
                        IntList ids = matchFilterIds(cursor, kcp, names, index, od, dbinfo.showDeleted);
                        if (ids != null) {
                            for (int j = names.size() - 1; j >= 0; j--) {
                                if (ids.contains(j)) {
                                    names.removeElementAt(j);
                                    index.removeElementAt(j);
                                }
                            }
                        }
                    }
                }
            }
            return;
        }
    }

    protected Cursor scanCursor(Connection cn, FieldInfo field, Object key,
            String cursorKey, DatabaseInfo dbInfo) throws SQLException {
        // Both scan markers in queryCursor end up here. The scanner gets this table, the field,
        // the lookup key and the cursor key.
        return TableScanner.scan(this, field, key, cursorKey, dbInfo);
    }

    protected int getCopyIndexesSize() {
        return refCount;
    }

    /**
     * Touches the connection, when one is given, each time a reference is added.
     */
    protected void addRef(Connection cn) {
        refCount++;
        if (cn != null) {
            cn.touch();
        }
    }

    /**
     * Lock or open localFile
     */
    @Override
    protected void openFile(int mode) throws SQLException {
        // File locking is turned off for virtual sessions before the base class opens the file.
        if (fileLocking && getSession() instanceof VirtualSession) {
            //virtual table can not lock
            fileLocking = false;
        }
        super.openFile(mode);
    }

    /**
     * Does nothing without a key column. Otherwise it opens a child session under the given name
     * and opens a record store on it with this table's mode.
     */
    protected void openRecordStore(Session cn, String name, int type) throws SQLException {
        if (keyColumn != null) {
            Session _cn = cn.openChild(name);
            recordStore = new RecordStore(_cn, type, openMode);
            recordStore.open();
        }
    }

    /**
     * Describes each column type held by the record store as a virtual column. Its ordinal counts
     * down from -1, so entry 0 gets -1 and entry 1 gets -2. A string entry gives a nullable column
     * with only a name. An array entry gives a name, kind 1 and, when present, five metadata ints:
     * type, length, display size, scale and a nullable flag. Lengths and display sizes are then
     * normalized by type code.
     */
    protected void collectStoreColumns(ObjectVector v, boolean analyze) {
        if (recordStore != null) {
            IntObjectMap nv = recordStore.getColumnTypes();
            int[] keys = nv.keys();
            for (int i = 0; i < keys.length; i++) {
                Object ov = nv.get(keys[i]);
                if (ov != null) {
                    ColumnMeta m = new ColumnMeta();
                    m.setVirtual(true);
                    m.setColumnId(keys[i]);
                    m.setOrdinal(-i - 1);
                    m.setSqlType(2000);
                    if (ov instanceof String) {
                        m.setName((String) ov);
                        m.setNullable(true);
                    } else {
                        Object[] r = (Object[]) ov;
                        m.setName(r[0]);
                        m.setKind(1);
                        int[] meta = (int[]) r[1];
                        if (meta != null) {
                            m.setSqlType(meta[0]);
                            m.setLength(meta[1]);
                            m.setDisplaySize(meta[2]);
                            m.setScale(meta[3]);
                            m.setNullable(meta[4] == 1);
                        }
                    }
                    switch (m.getSqlType()) {
                        case -7:
                        case 16:
                            m.setLength(1);
                            break;
                        case -6:
                            m.setLength(1);
                            m.setDisplaySize(4);
                            break;
                        case -5:
                            m.setLength(8);
                            m.setDisplaySize(20);
                            break;
                        case -3:
                        case -2:
                        case 1:
                        case 12:
                            break;
                        // For these two codes, a scale of 0 or less becomes 0 and the length
                        // equals the precision. A positive scale is capped at the precision and
                        // the length becomes precision plus one. A length above 20 is capped at
                        // 20. For example, precision 25 with scale 2 gives length 26, capped to 20
                        // with display size 19.
                        case 2:
                        case 3:
                            if (m.getScale() <= 0) {
                                m.setScale(0);
                                m.setLength(m.getPrecision());
                            } else {
                                if (m.getScale() > m.getPrecision()) {
                                    m.setScale(m.getPrecision());
                                }
                                m.setLength(m.getPrecision() + 1);
                            }
                            if (m.getLength() > 20) { //reset larger than 20 decimal type
                                m.setLength(20);
                                if (m.getScale() == 0) {
                                    m.setDisplaySize(20);
                                } else {
                                    m.setDisplaySize(19);
                                }
                                if (m.getScale() > m.getPrecision()) {
                                    m.setScale(m.getPrecision());
                                }
                            }
                            break;
                        case 4:
                            m.setLength(4);
                            m.setDisplaySize(11);
                            break;
                        case 5:
                            m.setLength(2);
                            m.setDisplaySize(6);
                            break;
                        case 6:
                        case 8:
                            m.setLength(8);
                            break;
                        case 7:
                            m.setLength(4);
                            break;
                        case 91:
                        case 92:
                        case 93:
                            m.setLength(8);
                            break;
                        case 1112:
                            m.setLength(8);
                            m.setScale(4);
                            break;
                        case 1115:
                            m.setLength(2);
                            m.setDisplaySize(5);
                            break;
                        case 1116:
                            m.setLength(1);
                            m.setDisplaySize(3);
                            break;
                        default:
                            m.setLength(0);
                            break;
                    }
                    // Unless the call is for analysis, every column is added. During analysis,
                    // large-object columns are left out.
                    if (analyze == false || m.isLargeObject() == false) { //not analyze or not lob field
                        v.add(m);
                    }
                }
            }
        }
    }

    protected final Object readLob(LobValue lm, ColumnMeta field) throws
            SQLException {
        return RecordStore.readLob(recordStore, lm, handle, field.getName());
    }

    /**
     * Without a record store nothing is written. Otherwise the value is stored under this table's
     * handle, the key column's id and the given index.
     */
    protected void writeLob(LobValue lm, int index, DatabaseInfo dbinfo) throws
            SQLException {
        if (recordStore != null) {
            RecordStore.writeLob(recordStore, lm, handle, keyColumn.getId(), index, dbinfo);
        }
    }

    protected void saveStoreSchema() throws SQLException {
        if (recordStore != null) {
            recordStore.saveSchema();
        }
    }

    public void renameStoreColumn(String oldname, String newName) {
        if (recordStore != null) {
            recordStore.renameColumn(oldname, newName);
        }
    }

    /**
     * Any failure while closing is ignored, and the finally block clears the store in every case.
     */
    protected void closeRecordStore() {
        if (recordStore != null) {
            try {
                recordStore.close();
            } catch (Exception ex) {
                return;
            } finally {
                recordStore = null;
            }
        }
    }

    protected void syncRecordStore() throws SQLException {
        if (recordStore != null) {
            recordStore.sync();
        }
    }

    protected void moveRecordStore(int vs_index) throws SQLException {
        if (recordStore != null) {
            recordStore.moveTo(vs_index);
        }
    }

    protected static void setLobImage(LobValue lm, ColumnMeta meta, Object image) {
        RecordStore.setImage(lm, meta.getTypeInfo(), image);
    }

    /**
     * Works through the old and new name pairs stored under key 96. Each old name must name a
     * column. A lob column is also renamed in the record store, a NoSQL lob column cannot be
     * renamed, and other new names are upper-cased unless case is preserved. For example, ["a",
     * "b"] with preserve false renames the column to "B". Every SQLException is wrapped in an
     * alter-table error, and the result lists the columns whose names changed, or null if none
     * did.
     */
    private ObjectVector renameColumns(IntObjectMap vs_values, boolean preserve) throws
            SQLException {
        ObjectVector fieldsToProcess = null;
        try {
            ValueList f = (ValueList) vs_values.get(96);
            if (f != null) {
                boolean schemaMaybeChanged = false;
                for (int i = 0; i < f.size(); i++) { //change column
                    String[] fields = (String[]) f.get(i);
                    SqlTypes f1 = getColumnByLabel(fields[0]);
                    if (null == f1) {
                        throw ErrorFactory.create("Invalid column: " + fields[0], 213249);
                    }
                    if (fields[0].equals(fields[1]) == false) { //name changed
                        if (f1.isLob()) {
                            renameStoreColumn(fields[0], fields[1]);
                            schemaMaybeChanged = true;
                            if (fieldsToProcess == null) {
                                fieldsToProcess = new ObjectVector(1);
                            }
                            fieldsToProcess.add(f1);
                        } else if (f1.isNoSqlLob()) {
                            throw ErrorFactory.create("LobNoSQL column CAN NOT be " + fields[0], 143360);
                        } else {
                            if (preserve == false) {
                                fields[1] = fields[1].toUpperCase();
                            }
                            if (fieldsToProcess == null) {
                                fieldsToProcess = new ObjectVector(1);
                            }
                            fieldsToProcess.add(f1);
                        }
                    }
                    // The name is set and the column set entry replaced even when the name did not
                    // change.
                    f1.setName(fields[1]);
                    getColumnSetImpl().replace(fields[0], f1);
                }
                if (schemaMaybeChanged) {
                    saveStoreSchema();
                }
            }
            return fieldsToProcess;
        } catch (SQLException ex) {
            throw ErrorFactory.create("Failed to alter table " + getName() + ":" + ex.getMessage(), ex);
        }
    }

    /**
     * When key 11 holds names, the last one is the target table name. Names equal to the current
     * table name, ignoring case, are dropped. Column renames come first. With no additions,
     * changes, drops or renamed columns left, only the table is renamed. Otherwise old and new
     * columns are paired and sorted into kept, added, changed and lob groups. A new table is then
     * built in a temporary session, filled by copyRecords and renamed, and the return value is
     * whatever the rename reports.
     */
    protected int alterTable(RawBuffer rsBuffer, IntObjectMap vs_values,
            int fileEncoding, AlterOptions option) throws SQLException {
        checkOpen();
        String tempTableName = null;
        if (vs_values.get(11) != null) {
            ObjectVector names = (ObjectVector) vs_values.get(11);
            tempTableName = (String) names.get(names.size() - 1);
            if (tempTableName.equalsIgnoreCase(getTableName())) {
                tempTableName = null;
            }
        }
        int ret = 0;
        boolean allowLowerCaseFieldName = Messages.getBoolean(option.getDatabaseInfo().properties,
                "allowLowerCaseFieldName", true);
        ObjectVector primaryFieldsToAnalyze = renameColumns(vs_values, allowLowerCaseFieldName);
        ValueList adds = (ValueList) vs_values.get(95);
        ValueList alters = (ValueList) vs_values.get(98);
        ValueList drops = (ValueList) vs_values.get(69);
        if (primaryFieldsToAnalyze != null) {
            // When column names are the only change, the subclass applies the renames itself.
            if (adds == null && alters == null && drops == null && primaryFieldsToAnalyze.size() > 0) {
                //only column names changed
                applyColumnRenames(primaryFieldsToAnalyze, option.getDatabaseInfo());
            }
            // An empty list becomes null so the rename-only test below sees no column change.
            if (primaryFieldsToAnalyze.size() == 0) {
                primaryFieldsToAnalyze = null;
            }
        }
        if (adds == null && alters == null && drops == null && primaryFieldsToAnalyze == null) { //only rename table
            if (tempTableName != null) {
                ret = renameTo(tempTableName);
            }
        } else {
            // Every entry is a pair of {change, old column}, starting with every existing column
            // and no change. The default getColumns throws, so subclasses must override it before
            // columns can be added, changed or dropped.
            SqlTypes[] oldColumns = getColumns();
            // each entry is {changed column, old column}
            ObjectVector modifiedColumns = new ObjectVector(oldColumns.length + 5);
            ObjectTable oldColumnKey = new ObjectTable(oldColumns.length, true);
            for (int i = 0; i < oldColumns.length; i++) {
                Object[] v = {null, oldColumns[i]};
                modifiedColumns.add(v);
                oldColumnKey.put(oldColumns[i].getName(), v);
            }
            ObjectTable addedKey = new ObjectTable(5, true);
            if (adds != null) {
                for (int i = 0; i < adds.size(); i++) {
                    ColumnChange add = (ColumnChange) adds.get(i);
                    // Adding a column that already exists is refused. If the same new name appears
                    // twice in the add list, the later definition replaces the earlier one in its
                    // pair.
                    if (getColumnByLabel(add.getColumnName()) != null) {
                        throw ErrorFactory.create("Refuse to add an existed column " + add.getColumnName(), 213249);
                    }
                    Object[] v = (Object[]) oldColumnKey.get(add.getColumnName());
                    if (v == null) {
                        Object[] added = {add, null};
                        modifiedColumns.add(added);
                        oldColumnKey.put(add.getColumnName(), added);
                        addedKey.put(add.getColumnName(), add);
                    } else {
                        v[0] = add;
                    }
                }
            }
            if (alters != null) {
                for (int i = 0; i < alters.size(); i++) {
                    ColumnChange alter = (ColumnChange) alters.get(i);
                    // A column added in the same statement can also be altered.
                    SqlTypes oldField = getColumnByLabel(alter.getColumnName());
                    if (oldField == null) {
                        oldField = (SqlTypes) addedKey.get(alter.getColumnName());
                        if (oldField == null) {
                            throw ErrorFactory.create("Refuse to modify an inexistent column " + alter.getColumnName(), 213249);
                        }
                    }
                    Object[] v = (Object[]) oldColumnKey.get(alter.getColumnName());
                    if (v == null) {
                        v = new Object[]{null, oldField};
                        modifiedColumns.add(v);
                        oldColumnKey.put(oldField.getName(), v);
                    }
                    if (v != null) {
                        v[0] = alter;
                    }
                }
            }
            // Index definitions are read before drops so that indexes on a dropped column can be
            // removed from the list.
            ObjectVector listObject = getIndexDefinitions(option.getDatabaseInfo());
            ObjectVector oldColumnToProcess = new ObjectVector();
            if (drops != null) {
                for (int i = 0; i < drops.size(); i++) {
                    String drop = (String) drops.get(i);
                    SqlTypes f = getColumnByLabel(drop);
                    if (f == null) {
                        f = (SqlTypes) addedKey.get(drop);
                        if (f == null) {
                            throw ErrorFactory.create("Refuse to drop an inexistent column " + drop, 213249);
                        }
                    } else {
                        removeIndexesOn(listObject, 69, f);
                    }
                    Object[] v = (Object[]) oldColumnKey.get(drop);
                    if (v == null) {
                        oldColumnToProcess.add(f);
                    } else {
                        // Emptying both halves of the pair makes the cleanup loop below drop it
                        // from the new layout.
                        v[1] = null;
                        v[0] = null;
                        if (f.isLob()) {
                            oldColumnToProcess.add(f);
                        }
                    }
                }
            }
            // Walks backwards so removals leave the positions still to be checked valid. If every
            // pair is empty, the method returns the negated endCopy count.
            for (int i = modifiedColumns.size() - 1; i >= 0; i--) {
                Object[] v = (Object[]) modifiedColumns.get(i);
                if (v[0] == null && v[1] == null) {
                    modifiedColumns.removeElementAt(i);
                }
            }
            if (modifiedColumns.size() == 0) { //no change
                return -endCopy(option.getDatabaseInfo());
            }
            ObjectVector keptColumns = new ObjectVector(oldColumns.length);
            ObjectVector keptCopies = new ObjectVector(oldColumns.length);
            ObjectVector addedColumns = new ObjectVector(oldColumns.length);
            ObjectVector addedCopies = new ObjectVector(oldColumns.length);
            ObjectVector changedColumns = new ObjectVector(oldColumns.length);
            ObjectVector changedCopies = new ObjectVector(oldColumns.length);
            ObjectVector newColumnList = new ObjectVector(modifiedColumns.size());
            ObjectVector newLobFields = new ObjectVector();
            SqlTypes blobColumn = null;
            // Columns without a change are sorted by alter kind: kind 1 is kept, with a NoSQL lob
            // column becoming the blob column; kind 2 counts as added; kind 4 joins the lob
            // fields; any other kind is left out. A changed column is recorded against its old
            // column and keeps the old name when the two match ignoring case. New columns go to
            // the blob column, the lob fields or the plain column list.
            for (int i = 0; i < modifiedColumns.size(); i++) {
                Object[] v = (Object[]) modifiedColumns.get(i);
                SqlTypes changeField = (SqlTypes) v[0];
                SqlTypes oldField = (SqlTypes) v[1];
                if (oldField != null) {
                    if (changeField == null) {
                        SqlTypes copy = (SqlTypes) oldField.clone();
                        switch (oldField.getAlterKind()) {
                            case 1:
                                if (oldField.isNoSqlLob()) {
                                    blobColumn = copy;
                                    break;
                                }
                                keptCopies.add(copy);
                                keptColumns.add(oldField);
                                newColumnList.add(copy);
                                break;
                            case 2:
                                addedCopies.add(copy);
                                addedColumns.add(oldField);
                                newColumnList.add(copy);
                                break;
                            case 4:
                                changedCopies.add(copy);
                                changedColumns.add(oldField);
                                newLobFields.add(copy);
                                break;
                            default:
                                break;
                        }
                    } else if (changeField.isNoSqlLob()) {
                        blobColumn = changeField;
                    } else {
                        changedCopies.add(changeField);
                        changedColumns.add(oldField);
                        if (changeField instanceof ColumnChange
                                && ((ColumnChange) changeField).getColumnName().equalsIgnoreCase(oldField.getName())) {
                            ((ColumnChange) changeField).setOriginalName(oldField.getName());
                        }
                        newColumnList.add(changeField);
                    }
                } else if (changeField.isNoSqlLob()) {
                    blobColumn = changeField;
                } else if (changeField.isLob()) {
                    newLobFields.add(changeField);
                } else {
                    newColumnList.add(changeField);
                }
            }
            // The list alternates session and index list, so the extra m++ inside the loop moves
            // from each session to its list. The index SQL built for every non-empty list is
            // joined and stored under key 5.
            if (listObject != null) {
                // listObject holds (session, index list) pairs
                StringBuffer sql = new StringBuffer();
                for (int m = 0; m < listObject.size(); m++) {
                    Session cn = (Session) listObject.get(m++);
                    ObjectVector indexList = (ObjectVector) listObject.get(m);
                    if (indexList.size() > 0) {
                        sql.append(IndexSqlBuilder.build(rsBuffer, tempTableName, cn, indexList,
                                option.getDatabaseInfo()));
                    }
                }
                if (sql.length() > 0) {
                    vs_values.put(5, sql.toString());
                }
            }
            ObjectVector newColumns = RecordStore.buildColumns(newColumnList, newLobFields, blobColumn, false,
                    option.getDatabaseInfo());
            // Added columns are inserted at the front of the changed lists. The first
            // oldFieldCount changed entries are therefore the added ones when copyRecords receives
            // them.
            int oldFieldCount = addedColumns.size();
            changedCopies.insertAll(0, addedCopies);
            changedColumns.insertAll(0, addedColumns);
            AbstractTable newTable = null;
            // The new table is created, opened and prepared in a temporary session. Each kept and
            // changed copy is mapped to its column in the new table by name. After copying, this
            // table's copy is finished, and the new table is renamed to the target or to the
            // database name. The new table is released in the finally block even when a step
            // fails.
            try {
                Session session = getSession();
                Session tmpSession = session.createTemporary("TMPA", session.getTempLocation());
                createTable(false, tmpSession, newColumnList, newColumns, allowLowerCaseFieldName,
                        fileEncoding, option.getDatabaseInfo(), option);
                newTable = openTable(openMode, tmpSession, fileEncoding, option.getDatabaseInfo(), option);
                newTable.prepare(fileEncoding, option.getDatabaseInfo());
                SqlTypes[] changedPointer = new SqlTypes[changedCopies.size()];
                for (int i = 0; i < changedPointer.length; i++) {
                    changedPointer[i] = newTable.getColumnByLabel(((SqlTypes) changedCopies.get(i)).getName());
                }
                SqlTypes[] keptPointer = new SqlTypes[keptCopies.size()];
                for (int i = 0; i < keptPointer.length; i++) {
                    keptPointer[i] = newTable.getColumnByLabel(((SqlTypes) keptCopies.get(i)).getName());
                }
                copyRecords(newTable, keptColumns, keptPointer, changedColumns, changedPointer,
                        oldFieldCount, option.owner, option.getDatabaseInfo());
                endCopy(option.getDatabaseInfo());
                if (tempTableName == null) {
                    tempTableName = getSession().getDatabaseName();
                }
                ret = newTable.renameTo(tempTableName);
            } finally {
                if (newTable != null) {
                    newTable.release(fileEncoding, -1);
                    newTable = null;
                }
            }
        }
        return ret;
    }

    /**
     * For example, with database "DB" and table "T", a logical name gives "DB" and no logical name
     * gives "T".
     */
    protected String getTableName() {
        return hasLogicalName() ? getSession().getDatabaseName() : getName();
    }

    protected String getQualifiedName() {
        // For example, with database "DB" and table "T", a logical name gives "DB" and no logical
        // name gives "DB_T".
        return hasLogicalName() ? getSession().getDatabaseName() :
                getSession().getDatabaseName() + "_" + getName();
    }

    protected String qualifyName(String destTableName) {
        // For example, destination "X" stays "X" under a logical name and becomes "DB_X"
        // otherwise.
        return hasLogicalName() ? destTableName :
                getSession().getDatabaseName() + "_" + destTableName;
    }

    /**
     * @param v (session, index list) pairs
     */
    protected void removeIndexesOn(ObjectVector v, int mode, SqlTypes drop) {
        if (v != null) {
            for (int i = 0; i < v.size(); i++) {
                // The pre-increment skips the session entry and the loop's own increment skips to
                // the next pair. Index lists are scanned backwards so removals do not shift
                // entries still to be checked, and only mode 69 removes anything.
                ++i;
                ObjectVector indexNames = (ObjectVector) v.get(i);
                for (int indexDefIndex = indexNames.size() - 1; indexDefIndex >= 0; indexDefIndex--) {
                    if (usesColumn((IndexDef) indexNames.get(indexDefIndex), drop)) {
                        switch (mode) {
                            case 69:
                                indexNames.remove(indexDefIndex);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes the store's copy and drops the store, returning the count it reports. Without a
     * store the result is 0.
     */
    protected int endCopy(DatabaseInfo options) throws SQLException {
        int count = 0;
        if (recordStore != null) {
            count = recordStore.finishCopy();
            recordStore = null;
        }
        return count;
    }

    protected int renameTo(String destTableName) throws SQLException {
        if (recordStore != null) {
            return recordStore.renameTable(qualifyName(destTableName));
        }
        return 0;
    }

    /**
     * The default refuses, so alterTable works only in subclasses that override this.
     */
    protected SqlTypes[] getColumns() {
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    /**
     * The defaults from here down make alter and rebuild steps do nothing, return null or zero, or
     * report that no column is used.
     */
    protected void applyColumnRenames(ObjectVector fields, DatabaseInfo dbInfo) throws SQLException {
    }

    protected void createTable(boolean primary, Session newSession,
            ObjectVector index, ObjectVector newColumns,
            boolean allowLowerCaseFieldName,
            int fileEncoding,
            DatabaseInfo dbInfo, AlterOptions option) throws
            SQLException {
    }

    protected AbstractTable openTable(int mode, Session newSession,
            int fileEncoding, DatabaseInfo dbInfo, AlterOptions alterOptions) throws SQLException {
        return null;
    }

    protected void copyRecords(AbstractTable nt, ObjectVector sd,
            SqlTypes[] newColumns,
            ObjectVector td, SqlTypes[] oldColumns, int oldFieldCount,
            LockOwner owner,
            DatabaseInfo dbinfo) throws SQLException {
    }

    protected ObjectVector getIndexDefinitions(DatabaseInfo options) throws SQLException {
        return null;
    }

    protected boolean usesColumn(IndexDef index, SqlTypes field) {
        return false;
    }

    /**
     * The default rebuild mode is 101 for every owner.
     */
    protected int getRebuildMode(Session owner, DatabaseInfo dbInfo) {
        return 101;
    }

    protected UniqueIndex[] createTempIndexes(
            int cp, RecordReader[] origIndexDefs,
            int offsetCursorField, DatabaseInfo dbinfo) throws SQLException {
        // Builds the temporary unique indexes from the original index readers, using 48 as the
        // fixed short argument along with the database's temporary options.
        return BlockIndex.createTempIndexes(origIndexDefs, offsetCursorField, (short) 48, dbinfo,
                dbinfo.tempOptions);
    }

    protected abstract void append(FetchBuffer fetchBuffer,
            Session session, RowProvider rbuffer,
            int fileEncoding) throws SQLException;

    protected abstract RowSource getRecordSource();

    /**
     * Attach new record to the record source for quick index build
     */
    protected abstract void attachRecord(long record, Object value);

    /**
     * Checks whether a changed value would create a duplicate key in a temporary unique index. The
     * record is attached with its new value and filtered, and its key is evaluated while holding
     * the record source's lock. An update whose old value passes the filter and gives the same key
     * returns early. Otherwise the key bytes are looked up, batch and updatable connections may
     * replace the found record, and a hit on a different non-zero record raises a duplicate-key
     * error. The index lock is released in the finally block on every path.
     */
    protected void updateTempIndex(Connection cn, UniqueIndex tempIndex,
            long record, Object lastValue, Object value,
            int mode, int kcp,
            String encoding) throws SQLException {
        RowLock lock = tempIndex.lock(openMode, false, mode);
        try {
            Object key;
            synchronized (getRecordSource()) {
                attachRecord(record, value);
                // A value the index filter rejects never reaches the duplicate check.
                if (tempIndex.getFilter() != null
                        && false == Evaluator.isTrue(tempIndex.getFilter(), kcp, encoding)) {
                    return;
                }
                key = Evaluator.evaluate(tempIndex.getKeyExpression(), kcp, encoding);
            }
            if (lastValue != null) { //update
                // The old value is attached and evaluated under the same lock, so the key
                // comparison uses the record's previous state.
                synchronized (getRecordSource()) {
                    attachRecord(record, lastValue);
                    if ((tempIndex.getFilter() == null
                            || Evaluator.isTrue(tempIndex.getFilter(), kcp, encoding))
                            && ValueUtil.sameValue(key, Evaluator.evaluate(tempIndex.getKeyExpression(), kcp, encoding), false)) {
                        return; //key unchanged
                    }
                }
            }
            byte[] buffer = tempIndex.makeKey(key, kcp, encoding);
            long rid = tempIndex.findRecord(buffer);
            if (cn instanceof BatchConnection) {
                rid = ((BatchConnection) cn).findDuplicate(tempIndex, (int) rid, buffer, key, kcp, encoding);
            } else if (cn instanceof UpdatableResult) {
                rid = ((UpdatableResult) cn).findDuplicate(tempIndex, rid, buffer, key, kcp, encoding);
            }
            if (rid != 0L && rid != record) {
                throw ErrorFactory.create("Failed to insert a duplicate key for conflict with record " + rid,
                        143360);
            }
            return;
        } finally {
            RowLock.release(lock);
        }
    }

    protected final void detachCursor(Connection cn) {
        // Only connections that can take a filter were registered as cursors, so only they need
        // removing.
        if (cn instanceof FilterAware) {
            removeCursor((FilterAware) cn);
        }
    }

    public abstract void insertRow(RowEntry rbuffer) throws
            SQLException;

    public abstract void updateRow(RowEntry rbuffer, boolean newRecord) throws
            SQLException;

    /**
     * Moves every other open cursor onto a shared row filter so that they see changes made by cn.
     */
    protected void isolateCursors(Connection cn) throws SQLException {
        // The result cache is cleared on every call, since cached cursors may no longer match the
        // rows. A filter is built only when some cursor other than cn is open. The listener is
        // registered before cursors are moved. Afterwards openCursors holds at most cn, and every
        // other cursor is attached to the new filter.
        if (resultCache != null) {
            resultCache.clear();
        }
        if (openCursors.size() != 0
                && (openCursors.size() > 1 || openCursors.size() == 1 && openCursors.get(0) != cn)) {
            RowFilter list = new RowFilter(this);
            if (openCursors.size() > 0) {
                addCursorListener(list);
                synchronized (openCursors) {
                    // Walks backwards while removing each cursor, and puts cn straight back, so
                    // the list ends with only the writer.
                    for (int i = openCursors.size() - 1; i >= 0; i--) {
                        FilterAware cursor = (FilterAware) openCursors.remove(i);
                        if (cursor == cn) {
                            openCursors.add(cursor);
                        } else {
                            cursor.attach(list);
                            list.add(cursor);
                        }
                    }
                }
            }
        }
    }

    protected final void addCursor(FilterAware cursor) {
        synchronized (openCursors) {
            openCursors.add(cursor);
        }
    }

    protected final void removeCursor(FilterAware cursor) {
        synchronized (openCursors) {
            openCursors.removeElement(cursor);
        }
    }

    private void addCursorListener(RowFilter list) {
        synchronized (cursorListeners) {
            cursorListeners.add(list);
        }
    }

    protected final void removeCursorListener(RowFilter list) {
        synchronized (cursorListeners) {
            cursorListeners.removeElement(list);
        }
    }

    final boolean hasCursorListeners() {
        return cursorListeners.size() > 0;
    }

    /**
     * Holds the listener lock while every filter handles the event, so listeners cannot be added
     * or removed mid-delivery.
     */
    protected final void fireRowEvent(RowEvent event) {
        synchronized (cursorListeners) {
            for (int i = 0; i < cursorListeners.size(); i++) {
                ((RowFilter) cursorListeners.get(i)).fire(event);
            }
        }
    }

    protected final void notifyRowChanged(long record) {
        // The unlocked size check is a quick skip when no filter is listening. Delivery itself
        // runs under the lock with the record converted to a key.
        if (cursorListeners.size() > 0) {
            synchronized (cursorListeners) {
                for (int i = 0; i < cursorListeners.size(); i++) {
                    ((RowFilter) cursorListeners.get(i)).rowChanged(ValueUtil.fromLong(record));
                }
            }
        }
    }

    protected boolean isAvailable(DatabaseInfo dbi) {
        return true;
    }

    protected boolean needsRebuild() throws SQLException {
        return false;
    }

    protected Object getProperty(String sql) throws SQLException {
        return null;
    }

    protected ObjectVector listIndexes(int cp,
            boolean rvphangdisk, String fileEncoding) throws
            SQLException {
        return new ObjectVector(0);
    }

    protected void prepareRebuild(boolean preAlter,
            boolean forBackup, int statementId, DatabaseInfo dbinfo) throws
            SQLException {
    }

    /**
     * Prepares and refreshes the table and runs the rebuild preparation, in that order, before the
     * cursor is set up. The table alias is copied to the statement only when the statement has
     * none, and the statement id is set last.
     */
    protected void initializeCursor(BaseCursor cursor, int statementId, int mode, int options,
            DatabaseInfo dbinfo, boolean createKey) throws
            SQLException {
        prepare(mode, dbinfo);
        refresh(mode);
        prepareRebuild(createKey, false, mode, dbinfo);
        if (getAlias() != null && cursor.statement.getAlias() == null) {
            cursor.statement.setAlias(getAlias());
        }
        cursor.setStatementId(statementId);
    }

    protected int getRowIdLength() throws SQLException {
        // Subclasses with row ids of another size override this. The default is 8.
        return 8;
    }
}
