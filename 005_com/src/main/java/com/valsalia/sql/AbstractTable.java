/*
 * Base class for a file-backed SQL table. It handles row and header locking, query evaluation
 * through indexes with a result cache, and rebuilding the table into a new file. Row locks live in
 * lockMap, keyed by row number, with row 0 folded into a shared header key; acquireLockOn polls
 * that header lock before opening a lock, and the release methods put back any entry that does not
 * belong to the caller. queryRows and queryChain turn conditions into cursors through the
 * column-keyed indexSet, keep results in dataCache and reuse record buffers from statementCache,
 * while applyIndexes decides which index serves which condition. alterTable and copyTable copy
 * rows into a new file through hook methods that throw unless overridden, and they keep a LOB side
 * store, the open cursors and the change observers in step.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Abstract table.
 */
public abstract class AbstractTable extends com.valsalia.concurrent.InitializableStore implements RowSource
{
    /**
     * Holds the complexKeyType given to the constructor, not the constructor's mode argument.
     * getPosition returns it, queryRows and chainStep cache results only when it equals 4096
     * (0x1000), and it is passed on to the LOB store, to opened copies and to index handles.
     */
    private int mode;
    protected String name2 = null;
    /**
     * Maps a lock key to the LockHandle held for it. The key is a boxed row number, a byte array,
     * or the header sentinel that track() substitutes for row 0. The map is created with room for
     * 100 entries, and while any entry is present isValid reports false.
     */
    private com.dorlafen.global.ObjectHashMap lockMap = new com.dorlafen.global.ObjectHashMap(100);
    /**
     * Pool of idle record buffers keyed by short strings built from chars; getRecordBuffer takes
     * buffers out and recycleRecordBuffer puts them back.
     */
    private com.dorlafen.global.ObjectHashMap statementCache = new com.dorlafen.global.ObjectHashMap();
    /**
     * Scan cursor exposed through getHead/setHead; closeIndexes releases it and sets it to null.
     */
    private ScanCursor tempFile;
    /**
     * INDEX_NONE and INDEX_EXPRESSION are index offsets for which queryRows builds a filter cursor
     * instead of calling an index provider; any other negative offset raises an error.
     */
    protected static final int INDEX_NONE = -1;
    protected static final int INDEX_EXPRESSION = -2;
    /**
     * Index objects looked up by column name through indexOfKey; getTail/setTail expose it.
     * close() and closeIndexes() set it to null, so the query and index methods that read it need
     * a fresh set before they are called again.
     */
    private transient NamedObjectList indexSet = null;
    public static final int RECORD_LIMIT = 2000000;
    /**
     * Column lookup cache, created on first use by getSqlCacheLazy and dropped by close().
     */
    private volatile ObjectIndexCache sqlCache;
    /**
     * Counts changes reported through markChanged; getChangeCount reads it.
     */
    private int changeCount = 0;
    /**
     * Row number that readLobValue and writeLobValues pass to the LOB store, so it must point at
     * the current record before either is called.
     */
    protected int currentRow;
    /**
     * When this is non-null, openLobStore creates the LOB side store; writeLobValues passes its
     * cached hash along with each row.
     */
    protected com.dorlafen.sql.DbValue lobColumn;
    /**
     * LOB side store. It is null when the table has no LOB column or after
     * closeLobStore/commitLobStore, and every LOB method checks for null before using it.
     */
    protected LobRowWriter lobStore;
    /** Mapped file access; turned off for a table held in memory. */
    protected boolean mappedAccess = true;
    /**
     * Query result cache keyed by condition strings from queryRows and chainStep.
     * invalidateCursors clears it and close() sets it to null.
     */
    protected transient EntryCache dataCache = null;
    /**
     * Cursors registered through addCursor; invalidateCursors notifies each one except the calling
     * query. Changes are made while holding the list's own monitor.
     */
    private com.dorlafen.global.ObjectList openCursors = new com.dorlafen.global.ObjectList();
    /**
     * ResourcePool observers that receive change events from fireEvent and fireRecordChanged;
     * added and removed while holding the list's monitor.
     */
    private com.dorlafen.global.ObjectList observers = new com.dorlafen.global.ObjectList();

    protected boolean supportsWrite()
    {
        return true;
    }

    protected String getTypeName()
    {
        return "table";
    }

    /**
     * isOpen is tested first and yields CLOSED. Otherwise a valid store gives the type name plus "
     * idle", for example "table idle" with the default getTypeName, and any other state gives an
     * empty string.
     */
    protected String getStatusText()
    {
        String prefix = getTypeName();
        String text;

        if (isOpen())
        {
            text = "CLOSED";
        }
        else if (isValid())
        {
            text = new StringBuffer().append(prefix).append(" idle").toString();
        }
        else
        {
            text = "";
        }

        return text;
    }

    protected abstract long getRecordPosition(ResultCursor buffer) throws SQLException;

    /**
     * A record counts as empty when the buffer's lock object is null by isNull, which subclasses
     * may redefine.
     */
    protected boolean isEmptyRecord(ResultCursor buffer) throws SQLException
    {
        return isNull(buffer.getLock());
    }

    protected boolean isNull(Object lock) throws SQLException
    {
        return lock == null;
    }

    public abstract com.valsalia.concurrent.ResourcePath getFile();

    protected abstract com.valsalia.concurrent.AbstractByteStore openDataFile() throws SQLException;

    public boolean isNameSimple()
    {
        return true;
    }

    public com.valsalia.concurrent.StorageConfig getFileInfo()
    {
        return getFile().getOptions();
    }

    /**
     * Takes a snapshot of the map's values under the map's own monitor, then filters outside the
     * lock, so the walk does not hold up other users of the map. Only AbstractTable instances are
     * kept, in the map's value order.
     */
    public static Vector collectTables(com.dorlafen.global.ObjectHashMap statements)
    {
        Object[] values;

        synchronized (statements)
        {
            values = statements.values();
        }

        int count = values.length;
        Vector vector = new Vector(count);

        for (int i = 0; i < count; i++)
        {
            if (values[i] instanceof AbstractTable)
            {
                vector.addElement(values[i]);
            }

            values[i] = null;
        }

        values = null;
        return vector;
    }

    /**
     * Only an AbstractQueryResult can answer; its data source handle decides, and any other owner
     * gives 0.
     */
    protected static final int lookupColumn(AbstractMetaDataSet owner, String columnQualifier) throws SQLException
    {
        if (owner instanceof AbstractQueryResult)
        {
            return ((AbstractQueryResult) owner).dataSource.getHandle().isColumnIndexed(columnQualifier);
        }

        return 0;
    }

    /**
     * Returns 1 only for an IndexedCommand, and 0 otherwise.
     */
    protected int isColumnIndexed(String columnName)
    {
        int offset = indexSet.indexOfKey(columnName);

        if (offset >= 0)
        {
            Object index = indexSet.getItem(offset);

            if (index instanceof IndexedCommand)
            {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Resolves the condition's column to an index offset and builds the cache key from the
     * condition and its resolved value, then returns a cached cursor if one exists. Otherwise it
     * scans with a filter cursor when no index applies, or asks the index provider. checkNotClosed
     * runs first because indexSet and dataCache are set to null by close().
     */
    protected final AbstractCursor queryRows(AbstractTableQuery query, ResultCursor buffer, Condition expr, com.valsalia.concurrent.StorageConfig fileInfo, String charsetName) throws SQLException
    {
        checkNotClosed();
        int offset = indexSet.indexOfKey(expr.column);
        Object range = IndexedCommand.resolveIndexValue(indexSet, offset, expr, fileInfo, charsetName);
        String queryKey = Condition.toQueryString(expr, range);
        // When true, the cache lookup passes the flag and the finally block skips storing. This
        // happens when bit 0 of the condition state is set or the table mode is not exactly 4096,
        // so results are cached only for mode 4096 without that bit.
        boolean flag1 = (expr.state & 1) != 0 || getPosition() != 4096;
        AbstractCursor cache = dataCache.get(queryKey, flag1);

        if (cache != null)
        {
            return cache;
        }

        // Marks whether the result came from a full filter scan; the finally block copies it into
        // cache.cached.
        boolean scanning = false;

        try
        {
            // With no usable index, the whole table is filtered through buildFilterCursor.
            if (offset == INDEX_EXPRESSION || offset == INDEX_NONE)
            {
                scanning = true;
                cache = buildFilterCursor(query, expr, range, queryKey, fileInfo);
                return cache;
            }

            // Offsets below zero other than the two named constants are not valid index positions.
            if (offset < 0)
            {
                throw com.dorlafen.global.SqlErrors.createSqlException("Inner error on query with index expression", 393216);
            }

            cache = ((ResultProvider) indexSet.getItem(offset)).execute(this, expr, range, queryKey, fileInfo, charsetName);

            // With bit 0 of the state set, the index result is narrowed further row by row through
            // filterRows.
            if ((expr.state & 1) != 0)
            {
                cache = filterRows(cache, queryKey, buffer, expr, fileInfo, charsetName);
            }

            return cache;
        }
        finally
        {
            // The finally block runs on both return paths, so the flag and the cache entry are set
            // whichever branch produced the cursor.
            if (cache != null)
            {
                cache.cached = scanning;
            }

            if (!flag1)
            {
                dataCache.put(queryKey, cache);
            }
        }
    }

    /**
     * Builds a key from the path key, the number cast to a char, an ampersand and the given
     * string. For example, number 7 and string "x" append the char with code 7 followed by "&x".
     * The cast keeps only the low 16 bits, so numbers at or above 65536 wrap.
     */
    public static final String lockKey(com.valsalia.concurrent.ResourcePath resourcePath, int number, String string) throws SQLException
    {
        return resourcePath.getPathKey() + ((char) number) + "&" + string;
    }

    /**
     * Same as the three-argument form but without the ampersand and suffix, so the key is the path
     * key followed by one char.
     */
    public static final String lockKey(com.valsalia.concurrent.ResourcePath resourcePath, int number) throws SQLException
    {
        return resourcePath.getPathKey() + ((char) number);
    }

    public int getPosition()
    {
        return mode;
    }

    public void setMode(int mode)
    {
        this.mode = mode;
    }

    public String getCharset()
    {
        return name2;
    }

    /**
     * The mode argument goes only to the superclass; this class's own mode field, which
     * getPosition reads, is set from complexKeyType.
     */
    protected AbstractTable(String regFileName, String oid, int mode, int complexKeyType, int schemaCode, int schemaVersion) throws SQLException
    {
        super(regFileName, oid, mode, schemaCode, schemaVersion);
        setMode(complexKeyType);
    }

    protected abstract com.valsalia.concurrent.LockHandle openLock(Object lockOwner, Object lockKey, boolean shared, int timeout) throws SQLException;

    /**
     * True when the given key has an entry or when the table header lock is held by anyone, so a
     * header lock blocks every row.
     */
    protected boolean isLocked(Object lockOwner) throws SQLException
    {
        return lockMap.get(lockOwner) != null || lockMap.get(com.dorlafen.global.SqlTypes.SENTINEL) != null;
    }

    /**
     * A store that holds any row or header lock is not valid, even when the superclass accepts it.
     */
    public boolean isValid()
    {
        if (!super.isValid())
        {
            return false;
        }

        return lockMap.size() == 0;
    }

    /**
     * Drops the query, column and index caches first, then releases every lock, then forgets all
     * cursors and observers.
     */
    public void close() throws SQLException
    {
        sqlCache = null;
        dataCache = null;
        indexSet = null;

        // The values are copied out and the map is cleared under its monitor, and the handles are
        // closed afterwards, so slow closes do not hold the lock. Failures to close a handle are
        // ignored so the rest still close.
        if (lockMap.size() > 0)
        {
            Object[] items;

            int i;
            synchronized (lockMap)
            {
                items = lockMap.values();
                lockMap.clear();
                i = 0;
            }

            for (; i < items.length; i++)
            {
                try
                {
                    com.valsalia.concurrent.LockHandle.closeHandle((com.valsalia.concurrent.LockHandle) items[i]);
                }
                catch (SQLException handleException)
                {
                }
            }
        }

        openCursors.clear();
        observers.clear();
    }

    /**
     * Boxes the row number and delegates; track() turns row 0 into the header key.
     */
    protected final com.valsalia.concurrent.LockHandle acquireLock(Object owner, long rowId, boolean isShared, int timeoutMs) throws SQLException
    {
        return acquireLockOn(owner, com.dorlafen.global.ValueConverter.newLong(rowId), isShared, timeoutMs);
    }

    // Row number 0 stands for the table header lock.
    private static final Object track(Object key)
    {
        if (key instanceof Number && ((Number) key).longValue() == 0)
        {
            return com.dorlafen.global.SqlTypes.SENTINEL;
        }
        else
        {
            return key;
        }
    }

    /**
     * Returns null when the caller already holds this key. It also returns null while waiting,
     * when the caller holds the header lock. If another owner holds the key itself, it goes
     * straight to openLock without waiting. Otherwise it first waits for a foreign header lock to
     * go away. A non-null handle from openLock is recorded in lockMap.
     */
    protected final com.valsalia.concurrent.LockHandle acquireLockOn(Object lockOwner, Object lockKey, boolean shared, int timeout) throws SQLException
    {
        try
        {
            lockKey = track(lockKey);
            com.valsalia.concurrent.LockHandle existingHandle = (com.valsalia.concurrent.LockHandle) lockMap.get(lockKey);

            // An entry owned by another handle falls through to openLock, which decides whether
            // the shared or exclusive request can be granted.
            if (existingHandle != null)
            {
                if (existingHandle.getHandle() == lockOwner)
                {
                    return null;
                }
            }
            else
            {
                // Polls every 5 ms. waited grows by 5 before each sleep and the error is raised
                // once it exceeds timeout. With timeout 12 the checks see 0, 5 and 10, sleep three
                // times, and fail when waited reaches 15. An interrupt ends only the current
                // sleep.
                int waited = 0;
                com.valsalia.concurrent.LockHandle tableHandle;

                while ((tableHandle = (com.valsalia.concurrent.LockHandle) lockMap.get(com.dorlafen.global.SqlTypes.SENTINEL)) != null)
                {
                    if (tableHandle.getHandle() == lockOwner)
                    {
                        return null;
                    }

                    if (waited > timeout)
                    {
                        throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append("Table ").append(getName()).append(" has been locked by another process").toString(), 721152);
                    }

                    waited += 5;

                    try
                    {
                        Thread.sleep(5L);
                    }
                    catch (InterruptedException sleepEx)
                    {
                    }
                }
            }

            // Only a non-null handle is recorded; a null result leaves the map unchanged and is
            // returned to the caller.
            com.valsalia.concurrent.LockHandle handle = openLock(lockOwner, lockKey, shared, timeout);

            if (handle != null)
            {
                // A byte-array key is stored as a copy, so later changes to the caller's array
                // cannot alter the stored key.
                if (lockKey instanceof byte[])
                {
                    lockKey = com.dorlafen.global.ArrayUtil.copyOf((byte[]) lockKey);
                }

                lockMap.put(lockKey, handle);
            }

            return handle;
        }
        catch (SQLException eSQL)
        {
            // Every SQLException in the try block, including the wait timeout above, is replaced
            // by one message. The message names the table header when the key is the sentinel, and
            // otherwise the row id as text.
            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer()
                    .append(lockKey == com.dorlafen.global.SqlTypes.SENTINEL ? "Table header "
                            : new StringBuffer().append("Rowid ").append(com.dorlafen.global.ValueConverter.toString2(lockKey, null)).toString())
                    .append(" in ").append(getName()).append(" has been locked by another process").toString(), 721152);
        }
    }

    /**
     * Boxes the row number and delegates to waitForLockOn.
     */
    protected boolean waitForLock(AbstractTransactionalConnection owner, long rowId, int timeout) throws SQLException
    {
        return waitForLockOn(owner, com.dorlafen.global.ValueConverter.newLong(rowId), timeout);
    }

    /**
     * Returns false when no wait is needed or the lock cleared in time. It returns true when the
     * key is still locked after the timeout has been used up.
     */
    protected boolean waitForLockOn(AbstractTransactionalConnection owner, Object rowKey, int timeout) throws SQLException
    {
        Object lockKey = track(rowKey);
        com.valsalia.concurrent.LockHandle handle = (com.valsalia.concurrent.LockHandle) lockMap.get(lockKey);

        // A caller that already holds the row lock, or the header lock when the row has no entry,
        // never waits.
        if (handle != null)
        {
            if (handle.getHandle() == owner)
            {
                return false;
            }
        }
        else
        {
            com.valsalia.concurrent.LockHandle tableHandle = (com.valsalia.concurrent.LockHandle) lockMap.get(com.dorlafen.global.SqlTypes.SENTINEL);

            if (tableHandle != null && tableHandle.getHandle() == owner)
            {
                return false;
            }
        }

        // timeout drops by 5 per 5 ms sleep and true is returned once it is at or below zero. With
        // timeout 10 and a lock that never clears, it sleeps twice (10 to 5, 5 to 0) and then
        // returns true.
        while (isLocked(lockKey))
        {
            if (timeout <= 0)
            {
                return true;
            }

            timeout -= 5;

            try
            {
                Thread.sleep(5L);
            }
            catch (InterruptedException sleepEx)
            {
            }
        }

        return false;
    }

    /**
     * Boxes the row number and delegates to releaseLockOn.
     */
    protected void releaseLock(long rowId, com.valsalia.concurrent.LockHandle handle) throws SQLException
    {
        releaseLockOn(com.dorlafen.global.ValueConverter.newLong(rowId), handle);
    }

    /**
     * A null handle is a no-op. Otherwise the map entry is removed and the given handle is closed;
     * the close happens outside the lockMap monitor.
     */
    protected void releaseLockOn(Object rowKey, com.valsalia.concurrent.LockHandle handle) throws SQLException
    {
        if (handle != null)
        {
            Object lockKey = track(rowKey);

            synchronized (lockMap)
            {
                Object stored = lockMap.remove(lockKey);

                // Removing first and putting back keeps the check and the removal under one lock.
                // An entry that belongs to another handle is restored, with a byte-array key
                // stored as a fresh copy.
                if (stored != handle && stored != null)
                {
                    if (lockKey instanceof byte[])
                    {
                        lockKey = com.dorlafen.global.ArrayUtil.copyOf((byte[]) lockKey);
                    }

                    lockMap.put(lockKey, stored);
                }
            }

            com.valsalia.concurrent.LockHandle.closeHandle(handle);
        }
    }

    /**
     * Returns true when the caller's lock was released or no lock existed. It also returns true
     * when the lock belonged to another owner, which is then left in place. It returns false only
     * when closing the handle fails.
     */
    protected boolean tryReleaseLock(Object lockOwner, Object rowKey)
    {
        Object lockKey = track(rowKey);
        com.valsalia.concurrent.LockHandle handle;

        synchronized (lockMap)
        {
            handle = (com.valsalia.concurrent.LockHandle) lockMap.remove(lockKey);

            if (handle != null && handle.getHandle() != lockOwner)
            {
                if (lockKey instanceof byte[])
                {
                    lockKey = com.dorlafen.global.ArrayUtil.copyOf((byte[]) lockKey);
                }

                lockMap.put(lockKey, handle);
                handle = null;
            }
        }

        if (handle != null)
        {
            try
            {
                com.valsalia.concurrent.LockHandle.closeHandle(handle);
            }
            catch (SQLException eSQL)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Walks the key and value arrays from entries() and releases each handle whose owner matches.
     * Release failures are ignored so the remaining locks are still processed.
     */
    protected void releaseLocksOwnedBy(Object lockOwner)
    {
        if (lockMap.size() > 0)
        {
            Object[][] entries = lockMap.entries();
            Object[] keys = entries[0];
            Object[] values = entries[1];

            for (int i = 0; i < keys.length; i++)
            {
                com.valsalia.concurrent.LockHandle handle = (com.valsalia.concurrent.LockHandle) values[i];

                if (handle != null && handle.getHandle() == lockOwner)
                {
                    try
                    {
                        releaseLockOn(keys[i], handle);
                    }
                    catch (SQLException eSQL)
                    {
                    }
                }
            }
        }
    }

    /**
     * Lists the current record locks of this table as a result set.
     */
    public final ResultSet getResultSet() throws SQLException
    {
        return queryAll(null);
    }

    /**
     * Builds the lock list with collectRecords and renders it with this table's storage options in
     * the given charset; getResultSet passes a null charset.
     */
    public final ResultSet queryAll(String charsetName) throws SQLException
    {
        Vector records = new Vector();
        collectRecords(records);
        return buildResultSet(records, getFileInfo(), charsetName);
    }

    /**
     * Adds one RecordEntry per lockMap entry, carrying the handle, the key and its record offset
     * from getRecordOffset. It adds nothing unless isOpen() is false and at least one lock is
     * held. The entries are taken under the map's monitor.
     */
    public final void collectRecords(Vector records) throws SQLException
    {
        if (!isOpen() && lockMap.size() > 0)
        {
            Object[][] entries;

            synchronized (lockMap)
            {
                entries = lockMap.entries();
            }

            Object[] keys = entries[0];
            Object[] values = entries[1];

            for (int i = 0; i < keys.length; i++)
            {
                Object key = keys[i];
                records.addElement(new RecordEntry((com.valsalia.concurrent.LockHandle) values[i], this, key, getRecordOffset(key)));
            }
        }
    }

    protected abstract long getRecordOffset(Object recordKey) throws SQLException;

    /**
     * Builds an in-memory row set with one row per record entry. The first column is the record
     * number, then all table fields, then a STATUS column holding the entry's label and a LOCK
     * column holding the entry itself.
     */
    protected final ResultSet buildResultSet(Vector records, com.valsalia.concurrent.StorageConfig fileInfo, String charsetName) throws SQLException
    {
        int columnCount = getFieldCount();
        // Three columns are added around the fields. With 4 fields the array has 7 slots: slot 0
        // is RECORD NUMBER, slots 1 to 4 are the fields, slot 5 is STATUS and slot 6 is LOCK.
        com.dorlafen.sql.ColumnInfo[] columns = new com.dorlafen.sql.ColumnInfo[columnCount + 3];
        int j = 0;
        columns[j] = new com.dorlafen.sql.ColumnInfo(null, 0, "RECORD NUMBER", -5, 1, 8, 0, 0, charsetName);
        j++;

        for (int i = 0; i < columnCount; i++)
        {
            com.dorlafen.sql.DbValue descriptor = getColumnAt((AbstractTableQuery) null, i);
            columns[j + i] = ColumnDescriptor.toColumn(descriptor, charsetName);
        }

        columns[columnCount + j] = new com.dorlafen.sql.ColumnInfo(null, 0, "STATUS", 12, 1, 40, 0, 0, charsetName);
        columns[columnCount + j + 1] = new com.dorlafen.sql.ColumnInfo(null, 0, "LOCK", 2000, 1, 40, 0, 0, charsetName);
        com.dorlafen.global.ObjectList buffers = new com.dorlafen.global.ObjectList(records.size());

        if (records.size() > 0)
        {
            // One record buffer is fetched and reused for every entry, and only when there is at
            // least one entry.
            ResultCursor recordBuffer = getRecordBuffer(null, 1);

            for (int index = 0; index < records.size(); index++)
            {
                RecordEntry entry = (RecordEntry) records.elementAt(index);
                Object[] row = new Object[columns.length];
                int c = 0;
                row[c] = com.dorlafen.global.ValueConverter.longObject(entry.recordNumber);
                c++;
                // Field columns are filled only when matchRecord loads the locked record into the
                // buffer; otherwise they stay null while the number, status and lock columns are
                // still set.
                boolean match = matchRecord(null, entry.value, recordBuffer, 1, fileInfo);

                if (match)
                {
                    for (int i = 0; i < columnCount; i++)
                    {
                        row[c + i] = readFieldFrom(recordBuffer, columns[c + i], 0x60, charsetName);
                    }
                }

                row[columnCount + c] = entry.getLabel();
                row[columnCount + c + 1] = entry;
                buffers.add(row);
            }
        }

        return new com.dorlafen.sql.SerializableRowSet(columns, buffers, charsetName);
    }

    protected abstract int getKeyWidth();

    protected abstract int getRecordLength() throws SQLException;

    /**
     * Flushes the buffer and returns it to statementCache under a two-char key built from its
     * position and fetch size. A null buffer is ignored.
     */
    protected final void recycleRecordBuffer(ResultCursor buffer)
    {
        if (buffer != null)
        {
            buffer.flush();
            StringBuffer sb = new StringBuffer(3);
            sb.append((char) buffer.getPosition());
            sb.append((char) buffer.getFetchSize());
            String key = sb.toString();

            synchronized (statementCache)
            {
                // Once the pool holds more than 50 buffers it is emptied before the new one is
                // added, which caps it at 51.
                if (statementCache.size() > 50)
                {
                    statementCache.clear();
                }

                statementCache.put(key, buffer);
            }
        }
    }

    /**
     * A neededLength of zero or less means the full record length. The pool key is three chars:
     * length, column count and key width. For example, a length of 120 with 5 columns and key
     * width 4 gives chars with codes 120, 5 and 4.
     */
    public ResultCursor getRecordBuffer(AbstractTableQuery query, int neededLength) throws SQLException
    {
        if (neededLength <= 0)
        {
            neededLength = getRecordLength();
        }

        StringBuffer sb = new StringBuffer(3);
        sb.append((char) neededLength);
        sb.append((char) getColumnCount(query));
        sb.append((char) getKeyWidth());
        String key = sb.toString();
        ResultCursor buffer;

        synchronized (statementCache)
        {
            // remove rather than get, so a pooled buffer is handed to at most one caller until it
            // is recycled.
            buffer = (ResultCursor) statementCache.remove(key);

            if (buffer == null)
            {
                // On a pool miss, the buffer class is chosen by the storage kind: kind 8 gets a
                // RawRowBuffer, kinds 10 to 22 except 16 get a LongRecordBuffer without key width,
                // kind 16 gets an IntColumnSet, and any other kind gets a LongRecordBuffer with
                // key width.
                switch (getFileInfo().kind)
                {
                    case 8:
                        buffer = new RawRowBuffer(neededLength, getColumnCount(query), getKeyWidth());
                        break;
                    case 10:
                    case 12:
                    case 14:
                    case 18:
                    case 20:
                    case 22:
                        buffer = new LongRecordBuffer(neededLength, getColumnCount(query));
                        break;
                    case 16:
                        buffer = new IntColumnSet(neededLength, getColumnCount(query), getKeyWidth());
                        break;
                    default:
                        buffer = new LongRecordBuffer(neededLength, getColumnCount(query), getKeyWidth());
                }
            }
        }

        return buffer;
    }

    protected abstract boolean matchRecord(AbstractTableQuery query, Object lock, ResultCursor buffer, int mode, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException;

    protected abstract Object readField(Object lock, com.dorlafen.sql.DbValue descriptor, int mode, String charsetName) throws SQLException;

    /**
     * Reads the field from the lock object that the buffer currently holds, so the buffer must
     * already hold a loaded record.
     */
    protected Object readFieldFrom(ResultCursor buffer, com.dorlafen.sql.DbValue descriptor, int mode, String charsetName) throws SQLException
    {
        return readField(buffer.getLock(), descriptor, mode, charsetName);
    }

    public ScanCursor getHead()
    {
        return tempFile;
    }

    public void setHead(ScanCursor file)
    {
        tempFile = file;
    }

    public NamedObjectList getTail()
    {
        return indexSet;
    }

    public void setTail(NamedObjectList indexes)
    {
        indexSet = indexes;
    }

    /**
     * Releases the scan cursor before forgetting it, then drops the index set; queryRows and
     * chainStep need a new set through setTail before they run again.
     */
    protected void closeIndexes()
    {
        if (tempFile != null)
        {
            tempFile.release();
            tempFile = null;
        }

        indexSet = null;
    }

    protected abstract int executeUpdate(int command, String sql, Object[] params) throws SQLException;

    /**
     * Evaluates the first condition in the group with queryRows, then narrows the result with each
     * further condition through chainStep. The join kind comes from the first condition's
     * prefixChar. The final cursor is positioned with that condition's quoteChar.
     */
    protected final AbstractRowCursor queryChain(AbstractTableQuery query, ResultCursor buffer, Object[] expressions, int[] group, com.valsalia.concurrent.StorageConfig fileInfo, String charsetName) throws SQLException
    {
        Condition firstCond = (Condition) expressions[group[0]];
        AbstractCursor result = queryRows(query, buffer, firstCond, fileInfo, charsetName);
        int joinType = firstCond.prefixChar;

        for (int i = 1; i < group.length; i++)
        {
            // An empty intermediate result stops the chain early, since no later condition can add
            // rows to it.
            if (result.getSize() == 0)
            {
                break;
            }

            result = chainStep(joinType, query, buffer, result, (Condition) expressions[group[i]], fileInfo, charsetName);
        }

        return result.getAt(firstCond.quoteChar);
    }

    /**
     * Combines one more condition with an existing cursor. The result is cached under the input's
     * label, an ampersand and the condition string, and caching is skipped for negated conditions
     * or a mode other than 0x1000.
     */
    private final AbstractCursor chainStep(int kind, AbstractTableQuery query, ResultCursor buffer, AbstractCursor input, Condition condition, com.valsalia.concurrent.StorageConfig fileInfo, String charsetName) throws SQLException
    {
        int offset = indexSet.indexOfKey(condition.column);
        int paramCount;

        // The parameter count for evaluating the condition's value comes from the column's index
        // provider when there is one, and from the storage prefetch count otherwise.
        if (offset >= 0)
        {
            paramCount = ((ResultProvider) indexSet.getItem(offset)).getParamCount();
        }
        else
        {
            paramCount = fileInfo.prefetchCount;
        }

        String condStr = Condition.toQueryString(condition, com.valsalia.value.ExprNode.evaluate(condition.opCode, condition.right, paramCount, charsetName));
        String chainKey = new StringBuffer().append(input.label).append("&").append(condStr).toString();
        boolean drizzling = condition.negated || getPosition() != 0x1000;
        AbstractCursor result = dataCache.get(chainKey, drizzling);

        if (result != null)
        {
            return result;
        }

        try
        {
            // Small inputs are filtered row by row, larger ones are intersected with an index query.
            if (input.getSize() <= 800)
            {
                Object values = fetchChunk(buffer, input, condition, fileInfo, charsetName);

                if (values instanceof com.valsalia.sql.BitmapScope)
                {
                    result = new BitmapScope(chainKey, ((com.valsalia.sql.BitmapScope) values).bitmap);
                }
                else
                {
                    result = new ValueColumn(chainKey, (com.dorlafen.global.ObjectList) values, input.kind);
                }
            }
            else
            {
                // Above 800 input rows, the condition is run as its own query through queryRows
                // and joined with the input, and the right side's cached flag is carried over. For
                // example, an input of 800 rows is filtered row by row, while 801 rows take this
                // path.
                AbstractCursor right = queryRows(query, buffer, condition, fileInfo, charsetName);
                result = CacheUtil.joinTables(chainKey, kind, input, right);
                result.cached = right.cached;
            }

            return result;
        }
        finally
        {
            if (!drizzling)
            {
                dataCache.put(chainKey, result);
            }
        }
    }

    protected abstract Object fetchChunk(ResultCursor buffer, AbstractCursor input, com.valsalia.value.ExprNode condition, com.valsalia.concurrent.StorageConfig fileInfo, String charsetName) throws SQLException;

    /**
     * Evaluates the node to a boolean against the record currently loaded, using the storage
     * prefetch count as the parameter count.
     */
    protected static boolean isIndexMatch(com.valsalia.value.ExprNode node, com.valsalia.concurrent.StorageConfig fileInfo, String charsetName) throws SQLException
    {
        return com.valsalia.value.ExpressionOps.asBoolean(node, fileInfo.prefetchCount, charsetName);
    }

    /**
     * Walks the input from the start and keeps rows whose record loads into the buffer, is not
     * empty and satisfies the condition. The kept rows go into a ValueColumn under the given key
     * and with the input's kind.
     */
    protected AbstractCursor filterRows(AbstractCursor input, String queryKey, ResultCursor buffer, Condition condition, com.valsalia.concurrent.StorageConfig fileInfo, String charsetName) throws SQLException
    {
        com.dorlafen.global.ObjectList matched = new com.dorlafen.global.ObjectList(200);

        for (input.reset(); input.hasNext(); )
        {
            if (matchRecord(null, input.nextBoxed(), buffer, 1, fileInfo) && !isEmptyRecord(buffer) && isIndexMatch(condition, fileInfo, charsetName))
            {
                matched.add(input.nextBoxed());
            }
        }

        return new ValueColumn(queryKey, matched, input.kind);
    }

    public int getColumnCount(AbstractTableQuery query) throws SQLException
    {
        return getFieldCount();
    }

    public abstract int getFieldCount() throws SQLException;

    /**
     * Creates the cache on first use; after close() sets it to null, the next call creates a new,
     * empty one.
     */
    protected ObjectIndexCache getSqlCacheLazy() throws SQLException
    {
        if (sqlCache == null)
        {
            sqlCache = new ObjectIndexCache();
        }

        return sqlCache;
    }

    /**
     * Looks the column up by the qualifier's string form, with the query's options when a query is
     * given.
     */
    protected com.dorlafen.sql.DbValue findColumn(AbstractTableQuery query, com.dorlafen.global.CompoundName qualifier) throws SQLException
    {
        return getSqlCacheLazy().findByName(qualifier.toString(), query == null ? null : query.getOptions());
    }

    protected final com.dorlafen.sql.DbValue requireColumn(com.dorlafen.global.CompoundName name) throws SQLException
    {
        return findColumn((AbstractTableQuery) null, name);
    }

    protected final com.dorlafen.sql.DbValue requireColumnNamed(String name2) throws SQLException
    {
        return findColumn((AbstractTableQuery) null, new com.dorlafen.global.CompoundName(name2));
    }

    /**
     * Columns are addressed by zero-based position in the cached column list.
     */
    protected com.dorlafen.sql.DbValue getColumnAt(AbstractTableQuery query, int offset) throws SQLException
    {
        return getSqlCacheLazy().getAt(offset);
    }

    public int indexOfColumn(com.dorlafen.sql.DbValue column) throws SQLException
    {
        return getSqlCacheLazy().indexOf(column);
    }

    protected abstract ColumnDescriptor createSelect(RowReader criteria, com.dorlafen.global.QualifiedName identifier, int state, com.dorlafen.sql.DbValue columnSchema, String alias, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException;

    /**
     * Returns 0 without work when no parameters are given or the mode lacks bit 0x1000; otherwise
     * it builds a temporary index through ScanCursor.
     */
    protected int applyFilters(int version, String name2, Object[] params, int code) throws SQLException
    {
        if (params == null || (getPosition() & 0x1000) == 0)
        {
            return 0;
        }

        return ScanCursor.createTempIndex(this, version, name2, params, code);
    }

    protected int getIndexCount() throws SQLException
    {
        return 0;
    }

    protected TableMetaData getIndexAt(int offset) throws SQLException
    {
        return null;
    }

    protected boolean allowsEmptyKey()
    {
        return false;
    }

    protected boolean supportsIndex(TableMetaData meta)
    {
        return false;
    }

    protected boolean isUnique()
    {
        return false;
    }

    /**
     * Renders an expression as text without the owner's qualifier.
     */
    protected static String getValueText(AbstractMetaDataSet owner, Object value)
    {
        // When the owner has a user, its qualifier is cleared for the rendering and restored in
        // the finally block, even if rendering throws.
        String key = owner.getUser();

        if (key != null)
        {
            owner.setQualifier(null);
        }

        try
        {
            return com.valsalia.value.ExpressionOps.appendValue(new StringBuffer(), value).toString();
        }
        finally
        {
            if (key != null)
            {
                owner.setQualifier(key);
            }
        }
    }

    /**
     * Splits the filter into operands using code 1042 and finds, for each one, the position of an
     * equal condition in the given lists. Returns null when any operand has no match, so a filter
     * counts only when all of its parts are present.
     */
    private static com.dorlafen.global.IntList findMatchingIndexes(AbstractMetaDataSet owner, int referenceKey, com.dorlafen.global.ObjectList indexedColumns, com.dorlafen.global.ObjectList indexedValues, Object resultHolder, boolean includeDeleted)
    {
        com.dorlafen.global.ObjectList operands = com.valsalia.value.ExpressionOps.flattenOperands(resultHolder, 1042);
        com.dorlafen.global.IntList positions = null;

        for (int i = 0; i < operands.size(); ++i)
        {
            int position = matchIndexPosition(getValueText(owner, operands.get(i)), owner, referenceKey, indexedColumns, indexedValues, includeDeleted);

            // One unmatched operand discards every position found so far.
            if (position < 0)
            {
                positions = null;
                break;
            }

            if (positions == null)
            {
                positions = new com.dorlafen.global.IntList();
            }

            // Integer.MAX_VALUE marks an operand satisfied without a condition. It counts as a
            // match but adds no position. For example, "A AND NOT DELETED()" with A at position 3
            // gives the list [3].
            if (position < Integer.MAX_VALUE)
            {
                positions.add(position);
            }
        }

        return positions;
    }

    /**
     * Returns the first position whose key reduces to referenceKey and whose rendered condition
     * text equals indexText, or -1 when none matches.
     */
    private static int matchIndexPosition(String indexText, AbstractMetaDataSet owner, int referenceKey, com.dorlafen.global.ObjectList indexedColumns, com.dorlafen.global.ObjectList indexedValues, boolean includeDeleted)
    {
        int position = -1;

        if (indexedValues != null)
        {
            for (int i = 0; i < indexedValues.size(); ++i)
            {
                if (referenceKey == ExpressionResolver.reduceResultCode(((ColumnArrays) indexedValues.get(i)).lengths) && indexText.equals(getValueText(owner, indexedColumns.get(i))))
                {
                    position = i;
                    break;
                }
            }
        }

        // A deleted-records filter is satisfied implicitly when deleted rows are hidden.
        if (position < 0 && !includeDeleted && "NOT DELETED()".equals(indexText))
        {
            position = Integer.MAX_VALUE;
        }

        return position;
    }

    /**
     * When indexSet knows the column and the field type is not binary, the result is a negative
     * FileOffset for a TableMetaData index on a table where isUnique is false, and null otherwise.
     * Any other column goes to searchIndexes.
     */
    private FileOffset findBestIndex(com.dorlafen.global.IntList excludedIndexes, int fieldType, String columnName, int fieldIndex, int side, AbstractMetaDataSet holder, int referenceKey, com.dorlafen.global.ObjectList indexedColumns,
                                     com.dorlafen.global.ObjectList indexedValues, boolean includeDeleted) throws SQLException
    {
        int offset = indexSet.indexOfKey(columnName);
        FileOffset fileOffset = null;

        if (offset >= 0 && !com.valsalia.value.ExpressionOps.isBinaryType(fieldType))
        {
            if (indexSet.getItem(offset) instanceof TableMetaData && !isUnique())
            {
                fileOffset = FileOffset.ofNegative(columnName, offset);
            }
        }
        else
        {
            fileOffset = searchIndexes(excludedIndexes, columnName, fieldIndex, side, holder, referenceKey, indexedColumns, indexedValues, includeDeleted);
        }

        return fileOffset;
    }

    /**
     * Runs searchIndexes with no preferred list and no conditions; checkUnique is passed as its
     * last argument.
     */
    protected FileOffset findIndexFor(String indexName, boolean checkUnique) throws SQLException
    {
        return searchIndexes(null, indexName, -1, -1, null, 0, null, null, checkUnique);
    }

    /**
     * Picks the index that best covers columnName. A lower findColumn level wins, and equal levels
     * prefer the index with more columns. Indexes listed in excludedIndexes are tried first. An
     * IndexedCommand may instead be matched through a key expression, which is returned as the
     * FileOffset's tag and label.
     */
    private FileOffset searchIndexes(com.dorlafen.global.IntList excludedIndexes, String columnName, int fieldIndex, int side, AbstractMetaDataSet holder, int referenceKey, com.dorlafen.global.ObjectList indexedColumns,
                                     com.dorlafen.global.ObjectList indexedValues, boolean includeDeleted) throws SQLException
    {
        int bestIndex = Integer.MIN_VALUE;
        int bestLevel = Integer.MIN_VALUE;
        int bestColumns = Integer.MIN_VALUE;
        String keyExpression = null;
        com.valsalia.value.FunctionCall keyCall = null;
        int indexCount = getIndexCount();
        com.dorlafen.global.IntList indexesToCheck = new com.dorlafen.global.IntList();

        // Preferred indexes are tried first, then the remaining ones in order.
        if (excludedIndexes != null)
        {
            for (int i = 0; i < excludedIndexes.getSize(); ++i)
            {
                int preferred = excludedIndexes.get(i);

                if (!indexesToCheck.contains(preferred))
                {
                    indexesToCheck.add(preferred);
                }
            }
        }

        for (int i = 0; i < indexCount; ++i)
        {
            if (excludedIndexes == null || !excludedIndexes.contains(i))
            {
                indexesToCheck.add(i);
            }
        }

        // For example, with levels 2 (3 columns), 1 (2 columns) and 1 (4 columns) in that order,
        // the third wins: the first is taken because bestLevel starts below zero, 1 beats 2, then
        // the tie goes to 4 columns over 2.
        for (int i = 0; i < indexesToCheck.getSize(); ++i)
        {
            int indexPos = indexesToCheck.get(i);
            TableMetaData indexObj = getIndexAt(indexPos);

            if (indexObj != null)
            {
                // A filtered index is usable only when findMatchingIndexes finds every part of its
                // filter among the query's conditions.
                if (indexObj instanceof IndexedCommand)
                {
                    Object filter = ((IndexedCommand) indexObj).getMeta();

                    if (filter != null && findMatchingIndexes(holder, referenceKey, indexedColumns, indexedValues, filter, includeDeleted) == null)
                    {
                        continue;
                    }
                }

                int level = indexObj.findColumn(columnName);

                // Negative levels, and positive levels once a key expression has been chosen, are
                // not ranked by level. Only the expression-key check below can select them.
                if (level != 0 && (level <= 0 || keyCall != null))
                {
                    // The key-expression match needs conditions, an IndexedCommand, a condition
                    // with opCode 1036 at fieldIndex, and a column reference on the given side.
                    // The other side becomes the argument of the key call, and bestLevel becomes
                    // 0.
                    if (bestLevel != 0 && indexedColumns != null && indexObj instanceof IndexedCommand)
                    {
                        Object expression = indexedColumns.get(fieldIndex);

                        if (expression instanceof com.valsalia.value.ExprNode)
                        {
                            com.valsalia.value.ExprNode node = (com.valsalia.value.ExprNode) expression;

                            if (node.opCode == 1036)
                            {
                                Object operand = side == 0 ? node.left : node.right;

                                if (operand instanceof com.valsalia.value.ColumnRef2 && ((com.valsalia.value.ColumnRef2) operand).getValue() instanceof ColumnDescriptor)
                                {
                                    int indexedColumnCount = indexObj.findIndex(columnName);

                                    if (indexedColumnCount >= 0)
                                    {
                                        keyExpression = indexObj.getColumnName(0);
                                        keyCall = new com.valsalia.value.FunctionCall(indexedColumnCount, new Object[] {side == 1 ? node.left : node.right});
                                        bestIndex = indexPos;
                                        bestLevel = 0;
                                        bestColumns = indexObj.getColumnCount();
                                    }
                                }
                            }
                        }
                    }
                }
                else if (bestLevel < 0 || level < bestLevel || level == bestLevel && indexObj.getColumnCount() > bestColumns)
                {
                    // A ranked pick clears any key call chosen earlier.
                    keyCall = null;
                    bestIndex = indexPos;
                    bestLevel = level;
                    bestColumns = indexObj.getColumnCount();

                    // The search stops at index 0 when empty keys are allowed, or at a positive
                    // level on an index from the preferred list.
                    if (indexPos == 0 && allowsEmptyKey() || level > 0 && excludedIndexes != null && excludedIndexes.contains(indexPos))
                    {
                        break;
                    }
                }
            }
        }

        FileOffset result = null;

        // Integer.MIN_VALUE means no index qualified, so null is returned.
        if (bestIndex != Integer.MIN_VALUE)
        {
            result = new FileOffset(columnName, bestIndex, bestLevel);

            if (keyCall != null)
            {
                result.tag = keyCall;
                result.label = keyExpression;
            }
        }

        return result;
    }

    /**
     * Plans index use for one table. It groups the conditions each index can serve in
     * indexSourceMap, then turns each group into a KeyEncoder or ParamEncoder call through
     * buildOptimizedCall. Conditions it cannot use stay in indexedColumns and indexedValues, with
     * the zeroed type of a side marking it as already considered.
     */
    protected void applyIndexes(AbstractMetaDataSet owner, int tableIndex, com.dorlafen.global.ObjectList indexedColumns, com.dorlafen.global.ObjectList indexedValues, int joinMode, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
        int indexCount = getIndexCount();

        if (indexCount == 0)
        {
            return;
        }

        com.dorlafen.global.ObjectHashMap indexSourceMap = new com.dorlafen.global.ObjectHashMap();
        com.dorlafen.global.ObjectList displaced = new com.dorlafen.global.ObjectList();
        com.dorlafen.global.IntList usedIndexes = new com.dorlafen.global.IntList();

        // Group the conditions that can be served by the same index.
        for (int i2 = 0; i2 < indexedColumns.size(); i2++)
        {
            // Entries that are already Condition objects are skipped; the others are paired with
            // the ColumnArrays at the same position in indexedValues.
            if (!(indexedColumns.get(i2) instanceof Condition))
            {
                ColumnArrays key = (ColumnArrays) indexedValues.get(i2);

                if (key.indexes != null)
                {
                    int keyTable = ExpressionResolver.reduceResultCode(key.lengths);

                    // Keys whose reduced code is neither -2147483542 nor -2147483543 are handled
                    // here. They must reduce to this table, or to -2147483541 with the last length
                    // entry naming this table.
                    if (keyTable != -2147483542 && keyTable != -2147483543)
                    {
                        if (keyTable == tableIndex || keyTable == -2147483541 && key.lengths[key.lengths.length - 1] == tableIndex)
                        {
                            // A two-sided key whose sides end in the same value has its indexes
                            // cleared, so later passes never offer it to an index.
                            if (key.indexes.length == 2 && key.indexes[0][key.indexes[0].length - 1] == key.indexes[1][key.indexes[1].length - 1])
                            {
                                key.indexes = (int[][]) null;
                            }
                            else
                            {
                                for (int i3 = 0; i3 < key.indexes.length; i3++)
                                {
                                    if (ExpressionResolver.reduceResultCode(key.indexes[i3]) == tableIndex)
                                    {
                                        FileOffset found = findBestIndex(usedIndexes, key.types[i3], key.names[i3], i2, i3, owner, tableIndex, indexedColumns, indexedValues, fileInfo.reserved);

                                        if (found != null)
                                        {
                                            // An index already claimed by another table's group
                                            // moves that earlier condition to displaced. If the
                                            // group is this table's own, this side's type is
                                            // zeroed and no new holder is added.
                                            com.dorlafen.global.ObjectList group = (com.dorlafen.global.ObjectList) indexSourceMap.get(found);

                                            if (group != null)
                                            {
                                                ColumnArrays groupKey = ((ResultHolder2) group.get(0)).meta;
                                                int groupTable = ExpressionResolver.reduceResultCode(groupKey.lengths);

                                                if (groupTable != tableIndex && (groupTable != -2147483541 || groupKey.lengths[groupKey.lengths.length - 1] != tableIndex))
                                                {
                                                    displaced.add(group.getAt(0));
                                                }
                                                else
                                                {
                                                    key.types[i3] = 0;
                                                    group = null;
                                                }
                                            }
                                            else
                                            {
                                                group = new com.dorlafen.global.ObjectList();
                                            }

                                            if (group != null)
                                            {
                                                // When the matched column is on the right, the
                                                // expression is reversed and the key's first two
                                                // entries are swapped, so the indexed column is
                                                // always first.
                                                if (i3 == 1)
                                                {
                                                    ((com.valsalia.value.ExprNode) indexedColumns.get(i2)).reverse();
                                                    key.swapFirstTwo();
                                                }

                                                ResultHolder2 holder = new ResultHolder2();
                                                holder.tag = indexedColumns.getAt(i2);
                                                holder.meta = (ColumnArrays) indexedValues.getAt(i2);
                                                holder.label = found.label;
                                                holder.payload = found.tag;
                                                group.add(holder);
                                                indexSourceMap.put(found, group);
                                                // Stepping i2 back makes the loop visit this
                                                // condition again. When the same index is found
                                                // again, its group exists and belongs to this table,
                                                // so this side's type is zeroed and the loop moves
                                                // on.
                                                i2--;

                                                // Positive offsets are added to usedIndexes, which
                                                // the next findBestIndex calls try first, so later
                                                // conditions tend to land on indexes already chosen.
                                                if (!found.isNegative() && !usedIndexes.contains(found.offset))
                                                {
                                                    usedIndexes.add(found.offset);
                                                }
                                            }

                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else
                    {
                        for (int i3 = 0; i3 < key.indexes.length; i3++)
                        {
                            if (tableIndex == ExpressionResolver.reduceResultCode(key.indexes[i3]))
                            {
                                // For the -2147483542 code, a side is used only when the other
                                // side of a two-sided key belongs to an earlier table, one with a
                                // lower index. Otherwise that side's type is zeroed and skipped.
                                if (keyTable == -2147483542)
                                {
                                    int other = i3 == 0 ? 1 : 0;
                                    int otherTable = -2147483542;

                                    if (key.indexes.length == 2)
                                    {
                                        otherTable = ExpressionResolver.reduceResultCode(key.indexes[other]);
                                    }

                                    if (otherTable < 0 || otherTable >= tableIndex)
                                    {
                                        key.types[i3] = 0;
                                        continue;
                                    }
                                }

                                FileOffset found = findBestIndex(usedIndexes, key.types[i3], key.names[i3], i2, i3, owner, tableIndex, indexedColumns, indexedValues, fileInfo.reserved);

                                if (found != null)
                                {
                                    com.dorlafen.global.ObjectList group;

                                    // Here an index that already has a group is not shared: the
                                    // side's type is zeroed and no holder is added.
                                    if (indexSourceMap.get(found) != null)
                                    {
                                        key.types[i3] = 0;
                                        group = null;
                                    }
                                    else
                                    {
                                        group = new com.dorlafen.global.ObjectList();
                                    }

                                    if (group != null)
                                    {
                                        if (i3 == 1)
                                        {
                                            ((com.valsalia.value.ExprNode) indexedColumns.get(i2)).reverse();
                                            key.swapFirstTwo();
                                        }

                                        ResultHolder2 holder = new ResultHolder2();
                                        holder.tag = indexedColumns.getAt(i2);
                                        holder.meta = (ColumnArrays) indexedValues.getAt(i2);
                                        holder.label = found.label;
                                        holder.payload = found.tag;
                                        group.add(holder);
                                        indexSourceMap.put(found, group);
                                        i2--;

                                        if (!found.isNegative() && !usedIndexes.contains(found.offset))
                                        {
                                            usedIndexes.add(found.offset);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Displaced conditions go back to the end of both lists. The first side that still has a
        // type and belongs to this table has that type zeroed, so the condition is not claimed
        // again.
        for (int i2 = 0; i2 < displaced.size(); i2++)
        {
            ResultHolder2 holder = (ResultHolder2) displaced.get(i2);
            indexedColumns.add(holder.tag);

            for (int i3 = 0; i3 < holder.meta.indexes.length; i3++)
            {
                if (holder.meta.types[i3] != 0 && ExpressionResolver.reduceResultCode(holder.meta.indexes[i3]) == tableIndex)
                {
                    holder.meta.types[i3] = 0;
                    break;
                }
            }

            indexedValues.add(holder.meta);
        }

        // The grouped conditions are turned into one optimizer per index, visiting indexes in
        // order and stopping at the first null index.
        if (indexSourceMap.size() != 0)
        {
            ExpressionOptimizer primary = null;
            com.dorlafen.global.ObjectList optimizers = new com.dorlafen.global.ObjectList(indexSourceMap.size());

            for (int i2 = 0; i2 < indexCount; i2++)
            {
                TableMetaData index = getIndexAt(i2);

                if (index == null)
                {
                    break;
                }

                // A negative entry for the index's leading column holds a whole-index group. If
                // there is one, or there is no positive group on the leading column, the
                // per-column groups go back to the plain condition lists with their first type
                // zeroed.
                com.dorlafen.global.ObjectList whole = (com.dorlafen.global.ObjectList) indexSourceMap.remove(FileOffset.ofNegative(index.getColumnName(0), i2));

                if (whole != null || indexSourceMap.get(FileOffset.ofPositive(index.getColumnName(0), i2)) == null)
                {
                    for (int i3 = 0; i3 < index.getColumnCount(); i3++)
                    {
                        com.dorlafen.global.ObjectList parts = (com.dorlafen.global.ObjectList) indexSourceMap.remove(new FileOffset(index.getColumnName(i3), i2, index.getColumnType(i3)));

                        if (parts != null)
                        {
                            for (int i4 = 0; i4 < parts.size(); i4++)
                            {
                                ResultHolder2 holder = (ResultHolder2) parts.get(i4);
                                indexedColumns.add(holder.tag);
                                holder.meta.types[0] = 0;
                                indexedValues.add(holder.meta);
                            }
                        }
                    }
                }

                ExpressionOptimizer optimizer = null;

                // A whole-index group feeds every holder into slot 0 of the index's optimizer.
                if (whole != null)
                {
                    optimizer = index.getMetaData();

                    for (int i3 = 0; i3 < whole.size(); i3++)
                    {
                        optimizer.collectValue(0, (ResultHolder2) whole.get(i3));
                    }
                }
                else if (indexSourceMap.get(FileOffset.ofPositive(index.getColumnName(0), i2)) != null)
                {
                    // Otherwise, positive groups on the leading column are collected per key
                    // column, each holder in the slot given by findIndex of its label.
                    optimizer = index.getMetaData();

                    for (int i3 = 0; i3 < index.getColumnCount(); i3++)
                    {
                        com.dorlafen.global.ObjectList parts = (com.dorlafen.global.ObjectList) indexSourceMap.remove(new FileOffset(index.getColumnName(i3), i2, index.getColumnType(i3)));

                        if (parts != null)
                        {
                            for (int i4 = 0; i4 < parts.size(); i4++)
                            {
                                ResultHolder2 holder = (ResultHolder2) parts.get(i4);
                                optimizer.collectValue(index.findIndex(holder.label), holder);
                            }
                        }
                    }
                }

                // An index that supportsIndex accepts becomes the primary optimizer, and a later
                // one replaces an earlier one. Other optimizers are kept in a list.
                if (optimizer != null)
                {
                    if (supportsIndex(index))
                    {
                        primary = optimizer;
                    }
                    else
                    {
                        optimizers.add(optimizer);
                    }
                }
            }

            // Groups still left in the map make the method return before any call is built.
            if (indexSourceMap.size() > 0)
            {
                return;
            }

            // When both kinds exist, every other optimizer merges the primary in; a primary alone
            // is used by itself.
            if (primary != null)
            {
                if (optimizers.size() > 0)
                {
                    for (int i2 = 0; i2 < optimizers.size(); i2++)
                    {
                        ((ExpressionOptimizer) optimizers.get(i2)).mergeFrom(primary);
                    }
                }
                else
                {
                    optimizers.add(primary);
                }
            }

            for (int i2 = 0; i2 < optimizers.size(); i2++)
            {
                ExpressionOptimizer optimizer = (ExpressionOptimizer) optimizers.get(i2);
                // Collects the slots that have a value together with their key positions in the
                // index.
                com.dorlafen.global.IntList slots = new com.dorlafen.global.IntList(optimizer.present.length);
                com.dorlafen.global.IntList keyPositions = new com.dorlafen.global.IntList(optimizer.present.length);

                for (int i3 = 0; i3 < optimizer.present.length; i3++)
                {
                    if (optimizer.present[i3])
                    {
                        slots.add(i3);
                        keyPositions.add(optimizer.getTree().getColumnType(i3));
                    }
                }

                // Operators and values are reordered to follow key position. For example, slots 0
                // and 2 with key positions 1 and 0 give sorted [0, 1], taking the first operator
                // and value from slot 2 and the second from slot 0.
                int[] sorted = keyPositions.toArray();
                com.dorlafen.global.ArrayUtil.sort(sorted);
                int[] operators = new int[sorted.length];
                Object[] values = new Object[sorted.length];

                for (int i3 = 0; i3 < sorted.length; i3++)
                {
                    int position = keyPositions.indexOf(sorted[i3]);
                    operators[i3] = optimizer.types[slots.get(position)];
                    values[i3] = optimizer.values[slots.get(position)];
                }

                // A single matcher is possible when a leading key prefix is used with one operator.
                boolean singleKey = !allowsEmptyKey() && optimizer.getTree().getIndexCount() >= sorted.length && sorted[sorted.length - 1] == sorted.length - 1;

                // With sorted [0, 1] the last entry equals length minus one, so the prefix is
                // unbroken; [0, 2] fails that test and uses a ParamEncoder.
                if (singleKey)
                {
                    // A single matcher also needs every operator to be the same, and not one of
                    // the three listed codes. Keys [0, 1] under one operator stay single; mixed
                    // operators fall back to ParamEncoder.
                    for (int i4 = 1; i4 < operators.length; i4++)
                    {
                        if (operators[0] != operators[i4] || operators[0] == 1081 || operators[0] == 1078 || operators[0] == 1071)
                        {
                            singleKey = false;
                            break;
                        }
                    }
                }

                IndexedValues matcher;

                if (singleKey)
                {
                    matcher = new KeyEncoder(operators[0], sorted, values, optimizer.getTree().getParamCount());
                }
                else
                {
                    matcher = new ParamEncoder(operators, sorted, values, optimizer.getTree().getParamCount());
                }

                // The 1 or 2 passed here tells buildOptimizedCall which kind of matcher it
                // received.
                ExpressionOptimizer.buildOptimizedCall(tableIndex, indexedColumns, indexedValues, optimizer, singleKey ? 1 : 2, matcher, joinMode);

                // For a filtered index, the conditions that its filter already covers are removed
                // from both lists.
                if (optimizer.getTree() instanceof IndexedCommand)
                {
                    Object filter = ((IndexedCommand) optimizer.getTree()).getMeta();

                    if (filter != null)
                    {
                        com.dorlafen.global.IntList covered = findMatchingIndexes(owner, tableIndex, indexedColumns, indexedValues, filter, fileInfo.reserved);

                        if (covered != null)
                        {
                            // Removal runs from the end so that removing one entry does not shift
                            // the positions still to be checked.
                            for (int i4 = indexedColumns.size() - 1; i4 >= 0; i4--)
                            {
                                if (covered.contains(i4))
                                {
                                    indexedColumns.removeIndex(i4);
                                    indexedValues.removeIndex(i4);
                                }
                            }
                        }
                    }
                }
            }

            return;
        }
    }

    protected AbstractCursor buildFilterCursor(AbstractTableQuery query, Condition condition, Object value, String filterString, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
        return FilterFactory.buildFilter(this, condition, value, filterString, fileInfo);
    }

    /**
     * The wait for this table's pooled resources: the given default for a shared table, none
     * otherwise.
     */
    protected final long computeTimeout(boolean shared, int defaultMillis)
    {
        return shared ? defaultMillis : 0L;
    }

    /**
     * Drops the table: its LOB store and indexes are closed with it, and its data file is deleted.
     * Gives 1 when the file is gone.
     */
    protected int compact(JdbcConnection connection, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
        // The LOB store and indexes are closed before close() releases locks and caches, and the
        // file is deleted last.
        closeLobStore();
        closeIndexes();
        close();
        com.valsalia.concurrent.ResourcePath file = getFile();
        return file != null && file.delete() ? 1 : 0;
    }

    protected int getChangeCount()
    {
        return changeCount;
    }

    /**
     * Bumps the table's change count, and the query's own count when a query is given.
     */
    protected void markChanged(AbstractTableQuery query)
    {
        changeCount++;

        if (query != null)
        {
            query.incrementChangeCount();
        }
    }

    /**
     * Mapped access is turned off for good once the file is a PathFile; the lock level then
     * changes through the superclass.
     */
    protected void acquireAccess(int level) throws SQLException
    {
        if (mappedAccess && getFile() instanceof com.valsalia.concurrent.PathFile)
        {
            mappedAccess = false;
        }

        super.changeLockLevel(level, 0);
    }

    /**
     * Only tables with a LOB column get a store. It sits beside the data file under the given
     * suffix, is opened with this table's mode, and its header is read at once.
     */
    protected void openLobStore(com.valsalia.concurrent.ResourcePath file, String suffix, int accessMode) throws SQLException
    {
        if (lobColumn != null)
        {
            com.valsalia.concurrent.ResourcePath storePath = file.resolveSibling(suffix);
            lobStore = new LobRowWriter(storePath, accessMode, mode);
            lobStore.readHeader();
        }
    }

    /**
     * Builds a virtual column description for each entry in the LOB store's value map, with type
     * code 2000 by default. A String entry gives only a nullable name. An Object[] entry gives a
     * name plus an attribute array of type, length, precision, scale and a nullable flag, where 1
     * means nullable.
     */
    protected void collectLobColumns(com.dorlafen.global.ObjectList columns, boolean skipInternal)
    {
        if (lobStore != null)
        {
            com.dorlafen.global.IntHashMap columnMap = lobStore.getValueMap();
            int[] ids = columnMap.keys();

            for (int i = 0; i < ids.length; i++)
            {
                Object entry = columnMap.get(ids[i]);

                if (entry != null)
                {
                    ColumnMeta meta = new ColumnMeta();
                    meta.setVirtual(true);
                    meta.setId(ids[i]);
                    // Positions are negative and follow the key array. The first id gets -1 and
                    // the third gets -3, even when the second was skipped for a null entry.
                    meta.setPosition(-i - 1);
                    meta.setSqlType(2000);

                    if (entry instanceof String)
                    {
                        meta.setName((String) entry);
                        meta.setNullable(true);
                    }
                    else
                    {
                        Object[] parts = (Object[]) entry;
                        meta.setName(parts[0]);
                        meta.setFlags(1);
                        int[] attributes = (int[]) parts[1];

                        if (attributes != null)
                        {
                            meta.setSqlType(attributes[0]);
                            meta.setLength(attributes[1]);
                            meta.setPrecision(attributes[2]);
                            meta.setScale(attributes[3]);
                            meta.setNullable(attributes[4] == 1);
                        }
                    }

                    // Lengths and precisions are then fixed by type code. For example, code -5
                    // gets length 8 and precision 20, code 4 gets length 4 and precision 11, and
                    // unlisted codes get length 0.
                    switch (meta.getSqlType())
                    {
                        case -7:
                        case 16:
                            meta.setLength(1);
                            break;
                        case -6:
                            meta.setLength(1);
                            meta.setPrecision(4);
                            break;
                        case -5:
                            meta.setLength(8);
                            meta.setPrecision(20);
                            break;
                        case -3:
                        case -2:
                        case 1:
                        case 12:
                            break;
                        // Codes 2 and 3 take their length from the precision. Scale 0 or less
                        // gives scale 0 and length equal to precision. Otherwise scale is capped
                        // at precision and the length is precision plus 1. For example, precision
                        // 5 with scale 8 becomes scale 5 and length 6.
                        case 2:
                        case 3:
                            if (meta.getScale() <= 0)
                            {
                                meta.setScale(0);
                                meta.setLength(meta.getPrecision());
                            }
                            else
                            {
                                if (meta.getScale() > meta.getPrecision())
                                {
                                    meta.setScale(meta.getPrecision());
                                }

                                meta.setLength(meta.getPrecision() + 1);
                            }

                            // Lengths over 20 are capped. Precision 25 with scale 3 first gives
                            // length 26, then length 20 and precision 19 with scale 3; precision
                            // 30 with scale 0 gives length 20 and precision 20.
                            if (meta.getLength() > 20)
                            {
                                meta.setLength(20);

                                if (meta.getScale() == 0)
                                {
                                    meta.setPrecision(20);
                                }
                                else
                                {
                                    meta.setPrecision(19);
                                }

                                if (meta.getScale() > meta.getPrecision())
                                {
                                    meta.setScale(meta.getPrecision());
                                }
                            }
                            break;
                        case 4:
                            meta.setLength(4);
                            meta.setPrecision(11);
                            break;
                        case 5:
                            meta.setLength(2);
                            meta.setPrecision(6);
                            break;
                        case 6:
                        case 8:
                            meta.setLength(8);
                            break;
                        case 7:
                            meta.setLength(4);
                            break;
                        case 91:
                        case 92:
                        case 93:
                            meta.setLength(8);
                            break;
                        case 1112:
                            meta.setLength(8);
                            meta.setScale(4);
                            break;
                        case 1115:
                            meta.setLength(2);
                            meta.setPrecision(5);
                            break;
                        case 1116:
                            meta.setLength(1);
                            meta.setPrecision(3);
                            break;
                        default:
                            meta.setLength(0);
                            break;
                    }

                    // With skipInternal set, columns that report themselves as internal are left
                    // out.
                    if (!skipInternal || !meta.isInternal())
                    {
                        columns.add(meta);
                    }
                }
            }
        }
    }

    /**
     * Reads the value by column name for the row in currentRow.
     */
    protected final Object readLobValue(ValueBytes record, ColumnMeta meta) throws SQLException
    {
        return LobRowWriter.getValueByName(lobStore, record, currentRow, meta.getName());
    }

    /**
     * Writes the record's LOB values for currentRow. It needs lobColumn to be set whenever
     * lobStore exists, which openLobStore ensures.
     */
    protected void writeLobValues(ValueBytes record, int timeout, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
        if (lobStore != null)
        {
            LobRowWriter.writeRow(lobStore, record, currentRow, lobColumn.getCachedHash(), timeout, fileInfo);
        }
    }

    protected void saveLobColumns() throws SQLException
    {
        if (lobStore != null)
        {
            lobStore.writeRow();
        }
    }

    public void renameLobColumn(String oldName, String newName)
    {
        if (lobStore != null)
        {
            lobStore.setColumnValue(oldName, newName);
        }
    }

    /**
     * The field is cleared in the finally block, so the store is forgotten even when close fails.
     * The failure itself is swallowed.
     */
    protected void closeLobStore()
    {
        if (lobStore != null)
        {
            try
            {
                lobStore.close();
            }
            catch (Exception closeException)
            {
                return;
            }
            finally
            {
                lobStore = null;
            }
        }
    }

    protected void flushLobStore() throws SQLException
    {
        if (lobStore != null)
        {
            lobStore.flush();
        }
    }

    protected void truncateLobStore(int count) throws SQLException
    {
        if (lobStore != null)
        {
            lobStore.truncateStorage();
        }
    }

    protected static void setLobValue(ValueBytes record, ColumnMeta meta, Object value)
    {
        LobRowWriter.setValue(record, meta.getId(), value);
    }

    /**
     * Applies the rename pairs stored under clause key 100, each a String array of {old name, new
     * name}. It returns the columns whose name actually changed, or null when none changed. An
     * unknown column fails the whole ALTER.
     */
    private com.dorlafen.global.ObjectList renameColumns(com.dorlafen.global.IntHashMap clauses, boolean allowLowerCase) throws SQLException
    {
        com.dorlafen.global.ObjectList renamed = null;

        try
        {
            com.dorlafen.global.ObjectList pairs = (com.dorlafen.global.ObjectList) clauses.get(100);

            if (pairs != null)
            {
                boolean lobRenamed = false;

                for (int i = 0; i < pairs.size(); i++)
                {
                    String[] pair = (String[]) pairs.get(i);
                    com.dorlafen.sql.DbValue column = requireColumnNamed(pair[0]);

                    if (column == null)
                    {
                        throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append("Invalid column: ").append(pair[0])
                                .toString(), 213249);
                    }

                    // A pair with the same old and new name is not added to the result, but the
                    // column is still updated and re-registered below.
                    if (!pair[0].equals(pair[1]))
                    {
                        // LOB columns are renamed inside the LOB store. Other columns are refused
                        // if they are LobNoSql, and their new name is upper-cased unless
                        // lower-case names are allowed.
                        if (column.isLob())
                        {
                            renameLobColumn(pair[0], pair[1]);
                            lobRenamed = true;

                            if (renamed == null)
                            {
                                renamed = new com.dorlafen.global.ObjectList(1);
                            }

                            renamed.add(column);
                        }
                        else
                        {
                            if (column.isLobNoSql())
                            {
                                throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append("LobNoSQL column CAN NOT be ")
                                        .append(pair[0]).toString(), 143360);
                            }

                            if (!allowLowerCase)
                            {
                                pair[1] = pair[1].toUpperCase();
                            }

                            if (renamed == null)
                            {
                                renamed = new com.dorlafen.global.ObjectList(1);
                            }

                            renamed.add(column);
                        }
                    }

                    // The column object gets its new name and is put back into the name cache.
                    column.setValue(pair[1]);
                    getSqlCacheLazy().putByName(pair[0], column);
                }

                // The LOB store is saved once after all pairs, and only if a LOB column changed.
                if (lobRenamed)
                {
                    saveLobColumns();
                }
            }

            return renamed;
        }
        catch (SQLException eSQL)
        {
            // Any failure during the renames is reported with the table name as a prefix, and the
            // original exception is chained.
            throw com.dorlafen.global.SqlErrors.chainSqlException(new StringBuffer().append("Failed to alter table ").append(getName()).append(":")
                    .append(eSQL.getMessage()).toString(), eSQL);
        }
    }

    /**
     * Alters the table; structural changes rebuild it into a temporary file.
     */
    protected int alterTable(com.dorlafen.global.QualifiedName tableName, com.dorlafen.global.IntHashMap clauses, int accessMode, JdbcConnection connection) throws SQLException
    {
        // Renames run first. With no added, modified or dropped columns, only the renames are
        // applied, plus the LOB store's name when the table itself is renamed. Any structural
        // change rebuilds the table into a temporary file, copies all rows and then renames the
        // LOB store.
        checkNotClosed();
        String newName = null;

        // Clause key 15 carries the new table name as its last entry. A name equal to the current
        // base name, ignoring case, counts as no rename.
        if (clauses.get(15) != null)
        {
            com.dorlafen.global.ObjectList names = (com.dorlafen.global.ObjectList) clauses.get(15);
            newName = (String) names.get(names.size() - 1);

            if (newName.equalsIgnoreCase(getBaseName()))
            {
                newName = null;
            }
        }

        int result = 0;
        boolean allowLowerCase = connection.getStorageConfig().getBooleanProperty("allowLowerCaseFieldName", true);
        com.dorlafen.global.ObjectList renamed = renameColumns(clauses, allowLowerCase);
        com.dorlafen.global.ObjectList added = (com.dorlafen.global.ObjectList) clauses.get(99);
        com.dorlafen.global.ObjectList modified = (com.dorlafen.global.ObjectList) clauses.get(102);
        com.dorlafen.global.ObjectList dropped = (com.dorlafen.global.ObjectList) clauses.get(73);

        // Column renames alone go through applyColumnRenames. Whenever a structural clause is
        // present, the renames are carried by the rebuild instead.
        if (renamed != null)
        {
            if (added == null && modified == null && dropped == null && renamed.size() > 0)
            {
                applyColumnRenames(renamed, connection.getStorageConfig());
            }

            if (renamed.size() == 0)
            {
                renamed = null;
            }
        }

        if (added == null && modified == null && dropped == null && renamed == null)
        {
            if (newName != null)
            {
                result = renameLobStore(newName);
            }
        }
        else
        {
            // Each entry pairs a new definition with the existing column. An unchanged column has
            // only the existing side, an added column has only the definition, and a dropped
            // column ends with both set to null.
            com.dorlafen.sql.DbValue[] columns = getColumns();
            // Each entry holds {new definition, existing column}.
            com.dorlafen.global.ObjectList entries = new com.dorlafen.global.ObjectList(columns.length + 5);
            com.dorlafen.global.ObjectHashMap entriesByName = new com.dorlafen.global.ObjectHashMap(columns.length, true);

            for (int i2 = 0; i2 < columns.length; i2++)
            {
                Object[] entry = {null, columns[i2]};
                entries.add(entry);
                entriesByName.put(columns[i2].getString(), entry);
            }

            com.dorlafen.global.ObjectHashMap addedColumns = new com.dorlafen.global.ObjectHashMap(5, true);

            if (added != null)
            {
                for (int i2 = 0; i2 < added.size(); i2++)
                {
                    com.dorlafen.sql.ColumnInfo definition = (com.dorlafen.sql.ColumnInfo) added.get(i2);

                    // Adding a column that already exists is refused. If an entry with that label
                    // exists anyway, it takes the definition.
                    if (requireColumnNamed(definition.getColumnLabel()) != null)
                    {
                        throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append("Refuse to add an existed column ")
                                .append(definition.getColumnLabel()).toString(), 213249);
                    }

                    Object[] entry = (Object[]) entriesByName.get(definition.getColumnLabel());

                    if (entry == null)
                    {
                        Object[] created = {definition, null};
                        entries.add(created);
                        entriesByName.put(definition.getColumnLabel(), created);
                        addedColumns.put(definition.getColumnLabel(), definition);
                    }
                    else
                    {
                        entry[0] = definition;
                    }
                }
            }

            if (modified != null)
            {
                for (int i2 = 0; i2 < modified.size(); i2++)
                {
                    com.dorlafen.sql.ColumnInfo definition = (com.dorlafen.sql.ColumnInfo) modified.get(i2);
                    com.dorlafen.sql.DbValue column = requireColumnNamed(definition.getColumnLabel());

                    // A modified column may be one added in the same statement; otherwise it must
                    // already exist.
                    if (column == null)
                    {
                        column = (com.dorlafen.sql.DbValue) addedColumns.get(definition.getColumnLabel());

                        if (column == null)
                        {
                            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer()
                                    .append("Refuse to modify an inexistent column ").append(definition.getColumnLabel()).toString(),
                                    213249);
                        }
                    }

                    Object[] entry = (Object[]) entriesByName.get(definition.getColumnLabel());

                    if (entry == null)
                    {
                        entry = new Object[] {null, column};
                        entries.add(entry);
                        entriesByName.put(column.getString(), entry);
                    }

                    if (entry != null)
                    {
                        entry[0] = definition;
                    }
                }
            }

            com.dorlafen.global.ObjectList indexDefinitions = getIndexDefinitions(connection.getStorageConfig());
            com.dorlafen.global.ObjectList droppedColumns = new com.dorlafen.global.ObjectList();

            if (dropped != null)
            {
                for (int i2 = 0; i2 < dropped.size(); i2++)
                {
                    String columnName = (String) dropped.get(i2);
                    com.dorlafen.sql.DbValue column = requireColumnNamed(columnName);

                    if (column == null)
                    {
                        column = (com.dorlafen.sql.DbValue) addedColumns.get(columnName);

                        if (column == null)
                        {
                            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer()
                                    .append("Refuse to drop an inexistent column ").append(columnName).toString(), 213249);
                        }
                    }
                    else
                    {
                        // Index definitions that use a dropped existing column are handed to
                        // removeIndexesOn before the index SQL is regenerated.
                        removeIndexesOn(indexDefinitions, 73, column);
                    }

                    Object[] entry = (Object[]) entriesByName.get(columnName);

                    if (entry == null)
                    {
                        droppedColumns.add(column);
                    }
                    else
                    {
                        // A dropped entry loses both sides so the sweep below removes it. Dropped
                        // LOB columns are also recorded separately.
                        entry[1] = null;
                        entry[0] = null;

                        if (column.isLob())
                        {
                            droppedColumns.add(column);
                        }
                    }
                }
            }

            // Sweeping from the end keeps the positions of entries not yet checked stable while
            // removing.
            for (int i2 = entries.size() - 1; i2 >= 0; i2--)
            {
                Object[] entry = (Object[]) entries.get(i2);

                if (entry[0] == null && entry[1] == null)
                {
                    entries.removeIndex(i2);
                }
            }

            if (entries.size() == 0)
            {
                // When no column remains, the LOB store is committed and the negated count is
                // returned instead of rebuilding.
                return -commitLobStore(connection, connection.getStorageConfig());
            }

            com.dorlafen.global.ObjectList directSources = new com.dorlafen.global.ObjectList(columns.length);
            com.dorlafen.global.ObjectList directTargets = new com.dorlafen.global.ObjectList(columns.length);
            com.dorlafen.global.ObjectList mappedSources = new com.dorlafen.global.ObjectList(columns.length);
            com.dorlafen.global.ObjectList mappedTargets = new com.dorlafen.global.ObjectList(columns.length);
            com.dorlafen.global.ObjectList convertedSources = new com.dorlafen.global.ObjectList(columns.length);
            com.dorlafen.global.ObjectList convertedTargets = new com.dorlafen.global.ObjectList(columns.length);
            com.dorlafen.global.ObjectList tableColumns = new com.dorlafen.global.ObjectList(entries.size());
            com.dorlafen.global.ObjectList lobColumns = new com.dorlafen.global.ObjectList();
            com.dorlafen.sql.DbValue lobNoSqlColumn = null;

            // Unchanged columns are sorted by kind. Kind 1 is copied directly unless it is
            // LobNoSql, kind 2 is mapped, kind 4 is converted and stored as a LOB column, and
            // other kinds are not carried over. Changed columns are always converted.
            for (int i2 = 0; i2 < entries.size(); i2++)
            {
                Object[] entry = (Object[]) entries.get(i2);
                com.dorlafen.sql.DbValue target = (com.dorlafen.sql.DbValue) entry[0];
                com.dorlafen.sql.DbValue source = (com.dorlafen.sql.DbValue) entry[1];

                if (source != null)
                {
                    if (target == null)
                    {
                        com.dorlafen.sql.DbValue copyColumn = (com.dorlafen.sql.DbValue) source.clone();

                        switch (source.getKind())
                        {
                            case 1:
                                if (source.isLobNoSql())
                                {
                                    lobNoSqlColumn = copyColumn;
                                    break;
                                }

                                directTargets.add(copyColumn);
                                directSources.add(source);
                                tableColumns.add(copyColumn);
                                break;
                            case 2:
                                mappedTargets.add(copyColumn);
                                mappedSources.add(source);
                                tableColumns.add(copyColumn);
                                break;
                            case 4:
                                convertedTargets.add(copyColumn);
                                convertedSources.add(source);
                                lobColumns.add(copyColumn);
                                break;
                            default:
                                break;
                        }
                    }
                    else if (target.isLobNoSql())
                    {
                        lobNoSqlColumn = target;
                    }
                    else
                    {
                        convertedTargets.add(target);
                        convertedSources.add(source);

                        // When the new label differs from the old name only in case, the old
                        // spelling is kept.
                        if (target instanceof com.dorlafen.sql.ColumnInfo && ((com.dorlafen.sql.ColumnInfo) target).getColumnLabel().equalsIgnoreCase(source.getString()))
                        {
                            ((com.dorlafen.sql.ColumnInfo) target).setColumnLabel(source.getString());
                        }

                        tableColumns.add(target);
                    }
                }
                else if (target.isLobNoSql())
                {
                    lobNoSqlColumn = target;
                }
                else if (target.isLob())
                {
                    lobColumns.add(target);
                }
                else
                {
                    tableColumns.add(target);
                }
            }

            // Index SQL is rebuilt for the new columns and table name and stored under clause key
            // 5. The index list alternates a file with its definitions.
            if (indexDefinitions != null)
            {
                StringBuffer buffer = new StringBuffer();

                // The list alternates index files and their index definitions.
                for (int i2 = 0; i2 < indexDefinitions.size(); i2++)
                {
                    com.valsalia.concurrent.ResourcePath indexFile = (com.valsalia.concurrent.ResourcePath) indexDefinitions.get(i2++);
                    com.dorlafen.global.ObjectList indexes = (com.dorlafen.global.ObjectList) indexDefinitions.get(i2);

                    if (indexes.size() > 0)
                    {
                        buffer.append(KeyDefinition.createIndexSqlFromColumns(tableName, newName, indexFile, indexes, connection.getStorageConfig()));
                    }
                }

                if (buffer.length() > 0)
                {
                    clauses.put(5, buffer.toString());
                }
            }

            com.dorlafen.global.ObjectList storeColumns = LobRowWriter.resolveColumns(tableColumns, lobColumns, lobNoSqlColumn, false, connection.getStorageConfig());
            int mappedCount = mappedSources.size();
            // Mapped columns are put at the front of the converted lists, so the first mappedCount
            // converted entries are the mapped ones.
            convertedTargets.insertAll(0, mappedTargets);
            convertedSources.insertAll(0, mappedSources);
            AbstractTable copy = null;

            try
            {
                com.valsalia.concurrent.ResourcePath file = getFile();
                // The new table is built in a temporary child file named from the prefix TMPA with
                // the same extension, and is opened and initialized before rows are copied.
                com.valsalia.concurrent.ResourcePath tempPath = file.createTempChild("TMPA", file.getExtension());
                result = createTableFile(2, false, tempPath, tableColumns, storeColumns, allowLowerCase, accessMode, connection.getStorageConfig(), connection);
                copy = openTable(mode, tempPath, accessMode, connection.getStorageConfig(), connection);
                copy.initialize(accessMode, connection.getStorageConfig());
                com.dorlafen.sql.DbValue[] convertedColumns = new com.dorlafen.sql.DbValue[convertedTargets.size()];

                // Target columns are looked up by name in the opened copy, so they refer to the
                // copy's own column objects.
                for (int i3 = 0; i3 < convertedColumns.length; i3++)
                {
                    convertedColumns[i3] = copy.requireColumnNamed(((com.dorlafen.sql.DbValue) convertedTargets.get(i3)).getString());
                }

                com.dorlafen.sql.DbValue[] directColumns = new com.dorlafen.sql.DbValue[directTargets.size()];

                for (int i3 = 0; i3 < directColumns.length; i3++)
                {
                    directColumns[i3] = copy.requireColumnNamed(((com.dorlafen.sql.DbValue) directTargets.get(i3)).getString());
                }

                copyRecords(copy, directSources, directColumns, convertedSources, convertedColumns, mappedCount, connection.txState, connection.getStorageConfig());
                commitLobStore(connection, connection.getStorageConfig());

                // Without a new table name, the LOB store is renamed to this file's full path.
                if (newName == null)
                {
                    newName = getFile().getFullPath();
                }

                copy.renameLobStore(newName);
            }
            finally
            {
                // The copy's access level is released in finally, whether or not the rebuild
                // succeeded.
                if (copy != null)
                {
                    copy.setLevel(accessMode, -1);
                }
            }
        }

        return result;
    }

    /**
     * Copies every column and row into the target file. The columns are sorted the same way as in
     * alterTable. Afterwards the indexes are recreated on the copy by running generated SQL
     * through a new statement, and the update count is added to the result.
     */
    protected int copyTable(int command, com.dorlafen.global.QualifiedName tableName, com.valsalia.concurrent.ResourcePath target, int accessMode, JdbcConnection connection) throws SQLException
    {
        checkNotClosed();
        boolean allowLowerCase = connection.getStorageConfig().getBooleanProperty("allowLowerCaseFieldName", true);
        com.dorlafen.sql.DbValue[] columns = getColumns();
        com.dorlafen.global.ObjectList directSources = new com.dorlafen.global.ObjectList(columns.length);
        com.dorlafen.global.ObjectList directTargets = new com.dorlafen.global.ObjectList(columns.length);
        com.dorlafen.global.ObjectList mappedSources = new com.dorlafen.global.ObjectList(columns.length);
        com.dorlafen.global.ObjectList mappedTargets = new com.dorlafen.global.ObjectList(columns.length);
        com.dorlafen.global.ObjectList convertedSources = new com.dorlafen.global.ObjectList(columns.length);
        com.dorlafen.global.ObjectList convertedTargets = new com.dorlafen.global.ObjectList(columns.length);
        com.dorlafen.global.ObjectList tableColumns = new com.dorlafen.global.ObjectList(columns.length);
        com.dorlafen.global.ObjectList lobColumns = new com.dorlafen.global.ObjectList();
        com.dorlafen.sql.DbValue lobNoSqlColumn = null;

        for (int i3 = 0; i3 < columns.length; i3++)
        {
            com.dorlafen.sql.DbValue source = columns[i3];
            com.dorlafen.sql.DbValue copyColumn = (com.dorlafen.sql.DbValue) source.clone();

            switch (source.getKind())
            {
                case 1:
                    if (source.isLobNoSql())
                    {
                        lobNoSqlColumn = copyColumn;
                        break;
                    }

                    directTargets.add(copyColumn);
                    directSources.add(source);
                    tableColumns.add(copyColumn);
                    break;
                case 2:
                    mappedTargets.add(copyColumn);
                    mappedSources.add(source);
                    tableColumns.add(copyColumn);
                    break;
                case 4:
                    convertedTargets.add(copyColumn);
                    convertedSources.add(source);
                    lobColumns.add(copyColumn);
                    break;
                default:
                    break;
            }
        }

        com.dorlafen.global.ObjectList storeColumns = LobRowWriter.resolveColumns(tableColumns, lobColumns, lobNoSqlColumn, false, connection.getStorageConfig());
        int mappedCount = mappedSources.size();
        convertedTargets.insertAll(0, mappedTargets);
        convertedSources.insertAll(0, mappedSources);
        AbstractTable copy = null;
        int result;

        try
        {
            result = createTableFile(command, false, target, tableColumns, storeColumns, allowLowerCase, accessMode, connection.getStorageConfig(), connection);
            copy = openTable(mode, target, accessMode, connection.getStorageConfig(), connection);
            copy.initialize(accessMode, connection.getStorageConfig());
            com.dorlafen.sql.DbValue[] convertedColumns = new com.dorlafen.sql.DbValue[convertedTargets.size()];

            for (int i4 = 0; i4 < convertedColumns.length; i4++)
            {
                convertedColumns[i4] = copy.requireColumnNamed(((com.dorlafen.sql.DbValue) convertedTargets.get(i4)).getString());
            }

            com.dorlafen.sql.DbValue[] directColumns = new com.dorlafen.sql.DbValue[directTargets.size()];

            for (int i4 = 0; i4 < directColumns.length; i4++)
            {
                directColumns[i4] = copy.requireColumnNamed(((com.dorlafen.sql.DbValue) directTargets.get(i4)).getString());
            }

            copyRecords(copy, directSources, directColumns, convertedSources, convertedColumns, mappedCount, connection.txState, connection.getStorageConfig());
        }
        finally
        {
            if (copy != null)
            {
                copy.setLevel(accessMode, -1);
            }
        }

        // Index definitions are read after the copy's access level has been released.
        com.dorlafen.global.ObjectList indexDefinitions = getIndexDefinitions(connection.getStorageConfig());

        if (indexDefinitions != null)
        {
            StringBuffer buffer = new StringBuffer();

            for (int i4 = 0; i4 < indexDefinitions.size(); i4++)
            {
                com.valsalia.concurrent.ResourcePath indexFile = (com.valsalia.concurrent.ResourcePath) indexDefinitions.get(i4++);
                String indexName = indexFile.getFullPath();
                String baseName = getFile().getFullPath();

                // Index files named after the table follow the new table name.
                if (indexName.toLowerCase().startsWith(baseName.toLowerCase()))
                {
                    String renamedIndex;

                    // An index file named exactly like the table takes the target path; a longer
                    // name keeps its suffix. For example, base "data/orders" and index
                    // "data/orders_x" copied to "back/old" give "back/old_x".
                    if (indexName.length() == baseName.length())
                    {
                        renamedIndex = target.getFullPath();
                    }
                    else
                    {
                        renamedIndex = new StringBuffer().append(target.getFullPath()).append(indexName.substring(baseName.length())).toString();
                    }

                    indexFile = indexFile.resolveWith(renamedIndex, indexFile.getExtension());
                }

                com.dorlafen.global.ObjectList indexes = (com.dorlafen.global.ObjectList) indexDefinitions.get(i4);

                if (indexes.size() > 0)
                {
                    buffer.append(KeyDefinition.createIndexSqlFromColumns(tableName, null, indexFile, indexes, connection.getStorageConfig()));
                }
            }

            if (buffer.length() > 0)
            {
                // The statement is closed in finally even if the index SQL fails.
                Statement statement = connection.createStatement();
                try
                {
                    result += statement.executeUpdate(buffer.toString());
                }
                finally
                {
                    statement.close();
                }
            }
        }

        return result;
    }

    /**
     * A simple name is the file's full path; otherwise the table's own name is used.
     */
    protected String getBaseName()
    {
        if (isNameSimple())
        {
            return getFile().getFullPath();
        }

        return getName();
    }

    protected String getQualifiedBaseName()
    {
        if (isNameSimple())
        {
            return getFile().getFullPath();
        }

        return new StringBuffer().append(getFile().getFullPath()).append("_").append(getName()).toString();
    }

    /**
     * For names that are not simple, the name is prefixed with the file path and an underscore.
     * For example, path "db/t1" and name "sales" give "db/t1_sales".
     */
    protected String qualifyName(String name)
    {
        if (isNameSimple())
        {
            return name;
        }

        return new StringBuffer().append(getFile().getFullPath()).append("_").append(name).toString();
    }

    /**
     * indexDefinitions alternates an index file with its list of definitions; the loop visits each
     * list and walks it from the end.
     */
    protected void removeIndexesOn(com.dorlafen.global.ObjectList indexDefinitions, int action, com.dorlafen.sql.DbValue column)
    {
        if (indexDefinitions != null)
        {
            for (int i1 = 0; i1 < indexDefinitions.size(); i1++)
            {
                // This step, with the loop's own increment, lands on the odd positions, which hold
                // the definition lists.
                i1++;
                com.dorlafen.global.ObjectList indexes = (com.dorlafen.global.ObjectList) indexDefinitions.get(i1);

                for (int i2 = indexes.size() - 1; i2 >= 0; i2--)
                {
                    if (indexUsesColumn((IndexedCommand) indexes.get(i2), column))
                    {
                        switch (action)
                        {
                            case 73:
                            {
                                indexes.getAt(i2);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the LOB store's truncate result and forgets the store, or 0 when there is none.
     */
    protected int commitLobStore(JdbcConnection connection, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
        int result = 0;

        if (lobStore != null)
        {
            result = lobStore.truncateStorage();
            lobStore = null;
        }

        return result;
    }

    /**
     * Writes the qualified new name into the LOB store and returns its result, or 0 without a
     * store.
     */
    protected int renameLobStore(String newName) throws SQLException
    {
        if (lobStore != null)
        {
            return lobStore.writeText(qualifyName(newName));
        }

        return 0;
    }

    protected void applyColumnRenames(com.dorlafen.global.ObjectList renamed, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
    }

    /**
     * alterTable's rebuild path and copyTable call this, so both throw unless it is overridden.
     */
    protected com.dorlafen.sql.DbValue[] getColumns()
    {
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    /**
     * Used by alterTable and copyTable to create the new data file; it throws unless overridden.
     */
    protected int createTableFile(int command, boolean ifNotExists, com.valsalia.concurrent.ResourcePath file, com.dorlafen.global.ObjectList columns, com.dorlafen.global.ObjectList storeColumns,
            boolean allowLowerCase, int accessMode, com.valsalia.concurrent.StorageConfig fileInfo, JdbcConnection connection) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    /**
     * Opens the newly created file as a table for copying; it throws unless overridden.
     */
    protected AbstractTable openTable(int tableMode, com.valsalia.concurrent.ResourcePath file, int accessMode, com.valsalia.concurrent.StorageConfig fileInfo, JdbcConnection connection) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    /**
     * Copies all rows into the target. The converted lists start with mappedCount mapped columns.
     * It throws unless overridden.
     */
    protected void copyRecords(AbstractTable target, com.dorlafen.global.ObjectList directSources, com.dorlafen.sql.DbValue[] directColumns, com.dorlafen.global.ObjectList convertedSources,
            com.dorlafen.sql.DbValue[] convertedColumns, int mappedCount, AbstractTransactionalConnection transaction, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
        throw new UnsupportedOperationException("Not supported yet for alter table.");
    }

    /**
     * Null means no indexes, which skips index handling in alterTable, copyTable and
     * removeIndexesOn.
     */
    protected com.dorlafen.global.ObjectList getIndexDefinitions(com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
        return null;
    }

    protected boolean indexUsesColumn(IndexedCommand index, com.dorlafen.sql.DbValue column)
    {
        return false;
    }

    protected int getFileFormat(com.valsalia.concurrent.ResourcePath file, com.valsalia.concurrent.StorageConfig fileInfo)
    {
        return 101;
    }

    protected IndexedCommand[] loadIndexKeys(int command, com.valsalia.concurrent.AbstractByteStore[] files, int accessMode, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
        return TableNode.loadChildren(files, accessMode, (short) 48, fileInfo, fileInfo.charset);
    }

    protected abstract void buildIndex(com.valsalia.concurrent.AbstractByteStore indexFile, com.valsalia.concurrent.ResourcePath file, IndexDefinition definition, int accessMode, com.valsalia.concurrent.StorageConfig fileInfo)
            throws SQLException;

    protected abstract RowReader getSyncLock();

    protected abstract void loadRecord(long recordNumber, Object values);

    /**
     * Fails when the key of the new values already belongs to another record.
     */
    protected void checkUniqueKey(AbstractTableQuery query, IndexedCommand index, long recordNumber, Object oldValues, Object newValues, int timeout, String charsetName) throws SQLException
    {
        // Checks uniqueness of the new values against the index. It returns early when the new row
        // falls outside the index filter, or when the key is unchanged from the old values.
        // Otherwise it fails if the key points at another record. The index handle is always
        // closed in finally.
        com.valsalia.concurrent.LockHandle handle = index.openIndex(mode, false, timeout);

        try
        {
            Object key;

            // loadRecord fills state that the index expressions then read, so loading and
            // evaluating happen under one sync lock.
            synchronized (getSyncLock())
            {
                loadRecord(recordNumber, newValues);

                if (index.getMeta() != null && !com.valsalia.value.ExpressionOps.asBoolean(index.getMeta(), index.getParamCount(), charsetName))
                {
                    return;
                }

                key = com.valsalia.value.ExpressionOps.convertValue(index.getData(), index.getParamCount(), charsetName);
            }

            if (oldValues != null)
            {
                synchronized (getSyncLock())
                {
                    // The old values' key is computed the same way; an update that keeps the same
                    // key on a row inside the filter cannot create a duplicate.
                    loadRecord(recordNumber, oldValues);

                    if ((index.getMeta() == null || com.valsalia.value.ExpressionOps.asBoolean(index.getMeta(), index.getParamCount(), charsetName))
                            && com.dorlafen.global.ValueConverter.valuesEqual(key, com.valsalia.value.ExpressionOps.convertValue(index.getData(), index.getParamCount(), charsetName), false))
                    {
                        return;
                    }
                }
            }

            // The key is looked up in the index; a found value of 0 means no record holds it.
            byte[] keyBytes = index.readBlock(key, charsetName);
            long found = index.decodeKey(keyBytes);

            // Buffered and filtered queries may override the index result with their own pending
            // rows through seekRow.
            if (query instanceof BufferedRowCursor)
            {
                found = ((BufferedRowCursor) query).seekRow(index, (int) found, keyBytes, key, charsetName);
            }
            else if (query instanceof FilteredSource)
            {
                found = ((FilteredSource) query).seekRow(index, found, keyBytes, key, charsetName);
            }

            // A match on the record being written is not a conflict; only another non-zero record
            // number fails.
            if (found != 0L && found != recordNumber)
            {
                throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer()
                        .append("Failed to insert a duplicate key for conflict with record ").append(found).toString(),
                        143360);
            }

            return;
        }
        finally
        {
            com.valsalia.concurrent.LockHandle.closeHandle(handle);
        }
    }

    /**
     * Only queries that are RowListeners were registered, so only they are removed from
     * openCursors.
     */
    protected final void closeQuery(AbstractTableQuery query)
    {
        if (query instanceof RowListener)
        {
            removeCursor((RowListener) query);
        }
    }

    public abstract void executeBatch(IndexKey batch) throws SQLException;

    public abstract void executeQuery(IndexKey batch, boolean force) throws SQLException;

    /**
     * Clears the query cache and attaches a change observer to all other open cursors.
     */
    protected void invalidateCursors(AbstractTableQuery query) throws SQLException
    {
        if (dataCache != null)
        {
            dataCache.clear();
        }

        // Observers are set up only when some cursor other than the calling query is open.
        if (openCursors.size() != 0 && (openCursors.size() > 1 || openCursors.size() == 1 && openCursors.get(0) != query))
        {
            // One ResourcePool observer is shared by all affected cursors. Each cursor is told
            // about it through onRow and is added to it as a listener.
            ResourcePool observer = new ResourcePool(this);

            if (openCursors.size() > 0)
            {
                addObserver(observer);

                synchronized (openCursors)
                {
                    for (int i = openCursors.size() - 1; i >= 0; i--)
                    {
                        RowListener cursor = (RowListener) openCursors.getOrNull(i);

                        if (cursor == query)
                        {
                            openCursors.add(cursor);
                        }
                        else
                        {
                            cursor.onRow(observer);
                            observer.addListener(cursor);
                        }
                    }
                }
            }
        }
    }

    protected final void addCursor(RowListener cursor)
    {
        synchronized (openCursors)
        {
            openCursors.add(cursor);
        }
    }

    protected final void removeCursor(RowListener cursor)
    {
        synchronized (openCursors)
        {
            openCursors.remove(cursor);
        }
    }

    private void addObserver(ResourcePool observer)
    {
        synchronized (observers)
        {
            observers.add(observer);
        }
    }

    protected final void removeObserver(ResourcePool observer)
    {
        synchronized (observers)
        {
            observers.remove(observer);
        }
    }

    /**
     * Reads the size without locking the list.
     */
    final boolean hasObservers()
    {
        return observers.size() > 0;
    }

    /**
     * Every observer receives the event as pending; the list's monitor is held while delivering.
     */
    protected final void fireEvent(ValueWrapper event)
    {
        synchronized (observers)
        {
            for (int i = 0; i < observers.size(); i++)
            {
                ((ResourcePool) observers.get(i)).addPending(event);
            }
        }
    }

    protected final void fireRecordChanged(long recordNumber)
    {
        // The unlocked size check skips locking when nobody listens; with observers, each one
        // registers the boxed record number.
        if (observers.size() > 0)
        {
            synchronized (observers)
            {
                for (int i = 0; i < observers.size(); i++)
                {
                    ((ResourcePool) observers.get(i)).register(com.dorlafen.global.ValueConverter.newLong(recordNumber));
                }
            }
        }
    }

    protected boolean isCacheable(com.valsalia.concurrent.StorageConfig fileInfo)
    {
        return true;
    }

    protected boolean needsRebuild() throws SQLException
    {
        return false;
    }

    protected Object getProperty(String name) throws SQLException
    {
        return null;
    }

    protected com.dorlafen.global.ObjectList listIndexes(int command, boolean all, String charsetName) throws SQLException
    {
        return new com.dorlafen.global.ObjectList(0);
    }

    protected void loadIndexes(boolean reload, boolean force, int accessMode, com.valsalia.concurrent.StorageConfig fileInfo) throws SQLException
    {
    }

    /**
     * Runs initialize, then acquireAccess, then loadIndexes, so the indexes are loaded with the
     * access level already set. The table charset is copied to the data source only when the
     * source has no message text yet.
     */
    protected void prepareResult(AbstractQueryResult result, int resultType, int accessMode, int unused, com.valsalia.concurrent.StorageConfig fileInfo, boolean reloadIndexes) throws SQLException
    {
        initialize(accessMode, fileInfo);
        acquireAccess(accessMode);
        loadIndexes(reloadIndexes, false, accessMode, fileInfo);

        if (getCharset() != null && result.dataSource.getMessageText() == null)
        {
            result.dataSource.setCatalog(getCharset());
        }

        result.setPosition(resultType);
    }

    protected int getBlockFactor() throws SQLException
    {
        return 8;
    }

    /**
     * Returns true when the file may be created and false when it exists and ifNotExists is set.
     * It fails when the path is not a file. It also fails when allowTemp is set and the name does
     * not start with TMP, or when the file has content.
     */
    public static boolean checkCreate(int command, boolean ifNotExists, com.valsalia.concurrent.ResourcePath file, boolean allowTemp) throws SQLException
    {
        if (file.exists())
        {
            if (!file.isFileLike())
            {
                throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(SqlCommand.keywordFor(command)).append(" failed because ").append(file)
                        .append(" is a directory with the same name.").toString(), 245760);
            }

            if (ifNotExists)
            {
                return false;
            }

            // Precedence groups this as (allowTemp and not TMP) or non-empty. An empty "TMPA1"
            // passes with allowTemp, an empty "orders" fails with allowTemp, and with allowTemp
            // false an empty file passes.
            if (allowTemp && !file.getFullPath().startsWith("TMP") || file.length2() > 0L)
            {
                throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append(SqlCommand.keywordFor(command)).append(" failed because ").append(file)
                        .append(" exists.").toString(), 786710);
            }
        }

        return true;
    }

    /**
     * Returns true for an existing file and false for a missing one when ifExists is set. A
     * read-only path that is not file-like gets the directory error, and any other missing file
     * gets the doesn't-exist error.
     */
    public static boolean checkExists(int command, boolean ifExists, com.valsalia.concurrent.ResourcePath file) throws SQLException
    {
        if (file.isFileLike())
        {
            return true;
        }

        if (file.isReadOnly())
        {
            throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append("Failed to ").append(SqlCommand.keywordFor(command)).append(" ").append(file)
                    .append(" because it is a directory, not a file.").toString(), 212992);
        }

        if (ifExists)
        {
            return false;
        }

        throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append("Failed to  ").append(SqlCommand.keywordFor(command)).append(" ").append(file)
                .append(" because it doesn't exist.").toString(), 212992);
    }
}
