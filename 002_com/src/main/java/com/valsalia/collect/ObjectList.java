package com.valsalia.collect;

import java.sql.SQLException;

/**
 * The plain growable list of objects in memory, as the driver keeps its names, rows, listeners and
 * services. Ordered inserts, searches and sorts compare the elements as ArrayOps does, under the
 * collation the caller names.
 */
public class ObjectList extends AbstractObjectList implements Cloneable, java.io.Serializable {
  private static final long serialVersionUID = 1L;

  protected transient Object[] elements;

  /** A row a sort takes as the order of the rows when a caller gives none. */
  private Object[] prototype;

  public ObjectList() {
    this(10);
  }

  /**
   * Written as its count and elements (the array and the count are transient), as a grouping
   * sort stores an aggregate's list of values (DISTINCT, GROUP_CONCAT) with its group.
   */
  private void writeObject(java.io.ObjectOutputStream out) throws java.io.IOException {
    out.defaultWriteObject();
    out.writeInt(count);
    for (int i = 0; i < count; i++)
      out.writeObject(elements[i]);
  }

  private void readObject(java.io.ObjectInputStream in) throws java.io.IOException, ClassNotFoundException {
    in.defaultReadObject();
    count = in.readInt();
    elements = new Object[Math.max(count, 1)];
    for (int i = 0; i < count; i++)
      elements[i] = in.readObject();
  }

  public ObjectList(int capacity) {
    elements = new Object[Math.max(capacity, 1)];
  }

  public int size() {
    return count;
  }

  private void ensureCapacity(int min) {
    if (min > elements.length) {
      Object[] grown = new Object[Math.max(min, elements.length * 2)];
      System.arraycopy(elements, 0, grown, 0, count);
      elements = grown;
    }
  }

  private void check(int index) {
    if (index < 0 || index >= count)
      throw new ArrayIndexOutOfBoundsException(index + " >= " + count);
  }

  public Object get(int index) {
    check(index);
    return elements[index];
  }

  public Object elementAt(int index) {
    return get(index);
  }

  public void add(Object obj) {
    ensureCapacity(count + 1);
    elements[count++] = obj;
  }

  public void addAll(Object[] objects) {
    if (objects == null)
      return;
    ensureCapacity(count + objects.length);
    System.arraycopy(objects, 0, elements, count, objects.length);
    count += objects.length;
  }

  public void addAll(ObjectList list) {
    addRange(list, 0, list.count);
  }

  /** Adds the elements of LIST from START up to END. */
  public void addRange(ObjectList list, int start, int end) {
    ensureCapacity(count + end - start);
    System.arraycopy(list.elements, start, elements, count, end - start);
    count += end - start;
  }

  /** Adds the object unless an equal one is in the list already. */
  public void addDistinct(Object obj, String collate) throws SQLException {
    int at = ArrayOps.collatedSearch(this, 0, count, obj, collate);
    if (at < 0)
      insertAt(-(at + 1), obj);
  }

  /** Inserts the object at its place in the order; an equal one already there is kept. */
  public void insert(Object obj, String collate) throws SQLException {
    insertOrdered(obj, collate);
  }

  public void insert(int index, Object obj) {
    insertAt(index, obj);
  }

  public void insertAt(int index, Object obj) {
    if (index < 0 || index > count)
      throw new ArrayIndexOutOfBoundsException(index);
    ensureCapacity(count + 1);
    System.arraycopy(elements, index, elements, index + 1, count - index);
    elements[index] = obj;
    count++;
  }

  public void set(int index, Object obj) {
    if (index == count) {
      add(obj);
      return;
    }
    check(index);
    elements[index] = obj;
  }

  public Object replace(int index, Object obj) {
    check(index);
    Object old = elements[index];
    elements[index] = obj;
    return old;
  }

  /** Sets the element at INDEX, the list growing with nulls up to it. */
  public void put(int index, Object obj) {
    ensureCapacity(index + 1);
    if (index >= count)
      count = index + 1;
    elements[index] = obj;
  }

  public Object remove(int index) {
    check(index);
    Object old = elements[index];
    removeRange(index, index + 1);
    return old;
  }

  /** Removes the element (compared with equals); tells whether it was there. */
  public boolean remove(Object obj) {
    return removeElement(obj);
  }

  public void removeAt(int index) {
    remove(index);
  }

  public boolean removeElement(Object obj) {
    int i = indexOf(obj);
    if (i < 0)
      return false;
    remove(i);
    return true;
  }

  public void removeRange(int from, int to) {
    System.arraycopy(elements, to, elements, from, count - to);
    for (int i = count - (to - from); i < count; i++)
      elements[i] = null;
    count -= to - from;
  }

  /** Removes and returns the last element, or null when the list is empty. */
  public Object pop() {
    return count == 0 ? null : remove(count - 1);
  }

  public void clear() {
    for (int i = 0; i < count; i++)
      elements[i] = null;
    count = 0;
  }

  /** An element matches when it equals obj (so an element can match a key such as its name). */
  public int indexOf(Object obj) {
    for (int i = 0; i < count; i++)
      if (obj == null ? elements[i] == null : elements[i] != null && elements[i].equals(obj))
        return i;
    return -1;
  }

  public int lastIndexOf(Object obj) {
    for (int i = count - 1; i >= 0; i--)
      if (obj == null ? elements[i] == null : obj.equals(elements[i]))
        return i;
    return -1;
  }

  /** The index of the element whose name (its text, for other than strings) is NAME, or -1. */
  public int findIndex(String name) {
    for (int i = 0; i < count; i++)
      if (elements[i] != null && name.equals(elements[i].toString()))
        return i;
    return -1;
  }

  public Object[] toArray() {
    Object[] copy = new Object[count];
    System.arraycopy(elements, 0, copy, 0, count);
    return copy;
  }

  /** Fills TARGET (of the element type the caller wants) and returns it. */
  public Object[] toArray(Object[] target) {
    if (target.length < count)
      target = (Object[]) java.lang.reflect.Array.newInstance(target.getClass().getComponentType(), count);
    System.arraycopy(elements, 0, target, 0, count);
    return target;
  }

  public void copyInto(Object[] target) {
    System.arraycopy(elements, 0, target, 0, count);
  }

  public void copyTo(Object[] target) {
    copyInto(target);
  }

  public void copyInto(Object[] target, int offset) {
    System.arraycopy(elements, 0, target, offset, count);
  }

  public void copyInto(int from, Object[] target, int offset, int length) {
    System.arraycopy(elements, from, target, offset, length);
  }

  public void setPrototype(Object[] row) {
    this.prototype = row;
  }

  /** Sorts the rows (Object[] elements) on the columns at INDEXES, ascending. */
  public void sort(int[] indexes, String collate) throws SQLException {
    sort(indexes, null, collate);
  }

  /** Sorts the rows (Object[] elements) on the columns at INDEXES, descending where DESCS says. */
  public void sort(int[] indexes, boolean[] descs, String collate) throws SQLException {
    Object[] rows = toArray();
    SQLException[] failure = new SQLException[1];
    java.util.Arrays.sort(rows, (a, b) -> {
      Object[] x = (Object[]) a, y = (Object[]) b;
      for (int k = 0; k < indexes.length; k++) {
        int c;
        try {
          c = ArrayOps.compare(x[indexes[k]], y[indexes[k]], collate);
        } catch (SQLException e) {
          failure[0] = e;
          return 0;
        }
        if (c != 0)
          return descs != null && descs[k] ? -c : c;
      }
      return 0;
    });
    if (failure[0] != null)
      throw failure[0];
    System.arraycopy(rows, 0, elements, 0, count);
  }

  public Object clone() {
    ObjectList copy = new ObjectList(count);
    copy.addAll(toArray());
    copy.prototype = prototype;
    return copy;
  }
}
