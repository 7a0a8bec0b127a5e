package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of ints.
 */
public class IntList implements RowCollector {
  private int[] values;
  private int size;

  public IntList(int capacity) {
    values = new int[Math.max(capacity, 1)];
  }

  @Override
  public void add(int value) {
    if (size == values.length) {
      values = Arrays.copyOf(values, size * 2);
    }
    values[size++] = value;
  }

  public int get(int index) {
    if (index >= size) {
      throw new IndexOutOfBoundsException("Index " + index + " out of " + size);
    }
    return values[index];
  }

  public int size() {
    return size;
  }

  public int indexOf(int value) {
    for (int i = 0; i < size; i++) {
      if (values[i] == value) {
        return i;
      }
    }
    return -1;
  }

  public boolean contains(int value) {
    return indexOf(value) >= 0;
  }

  public void removeAt(int index) {
    get(index);
    System.arraycopy(values, index + 1, values, index, size - index - 1);
    size--;
  }

  public void clear() {
    size = 0;
  }

  public int[] toArray() {
    return Arrays.copyOf(values, size);
  }
}
