package com.valsalia.sql;

import com.valsalia.global.DataLimit;

/** Operations on two lists of row numbers, as IntArrayValue joins its sets. */
final class SetOperations {

  private SetOperations() {
  }

  /** A new list of the values of a that b also holds, in a's order. */
  static DataLimit merge(DataLimit a, DataLimit b) {
    DataLimit sorted = new DataLimit(b);
    sorted.sort();
    DataLimit list = new DataLimit(Math.min(a.size(), b.size()));
    for (int i = 0; i < a.size(); i++)
      if (sorted.search(a.get(i), 0, sorted.size()) >= 0) list.add(a.get(i));
    return list;
  }
}
