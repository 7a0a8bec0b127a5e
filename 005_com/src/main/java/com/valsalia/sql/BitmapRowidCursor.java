/*
 * Walks the set bits of a BitSet as a scrollable row cursor. The position is the bit index, and so
 * the current row id, and rowNumber counts the set bits passed so far. A cursor built read-only
 * shares its bitmap with its creator, and the first mutating call copies the bitmap before
 * changing it. Moves go through relative, which calls advance once per row, and getLongAt turns an
 * absolute row number into a relative move.
 */
package com.valsalia.sql;

import java.sql.SQLException;
import com.valsalia.cache.BitSet;

public class BitmapRowidCursor extends AbstractRowCursor {
   protected transient BitSet bitmap;
   /**
    * Count of set bits passed, where 0 means before the first row.
    */
   private long rowNumber = 0L;

   public BitmapRowidCursor(BitSet bitmap, boolean readOnly) {
      super(readOnly, 0);
      this.bitmap = bitmap;
      this.position = 0L;
   }

   public long getRowCount() {
      return this.bitmap.getCachedCardinality();
   }

   /**
    * A read-only cursor copies the bitmap first, so a shared bitmap, such as the one
    * BitmapScope.getAt passes in, is never changed. The cached cardinality is reset to -1 because
    * the set bit count may change.
    */
   public synchronized void setKey(long key) {
      if (this.readOnly) {
         this.bitmap = new BitSet(this.bitmap);
         this.readOnly = false;
      }

      this.bitmap.setCachedCardinality(-1L);
      this.bitmap.set(key);
   }

   public synchronized void setFetchDirection(int index) {
      if (this.readOnly) {
         this.bitmap = new BitSet(this.bitmap);
         this.readOnly = false;
      }

      this.bitmap.setCachedCardinality(-1L);
      this.bitmap.clear(index);
   }

   public synchronized void updateAt(int index, Object value) {
      if (this.readOnly) {
         this.bitmap = new BitSet(this.bitmap);
         this.readOnly = false;
      }

      this.bitmap.setCachedCardinality(-1L);
      this.bitmap.clear(index);
      this.bitmap.set(NumericBytes.toLong(value));
   }

   public long getCount() {
      return this.bitmap.cardinality();
   }

   public void beforeFirst() throws SQLException {
      this.position = 0L;
      this.rowNumber = 0L;
   }

   public void afterLast() {
      this.position = this.bitmap.size();
      this.rowNumber = this.bitmap.cardinality();
   }

   public long getRow() throws SQLException {
      return this.rowNumber;
   }

   /**
    * With rows 0 it only reports whether position lies strictly inside the bitmap, snapping to
    * before-first or after-last otherwise. A nonzero count becomes that many single steps, so rows
    * -3 gives three advance(-1) calls, and it returns false as soon as one step runs off an end.
    */
   public boolean relative(long rows) throws SQLException {
      if (rows == 0L) {
         if (this.position > 0L && this.position < this.bitmap.size()) {
            return true;
         } else {
            if (this.position <= 0L) {
               this.beforeFirst();
            } else {
               this.afterLast();
            }

            return false;
         }
      } else {
         int step = 1;
         if (rows < 0L) {
            step = -1;
            rows = -rows;
         }

         int moved = 0;

         while(moved < rows) {
            if (!this.advance(step)) {
               return false;
            }

            ++moved;
         }

         return true;
      }
   }

   /**
    * Steps the position until it lands on a set bit or reaches index 0 or size. At the far end it
    * stores the row number reached before this step as the cached cardinality and then calls
    * afterLast. At index 0 it resets to before-first.
    */
   private boolean advance(int step) throws SQLException {
      int[] bits = this.bitmap.getBits();
      int size = this.bitmap.size();

      while(true) {
         this.position += step;
         if (this.position <= 0L || this.position >= size) {
            this.rowNumber += step;
            if (this.position <= 0L) {
               this.beforeFirst();
            } else {
               this.bitmap.setCachedCardinality(this.rowNumber - step);
               this.afterLast();
            }

            return false;
         }

         if (com.dorlafen.global.BitUtils.testBit(bits, this.position) == 1) {
            this.rowNumber += step;
            return true;
         }
      }
   }

   public byte[] getCurrentBytes() {
      return com.dorlafen.global.ByteCodec.longToBytes(this.position);
   }

   public long getCurrentLong() {
      return this.position;
   }

   /**
    * Moves by the difference from the current row number, so with rowNumber 2 and row 5 it steps
    * over three more set bits. The result of relative is not checked, so past the end this returns
    * the after-last position.
    */
   protected long getLongAt(long row) throws SQLException {
      this.relative(row - this.rowNumber);
      return this.getCurrentLong();
   }

   /**
    * The AND builds a new set, so the result cursor owns it and is writable.
    */
   protected static final AbstractRowCursor intersectBitmaps(BitmapRowidCursor first, BitmapRowidCursor second) {
      BitSet combined = BitSet.and(first.bitmap, second.bitmap);
      return new BitmapRowidCursor(combined, false);
   }

   protected static final AbstractRowCursor intersectWith(BitmapRowidCursor cursor, com.dorlafen.global.LongCursor other) {
      BitSet combined = BitSet.remap(cursor.bitmap, other);
      return new BitmapRowidCursor(combined, false);
   }
}
