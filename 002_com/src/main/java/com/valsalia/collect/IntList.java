/*
 * Stores a growable list of ints in an array that may be longer than the count in size; only the
 * first size slots are valid. Most instance methods synchronize on the list and pass the range [0,
 * size) to ArrayOps helpers for search, sort and reverse. Insertions call ensureCapacity first,
 * which grows the array by about half. Static helpers build arrays of lists, convert them,
 * intersect two lists and filter a collection by keys.
 */
package com.valsalia.collect;

/**用于存放int值得自增列表。
 * @see ObjectList
 */
public class IntList implements IntCollection, IntAppender {

  /**
   * clear and the removal methods only lower size and leave the old values in the array.
   */
  private transient int size;
  private transient int[] elements;

  public int getSize()                 {return size;}
  /**
   * Returns the backing array itself, not a copy; only the first getSize() entries belong to the
   * list.
   */
  public int[] getElements()           {return elements;}

  public IntList() {
      this(16);
  }

  public IntList(int initialCapacity) {
      this.elements = new int[initialCapacity];
  }

  /**
   * Locks the source so that size and elements are read together. The copy's capacity equals the
   * source size, so copying an empty list gives a zero-length array, and the first add then grows
   * it to 1.
   */
  public IntList(IntList v) {
    synchronized (v) {
      size = v.size;
      elements = new int[size];
      System.arraycopy(v.elements, 0, elements, 0, size);
    }
  }

  public static final IntList[] createArray(int arrsize, int isize) {
    IntList[] arr = new IntList[arrsize];
    for (int i=0; i<arrsize; i++) {
      arr[i] = new IntList(isize);
    }
    return arr;
  }

  /**
   * Null or empty lists leave a null slot in the result, not an empty array.
   */
  public static final int[][] toArrays(IntList[] lists) {
    int[][] arrays = new int[lists.length][];
    for (int i=0; i<lists.length; i++) {
      if ((lists[i] != null) && (lists[i].getSize() > 0)) {
        arrays[i] = lists[i].toArray();
      }
    }
    return arrays;
  }

  public synchronized int[] toArray() {
    return ArrayOps.copyOf(elements, 0, size);
  }

  public synchronized int get(int index) {
    checkIndex(index);
    return elements[index];
  }

  private void checkIndex(int index) {
    if ((index >= size) || (index < 0))
       throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
  }

  public synchronized void add(int v) {
    ensureCapacity(size+1);
    elements[size++] = v;
  }

  /**
   * index must lie between 0 and size. The tail from index is shifted right by one before the
   * write.
   */
  public synchronized void insert(int index, int value) {
    ensureCapacity(size+1);
    System.arraycopy(elements, index, elements, index + 1, size - index);
    elements[index] = value;
    size++;
  }

  /**
   * No range check is made here, so index must be below size to change a visible element.
   */
  public synchronized void set(int index, int value) {
    elements[index] = value;
  }

  public void addFirstTo(IntAppender col) {
    if (getSize() > 0) col.add(get(0));
  }

  public void addFirstFrom(IntList list) {
      if (list.getSize() > 0) add(list.get(0));
  }

  public synchronized void addAll(IntList v) {
      insertRange(size, v.elements, 0, v.size);
  }

  public void insertAll(int index, IntList v) {
      insertRange(index, v.elements, 0, v.size);
  }

  public synchronized void addAll(int[] v) {
    insertRange(size, v, 0, v.length);
  }

  /**
   * The tail is moved right by num before the new values are copied in. For example, [1,2,3] with
   * insertRange(1, [9,8], 0, 2) moves 2 and 3 to slots 3 and 4, then writes 9 and 8, giving
   * [1,9,8,2,3].
   */
  public synchronized void insertRange(int index, int[] origin, int start, int num) {
    if ((index > size) || (index < 0))
      throw new IndexOutOfBoundsException("Index: "+index+", Size: "+size);
    ensureCapacity(size + num);
    System.arraycopy(elements, index, elements, index + num, size - index);
    System.arraycopy(origin, start, elements, index, num);
    size += num;
  }

  /**
   * Only the first occurrence is removed.
   */
  public synchronized boolean removeValue(int v) {
    for (int i=0; i<size; i++) if (v == elements[i]) {
      removeAt(i);
      return true;
    }
    return false;
  }

  public synchronized void removeAt(int index) {
    checkIndex(index);
    // m counts the elements after index. Removing the last element gives m = 0, so only size
    // drops.
    int m = size - index - 1;
    if (m > 0) {
      System.arraycopy(elements, index + 1, elements, index, m);
    }
    size--;
  }

  public synchronized void clear() {
    size = 0;
  }

  private void ensureCapacity(int mincap) {
    int oldcap = elements.length;
    if (mincap > oldcap) {
      // Growth example: a capacity of 16 that needs 17 becomes 16*3/2+1 = 25. A larger request,
      // such as 40, is used as the new capacity directly.
      int newcap = (oldcap*3)/2 + 1;
      if (newcap < mincap) newcap = mincap;
      elements = ArrayOps.resize(elements, 0, size, newcap);
    }
  }

  public synchronized boolean contains(int v) {
    return ArrayOps.contains(elements, 0, size, v);
  }

  public synchronized int indexOf(int v) {
    return ArrayOps.indexOf(elements, 0, size, v);
  }

  public synchronized void reverse() {
    ArrayOps.reverse(elements, 0, size);
  }

  public synchronized void sort() {
    ArrayOps.sort(elements, 0, size);;
  }

  public synchronized int binarySearch(int key) {
    return ArrayOps.binarySearch(elements, 0, size, key);
  }

  /**
   * start and length go straight to the search and are not limited to size.
   */
  public synchronized int binarySearchRange(int key, int start, int length) {
    return ArrayOps.binarySearch(elements, start, length, key);
  }

  /**
   * Sorting first makes equal values adjacent, so one pass keeps the first value of each run. For
   * example, [3,1,3,2] becomes [1,2,3,3], then [1,2,3] with size 3.
   */
  public synchronized void removeDuplicates() {
    ArrayOps.sort(elements, 0, size);
    if (size <= 1) return;
    int i, v = elements[0], n = 1;
    for (i=1; i<size; i++) {
      if (elements[i] != v) {
        elements[n++] = elements[i];
        v = elements[i];
      }
    }
    size = n;
  }

  /**
   * The smaller list is copied and sorted, and each element of the other list is binary-searched
   * in it. The result therefore keeps the other list's order and its duplicates. When the sizes
   * are equal, z is the one copied. For example, z=[5,1,5] and w=[1,5] give [5,1,5].
   */
  public final static IntList intersection(IntList z, IntList w) {
    IntList x = new IntList((z.getSize()+w.getSize())/5);
    if (z.size > w.getSize()) {
      IntList y = new IntList(w);
      y.sort();
      for (int i=0; i<z.getSize(); i++) {
        if (y.binarySearch(z.get(i))>=0) x.add(z.get(i));
      }
    } else {
      IntList y = new IntList(z);
      y.sort();
      for (int i=0; i<w.getSize(); i++) {
        if (y.binarySearch(w.get(i))>=0) x.add(w.get(i));
      }
    }
    return x;
  }

  /**
   * Keeps, in source order and with duplicates, each value for which IntArrays.locate returns 1.
   */
  public static final IntList retainIn(IntCollection source, int[] keys) {
    IntList retainList = new IntList(source.getSize());
    int value;
    for (int i=0; i<source.getSize(); i++) {
      value = source.get(i);
      if (IntArrays.locate(keys, value) == 1) {
        retainList.add(value);
      }
    }
    return retainList;
  }

  /**
   * Puts each stored value with its position, from index 0 upward.
   */
  public IntIndexMap toIndexMap() {
    IntIndexMap map = new IntIndexMap(size);
    for (int i=0; i<size; ++i) map.put(elements[i], i);
    return map;
  }

}
