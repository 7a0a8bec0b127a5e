package com.valsalia.global;

import java.io.Serializable;

/**
 * A list of objects by position, held as each subclass chooses. size counts the elements; get
 * checks the index, getUnchecked is for callers that have checked it already.
 */
public abstract class ColumnIndexList implements Serializable {

  protected int size;

  public final int size() {
    return size;
  }

  public Object get(int index) {
    if (index < 0 || index >= size)
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + size);
    return getUnchecked(index);
  }

  public final boolean contains(Object value) {
    return indexOf(value) >= 0;
  }

  /** Removes the element at index and gives it back. */
  public final Object remove(int index) {
    return removeAt(index);
  }

  public abstract Object getUnchecked(int index);

  public abstract Object set(int index, Object value);

  public abstract void add(Object value);

  public abstract void insert(int index, Object value);

  public abstract Object removeAt(int index);

  /** Removes the first element equal to value; false when there is none. */
  public abstract boolean remove(Object value);

  public abstract int indexOf(Object value);

  public abstract int lastIndexOf(Object value);

  public abstract void clear();

  public abstract Object[] toArray();

  /** Copies the elements into target from its start. */
  public abstract void toArray(Object[] target);
}
