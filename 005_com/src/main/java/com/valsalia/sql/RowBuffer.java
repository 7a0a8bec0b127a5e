/*
 * Holds a row's column values together with the null flags and row cache taken from a RowState,
 * plus counters for its size and position. The capacity defaults to 10 when the requested
 * extension is zero or negative. clearReferences drops the three array references, and finalize
 * calls it.
 */
package com.valsalia.sql;

/**
 * Wrapper class of a Object[]
 */
abstract class RowBuffer {
  protected transient boolean[] nullMask;
  protected transient Object[] sharedValues = null;
  protected Object[] columnValues = null;
  protected transient int columnCount;
  protected transient int capacity;
  protected transient int startIndex;
  protected transient int pageSize;
  transient short extraFlags;

  protected RowBuffer(RowState n, Object[] data, int col, int extend) {
    this.nullMask = n.nullFlags;
    this.sharedValues = n.rowCache;
    this.columnValues = data;
    this.columnCount = col;
    this.capacity = extend > 0 ? extend : 10;
  }

  protected void finalize() {
    clearReferences();
  }

  protected void clearReferences() {
    this.nullMask = null;
    this.sharedValues = null;
    this.columnValues = null;
  }
}
