/*
 * Parses and writes a record made of a first and a last index, a 4-byte extra value and a list of
 * packed 32-bit words sized from the span between first and last. One constructor reads the body
 * from a SerialBuffer. The other builds a record with every word set to 0 for a given last index.
 * serialize writes the same layout back. context.isBiff8() picks 4-byte or 2-byte first and last
 * fields, both when reading and when writing.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.IntArrayList;
import com.valsalia.global.SerialBuffer;

class BitmaskRecord  extends StringRecordBase{
//---- fields ---------------------------------------------------------------
protected int columnCount;
private int                    first;
private int                    last;
protected int                    extra;
private IntArrayList isFilteredV12;
/**
 * Replaces the whole word at index row with flag, not a single bit; row counts words, and each
 * word covers 32 entries.
 */
protected void setFlag( int row, int flag ){
  isFilteredV12.set( row, flag );
}
protected BitmaskRecord( int sid, SerialBuffer buffer, WriteContext context ){
  super( sid );
  int pos = 4; //省4个保留
  if( context.isBiff8()){
    this.first       = buffer.getUnsignedLittleEndian(pos, 4);
    pos             += 4;
    this.last        = buffer.getUnsignedLittleEndian(pos, 4);
    pos             += 4;
  }else{
    this.first       = buffer.getUnsignedLittleEndian(pos, 2);
    pos             += 2;
    this.last        = buffer.getUnsignedLittleEndian(pos, 2);
    pos             += 2;
  }
  this.extra         = buffer.getUnsignedLittleEndian(pos, 4);
  pos               += 4;
  //one 32-bit word per 32 entries
  int count          = ( last - first ) / 32;
  if(( last - first ) % 32 != 0 ){
    count ++;
  }
  this.isFilteredV12 = new IntArrayList( count );
  for( int i=0; i < count; i++ ){
    this.isFilteredV12.add(buffer.getUnsignedLittleEndian( pos, 4 ));
    pos += 4;
  }
}
protected BitmaskRecord( int last ){
  super(0x020B);
  this.last = last;
  
  // first is still 0 at this point, so count depends only on last. A last of 0 gives an empty word
  // list.
  int count = ( this.last - this.first) / 32;
  if(( this.last - this.first ) % 32 != 0 ){
    count ++;
  }
  this.isFilteredV12 = new IntArrayList( count );  
  for( int i=0; i < count; i++ ){
    this.isFilteredV12.add(0);
  }
}

protected byte[] serialize( WriteContext context ){
  SerialBuffer out = new SerialBuffer(256);
  //--
  out.setPosition(4);
  if( context.isBiff8() ){
      out.writeIntLittleEndian(this.first);
      out.writeIntLittleEndian(this.last);
  }else{
    out.appendShortLittleEndian(this.first);
    out.appendShortLittleEndian(this.last);
  }
  out.writeIntLittleEndian(this.extra);
  for( int j=0; j < this.isFilteredV12.getSize(); j++ ){
    out.writeIntLittleEndian(this.isFilteredV12.get(j));
  }
  return out.toByteArray();
}
}
