/*
 * A column value backed by a list of ints, with static helpers that intersect it with another
 * KeyedArray, a RowSelection or a RowIdSet into a new KeyedArray. A set view of the ints is built
 * lazily once and shared across threads; cursors over the values start at a position from locate.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntPairs;

public class KeyedArray extends ColumnValue {

    public final static KeyedArray createEmpty(String m) {
        return new KeyedArray(m, new IntArrayList(0), 0);
    }

    transient volatile IntPairs cache;

    protected com.valsalia.global.IntArrayList store;

    /**
     * Double-checked locking: the volatile field lets readers skip the lock once built; it is
     * computed once from store and not refreshed by this class when store changes.
     */
    protected com.valsalia.global.IntPairs lazyIndex() {
        if (cache == null) {
            synchronized (this) {
                if (cache == null) {
                    cache = store.toSet();
                }
            }
        }
        return cache;
    }

    protected int valueAt(int i) {
        return store.get(i);
    }

    public KeyedArray(String m, com.valsalia.global.IntArrayList store,
                      int ron) {
        super(m, ron, store.getSize());
        this.store = store;
    }

    public KeyedArray(LobColumn lob) {
        super(lob.name, lob.type, lob.getRowCount());
        // The lob is locked during the copy so other code synchronized on it cannot change it
        // midway; each row's bytes are decoded to one int.
        synchronized (lob) {
            store = new com.valsalia.global.IntArrayList(lob.getRowCount());
            for (int i = 0; i < lob.getRowCount(); i++) {
                store.add(ByteCodec.toInt(lob.
                                               lobHandle.getElement(i)));
            }
        }
    }

    public int getRowCount() {
        return store.getSize();
    }

    public int getTotalLength() {
        // Four bytes per slot of the array getElements returns; for example 10 slots give 40.
        return store.getElements().length << 2;
    }

    protected int getDataLength() {
        // The int at the cursor position is returned as the data length; mergeRows in
        // OverlayRowSet reads this value as an id.
        return store.get(cursor);
    }

    public RowCursor getElementAt(int index) {
        return new IntListCursor(store, true,
                                     locate(this, index));
    }

    // ======== Logical operations ==========

    /**
     * Intersection of two selections.
     * @param m String
     * @param selection KeyedArray
     * @param another KeyedArray
     * @return KeyedArray
     */
    protected final static KeyedArray merge(String m,
            KeyedArray selection,
            KeyedArray another) {
        // The result takes the first argument's type; mergeWithSelection follows the same rule.
        return new KeyedArray(m,
                                            com.valsalia.global.IntArrayList.
                                            intersection(selection.
                store,
                                                    another.store),
                                            selection.type);
    }

    protected final static KeyedArray mergeWithSelection(String m,
                                                          KeyedArray le,
                                                          RowSelection re) {
        return new KeyedArray(m,
                                            com.valsalia.global.IntArrayList.
                                            intersection(le.store,
                re.rows.toIntList()),
                                            le.type);
    }

    protected final static KeyedArray mergeWithRowIds(String m,
            KeyedArray le, RowIdSet re) {
        // Result keeps le's type; the filtering is done by RowRangeSet against re.rowIds.
        return new KeyedArray(m,
                                            RowRangeSet.
                                            filterByRangeSet(
                le.store, re.rowIds), le.type);
    }

    protected final static KeyedArray mergeReversed(String m,
            RowIdSet le,
            KeyedArray right) {
        // Here the type comes from the RowIdSet on the left, not from the KeyedArray.
        return new KeyedArray(m,
                                            RowRangeSet.
                                            filterByList(
                le.rowIds, right.store), le.type);
    }

    protected void copyValuesTo(IntArrayList ialt) {
        ialt.appendAll(store);
    }

}
