/*
 * Keeps the per-record file-region locks, row reads and cached index lookups for file tables, and
 * hands each concrete format the byte-level work. Subclasses supply reading, decoding, key
 * encoding and range queries. fetchRecord, queryCache and buildJoin combine these to turn
 * expressions into lists of record numbers. Locks are created per owner by lockRecordAt and
 * dropped by releaseRecord, unlockAllFor or recycle. They can also be read back as lock rows
 * through collectRows and buildResultSet. Filtered result sets registered with addListener are
 * moved onto a shared RecordBuffer when a statement event arrives, and notifyCallbacks then sends
 * each changed record to every such buffer.
 */
package com.valsalia.sql;

import java.util.Vector;

/**
 * Base for file tables. Record locks are file regions kept in recordLocks by record number, and record
 * 0 stands for the table header. It also tracks result sets that must be detached when the table
 * changes.
 */
public abstract class BaseTable
extends com.valsalia.sql.Table {
    /**
     * Set by the constructor and returned by both getDbFile and getLockHandle.
     */
    protected com.valsalia.concurrent.DbFile dbFile = null;
    /**
     * Maps a record number to the FileRegion that holds it, so there is at most one region per
     * number and a put replaces any older region. releaseRecord, recycle and collectRows take its
     * monitor for their map work.
     */
    private com.valsalia.global.IntObjectMap recordLocks = new com.valsalia.global.IntObjectMap(100);
    public static final int MODE_EXCLUSIVE = 2;
    public static final int MODE_NONE = 0;
    public static final int MODE_SHARED = 1;
    /**
     * getHeader copies this array, so a subclass must set it before anyone calls getHeader.
     */
    protected byte[] header = null;
    /**
     * FilteredResultSets added by addListener. onListenerEvent moves them onto a RecordBuffer, and
     * removeListener or onEvent drops them. Changes to the list go through the list's own monitor.
     */
    private com.valsalia.global.LinkedDeque listeners = new com.valsalia.global.LinkedDeque();
    /**
     * RecordBuffers that take a copy of each change passed to notifyCallbacks.
     */
    private com.valsalia.global.ObjectList callbacks = new com.valsalia.global.ObjectList();

    public com.valsalia.concurrent.DbFile getDbFile() {
        return this.dbFile;
    }

    /**
     * Reads up to count records starting at recordNumber into block.data and stamps their row
     * numbers. A PositionedRecord keeps only the first number. Any other block is cast to
     * IntArrayBuffer and gets one number per record read. If nothing is read, the number is set
     * one past the end, so with 50 records it becomes 51. The method returns whether at least one
     * record was read.
     */
    protected boolean fetchRecord(com.valsalia.sql.TransactionManager transaction, int recordNumber, com.valsalia.sql.ByteBlock block, int count, int flags) throws java.sql.SQLException {
        try {
            block.status = 0;
            block.count = 0;
            block.setRange(0, count);
            // readRecords returns how many records it actually read, which can be fewer than
            // count.
            block.count = this.readRecords(transaction, recordNumber, count, block.data, flags);
            if (block.count > 0) {
                if (block instanceof PositionedRecord) {
                    ((PositionedRecord)block).rowNumber = recordNumber;
                } else {
                    // For example, recordNumber 10 with three records read gives counts 10, 11 and
                    // 12.
                    for (int index = 0; index < block.count; index++) {
                        ((IntArrayBuffer)block).counts[index] = recordNumber + index;
                    }
                }
            } else if (block instanceof PositionedRecord) {
                ((PositionedRecord)block).rowNumber = this.getRecordCount() + 1;
            } else {
                ((IntArrayBuffer)block).counts[0] = this.getRecordCount() + 1;
            }
            return block.count > 0;
        }
        catch (NullPointerException e) {
            throw com.valsalia.global.SQLState.SQLException("Maybe you are trying to access a closed table.", 393216);
        }
    }

    /**
     * buildResultSet uses this to turn one stored column of a record image into a value.
     */
    protected abstract Object decodeValue(byte[] record, int offset, com.valsalia.sql.common.ColumnBase column, int flags, String s) throws java.sql.SQLException;

    /**
     * Must return how many records it copied into buffer. fetchRecord and buildResultSet depend on
     * a result of 0 or less meaning nothing was read, and buildResultSet passes a null
     * transaction.
     */
    protected abstract int readRecords(com.valsalia.sql.TransactionManager transaction, int recordNumber, int count, byte[] buffer, int flags) throws java.sql.SQLException;

    protected abstract boolean queryRecords(com.valsalia.sql.TableCursor cursor, int recordNumber, com.valsalia.sql.ByteBlock block, int[] indexes, Object[] keys, Object[] values, int[] options, boolean exact, int count, int flags, String s) throws java.sql.SQLException;

    protected abstract boolean lockRecords(com.valsalia.sql.TableCursor cursor, int recordNumber, boolean lock, int flags, String s) throws java.sql.SQLException;

    /**
     * queryCache and buildJoin skip a fetched row whenever this returns true.
     */
    protected abstract boolean hasDuplicate(byte[] record, int offset) throws java.sql.SQLException;

    public com.valsalia.concurrent.DbFile getLockHandle() {
        return this.dbFile;
    }

    /**
     * dbFile must not be null, because its base name is read for the superclass before the field
     * is assigned.
     */
    protected BaseTable(String name, com.valsalia.concurrent.DbFile dbFile, int option, int flags, int size, int limit) throws java.sql.SQLException {
        super(name, dbFile.getBaseName(), option, flags, size, limit);
        this.dbFile = dbFile;
    }

    /**
     * Together with getRecordLength, this gives the byte region that lockRecordAt locks for a
     * record number, where 0 is the header.
     */
    protected abstract long getRecordStart(int recordNumber) throws java.sql.SQLException;

    protected abstract long getRecordLength(int recordNumber) throws java.sql.SQLException;

    protected abstract com.valsalia.concurrent.FileAccessBase newLockFactory() throws java.sql.SQLException;

    /**
     * Returns a new region when the map has no region for this record or the region there belongs
     * to another owner. In the second case the new region replaces that entry. Returns null when
     * owner already holds the record, which unlockRecord accepts without doing anything. Any
     * SQLException from sizing or creating the region is reported as a lock conflict, with "Table
     * header" used for record 0.
     */
    protected com.valsalia.concurrent.FileRegion lockRecordAt(Object owner, int recordNumber, boolean exclusive, int timeout) throws java.sql.SQLException {
        try {
            com.valsalia.concurrent.FileRegion fileRegion = (com.valsalia.concurrent.FileRegion)this.recordLocks.get(recordNumber);
            if (fileRegion == null || fileRegion.getOwner() != owner) {
                fileRegion = this.newLockFactory().createRegion(owner, this.getRecordStart(recordNumber), this.getRecordLength(recordNumber), exclusive, timeout);
                this.recordLocks.put(recordNumber, fileRegion);
                return fileRegion;
            }
            return null;
        }
        catch (java.sql.SQLException e) {
            throw com.valsalia.global.SQLState.SQLException(new StringBuffer().append(recordNumber == 0 ? "Table header " : new StringBuffer().append("Record of ").append(recordNumber).toString()).append(" in ").append(this.getObjectName()).append(" has been locked by another process").toString(), 270338);
        }
    }

    /**
     * Removes the map entry by value before releasing the region. A null region, as lockRecordAt
     * returns when the lock is already held, is ignored.
     */
    protected void unlockRecord(com.valsalia.concurrent.FileRegion fileRegion) throws java.sql.SQLException {
        if (fileRegion != null) {
            this.recordLocks.removeValue(fileRegion);
            com.valsalia.concurrent.FileRegion.release(fileRegion);
        }
    }

    /**
     * Any owner's lock on the record, or on the header (record 0), counts as locked.
     */
    protected boolean isLocked(int recordNumber) throws java.sql.SQLException {
        return this.recordLocks.get(recordNumber) != null || this.recordLocks.get(0) != null;
    }

    /**
     * Returns false at once when transaction holds this record's region, but a header lock held by
     * that same transaction still makes it wait. Returns true if the lock is still there when the
     * timeout runs out. For example, timeout 12 sleeps three times as it counts down to 7, 2 and
     * -3, then returns true. Interrupts are ignored and polling goes on.
     */
    protected boolean waitForRecord(com.valsalia.sql.TransactionManager transaction, int recordNumber, int timeout) throws java.sql.SQLException {
        com.valsalia.concurrent.FileRegion fileRegion = (com.valsalia.concurrent.FileRegion)this.recordLocks.get(recordNumber);
        if (fileRegion != null && fileRegion.getOwner() == transaction) {
            return false;
        }
        // Poll in 5 ms steps until the record and the header are free or the timeout runs out.
        while (this.isLocked(recordNumber)) {
            if (timeout <= 0) {
                return true;
            }
            timeout -= 5;
            try {
                Thread.sleep(5L);
            }
            catch (InterruptedException e) {
            }
        }
        return false;
    }

    /**
     * The key is the four-byte record number that intToBytes produces in collectRows, decoded back
     * to an int here.
     */
    protected boolean releaseLock(Object owner, byte[] key) {
        return this.releaseRecord(owner, com.valsalia.global.ByteUtil.bytesToInt(key));
    }

    /**
     * Releases the region only if owner holds it; a region of another owner is put back. Remove
     * and re-put happen under the recordLocks lock, so threads synchronizing on it never see the entry
     * missing. Returns false only when the release itself fails, and true when nothing was held.
     */
    protected boolean releaseRecord(Object owner, int recordNumber) {
        com.valsalia.concurrent.FileRegion fileRegion;
        synchronized (this.recordLocks) {
            fileRegion = (com.valsalia.concurrent.FileRegion)this.recordLocks.remove(recordNumber);
            if (fileRegion != null && fileRegion.getOwner() != owner) {
                this.recordLocks.put(recordNumber, fileRegion);
                fileRegion = null;
            }
        }
        // The release runs after the monitor is left, so the file call does not block other map
        // users.
        if (fileRegion != null) {
            try {
                com.valsalia.concurrent.FileRegion.release(fileRegion);
            }
            catch (java.sql.SQLException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Drops every region held by the statement's owner, and stops notifying the statement if it is
     * a filtered result set.
     */
    protected void onEvent(com.valsalia.sql.AbstractStatement statement) {
        this.unlockAllFor(statement.owner);
        if (statement instanceof com.valsalia.sql.FilteredResultSet) {
            this.removeListener((com.valsalia.sql.FilteredResultSet)statement);
        }
    }

    /**
     * Loops over a snapshot of the regions because unlockRecord removes entries from the map while
     * the loop runs. A failed release is ignored so the remaining regions are still handled.
     */
    protected void unlockAllFor(Object owner) {
        Object[] regions = this.recordLocks.valueArray();
        for (int index = 0; index < regions.length; index++) {
            com.valsalia.concurrent.FileRegion fileRegion = (com.valsalia.concurrent.FileRegion)regions[index];
            if (fileRegion == null || fileRegion.getOwner() != owner) continue;
            try {
                this.unlockRecord(fileRegion);
            }
            catch (java.sql.SQLException e) {
            }
        }
    }

    public int getOpenCount() {
        return getLockCount();
    }

    /** The width of a record image. */
    public abstract int getRecordSize();

    public boolean isFree() {
        // A table that still holds any record lock is not free, even when the superclass says it
        // is.
        return super.isFree() && this.recordLocks.size() == 0;
    }

    /**
     * The regions are taken out and cleared under the monitor, then released outside it, and each
     * failure is ignored. The listeners and callbacks lists are cleared without taking their own
     * monitors.
     */
    public void recycle() throws java.sql.SQLException {
        super.recycle();
        Object[] regions;
        synchronized (this.recordLocks) {
            regions = this.recordLocks.valueArray();
            this.recordLocks.clear();
        }
        for (int index = 0; index < regions.length; index++) {
            try {
                com.valsalia.concurrent.FileRegion.release((com.valsalia.concurrent.FileRegion)regions[index]);
            }
            catch (java.sql.SQLException e) {
            }
        }
        this.listeners.clear();
        this.callbacks.clear();
    }

    /**
     * Adds nothing for a closed table. Keys and values are taken under one hold of the monitor so
     * their positions match, and each lock becomes one TableRecord carrying its owner and record
     * number.
     */
    public void collectRows(Vector vector) throws java.sql.SQLException {
        if (this.isClosed()) {
            return;
        }
        int[] recordNumbers;
        Object[] regions;
        synchronized (this.recordLocks) {
            recordNumbers = this.recordLocks.keyArray();
            regions = this.recordLocks.valueArray();
        }
        for (int index = 0; index < recordNumbers.length; index++) {
            com.valsalia.sql.TableRecord tableRecord = new com.valsalia.sql.TableRecord(((com.valsalia.concurrent.FileRegion)regions[index]).getOwner(), this, com.valsalia.global.ByteUtil.intToBytes(recordNumbers[index]), recordNumbers[index], this.getLockDescription());
            vector.addElement(tableRecord);
        }
    }

    /**
     * Columns are the record number, then every stored column, then STATUS and LOCK. With 4 stored
     * columns that makes 7, with STATUS at index 5 and LOCK at 6. One record buffer is reused for
     * all rows, and a row whose record cannot be read keeps nulls in its stored columns.
     */
    protected java.sql.ResultSet buildResultSet(Vector vector, String s) throws java.sql.SQLException {
        com.valsalia.sql.common.ColumnBase[] columns = new com.valsalia.sql.common.ColumnBase[this.getStoredColumnCount() + 3];
        columns[0] = new ColumnInfo(null, 0, "RECORD NUMBER", 4, 1, 8, 0, s);
        for (int field = 0; field < this.getStoredColumnCount(); field++) {
            columns[field + 1] = this.getColumn(field);
        }
        columns[this.getStoredColumnCount() + 1] = new ColumnInfo(null, 0, "STATUS", 12, 1, 40, 0, s);
        columns[this.getStoredColumnCount() + 2] = new ColumnInfo(null, 0, "LOCK", 2000, 1, 40, 0, s);
        com.valsalia.global.ObjectList rows = new com.valsalia.global.ObjectList(vector.size());
        if (vector.size() > 0) {
            byte[] record = new byte[this.getRecordSize()];
            for (int index = 0; index < vector.size(); index++) {
                com.valsalia.sql.TableRecord tableRecord = (com.valsalia.sql.TableRecord)vector.elementAt(index);
                Object[] row = new Object[columns.length];
                row[0] = Integer.valueOf(tableRecord.ordinal);
                if (this.readRecords(null, tableRecord.ordinal, 1, record, 0) > 0) {
                    for (int field = 0; field < this.getStoredColumnCount(); field++) {
                        row[field + 1] = this.decodeValue(record, 0, columns[field + 1], 0, s);
                    }
                }
                row[this.getStoredColumnCount() + 1] = tableRecord.getUser();
                row[this.getStoredColumnCount() + 2] = tableRecord;
                rows.add((Object)row);
            }
        }
        return new com.valsalia.sql.CachedResultSet(columns, rows, true, 0, s);
    }

    /**
     * Returns a cached cursor when the SQL text of the expression with its evaluated value has
     * been seen before. Otherwise it builds one, either from record-number ranges when the name
     * maps to -1 or -2, or from encoded index bounds through queryRange. The finally block caches
     * the result under that key, and the cached value is null when an exception comes before any
     * cursor is built.
     */
    protected com.valsalia.sql.ColumnBase queryCache(com.valsalia.sql.RowGrid rowGrid, com.valsalia.sql.OptimizedExpr optimizedExpr, int option, int flags, String s, boolean optimize) throws java.sql.SQLException {
        this.checkOpen();
        Object value = com.valsalia.expr.BinaryExpr.evaluateIndexed(optimizedExpr.operator, optimizedExpr.right, 1, s);
        String key = com.valsalia.sql.OptimizedExpr.toSql(optimizedExpr, value);
        com.valsalia.sql.ColumnBase cursor = this.acquireEntry(key);
        if (cursor != null) {
            return cursor;
        }
        boolean rowidIndex = false;
        try {
            int indexNumber = this.fileHolder.get(optimizedExpr.name);
            if (indexNumber == -2 || indexNumber == -1) {
                rowidIndex = true;
                com.valsalia.rowset.IntScope intScope = null;
                if (value instanceof Number) {
                    // A single number becomes a scope within 1..getRecordCount() chosen by the
                    // operator.
                    intScope = com.valsalia.sql.IntScopeRowidList.scopeFor(1, this.getRecordCount(), optimizedExpr.operator, ((Number)value).intValue());
                } else if (value instanceof Object[]) {
                    // Non-numeric elements are skipped. For operator 35, numbers outside
                    // 1..recordCount are dropped too, so with 100 records the values {5, 0, 150,
                    // 7} keep only 5 and 7.
                    Object[] values = (Object[])value;
                    com.valsalia.global.IntList intList = new com.valsalia.global.IntList(values.length);
                    for (int index = 0; index < values.length; index++) {
                        if (values[index] instanceof Number) {
                            int intValue = ((Number)values[index]).intValue();
                            if (optimizedExpr.operator == 35) {
                                if (intValue > 0 && intValue <= this.getRecordCount()) {
                                    intList.add(intValue);
                                }
                            } else {
                                intList.add(intValue);
                            }
                        }
                    }
                    if (optimizedExpr.operator == 35 && intList.size() > 0) {
                        // one single-record range per value, as computeScope gives for IN
                        intScope = new com.valsalia.rowset.IntScope(intList.size());
                        for (int index = 0; index < intList.size(); index++)
                            intScope.add(intList.get(index), intList.get(index));
                    } else if (optimizedExpr.operator == 36 && intList.size() == 2 && intList.get(0) <= intList.get(1)) {
                        intScope = com.valsalia.sql.IntScopeRowidList.scopeForPair(1, this.getRecordCount(), optimizedExpr.operator, intList.get(0), intList.get(1));
                    }
                }
                // Any case that built no scope (another operator, no usable values, or a reversed
                // pair) yields an empty cached cursor.
                if (intScope == null) {
                    cursor = IndexedRows.empty(key);
                    return cursor;
                }
                cursor = IntScopeRowidList.fromScope(key, intScope);
                return cursor;
            }
            // A negative index number other than -1 and -2 is not a valid index here.
            if (indexNumber < 0) {
                throw com.valsalia.global.SQLState.SQLException("Inner error on query with index expression", 393216);
            }
            byte[][] keys;
            // keys holds a lower and an upper bound per value, so value i fills slots 2i and 2i+1,
            // and three values give six slots.
            if (optimizedExpr.operator == 36 || optimizedExpr.operator == 35) {
                Object[] values = (Object[])value;
                if (optimizedExpr.operator == 36) {
                    // For operator 36, comparison code 30 on the two values must give
                    // Boolean.TRUE, otherwise the result is empty.
                    Object inOrder = com.valsalia.expr.ExprUtil.evaluate(30, values[0], values[1], option, s);
                    if (!(inOrder instanceof Boolean) || !((Boolean)inOrder).booleanValue()) {
                        cursor = IndexedRows.empty(key);
                        return cursor;
                    }
                } else if (values.length == 0) {
                    cursor = IndexedRows.empty(key);
                    return cursor;
                }
                keys = new byte[values.length * 2][];
                for (int index = 0; index < values.length; index++) {
                    byte[][] bounds = this.encodeKey(indexNumber, values[index], s);
                    keys[index * 2 + 0] = bounds[0];
                    keys[index * 2 + 1] = bounds[1];
                }
            } else if (optimizedExpr.operator == 33) {
                // The encoded bounds are cut to the prefix length, so a 3-byte prefix against
                // 8-byte keys keeps only the first 3 bytes. A prefix longer than the key can match
                // nothing.
                byte[] prefix = (byte[])value;
                keys = this.encodeKey(indexNumber, prefix, s);
                if (prefix.length != keys[0].length) {
                    if (prefix.length >= keys[0].length) {
                        cursor = IndexedRows.empty(key);
                        return cursor;
                    }
                    keys[0] = com.valsalia.global.ArrayUtil.copyRange(keys[0], 0, prefix.length);
                    keys[1] = com.valsalia.global.ArrayUtil.copyRange(keys[1], 0, prefix.length);
                }
            } else {
                if (optimizedExpr.operator == 76 || optimizedExpr.operator == 82) {
                    // Operators 76 and 82 pass two null bounds to queryRange.
                    keys = new byte[2][];
                } else {
                    keys = this.encodeKey(indexNumber, value, s);
                }
            }
            if (optimize) {
                // Optimization stays on only for operator 25 with a fixed-width left side, or for
                // operator 32, and only when the table has fewer than 1,000,000 records.
                optimize &= (optimizedExpr.operator == 25 && !com.valsalia.expr.ExprUtil.isVariableWidth(com.valsalia.expr.ExprUtil.getByteSize(optimizedExpr.left)) || optimizedExpr.operator == 32) && this.getRecordCount() < 1000000;
            }
            cursor = this.queryRange(indexNumber, optimizedExpr, keys, key, flags, optimize);
            // Every candidate is checked again by fetching it into rowGrid, which must be a
            // ByteBlock. Rows that fail to read, are flagged as duplicates or do not match are
            // dropped, and the cursor type is kept.
            if (optimizedExpr.flagged) {
                com.valsalia.global.IntList matched = new com.valsalia.global.IntList(1000);
                ByteBlock byteBlock = (ByteBlock)rowGrid;
                cursor.reset();
                while (cursor.next()) {
                    if (!this.fetchRecord(null, cursor.currentValue(), byteBlock, 1, flags) || this.hasDuplicate(byteBlock.data, 0) || !com.valsalia.expr.ExprUtil.matches(optimizedExpr, option, s)) continue;
                    matched.add(cursor.currentValue());
                }
                cursor = new IndexedRows(key, matched, cursor.type);
            }
            return cursor;
        }
        finally {
            if (cursor != null) {
                // active is set from rowidIndex, so it is true only on the record-number path.
                cursor.active = rowidIndex;
            }
            this.storeEntry(key, cursor);
        }
    }

    /**
     * Applies the same per-row check as the flagged path of queryCache to every record number in
     * cursor, and returns the record numbers that pass as an IntList. The contents of rowGrid are
     * overwritten.
     */
    protected Object buildJoin(com.valsalia.sql.RowGrid rowGrid, com.valsalia.sql.ColumnBase cursor, com.valsalia.expr.BinaryExpr binaryExpr, int option, int flags, String s) throws java.sql.SQLException {
        ByteBlock byteBlock = (ByteBlock)rowGrid;
        com.valsalia.global.IntList intList = new com.valsalia.global.IntList(cursor.size());
        cursor.reset();
        while (cursor.next()) {
            if (!this.fetchRecord(null, cursor.currentValue(), byteBlock, 1, flags) || this.hasDuplicate(byteBlock.data, 0) || !com.valsalia.expr.ExprUtil.matches(binaryExpr, option, s)) continue;
            intList.add(cursor.currentValue());
        }
        return intList;
    }

    protected abstract byte[][] encodeKey(int indexNumber, Object value, String s) throws java.sql.SQLException;

    protected abstract com.valsalia.sql.ColumnBase queryRange(int indexNumber, com.valsalia.sql.OptimizedExpr optimizedExpr, byte[][] keys, String key, int flags, boolean optimize) throws java.sql.SQLException;

    public byte[] getHeader() {
        // A copy is returned, so callers cannot change the table's header bytes.
        byte[] copy = new byte[this.header.length];
        System.arraycopy(this.header, 0, copy, 0, this.header.length);
        return copy;
    }

    protected void updateRecord(com.valsalia.sql.TableCursor tableCursor, byte[] record, int offset, String s, Object[] values) throws java.sql.SQLException {
        // An update is a call to insertRecord with the new values.
        this.insertRecord(tableCursor, record, offset, s, values);
    }

    protected byte[] readRecordBytes(com.valsalia.sql.TableCursor tableCursor, byte[] record, int offset, String s) throws java.sql.SQLException {
        // Calls insertRecord with null values and returns its int result as bytes in the same
        // encoding that releaseLock decodes.
        return com.valsalia.global.ByteUtil.intToBytes(this.insertRecord(tableCursor, record, offset, s, null));
    }

    protected abstract void writeRecord(byte[] record, int offset, Object value, int flags, String s) throws java.sql.SQLException;

    protected abstract int insertRecord(com.valsalia.sql.TableCursor tableCursor, byte[] record, int offset, String s, Object[] values) throws java.sql.SQLException;

    public abstract boolean tryLock(com.valsalia.sql.CursorRow row) throws java.sql.SQLException;

    public abstract void unlock(com.valsalia.sql.CursorRow row) throws java.sql.SQLException;

    public abstract void setRowLock(com.valsalia.sql.CursorRow row, boolean lock) throws java.sql.SQLException;

    protected void onListenerEvent(com.valsalia.sql.AbstractStatement abstractStatement) {
        super.onListenerEvent(abstractStatement);
        // Only runs when some listener other than the triggering statement exists.
        if (this.listeners.size() > 1 || this.listeners.size() == 1 && this.listeners.get(0) != abstractStatement) {
            RecordBuffer recordBuffer = new RecordBuffer(this);
            if (this.listeners.size() > 0) {
                this.registerCallback(recordBuffer);
                synchronized (this.listeners) {
                    // Walks backwards while removing, and puts the triggering statement back at
                    // the end. For [A, S, B] with S as the statement, B moves to the buffer, S is
                    // re-added, then A moves, which leaves [S].
                    for (int index = this.listeners.size() - 1; index >= 0; index--) {
                        com.valsalia.sql.FilteredResultSet filteredResultSet = (com.valsalia.sql.FilteredResultSet)this.listeners.removeAt(index);
                        if (filteredResultSet == abstractStatement) {
                            this.listeners.addLast(filteredResultSet);
                        } else {
                            filteredResultSet.setFilter(recordBuffer);
                            recordBuffer.addListener(filteredResultSet);
                        }
                    }
                }
            }
        }
    }

    protected void addListener(com.valsalia.sql.FilteredResultSet filteredResultSet) {
        synchronized (this.listeners) {
            this.listeners.addLast(filteredResultSet);
        }
    }

    protected void removeListener(com.valsalia.sql.FilteredResultSet filteredResultSet) {
        synchronized (this.listeners) {
            this.listeners.removeFirstOccurrence(filteredResultSet);
        }
    }

    /**
     * Adds the buffer under the callbacks monitor, so notifyCallbacks will send it each later
     * change.
     */
    private void registerCallback(RecordBuffer recordBuffer) {
        synchronized (this.callbacks) {
            this.callbacks.add(recordBuffer);
        }
    }

    protected void removeCallback(RecordBuffer recordBuffer) {
        synchronized (this.callbacks) {
            this.callbacks.removeElement(recordBuffer);
        }
    }

    protected void notifyCallbacks(int recordNumber, byte[] record) {
        // Nothing is built when no buffer is registered. Otherwise one change object holding the
        // record number and bytes is shared by all buffers.
        if (this.callbacks.size() > 0) {
            com.valsalia.sql.IntObjectMap change = new com.valsalia.sql.IntObjectMap(recordNumber, record, null);
            synchronized (this.callbacks) {
                for (int index = 0; index < this.callbacks.size(); index++) {
                    ((RecordBuffer)this.callbacks.getRaw(index)).addItem(change);
                }
            }
        }
    }
}
