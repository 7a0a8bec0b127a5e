/*
 * Keeps a growable list of longs in an array whose first size slots are live, with most methods
 * synchronized on the list. Growth is by half plus one, or to the needed size if that is larger.
 * Keeping the list sorted is up to the caller: indexOf, addIfAbsent and removeValue use binary
 * search, so they need sort first, or values added only through addIfAbsent. intersection uses a
 * nested scan for small inputs and a sorted copy with binary search for larger ones.
 */
package com.valsalia.global;

public class LongArrayList {
    private transient int size;

    private transient long[] elements;

    public int getSize() {
        return size;
    }

    public long[] getElements() {
        return elements;
    }

    public LongArrayList() {
        this(16);
    }

    public LongArrayList(int initialSize) {

        elements = new long[initialSize];
    }

    public LongArrayList(LongArrayList l) {
        // Locks the source so that its size and elements are read consistently with its own
        // synchronized methods; the copy's capacity equals the source size.
        synchronized (l) {
            size = l.size;
            elements = new long[size];
            System.arraycopy(l.elements, 0, this.elements, 0, size);
        }
    }

    public synchronized long get(int index) {
        checkIndex(index);
        return elements[index];
    }

    private void checkIndex(int index) {
        if (index >= size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }

    public synchronized void set(int index, long element) {
        elements[index] = element;
    }

    public synchronized void add(long element) {
        ensureCapacity(size + 1);
        elements[size++] = element;
    }

    public synchronized void insert(int index, long element) {
        ensureCapacity(size + 1);
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = element;
        size++;
    }

    public synchronized void truncate(int newSize) {
        // Only shrinks; a newSize at or above size is ignored, and slots past the new size keep
        // their values.
        if (newSize < size)
            size = newSize;
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            long[] oldData = elements;
            // Example: capacity 16 grows to 25, and 0 grows to 1.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;

            elements = new long[newCapacity];
            System.arraycopy(oldData, 0, this.elements, 0, size);
        }
    }

    public synchronized long[] toArray() {
        return ArrayUtil.copyRange(elements, 0, size);
    }

    public synchronized void insertAll(int index, LongArrayList list) {
        insertRange(index, list.elements, 0, list.size);
    }

    public synchronized void addAll(long[] array) {
        insertRange(size, array, 0, array.length);
    }

    public synchronized void insertRange(int index, long[] array, int fromIndex, int toIndex) {
        // index may equal size, which appends.
        if (index > size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        // Room is made for toIndex more elements, the tail from index moves right by that many,
        // and then the slots from array starting at fromIndex fill the gap.
        ensureCapacity(size + toIndex);
        System.arraycopy(elements, index, elements, index + toIndex, size - index);
        System.arraycopy(array, fromIndex, elements, index, toIndex);
        size += toIndex;
    }

    public synchronized void removeAt(int index) {
        checkIndex(index);
        int offset = size - index - 1;
        if (offset > 0)
            System.arraycopy(elements, index + 1, elements, index, offset);
        size--;
    }

    public synchronized boolean contains(long key) {
        return ArrayUtil.contains(elements, 0, size, key);
    }

    public synchronized void sort() {
        ArrayUtil.sortRange(elements, 0, size);
    }

    public synchronized int indexOf(long key) {
        return ArrayUtil.binarySearch(elements, 0, size, key);
    }

    public synchronized boolean addIfAbsent(long value) {
        int index = indexOf(value);
        if (index < 0) {
            // A negative result is read as -1 minus the insertion point, so the value goes where
            // it keeps the order. Example: -3 inserts at 2.
            insert(-1 - index, value);
            return true;
        }
        return false;
    }

    public synchronized boolean removeValue(long value) {
        int index = indexOf(value);
        if (index >= 0) {
            removeAt(index);
            return true;
        }
        return false;
    }

    public static final LongArrayList intersection(LongArrayList a, LongArrayList b) {
        LongArrayList ret = new LongArrayList(a.getSize() < b.getSize() ? a.getSize() : b.getSize());
        // Example: sizes 40 and 60 give 2400, so a sorted path runs; the 60-element list is copied
        // and sorted, and each of the 40 is binary-searched in it.
        if (a.getSize() * b.getSize() < 2000) {
            for (int i = 0; i < a.getSize(); i++)
                if (b.contains(a.get(i)))
                    ret.add(a.get(i));
        } else if (a.size < b.getSize()) {
            // Sorting a copy leaves b unchanged; each element of the smaller list is probed, and
            // repeats in it are all added.
            LongArrayList temp = new LongArrayList(b);
            temp.sort();
            for (int i = 0; i < a.getSize(); i++)
                if (temp.indexOf(a.get(i)) >= 0)
                    ret.add(a.get(i));
        } else {
            LongArrayList temp = new LongArrayList(a);
            temp.sort();
            for (int i = 0; i < b.getSize(); i++)
                if (temp.indexOf(b.get(i)) >= 0)
                    ret.add(b.get(i));
        }
        return ret;
    }

    public SparseBits toBitSet() {
        // Each element goes to SparseBits.put together with its position, in list order.
        SparseBits ret = new SparseBits(size);
        for (int i = 0; i < size; i++)
            ret.put(this.elements[i], i);
        return ret;
    }
}
