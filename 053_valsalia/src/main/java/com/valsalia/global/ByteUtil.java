package com.valsalia.global;

/**
 * The byte orders of ByteConverter under the name the DBF files and index nodes use, and the
 * unsigned reading of one byte. writeInt/readInt are little-endian: the index headers and node
 * headers (BitmapIndexNode's flags, count and sibling pages, the same fields DbfColumn reads and
 * IndexPage writes little-endian). The Reversed forms are big-endian: the page and record
 * pointers in node entries (BitmapIndexNode writes a new root's child pointers with writeIntReversed
 * where IndexPage uses writeIntBE).
 */
public final class ByteUtil extends ByteConverter {

  private ByteUtil() {
  }

  public static void writeInt(int value, byte[] buf, int offset, int width) {
    writeIntLE(value, buf, offset, width);
  }

  public static int readInt(byte[] buf, int offset, int width) {
    return readIntLE(buf, offset, width);
  }

  public static void writeIntReversed(int value, byte[] buf, int offset, int width) {
    writeIntBE(value, buf, offset, width);
  }

  public static int readIntReversed(byte[] buf, int offset, int width) {
    return readIntBE(buf, offset, width);
  }

  /** Four bytes, little-endian, as ChildIndexNode compares page and record numbers. */
  public static byte[] toLittleEndianBytes(int value) {
    byte[] buf = new byte[4];
    writeInt(value, buf, 0, 4);
    return buf;
  }

  /** width bytes from offset as a little-endian long, as a memory file holds its doubles. */
  public static long toLong(byte[] buf, int offset, int width) {
    long v = 0;
    for (int i = width - 1; i >= 0; i--) v = (v << 8) | (buf[offset + i] & 0xffL);
    return v;
  }

  /** The byte as a value from 0 to 255. */
  public static short unsignedByte(byte b) {
    return (short) (b & 0xff);
  }
}
