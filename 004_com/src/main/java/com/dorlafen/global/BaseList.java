package com.dorlafen.global;

/**
 * The base of the part's object lists: the count of elements in use and the list operations
 * that ObjectList and NodeList implement.
 */
public abstract class BaseList {
  protected int size;

  public int size() {
    return this.size;
  }

  public boolean isEmpty() {
    return this.size == 0;
  }

  public abstract int indexOf(Object value);

  public abstract int lastIndexOf(Object value);

  public abstract Object clone();

  public abstract Object[] toArray();

  public abstract void copyInto(Object[] target);

  public abstract Object get(int index);

  public abstract Object set(int index, Object value);

  public abstract void assign(int index, Object value);

  public abstract void add(Object value);

  public abstract void insert(int index, Object value);

  public abstract Object removeAt(int index);

  public abstract void deleteAt(int index);

  public abstract boolean remove(Object value);

  public abstract void clear();

  public boolean contains(Object value) {
    return indexOf(value) >= 0;
  }
}
