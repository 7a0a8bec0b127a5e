package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of ints, such as record or page numbers, over an array.
 */
public class DataLimit {

  private int[] items;
  private int size;

  public DataLimit() {
    this(10);
  }

  public DataLimit(int capacity) {
    items = new int[Math.max(capacity, 1)];
  }

  /** A copy of other, which later changes to either leave the other alone. */
  public DataLimit(DataLimit other) {
    items = Arrays.copyOf(other.items, Math.max(other.size, 1));
    size = other.size;
  }

  /** first's values followed by second's, in a new list. */
  public static DataLimit concat(DataLimit first, DataLimit second) {
    DataLimit result = new DataLimit(first.size + second.size);
    System.arraycopy(first.items, 0, result.items, 0, first.size);
    System.arraycopy(second.items, 0, result.items, first.size, second.size);
    result.size = first.size + second.size;
    return result;
  }

  public final int size() {
    return size;
  }

  public final int get(int index) {
    checkIndex(index);
    return items[index];
  }

  public final void add(int value) {
    ensure(size + 1);
    items[size++] = value;
  }

  public final void insert(int index, int value) {
    if (index < 0 || index > size)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    ensure(size + 1);
    System.arraycopy(items, index, items, index + 1, size - index);
    items[index] = value;
    size++;
  }

  public final int set(int index, int value) {
    checkIndex(index);
    int old = items[index];
    items[index] = value;
    return old;
  }

  public final int removeAt(int index) {
    checkIndex(index);
    int old = items[index];
    System.arraycopy(items, index + 1, items, index, size - index - 1);
    size--;
    return old;
  }

  public final void clear() {
    size = 0;
  }

  /** Reverses the order of the values, as a descending index's record numbers are read. */
  public final void invertBytes() {
    for (int i = 0, j = size - 1; i < j; i++, j--) {
      int v = items[i];
      items[i] = items[j];
      items[j] = v;
    }
  }

  /** Puts the values in ascending order. */
  public final void sort() {
    Arrays.sort(items, 0, size);
  }

  /**
   * Searches the sorted values from index from up to (not including) to for value: its index, else
   * -1 - the index where it would stand.
   */
  public final int search(int value, int from, int to) {
    return Arrays.binarySearch(items, from, Math.min(to, size), value);
  }

  private void checkIndex(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
  }

  private void ensure(int capacity) {
    if (capacity > items.length) items = Arrays.copyOf(items, Math.max(capacity, items.length * 2));
  }
}
