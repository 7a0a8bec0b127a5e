/*
 * Holds a set of longs as inclusive [low, high] pairs in a `RangeList`, with a separate element
 * count that every mutator keeps in step. `add` widens a range that touches the value or adds a
 * one-value range. `get` and `removeAt` address elements by position, walking the ranges in stored
 * order, and removing an interior value splits its range. The static helpers intersect sets, build
 * a set from ranges, and filter long lists against a set. Any result with fewer than 5 values
 * comes back as a plain `LongList` instead.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongCollection;
import com.dorlafen.global.LongList;
import com.valsalia.paradox.RangeList;

public class IntervalSet implements LongCollection
{

  private transient RangeList ranges;
  private transient int size;

  @Override
public long getCount() {
    return size;
  }

  public int byteSize() {
    return ranges.getRanges().length * 4;
  }

  /**
   * The count is taken as given and is not checked against the ranges.
   */
  public IntervalSet(RangeList ranges, int size) {
    this.ranges = ranges;
    this.size = size;
  }

  /**
   * `src` is locked while its count and ranges are copied.
   */
  public IntervalSet(IntervalSet src) {

    synchronized (src) {
      this.size = src.size;
      this.ranges = new RangeList(src.ranges);
    }
  }

  @Override
public void add(long bitNumber)
  {
    // A value already present leaves the set unchanged. Example: with [3,5], adding 6 gives [3,6],
    // then adding 2 gives [2,6], and adding 9 adds [9,9].
    if (!contains(bitNumber)) {
      size++;
      for (int i = 0; i < ranges.size(); i++) {
        if (bitNumber == ranges.getRange(i)[0] - 1 ||
            bitNumber == ranges.getRange(i)[1] + 1) {
          if (bitNumber == ranges.getRange(i)[0] - 1) {
            ranges.getRange(i)[0]--;
          }
          else {
            ranges.getRange(i)[1]++;
          }

          return;
        }
      }
      ranges.addRange(bitNumber, bitNumber);
    }
  }

  private boolean contains(long bitNumber)
  {
    for (int i = 0; i < ranges.size(); i++) {
      if (bitNumber >= ranges.getRange(i)[0] && bitNumber <= ranges.getRange(i)[1]) {
        return true;
      }
    }
    return false;
  }

  @Override
public long get(long nth)
  {
      int i = 0, line = 0;
      for (; i < ranges.size(); i++) {
        long rangeCount = ranges.getRange(i)[1] - ranges.getRange(i)[0] + 1;

        if (rangeCount > 0) {
          if (line + rangeCount > nth) {
            break;
          }
          line += rangeCount;
        }

      }
      // i now points to the range holding the nth value.
      return ranges.getRange(i)[0] + nth - line;
  }


  /**
   * Returns the removed value. Example: [10,14] with order 2 removes 12, keeping [10,11] and
   * adding [13,14] as a new range. Removing 10 instead would give [11,14].
   */
  public long removeAt(int order)
  {
    int i = 0, line = 0;
    for (; i < ranges.size(); i++) {
      long rangeCount = ranges.getRange(i)[1] - ranges.getRange(i)[0] + 1;

      if (rangeCount > 0) {
        if (line + rangeCount > order) {
          break;
        }
        line += rangeCount;
      }

    }
    long[] currentRange = ranges.getRange(i);
    long bitNumber = currentRange[0] + order - line; // bitNumber is the element should be deleted.

    if (bitNumber == currentRange[0] || bitNumber == currentRange[1]) {
      if (bitNumber == currentRange[0]) {
        currentRange[0]++;
      }
      else {
        currentRange[1]--;
      }
      if (currentRange[0] > currentRange[1]) { // delete the empty range
        ranges.removeRange(i);
      }
    }
    else {
      ranges.addRange(bitNumber + 1, currentRange[1]);
      currentRange[1] = bitNumber - 1;
    }
    size--;
    return bitNumber;
  }


  /**
   * Every pair of ranges contributes its overlap, if any. Example: [1,10] and [5,20] give [5,10].
   * A null argument or no overlap gives an empty `LongList`.
   */
  protected final static Object intersect(IntervalSet keys1, IntervalSet keys2)
  {
    if (keys1 == null || keys2 == null) {
      return new LongList(0L);
    }
    RangeList rs = new RangeList(keys1.ranges.size());
    for (int i = 0; i < keys1.ranges.size(); i++) {
      for (int j = 0; j < keys2.ranges.size(); j++) {
        long le = keys1.ranges.getRange(i)[0] >= keys2.ranges.getRange(j)[0] ? keys1.
            ranges.getRange(i)[0] : keys2.ranges.getRange(j)[0];
        long he = keys1.ranges.getRange(i)[1] <= keys2.ranges.getRange(j)[1] ? keys1.
            ranges.getRange(i)[1] : keys2.ranges.getRange(j)[1];
        if (le <= he) {
          rs.addRange(le, he);
        }
      }
    }
    if (rs.size() == 0) {
      return new LongList(0L);
    }
    return fromRanges(rs);
  }

  /**
   * `rs` is sorted and merged in place, then wrapped without being copied. Example: [3,4],[8,8]
   * has a total of 3, under 5, so it becomes the `LongList` 3,4,8.
   */
  public final static Object fromRanges(RangeList rs)
  {
    rs.sortAndMerge(new int[] {0}, new boolean[] {false});
    int total = 0;
    for (int i = 0; i < rs.size(); i++) {
      if (rs.getRange(i)[0] <= rs.getRange(i)[1]) {
        total += rs.getRange(i)[1] - rs.getRange(i)[0] + 1;
      }
    }
    if (total < 5) {
      LongList osList = new LongList(total);
      if (total > 0) {
        for (int i = 0; i < rs.size(); i++) {
          for (long k = rs.getRange(i)[0]; k <= rs.getRange(i)[1]; k++) {
            osList.add(k);
          }
        }
      }
      return osList;
    }
    else {
      return new IntervalSet(rs, total);
    }
  }

  /**
   * Keeps `column2`'s order and any duplicates it has.
   */
  protected final static LongList filterByRange(LongList column2, IntervalSet set)
  {
    LongList result = new LongList(column2.size());
    for (int i = 0; i < column2.size(); i++) {
      if (set.contains(column2.get(i))) {
        result.add(column2.get(i));
      }
    }
    return result;
  }

  /**
   * The result follows `mainSet`'s positional order, fetching each element through `get`.
   */
  protected final static LongList filterByValues(IntervalSet mainSet, LongList rightList)
  {
    LongList result = new LongList(rightList.size());
    for (int i = 0; i < mainSet.getCount(); i++) {
      if (rightList.contains(mainSet.get(i))) {
        result.add(mainSet.get(i));
      }
    }
    return result;
  }

}
