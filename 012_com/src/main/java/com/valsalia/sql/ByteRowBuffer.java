/*
 * Row buffer that stores each row's byte array next to its values, with one LobValue preallocated
 * per slot at valueSize.
 */
package com.valsalia.sql;

public class ByteRowBuffer extends RowBuffer {
  public byte[][] rowData = null;

  @Override
  public Object getObject(int row) {
    return rowData[row];
  }

  @Override
  public byte[] getBytes() {
    return rowData[currentRow];
  }

  public ByteRowBuffer(int capacity, int columnCount, int valueSize) {
    super(capacity, columnCount);
    this.rowData = new byte[capacity][];
    values = new LobValue[capacity];
    for (int i = 0; i < capacity; ++i) {
      values[i] = new LobValue(valueSize);
    }
  }

  @Override
  protected void copyFrom(RowBuffer source) {
    super.copyFrom(source);
    // Keeps the source's current-row bytes in the same slot as the values just copied.
    rowData[currentRow] = source.getBytes();
  }

  @Override
  protected void fillEntry(int row, CachedRow entry) {
    // The bytes are rebuilt from the entry's values, so they match the values set next.
    rowData[row] = ValueConverter.objectToBytes(entry.getValues());
    setAt(row, entry.values);
  }
}
