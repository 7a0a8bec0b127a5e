/*
 * Stores a first and a last index and picks its byte layout from the body size when reading and
 * from the BIFF version when writing.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;
import com.valsalia.bytes.LittleEndian;

/**
 * A record (512) holding a first and a last index.
 */
class IndexPairRecord2 extends WritableRecord{
  protected int firstIndex,lastIndex;

  protected IndexPairRecord2(int firstRow,int lastRow){
    super(512);
    this.firstIndex=firstRow;
    this.lastIndex=lastRow;
  }

  protected IndexPairRecord2(int id,ByteArrayBuffer r){
    super(id);
    // A 10-byte body holds 16-bit indexes at offsets 2 and 6; any other size holds a 32-bit first
    // index at offset 4 and a 16-bit last index at offset 10.
    if(r.size()==10){
      firstIndex=r.readInt(2,2);
      lastIndex=r.readInt(6,2);
    }else{
      firstIndex=r.readInt(4,4);
      lastIndex=r.readInt(10,2);
    }
  }

  protected byte[] serialize(BiffWorkbook ctx){
    byte[] record;
    // BIFF8 writes the 14-byte layout and other versions write 10 bytes; bytes not written stay
    // zero.
    if(ctx.isBiff8()){
      record=new byte[14];
      LittleEndian.write(firstIndex,record,4,4);
      LittleEndian.write(lastIndex,record,10,2);
    }else{
      record=new byte[10];
      LittleEndian.write(firstIndex,record,2,2);
      LittleEndian.write(lastIndex,record,6,2);
    }
    return record;
  }
}
