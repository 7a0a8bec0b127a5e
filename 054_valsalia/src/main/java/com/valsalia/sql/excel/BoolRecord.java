package com.valsalia.sql.excel;

import com.valsalia.global.ByteStream;
import com.valsalia.util.ByteUtil;

/**
 * Record holding a single 16-bit boolean flag.
 */
class BoolRecord extends WritableRecord{
  protected boolean flagValue;

  protected BoolRecord(int id,ByteStream r){
    super(id);
    flagValue=r.readInt(0,2)==1;
  }

  protected BoolRecord(int tClass,boolean flag){
    super(tClass);
    this.flagValue=flag;
  }

  protected byte[] serialize(WorkbookContext ctx){
    byte[] r = new byte[2];
    ByteUtil.putInt(flagValue ? 1 : 0,r,0,2);
    return r;
  }
}
