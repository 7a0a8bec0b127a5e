/*
 * Provides the shared machinery of table stores: record locks keyed by row id or by the table
 * header, pooled record buffers, condition queries with a result cache and an index chooser,
 * virtual columns read from a side data file, and ALTER TABLE or table copy by rebuilding into a
 * temporary table. A query runs executeQueryPlan, then executeQuery, which takes either the serial
 * scan of createRowSet or an index Expression; chainQueryStep then narrows the rows with each
 * further condition, and every result is stored in queryCache under a rendered key. The lock
 * methods all share rowLockCache, which maps a key to its CloseableHandle, and a zero row number
 * is turned into the header key first. optimizeConditions moves conditions into index cursors
 * before querying. Subclasses supply record storage, column reading and lock acquisition, and the
 * ALTER steps, which throw UnsupportedOperationException here unless overridden.
 */
package com.valsalia.sql;

import com.dorlafen.global.AbstractObjectList;
import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.CompoundName;
import com.dorlafen.global.IntKeyHashMap;
import com.dorlafen.global.IntList;
import com.dorlafen.global.JdbcTypes;
import com.dorlafen.global.LinkedObjectList;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.dorlafen.io.AbstractLobStream;
import com.dorlafen.io.ArchiveNode;
import com.dorlafen.io.CloseableHandle;
import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.io.InitializableStore;
import com.dorlafen.io.DbFile;
import com.dorlafen.msg.ConnectionInfo;
import com.dorlafen.sql.CachedResultSet;
import com.dorlafen.sql.Column;
import com.dorlafen.sql.ResultColumn;
import com.valsalia.expression.Filter;
import com.valsalia.expression.ColumnReference;
import com.valsalia.expression.ExpressionUtil;
import com.valsalia.expression.FunctionCall;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Vector;

/**
 * The base class of database tables of all types.
 */
public abstract class AbstractTable extends InitializableStore
        implements Estimable {
    /**
     * Set once by the constructor. executeQuery and chainQueryStep compare it with 4096 to decide
     * whether a result may be cached, and it is passed on to the LobStore, the temporary tables
     * and index locks.
     */
    private int openMode;
    protected String dbName = null;
    /**
     * Maps each locked key to the CloseableHandle that holds the lock. A boxed row id names a
     * record, JdbcTypes.EMPTY_BYTES names the whole-table header lock, and byte array keys are
     * stored in their ArrayUtil.wrap form. Compound changes synchronize on the map itself.
     */
    private ObjectHashMap rowLockCache = new ObjectHashMap(100);
    /**
     * Pool of idle ColumnSet buffers keyed by short strings built from buffer dimensions;
     * cacheRecord adds to it and getRecordBuffer takes from it, both under the map's lock.
     */
    private ObjectHashMap rowBufferCache = new ObjectHashMap();
    private Evaluator evaluator;
    /**
     * Both values can come back from indexes.lookupIndex; either one makes executeQuery fall back
     * to the serial scan of createRowSet instead of an index expression.
     */
    protected static final int INDEX_NONE = -1;
    protected static final int INDEX_ROWID = -2;
    /**
     * Maps key names to index positions and values. close and releaseIndexes set it to null, so
     * the query and optimizer methods need setIndexes to run again before the next use.
     */
    private transient NamedValueStore indexes = null;

    /**
     * The maximum number of records this type of tables can hold.
     */
    public final static int MAX_RECORDS = 2000000;

    /**
     * Built lazily by getSqlCache; volatile so that a thread sees the null written by close and
     * creates a new cache.
     */
    private volatile ColumnCache sqlCache;
    /**
     * Counts modifications made through incrementChangeCount; it is never reset here.
     */
    private int changeCount = 0;
    protected int cursorType;
    protected Column keyColumn;
    protected LobStore dataFile;
    /**
     * Holds query results by rendered key; executeQuery and chainQueryStep read and fill it,
     * closeOtherCursors empties it, and close drops it.
     */
    protected transient RecordCache queryCache = null;
    /**
     * Cursors registered by addOpenCursor; closeOtherCursors moves every one except the caller's
     * onto a new LockManager.
     */
    private LinkedObjectList openCursors = new LinkedObjectList();
    /**
     * LockManagers created by closeOtherCursors; notifyListeners and notifyRowChange forward
     * changes to each one.
     */
    private ObjectArrayList listeners = new ObjectArrayList();

    protected boolean isEnabled() {
        return true;
    }

    /**
     * Returns the file type identifier.
     *
     * @return the file type identifier.
     */
    @Override
    protected String getDescription() {
        return "table";
    }

    /**
     * Returns the description on the current state for debugging only.
     *
     * @return description on the current state
     */
    protected String getStateDescription() {
        // A closed table reports CLOSED even if it would also count as releasable; an open table
        // that still holds locks yields the empty string.
        String _rc = null;

        if (isClosed()) {
            _rc = "CLOSED";
        } else if (isReleasable()) {
            _rc = "idle";
        } else {
            _rc = "";
        }

        return _rc;
    }

    /**
     * Returns the ID of the record held in the specified buffer.
     */
    protected abstract long writeRecord(ColumnSet _rsp)
        throws SQLException;

    /**
     * Returns whether the record is deleted.
     *
     * @return whether the record is deleted.
     */
    protected boolean isDeleted(ColumnSet _rsp)
        throws SQLException {
        // A record counts as deleted when isNullValue accepts its current raw value, so a subclass
        // that overrides isNullValue changes this test as well.
        return isNullValue(_rsp.getCurrentRawValue());
    }

    /**
     * Returns whether the row id lies past the last row, where a cursor finds no row.
     */
    public abstract boolean isDeleted(long _rowId, ConnectionSettings _settings)
        throws SQLException;

    /**
     * Returns whether the specified record value is null.
     */
    protected boolean isNullValue(Object _value) throws SQLException {
        return (_value == null);
    }

    /**
     * Gets the file corresponding to the current table.
     *
     * @return file corresponding to current table.
     */
    public abstract ArchiveNode getFile();

    protected abstract AbstractLobStream openOutputStream()
        throws SQLException;

    /**
     * Returns whether the table is stored alone in its own file.
     */
    public boolean isSingleTableFile() {
        return true;
    }

    /**
     * Gets the connection settings used in the current table.
     *
     * @return connection settings used in the current table.
     */
    public ConnectionSettings getSettings() {
        // Settings belong to the file, so every table opened on the same ArchiveNode sees the same
        // configuration.
        return getFile().getConfig();
    }

    /**
     * Obtains a list of tables which are held in the specified cache.
     *
     * @param _hash a table of cached objects.
     *
     * @return a list of tables found in the specified cache.
     */
    public static Vector collectTables(ObjectHashMap _hash) {
        Vector _rc;
        Object[] instances;

        // Only the copy of the values is taken under the map's lock; the instanceof filtering runs
        // after the lock is released so other users of the cache are not held up.
        synchronized (_hash) {
            instances = _hash.values();
        }

        _rc = new Vector(instances.length);

        for (int i = 0; i < instances.length; i++) {
            if (instances[i] instanceof AbstractTable) {
                _rc.addElement(instances[i]);
            }

            instances[i] = null;
        }

        instances = null;

        return _rc;
    }

    protected final static int lookupIndex(BaseTable _si, String _columnId)
        throws SQLException {
        // Only a WritableTable delegates to its handle's table; any other BaseTable yields 0, the
        // same answer findIndex gives when there is no usable index.
        if (_si instanceof WritableTable) {
            return ((WritableTable) _si).tableHandle.getTable().findIndex(_columnId);
        }

        return 0;
    }

    /**
     * Checks whether the specified field has a usable index.
     *
     * @param _field the column name.
     *
     * @return 1 if such an index is found, or 0 otherwise.
     */
    protected int findIndex(String _field) {
        // A negative lookup result, such as INDEX_NONE or INDEX_ROWID, gives 0 at once. A positive
        // answer needs an entry that is a BaseQuery but not a BaseNode; a BaseNode entry also
        // counts as unusable.
        int largest = indexes.lookupIndex(_field);

        if (largest >= 0) {
            Object conds = indexes.getValue(largest);
            if ((conds instanceof BaseQuery) && !(conds instanceof BaseNode)) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Performs a serial scan or an index search using the specified condition.
     *
     * @return the matched rows.
     *
     * @throws SQLException if error occurs.
     */
    protected final ResultRows executeQuery(TableHandle _sesset_, ColumnSet _cols,
        FilterCondition _c,
        ConnectionSettings _settings, String _currentDatabase)
        throws SQLException {
        // Checked first so that a closed table, whose indexes and queryCache are null, fails here
        // rather than in a lookup.
        checkOpen();

        int largest = indexes.lookupIndex(_c.keyName);
        // The operand is evaluated against the chosen index position, and the rendered key
        // includes that operand, so the same condition with different operand values is cached
        // under different keys.
        Object operand = BaseQuery.evaluateOperand(indexes, largest, _c,
                _settings, _currentDatabase);
        String key = FilterCondition.render(_c, operand);
        // A table whose cache is off, state bit 1, or any open mode other than 4096, sets the flag
        // passed to the cache lookup. The finally block stores the result only when that flag is false.
        boolean cacheable = !isCacheEnabled() || ((_c.state & 1) != 0) ||
                (getOpenMode() != 4096);

        // acquire returns a cached result or null; the flag computed above tells the cache that
        // this lookup will not be followed by a put.
        ResultRows _rc = queryCache.acquire(key, cacheable);

        // A cache hit returns before the try block, so the finally block neither changes its
        // uncacheable mark nor stores it again.
        if(_rc != null) return _rc;

        boolean msegp = false;
        try {
            // Both special positions take the serial scan; msegp is set before the call, so even
            // that result is marked uncacheable in the finally block.
            if ((largest == INDEX_ROWID) || (largest == INDEX_NONE)) {
                msegp = true;
                _rc = createRowSet(_sesset_, _c, operand, key, _settings);
                return _rc;
            }

            // Any other negative position is neither special value nor a real index, so the query
            // cannot proceed.
            if(largest < 0) {
                throw SqlErrors.create("Inner error on query with index expression", 393216);
            }

            Expression _cursor = (Expression)indexes.getValue(largest);
            // The index expression computes the rows itself from the condition, the evaluated
            // operand and the key.
            _rc = _cursor.evaluate(this, _c, operand, key, _settings, _currentDatabase);

            // With state bit 1 the index result is only a candidate set; filterResult re-reads
            // each record and keeps only active rows for which the whole condition holds.
            if((_c.state & 1) != 0) {
                _rc = filterResult(_rc, key, _cols, _c, _settings, _currentDatabase);
            }

            return _rc;
        } finally {
            // uncacheable marks results from the serial-scan path; chainQueryStep copies it from its
            // second query onto combined results.
            if(_rc != null)
                _rc.uncacheable = msegp;

            if(!cacheable)
                queryCache.put(key, _rc);
        }
    }

    /**
     * Returns the global key used for inner index.
     */
    public final static String formatKey(ArchiveNode _si, int _type,
        String _s) throws SQLException {
        // The type is narrowed to one char. For a cache key "db/t", type 65 and "abc" the result
        // is "db/tA&abc".
        return _si.getCacheKey() + (char) _type + "&" + _s;
    }

    /**
     * Returns the global key used for inner index.
     */
    public final static String buildCacheKey(ArchiveNode _si, int _type)
        throws SQLException {
        // Same as formatKey without the "&" and value suffix, so a formatKey result for the same
        // file and type always starts with this key.
        return _si.getCacheKey() + (char) _type;
    }

    @Override
    public int getOpenMode() {
        return openMode;
    }

    public void setOpenMode(int mode) {
        openMode = mode;
    }

    public String getDbName() {
        return dbName;
    }

    protected AbstractTable(String _url, String tablePath, int seg, int mode,
        int oi, int doi) throws SQLException {
        // Every argument except the mode goes to the superclass; the mode is stored afterwards
        // through setOpenMode.
        super(_url, tablePath, seg, oi, doi);

        setOpenMode(mode);
    }

    /**
     * Acquires the lock on the specified record.
     *
     * @param _of the caller that will own the lock.
     * @param _rcd the key corresponding to the record to be locked.
     * @param _lock whether a lock should be acquired.
     * @param _i milliseconds to wait if the record is locked by others.
     *
     * @return an open handle that keeps the lock.
     *
     * @throws SQLException if an error occurs such as timed-out.
     */
    protected abstract CloseableHandle acquireLock(
        final Object _of, final Object _rcd, boolean _lock, int _i)
        throws SQLException;

    /**
     * Checks whether the specified record or the whole table is locked
     * by the current process.
     */
    protected boolean isLocked(Object _rcd) throws SQLException {
        // Holds for a lock on the key itself or for a whole-table lock under the header key. The
        // key is not normalized here, so callers pass a key that normalizeKey has already
        // processed, as waitForKeyLock does.
        return ((rowLockCache.lookup(_rcd) != null) ||
        (rowLockCache.lookup(JdbcTypes.EMPTY_BYTES) != null));
    }

    /**
     * Checks whether the table is idle, i.e. open but with no record locked.
     *
     * @return true if the table is idle.
     */
    @Override
    public boolean isReleasable() {
        // Idle also requires that no record or header lock is registered; getStateDescription
        // relies on this to report "idle".
        return super.isReleasable() && (rowLockCache.getCount() == 0);
    }

    /**
     * Releases caches and all record locks held by the table.
     */
    @Override
    public void close() throws SQLException {
        // getSqlCache recreates the column cache on demand, but queryCache and indexes stay null
        // until they are set again, so querying a closed table fails.
        sqlCache = null;
        queryCache = null;
        indexes = null;

        if (rowLockCache.getCount() > 0) {
            Object[] records;
            int i;

            // The locks are copied and the map cleared under its lock; each handle is closed after
            // the lock is released, and a failing close is ignored so the remaining handles still
            // get closed.
            synchronized (rowLockCache) {
                records = rowLockCache.values();
                rowLockCache.clear();
                i = 0;
            }

            for (; i < records.length; i++) {
                try {
                    CloseableHandle.closeHandle((CloseableHandle) records[i]);
                } catch (SQLException ex) {
                }
            }
        }

        // Cursors and listeners are dropped without notification; any LockManager they hold keeps
        // its own queue.
        openCursors.clear();
        listeners.clear();
    }

    /**
     * Locks the specified record.
     */
    protected final CloseableHandle lockRecord(Object _of, long _rcd, boolean _lock, int _i)
    throws SQLException {
        // Boxes the row id; row 0 becomes the header key in lockKey through normalizeKey, so
        // locking record 0 locks the whole table.
        return lockKey(_of, ValueConverter.boxLong(_rcd), _lock, _i);
    }

    // A zero record number stands for the table header.
    private static final Object normalizeKey(Object value) {
        // Any Number whose longValue() is zero is affected, including Integer 0, Long 0 and a
        // Double such as 0.5, which truncates to 0; strings and byte arrays pass through
        // unchanged.
        if((value instanceof java.lang.Number) &&
            (((Number)value).longValue() == 0L)){
            value = JdbcTypes.EMPTY_BYTES;
        }

        return value;
    }

    /**
     * Locks the record specified by the key.
     *
     * @param _of an arbitrary object that identifies the caller.
     * @param _rcd key of the record to lock.
     * @param _lock whether a lock should be acquired.
     * @param _i milliseconds to wait if the table is locked by others.
     *
     * @return an open handle that keeps the lock, or null if the caller
     *         already holds it.
     *
     * @throws SQLException if the record is locked by others.
     */
    protected final CloseableHandle lockKey(Object _of, Object _rcd,
        boolean _lock, int _i) throws SQLException {
        try {
            // A caller that already owns the record lock gets null rather than a second handle, so
            // callers must not close a null result as if it were a new lock.
            _rcd = normalizeKey(_rcd);

            CloseableHandle _rc = (CloseableHandle) rowLockCache.lookup(_rcd);

            if (_rc == null) {
                int c = 0;
                CloseableHandle _h;

                // With no lock on the record, a header lock owned by the caller also yields null.
                // A header lock owned by someone else is polled every 5 ms until the counter
                // passes _i; for _i = 12 the checks see 0, 5, 10 and 15, so the error comes after
                // three sleeps.
                while ((_h = (CloseableHandle) rowLockCache.lookup(JdbcTypes.EMPTY_BYTES)) != null) {
                    if (_h.getPayload() == _of) {
                        return null;
                    }

                    if (c > _i) {
                        throw SqlErrors.create(
                            "Table " + getName() +
                            " has been locked by another process",
                            721152);
                    }

                    c += 5;

                    try {
                        Thread.sleep(5L);
                    } catch (InterruptedException ex) {
                    }
                }
            } else {
                if (_rc.getPayload() == _of) {
                    return null;
                }
            }

            // A record lock held by someone else skips the header wait and goes straight to
            // acquireLock, which must then wait or fail itself. Only a non-null handle is
            // registered.
            _rc = acquireLock(_of, _rcd, _lock, _i);

            if (_rc != null) {
                // Byte array keys are stored in the form ArrayUtil.wrap returns; releaseLock and
                // tryReplaceLock wrap the same way when they put a key back.
                if((_rcd instanceof byte[])) {
                    _rcd = ArrayUtil.wrap((byte[])_rcd);
                }

                rowLockCache.put(_rcd, _rc);
            }

            return _rc;
        } catch (SQLException ex) {
            // Every SQLException, including the timeout thrown above, is replaced by one message.
            // The header case is recognized by identity with JdbcTypes.EMPTY_BYTES, which is
            // exactly what normalizeKey produces.
            throw SqlErrors.create(
              ((_rcd == JdbcTypes.EMPTY_BYTES) ? "Table header " : ("Rowid " + ValueConverter.toStringValue(_rcd, null)))
              + " in " + getName() +
                " has been locked by another process",
                721152);
        }
    }

    /**
     * Waits for the record to be unlocked if it is locked by another caller.
     *
     * @return true if the record is still locked after the timeout.
     */
    protected boolean waitForRecordLock(LockManager _list, long _rcd, int _interval)
        throws SQLException {
        // Boxes the row id so that record 0 maps to the header key, as it does when locking.
        return waitForKeyLock(_list, ValueConverter.boxLong(_rcd),
            _interval);
    }

    /**
     * Waits for the previously locked key to be unlocked.
     *
     * @param _of caller identified by a unique object.
     * @param _rcd key of the record.
     * @param _i timeout in milli-seconds.
     *
     * @return true if the record is still locked after the timeout.
     */
    protected boolean waitForKeyLock(LockManager _of, Object _rcd, int _i)
    throws SQLException {
        // Returns false at once when the caller owns the record lock. The header lock is checked
        // for ownership only when the key itself has no lock, so a foreign record lock makes the
        // caller wait even if it holds the table.
        _rcd = normalizeKey(_rcd);

        CloseableHandle _rc = (CloseableHandle) rowLockCache.lookup(_rcd);

        CloseableHandle _h;

        if (_rc != null) {
            if (_rc.getPayload() == _of) {
                return false;
            }
        } else {
            _h = (CloseableHandle) rowLockCache.lookup(JdbcTypes.EMPTY_BYTES);

            if ((_h != null) && (_h.getPayload() == _of)) {
                return false;
            }
        }

        // Polls every 5 ms, taking 5 from the budget each time. With _i = 12 the checks see 12, 7,
        // 2 and -3, so true comes after three sleeps; with _i = 0 and the key locked, true comes
        // at once.
        while (isLocked(_rcd)) {
            if (_i <= 0) {
                return true;
            }

            _i -= 5;

            try {
                Thread.sleep(5L);
            } catch (InterruptedException ex) {
            }
        }

        return false;
    }

    /**
     * Unlocks the record.
     */
    protected void releaseRecord(long _rcd, CloseableHandle _rc)
        throws SQLException {
        releaseLock(ValueConverter.boxLong(_rcd), _rc);
    }

    /**
     * Releases a previously locked record.
     *
     * @param _rcd key of the record.
     * @param _lock the lock to be unlocked.
     */
    protected void releaseLock(Object _rcd, CloseableHandle _lock)
        throws SQLException {
        // A null handle means lockKey found the lock already owned, so there is nothing to
        // release.
        if (_lock != null) {
            _rcd = normalizeKey(_rcd);

            synchronized (rowLockCache) {
                // The entry is removed first and put back only when it belongs to another handle,
                // which avoids a separate lookup while holding the lock.
                Object _rc = rowLockCache.remove(_rcd);

                // Another lock registered on the key stays registered.
                if ((_rc != _lock) && (_rc != null)) {
                    if((_rcd instanceof byte[])) {
                        _rcd = ArrayUtil.wrap((byte[])_rcd);
                    }

                    rowLockCache.put(_rcd, _rc);
                }
            }

            // The handle is closed outside the synchronized block and even when it was never
            // registered under this key.
            CloseableHandle.closeHandle(_lock);
        }
    }

    /**
     * Releases the lock on the key if it is owned by the given caller.
     *
     * @param _of the expected owner of the lock
     * @param _rcd key of the record.
     *
     * @return false if closing the lock failed.
     */
    protected boolean tryReplaceLock(Object _of, Object _rcd) {
        try {
            // Returns true both when the caller's lock was closed and when no lock existed; false
            // only when closing failed.
            _rcd = normalizeKey(_rcd);

            CloseableHandle _rc;

            synchronized (rowLockCache) {
                // A lock owned by someone else is put back and left open, so only the caller's own
                // lock is ever closed here.
                _rc = (CloseableHandle) rowLockCache.remove(_rcd);

                if ((_rc != null) && (_rc.getPayload() != _of)) {
                    if((_rcd instanceof byte[])) {
                        _rcd = ArrayUtil.wrap((byte[])_rcd);
                    }

                    rowLockCache.put(_rcd, _rc);
                    _rc = null;
                }
            }

            if (_rc != null) {
                CloseableHandle.closeHandle(_rc);
            }
        } catch (SQLException ex) {
            return false;
        }

        return true;
    }

    /**
     * Releases the locks of the given caller on the table.
     */
    protected void releaseLocksOf(Object _of) {
        // Each lock whose payload is the caller is released through releaseLock; a failure is
        // ignored so the remaining locks are still released.
        if (rowLockCache.getCount() > 0) {
            Object[][] tuples = rowLockCache.toArrays();
            Object[] rcds = tuples[0];
            Object[] locks = tuples[1];
            CloseableHandle lock;

            for (int i = 0; i < rcds.length; i++) {
                lock = (CloseableHandle) locks[i];

                if ((lock != null) && (lock.getPayload() == _of)) {
                    try {
                        releaseLock(rcds[i], lock);
                    } catch (SQLException ex) {
                    }
                }
            }
        }
    }

    /**
     * Returns all locked records.
     */
    public final ResultSet getLockedRecords() throws SQLException {
        return getRecordsWithFilter(null);
    }

    /**
     * Returns the locked records.
     */
    public final ResultSet getRecordsWithFilter(String _expr)
        throws SQLException {
        Vector vector = new Vector();

        collectRecords(vector);

        return buildResultSet(vector, getSettings(), _expr);
    }

    /**
     * Stores all locked records into a vector.
     *
     * @param _vector the list to fill.
     */
    public final void collectRecords(Vector _vector) throws SQLException {
        // A closed table, or one with no locks, adds nothing; otherwise the key and handle arrays
        // are copied under the map's lock and each pair becomes one LockedRecord with the row id
        // computed by keyToRowId.
        if (!isClosed() && (rowLockCache.getCount() > 0)) {
            Object[][] records;

            synchronized (rowLockCache) {
                records = rowLockCache.toArrays();
            }

            Object[] keys = records[0];
            Object[] locks = records[1];

            for (int i = 0; i < keys.length; i++) {
                Object key = keys[i];

                _vector.addElement(new LockedRecord((CloseableHandle) locks[i], this, key,
                        keyToRowId(key)));
            }
        }
    }

    /**
     * Returns the ID of the record corresponding to the specified key.
     */
    protected abstract long keyToRowId(Object _keyid)
        throws SQLException;

    /**
     * Returns a result set listing the given locked records with their
     * contents, status and lock.
     */
    protected final ResultSet buildResultSet(Vector _keys,
        ConnectionSettings _settings, String _currentDatabase)
        throws SQLException {
        // Columns are laid out as record number, then every table column, then STATUS and LOCK.
        // With 3 table columns the result has 6 columns: 0 is the number, 1 to 3 the data, 4 the
        // status and 5 the LockedRecord itself.
        int nv_len = getColumnCount();
        ResultColumn[] _columns = new ResultColumn[nv_len + 3];
        _columns[0] = new ResultColumn(null, 0, "RECORD NUMBER",
                Types.BIGINT, 1, 8, 0, 0, _currentDatabase);

        for (int i = 0; i < nv_len; i++) {
            _columns[1 + i] = SourceColumn.toResultColumn(getColumnByIndex((TableHandle) null,
                        i), _currentDatabase);
        }

        _columns[nv_len + 1] = new ResultColumn(null, 0, "STATUS",
                Types.VARCHAR, 1, 40, 0, 0, _currentDatabase);
        _columns[nv_len + 2] = new ResultColumn(null, 0, "LOCK", Types.JAVA_OBJECT, 1,
                40, 0, 0, _currentDatabase);

        ObjectArrayList records = new ObjectArrayList(_keys.size());

        if (_keys.size() > 0) {
            // One buffer with room for a single record is reused for every locked row, so each
            // matchesFilter call overwrites the previous record.
            ColumnSet cols = getRecordBuffer(null, 1);

            LockedRecord entry;
            Object[] row;

            for (int i = 0; i < _keys.size(); i++) {
                entry = (LockedRecord) _keys.elementAt(i);
                row = new Object[_columns.length];
                row[0] = ValueConverter.boxLongAsNumber(entry.recordNumber);

                // Column values are filled only when matchesFilter reads the key as an active
                // record; otherwise the row still appears with its number, status and lock but
                // null data.
                if(matchesFilter(null, entry.key, cols, 1, _settings)) {
                    for (int j = 0; j < nv_len; j++) {
                        row[1 + j] = readColumnFromRecord(cols, _columns[1 + j],
                            96, _currentDatabase);
                    }
                }

                row[nv_len + 1] = entry.getStatus();
                row[nv_len + 2] = entry;
                records.append(row);
            }
        }

        return new CachedResultSet(_columns, records, _currentDatabase);
    }

    protected abstract int getLastRecordNumber() throws SQLException;

    protected abstract int getDataType();

    /**
     * Returns a record buffer to the buffer cache for reuse.
     */
    protected final void cacheRecord(ColumnSet _rsp) {
        // The buffer is cleared before pooling. The key holds two chars, capacity and column
        // count; one buffer is kept per key, and a later put replaces an earlier one.
        if (_rsp != null) {
            _rsp.clear();

            StringBuffer buf = new StringBuffer(3);
            buf.append((char) _rsp.getCapacity());
            buf.append((char) _rsp.getColumnCount());

            String key = buf.toString();

            synchronized (rowBufferCache) {
                // The pool is bounded by emptying it: with 51 entries the next put clears all of
                // them and then adds its own, leaving 1.
                if (rowBufferCache.getCount() > 50) {
                    rowBufferCache.clear();
                }

                rowBufferCache.put(key, _rsp);
            }
        }
    }

    /**
     * Takes a record buffer from the buffer cache, or creates a new one
     * fitting the table type.
     */
    public ColumnSet getRecordBuffer(TableHandle _of, int _size)
        throws SQLException {
        // A size of zero or less means the buffer must hold up to the last record number.
        if (_size <= 0) {
            _size = getLastRecordNumber();
        }

        StringBuffer buf = new StringBuffer(3);
        // Each dimension is narrowed to one char, so the key is exactly three chars: size, column
        // count and data type.
        buf.append((char) _size);
        buf.append((char) countColumns(_of));
        buf.append((char) getDataType());

        ColumnSet _rc;
        String key = buf.toString();

        synchronized (rowBufferCache) {
            // remove rather than lookup hands a pooled buffer to a single caller; a new buffer is
            // created only when none fits the key.
            _rc = (ColumnSet) rowBufferCache.remove(key);

            if (_rc == null) {
                // dbType picks the class: 8 a BinaryColumnBuffer, 16 a LengthColumn, 10, 12,
                // 14, 18, 20 and 22 a LongColumnArray without data type, and anything else a
                // LongColumnArray with it.
                switch (getSettings().dbType) {
                case 8:
                    _rc = new BinaryColumnBuffer(_size, getColumnIndexes(_of), getDataType());
                    break;
                case 10:
                case 12:
                case 14:
                case 18:
                case 20:
                case 22:
                    _rc = new LongColumnArray(_size, getColumnIndexes(_of));
                    break;
                case 16:
                    _rc = new LengthColumn(_size,
                    			getColumnIndexes(_of),
                    			getDataType());
                    break;
                default:
                    _rc = new LongColumnArray(_size, getColumnIndexes(_of),
                            getDataType());
                    break;
                }
            }
        }

        return _rc;
    }

    /**
     * Reads the specified record into the buffer and checks whether it is
     * an active record.
     */
    protected abstract boolean matchesFilter(TableHandle _of,
        Object _userobject, ColumnSet _rsp, int _cursorType,
        ConnectionSettings _settings) throws SQLException;

    /**
     * Reads the value of the specified column from the record data.
     */
    protected abstract Object readColumn(Object _rsp_,
        Column _column, int _ct_, String _settings) throws SQLException;

    protected Object readColumnFromRecord(ColumnSet _rsp,
        Column _column, int _ct_, String _settings) throws SQLException {
        // Reads from the record currently loaded in the buffer, so matchesFilter or a similar read
        // must come first.
        return readColumn(_rsp.getCurrentRawValue(), _column,
            _ct_, _settings);
    }

    @Override
    public Evaluator getEvaluator() {
        return evaluator;
    }

    @Override
    public void setEvaluator(Evaluator evaluator) {
        this.evaluator = evaluator;
    }

    @Override
    public NamedValueStore getIndexes() {
        return indexes;
    }

    @Override
    public void setIndexes(NamedValueStore indexes) {
        this.indexes = indexes;
    }

    protected void releaseIndexes() {
        // The evaluator is closed once and cleared so that a second call does not close it again;
        // the indexes are only dropped, not closed.
        if (evaluator != null) {
            evaluator.close();
            evaluator = null;
        }

        indexes = null;
    }

    protected abstract int executeSqlUpdate(int update_count,
        String _function, Object[] args) throws SQLException;

    /**
     * Runs the query plan: the first condition is evaluated on the table and
     * each next one is chained onto the result while rows remain.
     */
    protected final AbstractCursor executeQueryPlan(TableHandle _of,
        ColumnSet _cols, Object[] parts, int[] query_plan,
        ConnectionSettings _settings, String _currentDatabase) throws SQLException {
        // query_plan lists positions in parts in execution order. For {2, 0}, parts[2] runs as a
        // full query and parts[0] is then applied to its rows.
        FilterCondition _c = (FilterCondition)parts[query_plan[0]];

        ResultRows _rc = executeQuery(_of, _cols, _c, _settings,
                _currentDatabase);

        // The prefix of the first condition decides how every later step is combined with the rows
        // so far.
        int _switch = _c.prefix;

        for (int i = 1; i < query_plan.length; i++) {
            // Chaining stops as soon as a step leaves no rows, since later conditions cannot add
            // any.
            if(_rc.getRowCount() != 0L) {
                _rc = chainQueryStep(_switch, _of, _cols, _rc,
                    (FilterCondition)parts[query_plan[i]], _settings, _currentDatabase);
            } else {
                break;
            }
        }

        // The cursor is opened with the first condition's marker whichever step produced the final
        // rows.
        return _rc.getCursor(_c.marker);
    }

    private final ResultRows chainQueryStep(int _cursorType,
        TableHandle _of, ColumnSet _cols, ResultRows source,
        FilterCondition _c, ConnectionSettings _settings, String _currentDatabase)
        throws SQLException {
        int op;
        // An index on the key supplies the type used to resolve the operand; without one the
        // settings' pageCacheSize is used.
        int largest = indexes.lookupIndex(_c.keyName);

        if(largest >= 0) {
            Expression _cursor = (Expression) indexes.getValue(largest);
            op = _cursor.getType();
        } else {
            op = _settings.pageCacheSize;
        }

        String rendered = FilterCondition.render(_c,
                Filter.resolveOperand(_c.operator, _c.right, op, _currentDatabase));

        // The key of the source rows keeps results of different plan branches apart.
        String key = source.alias + "&" + rendered;
        // Here a negated condition, rather than state bit 1, prevents caching; the other two
        // reasons match executeQuery.
        boolean cacheable = !isCacheEnabled() || (_c.negated) || (getOpenMode() != 4096);

        ResultRows _rc = queryCache.acquire(key, cacheable);

        if(_rc != null) return _rc;

        try {
            // Up to 800 source rows are filtered directly through collectMatches; 801 or more run
            // the condition as a separate query and combine it with the source via
            // CursorOps.combine.
            if(source.getRowCount() <= 800L) {
                Object matches = collectMatches(_cols, source, _c,
                            _settings, _currentDatabase);

                if(matches instanceof LongArrayList) {
                    // The kind of list collectMatches returns chooses the result class; both keep
                    // the source's source.
                    _rc = new ScanResult(key, (LongArrayList) matches, source.source);
                } else {
                    _rc = new FilteredResult(key,
                        (ObjectArrayList) matches, source.source);
                }
            } else {
                ResultRows other = executeQuery(_of, _cols, _c,
                        _settings, _currentDatabase);

                _rc = CursorOps.combine(key, _cursorType,
                        source, other);
                // The combined result takes its uncacheable mark from the second query, as the
                // note in executeQuery says.
                _rc.uncacheable = other.uncacheable;
            }

            return _rc;
        } finally {
            if(!cacheable)
                queryCache.put(key, _rc);
        }
    }

    /**
     * Returns the keys of the source rows that match the condition, either as
     * a LongArrayList or as an ObjectArrayList.
     */
    protected abstract Object collectMatches(ColumnSet _cols, ResultRows _last,
        Filter _parent, ConnectionSettings _settings, String _currentDatabase)
        throws SQLException;

    /**
     * Evaluates the specified condition expression.
     */
    protected static boolean checkCondition(Filter _parent,
        	ConnectionSettings _settings, String _currentDatabase)
        		throws SQLException {
        return ExpressionUtil.evaluateBoolean(_parent, _settings.pageCacheSize, _currentDatabase);
    }

    /**
     * Keeps only the active, non-deleted rows that satisfy the condition.
     *
     * @return new row set.
     */
    protected ResultRows filterResult(ResultRows _source,
        String _key, ColumnSet _cols, FilterCondition _parent,
        ConnectionSettings _settings, String _currentDatabase0)
        throws SQLException {
        // Walks the source with a MutableInt position. Each key is read into _cols by
        // matchesFilter with cursor type 1, deleted records are skipped, and the condition is
        // evaluated only after that read, so it sees the current record.
        ObjectArrayList rows = new ObjectArrayList(200);

        MutableInt pos = new MutableInt();
        _source.seek(pos);

        while(_source.advance(pos)) {
            if(matchesFilter(null, _source.read(pos), _cols,
            	1, _settings) &&
                !isDeleted(_cols)) {
                if(checkCondition(_parent, _settings, _currentDatabase0)) {
                    rows.append(_source.read(pos));
                }
            }
        }

        // The filtered rows keep the given key and the source's source, so they can be cached and
        // chained like any other result.
        return new FilteredResult(_key, rows, _source.source);
    }

    public int countColumns(TableHandle _of)
        throws SQLException {
        // The handle is ignored by default; a subclass can count columns per handle.
        return getColumnCount();
    }

    public abstract int getColumnCount()
        throws SQLException;

    public int[] getColumnIndexes(TableHandle _of)
        throws SQLException {
        return buildColumnIndexes();
    }

    /**
     * Returns the indexes 0..n-1 of all columns.
     */
    public int[] buildColumnIndexes() throws SQLException {
        // The identity mapping: with 4 columns the result is {0, 1, 2, 3}.
        int[] _rc = new int[getColumnCount()];

        for (int i = 0; i < _rc.length; i++) {
            _rc[i] = i;
        }

        return _rc;
    }

    protected ColumnCache getSqlCache() throws SQLException {
        // Created on first use; after close the next call starts a new empty cache.
        if (sqlCache == null) {
            sqlCache = new ColumnCache();
        }

        return sqlCache;
    }

    protected Column getColumnByName(TableHandle _of, CompoundName _field)
        throws SQLException {
        // Looks up by the compound name's string form; the catalog comes from the handle when one
        // is given, otherwise null.
        return getSqlCache().find(_field.toString(),
            (_of == null) ? null : _of.getCatalog());
    }

    protected final Column lookupColumn(CompoundName field)
        throws SQLException {
        return getColumnByName((TableHandle) null, field);
    }

    protected final Column lookupColumnByName(String _field)
        throws SQLException {
        return getColumnByName((TableHandle) null,
            new CompoundName(_field));
    }

    protected Column getColumnByIndex(TableHandle _of, int _i)
        throws SQLException {
        return getSqlCache().get(_i);
    }

    public int getColumnPosition(Column _Column)
        throws SQLException {
        return getSqlCache().indexOf(_Column);
    }

    protected abstract SourceColumn createCursor(RowSource _destTable,
        QualifiedName _associative, int _plain, Column _basicdesc,
        String _currentDatabase,
        ConnectionSettings _settings) throws SQLException;

    protected int runStatement(int uc, String _expr, Object[] _session, int flags)
            throws SQLException {
        // Without a session array nothing is evaluated and 0 is returned.
        if (_session != null) {
            return Evaluator.evaluate(this, uc, _expr, _session, flags);
        } else {
            return 0;
        }
    }

    /**
     * Gets the number of all indexes.
     */
    protected int getIndexCount()
        throws SQLException {
        // With the default of no indexes, optimizeConditions returns at once and searchIndexes
        // finds nothing.
        return 0;
    }

    /**
     * Gets the i-th index, or null if there is none.
     */
    protected IndexNode getIndex(int _i)
        throws SQLException {
        return null;
    }

    protected boolean requiresFullScan() {
        return false;
    }

    protected boolean canUseIndex(IndexNode idx0) {
        return false;
    }

    protected boolean isIndexOnly() {
        return false;
    }

    /**
     * Converts given value to its expression text with the format of the
     * table temporarily cleared.
     */
    protected static String formatValue(BaseTable _si, Object _member) {
        // The alias is cleared while the text is built and restored in finally, even when
        // appending throws, so texts from different tables or aliases compare equal.
        String alias = _si.getAlias();

        if (alias != null) {
            _si.setAlias(null);
        }

        try {
            return ExpressionUtil.append(new StringBuffer(), _member).toString();
        } finally {
            if (alias != null) {
                _si.setAlias(alias);
            }
        }
    }

    /**
     * Finds the conditions that each member of the given filter matches.
     *
     * @return the positions of the matched conditions, or null if a member
     *         has no match.
     */
    private static IntList findMatchingIndexes(BaseTable _si, int _type,
        ObjectArrayList _conditions, ObjectArrayList _defs, Object _filter,
        boolean _caseInsensitive) {
        // Every member of the filter must match a condition or the whole result is null; a filter
        // with no members also gives null. With matches at 3, the implied NOT DELETED() and 0 the
        // result is {3, 0}; if any member finds no match, the result is null.
        ObjectArrayList inmembers = ExpressionUtil.split(_filter, 1042);

        IntList _rc = null;

        for (int j = 0; j < inmembers.size(); j++) {
            int v = matchIndex(formatValue(_si, inmembers.get(j)), _si, _type,
                    _conditions, _defs, _caseInsensitive);

            if (v < 0) {
                _rc = null;

                break;
            }

            if (_rc == null) {
                _rc = new IntList();
            }

            // The implied NOT DELETED() match counts as matched but adds no position, so later
            // code never removes a real condition for it.
            if (v < Integer.MAX_VALUE) {
                _rc.addInt(v);
            }
        }

        return _rc;
    }

    /**
     * Returns the position of the condition whose text equals the given one,
     * Integer.MAX_VALUE for an implied NOT DELETED() or -1 if not found.
     */
    private static int matchIndex(String _kv, BaseTable _si, int _type,
        ObjectArrayList _conditions, ObjectArrayList _defs, boolean _caseInsensitive) {
        // _defs and _conditions are parallel, so j picks a definition and its condition together.
        // The first condition on table _type with identical text wins.
        int z = -1;

        if (_defs != null) {
            for (int j = 0; j < _defs.size(); j++) {
                if (_type == CursorOps.getTableIndex(((OptimizedKey) _defs.get(j)).columns)
                        && _kv.equals(formatValue(_si, _conditions.get(j)))) {
                    z = j;

                    break;
                }
            }
        }

        // The NOT DELETED() text counts as implied only when comparisons are case sensitive and no
        // real condition matched.
        if ((z < 0) && !_caseInsensitive && "NOT DELETED()".equals(_kv)) {
            z = Integer.MAX_VALUE;
        }

        return z;
    }

    private IndexChoice chooseIndex(IntList _preferred, int _flag, String _key,
        int _termNo, int _operandNo, BaseTable _si, int _type,
        ObjectArrayList _conditions, ObjectArrayList _defs, boolean _caseInsensitive)
        throws SQLException {
        int idx = indexes.lookupIndex(_key);
        IndexChoice _rc = null;

        // A known key with an indexable flag is an exact match. It yields null, with no search,
        // when the entry isn't an IndexNode or the table is index-only. An unknown key or a
        // non-indexable flag falls through to searchIndexes.
        if (idx >= 0 && !FilteredIndex.isNonIndexable(_flag)) {
            if (indexes.getValue(idx) instanceof IndexNode && !isIndexOnly()) {
                _rc = IndexChoice.exact(_key, idx);
            }
        } else {
            _rc = searchIndexes(_preferred, _key, _termNo, _operandNo, _si, _type,
                    _conditions, _defs, _caseInsensitive);
        }

        return _rc;
    }

    protected IndexChoice findBestIndex(String _key, boolean _caseInsensitive)
        throws SQLException {
        // Runs with no preferred list and no condition context, so the function-column branch of
        // searchIndexes is never taken.
        return searchIndexes(null, _key, -1, -1, null, 0, null, null, _caseInsensitive);
    }

    /**
     * Chooses the index that best matches the key expression, trying the
     * preferred indexes first.
     */
    private IndexChoice searchIndexes(IntList _preferred, String _key,
        int _termNo, int _operandNo, BaseTable _si, int _type,
        ObjectArrayList _conditions, ObjectArrayList _defs, boolean _caseInsensitive)
        throws SQLException {
        int best = Integer.MIN_VALUE;
        int bestLevel = Integer.MIN_VALUE;
        int bestKeyCount = Integer.MIN_VALUE;
        String keyExpression = null;
        FunctionCall call = null;
        int count = getIndexCount();
        IntList order = new IntList();

        // The visiting order puts preferred indexes first without duplicates, then every other
        // index ascending. With preferred {3, 1} and 5 indexes the order is 3, 1, 0, 2, 4.
        if (_preferred != null) {
            for (int i = 0; i < _preferred.size(); i++) {
                int n = _preferred.at(i);

                if (!order.contains(n)) {
                    order.addInt(n);
                }
            }
        }

        for (int i = 0; i < count; i++) {
            if (_preferred == null || !_preferred.contains(i)) {
                order.addInt(i);
            }
        }

        for (int i = 0; i < order.size(); i++) {
            int n = order.at(i);
            IndexNode index = getIndex(n);

            if (index != null) {
                // A filtered index is skipped when some member of its filter cannot be matched
                // against the current conditions, since its entries may miss rows.
                if (index instanceof FilteredIndex) {
                    Object filter = ((FilteredIndex) index).getFilter();

                    if (filter != null && findMatchingIndexes(_si, _type, _conditions,
                            _defs, filter, _caseInsensitive) == null) {
                        continue;
                    }
                }

                int level = index.matchLevel(_key);

                // A negative level, or any nonzero level once a function call has been picked,
                // goes to the function-column check; otherwise the index wins when nothing
                // non-negative is held yet, its level is lower, or it ties with more key columns.
                // Held level 2 with 1 column loses to level 2 with 3 columns or to level 1.
                if (level != 0 && (level <= 0 || call != null)) {
                    // The function path needs a condition list, a BaseQuery index and a best level
                    // not yet 0. The term must be a Filter with operator 1036 whose operand on the
                    // _operandNo side references a SourceColumn; the call then wraps the opposite
                    // operand.
                    if (bestLevel != 0 && _conditions != null && index instanceof BaseQuery) {
                        Object term = _conditions.get(_termNo);

                        if (term instanceof Filter) {
                            Filter expr = (Filter) term;

                            if (expr.operator == 1036) {
                                Object operand = _operandNo == 0 ? expr.left : expr.right;

                                if (operand instanceof ColumnReference
                                        && ((ColumnReference) operand).getColumn() instanceof SourceColumn) {
                                    int function = ((BaseQuery) index).findFunctionColumn(_key);

                                    if (function >= 0) {
                                        keyExpression = index.getColumnName(0);
                                        call = new FunctionCall(function,
                                                new Object[]{_operandNo == 1 ? expr.left : expr.right});
                                        best = n;
                                        bestLevel = 0;
                                        bestKeyCount = index.getColumnCount();
                                    }
                                }
                            }
                        }
                    }
                } else if (bestLevel < 0 || level < bestLevel
                        || level == bestLevel && index.getColumnCount() > bestKeyCount) {
                    call = null;
                    best = n;
                    bestLevel = level;
                    bestKeyCount = index.getColumnCount();

                    // The search stops early when index 0 wins on a table that requires a full
                    // scan, or when a preferred index wins with a positive level.
                    if (n == 0 && requiresFullScan()
                            || level > 0 && _preferred != null && _preferred.contains(n)) {
                        break;
                    }
                }
            }
        }

        IndexChoice _rc = null;

        // Without any winner the result is null, which callers treat as no index for the key.
        if (best != Integer.MIN_VALUE) {
            _rc = new IndexChoice(_key, best, bestLevel);

            if (call != null) {
                _rc.call = call;
                _rc.keyExpression = keyExpression;
            }
        }

        return _rc;
    }

    /**
     * Moves the conditions on the given table that can be served by indexes
     * into index cursors.
     */
    protected void optimizeConditions(BaseTable _si, int _type,
        ObjectArrayList _conditions, ObjectArrayList _defs, int _mode,
        ConnectionSettings _settings) throws SQLException {
        // A table without indexes leaves the condition lists untouched.
        int count = getIndexCount();

        if (count == 0) {
            return;
        }

        // choices maps each IndexChoice to the terms moved onto it, displaced collects terms that
        // were replaced, and chosen lists partial indexes that later searches try first.
        ObjectHashMap choices = new ObjectHashMap();
        ObjectArrayList displaced = new ObjectArrayList();
        IntList chosen = new IntList();

        for (int i = 0; i < _conditions.size(); i++) {
            // Entries that are already FilterConditions stay as they are; _defs runs parallel to
            // _conditions, so index i addresses both lists.
            if (!(_conditions.get(i) instanceof FilterCondition)) {
                OptimizedKey def = (OptimizedKey) _defs.get(i);

                if (def.operandColumns != null) {
                    int table = CursorOps.getTableIndex(def.columns);

                    // The two special table values -2147483542 and -2147483543 take the separate
                    // branch further down.
                    if (table != -2147483542 && table != -2147483543) {
                        if (table == _type || table == -2147483541
                                && def.columns[def.columns.length - 1] == _type) {
                            // When both operand column paths end in the same entry, the operand
                            // information is dropped and the condition stays in the list.
                            if (def.operandColumns.length == 2
                                    && def.operandColumns[0][def.operandColumns[0].length - 1]
                                    == def.operandColumns[1][def.operandColumns[1].length - 1]) {
                                def.operandColumns = (int[][]) null;
                            } else {
                                for (int j = 0; j < def.operandColumns.length; j++) {
                                    if (CursorOps.getTableIndex(def.operandColumns[j]) == _type) {
                                        IndexChoice choice = chooseIndex(chosen, def.flags[j],
                                                def.keys[j], i, j, _si, _type, _conditions, _defs,
                                                _settings.caseInsensitive);

                                        if (choice != null) {
                                            ObjectArrayList terms = (ObjectArrayList) choices.lookup(choice);

                                            // When the index already holds terms, an earlier term
                                            // on another table is displaced and the new one joins;
                                            // if the earlier term is on this table, this operand's
                                            // flag is cleared and the condition stays.
                                            if (terms != null) {
                                                OptimizedKey other = ((OptimizeResult) terms.get(0)).info;
                                                int otherTable = CursorOps.getTableIndex(other.columns);

                                                if (otherTable != _type && (otherTable != -2147483541
                                                        || other.columns[other.columns.length - 1] != _type)) {
                                                    displaced.append(terms.removeAndGet(0));
                                                } else {
                                                    def.flags[j] = 0;
                                                    terms = null;
                                                }
                                            } else {
                                                terms = new ObjectArrayList();
                                            }

                                            if (terms != null) {
                                                // Operand 1 is swapped to the front so that the
                                                // indexed side becomes operand 0, which later steps
                                                // read through flags[0].
                                                if (j == 1) {
                                                    ((Filter) _conditions.get(i)).swapOperands();
                                                    def.swap();
                                                }

                                                OptimizeResult term = new OptimizeResult();
                                                // The condition leaves both lists, and i is
                                                // decremented so the element that moves into
                                                // position i is not skipped.
                                                term.value = _conditions.removeAndGet(i);
                                                term.info = (OptimizedKey) _defs.removeAndGet(i);
                                                term.keyExpression = choice.keyExpression;
                                                term.openedKey = choice.call;
                                                terms.append(term);
                                                choices.put(choice, terms);
                                                i--;

                                                // Only partial choices go into chosen, so later
                                                // chooseIndex calls try those indexes first.
                                                if (choice.isPartial() && !chosen.contains(choice.indexNumber)) {
                                                    chosen.addInt(choice.indexNumber);
                                                }
                                            }

                                            // At most one operand of a condition is moved onto an
                                            // index.
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        for (int j = 0; j < def.operandColumns.length; j++) {
                            if (_type == CursorOps.getTableIndex(def.operandColumns[j])) {
                                // For -2147483542 the other operand must lie on a table with a
                                // non-negative number below _type; with _type 3, a table of 1
                                // proceeds and 5 is skipped. A single operand leaves the special
                                // value, which is skipped too.
                                if (table == -2147483542) {
                                    int other = j == 0 ? 1 : 0;
                                    int otherTable = -2147483542;

                                    if (def.operandColumns.length == 2) {
                                        otherTable = CursorOps.getTableIndex(def.operandColumns[other]);
                                    }

                                    if (otherTable < 0 || otherTable >= _type) {
                                        def.flags[j] = 0;
                                        continue;
                                    }
                                }

                                IndexChoice choice = chooseIndex(chosen, def.flags[j],
                                        def.keys[j], i, j, _si, _type, _conditions, _defs,
                                        _settings.caseInsensitive);

                                if (choice != null) {
                                    ObjectArrayList terms;

                                    // In this branch an index that already holds terms always
                                    // keeps them; this operand's flag is cleared and the condition
                                    // stays.
                                    if ((ObjectArrayList) choices.lookup(choice) != null) {
                                        def.flags[j] = 0;
                                        terms = null;
                                    } else {
                                        terms = new ObjectArrayList();
                                    }

                                    if (terms != null) {
                                        if (j == 1) {
                                            ((Filter) _conditions.get(i)).swapOperands();
                                            def.swap();
                                        }

                                        OptimizeResult term = new OptimizeResult();
                                        term.value = _conditions.removeAndGet(i);
                                        term.info = (OptimizedKey) _defs.removeAndGet(i);
                                        term.keyExpression = choice.keyExpression;
                                        term.openedKey = choice.call;
                                        terms.append(term);
                                        choices.put(choice, terms);
                                        i--;

                                        if (choice.isPartial() && !chosen.contains(choice.indexNumber)) {
                                            chosen.addInt(choice.indexNumber);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Conditions pushed out by a better one go back to the list.
        for (int i = 0; i < displaced.size(); i++) {
            OptimizeResult term = (OptimizeResult) displaced.get(i);
            _conditions.append(term.value);

            // Only the first nonzero flag for this table is cleared, so the returned condition is
            // not offered to the same index again.
            for (int j = 0; j < term.info.operandColumns.length; j++) {
                if (term.info.flags[j] != 0
                        && CursorOps.getTableIndex(term.info.operandColumns[j]) == _type) {
                    term.info.flags[j] = 0;
                    break;
                }
            }

            _defs.append(term.info);
        }

        if (choices.getCount() != 0) {
            ExpressionOptimizer primary = null;
            ObjectArrayList plans = new ObjectArrayList(choices.getCount());

            // Plans are built in index order, and the walk stops at the first position with no
            // index.
            for (int i = 0; i < count; i++) {
                IndexNode index = getIndex(i);

                if (index == null) {
                    break;
                }

                // The exact choice is removed. If it exists, or the leading column has no partial
                // choice, every per-column choice for the index is handed back to the conditions
                // with flags[0] cleared.
                ObjectArrayList exactTerms = (ObjectArrayList) choices.remove(
                        IndexChoice.exact(index.getColumnName(0), i));

                if (exactTerms != null
                        || choices.lookup(IndexChoice.partial(index.getColumnName(0), i)) == null) {
                    for (int j = 0; j < index.getColumnCount(); j++) {
                        ObjectArrayList terms = (ObjectArrayList) choices.remove(
                                new IndexChoice(index.getColumnName(j), i, index.getKeyType(j)));

                        if (terms != null) {
                            for (int k = 0; k < terms.size(); k++) {
                                OptimizeResult term = (OptimizeResult) terms.get(k);
                                _conditions.append(term.value);
                                term.info.flags[0] = 0;
                                _defs.append(term.info);
                            }
                        }
                    }
                }

                ExpressionOptimizer plan = null;

                // Exact terms all go to key position 0; partial terms go to the key column whose
                // name equals their key expression.
                if (exactTerms != null) {
                    plan = index.createPlan();

                    for (int k = 0; k < exactTerms.size(); k++) {
                        plan.addExpression(0, (OptimizeResult) exactTerms.get(k));
                    }
                } else if (choices.lookup(IndexChoice.partial(index.getColumnName(0), i)) != null) {
                    plan = index.createPlan();

                    for (int j = 0; j < index.getColumnCount(); j++) {
                        ObjectArrayList terms = (ObjectArrayList) choices.remove(
                                new IndexChoice(index.getColumnName(j), i, index.getKeyType(j)));

                        if (terms != null) {
                            for (int k = 0; k < terms.size(); k++) {
                                OptimizeResult term = (OptimizeResult) terms.get(k);
                                plan.addExpression(index.findColumnByName(term.keyExpression), term);
                            }
                        }
                    }
                }

                // An index that canUseIndex accepts becomes the primary plan, and a later one
                // replaces an earlier one; every other plan is kept in order.
                if (plan != null) {
                    if (canUseIndex(index)) {
                        primary = plan;
                    } else {
                        plans.append(plan);
                    }
                }
            }

            // Choices left over, for example from indexes past the first null, end the method
            // before any cursor is built.
            if (choices.getCount() > 0) {
                return;
            }

            // The primary plan is merged into every other plan, or it stands alone when there are
            // none.
            if (primary != null) {
                if (plans.size() > 0) {
                    for (int i = 0; i < plans.size(); i++) {
                        ((ExpressionOptimizer) plans.get(i)).mergeFrom(primary);
                    }
                } else {
                    plans.append(primary);
                }
            }

            for (int i = 0; i < plans.size(); i++) {
                ExpressionOptimizer plan = (ExpressionOptimizer) plans.get(i);
                IntList positions = new IntList(plan.used.length);
                IntList keyColumns = new IntList(plan.used.length);

                // Used key positions and their key columns are gathered and the columns sorted;
                // types and values follow. Positions 0 and 2 on columns 5 and 1 give sorted {1, 5}
                // with types and values from positions 2 and then 0.
                for (int j = 0; j < plan.used.length; j++) {
                    if (plan.used[j]) {
                        positions.addInt(j);
                        keyColumns.addInt(plan.getOwner().getKeyColumn(j));
                    }
                }

                int[] sorted = keyColumns.toIntArray();
                ArrayUtil.sortInts(sorted);

                int[] types = new int[sorted.length];
                Object[] values = new Object[sorted.length];

                for (int j = 0; j < sorted.length; j++) {
                    int at = keyColumns.indexOfInt(sorted[j]);
                    types[j] = plan.types[positions.at(at)];
                    values[j] = plan.values[positions.at(at)];
                }

                // A single cursor type serves when the leading key columns all use the same operator.
                int single = !requiresFullScan() && plan.getOwner().getColumnCount() >= sorted.length
                        && sorted[sorted.length - 1] == sorted.length - 1 ? 1 : 0;

                // The sorted columns must be exactly 0 to k-1, since distinct sorted columns
                // ending at k-1 leave no gap: {0, 1, 2} qualifies and {0, 2} does not. Type codes
                // 1081, 1078 and 1071 also force the multi-column cursor.
                if (single != 0) {
                    for (int j = 1; j < types.length; j++) {
                        if (types[0] != types[j] || types[0] == 1081 || types[0] == 1078
                                || types[0] == 1071) {
                            single = 0;
                            break;
                        }
                    }
                }

                IndexKey cursor;

                // A single cursor carries the shared type; otherwise MultiIndexKey carries one
                // type per column. buildOptimizedCode receives 1 or 2 to match.
                if (single != 0) {
                    cursor = new RowBufferWriter(types[0], sorted, values,
                            plan.getOwner().getType());
                } else {
                    cursor = new MultiIndexKey(types, sorted, values,
                            plan.getOwner().getType());
                }

                ExpressionOptimizer.buildOptimizedCode(_type, _conditions, _defs, plan, single != 0 ? 1 : 2, cursor, _mode);

                // Conditions that a filtered index's filter already covers are removed, scanning
                // backwards so removals do not shift positions still to be checked.
                if (plan.getOwner() instanceof FilteredIndex) {
                    Object filter = ((FilteredIndex) plan.getOwner()).getFilter();

                    if (filter != null) {
                        IntList matched = findMatchingIndexes(_si, _type, _conditions, _defs,
                                filter, _settings.caseInsensitive);

                        if (matched != null) {
                            for (int j = _conditions.size() - 1; j >= 0; j--) {
                                if (matched.contains(j)) {
                                    _conditions.removeAt(j);
                                    _defs.removeAt(j);
                                }
                            }
                        }
                    }
                }
            }

            return;
        }
    }

    protected ResultRows createRowSet(TableHandle _of, FilterCondition _c,
        Object _operand, String _key, ConnectionSettings _settings)
        throws SQLException {
        // The serial-scan path of executeQuery, used for the INDEX_NONE and INDEX_ROWID cases.
        return RowScanner.scan(this, _c, _operand, _key, _settings);
    }

    protected int getChangeCount() {
        return changeCount;
    }

    protected void incrementChangeCount(TableHandle _of) {
        // The handle, if given, is marked changed as well, so both the table and the handle see
        // the modification.
        changeCount++;

        if (_of != null) {
            _of.markChanged();
        }
    }

    @Override
    protected void onLastRelease(int _mode) throws SQLException {
        // A table whose file is a DbFile (in memory or the temp dir) never waits in the shared
        // pool.
        if (poolShared && getFile() instanceof DbFile) {
            poolShared = false;
        }

        super.onLastRelease(_mode);
    }

    protected void openDataFile(ArchiveNode um, String _type,
        int operation_code) throws SQLException {
        // A data file exists only for tables with a key column; it is the sibling of the given
        // node with the given type, opened with the table's open mode, and its header is read at
        // once.
        if (keyColumn != null) {
            ArchiveNode dataFileNode = um.getSibling(_type);

            dataFile = new LobStore(dataFileNode,
                    operation_code, openMode);
            dataFile.readHeader();
        }
    }

    /**
     * Appends the columns described by the data file to the given list.
     */
    protected void fillColumnMetadata(ObjectArrayList _destTable,
        boolean _isDynamicSelect) {
        // Each non-null record table entry becomes a virtual column with position -1, -2 and so on
        // in key order, and a default SQL type of 2000, the value of Types.JAVA_OBJECT.
        if (dataFile != null) {
            IntKeyHashMap props = dataFile.getRecordTable();
            int[] typeids = props.keys();

            for (int i = 0; i < typeids.length; i++) {
                Object key = props.get(typeids[i]);

                if (key != null) {
                    ColumnRef _columns = new ColumnRef();
                    _columns.setVirtual(true);
                    _columns.setId(typeids[i]);
                    _columns.setPosition(-i - 1);
                    _columns.setSqlType(2000);

                    // A plain name gives a read-only column with no further type information.
                    if (key instanceof String) {
                        _columns.setName((String) key);
                        _columns.setReadOnly(true);
                    } else {
                        // The name followed by optional type, length, precision, scale and flag.
                        Object[] keys = (Object[]) key;

                        _columns.setName(keys[0]);
                        _columns.setKind(1);

                        int[] additional = (int[]) keys[1];

                        if (additional != null) {
                            _columns.setSqlType(additional[0]);
                            _columns.setLength(additional[1]);
                            _columns.setPrecision(additional[2]);
                            _columns.setScale(additional[3]);
                            _columns.setReadOnly(additional[4] == 1);
                        }
                    }

                    // Lengths and precisions are fixed per type. For NUMERIC, precision 10 scale 2
                    // gives length 11; precision 25 scale 0 gives 25, cut to length 20 and
                    // precision 20; precision 30 scale 5 gives 31, cut to 20 with precision 19 and
                    // scale 5.
                    switch (_columns.getSqlType()) {
                    case Types.BIT:
                    case Types.BOOLEAN:
                        _columns.setLength(1);

                        break;

                    case Types.TINYINT:
                        _columns.setLength(1);
                        _columns.setPrecision(4);

                        break;

                    case Types.BIGINT:
                        _columns.setLength(8);
                        _columns.setPrecision(20);

                        break;

                    case Types.VARBINARY:
                    case Types.BINARY:
                    case Types.CHAR:
                    case Types.VARCHAR:
                        break;

                    case Types.NUMERIC:
                    case Types.DECIMAL:

                        if (_columns.getScale() <= 0) {
                            _columns.setScale(0);
                            _columns.setLength(_columns.getPrecision());
                        } else {
                            if (_columns.getScale() > _columns.getPrecision()) {
                                _columns.setScale(_columns.getPrecision());
                            }

                            _columns.setLength(_columns.getPrecision() + 1);
                        }

                        if (_columns.getLength() > 20) {
                            _columns.setLength(20);

                            if (_columns.getScale() == 0) {
                                _columns.setPrecision(20);
                            } else {
                                _columns.setPrecision(19);
                            }

                            if (_columns.getScale() > _columns.getPrecision()) {
                                _columns.setScale(_columns.getPrecision());
                            }
                        }

                        break;

                    case Types.INTEGER:
                        _columns.setLength(4);
                        _columns.setPrecision(11);

                        break;

                    case Types.SMALLINT:
                        _columns.setLength(2);
                        _columns.setPrecision(6);

                        break;

                    case Types.FLOAT:
                    case Types.DOUBLE:
                        _columns.setLength(8);

                        break;

                    case Types.REAL:
                        _columns.setLength(4);

                        break;

                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        _columns.setLength(8);

                        break;

                    case 1112:
                        _columns.setLength(8);
                        _columns.setScale(4);

                        break;

                    case 1115:
                        _columns.setLength(2);
                        _columns.setPrecision(5);

                        break;

                    case 1116:
                        _columns.setLength(1);
                        _columns.setPrecision(3);

                        break;

                    default:
                        _columns.setLength(0);

                        break;
                    }

                    // A dynamic select lists only the writable columns; otherwise every column is
                    // added.
                    if (!_isDynamicSelect || !_columns.isReadOnly()) {
                        _destTable.append(_columns);
                    }
                }
            }
        }
    }

    protected final Object readDataValue(BinaryValue _rsVal_,
        ColumnRef _column) throws SQLException {
        // Values are looked up by column name in the data file using the table's cursor type.
        return LobStore.getValueByName(dataFile, _rsVal_,
        		cursorType, _column.getName());
    }

    protected void writeDataValue(BinaryValue _rsp,
        int _state, ConnectionSettings _settings)
        throws SQLException {
        if (dataFile != null) {
            // Writing needs keyColumn, whose precision is passed; openDataFile creates the data
            // file only when keyColumn is set.
            LobStore.writeWithFlags(dataFile, _rsp,
            		cursorType, keyColumn.getPrecision(),
                _state, _settings);
        }
    }

    protected void flushDataFile() throws SQLException {
        if (dataFile != null) {
            dataFile.writeHeader();
        }
    }

    public void renameDataColumn(String _sourceName, String _targetName) {
        if (dataFile != null) {
            dataFile.updateField(_sourceName, _targetName);
        }
    }

    protected void closeDataFile() {
        if (dataFile != null) {
            try {
                // writeHeader writes the header and closes the file; dataFile becomes null even when it
                // throws, and the error is dropped.
                dataFile.writeHeader();
            } catch (Exception ignored) {
                return;
            } finally {
                dataFile = null;
            }
        }
    }

    protected void commitDataFile() throws SQLException {
        if (dataFile != null) {
            dataFile.flushState();
        }
    }

    protected void setDataFileSize(int size)
        throws SQLException {
        if (dataFile != null) {
            dataFile.trimTo(size);
        }
    }

    protected static void writeDataValueTo(BinaryValue _rsVal_,
        ColumnRef _column, Object _val) {
        // The value is queued on the record under the column id rather than written to the data
        // file at once.
        LobStore.addPending(_rsVal_, _column.getId(),
            _val);
    }

    /**
     * Applies the column renames of an ALTER TABLE.
     *
     * @return the renamed columns, or null if none.
     *
     * @throws SQLException if ALTER TABLE fails.
     */
    private ObjectArrayList applyColumnRenames(IntKeyHashMap _map,
        boolean _allowLowerCase) throws SQLException {
    	ObjectArrayList renamedcolumns = null;

        try {
            // Entry 100 of the map holds pairs of old and new names.
            AbstractObjectList renames = (AbstractObjectList) _map.get(100);

            if (renames != null) {
                boolean positives = false;

                for (int i = 0; i < renames.size(); i++) {
                    String[] _renameDef_s = (String[]) renames.get(i);

                    Column _columns = lookupColumnByName(_renameDef_s[0]);

                    // An unknown old name fails the whole ALTER.
                    if (_columns == null) {
                        throw SqlErrors.create("Invalid column: " +
                            _renameDef_s[0], 213249);
                    }

                    // Equal old and new names skip the rename checks, but the column still gets
                    // its value set and is passed to putColumn.
                    if (!_renameDef_s[0].equals(_renameDef_s[1])) {
                        // Kind 4 columns are also renamed in the data file, whose header is
                        // written once after the loop through the positives flag.
                        if (_columns.getColumnKind() == 4) {
                            renameDataColumn(_renameDef_s[0], _renameDef_s[1]);
                            positives = true;

                            if(renamedcolumns == null) {
                                renamedcolumns = new ObjectArrayList(1);
                            }

                            renamedcolumns.append(_columns);
                        } else {
                            // NoSQL LOB columns cannot be renamed.
                            if (_columns.isNoSqlLob()) {
                                throw SqlErrors.create("LobNoSQL column CAN NOT be " + _renameDef_s[0], 143360);
                            }

                            if (!_allowLowerCase) {
                                // Unless allowLowerCaseFieldName is on, the new name is
                                // upper-cased, so "qty" becomes "QTY".
                                _renameDef_s[1] = _renameDef_s[1].toUpperCase();
                            }

                            if(renamedcolumns == null) {
                                renamedcolumns = new ObjectArrayList(1);
                            }

                            renamedcolumns.append(_columns);
                        }
                    }

                    _columns.setValue(_renameDef_s[1]);
                    // The cache is updated under the old name, after setValue has given the column
                    // its new one.
                    getSqlCache().putColumn(_renameDef_s[0], _columns);
                }

                if(positives) flushDataFile();
            }

            return renamedcolumns;
        } catch (SQLException _adbex) {
            // Every failure is reported as a failed ALTER naming the table, with the original
            // exception attached.
            throw SqlErrors.create("Failed to alter table " + getName() + ":" +
                _adbex.getMessage(), _adbex);
        }
    }

    /**
     * Executes ALTER TABLE: renames, adds, modifies and drops columns by
     * copying the data into a rebuilt table.
     *
     * @throws SQLException if ALTER TABLE fails.
     */
    protected int alterTable(QualifiedName _associative, IntKeyHashMap _map,
        int _cursorType, BaseConnection _session) throws SQLException {
    	checkOpen();

        String renamed = null;

        // Entry 15 lists new table names and the last one counts; a name equal to the current
        // store name, ignoring case, means no table rename.
        if (_map.get(15) != null) {
            ObjectArrayList renames = (ObjectArrayList) _map.get(15);
            renamed = (String) renames.get(renames.size() - 1);

            if (renamed.equalsIgnoreCase(getStoreName())) {
                renamed = null;
            }
        }

        int _rc = 0;
        // The connection property defaults to true, so names keep their case unless it is turned
        // off.
        boolean _allowLowerCase = ConnectionInfo.getBooleanProperty(
                _session.getConnectionProperties().properties, "allowLowerCaseFieldName", true);

        ObjectArrayList renamedcolumns = applyColumnRenames(_map,
        		_allowLowerCase);

        AbstractObjectList _columnsAdded = (AbstractObjectList) _map.get(99);
        AbstractObjectList modifiedcols = (AbstractObjectList) _map.get(102);
        AbstractObjectList _columnsRemovedCase = (AbstractObjectList) _map.get(73);

        // A statement that only renames columns tells updateRenamedColumns; an empty rename list
        // is then treated as no renames.
        if (renamedcolumns != null) {
            if ((_columnsAdded == null) && (modifiedcols == null) &&
                    (_columnsRemovedCase == null) && (renamedcolumns.size() > 0)) {
                updateRenamedColumns(renamedcolumns, _session.getConnectionProperties());
            }

            if(renamedcolumns.size() == 0) renamedcolumns = null;
        }

        // With no structural change the only remaining work is a table rename, recorded through
        // findDataFileIndex.
        if ((_columnsAdded == null) && (modifiedcols == null) &&
                (_columnsRemovedCase == null) && (renamedcolumns == null)) {
            if (renamed != null) {
                _rc = findDataFileIndex(renamed);
            }
        }  else {
            Column[] allcolumns = getColumnsForAlter();
            ObjectArrayList dcol = new ObjectArrayList(allcolumns.length + 5);
            ObjectHashMap pairs = new ObjectHashMap(allcolumns.length, true);
            Object[] plet;

            // Each entry pairs a new definition with the existing column.
            for (int i = 0; i < allcolumns.length; i++) {
                plet = new Object[] { null, allcolumns[i] };
                dcol.append(plet);
                pairs.put(allcolumns[i].asString(), plet);
            }

            ObjectHashMap addcolumns = new ObjectHashMap(5, true);

            // Adding a name that already exists in the table fails. A name added twice in one
            // statement keeps the later definition.
            if (_columnsAdded != null) {
                for (int i = 0; i < _columnsAdded.size(); i++) {
                    SqlType field = (SqlType) _columnsAdded.get(i);

                    if (lookupColumnByName(field.getName()) != null) {
                        throw SqlErrors.create("Refuse to add an existed column " +
                                field.getName(), 213249);
                    }

                    plet = (Object[]) pairs.lookup(field.getName());

                    if (plet == null) {
                        Object[] added = new Object[] { field, null };
                        dcol.append(added);
                        pairs.put(field.getName(), added);
                        addcolumns.put(field.getName(), field);
                    } else {
                        plet[0] = field;
                    }
                }
            }

            // A modified column comes from the table or from this statement's additions, and the
            // new definition replaces the first slot of its entry.
            if (modifiedcols != null) {
                for (int i = 0; i < modifiedcols.size(); i++) {
                    SqlType field = (SqlType) modifiedcols.get(i);

                    Column _columns = lookupColumnByName(field.getName());

                    if (_columns == null) {
                        _columns = (Column) addcolumns.lookup(field.getName());
                        if(_columns == null)
                            throw SqlErrors.create("Refuse to modify an inexistent column " +
                                    field.getName(), 213249);
                    }

                    plet = (Object[]) pairs.lookup(field.getName());

                    if (plet == null) {
                        plet = new Object[] { null, _columns };
                        dcol.append(plet);
                        pairs.put(_columns.asString(), plet);
                    }

                    if (plet != null) {
                        plet[0] = field;
                    }
                }
            }

            ObjectArrayList cons = getConstraintsMap(_session.getConnectionProperties());
            ObjectArrayList droppedColumns = new ObjectArrayList();

            // Dropping an existing column first removes the constraints that depend on it; the
            // entry is then cleared on both sides.
            if (_columnsRemovedCase != null) {
                for (int i = 0; i < _columnsRemovedCase.size(); i++) {
                    String field = (String) _columnsRemovedCase.get(i);

                    Column _columns = lookupColumnByName(field);

                    if (_columns == null) {
                        _columns = (Column) addcolumns.lookup(field);
                        if(_columns == null)
                            throw SqlErrors.create("Refuse to drop an inexistent column " +
                                    field, 213249);
                    } else {
                        dropConstraints(cons, 73, _columns);
                    }

                    plet = (Object[]) pairs.lookup(field);

                    if (plet == null) {
                        droppedColumns.append(_columns);
                    } else {
                        plet[1] = null;
                        plet[0] = null;

                        if (_columns.getColumnKind() == 4) {
                            droppedColumns.append(_columns);
                        }
                    }
                }
            }

            // Entries emptied by a drop are removed backwards so the remaining positions stay
            // valid.
            for (int i = dcol.size() - 1; i >= 0; i--) {
                plet = (Object[]) dcol.get(i);

                if ((plet[0] == null) && (plet[1] == null)) {
                    dcol.removeAt(i);
                }
            }

            // Dropping every column finishes the data file and returns the negated result.
            if (dcol.size() == 0) {
            	return -finishDataFile(_session, _session.getConnectionProperties());
            }

            ObjectArrayList dt2columns = new ObjectArrayList(allcolumns.length);
            ObjectArrayList ast2columns = new ObjectArrayList(allcolumns.length);
            ObjectArrayList ascolumns = new ObjectArrayList(allcolumns.length);
            ObjectArrayList dcolumns = new ObjectArrayList(allcolumns.length);
            ObjectArrayList dt4columns = new ObjectArrayList(allcolumns.length);
            ObjectArrayList ast4columns = new ObjectArrayList(allcolumns.length);
            ObjectArrayList dlet = new ObjectArrayList(dcol.size());
            ObjectArrayList dtcolumns = new ObjectArrayList();

            Column fln = null;

            // Unchanged columns are sorted by kind: kind 1 into the lists copied as is, kind 2
            // into those later placed in front, kind 4 into the data-file lists, and NoSQL LOBs
            // into fln. Modified columns go to the kind-4 lists; new ones go to dtcolumns when of
            // kind 4, else to dlet.
            for (int i = 0; i < dcol.size(); i++) {
                plet = (Object[]) dcol.get(i);

                Column _srcCol = (Column) plet[0];
                Column _desCol = (Column) plet[1];

                if (_desCol != null) {
                    if (_srcCol == null) {
                        Column copy = (Column) _desCol.clone();

                        switch (_desCol.getColumnKind()) {
                            case 1:
                                if (_desCol.isNoSqlLob()) {
                                    fln = copy;

                                    break;
                                }

                                ast2columns.append(copy);
                                dt2columns.append(_desCol);
                                dlet.append(copy);

                                break;

                            case 2:
                                dcolumns.append(copy);
                                ascolumns.append(_desCol);
                                dlet.append(copy);

                                break;

                            case 4:
                                ast4columns.append(copy);
                                dt4columns.append(_desCol);
                                dtcolumns.append(copy);

                                break;

                            default:
                                break;
                        }
                    } else if (_srcCol.isNoSqlLob()) {
                        fln = _srcCol;
                    } else {
                        ast4columns.append(_srcCol);
                        dt4columns.append(_desCol);

                        // A new definition whose name differs only in case takes the existing
                        // column's spelling.
                        if((_srcCol instanceof SqlType) &&
                            ((SqlType)_srcCol).getName().
                                equalsIgnoreCase(_desCol.asString()))
                            ((SqlType)_srcCol).setName(_desCol.asString());

                        dlet.append(_srcCol);
                    }
                } else if (_srcCol.isNoSqlLob()) {
                    fln = _srcCol;
                } else if (_srcCol.getColumnKind() == 4) {
                    dtcolumns.append(_srcCol);
                } else {
                    dlet.append(_srcCol);
                }
            }

            // cons holds pairs of a constraint file and its constraints; the SQL to recreate them
            // is stored in entry 5 of the map for the new table.
            if (cons != null) {
                StringBuffer suffix = new StringBuffer();

                // The list holds pairs of a file and its constraints.
                for (int i = 0; i < cons.size(); i++) {
                    ArchiveNode constraintFile = (ArchiveNode) cons.get(i++);
                    ObjectArrayList _mv = (ObjectArrayList) cons.get(i);

                    if (_mv.size() > 0) {
                        suffix.append(Condition.buildSql(_associative,
                                renamed, constraintFile,
                                _mv, _session.getConnectionProperties()));
                    }
                }

                if(suffix.length() > 0)
                    _map.put(5, suffix.toString());
            }

            ObjectArrayList layout = LobStore.extractLobColumns(dlet,
                    dtcolumns, fln, false, _session.getConnectionProperties());

            int oldlet = ascolumns.size();

            // Kind 2 columns are moved to the front of both kind-4 lists; oldlet records how many
            // entries were placed in front.
            ast4columns.insertAll(0, dcolumns);
            dt4columns.insertAll(0, ascolumns);

            AbstractTable rtp = null;

            try {
                ArchiveNode tableFile = getFile();
                // The new structure is built in a file named TMPA with the same extension, then
                // opened and initialized, and each copied column is found in it by name before the
                // data is copied.
                ArchiveNode tempFile = tableFile.createFile(
                        "TMPA", tableFile.getExtension());
                _rc = alterTableStep(
                            2, false, tempFile, dlet,
                            layout, _allowLowerCase,
                            _cursorType,
                            _session.getConnectionProperties(), _session);

                rtp = createTempTable(openMode,
                		tempFile, _cursorType,
                        _session.getConnectionProperties(), _session);

                rtp.initialize(_cursorType, _session.getConnectionProperties());

                // Locates the corresponding columns in the copied data file.
                Column[] copied4columns = new Column[ast4columns.size()];

                for (int i = 0; i < copied4columns.length; i++) {
                    copied4columns[i] = rtp.lookupColumnByName(((Column) ast4columns
                                .get(i)).asString());
                }

                Column[] copied2columns = new Column[ast2columns.size()];

                for (int i = 0; i < copied2columns.length; i++) {
                    copied2columns[i] = rtp.lookupColumnByName(((Column) ast2columns
                                .get(i)).asString());
                }

                copyTable(rtp, dt2columns,
                    copied2columns, dt4columns,
                    copied4columns, oldlet,
                    _session.sessionState, _session.getConnectionProperties());
                finishDataFile(
                    _session, _session.getConnectionProperties());

                // Without a table rename the temporary table takes the current file's base name.
                if (renamed == null) {
                    renamed = getFile().getBaseName();
                }

                rtp.findDataFileIndex(renamed);
            } finally {
                if (rtp != null) {
                    // Runs even when building or copying fails.
                    rtp.acquireRange(_cursorType, -1);
                }
            }
        }

        return _rc;
    }

    /**
     * Copies the table with all its data and constraints to the target file.
     */
    protected int createTableCopy(int um_sc_key,
            QualifiedName _name, ArchiveNode _target, int _limit,
            BaseConnection _session) throws SQLException {
        // Works like the rebuild in alterTable, but every column keeps its definition and the
        // target file is given directly.
        checkOpen();

        int _copyCount;
        boolean _allowLowerCase = ConnectionInfo.getBooleanProperty(
                _session.getConnectionProperties().properties, "allowLowerCaseFieldName", true);

        Column[] allcolumns = getColumnsForAlter();
        ObjectArrayList dt2columns = new ObjectArrayList(allcolumns.length);
        ObjectArrayList ast2columns = new ObjectArrayList(allcolumns.length);
        ObjectArrayList ascolumns = new ObjectArrayList(allcolumns.length);
        ObjectArrayList dcolumns = new ObjectArrayList(allcolumns.length);
        ObjectArrayList dt4columns = new ObjectArrayList(allcolumns.length);
        ObjectArrayList ast4columns = new ObjectArrayList(allcolumns.length);
        ObjectArrayList dlet = new ObjectArrayList(allcolumns.length);
        ObjectArrayList dtcolumns = new ObjectArrayList();
        Column fln = null;

        for (int i = 0; i < allcolumns.length; i++) {
            Column _columns = allcolumns[i];
            Column _tempcol = (Column) _columns.clone();

            switch (_columns.getColumnKind()) {
                case 1:
                    if (_columns.isNoSqlLob()) {
                        fln = _tempcol;

                        break;
                    }

                    ast2columns.append(_tempcol);
                    dt2columns.append(_columns);
                    dlet.append(_tempcol);

                    break;

                case 2:
                    dcolumns.append(_tempcol);
                    ascolumns.append(_columns);
                    dlet.append(_tempcol);

                    break;

                case 4:
                    ast4columns.append(_tempcol);
                    dt4columns.append(_columns);
                    dtcolumns.append(_tempcol);

                    break;

                default:
                    break;
            }
        }

        ObjectArrayList layout = LobStore.extractLobColumns(dlet,
                dtcolumns, fln, false, _session.getConnectionProperties());

        int oldlet = ascolumns.size();

        ast4columns.insertAll(0, dcolumns);
        dt4columns.insertAll(0, ascolumns);

        AbstractTable rtp = null;

        try {
            _copyCount = alterTableStep(um_sc_key,
            	false, _target, dlet, layout,
            	_allowLowerCase, _limit,
                    _session.getConnectionProperties(),
                    _session);

            rtp = createTempTable(openMode,
                    _target, _limit,
                    _session.getConnectionProperties(),
                    _session);

            rtp.initialize(_limit,
            		_session.getConnectionProperties());

            Column[] copied4columns = new Column[ast4columns.size()];

            for (int i = 0; i < copied4columns.length; i++) {
                copied4columns[i] = rtp.lookupColumnByName(((Column) ast4columns
                            .get(i)).asString());
            }

            Column[] copied2columns = new Column[ast2columns.size()];

            for (int i = 0; i < copied2columns.length; i++) {
                copied2columns[i] = rtp.lookupColumnByName(((Column) ast2columns
                            .get(i)).asString());
            }

            copyTable(rtp, dt2columns,
                copied2columns, dt4columns,
                copied4columns, oldlet,
                _session.sessionState,
                _session.getConnectionProperties());
        } finally {
            if (rtp != null) {
                rtp.acquireRange(_limit, -1);
            }
        }

        ObjectArrayList v = getConstraintsMap(_session.getConnectionProperties());

        if (v != null) {
            StringBuffer constraintSql = new StringBuffer();

            for (int i = 0; i < v.size(); i++) {
                ArchiveNode constraintFile = (ArchiveNode) v.get(i++);
                String _e = constraintFile.getBaseName();
                String _v = getFile().getBaseName();

                // Files named after the table follow the new name.
                if (_e.toLowerCase().startsWith(_v.toLowerCase())) {
                    String newName;

                    if (_e.length() == _v.length()) {
                        newName = _target.getBaseName();
                    } else {
                        newName = _target.getBaseName() +
                            _e.substring(_v.length());
                    }

                    constraintFile = constraintFile.resolveSibling(newName,
                            constraintFile.getExtension());
                }

                ObjectArrayList _mv = (ObjectArrayList) v.get(i);

                if (_mv.size() > 0) {
                    constraintSql.append(Condition.buildSql(_name,
                            null, constraintFile, _mv,
                            _session.getConnectionProperties()));
                }
            }

            if (constraintSql.length() > 0) {
                // All constraint SQL runs as one update on a statement of the session, and its
                // count is added to the copied rows; the statement closes even if the update
                // fails.
                Statement stmt = _session.createStatement();
                try {
                    _copyCount += stmt.executeUpdate(constraintSql.toString());
                } finally {
                    stmt.close();
                }
            }
        }

        return _copyCount;
    }

    protected String getStoreName() {
        // A shared file with base "SALES" holding table "Q1" gives "Q1" here, but "SALES_Q1" from
        // getQualifiedStoreName; a single-table file gives "SALES" in both.
        return isSingleTableFile() ? getFile().getBaseName() : getName();
    }

    protected String getQualifiedStoreName() {
        return isSingleTableFile() ? getFile().getBaseName() :
            getFile().getBaseName() + '_' + getName();
    }

    protected String qualifyName(String _name) {
        return isSingleTableFile() ? _name :
            getFile().getBaseName() + '_' + _name;
    }

    /**
     * Removes the constraints that depend on the column.
     *
     * @param _c pairs of a file and its constraints.
     * @param _op the ALTER operation.
     * @param _column the affected column.
     */
    protected void dropConstraints(ObjectArrayList _c, int _op,
        Column _column) {
        // The list holds pairs of a file and its constraints, so the first increment skips the
        // file and the loop's own increment moves on to the next pair. Only operation 73 removes a
        // matching constraint; the list is scanned backwards so removals do not shift unchecked
        // entries.
        if (_c != null) {
            for (int i = 0; i < _c.size(); i++) {
                i++;

                ObjectArrayList _mv = (ObjectArrayList) _c.get(i);

                for (int j = _mv.size() - 1; j >= 0; j--) {
                    if (matchesConstraint((FilteredIndex) _mv.get(j),
                                _column)) {
                        switch (_op) {
                            case 73:
                                _mv.removeAt(j);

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
     * Finishes the data file and releases it.
     */
    protected int finishDataFile(BaseConnection _c,
        ConnectionSettings _settings)
        throws SQLException {
        int _rc = 0;

        // Returns the result of flushState and drops the data file; with no data file the result
        // is 0.
        if (dataFile != null) {
            _rc = dataFile.flushState();
            dataFile = null;
        }

        return _rc;
    }

    protected int findDataFileIndex(String _name) throws SQLException {
        if (dataFile != null) {
            // The name is qualified with the file's base name when the file holds several tables.
            return dataFile.writeEntry(qualifyName(_name));
        } else {
            return 0;
        }
    }

    protected void updateRenamedColumns(ObjectArrayList _columns, ConnectionSettings _session)
            throws SQLException {
    }

    protected Column[] getColumnsForAlter() {
        throw new UnsupportedOperationException(
            "Not supported yet for alter table.");
    }

    protected int alterTableStep(int _depth,
        boolean _consIndexCreationtializing,
        ArchiveNode _name, ObjectArrayList _at1columns0,
        ObjectArrayList _ast4columns,
        boolean _allowLowerCase, int _op,
        ConnectionSettings _settings, BaseConnection _session)
        throws SQLException {
        throw new UnsupportedOperationException(
            "Not supported yet for alter table.");
    }

    protected AbstractTable createTempTable(int _depth, ArchiveNode _name, int _extensionOp, ConnectionSettings _settings, BaseConnection _session)
        throws SQLException {
        throw new UnsupportedOperationException(
            "Not supported yet for alter table.");
    }

    protected void copyTable(AbstractTable _name,
        ObjectArrayList _ca, Column[] _d,
        ObjectArrayList _ast4columns, Column[] _useRecno,
        int  _tree, LockManager _lockManager,
        ConnectionSettings _settings) throws SQLException {
        throw new UnsupportedOperationException(
            "Not supported yet for alter table.");
    }

    protected ObjectArrayList getConstraintsMap(ConnectionSettings _settings)
        throws SQLException {
        // Returns null by default, so alterTable and createTableCopy build no constraint SQL.
        return null;
    }

    /**
     * Checks whether the constraint depends on the column.
     */
    protected boolean matchesConstraint(FilteredIndex _c, Column _sourceColumn) {
        return false;
    }

    protected int getStorageType(ArchiveNode _file, ConnectionSettings _settings) {
        return 101;
    }

    protected BaseNode[] buildColumns(int _objectType,
        AbstractLobStream[] arr, int _operationCode,
        ConnectionSettings _settings)
        throws SQLException {
        return IndexTag.loadChildren(arr, _operationCode,
                (short) 48, _settings, _settings.charsetName);
    }

    protected abstract void bulkInsert(RowWriter _rowAppender, ArchiveNode _d,
        CachedTable _source, int  _tree,
            ConnectionSettings _settings)
            throws SQLException;

    protected abstract RowSource getIoLock();

    /** Whether the table keeps its queries' results in its query cache; a row source looked up by key keeps none. */
    protected boolean isCacheEnabled() {
        return true;
    }

    protected abstract void updateRecordValue(long _r_id, Object _val);

    /**
     * Checks the unique index for a record with the same key value.
     *
     * @throws SQLException if another record holds the key.
     */
    protected void insertUniqueRow(TableHandle _c,
            CachedTable _maxi, long _r_id,
            Object _modority, Object _Record, int num,
            String _settings)
            throws SQLException {
        // The index lock is taken first and closed in finally on every path, including the early
        // returns.
        CloseableHandle _lock = _maxi.lock(openMode,
        		false, num);

        try {
            Object _v;
            // The new record value is written and the key evaluated under the same I/O lock, so
            // the evaluation sees this record.
            synchronized(getIoLock()) {
                updateRecordValue(_r_id, _Record);
                // Records that don't match a partial index are ignored.
                if(_maxi.getCondition() != null &&
                    !ExpressionUtil.evaluateBoolean(_maxi.getCondition(), _maxi.getContext(),
                        _settings)) {
                    return;
                }

                _v = ExpressionUtil.evaluate(_maxi.getExpression(),
                        _maxi.getContext(),
                        _settings);
            }

            // With an old record present its key is evaluated too; when the old record also falls
            // in the index and the key is unchanged, no duplicate check is needed.
            if (_modority != null) {
                synchronized(getIoLock()) {
                    updateRecordValue(_r_id, _modority);

                    // The key value is unchanged.
                    if ((_maxi.getCondition() == null ||
                        ExpressionUtil.evaluateBoolean(_maxi.getCondition(), _maxi.getContext(),
                        _settings)) &&
                        ValueConverter.valueEquals(_v, ExpressionUtil.evaluate(_maxi.getExpression(),
                        _maxi.getContext(),
                        _settings), false)) {
                        return;
                    }
                }
            }

            byte[] _key_minb = _maxi.toBytes(_v,
                  _settings);

            // A found id of 0 means no record holds the key.
            long _id_minpref = _maxi.find(_key_minb);

            // Buffered result sets and change-tracking tables can override the index lookup result.
            if (_c instanceof BufferedResultSet) {
                _id_minpref = ((BufferedResultSet) _c).updateRow(_maxi,
                        (int) _id_minpref, _key_minb, _v, _settings);
            } else if (_c instanceof ChangeTrackingTable) {
                _id_minpref = ((ChangeTrackingTable) _c).
                    commitRow(_maxi, _id_minpref,
                        _key_minb, _v, _settings);
            }

            // A conflict needs a different record: if find returns 42 for record 42 the insert
            // passes, but 17 fails.
            if ((_id_minpref != 0L) && (_id_minpref != _r_id)) {
                throw SqlErrors.create("Failed to insert a duplicate key for conflict with record " +
                    		_id_minpref, 143360);
            }
        } finally {
            CloseableHandle.closeHandle(_lock);
        }
    }

    protected final void detachCursor(TableHandle _own) {
        if(_own instanceof RowVisitorTarget) {
            removeOpenCursor((RowVisitorTarget)_own);
        }
    }

    public abstract void applyUpdates(PendingOperation _batch) throws SQLException;

    public abstract void processUpdates(PendingOperation _batch, boolean _aggressiveLocking)
        throws SQLException;

    /**
     * Clears the query cache and makes the other open cursors wait on a new
     * lock manager.
     */
    protected void closeOtherCursors(TableHandle _own) throws SQLException {
        // The query cache is cleared on every call, even when no other cursor is open.
        if(queryCache != null) queryCache.clear();

        // The rest runs only when at least one open cursor is not the caller's own.
        if((openCursors.size() != 0) &&
            ((openCursors.size() > 1) ||
            ((openCursors.size() == 1) &&
            (openCursors.get(0) != _own)))) {
            LockManager list = new LockManager(this);
            RowVisitorTarget _cursor;

            if(openCursors.size() > 0) {
                addListener(list);
                synchronized (openCursors) {
                    // Every other cursor is removed, gets the new manager and joins its queue; the
                    // caller's cursor is appended again at the end, which the backward loop has
                    // already passed.
                    for(int i = openCursors.size() - 1; i >= 0; i--) {
                        _cursor = (RowVisitorTarget)openCursors.removeAndGet(i);

                        if(_cursor == _own) {
                            openCursors.append(_cursor);
                        } else {
                            _cursor.setLockManager(list);
                            list.enqueueWaiter(_cursor);
                        }
                    }
                }
            }
        }
    }

    protected final void addOpenCursor(RowVisitorTarget _cursor)
    {
        synchronized (openCursors) {
            openCursors.append(_cursor);
        }
    }

    protected final void removeOpenCursor(RowVisitorTarget _cursor) {
        synchronized(openCursors) {
            openCursors.indexOf(_cursor);
        }
    }

    private void addListener(LockManager list) {
        synchronized(listeners) {
            listeners.append(list);
        }
    }

    /** The number of its rows, counted again where asked, waiting up to the msecs for a locked table. */
    public abstract long getRowCount(boolean exact, int limit) throws SQLException;

    protected final void removeListener(LockManager _la) {
        synchronized (listeners) {
            listeners.indexOf(_la);
        }
    }

    final boolean hasListeners() {
        return listeners.size() > 0;
    }

    protected final void notifyListeners(FieldValue _log) {
        synchronized(listeners) {
            // Each registered LockManager receives the change as a pending entry.
            for (int i = 0; i < listeners.size(); i++) {
                ((LockManager)listeners.get(i)).addPending(_log);
            }
        }
    }

    protected final void notifyRowChange(long _rowid) {
        // The size is checked before synchronizing so that a table with no listeners skips the
        // lock.
        if(listeners.size() > 0) {
            synchronized (listeners) {
                for (int i = 0; i < listeners.size(); i++) {
                    ((LockManager)listeners.get(i)).lockKey(ValueConverter.boxLong(_rowid));
                }
            }
        }
    }

    protected boolean isSupported(ConnectionSettings b) {
        return true;
    }

    protected boolean isBusy() throws SQLException {
        return false;
    }

    protected Object getProperty(String _name_v)
        throws SQLException {
        return null;
    }

    protected ObjectArrayList listKeys(int i, boolean c, String _dbname)
    throws SQLException {
        return new ObjectArrayList(0);
    }

    protected void prepareIndexes(boolean _deep, boolean _loadingKnots,
        int num, ConnectionSettings _currentDatabase)
        throws SQLException {
    }

    protected void prepareTableAccess(WritableTable _fl, int _operation, int _proposedAccessMode,
            int _lockGranularity, ConnectionSettings _settings,
                                      boolean _invokerInstance)
    throws SQLException {
        // Initialization, timeout and index preparation come before the handle is touched; the
        // database name is copied only when the handle has none, and the operation is set last.
        initialize(_proposedAccessMode, _settings);
        setTimeout(_proposedAccessMode);
        prepareIndexes(_invokerInstance, false,
            _proposedAccessMode, _settings);

        if ((getDbName() != null) && (_fl.tableHandle.getDatabaseName() == null)) {
            _fl.tableHandle.setDatabaseName(getDbName());
        }

        _fl.setOperation(_operation);
    }

    protected int getTypeCode() throws SQLException {
        return 8;
    }

    /**
     * Checks whether a file can be created at the given path.
     *
     * @return false if the file exists and this is allowed by the caller.
     *
     * @throws SQLException if a directory or an existing file is in the way.
     */
    public static boolean checkCreateFile(int _operation, boolean _shouldNotExist, ArchiveNode um, boolean _oddpos)
        throws SQLException {
        // Only a writable path is checked; otherwise the file counts as creatable.
        if(um.isWritable()) {
            if(!um.isRegularFile()) {
                throw SqlErrors.create(TypedNode.getOperationName(_operation) + " failed because " + um + " is a directory with the same name.",
                    245760);
            }

            if(_shouldNotExist) {
                return false;
            }

            // As && binds tighter than ||, the test is (_oddpos and no TMP prefix) or non-empty.
            // With _oddpos, an empty "TMPX" passes and an empty "DATA" fails; any file with length
            // 10 fails.
            if(_oddpos && !um.getBaseName().startsWith("TMP") || (um.getLength() > 0L)) {
                throw SqlErrors.create(TypedNode.getOperationName(_operation) +
                    " failed because " + um +
                       " exists.", 786710);
            }
        }

        return true;
    }

    /**
     * Checks whether the given path is an existing regular file.
     *
     * @return whether the file exists.
     */
    public static boolean checkFileState(int _operation, boolean _shouldNotExist, ArchiveNode um)
        throws SQLException {
        // A regular file gives true, a directory always fails, and a missing file fails unless
        // _shouldNotExist is set, in which case the result is false.
        if(um.isRegularFile()) return true;
        else {
            if(um.isDirectory()) {
                throw SqlErrors.create("Failed to " + TypedNode.getOperationName(_operation) + " " + um + " because it is a directory, not a file.", 212992);
            } else if(!_shouldNotExist) {
                throw SqlErrors.create("Failed to  " + TypedNode.getOperationName(_operation) + " " + um + " because it doesn't exist.", 212992);
            }
        }

        return false;
    }
}
