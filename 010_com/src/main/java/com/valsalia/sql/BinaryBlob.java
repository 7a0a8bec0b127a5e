/*
 * A ComparableValue that keeps its row ids in a LongSet created with the given length. The static
 * helpers merge or copy row ids from either a BinaryBlob or a RowidRangeHolder into a target set.
 */
package com.valsalia.sql;

import com.dorlafen.global.LongList;
import com.valsalia.global.LongSet;

public class BinaryBlob
    extends ComparableValue {
  LongSet bits;

  public BinaryBlob(RowidRangeHolder rh, int length) {
    super(rh.value);
    bits = new LongSet(length);
    LongList list = rh.scope;
    // Walks the holder's scope from its last entry to its first and adds each one to the set.
    for (long i = list.size() - 1; i >= 0; i--) {
      bits.add(list.get(i));
    }
  }

  public BinaryBlob(Object v, int index, int length) {
    super(v);
    bits = new LongSet(length);
    bits.add(index);
  }

  @Override
  public void append(long rowid) {
    bits.add(rowid);
  }

  @Override
  public void setLongValue(long rowid) {
    bits.mark(rowid);
  }

  public static final void appendValue(LongSet bits, ComparableValue cv) {
    if (cv instanceof BinaryBlob) {
      bits.addAll( ( (BinaryBlob) cv).bits);
    }
    else {
      // Any value that is not a BinaryBlob is cast to RowidRangeHolder, so other types fail with
      // ClassCastException.
      bits.addList( ( (RowidRangeHolder) cv).scope);
    }
  }

  public static final void writeTo(LongSet bits, ComparableValue cv) {
    if (cv instanceof BinaryBlob) {
      ( (BinaryBlob) cv).bits.copyTo(bits);
    }
    else {
      bits.copyList( ( (RowidRangeHolder) cv).scope);
    }
  }

}
