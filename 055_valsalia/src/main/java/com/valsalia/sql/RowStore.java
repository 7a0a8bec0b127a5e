/*
 * Layers rows held in memory over the base result set of QueryResultSet. Rows with non-negative
 * ids go to pendingRows and replace the data of base rows with the same id. Rows with negative ids
 * go to committedRows and are numbered after the base rows, so countRows is the base count plus
 * their number. Lists are searched by id through one shared probe row. Opening a cursor re-filters
 * the base cursor against these rows, and positioning walks the base rows first, then the
 * negative-id rows, falling back to archivedRows, which receives committed rows when holdMode is
 * 1.
 */
package com.valsalia.sql;

import com.valsalia.cache.Row;
import com.valsalia.cache.Expression;
import com.valsalia.cache.ExprOperators;
import com.valsalia.concurrent.CacheConfig;
import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.RemoteConstants;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.TableInfo;

import java.sql.SQLException;

public class RowStore extends QueryResultSet
{
    //Row id < 0
    private ObjectArrayList committedRows = new ObjectArrayList();
    //Row id >= 0
    private ObjectArrayList pendingRows = new ObjectArrayList();
    //Row id < 0
    private ObjectArrayList archivedRows = new ObjectArrayList();
    /**
     * Probe row reused by findRowIndex for every id lookup; only its id is rewritten before each
     * search.
     */
    private Row keyRow = new Row(0, RemoteConstants.EMPTY_BYTES, RemoteConstants.EMPTY_BYTES);
    /**
     * Next temporary id to hand out. It starts at -1 and only decreases, so any id at or below it
     * has not been issued. setRowBufferEnd also writes it as the end-of-rows marker.
     */
    private int tempIdCounter = -1;

    RowStore(TransactionContext connection, String cursorName, TableInfo table, int holdMode, CacheConfig cacheConfig)
    {
        super(connection, cursorName, table, holdMode, cacheConfig);
    }

    /**
     * Routes the row by the sign of its id: negative ids go to committedRows, all others to
     * pendingRows. If an equal row is already there, only its data is replaced, so the stored
     * instance and its position are kept.
     */
    public void putRow(Row key)
    {
        if(key.id < 0)
        {
            int idx = committedRows.indexOf(key);
            if(idx >= 0)
            {
                Row expect = (Row)committedRows.get(idx);
                expect.data = key.data;
            }else
                committedRows.add(key);
        }else
        {
            int idx = pendingRows.indexOf(key);
            if(idx >= 0)
            {
                Row expect = (Row)pendingRows.get(idx);
                expect.data = key.data;
            }else
                pendingRows.add(key);
        }
    }

    /**
     * A negative cursorId removes the matching row from committedRows; a non-negative one replaces
     * the data of the matching pending row. An id not found in the chosen list is ignored.
     */
    public void applyChange(RowCursor3 change)
    {
        if(change.cursorId < 0)
        {
            int idx = findRowIndex(committedRows, keyRow, change.cursorId);
            if(idx >= 0)
                committedRows.removeAt(idx);
        }else
        {
            int idx = findRowIndex(pendingRows, keyRow, change.cursorId);
            if(idx >= 0)
            {
                Row expect = (Row)pendingRows.get(idx);
                expect.data = change.valueBytes;
            }
        }
    }

    /**
     * Sets the shared probe's id to rid and then calls indexOf; the lock stops another thread from
     * changing that id between the write and the search. Returns -1 when there is no match.
     */
    protected static int findRowIndex(ObjectArrayList store, Row key, int rid)
    {
        synchronized(key)
        {
            key.id = rid;
            return store.indexOf(key);
        }
    }

    protected static Row findRow(ObjectArrayList store, Row key, int rid)
    {
        int idx = findRowIndex(store, key, rid);
        if(idx >= 0)
            return (Row)store.get(idx);
        else
            return null;
    }
    /**
     * Copies data.length bytes of the row into data, so row.data must be at least that long. A
     * missing non-negative id returns without touching data. A missing negative id is also looked
     * up in archivedRows before an SQLException is thrown.
     */
    public void getRecord(int rid, byte data[])
    throws SQLException
    {
        Row row = findRow(rid < 0 ? committedRows : pendingRows, keyRow, rid);
        if(row == null)
        {
            if(rid >= 0)
                return;
            row = findRow(archivedRows, keyRow, rid);
            if(row == null)
                throw SQLState.SQLException((new StringBuffer())
                                                     .append("Failed to go Record ").append(rid).append(" of table ").append(getTable()).append("! ")
                                                     .append("For more information, please use SQLException.getNextException().")
                                                     .toString(), 393216);
        }
        System.arraycopy(row.data, 0, data, 0, data.length);
    }

    /**
     * Only committedRows adds to the base count. For example, 10 base rows and 2 committed rows
     * give 12.
     */
    public int countRows(boolean countMode)
    throws SQLException
    {
        return countBaseRows(countMode) + committedRows.size();
    }

    /**
     * Moves a negative-id row into pendingRows under the change's cursorId. When holdMode is 1, a
     * copy keeping the old id is archived first, so positioning by the old id still finds it.
     * Unknown ids do nothing.
     */
    protected void moveRow(int id, RowCursor3 c)
    {
        int idx = findRowIndex(committedRows, keyRow, id);
        if(idx >= 0)
        {
            Row row = (Row)committedRows.removeAt(idx);
            if(connection.holdMode == 1)
                archivedRows.add(new Row(row.id, row.key, row.data));
            row.id = c.cursorId;
            pendingRows.add(row);
        }
    }

    /**
     * Archives the committed rows first when holdMode is 1, then empties both working lists;
     * hookAfter does the same.
     */
    public void hookBefore()
    {
        if(connection.holdMode == 1)
            archivedRows.addAll(committedRows);
        committedRows.clear();
        pendingRows.clear();
    }

    public void hookAfter()
    {
        if(connection.holdMode == 1)
            archivedRows.addAll(committedRows);
        committedRows.clear();
        pendingRows.clear();
    }

    /**
     * Returns the id of a local row whose valueExpr, converted to bytes, equals recDefault, or 0
     * if none matches. A positive startRid is first tested alone against pendingRows. If that row
     * is skipped by compareKeyBytes, fails filterExpr or has another value, pendingRows and then
     * committedRows are scanned. A positive startRid with no pending row is returned unchanged.
     */
    public int searchRecord(int startRid, byte recDefault[], TableRowAccessor ar, BinaryConverter bc, int scope, String tabAlias)
    throws SQLException
    {
        Object val = null;
        if(startRid > 0)
        {
            Row row = findRow(pendingRows, keyRow, startRid);
            if(row != null)
                if(getQueryHandle().compareKeyBytes(row.data, 0))
                {
                    startRid = 0;
                } else
                {
                    // The accessor holds the current row that the expressions read, so loading and
                    // evaluating happen under its lock. A continue inside the block releases the
                    // lock.
                    synchronized(ar)
                    {
                        ar.setRow(row.id, row.data, 0);
                        if(bc.filterExpr != null && !ExprOperators.evaluateBoolean(bc.filterExpr, scope, tabAlias))
                            startRid = 0;
                        else
                            val = ExprOperators.evaluate(bc.valueExpr, scope, tabAlias);
                    }
                    if(startRid > 0 && ArrayUtil.compareBytes(bc.convertToBytes(val, tabAlias), recDefault) != 0)
                        startRid = 0;
                }
        }
        // Pending rows are scanned before committed ones, so a pending match wins.
        if(startRid == 0)
        {
            for(int idx = 0; idx < pendingRows.size(); idx++)
            {
                Row row = (Row)pendingRows.get(idx);
                if(!getQueryHandle().compareKeyBytes(row.data, 0))
                {
                    Object rowVal;
                    synchronized(ar)
                    {
                        ar.setRow(row.id, row.data, 0);
                        if(bc.filterExpr != null && !ExprOperators.evaluateBoolean(bc.filterExpr, scope, tabAlias))
                            continue;
                        rowVal = ExprOperators.evaluate(bc.valueExpr, scope, tabAlias);
                    }
                    if(ArrayUtil.compareBytes(bc.convertToBytes(rowVal, tabAlias), recDefault) == 0)
                    {
                        startRid = row.id;
                        break;
                    }
                }
            }
            if(startRid == 0)
            {
                for(int idx = 0; idx < committedRows.size(); idx++)
                {
                    Row row = (Row)committedRows.get(idx);
                    if(!getQueryHandle().compareKeyBytes(row.data, 0))
                    {
                        Object rowVal;
                        synchronized(ar)
                        {
                            ar.setRow(row.id, row.data, 0);
                            if(bc.filterExpr != null && !ExprOperators.evaluateBoolean(bc.filterExpr, scope, tabAlias))
                                continue;
                            rowVal = ExprOperators.evaluate(bc.valueExpr, scope, tabAlias);
                        }
                        if(ArrayUtil.compareBytes(bc.convertToBytes(rowVal, tabAlias), recDefault) == 0)
                        {
                            startRid = row.id;
                            return startRid;
                        }
                    }
                }
            }
        }
        return startRid;
    }

    /**
     * Loads one row into slot 0 so that the next expression evaluation sees it. The id goes to
     * keyIndexes[0] and elemSize bytes go to the byte buffer, so row data must hold at least
     * elemSize bytes.
     */
    protected static void copyRowTo(Row keyRow, IntArrayBuffer sb)
    {
        sb.keyIndexes[0] = keyRow.id;
        System.arraycopy(keyRow.data, 0, sb.buffer, 0, sb.elemSize);
        sb.clearRange(0, 1);
    }

    protected int countBaseRows(boolean countMode)
    throws SQLException
    {
        return super.countRows(countMode);
    }

    protected boolean isEmpty()
    {
        return pendingRows.size() == 0 && committedRows.size() == 0;
    }

    /**
     * Opens the first cursor from the parameter at reorderMap[0]. Each later parameter, in
     * reorderMap order, narrows it, stopping as soon as the cursor is empty.
     */
    protected RowListCursor openCursorWithParams(GridBuffer grid, Object params[], int reorderMap[], int locked)
    throws SQLException
    {
        if(isEmpty())
            return super.openCursorWithParams(grid, params, reorderMap, locked);
        ExpressionNode2 bo0 = (ExpressionNode2)params[reorderMap[0]];
        ChunkedSource cz0 = openCursor(grid, bo0, locked, true);
        int mergeBuffer = bo0.prefix;
        for(int i = 1; i < reorderMap.length && cz0.size() != 0; i++)
            cz0 = chainFilter(mergeBuffer, (ByteBlock)grid, cz0, (ExpressionNode2)params[reorderMap[i]], locked);

        return cz0.openStream(bo0.priority);
    }

    /**
     * Intersects in one of two ways. A cursor of at most 8 entries is checked row by row, so 5
     * entries give 5 evaluations. For 9 or more entries, a cursor is opened for expr and the two
     * are joined by SqlExecutor.joinSources.
     */
    private final ChunkedSource chainFilter(int queryHandle, ByteBlock buffer, ChunkedSource cz0, ExpressionNode2 expr, int lockMode)
    throws SQLException
    {
        String merged = null;
        if(cz0.size() <= 8)
        {
            IntList ad = collectMatches(buffer, cz0, expr, lockMode);
            return new RecordNumberCursor(merged, ad, cz0.mode);
        }
        return SqlExecutor.joinSources(merged, queryHandle, cz0, openCursor(buffer, expr, lockMode, true));
    }

    /**
     * Treats each chunkLength value as a row id and positions the buffer on it. Ids that cannot be
     * positioned, whose record is skipped, or for which the expression is false are dropped.
     */
    private IntList collectMatches(ByteBlock nb, ChunkedSource cz0, Expression bo0, int lockMode)
    throws SQLException
    {
        IntList res = new IntList(cz0.size());
        cz0.rewind();
        while(cz0.next())
            if(moveToRow(cz0.chunkLength(), nb, 1) && !getQueryHandle().skipRecord(nb, 0) && ExprOperators.evaluateBoolean(bo0, lockMode, cursorName))
                res.add(cz0.chunkLength());

        return res;
    }

    protected ChunkedSource openCursor(GridBuffer grid, ExpressionNode2 bo0, int lockMode, boolean fullLoad)
    throws SQLException
    {
        ChunkedSource baseCursor = super.openCursor(grid, bo0, lockMode, fullLoad);
        return applyFilter(baseCursor, (IntArrayBuffer)grid, bo0, cursorName);
    }

    /**
     * Rebuilds the base cursor's id list against the local rows. In the pending pass, a base id
     * with a pending row is kept only if that row passes compareKeyBytes and expr, and pending
     * rows absent from the list are tested and appended. Committed rows that pass are appended
     * last. pendingOnly stays true only while no base id is dropped and no pending row is added.
     */
    protected ChunkedSource applyFilter(ChunkedSource baseCursor, IntArrayBuffer buffer, ExpressionNode2 expr, String tabAlias)
    throws SQLException
    {
        if(committedRows.size() == 0 && pendingRows.size() == 0)
            return baseCursor;
        buffer.count = 0;
        // Count 1 makes the buffer hold just the single row that copyRowTo loads into slot 0.
        buffer.count = 1;
        IntList localMatches = new IntList(baseCursor.size());
        boolean pendingOnly = true;
        if(pendingRows.size() > 0)
        {
            baseCursor.rewind();
            while(baseCursor.next()) 
            {
                int rid = baseCursor.chunkLength();
                Row row = findRow(pendingRows, keyRow, rid);
                if(row != null)
                {
                    if(getQueryHandle().compareKeyBytes(row.data, 0))
                    {
                        pendingOnly = false;
                        continue;
                    }
                    copyRowTo(row, buffer);
                    if(!ExprOperators.evaluateBoolean(expr, 0, tabAlias))
                    {
                        pendingOnly = false;
                        continue;
                    }
                }
                // Base ids with no pending row are kept without evaluating expr.
                localMatches.add(rid);
            }
            for(int i = 0; i < pendingRows.size(); i++)
            {
                Row row = (Row)pendingRows.get(i);
                if(localMatches.indexOf(row.id) < 0 && !getQueryHandle().compareKeyBytes(row.data, 0))
                {
                    copyRowTo(row, buffer);
                    if(ExprOperators.evaluateBoolean(expr, 0, tabAlias))
                    {
                        pendingOnly = false;
                        localMatches.add(row.id);
                    }
                }
            }
            if(pendingOnly && committedRows.size() == 0)
                return baseCursor;
        }
        if(committedRows.size() > 0)
        {
            for(int i = 0; i < committedRows.size(); i++)
            {
                Row row = (Row)committedRows.get(i);
                if(getQueryHandle().compareKeyBytes(row.data, 0))
                    continue;
                copyRowTo(row, buffer);
                if(ExprOperators.evaluateBoolean(expr, 0, tabAlias))
                    localMatches.add(row.id);
            }

        }
        return new RecordNumberCursor(baseCursor.name, localMatches, baseCursor.mode);
    }

    /**
     * Returns the counter and then decrements it: the first call gives -1, the next gives -2.
     */
    public int nextTempId()
    {
        return tempIdCounter--;
    }

    /**
     * Returns the id stored at the keyIndexes slot that count points at.
     */
    protected int getStoredRowCount(ByteBlock buffer)
    throws SQLException
    {
        return ((IntArrayBuffer)buffer).keyIndexes[buffer.count];
    }

    /**
     * Marks the buffer as before the first row: id 0 in slot 0 and no rows held.
     */
    protected void resetRowBuffer(ByteBlock buffer)
    {
        ((IntArrayBuffer)buffer).keyIndexes[0] = 0;
        buffer.count = 0;
        buffer.count = 0;
    }

    /**
     * Marks the buffer as past the last row by storing tempIdCounter, an id that no row can have
     * yet.
     */
    protected void setRowBufferEnd(ByteBlock buffer)
    throws SQLException
    {
        ((IntArrayBuffer)buffer).keyIndexes[0] = tempIdCounter;
        buffer.count = 0;
        buffer.count = 0;
    }

    /**
     * Moves steps rows from the current position; negative steps move backward. A target inside
     * the buffered rows only moves count. Otherwise a target id is computed and moveToRow loads
     * rows from there. Returns false after marking the buffer before-first or past-end.
     */
    protected boolean advanceRow(ByteBlock buffer, int steps)
    throws SQLException
    {
        IntArrayBuffer ib = (IntArrayBuffer)buffer;
        if(steps == 1 && getStoredRowCount(ib) >= 0 && getStoredRowCount(ib) + 1 == countBaseRows(false))
            countBaseRows(true);
        int newpos = ib.count + steps;
        if(newpos >= 0 && newpos < ib.count)
        {
            ib.count = newpos;
            int rid = ib.keyIndexes[ib.count];
            return true;
        }
        int rid;
        // Moving backward before slot 0: a negative first id spends the steps inside its list, and
        // any remainder continues back from base count plus one. Example: with 10 base rows, count
        // 0 and steps -3, newpos is -3. Slot 0 at list index 1 makes it -2, so rid becomes 11 - 2
        // = 9.
        if(newpos <= 0)
        {
            rid = ib.keyIndexes[0];
            if(rid < 0)
            {

                ObjectArrayList p = committedRows;
                int idx = findRowIndex(p, keyRow, rid);
                if(idx < 0)
                {
                    p = archivedRows;
                    idx = findRowIndex(p, keyRow, rid);
                }
                if(idx >= 0)
                {
                    newpos += idx;
                    if(newpos >= 0)
                        rid = ((Row)p.get(newpos)).id;
                    else
                        rid = countBaseRows(false) + 1;
                } else
                {
                    rid = countBaseRows(false) + 1;
                }
            }
            // A negative rid is used as found. A positive one is shifted by newpos, and a result
            // of 0 or less means the move went before the first row.
            if(rid <= 0 || (rid += newpos) > 0)
            {
            } else
            {
                resetRowBuffer(ib);
                return false;
            }
        } else
        {
            // Moving forward past the buffer: newpos is rebased to steps counted from the last
            // buffered id. For example, count 3 and steps 2 give 5, rebased to 3.
            int lastRid;
            if(ib.count > 0)
            {
                newpos -= ib.count - 1;
                lastRid = ib.keyIndexes[ib.count - 1];
            } else
            {
                lastRid = ib.keyIndexes[0];
            }
            if(lastRid == tempIdCounter)
            {
                setRowBufferEnd(ib);
                return false;
            }
            if(lastRid >= 0)
            {
                rid = lastRid + newpos;
                if(rid > countRows(false))
                {
                    setRowBufferEnd(ib);
                    return false;
                }
                // Positions past the base rows map onto committedRows in list order. With 10 base
                // rows, rid 12 becomes the id of committedRows.get(1).
                if(rid > countBaseRows(false))
                    rid = ((Row)committedRows.get((rid - countBaseRows(false)) - 1)).id;
            } else
            {
                // From a negative id, steps are taken within whichever list holds it; running off
                // its end marks the buffer past-end.
                ObjectArrayList p = committedRows;
                int idx = findRowIndex(p, keyRow, lastRid);
                if(idx < 0)
                {
                    p = archivedRows;
                    idx = findRowIndex(p, keyRow, lastRid);
                }
                if(idx < 0)
                {
                    setRowBufferEnd(ib);
                    return false;
                }
                idx += newpos;
                if(idx >= p.size())
                {
                    setRowBufferEnd(ib);
                    return false;
                }
                rid = ((Row)p.get(idx)).id;
            }
        }
        return moveToRow(rid, ib, ib.rows);
    }

    /**
     * Overlays pending data on freshly loaded base rows, treating slot i as id from + i.
     */
    protected void fillRange(int from, IntArrayBuffer buffer)
    throws SQLException
    {
        if(pendingRows.size() > 0)
        {
            int rowSize = buffer.elemSize;
            for(int i = 0; i < buffer.count; i++)
            {
                Row row = findRow(pendingRows, keyRow, from + i);
                if(row != null)
                    System.arraycopy(row.data, 0, buffer.buffer, i * rowSize, rowSize);
            }

        }
    }

    /**
     * Loads up to minRows rows starting at rid and returns whether any were loaded. Id 0 resets to
     * before-first. Ids above countRows, or never issued, mark past-end.
     */
    protected boolean moveToRow(int rid, ByteBlock buffer, int minRows)
    throws SQLException
    {
        if(rid == 0)
        {
            resetRowBuffer(buffer);
            return false;
        }
        if(rid > countRows(false) || rid <= tempIdCounter)
        {
            setRowBufferEnd(buffer);
            return false;
        }
        IntArrayBuffer ib = (IntArrayBuffer)buffer;
        int rowSize = ib.elemSize;
        if(rid > 0)
        {
            // Requests base rows only up to the last base row. With 10 base rows, rid 8 and
            // minRows 5, three rows (8 to 10) are asked for.
            super.moveToRow(rid, ib, rid + minRows > countBaseRows(false) + 1 ? (countBaseRows(false) + 1) - rid : minRows);
            if(ib.count > 0)
                fillRange(rid, ib);
            // Missing rows are filled from the start of committedRows, up to its size; in the
            // example above, two are appended.
            if(minRows > ib.count)
            {
                int needed = minRows - ib.count;
                if(needed > committedRows.size())
                    needed = committedRows.size();
                for(int i = 0; i < needed; i++)
                {
                    Row row = (Row)committedRows.get(i);
                    ib.keyIndexes[ib.count] = row.id;
                    System.arraycopy(row.data, 0, ib.buffer, ib.count * rowSize, rowSize);
                    ib.count++;
                }

            }
        } else
        {
            ib.count = 0;
            ib.count = 0;
            ib.clearRange(0, minRows);
            // Negative ids are read from committedRows, or from archivedRows when absent there,
            // copying consecutive rows from the found index up to the list's end.
            ObjectArrayList p = committedRows;
            int idx = findRowIndex(p, keyRow, rid);
            if(idx < 0)
            {
                p = archivedRows;
                idx = findRowIndex(p, keyRow, rid);
                if(idx < 0)
                {
                    setRowBufferEnd(ib);
                    return false;
                }
            }
            if(minRows > p.size() - idx)
                minRows = p.size() - idx;
            for(int i = 0; i < minRows; i++)
            {
                Row row = (Row)p.get(idx + i);
                ib.keyIndexes[ib.count] = row.id;
                System.arraycopy(row.data, 0, ib.buffer, ib.count * rowSize, rowSize);
                ib.count++;
            }

        }
        return ib.count > 0;
    }
}
