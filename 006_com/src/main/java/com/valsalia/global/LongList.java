package com.valsalia.global;

/**
 * A growable list of longs in insertion order, such as the row ids a query found.
 */
public class LongList {
    private long[] elements;
    private int size;

    public LongList(int capacity) {
        elements = new long[Math.max(capacity, 1)];
    }

    public LongList(LongList source) {
        this(source.size);
        System.arraycopy(source.elements, 0, elements, 0, source.size);
        size = source.size;
    }

    public int size() {
        return size;
    }

    public long get(int index) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index);
        return elements[index];
    }

    public void set(int index, long value) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index);
        elements[index] = value;
    }

    public void add(long value) {
        if (size == elements.length) {
            long[] grown = new long[elements.length << 1];
            System.arraycopy(elements, 0, grown, 0, size);
            elements = grown;
        }
        elements[size++] = value;
    }

    /**
     * Takes out the element at the position.
     */
    public void remove(int index) {
        if (index >= size)
            throw new ArrayIndexOutOfBoundsException(index);
        System.arraycopy(elements, index + 1, elements, index, size - index - 1);
        size--;
    }

    /**
     * The backing array; only its first size() elements are held.
     */
    public long[] elements() {
        return elements;
    }

    /** Puts the elements of other at position index, moving the later ones up. */
    public void insert(int index, LongList other) {
        long[] grown = new long[Math.max(elements.length, size + other.size)];
        System.arraycopy(elements, 0, grown, 0, index);
        System.arraycopy(other.elements, 0, grown, index, other.size);
        System.arraycopy(elements, index, grown, index + other.size, size - index);
        elements = grown;
        size += other.size;
    }

    /** Each element mapped to its position (an Integer); a later equal element wins. */
    public LongKeyHashtable toCodec() {
        LongKeyHashtable positions = new LongKeyHashtable(size + 16);
        for (int i = 0; i < size; i++)
            positions.put(elements[i], Integer.valueOf(i));
        return positions;
    }

    /**
     * The elements of a that b holds too, in a's order.
     */
    public static LongList intersect(LongList a, LongList b) {
        long[] sorted = new long[b.size];
        System.arraycopy(b.elements, 0, sorted, 0, b.size);
        java.util.Arrays.sort(sorted);
        LongList result = new LongList(Math.min(a.size, b.size));
        for (int i = 0; i < a.size; i++) {
            if (java.util.Arrays.binarySearch(sorted, a.elements[i]) >= 0)
                result.add(a.elements[i]);
        }
        return result;
    }
}
