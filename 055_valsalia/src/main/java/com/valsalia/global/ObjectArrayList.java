/*
 * Growable list of object references with index-based slot management, plus set operations that
 * compare elements through ArrayUtil using an encoding name. Elements occupy the first size slots
 * of elements; size is a counter this class uses but does not declare. Most set operations append
 * their result after the original elements and then call removeRange to drop the original prefix,
 * which rebuilds the list in place. The binary-search operations assume the list is ordered by
 * ArrayUtil's comparison, while the linear ones use indexOfFrom. Serialization writes only the
 * used slots.
 */
package com.valsalia.global;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class ObjectArrayList extends ArrayBase implements Cloneable, Serializable
{
    /**
     * Transient because writeObject and readObject serialize only the first size entries, not the
     * spare capacity.
     */
    protected transient Object elements[];

    public ObjectArrayList()
    {
        this(10);
    }

    public ObjectArrayList(int capacity)
    {
        elements = new Object[capacity];
    }

    public int indexOf(Object value)
    {
        for(int i = 0; i < size; i++){
            Object elem = elements[i];
            // A slot holding a WeakReference is compared by its referent, which may be null once
            // that object has been collected.
            if(elem instanceof WeakReference)
                elem = ((WeakReference)elem).get();
            if(ValueConverter.valueEquals(elem, value))
                return i;
        }

        return -1;
    }

    public int lastIndexOf(Object value)
    {
        for(int i = size - 1; i >= 0; i--){
            Object elem = elements[i];
            if(elem instanceof WeakReference)
                elem = ((WeakReference)elem).get();
            if(ValueConverter.valueEquals(elem, value))
                return i;
        }

        return -1;
    }

    public Object clone()
    {
        // Shallow copy: element references are shared, and the copy's capacity equals size, so its
        // first add grows it.
        ObjectArrayList copy = new ObjectArrayList(size);
        System.arraycopy(elements, 0, copy.elements, 0, size);
        copy.size = size;
        return copy;
    }

    public Object[] toArray()
    {
        return ArrayUtil.copyOf(elements, size);
    }

    public void copyInto(Object[] to)
    {
        // The target array must have at least size slots.
        System.arraycopy(elements, 0, to, 0, size);
    }

    public Object get(int index)
    {
        checkIndex(index);
        return elements[index];
    }

    public Object set(int index, Object value)
    {
        checkIndex(index);
        Object oldValue = elements[index];
        elements[index] = value;
        return oldValue;
    }

    public void add(Object value)
    {
        ensureCapacity(size + 1);
        elements[size++] = value;
    }

    public void addRange(ObjectArrayList list, int offset, int len)
    {
        // Clamps len to what remains in list after offset: with size 5, offset 3 and len 10, two
        // items are copied.
        if(len > list.size - offset)
            len = list.size - offset;

        insertArray(size, list.elements, offset, len);
    }

    public void addAll(ObjectArrayList list)
    {
        insertArray(size, list.elements, 0, list.size);
    }

    public void addArray(Object array[], int offset)
    {
        insertArray(size, array, offset, array.length - offset);
    }

    public void insertArray(int index, Object array[], int offset, int len)
    {
        if(index > size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);

        ensureCapacity(size + len);
        // Moves the tail right by len to open a gap, then copies the new items into it; an index
        // equal to size appends.
        System.arraycopy(elements, index, elements, index + len, size - index);
        System.arraycopy(array, offset, elements, index, len);
        size += len;
    }

    public void insert(int index, Object value)
    {
        if(index > size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);

        ensureCapacity(size + 1);
        System.arraycopy(elements, index, elements, index + 1, size - index);
        elements[index] = value;
        size++;
    }

    public Object removeAt(int index)
    {
        checkIndex(index);

        Object oldValue = elements[index];
        int numMoved = size - index - 1;
        if(numMoved > 0)
            System.arraycopy(elements, index + 1, elements, index, numMoved);

        // Nulls the vacated last slot so the list no longer references the removed object.
        elements[--size] = null;
        return oldValue;
    }

    public boolean removeElement(Object value)
    {
        int i = indexOf(value);
        if(i < 0)
            return false;
        removeAt(i);
        return true;
    }

    public void clear()
    {
        if(size > 0)
        {
            // Slots are nulled to release the objects; the capacity is kept.
            for(int i = 0; i < size; i++)
                elements[i] = null;

            size = 0;
        }
    }

    private void checkIndex(int index)
    {
        if(index >= size || index < 0)
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);

        else
            return;
    }

    protected void ensureCapacity(int capacity)
    {
        int oldCapacity = elements.length;
        if(capacity > oldCapacity)
        {
            // Grows by half plus one (10 becomes 16), or straight to capacity if that is larger.
            int newCapacity = oldCapacity * 3 / 2 + 1;
            if(newCapacity < capacity)
                newCapacity = capacity;

            elements = ArrayUtil.resize(elements, 0, size, newCapacity);
        }
    }

    private synchronized void writeObject(ObjectOutputStream out) throws IOException
    {
        // The count is written first so readObject can size the array exactly.
        out.writeInt(size);
        for(int i = 0; i < size; i++)
            out.writeObject(elements[i]);
    }

    private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        size = in.readInt();
        elements = new Object[size];
        for(int i = 0; i < size; i++)
            elements[i] = in.readObject();
    }

    public void appendAll(ObjectArrayList other)
    {
        insertArray(size, other.elements, 0, other.size);
    }

    public void union(boolean unique, ObjectArrayList other, String encode)
        throws SQLException
    {
        // If unique, the list is first reduced to sorted distinct elements. Each element of other
        // that binary search does not find is then inserted at the reported insertion point,
        // keeping the list ordered.
        if(unique)
            deduplicate(encode);

        for(int i = 0; i < other.size; i++)
        {
            int idx = indexOfWith(other.elements[i], encode);
            if (idx < 0) {
                insert(-1 - idx, other.elements[i]);
            }
        }
    }

    public void symmetricDifference(ObjectArrayList other, String encode)

    {
        // Works against the original prefix of thisSize elements. It appends each original that
        // compares equal to some element of other, then each element of other that equals some
        // original, and finally drops the prefix. For this [a, b] and other [b, c], the result is
        // [b, b].
        int thisSize = size;
        for(int i = 0; i < thisSize; i++)
        {
            int idx = indexOfFrom(other.elements, 0, other.size, elements[i], encode);
            if (idx >= 0) {
                add(elements[i]);
            }
        }

        for(int i = 0; i < other.size; i++)
        {
            int idx = indexOfFrom(elements, 0, thisSize, other.elements[i], encode);
            if (idx >= 0) {
                add(other.elements[i]);
            }
        }

        removeRange(0, thisSize);
    }

    public void subtractWith(boolean unique, ObjectArrayList other, String encode)
        throws SQLException
    {
        if(unique) {
            deduplicate(encode);
        }
        // Marks the original slots that binary search finds for each element of other, appends the
        // marked elements in order, then drops the prefix, so only marked elements remain. Each
        // lookup reports a single slot, so only that slot of an equal run is marked.
        int thisSize = size;
        boolean[] array = new boolean[thisSize];
        for(int i = 0; i < other.size; i++) {
            int idx = ArrayUtil.binarySearch(elements, 0, thisSize, other.elements[i], encode);
            if (idx >= 0) {
                array[idx] = true;
            }
        }
        for(int i = 0; i < thisSize; i++) {
            if (array[i]) {
                add(elements[i]);
            }
        }
        removeRange(0, thisSize);
    }

    public void removeAllIn(ObjectArrayList other, String encode)
    {
        // Compacts in place: idx is the next write slot, and each element not found in other is
        // moved down to it; removeRange then clears the leftover tail.
        int idx = 0;
        for(int i = 0; i < size; i++)
        {
            Object tmp = elements[i];

            int idx2 = indexOfFrom(other.elements, 0, other.size, tmp, encode);
            if (idx2 < 0) {
                elements[idx++] = tmp;
            }
        }

        removeRange(idx, size);
    }

    public void retainAllIn(boolean unique, ObjectArrayList other, String encode)
        throws SQLException
    {
        if(unique)
            deduplicate(encode);

        // Uses the same marking as subtractWith but keeps the unmarked originals instead.
        int thisSize = size;
        boolean[] array = new boolean[thisSize];
        for(int i = 0; i < other.size; i++) {
            int idx = ArrayUtil.binarySearch(elements, 0, thisSize, other.elements[i], encode);
            if (idx >= 0) {
                array[idx] = true;
            }
        }
        for(int i = 0; i < thisSize; i++) {
            if (!array[i]) {
                add(elements[i]);
            }
        }
        removeRange(0, thisSize);
    }

    private void deduplicate(String encode)
        throws SQLException
    {
        // Builds a second region after the originals, inserting each original only when binary
        // search of that region misses, at the insertion point it reports. removeRange then drops
        // the originals, leaving only that region.
        int thisSize = size;
        for(int i = 0; i < thisSize; i++)
        {
            Object tmp = elements[i];

            int idx = ArrayUtil.binarySearch(elements, thisSize, size - thisSize, tmp, encode);
            if (idx < 0) {
                insert(-1 - idx, tmp);

            }
        }
        removeRange(0, thisSize);
    }

    private static final int indexOfFrom(Object array[], int offset, int len, Object value, String encode)
    {
        // Linear scan; an SQLException from compare counts as no match for that element.
        int end = offset + len;
        for(int i = offset; i < end; i++)
            try
            {
                if (ArrayUtil.compare(array[i], value, encode) == 0) {
                    return i;
                }
            }
            catch(SQLException _ex) { }

        return -1;
    }

    private void removeRange(int offset, int toIndex)
    {
        // Shifts the elements from toIndex down to offset, then nulls the freed slots at the end;
        // with toIndex equal to size, it only truncates.
        int numMoved = size - toIndex;
        System.arraycopy(elements, toIndex, elements, offset, numMoved);

        int newSize = size - (toIndex - offset);
        while(size != newSize)
            elements[--size] = null;

    }

    public static final ObjectArrayList[] createArrays(int numLists, int listLen)
    {
        // Each list starts empty with capacity listLen.
        ObjectArrayList[] results = new ObjectArrayList[numLists];
        for(int i = 0; i < numLists; i++)
            results[i] = new ObjectArrayList(listLen);
        return results;
    }

    public void findIndexes(int[] indexes, String encode)
        throws SQLException
    {
        // Supplies a scratch found array of the same length; what ends up in indexes is decided by
        // ArrayUtil.sort.
        findIndexesInto(indexes, new boolean[indexes.length], encode);
    }

    public void findIndexesInto(int[] indexes, boolean[] found, String encode)
        throws SQLException
    {
        ArrayUtil.sort(elements, 0, size, indexes, found, encode);
    }

    public void addUnique(Object value, String encode)
        throws SQLException
    {
        // When the value is absent, binary search returns -(insertion point) - 1, so -3 inserts at
        // 2; a value already present is not added again.
        int idx = ArrayUtil.binarySearch(elements, 0, size, value, encode);
        if (idx < 0) {
            insert(- (idx + 1), value);
        }
    }

    public int indexOfWith(Object value, String encode)
        throws SQLException
    {
        // Requires the list to be ordered by ArrayUtil's comparison; a negative result encodes the
        // insertion point.
        return ArrayUtil.binarySearch(elements, 0, size, value, encode);
    }
}
