/*
 * Provides the shared machinery for file-backed tables: an in-memory map from row key to FileBlock
 * lock, listener and watcher lists for row-change notices, and a pool of reusable RecordCursor
 * objects keyed by cursor shape. Locking goes through waitForLock, which checks the map for the
 * row and for Constants.HEADER_KEY, asks the subclass lockRecord for a block and records it.
 * unlockRecord, tryLock, releaseOwned and close remove entries and release the blocks. Reads go
 * through fetchRecord, which resets a cursor and calls the subclass fetchPart; query and
 * collectRows use it to filter index batches. query can also publish and reuse finished batches by
 * sort string.
 */
package com.valsalia.sql;

import com.valsalia.archive.FileBlock;
import com.valsalia.buffer.KeyList;
import com.valsalia.expr.ExpressionFormatter;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.EntryList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectMap;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueUtil;
import com.valsalia.sql.common.IdentifierAttributes;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Base of file tables: row locks, listeners, watchers and pooled cursors.
 */

public
abstract class AbstractTable extends PathResolver {
    /**
     * row locks by row key.
     */
    private ObjectMap rowCache = new ObjectMap(100);
    /**
     * listeners of this table.
     */
    private ObjectList listeners = new ObjectList();
    /**
     * watchers of this table.
     */
    private EntryList watchers = new EntryList();
    /**
     * cache cursors.
     */
    private ObjectMap cursorPool = new ObjectMap();

    /**
     * read a row from table file.
     *
     * @param key the row key
     */
    protected abstract byte[] readBlock(byte [] key, int fields) throws SQLException;

    /**
     * retrieve an existing row.
     *
     * @param statement  in which statement
     * @param key         the row id
     * @return true if the row does exist otherwise false
     */
    protected
    boolean fetchRecord(BaseStatement statement, byte[] key, RecordCursor cursor,int fields, int timeout)
            throws SQLException {
        try {
            // Position and count are reset before the fetch, so a fetch that finds nothing leaves
            // count at 0 and the method returns false; otherwise the count from fetchPart becomes
            // the cursor's row count.
            cursor.position = 0;
            cursor.count = 0;
            cursor.prepare(0, fields);
            cursor.count = fetchPart(statement, key, fields, cursor.fields, cursor, timeout);
            return cursor.count > 0;
        }
        catch (NullPointerException e) {
            // Any NullPointerException thrown while preparing or fetching is turned into an
            // SQLException with code 393216, so callers only ever see SQL errors from this method.
            throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }

    /**
     * @return number of extra cursor columns, 0 by default
     */
    protected
    int getExtra() {
        // Subclasses override this to reserve extra cursor columns; the value is the third part of
        // the pool key in getCursor and the extra size of every RecordCursor built here.
        return 0;
    }

  /**
   * fetch some field values from a record.
   *
   * @param statement  on behalf of which statement
   * @param key         the row id
   * @param timeout     waiting timeout value of lock
   * @param result the return value
   * @return 0 if the record not exist, positive values if alright
   */
    protected
    abstract int fetchPart(BaseStatement statement, byte[] key, int idx,
                           byte[][] field, RecordCursor result, int timeout)
            throws SQLException;

    /**
     * encode the row.
     */
    protected
    abstract byte[] encodeRow(DmlStatement stmt, byte[] key, RecordCursor cur, int[] cols,
                              Object[] keys, Object[] row, int[] rowTypes,
                              boolean isEdit, int timeout, int format,
                              String charPool)throws SQLException;

    protected abstract boolean updateRow(DmlStatement stmt, byte[] key,
                                         boolean isDelete, int format,
                                         String charPool)throws SQLException;

    /**
     * test if a fetched row is absent.
     */
    protected
    boolean isNull(byte[] row) {
        // Subclasses may treat other markers as absent; query calls this on the first fetched
        // record before it applies the filter.
        return row == null;
    }

    /**
     * All arguments pass unchanged to PathResolver; the lock map, listener and watcher lists and
     * cursor pool start empty through their field initializers.
     */
    protected AbstractTable(String fileName, String type,
                            int timeout, int bufSize, int tobAsPath, int lockStrategy) throws SQLException {
        super(fileName, type, timeout, bufSize, tobAsPath, lockStrategy);
    }

    /**
     * lock a row for commit.
     */
    protected
    abstract FileBlock lockRecord(Object owner, byte[] key, boolean fatal, int format) throws SQLException;

    /**
     * test whether a row or the table header is locked.
     */
    protected boolean isLocked(byte [] key) throws SQLException {
        // A lock stored under Constants.HEADER_KEY covers every row, so either entry counts; who
        // owns the lock is not checked here.
        return rowCache.get(key) != null ||
                rowCache.get(Constants.HEADER_KEY) != null;
    }

    /**
     * lock a row for commit, waiting while the table header is locked by another owner.
     *
     * @param owner  the lock owner
     * @return the new lock, or null if the owner already holds the lock
     * @throws java.sql.SQLException
     */

    protected
    FileBlock waitForLock(Object owner, byte[] key, boolean fatal, int format) throws
            SQLException {
        try {
            // There are three cases: the row already has a lock, only the header is locked, or
            // neither. If the caller already owns the lock that applies, null is returned and
            // nothing new is taken.
            Object possessor = rowCache.get(key);
            if (possessor == null) {
                // see if table header is locked up.
                if ((possessor = rowCache.get(Constants.HEADER_KEY)) != null) {
                    int waitTimes = 0;
                    do {
                        // The caller owns the lock when the block's owner is the caller itself, or
                        // an AbstractJdbcConnection whose transactionState is the caller; the
                        // header lock then already covers this row.
                        if (((FileBlock) possessor).getOwner() == owner ||
                                ((FileBlock) possessor).getOwner() instanceof AbstractJdbcConnection &&
                                        ((AbstractJdbcConnection) (((FileBlock) possessor).getOwner())).transactionState == owner) {
                            return null;
                        }
                        else {
                            // format doubles as the wait budget in milliseconds: waitTimes grows
                            // by 5 for each 5 ms sleep, so with format 20 the loop sleeps five
                            // times and throws on the sixth check, when waitTimes is 25, unless
                            // the header lock is released first.
                            if (waitTimes > format) {
                                throw SQLState.SQLException("Table " + getTableName() + " has been locked by another process", 721152);
                            }
                            waitTimes += 5;
                            // An interrupt only cuts a sleep short, and the loop keeps polling
                            // until the header entry is gone or the budget runs out.
                            try {
                                Thread.sleep(5L); // sleep for 5ms
                            }
                            catch (InterruptedException e) {
                            }
                        }
                    }
                    while ((possessor = rowCache.get(Constants.HEADER_KEY)) != null);
                }
            }
            else {
                if (((FileBlock) possessor).getOwner() == owner ||
                        ((FileBlock) possessor).getOwner() instanceof AbstractJdbcConnection &&
                                ((AbstractJdbcConnection) (((FileBlock) possessor).getOwner())).transactionState == owner) {
                    return null;
                }
            }
            // The block is entered in rowCache only after lockRecord succeeds, so a failed lock
            // leaves no entry behind.
            FileBlock fb = lockRecord(owner, key, fatal, format);
            rowCache.put(ArrayUtil.copy(key), fb);
            return fb;
        }
        catch (SQLException e) {
            // Any SQLException from lockRecord or the header wait is replaced by one message
            // naming the header or the row id, with code 721152; the key is compared to
            // Constants.HEADER_KEY by reference, so only that exact array gets the header wording.
            throw SQLState.SQLException(((key == Constants.HEADER_KEY ? "Table header " : "Rowid " + ValueUtil.keyToString(key, null)) + " in " + getTableName() + " has been locked by another process"), 721152);
        }
    }

    /**
     * wait while a row is locked by another owner.
     *
     * @return true if the row is still locked when the timeout runs out
     */
    protected boolean lockFor(BaseStatement stmt, byte[] rowKey, int timeout) throws SQLException {
        // Returns false at once when the caller, or a connection whose transactionState is the
        // caller, owns the row lock, or owns the header lock while the row itself has no lock.
        Object possessor = rowCache.get(rowKey);
        if (possessor == null) {
            if ((possessor = rowCache.get(Constants.HEADER_KEY)) != null) {
                if (((FileBlock) possessor).getOwner() == stmt ||
                        ((FileBlock) possessor).getOwner() instanceof AbstractJdbcConnection &&
                                ((AbstractJdbcConnection) (((FileBlock) possessor).getOwner())).transactionState == stmt) {
                    return false;
                }
            }
        }
        else {
            if (((FileBlock) possessor).getOwner() == stmt ||
                    ((FileBlock) possessor).getOwner() instanceof AbstractJdbcConnection &&
                            ((AbstractJdbcConnection) (((FileBlock) possessor).getOwner())).transactionState == stmt) {
                return false;
            }
        }
        // Otherwise the method polls every 5 ms and takes 5 off timeout each time, until neither
        // the row nor the header is locked. With timeout 12 it sleeps three times (timeout becomes
        // 7, 2, then -3) and then returns true if the row is still locked. A timeout of 0 or less
        // returns true at once.
        while (isLocked(rowKey)) {
            if (timeout <= 0)
                return true;
            else {
                timeout -= 5;
                try {
                    Thread.sleep(5L); // sleep for 5ms
                }
                catch (InterruptedException e) {
                }
            }
        }
        // The lock has gone away, but nothing is acquired here.
        return false;
    }

    /**
     * release a lock for a row.
     *
     * @throws java.sql.SQLException
     */
    protected
    void unlockRecord(byte[] key, FileBlock fb) throws SQLException {
        // A null block means no lock was taken (waitForLock returns null when the caller already
        // held one), so the map entry stays.
        if (fb != null) {
            rowCache.remove(key);
            FileBlock.release(fb);
        }
    }

    /**
     * release the lock on a row if it belongs to the given owner.
     *
     * @return false if releasing the lock failed
     */
    protected
    boolean tryLock(Object attior, byte[] row) {
        FileBlock fb = null;
        // The entry is removed, then put back if someone else owns it, all under the rowCache
        // monitor, so this remove-and-restore is atomic for other code holding that monitor; the
        // release itself happens outside it.
        synchronized (rowCache) {
            fb = (FileBlock) rowCache.remove(row);
            if (fb != null && fb.getOwner() != attior &&
                    (!(fb.getOwner() instanceof AbstractJdbcConnection) ||
                            (((AbstractJdbcConnection) (fb.getOwner())).transactionState != attior))) {
                rowCache.put(ArrayUtil.copy(row), fb);
                fb = null;
            }
        }
        if (fb != null) {
            try {
                FileBlock.release(fb);
            }
            catch (SQLException e) {
                return false;
            }
        }
        // Returns true when the lock was released, when there was no lock, and when another owner
        // held it; only a failed release gives false.
        return true;
    }

    /**
     * release all resources of a client.
     *
     * @param r
     */
    protected
    void detach(TableClient r){
        // Releases every row lock held by the client's owner, then removes the client from the
        // listeners if it is a TableListener.
        releaseOwned(r.owner);
        if (r instanceof TableListener) {
            removeListener((TableListener)r);
        }
    }

    /**
     * release locks owned by a client.
     *
     * @param attior
     */
    protected
    void releaseOwned(Object attior) {
        // Works on a snapshot of the keys and re-reads each entry, so entries removed in the
        // meantime are skipped. Only exact owner identity counts here, not the transactionState
        // match used when locking. Release failures are ignored so the remaining locks are still
        // released.
        if (rowCache.size() > 0) {
            Object[] keys = rowCache.keys();
            for (int i = 0; i < keys.length; i++) {
                FileBlock fb = (FileBlock) rowCache.get(keys[i]);
                if (fb != null && fb.getOwner() == attior) {
                    try {
                        unlockRecord((byte[]) keys[i], fb);
                    }
                    catch (SQLException e) {
                    }
                }
            }
        }
    }

    public
    boolean isReleasable() {
        // A table that holds any row lock is not releasable, even when the parent class would
        // allow it.
        return super.isReleasable() && rowCache.size() == 0;
    }

    public
    void close() throws SQLException {
        super.close();
        // The parent closes first. The remaining locks are snapshotted and the map cleared under
        // its monitor, then each block is released outside the monitor, and failures are ignored
        // so one bad block does not stop the rest.
        if (rowCache.size() > 0) {
            Object[] fbs;
            synchronized (rowCache) {
                fbs = rowCache.values();
                rowCache.clear();
            }
            for (int i = 0; i < fbs.length ; i++) {
                try {
                    FileBlock.release(((FileBlock)fbs[i]));
                } catch (SQLException e) {
                }
            }
        }
    }

    protected
    abstract boolean isValidRow(byte[] key);

    protected
    abstract boolean isDirty(byte[] key);

    protected
    abstract byte[] getFirstKey();

    protected
    abstract byte[] getLastKey();

    protected
    abstract int getRowId(byte[] key) throws SQLException;

    protected
    abstract int getKeyIndex(byte[] key);

    protected
    abstract byte[] getRecordKey(int recNo);

    /**
     * fill locked rows into a list.
     *
     * @param resultRows
     */
    public
    void fillRows(Vector resultRows) throws SQLException {
        if (!isClosed() &&
                rowCache.size() > 0) {
            Object[] keys;
            Object[] locks;
            int idx = 0;
            // Keys and values are taken in one synchronized step so the two arrays line up index
            // by index; each pair becomes a LockedRow holding its owner, this table, the key, the
            // row id from getRowId and getLockContext().
            synchronized (rowCache) {
                keys = rowCache.keys();
                locks = rowCache.values();
                idx = 0;
            }
            for (; idx < keys.length; idx++) {
                byte[] key = (byte[]) keys[idx];
                LockedRow ry = new LockedRow(((FileBlock)locks[idx]).getOwner(), this, key, getRowId(key), getLockContext());
                resultRows.addElement(ry);
            }
        }
    }

    protected
    ResultSet buildResultSet(Vector rows, String rsName) throws SQLException {
        // The result has getColumnCount()+3 columns: record number first, the table's columns at
        // 1..n, then a status string at n+1 and the LockedRow object itself at n+2. For example, a
        // 4-column table gives 7 columns with the LockedRow at index 6.
        IdentifierAttributes[] table = new IdentifierAttributes[getColumnCount() + 3];
        //record number
        table[0] = new Column(null, 0, "RECORD NUMBER", java.sql.Types.INTEGER, 1, 8, 0, 0, rsName);
        for (int i = 0; i < getColumnCount(); i++) {
            table[i + 1] = getColumn(i);
        }
        // append status column
        table[getColumnCount() + 1] = new Column(null, 0, "STATUS", java.sql.Types.VARCHAR, 1, 40, 0, 0, rsName);
        // append locked row column
        table[getColumnCount() + 2] = new Column(null, 0, "STATUS", java.sql.Types.JAVA_OBJECT, 1, 40, 0, 0, rsName);
        EntryList entries = new EntryList(rows.size());
        if (rows.size() > 0) {
            // One single-row cursor is reused for every row. When fetchPart (null statement, field
            // 1, timeout 0) finds nothing, the table columns stay null, but the record number and
            // status are still filled.
            RecordCursor cur = new RecordCursor(1, getColumnCount(), getExtra());
            Object[] row = null;
            for (int i = 0; i < rows.size(); i++) {
                LockedRow ry = (LockedRow) rows.elementAt(i);
                row = new Object[table.length];
                row[0] = ValueUtil.valueOf(ry.rowId);
                if (fetchPart(null, ry.key, 1, null, cur, 0) > 0) {
                    for (int idx = 0; idx < getColumnCount(); idx++) {
                        row[idx + 1] = readValue(cur.records[cur.position], table[idx + 1], 0, rsName);
                    }
                }
                row[getColumnCount() + 1] = ry.getStatus();
                row[getColumnCount() + 2] = ry;
                entries.add((Object) row);
            }
        }
        return new MemoryResultSet(table, entries, true, 0, rsName);
    }

    /**
     * open a cursor on a single node index.
     *
     * @throws java.sql.SQLException
     */
    protected
    abstract CursorKey openCursor(int idxKeyNo, ResultOptions opts,
                           String singleUserCharPool) throws SQLException;

    protected
    abstract boolean closeCursor(int idxKeyNo, CursorKey cursorKey, String filePath) throws SQLException;

    /**
     * open a cursor on a single node index.
     *
     * @param idxKeyNo           0 based number of the index node
     * @param sortStr            sort string
     * @throws java.sql.SQLException
     */
    protected
    abstract RowBatch openIndexCursor(int idxKeyNo, ResultOptions opts,
                                      CursorKey cursorKey, String sortStr, String singleUserCharPool) throws SQLException;

    /**
     * query rows using index.
     *
     * @throws SQLException
     */
    protected
    RowBatch query(Cursor cur, ResultOptions options,
                   int resJoinOp, int fetchCnt, String singleUserCharPool, boolean nowhere)
            throws SQLException {
        // checkOpen runs first, so a closed table fails before any cursor is opened.
        checkOpen();
        // The index is found by looking up options.indexExpression in indexKeys; -1 means the
        // expression is not one of this table's index keys and is reported as an internal error.
        int idxKeyNo = indexKeys.indexOf(options.indexExpression); // which index key to seek
        if (idxKeyNo < 0) {
            throw SQLState.SQLException("Inner error on query with index expression", 393216);
        }
        CursorKey cursorKey = null;
        // A CursorKey already in the options is reused; otherwise the subclass opens one for the
        // chosen index.
        if (options.cursorKey instanceof CursorKey) {
            cursorKey = ((CursorKey) options.cursorKey);
        }
        else {
            cursorKey = openCursor(idxKeyNo, options, singleUserCharPool);
        }
        // The sort string built from the options and cursor key is the sharing key: a batch
        // already published under it is returned at once without reading the index.
        String sortStr = ResultOptions.buildSortKey(options, cursorKey).toString();
        // search possible shared results of this expression
        RowBatch batch = null;
        boolean completed = false;
        if (!options.noShare) {
            batch = findSharedBatch(sortStr, options.noShare);
            if (batch != null) {
                return batch;
            }
        }
        try {
            // When closeCursor returns false, an empty batch carrying the sort string is produced
            // and the index is not read.
            if (closeCursor(idxKeyNo, cursorKey, singleUserCharPool)) {
                batch = openIndexCursor(idxKeyNo, options, cursorKey, sortStr, singleUserCharPool);
                // With filterRows set, each key in the batch is fetched into the caller's cursor,
                // which must be a RecordCursor, with fields 1 and fetchCnt as the timeout. A key
                // is kept only when its first record is present and ExpressionUtil.accepts
                // approves, and the kept keys form a FilteredBatch with the original sort order.
                if (options.filterRows) {
                    KeyList rows = new KeyList(200);
                    RecordCursor cache = (RecordCursor) cur;
                    batch.reset();
                    while (batch.next()) {
                        if (fetchRecord(null, batch.current(), cache, 1, fetchCnt)) {
                            byte[] dlKey = cache.records[0];
                            if (!isNull(dlKey) &&
                                    ExpressionUtil.accepts(options, resJoinOp, singleUserCharPool)) {
                                rows.add(batch.current());
                            }
                        }
                    }
                    batch  = new FilteredBatch(sortStr, rows, batch.sortOrder);
                }
            }
            else {
                batch = FilteredRecordBatch.empty(sortStr);
            }
            completed = true;
            return batch;
        }
        finally {
            // The batch is published under sortStr only when it was built completely and
            // sharing is allowed.
            if (!options.noShare && completed)  {
                shareBatch(sortStr, batch);
            }
        }
    }

    /**
     * read a field from a record.
     *
     * @param record
     * @param column
     */
    protected
    abstract Object readValue(byte[] record, IdentifierAttributes column, int rowno, String charPool) throws SQLException;

    /**
     * iterate record batch to dispatch records according to filter condition
     * and return result key batch.
     */
    public Object collectRows(Cursor cache, RowBatch batch, ExpressionFormatter fOrJ,
                              int resJoinOp, int fetchCnt, String charPool) throws SQLException {
        // traverse the batch
        KeyList rows = new KeyList(200);
        // The batch is reset so the walk starts from its first key. Each key whose record fetches
        // (fields 1, fetchCnt as timeout) and matches fOrJ is kept, and the KeyList is returned as
        // a plain Object.
        batch.reset();
        RecordCursor c = (RecordCursor) cache;
        while (batch.next()) {
            if (fetchRecord(null, batch.current(), c, 1, fetchCnt) && ExpressionUtil.matches(fOrJ, resJoinOp, charPool)) {
                rows.add(batch.current());
            }
        }
        Object selectedRows = rows;
        return selectedRows;
    }

    /**
     * encode records according to specified column values and old record.
     */
    protected
    abstract byte[] buildRecord(DmlStatement statement, int[] idxs,
                                Object[] values, int fetchCnt, String charPool,Object[] cols) throws SQLException;

    public
    abstract boolean insertRow(RowChangeSet refetch) throws SQLException;

    public
    abstract void applyUpdate(RowChangeSet refetch) throws SQLException;

    public
    abstract void writeChange(RowChangeSet refetch,boolean isUpdateOrInsert) throws SQLException;

    protected
    void releaseListener(TableClient listener) throws SQLException {
        super.releaseListener(listener);
        // After the parent releases the client, the listeners are moved to a new TableWatcher, but
        // only if at least one listener other than the one being released remains.
        if (listeners.size() != 0 &&
                ((listeners.size() > 1) ||
                (listeners.size() == 1 && (listeners.get(0) != listener))))
        {
            TableWatcher watcher = new TableWatcher(this);
            if (listeners.size() > 0) {
                // The watcher is registered before listeners move to it, so notifyUpdate and
                // notifyDelete reach them through it.
                addWatcher(watcher);
                synchronized (listeners) {
                    // The loop walks backwards while removing by index, so unvisited positions do
                    // not shift. The released listener is added back at the end, past the current
                    // index, so it is not visited again. Every other listener is attached to the
                    // watcher and leaves this table's list.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        TableListener li = (TableListener) listeners.removeAt(i);
                        if (li == listener) {
                            listeners.add(li);
                        }
                        else {
                            li.attach(watcher);
                            watcher.addListener(li);
                        }
                    }
                }
            }
        }
    }

    protected
    void addListener(TableListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    protected
    void removeListener(TableListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    private
    void addWatcher(TableWatcher watcher) {
        synchronized (watchers) {
            watchers.add(watcher);
        }
    }

    protected
    void removeWatcher(TableWatcher watcher) {
        synchronized (watchers) {
            watchers.remove(watcher);
        }
    }

    /**
     * tell the watchers that a row has been updated.
     */
    protected
    void notifyUpdate(byte[] dlKey1, byte[] dlKey2) {
        // The size check without a lock skips building a RowChange when there are no watchers; the
        // walk itself runs under the watchers monitor, so addWatcher and removeWatcher cannot
        // change the list during it.
        if (watchers.size() > 0) {
            // One RowChange holding both keys, with null as its third value, is shared by every
            // watcher.
            RowChange info = new RowChange(dlKey1, dlKey2, null);
            synchronized (watchers) {
                for (int i = 0; i < watchers.size(); i++) {
                    ((TableWatcher) watchers.get(i)).rowUpdated(info);
                }
            }
        }
    }

    protected
    void notifyDelete(byte[] dlKey) {
        // Follows the same pattern as notifyUpdate but passes the key itself instead of a
        // RowChange.
        if (watchers.size() > 0) {
            synchronized (watchers) {
                for (int i = 0; i < watchers.size(); i++) {
                    ((TableWatcher) watchers.get(i)).rowDeleted(dlKey);
                }
            }
        }
    }

    /**
     * getCursor uses this as the fetch count when it is given zero or less.
     */
    protected abstract int getCacheSize();

    /**
     * hand out a pooled or new cursor.
     */
    public
    RecordCursor getCursor(TableClient client, int fetchCnt) {
        if (fetchCnt <= 0) {
            fetchCnt = getCacheSize();
        }
        // The pool key packs fetch count, column count and extra count into three chars, so only
        // cursors of the same shape are reused; for example, fetchCnt 10, 5 columns and 0 extra
        // give the chars with codes 10, 5 and 0.
        StringBuffer buf = new StringBuffer(3);
        buf.append( (char) (fetchCnt));
        buf.append( (char) getColumnCount());
        buf.append( (char) getExtra());
        String key = buf.toString();
        RecordCursor cur = null;
        synchronized (cursorPool) {
            // Removing the cursor from the pool under its monitor hands it to a single caller. A
            // reused cursor has count and fetched reset, and its other state is as cacheCursor
            // left it after restore().
            cur = (RecordCursor) cursorPool.remove(key);
            if (cur == null) {
                cur = new RecordCursor(fetchCnt, getColumnCount(), getExtra());
            }
            else {
                cur.count = 0;
                cur.fetched = false;
            }
        }
        return cur;
    }

    protected
    void cacheCursor(Cursor cur) {
        if (cur != null) {
            // restore() runs before pooling. The key is built from the cursor's own cacheSize,
            // columnCount and extraCount, so it matches the key getCursor builds for the same
            // sizes.
            cur.restore();
            StringBuffer buf = new StringBuffer(3);
            buf.append( (char) cur.cacheSize);
            buf.append( (char) cur.columnCount);
            buf.append( (char) cur.extraCount);
            String key = buf.toString();
            synchronized (cursorPool) {
                // Once there are more than 50 entries, the whole pool is cleared before this
                // cursor is added, rather than evicting one entry.
                if (cursorPool.size() > 50) {
                    cursorPool.clear();
                }
                cursorPool.put(key, cur);
            }
        }
    }
}
