/*
 * Holds a raw byte array as a ValueWrapper value and gets its length by passing the bytes to
 * NumericBytes.fromBytes.
 */
package com.valsalia.sql;

/**
 * 字节数组值的包装
 *
 */
public class BytesValue extends ValueWrapper{

  public byte[] bytes;

  public Object getValue() {
    return bytes;
  }

  public long getLength() {
   return NumericBytes.fromBytes(bytes);
  }

  public BytesValue(byte[] bytes, ValueBytes fd, ValueBytes kp) {
    super(fd, kp);
    this.bytes = bytes;
  }
}
