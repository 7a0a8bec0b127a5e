/*
 * Presents the set bits of a BitSet as a forward scan whose current value is the bit index. getAt
 * hands the same bitmap to a read-only BitmapRowidCursor, which copies it before any change.
 */
package com.valsalia.sql;

import com.valsalia.cache.BitSet;

public class BitmapScope extends AbstractCursor {
   protected BitSet bitmap;

   public BitmapScope(String name, BitSet bitmap) {
      // The length passed up is size() shifted right by three, so a 1024-bit set gives 128.
      super(name, 0, bitmap.size() >> 3);
      this.bitmap = bitmap;
   }

   public long size() {
      return this.bitmap.cardinality();
   }

   public long getSize() {
      return this.bitmap.getCachedCardinality();
   }

   public long getTotal() {
      // The int array length times four, so 10 ints give 40.
      return this.bitmap.getBits().length << 2;
   }

   public void reset() {
      this.position = 0;
   }

   public boolean hasNext() {
      int[] bits = this.bitmap.getBits();
      int size = this.bitmap.size();

      // After reset, position 0 acts as the start marker, so the first bit tested is index 1.
      do {
         ++this.position;
         if (this.position >= size) {
            return false;
         }
      } while(com.dorlafen.global.BitUtils.testBit(bits, this.position) != 1);

      return true;
   }

   protected long nextRaw() {
      return this.position;
   }

   public AbstractRowCursor getAt(int index) {
      return new BitmapRowidCursor(this.bitmap, true);
   }

   protected static final BitmapScope intersect(String name, BitmapScope first, BitmapScope second) {
      return new BitmapScope(name, BitSet.and(first.bitmap, second.bitmap));
   }

   protected static final BitmapScope intersectWith(String name, BitmapScope scope, com.dorlafen.global.LongCursor other) {
      return new BitmapScope(name, BitSet.remap(scope.bitmap, other));
   }
}
