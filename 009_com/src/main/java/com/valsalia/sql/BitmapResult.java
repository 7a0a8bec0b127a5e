/*
 * Holds a query result as a LongArrayList of row ids and exposes it as an Expression: cardinality,
 * byte length, value at a position, a cursor, and a lazily built index map. The static helpers
 * build new results by intersecting or merging with other result forms, keeping the left
 * BitmapResult's kind where it has one.
 */
package com.valsalia.sql;

import java.sql.SQLException;

import com.dorlafen.global.ByteCursor;
import com.dorlafen.global.LongArrayList;
import com.dorlafen.global.LongBitSet;
import com.dorlafen.global.LongIndexMap;
import com.dorlafen.global.LongSequence;

public class BitmapResult extends Expression {
   /**
    * Zero-capacity list with kind 0.
    */
   public static final BitmapResult empty(String aTableName) {
      return new BitmapResult(aTableName, new LongArrayList(0L), 0);
   }

   /**
    * Built on the first getIndexMap call. The volatile field with a double-checked lock means only
    * one map is built; it reflects bits as they were at that moment.
    */
   transient volatile LongIndexMap cachedSet;
   LongArrayList bits;

   protected LongIndexMap getIndexMap() {
      if (this.cachedSet == null) {
         synchronized(this) {
            if (this.cachedSet == null) {
               this.cachedSet = this.bits.toIndexMap();
            }
         }
      }

      return this.cachedSet;
   }

   public BitmapResult(String tableName, LongArrayList bitMap, int kind) {
      super(tableName, kind, bitMap.size());
      this.bits = bitMap;
   }

   /**
    * Copies the snapshot's entries while holding its lock, turning each into a row id with
    * HandleCodec.toRowId, so the size and the entries are read together.
    */
   public BitmapResult(ConnectionSnapshot snapshot) {
      super(snapshot.tableName, snapshot.kind, snapshot.size());
      synchronized(snapshot) {
         this.bits = new LongArrayList(snapshot.size());

         for(int i = 0; i < snapshot.size(); ++i) {
            this.bits.add(HandleCodec.toRowId(snapshot.entries.elementAt(i)));
         }

      }
   }

   @Override
   public long cardinality() {
      return this.bits.size();
   }

   @Override
   public long byteLength() {
      // Counts the backing array at 8 bytes per slot (shift by 3), so it measures capacity rather
      // than size; 10 slots give 80.
      return this.bits.getElements().length << 3;
   }

   @Override
   protected long evaluate(ByteCursor cursor) {
      // The cursor's position is used directly as an index into bits.
      return this.bits.get(cursor.position());
   }

   @Override
   public Cursor cursor(int options) {
      return new BitmapCursor(this.bits, true, Expression.cursorOptions(this, options));
   }

   public static final BitmapResult intersect(String aTableName, BitmapResult a, BitmapResult b) throws SQLException {
      return new BitmapResult(aTableName, LongArrayList.intersection(a.bits, b.bits), a.kind);
   }

   protected static final BitmapResult intersectWith(String aTableName, BitmapResult a, BitmapHolder b) {
      return new BitmapResult(aTableName, LongArrayList.intersection(a.bits, b.bitSet.getWords()), a.kind);
   }

   protected static final BitmapHolder intersectBitmaps(String aTableName, BitmapHolder a, BitmapHolder b) {
      return new BitmapHolder(aTableName, LongBitSet.intersection(a.bitSet, b.bitSet));
   }

   /**
    * The result is LongBitSet.unionAll of a's bit set and b.
    */
   protected static final BitmapHolder filterBitmap(String aTableName, BitmapHolder a, LongSequence b) {
      return new BitmapHolder(aTableName, LongBitSet.unionAll(a.bitSet, b));
   }

   protected static final BitmapResult intersectRange(String aTableName, BitmapResult a, KeyRange b) {
      return new BitmapResult(aTableName, BitmapOps.merge(a.bits, b.rowIds), a.kind);
   }

   protected static final BitmapResult intersectRangeWith(String aTableName, KeyRange a, BitmapResult b) {
      return new BitmapResult(aTableName, BitmapOps.merge(a.rowIds, b.bits), a.kind);
   }

   @Override
   protected void fillBits(LongArrayList lst) {
      // Puts all of this result's row ids at the front of lst, ahead of what it already holds.
      lst.insertAll(0, this.bits);
   }
}
