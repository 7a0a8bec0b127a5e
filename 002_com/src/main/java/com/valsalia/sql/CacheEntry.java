/*
 * Base for cache columns read with a cursor. reset puts the index before the first row, and each
 * hasNext call advances it and reports whether it is still in range. The write methods rely on
 * this to copy every row as an int, a long or bytes. Subclasses supply the length and the int
 * value.
 */
package com.valsalia.sql;

import com.valsalia.data.GrowableBuffer;

public abstract class CacheEntry {
  public boolean marked;
  String name;
  public int length;
  int scale;

  int index = -1;

  protected CacheEntry(String name, int length, int c) {
    this.name = name;
    this.length = length;
    // A c of 64 gives a scale of -2, and any c from 0 to 31 gives 0.
    this.scale = -(c >> 5);
  }

  public abstract int getLength();
  public int size() {
    return this.getLength();
  }

  public abstract int getByteCount();
  public abstract ResultCursor getItemAt(int idx);

  public void reset() {
    this.index = -1;
  }

  public boolean hasNext() {
    // Must be called before each read, since the index starts at -1.
    return ++this.index < this.getLength();
  }

  protected byte[] toBytes() {
    return com.valsalia.collect.ByteCodec.toBytes(this.toInt());
  }

  protected long toLong() {
    return this.toInt();
  }

  protected abstract int toInt();

  // 95 when exactly one of the two kinds is 95, otherwise 94
  protected static int getKindCode(CacheEntry field, int kind) {
    // Example: length 95 with kind 10 gives 95, and length 95 with kind 95 gives 94.
    return field.length != kind && (kind == 95 || field.length == 95)
        ? 95
        : 94;
  }

  protected void writeTo(com.valsalia.collect.IntList v) {
    this.reset();
    while (this.hasNext()) {
      v.add(this.toInt());
    }
  }

  protected void writeToStream(com.valsalia.collect.LongList v) {
    this.reset();
    while (this.hasNext()) {
      v.add(this.toLong());
    }
  }

  protected void writeToHolder(GrowableBuffer v) {
    this.reset();
    while (this.hasNext()) {
      v.add(this.toBytes());
    }
  }
}
