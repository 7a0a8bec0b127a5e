/*
 * Walks a row bitmap as a cursor: each set bit is a row index, position is the bit being looked
 * at, and ones counts the set bits passed so far. Moves go through relative, which calls stepBit
 * once per row until it lands on a set bit or runs off either end. Edits first copy a bitmap while
 * optionFlag is set, and every edit resets the stored cardinality before changing bits.
 * Intersections AND two bitmaps into a new cursor.
 */
package com.valsalia.sql;

import com.valsalia.global.BigEndianWriter;
import com.valsalia.global.BitUtil;
import com.valsalia.global.RowBitmap;
import com.valsalia.global.RowFilter;

import java.sql.SQLException;

public class BitSetCursor extends AbstractRowSelection {
  protected transient RowBitmap bitmap;

  /**
   * Number of set bits stepped over up to the current position; getRow reports it plus one, and
   * getIntAt moves by its difference from the wanted ordinal.
   */
  private int ones = 0;

  public BitSetCursor(RowBitmap bitmap, boolean readonly) {
    super(readonly, 0);
    this.bitmap = bitmap;
    super.position = 0;
  }

  @Override
  public int getCount() {
    return this.bitmap.count();
  }

  @Override
  public void add(byte[] record) {
    // The record holds a big-endian int row index, which goes to removeAt and so ends up as a set
    // bit.
    removeAt(BigEndianWriter.toInt(record));
  }

  @Override
  public synchronized void removeAt(int rowIndex) {
    // a shared bitmap (optionFlag, the cursor opened read-only) is copied before it is modified
    if (this.optionFlag) {
      this.bitmap = new RowBitmap(this.bitmap);
      this.optionFlag = false;
    }
    this.bitmap.setCardinality(-1);
    this.bitmap.set(rowIndex);
  }

  @Override
  public synchronized void resize(int length) {
    if (this.optionFlag) {
      this.bitmap = new RowBitmap(this.bitmap);
      this.optionFlag = false;
    }
    bitmap.setCardinality(-1);
    bitmap.clear(length);
  }

  @Override
  public synchronized void setAt(int rowIndex, byte[] record) {
    if (this.optionFlag) {
      this.bitmap = new RowBitmap(this.bitmap);
      this.optionFlag = false;
    }
    bitmap.setCardinality(-1);
    bitmap.clear(rowIndex);
    bitmap.set(BigEndianWriter.toInt(record));
  }

  @Override
  public int rowCount() {
    return this.bitmap.cardinality();
  }

  @Override
  public void beforeFirst() throws SQLException {
    super.position = 0;
    this.ones = 0;
  }

  @Override
  public void afterLast() {
    super.position = bitmap.length();
    this.ones = this.bitmap.cardinality();
  }

  @Override
  public int getRow() throws SQLException {
    return this.ones + 1;
  }

  @Override
  public boolean relative(int rows) throws SQLException {
    if (rows == 0) {
      // A zero move keeps a position strictly inside the bitmap; otherwise the cursor snaps to
      // before-first or after-last and false is returned.
      if (super.position > 0 && super.position < bitmap.length()) {
        return true;
      } else {
        if (super.position <= 0) {
          beforeFirst();
        } else {
          afterLast();
        }
        return false;
      }
    } else {
      // Each unit of rows is one stepBit call in the sign's direction, and the first call that
      // falls off an end stops the loop with false; relative(-2) steps backward twice.
      int delta = 1;
      if (rows < 0) {
        delta = -1;
        rows = (-rows);
      }
      for (int i = 0; i < rows; i++) {
        if (!stepBit(delta)) {
          return false;
        }
      }
      return true;
    }
  }

  private boolean stepBit(int delta) throws SQLException {
    int[] bits = bitmap.words();
    int size = bitmap.length();
    while (true) {
      super.position += delta;
      // Falling off the end: at or below zero resets to before-first; at or past length, the ones
      // count from before this step is stored as the bitmap's cardinality before moving
      // after-last.
      if (super.position <= 0 || super.position >= size) {
        this.ones += delta;
        if (super.position <= 0) {
          beforeFirst();
        } else {
          this.bitmap.setCardinality(this.ones - delta);
          afterLast();
        }
        return false;
      }
      if (BitUtil.getBit(bits, super.position) == 1) {
        this.ones += delta;
        return true;
      }
    }
  }

  @Override
  public byte[] getBytes() {
    return BigEndianWriter.toBytes(super.position);
  }

  @Override
  public int getInt() {
    return super.position;
  }

  @Override
  protected int getIntAt(int child) throws SQLException {
    // With ones at 3 and child 5 this is relative(2), two set bits forward, and the landed
    // position is returned.
    relative(child - ones);
    return getInt();
  }

  protected final static AbstractRowSelection intersect(BitSetCursor l, BitSetCursor r) {
    // The new cursor is built with readonly false, so it is edited in place with no copy.
    return new BitSetCursor(RowBitmap.and(l.bitmap, r.bitmap), false);
  }

  protected final static AbstractRowSelection intersect(BitSetCursor l, RowFilter r) {
    {
      return new BitSetCursor(RowBitmap.and(l.bitmap, r), false);
    }
  }

}
