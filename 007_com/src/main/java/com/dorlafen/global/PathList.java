package com.dorlafen.global;

import java.util.Arrays;

/**
 * A list of int arrays: the [start, end] byte ranges of the fields of a record, or the paths
 * (index lists) of a tree walk. The arrays are kept as given, so a caller may change one in
 * place.
 */
public class PathList implements java.io.Serializable {
    private int[][] items;
    private int size;

    public PathList() {
        this(10);
    }

    public PathList(int capacity) {
        items = new int[Math.max(capacity, 1)][];
    }

    public final int size() {
        return size;
    }

    public final int[] get(int i) {
        if (i >= size) {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        return items[i];
    }

    public final int[] getRange(int i) {
        return get(i);
    }

    public final int[] getPath(int i) {
        return get(i);
    }

    public final void add(int[] item) {
        if (size == items.length) {
            items = Arrays.copyOf(items, size * 2);
        }
        items[size++] = item;
    }

    public final void addPath(int[] path) {
        add(path);
    }

    /** Adds the range [start, end]. */
    public final void add(int start, int end) {
        add(new int[] {start, end});
    }

    public final void addRange(int start, int end) {
        add(start, end);
    }

    public final void append(int start, int end) {
        add(start, end);
    }

    public final int[] removeLast() {
        int[] last = items[--size];
        items[size] = null;
        return last;
    }

    /** Drops the items from from up to (not including) to. */
    public final void truncate(int from, int to) {
        System.arraycopy(items, to, items, from, size - to);
        for (int i = size - (to - from); i < size; i++) {
            items[i] = null;
        }
        size -= to - from;
    }

    public final void clear() {
        Arrays.fill(items, 0, size, null);
        size = 0;
    }

    public final int[][] toArray() {
        return Arrays.copyOf(items, size);
    }
}
