/*
 * Exposes a list of byte-array chunks as a ChunkedSource. It reads the chunk at the inherited
 * cursor index and opens a BlobValue stream over the same list.
 */
package com.valsalia.sql;

import com.valsalia.bytes.ByteArrayList;
import com.valsalia.global.ByteUtils;

import java.sql.SQLException;

public class ChunkedBlob extends ChunkedSource {
  ByteArrayList chunks;

  public ChunkedBlob(String name, ByteArrayList chunks, int mode) {
    super(name, mode, chunks.getSize());
    this.chunks = chunks;
  }

  public int chunkCount() {
    return chunks.getSize();
  }

  /**
   * Multiplies the first chunk's length by the chunk count. For example, 4 chunks with a 512-byte
   * first chunk give 2048; an empty list, or a null first chunk, returns the count itself.
   */
  public int totalLength() {
    int n = chunks.getSize();
    if (n > 0) {
      byte[] first = this.chunks.get(0);
      if (first != null) {
        n = first.length * n;
      }
    }
    return n;
  }

  /**
   * Valid only after next() has moved index off its starting -1.
   */
  protected byte[] readChunk() {
    return this.chunks.get(this.index);
  }

  protected int chunkLength() {
    return ByteUtils.bytesToInt(this.readChunk());
  }

  public RowListCursor openStream(int requested) {
    return new BlobValue(chunks, true, ChunkedSource.typeCode(this, requested));
  }

  public final static ChunkedBlob concat(String name, ChunkedBlob left, ChunkedBlob right)
      throws SQLException {
    return new ChunkedBlob(name, ByteArrayList.intersect(left.chunks, right.chunks), left.mode);
  }
}
