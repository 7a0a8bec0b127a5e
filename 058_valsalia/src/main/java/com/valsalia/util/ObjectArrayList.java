/*
 * Array-backed ObjectList: elements holds the items in its first count slots and grows by half
 * plus one when full. Index-based methods check bounds against count. Insertion and removal shift
 * the tail with System.arraycopy, and removal nulls the freed slot. Serialization is custom:
 * elements is transient, writeObject stores count followed by each live element, and readObject
 * restores them into an array sized exactly to count.
 */
package com.valsalia.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

class ObjectArrayList extends ObjectList implements Cloneable, Serializable {
    private transient Object[] elements;

    protected ObjectArrayList(int capacity) {
        this.elements = new Object[capacity];
    }

    /**
     * Valid indexes run from 0 to count - 1, so spare capacity past count is never reachable.
     */
    private void checkIndex(int i) {
        if (i >= this.count || i < 0) {
            throw new IndexOutOfBoundsException(new StringBuffer("Index: ").append(i).append(", Size: ").append(this.count).toString());
        }
    }

    /**
     * Unlike checkIndex, this allows i == count, which inserts at the end; elements from i onward
     * move one slot right.
     */
    public void insert(int i, Object element) {
        if (i > this.count || i < 0) {
            throw new IndexOutOfBoundsException(new StringBuffer("Index: ").append(i).append(", Size: ").append(this.count).toString());
        }
        ensureCapacity(this.count + 1);
        this.count = insertAt(this.elements, this.count, element, i);
    }

    public boolean append(Object o) {
        ensureCapacity(this.count + 1);
        this.elements[(this.count++)] = o;
        return true;
    }

    public void clear() {
        clearRange(this.elements, this.count);
        this.count = 0;
    }

    /**
     * Shallow copy: the new array is exactly count long and holds the same element references.
     * With count 0, the first append grows it to 1 slot.
     */
    public Object clone() {
        ObjectArrayList v = new ObjectArrayList(this.count);
        System.arraycopy(this.elements, 0, v.elements, 0, this.count);
        v.count = this.count;
        return v;
    }

    /**
     * result must have room for count elements, otherwise System.arraycopy throws
     * IndexOutOfBoundsException.
     */
    public void copyTo(Object[] result) {
        System.arraycopy(this.elements, 0, result, 0, this.count);
    }

    protected void ensureCapacity(int minCapacity) {
        int oldCapacity = this.elements.length;
        if (minCapacity > oldCapacity) {
            // Example: 10 slots grow to 16; when a larger minCapacity is asked for, it is used
            // instead.
            int newCapacity = oldCapacity * 3 / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            this.elements = copyArray(this.elements, this.count, newCapacity);
        }
    }

    public Object get(int index) {
        checkIndex(index);
        return this.elements[index];
    }

    /**
     * Null is matched by identity and other elements by elem.equals, so the argument's equals
     * decides. Returns the first match, or -1 if there is none.
     */
    public int indexOf(Object elem) {
        if (elem == null) {
            for (int i = 0; i < this.count; i++) {
                if (this.elements[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = 0; i < this.count; i++) {
                if (elem.equals(this.elements[i])) {
                    return i;
                }
            }
        }

        return -1;
    }

    public int lastIndexOf(Object elem) {
        if (elem == null) {
            for (int i = this.count - 1; i >= 0; i--) {
                if (this.elements[i] == null) {
                    return i;
                }
            }
        } else {
            for (int i = this.count - 1; i >= 0; i--) {
                if (elem.equals(this.elements[i])) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * count is read first because it sizes the new array; elements are read in the order
     * writeElements wrote them.
     */
    private synchronized void readElements(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        this.count = stream.readInt();
        this.elements = new Object[this.count];
        for (int i = 0; i < this.count; i++) {
            this.elements[i] = stream.readObject();
        }
    }

    /**
     * ObjectList is not Serializable, so its no-arg constructor runs on deserialization, leaving
     * count at 0 and mark at -1 before readElements restores count.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        readElements(stream);
    }

    private void writeObject(ObjectOutputStream stream) throws IOException {
        stream.defaultWriteObject();
        writeElements(stream);
    }

    public Object removeAt(int index) {
        checkIndex(index);
        Object oldValue = this.elements[index];
        // Number of elements after index that shift left one slot; the last slot is then nulled
        // and count reduced.
        int numMoved = this.count - index - 1;
        if (numMoved > 0) {
            System.arraycopy(this.elements, index + 1, this.elements, index, numMoved);
        }
        this.elements[(--this.count)] = null;
        return oldValue;
    }

    /**
     * Removes only the first element equal to obj, as found by indexOf.
     */
    public boolean remove(Object obj) {
        int index = indexOf(obj);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public Object set(int index, Object element) {
        checkIndex(index);
        Object oldValue = this.elements[index];
        this.elements[index] = element;
        return oldValue;
    }

    /**
     * Returns a new array of exactly count elements.
     */
    public Object[] toArray() {
        return copyPrefix(this.elements, this.count);
    }

    private synchronized void writeElements(ObjectOutputStream stream) throws IOException {
        stream.writeInt(this.count);
        for (int i = 0; i < this.count; i++)
            stream.writeObject(this.elements[i]);
    }
}
