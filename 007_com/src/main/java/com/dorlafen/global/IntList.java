package com.dorlafen.global;

/** A growable list of ints: column indexes, type codes, positions. */
public class IntList implements java.io.Serializable {
    private int[] values;
    private int count;

    public IntList() {
        this(10);
    }

    public IntList(int capacity) {
        values = new int[Math.max(capacity, 1)];
    }

    /** n empty lists of the given capacity. */
    public static IntList[] createArray(int n, int capacity) {
        IntList[] a = new IntList[n];
        for (int i = 0; i < n; i++) {
            a[i] = new IntList(capacity);
        }
        return a;
    }

    public static IntList[] newArray(int n, int capacity) {
        return createArray(n, capacity);
    }

    /** The lists' values, one array a list. */
    public static int[][] toIntArrays(IntList[] lists) {
        int[][] a = new int[lists.length][];
        for (int i = 0; i < lists.length; i++) {
            a[i] = lists[i] == null ? null : lists[i].toArray();
        }
        return a;
    }

    public static int[][] toArrays(IntList[] lists) {
        return toIntArrays(lists);
    }

    public static int[][] toMatrix(IntList[] lists) {
        return toIntArrays(lists);
    }

    private void grow(int min) {
        if (min > values.length) {
            int[] n = new int[Math.max(min, values.length * 2)];
            System.arraycopy(values, 0, n, 0, count);
            values = n;
        }
    }

    public final int size() {
        return count;
    }

    public final int get(int index) {
        if (index < 0 || index >= count) {
            throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
        }
        return values[index];
    }

    public final void add(int value) {
        grow(count + 1);
        values[count++] = value;
    }

    public final void addAll(IntList other) {
        for (int i = 0; i < other.count; i++) {
            add(other.values[i]);
        }
    }

    public final void addAll(int[] other) {
        for (int i = 0; i < other.length; i++) {
            add(other[i]);
        }
    }

    /** Makes the list hold the candidate values, and only them. */
    public final void setCandidates(int[] candidates) {
        clear();
        addAll(candidates);
    }

    public final void insert(int index, int value) {
        grow(count + 1);
        System.arraycopy(values, index, values, index + 1, count - index);
        values[index] = value;
        count++;
    }

    /** Inserts length values of other, from index from, at index. */
    public final void insert(int index, int[] other, int from, int length) {
        grow(count + length);
        System.arraycopy(values, index, values, index + length, count - index);
        System.arraycopy(other, from, values, index, length);
        count += length;
    }

    public final int removeAt(int index) {
        int v = get(index);
        System.arraycopy(values, index + 1, values, index, count - index - 1);
        count--;
        return v;
    }

    /** Removes the first occurrence of the value; its former index, or -1. */
    public final int remove(int value) {
        int i = indexOf(value);
        if (i >= 0) {
            removeAt(i);
        }
        return i;
    }

    public final int removeValue(int value) {
        return remove(value);
    }

    public final int indexOf(int value) {
        for (int i = 0; i < count; i++) {
            if (values[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public final boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    public final boolean isSet(int value) {
        return contains(value);
    }

    public final void clear() {
        count = 0;
    }

    public final void sort() {
        java.util.Arrays.sort(values, 0, count);
    }

    /** Drops repeated values, keeping the first of each. */
    public final void compact() {
        int n = 0;
        outer: for (int i = 0; i < count; i++) {
            for (int j = 0; j < n; j++) {
                if (values[j] == values[i]) {
                    continue outer;
                }
            }
            values[n++] = values[i];
        }
        count = n;
    }

    public final int[] toArray() {
        int[] a = new int[count];
        System.arraycopy(values, 0, a, 0, count);
        return a;
    }

    public final int[] toIntArray() {
        return toArray();
    }

    public String toString() {
        return java.util.Arrays.toString(toArray());
    }
}
