/*
 * Growable list of primitive float values, backed by an array in which the first size slots are
 * live. Most of its methods synchronize on the list, and the copy constructor locks the source
 * while it copies. ensureCapacity grows the list by replacing the array with a larger copy, and
 * removals shift later elements down so the live part stays contiguous.
 */
package com.dorlafen.global;

public class FloatList  implements Cloneable {
    /**
     * Count of live elements. Slots from size up to elements.length hold leftover data.
     */
    private transient int size;
    /**
     * Backing array, exposed directly by getElements. Its length is the capacity, not the size.
     */
    private transient float[] elements;


    public int getSize(){
        return size;
    }

    public final float[] getElements() {
        return elements;
    }

    public FloatList() {
        this(16);
    }

    public FloatList(int capacity) {
        this.elements = new float[capacity];
    }

    /**
     * The copy is sized exactly to the source's size, so the first add after it grows the array.
     */
    public FloatList(FloatList obj) {
        synchronized(obj) {
            this.size = obj.size;
            this.elements = new float[this.size];
            System.arraycopy(obj.elements, 0, this.elements, 0, this.size);
        }
    }

    /**
     * The clone gets its own array, with capacity equal to this list's size.
     */
    public Object clone() {
        FloatList newObj = new FloatList(this.size);

        System.arraycopy(this.elements, 0, newObj.elements, 0, this.size);

        newObj.size = this.size;
        return newObj;
    }

    /**
     * A null or empty list leaves a null entry in the result, not an empty array.
     */
    public static final float[][] toFloatArrays(FloatList[] arrays) {
        float[][] result = new float[arrays.length][];

        for (int i = 0; i < arrays.length; i++) {
            if ((arrays[i] != null) && (arrays[i].getSize() > 0)) {
                result[i] = arrays[i].toArray();
            }
        }

        return result;
    }

    public synchronized float[] toArray() {
        return ArrayUtil.subFloats(this.elements, 0, this.size);
    }

    public synchronized float get(int index) {
        checkIndex(index);
        return this.elements[index];
    }

    private void checkIndex(int index) {
        if (index >= this.size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
        }
    }

    public synchronized void add(float value) {
        ensureCapacity(this.size + 1);
        this.elements[(this.size++)] = value;
    }

    /**
     * Elements from index on shift one slot right first, e.g. inserting 9 at 1 in [1,2,3] gives
     * [1,9,2,3].
     */
    public synchronized void insert(int index, float value) {
        ensureCapacity(this.size + 1);
        System.arraycopy(elements, index, elements, index + 1, this.size - index);
        this.elements[index] = value;
        this.size += 1;
    }

    public synchronized void set(int index, float value) {
        this.elements[index] = value;
    }

    public synchronized void addAll(FloatList value) {
        insertRange(this.size, value.elements, 0, value.size);
    }

    public void insertAll(int index, FloatList value) {
        insertRange(index, value.elements, 0, value.size);
    }

    public synchronized void addAllFloats(float[] value) {
        insertRange(this.size, value, 0, value.length);
    }

    /**
     * index == size is allowed and appends. The method opens a gap of len slots by shifting the
     * tail right, then copies value[offset..offset+len) into it. addAll, insertAll and
     * addAllFloats all go through here.
     */
    public synchronized void insertRange(int index, float[] value, int offset, int len) {
        if (index > this.size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
        }

        ensureCapacity(this.size + len);
        System.arraycopy(elements, index, elements, index + len, this.size - index);
        System.arraycopy(value, offset, this.elements, index, len);
        this.size += len;
    }

    /**
     * Removes only the first match. Matching uses ==, so NaN never matches and -0.0f matches 0.0f.
     */
    public synchronized boolean remove(float value) {
        for (int i = 0; i < this.size; i++) {
            if (value == this.elements[i]) {
                removeAt(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Later elements shift left by one. The old last slot keeps its value but falls outside size.
     */
    public synchronized void removeAt(int index) {
        checkIndex(index);

        int numMoved = this.size - index - 1;
        if (numMoved > 0) {
            System.arraycopy(this.elements, index + 1, this.elements, index, numMoved);
        }

        this.size -= 1;
    }

    /**
     * Keeps the array and its old contents; only the live count drops to zero.
     */
    public synchronized void clear() {
        this.size = 0;
    }

    /**
     * Grows by half plus one, or straight to minCapacity when that is larger: capacity 16 needing
     * 17 becomes 25, capacity 4 needing 10 becomes 10, and capacity 0 needing 1 becomes 1.
     */
    private void ensureCapacity(int minCapacity) {
        int oldCapacity = this.elements.length;
        if (minCapacity > oldCapacity) {
            int newCapacity = oldCapacity * 3 / 2 + 1;
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }

            this.elements = ArrayUtil.copyFloatsRange(this.elements, 0, this.size, newCapacity);
        }
    }

    public synchronized boolean contains(float value) {
        return ArrayUtil.containsFloatRange(this.elements, 0, this.size, value);
    }

    public synchronized int indexOf(float value) {
        return ArrayUtil.indexOfFloatRange(this.elements, 0, this.size, value);
    }

    public synchronized void reverse() {
        ArrayUtil.reverseFloats(this.elements, 0, this.size);
    }

    public synchronized void sort() {
        ArrayUtil.sortFloatRange(this.elements, 0, this.size);
    }

    /**
     * target must hold at least size elements.
     */
    public void copyTo(float[] target) {
        System.arraycopy(this.elements, 0, target, 0, this.size);
    }

    /**
     * Raising the size keeps whatever the array already holds in the new slots.
     */
    public void setSize(int newSize) {
        if (this.elements.length < newSize) {
            ensureCapacity(newSize);
        }

        this.size = newSize;
    }
}
