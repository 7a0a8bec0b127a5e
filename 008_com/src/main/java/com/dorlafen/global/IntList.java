/*
 * Growable list of primitive ints that also serves the object-based API of AbstractObjectList. It
 * boxes values on the way out and converts incoming values through ValueConverter.toInt. The live
 * count is the inherited count field and the data sits in values; ensureCapacity grows the array,
 * and removals shift the tail down. Lookups return -1 when their argument cannot be converted,
 * while append, insert, set and replace throw an Error. It also offers set-like helpers for
 * sorting, binary search, duplicate removal and intersection.
 */
package com.dorlafen.global;

import java.sql.SQLException;

public class IntList  extends AbstractObjectList implements Cloneable {
   /**
    * Backing array, of which only the first count slots are live. getValues returns it as is.
    */
   private transient int[] values;

    /**
     * Boxes only the live range.
     */
    public Object[] toArray() {
        return ArrayUtil.boxIntRange(this.values, 0, this.count);
    }

    /**
     * target must have at least count slots.
     */
    public void fillArray(Object[] target) {
        for (int i = 0; i < this.count; i++) {
            target[i] = ValueConverter.boxInt(this.values[i]);
        }
    }

    public Object get(int index) {
        return ValueConverter.boxInt(at(index));
    }

    public void set(int index, Object value) {
        replace(index, value);
    }

    public Object removeAndGet(int index) {
        return ValueConverter.boxInt(removeIntAt(index));
    }

    public void removeAt(int index) {
        removeIntAt(index);
    }

    public int indexOf(Object value) {
        try {
            return removeValue(ValueConverter.toInt(value, null));
        } catch (SQLException ex) {
        }
        return -1;
    }

    /**
     * Plain lookup of the converted value. Returns -1 when the value is absent or cannot be
     * converted.
     */
    public int indexOf2(Object value) {
        try {
            return indexOfInt(ValueConverter.toInt(value, null));
        } catch (SQLException ex) {
        }
        return -1;
    }

    /**
     * Uses the same conversion rule but searches back from the end of the live range.
     */
    public int lastIndexOf(Object value) {
        try {
            return ArrayUtil.lastIndexOfIntRange(this.values, 0, this.count, ValueConverter.toInt(value, null));
        } catch (SQLException ex) {

        }
        return -1;
    }

    /**
     * A conversion failure is rethrown as an Error that carries only the SQLException's message.
     */
    public void append(Object value) {
        try {
            addInt(ValueConverter.toInt(value, null));
        } catch (SQLException ex) {
            throw new Error(ex.getMessage());
        }
    }

    public void insert(int index, Object value) {
        try {
            insertInt(index, ValueConverter.toInt(value, null));
        } catch (SQLException ex) {
            throw new Error(ex.getMessage());
        }
    }

    public Object replace(int index, Object value) {
        try {
            return ValueConverter.boxInt(replaceInt(index, ValueConverter.toInt(value, null)));
        } catch (SQLException ex) {
            throw new Error(ex.getMessage());
        }
    }

    public int[] getValues() {
        return values;
    }

    public IntList() {
        this(16);
    }

    public IntList(int capacity) {
        values = new int[capacity];
    }

    public IntList(IntList obj) {
        synchronized(obj) {
            this.count = obj.count;
            this.values = new int[this.count];
            System.arraycopy(obj.values, 0, this.values, 0, this.count);
        }
    }

    /**
     * Adopts the given array without copying, so writes made through either side are seen by both.
     * The list starts full, so the first add grows it.
     */
    public IntList(int[] data) {
        this.count = data.length;
        this.values = data;
    }

    /**
     * Creates a new list with capacity equal to count and its own copy of the live values.
     */
    public Object clone() {
        IntList newObj = new IntList(count);

        System.arraycopy(this.values, 0, newObj.values, 0, this.count);

        newObj.count = this.count;
        return newObj;
    }

    public static final IntList[] createArrays(int count, int initCapacity) {
        IntList[] result = new IntList[count];

        for (int i = 0; i < count; i++) {
            result[i] = new IntList(initCapacity);
        }

        return result;
    }

    /**
     * A null or empty list leaves a null entry in the result, not an empty array.
     */
    public static final int[][] toIntArrays(IntList[] arrays) {
        int[][] result = new int[arrays.length][];

        for (int i = 0; i < arrays.length; i++) {
            if ((arrays[i] != null) && (arrays[i].size() > 0)) {
                result[i] = arrays[i].toIntArray();
            }
        }

        return result;
    }

    public synchronized int[] toIntArray() {
        return ArrayUtil.subInts(this.values, 0, this.count);
    }

    public synchronized int at(int index) {
        checkIndex(index);
        return this.values[index];
    }

    private void checkIndex(int index) {
        if (index >= this.count || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
        }
    }

    public synchronized void addInt(int value) {
        ensureCapacity(this.count + 1);
        values[this.count++] = value;
    }

    /**
     * Values from index to count-1 shift right by one before the new value is stored. arraycopy
     * throws IndexOutOfBoundsException when index lies outside 0..count.
     */
    public synchronized void insertInt(int index, int value) {
        ensureCapacity(this.count + 1);
        System.arraycopy(values, index, values, index + 1, this.count - index);
        values[index] = value;
        this.count += 1;
    }

    /**
     * Returns the value it overwrote, which replace boxes for the object API.
     */
    public synchronized int replaceInt(int index, int value) {
        int oldValue = this.values[index];
        this.values[index] = value;
        return oldValue;
    }

    public void addAll(IntList value) {
        insertRange(this.count, value.values, 0, value.count);
    }

    public void insertAll(int index, IntList value) {
        insertRange(index, value.values, 0, value.count);
    }

    public void addAllInts(int[] value) {
        insertRange(this.count, value, 0, value.length);
    }

    /**
     * index == count is allowed and appends. The tail shifts right by len, then
     * value[offset..offset+len) is copied into the gap. addAll, insertAll and addAllInts all go
     * through here.
     */
    public void insertRange(int index, int[] value, int offset, int len) {
        if (index > this.count || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.count);
        }

        ensureCapacity(this.count + len);
        System.arraycopy(values, index, values, index + len, this.count - index);
        System.arraycopy(value, offset, values, index, len);
        this.count += len;
    }

    /**
     * Removes the first match and returns the index it had, or -1 when there is none.
     */
    public synchronized int removeValue(int value) {
        for (int i = 0; i < this.count; i++) {
            if (value == this.values[i]) {
                removeIntAt(i);
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns the removed value; later values shift left by one slot.
     */
    public synchronized int removeIntAt(int index) {
        checkIndex(index);

        int retVal = values[index];
        int numMoved = this.count - index - 1;
        if (numMoved > 0) {
            System.arraycopy(values, index + 1, values, index, numMoved);
        }

        this.count -= 1;
        return retVal;
    }

    public synchronized void clear() {
        this.count = 0;
    }

    /**
     * Grows by half plus one, or to minCapacity when that is larger: capacity 16 needing 17
     * becomes 25, and capacity 0 needing 1 becomes 1.
     */
    public void ensureCapacity(int minCapacity) {
        int oldCapacity = values.length;
        if (minCapacity > oldCapacity) {
            int newCapacity = oldCapacity * 3 / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }

            values = ArrayUtil.copyIntsRange(values, 0, this.count, newCapacity);
        }
    }

    /**
     * Two IntLists are equal when their counts match and ArrayUtil reports their live ranges
     * equal; capacity is ignored. Other objects fall back to AbstractObjectList's equals.
     */
    public boolean equals(Object o) {
        if ((o instanceof IntList)) {
            IntList intList = (IntList)o;
            if (this.count == intList.count) {
                return ArrayUtil.compareIntsRanges(this.values, 0, this.count, intList.values, 0, intList.count) == 0;
            }
            return false;
        }
        return super.equals(o);
    }

    public synchronized boolean contains(int value) {
        return ArrayUtil.containsIntRange(this.values, 0, this.count, value);
    }

    public synchronized int indexOfInt(int value) {
        return ArrayUtil.indexOfIntRange(this.values, 0, this.count, value);
    }

    public synchronized void reverse() {
        ArrayUtil.reverseInts(this.values, 0, this.count);
    }

    public synchronized void sort() {
        ArrayUtil.sortIntRange(this.values, 0, this.count);
    }

    /**
     * The live range must be sorted, for example by sort(), for the result to be meaningful.
     */
    public synchronized int binarySearch(int value) {
        return ArrayUtil.binarySearchIntRange(this.values, 0, this.count, value);
    }

    public synchronized int binarySearchRange(int value, int fromIndex, int toIndex) {
        return ArrayUtil.binarySearchIntRange(this.values, fromIndex, toIndex, value);
    }

    /**
     * Sorts first so equal values sit together, then compacts in place: [3,1,3,2] sorts to
     * [1,2,3,3] and ends as [1,2,3] with count 3. A list of zero or one element is only sorted.
     */
    public synchronized void removeDuplicates() {
        ArrayUtil.sortIntRange(this.values, 0, this.count);

        if (this.count > 1) {
            int value = values[0];
            int last = 1;
            for (int i = 1; i < this.count; i++) {
                if (this.values[i] != value) {
                    values[(last++)] = values[i];
                    value = values[i];
                }
            }
            this.count = last;
        }
    }

    /**
     * Sorts a copy of y when x is longer, otherwise a copy of x, then walks the other list and
     * binary-searches each value. The result keeps the walked list's order and its duplicates:
     * x=[5,2,5] and y=[5,7] give [5,5]. Neither input changes. The starting capacity here is
     * (3+2)/5 = 1.
     */
    public static final IntList intersection(IntList x, IntList y) {
        IntList result = new IntList((x.size() + y.size()) / 5);

        if ((x.count > y.size())) {
            IntList t = new IntList(y);
            t.sort();

            for (int i = 0; i < x.size(); i++) {
                if (t.binarySearch(x.at(i)) >= 0) result.addInt(x.at(i));
            }

        } else {

            IntList t = new IntList(x);
            t.sort();

            for (int i = 0; i < y.size(); i++) {
                if (t.binarySearch(y.at(i)) >= 0) result.addInt(y.at(i));
            }
        }

        return result;
    }



    public IntHashMap toBitSet() {
        return IntHashMap.fromIntsRange(this.values, 0, this.count);
    }

    public void merge() {

        int iCount = this.count;
        for (int i = 0; i < iCount; i++) {
            int idx = ArrayUtil.binarySearchIntRange(this.values, iCount, this.count - iCount, this.values[i]);
            if (idx < 0) {
                this.insertInt(-1 - idx, values[i]);
            }
        }

        removeRange(0, iCount);

    }

    /**
     * Moves the elements from toIndex onward down to fromIndex and reduces count by toIndex -
     * fromIndex. With count 5, removeRange(1,3) keeps elements 0, 3 and 4.
     */
    public void removeRange(int fromIndex, int toIndex) {
        int numMoved = this.count - toIndex;
        System.arraycopy(values, toIndex, values, fromIndex, numMoved);

        this.count -= toIndex - fromIndex;
    }

    /**
     * Raising the size keeps whatever the array already holds in the new slots.
     */
    public void setSize(int newSize) {

        if (values.length < newSize) {
            ensureCapacity(newSize);
        }

        this.count = newSize;
    }
}
