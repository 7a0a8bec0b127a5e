/*
 * Keeps a set of row ids as a list of longs and answers count, lookup and byte conversion from it.
 * A list passed in with forward set is treated as shared: each mutator copies it and clears
 * forward before the first change, so later changes stay private. Static helpers build new cursors
 * from the intersection of this id list with another cursor, a range set or a bitmap. fetchRow and
 * readRows work as a pair: the first sorts a copy of the ids with their original indexes, and the
 * second binary-searches that pair to map a row position back to its index.
 */
package com.valsalia.sql;

import com.dorlafen.global.ByteCodec;
import com.dorlafen.global.LongList;
import java.sql.SQLException;

public class RangeCursor extends RowSource {

    protected transient LongList rowList;

    public RangeCursor(LongList rowList, boolean forward, int mode) {
        super(forward, mode);
        this.rowList = rowList;
    }

    public RangeCursor(RangeCursor other) {
        super(false, other.mode);

        // Holds the source's lock while copying so its list cannot change midway; the copy is
        // private, so forward is false.
        synchronized (other) {
            rowList = new LongList(other.getRowCount());

            for (long i = 0; i < other.getRowCount(); i++) {
                rowList.add(other.getValueAt(i));
            }
        }
    }

    public RangeCursor(ValueList other) {
        super(false, other.mode);

        synchronized (other) {
            rowList = new LongList(other.getRowCount());

            for (int i = 0; i < other.getRowCount(); i++) {
                rowList.add(other.getValueAt(i));
            }
        }
    }

    public long getRowCount() {
        return rowList.size();
    }

    public synchronized void setLong(long rowId) {
        // The list may be shared, so copy it before the first change
        if (forward) {
            rowList = new LongList(rowList);
            forward = false;
        }

        rowList.add(rowId);
    }

    public synchronized void setFlags(int i) {
        if (forward) {
            rowList = new LongList(rowList);
            forward = false;
        }

        // Removes the id at index i.
        rowList.removeAt(i);
    }

    public synchronized void setObject(int i, Object value) {
        if (forward) {
            rowList = new LongList(rowList);
            forward = false;
        }

        // RowKeyUtil turns the value into a long id before it replaces entry i.
        rowList.set(i, RowKeyUtil.toLong(value));
    }

    protected long getValueAt(long index) {
        return rowList.get(index);
    }

    protected byte[] toBytes(long index) {
        return ByteCodec.toBytes(getValueAt(index));
    }

    protected static final ByteCursor intersect(RangeCursor a, RangeCursor b) {
        LongList ids = LongList.intersect(a.rowList, b.rowList);

        return new RangeCursor(ids, false, a.mode);
    }

    protected static final ByteCursor intersectWithCursor(RangeCursor a,
        RangeSet b) {
        LongList rowList = a.rowList;
        Object newList = RangeList.keepContained(rowList, b.ranges);

        // keepContained may return either a list of ids or a list of ranges, and the type of the
        // result cursor follows it.
        if (newList instanceof LongList) {
            return new RangeCursor((LongList) newList, false, 0);
        } else {
            return new RangeSet((RangeList) newList, false, 0);
        }
    }

    protected static final ByteCursor intersectWithExpr(RangeCursor a, BitmapCursor b) {
        LongList rowIds = LongList.intersect(a.rowList, b.bitset.toSet());

        return new RangeCursor(rowIds, false, 0);
    }

    protected static final ByteCursor intersectReversed(RangeSet a,
        RangeCursor b) {
        LongList newList = RangeList.keepMatching(a.ranges, b.rowList);

        return new RangeCursor(newList, false, a.mode);
    }

    protected void bind(RowCollector binding) {
        rowList.add(binding.getRowKey());
    }

    protected void copyFrom(AbstractMetadataResult item) throws SQLException {
        rowList.add(RowKeyUtil.toLong(item.getValueObject()));
    }

    protected Object[] fetchRow() throws SQLException {
        // Sorts a copy of the first size() entries of the backing array, so rowList itself keeps
        // its order.
        long[] aLong = new long[rowList.size()];
        System.arraycopy(rowList.getArray(), 0, aLong, 0, aLong.length);

        int[] temp = new int[aLong.length];

        for (int i = 0; i < temp.length; i++) {
            temp[i] = i;
        }

        // Sort the ids together with their original positions
        com.dorlafen.global.ArgumentUtil.sort(aLong, temp, 0, aLong.length);

        // For example ids {30, 10, 20} give sorted {10, 20, 30} and positions {1, 2, 0}.
        Object[] result = { aLong, temp };

        return result;
    }

    protected int readRows(Object[] aObject, AbstractMetadataResult item)
        throws SQLException {
        long[] aLong = (long[]) aObject[0];
        int[] temp = (int[]) aObject[1];

        // Looks up the row's position among the sorted ids; with the example above, position 20 is
        // found at 1 and returns index 2. A miss returns the search's negative result unchanged.
        int pos = com.dorlafen.global.ArgumentUtil.binarySearch(aLong, 0,
                aLong.length, item.getPosition());

        return (pos >= 0) ? temp[pos] : pos;
    }
}
