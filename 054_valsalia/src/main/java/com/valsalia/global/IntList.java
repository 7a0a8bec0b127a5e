package com.valsalia.global;

/**
 * A growable list of ints.
 */
public class IntList {

    private int[] values;
    private int size;

    public IntList() {
        this(10);
    }

    public IntList(int capacity) {
        values = new int[Math.max(capacity, 1)];
    }

    private void ensure(int capacity) {
        if (capacity > values.length) {
            values = java.util.Arrays.copyOf(values, Math.max(capacity, values.length * 2));
        }
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        if (index >= size) {
            throw new IndexOutOfBoundsException(index + " >= " + size);
        }
        return values[index];
    }

    public void add(int value) {
        ensure(size + 1);
        values[size++] = value;
    }

    /** Inserts length values of array, from offset, at index. */
    public void addAll(int index, int[] array, int offset, int length) {
        ensure(size + length);
        System.arraycopy(values, index, values, index + length, size - index);
        System.arraycopy(array, offset, values, index, length);
        size += length;
    }

    public void set(int index, int value) {
        get(index);
        values[index] = value;
    }

    /** Sets the value at index, growing the list with zeros to reach it. */
    public void put(int index, int value) {
        if (index >= size) {
            ensure(index + 1);
            java.util.Arrays.fill(values, size, index, 0);
            size = index + 1;
        }
        values[index] = value;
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

    /** Removes the first occurrence of value; false when it isn't there. */
    public boolean removeValue(int value) {
        int index = indexOf(value);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public int[] toArray() {
        return java.util.Arrays.copyOf(values, size);
    }
}
