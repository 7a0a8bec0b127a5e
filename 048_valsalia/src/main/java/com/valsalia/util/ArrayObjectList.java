/*
 * Growable array list of objects: elements holds the live items in slots 0 to count-1, and every
 * insert first calls ensureCapacity. Plain lookups compare with equals, while the set operations
 * and removeDuplicates compare through ArrayUtil.compare under a collation, where a comparison
 * that throws SQLException counts as no match. Several set operations append their results after
 * the original items and then drop the originals with removeRange. Custom serialization writes
 * only the live items.
 */
package com.valsalia.util;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.sql.SQLException;

/**
 * 数组型的 Object 集合类。
 */
public class ArrayObjectList extends ObjectList implements Cloneable, Serializable {

  /**
   * Transient, so only the first count slots travel through writeObject and readObject, never the
   * spare capacity.
   */
  private transient Object[] elements;

  public ArrayObjectList(int initialCapacity) {
    elements = new Object[initialCapacity];
  }

  public int indexOf(Object o) {
    return ArrayUtil.indexOf(elements, 0, count, o);
  }

  public int lastIndexOf(Object o) {
    if (o == null) {
      for (int i = count - 1; i >= 0; i--) {
        if (elements[i] == null) return i;
      }
    } else {
      for (int i = count - 1; i >= 0; i--) {
        if (o.equals(elements[i])) return i;
      }
    }
    return -1;
  }

  public Object clone() {
    // The new list is sized to count, and arraycopy copies references, so the clone shares its
    // elements with this list.
    ArrayObjectList v = new ArrayObjectList(count);
    System.arraycopy(elements, 0, v.elements, 0, count);
    v.count = count;
    return v;
  }

  public Object[] toArray() {
    return ArrayUtil.copyOf(elements, count);
  }

  public void toArray(Object[] target) {
    System.arraycopy(elements, 0, target, 0, count);
  }

  public Object get(int index) {
    checkIndex(index);
    return elements[index];
  }

  public Object set(int index, Object element) {
    checkIndex(index);
    Object oldValue = elements[index];
    elements[index] = element;
    return oldValue;
  }

  public void add(Object e) {
    ensureCapacity(count + 1);
    elements[count++] = e;
  }

  public void addRange(ArrayObjectList src, int offset, int len) {
    // Clamps len to what src holds from offset on; for example, src.count 5, offset 3 and len 10
    // give len 2.
    if (len > src.count - offset) {
      len = src.count - offset;
    }
    insertArray(count, src.elements, offset, len);
  }

  public void addAllFrom(ArrayObjectList src, int offset) {
    insertArray(count, src.elements, offset, src.count - offset);
  }

  public void addArray(Object[] src, int offset) {
    insertArray(count, src, offset, src.length - offset);
  }

  public void insertArray(int index, Object[] src, int srcOffset, int length) {
    if (index > count || index < 0) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
          + count);
    }
    ensureCapacity(count + length);
    // Shifts the tail right by length before src is copied in, e.g. inserting 2 items at index 1
    // of [a,b,c] leaves [a,_,_,b,c]; arraycopy handles the overlap within one array.
    System.arraycopy(elements, index, elements, index + length, count - index);
    System.arraycopy(src, srcOffset, elements, index, length);
    count += length;
  }

  public void insert(int index, Object element) {
    if (index > count || index < 0) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
          + count);
    }
    ensureCapacity(count + 1);
    System.arraycopy(elements, index, elements, index + 1, count - index);
    elements[index] = element;
    count++;
  }

  public Object removeAt(int index) {
    checkIndex(index);
    Object oldValue = elements[index];
    // Counts the items after index that must move left; this is zero when the last item is
    // removed.
    int numMoved = count - index - 1;
    if (numMoved > 0) {
      System.arraycopy(elements, index + 1, elements, index, numMoved);
    }
    // Clears the vacated last slot so the array holds no reference to a removed item.
    elements[--count] = null;
    return oldValue;
  }

  public boolean remove(Object o) {
    int i = indexOf(o);
    if (i < 0) {
      return false;
    }
    removeAt(i);
    return true;
  }

  public void clear() {
    ArrayUtil.clearArray(elements, count);
    count = 0;
  }

  private void checkIndex(int index) {
    if (index >= count || index < 0) {
      throw new IndexOutOfBoundsException("Index: " + index + ", Size: "
          + count);
    }
  }

  protected void ensureCapacity(int minCapacity) {
    int oldCapacity = elements.length;
    if (minCapacity > oldCapacity) {
      // Grows by half plus one, e.g. capacity 10 becomes 16; a request of 20 on capacity 10 takes
      // 20 instead.
      int newCapacity = (oldCapacity * 3) / 2 + 1;
      if (newCapacity < minCapacity) {
        newCapacity = minCapacity;
      }
      elements = ArrayUtil.copyOfRange(elements, 0, count, newCapacity);
    }
  }

  private synchronized void writeObject(ObjectOutputStream s)
      throws IOException {
    s.writeInt(count);
    for (int i = 0; i < count; i++) {
      s.writeObject(elements[i]);
    }
  }

  private synchronized void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException {
    count = s.readInt();
    // The rebuilt array is exactly count long, so the next add grows it.
    elements = new Object[count];
    for (int i = 0; i < count; i++) {
      elements[i] = s.readObject();
    }
  }

  public void addAll(ArrayObjectList elementData) {
    insertArray(count, elementData.elements, 0, elementData.count);
  }

  /**
   * 先去除本列表中的重复元素，再追加 target 中本列表尚未包含的元素。
   * 
   * @param target
   * @param collation
   */
  public void union(ArrayObjectList target, String collation) {
    // 先删除重复的
    removeDuplicates(collation);
    // A target item is appended only if nothing here compares equal under collation; the search
    // includes items added in earlier rounds, so repeats inside target are added once.
    for (int i = 0; i < target.count; i++) {
      if (indexOfWith(this.elements, 0, this.count, target.elements[i],
          collation) < 0) {
        add(target.elements[i]);
      }
    }
  }

  public void symmetricDifference(ArrayObjectList another, String collation) {
    // INTERSECT ALL: matches are appended after the first newCount elements, each element of
    // another matching at most one, and removeRange then drops the originals.
    int newCount = count;
    Object[] rest = ArrayUtil.copyOfRange(another.elements, 0, another.count, another.count);
    int restCount = another.count;
    // Loops only over the newCount original items; matches appended by add land after them and are
    // not revisited.
    for (int i = 0; i < newCount; i++) {
      int j = indexOfWith(rest, 0, restCount, this.elements[i], collation);
      if (j >= 0) {
        // Swap-removes the matched item so it cannot match again; the order of rest changes, but
        // only membership matters.
        rest[j] = rest[--restCount];
        add(this.elements[i]);
      }
    }
    removeRange(0, newCount);
  }

  /**
   * Keeps one copy of each item that has an equal in another: matches are appended after the
   * de-duplicated items, then removeRange drops those first newCount items, e.g. [a,b,a,c] with
   * another [c,a] becomes [a,c].
   */
  public void difference(ArrayObjectList another, String collation) {
    removeDuplicates(collation);
    int newCount = count;
    for (int i = 0; i < newCount; i++) {
      if (indexOfWith(another.elements, 0, another.count, this.elements[i],
          collation) >= 0) {
        add(this.elements[i]);
      }
    }
    removeRange(0, newCount);
  }

  public void removeAll(ArrayObjectList another, String collation) {
    int j = 0;
    // Compacts in place: j is the next write slot, and removeRange clears the leftover tail.
    for (int i = 0; i < count; i++) {
      if (indexOfWith(another.elements, 0, another.count, this.elements[i],
          collation) < 0) {
        this.elements[j++] = this.elements[i];
      }
    }
    removeRange(j, count);
  }

  /**
   * Leaves the distinct items that have no equal in another, by running removeDuplicates and then
   * removeAll.
   */
  public void differenceDistinct(ArrayObjectList another, String collation) {
    removeDuplicates(collation);
    removeAll(another, collation);
  }

  /**
   * Keeps the last occurrence of each value, e.g. [a,b,a] becomes [b,a], because an item survives
   * only if nothing after it compares equal.
   */
  private void removeDuplicates(String collation) {
    int j = 0;
    for (int i = 0; i < count; i++) {
      if (indexOfWith(this.elements, i + 1, count - i - 1, this.elements[i],
          collation) < 0) {
        this.elements[j++] = this.elements[i];
      }
    }
    removeRange(j, count);
  }

  private static final int indexOfWith(Object[] elements, int off, int len,
      Object element, String collation) {
    for (int i = off, end = off + len; i < end; i++) {
      try {
        // A SQLException from the comparison is caught and the slot is treated as not equal.
        if (ArrayUtil.compare(elements[i], element, collation) == 0) {
          return i;
        }
      } catch (SQLException e) {
      }
    }
    return -1;
  }

  private void removeRange(int fromIndex, int toIndex) {
    int numMoved = count - toIndex;
    // Moves the items after toIndex down to fromIndex, then nulls freed slots at the end until
    // count has dropped by toIndex - fromIndex.
    System.arraycopy(elements, toIndex, elements, fromIndex, numMoved);
    int newCount = count - (toIndex - fromIndex);
    while (count != newCount) {
      elements[--count] = null;
    }
  }

  public void sortByKeys(int[] pos, String collation)
      throws SQLException {
    // A new boolean array holds only false, so every key column gets desc false.
    sortByKeys(pos, new boolean[pos.length], collation);
  }

  public void sortByKeys(int[] pos, boolean[] desc, String collation)
      throws SQLException {
    ArrayUtil.sortRange(elements, 0, count, pos, desc, collation);
  }

}
