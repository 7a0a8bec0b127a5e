package com.dorlafen.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * List backed by a growable Object array. Only slots below size hold elements; slots from size up
 * to elements.length are spare capacity. Several set operations here assume the list is kept in
 * search order.
 */
public class ObjectArrayList
    extends AbstractObjectList
    implements Cursor, Serializable, Iterable
{
    /**
     * Returns the live backing array, not a copy. It may be longer than size, and a later growth
     * replaces it, so a caller's reference can go stale.
     */
    public Object[] getElements()
    {
        return elements;
    }

    private static final long serialVersionUID = 1L;
    // Backing array; the element count is kept in size
    protected transient Object[] elements;

    public ObjectArrayList() {
        // With capacity 10, the 11th append first grows the array, to 16 slots.
        this(10);
    }

    /**
     * Creates an empty list with the given capacity.
     *
     * @param initialCapacity int
     */
    public ObjectArrayList(int initialCapacity) {
        // A negative capacity fails here with NegativeArraySizeException. Zero is allowed; the
        // first append then grows the array to one slot.
        elements = new Object[initialCapacity];
    }

    /**
     * Creates a list holding the elements of the given list.
     *
     * @param c List
     */
    public ObjectArrayList(List c) {
        // The array is sized exactly to c, so toArray fills it in place and size equals c.size().
        elements = new Object[c.size()];
        c.toArray(elements);
        count = elements.length;
    }

    public ObjectArrayList(ObjectArrayList saList) {
        this(saList, saList.size());
    }

    public ObjectArrayList(ObjectArrayList saList, int initialCapacity) {
        // An initialCapacity below saList.size() still works, because addAll grows the array as
        // needed.
        elements = new Object[initialCapacity];
        addAll(saList);
    }

    /**
     * Construct ObjectArrayList with array.
     *
     * @param array Object[]
     */
    public ObjectArrayList(Object[] array) {
        // Only the references are copied into the new array; the objects they point to are shared.
        elements = new Object[array.length];
        addArray(array);
    }

    /*
     * Return a new ObjectArrayList whose size is set to the given value
     * without filling its slots.
     */
    public static ObjectArrayList withSize(int count) {
        ObjectArrayList theList = new ObjectArrayList(count);
        // The slots below size are left null, so get on them returns null until they are set.
        theList.count = count;
        return theList;
    }

    @Override
    public int indexOf2(Object o) {
        return indexOfFrom(o, 0);
    }

    public int indexOfFrom(Object element, int pos) {
        // A negative start is clamped to 0 rather than rejected.
        if (pos < 0) {
            pos = 0;
        }

        for (int i = pos; i < count; i++) {
		    Object next = elements[i];
		    // Weak references are compared by their referent
		    if(next instanceof WeakReference) {
		    	// A cleared reference yields null, and that null is what gets compared with
		    	// element.
		    	next = ((WeakReference) next).get();
		    }
			if (ValueConverter.valueEquals(next, element, false)) {
				return i;
			}
        }
        return -1;
    }

    @Override
    public int lastIndexOf(Object element) {
        // As in indexOfFrom, weak references are compared by their referent.
        for (int i = count - 1; i >= 0; i--) {
            Object next = elements[i] instanceof WeakReference ? ((WeakReference) elements[i]).get() : elements[i];
            if (ValueConverter.valueEquals(next, element, false)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Returns a shallow copy of this collection.  The elements themselves
     * are not copied.
     *
     * @return a shallow copy of this collection
     */
    @Override
    public Object clone() {
        int count = this.count;
        // The copy's capacity equals size, so an empty clone gets a zero-length array and grows on
        // its first append.
        ObjectArrayList theList = new ObjectArrayList(count);
        System.arraycopy(elements, 0, theList.elements, 0, count);
        theList.count = count;
        return theList;
    }

    public void setAll(ObjectArrayList vs) {
        // When vs is this list, clear empties it first, so nothing is added back.
        clear();
        addAll(vs);
    }

    /**
     * Returns a copy of this list in which each element is deep-copied.
     */
    @Override
    public Object tryNext() {
        // Each element goes through ValueConverter.deepCopyObject, and the new array is installed
        // directly as the copy's backing store.
        Object[] newrow = new Object[count];
        for (int i = 0; i < count; i++) {
            newrow[i] = ValueConverter.deepCopyObject(elements[i]);
        }

        ObjectArrayList vs = new ObjectArrayList(count);
        vs.elements = newrow;
        vs.count = count;

        return vs;
    }

    /**
     * Returns a new array containing all of the elements in this list in
     * order.
     *
     * @return the array containing the elements of the list.
     */
    @Override
    public Object[] toArray() {
        Object[] rv = new Object[count];
        fillArray(rv);
        return rv;
    }

    /**
     * Used to fill an array with the contents of this list.  The
     * array must be at least as long as this list.
     */
    @Override
    public void fillArray(Object[] array) {
        // Slots of array at or past size are left untouched.
        System.arraycopy(elements, 0, array, 0, count);
    }

    public void copyIntoAt(Object[] array, int offset) {
        // The target must have room for offset + size slots.
        System.arraycopy(elements, 0, array, offset, count);
    }

    @Override
    public final Object get(int index) {
        checkIndex(index);
        return elements[index];
    }

    public Object getOrNull(int index) {
        // Only the upper bound is checked. Any index at or past size returns null, and a negative
        // index reaches the array and throws ArrayIndexOutOfBoundsException.
        return (index < count) ? elements[index] : null;
    }

    /**
     * Removes and returns the last element, or null if the list is empty.
     */
    public Object last() {
        int lastIdx = size() - 1;
        // On an empty list lastIdx is -1, so null is returned and nothing is removed.
        return (lastIdx < 0) ? null : removeAndGet(lastIdx);
    }

    @Override
    public Object replace(int index, Object obj) {
        checkIndex(index);

        Object previous = elements[index];
        elements[index] = obj;
        return previous;
    }

    @Override
    public void set(int index, Object obj) {
        checkIndex(index);
        elements[index] = obj;
    }

    @Override
    public void append(Object obj) {
        // Growth is by about half again, so a run of appends copies the array only occasionally.
        ensureCapacity(count + 1);
        elements[count] = obj;
        count++;
    }

    public void addCopies(int n, Object other) {
        // A count of zero or less adds nothing. Every added slot holds the same reference.
        if (n > 0) {
            ensureCapacity(count + n);
            for (int i = 0; i < n; i++) {
                elements[count] = other;
                count++;
            }
        }
    }

    public void addSlice(ObjectArrayList vs, int arrayStart, int howMany) {
        // The count is clamped to what remains in vs. For example, vs.size 5, arrayStart 3 and
        // howMany 10 give 2.
        if (howMany > (vs.count - arrayStart)) {
            howMany = vs.count - arrayStart;
        }
        insertArray(count, vs.elements, arrayStart, howMany);
    }

    public void addAll(ObjectArrayList vs) {
        // vs.elements is read before any growth, so appending a list to itself copies from the old
        // array and still works.
        insertArray(count, vs.elements, 0, vs.count);
    }

    public void insertAll(int i, ObjectArrayList vs) {
        insertArray(i, vs.elements, 0, vs.count);
    }

    /**
     * Returns a copy of the portion of this list between the specified
     * <tt>fromIndex</tt>, inclusive, and <tt>toIndex</tt>, exclusive.<p>
     *
     * Changes in the returned list are <i>not</i> reflected in this list.
     *
     * @param fromIndex low endpoint (inclusive) of the subList.
     * @param toIndex high endpoint (exclusive) of the subList.
     * @return a copy of the specified range within this list.
     */
    public ObjectArrayList subList(int fromIndex, int toIndex) {
        if (fromIndex < 0) {
            fromIndex = 0;
        }
        if (toIndex > count) {
            toIndex = count;
        }

        ObjectArrayList temp =
            new ObjectArrayList(toIndex - fromIndex);
        temp.insertArray(0, elements,
                         fromIndex,
                         toIndex - fromIndex);
        return temp;
    }

    /**
     * Add the items in this array to the list.
     */

    public void addArray(Object[] fromArray) {
        addArrayAt(fromArray, 0);
    }

    /**
     * Add the items in this array to the list at a displacement from the
     * start of the array.
     *
     * @param fromArray     The array of Objects to use to fill the list.
     * @param arrayStart    What index to start in the array.
     */

    public void addArrayAt(Object[] fromArray, int arrayStart) {
        insertArray(count, fromArray, arrayStart, fromArray.length - arrayStart);
    }

    /**
     * Insert all or a part of an array into the list.
     *
     * @param insertIndex what index in the (this) list to start inserting
     *      elements.
     * @param fromArray the array of Objects to use to fill the list.
     * @param arrayStart what offset to start our assignment from array.
     * @param arrayLength how many elements to insert.
     */
    public void insertArray(int insertIndex,
                            Object[] fromArray, int arrayStart, int arrayLength) {
        // insertIndex == size is allowed and appends at the end.
        if (insertIndex > count || insertIndex < 0) {
            throw new IndexOutOfBoundsException("Index: " + insertIndex + ", " +
                                                "Size: " + count);
        }
        // Capacity is secured before the shift, because growth replaces the elements array.
        ensureCapacity(count + arrayLength);

        // Shift the tail to make room for the inserted elements.
        int tailLength = count - insertIndex;
        // The tail is moved before the new values are copied in, so they do not overwrite it. For
        // example, with size 5, inserting 2 at index 1 moves slots 1..4 to 3..6 and writes the new
        // values into 1..2, giving size 7. System.arraycopy handles the overlapping move within
        // one array.
        System.arraycopy(elements, insertIndex, elements, insertIndex + arrayLength, tailLength);
        System.arraycopy(fromArray, arrayStart, elements, insertIndex, arrayLength);

        count += arrayLength;
    }

    /**
     * Appends the elements read from the given list until it returns the
     * end marker.
     */

    public void addFrom(ObjectList list) {
        for (int i = 0; ; i++) {
            Object obj = list.get2(i);
            if (obj == JdbcTypes.LOCK) {
                break;
            }
            append(obj);
        }
    }

    @Override
    public void insert(int insertIndex, Object obj) {
        if (insertIndex > count || insertIndex < 0) {
            throw new IndexOutOfBoundsException("Index: " + insertIndex + ", Size: " +
                                                count);
        }
        ensureCapacity(count + 1);
        // When insertIndex == size the move has length 0 and only the store below happens.
        System.arraycopy(elements, insertIndex, elements, insertIndex + 1, count - insertIndex);

        elements[insertIndex] = obj;
        count++;
    }

    /**
     * Remove the object at the position from the list, and shift over
     * all of the objects above it.
     *
     * @param index the index of the object to remove.
     * @return the object.
     */
    @Override
    public Object removeAndGet(int index) {
        checkIndex(index);

        // Save the current element
        Object removedCell = elements[index];

        // Remove the entry.
        int numToMove = count - index - 1;
        if (numToMove > 0) {
            System.arraycopy(elements, index + 1, elements, index, numToMove);
        }
        // The freed last slot is nulled so the array holds no stale reference.
        elements[--count] = null;
        return removedCell;
    }

    @Override
    public void removeAt(int index) {
        // Remove the entry.
        checkIndex(index);

        int numToMove = count - index - 1;
        if (numToMove > 0) {
            System.arraycopy(elements, index + 1, elements, index, numToMove);
        }
        // The freed last slot is nulled so the array holds no stale reference.
        elements[--count] = null;
    }

    /**
     * Removes the first matching element and returns its former index,
     * or -1 if there is none.
     */
    @Override
    public int indexOf(Object obj) {
        int theIndex = indexOf2(obj);
        if (theIndex >= 0) {
            removeAt(theIndex);
        }
        return theIndex;
    }

    /**
     * Empty out the list.  Make it ready to become the result of another operation.
     * Note that this does not get rid of the array, just nulls out the contents
     * and resets the size.
     */
    @Override
    public void clear() {
        // The capacity is kept, so the list can be refilled without reallocating.
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                elements[i] = null;
            }
            count = 0;
        }
    }

    public void setSize(int sz) {
        // Growing exposes the slots from the old size up to sz with whatever they held, null for
        // fresh capacity. Shrinking only lowers size and does not null the slots past the new
        // size.
        if (elements.length < sz) {
            // Create a new larger array for our elements
            ensureCapacity(sz);
        }
        count = sz;
    }

    private void checkIndex(int index) {
        // Valid indexes are 0 to size - 1. Spare capacity counts as out of range.
        if (index >= count || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
        }
    }

    public void ensureCapacity(int wantSize) {
        if (wantSize > elements.length) {
            // Don't just incrementally increase; grow by half again plus one,
            // or to the wanted size if that is larger.
            int increaseSize = (elements.length * 3) / 2 + 1;
            // For example, a length of 10 grows to 16, unless wantSize is larger, say 40, in which
            // case 40 is used. A length of 0 grows to 1.
            increaseSize = (increaseSize < wantSize) ? wantSize : increaseSize;
            elements = ArrayUtil.copyObjectsRange(elements, 0, count, increaseSize);
        }
    }

    /**
     * Save the state of this <tt>ObjectArrayList</tt> instance to a stream (that is,
     * serialize it).
     *
     * @serialData The element count is emitted (int), followed by all of its
     *             elements (each an <tt>Object</tt>) in the proper order.
     */
    private synchronized void writeObject(ObjectOutputStream s) throws IOException {
        // Write out element count
        s.writeInt(count);

        // Write out all elements in the proper order.
        for (int i = 0; i < count; i++) {
            // The backing array is transient, so only the live slots are written and spare
            // capacity is not serialized.
            s.writeObject(elements[i]);
        }
    }

    /**
     * Reconstitute the <tt>ObjectArrayList</tt> instance from a stream (that is,
     * deserialize it).
     */
    private synchronized void readObject(ObjectInputStream s)
        throws IOException, ClassNotFoundException {
        // Read in size
        count = s.readInt();

        // Allocate array
        elements = new Object[count];

        // Read in all elements in the proper order.
        for (int i = 0; i < count; i++) {
            // The array was allocated to exactly the stored count, so the first append after
            // reading grows it. A negative count from the stream fails at that allocation.
            elements[i] = s.readObject();
        }
    }

    public void appendAll(ObjectArrayList other) {
        insertArray(count, other.elements, 0, other.count);
    }

    //
    // Set operations. These let us store distinct values in an ObjectArrayList.
    //

    public void insertMissing
        (boolean needsDistinctElements, ObjectArrayList other, String collationId)
        throws SQLException {
        // search is a binary search, so this list must already be in search order for each lookup
        // to be valid.
        if (needsDistinctElements) {
            removeDuplicates(collationId);
        }

        for (int i = 0; i < other.count; i++) {
            int where = search(other.elements[i], collationId);
            // A negative result encodes the insertion point. For example, where = -3 means index
            // 2, and inserting there keeps the order for the next lookup.
            if (where < 0) {
                // this is one way to convert from an insert loc to
                // an insertion point
                insert(-1 - where, other.elements[i]);
            }
        }
    }

    public void mergeUnique(ObjectList other, String collationId)
        throws SQLException {
        removeDuplicates(collationId);

        for (int i = 0; ; i++) {
            Object o = other.get2(i);

            if (o == JdbcTypes.LOCK) {
                break;
            }

            int where = search(o, collationId);
            if (where < 0) {
                // this is one way to convert from an insert loc to
                // an insertion point
                insert(-1 - where, o);
            }
        }
    }

    public void intersectWith(ObjectList other, String collationId)
        throws SQLException {
        removeDuplicates(collationId);

        int orgSize = count;
        boolean Intersectboolean[] = new boolean[orgSize];

        for (int i = 0; ; i++) {
            Object o = other.get2(i);
            if (o == JdbcTypes.LOCK) {
                break;
            }

            int where = ArrayUtil.searchObjectsRange(elements, 0, orgSize, o, collationId);
            if (where >= 0) {
                Intersectboolean[where] = true;
            }
        }

        for (int i = 0; i < orgSize; i++) {
            if (Intersectboolean[i]) {
                append(elements[i]);
            }
        }

        removeRange(0, orgSize);
    }

    public void commonWith(ObjectArrayList other, String collationId) {
        // Matches are appended after the original elements, which are dropped at the end. A value
        // present in both lists is therefore kept twice. For example, [a,b] with [b,c] gives
        // [b,b].
        int origThisSize = count;

        // include values in this list that are also in other
        for (int i = 0; i < origThisSize; i++) {
            // Searches are bounded by origThisSize, so the copies appended above are never
            // matched.
            if (findIndex(other.elements, 0, other.count, elements[i], collationId) >= 0) {
                append(elements[i]);
            }
        }

        // include values in other that are also in this list
        for (int i = 0; i < other.count; i++) {
            if (findIndex(elements, 0, origThisSize, other.elements[i], collationId) >= 0) {
                append(other.elements[i]);
            }
        }

        removeRange(0, origThisSize);
    }

    public void retainAllOf(boolean leftHasUniqueElements, ObjectArrayList other, String collationId)
        throws SQLException {
        if (leftHasUniqueElements) {
            removeDuplicates(collationId);
        }

        // Lookups are confined to the original prefix, which must be in search order. Flagged
        // elements are appended in their original order, and then the originals are removed.
        int orgSize = count;
        boolean retaineds[] = new boolean[orgSize];

        for (int i = 0; i < other.count; i++) {
            int where = ArrayUtil.searchObjectsRange(elements, 0, orgSize, other.elements[i], collationId);
            if (where >= 0) {
                retaineds[where] = true;
            }
        }

        for (int i = 0; i < orgSize; i++) {
            if (retaineds[i]) {
                append(elements[i]);
            }
        }

        removeRange(0, orgSize);
    }

    // This is an n-squared search, old list times new list.

    public void removeAllOf(ObjectArrayList other, String collationId) {
        // This compacts in place while keeping order. destn never passes srcn, so no unread
        // element is overwritten.
        int destn = 0;
        for (int srcn = 0; srcn < count; srcn++) {
            if (findIndex
                (other.elements, 0, other.count, elements[srcn], collationId) < 0) {
                // this element is not one we are looking for
                elements[destn++] = elements[srcn];
            }
        }
        // The leftover tail from destn to size is nulled and dropped.
        removeRange(destn, count);
    }

    public void retainExcluding(boolean leftHasUniqueElements, ObjectArrayList other, String collationId)
        throws SQLException {
        if (leftHasUniqueElements) {
            removeDuplicates(collationId);
        }

        // This is the complement of retainAllOf: unflagged elements are appended, and then the
        // originals are removed.
        int orgSize = count;
        boolean excludeboolean[] = new boolean[orgSize];

        for (int i = 0; i < other.count; i++) {
            int where = ArrayUtil.searchObjectsRange(elements, 0, orgSize, other.elements[i], collationId);
            if (where >= 0) {
                excludeboolean[where] = true;
            }
        }

        for (int i = 0; i < orgSize; i++) {
            if (!excludeboolean[i]) {
                append(elements[i]);
            }
        }

        removeRange(0, orgSize);
    }

    /**
     * Remove duplicates... This is an n-squared duplicate remover
     */

    public void removeDuplicates(String collationId) throws SQLException {
        int unique = count;

        // Each original element is looked up only among the values collected past unique. A value
        // not found there is inserted into that region in search order, so each value is collected
        // once. The originals in front are removed at the end.
        for (int checkIndex = 0; checkIndex < unique; checkIndex++) {
            // search for a duplicate of the object among the values
            // collected after the original elements.
            int where = ArrayUtil.searchObjectsRange(elements, unique, count - unique,
                                                      elements[checkIndex], collationId);

            if (where < 0) {
                // this is one way to convert from an insert loc to
                // an insertion point
                insert(-1 - where, elements[checkIndex]);
                // this is a new dataValue, not a duplicate
            }
        }
        // now remove the original elements.
        removeRange(0, unique);
    }

    /*
     * Linear search through an Object array looking for the value.  Return
     * the index of the first equal element, or -1 if there is none.
     */
    private final static int findIndex
        (Object[] in, int targetIndex, int targetLength, Object sValue, String collationId) {
        // This is a linear scan, so unlike search it needs no ordering.
        for (int i = targetIndex, to = (targetIndex + targetLength); i < to;
                 i++) {
            try {
                if (ArrayUtil.compareValues(in[i], sValue, collationId) == 0) {
                    return i;
                }
            } catch (SQLException sqle) {
                // a failed comparison counts as no match
            }
        }
        return -1;
    }

    /*
     * Remove a range of values from the list.
     *
     * @param removeFirst the first element to remove
     * @param beyondRemove one beyond the last element to remove
     */

    public void removeRange(int removeFirst, int beyondRemove) {
        // For example, with size 6, removing [1,3) moves slots 3..5 to 1..3, then nulls slots 5
        // and 4, leaving size 4.
        int tailLength = count - beyondRemove;

        // scoot down the tail
        System.arraycopy(elements, beyondRemove, elements, removeFirst, tailLength);

        int nToReplace = count - (beyondRemove - removeFirst);
        // Slots past the new size are nulled so no stale references remain.
        while (count != nToReplace) {
            elements[--count] = null;
        }
    }

    /*
     * Remove a range of values from the list and return their values
     *
     * @param removeFirst the first element to remove
     * @param beyondRemove one beyond the last element to remove
     * @return an array of the removed values
     */

    public Object[] extractRange(int removeFirst, int beyondRemove) {
        int tailLength = count - beyondRemove;
        int nToRemove = beyondRemove - removeFirst;

        // The removed values are copied out before the tail is moved over them.
        Object[] removedValues = new Object[nToRemove];
        System.arraycopy(elements, removeFirst, removedValues, 0, nToRemove);

        // scoot down the tail
        System.arraycopy(elements, beyondRemove, elements, removeFirst, tailLength);

        int nToReplace = count - nToRemove;
        while (count != nToReplace) {
            elements[--count] = null;
        }
        return removedValues;
    }

    /**
     * For sorting, etc. get an array of Lists, making sure not to get a
     * null array
     */

    public static final ObjectArrayList[] newArrays
        (int numArrays, int sizeToBe) {
        // Every list gets its own backing array of capacity sizeToBe.
        ObjectArrayList[] newLists = new ObjectArrayList[numArrays];
        for (int i = 0; i < numArrays; i++) {
            newLists[i] = new ObjectArrayList(sizeToBe);
        }
        return newLists;
    }

    /**
     * Sort the elements in this list.
     */

    public void sort() throws SQLException {
        ArrayUtil.sortObjectRange(elements, 0, count, null);
    }

    public void sortNatural() throws SQLException {
        // This uses the descending range sort with no sort properties.
        ArrayUtil.sortObjectRangeDescending(elements, 0, count, null);
    }

    public void sortWith(Object sortProperties) throws SQLException {
        ArrayUtil.sortObjectRangeDescending(elements, 0, count, sortProperties);
    }

    public void sortByKeys(int[] keys, String collationId) throws SQLException {
        // A fresh boolean array is all false, so every key is passed as not descending.
        boolean[] dirs = new boolean[keys.length];
        this.sortByKeysFlags(keys, dirs, collationId);
    }

    public void sortByKeysFlags(int[] keys, boolean[] isDescending, String collationId)
        throws SQLException {
        ArrayUtil.sortObjectsByKeysRange(elements, 0, count, keys, isDescending,
                                      collationId);
    }

    /**
     * Insert an element only if it does not exist in the list.
     *
     * @param element the object to insert
     * @param id      the collation id to be used for string comparisons
     * @return        whether or not element was inserted
     */
    public boolean addIfAbsent(Object element, String id) throws SQLException {
        // This needs the list in search order. A negative where, for example -3, becomes insertion
        // index 2.
        int where = search(element, id);
        if (where >= 0) {
            return false;
        } else {
            // this is one way to convert from an insert loc to
            // an insertion point
            insert(-1 - where, element);
            return true;
        }
    }

    /**
     * Searches this sorted list for the element.  A negative result
     * encodes the insertion point as -1 - index.
     *
     * @param element    the key to match
     * @param collationId the collation id to be used for string comparisons
     */

    public int search(Object element, String collationId) throws SQLException {
        return ArrayUtil.searchObjectsRange(elements, 0, count, element, collationId);
    }

    /**
     * Searches this sorted list for the element, starting at the
     * specified index.
     *
     * @param startIndex the index to start looking from
     * @param element    the key to match
     * @param collationId the collation id to be used for string comparisons
     */

    public int searchFrom
        (int startIndex, Object element, String collationId)
        throws SQLException {
        // The search covers startIndex up to size. A startIndex past size gives a negative length.
        return ArrayUtil.searchObjectsRange(elements, startIndex, count - startIndex, element, collationId);
    }

    protected void swap(int i, int j) {
        Object temp = elements[i];
        elements[i] = elements[j];
        elements[j] = temp;
    }

    protected int compareAt(int i, int j, String collationId) throws SQLException {
        return ArrayUtil.compareValues(elements[i], elements[j], collationId);
    }

    public int compareWith(int i, Object key, String collationId) throws SQLException {
        return ArrayUtil.compareValues(elements[i], key, collationId);
    }

    protected int compareIndexes(int i, int j, int[] keyColid,  boolean[] orderAscending, String collationId)
        throws SQLException {
        return ArrayUtil.compareObjectsByKeys(elements[i], elements[j], keyColid,
                                            orderAscending, collationId);
    }

    protected int compareWithKeys(int i, Object keyArray, int[] keyColid, boolean[] orderAscending, String collationId)
        throws SQLException {
        return ArrayUtil.compareObjectsByKeys(elements[i], keyArray, keyColid,
                                            orderAscending, collationId);
    }

    //
    // Iterable interface.
    //

    @Override
    public Iterator iterator() {
        return new Itr();
    }


    /**
     * Iterator over the elements; remove() deletes the last returned one.
     */
    private class Itr implements Iterator {
        int cursor = 0;       // index of next element to return
        int lastRet = -1;     // index of last element returned; -1 if no such

        Itr() {}

        @Override
        public boolean hasNext() {
            // cursor counts up from 0, and iteration stops when it equals the current size.
            return cursor != count;
        }

        @Override
        public Object next() {
            int i = cursor;
            if (i >= count) {
                throw new NoSuchElementException();
            }
            Object[] elementData = ObjectArrayList.this.elements;
            // This trips only if the backing array is now shorter than cursor.
            if (i >= elementData.length) {
                throw new ConcurrentModificationException();
            }
            cursor = i + 1;
            return elementData[lastRet = i];
        }

        @Override
        public void remove() {
            if (lastRet < 0)
            {
                throw new IllegalStateException();
            }

            ObjectArrayList.this.removeAt(lastRet);
            // removeAt shifts the next element into lastRet, so cursor steps back to it.
            cursor = lastRet;
            // This is reset so that a second remove without next throws IllegalStateException.
            lastRet = -1;
        }
    }

    /**
     * Perform an intersection of left and right.  The smaller list is
     * sorted and searched for each element of the larger one.
     *
     * @param left the left set
     * @param right the right set
     *
     * @return the intersection of left and right
     */
    public static final ObjectArrayList intersection
        (ObjectArrayList left, ObjectArrayList right)
        throws SQLException
    {
        // The capacity is only a first guess; append grows the list as needed.
        ObjectArrayList intersection = new ObjectArrayList
            ((left.size() + right.size()) / 5);
        int nLeft = left.count;
        int nRight = right.size();
        ObjectArrayList sortedRight;

        // A copy of the smaller list is sorted, with ties sorting the left. The larger list is
        // scanned in its own order, and its duplicates are kept. For example, left [3,1,3] and
        // right [3] give [3,3].
        if (nLeft > nRight) {
            sortedRight = new ObjectArrayList(right);
            sortedRight.sort();
            for (int i = 0; i < left.size(); i++) {
                if (sortedRight.search(left.get(i), null) >= 0) {
                    // This element is in the intersection, so keep it.
                    intersection.append(left.get(i));
                }
            }
        } else {
            // right bigger, we sort the left list.
            sortedRight = new ObjectArrayList(left);
            sortedRight.sort();
            for (int i = 0; i < right.size(); i++) {
                if (sortedRight.search(right.get(i), null) >= 0) {
                    // This element is in the intersection, so keep it.
                    intersection.append(right.get(i));
                }
            }
        }

        return intersection;
    }

    /**
     * Builds an ObjectIntHashMap from the elements of this list.
     *
     * @return an ObjectIntHashMap view of this list
     */
    public ObjectIntHashMap toView() {
        return ObjectIntHashMap.fromArrayRange(elements, 0, count);
    }

    public void reverse() {
        final int count = size();
        // This makes size / 2 swaps. For size 5 that is 2, and the middle element stays in place.
        final int toExchange = count >> 1;
        for (int i = 0, j = count - 1; i < toExchange; i++, j--) {
            Object temp = elements[i];
            elements[i] = elements[j];
            elements[j] = temp;
        }
    }

    public void sortByValue(Object properties) throws SQLException {
        ArrayUtil.sortObjectRange(elements, 0, count, properties);
    }

    public Object binarySearchValue(Object value) throws SQLException {
        return ArrayUtil.maxElement(elements, 0, count, value);
    }

    /**
     * Moves the elements that compare equal to arg to the end of the list
     * and returns the number of the other elements.
     */
    public int removeMatching(Comparer comparator, Object arg) {
        // The partition runs in place; size itself is not changed.
        int removed = 0;
        int l = 0;
        int r = count - 1;
        for (; l <= r; l++) {
            if (comparator.compare(elements[l], arg) == 0) {
                //swap the element in the end
                if (l < r) {
                    Object temp = elements[r];
                    elements[r] = elements[l];
                    elements[l] = temp;
                }
                removed++;
                r--;
                // l steps back so the element just swapped in from r is tested too.
                l--;
            }
        }
        // This is the number of non-matching elements, which now fill slots 0..r in no guaranteed
        // order. For example, [a,x,b,x] with x matching ends as [a,b,x,x] and returns 2.
        return r + 1;
    }

    public void removeUnordered(int index) {
        checkIndex(index);
        if (index < count - 1) {
            // The last element fills the hole, so removal is constant time but does not keep the
            // order.
            elements[index] = elements[count - 1];
        }
        elements[--count] = null;
    }
}
