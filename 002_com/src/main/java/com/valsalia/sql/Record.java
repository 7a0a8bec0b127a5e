/*
 * Pairs an int key with key and value bytes; size reports the int key, and equality compares only
 * that key, ignoring both byte arrays.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;

public class Record
    extends SizeProvider {

  public int keyValue;
  /**
   * keyBytes is final, while valueBytes may be replaced.
   */
  public final byte[] keyBytes;
  public byte[] valueBytes;

  public int size() {
    return keyValue;
  }

  public Record(int keyValue, byte[] keyBytes, byte[] valueBytes) {
    this.keyValue = keyValue;
    this.keyBytes = ArrayOps.copyOf(keyBytes);
    this.valueBytes = ArrayOps.copyOf(valueBytes);
  }

  public boolean equals(Object obj) {
    if (obj instanceof Record) {
      return (this.keyValue == ( (Record) obj).keyValue);
    }
    else {
      return false;
    }
   }
}
