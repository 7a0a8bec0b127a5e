/*
 * Builds a type 317 record whose payload is the 16-bit values 1 through count, in order.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;

class SequenceRecord extends WritableRecord {

   private int[] indexes;


   /**
    * count 3 yields 1, 2, 3 and a six-byte payload; zero gives an empty payload, and a negative
    * count throws NegativeArraySizeException.
    */
   protected SequenceRecord(int count) {
      super(317);
      this.indexes = new int[count];

      for(int index = 0; index < count; ++index) {
         this.indexes[index] = index + 1;
      }

   }

   protected byte[] serialize(BiffWorkbook context) {
      byte[] let = new byte[this.indexes.length * 2];

      for(int index = 0; index < this.indexes.length; ++index) {
         LittleEndian.write(this.indexes[index], let, index * 2, 2);
      }

      return let;
   }
}
