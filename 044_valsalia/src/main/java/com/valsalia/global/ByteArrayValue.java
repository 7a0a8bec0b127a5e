package com.valsalia.global;

/**
 * Wraps a byte array that is held by reference, not copied. data is public.
 */
public abstract class ByteArrayValue implements Container, Comparable {
  public byte[] data;

  /**
   * Wraps the given bytes.

   * @param array byte[]
   */
  protected ByteArrayValue(byte[] array) {
    data = array;
  }

  /**
   * compareTo
   * @param anObject Object
   * @return int
   */
  public int compareTo(Object anObject) {
    // Accepts a raw byte[] or another ByteArrayValue. Any other type fails the cast with
    // ClassCastException.
    if (anObject instanceof byte[]) {
      return ArrayUtil.compareArrays(data, (byte[]) anObject);
    }
    else {
      return ArrayUtil.compareArrays(data, ( (ByteArrayValue) anObject).data);
    }
  }

  /**
   * compareBytes
   * @param itr byte[]
   * @return int
   */
  public int compareBytes(byte[] itr) {
    return ArrayUtil.compareArrays(data, itr);
  }

  /**
   * Compares the data with a range of the given bytes.

   * @param itr byte[]
   * @param offset int
   * @param size int
   * @return int
   */
  public int compareRange(byte[] itr, int offset, int size) {
    return ArrayUtil.compareArrayRange(data, itr, offset, size);
  }

  /**
   * compareByte
   * @param bits byte
   * @return int
   */
  public int compareByte(byte bits) {
    // Compares the first bytes as unsigned values 0 to 255: 0x80 against 0x01 gives 128 - 1 = 127.
    // data must not be empty.
    return (data[0] & 0xFF) - (bits & 0xFF);
  }

  public abstract void resize(int sizeOfThis);

  /**
   * Compares this entry's key with the given key over the entry's length: 0 when the key starts
   * with the entry's bytes, else the sign of the first differing byte. A key shorter than the
   * entry gives Integer.MIN_VALUE when it is a prefix of it, and a longer key that the entry
   * prefixes gives Integer.MAX_VALUE.
   */
  public int compareKey(byte[] key) {
    int n = Math.min(data.length, key.length);
    for (int i = 0; i < n; i++) {
      int c = (data[i] & 0xFF) - (key[i] & 0xFF);
      if (c != 0) {
        return c;
      }
    }
    if (data.length == key.length) {
      return 0;
    }
    return data.length > key.length ? Integer.MIN_VALUE : Integer.MAX_VALUE;
  }
}
