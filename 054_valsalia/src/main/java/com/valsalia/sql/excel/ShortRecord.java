/*
 * A record of caller-given type that carries one 16-bit value, either read from the first two data
 * bytes or passed in, and writes it back as two bytes.
 */
package com.valsalia.sql.excel;

import com.valsalia.bytes.LittleEndian;
import com.valsalia.global.ByteArrayBuffer;

class ShortRecord extends WritableRecord {

   protected short value;


   protected ShortRecord(int type, ByteArrayBuffer data) {
      super(type);
      // The cast to short stores any read value above 32767 as negative, so 65535 becomes -1.
      this.value = (short)data.getInt(0, 2);
   }

   protected ShortRecord(int type, short value) {
      super(type);
      this.value = value;
   }

   protected byte[] serialize(BiffWorkbook context) {
      byte[] let = new byte[2];
      LittleEndian.write(this.value, let, 0, 2);
      return let;
   }
}
