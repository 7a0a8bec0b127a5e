package com.valsalia.global;

/**
 * A growable list of ints.
 */
public class TypeCandidates implements RowCollector {
    protected int[] items;
    protected int size;

    public TypeCandidates(int capacity) {
        items = new int[Math.max(capacity, 1)];
    }

    public void add(int value) {
        if (size == items.length) items = java.util.Arrays.copyOf(items, size * 2);
        items[size++] = value;
    }

    /** count lists, each with room for capacity ints. */
    public static TypeCandidates[] createArray(int count, int capacity) {
        TypeCandidates[] lists = new TypeCandidates[count];
        for (int i = 0; i < count; i++) {
            lists[i] = new TypeCandidates(capacity);
        }
        return lists;
    }

    /** The ints in order. */
    public int[] toArray() {
        return java.util.Arrays.copyOf(items, size);
    }

    public int size() {
        return size;
    }

    public int get(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        return items[index];
    }

    /** The first position of value, or -1. */
    public int indexOf(int value) {
        for (int i = 0; i < size; i++) {
            if (items[i] == value) return i;
        }
        return -1;
    }

    public boolean contains(int value) {
        return indexOf(value) >= 0;
    }

    /** Removes the item at index; the items after it move up one. */
    public void removeAt(int index) {
        if (index < 0 || index >= size) throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        size--;
    }
}
