/*
 * Shared record-level machinery for tables stored in an AbstractFile: loading rows into pooled
 * buffers, record and table-header locks, turning a WHERE clause into a page of record numbers,
 * and passing row changes to listener caches. Subclasses supply record size, scanning, decoding,
 * index bounds, cursors and lock creation, and the concrete methods here call them. Locks sit in
 * lockCache keyed by record number, with key 0 as the table header lock. Callers borrow a buffer
 * with borrowRowBuffer, fill it through loadRecords and hand it back with returnRowBuffer, which
 * pools it by its dimensions.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.BatchResult;
import com.valsalia.global.CharUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.util.IndexRanges;
import com.valsalia.sql.common.BaseValue;
import com.valsalia.sql.common.ColumnDef;
import com.valsalia.sql.common.MemoryResultSet;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

public abstract class AbstractTable extends AbstractTable2
{
    /**
     * The file handle given to the constructor; getHeader and getSession both return it.
     */
    protected com.valsalia.concurrent.AbstractFile tableFile = null;
    /** The connection's charset the text and XML tables take when they open their data file. */
    protected String defaultCharset;

    /**
     * Record number to LockHandle for every lock currently held on this table, with key 0 for the
     * header lock. unlockIndex, releaseCache and collectRows synchronize on it; acquireLock,
     * isLocked and waitForLock read it without the monitor.
     */
    private com.valsalia.global.AlterSpec lockCache = new com.valsalia.global.AlterSpec(100);
    public static final int LOCK_EXCLUSIVE = 2;
    public static final int LOCK_NONE = 0;
    public static final int LOCK_SHARED = 1;

    /**
     * copyHeader copies its whole length, so it must be set before that call and the target array
     * must be at least as long.
     */
    protected byte[] headerBytes = null;

    /**
     * FilteredCursor instances added by addDirtyListener; trimCache moves all but the calling
     * cursor onto a ConnectionPoolEntry proxy.
     */
    private com.valsalia.global.ObjectList dirtyListeners = new
            com.valsalia.global.ObjectList();

    /**
     * ConnectionPoolEntry proxies created by trimCache; notifyListeners hands each one the changed
     * row.
     */
    private com.valsalia.global.ObjectList changeListeners = new
            com.valsalia.global.ObjectList();

    /**
     * Zero means not computed yet; computeCacheSize fills it once and later calls reuse it.
     */
    int cachedPageSize = 0;

    /**
     * Pool for returned buffers that are not RowDescriptor, keyed by a three-character string of
     * their dimensions; holds at most one buffer per key.
     */
    private com.valsalia.global.ObjectHashTable rowBufferCache = new
            com.valsalia.global.ObjectHashTable();

    /**
     * Pool for RowDescriptor buffers with the same keying; its monitor also guards the first
     * computation of cachedPageSize.
     */
    private com.valsalia.global.ObjectHashTable compactRowBufferCache = new
            com.valsalia.global.ObjectHashTable();

    public com.valsalia.concurrent.AbstractFile getHeader()
    {
        return tableFile;
    }

    /**
     * Reads up to flags records starting at record index into buffer through scanRecords and
     * stamps their positions; returns true when at least one record was read. The value named
     * flags is the record count passed to both clearRange and scanRecords.
     */
    protected boolean loadRecords(RecordList session, int index,
                                  ByteBlock buffer, int flags, int recordLimit) throws
            SQLException
    {
        try
        {
            // Resetting position and count before the scan keeps rows left from an earlier use of
            // a pooled buffer from being counted.
            buffer.position = 0;
            buffer.count = 0;
            buffer.clearRange(0, flags);
            buffer.count = scanRecords(session, index, flags, buffer,
                                          recordLimit);

            if (buffer.count > 0)
            {
                // An CountedFetchBlock keeps only the first position. Other buffers get one position
                // per row, e.g. index 10 with 3 rows gives 10, 11, 12.
                if (buffer instanceof CountedFetchBlock)
                {
                    ( (CountedFetchBlock) buffer).firstRecord = index;
                }
                else
                {
                    for (int i = 0; i < buffer.count; i++)
                    {
                        ( (RowDescriptor) buffer).rowIds[i] = index + i;
                    }
                }
            }
            else
            {
                // With nothing read, the position is set one past readRecords(false, recordLimit);
                // e.g. if that returns 50, the buffer points at 51.
                if (buffer instanceof CountedFetchBlock)
                {
                    ( (CountedFetchBlock) buffer).firstRecord =
                            readRecords(false, recordLimit) + 1;
                }
                else
                {
                    ( (RowDescriptor) buffer).rowIds[0] =
                            readRecords(false, recordLimit) + 1;
                }
            }
            return (buffer.count > 0);
        }
        catch (NullPointerException ex)
        {
            // Any NullPointerException raised during the scan surfaces as this SQLException with
            // code 393216.
            throw SQLState.SQLException(
                    "Maybe you are trying to access a closed table.",
                    393216);
        }
    }

    /**
     * Byte length of one stored record; it sets the per-row capacity of the buffers and drives
     * computeCacheSize.
     */
    protected abstract int getRecordSize();

    /**
     * Turns the bytes at offset in a row into the Java value for the column described by info;
     * buildResultSet passes a length of 0.
     */
    protected abstract Object decodeValue(byte[] row, int offset,
                                          BaseValue info, int length,
                                          String charset) throws SQLException;


    /**
     * Reads up to count records from position into buffer and returns how many were read;
     * loadRecords stores that return as buffer.count.
     */
    protected abstract int scanRecords(RecordList session,
                                       int position, int count, ByteBlock buffer,
                                       int recordLimit) throws SQLException;

    protected abstract boolean searchIndex(ScrollableResult cursor,
                                           int position,
                                           ByteBlock buffer, int[] columns,
                                           Object[] keys_start,
                                           Object[] keys_end,
                                           int[] operators, boolean must,
                                           com.valsalia.concurrent.FileOptions options,
                                           String charset) throws SQLException;


    protected abstract boolean seekRecord(ScrollableResult cursor, int index,
                                          boolean nodelete,
                                          com.valsalia.concurrent.FileOptions options,
                                          String charset) throws SQLException;

    /**
     * openPage and loadPageData keep a loaded row only when this returns false for the row at
     * offset 0.
     */
    protected abstract boolean checkFilter(ByteBlock buffer, int offset) throws SQLException;


    protected abstract boolean applyBytes(byte[] buffer, int offset) throws
            SQLException;

    public AbstractFile getSession()
    {
        return tableFile;
    }

    /**
     * The superclass gets the file's base name; the file itself is kept as tableFile.
     */
    protected AbstractTable(String tableName, AbstractFile session, int type,
                            int number, int flags, int openMode,
                            int openFlags) throws SQLException
    {
        super(tableName, session.getBaseName(), type, number,
              flags, openMode, openFlags);
        this.tableFile = session;
    }

    /**
     * Builds the lock for one record; acquireLock stores what it returns in lockCache under recno.
     */
    protected abstract LockHandle createLock(Object requester, int recno,
                                             boolean is_index, int recordLimit) throws
            SQLException;

    /**
     * Returns a new LockHandle for recno, or null when the requester already owns the record lock
     * or, with no record lock cached, the header lock. A BaseConnection owner counts as the
     * requester when its txManager is the requester. A null return means nothing new was taken,
     * and releaseLock ignores null.
     */
    protected LockHandle acquireLock(Object requester, int recno,
                                     boolean is_index, int recordLimit) throws
            SQLException
    {
        try
        {
            LockHandle lh = (LockHandle) lockCache.get(recno);
            if (lh == null)
            {
                // Milliseconds slept so far, compared with recordLimit; e.g. recordLimit 12 checks
                // at 0, 5, 10 and throws at 15, after three 5 ms sleeps.
                int timeout = 0;
                // A table header lock blocks every record lock.
                while ( (lh = (LockHandle) lockCache.get(0)) != null)
                {
                    if (lh.getOwner() == requester || lh.getOwner() instanceof BaseConnection && ( (BaseConnection) lh.getOwner()).txManager == requester)
                        return null;
                    else if (timeout > recordLimit)
                    {
                        throw SQLState.SQLException("Table " + getTableName() +
                                                    " has been locked by another process",
                                                    721152);
                    }
                    timeout += 5;
                    try
                    {
                        Thread.sleep(5);
                    }
                    catch (InterruptedException ex1)
                    {
                    }
                }
            }
            else if (lh.getOwner() == requester || lh.getOwner() instanceof BaseConnection && ( (BaseConnection) lh.getOwner()).txManager == requester)
                return null;

            // Reached when neither cached lock belongs to the requester; the handle from
            // createLock is stored under recno before it is returned.
            lh = createLock(requester, recno, is_index, recordLimit);
            lockCache.put(recno, lh);
            return lh;
        }
        catch (SQLException ex)
        {
            // Every SQLException from the wait or from createLock is rethrown with a message
            // naming the header or the record number.
            throw SQLState.SQLException( (recno == 0 ? "Table header " :
                                          "Record of " + recno) + " in " +
                                        getTableName() +
                                        " has been locked by another process",
                                        721152);
        }
    }

    /**
     * Takes the table header lock (record 0) for the cursor's transaction before an append counts
     * and extends the records; it is held, as record locks are, until the owner's locks are
     * released, and other owners' record locks wait for it meanwhile.
     */
    protected void lockTable(ScrollableResult cursor) throws SQLException
    {
        acquireLock(cursor.getRecordList(), 0, false, cursor.settings.timeout);
    }

    /**
     * Null handles are ignored, so a null from acquireLock can be passed straight back. The cache
     * entry is removed before release, so isLocked reports the record free even if release throws.
     */
    protected void releaseLock(int recno, LockHandle lh) throws SQLException
    {
        if (lh != null)
        {
            lockCache.remove(recno);
            LockHandle.release(lh);
        }
    }

    /**
     * True when recno has a cached lock or the header lock is held, whoever owns either.
     */
    protected boolean isLocked(int recno) throws SQLException
    {
        LockHandle lh = (LockHandle) lockCache.get(recno);
        return (lh != null || (lh = (LockHandle) lockCache.get(0)) != null);
    }

    /**
     * Returns false at once when owner already holds the record lock, or, if no record lock is
     * cached, the header lock. Otherwise it polls isLocked every 5 ms and returns true if the lock
     * is still held when timeout reaches zero, false as soon as it is free. E.g. timeout 10 allows
     * two sleeps before true; timeout 0 reports true at once if locked.
     */
    protected boolean waitForLock(RecordList owner, int recno,
                                  int timeout) throws SQLException
    {
        LockHandle lh = (LockHandle) lockCache.get(recno);
        if (lh != null)
        {
            if (lh.getOwner() == owner || lh.getOwner() instanceof BaseConnection && ( (BaseConnection) lh.getOwner()).txManager == owner)
                return false;
        }
        else if ( (lh = (LockHandle) lockCache.get(0)) != null)
        {
            if (lh.getOwner() == owner || lh.getOwner() instanceof BaseConnection && ( (BaseConnection) lh.getOwner()).txManager == owner)
                return false;
        }

        while (isLocked(recno))
        {
            if (timeout <= 0)
                return true;

            timeout -= 5;
            try
            {
                Thread.sleep(5);
            }
            catch (InterruptedException ex)
            {}
        }
        return false;
    }

    /**
     * Turns the row bytes into a record number with CharUtil.toRecordNumber and releases that
     * record's lock for owner.
     */
    protected boolean matchesRecord(Object owner, byte[] rows)
    {
        return unlockIndex( owner,
                           CharUtil.toRecordNumber(rows));
    }

    /**
     * Removes the lock only when owner holds it directly or as the txManager of the owning
     * BaseConnection; a lock held by anyone else is put back within the same synchronized block.
     * Returns true when nothing was released or release succeeded, and false only when
     * LockHandle.release throws.
     */
    protected boolean unlockIndex(Object owner, int recno)
    {
        LockHandle lh;
        synchronized (lockCache)
        {
            lh = (LockHandle) lockCache.remove(recno);
            if (lh != null && lh.getOwner() != owner && !(lh.getOwner() instanceof BaseConnection && ( (BaseConnection) lh.getOwner()).txManager == owner))
            {
                lockCache.put(recno, lh);
                lh = null;
            }

        }

        if (lh != null)
        {
            try
            {
                LockHandle.release(lh);
            }
            catch (SQLException ex)
            {
                return false;
            }
        }
        return true;
    }


    /**
     * Releases every lock held by the query's owner, then unregisters the query from
     * dirtyListeners when it is a FilteredCursor.
     */
    protected void flushPending(DataSource2 query)
    {
        releaseEntry(query.owner);
        if (query instanceof FilteredCursor)
        {
            removeDirtyListener( (FilteredCursor) query);
        }
    }

    /**
     * Walks a snapshot of the keys and matches owners by identity only, so unlike unlockIndex it
     * does not release locks held through a BaseConnection's txManager. Release errors are
     * swallowed so the remaining locks are still released.
     */
    protected void releaseEntry(Object owner)
    {
        if (lockCache.size() > 0)
        {
            Object obj;
            int[] keys = lockCache.keys();
            for (int i = 0; i < keys.length; i++)
            {
                obj = lockCache.get(keys[i]);
                if (obj != null && ( (LockHandle) obj).getOwner() == owner)
                {
                    try
                    {
                        releaseLock(keys[i], (LockHandle) obj);
                    }
                    catch (SQLException ex1)
                    {}
                }
            }
        }
    }

    public boolean isIdle()
    {
        // A table holding any cached lock is not idle, whatever the superclass reports.
        return super.isIdle() && lockCache.size() == 0;
    }

    public void releaseCache() throws SQLException
    {
        super.releaseCache();

        if (lockCache.size() > 0)
        {
            Object[] arr;
            // Values are snapshotted and the cache cleared under the monitor, and the handles are
            // then released outside it with errors ignored.
            synchronized (lockCache)
            {
                arr = lockCache.values();
                lockCache.clear();
            }

            for (int i = 0; i < arr.length; i++)
            {
                try
                {
                    LockHandle.release( (LockHandle) arr[i]);
                }
                catch (SQLException ex1)
                {}
            }
        }

        // Both listener lists are dropped along with the locks.
        dirtyListeners.clear();
        changeListeners.clear();
    }

    /**
     * Appends one RecordEntry per cached lock, carrying the owner, this table,
     * CharUtil.toRecordKey of the record number, the number itself and getLockStatus(). Nothing is
     * added for a closed table.
     */
    public void collectRows(Vector rows) throws SQLException
    {
        if (!isClosed() && lockCache.size() > 0)
        {
            int[] keys;
            Object[] vals;

            // Keys and values are read in one synchronized block, so neither changes between the
            // two calls.
            synchronized (lockCache)
            {
                keys = lockCache.keys();
                vals = lockCache.values();
            }

            for (int i = 0; i < keys.length; i++)
            {
                rows.addElement(new RecordEntry( ( (LockHandle) vals[i]).
                        getOwner(),
                        this,
                        CharUtil.toRecordKey(
                        keys[i]),
                        keys[i],
                        getLockStatus()));
            }
        }
    }

    /**
     * Builds an in-memory result set of getRecordCount() + 3 columns: RECORD NUMBER, one column
     * per findColumn(i), STATUS and LOCK. E.g. getRecordCount() of 4 gives 7 columns, with STATUS
     * at 5 and LOCK at 6. A row whose record cannot be scanned keeps null in the table columns.
     */
    protected ResultSet buildResultSet(Vector buffer, String charset) throws
            SQLException
    {
        ColumnDef[] cols = new ColumnDef[getRecordCount() + 3];
        cols[0] = new ColumnDef(null, 0, "RECORD NUMBER", java.sql.Types.INTEGER, 1, 8, 0, 0, charset);
        for (int i = 0; i < getRecordCount(); i++)
        {
            cols[1 + i] = BaseRecord.toColumnDef(findColumn(i), charset);
        }

        cols[getRecordCount() + 1] = new ColumnDef(null, 0, "STATUS",
                                                 java.sql.Types.VARCHAR, 1, 40, 0, 0, charset);
        cols[getRecordCount() + 2] = new ColumnDef(null, 0, "LOCK", java.sql.Types.
                JAVA_OBJECT,
                                                 1, 40, 0, 0, charset);
        ObjectList rows = new ObjectList(buffer.size());
        RecordEntry tmp;
        CountedFetchBlock rb = null;

        if (buffer.size() > 0)
        {
            // One single-row buffer is reused for every entry, and scanRecords is called with no
            // session and a recordLimit of 0.
            rb = new CountedFetchBlock(1, getRecordCount(), getRecordSize());
            for (int i = 0; i < buffer.size(); i++)
            {
                tmp = (RecordEntry) buffer.get(i);
                Object[] data = new Object[cols.length];
                data[0] = ValueConverter.box(tmp.index);

                if (scanRecords(null,
                                tmp.index,
                                1, rb, 0) >
                    0)
                {
                    for (int j = 0; j < getRecordCount(); j++)
                    {
                        // rb.position * rb.capacity is the byte offset of the scanned row inside
                        // rb.data.
                        data[1 + j] = decodeValue(rb.data,
                                                  rb.position * rb.capacity,
                                                  cols[1 + j],
                                                  0,
                                                  charset);
                    }
                }
                data[getRecordCount() + 1] = tmp.getName();
                data[getRecordCount() + 2] = tmp;
                rows.add( (Object) data);
            }
        }
        return new MemoryResultSet(cols, rows, charset);
    }

    /**
     * Turns one WHERE clause into a Column listing matching record numbers. Non-reverse clauses
     * are first looked up in, and finally stored to, the page cache under a key built from the
     * clause and its evaluated value. When scratch maps the column name to -1 or -2, the answer
     * comes from record-number ranges alone; otherwise readRecordFields builds bounds and
     * openCursor runs the index search.
     */
    protected Column openPage(DataGrid grid, QueryClause where,
                                          int max_length,
                                          FileOptions options,
                                          String charset, boolean shared) throws SQLException
    {
        checkOpen();

        // The right-hand side is evaluated and decimal-cast once; the result feeds both the cache
        // key and the bounds.
        Object object = QueryClause.applyDecimalCast(where,
                com.valsalia.expression.Predicate.evaluate(where.operator, where.right, 0,
                                charset), 0, charset);

        BatchResult rows;
        String key = QueryClause.toQueryString(where, object).toString();
        Column page = null;

        if (!where.reverse)
        {
            page = getCachedPage(key, where.reverse);
            if (page != null)
                return page;
        }
        boolean cycle = false;

        try
        {
            // -1 and -2 select the record-number path below; any other negative value is rejected
            // as an inner error.
            int fields = scratch.get(where.name);
            if (fields == -2 ||
                fields == -1)
            {
                // The flag is copied onto whichever page is returned, in the finally block.
                cycle = true;
                // Operator 26 with a number yields a one-row page when the number lies in
                // 1..readRecords(false, timeout); e.g. 7 against 5 records gives the empty page
                // from BitIndex.create.
                if (where.operator == 26 && object instanceof Number)
                {
                    int value = ( (Number) object).intValue();
                    if (value >= 1 && value <= readRecords(false, options.timeout))
                    {
                        rows = new BatchResult(1);
                        rows.add(value);
                        page = new BitIndex(key, rows, where.type);
                    }
                    else
                    {
                        page = BitIndex.create(key);
                    }
                    return page;
                }
                IndexRanges bits = null;
                // IntScopeRowidList.calculateScope turns the operator and the value into ranges
                // inside 1..readRecords(false, timeout).
                if (object instanceof Number)
                {
                    bits = IntScopeRowidList.calculateScope(1,
                        readRecords(false, options.timeout), where.operator,
                        ( (Number) object).intValue());
                }
                else if (object instanceof Object[])
                {
                    // Elements that are not numbers are skipped; under operator 36 out-of-range
                    // numbers are dropped as well.
                    Object[] arr = (Object[]) object;
                    rows = new BatchResult(arr.length);
                    for (int i = 0; i < arr.length; i++)
                    {
                        if (arr[i] instanceof Number)
                        {
                            int value = ( (Number) arr[i]).intValue();
                            if (where.operator == 36)
                            {
                                if (value > 0 && value <= readRecords(false, options.timeout))
                                {
                                    rows.add(value);
                                }
                            }
                            else
                            {
                                rows.add(value);
                            }
                        }
                    }

                    // Operator 36 needs at least one kept value; operator 37 needs exactly two in
                    // non-decreasing order, e.g. {3, 9} passes while {9, 3} ends with an empty
                    // page.
                    if (where.operator == 36 && rows.size() > 0 ||
                        where.operator == 37 && rows.size() == 2 &&
                        rows.get(0) <= rows.get(1))
                    {
                        if (where.operator == 36)
                        {
                            bits = IntScopeRowidList.calculateScopeList(1,
                                readRecords(false, options.timeout),
                                where.operator,
                                rows.toArray());
                        }
                        else
                        {
                            bits = IntScopeRowidList.calculateScopePair(1,
                                readRecords(false, options.timeout),
                                where.operator,
                                rows.get(0), rows.get(1));
                        }
                    }
                }
                else if (where.operator == 84 ||
                         where.operator == 92)
                {
                    // Operators 84 and 92 cover every record from 1 to readRecords(false,
                    // timeout).
                    bits = new IndexRanges(5);
                    bits.add(1, readRecords(false, options.timeout));
                }

                // Any operand that produced no ranges ends in an empty page.
                if (bits == null)
                {
                    page = BitIndex.create(key);
                }
                else
                {
                    page = IntScopeRowidList.fromRowRanges(key, bits);
                }
                return page;
            }
            else if (fields < 0)
            {
                throw SQLState.SQLException("Inner error on query with index expression",
                                            393216);
            }

            Object[] indexes;
            // For operators 36 and 37 each element becomes a pair of bounds from readRecordFields,
            // stored at slots 2i and 2i+1.
            if (where.operator == 37 ||
                where.operator == 36)
            {
                Object[] arr = (Object[]) object;
                // Operator 37 proceeds only if applyOperator(31, arr[0], arr[1], ...) yields
                // Boolean true; anything else gives an empty page.
                if (where.operator == 37)
                {
                    Object inOrder = com.valsalia.expression.Evaluator.applyOperator(31, arr[0], arr[1], max_length, charset);
                    if (!(inOrder instanceof Boolean) || !( (Boolean) inOrder).booleanValue())
                    {
                        page = BitIndex.create(key);
                        return page;
                    }
                }
                else if (arr.length == 0)
                {
                    page = BitIndex.create(key);
                    return page;
                }

                indexes = new Object[arr.length * 2];
                for (int i = 0; i < arr.length; i++)
                {
                    Object[] values = readRecordFields(fields,
                            arr[i], charset);
                    indexes[i * 2 + 0] = values[0];
                    indexes[i * 2 + 1] = values[1];
                }

                // With several values, the bound pairs are split into two arrays, reordered
                // together by ArrayUtil.sortPairs and written back into the same slots; the cast
                // requires each bound to be a byte array.
                if (where.operator == 36 && arr.length > 1)
                {
                    Object[] min = new Object[arr.length];
                    Object[] max = new Object[arr.length];
                    for (int i = 0; i < arr.length; i++)
                    {
                        min[i] = indexes[i * 2 + 1];
                        max[i] = indexes[i * 2 + 0];
                    }

                    com.valsalia.global.ArrayUtil.sortPairs(min, max, 0, arr.length, charset);

                    indexes = new byte[arr.length * 2][];
                    for (int i = 0; i < arr.length; i++)
                    {
                        indexes[i * 2 + 0] = (byte[]) max[i];
                        indexes[i * 2 + 1] = (byte[]) min[i];
                    }
                }
            }
            else if (where.operator == 84 ||
                     where.operator == 92)
            {
                // Operators 84 and 92 pass two null bounds to openCursor.
                indexes = new byte[2][];
            }
            else if (where.operator == 34)
            {
                // Under operator 34, an operand shorter than the bounds cuts both bounds to its
                // length, e.g. 3 bytes against 8-byte bounds keeps their first 3 bytes; a longer
                // operand gives an empty page.
                byte[] buffer = (byte[]) object;
                indexes = readRecordFields(fields, buffer, charset);
                if ( (indexes[0] instanceof byte[]) &&
                    buffer.length != ( (byte[]) indexes[0]).length)
                {
                    if (buffer.length >= ( (byte[]) indexes[0]).length)
                    {
                        page = BitIndex.create(key);
                        return page;
                    }
                    indexes[0] = com.valsalia.global.ArrayUtil.subArray( (byte[]) indexes[0], 0,
                            buffer.length);
                    indexes[1] = com.valsalia.global.ArrayUtil.subArray( (byte[]) indexes[1], 0,
                            buffer.length);
                }
            }
            else
            {
                indexes = readRecordFields(fields, object,
                        charset);
            }

            // shared survives only for the listed operators and only when readRecords(false,
            // timeout) is at most 2000000; under operator 26 a char or binary left side always
            // turns it off.
            if (shared)
            {
                switch (where.operator)
                {
                    case 26:
                    {
                        int type = com.valsalia.sql.common.HashUtil.sqlTypeOf(where.left);
                        if (com.valsalia.expression.Evaluator.isCharOrBinary(type))
                        {
                            shared = false;
                        }
                        else
                        {
                            shared = (readRecords(false, options.timeout) <=
                                      2000000);
                        }
                        break;
                    }
                    case 28:
                    case 29:
                    case 30:
                    case 31:
                    case 33:
                    case 34:
                    case 36:
                    case 37:
                        shared = (readRecords(false, options.timeout) <=
                                  2000000);
                        break;
                    default:
                        shared = false;
                }
            }
            page = openCursor(fields, where,
                           indexes, key, options, charset, shared);

            // For a resolved clause, each record on the index page is loaded into grid and kept
            // only when checkFilter is false and the clause evaluates true; the survivors become a
            // BitIndex.
            if (where.resolved)
            {
                rows = new BatchResult(1000);
                // grid must be a ByteBlock here, or the cast fails.
                ByteBlock rb = (ByteBlock) grid;
                page.reset();
                while (page.advance())
                {
                    if (loadRecords(null, page.computeValueSize(), rb,
                                         1, options.timeout) &&
                        !checkFilter(rb, 0) &&
                        com.valsalia.expression.Evaluator.toBoolean(where, max_length, charset)
                        )
                    {
                        rows.add(page.computeValueSize());
                    }
                }

                page = new BitIndex(key, rows, page.sqlType);
            }
            return page;
        } finally
        {
            // This block also runs on every early return above, so each returned page gets the
            // cycle flag and, for non-reverse clauses, goes into the page cache.
            if (page != null)
            {
                page.cycle = cycle;
            }
            if (!where.reverse)
            {
                cachePage(key, page);
            }
        }
    }

    /**
     * Rescans page and keeps each record that loads, passes checkFilter and satisfies clause,
     * returning their record numbers in a BatchResult; grid is cast to ByteBlock.
     */
    protected Object loadPageData(DataGrid grid, Column page,
                                          com.valsalia.expression.Predicate clause, int max_length,
                                          com.valsalia.concurrent.FileOptions options, String pattern) throws SQLException
    {
        ByteBlock rb = (ByteBlock) grid;
        BatchResult results = new BatchResult(page.getRowCount());
        page.reset();
        while (page.advance())
        {
            if (loadRecords(null, page.computeValueSize(), rb,
                                 1, options.timeout) &&
                !checkFilter(rb, 0) &&
                com.valsalia.expression.Evaluator.toBoolean(clause, max_length, pattern))
            {
                results.add(page.computeValueSize());
            }
        }

        return results;
    }

    /**
     * Returns the bounds for one value; openPage reads elements 0 and 1 of the result.
     */
    protected abstract Object[] readRecordFields(int fields, Object rab, String charset) throws
            SQLException;

    /**
     * Builds the index page that openPage returns or refilters.
     */
    protected abstract Column openCursor(int fields, QueryClause where,
                                                Object[] indexes,
                                                String name,
                                                FileOptions options,
                                                String charset,
                                                boolean shared) throws
            SQLException;

    protected void copyHeader(byte[] state)
    {
        System.arraycopy(headerBytes, 0, state, 0, headerBytes.length);
    }

    /**
     * Takes the cursor, field indexes, index values and keys of the records being inserted and
     * returns an int.
     */
    protected abstract int insertRecords(ScrollableResult cursor,
                                         int[] fields, Object[] indexes,
                                         Object[] keys,
                                         FileOptions options,
                                         String charset) throws SQLException;

    public abstract boolean deleteRecord(Cell row) throws SQLException;

    public abstract void updateRecord(Cell row) throws SQLException;

    public abstract void setRecordLock(Cell cell, boolean state) throws
            SQLException;


    /**
     * After the superclass step, if any dirty cursor other than query is registered, one
     * ConnectionPoolEntry proxy is created and added as a change listener. Every other cursor is
     * taken off dirtyListeners, pointed at the proxy with setFilter and queued on it.
     */
    protected void trimCache(DataSource2 query) throws SQLException
    {
        ConnectionPoolEntry proxy = null;
        super.trimCache(query);

        // Nothing is done when the list is empty or holds only query itself.
        if (dirtyListeners.size() == 0 ||
            dirtyListeners.size() == 1 && dirtyListeners.get(0) == query)
        {
            return;
        }
        else
        {
            proxy = new ConnectionPoolEntry(this);
        }

        if (dirtyListeners.size() > 0)
        {
            addChangeListener(proxy);
            synchronized (dirtyListeners)
            {
                FilteredCursor dq;
                // Every other dirty cursor is moved onto the proxy; the calling one stays registered.
                for (int i = dirtyListeners.size() -
                             1; i >= 0; i--)
                {
                    dq = (FilteredCursor) dirtyListeners.remove(i);
                    if (dq == query)
                    {
                        dirtyListeners.add(dq);
                    }
                    else
                    {
                        dq.setFilter(proxy);
                        proxy.enqueue(dq);
                    }
                }
            }
        }
    }

    protected void addDirtyListener(FilteredCursor query)
    {
        synchronized (dirtyListeners)
        {
            dirtyListeners.add(query);
        }
    }

    protected void removeDirtyListener(FilteredCursor query)
    {
        synchronized (dirtyListeners)
        {
            dirtyListeners.remove(query);
        }
    }

    private void addChangeListener(ConnectionPoolEntry cached)
    {
        synchronized (changeListeners)
        {
            changeListeners.add(cached);
        }
    }

    protected void removeChangeListener(ConnectionPoolEntry cache)
    {
        synchronized (changeListeners)
        {
            changeListeners.remove(cache);
        }
    }

    /**
     * Builds one TypedKey from position and the row bytes and hands it to the cacheRow of every
     * registered proxy; nothing is built when no proxy is registered.
     */
    protected void notifyListeners(int position, byte[] rows)
    {
        if (changeListeners.size() > 0)
        {
            TypedKey rc = new TypedKey(position,
                                      ArrayUtil.copyOf(rows),
                                      null);
            synchronized (changeListeners)
            {
                for (int i = 0; i < changeListeners.size(); i++)
                {
                    ( (ConnectionPoolEntry) changeListeners.get(i)).cacheRow(rc);
                }
            }
        }
    }


    // Rows per buffer: fill at least one 512-byte block, then grow toward block alignment.
    private int computeCacheSize()
    {
        // Checked again inside the monitor so only one thread computes the value. E.g. a 100-byte
        // record: 9 * 100 is not below 512, so the first loop stays at 8; 8 * 100 % 512 is 288,
        // below 384, so it grows to 9, where 900 % 512 is 388 and the loop stops.
        if (cachedPageSize == 0)
        {
            synchronized (compactRowBufferCache)
            {
                if (cachedPageSize == 0)
                {
                    cachedPageSize = 8;
                    while ( (cachedPageSize + 1) * getRecordSize() < 512)
                    {
                        cachedPageSize++;
                    }
                    while (getRecordSize() % 512 > 8 &&
                           cachedPageSize * getRecordSize() % 512 < 384 &&
                           cachedPageSize < 50)
                    {
                        cachedPageSize++;
                    }
                }
            }
        }
        return cachedPageSize;
    }

    /**
     * Returns a pooled buffer matching expectedSize, getRecordCount() and getRecordSize(), or a
     * new one; a non-positive expectedSize uses computeCacheSize. returnRowBuffer builds the
     * matching key from rb.rows, rb.cols and rb.capacity.
     */
    public ByteBlock borrowRowBuffer(DataSource2 lt, int expectedSize)
    {
        if (expectedSize <= 0)
        {
            expectedSize = computeCacheSize();
        }

        // Each size is cast to a char, so the three numbers form a three-character key.
        StringBuffer md5 = new StringBuffer(3);
        md5.append( (char) expectedSize);
        md5.append( (char) getRecordCount());
        md5.append( (char) getRecordSize());

        String key = md5.toString();
        ByteBlock result;
        // Table requesters get a RowDescriptor from the compact pool, and all others an
        // CountedFetchBlock. A reused buffer has only count and modified reset.
        if (lt instanceof Table)
        {
            synchronized (compactRowBufferCache)
            {
                result = (ByteBlock) compactRowBufferCache.remove(key);
                if (result == null)
                {
                    result = new RowDescriptor(expectedSize,
                                                                  getRecordCount(),
                                                                  getRecordSize());
                }
                else
                {
                    result.count = 0;
                    result.modified = false;
                }
            }
        }
        else
        {
            synchronized (rowBufferCache)
            {
                result = (ByteBlock) rowBufferCache.remove(key);
                if (result == null)
                {
                    result = new CountedFetchBlock(expectedSize,
                                                                  getRecordCount(),
                                                                  getRecordSize());
                }
                else
                {
                    result.count = 0;
                    result.modified = false;
                }
            }
        }
        return result;
    }

    /**
     * Clears warnings and pools the buffer under its dimension key, replacing any buffer already
     * stored under that key. A pool that already holds more than 50 entries is emptied first; null
     * is ignored.
     */
    protected void returnRowBuffer(DataGrid rb)
    {
        if (rb != null)
        {
            rb.clearWarnings();
            StringBuffer name = new StringBuffer(3);
            name.append( (char) rb.rows);
            name.append( (char) rb.cols);
            name.append( (char) rb.capacity);

            String xikey = name.toString();
            if (rb instanceof RowDescriptor)
            {
                synchronized (compactRowBufferCache)
                {
                    if (compactRowBufferCache.size() > 50)
                    {
                        compactRowBufferCache.clear();
                    }
                    compactRowBufferCache.put(xikey, rb);
                }
            }
            else
            {
                synchronized (rowBufferCache)
                {
                    if (rowBufferCache.size() > 50)
                    {
                        rowBufferCache.clear();
                    }
                    rowBufferCache.put(xikey, rb);
                }
            }
        }
    }

    /**
     * Index creation through IndexLoader.createIndexes runs only when openMode is 4096 and
     * options.delayedCloseMillis exceeds 60000.
     */
    protected void traceSlowQuery(com.valsalia.global.ObjectList conds, com.valsalia.concurrent.FileOptions options) throws
            SQLException
    {
        if (openMode == 4096 && options.delayedCloseMillis > 60000)
        {
            com.valsalia.sql.IndexLoader.createIndexes(this, conds, options);
        }
    }

    /**
     * Runs IndexLoader.ensureIndex only when parameters are given and openMode is 4096.
     */
    protected void traceCall(String sql, Object[] params) throws SQLException
    {
        if (params != null && openMode == 4096)
        {
            IndexLoader.ensureIndex(this, sql, params);
        }
    }
}
