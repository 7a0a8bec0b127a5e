/*
 * Represents a set of row ids as sorted low-high ranges and builds such ranges from bound
 * comparisons. create turns a range table into either a short explicit list or a LongRangeSet, and
 * calculate narrows a low-high window by one comparison type. The combine methods intersect two
 * scopes, or a scope with a bitmap, and fall back to a plain list result when the intersection is
 * a LongList.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import com.valsalia.paradox.LongRowCursor;

public class IntScopeRowidList extends AbstractCursor {
   /**
    * Reused argument arrays, each locked for the whole calculate call that reads it.
    */
   private static final long[] singleBound = new long[1];
   private static final long[] boundPair = new long[2];
   protected LongRangeSet rangeSet;

   public static final AbstractCursor create(String name, LongRowCursor ranges) {
      ranges.sortRows(new int[]{0}, new boolean[]{false});
      int count = 0;

      int row;
      // Counts the ids covered by rows whose low is not above high. Rows [3,5] and [10,10] give 4,
      // and an inverted row adds nothing.
      for(row = 0; row < ranges.getRowCount(); ++row) {
         if (ranges.getRow(row)[0] <= ranges.getRow(row)[1]) {
            count = (int)((long)count + (ranges.getRow(row)[1] - ranges.getRow(row)[0] + 1L));
         }
      }

      // small scopes are kept as a plain list of row ids
      if (count < 5) {
         com.dorlafen.global.LongList list = new com.dorlafen.global.LongList((long)count);
         if (count > 0) {
            for(row = 0; row < ranges.getRowCount(); ++row) {
               long rowId = ranges.getRow(row)[0];

               // An inverted row fails this test at once and adds no ids, so the rows above give
               // the list 3, 4, 5, 10.
               while(rowId <= ranges.getRow(row)[1]) {
                  list.add(rowId++);
               }
            }
         }

         return new BitmapResult(name, list, 0);
      } else {
         return new IntScopeRowidList(name, new LongRangeSet(ranges, count), 84);
      }
   }

   /**
    * Holding the lock until calculate returns keeps another thread from overwriting the shared
    * value mid-call.
    */
   protected static final LongRowCursor calculateSingle(int low, long high, int type, long value) throws SQLException {
      synchronized(singleBound) {
         singleBound[0] = value;
         return calculate((long)low, high, type, singleBound);
      }
   }

   protected static final LongRowCursor calculateRange(int low, long high, int type, long first, long second) throws SQLException {
      synchronized(boundPair) {
         boundPair[0] = first;
         boundPair[1] = second;
         return calculate((long)low, high, type, boundPair);
      }
   }

   /**
    * Starts from the low-high window and narrows it for the given type. A window can end with low
    * above high, as low 5 with type 1034 and value 3 gives [5,3], which create later counts as
    * empty.
    */
   protected static final LongRowCursor calculate(long low, long high, int type, long[] values) throws SQLException {
      LongRowCursor result = new LongRowCursor(5L);
      switch(type) {
      case 1031:
         low = Math.max(low, values[0] + 1L);
         break;
      case 1032:
         high = Math.min(high, values[0] - 1L);
         break;
      case 1033:
         low = Math.max(low, values[0]);
         break;
      case 1034:
         high = Math.min(high, values[0]);
         break;
      case 1035:
         // Type 1035 cuts out the single value. With low 1 and high 10, value 5 gives [1,4] and
         // [6,10], value 1 moves low to 2, and value 20 leaves [1,10].
         long below = values[0] - 1L;
         long above = values[0] + 1L;
         if (above > low && below < high) {
            if (below < low) {
               if (above > low) {
                  low = above;
               }

               break;
            }

            if (above > high) {
               if (high > below) {
                  high = below;
               }

               break;
            }

            result.addPair(low, below);
            result.addPair(above, high);
            return result;
         }
         break;
      case 1036:
      case 1037:
         // Collapses the window to the value itself, ignoring the incoming bounds.
         high = values[0];
         low = high;
         break;
      case 1078:
         if (values[0] > low) {
            low = values[0];
         }

         if (values[1] < high) {
            high = values[1];
         }
         break;
      case 1081:
         // Makes one single-id pair per value, ignoring low and high.
         for(int index = 0; index < values.length; ++index) {
            result.addPair(values[index], values[index]);
         }

         return result;
      default:
         throw com.dorlafen.global.SqlErrors.createSqlException(new StringBuffer().append("IntScopeRowidList can't support calculate type ").append(type).toString(), 270337);
      }

      result.addPair(low, high);
      return result;
   }

   public IntScopeRowidList(String name, LongRangeSet rangeSet, int kind) {
      super(name, kind, rangeSet.getEncodedLength());
      this.rangeSet = rangeSet;
   }

   public long size() {
      return this.rangeSet.getPosition();
   }

   public long getTotal() {
      return this.rangeSet.getEncodedLength();
   }

   protected long nextRaw() {
      return this.rangeSet.advance(this.position);
   }

   public AbstractRowCursor getAt(int index) {
      // The cursor is read-only and shares rangeSet, copying it on its first change.
      return new ScopeRowidCursor(this.rangeSet, true, resolveType(this, index));
   }

   protected static final AbstractCursor combine(String name, IntScopeRowidList first, IntScopeRowidList second) {
      Object combined = LongRangeSet.intersect(first.rangeSet, second.rangeSet);
      return (AbstractCursor)(combined instanceof com.dorlafen.global.LongList ? new BitmapResult(name, (com.dorlafen.global.LongList)combined, first.kind) : new IntScopeRowidList(name, (LongRangeSet)combined, first.kind));
   }

   protected static final AbstractCursor combineWithBitmap(String name, IntScopeRowidList list, BitmapScope scope) {
      // Collects the bitmap's set bits into a list first, then keeps only the range ids found
      // among them.
      com.dorlafen.global.LongList bits = new com.dorlafen.global.LongList(scope.bitmap.cardinality());
      scope.bitmap.collectSetBits(bits);
      return new BitmapResult(name, LongRangeSet.filterByBits(list.rangeSet, bits), list.kind);
   }
}
