/*
 * Holds row positions as a plain IntList and supports appending, removing and overwriting entries,
 * replacing the list with a new IntList built from it on the first change while the ascending flag
 * is set. The static helpers intersect this list with another ArrayValueList, a PositionCursor's
 * positions or an IntValueList's RowIdSet. Each helper returns a new ArrayValueList that keeps the
 * order value of its self argument and passes false for the unsorted flag.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntList;

public class ArrayValueList extends RowListCursor {

    protected transient IntList store;

    public ArrayValueList(IntList store, boolean unsorted, int length) {
        super(unsorted, length);
        this.store = store;
    }

    /**
     * Copies each int of the blob, up to its getPosition, into a new IntList while holding the
     * blob's monitor, so the count and the entries are read under one lock.
     */
    public ArrayValueList(BlobValue value) {
        super(false, value.order);
        synchronized (value) {
            store = new IntList(value.getPosition());
            for (int i = 0; i < value.getPosition(); i++) {
                store.add(value.getIntAt(i));
            }
        }
    }

    public int getPosition() {
        return store.size();
    }

    /**
     * Decodes the bytes to an int and passes it to removeAt, which adds that value to the list
     * rather than removing it.
     */
    public void appendBytes(byte[] value) {
        removeAt(ByteUtils.bytesToInt(value));
    }

    public synchronized void removeAt(int value) {
        // While ascending is set, the list is swapped for a new IntList built from it and the flag
        // is cleared, so only the first change rebuilds the list; setDirty and setBytesAt begin
        // with the same step.
        if (ascending) {
            store = new IntList(store);
            ascending = false;
        }
        store.add(value);
    }

    public synchronized void setDirty(int index) {
        if (ascending) {
            store = new IntList(store);
            ascending = false;
        }
        store.removeAt(index);
    }

    public synchronized void setBytesAt(int index, byte[] value) {
        if (ascending) {
            store = new IntList(store);
            ascending = false;
        }
        store.set(index, ByteUtils.bytesToInt(value));
    }

    protected int getIntAt(int slot) {
        return store.get(slot);
    }

    protected final static RowListCursor merge(ArrayValueList self,
                                                 ArrayValueList other) {
        //make sure self Row order is kept

        return new ArrayValueList(IntList.intersect(self.store, other.store), false, self.order);
    }

    protected final static RowListCursor combine(ArrayValueList self,
                                                   PositionCursor other) {
        //make sure self Row order is kept
        return new ArrayValueList(IntList.intersect(self.store, other.positions.toIntList()), false, self.order);

    }

    protected final static RowListCursor mergeWith(ArrayValueList self,
                                                     IntValueList other) {
        //make sure self Row order is kept
        return new ArrayValueList(RowIdSet.retainContained(self.store, other.buffer), false, self.order);
    }

    protected final static RowListCursor mergeReversed(IntValueList self,
                                                         ArrayValueList other) {
        //make sure self Row order is kept
        return new ArrayValueList(RowIdSet.retainMembers(self.buffer, other.store), false, self.order);
    }
}
