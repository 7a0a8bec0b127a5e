/*
 * Stores a set of ints as inclusive [start, end] pairs in an IntRowBuffer, with size kept as the
 * total count of values. add widens a pair that touches the new value or appends a one-value pair.
 * get and removeAt map a position to a value by walking the pairs in buffer order and summing
 * their lengths. The static helpers intersect two range sets, filter a plain array against a set
 * or a set against an array, and compact pairs into an AppendingIntArray when fewer than five
 * values remain, or into a new IntRangeSet otherwise.
 */
package com.valsalia.sql;

import com.valsalia.buffer.IntRowBuffer;
import com.valsalia.global.AppendingIntArray;
import com.valsalia.global.IntSet;

/**
 * set of non repeat continuous integers.
 */
public
class IntRangeSet implements IntSet {
    private transient IntRowBuffer ranges;
    private transient int size;

    public
    int getSize() {
        return size;
    }

    public
    int getByteSize() {
        // Each int in the buffer's row storage takes four bytes.
        return ranges.getRows().length << 2;
    }

    /**
     * create a set with specified value.
     * @param ranges
     */
    public
    IntRangeSet(IntRowBuffer ranges, int size) {
        this.ranges = ranges;
        this.size = size;
    }

    public
    IntRangeSet(IntRangeSet cp) {
        // The source's monitor is held while its size and ranges are copied.
        synchronized (cp) {
            this.size = cp.size;
            this.ranges = new IntRowBuffer(cp.ranges);
        }
    }

    public
    void add(int v) {
        // A value already present changes nothing, which keeps size equal to the number of
        // distinct values.
        if (contains(v)) {
            return;
        }
        size++;
        for (int i=0; i<ranges.getRowCount(); i++) {
            // The first pair whose start is v+1 or whose end is v-1 grows by one; for example,
            // adding 5 to {(6,9)} gives (5,9), and adding 10 gives (6,10).
            if (v == ranges.getRow(i)[0] - 1 || v == ranges.getRow(i)[1] + 1) {
                if(v == ranges.getRow(i)[0] - 1) {
                    ranges.getRow(i)[0]--;
                } else {
                    ranges.getRow(i)[1]++;
                }
                return;
            }
        }
        // No neighbouring pair was found, so v becomes its own pair (v,v).
        ranges.addPair(v,v);
    }
    private boolean contains(int v){
        for (int i=0; i<ranges.getRowCount(); i++) {
            if (v >= ranges.getRow(i)[0] && v <= ranges.getRow(i)[1]) {
                return true;
            }
        }
        return false;
    }

    public
    int get(int i) {
        int k = 0;
        int s = 0;
        // Empty pairs are skipped and lengths summed until the pair holding position i. With pairs
        // (1,2),(4,6) and i=3, the first pair gives s=2, the second pair (length 3) holds the
        // position, and the result is 4+3-2=5.
        for (; k<ranges.getRowCount(); k++) {
            int len = ranges.getRow(k)[1] - ranges.getRow(k)[0] + 1;
            if (len <= 0) {
                continue;
            }
            if (s+len > i) {
                break;
            }
            s += len;
        }
        return ranges.getRow(k)[0] + i - s;
    }
    public int removeAt(int i) {
        int k = 0;
        int s = 0;
        for (; k<ranges.getRowCount(); k++) {
            int len = ranges.getRow(k)[1] - ranges.getRow(k)[0] + 1;
            if (len <= 0) {
                continue;
            }
            if (s+len > i) {
                break;
            }
            s += len;
        }
        int[] range = ranges.getRow(k);
        int v = range[0] + i - s;
        // The position search matches get's. Removing an end value shrinks the pair, so removing 4
        // from (4,6) leaves (5,6); removing a middle value splits it, so removing 5 from (4,6)
        // leaves (4,4) and appends (6,6).
        if (v==range[0] || v==range[1]) {
            if (v==range[0]) {
                range[0]++;
            } else {
                range[1]--;
            }
            if (range[0] > range[1]) { // 空区间
                ranges.removeRow(k);
            }
        } else { // 修改第k区间的后端, 追加到ranges尾端作为新的区间
            ranges.addPair(v+1,  range[1]);
            range[1] = v-1;
        }
        size--;
        return v;
    }
    /**
     * intersect two IntRangeSets.
     * eg. [(1,2),(4,6)] intersect [(2,5)] => [(2,2),(4,5)]
     * @param i1
     * @param i2
     */
    protected static final
    Object intersect(IntRangeSet i1, IntRangeSet i2) {
        if (i1==null || i2==null) {
            return new AppendingIntArray(new AppendingIntArray(0));
        } else {
            IntRowBuffer ranges = new IntRowBuffer(i1.ranges.getRowCount());
            // Every pair of one set is overlapped with every pair of the other: start is the
            // larger start and end the smaller end, and only non-empty overlaps are kept. For
            // example, (3,8) with (5,12) gives (5,8), while (1,2) with (5,12) gives start 5 after
            // end 2 and is dropped.
            for (int k=0; k<i1.ranges.getRowCount(); k++) {
                for (int m=0; m<i2.ranges.getRowCount(); m++) {
                    int start =  i1.ranges.getRow(k)[0] >= i2.ranges.getRow(m)[0] ?
                            i1.ranges.getRow(k)[0] :
                            i2.ranges.getRow(m)[0];
                    int end =  i1.ranges.getRow(k)[1] <= i2.ranges.getRow(m)[1] ?
                            i1.ranges.getRow(k)[1] :
                            i2.ranges.getRow(m)[1];
                    if (start <= end) {
                        ranges.addPair(start,end);
                    }
                }
            }
            // With no overlap at all, an empty array is returned directly without compacting.
            if (ranges.getRowCount() == 0) {
                return new AppendingIntArray(0);
            }
            return compact(ranges);
        }
    }
    /**
     * convert ranges to an AppendingIntArray when they hold fewer than five values,
     * otherwise to an IntRangeSet.
     * @param ranges
     */
    public static final
    Object compact(IntRowBuffer ranges) {
        // The rows are sorted on column 0, the start value, with the false flag passed for that
        // column, before the values are counted.
        ranges.selectRows(new int[]{0}, new boolean[]{false});
        int k = 0;
        //count set size again.
        for (int i=0 ; i<ranges.getRowCount(); i++) {
            if (ranges.getRow(i)[0] <= ranges.getRow(i)[1]) {
                 k += ranges.getRow(i)[1] - ranges.getRow(i)[0] + 1;
            }
        }
        // Fewer than five values are listed one by one, so pairs (2,3),(7,7) give 2, 3, 7; five or
        // more keep the pair form, with k as the set's size.
        if (k < 5) {
            AppendingIntArray aa = new AppendingIntArray(k);
            if (k > 0) {
                for (int i=0; i<ranges.getRowCount(); i++) {
                    for (int j=ranges.getRow(i)[0]; j<=ranges.getRow(i)[1]; j++) {
                        aa.add(j);
                    }
                }
            }
            return new AppendingIntArray(aa);
        } else {
            return new IntRangeSet(ranges, k);
        }
    }
    /**
     * get values lying in ranges.
     */
    protected static final
    AppendingIntArray filterRanges(AppendingIntArray array, IntRangeSet range) {
        AppendingIntArray filteredArray = new AppendingIntArray(array.getSize());
        for (int i=0; i<array.getSize(); i++) {
            // Keeps, in the array's own order, each array value that falls inside any pair;
            // repeated values in the array are kept as they are.
            if (range.contains(array.get(i))) {
                filteredArray.add(array.get(i));
            }
        }
        return filteredArray;
    }

    /**
     * get values lying in array.
     * @param range
     * @param array
     */
    protected static final
    AppendingIntArray filterValues(IntRangeSet range, AppendingIntArray array) {
        AppendingIntArray filteredArray = new AppendingIntArray(array.getSize());
        // Walks the set by position, so each step repeats get's walk over the pairs; values come
        // out in pair order.
        for (int i=0; i<range.getSize(); i++) {
            if (array.contains(range.get(i))) {
                filteredArray.add(range.get(i));
            }
        }
        return filteredArray;
    }
}
