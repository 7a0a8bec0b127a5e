/*
 * Cursor that walks the set bits of a BitArray, where each set bit stands for one row. position is
 * the current bit number, and base counts the set bits passed, which getRowCount reports as base +
 * 1. isNull(0) tests whether the cursor lies inside the bits, and isNull(n) steps n set bits
 * forward, or backward when n is negative. Each synchronized writer first swaps a shared buffer
 * for a new BitArray built from it, then sets the cardinality to -1 before changing bits.
 */
package com.valsalia.sql;

import com.valsalia.global.BitArray;
import com.valsalia.global.BitOps;
import com.valsalia.global.ByteUtil;
import com.valsalia.global.IndexedCollection;

import java.sql.SQLException;

public class PositionCursor extends CellValue {
  protected transient BitArray buffer;
  private int position;
  private int base = 0;
  /**
   * Starts before the first row at position 0; the false flag passed here creates a buffer that is
   * not marked shared.
   */
  public PositionCursor(BitArray x, boolean lock) {
    super(lock, 0);
    buffer = x;
    position = 0;
  }
  public int size() {
    return buffer.wordCount();
  }
  public synchronized void writeData(byte[] data) {
    if(shared) {
      buffer = new BitArray(buffer);
      shared = false;
    }
    buffer.setCardinality( -1);
    buffer.add(ByteUtil.toInt(data));
  }
  public synchronized void addValue(int pos) {
    if(shared) {
      buffer = new BitArray(buffer);
      shared = false;
    }
    buffer.setCardinality( -1);
    buffer.clearBit(pos);
  }
  public synchronized void replaceValue(int start, byte[] data) {
    if(shared) {
      buffer = new BitArray(buffer);
      shared = false;
    }
    buffer.setCardinality( -1);
    buffer.clearBit(start);
    buffer.add(ByteUtil.toInt(data));
  }
  public int getColumnCount() {
    return buffer.cardinality();
  }
  public void reset() throws SQLException {
    position = 0;
    this.base = 0;
  }

  public void release() {
    // Puts the cursor past the end: position becomes the bit length and base the cardinality.
    position = buffer.bitLength();
    base = buffer.cardinality();
  }

  public int getRowCount() throws SQLException {
    return this.base + 1;
  }

  public boolean isNull(int index) throws SQLException {
    // Index 0 moves nothing. A position strictly between 0 and the bit length returns true;
    // otherwise the cursor is snapped to the front or the end and false is returned.
    if(index == 0) {
      if(this.position > 0 && position < buffer.bitLength()) {
        return true;
      }
      if(this.position <= 0) {
        reset();
      }
      else {
        release();
      }
      return false;
    }
    int sign = 1;
    if(index < 0) {
      sign = -1;
      index = -index;
    }
    // Stops at the first step that reaches a boundary, so the cursor stays at the front or the
    // end.
    for(int i = 0; i < index; i++)
      if(!step(sign))
        return false;
    return true;
  }

  // 按sign方向移动到下一个置位的位置，越界时停在首或尾
  private boolean step(int sign) throws SQLException {
    int[] buff = buffer.getWords();
    int card = buffer.bitLength();
    // Already past the forward end: nothing further to walk or count.
    if(sign > 0 && position >= card) {
      return false;
    }
    for(;;) {
      // Position 0 acts as the front boundary, so only bits from 1 upward are found as rows. Trace
      // with bits 2 and 5, length 8, from position 0: the first step stops at 2 with base 1, the
      // second at 5 with base 2. The third reaches 8, sets base to 3, stores 3 as the cardinality
      // and releases.
      position += sign;
      if(position <= 0 || position >= card) {
        this.base += sign;
        if(position <= 0) {
          reset();
        }
        else {
          this.buffer.setCardinality(this.base);
          release();
        }
        return false;
      }
      else if(BitOps.getBit(buff, position) == 1) {
        this.base += sign;
        return true;
      }
    }
  }

  /**
   * The bit number of the pos-th set bit, counting from 0.
   */
  protected int getEntryInt(int pos) {
    // seen is only incremented on set bits, since && skips seen++ otherwise. With bits 2 and 5,
    // pos 1 gives 5, and pos 2 gives -1.
    int[] words = buffer.getWords();
    for (int bit = 0, seen = 0; bit < buffer.bitLength(); bit++) {
      if (BitOps.getBit(words, bit) == 1 && seen++ == pos) {
        return bit;
      }
    }
    return -1;
  }

  public byte[] getContent() {
    return ByteUtil.toBytes(position);
  }

  public int getLength() {
    return position;
  }

  protected int moveTo(int rowIndex) throws SQLException {
    // Moves by the distance from the current row count: base 1 and rowIndex 3 take two forward
    // steps.
    isNull(rowIndex - base);
    return getLength();
  }

  protected static final CellValue intersect(PositionCursor c1,
                                             PositionCursor c2) {
    // The result is a new cursor whose buffer is not marked shared, starting at position 0.
    return new PositionCursor(BitArray.intersect(c1.buffer, c2.buffer),
                              false);
  }

  protected static final CellValue intersectRange(PositionCursor c1,
      IndexedCollection va) {
    return new PositionCursor(BitArray.remapped(c1.buffer, va), false);
  }
}
