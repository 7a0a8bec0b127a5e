package com.dorlafen.global;

import java.util.Arrays;

/**
 * Growable list of ints; the search methods expect the list sorted.
 */
public class IntList {
    private int[] elements;
    private int size;

    public IntList() {
        this(10);
    }

    public IntList(int capacity) {
        elements = new int[Math.max(capacity, 1)];
    }

    public int size() {
        return size;
    }

    public int get(int i) {
        check(i);
        return elements[i];
    }

    public void set(int i, int v) {
        check(i);
        elements[i] = v;
    }

    private void check(int i) {
        if (i < 0 || i >= size) {
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " + size);
        }
    }

    public void add(int v) {
        insert(size, v);
    }

    public void insert(int pos, int v) {
        if (pos < 0 || pos > size) {
            throw new IndexOutOfBoundsException("Index: " + pos + ", Size: " + size);
        }
        if (size == elements.length) {
            elements = Arrays.copyOf(elements, size * 3 / 2 + 1);
        }
        System.arraycopy(elements, pos, elements, pos + 1, size - pos);
        elements[pos] = v;
        size++;
    }

    public int removeAt(int pos) {
        int v = get(pos);
        System.arraycopy(elements, pos + 1, elements, pos, size - pos - 1);
        size--;
        return v;
    }

    /** Removes the entry at position pos. */
    public int remove(int pos) {
        return removeAt(pos);
    }

    public boolean contains(int v) {
        for (int i = 0; i < size; i++) {
            if (elements[i] == v) {
                return true;
            }
        }
        return false;
    }

    /** Position of v among count entries from from, or -1 - insertion point. */
    public int binarySearch(int v, int from, int count) {
        return Arrays.binarySearch(elements, from, from + count, v);
    }

    public int search(int v) {
        return binarySearch(v, 0, size);
    }

    public int[] toArray() {
        return Arrays.copyOf(elements, size);
    }
}
