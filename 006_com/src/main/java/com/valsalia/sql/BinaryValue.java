package com.valsalia.sql;

public class BinaryValue extends com.valsalia.sql.SequenceCursor {
   protected transient RowidSet buffer;

   public int size() {
      return this.buffer.size();
   }

   public BinaryValue(RowidSet buffer, boolean owns, int factory) {
      super(owns, factory);
      this.buffer = buffer;
   }

   /**
    * Decodes data to an int and adds it through truncate.
    */
   public void append(byte[] data) {
      this.truncate(com.dorlafen.global.ByteUtils.toInt(data));
   }

   /**
    * Adds index to the set. While descending is set, a new RowidSet is built from the current one
    * and the flag is cleared before the change. setNull and setBytes do the same.
    */
   public synchronized void truncate(int index) {
      if (this.descending) {
         this.buffer = new RowidSet(this.buffer);
         this.descending = false;
      }
      this.buffer.add(index);
   }

   public synchronized void setNull(int row) {
      if (this.descending) {
         this.buffer = new RowidSet(this.buffer);
         this.descending = false;
      }
      this.buffer.remove(row);
   }

   public synchronized void setBytes(int index, byte[] data) {
      if (this.descending) {
         this.buffer = new RowidSet(this.buffer);
         this.descending = false;
      }
      this.buffer.remove(index);
      this.buffer.add(com.dorlafen.global.ByteUtils.toInt(data));
   }

   protected int getIntAt(int _row) {
      return this.buffer.get(_row);
   }

   /**
    * intersect may yield an IntList or a RowidSet, and each is wrapped in the matching cursor type
    * with owns false and factory 0.
    */
   protected final static com.valsalia.sql.SequenceCursor concatValues(
     com.valsalia.sql.BinaryValue v0, com.valsalia.sql.BinaryValue v1) {
      Object res = RowidSet.intersect(v0.buffer, v1.buffer);
      return res instanceof com.dorlafen.global.IntList ? new com.valsalia.sql.BitSetIndex( (com.dorlafen.global.IntList)
        res, false, 0) : new com.valsalia.sql.BinaryValue( (RowidSet) res, false,
          0);
   }

   protected final static com.valsalia.sql.SequenceCursor concatWithRef(
     com.valsalia.sql.BinaryValue v0, com.valsalia.sql.RowCursor row) {
      return new com.valsalia.sql.BitSetIndex(com.dorlafen.global.IntList.filter( v0.buffer,
        row.bits.words()), false, 0);
   }

   public final static com.valsalia.sql.SequenceCursor fromSelection(
     com.valsalia.collection.RangeList selection) {
      Object res = RowidSet.fromSelection(selection);
      return res instanceof com.dorlafen.global.IntList ? new com.valsalia.sql.BitSetIndex( (com.dorlafen.global.IntList)
        res, false, 0) : new com.valsalia.sql.BinaryValue( (RowidSet) res, false,
          0);
   }

}
