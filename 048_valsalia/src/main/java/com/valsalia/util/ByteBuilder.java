/*
 * Growable byte buffer: append copies into bytes and advances count, calling grow when the array
 * is too small, and toByteArray and decode read only the first count bytes.
 */
package com.valsalia.util;

/**
 * 字节流缓冲
 */

public final class ByteBuilder {
  
  private byte[] bytes;
  
  private int count;
  
  /**
   * Returns the backing array itself, grown to at least minCapacity; count stays unchanged, so
   * bytes written into it directly are not part of length().
   */
  public byte[] ensureBuffer(int minCapacity) {
    if(bytes.length < minCapacity){
      grow(minCapacity);
    }
    return bytes;
  }
  
  public ByteBuilder() {
    this(16);
  }
  
  public ByteBuilder(int length) {
    bytes = new byte[length];
  }
  
  public int length(){
    return count;
  }
  
  /**
   * Keeps the array, so later appends overwrite the old bytes.
   */
  public void reset(){
    count = 0;
  }
  
  private void grow(int minCapacity){
    // Adds one and doubles, e.g. 16 becomes 34; an overflow to a negative value is capped at
    // Integer.MAX_VALUE, and a larger minCapacity wins.
    int newCapacity = (bytes.length + 1) * 2;
    if (newCapacity < 0) {
      newCapacity = Integer.MAX_VALUE;
    } else if (minCapacity > newCapacity) {
      newCapacity = minCapacity;
    }
    byte newBytes[] = new byte[newCapacity];
    System.arraycopy(bytes, 0, newBytes, 0, count);
    bytes = newBytes;
  }
  
  public String decode(String encoding){
    return CharArrays.decodeBytes(bytes, 0, count, encoding);
  }
  
  public String toString(){
    return decode(null);
  }
  
  public byte[] toByteArray(){
    byte[] retval = new byte[count];
    System.arraycopy(bytes, 0, retval, 0, count);
    return retval;
  }
  
  public void append(byte[] str) {
    if(str!=null){
      append(str, 0, str.length);
    }
  }
  
  public void append(byte[] str, int offset, int len) {
    if(len >0) {
    int newcount = count + len;
    if (newcount > bytes.length) 
      grow(newcount);
      System.arraycopy(str, offset, bytes, count, len);
      count = newcount;
    }
  }
  
  public void append(byte b) {
    int newcount = count + 1;
    if (newcount > bytes.length) 
      grow(newcount);
    bytes[count++] = b;
  }
  
}
