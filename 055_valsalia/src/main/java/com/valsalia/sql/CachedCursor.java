/*
 * Layers a table cursor over row changes held locally in three lists of BinaryKey entries. Keys
 * with a negative countMatches go to baseRows and the rest to modifiedRows, while deletedRows
 * keeps snapshots whenever connection.holdMode is 1. putKey, applyUpdate and markUpdated maintain
 * these lists, and hookBefore and hookAfter empty the first two. Query paths take the superclass
 * result, drop or add modified rows by re-evaluating the search expression, and append matching
 * baseRows entries. Navigation walks table rows through the superclass, continues into baseRows,
 * and substitutes local values for modified rows. Every list lookup goes through the single shared
 * keyProbe.
 */
package com.valsalia.sql;

import com.valsalia.bytes.ByteArrayList;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.cache.BinaryExpr;
import com.valsalia.cache.ExprOperators;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SQLState;
import com.valsalia.global.ValueConverter;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;

public class CachedCursor extends TableAccess
{
    /**
     * Entries whose key gives a negative countMatches; countRows adds their number to the table
     * count, and query results list them after the table rows.
     */
    private ObjectArrayList baseRows = new ObjectArrayList();
    /**
     * Entries whose key gives a non-negative countMatches; their auxParams override the values the
     * table returns for the same key.
     */
    private ObjectArrayList modifiedRows = new ObjectArrayList();
    /**
     * Filled only when connection.holdMode is 1, from baseRows entries that were re-keyed or
     * dropped; fetchValues, advance and seekIndex still look here after a row has left baseRows.
     */
    private ObjectArrayList deletedRows = new ObjectArrayList();
    /**
     * Reusable lookup key whose keyBytes findRowIndex overwrites while holding its lock, so
     * lookups must go through findRowIndex.
     */
    private BinaryKey keyProbe = new BinaryKey(null, null, null);
    /**
     * Starts at -1 and only takeNextRow changes it, always downward; seekIndex treats a
     * countMatches at or below it, and advance one equal to it, as the end.
     */
    private int cursorPosition = -1;

    CachedCursor(TransactionContext connection, String name, TableInfo tableInfo, int initialPrivileges, 
                 CacheConfig config)
    {
        super(connection, name, tableInfo, initialPrivileges, config);
    }

    /**
     * The sign of countMatches picks the list. An entry equal to one already held only replaces
     * that entry's auxParams, so putting the same key twice does not add a second entry.
     */
    public void putKey(BinaryKey key)
    {
        if (countMatches(key.keyBytes) < 0)
        {
            int index = baseRows.indexOf(key);

            if (index >= 0)
            { // already present, just update the values
                ((BinaryKey) baseRows.get(index)).auxParams = key.auxParams;

                return;
            }

            baseRows.add(key);
        }
        else
        {
            int index = modifiedRows.indexOf(key);

            if (index >= 0)
            { // already present, just update the values
                ((BinaryKey) modifiedRows.get(index)).auxParams = key.auxParams;

                return;
            }

            modifiedRows.add(key);
        }
    }

    /**
     * For a negative-countMatches key the update removes the baseRows entry outright; otherwise
     * its values replace the auxParams of the matching modifiedRows entry. A key found in neither
     * list is ignored.
     */
    public void applyUpdate(ResultCursor2 update_modifyRow)
    {
        if (countMatches(update_modifyRow.data) < 0)
        { // key is in baseRows..
            int index = findRowIndex(baseRows, keyProbe, update_modifyRow.data);

            if (index >= 0)
            {
                baseRows.removeAt(index);
            }
        }
        else
        { // key is in modifiedRows..
            int index = findRowIndex(modifiedRows, keyProbe, update_modifyRow.data);

            if (index >= 0)
            {
                ((BinaryKey) modifiedRows.get(index)).auxParams = update_modifyRow.values;
            }
        }
    }

    /**
     * Locking the shared probe keeps the write of keyBytes and the indexOf that compares against
     * it from interleaving with another lookup; callers treat a negative result as not found.
     */
    protected static int findRowIndex(ObjectArrayList list, BinaryKey probe, byte[] key)
    {
        synchronized (probe)
        {
            probe.keyBytes = key;

            return list.indexOf(probe);
        }
    }

    protected static BinaryKey findRow(ObjectArrayList list, BinaryKey probe, byte[] key)
    {
        int index = findRowIndex(list, probe, key);

        return (index >= 0) ? (BinaryKey) list.get(index) : null;
    }

    /**
     * A non-negative key with no modifiedRows entry has no local change, so dest comes back as
     * passed. A negative key must be in baseRows or deletedRows, else an SQLException is thrown. A
     * found entry yields ArrayUtil.copyOf of its auxParams, and dest is then unused.
     */
    public Object[] fetchValues(byte[] key, Object[] dest)
        throws SQLException
    {
        BinaryKey entry = findRow((countMatches(key) < 0) ? baseRows : modifiedRows, keyProbe, key);

        if (entry == null)
        {
            if (countMatches(key) >= 0)
            {
                return dest;
            }

            // check in deleted rows
            entry = findRow(deletedRows, keyProbe, key);

            if (entry == null)
            {
                throw SQLState.SQLException("Failed to go Record " +
                                            ValueConverter.asString(key, null) + " of table " +
                                            getTable() + "! For more information, please use " +
                                            "SQLException.getNextException().",
                                            393216);
            }
        }

        return ArrayUtil.copyOf(entry.auxParams);
    }

    /**
     * For example, 40 table rows and 3 baseRows entries give 43; modifiedRows and deletedRows add
     * nothing to the count.
     */
    public int countRows(boolean includeDeleted)
        throws SQLException
    {
        return countBaseRows(includeDeleted) +
               baseRows.size();
    }

    /**
     * Moves a baseRows entry to modifiedRows under the update's key. With holdMode 1 the snapshot
     * for deletedRows must be built before keyBytes is overwritten, because the moved entry object
     * itself is reused.
     */
    protected void markUpdated(byte[] key, ResultCursor2 update)
    {
        int index = findRowIndex(baseRows, keyProbe, key);

        if (index >= 0)
        {
            BinaryKey entry = (BinaryKey) baseRows.removeAt(index);

            if (connection.holdMode == 1)
            {
                deletedRows.add(new BinaryKey(entry.keyBytes, entry.keyParams, entry.auxParams));
            }

            entry.keyBytes = update.data;
            modifiedRows.add(entry);
        }
    }

    /**
     * With holdMode 1 every baseRows entry moves to deletedRows before both change lists are
     * cleared; deletedRows itself is left intact.
     */
    public void hookBefore()
    {
        if (connection.holdMode == 1)
        {
            deletedRows.addAll(baseRows);
        }

        baseRows.clear();
        modifiedRows.clear();
    }

    /**
     * Same steps as hookBefore.
     */
    public void hookAfter()
    {
        if (connection.holdMode == 1)
        {
            deletedRows.addAll(baseRows);
        }

        baseRows.clear();
        modifiedRows.clear();
    }

    /**
     * Looks for a row whose evaluated value converts to the same bytes as estimate. A given key is
     * checked against its modifiedRows entry and dropped on a null-array entry, a failed filter or
     * a different value; a key with no such entry is returned unchanged. Otherwise the first
     * matching key from modifiedRows and then baseRows wins, or null if none matches.
     */
    public byte[] findMatch(byte[] key, byte[] estimate, RowLocator locator,
                            BinaryConverter evaluator, int flags, String cursorName)
        throws SQLException
    {
        Object decoded = null;

        if (key != null)
        {
            BinaryKey entry = findRow(modifiedRows, keyProbe, key);

            if (entry != null)
            {
                if (getLockingTable().isNullArray(entry.auxParams))
                {
                    key = null;
                }
                else
                {
                    // The locator stays locked from setKeyAndValues through both evaluations, so
                    // no other thread can rebind it between them.
                    synchronized (locator)
                    {
                        locator.setKeyAndValues(entry.keyBytes, entry.auxParams);
                        if ((evaluator.filterExpr != null) &&
                            !ExprOperators.evaluateBoolean(evaluator.filterExpr, flags, cursorName))
                        {
                            key = null;
                        }
                        else
                        {
                            decoded = ExprOperators.evaluate(evaluator.valueExpr, flags, cursorName);
                        }
                    }

                    if ((key != null) &&
                        (ArrayUtil.compareBytes(
                                evaluator.convertToBytes(decoded, cursorName), 
                                estimate) != 0))
                    {
                        key = null;
                    }
                }
            }
        }

        if (key == null)
        {
            // modifiedRows is scanned before baseRows, so a modified row wins over a local row
            // that yields the same value.
            for (int i = 0; i < modifiedRows.size(); i++)
            {
                BinaryKey entry = (BinaryKey) modifiedRows.get(i);

                // Entries whose values the locking table reports as a null array are skipped here,
                // as in every other scan of these lists.
                if (getLockingTable().isNullArray(entry.auxParams))
                {
                    continue;
                }

                synchronized (locator)
                {
                    locator.setKeyAndValues(entry.keyBytes, entry.auxParams);
                    if ((evaluator.filterExpr != null) &&
                        !ExprOperators.evaluateBoolean(evaluator.filterExpr, flags, 
                                                      cursorName))
                    {
                        continue;
                    }

                    decoded = ExprOperators.evaluate(evaluator.valueExpr, flags, 
                                                    cursorName);
                }

                if (ArrayUtil.compareBytes(
                        evaluator.convertToBytes(decoded, cursorName), 
                        estimate) == 0)
                {
                    key = entry.keyBytes;

                    break;
                }
            }

            if (key == null)
            {
                for (int i = 0; i < baseRows.size(); i++)
                {
                    BinaryKey entry = (BinaryKey) baseRows.get(i);

                    if (getLockingTable().isNullArray(entry.auxParams))
                    {
                        continue;
                    }

                    synchronized (locator)
                    {
                        locator.setKeyAndValues(entry.keyBytes, entry.auxParams);
                        if ((evaluator.filterExpr != null) &&
                            !ExprOperators.evaluateBoolean(evaluator.filterExpr, flags, 
                                                          cursorName))
                        {
                            continue;
                        }

                        decoded = ExprOperators.evaluate(evaluator.valueExpr, flags, 
                                                        cursorName);
                    }

                    if (ArrayUtil.compareBytes(
                            evaluator.convertToBytes(decoded, cursorName), 
                            estimate) == 0)
                    {
                        key = entry.keyBytes;

                        break;
                    }
                }
            }
        }

        return key;
    }

    /**
     * Uses slot 0 only; mergeResults sets the buffer count to 1 first, so the buffer reads as this
     * single row.
     */
    protected static void bindRow(BinaryKey src, RowBuffer dest)
    {
        dest.rowKeys[0] = src.keyBytes;
        dest.setValues(0, src.auxParams);
    }

    /**
     * Calls the superclass count directly, so the baseRows size added in countRows is not counted
     * twice.
     */
    protected int countBaseRows(boolean includeDeleted)
        throws SQLException
    {
        return super.countRows(includeDeleted);
    }

    /**
     * deletedRows is not checked, so snapshots alone never force the merging path.
     */
    protected boolean isBufferEmpty()
    {
        return (modifiedRows.size() == 0) &&
               (baseRows.size() == 0);
    }

    /**
     * The first group goes through the merging openCursor and each later group narrows the result
     * in order, stopping early once it is empty. flags come from the first group's prefix and the
     * stream from its priority.
     */
    protected RowListCursor openCursorWithParams(GridBuffer buffer, Object[] params,
                                             int[] groups, int count)
        throws SQLException
    {
        if (isBufferEmpty())
        { // no local records modified!
            return super.openCursorWithParams(buffer, params, groups, count);
        }

        // local records changed, so every filter group is merged with them
        ExpressionNode2 flt_query = (ExpressionNode2) params[groups[0]];
        ChunkedSource indexes = openCursor(buffer, flt_query, 
                                            count, true);
        int flags = flt_query.prefix;

        for (int i = 1; (i < groups.length) && (indexes.size() != 0); i++)
        {
            indexes = filterStep(flags, buffer, indexes, (ExpressionNode2) params[groups[i]], 
                                      count);
        }

        return indexes.openStream(flt_query.priority);
    }

    /**
     * Up to 8 keys (4*2) are checked one by one against the next expression, so 5 keys mean 5
     * single-row seeks. With 20 keys a merged cursor is opened for the expression and joined with
     * the current keys through SqlExecutor.joinSources.
     */
    private final ChunkedSource filterStep(int substSource, GridBuffer buffer, 
                                                         ChunkedSource indexes, ExpressionNode2 flt_query, 
                                                         int fetchSize)
        throws SQLException
    {
        if (indexes.size() <= 4*2)
        {
            ByteArrayList matched = collectMatches((RowBuffer) buffer, indexes, flt_query, 
                                                 fetchSize);

            return new ChunkedBlob(null, matched, indexes.mode);
        }

        ChunkedSource pending = openCursor(buffer, flt_query, 
                                            fetchSize, true);
        return SqlExecutor.joinSources(null, substSource, indexes, pending);
    }

    /**
     * Each key is loaded as a one-row buffer through seekIndex, which also applies local values. A
     * key is kept only if the row exists, is not a null array and satisfies searchExpr.
     */
    private ByteArrayList collectMatches(RowBuffer rowCursorIn, 
                                         ChunkedSource indexCursor, 
                                         BinaryExpr searchExpr, int filterFetchSize)
        throws SQLException
    {
        ByteArrayList cursorOut = new ByteArrayList(indexCursor.size());
        indexCursor.rewind();
        while (indexCursor.next())
        {
            if (!seekIndex(indexCursor.readChunk(), rowCursorIn, 1) || 
                getLockingTable().isNullArray(rowCursorIn.rowValues[0]) || 
                !ExprOperators.evaluateBoolean(searchExpr, 
                                                filterFetchSize, cursorName))
            {
                continue;
            }

            cursorOut.add(indexCursor.readChunk());
        }

        return cursorOut;
    }

    /**
     * Every superclass result passes through mergeResults, so callers see table rows adjusted for
     * local changes.
     */
    protected ChunkedSource openCursor(GridBuffer cursorIn, ExpressionNode2 searchExpr, 
                                             int filterSize, boolean checkFlag)
        throws SQLException
    {
        return mergeResults(super.openCursor(cursorIn, searchExpr, 
                	                                 filterSize, checkFlag), (RowBuffer) cursorIn, 
                                   searchExpr, cursorName);
    }

    /**
     * The result keeps table keys that still match, adds modified rows that now match and appends
     * matching baseRows entries. Example: the table returns A, B, C; B is modified and fails while
     * D is modified and matches, giving A, C, D followed by any matching local rows.
     */
    protected ChunkedSource mergeResults(ChunkedSource cursorOut, 
                                                    RowBuffer rowCursorIn, ExpressionNode2 searchExpr, 
                                                    String cursorName)
        throws SQLException
    {
        boolean allBaseMatch = true;

        if ((modifiedRows.size() == 0) && (baseRows.size() == 0))
        {
            return cursorOut;
        }

        rowCursorIn.count = 0;
        // A count of 1 makes the buffer hold one row, matching bindRow's use of slot 0.
        rowCursorIn.count = 1;

        byte[] recordKey;
        ByteArrayList filteredOrModified = new ByteArrayList(cursorOut.size());

        if (modifiedRows.size() > 0)
        {
            cursorOut.rewind();
            
            // A key with no modifiedRows entry is kept as the table returned it; a modified row is
            // kept only if its local values are not a null array and still satisfy searchExpr.
            while(cursorOut.next())
            {
                recordKey = cursorOut.readChunk();
                BinaryKey entry = findRow(modifiedRows, keyProbe, recordKey);

                if (entry != null)
                { // entry found-> update simple row buffer and eval search expr
                    if (getLockingTable().isNullArray(entry.auxParams))
                    {
                        allBaseMatch = false;

                        continue;
                    }

                    bindRow(entry, rowCursorIn);

                    if (!ExprOperators.evaluateBoolean(searchExpr, 
                                                        0, 
                                                        cursorName))
                    {
                        allBaseMatch = false;

                        continue;
                    }
                }

                filteredOrModified.add(recordKey);
            }

            // Second pass: adds modified rows the table result lacked whose local values now
            // match, skipping keys the first pass already kept.
            for (int j = 0; j < modifiedRows.size(); j++)
            {
                BinaryKey entry = (BinaryKey) modifiedRows.get(j);

                if (filteredOrModified.indexOf(entry.keyBytes) >= 0)
                {
                    continue;
                }

                if (getLockingTable().isNullArray(entry.auxParams))
                {
                    continue;
                }

                bindRow(entry, rowCursorIn);

                if (!ExprOperators.evaluateBoolean(searchExpr, 
                                                    0, 
                                                    cursorName))
                {
                    continue;
                }

                allBaseMatch = false;
                filteredOrModified.add(entry.keyBytes);
            }

            // If nothing was dropped or added and there are no local rows, the original cursor is
            // returned instead of the copy.
            if (allBaseMatch && (baseRows.size() == 0))
            {
                return cursorOut; // local changes did not alter the result
            }
        }
        else
        {
            // Without modified rows every table key is kept as is before local rows are appended.
            cursorOut.rewind();

            while (cursorOut.next())
            {
                filteredOrModified.add(cursorOut.readChunk());
            }
        }

        // Matching local rows always come after the table keys.
        if (baseRows.size() > 0)
        {
            for (int j = 0; j < baseRows.size(); j++)
            {
                BinaryKey entry = (BinaryKey) baseRows.get(j);

                if (getLockingTable().isNullArray(entry.auxParams))
                {
                    continue;
                }

                bindRow(entry, rowCursorIn);

                if (!ExprOperators.evaluateBoolean(searchExpr, 
                                                    0, 
                                                    cursorName))
                {
                    continue;
                }

                filteredOrModified.add(entry.keyBytes);
            }
        }

        // The new source keeps the name and mode of the superclass result.
        return new ChunkedBlob(cursorOut.name, filteredOrModified, cursorOut.mode);
    }

    /**
     * Reads the key at the current position and then lowers it, so the first call reads index -1,
     * the next -2, and so on.
     */
    public byte[] takeNextRow()
    {
        return getKeyAt(cursorPosition--);
    }

    /**
     * indexes must be an IntArrayBuffer; its count selects the entry of keyIndexes.
     */
    protected int readIndexValue(ByteBlock indexes)
        throws SQLException
    {
        return ((IntArrayBuffer) indexes).keyIndexes[indexes.count];
    }

    /**
     * Leaves an empty buffer anchored on the first key; seekIndex and advance call this when a
     * move runs off the start.
     */
    protected void resetToStart(RowBuffer cursor)
        throws SQLException
    {
        cursor.rowKeys[0] = getFirstKey();
        cursor.count = 0;
        cursor.count = 0;
    }

    /**
     * Leaves an empty buffer anchored on the key at cursorPosition, marking the end.
     */
    protected void resetToEnd(RowBuffer cursor)
        throws SQLException
    {
        cursor.rowKeys[0] = getKeyAt(cursorPosition);
        cursor.count = 0;
        cursor.count = 0;
    }

    /**
     * Moves the buffer by amount rows. A target inside the buffered rows only changes count.
     * Otherwise a new anchor key is found and seekIndex refills c.rows rows. Returns false after a
     * reset to start or end when the move runs off either side.
     */
    protected boolean advance(RowBuffer c, int amount)
        throws SQLException
    {
        byte[] parent;
        int offset = (c.count + amount);

        if ((offset >= 0) && (offset < c.count))
        {
            c.count = offset;
            parent = c.rowKeys[c.count];

            return true;
        }

        if (offset <= 0)
        { // search backwards from the first buffered key
            parent = c.rowKeys[0];

            // A local anchor is found in baseRows or else deletedRows, and offset is applied as a
            // list index: an anchor at index 4 with offset -2 selects index 2.
            if (countMatches(parent) < 0)
            {
                ObjectArrayList arrayList = baseRows;
                int index = findRowIndex(arrayList, keyProbe, parent);

                if (index < 0)
                {
                    arrayList = deletedRows;
                    index = findRowIndex(arrayList, keyProbe, parent);
                }

                if (index >= 0)
                {
                    offset += index;

                    if (offset >= 0)
                    {
                        parent = ((BinaryKey) arrayList.get(offset)).keyBytes;
                    }
                    else
                    {
                        // Moving before the first local entry continues from
                        // getRowAt(getLastKey(), -1), and offset is raised by one for that step.
                        parent = getRowAt(getLastKey(), -1);

                        if (parent == getFirstKey())
                        {
                            resetToStart(c);

                            return false;
                        }

                        offset++;
                    }
                }
                else
                {
                    parent = getRowAt(getLastKey(), -1);

                    if (parent == getFirstKey())
                    {
                        resetToStart(c);

                        return false;
                    }

                    offset++;
                }
            }

            // A table anchor moves by offset through getRowAt; landing on the first key means
            // there is nothing earlier.
            if (countMatches(parent) > 0)
            {
                parent = getRowAt(parent, offset);

                if (parent == getFirstKey())
                {
                    resetToStart(c);

                    return false;
                }
            }
        }
        else
        {
            // Forward moves start from the last buffered key, so offset drops by the count - 1
            // rows already passed: 3 buffered rows and amount 5 give offset 8, then 6.
            if (c.count > 0)
            {
                offset -= c.count - 1;
                parent = c.rowKeys[c.count - 1];
            }
            else
            {
                parent = c.rowKeys[0];
            }

            // An anchor whose countMatches equals cursorPosition is already at the end.
            if (countMatches(parent) == cursorPosition)
            {
                resetToEnd(c);

                return false;
            }

            // Table rows are stepped one at a time. On reaching the last key the remaining offset,
            // which is at least 1, continues into baseRows: offset 3 selects baseRows index 2 and
            // needs at least 3 entries.
            if (countMatches(parent) >= 0)
            {
                while (offset > 0)
                {
                    parent = getRowAt(parent, 1);

                    if (parent == getLastKey())
                    {
                        break;
                    }

                    --offset;
                }

                if (parent == getLastKey())
                {
                    if (offset > baseRows.size())
                    {
                        resetToEnd(c);

                        return false;
                    }

                    parent = ((BinaryKey) baseRows.get(offset - 1)).keyBytes;
                }
            }
            else
            {
                // A local anchor moves by offset within whichever of baseRows or deletedRows holds
                // it; running past that list ends the cursor.
                ObjectArrayList arrayList = baseRows;
                int index = findRowIndex(arrayList, keyProbe, parent);

                if (index < 0)
                {
                    arrayList = deletedRows;
                    index = findRowIndex(arrayList, keyProbe, parent);
                }

                if (index < 0)
                {
                    resetToEnd(c);

                    return false;
                }

                index += offset;

                if (index >= arrayList.size())
                {
                    resetToEnd(c);

                    return false;
                }

                parent = ((BinaryKey) arrayList.get(index)).keyBytes;
            }
        }

        // The chosen anchor refills the buffer with up to c.rows rows.
        return seekIndex(parent, c, c.rows);
    }

    /**
     * Rows without a modifiedRows entry keep the values the table gave.
     */
    protected void refreshBindings(RowBuffer cursor) throws SQLException
    {
        // rebind current aux values (for local records only!)
        if (modifiedRows.size() > 0)
        {
            for (int i = 0; i < cursor.count; i++)
            {
                BinaryKey entry = findRow(modifiedRows, keyProbe, cursor.rowKeys[i]);

                if (entry != null)
                {
                    cursor.setValues(i, entry.auxParams);
                }
            }
        }
    }

    /**
     * A key value of 0 resets to the start and one at or below cursorPosition resets to the end.
     * Positive keys take table rows first and then fill up from baseRows. Negative keys read
     * straight from baseRows or deletedRows. Because the end check runs first, the negative branch
     * is reached only once cursorPosition is below -1, for example cursorPosition -3 and key value
     * -2.
     */
    protected boolean seekIndex(byte[] index, RowBuffer c, int fetchSize)
        throws SQLException
    {
        int offset = countMatches(index);

        if (offset == 0)
        {
            resetToStart(c);

            return false;
        }

        if (offset <= cursorPosition)
        {
            resetToEnd(c);

            return false;
        }

        if (offset > 0)
        {
            super.seekIndex(index, c, fetchSize);

            if (c.count > 0) // rebind current aux values (for local records only!)
            {
                refreshBindings(c);
            }

            // Example: fetchSize 10, 7 table rows and 2 local rows give 9 buffered rows. The
            // top-up always starts at baseRows index 0.
            if (fetchSize > c.count)
            {
                offset = (fetchSize - c.count);

                if (offset > baseRows.size())
                {
                    offset = baseRows.size();
                }

                for (int i = 0; i < offset; i++)
                {
                    BinaryKey entry = (BinaryKey) baseRows.get(i);
                    c.rowKeys[c.count] = ArrayUtil.copyOf(entry.keyBytes);
                    c.setValues(c.count, entry.auxParams);
                    c.count++;
                }
            }
        }
        else
        {
            // The buffer is emptied before local rows are copied in.
            c.count = 0;
            c.count = 0;
            c.clearRange(0, fetchSize);

            ObjectArrayList arrayList = baseRows;
            int i = findRowIndex(arrayList, keyProbe, index);

            if (i < 0)
            {
                arrayList = deletedRows;
                i = findRowIndex(arrayList, keyProbe, index);

                if (i < 0)
                {
                    resetToEnd(c);

                    return false;
                }
            }

            // Clamps to the entries left after i: 5 entries, i = 3 and fetchSize 10 read 2.
            if (fetchSize > arrayList.size() - i)
            {
                fetchSize = arrayList.size() - i;
            }

            for (int j = 0; j < fetchSize; j++)
            {
                BinaryKey entry = (BinaryKey) arrayList.get(i + j);
                c.rowKeys[c.count] = entry.keyBytes;
                c.setValues(c.count, entry.auxParams);
                c.count++;
            }
        }

        // True when at least one row was buffered.
        return (c.count > 0);
    }
}
