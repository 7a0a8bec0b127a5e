package com.valsalia.util;

/**
 * The visible column number of each stored column and back: put/set(storage, column),
 * getValue/toColumn(storage), getKey/toStorage(column); -1 where nothing is mapped.
 */
public class IntMap {
    private int[] toColumn;
    private int[] toStorage;

    public IntMap(int capacity) {
        toColumn = filled(Math.max(capacity, 1));
        toStorage = filled(Math.max(capacity, 1));
    }

    private static int[] filled(int n) {
        int[] a = new int[n];
        java.util.Arrays.fill(a, -1);
        return a;
    }

    private static int[] grow(int[] a, int index) {
        if (index < a.length)
            return a;
        int[] n = filled(Math.max(index + 1, a.length * 2));
        System.arraycopy(a, 0, n, 0, a.length);
        return n;
    }

    public void put(int storage, int column) {
        toColumn = grow(toColumn, storage);
        toStorage = grow(toStorage, column);
        toColumn[storage] = column;
        toStorage[column] = storage;
    }

    public void set(int storage, int column) {
        put(storage, column);
    }

    public int getValue(int storage) {
        return storage >= 0 && storage < toColumn.length ? toColumn[storage] : -1;
    }

    public int toColumn(int storage) {
        return getValue(storage);
    }

    public int getKey(int column) {
        return column >= 0 && column < toStorage.length ? toStorage[column] : -1;
    }

    public int toStorage(int column) {
        return getKey(column);
    }
}
