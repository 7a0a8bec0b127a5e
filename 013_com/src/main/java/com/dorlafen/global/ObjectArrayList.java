package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

/**
 * This is an implementation of <code>AbstractObjectList</code> that uses
 * an array internally to store the object references.
 */
public class ObjectArrayList extends AbstractObjectList implements DeepCloneable, Serializable {
	
	private static final long serialVersionUID = 1L;

    /** The object references for the list. */
    protected transient Object[] elements;


    /**
     * Creates an empty <code>ObjectArrayList</code> with the default
     * initial capacity.
     */
    public ObjectArrayList() {
        this(10);
    }

    /**
     * Creates an empty <code>ObjectArrayList</code> with the specified
     * initial capacity.
     *
     * @param capacity the initial capacity to allocate for elements
     */
    public ObjectArrayList(int capacity) {
        // A negative capacity throws NegativeArraySizeException from the array allocation.
        this.elements = new Object[capacity];
    }

    /**
     * Creates an <code>ObjectArrayList</code> from an array of objects.
     *
     * @param os a source array from which to populate the list
     */
    public ObjectArrayList(Object[] os) {
        this.elements = new Object[os.length];
        appendArray(os, 0);
    }

  
    /**
     * Creates an <code>ObjectArrayList</code> with the specified size.
     * The actual elements in the array will be set to null, and the
     * <code>size()</code> value will be equal to the given size.
     *
     * @param size the initial size of the list, which will be filled
     *             with nulls
     */
    public static ObjectArrayList withSize(int size) {
        // Capacity equals size, so every exposed slot is a fresh null.
        ObjectArrayList list = new ObjectArrayList(size);
        list.size = size;
        return list;
    }

    /**
     * Compares this <code>ObjectArrayList</code> to another list for equality.
     *
     * @param o the object to compare to this list
     * @return <code>true</code> if the specified object is another
     *         <code>ObjectArrayList</code>, and the two lists are object-wise
     *         equal
     */
	@Override
	public boolean equals(Object o) {
        // Any match reported by the inherited check is accepted before the element-wise
        // comparison.
        if (super.equals(o))
            return true;

        if ((o instanceof ObjectArrayList) == false)
            return false;

        ObjectArrayList other = (ObjectArrayList) o;

        if (size != other.size)
            return false;

        for (int i = 0; i < size; i++) {
            // Weak references are unwrapped before comparing, so a cleared reference compares as
            // null.
            Object currentValue = (elements[i] instanceof WeakReference) ?
                    ((WeakReference) elements[i]).get() : elements[i];
            Object otherValue = (other.elements[i] instanceof WeakReference) ?
                    ((WeakReference) other.elements[i]).get() : other.elements[i];
            if (ObjectUtil.equalValues(currentValue, otherValue, false) == false)
                return false;
        }

        return true;
    }

    /**
     * Returns the index in this list of the first occurrence of the
     * specified element, or -1 if this list does not contain this
     * element.
     *
     * @param o the element to search for
     * @return the index in this list of the first occurrence of the
     *         specified element, or -1 if this list does not contain
     *         this element
     */
	@Override
	public int indexOf(Object o) {
        return indexOfFrom(o, 0);
    }

    /**
     * Returns the index of the first occurrence of the
     * specified element, starting at a given index, or -1 if this list doesn't contain this
     * element at or after the specified index.
     *
     * @param o     the element to search for
     * @param from the index at which to start searching
     * @return the index of the first occurrence of the
     *         specified element, starting at a given index, or -1 if this
     *         list does not contain this element
     */
    public int indexOfFrom(Object o, int from) {
        // A negative start is treated as 0. A start at or past size finds nothing and returns -1.
        if (from < 0)
            from = 0;

        for (int i = from; i < size; i++) {
            Object value = (elements[i] instanceof WeakReference) ?
                    ((WeakReference) elements[i]).get() : elements[i];
            if (ObjectUtil.equalValues(value, o, false))
                return i;
        }

        return -1;
    }

    /**
     * Returns the index in this list of the last occurrence of the
     * specified element, or -1 if this list does not contain this
     * element.
     *
     * @param o the element to search for
     * @return the index in this list of the last occurrence of the
     *         specified element, or -1 if this list does not contain
     *         this element
     */
	@Override
	public int lastIndexOf(Object o) {
        for (int i = size - 1; i >= 0; i--) {
            // A WeakReference element is compared by its referent, as indexOfFrom compares it.
            Object value = (elements[i] instanceof WeakReference) ?
                    ((WeakReference) elements[i]).get() : elements[i];
            if (ObjectUtil.equalValues(o, value, false))
                return i;
        }

        return -1;
    }

    /**
     * Creates a shallow copy of this <code>ObjectArrayList</code>.
     *
     * @see java.lang.Object#clone()
     */
	@Override
	public Object clone() {
        ObjectArrayList newList = new ObjectArrayList(size);
        // Shallow copy: only the used slots are copied, and the new array has no spare capacity.
        System.arraycopy(elements, 0, newList.elements, 0, size);
        newList.size = size;
        return newList;
    }

    /**
     * Creates a deep copy of this <code>ObjectArrayList</code>.
     *
     * @see com.dorlafen.global.DeepCloneable#deepClone()
     */
	@Override
	public Object deepClone() {
        ObjectArrayList newList = new ObjectArrayList(size);
        for (int i = 0; i < size; i++)
            newList.elements[i] = ObjectUtil.deepCopy(elements[i]);
        newList.size = size;
        return newList;
    }

    /**
     * Returns an array containing a copy of the elements of this list.
     *
     * @return an array containing a copy of the elements of this list
     */
	@Override
	public Object[] toArray() {
        Object[] os = new Object[size];
        copyTo(os);
        return os;
    }

    /**
     * Copies the elements of this list into the given array.
     *
     * @param os the array to copy into
     */
	@Override
	public void copyTo(Object[] os) {
        // The target must hold at least size slots or arraycopy throws.
        System.arraycopy(elements, 0, os, 0, size);
    }

    /**
     * Returns the element at the specified position in this list.
     *
     * @param index the index of the element to return
     * @return the element at the specified position in this list
     * @throws IndexOutOfBoundsException if the index is out of range
     *                                   (<code>index &lt; 0 || index &gt;= size()</code>)
     */
	@Override
    public Object get(int index) {
        checkIndex(index);
        return elements[index];
    }


    public Object set(int index, Object element) {
        checkIndex(index);
        Object old = elements[index];
        elements[index] = element;
        return old;
    }

	@Override
	public void assign(int index, Object element) {
        checkIndex(index);
		elements[index] = element;
    }

    /**
     * Adds a value to the end of the list.
     * Performance note: If the list contains <code>n</code> items, this method's
     * time is O(1) in the best case and O(n) in the worst case.
     *
     * @param element the value to add
     */
	@Override
	public void add(Object element) {
        // Capacity is ensured before the write, so slot size always exists.
        ensureCapacity(size + 1); /* runs in O(n+1) time w/ amort. O(1) */
        elements[size] = element;
        size++;
    }

    /**
     * Adds several copies of the same value to this list,
     * starting at position <code>size()</code>.
     *
     * @param count   the number of copies to make
     * @param element the value to add
     */
	@Override
	public void appendCopies(int count, Object element) {
        // A count of zero or less adds nothing.
        if (count > 0) {
            ensureCapacity(size + count);

            for (int i = 0; i < count; i++) {
                elements[size] = element;
                size++;
            }
        }
    }

    /**
     * Appends a range of the values in another <code>ObjectArrayList</code> to
     * this list, starting at position <code>size()</code>.
     *
     * @param slice a list of values to append to this list
     * @param from the index in the source list to start copying
     * @param n the maximum number of items to copy to this list
     */
	@Override
	public void appendSlice(ObjectArrayList slice, int from, int n) {
        // n is clipped to what the slice holds after from. With slice size 5, from 3 and n 10,
        // only 2 values are copied.
        if (n > (slice.size - from))
            n = slice.size - from;

        insertArray(size, slice.elements, from, n);
    }

    /**
     * Appends all of the values in another <code>ObjectArrayList</code> to
     * this list, starting at position <code>size()</code>.
     *
     * @param otherList a list of values to append to this list
     */
	@Override
	public void appendAll(ObjectArrayList otherList) {
         insertArray(size, otherList.elements, 0, otherList.size);
    }

    /**
     * Inserts all of the values in another <code>ObjectArrayList</code> to
     * this list, starting at a given index.
     *
     * @param index the index at which to start inserting values
     * @param otherList a list of values to insert into this list
     */
	@Override
	public void insertAll(int index, ObjectArrayList otherList) {
         insertArray(index, otherList.elements, 0, otherList.size);
    }

    /**
     * Returns a new list containing values copied from a given portion of this
     * list.
     *
     * @param from the index to start copying from
     * @param to the index after the last item to copy
     * @return a new <code>ObjectArrayList</code> containing the items from this
     *         list, starting at <code>from</code> and ending just before
     *         <code>to</code>. The new list does not share this list's
     *         array, only the object references in it.
     */
	@Override
	public ObjectArrayList subList(int from, int to) {
        if (from < 0)
            from = 0;

        // to is capped at size.
        if (to > size)
            to = size;

        ObjectArrayList newList = new ObjectArrayList(to - from);
        newList.insertArray(0, this.elements, from, to - from);
        return newList;
    }

    /**
     * Copies all of the given array's values into this list, starting
     * at the specified index.
     *
     * @param values the array to copy into this list
     * @param from   the index at which to start copying from the source array
     */
    public void appendArray(Object[] values, int from) {
        insertArray(size, values, from, values.length - from);
    }

    /**
     * Copies values from an array into this list, starting at the
     * specified index of the list.
     * Shifts the element currently at that position (if any) and any
     * subsequent elements to the right.
     *
     * @param index  the index of the list at which to start inserting items
     * @param values a source array whose values will be copied into the list
     * @param from   the index of the source array from which to start copying
     * @param n      the number of elements to copy from the source array
     * @throws IndexOutOfBoundsException if the specified index is out of range
     *                                   (<code>index &lt; 0 || index &gt; size()</code>)
     */
	@Override
	public void insertArray(int index, Object[] values, int from, int n) {
        if ((index > size) || (index < 0))
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " +
                                                size);

        // Capacity is grown first. Then the tail is shifted right by n, and only then are the new
        // values copied into the gap. Reversing the two copies would overwrite the tail.
        ensureCapacity(size + n);
        System.arraycopy(elements, index, elements, index + n, size - index);
        System.arraycopy(values, from, elements, index, n);
        size += n;
    }


    /**
     * Inserts an element at a given position in the list.
     *
     * @param index   the index in the array at which to insert the new element
     * @param element the value to insert in the array
     */
	@Override
	public void insert(int index, Object element) {
        if ((index > size) || (index < 0))
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " +
                                                size);

        ensureCapacity(size + 1); /* runs in O(n) time w/ amort. O(1) */
        // Opens a one-slot gap at index. When index == size nothing moves and this is an append.
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = element;
        size++;
    }

    /**
     * Removes an element from the array at the given position.
     * Performance note: This method's worst-case runtime is O(n).
     *
     * @param index the index of the element to remove
     * @throws IndexOutOfBoundsException if the specified index is out of range
     *                                   (<code>index &lt; 0 || index &gt;= size()</code>)
     */
    public Object removeAt(int index) {
        checkIndex(index);
		Object oldValue = elements[index];
        int n = size - index - 1;

        if (n > 0)
            System.arraycopy(elements, index + 1, elements, index, n);

        // Size is decremented before clearing, so the vacated last slot is nulled and holds no
        // reference to a removed value.
        elements[--size] = null;

		return oldValue;
    }

	@Override
	public void deleteAt(int index) {
        checkIndex(index);
        int n = size - index - 1;

        if (n > 0)
            System.arraycopy(elements, index + 1, elements, index, n);

        elements[--size] = null;
    }

    /**
     * Removes the first occurrence of the specified element in this list.
     * Performance note: This method's worst-case runtime is O(n).
     *
     * @param o the Object to look for in the list
     * @return <code>true</code> if the Object was found and removed,
     *         <code>false</code> otherwise
     */
	@Override
	public boolean remove(Object o) {
        int i = indexOf(o);

        if (i < 0) /* check the index */
            return false;

        deleteAt(i);
        return true;
    }

    /**
     * Removes all elements from this list.
     */
	@Override
	public void clear() {
        // Used slots are nulled to drop their references. Capacity is kept.
        if (size > 0) {
            for (int i = 0; i < size; i++)
                elements[i] = null;

            size = 0;
        }
    }

    /**
     * Sets list size to a new value, growing the capacity if needed.
     *
     * @param size the new size of the list
     */
	@Override
	public void setSize(int size) {
        // Only grows the array. The size is then set without touching slot contents.
        if (this.elements.length < size)
		    ensureCapacity(size);

        this.size = size;
    }

    private void checkIndex(int i) {
        if ((i >= size) || (i < 0))
            throw new IndexOutOfBoundsException("Index: " + i + ", Size: " +
                                                size);
    }

    /**
     * Pre-allocates extra space for this list.
     *
     * @param size the amount of capacity to prepare the list for
     */
	@Override
	public void ensureCapacity(int size) {
        if (size > elements.length) { /* grow by 50% */
            // Grows to 1.5 times plus one, or to the requested size if that is larger. A capacity
            // of 10 becomes 16, and a capacity of 0 becomes 1.
            int newSize = elements.length * 3 / 2 + 1;

            if (newSize < size)
                newSize = size;

            elements = ArraySearch.copyOf(
                    elements, 0, this.size, newSize);
        }
    }

    /**
     * Custom serialization method; writes only the used part of the array.
     *
     * @param out the <code>ObjectOutputStream</code> to write to
     * @throws IOException if an error occurs during serialization
     */
    private synchronized void writeObject(ObjectOutputStream out)
            throws IOException {
        // Only size and the used slots are written, so capacity is not preserved.
        out.writeInt(size);

        for (int i = 0; i < size; i++)
            out.writeObject(elements[i]);
    }

    /**
     * Custom deserialization method. Used to read back objects that
     * were previously serialized using the <code>writeObject()</code> method.
     *
     * @param in the <code>ObjectInputStream</code> object to read from
     * @throws IOException if a deserialization error occurs
     */
    private synchronized void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        size = in.readInt();
        // After reading, capacity equals size exactly. An empty list comes back with capacity 0,
        // which the +1 in ensureCapacity handles.
        elements = new Object[size];

        for (int i = 0; i < size; i++)
            elements[i] = in.readObject();
    }


    public void extend(ObjectArrayList otherList) {
        insertArray(size, otherList.elements, 0, otherList.size);
    }

    /**
     * Inserts each element of <code>otherList</code> that a binary search
     * does not find in this list.
     */
    public void addUnique(boolean sorted, ObjectArrayList otherList, String collation)
            throws SQLException {
        // With sorted true the list is first rebuilt by removeDuplicates, which leaves it ordered
        // by the collation. Either way the binary searches below need an ordered list.
        if (sorted)
            removeDuplicates(collation);

        for (int i = 0; i < otherList.size; i++) {
            int j = binarySearch(otherList.elements[i], collation);
            // A negative result j is taken as insertion point -1 - j, so j = -3 inserts at slot 2
            // and keeps the order.
            if (j < 0)
                insert(-1 - j, otherList.elements[i]);
        }
    }



    /**
     * Replaces the contents with the elements of this list found in
     * <code>otherList</code>, followed by the elements of
     * <code>otherList</code> found in this list.
     */
    public void intersectWith(ObjectArrayList otherList, String collation) {
        // New results are appended after the original elements, which stay in slots 0 to
        // origSize-1 until the final removeRange drops them.
        int origSize = this.size;

        for (int i = 0; i < origSize; i++) {
            if (findIndex(otherList.elements, 0, otherList.size,
                          this.elements[i], collation) >= 0)
                this.add(this.elements[i]);
        }

        for (int i = 0; i < otherList.size; i++) {
            // The search is limited to the original elements so that values appended by the first
            // loop are not matched.
            if (findIndex(this.elements, 0, origSize, otherList.elements[i],
                          collation) >= 0)
                this.add(otherList.elements[i]);
        }

        removeRange(0, origSize);
    }


    /**
     * Keeps only the elements that a binary search finds for some element
     * of <code>otherList</code>.
     */
    public void retainAll(boolean isOrdered, ObjectArrayList otherList, String collation)
            throws SQLException {
        if (isOrdered)
            removeDuplicates(collation);

        int origSize = this.size;
        // Each element of otherList marks at most the one slot its binary search returns. Equal
        // elements in this list are therefore kept only once.
        boolean[] keep = new boolean[origSize];

        for (int i = 0; i < otherList.size; i++) {
            int j = ArraySearch.binarySearch(
                    this.elements, 0, origSize, otherList.elements[i], collation);
            if (j >= 0)
                keep[j] = true;
        }

        // Kept elements are appended in their original order, then the originals are removed.
        for (int i = 0; i < origSize; i++) {
            if (keep[i])
                this.add(this.elements[i]);
        }

        removeRange(0, origSize);
    }



    /**
     * Removes the elements that also occur in <code>otherList</code>.
     */
    public void removeAll(ObjectArrayList otherList, String collation) {
        int newSize = 0;

        // Compacts in place. Survivors move down to newSize, which never passes i, so no unread
        // element is overwritten.
        for (int i = 0; i < this.size; i++) {
            // findIndex skips elements whose comparison throws. An element that fails every
            // comparison counts as not found and is kept.
            if (findIndex(otherList.elements, 0, otherList.size,
                          this.elements[i], collation) < 0)
                this.elements[newSize++] = this.elements[i];
        }

        removeRange(newSize, this.size);
    }


    /**
     * Removes the elements that a binary search finds for some element
     * of <code>concatList</code>.
     */
    public void removeMatching(boolean isOrdered, ObjectArrayList concatList, String collation)
            throws SQLException {
        if (isOrdered)
            removeDuplicates(collation);

        int origSize = this.size;
        // Flags are indexed by the position the binary search returns, so each element of
        // concatList removes at most one slot.
        boolean[] removeThis = new boolean[origSize];

        for (int i = 0; i < concatList.size; i++) {
            int j = ArraySearch.binarySearch(
                    this.elements, 0, origSize, concatList.elements[i], collation);
            if (j >= 0)
                removeThis[j] = true;
        }

        for (int i = 0; i < origSize; i++)
            if (removeThis[i] == false)
                this.add(this.elements[i]);

        removeRange(0, origSize);
    }


    /**
     * Rebuilds the list so that each element appears once, placed by
     * binary search.
     */
    public void removeDuplicates(String collation)
            throws SQLException {
        int origSize = this.size;

        // Each original element is searched only in the region appended after origSize, which is
        // kept ordered by inserting at the insertion point. Equal elements after the first are
        // skipped.
        for (int i = 0; i < origSize; i++) {
            int j = ArraySearch.binarySearch(
                    this.elements, origSize, this.size - origSize,
                    this.elements[i], collation);
            if (j < 0)
                insert(-1 - j, this.elements[i]);
        }

        // Drops the originals, leaving the ordered, duplicate-free copies.
        removeRange(0, origSize);
    }

    // Linear search; elements whose comparison fails are skipped.
    private static final int findIndex(Object[] a, int start, int length,
                                       Object dst, String collation) {
        // Returns the index within a, not relative to start.
        int end = start + length;
        for (int i = start; i < end; i++) {
            try {
                int j = ArraySearch.compare(a[i], dst, collation);
                if (j == 0)
                    return i;
            } catch (java.sql.SQLException e) {
            }
        }

        return -1;
    }

    /**
     * Removes a range of items from this list.
     * <p/>
     * It shifts items in the array just once, then clears the freed
     * slots at the end.
     *
     * @param from the index of the first item to remove
     * @param to   the index after the last item to remove
     */
    public void removeRange(int from, int to) {
        // Requires from <= to <= size. For size 5, removeRange(1, 3) moves the 2 elements at slots
        // 3 and 4 down to slot 1, then nulls slots 3 and 4, leaving size 3.
        int n = size - to;
        System.arraycopy(this.elements, to, this.elements, from, n);

        int newSize = size - (to - from);
        while (size != newSize)
            elements[--size] = null;
    }

    public Object[] extractRange(int from, int to) {
        int n = size - to;
        int l = to - from;
        Object[] temp = new Object[l];
        // The removed range is copied out before the shift, because the shift overwrites it.
        System.arraycopy(this.elements, from, temp, 0, l);
        System.arraycopy(this.elements, to, this.elements, from, n);

        int newSize = size - l;
        while (size != newSize)
            elements[--size] = null;

        return temp;
    }

    public static final ObjectArrayList[] createArrays(int n, int lsize) {
        ObjectArrayList[] newlists = new ObjectArrayList[n];
        // Creates n separate lists, each with capacity lsize and size 0.
        for (int i = 0; i < n; i++)
            newlists[i] = new ObjectArrayList(lsize);
        return newlists;
    }

    public void sort()
            throws SQLException {
        // Sorts the used slots only, with a null collation.
        ArraySearch.sort(this.elements, 0, size, null);
    }

    /**
     * Sorts all of the rows in this list, based on the values in some
     * columns, in ascending order for every key.
     *
     * @param keys   an array of key columns to use for sorting
     * @param collation the name of the collation to use for sorting
     * @throws SQLException if the sort fails
     */
	@Override
	public void sortByIndexes(int[] keys, String collation)
            throws SQLException {
        // A fresh boolean array is all false, so every key sorts ascending.
        sortByIndexes(keys, new boolean[keys.length], collation);
    }

    /**
     * Sorts all of the rows in this list, based on the values in some
     * columns. The specified columns will be used as sort keys, and
     * all rows will be sorted in order of the keys. Ascending or
     * descending order can be specified separately for each column.
     *
     * @param keys       an array of key columns to use for sorting
     * @param descending an array of booleans specifying sort order
     * @param collation     the name of the collation to use for sorting
     * @throws SQLException if the sort fails
     */
    public void sortByIndexes(int[] keys, boolean[] descending, String collation)
            throws SQLException {
        ArraySearch.sort(this.elements, 0, size, keys, descending, collation);
    }

	@Override
	public boolean addIfAbsent(Object value, String collation)
            throws SQLException {
        // Requires the list to be ordered by the same collation. A negative i places the value at
        // -1 - i.
        int i = binarySearch(value, collation);
        boolean added = false;
        if (i < 0) {
            insert(-1 - i, value);
            added = true;
        }
        return added;
    }

	@Override
	public int binarySearch(Object dst, String collation)
            throws SQLException {
        // Searches only the used slots, 0 to size-1.
        return ArraySearch.binarySearch(
                this.elements, 0, this.size, dst, collation);
    }

	@Override
	protected void swap(int i, int j) {
        Object temp = this.elements[i]; // swap the two elements
        this.elements[i] = this.elements[j];
        this.elements[j] = temp;
    }

	@Override
	protected int compareElements(int i, int j, String collation)
            throws SQLException {
        return ArraySearch.compare(this.elements[i], this.elements[j], collation);
    }

	@Override
	public int compareAt(int i, Object dst, String collation)
            throws SQLException {
        return ArraySearch.compare(this.elements[i], dst, collation);
    }

	@Override
	protected int compareByKeys(int i, int j, int[] keys, boolean[] descending, String collation)
            throws SQLException {
        return ArraySearch.compare(
                this.elements[i], this.elements[j], keys, descending, collation);
    }

	@Override
	protected int compareByKeys(int i, Object row2, int[] keys, boolean[] descending, String collation)
            throws SQLException {
        return ArraySearch.compare(
                this.elements[i], row2, keys, descending, collation);
    }
}
