/*
 * Layers uncommitted changes over a stored table. Changed copies of stored rows sit in
 * committedRows under their non-negative ids, and new rows sit in pendingRows under negative ids
 * from takeStamp. When the source kind is 1, pending rows that are cleared or turned into stored
 * ones are also kept in deletedRows. Each lookup sets the id of one shared probe key under its
 * lock. Logical positions run over stored rows 1 to the stored count and then the pending rows in
 * list order, with 0 before the first and the current stamp after the last; cursors and condition
 * queries merge the changes into stored-table results.
 */
package com.valsalia.sql;

import com.valsalia.concurrent.OpenOptions;
import com.valsalia.expr.ExpressionUtil;
import com.valsalia.global.ArrayUtils;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.ProtocolConstants;
import com.valsalia.global.SQLState;
import com.valsalia.sql.common.QualifiedName;

import java.sql.SQLException;

public class RecordSet extends ResultTable {
    private ObjectArrayList pendingRows = new ObjectArrayList();
    private ObjectArrayList committedRows = new ObjectArrayList();
    private ObjectArrayList deletedRows = new ObjectArrayList();
    // Shared key used for lookups by id.
    private IntKey probeKey = new IntKey(0, ProtocolConstants.emptyBytes, ProtocolConstants.emptyBytes);
    /**
     * Next negative id takeStamp hands out; no row holds it yet, so it marks the position after
     * the last row.
     */
    private int stamp = -1;

    RecordSet(Database db, String tableName, QualifiedName qualified, int rowSize, OpenOptions options) {
        super(db, tableName, qualified, rowSize, options);
    }

    /**
     * Routes by the sign of id. An entry already listed for that id keeps its object and takes
     * only the new bytes, so no second entry is added.
     */
    public void putRecord(IntKey key) {
        if (key.id < 0) {
            int index = pendingRows.indexOf(key);
            if (index >= 0)
                ((IntKey) pendingRows.get(index)).keyPadding = key.keyPadding;
            else
                pendingRows.add(key);
        } else {
            int index = committedRows.indexOf(key);
            if (index >= 0)
                ((IntKey) committedRows.get(index)).keyPadding = key.keyPadding;
            else
                committedRows.add(key);
        }
    }

    /**
     * rowLimit serves as the row id: a pending row is dropped, a changed copy gets the bytes in
     * change.key, and an id in neither list is ignored.
     */
    public void applyChange(BinaryLobValue change) {
        if (change.rowLimit < 0) {
            int index = indexOfKey(pendingRows, probeKey, change.rowLimit);
            if (index >= 0)
                pendingRows.removeAt(index);
        } else {
            int index = indexOfKey(committedRows, probeKey, change.rowLimit);
            if (index >= 0) {
                IntKey newKey = (IntKey) committedRows.get(index);
                newKey.keyPadding = change.key;
            }
        }
    }

    // Sets the probe key's id and looks it up in the list.
    protected static int indexOfKey(ObjectArrayList rows, IntKey key, int id) {
        // The lock keeps concurrent lookups from overwriting each other's id between the set and
        // the search.
        synchronized (key) {
            key.id = id;
            return rows.indexOf(key);
        }
    }

    protected static IntKey findRecord(ObjectArrayList rows, IntKey key, int id) {
        int index = indexOfKey(rows, key, id);
        return index >= 0 ? (IntKey) rows.get(index) : null;
    }

    /**
     * A non-negative id with no changed copy returns leaving bytes untouched, so the caller keeps
     * the stored data. A negative id also tries deletedRows and throws only if it is absent from
     * both. Exactly bytes.length bytes are copied.
     */
    public void readRecord(int id, byte[] bytes) throws SQLException {
        IntKey key = findRecord(id < 0 ? pendingRows : committedRows, probeKey, id);
        if (key == null) {
            if (id >= 0)
                return;
            else {
                key = findRecord(deletedRows, probeKey, id);
                if (key == null)
                    throw SQLState.SQLException("Failed to go Record " + id +
                            " of table " + getDatabaseName() +
                            "! For more information, please use " +
                            "SQLException.getNextException().", 393216);
            }
        }
        System.arraycopy(key.keyPadding, 0, bytes, 0, bytes.length);
    }

    /**
     * E.g. 10 stored and 3 pending rows give 13, the highest position moveTo accepts.
     */
    public int getSize() {
        return getBaseRowCount() + pendingRows.size();
    }

    public int setTransaction(boolean flush) throws SQLException {
        return countBaseRows(flush) + pendingRows.size();
    }

    /**
     * Moves the pending row with this stamp to committedRows as the changed copy of stored row
     * newId.rowLimit, reusing the same IntKey object. With source kind 1, a copy under the old
     * negative id goes to deletedRows first, before the id is overwritten, so negative ids still
     * held by cursors keep resolving. An unknown stamp changes nothing.
     */
    protected void replaceRecord(int stamp, BinaryLobValue newId) {
        int index = indexOfKey(pendingRows, probeKey, stamp);
        if (index >= 0) {
            IntKey key = (IntKey) pendingRows.removeAt(index);
            if (this.source.kind == 1)
                deletedRows.add(new IntKey(key.id, key.key, key.keyPadding));
            key.id = newId.rowLimit;
            committedRows.add(key);
        }
    }


    /**
     * Drops all changes. With source kind 1, the pending rows are first kept in deletedRows, where
     * moveTo and readRecord still find them. onStop does the same.
     */
    public void onStart() {
        if (this.source.kind == 1) {
            this.deletedRows.appendAll(this.pendingRows);
        }
        this.pendingRows.clear();
        this.committedRows.clear();
    }

    public void onStop() {
        if (this.source.kind == 1) {
            this.deletedRows.appendAll(this.pendingRows);
        }
        this.pendingRows.clear();
        this.committedRows.clear();
    }

    /**
     * Returns the id of a changed row whose index key equals keyBytes, or 0. A positive primaryId
     * is tried first. If that row is blank (deleted), fails the filter or serializes differently, every
     * committed and then every pending row is scanned.
     */
    public int findMatchingRow(int primaryId, byte[] keyBytes,
                               TableCursor cursor, ByteCodec indexKey, int count, String alias)
            throws SQLException {
        Object value = null;
        // A negative primaryId skips both the direct check and the scans and comes back unchanged,
        // as does a positive one with no changed copy.
        if (primaryId > 0) {
            IntKey key = findRecord(committedRows, probeKey, primaryId);
            if (key != null) {
                // A blank (deleted) row counts as no match and forces the full scan.
                if (getCursor().writeBytes(key.keyPadding, 0))
                    primaryId = 0;
                else
                    synchronized (cursor) {
                        // The cursor stays locked while positioned on the changed bytes, since the
                        // filter and expression read through it.
                        cursor.setPosition(key.id, key.keyPadding, 0);
                        if (indexKey.filter == null
                                || ExpressionUtil.checkCondition(indexKey.filter, count, alias))
                            value = ExpressionUtil.evaluate(indexKey.expression, count, alias);
                        else
                            primaryId = 0;
                    }
                if (primaryId > 0
                        && ArrayUtils.compareBytes(indexKey.serialize(value, alias),
                        keyBytes) != 0)
                    primaryId = 0;
            }
        }
        if (primaryId == 0) {
            // Scan every modified row for a matching key.
            for (int i = 0; i < committedRows.size(); i++) {
                IntKey key = (IntKey) committedRows.get(i);
                if (!getCursor().writeBytes(key.keyPadding, 0)) {
                    synchronized (cursor) {
                        cursor.setPosition(key.id, key.keyPadding, 0);
                        // continue leaves the synchronized block and goes on to the next row.
                        if (indexKey.filter != null
                                && !ExpressionUtil.checkCondition(indexKey.filter, count, alias))
                            continue;
                        value = ExpressionUtil.evaluate(indexKey.expression, count, alias);
                    }
                    if (ArrayUtils.compareBytes(
                            indexKey.serialize(value, alias),
                            keyBytes) == 0) {
                        // The first match wins, so committed rows take precedence over pending
                        // ones.
                        primaryId = key.id;
                        break; // break for loop
                    }
                }
            }
            if (primaryId == 0) {
                // Same as the above one, for pending rows.
                for (int i = 0; i < pendingRows.size(); i++) {
                    IntKey key = (IntKey) pendingRows.get(i);
                    if (!getCursor().writeBytes(key.keyPadding, 0)) {
                        synchronized (cursor) {
                            cursor.setPosition(key.id, key.keyPadding, 0);
                            if (indexKey.filter != null
                                    && !ExpressionUtil.checkCondition(indexKey.filter, count, alias))
                                continue;
                            value = ExpressionUtil.evaluate(indexKey.expression, count, alias);
                        }
                        if (ArrayUtils.compareBytes(
                                indexKey.serialize(value, alias),
                                keyBytes) == 0) {
                            primaryId = key.id;
                            break; // break for loop
                        }
                    }
                }
            }
        }
        return primaryId;
    }

    /**
     * Makes the buffer hold this one row: the id goes to nullFlags[0], where this class keeps row
     * ids, and recordLength bytes go to the start of data.
     */
    protected static void loadRecord(IntKey key, NullableIntBuffer buffer) {
        buffer.nullFlags[0] = key.id;
        System.arraycopy(key.keyPadding, 0, buffer.data, 0, buffer.recordLength);
        buffer.prepare(0, 1);
    }

    protected int getBaseRowCount() {
        return super.getSize();
    }

    protected int countBaseRows(boolean flush) throws SQLException {
        return super.setTransaction(flush);
    }

    protected boolean hasNoChanges() {
        return this.committedRows.size() == 0 && this.pendingRows.size() == 0;
    }

    /**
     * Without changes, the superclass handles this. Otherwise values[indexes[0]] opens a cursor
     * with changes merged in, and each further condition narrows it, using the first one's
     * joinType, until no rows remain. The result is the cell at the first condition's valueIndex.
     */
    protected BaseValue prepareCursor(UpdateCallback context, Object[] values, int[] indexes, int count) throws SQLException {
        if (hasNoChanges())
            return super.prepareCursor(context, values, indexes, count);
        Condition condition = (Condition) values[indexes[0]];
        ColumnCursor cursor = openCursor(context, condition, count, true);
        int joinType = condition.joinType;
        for (int i = 1; i < indexes.length
                && cursor.getRowCountValue() != 0; i++)
            cursor = chunkRows(
                    joinType,
                    (RecordBuffer) context,
                    cursor,
                    (Condition) values[indexes[i]],
                    count);
        return cursor.getCell(condition.valueIndex);
    }

    /**
     * At most 8 rows are rechecked one by one; more rows get a merged cursor for the condition,
     * joined with them. E.g. 5 rows cost 5 single-row loads, while 20 rows cost one join.
     */
    private final ColumnCursor chunkRows(
            int joinType,
            RecordBuffer cursor,
            final ColumnCursor rows,
            Condition condition,
            int count) throws SQLException {
        String label = null;
        if (rows.getRowCountValue() <= 8) {
            IntArrayList ial = collectRows(cursor, rows, condition, count);
            return new EmptyRowSet(label, ial,
                    rows.type);
        } else {
            return QueryPlanner.joinTableSources(
                    label,
                    joinType,
                    rows,
                    openCursor(cursor, condition, count, true));
        }
    }

    /**
     * Loads each id in rows through a one-row moveTo, which overlays changed copies, and keeps the
     * ids that load, are not marked deleted and pass condition under tableAlias.
     */
    private com.valsalia.global.IntArrayList collectRows(
            final RecordBuffer cursor,
            final ColumnCursor rows, final com.valsalia.expr.SqlPredicate condition,
            final int count) throws SQLException {
        com.valsalia.global.IntArrayList ial = new com.valsalia.global.IntArrayList(rows.getRowCountValue());
        rows.reset();
        while (rows.next()) {
            if (moveTo(rows.getLength(),
                    cursor,
                    1)) {
                if (getCursor().isDeleted(cursor, 0))
                    continue;
                if (ExpressionUtil.checkCondition(condition, count, this.tableAlias))
                    ial.add(rows.getLength());
            }
        }
        return ial;
    }

    /**
     * Every cursor this class opens, including those of prepareCursor and chunkRows, goes through
     * filterRows with context as the one-row buffer.
     */
    protected ColumnCursor openCursor(UpdateCallback context,
                                      Condition condition, int count, boolean depend) throws SQLException {
        return filterRows(super.openCursor(context, condition, count, depend),
                (NullableIntBuffer) context, condition, this.tableAlias);
    }

    /**
     * Merges the changes into a stored-table result. A stored row with a changed copy is kept only
     * if the copy is not blank (deleted) and still matches. Changed and pending rows that match are
     * added.
     */
    protected ColumnCursor filterRows(final ColumnCursor rows,
                                      NullableIntBuffer b,
                                      Condition condition,
                                      String alias) throws SQLException {
        // Nothing to merge if no data has been modified.
        if (this.committedRows.size() == 0 &&
                this.pendingRows.size() == 0)
            return rows;

        // Position 0 and count 1 make each condition check read the row that loadRecord places in
        // slot 0.
        b.position = 0;
        b.count = 1;

        IntArrayList ial = new IntArrayList(rows.getRowCountValue());
        if (this.committedRows.size() > 0) {
            // same stays true only while the merged ids equal rows, so the original cursor can be
            // returned.
            boolean same = true;
            // Drop or re-check base rows that have a modified copy.
            rows.reset();
            while (rows.next()) {
                int id = rows.getLength();

                IntKey key = findRecord(this.committedRows, probeKey, id);
                if (key != null) {
                    if (getCursor().writeBytes(key.keyPadding, 0)) {
                        same = false;
                        continue;
                    }
                    loadRecord(key, b);
                    boolean writeable = ExpressionUtil.checkCondition(condition, 0, alias);
                    if (!writeable) {
                        same = false;
                        continue;
                    }
                }
                ial.add(id);
            }

            // Append modified rows not yet in the list that match the condition.
            for (int i = 0; i < this.committedRows.size(); i++) {
                IntKey key = (IntKey) this.committedRows.get(i);
                // Copies dropped above fail the same checks again, so only rows missing from the
                // stored cursor can be added here; ial.indexOf is a linear search.
                if (ial.indexOf(key.id) >= 0)
                    continue;
                if (getCursor().writeBytes(key.keyPadding, 0))
                    continue;
                loadRecord(key, b);
                if (ExpressionUtil.checkCondition(condition, 0, alias)) {
                    same = false;
                    ial.add(key.id);
                }
            }

            if (same && this.pendingRows.size() == 0)
                return rows;
        }

        if (this.pendingRows.size() > 0) {
            for (int i = 0; i < this.pendingRows.size(); i++) {
                IntKey key = (IntKey) this.pendingRows.get(i);
                if (getCursor().writeBytes(key.keyPadding, 0))
                    continue;

                loadRecord(key, b);
                if (ExpressionUtil.checkCondition(condition, 0, alias))
                    ial.add(key.id);
            }
        }
        // Pending rows follow the stored and committed ids in list order, under the stored
        // cursor's label and type.
        return new EmptyRowSet(rows.label, ial, rows.type);
    }

    /**
     * Hands out -1, -2, -3 and so on.
     */
    public int takeStamp() {
        return stamp--;
    }

    protected int getRowNumber(RecordBuffer cursor) throws SQLException {
        return ((NullableIntBuffer) cursor)
                .nullFlags[cursor.position];
    }

    /**
     * Id 0 with an empty buffer marks the position before the first row.
     */
    protected void resetRow(RecordBuffer cursor) {
        ((NullableIntBuffer) cursor).nullFlags[0] = 0;
        cursor.position = 0;
        cursor.count = 0;
    }

    protected void moveToEnd(RecordBuffer cursor) throws SQLException {
        ((NullableIntBuffer) cursor).nullFlags[0] = stamp;
        cursor.position = 0;
        cursor.count = 0;
    }

    /**
     * A move that stays inside the buffered block only shifts position. Otherwise the target id is
     * worked out from the first or last buffered id and loaded with moveTo, up to capacity rows.
     */
    protected boolean moveBy(RecordBuffer cursor, int relative)
            throws SQLException {
        final NullableIntBuffer b = (NullableIntBuffer) cursor;
        // A forward step from the row whose id plus one equals the stored count first recounts the
        // stored rows with flush set.
        if (relative == 1 && getRowNumber(b) >= 0 &&
                getRowNumber(b) + 1 == this.getBaseRowCount())
            this.countBaseRows(true);

        int offset = relative + b.position;
        if (offset >= 0 && offset < b.count) {
            b.position = offset; // moves the cursor.
            int stamp = b.nullFlags[b.position];
            return true;
        }

        ObjectArrayList list = this.pendingRows;
        int pos = 0;
        if (offset <= 0) {
            pos = b.nullFlags[0];
            if (pos < 0) {
                // Negative ids are looked up in the pending, then the deleted rows.
                int k = indexOfKey(list, this.probeKey, pos);

                if (k < 0) {
                    list = this.deletedRows;
                    k = indexOfKey(list, this.probeKey, pos);
                }

                if (k >= 0) {
                    // E.g. with 10 stored rows, at pending index 1 moving back 3: offset + k is
                    // -2, so pos becomes 11 and the step below yields 9, the logical row 12 minus
                    // 3.
                    offset = offset + k;
                    if (offset >= 0) {
                        pos = ((IntKey) list.get(offset)).id;
                    } else
                        pos = this.getBaseRowCount() + 1;
                } else
                    pos = this.getBaseRowCount() + 1;
            }
            // A negative pos is loaded as is; a positive one that falls to 0 or below resets, e.g.
            // id 5 moved back 7.
            if (pos > 0) {
                pos = pos + offset;
                if (pos <= 0) {
                    this.resetRow(b);
                    return false;
                }
            }
        } else { // offset > 0
            int count = 0;
            if (b.count > 0) {
                // offset becomes the steps past the last buffered row and count that row's id.
                // E.g. 4 buffered rows, position 1 and relative 5 give offset 6, then 3.
                offset = offset - (b.count - 1);
                count = b.nullFlags[b.count - 1];
            } else {
                count = b.nullFlags[0];
            }
            if (count == stamp) {
                this.moveToEnd(b);
                return false;
            } else if (count >= 0) {
                pos = count + offset;
                // E.g. with 10 stored and 3 pending rows, id 9 plus 3 gives 12, the pending row at
                // index 1, while 14 passes getSize and moves to the end.
                if (pos > this.getSize()) {
                    this.moveToEnd(b);
                    return false;
                } else if (pos > this.getBaseRowCount()) {
                    // Positions past the stored rows map onto the pending rows.
                    pos = ((IntKey) this.pendingRows.get(
                            pos - this.getBaseRowCount() - 1)).id;
                }
            } else {
                // From a negative id the step stays in whichever list holds it, and running past
                // that list's end moves to the end.
                int k = indexOfKey(this.pendingRows, this.probeKey, count);
                if (k < 0) {
                    list = this.deletedRows;
                    k = indexOfKey(list, this.probeKey, count);
                }
                if (k < 0) {
                    this.moveToEnd(b);
                    return false;
                }

                k = offset + k;
                if (k >= list.size()) {
                    this.moveToEnd(b);
                    return false;
                }
                pos = ((IntKey) list.get(k)).id;
            } // count < 0
        } // offset > 0

        return this.moveTo(pos,
                cursor,
                b.capacity);
    }

    /**
     * Assumes the buffer holds consecutive stored rows from start, so slot i is overwritten by the
     * changed copy of row start + i if one exists.
     */
    protected void fillRows(int start, NullableIntBuffer buffer) throws SQLException {
        if (this.committedRows.size() > 0) {
            final int recordSize = getBackend().getRecordLength();
            for (int i = 0; i < buffer.count; i++) {
                IntKey key = findRecord(this.committedRows, this.probeKey, start + i);
                if (key != null) {
                    System.arraycopy(key.keyPadding, 0, buffer.data, i * recordSize, recordSize);
                }
            }
        }
    }

    /**
     * Positive rows load from the stored table with changes overlaid, and pending rows then fill
     * any room left. Negative ids between stamp and 0 read consecutive entries of pendingRows or
     * deletedRows. Returns whether any row was loaded.
     */
    protected boolean moveTo(int row, RecordBuffer cursor, int fetchCount)
            throws SQLException {
        if (row == 0) {
            resetRow(cursor);
            return false;
        }
        // Positions at or below stamp have no id handed out yet.
        if (row > this.getSize() || row <= stamp) {
            moveToEnd(cursor);
            return false;
        }

        final NullableIntBuffer buffer = (NullableIntBuffer) cursor;
        final int recordSize = getBackend().getRecordLength();
        // The stored fetch stops at the last stored row: with 10 stored rows, row 8 and fetchCount
        // 5 fetch rows 8 to 10, leaving 2 slots.
        if (row > 0) {
            // (1) load records from data base if possible.
            super.moveTo(row, buffer, row + fetchCount > (this.getBaseRowCount() + 1) ?
                    (this.getBaseRowCount() + 1 - row) : fetchCount);

            // (2) update records if they are modified in committedRows.
            if (buffer.count > 0) {
                this.fillRows(row, buffer);
            }

            if (fetchCount > buffer.count) {
                // Room left is filled from the start of pendingRows, which logically follow the
                // last stored row; 2 free slots and 1 pending row add just that one.
                int m = fetchCount - buffer.count;
                if (m > this.pendingRows.size())
                    m = this.pendingRows.size();
                // (3) append pendingRows.
                for (int i = 0; i < m; i++) {
                    IntKey key = (IntKey) this.pendingRows.get(i);
                    buffer.nullFlags[buffer.count] = key.id;
                    System.arraycopy(key.keyPadding, 0, buffer.data, buffer.count * recordSize, recordSize);
                    buffer.count++;
                }
            }
        } else { // stamp < row && row < 0
            buffer.position = 0;
            buffer.count = 0;
            buffer.prepare(0, fetchCount);
            ObjectArrayList list = this.pendingRows;
            int k = indexOfKey(list, this.probeKey, row);
            if (k < 0) {
                list = this.deletedRows;
                k = indexOfKey(list, this.probeKey, row);
                if (k < 0) {
                    moveToEnd(cursor);
                    return false;
                }
            }
            // E.g. fetchCount 5 from index 3 of a 4-entry list copies 1 row.
            if (fetchCount > list.size() - k)
                fetchCount = list.size() - k;
            for (int i = 0; i < fetchCount; i++) {
                IntKey key = (IntKey) list.get(k + i);
                buffer.nullFlags[buffer.count] = key.id;
                System.arraycopy(key.keyPadding, 0, buffer.data, buffer.count * recordSize, recordSize);
                buffer.count++;
            }
        }
        return buffer.count > 0;
    }
}
