/*
 * Locates a value inside a page buffer and reads the record pointer stored there.
 */
package com.valsalia.sql.access;

import com.dorlafen.global.NumberCodec;

  class RecordId
  
  {
   int size;
  byte[] pageData;
  int row;
  int column;
  int offset;
  byte[] valueBytes;
  RecordId(int size)
  {
   this.size = size;
  }
  
  /**
   * Packs the 3-byte number at offset with the byte after it through TablePage.packRef, so
   * pageData and offset must be set first.
   */
  long readPointer()
  {
   return TablePage.packRef(NumberCodec.readInt(this.pageData,this.offset,3),NumberCodec.unsignedByte(this.pageData[this.offset+3]));
  }
 }
