/*
 * Holds a binary value in a ByteArrayBuffer behind the ResultHandle interface. Reads and length go
 * straight to the buffer. Writes first check the inherited shared flag: if it is set, the buffer
 * is replaced by a new ByteArrayBuffer built from the current one and the flag is cleared.
 */
package com.valsalia.sql;

import java.sql.SQLException;

public class BinaryValue extends ResultHandle {

  private transient com.valsalia.buffer.ByteArrayBuffer buffer;

  public BinaryValue(com.valsalia.buffer.ByteArrayBuffer buffer, boolean flag, int cursorID) {
    super(flag, cursorID);
    this.buffer = buffer;
  }

  @Override
  public int length(){
    return buffer.length();
  }
     
  @Override
  public void setInt(int val){
    // Converts the int with ByteUtils and appends it through setBytes, so it goes through the same
    // shared check and lock.
    setBytes(com.valsalia.global.ByteUtils.toBytes(val));
  }

  @Override
  public synchronized void setBytes(byte bytes[]){
    if (this.shared) {
      this.buffer = new com.valsalia.buffer.ByteArrayBuffer(this.buffer);
      this.shared = false;
    }
    // Appends to the end of the buffer; it does not overwrite existing bytes.
    this.buffer.append(bytes);
  }      
  
  @Override
  public synchronized void truncate(int fromIndex){
    if (this.shared) {
      this.buffer = new com.valsalia.buffer.ByteArrayBuffer(this.buffer);
      this.shared = false;
    }
   this.buffer.truncate(fromIndex);
  }
  
  @Override
  public synchronized void replaceBytes(int index, byte val[]){
    if (this.shared) {
      this.buffer = new com.valsalia.buffer.ByteArrayBuffer(this.buffer);
      this.shared = false;
    }
    this.buffer.replace(index, val);
  }   
  
  @Override
  protected byte[] readBytes(int size){
    return buffer.read(size);
  }

  @Override
  protected int readInt(int in){
    return com.valsalia.global.ByteUtils.toInt(buffer.read(in));
  }

  public static final BinaryValue concat(BinaryValue first, BinaryValue second) throws SQLException {
    // The result always starts unshared and takes the first value's cursor id; the second value's
    // cursor id is not used.
    return new BinaryValue(com.valsalia.buffer.ByteArrayBuffer.concat(first.buffer, second.buffer), false, first.cursorId);
  }
  
}
