/*
 * Keeps a table's indexes in step with its rows: insert, deleteRecord and updateRecord run over
 * the TableIndex objects in pendingQueue, locking each data file once and passing each index a key
 * computed from the row. Key evaluation goes through the shared indexFile row reference, which is
 * loaded with the record and locked while the filter and key expressions are evaluated, so one row
 * is staged at a time. Insert and delete undo the indexes already changed when a later one fails.
 * The static writers lay out 1024-byte definition pages and a meta tree listing each index name
 * with its page offset.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.AbstractFile;
import com.valsalia.concurrent.ByteStream;
import com.valsalia.concurrent.LockHandle;
import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.global.StringCodec;
import com.valsalia.global.ValueConverter;

import java.sql.SQLException;

public class IndexManager {
    /**
     * Shared staging row: setKey loads a record here before the filter and key expressions are
     * resolved, so every use is synchronized on it.
     */
    public RowReference indexFile = null;

    /**
     * Streams per field index, closed by releaseAll; updateIndexes rewinds the one for each field
     * it rewrites.
     */
    protected com.valsalia.concurrent.ByteStream[] lockArray = null;

    public com.valsalia.concurrent.AbstractFile[] keyLocks = null;

    /**
     * Per field index, the TableIndex entries whose definitions updateIndexes writes back.
     */
    public transient TableIndex[][] indexEntries = null;

    /**
     * Indexes that insert, deleteRecord and updateRecord apply a row change to, in list order.
     */
    protected RecordList pendingQueue = new RecordList(20);

    protected void finalize() throws SQLException {
        releaseAll();
    }

    /**
     * Drops the index entries and closes every open stream, leaving lockArray and keyLocks null; a
     * second call skips the loop because lockArray is already null.
     */
    public synchronized void releaseAll() throws SQLException {
        indexEntries = null;
        if (lockArray != null) {
            for (int i = 0; i < lockArray.length; i++) {
                if (lockArray[i] != null) {
                    lockArray[i].close();
                    lockArray[i] = null;
                }
            }
            lockArray = null;
            keyLocks = null;
        }
    }

    /**
     * For each listed field whose first entry is a TableIndex, rewinds its stream and writes
     * either the full meta layout for all entries, when the first entry's name decodes to
     * non-null, or a single page at that entry's node offset and node count.
     */
    public final void updateIndexes(final int[] hashIndexes, final int length,
            final String name) throws SQLException {
        for (int c = 0; c < hashIndexes.length; c++) {
            final int fldIndex = hashIndexes[c];
            if (indexEntries[fldIndex].length > 0) {
                lockArray[fldIndex].setPosition(0L);
                if (indexEntries[fldIndex][0] instanceof TableIndex) {
                    lockArray[fldIndex].setPosition(0L);
                    if (indexEntries[fldIndex][0].decodeName(name) != null) {
                        writeIndexMeta(keyLocks[fldIndex], lockArray[fldIndex], false, indexEntries[fldIndex], name);
                    } else {
                        writePage(
                                indexEntries[fldIndex][0].nodeOffset,
                                lockArray[fldIndex],
                                false,
                                indexEntries[fldIndex][0],
                                false,
                                indexEntries[fldIndex][0].nodeCount,
                                name);
                    }
                }
            }
        }
    }

    /**
     * Returns a handle array the size of list, with a lock only at the first index of each data
     * file. Example: indexes A and B on file f1 and C on f2 lock at slots 0 and 2, leaving slot 1
     * null. If a lock fails, those already taken are released before the exception propagates.
     */
    private LockHandle[] lockIndexes(final RecordList list, final int index) throws SQLException {
        final LockHandle[] lockObjects = new LockHandle[list.size()];
        for (int i = 0; i < list.size(); i++) {
            final ByteStream file = ((TableIndex) list.get(i)).getDataFile();
            int k = 0;
            // only the first index of each data file takes the lock
            for (k = 0; k < i && (lockObjects[k] == null || file != ((TableIndex) list.get(k)).getDataFile()); k++) {
            }
            if (k == i) {
                try {
                    lockObjects[i] = ((TableIndex) (list.get(i))).lockRange(false, index);
                } catch (SQLException ex) {
                    LockHandle.releaseAll(lockObjects);
                    throw ex;
                }
            }
        }
        return lockObjects;
    }

    public void insert(final int recordIndex, final byte[] records, final int lastOnly, final int index, final String name) throws SQLException {
        insertInto(recordIndex, pendingQueue, records, lastOnly, index, name);
    }

    /**
     * Applies addEntry to each queued index in order; if one throws, removeEntry is called on the
     * indexes already done, failures there are chained onto the original exception, and the
     * original is rethrown. Locks are released in every case.
     */
    private synchronized void insertInto(final int recordIndex, final RecordList list, final byte[] records, final int lastOnly, final int index, final String name) throws SQLException {
        final LockHandle[] lockObjects = lockIndexes(list, index);
        int indexed = 0;
        try {
            for (indexed = 0; indexed < list.size(); indexed++) {
                addEntry(((TableIndex) (list.get(indexed))), recordIndex, records, lastOnly, name);
            }
        } catch (SQLException e) {
            SQLException last = e;
            for (int i = 0; i < indexed; i++) {
                try {
                    removeEntry(((TableIndex) (list.get(i))), recordIndex, records, lastOnly, name);
                } catch (SQLException sqle) {
                    last.setNextException(sqle);
                    last = sqle;
                }
            }
            throw e;
        } finally {
            LockHandle.releaseAll(lockObjects);
        }
    }

    public void deleteRecord(final int recordIndex, final byte[] records, final int lastOnly, final int index, final String name) throws SQLException {
        deleteFrom(pendingQueue, recordIndex, records, lastOnly, index, name);
    }

    /**
     * Mirror of insertInto: removes from each index and, on failure, re-adds to the indexes
     * already removed.
     */
    private synchronized void deleteFrom(final RecordList list, final int recordIndex, final byte[] records, final int lastOnly, final int index, final String name) throws SQLException {
        final LockHandle[] lockObjects = lockIndexes(list, index);
        int indexed = 0;
        try {
            for (; indexed < list.size(); indexed++) {
                removeEntry(((TableIndex) (list.get(indexed))), recordIndex, records, lastOnly, name);
            }
        } catch (SQLException e) {
            SQLException last = e;
            for (int i = 0; i < indexed; i++) {
                try {
                    addEntry(((TableIndex) (list.get(i))), recordIndex, records, lastOnly, name);
                } catch (SQLException sqle) {
                    last.setNextException(sqle);
                    last = sqle;
                }
            }
            throw e;
        } finally {
            LockHandle.releaseAll(lockObjects);
        }
    }

    /**
     * Loads the record into indexFile and, when the index has no filter or the filter is true for
     * the row, resolves the key expression; a filtered-out row returns false without touching the
     * index. The tree call runs under the index's own lock, and the tree is flushed before the
     * result returns.
     */
    private boolean removeEntry(final TableIndex tIndex, final int recordIndex, final byte[] records, final int lastOnly, final String name) throws SQLException {
        Object key = null;
        final Object filter = tIndex.filter;
        synchronized (indexFile) {
            indexFile.setKey(recordIndex, records, lastOnly);
            if (filter == null || ExpressionOperators.toBooleanValue(filter, 1, name)) {
                key = ExpressionOperators.resolve(tIndex.defaultValue, 1, name);
            } else {
                return false;
            }
        }
        synchronized (tIndex) {
            final boolean existed = tIndex.findKey(key, recordIndex, name);
            tIndex.getTree().flush();
            return existed;
        }
    }

    /**
     * Same staging and filter check as removeEntry, then hands the key to containsKey and flushes
     * the tree.
     */
    private boolean addEntry(final TableIndex tIndex, final int recordIndex, final byte[] records, final int lastOnly, final String name) throws SQLException {
        Object key = null;
        final Object filter = tIndex.filter;
        synchronized (indexFile) {
            indexFile.setKey(recordIndex, records, lastOnly);
            if (filter == null || ExpressionOperators.toBooleanValue(filter, 1, name)) {
                key = ExpressionOperators.resolve(tIndex.defaultValue, 1, name);
            } else {
                return false;
            }
        }
        synchronized (tIndex) {
            final boolean existed = tIndex.containsKey(key, recordIndex, name);
            tIndex.getTree().flush();
            return existed;
        }
    }

    public void updateRecord(final int recordIndex, final byte[] oldRecord, final int oldLastOnly, final byte[] newRecord, final int newLastOnly, final int index, final String name) throws SQLException {
        updateAll(pendingQueue, recordIndex, oldRecord, oldLastOnly, newRecord, newLastOnly, index, name);
    }

    /**
     * Applies updateEntry to each index under the same per-file locks; indexes updated before a
     * failure stay updated, since no undo pass runs here.
     */
    public synchronized void updateAll(final RecordList list, final int recordStartIndex, final byte[] oldRecord, final int oldLastOnly, final byte[] newRecord, final int newLastOnly, final int index, final String name) throws SQLException {
        final LockHandle[] lockObjects = lockIndexes(list, index);
        try {
            for (int i = 0; i < list.size(); i++) {
                updateEntry(((TableIndex) (list.get(i))), recordStartIndex, oldRecord, oldLastOnly, newRecord, newLastOnly, name);
            }
        } finally {
            LockHandle.releaseAll(lockObjects);
        }
    }

    /**
     * Runs the two entry changes for the old and new record images and wraps any failure in an
     * SQLException about a corrupted index file, with the cause reachable through
     * getNextException.
     */
    private void updateEntry(final TableIndex tIndex, final int recordIndex, final byte[] oldRecord, final int oldLastOnly, final byte[] newRecord, final int newLastOnly, final String name) throws SQLException {
        try {
            addEntry(tIndex, recordIndex, oldRecord, oldLastOnly, name);
            removeEntry(tIndex, recordIndex, newRecord, newLastOnly, name);
        } catch (SQLException sqle) {
            final SQLException ep = SQLState.SQLException("Failed to update Record " + recordIndex + " because of corrupted index file. For more information, please use SQLException.getNextException().", 143360);
            ep.setNextException(sqle);
            throw ep;
        }
    }

    /**
     * Writes the meta page at offset 0 with 10-byte records and a next-page value of 1024, then
     * for each index writes its definition page and records its name in the top tree under that
     * page's offset. Example: index 0 goes to 2048 with next value 3072, index 1 to 4096 with
     * 5120.
     */
    protected static final void writeIndexMeta(final com.valsalia.concurrent.AbstractFile f, final com.valsalia.concurrent.ByteStream stream, final boolean deleted, final IndexDef[] indices, final String name) throws SQLException {
        final IndexDef indexDef = new IndexDef();
        indexDef.recordLength = 10;
        writePage(0, stream, deleted, indexDef, true, 1024, name);
        final IndexNode top = new IndexNode(new TableIndex(new com.valsalia.concurrent.ByteStream[] {
                stream}, 0, 0, null, null, 0, name));
        byte[] instance = new byte[indexDef.recordLength];
        final byte[][] recordBuffer = new byte[2][];
        recordBuffer[0] = instance;
        recordBuffer[1] = instance;
        for (int i = 0; i < indices.length; i++) {
            // Each name is copied into the shared 10-byte buffer, truncated if longer and
            // zero-padded if shorter; both recordBuffer slots point at this one array.
            byte[] indexName = ValueConverter.toBytes(indices[i].decodeName(name), name);
            int limit = indexName.length <= indexDef.recordLength ? indexName.length : indexDef.recordLength;
            for (int j = 0; j < limit; j++) {
                instance[j] = indexName[j];
            }
            for (int j = limit; j < indexDef.recordLength; j++) {
                instance[j] = (byte) (0);
            }
            limit = 2048 * (i + 1);
            writePage(limit, stream, deleted, indices[i], false, limit + 1024, name);
            top.insert(recordBuffer, limit);
        }
        top.flush();
    }

    /**
     * Builds a 1024-byte page: bytes 0 to 3 hold newStartPage, 4 to 11 are zeroed, 12 and 13 hold
     * the record length, and 14 and 15 hold flags. A meta page gets fixed flag and length bytes,
     * while a definition page stores its expression, optional condition and their lengths; the
     * page is written at startPage with a fresh node header.
     */
    protected static final void writePage(final int startPage, final com.valsalia.concurrent.ByteStream stream,
            final boolean deleted, final IndexDef tIndex, final boolean isMeta, final int newStartPage,
            final String encoding) throws SQLException {
        final byte[] page = new byte[1024];
        ByteUtil.writeInt(newStartPage, page, 0, 4);
        ByteUtil.writeInt(0, page, 4, 4);
        ByteUtil.writeInt(0, page, 8, 4);
        ByteUtil.writeInt(tIndex.recordLength, page, 12, 2);
        if (isMeta) {
            page[14] = (byte)(-32);
            page[15] = (byte)(1);
            page[504] = (byte)(1);
            page[506] = (byte)(1);
            page[510] = (byte)(1);
        } else {
            // Flag byte 14 starts at 32 and gains 0x40 for a page not at offset 0, 1 for a deleted
            // or primary index, otherwise 4 for MODE_INDEX, and 8 when a filter exists; byte 15 is
            // 2, or 5 for a foreign index.
            page[14] = (byte)(32);
            if (startPage != 0) {
                page[14] |= 0x40;
            }
            if (deleted || tIndex.indexType == IndexDef.MODE_PRIMARY) {
                page[14] |= 1;
            } else if (tIndex.indexType == IndexDef.MODE_INDEX) {
                page[14] |= 4;
            }
            if (tIndex.filter != null) {
                page[14] |= 8;
            }
            page[15] = (byte)(2);
            if (tIndex.indexType == IndexDef.MODE_FOREIGN) {
                page[15] = (byte)(5);
            }
            if (tIndex.unique) {
                page[502] |= (byte)(1);
            }
            byte[] exp = StringCodec.encode(tIndex.expression, encoding);
            // The expression may take at most 511 bytes; its length plus one is stored at 510 and
            // at 504, and its bytes start at 512.
            if (exp.length > 511) {
                throw SQLState.SQLException("the length of " + (tIndex.expression) + " expression is over 511 bytes limitation." , 139264);
            }
            final int exprLength = exp.length + 1;
            ByteUtil.writeInt(exprLength, page, 510, 2);
            ByteUtil.writeInt(exprLength, page, 504, 2);
            ArrayUtil.copyTo(exp, page, 512);
            if (tIndex.filter != null) {
                exp = StringCodec.encode(tIndex.condition, encoding);
                // The condition follows the expression at 512 + exprLength and must fit in what is
                // left of the 511 bytes. Example: a 20-byte expression gives exprLength 21, so the
                // condition may be up to 490 bytes starting at 533 and still ends inside the page.
                if (exp.length > 511 - exprLength) {
                    throw SQLState.SQLException("the length of " + (tIndex.expression) + " for " + (tIndex.condition) + " expression is over 510 bytes limitation." , 139264);
                }
                ArrayUtil.copyTo(exp, page, 512 + exprLength);
                ByteUtil.writeInt(exp.length + 1, page, 506, 2);
            } else {
                // Without a filter the condition length field holds 1, the value an empty
                // condition would give.
                ByteUtil.writeInt(1, page, 506, 2);
            }
        }
        final byte[] header = new byte[1024];
        IndexNode.initHeader(header, 3, 0, 1000, -1, -1, IndexNode.bitLength(tIndex.recordLength), 3);
        stream.writeBlock(startPage, page, header);
    }
}
