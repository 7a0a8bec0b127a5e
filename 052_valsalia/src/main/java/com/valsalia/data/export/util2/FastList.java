/*
 * ArrayList that refuses duplicates, judged by equals via indexOf: add returns false, while
 * positional add and set throw.
 */
package com.valsalia.data.export.util2;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 不含重复元素的 ArrayList。
 */
public class FastList extends ArrayList {

  public FastList() {

  }

  public FastList(Collection c) {
    // Uses the duplicate-checking add, so repeats in c keep only their first occurrence.
    for (Object key : c) {
      this.add(key);
    }
  }

  public FastList(int i) {
    super(i);
  }

  /**
   * 只添加一种值
   *
   * @param o Object
   * @return boolean
   */
  public boolean add(Object o) {
    // A linear scan, so each add costs time proportional to the list size.
    int index = this.indexOf(o);
    if (index >= 0) {
      return false;
    }
    return super.add(o);
  }

  public void add(int index, Object element
                  ) throws IndexOutOfBoundsException, UnsupportedOperationException {
    int idx = super.indexOf(element);
    if (idx >= 0) {
      throw new UnsupportedOperationException(
          "Add the repeated element to this list is not supported");
    }
    super.add(index, element);
  }

  public Object set(int i, Object o) throws IndexOutOfBoundsException,
      UnsupportedOperationException {
    // Throws even when o already sits at index i, so set(i, get(i)) fails.
    int idx = indexOf(o);
    if (idx >= 0) {
      throw new UnsupportedOperationException(
          "Set the repeated element to this list is not supported");
    }
    return super.set(i, o);
  }
}
