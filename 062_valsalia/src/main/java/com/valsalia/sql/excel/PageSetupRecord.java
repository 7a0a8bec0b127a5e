/*
 * Reads and writes a fixed 34-byte body of view settings: 16-bit fields at offsets 0 to 14, two
 * doubles at 16 and 24, and a 16-bit value at 32. The parsing constructor fills every field from a
 * buffer; the other constructor fills them with defaults that depend on the layout. serialize
 * writes them back after setting bits in options derived from modeFlag, gridFlag, tabIndex and the
 * layout.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.SerialBuffer;

//-------------------------------------------------------------------------
//------- View Setting Record ---------------------------------------------
//-------------------------------------------------------------------------
class PageSetupRecord extends StringRecordBase{
private int gridFlag;
private int fontIndex;
private int modeFlag;
private int tabIndex;
private int firstVisible;
private int selectedTab;
private int options;
private int zoom;
private int zoomNormal;
private double xScale;
private double yScale;
private int codePage;
protected PageSetupRecord( int sid, SerialBuffer buffer, WriteContext context ){
  super( sid );
  this.gridFlag                   = buffer.getUnsignedLittleEndian( 0, 2 );
  this.fontIndex                  = buffer.getUnsignedLittleEndian( 2, 2 );
  this.tabIndex                   = buffer.getUnsignedLittleEndian( 4, 2 );
  this.firstVisible               = buffer.getUnsignedLittleEndian( 6, 2 );
  this.selectedTab                = buffer.getUnsignedLittleEndian( 8, 2 );
  this.options                    = buffer.getUnsignedLittleEndian( 10, 2 );
  // modeFlag comes from bit 0x02 of options. serialize sets that bit again when modeFlag is 2, so
  // a parsed record keeps it.
  if(( this.options & 0x02 ) != 0 ){
    this.modeFlag                 = 2;
  }else{
    this.modeFlag                 = 0;
  }
  this.zoom                       = buffer.getUnsignedLittleEndian( 12, 2 );
  this.zoomNormal                 = buffer.getUnsignedLittleEndian( 14, 2 );
  // The doubles are stored as their raw 64-bit IEEE 754 bit patterns, little-endian.
  this.xScale                     = Double.longBitsToDouble( buffer.readUnsignedLong( 16, 8 ));
  this.yScale                     = Double.longBitsToDouble( buffer.readUnsignedLong( 24, 8 ));
  this.codePage                   = buffer.getUnsignedLittleEndian( 32, 2 );
}
/**
 * Defaults depend on context.isBiff8(). The wide layout uses modeFlag 0, zoom 0 and codePage 0;
 * the narrow one uses modeFlag 2, zoom 32 and other fixed values. options stays 0 here and is only
 * built up in serialize.
 */
protected PageSetupRecord( WriteContext context ){
  super( 0x00A1 );
 if( context.isBiff8() ){
   this.modeFlag   = 0;
  }else{
   this.modeFlag   = 2;
  }
  this.xScale                     = 0.5;
  this.yScale                     = 0.5;
  this.gridFlag                   = 0;
  if( context.isBiff8() ){
    this.zoom                     = 0;
  }else{
    this.zoom                     = 32;
  }
  this.zoomNormal                 = 0;
  this.firstVisible               = 1;
  this.tabIndex                   = 1;
  this.selectedTab                = 1;
  if( context.isBiff8() ){
    this.fontIndex     = 0x011D;
  }else{
    this.fontIndex     = 86;
  }
  if( context.isBiff8() ){
    this.codePage     = 0;
  }else{
    this.codePage     = 0x03A8;
  }
}

protected byte[] serialize( WriteContext context ){
  int dataSize = 18;
  // 18 + 16 gives 34 bytes, ending right after the 2-byte value at offset 32.
  byte[] bytes = new byte[dataSize + 16];
   ByteCodec.putLittleEndian( this.gridFlag      , bytes, 0     , 2 );
   ByteCodec.putLittleEndian( this.fontIndex     , bytes, 2     , 2 );
   ByteCodec.putLittleEndian( this.tabIndex      , bytes, 4     , 2 );
   ByteCodec.putLittleEndian( this.firstVisible  , bytes, 6     , 2 );
   ByteCodec.putLittleEndian( this.selectedTab   , bytes, 8     , 2 );
   //option bits are derived from the other settings
   if( this.modeFlag == 2 ){
     this.options |= 0x02;
   }
   if( this.gridFlag == 0 ){
     this.options |= 0x04;
   }
   if( context.isBiff8() && this.gridFlag == 0 ){
     this.options |= 0x40;
   }
   if( this.tabIndex > 1 ){
     this.options |= 0x80;
   }
   ByteCodec.putLittleEndian( this.options       , bytes, 10    , 2 );
   ByteCodec.putLittleEndian( this.zoom          , bytes, 12    , 2 );
   ByteCodec.putLittleEndian( this.zoomNormal    , bytes, 14    , 2 );
   ByteCodec.putLongLittleEndian( Double.doubleToLongBits(this.xScale), bytes, 16, 8 );
   ByteCodec.putLongLittleEndian( Double.doubleToLongBits(this.yScale), bytes, 24, 8 );
   ByteCodec.putLittleEndian(this.codePage,bytes,32,2);
   return bytes;
}
}
