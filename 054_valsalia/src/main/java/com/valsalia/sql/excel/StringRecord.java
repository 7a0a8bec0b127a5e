package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.global.CharsetCodec;

/**
 * Record holding a single length-prefixed string.
 */
class StringRecord extends WritableRecord{
  protected String text;

  /**
   * Construct from byte[].
   */
  protected StringRecord(int id,ByteArrayBuffer r,BiffWorkbook ctx){
    super(id);
    if(r.size()>0){// bears at least length information.
      int bitLength=2;// byte count of the length field
      switch(id){
        case 21:
        case 20:
          if(!ctx.isBiff8()) bitLength=1;
          break;
      }
      int len=r.readInt(0,bitLength);
      if(ctx.isBiff8()) text=ExcelStrings.bytesToStringRange(r.getBuffer(),bitLength,len);
      else text=CharsetCodec.decode(r.getBuffer(),bitLength,len,ctx.getCharset());
    }
  }

  /**
   * Write constructor.
   * 
   * @param sBuffer  The contents.
   */
  protected StringRecord(int tClass,String sBuffer){
    super(tClass);
    text=sBuffer;
  }

  /**
   * Transfer this into byte[].
   * 
   * @param ctx  Workbook context to control the writing program.
   * @return byte[] The record body of the formated data.
   */
  protected byte[] serialize(BiffWorkbook ctx){
    ByteArrayBuffer r=new ByteArrayBuffer(60);
    if(text!=null){
      int bitLength=2;// byte count of the length field
      switch(recordType){
        default:
          break;
        case 21:
        case 20:
          if(!ctx.isBiff8()) bitLength=1;
          break;
      }
      if(ctx.isBiff8()){
        r.writeShort(text.length());
        ExcelStrings.writeString(r,text);
      }else{
        r.reserve(bitLength);// room for the length field, filled in below
        r.write(CharsetCodec.encode(text,ctx.getCharset()));
        if(bitLength==1) r.setByte(0,(byte)(r.size()-bitLength));
        else r.setShort(0,r.size()-bitLength);
      }
    }
    return r.toByteArray();
  }
}
