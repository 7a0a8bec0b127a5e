/*
 * Growable list of primitive ints that also meets the boxed AbstractObjectList contract by
 * converting through StreamUtil. Object-based methods box results with StreamUtil.box and turn
 * arguments into ints with StreamUtil.toIntValue. A SQLException from that conversion becomes -1
 * for lookups and removals, and an Error for add, insert and replace. Primitive methods such as
 * addValue, get3, removeAt2 and insertRange work directly on the values array, whose first size
 * slots hold the elements; size is inherited. Sorting, searching and set helpers delegate to
 * ArrayUtil and IntIntHashMap.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public class IntList extends com.dorlafen.global.AbstractObjectList implements Cloneable {

    @Override
    public Object[] toArray() {
        return ArrayUtil.boxRange(values, 0, size);
    }

    /**
     * dest needs at least size slots; any slots past size are left untouched.
     */
    @Override
    public void fillArray(Object[] dest) {
        for (int i = 0; i < size; ++i) {
            dest[i] = StreamUtil.box(values[i]);
        }
    }

    /**
     * Goes through get3, so a bad index throws IndexOutOfBoundsException before any boxing
     * happens.
     */
    @Override
    public Object get(int index) {
        return StreamUtil.box(get3(index));
    }

    /**
     * Delegates to replace, so a conversion failure surfaces as an Error and the old value is
     * discarded.
     */
    @Override
    public void set(int index, Object value) {
        replace(index, value);
    }

    @Override
    public Object takeAt(int index) {
        return StreamUtil.box(removeAt2(index));
    }

    @Override
    public void removeAt(int index) {
        removeAt2(index);
    }

    /**
     * Returns the index the value was removed from. It returns -1 both when the value is absent
     * and when the argument cannot be converted.
     */
    @Override
    public int removeObject(Object o) {
        try {
            return removeValue(StreamUtil.toIntValue(o, null));
        } catch (SQLException e) {
            return -1 ;
        }
    }

    @Override
    public int indexOf(Object o) {
        try {
            return ArrayUtil.indexOfRange(values, 0, size, StreamUtil.toIntValue(o, null));
        } catch (SQLException e) {
            return -1 ;
        }
    }

    @Override
    public int lastIndexOf(Object o) {
        // Follows the same rule as indexOf: an argument that cannot be converted reports -1, which
        // looks the same as not found.
        try {
            return ArrayUtil.lastIndexOfRange(values, 0, size, StreamUtil.toIntValue(o, null));
        } catch (SQLException e) {
            return -1 ;
        }
    }

    @Override
    public void add(Object o) {
        try {
            // The SQLException is rethrown as an unchecked Error that carries only the message, so
            // the original cause is dropped.
            addValue(StreamUtil.toIntValue(o, null));
        } catch (SQLException e) {
            throw new Error(e.getMessage()) ;
        }
    }

    @Override
    public void insert(int index, Object value) {
        try {
            insertValue(index, StreamUtil.toIntValue(value, null));
        } catch (SQLException e) {
            throw new Error(e.getMessage()) ;
        }
    }

    @Override
    public Object replace(int index, Object value) {
        try {
            return StreamUtil.box(replaceValue(index, StreamUtil.toIntValue(value, null)));
        } catch (SQLException e) {
            throw new Error(e.getMessage()) ;
        }
    }

    /**
     * Returns the live array, which may be longer than size and is replaced when the list grows.
     */
    public int[] getBackingArray() {
        return values;
    }

    public IntList() {
        this(16);
    }

    public IntList(final int initialCapacity) {
        values = new int[initialCapacity];
    }

    /**
     * Locks the source so its size and values are read together. The copy's capacity equals the
     * source size.
     */
    public IntList(final IntList other) {
        synchronized (other) {
            size = other.size;
            values = new int[size];
            System.arraycopy(other.values, 0, values, 0, size);
        }
    }

    /**
     * Starts with capacity equal to the array length, so copying the values in needs no growth. An
     * empty array gives capacity 0.
     */
    public IntList(final int[] values) {
        this(values.length);
        addAllArray(values);
    }

    /**
     * Builds a fresh list with its own array sized to the current size, without calling
     * Object.clone.
     */
    public Object clone() {
        IntList c = new IntList(size);
        System.arraycopy(values, 0, c.values, 0, size);
        c.size = size;
        return c;
    }

    private transient int values[];

    /**
     * Each slot gets its own list with the given capacity, so no two entries share storage.
     */
    public static final IntList[] createArray(final int entries,
                                              final int capacity) {
        final IntList[] result = new IntList[entries];
        for (int i = 0; i < entries; ++i) {
            result[i] = new IntList(capacity);
        }
        return result;
    }

    /**
     * Null or empty lists leave their slot null instead of producing an empty array.
     */
    public static final int[][] toIntArrays(final IntList[] lists) {
        final int[][] result = new int[lists.length][];
        for (int i = 0; i < lists.length; ++i) {
            if (lists[i] != null && lists[i].size() > 0) {
                result[i] = lists[i].toIntArray();
            }
        }
        return result;
    }

    public synchronized int[] toIntArray() {
        return ArrayUtil.copyRange(values, 0, size);
    }

    public synchronized int get3(final int index) {
        checkIndex(index);
        return values[index];
    }

    /**
     * On an empty list size() - 1 is -1, so get3 throws IndexOutOfBoundsException.
     */
    public int last() {
        return get3(size() - 1);
    }

    private void checkIndex(final int index) {
        if (index >= size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
                    + size);
        }
    }

    public synchronized void addValue(final int value) {
        ensureCapacity(size + 1);
        values[size++] = value;
    }


    /**
     * Moves the trailing elements one slot right, then fills the gap. With size 3 and position 0,
     * all three elements shift to slots 1..3.
     */
    public synchronized void insertValue(final int position, final int value) {
        ensureCapacity(size + 1);
        System.arraycopy(values, position, values, position + 1, size
                - position);
        values[position] = value;
        ++size;
    }

    /**
     * Returns the overwritten value so that replace can box it for the caller.
     */
    public synchronized int replaceValue(final int position, final int value) {
        final int old = values[position];
        values[position] = value;
        return old;
    }

    public void addAll(final IntList other) {
        insertRange(size, other.values, 0, other.size);
    }

    public void insertAll(final int position, final IntList other) {
        insertRange(position, other.values, 0, other.size);
    }

    public void addAllArray(final int[] values) {
        insertRange(size, values, 0, values.length);
    }


    /**
     * Unlike addValue and insertValue, this runs without the list lock. Example: size 5, position
     * 2, len 3 moves elements 2..4 to slots 5..7 and copies the source range into slots 2..4.
     */
    public void insertRange(final int position, final int[] others,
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
     * Removes only the first occurrence and returns its former index, or -1 if no element equals
     * value.
     */
    public synchronized int removeValue(final int value) {
        for (int i = 0; i < size; ++i) {
            if (value == values[i]) {
                removeAt2(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Shifts later elements left and returns the removed value. With size 4 and index 1, elements
     * 2 and 3 move to slots 1 and 2.
     */
    public synchronized int removeAt2(final int index) {
        checkIndex(index);
        final int old = values[index];
        final int numMoved = size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(values, index + 1, values, index, numMoved);
        }
        --size;
        return old;
    }

    /**
     * Only resets size; the old values stay in the array until they are overwritten.
     */
    @Override
    public synchronized void clear() {
        size = 0;
    }

    /**
     * Public here. The capacity grows to one and a half times the old plus one, or to minCapacity
     * if larger: 16 becomes 25, and a request for 100 from 16 gives 100.
     */
    public void ensureCapacity(final int minCapacity) {
        int oldCap = values.length;
        if (minCapacity > oldCap) {
            int newCap = ((oldCap * 3) / 2) + 1;
            if (newCap < minCapacity)
                newCap = minCapacity;
            values = ArrayUtil.growArray(values, 0, size, newCap);
        }
    }

    /**
     * Lists of equal size are equal when ArrayUtil.compareRanges returns 0 over their live ranges,
     * so capacity does not matter. Arguments that are not IntList fall back to the inherited
     * equals.
     */
    public boolean equals(final Object other) {
        if (other instanceof IntList) {
            final IntList otherList = (IntList) other;
            if (size == otherList.size) {
                return ArrayUtil.compareRanges(values, 0, size, otherList.values, 0, otherList.size) == 0;
            } else {
                return false;
            }
        } else {
            return super.equals(other);
        }
    }

    public synchronized boolean contains(final int value) {
        return ArrayUtil.containsRange(values, 0, size, value);
    }

    public synchronized int sortedIndexOf(final int value) {
        return ArrayUtil.indexOfSorted(values, 0, size, value);
    }

    public synchronized void reverse() {
        ArrayUtil.reverseRange(values, 0, size);
    }

    public synchronized void sort() {
        ArrayUtil.sortRange(values, 0, size);
    }

    /**
     * intersection reads a result of 0 or more as found, and compactUnique reads a negative result
     * as absent. Both call this only on a sorted range.
     */
    public synchronized int binarySearchSorted(final int value) {
        return ArrayUtil.binarySearch(values, 0, size, value);
    }

    /**
     * off and len are passed straight through and are not limited to size.
     */
    public synchronized int binarySearchRange(final int value, final int off, final int len) {
        return ArrayUtil.binarySearch(values, off, len, value);
    }

    /**
     * After sorting, j marks the end of the unique prefix and prev holds the last kept value.
     * Example: 3,1,3,2,1 sorts to 1,1,2,3,3 and compacts to 1,2,3 with size 3. Lists of size 0 or
     * 1 are only sorted.
     */
    public synchronized void sortAndDedupe() {
        ArrayUtil.sortRange(values, 0, size);
        if (size > 1) {
            int prev = values[0];
            int j = 1;
            for (int i = 1; i < size; ++i) {
                if (values[i] != prev) {
                    values[j++] = values[i];
                    prev = values[i];
                }
            }
            size = j;
        }
    }

    /**
     * Sorts a copy of the smaller list (left when the sizes tie) and binary-searches it for each
     * element of the other list. The result keeps the other list's order and its duplicates, and
     * neither input changes. Initial capacity is a fifth of the combined sizes, so sizes 40 and 60
     * give 20.
     */
    public static final IntList intersection(final IntList left, final IntList right) {
        IntList result = new IntList((left.size() + right.size()) / 5);
        if (left.size > right.size()) {
            final IntList rightClone = new IntList(right);
            rightClone.sort();
            for (int i = 0; i < left.size(); ++i) {
                if (rightClone.binarySearchSorted(left.get3(i)) >= 0) {
                    result.addValue(left.get3(i));
                }
            }
        } else {
            final IntList leftClone = new IntList(left);
            leftClone.sort();
            for (int i = 0; i < right.size(); ++i) {
                if (leftClone.binarySearchSorted(right.get3(i)) >= 0) {
                    result.addValue(right.get3(i));
                }
            }
        }
        return result;
    }

    /**
     * Builds the IntIntHashMap from the live range only.
     */
    public IntIntHashMap toSet() {
        return IntIntHashMap.fromIntRange(values, 0, size);
    }

    // Appends the distinct values in sorted order after the current ones, then drops the originals.
    public void compactUnique() {
        // oldSize is captured before the loop, so only the original elements are scanned while
        // insertions keep raising size. The final removeRange shifts the new block down to index
        // 0.
        int oldSize = size;
        for (int i = 0; i < oldSize; ++i) {
            int pos = ArrayUtil.binarySearch(values, oldSize, size - oldSize, values[i]);
            if (pos < 0) {
                insertValue(-1 - pos, values[i]);
            }
        }
        removeRange(0, oldSize);
    }

    /**
     * Removes the elements from left up to, but not including, right. Example: size 5, left 0,
     * right 2 moves elements 2..4 to slots 0..2 and leaves size 3.
     */
    public void removeRange(final int left, final int right) {
        final int restSize = size - right;
        System.arraycopy(values, right, values, left, restSize);
        size -= right - left;
    }

    /**
     * Nothing is cleared, so slots between the old and new size keep whatever the array holds.
     */
    public void setSize(final int i) {
        if (values.length < i) {
            ensureCapacity(i);
        }
        size = i;
    }

    /**
     * Produces bracketed, comma-separated values with no spaces, such as [1,2,3]. The buffer is
     * presized at five chars per element.
     */
    public String toString() {
        final StringBuffer sb = new StringBuffer(size * 5);
        sb.append('[');
        for (int i = 0; i < size; ++i) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        sb.append(']');
        return sb.toString();
    }

}
