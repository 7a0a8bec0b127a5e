/*
 * Growable list of primitive floats backed by an array whose first size slots hold the elements.
 * Most readers and mutators synchronize on the list. The bulk add helpers delegate to the
 * synchronized insertArrayRange, while copyTo, removeRange, setSize and clone run without the
 * lock. Capacity grows through ensureCapacity, and inserts shift the tail within the same array
 * using System.arraycopy.
 */
package com.dorlafen.global;

public class FloatList implements Cloneable {

    public int size() {
        return size;
    }

    /**
     * Exposes the live backing array, which may be longer than size. Slots at or past size are not
     * elements, and growth replaces this array with a new one.
     */
    public final float[] getArray() {
        return values;
    }

    public FloatList() {
        this(16);
    }

    public FloatList(final int initialCapacity) {
        values = new float[initialCapacity];
    }

    /**
     * Locks the source so its size and values are read together. The copy's capacity equals the
     * source size, so an empty source gives capacity 0 and the first add grows it to 1.
     */
    public FloatList(final FloatList other) {
        synchronized (other) {
            size = other.size;
            values = new float[size];
            System.arraycopy(other.values, 0, values, 0, size);
        }
    }

    /**
     * Builds a fresh list instead of using Object.clone, so the copy gets its own array sized to
     * the current size.
     */
    public Object clone() {
        FloatList c = new FloatList(size);
        System.arraycopy(values, 0, c.values, 0, size);
        c.size = size;
        return c;
    }

    private transient float values[];

    private transient int size;

    /**
     * Null or empty entries stay null in the result instead of becoming empty arrays.
     */
    public static final float[][] toFloatArrays(final FloatList[] lists) {
        final float[][] result = new float[lists.length][];
        for (int i = 0; i < lists.length; ++i) {
            if (lists[i] != null && lists[i].size() > 0) {
                result[i] = lists[i].toArray();
            }
        }
        return result;
    }

    public synchronized float[] toArray() {
        return ArrayUtil.copyRange(values, 0, size);
    }

    public synchronized float get(final int index) {
        checkIndex(index);
        return values[index];
    }

    private void checkIndex(final int index) {
        if (index >= size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
                    + size);
        }
    }

    public synchronized void add(final float value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }

    /**
     * Moves the size minus position trailing elements one slot right, then writes the value into
     * the gap. With size 3 and position 1, elements 1 and 2 move to slots 2 and 3.
     */
    public synchronized void insert(final int position, final float value) {
        ensureCapacity(size + 1);
        System.arraycopy(values, position, values, position + 1, size
                - position);
        values[position] = value;
        ++size;
    }

    public synchronized void set(final int position, final float value) {
        values[position] = value;
    }

    public synchronized void addAll(final FloatList other) {
        insertArrayRange(size, other.values, 0, other.size);
    }

    public void insertAll(final int position, final FloatList other) {
        insertArrayRange(position, other.values, 0, other.size);
    }

    public void addRange(final FloatList others, final int off, final int len) {
        insertArrayRange(size, others.values, off, len);
    }

    public void addAllArray(final float[] values) {
        insertArrayRange(size, values, 0, values.length);
    }

    public void addArrayRange(final float[] values, final int off, final int len) {
        insertArrayRange(size, values, off, len);
    }

    /**
     * Position may equal size, which appends. Capacity for all len elements is secured before the
     * tail moves len slots right and the source range is copied into the gap. Example: size 4,
     * position 1, len 2 moves elements 1..3 to 3..5, then fills slots 1 and 2.
     */
    public synchronized void insertArrayRange(final int position, final float[] others,
                                 final int off, final int len) {
        if (position > size || position < 0) {
            throw new IndexOutOfBoundsException("Index: " + position + ", Size: "
                    + size);
        }
        ensureCapacity(size + len);
        System.arraycopy(values, position, values, position + len, size
                - position);
        System.arraycopy(others, off, values, position, len);
        size += len;
    }

    /**
     * Uses primitive float ==, so NaN never matches and 0.0f matches -0.0f. Only the first match
     * is removed.
     */
    public synchronized boolean removeValue(final float value) {
        for (int i = 0; i < size; ++i) {
            if (value == values[i]) {
                removeAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Shifts the elements after index one slot left, so removing the last element needs no copy.
     * The vacated last slot keeps its old value.
     */
    public synchronized void removeAt(final int index) {
        checkIndex(index);
        final int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(values, index + 1, values, index, numMoved);
        }
        --size;
    }

    /**
     * Zeroes the live slots before resetting size, and the capacity stays unchanged.
     */
    public synchronized void clear() {
        for (int i = 0; i < size; ++i) {
            values[i] = 0;
        }
        size = 0;
    }

    /**
     * The new capacity is one and a half times the old plus one, or minCapacity if that is larger.
     * From 16 the next capacity is 25, and from 0 it is 1. ArrayUtil.growArray is given only the
     * live range 0..size.
     */
    private void ensureCapacity(final int minCapacity) {
        int oldCap = values.length;
        if (minCapacity > oldCap) {
            int newCap = ((oldCap * 3) / 2) + 1;
            if (newCap < minCapacity)
                newCap = minCapacity;
            values = ArrayUtil.growArray(values, 0, size, newCap);
        }
    }

    public synchronized boolean contains(final float value) {
        return ArrayUtil.containsRange(values, 0, size, value);
    }

    public synchronized int indexOf(final float value) {
        return ArrayUtil.indexOfRange(values, 0, size, value);
    }

    public synchronized void reverse() {
        ArrayUtil.reverseRange(values, 0, size);
    }

    public synchronized void sort() {
        ArrayUtil.sortRange(values, 0, size);
    }

    /**
     * out needs room for at least size elements.
     */
    public void copyTo(final float[] out) {
        System.arraycopy(values, 0, out, 0, size);
    }

    /**
     * Removes the elements from left up to, but not including, right by moving the tail down.
     * Example: size 6, left 1, right 3 moves elements 3..5 to slots 1..3 and leaves size 4.
     */
    public void removeRange(final int left, final int right) {
        final int restSize = size - right;
        System.arraycopy(values, right, values, left, restSize);
        size -= right - left;
    }

    /**
     * Nothing is cleared, so slots between the old and new size keep whatever the array holds
     * there.
     */
    public void setSize(final int i) {
        if (values.length < i) {
            ensureCapacity(i);
        }
        size = i;
    }

}
