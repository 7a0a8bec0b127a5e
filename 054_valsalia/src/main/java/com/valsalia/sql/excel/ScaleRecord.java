/*
 * Holds a ratio read as two 16-bit values and writes it back as a whole percentage over a fixed
 * denominator of 100.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrayBuffer;

class ScaleRecord extends WritableRecord {

   private int numerator;
   private int denominator;

   /**
    * Integer division truncates, so 1/3 gives 33 and 3/4 gives 75; a zero denominator throws
    * ArithmeticException.
    */
   protected int getPercent() {
      return this.numerator * 100 / this.denominator;
   }

   protected ScaleRecord(int type, ByteArrayBuffer data) {
      super(type);
      this.numerator = data.getInt(0, 2);
      this.denominator = data.getInt(2, 2);
   }

   protected byte[] serialize(BiffWorkbook context) {
      byte[] let = new byte[4];
      int percent = this.getPercent();
      int scale = 100;
      LittleEndian.write(percent, let, 0, 2);
      LittleEndian.write(scale, let, 2, 2);
      return let;
   }
}
