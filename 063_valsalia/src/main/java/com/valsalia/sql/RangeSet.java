/*
 * Holds a set of ints as rows of inclusive [low, high] ranges in a RangeList, with count caching
 * the number of members so size() needs no scan. Positional access through get and removeElementAt
 * walks the rows in stored order, summing row sizes to find the row that holds the position. The
 * static helpers intersect two sets and turn a RangeList into either an expanded IntArrayList
 * (fewer than five members) or a RangeSet, so callers must handle both result types.
 */
package com.valsalia.sql;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.IntSequence;
import com.valsalia.util.RangeList;

/**
 * A set of ints stored as a list of inclusive ranges.
 */
public class RangeSet implements IntSequence {
  private transient RangeList ranges;
  private transient int count;

  public int size() {
    return count;
  }

  /**
   * Reports the backing array length times four.
   */
  public int getMemorySize() {
       return ranges.getArray().length << 2;
    }

    public RangeSet(RangeList ranges, int count) {
    this.ranges = ranges;
    this.count = count;
  }

  /**
   * Reads a's fields under a's monitor so count and ranges are taken together.
   */
  public RangeSet(RangeSet a) {
    synchronized (a) {
      count = a.count;
      ranges = new RangeList(a.ranges);
    }
  }

  /**
   * A value already in any range is ignored, so count rises only for new values. Otherwise the
   * first row whose low - 1 or high + 1 equals pos is widened by one; for example, rows [3,5] and
   * pos 6 give [3,6]. With no such row, a one-element row [pos,pos] is appended.
   */
  public void add(int pos) {
    if (contains(pos)) {
      return;
    }
    ++count;
    int offset = 0;
    for (; offset < ranges.rowCount(); offset++) {
      if (pos == ranges.row(offset)[0] - 1 || pos == ranges.row(offset)[1] + 1) {
        break;
      }
    }
    if (offset < ranges.rowCount()) {
      if (pos == ranges.row(offset)[0] - 1) {
        ranges.row(offset)[0]--;
      } else {
        ranges.row(offset)[1]++;
      }
      return;
    } else {
      ranges.addRange(pos, pos);
    }
  }

  private boolean contains(int idx) {
    for (int i = 0; i < ranges.rowCount(); i++) {
      if (idx >= ranges.row(i)[0] && idx <= ranges.row(i)[1]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Skips rows whose size is zero or less. For rows [3,5],[10,11] and pos 4, the first row covers
   * positions 0..2, so offset becomes 3 and the result is 10 + 4 - 3 = 11.
   */
  public int get(int pos) {
    int offset = 0;
    int i = 0;
    for (; i < ranges.rowCount(); i++) {
      int size = ranges.row(i)[1] - ranges.row(i)[0] + 1;
      if (size > 0) {
        if (offset + size > pos) {
          break;
        }
        offset += size;
      }
    }
    return ranges.row(i)[0] + pos - offset;
  }

  public int removeElementAt(int pos) {
    int offset = 0;
    int i = 0;
    for (; i < ranges.rowCount(); i++) {
      int size = ranges.row(i)[1] - ranges.row(i)[0] + 1;
      if (size > 0) {
        if (offset + size > pos) {
          break;
        }
        offset += size;
      }
    }
    int[] r = ranges.row(i);
    int del = r[0] + pos - offset;

    // A value strictly inside the row splits it: for [3,7], removing 5 appends [6,7] and shrinks
    // the row to [3,4]. At an end the row is trimmed instead, and it is removed once it is empty.
    if (del != r[0] && del != r[1]) {
      ranges.addRange(del + 1, r[1]);
      r[1] = del - 1;
    } else {
      if (del == r[0]) {
        r[0]++;
      } else {
        r[1]--;
      }
      if (r[0] > r[1]) {
        ranges.removeRow(i);
      }
    }
    --count;
    return del;
  }

    protected static final Object intersect(RangeSet first, RangeSet other) {
        if (first == null || other == null) {
            return new IntArrayList(new IntArrayList(0));
        }
        // Every pair of rows contributes its overlap; for example, [1,5] and [3,8] give [3,5].
        // Pairs that do not overlap add nothing.
        RangeList vsr = new RangeList(first.ranges.rowCount());
        for (int i = 0; i < first.ranges.rowCount(); i++) {
            for (int j = 0; j < other.ranges.rowCount(); j++) {
                int min = first.ranges.row(i)[0] >= other.ranges.row(j)[0] ? first.ranges.row(i)[0] : other.ranges.row(j)[0];
                int max = first.ranges.row(i)[1] <= other.ranges.row(j)[1] ? first.ranges.row(i)[1] : other.ranges.row(j)[1];
                if (min <= max) {
                    vsr.addRange(min, max);
                }
            }
        }
        if (vsr.rowCount() == 0) {
            return new IntArrayList(0);
        }
        return RangeSet.simplify(vsr);
    }

  public static final Object simplify(RangeList a) {
    int[] count = new int[] {
        0};
    a.normalize(count, new boolean[] {
                false});
    int sum = 0;
    for (int i = 0; i < a.rowCount(); i++) {
      if (a.row(i)[0] <= a.row(i)[1]) {
        sum += a.row(i)[1] - a.row(i)[0] + 1;
      }
    }
    // small sets are returned as a plain list
    if (sum < 5) {
      // For example, rows [2,3],[7,7] sum to 3 and come back as the list 2, 3, 7.
      IntArrayList z = new IntArrayList(sum);
      if (sum > 0) {
        for (int i = 0; i < a.rowCount(); i++) {
          for (int j = a.row(i)[0]; j <= a.row(i)[1]; j++) {
            z.add(j);
          }
        }
      }
      return new IntArrayList(z);
    }
    return new RangeSet(a, sum);
  }

  /**
   * Keeps the values of rows that lie in asb, in the order of rows, with a linear range scan for
   * each value.
   */
  protected static final IntArrayList filterIn(IntArrayList rows, RangeSet asb) {
    IntArrayList result = new IntArrayList(rows.size());
    for (int i = 0; i < rows.size(); i++) {
      if (asb.contains(rows.get(i))) {
        result.add(rows.get(i));
      }
    }
    return result;
  }

  /**
   * @return a new IntArrayList with the values of 'a' that also exist in 'a2'.
   */
  protected static final IntArrayList filterByBits(RangeSet a, IntArrayList a2) {
    IntArrayList result = new IntArrayList(a2.size());
    for (int i = 0; i < a.size(); i++) {
      if (a2.contains(a.get(i))) {
        result.add(a.get(i));
      }
    }
    return result;
  }
}
