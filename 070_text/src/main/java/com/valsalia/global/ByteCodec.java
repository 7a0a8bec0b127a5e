package com.valsalia.global;

/**
 * Numbers in bytes, most significant byte first. A field of n bytes holds the low n bytes of the
 * value; reading it back gives them unsigned, except that a full 4-byte int or 8-byte long keeps
 * its sign.
 */
public final class ByteCodec {
  private ByteCodec() {
  }

  public static long getLong(byte[] b, int offset, int n) {
    long v = 0;
    for (int i = 0; i < n; i++) {
      v = (v << 8) | (b[offset + i] & 0xff);
    }
    return v;
  }

  public static int getInt(byte[] b, int offset, int n) {
    return (int) getLong(b, offset, n);
  }

  public static void putLong(long v, byte[] b, int offset, int n) {
    for (int i = n - 1; i >= 0; i--) {
      b[offset + i] = (byte) v;
      v >>>= 8;
    }
  }

  public static void putInt(int v, byte[] b, int offset, int n) {
    putLong(v, b, offset, n);
  }

  public static byte[] encodeInt(int v) {
    byte[] b = new byte[4];
    putInt(v, b, 0, 4);
    return b;
  }

  public static byte[] encodeLong(long v) {
    byte[] b = new byte[8];
    putLong(v, b, 0, 8);
    return b;
  }

  public static int decodeInt(byte[] b, int offset, int length) {
    return getInt(b, offset, length);
  }

  public static long decodeLong(byte[] b, int offset, int length) {
    return getLong(b, offset, length);
  }
}
