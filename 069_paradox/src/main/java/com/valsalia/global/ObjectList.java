package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of objects.
 */
public class ObjectList {

  private Object[] items = new Object[10];

  private int count;

  public void add(Object o) {
    if (count == items.length) {
      items = Arrays.copyOf(items, count * 2);
    }
    items[count++] = o;
  }

  public Object get(int index) {
    if (index >= count) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + count);
    }
    return items[index];
  }

  public int size() {
    return count;
  }
}
