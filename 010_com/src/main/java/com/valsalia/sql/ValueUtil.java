/*
 * Converts index key values between numbers and byte arrays, and copies and compares such values.
 */
package com.valsalia.sql;

import com.dorlafen.global.ArrayUtil;
import com.dorlafen.global.ByteUtil;

public class ValueUtil
{
    public static final byte[] toBytes(long key)
    {
      return ByteUtil.encodeLong(key);
    }
    public static boolean isNegative(long a) {
       return a < 0;
    }
    public static boolean isNegativeObject(Object key) {
      return isNegative(toLongValue(key));
    }
    /**
     * Null gives 0; an array of up to 4 bytes is read as an int, and a longer one as a long from
     * at most its first 8 bytes.
     */
    public static final long toLong(byte[] b) {
     if (b == null) {
         return 0;
     }
     if (b.length <= 4) {
         return ByteUtil.readIntLE(b, 0, b.length);
     }
     return ByteUtil.readLongLE(b, 0, b.length <= 8 ? b.length : 8);
    }

    /**
     * A Number gives its longValue and null gives 0; any other value must be a byte[].
     */
    public static final long toLongValue(Object o) {
      if (o instanceof Number) {
          return ((Number)o).longValue();
      }
      if (o == null) {
          return 0;
      }
      return toLong( ( (byte[]) o ));
    }

    /**
     * A value that is not a Number is returned as it is, cast to byte[].
     */
    public static final byte[] toByteArray(Object o) {
      if (o instanceof Number) {
          return toBytes(((Number)o).longValue()) ;
      }
      return (byte[])o ;
    }

    public static final String toStringValue(Object o2) {
        if(o2 instanceof Number)
          return o2.toString();
        return ArrayUtil.bytesToString((byte[])o2);
    }

    /**
     * Byte arrays are copied so the caller gets its own array; other objects are returned as they
     * are.
     */
    public static final Object copyValue( Object o) {
      if(o instanceof byte[])
        o = ArrayUtil.copyOf((byte[]) o);
      return o;
    }
    
    /**
     * Byte arrays compare by content through compareBytes, a byte array never equals a value that
     * is not one, and two nulls are equal.
     */
    public static final boolean valuesEqual(Object v1, Object v2) {
      if (v1 instanceof byte[]) {
        if (v2 instanceof byte[]) {
          return ArrayUtil.compareBytes( (byte[]) v1, (byte[]) v2) == 0;
        }
        return false;
      }
      return v1 != null ? v1.equals(v2) : v1 == v2;
    }

}
