package com.dorlafen.global;

import java.util.Arrays;

/**
 * A growable list of ints: column numbers, candidate SQL types, ids.
 */
public class IntList implements Copyable {
    private int[] data;
    private int size;

    public IntList() {
        this(8);
    }

    public IntList(int capacity) {
        data = new int[Math.max(4, capacity)];
    }

    /** COUNT empty lists made for CAPACITY values each. */
    public static IntList[] create(int count, int capacity) {
        IntList[] r = new IntList[count];
        for (int i = 0; i < count; i++) {
            r[i] = new IntList(capacity);
        }
        return r;
    }

    /** The values of each list. */
    public static int[][] toArray(IntList[] lists) {
        int[][] r = new int[lists.length][];
        for (int i = 0; i < lists.length; i++) {
            r[i] = lists[i].toArray();
        }
        return r;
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

    public int getCount() {
        return size;
    }

    public void add(int v) {
        grow(size + 1);
        data[size++] = v;
    }

    public void addIndex(int v) {
        add(v);
    }

    public void addAll(IntList other) {
        grow(size + other.size);
        System.arraycopy(other.data, 0, data, size, other.size);
        size += other.size;
    }

    public void accumulate(IntList other) {
        addAll(other);
    }

    public void accumulate(int[] values) {
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                add(values[i]);
            }
        }
    }

    public void insert(int index, int v) {
        grow(size + 1);
        System.arraycopy(data, index, data, index + 1, size - index);
        data[index] = v;
        size++;
    }

    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return data[index];
    }

    public int typeAt(int index) {
        return get(index);
    }

    public int positionAt(int index) {
        return get(index);
    }

    public int indexOf(int v) {
        for (int i = 0; i < size; i++) {
            if (data[i] == v) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfValue(int v) {
        return indexOf(v);
    }

    public int indexOfType(int v) {
        return indexOf(v);
    }

    public boolean contains(int v) {
        return indexOf(v) >= 0;
    }

    public boolean containsType(int v) {
        return contains(v);
    }

    /** Where V stands in the sorted list, or -(insertion point + 1). */
    public int rankOf(int v) {
        return Arrays.binarySearch(data, 0, size, v);
    }

    public void removeAt(int index) {
        System.arraycopy(data, index + 1, data, index, size - index - 1);
        size--;
    }

    public void removeCandidate(int index) {
        removeAt(index);
    }

    /** Leaves V out of the list. */
    public void recordIndex(int v) {
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (data[i] != v) {
                data[n++] = data[i];
            }
        }
        size = n;
    }

    /** The list holds the single value MASK. */
    public void setMask(int mask) {
        size = 0;
        add(mask);
    }

    /** The list holds TYPES. */
    public void setTypes(int[] types) {
        data = Arrays.copyOf(types, Math.max(4, types.length));
        size = types.length;
    }

    public void sort() {
        Arrays.sort(data, 0, size);
    }

    /** Sorts the values and drops repeats. */
    public void finish() {
        sort();
        int n = 0;
        for (int i = 0; i < size; i++) {
            if (n == 0 || data[n - 1] != data[i]) {
                data[n++] = data[i];
            }
        }
        size = n;
    }

    public void reset() {
        size = 0;
    }

    public void clear() {
        size = 0;
    }

    public int[] toArray() {
        return Arrays.copyOf(data, size);
    }

    public int[] toIntArray() {
        return toArray();
    }

    public int[] getIds() {
        return toArray();
    }

    @Override
    public Object clone() {
        IntList r = new IntList(size);
        r.addAll(this);
        return r;
    }
}
