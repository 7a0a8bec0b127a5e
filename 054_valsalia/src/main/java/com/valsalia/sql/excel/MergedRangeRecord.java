/*
 * Holds an option byte, a first cell and a list of CellRange entries. Reading and writing use the
 * same layout: the option byte, then 16-bit first row, first column, reserved and count fields,
 * then six bytes per range.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.ObjectList;

/**
 * Cell range list with a first cell.
 */
class MergedRangeRecord extends WritableRecord{
  private byte option;
  private int firstRow;
  private int firstCol;
  private int reserved;
  private ObjectList ranges;

  protected MergedRangeRecord(byte option,int firstRow,int firstCol){
    super(29);
    this.option=option;
    this.firstRow=firstRow;
    this.firstCol=firstCol;
    ranges=new ObjectList(1);
    // A new record starts with a one-cell range covering just its first cell.
    ranges.add(new CellRange(firstRow,firstCol,firstRow,firstCol));// default the range is only itself.
  }

  protected MergedRangeRecord(int id,ByteArrayBuffer r){
    super(id);
    option=r.readByte(0);
    firstRow=r.readInt(1,2);// 16-bit row index
    firstCol=r.readInt(3,2);// 16-bit column index
    reserved=r.readInt(5,2);
    int count=r.readInt(7,2);
    ranges=new ObjectList(count);
    // Range entries start at byte 9, right after the 9-byte header, and each is 2+2+1+1 = 6 bytes.
    for(int i=9,c=0;c<count;c++,i+=6){
      int row0=r.readInt(i,2);
      int row1=r.readInt(i+2,2);
      // Columns are single unsigned bytes here, so they range from 0 to 255.
      int col0=r.readUnsignedByte(i+4);
      int col1=r.readUnsignedByte(i+5);
      ranges.add(new CellRange(row0,col0,row1,col1));
    }
  }

  protected byte[] serialize(BiffWorkbook ctx){
    ByteArrayBuffer r=new ByteArrayBuffer();
    r.writeByte(option);
    r.writeShort(firstRow);// 16-bit row index
    r.writeShort(firstCol);// 16-bit column index
    r.writeShort(reserved);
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
