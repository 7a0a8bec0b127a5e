/*
 * Keeps a table's index blocks in step with record changes. Insert, delete and update first lock
 * the storage behind each entry of recordList, locking a shared store only once. For each block
 * they then bind the record to the shared transactionLock, skip blocks whose condition rejects it,
 * compute the key and change the block under the block's own monitor. Insert and delete undo the
 * entries already changed when a later one fails; update does not. rebuildIndexes rewrites chosen
 * slots of the parallel records and dataChannels arrays from an empty store, and close shuts those
 * channels.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.RegionHandle;

/**
 * Maintains the index blocks of a table
 */
public class IndexedRecordTable extends Callback {

    /**
     * Drops the block table first, then closes each non-null channel and clears its slot.
     * databaseFiles is cleared only when channels existed.
     */
    public synchronized void close() throws SQLException {
        records= null;

        if (dataChannels != null) {

            for (int i= 0; i < dataChannels.length; i++) {
                if (dataChannels[i] != null) {

                    dataChannels[i].close();
                    dataChannels[i]= null;
                }
            }
            dataChannels= null;
            databaseFiles= null;
        }
    }

    /**
     * rebuild index / 重新建立索引文件准备
     * 
     * @param block
     *            need rebuild index / 需要重建的索引blocks
     * @throws SQLException
     */
    public final void rebuildIndexes(int[] block, int transactionID, String strEncode) throws SQLException {

        // Each value in block is a slot number into both records and dataChannels, so it must be a
        // valid index of both arrays.
        for (int i= 0; i < block.length; i++) {
            int dataLink= block[i];
            // Slots with no blocks are skipped, and the instanceof test also skips a null first
            // entry.
            if (records[dataLink].length > 0) {
                if (records[dataLink][0] instanceof TableBlock) {

                    // The store is emptied before rewriting, so either branch below writes into a
                    // zero-length store.
                    dataChannels[dataLink].truncateAt(0);

                    // With an index name, the whole row of blocks is written through createIndex.
                    // Without one, only a header built from the first block's offset, data size
                    // and file size is written.
                    if (records[dataLink][0].getIndexName(strEncode) != null) {
                        TableBlock.createIndex(
                                dataChannels[dataLink],
                                false,
                                records[dataLink],
                                strEncode);
                    }
                    else {
                        TableBlock.writeIndexBlock(
                                records[dataLink][0].blockOffset,
                                dataChannels[dataLink],
                                false,
                                records[dataLink][0],
                                false,
                                records[dataLink][0].dataSize,
                                records[dataLink][0].fileSize,
                                strEncode);
                    }
                }
            }
        }
    }

    /**
     * Entries that drive the public insert, delete and update calls. Each is cast to BaseTable for
     * locking and to TableBlock for the key change.
     */
    protected ObjectArrayList recordList= new ObjectArrayList(20);

    /**
     * Binding target shared by every key evaluation, which binds the record to it and runs under
     * its monitor. It starts null and must be set before any entry is processed, because
     * synchronizing on null throws NullPointerException.
     */
    public TableRef transactionLock= null;

    /**
     * Stores held in parallel with records, one per slot; close sets it to null.
     */
    protected AbstractStore[] dataChannels= null;

    /**
     * Returns an array parallel to records. Slot i holds a handle only if entry i is the first to
     * use its store, and entries sharing an earlier locked store get null: for stores S, S, T the
     * result is {h0, null, h2}. If a lock fails, the handles taken so far are released and the
     * error is rethrown.
     */
    private RegionHandle[] lockTables(ObjectArrayList records,
            int duration) throws SQLException {

        RegionHandle[] lockList= new RegionHandle[records.size()];

        for (int i= 0; i < records.size(); i++) {

            AbstractStore dataChannel= ((BaseTable) records.get(i)).storage();

            // lock each store only once
            int j= 0;
            // Only slots that hold a handle are compared, so a later entry is matched against the
            // entry that actually took the lock.
            while (j < i) {
                if (lockList[j] == null)
                    j++;
                else if (dataChannel == ((BaseTable) records.get(j))
                        .storage()) {
                    break;
                }
                else
                    j++;
            }

            // j reaches i only when no earlier locked entry shares this store.
            if (j == i) {
                try {
                    lockList[i]= ((BaseTable) records.get(i)).lock(false,
                            duration);
                }
                catch (SQLException e) {
                    RegionHandle.releaseAll(lockList);
                    throw e;
                }
            }
        }
        return lockList;
    }

    public com.valsalia.concurrent.DatabaseFile[] databaseFiles= null;

    public transient TableBlock[][] records=
        (TableBlock[][]) null;

    public void insertRecords(int transactionID, RecordBuffer bs,
            int neededState, int timeout, String strEncode) throws SQLException {
        insertRecordsInto(transactionID, recordList, bs,
                neededState, timeout, strEncode);
    }

    /**
     * Takes every store lock first, then changes each entry in list order through
     * applyIndexRemove. If entry i fails, entries 0 to i-1 are reversed with applyIndexInsert, and
     * the failing entry itself is not revisited. The original exception is thrown with any undo
     * failures chained behind it, and the locks are released in finally on both paths.
     */
    private synchronized void insertRecordsInto(int transactionID,
            ObjectArrayList selectedRecords, RecordBuffer reference, int neededState, int timeout,
            String strEncode) throws SQLException {

        // multi-page lock and wait timeout
        RegionHandle[] actualRH= lockTables(selectedRecords, timeout);

        // i is declared outside the loop so the catch block knows how many entries were completed.
        int i= 0;
        try {
            for (; i < selectedRecords.size(); i++) {

                applyIndexRemove((TableBlock) selectedRecords.get(i),
                        transactionID, reference, neededState, strEncode);
            }

        }
        catch (SQLException sqle) {
            SQLException topLevelError= sqle;

            // undo the indexes already changed
            for (int redoIndex= 0; redoIndex < i; redoIndex++) {
                try {
                    applyIndexInsert(
                            (TableBlock) selectedRecords.get(redoIndex),
                            transactionID,
                            reference,
                            neededState, strEncode);
                }
                catch (SQLException se) {
                    // Moving topLevelError to each new failure appends it to the end of the chain,
                    // not directly after sqle.
                    topLevelError.setNextException(se);
                    topLevelError= se;
                }
            }

            throw sqle;
        }
        finally {
            // Unlock region
            RegionHandle.releaseAll(actualRH);
        }
    }

    public void deleteRecords(int transactionID, RecordBuffer bs,
            int timeout, int neededState, String strEncode) throws SQLException {
        deleteRecordsFrom(recordList, transactionID, bs,
                timeout, neededState, strEncode);
    }

    /**
     * Same steps as insertRecordsInto with the roles swapped: applyIndexInsert makes the change
     * and applyIndexRemove undoes it.
     */
    private synchronized void deleteRecordsFrom(ObjectArrayList records,
            int transactionID, RecordBuffer byteSeg, int timeout, int neededState,
            String strEncode) throws SQLException {

        // multi-page lock and wait timeout
        RegionHandle[] actualRH= lockTables(records, timeout);

        int i= 0;
        try {
            for (; i < records.size(); i++) {
                applyIndexInsert((TableBlock) records.get(i),
                        transactionID, byteSeg, neededState, strEncode);
            }
        }
        catch (SQLException sqle) {
            SQLException topLevelError= sqle;

            // undo the indexes already changed
            for (int j= 0; j < i; j++) {
                try {
                    applyIndexRemove((TableBlock) records.get(j),
                            transactionID, byteSeg, neededState, strEncode);
                }
                catch (SQLException se) {
                    topLevelError.setNextException(se);
                    topLevelError= se;
                }
            }

            throw sqle;
        }
        finally {
            // Unlock region
            RegionHandle.releaseAll(actualRH);
        }
    }

    /**
     * This returns the result of removeValue. It returns false without touching the block when the
     * block's extra condition rejects the record. The block's reader is flushed after every
     * change.
     */
    private boolean applyIndexInsert(TableBlock block, int transactionID,
            RecordBuffer byteSeg, int neededState, String strEncode)
            throws SQLException {

        // Stays false when the condition rejects the record, so a rejected block reports false.
        boolean more= false;

        Object ka= block.condition;

        Object kp;
        // bind, the condition test and the key conversion run inside one lock on the shared
        // TableRef. No other caller synchronized on it can rebind it between the bind and the
        // conversion.
        synchronized (transactionLock) {

            transactionLock.bind(transactionID, byteSeg);

            if (ka != null && !com.valsalia.data.RowUtil.matches(ka, neededState, strEncode)) {
                // the record does not match this index's condition
                return more;
            }

            kp= com.valsalia.data.RowUtil.convert(block.expression, neededState, strEncode);
        }

        // The block's monitor makes the value change and the reader flush one step for other
        // threads synchronized on the same block.
        synchronized (block) {

            more= block.removeValue(kp, transactionID,
                    neededState, strEncode);

            block.reader.flush();
        }

        return more;
    }

    /**
     * This is like applyIndexInsert but calls writeValue, again flushing the reader afterwards.
     */
    private boolean applyIndexRemove(TableBlock block, int transactionID,
            RecordBuffer byteSeg, int neededState, String strEncode)
            throws SQLException {

        boolean more= false;

        Object ka= block.condition;

        Object kp;
        synchronized (transactionLock) {

            transactionLock.bind(transactionID, byteSeg);

            if (ka != null && !com.valsalia.data.RowUtil.matches(ka, neededState, strEncode)) {
                // the record does not match this index's condition
                return more;
            }

            kp= com.valsalia.data.RowUtil.convert(block.expression, neededState, strEncode);
        }

        synchronized (block) {
            more= block.writeValue(kp, transactionID,
                    neededState, strEncode);
            block.reader.flush();
        }

        return more;
    }

    public void updateRecords(int transactionID, RecordBuffer bs, RecordBuffer bs1,
            int timeout, int neededState, String strEncode) throws SQLException
    {
        updateRecordsIn(recordList, transactionID, bs, bs1, 
                timeout, neededState, strEncode);
    }

    /**
     * No undo here: if entry i fails, the entries before it keep their changes, and only the locks
     * are released.
     */
    public synchronized void updateRecordsIn(ObjectArrayList records,
            int transactionID, RecordBuffer byteSeg, RecordBuffer byteSeg2, int timeout,
            int neededState, String strEncode) throws SQLException {

        // multi-page lock and wait timeout
        RegionHandle[] actualRH= lockTables(records, timeout);

        try {
            for (int i= 0; i < records.size(); i++) {
                updateRecordEntry((TableBlock) records.get(i), transactionID,
                        byteSeg, byteSeg2, neededState, strEncode);
            }
        }
        finally {
            // Unlock region
            RegionHandle.releaseAll(actualRH);
        }
    }

    /**
     * refMap goes through applyIndexInsert first, then refMap2 through applyIndexRemove. Either
     * failure is rethrown as code 143360, naming the transaction ID and with the cause chained; if
     * the second step fails, the first change stays.
     */
    private void updateRecordEntry(TableBlock block, int transactionID,
            RecordBuffer refMap, RecordBuffer refMap2, int neededState, String strEncode)
            throws SQLException {
        try {
            applyIndexInsert(block, transactionID, refMap,
                    neededState, strEncode);

            applyIndexRemove(block, transactionID, refMap2,
                    neededState, strEncode);
        }
        catch (SQLException se1) {

            SQLException newex= ErrorFactory.create(
                    "Failed to update Record "+transactionID
                            +" because of corrupted index file:"
                            +se1.getMessage(),
                    143360);
            newex.setNextException(se1);

            throw newex;
        }
    }

}
