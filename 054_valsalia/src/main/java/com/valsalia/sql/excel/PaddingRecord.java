/*
 * Builds a record of type 211 whose serialized payload is always four zero bytes.
 */
package com.valsalia.sql.excel;

class PaddingRecord extends WritableRecord {

   protected PaddingRecord() {
      super(211);
   }

   protected byte[] serialize(BiffWorkbook context) {
      return new byte[4];
   }
}
