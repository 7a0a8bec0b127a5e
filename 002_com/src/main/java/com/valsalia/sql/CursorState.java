/*
 * Byte-array row buffer on top of Handle. With valueSize above 0 each row is a preallocated array
 * of that size and lengths records it; with 0 the rows hold arrays of any length, set one by one.
 * setValue fills one row, and copyFrom moves only row 0 from another state.
 */
package com.valsalia.sql;

import com.valsalia.collect.ArrayOps;
import com.valsalia.collect.Constants;

public class CursorState
    extends Handle {

  public int valueSize;
  public byte[][] values2 = null;
  public byte[][] fixedValues = null;
  public int[] lengths;
  public transient Sink[] streams = null;

  public CursorState(int countOfRows, int countOfColumns, int valueSize) {
    super(countOfRows, countOfColumns);
    this.valueSize = valueSize;
    this.values2 = new byte[countOfRows][];
    this.lengths = new int[countOfRows];
    if (valueSize > 0) {
      fixedValues = new byte[countOfRows][valueSize];
      for (int i = 0; i < countOfRows; i++) {
        lengths[i] = valueSize;
      }
    }
    else {
        fixedValues = new byte[countOfRows][];
    }
  }

  /**
   * In fixed mode bytes must hold at least valueSize bytes and only the first valueSize are
   * copied; in variable mode the row takes ArrayOps.copyOf of it.
   */
  protected void setValue(int row, byte[] bytes) {
    if (valueSize > 0) {
      System.arraycopy(bytes, 0, fixedValues[row], 0, valueSize);
    }
    else {
      fixedValues[row] = ArrayOps.copyOf(bytes);
    }
    // The instanceof test also guards against a null first stream.
    if (this.streams != null && this.streams[0] instanceof Sink) {
      this.streams[0].reset();
    }
    clearRows(row, 1);
  }

  /**
   * Turns this into a one-row copy of state0's first row; Constants.EMPTY_BYTES is kept by
   * identity instead of copied, and an existing buffer of the same length is reused.
   */
  protected void copyFrom(CursorState state0) {
    currentRow = 0;
    rowCount = 1;
    values2[0] = state0.values2[0];
    if (state0.fixedValues[0] != Constants.EMPTY_BYTES) {
      if (fixedValues[0] == null ||
          fixedValues[0].length != state0.fixedValues[0].length) {
        fixedValues[0] = new byte[state0.fixedValues[0].length];
      }
      System.arraycopy(state0.fixedValues[0], 0, fixedValues[0], 0,
                       fixedValues[0].length);
    }
    else {
      fixedValues[0] = Constants.EMPTY_BYTES;
    }
    if (this.streams != null && this.streams[0] instanceof Sink) {
      // When this state has streams, state0 must have them as well.
      this.streams[0].accept(state0.streams[0]);
    }
    System.arraycopy(state0.nullFlags[0], 0, nullFlags[0], 0,
                     nullFlags[0].length);
    System.arraycopy(state0.values[0], 0, values[0], 0, values[0].length);
    // Each listener then gets clearLoaded for row 0.
    if (listeners != null) {
      for (int i = 0; i < listeners.length; i++) {
        listeners[i].clearLoaded(currentRow);
      }
    }
  }

}
