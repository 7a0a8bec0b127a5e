/*
 * Lays an in-memory layer of changed and added records over the rows of the CachedTable it
 * extends, so that counts, lookups, condition searches and cursor moves see both. Keys are byte
 * arrays that the engine decodes to int ids. Negative ids are temporary rows kept in pendingRows,
 * and ids of zero or more are overrides kept in loadedRows. applyUpdate and applyEvent change the
 * layer and keep the indexes in step. openRows, seekKey and seekRelative merge it into results and
 * slot buffers, placing base rows before pending rows.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteArrayUtil;
import com.dorlafen.global.Equality;
import com.dorlafen.global.ErrorFactory;
import com.dorlafen.global.IntList;
import com.dorlafen.global.ObjectHashtable;
import com.dorlafen.global.ObjectIntHashtable;
import com.valsalia.collection.IntVector;
import com.valsalia.data.RowSource;
import com.valsalia.data.RowUtil;
import com.valsalia.concurrent.ConnectionConfig;

public class OverlayRecordCursor extends CachedTable {

    // records whose index is negative (temporary ids).
    private ResultSlotMap pendingRows = new ResultSlotMap();
    // records whose index is zero or positive.
    private ResultSlotMap loadedRows = new ResultSlotMap();
    /**
     * Maps a temporary key that updateRecord replaced to the key it was replaced by. It is written
     * and read only when handle.state is 1.
     */
    private ObjectHashtable recordCache = new ObjectHashtable();
    /**
     * Next temporary id to hand out, counting down from -1. nextTempRecord returns it and then
     * decrements it, so after ids -1 and -2 are issued it holds -3. seekKey treats any id at or
     * below it as past the end, and resetToLast uses it as the end marker.
     */
    private int lastTempId = -1;

    OverlayRecordCursor(Transaction t, String name, ConnectionProperties cd, int mode,
                  ConnectionConfig config) {
        super(t, name, cd, mode, config);
    }

    /**
     * Routes the record by the sign of its decoded id, then updates the indexes according to the
     * change type. Modes -68 and 64 share a branch, and any other mode changes no index.
     */
    public void applyUpdate(int type, BytesValue bv) throws SQLException {
        int id = lookupIndex(bv.data);
        if (id < 0) {
            pendingRows.add(bv, id);
        } else {
            loadedRows.add(bv, id);
        }
        if (indexes != null) {
            switch (type) {
                case -68:
                case 64:
                    indexes.dispatchValue(id, bv.value, config.flags, config.charSet);
                    break;
                case 67:
                    indexes.dispatchPairValue(id, bv.key, bv.value, config.flags, config.charSet);
                    break;
                case 68:
                    indexes.dispatchUpdateValue(id, bv.key, config.flags, config.charSet);
                    break;
            }
        }
    }

    /**
     * Removes the entry for the key's id from the map that its sign selects. Only if an entry was
     * removed does it make the index call opposite to the one applyUpdate made for the same mode:
     * dispatchUpdateValue where applyUpdate used dispatchValue, the reverse for 68, and key and
     * value swapped for 67.
     */
    public void applyEvent(BlobLocator loc) throws SQLException {
        int id = lookupIndex(loc.bytes);
        BytesValue lastBv;
        if (id < 0) {
            lastBv = (BytesValue) pendingRows.removeById(id);
        } else {
            lastBv = (BytesValue) loadedRows.removeById(id);
        }
        if (lastBv != null && indexes != null) {
            switch (loc.mode) {
                case -68:
                case 64:
                    indexes.dispatchUpdateValue(id, lastBv.value, config.flags, config.charSet);
                    break;
                case 67:
                    indexes.dispatchPairValue(id, lastBv.value, lastBv.key, config.flags, config.charSet);
                    break;
                case 68:
                    indexes.dispatchValue(id, lastBv.key, config.flags, config.charSet);
                    break;
            }
        }
    }

    /**
     * With no overlay entry, an id of zero or more returns the passed row unchanged. A negative id
     * may be followed through recordCache to its replacement key. Otherwise it fails with an error
     * naming the key in hex and the table. A found entry is returned through BytesValue.copyValue
     * rather than directly.
     */
    public Object readRecord(byte[] key, Object row) throws SQLException {
        int id = lookupIndex(key);
        BytesValue bv = (BytesValue)
            (id < 0 ? pendingRows : loadedRows).getOrdered(id);
        if (bv == null) {
            if (id >= 0) {
                return row;
            }
            if (handle.state == 1) {
                byte[] tempKey = (byte[]) recordCache.get(key);
                if (tempKey != null) {
                    return readRecord(tempKey, row);
                }
            }
            if (bv == null) {
                throw ErrorFactory.create(
                    "Failed to go Record " +
                    com.dorlafen.global.ByteArrayUtil.toHexString(key) +
                    " of table " + describe(), 393216);
            }
        }
        return BytesValue.copyValue(bv.value);
    }

    /**
     * Counts the base rows in the given direction and adds every pending row, because temporary
     * rows are not counted by the superclass.
     */
    public int fetchNext(boolean forward) throws SQLException {
        return getBaseRowCount(forward) + pendingRows.size();
    }

    /**
     * Called when a temporary row is given another key. Only pendingRows is searched. The index
     * entry for the old value is dispatched, and when handle.state is 1 the old key is mapped to
     * loc.bytes so lookups by the temporary key can still find the row.
     */
    protected void updateRecord(byte[] key, BlobLocator loc)
        throws SQLException {
        int id = lookupIndex(key);
        BytesValue lastBv = (BytesValue) pendingRows.removeFirstMatch(id);
        if (lastBv != null) {
            if (indexes != null) {
                indexes.dispatchUpdateValue(id, lastBv.value, config.flags, config.charSet);
            }
            if (handle.state == 1) {
                recordCache.put(key, loc.bytes);
            }
        }
    }

    public void onOpen() {
        super.onOpen();
        clearRecords();
    }

    public void onClose() {
        super.onClose();
        clearRecords();
    }

    /**
     * Passes each record's key to cacheKey before the maps are emptied, pending rows first, then
     * deactivates the indexes. onOpen and onClose both call this after the superclass, so every
     * open or close starts with an empty overlay.
     */
    private void clearRecords() {
        for (int i = 0; i < pendingRows.size(); i++) {
            BytesValue bv = (BytesValue) pendingRows.get(i);
            cacheKey(bv.data);
        }
        pendingRows.clear();

        for (int i = 0; i < loadedRows.size(); i++) {
            BytesValue bv = (BytesValue) loadedRows.get(i);
            cacheKey(bv.data);
        }
        loadedRows.clear();

        if (indexes != null) {
            indexes.deactivate();
        }
    }

    /**
     * Writes every non-deleted overlay value into the indexes and checks it against the stream for
     * duplicates, pending rows before loaded rows. The counter i passed to checkDuplicate restarts
     * at 0 for the loaded rows.
     */
    protected void flushRecords(BaseStream stream) throws SQLException {
        for (int i = 0; i < pendingRows.size(); i++) {
            BytesValue lastBv = (BytesValue) pendingRows.get(i);
            if (!getEngine().isDeleted((byte[]) lastBv.value)) {
                int id = lookupIndex(lastBv.data);
                indexes.writeValue(id, lastBv.value);
                Object row = RowUtil.convert(stream.getOwner(), config.flags, config.charSet);
                stream.checkDuplicate(row, i, config.flags, config.charSet);
            }
        }

        for (int i = 0; i < loadedRows.size(); i++) {
            BytesValue lastBv = (BytesValue) loadedRows.get(i);
            if (!getEngine().isDeleted((byte[]) lastBv.value)) {
                int id = lookupIndex(lastBv.data);
                indexes.writeValue(id, lastBv.value);
                Object row = RowUtil.convert(stream.getOwner(), config.flags, config.charSet);
                stream.checkDuplicate(row, i, config.flags, config.charSet);
            }
        }
    }

    /**
     * Returns keyX unchanged when it has no loaded overlay entry. When it has one, the overlay row
     * is checked again, and the key is dropped if the row is deleted, fails codec.condition, or
     * encodes to something other than y. The row is then searched for through the indexes, where
     * an id of 0 means nothing was found and null is returned.
     */
    public byte[] fetchRecord(byte[] keyX, byte[] y, Object row,
                              TableRowRef rd, CachedCodec codec, int o, String options) throws SQLException {
        byte[] key = keyX;
        Object currentRow = null;
        if (keyX != null) {
            int id = lookupIndex(keyX);
            BytesValue lastBv = (BytesValue) loadedRows.getOrdered(id);
            if (lastBv != null) {
                if (getEngine().isDeleted((byte[]) lastBv.value)) {
                    key = null;
                } else {
                    // rd stays locked while it is positioned on the overlay row and the condition
                    // and expression are evaluated against it.
                    synchronized (rd) {
                        rd.setPosition(lastBv.data, lastBv.value);
                        if (codec.condition != null &&
                            !RowUtil.matches(codec.condition, o, options)) {
                            key = null;
                        } else {
                            currentRow = RowUtil.convert(codec.expression, o, options);
                        }
                    }
                    if (key != null) {
                        byte[] actualY = codec.encode(currentRow, o, options);
                        if (!ByteArrayUtil.areEqual(actualY, y)) {
                            key = null;
                        }
                    }
                }
            }
        }

        if (key == null) {
            BaseStream stream = getStream(codec);
            int id;
            id = indexes.fetchValue(stream, row, config, config.charSet);
            if (id != 0) {
                key = getBytesAt(id);
            }
        }

        return key;
    }

    /**
     * Loads one record into slot 0 so that RowUtil.matches can test a condition against it.
     */
    protected static void setCursorRecord(SlotBuffer rb, BytesValue bv) {
        rb.slots[0] = bv.data;
        rb.setSlot(0, bv.value);
    }

    protected int getBaseRowCount(boolean forward) throws SQLException {
        return super.fetchNext(forward);
    }

    protected boolean hasNoRecords() {
        return loadedRows.size() == 0 && pendingRows.size() == 0;
    }

    /**
     * Without overlay records the superclass does the search. Otherwise the conditions are applied
     * in the order that sorted gives, each one narrowing the previous result. The loop stops once
     * the result is empty, since a later condition cannot add rows.
     */
    protected SequenceCursor fetchChain(AbstractGrid info,
                                             Object[] cons, int sorted[], int rowId) throws SQLException {
        if (hasNoRecords()) {
            return super.fetchChain(info, cons, sorted, rowId);
        }

        // step 1: use the first column to initialize result vector.
        ColumnCondition cond = (ColumnCondition) cons[sorted[0]];
        RowIterator rv = openRows(info, cond, rowId);
        // step 2: use the rest columns to narrow down result.
        int prefixChar = cond.prefixChar;
        for (int i = 1; i < sorted.length && rv.getLength() != 0; i++) {
            RowIterator rv2;
            ColumnCondition nextCond = (ColumnCondition) cons[sorted[i]];
            rv2 = narrowResult(prefixChar, info, rv, nextCond, rowId);
            rv = rv2;
        }
        return rv.createCursor(cond.defaultWidth);
    }

    /**
     * A result of eight rows or fewer is filtered by seeking each row, instead of opening a full
     * result for cond and joining it with the current one.
     */
    private final RowIterator narrowResult(
        int prefixChar, AbstractGrid info, RowIterator rv,
        ColumnCondition cond, int rowId) throws SQLException {
        // small results are checked row by row
        if (rv.getLength() <= 8) {
            IntVector vb = collectMatches((SlotBuffer) info, rv, cond, rowId);
            return new LazyDataColumn(null, vb, rv.direction);
        }

        RowIterator rvF = openRows(info, cond, rowId);
        return ColumnKeys.join(null, prefixChar, rv, rvF);
    }

    /**
     * Keeps a candidate key only when seekKey finds it, its loaded value is not deleted, and it
     * passes cond. The vector is sized for the case where every candidate matches.
     */
    private IntVector collectMatches(SlotBuffer rb, RowIterator rv,
                                     RowSource cond, int o) throws SQLException {
        IntVector vb = new IntVector(rv.getLength());
        for (rv.reset(); rv.hasNext();) {
            if (!seekKey(rv.getBytes(), rb, 1)) {
                continue;
            }
            Object lock = rb.getSlot(0);
            if (getEngine().isDeleted((byte[]) lock)) {
                continue;
            }
            if (!RowUtil.matches(cond, o, config.charSet)) {
                continue;
            }
            vb.add(rv.getBytes());
        }
        return vb;
    }

    /**
     * Every condition result opened by the superclass goes through mergePending, so that overlay
     * changes are reflected in it.
     */
    protected RowIterator openRows(AbstractGrid info,
                                          ColumnCondition cond, int o) throws SQLException {
        RowIterator iter = super.openRows(info, cond, o);
        return mergePending(iter, (SlotBuffer) info, cond, o, config.charSet);
    }

    /**
     * rb is set to hold one row so that setCursorRecord can load each overlay record for testing.
     * For loaded rows, hash maps a key to its position in the base result, and a negative value
     * means the key is absent. A deleted or no longer matching row that is present is removed, and
     * a matching row that is absent is added at the front. Matching pending rows are appended at
     * the end. Example: base [A, B, C], where B now fails and loaded D matches, gives [D, A, C],
     * and a matching pending P then gives [D, A, C, P].
     */
    protected RowIterator mergePending(RowIterator rvX, SlotBuffer rb,
                                       ColumnCondition cond, int o, String options)
        throws SQLException {
        if (loadedRows.size() == 0 &&
            pendingRows.size() == 0) {
            return rvX;
        }
        BytesValue lastBv;
        rb.position = 0;
        rb.state = 1;
        IntVector vb = new IntVector(16);
        IntList removedIds = new IntList();
        IntVector addedValues = new IntVector(16);
        if (loadedRows.size() > 0) {
            ObjectIntHashtable hash;
            int id;
            // A LazyDataColumn already has a key-to-position table. For other results the keys are
            // copied into vb to build one, which leaves vb filled.
            if (rvX instanceof LazyDataColumn) {
                hash = ((LazyDataColumn) rvX).getStream();
            } else {
                rvX.writeTo(vb);
                hash = vb.toHashtable();
            }

            for (int i = 0; i < loadedRows.size(); i++) {
                lastBv = (BytesValue) loadedRows.get(i);
                id = hash.get(lastBv.data);
                if (getEngine().isDeleted((byte[]) lastBv.value)) {
                    if (id >= 0) {
                        removedIds.add(id);
                    }
                    continue;
                }

                setCursorRecord(rb, lastBv);
                if (RowUtil.matches(cond, o, options)) {
                    if (id < 0) {
                        addedValues.add(lastBv.data);
                    }
                } else if (id >= 0) {
                    removedIds.add(id);
                }
            }
            if (removedIds.size() != 0 || addedValues.size() != 0 ||
                pendingRows.size() != 0) {
                // vb is still empty when the table came from a LazyDataColumn, so the base keys
                // are copied now.
                if (vb.size() == 0) {
                    rvX.writeTo(vb);
                }
                if (removedIds.size() > 0) {
                    // Removing from the highest position down keeps the positions still to be
                    // removed valid. Removing in ascending order would shift them.
                    removedIds.sort();
                    for (int i = removedIds.size() - 1; i >= 0; i--) {
                        vb.remove(removedIds.get(i));
                    }
                }
                if (addedValues.size() > 0) {
                    vb.insertAll(0, addedValues);
                }
            } else {
                // No base row changed and no pending rows exist, so the original result is
                // returned without a copy.
                return rvX;
            }
        } else {
            rvX.writeTo(vb);
        }

        if (pendingRows.size() > 0) {
            for (int i = 0; i < pendingRows.size(); i++) {
                lastBv = (BytesValue) pendingRows.get(i);
                if (getEngine().isDeleted((byte[]) lastBv.value)) {
                    // deleted pending records are skipped.
                    continue;
                }
                setCursorRecord(rb, lastBv);
                if (RowUtil.matches(cond, o, options)) {
                    vb.add(lastBv.data);
                }
            }
        }
        return new LazyDataColumn(rvX.name, vb, rvX.direction);
    }

    /**
     * Issues the next temporary key. The first call returns the key for -1, the next the key for
     * -2, and so on.
     */
    public byte[] nextTempRecord() throws SQLException {
        return getBytesAt(lastTempId--);
    }

    private int lookupIndex(byte[] keyX) throws SQLException {
        return getEngine().decodeInt(keyX);
    }

    private byte[] getBytesAt(int index) throws SQLException {
        return getEngine().encodeInt(index);
    }

    /**
     * Reads the int key at the buffer's current position. The buffer must be an IntBlockBuffer.
     */
    protected int getKeyIndex(BlockArray ba) throws SQLException {
        return ((IntBlockBuffer) ba).buffer[ba.position];
    }

    /**
     * Marks the buffer as empty and before the first row, with getFirstKey in slot 0 as the marker
     * that seekKey recognises.
     */
    protected void resetToFirst(SlotBuffer rb)
        throws SQLException {
        rb.slots[0] = getFirstKey();
        rb.position = 0;
        rb.state = 0;
    }

    /**
     * Marks the buffer as empty and past the last row. Slot 0 holds the key for lastTempId, which
     * is below every issued temporary id, so seekKey treats it as the end.
     */
    protected void resetToLast(SlotBuffer rb)
        throws SQLException {
        rb.slots[0] = getBytesAt(lastTempId);
        rb.position = 0;
        rb.state = 0;
    }

    /**
     * Moves by step rows. A target inside the buffered rows only changes position. Otherwise a
     * starting key is resolved and seekKey refills the buffer from it with rb.rowCount rows.
     * Forward moves walk the base with readBlock and then continue into pendingRows. Backward
     * moves walk pendingRows toward its start and then into the base from its last row.
     * getFirstKey and getLastKey are compared by reference as the markers for running off either
     * end.
     */
    protected boolean seekRelative(SlotBuffer rb, int step) throws SQLException {
        int newPos = step + rb.position;
        byte[] keyX = null;
        if (newPos >= 0 && newPos < rb.state) {
            rb.position = newPos;
            keyX = rb.slots[rb.position];
            return true;
        } else if (newPos > 0) {
            int index;
            // Counts steps from the last buffered row. Example: with 3 rows buffered, position 2
            // and step 2 give newPos 4, which becomes 2 steps past the third buffered key.
            if (rb.state > 0) {
                newPos -= rb.state - 1;
                keyX = rb.slots[rb.state - 1];
            } else {
                keyX = rb.slots[0];
            }
            index = lookupIndex(keyX);
            if (index == lastTempId) {
                resetToLast(rb);
                return false;
            }

            if (index >= 0) {
                // Advances one base row at a time. On reaching the end of the base, the remaining
                // count selects a pending row, where newPos 1 means the first.
                while (newPos > 0) {
                    keyX = readBlock(keyX, 1);
                    if (keyX == getLastKey()) {
                        break;
                    }
                    newPos--;
                }

                if (keyX == getLastKey()) {
                    if (newPos > pendingRows.size()) {
                        resetToLast(rb);
                        return false;
                    }
                    keyX = ((BytesValue) pendingRows.get(newPos - 1)).data;
                }
            } else {
                // Position of this temporary key within pendingRows, or a negative value when it
                // is no longer there.
                index = pendingRows.lookupIndex(index);
                if (index >= 0) {
                    index += newPos;
                    if (index >= pendingRows.size()) {
                        resetToLast(rb);
                        return false;
                    }
                    keyX = ((BytesValue) pendingRows.get(index)).data;
                } else {
                    // A temporary key that has left pendingRows can still be followed through
                    // recordCache, looked up under the key for its id minus newPos. Without a
                    // match the cursor goes to the end.
                    boolean splitOver = true;
                    if (handle.state == 1) {
                        byte[] tempKey = getBytesAt(
                            lookupIndex(keyX) - newPos);
                        keyX = (byte[]) recordCache.get(tempKey);
                        if (keyX != null) {
                            splitOver = false;
                        }
                    }
                    if (splitOver) {
                        resetToLast(rb);
                        return false;
                    }
                }
            }
        } else {
            keyX = rb.slots[0];
            int index = lookupIndex(keyX);
            // Moving backward from a temporary row stays in pendingRows while the target position
            // is not negative. Otherwise it continues from the last base row with 1 + index steps
            // left. Example: position 1 and newPos -3 give index -2, so the last base row is taken
            // and one more step back is made below.
            if (index < 0) {
                index = pendingRows.lookupIndex(index);
                if (index >= 0) {
                    index += newPos;
                    if (index >= 0) {
                        keyX = ((BytesValue) pendingRows.get(index)).data;
                    } else {
                        keyX = readBlock(getLastKey(), -1);
                        if (keyX == getFirstKey()) {
                            resetToFirst(rb);
                            return false;
                        }
                        newPos = 1 + index;
                    }
                } else {
                    boolean splitOver = true;
                    byte[] tempKey;
                    if (handle.state == 1) {
                        tempKey = getBytesAt(lookupIndex(keyX) - newPos);
                        keyX = (byte[]) recordCache.get(tempKey);
                        if (keyX != null) {
                            splitOver = false;
                        }
                    }
                    if (splitOver) {
                        keyX = readBlock(getLastKey(), -1);
                    }
                    if (keyX == getFirstKey()) {
                        resetToFirst(rb);
                        return false;
                    }
                    newPos++;
                }
            }
            // Only a base key with an id above 0 is moved by readBlock for the remaining steps.
            // Reaching the first-key marker means the move ran off the start.
            if (lookupIndex(keyX) > 0) {
                keyX = readBlock(keyX, newPos);
                if (keyX == getFirstKey()) {
                    resetToFirst(rb);
                    return false;
                }
            }
        }
        return seekKey(keyX, rb, rb.rowCount);
    }

    /**
     * Replaces the value of each buffered row that has a loaded override, so rows read from the
     * base show the overlay content. Keys are left as read.
     */
    protected void remapCursorKeys(SlotBuffer rb) throws SQLException {
        if (loadedRows.size() > 0) {
            for (int i = 0; i < rb.state; i++) {
                BytesValue bv = (BytesValue) loadedRows.getOrdered(lookupIndex(rb.slots[i]));
                if (bv != null) {
                    rb.setSlot(i, bv.value);
                }
            }
        }
    }

    /**
     * Fills rb with up to step rows starting at keyX and returns whether any row was loaded. Base
     * keys come from the superclass with loaded overrides applied. If the base yields fewer than
     * step rows, copies of pending keys fill the rest from the start of pendingRows. Example: step
     * 10 with 7 base rows and 5 pending rows adds 3 pending rows. A temporary key fills from its
     * own position in pendingRows, capped at the rows left there.
     */
    protected boolean seekKey(byte[] keyX, SlotBuffer rb, int step)
        throws SQLException {
        int id = lookupIndex(keyX);
        if (keyX == getFirstKey()) {
            resetToFirst(rb);
            return false;
        } else if (id <= lastTempId) {
            resetToLast(rb);
            return false;
        }
        // firstly, copy data from base stream.
        if (id >= 0) {
            super.seekKey(keyX, rb, step);
            // now seek over, next read from pending table.
            if (rb.state > 0) {
                remapCursorKeys(rb);
            }
            if (step > rb.state) {
                step = step - rb.state;
                if (step > pendingRows.size()) {
                    step = pendingRows.size();
                }
                for (int i = 0; i < step; i++) {
                    BytesValue bv = (BytesValue) pendingRows.get(i);
                    rb.slots[rb.state] = ByteArrayUtil.copy(bv.data);
                    rb.setSlot(rb.state, bv.value);
                    rb.state++;
                }
            }
        } else {
            // start from pending table, over.
            int index = pendingRows.lookupIndex(id);
            // invalid stored record key.
            if (index < 0) {
                // A temporary key replaced by updateRecord is followed to its new key when
                // handle.state is 1. Otherwise the cursor is set past the end.
                if (handle.state == 1) {
                    byte[] tempKey = (byte[]) recordCache.get(keyX);
                    if (tempKey != null) {
                        return seekKey(tempKey, rb, step);
                    }
                }
                resetToLast(rb);
                return false;
            }
            rb.position = 0;
            rb.state = 0;
            rb.setSlot(0, step);
            if (step > pendingRows.size() - index) {
                step = pendingRows.size() - index;
            }
            for (int i = 0; i < step; i++) {
                BytesValue bv = (BytesValue) pendingRows.get(index + i);
                rb.slots[rb.state] = bv.data;
                rb.setSlot(rb.state, bv.value);
                rb.state++;
            }
        }
        return rb.state > 0;
    }
}
