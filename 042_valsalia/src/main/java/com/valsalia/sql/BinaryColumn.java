/*
 * Presents a list of byte arrays as a column read through the inherited cursor. It also offers a
 * lazily built buffer view, a BytesColumn window over the same list, and a merge that concatenates
 * two columns under the first one's type.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.DataBuffer;

import java.sql.SQLException;

public class BinaryColumn extends SequenceBase {
  com.valsalia.collection.ByteArrayList source;
  transient volatile DataBuffer cachedBuffer;
  /**
   * Uses double-checked locking: the volatile field lets the unlocked first test see a fully built
   * buffer, and the second test inside the lock keeps two threads from both converting.
   */
  protected DataBuffer getCachedBuffer() {
    if(cachedBuffer==null) {
      synchronized(this) {
        if(cachedBuffer==null)
          cachedBuffer = source.toBuffer();
      }
    }
    return cachedBuffer;
  }

  public BinaryColumn(String name, com.valsalia.collection.ByteArrayList source, int type) {
    super(name, type, source.size());
    this.source = source;
  }

  @Override
  public int byteCount() {
    return source.size();
  }

  @Override
  public int totalLength() {
    // Takes every entry to be as long as the first, so 10 entries of 16 bytes give 160; an empty
    // list or a null first entry returns the entry count instead.
    int n = source.size();
    if(n>0) {
      byte[] b = source.get(0);
      if(b!=null)
        return n*b.length;
    }
    return n;
  }

  @Override
  protected byte[] currentBytes() {
    return source.get(position);
  }

  @Override
  protected int currentIntValue() {
    return ByteCodec.toInt(currentBytes());
  }

  @Override
  public ValueAccessor window(int fetchSize) {
    return new BytesColumn(source,true,SequenceBase.selectCode(this,fetchSize));
  }

  public final static BinaryColumn merge(String name, BinaryColumn a, BinaryColumn b) throws SQLException {
    return new BinaryColumn(name, com.valsalia.collection.ByteArrayList.concat(a.source,b.source), a.type);
  }

  @Override
  protected void copyBytesTo(com.valsalia.collection.ByteArrayList v) {
    // Inserts at index 0, so these values come before anything already in v rather than after it.
    v.insertAll(0, source);
  }
}
