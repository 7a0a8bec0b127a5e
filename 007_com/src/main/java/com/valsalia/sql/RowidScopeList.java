/*
 * Represents a set of row ids as ranges when there are many, and falls back to an explicit
 * RecordSet list when there are few. The static calc methods turn one value, a pair or a value
 * list into an IntervalList by narrowing a start and stop window according to an operator code.
 * The intersect methods combine two scope lists, or a scope list and a bitmap, into a new column.
 * An instance reads row ids by ordinal from its RangeList.
 */
package com.valsalia.sql;

public class RowidScopeList
    extends AbstractColumn {

  /**
   * Scratch arrays shared by all callers; each is filled and used while its own lock is held, so
   * concurrent calls do not overwrite each other's values mid-call.
   */
  private static final long[] singleBuffer = new long[1];
  private static final long[] pairBuffer = new long[2];

  protected RangeList scopeSet;

  public static final AbstractColumn fromRanges(String name, com.valsalia.graph.IntervalList ranges) {
    ranges.seek(new int[] {0}, new boolean[] {false});
    int i = 0, total = 0;
    // total counts the ids in ranges whose start is not above their end; with ranges [1,3] and
    // [7,7] it is 3 + 1 = 4.
    for (i = 0; i < ranges.size(); i++) {
      if (ranges.getRange(i)[0] <= ranges.getRange(i)[1]) {
        total += ranges.getRange(i)[1] - ranges.getRange(i)[0] + 1;
      }
    }

    // Below 5 ids the ranges are expanded into a plain list, so the example above becomes the
    // RecordSet 1, 2, 3, 7; reversed ranges add nothing because the inner loop does not run.
    if (total < 5) {
      com.dorlafen.global.LongList set = new com.dorlafen.global.LongList(total);
      if (total > 0) {
        for (i = 0; i < ranges.size(); i++) {
          for (long j = ranges.getRange(i)[0]; j <= ranges.getRange(i)[1]; j++) {
            set.add(j);
          }
        }
      }
      return new RecordSet(name, set, 0);
    }
    else {
      // From 5 ids up, the ranges are kept as a RangeList along with the counted total.
      return new RowidScopeList(name, new RangeList(ranges, total),
                                84);
    }
  }

  protected static final com.valsalia.graph.IntervalList calcScope(int start, long stop,
                                         int operator, long value) throws
      java.sql.SQLException {
    synchronized (singleBuffer) {
      singleBuffer[0] = value;
      return calcScope(start, stop, operator, singleBuffer);
    }
  }

  protected static final com.valsalia.graph.IntervalList calcRange(int start, long stop,
                                         int operator, long from,
                                         long to) throws java.sql.SQLException {
    synchronized (pairBuffer) {
      pairBuffer[0] = from;
      pairBuffer[1] = to;
      return calcScope(start, stop, operator, pairBuffer);
    }
  }

  protected static final com.valsalia.graph.IntervalList calcScope(long start, long stop, int operator,
                                         long[] values) throws
      java.sql.SQLException {
    com.valsalia.graph.IntervalList cur = new com.valsalia.graph.IntervalList(5L);
    // Each operator narrows the window [start, stop] and the result is one interval, except the
    // value list and the split case, which return early.
    switch (operator) {
      case 1081:
        // Each value becomes a one-point interval; start and stop play no part.
        for (int i = 0; i < values.length; i++) {
          cur.add(values[i], values[i]);
        }
        return cur;
      case 1031:
        start = Math.max(start, values[0] + 1);
        break;
      case 1032:
        stop = Math.min(stop, values[0] - 1);
        break;
      case 1033:
        start = Math.max(start, values[0]);
        break;
      case 1034:
        stop = Math.min(stop, values[0]);
        break;
      case 1036:

      case 1037:

        // Both codes replace the window with the single point values[0], whatever the old bounds
        // were.
        start = stop = values[0];
        break;
      case 1035:

        // Removes one value from the window. With [1, 10], value 5 splits it into [1, 4] and [6,
        // 10]; value 1 gives [2, 10] and value 10 gives [1, 9]; a value outside the window leaves
        // it unchanged.
        long end = values[0] - 1;
        long begin = values[0] + 1;
        if (begin > start && end < stop) {
          if (end < start) {
            if (begin > start) {
              start = begin;
            }
          }
          else if (begin > stop) {
            if (stop > end) {
              stop = end;
            }
          }
          else {
            cur.add(start, end);
            cur.add(begin, stop);
            return cur;
          }
        }
        break;
      case 1078:
        // The window is cut to its overlap with [values[0], values[1]].
        if (values[0] > start) {
          start = values[0];
        }
        if (values[1] < stop) {
          stop = values[1];
        }
        break;
      default:
        throw com.dorlafen.global.ExceptionFactory.create(
            "IntScopeRowidList can't support calculate type " + operator,
	      270337);
    }
    // start may end up above stop; raising start to value + 1 with value 10 over [1, 10] gives
    // [11, 10], which is added as it stands.
    cur.add(start, stop);
    return cur;
  }

  public RowidScopeList(String name, RangeList scopeSet, int comparison) {
    // The super constructor gets the RangeList's byte size as its third argument, the same value
    // getOffset returns.
    super(name,
          comparison,
          scopeSet.getByteSize());

    this.scopeSet = scopeSet;
  }

  public long getEndPosition() {
    return this.scopeSet.getCount();
  }

  public long getOffset() {
    return this.scopeSet.getByteSize();
  }

  protected long readLong(com.dorlafen.global.ReadPosition reader) {
    // An int ordinal read from reader is turned into a row id by the RangeList.
    return this.scopeSet.selectValue(reader.readInt());
  }

  public ByteCursor getValueAt(int row) {
    return new RangeSet(scopeSet, true, chooseTypeCode(this, row));
  }

  protected static final AbstractColumn intersect(String name, RowidScopeList c1, RowidScopeList c2) {
    // RangeList.intersect returns either a LongList or a RangeList, and the column kind follows;
    // the result keeps c1's type.
    Object data = RangeList.intersect(c1.scopeSet, c2.scopeSet);
    if (data instanceof com.dorlafen.global.LongList) {
      return new RecordSet(name, (com.dorlafen.global.LongList) data, c1.type);
    }
    else {
      return new RowidScopeList(name, (RangeList) data, c1.type);
    }
  }

  protected static final AbstractColumn intersectWith(String name, RowidScopeList c1, BitmapSet i1) {
    // Intersecting with a bitmap always gives an explicit RecordSet.
    return new RecordSet(name, RangeList.keepMatching(c1.scopeSet, i1.bitmap.toSet()),
                         c1.type);
  }
}
