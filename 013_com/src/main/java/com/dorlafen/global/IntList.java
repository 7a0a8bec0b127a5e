package com.dorlafen.global;

/**
 * A growable list of ints in the order they were added.
 */
public class IntList implements IntCollection {
    private int[] values;
    private int size;

    public IntList(int capacity) {
        values = new int[Math.max(capacity, 1)];
    }

    public IntList(IntList other) {
        values = new int[Math.max(other.size, 1)];
        System.arraycopy(other.values, 0, values, 0, other.size);
        size = other.size;
    }

    /** n empty sets, each with room for capacity values. */
    public static IntList[] createArray(int n, int capacity) {
        IntList[] sets = new IntList[n];
        for (int i = 0; i < n; i++) {
            sets[i] = new IntList(capacity);
        }
        return sets;
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        if (index >= size) {
            throw new ArrayIndexOutOfBoundsException(index);
        }
        return values[index];
    }

    public void add(int value) {
        if (size == values.length) {
            int[] grown = new int[values.length * 3 / 2 + 1];
            System.arraycopy(values, 0, grown, 0, size);
            values = grown;
        }
        values[size++] = value;
    }

    public void addAll(int[] more) {
        for (int i = 0; i < more.length; i++) {
            add(more[i]);
        }
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public int removeAt(int index) {
        int value = get(index);
        System.arraycopy(values, index + 1, values, index, size - index - 1);
        size--;
        return value;
    }

    /** Removes the first occurrence of value; false when it isn't held. */
    public boolean removeValue(int value) {
        int i = indexOf(value);
        if (i < 0) {
            return false;
        }
        removeAt(i);
        return true;
    }

    public int[] toArray() {
        int[] a = new int[size];
        System.arraycopy(values, 0, a, 0, size);
        return a;
    }

    public int byteSize() {
        return values.length << 2;
    }
}
