/*
 * A ByteBlock with an extra int nullMarker field that starts at 0.
 */
package com.valsalia.sql;

public class TypedValue extends ByteBlock {
  public int nullMarker = 0;

  public TypedValue(int size, int offset, int mode) {
    super(size, offset, mode);
  }

}
