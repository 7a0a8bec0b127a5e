/*
 * Keeps pending rows on top of a table cursor and answers reads, counts, index lookups and cursor
 * moves with those rows merged in. A row whose key the table already holds goes to changedRows and
 * replaces the stored value. Any other key goes to newRows, which cursors visit after the table's
 * last row in insertion order. When transaction.fetchMode is 1, rows leaving newRows are kept in
 * savedRows so findValue, findRow and seekRow can still reach them. Superclass query cursors are
 * filtered and extended by applyChanges, while findRow and seekRow merge table and list rows into
 * the caller's KeyValueIndex buffer.
 */
package com.valsalia.sql;

import com.valsalia.collection.ByteArrayList;
import com.valsalia.concurrent.FileOptions;
import com.valsalia.expression.Evaluator;
import com.valsalia.expression.Expression;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.ColumnMeta;

import java.sql.SQLException;

/**
    Overlays pending inserted and updated rows on the rows of the
    underlying table.
*/
public class RowStore
    extends CursorResultSet
{
    /**
     * Pending rows whose keys the table does not hold (indexOf below 0), kept in insertion order;
     * cursors visit them in that order after the table's rows.
     */
    private ObjectList newRows = new ObjectList();
    /**
     * Pending values for keys the table already holds; a null value here keeps the row out of
     * applyChanges and findMatchingRecord results.
     */
    private ObjectList changedRows = new ObjectList();
    /**
     * Rows taken out of newRows while transaction.fetchMode is 1; only lookups and cursor moves
     * read it, and nothing here removes entries from it.
     */
    private ObjectList savedRows = new ObjectList();

    /**
     * Shared probe for list lookups: findRecordIndex sets its key and searches by RowEntry
     * equality with it.
     */
    private RowEntry keyTemplate = new RowEntry(null, ProtocolConstants.EMPTY_BYTES, ProtocolConstants.EMPTY_BYTES);

    /**
     * Starts at -1. readCurrentRow reads the row here and then moves back one, and findRow treats
     * an indexOf result equal to it as past the end.
     */
    private int cursorIndex = -1;

    RowStore(RecordList manager, String tableName,
        ColumnMeta settings, int isolation, FileOptions fileOptions)
    {
        super(manager, tableName, settings, isolation, fileOptions);
    }

    /**
     * Adds or replaces a pending row. The list is chosen by whether the table holds the key, and
     * an entry already equal to the given one takes the new value in place, so the list keeps one
     * entry at its old position.
     */
    public void putRecord(RowEntry entry)
    {
        if (indexOf(entry.key) < 0)
        { // Row is locally inserted
            int index = newRows.indexOf(entry);
            if (index >= 0)
            { // Row is already in newRows
                ((RowEntry)newRows.get(index)).value = entry.value;
            }
            else
            {
                newRows.add(entry);
            }
        }
        else
        { // Row is updated
            int index = changedRows.indexOf(entry);
            if (index >= 0)
            { // Row is already in changedRows
                ((RowEntry)changedRows.get(index)).value = entry.value;
            }
            else
            {
                changedRows.add(entry);
            }
        }
    }

    /**
     * A locally inserted key is dropped from newRows, while a table key's changed entry takes
     * change.rowKey as its value; a table key with no changed entry is left alone.
     */
    public void applyChange(KeyedValue change)
    {
        if (indexOf(change.keyBytes) < 0)
        { // Row is locally inserted
            int idx = findRecordIndex(newRows, keyTemplate, change.keyBytes);
            if (idx >= 0)
            {
                newRows.remove(idx);
            }
        }
        else
        {
            int idx = findRecordIndex(changedRows, keyTemplate, change.keyBytes);
            if (idx >= 0)
            {
                ((RowEntry)changedRows.get(idx)).value = change.rowKey;
            }
        }
    }

    /**
     * Locks the probe so another thread cannot replace its key between the assignment and the
     * search; the key stays on the probe after return.
     */
    protected static int findRecordIndex(ObjectList list, RowEntry probe, byte[] key)
    {
        synchronized(probe)
        {
            probe.key = key;
            return list.indexOf(probe);
        }
    }

    protected static RowEntry findRecord(ObjectList list, RowEntry probe, byte[] key)
    {
        int idx = findRecordIndex(list, probe, key);
        return idx >= 0 ? (RowEntry)list.get(idx) : null;
    }

    /**
     * Table keys look in changedRows and fall back to defaultValue when unchanged; other keys look
     * in newRows and then savedRows, and a key found in neither throws.
     */
    public byte[] findValue(byte[] key, byte[] defaultValue)
        throws SQLException
    {
        RowEntry entry = findRecord(indexOf(key) < 0 ? newRows : changedRows, keyTemplate, key);
        if(entry == null)
        {
            if(indexOf(key) >= 0)
            {
                return defaultValue;
            }
            entry = findRecord(savedRows, keyTemplate, key);
            if(entry == null)
            {
                // The message shows the key decoded by ValueConverter.decodeBytes together with
                // the table name.
                throw SQLState.SQLException(
                    "Failed to go Record "+ValueConverter.decodeBytes(key, null)+" of table "+
                    getName()+"! For more information, please use SQLException.getNextException().",
                    393216);
            }
        }
        return ArrayUtil.copyOf(entry.value);
    }

    /**
     * Changed rows replace table rows rather than add to them, and savedRows are left out, so only
     * newRows is added; for example 10 table rows, 2 changed and 3 new give 13.
     */
    public int countRows(boolean update)
        throws SQLException
    {
        return getSuperRowCount(update) + newRows.size();
    }

    /**
     * When fetchMode is 1, a new entry with the old key, state and value goes to savedRows first.
     * The same entry object is then rekeyed and appended to changedRows. An oldKey not in newRows
     * does nothing.
     */
    protected void updateRecord(byte[] oldKey, KeyedValue change)
    {
        int idx = findRecordIndex(newRows, keyTemplate, oldKey);
        if(idx >= 0)
        {
            RowEntry entry = (RowEntry)newRows.remove(idx);
            if(transaction.fetchMode == 1)
            {
                savedRows.add(new RowEntry(entry.key, entry.state, entry.value));
            }
            entry.key = change.keyBytes;
            changedRows.add(entry);
        }
    }

    /**
     * changedRows are discarded outright, while newRows are first appended to savedRows when
     * fetchMode is 1.
     */
    public void clearPending()
    {
        if(transaction.fetchMode == 1)
        {
            savedRows.addAll(newRows);
        }
        newRows.clear();
        changedRows.clear();
    }

    /**
     * Runs the same steps as clearPending.
     */
    public void resetPending()
    {
        if(transaction.fetchMode == 1)
        {
            savedRows.addAll(newRows);
        }
        newRows.clear();
        changedRows.clear();
    }

    /**
     * Returns a key whose pending row passes index.indexFilter and whose index.expression value,
     * converted with collation, equals keyBytes. foundKey is kept unless its changed value is
     * null, fails the filter or no longer converts to keyBytes. In that case changedRows and then
     * newRows are scanned in list order, and the first match wins. A foundKey with no changed
     * entry is returned unchecked.
     */
    public byte[] findMatchingRecord(byte[] foundKey, byte[] keyBytes,
        RecordHandle handle, IndexFile index, int symbolEntry, String collation)
        throws SQLException
    {
        Object value = null;
        if(foundKey != null)
        {
            // Check changedRows
            RowEntry entry = findRecord(changedRows, keyTemplate, foundKey);
            if(entry != null)
            {
                // A null pending value cannot match, so the search falls through to the scans
                // below.
                if(TableBase.isNull(entry.value))
                {
                    foundKey = null;
                }
                else
                {
                    // handle is loaded with this row before the filter and expression are
                    // evaluated through symbolEntry, and the lock keeps another thread from
                    // reloading it in between; encodeValue runs after the lock with the computed
                    // value.
                    synchronized(handle)
                    {
                        handle.setKeys(entry.key, entry.value);
                        if(index.indexFilter == null ||
                            Evaluator.toBoolean(index.indexFilter, symbolEntry, collation))
                        {
                            value = Evaluator.convertValue(
                                index.expression, symbolEntry, collation);
                        }
                        else
                        {
                            foundKey = null;
                        }
                    }
                    if(foundKey != null)
                    {
                        // The key survives only if the re-encoded index value still equals
                        // keyBytes.
                        if(!ArrayUtil.bytesEqual(index.encodeValue(value, collation), keyBytes))
                        {
                            foundKey = null;
                        }
                    }
                }
            }
        }
        // Changed rows are searched before new rows, each in list order, so a changed row wins
        // over a new row with the same index value.
        if(foundKey == null)
        {
            // Find first matching record in changedRows
            for(int i=0; i<changedRows.size(); i++)
            {
                RowEntry entry = (RowEntry)changedRows.get(i);
                if(TableBase.isNull(entry.value))
                {
                    continue;
                }
                synchronized(handle)
                {
                    handle.setKeys(entry.key, entry.value);
                    if(index.indexFilter == null ||
                        Evaluator.toBoolean(index.indexFilter, symbolEntry, collation))
                    {
                        value = Evaluator.convertValue(index.expression, symbolEntry, collation);
                    }
                    else
                    {
                        continue;
                    }
                }
                if(ArrayUtil.bytesEqual(index.encodeValue(value, collation), keyBytes))
                {
                    foundKey = entry.key;
                    break;
                }
            }
            if( foundKey == null )
            {
                // Find first matching record in newRows
                for(int i=0; i<newRows.size(); i++)
                {
                    RowEntry entry = (RowEntry)newRows.get(i);
                    if(TableBase.isNull(entry.value))
                    {
                        continue;
                    }
                    synchronized(handle)
                    {
                        handle.setKeys(entry.key, entry.value);
                        if(index.indexFilter == null ||
                            Evaluator.toBoolean(index.indexFilter, symbolEntry, collation))
                        {
                            value = Evaluator.convertValue(
                                index.expression, symbolEntry, collation);
                        }
                        else
                        {
                            continue;
                        }
                    }
                    if(ArrayUtil.bytesEqual(index.encodeValue(value, collation), keyBytes))
                    {
                        // A match in newRows returns at once; a changedRows match breaks out
                        // instead and returns through foundKey.
                        return entry.key;
                    }
                }
            }
        }
        return foundKey;
    }

    /**
     * applyChanges sets the buffer to a single row at position 0 before calling this, and each
     * evaluation with symbol entry 0 follows a call here.
     */
    protected static void fillRow(RowEntry entry, KeyValueIndex buffer)
    {
        buffer.keys[0] = entry.key;
        buffer.storeValue(0, entry.value);
    }

    /**
     * Table-only count without newRows; countRows adds the pending rows on top of it.
     */
    protected int getSuperRowCount(boolean update)
        throws SQLException
    {
        return super.countRows(update);
    }

    /**
     * savedRows are not checked, so rows kept only there do not force the overlay path in
     * openCursor.
     */
    protected boolean hasNoChanges()
    {
        return changedRows.size() == 0 && newRows.size() == 0;
    }

    /**
     * Without pending changes the superclass path is used. Otherwise the first clause in
     * fieldOrders opens the starting column and each later clause narrows it, stopping as soon as
     * it is empty. The first clause's prefix and type apply throughout.
     */
    protected RecordCursor openCursor(DataGrid grid, Object[] fields,
        int[] fieldOrders, int symbolEntry)
        throws SQLException
    {
        if(hasNoChanges())
        {
            return super.openCursor(grid, fields, fieldOrders, symbolEntry);
        }

        // fieldOrders must hold at least one index into fields; for example {2,0} opens fields[2]
        // first and then narrows the result by fields[0].
        QueryClause clause = (QueryClause)fields[fieldOrders[0]];
        // This overload returns the clause's column with pending changes already applied by
        // applyChanges.
        Column column = openCursor(grid, clause, symbolEntry, true);
        int prefix = clause.prefix;
        for(int i=1; i<fieldOrders.length; i++)
        {
            // Once a step leaves no rows, later clauses cannot add any, so they are not evaluated.
            if(column.getRowCount() == 0)
            {
                break;
            }
            column = joinStep(prefix, grid, column, (QueryClause)fields[fieldOrders[i]], symbolEntry);
        }
        return column.openCursor(clause.type);
    }

    /**
     * A column of 8 rows or fewer is checked key by key against the clause by filterCursor. A
     * larger one is joined by StatementSupport.joinSetResults, using prefix, with a cursor opened
     * for the clause with pending changes. For example 5 rows are filtered one by one, while 20 go
     * through the join; the result has no table name.
     */
    private final Column joinStep(int prefix, DataGrid grid, Column column, QueryClause expr,
    	int symbolEntry)
    	throws SQLException
    {
        String tableName = null;
        if(column.getRowCount() <= 8)
        {
            ByteArrayList keys = filterCursor((KeyValueIndex)grid, column, expr, symbolEntry);
            return new ByteArrayColumn(tableName, keys, column.sqlType);
        }
        Column columnStep = openCursor(grid, expr, symbolEntry, true);
        return StatementSupport.joinSetResults(tableName, prefix, column, columnStep);
    }

    /**
     * Keeps, in column order, the keys whose row findRow loads into grid as a single row, whose
     * values3[0] is not null and for which expr is true under symbolEntry and resultContext.
     */
    private ByteArrayList filterCursor(KeyValueIndex grid, Column column,
        Expression expr, int symbolEntry)
        throws SQLException
    {
        ByteArrayList result = new ByteArrayList(column.getRowCount());
        column.reset();
        while(column.advance())
        {
             if(findRow(column.readBytes(), grid, 1) &&
                 !TableBase.isNull(grid.values3[0]))
             {
                 if(Evaluator.toBoolean(expr, symbolEntry, resultContext))
                 {
                     result.add(column.readBytes());
                 }
             }
        }
        return result;
    }

    /**
     * Each clause cursor opened here gets the pending overlay, with resultContext passed as the
     * collation for the re-evaluations.
     */
    protected Column openCursor(DataGrid grid, QueryClause expr,
        int symbolEntry, boolean reversed)
        throws SQLException
    {
        return applyChanges(super.openCursor(grid, expr, symbolEntry, reversed),
            (KeyValueIndex)grid, expr, resultContext);
    }

    /**
     * Rebuilds the key set of column: kept column keys in their order, then changed rows that now
     * match, then new rows that match, with null pending values left out. For example column A,B,C
     * with B changed to a failing value, table key D changed to a matching value and matching new
     * row N gives A,C,D,N.
     */
    protected Column applyChanges(Column column, KeyValueIndex buffer, QueryClause expr,
        String collation)
        throws SQLException
    {
        if(changedRows.size() > 0 || newRows.size() > 0)
        {
            // The buffer is set to hold exactly one row at slot 0, which fillRow overwrites before
            // each evaluation.
            buffer.position = 0;
            buffer.count = 1;
            ByteArrayList keys = new ByteArrayList(column.getRowCount());
            if(changedRows.size() > 0)
            {
                // Stays true only while no key is dropped or added, so the original column can be
                // returned untouched.
                boolean unchanged = true;
                column.reset();
                while(column.advance())
                {
                    byte[] key = column.readBytes();
                    RowEntry entry = findRecord(changedRows, keyTemplate, key);
                    if(entry != null)
                    { // Needs reevaluation
                        if(TableBase.isNull(entry.value))
                        {
                            unchanged = false;
                            continue;
                        }
                        fillRow(entry, buffer);
                        if(!Evaluator.toBoolean(expr, 0, collation))
                        {
                            unchanged = false;
                            continue;
                        }
                    }
                    keys.add(key);
                }
                // add update rows matching filter to keys
                for(int i=0; i<changedRows.size(); i++)
                {
                    RowEntry entry = (RowEntry)changedRows.get(i);
                    // Keys kept from the column were handled above; a changed key dropped there
                    // for failing expr is evaluated again here and stays out.
                    if(keys.indexOf(entry.key) >= 0)
                    { // Already processed
                        continue;
                    }
                    if(TableBase.isNull(entry.value))
                    {
                        continue;
                    }
                    fillRow(entry, buffer);
                    if(Evaluator.toBoolean(expr, 0, collation))
                    {
                        unchanged = false;
                        keys.add(entry.key);
                    }
                }
                // With no new rows and nothing dropped or added, the superclass column is still
                // exact.
                if(unchanged && newRows.size() == 0)
                {
                    return column;
                }
            }
            else
            {
                // Only new rows are pending, so each column key is copied before they are
                // appended.
                column.reset();
                while(column.advance())
                {
                    keys.add(column.readBytes());
                }
            }
            if(newRows.size() > 0)
            {
                for(int i=0; i<newRows.size(); i++)
                {
                    RowEntry entry = (RowEntry)newRows.get(i);
                    if(TableBase.isNull(entry.value))
                    {
                        continue;
                    }
                    fillRow(entry, buffer);
                    if(Evaluator.toBoolean(expr, 0, collation))
                    {
                        keys.add(entry.key);
                    }
                }
            }
            // The result keeps the column's name and sqlType but holds the rebuilt keys.
            return new ByteArrayColumn(column.name, keys, column.sqlType);
        }
        return column;
    }

    public byte[] readCurrentRow()
    {
        return getRowBytes(cursorIndex--);
    }

    /**
     * pointer must be a RowDescriptor; any other ByteBlock type throws ClassCastException.
     */
    protected int getRowIndex(ByteBlock pointer)
        throws SQLException
    {
        return ((RowDescriptor)pointer).rowIds[pointer.position];
    }

    /**
     * Leaves the buffer empty with getLowKey() in slot 0, the before-first state that findRow and
     * seekRow set when they return false at the start.
     */
    protected void resetLowKey(KeyValueIndex buffer)
        throws SQLException
    {
        buffer.keys[0] = getLowKey();
        buffer.position = 0;
        buffer.count = 0;
    }

    /**
     * Leaves the buffer empty with the row at cursorIndex in slot 0, the after-last state.
     */
    protected void resetHighKey(KeyValueIndex buffer)
        throws SQLException
    {
        buffer.keys[0] = getRowBytes(cursorIndex);
        buffer.position = 0;
        buffer.count = 0;
    }

    /**
     * Inside the buffered range only position changes. Otherwise a starting key is found in the
     * table, newRows or savedRows, and findRow refills buffer.rows rows from it. Moving up past
     * newRows[0] continues at the table's last key, and moving down past the high key continues at
     * newRows[0].
     */
    protected boolean seekRow(KeyValueIndex buffer, int records)
        throws SQLException
    {
        // records becomes a target index into the buffer; for example position 2 and a move of -5
        // give -3, which lies outside, so the move goes up from the first buffered key.
        records += buffer.position;
        byte[] key;
        if(0<=records && records<buffer.count)
        {
            buffer.position = records;
            key = buffer.keys[buffer.position];
            return true;
        }
        else if(records <= 0)
        { // Do Up
            key = buffer.keys[0];
            if(indexOf(key) < 0)
            { // Record is locally inserted or doesn't exist
                ObjectList list = newRows;
                int idx = findRecordIndex(list, keyTemplate, key);
                if(idx < 0)
                {
                    list = savedRows;
                    idx = findRecordIndex(list, keyTemplate, key);
                }
                if(idx >= 0)
                {
                    // For example keys[0] at newRows[1] with records -3: idx 1 makes records -2,
                    // so the key before the high key is taken and records becomes -1, and the
                    // table step below moves one key further back.
                    records += idx;
                    if(records >= 0)
                    {
                        key = ((RowEntry)list.get(records)).key;
                    }
                    else
                    { // Before the first pending row, continue in the table
                        // Steps from the high key to the one before it and counts that as one
                        // move; getting back the getLowKey() array itself, checked by reference,
                        // leaves nothing earlier, so the before-first state is set.
                        key = toKeyBytes(getHighKey(), -1);
                        if(key == getLowKey())
                        {
                            resetLowKey(buffer);
                            return false;
                        }
                        records++;
                    }
                }
                else
                {
                    key = toKeyBytes(getHighKey(), -1);
                    if(key == getLowKey())
                    {
                        resetLowKey(buffer);
                        return false;
                    }
                    records++;
                }
            }
            // Only keys the table stores are moved further with toKeyBytes; a key taken from
            // newRows or savedRows is used as it is.
            if(indexOf(key) > 0)
            { // Record is stored in the table
                key = toKeyBytes(key, records);
                if(key == getLowKey())
                {
                    resetLowKey(buffer);
                    return false;
                }
            }
        }
        else
        { // Do Down
            if(buffer.count > 0)
            {
                // records becomes the steps past the last buffered key; for example position 0,
                // count 5 and a move of 7 leave 3 steps from keys[4].
                records -= buffer.count-1;
                key = buffer.keys[buffer.count-1];
            }
            else
            {
                key = buffer.keys[0];
            }
            // A last key already at the past-the-end position ends the move.
            if(indexOf(key) == cursorIndex)
            {
                resetHighKey(buffer);
                return false;
            }
            if(indexOf(key) >= 0)
            { // Record is stored in the table
                // Each step moves one table key forward and stops early at the high key, leaving
                // records as the steps still owed.
                while(records > 0)
                {
                    key = toKeyBytes(key, 1);
                    if(key == getHighKey())
                    {
                        break;
                    }
                    records--;
                }
                if(key == getHighKey())
                { // Continue in the locally inserted rows
                    // Reaching the high key with r steps left lands on newRows[r-1], so 2 steps
                    // left give newRows[1]; more steps than there are new rows reset to
                    // after-last.
                    if(records > newRows.size())
                    {
                        resetHighKey(buffer);
                        return false;
                    }
                    key = ((RowEntry)newRows.get(records-1)).key;
                }
            }
            else
            { // Record is locally inserted or doesn't exist
                ObjectList list = newRows;
                int idx = findRecordIndex(list, keyTemplate, key);
                if(idx < 0)
                {
                    list = savedRows;
                    idx = findRecordIndex(list, keyTemplate, key);
                }
                if(idx < 0)
                { // Record is deleted
                    resetHighKey(buffer);
                    return false;
                }
                // Moves within whichever list holds the key; running off its end resets to
                // after-last.
                records += idx;
                if(records >= list.size())
                {
                    resetHighKey(buffer);
                    return false;
                }
                key = ((RowEntry)list.get(records)).key;
            }
        }
        // Refills the buffer with up to buffer.rows rows starting at the key reached.
        return findRow(key, buffer, buffer.rows);
    }

    /**
     * Replaces the fetched values of buffered rows that have a changedRows entry, null values
     * included, so table reads show pending updates.
     */
    protected void fillOverlay(KeyValueIndex buffer)
        throws SQLException
    {
        if(changedRows.size() > 0)
        {
            for(int i=0; i<buffer.count; i++)
            {
                RowEntry entry = findRecord(changedRows, keyTemplate, buffer.keys[i]);
                if(entry != null)
                {
                    buffer.storeValue(i, entry.value);
                }
            }
        }
    }

    /**
     * Fills buffer with up to records rows starting at key. Position 0 means before the first row,
     * and position cursorIndex means past the last; both reset the buffer and return false.
     */
    protected boolean findRow(byte[] key, KeyValueIndex buffer, int records)
        throws SQLException
    {
        int pos = indexOf(key);
        if(pos == 0)
        {
            resetLowKey(buffer);
            return false;
        }
        if(pos == cursorIndex)
        {
            resetHighKey(buffer);
            return false;
        }
        if(pos > 0)
        { // Key is stored in the table
            super.findRow(key, buffer, records);
            if(buffer.count > 0)
            {
                // Replace fetched values by updated ones.
                fillOverlay(buffer);
            }
            // When the table yields fewer rows than asked, the gap is filled from the start of
            // newRows, capped at its size, even when the table yielded none; for example 10 asked,
            // 7 found and 2 new rows give 9.
            if(records > buffer.count)
            {
                int extra = records - buffer.count;
                if(extra > newRows.size())
                {
                    extra = newRows.size();
                }
                for(int i=0; i<extra; i++)
                {
                    RowEntry entry = (RowEntry)newRows.get(i);
                    buffer.keys[buffer.count] = ArrayUtil.copyOf(entry.key);
                    buffer.storeValue(buffer.count, entry.value);
                    buffer.count++;
                }
            }
        }
        else // Key is stored in newRows or savedRows
        {
            // Local keys are read straight from newRows, or from savedRows when newRows lacks the
            // key, starting at the key's index.
            buffer.position = 0;
            buffer.count = 0;
            buffer.clearRange(0, records);

            ObjectList list = newRows;
            int start = findRecordIndex(list, keyTemplate, key);
            if(start < 0)
            {
                list = savedRows;
                start = findRecordIndex(list, keyTemplate, key);
                if(start < 0)
                {
                    resetHighKey(buffer);
                    return false;
                }
            }
            // For example start 2 in a list of 4 with 5 rows asked loads only 2 rows.
            if(records > list.size()-start)
            {
                records = list.size()-start;
            }
            for(int i=0; i<records; i++)
            {
                RowEntry entry = (RowEntry)list.get(start+i);
                buffer.keys[buffer.count] = entry.key;
                buffer.storeValue(buffer.count, entry.value);
                buffer.count++;
            }
        }
        // True when at least one row was loaded.
        return buffer.count > 0;
    }
}
