/*
 * Walks the set bits of a bitmap as rows: position is a bit index, next skips to the following set
 * bit, and the static helpers build new cursors from an AND of two bitmaps or a bitmap masked by
 * an index sequence.
 */
package com.valsalia.sql;

import com.valsalia.global.BitSet;
import com.valsalia.global.BitUtils;
import com.valsalia.global.IntSequence;

public class BitmapCursor extends ColumnCursor {
   protected BitSet bitmap;

   public BitmapCursor(String name, BitSet bits) {
      // bits.size() >> 3 turns the bit count into bytes, e.g. 64 bits give 8.
      super(name, 0, bits.size() >> 3);
      bitmap = bits;
   }

   public int getRowCount() {
      return bitmap.cardinality();
   }

   public int getRowCountValue() {
      return bitmap.wordsInUse();
   }

   public int getByteCount() {
      // Four bytes per int word.
      return bitmap.getBits().length << 2;
   }

   /**
    * reset
    */
   public void reset() {
      position = -1;
   }

   /**
    * next
    *
    * @return boolean
    */
   public boolean next() {
      int[] bits = bitmap.getBits();
      int i = bitmap.size();
      // From position -1 with bits 3 and 5 set, successive calls stop at 3, then 5, then run to
      // the size, where false is returned.
      for (
         ;
         ++position < i && BitUtils.testBit(bits, position) != 1;
         ) {
         ;
      }
      return position < i;
   }

   /**
    * getLength
    *
    * @return int
    */
   protected int getLength() {
      return position;
   }

   /**
    * getCell
    *
    * @return BaseValue
    */
   public BaseValue getCell(int nIndex) {
      return new BitmapValue(bitmap, true);
   }

   protected final static BitmapCursor
      concatBitmaps
      (String newName, BitmapCursor leftCursor, BitmapCursor rightCursor) {
      return new BitmapCursor
         (newName, BitSet.and(leftCursor.bitmap, rightCursor.bitmap));
   }

   protected final static BitmapCursor
      combineBitmap
      (String newName, BitmapCursor cursor, IntSequence indexes) {
      return new BitmapCursor
         (newName, BitSet.masked(cursor.bitmap, indexes));
   }
}
