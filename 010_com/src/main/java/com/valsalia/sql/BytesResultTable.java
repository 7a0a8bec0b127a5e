/*
 * Result table that keeps one raw byte array per row next to a fixed-width BytesValue per row;
 * valueAt and currentBytes both return the stored byte array rather than the BytesValue.
 */
package com.valsalia.sql;

public class BytesResultTable extends ResultTable {
  public BytesResultTable(int size,int beanId, int width) {
    super(size, beanId);
    rowBytes = new byte[size][];
    values = new BytesValue[size];
    for (int i = 0; i < size; i++) {
      values[i] = new BytesValue(width);
    }

  }

  public byte[][] rowBytes = null;

  @Override
  public Object valueAt(int index) {
    return rowBytes[index];
  }

  @Override
  public byte[] currentBytes() {
    return rowBytes[currentRow];
  }

  @Override
  protected void copyFrom(ResultTable source) {
    super.copyFrom(source);
    // Only the current row's bytes are taken from the source, and this happens after the base
    // class copy.
    rowBytes[currentRow] = source.currentBytes();
  }

  @Override
  protected void setEntry(int row, ValueWrapper entry) {
    rowBytes[row] = ValueUtil.toByteArray(entry.getValue());
    setValue(row,entry.value);
  }
}
