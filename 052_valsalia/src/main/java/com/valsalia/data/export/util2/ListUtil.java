/*
 * Static helpers that remove List elements through an iterator, judging each by whether
 * _cp.compareTo returns zero.
 */
package com.valsalia.data.export.util2;

import java.util.Iterator;
import java.util.List;

public class ListUtil {
  private ListUtil() {
  }

  public static void removeEqual(List _list, Comparable _cp) {
    for (Iterator i = _list.iterator(); i.hasNext(); ) {
      if (_cp.compareTo(i.next()) == 0)
        i.remove();
    }
  }

  public static void retainEqual(List _list, Comparable _cp) {
    for (Iterator i = _list.iterator(); i.hasNext(); ) {
      if (_cp.compareTo(i.next()) != 0) {
        i.remove();
      }
    }
  }

  public static List filteredCopy(List _list, Comparable _cp) {
    // The sublist is a view, so removals also shrink _list itself, leaving both equal to the
    // filtered result.
    List subList = _list.subList(0, _list.size());
    for (Iterator i = subList.iterator(); i.hasNext(); ) {
      if (_cp.compareTo(i.next()) != 0) {
        i.remove();
      }
    }
    return subList;
  }

}
