/*
 * Abstract cursor over numbered chunks. rewind() resets the index to -1, and each next() advances
 * it, returning false once it reaches chunkCount(); subclasses read the current chunk only after a
 * true next().
 */
package com.valsalia.sql;

import com.valsalia.global.ByteUtils;

public abstract class ChunkedSource {
  public boolean eof;
  int negShift;
  String name;

  public int mode;
  int index = -1;

  protected ChunkedSource(String name, int mode, int nsize) {
    this.name = name;
    this.mode = mode;

    // Negated nsize shifted right by 5: nsize 64 gives -2, and any nsize below 32 gives 0.
    negShift = -(nsize >> 5);
  }

  public abstract int chunkCount();

  public int size() {
    return chunkCount();
  }

  public abstract int totalLength();

  public abstract RowListCursor openStream(int flags);

  public void rewind() {
    this.index = -1;
  }

  public boolean next() {
    return ++this.index < this.chunkCount();
  }

  protected byte[] readChunk() {
    return ByteUtils.toBytes(this.chunkLength());
  }

  protected abstract int chunkLength();

  // 81 when the modes differ and one of them is 81, otherwise 80.
  protected static int typeCode(ChunkedSource source, int requested) {
    return source.mode != requested && (requested == 81 || source.mode == 81) ? 81 : 80;
  }
}
