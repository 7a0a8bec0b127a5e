/*
 * Table cursor that layers uncommitted changes over the base table's rows. forwardCache holds rows
 * with negative temporary ids from allocTempRowId, and these are counted on top of the base row
 * count. backwardCache holds entries keyed like base rows that override or remove them. When
 * trackingMode is 1, blobCache maps a row handle to another key to follow. Inserts and change sets
 * go to BufferedResultSet with both caches, openRows, fetchRow and seekRow merge the caches into
 * what readers see, and reset and close flush both caches and release the evaluator.
 */
package com.valsalia.sql;

import com.dorlafen.io.ConnectionSettings;
import com.dorlafen.global.IntList;
import com.dorlafen.global.MutableInt;
import com.dorlafen.global.ObjectArrayList;
import com.dorlafen.global.ObjectHashMap;
import com.dorlafen.global.ObjectIntHashMap;
import com.dorlafen.global.QualifiedName;
import com.dorlafen.global.SqlErrors;
import com.dorlafen.global.ValueConverter;
import com.valsalia.expression.Filter;
import java.sql.SQLException;

public class ChangeTrackingTable extends TableCursor implements Updatable {
    /**
     * Handle-to-key map used only when AbstractCursor.trackingMode is 1; setValue fills it, and
     * readValue, seekRow and fetchRow follow its entries when a key is not found in forwardCache.
     */
    private ObjectHashMap blobCache = new ObjectHashMap();
    private RowList backwardCache = new RowList();
    private RowList forwardCache = new RowList();
    /**
     * Next temporary id; it starts at -1 and drops by one per allocation, so after two allocations
     * (-1, -2) it holds -3, and fetchRow reads any id at or below it as the default row.
     */
    private long tempRowId = -1;

    ChangeTrackingTable(LockManager queryFilter, String name, QualifiedName qualifiedName, int i, ConnectionSettings connectionSettings) {
        super(queryFilter, name, qualifiedName, i, connectionSettings);
    }

    @Override
    public long getRowCount(boolean alwaysExact) throws SQLException {
        // Forward entries are added to the base count, so 100 base rows and 3 forward entries give
        // 103; backward entries do not change the count.
        return getBaseRowCount(alwaysExact) + ((long) this.forwardCache.size());
    }

    public void insertRowAt(int pos, FilterEntry row) throws SQLException {
        BufferedResultSet.applyUpdateTo(this.forwardCache, this.backwardCache, getEvaluator(), pos, row, getSettings());
    }

    public void insertRow(PendingOperation change) throws SQLException {
        BufferedResultSet.applyChangeTo(this.forwardCache, this.backwardCache, getEvaluator(), change, getSettings());
    }

    @Override
    public void setValue(Object rowHandle, PendingOperation change) throws SQLException {
        // Acts only when the handle is found in forwardCache: the old data is reported to the
        // evaluator as deleted, and in trackingMode 1 the new value is stored in blobCache under
        // that handle. Otherwise nothing happens.
        FieldValue row = this.forwardCache.find(rowHandle);
        if (row != null) {
            Evaluator expressionEvaluator = getEvaluator();
            if (expressionEvaluator != null) {
                expressionEvaluator.recordDeleted(row.longValue(), row.data, getSettings().charsetName);
            }
            if (AbstractCursor.trackingMode == 1) {
                this.blobCache.put(rowHandle, change.value);
            }
        }
    }

    public Object readValue(byte[] key, Object defaultValue) throws SQLException {
        // The key's direction picks which cache to search, and a hit wraps the cached data with
        // the default. A backward miss returns the default. A forward miss may follow a blobCache
        // redirection recursively, and otherwise fails with a SQLException naming the row number.
        FieldValue row = (ByteConverter.isForward(key) ? this.forwardCache : this.backwardCache).find(key);
        if (row != null) {
            return BufferedResultSet.wrapValue(defaultValue, row.data);
        }
        if (!ByteConverter.isForward(key)) {
            return defaultValue;
        }
        if (AbstractCursor.trackingMode == 1) {
            byte[] value = (byte[]) this.blobCache.lookup(key);
            if (value != null) {
                return readValue(value, defaultValue);
            }
        }
        if (row == null) {
            throw SqlErrors.create("Failed to go row " + ByteConverter.toLong(key) + " of table " + getTableName(), 393216);
        }
        return BufferedResultSet.wrapValue(defaultValue, row.data);
    }

    @Override
    public void reset() {
        super.reset();
        flushCaches();
    }

    @Override
    public void close() {
        // Same steps as reset: reset the base cursor first, then flush the caches.
        super.reset();
        flushCaches();
    }

    private void flushCaches() {
        // Each entry's data is passed to cacheRow before its list is cleared, forward entries
        // first and then backward.
        int i = 0;
        while (i < this.forwardCache.size()) {
            cacheRow(this.forwardCache.get(i).data);
            i++;
        }
        this.forwardCache.clear();
        int i2 = 0;
        while (i2 < this.backwardCache.size()) {
            cacheRow(this.backwardCache.get(i2).data);
            i2++;
        }
        this.backwardCache.clear();
        // Any SQLException from releasing the evaluator is dropped, because reset and close
        // declare none.
        try {
            Evaluator expressionEvaluator = getEvaluator();
            if (expressionEvaluator != null) {
                expressionEvaluator.release();
            }
        } catch (SQLException e) {
        }
    }

    @Override
    public void applyChanges(ChangeSet changeSet) throws SQLException {
        BufferedResultSet.applyChangesTo(getTable(), this.forwardCache, this.backwardCache, getEvaluator(), changeSet, getSettings());
    }

    public long commitRow(CachedTable updateCursor, long currentRowId, byte[] rowData, Object keyCriteria, String tableName) throws SQLException {
        return BufferedResultSet.updateRowIn(this, getTable(), this.forwardCache, this.backwardCache, getEvaluator(), updateCursor, currentRowId, rowData, keyCriteria, tableName);
    }

    @Override
    protected RowWriter getWriter(CachedTable index, ConnectionSettings settings) {
        return BufferedResultSet.pendingRowWriter(this, this.forwardCache, this.backwardCache, index);
    }

    /**
     * Count of the base table alone, without pending forward rows; getRowCount builds on it.
     */
    protected long getBaseRowCount(boolean alwaysExact) throws SQLException {
        return super.getRowCount(alwaysExact);
    }

    protected boolean hasNoChanges() {
        return this.backwardCache.size() == 0 && this.forwardCache.size() == 0;
    }

    @Override
    protected AbstractCursor fetchSelected(ColumnSet columnSet, Object[] filters, int[] sortOrder) throws SQLException {
        // With no pending changes, the base selection is used unchanged. Otherwise the first
        // filter named by sortOrder opens a row set with changes applied, and each later filter
        // narrows it through mergeCachedRows, stopping once the set is empty. The first filter's
        // prefix sets the combine direction and its marker picks the returned cursor.
        if (hasNoChanges()) {
            return super.fetchSelected(columnSet, filters, sortOrder);
        }
        FilterCondition predicate = (FilterCondition) filters[sortOrder[0]];
        ResultRows rowSet = openRows(columnSet, predicate);
        int sortDirection = predicate.prefix;
        int i = 1;
        while (i < sortOrder.length && rowSet.getRowCount() != 0) {
            rowSet = mergeCachedRows(sortDirection, columnSet, rowSet, (FilterCondition) filters[sortOrder[i]]);
            i++;
        }
        return rowSet.getCursor(predicate.marker);
    }

    private final ResultRows mergeCachedRows(int sortDirection, ColumnSet columnSet, ResultRows leftRows, FilterCondition predicate) throws SQLException {
        // Sets of 8 rows or fewer are filtered row by row against the predicate, while larger ones
        // open their own row set for it and are combined through CursorOps; for example, 5 left
        // rows are checked one at a time, and 9 trigger a combine.
        if (leftRows.getRowCount() <= 8) {
            return new FilteredResult(null, filterCachedRows(columnSet, leftRows, predicate), leftRows.source);
        }
        return CursorOps.combine(null, sortDirection, leftRows, openRows(columnSet, predicate));
    }

    private ObjectArrayList filterCachedRows(ColumnSet columnSet, ResultRows leftRows, Filter condition) throws SQLException {
        ObjectArrayList matches = new ObjectArrayList((int) leftRows.getRowCount());
        MutableInt position = new MutableInt();
        leftRows.seek(position);
        while (leftRows.advance(position)) {
            // A row is kept only if it can be fetched into the column set, is not marked deleted,
            // and passes the condition checked after that fetch.
            if (fetchRow((byte[]) leftRows.read(position), columnSet, 1) && !getTable().isDeleted(columnSet) && AbstractTable.checkCondition(condition, getSettings(), this.tableName)) {
                matches.append(leftRows.read(position));
            }
        }
        return matches;
    }

    @Override
    protected ResultRows openRows(ColumnSet columnSet, FilterCondition predicate) throws SQLException {
        // Every base row set opened through this cursor gets pending changes merged in before it
        // is used.
        return applyPendingChanges(super.openRows(columnSet, predicate), columnSet, predicate, this.tableName);
    }

    protected ResultRows applyPendingChanges(ResultRows rowSet, ColumnSet columnSet, FilterCondition predicate, String tableName) throws SQLException {
        // Merging is skipped when nothing could change the result: there are no forward rows, and
        // either there are no backward rows or the base set is empty.
        if ((this.backwardCache.size() == 0 || rowSet.getRowCount() == 0) && this.forwardCache.size() == 0) {
            return rowSet;
        }
        // The column set is narrowed to one slot at position 0, so each cached entry can be loaded
        // there and tested against the predicate.
        columnSet.setCurrentRow(0);
        columnSet.setRowCount(1);
        ObjectArrayList rows = new ObjectArrayList(16);
        IntList removedIndexes = new IntList();
        ObjectArrayList addedKeys = new ObjectArrayList(16);
        if (this.backwardCache.size() > 0) {
            ObjectIntHashMap indexMap;
            // A FilteredResult supplies its own key-to-index map; any other set is first copied
            // into rows, and the map is built from that copy.
            if (rowSet instanceof FilteredResult) {
                indexMap = ((FilteredResult) rowSet).getIndexMap();
            } else {
                rowSet.fillList(rows);
                indexMap = rows.toView();
            }
            for (int i = 0; i < this.backwardCache.size(); i++) {
                FieldValue keyedRow = this.backwardCache.get(i);
                int index = indexMap.get(keyedRow.key);
                // Null data marks a removed row, which is dropped if present. Other entries are
                // re-tested: a match not yet present is added, and a present row that no longer
                // matches is dropped.
                if (getTable().isNullValue(keyedRow.data)) {
                    if (index >= 0) {
                        removedIndexes.addInt(index);
                    }
                } else {
                    columnSet.setFieldValue(columnSet.getCurrentRow(), keyedRow);
                    if (AbstractTable.checkCondition(predicate, getSettings(), tableName)) {
                        if (index < 0) {
                            addedKeys.append(keyedRow.key);
                        }
                    } else if (index >= 0) {
                        removedIndexes.addInt(index);
                    }
                }
            }
            // If nothing was removed or added and there are no forward rows, the original set is
            // returned as it is.
            if (removedIndexes.size() == 0 && addedKeys.size() == 0 && this.forwardCache.size() == 0) {
                return rowSet;
            }
            // rows is still empty when the map came from a FilteredResult, so the keys are copied
            // in now.
            if (rows.size() == 0) {
                rowSet.fillList(rows);
            }
            if (removedIndexes.size() > 0) {
                // Indexes are collected in cache order, not position order, so [4, 1, 7] becomes
                // [1, 4, 7] and the rows are then removed as 7, 4, 1.
                removedIndexes.sort();
                // remove from the end so earlier indexes stay valid
                for (int i = removedIndexes.size() - 1; i >= 0; i--) {
                    rows.removeAt(removedIndexes.at(i));
                }
            }
            if (addedKeys.size() > 0) {
                // Newly matching backward rows go to the front of the list, ahead of the base
                // rows.
                rows.insertAll(0, addedKeys);
            }
        } else {
            // With no backward rows, the merge starts from the full base set.
            rowSet.fillList(rows);
        }
        // Matching forward rows are appended after everything else, in cache order; null-data
        // entries are skipped.
        if (this.forwardCache.size() > 0) {
            for (int i = 0; i < this.forwardCache.size(); i++) {
                FieldValue keyedRow = this.forwardCache.get(i);
                if (!getTable().isNullValue(keyedRow.data)) {
                    columnSet.setFieldValue(columnSet.getCurrentRow(), keyedRow);
                    if (AbstractTable.checkCondition(predicate, getSettings(), tableName)) {
                        rows.append(keyedRow.key);
                    }
                }
            }
        }
        return new FilteredResult(rowSet.alias, rows, rowSet.source);
    }

    public long allocTempRowId() throws SQLException {
        // Returns the current id and moves the counter down, so the first call gives -1 and the
        // next gives -2.
        long rowId = this.tempRowId;
        this.tempRowId = rowId - 1;
        return rowId;
    }

    @Override
    protected void fillDefaultRow(ColumnSet columnSet) throws SQLException {
        // Slot 0 gets the next unallocated temporary id and the row count is 0; seekRow and
        // fetchRow use this for positions past the end.
        columnSet.setValue(0, ByteConverter.fromLong(this.tempRowId));
        columnSet.setCurrentRow(0);
        columnSet.setRowCount(0);
    }

    @Override
    protected boolean seekRow(ColumnSet columnSet, long targetPosition) throws SQLException {
        // The target is relative to the current row, and a position inside the rows already loaded
        // only moves the current index. For example, current row 2 of 5 with target +1 lands on
        // row 3 without a fetch.
        long targetPosition2 = targetPosition + columnSet.getCurrentRow();
        if (targetPosition2 >= 0 && targetPosition2 < ((long) columnSet.getRowCount())) {
            columnSet.setCurrentRow((int) targetPosition2);
            columnSet.getValue(columnSet.getCurrentRow());
            return true;
        }
        Object rowKey;
        // Moving forward starts from the last loaded key after subtracting the rows already
        // passed. For example, current row 1, 4 loaded and target +5 gives 6, minus 3 leaves 3
        // steps from slot 3.
        if (targetPosition2 > 0) {
            if (columnSet.getRowCount() > 0) {
                targetPosition2 -= (long) (columnSet.getRowCount() - 1);
                rowKey = columnSet.getValue(columnSet.getRowCount() - 1);
            } else {
                rowKey = columnSet.getValue(0);
            }
            long rowId = ByteConverter.toLong(rowKey);
            // Starting from the default row, there is nothing further to reach.
            if (rowId == this.tempRowId) {
                fillDefaultRow(columnSet);
                return false;
            }
            // From a base row the cursor steps one row at a time through the table. If the table
            // runs out, the remaining count indexes forwardCache, so 1 left gives the first
            // forward entry and more than its size gives the default row.
            if (rowId >= 0) {
                while (targetPosition2 > 0) {
                    rowKey = getRowBytes(rowKey, 1L);
                    if (rowKey == getEmptyBytes()) {
                        break;
                    }
                    targetPosition2--;
                }
                if (rowKey == getEmptyBytes()) {
                    if (targetPosition2 > ((long) this.forwardCache.size())) {
                        fillDefaultRow(columnSet);
                        return false;
                    }
                    rowKey = this.forwardCache.get(targetPosition2 - 1L).key;
                }
            } else {
                // From a forward row the cursor moves within forwardCache from the key's index,
                // and passing the end gives the default row. If the key is absent, trackingMode 1
                // may find the id shifted by the remaining steps in blobCache.
                int indexOfKey = this.forwardCache.indexOf(ValueConverter.boxLong(rowId));
                if (indexOfKey >= 0) {
                    long index = targetPosition2 + indexOfKey;
                    if (index >= ((long) this.forwardCache.size())) {
                        fillDefaultRow(columnSet);
                        return false;
                    }
                    rowKey = this.forwardCache.get(index).key;
                } else {
                    boolean notFound = true;
                    if (AbstractCursor.trackingMode == 1) {
                        byte[] key = ByteConverter.fromLong(ByteConverter.toLong(rowKey) - targetPosition2);
                        rowKey = (byte[]) this.blobCache.lookup(key);
                        if (rowKey != null) {
                            notFound = false;
                        }
                    }
                    if (notFound) {
                        fillDefaultRow(columnSet);
                        return false;
                    }
                }
            }
        } else {
            // A zero or negative target starts from slot 0.
            rowKey = columnSet.getValue(0);
            long rowId = ByteConverter.toLong(rowKey);
            // From a forward row the cursor moves back within forwardCache; stepping before its
            // first entry continues from the base table's last row and counts that step. For
            // example, key at index 1 with target -3 gives -2, reaches the last base row, and
            // leaves 1 more step back.
            if (rowId < 0) {
                int indexOfKey = this.forwardCache.indexOf(ValueConverter.boxLong(rowId));
                if (indexOfKey >= 0) {
                    targetPosition2 += (long) indexOfKey;
                    if (targetPosition2 >= 0) {
                        rowKey = this.forwardCache.get(targetPosition2).key;
                    } else {
                        rowKey = getRowBytes(getEmptyBytes(), -1L);
                        if (rowKey == getNullBytes()) {
                            fillNullRow(columnSet);
                            return false;
                        }
                        targetPosition2++;
                    }
                } else {
                    boolean notFound = true;
                    if (AbstractCursor.trackingMode == 1) {
                        byte[] key = ByteConverter.fromLong(ByteConverter.toLong(rowKey) + targetPosition2);
                        rowKey = (byte[]) this.blobCache.lookup(key);
                        if (rowKey != null) {
                            notFound = false;
                        }
                    }
                    if (notFound) {
                        rowKey = getRowBytes(getEmptyBytes(), -1L);
                    }
                    if (rowKey == getNullBytes()) {
                        fillNullRow(columnSet);
                        return false;
                    }
                    targetPosition2++;
                }
            }
            // From a base-row key, the remaining steps are taken in the base table, and running
            // off the start yields the null row.
            if (ByteConverter.toLong(rowKey) >= 0) {
                rowKey = getRowBytes(rowKey, targetPosition2);
                if (rowKey == getNullBytes()) {
                    fillNullRow(columnSet);
                    return false;
                }
            }
        }
        // Loads up to the column set's capacity of rows starting at the resolved key.
        return fetchRow(rowKey, columnSet, columnSet.getCapacity());
    }

    protected void fillFromBackward(ColumnSet columnSet) throws SQLException {
        BufferedResultSet.fillRows(this.backwardCache, columnSet);
    }

    @Override
    protected boolean fetchRow(Object object, ColumnSet columnSet, int requiredCols) throws SQLException {
        // Dispatch by key. Null bytes give the null row, ids at or below tempRowId give the
        // default row, and non-negative ids use the base fetch overlaid with backward entries. Any
        // other negative id loads consecutive forward entries from that key's index.
        long rowId = ByteConverter.toLong(object);
        if (object == getNullBytes()) {
            fillNullRow(columnSet);
            return false;
        } else if (rowId <= this.tempRowId) {
            fillDefaultRow(columnSet);
            return false;
        } else if (rowId >= 0) {
            super.fetchRow(object, columnSet, requiredCols);
            if (columnSet.getRowCount() > 0) {
                fillFromBackward(columnSet);
            }
            // A short base fetch is topped up from the start of forwardCache. For example, 10
            // requested, 7 base rows and 2 forward entries append both, giving 9.
            if (requiredCols > columnSet.getRowCount()) {
                int i = requiredCols - columnSet.getRowCount();
                if (i > this.forwardCache.size()) {
                    i = this.forwardCache.size();
                }
                for (int i2 = 0; i2 < i; i2 = 1 + i2) {
                    FieldValue keyedRow = this.forwardCache.get(i2);
                    FieldValue fieldValue = this.forwardCache.get(i2);
                    columnSet.setFieldValue(columnSet.getRowCount(), fieldValue);
                    columnSet.incrementRowCount();
                }
            }
        } else {
            int indexOfKey = this.forwardCache.indexOf(ValueConverter.boxLong(rowId));
            if (indexOfKey < 0) {
                // An unknown negative id may be redirected through blobCache in trackingMode 1;
                // otherwise it reads as the default row.
                if (AbstractCursor.trackingMode == 1) {
                    byte[] mappedKey = (byte[]) this.blobCache.lookup(object);
                    if (mappedKey != null) {
                        return fetchRow(mappedKey, columnSet, requiredCols);
                    }
                }
                fillDefaultRow(columnSet);
                return false;
            }
            columnSet.setCurrentRow(0);
            columnSet.setRowCount(0);
            columnSet.setValue(0, requiredCols);
            int i3 = requiredCols;
            // Copies at most the entries from the key onward, so a key at index 3 of 5 with 4
            // requested copies 2.
            if (i3 > this.forwardCache.size() - indexOfKey) {
                i3 = this.forwardCache.size() - indexOfKey;
            }
            for (int i4 = 0; i4 < i3; i4 = 1 + i4) {
                FieldValue fieldValue2 = this.forwardCache.get(indexOfKey + i4);
                columnSet.setFieldValue(columnSet.getRowCount(), fieldValue2);
                columnSet.incrementRowCount();
            }
        }
        if (columnSet.getRowCount() > 0) {
            return true;
        }
        return false;
    }
}
