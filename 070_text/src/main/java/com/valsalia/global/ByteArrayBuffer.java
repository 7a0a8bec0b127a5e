package com.valsalia.global;

import java.util.Arrays;

/**
 * A growable byte buffer. array(n) hands out the backing array grown to at least n bytes, so
 * callers may read into it directly.
 */
public class ByteArrayBuffer {
  private byte[] data;
  private int size;

  public ByteArrayBuffer(int capacity) {
    data = new byte[Math.max(capacity, 16)];
  }

  public byte[] array(int minCapacity) {
    if (minCapacity > data.length) {
      data = Arrays.copyOf(data, Math.max(minCapacity, data.length * 2));
    }
    return data;
  }

  public int size() {
    return size;
  }

  public void reset() {
    size = 0;
  }

  public void append(byte b) {
    array(size + 1)[size++] = b;
  }

  public void write(byte[] bytes) {
    write(bytes, 0, bytes.length);
  }

  /** Appends length bytes; a length of zero or less appends nothing. */
  public void write(byte[] bytes, int offset, int length) {
    if (length <= 0) {
      return;
    }
    System.arraycopy(bytes, offset, array(size + length), size, length);
    size += length;
  }

  /** Inserts count copies of b at position, moving the bytes after it along. */
  public void insert(int position, byte b, int count) {
    array(size + count);
    System.arraycopy(data, position, data, position + count, size - position);
    Arrays.fill(data, position, position + count, b);
    size += count;
  }

  public String getString(String charset) {
    return StringUtil.decode(data, 0, size, charset);
  }
}
