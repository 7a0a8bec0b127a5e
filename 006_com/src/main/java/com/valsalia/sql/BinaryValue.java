package com.valsalia.sql;

public class BinaryValue extends com.valsalia.sql.AbstractCursor2 {
   protected transient IntSet buffer;

   public int getSize() {
      return this.buffer.size();
   }

   public BinaryValue(IntSet buffer, boolean owns, int factory) {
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
    * Adds index to the set. While descending is set, a new IntSet is built from the current one
    * and the flag is cleared before the change. setNull and setBytes do the same.
    */
   public synchronized void truncate(int index) {
      if (this.descending) {
         this.buffer = new IntSet(this.buffer);
         this.descending = false;
      }
      this.buffer.add(index);
   }

   public synchronized void setNull(int row) {
      if (this.descending) {
         this.buffer = new IntSet(this.buffer);
         this.descending = false;
      }
      this.buffer.remove(row);
   }

   public synchronized void setBytes(int index, byte[] data) {
      if (this.descending) {
         this.buffer = new IntSet(this.buffer);
         this.descending = false;
      }
      this.buffer.remove(index);
      this.buffer.add(com.dorlafen.global.ByteUtils.toInt(data));
   }

   protected int getIntAt(int _row) {
      return this.buffer.get(_row);
   }

   /**
    * combine may yield an IntArray or an IntSet, and each is wrapped in the matching cursor type
    * with owns false and factory 0.
    */
   protected final static com.valsalia.sql.AbstractCursor2 concatValues(
     com.valsalia.sql.BinaryValue v0, com.valsalia.sql.BinaryValue v1) {
      Object res = IntSet.combine(v0.buffer, v1.buffer);
      return res instanceof com.dorlafen.global.IntArray ? new com.valsalia.sql.BitSetIndex( (com.dorlafen.global.IntArray)
        res, false, 0) : new com.valsalia.sql.BinaryValue( (IntSet) res, false,
          0);
   }

   protected final static com.valsalia.sql.AbstractCursor2 concatWithRef(
     com.valsalia.sql.BinaryValue v0, com.valsalia.sql.RowCursor row) {
      return new com.valsalia.sql.BitSetIndex(com.dorlafen.global.IntArray.combine( v0.buffer,
        row.bits.toArray()), false, 0);
   }

   public final static com.valsalia.sql.AbstractCursor2 fromSelection(
     com.valsalia.storage.Selection selection) {
      Object res = IntSet.fromSelection(selection);
      return res instanceof com.dorlafen.global.IntArray ? new com.valsalia.sql.BitSetIndex( (com.dorlafen.global.IntArray)
        res, false, 0) : new com.valsalia.sql.BinaryValue( (IntSet) res, false,
          0);
   }

}
