/*
 * Growable array of byte[] rows in which size counts the used slots and rows.length is the
 * capacity. Nearly every public method that reads or changes that pair is synchronized on the
 * instance. Inserts and appends grow the array through ensureCapacity, and removals shift the tail
 * left and null out the freed slots. Sorting, searching and reversing act only on the used range,
 * and indexOfRow gives a useful answer only after sort().
 */
package com.valsalia.paradox;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ColumnMap;
import com.dorlafen.global.ValueConverter;

public class ByteArrayList
{
    /**
     * Slots at index size and above are unused. getRows returns the whole backing array, including
     * those slots.
     */
    private transient int size;
    private transient byte[][] rows;
    
    public int getSize() {
        return this.size;
    }
    
    public byte[][] getRows() {
        return this.rows;
    }
    
    /**
     * Adopts the given array as the backing store without copying it; size must not exceed
     * rows.length.
     */
    public ByteArrayList(final byte[][] rows, final int size) {
    	this.rows = rows;
        this.size = size;
    }
    
    /**
     * Sets the initial capacity only; size stays 0 until rows are added.
     */
    public ByteArrayList(final long size) {
        this.rows = new byte[(int)size][];
    }
    
    /**
     * Locks the source so that its size and array are read consistently. Only the references are
     * copied, so both lists share the same byte[] rows.
     */
    public ByteArrayList(final ByteArrayList cursor) {
        synchronized (cursor) {
        	this.size = cursor.size;
            this.rows = new byte[this.size][];
            System.arraycopy(cursor.rows, 0, this.rows, 0, this.size);
        }
    }
    
    public synchronized Object[] toObjectArray()
    {
        return ArrayUtil.copyOf(this.rows, this.size);
    }
    
    /**
     * Checked only against the capacity, not against size, so an index in the unused tail returns
     * null or a stale row.
     */
    public synchronized byte[] getRow(final long index) {
        return this.rows[(int)index];
    }
    
    public synchronized void setRow(final int index, final byte[] row) {
        this.rows[index] = row;
    }
    
    private void checkIndex(final int index) {
        if (index >= this.size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
        }
    }
    
    public synchronized void add(final byte[] row) {
        this.ensureCapacity(this.size + 1);
        this.rows[this.size++] = row;
    }

    /**
     * The index is not range-checked. For size 3 and index 1, rows 1 and 2 move to 2 and 3 before
     * the new element fills slot 1.
     */
    public synchronized void insert(final int index, final byte[] element) {
        this.ensureCapacity(this.size + 1);
        System.arraycopy(this.rows, index, this.rows, index + 1, this.size - index);
        this.rows[index] = element;
        ++this.size;
    }
    
    public void addAll(final int index, final ByteArrayList objectList) {
        this.insertAll(index, objectList.rows, 0, objectList.size);
    }
    
    /**
     * The index may equal size, which appends. For size 4, index 1 and addedLen 2, rows 1..3 move
     * to 3..5, array[start] and array[start+1] fill slots 1 and 2, and size becomes 6.
     */
    public synchronized void insertAll(final int index, final Object[] array, final int start, final int addedLen) {
        if (index > this.size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
        }
        this.ensureCapacity(this.size + addedLen);

            // The tail must be moved out of the way before the copy, or the new elements would
            // overwrite it. When index equals size, nothing is moved.
            System.arraycopy(this.rows, index, this.rows, index + addedLen, this.size - index);

        System.arraycopy(array, start, this.rows, index, addedLen);
        this.size += addedLen;
    }
    
    /**
     * Compares with ValueConverter.valuesEqual and removes only the first match; returns false and
     * leaves the list unchanged when nothing matches.
     */
    public synchronized boolean removeElement(final Object row) {
        for (int index = 0; index < this.size; ++index) {
            if (ValueConverter.valuesEqual(row, this.rows[index], false)) {
                this.removeAt(index);
                return true;
            }
        }
        return false;
    }
    
    public synchronized void removeAt(final int index) {
        this.checkIndex(index);
        // Removing the last element gives 0, so nothing is shifted.
        final int numMoved = this.size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(this.rows, index + 1, this.rows, index, numMoved);
        }
        --this.size;
        // Clearing the vacated slot drops the list's reference to the removed row.
        if (numMoved >= 0) {
            this.rows[this.size] = null;
        }
    }
    
    /**
     * end is exclusive and neither bound is checked. For size 5, start 1 and end 3, rows 3 and 4
     * move to 1 and 2, then the loop nulls slots 4 and 3 and leaves size at 3.
     */
    public synchronized void removeRange(final int start, final int end) {
        final int numMoved = this.size - end;
        System.arraycopy(this.rows, end, this.rows, start, numMoved);
        for (int newSize = this.size - (end - start); this.size != newSize; this.rows[--this.size] = null) {}
    }
    
    public synchronized void clear() {
        for (int i = 0; i < this.size; ++i) {
            this.rows[i] = null;
        }
        this.size = 0;
    }
    
    /**
     * Grows to one and a half times the old capacity plus one, or to minCapacity if that is
     * larger; for example, capacity 10 becomes 16 and capacity 0 becomes 1.
     */
    private void ensureCapacity(final int minCapacity) {
        final int oldCapacity = this.rows.length;
        if (minCapacity > oldCapacity) {
            int newCapacity = oldCapacity * 3 / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            this.rows = (byte[][])ArrayUtil.copyRange(this.rows, 0, this.size, newCapacity);
        }
    }
    
    public boolean contains(final Object row) {
        return this.indexOf(row) >= 0;
    }
    
    public synchronized int indexOf(final Object element) {
        return ArrayUtil.indexOf(this.rows, 0, this.size, element);
    }
    
    public synchronized void sort() {
        ArrayUtil.sort(this.rows, 0, this.size);
    }
    
    public synchronized void reverse() {
        ArrayUtil.reverse(this.rows, 0, this.size);
    }
    
    public synchronized int indexOfRow(final byte[] row) {
        return ArrayUtil.binarySearch(this.rows, 0, this.size, row);
    }
    
    /**
     * Builds the ColumnMap over the used range only.
     */
    public ColumnMap toBlockSet() {
        return ColumnMap.ofRange(this.rows, 0, this.size);
    }
}
