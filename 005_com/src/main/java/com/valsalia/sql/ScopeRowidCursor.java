/*
 * Exposes a LongRangeSet of row ids as a row cursor, copying the shared set before its first
 * change when built read-only. Its static helpers intersect it with another scope or a bitmap
 * cursor, or build one from a range table. They produce a BitmapCursor instead whenever the set
 * operation yields a plain LongList.
 */
package com.valsalia.sql;

import com.valsalia.paradox.LongRowCursor;

public class ScopeRowidCursor extends AbstractRowCursor {
   protected transient LongRangeSet scope;

   public long getCount() {
      return this.scope.getPosition();
   }

   public ScopeRowidCursor(LongRangeSet scope, boolean readOnly, int type) {
      super(readOnly, type);
      this.scope = scope;
   }

   /**
    * Copy-on-write keeps a range set shared with IntScopeRowidList.getAt unchanged.
    */
   public synchronized void setKey(long key) {
      if (this.readOnly) {
         this.scope = new LongRangeSet(this.scope);
         this.readOnly = false;
      }

      this.scope.add(key);
   }

   public synchronized void setFetchDirection(int index) {
      if (this.readOnly) {
         this.scope = new LongRangeSet(this.scope);
         this.readOnly = false;
      }

      this.scope.removeAt(index);
   }

   /**
    * Drops the entry at index and adds value converted by NumericBytes.toLong.
    */
   public synchronized void updateAt(int index, Object value) {
      if (this.readOnly) {
         this.scope = new LongRangeSet(this.scope);
         this.readOnly = false;
      }

      this.scope.removeAt(index);
      this.scope.add(NumericBytes.toLong(value));
   }

   /**
    * The range set's advance turns the row number into a row id.
    */
   protected long getLongAt(long row) {
      return this.scope.advance(row);
   }

   protected static final AbstractRowCursor intersectScopes(ScopeRowidCursor first, ScopeRowidCursor second) {
      Object combined = LongRangeSet.intersect(first.scope, second.scope);
      return (AbstractRowCursor)(combined instanceof com.dorlafen.global.LongList ? new BitmapCursor((com.dorlafen.global.LongList)combined, false, 0) : new ScopeRowidCursor((LongRangeSet)combined, false, 0));
   }

   protected static final AbstractRowCursor intersectWithBitmap(ScopeRowidCursor cursor, BitmapRowidCursor bitmapCursor) {
      // Keeps the scope ids whose bit is set in the other cursor's bitmap, and the result is
      // always a list-backed cursor.
      return new BitmapCursor(com.dorlafen.global.LongList.filter(cursor.scope, bitmapCursor.bitmap.getBits()), false, 0);
   }

   public static final AbstractRowCursor fromRanges(LongRowCursor ranges) {
      Object scope = LongRangeSet.fromRanges(ranges);
      return (AbstractRowCursor)(scope instanceof com.dorlafen.global.LongList ? new BitmapCursor((com.dorlafen.global.LongList)scope, false, 0) : new ScopeRowidCursor((LongRangeSet)scope, false, 0));
   }
}
