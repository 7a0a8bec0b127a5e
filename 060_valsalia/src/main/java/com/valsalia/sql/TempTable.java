/*
 * Layers pending row changes over a base table handled by ResultHandler, so reads, counts,
 * condition filtering and cursor movement see base rows with replacements applied, plus new rows
 * not yet stored. Entries are CompositeKeys keyed by row id. Non-negative ids in positiveRows
 * override the base row with that id, and negative ids handed out by nextTempId live in
 * negativeRows. In options.mode 1, negative rows taken out by a clear or a move are copied to
 * savedRows so cursors on them can still step. Lookups by id go through the shared probe
 * searchKey. Cursors order rows as base ids 1 up to the base count, followed by negativeRows in
 * list order.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.FileConfig;
import com.valsalia.encoder.BinaryOperation;
import com.valsalia.encoder.ExpressionOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.GlobalConstants;
import com.valsalia.global.IntSet;
import com.valsalia.global.RecordList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class TempTable extends ResultHandler {
    // rows not yet stored in the base table, keyed by negative ids
    private RecordList negativeRows = new RecordList();
    // pending replacements for rows of the base table
    private RecordList positiveRows = new RecordList();
    // negative rows kept after a clear so that open cursors can still reach them
    private RecordList savedRows = new RecordList();
    /**
     * A single reusable probe whose key field findIndex overwrites under a lock; its byte arrays
     * stay empty.
     */
    private CompositeKey searchKey = new CompositeKey(0, GlobalConstants.EMPTY_BYTES, GlobalConstants.EMPTY_BYTES);
    /**
     * Holds the next temporary id to issue. It starts at -1 and falls by one per nextTempId call,
     * so ids at or below it are unissued. invalidateCursor also stores it as an end marker.
     */
    private int tempRowCounter = -1;

    TempTable(ConnectionState connectionState, String string, QualifiedName qualifiedName, int n, FileConfig config) {
        super(connectionState, string, qualifiedName, n, config);
    }

    /**
     * Updates or adds by id sign. A matching entry already in the list keeps its identity and only
     * takes the new rightBytes, so a second putRecord for row 5 replaces the pending bytes instead
     * of adding a duplicate.
     */
    public void putRecord(CompositeKey key) {
        int n;
        if (key.key < 0) {
            n = this.negativeRows.indexOf(key);
            if (n >= 0) {
                ((CompositeKey) this.negativeRows.get(n)).rightBytes = key.rightBytes;
            } else {
                this.negativeRows.add(key);
            }
        } else {
            n = this.positiveRows.indexOf(key);
            if (n >= 0) {
                ((CompositeKey) this.positiveRows.get(n)).rightBytes = key.rightBytes;
            } else {
                this.positiveRows.add(key);
            }
        }
    }

    /**
     * For a negative id, the pending row is dropped outright. For a non-negative id, only an
     * existing override takes change.newBytes, and an id with no override is left alone.
     */
    public void applyChange(RowChange change) {
        int n;
        if (change.rowId < 0) {
            n = TempTable.findIndex(this.negativeRows, this.searchKey, change.rowId);
            if (n >= 0) {
                this.negativeRows.remove(n);
            }
        } else {
            n = TempTable.findIndex(this.positiveRows, this.searchKey, change.rowId);
            if (n >= 0) {
                ((CompositeKey) this.positiveRows.get(n)).rightBytes = change.newBytes;
            }
        }
    }

    protected static int findIndex(RecordList recordList, CompositeKey compositeKey, int n) {
        int n2;
        // Locking the shared probe keeps another thread from changing its key between the
        // assignment and the search. Callers treat any negative result as not found.
        synchronized (compositeKey) {
            compositeKey.key = n;
            n2 = recordList.indexOf(compositeKey);
        }
        return n2;
    }

    protected static CompositeKey findRecord(RecordList recordList, CompositeKey compositeKey, int n) {
        int n2 = TempTable.findIndex(recordList, compositeKey, n);
        return n2 >= 0 ? (CompositeKey) recordList.get(n2) : null;
    }

    /**
     * Looks in the list chosen by the id's sign. A non-negative id with no override falls back to
     * the base table. A negative id is searched again in savedRows and fails with an SQLException
     * if still missing. Exactly byArray.length bytes are copied, so the caller's array sets the
     * record length.
     */
    @Override
    public void getRecordBytes(int n, byte[] byArray) throws SQLException {
        CompositeKey compositeKey = TempTable.findRecord(n < 0 ? this.negativeRows : this.positiveRows, this.searchKey, n);
        if (compositeKey == null) {
            if (n >= 0) {
                super.getRecordBytes(n, byArray);
                return;
            }
            compositeKey = TempTable.findRecord(this.savedRows, this.searchKey, n);
            if (compositeKey == null) {
                throw SQLState.SQLException("Failed to go Record " + n + " of table " + this.getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
            }
        }
        System.arraycopy(compositeKey.rightBytes, 0, byArray, 0, byArray.length);
    }

    /**
     * savedRows are not counted; for example, 10 base rows and 2 negative rows give 12.
     */
    @Override
    public int getRowCount(boolean force) throws SQLException {
        return this.baseRowCount(force) + this.negativeRows.size();
    }

    /**
     * Turns a pending negative row into an override of the stored row rowChange.rowId by re-keying
     * the same CompositeKey and moving it to positiveRows. In mode 1 a copy under the old negative
     * id goes to savedRows first, because the re-keyed object no longer answers to that id. Ids
     * not found in negativeRows are ignored.
     */
    @Override
    protected void moveRecord(int n, RowChange rowChange) {
        int n2 = TempTable.findIndex(this.negativeRows, this.searchKey, n);
        if (n2 >= 0) {
            CompositeKey compositeKey = (CompositeKey) this.negativeRows.remove(n2);
            if (options.mode == 1) {
                this.savedRows.add(new CompositeKey(compositeKey.key, compositeKey.leftBytes, compositeKey.rightBytes));
            }
            compositeKey.key = rowChange.rowId;
            this.positiveRows.add(compositeKey);
        }
    }

    /**
     * In mode 1, negative rows are moved to savedRows before the lists are emptied, so a cursor
     * holding a negative id can keep stepping through them. Positive overrides are discarded in
     * every mode.
     */
    @Override
    public void clearCache() {
        if (options.mode == 1) {
            this.savedRows.addAll(this.negativeRows);
        }
        this.negativeRows.clear();
        this.positiveRows.clear();
    }

    /**
     * Does the same as clearCache, step for step.
     */
    @Override
    public void resetCache() {
        if (options.mode == 1) {
            this.savedRows.addAll(this.negativeRows);
        }
        this.negativeRows.clear();
        this.positiveRows.clear();
    }

    /**
     * Returns the id of a row whose encoded key equals byArray. A positive hint n is kept if it
     * has no override, or if its override is live, passes keySpec.filter and still encodes to
     * byArray. Otherwise n becomes 0, and positiveRows then negativeRows are scanned in list order
     * for the first live, passing, matching row. The result is 0 when nothing matches, and a
     * negative n is returned untouched.
     */
    @Override
    public int findMatchingRow(int n, byte[] byArray, RowReference rowReference, IndexKeySpec keySpec, int n2, String string) throws SQLException {
        CompositeKey compositeKey;
        Object object = null;
        if (n > 0) {
            compositeKey = TempTable.findRecord(this.positiveRows, this.searchKey, n);
            if (compositeKey != null) {
                if (this.recordFilter().isDeleted(compositeKey.rightBytes, 0)) {
                    n = 0;
                } else {
                    // The lock keeps the row bound to rowReference by setKey in place while the
                    // filter and key expression are evaluated against it.
                    synchronized (rowReference) {
                        rowReference.setKey(compositeKey.key, compositeKey.rightBytes, 0);
                        if (keySpec.filter == null || ExpressionOperators.toBooleanValue(keySpec.filter, n2, string)) {
                            object = ExpressionOperators.evaluate(keySpec.keyExpression, n2, string);
                        } else {
                            n = 0;
                        }
                    }
                    if (n > 0 && !ArrayUtil.bytesEqual(keySpec.encodeKey(object, string), byArray)) {
                        n = 0;
                    }
                }
            }
        }
        if (n == 0) {
            for (int i = 0; i < this.positiveRows.size(); ++i) {
                compositeKey = (CompositeKey) this.positiveRows.get(i);
                if (this.recordFilter().isDeleted(compositeKey.rightBytes, 0)) continue;
                synchronized (rowReference) {
                    rowReference.setKey(compositeKey.key, compositeKey.rightBytes, 0);
                    if (keySpec.filter != null && !ExpressionOperators.toBooleanValue(keySpec.filter, n2, string)) continue;
                    object = ExpressionOperators.evaluate(keySpec.keyExpression, n2, string);
                }
                if (!ArrayUtil.bytesEqual(keySpec.encodeKey(object, string), byArray)) continue;
                n = compositeKey.key;
                break;
            }
            if (n == 0) {
                for (int i = 0; i < this.negativeRows.size(); ++i) {
                    compositeKey = (CompositeKey) this.negativeRows.get(i);
                    if (this.recordFilter().isDeleted(compositeKey.rightBytes, 0)) continue;
                    synchronized (rowReference) {
                        rowReference.setKey(compositeKey.key, compositeKey.rightBytes, 0);
                        if (keySpec.filter != null && !ExpressionOperators.toBooleanValue(keySpec.filter, n2, string)) continue;

                        object = ExpressionOperators.evaluate(keySpec.keyExpression, n2, string);
                    }
                    if (!ArrayUtil.bytesEqual(keySpec.encodeKey(object, string), byArray)) continue;
                    n = compositeKey.key;
                    break;
                }
            }
        }
        return n;
    }

    /**
     * Loads one pending row into slot 0 of the buffer, copying recordLength bytes and marking a
     * range of one, so a condition evaluated at position 0 reads that row.
     */
    protected static void copyRecordTo(CompositeKey compositeKey, BlockBuffer blockBuffer) {
        blockBuffer.rowIds[0] = compositeKey.key;
        System.arraycopy(compositeKey.rightBytes, 0, blockBuffer.buffer, 0, blockBuffer.recordLength);
        blockBuffer.setRange(0, 1);
    }

    /**
     * Calls the superclass count directly, bypassing this class's getRowCount, which adds the
     * negative rows.
     */
    protected int baseRowCount(boolean force) throws SQLException {
        return super.getRowCount(force);
    }

    /**
     * savedRows are ignored, so a table whose only pending rows were saved by a clear counts as
     * empty.
     */
    protected boolean isEmpty() {
        return this.positiveRows.size() == 0 && this.negativeRows.size() == 0;
    }

    /**
     * With pending rows present, the first condition is evaluated through the overlay-aware
     * evaluateCondition. Each further condition in nArray then narrows the result, stopping early
     * once it is empty, and the first condition's join type is used at every step. Without pending
     * rows, the superclass handles the whole chain.
     */
    @Override
    protected ResultHandle resolveRecordChain(RowKeyInfo rowKeyInfo, Object[] objectArray, int[] nArray, int n) throws SQLException {
        if (this.isEmpty()) {
            return super.resolveRecordChain(rowKeyInfo, objectArray, nArray, n);
        }
        ColumnRef columnRef = (ColumnRef) objectArray[nArray[0]];
        CacheEntry cacheEntry = this.evaluateCondition(rowKeyInfo, columnRef, n, true);
        int n2 = columnRef.joinType;
        int n3 = 1;
        while (n3 < nArray.length && cacheEntry.size() != 0) {
            cacheEntry = this.chainValue(n2, (Cursor) rowKeyInfo, cacheEntry, (ColumnRef) objectArray[nArray[n3]], n);
            ++n3;
        }
        return cacheEntry.toResultHandle(columnRef.resultOption);
    }

    /**
     * Chooses, per step, between testing candidates one at a time and evaluating the condition in
     * full. For example, 5 candidates are each loaded and tested, while 20 are joined with a full
     * evaluation through StatementBinder.joinDistinctResults. The resulting index has a null name.
     */
    private final CacheEntry chainValue(int n, Cursor cursor, CacheEntry cacheEntry, ColumnRef columnRef, int n2) throws SQLException {
        String n3 = null;
        // small candidate sets are checked row by row instead of evaluating the next condition in full
        if (cacheEntry.size() <= 8) {
            IntSet intSet = this.collectMatches(cursor, cacheEntry, columnRef, n2);
            return new ExpressionIndex(n3, intSet, cacheEntry.context);
        }
        return StatementBinder.joinDistinctResults(n3, n, cacheEntry, this.evaluateCondition(cursor, columnRef, n2, true));
    }

    /**
     * Loads each candidate into the cursor as a single row. It is kept only if the load succeeds,
     * the row is not deleted, and the condition is true for it against tableAlias.
     */
    private IntSet collectMatches(Cursor cursor, CacheEntry cacheEntry, BinaryOperation binaryOperation, int n) throws SQLException {
        IntSet intSet = new IntSet(cacheEntry.size());
        cacheEntry.beforeFirst();
        while (cacheEntry.next()) {
            if (!this.fillCursor(cacheEntry.current(), cursor, 1) || this.recordFilter().isCursorDeleted(cursor, 0) || !ExpressionOperators.toBooleanValue(binaryOperation, n, tableAlias)) continue;
            intSet.add(cacheEntry.current());
        }
        return intSet;
    }

    /**
     * The superclass result covers base rows only, so it passes through filterRows to apply
     * pending overrides and add matching negative rows.
     */
    @Override
    protected CacheEntry evaluateCondition(RowKeyInfo rowKeyInfo, ColumnRef columnRef, int n, boolean bl) throws SQLException {
        CacheEntry cacheEntry = super.evaluateCondition(rowKeyInfo, columnRef, n, bl);
        return this.filterRows(cacheEntry, (BlockBuffer) rowKeyInfo, columnRef, tableAlias);
    }

    /**
     * Rebuilds a base result to agree with the pending rows. Base ids without an override are
     * kept, and ids whose override is deleted or no longer satisfies columnRef are dropped.
     * Overrides that now satisfy it are added, and matching live negative rows are appended. For
     * example, base result {3, 7}, with 7 now failing and an override of 9 now passing, becomes
     * {3, 9}.
     */
    protected CacheEntry filterRows(CacheEntry cacheEntry, BlockBuffer blockBuffer, ColumnRef columnRef, String string) throws SQLException {
        CompositeKey compositeKey;
        if (this.positiveRows.size() == 0 && this.negativeRows.size() == 0) {
            return cacheEntry;
        }
        // Each pending row is tested from slot 0 of this buffer, so the buffer is set to one row
        // at position 0.
        blockBuffer.position = 0;
        blockBuffer.count = 1;
        IntSet intSet = new IntSet(cacheEntry.size());
        if (this.positiveRows.size() > 0) {
            // stays true while the base result needs no adjustment
            boolean bl = true;
            cacheEntry.beforeFirst();
            while (cacheEntry.next()) {
                int n = cacheEntry.current();
                compositeKey = TempTable.findRecord(this.positiveRows, this.searchKey, n);
                if (compositeKey == null) {
                    intSet.add(n);
                    continue;
                }
                if (this.recordFilter().isDeleted(compositeKey.rightBytes, 0)) {
                    bl = false;
                    continue;
                }
                TempTable.copyRecordTo(compositeKey, blockBuffer);
                if (ExpressionOperators.toBooleanValue(columnRef, 0, string)) {
                    intSet.add(n);
                    continue;
                }
                bl = false;
            }
            for (int i = 0; i < this.positiveRows.size(); ++i) {
                compositeKey = (CompositeKey) this.positiveRows.get(i);
                if (intSet.indexOf(compositeKey.key) >= 0 || this.recordFilter().isDeleted(compositeKey.rightBytes, 0)) continue;
                TempTable.copyRecordTo(compositeKey, blockBuffer);
                if (!ExpressionOperators.toBooleanValue(columnRef, 0, string)) continue;
                bl = false;
                intSet.add(compositeKey.key);
            }
            // If nothing was dropped or added and there are no negative rows, the original entry
            // is returned and no new index is built.
            if (bl && this.negativeRows.size() == 0) {
                return cacheEntry;
            }
        } else {
            // With no overrides every base id passes; they are copied into the set so negative
            // rows can be added to it.
            cacheEntry.beforeFirst();
            while (cacheEntry.next()) {
                intSet.add(cacheEntry.current());
            }
        }
        if (this.negativeRows.size() > 0) {
            for (int i = 0; i < this.negativeRows.size(); ++i) {
                compositeKey = (CompositeKey) this.negativeRows.get(i);
                if (this.recordFilter().isDeleted(compositeKey.rightBytes, 0)) continue;
                TempTable.copyRecordTo(compositeKey, blockBuffer);
                if (!ExpressionOperators.toBooleanValue(columnRef, 0, string)) continue;
                intSet.add(compositeKey.key);
            }
        }
        return new ExpressionIndex(cacheEntry.name, intSet, cacheEntry.context);
    }

    /**
     * Post-decrement: the first call returns -1 and leaves the counter at -2.
     */
    @Override
    public int nextTempId() {
        return this.tempRowCounter--;
    }

    @Override
    protected int getCursorRowId(Cursor cursor) throws SQLException {
        return ((BlockBuffer) cursor).rowIds[cursor.position];
    }

    /**
     * Row id 0 with an empty block is the reset state; fillCursor with id 0 also leads here and
     * returns false.
     */
    @Override
    protected void resetCursor(Cursor cursor) {
        ((BlockBuffer) cursor).rowIds[0] = 0;
        cursor.position = 0;
        cursor.count = 0;
    }

    /**
     * Stores the next unissued temporary id as the first row id. moveCursor recognises this marker
     * and refuses any further forward step.
     */
    @Override
    protected void invalidateCursor(Cursor cursor) throws SQLException {
        ((BlockBuffer) cursor).rowIds[0] = this.tempRowCounter;
        cursor.position = 0;
        cursor.count = 0;
    }

    /**
     * Moves nn rows from the current position. Within the loaded block it only shifts position.
     * Otherwise it computes the target id from the first or last id in the block and refills from
     * there with fetchSize rows. Base ids step arithmetically, going past the base count maps into
     * negativeRows, and negative ids step by list index in negativeRows or, failing that,
     * savedRows.
     */
    @Override
    protected boolean moveCursor(Cursor cursor, int nn) throws SQLException {
        int n;
        int n2;
        RecordList recordList;
        int n3;
        int n4;
        BlockBuffer blockBuffer = (BlockBuffer) cursor;
        // stepping from the last known base row refreshes the base row count
        if (nn == 1 && this.getCursorRowId(blockBuffer) >= 0 && this.getCursorRowId(blockBuffer) == this.baseRowCount(false)) {
            this.baseRowCount(true);
        }
        // n4 is the target slot; only a slot outside 0 to count - 1 needs a refill.
        if ((n4 = nn + blockBuffer.position) < 0 || n4 >= blockBuffer.count) {
            if (n4 <= 0) {
                n = blockBuffer.rowIds[0];
                if (n < 0) {
                    recordList = this.negativeRows;
                    n3 = TempTable.findIndex(recordList, this.searchKey, n);
                    if (n3 < 0) {
                        recordList = this.savedRows;
                        n3 = TempTable.findIndex(recordList, this.searchKey, n);
                    }
                    if (n3 >= 0) {
                        n4 += n3;
                        // Stepping back before the first negative row lands just past the base
                        // table. With 10 base rows and a step of -1 from negativeRows[0], n4 is
                        // -1, n becomes 11, and the addition below yields row 10.
                        n = n4 >= 0 ? ((CompositeKey) recordList.get(n4)).key : this.baseRowCount(false) + 1;
                    } else {
                        n = this.baseRowCount(false) + 1;
                    }
                }
                // Going back from a base row: from row 3 at position 0, a step of -5 gives -2, so
                // the cursor is reset to before the first row.
                if (n > 0 && (n += n4) <= 0) {
                    this.resetCursor(blockBuffer);
                    return false;
                }
            } else {
                if (blockBuffer.count > 0) {
                    // Re-measures the step from the last loaded row. From a reset cursor,
                    // rowIds[0] is 0, so a step of 1 reaches row 1.
                    n4 -= blockBuffer.count - 1;
                    n2 = blockBuffer.rowIds[blockBuffer.count - 1];
                } else {
                    n2 = blockBuffer.rowIds[0];
                }
                if (n2 == this.tempRowCounter) {
                    this.invalidateCursor(blockBuffer);
                    return false;
                }
                if (n2 >= 0) {
                    n = n2 + n4;
                    if (n > this.getRowCount(false)) {
                        this.invalidateCursor(blockBuffer);
                        return false;
                    }
                    if (n > this.baseRowCount(false)) {
                        // Ids past the base count index into negativeRows: with 10 base rows,
                        // target 11 is negativeRows[0].
                        n = ((CompositeKey) this.negativeRows.get(n - this.baseRowCount(false) - 1)).key;
                    }
                } else {
                    recordList = this.negativeRows;
                    n3 = TempTable.findIndex(recordList, this.searchKey, n2);
                    if (n3 < 0) {
                        recordList = this.savedRows;
                        n3 = TempTable.findIndex(recordList, this.searchKey, n2);
                    }
                    if (n3 < 0) {
                        this.invalidateCursor(blockBuffer);
                        return false;
                    }
                    if ((n4 += n3) >= recordList.size()) {
                        this.invalidateCursor(blockBuffer);
                        return false;
                    }
                    n = ((CompositeKey) recordList.get(n4)).key;
                }
            }
        } else {
            n = blockBuffer.rowIds[n4];
            blockBuffer.position = n4;
            return true;
        }
        n2 = blockBuffer.fetchSize;
        return this.fillCursor(n, blockBuffer, n2);
    }

    @Override
    protected boolean fillCursor(int n, Cursor cursor, int n2) throws SQLException {
        if (n == 0) {
            this.resetCursor(cursor);
            return false;
        }
        // Ids above the total count, or at or below the next unissued temporary id, do not exist.
        if (n > this.getRowCount(false) || n <= this.tempRowCounter) {
            this.invalidateCursor(cursor);
            return false;
        }
        RecordList recordList = null;
        BlockBuffer blockBuffer = (BlockBuffer) cursor;
        if (n > 0) {
            // The base fetch is capped at the rows left in the base table. With 10 base rows, n =
            // 8 and n2 = 5, it loads 3 rows (8 to 10), and the two free slots below take
            // negativeRows[0] and [1].
            super.fillCursor(n, blockBuffer, n + n2 > this.baseRowCount(false) + 1 ? this.baseRowCount(false) + 1 - n : n2);
            if (blockBuffer.count > 0) {
                this.copyPositiveRows(n, blockBuffer);
            }
            // continue past the base table into the temporary rows
            if (n2 > blockBuffer.count) {
                int n3 = n2 - blockBuffer.count;
                if (n3 > this.negativeRows.size()) {
                    n3 = this.negativeRows.size();
                }
                for (int i = 0; i < n3; ++i) {
                    CompositeKey compositeKey = (CompositeKey) this.negativeRows.get(i);
                    blockBuffer.rowIds[blockBuffer.count] = compositeKey.key;
                    blockBuffer.setRecord(blockBuffer.count, compositeKey.rightBytes);
                    ++blockBuffer.count;
                }
            }
        } else {
            int n4;
            blockBuffer.position = 0;
            blockBuffer.count = 0;
            // A negative start reads consecutive entries of negativeRows, or of savedRows when the
            // id was moved there, up to n2 rows or the list's end.
            blockBuffer.setRange(0, n2);
            recordList = this.negativeRows;
            n4 = TempTable.findIndex(recordList, this.searchKey, n);
            if (n4 < 0) {
                recordList = this.savedRows;
                n4 = TempTable.findIndex(recordList, this.searchKey, n);
                if (n4 < 0) {
                    this.invalidateCursor(cursor);
                    return false;
                }
            }
            if (n2 > recordList.size() - n4) {
                n2 = recordList.size() - n4;
            }
            for (int i = 0; i < n2; ++i) {
                CompositeKey compositeKey = (CompositeKey) recordList.get(n4 + i);
                blockBuffer.rowIds[blockBuffer.count] = compositeKey.key;
                blockBuffer.setRecord(blockBuffer.count, compositeKey.rightBytes);
                ++blockBuffer.count;
            }
        }
        return blockBuffer.count > 0;
    }

    /**
     * Overlays pending replacement bytes on a freshly loaded base block. It treats slot i as row n
     * + i and writes recordLength bytes at offset i times recordLength.
     */
    protected void copyPositiveRows(int n, BlockBuffer blockBuffer) throws SQLException {
        if (this.positiveRows.size() > 0) {
            int n2 = blockBuffer.recordLength;
            for (int i = 0; i < blockBuffer.count; ++i) {
                CompositeKey compositeKey = TempTable.findRecord(this.positiveRows, this.searchKey, n + i);
                if (compositeKey == null) continue;
                System.arraycopy(compositeKey.rightBytes, 0, blockBuffer.buffer, i * n2, n2);
            }
        }
    }
}
