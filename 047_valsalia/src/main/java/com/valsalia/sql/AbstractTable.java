/*
 * Provides the shared record-level machinery for tables whose records are getRecordSize bytes
 * each: subclasses supply the raw reading, writing and locking, while this class loads records
 * into pooled byte buffers, tracks held record locks, answers indexed queries and sends out change
 * notices. Held locks live in blockCache keyed by record number, with key 0 standing for the
 * whole-table header lock; acquireLock, releaseRecord, unlockRecord, flushAll and the lock listing
 * in loadRows(Vector) read or change that map under its own monitor. prepareRecord turns a
 * RecordMatcher into a key or index plan, returns a cached result for the same expression string
 * when it can, and otherwise runs the index search and rechecks records through loadRows and
 * checkRecord. Buffers come from allocBuffer and go back through recycleBuffer, whose pool key is
 * rebuilt from the buffer's own capacity, column count and width.
 */
package com.valsalia.sql;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

import com.valsalia.aggregate.Evaluator;
import com.valsalia.aggregate.Expression;
import com.valsalia.global.ConversionErrors;
import com.valsalia.global.BigEndianWriter;
import com.valsalia.sql.common.ColumnInfo;


abstract public class AbstractTable extends AbstractRowCursor
{
    /**
     * Handle returned by getHandle; the constructor passes its getSource() result to the
     * superclass.
     */
    protected com.valsalia.concurrent.ResourceHandle connection = null;
    /**
     * Held record locks keyed by record number; key 0 is the table header lock, which makes
     * acquireLock wait even for records with no lock of their own. Values are DataLock objects
     * whose owner is compared by identity with the caller.
     */
    private com.valsalia.global.IntObjectMap blockCache = new com.valsalia.global.IntObjectMap(100);
    protected byte[] headerBytes = null;
    /**
     * NotifiedCursor objects put in by removeListener and taken out by addListener; flushCache
     * moves every one except the source cursor onto a ChangeNotifier.
     */
    private com.valsalia.global.ObjectArrayList listeners = new com.valsalia.global.ObjectArrayList();

    /**
     * ChangeNotifier objects that notifyRecordChanged publishes each changed record to.
     */
    private com.valsalia.global.ObjectArrayList fileListeners = new com.valsalia.global.ObjectArrayList();
    /**
     * Records per pooled buffer, filled in lazily by computeBufferCount; 0 means not yet computed,
     * and volatile lets the unlocked first check see a finished value.
     */
    volatile int recordsPerBuffer = 0;
    /**
     * Free ContiguousRecordBuffer objects keyed by the three-char spec built in allocBuffer.
     */
    private com.valsalia.global.KeyedPool recordPool = new com.valsalia.global.KeyedPool();
    /**
     * Free ScatteredRecordBuffer objects for ordered cursors; also the monitor computeBufferCount
     * locks on.
     */
    private com.valsalia.global.KeyedPool headerPool = new com.valsalia.global.KeyedPool();
    
    
    @Override
    public com.valsalia.concurrent.ResourceHandle getHandle()
    {
          return connection;
    }
    
    /**
     * Fills recordBuffer with up to toRead records starting at lineNumber and returns whether any
     * were read. The numbers of the loaded records are stored in the buffer, as one first number
     * for a contiguous buffer or one per row for a scattered one, so lineNumber 10 with 3 rows
     * gives 10, 11, 12.
     */
    protected boolean loadRows(Session session, int lineNumber, ByteColumnBuffer recordBuffer, int toRead, int flags) throws SQLException
    {
        try
        {
            // Position and count are reset before prepare, so if prepare or fetchCount throws, the
            // buffer reports no rows rather than the previous ones.
            recordBuffer.currentRow = 0;
            recordBuffer.rowCount = 0;
            recordBuffer.prepare(0, toRead);
            recordBuffer.rowCount = fetchCount(session, lineNumber, toRead, recordBuffer, flags);
            if(recordBuffer.rowCount>0)
            {
                if(recordBuffer instanceof ContiguousRecordBuffer)
                {
                    ((ContiguousRecordBuffer)recordBuffer).firstRecord = lineNumber;
                }
                else
                {
                    for(int i=0;i<recordBuffer.rowCount;i++)
                    {
                        ((ScatteredRecordBuffer) recordBuffer).recordNumbers[i] = lineNumber+i;
                    }
                }
            }
            else
            {
                // Nothing was read: the stored record number becomes one past the count from
                // computeRowCount(false, flags), for example 51 for a count of 50.
                if(recordBuffer instanceof ContiguousRecordBuffer)
                {
                    ((ContiguousRecordBuffer)recordBuffer).firstRecord = computeRowCount(false, flags)+1;
                }
                else
                {
                    ((ScatteredRecordBuffer) recordBuffer).recordNumbers[0] = computeRowCount(false, flags)+1;
                }
            }
            return recordBuffer.rowCount>0;
        }
        catch(java.lang.NullPointerException ex)
        {
            // A NullPointerException anywhere in the load is turned into an SQL error that names
            // the table and suggests it is closed.
            throw ConversionErrors.create("Maybe you are trying to access a closed table " + getTableName(), 393216);
        }
    }
    /**
     * Bytes per record; sizes every buffer and drives computeBufferCount.
     */
    protected abstract int getRecordSize();
    
    protected abstract Object readValue(byte[] buffer, int offset, int nbytes, com.valsalia.sql.common.Column column, int flags, String lang) throws SQLException;

    /**
     * Reads up to numRecord records from lineNumber into recordBuffer and returns how many were
     * read; loadRows and buildResultSet treat 0 as no record.
     */
    protected abstract int fetchCount(Session session, int lineNumber, int numRecord, ByteColumnBuffer recordBuffer, int flags) throws SQLException;

    protected abstract boolean writeRow(LobDriver session, int lineNumber, Object rowIDObj, Object[] values, Object[] tmpValues, int[] columnIndices, boolean forceLog, com.valsalia.concurrent.TransactionContext locker, String lang) throws SQLException;

    protected abstract boolean setRowStatus(LobDriver session, int lineNumber, boolean deletion, com.valsalia.concurrent.TransactionContext locker, String lang) throws SQLException;

    /**
     * Called with row index 0 after a one-record load; a true result makes prepareRecord and
     * fetchValue skip that record.
     */
    protected abstract boolean checkRecord(ByteColumnBuffer recordBuffer, int lineNumber) throws SQLException;

    protected abstract boolean writeBytes(byte[] buffer, int offset, int toWriteLen) throws SQLException;
    /**
     * connection must not be null, since its source is read before the field is set.
     */
    protected AbstractTable(String filePath, com.valsalia.concurrent.ResourceHandle connection, int columnCount, int rowCount, int primaryKeyCount, int mode, int rowNumber) throws SQLException
    {
        super(filePath, connection.getSource(), columnCount, rowCount, primaryKeyCount, mode, rowNumber);
        this.connection = connection;
    }

    /**
     * Takes the actual lock on one record for threadObj; acquireLock adds the blockCache
     * bookkeeping around it.
     */
    protected abstract com.valsalia.concurrent.DataLock lockRecord(Object threadObj, int recordNumber, boolean update, int timeout) throws SQLException;

    /**
     * Locks recordNumber for source and records the lock in blockCache, returning null when source
     * already owns the record lock or, for a record with no cached lock, the header lock, so the
     * caller has nothing to release. For a record with no cached lock, the loop first waits out a
     * header lock held by another owner, polling every 5 ms: with timeout 20 it checks at 0, 5,
     * 10, 15 and 20 and throws on the check at 25, after about 25 ms.
     */
    protected com.valsalia.concurrent.DataLock acquireLock(Object source, int recordNumber, boolean writeOp, int timeout) throws SQLException
    {
        try
        {
            long start = 0;
            Object oLk = null;
            Object localLk = null;
            
            synchronized(blockCache)
            {
                localLk = blockCache.get(recordNumber);
            }
            if(localLk == null)
            {
                // Wait while the table header lock (record 0) is held by another owner
                for(start=0;;start += 5)
                {
                    synchronized(blockCache)
                    {
                        localLk = blockCache.get(0);
                    }
                    if(localLk == null)
                    {
                        break;
                    }
                    if(((com.valsalia.concurrent.DataLock) localLk).getOwner()==source) return null;
                    else
                    {
                        if(start > timeout) throw ConversionErrors.create("Table " + getTableName() + " has been locked by another process", 721152);
                        try
                        {
                            Thread.sleep(5);
                        }
                        catch(InterruptedException e)
                        {
                        }
                    }

                }
            }
            else if(((com.valsalia.concurrent.DataLock) localLk).getOwner()==source) return null;
            // Reached when no header lock is in the way or the record's cached lock has another
            // owner; the new lock replaces whatever blockCache held for this number.
            oLk = lockRecord(source, recordNumber, writeOp, timeout);
            synchronized(blockCache)
            {
                blockCache.put(recordNumber, oLk);
            }
            return (com.valsalia.concurrent.DataLock) oLk;
        }
        catch(SQLException sqe)
        {
            // Every SQLException here, the header-wait timeout included, is rethrown with one
            // message naming the table header for record 0 or the record otherwise.
            throw ConversionErrors.create((recordNumber==0?"Table header ":"Record of "+recordNumber) + " in " + getTableName() + " has been locked by another process", 721152);
        }
    }

    /**
     * Drops this lock's blockCache entry and unlocks it; a null lock, as acquireLock returns for
     * an already owned lock, does nothing.
     */
    protected void releaseRecord(int recordNumber, com.valsalia.concurrent.DataLock lock) throws SQLException
    {
        if(lock != null)
        {
            synchronized(blockCache)
            {
                Object obj = blockCache.fetch(recordNumber);
                // A different lock sits under this number, so it is put back and only the given
                // lock is released.
                if(obj != lock && obj != null)
                {
                    blockCache.put(recordNumber, obj);
                }
            }
            com.valsalia.concurrent.DataLock.unlock(lock);
        }
    }

    /**
     * True when the record or the table header has a cached lock, whoever owns it.
     */
    protected boolean hasLock(int recLineNumber) throws SQLException
    {
        return blockCache.get(recLineNumber)!=null || blockCache.get(0)!=null;
    }

    /**
     * Returns false at once if session owns the record lock or, when the record has none, the
     * header lock. Otherwise polls hasLock every 5 ms, taking 5 off timeout each time, and returns
     * true only when time runs out while a lock remains: timeout 12 checks at 12, 7 and 2 and
     * gives up at -3 after three sleeps.
     */
    protected boolean waitForLock(Session session, int recLineNumber, int timeout) throws SQLException
    {
        Object lock_ = blockCache.get(recLineNumber);
        if(lock_!=null)
        {
            if(((com.valsalia.concurrent.DataLock) lock_).getOwner()==session) 
            {
                return false;
            }
        }
        else
        {
            lock_ = blockCache.get(0);
            if(lock_!=null)
            {
                if(((com.valsalia.concurrent.DataLock) lock_).getOwner()==session) 
                {
                    return false;
                }
            }
        }
        while(hasLock(recLineNumber))
        {
            if(timeout<=0) return true;
            timeout -= 5;

            try
            {
                Thread.sleep(5L);
            }
            catch(InterruptedException ex)
            {
            }
        }
        return false;
    }

    /**
     * Returns unlockRecord's result, so false only when unlocking the matched lock failed.
     */
    @Override
    protected boolean acceptsBytes(Object event, byte[] data)
    {
        // The data bytes carry the record number, decoded with BigEndianWriter.toInt.
        return unlockRecord(event, BigEndianWriter.toInt(data));
    }

    /**
     * Releases the cached lock on recordNumber only when event owns it; a lock held by another
     * owner is put back untouched. Returns true when there was no lock, another owner held it, or
     * the unlock worked, and false only when DataLock.unlock throws.
     */
    protected boolean unlockRecord(Object event, int recordNumber)
    {
        com.valsalia.concurrent.DataLock lock = null;
        synchronized(blockCache)
        {
            lock = (com.valsalia.concurrent.DataLock)blockCache.fetch(recordNumber);
            if(lock!=null && lock.getOwner() != event)
            {
                blockCache.put(recordNumber, lock);
                lock = null;
            }
        }
        // The unlock runs outside the blockCache monitor, after the entry has already been taken
        // out.
        if(lock != null)
        {
            try
            {
                com.valsalia.concurrent.DataLock.unlock(lock);
            }
            catch(SQLException sqle)
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Takes a released NotifiedCursor out of the listeners list through addListener, so later
     * flushCache calls no longer hand it to a notifier.
     */
    @Override
    protected void releaseCursor(QueryContext cursor)
    {
        if(cursor instanceof NotifiedCursor)
            addListener((NotifiedCursor) cursor);
    }

    /**
     * Releases every cached lock whose owner is rowStatus; each failure is ignored so the
     * remaining locks are still tried.
     */
    @Override
    protected void releaseValue(Object rowStatus)
    {
        if(blockCache.size() > 0)
        {
            int[] keys = blockCache.keys();
            for(int i = 0; i < keys.length; i++)
            {
                Object lock = blockCache.get(keys[i]);
                if(lock!=null && ((com.valsalia.concurrent.DataLock) lock).getOwner() == rowStatus)
                {
                    try
                    {
                        releaseRecord(keys[i], (com.valsalia.concurrent.DataLock) lock);
                    }
                    catch(SQLException sqle)
                    {
                    }
                }
            }
        }
    }

    /**
     * A table that still has any cached record lock is never reported closable.
     */
    @Override
    public boolean isClosable()
    {
        return super.isClosable() && (blockCache.size() == 0);
    }

    @Override
    public void flushAll() throws SQLException
    {
        super.flushAll();

        // The locks are taken out and the map emptied under the monitor, then unlocked outside it;
        // an unlock failure is ignored so the remaining locks are still tried.
        if(blockCache.size() > 0)
        {
            Object[] locks;
            synchronized(blockCache)
            {
                locks = blockCache.values();
                blockCache.clear();
            }
            for(int i = 0; i < locks.length; i++)
            {
                try
                {
                    com.valsalia.concurrent.DataLock.unlock((com.valsalia.concurrent.DataLock) locks[i]);
                }
                catch(SQLException sqle)
                {
                }
            }
        }
        // Both listener lists are emptied too, so notifyRecordChanged publishes to no notifier
        // afterwards.
        listeners.clear();
        fileListeners.clear();
    }

    /**
     * Appends one LockEntry per cached lock, carrying the lock, this table, and the record number
     * both as BigEndianWriter bytes and as an int; a closed table adds nothing.
     */
    @Override
    public void loadRows(Vector result) throws SQLException
    {
        if(!isClosed())
        {
            if(blockCache.size() > 0)
            {
                int[] keys;
                Object[] locks;
                synchronized(blockCache)
                {
                    keys = blockCache.keys();
                    locks = blockCache.values();
                }
                for(int i = 0; i < keys.length; i++)
                {
                    result.addElement(new LockEntry((com.valsalia.concurrent.DataLock) locks[i], this, BigEndianWriter.toBytes(keys[i]), keys[i]));
                }
            }
        }
    }


        /**
         * Builds an in-memory result set listing the given LockEntry records with their current
         * field values. Columns are the record number, one per table column (getRowCount() of
         * them), STATUS and LOCK, so 3 table columns give positions 0, 1 to 3, 4 and 5.
         */
        @Override
        protected ResultSet buildResultSet(Vector invalidRecords, String storedLang)throws SQLException
        {
                ColumnInfo[] colDef = null;
                colDef = new ColumnInfo[getRowCount()+3];
                colDef[0] = new ColumnInfo(null,0, "RECORD NUMBER", Types.INTEGER, 1, 8,0, 0, storedLang);
                for(int i=0; i<getRowCount(); i++)
                {
                        colDef[1+i] = LobTarget.createColumn(this.describeColumn(i), storedLang);
                }
                colDef[getRowCount()+1] = new ColumnInfo(null,0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, storedLang);
                colDef[getRowCount()+2] = new ColumnInfo(null,0, "LOCK", Types.JAVA_OBJECT, 1, 40, 0, 0, storedLang);
                com.valsalia.global.ObjectArrayList list = new com.valsalia.global.ObjectArrayList(invalidRecords.size());
                if(invalidRecords.size() > 0)
                {
                    // One single-record buffer serves every entry, so each fetchCount overwrites
                    // the record read before.
                    ByteColumnBuffer recordBuffer = new ContiguousRecordBuffer(1, getRowCount(), getRecordSize());
                        for(int i=0; i< invalidRecords.size(); i++)
                        {
                                LockEntry lock = (LockEntry)invalidRecords.elementAt(i);
                                Object[] rec = new Object[colDef.length];
                                rec[0] = com.valsalia.global.ValueConverter.toInteger(lock.recordNumber);
                                // A record that cannot be read keeps null field values but still
                                // gets its number, status and lock.
                                if (fetchCount(null, lock.recordNumber, 1, recordBuffer, 0) > 0)
                        {
                        for(int j=0; j<getRowCount(); j++)
                        {
                                                // readValue gets flag 32 and the current row's
                                                // slice, which starts at currentRow times width.
                                                rec[1 + j] = readValue(recordBuffer.data,recordBuffer.currentRow * recordBuffer.width,
                                                                    recordBuffer.lengths[recordBuffer.currentRow], colDef[1 + j], 32, storedLang);
                                        }
                                }
                        rec[getRowCount()+1] = lock.getStatus();
                        rec[getRowCount()+2] = lock;
                        list.add(rec);
                }
        }

        return new com.valsalia.sql.common.MemoryResultSet(colDef, list, storedLang);
    }

    /**
     * The base version throws, so operators 1 and 2 with a value that is not an IndexOptimizer
     * fail unless a subclass replaces this method.
     */
    protected IndexOptimizer buildIndexPlan(int iKydb, RecordMatcher match, String storedLang) throws SQLException
    {
        throw ConversionErrors.create("Inner error on query optimization with index expression", 393216);
    }

    /**
     * The base version throws; prepareRecord calls it only for a non-negative index position whose
     * key is an IndexOptimizer.
     */
    protected boolean checkIndexPlan(int iKydb, IndexOptimizer plan, int flags, String storedLang) throws SQLException
    {
        throw ConversionErrors.create("Inner error on query optimization with index expression", 393216);
    }

    protected CachedResult queryIndex(int iKydb, RecordMatcher match, IndexOptimizer plan, String fexp, com.valsalia.concurrent.TransactionContext locker, String storedLang) throws SQLException
    {
        throw ConversionErrors.create("Inner error on query optimization with index expression", 393216);
    }

    /**
     * Resolves a RecordMatcher into a CachedResult of record numbers. The index position from
     * objectTable picks the route: -1 and -2 go to makeRecord and mark the result as a special
     * plan, other negatives throw, and non-negative positions search that index by plan or by
     * keys. The expression string fexp is the cache key, so when match.uncached is false an
     * earlier result for the same expression is returned before any search, and the result, an
     * empty one included, is cached in the finally block.
     */
    @Override
    protected CachedResult prepareRecord(QueryContext cursor, LobAccessor recordBuffer, RecordMatcher match, int flags, com.valsalia.concurrent.TransactionContext locker, String storedLang) throws SQLException
    {
        flushAll0();
        CachedResult rst = null;
        Object pInKyix = null;
        String fexp = null;
        int skydbXifEq = objectTable.indexOf(match.indexKey);
        switch(match.operator)
        {
        // Operators 1 and 2 work from an index plan (IndexOptimizer), either passed in as the value or built here.
        // All other operators convert the value into a single key.
        case 1:
        case 2:
            if(match.value instanceof IndexOptimizer)
            {
                pInKyix = (IndexOptimizer)match.value;
            }
            else
            {
                pInKyix = buildIndexPlan(skydbXifEq, match, storedLang);
            }
            break;
        default:
            // The value is converted to match.valueType with flag 32, then made into a key value.
            pInKyix = RecordMatcher.toKeyValue(match, com.valsalia.aggregate.TypeConversion.convert(match.valueType, match.value, 32, storedLang), 32, storedLang);
        }
        fexp = RecordMatcher.toExpression(match, pInKyix);
        if(!match.uncached)
        {
            if((rst = lookupRecord(fexp, match.uncached)) != null)
            {
                return rst;
            }
        }

        boolean isSpecialPlan = false;
        try
        {
            if(skydbXifEq==-2 || skydbXifEq==-1)
            {
                isSpecialPlan = true;
                rst = makeRecord(cursor, skydbXifEq, match, pInKyix, fexp, locker);
            }
            else if(skydbXifEq<0)
            {
                throw ConversionErrors.create("Inner error on query with index expression", 393216);
            }
            else
            {
                byte[][] keys;
                if(pInKyix instanceof IndexOptimizer)
                {
                    if(checkIndexPlan(skydbXifEq, (IndexOptimizer)pInKyix, flags, storedLang))
                    {
                        rst = queryIndex(skydbXifEq, match, (IndexOptimizer)pInKyix, fexp, locker, storedLang);
                    }
                    else
                    {
                        rst = ListResult.empty(fexp);
                    }
                }
                else
                {
                    // findKeys returning null means no key matched, so an empty result is
                    // returned; the finally block still caches it.
                    if((keys=findKeys(skydbXifEq, 0, match.valueType, pInKyix, flags, storedLang)) == null)
                    {
                        rst = ListResult.empty(fexp);
                        return rst;
                    }
                    rst = queryByKeys(skydbXifEq, match, keys, fexp, locker, storedLang);
                }
                // Each hit is reloaded one record at a time into the caller's buffer, which must
                // be a ByteColumnBuffer; records that fail to load or for which checkRecord
                // returns true are dropped, and the rest must still satisfy Evaluator.matches.
                if(match.needsRecheck)
                {
                    // Keep only the records that still exist and still match
                    com.valsalia.global.IntList newRecords = new com.valsalia.global.IntList(1000);
                    ByteColumnBuffer recBuffer = (ByteColumnBuffer) recordBuffer;
                    for(rst.reset(); rst.next(); )
                    {
                        if(this.loadRows(null, rst.current(), recBuffer, 1, locker.timeout))
                        {
                            if(!this.checkRecord(recBuffer, 0))
                            {
                                if(!Evaluator.matches(match, flags, storedLang))
                                    continue;
                                newRecords.add(rst.current());
                            }
                        }
                    }
                    // The filtered numbers keep the order value of the unfiltered result.
                    rst = new ListResult(fexp, newRecords, rst.order);
                }
            }
            return rst;
        }
        finally
        {
            // specialPlan is set on every exit that has a result, the early empty return included.
            if(rst != null) rst.specialPlan = isSpecialPlan;
            if(!match.uncached)
                cacheRecord(fexp, rst);
        }
    }


    /**
     * Filters rst down to the record numbers whose record loads, gets false from checkRecord and
     * satisfies expr, returning them as an IntList in rst order.
     */
    @Override
    protected Object fetchValue(LobAccessor recordBuffer, CachedResult rst, com.valsalia.aggregate.Expression expr, int flags, com.valsalia.concurrent.TransactionContext locker, String storedLang) throws SQLException
    {
        ByteColumnBuffer recBuffer = (ByteColumnBuffer)recordBuffer;
        com.valsalia.global.IntList values = new com.valsalia.global.IntList(rst.size());
        for(rst.reset(); rst.next(); )
        {
            if(this.loadRows(null, rst.current(), recBuffer, 1, locker.timeout))
            {
                if(!this.checkRecord(recBuffer, 0))
                {
                    if(!Evaluator.matches(expr, flags, storedLang))
                        continue;
                    values.add(rst.current());
                }
            }
        }
        return values;
    }

    /**
     * Searches the index file at position skydbXifEq through the inherited cursor and wraps the
     * hits with order value 78.
     */
    protected CachedResult queryByKeys(int skydbXifEq, RecordMatcher match, Object[] keys, String fexp, com.valsalia.concurrent.TransactionContext locker, String storedLang) throws SQLException
    {
        return new ListResult(fexp, cursor.search((IndexFile) this.objectTable.get(skydbXifEq), match, keys, locker, storedLang), 78);
    }

    /**
     * Copies all of headerBytes to the start of buffer, which must be at least that long.
     */
    protected void copyHeader(byte[] buffer)
    {
        System.arraycopy(headerBytes, 0, buffer, 0, headerBytes.length);
    }

    protected abstract int writeRecords(LobDriver session, int[] state, Object[] newRecords, ExecutionContext behavior, com.valsalia.concurrent.TransactionContext locker, String storedLang) throws SQLException;
    public abstract void dispatch(DataDispatcher dispatcher) throws SQLException;
    public abstract void dispatch(DataDispatcher dispatcher, boolean partial) throws SQLException;

    /**
     * After the superclass flush, hands every listening cursor other than sourceCursor to one new
     * ChangeNotifier and puts that notifier in fileListeners through removeFileListener. The
     * source cursor stays in listeners; nothing happens when it is the only listener.
     */
    @Override
    protected void flushCache(QueryContext sourceCursor) throws SQLException
    {
        super.flushCache(sourceCursor);
        if(listeners.size()!=0)
        {
        	if(listeners.size()>1 || (listeners.size()==1 && listeners.get(0)!=sourceCursor))
        	{
                // Every listening cursor except the source one is handed over to a change notifier
                ChangeNotifier fileNotifyTool = new ChangeNotifier(this);
                if(listeners.size() > 0)
                {
                    NotifiedCursor listener;
                    removeFileListener(fileNotifyTool);
                    synchronized(listeners)
                    {
                            // Walking from the end keeps removeAt from shifting entries not yet
                            // visited, and the source cursor re-added at the end lies past the
                            // index already passed, so it is not visited again.
                            for(int i = listeners.size() - 1; i >= 0; i--)
                            {
                                listener = (NotifiedCursor) listeners.removeAt(i);
                                if(listener == sourceCursor)
                                    listeners.add(listener);
                                else
                                {
                                    listener.attachNotifier(fileNotifyTool);
                                    fileNotifyTool.register((NotifiedCursor) listener);
                                }
                            }
                    }
                }                
        	}
        }
    }

    /**
     * Puts listener into listeners, so a later flushCache hands it to a notifier.
     */
    protected void removeListener(NotifiedCursor listener)
    {
        synchronized(listeners)
        {
            listeners.add(listener);
        }
        
    }

    /**
     * Takes listener out of listeners; releaseCursor calls this for each released NotifiedCursor.
     */
    protected void addListener(NotifiedCursor listener)
    {
        synchronized(listeners)
        {
            listeners.removeObject(listener);
        }
    }

    /**
     * Puts the notifier into fileListeners, so notifyRecordChanged publishes to it.
     */
    private void removeFileListener(ChangeNotifier fileNotifyTool)
    {
        synchronized(fileListeners)
        {
            fileListeners.add(fileNotifyTool);
        }
    }

    /**
     * Takes the notifier out of fileListeners so it gets no further records.
     */
    protected void addFileListener(ChangeNotifier fileNotifyTool)
    {
        synchronized(fileListeners)
        {
            fileListeners.removeObject(fileNotifyTool);
        }
    }

    /**
     * Publishes one RecordChange holding a copy of the first nbytes of buffer to every registered
     * notifier, so later writes into buffer do not reach them. Nothing is built when no notifier
     * is registered.
     */
    protected void notifyRecordChanged(int recLineNumber, byte[] buffer, int nbytes)
    {
        if(fileListeners.size()>0)
        {
            RecordChange record = new RecordChange(recLineNumber, com.valsalia.global.ArrayUtil.copyBytes(buffer, 0, nbytes, nbytes), null);
            synchronized(fileListeners)
            {
                for(int i=0; i<fileListeners.size(); i++)
                {
                    ChangeNotifier fileNotifyTool = (ChangeNotifier) fileListeners.getElement(i);
                    fileNotifyTool.publish(record);
                }
            }
        }
    }

    // Picks how many records go into one buffer so that it fills most of a 512-byte block
    private int computeBufferCount()
    {
        // Double-checked: the volatile field is read without a lock, then checked again under
        // headerPool so only one thread computes the value.
        if(this.recordsPerBuffer==0)
        {
            synchronized(headerPool)
            {
                if(this.recordsPerBuffer==0)
                {
                    // Grows from 8 while one more record still fits under 512 bytes, then, for
                    // record sizes more than 8 bytes past a multiple of 512, adds records until
                    // the last block is at least 384 bytes full or the count reaches 50. Size 100:
                    // 900 is not below 512 so the first loop keeps 8, then 800 % 512 = 288 gives
                    // 9, and 900 % 512 = 388 stops. Size 30 reaches 17 (510 bytes) in the first
                    // loop.
                    int count = 8;
                    while((count+1)*this.getRecordSize()<512)
                    {
                        count++;
                    }
                    while(this.getRecordSize()%512 > 8 && count*this.getRecordSize()%512 < 384 && count<50)
                    {
                    	count++;
                    }
                    this.recordsPerBuffer = count;
                }
            }
        }
        return this.recordsPerBuffer;
    }

    /**
     * Returns a pooled buffer for recCount records, or a new one; a recCount of 0 or less uses
     * computeBufferCount. OrderedCursor callers get a ScatteredRecordBuffer from headerPool, any
     * other cursor a ContiguousRecordBuffer from recordPool.
     */
    public ByteColumnBuffer allocBuffer(QueryContext cursor, int recCount) throws SQLException
    {
        if(recCount <= 0)
            recCount = this.computeBufferCount();
        
        // The pool key packs record count, column count and record size into one char each;
        // recycleBuffer rebuilds the same key from the buffer's capacity, columnCount and width.
        StringBuffer spec = new StringBuffer(3);
        spec.append((char) recCount);
        spec.append((char)this.getRowCount());
        spec.append((char)this.getRecordSize());
        String key = spec.toString();
        ByteColumnBuffer record = null;
        if(cursor instanceof OrderedCursor)
        {
            synchronized(headerPool)
            {
                record = (ByteColumnBuffer) headerPool.take(key);
                if(record == null)
                    record = new ScatteredRecordBuffer(recCount, this.getRowCount(), this.getRecordSize());
            }
        }
        else
        {
            synchronized(recordPool)
            {
                record = (ByteColumnBuffer) recordPool.take(key);
                if(record == null)
                {
                    record = new ContiguousRecordBuffer(recCount, this.getRowCount(), this.getRecordSize());
                }
            }
        }
        return record;
    }

    /**
     * Clears the buffer and returns it to the pool for its kind, keyed as in allocBuffer; null is
     * ignored. A pool above 50 entries is shrunk before the put.
     */
    protected void recycleBuffer(LobAccessor recordBuffer)
    {
        if(recordBuffer != null)
        {
            recordBuffer.clear();
            StringBuffer spec = new StringBuffer(3);
            spec.append((char) recordBuffer.capacity);
            spec.append((char)recordBuffer.columnCount);
            spec.append((char)((ByteColumnBuffer)recordBuffer).width);
            String key = spec.toString();
            if(recordBuffer instanceof ScatteredRecordBuffer)
            {
                synchronized(headerPool)
                {
                    if(headerPool.size() > 50)
                        headerPool.shrink();
                    headerPool.put(key, recordBuffer);
                }
            }
            else
            {
                synchronized(recordPool)
                {
                    if(recordPool.size() > 50)
                        recordPool.shrink();
                    recordPool.put(key, recordBuffer);
                }
            }
        }
    }

}
