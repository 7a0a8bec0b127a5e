package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable list of objects over an array. get checks the index against the size; getUnchecked reads
 * the array slot directly, for callers that have checked the index already.
 */
public class ObjectList extends ColumnIndexList {

  private Object[] items;

  public ObjectList() {
    this(10);
  }

  public ObjectList(int capacity) {
    items = new Object[Math.max(capacity, 1)];
  }

  public final Object getUnchecked(int index) {
    return items[index];
  }

  private void ensure(int size) {
    if (size > items.length) items = Arrays.copyOf(items, Math.max(size, items.length * 2));
  }

  public final void add(Object value) {
    ensure(size + 1);
    items[size++] = value;
  }

  public final void insert(int index, Object value) {
    ensure(size + 1);
    System.arraycopy(items, index, items, index + 1, size - index);
    items[index] = value;
    size++;
  }

  public final Object set(int index, Object value) {
    Object old = get(index);
    items[index] = value;
    return old;
  }

  public final Object removeAt(int index) {
    Object old = get(index);
    System.arraycopy(items, index + 1, items, index, size - index - 1);
    items[--size] = null;
    return old;
  }

  /** Removes the first element equal to value; false when there is none. */
  public final boolean remove(Object value) {
    int index = indexOf(value);
    if (index < 0) return false;
    removeAt(index);
    return true;
  }

  /** Removes the elements from fromIndex up to, but not including, toIndex. */
  public final void deleteRange(int fromIndex, int toIndex) {
    System.arraycopy(items, toIndex, items, fromIndex, size - toIndex);
    int newCount = size - (toIndex - fromIndex);
    Arrays.fill(items, newCount, size, null);
    size = newCount;
  }

  public final int indexOf(Object value) {
    for (int i = 0; i < size; i++)
      if (value == null ? items[i] == null : value.equals(items[i])) return i;
    return -1;
  }

  public final void clear() {
    Arrays.fill(items, 0, size, null);
    size = 0;
  }

  public final Object[] toArray() {
    return Arrays.copyOf(items, size);
  }

  public final int lastIndexOf(Object value) {
    for (int i = size - 1; i >= 0; i--)
      if (value == null ? items[i] == null : value.equals(items[i])) return i;
    return -1;
  }

  public final void toArray(Object[] target) {
    System.arraycopy(items, 0, target, 0, size);
  }

  /**
   * Sorts the rows (each an Object[]) by the values of keyColumns, the first column first, as
   * ArrayUtil.compare orders them; rows with equal keys keep their order.
   */
  public final void sort(final int[] keyColumns, final String collator) throws java.sql.SQLException {
    final java.sql.SQLException[] failure = new java.sql.SQLException[1];
    Arrays.sort(items, 0, size, new java.util.Comparator<Object>() {
      public int compare(Object a, Object b) {
        Object[] rowA = (Object[]) a, rowB = (Object[]) b;
        try {
          for (int k = 0; k < keyColumns.length; k++) {
            int c = ArrayUtil.compare(rowA[keyColumns[k]], rowB[keyColumns[k]], collator);
            if (c != 0) return c;
          }
        } catch (java.sql.SQLException e) {
          if (failure[0] == null) failure[0] = e;
        }
        return 0;
      }
    });
    if (failure[0] != null) throw failure[0];
  }
}
