/*
 * Base for file-backed tables: it tracks record locks, hands out reusable record buffers, turns
 * query conditions into cached sets of record numbers, and binds index and default expressions to
 * the table's columns. Locks live in pageCache, keyed by record number, where key 0 is the table
 * header; lockRecord, tryLock, waitForLock and closeHandle all work on that shared map. Conditions
 * reach loadRecord, which either resolves them straight against record numbers 1..row count or
 * builds key pairs for a subclass index cursor, then filters and caches the result. Subclasses do
 * the storage work: reading and decoding records, locking, building keys and opening index
 * cursors. Temporary indexes are added by buildTempIndex and ensureIndex, and both go through
 * addIndexExpression.
 */
package com.valsalia.sql;

import com.valsalia.collection.IndexRange;
import com.valsalia.expr.Condition;
import com.valsalia.expr.FunctionCall2;
import com.valsalia.expr.ColumnName;
import com.valsalia.expr.ValueOps;
import com.valsalia.expr.Expression;
import com.valsalia.expr.FunctionCall;
import com.valsalia.expr.OperatorExpr;
import com.valsalia.expr.AggregateExpr;
import com.valsalia.expr.UnaryOperation;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.Charsets;
import com.valsalia.global.HandleCache;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectCache;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.sql.common.ColumnBase;
import com.valsalia.sql.common.SqlTypes;
import com.valsalia.storage.DriverConfig;
import com.valsalia.storage.FilePath;
import com.valsalia.storage.Handle;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Vector;

public abstract class AbstractTable extends AbstractTableStatement {
    protected FilePath dataFile = null;
    /**
     * Lock handles keyed by record number; the entry under key 0 locks the table header, and every
     * record-level check also consults it.
     */
    private HandleCache pageCache = new HandleCache(100);
    public static final int MODE_READ_WRITE = 0x02;
    public static final int MODE_READ = 0x00;
    public static final int MODE_WRITE = 0x01;
    /**
     * Raw byte area that readBufferInto copies out in full.
     */
    protected byte[] buffer = null;
    /**
     * RepeatableReadCursor objects that flushCache notifies and turns into waiters when another
     * handle flushes.
     */
    private ObjectList listeners = new ObjectList();
    /**
     * PooledResource objects that receive a CacheSlot from notifyCursors for each changed record.
     */
    private ObjectList cursors = new ObjectList();
    /**
     * Default buffer block count; 0 means computeBlockCount has not run yet.
     */
    int blockCount = 0;
    /**
     * Pools of reusable buffers keyed by a three-char string of block count, column count and
     * sector size: recordPool holds RecordBlock, fixedPool holds IntRecord, and fixedPool's
     * monitor also guards the first computation of blockCount.
     */
    private ObjectCache recordPool = new ObjectCache();
    private ObjectCache fixedPool = new ObjectCache();

    /**
     * Temporary index entries, rebuilt by ensureIndex as a copy with one entry appended;
     * connectionState maps an index key to its position here.
     */
    protected transient Object[] cachedRows = null;
    /**
     * One list of index definitions per column, plus an extra slot at getRowLimit() for
     * definitions bound through simple function calls; allocated lazily by addIndexEntry.
     */
    protected transient ObjectList[] indexBuckets = null;
    /**
     * Holds the temporary index entries built by buildTempIndex or ensureIndex; null while none
     * exist.
     */
    protected RecordUpdater tempIndex;

    /**
     * Returns the same file as getFile.
     */
    public FilePath getKeyFactory() {
        return dataFile;
    }

    protected abstract int getSectorSize();

    /**
     * Reads up to count records from start into target and returns whether any were read. The
     * record numbers are then stored: a RecordBlock keeps only the first one in voidFlag, while an
     * IntRecord gets one per slot. For example, start 10 with 3 records read gives IntRecord
     * values 10, 11, 12. When nothing is read, the slot holds row count + 1, one past the last
     * record. A NullPointerException raised during the read is reported as SQLException 393216,
     * with a hint that the table may be closed.
     */
    protected boolean fetchRecordsInto(TransactionManager ignored, int start, ByteColumnBuffer target, int count, int wait)
            throws SQLException {
        try {
            target.position = 0;
            target.count = 0;
            target.markRange(0, count);
            // readRecords may return fewer records than requested, so count is replaced by what
            // was actually read.
            target.count = readRecords(ignored, start, count, target, wait);
            // Any other buffer type would fail the IntRecord cast here, so target is expected to
            // be one of these two classes.
            if (target.count > 0) {
                if (target instanceof RecordBlock)
                    ((RecordBlock) target).voidFlag = start;
                else
                    for (int i = 0; i < target.count; i++)
                        ((IntRecord) target).values[i] = start + i;
            } else if (target instanceof RecordBlock) {
                ((RecordBlock) target).voidFlag = fetchRows(false, wait) + 1;
            } else {
                ((IntRecord) target).values[0] = fetchRows(false, wait) + 1;
            }
            return target.count > 0;
        } catch (NullPointerException ex) {
            throw SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }

    /**
     * Decodes one column value from raw record bytes starting at offset; buildResultSet passes
     * position * sectorSize as that offset.
     */
    protected abstract Object decodeValue(byte[] data, int offset, ColumnBase metaData, int column_index, String query)
            throws SQLException;

    /**
     * Returns how many records were read into out; fetchRecordsInto treats 0 as having run past
     * the end.
     */
    protected abstract int readRecords(TransactionManager ignored, int start, int count, ByteColumnBuffer out, int wait)
            throws SQLException;

    protected abstract boolean scanRows(ResultCursor irc, int keyIndex, ByteColumnBuffer buf, int[] index, Object[] s,
            Object[] vals, int[] num, boolean deleted, int reverse, int seekEnd, String query)
            throws SQLException;

    protected abstract boolean seekRecord(ResultCursor irc, int i, boolean valueOnly, int wait, String query)
            throws SQLException;

    protected abstract boolean isValidRecord(ByteColumnBuffer buffer, int offset) throws SQLException;

    protected abstract boolean validateBlock(byte[] data, int key) throws SQLException;

    /**
     * The table's data file, which was passed to the constructor.
     */
    public FilePath getFile() {
        return dataFile;
    }

    /** The connection's encoding that the table was opened with. */
    protected String defaultEncoding;

    /**
     * May be null until a subclass or caller assigns defaultEncoding.
     */
    public String getCharsetName() {
        return defaultEncoding;
    }

    /**
     * The superclass receives the file's parent directory, while the file itself is kept as
     * dataFile.
     */
    protected AbstractTable(String tableName, FilePath file, int startIndex, int endIndex, int lockMode, int protocol,
            int openMode) throws SQLException {
        super(tableName, file.getParent(), startIndex, endIndex, lockMode, protocol, openMode);
        dataFile = file;
    }

    /**
     * Acquires the real lock for recno; lockRecord caches whatever handle this returns.
     */
    protected abstract Handle loadLockable(Object owner, int recno, boolean ignoreLock, int wait) throws SQLException;

    /**
     * Returns null when the caller already owns the lock, either directly or as the session of the
     * SqlConnection that owns it; otherwise it obtains a new handle through loadLockable and
     * caches it under recno. If no handle is cached for recno, it first waits while another owner
     * holds the header lock, adding 5 to a counter per 5 ms sleep. With wait 20, the checks at 0,
     * 5, 10, 15 and 20 pass, and the check at 25 throws after five sleeps. An interrupt is
     * swallowed and polling continues.
     */
    protected Handle lockRecord(Object owner, int recno, boolean ignoreLock, int wait) throws SQLException {
        try {
            Handle h = (Handle) pageCache.get(recno);
            if (h == null) {
                int count = 0;
                // wait while the table header is locked by another owner
                while ((h = (Handle) pageCache.get(0)) != null) {
                    if (h.getOwner() == owner || ((h.getOwner() instanceof SqlConnection)
                            && ((SqlConnection) h.getOwner()).session == owner))
                        return null;
                    if (count > wait)
                        throw SQLState.SQLException("Table " + getName() + " has been locked by another process",
                                721152);
                    count += 5;
                    try {
                        Thread.sleep(5);
                    } catch (java.lang.InterruptedException ex) {
                    }
                }
            } else {
                // An existing handle on this record that belongs to someone else does not stop the
                // call here; loadLockable is still invoked.
                if (h.getOwner() == owner || ((h.getOwner() instanceof SqlConnection)
                        && ((SqlConnection) h.getOwner()).session == owner))
                    return null;
            }
            h = loadLockable(owner, recno, ignoreLock, wait);
            pageCache.put(recno, h);
            return h;
        } catch (SQLException ex) {
            throw SQLState
                    .SQLException((recno == 0 ? "Table header " : "Record of " + recno) + " in " + getName()
                            + " has been locked by another process", 721152);
        }
    }

    /**
     * Does nothing for a null handle; the map entry is removed before the handle is closed.
     */
    protected void releaseLock(int position, Handle h) throws SQLException {
        if (h != null) {
            pageCache.remove(position);
            Handle.close(h);
        }
    }

    /**
     * True if the record or the header is locked, whoever the owner is.
     */
    protected boolean hasLock(int position) throws SQLException {
        return pageCache.get(position) != null || pageCache.get(0) != null;
    }

    /**
     * Returns false at once when the caller owns the record lock, or, if no record lock exists,
     * the header lock. Otherwise it polls hasLock every 5 ms, taking 5 off timeout each time, and
     * returns whether the lock is still held. With timeout 12, sleeps happen at 12, 7 and 2, and
     * it stops at -3. A timeout of 0 or less reports the current state without sleeping.
     */
    protected boolean waitForLock(TransactionManager owner, int position, int timeout) throws SQLException {
        Handle h = (Handle) pageCache.get(position);
        if (h != null) {
            if (h.getOwner() == owner || ((h.getOwner() instanceof SqlConnection)
                    && ((SqlConnection) h.getOwner()).session == owner))
                return false;
        } else {
            h = (Handle) pageCache.get(0);
            if (h != null && (h.getOwner() == owner
                    || ((h.getOwner() instanceof SqlConnection) && ((SqlConnection) h.getOwner()).session == owner)))
                return false;
        }

        boolean locked = true;
        while (locked = hasLock(position)) {
            if (timeout <= 0)
                break;
            timeout -= 5;
            try {
                Thread.sleep(5);
            } catch (java.lang.InterruptedException ex) {
            }
        }
        return locked;
    }

    /**
     * The key carries the record number as read by ByteUtil.toInt.
     */
    protected boolean matchesKey(Object owner, byte[] key) {
        return tryLock(owner, ByteUtil.toInt(key));
    }

    /**
     * Removes and closes the handle on recno if owner holds it, directly or through a
     * SqlConnection session. A handle held by someone else is put back under the pageCache
     * monitor. Returns false only when closing fails; a missing handle or a foreign one gives
     * true.
     */
    protected boolean tryLock(Object owner, int recno) {
        Handle h;
        synchronized (pageCache) {
            h = (Handle) pageCache.remove(recno);
            if (h != null && h.getOwner() != owner && (!(h.getOwner() instanceof SqlConnection)
                    || ((SqlConnection) h.getOwner()).session != owner)) {
                pageCache.put(recno, h);
                h = null;
            }
        }
        if (h != null) {
            try {
                Handle.close(h);
            } catch (SQLException ex) {
                return false;
            }
        }
        return true;
    }

    /**
     * Releases every lock held by lockBy.owner, and unregisters lockBy as a flush listener if it
     * is a RepeatableReadCursor.
     */
    protected void setParameters(TableHandle lockBy) {
        releaseEntry(lockBy.owner);
        if (lockBy instanceof RepeatableReadCursor) {
            removeListener((RepeatableReadCursor) lockBy);
        }
    }

    /**
     * Works on a snapshot of the keys so that releaseLock can remove entries during the loop. Only
     * handles whose owner is exactly owner are released; the SqlConnection session match used
     * elsewhere is not applied here. Close failures are ignored.
     */
    protected void releaseEntry(Object owner) {
        if (pageCache.size() > 0) {
            int[] keys = pageCache.keys();
            for (int i = 0; i < keys.length; i++) {
                Handle h = (Handle) pageCache.get(keys[i]);
                if (h != null && h.getOwner() == owner) {
                    try {
                        releaseLock(keys[i], h);
                    } catch (SQLException exe) {
                    }
                }
            }
        }
    }

    /**
     * A table still holding locks does not count as closed, even after the superclass reports
     * closed.
     */
    public boolean isClosed() {
        return super.isClosed() && pageCache.size() == 0;
    }

    /**
     * The locks are copied and cleared under the monitor, then closed outside it, and each close
     * failure is ignored. The finally block drops cachedRows and indexBuckets even when
     * super.closeHandle throws.
     */
    public void closeHandle() throws SQLException {
        try {
            super.closeHandle();
            if (pageCache.size() > 0) {
                Object[] locks;
                synchronized (pageCache) {
                    locks = pageCache.values();
                    pageCache.clear();
                }
                for (int i = 0; i < locks.length; i++)
                    try {
                        Handle.close((Handle) locks[i]);
                    } catch (SQLException exe) {
                    }
            }
            listeners.clear();
            cursors.clear();
        } finally {
            cachedRows = null;
            indexBuckets = null;
        }
    }

    /**
     * Reports the remaining locks only once the table is no longer open, adding one RecordEntry
     * per cached lock with its record number both as bytes and as an int.
     */
    public void loadRows(Vector v) throws SQLException {
        if (!isOpen() && pageCache.size() > 0) {
            int keys[];
            Object locked[];
            // Keys and values are read under one lock so that keys[i] and locked[i] refer to the
            // same entry.
            synchronized (pageCache) {
                keys = pageCache.keys();
                locked = pageCache.values();
            }
            for (int i = 0; i < keys.length; i++) {
                v.addElement(new RecordEntry(((Handle) locked[i]).getOwner(), this, ByteUtil.toBytes(keys[i]), keys[i],
                        getLockMode()));
            }
        }
    }

    /**
     * Builds a lock listing whose columns are the record number, every table column, STATUS and
     * LOCK, so a 3-column table gives 6 columns. Each row re-reads its record through one shared
     * one-record buffer; if that read returns nothing, the column values stay null.
     */
    protected ResultSet buildResultSet(Vector rows, String inQuery) throws SQLException {
        ColumnBase[] mds = new ColumnBase[getRowLimit() + 3];
        // RECNO
        mds[0] = new ColumnMeta2(null, 0, "RECORD NUMBER", Types.INTEGER, 1, 8, 0, 0, inQuery);
        for (int i = 0; i < getRowLimit(); i++)
            mds[1 + i] = getFieldType(i);
        mds[getRowLimit() + 1] = new ColumnMeta2(null, 0, "STATUS", Types.VARCHAR, 1, 40, 0, 0, inQuery);
        mds[getRowLimit() + 2] = new ColumnMeta2(null, 0, "LOCK", Types.JAVA_OBJECT, 1, 40, 0, 0, inQuery);
        ObjectList datas = new ObjectList(rows.size());
        if (rows.size() > 0) {
            RecordBlock tempRecordBuffer = new RecordBlock(1, getRowLimit(), getSectorSize());
            for (int i = 0; i < rows.size(); i++) {
                RecordEntry record = (RecordEntry) rows.elementAt(i);
                Object[] data = new Object[mds.length];
                data[0] = Charsets.valueOf(record.position);

                // The record's bytes begin at position * sectorSize inside the buffer.
                if (readRecords(null, record.position, 1, tempRecordBuffer, 0) > 0) {
                    for (int j = 0; j < getRowLimit(); j++)
                        data[1 + j] = decodeValue(tempRecordBuffer.data,
                                tempRecordBuffer.position * tempRecordBuffer.sectorSize, mds[1 + j], 0, inQuery);
                }
                // STATUS takes the entry's suffix text, and LOCK holds the RecordEntry itself.
                data[getRowLimit() + 1] = record.getSuffix();
                data[getRowLimit() + 2] = record;
                datas.add((Object) data);
            }
        }
        return new CursorRefresher(mds, datas, true, 0, inQuery);
    }

    /**
     * Turns a column condition into a CacheEntry of record numbers. Unless skipCache is set, a
     * cached entry for the same condition/value key string is returned first.
     * connectionState.find(r.indexType) then picks the path: -1 or -2 resolves against plain
     * record numbers, other negatives raise an error, and 0 or more builds key pairs for
     * openIndexCursor. Whatever entry results, the finally block stores it in the cache, early
     * returns included.
     */
    protected CacheEntry loadRecord(BaseBuffer tempRecordBuffer, ColumnRef r, int wait, int larb, String inQuery,
            boolean lookup) throws SQLException {
        checkOpen();
        Object searchKey = Condition.prepare(r.opcode, r.right, 0, inQuery);

        String key = ColumnRef.keyString(r, searchKey).toString();
        boolean found = false;
        CacheEntry entry = null;
        if (!r.skipCache) {
            entry = getCache(key, r.skipCache);
            if (entry != null) {
                return entry;
            }
        }
        try {
            int kind = connectionState.find(r.indexType);
            if (kind == -2 || kind == -1) {
                // no index applies; resolve the condition against record numbers
                found = true;
                // For opcode 25 with a numeric value, the result is one record if the number is
                // within 1..row count. With 50 rows, 7 gives {7}, while 0 or 51 gives an empty
                // entry.
                if (r.opcode == 25 && searchKey instanceof Number) {
                    int rn = ((Number) searchKey).intValue();
                    if (rn >= 1 && rn <= fetchRows(false, larb)) {
                        IntList o = new IntList(1);
                        o.add(rn);
                        entry = new DirectEntry(key, o, r.sortOrder);
                    } else {
                        entry = DirectEntry.empty(key);
                    }
                    return entry;
                }
                com.valsalia.util.IndexExpression rds = null;
                // Any other opcode with a numeric value becomes a RowRangeFactory expression over
                // records 1..row count.
                if (searchKey instanceof Number) {
                    rds = RowRangeFactory.createExpression(1, fetchRows(false, larb), r.opcode, ((Number) searchKey).intValue());
                } else if (searchKey instanceof Object[]) {
                    Object[] list = (Object[]) searchKey;
                    IntList rsd = new IntList(list.length);
                    for (int i = 0; i < list.length; i++) {
                        if (list[i] instanceof Number) { // exclude the NULL value
                            int rn = ((Number) list[i]).intValue();
                            if (r.opcode == 35) {
                                if (rn > 0 && rn <= fetchRows(false, larb))
                                    rsd.add(rn);
                            } else {
                                rsd.add(rn);
                            }
                        }
                    }
                    if (r.opcode == 35 && rsd.size() > 0
                            || r.opcode == 36 && rsd.size() == 2 && rsd.get(0) <= rsd.get(1)) {
                        if (r.opcode == 35)
                            rds = RowRangeFactory.createListExpression(1, fetchRows(false, larb), r.opcode, rsd.toArray());
                        else
                            rds = RowRangeFactory.createRangeExpression(1, fetchRows(false, larb), r.opcode, rsd.get(0), rsd.get(1));
                    }
                }
                // Leaves an empty entry for any value that is neither a Number nor an Object[],
                // and for arrays that failed the checks above.
                if (rds == null) {
                    entry = DirectEntry.empty(key);
                } else {
                    entry = RowRangeFactory.createView(key, rds);
                }
                return entry;
            } else if (kind < 0) {
                throw SQLState.SQLException("Inner error on query with index expression", 393216);
            } else {
                byte[][] keys2;
                // For opcode 36, the pair must make operator 30 return Boolean true, otherwise the
                // result is empty; for opcode 35, an empty list is empty. Each value then
                // contributes the two keys from buildKeys at positions 2i and 2i+1.
                if (r.opcode == 36 || r.opcode == 35) {
                    Object[] os = (Object[]) searchKey;
                    if (r.opcode == 36) {
                        Object en = ValueOps.applyOperator(30, os[0], os[1], wait, inQuery);
                        if (en instanceof Boolean && ((Boolean) en).booleanValue())
                            ;
                        else {
                            entry = DirectEntry.empty(key);
                            return entry;
                        }
                    } else {
                        if (os.length == 0) {
                            entry = DirectEntry.empty(key);
                            return entry;
                        }
                    }
                    keys2 = new byte[os.length * 2][];
                    for (int i = 0; i < os.length; i++) {
                        byte[][] key1 = buildKeys(kind, os[i], inQuery);
                        keys2[i * 2 + 0] = key1[0];
                        keys2[i * 2 + 1] = key1[1];
                    }
                    // With several list values, the pairs are passed to ArrayUtils.sortPairs with
                    // keys2[2i+1] as the first array, then written back in the same interleaved
                    // layout.
                    if (r.opcode == 35 && os.length > 1) {
                        Object[] first = new Object[os.length], last = new Object[os.length];
                        for (int i = 0; i < os.length; i++) {
                            first[i] = keys2[i * 2 + 1];
                            last[i] = keys2[i * 2 + 0];
                        }
                        ArrayUtils.sortPairs(first, last, 0, os.length, inQuery);
                        keys2 = new byte[os.length * 2][];
                        for (int i = 0; i < os.length; i++) {
                            keys2[i * 2 + 0] = (byte[]) last[i];
                            keys2[i * 2 + 1] = (byte[]) first[i];
                        }
                    }
                } else if (r.opcode == 33) {
                    byte[] b = (byte[]) searchKey;
                    keys2 = buildKeys(kind, searchKey, inQuery);
                    if (b.length != keys2[0].length) {
                        if (b.length >= keys2[0].length) {
                            entry = DirectEntry.empty(key);
                            return entry;
                        } else {
                            keys2[0] = ArrayUtils.copyOfRange(keys2[0], 0, b.length);
                            keys2[1] = ArrayUtils.copyOfRange(keys2[1], 0, b.length);
                        }
                    }
                } else if (r.opcode == 76) {
                    keys2 = new byte[2][];
                } else if (r.opcode == 82) {
                    keys2 = new byte[2][];
                } else {
                    keys2 = buildKeys(kind, searchKey, inQuery);
                }

                // lookup stays on only for the listed opcodes and only while the table has at most
                // 2,000,000 rows; for opcode 25 it is also dropped when the left operand has a
                // character type.
                if (lookup)
                    switch (r.opcode) {
                        case 25:
                            if (ValueOps.isCharType(SqlTypes.getSqlType(r.left))) {
                                lookup = false;
                            } else {
                                lookup = fetchRows(false, larb) <= 2000000;
                            }
                            break;
                        case 27:
                        case 28:
                        case 29:
                        case 30:
                        case 32:
                        case 33:
                        case 35:
                        case 36:
                            lookup = fetchRows(false, larb) <= 2000000;
                            break;
                        default:
                            lookup = false;
                    }

                entry = openIndexCursor(kind, r, keys2, key, larb, lookup);

                // Reads each record from the index result and keeps the record numbers that pass
                // the condition, replacing entry with a DirectEntry that has the same mode.
                if (r.needsFilter) {
                    IntList fileposition = new IntList(1000);
                    ByteColumnBuffer tempRecordBuffer2 = (ByteColumnBuffer) tempRecordBuffer;
                    entry.reset();
                    while (entry.hasNext()) {
                        if (fetchRecordsInto(null, entry.next(), tempRecordBuffer2, 1, larb)) {
                            if (!isValidRecord(tempRecordBuffer2, 0) && ValueOps.toBoolean(r, wait, inQuery)) {
                                fileposition.add(entry.next());
                            }
                        }
                    }
                    entry = new DirectEntry(key, fileposition, entry.mode);
                }

                return entry;
            }
        } finally {
            // found is set only in the record-number branch, so indexed is true only for entries
            // built there.
            if (entry != null)
                entry.indexed = found;
            if (!r.skipCache) {
                putCache(key, entry);
            }
        }
    }

    /**
     * Returns a pair of keys; loadRecord uses elements 0 and 1 as one value's two bounds.
     */
    protected abstract byte[][] buildKeys(int index, Object obj, String inquery) throws SQLException;

    /**
     * Applies condition la to each record in entry through a one-record read and returns the
     * record numbers that pass, as an IntList.
     */
    protected Object fetchData(BaseBuffer buff, CacheEntry entry, Condition la, int wait, int larb,
            String inQuery) throws SQLException {
        IntList datas = new IntList(entry.size());
        ByteColumnBuffer tempRecordBuffer2 = (ByteColumnBuffer) buff;

        entry.reset();
        while (entry.hasNext()) {
            if (fetchRecordsInto(null, entry.next(), tempRecordBuffer2, 1, larb)) {
                if (!isValidRecord(tempRecordBuffer2, 0) && ValueOps.toBoolean(la, wait, inQuery)) {
                    datas.add(entry.next());
                }
            }
        }
        return datas;
    }

    /**
     * Opens the subclass index on the given key pairs and returns the matching record numbers;
     * loadRecord passes its cache key string in the inQuery position.
     */
    protected abstract CacheEntry openIndexCursor(int index, ColumnRef r, byte[][] keys,
            String inQuery, int larb, boolean lookup) throws SQLException;

    /**
     * buf must be at least as long as buffer, or arraycopy throws.
     */
    protected void readBufferInto(byte[] buf) {
        System.arraycopy(buffer, 0, buf, 0, buffer.length);
    }

    protected abstract int fetchIndexRows(ResultCursor irc, int[] index, Object[] datas, Object[] s, int seq,
            String inQuery) throws SQLException;

    public abstract boolean lockRow(CursorPosition ur) throws SQLException;

    public abstract void releaseRow(CursorPosition ur) throws SQLException;

    public abstract void setRowLocked(CursorPosition ur, boolean locked) throws SQLException;

    // listener interface
    protected void flushCache(TableHandle lockBy) throws SQLException {
        super.flushCache(lockBy);
        if (listeners.size() != 0 && (listeners.size() > 1 || (listeners.size() == 1 && listeners.get(0) != lockBy))) {
            PooledResource tempCacheEntries = new PooledResource(this);
            if (listeners.size() > 0) {
                addCursor(tempCacheEntries);
                synchronized (listeners) {
                    // Walking down from the end keeps removeAt from shifting entries not yet
                    // visited, and re-adding lockBy places it past the range still to be scanned.
                    for (int i = listeners.size() - 1; i >= 0; i--) {
                        RepeatableReadCursor w = (RepeatableReadCursor) listeners.removeAt(i);
                        if (w == lockBy)
                            listeners.add(w);
                        else {
                            w.notifyReleased(tempCacheEntries); // notify the other waiters
                            tempCacheEntries.addWaiter(w);
                        }
                    }
                }
            }
        }
    }

    protected void addListener(RepeatableReadCursor w) {
        synchronized (listeners) {
            listeners.add(w);
        }
    }

    protected void removeListener(RepeatableReadCursor w) {
        synchronized (listeners) {
            listeners.remove(w);
        }
    }

    /**
     * Private: in the code shown, only flushCache registers resources, and removeCursor takes them
     * out.
     */
    private void addCursor(PooledResource cs) {
        synchronized (cursors) {
            cursors.add(cs);
        }
    }

    protected void removeCursor(PooledResource cs) {
        synchronized (cursors) {
            cursors.remove(cs);
        }
    }

    /**
     * Builds one CacheSlot from recno and the key's hash and shares it with every registered
     * resource; nothing happens when none are registered.
     */
    protected void notifyCursors(int recno, byte[] key) {
        if (cursors.size() > 0) {
            CacheSlot close = new CacheSlot(recno, ArrayUtils.hashOf(key), null);
            synchronized (cursors) {
                for (int i = 0; i < cursors.size(); i++)
                    ((PooledResource) cursors.get(i)).addEntry(close);
            }
        }
    }

    /**
     * Computes the default block count once, with double-checked initialisation under fixedPool.
     * It starts at 8 and grows until (count + 1) * sector size reaches 512. After that, while the
     * sector size mod 512 exceeds 8, it keeps growing until count * sector mod 512 is at least
     * 384, capped at 50. Sector 100: the first loop stays at 8, 800 mod 512 = 288 gives 9, and 900
     * mod 512 = 388 stops at 9. Sector 40: the first loop gives 12, and 480 already passes.
     */
    private int computeBlockCount() {
        if (blockCount == 0) {
            synchronized (fixedPool) {
                if (blockCount == 0) {
                    int count = 8;
                    while ((count + 1) * getSectorSize() < 512)
                        ++count;
                    while (getSectorSize() % 512 > 8 && (count * getSectorSize() % 512 < 384)
                            && count < 50) // 50 blocks at most
                        ++count;
                    blockCount = count;
                }
            }
        }
        return blockCount;
    }

    /**
     * A range of 0 or less means the computed default block count. TableCursor sessions get an
     * IntRecord from fixedPool; every other session gets a RecordBlock from recordPool. A pooled
     * buffer found under the key is reused after its count and valid flag are reset; otherwise a
     * new buffer is made.
     */
    public ByteColumnBuffer obtainRecordBuffer(TableHandle session, int range) {
        if (range <= 0)
            range = computeBlockCount();
        // The key is built the same way as in releaseRecordBuffer, so a buffer released with
        // matching sizes is found again here.
        StringBuffer tempkey = new StringBuffer(3);
        tempkey.append((char) range);
        tempkey.append((char) getRowLimit());
        tempkey.append((char) getSectorSize());
        String key = tempkey.toString();
        ByteColumnBuffer tempRecordBuffer;
        if (session instanceof TableCursor) {
            synchronized (fixedPool) {
                tempRecordBuffer = (ByteColumnBuffer) fixedPool.get(key);
                if (tempRecordBuffer == null) {
                    tempRecordBuffer = new IntRecord(range, getRowLimit(), getSectorSize());
                } else {
                    tempRecordBuffer.count = 0;
                    tempRecordBuffer.valid = false;
                }
            }
        } else {
            synchronized (recordPool) {
                tempRecordBuffer = (ByteColumnBuffer) recordPool.get(key);
                if (tempRecordBuffer == null) {
                    tempRecordBuffer = new RecordBlock(range, getRowLimit(), getSectorSize());
                } else {
                    tempRecordBuffer.count = 0;
                    tempRecordBuffer.valid = false;
                }
            }
        }
        return tempRecordBuffer;
    }

    /**
     * The pool is chosen by the buffer's runtime type, and the key comes from the buffer's own
     * block, column and sector sizes. Once a pool holds more than 50 buffers, one is evicted
     * before the new one is stored. Null is ignored.
     */
    protected void releaseRecordBuffer(BaseBuffer data) {
        if (data != null) {
            data.reset();
            StringBuffer tempkey = new StringBuffer(3);
            tempkey.append((char) data.blockSize);
            tempkey.append((char) data.columnCount);
            tempkey.append((char) data.sectorSize);
            String key = tempkey.toString();
            if (data instanceof IntRecord) {
                synchronized (fixedPool) {
                    if (fixedPool.size() > 50)
                        fixedPool.evict();
                    fixedPool.put(key, data);
                }
            } else {
                synchronized (recordPool) {
                    if (recordPool.size() > 50)
                        recordPool.evict();
                    recordPool.put(key, data);
                }
            }
        }
    }

    /**
     * With me true, collects IndexDefinition objects; with false, collects everything else. The
     * extra slot at getRowLimit() is read first, then each requested column's slot, skipping
     * anything already listed. Returns an empty list when no index has been bound.
     */
    protected ObjectList getIndexedRows(int[] keys, boolean me) {
        Object data;
        ObjectList list = new ObjectList();
        if (indexBuckets != null) {
            if (indexBuckets[getRowLimit()] != null) {
                for (int j = 0; j < indexBuckets[getRowLimit()].size(); j++) {
                    data = indexBuckets[getRowLimit()].get(j);
                    if (data instanceof IndexDefinition) {
                        if (me)
                            list.add(data);
                    } else {
                        if (!me)
                            list.add(data);
                    }
                }
            }
            for (int i = 0; i < keys.length; i++) {
                int key = keys[i];
                if (indexBuckets[key] != null) {
                    for (int j = 0; j < indexBuckets[key].size(); j++) {
                        data = indexBuckets[key].get(j);
                        if (!list.contains(data)) {
                            if (data instanceof IndexDefinition) {
                                if (me)
                                    list.add(data);
                            } else {
                                if (!me)
                                    list.add(data);
                            }
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Null values are ignored. The first call allocates one slot per column plus the extra slot,
     * and a value already in a slot is not added again.
     */
    private void addIndexEntry(int column_index, Object value) {
        if (value != null) {
            if (indexBuckets == null) {
                indexBuckets = new ObjectList[getRowLimit() + 1];
            }
            if (indexBuckets[column_index] == null) {
                indexBuckets[column_index] = new ObjectList(8);
            }
            if (!indexBuckets[column_index].contains(value)) {
                indexBuckets[column_index].add(value);
            }
        }
    }

    /**
     * Binds the parent expression and then keyConditions to the table's columns. Each column
     * reference found records definition in that column's slot during binding. The extra slot also
     * gets definition only when binding found a simple function call somewhere, since only that
     * case sets added.
     */
    public void addIndexExpression(TableCursor2 row, String indexname, Object definition, Object parentTable,
            Object keyConditions) throws SQLException {
        checkOpen();
        QualifiedName dropColumnList = new QualifiedName(getName());
        boolean added = bindIndexExpression(parentTable, row, this, dropColumnList, indexname, definition, parentTable,
                keyConditions);
        if (keyConditions != null) {
            added |= bindIndexExpression(keyConditions, row, this, dropColumnList, indexname, definition, parentTable,
                    keyConditions);
        }
        if (added) {
            addIndexEntry(getRowLimit(), definition);
        }
    }

    /**
     * Only function ids 66 and 74 get their columns bound to aliasRow, using argument 1; other
     * functions are left as they are.
     */
    private static void applyExpression(FunctionCall expr, ColumnSource aliasRow) throws SQLException {
        int funcId = expr.getFunctionId();
        switch (funcId) {
            case 66:
            case 74:
                expr.bindColumns(1, aliasRow);
                break;
            default:
                break;
        }
    }

    /**
     * Walks an expression tree. A ColumnName is resolved and definition is recorded in that
     * column's slot, or error 213249 is thrown. A simple FunctionCall is bound and makes the
     * result true. Composite nodes recurse into their parts, and arrays recurse into each element
     * with the results OR-ed together. Anything else returns false.
     */
    private static boolean bindIndexExpression(Object la, TableCursor2 aliasRow, AbstractTable table,
            QualifiedName dropColumnList, String indexname, Object definition,
            Object parentTable, Object keyConditions) throws SQLException {
        boolean added = false;
        if (la instanceof Expression) {
            if (la instanceof ColumnName) {
                ColumnName ticket = (ColumnName) la;
                int column_index = resolveColumnIndex(ticket, aliasRow, table, dropColumnList);
                if (column_index >= 0) {
                    table.addIndexEntry(column_index, definition);
                } else {
                    throw SQLState.SQLException(
                            "Index " + indexname + " should have an invalid index expression " + parentTable
                                    + (keyConditions == null ? "" : " for " + keyConditions) + ", since failed to find"
                                    + " column " + ticket.getName() + " !",
                            213249);
                }
            } else if (la instanceof FunctionCall) {
                FunctionCall lb = (FunctionCall) la;
                if (FunctionCall.isSimple(lb)) {
                    applyExpression(lb, aliasRow);
                    added = true;
                } else {
                    added |= bindIndexExpression(lb.getArguments(), aliasRow, table, dropColumnList,
                            indexname, definition, parentTable, keyConditions);
                }
            } else if (la instanceof AggregateExpr) {
                AggregateExpr ticket = (AggregateExpr) la;
                added = bindIndexExpression(ticket.getValue(), aliasRow, table, dropColumnList,
                        indexname, definition, parentTable, keyConditions);
            } else if (la instanceof Condition) {
                Condition lb = (Condition) la;
                // Both operands are always visited.
                added = bindIndexExpression(lb.left, aliasRow, table, dropColumnList, indexname, definition,
                        parentTable, keyConditions)
                        | bindIndexExpression(lb.right, aliasRow, table, dropColumnList, indexname, definition,
                                parentTable, keyConditions);
            } else if (la instanceof UnaryOperation) {
                UnaryOperation lc = (UnaryOperation) la;
                added = bindIndexExpression(lc.operand, aliasRow, table, dropColumnList, indexname, definition,
                        parentTable, keyConditions);
            } else if (la instanceof OperatorExpr) {
                OperatorExpr sd = (OperatorExpr) la;
                added = bindIndexExpression(sd.operands, aliasRow, table, dropColumnList, indexname, definition,
                        parentTable, keyConditions);
            } else if (la instanceof FunctionCall2) {
                FunctionCall2 fd = (FunctionCall2) la;
                added = bindIndexExpression(fd.getArguments(), aliasRow, table, dropColumnList, indexname, definition,
                        parentTable, keyConditions);
            }
        } else if (la instanceof Object[]) {
            Object[] fd = (Object[]) la;
            for (int i = 0; i < fd.length; i++)
                added |= bindIndexExpression(fd[i], aliasRow, table, dropColumnList, indexname, definition,
                        parentTable, keyConditions);
        }
        return added;
    }

    /**
     * Tries an exact column lookup first. Failing that, it accepts a name made of the table name
     * (case-insensitive), a dot and at least one more character, and renames the ticket to the
     * bare column. For table ORDERS, "orders.qty" becomes "qty". The rename stays even if the
     * second lookup also fails. On success, the ticket's expression is set to the column metadata
     * from makeColumn.
     */
    private static int resolveColumnIndex(ColumnName ticket, TableCursor2 aliasRow, AbstractTable table,
            QualifiedName dropColumnList) throws SQLException {
        String indexname = ticket.getName();
        String tableName = table.getName();
        int column_index = table.findColumn(indexname);
        if (column_index < 0) {// accept a column qualified by the table name
            if (indexname.length() > tableName.length() + 1 && indexname.charAt(tableName.length()) == '.'
                    && tableName.equalsIgnoreCase(indexname.substring(0, tableName.length()))) {
                ticket.setName(indexname.substring(tableName.length() + 1));
                column_index = table.findColumn(ticket.getName());
            }
        }
        if (column_index < 0)
            return -1;
        ColumnMeta2 rowValue = table
                .makeColumn(aliasRow, -1, dropColumnList, column_index, table.tableName);
        ticket.setExpr(rowValue);
        return column_index;
    }

    protected abstract int findColumn(String name);

    protected abstract ColumnMeta2 makeColumn(ColumnSource aliasRow, int width, QualifiedName dropColumnList, int k,
            String quaillfiedtablename) throws SQLException;

    /**
     * Walks a default-value expression the same way as bindIndexExpression, binding column
     * references and simple function calls but recording nothing in indexBuckets. An unresolved
     * column throws 213249 naming the default.
     */
    protected static void bindDefault(Object la, TableCursor2 aliasRow, AbstractTable table, QualifiedName dropColumnList)
            throws SQLException {
        boolean added = false;
        if (la instanceof Expression) {
            if (la instanceof ColumnName) {
                ColumnName t = (ColumnName) la;
                int column_index = resolveColumnIndex(t, aliasRow, table, dropColumnList);
                if (column_index < 0) {
                    throw SQLState.SQLException(
                            "Default " + la + " is an invalid expression"
                                    + " since failed to parse " + t.getName() + " !",
                            213249);
                }
            } else if (la instanceof FunctionCall) {
                if (FunctionCall.isSimple((FunctionCall) la)) {
                    applyExpression((FunctionCall) la, aliasRow);
                    added = true;
                } else {
                    bindDefault(((FunctionCall) la).getArguments(), aliasRow, table, dropColumnList);
                }
            } else if (la instanceof AggregateExpr) {
                AggregateExpr ticket = (AggregateExpr) la;
                bindDefault(ticket.getValue(), aliasRow, table, dropColumnList);
            } else if (la instanceof Condition) {
                Condition lb = (Condition) la;
                bindDefault(lb.left, aliasRow, table, dropColumnList);
                bindDefault(lb.right, aliasRow, table, dropColumnList);
            } else if (la instanceof UnaryOperation) {
                UnaryOperation lc = (UnaryOperation) la;
                bindDefault(lc.operand, aliasRow, table, dropColumnList);
            } else if (la instanceof OperatorExpr) {
                OperatorExpr sd = (OperatorExpr) la;
                bindDefault(sd.operands, aliasRow, table, dropColumnList);
            } else if (la instanceof FunctionCall2) {
                FunctionCall2 fd = (FunctionCall2) la;
                bindDefault(fd.getArguments(), aliasRow, table, dropColumnList);
            }
        } else if (la instanceof Object[]) {
            Object[] fd = (Object[]) la;
            for (int i = 0; i < fd.length; i++)
                bindDefault(fd[i], aliasRow, table, dropColumnList);
        }
    }

    /**
     * Runs only when rowCount is 4096 and delayedCloseMillis exceeds 60000. Candidates are columns
     * of the listed types with scale below 64, plus LONGVARCHAR with scale 5 to 31, ordered by
     * scale and then column index. Each candidate not yet in connectionState costs scale *
     * estimated rows, and the loop stops at the first cost that overflows to negative or pushes
     * the running total past maxCacheSize.
     */
    protected void buildTempIndex(ObjectList data, DriverConfig p) throws SQLException {
        if (rowCount == 4096 && p.delayedCloseMillis > 60000) {
            IndexRange colIndexer = new IndexRange(getRowLimit());
            for (int i = 0; i < getRowLimit(); i++) {
                ColumnBase mx = getFieldType(i);
                boolean toFree = false;
                switch (mx.getSqlType()) {
                    case Types.BIT:
                    case Types.TINYINT:
                    case Types.BIGINT:
                    case Types.VARBINARY:
                    case Types.BINARY:
                    case Types.CHAR:
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.FLOAT:
                    case Types.REAL:
                    case Types.DOUBLE:
                    case Types.VARCHAR:
                    case Types.BOOLEAN:
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                    case 1112: // driver-specific types
                    case 1116:
                        if (mx.getScale() < 64)
                            toFree = true;
                        break;
                    case Types.LONGVARCHAR:
                        if (mx.getScale() > 4 && mx.getScale() < 32)
                            toFree = true;
                        break;
                    default:
                        break;
                }
                if (toFree) {
                    colIndexer.add(new int[] { mx.getScale(), i });
                }
            }
            if (colIndexer.size() > 0) {
                colIndexer.sortBy(new int[] { 0, 1 }, new boolean[] { false, false });
                int increment = 0, maxCacheSize = 0;
                maxCacheSize = p.maxCacheSize;
                // Row estimate: an empty table counts as 100000 rows, and fewer than 100000 is
                // doubled. With scale 8 and 30000 rows, the estimate is 60000 and the cost 480000.
                int defaultSize = fetchRows(false, p.lockTimeout);
                if (defaultSize == 0)
                    defaultSize = 100000;
                else if (defaultSize < 100000)
                    defaultSize <<= 1;
                tempIndex = new RecordUpdater(this);
                for (int h = 0; h < colIndexer.size(); h++) {
                    int d[] = colIndexer.get(h);
                    // The key is the upper-cased table name, a dot, and the column index cast to a
                    // char.
                    String key = getName().toUpperCase()
                            + "." + (char) d[1];
                    if (connectionState.find(key) < 0) {
                        int cost = d[0] * defaultSize;
                        if (cost < 0)
                            break;
                        increment += cost;
                        if (increment > maxCacheSize)
                            break;
                        ColumnName lx = new ColumnName(getFieldType(d[1]).getTypeName());
                        RowEntry entry = new RowEntryWithRow(this, lx);
                        addIndexExpression(tempIndex.buffer, "temporary index", entry, entry.getValue(),
                                null);
                        tempIndex.entries.add(entry);
                        // The key maps to the entry's position in data, which the next line
                        // appends to.
                        connectionState.put(key, data.size());
                        data.add(entry);
                    }
                }
                // A RecordUpdater that received no entries is dropped, so tempIndex stays null.
                if (tempIndex.entries.size() == 0) {
                    tempIndex = null;
                }
            }
        }
    }

    /**
     * datas[0] is the expression to index and datas[1] the DriverConfig; this runs only when
     * rowCount is 4096. All changes happen under the table's monitor: tempIndex is created if
     * needed, and an entry is added only when connectionState has no index for key. The entry
     * becomes cachedRows' new last element, and key maps to that position.
     */
    protected void ensureIndex(String key, Object[] datas) throws SQLException {
        if (datas != null && rowCount == 4096) {
            Object obj = datas[0];
            DriverConfig p = (DriverConfig) datas[1];
            if (obj instanceof ColumnName && ((ColumnName) obj).getExpr() instanceof ColumnInfo2) {
                ColumnInfo2 mx = (ColumnInfo2) ((ColumnName) obj).getExpr();
                boolean toFree = false;
                switch (mx.getSqlType()) {
                    case Types.BIT:
                    case Types.TINYINT:
                    case Types.BIGINT:
                    case Types.VARBINARY:
                    case Types.BINARY:
                    case Types.CHAR:
                    case Types.NUMERIC:
                    case Types.DECIMAL:
                    case Types.INTEGER:
                    case Types.SMALLINT:
                    case Types.FLOAT:
                    case Types.REAL:
                    case Types.DOUBLE:
                    case Types.VARCHAR:
                    case Types.BOOLEAN:
                    case Types.DATE:
                    case Types.TIME:
                    case Types.TIMESTAMP:
                    case 1112: // driver-specific types
                    case 1116:
                        if (mx.getScale() < 64)
                            toFree = true;
                        break;
                    case Types.LONGVARCHAR:
                        if (mx.getScale() > 4 && mx.getScale() < 32)
                            toFree = true;
                        break;
                    default:
                        break;
                }
                if (toFree) {
                    synchronized (this) {
                        if (tempIndex == null) {
                            tempIndex = new RecordUpdater(this);
                        }
                        if (connectionState.find(key) < 0) {
                            String tempfile = mx.getTypeName();
                            ColumnName lx = new ColumnName(tempfile);
                            RowEntry entry;
                            // A LargeRowEntry is used once rows * scale exceeds 2^18 = 262144; for
                            // example, scale 8 with 40000 rows gives 320000.
                            if (fetchRows(true, p.lockTimeout) * mx.getScale() > (1 << 18)) {
                                entry = new LargeRowEntry(this, tempfile, lx, ValueOps.objectSize(obj, 1), p);
                            } else {
                                entry = new RowEntryWithRow(this, lx);
                            }
                            addIndexExpression(tempIndex.buffer, "temporary index", entry, entry.getValue(), null);
                            tempIndex.entries.add(entry);
                            ObjectList data = new ObjectList(5);
                            if (cachedRows != null)
                                data.addAllFrom(cachedRows, 0);
                            connectionState.put(key, data.size());
                            data.add(entry);
                            cachedRows = data.toArray();
                        }
                    }
                }
            } else if (obj instanceof FunctionCall) {
                // Function expressions qualify only when estimateSize(1) is below 64; if the
                // estimate fails, the method returns quietly.
                FunctionCall me = (FunctionCall) obj;
                int mx;
                try {
                    mx = me.estimateSize(1);
                    if (mx >= 64)
                        return;
                } catch (SQLException ex) {
                    return;
                }
                synchronized (this) {
                    if (tempIndex == null) {
                        tempIndex = new RecordUpdater(this);
                    }
                    if (connectionState.find(key) < 0) {
                        String tempfile = me.toString();
                        Object lx = QueryRunner.fetchValue(0, tempfile, tableName);
                        RowEntry entry;
                        // The threshold here is 2^19 = 524288 instead of the column path's 2^18.
                        if (fetchRows(true, p.lockTimeout) * mx > (1 << 19)) {
                            entry = new LargeRowEntry(this, tempfile, lx, ValueOps.objectSize(obj, 1), p);
                        } else {
                            entry = new RowEntryWithRow(this, lx);
                        }
                        // If binding fails, the entry's state is cleared and nothing is
                        // registered, though tempIndex may already have been created above.
                        try {
                            addIndexExpression(tempIndex.buffer, "temporary index", entry, entry.getValue(), null);
                        } catch (SQLException ex) {
                            entry.clearState();
                            return;
                        }
                        tempIndex.entries.add(entry);
                        ObjectList data = new ObjectList(5);
                        if (cachedRows != null)
                            data.addAllFrom(cachedRows, 0);
                        connectionState.put(key, data.size());
                        data.add(entry);
                        cachedRows = data.toArray();
                    }
                }
            }

        }
    }
}
