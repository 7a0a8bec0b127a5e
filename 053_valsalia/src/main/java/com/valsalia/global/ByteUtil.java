package com.valsalia.global;

/**
 * The byte orders of ByteConverter under the name the DBF files and index nodes use, and the
 * unsigned reading of one byte.
 */
public final class ByteUtil extends ByteConverter {

  private ByteUtil() {
  }

  /** The byte as a value from 0 to 255. */
  public static short unsignedByte(byte b) {
    return (short) (b & 0xff);
  }
}
