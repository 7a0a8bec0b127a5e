package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.bytes.LittleEndian;

/**
 * Record with a row index, a column index, a format index and option flags.
 */
class CellRecord extends WritableRecord{
  protected int rowIndex;
  protected int colIndex;

  protected static int NO_INDEX=0xFFFF;
  private int rawFlags;
  private int flags;
  protected int formatIndex;
  protected void setRawFlags(int rawFlags){
    this.rawFlags=rawFlags;
    int index = (rawFlags&0x8000)==0 ? rawFlags : NO_INDEX;// cell contain format index or not.
    if(index!=NO_INDEX) flags|=0x40;
    else flags&=~0x40;
  }
  private boolean isSelected(){
    return (flags&0x10)!=0;
  }
  protected void setSelected(boolean b){
    if(isSelected()!=b){
      if(b) flags|=0x10;
      else flags&=~0x10;
    }
  }
  private boolean isNotOverridden(){
    return (flags&0x40)==0;
  }
  protected boolean hasExtendedFormat(){
    return (flags&0x80)!=0;
  }

  protected CellRecord(int id,ByteArrayBuffer r){
    super(id);
    rowIndex=r.readInt(0,2);
    colIndex=r.readInt(4,2);
    setRawFlags(r.readInt(6,2));
    flags=r.readInt(12,4);
    if(hasExtendedFormat()) formatIndex=(flags&0xfff0000)>>16;// low 12 bits only.
  }
  protected CellRecord(int rowIndex,int format,boolean sel){
    super(520);
    this.rowIndex=rowIndex;
    setRawFlags(format);
    flags=0x100;
    if(sel) flags|=0x10;
    if(format!=NO_INDEX) flags|=0x40;// format
    boolean complexFormat = false;
    if(complexFormat){
      flags|=0x80;
      flags|=(formatIndex<<16);// extended format index
    }
    if(complexFormat){
      formatIndex=(flags&0xfff0000)>>16;// low 12 bits only.
    }
  }
  protected byte[] serialize(BiffWorkbook ctx){
    byte[] r;
    r = new byte[16];
    LittleEndian.write(rowIndex,r,0,2);
    LittleEndian.write(colIndex,r,4,2);
    LittleEndian.write(rawFlags,r,6,2);// Simply access the raw data flags.
    LittleEndian.write(flags,r,12,4);
    return r;
  }
}
