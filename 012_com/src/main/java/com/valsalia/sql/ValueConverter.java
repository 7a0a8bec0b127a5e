/*
 * Converts key values held either as Number or as byte[] into long, byte[] or text, and compares
 * two such values.
 */
package com.valsalia.sql;

public class ValueConverter {

  public static final byte[] longToBytes(long value) {
    return com.dorlafen.global.ByteUtil.toBytes(value);
  }

  public static boolean isNegative(long value) {
    return value < 0;
  }

  public static boolean isNegativeValue(Object key) {
    return isNegative(toLong(key));
  }

  //从字节数组里取 long 数值
  public static final long bytesToLong(byte[] b) {
    // null gives 0 and arrays of up to 4 bytes go through readInt. Longer arrays go through
    // readLong on at most 8 bytes, so a 12-byte array uses only its first 8.
    if (b == null) {
      return 0;
    }
    else if (b.length <= 4) {
      return com.dorlafen.global.ByteUtil.readInt(b, 0, b.length);
    }
    else {
      return com.dorlafen.global.ByteUtil.readLong(b, 0, b.length <= 8 ? b.length : 8);
    }
  }

  //变换为 long 数值
  public static final long toLong(Object value) {
    if (value instanceof Number) {
      return ( (Number) value).longValue();
    }
    else if (value == null) {
      return 0;
    }
    else {
      // Any non-null value that is not a Number is cast to byte[], and any other type throws
      // ClassCastException.
      return bytesToLong( (byte[]) value);
    }
  }

  //变换为 byte[]
  public static final byte[] objectToBytes(Object value) {
    if (value instanceof Number) {
      return longToBytes( ( (Number) value).longValue());
    }
    else {
      // null and byte[] values are returned unchanged.
      return (byte[]) value;
    }
  }

  //变换为 String
  public static final String toText(Object value) {
    if (value instanceof Number) {
      return value.toString();
    }
    else {
      return com.dorlafen.global.ArrayUtil.toText( (byte[]) value);
    }
  }

  //直接使用数值内容来表达
  public static final Object toJavaObject(Object value) {
    // Only byte[] is turned into text; every other value is returned as it is.
    if (value instanceof byte[]) {
      value = com.dorlafen.global.ArrayUtil.toText( (byte[]) value);
    }
    return value;
  }

  //数值比较相等的方法
  public static final boolean valuesEqual(Object key, Object that) {
    // Two byte arrays are equal when compare returns 0, and a byte[] never equals a non-array.
    // Other values use equals, so Long 1 and Integer 1 differ. null equals only null.
    if (key instanceof byte[]) {
      if (that instanceof byte[]) {
        return com.dorlafen.global.ArrayUtil.compare( (byte[]) key, (byte[]) that) == 0;
      }
      else {
        return false;
      }
    }
    else if (key != null) {
      return key.equals(that);
    }
    else {
      return key == that;
    }
  }
}
