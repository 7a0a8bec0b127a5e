/*
 * Maps int keys to objects through two parallel arrays, searched linearly and kept in insertion
 * order, with the first size slots always packed. Every method except size() is synchronized on
 * the instance. put overwrites the value of an existing key or else appends, growing both arrays
 * through ensureCapacity. remove and removeValue shift the later entries left by one, which keeps
 * the remaining entries in their order.
 */
package com.valsalia.global;

public class IntObjectMap {

  public int size() {
    return size;
  }

  private int size = 0;
  private int[] keys = null;
  private Object[] values = null;

  public IntObjectMap(int size) {
    keys = new int[size];
    values = new Object[size];
  }

  /**
   * Grows to about 1.5 times plus one, or to the requested size if that is larger. For example,
   * capacity 4 needing 5 becomes 7, and capacity 0 needing 1 becomes 1. Only the first this.size
   * entries are carried over.
   */
  private void ensureCapacity(int size) {
    if (size > keys.length) {
      int newSize = keys.length * 3 / 2 + 1;
      if (newSize < size)
        newSize = size;

      keys = ArrayUtil.resizeInts(keys, this.size, newSize);
      values = ArrayUtil.resizeObjects(values, 0, this.size, newSize);
    }
  }

  public synchronized void put(int key, Object value) {
    for (int i = 0; i < size; i++) {
      if (keys[i] == key) {
        values[i] = value;
        return;
      }
    }

    ensureCapacity(size + 1);
    keys[size] = key;
    values[size] = value;
    size++;
  }

  public synchronized Object get(int key) {
    for (int i = 0; i < size; i++) {
      if (keys[i] == key)
        return values[i];
    }

    return null;
  }

  public synchronized boolean containsKey(int key) {
    for (int i = 0; i < size; i++) {
      if (keys[i] == key)
        return true;
    }
    return false;
  }

  public synchronized Object[] valueArray() {
	  return ArrayUtil.copyObjects( values,size);
  }

  public synchronized int[] keyArray() {
    return ArrayUtil.copyInts(keys, size);
  }

  public synchronized void clear() {
	  // Nulls only the used value slots and keeps the current capacity for reuse.
	  ArrayUtil.clearObjects(values,size);
	  size=0;
  }

  public synchronized Object remove(int key) {
    for (int i = 0; i < size; i++) {
      if (keys[i] == key) {
        Object ret = values[i];

        if (i < size - 1) {
          System.arraycopy(keys, i + 1, keys, i, size - 1 - i);
          System.arraycopy(values, i + 1, values, i, size - 1 - i);
        }

        // Clears the vacated last slot so the array no longer references the removed object.
        values[--size] = null;
        return ret;
      }
    }

    return null;
  }

  /**
   * Matches by identity (==), not equals, and removes only the first entry holding that object.
   */
  public synchronized void removeValue(Object value) {
    for (int i = 0; i < size; i++) {
      if (values[i] == value) {
        if (i < size - 1) {
          System.arraycopy(keys, i + 1, keys, i, size - 1 - i);
          System.arraycopy(values, i + 1, values, i, size - 1 - i);
        }

        values[--size] = null;
        return;
      }
    }
  }
}
