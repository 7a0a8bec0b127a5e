/*
 * Pairs an int kind with key and value byte arrays, each passed through ArrayUtil.copyBytes in the
 * constructor.
 */
package com.valsalia.sql;

import com.valsalia.global.ArrayUtil;

public class KeyedBinary extends BaseKey {

  public int kind;

  public int getKind() {
    return kind;
  }

  public final byte[] keyBytes;
  public byte[] valueBytes;

  public KeyedBinary(int kindValue, byte[] keyData, byte[] valueData) {
    kind = kindValue;
    keyBytes = ArrayUtil.copyBytes(keyData);
    valueBytes = ArrayUtil.copyBytes(valueData);
  }

  /**
   * Equality looks only at kind, so two instances with the same kind but different bytes are
   * equal.
   */
  public boolean equals(Object obj) {
    if (obj instanceof KeyedBinary) {
      return kind == ( (KeyedBinary) obj).kind;
    }
    else
      return false;
  }

}
