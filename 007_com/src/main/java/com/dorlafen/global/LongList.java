package com.dorlafen.global;

/**
 * A growable list of longs (row ids, file offsets), with the set operations the index searches use.
 */
public class LongList implements IdSet, java.io.Serializable {
    private long[] values;
    private int count;

    public LongList() {
        this(10);
    }

    public LongList(int capacity) {
        values = new long[Math.max(capacity, 1)];
    }

    public LongList(long capacity) {
        this((int) Math.min(capacity, Integer.MAX_VALUE - 8));
    }

    public LongList(LongList other) {
        values = new long[Math.max(other.count, 1)];
        System.arraycopy(other.values, 0, values, 0, other.count);
        count = other.count;
    }

    private void grow(int min) {
        if (min > values.length) {
            long[] n = new long[Math.max(min, values.length * 2)];
            System.arraycopy(values, 0, n, 0, count);
            values = n;
        }
    }

    public final int size() {
        return count;
    }

    public final long getCount() {
        return count;
    }

    public final long get(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
        return values[index];
    }

    public final long get(long index) {
        return get((int) index);
    }

    public final long getFirst() {
        return get(0);
    }

    public final void set(int index, long value) {
        get(index);
        values[index] = value;
    }

    public final void add(long value) {
        grow(count + 1);
        values[count++] = value;
    }

    public final void addLong(long value) {
        add(value);
    }

    /** Adds the id unless it is already there. */
    public final void setRowIndex(long value) {
        if (!contains(value)) {
            add(value);
        }
    }

    public final void set(long value) {
        setRowIndex(value);
    }

    public final void insert(int index, long value) {
        grow(count + 1);
        System.arraycopy(values, index, values, index + 1, count - index);
        values[index] = value;
        count++;
    }

    public final long removeAt(int index) {
        long v = get(index);
        System.arraycopy(values, index + 1, values, index, count - index - 1);
        count--;
        return v;
    }

    public final void addAll(LongList other) {
        addAll(count, other);
    }

    public final void addAll(int index, LongList other) {
        grow(count + other.count);
        System.arraycopy(values, index, values, index + other.count, count - index);
        System.arraycopy(other.values, 0, values, index, other.count);
        count += other.count;
    }

    /** Replaces the contents with the other list's. */
    public final void setAll(LongList other) {
        count = 0;
        addAll(other);
    }

    /** Adds this list's ids that the target does not hold yet. */
    public final void addRowsTo(LongList target) {
        for (int i = 0; i < count; i++) {
            target.setRowIndex(values[i]);
        }
    }

    /** Removes this list's ids from the target. */
    public final void removeRowsFrom(LongList target) {
        target.removeAll(this);
    }

    /** Removes every id of the other list. */
    public final void removeAll(LongList other) {
        int n = 0;
        for (int i = 0; i < count; i++) {
            if (!other.contains(values[i])) {
                values[n++] = values[i];
            }
        }
        count = n;
    }

    public final boolean contains(long value) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return true;
            }
        }
        return false;
    }

    public final void setSize(int size) {
        grow(size);
        for (int i = count; i < size; i++) {
            values[i] = 0L;
        }
        count = size;
    }

    /** The backing array; only the first size() values are the list's. */
    public final long[] elements() {
        return values;
    }

    public final long[] getArray() {
        return values;
    }

    public final long[] getWords() {
        return values;
    }

    public final long[] toArray() {
        long[] a = new long[count];
        System.arraycopy(values, 0, a, 0, count);
        return a;
    }

    /** The ids sorted, for searching. */
    public final SortedLongs toSorted() {
        long[] a = toArray();
        java.util.Arrays.sort(a);
        return new SortedLongs(a);
    }

    public final SortedLongs toBytes() {
        return toSorted();
    }

    /** The ids that are in both lists, in the order of the first. */
    public static LongList intersect(LongList a, LongList b) {
        LongList r = new LongList(Math.min(a.count, b.count));
        long[] sorted = b.toArray();
        java.util.Arrays.sort(sorted);
        for (int i = 0; i < a.count; i++) {
            if (java.util.Arrays.binarySearch(sorted, a.values[i]) >= 0) {
                r.add(a.values[i]);
            }
        }
        return r;
    }
}
