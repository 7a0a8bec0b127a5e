package com.valsalia.sql.access;

///
// Buffer of an entry with per-column offsets and lengths.
//
class RecordBuffer {
  
   byte[] buffer;
   int[] offsets;
   int[] lengths;
   int offset;
   byte[] header;
   /** Start and length of the entry's key bytes in buffer. */
   int start;
   int length;
   /** The number of key columns the entry holds. */
   int columnCount;
   
   RecordBuffer( int columnCount ){
     this.columnCount = columnCount;
     offsets = new int[columnCount];
     lengths = new int[columnCount];
   }
   
   long readRowId(){
     // The first 3 bytes at offset give the page number and the fourth byte gives the unsigned
     // slot within that page.
     return AccessTable.packRowId(
        com.dorlafen.global.ByteUtil.readUnsigned(buffer, offset, 3),
        com.dorlafen.global.ByteUtil.toUnsigned(buffer[offset + 3]));
   }
   
}
