/*
 * Keeps a set of index tables in step with record changes. Each public write path first locks the
 * distinct file accesses behind its tables, then derives each table's key from the record bytes
 * and adds or removes that key per table. Keys are derived through the shared indexFile cursor,
 * which is loaded with the record's bytes and then read by the table's filter and key expression,
 * so indexFile must be set before any write method runs. Insert and remove paths undo the tables
 * already done when one fails, while update swaps old key for new key table by table. close
 * releases the file access handles and drops the arrays that applyUpdates reads.
 */
package com.valsalia.sql;

import com.valsalia.aggregate.Converter;
import com.valsalia.concurrent.FileAccess;
import com.valsalia.concurrent.ObjectList;
import com.valsalia.concurrent.VirtualFile;
import com.valsalia.global.ErrorFactory;
import com.valsalia.global.ObjectArrayList;
import java.sql.SQLException;

/**
 * An instance of this class is responsible for Index Table's updates.
 */
public class MultiTableWriter extends StatementBase {
    /** The index tables that are maintained when records are written. */
    protected ObjectArrayList handles = new ObjectArrayList(20);

    /** Cursor that holds a record's bytes while its index keys are evaluated. */
    public TableRowCursor indexFile = null;

    /** File access handles, released on close. */
    protected FileAccess[] locks = null;

    /** The parallel array of file handles. */
    public VirtualFile[] fileHandles = null;

    /** Index tables per file, refreshed by <code>applyUpdates</code>. */
    public transient TableFile[][] records = null;

    /**
     * Releases the file access handles.
     * @throws SQLException
     */
    public synchronized void close() throws SQLException {
        // Index tables are dropped even when no handles were taken, whereas fileHandles is cleared
        // only together with locks.
        records = null;

        if (locks != null) {
            for (int i = 0; i < locks.length; i++) {
                // Null slots are skipped; each handle is released once and its slot cleared before
                // the array itself is dropped.
                if (locks[i] != null) {
                    locks[i].release();
                    locks[i] = null;
                }
            }

            locks = null;

            fileHandles = null;
        }
    }

    /** Rewinds the file handles of the given columns and refreshes their index tables. */
    public final void applyUpdates(int[] columns, int recNo,
                                   String sql) throws SQLException {
        // Each entry of columns indexes both records and locks, so it must lie within both arrays;
        // a column whose table list is empty is skipped without any rewind.
        for (int i1 = 0; i1 < columns.length; i1++) {
            int i2 = columns[i1];

            if (records[i2].length > 0) {
                locks[i2].rewind();

                // instanceof is also false for a null first entry, so such a slot is rewound once
                // but not rebuilt.
                if (records[i2][0] instanceof TableFile) {
                    locks[i2].rewind();

                    // When the first table reports a shared index for this sql, all tables of the
                    // file are rebuilt together; otherwise only the first table is rebuilt from
                    // its own header, key length and key type.
                    if (records[i2][0].getSharedIndex(sql) != null) {
                        TableFile.rebuildAll(locks[i2], false,
                                    records[i2], sql);
                    } else {
                        TableFile.rebuild(records[i2][0].indexHeader,
                                                 locks[i2], false,
                                                 records[i2][0], false,
                                                 records[i2][0].keyLength,
                                                 records[i2][0].keyType, sql);
                    }
                }
            }
        }
    }

    /**
     * Locks each distinct file access once; on failure the locks already taken are released.
     * @throws SQLException
     */
    private ObjectList[] acquireLocks(ObjectArrayList tables, int lockTimeout)
            throws SQLException {
        // One slot per table, in the same order; a slot stays null when an earlier table already
        // locked the same file access, so each file is locked at most once.
        ObjectList[] locks = new ObjectList[tables.size()];
        // 定义一个能够存取 ObjectList 的数组对象 locks

        for (int i1 = 0; i1 < tables.size(); i1++) {
            FileAccess access = ((LockedTable) tables.getElement(i1)).getFileAccess();

            int i2; // i2 是循环变量.

            // Scans earlier slots for one that holds a lock and whose table returns the very same
            // FileAccess object (reference comparison), stopping there with i2 below i1. Example:
            // tables on files f1, f2, f1 lock slots 0 and 1; for slot 2 the scan stops at 0, so
            // slot 2 stays null.
            for (i2 = 0;
                 (i2 < i1) &&
                 ((locks[i2] == null) ||
                  (access !=
                   ((LockedTable) tables.getElement(i2)).getFileAccess()));
                 i2++) {
            }

            if (i2 == i1) {
                try {
                    locks[i1] = ((LockedTable) tables.getElement(i1)).
                                       lock(false, lockTimeout);
                } catch (SQLException se) {
                    // Releases whatever was locked for earlier tables before the error leaves,
                    // because the caller never receives the partial array.
                    ObjectList.unlockAll(locks);
                    throw se;
                }
            }
        }

        return locks;
    }

    /**
     * @param rec - 将字节[]data填入到rec指定的记录, 为此会事先清理该记录上的索引
     * @param lockTimeout
     */
    public void writeRecord(int rec, byte[] data, int off, int len,
                            int cur, int lockTimeout, String sql) throws SQLException {
        // This path removes the record's keys from every handled table (see writeToTables); adding
        // them is done by writeToAllTables.
        writeToTables(rec, handles, data, off, len, cur, lockTimeout, sql);
    }

    /**
     * @param rec - 将字节[]data填入到rec指定的记录, 为此会事先清理该记录上的索引
     */
    private synchronized void writeToTables(int rec, ObjectArrayList tables,
                                            byte[] data, int off, int len,
                                            int cur, int lockTimeout,
                                            String sql) throws SQLException {
        // Locks are taken before any table is touched and released in the finally block on every
        // exit.
        ObjectList[] locks = acquireLocks(tables, lockTimeout);

        try {
            int i1 = 0;

            try {
                // i1 lives outside the loop so the catch knows how many tables had their key
                // removed before the failure.
                for (i1 = 0; i1 < tables.size(); i1++) {
                    removeIndexEntry((TableFile) tables.getElement(i1),
                                            rec, data, off, len, cur, sql);
                }
            }
            catch (SQLException cause) {
                SQLException se = cause;

                // Undo: tables 0 to i1-1 get the key back from the same bytes, while the failing
                // table i1 is left alone. Each undo error is chained after the previous one, and
                // the original cause is what gets thrown.
                for (int i2 = 0; i2 < i1; i2++) {
                    try {
                        insertIndexEntry((TableFile) tables.getElement(i2),
                                                rec, data, off, len, cur, sql);
                    } catch (SQLException e) {
                        se.setNextException(e);
                        se = e;
                    }
                }

                throw cause;
            } // Undo.
        } finally {
            ObjectList.unlockAll(locks);
        }
    }

    /**
     * Adds the record's keys to every handled table, using the same locking and undo scheme as
     * writeRecord but in the opposite direction.
     */
    public void writeToAllTables(int rec, byte[] data, int offset, int len,
                                 int lockTimeout, int curColumn, String sql)
            throws SQLException {
        writeToTablesIndexed(handles, rec, data, offset, len, lockTimeout, curColumn, sql);
    }

    private synchronized void writeToTablesIndexed(ObjectArrayList tables,
                                                   int rec, byte[] data,
                                                   int offset, int len,
                                                   int lockTimeout,
                                                   int curColumn, String sql)
            throws SQLException {
        ObjectList[] locks = acquireLocks(tables, lockTimeout);

        try {
            int i = 0;

            try {
                // On failure at table i, the keys already added to tables 0 to i-1 are removed
                // again; the cause that stopped the loop is the one rethrown.
                for (i = 0; i < tables.size(); i++) {
                    insertIndexEntry((TableFile) tables.getElement(i),
                                            rec, data, offset, len, curColumn, sql);
                }
            } // 在 第一个try里添加index记录.
            catch (SQLException cause) {
                SQLException se = cause;

                for (int j = 0; j < i; j++) {
                    try {
                        removeIndexEntry((TableFile) tables.getElement(j),
                                                rec, data, offset, len, curColumn, sql);
                    } catch (SQLException e) {
                        se.setNextException(e);
                        se = e;
                    }
                }

                throw cause;
            } // Undo.
        } finally {
            ObjectList.unlockAll(locks);
        }
    }

    /**
     * Adds the key of the record to the index table.
     * @throws SQLException
     */
    private boolean insertIndexEntry(TableFile table, int rec,
                                     byte[] data, int off, int len, int cur,
                                     String sql) throws SQLException {
        // A null filter means every record is indexed; a filter that evaluates false makes the
        // method return false without changing the table.
        Object where = table.filter;
        Object value;

        //读取该记录cur列的值
        synchronized (indexFile) {
            // The cursor is shared by all tables and callers, so loading the row, testing the
            // filter and evaluating the key all happen under one lock on it; a null indexFile
            // makes this synchronized block throw NullPointerException.
            indexFile.setRow(rec, data, off, len);

            if (where != null) {
                if (!Converter.isTrue(where, cur, sql))
                    return false;
            }

            value = Converter.evaluate(table.keyExpression, cur, sql);
        }

        //根据索引表和该记录cur列的值写入或修改索引
        synchronized (table) {
            // The table lock is separate from the cursor lock, so another record's key can be
            // computed meanwhile; the buffer is flushed before returning, and the result is
            // addKey's own answer.
            boolean success = table.addKey(value, rec, cur, sql);
            table.indexBuffer.flush();

            return success;
        }
    }

    /**
     * Removes the key of the record from the index table.
     * @throws SQLException
     */
    private boolean removeIndexEntry(TableFile table, int rec,
                                     byte[] data, int off, int len, int cur,
                                     String sql) throws SQLException {
        Object where = table.filter;
        Object value;

        //读取该记录cur列的值
        synchronized (indexFile) {
            // Same steps as insertIndexEntry, ending in removeKey; the bytes passed in must be the
            // record as it was indexed, so that the same key is derived.
            indexFile.setRow(rec, data, off, len);

            if (where != null) {
                if (!Converter.isTrue(where, cur, sql))
                    return false;
            }

            value = Converter.evaluate(table.keyExpression, cur, sql);
        }

        //根据索引表和该记录cur列的值写入或修改索引
        synchronized (table) {
            boolean success = table.removeKey(value, rec, cur, sql);
            table.indexBuffer.flush();

            return success;
        }
    }

    /**
     * 更新索引文件(如果存在)
     */
    public void updateRecord(int rec,
                             byte[] undate_data_before_update,
                             int offset_before_update, int len_before_update,
                             byte[] dst, int off, int len, int lockTimeout,
                             int cur, String sql) throws SQLException {
        // Passes the record's bytes from before and after the change; the old key comes from the
        // first set and the new key from the second.
        updateRecords(handles, rec, undate_data_before_update, offset_before_update, len_before_update,
                      dst, off, len, lockTimeout, cur, sql);
    }

    public synchronized void updateRecords(ObjectArrayList tables, int rec,
                                           byte[] undate_data_before_update,
                                           int offset_before_update,
                                           int len_before_update, byte[] data,
                                           int off, int len, int lockTimeout,
                                           int cur, String sql) throws SQLException {
        // Tables are updated one by one under the locks with no undo across tables, so when table
        // k fails, the tables before it keep their new key; each table's own restore happens in
        // updateRecordEntry.
        ObjectList[] locks = acquireLocks(tables, lockTimeout);

        try {
            for (int i1 = 0; i1 < tables.size(); i1++) {
                updateRecordEntry((TableFile) tables.getElement(i1),
                                         rec,
                                         undate_data_before_update, offset_before_update, len_before_update,
                                         data, off, len, cur, sql);
            }
        } finally {
            ObjectList.unlockAll(locks);
        }
    }

    /**
     * Replaces the old key of the record by the new one.
     * @throws SQLException
     */
    private void updateRecordEntry(TableFile table, int rec,
                                   byte[] undate_data_before_update,
                                   int offset_before_update,
                                   int len_before_update, byte[] data, int off,
                                   int len, int cur, String sql) throws SQLException {
        boolean removed = false;

        try {
            // removed is false when the filter excluded the old row, when removeKey reported
            // false, or when the removal threw.
            removed = removeIndexEntry(table, rec,
                                    undate_data_before_update, offset_before_update, len_before_update, cur, sql);
            insertIndexEntry(table, rec, data, off, len, cur, sql);
        } catch (SQLException se) {
            // The old key is put back only if it was actually removed, so a failed insert of the
            // new key leaves the table as it was whenever this restore succeeds.
            if (removed) {
                try {
                    insertIndexEntry(table, rec,
                                     undate_data_before_update, offset_before_update, len_before_update, cur, sql);
                } catch (SQLException e) {
                    se.setNextException(e);
                }
            }
            // Every failure, restored or not, is rethrown as a new exception with code 143360
            // whose message carries the original, which stays reachable through the chain.
            SQLException se2 = ErrorFactory.
                    create("Failed to update Record " + rec + " because of corrupted index file:" +
                        se.getMessage(), 143360);
            se2.setNextException(se);
            throw se2;
        }
    }
}
