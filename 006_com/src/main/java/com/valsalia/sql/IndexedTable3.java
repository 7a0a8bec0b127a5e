/*
 * Keeps a table's index files in step with record changes. Insert, delete and update lock the
 * storage behind each entry of indexList, locking a shared store only once. For each file they
 * then bind the record to the shared tableRef, skip files whose condition rejects it, compute the
 * key and write or remove it under the file's monitor. Insert and delete reverse the entries
 * already changed if a later one fails; update only releases its locks. rebuildIndexes rewrites
 * chosen slots of the parallel tableFiles and stores arrays, and close shuts the stores.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.ObjectArrayList;
import com.valsalia.concurrent.AbstractStore;
import com.valsalia.concurrent.RegionHandle;

/**
 * Maintains the index files of a table
 */
public class IndexedTable3 extends Callback {

    /**
     * Clears tableFiles, then closes each non-null store and nulls its slot. databaseFiles is
     * dropped only when stores existed.
     */
    public synchronized void close() throws SQLException {
        tableFiles= null;

        if (stores != null) {

            for (int i= 0; i < stores.length; i++) {
                if (stores[i] != null) {

                    stores[i].close();
                    stores[i]= null;
                }
            }
            stores= null;
            databaseFiles= null;
        }
    }

    /**
     * Re-establish the index file ready / 重新建立索引文件准备
     * 
     * @param need
     *            rebuild index / 需要重建的索引
     * @throws SQLException
     */
    public final void rebuildIndexes(int need[], int commevent, String strEncode)
            throws SQLException {
        for (int i= 0; i < need.length; i++) {
            int j= need[i];
            // Slots with no files are skipped, and instanceof also rejects a null first entry;
            // need must hold valid indexes into both tableFiles and stores.
            if (tableFiles[j].length > 0) {
                if (tableFiles[j][0] instanceof TableFile) {
                    // The store is truncated to zero before either write below, so the rebuilt
                    // content starts from an empty store.
                    stores[j].truncateAt(0);

                    // A named index is rebuilt from the whole row through createTable. An unnamed
                    // one gets only a header made from the first file's start offset, record count
                    // and file size.
                    if (tableFiles[j][0].getIndexName(strEncode) != null) {
                        TableFile.createTable(stores[j], false,
                                tableFiles[j], strEncode);
                    }
                    else {
                        TableFile.writeHeader(tableFiles[j][0].startOffset,
                                stores[j],
                                false,
                                tableFiles[j][0],
                                false,
                                tableFiles[j][0].recordCount,
                                tableFiles[j][0].fileSize,
                                strEncode);
                    }
                }
            }
        }
    }

    /**
     * Entries used by the public insert, delete and update calls, each treated both as BaseTable
     * for locking and as TableFile for the key change.
     */
    protected ObjectArrayList indexList= new ObjectArrayList(20);

    /**
     * Binding target for key evaluation and its monitor. It is null until set, and synchronizing
     * on null throws NullPointerException, so it must be assigned before records are processed.
     */
    public TableRef tableRef= null;

    protected AbstractStore stores[]= null;

    /**
     * Returns handles parallel to tables: slot i is non-null only for the first entry locking its
     * store, so stores S, T, S give {h0, h1, null}. On a failed lock, the handles taken so far are
     * released before the error is rethrown.
     */
    private RegionHandle[] lockTables(ObjectArrayList tables, int timeout)
            throws SQLException {

        RegionHandle[] rh= new RegionHandle[tables.size()];

        for (int i= 0; i < tables.size(); i++) {

            AbstractStore store= ( (BaseTable) tables.get(i)).storage();

            // lock each store only once
            int z= 0;
            // Slots without a handle are passed over, so the comparison is made only against
            // entries that hold the lock.
            while (z < i) {
                if (rh[z] == null)
                    z++;
                else if (store == ( (BaseTable) tables.get(z)).storage()) {
                    break;
                }
                else
                    z++;
            }

            if (z == i) {
                try {
                    rh[i]= ( (BaseTable) tables.get(i)).lock(false,
                            timeout);
                }
                catch (SQLException e) {
                    RegionHandle.releaseAll(rh);
                    throw e;
                }
            }
        }
        return rh;
    }

    public com.valsalia.concurrent.DatabaseFile[] databaseFiles= null;

    public transient TableFile[][] tableFiles=
        (TableFile[][]) null;

    public void insertRecords(int transactionID, RecordBuffer bs, int commevent, int timeout, String strEncode) throws SQLException {
        insertRecordsInto(transactionID, indexList, bs, commevent, timeout, strEncode);
    }

    /**
     * All locks are taken before any change. Entries are written with applyIndexWrite in order,
     * and if entry i fails, entries 0 to i-1 are removed again with applyIndexChange. sqle is
     * rethrown with undo failures chained after it, and the locks are always released.
     */
    private synchronized void insertRecordsInto(int transactionID,
            ObjectArrayList blockDevice, RecordBuffer reference, int commevent, int timeout,
            String strEncode) throws SQLException {

        // multi-page lock and wait timeout
        RegionHandle[] actualRH= lockTables(blockDevice, timeout);

        // Kept outside the loop so the catch block knows how many entries had been written.
        int i= 0;
        try {
            for (; i < blockDevice.size(); i++) {
                applyIndexWrite((TableFile) blockDevice.get(i), transactionID, reference,
                        commevent, strEncode);
            }

        }
        catch (SQLException sqle) {
            SQLException topLevelError= sqle;

            // undo the indexes already changed
            for (int redoIndex= 0; redoIndex < i; redoIndex++) {
                try {
                    applyIndexChange((TableFile) blockDevice.get(redoIndex),
                            transactionID, reference, commevent, strEncode);
                }
                catch (SQLException se) {
                    // Moving topLevelError forward appends each undo failure to the end of the
                    // chain.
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

    public void deleteRecords(int transactionID, RecordBuffer bs, int timeout, int commevent, String strEncode) throws SQLException {
        deleteRecordsFrom(indexList, transactionID, bs, timeout, commevent, strEncode);
    }

    /**
     * Mirror of insertRecordsInto: applyIndexChange removes keys, and on a failure applyIndexWrite
     * puts back the keys removed so far.
     */
    private synchronized void deleteRecordsFrom(ObjectArrayList blockDevice, int transactionID,
            RecordBuffer byteSeg, int timeout, int commevent, String strEncode) throws SQLException {

        // multi-page lock and wait timeout
        RegionHandle[] actualRH= lockTables(blockDevice, timeout);

        int i= 0;
        try {
            for (; i < blockDevice.size(); i++) {
                applyIndexChange((TableFile) blockDevice.get(i),
                        transactionID, byteSeg, commevent, strEncode);
            }
        }
        catch (SQLException sqle) {
            SQLException topLevelError= sqle;

            // undo the indexes already changed
            for (int j= 0; j < i; j++) {
                try {
                    applyIndexWrite((TableFile) blockDevice.get(j),
                            transactionID, byteSeg, commevent, strEncode);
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
     * Binds the record, tests the file's condition and removes the converted key. It returns false
     * when the condition rejects the record, otherwise the result of removeValue.
     */
    private boolean applyIndexChange(TableFile atable, int groupNo,
            RecordBuffer refMap, int commevent, String strEncode) throws SQLException {
        Object ka= atable.condition;

        Object kp;
        // Bind, test and conversion share one lock on tableRef, so another caller synchronized on
        // it cannot rebind it in between.
        synchronized (tableRef) {

            tableRef.bind(groupNo, refMap);

            if (ka != null && !com.valsalia.data.RowUtil.matches(ka, commevent, strEncode)) {
                // the record does not match this index's condition
                return false;
            }
            kp= com.valsalia.data.RowUtil.convert(atable.expression, commevent, strEncode);
        }

        boolean repeat= false;

        // The file's monitor groups the removal with the page store flush for threads synchronized
        // on the same file.
        synchronized (atable) {

            repeat= atable.removeValue(kp,
                    groupNo, commevent, strEncode);

            atable.pageStore.flush();
        }

        return repeat;
    }

    /**
     * These are the same steps as applyIndexChange, but writeValue is called on the index.
     */
    private boolean applyIndexWrite(TableFile atable, int groupNo, RecordBuffer refMap, int commevent, String strEncode) throws SQLException {

        Object ka= atable.condition;

        Object kp;
        synchronized (tableRef) {

            tableRef.bind(groupNo, refMap);

            if (ka != null && !com.valsalia.data.RowUtil.matches(ka, commevent, strEncode)) {
                // the record does not match this index's condition
                return false;
            }
            kp= com.valsalia.data.RowUtil.convert(atable.expression, commevent, strEncode);
        }

        boolean repeat= false;

        synchronized (atable) {

            repeat= atable.writeValue(kp,
                    groupNo, commevent, strEncode);

            atable.pageStore.flush();
        }

        return repeat;
    }

    public void updateRecords(int transactionID, RecordBuffer bs, RecordBuffer bs1, int i, int j, String strEncode) throws SQLException
    {
        updateRecordsIn(indexList, transactionID, bs, bs1, i, j, strEncode);
    }

    /**
     * Unlike insert and delete, there is no undo: entries updated before a failure keep their new
     * keys.
     */
    public synchronized void updateRecordsIn(ObjectArrayList blockDevice, int transactionID,
            RecordBuffer byteSeg, RecordBuffer byteSeg2, int timeout, int commevent,
            String strEncode) throws SQLException {

        // multi-page lock and wait timeout
        RegionHandle[] actualRH= lockTables(blockDevice, timeout);

        try {
            for (int i= 0; i < blockDevice.size(); i++) {
                updateRecordEntry((TableFile) blockDevice.get(i), transactionID,
                        byteSeg, byteSeg2, commevent, strEncode);
            }

        }
        finally {
            // Unlock region
            RegionHandle.releaseAll(actualRH);
        }

    }

    /**
     * applyIndexChange removes refMap's key, then applyIndexWrite writes refMap2's, both with
     * oldrecord as commevent. Any failure is rethrown as code 143360 with the original chained behind it.
     */
    private void updateRecordEntry(TableFile atable, int transactionID,
            RecordBuffer refMap, RecordBuffer refMap2, int oldrecord,
            String strEncode) throws SQLException {
        try {
            applyIndexChange(atable, transactionID, refMap,
                    oldrecord, strEncode);

            applyIndexWrite(atable, transactionID, refMap2,
                    oldrecord, strEncode);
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
