package com.valsalia.global;

/**
 * A growable list of ints.
 */
public class TypeCandidates {
    protected int[] items;
    protected int size;

    public TypeCandidates(int capacity) {
        items = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        if (size == items.length) items = java.util.Arrays.copyOf(items, size * 2);
        items[size++] = value;
    }
}
