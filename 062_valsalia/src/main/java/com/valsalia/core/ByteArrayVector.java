/*
 * Holds a growable, synchronized sequence of byte-array references in elementData, with size
 * marking how many leading slots are live. Insertions go through ensureCapacity, which grows the
 * backing array by about half. Removals shift later entries left and clear vacated slots. Lookups,
 * sorting and binary search delegate to ArrayUtil, and binarySearch gives meaningful results only
 * after the live range is sorted. The static intersect sorts a copy of the shorter vector and
 * probes it with each element of the longer one.
 */
package com.valsalia.core;

import com.valsalia.global.ArrayUtil;
import com.valsalia.global.IntHashtable;
import com.valsalia.global.KeyEquality;

import java.sql.SQLException;

public class ByteArrayVector {

    /**
     * The array buffer into which the components of the Vector are
     * stored. The capacity of the Vector is the length of this array buffer.
     */
    private transient byte elementData[][];

    /**
     * The number of valid components in this Vector object.
     * Components elementData[0] through elementData[size-1] are the actual items.
     */
    private transient int size;

    /**
     * Counts live entries only; the capacity is elementData.length, which can be larger.
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the internal array itself, not a copy, so changes made through it are seen by this
     * vector; only indexes below getSize() hold live entries.
     */
    public byte[][] getElements() {
        return elementData;
    }

    /**
     *
     * @param elementData
     * @param size
     */
    public ByteArrayVector(byte[][] elementData, int size) {
        super();
        // The given array is adopted as the backing store without copying, so size must not exceed
        // its length; ensureCapacity only grows the array once a pending insert would pass
        // elementData.length.
        this.elementData = elementData;
        this.size = size;
    }

    /**
     * Constructs a vector with a capacity of {@code size}
     *
     * @param size
     */
    public ByteArrayVector(int size) {
        // Only the capacity is set here; size stays 0, so the vector starts empty with room for
        // that many entries before it must grow.
        this.elementData = new byte[size][];
    }

    /**
     * @param t
     */
    public ByteArrayVector(ByteArrayVector t) {
        // Locking t makes its size and array read as one consistent snapshot. The copy's capacity
        // equals t's size, and the inner byte arrays are shared rather than duplicated.
        synchronized (t) {
            size = t.size;
            elementData = new byte[size][];
            System.arraycopy(t.elementData, 0, elementData, 0, size);
        }
    }

    //////////////////////////////////////////////////////////////////

    public synchronized Object[] toArray() {
        return ArrayUtil.toObjectArray(elementData, size);
    }

    //////////////////////////////////////////////////////////////////

    public synchronized byte[] getElement(int index) {
        // Bounded only by the array capacity, not by size, since checkIndex is not called here or
        // in setElement.
        return elementData[index];
    }

    /**
     *
     * @param index
     * @param x
     */
    public synchronized void setElement(int index, byte[] x) {
        elementData[index] = x;
    }

    private void checkIndex(int index) {
        if ((index >= size) || (index < 0))
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    }

    ////////////////////////////////////////////////////////////////////
    /**
     *
     * @param x
     */
    public synchronized void add(byte[] x) {
        ensureCapacity(size + 1);
        elementData[size++] = x;
    }

    /**
     *
     * @param index
     * @param x
     */
    public synchronized void insert(int index, byte[] x) {
        ensureCapacity(size + 1);
        // Opens a gap by shifting the entries from index onward one slot right; with size 3 and
        // index 1, slots 1..2 move to 2..3.
        System.arraycopy(elementData,index,elementData,index + 1,size - index);
        elementData[index] = x;
        size++;
    }

    /**
     *
     * @param index
     * @param v
     */
    public synchronized void insertAll(int index, ByteArrayVector v) {
        insertArray(index, v.elementData, 0, v.size);
    }

    /**
     *
     * @param index
     * @param a
     * @param offset
     * @param length
     */
    public synchronized void insertArray(int index, Object[] a, int offset, int length) {
        // An index equal to size is allowed and appends the block at the end.
        if ((index > size) || (index < 0))
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);

        ensureCapacity(size + length);
        // The tail is moved right by length first so the copied block does not overwrite live
        // entries; with size 4, index 1 and length 2, slots 1..3 move to 3..5 and then slots 1..2
        // are filled from a.
        System.arraycopy(elementData, index, elementData, index + length, size - index);
        System.arraycopy(a, offset, elementData, index, length);
        size += length;
    }

    ////////////////////////////////////////////////////////////////////

    /**
     *
     * @param o
     * @return
     */
    public synchronized boolean remove(Object o) {
        for (int index = 0; index < size; index++) {
            // Only the first entry that KeyEquality.isEqual matches, with its flag set to false,
            // is removed.
            if (KeyEquality.isEqual(o, elementData[index], false)) {
                removeAt(index);
                return true;
            }
        }
        return false;
    }

    /**
     *
     * @param index
     */
    public synchronized void removeAt(int index) {
        checkIndex(index);
        final int numMoved = size - index - 1;//如果被删除的是最后一个元素，numMoved恰为0。
        if (numMoved > 0)
            System.arraycopy(elementData, index + 1, elementData, index, numMoved);
        elementData[--size] = numMoved > 0 ? null : elementData[size];
    }

    /**
     * Faster than calling removeAt() repeatedly
     *
     * @param fromIndex
     * @param toIndex
     */
    public synchronized void removeRange(int fromIndex, int toIndex) {
        int numMoved = size - toIndex;
        // With size 10, removing 2..5 gives numMoved 5, which moves slots 5..9 to 2..6; newSize is
        // 7 and the loop clears slots 7..9.
        System.arraycopy(elementData, toIndex, elementData, fromIndex, numMoved);
        int newSize = size - (toIndex - fromIndex);
        while (size != newSize)
            elementData[--size] = null;
    }

    /**
     *
     */
    public synchronized void clear() {
        // Nulls each live slot so the removed arrays are no longer referenced; the capacity is
        // kept.
        for (int i = 0; i < size; i++) {
            elementData[i] = null;
        }
        size = 0;
    }

    //////////////////////////////////////////////////////////////////////////////
    /**
     *
     * @param minCapacity
     */
    private void ensureCapacity(int minCapacity) {
        int oldCapacity = elementData.length;
        if (minCapacity > oldCapacity) {
            // Growth is by half plus one, so capacity 10 becomes 16 and capacity 0 becomes 1. If a
            // bulk insert needs more, say 30 slots on capacity 10, the exact minimum is used.
            int newCapacity = (oldCapacity * 3) / 2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            // ArrayUtil.resize receives the live range 0..size and the new capacity.
            elementData = (byte[][]) ArrayUtil.resize((Object) elementData, 0, size, newCapacity);
        }
    }

    /**
     *
     * @param e
     * @return
     */
    public boolean contains(Object e) {
        // Not synchronized itself, but it relies on indexOf, which is.
        return indexOf(e) >= 0;
    }

    //////////////////////////////////////////////////////////////////////////////////
    /**
     *
     * @param o
     * @return
     */
    public synchronized int indexOf(Object o) {
        // The search covers only the live range 0..size.
        return ArrayUtil.indexOf(elementData, 0, size, o);
    }

    //////////////////////////////////////////////////////////////////////////////////

    /**
     *
     */
    public synchronized void sort() {
        // Sorts only the live range, unlike sortAscending, which passes the whole backing array.
        ArrayUtil.sortRange(elementData, 0, size);
    }

    /**
     *
     */
    public synchronized void sortAscending() {
        // intersect calls this on a copy whose capacity equals its size, so there the whole array
        // is exactly the live entries.
        ArrayUtil.sort(elementData);
    }

    //////////////////////////////////////////////////////////////////////////////////

    /**
     * Searches a sorted vector.
     *
     * @param v
     * @return
     */
    public synchronized int binarySearch(byte[] v) {
        // A negative result means no match was found.
        return ArrayUtil.binarySearch(elementData, 0, size, v);
    }

    /**
     * Intersection of 2 vectors.
     *
     * @param vector1
     * @param vector2
     * @return
     * @throws SQLException
     */
    public static final ByteArrayVector intersect(ByteArrayVector vector1, ByteArrayVector vector2) throws SQLException {
        // The initial capacity is one fifth of the combined sizes, so sizes 10 and 15 give 5; add
        // grows the result as matches accumulate.
        ByteArrayVector bv = new ByteArrayVector(
                                                 (vector1.getSize() + vector2.getSize()) / 5);

        // The shorter vector is copied and sorted so that each probe is a binary search over the
        // shorter length. With equal sizes, the else branch copies vector1. The result keeps the
        // order of the longer vector and repeats any duplicates it holds.
        if (vector1.size > vector2.getSize()) {
            //vector1 is longer than vector2
            ByteArrayVector clone = new ByteArrayVector(vector2);
            // Sorting the copy leaves the caller's vector in its original order.
            clone.sortAscending();

            for (int i = 0; i < vector1.getSize(); i++) {
                if (clone.binarySearch(vector1.getElement(i)) >= 0) {
                    bv.add(vector1.getElement(i));
                }
            }
        } else {
            //vector2 is longer than vector1
            ByteArrayVector clone = new ByteArrayVector(vector1);
            clone.sortAscending();

            for (int i = 0; i < vector2.getSize(); i++) {
                if (clone.binarySearch(vector2.getElement(i)) >= 0) {
                    bv.add(vector2.getElement(i));
                }
            }
        }

        return bv;
    }

    //////////////////////////////////////////////////////////////////////////////////////////////
    /**
     * 用当前的元素构造一个hash表。
     *
     * @return
     */
    public IntHashtable toTable() {
        // Only the live slice is passed, not the unused capacity.
        return IntHashtable.fromArraySlice(elementData, 0, size);
    }
}
