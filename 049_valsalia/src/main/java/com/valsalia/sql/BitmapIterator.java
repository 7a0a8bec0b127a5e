package com.valsalia.sql;

import java.sql.SQLException;

/**
 * row cursor over a bitmap of record numbers
 */
public class BitmapIterator extends RecordCursor {
  /**
   * BitSet that supports deleting/adding
   */
  protected transient com.valsalia.global.BitmapSet bits;
  /**
   * hits before current position, starting with 0 (NOT -1!!)
   */
  private int rowOffset = 0;
  public BitmapIterator(final com.valsalia.global.BitmapSet bits, final boolean unique) {
    super(unique, 0);
    this.bits = bits;
    // Position 0 means before the first row; only positions above 0 are taken as records.
    position = 0;
  }

  public int rowCount() {
    return bits.size();
  }

  public void removeEntry(final byte[] value) {
    deleteAt(com.valsalia.global.CharUtil.toInt(value));
  }

  public synchronized void deleteAt(final int position) {
    // When the bitmap is shared it is copied before the first change, and setCount(-1) marks the
    // cached count as unknown.
    if (unique) {
      bits = new com.valsalia.global.BitmapSet(bits);
      unique = false;
    }
    bits.setCount(-1);
    bits.clear(position);
  }

  public synchronized void setIndexEntry(final int position) {
    if (unique) {
      bits = new com.valsalia.global.BitmapSet(bits);
      unique = false;
    }
    bits.setCount(-1);
    bits.set(position);
  }

  public synchronized void insertEntry(final int position, final byte[] value) {
    if (unique) { // must copy bitset
      bits = new com.valsalia.global.BitmapSet(bits);
      unique = false;
    }
    bits.setCount(-1);
    // Sets the new position and clears the one encoded in value, moving the entry.
    bits.set(position);
    bits.clear(com.valsalia.global.CharUtil.toInt(value));
  }

  public int getRowCount() {
    return bits.cardinality();
  }

  /**
   * Move to the line before first line
   */
  public void moveBeforeFirst() throws SQLException {
    position = 0;
    rowOffset = 0;
  }

  /**
   * Move to the line after last line
   */
  public void moveAfterLast() {
    // After the last row, position is the bitmap length and rowOffset is the number of set bits.
    position = bits.capacity();
    rowOffset = bits.cardinality();
  }

  /**
   * Returns a 1-based index
   * @return int row index
   */
  public int getRowIndex() throws SQLException {
    return rowOffset + 1;
  }

  public boolean moveRelative(final int off) throws SQLException {
    if (off == 0) {
      // A zero move succeeds only on a real record; otherwise the cursor is parked at the nearer
      // end.
      if (position > 0 && position < bits.capacity()) {
        return true;
      }
      else {
        if (position <= 0) {
          moveBeforeFirst();
        }
        else {
          moveAfterLast();
        }
        return false;
      }

    } else {
      int startIndex = 1;
      int err = off;
      if (off < 0) {
        startIndex = -1;
        err = -err;
      }
      // Steps one set bit at a time and stops with false at the first step that runs off either
      // end.
      for (int i = 0; i < err; i++) {
        if (!stepCursor(startIndex))
          return false;
      }
      return true;
    }
  }

  /**
   * Moves cursor one set record into given direction.
   * @param startIndex
   * direction, 1 or -1
   * @return true if move successful, false otherwise
   */
  private boolean stepCursor(final int startIndex) throws SQLException {
    // The bitmap is copied into an array on every step.
    final int[] indexes = bits.words();
    final int recordCount = bits.capacity();
    while (true) {
      position += startIndex;
      if (position > 0 && position < recordCount) {
        if (com.valsalia.global.BitmapUtil.getBit(
            indexes, position) == 1) {
          rowOffset += startIndex;
          return true;
        }
      }
      // not found
      else {
        rowOffset += startIndex;
        if (position <= 0) {
          moveBeforeFirst();
        }
        else {
          // Running off the end stores the count reached by the walk in the bitmap before parking
          // after the last row.
          bits.setCount(rowOffset - startIndex);
          moveAfterLast();
        }
        return false;
      }
    }
  }

  /**
   * get current key
   * @return key bytes of the current position
   */
  public byte[] getCurrentKey() {
    return com.valsalia.global.CharUtil.toBytes(position);
  }

  /**
   * get current record number
   * @return current position in the bitmap
   */
  public int getCurrentRecordNumber() {
    return position;
  }

  /**
   * return the record number at virtual position
   * @param row int
   */
  protected int getRecordNumberAt (final int row) throws SQLException {
    // Moves by the difference in set bits; e.g. from rowOffset 2, row 5 steps forward over three
    // set bits.
    moveRelative(row - rowOffset);
    return getCurrentRecordNumber();
  }

  /**
   * build index.bits & that.bits
   *
   * @param index
   *        BitmapIterator
   * @return RecordCursor
   */
  final static protected RecordCursor and(final BitmapIterator index,
                                        final BitmapIterator that) {
    // Both results wrap a new bitmap marked not shared, so later changes need no copy.
    return new BitmapIterator(com.valsalia.global.BitmapSet.intersect(index.bits,
        that.bits), false);
  }

  /**
   * build index.bits & bits2
   *
   * @param index
   *        BitmapIterator
   * @param bits2
   * @return RecordCursor
   */
  final static protected RecordCursor andWith(final BitmapIterator index,
                                            final com.valsalia.global.IntValueSource bits2) {
    return new BitmapIterator(com.valsalia.global.BitmapSet.intersectWith(index.bits,
        bits2), false);
  }
}
