/*
 * Keeps row locks, change listeners and a pool of row buffers for a table on top of
 * AbstractTableStatement, and leaves storage access to subclasses through abstract methods. Locks
 * live in pageCache as Handle objects keyed by rowid bytes, and NullValues.HEADER_KEY stands for a
 * lock on the whole table. lockRecord, waitForLock, matchesKey, releaseEntry and closeHandle each
 * read or change that map. An owner matches a lock either directly or through the session of a
 * SqlConnection owner. loadRecord turns a row-number condition into a cached view, and fetchData
 * walks such a view through fetchInto to collect the rowids that meet a condition.
 */
package com.valsalia.sql;

import com.valsalia.util.ByteArrayStore;
import com.valsalia.util.IndexExpression;
import com.valsalia.storage.Handle;
import com.valsalia.expr.Condition;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.Charsets;
import com.valsalia.global.IntList;
import com.valsalia.global.NullValues;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.ColumnBase;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

/*
 *  Base table with row locks, change listeners and a pool of row buffers.
 */
public abstract class BaseTable extends AbstractTableStatement {

    /**
     * Lock handles keyed by rowid bytes; the HEADER_KEY entry marks a lock on the whole table,
     * which blocks every row in isLocked and lockRecord.
     */
    private ObjectCache pageCache = new ObjectCache(100);
    /**
     * Waiter listeners that flushCache moves into a new BlockPool; removed again in setParameters
     * when a handle is released.
     */
    private ObjectList lsnrList = new ObjectList();
    /**
     * BlockPools registered by flushCache; notifyWaiters and notifyKey push each change to every
     * pool in this list.
     */
    private ObjectList msgList = new ObjectList();
    /**
     * Pool of reusable BindBuffers keyed by a short string built from their sizes, shared by
     * acquireBuffer and releaseBuffer.
     */
    private ObjectCache queryCache = new ObjectCache();

    protected abstract byte[] readPage(byte[] rowid, int code)
            throws SQLException;

    /**
     * Fetches the row of the given rowid into the buffer.
     *
     * @return true if a row has been fetched.
     * @throws SQLException Throws if the data fetching is failed.
     */
    protected boolean fetchInto(TransactionManager updater, byte[] rowid,
                                BindBuffer skele, int rowId, int lockmod)
            throws SQLException {
        try {
            // The buffer is reset before fetching, so a fetch that throws leaves count at 0
            // rather than a stale count.
            skele.position = 0;
            skele.count = 0;
            skele.markRange(0, rowId);

            // rowId goes to fetchRows as the header count and was first passed to markRange, so
            // both see the same number of rows.
            skele.count = fetchRows(updater, rowid, rowId, skele.charBuffers, skele, lockmod);
            return skele.count > 0;

        } catch (NullPointerException e) {
            // A NullPointerException here is turned into an SQLException that suggests the table
            // has been closed.
            throw SQLState.SQLException("Maybe you are trying to access a closed table.",
                    393216);
        }
    }

    /**
     * Fetches rows into the buffer.
     *
     * @return The fetched row count.
     * @throws SQLException If anything is wrong.
     */
    protected abstract int fetchRows(TransactionManager updater,
                                     byte[] rowid,
                                     int headerCnt,
                                     byte[][] rowids,
                                     BindBuffer vals,
                                     int lockmod)
            throws SQLException;

    protected abstract byte[] buildQuery(TableResultSet updater,
                                         byte[] where, BindBuffer ownr,
                                         int[] array, Object[] filter, Object[] active,
                                         int[] types,
                                         boolean calls, int filters,
                                         int fliter,
                                         String context) throws SQLException;


    protected abstract boolean writeRecord(TableResultSet rs,
                                           byte[] key, boolean caduc,
                                           int rowId,
                                           String context)
            throws SQLException;

    protected boolean isNull(Object[] array) {
        return array == null;
    }


    protected BaseTable(String prompt, String name, int totalCols,
                        int instructs, int unit, int tupleCnt, int globalState)
            throws SQLException {
        super(prompt, name, totalCols, instructs, unit, tupleCnt, globalState);
    }


    protected abstract Handle loadRecord(Object owner,
                                         byte[] rowids, boolean wait,
                                         int tmOut)
            throws SQLException;

    /**
     * A row counts as locked when it has its own entry or when the whole table is locked under
     * HEADER_KEY.
     */
    protected boolean isLocked(byte[] rowids) throws SQLException {
        return pageCache.get(rowids) != null
                || pageCache.get(NullValues.HEADER_KEY) != null;
    }

    /**
     * Returns null when the caller already holds the row lock or the table header lock, and the
     * new Handle otherwise, which is then stored in pageCache.
     */
    protected Handle lockRecord(Object owner,
                                byte[] rowids, boolean wait, int timeout)
            throws SQLException {
        try {
            Handle old = (Handle) pageCache.get(rowids);
            if (old == null) {  //Check whether the table header has been locked
                int waits = 0;
                // Waits in 5 ms steps while another owner holds the header; with timeout 12, waits
                // goes 0, 5, 10, 15, so it throws after three sleeps. An interrupt does not end
                // the wait.
                while ((old = (Handle) pageCache.get(NullValues.HEADER_KEY)) != null) {
                    if (old.getOwner() == owner ||
                            (old.getOwner() instanceof SqlConnection
                                    && ((SqlConnection) old.getOwner()).session == owner)) {
                        return null;
                    } else if (waits > timeout) {
                        throw SQLState.SQLException("Table " + this.getTableName()
                                        + " has been locked by another process",
                                721152);
                    } else {
                        waits += 5;
                        try {
                            Thread.sleep(5);
                        } catch (InterruptedException ex) {
                            //Do nothing
                        }
                    }
                }
            } else if (old.getOwner() == owner ||
                    (old.getOwner() instanceof SqlConnection
                            && ((SqlConnection) old.getOwner()).session == owner)) {
                //locked by current owner already
                return null;
            }

            // A row held by another owner also reaches this point; loadRecord decides whether to
            // wait or fail, and any SQLException it throws is reworded by the catch below.
            Handle h = loadRecord(owner, rowids, wait, timeout);
            pageCache.put(ArrayUtils.copyBytes(rowids), h);

            return h;
        } catch (SQLException e) {
            // Every SQLException from this method, including the header timeout above, is rethrown
            // with one message naming either the table header or the rowid.
            throw SQLState.SQLException((rowids == NullValues.HEADER_KEY ?
                    "Table header "
                    : "Rowid " + Charsets.toStringValue(rowids, null))
                            + " in " + this.getTableName()
                            + " has been locked by another process",
                    721152);
        }
    }

    /**
     * Returns true only when the row is still locked by someone else after the timeout budget runs
     * out, and false when the caller owns the lock or the lock goes away.
     */
    protected boolean waitForLock(TransactionManager updater,
                                  byte[] rowid, int timeout)
            throws SQLException {

        // Only when the row has no entry of its own is the header lock checked for the caller's
        // ownership.
        Handle locker = (Handle) pageCache.get(rowid);
        if (locker != null && (locker.getOwner() == updater
                || (locker.getOwner() instanceof SqlConnection
                && ((SqlConnection) locker.getOwner()).session == updater))) {
            return false;
        }
        //check to see whether the whole table has been locked.
        else if (locker == null) {
            locker = (Handle) pageCache.get(NullValues.HEADER_KEY);
            if (locker != null && (locker.getOwner() == updater
                    || (locker.getOwner() instanceof SqlConnection
                    && ((SqlConnection) locker.getOwner()).session == updater))) {
                return false;
            }
        }

        while (isLocked(rowid)) {
            // The timeout counts down in 5 ms steps; with timeout 10 and a lock that never clears,
            // it sleeps twice and returns true on the third check.
            if (timeout <= 0) return true;

            timeout -= 5;

            try {
                Thread.sleep(5);
            } catch (InterruptedException ex) {
                //Do nothing
            }
        }

        return false;
    }

    /**
     * A null locker means nothing was locked, for example when lockRecord returned null for a lock
     * the owner already had.
     */
    protected void unlockRecord(byte[] rowids, Handle locker)
            throws SQLException {
        if (locker != null) {
            pageCache.remove(rowids);
            Handle.close(locker);
        }
    }

    /**
     * Releases the row lock only if the caller owns it, and returns false only when closing that
     * handle throws. It also returns true when there was no lock.
     */
    protected boolean matchesKey(Object owner, byte[] rowids) {
        Object m = null;
        synchronized (pageCache) {
            // Removal and possible put-back happen under one lock on pageCache, so another thread
            // never sees the row as free while a foreign lock is being put back.
            m = pageCache.remove(rowids);
            if (m != null && ((Handle) m).getOwner() != owner
                    && (!(((Handle) m).getOwner() instanceof SqlConnection)
                    || ((SqlConnection) ((Handle) m).getOwner()).session != owner)) {
                pageCache.put(ArrayUtils.copyBytes(rowids), m);
                m = null;
            }
        }

        if (m != null) {
            try {
                // The handle is closed outside the synchronized block.
                Handle.close((Handle) m);
            } catch (SQLException e) {
                return false;
            }
        }
        return true;
    }

    protected void setParameters(TableHandle conn) {
        //Release the rows locked by the owner of conn.
        releaseEntry(conn.owner);

        if (conn instanceof Waiter) {
            removeListener((Waiter) conn);
        }
    }

    /**
     * Only locks whose owner is this exact object are released; a SqlConnection whose session is
     * owner does not match here, unlike in lockRecord.
     */
    protected void releaseEntry(Object owner) {
        Object[] keys = null;
        if (pageCache.size() <= 0) {
            return;
        }

        // A snapshot of the keys is taken first so that unlockRecord can remove entries while the
        // loop runs.
        keys = pageCache.keys();

        Handle target = null;
        for (int i = 0; i < keys.length; i++) {
            target = (Handle) pageCache.get(keys[i]);

            if (target != null && target.getOwner() == owner) {
                try {
                    unlockRecord((byte[]) keys[i], target);
                } catch (SQLException ex) {
                    //Do nothing
                }
            }
        } //End for

        return;
    }


    public boolean isClosed() {
        return super.isClosed()
                && pageCache.size() == 0;
    }

    /**
     * Takes the values and clears the map under one lock, then closes each handle outside it;
     * failures to close are ignored, so all handles are attempted.
     */
    public void closeHandle() throws SQLException {
        super.closeHandle();

        if (pageCache.size() > 0) {
            Object[] maps = null;
            synchronized (pageCache) {
                maps = pageCache.values();
                pageCache.clear();
            }

            for (int i = 0; i < maps.length; i++) {
                try {
                    Handle.close((Handle) maps[i]);
                } catch (SQLException ange) {
                }
            }
        }
        return;
    }


    protected abstract boolean isDeleted(byte[] buff);

    protected abstract boolean isValid(byte[] buff);


    protected abstract byte[] newKey();

    protected abstract byte[] createKey();

    /**
     * Get the Rowid number according to the given key.
     *
     * @param keyRec The key bytes as the parameter.
     * @throws SQLException If the rowid is not valid.
     */
    protected abstract int rowIdOf(byte[] keyRec)
            throws SQLException;


    protected abstract int hashOf(byte[] flds);


    protected abstract byte[] keyFor(int rowid);


    /**
     * Adds an entry for every locked row to the vector.
     *
     * @param vector the vector to fill.
     * @throws SQLException when a rowid is not valid.
     */
    public void loadRows(Vector vector) throws SQLException {
        if (this.isOpen() || pageCache.size() <= 0) return;

        Object[] keys = null;
        Object[] pgs = null;

        synchronized (pageCache) {
            // Keys and values are read under the same lock so that index j refers to the same
            // entry in both arrays.
            keys = pageCache.keys();
            pgs = pageCache.values();
        }

        for (int j = 0; j < keys.length; ++j) {
            byte[] kb = (byte[]) keys[j];
            // rowIdOf may throw for a key it cannot map, which ends the loop and leaves the
            // entries added so far in the vector.
            vector.addElement(new RecordEntry(((Handle) pgs[j]).getOwner(),
                    this, kb, rowIdOf(kb), getLockMode()));
        }

        return;
    }


    /**
     * Builds a result set listing the given lock entries with their row values.
     *
     * @param order  The entries to list.
     * @param dbroot The data root.
     * @throws SQLException When a row cannot be read.
     */
    protected ResultSet buildResultSet(Vector order,
                                       String dbroot) throws SQLException {
        // Column layout: the record number, one column per field up to getRowLimit(), then the
        // entry's suffix as VARCHAR and the RecordEntry itself as JAVA_OBJECT.
        ColumnBase[] metas = new ColumnBase[getRowLimit() + 3];
        metas[0] = new ColumnMeta2(null, 0, "RECORD NUMBER",
                Types.INTEGER, 1, 8, 0, 0, dbroot);
        for (int i = 0; i < getRowLimit(); i++) {
            metas[i + 1] = getFieldType(i);
        }
        metas[getRowLimit() + 1] = new ColumnMeta2(null, 0, "STATUS",
                Types.VARCHAR, 1, 40, 0, 0, dbroot);
        metas[getRowLimit() + 2] = new ColumnMeta2(null, 0, "STATUS",
                Types.JAVA_OBJECT, 1, 40, 0, 0, dbroot);


        ObjectList cells = new ObjectList(order.size());
        if (order.size() > 0) {
            // One buffer is reused for every entry; a row that fetchRows cannot read keeps null
            // field values but still gets its number and status.
            BindBuffer buff = new BindBuffer(1, getRowLimit());
            for (int a = 0; a < order.size(); a++) {
                RecordEntry entry = (RecordEntry) order.elementAt(a);
                Object[] row = new Object[metas.length];

                row[0] = Charsets.valueOf(entry.position);
                if (fetchRows(null, entry.keyBytes, 1, null, buff, 0) > 0) {
                    for (int i = 0; i < getRowLimit(); ++i) {
                        row[i + 1] = evaluateCell(buff.valueRows[buff.position],
                                metas[i + 1], 0, dbroot);
                    } //End i
                }

                row[getRowLimit() + 1] = entry.getSuffix();
                row[getRowLimit() + 2] = entry;

                cells.add((Object) row);
            }
        }

        return new CursorRefresher(metas, cells, true,
                0, dbroot);
    }


    protected abstract ColumnFilter findStatement(int scopy,
                                                  ColumnRef cref, String dbroot)
            throws SQLException;

    protected abstract boolean stopStatement(int db,
                                             ColumnFilter se, String root)
            throws SQLException;

    protected abstract CacheEntry openStatement(int buffstate,
                                                ColumnRef cref,
                                                ColumnFilter se,
                                                String dataroot, String owner)
            throws SQLException;

    /**
     * Computes the row view for a row number condition, reusing a cached view when allowed.
     *
     * @throws SQLException If the condition has no supported index expression.
     */
    protected CacheEntry loadRecord(BaseBuffer state, ColumnRef e,
                                     int params, int rowSetCp, String dataroot,
                                     boolean aac) throws SQLException {
        // Builds a view of row numbers for a condition and caches it under a key made from the
        // condition and its prepared parameter, unless skipCache is set.
        this.checkOpen();
        Object parameter = Condition.prepare(e.opcode,
                e.right, 0, dataroot);
        String key = ColumnRef.keyString(e, parameter).toString();


        CacheEntry view = null;
        if (!e.skipCache
                && (view = this.getCache(key, e.skipCache)) != null) {
            return view;
        }

        boolean simple = false;


        try {
            //First probe to see whether index is available.
            int tc = connectionState.find(e.indexType);
            // Only the results -1 and -2 from the index probe let this row-number path go on; any
            // other value throws.
            if (tc != -2 && tc != -1) {
                throw SQLState.SQLException("Inner error on query with index expression", 393216);
            }
            simple = true;

            // With opcode 25 and a number, the view holds that one row if it lies between 1 and
            // fetchRows(false, rowSetCp); with an upper bound of 10, 3 gives a view of row 3,
            // while 0 or 11 gives an empty view.
            if (e.opcode == 25
                    && parameter instanceof Number) {
                int inum = ((Number) parameter).intValue();

                if (inum >= 1 && inum <= this.fetchRows(false, rowSetCp)) {
                    IntList recno = new IntList(1);
                    recno.add(inum);
                    view = new DirectEntry(key, recno, e.sortOrder);
                } else {
                    view = DirectEntry.empty(key);
                }
                return view;
            }


            IndexExpression ie = null;
            if (parameter instanceof Number) {
                ie = RowRangeFactory.createExpression(1,
                        this.fetchRows(false, rowSetCp), e.opcode,
                        ((Number) parameter).intValue());
            } else if (parameter instanceof Object[]) {
                // Elements that are not numbers are skipped. For opcode 35 only numbers within 1
                // and the upper bound are kept, so [2, "x", 12, 5] with a bound of 10 gives [2,
                // 5].
                Object[] pvec = (Object[]) parameter;
                IntList lst = new IntList(pvec.length);
                for (int i = 0; i < pvec.length; ++i) {
                    if (!(pvec[i] instanceof Number)) {
                        continue;
                    }

                    int pivot = ((Number) pvec[i]).intValue();
                    if (e.opcode == 35) {
                        if (pivot > 0 && pivot <= this.fetchRows(false, rowSetCp)) {
                            lst.add(pivot);
                        }
                        //ignore invalid record numbers.
                    } else {
                        lst.add(pivot);
                    }
                } //End for i


                // Opcode 35 needs at least one kept number; opcode 36 needs exactly two in
                // ascending order, so [4, 2] builds no expression and yields an empty view.
                if ((e.opcode == 35
                        && lst.size() > 0)
                        || (e.opcode == 36
                        && lst.size() == 2 && lst.get(0) <= lst.get(1))) {
                    if (e.opcode == 35) {
                        ie = RowRangeFactory.createListExpression(1,
                                this.fetchRows(false, rowSetCp), e.opcode,
                                lst.toArray());
                    } else {
                        ie = RowRangeFactory.createRangeExpression(1,
                                this.fetchRows(false, rowSetCp), e.opcode,
                                lst.get(0), lst.get(1));
                    }
                }
            }

            //An empty view is created if no expression could be built.
            if (ie == null) {
                view = DirectEntry.empty(key);
                return view;
            }

            view = RowRangeFactory.createView(key, ie);
            return view;
        } finally {
            // Runs on every exit from the try, including the early returns above; indexed takes
            // simple, which becomes true once the index probe has passed.
            if (view != null) {
                view.indexed = simple;
            }

            if (!e.skipCache) {
                this.putCache(key, view);
            }
        }

    }


    protected abstract Object evaluateCell(Object[] row,
                                           ColumnBase scheme, int tabIdx,
                                           String dataroot)
            throws SQLException;


    /**
     * Collects the rowids of the view whose rows meet the condition.
     *
     * @return The collected rowids.
     * @throws SQLException When the data is unable to got.
     */
    public Object fetchData(BaseBuffer state,
                            CacheEntry rowSet,
                            Condition dbo,
                            int pagName,
                            int flags,
                            String dbroot) throws SQLException {

        // Collects rowids into a byte store; the rowSet is reset first, so the whole view is
        // walked from its start on every call.
        ByteArrayStore vss = new ByteArrayStore(200);

        rowSet.reset();
        BindBuffer buff = (BindBuffer) state;
        while (rowSet.hasNext()) {
            // Each rowid is fetched as one row; a rowid is appended only when the fetch found a
            // row and the condition evaluates to true.
            if (this.fetchInto(null, rowSet.current(), buff, 1, flags)
                && ValueOps.toBoolean(dbo, pagName, dbroot)) {
                vss.append(rowSet.current());
            }
        }

        return vss;
    }


    protected abstract byte[] buildFilter(TableResultSet updater,
                                          int[] array, Object[] hasMethod,
                                          int sqlType,
                                          String issued,
                                          Object[] hasType) throws SQLException;


    public abstract boolean insertRow(CacheRecord uo) throws SQLException;

    public abstract void updateRow(CacheRecord uo) throws SQLException;

    public abstract void deleteRow(CacheRecord uo,
                                   boolean truckloa)
            throws SQLException;

    /**
     * Moves all listeners except the caller to a new block pool.
     *
     * @param caller the updater calling
     * @throws SQLException throws if anything is wrong.
     */
    protected void flushCache(TableHandle caller) throws SQLException {
        // Listeners other than the caller are handed to a new BlockPool, which is registered in
        // msgList so that later changes reach it.
        super.flushCache(caller);

        //Nothing to do when only the caller is in the listener list.
        if (lsnrList.size() == 0
                || (lsnrList.size() == 1 && lsnrList.get(0) == caller)) {
            return;
        }

        BlockPool blocker = new BlockPool(this);
        if (lsnrList.size() > 0) {
            addWaiter(blocker);
            synchronized (lsnrList) {
                // The loop runs backwards so removeAt does not shift unvisited entries; the caller
                // is appended at the end, above the current index, so it is not visited again.
                for (int i = lsnrList.size() - 1; i >= 0; --i) {
                    Waiter w = (Waiter) lsnrList.removeAt(i);
                    if (w == caller) {
                        //The caller stays in the listener list.
                        lsnrList.add(w);
                        continue;
                    }

                    w.waitOn(blocker);
                    blocker.addListener(w);
                }
            }
        }


        return;
    }

    protected void addListener(Waiter caller) {
        synchronized (lsnrList) {
            lsnrList.add(caller);
        }
    }

    protected void removeListener(Waiter caller) {
        synchronized (lsnrList) {
            lsnrList.remove(caller);
        }
    }

    private void addWaiter(BlockPool blocker) {
        synchronized (msgList) {
            msgList.add(blocker);
        }
    }


    protected void removeWaiter(BlockPool pool) {
        synchronized (msgList) {
            msgList.remove(pool);
        }
    }


    /**
     * Notifies all waiting block pools that a record has been changed.
     *
     * @param keys the key of the changed record
     * @param nv   the new values.
     */
    protected void notifyWaiters(byte[] keys, Object[] nv) {
        if (msgList.size() > 0) {
            // One CacheRecord is built and passed to every registered pool.
            CacheRecord rec = new CacheRecord(keys, null, nv);

            synchronized (msgList) {
                for (int i = 0; i < msgList.size(); ++i) {
                    ((BlockPool) msgList.get(i)).putSlot(rec);
                }
            }
        }
    }

    protected void notifyKey(byte[] key) {
        if (msgList.size() > 0) {
            synchronized (msgList) {
                for (int i = 0; i < msgList.size(); ++i) {
                    ((BlockPool) msgList.get(i)).addBytes(key);
                }
            }
        }
    }


    protected int defaultCacheSize() {
        return 20;
    }


    /**
     * Takes a row buffer from the pool or creates a new one.
     *
     * @param cacheRecs the row count of the buffer; the default size if not positive.
     */
    public BindBuffer acquireBuffer(TableHandle conncect, int cacheRecs) {
        // A non-positive count falls back to defaultCacheSize, 20 by default.
        if (cacheRecs <= 0) {
            cacheRecs = defaultCacheSize();
        }

        // The pool key is two chars, the row count and getRowLimit(); buffers are reused only for
        // the same pair.
        StringBuffer b = new StringBuffer(3);
        b.append((char) cacheRecs);
        b.append((char) getRowLimit());
        String code = b.toString();

        synchronized (queryCache) {
            // Removing the buffer from the pool under the lock means two callers never get the
            // same pooled buffer.
            BindBuffer v = (BindBuffer) queryCache.remove(code);
            if (v == null) {
                v = new BindBuffer(cacheRecs, getRowLimit());
            } else {
                // A reused buffer only has count and valid reset; its other state is kept.
                v.count = 0;
                v.valid = false;
            }

            return v;
        } //End synchronized
    }

    /**
     * Returns a row buffer to the pool.
     *
     * @param v The buffer to return.
     */
    protected void releaseBuffer(BaseBuffer v) {
        if (v == null) {
            return;
        }

        // The return key is built from three fields, blockSize, columnCount and sectorSize.
        StringBuffer b = new StringBuffer(3);
        b.append((char) v.blockSize);
        b.append((char) v.columnCount);
        b.append((char) v.sectorSize);
        String code = b.toString();

        synchronized (queryCache) {
            // Past 50 entries the whole pool is dropped before this buffer is added, which keeps
            // the pool bounded.
            if (queryCache.size() > 50) {
                queryCache.clear();
            }
            queryCache.put(code, v);
        }
    }

}
