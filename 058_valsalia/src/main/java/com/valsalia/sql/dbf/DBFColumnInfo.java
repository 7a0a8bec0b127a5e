/*
 * Plain holder of one column's raw bytes, flags, sizes and type letter; the constructor only sets
 * bytes to null and the count to 0.
 */
package com.valsalia.sql.dbf;

class DBFColumnInfo {
   byte[] bytes;
   boolean flagged;
   int sizeValue;
   int countValue;
   int firstValue;
   int secondValue;
   int thirdValue;
   char kindChar;
   boolean enabled;

   DBFColumnInfo() {
      this.bytes = null;
      this.countValue = 0;
   }
}
