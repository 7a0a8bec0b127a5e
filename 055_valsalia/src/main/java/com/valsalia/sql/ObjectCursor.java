/*
 * Keeps a transaction's pending row changes for one table in memory and overlays them on the rows
 * the base TableCursor reads. A key that indexOfKey cannot find in the base goes to addedRecords,
 * and a key it can find goes to modifiedRecords. When connection.holdMode is 1, entries are also
 * kept in originalRecords so they stay reachable after the pending lists are cleared. Lookups,
 * counts, filtered cursors and row seeks consult the base first, then patch in or drop pending
 * rows, and every list search goes through the shared searchKey probe.
 */
package com.valsalia.sql;

import com.valsalia.bytes.ByteArrayList;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ExprOperators;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RemoteConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;

public class ObjectCursor extends TableCursor {
    /**
     * Pending rows whose key indexOfKey reports as absent from the base, in insertion order;
     * cursor merges and seeks place them after base rows.
     */
    private ObjectArrayList addedRecords = new ObjectArrayList();
    /**
     * Pending values for keys that exist in the base; their upperBound replaces the base value
     * when rows are read or filtered.
     */
    private ObjectArrayList modifiedRecords = new ObjectArrayList();
    /**
     * Filled only when connection.holdMode is 1, by hookBefore, hookAfter and updateRecord;
     * findRowValue and the seek methods fall back to it when a non-base key is not in
     * addedRecords.
     */
    private ObjectArrayList originalRecords = new ObjectArrayList();
    // Reusable probe for list lookups; callers synchronize on it while searching.
    private RecordKey searchKey = new RecordKey(null, RemoteConstants.EMPTY_BYTES, RemoteConstants.EMPTY_BYTES);
    /**
     * Base key index that the seek methods treat as the end boundary; only getPreviousRow changes
     * it, lowering it by one per call from -1.
     */
    private int beforeFirstMark = -1;

    ObjectCursor(TransactionContext transactionContext, String tableName, TableInfo tableInfo, int initialCapacity,
            CacheConfig cacheSize) {
        super(transactionContext, tableName, tableInfo, initialCapacity, cacheSize);
    }

    /**
     * The base index decides the list: an unknown key is a new row, a known key a modification. An
     * equal entry already in the list only has its upperBound replaced, so the list keeps at most
     * one entry per match and keeps the first object stored.
     */
    public void upsertRecord(RecordKey contract) {
        if (this.indexOfKey(contract.key) < 0) {
            int index = this.addedRecords.indexOf(contract);
            if (index >= 0)
                ((RecordKey) this.addedRecords.get(index)).upperBound = contract.upperBound;
            else
                this.addedRecords.add(contract);

        } else {
            int index = this.modifiedRecords.indexOf(contract);
            if (index >= 0)
                ((RecordKey) this.modifiedRecords.get(index)).upperBound = contract.upperBound;
            else
                this.modifiedRecords.add(contract);
        }
    }

    /**
     * Reverts or rewrites a pending entry by change.keyBytes2: a pending added row is dropped,
     * while a pending modification gets change.valueBytes as its new value. Keys with no pending
     * entry are left alone.
     */
    public void applyChange(BinaryRowCursor change) {
        if (this.indexOfKey(change.keyBytes2) < 0) {
            int index = ObjectCursor.findIndex(this.addedRecords, this.searchKey, change.keyBytes2);
            if (index >= 0)
                this.addedRecords.removeAt(index);
        } else {
            int index = ObjectCursor.findIndex(this.modifiedRecords, this.searchKey, change.keyBytes2);
            if (index >= 0)
                ((RecordKey) this.modifiedRecords.get(index)).upperBound = change.valueBytes;
        }
    }

    /**
     * The lock on the probe keeps the key assignment and the indexOf search together when callers
     * share one probe; the result is the list's indexOf, negative when absent.
     */
    protected static int findIndex(ObjectArrayList list, RecordKey tmpContract, byte[] key) {
        synchronized (tmpContract) {
            tmpContract.key = key;
            return list.indexOf(tmpContract);
        }
    }

    /**
     * Returns the stored list entry, not the probe, or null when absent.
     */
    protected static RecordKey findRecord(ObjectArrayList list, RecordKey tmpContract, byte[] key) {
        int index = ObjectCursor.findIndex(list, tmpContract, key);
        return index >= 0 ? (RecordKey) list.get(index) : null;
    }

    /**
     * A base key without a pending modification yields the caller's defValue. Any other key is
     * searched in addedRecords and then originalRecords, and a key found in neither raises
     * SQLException.
     */
    public byte[] findRowValue(byte[] key, byte[] defValue) throws SQLException {
        RecordKey record = ObjectCursor.findRecord(this.indexOfKey(key) < 0 ? this.addedRecords : this.modifiedRecords,
                this.searchKey, key);
        if (record == null) {
            if (this.indexOfKey(key) >= 0)
                return defValue;

            record = ObjectCursor.findRecord(this.originalRecords, this.searchKey, key);
            if (record == null)
                throw SQLState.SQLException("Failed to go Record " + ValueConverter.asString(key, null) + " of table "
                        + this.getTable() + "! For more information, please use SQLException.getNextException().",
                        393216);

        }

        // The value is handed back through ArrayUtil.copyOf rather than as the stored array
        // itself.
        return ArrayUtil.copyOf(record.upperBound);
    }

    /**
     * Modified rows replace base rows and leave the count unchanged, so only added rows are
     * counted on top; for example, 10 base rows plus 2 added rows gives 12.
     */
    public int countRows(boolean forceRecount) throws SQLException {
        return this.countBaseRows(forceRecount) + this.addedRecords.size();
    }

    /**
     * Only a key pending in addedRecords is moved: the entry leaves addedRecords, is rekeyed to
     * changeData.keyBytes2 and joins modifiedRecords.
     */
    protected void updateRecord(byte[] key, BinaryRowCursor changeData) {
        int index = ObjectCursor.findIndex(this.addedRecords, this.searchKey, key);
        if (index >= 0) {
            RecordKey recordKey = (RecordKey) this.addedRecords.removeAt(index);
            if (this.connection.holdMode == 1)
                this.originalRecords.add(new RecordKey(recordKey.key, recordKey.lowerBound, recordKey.upperBound));

            // The same RecordKey object is rekeyed, so the holdMode snapshot above must be taken
            // before this line.
            recordKey.key = changeData.keyBytes2;
            this.modifiedRecords.add(recordKey);
        }
    }

    /**
     * Clears both pending lists; with holdMode 1, added rows are first copied into originalRecords
     * so lookups and seeks can still reach them. hookAfter performs the same steps.
     */
    public void hookBefore() {
        if (this.connection.holdMode == 1)
            this.originalRecords.addAll(this.addedRecords);

        this.addedRecords.clear();
        this.modifiedRecords.clear();
    }

    public void hookAfter() {
        if (this.connection.holdMode == 1)
            this.originalRecords.addAll(this.addedRecords);

        this.addedRecords.clear();
        this.modifiedRecords.clear();
    }

    /**
     * Returns the key of the first live pending row that passes converter.filterExpr and whose
     * converted value equals value. The given key is tried first when it has a pending
     * modification. A given key without one is returned unchanged. Otherwise modified rows are
     * scanned before added rows, and null means no match.
     */
    public byte[] findMatchingRow(byte[] key, byte[] value, RowLocator2 locator, BinaryConverter converter,
            int repeatCount, String hashCode) throws SQLException {
        // Holds the expression value of the last candidate row that passed the filter.
        Object value2 = null;
        if (key != null) {
            RecordKey recordKey = ObjectCursor.findRecord(this.modifiedRecords, this.searchKey, key);
            if (recordKey != null) {
                // A pending delete of the given key sends the search to the full scan below.
                if (this.getBackend().isDeletedRecord(recordKey.upperBound))
                    key = null;
                else {
                    // Held from setBookmark through the expression calls so the bookmark the
                    // expressions run against is not replaced between them.
                    synchronized (locator) {
                        locator.setBookmark(recordKey.key, recordKey.upperBound);
                        if (converter.filterExpr != null
                                && !ExprOperators.evaluateBoolean(converter.filterExpr, repeatCount, hashCode))
                            key = null;
                        else
                            value2 = ExprOperators.evaluate(converter.valueExpr, repeatCount, hashCode);

                    }

                    // A row that passes the filter but converts to different bytes also falls
                    // through to the scan.
                    if (key != null && ArrayUtil.compareBytes(converter.convertToBytes(value2, hashCode), value) != 0)
                        key = null;

                }
            }
        }

        // Scan order is live modified rows first, then live added rows; the first whose filter
        // passes and whose converted value byte-compares equal to value wins.
        if (key == null) {
            for (int i = 0; i < this.modifiedRecords.size(); ++i) {
                RecordKey recordKey = (RecordKey) this.modifiedRecords.get(i);
                if (!this.getBackend().isDeletedRecord(recordKey.upperBound)) {
                    synchronized (locator) {
                        locator.setBookmark(recordKey.key, recordKey.upperBound);
                        // The continue leaves the synchronized block, so the lock is released
                        // before the next row.
                        if (converter.filterExpr != null
                                && !ExprOperators.evaluateBoolean(converter.filterExpr, repeatCount, hashCode))
                            continue;

                        value2 = ExprOperators.evaluate(converter.valueExpr, repeatCount, hashCode);
                    }

                    if (ArrayUtil.compareBytes(converter.convertToBytes(value2, hashCode), value) == 0) {
                        key = recordKey.key;
                        break;
                    }
                }
            }

            if (key == null)
                for (int i = 0; i < this.addedRecords.size(); ++i) {
                    RecordKey record = (RecordKey) this.addedRecords.get(i);
                    if (!this.getBackend().isDeletedRecord(record.upperBound)) {
                        synchronized (locator) {
                            locator.setBookmark(record.key, record.upperBound);
                            if (converter.filterExpr != null
                                    && !ExprOperators.evaluateBoolean(converter.filterExpr, repeatCount, hashCode))
                                continue;

                            value2 = ExprOperators.evaluate(converter.valueExpr, repeatCount, hashCode);
                        }

                        // Added rows return at once; a modified match sets key and breaks, so the
                        // added scan is skipped.
                        if (ArrayUtil.compareBytes(converter.convertToBytes(value2, hashCode), value) == 0)
                            return record.key;

                    }
                }

        }

        return key;
    }

    /**
     * Puts a pending row's key and value into slot 0 of the buffer, ready for the filter
     * evaluation that follows in mergeChangesInto.
     */
    protected static void loadRecord(RecordKey key, BinaryRowBuffer2 compareService) {
        compareService.backupValues[0] = key.key;
        compareService.setValue(0, key.upperBound);
    }

    /**
     * Base count without added rows; countRows builds on it.
     */
    protected int countBaseRows(boolean forceRecount) throws SQLException {
        return super.countRows(forceRecount);
    }

    protected boolean isEmptyChanges() {
        return this.modifiedRecords.size() == 0 && this.addedRecords.size() == 0;
    }

    /**
     * With no pending changes the base handles the query. Otherwise the node at ints[0] opens a
     * merged cursor, and each further node in ints narrows it, stopping early once the result is
     * empty; the stream opens with the first node's priority.
     */
    protected RowListCursor openCursorWithParams(GridBuffer compareService, Object[] expressionNodes, int[] ints,
            int transactionContext) throws SQLException {
        if (this.isEmptyChanges())
            return super.openCursorWithParams(compareService, expressionNodes, ints, transactionContext);

        ExpressionNode2 first = (ExpressionNode2) expressionNodes[ints[0]];
        ChunkedSource result = this.openCursor(compareService, first, transactionContext, true);
        int prefix = first.prefix;

        for (int i = 1; i < ints.length && result.size() != 0; ++i)
            result = this.combineResults(prefix, compareService, result,
                    (ExpressionNode2) expressionNodes[ints[i]], transactionContext);

        return result.openStream(first.priority);
    }

    /**
     * Sources of at most 8 rows are checked row by row against the filter; larger ones go to
     * SqlExecutor.joinSources with a fresh merged cursor for the filter. The name passed on is
     * null.
     */
    private final ChunkedSource combineResults(int prefix, GridBuffer compareService, ChunkedSource source,
            ExpressionNode2 filter, int transactionContext) throws SQLException {
        String name = null;
        if (source.size() <= 8) {
            ByteArrayList matches = this.collectMatches((BinaryRowBuffer2) compareService, source, filter,
                    transactionContext);
            return new ChunkedBlob(name, matches, source.mode);
        }
        return SqlExecutor.joinSources(name, prefix, source,
                this.openCursor(compareService, filter, transactionContext, true));
    }

    /**
     * Loads each source key into the buffer one row at a time and keeps the rows whose value is
     * not a pending delete and for which keyExpr is true; the result list is presized to the
     * source size.
     */
    private ByteArrayList collectMatches(BinaryRowBuffer2 backend, ChunkedSource offsets, BinaryExpr keyExpr,
            int context) throws SQLException {
        ByteArrayList result = new ByteArrayList(offsets.size());
        offsets.rewind();
        while (offsets.next()) {
            byte[] read = offsets.readChunk();
            if (this.seekKeyIn(read, backend, 1) && !this.getBackend().isDeletedRecord(backend.values2[0])
                    && ExprOperators.evaluateBoolean(keyExpr, context, this.cursorName))
                result.add(offsets.readChunk());
        }
        return result;
    }

    /**
     * Every base cursor result passes through mergeChangesInto, so callers see pending changes.
     */
    protected ChunkedSource openCursor(GridBuffer context, ExpressionNode2 filter, int limit, boolean chunked)
            throws SQLException {
        return this.mergeChangesInto(
                super.openCursor(context, filter, limit, chunked), (BinaryRowBuffer2) context, filter, this.cursorName);
    }

    /**
     * Returns source itself when no pending change alters it, otherwise a new ChunkedBlob.
     * Example: base rows A and B; A is modified so the filter now fails, C is modified so it now
     * passes, and D is added and passes. The result is B, C, D.
     */
    protected ChunkedSource mergeChangesInto(ChunkedSource source, BinaryRowBuffer2 compareService,
            ExpressionNode2 filter, String hashCode) throws SQLException {
        if (this.modifiedRecords.size() == 0 && this.addedRecords.size() == 0)
            return source;

        // The final count is 1, since loadRecord fills only slot 0.
        compareService.count = 0;
        compareService.count = 1;
        ByteArrayList offsets = new ByteArrayList(source.size());
        if (this.modifiedRecords.size() > 0) {
            // Stays true only while no base row is dropped and no modified row is appended.
            boolean unchanged = true;
            source.rewind();
            while (source.next()) {
                byte[] bytes = source.readChunk();
                RecordKey modified = ObjectCursor.findRecord(this.modifiedRecords, this.searchKey, bytes);
                if (modified != null) {
                    if (this.getBackend().isDeletedRecord(modified.upperBound)) {
                        unchanged = false;
                        continue;
                    }

                    ObjectCursor.loadRecord(modified, compareService);
                    if (!ExprOperators.evaluateBoolean(filter, 0, hashCode)) {
                        unchanged = false;
                        continue;
                    }
                }

                // Base rows without a pending change, and modified rows that still pass, keep
                // their place.
                offsets.add(bytes);
            }

            // Modified rows not taken from the source, such as rows the base filter did not match,
            // are appended if they are live and now pass.
            for (int i = 0; i < this.modifiedRecords.size(); ++i) {
                RecordKey record = (RecordKey) this.modifiedRecords.get(i);
                if (offsets.indexOf(record.key) < 0 && !this.getBackend().isDeletedRecord(record.upperBound)) {
                    ObjectCursor.loadRecord(record, compareService);
                    if (ExprOperators.evaluateBoolean(filter, 0, hashCode)) {
                        unchanged = false;
                        offsets.add(record.key);
                    }
                }
            }

            // If nothing was dropped or appended and there are no added rows, the original source
            // is reused as is.
            if (unchanged && this.addedRecords.size() == 0)
                return source;
        }

        // Added rows go last, in insertion order, if they are live and pass the filter.
        if (this.addedRecords.size() > 0) {
            for (int i = 0; i < this.addedRecords.size(); ++i) {
                RecordKey record = (RecordKey) this.addedRecords.get(i);
                if (!this.getBackend().isDeletedRecord(record.upperBound)) {
                    ObjectCursor.loadRecord(record, compareService);
                    if (ExprOperators.evaluateBoolean(filter, 0, hashCode))
                        offsets.add(record.key);

                }
            }
        }

        return new ChunkedBlob(source.name, offsets, source.mode);
    }

    /**
     * Post-decrement: returns the key at the current mark, then lowers the mark. The first call
     * reads index -1 and leaves the mark at -2.
     */
    public byte[] getPreviousRow() {
        return this.getKeyAt(this.beforeFirstMark--);
    }

    /**
     * The handler must be an IntArrayBuffer; reads the key index at its current count.
     */
    protected int getRowIndex(ByteBlock handler) throws SQLException {
        return ((IntArrayBuffer) handler).keyIndexes[handler.count];
    }

    /**
     * Leaves count at 0, so seekKeyIn reports no rows, while slot 0 keeps the boundary key so a
     * later seek can restart from it.
     */
    protected void resetToFirstKey(BinaryRowBuffer2 compareService) throws SQLException {
        compareService.backupValues[0] = this.getFirstKey();
        compareService.count = 0;
        compareService.count = 0;
    }

    /**
     * Same as resetToFirstKey, but the boundary is the key at beforeFirstMark.
     */
    protected void resetToLastKey(BinaryRowBuffer2 compareService) throws SQLException {
        compareService.backupValues[0] = this.getKeyAt(this.beforeFirstMark);
        compareService.count = 0;
        compareService.count = 0;
    }

    /**
     * Moves direction rows from the current position, with count serving as both position and row
     * count, then reloads rows there. A move landing inside the buffered rows only updates count.
     * Backward moves start from the slot 0 key and forward moves from the last buffered key;
     * crossing the first or last boundary resets the buffer and returns false.
     */
    protected boolean seekKey(BinaryRowBuffer2 compareService, int direction) throws SQLException {
        int offset = direction + compareService.count;
        byte[] bytes;
        if (offset >= 0 && offset < compareService.count) {
            compareService.count = offset;
            bytes = compareService.backupValues[compareService.count];
            return true;
        }

        // Backward: a pending anchor first moves through its own list, and stepping before index 0
        // of that list continues back from the last base key.
        if (offset <= 0) {
            bytes = compareService.backupValues[0];
            if (this.indexOfKey(bytes) < 0) {
                ObjectArrayList list = this.addedRecords;
                int index = ObjectCursor.findIndex(this.addedRecords, this.searchKey, bytes);
                if (index < 0) {
                    index = ObjectCursor.findIndex(this.originalRecords, this.searchKey, bytes);
                    list = this.originalRecords;
                }

                if (index >= 0) {
                    // For example, an anchor at index 3 with offset -2 lands on index 1, while
                    // offset -5 gives -2 and moves into the base.
                    offset += index;
                    if (offset >= 0)
                        bytes = ((RecordKey) list.get(offset)).key;
                    else {
                        // == compares references, so the boundary is seen only when fetchBytes
                        // returns the very array that getFirstKey returns.
                        bytes = this.fetchBytes(this.getLastKey(), -1);
                        if (bytes == this.getFirstKey()) {
                            this.resetToFirstKey(compareService);
                            return false;
                        }

                        ++offset;
                    }
                } else {
                    bytes = this.fetchBytes(this.getLastKey(), -1);
                    if (bytes == this.getFirstKey()) {
                        this.resetToFirstKey(compareService);
                        return false;
                    }

                    ++offset;
                }
            }

            // For a base key, fetchBytes moves the remaining offset within the base.
            if (this.indexOfKey(bytes) > 0) {
                bytes = this.fetchBytes(bytes, offset);
                if (bytes == this.getFirstKey()) {
                    this.resetToFirstKey(compareService);
                    return false;
                }
            }
        } else {
            // Forward: the offset is rebased on the last buffered row. For example, count 3 and
            // direction 2 give offset 5, reduced to 3 counted from the key in slot 2.
            if (compareService.count > 0) {
                offset -= compareService.count - 1;
                bytes = compareService.backupValues[compareService.count - 1];
            } else
                bytes = compareService.backupValues[0];

            if (this.indexOfKey(bytes) == this.beforeFirstMark) {
                this.resetToLastKey(compareService);
                return false;
            }

            // Steps through base keys one at a time. If the last base key stops the walk, the
            // leftover offset indexes addedRecords from 1, so leftover 1 picks the first added
            // row, and a leftover above addedRecords.size() is past the end.
            if (this.indexOfKey(bytes) >= 0) {
                while (offset > 0) {
                    bytes = this.fetchBytes(bytes, 1);
                    if (bytes == this.getLastKey())
                        break;

                    --offset;
                }

                if (bytes == this.getLastKey()) {
                    if (offset > this.addedRecords.size()) {
                        this.resetToLastKey(compareService);
                        return false;
                    }

                    bytes = ((RecordKey) this.addedRecords.get(offset - 1)).key;
                }
            } else {
                // A pending anchor moves forward within addedRecords or, failing that,
                // originalRecords; running past that list's end resets to the end boundary.
                ObjectArrayList list = this.addedRecords;
                int index = ObjectCursor.findIndex(this.addedRecords, this.searchKey, bytes);
                if (index < 0) {
                    index = ObjectCursor.findIndex(this.originalRecords, this.searchKey, bytes);
                    list = this.originalRecords;
                }

                if (index < 0) {
                    this.resetToLastKey(compareService);
                    return false;
                }

                index += offset;
                if (index >= list.size()) {
                    this.resetToLastKey(compareService);
                    return false;
                }

                bytes = ((RecordKey) list.get(index)).key;
            }
        }

        // Reloads compareService.rows rows starting at the chosen key.
        return this.seekKeyIn(bytes, compareService, compareService.rows);
    }

    /**
     * Overwrites the value of each buffered row that has a pending modification with its pending
     * upperBound; other rows keep the base value.
     */
    protected void fillColumns(BinaryRowBuffer2 compareService) throws SQLException {
        if (this.modifiedRecords.size() > 0)
            for (int i = 0; i < compareService.count; ++i) {
                RecordKey tmpContract = ObjectCursor.findRecord(this.modifiedRecords, this.searchKey,
                        compareService.backupValues[i]);
                if (tmpContract != null)
                    compareService.setValue(i, tmpContract.upperBound);

            }

    }

    /**
     * Loads up to direction rows starting at key and returns whether any were loaded. A base key
     * uses the base seek, applies pending values and fills any shortfall from the start of
     * addedRecords. A pending key copies consecutive entries from addedRecords or originalRecords.
     */
    protected boolean seekKeyIn(byte[] key, BinaryRowBuffer2 compareService, int direction) throws SQLException {
        int keyIndex = this.indexOfKey(key);
        // Base index 0 is treated as the start boundary.
        if (keyIndex == 0) {
            this.resetToFirstKey(compareService);
            return false;
        }

        // An index at or below beforeFirstMark is past the end; while the mark is still -1, every
        // negative index stops here too.
        if (keyIndex <= this.beforeFirstMark) {
            this.resetToLastKey(compareService);
            return false;
        }

        if (keyIndex > 0) {
            super.seekKeyIn(key, compareService, direction);
            if (compareService.count > 0)
                this.fillColumns(compareService);

            // For example, with direction 5, 3 rows from the base and 1 added row, extra is 2,
            // capped to 1, giving 4 rows.
            if (direction > compareService.count) {
                int extra = direction - compareService.count;
                if (extra > this.addedRecords.size())
                    extra = this.addedRecords.size();

                for (int i = 0; i < extra; ++i) {
                    RecordKey record = (RecordKey) this.addedRecords.get(i);
                    compareService.backupValues[compareService.count] = ArrayUtil.copyOf(record.key);
                    compareService.setValue(compareService.count, record.upperBound);
                    ++compareService.count;
                }
            }
        } else {
            // For a pending key, the buffer is emptied and its first direction slots are cleared
            // before copying.
            compareService.count = 0;
            compareService.count = 0;
            compareService.clearRange(0, direction);
            ObjectArrayList list = this.addedRecords;
            int index = ObjectCursor.findIndex(this.addedRecords, this.searchKey, key);
            if (index < 0) {
                index = ObjectCursor.findIndex(this.originalRecords, this.searchKey, key);
                if (index < 0) {
                    this.resetToLastKey(compareService);
                    return false;
                }

                list = this.originalRecords;
            }

            // Copies at most the entries left after index; for example, a list of 4 with index 2
            // and direction 5 copies 2 rows.
            if (direction > list.size() - index)
                direction = list.size() - index;

            for (int i = 0; i < direction; ++i) {
                RecordKey record = (RecordKey) list.get(i + index);
                compareService.backupValues[compareService.count] = record.key;
                compareService.setValue(compareService.count, record.upperBound);
                ++compareService.count;
            }
        }

        return compareService.count > 0;
    }
}
