/*
 * Growable list of primitive ints in an array, where size counts the live prefix and slots past it
 * hold stale values. Most methods synchronize on the list, while addAll, insertAll and insertRange
 * do not. Growth goes through ensureCapacity; sorting, searching and containment delegate to
 * ArrayUtil over the range 0 to size, and removeDuplicates and intersect build set-like results on
 * top.
 */
package com.dorlafen.global;

public class IntList {
    private transient int size;
    private transient int[] elements;
    
    // slimline property bean-ish accessors
    public int getSize() {
        return size;
    }
    
    /**
     * Returns the backing array itself, whose length can exceed getSize; only indexes below the
     * size are live.
     */
    public int[] getElements() {
        return elements;
    }
    
    public IntList() {
        this(16);
    }
    
    public IntList(int initialCapacity) {
        this.elements = new int[ initialCapacity];
    }
    
    public IntList(IntList list) {
        // Locks the source so its size and contents are read together; the new array is exactly
        // size long, and growth from zero gives capacity 1.
        synchronized (list) {
            this.size = list.size;
            this.elements = new int[ this.size];
            System.arraycopy(list.elements, 0, this.elements, 0, this.size);
        }
    }
    
    public static final IntList[] createArray(int length, int initialCapacity) {
        IntList[] arrays = new IntList[ length];
        for (int i = 0; i < length; i++) {
            arrays[ i] = new IntList(initialCapacity);
        }
        return arrays;
    }
    
    public static final int[][] toIntArrays(IntList[] array) {
        // Null or empty entries stay null in the result rather than becoming empty arrays.
        int[][] customIntArrays = new int[ array.length][];
        for (int i = 0; i < array.length; i++) {
            if ((array[ i] != null) && (array[ i].getSize() > 0)) {
                customIntArrays[ i] = array[ i].toArray();
            }
        }
        return customIntArrays;
    }
    
    public synchronized int[] toArray() {
        return ArrayUtil.copyRange(elements, 0, size);
    }
    
    public synchronized int get(int index) {
        checkIndex(index);
        return elements[ index];
    }
    
    private void checkIndex(int index) {
        if (index >= size || index < 0) {
            throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
        }
    }
    
    public synchronized void add(int i) {
        ensureCapacity(size + 1);
        elements[ size++] = i;
    }
    
    /**
     * The index is not range-checked here; it must lie in 0..size, and values from index on move
     * up one place.
     */
    public synchronized void insert(int index, int newValue) {
        ensureCapacity(size + 1);
        System.arraycopy(this.elements, index, this.elements, index + 1, this.size - index);
        this.elements[ index] = newValue;
        this.size++;
    }
    
    public synchronized void set(int index, int newValue) {
        // Checks only the array bound, not size; callers keep index below getSize.
        this.elements[ index] = newValue;
    }
    
    public void addAll(IntList otherList) {
        insertRange(size, otherList.elements, 0, otherList.size);
    }
    
    public void insertAll(int index, IntList otherList) {
        insertRange(index, otherList.elements, 0, otherList.size);
    }
    
    public void addAll(int[] otherElements) {
        insertRange(size, otherElements, 0, otherElements.length);
    }
    
    /**
     * Moves the tail up by length first, then copies the new values in: inserting 9, 9 at position
     * 2 of 1, 2, 3 gives 1, 2, 9, 9, 3. dstPos equal to size appends.
     */
    public void insertRange(int dstPos, int[] elements, int srcPos, int length) {
        if (dstPos > size || dstPos < 0) {
            throw new IndexOutOfBoundsException("Index: " + dstPos + ", Size: " + size);
        }
        ensureCapacity(size + length);
        System.arraycopy(this.elements, dstPos, this.elements, dstPos + length, size - dstPos);
        System.arraycopy(elements, srcPos, this.elements, dstPos, length);
        size += length;
    }
    
    public synchronized boolean removeValue(int value) {
        for (int i = 0; i < size; i++) {
            if (value == elements[i]) {
                removeAt(i);
                return true;
            }
        }
        return false;
    }
    
    public synchronized void removeAt(int index) {
        checkIndex(index);
        
        // Count of values after index that slide down one place; zero when removing the last
        // value.
        int toMove = size - index - 1;
        
        if (toMove > 0) {
            System.arraycopy(elements, index + 1, elements, index, toMove);
        }
        size--;
    }
    
    public synchronized void clear() {
        // Keeps the array and its capacity; old values stay until overwritten.
        size = 0;
    }
    
    private void ensureCapacity(int minCapacity) {
        int len = elements.length;
        
        if (minCapacity > len) {
            // Grows by half plus one, so 16 becomes 25; a larger request such as 40 is used as is.
            int newCapacity = (len * 3) / 2 + 1;
            
            if (newCapacity < minCapacity) {
                newCapacity = minCapacity;
            }
            elements = ArrayUtil.copyRange(elements, 0, size, newCapacity);
        }
    }
    
    public synchronized boolean contains(int value) {
        return ArrayUtil.contains(this.elements, 0, this.size, value);
    }
    
    public synchronized int indexOf(int value) {
        return ArrayUtil.indexOf(this.elements, 0, size, value);
    }
    
    public synchronized void sort() {
        // Sorts only the live range; sortInPlace does the same.
        ArrayUtil.sort(this.elements, 0, this.size);
    }
    
    public synchronized void sortInPlace() {
        ArrayUtil.sort(this.elements, 0, this.size);
    }
    
    public synchronized int binarySearch(int valueToLookFor) {
        // Expects the live range sorted; intersect treats a result of zero or more as found.
        return ArrayUtil.binarySearch(this.elements, 0, this.size, valueToLookFor);
    }
    
    public synchronized int binarySearchRange(int valueToLookFor, int offset, int length) {
        // offset and length go straight to ArrayUtil and are not checked against size.
        return ArrayUtil.binarySearch(this.elements, offset, length, valueToLookFor);
    }
    
    public synchronized void removeDuplicates() {
        // Sorts first and then compacts, so original order is lost: 3, 1, 3, 2 becomes 1, 2, 3
        // with size 3.
        ArrayUtil.sort(this.elements, 0, this.size);
        
        if (size > 1) {
            int lastValue = this.elements[0];
            int j = 1;
            
            for (int i = 1; i < this.size; i++) {
                if (elements[i] != lastValue) {
                    elements[j] = this.elements[i];
                    j++;
                    lastValue = elements[i];
                }
            }
            size = j;
        }
    }
    
    public static final IntList intersect(IntList one, IntList two) {
        // Copies and sorts the smaller list (one when sizes tie) and keeps, in order and with
        // repeats, each value of the other list found there: one = 5, 1, 5 and two = 5, 7 give 5,
        // 5. The starting capacity is only a hint.
        IntList newList = new IntList((one.getSize() + two.getSize()) / 5);
        
        if (one.size > two.getSize()) {
            IntList sorted = new IntList(two);
            sorted.sortInPlace();
            for (int i = 0; i < one.getSize(); i++) {
                if (sorted.binarySearch(one.get(i)) >= 0) {
                    newList.add(one.get(i));
                }
            }
        } else {
            IntList sorted = new IntList(one);
            sorted.sortInPlace();
            for (int i = 0; i < two.getSize(); i++) {
                if (sorted.binarySearch(two.get(i)) >= 0) {
                    newList.add(two.get(i));
                }
            }
        }
        return newList;
    }
    
    public IntIntHashMap asSequence() {
        return IntIntHashMap.fromIntRange(elements, 0, size);
    }
}
