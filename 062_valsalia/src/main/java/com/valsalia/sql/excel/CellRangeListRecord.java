/*
 * Keeps a list of CellRangeAddress objects and converts it to and from a body of a 2-byte count
 * followed by one entry per range. One constructor copies a slice of an existing list, and the
 * other parses a buffer.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.ObjectArrayList;
import com.valsalia.global.SerialBuffer;

class CellRangeListRecord   extends StringRecordBase{
    
protected static final int RANGE_LIST_TYPE    = 0x0403;
//---- fields ---------------------------------------------------------------
protected ObjectArrayList ranges;// CellRangeAddress
/**
 * Copies elements first through last of the given list with addRange; capacity is sized by last.
 * The list must hold CellRangeAddress elements, because serialize casts each one.
 */
protected CellRangeListRecord( ObjectArrayList ranges, int first, int last ){
  super( 0x00E5 );
  //---- 
  this.ranges = new ObjectArrayList( last );
  this.ranges.addRange( ranges, first, last );
}

/**
 * Reads a 2-byte count, then 8 bytes per range: first and last row, first and last column.
 */
protected CellRangeListRecord( int sid, SerialBuffer buffer ){
  super( sid );
  int amount = buffer.getUnsignedLittleEndian( 0, 2 );
  this.ranges = new ObjectArrayList(amount);
  int pos = 2;
  for(int i=0; i < amount; i++ ){
    int f1 = buffer.getUnsignedLittleEndian( pos, 2 );
    int l1 = buffer.getUnsignedLittleEndian( pos + 2, 2 );
    int f2 = buffer.getUnsignedLittleEndian( pos + 4, 2 );
    int l2 = buffer.getUnsignedLittleEndian( pos + 6, 2 );
    pos += 8;
    // Arguments go in as (f2, f1, l2, l1), which differs from the read order f1, l1, f2, l2. Keep
    // both orders in step if either changes.
    this.ranges.add( new CellRangeAddress( f2, f1, l2, l1 ));
  }
}

protected byte[] serialize( WriteContext context ){
 byte[] bytes  = new byte[ 2 + this.ranges.size() * ( context.isBiff8() ? 8 : 6 ) ];
 ByteCodec.putLittleEndian( this.ranges.size(), bytes, 0, 2 );
 // After the 2-byte count, each range is written as firstRow, lastRow, firstCol, lastCol.
 int pos = 2;
 for( int i=0; i < this.ranges.size(); i++ ){
   CellRangeAddress range = ( CellRangeAddress ) this.ranges.getElement(i);
   ByteCodec.putLittleEndian( range.firstRow, bytes, pos, 2 );
   ByteCodec.putLittleEndian( range.lastRow, bytes, pos + 2, 2 );
   ByteCodec.putLittleEndian( range.firstCol, bytes, pos + 4, 2 );
   ByteCodec.putLittleEndian( range.lastCol, bytes, pos + 6, 2 );
   pos += 8;
 }
 return bytes; 
}
}
