/*
 * Keeps pending row inserts and updates in memory on top of a fixed table, and lets counts, reads,
 * seeks and cursor moves see them as if they were stored. insertRow queues an entry in
 * pendingInserts or pendingUpdates and tells the writer. updateRow, setRowValue and commitRows
 * later forward those entries to the writer and key index, and reset or clearAll drop them.
 * Pending inserts are looked up by negative temporary ids from nextTempRowId, while positive keys
 * go to base rows, so the sign of a key decides which list is searched. readRow, applyPending and
 * scrollTo overlay updates on loaded base rows and place inserts after the base rows; in cache
 * mode 1, rowCache redirects temporary ids that are not found among the inserts.
 */
package com.valsalia.sql;

import com.dorlafen.global.IntList;
import com.dorlafen.global.BitVector;
import com.dorlafen.global.LongList;
import com.dorlafen.global.PrimitiveArrays;
import com.dorlafen.global.ValueParser;
import com.valsalia.c.SqlUtil;
import com.valsalia.expr.Operand;
import com.valsalia.concurrent.ConnectionConfig;
import com.valsalia.global.LongMap;

import java.sql.SQLException;

public class CachedRowSetImpl extends FixedTable implements RowSetInterface {
    /**
     * Queued rows whose isInsert() is true, added with their row index; temporary ids are looked
     * up here, and list order is the order in which they follow the base rows.
     */
    private RowList pendingInserts = new RowList();
    /**
     * All other queued rows; lookups by non-temporary id come here, and readers overlay these
     * entries on loaded base rows with the same key.
     */
    private RowList pendingUpdates = new RowList();
    /**
     * Used only in cache mode 1: maps a temporary id to the id given to setRowValue; a get result
     * of Long.MIN_VALUE is treated as no entry.
     */
    private LongMap rowCache = new LongMap(16);
    // Next id for a cached row; counts down from -1.
    private long tempRowId = -1;

    CachedRowSetImpl(TransactionState session, String sqlLine, Operand scrollTarget, int updateGroup, ConnectionConfig context) {
        super(session, sqlLine, scrollTarget, updateGroup, context);
    }

    /**
     * Queues the entry and notifies the current writer, if any, through fireRowChange.
     */
    public void insertRow(int resultType, RowEntry rowValue) throws SQLException {
        fireRowChange(pendingInserts, pendingUpdates, getWriter(), resultType, rowValue, context);
    }

    /**
     * The entry is queued first and stays queued even with no writer. The writer is told only for
     * the four codes handled below, and any other code only queues: -72 and 68 write without the
     * value, 71 writes with it, 72 calls delete.
     */
    protected static void fireRowChange(RowList pendingInserts, RowList pendingUpdates, RowSetWriter writer, int resultType, RowEntry rowValue, ConnectionConfig context) throws SQLException {
        if (rowValue.isInsert()) pendingInserts.add(rowValue, rowValue.getRowIndex());
        else pendingUpdates.add(rowValue, rowValue.getRowIndex());

        if (writer != null) {
            switch (resultType) {
                case -72:
                case 68:
                    writer.writeRow(rowValue.getKey(), rowValue.rowIndex, context.calendar, context.encoding);
                    break;

                case 71:
                    writer.writeRow(rowValue.getKey(), rowValue.value, rowValue.rowIndex, context.calendar, context.encoding);
                    break;

                case 72:
                    writer.delete(rowValue.getKey(), rowValue.value, context.calendar, context.encoding);
                    break;
            }
        }
    }

    public void updateRow(ChangeRecord keyValue) throws SQLException {
        fireUpdateChange(pendingInserts, pendingUpdates, getWriter(), keyValue, context);
    }

    /**
     * Finds the queued entry by the change's row id, in pendingInserts when the id is temporary
     * and in pendingUpdates otherwise; if none is found or there is no writer, nothing happens.
     * Here -72 and 68 map to delete, unlike in fireRowChange.
     */
    protected static void fireUpdateChange(RowList pendingInserts, RowList pendingUpdates, RowSetWriter writer, ChangeRecord keyValue, ConnectionConfig context) throws SQLException {
        RowEntry rowValue;

        if (RowIds.isTemp(keyValue.getRowId())) rowValue = pendingInserts.get(keyValue.rowId);
        else rowValue = pendingUpdates.get(keyValue.rowId);

        if ((rowValue != null) && (writer != null)) {
            switch (keyValue.operation) {
                case -72:
                case 68:
                    writer.delete(rowValue.getKey(), rowValue.rowIndex, context.calendar, context.encoding);
                    break;

                case 71:
                    writer.writeRow(rowValue.getKey(), rowValue.rowIndex, rowValue.value, context.calendar, context.encoding);
                    break;

                case 72:
                    writer.writeRow(rowValue.getKey(), rowValue.value, context.calendar, context.encoding);
                    break;
            }
        }
    }

    public Object fetchRow(long rowKey, Object row) throws SQLException {
        RowEntry rowValue = (RowIds.isTemp(rowKey) ? this.pendingInserts : this.pendingUpdates).findKey(ValueParser.longOf(rowKey));

        if (rowValue == null) {
            // A non-temporary key with no pending update keeps the caller's row as stored.
            if (!RowIds.isTemp(rowKey)) return row;

            // In cache mode 1 a temporary id missing from the inserts may have been mapped by
            // setRowValue; the lookup recurses on the mapped id, which may itself be a base key.
            if (Options.cacheMode == 1) {
                long id = rowCache.get(rowKey);
                if (id != Long.MIN_VALUE) return fetchRow(id, row);
            }

            // A temporary id that is neither pending nor mapped cannot be read.
            if (rowValue == null) throw com.dorlafen.global.SqlException.create(
                    new StringBuffer().append("Failed to go row ").append(rowKey).append(" of table ").append(getTableName()).toString(),
                    393216);
        }

        return wrapRowValue(row, rowValue.rowIndex);
    }

    /**
     * Reuses row when it is already a RowValue by loading rowIndex into it; any other object, null
     * included, is replaced by a new value built from rowIndex, so callers must use the returned
     * object.
     */
    protected static Object wrapRowValue(Object row, Object rowIndex) {
        if (row instanceof RowValue) ((RowValue) row).load(rowIndex);
        else row = RowEntry.toRowValue(rowIndex);

        return row;
    }

    /**
     * Only pending inserts add to the base count; pending updates are not counted.
     */
    public long getRowCount(boolean inclDelete) throws SQLException {
        long total = countBaseRows(inclDelete);
        return total + pendingInserts.size();
    }

    /**
     * Acts only when rowIndex belongs to a pending insert. In cache mode 1 it stores
     * keys.getRowId() under that row's id so later lookups of the id can redirect.
     */
    public void setRowValue(Object rowIndex, ChangeRecord keys) throws SQLException {
        RowEntry rowValue = pendingInserts.findRow(rowIndex);

        if (rowValue != null) {
            RowSetWriter writer = getWriter();
            // The writer's copy of the pending insert is deleted by key and row index; the entry
            // itself is not removed from pendingInserts here.
            if (writer != null) writer.delete(rowValue.getKey(), rowValue.rowIndex, context.calendar, context.encoding);
            if (Options.cacheMode == 1) rowCache.put(RowIds.toRowId(rowIndex), keys.getRowId());
        }
    }

    /**
     * Resets the base table state before dropping queued rows; clearAll does the same.
     */
    public void reset() {
        super.reset();
        clearPending();
    }

    public void clearAll() {
        super.reset();
        clearPending();
    }

    /**
     * Each queued key is passed to removeValue before its list is cleared, then the writer is
     * flushed.
     */
    private void clearPending() {
        for (int i = 0; i < pendingInserts.size(); i++) removeValue(pendingInserts.get(i).getKey());
        pendingInserts.clear();

        for (int i = 0; i < pendingUpdates.size(); i++) removeValue(pendingUpdates.get(i).getKey());
        pendingUpdates.clear();

        // getWriter and flush can throw SQLException, which is caught here because reset and
        // clearAll declare none.
        try {
            RowSetWriter writer = getWriter();
            if (writer != null) writer.flush();
        } catch (SQLException e) {
        }
    }

    public void commitRows(AbstractKeyIndex cursor) throws SQLException {
        commitPending(getTableMeta(), pendingInserts, pendingUpdates, getWriter(), cursor, context);
    }

    /**
     * Writes every queued row that the table does not mark deleted, inserts first, and adds it to
     * keyIndex when there is no aux condition or that condition holds. Index positions follow list
     * order: inserts use their own index and updates come after all inserts, so with 3 inserts the
     * update at index 1 gets position 4. Skipped deleted rows leave gaps in these positions. The
     * writer is called without a null check, so one must exist.
     */
    protected static void commitPending(AbstractTable tableInfo, RowList pendingInserts, RowList pendingUpdates, RowSetWriter writer, AbstractKeyIndex keyIndex, ConnectionConfig context) throws SQLException {
        for (int i = 0; i < pendingInserts.size(); i++) {
            RowEntry rowValue = pendingInserts.get(i);
            if (tableInfo.isDeleted(rowValue.rowIndex)) continue;
            writer.writeRow(rowValue.getKey(), rowValue.rowIndex);
            if ((keyIndex.getAux() == null) || (SqlUtil.isTrue(keyIndex.getAux(), context.calendar, context.encoding)))
                keyIndex.insert(SqlUtil.evaluate(keyIndex.getKeyObject(), context.calendar, context.encoding), i, context.calendar, context.encoding);
        }

        for (int i = 0; i < pendingUpdates.size(); i++) {
            RowEntry rowValue = pendingUpdates.get(i);
            if (tableInfo.isDeleted(rowValue.rowIndex)) continue;
            writer.writeRow(rowValue.getKey(), rowValue.rowIndex);
            if ((keyIndex.getAux() == null) || (SqlUtil.isTrue(keyIndex.getAux(), context.calendar, context.encoding)))
                keyIndex.insert(SqlUtil.evaluate(keyIndex.getKeyObject(), context.calendar, context.encoding), pendingInserts.size() + i, context.calendar, context.encoding);
        }
    }

    public long seekRow(ColumnReader reader, long rowKey, byte[] on, Object currentRow, int factor, String rowSource)
                 throws SQLException {
        return seekRowImpl(this, getTableMeta(), pendingInserts, pendingUpdates, getWriter(), reader, rowKey, on, currentRow, factor, rowSource);
    }

    /**
     * A positive key with a pending update is kept only if that row is not deleted, passes the
     * reader's filter and yields bytes equal to on; otherwise it becomes 0. A key of 0, given or
     * cleared, is resolved by writer.seekRow; any other key, negative ones included, is returned
     * as given.
     */
    protected static long seekRowImpl(DbConnection session, AbstractTable tableInfo, RowList pendingInserts, RowList pendingUpdates, RowSetWriter writer, ColumnReader reader, long rowKey,
                               byte[] on, Object rowIndex, int factor, String rowSource) throws SQLException {
        Object row = null;

        if (rowKey > 0) {
            RowEntry rowValue = pendingUpdates.findKey(ValueParser.longOf(rowKey));
            if (rowValue != null) {
                if (tableInfo.isDeleted(rowValue.rowIndex)) rowKey = 0;
                else {
                    // Applying the pending values to the table and evaluating the filter and value
                    // index happen under the table lock, so the evaluation sees the values just
                    // applied.
                    synchronized (tableInfo.getLock()) {
                        tableInfo.updateRow(rowValue.getKey(), rowValue.rowIndex);
                        if ((reader.getFilter() != null) && (!SqlUtil.isTrue(reader.getFilter(), factor, rowSource))) rowKey = 0;
                        else row = SqlUtil.evaluate(reader.getValueIndex(), factor, rowSource);
                    }

                    if ((rowKey > 0) && (!PrimitiveArrays.equalBytes(reader.getBytes(row, factor, rowSource), on))) rowKey = 0;
                }
            }
        }

        if (rowKey == 0) rowKey = writer.seekRow(session.toSeekKey(reader), rowIndex, session.context, session.context.encoding);

        return rowKey;
    }

    protected long countBaseRows(boolean inclDelete) throws SQLException {
        return super.getRowCount(inclDelete);
    }

    protected boolean hasNoPending() {
        return (pendingUpdates.size() == 0) && (pendingInserts.size() == 0);
    }

    /**
     * With pending rows, each key index is read through readRow so pending rows are included, and
     * the selection is narrowed one index at a time.
     */
    protected RowSetResult mergeRows(Cursor cursor, Object[] keyIndexes, int[] indexes, int dbVersion) throws SQLException {
        if (hasNoPending()) return super.mergeRows(cursor, keyIndexes, indexes, dbVersion);

        RowSelection result = null;
        ColumnSpec rowIndex;

        rowIndex = (ColumnSpec) keyIndexes[indexes[0]];
        result = readRow(cursor, rowIndex, dbVersion);

        int mergeColumn = rowIndex.keyColumn;

        // The loop stops as soon as the selection is empty, skipping the remaining indexes.
        for (int i = 1; (i < indexes.length) && (result.size() != 0); i++) {
            result = mergeStep(mergeColumn, (RowBuffer) cursor, result, (ColumnSpec) keyIndexes[indexes[i]], dbVersion);
        }

        return result.toResult(rowIndex.resultColumn);
    }

    /**
     * For at most 8 candidates it tests each row directly against the next condition; for more it
     * reads the next index in full and combines the two selections on fromColumn.
     */
    private final RowSelection mergeStep(int fromColumn, RowBuffer rowCursor, RowSelection current, ColumnSpec next, int dbVersion) throws SQLException {
        RowSelection target = null;

        if (current.size() <= 8L) {
            LongList matching = collectMatches(rowCursor, current, next, dbVersion);
            target = new FilteredSelection(null, matching, current.options);
        } else {
            target = SelectionBuilder.combine(null, fromColumn, current, readRow(rowCursor, next, dbVersion));
        }

        return target;
    }

    /**
     * Rewinds source and keeps each position that the cursor can scroll to, that checkRow does not
     * reject, and whose condition holds with the instance's encoding.
     */
    private LongList collectMatches(RowBuffer cursor, RowSelection source, ColumnSpec condition, int dbVersion) throws SQLException {
        LongList matches = new LongList(source.size());
        source.reset();
        while (source.advance()) {
            if (scrollTo(source.getPosition(), cursor, 1) && !getTableMeta().checkRow(cursor) &&
                SqlUtil.isTrue(condition, dbVersion, encoding)) {
                matches.add(source.getPosition());
            }
        }
        return matches;
    }

    /**
     * Base index selection, then applyPending merges in the queued rows.
     */
    protected RowSelection readRow(Cursor cursor, ColumnSpec keyIndex, int dbVersion) throws SQLException {
        RowSelection keys = super.readRow(cursor, keyIndex, dbVersion);
        keys = applyPending(keys, (RowBuffer) cursor, keyIndex, dbVersion, encoding);
        return keys;
    }

    protected RowSelection applyPending(RowSelection keys, RowBuffer cursor, ColumnSpec rowIndex, int dbVersion,
                                             String storeFormat) throws SQLException {
        // Nothing can change when there are no inserts and no updates.
        if ((pendingUpdates.size() == 0) && (pendingInserts.size() == 0)) return keys;

        // The cursor serves as a one-row buffer at position 0, so each pending entry loaded into
        // it is what the condition is evaluated against.
        cursor.count = 1;
        cursor.position = 0;

        BitVector target = null;
        LongList original = new LongList();
        IntList exclude = new IntList();
        LongList newRows = new LongList();

        // To find each updated row's place, the selection is viewed as a bit vector: a filtered
        // selection supplies its own bits, any other is copied into original first.
        if (pendingUpdates.size() > 0) {
            if (keys instanceof FilteredSelection) {
                FilteredSelection filtered = (FilteredSelection) keys;
                target = filtered.getBits();
            } else {
                keys.copyTo(original);
                target = original.toBitVector();
            }

            for (int i = 0; i < pendingUpdates.size(); i++) {
                PendingEntry current = (PendingEntry) pendingUpdates.get(i);

                // A deleted row, or one that no longer meets the condition, is excluded if
                // present; a matching row that was absent is queued for adding.
                int pos = target.indexOf(current.rowId);
                if (getTableMeta().isDeleted(current.rowIndex)) {
                    if (pos >= 0) exclude.add(pos);
                } else {
                    cursor.loadEntry(current);

                    if (SqlUtil.isTrue(rowIndex, dbVersion, storeFormat)) {
                        if (pos < 0) newRows.add(current.rowId);
                    } else {
                        if (pos >= 0) exclude.add(pos);
                    }
                }
            }

            // If nothing changed and there are no inserts, the input selection is returned as is.
            // A filtered selection has not been copied yet, so original is filled here.
            if ((exclude.size() != 0) || (newRows.size() != 0) || (pendingInserts.size() != 0)) {
                if (original.size() == 0) keys.copyTo(original);

                // Positions are sorted and removed from the highest down so earlier removals do
                // not shift later ones: removing [0, 2] from [10, 20, 30] drops index 2 then 0,
                // leaving [20]; ascending order would leave index 2 out of range after the first
                // removal.
                if (exclude.size() > 0) {
                    exclude.sort();
                    for (int i = exclude.size() - 1; i >= 0; i--) original.removeAt(exclude.get(i));
                }

                if (newRows.size() > 0) original.appendAll(newRows);
            } else return keys;
        } else keys.copyTo(original);

        // Each non-deleted insert whose row meets the condition is appended after all base and
        // updated rows, in list order.
        if (pendingInserts.size() > 0) {
            for (int i = 0; i < pendingInserts.size(); i++) {
                PendingEntry current = (PendingEntry) pendingInserts.get(i);
                if (getTableMeta().isDeleted(current.rowIndex)) continue;
                cursor.loadEntry(current);

                if (SqlUtil.isTrue(rowIndex, dbVersion, storeFormat)) original.add(current.rowId);
            }
        }

        // The new filtered selection keeps the input's label and options.
        return new FilteredSelection(keys.label, original, keys.options);
    }

    /**
     * Returns the current id then moves down, so ids come out as -1, -2, -3 and so on, and
     * tempRowId stays the next unused id.
     */
    public long nextTempRowId() {
        return tempRowId--;
    }

    /**
     * Marks the cursor empty by storing the next unused temporary id as its first key; moveCursor
     * recognises this marker and scrollTo rejects any id at or below it.
     */
    protected void resetCursor(RowBuffer cursor) throws SQLException {
        cursor.rowKeys[0] = tempRowId;
        cursor.position = 0;
        cursor.count = 0;
    }

    /**
     * base is the target position counted from the first loaded row; inside the loaded window only
     * position changes.
     */
    protected boolean moveCursor(RowBuffer cursor, long nRows) throws SQLException {
        long key;

        long base = nRows + cursor.position;
        if ((base >= 0) && (base < cursor.count)) {
            cursor.position = (int) base;
            key = cursor.rowKeys[cursor.position];
            return true;
        }

        // Past the window, base becomes the number of steps beyond the last loaded key. Example:
        // position 2, count 5 and nRows 4 give base 6, then 6 - 4 = 2 steps past rowKeys[4].
        if (base > 0) {
            if (cursor.count > 0) {
                base -= cursor.count - 1;
                key = cursor.rowKeys[cursor.count - 1];
            } else key = cursor.rowKeys[0];

            // The empty-cursor marker from resetCursor means there is nothing to move from.
            if (key == this.tempRowId) {
                resetCursor(cursor);
                return false;
            }

            // From a base row, offsetKey steps forward; if that reaches the empty key, the steps
            // still possible are counted one by one and the rest continue into pendingInserts.
            // Example: two base rows follow key and base is 5, so two steps succeed, base drops to
            // 3, and the target is pendingInserts.get(2).
            if (key >= 0) {
                long position = key;
                key = offsetKey(key, base);

                if (key == getEmptyKey()) {
                    long offset = position;
                    while (base > 0) {
                        offset = offsetKey(offset, 1L);
                        if (offset == getEmptyKey()) break;
                        base--;
                    }

                    if (base > pendingInserts.size()) {
                        resetCursor(cursor);
                        return false;
                    } else key = ((PendingEntry) pendingInserts.get(base - 1)).rowId;
                }
            } else {
                // From a pending insert, the target lies base places further along pendingInserts.
                int pos = pendingInserts.indexOfKey(ValueParser.longOf(key));
                if (pos >= 0) {
                    long newPos = base + pos;
                    if (newPos >= pendingInserts.size()) {
                        resetCursor(cursor);
                        return false;
                    } else key = ((PendingEntry) pendingInserts.get(newPos)).rowId;
                } else {
                    boolean fail = true;
                    // In cache mode 1 the target temporary id is key - base, since temporary ids
                    // count down.
                    if (Options.cacheMode == 1) {
                        key = rowCache.get(key - base);
                        fail = (key == Long.MIN_VALUE);
                    }

                    if (fail) {
                        resetCursor(cursor);
                        return false;
                    }
                }
            }
        } else {
            // Backward moves, and moves from an empty window, start from the first loaded key.
            key = cursor.rowKeys[0];
            if (key < 0) {
                int pos = pendingInserts.indexOfKey(ValueParser.longOf(key));
                if (pos >= 0) {
                    // Moving back from a pending insert stays among inserts while base + pos is
                    // not negative; beyond that the key becomes the one a step back from the empty
                    // key, which uses up one step. Example: from insert 1 with base -3, base
                    // becomes -2, then -1 after that jump, and the offset below moves one more key
                    // back.
                    base += pos;
                    if (base >= 0) key = ((PendingEntry) pendingInserts.get(base)).rowId;
                    else {
                        key = offsetKey(getEmptyKey(), -1L);
                        base++;
                    }
                } else {
                    boolean fail = true;
                    if (Options.cacheMode == 1) {
                        // A backward move on a temporary id subtracts base, which is not positive.
                        key = rowCache.get(key - base);
                        fail = (key == Long.MIN_VALUE);
                    }

                    // Without a redirect the walk restarts one step back from the empty key.
                    if (fail) key = offsetKey(getEmptyKey(), -1L);
                }
            }

            // Only positive keys are offset; a result at or below 0 moves the cursor to its end
            // and reports failure.
            if (key > 0) {
                key = offsetKey(key, base);
                if (key <= 0) {
                    moveCursorToEnd(cursor);
                    return false;
                }
            }
        }

        // cursor.mode is passed as the number of rows to load.
        return scrollTo(key, cursor, cursor.mode);
    }

    protected void applyInserts(RowBuffer cursor) throws SQLException {
        applyMapping(pendingUpdates, cursor);
    }

    /**
     * Replaces each loaded slot whose row key has a pending update with that update's entry.
     */
    protected static void applyMapping(RowList pendingUpdates, Cursor cursor) throws SQLException {
        if (pendingUpdates.size() > 0) {
            for (int i = 0; i < cursor.count; i++) {
                RowEntry rowValue = pendingUpdates.findKey(cursor.getRow(i));
                if (rowValue != null) cursor.setRowValue(i, rowValue);
            }
        }
    }

    /**
     * The last key moves the cursor to its end. Other ids load only when above tempRowId and not
     * at the table's row end: with tempRowId at -4 after -1 to -3 were issued, -3 passes and -4
     * does not.
     */
    protected boolean scrollTo(long rowIndex, RowBuffer cursor, int nRows) throws SQLException {
        if (rowIndex == getLastKey()) {
            moveCursorToEnd(cursor);
            return false;
        } else if ((rowIndex > this.tempRowId) && (!getTableMeta().isRowEnd(rowIndex, context))) {
            // Positive ids load base rows, overlay pending updates, then top up with pending
            // inserts from the first. Example: nRows 10, 7 base rows loaded and 5 inserts add
            // inserts 0 to 2.
            if (rowIndex > 0) {
                super.scrollTo(rowIndex, cursor, nRows);
                
                if (cursor.count > 0) applyInserts(cursor);

                if (nRows > cursor.count) {
                    int extra = nRows - cursor.count;
                    if (extra > pendingInserts.size()) extra = pendingInserts.size();

                    for (int i = 0; i < extra; i++) {
                        RowEntry rowValue = pendingInserts.get(i);
                        cursor.setRowValue(cursor.count, rowValue);
                        cursor.count += 1;
                    }
                }
            } else {
                // Other ids must be pending inserts, or in cache mode 1 redirect through rowCache.
                int start = pendingInserts.indexOfKey(ValueParser.longOf(rowIndex));
                if (start < 0) {
                    if (Options.cacheMode == 1) {
                        long key = rowCache.get(rowIndex);
                        if (key != Long.MIN_VALUE) return scrollTo(key, cursor, nRows);
                    }

                    resetCursor(cursor);
                    return false;
                }

                cursor.position = 0;
                cursor.count = 0;
                cursor.insertAll(0, nRows);
                
                // Rows are capped at the inserts left from start: with 5 inserts, start 3 and
                // nRows 10, only 2 are loaded.
                if (nRows > (pendingInserts.size() - start)) nRows = pendingInserts.size() - start;
                for (int i = 0; i < nRows; i++) {
                    RowEntry inserted = pendingInserts.get(start + i);
                    cursor.setRowValue(cursor.count, inserted);
                    cursor.count += 1;
                }
            }

            // True when at least one row was loaded.
            return cursor.count > 0;
        } else {
            resetCursor(cursor);
            return false;
        }
    }

}
