package com.valsalia.global;

import java.math.BigDecimal;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;

/**
 * A list of objects; as a list of rows (Object[]) it also sorts itself by some of their columns.
 */
public class ObjectList extends ArrayList<Object> {
  public ObjectList() {
  }

  public ObjectList(int capacity) {
    super(capacity);
  }

  /**
   * Sorts rows by the given columns, each compared in turn: nulls first, numbers by value, text
   * through the default locale's collator. The charset the rows were read in doesn't change the
   * order of decoded text, so it is not consulted.
   */
  public void sort(int[] columns, String charset) {
    Collator collator = Collator.getInstance();
    Comparator<Object> byColumns = (x, y) -> {
      Object[] a = (Object[]) x;
      Object[] b = (Object[]) y;
      for (int c : columns) {
        int d = compareValues(a[c], b[c], collator);
        if (d != 0) {
          return d;
        }
      }
      return 0;
    };
    sort(byColumns);
  }

  @SuppressWarnings("unchecked")
  private static int compareValues(Object a, Object b, Collator collator) {
    if (a == null || b == null) {
      return a == null ? (b == null ? 0 : -1) : 1;
    }
    if (a instanceof Number && b instanceof Number) {
      if (isNonFinite(a) || isNonFinite(b)) {
        return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      }
      return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
    }
    if (a instanceof String && b instanceof String) {
      return collator.compare(a, b);
    }
    if (a instanceof Comparable && a.getClass() == b.getClass()) {
      return ((Comparable<Object>) a).compareTo(b);
    }
    return collator.compare(a.toString(), b.toString());
  }

  private static boolean isNonFinite(Object n) {
    return (n instanceof Double || n instanceof Float) && !Double.isFinite(((Number) n).doubleValue());
  }
}
