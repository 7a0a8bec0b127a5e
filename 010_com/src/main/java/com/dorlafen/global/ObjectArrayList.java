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

public class ObjectArrayList extends ObjectListBase implements ObjectCollection, Serializable, Iterable {

    private static final long serialVersionUID = 1L;
    protected transient Object[] elementData;

    public ObjectArrayList() {
        this(10);
    }

    public ObjectArrayList(int capacity) {
        this.elementData = new Object[capacity];
    }

    /**
     * Constructor that acquires data from LIST.
     *
     * @see java.util.List#toArray()
     */
    public ObjectArrayList(List list) {
        // The array has exactly list.size() slots, so toArray fills it in place rather than
        // returning a new one.
        this.elementData = new Object[list.size()];
        list.toArray(this.elementData);
        size = this.elementData.length;
    }

    /**
     * Constructor that acquires data from another ObjectArrayList.
     */
    public ObjectArrayList(ObjectArrayList objectArrayList) {
        // Capacity equals the source size, so appendAll copies without growing.
        this.elementData = new Object[objectArrayList.getSize()];
        appendAll(objectArrayList);
    }

    /**
     * Constructor that accepts `items` Object[], copies them into this newly constructed list.
     */
    public ObjectArrayList(Object items[]) {
        this.elementData = new Object[items.length];
        appendArray(items, 0);
    }

    /**
     * Creates a list of SIZE elements, all of them null.
     */
    public static ObjectArrayList ofSize(int size) {
        // New slots are already null, so raising size exposes them as null elements.
        ObjectArrayList objectArrayList = new ObjectArrayList(size);
        objectArrayList.size = size;
        return objectArrayList;
    }

    /**
     * Check for equality of ObjectArrayList.
     * The same instance is always equal; otherwise the elements are compared one by one,
     * with weak references unwrapped.
     */
    public boolean equals(Object obj) {
        // ObjectListBase does not override equals, so this is an identity check.
        if (super.equals(obj)) {
            return true;
        }
        if (obj instanceof ObjectArrayList) {
            ObjectArrayList objectArrayList = (ObjectArrayList) obj;
            // Lists of different size are never equal. A cleared weak reference compares as null.
            if (size == objectArrayList.size) {
                for (int i = 0; i < size; i += 1) {
                    Object v1 = elementData[i];
                    if (v1 instanceof WeakReference) {
                        v1 = ((WeakReference) v1).get();
                    }
                    Object v2 = objectArrayList.elementData[i];
                    if (v2 instanceof WeakReference) {
                        v2 = ((WeakReference) v2).get();
                    }
                    if (!ObjectUtil.equalsValue(v1, v2, false)) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public int indexOf(Object needle) {
        return indexOfFrom(needle, 0);
    }

    public int indexOfFrom(Object needle, int start) {
        // A negative start is treated as 0; a start at or past size returns -1.
        if (start < 0) {
            start = 0;
        }
        for (int i = start; i < size; i += 1) {
            Object v1 = elementData[i];
            if (v1 instanceof WeakReference) {
                v1 = ((WeakReference) v1).get();
            }
            if (ObjectUtil.equalsValue(v1, needle, false)) {
                return i;
            }
        }
        return -1;
    }

    public int lastIndexOf(Object x) {
        int size = this.size;
        for (int i = size - 1; i >= 0; i -= 1) {
            Object v1 = elementData[i];
            if (v1 instanceof WeakReference) {
                v1 = ((WeakReference) v1).get();
            }
            if (ObjectUtil.equalsValue(x, v1, false)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Creates an identical shallow copy of this ObjectArrayList.
     */
    public Object clone() {
        // Shallow copy: capacity is exactly SIZE, and element references are shared.
        ObjectArrayList objectArrayList = new ObjectArrayList(size);
        java.lang.System.arraycopy(elementData, 0, objectArrayList.elementData, 0, size);
        objectArrayList.size = size;
        return objectArrayList;
    }

    /**
     * Creates an identical deep copy of this ObjectArrayList.
     */
    public Object deepCopy() {
        ObjectArrayList objectArrayList = new ObjectArrayList(size);
        for (int i = 0, size = this.size; i < size; i += 1) {
            objectArrayList.elementData[i] = ObjectUtil.deepCopy(this.elementData[i]);
        }
        objectArrayList.size = size;
        return objectArrayList;
    }

    public Object[] toArray() {
        Object result[] = new Object[size];
        copyInto(result);
        return result;
    }

    /**
     * A must hold at least SIZE elements, or arraycopy throws.
     */
    public void copyInto(Object[] a) {
        java.lang.System.arraycopy(elementData, 0, a, 0, size);
    }

    /**
     * Returns the element at the specified position in this ObjectArrayList.
     */
    public Object getElement(int index) {
        checkIndex(index);
        return elementData[index];
    }

    /**
     * Replaces the element at the specified position in this ObjectArrayList with the
     * specified element.
     *
     * @return the element previously at the specified position.
     */
    public Object replace(int index, Object value) {
        checkIndex(index);
        Object oldValue = elementData[index];
        elementData[index] = value;
        return oldValue;
    }

    public void set(int index, Object x) {
        checkIndex(index);
        elementData[index] = x;
    }

    /**
     * Appends the specified element to the end of this ObjectArrayList.
     */
    public void add(Object o) {
        ensureCapacity(size + 1);
        elementData[size] = o;
        size += 1;
    }

    /**
     * Stores the same reference X N times; N of zero or less does nothing.
     */
    public void appendCopies(int N, Object X) {
        if (N > 0) {
            ensureCapacity(size + N);
            for (int s = 0; s < N; s += 1) {
                elementData[size] = X;
                size += 1;
            }
        }
    }

    public void appendSlice(ObjectArrayList S, int idx, int len) {
        // Clips LEN to what S holds after IDX: with S.size 5, idx 3 and len 10, two elements are
        // copied.
        if (len > S.size - idx) {
            len = S.size - idx;
        }
        insertArray(size, S.elementData, idx, len);
    }

    /**
     * Appends all elements of OAL to this ObjectArrayList.
     */
    public void appendAll(ObjectArrayList OAL) {
        insertArray(size, OAL.elementData, 0, OAL.size);
    }

    /** Appends the elements of OAL, as appendAll does. */
    public void addAll(ObjectArrayList OAL) {
        appendAll(OAL);
    }

    public void insertAll(int idx, ObjectArrayList OAL) {
        insertArray(idx, OAL.elementData, 0, OAL.size);
    }

    /**
     * Returns a new list holding the elements from IDX up to (not including) LEN.
     */
    public ObjectArrayList subList(int idx, int len) {
        if (idx < 0) {
            idx = 0;
        }
        if (len > size) {
            len = size;
        }
        ObjectArrayList a = new ObjectArrayList(len - idx);
        a.insertArray(0, elementData, idx, len - idx);
        return a;
    }

    /**
     * Appends the elements of A starting at SRCIDX.
     */
    public void appendArray(Object a[], int srcIdx) {
        insertArray(size, a, srcIdx, a.length - srcIdx);
    }

    /**
     * The order matters: grow first, then shift the tail right by LEN, then copy the source into
     * the gap. For example, with size 4, idx 1 and len 2, elements 1..3 move to 3..5, the source
     * fills 1..2, and size becomes 6. IDX may equal size, which appends.
     */
    public void insertArray(int idx, Object O[], int srcIdx, int len) {
        if (idx > size || idx < 0) {
            throw new IndexOutOfBoundsException("Index: " + idx + ", Size: " + size);
        }
        ensureCapacity(size + len);
        java.lang.System.arraycopy(elementData, idx, elementData, idx + len, size - idx);
        java.lang.System.arraycopy(O, srcIdx, elementData, idx, len);
        size += len;
    }

    /**
     * Inserts ITEM at position INDEX, shifting the following elements to the right.<br/>
     * After this operation OAL[index]==item<br/>
     * Throws: IndexOutOfBoundsException<br/>
     */
    public void insert(int idx, Object obj) {
        if (idx > size || idx < 0) {
            throw new IndexOutOfBoundsException("Index: " + idx + ", Size: " + size);
        }
        ensureCapacity(size + 1);
        java.lang.System.arraycopy(elementData, idx, elementData, idx + 1, size - idx);
        elementData[idx] = obj;
        size += 1;
    }

    /**
     * Removes the element at INDEX and returns it.<br/>
     * Throws: IndexOutOfBoundException
     */
    public Object removeIndex(int idx) {
        checkIndex(idx);
        Object obj = elementData[idx];
        // Zero when the last element is removed; clearing the vacated slot drops the list's
        // reference.
        int numMoved = size - idx - 1;
        if (numMoved > 0) {
            java.lang.System.arraycopy(elementData, idx + 1, elementData, idx, numMoved);
        }
        elementData[--size] = null;
        return obj;
    }

    /**
     * Removes the element at INDEX without returning it.<br/>
     * Throws: <code>IndexOutOfBoundException</code>
     */
    public void deleteIndex(int idx) {
        checkIndex(idx);
        int numMoved = size - idx - 1;
        if (numMoved > 0) {
            java.lang.System.arraycopy(elementData, idx + 1, elementData, idx, numMoved);
        }
        elementData[--size] = null;
    }

    /**
     * Removes the first occurrence of the specified element in this ObjectArrayList
     * is found, shifting any subsequent elements to the left.
     * If this ObjectArrayList does not contain the specified element, it
     * is unchanged.
     *
     * @param o element to be removed from this ObjectArrayList, if present.
     * @return <tt>true</tt> if the ObjectArrayList contained the specified element.
     */
    public boolean removeObject(Object o) {
        // indexOf unwraps weak references, so a stored WeakReference matches its referent.
        int index = indexOf(o);
        if (index < 0) {
            return false;
        }
        deleteIndex(index);
        return true;

    }

    /**
     * Removes all of the elements from this ObjectArrayList.  The ObjectArrayList will
     * be empty after this call returns.
     */
    public void clear() {
        // Nulls only live slots; capacity is kept.
        if (size > 0) {
            int last = 0;
            int end = size;
            for (int i = last; i < end; i += 1) {
                elementData[i] = null;
            }
            size = 0;
        }
    }

    /**
     * Sets size at size requested, growing the capacity if needed.  Useful if you put elements
     * directly into items and need the size updated.<br/>
     * CAUTION!!! Use with care.  Elements beyond the previous size are not cleared.
     */
    public void setSize(int size) {
        // Capacity never shrinks. Slots past a smaller size keep their old references.
        if (elementData.length < size) {
            ensureCapacity(size);
        }
        this.size = size;
    }

    private void checkIndex(int idx) {
        if (idx >= size || idx < 0) {
            throw new IndexOutOfBoundsException("Index: " + idx + ", Size: " + size);
        }
    }

    /**
     * Increases the capacity of this ObjectArrayList instance, if necessary,
     * to ensure  that it can hold at least the number of elements specified
     * by the minimum capacity argument.
     */
    public void ensureCapacity(int minCapacity) {
        if (minCapacity > elementData.length) {
            // Grows by half plus one, so 10 becomes 16 and 0 becomes 1. If that is still short, it
            // jumps straight to MINCAPACITY.
            int newCapacity = (elementData.length * 3) / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elementData = ArrayUtil.copyOf(elementData, 0, size, newCapacity);
        }
    }

    /**
     * Writes the count and then only the live elements, so capacity is not preserved; readObject
     * rebuilds an array of exactly SIZE. Both methods must keep this order.
     */
    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        out.writeInt(size);
        for (int i = 0; i < size; ++i) {
            out.writeObject(elementData[i]);
        }
    }

    private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        size = in.readInt();
        elementData = new Object[size];
        for (int i = 0; i < size; i += 1) {
            elementData[i] = in.readObject();
        }
    }

    /**
     * Appends all elements of ARG to this list.
     */
    public void appendAllList(ObjectArrayList arg) {
        insertArray(size, arg.elementData, 0, arg.size);
    }

    /**
     * Inserts each element of E that is not yet present, keeping this list sorted.
     * If SORTEDFLAG is set, this list is first sorted and made unique.
     */
    public void addAllUnique(boolean sortedFlag, ObjectArrayList E, String order) throws SQLException {
        // binarySearch needs this list sorted by ORDER. A negative result encodes the insertion
        // point as -1-index, so -3 inserts at 2. Duplicates inside E are skipped because each
        // inserted element is found by later searches.
        if (sortedFlag) {
            sortUnique(order);
        }
        int end = E.size;
        for (int i = 0; i < end; i += 1) {
            int index = binarySearch(E.elementData[i], order);
            if (index < 0) {
                insert(-1 - index, E.elementData[i]);
            }
        }
    }

    /**
     * INTERSECT ALL: replaces the contents with the elements of this list found in E, each
     * element of E matching at most one of them.
     */
    public void symmetricDifference(ObjectArrayList E, String order) {
        // Results are appended after the original END elements and the originals are dropped at
        // the end. END stays fixed, so appended items are never rescanned. findIndex is linear, so
        // no sort order is required.
        int end = size;
        Object[] rest = new Object[E.size];
        System.arraycopy(E.elementData, 0, rest, 0, rest.length);
        for (int i = 0; i < end; i += 1) {
            int index = findIndex(rest, 0, rest.length, elementData[i], order);
            if (index >= 0) {
                rest[index] = null;
                this.add(elementData[i]);
            }
        }
        removeRange(0, end);
    }

    /**
     * Keeps only the elements that are also in E, found by binary search.
     * If SORTED is set, this list is first sorted and made unique.
     */
    public void intersectWith(boolean sorted, ObjectArrayList E, String order) throws SQLException {
        if (sorted) {
            sortUnique(order);
        }
        int end = size;
        // HIT marks which original positions matched an element of E. Its length keeps the search
        // bound at the original size while results are appended behind it. This list must be
        // sorted by ORDER, unless SORTED sorts it first. Matches keep their original order.
        boolean[] hit = new boolean[end];
        end = E.size;
        for (int i = 0; i < end; i += 1) {
            int index = ArrayUtil.binarySearch(elementData, 0, hit.length, E.elementData[i], order);
            if (index >= 0) {
                hit[index] = true;
            }
        }
        end = hit.length;
        for (int i = 0; i < end; i += 1) {
            if (hit[i]) {
                this.add(elementData[i]);
            }
        }
        removeRange(0, hit.length);
    }

    /**
     * Removes all elements in E, from this array.
     */
    public void removeAll(ObjectArrayList E, String order) {
        int i, resultidx;
        int end = size;
        // In-place compaction: RESULTIDX never passes I, so kept elements overwrite only slots
        // already read. The leftover tail is dropped afterwards.
        for (i = resultidx = 0; i < end; i += 1) {
            int index = findIndex(E.elementData, 0, E.size, elementData[i], order);
            if (index < 0) {
                elementData[resultidx++] = elementData[i];
            }
        }
        removeRange(resultidx, end);
    }

    /**
     * Keeps only the elements that are not in E, found by binary search.
     * If SORTED is set, this list is first sorted and made unique.
     */
    public void differenceWith(boolean sorted, ObjectArrayList E, String order) throws SQLException {
        // Same scheme as intersectWith, but keeps the positions no element of E matched. This list
        // must be sorted by ORDER unless SORTED is set.
        if (sorted) {
            sortUnique(order);
        }
        int end = size;
        boolean[] hit = new boolean[end];
        end = E.size;
        for (int i = 0; i < end; i += 1) {
            int index = ArrayUtil.binarySearch(elementData, 0, hit.length, E.elementData[i], order);
            if (index >= 0) {
                hit[index] = true;
            }
        }
        end = hit.length;
        for (int i = 0; i < end; i += 1) {
            if (!hit[i]) {
                this.add(elementData[i]);
            }
        }
        removeRange(0, hit.length);
    }

    /**
     * Sorts this list and removes duplicate elements, by inserting each element
     * in sorted order after the current ones and then dropping the originals.
     */
    public void sortUnique(String order) throws SQLException {
        // Builds a sorted, duplicate-free copy in the slots from ADDED onward, searching only that
        // region; an element already there is skipped. The originals in 0..added-1 are then
        // removed. For example, [3,1,3] appends [1,3] and ends as [1,3].
        int added = size;
        int end = added;
        for (int i = 0; i < end; i += 1) {
            int index = ArrayUtil.binarySearch(elementData, added, size - added, elementData[i], order);
            if (index < 0) {
                insert(-1 - index, elementData[i]);
            }
        }
        removeRange(0, added);
    }

    /**
     * Linear scan; an element whose comparison throws SQLException counts as no match.
     */
    private static final int findIndex(Object E[], int start, int len, Object obj, String order) {
        int end = start + len;
        int index;
        for (index = start; index < end; index += 1)
            try {
                if (ArrayUtil.compare(E[index], obj, order) == 0) {
                    return index;
                }
            } catch (SQLException ex) {
                continue;
            }
        return -1;
    }

    /**
     * Removes the half-open range [fromIndex, toIndex). For example, with size 6, removeRange(1,3)
     * moves elements 3..5 to 1..3, nulls slots 4 and 5, and leaves size 4.
     */
    public void removeRange(int fromIndex, int toIndex) {
        int numMoved = size - toIndex;
        java.lang.System.arraycopy(elementData, toIndex, elementData, fromIndex,
                numMoved);

        // Let gc do its work
        int newSize = size - (toIndex - fromIndex);
        while (size != newSize) {
            elementData[--size] = null;
        }
    }

    /**
     * Same shift as removeRange, but the removed elements are returned first in a new array of
     * toIndex-fromIndex slots.
     */
    public Object[] extractRange(int fromIndex, int toIndex) {
        int numMoved = size - toIndex;
        int newLen = toIndex - fromIndex;
        Object newTab[] = new Object[newLen];
        java.lang.System.arraycopy(elementData, fromIndex, newTab, 0,
                newLen);

        java.lang.System.arraycopy(elementData, toIndex, elementData, fromIndex,
                numMoved);

        // Let gc do its work
        int newSize = size - newLen;
        while (size != newSize) {
            elementData[--size] = null;
        }

        return newTab;
    }

    public static final ObjectArrayList[] newArrays(int L, int size) {
        ObjectArrayList[] result = new ObjectArrayList[L];
        for (int i = 0; i < L; i += 1) {
            result[i] = new ObjectArrayList(size);
        }
        return result;
    }

    /**
     * Sorts all elements.
     */
    public void sort() throws SQLException {
        ArrayUtil.sort(elementData, 0, size, null);
    }

    /**
     * Sorts the elements by the given key columns, all ascending.
     */
    public void sortByColumns(int keys[], String order) throws SQLException {
        // A new boolean array is all false, so every key sorts ascending.
        boolean isDesc[] = new boolean[keys.length];
        sortByColumns(keys, isDesc, order);
    }

    /**
     * Sorts the elements by the given key columns; ISDESC marks the descending ones.
     */
    public void sortByColumns(int keys[], boolean isDesc[], String order) throws SQLException {
        ArrayUtil.sortByColumns(elementData, 0, size, keys, isDesc, order);
    }

    /**
     * Requires the list sorted by ORDER; returns true only when A was inserted.
     */
    public boolean addIfMissing(Object a, String order) throws SQLException {
        int index = binarySearch(a, order);
        if (index < 0) {
            insert(-1 - index, a);
            return true;
        }
        return false;
    }

    public int binarySearch(Object obj, String order) throws SQLException {
        return ArrayUtil.binarySearch(elementData, 0, size, obj, order);
    }

    public int binarySearchFrom(int pos, Object obj, String order) throws SQLException {
        return ArrayUtil.binarySearch(elementData, pos, size - pos, obj, order);
    }

    protected void swap(int a, int b) {
        Object temp = elementData[a];
        elementData[a] = elementData[b];
        elementData[b] = temp;
    }

    protected int compareElements(int first, int second, String order) throws SQLException {
        return ArrayUtil.compare(elementData[first], elementData[second], order);
    }

    public int compareAt(int index, Object value, String order) throws SQLException {
        return ArrayUtil.compare(elementData[index], value, order);
    }

    protected int compareAtPair(int first, int second, int keys[], boolean isDesc[], String order) throws SQLException {
        return ArrayUtil.compareKeys(elementData[first], elementData[second], keys, isDesc, order);
    }

    protected int compareAtKeys(int first, Object elem2, int keys[], boolean isDesc[], String order) throws SQLException {
        return ArrayUtil.compareKeys(elementData[first], elem2, keys, isDesc, order);
    }

    /**
     * remove() steps the cursor back to lastRet, because the next element has shifted into that
     * slot and would otherwise be skipped. Resetting lastRet forbids a second remove before
     * next().
     */
    private class ListItr implements Iterator {
        int cursor;       // index of next element to return

        int lastRet = -1; // index of last element returned; -1 if no such

        public boolean hasNext() {
            return cursor != size;
        }

        public Object next() {
            int i = cursor;
            if (i >= size) {
                throw new NoSuchElementException();
            }
            Object[] elementData = ObjectArrayList.this.elementData;
            if (i >= elementData.length) {
                throw new ConcurrentModificationException();
            }
            cursor = i + 1;
            return elementData[lastRet = i];
        }

        public void remove() {
            if (lastRet < 0) {
                throw new IllegalStateException();
            }
            ObjectArrayList.this.removeIndex(lastRet);

            cursor = lastRet;
            lastRet = -1;

        }
    }

    public Iterator iterator() {
        return (new ListItr());
    }

    /**
     * Sorts a copy of the smaller list, or of A when sizes are equal, and binary-searches it with
     * each element of the other list. The result follows that list's order and keeps its
     * duplicates.
     */
    public static final ObjectArrayList intersection(ObjectArrayList a, ObjectArrayList b) throws SQLException {
        ObjectArrayList result = new ObjectArrayList((a.getSize() + b.getSize()) / 5);
        if (a.size > b.getSize()) {
            ObjectArrayList copy = new ObjectArrayList(b);
            copy.sort();
            for (int i = 0; i < a.getSize(); i += 1) {
                if (copy.binarySearch(a.getElement(i), null) >= 0) {
                    result.add(a.getElement(i));
                }
            }
        } else {
            ObjectArrayList copy = new ObjectArrayList(a);
            copy.sort();
            for (int i = 0; i < b.getSize(); i += 1) {
                if (copy.binarySearch(b.getElement(i), null) >= 0) {
                    result.add(b.getElement(i));
                }
            }
        }
        return result;
    }

    /**
     * The index of each element of the list, by element (a repeated element keeps its last index).
     */
    public ObjectIntHashMap asSlice() {
        return ObjectIntHashMap.fromArrayRange(elementData, 0, size);
    }

}
