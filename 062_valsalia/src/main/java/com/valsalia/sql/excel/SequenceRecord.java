/*
 * serialize writes each stored value as 2 little-endian bytes with no count prefix. Amount 3 gives
 * the 6 bytes 01 00 02 00 03 00, and amount 0 gives an empty body.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;

/*
从1开始的序列号
*/
class SequenceRecord extends StringRecordBase{

private int[]  values;

protected SequenceRecord( int amount ){
    super(0x013D);
    this.values = new int[ amount ];
    for(int i=0; i < amount; i++ ){
      this.values[i] = i + 1;
    }
}

protected byte[] serialize( WriteContext context ){
  byte[] bytes = new byte[ this.values.length * 2 ];
  for(int i=0; i < this.values.length; i++ ){
    ByteCodec.putLittleEndian( this.values[i], bytes, i * 2, 2 );
  }
  return bytes; 
}
}
