/*
 * An abstract forward cursor over a column. position starts at -1, and hasNext both advances and
 * bounds-checks it, so the current-value methods are valid only after hasNext has returned true.
 * Subclasses supply the count and either int or byte access, and each other form is derived from
 * it. The copy methods reset the cursor and drain it.
 */
package com.valsalia.sql;

import com.valsalia.global.ByteCodec;
import com.valsalia.global.IntList;
import com.valsalia.global.LongList;

public abstract class SequenceBase {
  public boolean dirty;
  /** The values came from reading every record rather than an index. */
  public boolean fullScan;
  String name;
  public int type;
  int shiftCount; // might be a negative number
  int position = -1;

  protected SequenceBase(String name, int type, int deleted) {
    this.name = name;
    this.type = type;
    // Stores the deleted count divided by 32 and negated, so 70 gives -2.
    shiftCount = -(deleted>>5);
  }

  public abstract int byteCount();

  public int size() {
    return byteCount();
  }

  public abstract int totalLength();

  public abstract ValueAccessor window(int fetchSize);

  public void reset() {
    position = -1;
  }

  public boolean hasNext() {
    // Advances even when it returns false, so position stays past the end until reset.
    position++;
    return position < byteCount();
  }

  protected byte[] currentBytes() {
    return ByteCodec.toBytes(currentIntValue());
  }

  protected long currentLong() {
    return currentIntValue();
  }

  protected abstract int currentIntValue();

  protected static int selectCode(SequenceBase a, int code) {
    // Gives 95 only when the types differ and one of them is 95: type 95 with code 94 gives 95,
    // while type 95 with code 95 gives 94.
    if (a.type!=code && (code==95 || a.type==95)) return 95;
    return 94; // by default, just use 94.
  }

  protected void copyIntsTo(IntList v) {
    reset();
    while(hasNext())
      v.add(currentIntValue());
  }

  protected void copyBytesTo(com.valsalia.collection.ByteArrayList v) {
    reset();
    while(hasNext())
      v.add(currentBytes());
  }

  protected void copyLongsTo(LongList v) {
    reset();
    while(hasNext())
      v.add(currentLong());
  }
}
