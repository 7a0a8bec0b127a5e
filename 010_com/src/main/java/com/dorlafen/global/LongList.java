package com.dorlafen.global;

import java.util.Arrays;

/**
 * A growable list of longs.
 */
public class LongList implements LongCollection, Copyable {
    private long[] data;
    private int size;

    public LongList() {
        this(8L);
    }

    public LongList(long capacity) {
        data = new long[(int) Math.max(4, Math.min(capacity, Integer.MAX_VALUE - 8))];
    }

    private void grow(int min) {
        if (min > data.length) {
            data = Arrays.copyOf(data, Math.max(min, data.length * 2));
        }
    }

    public int size() {
        return size;
    }

    public int count() {
        return size;
    }

    @Override
    public long getCount() {
        return size;
    }

    @Override
    public void add(long v) {
        grow(size + 1);
        data[size++] = v;
    }

    public void add(int v) {
        add((long) v);
    }

    public void addAll(LongList other) {
        grow(size + other.size);
        System.arraycopy(other.data, 0, data, size, other.size);
        size += other.size;
    }

    /** Inserts OTHER's values at INDEX. */
    public void addAll(int index, LongList other) {
        grow(size + other.size);
        System.arraycopy(data, index, data, index + other.size, size - index);
        System.arraycopy(other.data, 0, data, index, other.size);
        size += other.size;
    }

    public long get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return data[index];
    }

    @Override
    public long get(long nth) {
        return get((int) nth);
    }

    public void set(int index, long v) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        data[index] = v;
    }

    public void insert(int index, long v) {
        grow(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = v;
        size++;
    }

    public void insert(int index, int v) {
        insert(index, (long) v);
    }

    /** Removes the value at INDEX; the later values move down one place. */
    public void removeAt(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
    }

    public boolean contains(long v) {
        for (int i = 0; i < size; i++) {
            if (data[i] == v) {
                return true;
            }
        }
        return false;
    }

    /** Removes the first entry that is V, as an index does when V's row goes. */
    public void setSingle(long v) {
        for (int i = 0; i < size; i++) {
            if (data[i] == v) {
                System.arraycopy(data, i + 1, data, i, size - i - 1);
                size--;
                return;
            }
        }
    }

    /** Cuts the list to SIZE entries, or grows it with zeros. */
    public void setSize(int newSize) {
        grow(newSize);
        if (newSize > size) {
            Arrays.fill(data, size, newSize, 0L);
        }
        size = newSize;
    }

    /** Keeps the values that OTHER holds too. */
    public void retainAll(LongList other) {
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (other.contains(data[i])) {
                data[n++] = data[i];
            }
        }
        size = n;
    }

    /** The sorted union of two sorted lists, without repeats. */
    public static LongList merge(LongList a, LongList b) {
        LongList r = new LongList(a.size + b.size);
        int i = 0;
        int j = 0;
        while (i < a.size || j < b.size) {
            long v;
            if (j >= b.size || (i < a.size && a.data[i] <= b.data[j])) {
                v = a.data[i++];
                if (j < b.size && b.data[j] == v) {
                    j++;
                }
            } else {
                v = b.data[j++];
            }
            if (r.size == 0 || r.data[r.size - 1] != v) {
                r.add(v);
            }
        }
        return r;
    }

    public void sort() {
        Arrays.sort(data, 0, size);
    }

    public long[] toArray() {
        return Arrays.copyOf(data, size);
    }

    /** The values, 8 bytes each, high byte first. */
    public byte[] toByteArray() {
        byte[] b = new byte[size * 8];
        for (int i = 0; i < size; i++) {
            ByteUtil.putLong(data[i], b, i * 8, 8);
        }
        return b;
    }

    /** The values, sorted, as a row index. */
    public RowIndex toIndex() {
        long[] v = toArray();
        Arrays.sort(v);
        return new RowIndex(v);
    }

    public void clear() {
        size = 0;
    }

    @Override
    public Object clone() {
        LongList r = new LongList(Math.max(4, size));
        System.arraycopy(data, 0, r.data, 0, size);
        r.size = size;
        return r;
    }
}
