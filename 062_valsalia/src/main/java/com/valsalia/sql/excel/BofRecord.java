/*
 * Holds a record with a kind, flags, row and column sizes and two optional 32-bit values. It is
 * either parsed from a buffer or built with fixed defaults for a given kind and flags. serialize
 * always writes the four 16-bit fields and adds the two 32-bit values only when context.isBiff8()
 * is true.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.SerialBuffer;

class BofRecord  extends StringRecordBase{

protected static final int TYPE_LINE  = 0x0500;
protected static final int TYPE_CHART = 0x0600;

protected static final int SHORT_FIELDS_A    = 5;
protected static final int SHORT_FIELDS_B    = 6;
protected static final int FLAG_SIXTEEN      = 0x0010;
protected static final int FLAG_THIRTYTWO    = 0x0020;
protected static final int FLAG_SIXTYFOUR    = 0x0040;
protected static final int FLAG_TWOFIFTYSIX  = 0x0100;

protected int kind     ;
protected int flags    ;
private int rowSize  ;
private int colSize  ;
private int firstValue  ;
private int secondValue ;
/**
 * Reads four 16-bit little-endian fields at offsets 0, 2, 4 and 6. For any kind other than
 * TYPE_CHART, firstValue and secondValue stay at their default 0.
 */
protected BofRecord( int sid, SerialBuffer buffer ){
  super(sid);
  //----
  this.kind    = buffer.getUnsignedLittleEndian( 0, 2 );
  this.flags   = buffer.getUnsignedLittleEndian( 2, 2 );
  this.rowSize = buffer.getUnsignedLittleEndian( 4, 2 );
  this.colSize = buffer.getUnsignedLittleEndian( 6, 2 );
  //the two trailing values are only read for TYPE_CHART
  if( this.kind == TYPE_CHART ){
    this.firstValue  = buffer.getUnsignedLittleEndian( 8 , 4 );
    this.secondValue = buffer.getUnsignedLittleEndian( 12, 4 );
  }  
}

/**
 * Builds a record with sid 0x0809. The size fields are fixed constants, and a different pair of
 * trailing values is chosen when kind is TYPE_CHART.
 */
protected BofRecord( int kind, int flags ){
  super(0x0809);
  this.kind    = kind;
  this.flags   = flags;
  this.rowSize = 6423;
  this.colSize = 1997;
  if( this.kind == TYPE_CHART ){
    this.firstValue  = 16585;
    this.secondValue = 262;
  }else{
    this.firstValue  = 225;
    this.secondValue = 131084;
  }
}
//------------------------------------------------------------------------
//------- write ------------------------------------------------------------
//------------------------------------------------------------------------
protected byte[] serialize( WriteContext context ){
  // The output is 8 bytes, or 16 when the two 32-bit values are added.
  SerialBuffer out = new SerialBuffer(16);
  out.appendShortLittleEndian( this.kind    );
  out.appendShortLittleEndian( this.flags   );
  out.appendShortLittleEndian( this.rowSize );
  out.appendShortLittleEndian( this.colSize );
  //----
  if( context.isBiff8()){
    out.writeIntLittleEndian(this.firstValue);
    out.writeIntLittleEndian(this.secondValue);
  }
  return out.toByteArray();
}


}
