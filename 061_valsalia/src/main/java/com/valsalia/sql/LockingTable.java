/*
 * Adds row-level locking, index cursor caching and change notification to a table whose storage is
 * supplied by subclasses through the abstract read, lock and index methods. Locks live in one
 * KeyedCache keyed by row id, with a table-wide lock under Constants.HEADER. A caller counts as
 * owner when it is the lock's owner, or when that owner is an AbstractConnection whose state is
 * the caller. lockRecord waits out a foreign header lock, then asks acquireLock and records the
 * result; matchesKey, removeLock, evict and releaseResource take entries out and release them.
 * BytesRecord buffers are lent by getStatement and returned by cacheStatement, and flushIfDirty
 * moves other open statements onto a RowSink that the notify methods feed.
 */
package com.valsalia.sql;

import com.valsalia.collection.RowBuffer;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.RowFormat;
import com.valsalia.storage.FileLock;
import com.valsalia.storage.DatabaseConfig;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class LockingTable extends AbstractTable {

    /**
     * Resets the record's position, count and row state for size rows, then lets readColumns fill
     * it; the return value says whether at least one row was read. A NullPointerException from the
     * read is reported as an SQLException hinting at a closed table.
     */
    protected boolean fetchRecord(ConnectionHandle stmt, byte[] rowid,
            BytesRecord record, int size, int timeout) throws SQLException {

        try {
            record.current = 0;
            record.count = 0;
            record.setRowState(0, size);
            record.count = readColumns(stmt, rowid, size,
                    record.keys, record, timeout);
            return record.count > 0;
        } catch (NullPointerException npe) {
            throw SQLState.SQLException(
                    "Maybe you are trying to access a closed table.",
                    393216);
        }
    }

    /**
     * Third part of the getStatement cache key and the mode handed to new BytesRecords.
     */
    protected int getBufferMode() {
        return 0;
    }

    /**
     * Reads the columns of a row into the given record.
     *
     * @return the number of rows read
     * @throws SQLException when executing the method failed
     */
    protected abstract int readColumns(ConnectionHandle stmt, byte[] rowid,
            int size, byte[][] columns, BytesRecord record, int timeout) throws SQLException;

    protected abstract byte[] transformBlock(byte[] block, int size) throws SQLException;

    protected static boolean isNull(byte[] block) {
        return block == null;
    }

    protected LockingTable(String name, String string, int bb, int bk, int limit, int ft, int pt)
            throws SQLException {
        super(name, string, bb, bk, limit, ft, pt);
    }

    protected abstract byte[] readRow(IndexTable index, byte[] key, BytesRecord record,
            int[] columns, Object[] values, Object[] previous, int[] flags, boolean check,
            DatabaseConfig config, String cs) throws SQLException;

    protected abstract boolean updateRow(IndexTable index, byte[] key,
            boolean apply, DatabaseConfig config, String cs) throws SQLException;

    protected abstract boolean hasLock(byte[] rowid);

    protected abstract FileLock acquireLock(Object owner, byte[] rowid,
            boolean exclusive, int timeout) throws SQLException;

    /**
     * Maps each locked row id to its FileLock. The entry under Constants.HEADER locks the whole
     * table and makes lockRecord wait for every row.
     */
    private com.valsalia.global.KeyedCache locks = new com.valsalia.global.KeyedCache(100);

    /**
     * True when the row itself or the table header has an entry, whoever owns it.
     */
    protected boolean isLocked(byte[] rowid) throws SQLException {
        return locks.get(rowid) != null
                || locks.get(com.valsalia.global.Constants.HEADER) != null;
    }

    /**
     * Returns null when the caller already owns the row's lock or the header lock, meaning there
     * is nothing new to release. Otherwise it returns, and also stores, the FileLock that
     * acquireLock produced. Any SQLException, including the wait timeout, is rethrown with a
     * message naming the header or the row id.
     */
    protected FileLock lockRecord(Object owner, byte[] rowid,
            boolean exclusive, int timeout) throws SQLException {

        try {
            FileLock obj = (FileLock) locks.get(rowid);

            // A row entry owned by someone else skips this wait and goes straight to acquireLock
            // with the timeout.
            if (obj == null) {
                int waited = 0;
                while (true) {
                    if ((obj = (FileLock) locks.get(
                            com.valsalia.global.Constants.HEADER)) != null) {
                        if (obj.getOwner() == owner
                                || obj.getOwner() instanceof AbstractConnection
                                && ((AbstractConnection) obj.getOwner()).state == owner)
                            return null;
                        // Polls every 5 ms and gives up once the waited total passes timeout. With
                        // timeout 12 it sleeps three times (waited reaches 5, 10 and 15) and then
                        // throws, after about 15 ms.
                        if (waited > timeout)
                            throw SQLState.SQLException("Table "
                                    + getTableName()
                                    + " has been locked by another process",
                                    721152);
                        waited += 5;
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException iex) {
                            // Restores the interrupt flag before reporting the table as locked.
                            Thread.currentThread().interrupt();
                            throw SQLState.SQLException("Table "
                                    + getTableName()
                                    + " has been locked by another process",
                                    721152);
                        }
                    } else {
                        break;
                    }
                }
            } else if (obj.getOwner() == owner
                    || obj.getOwner() instanceof AbstractConnection
                    && ((AbstractConnection) obj.getOwner()).state == owner)
                return null;

            obj = acquireLock(owner, rowid, exclusive, timeout);
            // Stored under KeyUtil.toKey(rowid) so that later lookups by an equal row id find it.
            locks.put(com.valsalia.global.KeyUtil.toKey(rowid), obj);
            return obj;
        } catch (SQLException se) {
            // This is a reference comparison, so only the Constants.HEADER array itself is named
            // as the table header.
            throw SQLState.SQLException((rowid == com.valsalia.global.Constants.HEADER
                    ? "Table header "
                    : "Rowid " + com.valsalia.global.Converter.bytesToString(rowid, null)) + " in "
                    + getTableName() + " has been locked by another process",
                    721152);
        }
    }

    /**
     * Returns false at once when the caller owns the row entry, or owns the header when the row
     * has no entry. Otherwise it polls isLocked every 5 ms, returning false when both locks are
     * gone and true when timeout runs out or the thread is interrupted; timeout 10 sleeps twice
     * before returning true.
     */
    protected boolean waitForLock(ConnectionHandle handle, byte[] rowid,
            int timeout) throws SQLException {
        FileLock obj = (FileLock) locks.get(rowid);

        if (obj != null) {
            if (obj.getOwner() == handle || obj.getOwner() instanceof AbstractConnection
                    && ((AbstractConnection) obj.getOwner()).state == handle)
                return false;
        } else {
            obj = (FileLock) locks.get(com.valsalia.global.Constants.HEADER);
            if (obj != null && (obj.getOwner() == handle || obj.getOwner() instanceof AbstractConnection
                    && ((AbstractConnection) obj.getOwner()).state == handle))
                return false;
        }

        while (isLocked(rowid)) {
            if (timeout <= 0)
                return true;
            timeout -= 5;
            try {
                Thread.sleep(5);
            } catch (InterruptedException iex) {
                Thread.currentThread().interrupt();
                return true;
            }
        }
        return false;
    }

    protected abstract int getLockCount(byte[] rowid);

    /**
     * A null entry is ignored. The map entry is dropped before the release, so the row no longer
     * reads as locked even if the release throws.
     */
    protected void removeLock(byte[] rowid, FileLock entry)
            throws SQLException {
        if (entry != null) {
            locks.remove(rowid);
            FileLock.release(entry);
        }
    }

    /**
     * Returns false only when releasing the caller's own lock fails. No entry, or an entry held by
     * someone else, still returns true.
     */
    protected boolean matchesKey(Object owner, byte[] rowid) {
        FileLock obj;

        synchronized (locks) {
            obj = (FileLock) locks.remove(rowid);
            // a lock held by someone else is put back untouched
            if (obj != null
                    && obj.getOwner() != owner
                    && !(obj.getOwner() instanceof AbstractConnection
                    && ((AbstractConnection) obj.getOwner()).state == owner)) {
                locks.put(com.valsalia.global.KeyUtil.toKey(rowid),
                        obj);
                obj = null;
            }
        }

        // The release runs outside the monitor, so other lock calls are not held up by it.
        if (obj != null) {
            try {
                FileLock.release(obj);
            } catch (SQLException se) {
                return false;
            }
        }

        return true;
    }

    /**
     * Releases every lock held by the client's lockOwner and stops delivering sink changes to a
     * filtered statement.
     */
    protected void onUpdate(TableClient client) {
        evict(client.lockOwner);

        if (client instanceof FilteredStatement) {
            removeListener((FilteredStatement) client);
        }
    }

    /**
     * Matches owner by identity only, without the AbstractConnection state rule used elsewhere.
     * Release failures are skipped so the remaining locks are still released, and the keys are
     * copied first because removeLock changes the map.
     */
    protected void evict(Object owner) {
        if (locks.size() > 0) {
            Object[] keys = locks.keys();

            for (int i = 0; i < keys.length; i++) {
                FileLock entry = (FileLock) locks
                        .get(keys[i]);

                if (entry != null && entry.getOwner() == owner)
                    try {
                        removeLock((byte[]) keys[i], entry);
                    } catch (SQLException se) {
                        // ignore
                    }
            }
        }
    }

    /**
     * A table with outstanding row or header locks is reported as not closable.
     */
    public boolean canClose() {
        return super.canClose() && locks.size() == 0;
    }

    public void releaseResource() throws SQLException {
        super.releaseResource();

        if (locks.size() > 0) {
            Object[] vs;

            // The values are taken and the map emptied under its monitor, so no other call sees a
            // half-cleared map; the releases then run outside the monitor.
            synchronized (locks) {
                vs = locks.values();
                locks.clear();
            }

            for (int i = 0; i < vs.length; i++) {
                try {
                    FileLock.release((FileLock) vs[i]);
                } catch (SQLException se) {
                    // ignore
                }
            }
        }
    }

    protected abstract boolean isRecordDeleted(byte[] rowid);

    protected abstract byte[] getRecordId();

    protected abstract byte[] getHeaderBytes();

    protected abstract int getRowStatus(byte[] rowid) throws SQLException;

    protected abstract byte[] getRecord(int number);

    /**
     * Appends one RowEntry per held lock, carrying its owner, row id, row status and lock state.
     * Closed tables and tables without locks add nothing.
     */
    public void fillRows(Vector vt) throws SQLException {
        if (!isClosed() && locks.size() > 0) {
            Object[] keys, vs;

            // Keys and values are read in one hold of the monitor, so both arrays come from the
            // same state of the map.
            synchronized (locks) {
                keys = locks.keys();
                vs = locks.values();
            }

            for (int i = 0; i < keys.length; i++) {
                byte[] rowid = (byte[]) keys[i];
                vt.addElement(new RowEntry(
                        ((FileLock) vs[i]).getOwner(), this, rowid,
                        getRowStatus(rowid), getLockState()));
            }
        }
    }

    /**
     * Builds a result with getRowCount() + 3 columns: the record number, one descriptor per
     * openIndexAt(i), a status text and the RowEntry itself. For example, with getRowCount() 2,
     * slots 0 to 4 hold the number, two values, the status and the entry.
     */
    protected ResultSet fetchResultSet(Vector values, String cs)
            throws SQLException {
        ColumnDescriptor[] rsmd = new ColumnDescriptor[getRowCount() + 3];
        rsmd[0] = new ColumnDescriptor(null, 0, "RECORD NUMBER",
                Types.INTEGER, ResultSetMetaData.columnNullable, 8, 0, 0, cs);

        for (int i = 0; i < getRowCount(); i++) {
            rsmd[1 + i] = ColumnDef.toDescriptor(openIndexAt(i), cs);
        }

        rsmd[getRowCount() + 1] = new ColumnDescriptor(null, 0, "STATUS",
                Types.VARCHAR, ResultSetMetaData.columnNullable, 40, 0, 0, cs);
        rsmd[getRowCount() + 2] = new ColumnDescriptor(null, 0, "STATUS",
                Types.JAVA_OBJECT, ResultSetMetaData.columnNullable, 40, 0, 0, cs);

        com.valsalia.global.ObjectArrayList rows = new com.valsalia.global.ObjectArrayList(
                values.size());

        if (values.size() > 0) {
            // One record is reused for every entry, and the value columns stay null for a row that
            // readColumns cannot read.
            BytesRecord record = getStatement(1);
            for (int i = 0; i < values.size(); i++) {
                RowEntry entry = (RowEntry) values.elementAt(i);
                Object[] row = new Object[rsmd.length];
                row[0] = com.valsalia.global.Converter.valueOf(entry.recordNumber);

                if (readColumns(null, entry.rowid, 1, null, record,
                        0) > 0) {
                    for (int j = 0; j < getRowCount(); j++) {
                        row[1 + j] = fetchValue(record, rsmd[1 + j], 0,
                                cs);
                    }
                }

                row[getRowCount() + 1] = entry.getStatus();
                row[getRowCount() + 2] = entry;
                rows.add((Object) row);
            }
        }

        return new CachedRows(rsmd, rows, cs);
    }

    protected abstract ValueBase createCursor(int index, ColumnRef indexExpr,
            String cs) throws SQLException;

    protected abstract boolean closeCursor(int index, ValueBase cursor, String cs)
            throws SQLException;

    protected abstract IndexCursor createScan(int index, ColumnRef indexExpr,
            ValueBase cursor, String key, int fetchSize, String cs)
            throws SQLException;

    /**
     * Opens an index cursor for the expression, reusing a cached one unless
     * caching is disabled for it.
     */
    protected IndexCursor openRowCache(BaseRowStore s,
            ColumnRef w, int fetchSize, DatabaseConfig config, String cs,
            boolean forUpdate) throws SQLException {

        // Looks up the index position for w.indexId; a negative position means the expression
        // names no index of this table.
        ensureOpen();
        int index = statement.get(w.indexId);

        if (index < 0) {
            throw SQLState.SQLException(
                    "Inner error on query with index expression",
                    393216);
        }

        ValueBase cursor;

        // A cursor already attached to the expression is reused; otherwise the subclass creates
        // one.
        if (w.cursor instanceof ValueBase) {
            cursor = (ValueBase) w.cursor;
        } else {
            cursor = createCursor(index, w, cs);
        }

        // The cache key is derived from the expression and its cursor, so the lookup here and the
        // store in the finally block use the same key.
        String key = ColumnRef.stringOf(w, cursor).toString();
        IndexCursor result = null;

        if (!w.skipCache) {
            result = getCachedRow(key, w.skipCache);

            if (result != null)
                return result;
        }

        boolean completed = false;
        try {
            // When closeCursor returns false, the result is an empty cursor under the same key
            // instead of a scan.
            if (closeCursor(index, cursor, cs)) {
                result = createScan(index, w, cursor, key, fetchSize, cs);

                // For expressions that need a filter, each row of the scan is read into s and kept
                // only when its first value is not null and ParamUtil.convert accepts it. The kept
                // ids then replace the scan in a BufferedCursor that keeps the scan's limit.
                if (w.needsFilter) {
                    RowBuffer rows = new RowBuffer(200);
                    BytesRecord record = (BytesRecord) s;
                    result.reset();

                    while (result.advance()) {
                        if (fetchRecord(null,
                                result.getIndex(), record, 1,
                                config.timeout)) {
                            if (!isNull(record.values[0])) {
                                if (com.valsalia.expr.ParamUtil.convert(w,
                                        fetchSize, cs))
                                    rows.add(result.getIndex());
                            }
                        }
                    }

                    result = new BufferedCursor(key, rows,
                            result.limit);
                }
            } else {
                result = CursorResult.empty(key);
            }

            // Set only after a result exists, so an exception leaves null for the finally block.
            completed = true;
            return result;
        } finally {
            // Cacheable results are stored under the same key used for the lookup above. A failed
            // query stores null, which only clears the pending placeholder.
            if (!w.skipCache) {
                putInCache(key, completed ? result : null);
            }
        }
    }

    protected abstract Object fetchValue(Object obj, RowFormat rsmd, int ci,
            String cs) throws SQLException;

    /**
     * Collects the row ids of the cursor whose rows match the filter
     * expression.
     */
    public Object fetchValue(BaseRowStore s, IndexCursor cursor,
            com.valsalia.expr.Expr filter, int fetchSize, DatabaseConfig config, String cs)
            throws SQLException {

        // Rewinds the cursor and reads every row into s, overwriting it each time. An id is added,
        // in cursor order, only when its row is read and the filter passes.
        RowBuffer rows = new RowBuffer(200);

        cursor.reset();

        BytesRecord record = (BytesRecord) s;
        while (cursor.advance()) {

            if (fetchRecord(null, cursor.getIndex(), record, 1, config.timeout)
                    && com.valsalia.expr.ParamUtil.convert(filter, fetchSize,
                            cs)) {
                rows.add(cursor.getIndex());
            }
        }

        return rows;
    }

    protected abstract byte[] readRow(IndexTable index, int[] columns,
            Object[] values, Object[] previous, DatabaseConfig config,
            String cs) throws SQLException;

    public abstract boolean lockTable(RowCursor cursor) throws SQLException;

    public abstract void unlockTable(RowCursor cursor) throws SQLException;

    public abstract void setLockMode(RowCursor cursor, boolean lock)
            throws SQLException;

    protected void flushIfDirty(TableClient client) throws SQLException {
        super.flushIfDirty(client);

        // Runs only when some listener other than client is registered, that is, more than one
        // listener or a single one that is not client.
        if (listeners.size() != 0
                && (listeners.size() > 1 || listeners.size() == 1
                        && listeners.get(0) != client)) {
            RowSink sink = new RowSink(this);

            if (listeners.size() > 0) {
                addSink(sink);

                FilteredStatement rs;

                // the current client is put back, the others get the new sink
                synchronized (listeners) {
                    // Walks from the end so that removeAt does not shift unvisited entries. client
                    // is appended back at the end, which has already been passed, so afterwards
                    // the list holds only client if it was registered.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        rs = (FilteredStatement) listeners.removeAt(i);

                        if (rs == client) {
                            listeners.add(rs);
                        } else {
                            rs.setFilter(sink);
                            sink.addStatement(rs);
                        }
                    }
                }
            }
        }
    }

    /**
     * Statements registered on this table; flushIfDirty moves all but the flushing client onto a
     * new sink.
     */
    private com.valsalia.global.ObjectArrayList listeners = new com.valsalia.global.ObjectArrayList();

    protected void addListener(FilteredStatement rs) {
        synchronized (listeners) {
            listeners.add(rs);
        }
    }

    protected void removeListener(FilteredStatement rs) {
        synchronized (listeners) {
            listeners.remove(rs);
        }
    }

    /**
     * Sinks created by flushIfDirty; the notify methods fan row changes out to them.
     */
    private com.valsalia.global.ObjectArrayList sinks = new com.valsalia.global.ObjectArrayList();

    private void addSink(RowSink sink) {
        synchronized (sinks) {
            sinks.add(sink);
        }
    }

    protected void removeSink(RowSink sink) {
        synchronized (sinks) {
            sinks.remove(sink);
        }
    }

    protected void notifySinksUpdate(byte[] oldRowid, byte[] newRowid) {
        if (sinks.size() > 0) {
            // One RowChange is built and passed to every sink, with null as its third argument.
            RowChange change = new RowChange(oldRowid, newRowid, null);
            synchronized (sinks) {
                for (int i = 0; i < sinks.size(); i++) {
                    ((RowSink) sinks.get(i)).rowChanged(change);
                }
            }
        }
    }

    protected void notifySinksDelete(byte[] rowid) {
        if (sinks.size() > 0) {
            synchronized (sinks) {
                for (int i = 0; i < sinks.size(); i++) {
                    ((RowSink) sinks.get(i)).rowDeleted(rowid);
                }
            }
        }
    }

    protected abstract int getDefaultFetchSize();

    private com.valsalia.global.KeyedCache statementCache = new com.valsalia.global.KeyedCache();

    /**
     * Takes a reusable record from the cache or creates a new one.
     * 
     * @param fetchSize a value not greater than 0 selects the default fetch size
     */
    public BytesRecord getStatement(int fetchSize) {
        if (fetchSize <= 0) {
            fetchSize = getDefaultFetchSize();
        }

        // The key packs fetchSize, getRowCount() and getBufferMode() as one char each.
        // cacheStatement builds the same key from the record's capacity, columnCount and mode, so
        // a returned record is found again.
        StringBuffer buffer = new StringBuffer(3);
        buffer.append((char) fetchSize);
        buffer.append((char) getRowCount());
        buffer.append((char) getBufferMode());
        String cacheKey = buffer.toString();
        BytesRecord record;

        synchronized (statementCache) {
            // Removing the record lends it to a single caller until cacheStatement puts it back. A
            // reused record gets count zero and finished false.
            record = (BytesRecord) statementCache.remove(cacheKey);

            if (record == null) {
                record = new BytesRecord(fetchSize, getRowCount(), getBufferMode());
            } else {
                record.count = 0;
                record.finished = false;
            }
        }

        return record;
    }

    protected void cacheStatement(BaseRowStore s) {
        if (s != null) {
            // Reset before caching so the next getStatement caller starts from a clean record.
            s.reset();

            StringBuffer buffer = new StringBuffer(3);
            buffer.append((char) s.capacity);
            buffer.append((char) s.columnCount);
            buffer.append((char) s.mode);
            String cacheKey = buffer.toString();

            synchronized (statementCache) {
                // Once there are more than 50 entries, the whole cache is cleared; a record with
                // an equal key replaces the one already stored.
                if (statementCache.size() > 50)
                    statementCache.clear();
                statementCache.put(cacheKey, s);
            }
        }
    }
}
