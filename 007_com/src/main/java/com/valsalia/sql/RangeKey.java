/*
 * A sort key that carries the list of row ids sharing its key value, starting with the row it was
 * made for. The static helpers add or remove a key's row ids in a target LongList, delegating to
 * the key's buffer when the key is an IndexedBuffer.
 */
package com.valsalia.sql;

public class RangeKey
    extends SortableKey {

  com.dorlafen.global.LongList rowIds = new com.dorlafen.global.LongList(2L);

  public RangeKey(Object keyObject, long row) {
    super(keyObject);
    rowIds.add(row);
  }

  public void add(long row) {
    rowIds.add(row);
  }

  public void setRowIndex(long row) {
    // The row is handed to LongList.set rather than appended as add does.
    rowIds.set(row);
  }

  public static final void addTo(com.dorlafen.global.LongList bs, SortableKey k) {
    if (k instanceof IndexedBuffer) {
      ( (IndexedBuffer) k).buffer.addRowsTo(bs);
    }
    else {
      // Any key that is not an IndexedBuffer must be a RangeKey here, or the cast throws
      // ClassCastException.
      RangeKey rs = (RangeKey) k;
      bs.addAll(rs.rowIds);
    }
  }

  public static final void removeFrom(com.dorlafen.global.LongList bs, SortableKey k) {
    if (k instanceof IndexedBuffer) {
      ( (IndexedBuffer) k).buffer.removeRowsFrom( bs);
    }
    else {
      RangeKey rs = (RangeKey) k;
      bs.removeAll(rs.rowIds);
    }
  }

}
