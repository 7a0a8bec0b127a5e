/*
 * Row that carries a list of value positions, starting with one; the static helpers move positions
 * between an IntList and either an IndexedRow or a ValueHolderList.
 */
package com.valsalia.sql;

import com.valsalia.collect.IntAppender;
import com.valsalia.collect.IntList;

public class ValueHolderList
    extends Row {
  IntList items = new IntList(2);
  public ValueHolderList(Object rs, int indexOfValue) {
    super(rs);
    this.items.add(indexOfValue);
  }

  public void add(int position) {
    items.add(position);
  }

  public void removeIndex(int position) {
    items.removeValue(position);
  }

  /**
   * Any row that is not an IndexedRow must be a ValueHolderList, or the cast throws.
   */
  public static final void copyTo(IntList idxOfList, Row row) {
    if (row instanceof IndexedRow) {
      ( (IndexedRow) row).indices.addFirstTo(idxOfList);
    }
    else {
      idxOfList.addAll( ( (ValueHolderList) row).items);
    }
  }

  /**
   * Same rule as copyTo: a non-IndexedRow row must be a ValueHolderList.
   */
  public static final void copyFrom(IntList idxOfList, Row row) {
    if (row instanceof IndexedRow) {
      ( (IndexedRow) row).indices.addFirstTo((IntAppender)idxOfList);
    }
    else {
      idxOfList.addFirstFrom( ( (ValueHolderList) row).items);
    }
  }
}
