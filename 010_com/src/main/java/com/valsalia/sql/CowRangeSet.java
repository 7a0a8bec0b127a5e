/*
 * Exposes an `IntervalSet` as a `ValueCursor` with copy-on-write sharing. While the inherited
 * `strict` flag is set, the set may be shared, so each mutating method first swaps in its own
 * `IntervalSet` copy and clears the flag. The mutating methods are synchronized, so the copy is
 * made at most once. The static helpers turn range results into cursors and choose a
 * `LongListCursor` when the result is small.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.valsalia.paradox.RangeList;

public class CowRangeSet extends ValueCursor
{

  protected transient IntervalSet set;

  
  @Override
public long getCount()
  {
    return set.getCount();
  }

  public CowRangeSet(IntervalSet set, boolean deeplyCloned, int primary) {
    super(deeplyCloned, primary);
    this.set = set;
  }

  @Override
public synchronized void addRaw(long value) {
    if (strict) { // very lazy clone
      set = new IntervalSet(set);
      strict = false;
    }
    set.add(value);
  }

  @Override
public synchronized void setOrder(int newIndex) {
    if (strict) { // very lazy clone
      set = new IntervalSet(set);
      strict = false;
    }
    set.removeAt(newIndex);
  }

  @Override
public synchronized void setElseValue(int rowNumber, Object o) {
    if (strict) { // very lazy clone
      set = new IntervalSet(set);
      strict = false;
    }
    set.removeAt(rowNumber);

    set.add(ValueUtil.toLongValue(o));
  }

  @Override
  protected long getValueAt(long index) {
    return set.get(index);
  }

  /**
   * The result type follows IntervalSet.intersect: a LongListCursor for fewer than 5 values
   * (including none), otherwise a CowRangeSet.
   */
  protected final static ValueCursor intersect(CowRangeSet keys1, CowRangeSet keys2)
  {
    Object osList = IntervalSet.intersect(keys1.set, keys2.set);
    if (osList instanceof LongList) {
      return new LongListCursor( (LongList) osList, false, 0);
    }
    return new CowRangeSet( (IntervalSet) osList, false, 0);
  }

  /**
   * Always returns a `LongListCursor`. It keeps the values of `keys1` that also appear in the
   * bitmap's long list, in `keys1`'s order.
   */
  protected final static ValueCursor intersectWith(CowRangeSet keys1, BitmapCursor column2)
  {
    return new LongListCursor(IntervalSet.filterByValues(keys1.set, column2.bitset.toLongList()), false, 0);
  }

  /**
   * The given `RangeList` is sorted and merged in place by `IntervalSet.fromRanges` before it is
   * wrapped.
   */
  public final static ValueCursor fromRanges(RangeList rs)
  {
    Object result = IntervalSet.fromRanges(rs);
    if (result instanceof LongList) {
      return new LongListCursor( (LongList) result, false, 0);
    }
    return new CowRangeSet( (IntervalSet) result, false, 0);
  }

}
