package com.valsalia.global;

public class LongList {
    private transient int    size;
    private transient long[] elements;

    /**
     * Number of elements in this list.
     */
    public int size() {
        return size;
    }

    public long[] getElements() {
        return elements;
    }

    public LongList(int initialCapacity) {
        this.elements = new long[initialCapacity];
    }

    /**
     * Returns the element at the specified position in this List.
     */
    public synchronized long get(int index) {
        checkIndex(index);
        return elements[index];
    }

    private void checkIndex(int index) {
        if ((index < size) && (index >= 0)) return;
        throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }

    /**
     * Replaces the element at the specified position in this List with the specified element.
     */
    public synchronized void set(int index, long element) {
        elements[index] = element;
    }

    public synchronized void add(long element) {
        ensureCapacity(size + 1);
        elements[size++] = element;
    }

    /**
     * Inserts the specified element at the specified position in this List.
     */
    public synchronized void insert(int index, long element) {
        ensureCapacity(size + 1);
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = element;
        size++;
    }

    public synchronized void truncate(int newSize) {
        if (newSize >= size) return;
        this.size = newSize;
    }

    private void ensureCapacity(int minCapacity) {
        int v = elements.length;
        if (minCapacity <= v) return;
        int newCapacity = (v * 3) / 2 + 1;
        if (newCapacity < minCapacity) newCapacity = minCapacity;
        long[] temp = new long[newCapacity];
        System.arraycopy(elements, 0, temp, 0, size);
        elements = temp;
    }
}
