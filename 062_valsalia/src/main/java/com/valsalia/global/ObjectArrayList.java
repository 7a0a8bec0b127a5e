/*
 * Keeps a growable list of objects in an array whose first size slots are live; size is inherited
 * from AbstractArrayList. Removals null the slots they vacate, so the array does not hold dropped
 * references. Lookup by equality unwraps WeakReference elements before comparing. unionWith,
 * intersect, retainAll and addUnique binary-search this list through ArrayUtil under a collation
 * name, so they expect it sorted under that collation. The set operations append their result
 * after the original elements and then drop the originals with removeRange, so they work in place
 * but briefly hold both.
 */
package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class ObjectArrayList extends AbstractArrayList implements Copyable, Serializable {
    private static final long SERIAL_VERSION = 1L;
    /**
     * Backing array; it is transient because writeObject and readObject write and read it
     * themselves.
     */
    protected transient Object[] elements;

    public ObjectArrayList() {
        this(10);
    }

    public ObjectArrayList(int initialCapacity) {
        this.elements = new Object[initialCapacity];
    }

    /**
     * The list reports count elements at once, and every one of them is null.
     */
    public static ObjectArrayList ofSize(int count) {
        ObjectArrayList list = new ObjectArrayList(count);
        list.size = count;
        return list;
    }

    public int indexOf(Object element) {
        // A WeakReference slot is compared by its referent, so a cleared reference compares as
        // null.
        for (int i = 0; i < this.size; i++)
            if (KeyEquality.equal(this.elements[i] instanceof WeakReference ? ((WeakReference) this.elements[i]).get() : this.elements[i], element, false))
                return i;
        return -1;
    }

    public int lastIndexOf(Object element) {
        for (int i = this.size - 1; i >= 0; i += -1)
            if (KeyEquality.equal(this.elements[i] instanceof WeakReference ? ((WeakReference) this.elements[i]).get() : this.elements[i], element, false))
                return i;
        return -1;
    }

    @Override // java.lang.Object
    public Object clone() {
        // Shallow: the copy shares the element objects, and its capacity equals size.
        ObjectArrayList objectArrayList = new ObjectArrayList(this.size);
        System.arraycopy(this.elements, 0, objectArrayList.elements, 0, this.size);
        objectArrayList.size = this.size;
        return objectArrayList;
    }

    public Object copy() {
        ObjectArrayList objectArrayList = new ObjectArrayList(this.size);
        // Each element goes through KeyEquality.copyElement instead of being shared.
        for (int i = 0; i < this.size; i++)
            objectArrayList.elements[i] = KeyEquality.copyElement(this.elements[i]);
        objectArrayList.size = this.size;
        return objectArrayList;
    }

    public Object[] toArray() {
        Object[] array = new Object[this.size];
        copyInto(array);
        return array;
    }

    public void copyInto(Object[] array) {
        // An array shorter than size makes System.arraycopy throw IndexOutOfBoundsException.
        System.arraycopy(this.elements, 0, array, 0, this.size);
    }

    public Object getElement(int index) {
        checkIndex(index);
        return this.elements[index];
    }

    public Object replace(int index, Object element) {
        checkIndex(index);
        Object e = this.elements[index];
        this.elements[index] = element;
        return e;
    }

    public void set(int index, Object element) {
        checkIndex(index);
        this.elements[index] = element;
    }

    public void add(Object element) {
        ensureCapacity(this.size + 1);
        Object[] objArr = this.elements;
        int i = this.size;
        this.size = i + 1;
        objArr[i] = element;
    }

    public void addRepeated(int count, Object element) {
        // A count of zero or less adds nothing; capacity is reserved once for the whole run.
        if (count > 0) {
            ensureCapacity(this.size + count);
            for (int i2 = 0; i2 < count; i2++) {
                Object[] objArr = this.elements;
                int i3 = this.size;
                this.size = i3 + 1;
                objArr[i3] = element;
            }
        }
    }

    /**
     * Clamps the count to what the source holds past offset. Example: source size 10, offset 7, length 5 copies
     * 3 elements.
     */
    public void addRange(ObjectArrayList source, int offset, int length) {
        if (length > source.size - offset)
            length = source.size - offset;
        insertArray(this.size, source.elements, offset, length);
    }

    public void appendAll(ObjectArrayList other) {
        insertArray(this.size, other.elements, 0, other.size);
    }

    public void addArrayFrom(Object[] array, int offset) {
        // Appends array from offset to its end.
        insertArray(this.size, array, offset, array.length - offset);
    }

    public void insertArray(int index, Object[] array, int offset, int length) {
        if (index > this.size || index < 0)
            throw new IndexOutOfBoundsException(new StringBuffer().append("Index: ").append(index).append(", Size: ").append(this.size).toString());
        // The tail is shifted first to open a gap of length slots, and only then is the source copied
        // into it; both copies share one array.
        ensureCapacity(this.size + length);
        System.arraycopy(this.elements, index, this.elements, index + length, this.size - index);
        System.arraycopy(array, offset, this.elements, index, length);
        this.size += length;
    }

    public void insert(int index, Object element) {
        // index may equal size, which appends; the tail moves one slot right to make room.
        if (index > this.size || index < 0)
            throw new IndexOutOfBoundsException(new StringBuffer().append("Index: ").append(index).append(", Size: ").append(this.size).toString());
        ensureCapacity(this.size + 1);
        System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
        this.elements[index] = element;
        this.size++;
    }

    public Object removeAt(int index) {
        checkIndex(index);
        Object e = this.elements[index];
        // Elements after index move one slot left, then the last slot is nulled and size drops by
        // one.
        int i2 = (this.size - index) - 1;
        if (i2 > 0)
            System.arraycopy(this.elements, index + 1, this.elements, index, i2);
        Object[] objArr = this.elements;
        int i3 = this.size - 1;
        this.size = i3;
        objArr[i3] = null;
        return e;
    }

    public void deleteAt(int index) {
        // Same work as removeAt, without returning the removed element.
        checkIndex(index);
        int i2 = (this.size - index) - 1;
        if (i2 > 0)
            System.arraycopy(this.elements, index + 1, this.elements, index, i2);
        Object[] objArr = this.elements;
        int i3 = this.size - 1;
        this.size = i3;
        objArr[i3] = null;
    }

    public boolean remove(Object element) {
        // Only the first equal element is removed.
        int indexOf = indexOf(element);
        if (indexOf < 0)
            return false;
        deleteAt(indexOf);
        return true;
    }

    public void clear() {
        // Nulls only the live slots; capacity stays.
        if (this.size > 0) {
            for (int i = 0; i < this.size; i++)
                this.elements[i] = null;
            this.size = 0;
        }
    }

    public void setSize(int newSize) {
        // Growing exposes slots past the old size as they last were; shrinking only lowers size
        // and leaves their references in place.
        if (this.elements.length < newSize)
            ensureCapacity(newSize);
        this.size = newSize;
    }

    private void checkIndex(int index) {
        if (index >= this.size || index < 0)
            throw new IndexOutOfBoundsException(new StringBuffer().append("Index: ").append(index).append(", Size: ").append(this.size).toString());
    }

    public void ensureCapacity(int minCapacity) {
        int length = this.elements.length;
        if (minCapacity > length) {
            // Grows by half plus one, or to minCapacity if that is larger. Example: 10 becomes 16.
            int newCapacity = (((length * 3) / 2) + 1);
            if (newCapacity < minCapacity)
                newCapacity = minCapacity;
            this.elements = ArrayUtil.copyOf(this.elements, 0, this.size, newCapacity);
        }
    }

    private synchronized void writeObject(ObjectOutputStream objectOutputStream) throws IOException {
        // Only size and the live elements are written, so capacity is not kept.
        objectOutputStream.writeInt(this.size);
        for (int i = 0; i < this.size; i++)
            objectOutputStream.writeObject(this.elements[i]);
    }

    private synchronized void readObject(ObjectInputStream objectInputStream) throws IOException, ClassNotFoundException {
        this.size = objectInputStream.readInt();
        // The restored array is exactly size long, so the next add grows it.
        this.elements = new Object[this.size];
        for (int i = 0; i < this.size; i++)
            this.elements[i] = objectInputStream.readObject();
    }

    public void addAll(ObjectArrayList other) {
        insertArray(this.size, other.elements, 0, other.size);
    }

    /**
     * Needs this list sorted under collation. Values already present are skipped, and a repeated value
     * in the other list goes in once because the first copy is found afterwards.
     */
    public void unionWith(boolean distinct, ObjectArrayList other, String collation) throws SQLException {
        // With distinct set, repeats already in this list are collapsed first, so the result holds
        // each value once.
        if (distinct)
            removeDuplicates(collation);
        for (int i = 0; i < other.size; i++) {
            // Each insert shifts the tail, so the list stays sorted whatever the order of other's
            // values.
            int binarySearch = binarySearch(other.elements[i], collation);
            if (binarySearch < 0)
                insert(-1 - binarySearch, other.elements[i]);
        }
    }

    /**
     * INTERSECT ALL: keeps the values of this list found in the other, each value of the other
     * matching at most one of them.
     */
    public void symmetricDifference(ObjectArrayList other, String collation) {
        // i is the original size. Matches are appended past it, and removeRange(0, i) then drops
        // the originals, leaving the matches in this list's order.
        int i = this.size;
        Object[] rest = new Object[other.size];
        // A copy of other, so nulling a matched slot below does not touch other's array.
        System.arraycopy(other.elements, 0, rest, 0, rest.length);
        for (int i2 = 0; i2 < i; i2++) {
            // Linear search, so other need not be sorted.
            int i3 = findIndex(rest, 0, rest.length, this.elements[i2], collation);
            if (i3 >= 0) {
                rest[i3] = null;
                add(this.elements[i2]);
            }
        }
        removeRange(0, i);
    }

    public void intersect(boolean distinct, ObjectArrayList other, String collation) throws SQLException {
        if (distinct)
            removeDuplicates(collation);
        // Only the first i slots, the original elements, are searched. Each value of other that is
        // found marks the slot it hits, the marked elements are appended after slot i, and
        // removeRange(0, i) leaves them in their order.
        int i = this.size;
        boolean[] zArr = new boolean[i];
        for (int i2 = 0; i2 < other.size; i2++) {
            int binarySearch = ArrayUtil.binarySearch(this.elements, 0, i, other.elements[i2], collation);
            if (binarySearch >= 0)
                zArr[binarySearch] = true;
        }
        for (int i3 = 0; i3 < i; i3++)
            if (zArr[i3])
                add(this.elements[i3]);
        removeRange(0, i);
    }

    public void removeAll(ObjectArrayList other, String collation) {
        int i = 0;
        // Compacts in place: i is the next write slot, and each element with no equal in other
        // moves down to it. Example: [a, b, c] without [b] writes a to 0 and c to 1, then
        // removeRange(2, 3) leaves [a, c].
        for (int i2 = 0; i2 < this.size; i2++)
            if (findIndex(other.elements, 0, other.size, this.elements[i2], collation) < 0) {
                int i3 = i;
                i = i3 + 1;
                this.elements[i3] = this.elements[i2];
            }
        removeRange(i, this.size);
    }

    public void retainAll(boolean distinct, ObjectArrayList other, String collation) throws SQLException {
        if (distinct)
            removeDuplicates(collation);
        int i = this.size;
        // Same marking as intersect, but the elements no value of other matched are the ones kept,
        // so values present in other are removed.
        boolean[] zArr = new boolean[i];
        for (int i2 = 0; i2 < other.size; i2++) {
            int binarySearch = ArrayUtil.binarySearch(this.elements, 0, i, other.elements[i2], collation);
            if (binarySearch >= 0)
                zArr[binarySearch] = true;
        }
        for (int i3 = 0; i3 < i; i3++)
            if (!zArr[i3])
                add(this.elements[i3]);
        removeRange(0, i);
    }

    public void removeDuplicates(String collation) throws SQLException {
        // The originals stay in the first i slots while a run with one element per value equal
        // under collation is built after them by binary-search insertion; removeRange(0, i) then
        // drops the originals.
        int i = this.size;
        for (int i2 = 0; i2 < i; i2++) {
            int binarySearch = ArrayUtil.binarySearch(this.elements, i, this.size - i, this.elements[i2], collation);
            if (binarySearch < 0)
                insert(-1 - binarySearch, this.elements[i2]);
        }
        removeRange(0, i);
    }

    /**
     * length is a count, so the range searched is [offset, offset + length). A comparison that throws SQLException
     * counts as no match.
     */
    private static final int findIndex(Object[] array, int offset, int length, Object key, String collation) {
        int i3 = length + offset;
        for (int i4 = offset; i4 < i3; i4++)
            try {
                if (ArrayUtil.compare(array[i4], key, collation) == 0)
                    return i4;
            } catch (SQLException e) {
            }
        return -1;
    }

    /**
     * Removes [from, to). Example: size 5 and removeRange(1, 3) moves slots 3 and 4 to 1 and 2, then
     * nulls 3 and 4, leaving size 3.
     */
    public void removeRange(int from, int to) {
        // Needs from <= to <= size.
        System.arraycopy(this.elements, to, this.elements, from, this.size - to);
        int i3 = this.size - (to - from);
        while (this.size != i3) {
            Object[] objArr = this.elements;
            int i4 = this.size - 1;
            this.size = i4;
            objArr[i4] = null;
        }
    }

    public static final ObjectArrayList[] createArray(int count, int capacity) {
        // Each of the count lists is a separate object with the same starting capacity.
        ObjectArrayList[] objectArrayListArr = new ObjectArrayList[count];
        for (int i3 = 0; i3 < count; i3++)
            objectArrayListArr[i3] = new ObjectArrayList(capacity);
        return objectArrayListArr;
    }

    public void sort() throws SQLException {
        // Sorts the live range with no collation name.
        ArrayUtil.sortRange(this.elements, 0, this.size, null);
    }

    public void sortWithIndexes(int[] indexes, String collation) throws SQLException {
        // A new boolean array is all false, so no index is flagged descending.
        sortWithIndexes(indexes, new boolean[indexes.length], collation);
    }

    public void sortWithIndexes(int[] indexes, boolean[] descending, String collation) throws SQLException {
        ArrayUtil.sortWithIndexes(this.elements, 0, this.size, indexes, descending, collation);
    }

    /**
     * Keeps the list sorted and free of repeats under collation. Returns false when an equal element
     * already exists.
     */
    public boolean addUnique(Object element, String collation) throws SQLException {
        int binarySearch = binarySearch(element, collation);
        if (binarySearch < 0) {
            insert(-1 - binarySearch, element);
            return true;
        }
        return false;
    }

    public int binarySearch(Object key, String collation) throws SQLException {
        // Searches only the live range; callers read a negative result as -1 minus the insertion
        // point, so the list must be sorted under collation.
        return ArrayUtil.binarySearch(this.elements, 0, this.size, key, collation);
    }

    protected void swap(int first, int second) {
        Object obj = this.elements[first];
        this.elements[first] = this.elements[second];
        this.elements[second] = obj;
    }

    /**
     * These compare a stored element with another one or with a key through ArrayUtil under
     * collation; the indexed forms also pass indexes and descending flags to
     * ArrayUtil.compareWithIndexes.
     */
    protected int compareAt(int first, int second, String collation) throws SQLException {
        return ArrayUtil.compare(this.elements[first], this.elements[second], collation);
    }

    public int compareWith(int index, Object key, String collation) throws SQLException {
        return ArrayUtil.compare(this.elements[index], key, collation);
    }

    protected int compareWithIndexes(int first, int second, int[] indexes, boolean[] descending, String collation) throws SQLException {
        return ArrayUtil.compareWithIndexes(this.elements[first], this.elements[second], indexes, descending, collation);
    }

    protected int compareWithIndexes(int index, Object key, int[] indexes, boolean[] descending, String collation) throws SQLException {
        return ArrayUtil.compareWithIndexes(this.elements[index], key, indexes, descending, collation);
    }
}
