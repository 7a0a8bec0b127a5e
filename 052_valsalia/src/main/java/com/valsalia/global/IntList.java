package com.valsalia.global;

import java.util.Arrays;

/**
 * Growable list of ints (row numbers, counts, type codes), written from its callers.
 */
public class IntList implements RowIterable, IntSequence {
    private int[] items;

    private int count;

    public IntList() {
        this(10);
    }

    public IntList(int capacity) {
        items = new int[Math.max(capacity, 1)];
    }

    /** n lists, each made with the given capacity. */
    public static IntList[] newArray(int n, int capacity) {
        IntList[] lists = new IntList[n];
        for (int i = 0; i < n; i++) {
            lists[i] = new IntList(capacity);
        }
        return lists;
    }

    public static IntList[] createArray(int n, int capacity) {
        return newArray(n, capacity);
    }

    /** Makes room for at least capacity values. */
    public void setCapacity(int capacity) {
        if (capacity > items.length) {
            items = Arrays.copyOf(items, capacity);
        }
    }

    public int size() {
        return count;
    }

    /** Puts value in place of the value at index. */
    public void set(int index, int value) {
        if (index >= count) {
            throw new IndexOutOfBoundsException(index + " >= " + count);
        }
        items[index] = value;
    }

    public int get(int index) {
        if (index >= count) {
            throw new IndexOutOfBoundsException(index + " >= " + count);
        }
        return items[index];
    }

    /** Drops the value at index; the later values move up. */
    public void remove(int index) {
        if (index >= count) {
            throw new IndexOutOfBoundsException(index + " >= " + count);
        }
        System.arraycopy(items, index + 1, items, index, --count - index);
    }

    public void add(int value) {
        if (count == items.length) {
            setCapacity(items.length * 2);
        }
        items[count++] = value;
    }

    public void addRow(int row) {
        add(row);
    }

    public void append(int value) {
        add(value);
    }

    public void appendAll(IntList other) {
        for (int i = 0; i < other.count; i++) {
            add(other.items[i]);
        }
    }

    /** Replaces the values by those of other. */
    public void copyFrom(IntList other) {
        count = 0;
        appendAll(other);
    }

    public boolean contains(int value) {
        for (int i = 0; i < count; i++) {
            if (items[i] == value) {
                return true;
            }
        }
        return false;
    }

    /** Sorts the values in ascending order. */
    public void normalize() {
        Arrays.sort(items, 0, count);
    }

    public int[] toArray() {
        return Arrays.copyOf(items, count);
    }
}
