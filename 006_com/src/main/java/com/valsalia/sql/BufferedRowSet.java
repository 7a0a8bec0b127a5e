/*
 * Layers buffered row changes over the rows the loader reads from its base source. Keys with a
 * negative code are rows created in the buffer and go to newRows; other codes are buffered copies
 * of base rows and go to fileRows, and storeRecord and updateRecord mirror each change into the
 * indexes when any exist. Navigation through advance and advanceTo walks base rows through the
 * superclass, overlays buffered copies on them, and then continues into the new rows. When
 * handle.state is 1, rowIndexMap lets a new row that left the buffer still be reached by its old
 * negative number. Row counts and index lookups likewise merge both sources.
 */
package com.valsalia.sql;

import com.dorlafen.global.ErrorFactory;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;

import java.sql.SQLException;

public class BufferedRowSet extends ResultSetLoader {
    /**
     * Rows created in the buffer, keyed by their negative temporary code.
     */
    private ResultSlotMap newRows = new ResultSlotMap();
    /**
     * Buffered versions of rows that exist in the base source, keyed by their positive row number.
     */
    private ResultSlotMap fileRows = new ResultSlotMap();
    // numbers of new rows that left the buffer, mapped to the slot they were written to
    private com.dorlafen.global.IntIntMap rowIndexMap = new com.dorlafen.global.IntIntMap(16);
    /**
     * Next temporary row id to hand out, counting down from -1; every id already issued is greater
     * than it, so moveToEnd and advanceTo use it as the end marker.
     */
    private int nextTempRowId = -1;

    BufferedRowSet(Transaction statement, String s, ConnectionProperties connectionProperties, int i, com.valsalia.concurrent.ConnectionConfig config) {
        super(statement, s, connectionProperties, i, config);
    }

    /**
     * Routes the key by the sign of its code, then mirrors it into the indexes: actions -68 and 64
     * pass the values to dispatchArrays, 67 passes keys and values to dispatchPairArrays, 68
     * passes the keys to dispatchUpdateArrays; any other action only buffers the key.
     */
    public void storeRecord(int action, TypedKey key) throws SQLException {
        if (key.code < 0) {
            newRows.add(key, key.code);
        } else {
            fileRows.add(key, key.code);
        }
        if (indexes != null) {
            switch (action) {
                case -68:
                case 64:
                    indexes.dispatchArrays(key.code, key.values, config.flags, config.charSet);
                    break;
                case 67:
                    indexes.dispatchPairArrays(key.code, key.keys, key.values, config.flags, config.charSet);
                    break;
                case 68:
                    indexes.dispatchUpdateArrays(key.code, key.keys, config.flags, config.charSet);
                    break;
            }
        }
    }

    /**
     * Removes the key for rsDesc.slot from the map chosen by the slot's sign and, if one was
     * there, repeats storeRecord's dispatch with the calls swapped: 64 goes through
     * dispatchUpdateArrays, 67 passes values before keys, 68 goes through dispatchArrays. A
     * missing key leaves the indexes untouched.
     */
    public void updateRecord(ResultTask rsDesc) throws SQLException {
        TypedKey k;
        if (rsDesc.slot < 0)
            k = (TypedKey) newRows.removeById(rsDesc.slot);
        else
            k = (TypedKey) fileRows.removeById(rsDesc.slot);
        if (k != null && indexes != null) {
            switch (rsDesc.mode) {
                case -68:
                case 64:
                    indexes.dispatchUpdateArrays(k.code, k.values, config.flags, config.charSet);
                    break;
                case 67:
                    indexes.dispatchPairArrays(k.code, k.values, k.keys, config.flags, config.charSet);
                    break;
                case 68:
                    indexes.dispatchArrays(k.code, k.keys, config.flags, config.charSet);
                    break;
            }
        }
    }

    /**
     * A negative row number is looked up among new rows, any other among file rows. A file row
     * with no buffered copy returns the caller's buffer unchanged. A missing new row is followed
     * through rowIndexMap when handle.state is 1, e.g. -3 mapped to slot 12 is re-read as row 12;
     * otherwise error 393216 is raised. A found row yields its values through ByteArrayUtil.copy
     * instead of the buffer.
     */
    public Object[] getRecordValues(int absoluteRowNo, Object[] buffer) throws SQLException {
        TypedKey k = (TypedKey) (absoluteRowNo < 0 ? newRows : fileRows).getOrdered(absoluteRowNo);
        if (k == null) {
            if (absoluteRowNo >= 0)
                return buffer;
            if (handle.state == 1) {
                int mappedIndex = rowIndexMap.get(absoluteRowNo);
                if (mappedIndex != Integer.MIN_VALUE) {
                    return getRecordValues(mappedIndex, buffer);
                }
            }
            if (k == null) {
                throw ErrorFactory.create("Failed to go Record " + absoluteRowNo + " of table " + describe(), 393216);
            }
        }
        return com.dorlafen.global.ByteArrayUtil.copy(k.values);
    }

    /**
     * Base row count plus every buffered new row; buffered file rows are not added because they
     * stand for rows the base count already includes.
     */
    public int fetchNext(boolean update) throws SQLException {
        return countBaseRows(update) + newRows.size();
    }

    /**
     * Removes the first new row matching rowNo; if one is found its values go to the indexes
     * through dispatchUpdateArrays and, with handle.state 1, rowNo is mapped to rsDesc.slot so
     * later reads and moves to rowNo land on that slot. Nothing happens when no new row matches.
     */
    protected void removeRecord(int rowNo, ResultTask rsDesc) throws SQLException {
        TypedKey k = (TypedKey) newRows.removeFirstMatch(rowNo);
        if (k != null) {
            if (indexes != null) {
                indexes.dispatchUpdateArrays(k.code, k.values, config.flags, config.charSet);
            }
            if (handle.state == 1) {
                rowIndexMap.put(rowNo, rsDesc.slot);
            }
        }
    }

    public void onOpen() {
        super.onOpen();
        // The superclass step runs first, then all buffered rows are dropped, so buffered rows
        // never outlive an open or close.
        clearBuffers();
    }

    public void onClose() {
        super.onClose();
        clearBuffers();
    }

    /**
     * Each entry's count goes to prepareCache before its map is cleared; clearing first would
     * leave the loops nothing to visit. Indexes, if present, are deactivated last.
     */
    private void clearBuffers() {
        for (int i = 0; i < newRows.size(); i++) {
            prepareCache(newRows.get(i).count());
        }
        newRows.clear();
        for (int i = 0; i < fileRows.size(); i++) {
            prepareCache(fileRows.get(i).count());
        }
        fileRows.clear();
        if (indexes != null)
            indexes.deactivate();
    }

    /**
     * Writes every non-null buffered row into the indexes, new rows first and then file rows, and
     * runs the stream's duplicate check with the loop position i for each; null rows are skipped.
     * indexes must be set before this is called.
     */
    protected void flushRecords(BaseStream s) throws SQLException {
        TypedKey k;
        for (int i = 0; i < newRows.size(); i++) {
            k = (TypedKey) newRows.get(i);
            if (!getTable().isNullRow(k.values)) {
                indexes.writeArrays(k.code, k.values);
                s.checkDuplicate(RowUtil.convert(s.getOwner(), config.flags, config.charSet), i, config.flags, config.charSet);
            }
        }
        for (int i = 0; i < fileRows.size(); i++) {
            k = (TypedKey) fileRows.get(i);
            if (!getTable().isNullRow(k.values)) {
                indexes.writeArrays(k.code, k.values);
                s.checkDuplicate(RowUtil.convert(s.getOwner(), config.flags, config.charSet), i, config.flags, config.charSet);
            }
        }
    }

    /**
     * A positive rrn with a buffered copy is checked against that copy: a null row fails, the row
     * is bound and must satisfy k.condition when one is set, and its expression must encode to
     * exactly keyIn. Binding and evaluation happen while holding row's monitor. A failed check, or
     * an rrn of 0, falls back to an index fetch through getStream(k); a positive rrn without a
     * buffered copy, or a negative rrn, is returned as given.
     */
    public int checkRecordMatch(int rrn, byte[] keyIn, Object v, RowAccessor row, com.valsalia.sql.CachedCodec k, int k_opc_onf, String k_lfn) throws SQLException {
        Object keyValue = null;
        if (rrn > 0) {
            TypedKey k0 = (TypedKey) fileRows.getOrdered(rrn);
                if (k0 != null) {
                    if (getTable().isNullRow(k0.values)) {
                        rrn = 0;
                    } else {
                        synchronized (row) {
                            row.setRow(k0.code, k0.values);
                            if (k.condition != null && !RowUtil.matches(k.condition, k_opc_onf, k_lfn)) {
                                rrn = 0;
                            } else {
                                keyValue = RowUtil.convert(k.expression, k_opc_onf, k_lfn);
                            }
                        }
                        if (rrn > 0 && !com.dorlafen.global.ByteArrayUtil.areEqual(k.encode(keyValue, k_opc_onf, k_lfn), keyIn)) {
                            rrn = 0;
                        }
                    }
                }
        }
        if (rrn == 0) {
            BaseStream s = getStream(k);
            rrn = indexes.fetchValue(s, v, config, config.charSet);
        }
        return rrn;
    }

    /**
     * Places the key's code and values in slot 0 of buff; applyBufferedFilter calls it right
     * before each condition test.
     */
    protected static void bindRecord(IntArrayBuffer buff, TypedKey k) {
        buff.slots[0] = k.code;
        buff.setRow(0, k.values);
    }

    /**
     * Row count of the base source alone, with expand passed through to the superclass fetchNext.
     */
    protected int countBaseRows(boolean expand) throws SQLException {
        return super.fetchNext(expand);
    }

    protected boolean isBufferEmpty() {
        return fileRows.size() == 0 && newRows.size() == 0;
    }

    protected SequenceCursor fetchChain(AbstractGrid cond, Object[] row, int[] ordered, int k_oplen2) throws SQLException {
        // With both buffers empty the superclass handles the chain. Otherwise the first ordered
        // condition opens a row list already corrected for buffered rows, and each further
        // condition is combined with it through mergeFilter, stopping early once the list is
        // empty.
        if (isBufferEmpty()) {
            return super.fetchChain(cond, row, ordered, k_oplen2);
        }

        ColumnCondition kp = (ColumnCondition) row[ordered[0]];
        RowIterator images = openRows(cond, kp, k_oplen2);
        int os = kp.prefixChar;

        for (int i = 1; i < ordered.length && images.getLength() != 0; i++) {
            // merge
            images = mergeFilter(os, cond, images, (ColumnCondition) row[ordered[i]], k_oplen2);
        }

        return images.createCursor(kp.defaultWidth);
    }

    /**
     * Filters the candidate rows by the next condition and merges the results.
     */
    private final RowIterator mergeFilter(int os, AbstractGrid cond, RowIterator left, ColumnCondition right, int k_oplen2) throws SQLException {
        String rowData = null;
        // Up to 8 candidates are tested one by one by loading each row; longer lists open the
        // condition's own row list and join the two, e.g. 5 candidates cost 5 row loads while 50
        // use a join.
        if (left.getLength() <= 8) {
            com.dorlafen.global.IntList foundation = collectMatches((RecordBuffer) cond, left, right, k_oplen2);
            return new ResultRows(rowData, foundation, left.direction);
        } else {
            RowIterator buff = openRows(cond, right, k_oplen2);
            return ColumnKeys.join(rowData, os, left, buff);
        }
    }

    /**
     * Keeps each candidate id whose row advanceTo can load into buff, that is not a null row, and
     * that satisfies filter, in the iterator's order.
     */
    private com.dorlafen.global.IntList collectMatches(RecordBuffer buff, RowIterator rowIds, RowSource filter, int k_oplen2) throws SQLException {
        com.dorlafen.global.IntList result = new com.dorlafen.global.IntList(rowIds.getLength());
        rowIds.reset();
        while (rowIds.hasNext()) {
            if (advanceTo(rowIds.getIndex(), buff, 1)
                    && !getTable().isNullRow(buff.rows[0])
                    && RowUtil.matches(filter, k_oplen2, name)) {
                result.add(rowIds.getIndex());
            }
        }
        return result;
    }

    /**
     * Takes the base row list from the superclass and corrects it for buffered changes; cond must
     * be an IntArrayBuffer.
     */
    protected RowIterator openRows(AbstractGrid cond, ColumnCondition index, int k_oplen2) throws SQLException {
        RowIterator result = super.openRows(cond, index, k_oplen2);
        IntArrayBuffer buff = (IntArrayBuffer) cond;

        return applyBufferedFilter(result, buff, index, k_oplen2, name);
    }

    /**
     * Returns result untouched when there is nothing to apply: no new rows and either no file rows
     * or an empty result. Otherwise buff is reset and used as scratch space for condition tests.
     */
    protected RowIterator applyBufferedFilter(RowIterator result, IntArrayBuffer buff, ColumnCondition index, int k_oplen2, String name) throws SQLException {
        if (fileRows.size() != 0 && result.getLength() != 0 || newRows.size() != 0) {
            buff.position = 0;
            buff.state = 1;
            com.dorlafen.global.IntList all = new com.dorlafen.global.IntList();
            com.dorlafen.global.IntList indexof = new com.dorlafen.global.IntList();
            com.dorlafen.global.IntList rowIds = new com.dorlafen.global.IntList();
            TypedKey k;
            int pos;
            if (fileRows.size() > 0) {
                com.dorlafen.global.IntIntMap cache;
                // ResultRows already holds an id-to-position map; any other iterator is copied
                // into all and indexed from there.
                if (result instanceof ResultRows) {
                    cache = ((ResultRows) result).getCachedRows();
                } else {
                    result.writeTo(all);
                    cache = all.toIndexMap();
                }
                // Each buffered file row is compared with its position in the base list: a null
                // row, or one that no longer matches, marks its position for removal, and a
                // matching row absent from the list (negative pos) is queued for appending.
                for (int i = 0; i < fileRows.size(); i++) {
                    k = (TypedKey) fileRows.get(i);
                    pos = cache.get(k.code);
                    if (getTable().isNullRow(k.values)) {
                        if (pos >= 0)
                            indexof.add(pos);
                    } else {
                        bindRecord(buff, k);
                        if (RowUtil.matches(index, k_oplen2, name)) {
                            if (pos < 0)
                                rowIds.add(k.code);
                        } else {
                            if (pos >= 0)
                                indexof.add(pos);
                        }
                    }
                }
                // No removals, no additions and no new rows means the base list is already
                // correct.
                if (indexof.size() == 0 && rowIds.size() == 0 && newRows.size() == 0) {
                    return result;
                } else {
                    // all is only empty here when result was a ResultRows, whose ids were not
                    // copied above.
                    if (all.size() == 0) {
                        result.writeTo(all);
                    }
                    if (indexof.size() > 0) {
                        // Positions are removed from the highest down so earlier removals do not
                        // shift the ones still pending; removing positions 2 and 5 takes 5 first,
                        // then 2.
                        indexof.sort();
                        for (int i = indexof.size() - 1; i >= 0; i--) {
                            all.removeAt(indexof.get(i));
                        }
                    }
                    if(rowIds.size() > 0){
                        all.addAll(rowIds);
                    }
                }
            } else {
                result.writeTo(all);
            }
            TypedKey key;
            // Every non-null new row that satisfies the condition is appended after the base and
            // file rows.
            if (newRows.size() > 0) {
                for (int i = 0; i < newRows.size(); i++) {
                    key = (TypedKey) newRows.get(i);
                    if (!getTable().isNullRow(key.values)) {
                        bindRecord(buff, key);
                        if (RowUtil.matches(index, k_oplen2, name))
                            all.add(key.code);
                    }
                }
            }
            return new ResultRows(result.name, all, result.direction);
        }
        return result;
    }

    /**
     * Returns the current id and then moves the counter down, so ids run -1, -2, -3 and the field
     * sits one below the last id issued.
     */
    public int nextTempRowId() {
        return nextTempRowId--;
    }

    @Override
    protected int getPosition(RecordBuffer buff) throws SQLException {
        return ((IntArrayBuffer) buff).slots[buff.position];
    }

    /**
     * Parks the buffer before the first row: slot 0 holds 0, which advanceTo treats as the start,
     * and no rows count as loaded.
     */
    @Override
    protected void reset(RecordBuffer buff) throws SQLException {
        ((IntArrayBuffer) buff).slots[0] = 0;
        buff.position = 0;
        buff.state = 0;
    }

    /**
     * Parks the buffer after the last row by storing the next unissued temporary id in slot 0;
     * advance recognises that value and stops.
     */
    @Override
    protected void moveToEnd(RecordBuffer buff) throws SQLException {
        ((IntArrayBuffer) buff).slots[0] = nextTempRowId;
        buff.position = 0;
        buff.state = 0;
    }

    /**
     * Moves by rows relative to the current position. A target inside the loaded rows only changes
     * position; any other target is resolved to an absolute row number and loaded with advanceTo,
     * and running off either end returns false.
     */
    @Override
    protected boolean advance(RecordBuffer buff, int by) throws SQLException {
        IntArrayBuffer buffer = (IntArrayBuffer) buff;
        // A single step forward from the last counted base row asks the superclass to expand
        // first, so more base rows may become available.
        if (by == 1
                && getPosition(buffer) >= 0
                && getPosition(buffer) + 1 == countBaseRows(false)) {
            countBaseRows(true);
        }

        by += buffer.position; // target slot in the loaded buffer
        int row = by;
        if (row >= 0 && row < buffer.state) {
            buffer.position = row; //new position
            row = buffer.slots[buffer.position];
        } else {
            // Forward past the loaded rows the step is rebased on the last loaded row, e.g. 3 rows
            // loaded, position 0 and by 4 give by 4 - 2 = 2 counted from slots[2].
            if (row > 0) { // moving forward past the loaded rows
                if (buffer.state > 0) {
                    by -= (buffer.state-1);
                    row = buffer.slots[buffer.state - 1];
                } else {
                    row = buffer.slots[0];
                }
                if (row == nextTempRowId) { // already after the last row
                    moveToEnd(buffer);
                    return false;
                } else if (row >= 0) { // file row
                    // Rows that doRelease rejects end the walk; beyond the base count the step
                    // continues into new rows, e.g. with 10 base rows, row 12 becomes newRows
                    // index 1.
                    row += by;
                    if (!doRelease(row)) {
                        moveToEnd(buffer);
                        return false;
                    } else {
                        if (row > countBaseRows(false)) {
                            row = ((TypedKey) newRows.get(row - countBaseRows(false) - 1)).code; // - 1: from 1 to 0
                        }
                    }
                } else { // buffered new row
                    // A buffered new row moves by its index in newRows; a row that has left the
                    // buffer is reached through rowIndexMap when handle.state is 1, and anything
                    // else stops at the end marker.
                    int offset = newRows.lookupIndex(row);
                    if (offset >= 0) {
                        int aim = by + offset;
                        if (aim >= newRows.size()) {
                            moveToEnd(buffer);
                            return false;
                        } else {
                            row = ((TypedKey) newRows.get(aim)).code;
                        }
                    } else if (handle.state == 1) {
                        int modern = rowIndexMap.get(row - by);
                        if (modern == Integer.MIN_VALUE) {
                            moveToEnd(buffer);
                            return false;
                        } else {
                            row = modern;
                        }
                    } else {
                        moveToEnd(buffer);
                        return false;
                    }
                }
            } else { // moving backward
                // Backward from a new row steps back among new rows and, past the first one, lands
                // after the last base row and continues there, e.g. 10 base rows, new row index 1
                // and by -3 give by -2 and row 11 - 2 = 9.
                if ((row = buffer.slots[0]) < 0) {
                    int offset = newRows.lookupIndex(row);
                    if (offset >= 0) {
                        by += offset;
                        if (by >= 0) {
                            row = ((TypedKey) newRows.get(by)).code;
                        } else {
                            row = countBaseRows(false) +1;
                        }
                    } else if (handle.state == 1) {
                        int modern = rowIndexMap.get(row - by);
                        if (modern == Integer.MIN_VALUE) {
                            row = countBaseRows(false) +1;
                        } else {
                            row = modern;
                            by = 0;
                        }
                    } else {
                        row = countBaseRows(false) +1;
                    }
                }

                if (row > 0) {
                    row += by;
                    // Reaching row 0 or below parks the buffer before the first row.
                    if (row <= 0) {
                        reset(buffer);
                        return false;
                    }
                }
            }

            // The resolved row is loaded with a batch equal to the number of rows currently
            // loaded.
            return advanceTo(row, buffer, buffer.state);
        }

        return true;
    }

    /**
     * Replaces the values of each loaded row that has a buffered copy, so reads see pending
     * changes; rows without one keep their base values.
     */
    protected void loadBufferedValues(IntArrayBuffer buff) throws SQLException {
        if (fileRows.size() > 0) {
            TypedKey key;
            for (int i = 0; i < buff.state; i++) {
                key = (TypedKey) fileRows.getOrdered(buff.slots[i]);
                if (key != null) {
                    buff.setRow(i, key.values);
                }
            }
        }
    }

    /**
     * Loads up to batch rows starting at row: 0 parks before the start, and rows doRelease rejects
     * or at or below the next temporary id park at the end. Positive rows come from the superclass
     * with buffered copies laid over them; negative rows load consecutive new rows from that row's
     * index. Returns whether any row was loaded.
     */
    @Override
    protected boolean advanceTo(int row, RecordBuffer buffer, int batch) throws SQLException {
        if (row == 0) {
            reset(buffer);
            return false;
        } else if (!doRelease(row)) {
            moveToEnd(buffer);
            return false;
        } else if (row <= nextTempRowId) {
            moveToEnd(buffer);
            return false;
        } else {
            IntArrayBuffer buff = (IntArrayBuffer) buffer;
            if (row > 0) { //1. Normal
                super.advanceTo(row, buff, batch);
                if (buff.state > 0) { // overlay buffered changes of file rows
                    loadBufferedValues(buff);
                }
                // If the base rows did not fill the batch, new rows from the start of newRows fill
                // the rest, e.g. batch 5 with 3 base rows loaded adds up to 2.
                if (batch > buff.state) {
                    batch -= buff.state;
                    if (batch > newRows.size()) {
                        batch = newRows.size();
                    }
                    TypedKey k;
                    for (int i = 0; i < batch; i++) {
                        k = (TypedKey) newRows.get(i);
                        buff.slots[buff.state] = k.code;
                        buff.setRow(buff.state, k.values);
                        buff.state++;
                    }
                }
            } else { //2. Temp Row +
                int offset = newRows.lookupIndex(row);
                if (offset < 0) {
                    // A negative row no longer in the buffer is retried at its mapped slot when
                    // handle.state is 1.
                    if (handle.state == 1) {
                        int modern = rowIndexMap.get(row);
                        if (modern != Integer.MIN_VALUE) {
                            return advanceTo(modern, buff, batch);
                        }
                    }
                    moveToEnd(buff);
                    return false;
                } else {
                    buff.position = 0;
                    buff.state = 0;
                    buff.clearRows(0, batch);

                    if (batch > newRows.size() - offset) {  //如果解析开始节点，到尾节点的数不足batch时
                        batch = newRows.size() - offset;  //增加解析节点数为  尾节点数-解析开始节点
                    }
                    TypedKey k;
                    for (int i = 0; i < batch; i++) {
                        k = (TypedKey) newRows.get(offset + i);
                        buff.slots[buff.state] = k.code;
                        buff.setRow(buff.state, k.values);
                        buff.state++;
                    }
                }
            }

            return buff.state > 0;
        }
    }
}
