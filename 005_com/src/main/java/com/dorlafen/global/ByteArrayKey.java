/*
 * Wraps a byte array with a hash and length supplied by the caller so it can serve as a hash-map
 * key; hashCode returns that stored hash unchanged.
 */
package com.dorlafen.global;

/**
 * 字节数组key，提供hashCode
 */
public class ByteArrayKey
{

  private byte[] data;

  public byte[] getData() {
      return this.data;
  }

  /**
   * Set only through the constructor or by direct assignment; nothing here derives it from data.
   */
  public int hash;

  public int length;

  public int hashCode()
  {
    return hash;
  }


  /**
   * Equal when hash, array contents and length all match.
   */
  public boolean equals(Object rhs)
  {
    if (this == rhs) {
      return true;
    } else if (rhs instanceof ByteArrayKey) {
      ByteArrayKey o = (ByteArrayKey) rhs;

        return this.hash == o.hash && ArrayUtil.arrayEquals(this.data, o.data) && this.length == o.length;
    }

    return false;
  }

  public ByteArrayKey(byte[] a, int hash, int length)
  {
    this.data = a;
    this.hash = hash;
    this.length = length;
  }
}
