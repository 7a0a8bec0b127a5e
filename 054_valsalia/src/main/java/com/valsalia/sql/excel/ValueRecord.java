/*
 * Holds either a Boolean or a ByteTag, decoded from bytes 6 and 7 of the record body and written
 * back into the same two bytes after the fields that CountedRecord handles.
 */
package com.valsalia.sql.excel;

import com.valsalia.global.ByteArrayBuffer;

import java.sql.Types;

/**
 * Cell holding a boolean value or a byte-coded tag.
 */
class ValueRecord extends CountedRecord{
  private Object value;

  public Object getValue(){
    return value;
  }
/**
 * JDBC type of the held value.
 */
  public int getType(){
    return value instanceof Boolean ? Types.BIT : Types.OTHER;
  }
  protected ValueRecord(int id,ByteArrayBuffer r){
    super(id,r);
    // A zero type byte at offset 7 means a boolean, where only 1 is true. Any other type byte
    // wraps byte 6 as a ByteTag.
    if(r.readByte(7)==0) value=r.readByte(6)==1 ? Boolean.TRUE : Boolean.FALSE;
    else value=new ByteTag(r.readByte(6));
  }

  protected ValueRecord(IndexedValue copy,int format){
    super(517,copy.getSize(),copy.getCapacity(),format);
    value=copy.getValue();
  }

  protected byte[] serialize(BiffWorkbook ctx){
    ByteArrayBuffer w=new ByteArrayBuffer(60);
    writeFields(w);
    if(value instanceof Boolean){
      // The second byte is the type marker: 0 for a boolean, 1 for a tag.
      w.writeByte((byte)(((Boolean)value).booleanValue() ? 1 : 0));
      w.writeByte((byte)0);
    }else{
      w.writeByte(((ByteTag)value).code);
      w.writeByte((byte)1);
    }
    return w.toByteArray();
  }
}
