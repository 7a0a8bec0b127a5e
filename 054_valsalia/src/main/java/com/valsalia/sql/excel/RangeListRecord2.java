/*
 * Stores a column count, a row count and a list of CellRange entries. Reading and writing use the
 * same layout: three 16-bit fields, then six bytes per range made of two 16-bit rows and two 8-bit
 * columns.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;

/**
 * Cells region list.
 */
class RangeListRecord2 extends WritableRecord{
  private int columnCount;
  private int rowCount;// default 55
  private ObjectList ranges;

  /**
   * Just set rowCount to 55.
   */
  protected RangeListRecord2(){
    // The default record has row count 55, column count 0 and no ranges, so it serializes to six
    // bytes.
    super(239);
    this.rowCount=55;
    this.ranges=new ObjectList(0);
  }

  protected RangeListRecord2(int id,ByteArrayBuffer r){
    super(id);
    this.columnCount=r.readInt(0,2);
    this.rowCount=r.readInt(2,2);
    int count=r.readInt(4,2);// region count
    this.ranges=new ObjectList(count);
    // Range entries start at byte 6 and advance by six bytes each.
    for(int i=6,c=0;c<count;c++,i+=6){
      int row0=r.readInt(i,2);
      int row1=r.readInt(i+2,2);
      int col0=r.readUnsignedByte(i+4);
      int col1=r.readUnsignedByte(i+5);
      ranges.add(new CellRange(row0,col0,row1,col1));
    }
  }

  protected byte[] serialize(BiffWorkbook ctx){
    ByteArrayBuffer r=new ByteArrayBuffer();
    r.writeShort(columnCount);
    r.writeShort(rowCount);
    r.writeShort(ranges.size());
    for(int i=0;i<ranges.size();i++){
      CellRange range=(CellRange)ranges.get(i);
      r.writeShort(range.firstRow);
      r.writeShort(range.lastRow);
      r.writeByte((byte)range.firstColumn);
      r.writeByte((byte)range.lastColumn);
    }
    return r.toByteArray();
  }
}
