/*
 * Overlays a TableCursor's base rows with changes held in memory. cachedRows hold new data for
 * existing base rows under their positive keys, and insertedRows hold new rows under negative keys
 * from nextIndex. When owner.resultMode is 1, deletedRows keep inserted rows that were moved
 * aside. Reads, counts, filtered scans and cursor moves consult these lists on top of the base
 * table. Row positions 1 to getBaseRowCount are base rows, and later positions map to insertedRows
 * in list order. Every key lookup goes through the shared searchKey probe, and onOpen and onFinish
 * empty the inserted and cached lists.
 */
package com.valsalia.sql;

import com.valsalia.expr.BinaryExpr;
import com.valsalia.expr.ExprUtil;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ConnectionConfig;
import com.valsalia.global.Constants;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectList;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class RecordStore extends TableCursor {
    private ObjectList insertedRows = new ObjectList();
    private ObjectList cachedRows = new ObjectList();
    private ObjectList deletedRows = new ObjectList();
    private IntObjectMap searchKey = new IntObjectMap(0, Constants.EMPTY_BYTES, Constants.EMPTY_BYTES);
    private int lastIndex = -1;

    RecordStore(TransactionManager manager, String name, QualifiedName qualifiedName, int mode, ConnectionConfig config) {
        super(manager, name, qualifiedName, mode, config);
    }
    /**
     * A negative key goes to insertedRows, any other key to cachedRows. An entry found by indexOf
     * keeps its place and takes the new data; otherwise the record is appended.
     */
    public void putRecord(IntObjectMap record) {
        if (record.key < 0) {
            int index = insertedRows.indexOf(record);
            if (index >= 0)
                ((IntObjectMap) insertedRows.getRaw(index)).data = record.data;
            else
                insertedRows.add(record);
        } else {
            int index = cachedRows.indexOf(record);
            if (index >= 0)
                ((IntObjectMap) cachedRows.getRaw(index)).data = record.data;
            else
                cachedRows.add(record);
        }
    }
    /**
     * Unlike putRecord, a row with no pending entry is ignored rather than added.
     */
    public void updateRecord(CursorRow row) {
        if (row.columnIndex < 0) {
            int index = indexOf(insertedRows, searchKey, row.columnIndex);
            if (index >= 0)
                ((IntObjectMap) insertedRows.getRaw(index)).data = row.value;
        } else {
            int index = indexOf(cachedRows, searchKey, row.columnIndex);
            if (index >= 0)
                ((IntObjectMap) cachedRows.getRaw(index)).data = row.value;
        }
    }
    /**
     * The probe is one object shared by the store. Locking it stops another thread from changing
     * its key between the assignment and the search.
     */
    protected static int indexOf(ObjectList list, IntObjectMap probe, int key) {
        synchronized (probe) {
            probe.key = key;
            return list.indexOf(probe);
        }
    }

    protected static IntObjectMap findRecord(ObjectList list, IntObjectMap probe, int key) {
        int index = indexOf(list, probe, key);
        return index >= 0 ? (IntObjectMap) list.getRaw(index) : null;
    }

    /**
     * Copies bytes.length bytes of pending data into bytes. A base row with no cached copy returns
     * without touching bytes. A negative key missing from insertedRows is tried in deletedRows
     * before the SQLException is thrown.
     */
    public void readRecord(int i, byte[] bytes) throws SQLException {
        IntObjectMap record = findRecord(i < 0 ? insertedRows : cachedRows, searchKey, i);
        if (record == null) {
            if (i >= 0)
                return;
            record = findRecord(deletedRows, searchKey, i);
            if (record == null)
                throw SQLState.SQLException("Failed to go Record " + i + " of table "
                                            + getTableName() + "! For more information, please use SQLException.getNextException().", 393216);
        }
        System.arraycopy(record.data, 0, bytes, 0, bytes.length);
    }

    /**
     * Base rows plus pending inserts; cached edits and deletedRows do not change the count.
     */
    public int getLockCount() {
        return getBaseRowCount() + insertedRows.size();
    }

    public int fetchRows(boolean flag) throws SQLException {
        return getBaseCount(flag) + insertedRows.size();
    }
    /**
     * Moves an inserted row into cachedRows under the key row.columnIndex, keeping its data. With
     * resultMode 1, a copy under the old key first goes to deletedRows, where cursor moves still
     * find it. A key not in insertedRows is ignored.
     */
    public void replaceRecord(int i, CursorRow row) {
        int index=indexOf(insertedRows,searchKey,i);
        if(index>=0){
            IntObjectMap record=(IntObjectMap)insertedRows.remove(index);
            if(owner.resultMode==1){
                deletedRows.add(new IntObjectMap(record.key,record.before,record.data));
            }
            record.key=row.columnIndex;
            cachedRows.add(record);
        }
    }
    public void onOpen() {
        // With resultMode 1, the inserted rows stay reachable through deletedRows for readRecord
        // and cursor moves.
        if (owner.resultMode == 1) {
            deletedRows.appendAll(insertedRows);
        }
        insertedRows.clear();
        cachedRows.clear();
    }

    public void onFinish() {
        // Same clearing as onOpen.
        if (owner.resultMode == 1) {
            deletedRows.appendAll(insertedRows);
        }
        insertedRows.clear();
        cachedRows.clear();
    }
    /**
     * Returns the key of a row whose encoded valueExpr equals bytes, or 0. A positive rowKey is a hint
     * checked first. The scan covers only cached rows, then inserted rows, never plain base rows.
     */
    public int findMatchingRow(int rowKey, byte[] bytes, TableRow row, BinaryEncoder encoder, int rowIndex, String s) throws SQLException {
        Object o = null;
        // Hint check: a duplicate-flagged row, a failed filter or a different encoded value resets
        // rowKey to 0, so the full scan runs.
        if (rowKey > 0) {
            IntObjectMap record = findRecord(cachedRows, searchKey, rowKey);
            if (record != null) {
                if (getTableHandle().hasDuplicate(record.data, 0))
                    rowKey = 0;
                else {
                    // row is the object the compiled expressions read, so loading it and
                    // evaluating against it happen under its lock.
                    synchronized (row) {
                        row.setRow(record.key, record.data, 0);
                        if (encoder.compiledFilter != null && !ExprUtil.matches(encoder.compiledFilter, rowIndex, s))
                            rowKey = 0;
                        else
                            o = ExprUtil.evaluate(encoder.compiledExpression, rowIndex, s);
                    }
                    if (rowKey > 0 && ArrayUtil.compare(encoder.encode(o, s), bytes) != 0)
                        rowKey = 0;
                }
            }
        }
        if (rowKey == 0) {
            for (int j = 0; j < cachedRows.size(); j++) {
                IntObjectMap record = (IntObjectMap) cachedRows.getRaw(j);
                if (getTableHandle().hasDuplicate(record.data, 0))
                    continue;
                synchronized (row) {
                    row.setRow(record.key, record.data, 0);
                    if (encoder.compiledFilter != null && !ExprUtil.matches(encoder.compiledFilter, rowIndex, s))
                        continue;
                    o = ExprUtil.evaluate(encoder.compiledExpression, rowIndex, s);
                }
                if (ArrayUtil.compare(encoder.encode(o, s), bytes) == 0) {
                    rowKey = record.key;
                    break;
                }
            }
            // Inserted rows are tried only when no cached row matched, and the first match in list
            // order wins.
            if (rowKey == 0)
                for (int j = 0; j < insertedRows.size(); j++) {
                    IntObjectMap record = (IntObjectMap) insertedRows.getRaw(j);
                    if (getTableHandle().hasDuplicate(record.data, 0))
                        continue;
                    synchronized (row) {
                        row.setRow(record.key, record.data, 0);
                        if (encoder.compiledFilter != null && !ExprUtil.matches(encoder.compiledFilter, rowIndex, s))
                            continue;
                        o = ExprUtil.evaluate(encoder.compiledExpression, rowIndex, s);
                    }
                    if (ArrayUtil.compare(encoder.encode(o, s), bytes) == 0) {
                        rowKey = record.key;
                        break;
                    }
                }
        }
        return rowKey;
    }
    /**
     * Puts one pending row into slot 0 of buffer, with its key in counts[0], then calls
     * setRange(0, 1), so expressions evaluated at index 0 see this row.
     */
    protected static void copyRecord(IntObjectMap record, IntArrayBuffer buffer) {
        buffer.counts[0] = record.key;
        System.arraycopy(record.data, 0, buffer.data, 0, buffer.rowLength);
        buffer.setRange(0, 1);
    }
    /**
     * Calls super because getLockCount is overridden here to add the pending inserts.
     */
    protected int getBaseRowCount() {
        return super.getLockCount();
    }
    protected int getBaseCount(boolean flag) throws SQLException {
        return super.fetchRows(flag);
    }
    protected boolean isEmpty() {
        return cachedRows.size() == 0 && insertedRows.size() == 0;
    }
    /**
     * With no pending rows the base implementation runs unchanged. Otherwise the first indexed
     * expression opens a filtered cursor and each later one narrows it through scanStep, stopping
     * once the set is empty. The entry at expr.weight of the final set is returned.
     */
    protected CellValue prepareCursor(RowGrid grid, Object[] exprs, int[] indexes, int limit) throws SQLException {
        if (isEmpty())
            return super.prepareCursor(grid, exprs, indexes, limit);
        OptimizedExpr expr = (OptimizedExpr) exprs[indexes[0]];
        ColumnBase current = openCursor(grid, expr, limit, true);
        int scope = expr.scope;
        int k = 1;
        for (; k < indexes.length && current.size() != 0; k++) {
            current = scanStep(scope, (ByteBlock) grid, current, (OptimizedExpr) exprs[indexes[k]], limit);
        }
        return current.get(expr.weight);
    }
    /**
     * With 8 candidates, each one is loaded and tested. With 9, a fresh filtered cursor for expr
     * is opened and StatementExecutor.joinResults joins it with current.
     */
    private final ColumnBase scanStep(int scope, ByteBlock block, ColumnBase current, OptimizedExpr expr, int limit) throws SQLException {
        String s = null;
        // small candidate sets are checked row by row, larger ones are joined with a fresh scan
        if (current.size() <= 8) {
            IntList list = collectMatches(block, current, expr, limit);
            return new IndexedRows(s, list, current.type);
        } else
            return StatementExecutor.joinResults(s, scope, current, openCursor(block, expr, limit, true));
    }
    /**
     * Loads candidates into block one at a time and keeps those that load, are not
     * duplicate-flagged and match expr under schemaName; i is the row index given to
     * ExprUtil.matches.
     */
    private IntList collectMatches(ByteBlock block, ColumnBase current, BinaryExpr expr, int i) throws SQLException {
        IntList list = new IntList(current.size());
        current.reset();
        while (current.next()) {
            if (!moveToRowPosition(current.currentValue(), block, 1) || getTableHandle().hasDuplicate(block.data, 0))
                continue;
            if (ExprUtil.matches(expr, i, schemaName))
                list.add(current.currentValue());
        }
        return list;
    }
    protected ColumnBase openCursor(RowGrid grid, OptimizedExpr expr, int i, boolean flag) throws SQLException {
        // Every base cursor passes through filterResults, so cached edits and inserts are
        // reflected in the result.
        return filterResults(super.openCursor(grid, expr, i, flag), (IntArrayBuffer) grid, expr, schemaName);
    }
    /**
     * Builds a new row list. It drops base candidates whose cached copy is duplicate-flagged or
     * fails expr, adds cached rows that now match but were not returned by the base scan, and
     * appends matching inserted rows by their negative keys. Each pending row is tested after
     * copyRecord puts it into slot 0 of buffer.
     */
    protected ColumnBase filterResults(ColumnBase current, IntArrayBuffer buffer, OptimizedExpr expr, String s) throws SQLException {
        if (insertedRows.size() == 0 && cachedRows.size() == 0)
            return current;
        buffer.offset = 0;
        buffer.count = 1;
        IntList list = new IntList(current.size());
        if (cachedRows.size() > 0) {
            // i stays 1 while no cached row changes the result; with no inserts either, the
            // untouched base cursor is returned.
            int i = 1;
            current.reset();
            while (current.next()) {
                int j = current.currentValue();
                IntObjectMap record = findRecord(cachedRows, searchKey, j);
                if (record != null) {
                    if (getTableHandle().hasDuplicate(record.data, 0)) {
                        i = 0;
                        continue;
                    }
                    copyRecord(record, buffer);
                    if (!ExprUtil.matches(expr, 0, s)) {
                        i = 0;
                        continue;
                    }
                }
                // Base candidates without a cached copy are kept as they are.
                list.add(j);
            }

            // Catches cached rows that match only because of their new data.
            for (int j = 0; j < cachedRows.size(); j++) {
                IntObjectMap record = (IntObjectMap) cachedRows.getRaw(j);
                if (list.indexOf(record.key) < 0)
                    if (!getTableHandle().hasDuplicate(record.data, 0)) {
                        copyRecord(record, buffer);
                        if (ExprUtil.matches(expr, 0, s)) {
                            i = 0;
                            list.add(record.key);
                        }
                    }
            }

            if (i != 0 && insertedRows.size() == 0)
                return current;
        }
        if (insertedRows.size() > 0)
            for (int i = 0; i < insertedRows.size(); i++) {
                IntObjectMap record = (IntObjectMap) insertedRows.getRaw(i);
                if (getTableHandle().hasDuplicate(record.data, 0))
                    continue;
                copyRecord(record, buffer);
                if (ExprUtil.matches(expr, 0, s))
                    list.add(record.key);
            }
        return new IndexedRows(current.name, list, current.type);
    }
    // inserted rows are numbered with decreasing negative values
    public int nextIndex() {
        // Returns the current value and then decrements, so keys go -1, -2 and so on. lastIndex is
        // always the next unused key, which the cursor code treats as the after-last marker.
        return lastIndex--;
    }
    /**
     * Key of the row at the buffer's current offset; it is negative for inserted rows.
     */
    protected int getCurrentRow(ByteBlock block) throws SQLException {
        return ((IntArrayBuffer) block).counts[block.offset];
    }
    protected void resetRow(ByteBlock block) {
        ((IntArrayBuffer) block).counts[0] = 0;
        block.offset = 0;
        block.count = 0;
    }
    /**
     * counts[0] equal to lastIndex with count 0 marks the after-last position, and moveRelative
     * recognizes it by that value.
     */
    protected void moveAfterLast(ByteBlock block) throws SQLException {
        ((IntArrayBuffer) block).counts[0] = lastIndex;
        block.offset = 0;
        block.count = 0;
    }
    protected boolean moveRelative(ByteBlock block, int amount) throws SQLException {
        IntArrayBuffer buffer = (IntArrayBuffer) block;
        // A forward step from the last base row first calls getBaseCount(true); its result is not
        // used.
        if (amount == 1 && getCurrentRow(buffer) >= 0 && getCurrentRow(buffer) == getBaseRowCount())
            getBaseCount(true);
        int target = amount + buffer.offset;
        // A target inside the rows already loaded only moves offset, with no new read.
        if (target >= 0 && target < buffer.count) {
            buffer.offset = target;
            int row = buffer.counts[buffer.offset];
            return true;
        }
        int row;
        // Moving back before an inserted row's list start continues into base rows. With 100 base
        // rows, one step back from insertedRows[0] gives target -1 and row 101, hence row 100.
        if (target <= 0) {
            row = buffer.counts[0];
            if (row < 0) {
                ObjectList rows = insertedRows;
                int idx = indexOf(rows, searchKey, row);
                if (idx < 0) {
                    rows = deletedRows;
                    idx = indexOf(rows, searchKey, row);
                }
                if (idx >= 0) {
                    target += idx;
                    if (target >= 0)
                        row = ((IntObjectMap) rows.getRaw(target)).key;
                    else
                        row = getBaseRowCount() + 1;
                } else
                    row = getBaseRowCount() + 1;
            }
            if (row > 0) {
                row += target;
                // A step before row 1 leaves the cursor before the first row.
                if (row <= 0) {
                    resetRow(buffer);
                    return false;
                }
            }
        } else {
            int lastRow;
            if (buffer.count > 0) {
                // target becomes the step past the last loaded row. With index 2, count 5 and amount 4, it
                // is 2 steps from counts[4].
                target -= buffer.count - 1;
                lastRow = buffer.counts[buffer.count - 1];
            } else
                lastRow = buffer.counts[0];
            // The after-last marker cannot move further forward.
            if (lastRow == lastIndex) {
                moveAfterLast(buffer);
                return false;
            }
            // From a base row, positions past getBaseRowCount index insertedRows: with 100 base
            // rows, row 102 is insertedRows[1].
            if (lastRow >= 0) {
                row = lastRow + target;
                if (row > getLockCount()) {
                    moveAfterLast(buffer);
                    return false;
                }
                if (row > getBaseRowCount())
                    row = ((IntObjectMap) insertedRows.getRaw(row - getBaseRowCount() - 1)).key;
            } else {
                // From an inserted row the step continues along the list that holds its key; going
                // past that list's end gives after-last.
                ObjectList rows = insertedRows;
                int idx = indexOf(rows, searchKey, lastRow);
                if (idx < 0) {
                    rows = deletedRows;
                    idx = indexOf(rows, searchKey, lastRow);
                }
                if (idx < 0) {
                    moveAfterLast(buffer);
                    return false;
                }
                int listIndex = target + idx;
                if (listIndex >= rows.size()) {
                    moveAfterLast(buffer);
                    return false;
                }
                row = ((IntObjectMap) rows.getRaw(listIndex)).key;
            }
        }
        // Loads the target row plus as many following rows as buffer.patternPos asks.
        return moveToRowPosition(row, buffer, buffer.patternPos);
    }
    /**
     * Overwrites loaded base data with cached copies. Slot slot holds row firstRow + slot.
     */
    protected void fillRange(int firstRow, IntArrayBuffer buffer) throws SQLException {
        // Rows without a cached copy keep the base data just read.
        if (cachedRows.size() > 0) {
            int rowWidth = getTableHandle().getRecordSize();
            for (int slot = 0; slot < buffer.count; slot++) {
                IntObjectMap record = findRecord(cachedRows, searchKey, firstRow + slot);
                if (record != null)
                    System.arraycopy(record.data, 0, buffer.data, slot * rowWidth, rowWidth);
            }

        }
    }
    /**
     * Loads up to count rows starting at row rowNumber. 0 means before the first row. Above getLockCount
     * or at or below lastIndex means after the last row. Returns whether any row was loaded.
     */
    protected boolean moveToRowPosition(int rowNumber, ByteBlock block, int count) throws SQLException {
        if (rowNumber == 0) {
            resetRow(block);
            return false;
        }
        if (rowNumber > getLockCount() || rowNumber <= lastIndex) {
            moveAfterLast(block);
            return false;
        }
        IntArrayBuffer buffer = (IntArrayBuffer) block;
        int rowWidth = getTableHandle().getRecordSize();
        if (rowNumber > 0) {
            // The base read stops at the last base row. With 100 base rows, rowNumber 99 and count 5, two
            // rows are read.
            super.moveToRowPosition(rowNumber, buffer, rowNumber + count > getBaseRowCount() + 1 ? getBaseRowCount() + 1 - rowNumber : count);
            if (buffer.count > 0)
                fillRange(rowNumber, buffer);
            // When fewer base rows than count were loaded, the gap is filled from the start of
            // insertedRows, since inserted rows follow the last base row.
            if (count > buffer.count) {
                int insertedCount = count - buffer.count;
                if (insertedCount > insertedRows.size())
                    insertedCount = insertedRows.size();
                for (int index = 0; index < insertedCount; index++) {
                    IntObjectMap record = (IntObjectMap) insertedRows.getRaw(index);
                    buffer.counts[buffer.count] = record.key;
                    System.arraycopy(record.data, 0, buffer.data, buffer.count * rowWidth, rowWidth);
                    buffer.count++;
                }

            }
        } else {
            // For a negative rowNumber, rows are copied from the list holding that key, starting
            // there and clipped at its end: idx 3 in a 5-entry list with count 4 loads 2 rows.
            buffer.offset = 0;
            buffer.count = 0;
            buffer.setRange(0, count);
            ObjectList rows = insertedRows;
            int idx = indexOf(rows, searchKey, rowNumber);
            if (idx < 0) {
                rows = deletedRows;
                idx = indexOf(rows, searchKey, rowNumber);
                if (idx < 0) {
                    moveAfterLast(block);
                    return false;
                }
            }
            if (count > rows.size() - idx)
                count = rows.size() - idx;
            for (int offset = 0; offset < count; offset++) {
                IntObjectMap record = (IntObjectMap) rows.getRaw(idx + offset);
                buffer.counts[buffer.count] = record.key;
                System.arraycopy(record.data, 0, buffer.data, buffer.count * rowWidth, rowWidth);
                buffer.count++;
            }

        }
        return buffer.count > 0;
    }
}
