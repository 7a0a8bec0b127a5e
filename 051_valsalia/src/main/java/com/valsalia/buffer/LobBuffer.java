package com.valsalia.buffer;

/**
 * Growable in-memory bytes of a large object.
 */
public class LobBuffer {
  private byte[] data;
  private int length;

  public LobBuffer(byte[] bytes) {
    data = bytes.clone();
    length = bytes.length;
  }

  /** A private copy of other. */
  public LobBuffer(LobBuffer other) {
    data = new byte[Math.max(16, other.length)];
    System.arraycopy(other.data, 0, data, 0, other.length);
    length = other.length;
  }

  public int length() {
    return length;
  }

  private void ensure(int size) {
    if (size > data.length) {
      byte[] grown = new byte[Math.max(size, data.length * 2)];
      System.arraycopy(data, 0, grown, 0, length);
      data = grown;
    }
  }

  public void append(byte[] bytes) {
    write(length, bytes);
  }

  /** Cuts the value to newLength bytes, or pads it with zeros up to it. */
  public void setLength(int newLength) {
    ensure(newLength);
    if (newLength > length)
      java.util.Arrays.fill(data, length, newLength, (byte) 0);
    length = newLength;
  }

  /** Writes bytes at position, growing the value as needed. */
  public void write(int position, byte[] bytes) {
    ensure(position + bytes.length);
    if (position > length)
      java.util.Arrays.fill(data, length, position, (byte) 0);
    System.arraycopy(bytes, 0, data, position, bytes.length);
    if (position + bytes.length > length)
      length = position + bytes.length;
  }

  /** The bytes from offset to the end. */
  public byte[] readBytes(int offset) {
    byte[] r = new byte[Math.max(0, length - offset)];
    System.arraycopy(data, offset, r, 0, r.length);
    return r;
  }

  public static LobBuffer concat(LobBuffer a, LobBuffer b) {
    LobBuffer r = new LobBuffer(a);
    r.write(r.length, b.readBytes(0));
    return r;
  }
}
