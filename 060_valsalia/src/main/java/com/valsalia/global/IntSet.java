package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntSet implements IntList {
    private int[] values;
    private int count;

    public IntSet() {
        this(10);
    }

    public IntSet(int capacity) {
        values = new int[capacity > 0 ? capacity : 1];
    }

    private void ensure(int size) {
        if (size > values.length) {
            values = Arrays.copyOf(values, Math.max(size, values.length << 1));
        }
    }

    public int size() {
        return count;
    }

    public int get(int idx) {
        if (idx >= count) {
            throw new ArrayIndexOutOfBoundsException(idx + " >= " + count);
        }
        return values[idx];
    }

    public void set(int idx, int value) {
        if (idx >= count) {
            throw new ArrayIndexOutOfBoundsException(idx + " >= " + count);
        }
        values[idx] = value;
    }

    public void add(int value) {
        ensure(count + 1);
        values[count++] = value;
    }

    public void addAll(IntSet other) {
        insert(count, other.values, 0, other.count);
    }

    public void insert(int idx, int value) {
        insert(idx, new int[] {value}, 0, 1);
    }

    /** Inserts len values of array, from off, at idx. */
    public void insert(int idx, int[] array, int off, int len) {
        ensure(count + len);
        System.arraycopy(values, idx, values, idx + len, count - idx);
        System.arraycopy(array, off, values, idx, len);
        count += len;
    }

    /** Removes the value at idx. */
    public void removeAt(int idx) {
        if (idx >= count) {
            throw new ArrayIndexOutOfBoundsException(idx + " >= " + count);
        }
        System.arraycopy(values, idx + 1, values, idx, count - idx - 1);
        count--;
    }

    public void remove(int idx) {
        removeAt(idx);
    }

    /** Removes the first occurrence of value, if any. */
    public void removeValue(int value) {
        int idx = indexOf(value);
        if (idx >= 0) {
            removeAt(idx);
        }
    }

    /** Keeps only the values that other contains. */
    public void retainAll(IntSet other) {
        int kept = 0;
        for (int i = 0; i < count; i++) {
            if (other.contains(values[i])) {
                values[kept++] = values[i];
            }
        }
        count = kept;
    }

    public int indexOf(int value) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public void clear() {
        count = 0;
    }

    /** Drops the spare capacity. */
    public void compact() {
        values = Arrays.copyOf(values, Math.max(count, 1));
    }

    /** Sets the size; new values are 0. */
    public void setSize(int size) {
        ensure(size);
        if (size > count) {
            Arrays.fill(values, count, size, 0);
        }
        count = size;
    }

    public void truncate(int pos) {
        if (pos < count) {
            count = pos;
        }
    }

    public int[] toArray() {
        return Arrays.copyOf(values, count);
    }
}
