/*
 * Adds row and whole-table locking, change listeners and reusable row buffers on top of
 * AbstractTable, and leaves storage, row encoding and lock creation to subclasses. Locks live in
 * lockMap keyed by row id bytes, and Constants.HEADER is the key of the lock over the whole table.
 * A lock counts as the caller's when its owner is the caller itself, or a connection whose state
 * is the caller. lockRecord and awaitUnlock poll in 5 ms sleeps against a timeout, while
 * unlockRecord, matchesKey, evict and resetCache drop entries and release their FileLock. When a
 * handle flushes, the other open cursors are moved onto a RequestQueue, which then gets row and
 * key notifications.
 */
package com.valsalia.sql;

import com.valsalia.expression.Expression;
import com.valsalia.expr.ParamUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.Constants;
import com.valsalia.global.IntList;
import com.valsalia.global.KeyedCache;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ObjectArrayUtil;
import com.valsalia.global.SQLState;
import com.valsalia.rowset.RowIdList;
import com.valsalia.rowset.RowRangeSet;
import com.valsalia.sql.common.CachedRows;
import com.valsalia.sql.common.ColumnDescriptor;
import com.valsalia.sql.common.RowFormat;
import com.valsalia.storage.DatabaseConfig;
import com.valsalia.storage.FileLock;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class LockingTableBase extends AbstractTable
{
    /**
     * One FileLock per locked row key, plus one under Constants.HEADER while the whole table is
     * locked; isIdle stays false while any entry remains.
     */
    private KeyedCache lockMap = new KeyedCache(100);
    /**
     * Cursor handles open on this table; flushIfDirty moves every handle except the flushing one
     * off this list and onto a RequestQueue.
     */
    private ObjectArrayList cursorList = new ObjectArrayList();
    /**
     * RequestQueues that receive every notifyRow and notifyKey call until removeListener drops
     * them.
     */
    private ObjectArrayList listenerList = new ObjectArrayList();
    /**
     * Reusable row stores keyed by a short string built from their sizes; emptied completely once
     * it holds more than 50.
     */
    private KeyedCache statementCache = new KeyedCache();

    protected abstract byte[] computeBytes(byte[] paramArrayOfByte, int paramInt) throws SQLException;

    /**
     * Empties the buffer, sets row 0 to the given state and lets fetchRows fill it, returning true
     * when at least one row came back. Any NullPointerException on the way is reported as an
     * SQLException that suggests the table may be closed.
     */
    protected boolean fetchRow(ConnectionState paramConnectionState, byte[] paramArrayOfByte, RowBuffer paramRowBuffer, int paramInt1, int paramInt2) throws SQLException
    {
        try
        {
            paramRowBuffer.current = 0;
            paramRowBuffer.count = 0;
            paramRowBuffer.setRowState(0, paramInt1);
            paramRowBuffer.count = fetchRows(paramConnectionState, paramArrayOfByte, paramInt1, paramRowBuffer.byteRows, paramRowBuffer, paramInt2);
            return paramRowBuffer.count > 0;
        }
        catch (NullPointerException localNullPointerException)
        {
            throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }

    protected abstract int fetchRows(ConnectionState paramConnectionState, byte[] paramArrayOfByte1, int paramInt1, byte[][] paramArrayOfByte, RowBuffer paramRowBuffer, int paramInt2) throws SQLException;

    protected abstract byte[] encodeRowWith(TableCursor paramTableCursor, byte[] paramArrayOfByte, RowBuffer paramRowBuffer, int[] paramArrayOfInt, Object[] paramArrayOfObject1, Object[] paramArrayOfObject2, int[] paramArrayOfInt2, boolean paramBoolean, DatabaseConfig paramDatabaseConfig, String paramString)
            throws SQLException;

    protected abstract boolean lookupRow(TableCursor paramTableCursor, byte[] paramArrayOfByte, boolean paramBoolean, DatabaseConfig paramDatabaseConfig, String paramString)
            throws SQLException;

    protected abstract FileLock createLock(Object paramObject, byte[] paramArrayOfByte, boolean paramBoolean, int paramInt) throws SQLException;

    /**
     * Only a null array counts as empty; an array of length zero, or one whose elements are all
     * null, does not.
     */
    protected boolean isEmptyRow(Object[] objects)
    {
        if (objects == null)
            return true;
        return false;
    }

    protected LockingTableBase(String paramString1, String paramString2, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
            throws SQLException
    {
        super(paramString1, paramString2, paramInt1, paramInt2, paramInt3, paramInt4, paramInt5);
    }

    /**
     * True when the row key or the table header holds a lock, whoever owns it.
     */
    protected boolean isLocked(byte[] paramArrayOfByte)
            throws SQLException
    {
        return (this.lockMap.get(paramArrayOfByte) != null) || (this.lockMap.get(Constants.HEADER) != null);
    }

    /**
     * Returns null when the caller already owns the row lock, or owns the header lock while the
     * row has none, so there is nothing new to release. If no one holds the row, it waits for a
     * foreign header lock to go away, then asks createLock for a FileLock and records it. A row
     * lock held by someone else is not waited on; createLock is called anyway, and any failure it
     * throws becomes the error below.
     */
    protected FileLock lockRecord(Object paramObject, byte[] paramArrayOfByte, boolean paramBoolean, int paramInt)
            throws SQLException
    {
        try
        {
            int i = 0;
            FileLock locEntry1 = (FileLock) this.lockMap.get(paramArrayOfByte);
            FileLock locEntry2;
            if (locEntry1 == null)
            {
                // wait while another owner holds the table header lock
                while ((locEntry2 = (FileLock) this.lockMap.get(Constants.HEADER)) != null)
                {
                    // A header lock owned by the caller already covers every row, so no row lock
                    // is taken.
                    if ((locEntry2.getOwner() == paramObject) || (((locEntry2.getOwner() instanceof AbstractConnection)) && (((AbstractConnection) locEntry2.getOwner()).state == paramObject)))
                        return null;
                    // The counter grows by 5 for each 5 ms sleep and is tested before it grows, so
                    // a timeout of 20 allows five sleeps before the error is thrown.
                    if (i > paramInt)
                        throw SQLState.SQLException(new StringBuffer().append("Table ").append(getTableName()).append(" has been locked by another process").toString(), 721152);
                    i += 5;
                    try
                    {
                        Thread.sleep(5L);
                    }
                    catch (InterruptedException localInterruptedException)
                    {
                    }
                }
            }
            else if ((locEntry1.getOwner() == paramObject) || (((locEntry1.getOwner() instanceof AbstractConnection)) && (((AbstractConnection) locEntry1.getOwner()).state == paramObject)))
            {
                return null;
            }
            // The new lock is put under ArrayUtil.toKey of the bytes, and that entry is what
            // isLocked and the unlock paths later find.
            locEntry2 = createLock(paramObject, paramArrayOfByte, paramBoolean, paramInt);
            this.lockMap.put(ArrayUtil.toKey(paramArrayOfByte), locEntry2);
            return locEntry2;
        }
        catch (SQLException localSQLException)
        {
            // Every SQLException from the wait or from createLock is replaced by one naming either
            // the table header or the formatted row id; the first error's message is not carried
            // over.
            throw SQLState.SQLException(new StringBuffer().append(paramArrayOfByte == Constants.HEADER ? "Table header " : new StringBuffer().append("Rowid ").append(ObjectArrayUtil.format(paramArrayOfByte, null)).toString()).append(" in ").append(getTableName()).append(" has been locked by another process").toString(), 721152);
        }
    }

    /**
     * Returns true only when the time runs out while the row or the header is still locked; it
     * returns false when the caller owns the relevant lock or the locks clear. Ownership is tested
     * once, before waiting, and the header's owner is tested only when the row itself has no lock.
     */
    protected boolean awaitUnlock(ConnectionState paramConnectionState, byte[] paramArrayOfByte, int paramInt)
            throws SQLException
    {
        FileLock locEntry = (FileLock) this.lockMap.get(paramArrayOfByte);
        if (locEntry != null)
        {
            if ((locEntry.getOwner() == paramConnectionState) || (((locEntry.getOwner() instanceof AbstractConnection)) && (((AbstractConnection) locEntry.getOwner()).state == paramConnectionState)))
                return false;
        }
        else
        {
            locEntry = (FileLock) this.lockMap.get(Constants.HEADER);
            if ((locEntry != null) && ((locEntry.getOwner() == paramConnectionState) || (((locEntry.getOwner() instanceof AbstractConnection)) && (((AbstractConnection) locEntry.getOwner()).state == paramConnectionState))))
                return false;
        }
        // Each 5 ms sleep takes 5 off paramInt; with 12 and a lock that is never released there
        // are sleeps after 7, 2 and -3, and then true is returned.
        while (isLocked(paramArrayOfByte))
        {
            if (paramInt <= 0)
                return true;
            paramInt -= 5;
            try
            {
                Thread.sleep(5L);
            }
            catch (InterruptedException localInterruptedException)
            {
            }
        }
        return false;
    }

    /**
     * A null lock is ignored, which matches the null that lockRecord returns when the caller
     * already held the lock; otherwise the map entry goes before the lock is released.
     */
    protected void unlockRecord(byte[] paramArrayOfByte, FileLock paramLockEntry)
            throws SQLException
    {
        if (paramLockEntry != null)
        {
            this.lockMap.remove(paramArrayOfByte);
            FileLock.release(paramLockEntry);
        }
    }

    /**
     * Releases the caller's lock on the key, if it has one, and returns false only when that
     * release throws; a key with no lock at all also gives true. The remove and the put-back
     * happen under one lockMap monitor so no other thread sees a foreign lock missing, and the
     * release runs after the monitor is left.
     */
    protected boolean matchesKey(Object paramObject, byte[] paramArrayOfByte)
    {
        FileLock locEntry;
        synchronized (this.lockMap)
        {
            locEntry = (FileLock) this.lockMap.remove(paramArrayOfByte);
            // a lock held by another owner is put back untouched
            if ((locEntry != null) && (locEntry.getOwner() != paramObject) && ((!(locEntry.getOwner() instanceof AbstractConnection)) || (((AbstractConnection) locEntry.getOwner()).state != paramObject)))
            {
                this.lockMap.put(ArrayUtil.toKey(paramArrayOfByte), locEntry);
                locEntry = null;
            }
        }
        if (locEntry != null)
            try
            {
                FileLock.release(locEntry);
            }
            catch (SQLException localSQLException)
            {
                return false;
            }
        return true;
    }

    /**
     * Drops the locks of the handle's owner and, for a cursor handle, stops tracking it for flush
     * notifications.
     */
    protected void onUpdate(AbstractTableHandle paramAbstractTableHandle)
    {
        evict(paramAbstractTableHandle.owner);
        if ((paramAbstractTableHandle instanceof CursorHandle))
            removeCursor((CursorHandle) paramAbstractTableHandle);
    }

    /**
     * Walks a snapshot of the keys so unlockRecord can remove entries during the loop; a release
     * that throws is skipped and the loop goes on.
     */
    protected void evict(Object paramObject)
    {
        if (this.lockMap.size() > 0)
        {
            Object[] arrayOfObject = this.lockMap.keys();
            for (int i = 0; i < arrayOfObject.length; i++)
            {
                FileLock locEntry = (FileLock) this.lockMap.get(arrayOfObject[i]);
                // Only an exact owner match is released; a lock whose owner is a connection whose
                // state equals the object is kept.
                if ((locEntry == null) || (locEntry.getOwner() != paramObject))
                    continue;
                try
                {
                    unlockRecord((byte[]) arrayOfObject[i], locEntry);
                }
                catch (SQLException localSQLException)
                {
                }
            }
        }
    }

    /**
     * A table with any row or header lock left is never idle, even when the parent says it is.
     */
    public boolean isIdle()
    {
        return (super.isIdle()) && (this.lockMap.size() == 0);
    }

    /**
     * Takes the values and clears the map under the monitor, then releases each lock outside it,
     * ignoring failures so one bad lock does not stop the rest.
     */
    public void resetCache()
            throws SQLException
    {
        super.resetCache();
        if (this.lockMap.size() > 0)
        {
            Object[] localObject;
            int i;
            synchronized (this.lockMap)
            {
                localObject = this.lockMap.values();
                this.lockMap.clear();
                i = 0;
            }
            for (; i < localObject.length; i++)
                try
                {
                    FileLock.release((FileLock) localObject[i]);
                }
                catch (SQLException localSQLException)
                {
                }
        }
    }

    protected abstract boolean hasRowLock(byte[] paramArrayOfByte);

    protected abstract boolean hasKeyLock(byte[] paramArrayOfByte);

    protected abstract byte[] getFirstKey();

    protected abstract byte[] getLastKey();

    protected abstract int getRowNumber(byte[] paramArrayOfByte)
            throws SQLException;

    protected abstract int getRowFlags(byte[] paramArrayOfByte);

    protected abstract byte[] getKeyFor(int paramInt);

    /**
     * Adds one RowEntry per held lock, with its owner, key, row number and the table's lock state.
     * Keys and values are read together under the monitor, so both come from the same map
     * contents; nothing is added for a closed table or when no lock is held.
     */
    public void fillRows(Vector paramVector)
            throws SQLException
    {
        if ((!isClosed()) && (this.lockMap.size() > 0))
        {
            Object[] arrayOfObject1;
            Object[] arrayOfObject2;
            int i;
            synchronized (this.lockMap)
            {
                arrayOfObject1 = this.lockMap.keys();
                arrayOfObject2 = this.lockMap.values();
                i = 0;
            }
            for (; i < arrayOfObject1.length; i++)
            {
                byte[] arrayOfByte = (byte[]) arrayOfObject1[i];
                paramVector.addElement(new RowEntry(((FileLock) arrayOfObject2[i]).getOwner(), this, arrayOfByte, getRowNumber(arrayOfByte), getLockState()));
            }
        }
    }

    /**
     * Builds a cached result with a record-number column, one column per getRowCount() entry
     * described through openIndexAt, a status text column and a last column that holds the
     * RowEntry itself. With 3 such entries there are 6 columns: status at 4 and the entry at 5.
     */
    protected ResultSet fetchResultSet(Vector paramVector, String paramString)
            throws SQLException
    {
        Object localObject;
        ColumnDescriptor[] arrayOfColumnDescriptor = new ColumnDescriptor[getRowCount() + 3];
        arrayOfColumnDescriptor[0] = new ColumnDescriptor(null, 0, "RECORD NUMBER", 4, 1, 8, 0, 0, paramString);
        for (int i = 0; i < getRowCount(); i++)
            arrayOfColumnDescriptor[(1 + i)] = ColumnDef.toDescriptor(openIndexAt(i), paramString);
        arrayOfColumnDescriptor[(getRowCount() + 1)] = new ColumnDescriptor(null, 0, "STATUS", 12, 1, 40, 0, 0, paramString);

        arrayOfColumnDescriptor[(getRowCount() + 2)] = new ColumnDescriptor(null, 0, "STATUS", 2000, 1, 40, 0, 0, paramString);

        ObjectArrayList localObjectArrayList = new ObjectArrayList(paramVector.size());
        if (paramVector.size() > 0)
        {
            // One buffer of capacity 1 is reused for every entry.
            localObject = new RowBuffer(1, getRowCount());
            for (int i = 0; i < paramVector.size(); i++)
            {
                RowEntry localRowEntry = (RowEntry) paramVector.elementAt(i);
                Object[] object = new Object[arrayOfColumnDescriptor.length];
                object[0] = ObjectArrayUtil.copyBytes(localRowEntry.recordNumber);
                // Each row is read again without a connection state; when nothing comes back, the
                // middle columns stay null while the record number and status are still filled.
                if (fetchRows(null, localRowEntry.rowId, 1, null, (RowBuffer) localObject, 0) > 0)
                    for (int j = 0; j < getRowCount(); j++)
                        object[(1 + j)] = formatField(((RowBuffer) localObject).objectRows[((RowBuffer) localObject).current], arrayOfColumnDescriptor[(1 + j)], 0, paramString);
                object[(getRowCount() + 1)] = localRowEntry.status();
                object[(getRowCount() + 2)] = localRowEntry;
                localObjectArrayList.add((Object) object);
            }
        }
        return new CachedRows(arrayOfColumnDescriptor, localObjectArrayList, paramString);
    }

    protected abstract ValueBase buildValueBase(int paramInt, ColumnRef paramColumnRef, String paramString)
            throws SQLException;

    protected abstract boolean applyValues(int paramInt, ValueBase paramValueBase, String paramString)
            throws SQLException;

    protected abstract IndexCursor openIndexCursor(int paramInt1, ColumnRef paramColumnRef, ValueBase paramValueBase, String paramString1, String paramString2)
            throws SQLException;

    /**
     * Turns a row-number condition into an IndexCursor over row numbers, reusing a cached cursor
     * keyed by the condition's text unless skipCache is set. The upper row bound comes from
     * acquireLock(false, lockTimeout). Kind 26 with a number gives that single row when it lies
     * within 1 and the bound. Other numbers and number arrays go to RowRanges.build. Kinds 84 and
     * 92 with any other value cover every row from 1 to the bound. Everything else gives an empty
     * cursor.
     */
    protected IndexCursor openRowCache(BaseRowStore paramBaseRowStore, ColumnRef paramColumnRef, int paramInt, DatabaseConfig paramDatabaseConfig, String paramString, boolean paramBoolean)
            throws SQLException
    {
        ensureOpen();
        Object localObject1 = Expression.evaluate(paramColumnRef.kind, paramColumnRef.argument, 0, paramString);

        // The key is the column ref rendered with its evaluated value, so equal conditions share
        // one cached cursor.
        String str = ColumnRef.stringOf(paramColumnRef, localObject1).toString();
        IndexCursor localObject2 = null;
        if (!paramColumnRef.skipCache)
        {
            localObject2 = getCachedRow(str, paramColumnRef.skipCache);
            if (localObject2 != null)
                return localObject2;
        }

        boolean indexed = false;
        try
        {
            // Only statement entries -2 and -1 are accepted; any other value raises an error
            // before any cursor is built.
            int j = this.statement.get(paramColumnRef.indexId);
            if ((j == -2) || (j == -1))
                indexed = true;
            else
                throw SQLState.SQLException("Inner error on query with index expression", 393216);
            if ((paramColumnRef.kind == 26) && ((localObject1 instanceof Number)))
            {
                int k = ((Number) localObject1).intValue();
                // With a bound of 10, the value 10 gives a one-row cursor, while 0 or 11 gives an
                // empty one.
                if ((k >= 1) && (k <= acquireLock(false, paramDatabaseConfig.lockTimeout)))
                {
                    IntList localIntList = new IntList(1);
                    localIntList.add(k);
                    localObject2 = new CursorResult(str, localIntList, paramColumnRef.ordered);
                }
                else
                {
                    localObject2 = CursorResult.empty(str);
                }
                return localObject2;
            }

            RowRangeSet localRangeSet = null;
            if ((localObject1 instanceof Number))
            {
                localRangeSet = RowRanges.build(1, acquireLock(false, paramDatabaseConfig.lockTimeout), paramColumnRef.kind, ((Number) localObject1).intValue());
            }
            else if ((localObject1 instanceof Object[]))
            {
                Object[] arrayOfObject = (Object[]) localObject1;
                IntList localIntList = new IntList(arrayOfObject.length);
                for (int m = 0; m < arrayOfObject.length; m++)
                    if ((arrayOfObject[m] instanceof Number))
                    {
                        int n = ((Number) arrayOfObject[m]).intValue();
                        // For kind 36, out-of-range numbers are dropped; other kinds keep every
                        // number, and non-numbers are always skipped.
                        if (paramColumnRef.kind == 36)
                        {
                            if ((n > 0) && (n <= acquireLock(false, paramDatabaseConfig.lockTimeout)))
                                localIntList.add(n);
                        }
                        else
                            localIntList.add(n);
                    }
                // Kind 36 needs at least one number left. Kind 37 needs exactly two numbers in
                // order, so [3, 7] builds a range and [7, 3] leaves it null, which gives an empty
                // cursor.
                if (((paramColumnRef.kind == 36) && (localIntList.size() > 0)) || ((paramColumnRef.kind == 37) && (localIntList.size() == 2) && (localIntList.get(0) <= localIntList.get(1))))
                    if (paramColumnRef.kind == 36)
                        localRangeSet = RowRanges.build(1, acquireLock(false, paramDatabaseConfig.lockTimeout), paramColumnRef.kind, localIntList.toArray());
                    else
                        localRangeSet = RowRanges.build(1, acquireLock(false, paramDatabaseConfig.lockTimeout), paramColumnRef.kind, localIntList.get(0), localIntList.get(1));
            }
            else if ((paramColumnRef.kind == 84) || (paramColumnRef.kind == 92))
            {
                localRangeSet = new RowRangeSet(5);
                localRangeSet.set(1, acquireLock(false, paramDatabaseConfig.lockTimeout));
            }
            if (localRangeSet == null)
                localObject2 = CursorResult.empty(str);
            else
                localObject2 = RowRanges.toCursor(str, localRangeSet);
            return localObject2;
        }
        finally
        {
            // Runs on each return from the try, so every cursor built here gets the usesIndex flag
            // and goes into the cache; the cache hit above returns before the try and is not
            // stored again.
            if (localObject2 != null)
                localObject2.usesIndex = indexed;
            if (!paramColumnRef.skipCache)
                putInCache(str, (IndexCursor) localObject2);
        }
    }

    protected abstract Object formatField(Object[] paramArrayOfObject, RowFormat paramRowFormat, int paramInt, String paramString)
            throws SQLException;

    /**
     * Scans the cursor from its start, loading each row into the passed store, which must be a
     * RowBuffer, and keeps the row ids that ParamUtil.matches accepts.
     */
    public Object fetchValue(BaseRowStore paramBaseRowStore, IndexCursor paramIndexCursor, Expression paramExpression, int paramInt, DatabaseConfig paramDatabaseConfig, String paramString)
            throws SQLException
    {
        RowIdList localRowIdList = new RowIdList(200);
        paramIndexCursor.reset();
        RowBuffer localRowBuffer = (RowBuffer) paramBaseRowStore;
        while (paramIndexCursor.advance())
        {
            // The && order means matches is asked only for rows that fetchRow actually loaded.
            if (fetchRow(null, paramIndexCursor.getIndex(), localRowBuffer, 1, paramDatabaseConfig.lockTimeout) && ParamUtil.matches(paramExpression, paramInt, paramString))
                localRowIdList.add(paramIndexCursor.getIndex());
        }
        return localRowIdList;
    }

    protected abstract byte[] encodeRowData(TableCursor paramTableCursor, int[] paramArrayOfInt, Object[] paramArrayOfObject1, Object[] paramArrayOfObject2, DatabaseConfig paramDatabaseConfig, String paramString)
            throws SQLException;

    public abstract boolean checkRecord(Record paramRecord)
            throws SQLException;

    public abstract void releaseRecord(Record paramRecord)
            throws SQLException;

    public abstract void updateRecord(Record paramRecord, boolean paramBoolean)
            throws SQLException;

    /**
     * After the parent flush, if any cursor other than the flushing handle is open, each such
     * cursor is taken off cursorList and given one new RequestQueue, which is registered as a
     * listener. With cursors [A, B] flushed through B, A gets the queue and only B stays listed.
     */
    protected void flushIfDirty(AbstractTableHandle paramAbstractTableHandle)
            throws SQLException
    {
        super.flushIfDirty(paramAbstractTableHandle);
        if ((this.cursorList.size() != 0) && ((this.cursorList.size() > 1) || ((this.cursorList.size() == 1) && (this.cursorList.get(0) != paramAbstractTableHandle))))
        {
            RequestQueue localRequestQueue = new RequestQueue(this);
            if (this.cursorList.size() > 0)
            {
                addListener(localRequestQueue);
                synchronized (this.cursorList)
                {
                    for (int i = this.cursorList.size() - 1; i >= 0; i--)
                    {
                        // Walking from the end means the flushing handle, added back at the tail,
                        // lands past the indexes still to be visited and is not met again.
                        CursorHandle localCursorHandle = (CursorHandle) this.cursorList.removeAt(i);
                        if (localCursorHandle == paramAbstractTableHandle)
                        {
                            this.cursorList.add(localCursorHandle);
                        }
                        else
                        {
                            localCursorHandle.setRequestQueue(localRequestQueue);
                            localRequestQueue.addWaiter(localCursorHandle);
                        }
                    }
                }
            }
        }
    }

    protected void addCursor(CursorHandle paramCursorHandle)
    {
        synchronized (this.cursorList)
        {
            this.cursorList.add(paramCursorHandle);
        }
    }

    protected void removeCursor(CursorHandle paramCursorHandle)
    {
        synchronized (this.cursorList)
        {
            this.cursorList.remove(paramCursorHandle);
        }
    }

    private void addListener(RequestQueue paramRequestQueue)
    {
        synchronized (this.listenerList)
        {
            this.listenerList.add(paramRequestQueue);
        }
    }

    protected void removeListener(RequestQueue paramRequestQueue)
    {
        synchronized (this.listenerList)
        {
            this.listenerList.remove(paramRequestQueue);
        }
    }

    /**
     * Builds one CacheKey for the row and enqueues that same object on every listener; the size
     * check outside the monitor only skips the work when no one listens.
     */
    protected void notifyRow(byte[] paramArrayOfByte, Object[] paramArrayOfObject)
    {
        if (this.listenerList.size() > 0)
        {
            CacheKey localCacheKey = new CacheKey(paramArrayOfByte, paramArrayOfObject, null);
            synchronized (this.listenerList)
            {
                for (int i = 0; i < this.listenerList.size(); i++)
                    ((RequestQueue) this.listenerList.get(i)).enqueue(localCacheKey);
            }
        }
    }

    /**
     * Marks the key as seen on each listener queue, under the same monitor as notifyRow.
     */
    protected void notifyKey(byte[] paramArrayOfByte)
    {
        if (this.listenerList.size() > 0)
            synchronized (this.listenerList)
            {
                for (int i = 0; i < this.listenerList.size(); i++)
                    ((RequestQueue) this.listenerList.get(i)).markSeen(paramArrayOfByte);
            }
    }

    protected int defaultBufferSize()
    {
        return 20;
    }

    /**
     * Returns a cached RowBuffer keyed by two chars, the capacity and getRowCount(), after
     * resetting count and finished, or makes a new one; a size of 0 or below becomes 20 through
     * defaultBufferSize. The buffer is removed from the cache under its monitor, so two callers
     * never get the same one at once.
     */
    public RowBuffer getDataGram(AbstractTableHandle paramAbstractTableHandle, int paramInt)
    {
        if (paramInt <= 0)
            paramInt = defaultBufferSize();
        StringBuffer localStringBuffer = new StringBuffer(3);
        localStringBuffer.append((char) paramInt);
        localStringBuffer.append((char) getRowCount());
        String str = localStringBuffer.toString();
        RowBuffer localRowBuffer;
        synchronized (this.statementCache)
        {
            localRowBuffer = (RowBuffer) this.statementCache.remove(str);
            if (localRowBuffer == null)
                localRowBuffer = new RowBuffer(paramInt, getRowCount());
            else
            {
                localRowBuffer.count = 0;
                localRowBuffer.finished = false;
            }
        }
        return localRowBuffer;
    }

    /**
     * Stores a row store under a three-char key of capacity, column count and mode, and ignores
     * null.
     */
    protected void cacheRowDescriptor(BaseRowStore paramBaseRowStore)
    {
        if (paramBaseRowStore != null)
        {
            StringBuffer localStringBuffer = new StringBuffer(3);
            localStringBuffer.append((char) paramBaseRowStore.capacity);
            localStringBuffer.append((char) paramBaseRowStore.columnCount);
            localStringBuffer.append((char) paramBaseRowStore.mode);
            String str = localStringBuffer.toString();
            synchronized (this.statementCache)
            {
                // Past 50 entries the whole cache is emptied before the put instead of evicting a
                // single entry.
                if (this.statementCache.size() > 50)
                    this.statementCache.clear();
                this.statementCache.put(str, paramBaseRowStore);
            }
        }
    }
}
