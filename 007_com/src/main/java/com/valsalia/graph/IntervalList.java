package com.valsalia.graph;

/** A list of closed intervals of row ids, each a long[] {from, to}. */
public class IntervalList implements java.io.Serializable {
    private long[][] items;
    private int count;

    public IntervalList() {
        this(4);
    }

    public IntervalList(long capacity) {
        items = new long[(int) Math.max(capacity, 1)][];
    }

    /** A copy whose intervals can change without changing the source's. */
    public IntervalList(IntervalList source) {
        this(source.count);
        for (int i = 0; i < source.count; i++) {
            add(source.items[i][0], source.items[i][1]);
        }
    }

    public final void add(long from, long to) {
        if (count == items.length) {
            long[][] n = new long[count * 2][];
            System.arraycopy(items, 0, n, 0, count);
            items = n;
        }
        items[count++] = new long[] { from, to };
    }

    public final int size() {
        return count;
    }

    /** The interval at the index, itself: changing it changes the list. */
    public final long[] get(int i) {
        if (i < 0 || i >= count) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return items[i];
    }

    public final long[] getRange(int i) {
        return get(i);
    }

    public final void removeAt(int i) {
        get(i);
        System.arraycopy(items, i + 1, items, i, count - i - 1);
        items[--count] = null;
    }

    /** Sorts the intervals on the given ends (0 from, 1 to), descending where the flag is set. */
    public final void sort(final int[] ends, final boolean[] descending) {
        java.util.Arrays.sort(items, 0, count, new java.util.Comparator() {
            public int compare(Object a, Object b) {
                long[] x = (long[]) a, y = (long[]) b;
                for (int k = 0; k < ends.length; k++) {
                    int c = Long.compare(x[ends[k]], y[ends[k]]);
                    if (c != 0) {
                        return descending[k] ? -c : c;
                    }
                }
                return 0;
            }
        });
    }

    public final void seek(int[] ends, boolean[] descending) {
        sort(ends, descending);
    }

    /** The ends of every interval in order: from0, to0, from1, to1, ... */
    public final long[] toArray() {
        long[] a = new long[count * 2];
        for (int i = 0; i < count; i++) {
            a[2 * i] = items[i][0];
            a[2 * i + 1] = items[i][1];
        }
        return a;
    }
}
