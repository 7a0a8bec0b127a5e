/*
 * Keeps a cursor's uncommitted row changes in memory on top of the stored rows served by
 * ResultCursor. New rows get negative temporary ids from a decreasing counter, edits to stored
 * rows are kept under their positive id, and new rows are also kept in deletedRows when the
 * owner's holdability is 1. Row reads, counts, navigation and index scans all consult these lists,
 * so callers see pending data layered over what super returns. Navigation orders rows as stored
 * ids 1..N followed by the new rows in list order, with 0 meaning before the first row and the
 * counter's value meaning after the last. Lookups by row id all go through one shared probe slot,
 * guarded by synchronizing on it.
 */
package com.valsalia.sql;

import com.valsalia.expr.Condition;
import com.valsalia.expr.ValueOps;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.IntList;
import com.valsalia.global.NullValues;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;
import com.valsalia.storage.DriverConfig;

import java.sql.SQLException;

public class TableCursor extends ResultCursor {

    // pending rows with negative temporary row ids
    private ObjectList newRows= new ObjectList();
    // pending changes to persistent rows
    private ObjectList modifiedRows= new ObjectList();
    /**
     * Holds new rows set aside by onOpen, onClose and moveRowToModified when holdability is 1;
     * nothing here removes from it, so fetchRecordData, moveRow and moveToRow can still resolve
     * those temporary ids.
     */
    private ObjectList deletedRows= new ObjectList();
    // reusable probe for looking up rows by id
    private CacheSlot searchKey= new CacheSlot(0, NullValues.NULL_BYTES, NullValues.NULL_BYTES);
    /**
     * Next temporary id to hand out: -1, then -2, and so on. After n ids it equals -(n+1), one
     * below every issued id, which is why moveAfterEnd stores it as the after-last marker and
     * moveToRow accepts only ids above it.
     */
    private int tempRowCounter= -1;

    TableCursor(TransactionManager transactionManager, String name, QualifiedName info, int kind, DriverConfig config) {
        super(transactionManager, name, info, kind, config);
    }

    /**
     * A negative id goes to newRows, any other id (including 0) to modifiedRows. If indexOf finds
     * an equal slot already listed, only its data reference is replaced, so the listed slot object
     * is kept and no second entry is added.
     */
    public void updateRecord(CacheSlot slot) {
        if (slot.rowId < 0) {
            int index= this.newRows.indexOf(slot);
            if (index >= 0) {
                ((CacheSlot)this.newRows.get(index)).data= slot.data;
            } else {
                this.newRows.add(slot);
            }
        } else {
            int index= this.modifiedRows.indexOf(slot);
            if (index >= 0) {
                ((CacheSlot)this.modifiedRows.get(index)).data= slot.data;
            } else {
                this.modifiedRows.add(slot);
            }
        }
    }

    /**
     * A negative record number drops that pending new row; a non-negative one replaces the listed
     * modified row's data with position.maxKey. Ids not present are ignored.
     */
    public void applyRowChange(CursorPosition position) {
        if (position.recordNumber < 0) {
            int index= locateRow(this.newRows, this.searchKey, position.recordNumber);
            if (index >= 0) {
                this.newRows.removeAt(index);
            }
        } else {
            int index= locateRow(this.modifiedRows, this.searchKey, position.recordNumber);
            if (index >= 0) {
                ((CacheSlot)this.modifiedRows.get(index)).data= position.maxKey;
            }
        }
    }

    /**
     * Sets the shared probe's rowId and lets indexOf compare it with the list's slots; the lock on
     * the probe stops another caller from overwriting the id between the set and the search.
     * Returns -1 when absent.
     */
    protected static int locateRow(ObjectList rows, CacheSlot probe, int rowId) {
        synchronized(probe) {
            probe.rowId= rowId;
            return rows.indexOf(probe);
        }
    }

    protected static CacheSlot findRow(ObjectList rows, CacheSlot probe, int rowId) {
        int index= locateRow(rows, probe, rowId);
        return index >= 0 ? (CacheSlot)rows.get(index) : null;
    }

    /**
     * Ids of 0 or more are searched in modifiedRows only and leave buffer untouched when absent.
     * Negative ids are searched in newRows, then deletedRows, and an SQLException is thrown if
     * neither has one. Exactly buffer.length bytes are copied, so slot.data must be at least that
     * long.
     */
    public void fetchRecordData(int rowId, byte[] buffer) throws SQLException {
        CacheSlot slot= findRow(rowId < 0 ? this.newRows : this.modifiedRows, this.searchKey, rowId);
        if (slot == null) {
            if (rowId >= 0) {
                return;
            }

            slot= findRow(this.deletedRows, this.searchKey, rowId);
            if (slot == null) {
                throw SQLState.SQLException("Failed to go Record " + rowId + " of table " + this.getName() + "! For more information, please use SQLException.getNextException().", 393216);
            }
        }

        System.arraycopy(slot.data, 0, buffer, 0, buffer.length);
    }

    /**
     * Modified rows replace stored ones and so add nothing; only pending new rows raise the count.
     */
    public int countRows(boolean refresh) throws SQLException {
        return this.getPersistentRowCount(refresh) + this.newRows.size();
    }

    /**
     * With holdability 1 a fresh slot keeps the old temporary id in deletedRows first, so that id
     * still resolves; the original slot is then renumbered to position.recordNumber and appended
     * to modifiedRows. Does nothing if the temporary id is not in newRows.
     */
    protected void moveRowToModified(int rowId, CursorPosition position) {
        int index= locateRow(this.newRows, this.searchKey, rowId);
        if (index >= 0) {
            CacheSlot slot= (CacheSlot)this.newRows.removeAt(index);
            if (this.owner.holdability == 1) {
                this.deletedRows.add(new CacheSlot(slot.rowId, slot.key, slot.data));
            }

            slot.rowId= position.recordNumber;
            this.modifiedRows.add(slot);
        }
    }

    /**
     * Drops all pending changes; with holdability 1 the new rows are first kept in deletedRows so
     * their temporary ids stay readable.
     */
    public void onOpen() {
        if (this.owner.holdability == 1) {
            this.deletedRows.addAll(this.newRows);
        }

        this.newRows.clear();
        this.modifiedRows.clear();
    }

    /**
     * Performs the same reset as onOpen.
     */
    public void onClose() {
        if (this.owner.holdability == 1) {
            this.deletedRows.addAll(this.newRows);
        }

        this.newRows.clear();
        this.modifiedRows.clear();
    }

    /**
     * Returns the id of a pending row whose key equals key, or 0 if none. A positive rowId is a
     * hint: if modifiedRows holds it, it is kept only when validateBlock is false, the filter
     * (when set) passes and the expression's key bytes equal key; otherwise it is cleared to 0. A
     * positive hint with no modified entry, or a negative rowId, is returned unchanged. With 0,
     * modifiedRows and then newRows are scanned and the first match wins.
     */
    public int findMatchingRow(int rowId, byte[] key, TableCursor2 context, KeyProvider keyProvider, int evalMode, String alias) throws SQLException {
        Object value= null;
        CacheSlot slot;
        if (rowId > 0) {
            slot= findRow(this.modifiedRows, this.searchKey, rowId);
            if (slot != null) {
                if (this.getCore().validateBlock(slot.data, 0)) {
                    rowId= 0;
                } else {
                    // Loading the row into context and evaluating filter and expression happen
                    // under context's lock, so no other thread can reload context in between; only
                    // the byte comparison runs outside it.
                    synchronized(context) {
                        context.setData(slot.rowId, slot.data, 0);
                        if (keyProvider.filter != null && !ValueOps.toBoolean(keyProvider.filter, evalMode, alias)) {
                            rowId= 0;
                        } else {
                            value= ValueOps.convertValue(keyProvider.expression, evalMode, alias);
                        }
                    }

                    if (rowId > 0) {
                        int comparison= ArrayUtils.compareBytes(keyProvider.getKeyBytes(value, alias), key);
                        if (comparison != 0) {
                            rowId= 0;
                        }
                    }
                }
            }
        }

        // Fallback scan, also reached when the hint failed. Rows where validateBlock is true are
        // skipped, and continue leaves the synchronized block, releasing the lock.
        if (rowId == 0) {
            for(int i= 0; i < this.modifiedRows.size(); ++i) {
                slot= (CacheSlot)this.modifiedRows.get(i);
                if (!this.getCore().validateBlock(slot.data, 0)) {
                    synchronized(context) {
                        context.setData(slot.rowId, slot.data, 0);
                        if (keyProvider.filter != null && !ValueOps.toBoolean(keyProvider.filter, evalMode, alias)) {
                            continue;
                        }

                        value= ValueOps.convertValue(keyProvider.expression, evalMode, alias);
                    }

                    int comparison= ArrayUtils.compareBytes(keyProvider.getKeyBytes(value, alias), key);
                    if (comparison == 0) {
                        rowId= slot.rowId;
                        break;
                    }
                }
            }

            // New rows are tried only if no modified row matched, so a modified row wins when both
            // match.
            if (rowId == 0) {
                for(int i= 0; i < this.newRows.size(); ++i) {
                    slot= (CacheSlot)this.newRows.get(i);
                    if (!this.getCore().validateBlock(slot.data, 0)) {
                        synchronized(context) {
                            context.setData(slot.rowId, slot.data, 0);
                            if (keyProvider.filter != null && !ValueOps.toBoolean(keyProvider.filter, evalMode, alias)) {
                                continue;
                            }

                            value= ValueOps.convertValue(keyProvider.expression, evalMode, alias);
                        }

                        int comparison= ArrayUtils.compareBytes(keyProvider.getKeyBytes(value, alias), key);
                        if (comparison == 0) {
                            rowId= slot.rowId;
                            break;
                        }
                    }
                }
            }
        }

        return rowId;
    }

    /**
     * Makes the pending row the record's single entry: id in values[0], sectorSize bytes of data,
     * and range 0..1 marked, ready for a condition to be evaluated against it.
     */
    protected static void copyRowToBuffer(CacheSlot slot, IntRecord record) {
        record.values[0]= slot.rowId;
        System.arraycopy(slot.data, 0, record.data, 0, record.sectorSize);
        record.markRange(0, 1);
    }

    protected int getPersistentRowCount(boolean refresh) throws SQLException {
        return super.countRows(refresh);
    }

    protected boolean hasNoChanges() {
        return this.modifiedRows.size() == 0 && this.newRows.size() == 0;
    }

    /**
     * Without pending changes the base plan is used. Otherwise the first condition's rows come
     * from prepareStatement, which already merges pending changes, and each further condition
     * narrows that set until it is empty or all are applied; the stream is taken at the first
     * condition's streamIndex.
     */
    protected ResultSetHandle prepareRow(BaseBuffer context, Object[] args, int[] argIndexes, int evalMode) throws SQLException {
        if (this.hasNoChanges()) {
            return super.prepareRow(context, args, argIndexes, evalMode);
        } else {
            ColumnRef first= (ColumnRef)args[argIndexes[0]];
            CacheEntry entries= this.prepareStatement(context, first, evalMode, true);
            int column= first.joinKind;

            for(int i= 1; i < argIndexes.length && entries.size() != 0; ++i) {
                entries= this.buildScanStep(column, (ByteColumnBuffer)context, entries, (ColumnRef)args[argIndexes[i]], evalMode);
            }

            return entries.getStream(first.streamIndex);
        }
    }

    /**
     * With more than 8 rows the condition's own row set is prepared, including pending changes,
     * and combined with entries by StatementUtils.combineSets on column. The entry name is always
     * null.
     */
    private final CacheEntry buildScanStep(int column, ByteColumnBuffer buffer, CacheEntry entries, ColumnRef ref, int evalMode) throws SQLException {
        String name= null;
        // small candidate sets are filtered row by row
        if (entries.size() <= 8) {
            IntList rows= this.collectMatchingRows(buffer, entries, ref, evalMode);
            return new DirectEntry(name, rows, entries.mode);
        } else {
            return StatementUtils.combineSets(name, column, entries, this.prepareStatement(buffer, ref, evalMode, true));
        }
    }

    /**
     * moveToRow runs first, loading the row into buffer as a single row, so isValidRecord and the
     * condition (evaluated against tableName) both test that row; an id is kept only if it loads,
     * isValidRecord is false and the condition is true.
     */
    private IntList collectMatchingRows(ByteColumnBuffer buffer, CacheEntry entries, Condition condition, int evalMode) throws SQLException {
        IntList rows= new IntList(entries.size());

        for(entries.reset(); entries.hasNext(); ) {
            int rowId= entries.next();
            if (this.moveToRow(rowId, buffer, 1) && !this.getCore().isValidRecord(buffer, 0) && ValueOps.toBoolean(condition, evalMode, this.tableName)) {
                rows.add(rowId);
            }
        }

        return rows;
    }

    /**
     * Every prepared scan passes through applyChangesToScan, so its row set reflects pending edits
     * and new rows.
     */
    protected CacheEntry prepareStatement(BaseBuffer context, ColumnRef ref, int evalMode, boolean flag) throws SQLException {
        CacheEntry entries= super.prepareStatement(context, ref, evalMode, flag);
        entries= this.applyChangesToScan(entries, (IntRecord)context, ref, this.tableName);
        return entries;
    }

    /**
     * Example: entries {3, 5}; modified row 5 no longer satisfies ref, modified row 7 now does,
     * and new row -1 does: the result is {3, 7, -1}. Each pending row is tested by copying it into
     * record; the original entries object is returned when nothing changed and there are no new
     * rows.
     */
    protected CacheEntry applyChangesToScan(CacheEntry entries, IntRecord record, ColumnRef ref, String alias) throws SQLException {
        if (this.modifiedRows.size() == 0 && this.newRows.size() == 0) {
            return entries;
        } else {
            // A one-row window at position 0 makes the row copied by copyRowToBuffer the current
            // one while ref is evaluated.
            record.position= 0;
            record.count= 1;
            IntList rows= new IntList(entries.size());
            if (this.modifiedRows.size() > 0) {
                boolean unchanged= true;
                entries.reset();

                while(entries.hasNext()) {
                    int rowId= entries.next();
                    CacheSlot slot= findRow(this.modifiedRows, this.searchKey, rowId);
                    if (slot != null) {
                        // Modified rows where validateBlock is true, or whose new data fails ref,
                        // are removed; ids without a pending edit pass through unchanged.
                        if (this.getCore().validateBlock(slot.data, 0)) {
                            unchanged= false;
                            continue;
                        }

                        copyRowToBuffer(slot, record);
                        if (!ValueOps.toBoolean(ref, 0, alias)) {
                            unchanged= false;
                            continue;
                        }
                    }

                    rows.add(rowId);
                }

                // modified rows that now match but were not in the original result
                for(int i= 0; i < this.modifiedRows.size(); ++i) {
                    CacheSlot slot= (CacheSlot)this.modifiedRows.get(i);
                    // rows.contains skips ids already kept from the original result, so none are
                    // added twice.
                    if (!rows.contains(slot.rowId) && !this.getCore().validateBlock(slot.data, 0)) {
                        copyRowToBuffer(slot, record);
                        if (ValueOps.toBoolean(ref, 0, alias)) {
                            unchanged= false;
                            rows.add(slot.rowId);
                        }
                    }
                }

                // unchanged stays true only if no row was dropped or added, letting the original
                // entries be returned as is.
                if (unchanged && this.newRows.size() == 0) {
                    return entries;
                }
            } else {
                // No modified rows: every original id is copied so new rows can be appended after
                // them.
                for(entries.reset(); entries.hasNext(); rows.add(entries.next())) {
                }
            }

            // New rows are appended after stored ones, in list order, when validateBlock is false
            // and they satisfy ref.
            if (this.newRows.size() > 0) {
                for(int i= 0; i < this.newRows.size(); ++i) {
                    CacheSlot slot= (CacheSlot)this.newRows.get(i);
                    if (!this.getCore().validateBlock(slot.data, 0)) {
                        copyRowToBuffer(slot, record);
                        if (ValueOps.toBoolean(ref, 0, alias)) {
                            rows.add(slot.rowId);
                        }
                    }
                }
            }

            // Keeps the original key and mode with the rewritten id list.
            return new DirectEntry(entries.key, rows, entries.mode);
        }
    }

    /**
     * Post-decrement: returns -1 first, then -2, leaving the counter one below the id just issued.
     */
    public int nextTempRowId() {
        return this.tempRowCounter--;
    }

    /**
     * Id of the row at the record's current position within its loaded block.
     */
    protected int getRowNumber(ByteColumnBuffer buffer) throws SQLException {
        IntRecord record= (IntRecord)buffer;
        return record.values[buffer.position];
    }

    /**
     * Before-first state: id 0 with an empty block, which moveRow later reads from values[0].
     */
    protected void resetRow(ByteColumnBuffer buffer) {
        IntRecord record= (IntRecord)buffer;
        record.values[0]= 0;
        record.position= 0;
        record.count= 0;
    }

    /**
     * After-last state: values[0] holds tempRowCounter, the value moveRow checks to stay past the
     * end.
     */
    protected void moveAfterEnd(ByteColumnBuffer buffer) throws SQLException {
        IntRecord record= (IntRecord)buffer;
        record.values[0]= this.tempRowCounter;
        record.position= 0;
        record.count= 0;
    }

    /**
     * Moves by offset in the combined order of stored rows followed by the listed temporary rows.
     * A target inside the loaded block only changes position; otherwise a new id is derived from
     * the first or last loaded id and loaded by moveToRow with record.blockSize. Leaving the range
     * sets the before-first or after-last state and returns false.
     */
    protected boolean moveRow(ByteColumnBuffer buffer, int offset) throws SQLException {
        IntRecord record= (IntRecord)buffer;
        // Stepping forward from the last stored row refreshes the stored count, so the checks
        // below use the current count.
        if (offset == 1 && this.getRowNumber(record) >= 0 && this.getRowNumber(record) + 1 == this.getPersistentRowCount(false)) {
            this.getPersistentRowCount(true);
        }

        int target= offset + record.position;
        if (target >= 0 && target < record.count) {
            record.position= target;
            int rowId= record.values[record.position];
            return true;
        }

        int rowId;
        // Backward from the block start. Example with 10 stored rows and new rows [-1, -2]: at -1
        // (index 0) with offset -1, target becomes -1, so rowId starts at 11 and then 11 + -1 =
        // 10, the last stored row.
        if (target <= 0) {
            rowId= record.values[0];
            if (rowId < 0) {
                ObjectList rows= this.newRows;
                int index= locateRow(rows, this.searchKey, rowId);
                if (index < 0) {
                    rows= this.deletedRows;
                    index= locateRow(rows, this.searchKey, rowId);
                }

                if (index >= 0) {
                    target += index;
                    if (target >= 0) {
                        rowId= ((CacheSlot)rows.get(target)).rowId;
                    } else {
                        // Stepping back before the first listed row continues from just past the
                        // stored rows; the addition below then lands on a stored id.
                        rowId= this.getPersistentRowCount(false) + 1;
                    }
                } else {
                    // A temporary id found in neither list is treated like the position just past
                    // the stored rows.
                    rowId= this.getPersistentRowCount(false) + 1;
                }
            }

            // Example: at row 3 with offset -5, rowId becomes -2, which is out of range, giving
            // the before-first state.
            if (rowId > 0) {
                rowId += target;
                if (rowId <= 0) {
                    this.resetRow(record);
                    return false;
                }
            }
        } else {
            // target becomes the number of steps past the last loaded row. Example: a 4-row block
            // at position 2 with offset 3 gives target 5, then 5 - 3 = 2 steps after values[3].
            int lastRowId;
            if (record.count > 0) {
                target -= record.count - 1;
                lastRowId= record.values[record.count - 1];
            } else {
                // Empty block: values[0] holds 0 from resetRow or the after-last marker; from 0,
                // offset 1 reaches row 1.
                lastRowId= record.values[0];
            }

            if (lastRowId == this.tempRowCounter) {
                this.moveAfterEnd(record);
                return false;
            }

            // Example with 10 stored rows and new rows [-1, -2]: from row 10, offset 2 gives 12,
            // within countRows, which maps to newRows[1], id -2.
            if (lastRowId >= 0) {
                rowId= lastRowId + target;
                if (rowId > this.countRows(false)) {
                    this.moveAfterEnd(record);
                    return false;
                }

                // past the persistent rows: continue into the pending new rows
                if (rowId > this.getPersistentRowCount(false)) {
                    rowId= ((CacheSlot)this.newRows.get(rowId - this.getPersistentRowCount(false) - 1)).rowId;
                }
            } else {
                // Already on a temporary id: step forward by list position within whichever list
                // holds the current id.
                ObjectList rows= this.newRows;
                int index= locateRow(rows, this.searchKey, lastRowId);
                if (index < 0) {
                    rows= this.deletedRows;
                    index= locateRow(rows, this.searchKey, lastRowId);
                }

                if (index < 0) {
                    this.moveAfterEnd(record);
                    return false;
                }

                int listIndex= target + index;
                if (listIndex >= rows.size()) {
                    this.moveAfterEnd(record);
                    return false;
                }

                rowId= ((CacheSlot)rows.get(listIndex)).rowId;
            }
        }

        return this.moveToRow(rowId, record, record.blockSize);
    }

    /**
     * Overlays pending edits on a block just loaded by super: entry i is taken as stored id rowId
     * + i, and a modified slot for that id replaces its sectorSize bytes at offset i * sectorSize.
     */
    protected void loadRowData(int rowId, IntRecord record) throws SQLException {
        if (this.modifiedRows.size() > 0) {
            int rowSize= record.sectorSize;

            CacheSlot slot;
            for(int i= 0; i < record.count; ++i) {
                slot= findRow(this.modifiedRows, this.searchKey, rowId + i);
                if (slot != null) {
                    System.arraycopy(slot.data, 0, record.data, i * rowSize, rowSize);
                }
            }
        }
    }

    /**
     * Loads a block of up to count rows starting at rowId. 0 gives before-first; ids outside
     * tempRowCounter < rowId <= countRows give after-last. Returns whether any row was loaded.
     */
    protected boolean moveToRow(int rowId, ByteColumnBuffer buffer, int count) throws SQLException {
        if (rowId == 0) {
            this.resetRow(buffer);
            return false;
        } else if (rowId <= this.countRows(false) && rowId > this.tempRowCounter) {
            IntRecord record= (IntRecord)buffer;
            if (rowId > 0) {
                // The stored part is clipped at the last stored row: with 10 stored rows, rowId 9
                // and count 4, 9 + 4 > 11, so super is asked for 11 - 9 = 2 rows (9 and 10).
                super.moveToRow(rowId, record, rowId + count > this.getPersistentRowCount(false) + 1 ? this.getPersistentRowCount(false) + 1 - rowId : count);
                if (record.count > 0) {
                    this.loadRowData(rowId, record);
                }

                // fill the remainder of the block from the pending new rows
                if (count > record.count) {
                    // Capped at newRows.size(); in the example above the remaining 2 entries take
                    // newRows[0] and newRows[1] when both exist.
                    int extra= count - record.count;
                    if (extra > this.newRows.size()) {
                        extra= this.newRows.size();
                    }

                    for(int i= 0; i < extra; ++i) {
                        CacheSlot slot= (CacheSlot)this.newRows.get(i);
                        record.values[record.count]= slot.rowId;
                        record.writeAt(record.count, slot.data);
                        record.count++;
                    }
                }
            } else {
                // Temporary id: the block is rebuilt from the list holding it, starting at its
                // index and clipped at that list's end, so a block never spans newRows and
                // deletedRows.
                record.position= 0;
                record.count= 0;
                record.markRange(0, count);
                ObjectList rows= this.newRows;
                int index= locateRow(rows, this.searchKey, rowId);
                if (index < 0) {
                    rows= this.deletedRows;
                    index= locateRow(rows, this.searchKey, rowId);
                    if (index < 0) {
                        this.moveAfterEnd(buffer);
                        return false;
                    }
                }

                if (count > rows.size() - index) {
                    count= rows.size() - index;
                }

                for(int i= 0; i < count; ++i) {
                    CacheSlot slot= (CacheSlot)rows.get(index + i);
                    record.values[record.count]= slot.rowId;
                    record.writeAt(record.count, slot.data);
                    ++record.count;
                }
            }

            return record.count > 0;
        } else {
            this.moveAfterEnd(buffer);
            return false;
        }
    }
}
