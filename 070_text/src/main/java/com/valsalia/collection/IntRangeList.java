package com.valsalia.collection;

import java.util.ArrayList;

/**
 * A list of inclusive [begin, end] ranges, such as the fields of a parsed line. get hands out the
 * stored pair itself, so a caller may move its end.
 */
public class IntRangeList {
  private final ArrayList<int[]> ranges;

  public IntRangeList(int capacity) {
    ranges = new ArrayList<>(capacity);
  }

  public void add(int begin, int end) {
    ranges.add(new int[] { begin, end });
  }

  public int[] get(int index) {
    return ranges.get(index);
  }

  public int size() {
    return ranges.size();
  }

  public void clear() {
    ranges.clear();
  }
}
