/*
 * Exposes a GrowableBuffer as a cache column whose rows are byte arrays, read one at a time
 * through the inherited cursor index. A column index over the buffer is built on the first request
 * and reused after that. Merging two fields joins their buffers and keeps the first field's
 * length.
 */
package com.valsalia.sql;

import com.valsalia.collect.ColumnIndex;
import com.valsalia.data.GrowableBuffer;

import java.sql.SQLException;

public class BytesField
    extends CacheEntry {

  GrowableBuffer source;

  transient volatile ColumnIndex cache;

  /** Creates the index lazily. */
  protected ColumnIndex getCache() {
    // Double-checked locking: the volatile field makes the built index visible to other threads
    // once it is assigned, and the second check stops two threads from both building it.
    if (this.cache == null) {
      synchronized (this) {
        if (this.cache == null) {
          this.cache = this.source.buildIndex();
        }
      }
    }
    return this.cache;
  }

  public BytesField(String name, GrowableBuffer gb, int length) {
    super(name, length, gb.size());
    this.source = gb;
  }

  public int getLength() {
    return this.source.size();
  }

  public int getByteCount() {
    // Assumes every row has the first row's width: 10 rows whose first array holds 8 bytes give
    // 80. An empty buffer, or a null first row, gives the row count.
    int n = this.source.size();
    if (n > 0) {
      byte[] data = this.source.get(0);
      if (data != null) {
        n *= data.length;
      }
    }
    return n;
  }

  protected byte[] toBytes() {
    return this.source.get(this.index);
  }

  protected int toInt() {
    return com.valsalia.collect.ByteCodec.toInt(this.toBytes());
  }

  public ResultCursor getItemAt(int index) {
    // The index argument is compared with this field's length to choose kind code 95 or 94.
    return new SortableByteBuffer(this.source, true, CacheEntry.getKindCode(this, index));
  }

  public final static BytesField merge(String name, BytesField first, BytesField second) throws
      SQLException {
    return new BytesField(name, GrowableBuffer.merge(first.source, second.source),
                          first.length);
  }


  protected void writeToHolder(GrowableBuffer v) {
    // Inserts the whole buffer at position 0 of the target, instead of adding row by row as the
    // base class does.
    v.addAll(0, this.source);
  }

}
