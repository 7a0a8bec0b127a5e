/*
 * Holds row positions in a RowIdSet and supports the same append, remove and replace calls as
 * ArrayValueList, rebuilding the set from itself on the first change while ascending is set. The
 * static helpers intersect with another list or with a PositionCursor, or convert an IntRowList.
 * Where the RowIdSet helper can return either type, the result is wrapped as an ArrayValueList or
 * an IntValueList according to what comes back.
 */
package com.valsalia.sql;

import com.valsalia.bytes.IntRowList;
import com.valsalia.global.ByteUtils;
import com.valsalia.global.IntList;

public class IntValueList extends RowListCursor {

    protected transient RowIdSet buffer;

    public int getPosition() {
        return buffer.size();
    }

    public IntValueList(RowIdSet buffer, boolean unsorted, int length) {
        super(unsorted, length);
        this.buffer = buffer;
    }

    public void appendBytes(byte[] value) {
        removeAt(ByteUtils.bytesToInt(value));
    }

    public synchronized void removeAt(int value) {
        if (ascending) {
            buffer = new RowIdSet(buffer);
            ascending = false;
        }
        buffer.add(value);
    }

    public synchronized void setDirty(int index) {
        if (ascending) {
            buffer = new RowIdSet(buffer);
            ascending = false;
        }
        buffer.removeAt(index);
    }

    public synchronized void setBytesAt(int index, byte[] value) {
        if (ascending) {
            buffer = new RowIdSet(buffer);
            ascending = false;
        }
        // Replacing is a removal at the index followed by an add of the decoded value, not an
        // in-place set as in ArrayValueList.
        buffer.removeAt(index);
        buffer.add(ByteUtils.bytesToInt(value));
    }

    protected int getIntAt(int slot) {
        return buffer.get(slot);
    }

    protected final static RowListCursor merge(IntValueList self,
                                                 IntValueList other) {

        // The intersection comes back as either an IntList or a RowIdSet; an IntList is wrapped in
        // an ArrayValueList, and both results get order 0.
        Object ret = RowIdSet.intersect(self.buffer, other.buffer);
        if (ret instanceof IntList) {
            return new ArrayValueList((IntList) ret, false, 0);
        }
        return new IntValueList((RowIdSet) ret, false, 0);
    }

    protected final static RowListCursor combine(IntValueList self,
                                                   PositionCursor other) {
        return new ArrayValueList(RowIdSet.retainMembers(self.buffer,
                other.positions.toIntList()), false, 0);
    }

    public final static RowListCursor of(IntRowList list) {
        // the result is either a RowIdSet or an IntList
        Object ret = RowIdSet.toSet(list);
        if (ret instanceof IntList) {
            return new ArrayValueList((IntList) ret, false, 0);
        }
        return new IntValueList((RowIdSet) ret, false, 0);
    }

}
