/*
 * Base for table backends that layers record locking, change listeners, cursor pooling and cached
 * index lookups over TableBackend, leaving record encoding, key layout and I/O to subclasses.
 * lockMap maps a record key to the DataRegion that locks it, and the shared empty key stands for a
 * lock on the whole table, which isLocked, acquireRecordLock and waitForLock all consult.
 * Statements registered with addListener are moved onto a RowChangeTracker when another statement
 * flushes, and the trackers in dvListeners then receive notifyRowChanged and notifyRowDeleted
 * calls. getCursor takes SeekState cursors out of planCache and cacheQuery puts them back.
 */
package com.valsalia.sql;

import com.valsalia.expr.ExpressionUtil;
import com.valsalia.expr.SqlPredicate;
import com.valsalia.global.SQLState;
import com.valsalia.binary.BinaryData;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class TableHandle extends TableBackend {

    protected abstract byte[] decodeBlock(byte[] data, int start) throws SQLException;

    /**
     * Rewinds data and reads up to size records starting at key d, returning whether any record
     * was read. A NullPointerException during the read is reported as an SQLException that
     * suggests the table is closed.
     */
    protected boolean loadRecord(Database ss, byte[] d, SeekState data, int size, int fd) throws SQLException {
        try {
            data.position = 0;
            data.count = 0;
            data.setWindow(0, size);
            data.count = readRecords(ss, d, size, data.keys, data, fd);
            return data.count > 0;
        } catch (NullPointerException e) {
            throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }

    /**
     * Returns how many records were placed in data; loadRecord stores that number in data.count.
     */
    protected abstract int readRecords(Database ss, byte[] start, int size, byte[][] keys, SeekState data, int fd) throws SQLException;

    protected abstract byte[] fetchRecord(RecordStatement rec, byte[] a, SeekState b,
            int[] s, Object[] v, Object[] t, int[] key, boolean seek, int rr, int bb,
            String z) throws SQLException;

    protected abstract boolean acquireLock(RecordStatement rec, byte[] a, boolean ss, int d, String z) throws SQLException;

    /**
     * Only a null key counts as empty here; openLink applies this to the first loaded record.
     */
    protected boolean isNullKey(byte[] recordKey) {
        return recordKey == null;
    }



    /**
     * Maps a record key to its DataRegion lock; the key ProtocolConstants.emptyBytes holds the
     * table-wide lock.
     */
    private com.valsalia.global.ObjectHashTable lockMap = new com.valsalia.global.ObjectHashTable(100);

    /**
     * Statements registered by addListener; onFlush moves all but the flushing one onto a tracker.
     */
    private com.valsalia.global.LinkedList listeners = new com.valsalia.global.LinkedList();
    /**
     * RowChangeTrackers made by onFlush, which receive row change and delete notices.
     */
    private com.valsalia.global.ObjectArrayList dvListeners = new com.valsalia.global.ObjectArrayList();

    /**
     * Idle SeekState cursors keyed by fetch size, flags and mode, one per key.
     */
    private com.valsalia.global.ObjectHashTable planCache = new com.valsalia.global.ObjectHashTable();

    protected TableHandle(String file, String name, int auto, int flags, int count, int cache) throws
            SQLException {
        super(file, name, auto, flags, count, cache);
    }

    /**
     * Passed with getNextOffset() to lockRegion to choose the region locked for a key.
     */
    protected abstract long seekOffset(byte[] a) throws SQLException;

    protected abstract long getNextOffset() throws SQLException;

    protected abstract com.valsalia.concurrent.LargeObjectAccess getLockFactory() throws SQLException;


    /**
     * True if the record or the whole table is locked by anyone, the caller included.
     */
    protected boolean isLocked(byte[] recordKey) throws SQLException {
        return lockMap.get(recordKey) != null || lockMap.get(com.valsalia.global.ProtocolConstants.emptyBytes) != null;
    }

    /**
     * Returns null when owner, or a connection whose session is owner, already owns the record
     * lock or the table lock. A table lock held by another owner fails at once. Otherwise the
     * record's byte region is locked and the new lock returned.
     */
    protected com.valsalia.concurrent.DataRegion acquireRecordLock(Object owner, byte[] recordKey, boolean shared, int timeout) throws
            SQLException {
        try {
            // A record lock held by another owner does not fail here; lockRegion is tried, and its
            // failure is reported in the catch below.
            com.valsalia.concurrent.DataRegion l = (com.valsalia.concurrent.DataRegion) lockMap.get(recordKey);
            if (l != null) {
                if (l.getOwner() == owner) {
                    return null;
                }
                if (l.getOwner() instanceof InternalConnection) {
                    if (((InternalConnection) l.getOwner()).session == owner) {
                        return null;
                    }
                }
            } else {
                l = (com.valsalia.concurrent.DataRegion) lockMap.get(com.valsalia.global.ProtocolConstants.emptyBytes);
                if (l != null) {
                    if (l.getOwner() == owner) {
                        return null;
                    }
                    if (l.getOwner() instanceof InternalConnection) {
                        if (((InternalConnection) l.getOwner()).session == owner) {
                            return null;
                        }
                    }
                    throw SQLState.SQLException("Table " + getTableName() + " has been locked by another process",
                            270338);
                }
            }
            // The new lock is recorded in lockMap so isLocked, waitForLock and the release methods
            // can find it.
            l = getLockFactory().lockRegion(owner, seekOffset(recordKey), getNextOffset(), shared, timeout);
            lockMap.put(com.valsalia.global.ArrayUtils.copyBytes(recordKey), l);
            return l;
        } catch (SQLException e) {
            throw SQLState.SQLException((recordKey == com.valsalia.global.ProtocolConstants.emptyBytes ? "Table header " : "Rowid " + com.valsalia.global.ObjectUtils.toHex(recordKey, null)) + " in " + getTableName() + " has been locked by another process",
                                        270338);
        }
    }

    /**
     * @param database   Database that is waiting for the lock.
     * @param recordKey  The key of the record to wait for.
     * @param timeout    The amount of milliseconds to wait.
     * @return     Returns true if the record is still locked by another owner after waiting.
     */
    protected boolean waitForLock(Database database, byte[] recordKey, int timeout) throws SQLException {
        // An owner that already holds the record or table lock gets false at once, without
        // polling.
        com.valsalia.concurrent.DataRegion l = (com.valsalia.concurrent.DataRegion) lockMap.get(recordKey);
        if (l != null) {
            if (l.getOwner() == database) {
                return false;
            }
            if (l.getOwner() instanceof InternalConnection) {
                if (((InternalConnection) l.getOwner()).session == database) {
                    return false;
                }
            }
        } else {
            l = (com.valsalia.concurrent.DataRegion) lockMap.get(com.valsalia.global.ProtocolConstants.emptyBytes);
            if (l != null) {
                if (l.getOwner() == database) {
                    return false;
                }
                if (l.getOwner() instanceof InternalConnection) {
                    if (((InternalConnection) l.getOwner()).session == database) {
                        return false;
                    }
                }
            }
        }
        // Polls every 5 ms, taking 5 from timeout each time. For timeout = 12 it sleeps three times
        // (timeout = 7, 2, -3) and then returns true if still locked. An interrupt is ignored and
        // polling goes on.
        while (isLocked(recordKey)) {
            if (timeout <= 0) {
                return true;
            }
            timeout -= 5;
            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
            }
        }
        return false;
    }

    /**
     * A null lock, such as acquireRecordLock returns when the owner already holds the lock, is
     * ignored. The map entry is removed before the region is released.
     */
    protected void releaseLock(byte[] recordKey, com.valsalia.concurrent.DataRegion lock) throws SQLException {
        if (lock != null) {
            lockMap.remove(recordKey);
            com.valsalia.concurrent.DataRegion.release(lock);
        }
    }


    /**
     * Releases recordKey's lock when owner, or a connection whose session is owner, owns it.
     * Returns false only when the release throws; returns true when there was no lock.
     */
    protected boolean encodeValue(Object owner, byte[] recordKey) {
        com.valsalia.concurrent.DataRegion l;
        // The removal, the owner test and any putting back happen under the lockMap monitor, which
        // closeCache and fillRows also hold, so they never see the entry briefly missing.
        synchronized (lockMap) {
            l = (com.valsalia.concurrent.DataRegion) lockMap.remove(recordKey);
            // a lock held by another owner is put back
            if (l != null && l.getOwner() != owner
                    && (!(l.getOwner() instanceof InternalConnection)
                        || ((InternalConnection) l.getOwner()).session != owner)) {
                lockMap.put(com.valsalia.global.ArrayUtils.copyBytes(recordKey), l);
                l = null;
            }
        }
        if (l != null) {
            try {
                com.valsalia.concurrent.DataRegion.release(l);
            } catch (SQLException e) {
                return false;
            }
        }
        return true;
    }


    /**
     * Frees the locks held by the statement's source, then stops the statement from receiving
     * onFlush trackers.
     */
    protected void flushCache(AbstractTableStatement i) {
        releaseValue(i.source);
        if (i instanceof AbstractTableStatement) {
            removeListener(i);
        }
    }

    /**
     * Release all record locks held by the given owner.
     *
     * @param o The lock owner.
     */
    protected void releaseValue(Object o) {
        // Works on a snapshot of the keys and matches owners by identity only, unlike encodeValue,
        // which also accepts a connection whose session is the owner. A failed release is ignored
        // so the remaining locks are still tried.
        if (lockMap.size() > 0) {
            Object[] locks = lockMap.keys();
            for (int i = 0; i < locks.length; i++) {
                com.valsalia.concurrent.DataRegion m = (com.valsalia.concurrent.DataRegion) lockMap.get(locks[i]);
                if (m != null && m.getOwner() == o) {
                    try {
                        releaseLock((byte[]) locks[i], m);
                    } catch (SQLException ex) {
                    }
                }
            }
        }
    }

    @Override
    public boolean isClosable() {
        // A table that holds any record or table lock is never closable.
        return super.isClosable() && lockMap.size() == 0;
    }

    @Override
    public void closeCache() throws SQLException {
        // The values are taken and the map cleared under one monitor, then released outside it; a
        // failed release is skipped so the rest still run.
        super.closeCache();
        if (lockMap.size() > 0) {
            Object[] locks;
            synchronized (lockMap) {
                locks = lockMap.values();
                lockMap.clear();
            }
            for (int i = 0; i < locks.length; i++) {
                try {
                    com.valsalia.concurrent.DataRegion.release((com.valsalia.concurrent.DataRegion) locks[i]);
                } catch (SQLException ex2) {
                }
            }
        }
    }

    protected abstract boolean isLongKey(byte[] k);

    protected abstract boolean isCaseKey(byte[] k);

    protected abstract byte[] getLastKey();

    protected abstract byte[] getFirstKey();

    /**
     * Record number reported by fillRows and toResultSet for a lock's key.
     */
    protected abstract int getRecordNumber(byte[] key) throws SQLException;

    protected abstract int getKeyLength(byte[] key);

    protected abstract int getKeyHash(byte[] key);

    protected abstract byte[] buildKey(int record, int offset) throws SQLException;

    /** Readies the table for a run of row writes (RecordStatement's loads and added rows). */
    protected abstract void prepareWrite() throws SQLException;

    /** Hands a statement's update callback to the table (RecordStatement.applyEvent). */
    protected abstract void apply(UpdateCallback operator) throws SQLException;

    /**
     * Adds one RecordEntry per held lock. Keys and values are read under one monitor so that index i
     * pairs them.
     */
    public void fillRows(Vector results) throws SQLException {
        // A read-only table, or one with no locks, adds nothing.
        if (isReadOnly() || lockMap.size() == 0) {
            return;
        }
        Object[] keys, locks;
        synchronized (lockMap) {
            keys = lockMap.keys();
            locks = lockMap.values();
        }
        for (int i = 0; i < keys.length; i++) {
            byte[] key = (byte[]) keys[i];
            // Each entry records the lock's owner, this table, the key, its record number and
            // getLockStatus().
            results.addElement(
                    new RecordEntry( ( (com.valsalia.concurrent.DataRegion) locks[i]).getOwner(), this, key,
                                  getRecordNumber(key), getLockStatus()));
        }
    }

    /**
     * Columns: record number, then the getFlags() table columns, then the status label, then the
     * RecordEntry itself. With getFlags() = 3 that makes 6 columns. A record that cannot be read
     * leaves its field cells null.
     */
    protected ResultSet toResultSet(Vector keys, String l) throws SQLException {
        com.valsalia.sql.common.Column[] types = new com.valsalia.sql.common.Column[getFlags() + 3];
        types[0] = new ColumnInfo(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, l);
        for (int i = 0; i < getFlags(); i++) {
            types[1 + i] = getColumnType(i);
        }
        types[getFlags() + 1] = new ColumnInfo(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, l);
        types[getFlags() + 2] = new ColumnInfo(null, 0, "STATUS", Types.JAVA_OBJECT, 1, 40, 0, l);
        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList(keys.size());
        if (keys.size() > 0) {
            // One cursor with a fetch size of 1 is reused for every row, and the field cells are
            // read from its current record.
            SeekState data = new SeekState(1, getFlags(), getMode(), isUpdatable());
            for (int i = 0; i < keys.size(); i++) {
                RecordEntry ref = (RecordEntry) keys.elementAt(i);
                Object[] row = new Object[types.length];
                row[0] = com.valsalia.global.ObjectUtils.toKeyValue(ref.index);
                if (readRecords(null, ref.key, 1, (byte[][]) null, data, 0) > 0) {
                    for (int h = 0; h < getFlags(); h++) {
                        row[1 + h] = readField(data.records[data.position], types[1 + h], 0, l);
                    }
                }
                row[getFlags() + 1] = ref.getLabel();
                row[getFlags() + 2] = ref;
                rows.add((Object) row);
            }
        }
        return new StatementResult(types, rows, true, 0, l);
    }


    /**
     * openLink opens a range with openIndexCursor, tests it with checkIndex and scans it with
     * createIndexScan.
     */
    protected abstract RowData openIndexCursor(int a, Condition q, String name) throws SQLException;


    protected abstract boolean checkIndex(int i, RowData c, String catalog) throws SQLException;

    /**
     * Create a ColumnCursor object based on the given RowData cursor.
     */
    protected abstract ColumnCursor createIndexScan(int i, Condition d, RowData c, String catalog) throws SQLException;


    /**
     * Returns a cursor over the records matching twi through an index, taking it from the cache
     * when possible. The index is the position of twi.sql in lock; if it is missing, an internal
     * error is thrown. The cache key combines twi with its range, so the same condition over a
     * different range is cached separately.
     */
    protected ColumnCursor openLink(UpdateCallback ds, Condition twi, int c, int seek, String catalog, boolean b) throws SQLException {
        ensureLoaded();
        int index = lock.indexOf(twi.sql);
        if (index < 0) {
            throw SQLState.SQLException("Inner error on query with index expression", 393216);
        }
        RowData range;
        // A RowData already on the right side is used as the range; otherwise the index opens one.
        if (twi.right instanceof RowData) {
            range = (RowData) twi.right;
        } else {
            range = openIndexCursor(index, twi, catalog);
        }

        String key = Condition.keyOf(twi, range).toString();
        ColumnCursor result = getCacheEntry(key, twi.uncacheable);
        // A cached cursor is returned as is, with no index check or filtering.
        if (result != null) {
            return result;
        }
        boolean done = false;
        try {
            if (checkIndex(index, range, catalog)) {
                result = createIndexScan(index, twi, range, catalog);
                // With materialize set, each key is loaded into ds, which must be a SeekState. A
                // key is kept only if a record loaded, its first record is not a null key and twi
                // holds; the kept keys become a fixed ConcatExpression of the scan's type.
                if (twi.materialize) {
                    // keep only the rows that pass the filter
                    BinaryData lm = new BinaryData(1000);
                    SeekState data = (SeekState) ds;
                    result.reset();
                    while (result.next()) {
                        if (loadRecord(null, result.getBytes(), data, 1, seek) &&
                            !isNullKey(data.records[0]) &&
                            ExpressionUtil.checkCondition(twi, c, catalog)) {
                            lm.add(result.getBytes());
                        }
                    }
                    result = new ConcatExpression(key, lm, result.type);
                }
            } else {
                // When checkIndex returns false, an empty row set is returned and cached under the
                // key.
                result = EmptyRowSet.create(key);
            }
            // done is set only after the result is built, so the finally block caches nothing when
            // an exception escapes, and nothing for an uncacheable condition.
            done = true;
            return result;
        } finally {
            if (done && !twi.uncacheable) {
                putCacheEntry(key, result);
            }
        }
    }

    /**
     * Converts a raw record into the value of column c; toResultSet calls it for each table
     * column.
     */
    protected abstract Object readField(byte[] a, com.valsalia.sql.common.Column c, int rr, String l) throws
            SQLException;


    /**
     * Collects, in cursor order, the keys of mlm whose records load into ds and satisfy equ; limit
     * is passed to loadRecord as its fd argument.
     */
    public Object loadValue(UpdateCallback ds, ColumnCursor mlm, SqlPredicate equ, int c, int limit, String catalog) throws
            SQLException {
        BinaryData list = new BinaryData(mlm.getRowCountValue());
        mlm.reset();

        SeekState data = (SeekState) ds;
        while (mlm.next()) {
            if (loadRecord(null, mlm.getBytes(), data, 1, limit) &&
                ExpressionUtil.checkCondition(equ, c, catalog)) {
                list.add(mlm.getBytes());
            }
        }
        return list;
    }



    protected abstract byte[] encodeRecord(RecordStatement statement, int[] columns, Object[] values, int accessMode, String tableAlias,
                                           Object[] fields) throws SQLException;

    public abstract boolean insertRow(BytesLobValue data) throws SQLException;

    public abstract void deleteRow(BytesLobValue data) throws SQLException;

    public abstract void updateRow(BytesLobValue data, boolean i) throws SQLException;


    @Override
    protected void onFlush(AbstractTableStatement handler) {
        super.onFlush(handler);
        // Returns early when no statement listens or when the only listener is handler itself.
        if (listeners.size() == 0 || (listeners.size() <= 1 &&
                                      (listeners.size() != 1 ||
                                       listeners.get(0) == handler))) {
            return;
        }
        RowChangeTracker update = new RowChangeTracker(this);
        if (listeners.size() > 0) {
            registerDvListener(update);
            synchronized (listeners) {
                // Walks from the end so that removing at i leaves earlier indexes valid; handler
                // goes back into the list and every other statement moves to the tracker. For
                // example, listeners [A, H, B] with handler H: B and then A are attached, and the
                // list ends as [H].
                for (int i = listeners.size() - 1; i >= 0; i--) {
                    AbstractTableStatement statement = (AbstractTableStatement) listeners.removeAt(i);
                    if (statement == handler) {
                        listeners.add(statement);
                    } else {
                        statement.attach(update);
                        update.add(statement);
                    }
                }
            }
        }
    }

    protected void addListener(AbstractTableStatement r) {
        synchronized (listeners) {
            listeners.add(r);
        }
    }

    protected void removeListener(AbstractTableStatement r) {
        synchronized (listeners) {
            listeners.removeElement(r);
        }
    }

    private void registerDvListener(RowChangeTracker pkl) {
        synchronized (dvListeners) {
            dvListeners.add(pkl);
        }
    }

    protected void unregisterDvListener(RowChangeTracker pkl) {
        synchronized (dvListeners) {
            dvListeners.removeElement(pkl);
        }
    }

    protected void notifyRowChanged(byte[] oldkey, byte[] newkey) {
        if (dvListeners.size() > 0) {
            // Each tracker gets the same BytePairKey of old and new key. The size check outside
            // the monitor skips locking when there is no tracker.
            BytePairKey key = new BytePairKey(oldkey, newkey, null);
            synchronized (dvListeners) {
                for (int i = 0; i < dvListeners.size(); i++) {
                    ( (RowChangeTracker) dvListeners.get(i)).notifyChanged(key);
                }
            }
        }
    }

    protected void notifyRowDeleted(byte[] oldkey) {
        if (dvListeners.size() > 0) {
            synchronized (dvListeners) {
                // Each tracker is told the deleted key under the dvListeners monitor.
                for (int i = 0; i < dvListeners.size(); i++) {
                    ( (RowChangeTracker) dvListeners.get(i)).notifyDeleted(oldkey);
                }
            }
        }
    }

    /**
     * Passed to every SeekState this class builds.
     */
    public boolean isUpdatable() {
        return false;
    }

    /**
     * Fetch size getCursor uses when it is asked for a non-positive one.
     */
    protected abstract int getDefaultFetchSize();

    /** Whether the fetched record is marked deleted. */
    protected abstract boolean isDeleted(byte[] record) throws SQLException;

    /** Whether the fetched record carries the record-status flag. */
    protected abstract boolean isFlagged(byte[] record) throws SQLException;

    /** A read-only table holds no record locks to report. */
    protected abstract boolean isReadOnly();

    /**
     * Return a pooled or new cursor for this table instance.
     *
     * @param source The requesting statement; not used.
     * @param rows Fetch size; a non-positive value selects the default.
     * @return Returns a new or pooled SeekState object. The return
     * object will always be <b>not-null</b>.
     */
    public SeekState getCursor(AbstractTableStatement source, int rows) {
        if (rows <= 0) {
            rows = getDefaultFetchSize();
        }
        // The key is three chars: the fetch size, getFlags() and getMode(), each cast to char. A
        // rows value of 0 or less is replaced by getDefaultFetchSize() first.
        StringBuffer sb = new StringBuffer(3);
        sb.append( (char) rows);
        sb.append( (char) getFlags());
        sb.append( (char) getMode());
        String key = sb.toString();
        SeekState result;
        synchronized (planCache) {
            // Removing the pooled cursor hands it to one caller only; a reused cursor has count
            // reset to 0 and ready cleared.
            result = (SeekState) planCache.remove(key);
            if (result == null) {
                result = new SeekState(rows, getFlags(), getMode(), isUpdatable());
            } else {
                result.count = 0;
                result.ready = false;
            }
        }
        return result;
    }


    /**
     * Returns a cursor to the pool under a key built from its rows, cols and stride; getCursor
     * finds it again only when those equal the chars of its own rows, getFlags() and getMode(). A
     * cursor already pooled under the same key is replaced.
     */
    protected void cacheQuery(SeekState ps) {
        if (ps != null) {
            StringBuffer sb = new StringBuffer(3);
            sb.append( (char) ps.rows);
            sb.append( (char) ps.cols);
            sb.append( (char) ps.stride);
            String key = sb.toString();
            synchronized (planCache) {
                // Once the pool holds more than 50 entries it is dropped entirely before adding,
                // so it never holds more than 51.
                if (planCache.size() > 50) {
                    planCache.clear();
                }
                planCache.put(key, ps);
            }
        }
    }
}
