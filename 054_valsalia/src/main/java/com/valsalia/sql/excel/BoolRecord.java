/*
 * Holds one boolean that is read from and written as a two-byte little-endian value, 1 for true
 * and 0 for false.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.bytes.LittleEndian;

/**
 * Record holding a single 16-bit boolean flag.
 */
class BoolRecord extends WritableRecord{
  protected boolean flagValue;

  protected BoolRecord(int id,ByteArrayBuffer r){
    super(id);
    // Any stored value other than 1, such as 2, reads as false.
    flagValue=r.readInt(0,2)==1;
  }

  protected BoolRecord(int tClass,boolean flag){
    super(tClass);
    this.flagValue=flag;
  }

  protected byte[] serialize(BiffWorkbook ctx){
    byte[] r = new byte[2];
    LittleEndian.write(flagValue ? 1 : 0,r,0,2);
    return r;
  }
}
