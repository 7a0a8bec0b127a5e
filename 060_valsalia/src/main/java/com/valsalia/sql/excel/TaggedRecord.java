/*
 * Record that writes a kind byte and a 16-bit size ahead of the range fields its parent writes.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuilder;

class TaggedRecord extends ExtendedRangeRecord
{   byte kind;
  int size;
  protected TaggedRecord(byte kind, int size, int beginRow, int beginCol, int overwriteTwo, int offset, int overwriteOne)
  {   super(beginRow, beginCol, overwriteTwo, offset, overwriteOne);
    this.kind = kind;
    this.size = size;
  }

  protected void writeRecord(ByteArrayBuilder byuff, BiffContext book)
  {   byuff.writeByte(kind);
    byuff.writeShort(size);
    // size is written as given, not measured from what the parent writes after it.
    super.writeRecord(byuff, book);
  }
}
