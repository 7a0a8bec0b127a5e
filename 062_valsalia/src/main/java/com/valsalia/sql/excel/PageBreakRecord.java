/*
 * Holds a list of break positions plus two parallel lists used in the wide layout. It converts
 * them to and from a body of a 2-byte count followed by fixed-size entries. Entries are three
 * 16-bit values (6 bytes) when context.isBiff8() is true and one value (2 bytes) otherwise.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntArrayList;
import com.valsalia.global.SerialBuffer;

class PageBreakRecord  extends StringRecordBase{

protected IntArrayList rowList;//row
private IntArrayList colList;
private IntArrayList preList;
/**
 * colList and preList are created only in the wide layout. serialize checks colList for null and
 * handles both cases.
 */
protected PageBreakRecord( WriteContext context ){
  super( 0x001B );
  this.rowList = new IntArrayList();
  if( context.isBiff8() ){
    this.colList = new IntArrayList();
    this.preList = new IntArrayList();
  }
}

protected PageBreakRecord( int sid,SerialBuffer buffer,        WriteContext context ){
  super( sid );
  int amount = buffer.getUnsignedLittleEndian( 0, 2 );
  this.rowList = new IntArrayList( amount );
  int pos = 2;
  if( context.isBiff8() ){
    this.colList = new IntArrayList( amount );
    this.preList = new IntArrayList( amount );
    // Index i of the three lists describes one entry, so the lists must stay the same length.
    for(int i=0; i < amount; i++ ){
      this.rowList.add(buffer.getUnsignedLittleEndian( pos, 2 ));
      this.colList.add(buffer.getUnsignedLittleEndian( pos + 2, 2 ));
      this.preList.add(buffer.getUnsignedLittleEndian( pos + 4, 2 ));
      pos += 6;
    }
  }else{
    for(int i=0; i < amount; i++ ){
      this.rowList.add(buffer.getUnsignedLittleEndian( pos, 2 ));
      pos += 2;
    }
  }
}

protected byte[] serialize( WriteContext context ){
  byte[] bytes;
  if( context.isBiff8() ){
   bytes = new byte[2 + this.rowList.getSize() * 6 ];
   ByteCodec.putLittleEndian( this.rowList.getSize(), bytes, 0, 2 );
   int pos = 2;
   for( int i=0; i < this.rowList.getSize(); i++ ){
     ByteCodec.putLittleEndian( this.rowList.get(i), bytes, pos, 2 );
     // Without the extra lists, each entry's second value stays at the array default of 0 and its
     // third gets 0xFF. For example, one row 5 becomes count 1, then 5, 0, 0xFF.
     if( this.colList != null ){
       ByteCodec.putLittleEndian( this.colList.get(i), bytes, pos + 2, 2 );
       ByteCodec.putLittleEndian( this.preList.get(i), bytes, pos + 4, 2 );
     }else{
       ByteCodec.putLittleEndian( 0xFF, bytes, pos + 4, 2 );
     }
     pos += 6;
   }
  }else{
   // The narrow body is 2 bytes plus 2 per entry, so three rows take 8 bytes.
   bytes = new byte[2 + this.rowList.getSize() * 2 ];
   ByteCodec.putLittleEndian( this.rowList.getSize(), bytes, 0, 2 );
   int pos = 2;
   for( int i=0; i < this.rowList.getSize(); i++ ){
     ByteCodec.putLittleEndian( this.rowList.get(i), bytes, pos, 2 );
     pos += 2;
   } 
  }
  return bytes; 
}
}
