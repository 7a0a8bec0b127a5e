/*
 * Keeps objects in a growable array whose used length is the inherited size, with positional list
 * operations plus two kinds of bulk work. The set operations match elements through
 * ArrayUtil.compare under a codeset. They rebuild the list in place, either by appending results
 * after the original elements or by compacting kept ones to the front, then cut the rest with
 * removeRange. The count operations treat the list as ascending by byte key and find entries by
 * binary search over ByteArrayValue. They then update the found entry or insert a new one at the
 * insertion point, so the order holds.
 */
package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * A growable list of objects with set operations based on a codeset-aware
 * comparison, and counted entries kept sorted by byte keys.
 */
public class ObjectList extends BaseList implements Cloneable, Serializable {

    /**
     * Transient because writeObject and readObject store only the first size slots.
     */
    private transient Object[] elements;

    public ObjectList() {
        this(10);
    }

    public ObjectList(int initialCapacity) {
        super();
        this.elements = new Object[initialCapacity];
    }

    /**
     * An entry held as a WeakReference is compared by its current referent rather than by the
     * reference itself.
     */
    public int indexOf(Object elem) {
        for (int i=0; i<size; i++) {
            Object val = elements[i];
            if (val instanceof WeakReference) {
                val = ((WeakReference)val).get();
            }
            if (DateUtil.valuesEqual(val, elem)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Scans from the end and compares the stored entries as they are, with no WeakReference
     * unwrapping.
     */
    public int lastIndexOf(Object elem) {
        for (int i=size-1; i>=0; i--) {
            if (DateUtil.valuesEqual(elem, elements[i])) {
                return i;
            }
        }
        return -1;
    }

    public Object clone() {
        // The copy has capacity equal to size and shares the element references. For an empty list
        // the capacity is 0, which ensureCapacity raises to 1 on the first add.
        ObjectList ol = new ObjectList(size);
        System.arraycopy(this.elements, 0, ol.elements, 0, this.size);
        ol.size = this.size;
        return ol;
    }

    public Object[] toArray() {
        return ArrayUtil.trimToSize(elements, size);
    }

    /**
     * The target must hold at least size elements, or System.arraycopy throws.
     */
    public void toArray(Object[] array) {
        System.arraycopy(elements, 0, array, 0, size);
    }

    public Object getRaw(int index) {
        checkIndex(index);
        return elements[index];
    }

    public Object get(int index) {
        return getRaw(index);
    }

    public Object set(int index, Object element) {
        checkIndex(index);
        Object oldValue = elements[index];
        elements[index] = element;
        return oldValue;
    }

    public void add(Object element) {
        ensureCapacity(size + 1);
        elements[size++] = element;
    }

    /** Add a range of elements from another list. */
    public void addRange(ObjectList source, int offset, int length) {
        // Clamps length to what source holds past offset: a 10-element source with offset 7 and
        // length 5 copies 3.
        if (length > source.size - offset) {
            length = source.size - offset;
        }
        insertArray(size, source.elements, offset, length);
    }

    /** Add all elements from another list to this one. */
    public void appendAll(ObjectList source) {
        insertArray(size, source.elements, 0, source.size);
    }

    public void addAllFrom(Object[] elements, int offset) {
        insertArray(size, elements, offset, elements.length - offset);
    }

    /**
     * index may equal size, which appends. The tail is shifted right by amount before the source
     * block is copied into the gap.
     */
    public void insertArray(int index, Object[] srcData, int srcOff, int amount) {
        if (index > size || index < 0) {
            throw new IndexOutOfBoundsException("Index: "+index+
                ", Size: "+size);
        }
        ensureCapacity(size + amount);
        System.arraycopy(elements, index, elements, index + amount, size - index);
        System.arraycopy(srcData, srcOff, elements, index, amount);
        size += amount;
    }

    public void insert(int index, Object element) {
        if (index > size || index < 0) {
            throw new IndexOutOfBoundsException("Index: "+index+
                ", Size: "+size);
        }
        ensureCapacity(size + 1);
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = element;
        size++;
    }


    public Object remove(int index) {
        checkIndex(index);
        Object oldValue = elements[index];
        int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(elements, index+1, elements, index, numMoved);
        }
        // Nulls the vacated last slot so the array keeps no reference past size.
        elements[--size] = null; // Gc
        return oldValue;
    }

    public boolean removeElement(Object obj) {
        int index = indexOf(obj);
        if (index < 0) {
            return false;
        }
        // Returns false both when obj is absent and when the removed slot held null.
        return remove(index) != null;
    }


    public void clear() {
        ArrayUtil.clear(elements, size);
        size = 0;
    }

    /**
     * Check if the given index is in range.  If not, throw an
     * IndexOutOfBoundsException.
     */
    private void checkIndex(int index) {
        if (index >= size || index < 0) {
            throw new IndexOutOfBoundsException("Index: "+index+
                ", Size: "+size);
        }
    }

    /**
     * Grows the backing array so that it can hold at least the given
     * number of elements.
     *
     * @param   minCapacity   the desired minimum capacity.
     */

    protected void ensureCapacity(int minCapacity) {
        int oldCapacity = elements.length;
        if (minCapacity > oldCapacity) {
            // Example: capacity 10 with minCapacity 11 gives 16, and minCapacity 30 gives 30.
            int newCapacity = (oldCapacity * 3)/2 + 1;
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            elements = ArrayUtil.expand(elements,0,size,
                newCapacity);
        }
    }

    /**
     * Writes the element count followed by the elements in order.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        s.writeInt(size);
        
        for (int i=0; i<size; i++) {
            s.writeObject(elements[i]);
        }
    }

    /**
     * Reads the element count followed by the elements in order.
     */
    private synchronized void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {
        // The new array is exactly size long, so the next add grows it.
        size = s.readInt();

        elements = new Object[size];
        for (int i=0; i<size; i++) {
            elements[i] = s.readObject();
        }
    }


    public void addAll(ObjectList other) {
        insertArray(size, other.elements, 0, other.size);
    }


    /**
     * Removes duplicates from this list, then adds all elements from "other"
     * that aren't already in it.
     */
    public void union(ObjectList other, String codeset) {
        // Deduplicating first, then searching the growing list for each candidate, keeps the
        // result free of duplicates even when other repeats a value.
        removeDuplicates(codeset);
        for (int i=0; i<other.size; i++) {
            if (findIndex(elements, 0, size, other.elements[i], codeset)
                < 0) {
                add(other.elements[i]);
            }
        }
    }

    /**
     * Replaces the contents with the elements of "this" that occur in "other", each element of
     * "other" matching at most one of them (INTERSECT ALL).
     */
    public void symmetricDifference(ObjectList other, String codeset) {
        // Matches are appended after the first v1size slots; a matched element of "other" is
        // blanked in a copy, so it is not matched again.
        int v1size = this.size;
        // Example: this [a,a,b] with other [a,c]. The first a matches and blanks rest[0], the
        // second a finds no remaining a, and b has no match, so the list becomes [a].
        Object[] rest = new Object[other.size];
        System.arraycopy(other.elements, 0, rest, 0, other.size);
        for (int i=0; i<v1size; i++) {
            int j = findIndex(rest, 0, rest.length, elements[i], codeset);
            if (j >= 0) {
                rest[j] = null;
                add(elements[i]);
            }
        }
        // Cuts the original v1size entries, leaving only the appended matches.
        removeRange(0, v1size);
    }

    /** Removes duplicates, then keeps only the elements that also occur in "other". */
    public void subtract(ObjectList other, String codeset) {
        // Example: [a,b,a] deduplicates to [b,a]. With other [a] only a is appended, and cutting
        // the first two slots gives [a].
        removeDuplicates(codeset);
        int v1size = this.size;
        for (int i=0; i<v1size; i++) {
            if (findIndex(other.elements, 0, other.size, elements[i], codeset)
                >= 0) {
                add(elements[i]);
            }
        }
        removeRange(0, v1size);
    }

    /** Removes any elements in "other" from "this" */
    public void removeAll(ObjectList other, String codeset) {
        // Moves kept elements to the front in their order; removeRange then drops the slots from
        // newSize to size.
        int newSize = 0;
        for (int i=0; i<size; i++) {
            if (findIndex(other.elements, 0, other.size, elements[i], codeset)
                < 0) {
                elements[newSize++] = elements[i];
            }
        }
        removeRange(newSize, this.size);
    }

    /** Removes duplicates, then removes any elements in "other" from "this" */
    public void removeAllDeduped(ObjectList other, String codeset) {
        removeDuplicates(codeset);
        removeAll(other, codeset);
    }

    private void removeDuplicates(String codeset) {
        int newSize = 0;
        int thisSize = size;
        for (int i=0; i<thisSize; i++) {
            // An element is kept only if no equal one follows it, so the last occurrence of each
            // value survives in order: [a,b,a] becomes [b,a].
            if (findIndex(elements, i+1, thisSize-i-1, elements[i], codeset) < 0) {
                elements[newSize++] = elements[i];
            }
        }
        removeRange(newSize, this.size);
    }


    private static final int findIndex(Object[] array, int offset, int length,
        Object val, String codeset) {
        int end = offset + length;
        for (int i=offset; i<end; i++) {
            try {
                // A SQLException from the comparison counts as no match and the scan goes on.
                if (ArrayUtil.compare(array[i], val, codeset)==0) {
                    return i;
                }
            } catch (SQLException ex) {
                // Treated as not equal.
            }
        }
        return -1;
    }

    private void removeRange(int fromWhere, int toWhere) {
        // Example: size 5 and removeRange(1,3) move the elements at 3 and 4 down to 1 and 2, then
        // null slots 4 and 3, leaving size 3.
        int newAmount = size - toWhere;
        System.arraycopy(elements, toWhere, elements, fromWhere, newAmount);
        int newSize = size - (toWhere - fromWhere);
        while (size != newSize) {
            elements[--size] = null;
        }
    }


    public void sortByColumns(int[] columns, String codeset)
        throws SQLException {
        // Passes an ascending flag array of all false, one flag per column.
        sortByColumns(columns, new boolean[columns.length], codeset);
    }

    public void sortByColumns(int[] columns, boolean[] ascendings, String codeset)
        throws SQLException {
        ArrayUtil.sort(elements, 0, size, columns, ascendings, codeset);
    }


    public void addCount(byte[] grr, int amount) {
        // The list must be sorted by byte key and hold only ByteArrayValue entries, as the search
        // casts each probed element. A hit adds amount to that entry. A miss returns -(insertion
        // point + 1), so pos -3 inserts the new entry at index 2 and keeps the order.
        int pos = binarySearch(elements, 0, size, grr);
        if (pos >= 0) {
            ((ByteArrayValue)elements[pos]).add(amount);
        } else {
            insert(-(pos+1), new BlobStream(grr, amount));
        }
    }

    public void addCountRange(byte[] grr, int offset, int length, int amount) {
        // Searches by the slice of grr from offset for length bytes and, on a miss, stores a copy
        // of just that slice.
        int pos = binarySearchRange(elements, 0, size, grr, offset, length);
        if (pos >= 0) {
            ((ByteArrayValue)elements[pos]).add(amount);
        } else {
            insert(-(pos+1),
                new BlobStream(ArrayUtil.subArray(grr, offset, length),
                    amount));
        }
    }

    public void addCountByte(byte _byte, int amount, int offset) {
        // The search compares the single byte; offset goes only to the new ByteSequence.
        int pos = binarySearchByte(elements, 0, size, _byte);
        if (pos >= 0) {
            ((ByteArrayValue)elements[pos]).add(amount);
        } else {
            insert(-(pos+1), new ByteSequence(_byte, amount, offset));
        }
    }

    public void subtractCount(byte[] grr, int amount) {
        // A key that is not present is ignored and no entry is created.
        int pos = binarySearch(elements, 0, size, grr);
        if (pos >= 0) {
            ((ByteArrayValue)elements[pos]).resize(amount);
        }
    }

    public void subtractCountRange(byte[] grr, int offset, int length, int amount) {
        int pos = binarySearchRange(elements, 0, size, grr, offset, length);
        if (pos >= 0) {
            ((ByteArrayValue)elements[pos]).resize(amount);
        }
    }

    public void subtractCountByte(byte _byte, int amount) {
        int pos = binarySearchByte(elements, 0, size, _byte);
        if (pos >= 0) {
            ((ByteArrayValue)elements[pos]).resize(amount);
        }
    }


    public int indexOf(byte[] grr) {
        // Returns the index on a hit, or -(insertion point + 1) on a miss.
        return binarySearch(elements, 0, size, grr);
    }

    public int indexOf(int offset, byte[] grr) {
        // Searches only from offset to the end, but the returned index still counts from the start
        // of the list.
        return binarySearch(elements, offset, size - offset, grr);
    }

    private static int binarySearch(Object[] array, int offset, int length, byte[] grr) {
        int low = offset;
        int high = offset + length - 1;

        while (low <= high) {
            int mid = (low + high) / 2;

            // A negative cmp means the probed entry sorts before grr, so the search moves right.
            int cmp = ((ByteArrayValue)array[mid]).compareBytes(grr);
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        // low is where grr would be inserted. Encoding it as -(low+1) keeps every miss negative,
        // even for insertion at index 0.
        return -(low + 1); // key not found.
    }

    private static int binarySearchRange(Object[] array, int offset, int length, byte[] grr, int grrOffset, int grrLength) {
        int low = offset;
        int high = offset + length - 1;

        while (low <= high) {
            int mid = (low + high) / 2;

            int cmp = ((ByteArrayValue)array[mid]).compareRange(grr, grrOffset,
                grrLength);
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        return -(low + 1); // key not found.
    }

    private static int binarySearchByte(Object[] array, int offset, int length, byte _byte) {
        int low = offset;
        int high = offset + length - 1;

        while (low <= high) {
            int mid = (low + high) / 2;

            int cmp = ((ByteArrayValue)array[mid]).compareByte(_byte);
            if (cmp < 0)
                low = mid + 1;
            else if (cmp > 0)
                high = mid - 1;
            else
                return mid; // key found
        }
        return -(low + 1); // key not found.
    }


    /** Creates an array of lists. */
    public static final ObjectList[] createArray(int amount, int capacity) {
        // Each slot gets its own empty list with the given capacity.
        ObjectList[] lists = new ObjectList[amount];
        for (int i=0; i<amount; i++) {
            lists[i] = new ObjectList(capacity);
        }
        return lists;
    }
}
