/*
 * A growable list of primitive longs: count elements are in use at the front of elements. Mutators
 * grow the array through ensureCapacity and shift with System.arraycopy. Most methods lock on the
 * list itself. Sorted-list helpers rely on the caller having called sort first. Static helpers
 * select values and intersect two lists.
 */
package com.dorlafen.global;

public class LongArrayList implements LongSequence, Cloneable {
    @Override
    public long size() {
        return count;
    }

    public long[] backingArray() {
        return elements;
    }

    public LongArrayList() {
        this(16);
    }

    /**
     * The capacity is cast to int, so a value beyond int range is truncated.
     */
    public LongArrayList(long ic) {
        elements = new long[(int) ic];
    }

    public LongArrayList(LongArrayList other) {
        // Locks the source so that its count and elements are read as one consistent pair. The
        // copy's capacity equals count, so the next add grows it.
        synchronized (other) {
            count = other.count;
            elements = new long[count];
            System.arraycopy(other.elements, 0, elements, 0, count);
        }
    }

    @Override
    public Object clone() {
        LongArrayList n = new LongArrayList(count);
        System.arraycopy(elements, 0, n.elements, 0, count);
        n.count = count;
        return n;
    }

    @Override
    public synchronized long get(long index) {
        checkIndex(index);
        return elements[(int) index];
    }

    private void checkIndex(long index) {
        if ((index >= count) || (index < 0)) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        }
    }

    public synchronized void set(int index, long element) {
        elements[index] = element;
    }

    @Override
    public synchronized void onValue(long element) {
        ensureCapacity(count + 1);
        elements[(count++)] = element;
    }

    public synchronized void insert(int index, long element) {
        ensureCapacity(count + 1);
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = element;
        count += 1;
    }

    /**
     * Only shrinks the list; a size at or above count is ignored. Values past the new count stay
     * in the array.
     */
    public synchronized void truncate(int size) {
        if (size < count) {
            count = size;
        }
    }

    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            // Grows by half plus one, so 16 becomes 25; a bulk insert that needs more gets exactly
            // minCapacity.
            int newCapacity = oldCapacity * 3 / 2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            long[] oldData = elements;
            elements = new long[newCapacity];
            System.arraycopy(oldData, 0, elements, 0, count);
        }
    }

    /**
     * Only element 0 is passed to the visitor, and nothing happens when the list is empty.
     */
    public void acceptFirst(LongCallback visitor) {
        if (size() > 0L) {
            visitor.onValue(get(0L));
        }
    }

    public void addFirstOf(LongArrayList other) {
        if (other.size() > 0L)
            onValue(other.get(0L));
    }

    public synchronized long[] toArray() {
        return ArrayUtil.subLongs(elements, 0, count);
    }

    public synchronized void appendAll(LongArrayList other) {
        insertRange(count, other.elements, 0, other.count);
    }

    public void insertAll(int index, LongArrayList other) {
        insertRange(index, other.elements, 0, other.count);
    }

    public synchronized void addAll(long[] array) {
        insertRange(count, array, 0, array.length);
    }

    public synchronized void insertRange(int index, long[] array, int from, int length) {
        // index == count is allowed and appends. The tail is moved right by length before the new
        // values are copied in.
        if ((index > count) || (index < 0)) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        }
        ensureCapacity(count + length);
        System.arraycopy(elements, index, elements, index + length, count - index);
        System.arraycopy(array, from, elements, index, length);
        count += length;
    }

    public synchronized void clear() {
        count = 0;
    }

    /**
     * Removes only the first matching value.
     */
    public synchronized boolean removeValue(long value) {
        int i = 0;
        while (i < count) {
            if (value == elements[i]) {
                removeAt(i);
                return true;
            }
            i++;
        }
        return false;
    }

    public synchronized void removeAt(long index) {
        int i = (int) index;
        checkIndex(i);

        int n = count - i - 1;
        if (n > 0) {
            System.arraycopy(elements, i + 1, elements, i, n);
        }
        count -= 1;
    }

    @Override
    public boolean equals(Object o) {
        if ((o instanceof LongArrayList)) {
            LongArrayList l = (LongArrayList) o;
            // Lists of equal count are equal when their used ranges compare as 0. Any other type
            // falls back to identity.
            return count == l.count ? ArrayUtil
                    .compareLongsRanges(elements, 0, count, l.elements, 0, l.count) == 0 : false;
        }
        return super.equals(o);
    }

    public synchronized boolean contains(long value) {
        return ArrayUtil.containsLongRange(elements, 0, count, value);
    }

    public synchronized int indexOf(long value) {
        return ArrayUtil.indexOfLongRange(elements, 0, count, value);
    }

    public int lastIndexOf(long value) {
        for (int i = count - 1; i >= 0; i--) {
            if (elements[i] == value) {
                return i;
            }
        }
        return -1;
    }

    public synchronized void reverse() {
        ArrayUtil.reverseLongs(elements, 0, count);
    }

    public synchronized void sort() {
        ArrayUtil.sortLongRange(elements, 0, count);
    }

    /**
     * Meaningful only after sort. insertSorted reads a negative result i as insertion point -1 -
     * i, so -3 means position 2.
     */
    public synchronized int binarySearch(long value) {
        return ArrayUtil.binarySearchLong(elements, 0, count, value);
    }

    /**
     * Keeps a sorted list free of duplicates: a value already present is not added and false is
     * returned.
     */
    public boolean insertSorted(long value) {
        int i = binarySearch(value);
        if (i < 0) {
            insert(-1 - i, value);
            return true;
        }
        return false;
    }

    public boolean removeSorted(long value) {
        int i = binarySearch(value);
        if (i >= 0) {
            removeAt(i);
            return true;
        }
        return false;
    }

    /**
     * Maps each value to its position in the list.
     */
    public LongIntMap toIntList() {
        LongIntMap returnMap = new LongIntMap(count);
        for (int i = 0; i < count; i++) {
            returnMap.put(elements[i], i);
        }
        return returnMap;
    }

    public static final LongArrayList selectByIndex(LongSequence source, int[] indices) {
        // Tests each value, not its position, against indices. It keeps the values for which
        // IntArrays.lookup returns 1, in source order.
        LongArrayList returnLst = new LongArrayList(source.size());
        for (int i = 0; i < source.size(); i++) {
            long value = source.get(i);
            if (IntArrays.lookup(indices, value) == 1) {
                returnLst.onValue(value);
            }
        }
        return returnLst;
    }

    public static final LongArrayList intersect(LongArrayList list1, LongArrayList list2) {
        // The result's capacity is the smaller size. When the product of the sizes is below 2000,
        // it scans with contains. Otherwise it sorts a copy of the longer list and binary-searches
        // each element of the shorter. For sizes 30 and 100 the product is 3000, so the
        // 100-element list is sorted and searched 30 times. The output follows the order of the
        // iterated list, and repeated values in it repeat in the result.
        long length = list1.size() < list2.size() ? list1.size() : list2.size();
        LongArrayList returnList = new LongArrayList(length);
        if (list1.size() * list2.size() < 2000L) {
            for (int i = 0; i < list1.size(); i++) {
                if (list2.contains(list1.get(i))) {
                    returnList.onValue(list1.get(i));
                }
            }
        } else if (list1.count < list2.size()) {
            LongArrayList sortedList1 = new LongArrayList(list2);
            sortedList1.sort();
            for (int i = 0; i < list1.size(); i++) {
                if (sortedList1.binarySearch(list1.get(i)) >= 0) {
                    returnList.onValue(list1.get(i));
                }
            }
        } else {
            LongArrayList sortedList1 = new LongArrayList(list1);
            sortedList1.sort();
            for (int i = 0; i < list2.size(); i++) {
                if (sortedList1.binarySearch(list2.get(i)) >= 0) {
                    returnList.onValue(list2.get(i));
                }
            }
        }
        return returnList;
    }

    private transient int count;
    private transient long[] elements;
}
