/*
 * Keeps a growable array of longs where only the first size slots are elements, and most mutators
 * and lookups lock on the instance. Inserts shift the tail right and removals shift it left, both
 * through System.arraycopy on the same array. addIfAbsent and removeSorted depend on binarySearch,
 * so they expect the caller to keep the list sorted. The static helpers build new lists by
 * filtering or intersecting others.
 */
package com.dorlafen.global;

public class LongList implements LongCollection, Cloneable {
  public long size() {
    return size;
  }

  /**
   * Returns the backing array itself. Its length is the capacity, so slots at and after size() are
   * not list elements.
   */
  public long[] getElements() {
    return elements;
  }

  private transient int size;
  private transient long[] elements;

  public LongList() {
    this(16);
  }

  public LongList(long capacity) {
    elements = new long[(int) capacity];
  }

  /**
   * Copy constructor
   */
  public LongList(LongList other) {
    // Locks the source so its size and contents are copied together. The copy's capacity equals
    // its size, so the next add grows it.
    synchronized (other) {
      size = other.size;
      elements = new long[size];
      System.arraycopy(other.elements, 0, elements, 0, size);
    }
  }

  public Object clone() {
    // Capacity equals size, so cloning an empty list gives capacity zero; a later add then grows
    // it to 1.
    LongList result = new LongList(size);
    System.arraycopy(elements, 0, result.elements, 0, size);
    result.size = size;
    return result;
  }

  public synchronized long get(long index) {
    checkIndex(index);
    return elements[(int) index];
  }

  /**
   * Check whether index is within the valid range.
   */
  private void checkIndex(final long index) {
    if (index >= size || index < 0) {
      throw new IndexOutOfBoundsException("Index: " + index
          + ", Size: " + size);
    }
  }

  public synchronized void set(int index, long value) {
    elements[index] = value;
  }

  public synchronized void add(long value) {
    ensureCapacity(size + 1);
    elements[size++] = value;
  }

  /**
   * Adds <code>value</code> in position <code>index</code>,shifting all elements previously located
   * at <code>index</code> and higher.
   */
  public synchronized void insert(int index, long value) {
    ensureCapacity(size + 1);
    // Shifts the tail one slot right before writing, and an index equal to size appends. For
    // example, [1,3] with 2 inserted at 1 gives [1,2,3].
    System.arraycopy(elements, index, elements, index + 1, size - index);
    elements[index] = value;
    size++;
  }

  /**
   * Truncate the list at the specified size.
   */
  public synchronized void truncate(final int size) {
    // Only shrinks, so a larger argument is ignored. Cut-off slots keep their old values until
    // they are overwritten.
    if (size < this.size) {
      this.size = size;
    }
  }

  /**
   * Ensure this vector can hold minCapacity elements.
   */
  private void ensureCapacity(int minCapacity) {
    int oldCap = elements.length;
    if (minCapacity > oldCap) {
      // Grows by half plus one, so capacity 16 becomes 25. A bulk insert that needs more uses
      // minCapacity directly.
      int newCap = ((oldCap * 3) / 2) + 1;
      if (newCap < minCapacity) {
        newCap = minCapacity;
      }
      long[] oldArray = elements;
      elements = new long[newCap];
      System.arraycopy(oldArray, 0, elements, 0, size);
    }
  }

  /**
   * Passes only the element at index 0 to the sink, and nothing when the list is empty.
   */
  public void forEach(LongSink sink) {
    if (size() > 0)
      sink.accept(get(0));
  }

  public void addFirstFrom(LongList otherList) {
    if (otherList.size() > 0)
      add(otherList.get(0));
  }

  public synchronized long[] toArray() {
    return ArrayCopier.copyRange(elements, 0, size);
  }

  public synchronized void appendAll(LongList other) {
    // Passes the other list's backing array with its size, so only its live elements are copied.
    insertAll(size, other.elements, 0, other.size);
  }

  public void insertAll(int position, final LongList other) {
    insertAll(position, other.elements, 0, other.size);
  }

  public synchronized void addAll(final long[] array) {
    insertAll(size, array, 0, array.length);
  }

  public synchronized void insertAll(int position, final long[] array, int offset, int length) {
    if (length > 0) {
      if (position > size || position < 0) {
        throw new IndexOutOfBoundsException("Index: " + position + ", Size: " + size);
      }
      ensureCapacity(size + length);
      // Opens a gap by moving the tail right. For example, size 3, position 1 and length 2 move
      // elements 1..2 to 3..4, then the array fills 1..2; appending needs no move.
      if (position < size)
        System.arraycopy(elements, position, elements, position + length, size - position);
      System.arraycopy(array, offset, elements, position, length);
      size += length;
    }
  }

  public synchronized void clear() {
    // Resets size only, so capacity and old values stay.
    size = 0;
  }

  public synchronized boolean removeValue(long value) {
    // Removes only the first match.
    for (int i = 0; i < size; i++) {
      if (value == elements[i]) {
        removeAt(i);
        return true;
      }
    }
    return false;
  }

  public synchronized void removeAt(final long index) {
    int position = (int) index;
    checkIndex(position);

    // With size 5 and position 1, three elements shift left; removing the last element copies
    // nothing.
    int entriesAfter = size - position - 1;
    if (entriesAfter > 0) {
      System.arraycopy(elements, position + 1, elements, position, entriesAfter);
    }
    size--;
  }

  public boolean equals(final Object o) {
    if (o instanceof LongList) {
      LongList aFile = (LongList) o;

      // Lists of different sizes are unequal, and capacity plays no part.
      if (size == aFile.size) {
        return ArrayCopier.compare(elements, 0, size, aFile.elements, 0, aFile.size) == 0;
      }else{
        return false;
      }
    } else {
      return super.equals(o);
    }
  }

  public synchronized boolean contains(long value) {
    return ArrayCopier.contains(elements, 0, size, value);
  }

  public synchronized int indexOf(long value) {
    return ArrayCopier.indexOf(elements, 0, size, value);
  }

  public int lastIndexOf(long key) {
    // Scans backwards so the highest matching index wins.
    for (int i = size - 1; i >= 0; i--) {
      if (elements[i] == key) {
        return i;
      }
    }
    return -1;
  }

  public synchronized void sort() {
    ArrayCopier.sort(elements, 0, size);
  }

  public synchronized void reverse() {
    ArrayCopier.reverse(elements, 0, size);
  }

  public synchronized int binarySearch(long value) {
    return ArrayCopier.binarySearch(elements, 0, (long) size, value);
  }

  public boolean addIfAbsent(long key) {
    // A negative result is read as minus the insertion point minus one, so -1 - result recovers
    // the slot; -3 inserts at 2.
    int result = binarySearch(key);
    if (result < 0) {
      insert(-1 - result, key);
      return true;
    }
    return false;
  }

  public boolean removeSorted(long key) {
    // A negative search result leaves the list unchanged.
    int position = binarySearch(key);
    if (position >= 0) {
      removeAt(position);
      return true;
    } else {
      return false;
    }
  }

  public final static LongList selectByFlags(final LongCollection list, final int[] filterList) {
    LongList result = new LongList(list.size());
    for (int i = 0; i < list.size(); i++) {
      long key = list.get(i);
      // Looks up each element's flag by the element's value, and keeps the element when the flag
      // is 1, in its original order.
      int index = FlagArrays.flagAt(filterList, key);
      if (index == 1) {
        result.add(key);
      }
    }
    return result;
  }

  public final static LongList intersection(LongList list1, LongList list2) {
    // Starts at the smaller input's size as capacity, and still grows if duplicates add more.
    LongList result = new LongList(list1.size() < list2.size() ? list1.size() : list2.size());
    // Small inputs use a plain linear scan; larger ones work on a copy, so sort leaves the
    // argument lists unchanged.
    if (list1.size() * list2.size() < 2000) {
      // For example, sizes 30 and 50 give 1500, so each list1 element is checked with a linear
      // contains; repeated matches are each added.
      for (int i = 0; i < list1.size(); i++) if (list2.contains(list1.get(i))) result.add(list1.get(i));
    } else if (list1.size < list2.size()) {
      LongList list2Clone = new LongList(list2);
      list2Clone.sort();
      for (int i = 0; i < list1.size(); i++) {
        if (list2Clone.binarySearch(list1.get(i)) >= 0)
          result.add(list1.get(i));
      }
    } else {
      LongList list1Clone = new LongList(list1);
      list1Clone.sort();
      for (int i = 0; i < list2.size(); i++) {
        if (list1Clone.binarySearch(list2.get(i)) >= 0)
          result.add(list2.get(i));
      }
    }
    return result;
  }

  public LongIndexMap toIndexMap() {
    LongIndexMap result = new LongIndexMap(size);
    for (int i = 0; i < size; i++) {
      // When a value repeats, its later index is put last.
      result.put(elements[i], i);
    }
    return result;
  }
}
